// Stands in for Google Maps' com.google.android.gms.maps.CameraUpdate: a move of the camera to a point, or
// a zoom, which leaves the target where it is.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng mTarget;

    CameraUpdate(LatLng target) {
        mTarget = target;
    }

    CameraPosition applyTo(CameraPosition position) {
        return mTarget != null ? new CameraPosition(mTarget) : position;
    }
}
