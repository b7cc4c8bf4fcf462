/*
 * Tests the local SQLite storage through the static DAOs on Database and the models built over
 * them, and each test assumes it starts on an empty database. report() builds reports with fixed
 * values so that a round trip can be compared field by field. The pending value picks the kind of
 * report: the tests treat 1 as pending and 2 as saved, because fetchSavedReportById finds only the
 * latter and deleteReport removes only the former. The last test rebuilds the database file from
 * an old schema to exercise the upgrade.
 */
package com.norvavo.pleasefix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvavo.pleasefix.MainApplication;
import com.norvavo.pleasefix.adapters.UploadPhotoAdapter;
import com.norvavo.pleasefix.entities.CategoryEntity;
import com.norvavo.pleasefix.entities.LocationEntity;
import com.norvavo.pleasefix.entities.PendingCommentEntity;
import com.norvavo.pleasefix.entities.PhotoEntity;
import com.norvavo.pleasefix.entities.ReportEntity;
import com.norvavo.pleasefix.models.AddReportModel;
import com.norvavo.pleasefix.models.ListPhotoModel;
import com.norvavo.pleasefix.models.ListReportModel;
import com.norvavo.pleasefix.models.VideoModel;
import com.norvavo.pleasefix.util.ImageManager;
import com.nordevia.java.sdk.api.Incident;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private Context context;
    private final AddReportModel addModel = new AddReportModel();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Fixes the coordinates and a date 1000 ms after the epoch so that stored values can be
     * checked exactly.
     */
    static ReportEntity report(String title, String place, int pending) {
        Incident incident = new Incident();
        incident.setTitle(title);
        incident.setLocationName(place);
        incident.setLatitude(28.61);
        incident.setLongitude(77.21);
        incident.setDate(new Date(1000L));
        ReportEntity r = new ReportEntity();
        r.setIncident(incident);
        r.setPending(pending);
        return r;
    }

    /**
     * Writes a real three-byte file into the app's photo directory, because files that do not
     * exist are not stored, as the gone.jpg case shows.
     */
    private File photo(String name) throws Exception {
        File file = new File(ImageManager.getPhotoPath(context), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        return file;
    }

    /**
     * Position is set apart from id because categories come back ordered by position: Road at 2
     * and Light at 1 read back as Light, Road.
     */
    private static CategoryEntity category(int id, String title, int position) {
        CategoryEntity c = new CategoryEntity();
        c.setCategoryId(id);
        c.setCategoryTitle(title);
        c.setCategoryPosition(position);
        return c;
    }

    private List<String> titles(int reportId) {
        List<String> titles = new ArrayList<String>();
        for (CategoryEntity c : new ListReportModel().getCategoriesByReportId(reportId)) {
            titles.add(c.getCategoryTitle());
        }
        return titles;
    }

    @Test
    public void pendingReportRoundTripsWithCategoriesAndMedia() throws Exception {
        Database.mCategoryDao.addCategories(Arrays.asList(category(1, "Road", 2), category(2, "Light", 1)));
        File photo = photo("a.jpg");
        ReportEntity r = report("Pothole", "Khan Market", 1);
        r.setReportDupId("dup-1");

        // gone.jpg is never created, so only a.jpg should end up linked to the report.
        assertTrue(addModel.addPendingReport(r, new Vector<Integer>(Arrays.asList(1, 2)),
                new File[]{photo, new File("gone.jpg")}, "http://news/1", "http://video/1"));

        ReportEntity stored = new ListReportModel().loadPendingReportById(r.getDbId());
        assertEquals("Pothole", stored.getIncident().getTitle());
        assertEquals("Khan Market", stored.getIncident().getLocationName());
        assertEquals(1000L, stored.getIncident().getDate().getTime());
        assertEquals(77.21, stored.getIncident().getLongitude(), 0);
        assertEquals("dup-1", stored.getReportDupId());
        // The order follows category position, not the order of the ids passed in.
        assertEquals(Arrays.asList("Light", "Road"), titles(r.getDbId()));
        assertEquals("http://news/1", addModel.fetchReportNews(r.getDbId()).get(0).getLink());
        assertEquals("http://video/1", Database.mMediaDao.fetchReportVideo(r.getDbId()).get(0).getLink());
        assertEquals(Collections.singletonList(photo), new UploadPhotoAdapter(context).pendingPhotos(r.getDbId()));
        // The photo row keeps the path relative to the photo directory, with a photos/ prefix.
        assertEquals("photos/a.jpg", new ListPhotoModel().getPendingPhotosByReportId(r.getDbId()).get(0).getPhoto());
        // A pending (type 1) report is not found as a saved one.
        assertNull(addModel.fetchSavedReportById(r.getDbId()));
    }

    @Test
    public void updateKeepsTheDateUnlessAskedAndReplacesCategoriesAndPhotos() throws Exception {
        Database.mCategoryDao.addCategories(Arrays.asList(category(1, "Road", 1), category(2, "Light", 2)));
        ReportEntity r = report("Pothole", "Khan Market", 2);
        addModel.addPendingReport(r, new Vector<Integer>(Collections.singletonList(1)), new File[]{photo("a.jpg")}, null, null);
        // b.jpg is only put on disk here; it reaches the report through the PhotoEntity passed to
        // the update.
        photo("b.jpg");

        ReportEntity changed = report("Deep pothole", "Khan Market", 2);
        changed.getIncident().setDate(new Date(5000L));
        PhotoEntity b = new PhotoEntity();
        b.setPhoto("photos/b.jpg");
        // With the last argument false, the stored date of 1000 ms survives although changed
        // carries 5000, and categories and photos are replaced rather than added to.
        assertTrue(addModel.updatePendingReport(r.getDbId(), changed, new Vector<Integer>(Collections.singletonList(2)),
                Collections.singletonList(b), null, null, false));

        ReportEntity stored = addModel.fetchSavedReportById(r.getDbId());
        assertEquals("Deep pothole", stored.getIncident().getTitle());
        assertEquals(1000L, stored.getIncident().getDate().getTime());
        assertEquals(Collections.singletonList("Light"), titles(r.getDbId()));
        assertEquals("b.jpg", new UploadPhotoAdapter(context).pendingPhotos(r.getDbId()).get(0).getName());

        // Passing true writes the new date, and null categories and photos are accepted.
        addModel.updatePendingReport(r.getDbId(), changed, null, null, null, null, true);
        assertEquals(5000L, addModel.fetchSavedReportById(r.getDbId()).getIncident().getDate().getTime());
    }

    @Test
    public void deletingAPendingReportRemovesItsLinksAndMediaOnly() throws Exception {
        Database.mCategoryDao.addCategory(category(1, "Road", 1));
        ReportEntity r = report("Pothole", "Khan Market", 1);
        addModel.addPendingReport(r, new Vector<Integer>(Collections.singletonList(1)), new File[]{photo("a.jpg")},
                "http://news/1", null);
        ReportEntity saved = report("Garbage", "Lodhi Road", 2);
        addModel.addPendingReport(saved, new Vector<Integer>(Collections.singletonList(1)), null, "http://news/2", null);

        // deleteReport leaves a saved (type 2) report in place.
        addModel.deleteReport(saved.getDbId());
        assertNotNull(addModel.fetchSavedReportById(saved.getDbId()));

        // For a pending report, the row, its category links, its news and its photos all go.
        addModel.deleteReport(r.getDbId());
        assertNull(addModel.fetchPendingReportById(r.getDbId()));
        assertTrue(titles(r.getDbId()).isEmpty());
        assertTrue(addModel.fetchReportNews(r.getDbId()).isEmpty());
        assertTrue(new UploadPhotoAdapter(context).pendingPhotos(r.getDbId()).isEmpty());
        // The second argument is the report's pending type, here 2; the saved report keeps its one
        // category link.
        assertEquals(1, addModel.fetchReportCategories(saved.getDbId(), 2).size());
    }

    @Test
    public void videoLinkIsSetOnTheReportsWithTheDupId() {
        ReportEntity r = report("Pothole", "Khan Market", 3);
        r.setReportDupId("dup-7");
        // Only a video link is given; categories, photos and news are null.
        addModel.addPendingReport(r, null, null, null, "http://old");

        // Matching is by dup id: dup-7 exists and is updated, while dup-8 matches nothing and
        // gives false.
        assertTrue(Database.mReportDao.updateReportForVideoLink("dup-7", "http://youtube/v"));
        assertFalse(Database.mReportDao.updateReportForVideoLink("dup-8", "http://youtube/w"));
        // The update replaces the old link instead of adding a second video row.
        assertEquals(1, Database.mMediaDao.fetchReportVideo(r.getDbId()).size());
        assertEquals("http://youtube/v", Database.mMediaDao.fetchReportVideo(r.getDbId()).get(0).getLink());
    }

    @Test
    public void videoCountsAsSubmittedOnlyOnceItsReportIsSent() {
        VideoModel video = new VideoModel();
        video.setReportId(7);
        Database.mVideoDao.addVideo(video);
        // The new video has no server id, so it is not yet listed as submitted.
        assertTrue(Database.mVideoDao.fetchAllVideosReportAlreadySubmitted().isEmpty());

        // Setting server id 7 for report 7 makes the video count as submitted.
        Database.mVideoDao.updateVideoServerId(7, 7);
        assertEquals(7, Database.mVideoDao.fetchAllVideosReportAlreadySubmitted().get(0).getServerId());
    }

    @Test
    public void videoIsDeletedByTheDbIdItWasReadWith() {
        VideoModel video = new VideoModel();
        video.setReportId(5);
        Database.mVideoDao.addVideo(video);
        assertTrue(Database.mVideoDao.deleteVideoByDBId(Database.mVideoDao.fetchVideoByReportId(5).getDbId()));
        assertNull(Database.mVideoDao.fetchVideoByReportId(5));
    }

    @Test
    public void locationIsDeletedByTheDbIdItWasListedWith() {
        LocationEntity place = new LocationEntity();
        place.setLocationName("Khan Market");
        Database.mLocationDao.addLocation(place);
        assertTrue(Database.mLocationDao.deleteLocationById(Database.mLocationDao.fetchAllLocations().get(0).getDbId()));
    }

    @Test
    public void pendingCommentIsDeletedByItsDbId() {
        PendingCommentEntity comment = new PendingCommentEntity();
        comment.setReportId(4);
        comment.setCommentDescription("Still broken");
        Database.mPendingCommentDao.addPendingComment(comment);
        // Adding the same entity twice creates two rows with different db ids.
        Database.mPendingCommentDao.addPendingComment(comment);

        List<PendingCommentEntity> comments = Database.mPendingCommentDao.fetchPendingComments();
        assertTrue(Database.mPendingCommentDao.deleteCommentByDBId(comments.get(0).getDbId()));
        // The remaining row is the second one, so the delete removed only the id it was given.
        assertEquals(comments.get(1).getDbId(), Database.mPendingCommentDao.fetchPendingComments().get(0).getDbId());
        assertEquals(1, Database.mPendingCommentDao.fetchPendingComments().size());
    }

    @Test
    public void upgradeAddsTheVideoColumnsAnOldTableLacks() {
        // Closes the app's open database first so that its file can be deleted and replaced.
        MainApplication.mDb.close();
        context.deleteDatabase("pleasefix.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("pleasefix.db"), null);
        // A video table without the newer columns that setExtra and setReportDupId write to.
        old.execSQL("CREATE TABLE plfx_video (_id INTEGER PRIMARY KEY AUTOINCREMENT, report_id INTEGER, "
                + "video_local_url TEXT, report_title TEXT, time_recoreded TEXT, id_server INTEGER, "
                + "yt_video_id TEXT, status INTEGER DEFAULT 0)");
        // Marks the file as schema version 1, the state the upgrade starts from.
        old.setVersion(1);
        old.close();

        new Database(context).open();
        VideoModel video = new VideoModel();
        video.setReportId(3);
        video.setExtra("description");
        video.setReportDupId("dup-3");
        // Storing extra and dup id succeeds only if the upgrade added their columns.
        assertTrue(Database.mVideoDao.addVideo(video));
        assertEquals("dup-3", Database.mVideoDao.fetchVideoByReportId(3).getReportDupId());
        // The report table must also exist after the upgrade; querying it gives an empty list.
        assertTrue(Database.mReportDao.fetchReportsByType(1).isEmpty());
    }
}
