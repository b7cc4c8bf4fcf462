/*
 * Checks both ways FetchCategoryController fills the category table. The first seeds it from
 * bundled data only when the table is empty. The second replaces the seeded rows with the stub
 * server's five categories while a progress dialog is shown. titles() reads back every stored
 * category title.
 */
package com.norvavo.pleasefix.controllers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.CategoryEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class FetchCategoryControllerTest {

    private static List<String> titles() {
        return Database.mCategoryDao.fetchAllCategories().stream().map(CategoryEntity::getCategoryTitle).toList();
    }

    @Test
    public void assetSeedsOnlyAnEmptyTable() {
        // The first call seeds the empty table and returns true; a second call returns false and
        // the count stays at 6.
        assertTrue(new FetchCategoryController().saveLocalCategory());
        assertTrue(titles().contains("Sewage and drainage"));

        assertFalse(new FetchCategoryController().saveLocalCategory());
        assertEquals(6, titles().size());
    }

    @Test
    public void serverCategoriesReplaceTheSeededOnesBehindAProgressDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReportServer server = ReportServer.start(0, "1.0");
        try {
            new FetchCategoryController().saveLocalCategory();
            Preferences.loadSettings(app);
            Preferences.domain = server.baseUrl();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            boolean[] told = {false};

            // The dialog is already showing when getCategories returns; the listener sets the flag
            // once the fetch ends.
            new FetchCategoryController(activity, () -> told[0] = true).getCategories();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Polls up to 100 times 50 ms and idles the main looper, so callbacks posted there can
            // run.
            for (int i = 0; i < 100 && !told[0]; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertTrue(told[0]);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The server's five categories replace the six seeded ones.
            assertEquals(5, titles().size());
            assertTrue(titles().contains("Street light"));
        } finally {
            server.stop();
        }
    }
}
