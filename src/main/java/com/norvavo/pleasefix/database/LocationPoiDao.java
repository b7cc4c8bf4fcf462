/*
 * Maps LocPoiEntity objects to and from rows of the location_poi table through the insert, query
 * and delete helpers inherited from DbContentProvider. Writes go through setContentValue, which
 * fills the shared initialValues field that the single-entity addLocPoi then hands to insert; the
 * list overload repeats that call inside one database transaction. Reads walk a cursor and build
 * one entity per row with cursorToEntity.
 */
package com.norvavo.pleasefix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvavo.pleasefix.entities.LocPoiEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides access to POI(Points of interest) in an generic domain object base, the client needn't
 * to know the column names.
 *
 * @Note : This will be saved to the POI table only.
 */
public class LocationPoiDao extends DbContentProvider implements ILocPoiSchema, ILocPoiDao {
    /**
     * Rebuilt by each setContentValue call and read straight after by getContentValue, so the two
     * calls must stay paired with nothing in between.
     */
    private ContentValues initialValues;


    /**
     * Constructor
     */
    public LocationPoiDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Method to add POI
     *
     * @param loc current POI entity
     * @return true if successful
     */
    @Override
    public boolean addLocPoi(LocPoiEntity loc) {
        setContentValue(loc);
        // Only a positive value returned by insert counts as success.
        return super.insert("location_poi", getContentValue()) > 0;
    }

    /**
     * Method to add POI
     *
     * @param locs list of current POI entity
     * @return true if successful
     */
    @Override
    public boolean addLocPoi(List<LocPoiEntity> locs) {
        // All inserts share one transaction: endTransaction in the finally block commits them only
        // if setTransactionSuccessful was reached, so an exception from any row rolls back every
        // earlier row of the list.
        try {
            mDb.beginTransaction();
            for (LocPoiEntity loc : locs) {
                addLocPoi(loc);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
        // Returns true once the loop finishes, also for an empty list; the boolean from each
        // single addLocPoi is not inspected, so it does not affect this result.
        return true;
    }

    /**
     * Method to delete all POI
     *
     * @return true if successfull
     */
    @Override
    public boolean deleteAllLocPoi() {
        String where = null;
        String[] whereArgs = null;
        // Null where clause and arguments target every row of location_poi; success means delete
        // returned a positive value.
        return super.delete("location_poi", where, whereArgs) > 0;
    }

    /**
     * Method to fetch all POI
     *
     * @return list of all POI
     */
    @Override
    public List<LocPoiEntity> fetchAllLocPoi() {
        // Passes only the table name and nulls; cursorToEntity copes with whatever column set the
        // cursor holds, since it checks each column before reading it.
        Cursor cursor = super.query("location_poi", null, null, null, null, null, null, null);
        List<LocPoiEntity> locList = new ArrayList<>();

        if (cursor != null) {
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list, never null, is returned; a null cursor also yields the
            // empty list.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LocPoiEntity loc = cursorToEntity(cursor);
                locList.add(loc);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return locList;
    }

    /**
     * Method to convert cursor to entity
     *
     * @param cursor current poi entity
     * @return LocPoiEntity instance
     */
    @Override
    protected LocPoiEntity cursorToEntity(Cursor cursor) {
        LocPoiEntity loc = new LocPoiEntity();
        if (cursor != null) {
            // getColumnIndex returns -1 for a column the cursor lacks, so that field keeps the
            // entity's default; _id is read as an int while every other column is read as a
            // string.
            if (cursor.getColumnIndex("_id") != -1) {
                int idIndex = cursor.getColumnIndexOrThrow("_id");
                loc.setDbId(cursor.getInt(idIndex));
            }
            if (cursor.getColumnIndex("loc_id") != -1) {
                int locIdIndex = cursor.getColumnIndexOrThrow("loc_id");
                loc.setLocId(cursor.getString(locIdIndex));
            }

            if (cursor.getColumnIndex("latitude") != -1) {
                int latIndex = cursor.getColumnIndexOrThrow("latitude");
                loc.setLatitude(cursor.getString(latIndex));
            }
            if (cursor.getColumnIndex("longitude") != -1) {
                int lngIndex = cursor.getColumnIndexOrThrow("longitude");
                loc.setLongitude(cursor.getString(lngIndex));
            }
            if (cursor.getColumnIndex("location_name") != -1) {
                int locNameIndex = cursor.getColumnIndexOrThrow("location_name");
                loc.setLocationName(cursor.getString(locNameIndex));
            }
            if (cursor.getColumnIndex("name") != -1) {
                int nameIndex = cursor.getColumnIndexOrThrow("name");
                loc.setName(cursor.getString(nameIndex));
            }
            if (cursor.getColumnIndex("loc_date") != -1) {
                int locDateIndex = cursor.getColumnIndexOrThrow("loc_date");
                loc.setLocDate(cursor.getString(locDateIndex));
            }
            if (cursor.getColumnIndex("loc_update_date") != -1) {
                int locUpdateIndex = cursor.getColumnIndexOrThrow("loc_update_date");
                loc.setLocUpdateDate(cursor.getString(locUpdateIndex));
            }
            if (cursor.getColumnIndex("author") != -1) {
                int authorIndex = cursor.getColumnIndexOrThrow("author");
                loc.setAuthor(cursor.getString(authorIndex));
            }
            if (cursor.getColumnIndex("type") != -1) {
                int typeIndex = cursor.getColumnIndexOrThrow("type");
                loc.setType(cursor.getString(typeIndex));
            }
            if (cursor.getColumnIndex("country_id") != -1) {
                int countryIdIndex = cursor.getColumnIndexOrThrow("country_id");
                loc.setCountryId(cursor.getString(countryIdIndex));
            }
        }

        // A null cursor still yields a new entity with no fields set.
        return loc;
    }

    /**
     * ContentValue mapping fn
     *
     * @param loc current poi object
     */
    private void setContentValue(LocPoiEntity loc) {
        // A fresh ContentValues per call keeps one entity's keys from leaking into the next; every
        // field is put even when null, and _id is never put.
        initialValues = new ContentValues();
        initialValues.put("loc_id", loc.getLocId());
        initialValues.put("latitude", loc.getLatitude());
        initialValues.put("longitude", loc.getLongitude());
        initialValues.put("location_name", loc.getLocationName());
        initialValues.put("name", loc.getName());
        initialValues.put("loc_date", loc.getLocDate());
        initialValues.put("loc_update_date", loc.getLocUpdateDate());
        initialValues.put("author", loc.getAuthor());
        initialValues.put("type", loc.getType());
        initialValues.put("country_id", loc.getCountryId());
    }

    /**
     * Returns the same object setContentValue last stored, not a copy.
     */
    private ContentValues getContentValue() {
        return initialValues;
    }
}
