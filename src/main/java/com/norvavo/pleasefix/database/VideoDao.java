/*
 * Maps VideoModel objects to and from rows of the plfx_video table through the inherited insert,
 * update, query and delete helpers. Every write goes through setContentValue, which fills the
 * shared initialValues field. getContentValue then hands that field to the helper, so the two
 * calls must stay paired in that order. Reads turn each cursor row into a model with
 * cursorToEntity. Rows are looked up by _id, report_id or status, and each write method reports
 * success as a boolean.
 */
package com.norvavo.pleasefix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvavo.pleasefix.models.VideoModel;

import java.util.ArrayList;
import java.util.List;

public class VideoDao extends DbContentProvider implements IVideoSchema,
        IVideoDao {

    /**
     * Holds the column values built by the latest setContentValue call. Each write method rebuilds
     * it just before passing it on.
     */
    private ContentValues initialValues;

    public VideoDao(SQLiteDatabase db) {
        super(db);
    }


    /**
     * Copies into a new VideoModel every column that the cursor's current row exposes. A column
     * absent from the projection is skipped, and that model field keeps its default.
     * getColumnIndex returns -1 for an unknown column, which is why each read is guarded before
     * getColumnIndexOrThrow is called. A null cursor yields an empty model, not null.
     */
    @Override
    protected VideoModel cursorToEntity(Cursor cursor) {
        VideoModel video = new VideoModel();
        int index;
        if (cursor != null) {
            if (cursor.getColumnIndex("_id") != -1) {
                index = cursor.getColumnIndexOrThrow("_id");
                video.setDbId(cursor.getInt(index));
            }


            if (cursor.getColumnIndex("report_id") != -1) {
                index = cursor.getColumnIndexOrThrow("report_id");
                video.setReportId(cursor.getInt(index));
            }

            if (cursor.getColumnIndex("video_local_url") != -1) {
                index = cursor.getColumnIndexOrThrow("video_local_url");
                video.setLocalPath(cursor.getString(index));
            }

            if (cursor.getColumnIndex("yt_video_id") != -1) {
                index = cursor.getColumnIndexOrThrow("yt_video_id");
                video.setVideoId(cursor.getString(index));
            }

            if (cursor.getColumnIndex("status") != -1) {
                index = cursor.getColumnIndexOrThrow("status");
                video.setStatus(cursor.getInt(index));
            }

            if (cursor.getColumnIndex("report_title") != -1) {
                index = cursor.getColumnIndexOrThrow("report_title");
                video.setTitle(cursor.getString(index));
            }

            if (cursor.getColumnIndex("time_recoreded") != -1) {
                index = cursor.getColumnIndexOrThrow("time_recoreded");
                video.setTimeStamp(cursor.getString(index));
            }

            if (cursor.getColumnIndex("id_server") != -1) {
                index = cursor.getColumnIndexOrThrow("id_server");
                video.setServerId(cursor.getInt(index));
            }

            if (cursor.getColumnIndex("user_report_dup_id") != -1) {
                index = cursor.getColumnIndexOrThrow("user_report_dup_id");
                video.setReportDupId(cursor.getString(index));
            }
            if (cursor.getColumnIndex("extra") != -1) {
                index = cursor.getColumnIndexOrThrow("extra");
                video.setExtra(cursor.getString(index));
            }
        }
        return video;
    }

    /**
     * Builds a fresh ContentValues from every model field except the database _id, so _id is never
     * written and updates leave it unchanged.
     */
    private void setContentValue(VideoModel video) {
        initialValues = new ContentValues();
        initialValues.put("report_id", video.getReportId());
        initialValues.put("video_local_url", video.getLocalPath());
        initialValues.put("yt_video_id", video.getVideoId());
        initialValues.put("status", video.getStatus());
        initialValues.put("report_title", video.getTitle());
        initialValues.put("time_recoreded", video.getTimeStamp());
        initialValues.put("id_server", video.getServerId());
        initialValues.put("user_report_dup_id", video.getReportDupId());
        initialValues.put("extra", video.getExtra());


    }

    private ContentValues getContentValue() {
        return initialValues;
    }


    /**
     * Inserts one row. Only a row index above zero from the insert helper counts as success.
     */
    @Override
    public boolean addVideo(VideoModel video) {
        setContentValue(video);
        long rowIndex = super.insert("plfx_video",
                getContentValue());
        if (rowIndex > 0) {
            return true;
        }
        return false;
    }


    /**
     * Overwrites every non-_id column of the row whose _id matches, inside a transaction that is
     * ended in finally even if the update throws. True means the transaction was marked
     * successful. The number of rows changed is not checked, so an id with no row still returns
     * true.
     */
    @Override
    public boolean updateVideoByDBId(int id, VideoModel video) {
        boolean status = false;
        try {
            mDb.beginTransaction();
            String selection = "_id  = ? ";
            String[] selectionArgs = {String.valueOf(id)};
            setContentValue(video);
            super.update("plfx_video", getContentValue(), selection,
                    selectionArgs);
            mDb.setTransactionSuccessful();
            status = true;
        } finally {
            mDb.endTransaction();
        }

        return status;
    }

    /**
     * Reads the first row for reportId, changes only its server id, then writes all its columns
     * back by report_id. Returns false without writing when no row has that report id.
     */
    @Override
    public boolean updateVideoServerId(int reportId, int serverId) {
        VideoModel video = fetchVideoByReportId(reportId);
        if(video != null) {
            video.setServerId(serverId);
            return updateVideoByReportId(reportId, video);
        }

        return false;
    }

    /**
     * Same transaction pattern as updateVideoByDBId but keyed on report_id, so every row sharing
     * that report id receives the same values.
     */
    @Override
    public boolean updateVideoByReportId(int Id, VideoModel video) {
        boolean status = false;
        try {
            mDb.beginTransaction();
            String selection = "report_id = ? ";
            String[] selectionArgs = {String.valueOf(Id)};
            setContentValue(video);
            super.update("plfx_video", getContentValue(), selection,
                    selectionArgs);
            mDb.setTransactionSuccessful();
            status = true;
        } finally {
            mDb.endTransaction();
        }

        return status;
    }

    /**
     * The row is chosen by the model's own report id. For example, a model with report id 7
     * rewrites the rows whose report_id is 7.
     */
    @Override
    public boolean updateVideo(VideoModel video) {
        return updateVideoByReportId(video.getReportId(), video);
    }

    /**
     * Returns the first matching row as a model. Returns null when the query yields no cursor or
     * no rows. The cursor is closed before returning.
     */
    @Override
    public VideoModel fetchVideoByReportId(int reportId) {
        String selection = "report_id = ? ";
        String[] selectionArgs = {String.valueOf(reportId)};
        VideoModel video = null;
        Cursor cursor = super.query("plfx_video", null, selection,
                selectionArgs, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                video = cursorToEntity(cursor);
            }
            cursor.close();
        }

        return video;
    }

    /**
     * Looks up by primary key and returns null when nothing matches.
     */
    @Override
    public VideoModel fetchVideoByDBId(int id) {
        String selection = "_id  = ? ";
        String[] selectionArgs = {String.valueOf(id)};
        VideoModel video = null;
        Cursor cursor = super.query("plfx_video", null, selection,
                selectionArgs, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                video = cursorToEntity(cursor);
            }
            cursor.close();
        }
        return video;
    }

    /**
     * Collects every row with the given status in ascending _id order. On an empty result,
     * moveToFirst leaves the cursor after the last row, so the loop is skipped and an empty list
     * comes back. A null cursor also gives an empty list.
     */
    @Override
    public List<VideoModel> fetchVideoByStatus(int status) {
        String selection = "status = ? ";
        String[] selectionArgs = {String.valueOf(status)};
        List<VideoModel> videoList = new ArrayList<VideoModel>();
        VideoModel video;

        Cursor cursor = super.query("plfx_video", null, selection,
                selectionArgs, "_id  ASC");
        if (cursor != null) {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                video = cursorToEntity(cursor);
                videoList.add(video);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return videoList;
    }

    /**
     * Selects rows whose id_server differs from -1 and whose status is 0, ordered by _id. It uses
     * the same cursor loop as fetchVideoByStatus.
     */
    public List<VideoModel> fetchAllVideosReportAlreadySubmitted() {
        String selection = "id_server != ? AND status = ? ";
        String[] selectionArgs = {String.valueOf(-1), String.valueOf(0)};
        List<VideoModel> videoList = new ArrayList<VideoModel>();
        VideoModel video;

        Cursor cursor = super.query("plfx_video", null, selection,
                selectionArgs, "_id  ASC");
        if (cursor != null) {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                video = cursorToEntity(cursor);
                videoList.add(video);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return videoList;
    }

    /**
     * Returns every row ordered by _id. The result is never null.
     */
    @Override
    public List<VideoModel> fetchAllVideos() {
        List<VideoModel> videoList = new ArrayList<VideoModel>();
        VideoModel video;

        Cursor cursor = super.query("plfx_video", null, null,
                null, "_id  ASC");
        if (cursor != null) {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                video = cursorToEntity(cursor);
                videoList.add(video);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return videoList;
    }

    /**
     * Deletes by primary key. Returns true only when at least one row was removed.
     */
    @Override
    public boolean deleteVideoByDBId(int id) {
        String selection = "_id  = ?";
        String[] selectionArgs = {String.valueOf(id)};
        int rowCount = super.delete("plfx_video", selection,
                selectionArgs);
        if (rowCount > 0) {
            return true;
        }
        return false;
    }


    /**
     * Removes every row carrying that report id.
     */
    @Override
    public boolean deleteVideoByReportId(int id) {
        String selection = "report_id = ?";
        String[] selectionArgs = {String.valueOf(id)};
        int rowCount = super.delete("plfx_video", selection,
                selectionArgs);
        if (rowCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * Removes every row with that status. Returns false when none matched.
     */
    @Override
    public boolean deleteVideoByStatus(int status) {
        String selection = "status = ?";
        String[] selectionArgs = {String.valueOf(status)};
        int rowCount = super.delete("plfx_video", selection,
                selectionArgs);
        if (rowCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * A null selection deletes the whole table. An already empty table returns false.
     */
    @Override
    public boolean deleteAllVideos() {
        int rowCount = super.delete("plfx_video", null, null);
        if (rowCount > 0) {
            return true;
        }
        return false;
    }

}
