package com.norvavo.youtubelibs;

/**
 * A listener for video upload call backs.
 */
public interface YtVideoUploadListener {

    /**
     * Invoked when the video upload succeeds
     * 
     * @param   ytUrl   The URL of the newly
     *                  uploaded video
     */
    public void onSuccess(String ytUrl);
    
    /**
     * Invoked when cancelation occurs
     */
    public void onCanceled();

    /**
     * Invoked when an error occurs during upload
     * @param exception
     */
    public void onError(Exception exception);
    
}
