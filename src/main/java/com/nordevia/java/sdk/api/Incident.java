/*
 * Carries one report's data, which ReportFields.fill reads to build the new-report form; under
 * Gson, locationName maps to the location_name key and the other fields map by their own names.
 */
package com.nordevia.java.sdk.api;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A report as the server describes it. The date travels as "yyyy-MM-dd HH:mm:ss".
 */
public class Incident {
    private int id;
    private String title;
    private String description;
    /**
     * ReportFields.fill formats this with BaseTask.DATE_FORMAT; when it is null, fill leaves the
     * form's date as it was, so a fresh form sends no incident_date part.
     */
    private Date date;
    /**
     * Primitive doubles, so a coordinate never set is 0.0, and fill sends "0.0" instead of leaving
     * the part out.
     */
    private double latitude;
    private double longitude;
    @SerializedName("location_name")
    private String locationName;
    /**
     * fill copies neither these three ints nor id, so none of them reaches the new-report form.
     */
    private int mode;
    private int active;
    private int verified;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getVerified() {
        return verified;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }
}
