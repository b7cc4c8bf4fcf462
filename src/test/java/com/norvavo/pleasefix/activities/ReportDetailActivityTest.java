/*
 * Tests ReportDetailActivity and the push path that opens it, against a ReportServer started for
 * each test. setUp registers an account and files one report under it with status Resolved and
 * report id C-77, reading the report's incident id back from the user's reports. It then stores
 * the same login in Preferences so the screen can fetch the report. Tests reach the screen either
 * through the notification GcmIntentService posts or through a built intent, and awaitText polls a
 * view until the expected text appears.
 */
package com.norvavo.pleasefix.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;


import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.gcm.GcmBroadcastReceiver;
import com.norvavo.pleasefix.gcm.GcmIntentService;
import com.nordevia.java.sdk.api.Incident;
import com.nordevia.java.sdk.api.ReportFields;
import com.nordevia.java.sdk.api.tasks.NordeviaApiTaskFactory;
import com.nordevia.java.sdk.api.tasks.ReportTask;
import com.nordevia.java.sdk.net.NordeviaHttpClient;
import com.nordevia.java.sdk.net.PasswordAuthentication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class ReportDetailActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReportServer server;
    private ReportTask task;
    private String reportId;

    @Before
    public void setUp() {
        server = ReportServer.start(0, "1.0");
        NordeviaHttpClient client = new NordeviaHttpClient();
        client.setRequestParameters("task", "login");
        client.setRequestParameters("action", "new");
        client.setRequestParameters("email", "asha@example.com");
        client.setRequestParameters("password", "pw1");
        // Registers the account by posting a login task with action new to /api.
        client.sendPostRequest(server.baseUrl() + "/api");
        NordeviaApiTaskFactory factory = NordeviaApiTaskFactory.newInstance(server.baseUrl());
        // A new client with this account's credentials replaces the factory's own, so the report
        // is filed under the account and byUser can find it.
        factory.client = new NordeviaHttpClient();
        factory.client.setAuthentication(new PasswordAuthentication("asha@example.com", "pw1"));
        task = factory.createReportTask();
        ReportFields fields = new ReportFields();
        Incident incident = new Incident();
        incident.setTitle("Street light out");
        fields.fill(incident);
        fields.setReportStatus("Resolved");
        fields.setReportId("C-77");
        task.submit(fields);
        // The server assigns the incident id, and the only report by this user is at index 0.
        reportId = String.valueOf(task.byUser().get(0).incident.getId());

        Preferences.loadSettings(app);
        Preferences.domain = server.baseUrl();
        Preferences.isAuthenticated = true;
        Preferences.loginEmail = "asha@example.com";
        Preferences.saveSettings(app);
        // The password is stored through saveLoginPassword, separately from saveSettings.
        Preferences.saveLoginPassword(app, "pw1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pushMessageOpensTheReportWithItsStatus() throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("incidentid", reportId).putExtra("message", "Your report was resolved");
        // The receiver queues GcmIntentService as a started service. The service is built from
        // that queued intent, and handleIntent runs its work synchronously.
        new GcmBroadcastReceiver().onReceive(app, push);
        Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 105, and its PendingIntent's saved intent is what
        // tapping it would start.
        Intent open = shadowOf(shadowOf(nm).getNotification(105).contentIntent).getSavedIntent();
        // The push's incidentid extra must reach the screen as incidentId for the report to load.
        ReportDetailActivity activity = open(open);
        assertEquals("Street light out", text(activity, R.id.detail_title));
        assertEquals("Status: Resolved", text(activity, R.id.detail_status));
        assertEquals("Complaint no.: C-77", text(activity, R.id.detail_complaint));
    }

    @Test
    public void secondPushOpensTheSecondReport() {
        // Both pushes post under the same id 105, so the notification must open the later report,
        // 42.
        for (String id : new String[]{"41", "42"}) {
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .putExtra("incidentid", id).putExtra("message", "Report " + id);
            // The service is given the push intent directly, without the receiver.
            Robolectric.buildIntentService(GcmIntentService.class, push).create().handleIntent();
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("42", shadowOf(shadowOf(nm).getNotification(105).contentIntent).getSavedIntent().getStringExtra("incidentId"));
    }

    @Test
    public void agreementIsSentAsCustomField3() throws Exception {
        ReportDetailActivity activity = open(new Intent().putExtra("incidentId", reportId));
        // Pressing agree sends the answer. Once the screen confirms it in detail_message, the
        // server's copy must show Yes in customFields.userAgreeField.
        activity.findViewById(R.id.detail_agree).performClick();
        awaitText(activity, R.id.detail_message, "Your answer: Yes");
        assertEquals("Yes", task.byUser().get(0).customFields.userAgreeField.getUserAgree());
    }

    @Test
    public void complaintIdNamesTheReportWhenNoIncidentIdIsGiven() throws Exception {
        // With only a complaintId extra, the report is found by its complaint number C-77.
        assertEquals("Street light out", text(open(new Intent().putExtra("complaintId", "C-77")), R.id.detail_title));
        // This screen is built directly rather than through open, which waits for a non-empty
        // title; this case is checked on its message instead.
        ReportDetailActivity unknown = Robolectric.buildActivity(ReportDetailActivity.class,
                new Intent().putExtra("incidentId", "999")).setup().get();
        awaitText(unknown, R.id.detail_message, app.getString(R.string.detail_not_found));
    }

    private ReportDetailActivity open(Intent intent) throws Exception {
        ReportDetailActivity activity = Robolectric.buildActivity(ReportDetailActivity.class, intent).setup().get();
        // A null expected text waits for any non-empty title, which marks the report as loaded.
        awaitText(activity, R.id.detail_title, null);
        return activity;
    }

    /** Waits for the text, or for any text when null. */
    private static void awaitText(ReportDetailActivity activity, int id, String expected) throws Exception {
        // Allows twenty seconds. Each miss sleeps 50 ms and then idles the main looper so that
        // posted updates land.
        long end = System.currentTimeMillis() + 20000;
        while (expected == null ? text(activity, id).isEmpty() : !expected.equals(text(activity, id))) {
            // On timeout, the failure message carries the text last seen.
            assertTrue("timed out, text: " + text(activity, id), System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(ReportDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
