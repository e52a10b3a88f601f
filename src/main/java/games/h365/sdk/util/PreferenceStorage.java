/*
 * Keeps string and boolean settings in one private SharedPreferences file whose name is built from
 * a platform name. Storing a null string removes the key.
 */
package games.h365.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStorage {

    private static String platformName = "platform";

    private final SharedPreferences sharedPreferences;

    public PreferenceStorage(Context context, String platformName) {
        // The platform name is static, so each new instance overwrites it for the whole class. The
        // file is chosen once, here: a name of "Demo" opens games.demo.sdk.auth.PREFERENCES_NAME.
        PreferenceStorage.platformName = platformName;
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME(), Context.MODE_PRIVATE);
    }

    private static String PREFERENCES_NAME() {
        return String.format("games.%s.sdk.auth.PREFERENCES_NAME", platformName.toLowerCase());
    }


    public void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    public boolean retrieveBoolean(String key) {
        // An absent key gives false, which looks the same as a stored false.
        if (!sharedPreferences.contains(key)) return false;
        return sharedPreferences.getBoolean(key, false);
    }

    public String retrieveString(String key) {
        // An absent key gives null, just as a null passed to store leaves the key absent.
        if (!sharedPreferences.contains(key)) return null;
        return sharedPreferences.getString(key, null);
    }

    public void store(String key, String value) {
        if (value == null) {
            remove(key);
        } else {
            sharedPreferences.edit().putString(key, value).apply();
        }
    }

    public void store(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
