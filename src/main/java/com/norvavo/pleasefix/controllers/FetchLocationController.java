/*
 * Fetches points of interest for locations from the server on a background AsyncTask and reports
 * the outcome to a RequestListener under LOCATION_REQUEST. locationRequest checks the network flag
 * from BaseController: without a network it hands the current response payload straight to the
 * listener, otherwise it starts LocationTask. The task holds wake and Wi-Fi locks during the call,
 * records a status on the shared _responsePayload, and after every attempt runs saveLocPoi, which
 * fills an empty local table from a bundled locPoi.json asset.
 */
package com.norvavo.pleasefix.controllers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norvavo.pleasefix.MainApplication;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.api.LocationApi;
import com.norvavo.pleasefix.controllers.base.BaseController;
import com.norvavo.pleasefix.controllers.base.RequestListener;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.LocPoiEntity;
import com.norvavo.pleasefix.util.Logger;
import com.norvavo.pleasefix.util.Util;
import com.google.gson.JsonSyntaxException;
import com.nordevia.java.sdk.NordeviaException;
import com.nordevia.java.sdk.api.Location;
import com.nordevia.java.sdk.api.json.Locations;
import com.nordevia.java.sdk.api.tasks.BaseTask;

import java.util.List;

public class FetchLocationController extends BaseController {
	private final String TAG = "FetchLocationController";

	public FetchLocationController(Context context, RequestListener listener) {
		super(context, listener);
	}

	public void locationRequest() {
        // No task is started offline, so the listener receives the payload in whatever state it
        // already holds.
        if (isNetworkAvailable) {
			new LocationTask().execute();
		} else {
			if (_requestListener != null) {
                _requestListener.handleResponse(_responsePayload,
						RequestListener.LOCATION_REQUEST);
			}
		}
	}

	class LocationTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
                getWakeLock().acquire();
                getWifiLock().acquire();
				Preferences.loadSettings(_context);
				LocationApi api = new LocationApi();
                // Status 1 is recorded when getLocPoiList returns true and 0 when it returns
                // false; each of the three catch branches records 3 together with the exception.
                boolean success = api.getLocPoiList();

                if (success) {
                    _responsePayload.setStatus(1);
                } else {
                    _responsePayload.setStatus(0);
                }
			} catch (NordeviaException e) {
                _responsePayload.setStatus(3);
                _responsePayload.setException(e);

                Logger.writeError(_context, "LocPoiFetch from server failed, error: " + e.getMessage());
				Log.e(TAG, "NordeviaException in LocPoiFetchController, details: " + e.getMessage());
			} catch (JsonSyntaxException e) {
                _responsePayload.setStatus(3);
                _responsePayload.setException(e);

                Logger.writeError(_context, "LocPoiFetch JsonSyntaxException , error: " + e.getMessage());
				Log.e(TAG, "JsonSyntaxException in LocPoiFetchController, details: " + e.getMessage());
			} catch (Exception e) {
				Logger.writeError(_context, "LocPoiFetch exception , error: " + e.getMessage());
                _responsePayload.setStatus(3);
                _responsePayload.setException(e);

				Log.e(TAG, "Exception in LocPoiFetchController, details: " + e.getMessage());
			} finally {
				// Each lock is released only if it exists and is still held, so the finally block
				// does not release a lock that acquire never took.
				if (getWifiLock() != null && getWifiLock().isHeld()) {
                    getWifiLock().release();
				}
				if (getWakeLock() != null && getWakeLock().isHeld()) {
                    getWakeLock().release();
				}
				// Running in finally means the local seed check happens after success and failure
				// alike, still on the background thread and before onPostExecute notifies the
				// listener.
				saveLocPoi();
			}
			// the outcome is reported through the response payload
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (_requestListener != null) {
                _requestListener.handleResponse(_responsePayload,
						RequestListener.LOCATION_REQUEST);
			}
		}
	}

	public boolean saveLocPoi() {
		List<LocPoiEntity> locList = Database.mLocPoiDao
				.fetchAllLocPoi();
		boolean addLocPoi = false;
		// Only an empty table is seeded; once any row exists the asset is not read and the method
		// returns false.
		if (locList.size() <= 0) {
			String locPoiJson = Util.loadJSONFromAsset(MainApplication.getApp().getApplicationContext(),
					"locPoi.json");
			// for json file from local file
			Locations locations = BaseTask.fromString(locPoiJson,
					Locations.class);
			List<Location> locs = locations.getLocations();
			if (locs != null) {
				for (Location loc : locs) {
					LocPoiEntity l = new LocPoiEntity();
					l.addLocPoi(loc);
					locList.add(l);
				}
			}
			// The asset entries are appended to the list returned by fetchAllLocPoi and stored in
			// one addLocPoi call, whose result is returned.
			addLocPoi = Database.mLocPoiDao.addLocPoi(locList);
		}
		return addLocPoi;
	}
}
