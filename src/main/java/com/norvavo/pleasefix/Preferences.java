/*
 * Settings live in public static fields, so any class reads and writes them directly. The fields
 * only reach disk when saveSettings runs, and only pick up stored values after loadSettings, so a
 * caller that changes a field and then calls loadSettings loses the change. The GCM-registered and
 * report-fetched-once flags bypass the static fields: each getter or setter reads or commits its
 * own key in the same file at once. The login password goes to EncryptionUtil and is not stored
 * under any of the keys here.
 */
package com.norvavo.pleasefix;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdarel.util.util.EncryptionUtil;
import com.norvavo.youtubelibs.YTConstants;

/**
 * The application's settings, held in static fields and kept in one SharedPreferences file.
 * loadSettings reads every field from the file; saveSettings writes them back. The login password
 * is kept apart, encrypted by EncryptionUtil.
 */
public class Preferences {

	/**
	 * The one preferences file for every key in this class, opened with MODE_PRIVATE in
	 * getSettings.
	 */
	private static final String PREFS_NAME = "pleasefix_preferences";

	/** The endpoint GCMEndpointController posted the GCM registration to. */
	private static final String GCM_ENDPOINT_URL = "https://203.0.113.10/portal/index.php?r=wsendpoints/create";
	/**
	 * Kept as strings because totalReports and radiusOfCoordinate are strings stored with
	 * putString. The same constants serve as the fields' initial values and as the fallbacks in
	 * loadSettings.
	 */
	private static final String TOTAL_REPORTS = "20";
	private static final String RADIUS_OF_COORDINATE = "5";

	/**
	 * Starts empty, but loadSettings falls back to R.string.deployment_url when no Domain key is
	 * stored, so the value differs before and after the first load.
	 */
	public static String domain = "";
	public static boolean isAuthenticated = false;
	/** 0 = email and password, 1 = facebook (see SocialAuthContants). */
	public static int loginWith = 0;
	public static String loginEmail = "";
	public static String authAutoLoginCookie = "";
	public static int userId = 0;
	public static String name = "";
	public static String username = "";
	public static String phonenumber = "";
	/** 0 until the splash has run once. */
	public static int appRunsFirstTime = 0;
	public static boolean isLoginRequired = false;
	public static boolean isSetMyAddress = false;
	public static String myPreferenceAddress = "";
	public static float myPrefLatitude = 0.0f;
	public static float myPrefLongitude = 0.0f;
	public static String myLastKnownLocation = "";
	/**
	 * Like the fields below, this starts at the same value loadSettings uses as its default, so
	 * before any load it matches a fresh install.
	 */
	public static String totalReports = TOTAL_REPORTS;
	public static String radiusOfCoordinate = RADIUS_OF_COORDINATE;
	public static String gcmEndpointUrl = GCM_ENDPOINT_URL;
	public static String youtubeUploadUrl = YTConstants.INITIAL_UPLOAD_URL;

	/**
	 * saveSettings neither writes nor clears these keys, because an editor changes only the keys
	 * put into it. Both flags therefore survive a full save.
	 */
	private static final String GCM_REGISTERED = "GcmRegistered";
	private static final String REPORT_FETCHED_ONCE = "ReportFetchedOnce";

