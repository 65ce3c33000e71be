/*
 * Stand-in (Robolectric shadow) for Google Play services' fused location, which can't be had here.
 * It answers as on a phone with location on: the fused client gives the last location and the
 * location updates of the device's own LocationManager (a test sets them with
 * ShadowLocationManager, e.g. simulateLocation), and the settings client finds the location
 * settings satisfied (its states read from the device's providers). What else it is asked fails as
 * with Play services unreachable. Registered in robolectric.properties.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = LocationServices.class, isInAndroidSdk = false)
public class ShadowLocationServices {

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return fused(activity);
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return fused(context);
    }

    @Implementation
    protected static SettingsClient getSettingsClient(Activity activity) {
        return settings(activity);
    }

    @Implementation
    protected static SettingsClient getSettingsClient(Context context) {
        return settings(context);
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args, String name) {
        return method.getName().equals("equals") ? proxy == args[0]
                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : name;
    }

    private static FusedLocationProviderClient fused(Context context) {
        LocationManager device = context.getSystemService(LocationManager.class);
        // The device's listeners standing for the app's callbacks, so they can be removed again.
        Map<LocationCallback, android.location.LocationListener> updates = new HashMap<>();
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return objectMethod(proxy, method, args, "device location");
                    }
                    if (method.getName().equals("getLastLocation")) {
                        // The last fix is read from the device's GPS provider alone, where Play
                        // services' fused provider would also draw on network and other sources.
                        return Tasks.forResult(device.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                    }
                    if (method.getName().equals("requestLocationUpdates") && args.length == 3
                            && args[1] instanceof LocationCallback) {
                        LocationCallback callback = (LocationCallback) args[1];
                        Looper looper = args[2] != null ? (Looper) args[2] : Looper.getMainLooper();
                        android.location.LocationListener listener = location ->
                                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                        synchronized (updates) {
                            updates.put(callback, listener);
                        }
                        // Of the LocationRequest only the interval is used; its priority and other
                        // settings are ignored, and updates come from GPS alone with no minimum
                        // distance.
                        device.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                ((LocationRequest) args[0]).getIntervalMillis(), 0f, listener, looper);
                        // The fix the device has already comes first, as the fused provider gives it at once.
                        android.location.Location last = device.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (last != null) {
                            new Handler(looper).post(() -> {
                                synchronized (updates) {
                                    if (updates.get(callback) != listener) {
                                        return;
                                    }
                                }
                                listener.onLocationChanged(last);
                            });
                        }
                        return Tasks.forResult(null);
                    }
                    if (method.getName().equals("removeLocationUpdates") && args[0] instanceof LocationCallback) {
                        android.location.LocationListener listener;
                        synchronized (updates) {
                            listener = updates.remove(args[0]);
                        }
                        if (listener != null) {
                            device.removeUpdates(listener);
                        }
                        return Tasks.forResult(null);
                    }
                    // Any other call, such as the PendingIntent or Executor forms of
                    // requestLocationUpdates, fails here with API_NOT_CONNECTED, where Play
                    // services would serve it.
                    return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
                });
    }

    private static SettingsClient settings(Context context) {
        LocationManager device = context.getSystemService(LocationManager.class);
        return (SettingsClient) Proxy.newProxyInstance(SettingsClient.class.getClassLoader(),
                new Class<?>[]{SettingsClient.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return objectMethod(proxy, method, args, "device location settings");
                    }
                    if (method.getName().equals("checkLocationSettings")) {
                        boolean gps = device.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        boolean network = device.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        LocationSettingsStates states = new LocationSettingsStates(gps, network, false,
                                device.getAllProviders().contains(LocationManager.GPS_PROVIDER),
                                device.getAllProviders().contains(LocationManager.NETWORK_PROVIDER), false);
                        // The request passed in is ignored and the check always succeeds, even
                        // with both providers off; Play services would then fail with a resolvable
                        // RESOLUTION_REQUIRED error.
                        return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, states)));
                    }
                    return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
                });
    }
}
