/*
 * Checks how location points of interest get into the local database in three ways: by running the
 * fetch service, by calling the controller while the server is stopped, and by calling the
 * location API directly. Before each test, setUp starts a local ReportServer and stores its base
 * URL as the domain, so every request goes to it. The tests then read the stored names back
 * through the DAO. The first two tests poll for up to about five seconds before asserting, because
 * the stored rows or the listener call may come later.
 */
package com.norvavo.pleasefix.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.api.LocationApi;
import com.norvavo.pleasefix.controllers.FetchLocationController;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.LocPoiEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class FetchLocationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReportServer server;

    @Before
    public void setUp() {
        server = ReportServer.start(0, "1.0");
        // Settings are loaded first so that saving writes the existing values back with only the
        // domain changed.
        Preferences.loadSettings(app);
        Preferences.domain = server.baseUrl();
        Preferences.saveSettings(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the names of all stored points fresh on each call, so the polling loops see rows added
     * in the meantime.
     */
    private static List<String> names() {
        return Database.mLocPoiDao.fetchAllLocPoi().stream().map(LocPoiEntity::getName).toList();
    }

    @Test
    public void serverPointsReplaceTheAssetOnes() throws Exception {
        Robolectric.buildIntentService(FetchLocationService.class).create().get().onHandleIntent(new Intent());
        // Polls up to 100 times, 50 ms apart (about five seconds), until exactly four points are
        // stored. The asserts run even if the count never reaches four.
        for (int i = 0; i < 100 && names().size() != 4; i++) {
            Thread.sleep(50);
        }
        // A server point that is present next to an asset point that is absent shows the fetched
        // list took the place of the seeded one.
        assertTrue(names().contains("Lodhi Garden"));
        assertFalse(names().contains("Palika Kendra"));
    }

    @Test
    public void unreachableServerStillSeedsTheAssetAndTellsTheListener() throws Exception {
        server.stop();
        // A one-element array lets the lambda record the outcome. -1 means the listener was not
        // called yet, and -2 means it was called with a code other than 108.
        int[] status = {-1};

        new FetchLocationController(app, (payload, code) -> status[0] = code == 108 ? payload.getStatus() : -2)
                .locationRequest();
        for (int i = 0; i < 100 && status[0] == -1; i++) {
            Thread.sleep(50);
            // Idling the main looper runs the callbacks posted to it, so a listener call made
            // there can land before the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(0, status[0]);
        // Eight rows, unlike the four the server gives, come from the seeded asset.
        assertEquals(8, names().size());
    }

    @Test
    public void fetchingTwiceStoresEachPointOnce() {
        LocationApi api = new LocationApi();
        // The first call stores the points. The second call must still return true, and the count
        // must stay at four with no duplicates.
        api.getLocPoiList();
        assertTrue(api.getLocPoiList());
        assertEquals(4, names().size());
    }
}
