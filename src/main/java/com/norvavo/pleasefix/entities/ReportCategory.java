/*
 * Pairs one report with one category, so a report in several categories has one of these for each
 * category.
 */
package com.norvavo.pleasefix.entities;

/**
 * Links a report to a category; status copies the report's pending value.
 */
public class ReportCategory implements IDbEntity {
    private int dbId;
    private int reportId;
    private int categoryId;
    /**
     * Holds the report's pending value, for example 2 for a saved draft; AddReportActivity reads a
     * report's links by this value.
     */
    private int status;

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

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
