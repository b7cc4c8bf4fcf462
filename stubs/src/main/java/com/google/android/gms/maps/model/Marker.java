// Stands in for Google Maps' com.google.android.gms.maps.model.Marker: a marker on a map, which it leaves
// when removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> mMapMarkers;
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;

    /**
     * Made by GoogleMap.addMarker, which passes its own marker list.
     */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        mMapMarkers = mapMarkers;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
        mapMarkers.add(this);
    }

    public void remove() {
        mMapMarkers.remove(this);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setIcon(BitmapDescriptor icon) {
    }

    public void setFlat(boolean flat) {
    }
}
