/*
 * Writes and removes reports in the local database, along with their category links and media
 * rows, through the DAOs held statically by Database. Adding and updating write the report row
 * first. Category and media rows keyed by the report id are written only if that step succeeds.
 * Updates always replace categories and photos, while news and video are replaced only when a
 * non-null URL is given. The fetch methods pass straight through to the DAOs.
 */
package com.norvavo.pleasefix.models;

import android.util.Log;

import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.database.IMediaSchema;
import com.norvavo.pleasefix.entities.MediaEntity;
import com.norvavo.pleasefix.entities.PhotoEntity;
import com.norvavo.pleasefix.entities.ReportCategory;
import com.norvavo.pleasefix.entities.ReportEntity;
import com.norvavo.pleasefix.util.Constants;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class AddReportModel extends Model{
	
	public boolean addPendingReport(ReportEntity reportEntity, Vector<Integer> categories, File[] photos, String newsUrl,
			String videoUrl){
		boolean result = false;
		// The DAO returns a long that is narrowed to int. A value of -1 means the insert failed,
		// so nothing else is written and false is returned.
		int id = (int)Database.mReportDao.addNewReport(reportEntity);
		Log.i(AddReportModel.class.getSimpleName(),"Report ID after insertion: " + id);
		if (id == -1){
			result = false;
		} else {
			// The new row id is stored back on the caller's entity.
			reportEntity.setDbId(id);
			result = true;
			if (result){
				if (categories != null && categories.size() > 0){
					Iterator<Integer> it = categories.iterator();
					ReportCategory rc;
					while (it.hasNext()){
						rc = new ReportCategory();
						rc.setCategoryId(it.next());
						rc.setReportId(id);
						// Each category link takes its status from the report's pending value.
						rc.setStatus(reportEntity.getPending());
						Database.mReportCategoryDao.addReportCategory(rc);
					}
				}
				if (photos != null && photos.length > 0 ){
					for (File photo: photos){
						// Files missing from disk are skipped, and only the file name, not the
						// full path, is stored as the link.
						if (photo.exists()){
							MediaEntity mediaEntity = new MediaEntity();
							mediaEntity.setMediaId(0);
							mediaEntity.setLink(photo.getName());
							mediaEntity.setReportId(id);
							mediaEntity.setType(IMediaSchema.MEDIA_TYPE_PHOTO);
							Database.mMediaDao.addMedia(mediaEntity);
						}
					}
				}
				// A null or empty URL adds no news row, and the same holds for the video URL
				// below.
				if (newsUrl != null && newsUrl.length() > 0){
					MediaEntity mediaEntity = new MediaEntity();
					mediaEntity.setMediaId(0);
					mediaEntity.setLink(newsUrl);
					mediaEntity.setReportId(id);
					mediaEntity.setType(IMediaSchema.MEDIA_TYPE_NEWS);
					Database.mMediaDao.addMedia(mediaEntity);
				}
				if (videoUrl != null && videoUrl.length() > 0){
					MediaEntity mediaEntity = new MediaEntity();
					mediaEntity.setMediaId(0);
					mediaEntity.setLink(videoUrl);
					mediaEntity.setReportId(id);
					mediaEntity.setType(IMediaSchema.MEDIA_TYPE_VIDEO);
					Database.mMediaDao.addMedia(mediaEntity);
				}
			}
		}
		return result;
	}
	
	public boolean updatePendingReport(int id, ReportEntity reportEntity, Vector<Integer> categories, List<PhotoEntity> photoEntities,
									   String newsUrl, String videoUrl, boolean update_date){
		boolean result = Database.mReportDao.updatePendingReport(id, reportEntity, update_date);
		if (result){
			//delete report category
			Database.mReportCategoryDao.deleteReportCategoryByReportId(id);
			// Old links were removed just above, so a null or empty vector leaves the report with
			// no categories.
			if (categories != null && categories.size()>0){
				Iterator<Integer> it = categories.iterator();
				ReportCategory rc;
				while (it.hasNext()){
					rc = new ReportCategory();
					rc.setCategoryId(it.next());
					rc.setReportId(id);
					rc.setStatus(reportEntity.getPending());
					Database.mReportCategoryDao.addReportCategory(rc);	
				}
			}
			// Photo rows are dropped on every successful update, so the list must hold every photo
			// to keep.
			Database.mMediaDao.deleteReportPhoto(id);
			//fill photo
			if (photoEntities != null && photoEntities.size() > 0 ){
				for (PhotoEntity photoEntity: photoEntities){
					MediaEntity mediaEntity = new MediaEntity();
					mediaEntity.setMediaId(0);
					// This keeps the second segment after splitting on "/"; for example,
					// "photos/a.jpg" gives "a.jpg".
					mediaEntity.setLink(photoEntity.getPhoto().split("/")[1]); // just fileName
					mediaEntity.setReportId(id);
					mediaEntity.setType(IMediaSchema.MEDIA_TYPE_PHOTO);
					Database.mMediaDao.addMedia(mediaEntity);
				}
			}
			//first delete the news entry
			if (newsUrl != null){
				// A null URL leaves stored news untouched, while an empty string clears it without
				// adding a new row; video follows the same rule.
				Database.mMediaDao.deleteReportNews(id);
				if (newsUrl.length() > 0){
					MediaEntity mediaEntity = new MediaEntity();
					mediaEntity.setMediaId(0);
					mediaEntity.setLink(newsUrl);
					mediaEntity.setReportId(id);
					mediaEntity.setType(IMediaSchema.MEDIA_TYPE_NEWS);
					Database.mMediaDao.addMedia(mediaEntity);
				}
			}
			if (videoUrl != null){
				Database.mMediaDao.deleteReportVideo(id);
				if (videoUrl.length() > 0){
					MediaEntity mediaEntity = new MediaEntity();
					mediaEntity.setMediaId(0);
					mediaEntity.setLink(videoUrl);
					mediaEntity.setReportId(id);
					mediaEntity.setType(IMediaSchema.MEDIA_TYPE_VIDEO);
					Database.mMediaDao.addMedia(mediaEntity);
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns true only when a non-empty URL is added and addMedia succeeds. A null URL changes
	 * nothing, and an empty string deletes the stored video but returns false.
	 */
	public boolean updateReportVideoUrl(int reportId,String videoUrl){
		boolean result = false;
		//first delete the video entry
		if (videoUrl != null){
			Database.mMediaDao.deleteReportVideo(reportId);
			if (videoUrl.length() > 0){
				MediaEntity mediaEntity = new MediaEntity();
				mediaEntity.setMediaId(0);
				mediaEntity.setLink(videoUrl);
				mediaEntity.setReportId(reportId);
				mediaEntity.setType(IMediaSchema.MEDIA_TYPE_VIDEO);
				result = Database.mMediaDao.addMedia(mediaEntity);
			}
		}
		return result;
	}
	
	public ReportEntity fetchPendingReportById(int id){
		return Database.mReportDao.fetchPendingReportById(id);
	}
	
	public ReportEntity fetchSavedReportById(int id){
		return Database.mReportDao.fetchSavedReportById(id);
	}
	
	public List<ReportCategory> fetchReportCategories(int id, int status){
		return Database.mReportCategoryDao.fetchReportCategoryByReportId(id, status);
	}
	
	public List<MediaEntity> fetchReportNews(int id){
		return Database.mMediaDao.fetchReportNews(id);
	}
	
	/**
	 * Removes the report, its category links with pending status, and all its media, and returns
	 * true whatever those calls do.
	 */
	public boolean deleteReport(int reportId){
		Database.mReportDao.deletePendingReportById(reportId);
		Database.mReportCategoryDao.deleteReportCategoryByReportId(reportId, Constants.REPORT_TYPE_PENDING);
		Database.mMediaDao.deleteMediaByReportId(reportId);
		return true;
	}
	
	public boolean deleteSavedReport(int reportId){
		Database.mReportDao.deleteSavedReportById(reportId);
		// Category links for the saved report are removed with status 2.
		Database.mReportCategoryDao.deleteReportCategoryByReportId(reportId, 2);
		Database.mMediaDao.deleteMediaByReportId(reportId);
		return true;
	}
	
	
}
