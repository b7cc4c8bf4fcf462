/*
 * Holds one report category as Gson fills it by field name from the categories payload; its id is
 * what ReportFields.addCategory sends, as text, under incident_category[].
 */
package com.nordevia.java.sdk.api;

public class Category {
    private int id;
    private int position;
    private String title;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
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
}
