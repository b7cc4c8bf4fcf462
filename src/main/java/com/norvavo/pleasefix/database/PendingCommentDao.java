/*
 * Stores comments as plfx_pending_comment rows, each tied to a report by report_id. Rows are added
 * one at a time, listed by ascending _id, and removed one at a time by that same _id. The dbId
 * read from a listed comment is therefore the value deleteCommentByDBId expects.
 */
package com.norvavo.pleasefix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvavo.pleasefix.entities.PendingCommentEntity;

import java.util.List;

/**
 * Reads and writes rows of plfx_pending_comment.
 */
public class PendingCommentDao extends DbContentProvider implements IPendingCommentSchema, IPendingCommentDao {

    public PendingCommentDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * getColumnIndexOrThrow throws for a missing column, so the cursor needs all five; the only
     * query here passes a null projection, which selects them all.
     */
    @Override
    protected PendingCommentEntity cursorToEntity(Cursor cursor) {
        PendingCommentEntity comment = new PendingCommentEntity();
        comment.setDbId(cursor.getInt(cursor.getColumnIndexOrThrow(PENDING_COMMENT_ID)));
        comment.setReportId(cursor.getInt(cursor.getColumnIndexOrThrow(PENDING_COMMENT_REPORT_ID)));
        comment.setCommentAuthor(cursor.getString(cursor.getColumnIndexOrThrow(PENDING_COMMENT_AUTHOR)));
        comment.setCommentDescription(cursor.getString(cursor.getColumnIndexOrThrow(PENDING_COMMENT_DESCRIPTION)));
        comment.setEmailId(cursor.getString(cursor.getColumnIndexOrThrow(PENDING_COMMENT_EMAIL)));
        return comment;
    }

    @Override
    public boolean addPendingComment(PendingCommentEntity comment) {
        // _id is left to AUTOINCREMENT, and a positive returned row id counts as success.
        ContentValues values = new ContentValues();
        values.put(PENDING_COMMENT_REPORT_ID, comment.getReportId());
        values.put(PENDING_COMMENT_AUTHOR, comment.getCommentAuthor());
        values.put(PENDING_COMMENT_DESCRIPTION, comment.getCommentDescription());
        values.put(PENDING_COMMENT_EMAIL, comment.getEmailId());
        return super.insert(PENDING_COMMENT_TABLE, values) > 0;
    }

    /**
     * Oldest first; never null.
     */
    @Override
    public List<PendingCommentEntity> fetchPendingComments() {
        return toList(super.query(PENDING_COMMENT_TABLE, null, null, null, PENDING_COMMENT_ID + " ASC"));
    }

    @Override
    public boolean deleteCommentByDBId(int id) {
        // Deletes by local row id and returns false when no row had that id.
        return super.delete(PENDING_COMMENT_TABLE, PENDING_COMMENT_ID + " = ?", new String[]{String.valueOf(id)}) > 0;
    }
}
