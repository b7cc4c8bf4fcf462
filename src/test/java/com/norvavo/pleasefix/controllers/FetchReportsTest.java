/*
 * Tests fetching the user's own reports and community reports into the database. The stub is given
 * "Near" (28.60, 77.22, Khan Market) and "Far" (28.75, 77.05, Rohini) before each test. Listeners
 * put their outcome in result, or stored() picks up this app's background_report_refresh
 * broadcast. stored() waits for either, clears result and returns the concatenated titles of one
 * stored kind.
 */
package com.norvavo.pleasefix.controllers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.api.ReportsApi;
import com.norvavo.pleasefix.controllers.base.ResponsePayload;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.ReportEntity;
import com.norvavo.pleasefix.services.FetchMyReportsService;
import com.norvavo.pleasefix.tasks.FetchCummunityReports;
import com.nordevia.java.sdk.api.Incident;
import com.nordevia.java.sdk.api.Incidents;
import com.nordevia.java.sdk.api.ReportFields;
import com.nordevia.java.sdk.api.tasks.NordeviaApiTaskFactory;
import com.nordevia.java.sdk.net.PasswordAuthentication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.server.ReportServer;

/** My reports and others' reports fetched into the database. */
@RunWith(RobolectricTestRunner.class)
public class FetchReportsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built as a field, so each test instance gets its own stub; tearDown stops it.
     */
    private final ReportServer server = ReportServer.start(0, "1.0");
    private Object result;

    @Before
    public void setUp() {
        Preferences.loadSettings(app);
        Preferences.domain = server.baseUrl();
        Preferences.saveSettings(app);
        submit("Near", 28.60, 77.22, "Khan Market", null);
        submit("Far", 28.75, 77.05, "Rohini", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void submit(String title, double lat, double lon, String place, String password) {
        Incident incident = new Incident();
        incident.setTitle(title);
        incident.setLatitude(lat);
        incident.setLongitude(lon);
        incident.setLocationName(place);
        ReportFields fields = new ReportFields();
        fields.fill(incident);
        NordeviaApiTaskFactory factory = NordeviaApiTaskFactory.newInstance(server.baseUrl());
        if (password != null) factory.client.setAuthentication(new PasswordAuthentication("asha@example.org", password));
        factory.createReportTask().submit(fields);
    }

    /** Waits for a listener or this app's background_report_refresh, then gives the stored titles of that kind. */
    private String stored(int pending) throws InterruptedException {
        // Up to 300 rounds of 20 ms, about 6 s. Each round idles the looper and scans every sent
        // broadcast, counting only those whose pkg_name is this package.
        for (int i = 0; i < 300 && result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("background_report_refresh".equals(sent.getAction())
                        && app.getPackageName().equals(sent.getStringExtra("pkg_name"))) result = sent;
            }
        }
        assertNotNull(result);
        // result is cleared before the stored titles are read.
        result = null;
        String titles = "";
        // Titles are joined with no separator in the order the DAO returns them, for example
        // "NearFar".
        for (ReportEntity r : Database.mReportDao.fetchReportsByType(pending)) titles += r.getIncident().getTitle();
        return titles;
    }

    /**
     * Checks that the callback is for request code 105 and stores the payload as result so
     * stored() stops waiting.
     */
    private int status(ResponsePayload payload, int code) {
        assertEquals(105, code);
        result = payload;
        return payload.getStatus();
    }

    /**
     * Saves a preferred point at longitude 77.22 with the given latitude and address, then
     * refreshes, expecting status 0. Latitude 28.6 finds "Near" even with address "Rohini", while
     * latitude 0 falls back to the name "rohini" and finds "Far".
     */
    private void byPreference(float lat, String address) {
        Preferences.myPrefLatitude = lat;
        Preferences.myPrefLongitude = 77.22f;
        Preferences.myPreferenceAddress = address;
        Preferences.saveSettings(app);
        new FetchReportViaLocationController(app, (p, code) -> assertEquals(0, status(p, code))).refresh();
    }

    /** A task whose listener expects that outcome; kind -1 expects an error. */
    private FetchCummunityReports community(boolean found, int kind) {
        // Each callback checks the expected outcome, then sets result so stored() stops waiting.
        return new FetchCummunityReports(app, new FetchCummunityReports.IFetchCummunityReportsListener() {
            public void onError(Exception error) {
                assertEquals(-1, kind);
                result = error;
            }

            public void updateForCommunityReport(boolean success, int caseType, List<Incidents> incidents) {
                assertEquals(found, success);
                assertEquals(kind, caseType);
                result = caseType;
            }
        });
    }

    @Test
    public void myReportsAreStoredAndTheScreensAreTold() throws Exception {
        // Logs in through UploadReportControllerTest's helper so "Mine" is submitted as the user's
        // own report.
        UploadReportControllerTest.logIn(server, app);
        submit("Mine", 28.6, 77.2, "Janpath", "pw");

        // handleIntent runs the service's work on the test thread.
        Robolectric.buildIntentService(FetchMyReportsService.class, new Intent()).create().handleIntent();
        assertEquals("Mine", stored(3));
    }

    @Test
    public void reportsAroundTheSavedPointOrElseOfTheSavedNameReplaceTheFetchedOnes() throws Exception {
        byPreference(28.6f, "Rohini");
        assertEquals("Near", stored(0));
        byPreference(0f, "rohini");
        assertEquals("Far", stored(0));
    }

    @Test
    public void communityReportsByPointAndByNameAreStoredOnlyWhenFound() throws Exception {
        // A fetch by point passes case type 1 and finds "Far" at 28.75, 77.05.
        community(true, 1).fetchReportsForLatLng(28.75, 77.05);
        assertEquals("Far", stored(0));
        // A name fetch with no match reports case type 2 as not found and leaves "Far" stored.
        community(false, 2).fetchReportsForLocationName("Chandni Chowk");
        assertEquals("Far", stored(0));
        community(true, 2).fetchReportsForLocationName("khan");
        assertEquals("Near", stored(0));
    }

    @Test
    public void unreachableServerEndsWithAnErrorAndNoFetchedReports() throws Exception {
        // Reports are saved before the server stops, so "NearFar" is stored when the failing fetch
        // runs.
        new ReportsApi().saveReports(app);
        server.stop();
        community(false, -1).fetchReportsForLatLng(28.6, 77.22);
        assertEquals("NearFar", stored(0));
        // With the server gone the refresh gives status 3 for request 105, and no fetched reports
        // remain.
        new RefreshReportController(app, (p, code) -> assertEquals(3, status(p, code))).refresh();
        assertEquals("", stored(0));
    }
}
