/*
 * Tests how CppCallJava.getDeviceId makes a device id and keeps it in three places: the
 * "simmanor_prefs" preferences, a file in the external files directory, and the "deviceId" entry
 * of Settings.System when WRITE_SETTINGS is granted. A value found in Settings wins over the other
 * two, and the file restores the id once the prefs are cleared. newProcess clears DeviceId's
 * static cache of the file through reflection, so each test, and each step within a test, reads
 * the file as a fresh process would.
 */
package com.selranex.zombie.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.selranex.zombie.CppCallJava;
import com.x.wasteland.WasteLandActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    private Activity game;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(WasteLandActivity.class).setup().get();
        // Mode 0 opens the same private preferences that getDeviceId writes to.
        prefs = game.getSharedPreferences("simmanor_prefs", 0);
        newProcess();
    }

    /** Forgets what DeviceId read from its file, as a new process would. */
    private static void newProcess() {
        // Both static fields are reset together, so the next call reads the file again instead of
        // returning the cached value.
        ReflectionHelpers.setStaticField(DeviceId.class, "DEVICE_ID_FILE_ALREADY_LOADED", false);
        ReflectionHelpers.setStaticField(DeviceId.class, "DEVICE_ID_FROM_FILE", null);
    }

    private String settingsId() {
        return Settings.System.getString(game.getContentResolver(), "deviceId");
    }

    @Test
    public void madeOnceKeptInPrefsAndFileSettingsWins() throws Exception {
        // With WRITE_SETTINGS denied, the id must not reach Settings, which settingsId checks
        // below.
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.WRITE_SETTINGS);
        String id = CppCallJava.getDeviceId();
        // The id is 32 lowercase hex digits, a comma, then MODEL, BOARD and ID run together;
        // Pattern.quote keeps any regex characters in those build strings literal.
        assertTrue(id, Pattern.matches("[0-9a-f]{32}," + Pattern.quote(Build.MODEL + Build.BOARD + Build.ID), id));
        assertEquals(id, prefs.getString("deviceId", null));
        File file = new File(game.getExternalFilesDir(null), "3723b4362d77b88ed88fd9a2b8b3392a");
        assertEquals(id, new String(Files.readAllBytes(file.toPath())));
        assertNull(settingsId());
        // A second call returns the same id rather than making a new one.
        assertEquals(id, CppCallJava.getDeviceId());

        // With the prefs cleared and the cache forgotten, the id is restored from the file and
        // written back to the prefs.
        prefs.edit().clear().commit();
        newProcess();
        assertEquals(id, CppCallJava.getDeviceId());
        assertEquals(id, prefs.getString("deviceId", null));

        // A value already in Settings takes precedence over both the prefs and the file.
        Settings.System.putString(game.getContentResolver(), "deviceId", "from-settings");
        assertEquals("from-settings", CppCallJava.getDeviceId());
    }

    @Test
    public void idIsMadeEvenWhenPrefsCannotBeSaved() throws Exception {
        File prefsDir = new File(game.getDataDir(), "shared_prefs");
        // The shared_prefs directory is emptied and then replaced by a plain file of the same
        // name, so the preferences cannot be saved.
        for (File file : prefsDir.listFiles()) {
            file.delete();
        }
        assertTrue(prefsDir.delete() && prefsDir.createNewFile());
        // Even without saved prefs, an id is still made and written to the file.
        String id = CppCallJava.getDeviceId();
        File file = new File(game.getExternalFilesDir(null), "3723b4362d77b88ed88fd9a2b8b3392a");
        assertEquals(id, new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void newIdGoesToSettingsWhenWriteSettingsIsGranted() {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // When permission is granted, the new id is also stored in Settings and is not empty.
        String id = CppCallJava.getDeviceId();
        assertEquals(id, settingsId());
        assertNotEquals(id, "");
    }
}
