// Stands in for Google Maps' com.google.android.gms.maps.model.TileOverlayOptions: what a new tile
// overlay draws its tiles from.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

    TileProvider mTileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        mTileProvider = tileProvider;
        return this;
    }
}
