package com.norvavo.pleasefix.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.norvavo.pleasefix.MainApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixdarel.util.data.VersionInfo;
import com.ixdarel.util.util.DataUtil;
import com.ixdarel.util.util.Util;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wraps the Play Services check and GCM registration, keeping the registration id in its own
 * private preferences file.
 */
public class GCMController {

    public static final int GOOGLE_PLAY_SERVICE_MISSING = 1;

    public static final int GOOGLE_PLAY_SERVICE_DISABLED = 3;

    public static final int GOOGLE_PLAY_SERVICE_NOT_SUPPORTED = 9;

    private static int MAX_RETRY = 5;

    GoogleCloudMessaging gcm;

    AtomicInteger msgId = new AtomicInteger();

    private final String TAG = getClass().getSimpleName();

    private Context mContext;

    /**
     * GCMController constructor to initialize with a context
     *
     * @param context
     */
    public GCMController(Context context) {
        mContext = context;
    }

    /**
     * <code>checkPlayServices</code> method used to check if google play
     * service is available
     *
     * @return true if google play service is available
     */
    public boolean checkPlayServices(final Activity mActivity) {
        // Returns false for any result other than SUCCESS, including when a recovery dialog has
        // been shown.
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The dialog is kept in a static application field, replacing any earlier one.
                MainApplication.mGooglePlayServiceDialog = GooglePlayServicesUtil
                        .getErrorDialog(resultCode, mActivity, 9000);
                MainApplication.mGooglePlayServiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Only the not-supported result closes the activity on dismissal; other
                        // recoverable errors leave it open.
                        if (resultCode == GOOGLE_PLAY_SERVICE_NOT_SUPPORTED) {
                            mActivity.finish();
                        }
                    }
                });
                MainApplication.mGooglePlayServiceDialog.show();
            } else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            return false;
        }
        return true;
    }

    /**
     * Registers the application with GCM servers, retrying up to MAX_RETRY
     * times. Stores the registration ID and the app version in the
     * application's shared preferences.
     */
    public String registerInBackground() {
        // Blocks on the network call and on the retry waits, so run it off the main thread.
        // Returns "" if no attempt succeeds.
        int count = 0;
        String regid = "";
        boolean retry = true;
        // At most six attempts: each IOException adds one to count, and the loop stops once count
        // exceeds MAX_RETRY.
        while (retry && count <= MAX_RETRY) {
            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(mContext);
                }
                regid = gcm.register("YOUR_GCM_SENDER_ID");
                Log.i(TAG, "Device registered, registration ID=" + regid);

                // Persist the regID - no need to register again.
                storeRegistrationId(regid);
                retry = false;
            } catch (IOException ex) {
                // Only IOException is retried; any other exception leaves this method.
                count++;
            }

            // No wait follows the final failure, so the worst case sleeps 5 × 10 s = 50 s in
            // total.
            if (retry && count <= MAX_RETRY)
                // Wait for some time before next retry
                try {
                    // An interrupt cuts this wait short, and the next attempt starts at once.
                    Thread.sleep(1000 * 10);
                } catch (Exception ex) {
                }

        }
        return regid;
    }

    /**
     * Does nothing.
     */
    public void sendRegistrationIdToBackend(String id) {
    }

    /**
     * Stores the registration ID and the app version in the application's
     * {@code SharedPreferences}.
     *
     * @param regId registration ID
     */
    public void storeRegistrationId(String regId) {
        // Stores the id together with the current app version name, which getRegistrationId
        // compares against later. commit writes synchronously.
        final SharedPreferences prefs = getGcmPreferences();
        String appVersion = Util.getAppVersion(mContext);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putString("version", appVersion);
        editor.commit();
    }

    /**
     * This method used to get registered id for GCM & check its version changed
     *
     * @return String, this contains registered id
     */
    public String getRegistrationId() {
        final SharedPreferences preferences = getGcmPreferences();
        // Returns "" when no id is stored, when no version was stored with it, or when the stored
        // version differs from the current one, so the caller must register again.
        String registrationId = preferences.getString("registration_id", "");
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new app
        // version.
        if (registrationId == null || registrationId.trim().length() == 0) {
            return "";
        }

        String registeredVersionName = preferences.getString("version", "");
        if (!TextUtils.isEmpty(registeredVersionName)) {
            VersionInfo registeredVersion = new VersionInfo(registeredVersionName);
            VersionInfo currentVersion = new VersionInfo(Util.getAppVersion(mContext));
            if (DataUtil.compareVersions(currentVersion, registeredVersion) != 0) {
                return "";
            }

        } else {
            return "";
        }
        return registrationId;
    }

    /**
     * To get the version of app
     *
     * @return int, version of app
     */
    public int getAppVersion() {
        // Returns the integer versionCode. The stored preference holds the version name from
        // Util.getAppVersion instead, so the two are not interchangeable.
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * {@code SharedPreferences} in which GCM details are stored.
     *
     * @return SharedPreferences
     */
    private SharedPreferences getGcmPreferences() {
        // The keys "registration_id" and "version" in this file must match between
        // storeRegistrationId and getRegistrationId.
        return mContext.getSharedPreferences("plfx_android_gcm_pref", Context.MODE_PRIVATE);
    }

}
