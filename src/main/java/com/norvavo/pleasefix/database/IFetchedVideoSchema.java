/*
 * Column names and the create statement for the fetched video table, with one row per saved video
 * holding its incident id, local file location and an extra text field.
 */
package com.norvavo.pleasefix.database;

/**
 * Schema of the table holding videos of fetched reports saved on the device.
 */
public interface IFetchedVideoSchema {
    String FETCHED_VIDEO_TABLE = "plfx_fetched_video";
    String FETCHED_VIDEO_ID = "_id";
    String FETCHED_VIDEO_INCIDENT_ID = "incident_id";
    String FETCHED_VIDEO_LOCAL_URL = "video_local_url";
    String FETCHED_VIDEO_EXTRA = "extra";

    /**
     * IF NOT EXISTS lets the statement run again when the table already exists.
     */
    String CREATE_TABLE_FETCHED_VIDEO = "CREATE TABLE IF NOT EXISTS "
            + FETCHED_VIDEO_TABLE + " ("
            + FETCHED_VIDEO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + FETCHED_VIDEO_INCIDENT_ID + " TEXT, "
            + FETCHED_VIDEO_LOCAL_URL + " TEXT, "
            + FETCHED_VIDEO_EXTRA + " TEXT)";
}
