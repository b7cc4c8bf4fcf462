/*
 * Builds the list of reports once in onCreate and serves it to a ViewPager. Each page is filled
 * from its report and from the category and media tables of Database. mReports is state shared by
 * the adapter, which reads the count and the pages from it, and by sendComment, which takes the
 * report at the pager's current index. Both rely on the list order matching the page order. A
 * comment is first stored as pending, then every pending comment is handed to CommentUploaderTask.
 */
package com.norvavo.pleasefix.ui.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.adapters.ListFetchedReportAdapter;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.CategoryEntity;
import com.norvavo.pleasefix.entities.MediaEntity;
import com.norvavo.pleasefix.entities.PendingCommentEntity;
import com.norvavo.pleasefix.entities.ReportEntity;
import com.norvavo.pleasefix.imageutils.ImageResizer;
import com.norvavo.pleasefix.models.ListReportModel;
import com.norvavo.pleasefix.tasks.CommentUploaderTask;
import com.norvavo.pleasefix.util.Constants;
import com.norvavo.pleasefix.util.ImageManager;
import com.norvavo.pleasefix.util.Logger;
import com.nordevia.java.sdk.api.Incident;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through reports one at a time, starting at the index in extra "id". With reportType
 * REPORT_TYPE_FETCHED the pages follow the fetched reports list (in the category of extra
 * "category", 0 for all); with REPORT_TYPE_MYREPORT the user's sent reports. A comment typed below
 * is kept as a pending comment on the report shown and sent by CommentUploaderTask.
 */
