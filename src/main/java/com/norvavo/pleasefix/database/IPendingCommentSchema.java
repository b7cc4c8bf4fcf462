/*
 * Column names and the create statement for plfx_pending_comment.
 */
package com.norvavo.pleasefix.database;

import android.provider.BaseColumns;

/**
 * Comments written while offline, kept until the server accepts them.
 */
public interface IPendingCommentSchema {
    String PENDING_COMMENT_TABLE = "plfx_pending_comment";
    /**
     * BaseColumns._ID is "_id", the standard Android row id column.
     */
    String PENDING_COMMENT_ID = BaseColumns._ID;
    String PENDING_COMMENT_REPORT_ID = "report_id";
    String PENDING_COMMENT_AUTHOR = "comment_author";
    String PENDING_COMMENT_DESCRIPTION = "comment_description";
    String PENDING_COMMENT_EMAIL = "email_id";

    /**
     * report_id is an INTEGER that points at a report by number, while the author, text and email
     * are TEXT.
     */
    String CREATE_TABLE_PENDING_COMMENT = "CREATE TABLE IF NOT EXISTS "
            + PENDING_COMMENT_TABLE + " ("
            + PENDING_COMMENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + PENDING_COMMENT_REPORT_ID + " INTEGER, "
            + PENDING_COMMENT_AUTHOR + " TEXT, "
            + PENDING_COMMENT_DESCRIPTION + " TEXT, "
            + PENDING_COMMENT_EMAIL + " TEXT)";
}
