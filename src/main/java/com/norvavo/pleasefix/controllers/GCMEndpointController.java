/*
 * Registers the device's push endpoint with the server. The constructor loads settings and builds
 * an HTTP client aimed at the GCM endpoint URL, endpointRequest fills the POST parameters from
 * device details, saved preferences and the caller's bundle, and a RegisterTask sends them off the
 * main thread. Whether the post succeeds or throws, the body goes to parseJsonResponse. The
 * listener then receives the shared _responsePayload with code 102. Without network the listener
 * gets the same payload and code at once, and no request is made.
 */
package com.norvavo.pleasefix.controllers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.norvavo.pleasefix.MainApplication;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.controllers.base.BaseController;
import com.norvavo.pleasefix.controllers.base.RequestListener;
import com.nordevia.java.sdk.NordeviaException;
import com.nordevia.java.sdk.net.NordeviaHttpClient;
import com.ixdarel.util.util.Util;

public class GCMEndpointController extends BaseController {

    private static final String TASK  = "endpoint";

    public GCMEndpointController(Context context, RequestListener listener) {
        super(context, listener);
        this.initializedHttpClient();
    }

    /**
     * Settings are loaded before they are read, so the URL and the phone number come from storage.
     * The url first taken from domain is overwritten at the end, which leaves gcmEndpointUrl as
     * the request target.
     */
    private void initializedHttpClient(){

        Preferences.loadSettings(this._context);
        this.url = Preferences.domain;
        this.client = new NordeviaHttpClient();
        // Both timeouts are 30000 ms, so a stalled connect or read ends the request after 30
        // seconds.
        this.client.setConnectionTimeout(30000);
        this.client.setSocketTimeout(30000);
        this.url = Preferences.gcmEndpointUrl;
    }


    public void endpointRequest(Bundle bundle) {
        if (isNetworkAvailable) {
            // Parameters go onto the shared client before the task starts, because the task only
            // posts what the client already holds.
            setRequestParameters(bundle);
            new RegisterTask().execute();
        } else {
            if ( this._requestListener != null)
                this._requestListener.handleResponse(this._responsePayload, 102);
        }
    }

    private void setRequestParameters(Bundle bundle) {
        this.client.setRequestParameters("task", TASK);
        this.client.setRequestParameters("transport", "android");
        this.client.setRequestParameters("OSVersion", Build.VERSION.RELEASE );
        this.client.setRequestParameters("DeviceModel",  android.os.Build.MODEL);
        this.client.setRequestParameters("phone", Preferences.phonenumber);
        this.client.setRequestParameters("resp", "json");
        String email = Util.getEmail(MainApplication.getApp().getApplicationContext()); // Get Device Email Address;
        // DeviceUsername is sent only when an email was found; a null or empty result leaves the
        // parameter out.
        if(!TextUtils.isEmpty(email))
            this.client.setRequestParameters("DeviceUsername", email);

        String appVersion = Util.getAppVersion(MainApplication.getApp().getApplicationContext());
        this.client.setRequestParameters("AppVersion", appVersion);
        // The bundle supplies endpoint and user_id, and Bundle.getString yields null for a key
        // that is absent.
        this.client.setRequestParameters("endpoint", bundle.getString("endpoint"));
        this.client.setRequestParameters("deviceid", Util.getDeviceIMEI(MainApplication.getApp().getApplicationContext()));
        this.client.setRequestParameters("app_name", MainApplication.getApp().getApplicationContext().getString(R.string.app_name));
        this.client.setRequestParameters("user_id", bundle.getString("user_id"));
    }

    class RegisterTask  extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try{
                String response = client.sendPostRequest(url);
                Log.i("GCMEndpointController", "====== Response: \n"+ response );
                parseJsonResponse(response);
            }catch (NordeviaException e) {
                e.printStackTrace();
                Log.i("GCMEndpointController", "====== NordeviaException: \n"+ e.getMessage());
                Log.e("====", "Exception message: "+e.getMessage());
                // The response body follows the first ':' of the exception message
                String message = e.getMessage();
                // With no ':' in the message, indexOf gives -1 and the substring starts at 0, so
                // the whole message is parsed; for "Error:{...}" only "{...}" is parsed.
                message = message.substring(message.indexOf(":") +1);
                parseJsonResponse(message);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after the post or its failure, so the listener sees whatever
            // parseJsonResponse left in the payload.
            if (_requestListener != null)
                _requestListener.handleResponse(_responsePayload, 102);
        }
    }

}
