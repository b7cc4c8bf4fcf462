/*
 * Holds one point of interest in eleven fields that line up with the eleven columns of
 * location_poi, from the row id to country_id. addLocPoi copies the ten server values from an SDK
 * Location. The row id is set only through setDbId, so an entity filled from the server keeps a
 * dbId of 0 until one is assigned. Coordinates and dates stay as the text received, with no
 * parsing or validation here.
 */
package com.norvavo.pleasefix.entities;

import com.nordevia.java.sdk.api.Location;

/**
 * A point of interest. Every value is text, as the server sends it.
 */
public class LocPoiEntity implements IDbEntity {
    /**
     * Local row id; addLocPoi does not touch it.
     */
    private int dbId;
    private String locId;
    /**
     * Coordinates are kept as text, so they must be parsed before any numeric use, and an
     * unparsable value is stored as given.
     */
    private String latitude;
    private String longitude;
    private String locationName;
    private String name;
    private String locDate;
    private String locUpdateDate;
    private String author;
    private String type;
    private String countryId;

    /**
     * Copies a point received from the server or read from locPoi.json.
     */
    public void addLocPoi(Location location) {
        // location must not be null; each value is copied as the String the Location returns, with
        // no conversion.
        this.locId = location.getId();
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.locationName = location.getLocationName();
        this.name = location.getName();
        this.locDate = location.getDate();
        this.locUpdateDate = location.getUpdateDate();
        this.author = location.getAuthor();
        this.type = location.getType();
        this.countryId = location.getCountryId();
    }

    @Override
    public int getDbId() {
        return dbId;
    }

    @Override
    public void setDbId(int id) {
        this.dbId = id;
    }

    public String getLocId() {
        return locId;
    }

    public void setLocId(String locId) {
        this.locId = locId;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocDate() {
        return locDate;
    }

    public void setLocDate(String locDate) {
        this.locDate = locDate;
    }

    public String getLocUpdateDate() {
        return locUpdateDate;
    }

    public void setLocUpdateDate(String locUpdateDate) {
        this.locUpdateDate = locUpdateDate;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }
}
