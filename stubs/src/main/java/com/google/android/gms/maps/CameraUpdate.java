/*
 * Stand-in for Google Maps' camera move (play-services-maps), made by the CameraUpdateFactory
 * stand-in: the place to move to (null keeps the current one) and the zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
