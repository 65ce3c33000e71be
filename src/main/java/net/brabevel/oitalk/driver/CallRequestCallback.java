/*
 * Handles the server reply to a call request. It stores the call log on the fragment, which is
 * null on failure or an empty result, then passes the raw code and result to
 * CallRequestResultRunnable on the UI thread.
 */
package net.brabevel.oitalk.driver;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.OidriverCallLog;

class CallRequestCallback implements Callbacks.Callback3 {
    final DriverFragment fragment;
    /**
     * Progress id from App.showProgress; the result runnable hides progress only when this is not
     * -1.
     */
    final int showProgress;

    CallRequestCallback(DriverFragment fragment, int showProgress) {
        this.fragment = fragment;
        this.showProgress = showProgress;
    }

    @Override
    public void onDone(int resultCode, Object resultObject, Object extra) {
        OidriverCallLog callLog = (resultCode == Callbacks.SUCCESS && resultObject != null)
                ? (OidriverCallLog) resultObject : null;
        // Stored before the UI step, off the UI thread.
        fragment.setCallLog(callLog);
        fragment.runOnUiThread(new CallRequestResultRunnable(this, resultCode, resultObject));
    }
}
