/*
 * Carries a parking phone settings request's inputs and routes its reply: success hands the items
 * to ParkingPhoneSaveTask on a background thread, an invalid-token error retries after
 * re-authentication via ParkingPhoneSettingsReAuthCallback, and other failures call back at once
 * with the int error code.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class ParkingPhoneSettingsResponse implements ApiClient.OnResponseListener {
    ApiClient apiClient;
    /**
     * ParkingPhoneSaveTask compares this against each returned group user's id to decide whether
     * to update that user in the group.
     */
    String userId;
    Callbacks.Callback3 callback;
    boolean enabled;
    List extendCars;

    ParkingPhoneSettingsResponse(ApiClient apiClient, String userId, Callbacks.Callback3 callback, boolean enabled, List extendCars) {
        this.apiClient = apiClient;
        this.userId = userId;
        this.callback = callback;
        this.enabled = enabled;
        this.extendCars = extendCars;
    }

    @Override
    public void onDone(boolean success, List<?> items, int errCode, String errMsg) {
        if (success) {
            ThreadUtil.runOnBackgroundThread(new ParkingPhoneSaveTask(this, items, success));
        } else {
            if (ApiErrorCode.isErrInvalidToken(errCode)) {
                apiClient.doReAuth(new ParkingPhoneSettingsReAuthCallback(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errCode, errMsg);
                }

            }
        }
    }
}
