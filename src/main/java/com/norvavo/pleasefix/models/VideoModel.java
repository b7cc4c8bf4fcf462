package com.norvavo.pleasefix.models;

/**
 * A video recorded for a report, kept in plfx_video until its link reaches the server. status 0:
 * not uploaded yet, 1: on YouTube but the link is not confirmed by the server. serverId stays -1
 * until the report has been sent.
 */
public class VideoModel extends Model {
	private int dbId;
	private int reportId;
	private String localPath;
	private String videoId;
	private int status;
	private String title;
	private String timeStamp;
	private int serverId = -1;
	private String reportDupId;
	private String extra;

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public int getReportId() {
		return reportId;
	}

	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	/**
	 * The YouTube id, or the full watch url once uploaded.
	 */
	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public String getReportDupId() {
		return reportDupId;
	}

	public void setReportDupId(String reportDupId) {
		this.reportDupId = reportDupId;
	}

	/**
	 * Used as the description of the upload.
	 */
	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
