package com.norvavo.pleasefix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvavo.pleasefix.entities.PendingCommentEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes rows of plfx_pending_comment.
 */
public class PendingCommentDao extends DbContentProvider implements IPendingCommentSchema, IPendingCommentDao {

    private ContentValues initialValues;

    public PendingCommentDao(SQLiteDatabase db) {
        super(db);
    }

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

    private void setContentValue(PendingCommentEntity comment) {
        initialValues = new ContentValues();
        initialValues.put(PENDING_COMMENT_REPORT_ID, comment.getReportId());
        initialValues.put(PENDING_COMMENT_AUTHOR, comment.getCommentAuthor());
        initialValues.put(PENDING_COMMENT_DESCRIPTION, comment.getCommentDescription());
        initialValues.put(PENDING_COMMENT_EMAIL, comment.getEmailId());
    }

    private ContentValues getContentValue() {
        return initialValues;
    }

    @Override
    public boolean addPendingComment(PendingCommentEntity comment) {
        setContentValue(comment);
        return super.insert(PENDING_COMMENT_TABLE, getContentValue()) > 0;
    }

    /**
     * Oldest first; never null.
     */
    @Override
    public List<PendingCommentEntity> fetchPendingComments() {
        List<PendingCommentEntity> list = new ArrayList<PendingCommentEntity>();
        Cursor cursor = super.query(PENDING_COMMENT_TABLE, null, null, null, PENDING_COMMENT_ID + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(cursorToEntity(cursor));
            }
            cursor.close();
        }
        return list;
    }

    @Override
    public boolean deleteCommentByDBId(int id) {
        return super.delete(PENDING_COMMENT_TABLE, PENDING_COMMENT_ID + " = ?", new String[]{String.valueOf(id)}) > 0;
    }
}
