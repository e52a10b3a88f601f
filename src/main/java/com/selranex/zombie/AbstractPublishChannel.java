/*
 * Default publish-channel behaviour that subclasses override in part. Lifecycle calls only log,
 * flag queries answer false, and string getters return empty text. Floating-frame, forum,
 * customer-service and account hooks do nothing. The one helper with real logic builds game order
 * ids.
 */
package com.selranex.zombie;

import android.util.Log;

public abstract class AbstractPublishChannel implements IPublishChannel {
	private static final String TAG = AbstractPublishChannel.class.getName();

	@Override
	public void doPlatformLoading() {
		Log.d(TAG, "doPlatformLoading");
	}

	@Override
	public void doPlatformLogin() {
		Log.d(TAG, "doPlatformLogin");
	}

	@Override
	public void doPlatformChangeAccount() {
		Log.d(TAG, "doPlatformChangeAccount");
	}

	@Override
	public void doPlatformQuit() {
		Log.d(TAG, "doPlatformQuit");
	}

	@Override
	public void doPlatformAccountBinding() {
	}

	@Override
	public boolean needPlatformLogin() {
		return false;
	}

	@Override
	public boolean needPlatformQuit() {
		return false;
	}

	@Override
	public boolean isPlatformGuest() {
		return false;
	}

	@Override
	public void showPlatformFloatingFrame() {
	}

	@Override
	public void hidePlatformFloatingFrame() {
	}

	@Override
	public void pay(String uid, String productId, String productName, String gameOrderId, float price) {
		// Logs only, and %.2f rounds, so a price of 9.999f shows as 10.00.
		Log.d(TAG, String.format("pay: uid=%s, productId=%s, productName=%s, gameOrderId=%s, price=%.2f",
				uid, productId, productName, gameOrderId, price));
	}

	public void onPaymentSucceeded(String uid, String productId, String productName, String gameOrderId, String paymentResult) {
	}

	@Override
	public void resetAuthentication() {
	}

	@Override
	public void onPlayerNameChanged(String name) {
	}

	@Override
	public String getPublishChannel() {
		// Returns null rather than empty text, unlike the other string getters here.
		return null;
	}

	@Override
	public String getPublishChannelSDKInfo() {
		return "";
	}

	@Override
	public String getPaymentCurrency() {
		return "";
	}

	@Override
	public String getLoginAttachment() {
		return "";
	}

	@Override
	public boolean isForumEnabled() {
		return false;
	}

	@Override
	public boolean isCustomerServiceEnabled() {
		return false;
	}

	@Override
	public void openForum() {
	}

	@Override
	public void openBuildingLink() {
	}

	@Override
	public void openCustomerService() {
	}

	/**
	 * Joins uid, native server id, product id and current millis with underscores: uid "u7",
	 * server 3, product "gem_10" at 1234 ms gives "u7_3_gem_10_1234". The %d conversion requires
	 * nativeGetServerId to return an integer type.
	 */
	protected String generateGameOrderId(String uid, String productId) {
		return String.format("%s_%d_%s_%d", uid, Native.nativeGetServerId(), productId, System.currentTimeMillis());
	}
}
