package com.norvavo.pleasefix.database;

/**
 * Schema of the points of interest table. Every value is kept as text, as the server sends it.
 */
public interface ILocPoiSchema {
    String LOC_POI_TABLE = "location_poi";

    String CREATE_TABLE_LOC_POI = "CREATE TABLE IF NOT EXISTS "
            + LOC_POI_TABLE + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "loc_id TEXT, "
            + "latitude TEXT, "
            + "longitude TEXT, "
            + "location_name TEXT, "
            + "name TEXT, "
            + "loc_date TEXT, "
            + "loc_update_date TEXT, "
            + "author TEXT, "
            + "type TEXT, "
            + "country_id TEXT)";
}
