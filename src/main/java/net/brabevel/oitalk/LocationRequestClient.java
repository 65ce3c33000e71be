/*
 * Obtains a single device location fix and reports it to a Callbacks.Callback2 as a Start holding
 * coordinates, a geocoded address and POI data. requestLocation first ensures permission through
 * an explanatory MessageBox and the runtime request, then startLocationUpdates checks location
 * settings and subscribes to fused updates. The first update reaching handleLocation stops the
 * updates, reverse-geocodes with Geocoder and asks GetLocationWorker for POI data, ending in (0,
 * start) or (-1, null). The requesting flag blocks overlapping runs, and progressId tracks the
 * spinner shown on BaseActivityV2 hosts. When settings need user resolution, the host must pass
 * the REQUEST_CHECK_SETTINGS result to onResult to resume.
 */
package net.brabevel.oitalk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.activity.base.BaseActivityV2;
import net.brabevel.oitalk.api.model.POI;
import net.brabevel.oitalk.api.model.Start;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.api.cd1.GetLocationWorker;
import net.brabevel.oitalk.map.data.CDLocationResult;
import net.brabevel.oitalk.map.data.Poi;
import net.brabevel.oitalk.map.data.Rs;
import net.brabevel.oitalk.permission.PermissionListener;
import net.brabevel.oitalk.permission.Permissions;

import org.json.JSONObject;

public class LocationRequestClient {
    /**
     * Constant used in the location settings dialog.
     */
    public static final int REQUEST_CHECK_SETTINGS = 1;

    private final FusedLocationProviderClient locationClient;
    private final SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest settingsRequest;
    private final Activity activity;
    private final Geocoder geocoder;
    /**
     * Stored by requestLocation and called with 0 and a Start on success or -1 and null on
     * failure.
     */
    private Callbacks.Callback2 callback;
    /**
     * True from startLocationUpdates until update removal completes or the settings check ends
     * without resolution; while true, new starts are ignored.
     */
    private boolean requesting;
    /**
     * -1 means no spinner is shown, which makes dismissProgress a no-op.
     */
    private int progressId = -1;
    /**
     * Each delivery goes straight to handleLocation, which removes the updates first, so one run
     * yields one fix.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            super.onLocationResult(locationResult);
            handleLocation(locationResult.getLastLocation());
        }
    };

    public LocationRequestClient(Activity activity) {
        this.activity = activity;
        locationClient = LocationServices.getFusedLocationProviderClient(activity);
        settingsClient = LocationServices.getSettingsClient(activity);
        geocoder = new Geocoder(activity);

        // Order matters: buildSettingsRequest embeds locationRequest, so the request must be
        // created first.
        createLocationRequest();
        buildSettingsRequest();
        requesting = false;
    }

    private void buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        settingsRequest = builder.build();
    }

    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        // Values are milliseconds: 10 s normal interval, 5 s fastest.
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @SuppressLint("MissingPermission")
    private void handleLocation(Location location) {
        // Removing updates first keeps later deliveries from re-entering this method and calling
        // the callback again.
        stopLocationUpdates();
        if (null == location) {
            dismissProgress();
            if (null != callback) {
                callback.onDone( -1, null );
            }
            return;
        }

        final Start start = new Start();
        LatLng latLng = new LatLng( location.getLatitude(), location.getLongitude() );
        List<Address> address;
        try {
            // Asks for at most one address; on IOException or an empty result, center and address
            // stay unset, but the POI lookup below still runs.
            address = geocoder.getFromLocation( latLng.latitude, latLng.longitude, 1);
            if( null != address && !address.isEmpty() ) {
                // Joined as "lat,lng", so latitude 37.5 and longitude 127.0 give "37.5,127.0".
                start.center = latLng.latitude + "," + latLng.longitude;
                start.address = (null == address.get(0) ? "" : Utils.getPlaceAddress(address.get(0).getAddressLine(0)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        GetLocationWorker.getInstance().gets(new GetLocationWorker.Item(latLng.latitude, latLng.longitude, "", new GetLocationWorker.OnLocationResultListener() {
            @Override
            public void onDone(JSONObject jo) {
                // In this case the progress is hidden and the failure is reported.
                if (null == jo || null == jo.toString()) {
                    dismissProgress();
                    if (null != callback) {
                        callback.onDone(-1, null);
                    }
                    return;
                }
                Gson gson = new Gson();
                // Parses the worker's JSON into CDLocationResult; a missing rs or poi leaves
                // start.poi null, yet the result is still reported with code 0.
                CDLocationResult result = gson.fromJson(jo.toString(), CDLocationResult.class);
                Poi poi = null;
                if (null != result) {
                    Rs rs = result.rs;
                    if (null != rs) poi = rs.poi;
                }
                start.poi = (null == poi ? null : new POI(poi.a1, poi.a2, poi.a3, "", poi.poi, poi.lat, poi.lng));
                dismissProgress();
                if (null != callback) {
                    callback.onDone(0, start);
                }
            }

            @Override
            public void onError(int err) {
                dismissProgress();
                if (null != callback) {
                    callback.onDone(-1, null);
                }
            }
        }));
    }

    private String getStringOrEmpty(int resourceId) {
        return null != activity ? activity.getString(resourceId) : "";
    }

    private void dismissProgress() {
        // Hides only a spinner this client showed, then resets the id so a repeated call does
        // nothing.
        if (-1 != progressId && activity instanceof BaseActivityV2) {
            ((BaseActivityV2) activity).hideProgress(progressId);
        }
        progressId = -1;
    }

    private boolean hasLocationPermission() {
        try {
            // Both fine and coarse location are passed to the check; any exception is treated as
            // not granted.
            return null != activity &&
                    Permissions.isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        } catch(Exception ignore) {}
        return false;
    }

    // 0 means the permission was granted
    private void requestLocationAfterPermission(final Callbacks.Callback2 callback, int result) {
        // Any other result drops the request without invoking the location callback.
        if (0 == result) {
            requestLocation( callback );
        }
    }

    /**
     * Only an OK dismissal of the explanation dialog triggers the system permission request, whose
     * outcome maps to 0 for granted and -1 for denied; cancel and other results end the flow
     * silently.
     */
    private void requestLocationPermission(final Callbacks.Callback1 callback, int result) {
        switch (result) {
            case Activity.RESULT_OK: {
                Permissions.with(activity)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {
                                if (null != callback) callback.onDone(-1);
                            }

                            @Override
                            public void onPermissionGranted() {
                                if (null != callback) callback.onDone(0);
                            }
                        })
                        .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        .check();
                return;
            }

