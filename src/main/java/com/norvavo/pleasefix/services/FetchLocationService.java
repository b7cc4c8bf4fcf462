/*
 * Syncs location data through FetchLocationController. With a connection, the task saves the
 * location POI data and then sends a location request. Without one, it only saves, so the data
 * stays local until a later run. The response callback is empty.
 */
package com.norvavo.pleasefix.services;

import android.content.Intent;

import com.norvavo.pleasefix.MainApplication;
import com.norvavo.pleasefix.controllers.FetchLocationController;
import com.norvavo.pleasefix.controllers.base.RequestListener;
import com.norvavo.pleasefix.controllers.base.ResponsePayload;

public class FetchLocationService extends SyncServices implements RequestListener {

    private static String CLASS_TAG = FetchLocationService.class.getName();

    public FetchLocationService() {
        super(CLASS_TAG);
        // Asks for the intent to be redelivered if the process is killed mid-task.
        setIntentRedelivery(true);
    }

    @Override
    protected void executeTask(Intent intent) {

        FetchLocationController locController = new FetchLocationController(MainApplication.getApp()
                .getApplicationContext(), this);
        // Saving happens before the request, the same first step the no-connection path takes.
        locController.saveLocPoi();
        locController.locationRequest();

    }

    /**
     * Empty, so the result of locationRequest is never acted on here.
     */
    @Override
    public void handleResponse(ResponsePayload responseObject, int requestCode) {

    }

    @Override
    protected void executeWhenNoNetConnection(Intent intent) {

        // The controller gets the application context instead of the service, so it does not hold
        // a reference to this short-lived service.
        FetchLocationController locController = new FetchLocationController(MainApplication.getApp()
                .getApplicationContext(), this);
        locController.saveLocPoi();
    }

}
