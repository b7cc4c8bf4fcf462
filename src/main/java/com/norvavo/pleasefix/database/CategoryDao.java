/*
 * Maps the plfx_category table to CategoryEntity objects and back, on the SQLiteDatabase handed in
 * by Database.open. Writes go through the DbContentProvider helpers. Reads build lists through
 * toList, which calls cursorToEntity once per row and closes the cursor. Reading a report's
 * categories joins through plfx_report_category on the server category id, and deleting them
 * removes only those link rows.
 */
package com.norvavo.pleasefix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvavo.pleasefix.entities.CategoryEntity;

import java.util.List;

/**
 * Reads and writes rows of plfx_category; the categories of a report come through
 * plfx_report_category.
 */
public class CategoryDao extends DbContentProvider implements ICategorySchema, ICategoryDao {

    public CategoryDao(SQLiteDatabase db) {
        super(db);
    }

    @Override
    protected CategoryEntity cursorToEntity(Cursor cursor) {
        CategoryEntity category = new CategoryEntity();
        // Each column is read only when the cursor has it, so narrower projections still map.
        // fetchAllCategoryTitles selects only category_id and category_title, which leaves dbId,
        // description and position at the entity's defaults.
        if (cursor.getColumnIndex(CATEGORY_DB_ID) != -1) {
            category.setDbId(cursor.getInt(cursor.getColumnIndexOrThrow(CATEGORY_DB_ID)));
        }
        if (cursor.getColumnIndex(CATEGORY_ID) != -1) {
            category.setCategoryId(cursor.getInt(cursor.getColumnIndexOrThrow(CATEGORY_ID)));
        }
        if (cursor.getColumnIndex(CATEGORY_TITLE) != -1) {
            category.setCategoryTitle(cursor.getString(cursor.getColumnIndexOrThrow(CATEGORY_TITLE)));
        }
        if (cursor.getColumnIndex(CATEGORY_DESCRIPTION) != -1) {
            category.setCategoryDescription(cursor.getString(cursor.getColumnIndexOrThrow(CATEGORY_DESCRIPTION)));
        }
        if (cursor.getColumnIndex(CATEGORY_POSITION) != -1) {
            category.setCategoryPosition(cursor.getInt(cursor.getColumnIndexOrThrow(CATEGORY_POSITION)));
        }
        return category;
    }

    @Override
    public boolean addCategory(CategoryEntity category) {
        ContentValues values = new ContentValues();
        values.put(CATEGORY_ID, category.getCategoryId());
        values.put(CATEGORY_TITLE, category.getCategoryTitle());
        values.put(CATEGORY_DESCRIPTION, category.getCategoryDescription());
        values.put(CATEGORY_POSITION, category.getCategoryPosition());
        // insert gives -1 on failure and a positive row id on success, so the comparison turns
        // that into a boolean.
        return super.insert(CATEGORY_TABLE, values) > 0;
    }

    /**
     * All rows commit together; returns false when any insert fails.
     */
    @Override
    public boolean addCategories(List<CategoryEntity> categories) {
        // An empty list adds nothing and returns true.
        boolean status = true;
        try {
            mDb.beginTransaction();
            for (CategoryEntity category : categories) {
                // The &= keeps false once any insert fails, but the loop goes on, and the inserts
                // that worked still commit.
                status &= addCategory(category);
            }
            // This is reached only when no exception is thrown. An exception skips it, and
            // endTransaction in the finally block then rolls back every insert of this call.
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
        return status;
    }

    @Override
    public List<CategoryEntity> fetchCategoryByReportId(int reportId) {
        // The join matches the link's category id against category_id, the server id, not _id. A
        // report whose link points at an id missing from the table gets no row for it, and a link
        // stored twice gives the category twice.
        String sql = "SELECT c.* FROM " + CATEGORY_TABLE + " c INNER JOIN "
                + IReportCategorySchema.REPORT_CATEGORY_TABLE + " rc ON rc."
                + IReportCategorySchema.REPORT_CATEGORY_CATEGORY_ID + " = c." + CATEGORY_ID
                + " WHERE rc." + IReportCategorySchema.REPORT_CATEGORY_REPORT_ID + " = ? ORDER BY c."
                + CATEGORY_POSITION + " ASC";
        // The report id is bound as an argument rather than joined into the SQL text.
        return toList(super.rawQuery(sql, new String[]{String.valueOf(reportId)}));
    }

    /**
     * Ordered by position; an empty table gives an empty, modifiable list.
     */
    @Override
    public List<CategoryEntity> fetchAllCategories() {
        return toList(super.query(CATEGORY_TABLE, null, null, null, CATEGORY_POSITION + " ASC"));
    }

    @Override
    public List<CategoryEntity> fetchAllCategoryTitles() {
        return toList(super.query(CATEGORY_TABLE, new String[]{CATEGORY_ID, CATEGORY_TITLE}, null, null,
                CATEGORY_POSITION + " ASC"));
    }

    /**
     * Removes the categories of a report: its links in plfx_report_category.
     */
    @Override
    public boolean deleteCategory(int reportId) {
        // Only the link rows go, so the category rows themselves stay for other reports.
        return Database.mReportCategoryDao.deleteReportCategoryByReportId(reportId);
    }

    @Override
    public boolean deleteAllCategories() {
        // A null selection removes every row. The result is false when the table was already
        // empty, since nothing was deleted.
        return super.delete(CATEGORY_TABLE, null, null) > 0;
    }
}
