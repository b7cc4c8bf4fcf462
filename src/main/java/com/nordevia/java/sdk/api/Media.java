package com.nordevia.java.sdk.api;

/**
 * A report's media item. type: 1 photo, 2 video, 4 news link. link is a URL.
 */
public class Media {
    private int id;
    private int type;
    private String link;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getLink() {
        return link;
    }
}
