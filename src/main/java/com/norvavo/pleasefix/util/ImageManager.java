package com.norvavo.pleasefix.util;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Files of the report photos: the photo folder, writing, copying and deleting photos.
 */
public class ImageManager {

	private static final String TAG = "ImageManager";

	private static final String BASE_DIR = "pleasefix";

	private static final String PHOTO_DIR = "photos";

	/**
	 * The application's folder of files that may be cleared; it holds the photo folder.
	 */
	static File getBaseDirectory(Context context) {
		return new File(context.getFilesDir(), BASE_DIR);
	}

	/**
	 * The folder holding the photos of reports, named without a trailing slash.
	 */
	public static String getPhotoPath(Context context) {
		return new File(getBaseDirectory(context), PHOTO_DIR).getAbsolutePath();
	}

	public static void writeImage(byte[] data, String fileName, String dir) {
		File folder = new File(dir);
		folder.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, fileName));
			out.write(data);
		} catch (IOException e) {
			Log.e(TAG, "Unable to write image " + fileName, e);
		} finally {
			closeStream(out);
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		IOUtils.copy(in, out);
	}

	/**
	 * Deletes a photo named "/folder/file name" (the folder being the photo folder), relative to
	 * the base folder.
	 */
	public static void deletePendingPhoto(Context context, String path) {
		new File(getBaseDirectory(context) + path).delete();
	}

	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Log.e(TAG, "Unable to close stream", e);
			}
		}
	}
}
