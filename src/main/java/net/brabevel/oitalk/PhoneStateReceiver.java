/*
 * Looks up incoming calls while the phone rings and shows a caller popup when the server
 * recognises the number. A ringing broadcast with a number is converted to E.164 form using the
 * device's nation and sent to the call usage history API. If that API succeeds with receiver call
 * data and overlay drawing is allowed, InboundCallingService is started in the foreground from the
 * main thread with the view name and call type. The number passes from onReceive to
 * handleCallState through the phoneNumber field.
 */
package net.brabevel.oitalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.Properties;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.oiphone.inbound.InboundCallingService;

public class PhoneStateReceiver extends BroadcastReceiver {
    /**
     * Makes sure the service is started on the main thread, whatever thread delivers the server
     * callback.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set on each ringing broadcast and read by handleCallState on the same instance.
     */
    private String phoneNumber = "";
    private Account account = null;
    private String callerId = "";
    private String pendingNumber = "";

    private static String PRIMARY_PHONE_NUMBER = "010-0000-0001";
    private static String SECONDARY_PHONE_NUMBER = "010-0000-0002";
    private Properties properties;
    private static String cachedPhoneNumber = "";
    private static final String PROPERTIES_FILE = "rpclient.properties";
    private static final String USER_ID_KEY = "UserID";
    private String userId;


    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a ringing call with a known number is looked up; the popup removes itself when the
        // call state changes again.
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())
                || !TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE)))
            return;

        // The platform may omit the incoming number; then nothing is looked up.
        phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (phoneNumber == null || phoneNumber.isEmpty())
            return;

        handleCallState(context);
    }


    private void authenticateFido(Callbacks.Callback2 listener) {

        ApiClient.getInstance().authFido((res, msg, obj) -> {
            if (listener != null) {
                listener.onDone(res, msg);
            }
        });

    }

    /**
     * Forwards the status code and result from fetchUsageHistory unchanged.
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


    private void fetchUsageHistory(String destinationNumber, Callbacks.Callback2 listener) {

        // Only the status and the result object are passed on; the third callback value is
        // dropped.
        ApiClient.getInstance().requestOiCallUsageHistoryReceiver(callerId, destinationNumber, (res, msg, obj) -> {
            if (listener != null) {
                listener.onDone(res, msg);
            }
        });

    }



    /**
     * The number is formatted for the nation the device reports, so a local number gains that
     * country's code.
     */
    private String toE164Number(String number, Context cxt) {
        String nation = DeviceUtil.getNation(cxt);
        return DeviceUtil.getPhoneNumberE164(number, nation);
    }

    private String getUserId() {
        if (properties != null)
            return properties.getProperty(USER_ID_KEY);
        return "";
    }

    /**
     * Asks the server whether the ringing number is a group number calling for a member, and if
     * so shows who asked for the call over the ringing screen (needs the overlay permission, as
     * the outgoing popup does).
     */
    private void handleCallState(Context cxt) {
        // The callback runs after onReceive has returned, so it keeps the application context
        // rather than the broadcast's context.
        final Context appContext = cxt.getApplicationContext();
        loadUsageHistory(toE164Number(phoneNumber, cxt), (res, data) -> {
            // A failure, or data of any other type, shows nothing.
            if (res != 0 || !(data instanceof Api.oiCallLogReceiver.Data))
                return;

            final Api.oiCallLogReceiver.Data info = (Api.oiCallLogReceiver.Data) data;
            // Before M the overlay permission needs no runtime check, so the popup is always
            // allowed there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(appContext))
                return;

            mainHandler.post(() -> {
                Intent service = new Intent(appContext, InboundCallingService.class);
                service.putExtra(InboundCallingService.EXTRA_NAME, info.view_name);
                service.putExtra(InboundCallingService.EXTRA_CALL_TYPE, info.call_type);
                ContextCompat.startForegroundService(appContext, service);
            });
        });
    }
}
