package com.norvavo.pleasefix.videolib;

/**
 * Result of VideoUploadHelper.asyncUpload; called on the upload thread.
 */
public interface VideoUploadListener {

    /**
     * @param videoLink the link of the uploaded video
     */
    public void onSuccessed(String videoLink);

    public void onFailed(String error);

    public void onError(Exception e);
}
