/*
 * Exposes the IPublishChannelExt operations, plus resetAuthentication from IPublishChannel, as
 * static methods that fetch the current publisher from GameContext on every call. Calls that show
 * views, log out, unbind accounts, or report city level, role login and stats are wrapped in
 * Runnables posted with runOnUiThread. Those calls return at once, and the publisher method runs
 * later on the activity's UI thread. The remaining calls run on the caller's thread. GameContext
 * must already hold the activity and publishers, because each getter just returns its static
 * field.
 */
package com.selranex.zombie;

/**
 * Static entry points for the {@link IPublishChannelExt} methods; UI related calls are posted to the UI thread.
 */
public class CppCallJavaExt {

    /**
     * Runs synchronously so the publisher's answer can be returned straight to the caller.
     */
    public static boolean hasLoggedIn() {
        return GameContext.getGamePublisherExt().hasLoggedIn();
    }

    public static void logout() {
        // Because the work is posted, the publisher may not have logged out yet when this method
        // returns.
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisherExt().logout();
            }
        });
    }

    public static void onMainCityLevelChanged(int level) {
        // The lambda captures level, so the value given to this call is the one delivered when the
        // UI thread runs it.
        GameContext.getGameActivity().runOnUiThread(() ->
            GameContext.getGamePublisherExt().onMainCityLevelChanged(level));
    }

    /**
     * Unlike the posted calls, both payment notifications reach the publisher on whatever thread
     * invokes them.
     */
    public static void onPaymentRequest() {
        GameContext.getGamePublisherExt().onPaymentRequest();
    }

    public static void onPaymentSucceeded(String orderId, String productId, String productName, String orderPrice, String currency) {
        GameContext.getGamePublisherExt().onPaymentSucceeded(orderId, productId, productName, orderPrice, currency);
    }

    public static void onRoleLoggedInSucceeded(String activityId, String roleId, String roleName) {
        GameContext.getGameActivity().runOnUiThread(() ->
            GameContext.getGamePublisherExt().onRoleLoggedInSucceeded(activityId, roleId, roleName));
    }

    public static void onRoleRegistered() {
        GameContext.getGamePublisherExt().onRoleRegistered();
    }

    /**
     * Goes to the base IPublishChannel from getGamePublisher, not to the extension, so
     * GameContext's separate publisher field must also be set.
     */
    public static void resetAuthentication() {
        GameContext.getGamePublisher().resetAuthentication();
    }

    public static void setPaymentCallbackUrl(String url) {
        GameContext.getGamePublisherExt().setPaymentCallbackUrl(url);
    }

    public static void showFAQView() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisherExt().showFAQView();
            }
        });
    }

    public static void showFacebookBinding() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisherExt().showFacebookBinding();
            }
        });
    }

    public static void showFacebookLogin() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisherExt().showFacebookLogin();
            }
        });
    }

    public static void showGooglePlayBinding() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisherExt().showGooglePlayBinding();
            }
        });
    }

    public static void showGooglePlayLogin() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisherExt().showGooglePlayLogin();
            }
        });
    }

    /**
     * The three strings are passed through unchanged and in the same order; nothing here checks
     * them for null.
     */
    public static void trackStatsEvent37(String params1, String params2, String params3) {
        GameContext.getGameActivity().runOnUiThread(() ->
            GameContext.getGamePublisherExt().trackStatsEvent37(params1, params2, params3));
    }

    public static void unbindFacebook() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisherExt().unbindFacebook();
            }
        });
    }

    public static void unbindGooglePlay() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisherExt().unbindGooglePlay();
            }
        });
    }
}
