/*
 * Loads incident categories in two ways: getCategories runs a FetchCategories progress task that
 * asks CategoriesApi for the list off the main thread, while saveLocalCategory seeds the category
 * table from a bundled JSON asset when that table is empty. The task gets the activity and
 * optional callback captured by the two-argument constructor; the no-argument constructor leaves
 * both null, and saveLocalCategory uses neither field.
 */
package com.norvavo.pleasefix.controllers;

import android.app.Activity;

import com.norvavo.pleasefix.MainApplication;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.api.CategoriesApi;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.CategoryEntity;
import com.norvavo.pleasefix.tasks.ProgressCallback;
import com.norvavo.pleasefix.tasks.ProgressTask;
import com.norvavo.pleasefix.util.Util;
import com.nordevia.java.sdk.api.Category;
import com.nordevia.java.sdk.api.json.Categories;
import com.nordevia.java.sdk.api.tasks.BaseTask;

import java.util.List;

public class FetchCategoryController {
    private Activity mActivity;
    private ProgressCallback mCallback;

    public FetchCategoryController(Activity context, ProgressCallback callback) {
        mActivity = context;
        mCallback = callback;
    }

    public FetchCategoryController() {
    }

    public void getCategories() {
        FetchCategories task = new FetchCategories(mActivity,
                R.string.please_wait);

        // The callback is optional; without it the task still runs but has no callback registered
        // for its progress or result.
        if (mCallback != null) {
            task.register(mCallback);
        }
        task.execute();
    }

    public boolean saveLocalCategory() {
        List<CategoryEntity> list = Database.mCategoryDao
                .fetchAllCategories();
        boolean addCategories = false;
        // Seeding happens only when the DAO returns a non-null, empty list; a null list or any
        // stored category skips it and the method returns false.
        if (list != null && list.size() <= 0) {
            String catJson = Util.loadJSONFromAsset(MainApplication.getApp().getApplicationContext(),
                    "cat.json");
            // for json file from local file
            Categories categories = BaseTask.fromString(catJson,
                    Categories.class);
            List<Category> catList = categories.getCategories();
            if (catList != null) {
                for (Category cat : catList) {
                    CategoryEntity catEntity = new CategoryEntity();
                    catEntity.addCategory(cat);
                    // Each parsed category is wrapped in a new entity and appended to the same
                    // list fetched from the DAO, which is then written in one addCategories call.
                    list.add(catEntity);
                }
            }
            addCategories = Database.mCategoryDao.addCategories(list);
        }
        return addCategories;
    }

    /**
     * FetchCategories class for fetching categories for incident
     * */
    class FetchCategories extends ProgressTask {
        protected FetchCategories(Activity activity, int message) {
            super(activity, message);
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            // The API call's boolean becomes the task result handed to onPostExecute.
            return new CategoriesApi().getCategoriesList();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
        }
    }

}
