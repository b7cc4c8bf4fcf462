/*
 * Reads the photo media of one report and turns each into a PhotoEntity that keeps the media's
 * database id, with photo set to the photo folder's name, a slash and the media link.
 */
package com.norvavo.pleasefix.models;

import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.MediaEntity;
import com.norvavo.pleasefix.entities.PhotoEntity;
import com.norvavo.pleasefix.util.ImageManager;
import com.norvavo.pleasefix.MainApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a report, as "folder/file name" paths (PhotoEntity).
 */
public class ListPhotoModel extends Model {

	public List<PhotoEntity> getPendingPhotosByReportId(int reportId) {
		// Only the folder's own name is kept: for a photo path ending in /pics and a link a.jpg
		// the result is pics/a.jpg.
		String folder = new File(ImageManager.getPhotoPath(MainApplication.context)).getName();
		List<PhotoEntity> photos = new ArrayList<PhotoEntity>();
		for (MediaEntity media : Database.mMediaDao.fetchReportPhoto(reportId)) {
			PhotoEntity photo = new PhotoEntity();
			photo.setDbId(media.getDbId());
			photo.setPhoto(folder + "/" + media.getLink());
			photos.add(photo);
		}
		return photos;
	}
}
