/*
 * Form whose fields are sent under the names in their FormField annotations rather than the Java
 * field names.
 */
package com.norvavo.pleasefix.api;

import com.nordevia.java.sdk.annotations.Form;
import com.nordevia.java.sdk.annotations.FormField;

@SuppressWarnings("JavaDoc")
public class ReportCloseFields extends Form {

    @FormField(name = "incident_id")
    private String reportId;

    @FormField(name = "custom_field[3]")
    private String reportAgreeStatus;

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }
    /**
     * The value set here goes out as custom_field[3].
     */
    public void setReportStatus(String reportAgreeStatus) {
        this.reportAgreeStatus = reportAgreeStatus;
    }
}
