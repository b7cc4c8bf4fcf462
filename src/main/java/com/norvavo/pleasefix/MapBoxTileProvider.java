/*
 * Serves 256 by 256 pixel map tiles from the fixed URL template given to the parent.
 */
package com.norvavo.pleasefix;

public class MapBoxTileProvider extends MapTileProvider {

    private static final String TITLE_URL = "http://a.tiles.mapbox.com/v3/exampleuser.map-vita0cry/%d/%d/%d.png";

    public MapBoxTileProvider() {
        super(256,256,TITLE_URL);
    }

}
