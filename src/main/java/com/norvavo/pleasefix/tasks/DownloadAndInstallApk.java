/*
 * Downloads a new APK from a URL into the public Downloads folder and hands it to the system
 * package installer. startDownload runs download on a new thread. That thread streams the file
 * while broadcasting percent progress, checks whether installs from unknown sources are allowed,
 * then either launches the installer or reports that the setting is off. processCancel may be
 * called from another thread: it sets a shared volatile flag and disconnects the shared
 * connection. A later failure is then reported with the cancellation message. Every callback runs
 * on the download thread.
 */
package com.norvavo.pleasefix.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.norvavo.pleasefix.MainApplication;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.util.ImageManager;
import com.norvavo.pleasefix.util.Logger;
import com.norvavo.pleasefix.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Class that handles the Auto upgrade of our application.
 *
 */
public class DownloadAndInstallApk {

    private Context mContext;

    private String mDownloadUrl;
    private String mVersion;
    private String mFileName;
    /**
     * Set by processCancel from another thread; volatile so the download thread sees the change
     * without locking.
     */
    private volatile boolean isProcessCancel;

    /**
     * Shared by download and processCancel so a cancel can disconnect the live request; either
     * side may set it to null.
     */
    private volatile HttpURLConnection urlConnection;

    /**
     * Null when built with the three-argument constructor; then failures are only printed, and the
     * unknown-sources warning appears as a Toast.
     */
    private DownloadApkCallback mCallback;

    public DownloadAndInstallApk(Context context, String downloadUrl,
            String version) {
        mContext = context;
        mDownloadUrl = downloadUrl;
        mVersion = version;
        isProcessCancel = false;
    }

    public DownloadAndInstallApk(Context context, String downloadUrl,
            String version, DownloadApkCallback callback) {
        mContext = context;
        mDownloadUrl = downloadUrl;
        mVersion = version;
        mCallback = callback;
        isProcessCancel = false;
    }

    /**
     * Thread wrapper that moves the blocking network and file work off the caller's thread; each
     * instance can be started only once.
     */
    private class ApkDownloadTask extends Thread {
        public void startDownload() {
            start();
        }

        public void run() {
            DownloadAndInstallApk.this.download();
        }
    }

    /**
     * Returns at once; the outcome arrives through the callback and the progress broadcasts.
     */
    public void startDownload() {
        ApkDownloadTask apkTask = new ApkDownloadTask();
        apkTask.startDownload();
    }

