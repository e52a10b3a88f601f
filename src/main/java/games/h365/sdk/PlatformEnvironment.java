package games.h365.sdk;

/**
 * Where the platform answers: its web domain, the API domain calls go to and the login page.
 */
public class PlatformEnvironment {
    public enum Environment {
        PRODUCTION,
        SANDBOX
    }

    private final Environment environment;
    private final String domain;
    private final String apiDomain;
    private final String loginUrl;

    public PlatformEnvironment(Environment environment, String domain, String apiDomain, String loginUrl) {
        this.environment = environment;
        this.domain = domain;
        this.apiDomain = apiDomain;
        this.loginUrl = loginUrl;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public String getDomain() {
        return domain;
    }

    public String getApiDomain() {
        return apiDomain;
    }

    public String getLoginUrl() {
        return loginUrl;
    }
}
