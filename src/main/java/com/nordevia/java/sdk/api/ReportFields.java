/*
 * Collects a new report's data under the server's form keys so that Form.getParameters can turn it
 * into multipart parts. fill copies an Incident's text, date and coordinates, the setters add
 * reporter details and custom-field values, and the add methods attach categories, photos and
 * links; any field left null produces no part.
 */
package com.nordevia.java.sdk.api;

import com.nordevia.java.sdk.annotations.Form;
import com.nordevia.java.sdk.annotations.FormField;
import com.nordevia.java.sdk.api.tasks.BaseTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The form of a new report. The report status and the report id the app keeps travel as the
 * custom fields 1 and 2; categories, photos, news and video links repeat their array keys.
 */
public class ReportFields extends Form {
    @FormField(name = "incident_title")
    private String title;

    @FormField(name = "incident_description")
    private String description;

    @FormField(name = "incident_date")
    private String date;

    @FormField(name = "latitude")
    private String latitude;

    @FormField(name = "longitude")
    private String longitude;

    @FormField(name = "location_name")
    private String locationName;

    /**
     * Custom fields 1 and 2 carry the status and the app's report id; each is sent only once it is
     * set.
     */
    @FormField(name = "custom_field[1]")
    private String reportStatus;

    @FormField(name = "custom_field[2]")
    private String reportId;

    @FormField(name = "imei")
    private String imei;

    @FormField(name = "person_first")
    private String firstName;

    @FormField(name = "person_email")
    private String email;

    @FormField(name = "person_phone")
    private String userPhoneNo;

    /**
     * These lists start empty instead of null so the add methods can append to them; an empty list
     * sends nothing, and each element becomes its own part under the same key.
     */
    @FormField(name = "incident_category[]")
    private List<String> categories = new ArrayList<String>();

    @FormField(name = "incident_photo[]")
    private List<File> photos = new ArrayList<File>();

    /**
     * These arrays stay null until addNews or addVideo is called, and a null array sends nothing.
     */
    @FormField(name = "incident_news[]")
    private String[] news;

    @FormField(name = "incident_video[]")
    private String[] video;

    public void fill(Incident incident) {
        title = incident.getTitle();
        description = incident.getDescription();
        if (incident.getDate() != null) {
            // Locale.US keeps the digits ASCII whatever the device locale is; a null incident date
            // keeps any earlier value.
            date = new SimpleDateFormat(BaseTask.DATE_FORMAT, Locale.US).format(incident.getDate());
        }
        // String.valueOf turns 12.5 into "12.5".
        latitude = String.valueOf(incident.getLatitude());
        longitude = String.valueOf(incident.getLongitude());
        locationName = incident.getLocationName();
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setReportStatus(String reportStatus) {
        this.reportStatus = reportStatus;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUserPhoneNo(String userPhoneNo) {
        this.userPhoneNo = userPhoneNo;
    }

    /** Sends the category ids. */
    public void addCategory(List<Category> categories) {
        // Appends, so a second call sends the ids twice; categories with ids 3 and 7 add the parts
        // "3" and "7".
        for (Category c : categories) {
            this.categories.add(String.valueOf(c.getId()));
        }
    }

    public void addPhotos(List<File> photos) {
        this.photos.addAll(photos);
    }

    /**
     * Replaces any earlier array, unlike addCategory and addPhotos, which append.
     */
    public void addNews(String[] news) {
        this.news = news;
    }

    public void addVideo(String[] video) {
        this.video = video;
    }
}
