// Stands in for Google Analytics' com.google.analytics.tracking.android.EasyTracker: counts the screens
// being shown and logs each start and stop instead of sending hits.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

    private static EasyTracker sInstance;

    private int mActiveActivities;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public synchronized void activityStart(Activity activity) {
        mActiveActivities++;
        Log.i("Screen start: " + activity.getClass().getName() + " (" + mActiveActivities + " shown)");
    }

    public synchronized void activityStop(Activity activity) {
        mActiveActivities--;
        Log.i("Screen stop: " + activity.getClass().getName() + " (" + mActiveActivities + " shown)");
    }
}
