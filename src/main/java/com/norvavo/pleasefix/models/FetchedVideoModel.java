/*
 * Holds one stored video of a fetched report: the incident id it belongs to, the path of its local
 * copy and an extra text.
 */
package com.norvavo.pleasefix.models;

/**
 * A video of a fetched report saved on the device (plfx_fetched_video).
 */
public class FetchedVideoModel extends Model {
	/**
	 * Only a setter exists for the database id; nothing in this class reads it back.
	 */
	private int dbId;
	private String incidentId;
	private String localPath;
	private String extra;

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public String getIncidentId() {
		return incidentId;
	}

	public void setIncidentId(String incidentId) {
		this.incidentId = incidentId;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
