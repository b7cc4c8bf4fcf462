package com.norvavo.pleasefix.models;

import android.content.Context;

import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.CategoryEntity;
import com.norvavo.pleasefix.entities.MediaEntity;
import com.norvavo.pleasefix.entities.ReportEntity;
import com.norvavo.pleasefix.util.Constants;
import com.norvavo.pleasefix.util.ImageDownloader;
import com.norvavo.pleasefix.util.ImageManager;

import java.io.File;
import java.util.List;

/**
 * Loads the reports of one kind into a list: pending ones, the user's sent ones, or those fetched
 * from the server. Each load replaces the list with a new one.
 */
public class ListReportModel extends Model {

	private List<ReportEntity> mReports;

	public ReportEntity loadPendingReportById(int id) {
		return Database.mReportDao.fetchPendingReportById(id);
	}

	/**
	 * Pending reports, oldest first. Returns true when there is at least one.
	 */
	public boolean loadPendingReportsInAsc() {
		return loadReports(Constants.REPORT_TYPE_PENDING);
	}

	/**
	 * The reports sent by this user ("my reports").
	 */
	public boolean loadUserReports() {
		return loadReports(Constants.REPORT_TYPE_MYREPORT);
	}

	/**
	 * The reports fetched from the server.
	 */
	public boolean load() {
		return loadReports(Constants.REPORT_TYPE_FETCHED);
	}

	private boolean loadReports(int type) {
		mReports = Database.mReportDao.fetchReportsByType(type);
		return mReports.size() > 0;
	}

	/**
	 * The list of the last load; null before any load.
	 */
	public List<ReportEntity> getReports() {
		return mReports;
	}

	public List<CategoryEntity> getCategoriesByReportId(int reportId) {
		return Database.mCategoryDao.fetchCategoryByReportId(reportId);
	}

	public void deleteAllFetchedReportDataWithImages(Context context) {
		deleteReportsWithImages(context, Constants.REPORT_TYPE_FETCHED);
	}

	/**
	 * Deletes the reports of one kind with their category links, their media and the downloaded
	 * photo files (the copy in the photo folder and ImageDownloader's cached copy, both named by
	 * the media link).
	 */
	public void deleteReportsWithImages(Context context, int type) {
		File cacheDir = new File(context.getFilesDir(), ImageDownloader.getInstance(context).DEFAULT_CACHE_DIR);
		String photoPath = ImageManager.getPhotoPath(context);
		for (ReportEntity report : Database.mReportDao.fetchReportsByType(type)) {
			for (MediaEntity photo : Database.mMediaDao.fetchReportPhoto(report.getDbId())) {
				new File(photoPath, photo.getLink()).delete();
				new File(cacheDir, photo.getLink()).delete();
			}
			Database.mMediaDao.deleteMediaByReportId(report.getDbId());
			Database.mReportCategoryDao.deleteReportCategoryByReportId(report.getDbId());
		}
		Database.mReportDao.deleteReportsByType(type);
	}
}
