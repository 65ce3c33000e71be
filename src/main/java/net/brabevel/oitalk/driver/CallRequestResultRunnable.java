/*
 * Shows the outcome of a call request on the UI thread. On success it dials the fragment's default
 * phone number. On failure the result object is read as an int error code, defaulting to -1. Code
 * -4907 shows msg_hint_setting_start, and any other code shows the generic failure message.
 * Afterwards a shown progress indicator is hidden.
 */
package net.brabevel.oitalk.driver;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.dialog.MessageBox;

class CallRequestResultRunnable implements Runnable {
    final CallRequestCallback callback;
    final int resultCode;
    final Object result;

    CallRequestResultRunnable(CallRequestCallback callback, int resultCode, Object result) {
        this.callback = callback;
        this.resultCode = resultCode;
        this.result = result;
    }

    @Override
    public void run() {
        if (resultCode == Callbacks.SUCCESS) {
            // The number is recomputed here from the driver record at the moment the reply
            // arrives.
            CommonUtil.actionCall(callback.fragment.getLifecycleActivity(), callback.fragment.getDefaultPhoneNumber());
        } else {
            int errorCode = result != null ? (int) result : -1;
            MessageBox.showMessage(callback.fragment.getLifecycleActivity(),
                    callback.fragment.getString(errorCode == -4907 ? R.string.msg_hint_setting_start : R.string.msg_driver_request_failed));
        }

        // A progress id of -1 means none was shown, so nothing is hidden.
        if (callback.showProgress != -1) {
            App.hideProgress(callback.fragment.getLifecycleActivity(), -1);
        }
    }
}
