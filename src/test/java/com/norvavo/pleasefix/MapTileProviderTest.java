/*
 * Checks the argument order that MapBoxTileProvider uses when it builds a tile URL.
 */
package com.norvavo.pleasefix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MapTileProviderTest {

    @Test
    public void tileUrlTakesZoomThenXThenY() {
        // The arguments are x=3, y=5 and zoom=7, and the path puts zoom first, giving 7/3/5.
        assertEquals("http://a.tiles.mapbox.com/v3/exampleuser.map-vita0cry/7/3/5.png",
                new MapBoxTileProvider().getTileUrl(3, 5, 7).toString());
    }
}
