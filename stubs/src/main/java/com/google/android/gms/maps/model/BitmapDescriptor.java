// Stands in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: names the image a marker
// is drawn with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
