/*
 * Maps a Comment onto the server's comment form keys, which Form.getParameters turns into parts,
 * leaving out the null fields.
 */
package com.nordevia.java.sdk.api;

import com.nordevia.java.sdk.annotations.Form;
import com.nordevia.java.sdk.annotations.FormField;

/**
 * The form of a comment on a report.
 */
public class CommentFields extends Form {
    @FormField(name = "incident_id")
    private String reportId;

    @FormField(name = "comment_author")
    private String author;

    @FormField(name = "comment_description")
    private String description;

    @FormField(name = "comment_email")
    private String email;

    /**
     * Leaves email untouched, so it must come through setEmail; a null author or description is
     * simply left out of the request.
     */
    public void fill(Comment comment) {
        reportId = String.valueOf(comment.getReportId());
        author = comment.getAuthor();
        description = comment.getDescription();
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
