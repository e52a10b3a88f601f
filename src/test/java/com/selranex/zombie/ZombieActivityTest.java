/*
 * Robolectric tests of the game activity and its application: memory-pressure callbacks purge only
 * once a game activity has been set up, the game window stays portrait with the screen kept on and
 * navigation hidden, debug toasts appear only when the app is flagged debuggable, and the
 * generated alert-dialog binding finds its views or throws. setUp clears the shared native shadow
 * and the library-ready flag before every test, so counts and readiness from one test never leak
 * into the next.
 */
package com.selranex.zombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.selranex.zombie.databinding.AlertDialogBinding;
import com.x.wasteland.WasteLandActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZombieActivityTest {
    @Before
    public void setUp() {
        // Without this reset, purgeCount and the recorded calls would carry over from earlier
        // tests and break the exact counts asserted below.
        ShadowNative.reset();
        // Each test starts with the native library marked not ready, which is the state before any
        // game activity is set up.
        GameContext.setNativeLibraryReady(false);
    }

    @Test
    public void lowMemoryPurgesOnlyOnceTheGameHasStarted() {
        ZombieApplication app = (ZombieApplication) RuntimeEnvironment.getApplication();
        // With no activity built yet, neither callback may purge, so the count stays 0.
        app.onLowMemory();
        app.onTrimMemory(ZombieApplication.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(0, ShadowNative.purgeCount);

        // Once the activity is set up, each of the two callbacks purges once: 0 + 1 + 1 = 2.
        Robolectric.buildActivity(WasteLandActivity.class).setup();
        app.onLowMemory();
        app.onTrimMemory(ZombieApplication.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(2, ShadowNative.purgeCount);
    }

    @Test
    public void gameScreenStaysOnInPortraitWithoutVirtualButtons() {
        // The device is put in landscape on purpose, so the portrait assertion shows that the
        // activity requests portrait itself.
        RuntimeEnvironment.setQualifiers("land");
        WasteLandActivity activity = Robolectric.buildActivity(WasteLandActivity.class).setup().get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // FLAG_KEEP_SCREEN_ON is one bit among the window flags, so it is masked out rather than
        // compared for equality.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void debugToastShowsOnlyInADebuggableBuild() {
        WasteLandActivity activity = Robolectric.buildActivity(WasteLandActivity.class).setup().get();
        activity.debugToast("release");
        // The toast is posted through the main looper, so the looper is drained before checking
        // that none appeared.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // The flag is set on the same activity's ApplicationInfo, so debugToast must read it at
        // each call and not once at startup.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        activity.debugToast("debug");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("debug", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alertDialogBindingFindsItsViewsAndNamesAMissingOne() {
        WasteLandActivity activity = Robolectric.buildActivity(WasteLandActivity.class).setup().get();
        AlertDialogBinding binding = AlertDialogBinding.inflate(LayoutInflater.from(activity));
        assertNotNull(binding.dialogButtonOK);
        assertNotNull(binding.text);
        try {
            // A bare RelativeLayout has none of the dialog's views, so bind throws; the message
            // names dialogButtonOK, the first view it looks up.
            AlertDialogBinding.bind(new RelativeLayout(activity));
            fail();
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: com.x.sg.h365:id/dialogButtonOK", e.getMessage());
        }
    }
}
