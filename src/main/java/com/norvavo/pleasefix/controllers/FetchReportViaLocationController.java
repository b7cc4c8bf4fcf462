/*
 * Refreshes the list of reports fetched under OTHER_USERS_FETCH_REQUEST around the place stored in
 * Preferences and reports back through a RequestListener. refresh chooses between two AsyncTasks:
 * RefreshTask queries by latitude and longitude, FetchReportViaNameTask by a location name, both
 * taken from static Preferences fields. Each task first deletes previously fetched report data and
 * images, then loads settings, sets authorized authentication and calls the matching ReportsApi
 * method while holding wake and Wi-Fi locks. The outcome is written as a status on the shared
 * _responsePayload, and the task's boolean result only chooses a log line.
 */
package com.norvavo.pleasefix.controllers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.api.ReportsApi;
import com.norvavo.pleasefix.controllers.base.BaseController;
import com.norvavo.pleasefix.controllers.base.RequestListener;
import com.norvavo.pleasefix.models.ListReportModel;
import com.norvavo.pleasefix.util.Logger;

public class FetchReportViaLocationController extends BaseController {

    public FetchReportViaLocationController(Context context, RequestListener listener) {
        super(context, listener);
    }
    public void refresh() {
        // Coordinates are used only when both are non-zero; for example a latitude of 0.0 with a
        // longitude of 12.5 falls through to the search by stored address.
        if(Preferences.myPrefLatitude!=0.0 && Preferences.myPrefLongitude!=0.0 )
        {
            refresh(Preferences.myPrefLatitude, Preferences.myPrefLongitude);
        } else {
            refresh(Preferences.myPreferenceAddress);
        }
    }

    private void refresh(double latitude, double longitude) {
            new RefreshTask()
                    .execute(latitude, longitude);
    }
    private void refresh(String locationName) {
        new FetchReportViaNameTask()
                .execute(locationName);
    }

    class RefreshTask extends AsyncTask<Double, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Double... params) {
            boolean isSuccess = false;
            try {
                getWakeLock().acquire();
                getWifiLock().acquire();
                ListReportModel listReportModel = new ListReportModel();
                // Old fetched reports and their images are removed before the request, so what is
                // stored afterwards comes only from this fetch.
                listReportModel.deleteAllFetchedReportDataWithImages(_context);

                ReportsApi api = new ReportsApi();
                Preferences.loadSettings(_context);
                api.setAuthorizedAuthentication(_context);
                boolean fetched = api.fetchReportsUsingLocation(_context,
                        params[0], params[1], false);

                if (fetched) {
                    // Here status 0 means the API returned true and 99 that it returned false,
                    // while an exception below sets 3.
                    _responsePayload.setStatus(0);
                } else {
                    _responsePayload.setStatus(99);
                }
                // the task counts as successful whenever no exception occurred
                isSuccess = true;
            } catch (Exception e) {
                Logger.writeError(_context, "Fetch reports via location ["+params[0]+", "+params[1]+"] exception: "+e.getMessage());
                e.printStackTrace();
                _responsePayload.setStatus(3);
                _responsePayload.setException(e);
            } finally {
                getWifiLock().release();
                getWakeLock().release();
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The listener is told before the log line and the superclass call, and it receives
            // the payload whether result is true or false.
            if (_requestListener != null) {
                _requestListener.handleResponse(_responsePayload, RequestListener.OTHER_USERS_FETCH_REQUEST);
            }

            if (result) {
                Log.i("RefreshReportController",
                        "RefreshTask -> onPostExecute : Successed ----------");
            } else {
                Log.i("RefreshReportController",
                        "RefreshTask -> onPostExecute : Failed ----------");
            }
            super.onPostExecute(result);
        }

    }
    class FetchReportViaNameTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isSuccess = false;
            try {
                getWakeLock().acquire();
                getWifiLock().acquire();
                ListReportModel listReportModel = new ListReportModel();
                // Same preparation as RefreshTask: stored fetched reports and images are cleared
                // before the name-based request.
                listReportModel.deleteAllFetchedReportDataWithImages(_context);

                ReportsApi api = new ReportsApi();
                Preferences.loadSettings(_context);
                api.setAuthorizedAuthentication(_context);
                // params[0] is the address string passed by refresh; the boolean answer maps to
                // status 0 or 99 exactly as in RefreshTask.
                boolean fetched = api.fetchReportsUsingLocationName(_context,
                        params[0],false);

                if (fetched) {
                    _responsePayload.setStatus(0);
                } else {
                    _responsePayload.setStatus(99);
                }
                // the task counts as successful whenever no exception occurred
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.writeError(_context, "Fetch reports via location name ["+params[0]+"] exception: "+e.getMessage());
                _responsePayload.setStatus(3);
                _responsePayload.setException(e);
            } finally {
                // Each lock is released only when it exists and is still held.
                if (getWifiLock() != null && getWifiLock().isHeld()) {
                    getWifiLock().release();
                }
                if (getWakeLock() != null && getWakeLock().isHeld()) {
                    getWakeLock().release();
                }
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (_requestListener != null) {
                _requestListener.handleResponse(_responsePayload, RequestListener.OTHER_USERS_FETCH_REQUEST);
            }

            if (result) {
                Log.i("RefreshReportController",
                        "RefreshTask -> onPostExecute : Successed ----------");
            } else {
                Log.i("RefreshReportController",
                        "RefreshTask -> onPostExecute : Failed ----------");
            }
            super.onPostExecute(result);
        }

    }

}
