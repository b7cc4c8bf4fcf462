package com.norvavo.pleasefix.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * A task that shows a progress dialog with the given message while it runs, then tells the
 * registered callback that it is done.
 */
public abstract class ProgressTask extends AsyncTask<String, Void, Boolean> {

    private ProgressDialog mDialog;
    private ProgressCallback mCallback;

    protected ProgressTask(Activity activity, int message) {
        mDialog = new ProgressDialog(activity);
        mDialog.setMessage(activity.getString(message));
        mDialog.setCancelable(false);
    }

    public void register(ProgressCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        mDialog.show();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mCallback != null) {
            mCallback.execute();
        }
    }
}
