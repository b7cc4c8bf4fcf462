/*
 * On creation it loads settings and, when online, starts FetchReportTask with the two ids from the
 * intent. On a background thread, the task lists all of the user's reports and picks the match;
 * onPostExecute stores it in mReport and fills the views. The yes and no buttons start
 * SendAgreementTask, which reads mReport. The buttons sit in mAgreeLayout, which showReport makes
 * visible only while no answer is stored. mMessageView shows the wait or error text first, and the
 * stored answer later.
 */
package com.norvavo.pleasefix.activities;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.api.NordeviaApi;
import com.norvavo.pleasefix.api.ReportCloseFields;
import com.norvavo.pleasefix.util.Logger;
import com.norvavo.pleasefix.util.Util;
import com.nordevia.java.sdk.api.Incidents;
import com.nordevia.java.sdk.api.json.Response;
import com.nordevia.java.sdk.api.tasks.ReportTask;
import com.norvavo.youtubelibs.YTUtil;

import java.util.List;

/**
 * Opened from the push notice: fetches the user's report named by the extra incidentId (or, when
 * absent, complaintId), shows it with the status from its custom fields, and sends the user's
 * answer to "is it fixed?" as custom field 3 (ReportCloseFields).
 */
public class ReportDetailActivity extends Activity {

    private TextView mTitleView;
    private TextView mDescriptionView;
    private TextView mStatusView;
    private TextView mComplaintView;
    private TextView mMessageView;
    /**
     * Holds the yes and no buttons; it is hidden while an answer is being sent or once one exists.
     */
    private View mAgreeLayout;

