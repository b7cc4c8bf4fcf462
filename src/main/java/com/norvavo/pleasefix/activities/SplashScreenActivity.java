package com.norvavo.pleasefix.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavo.pleasefix.MainApplication;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.api.CategoriesApi;
import com.norvavo.pleasefix.controllers.FetchCategoryController;
import com.norvavo.pleasefix.gcm.GCMController;
import com.norvavo.pleasefix.services.EndpointService;
import com.norvavo.pleasefix.services.FetchLocationService;
import com.norvavo.pleasefix.services.SyncServices;
import com.norvavo.pleasefix.services.UtilityService;
import com.norvavo.pleasefix.ui.phone.AddReportActivity;
import com.norvavo.pleasefix.ui.phone.ListMapActivity;
import com.norvavo.pleasefix.ui.phone.ReportTabActivity;
import com.norvavo.pleasefix.ui.tablet.DashboardActivity;
import com.norvavo.pleasefix.util.AnalyticsUtils;
import com.norvavo.pleasefix.util.ApiUtils;
import com.norvavo.pleasefix.util.Constants;
import com.norvavo.pleasefix.util.PhotoUtils;
import com.norvavo.pleasefix.util.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity displaying application splash scren for a fixed amount of time .
 * This activity runs till any service complete its execution and creates {@link ReportTabActivity}.
 * 
 */
public class SplashScreenActivity extends FragmentActivity {
    /**
     * Flag to keep splash screen visible; cleared when the screen is touched.
     */
    private boolean active = true;

    /**
     * Time for which splash screen is visible
     */
    private int splashTime = 500;

    private Dialog dialog = null;

    private boolean LOGIN_REQUIRED = true;

    // TimerTask used to watch network progress
    TimerTask timerTask;

    // Our progress text view
    TextView _progressText;

    // Handler used by the timer task
    final Handler handler = new Handler();

    Timer timer;

    long time;

    /** Receive broadcast if any service is running in background */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a pkg_name extra are ignored.
            if (intent == null || intent.getStringExtra("pkg_name") == null) {
                return;
            }
            String pkgName = Util.getPackageNameOfApplication(getApplicationContext());

            // Only broadcasts naming this application's package, trimmed and compared without
            // case, trigger navigation.
            if (intent.getStringExtra("pkg_name").trim().equalsIgnoreCase(pkgName)) {
                try {
                    // The receiver unregisters itself so one registration leads to goToReports at
                    // most once. The exception is swallowed because onDestroy may also unregister.
                    unregisterReceiver(broadcastReceiver);
                } catch (IllegalArgumentException e) {
                }
                if (intent.getIntExtra("status", -1) == MainApplication.NO_INTERNET_CONNECTION) {
                }
                goToReports();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Removing title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Setting splash screen
        setContentView(R.layout.splash);

        // Set analytic context
        AnalyticsUtils.setContext(this);

        TextView version = (TextView)findViewById(R.id.version_app);
        // Set text field for displaying progress
        _progressText = (TextView)findViewById(R.id.progressText);
        // Kept hidden until the network wait timer shows it.
        _progressText.setVisibility(View.GONE);
        try {
            version.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            new Util().log("Splash", e);
            // If the package info cannot be read, the version label is left blank instead of
            // failing.
            version.setText("");
        }

        Thread splashTread = new Thread() {
            @Override
            public void run() {
                int waited = 0;

                try {

                    // Each 50 ms pass adds 200 to waited. With splashTime at 500 the loop ends
                    // after three passes (0, 200, 400, 600), about 150 ms, or sooner once a touch
                    // clears active.
                    while (active && (waited < splashTime)) {
                        sleep(50);
                        if (active) {
                            waited += 200;
                        }
                    }
                } catch (InterruptedException e) {

                } finally {

                    // This runs in finally, so the Play Services check and the navigation below
                    // still happen if the sleep is interrupted. It all runs on the splash thread,
                    // not the UI thread.
                    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(SplashScreenActivity.this);
                    // showing the dialog if status is not equal to ConnectionResult.SUCCESS
                    if (status != ConnectionResult.SUCCESS) {
                        handlingGooglePlayError(status);
                    } else {

                        // Only requires when APP being used first time
                        GCMController gcmController = new GCMController(getApplicationContext());
                        String regid = gcmController.getRegistrationId();
                        // A missing or blank registration id starts UtilityService. Otherwise
                        // EndpointService starts only for authenticated users.
                        if (regid == null || regid.trim().length() == 0) {
                            Intent iGCM = new Intent(MainApplication.getApp().getApplicationContext(),
                                    UtilityService.class);
                            MainApplication.getApp().getApplicationContext().startService(iGCM);
                        } else {
                            // Already registered: start the endpoint service for authenticated users
                            if (Preferences.isAuthenticated) {
                                Intent iGCM = new Intent(MainApplication.getApp().getApplicationContext(),
                                        EndpointService.class);
                                MainApplication.getApp().getApplicationContext().startService(iGCM);
                            }
                        }
                        // Verifying if the default deployment is available in settings.
                        // If default deployment details are available, it will be set in preferences and any one of
                        // report or add report is activated according to network availability and type of request.
                        // If default deployment details are not available the dashboard or
                        // list map screen is displayed
                        if (!checkDefaultDeployment()) {

                            // With no deployment url configured, tablets get the dashboard and
                            // phones the list map.
                            if (Util.isTablet(SplashScreenActivity.this)) {

                                Intent i = new Intent(SplashScreenActivity.this, DashboardActivity.class);
                                startActivity(i);
                                // close this activity
                                overridePendingTransition(R.anim.home_enter, R.anim.home_exit);
                                finish();

                            } else {

                                Intent i = new Intent(SplashScreenActivity.this, ListMapActivity.class);
                                startActivity(i);
                                // close this activity
                                overridePendingTransition(R.anim.home_enter, R.anim.home_exit);
                                finish();

                            }

                        }

                    }

                }

            }
        };

        splashTread.start();

    }

