package com.norvavo.pleasefix.api;

import com.nordevia.java.sdk.api.CommentFields;
import com.nordevia.java.sdk.api.json.Response;
import com.nordevia.java.sdk.api.tasks.CommentTask;

@SuppressWarnings("JavaDoc")
public class CommentsApi extends NordeviaApi {
    private CommentTask commentTask;

    public CommentsApi() {
        commentTask = factory.createCommentTask();
    }

    /**
     * Sends a comment on a report. Throws NordeviaException when the server refuses it.
     */
    public Response submit(CommentFields fields) {
        log("Submit comment");
        return commentTask.submit(fields);
    }
}