    /**
     * Null until FetchReportTask finds the report.
     */
    private Incidents mReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_detail);

        mTitleView = (TextView) findViewById(R.id.detail_title);
        mDescriptionView = (TextView) findViewById(R.id.detail_description);
        mStatusView = (TextView) findViewById(R.id.detail_status);
        mComplaintView = (TextView) findViewById(R.id.detail_complaint);
        mMessageView = (TextView) findViewById(R.id.detail_message);
        mAgreeLayout = findViewById(R.id.detail_agree_layout);

        ((Button) findViewById(R.id.detail_agree)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The literal "Yes" or "No" is sent as the field value and is also shown by
                // showAnswer.
                new SendAgreementTask().execute("Yes");
            }
        });
        ((Button) findViewById(R.id.detail_not_agree)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SendAgreementTask().execute("No");
            }
        });

        Preferences.loadSettings(this);
        // When offline, only the message is shown; this screen makes no fetch and no retry.
        if (!Util.isConnected(this)) {
            mMessageView.setText(R.string.internet_connection);
        } else {
            mMessageView.setText(R.string.please_wait);
            // Either extra may be null. They arrive in the task as ids[0] and ids[1].
            new FetchReportTask().execute(getIntent().getStringExtra("incidentId"), getIntent().getStringExtra("complaintId"));
        }
    }

    /**
     * Each call builds a new ReportApi, and so a new client. Both tasks call this on their
     * background thread.
     */
    private ReportTask createReportTask() {
        return new ReportApi(this).reportTask;
    }

    private void showReport() {
        mMessageView.setVisibility(View.GONE);
        mTitleView.setText(mReport.incident.getTitle());
        mDescriptionView.setText(mReport.incident.getDescription());

        // Each value stays null when the custom fields or that particular field are missing.
        String status = null;
        String complaintId = null;
        String userAgree = null;
        if (mReport.customFields != null) {
            if (mReport.customFields.statusField != null)
                status = mReport.customFields.statusField.getFieldResponse();
            if (mReport.customFields.complaintIdField != null)
                complaintId = mReport.customFields.complaintIdField.getComplaintId();
            if (mReport.customFields.userAgreeField != null)
                userAgree = mReport.customFields.userAgreeField.getUserAgree();
        }
        // A null or empty status shows the detail_status_unknown text instead.
        mStatusView.setText(getString(R.string.detail_status, YTUtil.isNullOrEmpty(status) ? getString(R.string.detail_status_unknown) : status));
        // The complaint line is hidden when there is no complaint id.
        if (YTUtil.isNullOrEmpty(complaintId)) {
            mComplaintView.setVisibility(View.GONE);
        } else {
            mComplaintView.setText(getString(R.string.detail_complaint, complaintId));
        }
        // The question is asked until the user has answered it once.
        if (YTUtil.isNullOrEmpty(userAgree)) {
            mAgreeLayout.setVisibility(View.VISIBLE);
        } else {
            showAnswer(userAgree);
        }
    }

    /**
     * Hides the buttons and reuses the message view to show the answer.
     */
    private void showAnswer(String answer) {
        mAgreeLayout.setVisibility(View.GONE);
        mMessageView.setVisibility(View.VISIBLE);
        mMessageView.setText(getString(R.string.detail_answer, answer));
    }

    /**
     * The report task of NordeviaApi's client, signed in as the user.
     */
    private static class ReportApi extends NordeviaApi {
        final ReportTask reportTask;

        ReportApi(Context context) {
            // Authentication is set before the task is taken from factory, the field this class
            // inherits from NordeviaApi.
            setAuthorizedAuthentication(context);
            reportTask = factory.createReportTask();
        }
    }

    class FetchReportTask extends AsyncTask<String, Void, Incidents> {

        @Override
        protected Incidents doInBackground(String... ids) {
            try {
                // All of the user's reports are fetched and then filtered here, so the work grows
                // with the number of reports.
                List<Incidents> reports = createReportTask().byUser();
                if (reports != null) {
                    for (Incidents report : reports) {
                        // Ids are compared as text after a trim: an extra of " 42 " matches a
                        // report whose id is 42.
                        if (ids[0] != null && report.incident != null && ids[0].trim().equals(String.valueOf(report.incident.getId()))) {
                            return report;
                        }
                        // The complaint id is used only when there is no incidentId extra. The
                        // first report that matches wins.
                        if (ids[0] == null && ids[1] != null && report.customFields != null && report.customFields.complaintIdField != null
                                && ids[1].trim().equals(report.customFields.complaintIdField.getComplaintId())) {
                            return report;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure is logged and ends in null, so a network error and a missing report
                // both show detail_not_found.
                Logger.writeError(getApplicationContext(), "ReportDetailActivity: report fetch failed, error: " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Incidents report) {
            if (report == null) {
                mMessageView.setText(R.string.detail_not_found);
            } else {
                mReport = report;
                showReport();
            }
        }
    }

    class SendAgreementTask extends AsyncTask<String, Void, Response> {
        /**
         * Saved from doInBackground so that onPostExecute can show the answer that was sent.
         */
        private String answer;

        @Override
        protected void onPreExecute() {
            // Hiding the buttons first stops a second tap from starting another send while this
            // one runs.
            mAgreeLayout.setVisibility(View.GONE);
        }

        @Override
        protected Response doInBackground(String... answers) {
            answer = answers[0];
            try {
                ReportCloseFields fields = new ReportCloseFields();
                // The report id is sent as text, taken from the fetched report.
                fields.setReportId(String.valueOf(mReport.incident.getId()));
                fields.setReportStatus(answer);
                return createReportTask().updateCustomFields(fields);
            } catch (Exception e) {
                Logger.writeError(getApplicationContext(), "ReportDetailActivity: sending the answer failed, error: " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(Response response) {
            // Only a non-null response with error code 0 counts as sent. Otherwise the buttons
            // come back so the user can try again.
            if (response != null && response.getErrorCode() == 0) {
                Toast.makeText(ReportDetailActivity.this, R.string.detail_answer_sent, Toast.LENGTH_SHORT).show();
                showAnswer(answer);
            } else {
                mAgreeLayout.setVisibility(View.VISIBLE);
                Toast.makeText(ReportDetailActivity.this, R.string.detail_answer_failed, Toast.LENGTH_LONG).show();
            }
        }
    }
}
