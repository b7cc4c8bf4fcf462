/*
 * Reverse-geocodes on a background thread: the result is the first match's address lines joined by
 * commas, or an empty string when there is no match or the lookup throws.
 */
package com.norvavo.pleasefix.tasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.norvavo.pleasefix.util.Logger;

import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoding: turns a latitude and a longitude into an address, empty when none is found.
 * isExecuting is true from onPreExecute until the subclass's onPostExecute clears executing.
 */
public class GeocoderTask extends AsyncTask<Double, Void, String> {

    private final Context mContext;

    protected boolean executing = false;

    public GeocoderTask(Context context) {
        mContext = context;
    }

    public boolean isExecuting() {
        return executing;
    }

    @Override
    protected void onPreExecute() {
        executing = true;
    }

    @Override
    protected String doInBackground(Double... params) {
        try {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            // Asks for at most one result; params[0] must be the latitude and params[1] the
            // longitude.
            List<Address> addresses = geocoder.getFromLocation(params[0], params[1], 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                StringBuilder sb = new StringBuilder();
                // getMaxAddressLineIndex is inclusive, hence <=; lines "A" and "B" give "A, B",
                // and an address with no lines (index -1) gives "".
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(address.getAddressLine(i));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // Any failure, such as no network, is logged as a warning and falls through to the
            // empty result.
            Logger.writeWarning(mContext, "Reverse geocoding failed: " + e.getMessage());
        }
        return "";
    }
}
