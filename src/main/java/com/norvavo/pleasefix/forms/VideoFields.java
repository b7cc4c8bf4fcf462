package com.norvavo.pleasefix.forms;

import com.nordevia.java.sdk.annotations.Form;
import com.nordevia.java.sdk.annotations.FormField;

/**
 * The video links of a report, sent with the report's server id (or its duplicate id).
 */
public class VideoFields extends Form {
    @FormField(name = "incident_id")
    private String serverId;

    @FormField(name = "incident_video[]")
    private String[] videos;

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void addVideo(String[] videos) {
        this.videos = videos;
    }
}
