// Stands in for Google Maps' com.google.android.gms.maps.model.UrlTileProvider: map tiles of a fixed size
// fetched from the URL a subclass gives for each tile.
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {

    private final int mWidth;
    private final int mHeight;

    public UrlTileProvider(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public abstract URL getTileUrl(int x, int y, int zoom);
}
