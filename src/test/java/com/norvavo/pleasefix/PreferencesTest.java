/*
 * Runs Preferences under Robolectric to check two things: loadSettings fills in defaults for keys
 * that were never saved, and values written by saveSettings and saveLoginPassword come back after
 * a reload. It also checks that the password is not written into the shared-preferences files in
 * readable form. Preferences keeps its settings in static fields, so each test overwrites a field
 * before loading it, and the assertions then prove what loadSettings put there.
 */
package com.norvavo.pleasefix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norvavo.youtubelibs.YTConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void unsavedSettingsTakeTheirDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // This field gets a non-default value first, so the assertion below proves that
        // loadSettings replaced it rather than leaving it alone.
        Preferences.domain = "http://elsewhere";
        Preferences.loadSettings(context);
        assertEquals(context.getString(R.string.deployment_url), Preferences.domain);
        assertEquals("https://203.0.113.10/portal/index.php?r=wsendpoints/create", Preferences.gcmEndpointUrl);
        assertEquals(YTConstants.INITIAL_UPLOAD_URL, Preferences.youtubeUploadUrl);
        // With nothing saved, the address is empty and the user counts as not logged in.
        assertEquals("", Preferences.myPreferenceAddress);
        assertFalse(Preferences.isAuthenticated);
    }

    @Test
    public void savedSettingsAndEncryptedPasswordSurviveReload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.loadSettings(context);
        // The changes cover a boolean, a string, a float and a URL, so each stored type is written
        // and read back.
        Preferences.isAuthenticated = true;
        Preferences.loginEmail = "asha@example.org";
        Preferences.myPrefLatitude = 28.6315f;
        Preferences.gcmEndpointUrl = "http://127.0.0.1:1/portal";
        Preferences.saveSettings(context);
        Preferences.saveLoginPassword(context, "Tr0ub4dor&3");

        // The fields are cleared before loading, so the assertions depend on what was read from
        // storage and not on values left in memory.
        Preferences.isAuthenticated = false;
        Preferences.loginEmail = "";
        Preferences.myPrefLatitude = 0f;
        Preferences.gcmEndpointUrl = "";
        Preferences.loadSettings(context);

        assertTrue(Preferences.isAuthenticated);
        assertEquals("asha@example.org", Preferences.loginEmail);
        // A delta of 0 demands exact float equality.
        assertEquals(28.6315f, Preferences.myPrefLatitude, 0f);
        assertEquals("http://127.0.0.1:1/portal", Preferences.gcmEndpointUrl);
        assertEquals("Tr0ub4dor&3", Preferences.getLoginPassword(context));
        // Every file in the app's shared_prefs directory is scanned for the password text, so the
        // password must be stored in a form that only getLoginPassword turns back into the
        // original.
        File prefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        for (File f : prefsDir.listFiles()) {
            assertFalse(f.getName(), new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("Tr0ub4dor"));
        }
    }
}
