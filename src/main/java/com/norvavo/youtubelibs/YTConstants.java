/*
 * Shared constants for video capture and upload: two preference file names, activity request
 * codes, and default title, description, tags and category for uploads.
 */
package com.norvavo.youtubelibs;

public class YTConstants {

    /**
     * A video id is appended to this prefix to build the link to the video's watch page.
     */
    public static final String YOUTUBE_VIDEO_DOMAIN_WATCH = "https://www.youtube.com/watch?v=";

    /**
     * YTUtil keeps its flags in this file, which is separate from the one named by
     * SHARED_PREF_NAME.
     */
    public static final String YT_SHARED_PREF_NAME = "yt_shared_preference";
    public static final String YT_ACCOUNT = "youtube_account";

    public static final String INITIAL_UPLOAD_URL = "http://uploads.gdata.youtube.com/resumable/feeds/api/users/default/uploads";

    /**
     * The id of the capture video activity
     */
    public static final int ID_VIDEO_CAPTURE = 1;

    /**
     * It differs from ID_VIDEO_CAPTURE so that a result handler can tell which activity returned.
     */
    public static final int ID_VIDEO_FROM_GALLERY = 2;

    public static final String SHARED_PREF_NAME = "VIDEO_UPLOAD_PREF_NAME";

    public static final String DEFAULT_VIDEO_TITLE = "PleaseFix Video";
    public static final String DEFAULT_VIDEO_DESC = "PleaseFix Video Desc";
    public static final String DEFAULT_VIDEO_TAGS = "mobile";
    public static final String DEFAULT_VIDEO_CATEGORY = "News";
    public static final String YT_DOMAIN_NAME = "PleaseFix";
    public static final String YT_DOMAIN = "dev.reports.example";

}
