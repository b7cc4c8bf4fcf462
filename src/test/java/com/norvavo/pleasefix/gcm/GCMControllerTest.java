/*
 * Checks that GCMController keeps a registration id across new instances and returns "" again once
 * the app's version name changes.
 */
package com.norvavo.pleasefix.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMControllerTest {

    @Test
    public void registrationIsKeptUntilTheAppVersionChanges() {
        Application app = RuntimeEnvironment.getApplication();
        GCMController gcm = new GCMController(app);
        assertEquals("", gcm.getRegistrationId());

        String id = gcm.registerInBackground();

        assertTrue(id.startsWith(app.getPackageName() + ":"));
        assertEquals(id, new GCMController(app).getRegistrationId());
        // Changes the version name in the shadow package manager, so a fresh controller sees a
        // different app version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        assertEquals("", new GCMController(app).getRegistrationId());
    }
}
