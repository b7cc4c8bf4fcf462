/*
 * Gson fills one custom report field from snake_case JSON keys, and the setters let callers build
 * one to send. Here the field_response value is exposed unchanged through setFieldResponse and
 * getFieldResponse, with no other handling.
 */
package com.nordevia.java.sdk.api;

import com.google.gson.annotations.SerializedName;

public class ReportStatus {
    @SerializedName("field_id")
    private int fieldId;
    
    @SerializedName("field_name")
    private String fieldName;
    
    @SerializedName("field_default")
    private String fieldDefault;
    
    /**
     * An unset response stays null, so Gson leaves the key out when it serializes with its default
     * settings.
     */
    @SerializedName("field_response")
    private String fieldResponse;
    
    public void setId(int id) {
        fieldId = id;
    }
    
    public int getId() {
        return fieldId;
    }
    
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
    
    public String getFieldName() {
        return fieldName;
    }
 
    public void setFieldDefault(String fieldDefault) {
        this.fieldDefault = fieldDefault;
    }
    
    public String getFieldDefault() {
        return fieldDefault;
    }
    
    public void setFieldResponse(String response) {
        this.fieldResponse = response;
    }
    
    public String getFieldResponse() {
        return fieldResponse;
    }
    
}
