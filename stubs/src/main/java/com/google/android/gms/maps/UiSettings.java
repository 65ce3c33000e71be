/*
 * Stand-in for Google Maps' map controls settings (play-services-maps): the GoogleMap stand-in
 * draws no controls, so the settings the app makes have nothing to change.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
