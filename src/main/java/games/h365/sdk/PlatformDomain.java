/*
 * Finds a reachable login URL and API domain and reports them once through PlatformDomainCallback
 * as a production PlatformEnvironment. CheckSavedDomainAvailable starts the work. If a complete
 * login/API pair is cached in SharedPreferences and the saved config is younger than
 * needUpdateDays, that pair is probed first, with fallback to the candidate lists from the saved
 * config. Otherwise a fresh config is downloaded and the lists are probed in order. Downloads and
 * probes run as asynchronous ApiUtility.send callbacks that each try the head of a list and
 * recurse on the rest. configUrlList, loginUrlList and apiDomainMap are shared state that
 * initAllDomainList replaces whenever a config is read or downloaded.
 */
package games.h365.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import games.h365.sdk.api.ApiMethod;
import games.h365.sdk.api.ApiUtility;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PlatformDomain {
    private static final String TAG = "PlatformDomain";

    /**
     * Preference key for the last config save time, stored as decimal epoch milliseconds. Unlike
     * the other keys it has no platform-name prefix, but it lives in the same platform-named
     * preference file.
     */
    private static final String UPDATED_DOMAIN_TIME_MILLIS = "UpdatedDomainTimeMillis";

    /**
     * Receives the resolved environment. postResult calls it at most once per instance.
     */
    interface PlatformDomainCallback {
        void onDomainReady(PlatformEnvironment platformEnv);
    }

    private PlatformConfig config;
    private String environment;
    private Activity activity;
    private Context context;

    /**
     * Fallback values loaded from app resources in the constructor. They are used only when no
     * config JSON has been saved.
     */
    private String[] defaultConfigUrls;
    private String[] defaultApiDomains;
    private String[] defaultLoginUrls;

    /**
     * Candidate lists. initAllDomainList replaces them as whole objects, so a probe chain that
     * captured an earlier reference keeps working on that earlier object.
     */
    private List<String> configUrlList = new LinkedList<>();
    private List<String> loginUrlList = new LinkedList<>();
    /**
     * Keys are API domains and values are their derived web domains. Insertion order is kept, so
     * the first key from the config is probed first.
     */
    private Map<String, String> apiDomainMap = new LinkedHashMap<>();
    /**
     * A saved config that is at least this many whole days old forces a fresh download before any
     * probing.
     */
    private int needUpdateDays = 3;
    /**
     * Passed as the path argument of the GET that checkApiDomainAlive sends to each API domain.
     */
    private String checkAliveEndpoint = "readiness";

    /**
     * Set when any probe path posts a result. After that, CheckSavedDomainAvailable answers false
     * at once and no longer probes.
     */
    private boolean domainInitialChecked = false;

    /**
     * Set once a list has run out and a fresh config was fetched for it; a second run-out ends the
     * chain instead of fetching the same config again.
     */
    private boolean apiDomainListReloaded = false;
    private boolean loginUrlListReloaded = false;

    /**
     * Holds a login URL, an API domain and the web domain derived from it. An empty string means
     * the value is not known.
     */
    static class Domain {
        private String loginUrl;
        private String apiDomain;
        private String domain;

        Domain() {
            loginUrl = "";
            apiDomain = "";
            domain = "";
        }

        Domain(String loginUrl, String apiDomain, String domain) {
            this.loginUrl = loginUrl;
            this.apiDomain = apiDomain;
            this.domain = domain;
        }

        /**
         * All three values must be non-empty. A missing preference key reads back as "", so an
         * incomplete cache makes the Domain invalid.
         */
        Boolean isValid() {
            if (loginUrl.isEmpty() || apiDomain.isEmpty() || domain.isEmpty()) {
                return false;
            } else {
                return true;
            }
        }

        void setLoginUrl(String loginUrl) {
            this.loginUrl = loginUrl;
        }

        /**
         * The API domain and its web domain are set together because the web domain is always
         * derived from that API domain.
         */
        void setApiDomain(String apiDomain, String domain) {
            this.apiDomain = apiDomain;
            this.domain = domain;
        }
    }

    /**
     * Updated by the probe callbacks as each part is confirmed alive.
     */
    private Domain currentDomain = null;
    private PlatformDomainCallback domainCallback;

    /**
     * Read and written only inside the synchronized postResult, so the domain callback fires once.
     */
    private boolean isDomainReady = false;

    /**
     * Parsed form of the config JSON, which can come from preferences, from a download or from the
     * resource defaults.
     */
    static class DomainConfig {
        private String[] configUrlArray;
        private String[] loginUrlArray;
        private Map<String, String> apiDomainMap = new LinkedHashMap<>();
    }

    /**
     * Builds candidate lists from the saved config JSON or, if none is saved, from the manifest
     * URL plus the resource defaults. It never returns null. With no context it returns a
     * DomainConfig whose arrays are unset.
     */
    private DomainConfig readSavedDomainConfig() {

        DomainConfig domainConfig = new DomainConfig();

        if (context == null) {
            return domainConfig;
        }

        Log.i(TAG, DOMAIN_SETTINGS());
        SharedPreferences domainSettings = context.getSharedPreferences(DOMAIN_SETTINGS(), Context.MODE_PRIVATE);

        Log.i(TAG, SAVED_DOMAIN_CONFIG());
        String savedDomainSettingJson = domainSettings.getString(SAVED_DOMAIN_CONFIG(), "");

        // Nothing saved yet. The manifest config URL goes ahead of the defaults: with manifest "A"
        // and defaults [B, C], the result is [A, B, C].
        if (savedDomainSettingJson.isEmpty()) {
            List<String> customConfigList = new LinkedList<>();
            String manifestDomainConfigUrl = getDomainConfigURLFromManifest();
            if(!manifestDomainConfigUrl.isEmpty()) {
                customConfigList.add(0, manifestDomainConfigUrl);
            }

            customConfigList.addAll(Arrays.asList(defaultConfigUrls));
            domainConfig.configUrlArray = customConfigList.toArray(new String[]{});
            domainConfig.loginUrlArray = defaultLoginUrls;

            for (int i = 0; i < defaultApiDomains.length; i++) {
                String apiDomain = defaultApiDomains[i];
                domainConfig.apiDomainMap.put(apiDomain, apiDomainToF2eDomain(apiDomain));
            }

            return domainConfig;
        }

        // parse saved json
        JsonParser parser = new JsonParser();
        // The saved JSON is an object with string arrays "configUrls", "loginUrls" and
        // "apiDomains", the same shape that downloadConfigCallback stores.
        JsonObject savedDomainSettingObject = parser.parse(savedDomainSettingJson).getAsJsonObject();

        JsonArray configUrlsArray = savedDomainSettingObject.getAsJsonArray("configUrls");
        domainConfig.configUrlArray = new String[configUrlsArray.size()];
        for (int i=0; i < configUrlsArray.size(); i++) {
            String configUrl = configUrlsArray.get(i).getAsString();
            domainConfig.configUrlArray[i] = configUrl;
        }

        JsonArray loginUrlsArray = savedDomainSettingObject.getAsJsonArray("loginUrls");
        domainConfig.loginUrlArray = new String[loginUrlsArray.size()];
        for (int i=0; i < loginUrlsArray.size(); i++) {
            String loginUrl = loginUrlsArray.get(i).getAsString();
            domainConfig.loginUrlArray[i] = loginUrl;
        }

        JsonArray apiDomainsArray = savedDomainSettingObject.getAsJsonArray("apiDomains");
        for (int i=0; i < apiDomainsArray.size(); i++) {
            String apiDomain = apiDomainsArray.get(i).getAsString();
            // Repeated API domains collapse into a single map key, so each domain is probed only
            // once.
            domainConfig.apiDomainMap.put(apiDomain, apiDomainToF2eDomain(apiDomain));
        }

        return domainConfig;
    }

    private void initSavedDomainList() {
        DomainConfig domainConfig = readSavedDomainConfig();
        if (domainConfig == null) {
            return;
        }

        initAllDomainList(domainConfig);
    }

    /**
     * Handles a downloaded config. It stores the raw text and the save time, parses the three
     * arrays, then replaces the shared lists. Callers that retry right after calling this read the
     * new field values.
     */
    final DownloadConfigCallback downloadConfigCallback = new DownloadConfigCallback() {
        @Override
        public void onCallback(String jsonValue) {
            Log.i(TAG, "Latest Domain Config :\n" + jsonValue);

            // An empty body leaves both the saved config and the current lists unchanged.
            if (jsonValue.isEmpty()) {
                return;
            }

            JsonParser parser = new JsonParser();
            JsonObject domainConfigObject = parser.parse(jsonValue).getAsJsonObject();
            if (domainConfigObject == null) {
                return;
            }

            // Saving also resets the age that needUpdateDomainConfig measures, so the next start
            // within needUpdateDays takes the cached path.
            saveToDomainConfig(jsonValue);

            JsonArray configUrlsArray = domainConfigObject.getAsJsonArray("configUrls");
            String[] configUrlArray = new String[configUrlsArray.size()];
            for (int i = 0; i < configUrlsArray.size(); i++) {
                String configUrl = configUrlsArray.get(i).getAsString();
                configUrlArray[i] = configUrl;
            }

            JsonArray loginUrlsArray = domainConfigObject.getAsJsonArray("loginUrls");
            String[] loginUrlArray = new String[loginUrlsArray.size()];
            for (int i = 0; i < loginUrlsArray.size(); i++) {
                String loginUrl = loginUrlsArray.get(i).getAsString();
                loginUrlArray[i] = loginUrl;
            }

            JsonArray apiDomainsArray = domainConfigObject.getAsJsonArray("apiDomains");
            Map<String, String> apiDomainMap = new LinkedHashMap<>();

            for (int i = 0; i < apiDomainsArray.size(); i++) {
                String apiDomain = apiDomainsArray.get(i).getAsString();
                apiDomainMap.put(apiDomain, apiDomainToF2eDomain(apiDomain));
            }

            DomainConfig domainConfig = new DomainConfig();
            domainConfig.configUrlArray = configUrlArray;
            domainConfig.loginUrlArray = loginUrlArray;
            domainConfig.apiDomainMap = apiDomainMap;

            initAllDomainList(domainConfig);
        }
    };

    /**
     * The arrays are copied into new LinkedLists because Arrays.asList is fixed-size and the fail
     * callbacks remove entries. The map is taken by reference, so later removals change the
     * DomainConfig's own map.
     */
    private void initAllDomainList(DomainConfig domainConfig) {
        configUrlList = new LinkedList<>(Arrays.asList(domainConfig.configUrlArray));
        loginUrlList = new LinkedList<>(Arrays.asList(domainConfig.loginUrlArray));
        apiDomainMap = domainConfig.apiDomainMap;
    }

    /**
     * Each key is prefixed with the platform name, or with "Platform" when config is null. A name
     * "X" gives "XDomainSettings_saved_domain_config".
     */
    private String SAVED_DOMAIN_CONFIG() {
        String name = config != null ? config.getPlatformName() : "Platform";
        return String.format("%sDomainSettings_saved_domain_config", name);
    }

    private String DOMAIN_SETTINGS() {
        String name = config != null ? config.getPlatformName() : "Platform";
        return String.format("%sDomainSettings", name);
    }

    private String SAVED_API_DOMAIN() {
        String name = config != null ? config.getPlatformName() : "Platform";
        return String.format("%sDomainSettings_saved_api_domain", name);
    }

    private String SAVED_DOMAIN() {
        String name = config != null ? config.getPlatformName() : "Platform";
        return String.format("%sDomainSettings_saved_domain", name);
    }

    private String SAVED_LOGIN_URL() {
        String name = config != null ? config.getPlatformName() : "Platform";
        return String.format("%sDomainSettings_saved_login_url", name);
    }

    private String apiDomainToF2eDomain(String apiDomain) {
        return apiDomain.replace("api", "www");
    }

    /**
     * Appends the versioned path as is: "api.host" becomes "api.host/api/v1/". The domain is
     * expected to have no trailing slash.
     */
    private String apiDomainToPlatformApiDomain(String apiDomain) {
        return apiDomain + "/api/v1/";
    }

    // Alive when the readiness endpoint answers "OK"
    private void checkApiDomainAlive(String domain, CheckDomainCallback okCallback, CheckDomainCallback failCallback) {
        Log.i(TAG, "Check API Domain : " + domain);
        final HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                // The fail callback is the default, so a null result with no response at all also
                // counts as dead.
                CheckDomainCallback finalCallback = failCallback;
                if (result != null) {
                    // Only an exact, case-sensitive body of "OK" counts as alive.
                    if (result.data.equals("OK")) {
                        finalCallback = okCallback;
                        Log.i(TAG, "API Domain " + domain + " 's Status : Alive");
                    } else {
                        Log.e(TAG, "API Domain " + domain + " 's Status : Dead");
                    }
                }

                finalCallback.onCallback(domain);
            }
        };

        ApiUtility.send(domain, checkAliveEndpoint, null, null, null, ApiMethod.GET, httpCallback);
    }

    /**
     * Probes the first key. On failure it removes that key from the map it was given and recurses,
     * so when the shared field is passed, the field itself shrinks. The ok callback runs at most
     * once with the first live domain, and the remaining keys stay in the map.
     */
    private void checkApiDomainFromList(Map<String, String> apiDomainMap, final CheckDomainCallback apiDomainReadyCallback) {
        if (!apiDomainMap.isEmpty()) {
            // The first key in insertion order.
            String apiDomain = apiDomainMap.keySet().toArray()[0].toString();

            final Map<String, String> targetApiDomainMap = apiDomainMap;
            checkApiDomainAlive(apiDomain, apiDomainReadyCallback, new CheckDomainCallback() {
                @Override
                public void onCallback(String checkedDomain) {
                    if(targetApiDomainMap.containsKey(checkedDomain)) {
                        targetApiDomainMap.remove(checkedDomain);
                    }
                    checkApiDomainFromList(targetApiDomainMap, apiDomainReadyCallback);
                }
            });
        } else {
            Log.e(TAG, "API Domain list is empty");
            // When every candidate is dead, a fresh config is fetched once. The retry reads the
            // field map, which downloadConfigCallback has just replaced, not the emptied local one.
            // If every config URL fails, or the fresh list is dead too, the chain stops without a
            // result.
            if (apiDomainListReloaded) {
                return;
            }
            // The flag is set before the download starts, so the retry's own run-out returns here
            // instead of fetching again.
            apiDomainListReloaded = true;
            downloadLatestDomainConfig(configUrlList, new DownloadConfigCallback() {
                @Override
                public void onCallback(String config) {
                    downloadConfigCallback.onCallback(config);
                    checkApiDomainFromList(PlatformDomain.this.apiDomainMap, apiDomainReadyCallback);
                }
            });
        }
    }

    // Alive when the page answers below 400 and mentions the platform name
    private void checkLoginUrlAlive(final String url, final CheckDomainCallback okCallback, CheckDomainCallback failCallback) {
        Log.i(TAG, "Check Login Url : " + url);
        final HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                CheckDomainCallback finalCallback = failCallback;
                if (result != null) {
                    // Any status from 1 to 399 passes this test. A status of 0 or below, or 400
                    // and above, is dead.
                    if (result.statusCode > 0 && result.statusCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                        // The body must also contain the platform name as a substring. A reachable
                        // page without it is treated as dead.
                        if (result.data.contains(config.getPlatformName())) {
                            finalCallback = okCallback;
                            Log.i(TAG, "Login Url " + url + " 's Status : Alive");
                        } else {
                            Log.e(TAG, "Login Url " + url + " 's Status : Dead");
                        }
                    } else {
                        Log.e(TAG, "Login Url " + url + " 's Status : Dead");
                    }
                }

                finalCallback.onCallback(url);
            }
        };

        ApiUtility.send(url, "", null, null, null, ApiMethod.GET, httpCallback);
    }

    /**
     * Unlike the API chain, this never modifies the list it is given. Each failure builds a
     * filtered copy, and the shared loginUrlList changes only through prepareDomain's fail
     * callback.
     */
    private void checkLoginUrlFromList(final List<String> loginUrlList, final CheckDomainCallback loginUrlReadyCallback) {
        if(!loginUrlList.isEmpty()) {
            checkLoginUrlAlive(loginUrlList.get(0), loginUrlReadyCallback, new CheckDomainCallback() {
                @Override
                public void onCallback(String checkedUrl) {
                    // Every entry equal to the failed URL is dropped. [A, B, A] with A failing
                    // becomes [B], so duplicates are not probed again.
                    List<String> newUrlList = new LinkedList<>();
                    for (String url : loginUrlList) {
                        if (!url.equals(checkedUrl)) {
                            newUrlList.add(url);
                        }
                    }

                    checkLoginUrlFromList(newUrlList, loginUrlReadyCallback);
                }
            });
        } else {
            Log.e(TAG, "Login url list is empty");
            if (loginUrlListReloaded) {
                return;
            }
            loginUrlListReloaded = true;
            downloadLatestDomainConfig(configUrlList, new DownloadConfigCallback() {
                @Override
                public void onCallback(String config) {
                    downloadConfigCallback.onCallback(config);
                    // The retry uses the field list that downloadConfigCallback has just replaced,
                    // not the emptied copy.
                    checkLoginUrlFromList(PlatformDomain.this.loginUrlList, loginUrlReadyCallback);
                }
            });
        }
    }

    /**
     * Tries config URLs in order and calls the callback only for the first one that returns a
     * non-empty body with an empty exception string. An empty list makes get(0) throw
     * IndexOutOfBoundsException. If every URL fails, or a response is null, the callback is never
     * called and the waiting chain stops.
     */
    private void downloadLatestDomainConfig(List<String> configUrlList, final DownloadConfigCallback downloadConfigCallback) {
        final String currentCheckConfigUrl = configUrlList.get(0);
        Log.i(TAG, "Check Config Url " + currentCheckConfigUrl);

        // Captured only to build filtered copies. Since it is never modified, a fixed-size
        // Arrays.asList list is acceptable here.
        final List<String> checkUrls = configUrlList;
        final HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                if (result != null) {
                    if (!result.data.isEmpty() && result.exception.isEmpty()) {
                        Log.i(TAG, "Config Url " + currentCheckConfigUrl + " 's Status : Alive");
                        downloadConfigCallback.onCallback(result.data);
                    } else {
                        Log.e(TAG, "Config Url " + currentCheckConfigUrl + " 's Status : Dead");

                        List<String> newUrlList = new LinkedList<>();
                        for (String url: checkUrls) {
                            if (!url.equals(currentCheckConfigUrl)) {
                                newUrlList.add(url);
                            }
                        }

                        // Failed URLs are filtered by equality, so duplicate entries of a dead URL
                        // are all skipped.
                        if(!newUrlList.isEmpty()) {
                            downloadLatestDomainConfig(newUrlList, downloadConfigCallback);
                        } else {
                            Log.e(TAG, "All Config Urls Are Dead");
                        }
                    }
                } else {
                    Log.e(TAG, "All Config Urls Are Dead And No Result");
                }
            }
        };

        ApiUtility.send(currentCheckConfigUrl, "", null, null, null, ApiMethod.GET, httpCallback);
    }

    /**
     * Reads the DOMAIN_CONFIG_URL meta-data of the application. It returns "" when the key is
     * absent, empty or null, or when the package lookup fails.
     */
    private String getDomainConfigURLFromManifest() {
        String domainConfigUrl = "";
        try {
            Bundle bundle = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A null meta-data bundle yields null here, which the next check turns into "".
            domainConfigUrl = bundle != null ? bundle.getString("DOMAIN_CONFIG_URL") : null;

            if(domainConfigUrl == null || domainConfigUrl.isEmpty()) {
                domainConfigUrl = "";
            } else {
                Log.i(TAG, "manifest's domain config url : " + domainConfigUrl);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "manifest's domain config url is null");
        }

        return domainConfigUrl;
    }

    /**
     * Missing keys default to "", which makes the returned Domain invalid and sends prepareDomain
     * to a fresh download.
     */
    private Domain getDomainFromPreference() {
        SharedPreferences domainSettings = context.getSharedPreferences(DOMAIN_SETTINGS(), Context.MODE_PRIVATE);
        String loginUrl = domainSettings.getString(SAVED_LOGIN_URL(), "");
        String apiDomain = domainSettings.getString(SAVED_API_DOMAIN(), "");
        String domain = domainSettings.getString(SAVED_DOMAIN(), "");

        return new Domain(loginUrl, apiDomain, domain);
    }

    private void setLoginUrlToPreference(String loginUrl) {
        SharedPreferences domainSettings = context.getSharedPreferences(DOMAIN_SETTINGS(), Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before the probe chain goes on.
        domainSettings.edit().putString(SAVED_LOGIN_URL(), loginUrl).commit();
        Log.i(TAG, loginUrl + " Cached");
    }

    private void setApiDomainToPreference(String apiDomain, String domain) {
        SharedPreferences domainSettings = context.getSharedPreferences(DOMAIN_SETTINGS(), Context.MODE_PRIVATE);
        domainSettings.edit().putString(SAVED_API_DOMAIN(), apiDomain).commit();
        domainSettings.edit().putString(SAVED_DOMAIN(), domain).commit();
        Log.i(TAG, apiDomain + " Cached");
    }

    /**
     * Clears the three cached values, after which getDomainFromPreference returns an invalid
     * Domain.
     */
    private void removeDomainFromPreference() {
        SharedPreferences domainSettings = context.getSharedPreferences(DOMAIN_SETTINGS(), Context.MODE_PRIVATE);
        domainSettings.edit().remove(SAVED_LOGIN_URL()).commit();
        domainSettings.edit().remove(SAVED_API_DOMAIN()).commit();
        domainSettings.edit().remove(SAVED_DOMAIN()).commit();

        Log.i(TAG, "All Domains & Urls are removed from cache");
    }

    /**
     * Counts whole days by integer division. A value saved 2.9 days ago gives 2, which is below
     * the default 3. With no saved time the default "0" is used, the age counts from the epoch,
     * and an update is always needed.
     */
    private boolean needUpdateDomainConfig() {
        SharedPreferences domainSettings = context.getSharedPreferences(DOMAIN_SETTINGS(), Context.MODE_PRIVATE);
        String timeMillisStr = domainSettings.getString(UPDATED_DOMAIN_TIME_MILLIS, "0");
        long timeMillis = Long.parseLong(timeMillisStr);
        long currentTimeMillis = System.currentTimeMillis();

        // 1000 * 60 * 60 * 24 = 86,400,000, which fits in an int. The subtraction is done in long.
        long days = ( currentTimeMillis - timeMillis ) / (1000 * 60 * 60 * 24);
        Log.i(TAG, "Updated Days : " + days + "/" + needUpdateDays);

        return days >= needUpdateDays;
    }

    /**
     * Stores the raw config JSON and then the current time. Both are read on the next start: one
     * by readSavedDomainConfig and the other by needUpdateDomainConfig.
     */
    private void saveToDomainConfig(String config) {
        SharedPreferences domainSettings = context.getSharedPreferences(DOMAIN_SETTINGS(), Context.MODE_PRIVATE);
        domainSettings.edit().putString(SAVED_DOMAIN_CONFIG(), config).commit();
        String timeMillisStr = String.valueOf(System.currentTimeMillis());
        domainSettings.edit().putString(UPDATED_DOMAIN_TIME_MILLIS, timeMillisStr).commit();
    }

    /**
     * Removes only the JSON and leaves the save time, so readSavedDomainConfig falls back to the
     * manifest and resource defaults.
     */
    private void removeSavedDomainConfig() {
        SharedPreferences domainSettings = context.getSharedPreferences(DOMAIN_SETTINGS(), Context.MODE_PRIVATE);
        domainSettings.edit().remove(SAVED_DOMAIN_CONFIG()).commit();
    }

    /**
     * The candidate lists stay empty until a saved config is read or a download arrives.
     * currentDomain starts as an invalid Domain.
     */
    PlatformDomain(PlatformConfig config, String environment, Activity activity, Context context, PlatformDomainCallback domainCallback) {
        this.config = config;
        this.environment = environment;
        this.activity = activity;
        this.context = context;
        this.domainCallback = domainCallback;
        currentDomain = new Domain();

        defaultConfigUrls = this.activity.getResources().getStringArray(R.array.defaultDomainConfigUrls);
        defaultApiDomains = this.activity.getResources().getStringArray(R.array.defaultApiDomains);
        defaultLoginUrls = this.activity.getResources().getStringArray(R.array.defaultLoginUrls);
    }

    /**
     * synchronized together with isDomainReady, so only the first finishing chain reaches
     * domainCallback. Later callers return without effect. The environment is always PRODUCTION,
     * with the API base built by apiDomainToPlatformApiDomain.
     */
    private synchronized void postResult(String loginUrl, String apiDomain, String domain) {
        if(isDomainReady) { return; }

        PlatformEnvironment platformEnvironment = new PlatformEnvironment(PlatformEnvironment.Environment.PRODUCTION, domain, apiDomainToPlatformApiDomain(apiDomain), loginUrl);
        domainCallback.onDomainReady(platformEnvironment);
        isDomainReady = true;
    }

    /**
     * Full refresh: download a config starting from the saved or default config URLs, probe login
     * URLs, then probe API domains. Both winners are cached in preferences before the result is
     * posted. If any stage runs out without success, no result is posted and the pending callback
     * is left untouched.
     */
    private void updateSavedDomainConfig() {
        DomainConfig domainConfig = readSavedDomainConfig();
        if (domainConfig == null) {
            return;
        }

        // The config URLs come from the stored config, not from the configUrlList field, which may
        // still be empty at this point.
        downloadLatestDomainConfig(Arrays.asList(domainConfig.configUrlArray), new DownloadConfigCallback() {
            @Override
            public void onCallback(String config) {
                downloadConfigCallback.onCallback(config);

                // Reads the loginUrlList field after downloadConfigCallback has replaced it. An
                // empty download leaves the previous list, and an empty list triggers the one-time
                // reload.
                checkLoginUrlFromList(loginUrlList, new CheckDomainCallback() {
                    @Override
                    public void onCallback(String okLoginUrl) {
                        currentDomain.setLoginUrl(okLoginUrl);
                        setLoginUrlToPreference(okLoginUrl);
                        checkApiDomainFromList(apiDomainMap, new CheckDomainCallback() {
                            @Override
                            public void onCallback(String okApiDomain) {
                                currentDomain.setApiDomain(okApiDomain, apiDomainToF2eDomain(okApiDomain));
                                setApiDomainToPreference(okApiDomain, apiDomainToF2eDomain(okApiDomain));

                                domainInitialChecked = true;
                                postResult(okLoginUrl, okApiDomain, apiDomainToF2eDomain(okApiDomain));
                                if (domainAvailableCallback != null) {
                                    domainAvailableCallback.onCallback(true);
                                    domainAvailableCallback = null;
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Fast path for a complete cache with a fresh config. It probes the cached login URL and, once
     * that passes, the cached API domain. Each failure falls back to the lists from the saved
     * config. Any of the four success paths sets domainInitialChecked, posts the result and fires
     * the pending callback.
     */
    private void prepareDomain(final Domain savedDomain) {
        if(savedDomain.isValid() && !needUpdateDomainConfig()) {

            // Loads the candidate lists from the saved config. These lists may still contain the
            // cached entries, which the fail callbacks remove before any fallback probing.
            initSavedDomainList();

            final CheckDomainCallback checkApiDomainOkCallback = new CheckDomainCallback() {
                @Override
                public void onCallback(String responseDomain) {
                    currentDomain.setApiDomain(responseDomain, apiDomainToF2eDomain(responseDomain));
                }
            };

            final CheckDomainCallback checkApiDomainFailCallback = new CheckDomainCallback() {
                @Override
                public void onCallback(String checkedDomain) {
                    // Drops the dead cached API domain from the shared map, so the fallback chain
                    // does not probe it again.
                    if(apiDomainMap != null && apiDomainMap.containsKey(checkedDomain)) {
                        apiDomainMap.remove(checkedDomain);
                    }
                }
            };

            final CheckDomainCallback checkLoginUrlOkCallback = new CheckDomainCallback() {
                @Override
                public void onCallback(String responseUrl) {
                    currentDomain.setLoginUrl(responseUrl);
                }
            };

            final CheckDomainCallback checkLoginUrlFailCallback = new CheckDomainCallback() {
                @Override
                public void onCallback(String checkedUrl) {
                    // Drops the dead cached login URL from the shared list before
                    // checkLoginUrlFromList copies from it.
                    if(loginUrlList != null && loginUrlList.contains(checkedUrl)) {
                        loginUrlList.remove(checkedUrl);
                    }
                }
            };

            // Happy path: the cached login URL and the cached API domain both pass, and nothing is
            // written back to preferences.
            checkLoginUrlAlive(savedDomain.loginUrl, new CheckDomainCallback() {
                @Override
                public void onCallback(final String okLoginUrl) {
                    checkLoginUrlOkCallback.onCallback(okLoginUrl);

                    checkApiDomainAlive(savedDomain.apiDomain, new CheckDomainCallback() {
                        @Override
                        public void onCallback(final String okApiDomain) {
                            checkApiDomainOkCallback.onCallback(okApiDomain);

                            domainInitialChecked = true;
                            postResult(okLoginUrl, okApiDomain, apiDomainToF2eDomain(okApiDomain));
                            if (domainAvailableCallback != null) {
                                domainAvailableCallback.onCallback(true);
                                domainAvailableCallback = null;
                            }
                        }
                    }, new CheckDomainCallback() {
                        @Override
                        public void onCallback(String checkedDomain) {
                            checkApiDomainFailCallback.onCallback(checkedDomain);

                            // The shared field is passed, so checkApiDomainFromList removes each
                            // failed domain from it directly.
                            checkApiDomainFromList(apiDomainMap, new CheckDomainCallback() {
                                @Override
                                public void onCallback(final String okApiDomain) {
                                    checkApiDomainOkCallback.onCallback(okApiDomain);

                                    domainInitialChecked = true;
                                    postResult(okLoginUrl, okApiDomain, apiDomainToF2eDomain(okApiDomain));
                                    if (domainAvailableCallback != null) {
                                        domainAvailableCallback.onCallback(true);
                                        domainAvailableCallback = null;
                                    }
                                }
                            });
                        }
                    });
                }
            }, new CheckDomainCallback() {
                @Override
                public void onCallback(String checkedUrl) {
                    checkLoginUrlFailCallback.onCallback(checkedUrl);

                    // Starts from the shared list after the cached URL was removed. If that list
                    // runs out, one config download is allowed.
                    checkLoginUrlFromList(loginUrlList, new CheckDomainCallback() {
                        @Override
                        public void onCallback(final String okLoginUrl) {
                            checkLoginUrlOkCallback.onCallback(okLoginUrl);

                            // The replacement login URL is cached, so the next start probes it
                            // first.
                            setLoginUrlToPreference(okLoginUrl);
                            checkApiDomainAlive(savedDomain.apiDomain, new CheckDomainCallback() {
                                @Override
                                public void onCallback(final String okApiDomain) {
                                    checkApiDomainOkCallback.onCallback(okApiDomain);

                                    domainInitialChecked = true;
                                    postResult(okLoginUrl, okApiDomain, apiDomainToF2eDomain(okApiDomain));
                                    if (domainAvailableCallback != null) {
                                        domainAvailableCallback.onCallback(true);
                                        domainAvailableCallback = null;
                                    }
                                }
                            }, new CheckDomainCallback() {
                                @Override
                                public void onCallback(String checkedDomain) {
                                    checkApiDomainFailCallback.onCallback(checkedDomain);

                                    checkApiDomainFromList(apiDomainMap, new CheckDomainCallback() {
                                        @Override
                                        public void onCallback(final String okApiDomain) {
                                            checkApiDomainOkCallback.onCallback(okApiDomain);

                                            // The replacement API domain is cached as well on this
                                            // path, where both cached values failed.
                                            setApiDomainToPreference(okApiDomain, apiDomainToF2eDomain(okApiDomain));

                                            domainInitialChecked = true;
                                            postResult(okLoginUrl, okApiDomain, apiDomainToF2eDomain(okApiDomain));
                                            if (domainAvailableCallback != null) {
                                                domainAvailableCallback.onCallback(true);
                                                domainAvailableCallback = null;
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // Reached when the cached pair is incomplete or the saved config is at least
            // needUpdateDays old.
            Log.e(TAG, "Cached Domain's Status : Invalid");
            updateSavedDomainConfig();
        }
    }

    /**
     * Pending caller. It is cleared right after it fires, so each registration is answered at most
     * once. true means a domain was resolved; false means no probing was done.
     */
    private CheckSavedDomainAvailableCallback domainAvailableCallback = null;
    /**
     * Registers the caller and either answers false at once or starts probing. A second call
     * before any result replaces the pending callback and starts another probe chain, while
     * postResult still reports only once.
     */
    public void CheckSavedDomainAvailable(CheckSavedDomainAvailableCallback domainAvailableCallback) {
        this.domainAvailableCallback = domainAvailableCallback;

        // Outside the exact "production" environment, or once a result was posted, no network work
        // is done.
        if(!environment.equals("production") || domainInitialChecked) {
            if(this.domainAvailableCallback != null) {
                this.domainAvailableCallback.onCallback(false);
                this.domainAvailableCallback = null;
            }
            return;
        }

        Domain savedDomain = getDomainFromPreference();
        prepareDomain(savedDomain);
    }
}
