/*
 * Drives the report form end to end: filling title, description, category and location, attaching
 * a photo from the gallery or the camera, then sending, saving or abandoning the report. setUp
 * starts a local ReportServer and posts a login request with action new for the test account. It
 * then points the domain at the server, stores the categories locally and opens the activity for a
 * new report as a landing page. The click helper idles the main looper afterwards, so dialogs and
 * posted work exist before the next step. awaitOnServer and myReports poll because the upload and
 * the report fetch finish later.
 */
package com.norvavo.pleasefix.ui.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.activities.LoginActivity;
import com.norvavo.pleasefix.controllers.FetchCategoryController;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.dialog.AnonymousDialog;
import com.norvavo.pleasefix.entities.ReportEntity;
import com.norvavo.pleasefix.models.ListReportModel;
import com.norvavo.pleasefix.util.Constants;
import com.norvavo.pleasefix.util.ImageManager;
import com.nordevia.java.sdk.api.Incidents;
import com.nordevia.java.sdk.api.Media;
import com.nordevia.java.sdk.api.tasks.NordeviaApiTaskFactory;
import com.nordevia.java.sdk.net.NordeviaHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import stubs.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class AddReportActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReportServer server;
    private AddReportActivity activity;

    @Before
    public void setUp() {
        server = ReportServer.start(0, "1.0");
        NordeviaHttpClient client = new NordeviaHttpClient();
        // These are the same email and password that logIn stores, so the later logged-in sends
        // match this account on the server.
        for (String[] p : new String[][] {{"task", "login"}, {"action", "new"}, {"email", "ravi@example.com"}, {"password", "pw1"}}) {
            client.setRequestParameters(p[0], p[1]);
        }
        client.sendPostRequest(server.baseUrl() + "/api");
        Preferences.loadSettings(app);
        Preferences.domain = server.baseUrl();
        Preferences.saveSettings(app);
        // Categories must be stored before the activity starts, because fillForm picks the first
        // entry in the category dialog.
        new FetchCategoryController().saveLocalCategory();
        // Opens with id 0 and without isSavedReport, unlike the edit case at the end. setup() runs
        // the lifecycle through resume.
        activity = Robolectric.buildActivity(AddReportActivity.class,
                new Intent(app, AddReportActivity.class).putExtra("id", 0).putExtra("isLandingPage", true)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Marks the app as logged in with the account posted in setUp. The password is saved through
     * its own call rather than through a field.
     */
    private void logIn() {
        Preferences.isAuthenticated = true;
        Preferences.loginEmail = "ravi@example.com";
        Preferences.saveSettings(app);
        Preferences.saveLoginPassword(app, "pw1");
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles after the click so that anything the click posted, such as a dialog, exists before the
     * caller looks for it.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills every required field. It picks item 0 in the category dialog and confirms, then
     * answers the map screen's request with a fixed address and coordinates.
     */
    private void fillForm() {
        type(R.id.add_report_title, "Open manhole");
        type(R.id.add_report_description, "Uncovered manhole near the bus stop");
        click(R.id.add_report_categories);
        ShadowAlertDialog categories = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        categories.clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        click(R.id.add_report_location);
        ShadowActivity.IntentForResult map = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleMapsActivity.class.getName(), map.intent.getComponent().getClassName());
        // While no location is picked yet, the map screen is handed the hint text as its address.
        assertEquals(app.getString(R.string.hint_click_to_enter_location), map.intent.getStringExtra("address"));
        shadowOf(activity).receiveResult(map.intent, Activity.RESULT_OK, new Intent()
                .putExtra("isLocationAvailable", true).putExtra("address", "Janpath, New Delhi")
                .putExtra("latitude", 28.6210).putExtra("longitude", 77.2190));
    }

    /**
     * Item 1 of the photo dialog is the gallery. The picked URI is registered with a real 40 by 30
     * JPEG, so the activity reads actual image bytes from it.
     */
    private void attachPhoto() {
        click(R.id.add_report_add_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /**
     * Polls the server's report list up to 100 times, 100 ms apart, idling the main looper first
     * each time. It throws an AssertionError after about ten seconds without a match.
     */
    private Incidents awaitOnServer(String title) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            for (Incidents found : NordeviaApiTaskFactory.newInstance(server.baseUrl()).createReportTask().all()) {
                if (title.equals(found.incident.getTitle())) {
                    return found;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("report never reached the server");
    }

    /**
     * Retries loadUserReports up to 50 times, 100 ms apart, until it returns true, then returns
     * whatever the model holds even if it never did.
     */
    private List<ReportEntity> myReports() throws InterruptedException {
        ListReportModel model = new ListReportModel();
        for (int i = 0; i < 50 && !model.loadUserReports(); i++) {
            Thread.sleep(100);
        }
        return model.getReports();
    }

    @Test
    public void sentReportReachesTheServerAndShowsUnderMyReports() throws Exception {
        logIn();
        fillForm();
        attachPhoto();
        click(R.id.add_report_send);

        // The activity finishes with RESULT_OK right away, and the upload itself is awaited
        // afterwards.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Incidents sent = awaitOnServer("Open manhole");
        assertEquals("Janpath, New Delhi", sent.incident.getLocationName());
        // Category id 1 is expected from the first item chosen in fillForm.
        assertEquals(1, sent.getCategories().get(0).getId());
        boolean hasPhoto = false;
        for (Media media : sent.getMedia()) {
            // A single media entry of type 1 is enough to count as the attached photo.
            hasPhoto |= media.getType() == 1;
        }
        assertTrue(hasPhoto);
        List<ReportEntity> mine = myReports();
        // Exactly one report under the user's reports shows the send was stored once.
        assertEquals(1, mine.size());
        assertEquals("Open manhole", mine.get(0).getIncident().getTitle());
    }

    @Test
    public void cameraWritesThePhotoThroughTheSharedFileAndItIsShown() throws Exception {
        // This test stays logged out and never sends. Item 0 of the photo dialog opens the camera.
        click(R.id.add_report_add_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera gets a file provider URI, and its last path segment names the file under
        // ImageManager.getPhotoPath, where the picture is written below.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.ixranex.pleasefix.fileprovider", output.getAuthority());
        // The camera app writes the picture into the shared file.
        try (OutputStream out = new FileOutputStream(new File(ImageManager.getPhotoPath(app), output.getLastPathSegment()))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A null result intent is what a camera returns when it wrote to EXTRA_OUTPUT, so the
        // activity must load the picture from the shared file.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ImageView photo = (ImageView) activity.findViewById(R.id.add_report_photo);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
    }

    @Test
    public void missingFieldsAreRefusedAndNothingIsStored() {
        logIn();
        click(R.id.add_report_send);
        // With every field empty, the send is refused first with an error set on the title field.
        assertEquals(app.getString(R.string.error_field_required),
                ((EditText) activity.findViewById(R.id.add_report_title)).getError().toString());

        type(R.id.add_report_title, "Broken bench");
        type(R.id.add_report_description, "In the park");
        click(R.id.add_report_send);
        // Title and description now pass, but with no category chosen a toast refuses the send.
        assertEquals(app.getString(R.string.add_report_category_required), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Neither refused send stored a pending report.
        assertFalse(new ListReportModel().loadPendingReportsInAsc());
    }

    @Test
    public void sendingLoggedOutAsksForLoginThenSends() throws Exception {
        // Not logged in here, so the send opens AnonymousDialog instead of uploading.
        fillForm();
        click(R.id.add_report_send);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AnonymousDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_login).performClick();
        idle();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The request code routes the login result back to the activity so it can continue the
        // send.
        assertEquals(Constants.REQUEST_FOR_LOGIN_ACTIVITY, login.requestCode);
        assertFalse(activity.isFinishing());

        logIn();
        // With the login now stored, a result whose exit extra is false lets the activity send and
        // finish.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("exit", false));
        assertTrue(activity.isFinishing());
        awaitOnServer("Open manhole");
    }

    @Test
    public void theAnonymousDialogOffersAnonymousSendByDefault() {
        // Built directly with a null second argument to check the dialog's default layout on its
        // own.
        AnonymousDialog dialog = new AnonymousDialog(activity, null);
        dialog.show();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.id_btn_anonymous).getVisibility());
    }

    @Test
    public void closingBeforeAFixStopsTheLocationRequests() {
        // Built without extras, unlike the activity from setUp. Tapping the current-location view
        // must register a GPS request.
        ActivityController<AddReportActivity> screen = Robolectric.buildActivity(AddReportActivity.class).setup();
        screen.get().findViewById(R.id.add_report_current_location).performClick();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        assertFalse(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // Destroying the screen before any location arrives must remove the registered request.
        screen.destroy();
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void savedReportReopensForEditing() {
        type(R.id.add_report_title, "Leaking pipe");
        // Only the title is filled, because saving does not demand the fields that sending checks.
        click(R.id.add_report_save);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Type 2 selects saved reports. The first row's database id reopens the report with
        // isSavedReport.
        int id = Database.mReportDao.fetchReportsByType(2).get(0).getDbId();
        AddReportActivity edit = Robolectric.buildActivity(AddReportActivity.class,
                new Intent(app, AddReportActivity.class).putExtra("id", id).putExtra("isSavedReport", true)).setup().get();
        assertEquals("Leaking pipe", ((EditText) edit.findViewById(R.id.add_report_title)).getText().toString());
    }
}
