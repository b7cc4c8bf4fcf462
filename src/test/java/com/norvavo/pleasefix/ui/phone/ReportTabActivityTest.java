/*
 * Drives the report tabs against a stub ReportServer: refreshing, filtering by category,
 * searching, opening a report and commenting on it, the My reports tab, the fetch broadcast and
 * logout. login creates an account on the stub by a raw request and then marks Preferences as
 * signed in. submit posts reports through ReportsApi with those stored credentials, so tests that
 * submit call login first. Work done off the main thread is awaited with waitFor. Each expected
 * list count adds one row beyond the reports themselves, so 1 + 3 means three reports.
 */
package com.norvavo.pleasefix.ui.phone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.api.ReportsApi;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.CategoryEntity;
import com.norvavo.pleasefix.entities.ReportEntity;
import com.norvavo.pleasefix.models.AddReportModel;
import com.nordevia.java.sdk.api.Category;
import com.nordevia.java.sdk.api.Comment;
import com.nordevia.java.sdk.api.Incident;
import com.nordevia.java.sdk.api.Incidents;
import com.nordevia.java.sdk.api.ReportFields;
import com.nordevia.java.sdk.api.tasks.NordeviaApiTaskFactory;
import com.nordevia.java.sdk.net.NordeviaHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.server.ReportServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportTabActivityTest {
    private Context context;
    private ReportServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A new stub per test, with settings saved right after, keeps reports from leaking between
        // tests.
        server = ReportServer.start(0, "0");
        Preferences.loadSettings(context);
        Preferences.domain = server.baseUrl();
        Preferences.saveSettings(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Same polling as in PlacePickerTest: up to 250 rounds of a 20 ms sleep plus a main-looper
     * idle, then a hard assert.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Registers the account by posting task=login, action=new straight to the stub's /api,
     * ignoring the reply. It then writes the signed-in state into Preferences, with the password
     * saved separately through saveLoginPassword.
     */
    private void login() {
        NordeviaHttpClient client = new NordeviaHttpClient();
        client.setRequestParameters("task", "login");
        client.setRequestParameters("action", "new");
        client.setRequestParameters("email", "asha@example.org");
        client.setRequestParameters("password", "secret");
        client.setRequestParameters("name", "Asha");
        client.setRequestParameters("resp", "json");
        client.sendPostRequest(server.baseUrl() + "/api");
        Preferences.isAuthenticated = true;
        Preferences.loginWith = 0;
        Preferences.loginEmail = "asha@example.org";
        Preferences.name = "Asha";
        Preferences.saveSettings(context);
        Preferences.saveLoginPassword(context, "secret");
    }

    /**
     * Every report uses the same place name and coordinates and exactly one category. A nonzero
     * error code from the stub fails the test at once.
     */
    private void submit(String title, int categoryId) {
        Incident incident = new Incident();
        incident.setTitle(title);
        incident.setLocationName("Khan Market");
        incident.setLatitude(28.6);
        incident.setLongitude(77.2);
        ReportFields fields = new ReportFields();
        fields.fill(incident);
        Category category = new Category();
        category.setId(categoryId);
        fields.addCategory(Collections.singletonList(category));
        ReportsApi api = new ReportsApi();
        api.setAuthorizedAuthentication(context);
        assertEquals(0, api.submitReport(fields).getErrorCode());
    }

    /**
     * Reads every report back from the stub and looks for one with this title that has a comment
     * with this text by "Asha", the name login saved. It returns false if there is none.
     */
    private boolean commentReached(String title, String text) {
        for (Incidents item : NordeviaApiTaskFactory.newInstance(server.baseUrl()).createReportTask().all()) {
            if (title.equals(item.incident.getTitle())) {
                for (Comment c : item.getComments()) {
                    if (text.equals(c.getDescription()) && "Asha".equals(c.getAuthor())) return true;
                }
            }
        }
        return false;
    }

    @Test
    public void othersReportsAreRefreshedFilteredOpenedAndCommented() throws Exception {
        login();
        submit("Broken light", 2);
        submit("Pothole", 1);
        submit("Dark street light", 2);
        ReportTabActivity activity = Robolectric.buildActivity(ReportTabActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);

        // Refresh loads the three submitted reports, giving 1 + 3 rows.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> list.getCount() == 1 + 3);

        shadowOf(activity).clickMenuItem(R.id.filter_by);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter categories = choices.getAdapter();
        int streetLight = 0;
        while (((CategoryEntity) categories.getItem(streetLight)).getCategoryId() != 2) streetLight++;
        choices.performItemClick(categories.getView(streetLight, null, choices), streetLight, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the two category-2 reports remain, and the footer names the chosen category.
        assertEquals(1 + 2, list.getCount());
        assertEquals("Street light", ((TextView) activity.findViewById(R.id.footer_text)).getText().toString());

        // Position 2 is the second report left by the filter. The slide screen must open on page 1
        // with that report's title visible.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, open.getIntExtra("category", 0));
        ViewReportSlideActivity slide = Robolectric.buildActivity(ViewReportSlideActivity.class, open).setup().get();
        View page = slide.findViewById(R.id.report_pager);
        assertEquals(1, ((android.support.v4.view.ViewPager) page).getCurrentItem());
        assertNotNull(findText(page, "Dark street light"));

        ((EditText) slide.findViewById(R.id.comment_text)).setText("Still dark at night");
        slide.findViewById(R.id.send_comment).performClick();
        waitFor(() -> commentReached("Dark street light", "Still dark at night"));
        waitFor(() -> Database.mPendingCommentDao.fetchPendingComments().isEmpty());

        ((EditText) activity.findViewById(R.id.filter_report)).setText("DARK");
        waitFor(() -> list.getCount() == 1 + 1);
    }

    @Test
    public void clearingTheSearchShowsEveryReportAgain() throws Exception {
        login();
        submit("Broken light", 2);
        submit("Pothole", 1);
        ReportTabActivity activity = Robolectric.buildActivity(ReportTabActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> list.getCount() == 1 + 2);
        EditText search = (EditText) activity.findViewById(R.id.filter_report);
        search.setText("Pot");
        waitFor(() -> list.getCount() == 1 + 1);
        // An empty search brings back both reports.
        search.setText("");
        waitFor(() -> list.getCount() == 1 + 2);
    }

    /** The first visible view of the current page showing text. */
    private static View findText(View root, String text) {
        // Searches depth first and returns the first TextView whose text matches and that has a
        // visible rectangle on screen, so a match on a page that is off screen is passed over.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())
                && root.getGlobalVisibleRect(new android.graphics.Rect())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aCommentWithoutLoginWaitsAndAnEmptyOneIsRefused() {
        // A local report with incident id 1 is the only data. This test never logs in.
        ReportEntity report = new ReportEntity();
        Incident incident = new Incident();
        incident.setId(1);
        incident.setTitle("Pothole");
        report.setIncident(incident);
        report.setPending(0);
        new AddReportModel().addPendingReport(report, null, null, null, null);
        ViewReportSlideActivity slide = Robolectric.buildActivity(ViewReportSlideActivity.class,
                new Intent(context, ViewReportSlideActivity.class)).setup().get();
        EditText text = (EditText) slide.findViewById(R.id.comment_text);

        // An empty comment sets an error on the field instead of sending anything.
        slide.findViewById(R.id.send_comment).performClick();
        assertNotNull(text.getError());

        text.setText("Deep hole");
        // With text but no login, a toast asks the user to log in and the comment is kept in the
        // pending-comment table.
        slide.findViewById(R.id.send_comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.comment_login_needed), ShadowToast.getTextOfLatestToast());
        assertEquals("Deep hole", Database.mPendingCommentDao.fetchPendingComments().get(0).getCommentDescription());
    }

    /**
     * Stores a report only locally, with a title and the given pending state.
     */
    private void addMine(String title, int pending) {
        Incident incident = new Incident();
        incident.setTitle(title);
        ReportEntity report = new ReportEntity();
        report.setIncident(incident);
        report.setPending(pending);
        new AddReportModel().addPendingReport(report, null, null, null, null);
    }

    @Test
    public void myReportsTabListsWaitingSavedAndSentReports() {
        // Reports are added in the order 3, 2, 1, yet the list shows "Waiting" (1) first and "Sent
        // one" (3) at position 2. The order therefore follows the pending value. Position 1 is the
        // draft (2), which opens AddReportActivity as a saved report with its database id. The
        // sent one opens ViewReportSlideActivity with reportType 3.
        addMine("Sent one", 3);
        addMine("Draft", 2);
        addMine("Waiting", 1);
        ReportTabActivity activity = Robolectric.buildActivity(ReportTabActivity.class).setup().get();

        activity.showMyReportTab();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_reports_layout).getVisibility());
        ListView mine = (ListView) activity.findViewById(R.id.my_reports_list);
        assertEquals("Waiting", ((ReportEntity) mine.getItemAtPosition(0)).getIncident().getTitle());
        assertEquals("Sent one", ((ReportEntity) mine.getItemAtPosition(2)).getIncident().getTitle());
        mine.performItemClick(null, 1, 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddReportActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isSavedReport", false));
        assertEquals(((ReportEntity) mine.getItemAtPosition(1)).getDbId(), edit.getIntExtra("id", 0));
        mine.performItemClick(null, 2, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewReportSlideActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(3, view.getIntExtra("reportType", 0));
    }

    @Test
    public void fetchMyReportsBroadcastOfThisAppOnlyBringsTheUsersReports() throws Exception {
        login();
        submit("Mine", 3);
        ReportTabActivity activity = Robolectric.buildActivity(ReportTabActivity.class).setup().get();
        activity.showMyReportTab();
        ListView mine = (ListView) activity.findViewById(R.id.my_reports_list);

        // A broadcast naming another package must change nothing, checked after a 300 ms pause and
        // an idle. The same broadcast naming this app's package brings in the one submitted
        // report.
        context.sendBroadcast(new Intent("fetch_my_reports").putExtra("pkg_name", "other.app"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, mine.getCount());

        context.sendBroadcast(new Intent("fetch_my_reports").putExtra("pkg_name", context.getPackageName()));
        waitFor(() -> mine.getCount() == 1);
    }

    @Test
    public void logoutFromTheTabsForgetsTheUser() throws Exception {
        login();
        ReportTabActivity activity = Robolectric.buildActivity(ReportTabActivity.class).setup().get();

        // Logout runs asynchronously, so the flag is polled. The settings are then reloaded from
        // storage to show that the cleared state, an empty email and an empty password, was saved
        // and not just changed in memory.
        shadowOf(activity).clickMenuItem(R.id.menu_logout);
        waitFor(() -> !Preferences.isAuthenticated);

        assertEquals(context.getString(R.string.logged_out), ShadowToast.getTextOfLatestToast());
        Preferences.loadSettings(context);
        assertFalse(Preferences.isAuthenticated);
        assertEquals("", Preferences.loginEmail);
        assertEquals("", Preferences.getLoginPassword(context));
    }
}
