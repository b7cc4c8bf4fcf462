/*
 * Lists videos kept in the local database and lets the user preview, delete or upload each one,
 * then sends the uploaded link to the report server. Row actions read their ListYtVideoModel from
 * the clicked view's tag. Uploads go through VideoUploadHelper once YouTube access has been
 * accepted, or otherwise through the terms dialog, a token request and a YTHelper upload. Both
 * routes save the link with status 1 and start UpdateVideoLinkTask, which deletes the local row on
 * success. One ProgressDialog field is replaced on each show, gets progress from a broadcast
 * receiver and is closed by the handlers or the task.
 */
package com.norvavo.pleasefix.ui.phone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.activities.BaseListActivity;
import com.norvavo.pleasefix.adapters.YtVideoAdapter;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.forms.VideoFields;
import com.norvavo.pleasefix.models.ListYtVideoModel;
import com.norvavo.pleasefix.util.Logger;
import com.norvavo.pleasefix.util.Util;
import com.norvavo.pleasefix.videolib.VideoUploadHelper;
import com.norvavo.pleasefix.videolib.VideoUploadListener;
import com.norvavo.pleasefix.views.ListYtVideoView;
import com.norvavo.youtubelibs.YTHelper;
import com.norvavo.youtubelibs.YTUtil;
import com.nordevia.java.sdk.api.json.Response;
import com.nordevia.java.sdk.api.tasks.ReportTask;
import com.nordevia.java.sdk.api.tasks.NordeviaApiTaskFactory;
import com.nordevia.java.sdk.net.PasswordAuthentication;
import com.nordevia.java.sdk.net.NordeviaHttpClient;

public class ListYtVideoActivity extends BaseListActivity<ListYtVideoView, ListYtVideoModel, YtVideoAdapter> {
	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the terms dialog.
	 */
	private static final int DIALOG_LEGAL = 1;
	/**
	 * Row being uploaded. uploadVideo sets it, and the upload callbacks, the auth handler and
	 * UpdateVideoLinkTask read it afterwards, so starting another upload changes the row those
	 * later steps act on.
	 */
	private ListYtVideoModel model;
	/**
	 * The current progress dialog. showProgressDialog replaces it on every call, and the receiver,
	 * dismissProgressDialog and the handlers act only on the latest one.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Row awaiting delete confirmation, held so the dialog's Delete button can read it after
	 * deleteVideo returns.
	 */
	private ListYtVideoModel ytVideoModel;
	
