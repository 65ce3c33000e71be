/*
 * Stand-in (Robolectric shadow) for Firebase Cloud Messaging on the device, which can't be had
 * here (in the library's package, as its constructor takes package-private types):
 * FirebaseMessaging.getInstance().getToken() hands on this device's registration token
 * without Google's servers. The app sends it to the stub server (device info of auth2 /
 * updateDevice), which keeps the pushes for that token in its PushBox:
 * server.push.await(ShadowFirebaseMessaging.token(), ms). Registered together with
 * ShadowGoogleApiAvailability through @Config(shadows = ...).
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.datatransport.TransportFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.installations.FirebaseInstallationsApi;

import java.util.UUID;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = FirebaseMessaging.class, isInAndroidSdk = false)
public class ShadowFirebaseMessaging {
    private static FirebaseMessaging instance;
    private static String token;

    /** The registration token of this (test) device; a new one for each test. */
    public static synchronized String token() {
        if (token == null) {
            token = "fcm-" + UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    @Implementation
    protected static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            // The real constructor wires up Firebase's own components; the shadow's
            // __constructor__ below leaves it out.
            instance = ReflectionHelpers.callConstructor(FirebaseMessaging.class,
                    ClassParameter.from(FirebaseApp.class, null),
                    ClassParameter.from(FirebaseInstanceIdInternal.class, null),
                    ClassParameter.from(FirebaseInstallationsApi.class, null),
                    ClassParameter.from(TransportFactory.class, null),
                    ClassParameter.from(Subscriber.class, null),
                    ClassParameter.from(Metadata.class, null),
                    ClassParameter.from(GmsRpc.class, null),
                    ClassParameter.from(Executor.class, null),
                    ClassParameter.from(Executor.class, null));
        }
        return instance;
    }

    @Implementation
    protected void __constructor__(FirebaseApp app, FirebaseInstanceIdInternal iid, FirebaseInstallationsApi fis,
                                   TransportFactory transportFactory, Subscriber subscriber, Metadata metadata,
                                   GmsRpc gmsRpc, Executor taskExecutor, Executor fileIoExecutor) {
    }

    @Implementation
    protected Task<String> getToken() {
        return Tasks.forResult(token());
    }

    @Implementation
    protected boolean isAutoInitEnabled() {
        return true;
    }

    @Resetter
    public static synchronized void reset() {
        instance = null;
        token = null;
    }
}
