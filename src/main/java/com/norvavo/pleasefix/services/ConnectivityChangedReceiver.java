/*
 * Reacts to connectivity broadcasts: once the device is connected, it resets this receiver's
 * component to its default enabled state and reschedules MainApplication.mRunnable on
 * MainApplication.mHandler to run five seconds later.
 */
package com.norvavo.pleasefix.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.norvavo.pleasefix.MainApplication;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.util.Util;

public class ConnectivityChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        // Settings are reloaded on every broadcast, even when the device is not connected.
        Preferences.loadSettings(context);
        if (Util.isConnected(context)) {

            PackageManager pm = context.getPackageManager();
            ComponentName connectivityReceiver = new ComponentName(context,
                    ConnectivityChangedReceiver.class);
            // COMPONENT_ENABLED_STATE_DEFAULT restores whatever enabled state the manifest
            // declares; DONT_KILL_APP keeps the running process alive through the change.
            pm.setComponentEnabledSetting(connectivityReceiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                    PackageManager.DONT_KILL_APP);

            // Any pending post is removed first, so a burst of broadcasts leaves only one run,
            // five seconds after the last one.
            MainApplication.mHandler.removeCallbacks(MainApplication.mRunnable);
            MainApplication.mHandler.postDelayed(MainApplication.mRunnable, 5000L);
        }

    }
}
