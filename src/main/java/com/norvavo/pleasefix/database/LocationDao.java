package com.norvavo.pleasefix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvavo.pleasefix.entities.LocationEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * This class manages the call between provider and any locations
 */
public class LocationDao extends DbContentProvider implements ILocationDao, ILocationSchema {

    /**
     * Content values used as query parameter
     */
    private ContentValues initialValues;

    /**
     * Constructor for the location
     *
     * @param db sqlite onject.
     */
    public LocationDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Method to save the location
     *
     * @param model location entity model
     * @return true if the insertion is success .
     */
    @Override
    public boolean addLocation(LocationEntity model) {
        setContentValue(model);

        // The values are handed over through a field. setContentValue must run right before
        // getContentValue, and a second call in between replaces the first one's values.
        return super.insert("location_history", getContentValue()) > 0;
    }

    /**
     * Method to fetch location details from the id.
     *
     * @param id current ID to fetch.
     * @return location entity.
     */
    @Override
    public LocationEntity fetchLocationById(int id) {
        LocationEntity location = null;
        // Returns null when no row matches. The cursor is closed before returning in both cases.
        String query = "SELECT * FROM location_history where _id  =?";
        Cursor cursor = super.rawQuery(query, new String[]{String.valueOf(id)});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                location = cursorToEntity(cursor);
            }
            cursor.close();
        }
        return location;
    }

    /**
     * Method to fetch list of locations.
     *
     * @return List of all locations.
     */
    @Override
    public List<LocationEntity> fetchAllLocations() {
        String SORT_ORDER = "location_name ASC";
        // Results are sorted by location name, A to Z.
        Cursor cursor = super.query("location_history", LOCATION_HISTORY_COLUMN, null, null, SORT_ORDER);
        List<LocationEntity> list = new ArrayList<>();

        if (cursor != null) {
            // On an empty result isAfterLast is already true, so the loop is skipped and an empty
            // list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LocationEntity location = cursorToEntity(cursor);
                list.add(location);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Method to delete the location with the given id.
     *
     * @param id to delete
     * @return true if the deletion is successful
     */
    @Override
    public boolean deleteLocationById(int id) {
        String where = "_id  = ?";
        String[] whereArgs = {String.valueOf(id)};
        // Returns false when no row has this id.
        return super.delete("location_history", where, whereArgs) > 0;
    }

    /**
     * Method to truncate the table
     *
     * @return true if the delete is success .
     */
    @Override
    public boolean deleteAllLocations() {
        // Returns false when the table was already empty, even though nothing failed.
        return super.delete("location_history", null, null) > 0;
    }

    /**
     * Method to convert cursor to entity
     *
     * @param cursor current cursor object
     * @return locationEntity instance
     */
    @Override
    protected LocationEntity cursorToEntity(Cursor cursor) {
        LocationEntity entity = new LocationEntity();
        // Each column is read only if the cursor contains it. With a narrower projection the
        // missing fields keep their defaults instead of throwing. A null cursor gives an empty
        // entity.
        if (cursor != null) {
            if (cursor.getColumnIndex(LOCATION_HISTORY_ID) != -1) {
                int idIndex = cursor.getColumnIndexOrThrow(LOCATION_HISTORY_ID);
                entity.setDbId(cursor.getInt(idIndex));
            }
            if (cursor.getColumnIndex("location_name") != -1) {
                int locationNameIndex = cursor.getColumnIndexOrThrow("location_name");
                entity.setLocationName(cursor.getString(locationNameIndex));
            }
            if (cursor.getColumnIndex("latitude") != -1) {
                int latitudeIndex = cursor.getColumnIndexOrThrow("latitude");
                entity.setLatitude(cursor.getString(latitudeIndex));
            }
            if (cursor.getColumnIndex("longitude") != -1) {
                int longitudeIndex = cursor.getColumnIndexOrThrow("longitude");
                entity.setLongitude(cursor.getString(longitudeIndex));
            }
        }

        return entity;
    }

    /**
     * ContentValue mapping fn
     *
     * @param location current location object
     */
    private void setContentValue(LocationEntity location) {
        initialValues = new ContentValues();
        // The name is always put, even when null. Latitude and longitude are left out when null or
        // blank, so those columns are not set by this insert.
        initialValues.put("location_name", location.getLocationName());
        if (location.getLatitude() != null && location.getLatitude().trim().length() > 0)
            initialValues.put("latitude", location.getLatitude());
        if (location.getLongitude() != null && location.getLongitude().trim().length() > 0)
            initialValues.put("longitude", location.getLongitude());
    }

    private ContentValues getContentValue() {
        return initialValues;
    }


}
