/*
 * Drives the report upload path against a stub report server that each test starts afresh. Reports
 * are queued through AddReportModel, the "action_report_sent" broadcast is sent, and results are
 * read back from the server and from the local report table, where type 1 holds pending reports
 * and type 3 sent ones. An upload counts as finished once one more "fetch_my_reports" broadcast
 * appears. logIn and addPending are public static so that ConnectivityChangedReceiverTest can
 * reuse them.
 */
package com.norvavo.pleasefix.controllers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.api.CategoriesApi;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.ReportEntity;
import com.norvavo.pleasefix.models.AddReportModel;
import com.norvavo.pleasefix.services.PendingReportService;
import com.norvavo.pleasefix.util.ImageManager;
import com.nordevia.java.sdk.api.Incident;
import com.nordevia.java.sdk.api.Incidents;
import com.nordevia.java.sdk.api.tasks.NordeviaApiTaskFactory;
import com.nordevia.java.sdk.net.NordeviaHttpClient;
import com.nordevia.java.sdk.net.PasswordAuthentication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import stubs.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class UploadReportControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server, and
     * tearDown stops it.
     */
    private final ReportServer server = ReportServer.start(0, "1.0");

    @Before
    public void setUp() {
        Preferences.loadSettings(app);
        Preferences.domain = server.baseUrl();
        Preferences.saveSettings(app);
        // Fetches the category list from the new server before any test adds a report in category
        // 2.
        new CategoriesApi().getCategoriesList();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Registers asha@example.org (password pw) on the server and logs her in on the device. */
    public static void logIn(ReportServer server, Application app) {
        NordeviaHttpClient client = new NordeviaHttpClient();
        for (String p : "task=login,action=new,email=asha@example.org,password=pw".split(",")) {
            client.setRequestParameters(p.split("=")[0], p.split("=")[1]);
        }
        client.sendPostRequest(server.baseUrl() + "/api");
        // The lines from here set the device's stored login state directly instead of going
        // through the app's login flow.
        Preferences.isAuthenticated = true;
        Preferences.loginEmail = "asha@example.org";
        Preferences.saveSettings(app);
        Preferences.saveLoginPassword(app, "pw");
    }

    /** Stores a pending report in category 2 and gives its id. */
    public static int addPending(String title, int anonymous, File photo, String news) {
        Incident incident = new Incident();
        incident.setTitle(title);
        ReportEntity report = new ReportEntity();
        report.setIncident(incident);
        report.setPending(1);
        report.setAnonymous(anonymous);
        Vector<Integer> categories = new Vector<Integer>();
        categories.add(2);
        // A null photo is passed as a null array rather than an empty one, and the video link
        // argument is left null.
        new AddReportModel().addPendingReport(report, categories, photo == null ? null : new File[]{photo}, news, null);
        return report.getDbId();
    }

    private void broadcast(String pkg, int reportId) {
        app.sendBroadcast(new Intent("action_report_sent").putExtra("pkg_name", pkg).putExtra("report_id", reportId));
        // Runs the main looper so receivers registered for the action handle it before this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Broadcasts as AddReportActivity does and waits for the upload's closing fetch_my_reports. */
    private void send(int reportId) throws InterruptedException {
        int before = fetches();
        broadcast(app.getPackageName(), reportId);
        // Polls every 25 ms for up to about 5 s until the count grows; the assert then demands
        // exactly one new fetch, so a second fetch would also fail.
        for (int i = 0; i < 200 && fetches() == before; i++) Thread.sleep(25);
        assertEquals(before + 1, fetches());
    }

    private int fetches() {
        int n = 0;
        // Counts every recorded broadcast, which is why send compares against an earlier count.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("fetch_my_reports".equals(i.getAction())) n++;
        return n;
    }

    private static String titles(int pending) {
        String titles = "";
        // Concatenates titles in the order the DAO returns them, and gives "" when the type has no
        // reports.
        for (ReportEntity r : Database.mReportDao.fetchReportsByType(pending)) titles += r.getIncident().getTitle();
        return titles;
    }

    @Test
    public void reportWithCategoryPhotoAndNewsIsSentAndBecomesASentReport() throws Exception {
        logIn(server, app);
        File photo = new File(ImageManager.getPhotoPath(app), "p1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        int id = addPending("Open manhole", 0, photo, "http://news.example/1");

        send(id);

        // A separate SDK client, authenticated as the same user, reads her reports back from the
        // server.
        NordeviaApiTaskFactory asha = NordeviaApiTaskFactory.newInstance(server.baseUrl());
        asha.client.setAuthentication(new PasswordAuthentication("asha@example.org", "pw"));
        Incidents sent = asha.createReportTask().byUser().get(0);
        assertEquals("Open manhole", sent.incident.getTitle());
        assertEquals("Street light", sent.getCategories().get(0).getTitle());
        // The server-side complaint id carries the report's local database id.
        assertEquals(String.valueOf(id), sent.customFields.complaintIdField.getComplaintId());
        // Media come back with the photo first, as type 1, and the news link second.
        assertEquals(1, sent.getMedia().get(0).getType());
        assertEquals("http://news.example/1", sent.getMedia().get(1).getLink());
        // The report has moved from type 1 to type 3.
        assertEquals("Open manhole", titles(3));
        assertEquals("", titles(1));
    }

    @Test
    public void withoutLoginOnlyAnonymousReportsLeaveThePendingQueue() throws Exception {
        int named = addPending("Named", 0, null, null);
        addPending("Anonymous", 1, null, null);
        // Without a login, this broadcast leaves both reports in type 1, even though a fetch still
        // follows.
        send(named);
        assertEquals("NamedAnonymous", titles(1));

        // Report id -1 makes the receiver start PendingReportService, which is then run
        // synchronously.
        broadcast(app.getPackageName(), -1);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PendingReportService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(PendingReportService.class, service).create().handleIntent();
        assertEquals("Named", titles(1));
        assertEquals("Anonymous", titles(3));
    }

    @Test
    public void unreachableServerOrForeignBroadcastLeavesTheReportPending() throws Exception {
        int id = addPending("Leak", 1, null, null);
        // A broadcast that names another package is ignored: no fetch follows within 300 ms.
        broadcast("org.example", id);
        Thread.sleep(300);
        assertEquals(0, fetches());

        // With the server down, the upload still ends in a fetch broadcast, but the report stays
        // pending.
        server.stop();
        send(id);
        assertEquals("Leak", titles(1));
    }
}
