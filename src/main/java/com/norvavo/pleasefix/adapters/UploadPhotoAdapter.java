package com.norvavo.pleasefix.adapters;

import android.content.Context;

import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.MediaEntity;
import com.norvavo.pleasefix.util.ImageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives the photo files of a report for its upload.
 */
public class UploadPhotoAdapter {
	private Context _context;

	public UploadPhotoAdapter(Context context) {
		_context = context;
	}

	/**
	 * The report's photos that are still in the photo folder; missing files are left out.
	 */
	public List<File> pendingPhotos(int reportDbId) {
		List<File> files = new ArrayList<File>();
		String photoPath = ImageManager.getPhotoPath(_context);
		for (MediaEntity media : Database.mMediaDao.fetchReportPhoto(reportDbId)) {
			File file = new File(photoPath, media.getLink());
			if (file.exists()) {
				files.add(file);
			}
		}
		return files;
	}
}
