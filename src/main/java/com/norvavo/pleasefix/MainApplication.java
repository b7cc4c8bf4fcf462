/*
 * Holds the app-wide state and wires together background report, comment, video and push handling.
 * onCreate fills the static fields (context, app, database, handler, image helpers) that the
 * static helpers and mRunnable read, so none of them work before it runs. MainReceiver reacts to
 * report-sent, new-version and download-complete broadcasts by starting uploads, an upgrade screen
 * or the downloads list. handlePushNotification refreshes the user's reports, plays a tone and
 * posts a notification that opens the report detail screen, while mRunnable starts every pending
 * upload at once.
 */
package com.norvavo.pleasefix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.ixranex.pleasefix.Manifest;
import com.norvavo.pleasefix.activities.ReportDetailActivity;
import com.norvavo.pleasefix.activities.UpgradeActivity;
import com.norvavo.pleasefix.controllers.UploadReportController;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.PendingCommentEntity;
import com.norvavo.pleasefix.gcm.GcmBroadcastReceiver;
import com.norvavo.pleasefix.json.GCMMessageData;
import com.norvavo.pleasefix.services.FetchMyReportsService;
import com.norvavo.pleasefix.services.PendingReportService;
import com.norvavo.pleasefix.services.UtilityService;
import com.norvavo.pleasefix.services.VideoUploadService;
import com.norvavo.pleasefix.tasks.CommentUploaderTask;
import com.norvavo.pleasefix.util.ImageDownloader;
import com.norvavo.pleasefix.util.ImageManager;
import com.norvavo.pleasefix.util.Logger;
import com.norvavo.pleasefix.util.Util;

import java.util.List;
import java.util.Random;

public class MainApplication extends Application {
	public static final String TAG = MainApplication.class.getSimpleName();

	public static Context context;
	public static MainApplication app = null;

	public static ImageManager mImageManager;
	public static Database mDb;

	public static boolean LOGGING_MODE = false;
	public static float REPORT_VIEW_MAP_ZOOM_LEVEL = 15;

	public static ImageDownloader mImageDownloader = null;
	public static Activity mMainActivity = null;

	public static boolean isUploadReportProgressing = false;
	public static Handler mHandler = null;

	public MainReceiver _mainReceiver;

	public static long videoTimeStamp;

	public static long DOWNLOAD_REF_ID = 0;

	/**
	 * Default log file name, replaced in onCreate by one prefixed with the package's last segment.
	 */
	public static String LOG_NAME = "_log.txt";
	public static String localVideoPath = "";
	public static final int NO_INTERNET_CONNECTION = 10005;

