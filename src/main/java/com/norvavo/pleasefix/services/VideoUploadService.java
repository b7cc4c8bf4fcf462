/*
 * Android service that hands videos of already submitted reports to the VideoUploaderTask
 * singleton for upload. Each start first checks connectivity and stops the service when offline.
 * Otherwise it uploads the report named by the report_id extra; with no such extra, or no intent
 * at all, it uploads every video the database lists for a submitted report.
 */
package com.norvavo.pleasefix.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.models.VideoModel;
import com.norvavo.pleasefix.tasks.VideoUploaderTask;
import com.norvavo.pleasefix.util.Util;

import java.util.List;

/**
 * Attempting to submit videos to respective Reports.
 */
public class VideoUploadService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service, so clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        Log.v("VideoUploadService", "VideoUploadService onCreate called.");
        super.onCreate();
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        if (!Util.isConnected(getApplicationContext())) {
            //stopping the service if the device is not connected to any network.
            //onDestroy() will be invoked.
            stopSelf();
        } else {
            // The platform passes a null intent when it restarts the service, so in that case the
            // whole backlog of pending videos is uploaded.
            if (intent == null) {
                Log.v("VideoUploadService",
                        "VideoUploadService Intent is null.");
                List<VideoModel> videoModels = Database.mVideoDao.fetchAllVideosReportAlreadySubmitted();
                if (videoModels != null && videoModels.size() > 0) {
                    for (VideoModel vModel : videoModels) {
                        VideoUploaderTask.getInstance(getApplicationContext()).uploadVideo(String.valueOf(vModel.getReportId()));
                    }
                } else {
                    // The service stops itself only when there is nothing to upload; once uploads
                    // are started it keeps running.
                    stopSelf();
                }
            } else {
                // The extra is already a String report id, while database entries turn their
                // numeric report id into a String before the same upload call.
                if (intent.hasExtra("report_id")) {
                    String reportId = intent.getStringExtra("report_id");
                    VideoUploaderTask.getInstance(getApplicationContext()).uploadVideo(reportId);
                } else {
                    List<VideoModel> videoModels = Database.mVideoDao.fetchAllVideosReportAlreadySubmitted();
                    if (videoModels != null && videoModels.size() > 0) {
                        for (VideoModel vModel : videoModels) {
                            VideoUploaderTask.getInstance(getApplicationContext()).uploadVideo(String.valueOf(vModel.getReportId()));
                        }
                    } else {
                        stopSelf();
                    }
                }
            }
            super.onStart(intent, startId);
        }
    }

}
