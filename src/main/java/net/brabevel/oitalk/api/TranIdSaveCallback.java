/*
 * Handles the reply to a putBeginTranId request. Success records the tranId for the group locally
 * and reports, an invalid token reauthenticates through TranIdSaveReauth and sends the request
 * again, and other failures report the code and msg.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

class TranIdSaveCallback implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String groupId;
    final String tranId;
    final Callbacks.Callback3 callback;

    TranIdSaveCallback(ApiClient apiClient, String groupId, String tranId, Callbacks.Callback3 callback) {
        this.apiClient = apiClient;
        this.groupId = groupId;
        this.tranId = tranId;
        this.callback = callback;
    }

    @Override
    public void onDone(boolean success, List<?> items, int code, String msg) {
        if (success) {
            // The local save happens before the callback, so the caller sees the tranId already
            // stored.
            DBManager.getInstance().saveTranId(groupId, tranId, false);
            if (callback != null) {
                // Success reports empty strings instead of the response code and msg, so callers
                // get only the result code.
                callback.onDone(apiClient.toResultCode(success), "", "");
            }
            return;
        }
        if (ApiErrorCode.isErrInvalidToken(code)) {
            apiClient.doReAuth(new TranIdSaveReauth(this));
            return;
        }
        if (callback != null) {
            callback.onDone(apiClient.toResultCode(success), code, msg);
        }
    }
}
