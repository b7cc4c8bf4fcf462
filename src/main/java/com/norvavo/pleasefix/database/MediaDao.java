/*
 * Stores and reads report media rows, keyed by report row id and media type. Per-type reads and
 * deletes all go through fetchReportMedia and deleteReportMedia, which filter on both report_id
 * and type. deleteMediaByReportId filters on report_id alone, so it clears every type at once.
 */
package com.norvavo.pleasefix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvavo.pleasefix.entities.MediaEntity;

import java.util.List;

/**
 * Reads and writes rows of plfx_media: the photos, video links and news links of reports.
 */
public class MediaDao extends DbContentProvider implements IMediaSchema, IMediaDao {

    public MediaDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Every column is read by name, and getColumnIndexOrThrow throws for a missing one, so the
     * cursor must hold all of them; the query here passes a null projection, which selects all
     * columns.
     */
    @Override
    protected MediaEntity cursorToEntity(Cursor cursor) {
        MediaEntity media = new MediaEntity();
        media.setDbId(cursor.getInt(cursor.getColumnIndexOrThrow(MEDIA_DB_ID)));
        media.setMediaId(cursor.getInt(cursor.getColumnIndexOrThrow(MEDIA_ID)));
        media.setReportId(cursor.getInt(cursor.getColumnIndexOrThrow(MEDIA_REPORT_ID)));
        media.setType(cursor.getInt(cursor.getColumnIndexOrThrow(MEDIA_TYPE)));
        media.setLink(cursor.getString(cursor.getColumnIndexOrThrow(MEDIA_LINK)));
        return media;
    }

    @Override
    public boolean addMedia(MediaEntity media) {
        // _id is not written; AUTOINCREMENT assigns it.
        ContentValues values = new ContentValues();
        values.put(MEDIA_ID, media.getMediaId());
        values.put(MEDIA_REPORT_ID, media.getReportId());
        values.put(MEDIA_TYPE, media.getType());
        values.put(MEDIA_LINK, media.getLink());
        // Success means a positive row id came back.
        return super.insert(MEDIA_TABLE, values) > 0;
    }

    /**
     * Rows are ordered by _id, which AUTOINCREMENT makes rise with each insert; for example,
     * photos added as a, b, c come back as a, b, c.
     */
    private List<MediaEntity> fetchReportMedia(int reportId, int type) {
        return toList(super.query(MEDIA_TABLE, null, MEDIA_REPORT_ID + " = ? AND " + MEDIA_TYPE + " = ?",
                new String[]{String.valueOf(reportId), String.valueOf(type)}, MEDIA_DB_ID + " ASC"));
    }

    @Override
    public List<MediaEntity> fetchReportPhoto(int reportId) {
        return fetchReportMedia(reportId, MEDIA_TYPE_PHOTO);
    }

    @Override
    public List<MediaEntity> fetchReportVideo(int reportId) {
        return fetchReportMedia(reportId, MEDIA_TYPE_VIDEO);
    }

    @Override
    public List<MediaEntity> fetchReportNews(int reportId) {
        return fetchReportMedia(reportId, MEDIA_TYPE_NEWS);
    }

    /**
     * Filtering on type as well means deleting videos leaves the report's photos and news rows in
     * place; the result is false when no row matched.
     */
    private boolean deleteReportMedia(int reportId, int type) {
        return super.delete(MEDIA_TABLE, MEDIA_REPORT_ID + " = ? AND " + MEDIA_TYPE + " = ?",
                new String[]{String.valueOf(reportId), String.valueOf(type)}) > 0;
    }

    @Override
    public boolean deleteReportPhoto(int reportId) {
        return deleteReportMedia(reportId, MEDIA_TYPE_PHOTO);
    }

    @Override
    public boolean deleteReportVideo(int reportId) {
        return deleteReportMedia(reportId, MEDIA_TYPE_VIDEO);
    }

    @Override
    public boolean deleteReportNews(int reportId) {
        return deleteReportMedia(reportId, MEDIA_TYPE_NEWS);
    }

    @Override
    public boolean deleteMediaByReportId(int reportId) {
        return super.delete(MEDIA_TABLE, MEDIA_REPORT_ID + " = ?", new String[]{String.valueOf(reportId)}) > 0;
    }
}
