/*
 * Tests ListReportModel, which loads one kind of report at a time into a list that getReports
 * returns, and deletes fetched reports. add() stores each report through AddReportModel with
 * category 1 and returns its db id. In these tests type 0 holds fetched reports, 1 pending, 2
 * saved and 3 the user's own. load, loadUserReports and loadPendingReportsInAsc each pick one of
 * these types and return false when it has no reports.
 */
package com.norvavo.pleasefix.models;

import android.content.Context;

import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.MediaEntity;
import com.norvavo.pleasefix.entities.ReportEntity;
import com.norvavo.pleasefix.util.ImageManager;
import com.nordevia.java.sdk.api.Incident;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ListReportModelTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private int add(String title, int pending) {
        Incident incident = new Incident();
        incident.setTitle(title);
        ReportEntity r = new ReportEntity();
        r.setIncident(incident);
        r.setPending(pending);
        // Every report gets category 1 so that the delete test can check its category links.
        new AddReportModel().addPendingReport(r, new Vector<Integer>(Collections.singletonList(1)), null, null, null);
        return r.getDbId();
    }

    private static List<String> titles(List<ReportEntity> reports) {
        List<String> titles = new ArrayList<String>();
        for (ReportEntity r : reports) {
            titles.add(r.getIncident().getTitle());
        }
        return titles;
    }

    @Test
    public void eachLoadGivesOneKindInANewList() {
        ListReportModel model = new ListReportModel();
        // With no reports, a load returns false.
        assertFalse(model.loadPendingReportsInAsc());
        add("fetched", 0);
        add("pending 1", 1);
        add("saved", 2);
        add("pending 2", 1);
        add("mine", 3);

        assertTrue(model.loadPendingReportsInAsc());
        // The two type 1 reports come back in insertion order.
        assertEquals(Arrays.asList("pending 1", "pending 2"), titles(model.getReports()));
        assertTrue(model.loadUserReports());
        List<ReportEntity> mine = model.getReports();
        assertTrue(model.load());
        // Each load sets a new list, so the list taken earlier still holds only the user's report.
        assertNotSame(mine, model.getReports());
        assertEquals(Collections.singletonList("mine"), titles(mine));
        assertEquals(Collections.singletonList("fetched"), titles(model.getReports()));
    }

    @Test
    public void deletingFetchedReportsTakesTheirDataAndPhotosOnly() throws Exception {
        int fetched = add("fetched", 0);
        int pending = add("pending", 1);
        MediaEntity photo = new MediaEntity();
        photo.setReportId(fetched);
        photo.setType(1);
        photo.setLink("fetched_9_1.jpg");
        Database.mMediaDao.addMedia(photo);
        File file = new File(ImageManager.getPhotoPath(context), "fetched_9_1.jpg");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());

        // Removes the type 0 report together with its media row, its category links and its photo
        // file.
        new ListReportModel().deleteAllFetchedReportDataWithImages(context);

        assertFalse(new ListReportModel().load());
        assertFalse(file.exists());
        assertTrue(Database.mMediaDao.fetchReportPhoto(fetched).isEmpty());
        assertTrue(Database.mReportCategoryDao.fetchReportCategoryByReportId(fetched, 0).isEmpty());
        // The pending report survives and keeps its category link, read with type 1.
        assertNotNull(new ListReportModel().loadPendingReportById(pending));
        assertEquals(1, Database.mReportCategoryDao.fetchReportCategoryByReportId(pending, 1).size());
    }
}
