package com.norvavo.pleasefix.database;

import android.provider.BaseColumns;

/**
 * Media of a report. type: 1 photo (link is the file name in the photo folder), 2 video, 4 news
 * (link is the url).
 */
public interface IMediaSchema {
    String MEDIA_TABLE = "plfx_media";
    String MEDIA_DB_ID = BaseColumns._ID;
    String MEDIA_ID = "media_id";
    String MEDIA_REPORT_ID = "report_id";
    String MEDIA_TYPE = "type";
    String MEDIA_LINK = "link";

    int MEDIA_TYPE_PHOTO = 1;
    int MEDIA_TYPE_VIDEO = 2;
    int MEDIA_TYPE_NEWS = 4;

    String CREATE_TABLE_MEDIA = "CREATE TABLE IF NOT EXISTS "
            + MEDIA_TABLE + " ("
            + MEDIA_DB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + MEDIA_ID + " INTEGER, "
            + MEDIA_REPORT_ID + " INTEGER, "
            + MEDIA_TYPE + " INTEGER, "
            + MEDIA_LINK + " TEXT)";
}
