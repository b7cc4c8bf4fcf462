package com.norvavo.pleasefix.database;

import android.provider.BaseColumns;

/**
 * Schema of the report table. One table holds every kind of report; the pending column tells
 * them apart: 0 fetched from the server, 1 pending, 2 saved, 3 sent by this user ("my reports").
 */
public interface IReportSchema {
    String REPORT_TABLE = "plfx_report";
    String REPORT_ID = BaseColumns._ID;
    String REPORT_INCIDENT_ID = "incident_id";
    String REPORT_TITLE = "title";
    String REPORT_DESCRIPTION = "description";
    /**
     * Milliseconds since the epoch.
     */
    String REPORT_DATE = "report_date";
    String REPORT_LATITUDE = "latitude";
    String REPORT_LONGITUDE = "longitude";
    String REPORT_LOCATION_NAME = "location_name";
    String REPORT_MODE = "mode";
    String REPORT_ACTIVE = "active";
    String REPORT_VERIFIED = "verified";
    String REPORT_PENDING = "pending";
    String REPORT_ANONYMOUS = "anonymous";
    String REPORT_DUP_ID = "report_dup_id";
    /**
     * The custom fields of a fetched report: 1 status, 2 complaint id, 3 the user's agreement.
     */
    String REPORT_STATUS = "report_status";
    String REPORT_COMPLAINT_ID = "complaint_id";
    String REPORT_USER_AGREE = "user_agree";

    String CREATE_TABLE_REPORT = "CREATE TABLE IF NOT EXISTS "
            + REPORT_TABLE + " ("
            + REPORT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + REPORT_INCIDENT_ID + " INTEGER, "
            + REPORT_TITLE + " TEXT, "
            + REPORT_DESCRIPTION + " TEXT, "
            + REPORT_DATE + " INTEGER, "
            + REPORT_LATITUDE + " REAL, "
            + REPORT_LONGITUDE + " REAL, "
            + REPORT_LOCATION_NAME + " TEXT, "
            + REPORT_MODE + " INTEGER, "
            + REPORT_ACTIVE + " INTEGER, "
            + REPORT_VERIFIED + " INTEGER, "
            + REPORT_PENDING + " INTEGER, "
            + REPORT_ANONYMOUS + " INTEGER DEFAULT 0, "
            + REPORT_DUP_ID + " TEXT, "
            + REPORT_STATUS + " TEXT, "
            + REPORT_COMPLAINT_ID + " TEXT, "
            + REPORT_USER_AGREE + " TEXT)";
}
