/*
 * Maps plfx_report rows to ReportEntity objects, each wrapping an SDK Incident, and back.
 * contentValues builds the row for both insert and update, and cursorToEntity rebuilds an entity
 * from a cursor holding every column. Fetches and deletes by id also match the pending value, so
 * asking for one kind of report misses rows of another kind. updateReportForVideoLink rewrites
 * media rows through Database.mMediaDao inside a transaction opened on mDb.
 */
package com.norvavo.pleasefix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvavo.pleasefix.entities.MediaEntity;
import com.norvavo.pleasefix.entities.ReportEntity;
import com.norvavo.pleasefix.util.Constants;
import com.nordevia.java.sdk.api.Incident;

import java.util.Date;
import java.util.List;

/**
 * Reads and writes rows of plfx_report. A report row holds its incident's fields, its pending
 * value and the custom fields of a fetched report.
 */
public class ReportDao extends DbContentProvider implements IReportSchema, IReportDao {

    /**
     * Pending value of saved reports, the same 2 that IReportSchema lists for saved; it is passed
     * to fetchReport and deleteReport.
     */
    private static final int SAVED = 2;

    public ReportDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Needs every column in the cursor because getColumnIndexOrThrow throws for a missing one;
     * each query here passes a null projection, which selects all columns.
     */
    @Override
    protected ReportEntity cursorToEntity(Cursor cursor) {
        ReportEntity report = new ReportEntity();
        Incident incident = new Incident();
        report.setDbId(cursor.getInt(cursor.getColumnIndexOrThrow(REPORT_ID)));
        incident.setId(cursor.getInt(cursor.getColumnIndexOrThrow(REPORT_INCIDENT_ID)));
        incident.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(REPORT_TITLE)));
        incident.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(REPORT_DESCRIPTION)));
        // A NULL date, as written for an incident that had none, is skipped, so the incident's
        // date stays unset instead of being read as a number.
        int dateIndex = cursor.getColumnIndexOrThrow(REPORT_DATE);
        if (!cursor.isNull(dateIndex)) {
            // The stored value is in epoch milliseconds; for example, 1000 becomes one second
            // after the epoch.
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
     * Every column except the row id. The date is left out when withDate is false, so an update
     * keeps the stored date.
     */
    private ContentValues contentValues(ReportEntity report, boolean withDate) {
        ContentValues values = new ContentValues();
        // report.getIncident() must not be null, since every incident getter below is called on
        // it.
        Incident incident = report.getIncident();
        values.put(REPORT_INCIDENT_ID, incident.getId());
        values.put(REPORT_TITLE, incident.getTitle());
        values.put(REPORT_DESCRIPTION, incident.getDescription());
        if (withDate) {
            // With withDate true, a null date is written as NULL and clears any stored date;
            // otherwise the Date is stored as epoch milliseconds.
            values.put(REPORT_DATE, incident.getDate() != null ? incident.getDate().getTime() : null);
        }
        values.put(REPORT_LATITUDE, incident.getLatitude());
        values.put(REPORT_LONGITUDE, incident.getLongitude());
        values.put(REPORT_LOCATION_NAME, incident.getLocationName());
        values.put(REPORT_MODE, incident.getMode());
        values.put(REPORT_ACTIVE, incident.getActive());
        values.put(REPORT_VERIFIED, incident.getVerified());
        // The pending value is written on every update too, so an update can move a row from one
        // kind to another, for example from 1 pending to 2 saved.
        values.put(REPORT_PENDING, report.getPending());
        values.put(REPORT_ANONYMOUS, report.getAnonymous());
        values.put(REPORT_DUP_ID, report.getReportDupId());
        values.put(REPORT_STATUS, report.getReportStatus());
        values.put(REPORT_COMPLAINT_ID, report.getComplaintId());
        values.put(REPORT_USER_AGREE, report.getUserAgree());
        return values;
    }

    @Override
    public long addNewReport(ReportEntity report) {
        // Always writes the date column, and returns whatever super.insert returns, unchanged.
        return super.insert(REPORT_TABLE, contentValues(report, true));
    }

    @Override
    public boolean updatePendingReport(int id, ReportEntity report, boolean updateDate) {
        // Matches on the row id alone, whatever the stored pending value is, and is true only when
        // a row changed; with updateDate false the stored report_date stays as it was.
        return super.update(REPORT_TABLE, contentValues(report, updateDate), REPORT_ID + " = ?",
                new String[]{String.valueOf(id)}) > 0;
    }

    @Override
    public boolean updateReport(ReportEntity report) {
        // Uses the entity's own dbId and always rewrites the date, so a null incident date clears
        // it.
        return updatePendingReport(report.getDbId(), report, true);
    }

    /**
     * Replaces the video link of the reports sent with this duplicate id. Returns false when no
     * report carries it.
     */
    @Override
    public boolean updateReportForVideoLink(String reportDupId, String videoLink) {
        // A null id returns false before any query runs.
        if (reportDupId == null) {
            return false;
        }
        // The matching reports are read before the transaction begins, and with no ORDER BY they
        // are handled in whatever order the query yields.
        List<ReportEntity> reports = toList(super.query(REPORT_TABLE, null, REPORT_DUP_ID + " = ?",
                new String[]{reportDupId}, null));
        try {
            // The deletes and inserts for all matched reports run inside one transaction on mDb.
            mDb.beginTransaction();
            for (ReportEntity report : reports) {
                // Old video rows are removed first, so each matched report keeps only the new
                // link, while its photo and news rows stay.
                Database.mMediaDao.deleteReportVideo(report.getDbId());
                // mediaId is never set here, so it stays at the int default of 0.
                MediaEntity video = new MediaEntity();
                video.setReportId(report.getDbId());
                video.setType(IMediaSchema.MEDIA_TYPE_VIDEO);
                video.setLink(videoLink);
                Database.mMediaDao.addMedia(video);
            }
            // This line is reached only when every iteration finished without throwing;
            // endTransaction in the finally block then commits, and rolls back otherwise.
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
        // The result is true whenever a report matched, even if addMedia returned false for it.
        return reports.size() > 0;
    }

    @Override
    public ReportEntity fetchPendingReportById(int id) {
        return fetchReport(id, Constants.REPORT_TYPE_PENDING);
    }

    @Override
    public ReportEntity fetchSavedReportById(int id) {
        return fetchReport(id, SAVED);
    }

    /**
     * Returns null when no row has both this id and this pending value, for example when asking
     * for a saved report with the id of a pending one.
     */
    private ReportEntity fetchReport(int id, int pending) {
        ReportEntity report = null;
        Cursor cursor = super.query(REPORT_TABLE, null, REPORT_ID + " = ? AND " + REPORT_PENDING + " = ?",
                new String[]{String.valueOf(id), String.valueOf(pending)}, null);
        // Only the first row is read, and since _id is the primary key at most one can match; the
        // cursor is closed here because it is not handed on.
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
        return toList(super.query(REPORT_TABLE, null, REPORT_PENDING + " = ?",
                new String[]{String.valueOf(pending)}, REPORT_ID + " ASC"));
    }

    @Override
    public boolean deletePendingReportById(int id) {
        return deleteReport(id, Constants.REPORT_TYPE_PENDING);
    }

    @Override
    public boolean deleteSavedReportById(int id) {
        return deleteReport(id, SAVED);
    }

    /**
     * Both id and pending must match, so deletePendingReportById called with a saved report's id
     * deletes nothing and returns false.
     */
    private boolean deleteReport(int id, int pending) {
        return super.delete(REPORT_TABLE, REPORT_ID + " = ? AND " + REPORT_PENDING + " = ?",
                new String[]{String.valueOf(id), String.valueOf(pending)}) > 0;
    }

    @Override
    public boolean deleteReportsByType(int pending) {
        // Removes every row of the given kind from this table only, and returns false when none
        // existed.
        return super.delete(REPORT_TABLE, REPORT_PENDING + " = ?", new String[]{String.valueOf(pending)}) > 0;
    }
}
