/*
 * Uploads locally stored report videos one at a time on a background thread, then sends each
 * uploaded video's id to the server as the report's video link. Report ids are queued through
 * uploadVideo or uploadVideos, and the thread is started if it is neither running nor alive. run
 * then drains the queue in order, passing each file to VideoUploadHelper and polling a flag that
 * the upload callbacks clear. After a successful upload the video row is saved with status 1 and
 * the link request is sent. Once the queue is empty, rows still at status 1 are resent by
 * UpdateVideoLinkTask, and the VideoUploadService is stopped.
 */
package com.norvavo.pleasefix.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.forms.VideoFields;
import com.norvavo.pleasefix.models.VideoModel;
import com.norvavo.pleasefix.services.VideoUploadService;
import com.norvavo.pleasefix.util.Logger;
import com.norvavo.pleasefix.util.Util;
import com.norvavo.pleasefix.videolib.VideoUploadHelper;
import com.norvavo.pleasefix.videolib.VideoUploadListener;
import com.nordevia.java.sdk.api.json.Response;
import com.nordevia.java.sdk.api.tasks.ReportTask;
import com.nordevia.java.sdk.api.tasks.NordeviaApiTaskFactory;
import com.nordevia.java.sdk.net.PasswordAuthentication;
import com.nordevia.java.sdk.net.NordeviaHttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance is used; at the end of run the static instance is set to null, so the next
 * getInstance call builds a new thread.
 */
public class VideoUploaderTask extends Thread {

    private Context context;
    private List<String> reportIds;
    private VideoModel video;
    protected PowerManager.WakeLock _wakeLock = null;
    protected WifiManager.WifiLock _wifilock = null;
    /**
     * Static flag that is true while run executes; getInstance resets it to false only when it
     * creates a new instance.
     */
    private static boolean isRunning;
    /**
     * Set true before each upload and set false by any of the three callbacks, so run keeps only
     * one upload in flight.
     */
    private boolean isWaiting;
    private String repId;
    public static VideoUploaderTask instance;

    private VideoUploaderTask(Context ctx) {
        context = ctx;
    }

    /**
     * Get instance of UploaderTask.
     *
     * @param ctx
     */
    public static VideoUploaderTask getInstance(Context ctx) {
        // A new object is created only when none exists, so a context passed while an instance is
        // alive is ignored.
        if (instance == null) {
            instance = new VideoUploaderTask(ctx);
            isRunning = false;
        }
        return instance;
    }

    private void setVideoReportIds(List<String> ids) {
        if (ids != null && ids.size() > 0) {
            if (reportIds == null)
                reportIds = new ArrayList<String>();

            // When the queue is empty, the caller's list object itself becomes the queue, so the
            // removals in run take items out of that list. Otherwise the ids are appended with no
            // duplicate check, unlike addVideoReportId.
            if (reportIds.size() > 0) {
                reportIds.addAll(ids);
            } else {
                reportIds = ids;
            }

        }
    }

    public boolean isBusy() {
        return isRunning;
    }

    /*
     * Add new report Id.
     *
     * @param reportId
     */
    private void addVideoReportId(String reportId) {
        // Null or empty ids are ignored, and an id already queued is not added a second time.
        if (reportId != null && !TextUtils.isEmpty(reportId)) {
            if (reportIds == null)
                reportIds = new ArrayList<String>();

            if (reportIds.size() > 0) {
                if (!reportIds.contains(reportId)) {
                    reportIds.add(reportId);
                }
            } else {
                reportIds.add(reportId);
            }

        }
    }

    /**
     * Upload the video of a report.
     *
     * @param reportId
     */
    public void uploadVideo(String reportId) {
        addVideoReportId(reportId);
        // The thread is started only when both checks fail. An id added while run is looping is
        // still handled, because the loop re-reads the queue size before each item.
        if (!isRunning && !isAlive()) {
            start();
        }

    }

    /**
     * Upload the videos of reports.
     *
     * @param ids
     */
    public void uploadVideos(List<String> ids) {
        setVideoReportIds(ids);
        if (!isRunning && !this.isAlive()) {
            this.start();
        }

    }

