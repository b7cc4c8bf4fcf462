/*
 * Holds one point of interest as Gson reads it from the locations payload; it has only getters,
 * and three fields take snake_case JSON keys through SerializedName.
 */
package com.nordevia.java.sdk.api;

import com.google.gson.annotations.SerializedName;

/**
 * A point of interest; every value is kept as a string, like the location_poi columns.
 */
public class Location {
    private String id;
    /**
     * Coordinates stay the strings the server sent; a caller that needs numbers parses them
     * itself, e.g. with Double.parseDouble.
     */
    private String latitude;
    private String longitude;
    @SerializedName("location_name")
    private String locationName;
    private String name;
    /**
     * date and updateDate are raw strings, so BaseTask's Gson date format is not applied to them.
     */
    private String date;
    @SerializedName("update_date")
    private String updateDate;
    private String author;
    private String type;
    @SerializedName("country_id")
    private String countryId;

    public String getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getAuthor() {
        return author;
    }

    public String getType() {
        return type;
    }

    public String getCountryId() {
        return countryId;
    }
}
