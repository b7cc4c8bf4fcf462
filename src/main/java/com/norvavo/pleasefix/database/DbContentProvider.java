package com.norvavo.pleasefix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the DAOs: thin wrappers over the shared SQLiteDatabase. Each subclass maps a cursor row
 * to its own entity type through cursorToEntity.
 */
public abstract class DbContentProvider {

    protected SQLiteDatabase mDb;

    public DbContentProvider(SQLiteDatabase db) {
        this.mDb = db;
    }

    protected abstract Object cursorToEntity(Cursor cursor);

    /**
     * Returns the new row id, or -1 when the insert failed.
     */
    protected long insert(String tableName, ContentValues values) {
        return mDb.insert(tableName, null, values);
    }

    protected int update(String tableName, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(tableName, values, selection, selectionArgs);
    }

    /**
     * A null selection deletes every row. Returns the number of rows removed.
     */
    protected int delete(String tableName, String selection, String[] selectionArgs) {
        return mDb.delete(tableName, selection, selectionArgs);
    }

    protected Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs,
                           String sortOrder) {
        return mDb.query(tableName, columns, selection, selectionArgs, null, null, sortOrder);
    }

    protected Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs,
                           String groupBy, String having, String orderBy, String limit) {
        return mDb.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    protected Cursor rawQuery(String sql, String[] selectionArgs) {
        return mDb.rawQuery(sql, selectionArgs);
    }

    /**
     * Maps every row through cursorToEntity and closes the cursor; never null.
     */
    @SuppressWarnings("unchecked")
    protected <T> List<T> toList(Cursor cursor) {
        List<T> list = new ArrayList<T>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add((T) cursorToEntity(cursor));
            }
            cursor.close();
        }
        return list;
    }
}
