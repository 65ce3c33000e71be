package net.brabevel.oitalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Properties;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Account;

public class PhoneStateReceiver extends BroadcastReceiver {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String phoneNumber = "";
    private Account account = null;
    private String callerId = "";
    private String pendingNumber = "";

    private static String PRIMARY_PHONE_NUMBER = "010-0000-0001";
    private static String SECONDARY_PHONE_NUMBER = "010-0000-0002";
    private Properties properties;
    /**
     * Static, so the value is shared by all receiver instances.
     */
    private static String cachedPhoneNumber = "";
    private static final String PROPERTIES_FILE = "rpclient.properties";
    private static final String USER_ID_KEY = "UserID";
    private String userId;


    @Override
    public void onReceive(Context context, Intent intent) {
    }


    /**
     * Forwards res and msg only; the third callback value is dropped.
     */
    private void authenticateFido(Callbacks.Callback2 listener) {

        ApiClient.getInstance().authFido((res, msg, obj) -> {
            if (listener != null) {
                listener.onDone(res, msg);
            }
        });

    }

    /**
     * Passes fetchUsageHistory's result through unchanged.
     */
    private void loadUsageHistory(String destinationNumber, Callbacks.Callback2 listener) {

        fetchUsageHistory(destinationNumber, new Callbacks.Callback2() {
            @Override
            public void onDone(int statusCode, Object result) {

                if (listener != null) {
                    listener.onDone(statusCode , result);
                }
            }
        });

    }


    /**
     * Uses the callerId field, which stays "" unless assigned.
     */
    private void fetchUsageHistory(String destinationNumber, Callbacks.Callback2 listener) {

        ApiClient.getInstance().requestOiCallUsageHistoryReceiver(callerId, destinationNumber, (res, msg, obj) -> {
            if (listener != null) {
                listener.onDone(res, msg);
            }
        });

    }



    /**
     * Uses the device's nation as the default region when formatting to E.164.
     */
    private String toE164Number(String number, Context cxt) {
        String nation = DeviceUtil.getNation(cxt);
        return DeviceUtil.getPhoneNumberE164(number, nation);
    }

    /**
     * Returns "" when properties are not loaded. Properties.getProperty returns null when the key
     * is missing.
     */
    private String getUserId() {
        if (properties != null)
            return properties.getProperty(USER_ID_KEY);
        return "";
    }

    private void handleCallState(Context cxt) {

    }
}
