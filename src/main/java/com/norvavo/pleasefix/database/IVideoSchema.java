/*
 * Holds the plfx_video table name, its column names, a column array and the SQL that creates the
 * table or adds two columns to a table that lacks them.
 */
package com.norvavo.pleasefix.database;

/**
 * Schema of the video table.
 */

public interface IVideoSchema {
    String TABLE = "plfx_video";
    String ID = "_id ";
    String REPORT_ID = "report_id";
    String LOCAL_URL = "video_local_url";
    String YOUTUBE_VIDEO_ID = "yt_video_id";
    String STATUS = "status";
    String TITLE = "report_title";
    String TIME_RECORDED = "time_recoreded";
    String REPORT_ID_SERVER = "id_server";
    String REPORT_DUP_ID = "user_report_dup_id";
    String EXTRA = "extra";

    String[] VIDEO_COLUMN = {ID, REPORT_ID, LOCAL_URL, YOUTUBE_VIDEO_ID, STATUS, TITLE, TIME_RECORDED, REPORT_ID_SERVER, REPORT_DUP_ID, EXTRA};

    /**
     * status defaults to 0 when an insert leaves it out; every other column besides _id accepts
     * null.
     */
    String CREATE_TABLE_VIDEO = "CREATE TABLE IF NOT EXISTS "
            + TABLE + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + REPORT_ID + " INTEGER , "
            + LOCAL_URL + " TEXT , "
            + TITLE + " TEXT , "
            + TIME_RECORDED + " TEXT , "
            + REPORT_ID_SERVER + " INTEGER , "
            + YOUTUBE_VIDEO_ID + " TEXT , "
            + REPORT_DUP_ID + " TEXT, "
            + EXTRA + " TEXT, "
            + STATUS + " INTEGER DEFAULT 0 )";

    /**
     * SQLite rejects ADD COLUMN for a column that already exists, so each of these statements may
     * run only against a table created without that column.
     */
    String ALTER_TABLE_ADD_EXTRA = "ALTER TABLE " + TABLE + " ADD COLUMN " + EXTRA + " TEXT ";
    String ALTER_TABLE_ADD_USER_DUP_ID = "ALTER TABLE " + TABLE + " ADD COLUMN " + REPORT_DUP_ID + " TEXT ";



}
