/*
 * Static wrappers over the ixdarel utilities, plus a tablet test, an asset reader, an about dialog
 * and a feedback mail intent. The two log methods are instance methods, so they need a Util
 * object, and they print only to logcat, never to the Logger file.
 */
package com.norvavo.pleasefix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.ixdarel.util.util.NetConnectivityUtil;
import com.ixdarel.util.util.PackageUtils;
import com.ixdarel.util.util.TelephonyUtils;
import com.norvavo.pleasefix.MainApplication;
import com.norvavo.pleasefix.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Static helpers of the application, and log methods that write only in LOGGING_MODE.
 */
public class Util {

	private static final String TAG = "Util";

	public static String getPackageNameOfApplication(Context context) {
		return PackageUtils.getPackageName(context);
	}

	public static boolean isConnected(Context context) {
		return NetConnectivityUtil.isNetworkAvailable(context);
	}

	public static String getDeviceIMEI(Context context) {
		return TelephonyUtils.getDeviceIMEI(context);
	}

	/**
	 * Large and extra large screens count as tablets.
	 */
	public static boolean isTablet(Context context) {
		// The mask keeps only the size bits. SMALL and NORMAL fall below SCREENLAYOUT_SIZE_LARGE,
		// while LARGE and XLARGE pass the test.
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Reads a file of the assets folder; null when it cannot be read.
	 */
	public static String loadJSONFromAsset(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			// The whole asset is read as UTF-8. closeStream in finally accepts the null left when
			// open throws.
			return IOUtils.toString(in, "UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "Unable to read asset " + fileName, e);
			return null;
		} finally {
			ImageManager.closeStream(in);
		}
	}

	public static void showAbout(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.app_name))
				.setMessage("Version " + PackageUtils.getApplicationVersion(activity))
				.setPositiveButton(activity.getString(R.string.ok), null)
				.show();
	}

	/**
	 * A mail to send the given text as feedback on the application.
	 */
	public static Intent getMailIntent(Context context, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type steers the chooser toward mail apps. No recipient is set, so the
		// user fills one in.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, body);
		return intent;
	}

	public void log(String message) {
		if (MainApplication.LOGGING_MODE) {
			Log.i(TAG, message);
		}
	}

	public void log(String tag, Exception e) {
		if (MainApplication.LOGGING_MODE) {
			// The exception's message becomes the log text, with the full stack trace attached.
			Log.e(tag, e.getMessage(), e);
		}
	}
}
