/*
 * Stand-in for Google Maps' marker image factory (play-services-maps), which the real SDK fills in
 * from Google Play services, absent here: the descriptor only names the image resource.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.dynamic.ObjectWrapper;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(ObjectWrapper.wrap(resourceId));
    }
}
