package com.norvavo.pleasefix.entities;

import com.nordevia.java.sdk.api.Category;
import com.nordevia.java.sdk.api.Incident;

import java.util.List;

/**
 * A report on the device. pending: 0 fetched from the server, 1 pending, 2 saved, 3 sent by this
 * user. The categories are attached only for an upload; the stored links are read through
 * ListReportModel.getCategoriesByReportId.
 */
public class ReportEntity implements IDbEntity {
    private int dbId;
    private Incident incident;
    private List<Category> categories;
    private String reportDupId;
    /**
     * 0 sends the logged-in user's identity with the report.
     */
    private int anonymous;
    private int pending;
    private String reportStatus;
    private String complaintId;
    private String userAgree;

    @Override
    public int getDbId() {
        return dbId;
    }

    @Override
    public void setDbId(int id) {
        this.dbId = id;
    }

    public Incident getIncident() {
        return incident;
    }

    public void setIncident(Incident incident) {
        this.incident = incident;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public String getReportDupId() {
        return reportDupId;
    }

    public void setReportDupId(String reportDupId) {
        this.reportDupId = reportDupId;
    }

    public int getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public int getPending() {
        return pending;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }

    /**
     * Custom field 1 of a fetched report.
     */
    public String getReportStatus() {
        return reportStatus;
    }

    public void setReportStatus(String reportStatus) {
        this.reportStatus = reportStatus;
    }

    /**
     * Custom field 2 of a fetched report.
     */
    public String getComplaintId() {
        return complaintId;
    }

    public void setComplaintId(String complaintId) {
        this.complaintId = complaintId;
    }

    /**
     * Custom field 3 of a fetched report: the user's agreement with the fix.
     */
    public String getUserAgree() {
        return userAgree;
    }

    public void setUserAgree(String userAgree) {
        this.userAgree = userAgree;
    }
}
