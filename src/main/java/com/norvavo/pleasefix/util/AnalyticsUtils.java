/*
 * Forwards activity start and stop to EasyTracker for screen tracking. setContext must run before
 * either of these calls, since both pass the stored context.
 */
package com.norvavo.pleasefix.util;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Screen tracking through EasyTracker, for the context set by setContext.
 */
public class AnalyticsUtils {

	private static Context _context;

	public static void setContext(Context context) {
		// The application context is kept, so the static field never holds an activity.
		_context = context.getApplicationContext();
	}

	public static void activityStart(Activity activity) {
		EasyTracker.getInstance(_context).activityStart(activity);
	}

	public static void activityStop(Activity activity) {
		EasyTracker.getInstance(_context).activityStop(activity);
	}
}
