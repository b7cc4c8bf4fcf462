/*
 * DummyIncident.insertDummyIncidents seeds reports that ListReportModel.loadUserReports then
 * loads: exactly two, each stored with one category. "Road Potholes" must have category 2 and the
 * other report category 8.
 */
package com.norvavo.pleasefix.util;

import static org.junit.Assert.*;

import com.norvavo.pleasefix.entities.ReportCategory;
import com.norvavo.pleasefix.entities.ReportEntity;
import com.norvavo.pleasefix.models.AddReportModel;
import com.norvavo.pleasefix.models.ListReportModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DummyIncidentTest {

    @Test
    public void seedsTwoSentReportsEachWithItsOwnCategory() {
        DummyIncident.insertDummyIncidents(RuntimeEnvironment.getApplication());

        ListReportModel model = new ListReportModel();
        assertTrue(model.loadUserReports());
        assertEquals(2, model.getReports().size());
        for (ReportEntity r : model.getReports()) {
            // Categories are looked up by each report's database id; the expected id is picked by
            // title, 2 for "Road Potholes", else 8.
            List<ReportCategory> categories = new AddReportModel().fetchReportCategories(r.getDbId(), 3);
            assertEquals(1, categories.size());
            assertEquals(r.getIncident().getTitle().equals("Road Potholes") ? 2 : 8, categories.get(0).getCategoryId());
        }
    }
}
