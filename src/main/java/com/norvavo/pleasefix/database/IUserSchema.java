/*
 * Holds the users table name, its column names, a column array and the SQL that creates the table;
 * ID reuses the standard Android _id column name.
 */
package com.norvavo.pleasefix.database;

import android.provider.BaseColumns;

/**
 * This interface represents the table to hold the users.
 */

public interface IUserSchema {
    String ID = BaseColumns._ID;
    String USER_ID = "user_id";
    String USER_NAME = "user_name";
    String USER_COLOR = "user_color";
    String USER_TABLE = "users";
    String[] USER_COLUMNS = {ID, USER_ID, USER_NAME, USER_COLOR};

    /**
     * IF NOT EXISTS makes rerunning this on an existing database do nothing; only user_name is NOT
     * NULL.
     */
    String USER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + USER_TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + USER_ID + " INTEGER , "
            + USER_NAME + " TEXT NOT NULL, "
            + USER_COLOR + " TEXT)";


}
