/*
 * Runs two intent services and checks the status broadcast they send under the SyncServices
 * action. With no active network, the location fetch must still store points and then broadcast
 * status 10005 along with the app's package name. The endpoint service must post the stored
 * registration id and user id to the endpoint URL on a local ReportServer, and its broadcast
 * carries the package name but no status. lastSyncBroadcast scans every broadcast Robolectric
 * recorded.
 */
package com.norvavo.pleasefix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.gcm.GCMController;
import com.norvavo.pleasefix.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubs.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class SyncServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the last broadcast carrying the sync action, or null if none was sent. Each later
     * match overwrites the earlier one in the loop.
     */
    private Intent lastSyncBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = null;
        for (Intent i : sent) {
            if (SyncServices.SYNC_SERVICES_ACTION.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    @Test
    public void offlineServiceRunsItsOfflineWorkAndBroadcastsNoInternet() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        Robolectric.buildIntentService(FetchLocationService.class).create().get().onHandleIntent(new Intent());

        assertFalse(Database.mLocPoiDao.fetchAllLocPoi().isEmpty());
        Intent status = lastSyncBroadcast();
        // The -1 default makes a missing status extra fail the assertion rather than pass by
        // chance.
        assertEquals(10005, status.getIntExtra("status", -1));
        assertEquals(Util.getPackageNameOfApplication(app), status.getStringExtra("pkg_name"));
    }

    @Test
    public void onlineEndpointServiceSendsTheRegistrationToTheEndpointSetting() throws Exception {
        ReportServer server = ReportServer.start(0, "1.0");
        try {
            Preferences.loadSettings(app);
            // The URL holds the route in its query string, so the service posts to this test's own
            // server.
            Preferences.gcmEndpointUrl = server.baseUrl() + "/portal/index.php?r=wsendpoints/create";
            Preferences.userId = 7;
            Preferences.saveSettings(app);
            // This registration id is the value the server must later receive as the endpoint.
            new GCMController(app).storeRegistrationId("reg-123");

            Robolectric.buildIntentService(EndpointService.class).create().get().onHandleIntent(new Intent());

            List<Map<String, String>> endpoints = server.endpoints();
            // The post may land after onHandleIntent returns, so the server's list is polled for
            // up to about five seconds.
            for (int i = 0; i < 100 && endpoints.isEmpty(); i++) {
                Thread.sleep(50);
                endpoints = server.endpoints();
            }
            assertEquals("reg-123", endpoints.get(0).get("endpoint"));
            assertEquals("7", endpoints.get(0).get("user_id"));
            Intent status = lastSyncBroadcast();
            // Unlike the offline broadcast, the online one carries the package name but no status
            // extra.
            assertTrue(status.hasExtra("pkg_name"));
            assertFalse(status.hasExtra("status"));
        } finally {
            // The server is stopped in finally because this class has no tearDown to stop it.
            server.stop();
        }
    }
}
