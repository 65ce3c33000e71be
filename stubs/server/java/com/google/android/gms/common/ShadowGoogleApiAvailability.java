/*
 * Stand-in (Robolectric shadow) for Google Play services on the device, which can't be had here:
 * the device answers that Play services are present and up to date, so the app's FCM code
 * (common.fcm.FCMBuilder) goes on to ask for a push token. Registered with
 * @Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class}); a run
 * without it takes the app's own error path (Play services missing).
 */
package com.google.android.gms.common;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
public class ShadowGoogleApiAvailability {

    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    @Implementation
    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
