/*
 * Stand-in for Google Maps' map object (play-services-maps), whose map lives in Google Play
 * services, absent here. It draws nothing: it keeps the camera position the app sets, and each
 * camera move tells the move-started listener and then, once the move is done (posted on the main
 * thread), the camera-idle listener, as the real map does. Markers are not kept.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition position = new CameraPosition(new LatLng(0, 0), 2F, 0F, 0F);
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraIdleListener idleListener;

    GoogleMap() {
    }

    public final CameraPosition getCameraPosition() {
        return position;
    }

    public final void moveCamera(CameraUpdate update) {
        move(update);
    }

    public final void animateCamera(CameraUpdate update) {
        move(update);
    }

    private void move(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : position.target;
        position = new CameraPosition(target, update.zoom, 0F, 0F);
        if (moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        handler.post(() -> {
            if (idleListener != null) {
                idleListener.onCameraIdle();
            }
        });
    }

    public final void clear() {
    }

    public final Marker addMarker(MarkerOptions options) {
        return null;
    }

    public final void setMyLocationEnabled(boolean enabled) {
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }
}
