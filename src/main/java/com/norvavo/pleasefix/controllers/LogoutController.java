/*
 * Logs the user out on the server by posting the login task with the action logout from a
 * background LogoutTask. No network check is made before starting. The response is only written to
 * the logs and is not parsed, and the listener then receives the payload under LOGOUT_REQUEST.
 */
package com.norvavo.pleasefix.controllers;

import android.content.Context;
import android.os.AsyncTask;

import com.norvavo.pleasefix.controllers.base.BaseController;
import com.norvavo.pleasefix.controllers.base.RequestListener;
import com.norvavo.pleasefix.util.Logger;
import com.google.analytics.tracking.android.Log;

public class LogoutController extends BaseController {

    private static final String TASK = "login";

    public LogoutController(Context context, RequestListener listener) {
        super(context, listener);
    }

    public void logout() {
        this.setRequestParameters();
        new LogoutTask().execute();
    }

    private void setRequestParameters() {
        this.client.setRequestParameters("task", TASK);
        this.client.setRequestParameters("action", "logout");
        this.client.setRequestParameters("resp", "json");
    }

    class LogoutTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Authentication is attached on the background thread, right before the post.
            setAuthorizedAuthentication(_context);
            String response = client.sendPostRequest(url);
            Log.i("===== Logout response: " + response);
            Logger.writeDebug(_context, "Logout Controller , user is logount with resp: " + response);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The listener is notified before the superclass call, and this class sets no status
            // on the payload.
            if (_requestListener != null)
                _requestListener.handleResponse(_responsePayload, RequestListener.LOGOUT_REQUEST);
            super.onPostExecute(result);
        }
    }
}
