/*
 * Runs ReportTask against a ReportServer stub started fresh for each test, with server version
 * 2.0. Reports are submitted through the report helper and then fetched back by point, by place
 * name, by user or all together. The tests check photo upload, custom fields, video links, HTTP
 * error messages and authentication. The factory's shared client is swapped in one test, and tasks
 * keep the client they were created with.
 */
package com.nordevia.java.sdk.api.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nordevia.java.sdk.NordeviaException;
import com.nordevia.java.sdk.api.Category;
import com.nordevia.java.sdk.api.Incident;
import com.nordevia.java.sdk.api.Incidents;
import com.nordevia.java.sdk.api.Media;
import com.nordevia.java.sdk.api.ReportFields;
import com.nordevia.java.sdk.api.json.Response;
import com.nordevia.java.sdk.net.NordeviaHttpClient;
import com.nordevia.java.sdk.net.PasswordAuthentication;
import com.norvavo.pleasefix.api.ReportCloseFields;
import com.norvavo.pleasefix.forms.VideoFields;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.server.ReportServer;

public class ReportTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReportServer server;
    private NordeviaApiTaskFactory factory;

    @Before
    public void setUp() {
        server = ReportServer.start(0, "2.0");
        // This base URL ends in a slash, unlike the other tests, so the factory is expected to
        // join paths either way.
        factory = NordeviaApiTaskFactory.newInstance(server.baseUrl() + "/");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds report fields from an incident, then sets the report id and status, which are
     * separate from the incident.
     */
    private ReportFields report(String title, double lat, double lon, String place, String reportId) {
        Incident incident = new Incident();
        incident.setTitle(title);
        incident.setDescription("Broken since Monday");
        incident.setDate(new Date());
        incident.setLatitude(lat);
        incident.setLongitude(lon);
        incident.setLocationName(place);
        ReportFields fields = new ReportFields();
        fields.fill(incident);
        fields.setReportId(reportId);
        fields.setReportStatus("New");
        return fields;
    }

    @Test
    public void reportWithPhotoIsFetchedBackByPointAndByName() throws Exception {
        File photo = tmp.newFile("pothole.jpg");
        // The body includes a carriage return, a line feed and two dashes; the byte-for-byte
        // comparison below would show if any of them were altered on upload.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, '\r', '\n', '-', '-'};
        Files.write(photo.toPath(), bytes);
        ReportFields fields = report("Pothole", 28.6315, 77.2167, "Connaught Place, New Delhi", "5");
        Category category = new Category();
        category.setId(1);
        // Only the category id is sent; the title "Road and footpath" comes back from the server.
        fields.addCategory(Collections.singletonList(category));
        fields.addPhotos(Collections.singletonList(photo));

        ReportTask task = factory.createReportTask();
        assertEquals(0, task.submit(fields).getErrorCode());
        task.submit(report("Dark street", 28.5933, 77.2195, "Lodhi Road, New Delhi", "6"));

        // Pothole lies 0.0005 degrees of latitude from the query point and Dark street 0.0387, so
        // radius 1 keeps only Pothole.
        List<Incidents> near = task.byLocation(28.6320, 77.2170, 1);
        assertEquals(1, near.size());
        Incident incident = near.get(0).incident;
        assertEquals("Pothole", incident.getTitle());
        assertEquals(28.6315, incident.getLatitude(), 1e-9);
        assertEquals("Road and footpath", near.get(0).getCategories().get(0).getTitle());
        Media media = near.get(0).getMedia().get(0);
        // Type 1 marks an uploaded photo, while a video link comes back as type 2 at 528.
        assertEquals(1, media.getType());
        InputStream in = new URL(media.getLink()).openStream();
        byte[] served = new byte[bytes.length];
        // A single read is expected to return the whole nine-byte file.
        assertEquals(bytes.length, in.read(served));
        in.close();
        assertArrayEquals(bytes, served);

        // Lower-case "lodhi" matches "Lodhi Road", so place search is expected to ignore case and
        // match part of the name.
        List<Incidents> byName = task.byLocationName("lodhi");
        assertEquals(1, byName.size());
        assertEquals("Dark street", byName.get(0).incident.getTitle());
        assertEquals(2, task.all().size());
    }

    @Test
    public void formFieldsReachServerUnderTheirKeys() {
        ReportTask task = factory.createReportTask();
        task.submit(report("Garbage heap", 28.6, 77.2, "Khan Market", "41"));

        ReportCloseFields close = new ReportCloseFields();
        close.setReportId("41");
        close.setReportStatus("Yes");
        // The close fields set only the user-agree answer; the status stays "New", as submitted.
        assertEquals(0, task.updateCustomFields(close).getErrorCode());
        VideoFields video = new VideoFields();
        video.setServerId("41");
        video.addVideo(new String[] {"https://youtu.be/abc"});
        assertEquals(0, task.updateVideoLink(video).getErrorCode());

        Incidents fetched = task.all().get(0);
        assertEquals("New", fetched.customFields.statusField.getFieldResponse());
        // The complaint id is the report id "41" given at submission.
        assertEquals("41", fetched.customFields.complaintIdField.getComplaintId());
        assertEquals("Yes", fetched.customFields.userAgreeField.getUserAgree());
        assertEquals("https://youtu.be/abc", fetched.getMedia().get(0).getLink());
        assertEquals(2, fetched.getMedia().get(0).getType());
    }

    @Test
    public void httpErrorRaisesExceptionCarryingTheBody() {
        VideoFields video = new VideoFields();
        video.setServerId("404");
        video.addVideo(new String[] {"https://youtu.be/x"});
        try {
            // The test relies on the stub answering this server id with HTTP 404.
            factory.createReportTask().updateVideoLink(video);
            fail();
        } catch (NordeviaException e) {
            String message = e.getMessage();
            assertTrue(message.startsWith("404:"));
            // The message takes the form "status:body", so the text after the first colon is
            // parsed as a Response, whose error code is 1.
            Response body = BaseTask.fromString(message.substring(message.indexOf(":") + 1), Response.class);
            assertEquals(1, body.getErrorCode());
        }
    }

    @Test
    public void byUserReturnsTheAuthenticatedUsersReports() {
        // Registers the user with a raw client first, because password authentication below only
        // works for a known account.
        NordeviaHttpClient register = new NordeviaHttpClient();
        for (String[] p : new String[][] {{"task", "login"}, {"action", "new"}, {"email", "a@b.in"},
                {"password", "pw"}, {"name", "Asha"}}) {
            register.setRequestParameters(p[0], p[1]);
        }
        register.sendPostRequest(server.baseUrl() + "/api");
        factory.client.setAuthentication(new PasswordAuthentication("a@b.in", "pw"));
        // The task is created while the factory's client carries authentication; replacing
        // factory.client afterwards leaves this task with the authenticated client, as byUser at
        // 561 relies on.
        ReportTask mine = factory.createReportTask();
        mine.submit(report("Mine", 28.6, 77.2, "Janpath", "1"));
        factory.client = new NordeviaHttpClient();
        factory.createReportTask().submit(report("Anonymous", 28.6, 77.2, "Janpath", "2"));

        List<Incidents> reports = mine.byUser();
        // The anonymous report is not returned, so byUser filters by the authenticated account.
        assertEquals(1, reports.size());
        assertEquals("Mine", reports.get(0).incident.getTitle());
        try {
            // A task built on the fresh, unauthenticated client gets a 401.
            factory.createReportTask().byUser();
            fail();
        } catch (NordeviaException e) {
            assertTrue(e.getMessage().startsWith("401:"));
        }
    }
}
