/*
 * Holds one comment on a report while it waits for the server, as a plain bean read and written
 * only through its accessors.
 */
package com.norvavo.pleasefix.entities;

/**
 * A comment on a report that waits for the server.
 */
public class PendingCommentEntity implements IDbEntity {
    /**
     * Exposed through the IDbEntity accessors, so code that handles any stored entity can read and
     * set it.
     */
    private int dbId;
    private int reportId;
    private String commentAuthor;
    private String commentDescription;
    private String emailId;

    @Override
    public int getDbId() {
        return dbId;
    }

    @Override
    public void setDbId(int id) {
        this.dbId = id;
    }

    public int getReportId() {
        return reportId;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    public String getCommentAuthor() {
        return commentAuthor;
    }

    public void setCommentAuthor(String commentAuthor) {
        this.commentAuthor = commentAuthor;
    }

    public String getCommentDescription() {
        return commentDescription;
    }

    public void setCommentDescription(String commentDescription) {
        this.commentDescription = commentDescription;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }
}
