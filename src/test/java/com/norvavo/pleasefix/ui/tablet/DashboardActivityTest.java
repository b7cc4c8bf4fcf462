/*
 * Runs the tablet DashboardActivity with the xlarge qualifier against a stub ReportServer, which
 * setUp seeds with two reports. The test presses the map refresh item and waits until the map
 * shows one marker per report. map, submit and waitFor are the static helpers of
 * ListMapActivityTest.
 */
package com.norvavo.pleasefix.ui.tablet;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.ReportServer;

import static com.norvavo.pleasefix.ui.phone.ListMapActivityTest.map;
import static com.norvavo.pleasefix.ui.phone.ListMapActivityTest.submit;
import static com.norvavo.pleasefix.ui.phone.ListMapActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge")
public class DashboardActivityTest {
    private ReportServer server;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        server = ReportServer.start(0, "0");
        Preferences.loadSettings(context);
        Preferences.domain = server.baseUrl();
        Preferences.saveSettings(context);
        // Both reports exist on the stub before the activity is built, so the refresh has exactly
        // two to place.
        submit(server, "Broken light", 28.61, 77.21);
        submit(server, "Open drain", 28.62, 77.22);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void dashboardIsTheTabletsMapUpdatedByItsRefresh() throws Exception {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        GoogleMap map = map(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_map_refresh);
        // One marker per seeded report. The count stays two only if no others are added.
        waitFor(() -> map.getMarkers().size() == 2);
    }
}
