/*
 * Looks up a place name on a background thread with Geocoder and reports its coordinates to a
 * listener on completion. doInBackground uses the first match for params[0]. When there is no
 * match, when either coordinate is zero, or when anything throws, it sets isFailed, stores a
 * reason string and writes a warning. onPostExecute then calls failedToFetchLatLong with code 0
 * and that reason, or else updateLatLong with the stored coordinates. isExecuting turns true when
 * the background work starts and false in onPostExecute.
 */
package com.norvavo.pleasefix.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.util.Logger;

import java.util.List;
import java.util.Locale;

/**
 * AsyncTask to fetch latitude longitude from location
 *
 */
public class FetchLatLongService extends AsyncTask<String, Void, Void> {
    private String anyReason;

    private Context mContext;

    private IFetchLatLongListener mListener;

    private boolean isExecuting = false, isFailed;

    private double latitude = 0.0, longitude = 0.0;

    public FetchLatLongService(Context context, IFetchLatLongListener listener) {
        this.mContext = context;
        this.mListener = listener;
        isFailed = false;
    }

    public boolean isExecuting() {
        return isExecuting;
    }

    @Override
    protected Void doInBackground(String... params) {
        isExecuting = true;

        Geocoder geoCoder = new Geocoder(mContext, Locale.getDefault());
        try {
            // At most one result is requested. An empty params array throws here, and the catch
            // below turns that into the service-down reason.
            List<Address> addressList = geoCoder.getFromLocationName(params[0], 1);
            if (addressList != null && addressList.size() > 0) {
                Log.i(this.getClass().getSimpleName(), "Latitude: " + addressList.get(0).getLatitude() + " & longitude: "
                        + addressList.get(0).getLongitude());
                double lat = addressList.get(0).getLatitude();
                double lng = addressList.get(0).getLongitude();
                // A zero in either coordinate counts as failure. For example, 0.0 and 77.2 is
                // rejected, and latitude and longitude keep their 0.0 defaults.
                if (lat == 0.0 || lng == 0.0) {
                    isFailed = true;
                    Logger.writeWarning(mContext, mContext.getString(R.string.cordinate_not_get));
                    anyReason = mContext.getString(R.string.cordinate_not_get);
                } else {
                    latitude = lat;
                    longitude = lng;
                }
            } else {
                isFailed = true;
                Logger.writeWarning(mContext, mContext.getString(R.string.cordinate_not_get));
                anyReason = mContext.getString(R.string.cordinate_not_get);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isFailed = true;
            Logger.writeWarning(mContext, mContext.getString(R.string.google_location_service_down));
            anyReason = mContext.getString(R.string.google_location_service_down);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        isExecuting = false;
        // When no listener is set, the outcome is dropped.
        if (isFailed) {
            if (mListener != null)
                mListener.failedToFetchLatLong(0, anyReason);
        } else {
            if (mListener != null)
                mListener.updateLatLong(latitude, longitude);
        }
        super.onPostExecute(result);
    }
}
