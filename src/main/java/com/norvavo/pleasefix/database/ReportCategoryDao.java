/*
 * Stores links between a report row and a category id in plfx_report_category, and tags each link
 * with a status value. Reads always filter on report and status together. Deletes come in two
 * forms: one clears every link of a report, and the other clears only the links with one status.
 */
package com.norvavo.pleasefix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvavo.pleasefix.entities.ReportCategory;

import java.util.List;

/**
 * Reads and writes rows of plfx_report_category.
 */
public class ReportCategoryDao extends DbContentProvider implements IReportCategorySchema, IReportCategoryDao {

    public ReportCategoryDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Every column is read by name, so the cursor must include all four; the query here passes a
     * null projection.
     */
    @Override
    protected ReportCategory cursorToEntity(Cursor cursor) {
        ReportCategory rc = new ReportCategory();
        rc.setDbId(cursor.getInt(cursor.getColumnIndexOrThrow(REPORT_CATEGORY_DB_ID)));
        rc.setReportId(cursor.getInt(cursor.getColumnIndexOrThrow(REPORT_CATEGORY_REPORT_ID)));
        rc.setCategoryId(cursor.getInt(cursor.getColumnIndexOrThrow(REPORT_CATEGORY_CATEGORY_ID)));
        rc.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(REPORT_CATEGORY_STATUS)));
        return rc;
    }

    @Override
    public boolean addReportCategory(ReportCategory reportCategory) {
        // No _id is written, since AUTOINCREMENT supplies it. Duplicates are not checked, so
        // adding the same report and category twice stores two rows.
        ContentValues values = new ContentValues();
        values.put(REPORT_CATEGORY_REPORT_ID, reportCategory.getReportId());
        values.put(REPORT_CATEGORY_CATEGORY_ID, reportCategory.getCategoryId());
        values.put(REPORT_CATEGORY_STATUS, reportCategory.getStatus());
        return super.insert(REPORT_CATEGORY_TABLE, values) > 0;
    }

    @Override
    public List<ReportCategory> fetchReportCategoryByReportId(int reportId, int status) {
        // Links come back in insertion order by _id. A link of the same report with a different
        // status is left out.
        return toList(super.query(REPORT_CATEGORY_TABLE, null,
                REPORT_CATEGORY_REPORT_ID + " = ? AND " + REPORT_CATEGORY_STATUS + " = ?",
                new String[]{String.valueOf(reportId), String.valueOf(status)}, REPORT_CATEGORY_DB_ID + " ASC"));
    }

    @Override
    public boolean deleteReportCategoryByReportId(int reportId) {
        // Example: with rows (report 7, status 1) and (report 7, status 2), this removes both,
        // while the overload below called with status 1 removes only the first.
        return super.delete(REPORT_CATEGORY_TABLE, REPORT_CATEGORY_REPORT_ID + " = ?",
                new String[]{String.valueOf(reportId)}) > 0;
    }

    @Override
    public boolean deleteReportCategoryByReportId(int reportId, int status) {
        return super.delete(REPORT_CATEGORY_TABLE,
                REPORT_CATEGORY_REPORT_ID + " = ? AND " + REPORT_CATEGORY_STATUS + " = ?",
                new String[]{String.valueOf(reportId), String.valueOf(status)}) > 0;
    }
}
