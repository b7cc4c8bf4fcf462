/*
 * Fetches the category list from the server through a category task and stores it in the local
 * category table through the shared CategoryDao. getCategoriesList turns each server Category into
 * a CategoryEntity, and saveCategories swaps the table contents only when that list is not empty.
 * The result is true only when rows were written.
 */
package com.norvavo.pleasefix.api;

import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.CategoryEntity;
import com.google.gson.JsonSyntaxException;
import com.nordevia.java.sdk.NordeviaException;
import com.nordevia.java.sdk.api.Category;
import com.nordevia.java.sdk.api.tasks.CategoryTask;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("JavaDoc")
public class CategoriesApi extends NordeviaApi {
    private CategoryTask categoryTask;

    public CategoriesApi() {
        categoryTask = factory.createCategoryTask();
    }

    /**
     * Fetches the categories and, when the server gave any, replaces the stored ones with them.
     * A failed request keeps the stored categories and returns false.
     */
    public boolean getCategoriesList() {
        boolean saveSuccess = false;
        log("Save category list");
        try {
            List<Category> cList = categoryTask.all();
            List<CategoryEntity> categories = new ArrayList<>();
            // A null reply is treated like an empty one: the list stays empty, saveCategories
            // returns false, and the stored categories stay as they were.
            if (cList != null) {
                for (Category item : cList) {
                    CategoryEntity c = new CategoryEntity();
                    c.addCategory(item);
                    categories.add(c);
                }
            }
            // Only the two exception types below are caught; any other runtime exception from the
            // task or the database reaches the caller.
            saveSuccess = saveCategories(categories);
        } catch (NordeviaException e) {
            log("NordeviaException", e);
        } catch (JsonSyntaxException e) {
            log("JSONSyntaxException", e);
        }
        return saveSuccess;
    }

    private boolean saveCategories(List<CategoryEntity> categories) {
        boolean saveSuccess = false;
        // The guard keeps an empty reply from wiping the table. For example, zero server
        // categories means no delete, no insert and a false result.
        if (categories.size() > 0) {
            // The delete runs first so the new rows do not sit beside the old ones. Its own result
            // is ignored, because an empty table deletes nothing.
            Database.mCategoryDao.deleteAllCategories();
            saveSuccess = Database.mCategoryDao.addCategories(categories);
        }
        return saveSuccess;
    }
}
