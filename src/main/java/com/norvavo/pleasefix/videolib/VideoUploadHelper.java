/*
 * Turns a local video path into an uploaded video link on a new thread and reports through
 * VideoUploadListener. The token is fetched first; then YTHelper.upload runs on that same thread,
 * so every listener callback arrives off the UI thread. If the token step fails, no upload is
 * attempted.
 */
package com.norvavo.pleasefix.videolib;

import android.content.Context;

import com.norvavo.pleasefix.util.Logger;
import com.norvavo.youtubelibs.YTConstants;
import com.norvavo.youtubelibs.YTHelper;
import com.norvavo.youtubelibs.YouTubeAccountException;
import com.norvavo.youtubelibs.YtVideoUploadListener;

/**
 * Uploads a recorded video to the video host in the background, with the account saved under
 * YT_ACCOUNT (or the first Google account) and the default title and description.
 */
public class VideoUploadHelper {

    private static VideoUploadHelper instance;

    private Context mContext;

    private VideoUploadHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * There is one shared helper; each call swaps in the newest application context.
     */
    public static synchronized VideoUploadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VideoUploadHelper(context);
        } else {
            instance.mContext = context.getApplicationContext();
        }
        return instance;
    }

    public void asyncUpload(final String localPath, final VideoUploadListener listener) {
        new Thread() {
            @Override
            public void run() {
                YTHelper helper = YTHelper.getInstance(mContext);
                String token;
                try {
                    // When no account name was saved, getAccount takes the first Google account
                    // and saves its name for next time.
                    token = helper.getAuthToken(helper.getSharedPreference(YTConstants.YT_ACCOUNT));
                } catch (YouTubeAccountException e) {
                    Logger.writeError(mContext, "Video upload: " + e.getMessage());
                    // The account or token failure is reported through onError, and the thread
                    // ends without uploading.
                    listener.onError(e);
                    return;
                }
                // YTHelper.upload blocks this thread until the upload succeeds, is canceled or
                // fails.
                helper.upload(YTConstants.DEFAULT_VIDEO_TITLE, YTConstants.DEFAULT_VIDEO_DESC, token, localPath, new YtVideoUploadListener() {

                    @Override
                    public void onSuccess(String ytUrl) {
                        // ytUrl is the watch url, not the bare video id.
                        listener.onSuccessed(ytUrl);
                    }

                    @Override
                    public void onCanceled() {
                        // A cancel is reported through onFailed with fixed text, not through
                        // onError.
                        listener.onFailed("Video upload canceled.");
                    }

                    @Override
                    public void onError(Exception exception) {
                        // Upload errors are written to the application log before being forwarded.
                        Logger.writeError(mContext, "Video upload failed: " + exception.getMessage());
                        listener.onError(exception);
                    }
                });
            }
        }.start();
    }
}
