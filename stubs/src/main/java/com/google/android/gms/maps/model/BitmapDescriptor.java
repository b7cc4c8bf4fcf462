// Stands in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: the image a marker is drawn
// with; nothing is drawn, so it holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
