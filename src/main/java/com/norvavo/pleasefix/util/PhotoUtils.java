package com.norvavo.pleasefix.util;

import android.content.Context;

import org.apache.commons.io.FileUtils;

public class PhotoUtils {

	/**
	 * Deletes the base folder with the photos in it.
	 */
	public static void deleteBaseDirectory(Context context) {
		FileUtils.deleteQuietly(ImageManager.getBaseDirectory(context));
	}
}
