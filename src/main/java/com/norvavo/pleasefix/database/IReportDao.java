/*
 * Operations on stored reports: add one, update by row id, attach a video link by duplicate id,
 * and fetch or delete single reports or whole kinds chosen by pending value.
 */
package com.norvavo.pleasefix.database;

import com.norvavo.pleasefix.entities.ReportEntity;

import java.util.List;

public interface IReportDao {
    /**
     * Returns the new row id, or -1 when the insert failed.
     */
    long addNewReport(ReportEntity report);

    boolean updatePendingReport(int id, ReportEntity report, boolean updateDate);

    boolean updateReport(ReportEntity report);

    boolean updateReportForVideoLink(String reportDupId, String videoLink);

    ReportEntity fetchPendingReportById(int id);

    ReportEntity fetchSavedReportById(int id);

    List<ReportEntity> fetchReportsByType(int pending);

    boolean deletePendingReportById(int id);

    boolean deleteSavedReportById(int id);

    boolean deleteReportsByType(int pending);
}
