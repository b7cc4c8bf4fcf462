/*
 * Gson fills one custom report field from snake_case JSON keys, and the setters let callers build
 * one to send. It has the same shape as ReportStatus and ReportUserAgree, but the field_response
 * value is exposed through the complaint id accessors.
 */
package com.nordevia.java.sdk.api;

import com.google.gson.annotations.SerializedName;

public class ReportComplaint {
    @SerializedName("field_id")
    private int fieldId;
    
    @SerializedName("field_name")
    private String fieldName;
    
    @SerializedName("field_default")
    private String fieldDefault;
    
    /**
     * The field_response key is stored here, so setComplaintId and getComplaintId read and write
     * the field's response value.
     */
    @SerializedName("field_response")
    private String complaintId;
    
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
    
    public void setComplaintId(String complaintId) {
        this.complaintId = complaintId;
    }
    
    public String getComplaintId() {
        return complaintId;
    }

}
