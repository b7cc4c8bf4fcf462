// Stands in for Google Maps' com.google.android.gms.maps.model.PolygonOptions: the outline and colours of
// a polygon; getPoints gives the ArrayList the app casts it to.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolygonOptions {

    private final ArrayList<LatLng> mPoints = new ArrayList<LatLng>();
    private int mStrokeColor;
    private int mFillColor;
    private boolean mGeodesic;

    public PolygonOptions add(LatLng... points) {
        Collections.addAll(mPoints, points);
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public PolygonOptions geodesic(boolean geodesic) {
        mGeodesic = geodesic;
        return this;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
