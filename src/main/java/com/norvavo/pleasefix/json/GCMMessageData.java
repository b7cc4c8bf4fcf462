/*
 * Carries the incident id, complaint id, message type and message text of a push message.
 * parsePushMessage reads each value from the Bundle extras under a lower-case key. It sets a field
 * only when the value is neither null nor empty, so a missing or empty key leaves that field null.
 */
package com.norvavo.pleasefix.json;

import android.os.Bundle;
import android.text.TextUtils;

public class GCMMessageData {
    protected String _incidentId;

    protected String _complaintId;

    protected String _messageType;

    protected String _message;

    public String getIncidentId() {
        return _incidentId;
    }

    public void setIncidentId(String mIncidentId) {
        this._incidentId = mIncidentId;
    }

    public String getComplaintId() {
        return _complaintId;
    }

    public void setComplaintId(String complaintId) {
        this._complaintId = complaintId;
    }

    public String getMessageType() {
        return _messageType;
    }

    public void setMessageType(String messageType) {
        this._messageType = messageType;
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String message) {
        this._message = message;
    }

    /**
     * extras must not be null. An empty Bundle yields an object whose four fields are all null.
     */
    public static GCMMessageData parsePushMessage(Bundle extras) {
        GCMMessageData data = new GCMMessageData();
        // Example: extras holding messagetype "x" and message "" give a message type of "x" and a
        // null message.
        if (!TextUtils.isEmpty(extras.getString("incidentid")))
            data.setIncidentId(extras.getString("incidentid"));
        if (!TextUtils.isEmpty(extras.getString("complaintid")))
            data.setComplaintId(extras.getString("complaintid"));
        if (!TextUtils.isEmpty(extras.getString("messagetype")))
            data.setMessageType(extras.getString("messagetype"));
        if (!TextUtils.isEmpty(extras.getString("message")))
            data.setMessage(extras.getString("message"));
        return data;
    }
}