    private boolean download() {

        boolean isDownloaded = false;
        FileOutputStream fileOutput = null;
        try {
            URL url = new URL(mDownloadUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            // connect
            urlConnection.connect();
            // Content length is -1 when the server sends no length, and the progress formula below
            // then reports 0 percent.
            int fileLength = urlConnection.getContentLength();

            try {
                PackageManager pm = mContext.getPackageManager();
                PackageInfo appInfo = pm.getPackageInfo(
                        mContext.getPackageName(), 0);
                String packageName = appInfo.packageName;
                int lastIdxDot = packageName.lastIndexOf(".");
                // Keeps the last segment of the package name, so com.norvavo.pleasefix gives
                // pleasefix.
                mFileName = packageName.substring(lastIdxDot + 1);
            } catch (PackageManager.NameNotFoundException e) {
                MainApplication.LOG_NAME = "_log.txt";
            }
            // Adding the version and the current milliseconds gives names like
            // pleasefix-2.1-<millis>.apk, so each run writes a fresh file.
            mFileName = mFileName + "-" + mVersion.trim() + "-"
                    + System.currentTimeMillis() + ".apk";
            // create a new file in the downloads directory, to save the downloaded file
            File path = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(path, mFileName);

            fileOutput = new FileOutputStream(file);

            // Stream used for reading the data from the internet
            InputStream inputStream = urlConnection.getInputStream();

            // create a buffer...
            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            long total = 0;

            // Each chunk of up to 1024 bytes sends an apk_download_event broadcast; with 512000 of
            // 1024000 bytes read, progress is 512000 * 100 / 1024000 = 50, computed in long.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                total += bufferLength;
                fileOutput.write(buffer, 0, bufferLength);
                int progress = fileLength > 0 ? (int) (total * 100 / fileLength) : 0;
                Intent downloadBroadcastIntent = new Intent(
                        "apk_download_event");
                downloadBroadcastIntent.putExtra("pkg_name",
                        Util.getPackageNameOfApplication(mContext));
                downloadBroadcastIntent.putExtra("apk_download_progress",
                        progress);
                mContext.sendBroadcast(downloadBroadcastIntent);

            }

            // close the output stream when complete //
            fileOutput.close();

            // Installation is tried only after the file is fully written and closed;
            // dismissProgress fires first so the progress UI closes before the installer opens.
            if (checkForUnKnownSourcesEnability()) {
                if (mCallback != null) {
                    mCallback.dismissProgress();
                }
                installApk();
                if (mCallback != null) {
                    mCallback.installationCompleted();
                }
            } else {
                if (mCallback != null) {
                    mCallback.dismissProgress();
                    mCallback.unknownSourcesNotEnabled();
                } else {
                    // A Toast needs a Looper thread, so the message is posted to the main thread
                    // instead of being shown from the download thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.unknown_sources_unchecked),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            // True means the file was saved, even when the unknown-sources setting blocked
            // installation.
            isDownloaded = true;
        } catch (final MalformedURLException e) {
            if (mCallback != null) {
                if (isProcessCancel) {
                    mCallback.processedFailed(mContext
                            .getString(R.string.downloading_cancel));
                } else {
                    mCallback.processedFailed(e.getMessage());
                }
            }
            e.printStackTrace();
            isDownloaded = false;
        } catch (final IOException e) {
            // After processCancel, the failure is reported with the cancellation string instead of
            // the exception text.
            if (mCallback != null) {
                if (isProcessCancel) {
                    mCallback.processedFailed(mContext
                            .getString(R.string.downloading_cancel));
                } else {
                    mCallback.processedFailed(e.getMessage());
                }
            }
            e.printStackTrace();
            isDownloaded = false;
        } catch (final Exception e) {
            if (mCallback != null) {
                if (isProcessCancel) {
                    mCallback.processedFailed(mContext
                            .getString(R.string.downloading_cancel));
                } else {
                    mCallback.processedFailed(e.getMessage());
                }
            }
            e.printStackTrace();
            isDownloaded = false;
        } finally {
            // Closing an already closed FileOutputStream has no effect, so this covers the error
            // paths; the connection is also dropped and cleared here.
            ImageManager.closeStream(fileOutput);
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                urlConnection = null;
            }
        }

        return isDownloaded;
    }

    /**
     * May be called from any thread; the flag stops installApk and the settings check, and
     * disconnecting closes the connection the download is reading from.
     */
    public void processCancel() {
        isProcessCancel = true;
        if (urlConnection != null) {
            try {
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            urlConnection = null;
        }
    }

    /**
     * After a cancel it returns true without reading settings; otherwise it returns true only when
     * INSTALL_NON_MARKET_APPS equals 1, and a missing setting counts as disabled.
     */
    public boolean checkForUnKnownSourcesEnability() {
        boolean isUnKnownSourcesEnabled = true;
        if (!isProcessCancel) {
            isUnKnownSourcesEnabled = false;
            try {

                if (Settings.Secure.getInt(mContext.getContentResolver(),
                        Settings.Secure.INSTALL_NON_MARKET_APPS) == 1) {
                    isUnKnownSourcesEnabled = true;
                } else {
                    isUnKnownSourcesEnabled = false;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                isUnKnownSourcesEnabled = false;
            }
        }
        return isUnKnownSourcesEnabled;
    }

    /**
     * Rebuilds the path from mFileName, so it must run after download has named the file;
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context.
     */
    public void installApk() {
        if (!isProcessCancel && mContext != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            File path = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(path, mFileName);

            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");

            mContext.startActivity(intent);
            Logger.writeInfo(mContext, "Installation of new version " + mVersion
                    + " is initiated.");
        }
    }

    /**
     * dismissProgress comes before either installationCompleted or unknownSourcesNotEnabled;
     * processedFailed is the only error path.
     */
    public interface DownloadApkCallback {
        public void processedFailed(String message);

        public void dismissProgress();

        public void unknownSourcesNotEnabled();

        public void installationCompleted();
    }
}
