/*
 * Keeps one TelephonyManagerInfo per Context in a static map and turns its call-state listening on
 * and off as the caller reports lifecycle events. init registers a context with its callback and
 * silences any entry it replaces. onResume(Context) turns call-state listening on,
 * onDestroy(Context) turns it off, and uninit drops entries. A second path, based on the static
 * instance, has its own listener that filters repeated call states, and it acts only when that
 * instance field is set.
 */
package net.brabevel.common.telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TelephonyManagerHelper {
    /**
     * Entries stay after onDestroy(Context), which only stops listening; only uninit removes them
     * from the map.
     */
    private static Map<Context, TelephonyManagerInfo> infoByContext = new ConcurrentHashMap<>();

    private static TelephonyManagerHelper instance = null;

    private TelephonyManager telephonyManager = null;
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only changes are reported, and lastCallState starts as IDLE. A first IDLE report
            // triggers nothing, while RINGING followed by IDLE gives onCallStateRunning and then
            // onCallStateIdle.
            if (lastCallState != state) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (listener != null)
                            listener.onCallStateIdle();
                        break;

                    case TelephonyManager.CALL_STATE_RINGING:
                        if (listener != null)
                            listener.onCallStateRunning();
                        break;

                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (listener != null)
                            listener.onCallStateOffHook();
                        break;
                }

                lastCallState = state;
            }
        }
    };
    private OnPhoneStateListener listener = null;
    private int lastCallState = TelephonyManager.CALL_STATE_IDLE;

    private static TelephonyManagerInfo findInfo(Context context) {
        // ConcurrentHashMap.get(null) throws NullPointerException, so a null context is answered
        // with null before the lookup.
        return context != null ? infoByContext.get(context) : null;
    }

    private TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    private void setListenFlags(int flags) {
        if (telephonyManager == null)
            return;

        telephonyManager.listen(phoneStateListener, flags);
    }

    public static void init(Context context, OnPhoneStateListener listener) {
        // put returns the entry being replaced. Stopping that entry's listener keeps the old
        // TelephonyManagerInfo from still delivering call states to the old callback.
        TelephonyManagerInfo previous = infoByContext.put(context, new TelephonyManagerInfo(context, listener));
        if (previous != null)
            previous.setPhoneStateListen(PhoneStateListener.LISTEN_NONE);
    }

    public static void initState() {
        if (instance != null) {
            // Resets the change filter, so the next non-IDLE state is reported even if it matches
            // the state seen before.
            instance.lastCallState = TelephonyManager.CALL_STATE_IDLE;
        }
    }

    public static void onDestroy(Context context) {
        TelephonyManagerInfo info = findInfo(context);
        if (info == null)
            return;

        info.setPhoneStateListen(PhoneStateListener.LISTEN_NONE);
    }

    public static void onPause(Context context) {
        findInfo(context);
    }

    public static void onResume() {
        if (instance == null)
            return;

        instance.setListenFlags(PhoneStateListener.LISTEN_CALL_STATE);
    }

    public static void onResume(Context context) {
        TelephonyManagerInfo info = findInfo(context);
        if (info == null)
            return;

        info.setPhoneStateListen(PhoneStateListener.LISTEN_CALL_STATE);
    }

    public interface OnPhoneStateListener {
        void onCallStateIdle();

        void onCallStateOffHook();

        void onCallStateRunning();
    }

    public static void uninit() {
        infoByContext.clear();
    }

    public static void uninit(Context context) {
        // ConcurrentHashMap.containsKey throws on a null key, so the context must be non-null
        // here.
        if (infoByContext.containsKey(context)) {
            // Removes only the map entry; the listen flags on that entry's TelephonyManager are
            // left as they are.
            infoByContext.remove(context);
        }
    }
}
