package com.norvavo.pleasefix.location;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LocationUtils {

    /**
     * 5 × 60 × 1000 = 300000 ms, compared against Location.getTime values in milliseconds.
     */
    protected static final int FIVE_MINUTES = 5 * 60 * 1000;

    protected static final int ONE_MINUTE = 60 * 1000;

    public static Location getLastKnownLocation(LocationManager locationManager) {

        Location bestResult = null;

        Location gpsLocation = null;
        Location networkLocation = null;

        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Returns null when both providers are off.
        if (!isNetworkEnabled && !isGPSEnabled) {
            return bestResult;
        } else {
            if (isNetworkEnabled) {
                networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (isGPSEnabled) {
                gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            // Smaller accuracy values mean a tighter radius. Example: GPS is 10 min newer with
            // 50 m accuracy and network has 20 m; GPS is returned.
            if (gpsLocation != null && networkLocation != null) {
                boolean useGPSLocation = false;
                boolean useNetworkLocation = false;

                // #1 Note which location is more recent by over five minutes,
                // #2 otherwise which location is more accurate (GPS on a tie)
                if (gpsLocation.getTime() - networkLocation.getTime() > FIVE_MINUTES) {
                    useGPSLocation = true;
                } else if (networkLocation.getTime() - gpsLocation.getTime() > FIVE_MINUTES) {
                    useNetworkLocation = true;
                } else if (gpsLocation.getAccuracy() <= networkLocation.getAccuracy()) {
                    useGPSLocation = true;
                } else {
                    useNetworkLocation = true;
                }
                if (useNetworkLocation) {
                    bestResult = networkLocation;
                } else if (useGPSLocation) {
                    bestResult = gpsLocation;
                }
            } else {
                // With only one fix, it is returned without any age or accuracy check.
                if (null != gpsLocation) {
                    bestResult = gpsLocation;
                } else if (null != networkLocation) {
                    bestResult = networkLocation;
                }
            }
        }
        return bestResult;
    }

    /**
     * <code>isPointInPolygon</code>, method for checking if a point is inside
     * polygon
     *
     * @param tap
     * @param polygon
     * @return true if the point is inside the polygon
     */
    public static boolean isPointInPolygon(LatLng tap, List<LatLng> polygon) {
        // The list must be an ArrayList or this cast throws. Uses the even-odd rule: an odd number
        // of edge crossings means inside.
        ArrayList<LatLng> vertices = (ArrayList<LatLng>) polygon;
        int intersectCount = 0;
        // No edge from the last vertex back to the first is tested, so the list must repeat its
        // first vertex at the end.
        for (int j = 0; j < vertices.size() - 1; j++) {
            if (rayCastIntersect(tap, vertices.get(j), vertices.get(j + 1))) {
                intersectCount++;
            }
        }
        return ((intersectCount % 2) == 1);
    }

    /**
     * <code>rayCastIntersect</code>, helper method for isPointInPolygon
     *
     * @param tap
     * @param vertA
     * @param vertB
     * @return true if a ray cast from the point crosses the edge
     */
    private static boolean rayCastIntersect(LatLng tap, LatLng vertA, LatLng vertB) {
        double aY = vertA.latitude;
        double bY = vertB.latitude;
        double aX = vertA.longitude;
        double bX = vertB.longitude;
        double pY = tap.latitude;
        double pX = tap.longitude;

        // Edges wholly north, wholly south or wholly west of the point cannot cross a ray cast
        // eastward.
        if ((aY > pY && bY > pY) || (aY < pY && bY < pY) || (aX < pX && bX < pX)) {
            return false;
        }

        // Latitude and longitude are treated as plane y and x. Example: for edge (lat 0, lng
        // 0)–(lat 2, lng 2) and point lat 1, lng 0, m = 1, bee = 0 and x = 1 > 0, so it crosses.
        double m = (aY - bY) / (aX - bX);
        double bee = (-aX) * m + aY;
        double x = (pY - bee) / m;
        return x > pX;
    }

}