	/**
	 * Each call looks the file up by name again; Android hands back the same SharedPreferences
	 * instance for a name within the process.
	 */
	private static SharedPreferences getSettings(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Every static field is overwritten here, including any change not yet saved. A key that was
	 * never stored yields the default given beside it.
	 */
	public static void loadSettings(Context context) {
		SharedPreferences settings = getSettings(context);
		// A stored empty string is returned as is; only a missing key falls back to the resource.
		domain = settings.getString("Domain", context.getString(R.string.deployment_url));
		isAuthenticated = settings.getBoolean("IsAuthenticated", false);
		loginWith = settings.getInt("LoginWith", 0);
		loginEmail = settings.getString("LoginEmail", "");
		authAutoLoginCookie = settings.getString("AuthAutoLoginCookie", "");
		userId = settings.getInt("UserId", 0);
		name = settings.getString("Name", "");
		username = settings.getString("Username", "");
		phonenumber = settings.getString("PhoneNumber", "");
		appRunsFirstTime = settings.getInt("AppRunsFirstTime", 0);
		isLoginRequired = settings.getBoolean("IsLoginRequired", false);
		isSetMyAddress = settings.getBoolean("IsSetMyAddress", false);
		myPreferenceAddress = settings.getString("MyPreferenceAddress", "");
		myPrefLatitude = settings.getFloat("MyPrefLatitude", 0.0f);
		myPrefLongitude = settings.getFloat("MyPrefLongitude", 0.0f);
		myLastKnownLocation = settings.getString("MyLastKnownLocation", "");
		totalReports = settings.getString("TotalReports", TOTAL_REPORTS);
		radiusOfCoordinate = settings.getString("RadiusOfCoordinate", RADIUS_OF_COORDINATE);
		gcmEndpointUrl = settings.getString("GcmEndpointUrl", GCM_ENDPOINT_URL);
		youtubeUploadUrl = settings.getString("YoutubeUploadUrl", YTConstants.INITIAL_UPLOAD_URL);
	}

	/**
	 * Writes all fields through one editor, so the file gets a consistent set. Settings calls this
	 * after changing a single field.
	 */
	public static void saveSettings(Context context) {
		SharedPreferences.Editor editor = getSettings(context).edit();
		editor.putString("Domain", domain);
		editor.putBoolean("IsAuthenticated", isAuthenticated);
		editor.putInt("LoginWith", loginWith);
		editor.putString("LoginEmail", loginEmail);
		editor.putString("AuthAutoLoginCookie", authAutoLoginCookie);
		editor.putInt("UserId", userId);
		editor.putString("Name", name);
		editor.putString("Username", username);
		editor.putString("PhoneNumber", phonenumber);
		editor.putInt("AppRunsFirstTime", appRunsFirstTime);
		editor.putBoolean("IsLoginRequired", isLoginRequired);
		editor.putBoolean("IsSetMyAddress", isSetMyAddress);
		editor.putString("MyPreferenceAddress", myPreferenceAddress);
		editor.putFloat("MyPrefLatitude", myPrefLatitude);
		editor.putFloat("MyPrefLongitude", myPrefLongitude);
		editor.putString("MyLastKnownLocation", myLastKnownLocation);
		editor.putString("TotalReports", totalReports);
		editor.putString("RadiusOfCoordinate", radiusOfCoordinate);
		editor.putString("GcmEndpointUrl", gcmEndpointUrl);
		editor.putString("YoutubeUploadUrl", youtubeUploadUrl);
		// commit writes to disk before returning, unlike apply, so a loadSettings that follows
		// sees these values.
		editor.commit();
	}

	/**
	 * Reads the password through EncryptionUtil instead of from this file.
	 */
	public static String getLoginPassword(Context context) {
		return EncryptionUtil.getPassword(context);
	}

	public static void saveLoginPassword(Context context, String password) {
		EncryptionUtil.savePassword(context, password);
	}

	/**
	 * False until setGCMRegistered(true) has been committed.
	 */
	public static boolean isGCMRegistered(Context context) {
		return getSettings(context).getBoolean(GCM_REGISTERED, false);
	}

	/**
	 * Committed immediately instead of waiting for saveSettings.
	 */
	public static void setGCMRegistered(Context context, boolean registered) {
		getSettings(context).edit().putBoolean(GCM_REGISTERED, registered).commit();
	}

	/**
	 * False on a fresh install; setReportFetchedOnce sets it.
	 */
	public static boolean isReportFetchedOnce(Context context) {
		return getSettings(context).getBoolean(REPORT_FETCHED_ONCE, false);
	}

	/**
	 * Committed immediately, like the GCM flag.
	 */
	public static void setReportFetchedOnce(Context context, boolean fetched) {
		getSettings(context).edit().putBoolean(REPORT_FETCHED_ONCE, fetched).commit();
	}
}
