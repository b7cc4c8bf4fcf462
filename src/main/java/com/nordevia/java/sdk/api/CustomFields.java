/*
 * Gson binds the custom fields object to these three fields by the numeric keys "1", "2" and "3".
 */
package com.nordevia.java.sdk.api;

import com.google.gson.annotations.SerializedName;

public class CustomFields {
    @SerializedName("1")
    public ReportStatus statusField;
    @SerializedName("2")
    public ReportComplaint complaintIdField;
    @SerializedName("3")
    public ReportUserAgree userAgreeField; 
}
