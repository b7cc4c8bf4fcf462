/*
 * Reads and writes rows of the plfx_fetched_video table, which pairs an incident id with a local
 * video path and an extra text field. Each write builds its ContentValues in a shared field before
 * passing them to the inherited insert. Each lookup runs the inherited query and maps the first
 * row, or every row, through cursorToEntity. Boolean results mean the underlying insert or delete
 * returned a value above zero.
 */
package com.norvavo.pleasefix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvavo.pleasefix.models.FetchedVideoModel;

import java.util.ArrayList;
import java.util.List;

public class FetchedVideoDao extends DbContentProvider implements IFetchedVideoSchema, IFetchedVideoDao {
	/**
	 * Holds the values from the last setContentValue call; addVideo fills it immediately before
	 * reading it.
	 */
	private ContentValues	initialValues;
	
	public FetchedVideoDao(SQLiteDatabase db) {
		super(db);
	}
	@Override
	protected FetchedVideoModel cursorToEntity(Cursor fetchedVideoCursor) {
		
		FetchedVideoModel video = new FetchedVideoModel();
		if (fetchedVideoCursor != null) {
			if (fetchedVideoCursor.getColumnIndex("_id") != -1) {
				int colIndex = fetchedVideoCursor.getColumnIndexOrThrow("_id");
				video.setDbId(fetchedVideoCursor.getInt(colIndex));
			}
			if (fetchedVideoCursor.getColumnIndex("incident_id") != -1) {
				int colIndex = fetchedVideoCursor.getColumnIndexOrThrow("incident_id");
				video.setIncidentId(fetchedVideoCursor.getString(colIndex));
			}
			if (fetchedVideoCursor.getColumnIndex("video_local_url") != -1) {
				int colIndex = fetchedVideoCursor.getColumnIndexOrThrow("video_local_url");
				video.setLocalPath(fetchedVideoCursor.getString(colIndex));
			}
			if (fetchedVideoCursor.getColumnIndex("extra") != -1) {
				int colIndex = fetchedVideoCursor.getColumnIndexOrThrow("extra");
				video.setExtra(fetchedVideoCursor.getString(colIndex));
			}
		}
		return video;
	}
	
	private void setContentValue(FetchedVideoModel video) {
		// No _id value is put here, so no row id is supplied by this code.
		initialValues = new ContentValues();
		
		initialValues.put("incident_id", video.getIncidentId());
		initialValues.put("video_local_url", video.getLocalPath());
		initialValues.put("extra", video.getExtra());
	}
	
	private ContentValues getContentValue() {
		return this.initialValues;
	}
	
	@Override
	public boolean addVideo(FetchedVideoModel video) {
		setContentValue(video);
		// E.g. a returned value of 5 gives true, while 0 or a negative value gives false.
		return super.insert("plfx_fetched_video", getContentValue()) > 0;
	}

	@Override
	public FetchedVideoModel fetchVideoByDBId(int videoId) {
		String selection = "_id  = ? ";
		
		String[] selectionArgs = { String.valueOf(videoId) };
		Cursor cursor = query("plfx_fetched_video", null, selection, selectionArgs, null);
		// Stays null when no row matches; only the first matching row is mapped, and the cursor is
		// closed in either case.
		FetchedVideoModel video = null;
		if (cursor != null) {
			if (cursor.moveToFirst())
				video = cursorToEntity(cursor);

			cursor.close();
		}
		return video;
	}
	
	@Override
	public FetchedVideoModel fetchVideoByLocalFilePath(String localFilePath) {
		String selection = "video_local_url = ? ";
		
		String[] selectionArgs = { localFilePath };
		
		Cursor cursor = query("plfx_fetched_video", null, selection, selectionArgs, null);
		FetchedVideoModel video = null;
		if (cursor != null) {
			if (cursor.moveToFirst())
				video = cursorToEntity(cursor);
			
			cursor.close();
		}
		return video;
	}

	@Override
	public FetchedVideoModel fetchVideoByIncidentId(String incidentId) {
		String selection = "incident_id = ? ";
		
		String[] selectionArgs = { incidentId };
		Cursor cursor = query("plfx_fetched_video", null, selection, selectionArgs, null);
		FetchedVideoModel video= null;
		if (cursor != null) {
			if (cursor.moveToFirst())
				video = cursorToEntity(cursor);
			
			cursor.close();
		}
		return video;
	}
	
	@Override
	public List<FetchedVideoModel> fetchAllVideos() {
		List<FetchedVideoModel> videos = new ArrayList<FetchedVideoModel>();

		Cursor cursor = query("plfx_fetched_video", null, null, null, "_id  ASC");
		if (cursor != null) {
			// On an empty result isAfterLast is already true, so the loop is skipped and an empty
			// list is returned; the list is never null.
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				FetchedVideoModel video = cursorToEntity(cursor);
				videos.add(video);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return videos;
	}

	@Override
	public boolean deleteVideoByDBId(int videoDbId) {
		String whereClause = "_id  = ?";
		String[] whereArgs = { String.valueOf(videoDbId) };
		return super.delete("plfx_fetched_video", whereClause, whereArgs) > 0;
	}
	
	@Override
	public boolean deleteVideoByIncidentId(String incidentId) {
		String whereClause = "incident_id = ?";
		String[] whereArgs = { incidentId };
		return super.delete("plfx_fetched_video", whereClause, whereArgs) > 0;
	}
	
	@Override
	public boolean deleteAllVideos() {
		// A null where clause removes every row; the method returns false when the table was
		// already empty.
		return super.delete("plfx_fetched_video", null, null) > 0;
	}
}
