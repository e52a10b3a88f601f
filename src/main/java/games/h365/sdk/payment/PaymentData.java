/*
 * Holds one order as final public fields set once in the constructor: order id, callback URL,
 * message, the bought item and its currency.
 */
package games.h365.sdk.payment;

public class PaymentData {
    public final String orderId;
    public final String callbackUrl;
    public final String message;
    public final PaymentItem item;
    public final String currency;

    public PaymentData(String orderId, String callbackUrl, String message, PaymentItem item, String currency) {
        this.orderId = orderId;
        this.callbackUrl = callbackUrl;
        this.message = message;
        this.item = item;
        this.currency = currency;
    }
}