            case Activity.RESULT_CANCELED:
            default:
                return;
        }
    }

    private void onSettingsSatisfied(LocationSettingsResponse response) {
        // Updates are delivered on the calling thread's looper; this runs from an activity-scoped
        // Task listener on the main thread.
        locationClient.requestLocationUpdates( locationRequest, locationCallback, Looper.myLooper() );
    }

    private void onSettingsFailed(Exception e) {
        // Treats every failure as an ApiException in order to read its status code.
        int statusCode = ((ApiException)e).getStatusCode();
        // The spinner is hidden before any resolution dialog appears; on RESOLUTION_REQUIRED,
        // requesting stays true until onResult clears it.
        dismissProgress();
        switch (statusCode) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
                ResolvableApiException rae = (ResolvableApiException)e;
                try {
                    // The user's answer comes back to the host activity under
                    // REQUEST_CHECK_SETTINGS and must be forwarded to onResult.
                    rae.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS );
                } catch (IntentSender.SendIntentException sie) {
                    sie.printStackTrace();
                    requesting = false;
                    if (null != callback) {
                        callback.onDone(-1, null);
                    }
                }
                return;
            }

            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                // Settings cannot be changed here, so the run ends without invoking the callback.
                requesting = false;
                return;

            default:
                requesting = false;
                if (null != callback) {
                    callback.onDone(-1, null);
                }
                return;
        }
    }

    private void onLocationUpdatesRemoved(Task<Void> task) {
        // Clearing the flag only on completion means a start attempted while removal is pending is
        // ignored.
        requesting = false;
    }

    private void showPermissionDialog(final Callbacks.Callback1 callback) {
        // The dismissal result, OK or cancel, goes to requestLocationPermission, which decides
        // whether to ask the system.
        MessageBox.with(activity)
                .setTitle( getStringOrEmpty( R.string.label_permission_setting ) )
                .setMessage( getStringOrEmpty( R.string.msg_permission_request_access_fine_location ) )
                .setButtonType( BaseDialog.BTNType.OKCANCEL )
                .setNagativeButton( getStringOrEmpty( R.string.label_allow_next ) )
                .setOnDismissListener((result)-> requestLocationPermission( callback, result ) )
                .show();
    }

    /**
     * Returns -1 when the host is not a BaseActivityV2, which keeps dismissProgress from hiding
     * anything.
     */
    private int showProgress2() {
        if (activity instanceof BaseActivityV2) {
            return ((BaseActivityV2) activity).showProgress();
        }
        return -1;
    }

    /**
     * After a settings resolution, RESULT_OK clears the guard and restarts with the callback
     * stored earlier; any other result just ends the run.
     */
    public void onResult(int result) {
        if (Activity.RESULT_OK == result) {
            requesting = false;
            startLocationUpdates();
        } else {
            requesting = false;
        }
    }

    @SuppressLint("MissingPermission")
    public void requestLocation(final Callbacks.Callback2 callback) {
        if (null == activity || null == locationClient) return;

        if (false == hasLocationPermission()) {
            // Once granted, requestLocation runs again from the start and rechecks permission.
            showPermissionDialog((result)-> requestLocationAfterPermission(callback, result));
            return;
        }
        startLocationUpdates();
        // The callback is assigned after starting, which is in time because the settings check and
        // location updates complete asynchronously.
        this.callback = callback;
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        // Prevents a second settings check and subscription while a run is in progress.
        if (requesting) return;
        progressId = showProgress2();
        requesting = true;
        settingsClient.checkLocationSettings( settingsRequest )
                .addOnSuccessListener(activity, (response) -> onSettingsSatisfied(response) )
                .addOnFailureListener(activity, (e) -> onSettingsFailed(e));
    }

    public void stopLocationUpdates() {
        // Does nothing when no run is active; otherwise requesting stays true until the removal
        // task completes.
        if (!requesting) return;
        locationClient.removeLocationUpdates( locationCallback )
                .addOnCompleteListener(activity, (task)-> onLocationUpdatesRemoved(task) );
    }
}
