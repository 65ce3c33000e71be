/*
 * A map screen that shows a Google map, follows the device location and lets the user pick a
 * position, with its behaviour set by a mode argument. onCreateView reads the "map", "mode" and
 * "label" arguments, sets up the info panel and builds the GoogleApiClient. onResume checks the
 * fine-location permission and connects. onConnected creates the fused location client and
 * requests the map, and onMapReady configures it, centres the camera and installs the camera
 * listeners. In the picking modes, each camera stop reverse-geocodes the centre; driver mode also
 * asks GetLocationWorker for a POI and caches it by coordinate. Tapping the info panel hands the
 * map id, place and POI to the OnMapViewClickListener.
 */
package net.brabevel.oitalk.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.Place;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BaseActivityV2;
import net.brabevel.oitalk.api.cd1.GetLocationWorker;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.map.data.CDLocationResult;
import net.brabevel.oitalk.map.data.Poi;
import net.brabevel.oitalk.map.data.SearchItem;
import net.brabevel.oitalk.permission.PermissionListener;
import net.brabevel.oitalk.permission.Permissions;

import org.json.JSONObject;

/**
 * Registered as the GoogleApiClient's connection callbacks, so onConnected starts the map setup
 * and failures reach the empty onConnectionFailed.
 */
public class MapsFragment extends BaseFragmentV2 implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Location request intervals in milliseconds: a normal interval of 10 s, with updates allowed
     * as often as every 5 s.
     */
    public static final long LOCATION_REQUEST_INTERVAL = 10000;
    public static final long LOCATION_REQUEST_FASTEST_INTERVAL = 5000;
    public static final float DEFAULT_ZOOM = 15F;
    /**
     * Mode values come from the "mode" argument and default to detail. Detail mode shows a stored
     * marker, while the three other modes show the centre pin and the address panel.
     */
    public static final int MODE_DETAIL_MAP = 0;
    public static final int MODE_ATTACH_MAP = 1;
    public static final int MODE_ATTACH_DRIVER_MAP = 2;
    public static final int MODE_MODIFY_MAP = 3;


    private LinearLayout v_MarkerInfoContainer;
    private TextView btnSelectionStart;

    private TextView tvLabel;
    private TextView tvAddr;

    private View v_pin;

    private FrameLayout btnAxis;
    private FrameLayout btnMarker;

    private String label;

    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient fusedLocationClient;

    private GoogleMap googleMap;
    private Geocoder geocoder;
    private Location lastLocation;
    /**
     * Shared by every camera move and animation, and refreshed on camera idle, so the user's zoom
     * carries over to the next programmatic move.
     */
    private float zoom = DEFAULT_ZOOM;

    /**
     * Holds the last non-empty geocoder result. An empty lookup leaves the previous addresses
     * here, and a panel tap can then send those.
     */
    private CopyOnWriteArrayList<Address> addresses = new CopyOnWriteArrayList<>();
    /**
     * Keyed by the string concatenation of the two doubles, so only the exact same coordinate
     * hits; for example, 37.5 and 127.0 give the key "37.5,127.0".
     */
    private Map<String, Poi> poiCache = new HashMap<>();

    private Gson gson = new Gson();

    private int mode;
    private _Map map;

    private View rootView;
    private OnMapViewClickListener listener = null;
    private Place selectedPlace;

    /**
     * Stores the newest fix and recentres instantly at the current zoom, but only once the map
     * exists.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);

            Debug.trace("######### onLocationResult");

            lastLocation = locationResult.getLastLocation();
            LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

            if (googleMap != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
            }
        }
    };

    /**
     * Ignores calls after onDestroy has nulled the cache, and ignores a null POI, so a miss always
     * means no usable POI was stored.
     */
    private void cachePoi(double lat, double lng, Poi poi) {
        if (poiCache == null) return;
        if (poi == null) return;
        poiCache.put(lat + "," + lng, poi);
    }

    private Poi getCachedPoi(double lat, double lng) {
        if (poiCache == null) return null;
        return poiCache.get(lat + "," + lng);
    }

    /**
     * Runs when any camera move starts. Gesture and API moves drop the selection, blank the
     * address and tell a MapsActivity host to deselect its list with -1.
     */
    private void clearSelectionOnMove(int reason) {
        // Camera moves started by the app itself keep the current selection
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) return;

        setSelectedPlace(null);
        // An empty address hides the address text and, in driver mode, the panel and start button
        // as well.
        showAddress("");
        if (getLifecycleActivity() != null && getLifecycleActivity() instanceof MapsActivity)
            ((MapsActivity) getLifecycleActivity()).setSelected(-1);
    }

    private void setLabel(String text) {
        if (tvLabel == null) return;
        // Empty or missing text falls back to the add-location label.
        tvLabel.setText(Utils.isEmpty(text) ? getString(R.string.label_add_location) : text);
    }

    /**
     * Shows or hides the panel and the centre pin together. It is called from onCreateView after
     * initView has bound both views.
     */
    private void setInfoPanelVisible(boolean visible) {
        v_MarkerInfoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        v_pin.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * In driver mode, the panel and start button appear only for a non-empty address, and the
     * label is hidden. Other modes only hide the start button and update the address text.
     */
    private void showAddress(String address) {
        if (mode == MapsFragment.MODE_ATTACH_DRIVER_MAP) {
            setMarkerInfoVisible(!Utils.isEmpty(address));

            if (tvLabel != null) tvLabel.setVisibility(View.GONE);
            if (btnSelectionStart != null)
                btnSelectionStart.setVisibility(Utils.isEmpty(address) ? View.GONE : View.VISIBLE);

            // The address is measured with the label's paint, and the button text with its own
            // paint, to choose the button width.
            Rect r = new Rect();
            tvLabel.getPaint().getTextBounds(address, 0, address.length(), r);

            Rect r2 = new Rect();
            String btnText = getString(R.string.label_selection_start);
            btnSelectionStart.getPaint().getTextBounds(btnText, 0, btnText.length(), r2);

            int margin = getResources().getDimensionPixelSize(R.dimen.map_loaction_popup_margin);
            int padding = getResources().getDimensionPixelSize(R.dimen.map_loaction_popup_button_padding);

            // Space the button needs is its text width plus margin and padding on both sides. With
            // 100 px of text, an 8 px margin and 12 px padding, this is 140 px.
            int width = r2.width();
            width += margin * 2;
            width += padding * 2;

            // An address no wider than that, say 120 px, keeps the button wrapped. A wider one,
            // say 200 px, stretches it to the parent width.
            if (r.width() <= width) {
                btnSelectionStart.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            } else {
                btnSelectionStart.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            }

        } else {
            if (btnSelectionStart != null) btnSelectionStart.setVisibility(View.GONE);
        }

        if (tvAddr != null) {
            // The address text shows only when there is text.
            tvAddr.setVisibility(Utils.isEmpty(address) ? View.GONE : View.VISIBLE);
            tvAddr.setText(address);
        }
    }

    private void setMarkerInfoVisible(boolean visible) {
        if (v_MarkerInfoContainer != null)
            v_MarkerInfoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setPinVisible(boolean visible) {
        if (v_pin != null) v_pin.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private Place getSelectedPlace() {
        return selectedPlace;
    }

    private void setSelectedPlace(Place selectedPlace) {
        this.selectedPlace = selectedPlace;
    }

    /**
     * Arguments are attached only when given. The listener goes into a field rather than the
     * Bundle.
     */
    public static BaseFragmentV2 newInstance(Bundle data, OnMapViewClickListener listener) {
        BaseFragmentV2 fragment = new MapsFragment();
        if (data != null)
            fragment.setArguments(data);

        ((MapsFragment) fragment).listener = listener;

        return fragment;
    }

    /**
     * Builds the client once with the LocationServices API and this fragment as its callbacks.
     * Connecting is left to onResume.
     */
    private void initApiClient() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(getLifecycleActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        createLocationRequest();
    }

    private void createLocationRequest() {
        // The request is built once and kept until onDestroy nulls it.
        if (locationRequest != null) return;

        locationRequest = new LocationRequest();
        locationRequest.setInterval(LOCATION_REQUEST_INTERVAL);
        locationRequest.setFastestInterval(LOCATION_REQUEST_FASTEST_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private boolean isApiConnected() {
        return (apiClient != null ? apiClient.isConnected() : false);
    }

    private boolean isInfoContainerVisible() {
        return (v_MarkerInfoContainer != null
                && v_MarkerInfoContainer.getVisibility() == View.VISIBLE);
    }

    private boolean hasLocationPermission() {
        boolean granted = false;
        // Any exception thrown by the permission check counts as not granted.
        try {
            granted = Permissions.isGranted(getLifecycleActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

        } catch (Exception ignored) {
        }

        return granted;
    }

    /**
     * Detail mode with a stored map centres on its marker at the stored zoom. Other modes, and
     * detail mode without a map, try, in order, the stored map position, then the device location,
     * then a fixed default.
     */
    private void updateCameraToLocation(Location location) {
        LatLng pos;

        // The fix is stored even when null. The chain below then decides the camera target.
        this.lastLocation = location;
        if (mode == MapsFragment.MODE_DETAIL_MAP && this.map != null) {
            // addMapMarker clears the map and draws the stored marker with the 00 icon. The zoom
            // is taken from the stored map.
            pos = addMapMarker(this.map, R.drawable.icon_map_marker_00);
            zoom = (this.map != null ? this.map.getZoom() : DEFAULT_ZOOM);

        } else {
            if (this.map != null) {
                pos = new LatLng(this.map.getLatitude(), this.map.getLongitude());

            } else if (location != null) {
                pos = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

            } else {
                pos = getDefaultLatLng();
            }
        }

        // moveCamera jumps without animation. Nothing moves until the map is ready.
        if (googleMap != null) googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, zoom));
    }

    private LatLng addMapMarker(_Map map, int resource) {
        // Clearing happens before the null check, so a null map leaves the map empty and returns
        // null.
        googleMap.clear();

        if (map == null) return null;

        LatLng location = new LatLng(map.getLatitude(), map.getLongitude());
        googleMap.addMarker(new MarkerOptions()
                .position(location)
                .icon(BitmapDescriptorFactory.fromResource(resource > 0 ? resource : R.drawable.icon_map_marker_01))
        );

        return location;
    }

    /**
     * Replaces all markers with one per search item that has a place. The camera and address then
     * follow the first item.
     */
    public void addMarkers(List<SearchItem> items) {
        googleMap.clear();

        for (SearchItem item : items) {
            Place place = item.getPlace();
            if (place == null) continue;

            googleMap.addMarker(new MarkerOptions()
                    .position(place.getLocation())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_marker_01))
            );
        }

        if (!items.isEmpty()) {
            moveCameraLocation(items.get(0).getPlace());
        }
    }

    private LatLng getDefaultLatLng() {
        // Fallback target used when neither a stored map nor a device location is available.
        return new LatLng(37.57593689999999, 126.97681569999997);
    }

    /**
     * Animates to a raw coordinate and drops the selection. The following camera idle then
     * geocodes the centre instead of showing a place name.
     */
    public void moveCameraLocation(double lat, double lng) {
        LatLng position = new LatLng(lat, lng);

        if (googleMap != null)
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));

        // App-started animations are reported as REASON_DEVELOPER_ANIMATION, which
        // clearSelectionOnMove skips, so the selection has to be cleared here.
        setSelectedPlace(null);
    }

    /**
     * Animates to a place when it has a location, then shows its name and selects it. The camera
     * idle after the animation then shows the place's display name rather than geocoding.
     */
    public void moveCameraLocation(Place place) {
        LatLng position = (place != null ? place.getLocation() : null);
        String placeName = (place != null ? place.getDisplayName() : "");
        String str = placeName;

        if (googleMap != null && position != null)
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));

        // Driver mode prefers a cached POI name for the place's exact coordinate. A place without
        // a location just shows its display name and is selected.
        if (mode == MODE_ATTACH_DRIVER_MAP) {
            if (position == null) {
                showAddress(placeName);
                setSelectedPlace(place);
                return;
            }

            Poi poi = getCachedPoi(position.latitude, position.longitude);
            // With no cached POI, the address and selection are left as they were.
            if (poi == null)
                return;

            if (!Utils.isEmpty(poi.poi)) {
                str = poi.poi;
            }
        }

        showAddress(str);
        setSelectedPlace(place);
    }

    /**
     * Used by the marker button to return to the stored map position. It does nothing without a
     * stored map.
     */
    public void moveCameraMarkerLocation() {
        if (map == null) return;

        LatLng pos = new LatLng(map.getLatitude(), map.getLongitude());
        if (googleMap != null)
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, zoom));
    }

    /**
     * Binds the views and routes the clicks of the panel, pin, axis button and marker button to
     * onClick.
     */
    @Override
    public View initView(View rootView) {
        v_MarkerInfoContainer = rootView.findViewById(R.id.v_marker_info_container);
        btnSelectionStart = rootView.findViewById(R.id.btn_selection_start);

        tvLabel = rootView.findViewById(R.id.tv_label);
        tvAddr = rootView.findViewById(R.id.tv_addr);
        v_pin = rootView.findViewById(R.id.v_pin);

        btnAxis = rootView.findViewById(R.id.btn_axis);
        btnMarker = rootView.findViewById(R.id.btn_marker);

        v_MarkerInfoContainer.setOnClickListener(this);
        v_pin.setOnClickListener(this);
        btnAxis.setOnClickListener(this);
        btnMarker.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without permission, the dialog is shown and connecting is skipped. The next resume after
        // a grant connects.
        if (!hasLocationPermission()) {
            showLocationPermissionDialog();
            return;
        }
        onMessageBoxClosed();
        // The client exists only once onCreateView has run. Connecting leads to onConnected and
        // then to the map setup.
        if (apiClient != null && !isApiConnected()) {
            apiClient.connect();
            Debug.trace("+++++ GoogleApiClient connect");
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removes the location callback. The completion listener takes no action.
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback)
                    .addOnCompleteListener(getLifecycleActivity(), new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                        }
                    });
        }

        // Disconnecting here means the next onResume reconnects, and onConnected then requests the
        // map again.
        if (apiClient != null && isApiConnected())
            apiClient.disconnect();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fields are released here. Late callbacks rely on the poiCache null checks, and the location
     * search's replies on the googleMap one.
     */
    @Override
    public void onDestroy() {
        Debug.trace("########## MapsFramgent onDestroy {");

        this.fusedLocationClient = null;
        this.googleMap = null;
        this.locationRequest = null;
        this.apiClient = null;
        this.lastLocation = null;
        this.locationCallback = null;
        this.map = null;
        this.listener = null;
        this.selectedPlace = null;

        // The cache is emptied before the reference is dropped, so cachePoi and getCachedPoi turn
        // into no-ops.
        if (this.poiCache != null) this.poiCache.clear();
        this.poiCache = null;
        this.gson = null;

        super.onDestroy();
        Debug.trace("########## MapsFramgent onDestroy }");
    }

    @Override
    public void onDestroyView() {
        // Detaches the inflated view from its parent and drops the reference before the base
        // teardown. onCreateView inflates a fresh view next time.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            rootView = null;
        }
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Inflation errors are printed and setup continues.
            rootView = inflater.inflate(R.layout.fragment_maps, container, false);
            initView(rootView);

        } catch (InflateException e) {
            e.printStackTrace();
        }

        label = getString(R.string.label_add_location);

        Bundle bundle = getArguments();
        if (bundle != null) {
            Serializable o = bundle.getSerializable("map");
            this.map = ((o instanceof _Map) ? (_Map) o : null);
            // Mode defaults to detail and the label defaults to add-location when these arguments
            // are absent.
            this.mode = bundle.getInt("mode", MODE_DETAIL_MAP);
            this.label = bundle.getString("label", getString(R.string.label_add_location));

            // Only the three picking modes show the panel and pin. With no arguments, the
            // visibility stays as the layout defines it.
            setInfoPanelVisible((this.mode == MODE_ATTACH_MAP || this.mode == MODE_ATTACH_DRIVER_MAP || this.mode == MODE_MODIFY_MAP));
        }

        setLabel(this.label);

        // Non-driver modes use the 15 and 14 font dimensions and zero margins. Driver mode starts
        // with the panel hidden until an address arrives.
        if (mode != MODE_ATTACH_DRIVER_MAP) {
            tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_15));
            tvAddr.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_14));

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvLabel.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);

            lp = (LinearLayout.LayoutParams) tvAddr.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);

        } else {
            setMarkerInfoVisible(false);

        }

        // The client is built here but connected in onResume.
        initApiClient();

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_axis: {
                // With GPS off, the cached fix is cleared, so a later tap asks the activity
                // afresh.
                boolean gpsOn = ((getLifecycleActivity() != null && ((BaseActivityV2) getLifecycleActivity()).isCheckGPSOn()) ? true : false);
                if (!gpsOn) {
                    lastLocation = null;
                    return;
                }

                // Falls back to the activity's last known location. If that is still null, the tap
                // does nothing.
                if (lastLocation == null && (getLifecycleActivity() != null)) {
                    lastLocation = ((BaseActivityV2) getLifecycleActivity()).getLastKnownLocation();
                }

                if (lastLocation != null) {
                    // This overload also drops the selection, so the next idle geocodes the new
                    // position.
                    moveCameraLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
                break;
            }

            case R.id.btn_marker:
                moveCameraMarkerLocation();
                break;

            case R.id.v_marker_info_container: {
                // Either the selected place or the first geocoded address
                Object place = selectedPlace;
                if (place == null && addresses != null && !addresses.isEmpty()) {
                    place = addresses.get(0);
                }

                if (listener != null) {
                    String id = "";
                    if (this.map != null) {
                        // The id is the stored map's _id, or its center when _id is empty, or ""
                        // without a stored map.
                        id = (!Utils.isEmpty(this.map._id) ? this.map._id : this.map.center);
                    }

                    Poi poi = null;
                    if (mode == MODE_ATTACH_DRIVER_MAP) {
                        // Driver mode looks up the POI cached for the selected place's location,
                        // or for the camera centre when nothing is selected.
                        LatLng pos = (selectedPlace != null ? selectedPlace.getLocation() : googleMap.getCameraPosition().target);
                        poi = getCachedPoi(pos.latitude, pos.longitude);
                    }

                    listener.onAttachPosition(id, place, poi);
                }

                break;
            }

            // Hides the panel. In attach and modify modes, the next camera idle shows it again.
            case R.id.v_pin: {
                setMarkerInfoVisible(false);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * The fused client must exist before the map is requested, because onMapReady reads it at
     * once.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Debug.trace("******** onConnected");

        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(getLifecycleActivity());
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fm_maps)).getMapAsync(this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Debug.trace("******* onMapReady");
        this.googleMap = googleMap;
        // Geocoder is created here, so the idle handler can only run after the map is ready.
        this.geocoder = new Geocoder(getParentActivity());

        applyMapSettings(true);

        // The success callback may deliver a null location, and updateCameraToLocation then falls
        // back to the stored map or the default position.
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(getParentActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        updateCameraToLocation(location);
                    }
                });

        // Camera move started listener
        this.googleMap.setOnCameraMoveStartedListener(reason -> {
            clearSelectionOnMove(reason);
        });

        // Camera idle listener
        this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Only the picking modes resolve an address; detail mode just saves the zoom.
                if (mode == MODE_ATTACH_MAP || mode == MODE_ATTACH_DRIVER_MAP || mode == MODE_MODIFY_MAP) {
                    if (!isInfoContainerVisible()) {
                        // Attach and modify modes reveal the panel. Driver mode leaves it hidden
                        // until showAddress receives a non-empty address.
                        setMarkerInfoVisible(mode == MODE_ATTACH_DRIVER_MAP ? false : true);
                    }

                    LatLng target = MapsFragment.this.googleMap.getCameraPosition().target;

                    try {
                        // A selected place short-circuits the lookup. The return also skips saving
                        // the zoom at the end.
                        if (getSelectedPlace() != null) {
                            showAddress(getSelectedPlace().getDisplayName());
                            return;

                        } else {
                            // Synchronous lookup of a single result. An IOException is printed and
                            // execution falls through to the zoom save.
                            List<Address> list = geocoder.getFromLocation(target.latitude, target.longitude, 1);
                            if (list != null && !list.isEmpty()) {
                                addresses.clear();
                                addresses.addAll(list);
                            }

                            Address address = null;
                            if (!addresses.isEmpty()) address = addresses.get(0);
                            // Without any address the text is empty, which hides the address.
                            String str = (address != null ? Utils.getPlaceAddress(address.getAddressLine(0)) : "");
                            if (mode == MapsFragment.MODE_ATTACH_DRIVER_MAP) {
                                // The geocoded text is captured as the fallback for the POI
                                // request.
                                final String addr = str;
                                GetLocationWorker.getInstance().gets(
                                        new GetLocationWorker.Item(target.latitude, target.longitude, "", new GetLocationWorker.OnLocationResultListener() {
                                            @Override
                                            public void onDone(JSONObject json) {
                                                // A reply after onDestroy is dropped: gson is released and the fragment detached.
                                                // So is one for a place the camera has since left.
                                                if (MapsFragment.this.googleMap == null || !target.equals(MapsFragment.this.googleMap.getCameraPosition().target)) return;
                                                // With no reply body, the geocoded text is shown
                                                // instead.
                                                if (json == null || json.toString() == null) {
                                                    showAddress(addr);
                                                    return;
                                                }
                                                CDLocationResult result = gson.fromJson(json.toString(), CDLocationResult.class);
                                                Poi poi = null;
                                                if (result != null && result.rs != null) poi = result.rs.poi;
                                                // A non-empty POI name wins over the geocoded text.
                                                // The POI is cached under the exact target for later
                                                // place moves and panel taps.
                                                showAddress((poi != null && !Utils.isEmpty(poi.poi) ? poi.poi : addr));
                                                if (poi != null)
                                                    MapsFragment.this.cachePoi(target.latitude, target.longitude, poi);
                                            }

                                            @Override
                                            public void onError(int errCode) {
                                                // Failures show the geocoded text if the camera has
                                                // not moved.
                                                if (MapsFragment.this.googleMap == null || !target.equals(MapsFragment.this.googleMap.getCameraPosition().target)) return;
                                                showAddress(addr);
                                            }
                                        }));

                            } else {
                                showAddress(str);
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Saves the zoom for later camera moves.
                zoom = googleMap.getCameraPosition().zoom;
            }
        });
    }

    /**
     * Called from onMapReady with true. It turns on the my-location layer and zoom controls while
     * keeping the built-in location button and compass off; btn_axis serves as the location
     * button.
     */
    @SuppressLint("MissingPermission")
    private void applyMapSettings(boolean visible) {
        if (googleMap == null) return;

        googleMap.setMyLocationEnabled(visible);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(visible);
        googleMap.getUiSettings().setCompassEnabled(false);
        // Reapplies the stored zoom without moving the target.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));

        // Picking modes show the pin and hide the marker button. Detail mode hides the pin and
        // panel and shows the marker button.
        if (mode == MODE_ATTACH_MAP || mode == MODE_ATTACH_DRIVER_MAP || mode == MODE_MODIFY_MAP) {
            setMarkerInfoVisible(mode == MODE_ATTACH_DRIVER_MAP ? false : true);
            setPinVisible(visible);
            if (btnAxis != null) btnAxis.setVisibility(!visible ? View.GONE : View.VISIBLE);
            if (btnMarker != null) btnMarker.setVisibility(View.GONE);

        } else {
            setMarkerInfoVisible(false);
            setPinVisible(false);
            if (btnAxis != null) btnAxis.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (btnMarker != null) btnMarker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null before the map is ready and after onDestroy.
     */
    public CameraPosition getCameraPosition() {
        return (this.googleMap != null ? this.googleMap.getCameraPosition() : null);
    }

    public int getMode() {
        return mode;
    }

    public _Map getMap() {
        return map;
    }

    /**
     * Returns at once while mbBuilder is set, so repeated resumes don't stack dialogs. Allow
     * requests the permission and finishes the activity on denial, while a grant takes no action
     * here. Any other button finishes the activity.
     */
    private void showLocationPermissionDialog() {
        if (mbBuilder != null) return;

        mbBuilder = MessageBox.with(getLifecycleActivity())
                .setTitle(getString(R.string.label_permission_setting))
                .setMessage(getString(R.string.msg_permission_request_access_fine_location))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setNagativeButton(getString(R.string.label_allow_next))
                .setOnDismissListener(new BaseDialog.OnDismissListener() {
                    @Override
                    public void onDismiss(int which) {
                        if (which == Dialog.BUTTON_POSITIVE) {
                            Permissions.with(getLifecycleActivity())
                                    .setPermissionListener(new PermissionListener() {
                                        @Override
                                        public void onPermissionDenied(List<String> deniedPermissions) {
                                            if (getLifecycleActivity() != null)
                                                getLifecycleActivity().finish();
                                        }

                                        @Override
                                        public void onPermissionGranted() {
                                        }
                                    })
                                    .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                                    .check();

                        } else {
                            getLifecycleActivity().finish();
                        }
                    }
                }).show();
    }
}
