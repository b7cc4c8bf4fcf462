package com.norvavo.pleasefix.database;

import android.provider.BaseColumns;

/**
 * Links a report (its local row id) to a category (the server's category id). status copies the
 * report's pending value when the link is written.
 */
public interface IReportCategorySchema {
    String REPORT_CATEGORY_TABLE = "plfx_report_category";
    String REPORT_CATEGORY_DB_ID = BaseColumns._ID;
    String REPORT_CATEGORY_REPORT_ID = "report_id";
    String REPORT_CATEGORY_CATEGORY_ID = "category_id";
    String REPORT_CATEGORY_STATUS = "status";

    String CREATE_TABLE_REPORT_CATEGORY = "CREATE TABLE IF NOT EXISTS "
            + REPORT_CATEGORY_TABLE + " ("
            + REPORT_CATEGORY_DB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + REPORT_CATEGORY_REPORT_ID + " INTEGER, "
            + REPORT_CATEGORY_CATEGORY_ID + " INTEGER, "
            + REPORT_CATEGORY_STATUS + " INTEGER)";
}
