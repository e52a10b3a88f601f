package com.selranex.zombie;

/**
 * Operations of a game publish channel.
 */
public interface IPublishChannel {

    /**
     * Interface fields are implicitly public, static and final. These are fixed strings that name
     * publish channels.
     */
    public String PUBLISH_DEMO = "demo";
    public String PUBLISH_HMN = "in_hmn";
    public String PUBLISH_IK = "in_ik";
    public String PUBLISH_JGG = "in_jgg";
    public String PUBLISH_LSJ = "in_lsj";
    public String PUBLISH_NUTAKU = "in_nutaku";

    /**
     * Called from CppCallJavaExt on the native caller's thread, not posted to the UI thread.
     */
    public void resetAuthentication();

    /**
     * Platform binding/account change/floating frame.
     */
    public void doPlatformAccountBinding();
    public void doPlatformChangeAccount();
    public void hidePlatformFloatingFrame();
    public void showPlatformFloatingFrame();

    /**
     * Platform loading and login.
     */
    public void doPlatformLoading();
    public void doPlatformLogin();

    public void doPlatformQuit();
    public void onPlayerNameChanged(String playerName);
    /**
     * The price is a float here, while the extension's payment-success hook takes price and
     * currency as strings.
     */
    public void pay(String uniqueId, String productId, String productName,
                    String productDesc, float price);

    /**
     * Actions for customer service and forum related.
     */
    public void openCustomerService();
    public void openForum();
    public void openBuildingLink();
    /**
     * Statements related to login and payment for specific platforms.
     */
    public String getLoginAttachment();
    public String getPaymentCurrency();
    /**
     * Returns the channel name as a string.
     */
    public String getPublishChannel();
    public String getPublishChannelSDKInfo();
    /**
     * Indications on platform function availability,
     * customer service, forum, guest, login and quit.
     */
    public boolean isCustomerServiceEnabled();
    public boolean isForumEnabled();
    public boolean isPlatformGuest();
    public boolean needPlatformLogin();
    public boolean needPlatformQuit();

}
