// Stands in for Google Analytics' com.google.analytics.tracking.android.Log: writes to the Android log under
// the library's tag.
package com.google.analytics.tracking.android;

public class Log {

    static final String TAG = "GAV3";

    public static void i(String message) {
        android.util.Log.i(TAG, message);
    }
}
