/*
 * Declares the extra publisher operations that CppCallJavaExt forwards to, covering login state,
 * payment and role events, FAQ, Facebook and Google Play login or binding, and stats tracking.
 */
package com.selranex.zombie;

/**
 * Additional publish channel operations.
 */
public interface IPublishChannelExt {

    boolean hasLoggedIn();

    void logout();

    void onMainCityLevelChanged(final int mainCityLv);

    void onPaymentRequest();

    void onPaymentSucceeded(String orderId, String productId, String productName,
                            String productPrice, String productPriceCurrency);

    /**
     * CppCallJavaExt passes its activityId argument in as serverId.
     */
    void onRoleLoggedInSucceeded(String serverId, String roleId, String roleName);

    void onRoleRegistered();

    void setPaymentCallbackUrl(String callback);

    void showFAQView();

    void showFacebookBinding();

    void showFacebookLogin();

    void showGooglePlayBinding();

    void showGooglePlayLogin();

    void trackStatsEvent37(String params1, String params2, String params3);

    void unbindFacebook();

    void unbindGooglePlay();

}
