// Stands in for Google Maps' com.google.android.gms.maps.GoogleMap: keeps the markers, polygons, tile
// overlays, camera target and the map and marker click listeners. There is no screen to tap, so
// performMapClick and performMarkerClick deliver a tap to the listener as the device would.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<PolygonOptions> mPolygons = new ArrayList<PolygonOptions>();
    private final List<TileOverlay> mTileOverlays = new ArrayList<TileOverlay>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0));
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setMapType(int type) {
    }

    public void addPolygon(PolygonOptions options) {
        mPolygons.add(options);
    }

    public List<PolygonOptions> getPolygons() {
        return mPolygons;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        mTileOverlays.add(overlay);
        return overlay;
    }

    /**
     * The tile overlays on the map, in the order they were added.
     */
    public List<TileOverlay> getTileOverlays() {
        return mTileOverlays;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, mMarkers);
    }

    /**
     * The markers on the map, in the order they were added.
     */
    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.applyTo(mCameraPosition);
    }

    /**
     * The animation ends at once.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /**
     * A tap on the map at point (not on a marker).
     */
    public void performMapClick(LatLng point) {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(point);
        }
    }

    /**
     * A tap on a marker.
     */
    public void performMarkerClick(Marker marker) {
        if (mOnMarkerClickListener != null) {
            mOnMarkerClickListener.onMarkerClick(marker);
        }
    }
}
