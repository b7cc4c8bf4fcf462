/*
 * Names the columns of the plfx_category table and the SQL that creates it. Database runs that
 * SQL, and CategoryDao uses the names for its queries and inserts.
 */
package com.norvavo.pleasefix.database;

import android.provider.BaseColumns;

/**
 * Schema of the category table. category_id is the server's id of the category.
 */
public interface ICategorySchema {
    String CATEGORY_TABLE = "plfx_category";
    /**
     * BaseColumns._ID is "_id", the local row key, kept apart from the server's category_id.
     */
    String CATEGORY_DB_ID = BaseColumns._ID;
    String CATEGORY_ID = "category_id";
    String CATEGORY_TITLE = "category_title";
    String CATEGORY_DESCRIPTION = "category_description";
    String CATEGORY_POSITION = "category_position";

    /**
     * With IF NOT EXISTS, onUpgrade can run this again safely. AUTOINCREMENT keeps SQLite from
     * reusing row ids freed by deleteAllCategories.
     */
    String CREATE_TABLE_CATEGORY = "CREATE TABLE IF NOT EXISTS "
            + CATEGORY_TABLE + " ("
            + CATEGORY_DB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CATEGORY_ID + " INTEGER, "
            + CATEGORY_TITLE + " TEXT, "
            + CATEGORY_DESCRIPTION + " TEXT, "
            + CATEGORY_POSITION + " INTEGER)";
}
