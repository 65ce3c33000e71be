/*
 * Stand-in for Google Maps' map fragment (play-services-maps). The real one loads its map from
 * Google Play services, which this machine doesn't have, so getMapAsync never answers. This one
 * shows an empty view (no tiles, nothing drawn) and hands its GoogleMap stand-in to the callback
 * on the main thread, as the real fragment does once its map is ready.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
