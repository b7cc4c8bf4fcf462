/*
 * Talks to the reports task and puts an action part in each request to choose the operation. The
 * write methods pass a form through send and parse a Response; the read methods build a Body from
 * the action and any filter parts and go through fetch, which unwraps payload.incidents.
 */
package com.nordevia.java.sdk.api.tasks;

import com.norvavo.pleasefix.forms.VideoFields;
import com.nordevia.java.sdk.annotations.Form;
import com.nordevia.java.sdk.api.Incidents;
import com.nordevia.java.sdk.api.ReportFields;
import com.nordevia.java.sdk.api.json.Response;
import com.nordevia.java.sdk.net.NordeviaHttpClient;
import com.nordevia.java.sdk.net.content.Body;

import java.util.List;

/**
 * Sends reports and fetches them. The "action" part picks what the server does.
 */
public class ReportTask extends BaseTask {

    private static final String TASK = "reports";

    public ReportTask(String url, NordeviaHttpClient client) {
        super(url, TASK, client);
    }

    /** Sends a new report with its photos. */
    public Response submit(ReportFields fields) {
        // Uses action "report"; File values in the photo list go as file parts of the same
        // multipart request.
        return send("report", fields);
    }

    public List<Incidents> all() {
        return fetch(action("all"));
    }

    /** Reports within radiusKm kilometres of the point. */
    public List<Incidents> byLocation(double latitude, double longitude, double radiusKm) {
        Body body = action("bylocation");
        body.addPart("latitude", String.valueOf(latitude));
        body.addPart("longitude", String.valueOf(longitude));
        // Numbers travel as String.valueOf text, e.g. a radius of 2.5 is sent as "2.5".
        body.addPart("radius", String.valueOf(radiusKm));
        return fetch(body);
    }

    /** Reports whose place name contains the name, ignoring case. */
    public List<Incidents> byLocationName(String name) {
        Body body = action("byname");
        body.addPart("location_name", name);
        return fetch(body);
    }

    /** The reports of the user this client authenticates as. */
    public List<Incidents> byUser() {
        return fetch(action("byuser"));
    }

    public Response updateVideoLink(VideoFields fields) {
        return send("video", fields);
    }

    public Response updateCustomFields(Form fields) {
        return send("customfields", fields);
    }

    private Response send(String action, Form fields) {
        Body body = fields.getParameters(fields);
        // Added after all form parts; since Body keeps order, the action is the last part sent.
        body.addPart("action", action);
        return fromString(client.sendMultipartPostRequest(url, body), Response.class);
    }

    private Body action(String action) {
        Body body = new Body();
        body.addPart("action", action);
        return body;
    }

    private List<Incidents> fetch(Body body) {
        IncidentsPayload payload = payloadFromString(client.sendMultipartPostRequest(url, body), IncidentsPayload.class);
        // Returns null when the reply has no payload object, and also when the payload has no
        // incidents key.
        return payload == null ? null : payload.incidents;
    }

    private static class IncidentsPayload {
        private List<Incidents> incidents;
    }
}
