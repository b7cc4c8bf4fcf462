/*
 * Registers the device with Google Cloud Messaging as a SyncServices task, retrying failed
 * attempts and saving the registration id it gets. executeTask makes up to five register calls and
 * sleeps ten seconds between failures. It stores a returned id through GCMController, then records
 * in Preferences whether an id was obtained.
 */
package com.norvavo.pleasefix.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.norvavo.pleasefix.MainApplication;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.gcm.GCMController;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Pleasefix utility service
 *
 */
public class UtilityService extends SyncServices {

    private static String CLASS_TAG = UtilityService.class.getName();
    public UtilityService() {
        super(CLASS_TAG);
        // Redelivery makes the platform resend the last intent if the process dies during the
        // task, so an interrupted registration runs again.
        setIntentRedelivery(true);
    }

    @Override
    protected void executeTask(Intent intent) {
        // attempt to register GCM
        Context ctx = MainApplication.getApp().getApplicationContext();
            // retry GCM
            int count = 0;
            final int RETRY_MAX = 5;
            String regid = "";
            boolean retry = true;
            while(retry && count < RETRY_MAX){
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ctx);
                    regid = gcm.register("YOUR_GCM_SENDER_ID");
                    Log.i("GCM Service", "Device registered, registration ID="+regid);
                    //persist GCM tokens
                    GCMController gcmCtrl = new GCMController(ctx);
                    gcmCtrl.storeRegistrationId(regid);
                    retry = false;
                } catch (IOException e) {
                    // Only IOException counts as a failed attempt; any other exception leaves the
                    // loop and propagates out of executeTask.
                    count++;
                }
                // The sleep is skipped after the fifth failure, so five failures cost four waits,
                // about 40 seconds in all.
                if(retry && count < RETRY_MAX) {
                    try {
                        Log.v(CLASS_TAG, "gcm retry count: "
                                + count);
                        Thread.sleep(10000);
                    } catch (Exception e) {
                    }

                }
            }
            if(!TextUtils.isEmpty(regid)) {
                Preferences.setGCMRegistered(ctx, true);
            } else {
                Preferences.setGCMRegistered(ctx, false);
            }
    }

    @Override
    protected void executeWhenNoNetConnection(Intent intent) {

    }

}
