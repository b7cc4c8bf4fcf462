/*
 * Runs the comment, category, location and version tasks against a ReportServer stub. Before each
 * test a fresh server is started on a free port, advertising version 1.3.0, and a task factory is
 * built on its base URL; every task the factory creates talks to that server. The server is
 * stopped after each test, so reports and comments do not carry over between tests.
 */
package com.nordevia.java.sdk.api.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordevia.java.sdk.api.Comment;
import com.nordevia.java.sdk.api.CommentFields;
import com.nordevia.java.sdk.api.Incident;
import com.nordevia.java.sdk.api.Location;
import com.nordevia.java.sdk.api.ReportFields;
import com.norvavo.pleasefix.forms.VersionCheckFields;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.server.ReportServer;

public class ApiTasksTest {

    private ReportServer server;
    private NordeviaApiTaskFactory factory;

    @Before
    public void setUp() {
        // Port 0 lets the system pick a free port, and baseUrl reports the one chosen.
        server = ReportServer.start(0, "1.3.0");
        factory = NordeviaApiTaskFactory.newInstance(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void commentIsAddedToItsReport() {
        Incident incident = new Incident();
        incident.setTitle("Leak");
        ReportFields report = new ReportFields();
        report.fill(incident);
        factory.createReportTask().submit(report);
        // The report's id is assigned by the server, so it is read back from the listing before
        // the comment is tied to it.
        int id = factory.createReportTask().all().get(0).incident.getId();

        Comment comment = new Comment();
        comment.setAuthor("Ravi");
        comment.setDescription("Still leaking");
        comment.setReportId(id);
        CommentFields fields = new CommentFields();
        fields.fill(comment);
        fields.setEmail("ravi@x.in");
        // An error code of 0 means the server accepted the comment.
        assertEquals(0, factory.createCommentTask().submit(fields).getErrorCode());

        // Comments come nested in the report listing, so the stored description and report id are
        // checked there.
        List<Comment> comments = factory.createReportTask().all().get(0).getComments();
        assertEquals("Still leaking", comments.get(0).getDescription());
        assertEquals(id, comments.get(0).getReportId());
    }

    @Test
    public void categoriesAndPointsOfInterestAreFetched() {
        assertFalse(factory.createCategoryTask().all().isEmpty());
        List<Location> pois = factory.createLocationTask().all();
        assertEquals("Connaught Place", pois.get(0).getName());
        // Point-of-interest latitude comes back as a string, not a number.
        assertEquals("28.6315", pois.get(0).getLatitude());
    }

    @Test
    public void olderVersionIsOfferedAnUpgradeItCanDownload() throws Exception {
        VersionTask task = factory.createVersionTask();
        VersionCheckFields fields = new VersionCheckFields();
        fields.setVersion("1.2.9");
        fields.setOSVersion("14");
        fields.setTransport("android");
        // checkVersion returns the raw reply, and parseJsonResponse turns it into a
        // VersionCheckResponse.
        VersionTask.VersionCheckResponse reply = task.parseJsonResponse(task.checkVersion(fields));
        // 1.2.9 is older than the server's 1.3.0, so an upgrade is offered; reading one byte shows
        // that the download URL is served.
        assertEquals("upgrade", reply.getActionType());
        assertEquals("1.3.0", reply.getVersion());
        InputStream in = new URL(reply.getUrl()).openStream();
        assertTrue(in.read() >= 0);
        in.close();

        fields.setVersion("1.3.0");
        // An equal version gets "none".
        assertEquals("none", task.parseJsonResponse(task.checkVersion(fields)).getActionType());
    }
}
