/*
 * Stand-in (Robolectric shadow) for Google Play services' fused location, which can't be had here:
 * the fused client answers the last location from the device's own LocationManager (a test sets it
 * with ShadowLocationManager); what else it is asked fails as with Play services unreachable.
 * Registered in robolectric.properties.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;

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

    private static FusedLocationProviderClient fused(Context context) {
        LocationManager device = context.getSystemService(LocationManager.class);
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "device location";
                    }
                    if (method.getName().equals("getLastLocation")) {
                        return Tasks.forResult(device.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                    }
                    return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
                });
    }
}
