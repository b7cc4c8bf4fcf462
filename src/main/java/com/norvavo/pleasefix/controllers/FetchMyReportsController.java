/*
 * Downloads the user's reports in a background AsyncTask and passes the result to the
 * RequestListener under MY_REPORT_FETCH_REQUEST. fetchUserReports starts SyncUserReports without
 * checking the network flag; the task loads preferences, sets authorized authentication on
 * ReportsApi, then calls fetchUserReports, recording the outcome as a status on the shared
 * _responsePayload. Wake and Wi-Fi locks are held for the duration of the request and released in
 * finally, before onPostExecute hands the payload to the listener.
 */
package com.norvavo.pleasefix.controllers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.api.ReportsApi;
import com.norvavo.pleasefix.controllers.base.BaseController;
import com.norvavo.pleasefix.controllers.base.RequestListener;
import com.norvavo.pleasefix.util.Logger;
import com.google.gson.JsonSyntaxException;
import com.nordevia.java.sdk.NordeviaException;

public class FetchMyReportsController extends BaseController {
    private final String TAG = "FetchMyReportsController";
    /**
     * Holds the constructor's context for the task's preference loading, authentication and error
     * logging.
     */
    private Context _context = null;

    public FetchMyReportsController(Context context, RequestListener listener) {
        super(context, listener);
        _context = context;
    }

    public void fetchUserReports() {
        new SyncUserReports().execute();
    }

    class SyncUserReports extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                getWakeLock().acquire();
                getWifiLock().acquire();
                Preferences.loadSettings(_context);
                ReportsApi api = new ReportsApi();

                api.setAuthorizedAuthentication(_context);
                // The true argument is passed through to ReportsApi.fetchUserReports unchanged;
                // its result picks status 1 for true or 0 for false.
                boolean success = api
                        .fetchUserReports(_context, true);

                if (success) {
                    _responsePayload.setStatus(1);
                } else {
                    _responsePayload.setStatus(0);
                }
            } catch (NordeviaException e) {
                // Whichever catch branch takes an exception, status 3 and the exception are left
                // on the payload for the listener to inspect.
                _responsePayload.setStatus(3);
                _responsePayload.setException(e);

                Logger.writeError(_context, "SyncUserReports from server failed, error: " + e.getMessage());
                Log.e(TAG, "NordeviaException in FetchMyReportsController, details: " + e.getMessage());
            } catch (JsonSyntaxException e) {
                _responsePayload.setStatus(3);
                _responsePayload.setException(e);

                Logger.writeError(_context, "SyncUserReports JsonSyntaxException , error: " + e.getMessage());
                Log.e(TAG, "JsonSyntaxException in FetchMyReportsController, details: " + e.getMessage());
            } catch (Exception e) {
                Logger.writeError(_context, "SyncUserReports exception , error: " + e.getMessage());
                _responsePayload.setStatus(3);
                _responsePayload.setException(e);

                Log.e(TAG, "Exception in FetchMyReportsController, details: " + e.getMessage());
            } finally {
                if (getWifiLock() != null && getWifiLock().isHeld()) {
                    getWifiLock().release();
                }
                if (getWakeLock() != null && getWakeLock().isHeld()) {
                    getWakeLock().release();
                }
            }
            // The returned value is always false; onPostExecute ignores it and the listener reads
            // the payload instead.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground, so the listener sees the payload only
            // once the locks have been released.
            if (_requestListener != null) {
                _requestListener.handleResponse(_responsePayload,
                        RequestListener.MY_REPORT_FETCH_REQUEST);
            }
        }
    }

}
