/*
 * Posts a comment form to the comments task and parses the reply into a Response.
 */
package com.nordevia.java.sdk.api.tasks;

import com.nordevia.java.sdk.api.CommentFields;
import com.nordevia.java.sdk.api.json.Response;
import com.nordevia.java.sdk.net.NordeviaHttpClient;

/**
 * Adds a comment to a report.
 */
public class CommentTask extends BaseTask {

    private static final String TASK = "comments";

    public CommentTask(String url, NordeviaHttpClient client) {
        super(url, TASK, client);
    }

    /**
     * HTTP errors arrive as NordeviaException from the client, and a reply that is not JSON
     * arrives as Gson's JsonSyntaxException.
     */
    public Response submit(CommentFields fields) {
        return fromString(client.sendMultipartPostRequest(url, fields.getParameters(fields)), Response.class);
    }
}
