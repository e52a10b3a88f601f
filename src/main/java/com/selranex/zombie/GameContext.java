/*
 * Keeps static references to the game activity and the two publisher interfaces, plus a
 * native-library-ready flag and a notify token. Each value is shared across the process and has
 * its own setter and getter. A getter called before its setter returns null, false or the empty
 * token.
 */
package com.selranex.zombie;

/**
 * Global holder for the game activity, the publish channels, the native library state and the notify token.
 */
public class GameContext {

    private static ZombieActivity gameActivity;

    private static IPublishChannel gamePublisher;

    private static IPublishChannelExt gamePublisherExt;

    private static boolean nativeLibraryReady = false;

    /**
     * Starts as an empty string rather than null, so getNotifyToken returns null only if null was
     * passed to setNotifyToken.
     */
    private static String notifyToken = "";

    public static ZombieActivity getGameActivity() {
        return gameActivity;
    }

    public static IPublishChannel getGamePublisher() {
        return gamePublisher;
    }

    public static IPublishChannelExt getGamePublisherExt() {
        return gamePublisherExt;
    }

    public static String getNotifyToken() {
        return notifyToken;
    }

    public static boolean isNativeLibraryReady() {
        return nativeLibraryReady;
    }

    public static void setGameActivity(ZombieActivity activity) {
        gameActivity = activity;
    }

    public static void setGamePublisher(IPublishChannel publisher) {
        gamePublisher = publisher;
    }

    public static void setGamePublisherExt(IPublishChannelExt publisher) {
        gamePublisherExt = publisher;
    }

    public static void setNativeLibraryReady(boolean nativeLibraryReady) {
        GameContext.nativeLibraryReady = nativeLibraryReady;
    }

    public static void setNotifyToken(String notifyToken) {
        GameContext.notifyToken = notifyToken;
    }
}
