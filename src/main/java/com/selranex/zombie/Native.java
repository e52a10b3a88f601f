/*
 * Declares static native methods whose bodies live in native code and are linked through JNI; they
 * cover account, payment, level, server and language-text calls. The two postNotification methods
 * are the only ones with Java bodies, and each hands its native call to the game activity's GL
 * thread instead of making it on the caller's thread.
 */
package com.selranex.zombie;

public class Native {

	public static native void nativePurgeCachedData();

	public static native void nativeOnBackPressed();

	/**
	 * Both sizes are passed straight through as ints, in width, height order.
	 */
	public static native void nativeSetViewHeight(int width, int height);

	public static native String nativeGetPropById(String propName, String uid);

	public static native int nativeGetLevel();

	public static native double nativeGetPlayerPower();

	public static native void nativeSetPlatformTokenAndUid(String token,
			String uid);
	
	public static native void nativeSetAccountLoginType(String loginType);

	public static native String nativeGetPlatformToken();

	public static native String nativeGetPlatformUid();

	public static native String nativeGetAccountLoginType();
	
	public static native String nativeGetServerName();

	public static native int nativeGetServerId();
	
	public static native String nativeGetNickname();

	public static native void nativePostNotification(String msg);

	public static native void nativePostNotificationArgs(String msgId,
			String args);

	/**
	 * The varargs reach native code as one String array, which is empty when only a key is given.
	 */
	public static native String nativeGetLangText(String key, String... args);
	
	public static native void showQuitGameDialog();

	public static native void quitGame();

	public static native void logOut();

	public static native void nativeBindingFacebookAccount(String name,
			String id);

	public static native void nativeFinishPayment(String tid);

	public static native void nativeCancelPayment(String tid);

	public static native String nativeGetProductIcon(String productId);

	public static native String nativeGetUID();

	public static native void nativeShowWaitInterface();

	public static native void nativeRemoveWaitInterface();

	public static native void nativeSendHeadImgUrl(String userId);

	public static native void nativeBindingGooglePlayAccount(String name,
			String idToken);

	public static native void nativeSetPlatformTokenAndUidAndSecret(String token, String thirdName, String uid);

	public static native void nativeSetPlatformTokenAndUidAndDistributionChannel(String token, String userId, String distributionChannel);

	/**
	 * Returns at once; the native post happens later, when the GL thread runs the queued Runnable.
	 * msg is final so the anonymous Runnable can capture it.
	 */
	public static void postNotification(final String msg) {
		GameContext.getGameActivity().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Native.nativePostNotification(msg);
			}
		});
	}

	/**
	 * Queues the same way as the one-argument form, but passes msgId and jsonMsg unchanged to
	 * nativePostNotificationArgs.
	 */
	public static void postNotification(final String msgId, final String jsonMsg) {
		GameContext.getGameActivity().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Native.nativePostNotificationArgs(msgId, jsonMsg);
			}
		});
	}
}
