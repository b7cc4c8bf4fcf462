/*
 * Reads the name, version and url extras once and shows the message; a DownloadAndInstallApk is
 * created only when the upgrade button is tapped. Progress arrives as broadcasts on
 * APK_DOWNLOAD_ACTION, filtered by this app's package name. Outcomes arrive through the four
 * DownloadApkCallback methods, each posted to the UI thread. The receiver is registered in
 * onCreate and unregistered in onDestroy, so the two calls must stay paired.
 */
package com.norvavo.pleasefix.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.tasks.DownloadAndInstallApk;
import com.norvavo.pleasefix.util.Constants;
import com.norvavo.pleasefix.util.Util;

/**
 * Offers the new version named by the extras name, version and url; on upgrade it downloads the
 * file with DownloadAndInstallApk, showing the progress it broadcasts, which then hands the file
 * to the package installer.
 */
public class UpgradeActivity extends Activity implements DownloadAndInstallApk.DownloadApkCallback {

    private ProgressBar mProgressBar;
    private Button mUpgradeButton;
    /**
     * Null until the first tap; replaced by a new download on each later tap.
     */
    private DownloadAndInstallApk mDownloadApk;

    /**
     * Broadcasts meant for another package are ignored.
     */
    private BroadcastReceiver apkDownloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The package name is matched case-insensitively, and a broadcast without it is
            // skipped.
            if (intent.getStringExtra(Constants.PACKAGE_NAME) != null
                    && intent.getStringExtra(Constants.PACKAGE_NAME).equalsIgnoreCase(Util.getPackageNameOfApplication(getApplicationContext()))) {
                // A broadcast with no progress extra resets the bar to 0.
                mProgressBar.setProgress(intent.getIntExtra(Constants.APK_DOWNLOAD_PROGRESS, 0));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade);

        // A null or blank name falls back to the app name in the message.
        String name = getIntent().getStringExtra(Constants.UPGRADE_NAME);
        // Final because the click listener uses it.
        final String version = getIntent().getStringExtra(Constants.UPGRADE_VERSION);
        final String url = getIntent().getStringExtra(Constants.UPGRADE_URL);

        ((TextView) findViewById(R.id.upgrade_message)).setText(getString(R.string.upgrade_message,
                name != null && name.trim().length() > 0 ? name : getString(R.string.app_name), version));
        mProgressBar = (ProgressBar) findViewById(R.id.upgrade_progress);
        mUpgradeButton = (Button) findViewById(R.id.upgrade_button);

        mUpgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so that only one download runs at a time. processedFailed and
                // unknownSourcesNotEnabled enable it again.
                mUpgradeButton.setEnabled(false);
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.VISIBLE);
                // The download is written to the public Downloads folder.
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
                // This activity receives the download's callbacks.
                mDownloadApk = new DownloadAndInstallApk(getApplicationContext(), url, version, UpgradeActivity.this);
                mDownloadApk.startDownload();
            }
        });

        findViewById(R.id.upgrade_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running download is cancelled only if one was started. The screen closes
                // either way.
                if (mDownloadApk != null) {
                    mDownloadApk.processCancel();
                }
                finish();
            }
        });

        // Registered after the views are set, so onReceive can update mProgressBar.
        registerReceiver(apkDownloadReceiver, new IntentFilter(Constants.APK_DOWNLOAD_ACTION));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; a receiver left registered when the activity is
        // destroyed is reported as leaked.
        unregisterReceiver(apkDownloadReceiver);
        super.onDestroy();
    }

    // The callbacks come from the download thread.

    @Override
    public void processedFailed(final String message) {
        // Views may only change on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On failure the bar is hidden and the button enabled again, so the user can retry
                // after reading the message.
                mProgressBar.setVisibility(View.GONE);
                mUpgradeButton.setEnabled(true);
                Toast.makeText(UpgradeActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bar is hidden, but the button stays disabled.
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void unknownSourcesNotEnabled() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The button is enabled again, but the progress bar is left as it is.
                mUpgradeButton.setEnabled(true);
                Toast.makeText(UpgradeActivity.this, R.string.unknown_sources_unchecked, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void installationCompleted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the screen once the install is reported as complete.
                finish();
            }
        });
    }
}
