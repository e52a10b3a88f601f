package com.selranex.zombie;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's native library (no .so exists here): Robolectric runs these methods in
 * place of Native's JNI methods (robolectric.properties names this class). It keeps what the Java
 * side hands it and answers the getters from the game state it holds in its public fields.
 */
@Implements(Native.class)
public class ShadowNative {
    public static volatile String platformToken = "";
    public static volatile String platformUid = "";
    public static volatile String accountLoginType = "";
    public static volatile String uid = "";
    public static volatile String nickname = "";
    public static volatile String serverName = "";
    public static volatile int serverId;
    public static volatile int level;
    public static volatile double playerPower;
    public static volatile String headImagePath;
    public static volatile int purgeCount;
    /** Product icon URL by product id. */
    public static final Map<String, String> productIcons = Collections.synchronizedMap(new HashMap<>());
    /** Property value by "<id>/<uid>". */
    public static final Map<String, String> props = Collections.synchronizedMap(new HashMap<>());
    /** Language text by key; a missing key answers the key itself. */
    public static final Map<String, String> langTexts = Collections.synchronizedMap(new HashMap<>());
    /** Every other call the game received, as "name(arg, ...)", in order. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    /** Forgets everything held, for a new game. */
    public static void reset() {
        platformToken = platformUid = accountLoginType = uid = nickname = serverName = "";
        serverId = level = purgeCount = 0;
        playerPower = 0;
        headImagePath = null;
        productIcons.clear();
        props.clear();
        langTexts.clear();
        calls.clear();
    }

    private static void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i > 0 ? ", " : "").append(args[i]);
        }
        calls.add(sb.append(')').toString());
    }

    @Implementation
    protected static void nativePurgeCachedData() {
        purgeCount++;
    }

    @Implementation
    protected static void nativeOnBackPressed() {
        record("nativeOnBackPressed");
    }

    @Implementation
    protected static void nativeSetViewHeight(int width, int height) {
        record("nativeSetViewHeight", width, height);
    }

    @Implementation
    protected static String nativeGetPropById(String propName, String uid) {
        return props.get(propName + "/" + uid);
    }

    @Implementation
    protected static int nativeGetLevel() {
        return level;
    }

    @Implementation
    protected static double nativeGetPlayerPower() {
        return playerPower;
    }

    @Implementation
    protected static void nativeSetPlatformTokenAndUid(String token, String uid) {
        platformToken = token;
        platformUid = uid;
    }

    @Implementation
    protected static void nativeSetAccountLoginType(String loginType) {
        accountLoginType = loginType;
    }

    @Implementation
    protected static String nativeGetPlatformToken() {
        return platformToken;
    }

    @Implementation
    protected static String nativeGetPlatformUid() {
        return platformUid;
    }

    @Implementation
    protected static String nativeGetAccountLoginType() {
        return accountLoginType;
    }

    @Implementation
    protected static String nativeGetServerName() {
        return serverName;
    }

    @Implementation
    protected static int nativeGetServerId() {
        return serverId;
    }

    @Implementation
    protected static String nativeGetNickname() {
        return nickname;
    }

    @Implementation
    protected static void nativePostNotification(String msg) {
        record("nativePostNotification", msg);
    }

    @Implementation
    protected static void nativePostNotificationArgs(String msgId, String args) {
        record("nativePostNotificationArgs", msgId, args);
    }

    @Implementation
    protected static String nativeGetLangText(String key, String... args) {
        String text = langTexts.getOrDefault(key, key);
        return args.length == 0 ? text : String.format(text, (Object[]) args);
    }

    @Implementation
    protected static void showQuitGameDialog() {
        record("showQuitGameDialog");
    }

    @Implementation
    protected static void quitGame() {
        record("quitGame");
    }

    @Implementation
    protected static void logOut() {
        platformToken = platformUid = "";
        record("logOut");
    }

    @Implementation
    protected static void nativeBindingFacebookAccount(String name, String id) {
        record("nativeBindingFacebookAccount", name, id);
    }

    @Implementation
    protected static void nativeFinishPayment(String tid) {
        record("nativeFinishPayment", tid);
    }

    @Implementation
    protected static void nativeCancelPayment(String tid) {
        record("nativeCancelPayment", tid);
    }

    @Implementation
    protected static String nativeGetProductIcon(String productId) {
        return productIcons.getOrDefault(productId, "");
    }

    @Implementation
    protected static String nativeGetUID() {
        return uid;
    }

    @Implementation
    protected static void nativeShowWaitInterface() {
        record("nativeShowWaitInterface");
    }

    @Implementation
    protected static void nativeRemoveWaitInterface() {
        record("nativeRemoveWaitInterface");
    }

    @Implementation
    protected static void nativeSendHeadImgUrl(String path) {
        headImagePath = path;
    }

    @Implementation
    protected static void nativeBindingGooglePlayAccount(String name, String idToken) {
        record("nativeBindingGooglePlayAccount", name, idToken);
    }

    @Implementation
    protected static void nativeSetPlatformTokenAndUidAndSecret(String token, String thirdName, String uid) {
        platformToken = token;
        platformUid = uid;
        record("nativeSetPlatformTokenAndUidAndSecret", token, thirdName, uid);
    }

    @Implementation
    protected static void nativeSetPlatformTokenAndUidAndDistributionChannel(String token, String userId,
            String distributionChannel) {
        platformToken = token;
        platformUid = userId;
        record("nativeSetPlatformTokenAndUidAndDistributionChannel", token, userId, distributionChannel);
    }
}
