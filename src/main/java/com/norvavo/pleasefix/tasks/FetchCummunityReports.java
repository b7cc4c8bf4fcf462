/*
 * Background task that fetches community reports near a coordinate or for a place name through
 * ReportsApi, saves any results as fetched reports, and reports back to a listener on the UI
 * thread. Each of the two fetch methods stores its lookup in _case and starts the task.
 * doInBackground keeps the screen and Wi-Fi awake while it runs. onPostExecute then passes the
 * listener either the exception or the success flag with the incidents.
 */
package com.norvavo.pleasefix.tasks;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.api.ReportsApi;
import com.norvavo.pleasefix.util.Constants;
import com.norvavo.pleasefix.util.Logger;
import com.nordevia.java.sdk.api.Incidents;

import java.util.List;

public class FetchCummunityReports extends AsyncTask<Void, Void, Void> {

    private Context _context;
    private List<Incidents> _incidents;
    private boolean _success;
    private boolean _error;
    private Exception _exception;
    private IFetchCummunityReportsListener _listener;
    /**
     * 0 means no lookup was chosen, 1 a coordinate search and 2 a place-name search; the value is
     * also passed back to the listener.
     */
    private int _case = 0;

    private PowerManager.WakeLock _wakeLock = null;
    private WifiManager.WifiLock _wifilock = null;
    private String _locName;
    private double _latitude;
    private double _longitude;


    public FetchCummunityReports(Context context, IFetchCummunityReportsListener listener) {
        this._context = context;
        this._listener = listener;
    }

    public interface IFetchCummunityReportsListener {
        void onError(Exception error);

        void updateForCommunityReport(boolean success, int caseType, List<Incidents> incidents);
    }

    /**
     * As with any AsyncTask, an instance runs once, so calling either fetch method a second time
     * throws IllegalStateException from execute.
     */
    public void fetchReportsForLatLng(double latitude, double longitude) {
        _case = 1;
        this._latitude = latitude;
        this._longitude = longitude;
        execute();
    }

    public void fetchReportsForLocationName(String locName) {
        _case = 2;
        this._locName = locName;
        execute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Preferences.loadSettings(this._context);
        ReportsApi reportApi = new ReportsApi();
        reportApi.setAuthorizedAuthentication(this._context);
        _error = false;
        _success = false;
        // The locks are taken before the try and released in finally, so a failed fetch still
        // frees them.
        getWakeLock().acquire();
        getWifiLock().acquire();
        try {
            // With _case still 0 neither branch runs, so the listener receives success false and
            // null incidents.
            switch (_case) {
                // Fetch based on GPS location
                case 1:
                    _incidents = reportApi.fetchReportForlatlong(_context, _latitude, _longitude);
                    // A null or empty result leaves _success false and saves nothing, but it does
                    // not count as an error.
                    if (_incidents != null && _incidents.size() > 0) {
                        _success = true;
                        reportApi.saveReports(_context, _incidents, Constants.REPORT_TYPE_FETCHED, true);
                    }
                    break;

                // Fetch based on Location name.
                case 2:
                    _incidents = reportApi.fetchReportForLocationName(_context, _locName);
                    if (_incidents != null && _incidents.size() > 0) {
                        _success = true;
                        reportApi.saveReports(_context, _incidents, Constants.REPORT_TYPE_FETCHED, true);
                    }
                    break;
            }
        } catch (Exception e) {
            // The logged message names either the coordinates or the place name, depending on
            // which lookup failed.
            if (_case == 1) {
                Logger.writeError(
                        _context,
                        "Unable to fetch reports based on your current location ["
                                + _latitude + "," + _longitude + "] , error: " + e.getMessage());
            } else {
                Logger.writeError(
                        _context,
                        "Unable to fetch reports based on your address [" + _locName
                                + "] , error: " + e.getMessage());
            }

            _error = true;
            _exception = e;
        } finally {
            if (getWifiLock() != null && getWifiLock().isHeld())
                getWifiLock().release();
            if (getWakeLock() != null && getWakeLock().isHeld())
                getWakeLock().release();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (_listener != null) {
            // The listener gets exactly one callback: onError with the caught exception, or
            // updateForCommunityReport.
            if (_error) {
                _listener.onError(_exception);
            } else {
                _listener.updateForCommunityReport(_success, _case, _incidents);
            }
        }
        super.onPostExecute(result);
    }

    /**
     * Created lazily and then reused, with the context's simple class name as its tag;
     * FULL_WAKE_LOCK keeps the screen and CPU on while held.
     */
    public PowerManager.WakeLock getWakeLock() {
        if (_wakeLock == null) {
            PowerManager mgr = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);
            _wakeLock = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK, _context.getClass()
                    .getSimpleName());
        }

        return _wakeLock;
    }

    public WifiManager.WifiLock getWifiLock() {
        if (_wifilock == null) {
            WifiManager manager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
            _wifilock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, _context.getClass()
                    .getSimpleName());

        }

        return _wifilock;
    }

}
