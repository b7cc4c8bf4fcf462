/*
 * Operations on report-category links: add one, fetch a report's links with one status, and delete
 * a report's links with or without a status filter.
 */
package com.norvavo.pleasefix.database;

import com.norvavo.pleasefix.entities.ReportCategory;

import java.util.List;

public interface IReportCategoryDao {
    boolean addReportCategory(ReportCategory reportCategory);

    List<ReportCategory> fetchReportCategoryByReportId(int reportId, int status);

    boolean deleteReportCategoryByReportId(int reportId);

    boolean deleteReportCategoryByReportId(int reportId, int status);
}
