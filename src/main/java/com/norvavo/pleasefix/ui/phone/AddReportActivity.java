/*
 * Keeps the whole form in fields. onCreate fills them from the saved instance state after a
 * restart, otherwise from the stored report when an id is given, and then draws the views from
 * them. Buttons open dialogs, start other screens or a location lookup, and the answers come back
 * through dialog listeners, onActivityResult or updateLocationName, which write into the fields
 * and redraw the matching view. Save and send both pass checkFields and then saveReport, which
 * stores the report, its links and photo through AddReportModel and its video through
 * Database.mVideoDao. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.norvavo.pleasefix.ui.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavo.pleasefix.MainApplication;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.activities.LoginActivity;
import com.norvavo.pleasefix.controllers.FetchCategoryController;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.dialog.AnonymousDialog;
import com.norvavo.pleasefix.dialog.PleaseFixDialog;
import com.norvavo.pleasefix.entities.CategoryEntity;
import com.norvavo.pleasefix.entities.MediaEntity;
import com.norvavo.pleasefix.entities.PhotoEntity;
import com.norvavo.pleasefix.entities.ReportCategory;
import com.norvavo.pleasefix.entities.ReportEntity;
import com.norvavo.pleasefix.imageutils.ImageResizer;
import com.norvavo.pleasefix.location.ILocationListener;
import com.norvavo.pleasefix.location.LocationFinder;
import com.norvavo.pleasefix.models.AddReportModel;
import com.norvavo.pleasefix.models.ListPhotoModel;
import com.norvavo.pleasefix.models.VideoModel;
import com.norvavo.pleasefix.tasks.ProgressCallback;
import com.norvavo.pleasefix.util.Constants;
import com.norvavo.pleasefix.util.ImageManager;
import com.norvavo.pleasefix.util.Logger;
import com.norvavo.pleasefix.util.Util;
import com.nordevia.java.sdk.api.Incident;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Form of a report: title, description, categories, place, a photo, a news link and a video.
 * "id" 0 opens a new report; a larger id edits the pending report, or the saved one when
 * "isSavedReport" is true. Save keeps the report as saved (pending 2); send stores it as pending
 * (pending 1) and broadcasts action_report_sent, after a login when nobody is logged in. Either
 * way the screen ends with RESULT_OK.
 */
public class AddReportActivity extends Activity implements View.OnClickListener, ILocationListener {

	/**
	 * Prefix of the lines written through Logger.
	 */
	private static final String TAG = "AddReportActivity";

	/** Report state of a saved draft in the pending column. */
	private static final int SAVED = 2;

	/**
	 * Folder under getFilesDir into which recorded or picked videos are copied.
	 */
	private static final String VIDEO_DIR = "videos";

	private EditText mTitleView, mDescriptionView;
	private TextView mCategoryView, mLocationView, mNewsView, mVideoView;
	private ImageView mPhotoView;

	/**
	 * 0 while the form holds a report that is not stored yet; saveReport sets it to the new
	 * database id, so later stores update that row instead of adding another.
	 */
	private int mReportId;
	/**
	 * Picks the fetch loadReport uses and the status its category links are read with; it is not
	 * put in the saved state, so after a restore it comes again from the intent.
	 */
	private boolean isSavedReport;
	/**
	 * The loaded report, or null for a new one and after a restore; saveReport reuses it so that
	 * values not on the form keep what was stored.
	 */
	private ReportEntity mReport;

	/**
	 * Category ids chosen in the dialog; contains() on it decides both the dialog's ticks and the
	 * titles shown.
	 */
	private Vector<Integer> mCategoryIds = new Vector<Integer>();
	/**
	 * Empty means no place: checkFields refuses to send and showLocation shows the placeholder.
	 */
	private String mLocationName = "";
	/**
	 * 0 when unknown, for example when a typed address could not be geocoded.
	 */
	private double mLatitude, mLongitude;
	private String mNewsUrl = "";
	/**
	 * The photo to store; each way of setting it (camera target, gallery copy, stored photo) gives
	 * a file in the photo folder, so saveReport can record it by folder and file name.
	 */
	private File mPhotoFile;
	/** The file a camera app is asked to write the photo into. */
	private File mCameraFile;
	/**
	 * Path of the video copy, or the stored path when editing; null means no video.
	 */
	private String mVideoPath;
	/**
	 * Kept so that onDestroy can stop a lookup started from the current-location button.
	 */
	private LocationFinder mLocationFinder;

