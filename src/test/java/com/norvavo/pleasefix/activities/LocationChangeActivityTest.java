/*
 * Tests LocationChangeActivity against a ReportServer started for each test and seeded with two
 * reports at known coordinates. The tests cover searching a place by name, picking rows from the
 * history list, and how the search box's suggestion filter publishes its results. Each test opens
 * the screen, acts through its views and dialogs, and waits with PlacePickerTest.waitFor for the
 * screen to finish. It then checks the Preferences fields, the first stored LocationEntity, and
 * the report titles that a new ListReportModel loads.
 */
package com.norvavo.pleasefix.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.nordevia.java.sdk.api.Incident;
import com.nordevia.java.sdk.api.ReportFields;
import com.nordevia.java.sdk.api.tasks.NordeviaApiTaskFactory;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.LocationEntity;
import com.norvavo.pleasefix.models.ListReportModel;
import com.norvavo.pleasefix.ui.phone.GoogleMapsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import stubs.server.ReportServer;

import static com.norvavo.pleasefix.ui.phone.PlacePickerTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationChangeActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ReportServer server;

    @Before
    public void setUp() {
        // Each test gets a fresh server on port 0, and Preferences.domain is pointed at it and
        // saved before any screen opens.
        server = ReportServer.start(0, "1.0");
        Preferences.loadSettings(context);
        Preferences.domain = server.baseUrl();
        Preferences.saveSettings(context);
        // The two reports are more than 20 km apart, so a search near one of them returns only
        // that one.
        submit("Broken light", "Khan Market", 28.6002, 77.2270);
        submit("Flooded road", "Rohini Sector 3", 28.7495, 77.0565);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Files the report through the SDK's report task directly on the server, without going through
     * the app's screens.
     */
    private void submit(String title, String place, double latitude, double longitude) {
        Incident incident = new Incident();
        incident.setTitle(title);
        incident.setLocationName(place);
        incident.setLatitude(latitude);
        incident.setLongitude(longitude);
        ReportFields fields = new ReportFields();
        fields.fill(incident);
        NordeviaApiTaskFactory.newInstance(server.baseUrl()).createReportTask().submit(fields);
    }

    private static LocationChangeActivity open() {
        return Robolectric.buildActivity(LocationChangeActivity.class).setup().get();
    }

    /**
     * Types the name and fires the Done editor action as the keyboard would; when asked, it then
     * presses OK in the latest dialog.
     */
    private static void search(LocationChangeActivity activity, String place, boolean confirm) {
        AutoCompleteTextView box = (AutoCompleteTextView) activity.findViewById(R.id.search_location);
        box.setText(place);
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        if (confirm) {
            confirm();
        }
    }

    private static void tapRow(LocationChangeActivity activity, int row) {
        ((ListView) activity.findViewById(R.id.history)).performItemClick(null, row, row);
        // Idling runs whatever the click posted, such as starting another activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_okay).performClick();
    }

    /**
     * Joins the titles with ';' in the order the model returns them, so a single report yields its
     * bare title.
     */
    private static String fetchedTitles() {
        ListReportModel model = new ListReportModel();
        model.load();
        return model.getReports().stream().map(r -> r.getIncident().getTitle()).collect(Collectors.joining(";"));
    }

    @Test
    public void searchByNameFetchesThatPlacesReportsAndKeepsItInTheHistory() throws Exception {
        LocationChangeActivity activity = open();
        // This short input is answered with the change-location warning toast, and no dialog is
        // confirmed.
        search(activity, "ab ", false);
        assertEquals(context.getString(R.string.change_location_warning), ShadowToast.getTextOfLatestToast());
        // A name that cannot be resolved shows the cordinate_not_get toast and leaves the screen
        // open.
        search(activity, "Atlantis", true);
        waitFor(() -> context.getString(R.string.cordinate_not_get).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        search(activity, "Khan Market", true);
        waitFor(activity::isFinishing);
        // A successful search finishes with RESULT_OK, and only the nearby report is fetched.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Broken light", fetchedTitles());
        assertTrue(Preferences.isSetMyAddress);
        assertEquals("Khan Market", Preferences.myPreferenceAddress);
        LocationEntity entry = Database.mLocationDao.fetchAllLocations().get(0);
        assertEquals("Khan Market", entry.getLocationName());
        // The stored latitude 28.6001 differs from the report's 28.6002, so the history entry
        // keeps the searched point and not a report's.
        assertEquals("28.6001", entry.getLatitude());
    }

    @Test
    public void rowsOpenTheMapReuseAStoredPlaceOrLoadAllReports() throws Exception {
        // This history entry exists before the screen opens, and its coordinates differ slightly
        // from the searched ones, so the assertion on longitude 77.2272 shows which pair was used.
        LocationEntity kept = new LocationEntity();
        kept.setLocationName("Khan Market");
        kept.setLatitude("28.6003");
        kept.setLongitude("77.2272");
        Database.mLocationDao.addLocation(kept);
        LocationChangeActivity activity = open();
        // Row 0 starts GoogleMapsActivity for a result with request code 12.
        tapRow(activity, 0);
        ShadowActivity.IntentForResult map = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleMapsActivity.class.getName(), map.intent.getComponent().getClassName());
        assertEquals(12, map.requestCode);
        // A cancelled result with no data must leave the screen usable for the taps that follow.
        shadowOf(activity).receiveResult(map.intent, Activity.RESULT_CANCELED, null);

        // The stored coordinates are used, not the geocoder's.
        tapRow(activity, 2);
        // With rows 0 and 1 taken by the map and all-reports entries, the stored place sits at row
        // 2, and it is searched after confirmation.
        confirm();
        waitFor(activity::isFinishing);
        assertEquals("Broken light", fetchedTitles());
        assertEquals(77.2272f, Preferences.myPrefLongitude, 0);

        // A second screen is used for row 1, which loads every report and does not set an address.
        LocationChangeActivity all = open();
        tapRow(all, 1);
        waitFor(all::isFinishing);
        assertFalse(Preferences.isSetMyAddress);
        assertEquals("Broken light;Flooded road", fetchedTitles());
    }

    @Test
    public void aPointWithoutReportsIsRetriedByNameAndKeptAsAName() throws Exception {
        // Within 1 km of Rajpath's listed point (India Gate) there is no report.
        Preferences.radiusOfCoordinate = "1";
        // The 1 km radius is saved so the activity reads it when it searches.
        Preferences.saveSettings(context);
        // The location name of this report contains the searched word, which is what the retry by
        // name can match.
        submit("Fallen tree", "Rajpath, Vijay Chowk", 28.6153, 77.2080);
        LocationChangeActivity activity = open();
        search(activity, "Rajpath", true);
        waitFor(activity::isFinishing);
        assertEquals("Fallen tree", fetchedTitles());
        // A place found only by name is kept with zero coordinates, both in Preferences and in the
        // history entry.
        assertEquals(0f, Preferences.myPrefLatitude, 0);
        assertEquals("0.0", Database.mLocationDao.fetchAllLocations().get(0).getLatitude());
    }

    @Test
    public void suggestionsShowOnlyAFilterPassThatHasEnded() throws Exception {
        LocationChangeActivity activity = open();
        // reached signals that the second filter pass is held, and go releases it.
        CountDownLatch reached = new CountDownLatch(1), go = new CountDownLatch(1);
        // The second pass ("Kha") stops at its third place until the first pass's suggestions are shown.
        List<String> places = new ArrayList<String>(Arrays.asList("Khan Market", "Khari Baoli", "Khanpur", "Khajuri Khas")) {
            // Counts get calls across both passes: the first pass reads all four places, so read 7
            // is the second pass's third read.
            int reads;

            @Override
            public String get(int index) {
                if (++reads == 7) {
                    reached.countDown();
                    try {
                        // The wait is bounded at five seconds, so the test cannot hang here.
                        go.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                    }
                }
                return super.get(index);
            }
        };
        // locationList is private, so reflection swaps in the counting list before any text is
        // typed.
        java.lang.reflect.Field list = LocationChangeActivity.class.getDeclaredField("locationList");
        list.setAccessible(true);
        list.set(activity, places);

        // Two text changes in a row start two filter passes over the same list.
        activity.onTextChanged("Kh", 0, 0, 2);
        activity.onTextChanged("Kha", 0, 0, 3);
        assertTrue(reached.await(5, TimeUnit.SECONDS));
        // Idling while the second pass is held lets the first pass's results be shown.
        shadowOf(Looper.getMainLooper()).idle();
        go.countDown();
        // "Kh" and "Kha" both match all four places, so a count of 4 shows the adapter holds a
        // finished pass's list and not the second pass's list caught after two reads.
        assertEquals(4, ((AutoCompleteTextView) activity.findViewById(R.id.search_location)).getAdapter().getCount());
    }
}
