/*
 * Static bridge that native code calls for device facts, local notifications, publisher SDK
 * actions and small UI tasks. Device queries go to Device, and publisher queries and actions go to
 * GameContext.getGamePublisher(). Most publisher actions are posted to the game activity with
 * runOnUiThread. Notifications flow from pushNotification to sendNotify, which builds a
 * LocalNotification, shows it and persists it through one lazily created LocalNotificationManager.
 * Type 987 is routed instead to a single-thread scheduler that logs out and disconnects after 60
 * seconds unless cancelNotification cancels it first. GameContext must already hold a game
 * activity before these methods run.
 */
package com.selranex.zombie;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.selranex.zombie.net.Net;
import com.selranex.zombie.util.Device;
import com.selranex.zombie.util.PortraitPicker;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CppCallJava {
    private static final String TAG = CppCallJava.class.getName();
    /**
     * Pending disconnect timer for type 987. It stays null until the first schedule and is
     * replaced only once the previous timer is cancelled or done.
     */
    private static ScheduledFuture<?> disconnectFuture;

    /**
     * One worker thread, so scheduled disconnects run off both the caller's thread and the UI
     * thread.
     */
    private static ScheduledExecutorService disconnectService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Created on first use by getManager and then reused by every notification call.
     */
    private static LocalNotificationManager manager;

    /**
     * Type 987 cancels the disconnect timer when one exists. Other types are cancelled as
     * notifications keyed by their decimal text, so 12 becomes "12".
     */
    public static void cancelNotification(int type) {
        // type 987 is the keep-alive disconnect timer rather than a real notification
        if (type == 987) {
            if (disconnectFuture != null) {
                // Passing false lets a logout and disconnect that has already started run to
                // completion instead of interrupting it.
                disconnectFuture.cancel(false);
                return;
            }
        }
        cancel(Integer.toString(type));
    }

    /**
     * Goes further than cancel("-1"): besides cancelling and unpersisting everything, it also
     * clears the manager's current notification content.
     */
    public static void cancelAll() {
        Log.d(TAG, "cancelAll: start cancel all");
        getManager().cancelAll();
        getManager().unpersistAllNotifications();
        getManager().clearCurrentNotificationContent();
        Log.d(TAG, "cancelAll: end cancel all");
    }

    /**
     * identify must match the code given to sendNotify; "-1" stands for all notifications.
     */
    public static void cancel(String identify) {
        Log.d(TAG, "cancel, identify=" + identify);
        if ("-1".equals(identify)) {
            getManager().cancelAll();
            getManager().unpersistAllNotifications();
        } else {
            getManager().cancel(identify);
            // Removes both the shown notification and its persisted copy, mirroring the
            // notify-then-persist pair in sendNotify.
            getManager().unpersistNotification(identify);
        }

    }

    /**
     * second is the delay until firing, type becomes the notification code, and text becomes its
     * body.
     */
    public static void pushNotification(int type, int second, String text, String sound, String id) {
        Log.d(TAG, String.format("pushNotification, type=%d, time=%d, text=%s, soundKey=%s, pushType=%s", type, second, text, sound, id));
        if (type == 987) {
            // Schedules only when no timer is pending, so repeated calls while one is pending do
            // not restart the 60-second countdown.
            if (disconnectFuture == null || disconnectFuture.isCancelled() || disconnectFuture.isDone()) {
                disconnectFuture = disconnectService.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the scheduler thread, calling logout before disconnect.
                        Net.logout();
                        Net.disconnect();
                    }
                }, 60, TimeUnit.SECONDS);
                return;
            }
        }
        sendNotify(text, text, second, Integer.toString(type), sound, id);
    }

    /**
     * Counts notifications sent in this process and becomes each one's number annotation. It is
     * only incremented, never reset.
     */
    private static int notifyCount;
    public static void sendNotify(String title, String content, int time, String identify, String soundKey, String pushType) {
        Log.d(TAG, String.format("sendNotify, title=%s, body=%s, seconds=%d, identify=%s, soundKey=%s, pushType=%s", title, content, time, identify, soundKey, pushType));

        notifyCount++;

        // The activity's class name is passed to LocalNotification, so GameContext must already
        // have a game activity.
        LocalNotification notification = new LocalNotification(GameContext.getGameActivity().getClass().getName());
        notification.code = identify;
        // The long literal makes the multiplication 64-bit: time 3600 gives now + 3,600,000 ms,
        // and no int second count can overflow it.
        notification.fireDate = new Date(System.currentTimeMillis() + time * 1000L);
        notification.repeatInterval = 0;
        notification.body = content;
        notification.pushType = pushType;
        // Title comes from the app_name string resource.
        notification.title = GameContext.getGameActivity().getString(R.string.app_name);
        notification.numberAnnotation = notifyCount;
        notification.iconResourceId = R.drawable.notification_icon;
        notification.soundKey = soundKey;
        notification.vibrate = true;
        notification.actionData = new byte[0];
        // Shows first, then persists, keyed by the same code that cancel later removes.
        getManager().notify(notification);
        getManager().persistNotification(notification);
    }

    /**
     * Lazy creation ties the manager to whichever game activity is current at the first
     * notification call.
     */
    private static LocalNotificationManager getManager() {
        if (manager == null) {
            manager = new LocalNotificationManager(GameContext.getGameActivity());
        }
        return manager;
    }

    public static String getNotifyToken() {
        return GameContext.getNotifyToken();
    }

    public static int getNetWorkType() {
        return Device.getNetWorkType(GameContext.getGameActivity());
    }

    public static String getDeviceModel() {
        return Device.getDeviceModel();
    }

    public static String getDeviceId() {
        return Device.getDeviceId();
    }

    public static boolean isDeviceNetworkAvailable() {
        return Device.isDeviceNetworkAvailable(GameContext.getGameActivity());
    }

    public static String getLanguage() {
        return Device.getLanguage();
    }

    public static String getHandSetInfo() {
        return Device.getHandSetInfo();
    }

    public static String getDeviceAccountInfo() {
        return Device.getDeviceAccountInfo();
    }

    /**
     * Fixed text, independent of what getPublishChannel reports.
     */
    public static String getChannel() {
        return "Android";
    }

    public static String getAppVersionName() {
        return Device.getAppVersionName();
    }

    public static String getApplicationId() {
        // Package name of the running app, read from the activity's Application.
        Application app = GameContext.getGameActivity().getApplication();
        return app.getPackageName();
    }

    public static String getAppVersionCode() {
        return Device.getAppVersionCode();
    }

    public static String getPublishChannelSDKInfo() {
        return GameContext.getGamePublisher().getPublishChannelSDKInfo();
    }

    public static String getPublishChannel() {
        return GameContext.getGamePublisher().getPublishChannel();
    }

    /**
     * Process.is64Bit reports on the running process, so a 32-bit build on a 64-bit device gives
     * "32bit".
     */
    public static String getProcessBit() {
        return Process.is64Bit() ? "64bit" : "32bit";
    }

    /**
     * Joins the supported ABIs in platform order with semicolons and no trailing separator:
     * ["arm64-v8a", "armeabi-v7a"] gives "arm64-v8a;armeabi-v7a".
     */
    public static String getCPUABIs() {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<Build.SUPPORTED_ABIS.length; i++) {
            sb.append(Build.SUPPORTED_ABIS[i]);
            if (i < Build.SUPPORTED_ABIS.length - 1) {
                sb.append(";");
            }
        }
        return sb.toString();
    }

    public static String getLoginAttachment() {
        return GameContext.getGamePublisher().getLoginAttachment();
    }

    public static String getPaymentCurrency() {
        return GameContext.getGamePublisher().getPaymentCurrency();
    }

    public static void resetContentView() {
    }

    /**
     * Flag queries like this call the publisher directly on the caller's thread, unlike the
     * actions below.
     */
    public static boolean needPlatformQuit() {
        return GameContext.getGamePublisher().needPlatformQuit();
    }

    public static boolean needPlatformLogin() {
        return GameContext.getGamePublisher().needPlatformLogin();
    }

    public static boolean isPlatformGuest() {
        return GameContext.getGamePublisher().isPlatformGuest();
    }


    /**
     * runOnUiThread runs the task at once when already on the UI thread and otherwise posts it, so
     * this can return before the publisher acts.
     */
    public static void doPlatformLoading() {
        GameContext.getGameActivity().runOnUiThread(() -> GameContext.getGamePublisher().doPlatformLoading());
    }

    public static void doPlatformLogin() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisher().doPlatformLogin();
                // Portrait is forced in the same UI task, right after the login call returns.
                GameContext.getGameActivity().forcePortrait();
            }
        });
    }

    public static void doPlatformChangeAccount() {
        GameContext.getGameActivity().runOnUiThread(() -> GameContext.getGamePublisher().doPlatformChangeAccount());
    }

    public static void doPlatformQuit() {
        GameContext.getGameActivity().runOnUiThread(() -> GameContext.getGamePublisher().doPlatformQuit());
    }

    public static void doPlatformAccountBinding() {
        GameContext.getGameActivity().runOnUiThread(() -> GameContext.getGamePublisher().doPlatformAccountBinding());
    }


    public static void showPlatformFloatingFrame() {
        GameContext.getGameActivity().runOnUiThread(() -> GameContext.getGamePublisher().showPlatformFloatingFrame());
    }

    public static void hidePlatformFloatingFrame() {
        GameContext.getGameActivity().runOnUiThread(() -> GameContext.getGamePublisher().hidePlatformFloatingFrame());
    }

    /**
     * price arrives as text and is parsed on the UI thread, so "9.99" becomes 9.99f. Non-numeric
     * or null text throws there, not in the caller.
     */
    public static void pay(final String uid, final String productId, final String productName, final String gameOrderId, final String price) {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                float priceFloat = Float.parseFloat(price);
                GameContext.getGamePublisher().pay(uid, productId, productName, gameOrderId, priceFloat);
            }
        });
    }

    public static void onPlayerNameChanged(String player) {
        GameContext.getGameActivity().runOnUiThread(() -> GameContext.getGamePublisher().onPlayerNameChanged(player));
    }


    /**
     * Any exception from the picker is caught and logged inside the UI task rather than
     * propagated.
     */
    public static void onUploadPhoto(final int uid, int auth, final int type) {

        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PortraitPicker.getInstance().requestNewPortrait(GameContext.getGameActivity(), uid, type);
                } catch (Exception e) {
                    Log.e(TAG, "onUploadPhoto", e);
                }
            }
        });
    }


    /**
     * Country of the default locale, or empty text when the locale sets none.
     */
    public static String getLocalCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Read through the activity's content resolver on each call, not cached.
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(GameContext.getGameActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }


    public static void printThreadPriority() {
        Thread currentThread = Thread.currentThread();
        int priority = currentThread.getPriority();
        Log.d(TAG, "thread{" + currentThread.getName() + "@" + currentThread.getId() + "} priority=" + priority);
    }

    /**
     * value is an android.os.Process priority level and applies to the calling thread.
     */
    public static void setThreadPriority(int value) {
        Process.setThreadPriority(value);
        Thread thread = Thread.currentThread();
        int oldPriority = thread.getPriority();
        int newPriority = thread.getPriority();
        Log.d(TAG, "change thread{" + thread.getName() + "@" + thread.getId() + "} priority " +
                "from " + oldPriority + " to " + newPriority);
    }

    public static boolean hasEnoughSpace(int mb) {
        return Device.hasEnoughSpace(mb);
    }

    /**
     * Called directly, not posted to the UI thread.
     */
    public static void finishGame() {
        GameContext.getGameActivity().finish();
    }

    /**
     * These platform methods give fixed results: availability and connection report false, login
     * info is empty, and login and logout do nothing.
     */
    public static boolean isAvailable_Platform(int type) {
        return false;
    }

    public static void login_Platform(final int type) {
    }

    public static void logout_Platform(int type) {
    }

    public static boolean isConnected_Platform(int type) {
        return false;
    }

    public static String getLoginedInfo_Platform(final int type) {
        return "";
    }

    /**
     * Calls the activity directly; showPlatformMessage below does the same through runOnUiThread.
     */
    public static void showToast(final String msg) {
        GameContext.getGameActivity().showToast(msg);
    }

    public static void showPlatformMessage(final String s) {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGameActivity().showToast(s);
            }
        });
    }

    public static void copyTextToPasteBoard(final String text) {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // "Label" is the clip's user-visible description, not part of the copied text.
                ClipData clip = ClipData.newPlainText("Label", text);

                ClipboardManager clipboard = (ClipboardManager)
                        GameContext.getGameActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Set the clipboard's primary clip.
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    /**
     * Opens any URI with ACTION_VIEW. An unparsable URI or the lack of an app to handle it is
     * logged and not thrown to the caller.
     */
    public static void gotoMarket(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            GameContext.getGameActivity().startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "redirect to market failed", e);
        }
    }

    public static boolean isCustomerServiceEnabled() {
        return GameContext.getGamePublisher().isCustomerServiceEnabled();
    }

    public static boolean isForumEnabled() {
        return GameContext.getGamePublisher().isForumEnabled();
    }

    public static void openForum() {
        GameContext.getGameActivity().runOnUiThread(() -> GameContext.getGamePublisher().openForum());
    }

    public static void openBuildingLink() {
        GameContext.getGameActivity().runOnUiThread(() -> GameContext.getGamePublisher().openBuildingLink());
    }

    public static void openCustomerService() {
        GameContext.getGameActivity().runOnUiThread(() -> GameContext.getGamePublisher().openCustomerService());
    }

    public static String getSharedPref(String key) {
        return Device.getPref(key);
    }

    public static void setSharedPref(String key, String value) {
        Device.setPref(key, value);
    }

    /**
     * Both push getters read the SLG_PUSH_RECORD preferences file and return empty text when the
     * key is absent.
     */
    public static String getPushRecordData() {
        SharedPreferences sharedPreferences = GameContext.getGameActivity().getSharedPreferences("SLG_PUSH_RECORD",
                Context.MODE_PRIVATE);
        return sharedPreferences.getString("slg_push_record", "");
    }

    public static String getPushClickData() {
        SharedPreferences sharedPreferences = GameContext.getGameActivity().getSharedPreferences("SLG_PUSH_RECORD",
                Context.MODE_PRIVATE);
        return sharedPreferences.getString("slg_push_click_data", "");
    }

    /**
     * Clears every key in SLG_PUSH_RECORD, so afterwards both slg_push_record and
     * slg_push_click_data read back as empty.
     */
    public static void clearPushCache() {
        Log.d(TAG, "clearPushCache");
        SharedPreferences sharedPreferences = GameContext.getGameActivity().getSharedPreferences("SLG_PUSH_RECORD",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        // commit writes synchronously, so the cleared state is on disk before this returns.
        editor.commit();
    }
}
