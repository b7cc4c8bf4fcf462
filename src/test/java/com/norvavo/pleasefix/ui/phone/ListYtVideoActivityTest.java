/*
 * Checks the screen that lists locally stored videos for YouTube upload. setUp points both the API
 * domain and the upload URL at a local ReportServer and adds a Google account with a cached token.
 * It submits two reports and stores one video row whose report id and server id both hold the
 * first report's id. One test previews the video, then cancels one delete and confirms another.
 * The other declines the upload terms, then accepts them, and expects the uploaded link on the
 * second report, serverId.
 */
package com.norvavo.pleasefix.ui.phone;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.nordevia.java.sdk.api.Incident;
import com.nordevia.java.sdk.api.Incidents;
import com.nordevia.java.sdk.api.Media;
import com.nordevia.java.sdk.api.ReportFields;
import com.nordevia.java.sdk.api.tasks.NordeviaApiTaskFactory;
import com.nordevia.java.sdk.api.tasks.ReportTask;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.models.VideoModel;
import com.norvavo.youtubelibs.YTUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.server.ReportServer;
import stubs.server.VideoUploadHandler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListYtVideoActivityTest {
    private Context context;
    private ReportServer server;
    private File clip;
    private int serverId;
    private int rowId;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = ReportServer.start(0, "0");
        Preferences.loadSettings(context);
        Preferences.domain = server.baseUrl();
        Preferences.youtubeUploadUrl = server.baseUrl() + VideoUploadHandler.PATH;
        Preferences.saveSettings(context);
        Account account = new Account("me@example.com", "com.google");
        shadowOf(AccountManager.get(context)).addAccount(account);
        // The token is cached for this account and scope, so the app's request for it can be
        // answered from the cache.
        AccountManager.get(context).setAuthToken(account, "oauth2:https://gdata.youtube.com", "token-1");

        Incident incident = new Incident();
        incident.setTitle("Open drain");
        ReportFields fields = new ReportFields();
        fields.fill(incident);
        reports().submit(fields);
        // Another user's report holds the server id equal to the phone's row id, which the app sent.
        rowId = reports().all().get(0).incident.getId();
        fields.setReportId(String.valueOf(rowId));
        reports().submit(fields);
        // Index 1 of all() is taken as the second report submitted.
        serverId = reports().all().get(1).incident.getId();

        clip = new File(context.getFilesDir(), "clip.mp4");
        // 3000 zero bytes give the video row a real file that exists at its local path.
        Files.write(clip.toPath(), new byte[3000]);
        VideoModel video = new VideoModel();
        // Both ids hold rowId, yet the upload test expects the link on the report with serverId.
        video.setReportId(rowId);
        video.setServerId(rowId);
        video.setLocalPath(clip.getPath());
        video.setTitle("Drain clip");
        // addVideo must return true, or the tests would start without a row to list.
        assertTrue(Database.mVideoDao.addVideo(video));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ReportTask reports() {
        return NordeviaApiTaskFactory.newInstance(server.baseUrl()).createReportTask();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Builds the view for row 0 straight from the adapter with no recycled view.
     */
    private static View row(ListYtVideoActivity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        return list.getAdapter().getView(0, null, list);
    }

    private static int rows(ListYtVideoActivity activity) {
        return ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount();
    }

    @Test
    public void videoIsListedPreviewedAndDeletedAfterConfirming() {
        ListYtVideoActivity activity = Robolectric.buildActivity(ListYtVideoActivity.class).setup().get();
        View row = row(activity);
        assertEquals("Drain clip", ((TextView) row.findViewById(R.id.yt_video_title)).getText().toString());

        row.findViewById(R.id.yt_video_preview).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        VideoPreviewActivity player = Robolectric.buildActivity(VideoPreviewActivity.class, preview).setup().get();
        VideoView videoView = (VideoView) player.findViewById(R.id.preview_video_view);
        assertEquals(clip.getPath(), shadowOf(videoView).getVideoPath());

        row.findViewById(R.id.yt_video_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button cancels, so the row is still listed.
        assertEquals(1, rows(activity));
        row.findViewById(R.id.yt_video_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(activity));
        // A confirmed delete also removes the stored video for that report id.
        assertNull(Database.mVideoDao.fetchVideoByReportId(rowId));
    }

    /**
     * Finds the first media item of type 2 whose link has the fixed watch prefix, and returns true
     * only if it sits on the serverId report. It returns false if no such item exists.
     */
    private boolean linkedOnServer() {
        for (Incidents item : reports().all()) {
            for (Media media : item.getMedia()) {
                if (media.getType() == 2 && media.getLink().startsWith("https://www.youtube.com/watch?v=vid")) {
                    return item.incident.getId() == serverId;
                }
            }
        }
        return false;
    }

    @Test
    public void firstUploadAsksForTheTermsThenUploadsAndLinksTheVideo() throws Exception {
        ListYtVideoActivity activity = Robolectric.buildActivity(ListYtVideoActivity.class).setup().get();
        View row = row(activity);

        row.findViewById(R.id.yt_video_upload).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        // Declining closes the terms dialog without recording acceptance.
        terms.findViewById(R.id.notagree).performClick();
        assertFalse(terms.isShowing());
        assertFalse(YTUtil.isUserAcceptedYoutubeAccessed(context));

        // The terms appear again on the second tap because they were not accepted.
        row.findViewById(R.id.yt_video_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        // A finished upload removes the row from the list. The wait gives the upload to the local
        // handler time to complete.
        waitFor(() -> rows(activity) == 0);
        assertTrue(linkedOnServer());
        assertTrue(YTUtil.isUserAcceptedYoutubeAccessed(context));
    }
}
