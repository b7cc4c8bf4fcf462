package com.norvavo.pleasefix.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.norvavo.pleasefix.MainApplication;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * IntentService runs onHandleIntent on a worker thread, one intent at a time.
 */
public class GcmIntentService extends IntentService {

    public static final int NOTIFICATION_ID = 1;

    private final String TAG = getClass().getSimpleName();

    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        Context _context = getApplicationContext();
        // Intents without extras are dropped before their type is checked. Only ordinary messages
        // reach the application; send errors are only logged and deleted notices are dropped.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.i(TAG, "Error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // Deleted messages are ignored.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.v(TAG, "Message Received: " + extras.toString());
                // Hand the received message to the application.
                sendNotification(_context, extras, intent);
            }
        }
    }

    // Hands the received message to the application for handling.
    private void sendNotification(Context context, Bundle msg, Intent intent) {
        // Called on the service's worker thread, not the main thread.
        MainApplication.handlePushNotification(context, msg, intent);
    }

}