	/**
	 * Google Play Services error dialog
	 */
	public static Dialog mGooglePlayServiceDialog;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate() {
		super.onCreate();

		// Set first so the static helpers below, which use context and app, see this instance.
		context = this;
		app = this;

		try {
			String pckName = Util.getPackageNameOfApplication(MainApplication.this);
			// Keeps only the text after the last dot, e.g. "a.b.pleasefix" gives
			// "pleasefix_log.txt"; with no dot lastIndexOf is -1 and the whole name is kept.
			int idx = pckName.lastIndexOf(".");
			pckName = pckName.substring(idx + 1);

			LOG_NAME = pckName + "_log.txt";
		} catch (Exception e) {
			LOG_NAME = "_log.txt";
		}

		mImageManager = new ImageManager();

		mDb = new Database(this);
		// Opened once for the process and closed only in onTerminate.
		mDb.open();

		mHandler = new Handler();

		// Add actions to register

		_mainReceiver = new MainReceiver();
		mImageDownloader = ImageDownloader.getInstance(getApplicationContext());

		IntentFilter mainIntentFilter = new IntentFilter();
		mainIntentFilter.addAction("app_new_version_available");
		mainIntentFilter.addAction("action_report_sent");
		mainIntentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Only this app's own broadcasts reach it: not exported, or before API 33 guarded by the
		// app's signature permission.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(_mainReceiver, mainIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(_mainReceiver, mainIntentFilter, Manifest.permission.C2D_MESSAGE, null);
		}

	}

	public static MainApplication getApp() {
		return app;
	}

	@Override
	public void onTerminate() {
		mDb.close();
		unregisterReceiver(_mainReceiver);
		super.onTerminate();
	}

	private static void runPendingReportUploadService() {

		// Uses the static context, so this needs onCreate to have run.
		Intent uploadIntentService = new Intent(context, PendingReportService.class);

		Random random = new Random();
		// A fresh random id per start is passed to the service and logged, so each run can be
		// matched up in the log.
		String generatedRandomNumber = String.valueOf(random.nextLong());

		Logger.writeInfo(context, TAG + " : " + "runPendingReportUploadService"
				+ ", Random Number Generated: " + generatedRandomNumber);

		uploadIntentService.putExtra("generated_id", generatedRandomNumber);
		context.startService(uploadIntentService);

	}

	public static void sendApplicationToBackground() {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Needed because context is the application, not an activity, and starting an activity
		// from it requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/*
	 * handles the push notification
	 * 
	 * @Argument: Bundle: get a Push Data
	 * 
	 * @Rerurn: Void
	 */
	public static void handlePushNotification(Context context, Bundle extra, Intent intent) {

		// Starts fetching the user's reports before the notification is shown, independently of
		// its content.
		Intent intentFetchMyReports = new Intent(getApp().getApplicationContext(),
				FetchMyReportsService.class);
		getApp().getApplicationContext().startService(intentFetchMyReports);
		playTone(context);
		/** Process the data and show the notification **/
		GCMMessageData messageData = new GCMMessageData();
		showStatusBarNotification(context, messageData.parsePushMessage(extra));

		// Called last so the wakeful intent is marked finished only after all the work above has
		// been started.
		GcmBroadcastReceiver.completeWakefulIntent(intent);

	}

	/*
	 * plays the notification using the default tone
	 * 
	 * @Argument: Context: Context of the service
	 * 
	 * @Rerurn: Void
	 */

	public static void playTone(Context context) {
		try {
			Uri defaultRingtoneUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context, defaultRingtoneUri);
			// Any failure, such as no ringtone being found, is only printed, so the notification
			// is still posted.
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * prepares the status bar notification
	 * 
	 * @Argument: Context: Context of the activity
	 * 
	 * @Rerurn: Void
	 */
	private static void showStatusBarNotification(Context context, GCMMessageData messageData) {

		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_stat_gcm)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(messageData.getMessage().trim());

		// Apply Style to make the text big
		mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageData.getMessage()
				.trim()));

		// Add a large icon
		mBuilder.setLargeIcon(icon);

		// Auto remove the notification from status bar
		mBuilder.setAutoCancel(true);

		// Prepare Intent for Report Detail Screen
		Intent resultIntent = new Intent(context, ReportDetailActivity.class);

		// Add parameters
		resultIntent.putExtra("complaintId", messageData.getComplaintId());
		resultIntent.putExtra("incidentId", messageData.getIncidentId());

		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// With request code 0 and FLAG_UPDATE_CURRENT, the pending intent is shared across pushes
		// and takes the newest complaint and incident ids, while FLAG_ONE_SHOT lets it fire only
		// once.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The fixed id 105 makes each new push replace the previous notification instead of adding
		// another.
		mNotificationManager.notify(105, mBuilder.build());
	}

	class MainReceiver extends BroadcastReceiver {

		@SuppressLint("InlinedApi")
		@Override
		public void onReceive(Context context, Intent intent) {

			// Each branch first checks that the pkg_name extra, trimmed and ignoring case, equals
			// this app's package, so broadcasts tagged for another package are ignored.
			if (intent.getAction().equalsIgnoreCase("action_report_sent")) {

				if (intent.getStringExtra("pkg_name") != null) {

					String pkgName = Util.getPackageNameOfApplication(MainApplication.context);

					if (intent.getStringExtra("pkg_name")
							.trim()
							.equalsIgnoreCase(pkgName) == true) {

						Logger.writeInfo(MainApplication.context, "MainReceiver - onReceived ----------");

						if (!Util.isConnected(context)) {
							Logger.writeInfo(MainApplication.context,
									"============ Network not available to send report.");
						} else {

							// When report Id != -1, try to upload the Report
							// Otherwise, upload all pending Reports.
							int reportId = intent.getIntExtra("report_id", -1);

							// A specific report is uploaded directly, even if a pending-report run
							// is in progress.
							if (reportId != -1) {

								UploadReportController ctrl = new UploadReportController(context);
								ctrl.upload(reportId);

							} else {

								// Skips starting the service while the flag says reports are
								// already uploading, so two runs do not overlap.
								if (isUploadReportProgressing == false) {

									runPendingReportUploadService();

								} else {

									Logger.writeInfo(MainApplication.context, "MainReceiver: "
											+ "Upload Report Service is busy uploading reports.\n");

								}
							}
						}
					}
				}

			} else if (intent.getAction().equalsIgnoreCase("app_new_version_available")) {

				// Will launch an update screen
				try {

					// Any exception, such as a failed package lookup, is caught and printed, and
					// no upgrade screen is shown.
					if (intent.getStringExtra("pkg_name") != null
							&& intent.getStringExtra("pkg_name")
									.trim()
									.equalsIgnoreCase(
											Util.getPackageNameOfApplication(MainApplication.context)) == true) {

						Intent intnt = new Intent(MainApplication.context, UpgradeActivity.class);
						// SINGLE_TOP avoids stacking a second upgrade screen if one is already on
						// top.
						intnt.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						intnt.putExtra("name", intent.getStringExtra("name"));
						intnt.putExtra("url", intent.getStringExtra("url"));
						intnt.putExtra("version", intent.getStringExtra("version"));
						MainApplication.context.startActivity(intnt);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (intent.getAction().equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

				// Missing extras read as 0, and only the download whose id was stored in
				// DOWNLOAD_REF_ID opens the downloads list.
				long refId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

				Logger.writeInfo(getApplicationContext(), "Main Ref Id: " + DOWNLOAD_REF_ID + ", extra id: "
						+ refId);

				if (DOWNLOAD_REF_ID == refId) {

					Intent viewDownloads = new Intent();
					viewDownloads.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
					viewDownloads.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

					// Called on the outer application instance, hence the NEW_TASK flag.
					startActivity(viewDownloads);
				}

			}

		}

	}

	/*
	 * runnable to start fetch pending data
	 */
	public static Runnable mRunnable = new Runnable() {

		@Override
		public void run() {

			// Starts the utility service only while GCM registration is not yet recorded in
			// Preferences.
			if (Preferences.isGCMRegistered(context) == false) {
				// Register to GCM

				Intent intentGCM = new Intent(context, UtilityService.class);
				app.getApplicationContext().startService(intentGCM);
			}
			if (isUploadReportProgressing == false) {

				runPendingReportUploadService();

			} else {

				Logger.writeInfo(context, "Upload Report Service is busy uploading reports.\n");

			}

			// Push pending comments to the server
			List<PendingCommentEntity> pendingComments = Database.mPendingCommentDao
					.fetchPendingComments();
			// An empty or null list starts no uploader task.
			if (pendingComments != null && pendingComments.size() > 0) {

				Logger.writeInfo(context, "ConnectivityChangedReceiver: " + "Size of pending comments: "
						+ pendingComments.size() + "\n");

				CommentUploaderTask cmtUploaderTask = new CommentUploaderTask(context);
				cmtUploaderTask.execute(pendingComments);
			}

			// Send a video service to upload pending videos
			Intent videoService = new Intent(getApp().getApplicationContext(), VideoUploadService.class);
			// Started on every run; the video service itself decides whether anything is pending.
			getApp().getApplicationContext().startService(videoService);
		}
	};

}
