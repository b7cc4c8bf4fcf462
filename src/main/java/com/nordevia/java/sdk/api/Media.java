package com.nordevia.java.sdk.api;

/**
 * A report's media item. type: 1 photo, 2 video, 4 news link. link and thumb are URLs.
 */
public class Media {
    private int id;
    private int type;
    private String link;
    private String thumb;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