	/**
	 * Moves the progress bar from broadcasts. It applies only to intents whose pkg_name equals
	 * this app's package, and only while the dialog is showing.
	 */
	private BroadcastReceiver refressProgressDialogReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Checking pkg_name for null here keeps the equalsIgnoreCase call below from throwing.
			if (intent.getAction().equals("refress_dialog_progress_state") && intent.getStringExtra("pkg_name") != null) {
				String pkgName = Util.getPackageNameOfApplication(getApplicationContext());
				if (intent.getStringExtra("pkg_name").equalsIgnoreCase(pkgName) && dialog != null && dialog.isShowing()) {
					// A broadcast without a progress extra counts as 100 and fills the bar.
					int progress = intent.getIntExtra("progress", 100);
					dialog.setProgress(progress);
				}
			}
		}
	};

	public ListYtVideoActivity() {
		super(ListYtVideoView.class, YtVideoAdapter.class, R.layout.list_yt_videos_layout, R.menu.list_yt_video, android.R.id.list);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy. Unregistering a receiver that was never
		// registered throws IllegalArgumentException, so the two must stay matched.
		registerReceiver(refressProgressDialogReceiver, new IntentFilter("refress_dialog_progress_state"));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the rows each time the screen comes back, so database changes made meanwhile
		// show up.
		adapter.refresh();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refressProgressDialogReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected View headerView() {
		return null;
	}

	@Override
	protected void onLoaded(boolean loaded) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Delete the Videos On Listing Screen
	 * 
	 * @param view
	 */
	public void deleteVideo(View view) {

		// The row's model travels in the tapped button's tag.
		ytVideoModel = (ListYtVideoModel) view.getTag();

		// Not cancelable, so the user must choose Delete or Cancel to close it.
		AlertDialog dialog = new AlertDialog.Builder(ListYtVideoActivity.this).setIcon(getResources().getDrawable(R.drawable.app_icon)).setTitle(R.string.deletion_confirmation)
				.setMessage(R.string.surity_to_delete_video).setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Database.mVideoDao.deleteVideoByReportId(ytVideoModel.getReportId());
						// The refresh runs after the delete so the list drops the removed row.
						adapter.refresh();
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).setCancelable(false).create();

		dialog.show();

	}

	/**
	 * Builds and shows a fresh dialog on the UI thread, so callers on other threads can use it.
	 * With needToSetProgress it shows a horizontal bar that can display broadcast progress;
	 * otherwise it shows a spinner.
	 */
	private void showProgressDialog(final String title, final boolean showCancelButton, final boolean needToSetProgress) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog = new ProgressDialog(ListYtVideoActivity.this);
				if (needToSetProgress) {
					dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				} else {
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				}
				dialog.setMessage(title);
				// Back press cannot close it. The optional cancel button is the only way the user
				// can close it.
				dialog.setCancelable(false);

				if (showCancelButton) {
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							// Cancel also calls disconnectHttpConnection on YTHelper, in addition
							// to closing the dialog.
							YTHelper.getInstance(getApplicationContext()).disconnectHttpConnection();
						}
					});
				}
				dialog.show();
			}
		});

	}

	/**
	 * Posted to the UI thread. A null or already hidden dialog is left alone, so calling it twice
	 * does no harm.
	 */
	private void dismissProgressDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Upload video for given video model
	 * 
	 * @param view
	 */
	public void uploadVideo(View view) {
		// Stored in the field because the listener, the terms path and UpdateVideoLinkTask read it
		// after this method returns.
		model = (ListYtVideoModel) view.getTag();
		// Without a connection the user sees only a toast, and no dialog opens.
		if (!Util.isConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), getString(R.string.internet_connection), Toast.LENGTH_LONG).show();
		} else if (!YTUtil.isUserAcceptedYoutubeAccessed(getApplicationContext())) {
			// A first upload shows the terms; accepting them uploads through YTHelper.
			showDialog(DIALOG_LEGAL);
		} else {
			// A spinner without a cancel button; only the callbacks below or UpdateVideoLinkTask
			// close it.
			showProgressDialog(getString(R.string.uploading), false, false);

			VideoUploadHelper.getInstance(getApplicationContext()).asyncUpload(model.getLocalPath(), new VideoUploadListener() {

				@Override
				public void onSuccessed(final String videoLink) {

					// Each callback posts its work with runOnUiThread because it touches views and
					// toasts.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ListYtVideoActivity.this, "Video Uploaded Successfully.", Toast.LENGTH_SHORT).show();
							Log.i("Video Upload Activity", "Video Upload Successed");
							// This route stores videoLink as given, while upload builds a watch
							// URL from a bare video id.
							model.setVideoId(videoLink);
							model.setStatus(1);
							Database.mVideoDao.updateVideoByReportId(model.getReportId(), model);
							// The progress dialog stays open here; UpdateVideoLinkTask dismisses
							// it when the server update ends.
							new UpdateVideoLinkTask().execute();
						}
					});

				}

				@Override
				public void onFailed(final String error) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Both failure callbacks close the dialog themselves and skip the
							// server update.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast.makeText(ListYtVideoActivity.this, "Video Upload Failed.", Toast.LENGTH_SHORT).show();
							Log.i("Video Upload Activity", "Video Upload failed");
						}
					});

				}

				@Override
				public void onError(final Exception e) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast.makeText(ListYtVideoActivity.this, "Video Uploaded failed.", Toast.LENGTH_SHORT).show();
							Log.i("Video Upload Activity", "Video Upload error: " + e.getMessage());
						}
					});

				}
			});
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than DIALOG_LEGAL gets a blank Dialog. Activity caches managed dialogs, so
		// this builds the terms dialog once, and later showDialog calls reuse it.
		final Dialog dialog = new Dialog(this);
		switch (id) {
		case DIALOG_LEGAL:
			dialog.setTitle("Terms of Service");
			dialog.setContentView(R.layout.legal);
			TextView legalText = (TextView) dialog.findViewById(R.id.legal);
			legalText.setText(YTUtil.readFile(this, R.raw.legal).toString());

			dialog.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
					// Agreeing requests a token for the account name that YTHelper keeps under the
					// youtube_account preference.
					getAuthTokenWithPermission(YTHelper.getInstance(getApplicationContext()).getSharedPreference("youtube_account"));
				}

			});

			dialog.findViewById(R.id.notagree).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Declining records nothing, so the next upload shows the terms again.
					dialog.cancel();
				}
			});
			return dialog;
		}

		return dialog;

	}

	/**
	 * Get the valid access token for given account if it is already available otherwise for the first time will ask permission for allow user to access the added
	 * account information
	 * 
	 * @param accountName
	 *            <code>String</code> Account name
	 */
	@SuppressLint("HandlerLeak")
	private void getAuthTokenWithPermission(String accountName) {
		showProgressDialog(getResources().getString(R.string.please_wait), false, false);
		// A Handler built with no Looper binds to the calling thread. Here that is the UI thread
		// of the terms click, so handleMessage may show toasts and start the upload.
		Handler _handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismissProgressDialog();

				// Only state 1 carries a token. Any other state just closes the wait dialog
				// without a message.
				int state = msg.getData().getInt("response_state_for_access_token");
				if (state == 1) {
					String clientLoginToken = msg.getData().getString("client_access_token");
					if (!YTUtil.isNullOrEmpty(clientLoginToken)) {
						// Acceptance is saved only once a non-empty token arrives, so later
						// uploads skip the terms and use VideoUploadHelper.
						YTUtil.setUserAcceptedYoutubeAccessed(getApplicationContext(), true);
						upload(clientLoginToken, model.getLocalPath());
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.access_token_denied), Toast.LENGTH_LONG).show();
					}
					
				}
			}
		};
		YTHelper.getInstance(this).getAuthTokenWithPermission(accountName, this, _handler);
	}

	/**
	 * Posts to the UI thread because UpdateVideoLinkTask calls it from doInBackground.
	 */
	private void refreshAdapter() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (adapter != null) {
					adapter.refresh();
				}
			}
		});
	}

	/**
	 * Upload video for selected video file
	 * 
	 * @param accessToken
	 *            Available access token for uploading video
	 * @param videoFilePath
	 *            Selected video file path
	 */
	@SuppressLint("HandlerLeak")
	public void upload(String accessToken, String videoFilePath) {
		// Horizontal style with a cancel button, so broadcast progress and the disconnect both
		// apply during this upload.
		showProgressDialog("Uploading ...", true, true);
		Handler uploadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String videoId = msg.getData().getString("videoId");
				if (!YTUtil.isNullOrEmpty(videoId)) {
					// After a success, the static byte counters on YTHelper are reset to zero.
					YTHelper.currentFileSize = 0;
					YTHelper.totalBytesUploaded = 0;
					model.setVideoId("https://www.youtube.com/watch?v="+videoId);
					model.setStatus(1);
					Database.mVideoDao.updateVideoByReportId(model.getReportId(), model);
					if (dialog != null && dialog.isShowing()) {
						// The dialog stays up under a new title while UpdateVideoLinkTask runs;
						// the task dismisses it.
						dialog.setTitle(getString(R.string.please_wait));
					}
					Toast.makeText(getApplicationContext(), "Video uploaded successfully.", Toast.LENGTH_LONG).show();
					new UpdateVideoLinkTask().execute();
					
				} else {
					// With no video id the upload is treated as failed. The error toast appears
					// only when the message is non-empty.
					dismissProgressDialog();
					String er = msg.getData().getString("error");
					if (!YTUtil.isNullOrEmpty(er)) {
						Toast.makeText(getApplicationContext(), er, Toast.LENGTH_LONG).show();
					}
				}
			}
		};
		
		// Title and extra come from the model field. The file path comes from the argument, which
		// the auth handler takes from the same model.
		YTHelper.getInstance(getApplicationContext()).asyncUpload(model.getTitle(), model.getExtra(), accessToken, videoFilePath, uploadHandler);
	}
	
	
	/**
	 * Play the video for preview purpose
	 * @param view
	 */
	public void previewVideo(View view){
		ListYtVideoModel tag = (ListYtVideoModel) view.getTag();
		Intent previewIntent = new Intent(this,VideoPreviewActivity.class);
		// Passes the local file path, not the uploaded link, under preview_video_url.
		previewIntent.putExtra("preview_video_url", tag.getLocalPath());
		startActivity(previewIntent);
	}
	
	/**
	 * Shown the dialog for select the operation for video given in the recorded list
	 * 
	 * @param view
	 */
	public void onContextMenuClick(View view){
		ListYtVideoModel tag = (ListYtVideoModel) view.getTag();
		createContextDialog(tag);
	}

	private void createContextDialog(final ListYtVideoModel model){
		// The row's title is formatted into the video_dialog_summary string.
		String summary = String.format(getString(R.string.video_dialog_summary), model.getTitle()) ;
		AlertDialog dialog = new AlertDialog.Builder(ListYtVideoActivity.this).setIcon(getResources().getDrawable(R.drawable.app_icon)).setTitle(R.string.your_action_on_video)
				.setMessage(summary).setPositiveButton(getString(R.string.preview), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "Video Preview", Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "Video Delete", Toast.LENGTH_SHORT).show();
					}
				}).setNeutralButton(R.string.upload, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "Video Upload", Toast.LENGTH_SHORT).show();
					}
				}).setCancelable(true).create();

		dialog.show();
	}
	
	/**
	 * Sends the uploaded link to the report server. It returns false when the update failed, and
	 * onPostExecute dismisses the dialog in every case and tells the user of a failure.
	 */
	class UpdateVideoLinkTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
			NordeviaApiTaskFactory factory = NordeviaApiTaskFactory.newInstance(Preferences.domain);
			// The client and both timeouts are set on the factory before createReportTask is
			// called.
			factory.client = new NordeviaHttpClient();
			Log.i("NordeviaApi", "Domain: " + Preferences.domain);
			// 60 * 1000 ms is one minute each for connecting and for socket reads.
			factory.client.setConnectionTimeout(60 * 1000);
			factory.client.setSocketTimeout(60 * 1000);
			setAuthentication(factory.client);
	        ReportTask reportTask = factory.createReportTask();
			VideoFields fields = new VideoFields();
			// The server id defaults to getServerId, and a non-empty report dup id replaces it.
			// Example: with server id 42 and a null dup id, "42" is sent; with dup id "7", "7" is
			// sent.
			fields.setServerId("" + model.getServerId());
			if(model.getReportDupId() != null && model.getReportDupId().length() > 0){
				fields.setServerId(model.getReportDupId());
			}
			// The link is sent as a one-element array holding the stored video link.
			String videos[] = {model.getVideoId()};
			fields.addVideo(videos);
			Response response = reportTask.updateVideoLink(fields);
	        // An error code of 0 means success. The report row is then updated by dup id, the
	        // local video row is deleted, and the list is refreshed on the UI thread.
	        if(response.getErrorCode() == 0){
	        	Database.mReportDao.updateReportForVideoLink(model.getReportDupId(), model.getVideoId());
	        	Logger.writeInfo(getApplicationContext(), "Updating video link successfully.");	
	        	Database.mVideoDao.deleteVideoByReportId(model.getReportId());
	        	refreshAdapter();
	        }else{
	        	Logger.writeInfo(getApplicationContext(), "Updating video link failed, details: " + response.getErrorMessage());
	        	return false;
	        }
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, like a non-zero error code, yields false, so onPostExecute shows
				// the failure toast.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissProgressDialog();
			if (!result) {
				Toast.makeText(getApplicationContext(), "Updating video link failed.", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Adds the saved login to the client. When loginWith is 0 it uses the email and stored
	 * password; any other value sends the auto-login cookie header. Nothing is added when not
	 * authenticated or when the needed value is empty.
	 */
	public void setAuthentication(NordeviaHttpClient client){
		if (Preferences.isAuthenticated) {
			if (Preferences.loginWith == 0) {
				String strPassword =  Preferences.getLoginPassword(this);
				if (strPassword != null && strPassword.length() > 0) { // Check password key from shared preferences and if exist, set in the authentication
					PasswordAuthentication pwdAuthentication = new PasswordAuthentication(Preferences.loginEmail, strPassword);
					client.setAuthentication(pwdAuthentication);
				}
			}else{
				if(Preferences.authAutoLoginCookie != null && Preferences.authAutoLoginCookie.trim().length() > 0){ //Check cookie and set in request header
					Log.i(this.getClass().getSimpleName(), "====== Header Cookie set");
					client.addRequestHeader("Cookie", Preferences.authAutoLoginCookie);
				}else{
					Log.e(this.getClass().getSimpleName(), "setAuthAutoLoginCookie : unable to set cookie as cookie is empty.");
				}
			}
		}
	}
}
