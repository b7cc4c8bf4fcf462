/*
 * Holds a comment on a report, the data that CommentFields.fill copies into the comment form.
 */
package com.nordevia.java.sdk.api;

import com.google.gson.annotations.SerializedName;

public class Comment {
    /**
     * Read and written as report_id in JSON; fill sends it as incident_id, so an id never set goes
     * as "0".
     */
    @SerializedName("report_id")
    private int reportId;
    private String author;
    private String description;

    public int getReportId() {
        return reportId;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
