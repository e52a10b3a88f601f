package games.h365.sdk;

import android.app.Activity;

import games.h365.sdk.dataanalyst.DataAnalystManager;
import games.h365.sdk.payment.PaymentData;

// SKELETON: to be written
public class H365SDK {
    public H365SDK(Activity activity, H365SDKParameterData parameterData) { throw new UnsupportedOperationException("TODO"); }
    public void login(LoginCallback callback) { throw new UnsupportedOperationException("TODO"); }
    public void validate(String token, HttpCallback callback) { throw new UnsupportedOperationException("TODO"); }
    public void logout(LogoutCallback callback) { throw new UnsupportedOperationException("TODO"); }
    public void pay(PaymentData paymentData, String token, HttpCallback callback) { throw new UnsupportedOperationException("TODO"); }
    public void openPaymentURL(String url, String paymentId) { throw new UnsupportedOperationException("TODO"); }
    public DataAnalystManager getDataAnalystManager() { throw new UnsupportedOperationException("TODO"); }
}
