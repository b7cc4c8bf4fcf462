/*
 * Gson fills one custom report field from snake_case JSON keys, and the setters let callers build
 * one to send. Its response value is exposed through the user agree accessors and is stored as a
 * string, not a boolean.
 */
package com.nordevia.java.sdk.api;

import com.google.gson.annotations.SerializedName;

public class ReportUserAgree {
    @SerializedName("field_id")
    private int fieldId;
    
    @SerializedName("field_name")
    private String fieldName;
    
    @SerializedName("field_default")
    private String fieldDefault;
    
    /**
     * The field_response key is stored here, so the user agree accessors read and write the
     * field's response value.
     */
    @SerializedName("field_response")
    private String userAgree;
    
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
    
    public void setUserAgree(String userAgree) {
        this.userAgree = userAgree;
    }
    
    public String getUserAgree() {
        return userAgree;
    }
}
