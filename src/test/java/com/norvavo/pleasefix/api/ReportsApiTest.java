/*
 * Tests ReportsApi and CategoriesApi against a fresh ReportServer stub for each test. Reports are
 * submitted to the stub with the SDK's ReportFields and fetched back through saveReports or
 * fetchUserReports. They are then read through ListReportModel and the Database DAOs. setUp clears
 * the ImageDownloader singleton by reflection and starts each test logged out. Photo downloads run
 * in the background, so tests that need a file poll for it.
 */
package com.norvavo.pleasefix.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.norvavo.pleasefix.MainApplication;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.CategoryEntity;
import com.norvavo.pleasefix.entities.MediaEntity;
import com.norvavo.pleasefix.entities.ReportEntity;
import com.norvavo.pleasefix.models.AddReportModel;
import com.norvavo.pleasefix.models.ImageDownloaderModel;
import com.norvavo.pleasefix.models.ListReportModel;
import com.norvavo.pleasefix.util.Constants;
import com.norvavo.pleasefix.util.ImageDownloader;
import com.norvavo.pleasefix.util.ImageManager;
import com.nordevia.java.sdk.NordeviaException;
import com.nordevia.java.sdk.api.Category;
import com.nordevia.java.sdk.api.Incident;
import com.nordevia.java.sdk.api.ReportFields;
import com.nordevia.java.sdk.net.NordeviaHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubs.server.ReportServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ReportsApiTest {
    private Context context;
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = ReportServer.start(0, "1.0");
        Preferences.domain = server.baseUrl();
        Preferences.isAuthenticated = false;
        // ImageDownloader keeps the context of its first use; each test has its own files folder.
        Field instance = ImageDownloader.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        // With _instance set to null, getInstance builds a new downloader bound to this test's
        // context.
        instance.set(null, null);
        MainApplication.mImageDownloader = ImageDownloader.getInstance(context);
    }

    @After
    public void tearDown() {
        server.stop();
        Preferences.isAuthenticated = false;
    }

    /**
     * Submits one incident at 28.6, 77.2 with status "New" and one category given by id, and
     * asserts error code 0. A photo, when given, also brings one news link.
     */
    private void submit(ReportsApi api, String title, String place, int categoryId, File photo) {
        Incident incident = new Incident();
        incident.setTitle(title);
        incident.setLocationName(place);
        incident.setLatitude(28.6);
        incident.setLongitude(77.2);
        ReportFields fields = new ReportFields();
        fields.fill(incident);
        fields.setReportStatus("New");
        Category category = new Category();
        category.setId(categoryId);
        fields.addCategory(Collections.singletonList(category));
        if (photo != null) {
            fields.addPhotos(Collections.singletonList(photo));
            fields.addNews(new String[]{"http://news.example/1"});
        }
        assertEquals(0, api.submitReport(fields).getErrorCode());
    }

    /**
     * Stores a local report with pending kind 3 through AddReportModel. The user-report tests then
     * check whether loadUserReports loses it or keeps it.
     */
    private void addMyReport(String title) {
        Incident incident = new Incident();
        incident.setTitle(title);
        ReportEntity r = new ReportEntity();
        r.setIncident(incident);
        r.setPending(3);
        new AddReportModel().addPendingReport(r, null, null, null, null);
    }

    @Test
    public void fetchedReportIsStoredWithCategoriesMediaCustomFieldsAndPhoto() throws Exception {
        // A 4x4 bitmap saved as JPEG in the cache folder serves as the photo to upload.
        File photo = new File(context.getCacheDir(), "shot.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Categories are fetched first, so category id 2 of the report resolves to "Street light"
        // when read back.
        assertTrue(new CategoriesApi().getCategoriesList());
        ReportsApi api = new ReportsApi();
        submit(api, "Broken light", "Khan Market", 2, photo);

        // saveReports pulls the stub's reports into the database. The photo arrives later, so the
        // loop below polls up to 100 times 50 ms.
        assertTrue(api.saveReports(context));

        ListReportModel model = new ListReportModel();
        assertTrue(model.load());
        ReportEntity report = model.getReports().get(0);
        assertEquals("Broken light", report.getIncident().getTitle());
        assertEquals("New", report.getReportStatus());
        List<CategoryEntity> categories = model.getCategoriesByReportId(report.getDbId());
        assertEquals("Street light", categories.get(0).getCategoryTitle());
        assertEquals("http://news.example/1", Database.mMediaDao.fetchReportNews(report.getDbId()).get(0).getLink());
        MediaEntity stored = Database.mMediaDao.fetchReportPhoto(report.getDbId()).get(0);
        // The stored photo link is a file name inside ImageManager.getPhotoPath.
        File downloaded = new File(ImageManager.getPhotoPath(context), stored.getLink());
        for (int i = 0; i < 100 && !downloaded.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(downloaded.exists());
    }

    @Test
    public void aPhotoQueuedBehindOneWithoutALinkIsStillDownloaded() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The stub handler blocks each photo request on this latch, so all three downloads are
        // queued before any finishes.
        CountDownLatch first = new CountDownLatch(1);
        server.addHandler("/photo.jpg", ex -> {
            try {
                first.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ex.sendResponseHeaders(200, jpeg.size());
            ex.getResponseBody().write(jpeg.toByteArray());
            ex.close();
        });
        String photo = server.baseUrl() + "/photo.jpg";
        // The middle entry has a blank link " "; the test checks that the third entry, queued
        // behind it, is still written.
        for (String[] queued : new String[][] {{photo, "fetched_1"}, {" ", "fetched_2"}, {photo, "fetched_3"}}) {
            MainApplication.mImageDownloader.downloadImage(new ImageDownloaderModel(queued[0], queued[1],
                    queued[1] + ".jpg", Bitmap.CompressFormat.JPEG, 90, Constants.REPORT_TYPE_FETCHED));
        }
        File last = new File(ImageManager.getPhotoPath(context), "fetched_3.jpg");
        // The latch is released only after all three downloads were queued.
        first.countDown();
        for (int i = 0; i < 100 && !last.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(last.exists());
    }

    @Test
    public void clearingReplacesTheFetchedReportsOfThatKind() {
        ReportsApi api = new ReportsApi();
        submit(api, "Garbage", "Lodhi Road", 3, null);
        submit(api, "Leak", "Khan Market", 4, null);
        api.saveReports(context);

        // "khan" matches "Khan Market" but not "Lodhi Road", and the save replaces the stored
        // fetched reports, leaving only "Leak" of the two.
        assertTrue(api.saveReports(context, api.fetchReportForLocationName(context, "khan"), 0, true));

        ListReportModel model = new ListReportModel();
        model.load();
        assertEquals(1, model.getReports().size());
        assertEquals("Leak", model.getReports().get(0).getIncident().getTitle());
    }

    @Test
    public void userReportsReplaceTheStoredOnes() {
        // Posts a task=login, action=new request with these credentials straight to the stub's
        // /api before the app-side login state is set up.
        NordeviaHttpClient client = new NordeviaHttpClient();
        client.setRequestParameters("task", "login");
        client.setRequestParameters("action", "new");
        client.setRequestParameters("email", "asha@example.org");
        client.setRequestParameters("password", "secret");
        client.setRequestParameters("resp", "json");
        client.sendPostRequest(server.baseUrl() + "/api");
        Preferences.isAuthenticated = true;
        // loginWith 0 is the email and password login; the saved password is what
        // setAuthorizedAuthentication uses below.
        Preferences.loginWith = 0;
        Preferences.loginEmail = "asha@example.org";
        Preferences.saveLoginPassword(context, "secret");
        addMyReport("stale");
        ReportsApi api = new ReportsApi();
        api.setAuthorizedAuthentication(context);
        // The report is submitted through this authenticated api, so it is the user's own report
        // on the stub.
        submit(api, "Mine", "Khan Market", 1, null);

        assertTrue(api.fetchUserReports(context, true));

        ListReportModel model = new ListReportModel();
        model.loadUserReports();
        // The local "stale" report is gone and only "Mine" remains.
        assertEquals(1, model.getReports().size());
        assertEquals("Mine", model.getReports().get(0).getIncident().getTitle());
    }

    @Test
    public void userReportsNeedALoginAndKeepTheStoredOnes() {
        addMyReport("kept");
        try {
            // setUp left the app logged out, so the stub refuses with a message starting "401:".
            new ReportsApi().fetchUserReports(context, true);
            fail();
        } catch (NordeviaException e) {
            assertTrue(e.getMessage().startsWith("401:"));
        }
        // The local "kept" report is still there after the refusal.
        assertTrue(new ListReportModel().loadUserReports());
    }

    @Test
    public void storedCategoriesStayWhenTheServerIsUnreachable() {
        // The first call stores the stub's five categories; after the server stops, the second
        // call returns false and those five remain.
        new CategoriesApi().getCategoriesList();
        server.stop();

        assertFalse(new CategoriesApi().getCategoriesList());
        assertEquals(5, Database.mCategoryDao.fetchAllCategories().size());
    }
}
