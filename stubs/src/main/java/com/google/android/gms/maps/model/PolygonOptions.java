// Stands in for Google Maps' com.google.android.gms.maps.model.PolygonOptions: the outline of a polygon
// (its colours are not kept, since nothing is drawn); getPoints gives the ArrayList the app casts it to.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolygonOptions {

    private final ArrayList<LatLng> mPoints = new ArrayList<LatLng>();

    public PolygonOptions add(LatLng... points) {
        Collections.addAll(mPoints, points);
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public PolygonOptions geodesic(boolean geodesic) {
        return this;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
