package com.norvavo.pleasefix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvavo.pleasefix.entities.ReportEntity;
import com.nordevia.java.sdk.api.Incident;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes rows of plfx_report. A report row holds its incident's fields, its pending
 * value and the custom fields of a fetched report.
 */
public class ReportDao extends DbContentProvider implements IReportSchema, IReportDao {

    private static final int PENDING = 1;
    private static final int SAVED = 2;

    private ContentValues initialValues;

    public ReportDao(SQLiteDatabase db) {
        super(db);
    }

    @Override
    protected ReportEntity cursorToEntity(Cursor cursor) {
        ReportEntity report = new ReportEntity();
        Incident incident = new Incident();
        report.setDbId(cursor.getInt(cursor.getColumnIndexOrThrow(REPORT_ID)));
        incident.setId(cursor.getInt(cursor.getColumnIndexOrThrow(REPORT_INCIDENT_ID)));
        incident.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(REPORT_TITLE)));
        incident.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(REPORT_DESCRIPTION)));
        int dateIndex = cursor.getColumnIndexOrThrow(REPORT_DATE);
        if (!cursor.isNull(dateIndex)) {
            incident.setDate(new Date(cursor.getLong(dateIndex)));
        }
        incident.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow(REPORT_LATITUDE)));
        incident.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow(REPORT_LONGITUDE)));
        incident.setLocationName(cursor.getString(cursor.getColumnIndexOrThrow(REPORT_LOCATION_NAME)));
        incident.setMode(cursor.getInt(cursor.getColumnIndexOrThrow(REPORT_MODE)));
        incident.setActive(cursor.getInt(cursor.getColumnIndexOrThrow(REPORT_ACTIVE)));
        incident.setVerified(cursor.getInt(cursor.getColumnIndexOrThrow(REPORT_VERIFIED)));
        report.setIncident(incident);
        report.setPending(cursor.getInt(cursor.getColumnIndexOrThrow(REPORT_PENDING)));
        report.setAnonymous(cursor.getInt(cursor.getColumnIndexOrThrow(REPORT_ANONYMOUS)));
        report.setReportDupId(cursor.getString(cursor.getColumnIndexOrThrow(REPORT_DUP_ID)));
        report.setReportStatus(cursor.getString(cursor.getColumnIndexOrThrow(REPORT_STATUS)));
        report.setComplaintId(cursor.getString(cursor.getColumnIndexOrThrow(REPORT_COMPLAINT_ID)));
        report.setUserAgree(cursor.getString(cursor.getColumnIndexOrThrow(REPORT_USER_AGREE)));
        return report;
    }

    /**
     * Fills every column except the row id. The date is left out when withDate is false, so an
     * update keeps the stored date.
     */
    private void setContentValue(ReportEntity report, boolean withDate) {
        initialValues = new ContentValues();
        Incident incident = report.getIncident();
        initialValues.put(REPORT_INCIDENT_ID, incident.getId());
        initialValues.put(REPORT_TITLE, incident.getTitle());
        initialValues.put(REPORT_DESCRIPTION, incident.getDescription());
        if (withDate) {
            initialValues.put(REPORT_DATE, incident.getDate() != null ? incident.getDate().getTime() : null);
        }
        initialValues.put(REPORT_LATITUDE, incident.getLatitude());
        initialValues.put(REPORT_LONGITUDE, incident.getLongitude());
        initialValues.put(REPORT_LOCATION_NAME, incident.getLocationName());
        initialValues.put(REPORT_MODE, incident.getMode());
        initialValues.put(REPORT_ACTIVE, incident.getActive());
        initialValues.put(REPORT_VERIFIED, incident.getVerified());
        initialValues.put(REPORT_PENDING, report.getPending());
        initialValues.put(REPORT_ANONYMOUS, report.getAnonymous());
        initialValues.put(REPORT_DUP_ID, report.getReportDupId());
        initialValues.put(REPORT_STATUS, report.getReportStatus());
        initialValues.put(REPORT_COMPLAINT_ID, report.getComplaintId());
        initialValues.put(REPORT_USER_AGREE, report.getUserAgree());
    }

    private ContentValues getContentValue() {
        return initialValues;
    }

    @Override
    public long addNewReport(ReportEntity report) {
        setContentValue(report, true);
        return super.insert(REPORT_TABLE, getContentValue());
    }

    @Override
    public boolean updatePendingReport(int id, ReportEntity report, boolean updateDate) {
        setContentValue(report, updateDate);
        return super.update(REPORT_TABLE, getContentValue(), REPORT_ID + " = ?",
                new String[]{String.valueOf(id)}) > 0;
    }

    @Override
    public boolean updateReport(ReportEntity report) {
        setContentValue(report, true);
        return super.update(REPORT_TABLE, getContentValue(), REPORT_ID + " = ?",
                new String[]{String.valueOf(report.getDbId())}) > 0;
    }

    /**
     * Replaces the video link of the reports sent with this duplicate id. Returns false when no
     * report carries it.
     */
    @Override
    public boolean updateReportForVideoLink(String reportDupId, String videoLink) {
        if (reportDupId == null) {
            return false;
        }
        Cursor cursor = super.query(REPORT_TABLE, new String[]{REPORT_ID}, REPORT_DUP_ID + " = ?",
                new String[]{reportDupId}, null);
        List<String> ids = new ArrayList<String>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
            cursor.close();
        }
        try {
            mDb.beginTransaction();
            for (String id : ids) {
                mDb.delete(IMediaSchema.MEDIA_TABLE, IMediaSchema.MEDIA_REPORT_ID + " = ? AND "
                        + IMediaSchema.MEDIA_TYPE + " = ?", new String[]{id, String.valueOf(IMediaSchema.MEDIA_TYPE_VIDEO)});
                ContentValues values = new ContentValues();
                values.put(IMediaSchema.MEDIA_ID, 0);
                values.put(IMediaSchema.MEDIA_REPORT_ID, Integer.parseInt(id));
                values.put(IMediaSchema.MEDIA_TYPE, IMediaSchema.MEDIA_TYPE_VIDEO);
                values.put(IMediaSchema.MEDIA_LINK, videoLink);
                mDb.insert(IMediaSchema.MEDIA_TABLE, null, values);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
        return ids.size() > 0;
    }

    @Override
    public ReportEntity fetchPendingReportIdById(int id) {
        return fetchReport(id, PENDING);
    }

    @Override
    public ReportEntity fetchSavedReportIdById(int id) {
        return fetchReport(id, SAVED);
    }

    private ReportEntity fetchReport(int id, int pending) {
        ReportEntity report = null;
        Cursor cursor = super.query(REPORT_TABLE, null, REPORT_ID + " = ? AND " + REPORT_PENDING + " = ?",
                new String[]{String.valueOf(id), String.valueOf(pending)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                report = cursorToEntity(cursor);
            }
            cursor.close();
        }
        return report;
    }

    /**
     * Reports of one kind (see IReportSchema) in ascending row id order; never null.
     */
    @Override
    public List<ReportEntity> fetchReportsByType(int pending) {
        List<ReportEntity> reports = new ArrayList<ReportEntity>();
        Cursor cursor = super.query(REPORT_TABLE, null, REPORT_PENDING + " = ?",
                new String[]{String.valueOf(pending)}, REPORT_ID + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                reports.add(cursorToEntity(cursor));
            }
            cursor.close();
        }
        return reports;
    }

    @Override
    public boolean deletePendingReportById(int id) {
        return deleteReport(id, PENDING);
    }

    @Override
    public boolean deleteSavedReportById(int id) {
        return deleteReport(id, SAVED);
    }

    private boolean deleteReport(int id, int pending) {
        return super.delete(REPORT_TABLE, REPORT_ID + " = ? AND " + REPORT_PENDING + " = ?",
                new String[]{String.valueOf(id), String.valueOf(pending)}) > 0;
    }

    @Override
    public boolean deleteReportsByType(int pending) {
        return super.delete(REPORT_TABLE, REPORT_PENDING + " = ?", new String[]{String.valueOf(pending)}) > 0;
    }
}
