/*
 * Calls CppCallJava's static bridge methods against a WasteLandActivity built anew for each test,
 * setting device state through Robolectric shadows (model, ABIs, Android ID, locale, network, disk
 * stats) and checking each getter's string or each action's effect on the activity, clipboard or
 * toasts. The calls take no context, yet their effects show on the activity built in setUp.
 */
package com.selranex.zombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.x.wasteland.WasteLandActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CppCallJavaDeviceTest {
    private WasteLandActivity game;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it is live before any
        // bridge call.
        game = Robolectric.buildActivity(WasteLandActivity.class).setup().get();
    }

    /**
     * Runs the tasks posted to the main looper; needed after calls whose effect is posted there,
     * such as the clipboard copy and the toasts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gettersGiveWhatTheDeviceSays() {
        ShadowBuild.setModel("TestPhone");
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a", "armeabi-v7a"});
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("TestPhone", CppCallJava.getDeviceModel());
        // The handset info joins model, SDK level and release with these exact labels and commas,
        // so any change to that format breaks the native side's parsing of it as well as this
        // check.
        assertEquals("Model:TestPhone,SDKVersion:" + Build.VERSION.SDK_INT + ",SYSVersion:" + Build.VERSION.RELEASE,
                CppCallJava.getHandSetInfo());
        // Version name, version code and application id are not set by the test, so these expected
        // values follow the app's build settings.
        assertEquals("3.0.30", CppCallJava.getAppVersionName());
        assertEquals("30030", CppCallJava.getAppVersionCode());
        assertEquals("com.x.sg.h365", CppCallJava.getApplicationId());
        // ABIs are joined with ';' in the order the device lists them, and with this list the
        // process is expected to report 64bit.
        assertEquals("arm64-v8a;armeabi-v7a", CppCallJava.getCPUABIs());
        assertEquals("64bit", CppCallJava.getProcessBit());
        assertEquals("a1b2c3", CppCallJava.getAndroidId());

        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        // Simplified and Traditional Chinese give different script tags, and the country comes
        // from the default locale, here TW.
        assertEquals("zh-Hans", CppCallJava.getLanguage());
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertEquals("zh-Hant", CppCallJava.getLanguage());
        assertEquals("TW", CppCallJava.getLocalCountry());

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network gives TYPE_WIFI and counts as available; with no active
        // network the type is -1 and availability false.
        assertEquals(ConnectivityManager.TYPE_WIFI, CppCallJava.getNetWorkType());
        assertTrue(CppCallJava.isDeviceNetworkAvailable());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, CppCallJava.getNetWorkType());
        assertFalse(CppCallJava.isDeviceNetworkAvailable());
    }

    @Test
    public void spaceAndStoredValues() {
        // 2048 free blocks of 4096 bytes count as 2 * 4096 KiB.
        ShadowStatFs.registerStats(game.getCacheDir(), 4096, 2048, 2048);
        // Asking for exactly the free amount passes and one more fails, so the check is free space
        // at least the amount asked.
        assertTrue(CppCallJava.hasEnoughSpace(8192));
        assertFalse(CppCallJava.hasEnoughSpace(8193));

        // A key never stored reads as an empty string, not null.
        assertEquals("", CppCallJava.getSharedPref("k"));
        CppCallJava.setSharedPref("k", "v");
        assertEquals("v", CppCallJava.getSharedPref("k"));

        // Writes the push file and keys directly, with commit so they are on disk before the
        // getters read them.
        game.getSharedPreferences("SLG_PUSH_RECORD", 0).edit()
                .putString("slg_push_record", "rec").putString("slg_push_click_data", "click").commit();
        assertEquals("rec", CppCallJava.getPushRecordData());
        // clearPushCache empties both the record and the click data, which then read as empty
        // strings.
        CppCallJava.clearPushCache();
        assertEquals("", CppCallJava.getPushRecordData());
        assertEquals("", CppCallJava.getPushClickData());
    }

    @Test
    public void actionsReachTheActivity() {
        CppCallJava.copyTextToPasteBoard("invite-42");
        idle();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // gotoMarket starts an ACTION_VIEW intent with the given URL as its data.
        CppCallJava.gotoMarket("market://details?id=com.x.sg.h365");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.x.sg.h365", view.getDataString());
        // With activity checking on, an intent no activity can handle is not started; the second
        // call starts nothing and nothing is thrown out of gotoMarket.
        shadowOf(game.getApplication()).checkActivities(true);
        CppCallJava.gotoMarket("market://details?id=com.x.sg.h365");
        assertNull(shadowOf(game).getNextStartedActivity());

        CppCallJava.showToast("hello");
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // showPlatformMessage also ends in a toast, posted to the main thread like showToast.
        CppCallJava.showPlatformMessage("from platform");
        idle();
        assertEquals("from platform", ShadowToast.getTextOfLatestToast());

        // finishGame ends the activity itself.
        CppCallJava.finishGame();
        assertTrue(game.isFinishing());
    }
}