    // Method which handles Google play services errors and showing the notification to
    // user and also redirecting to play-store if the play services is not found.
    private void handlingGooglePlayError(final int errorCode) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Cancelling with back closes the activity.
                dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, SplashScreenActivity.this,
                        Constants.REQUEST_CODE_GOOGLE_PLAY_ERROR_DIALOG,
                        new DialogInterface.OnCancelListener() {

                            // If back key is pressed closing activity
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });

                // Showing the dialog if its valid
                if (dialog != null) {
                    dialog.show();

                    // Listener for dismiss of dialog finishing activity.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else {
                    StringBuffer sbf = new StringBuffer();
                    boolean isToShowDialog = true;

                    // Without a system dialog, three known error codes get an alert with a Play
                    // Store link. Any other code only shows a toast and the activity closes.
                    if (ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == errorCode) {
                        sbf.append(getString(R.string.google_play_service_error_out_of_date));
                    } else if (ConnectionResult.SERVICE_DISABLED == errorCode) {
                        sbf.append(getString(R.string.google_play_service_disabled));
                    } else if (ConnectionResult.SERVICE_INVALID == errorCode) {
                        sbf.append(getString(R.string.google_play_service_invalid));
                    } else {
                        isToShowDialog = false;
                        sbf.append(getString(R.string.google_play_service_not_supported));
                    }

                    String message = sbf.toString();
                    if (isToShowDialog) {
                        Dialog alertDialog = new AlertDialog.Builder(SplashScreenActivity.this)
                                .setTitle(getString(R.string.attention))
                                .setMessage(message)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                                .parse("http://play.google.com/store/apps/details?id="
                                                        + "com.google.android.gms"));
                                        startActivity(intent);
                                        finish();
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).setCancelable(false).create();

                        alertDialog.show();
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start and removed in the receiver or in onDestroy. The exception
        // catch there covers the case where it is already unregistered.
        registerReceiver(broadcastReceiver, new IntentFilter(SyncServices.SYNC_SERVICES_ACTION));
        // Start of app is set
        AnalyticsUtils.activityStart(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsUtils.activityStop(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch ends the splash wait at the loop's next check, within about 50 ms. All touch
        // events are consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            active = false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
        super.onDestroy();
    }

    /**
     * Launch Add a report activity.
     */
    private void launchAddReport() {
        Intent i = new Intent(this, AddReportActivity.class);
        i.putExtra("id", 0);
        i.putExtra("isSavedReport", false);
        i.putExtra("isLandingPage", true);
        startActivity(i);
    }

    /**
     * Method tries to set available deployment.
     * 
     * @return {@link Boolean} true if a deployment url is configured and validated.
     */
    private boolean checkDefaultDeployment() {
        // A validated deployment_url makes this return true; navigation is then left to
        // CategoryTask or the sync broadcast. An empty or unvalidated url, or an exception, gives
        // false.
        try {
            String url = getString(R.string.deployment_url);

            if (!TextUtils.isEmpty(url)) {
                Preferences.loadSettings(this);

                if (ApiUtils.validateNordeviaInstance(url)) {
                    // A domain already stored in preferences is kept. The configured url is only
                    // written when none is set.
                    if (TextUtils.isEmpty(Preferences.domain)) {
                        Preferences.domain = url;
                        Preferences.saveSettings(this);
                    }

                    startService(new Intent(this, FetchLocationService.class));

                    new CategoryTask().execute();

                    // A zero value marks the first run. The cache is cleared and the flag set to 1
                    // and saved, so this block runs once per install. Every path through it
                    // returns true.
                    if (Preferences.appRunsFirstTime == 0) {
                        // Deleting all cache information
                        PhotoUtils.deleteBaseDirectory(getApplicationContext());

                        Preferences.appRunsFirstTime = 1;
                        Preferences.saveSettings(this);

                        if (Util.isConnected(this)) {
                            Preferences.setReportFetchedOnce(this, true);
                            return true;
                        } else {
                            Preferences.setReportFetchedOnce(this, false);
                            // This method is called from the splash thread, so the toast is posted
                            // to the UI thread.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(SplashScreenActivity.this,
                                            getString(R.string.internet_connection), Toast.LENGTH_LONG).show();

                                }
                            });
                            return true;
                        }
                    } else if (Util.isConnected(this) && !Preferences.isReportFetchedOnce(getApplicationContext())) {
                        Preferences.setReportFetchedOnce(this, true);
                        return true;
                    }
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Starts activity {@link ReportTabActivity}, at the end of execution of splash screen
     */
    private void goToReports() {
        // CategoryTask and the sync broadcast may both get here; the reports open once.
        if (isFinishing()) {
            return;
        }
        Intent i = new Intent(this, ReportTabActivity.class);
        startActivityForResult(i, 0);
        // AddReportActivity is started after ReportTabActivity, so it opens on top of the report
        // tabs.
        launchAddReport();
        overridePendingTransition(R.anim.home_enter, R.anim.home_exit);
        setResult(AddReportActivity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Handling the SignIn when user is on Splash screen activity.
            if (requestCode == Constants.REQUEST_FOR_LOGIN_ACTIVITY) {

                // An "exit" extra of true closes the splash without opening the reports.
                boolean isExit = data.getBooleanExtra("exit", false);
                if (!isExit) {
                    Intent i = new Intent(this, ReportTabActivity.class);
                    startActivityForResult(i, 0);
                    launchAddReport();
                    overridePendingTransition(R.anim.home_enter, R.anim.home_exit);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    finish();
                }

            }
        }
    }

    /**
     * Check the login based on login required flag. If Login required is "true" and the user is not authenticated
     * earlier, the login screen is started. Will always get false with login required is "false"
     * 
     * @return {@link Boolean} true if the login screen was started
     */

    public boolean checkLogin() {
        Preferences.loadSettings(this);
        boolean isLoginStarted = true;
        // LOGIN_REQUIRED is never cleared here, so login starts whenever the user is not
        // authenticated. The choice is saved to preferences either way.
        if (LOGIN_REQUIRED && !Preferences.isAuthenticated) {
            Preferences.isLoginRequired = true;
            Preferences.saveSettings(SplashScreenActivity.this);
            Intent i = new Intent(this, LoginActivity.class);
            startActivityForResult(i, Constants.REQUEST_FOR_LOGIN_ACTIVITY);
        } else {
            Preferences.isLoginRequired = false;
            Preferences.saveSettings(SplashScreenActivity.this);
            isLoginStarted = false;

        }
        return isLoginStarted;

    }

    public void startTimer() {
        // set a new Timer
        timer = new Timer();

        // initialize the TimerTask's job
        initializeTimerTask();

        // schedule the timer, after the first 500ms the TimerTask will run
        // every 10000ms
        timer.schedule(timerTask, 500, 10000);
    }

    public void stoptimertask() {
        // stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            // Clearing the reference makes repeated calls no-ops.
            timer = null;
        }
    }

    public void initializeTimerTask() {

        time = System.currentTimeMillis();
        timerTask = new TimerTask() {

            public void run() {

                // show the network wait text once 20 seconds have passed
                handler.post(new Runnable() {
                    public void run() {
                        // The text appears once more than 20000 ms have passed since
                        // initializeTimerTask. With runs at 500, 10500 and 20500 ms, the third run
                        // is the first to show it.
                        if ((System.currentTimeMillis() - time) > (2 * 10 * 1000)) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    _progressText.setVisibility(View.VISIBLE);
                                    _progressText.setText(R.string.network_wait_text);

                                }
                            });

                        }
                    }

                });
            }
        };
    }

    /**
     * Saves the local categories and, on first run with a connection, fetches the categories list,
     * then opens the reports.
     */
    class CategoryTask extends AsyncTask<Void, Void, Boolean> {
        // Read when the task is made, before checkDefaultDeployment marks the first run done.
        private final boolean firstRun = Preferences.appRunsFirstTime == 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTimer();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            new FetchCategoryController().saveLocalCategory();

            // The category list is fetched only on the first run and with a connection. Local
            // categories are always saved.
            if (firstRun && Util.isConnected(MainApplication.getApp().getApplicationContext()))
                new CategoriesApi().getCategoriesList();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The reports are marked as fetched before opening them, whatever doInBackground
            // returned. The timer is stopped only after navigation starts.
            Preferences.setReportFetchedOnce(getApplicationContext(), true);
            goToReports();
            stoptimertask();

        }

    }

}
