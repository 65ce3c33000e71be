/*
 * Answers connectivity questions through the Android ConnectivityManager. getActiveNetworkType
 * reports the active network's type, isConnected treats any non-null type as connected, and
 * isNetworkRoaming combines the active network type with TelephonyManager's roaming flag.
 */
package net.brabevel.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import net.brabevel.common.Debug;

public class NetworkUtil {
    public static int TYPE_NOT_CONNECTED = 0;
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;

    /**
     * Returns the platform ConnectivityManager type constant of the active network. It returns
     * null when the service is missing or no network is active, so callers must check for null
     * before unboxing.
     */
    public static Integer getActiveNetworkType(Context context) {
        ConnectivityManager connectivityManager;
        connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if(connectivityManager == null){
            Debug.warning("couldn't get connectivity manager");
            return null;
        }
        NetworkInfo active = connectivityManager.getActiveNetworkInfo();
        if(active == null){
            return null;
        }
        return active.getType();
    }

    public static boolean isConnected(Context ctx) {
        return getActiveNetworkType(ctx) != null;
    }

    public static boolean isNetworkRoaming(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm == null){
            return false;
        }
        final NetworkInfo active = cm.getActiveNetworkInfo();
        // Roaming counts only when the active network is mobile; a roaming flag while on Wi-Fi or
        // offline still yields false.
        boolean isMobile = active != null && active.getType() == ConnectivityManager.TYPE_MOBILE ;
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if(isMobile && tm.isNetworkRoaming()) {
            return true;
        }
        return false;
    }
}
