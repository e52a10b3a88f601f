package games.h365.sdk;

/**
 * What the game hands the SDK: its merchant and service, the environment ("production" or
 * "sandbox"), the page language and whether the platform logo is hidden.
 */
public class H365SDKParameterData {
    final String merchantId;
    final String serviceId;
    final String environment;
    final String language;
    final boolean isHideLogo;

    public H365SDKParameterData(String merchantId, String serviceId, String environment, String language,
            boolean isHideLogo) {
        this.merchantId = merchantId;
        this.serviceId = serviceId;
        this.environment = environment;
        this.language = language;
        this.isHideLogo = isHideLogo;
    }
}
