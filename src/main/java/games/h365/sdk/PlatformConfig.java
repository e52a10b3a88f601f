/*
 * Holds the platform name, the merchant and service ids, the channel and the hide-logo flag, none
 * of which change after construction. H365SDK builds one instance and hands it to its helpers.
 */
package games.h365.sdk;

/**
 * The platform and the game's account on it.
 */
public class PlatformConfig {
    private final String platformName;
    private final String merchantId;
    private final String serviceId;
    /**
     * H365SDK fills this with the app's package name.
     */
    private final String channel;
    private final boolean isHideLogo;

    public PlatformConfig(String platformName, String merchantId, String serviceId, String channel,
            boolean isHideLogo) {
        this.platformName = platformName;
        this.merchantId = merchantId;
        this.serviceId = serviceId;
        this.channel = channel;
        this.isHideLogo = isHideLogo;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getChannel() {
        return channel;
    }

    public boolean getIsHideLogo() {
        return isHideLogo;
    }
}
