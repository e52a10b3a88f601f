/*
 * Resolves a persistent device identifier by looking first in the system settings table, then in
 * the app's preferences and a file under the app's external files directory, and generating a new
 * value when all of them are empty. The preference and file copies are kept in step: whichever one
 * holds a value is written to the other. The file's contents are cached in static fields after the
 * first read. A newly generated id is written to both stores, and to system settings only when
 * WRITE_SETTINGS is granted. Every store is reached through the activity returned by GameContext.
 */
package com.selranex.zombie.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.selranex.zombie.GameContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class DeviceId {
    private static final String TAG = DeviceId.class.getName();

    /**
     * Name of the preferences file that holds the id under KEY_DEVICE_ID; the same key is used for
     * the Settings.System entry.
     */
    private static final String PREFS_NAME = "simmanor_prefs";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String DEVICE_ID_FILE = "3723b4362d77b88ed88fd9a2b8b3392a";
    /**
     * Cached contents of the id file: null until loaded, or when the file is absent or unreadable.
     * saveDeviceIdFile updates it, so later comparisons in getDeviceId don't rewrite an unchanged
     * file.
     */
    private static String DEVICE_ID_FROM_FILE;
    /**
     * Set after the first read attempt, so the file is read at most once per process, even when
     * that read yields null.
     */
    private static boolean DEVICE_ID_FILE_ALREADY_LOADED = false;

    /**
     * Returns true unconditionally, so every call of getDeviceId takes the preferences-and-file
     * branches below.
     */
    private static boolean isNewDeviceIdMechanismAvailable() {
        return true;
    }

    /**
     * Returns the first non-empty id, syncing stores on the way. Example: settings empty,
     * preferences hold "abc", file absent: the cache is null, so "abc" is written to the file and
     * returned. If the preferences are empty but the file holds "abc", it is copied back into the
     * preferences. A value found in settings returns at once, without touching either store.
     */
    public static String getDeviceId() {
        String deviceId = getDeviceIdFromSetting();
        if (TextUtils.isEmpty(deviceId)) {
            if (isNewDeviceIdMechanismAvailable()) {
                if (!DEVICE_ID_FILE_ALREADY_LOADED) {
                    DEVICE_ID_FROM_FILE = readDeviceIdFile();
                    DEVICE_ID_FILE_ALREADY_LOADED = true;
                }
                deviceId = getDeviceIdWithNewDeviceIdMechanism();
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = DEVICE_ID_FROM_FILE;
                    if (!TextUtils.isEmpty(deviceId)) {
                        saveDeviceIdWithNewDeviceIdMechanism(deviceId);
                    }
                } else {
                    // A null cache (missing file) or a different value both trigger a rewrite, so
                    // the file follows the preferences copy.
                    if (DEVICE_ID_FROM_FILE == null || !DEVICE_ID_FROM_FILE.equals(deviceId)) {
                        saveDeviceIdFile(deviceId);
                    }
                }
            }
        }

        // Reached only when no store held a value.
        if (TextUtils.isEmpty(deviceId)) {
            if (isNewDeviceIdMechanismAvailable()) {
                deviceId = generateDeviceIdWithNewMechanism(GameContext.getGameActivity());

                if (TextUtils.isEmpty(deviceId)) {
                    return getDeviceId();
                }

                // Both local stores are written before the permission check, so the id survives
                // later calls even when the settings write is not allowed.
                saveDeviceIdWithNewDeviceIdMechanism(deviceId);
                saveDeviceIdFile(deviceId);

                if (Permission.isPermissionGranted(Manifest.permission.WRITE_SETTINGS)) {
                    Log.d(TAG, "permission is granted: " + Manifest.permission.WRITE_SETTINGS);
                    saveDeviceIdToSetting(deviceId);
                    return deviceId;
                }
            } else {
                deviceId = generateDeviceUUID(GameContext.getGameActivity());
                if (Permission.isPermissionGranted(Manifest.permission.WRITE_SETTINGS)) {
                    Log.d(TAG, "permission granted: " + Manifest.permission.WRITE_SETTINGS);
                    saveDeviceIdToSetting(deviceId);
                    return deviceId;
                }
            }

            // The generated id is still returned and kept locally; only the settings copy is
            // missing.
            Log.w(TAG, "permission is not granted: " + Manifest.permission.WRITE_SETTINGS);
        }

        return deviceId;
    }

    /**
     * Reuses any stored preference value. Otherwise it builds 32 hex digits from a random UUID
     * with its dashes removed, then appends a comma and the concatenated model, board and build
     * id, for example "<32 hex>,<model><board><id>".
     */
    private static String generateDeviceIdWithNewMechanism(Context context) {
        String deviceId = getDeviceIdWithNewDeviceIdMechanism();
        if (deviceId.equals("")) {
            deviceId = UUID.randomUUID().toString().replaceAll("-", "");
            String clientId = Build.MODEL + Build.BOARD + Build.ID;
            // Empty only if all three build fields are empty; the id is then just the hex string.
            if (!TextUtils.isEmpty(clientId)) {
                deviceId = deviceId + "," + clientId;
            }
        }
        return deviceId;
    }

    /**
     * Returns a value already in the "xcuuid" preferences if one is present. Otherwise it combines
     * the telephony device id, the MAC address with its dots and colons stripped, and a
     * 15-character random hex string. Cases: id "123" with a MAC "aabb…" gives "123-aabb…"; id
     * "123" with no MAC gives "123-" plus the random part; no id with a MAC gives "-aabb…";
     * neither gives the 15 random characters alone.
     */
    private static String generateDeviceUUID(Context context) {
        SharedPreferences pre = context.getSharedPreferences("xcuuid", Context.MODE_PRIVATE);
        if (pre != null && pre.getString("uuid", "") != null && pre.getString("uuid", "").trim().length() > 0) {
            return pre.getString("uuid", "");
        }

        String deviceId = null;
        String macAddress = null;
        String uuid = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            deviceId = tm.getDeviceId();
        } catch (SecurityException ex) {
            // READ_PHONE_STATE may not be granted; fall back to the other parts
        }
        uuid = UUID.randomUUID()
                .toString()
                .replaceAll("-", "")
                .substring(0, 15);
        macAddress = Device.getDeviceMacAddr(context);
        if (macAddress != null) {
            macAddress = macAddress.replaceAll("\\.|:", "");
        }
        String res = null;
        // A MAC equal to this fixed value is discarded, as if none had been read.
        if (!"020000000000".equals(macAddress)) {
            res = macAddress;
        }

        if (deviceId == null || TextUtils.isEmpty(deviceId.trim())) {
            if (res == null || TextUtils.isEmpty(res)) {
                res = uuid;
            } else {
                res = "-" + res;
            }
        } else {
            if (res == null || TextUtils.isEmpty(res)) {
                res = deviceId + "-" + uuid;
            } else {
                res = deviceId + "-" + res;
            }
        }
        return res;
    }

    /**
     * Writing to Settings.System requires WRITE_SETTINGS, which getDeviceId checks before every
     * call here.
     */
    private static void saveDeviceIdToSetting(String deviceId) {
        Settings.System.putString(GameContext.getGameActivity().getContentResolver(), KEY_DEVICE_ID, deviceId);
    }

    /**
     * Yields null when the key was never written; callers test it with TextUtils.isEmpty, which
     * accepts null.
     */
    private static String getDeviceIdFromSetting() {
        return Settings.System.getString(GameContext.getGameActivity().getContentResolver(), KEY_DEVICE_ID);
    }

    // Shared Preferences
    private static String getDeviceIdWithNewDeviceIdMechanism() {

        // Returns "" rather than null when the value is absent or only whitespace, which the
        // equals("") test in generateDeviceIdWithNewMechanism relies on.
        String uuid = "";
        SharedPreferences pre = GameContext.getGameActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (pre != null && pre.getString(KEY_DEVICE_ID, "") != null && pre.getString(KEY_DEVICE_ID, "").trim().length() > 0) {
            uuid = pre.getString(KEY_DEVICE_ID, "");
        }
        return uuid;
    }

    private static void saveDeviceIdWithNewDeviceIdMechanism(String deviceId) {
        // A null id is ignored; an empty string would still be stored.
        if (deviceId == null) return;

        SharedPreferences sharedPreferences = GameContext.getGameActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_DEVICE_ID, deviceId);

        // A failed commit is only logged, like a failed file write.
        boolean result = editor.commit();
        if (! result) Log.e(TAG, "saveDeviceIdWithNewDeviceIdMechanism: commit failed");
    }

    // save to file
    private static String getExternalDeviceIdDirPath() {
        // Adding a File to a string uses its path; the trailing separator lets callers append the
        // file name directly.
        return GameContext.getGameActivity().getExternalFilesDir(null) + File.separator;
    }

    /**
     * Returns true if the directory already exists or was created. saveDeviceIdFile ignores the
     * result, so a missing directory shows up as a logged write failure instead.
     */
    private static boolean prepareDirectory(String dirPath) {
        Log.d(TAG, "prepare dir: " + dirPath);
        File dir = new File(dirPath);
        if (dir.exists() && dir.isDirectory()) {
            Log.v(TAG, "prepareDirectory: dir is already exist, " + dirPath);
            return true;
        }
        boolean res = dir.mkdirs();
        Log.d(TAG, "prepareDirectory done, result=" + res + ", path=" + dirPath);
        return res;
    }

    /**
     * Reads the whole file in 1024-byte chunks and decodes it with the platform default charset,
     * matching getBytes() in saveDeviceIdFile. Returns null when the file is missing or any read
     * fails. Contents are not trimmed.
     */
    private static String readDeviceIdFile() {
        File file = new File(getExternalDeviceIdDirPath() + DEVICE_ID_FILE);
        if (! file.exists()) {
            return null;
        }

        String ret = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);

            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            byte[] readBuf = new byte[1024];

            int size = -1;
            while ((size = fis.read(readBuf)) != -1) {
                byteOut.write(readBuf, 0, size);
            }

            byte[] buffer = byteOut.toByteArray();
            ret = new String(buffer);

            byteOut.close();
        } catch (Exception e) {
            Log.e(TAG, "read deviceId file failed, " + file.getAbsolutePath(), e);

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return ret;
    }

    /**
     * Overwrites any earlier file.
     */
    private static void saveDeviceIdFile(String deviceId) {
        prepareDirectory(getExternalDeviceIdDirPath());

        try {
            File file = new File(getExternalDeviceIdDirPath() + DEVICE_ID_FILE);
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(deviceId.getBytes());
            }
        } catch (Exception e) {
            Log.e(TAG, "saveDeviceIdFile failed", e);
        }
        // The cache is updated even when the write failed, so this process won't try to write the
        // same value again.
        DEVICE_ID_FROM_FILE = deviceId;
    }
}
