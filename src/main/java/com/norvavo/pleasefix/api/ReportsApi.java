package com.norvavo.pleasefix.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.norvavo.pleasefix.MainApplication;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.database.IMediaSchema;
import com.norvavo.pleasefix.entities.MediaEntity;
import com.norvavo.pleasefix.entities.ReportCategory;
import com.norvavo.pleasefix.entities.ReportEntity;
import com.norvavo.pleasefix.models.ImageDownloaderModel;
import com.norvavo.pleasefix.models.ListReportModel;
import com.norvavo.pleasefix.util.Constants;
import com.nordevia.java.sdk.api.Category;
import com.nordevia.java.sdk.api.CustomFields;
import com.nordevia.java.sdk.api.Incidents;
import com.nordevia.java.sdk.api.Media;
import com.nordevia.java.sdk.api.ReportFields;
import com.nordevia.java.sdk.api.json.Response;
import com.nordevia.java.sdk.api.tasks.ReportTask;

import java.util.List;

/**
 * Sends reports and fetches them into the database. The fetch methods throw NordeviaException
 * (refused or failed request) and JsonSyntaxException (unreadable reply); their callers catch both.
 */
@SuppressWarnings("JavaDoc")
public class ReportsApi extends NordeviaApi {
    private static final int PHOTO_QUALITY = 100;

    private ReportTask reportTask;

    public ReportsApi() {
        reportTask = factory.createReportTask();
    }

    public Response submitReport(ReportFields fields) {
        log("Submit report");
        return reportTask.submit(fields);
    }

    /**
     * Fetches the logged-in user's reports and stores them as "my reports"; clear first deletes
     * the stored ones.
     */
    public boolean fetchUserReports(Context context, boolean clear) {
        return saveReports(context, reportTask.byUser(), Constants.REPORT_TYPE_MYREPORT, clear);
    }

    public boolean fetchReportsUsingLocation(Context context, double latitude, double longitude, boolean clear) {
        return saveReports(context, fetchReportForlatlong(context, latitude, longitude),
                Constants.REPORT_TYPE_FETCHED, clear);
    }

    public boolean fetchReportsUsingLocationName(Context context, String locationName, boolean clear) {
        return saveReports(context, fetchReportForLocationName(context, locationName),
                Constants.REPORT_TYPE_FETCHED, clear);
    }

    /**
     * Fetches every report and stores them as fetched ones, next to those already stored.
     */
    public boolean saveReports(Context context) {
        return saveReports(context, reportTask.all(), Constants.REPORT_TYPE_FETCHED, false);
    }

    /**
     * Reports within Preferences.radiusOfCoordinate kilometres of the point.
     */
    public List<Incidents> fetchReportForlatlong(Context context, double latitude, double longitude) {
        log("Fetch reports near " + latitude + "," + longitude);
        return reportTask.byLocation(latitude, longitude, Double.parseDouble(Preferences.radiusOfCoordinate));
    }

    public List<Incidents> fetchReportForLocationName(Context context, String locationName) {
        log("Fetch reports for " + locationName);
        return reportTask.byLocationName(locationName);
    }

    /**
     * Stores the reports as reportType (Constants.REPORT_TYPE_*) with their categories, media and
     * custom fields, and queues their photos on the image downloader. clear first deletes the
     * stored reports of that type. Returns false when the list is null or a report was not stored.
     */
    public boolean saveReports(Context context, List<Incidents> incidents, int reportType, boolean clear) {
        if (incidents == null) {
            return false;
        }
        if (clear) {
            new ListReportModel().deleteReportsWithImages(context, reportType);
        }
        boolean saved = true;
        for (Incidents item : incidents) {
            saved &= saveReport(item, reportType);
        }
        return saved;
    }

    private boolean saveReport(Incidents item, int reportType) {
        ReportEntity report = new ReportEntity();
        report.setIncident(item.incident);
        report.setPending(reportType);
        CustomFields fields = item.customFields;
        if (fields != null) {
            if (fields.statusField != null)
                report.setReportStatus(fields.statusField.getFieldResponse());
            if (fields.complaintIdField != null)
                report.setComplaintId(fields.complaintIdField.getComplaintId());
            if (fields.userAgreeField != null)
                report.setUserAgree(fields.userAgreeField.getUserAgree());
        }
        int id = (int) Database.mReportDao.addNewReport(report);
        if (id == -1) {
            return false;
        }

        for (Category category : item.getCategories()) {
            ReportCategory rc = new ReportCategory();
            rc.setReportId(id);
            rc.setCategoryId(category.getId());
            rc.setStatus(reportType);
            Database.mReportCategoryDao.addReportCategory(rc);
        }

        if (item.getMedia() != null) {
            for (Media media : item.getMedia()) {
                MediaEntity mediaEntity = new MediaEntity();
                mediaEntity.setMediaId(media.getId());
                mediaEntity.setReportId(id);
                mediaEntity.setType(media.getType());
                if (media.getType() == IMediaSchema.MEDIA_TYPE_PHOTO) {
                    // The photo is stored under a name of its own; the link keeps that name, as
                    // it does for the photos of a pending report.
                    String cacheId = (reportType == Constants.REPORT_TYPE_MYREPORT ? "myreport_" : "fetched_")
                            + item.incident.getId() + "_" + media.getId();
                    String fileName = cacheId + ".jpg";
                    mediaEntity.setLink(fileName);
                    MainApplication.mImageDownloader.downloadImage(new ImageDownloaderModel(media.getLink(), cacheId,
                            fileName, Bitmap.CompressFormat.JPEG, PHOTO_QUALITY, reportType));
                } else {
                    mediaEntity.setLink(media.getLink());
                }
                Database.mMediaDao.addMedia(mediaEntity);
            }
        }
        return true;
    }
}
