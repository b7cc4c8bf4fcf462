/*
 * Gets a single fix from the GPS and network providers and reports it either as coordinates or,
 * through reverse geocoding, as a place name. getCurrentLocation registers this object with each
 * enabled provider and tells the listener when none is enabled. The first onLocationChanged stores
 * the fix and removes all updates. _forLocationName, set by getLocationName, chooses the result:
 * locationChanged, or, when connected, a ReverseGeocoderTask whose onPostExecute passes the name
 * and the stored coordinates to updateLocationName.
 */
package com.norvavo.pleasefix.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.norvavo.pleasefix.tasks.GeocoderTask;
import com.norvavo.pleasefix.util.Util;

/**
 * Class to find current location. When current location is required or when
 * Latitude Longitude is required
 *
 */
public class LocationFinder implements LocationListener {

    private Context _context;

    private LocationManager _manager;

    private ILocationListener _listener;

    private Location mLocation;

    private boolean _forLocationName;


    public LocationFinder(Context context, ILocationListener listener) {
        this._context = context;
        this._listener = listener;
    }

    public void getCurrentLocation() {
        boolean isProviderEnabled = false;
        _manager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);

        boolean isGPSProviderEnabled = _manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkProviderEnabled = _manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isGPSProviderEnabled) {
            isProviderEnabled = true;
            // A 100 ms interval and a 0 m distance ask for updates as soon as they exist. Both
            // providers may be registered at once, and whichever reports first is used.
            _manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 0.0f, this);
        }

        if (isNetworkProviderEnabled) {
            isProviderEnabled = true;
            _manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 0.0f, this);
        }

        // This branch is reached only when both providers are off. Otherwise the answer comes
        // later through onLocationChanged.
        if (!isProviderEnabled) {
            if (_listener != null) {
                _listener.locationProviderDisabled();
            }
        }

    }

    /**
     * Stops the requests, for a screen that closes before a fix arrives.
     */
    public void stopLocating() {
        if (_manager != null)
            _manager.removeUpdates(this);
    }

    public void getLocationName() {
        // The flag is never cleared, so every later fix from this instance goes to reverse
        // geocoding.
        _forLocationName = true;
        getCurrentLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        // Removes the registrations for both providers, so later fixes from the other provider are
        // not delivered.
        _manager.removeUpdates(this);
        if (!_forLocationName) {
            if (_listener != null) {
                // fromGps is passed as true even when the fix came from the network provider.
                _listener.locationChanged(true, mLocation.getLatitude(),
                        mLocation.getLongitude());
            }
        } else {
            // With no connection, the listener hears nothing about this fix.
            if (Util.isConnected(_context))
                new ReverseGeocoderTask(_context).execute(
                        mLocation.getLatitude(), mLocation.getLongitude());
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // One provider being disabled ends the search on both, even if the other is still enabled.
        if (_listener != null) {
            _listener.locationProviderDisabled();
        }

        if (_manager != null)
            _manager.removeUpdates(this);
    }

    @Override
    public void onProviderEnabled(String provider) {
        /* TODO : If it is a case when the device's location settings are turned
         * off, then the user has to manually refresh the activity.
         */
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * ReverseGeocoderTask extends GeocoderTask to find the location name from
     * LatLng
     *
     * @see GeocoderTask
     */
    private class ReverseGeocoderTask extends GeocoderTask {
        public ReverseGeocoderTask(Context context) {
            super(context);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(this.getClass().getSimpleName(),
                    String.format("onPostExecute %s", result));

            if (_listener != null) {
                // The coordinates come from mLocation, the fix stored when this task was started.
                _listener.updateLocationName(result, mLocation.getLatitude(),
                        mLocation.getLongitude());
            }
            // executing belongs to GeocoderTask and is reset here, because this override does not
            // call super.onPostExecute.
            this.executing = false;
        }
    }
}
