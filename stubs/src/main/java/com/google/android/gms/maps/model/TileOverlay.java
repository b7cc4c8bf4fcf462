// Stands in for Google Maps' com.google.android.gms.maps.model.TileOverlay: tiles drawn over the map.
package com.google.android.gms.maps.model;

public final class TileOverlay {

    private final TileProvider mTileProvider;

    /**
     * Made by GoogleMap.addTileOverlay.
     */
    public TileOverlay(TileOverlayOptions options) {
        mTileProvider = options.mTileProvider;
    }

    public TileProvider getTileProvider() {
        return mTileProvider;
    }
}
