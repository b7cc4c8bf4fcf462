/*
 * Registers the device's push endpoint with the server. executeTask puts three values into a
 * Bundle: the stored phone number, the GCM registration id read from GCMController, and the user
 * id as a string. It hands that Bundle to GCMEndpointController.endpointRequest. The request
 * listener only logs the request code, so nothing is done with the response.
 */
package com.norvavo.pleasefix.services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.controllers.GCMEndpointController;
import com.norvavo.pleasefix.controllers.base.RequestListener;
import com.norvavo.pleasefix.controllers.base.ResponsePayload;
import com.norvavo.pleasefix.gcm.GCMController;

public class EndpointService extends SyncServices {


    /**
     * Used both as the worker name passed to the superclass and as the log tag.
     */
    private static String CLASS_TAG = EndpointService.class.getName();

    public EndpointService() {
        super(CLASS_TAG);
        // Asks for the intent to be redelivered if the process is killed before the task finishes.
        setIntentRedelivery(true);

    }

    @Override
    protected void executeTask(Intent intent) {

        // The anonymous listener only logs the request code, so the response payload is ignored.
        GCMEndpointController ctrl = new GCMEndpointController(getApplicationContext(), new RequestListener() {

            @Override
            public void handleResponse(ResponsePayload responseObject, int requestCode) {
                Log.v(CLASS_TAG, "requestCode: " + requestCode);
            }
        });

        Bundle bundle = new Bundle();
        bundle.putString("phone", Preferences.phonenumber);

        GCMController gcmConroller = new GCMController(getApplicationContext());
        // Passed on as is, even when no registration id has been stored yet.
        String regid = gcmConroller.getRegistrationId();
        bundle.putString("endpoint", regid);
        // userId is converted with String.valueOf, so the server receives it as text.
        bundle.putString("user_id", String.valueOf(Preferences.userId));
        ctrl.endpointRequest(bundle);

    }

    /**
     * Left empty, so without a connection this service sends nothing and keeps no record of the
     * attempt.
     */
    @Override
    protected void executeWhenNoNetConnection(Intent intent) {

    }
}
