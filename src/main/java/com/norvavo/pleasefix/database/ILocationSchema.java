/*
 * Column names and the create statement for location_history; the coordinates are TEXT columns,
 * matching the String fields of LocationEntity.
 */
package com.norvavo.pleasefix.database;

/**
 * Schema of the location history table (places the user picked).
 */
public interface ILocationSchema {
    String LOCATION_HISTORY_TABLE = "location_history";
    String LOCATION_HISTORY_ID = "_id";
    String LOCATION_HISTORY_NAME = "location_name";
    String LOCATION_HISTORY_LATITUDE = "latitude";
    String LOCATION_HISTORY_LONGITUDE = "longitude";

    /**
     * Lists the four columns in table order, so it can be passed straight to a query as its
     * projection.
     */
    String[] LOCATION_HISTORY_COLUMN = {LOCATION_HISTORY_ID, LOCATION_HISTORY_NAME,
            LOCATION_HISTORY_LATITUDE, LOCATION_HISTORY_LONGITUDE};

    String CREATE_TABLE_LOCATION_HISTORY = "CREATE TABLE IF NOT EXISTS "
            + LOCATION_HISTORY_TABLE + " ("
            + LOCATION_HISTORY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + LOCATION_HISTORY_NAME + " TEXT, "
            + LOCATION_HISTORY_LATITUDE + " TEXT, "
            + LOCATION_HISTORY_LONGITUDE + " TEXT)";
}
