/*
 * Gson fills these fields by their own names from an incident JSON object, and the getters unwrap
 * the nested list entries into plain lists.
 */
package com.nordevia.java.sdk.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Incidents {

    private List<_Comment> comments;
    private List<_Categories> categories;
    private List<Media> media;

    public Incident incident;

    @SerializedName("customfields")
    public CustomFields customFields;

    /**
     * Each JSON entry wraps its comment under a comment key, so this builds a new list of the
     * inner objects; comments must be non-null.
     */
    public List<Comment> getComments() {
        List<Comment> ret = new ArrayList<Comment>();
        for (_Comment c : comments) {
            ret.add(c.comment);
        }
        return ret;
    }

    public List<Media> getMedia() {
        // Hands back the stored list itself, so changes made by the caller affect this object.
        return media;
    }

    /**
     * Unwraps each category entry the same way as getComments; categories must be non-null.
     */
    public List<Category> getCategories() {
        List<Category> ret = new ArrayList<Category>();
        for (_Categories c : categories) {
            ret.add(c.category);
        }
        return ret;
    }

    public static class _Comment {
        public Comment comment;
    }

    public static class _Categories {
        public Category category;
    }
}
