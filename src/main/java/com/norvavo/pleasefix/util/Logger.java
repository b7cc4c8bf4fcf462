/*
 * Each public method logs to logcat under the tag PleaseFix at its own level and then calls write.
 * write appends a timestamped line to the file only while LOGGING_MODE is on. A Context is needed
 * because the file lives in its files directory.
 */
package com.norvavo.pleasefix.util;

import android.content.Context;
import android.util.Log;

import com.norvavo.pleasefix.MainApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The application's log. Every line goes to logcat; in LOGGING_MODE it is also appended to the
 * log file MainApplication.LOG_NAME in the application's files directory.
 */
public class Logger {

	private static final String TAG = "PleaseFix";

	public static void writeInfo(Context context, String message) {
		Log.i(TAG, message);
		write(context, "INFO", message);
	}

	public static void writeWarning(Context context, String message) {
		Log.w(TAG, message);
		write(context, "WARNING", message);
	}

	public static void writeError(Context context, String message) {
		Log.e(TAG, message);
		write(context, "ERROR", message);
	}

	public static void writeDebug(Context context, String message) {
		Log.d(TAG, message);
		write(context, "DEBUG", message);
	}

	/**
	 * Synchronized so that lines from different threads are appended whole, never interleaved.
	 */
	private static synchronized void write(Context context, String level, String message) {
		if (!MainApplication.LOGGING_MODE) {
			return;
		}
		// Locale.US keeps the fixed yyyy-MM-dd HH:mm:ss pattern in Western digits whatever the
		// device locale.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		FileWriter writer = null;
		try {
			// true opens the file for appending; it is opened and closed again for every line.
			writer = new FileWriter(new File(context.getFilesDir(), MainApplication.LOG_NAME), true);
			writer.write(time + " " + level + ": " + message + "\n");
		} catch (IOException e) {
			// A write failure goes only to logcat and never reaches the caller.
			Log.e(TAG, "Unable to write the log file", e);
		} finally {
			ImageManager.closeStream(writer);
		}
	}
}
