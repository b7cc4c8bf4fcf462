/*
 * Opens the app's SQLite database through a private SQLiteOpenHelper and publishes one DAO per
 * table as static fields. All of these DAOs share the one writable connection. The fields are null
 * until open() runs, and each later open() replaces them all with DAOs over a new connection. The
 * helper creates every table on first use, and on a version change it re-runs the same creates
 * plus column checks on the video table.
 */
package com.norvavo.pleasefix.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens the app's database and hands out one DAO per table through static fields, set by open().
 */
public class Database {
    private static final String TAG = "Database";
    private static final String DATABASE_NAME = "pleasefix.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database whose
     * stored version is lower.
     */
    private static final int DATABASE_VERSION = 2;

    private final Context mContext;
    private DatabaseHelper mDbHelper;

    public static VideoDao mVideoDao;
    public static LocationDao mLocationDao;
    public static LocationPoiDao mLocPoiDao;
    public static ReportDao mReportDao;
    public static CategoryDao mCategoryDao;
    public static ReportCategoryDao mReportCategoryDao;
    public static MediaDao mMediaDao;
    public static PendingCommentDao mPendingCommentDao;

    public Database(Context context) {
        this.mContext = context;
    }

    public Database open() {
        mDbHelper = new DatabaseHelper(mContext);
        // This call is where the helper runs onCreate or onUpgrade, so the tables exist before any
        // DAO is built.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        mVideoDao = new VideoDao(db);
        mLocationDao = new LocationDao(db);
        mLocPoiDao = new LocationPoiDao(db);
        mReportDao = new ReportDao(db);
        mCategoryDao = new CategoryDao(db);
        mReportCategoryDao = new ReportCategoryDao(db);
        mMediaDao = new MediaDao(db);
        mPendingCommentDao = new PendingCommentDao(db);
        return this;
    }

    /**
     * mDbHelper is set only in open(), so calling close first throws a NullPointerException.
     */
    public void close() {
        mDbHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every create runs on the same fresh database when the file did not exist before.
            db.execSQL(IVideoSchema.CREATE_TABLE_VIDEO);
            db.execSQL(IUserSchema.USER_TABLE_CREATE);
            db.execSQL(IFetchedVideoSchema.CREATE_TABLE_FETCHED_VIDEO);
            db.execSQL(ILocationSchema.CREATE_TABLE_LOCATION_HISTORY);
            db.execSQL(ILocPoiSchema.CREATE_TABLE_LOC_POI);
            db.execSQL(IReportSchema.CREATE_TABLE_REPORT);
            db.execSQL(ICategorySchema.CREATE_TABLE_CATEGORY);
            db.execSQL(IReportCategorySchema.CREATE_TABLE_REPORT_CATEGORY);
            db.execSQL(IMediaSchema.CREATE_TABLE_MEDIA);
            db.execSQL(IPendingCommentSchema.CREATE_TABLE_PENDING_COMMENT);
        }

        /**
         * Every CREATE is IF NOT EXISTS, so running them again adds only the tables an older
         * version lacked. A video table from before the extra and dup id columns gets them through
         * the ALTERs, which run only when the column is missing.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
            // Re-running the creates is what lets a single upgrade path serve any older version.
            onCreate(db);
            // The columns are checked one by one, so a table that already has one of them gets
            // only the other.
            if (!hasColumn(db, IVideoSchema.TABLE, IVideoSchema.EXTRA)) {
                db.execSQL(IVideoSchema.ALTER_TABLE_ADD_EXTRA);
            }
            if (!hasColumn(db, IVideoSchema.TABLE, IVideoSchema.REPORT_DUP_ID)) {
                db.execSQL(IVideoSchema.ALTER_TABLE_ADD_USER_DUP_ID);
            }
        }

        private boolean hasColumn(SQLiteDatabase db, String table, String column) {
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            try {
                int nameIndex = cursor.getColumnIndexOrThrow("name");
                while (cursor.moveToNext()) {
                    if (column.equals(cursor.getString(nameIndex))) {
                        return true;
                    }
                }
                return false;
            } finally {
                // The finally block closes the cursor on the early true return as well.
                cursor.close();
            }
        }
    }
}
