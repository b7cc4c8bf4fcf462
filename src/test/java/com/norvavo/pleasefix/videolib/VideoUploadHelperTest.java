/*
 * Tests video upload against a stub ReportServer whose /uploads path is served by
 * VideoUploadHandler, which holds the uploaded bytes. setUp writes a 600 KiB random clip, points
 * Preferences.domain and youtubeUploadUrl at the stub and adds a Google account with a stored
 * token. One test runs VideoUploadService end to end and checks that the link is stored locally
 * and on the report server. The others call VideoUploadHelper.asyncUpload directly to check
 * resuming after a failed chunk and how failures reach the listener.
 */
package com.norvavo.pleasefix.videolib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.ReportEntity;
import com.norvavo.pleasefix.models.VideoModel;
import com.norvavo.pleasefix.services.VideoUploadService;
import com.norvavo.youtubelibs.Internal500ResumeException;
import com.norvavo.youtubelibs.YTConstants;
import com.norvavo.youtubelibs.YouTubeAccountException;
import com.nordevia.java.sdk.api.Incident;
import com.nordevia.java.sdk.api.Media;
import com.nordevia.java.sdk.api.ReportFields;
import com.nordevia.java.sdk.api.tasks.NordeviaApiTaskFactory;
import com.nordevia.java.sdk.api.tasks.ReportTask;
import com.nordevia.java.sdk.net.NordeviaHttpClient;
import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.ReportServer;
import stubs.server.VideoUploadHandler;

@RunWith(RobolectricTestRunner.class)
public class VideoUploadHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Serves /uploads either directly or behind a failing wrapper, and lets the tests read back
     * the bytes stored under a video id.
     */
    private final VideoUploadHandler host = new VideoUploadHandler();
    private ReportServer server;
    private File video;
    /**
     * 600 * 1024 = 614400 bytes; the fixed seed 7 gives the same content every run.
     */
    private final byte[] bytes = new byte[600 * 1024];

    @Before
    public void setUp() throws Exception {
        server = ReportServer.start(0, "1.0");
        Preferences.domain = server.baseUrl();
        // Sends uploads to the stub instead of any outside host.
        Preferences.youtubeUploadUrl = server.baseUrl() + "/uploads";
        new Random(7).nextBytes(bytes);
        video = new File(app.getFilesDir(), "clip.mp4");
        Files.write(video.toPath(), bytes);
        Account account = new Account("me@example.com", "com.google");
        // The account and its token for that scope string are what the upload uses; removing the
        // account later yields a YouTubeAccountException.
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "oauth2:https://gdata.youtube.com", "token-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void videoOfSentReportIsUploadedAndLinkedToTheReport() throws Exception {
        server.addHandler("/uploads", host);
        ReportFields fields = new ReportFields();
        Incident incident = new Incident();
        incident.setTitle("Open drain");
        fields.fill(incident);
        // The id "dup-1" links the server report, the local ReportEntity and the VideoModel row.
        fields.setReportId("dup-1");
        NordeviaApiTaskFactory factory = NordeviaApiTaskFactory.newInstance(server.baseUrl());
        factory.client = new NordeviaHttpClient();
        ReportTask task = factory.createReportTask();
        assertEquals(0, task.submit(fields).getErrorCode());
        ReportEntity report = new ReportEntity();
        report.setIncident(incident);
        report.setReportDupId("dup-1");
        // 3 is the pending value that the My reports test lists as sent.
        report.setPending(3);
        int reportId = (int) Database.mReportDao.addNewReport(report);
        VideoModel model = new VideoModel();
        model.setReportId(reportId);
        model.setLocalPath(video.getPath());
        model.setReportDupId("dup-1");
        Database.mVideoDao.addVideo(model);

        Robolectric.buildService(VideoUploadService.class,
                new Intent().putExtra("report_id", String.valueOf(reportId))).create().startCommand(0, 1);
        // Removal of the video row for the report marks the end of the upload. The loop fails
        // after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (Database.mVideoDao.fetchVideoByReportId(reportId) != null) {
            assertTrue("upload timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }

        // The link is the watch prefix followed by the video id, and that id fetches the host's
        // copy for a byte-for-byte check. On the server the report's first media has type 2 and
        // the same link.
        String link = Database.mMediaDao.fetchReportVideo(reportId).get(0).getLink();
        assertTrue(link.startsWith(YTConstants.YOUTUBE_VIDEO_DOMAIN_WATCH));
        String videoId = link.substring(YTConstants.YOUTUBE_VIDEO_DOMAIN_WATCH.length());
        assertArrayEquals(bytes, host.video(videoId));
        Media media = task.all().get(0).getMedia().get(0);
        assertEquals(2, media.getType());
        assertEquals(link, media.getLink());
    }

    @Test
    public void brokenChunkIsResumedFromWhatTheHostHolds() throws Exception {
        // Only the second PUT is refused with 503. All other requests go to the host, so the full
        // bytes can arrive only if the helper resumes from what the host already holds.
        AtomicInteger puts = new AtomicInteger();
        server.addHandler("/uploads", ex -> {
            if ("PUT".equals(ex.getRequestMethod()) && puts.incrementAndGet() == 2) {
                refuse(ex, 503);
            } else {
                host.handle(ex);
            }
        });
        String link = (String) upload();
        assertArrayEquals(bytes, host.video(link.substring(YTConstants.YOUTUBE_VIDEO_DOMAIN_WATCH.length())));
        // Runs broadcasts posted to the main thread before the recorded ones are read. The last
        // must report progress 100.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("refress_dialog_progress_state", sent.get(sent.size() - 1).getAction());
        assertEquals(100, sent.get(sent.size() - 1).getIntExtra("progress", 0));
    }

    @Test
    public void failuresReachTheListenerAsErrors() throws Exception {
        // Every PUT gets 500, which must reach onError as an Internal500ResumeException.
        server.addHandler("/uploads", ex -> {
            if ("PUT".equals(ex.getRequestMethod())) {
                refuse(ex, 500);
            } else {
                host.handle(ex);
            }
        });
        assertTrue(upload() instanceof Internal500ResumeException);

        // With no account left, the same call must fail with a YouTubeAccountException.
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        assertTrue(upload() instanceof YouTubeAccountException);
    }

    private static void refuse(HttpExchange ex, int status) throws java.io.IOException {
        // The body is read in full before replying, so the client finishes writing. A length of -1
        // sends the status with no response body.
        ex.getRequestBody().readAllBytes();
        ex.sendResponseHeaders(status, -1);
        ex.close();
    }

    /** The link on success, else the failure. */
    private Object upload() throws Exception {
        // Completes with whichever callback fires first, waiting up to 20 seconds and throwing a
        // TimeoutException if none does. onFailed also gives a String, so a String result alone
        // does not prove success.
        CompletableFuture<Object> result = new CompletableFuture<>();
        VideoUploadHelper.getInstance(app).asyncUpload(video.getPath(), new VideoUploadListener() {
            public void onSuccessed(String link) { result.complete(link); }
            public void onFailed(String error) { result.complete(error); }
            public void onError(Exception e) { result.complete(e); }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

}