public class ViewReportSlideActivity extends SherlockFragmentActivity {
	private ViewPager mPager;
	private EditText mCommentView;
	private List<ReportEntity> mReports;
	private ImageResizer mImageResizer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_report_slide);

		// Any value other than REPORT_TYPE_MYREPORT loads the fetched reports, because loadReports
		// tests only for that one type.
		int reportType = getIntent().getIntExtra("reportType", Constants.REPORT_TYPE_FETCHED);
		mReports = loadReports(reportType, getIntent().getIntExtra("category", 0));

		// Photos are scaled for the screen width, since each photo spans the width of the page.
		mImageResizer = new ImageResizer(this, getResources().getDisplayMetrics().widthPixels);
		mImageResizer.setLoadingImage(R.drawable.image_loader);

		mPager = (ViewPager) findViewById(R.id.report_pager);
		mPager.setAdapter(new ReportPagerAdapter());
		// This is set after the adapter so the pages exist; ViewPager clamps an index past the end
		// to the last page.
		mPager.setCurrentItem(getIntent().getIntExtra("id", 0));

		mCommentView = (EditText) findViewById(R.id.comment_text);
		findViewById(R.id.send_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
	}

	/**
	 * The fetched reports come in the order and category filter of ListFetchedReportAdapter, so
	 * the index the list passes points at the same report.
	 */
	private List<ReportEntity> loadReports(int reportType, int category) {
		List<ReportEntity> reports = new ArrayList<ReportEntity>();
		// The category filter applies only to fetched reports; user reports are taken unfiltered.
		if (reportType == Constants.REPORT_TYPE_MYREPORT) {
			ListReportModel model = new ListReportModel();
			model.loadUserReports();
			reports.addAll(model.getReports());
		} else {
			ListFetchedReportAdapter adapter = new ListFetchedReportAdapter(this, null);
			// Items are copied one by one, so the list keeps the adapter's order and index i is
			// the adapter's row i.
			adapter.refresh(category);
			for (int i = 0; i < adapter.getCount(); i++) {
				reports.add(adapter.getItem(i));
			}
		}
		return reports;
	}

	private void sendComment() {
		String text = mCommentView.getText().toString().trim();
		// The text is trimmed, so input of only spaces counts as empty: the field shows an error
		// and nothing is stored.
		if (TextUtils.isEmpty(text)) {
			mCommentView.setError(getString(R.string.error_field_required));
			return;
		}
		// With no reports there is no page, and get(getCurrentItem()) would fail.
		if (mReports.isEmpty()) {
			return;
		}
		ReportEntity report = mReports.get(mPager.getCurrentItem());
		// Settings are reloaded so that name, loginEmail and isAuthenticated match the saved
		// values when the comment is built and the toast is chosen.
		Preferences.loadSettings(this);
		PendingCommentEntity comment = new PendingCommentEntity();
		comment.setReportId(report.getIncident().getId());
		comment.setCommentAuthor(Preferences.name);
		comment.setCommentDescription(text);
		comment.setEmailId(Preferences.loginEmail);
		// The comment is stored before any sending, so it stays pending if the upload fails or the
		// user is not logged in.
		Database.mPendingCommentDao.addPendingComment(comment);
		Logger.writeInfo(this, "ViewReportSlideActivity : comment kept for report " + report.getIncident().getId());
		mCommentView.setText("");

		// The task sends only while logged in; otherwise the comment waits for the next run.
		new CommentUploaderTask(getApplicationContext()).execute(Database.mPendingCommentDao.fetchPendingComments());
		Toast.makeText(this, getString(Preferences.isAuthenticated ? R.string.comment_saved
				: R.string.comment_login_needed), Toast.LENGTH_LONG).show();
	}

	private class ReportPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mReports.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check
			// matches a page to its key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// attachToRoot is false because the page is added to the container explicitly on the
			// next lines.
			View page = LayoutInflater.from(ViewReportSlideActivity.this).inflate(R.layout.view_report_page, container,
					false);
			fillPage(page, mReports.get(position));
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A removed page is inflated and filled again from scratch when the user scrolls back
			// to it.
			container.removeView((View) object);
		}
	}

	private void fillPage(View page, ReportEntity report) {
		Incident incident = report.getIncident();
		((TextView) page.findViewById(R.id.view_title)).setText(incident.getTitle());
		((TextView) page.findViewById(R.id.view_description)).setText(incident.getDescription());
		((TextView) page.findViewById(R.id.view_location)).setText(incident.getLocationName());
		// Without a date, the date view keeps whatever the layout gives it.
		if (incident.getDate() != null) {
			((TextView) page.findViewById(R.id.view_date)).setText(getString(R.string.view_report_date,
					DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(incident.getDate())));
		}

		List<String> titles = new ArrayList<String>();
		// Categories and media are looked up by the local row id (getDbId), whereas the comment
		// uses the incident id.
		for (CategoryEntity category : Database.mCategoryDao.fetchCategoryByReportId(report.getDbId())) {
			titles.add(category.getCategoryTitle());
		}
		// An empty category list becomes null, which hides the view; status is handled the same
		// way.
		showText((TextView) page.findViewById(R.id.view_categories), titles.isEmpty() ? null
				: getString(R.string.view_report_categories, TextUtils.join(", ", titles)));
		showText((TextView) page.findViewById(R.id.view_status), TextUtils.isEmpty(report.getReportStatus()) ? null
				: getString(R.string.view_report_status, report.getReportStatus()));

		LinearLayout photos = (LinearLayout) page.findViewById(R.id.view_photos);
		for (MediaEntity photo : Database.mMediaDao.fetchReportPhoto(report.getDbId())) {
			ImageView image = new ImageView(this);
			image.setAdjustViewBounds(true);
			// The top padding is in raw pixels, not density-independent units.
			image.setPadding(0, 8, 0, 0);
			photos.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// Each photo's link is a file name inside the photo folder.
			mImageResizer.loadImage(new File(ImageManager.getPhotoPath(this), photo.getLink()).getAbsolutePath(), image);
		}

		List<MediaEntity> videos = Database.mMediaDao.fetchReportVideo(report.getDbId());
		if (!videos.isEmpty()) {
			// Only the first video is offered. The link is final so the click listener can read
			// it.
			final String link = videos.get(0).getLink();
			View video = page.findViewById(R.id.view_video);
			video.setVisibility(View.VISIBLE);
			video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The link opens in whatever app handles ACTION_VIEW for that URI.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				}
			});
		}
	}

	private void showText(TextView view, String text) {
		view.setText(text);
		// GONE, not INVISIBLE, so a hidden line takes up no space on the page.
		view.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}
}
