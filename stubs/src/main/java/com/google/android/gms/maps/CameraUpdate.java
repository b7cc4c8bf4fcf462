// Stands in for Google Maps' com.google.android.gms.maps.CameraUpdate: a move of the camera to a point, a
// zoom level, or both.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng mTarget;
    private final Float mZoom;

    CameraUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition applyTo(CameraPosition position) {
        return new CameraPosition(mTarget != null ? mTarget : position.target,
                mZoom != null ? mZoom : position.zoom);
    }
}
