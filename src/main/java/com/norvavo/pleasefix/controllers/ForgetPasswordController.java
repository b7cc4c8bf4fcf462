/*
 * Sends a forgot-password request for an email address and reports the parsed response to the
 * RequestListener under FORGOT_PASSWORD_REQUEST. requestResetPassword fills the request parameters
 * on the client from BaseController before starting ResetPasswordTask, which posts them to url on
 * a background thread; offline, the listener gets the current payload and no request is made.
 */
package com.norvavo.pleasefix.controllers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norvavo.pleasefix.controllers.base.BaseController;
import com.norvavo.pleasefix.controllers.base.RequestListener;
import com.norvavo.pleasefix.util.Logger;
import com.nordevia.java.sdk.NordeviaException;

public class ForgetPasswordController extends BaseController {
    /**
     * Sent as the task parameter of every reset request.
     */
    private static final String TASK = "login";

    public ForgetPasswordController(Context context, RequestListener listener) {
        super(context, listener);
    }

    public void requestResetPassword(String emailId) {
        if (isNetworkAvailable ) {
            setRequestParameters(emailId);
            new ResetPasswordTask().execute();
        } else {
            if (_requestListener != null) {
                _requestListener.handleResponse(_responsePayload,
                        RequestListener.FORGOT_PASSWORD_REQUEST);
            }
        }
    }

    private void setRequestParameters(String email) {
        client.setRequestParameters("task", TASK);
        client.setRequestParameters("action", "forgot");
        client.setRequestParameters("resetemail", email);
        // These are set on the client held by BaseController, so this must run before the task
        // posts.
        client.setRequestParameters("resp", "json");
    }

    /**
     * ResetPasswordTask Class to make a http call.
     * */
    class ResetPasswordTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                String response = client.sendPostRequest(url);
                parseJsonResponse(response);
            } catch (NordeviaException e) {
                Logger.writeError(_context, "Forgot password processing failed, message: "+e.getMessage());
                e.printStackTrace();
                Log.e("====", "Exception message: " + e.getMessage());
                String message = e.getMessage();
                // An error message is expected to carry the response body after its first colon;
                // for example "Error: {...}" yields " {...}", and a message with no colon gives
                // indexOf -1, so substring(0) keeps the whole message.
                message = message.substring(message.indexOf(":") + 1);
                // The error body goes through the same parser as a successful response, so the
                // listener reads both cases from the payload.
                parseJsonResponse(message);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (_requestListener != null) {
                _requestListener.handleResponse(_responsePayload,
                        RequestListener.FORGOT_PASSWORD_REQUEST);
            }
        }
    }

}
