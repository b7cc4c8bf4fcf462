package com.norvavo.pleasefix.models;

import android.graphics.Bitmap;

/**
 * One image for ImageDownloader: where to get it, the cache id of the raw copy, and the file name,
 * format and quality of the copy written to the photo folder. reportType (Constants.REPORT_TYPE_*)
 * picks the list refreshed when it arrives.
 */
public class ImageDownloaderModel extends Model {
	private String url;
	private String cacheId;
	private String fileName;
	private Bitmap.CompressFormat format;
	private int quality;
	private int reportType;

	public ImageDownloaderModel(String url, String cacheId, String fileName, Bitmap.CompressFormat format,
								int quality, int reportType) {
		this.url = url;
		this.cacheId = cacheId;
		this.fileName = fileName;
		this.format = format;
		this.quality = quality;
		this.reportType = reportType;
	}

	public String getUrl() {
		return url;
	}

	public String getCacheId() {
		return cacheId;
	}

	public String getFileName() {
		return fileName;
	}

	public Bitmap.CompressFormat getFormat() {
		return format;
	}

	public int getQuality() {
		return quality;
	}

	public int getReportType() {
		return reportType;
	}
}
