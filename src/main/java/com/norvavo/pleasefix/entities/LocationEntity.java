/*
 * Holds one location history row: local row id, place name, and latitude and longitude as text,
 * matching the TEXT columns of location_history.
 */
package com.norvavo.pleasefix.entities;

/**
 * A place from the user's location history; latitude and longitude are kept as text.
 */
public class LocationEntity implements IDbEntity {
    private int dbId;
    private String locationName;
    /**
     * Coordinates are text, not numbers, so parse them before doing arithmetic.
     */
    private String latitude;
    private String longitude;

    @Override
    public int getDbId() {
        return dbId;
    }

    @Override
    public void setDbId(int id) {
        this.dbId = id;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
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
}
