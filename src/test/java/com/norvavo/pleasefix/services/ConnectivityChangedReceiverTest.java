/*
 * Tests the connectivity receiver together with the services it starts. Each CONNECTIVITY_ACTION
 * broadcast is followed by a 5 s looper advance, after which the started service intents are
 * collected and the services are run by hand. A stub report server backs the tests, and a
 * VideoUploadHandler on /uploads stands in for the video host. Static state shared across tests,
 * VideoUploaderTask.instance and MainApplication.isUploadReportProgressing, is waited on or reset
 * so one test cannot disturb the next.
 */
package com.norvavo.pleasefix.services;

import static com.norvavo.pleasefix.controllers.UploadReportControllerTest.addPending;
import static com.norvavo.pleasefix.controllers.UploadReportControllerTest.logIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.norvavo.pleasefix.MainApplication;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.PendingCommentEntity;
import com.norvavo.pleasefix.models.VideoModel;
import com.norvavo.pleasefix.tasks.VideoUploaderTask;
import com.norvavo.youtubelibs.YTConstants;
import com.nordevia.java.sdk.api.Incident;
import com.nordevia.java.sdk.api.Incidents;
import com.nordevia.java.sdk.api.ReportFields;
import com.nordevia.java.sdk.api.tasks.NordeviaApiTaskFactory;
import com.nordevia.java.sdk.api.tasks.ReportTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.ReportServer;
import stubs.server.VideoUploadHandler;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityChangedReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stands in for the video host; setUp routes /uploads to it, and video() gives back uploaded
     * bytes by id.
     */
    private final VideoUploadHandler host = new VideoUploadHandler();
    private final ReportServer server = ReportServer.start(0, "1.0");
    /**
     * An SDK report client without a login, used to seed a report to comment on and to read all
     * reports back.
     */
    private final ReportTask reports = NordeviaApiTaskFactory.newInstance(server.baseUrl()).createReportTask();

    @Before
    public void setUp() throws InterruptedException {
        // An uploader thread left by an earlier test would take this test's video id and drop it.
        for (int i = 0; i < 200 && VideoUploaderTask.instance != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        server.addHandler("/uploads", host);
        Preferences.loadSettings(app);
        Preferences.domain = server.baseUrl();
        // Points video uploads at the stub server.
        Preferences.youtubeUploadUrl = server.baseUrl() + "/uploads";
        Preferences.saveSettings(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Broadcasts the change, lets its 5 s delay pass and gives the services then started. */
    private List<Intent> connectivityReturns() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Advances the main looper clock by 5 s so that the receiver's delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        List<Intent> started = new ArrayList<Intent>();
        // Drains every started-service intent recorded so far.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(i);
        return started;
    }

    private static Intent of(List<Intent> started, Class<?> service) {
        // Gives the first intent for that service class, or null.
        for (Intent i : started) if (i.getComponent().getClassName().equals(service.getName())) return i;
        return null;
    }

    private static void uploadVideos(List<Intent> started) {
        // Runs the video service's create and one start command directly, because Robolectric only
        // records service starts.
        Robolectric.buildService(VideoUploadService.class, of(started, VideoUploadService.class)).create().startCommand(0, 1);
    }

    /**
     * The video belongs to reportId, a local report, while the comment targets commentedId, a
     * server report.
     */
    private static int addVideoAndComment(int reportId, String path, int commentedId) {
        VideoModel video = new VideoModel();
        video.setReportId(reportId);
        video.setLocalPath(path);
        Database.mVideoDao.addVideo(video);
        PendingCommentEntity comment = new PendingCommentEntity();
        comment.setReportId(commentedId);
        comment.setCommentAuthor("Asha");
        comment.setCommentDescription("Still broken");
        Database.mPendingCommentDao.addPendingComment(comment);
        return reportId;
    }

    @Test
    public void pendingReportCommentAndVideoGoOutWhenConnectivityReturns() throws Exception {
        logIn(server, app);
        Account account = new Account("asha@example.org", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        // Gives the uploader a Google account with a token for the YouTube scope.
        AccountManager.get(app).setAuthToken(account, "oauth2:https://gdata.youtube.com", "token");
        ReportFields commented = new ReportFields();
        commented.fill(new Incident());
        // Submits an empty report to the server so that the pending comment has a target.
        reports.submit(commented);
        File clip = new File(app.getFilesDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{5, 6, 7, 8});
        int id = addVideoAndComment(addPending("Open drain", 0, null, null), clip.getPath(),
                reports.all().get(0).incident.getId());

        List<Intent> started = connectivityReturns();
        Robolectric.buildIntentService(PendingReportService.class, of(started, PendingReportService.class)).create().handleIntent();
        uploadVideos(started);

        // Waits up to 20 s, in 50 ms steps, until the video row is gone and the comment queue is
        // empty.
        for (int i = 0; i < 400 && (Database.mVideoDao.fetchVideoByReportId(id) != null
                || !Database.mPendingCommentDao.fetchPendingComments().isEmpty()); i++) Thread.sleep(50);
        List<Incidents> sent = reports.all();
        // Reports come back with the commented one first and the new Open drain report second.
        assertEquals("Still broken", sent.get(0).getComments().get(0).getDescription());
        assertEquals("Open drain", sent.get(1).incident.getTitle());
        String link = sent.get(1).getMedia().get(0).getLink();
        // The stored link is the watch URL; cutting off its prefix gives the id under which the
        // host kept the bytes.
        assertArrayEquals(new byte[]{5, 6, 7, 8}, host.video(link.substring(YTConstants.YOUTUBE_VIDEO_DOMAIN_WATCH.length())));
        assertTrue(Database.mPendingCommentDao.fetchPendingComments().isEmpty());
    }

    @Test
    public void offlineNothingRunsAndABurstRunsOnceLeavingABusyUploadAlone() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the receiver starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(connectivityReturns().isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        // With a report upload marked busy, two broadcasts 3 s apart form a burst, and the 5 s
        // idle after the second lets the delayed work run.
        MainApplication.isUploadReportProgressing = true;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<Intent> started = connectivityReturns();
        // Reset at once, because the flag is static and would carry into later tests.
        MainApplication.isUploadReportProgressing = false;
        // Exactly one VideoUploadService start, and no PendingReportService start while an upload
        // is busy.
        assertTrue(started.remove(of(started, VideoUploadService.class)));
        assertNull(of(started, VideoUploadService.class));
        assertNull(of(started, PendingReportService.class));
    }

    @Test
    public void commentsWaitForALoginAndTheirReportAndVideosForTheirReportToBeSent() throws Exception {
        // An unsent anonymous report, whose video path does not exist, plus a comment for server
        // report 99, which was never created.
        int id = addVideoAndComment(addPending("Unsent", 1, null, null), "/none.mp4", 99);

        uploadVideos(connectivityReturns());
        Thread.sleep(500);
        // The video row stays because its report has not been sent.
        assertNotNull(Database.mVideoDao.fetchVideoByReportId(id));
        // The comment stays while nobody is logged in.
        assertEquals(1, Database.mPendingCommentDao.fetchPendingComments().size());

        logIn(server, app);
        // After logging in, another connectivity change still leaves the comment queued.
        connectivityReturns();
        Thread.sleep(500);
        assertEquals(1, Database.mPendingCommentDao.fetchPendingComments().size());
    }
}
