/*
 * Static map overlays and a center point for a named area. One polygon traces the area boundary
 * and the other outlines a single building. Both use a dark green stroke, a translucent fill of
 * the same color, and geodesic edges.
 */
package com.norvavo.pleasefix.location;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

public class LocationConstants {

    /**
     * The last vertex repeats the first to close the ring. That closed form suits
     * isPointInPolygon, which pairs only consecutive vertices and never joins the last one back to
     * the first.
     */
    public static PolygonOptions ndmcAreaPolygonOptions = new PolygonOptions()
            .add(new LatLng(28.640223, 77.218518),
                    new LatLng(28.636364, 77.219902),
                    new LatLng(28.625191, 77.240941),
                    new LatLng(28.593242, 77.23931),
                    new LatLng(28.590567, 77.223732),
                    new LatLng(28.580163, 77.225016),
                    new LatLng(28.58005, 77.211626),
                    new LatLng(28.573586, 77.209717),
                    new LatLng(28.573676, 77.214191),
                    new LatLng(28.576969, 77.219137),
                    new LatLng(28.576384, 77.21978),
                    new LatLng(28.56054, 77.209052),
                    new LatLng(28.569469, 77.203762),
                    new LatLng(28.569478, 77.199256),
                    new LatLng(28.56732, 77.194085),
                    new LatLng(28.568903, 77.189407),
                    new LatLng(28.570387, 77.180974),
                    new LatLng(28.593988, 77.165289),
                    new LatLng(28.646236, 77.195386),
                    new LatLng(28.636566, 77.213839),
                    new LatLng(28.640223, 77.218518))
            .strokeColor(Color.rgb(15, 90, 44))
            .fillColor(Color.argb(50, 15, 90, 44)).geodesic(true);

    public static final LatLng ndmcCenter = new LatLng(28.601847796693633,
            77.20445416867733);

    /**
     * Four corners plus the first one repeated. An alpha of 50 out of 255 gives the fill about 20
     * percent opacity.
     */
    public static PolygonOptions ndmcPalikakendraBuilding = new PolygonOptions()
            .add(new LatLng(28.628583, 77.214945),
                    new LatLng(28.628776, 77.215461),
                    new LatLng(28.628225, 77.215764),
                    new LatLng(28.628074, 77.215284),
                    new LatLng(28.628583, 77.214945)).strokeColor(Color.rgb(15, 90, 44))
            .fillColor(Color.argb(50, 15, 90, 44)).geodesic(true);
}
