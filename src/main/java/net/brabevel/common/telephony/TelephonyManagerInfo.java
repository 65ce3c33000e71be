/*
 * Holds the TelephonyManager for one Context together with a callback, and forwards every
 * call-state report to that callback, with RINGING going to onCallStateRunning. Listening is
 * driven through setPhoneStateListen, which onPause, onResume and onDestroy call with LISTEN_NONE
 * or LISTEN_CALL_STATE.
 */
package net.brabevel.common.telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class TelephonyManagerInfo {
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            // Unlike the helper's own listener, this one does not filter repeated states, so every
            // report reaches the callback.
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
        }
    };
    private TelephonyManager telephonyManager = null;
    private TelephonyManagerHelper.OnPhoneStateListener listener = null;

    public TelephonyManagerInfo(Context context, TelephonyManagerHelper.OnPhoneStateListener listener) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.listener = listener;
    }

    public TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    public void onDestroy() {
        // Listening must stop before the manager is cleared. Once the manager is null,
        // setPhoneStateListen returns early and the listener could no longer be unregistered.
        setPhoneStateListen(PhoneStateListener.LISTEN_NONE);
        telephonyManager = null;
        listener = null;
    }

    public void onPause() {
        setPhoneStateListen(PhoneStateListener.LISTEN_NONE);
    }

    public void onResume() {
        setPhoneStateListen(PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void setPhoneStateListen(int flags) {
        // A null manager, after onDestroy or when getSystemService yields none, turns every call
        // into a no-op.
        if (telephonyManager == null) {
            return;
        }
        telephonyManager.listen(phoneStateListener, flags);
    }
}
