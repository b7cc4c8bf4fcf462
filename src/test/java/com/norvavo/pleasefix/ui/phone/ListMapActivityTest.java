/*
 * Checks the map screen against a local ReportServer seeded with two reports. One test reads the
 * map's fixed polygon and tile overlay, refreshes from the menu, waits for one marker per report
 * and then looks at the navigation drawer. The other test shows that a broadcast naming another
 * package leaves the map unchanged, while an address broadcast from this package adds markers and
 * moves the camera. tearDown clears isSetMyAddress, which the second test sets on the static
 * preferences.
 */
package com.norvavo.pleasefix.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.nordevia.java.sdk.api.Incident;
import com.nordevia.java.sdk.api.ReportFields;
import com.nordevia.java.sdk.api.tasks.NordeviaApiTaskFactory;
import com.norvavo.pleasefix.MapBoxTileProvider;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.api.ReportsApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.server.ReportServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListMapActivityTest {
    private Context context;
    private ReportServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        server = ReportServer.start(0, "0");
        Preferences.loadSettings(context);
        Preferences.domain = server.baseUrl();
        Preferences.saveSettings(context);
        // Both reports are on the server before any activity starts, and the map shows none of
        // them until a refresh or a broadcast.
        submit(server, "Broken light", 28.61, 77.21);
        submit(server, "Open drain", 28.62, 77.22);
    }

    @After
    public void tearDown() {
        Preferences.isSetMyAddress = false;
        server.stop();
    }

    /**
     * Posts one report at the given coordinates with a fixed location name. Any error code other
     * than 0 fails the calling test at once.
     */
    public static void submit(ReportServer server, String title, double latitude, double longitude) {
        Incident incident = new Incident();
        incident.setTitle(title);
        incident.setLocationName("Khan Market");
        incident.setLatitude(latitude);
        incident.setLongitude(longitude);
        ReportFields fields = new ReportFields();
        fields.fill(incident);
        assertEquals(0, NordeviaApiTaskFactory.newInstance(server.baseUrl()).createReportTask().submit(fields).getErrorCode());
    }

    /**
     * The fragment in map_container holds the GoogleMap whose polygons, tile overlays, markers and
     * camera the tests read.
     */
    public static GoogleMap map(ListMapActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_container)).getMap();
    }

    /**
     * Polls up to 250 times, 20 ms apart (about five seconds), idling the main looper each time so
     * posted UI updates run. It then asserts once more, so a timeout fails the test.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void phoneMapShowsAMarkerPerFetchedReportAfterRefresh() throws Exception {
        ListMapActivity activity = Robolectric.buildActivity(ListMapActivity.class).setup().get();
        GoogleMap map = map(activity);
        // Before any refresh the map already has one polygon and a tile overlay, but no markers.
        assertEquals(1, map.getPolygons().size());
        assertTrue(map.getTileOverlays().get(0).getTileProvider() instanceof MapBoxTileProvider);
        assertEquals(0, map.getMarkers().size());

        shadowOf(activity).clickMenuItem(R.id.menu_map_refresh);
        // The second marker is expected to be the second report submitted in setUp.
        waitFor(() -> map.getMarkers().size() == 2);
        assertEquals("Open drain", map.getMarkers().get(1).getTitle());
        assertEquals(28.62, map.getMarkers().get(1).getPosition().latitude, 1e-9);

        // The drawer holds the map entry, checked here; choosing it only closes the drawer.
        ListView drawer = (ListView) activity.findViewById(R.id.nav_drawer_list);
        assertEquals(1, drawer.getAdapter().getCount());
        assertTrue(drawer.isItemChecked(0));
        drawer.performItemClick(null, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mapFollowsOnlyThisAppsBroadcasts() throws Exception {
        ListMapActivity activity = Robolectric.buildActivity(ListMapActivity.class).setup().get();
        GoogleMap map = map(activity);
        // Stores the server's reports locally without the activity refreshing, so a later
        // broadcast has reports to draw.
        assertTrue(new ReportsApi().saveReports(context));

        Intent foreign = new Intent("map_update_reports");
        foreign.putExtra("pkg_name", "org.example.other");
        // This broadcast has the map update action but names another package, so the map must stay
        // empty.
        context.sendBroadcast(foreign);
        // Broadcasts are delivered through the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, map.getMarkers().size());

        Preferences.isSetMyAddress = true;
        Preferences.myPrefLatitude = 28.6f;
        Preferences.myPrefLongitude = 77.23f;
        Intent address = new Intent("map_update_current_address");
        address.putExtra("pkg_name", context.getPackageName());
        context.sendBroadcast(address);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, map.getMarkers().size());
        // The float 77.23f is not exactly 77.23 as a double, hence the 1e-4 tolerance.
        assertEquals(77.23, map.getCameraPosition().target.longitude, 1e-4);
    }
}