    @Override
    public void run() {

        isRunning = true;
        try {
            acquireWakeLock();

            if (reportIds != null && reportIds.size() > 0) {

                // Each pass handles the head of the queue and removes it after the wait, whether
                // the upload succeeded or failed, so failed uploads are not retried within this
                // run.
                while (reportIds != null && reportIds.size() > 0) {
                    isWaiting = true;

                    repId = reportIds.get(0);
                    // The id is parsed with Integer.parseInt; a non-numeric id throws, the outer
                    // catch handles it, and the remaining ids are not processed in this run.
                    video = Database.mVideoDao.fetchVideoByReportId(Integer.parseInt(repId));
                    // A report with no video row is dropped at once, without starting an upload or
                    // waiting.
                    if (video == null) {
                        reportIds.remove(0);
                        continue;
                    }
                    VideoUploadHelper.getInstance(context).asyncUpload(video.getLocalPath(), new VideoUploadListener() {

                        @Override
                        public void onSuccessed(String result) {
                            Logger.writeWarning(context, "Video uploaded successfully.");

                            // Status 1 means the file is uploaded but the link is not yet
                            // confirmed. This is the status the sweep after the loop fetches, so a
                            // failed link request leaves the row in place to be retried.
                            video.setVideoId(result);
                            video.setStatus(1);
                            Database.mVideoDao.updateVideoByReportId(video.getReportId(), video);

                            NordeviaApiTaskFactory apiFactory = NordeviaApiTaskFactory.newInstance(Preferences.domain);
                            apiFactory.client = new NordeviaHttpClient();
                            Log.i("NordeviaApi", "Domain: " + Preferences.domain);
                            apiFactory.client.setConnectionTimeout(60000);
                            apiFactory.client.setSocketTimeout(60000);

                            // API authentication
                            setAuthentication(apiFactory.client);

                            Response response;
                            ReportTask icTask = apiFactory.createReportTask();
                            VideoFields fields = new VideoFields();
                            fields.setServerId(String.valueOf(video.getServerId()));

                            // The duplicate id takes precedence. For example, a server id of 42
                            // with a duplicate id of "7" sends "7", and a null or empty duplicate
                            // id sends "42".
                            if (video.getReportDupId() != null && video.getReportDupId().length() > 0) {
                                fields.setServerId(video.getReportDupId());
                            }

                            String videos[] = {video.getVideoId()};
                            fields.addVideo(videos);

                            response = icTask.updateVideoLink(fields);

                            // Error code 0 updates the report by its duplicate id and deletes the
                            // video row, so the status-1 sweep will not send this link again.
                            if (response.getErrorCode() == 0) {
                                Database.mReportDao.updateReportForVideoLink(video.getReportDupId(), video.getVideoId());
                                Logger.writeInfo(context, "Updating video link successfully.");
                                Database.mVideoDao.deleteVideoByReportId(video.getReportId());
                            } else {
                                Logger.writeInfo(context, "Updating video link failed, details: " + response.getErrorMessage());
                            }

                            // The flag is cleared only after the database and network work, so run
                            // moves to the next id only when this report is finished.
                            isWaiting = false;
                        }

                        @Override
                        public void onFailed(String result) {
                            Log.i("Video Upload Activity", "Video Upload failed");
                            isWaiting = false;
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.i("Video Upload Activity", "Video Upload error: " + e.getMessage());
                            isWaiting = false;
                        }
                    });

                    // Polls the flag once a second, and exceptions thrown during the sleep are
                    // ignored.
                    while (isWaiting) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ex) {

                        }
                    }

                    reportIds.remove(0);
                }
            }

            // Sweeps every row at status 1, which includes rows left over from earlier runs whose
            // link request failed, but only when Util.isConnected reports a connection.
            if (Util.isConnected(context)) {
                List<VideoModel> videos = Database.mVideoDao.fetchVideoByStatus(1);
                if (videos != null && videos.size() > 0) {
                    UpdateVideoLinkTask task = new UpdateVideoLinkTask(videos);
                    task.execute();
                }
            }

