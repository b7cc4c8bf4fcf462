// Stands in for Google Analytics' com.google.analytics.tracking.android.EasyTracker: logs each screen start
// and stop instead of sending hits.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

    public static EasyTracker getInstance(Context context) {
        return new EasyTracker();
    }

    public void activityStart(Activity activity) {
        Log.i("Screen start: " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.i("Screen stop: " + activity.getClass().getName());
    }
}
