/*
 * Uploads the locally stored pending reports to the server, then tells the rest of the app to
 * refresh. onHandleIntent loads the pending reports into mReports through ListReportModel.
 * uploadReportNow then holds a wake lock and a Wi-Fi lock while preparePendingReports attaches
 * each report's categories and uploadPendingReports builds ReportFields and submits each report,
 * with up to three attempts. Each report that uploads is rewritten in the database as a my-report.
 * The static MainApplication.isUploadReportProgressing flag is raised when an intent is handled
 * and lowered when there are no reports, when uploading ends, and in onDestroy.
 */
package com.norvavo.pleasefix.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.norvavo.pleasefix.MainApplication;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.adapters.UploadPhotoAdapter;
import com.norvavo.pleasefix.api.ReportsApi;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.CategoryEntity;
import com.norvavo.pleasefix.entities.MediaEntity;
import com.norvavo.pleasefix.entities.ReportEntity;
import com.norvavo.pleasefix.models.ListReportModel;
import com.norvavo.pleasefix.util.Constants;
import com.norvavo.pleasefix.util.Logger;
import com.norvavo.pleasefix.util.Util;
import com.google.gson.JsonSyntaxException;
import com.nordevia.java.sdk.NordeviaException;
import com.nordevia.java.sdk.api.Category;
import com.nordevia.java.sdk.api.Incident;
import com.nordevia.java.sdk.api.ReportFields;
import com.nordevia.java.sdk.api.json.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PendingReportService extends IntentService {

    private final String TAG = "PendingReportService";
    /**
     * Created lazily by getWakeLock and held only for the duration of uploadReportNow.
     */
    protected PowerManager.WakeLock _wakeLock = null;
    /**
     * Created lazily by getWifiLock and acquired and released together with the wake lock.
     */
    protected WifiManager.WifiLock _wifilock = null;
    /**
     * Set to the service itself in onCreate; every log call, lock and broadcast uses it, so none
     * of them may run before onCreate.
     */
    private Context _context;
    /**
     * Filled by onHandleIntent and read by preparePendingReports and uploadPendingReports, so
     * those two only see reports loaded for the current intent.
     */
    private List<ReportEntity> mReports;
    /**
     * Upper bound on submit attempts per report; the counter starts at 1, so each report gets at
     * most three tries.
     */
    private final int MAX_TRY_FOR_A_REPORT = 3;


    public PendingReportService() {
        super("PendingReportService");
    }

    @Override
    public void onCreate() {

        super.onCreate();
        _context = this;
        Logger.writeInfo(_context, "PendingReportService : ==========  onCreate ======== ");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.writeInfo(_context, "PendingReportService : ==========  onStartCommand ======== ");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Raised before any check. It is lowered in the else branch, at the end of
        // uploadPendingReports, and in onDestroy.
        MainApplication.isUploadReportProgressing = true;
        Logger.writeInfo(_context, "PendingReportService : ==========  onHandleIntent ======== ");
        if (intent != null) {
            // getExtras() is used directly, so the starting intent must carry extras. The id is
            // only logged: all pending reports are loaded, not just this one.
            String id = intent.getExtras().getString("generated_id");
            Logger.writeInfo(_context, "PendingReportService : ==========  PendingReportService Running for ID: " + id);
            ListReportModel reportModel = new ListReportModel();


            // If this returns true but the list is empty, no upload runs and the flag is left for
            // onDestroy to clear.
            boolean isReportAvail = reportModel.loadPendingReportsInAsc();
            if (isReportAvail) {
                mReports = reportModel.getReports();
                if (mReports != null && mReports.size() > 0) {
                    Logger.writeInfo(_context, "upload ------ UploadReportController Pending Report Size: " + mReports.size() + " =========");
                    uploadReportNow();
                }
            } else {
                MainApplication.isUploadReportProgressing=false;
                Logger.writeInfo(_context, "upload ------ UploadReportController No pending reports=========");

            }
        }
    }


    /**
     * Runs the whole batch under the locks. After a normal finish it sends two broadcasts; any
     * exception is logged and the locks are released.
     */
    private void uploadReportNow() {
        try {
            // Keeps the CPU and Wi-Fi awake across the batch. Both the normal path and the catch
            // path call releaseWakeLock.
            acquireWakeLock();
                preparePendingReports();
                uploadPendingReports();
                // Both broadcasts carry the package name as pkg_name. They go out even if some
                // reports failed or were skipped, because the return value of uploadPendingReports
                // is not checked.
                Intent refreshReportIntent=new Intent("refresh_report");
                refreshReportIntent.putExtra("pkg_name",Util.getPackageNameOfApplication(_context));
                _context.sendBroadcast(refreshReportIntent);
                Intent intent=new Intent("fetch_my_reports");
                intent.putExtra("pkg_name", Util.getPackageNameOfApplication(_context));
                _context.sendBroadcast(intent);
                releaseWakeLock();
        } catch (Exception e) {
            Logger.writeError(_context, "PendingReport Service, error uploading reason: " + e.getMessage());
            releaseWakeLock();
        }
    }

    /**
     * Submits the reports in list order and always returns true. Failures for a single report are
     * logged, not returned, and that report keeps its pending state.
     */
    private boolean uploadPendingReports() {

        Preferences.loadSettings(_context);
        Incident incident = new Incident();
        ReportsApi reportApi = new ReportsApi();
        if (mReports != null) {
            // Read once and reused for every report in the batch.
            String deviceImei = Util.getDeviceIMEI(_context);
            Logger.writeInfo(_context, "\n======================= Device IMEI No: " + deviceImei + "  =================================\n");
                // Authentication is set once on the shared ReportsApi before the loop, not per
                // report.
                reportApi.setAuthorizedAuthentication(_context);
            for (ReportEntity r : mReports) {
                Logger.writeInfo(_context, "\n=======================New Pending Report Upload =================================\n");

                ReportFields fields = new ReportFields();
                // A fresh Incident for each report, so no values carry over from the previous
                // report.
                incident = new Incident();
                // Send Reports
                int trial = 1;

                // make sure network is available prior to attempting to send
                // report

                if (!Util.isConnected(_context)) {
                    Logger.writeInfo(_context, "\n============== uploadPendingReports: Network Connection is down. Aborted uploading report.");
                    // This break leaves the outer for loop, so a lost connection stops all
                    // remaining reports, not just this one.
                    break;
                }

                incident.setTitle(r.getIncident().getTitle());
                incident.setDescription(r.getIncident().getDescription());
                incident.setDate(r.getIncident().getDate());
                incident.setLatitude(r.getIncident().getLatitude());
                incident.setLongitude(r.getIncident().getLongitude());
                incident.setLocationName((r.getIncident().getLocationName()));
                // fill copies the incident values just set. The report id then defaults to the
                // local DB id (for example, 42 becomes "42") unless a non-empty duplicate id
                // replaces it below.
                fields.fill(incident);
                fields.setReportId(String.valueOf(r.getDbId()));

                // set up the duplicate id
                if (r.getReportDupId() != null && r.getReportDupId().length() > 0) {
                    fields.setReportId(r.getReportDupId());
                }

                // set up imei to identify device
                fields.setImei(deviceImei);
                fields.setReportStatus("New");
                // With anonymous 0, the name, email and phone are attached when they are
                // non-empty. An unauthenticated user's report is skipped by continue and stays
                // pending. Any other anonymous value sends no personal fields.
                if (r.getAnonymous() == 0) {
                    if (Preferences.isAuthenticated) {
                        if (!TextUtils.isEmpty(Preferences.name)) {
                            fields.setFirstName(Preferences.name);
                        }
                        if (!TextUtils.isEmpty(Preferences.loginEmail)) {
                            fields.setEmail(Preferences.loginEmail);
                        }
                        if (!TextUtils.isEmpty(Preferences.phonenumber)) {
                            fields.setUserPhoneNo(Preferences.phonenumber);
                        }
                    } else {
                        continue;
                    }
                }
                // The categories were attached earlier by preparePendingReports, using the
                // report's DB id.
                fields.addCategory(r.getCategories());

                Logger.writeInfo(_context, "Fetching report photo from folder =====================");
                List<File> photo = null;
                // Photos are looked up by the report's DB id; a null or empty result adds nothing.
                photo = new UploadPhotoAdapter(_context).pendingPhotos(r.getDbId());

                if (photo != null && photo.size() > 0) {
                    Log.i("PendingReportService", "Report photo available: " + photo.size());
                    fields.addPhotos(photo);
                }

                // Only the first news entry's link is sent, as a one-element array. Any error
                // while reading media is swallowed, so the report still uploads without it.
                try {
                    List<MediaEntity> mediaNews = null;
                    mediaNews = Database.mMediaDao.fetchReportNews(r.getDbId());

                    if (mediaNews != null && mediaNews.size() > 0) {
                        MediaEntity news = mediaNews.get(0);
                        if (news != null) {
                            if (news.getLink() != null && news.getLink().length() > 0) {
                                String[] medNews = new String[1];
                                medNews[0] = news.getLink();
                                fields.addNews(medNews);

                            }
                        }
                    }
                } catch (Exception e) {
                }

                // Same rule as for news: only the first video link is sent, and failures are
                // ignored.
                try {
                    List<MediaEntity> mediaVideos = null;
                    mediaVideos = Database.mMediaDao.fetchReportVideo(r.getDbId());

                    if (mediaVideos != null && mediaVideos.size() > 0) {
                        MediaEntity video = mediaVideos.get(0);
                        if (video != null) {
                            if (video.getLink() != null && video.getLink().length() > 0) {
                                String[] medVideo = new String[1];
                                medVideo[0] = video.getLink();
                                fields.addVideo(medVideo);

                            }
                        }
                    }
                } catch (Exception e) {
                }

                // Trace: trial 1 fails and becomes 2, fails and becomes 3, fails and becomes 4,
                // which ends the loop after three attempts. Success jumps straight to 4.
                while (trial <= MAX_TRY_FOR_A_REPORT) {

                    // make sure network is available prior to attempting to send
                    // report
                    if (!Util.isConnected(_context)) {
                        Logger.writeInfo(_context, "\n============== uploadPendingReports: Network Connection is down. No uploading operation could perform.");
                        // This break only ends this report's retries. The outer loop moves on and
                        // stops at its own connectivity check if the connection is still down.
                        break;
                    }

                    Logger.writeInfo(_context, "\n============== Attempt: " + trial);
                    Logger.writeInfo(_context, "\n============== Report DB ID: " + r.getDbId());
                    Logger.writeInfo(_context, "\n============== Report Title: " + r.getIncident().getTitle());
                    try {
                        Response res = reportApi.submitReport(fields);
                        if (res != null) {
                            // Only error code 0 counts as success; any other code uses up one
                            // attempt.
                            if (res.getErrorCode() == 0) {
                                trial = MAX_TRY_FOR_A_REPORT + 1; // exit from while
                                Logger.writeInfo(_context, "Successed Sending for report id: " + r.getDbId() + "\n===============================================================");

                                // updating ID to DB for video
                                Database.mVideoDao.updateVideoServerId(r.getDbId(), r.getDbId());

                                // Done only after a successful submit, so a failed report keeps
                                // its pending state for a later run.
                                moveUploadedReportToMyReportsSection(r);

                            } else {
                                Logger.writeWarning(_context, "PendingReportService ____ sending not success, reponse code: " + res.getErrorCode() + " & message: " + res.getErrorMessage());
                                ++trial;
                            }
                        } else {
                            Logger.writeWarning(_context, "PendingReportService ____ sending not success, reponse is null");
                            ++trial;
                        }
                    } catch (NordeviaException nordeviaException) {
                        Logger.writeError(_context, "Uploading Report, NordeviaException , details: " + (nordeviaException != null ? nordeviaException.getMessage() : " error messsage not available"));
                        ++trial;
                    } catch (JsonSyntaxException jsonException) {
                        Logger.writeError(_context, "Uploading Report, JsonSyntaxException , details: " + (jsonException != null ? jsonException.getMessage() : " error messsage not available"));
                        // Malformed JSON ends the retries at once, because 4 equals
                        // MAX_TRY_FOR_A_REPORT + 1.
                        trial = 4;
                    } catch (OutOfMemoryError e) {
                        // On out-of-memory, requests a garbage collection and waits one second
                        // before the next attempt. This case is not logged.
                        Runtime.getRuntime().gc();
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e2) {

                        }
                        ++trial;
                    } catch (Exception e) {
                        Logger.writeError(_context, "Uploading Report, Exception , details: " + (e != null ? e.getMessage() : " error messsage not available"));
                        ++trial;
                    }
                }
            }
        }
        // Reached after the loop or an early break, so the flag is cleared even when reports were
        // left unsent.
        MainApplication.isUploadReportProgressing = false;
        Logger.writeInfo(_context, "Pending Report Service finished its upload processed.");
        return true;

    }

    /**
     * Replaces each report's categories with the ones stored for its DB id. The long id is cast to
     * int for the lookup.
     */
    private void preparePendingReports() {

        if (mReports != null) {
            for (ReportEntity report : mReports) {

                long rid = report.getDbId();
                report.setCategories(fetchCategoriesId((int) rid));


            }
        }
    }


    /**
     * Turns the stored CategoryEntity rows for a report into SDK Category objects, copying id,
     * position, description and title. Null rows are skipped. Returns an empty list, never null,
     * when the report has no categories.
     */
    public List<Category> fetchCategoriesId(int reportId) {
        ListReportModel reportModel=new ListReportModel();
        List<Category> categories = new ArrayList<Category>();
        Category c = null;
        List<CategoryEntity> catgoryEntityList = reportModel.getCategoriesByReportId(reportId);
        if (catgoryEntityList != null && catgoryEntityList.size() > 0) {
            for (CategoryEntity category : catgoryEntityList) {
                if (category != null) {
                    c = new Category();
                    c.setId(category.getCategoryId());
                    c.setPosition(category.getCategoryPosition());
                    c.setDescription(category.getCategoryDescription());
                    c.setTitle(category.getCategoryTitle());
                    categories.add(c);


                }
            }
        }
        return categories;

    }

    @Override
    public void onDestroy() {
        // Cleared unconditionally, which also covers runs that ended without reaching the other
        // reset points.
        MainApplication.isUploadReportProgressing = false;
        Logger.writeInfo(_context, "PendingReportService -- onDestroy ------------");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven by started intents only.
        return null;
    }

    /**
     * Both locks are acquired without a timeout, so every call must be matched by releaseWakeLock.
     */
    private void acquireWakeLock() {
        getWakeLock().acquire();
        getWifiLock().acquire();
    }

    /**
     * Checks isHeld first, so calling it after a failed or partial acquire does not try to release
     * a lock that is not held.
     */
    private void releaseWakeLock() {
        if (getWifiLock() != null && getWifiLock().isHeld()) {
            getWifiLock().release();
        }
        if (getWakeLock() != null && getWakeLock().isHeld())
            getWakeLock().release();
    }

    public PowerManager.WakeLock getWakeLock() {
        if (_wakeLock == null) {
            // lazy loading: first call, create wakeLock via PowerManager.
            PowerManager mgr = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);
            // SCREEN_DIM_WAKE_LOCK keeps the CPU running, with the screen allowed to dim. The tag
            // is the service class's simple name.
            _wakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, _context.getClass().getSimpleName());
        }
        return _wakeLock;
    }

    public WifiManager.WifiLock getWifiLock() {
        if (_wifilock == null) {
            WifiManager manager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
            // WIFI_MODE_FULL keeps the Wi-Fi radio active while held, so uploads are not cut off
            // when the device idles.
            _wifilock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, _context.getClass().getSimpleName());
        }
        return _wifilock;
    }

    /**
     * Sets the incident id to the local DB id and the pending value to REPORT_TYPE_MYREPORT, then
     * writes the report back. The return value of updateReport is only logged, so a failed update
     * is not retried.
     */
    private void moveUploadedReportToMyReportsSection(ReportEntity report) {

        Incident i = report.getIncident();
        i.setId(report.getDbId());
        report.setPending(Constants.REPORT_TYPE_MYREPORT);
        report.setIncident(i);
        Logger.writeInfo(_context, "Moving Report with report id: " + report.getDbId() + " to MyReport Section. Status: " + Database.mReportDao.updateReport(report));


    }
}