            // The locks are released on both the normal path and the exception path.
            releaseWakeLock();
        } catch (Exception ex) {
            Logger.writeError(context, "Video upload task failed: " + ex.getMessage());
            releaseWakeLock();
        }

        // These steps run last, so after the locks are released getInstance can create a new
        // thread and the service is stopped. UpdateVideoLinkTask may still be running at this
        // point.
        isRunning = false;
        instance = null;
        Logger.writeInfo(context, "Video Upload Task Completed");
        context.stopService(new Intent(context, VideoUploadService.class));
    }

    /**
     * Added authentication for Basic auth or cookie authentication.
     *
     * @param client
     */
    public void setAuthentication(NordeviaHttpClient client) {

        // No credentials are set unless the user is authenticated. loginWith 0 uses basic
        // authentication with the stored password, and any other value sends the saved cookie
        // header. An empty password or cookie leaves the client without credentials.
        if (Preferences.isAuthenticated) {
            if (Preferences.loginWith == 0) {
                String strPassword = Preferences.getLoginPassword(context);

                if (strPassword != null && strPassword.length() > 0) {
                    PasswordAuthentication pwdAuthentication = new PasswordAuthentication(Preferences.loginEmail, strPassword);
                    client.setAuthentication(pwdAuthentication);
                }
            } else {
                if (Preferences.authAutoLoginCookie != null && Preferences.authAutoLoginCookie.trim().length() > 0) {
                    Log.i(getClass().getSimpleName(), "====== Header Cookie set");
                    client.addRequestHeader("Cookie", Preferences.authAutoLoginCookie);
                } else {
                    Log.e(getClass().getSimpleName(), "setAuthAutoLoginCookie : unable to set cookie as cookie is empty.");
                }
            }

        }
    }

    /**
     * Both locks are created lazily by their getters on first use.
     */
    private void acquireWakeLock() {
        getWakeLock().acquire();
        getWifiLock().acquire();
    }

    /**
     * Each lock is released only if it is held, because releasing a reference-counted wake lock
     * that is not held throws a RuntimeException.
     */
    private void releaseWakeLock() {
        if (getWifiLock() != null) {
            if (getWifiLock().isHeld())
                getWifiLock().release();
        }

        if (getWakeLock() != null) {
            if (getWakeLock().isHeld())
                getWakeLock().release();
        }
    }

    public PowerManager.WakeLock getWakeLock() {
        if (_wakeLock == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A SCREEN_DIM_WAKE_LOCK keeps the CPU running with the screen dimmed; the lock tag is
            // the simple class name of the context.
            _wakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, context.getClass().getSimpleName());
        }

        return _wakeLock;
    }

    public WifiManager.WifiLock getWifiLock() {
        if (_wifilock == null) {
            WifiManager mgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            _wifilock = mgr.createWifiLock(WifiManager.WIFI_MODE_FULL, context.getClass().getSimpleName());
        }

        return _wifilock;
    }

    /**
     * Resends the link request for rows already uploaded, outside the upload thread. Each row is
     * wrapped in its own try block, so one failure does not stop the remaining rows, and the
     * result is always true.
     */
    public class UpdateVideoLinkTask extends AsyncTask<Void, Void, Boolean> {
        private List<VideoModel> videos;

        public UpdateVideoLinkTask(List<VideoModel> videos) {
            this.videos = videos;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (this.videos != null) {
                    // An empty list returns true early, and onPostExecute still runs afterwards.
                    if (this.videos.size() == 0) {
                        return true;
                    }
                    for (VideoModel model : videos) {
                        try {
                            NordeviaApiTaskFactory apiFactory = NordeviaApiTaskFactory.newInstance(Preferences.domain);
                            apiFactory.client = new NordeviaHttpClient();
                            Log.i("NordeviaApi", "Domain: " + Preferences.domain);
                            apiFactory.client.setConnectionTimeout(60000);
                            apiFactory.client.setSocketTimeout(60000);

                            // API authentication
                            setAuthentication(apiFactory.client);

                            Response response;
                            ReportTask icTask = apiFactory.createReportTask();
                            VideoFields fields = new VideoFields();
                            fields.setServerId(String.valueOf(model.getServerId()));
                            if (model.getReportDupId() != null && model.getReportDupId().length() > 0) {
                                fields.setServerId(model.getReportDupId());
                            }

                            String videos[] = {model.getVideoId()};
                            fields.addVideo(videos);

                            response = icTask.updateVideoLink(fields);

                            if (response.getErrorCode() == 0) {
                                Database.mReportDao.updateReportForVideoLink(model.getReportDupId(), model.getVideoId());
                                Logger.writeInfo(context, "Updating video link successfully.");
                                Database.mVideoDao.deleteVideoByReportId(model.getReportId());
                            } else {
                                Logger.writeInfo(context, "Updating video link failed, details: " + response.getErrorMessage());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // The service is stopped again once the sweep finishes, possibly after run has
                // already stopped it; any exception is ignored.
                context.stopService(new Intent(context, VideoUploadService.class));
            } catch (Exception ex) {

            }

        }
    }

}
