/*
 * Runs the utility intent service once and checks that afterwards the app is marked as registered
 * for push messages and a non-empty registration id is stored.
 */
package com.norvavo.pleasefix.services;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.gcm.GCMController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityServiceTest {

    @Test
    public void onlineServiceRegistersWithGcmAndMarksItRegistered() {
        Application app = RuntimeEnvironment.getApplication();

        // onHandleIntent is called directly on the created service, so its work runs on the test
        // thread before the asserts.
        Robolectric.buildIntentService(UtilityService.class).create().get().onHandleIntent(new Intent());

        assertTrue(Preferences.isGCMRegistered(app));
        assertFalse(new GCMController(app).getRegistrationId().isEmpty());
    }
}
