/*
 * Checks that LocationUtils.getLastKnownLocation picks a GPS fix that is ten minutes newer over a
 * network fix that is more accurate.
 */
package com.norvavo.pleasefix.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    @Test
    public void muchNewerGpsFixWinsOverAMoreAccurateOldNetworkFix() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The GPS fix is 10 minutes newer, but its accuracy is 50 m against 20 m for the network
        // fix.
        Location gps = fix(LocationManager.GPS_PROVIDER, 10 * 60 * 1000L, 50);
        Location network = fix(LocationManager.NETWORK_PROVIDER, 0, 20);
        for (Location location : new Location[]{gps, network}) {
            // Both providers are enabled and given a last fix, so both are available to compare.
            shadowOf(manager).setProviderEnabled(location.getProvider(), true);
            shadowOf(manager).setLastKnownLocation(location.getProvider(), location);
        }

        assertEquals(LocationManager.GPS_PROVIDER, LocationUtils.getLastKnownLocation(manager).getProvider());
    }

    private static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }
}
