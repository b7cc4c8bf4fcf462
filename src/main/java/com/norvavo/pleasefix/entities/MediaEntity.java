package com.norvavo.pleasefix.entities;

/**
 * A medium of a report. type: 1 photo (link is the file name in the photo folder), 2 video and
 * 4 news (link is the url).
 */
public class MediaEntity implements IDbEntity {
    private int dbId;
    private int mediaId;
    private int reportId;
    private int type;
    private String link;

    @Override
    public int getDbId() {
        return dbId;
    }

    @Override
    public void setDbId(int id) {
        this.dbId = id;
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public int getReportId() {
        return reportId;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
