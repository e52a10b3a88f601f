/*
 * Every method here has no side effect. Void methods have empty bodies, and the five that return a
 * value give false or null whatever arguments arrive.
 */
package com.selranex.zombie;

import android.content.Context;

public class CppCallJavaDeprecated {
    /**
     * The addEvent_ hooks take no arguments and return at once, so calling them in any order
     * changes nothing.
     */
    public static void addEvent_LoadingScene_init() {

    }

    public static void addEvent_LoadingScene_Enter() {

    }

    public static void addEvent_LoadingScene_Exit() {

    }

    public static void addEvent_NET_onGetServerListBegin() {

    }

    public static void addEvent_NET_connected() {

    }

    public static void addEvent_NET_startConnect() {

    }

    public static void addEvent_NET_loginFail() {

    }

    public static void addEvent_NET_connectionLost() {

    }

    public static void addEvent_NET_onGetServerList_serverInfo_err() {

    }

    public static void addEvent_NET_onGetServerStatusFailed() {

    }

    /**
     * Always false, regardless of any login state elsewhere.
     */
    public static boolean Login() {
        return false;
    }

    /**
     * The message, link, title and image URL are accepted and discarded.
     */
    public static void ShareMessage(String msg, String link, String title, String imgUrl) {
    }

    /**
     * The alOrder_ methods ignore their parameters.
     */
    public static void alOrder_open_w(String para) {
    }

    public static void alOrder_open_m(String para) {
    }

    public static void alOrder_cmd(String para1, String para2) {
    }

    public static void Evaluation_ok(String msg) {
    }

    public static void Evaluation_cancle(String msg) {
    }

    public static void EvaluationSuggestion_ok(String msg) {
    }

    public static void EvaluationSuggestion_cancle(String msg) {
    }

    /**
     * Each Advertising_ method drops its message string.
     */
    public static void Advertising_setting(String msg) {
    }

    public static void Advertising_mail(String msg) {
    }

    public static void Advertising_task(String msg) {
    }

    public static void Advertising_allience(String msg) {
    }

    public static void Advertising_store(String msg) {
    }

    public static void Advertising_click(String msg, String param) {
    }

    /**
     * Returns null, not empty text, so callers must handle a null id.
     */
    public static String getAppsFlyerUID() {

        return null;
    }

    public static void appInvite(String msg) {
    }

    /**
     * All nine purchase values, including orderId, are ignored.
     */
    public static void appPurchaseItem(int nItemID, int nItemCnt, int nItemPrice, int nCurrencyId, String currencyName, int nItemLevel, int nPlayerLevel, int nIAPItem, String orderId) {
    }

    public static void appEventLevelUp(int nCurAch) {
    }

    public static void appEventCityEffect(int nCureEvent, int nMiniCnt) {
    }

    public static void appEventShareLog(String orderId, int nMinWin, int nHasSuggestion, String content) {
    }

    public static void appEventSpeedUp(int nBuildingID, int nUIPos, int nTimeCost, int curLevel) {
    }

    public static void appEventPushLotteryResult(int nResult) {
    }

    public static void appEventAllianceHonorExchange(String sUid, int nMiniCnt, int nHonor, int nItemId, int nItemCount) {
    }

    public static void appEventAllianceScoreUsage(String sUid, int nHId, int nCId) {
    }

    public static void appEventFBEntrance(String sType) {
    }

    public static void appEventGiftPackage(String sCode, String sBttn, int nNums, int nIndex, int nTimeOut) {

    }

    public static void appEventHireWorker(int nCityId, int nWorker) {
    }

    public static void appEventException(String sLua, String sUid, String sCode, String sMsg) {
    }

    public static void appEventSdCardUnAvable(String sUid) {
    }

    /**
     * Both showToast overloads do nothing, unlike CppCallJava.showToast, which shows the message
     * on the game activity.
     */
    public static void showToast(int msgId) {
    }

    public static void showToast(String msg) {
    }

    public static void recordCmd(String str) {
    }

    public static void callPayInit() {
    }

    public static void checkIsGameFans_FB() {

    }

    public static void callFacebookLogout() {

    }

    public static void fbEventCompletedRegistration() {

    }

    public static void fbEventCompletedTutorial() {

    }

    public static void fbEventAchievedLevel(int FB_level) {

    }

    public static void fbEventPurchase(String value, String currency) {

    }

    /**
     * gameOrderId and aResult are discarded, and no result is passed on.
     */
    public static void onConsumeCallback(String gameOrderId, int aResult) {

    }

    public static void fbShareUrl(String title, String url) {

    }

    public static void fbShareBattleReportScreenShot(String str_title, String str_content, String str_url, String str_img, String str_caption) {

    }

    /**
     * False for every key.
     */
    public static boolean facebookHasGranted(String key) {
        return false;
    }

    public static void facebookPostAction(String str_sid, String str_url, String param2) {
    }

    public static void facebookPostMethod(String str_call_name, String str_title, String str_url, String str_img, String str_content, String str_call_subject) {

    }

    public static void fbMessagerShare(String str_url) {

    }

    public static void showLike() {

    }

    public static void hideLike() {

    }

    /**
     * Returns false without keeping any button state.
     */
    public static boolean pressLikeButton() {
        return false;
    }

    /**
     * These reward hooks receive names and content text and ignore them.
     */
    public static void newplayer_7rwd(String name, String content) {

    }

    public static void newPlayer_7rwd_click(String name) {

    }

    public static void newPlayer_7rwd_pop(String name) {

    }

    public static void loginDay_7rwd(String name, String content) {

    }

    public static void loginDay_7rwd_click(String name) {

    }

    public static void loginDay_7rwd_pop(String name) {

    }

    public static void questStageRd_click(String name) {

    }

    public static void questStageRd_pop(String name) {

    }

    /**
     * The Context is neither stored nor used.
     */
    public static void createLikeButton(Context context) {

    }

    /**
     * All seven arguments, including share_type, are ignored.
     */
    public static void publishFeedDialog(String str_title, String str_content,
                                         String str_id, String str_url2, String str_url,
                                         int share_type,
                                         String str_subject) {

    }

    public static void SharePhotos(String name, String name2) {

    }

    public static void getAppRequestList() {

    }

    public static void inviteFriends() {

    }

    public static void requestForMeInfo() {
    }

    private static void makeRequestMe() {

    }

    public static void getFriendsList() {

    }

    /**
     * The joinAllianceTip_ trio ignore their name argument.
     */
    public static void joinAllianceTip_open(String name) {

    }

    public static void joinAllianceTip_join(String name) {

    }

    public static void joinAllianceTip_close(String name) {

    }

    public static void rePublishFeedDialog() {

    }

    public static void showFansWall() {

    }

    /**
     * Always false, just like Login above.
     */
    public static boolean isLogin() {

        return false;
    }

}