	/**
	 * Acts on "launchManualAddLocation" only when its pkg_name matches this app, so the same
	 * action sent with another package name is ignored.
	 */
	private BroadcastReceiver mManualLocationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String pkgName = intent.getStringExtra("pkg_name");
			if (pkgName != null && pkgName.trim().equalsIgnoreCase(
					Util.getPackageNameOfApplication(context))) {
				// The map screen closes itself; the address is typed in instead.
				Intent i = new Intent(AddReportActivity.this, AddAddressActivity.class);
				// An empty address opens the address screen blank.
				i.putExtra("address", "");
				startActivityForResult(i, Constants.REQUEST_FOR_ADD_ADDRESS_ACTIVITY);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_report_layout);
		setTitle(R.string.add_report_screen_title);
		mTitleView = (EditText) findViewById(R.id.add_report_title);
		mDescriptionView = (EditText) findViewById(R.id.add_report_description);
		mCategoryView = (TextView) findViewById(R.id.add_report_categories);
		mLocationView = (TextView) findViewById(R.id.add_report_location);
		mPhotoView = (ImageView) findViewById(R.id.add_report_photo);
		mNewsView = (TextView) findViewById(R.id.add_report_news);
		mVideoView = (TextView) findViewById(R.id.add_report_video);
		// Every one of these views goes through onClick, which dispatches on the view id.
		int[] clickable = {R.id.add_report_categories, R.id.add_report_location,
				R.id.add_report_current_location, R.id.add_report_add_photo, R.id.add_report_news,
				R.id.add_report_video, R.id.add_report_add_video, R.id.add_report_save,
				R.id.add_report_send};
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}

		mReportId = getIntent().getIntExtra("id", 0);
		isSavedReport = getIntent().getBooleanExtra("isSavedReport", false);
		// A restore wins over the database so that unsaved edits survive; loadReport runs only on
		// a first start with an id.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		} else if (mReportId > 0) {
			loadReport();
		}
		// The views are drawn only after the fields are set, whichever source they came from.
		showCategories();
		showLocation();
		showPhoto();
		mNewsView.setText(mNewsUrl);
		mVideoView.setText(mVideoPath != null ? new File(mVideoPath).getName()
				: getString(R.string.add_report_no_video));

		IntentFilter filter = new IntentFilter("launchManualAddLocation");
		// From API 33 the export flag can be given; RECEIVER_NOT_EXPORTED keeps the receiver to
		// broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mManualLocationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mManualLocationReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would stay registered
		// for a destroyed activity.
		unregisterReceiver(mManualLocationReceiver);
		if (mLocationFinder != null) {
			mLocationFinder.stopLocating();
		}
		super.onDestroy();
	}

	/**
	 * Fills the form from the stored report, its categories, news link, photo and video.
	 */
	private void loadReport() {
		AddReportModel model = new AddReportModel();
		mReport = isSavedReport ? model.fetchSavedReportById(mReportId)
				: model.fetchPendingReportById(mReportId);
		if (mReport == null) {
			// Nothing stored under this id: the form starts a new report.
			mReportId = 0;
			return;
		}
		Incident incident = mReport.getIncident();
		mTitleView.setText(incident.getTitle());
		mDescriptionView.setText(incident.getDescription());
		// A null name becomes empty, so the empty checks in checkFields and showLocation hold.
		mLocationName = incident.getLocationName() != null ? incident.getLocationName() : "";
		mLatitude = incident.getLatitude();
		mLongitude = incident.getLongitude();

		// The links are read with the state the report was stored in: 2 for a saved draft,
		// Constants.REPORT_TYPE_PENDING otherwise.
		for (ReportCategory rc : model.fetchReportCategories(mReportId, isSavedReport ? SAVED : Constants.REPORT_TYPE_PENDING)) {
			mCategoryIds.add(rc.getCategoryId());
		}
		// Only the first news link and the first photo are taken, as the form holds one of each.
		List<MediaEntity> news = model.fetchReportNews(mReportId);
		if (news.size() > 0) {
			mNewsUrl = news.get(0).getLink();
		}
		List<PhotoEntity> photos = new ListPhotoModel().getPendingPhotosByReportId(mReportId);
		if (photos.size() > 0) {
			// The stored value is "folder/file name"; part 1 is the file name, joined back onto
			// the full photo folder, so "pics/a.jpg" gives the photo folder's a.jpg.
			mPhotoFile = new File(ImageManager.getPhotoPath(this),
					photos.get(0).getPhoto().split("/")[1]);
		}
		// null when the report has no video row, which leaves mVideoPath null.
		VideoModel video = Database.mVideoDao.fetchVideoByReportId(mReportId);
		if (video != null) {
			mVideoPath = video.getLocalPath();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A camera app may push this screen out of memory; what is not in a view is kept here.
		outState.putInt("id", mReportId);
		// Copied into an ArrayList because Bundle stores only that list type.
		outState.putIntegerArrayList("categories", new ArrayList<Integer>(mCategoryIds));
		outState.putString("location", mLocationName);
		outState.putDouble("latitude", mLatitude);
		outState.putDouble("longitude", mLongitude);
		outState.putString("news", mNewsUrl);
		outState.putString("photo", mPhotoFile != null ? mPhotoFile.getPath() : null);
		// The camera target must survive a restart, since the camera result is read from
		// mCameraFile and not from the returned intent.
		outState.putString("camera", mCameraFile != null ? mCameraFile.getPath() : null);
		outState.putString("video", mVideoPath);
	}

	private void restoreState(Bundle state) {
		mReportId = state.getInt("id");
		// Adds to the field's empty Vector; the keys must match those written in
		// onSaveInstanceState.
		mCategoryIds.addAll(state.getIntegerArrayList("categories"));
		mLocationName = state.getString("location");
		mLatitude = state.getDouble("latitude");
		mLongitude = state.getDouble("longitude");
		mNewsUrl = state.getString("news");
		mPhotoFile = state.getString("photo") != null ? new File(state.getString("photo")) : null;
		mCameraFile = state.getString("camera") != null ? new File(state.getString("camera")) : null;
		mVideoPath = state.getString("video");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.add_report_categories) {
			chooseCategories();
		} else if (id == R.id.add_report_location) {
			Intent i = new Intent(this, GoogleMapsActivity.class);
			// The map screen swaps the placeholder text for its own prompt; "0.0" means no point.
			i.putExtra("address", mLocationView.getText().toString());
			i.putExtra("latitude", String.valueOf(mLatitude));
			i.putExtra("longitude", String.valueOf(mLongitude));
			startActivityForResult(i, Constants.REQUEST_FOR_GOOGLE_MAP_ACTIVITY);
		} else if (id == R.id.add_report_current_location) {
			// A new finder on each press; its answer comes back through updateLocationName.
			mLocationFinder = new LocationFinder(this, this);
			mLocationFinder.getLocationName();
		} else if (id == R.id.add_report_add_photo) {
			choose(R.string.add_report_photo_camera, R.string.add_report_photo_gallery,
					Constants.REQUEST_CODE_CAMERA, Constants.REQUEST_CODE_IMAGE);
		} else if (id == R.id.add_report_news) {
			new PleaseFixDialog(this, new PleaseFixDialog.PleaseFixDialogListener() {
				@Override
				public void pleaseFixDialogAction(boolean isCancelledByUser, String value) {
					if (!isCancelledByUser) {
						// Stored trimmed, so an empty entry clears the link.
						mNewsUrl = value.trim();
						mNewsView.setText(mNewsUrl);
					}
				}
			}, getString(R.string.ok), getString(R.string.cancel),
					getString(R.string.add_report_news_title), mNewsUrl,
					getString(R.string.add_report_news_url_hint)).show();
		} else if (id == R.id.add_report_video) {
			if (mVideoPath != null) {
				Intent i = new Intent(this, AudioVideoActivity.class);
				i.putExtra("FILE_URI", mVideoPath);
				i.putExtra("FILE_TYPE", Constants.MEDIA_TYPE_VIDEO);
				// The player gets the screen width and a 4:3 height: 1080 pixels wide gives 810
				// high.
				int width = getResources().getDisplayMetrics().widthPixels;
				i.putExtra("pop_width", width);
				i.putExtra("pop_height", width * 3 / 4);
				startActivity(i);
			}
		} else if (id == R.id.add_report_add_video) {
			choose(R.string.add_report_video_record, R.string.add_report_video_gallery,
					Constants.REQUEST_CODE_CAMERA_VIDEO, Constants.REQUEST_CODE_GALLERY_VIDEO);
		} else if (id == R.id.add_report_save) {
			if (checkFields(false)) {
				// A draft needs only a title; on success the screen closes, on failure it stays
				// with a toast.
				finishWithSaved(saveReport(SAVED), R.string.add_report_saved);
			}
		} else if (id == R.id.add_report_send) {
			if (checkFields(true)) {
				// Settings are reloaded so that a login made since this screen opened is seen.
				Preferences.loadSettings(this);
				if (Preferences.isAuthenticated) {
					sendReport();
				} else {
					// Reports carry their author, so an account is needed before sending.
					new AnonymousDialog(this, R.string.add_report_login_needed, false,
							new AnonymousDialog.AnonymousDialogListener() {
								@Override
								public void dialogResponse(int execution) {
									// Any other answer leaves the report unsent and the form open.
									if (execution == LoginOrCreate) {
										startActivityForResult(new Intent(AddReportActivity.this,
												LoginActivity.class), Constants.REQUEST_FOR_LOGIN_ACTIVITY);
									}
								}
							}).show();
				}
			}
		}
	}

	/**
	 * A saved report needs a title; a report to send also needs a description, a category and a
	 * place. The first missing one is pointed out and the report is not stored.
	 */
	private boolean checkFields(boolean toSend) {
		// Marks from an earlier attempt are cleared first, so only the current missing field is
		// marked.
		mTitleView.setError(null);
		mDescriptionView.setError(null);
		// Spaces alone count as empty.
		if (mTitleView.getText().toString().trim().length() == 0) {
			mTitleView.setError(getString(R.string.error_field_required));
			mTitleView.requestFocus();
			return false;
		}
		if (!toSend) {
			return true;
		}
		if (mDescriptionView.getText().toString().trim().length() == 0) {
			mDescriptionView.setError(getString(R.string.error_field_required));
			mDescriptionView.requestFocus();
			return false;
		}
		if (mCategoryIds.isEmpty()) {
			Toast.makeText(this, R.string.add_report_category_required, Toast.LENGTH_LONG).show();
			return false;
		}
		// Only the place name is checked; coordinates of 0 pass.
		if (TextUtils.isEmpty(mLocationName)) {
			Toast.makeText(this, R.string.add_report_location_required, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Stores the form as a report in the given state, with its categories, photo, news link and
	 * video; a new report gets its database id here.
	 */
	private boolean saveReport(int pending) {
		// Editing reuses the loaded entity and its Incident, so fields not on the form keep their
		// stored values.
		ReportEntity report = mReport != null ? mReport : new ReportEntity();
		Incident incident = report.getIncident() != null ? report.getIncident() : new Incident();
		incident.setTitle(mTitleView.getText().toString().trim());
		incident.setDescription(mDescriptionView.getText().toString().trim());
		incident.setLocationName(mLocationName);
		incident.setLatitude(mLatitude);
		incident.setLongitude(mLongitude);
		// The date is set to now on every store, edits included.
		incident.setDate(new Date());
		report.setIncident(incident);
		report.setPending(pending);

		AddReportModel model = new AddReportModel();
		boolean saved;
		// An existing report gets its photo as a "folder/file name" entity, while a new report
		// passes the File itself.
		if (mReportId > 0) {
			List<PhotoEntity> photos = new ArrayList<PhotoEntity>();
			if (mPhotoFile != null) {
				PhotoEntity photo = new PhotoEntity();
				// "folder/file name", as ListPhotoModel gives the photos of a report.
				photo.setPhoto(new File(ImageManager.getPhotoPath(this)).getName() + "/"
						+ mPhotoFile.getName());
				photos.add(photo);
			}
			saved = model.updatePendingReport(mReportId, report, mCategoryIds, photos, mNewsUrl, null, true);
		} else {
			File[] photos = mPhotoFile != null ? new File[]{mPhotoFile} : null;
			saved = model.addPendingReport(report, mCategoryIds, photos, mNewsUrl, null);
			// The entity carries its new id only after a successful add; copying it lets the video
			// row and the sent broadcast refer to the report.
			if (saved) {
				mReportId = report.getDbId();
			}
		}
		// The video is stored only when the report was, so a failed store leaves no video row.
		if (saved && mVideoPath != null) {
			saveVideo(incident);
		}
		Logger.writeInfo(this, TAG + ": report " + mReportId + " stored with pending " + pending
				+ ", success: " + saved);
		return saved;
	}

	/**
	 * The video waits in the video table until its report has reached the server (server id -1
	 * until then).
	 */
	private void saveVideo(Incident incident) {
		// One video row per report: an existing row is updated in place; otherwise a new row
		// starts not uploaded.
		VideoModel video = Database.mVideoDao.fetchVideoByReportId(mReportId);
		boolean isNew = video == null;
		if (isNew) {
			video = new VideoModel();
			video.setReportId(mReportId);
			video.setServerId(-1);
			video.setStatus(0);
		}
		video.setLocalPath(mVideoPath);
		video.setTitle(incident.getTitle());
		video.setExtra(incident.getDescription());
		// Taken from MainApplication.videoTimeStamp, which onActivityResult sets when it copies a
		// video.
		video.setTimeStamp(String.valueOf(MainApplication.videoTimeStamp));
		if (isNew) {
			Database.mVideoDao.addVideo(video);
		} else {
			Database.mVideoDao.updateVideoByReportId(mReportId, video);
		}
	}

	private void sendReport() {
		// Sending stores the report as pending; the broadcast carries its local id so a listener
		// can find it.
		boolean saved = saveReport(Constants.REPORT_TYPE_PENDING);
		if (saved) {
			Intent sent = new Intent(Constants.ACTION_REPORT_SENT);
			sent.putExtra(Constants.PACKAGE_NAME, Util.getPackageNameOfApplication(this));
			sent.putExtra("report_id", mReportId);
			sendBroadcast(sent);
		}
		// Called whether or not the store worked; on failure the form stays open with the
		// not-saved toast.
		finishWithSaved(saved, R.string.add_report_sent);
	}

	private void finishWithSaved(boolean saved, int message) {
		if (saved) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		} else {
			Toast.makeText(this, R.string.add_report_not_saved, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Multiple choice over the local categories; an empty table is filled from the server first.
	 */
	private void chooseCategories() {
		final List<CategoryEntity> categories = Database.mCategoryDao.fetchAllCategories();
		if (categories.isEmpty()) {
			// When the fetch ends the table is read again: with rows this method runs again and
			// shows the dialog, without rows it ends with a toast, so there is no loop.
			new FetchCategoryController(this, new ProgressCallback() {
				@Override
				public void execute() {
					List<CategoryEntity> fetched = Database.mCategoryDao.fetchAllCategories();
					if (fetched.size() > 0) {
						chooseCategories();
					} else {
						Toast.makeText(AddReportActivity.this, R.string.add_report_no_categories,
								Toast.LENGTH_LONG).show();
					}
				}
			}).getCategories();
			return;
		}
		String[] titles = new String[categories.size()];
		// Starts from the current choice and follows each tick; mCategoryIds changes only on OK,
		// so Cancel keeps the old choice.
		final boolean[] checked = new boolean[categories.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = categories.get(i).getCategoryTitle();
			checked[i] = mCategoryIds.contains(categories.get(i).getCategoryId());
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.add_report_categories_hint)
				.setMultiChoiceItems(titles, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rebuilt from the ticks in table order, so unticking removes an id.
						mCategoryIds.clear();
						for (int i = 0; i < checked.length; i++) {
							if (checked[i]) {
								mCategoryIds.add(categories.get(i).getCategoryId());
							}
						}
						showCategories();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void showCategories() {
		StringBuilder titles = new StringBuilder();
		// Titles follow the table's order, not the order of choice; an id no longer in the table
		// is not shown.
		for (CategoryEntity category : Database.mCategoryDao.fetchAllCategories()) {
			if (mCategoryIds.contains(category.getCategoryId())) {
				titles.append(titles.length() > 0 ? ", " : "").append(category.getCategoryTitle());
			}
		}
		mCategoryView.setText(titles.toString());
	}

	/**
	 * Without a place the view shows the placeholder the map screen recognises.
	 */
	private void showLocation() {
		if (TextUtils.isEmpty(mLocationName)) {
			mLocationView.setText(R.string.hint_click_to_enter_location);
		} else {
			mLocationView.setText(mLocationName);
		}
	}

	private void showPhoto() {
		// A missing file, for example a camera that wrote nothing, hides the view instead of being
		// decoded.
		if (mPhotoFile == null || !mPhotoFile.exists()) {
			mPhotoView.setVisibility(View.GONE);
			return;
		}
		int size = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		// Decoded reduced for the thumbnail: a 4000x3000 photo with a 200 pixel size doubles the
		// sample size up to 8 (3000/16 = 187 < 200 stops it) and is read at 500x375.
		mPhotoView.setImageBitmap(ImageResizer.decodeSampledBitmapFromFile(mPhotoFile.getPath(), size, size));
		mPhotoView.setVisibility(View.VISIBLE);
	}

	/**
	 * Offers a capture and a gallery pick of a photo or a video.
	 */
	private void choose(int captureLabel, int galleryLabel, final int captureRequest,
						final int galleryRequest) {
		String[] items = {getString(captureLabel), getString(galleryLabel)};
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The capture request code tells a photo chooser from a video one.
				boolean isPhoto = captureRequest == Constants.REQUEST_CODE_CAMERA;
				Intent i;
				// Only a photo capture gets a target file; with EXTRA_OUTPUT the camera returns no
				// uri, which is why the result is taken from mCameraFile.
				if (which == 0 && isPhoto) {
					// The camera writes the full picture into a file of the photo folder.
					mCameraFile = newFile(ImageManager.getPhotoPath(AddReportActivity.this), ".jpg");
					// Another app can write to a private file only through a content uri; the
					// authority is the package name plus ".fileprovider".
					Uri output = FileProvider.getUriForFile(AddReportActivity.this,
							getPackageName() + ".fileprovider", mCameraFile);
					i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					i.putExtra(MediaStore.EXTRA_OUTPUT, output);
					// Lets the camera app write to that uri.
					i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				} else if (which == 0) {
					i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				} else {
					i = new Intent(Intent.ACTION_GET_CONTENT);
					i.setType(isPhoto ? "image/*" : "video/*");
				}
				// Item 0 is the capture, item 1 the gallery pick.
				startActivityForResult(i, which == 0 ? captureRequest : galleryRequest);
			}
		}).show();
	}

	private File newFile(String dir, String extension) {
		File folder = new File(dir);
		// Creates the folder on first use.
		folder.mkdirs();
		return new File(folder, "report_" + System.currentTimeMillis() + extension);
	}

	/**
	 * Copies a picked photo or video into the app's own folder, where the upload finds it.
	 */
	private File copyToFile(Uri uri, String dir, String extension) {
		File file = newFile(dir, extension);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			ImageManager.copy(in, out);
			return file;
		} catch (IOException e) {
			Logger.writeError(this, TAG + ": copying " + uri + " failed: " + e.getMessage());
			Toast.makeText(this, R.string.add_report_file_failed, Toast.LENGTH_LONG).show();
			return null;
		} finally {
			// Both streams are closed whichever way the copy ends.
			ImageManager.closeStream(in);
			ImageManager.closeStream(out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or screen changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case Constants.REQUEST_FOR_GOOGLE_MAP_ACTIVITY:
				// The map screen can return OK without a place; isLocationAvailable guards that
				// case.
				if (data != null && data.getBooleanExtra("isLocationAvailable", false)) {
					mLocationName = data.getStringExtra("address");
					mLatitude = data.getDoubleExtra("latitude", 0);
					mLongitude = data.getDoubleExtra("longitude", 0);
					showLocation();
				}
				break;
			case Constants.REQUEST_FOR_ADD_ADDRESS_ACTIVITY: {
				mLocationName = data.getStringExtra("location");
				String latitude = data.getStringExtra("latitude");
				String longitude = data.getStringExtra("longitude");
				// Empty coordinates mean the address could not be geocoded.
				mLatitude = TextUtils.isEmpty(latitude) ? 0 : Double.parseDouble(latitude);
				mLongitude = TextUtils.isEmpty(longitude) ? 0 : Double.parseDouble(longitude);
				showLocation();
				break;
			}
			case Constants.REQUEST_FOR_LOGIN_ACTIVITY:
				Preferences.loadSettings(this);
				// exit set to true, or still no login, means the user backed out, so nothing is
				// sent.
				if (data != null && !data.getBooleanExtra("exit", false) && Preferences.isAuthenticated) {
					sendReport();
				}
				break;
			case Constants.REQUEST_CODE_CAMERA:
				// The camera wrote into mCameraFile, which the saved state carries over a restart.
				mPhotoFile = mCameraFile;
				showPhoto();
				break;
			case Constants.REQUEST_CODE_IMAGE:
				if (data != null && data.getData() != null) {
					File photo = copyToFile(data.getData(), ImageManager.getPhotoPath(this), ".jpg");
					if (photo != null) {
						mPhotoFile = photo;
						showPhoto();
					}
				}
				break;
			case Constants.REQUEST_CODE_CAMERA_VIDEO:
			case Constants.REQUEST_CODE_GALLERY_VIDEO:
				// Recorded and picked videos both come back as a uri and are copied into the
				// videos folder as .mp4.
				if (data != null && data.getData() != null) {
					File video = copyToFile(data.getData(),
							new File(getFilesDir(), VIDEO_DIR).getPath(), ".mp4");
					if (video != null) {
						mVideoPath = video.getPath();
						// The path and the time also go to MainApplication; saveVideo reads the
						// time from there.
						MainApplication.localVideoPath = mVideoPath;
						MainApplication.videoTimeStamp = System.currentTimeMillis();
						mVideoView.setText(video.getName());
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void locationProviderDisabled() {
		Toast.makeText(this, R.string.location_disabled, Toast.LENGTH_LONG).show();
	}

	@Override
	public void updateLocationName(String location, double latitude, double longitude) {
		// An empty name from the lookup leaves the earlier place and coordinates as they were.
		if (!TextUtils.isEmpty(location)) {
			mLocationName = location;
			mLatitude = latitude;
			mLongitude = longitude;
			showLocation();
		}
	}

	@Override
	public void locationChanged(boolean fromGps, double latitude, double longitude) {
		// getLocationName answers through updateLocationName only.
	}
}
