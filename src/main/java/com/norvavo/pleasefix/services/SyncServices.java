package com.norvavo.pleasefix.services;

import android.app.IntentService;
import android.content.Intent;

import com.norvavo.pleasefix.MainApplication;
import com.norvavo.pleasefix.util.Util;

/**
 * Base of the background services: runs executeTask when connected, otherwise
 * executeWhenNoNetConnection, and then broadcasts SYNC_SERVICES_ACTION with the package name. When
 * offline the broadcast carries status MainApplication.NO_INTERNET_CONNECTION.
 */
public abstract class SyncServices extends IntentService {

    public static final String SYNC_SERVICES_ACTION = "sync_services_action";

    public SyncServices(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent statusIntent = new Intent(SYNC_SERVICES_ACTION);
        if (Util.isConnected(getApplicationContext())) {
            executeTask(intent);
        } else {
            executeWhenNoNetConnection(intent);
            statusIntent.putExtra("status", MainApplication.NO_INTERNET_CONNECTION);
        }
        statusIntent.putExtra("pkg_name", Util.getPackageNameOfApplication(getApplicationContext()));
        sendBroadcast(statusIntent);
    }

    protected abstract void executeTask(Intent intent);

    protected abstract void executeWhenNoNetConnection(Intent intent);
}
