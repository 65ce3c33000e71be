package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.model.Start;

/**
 * Handles the putOidriver response. It keeps the request fields, including keepCache, so a re-auth
 * can resend the same update.
 */
class OidriverInfoListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    /**
     * Boxed, so it can be null; it is passed to putOidriver on retry as it is.
     */
    final Boolean isEnabled;
    final Start start;
    final String oidriverName;
    final String oidriverPhone;
    final String oidriverId;
    final boolean keepCache;
    final Callbacks.Callback3 callback;

    OidriverInfoListener(ApiClient apiClient, boolean keepCache, Callbacks.Callback3 callback, String oidriverId, String oidriverName, String oidriverPhone, Boolean isEnabled, Start start) {
        this.apiClient = apiClient;
        this.keepCache = keepCache;
        this.callback = callback;

        this.oidriverId = oidriverId;
        this.oidriverName = oidriverName;
        this.oidriverPhone = oidriverPhone;
        this.isEnabled = isEnabled;
        this.start = start;
    }

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String error) {
        // Success is handed to OidriverInfoSaveTask on a background thread, which updates the
        // account and calls the callback.
        if (success) {
            ThreadUtil.runOnBackgroundThread(new OidriverInfoSaveTask(this, results, success));
        } else {
            // Invalid token: re-auth and retry.
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new OidriverInfoReAuthCallback(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errorCode, error);
                }
            }
        }
    }
}
