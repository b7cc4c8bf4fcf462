// Stands in for the geocoding service behind android.location.Geocoder (Robolectric's own answers
// nothing): a Robolectric shadow, named in robolectric.properties, that looks places up in the
// report server stand-in's points of interest (ReportServer.POIS). A name finds the places whose
// name or address holds each of its comma-separated parts (a typed address comes as "street, city,
// state"), ignoring case; a point finds the nearest place.
package stubs.geocoder;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubs.server.ReportServer;

@Implements(Geocoder.class)
public class NdmcGeocoder {

    private static Address address(String[] poi) {
        Address address = new Address(Locale.US);
        address.setLatitude(Double.parseDouble(poi[0]));
        address.setLongitude(Double.parseDouble(poi[1]));
        address.setAddressLine(0, poi[2]);
        address.setFeatureName(poi[3]);
        return address;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (String[] poi : ReportServer.POIS) {
            String place = (poi[3] + "; " + poi[2]).toLowerCase(Locale.US);
            boolean match = true;
            for (String part : locationName.toLowerCase(Locale.US).split(",")) {
                match &= place.contains(part.trim());
            }
            if (match && found.size() < maxResults) {
                found.add(address(poi));
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] poi : ReportServer.POIS) {
            double d = Math.hypot(Double.parseDouble(poi[0]) - latitude,
                    Double.parseDouble(poi[1]) - longitude);
            if (d < best) {
                best = d;
                nearest = poi;
            }
        }
        List<Address> found = new ArrayList<Address>();
        if (maxResults > 0) {
            found.add(address(nearest));
        }
        return found;
    }
}
