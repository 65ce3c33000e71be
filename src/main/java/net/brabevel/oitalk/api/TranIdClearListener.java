/*
 * Handles the response to the putEndTranId request for groupId and tranId. Success calls
 * DBManager.deletedTranId and reports toResultCode of the flag with two empty strings. An
 * invalid-token code starts reauthentication with TranIdClearRetryCallback, which resends
 * putEndTranId. Other failures report the code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

class TranIdClearListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 resultCallback;
    final String groupId, tranId;

    TranIdClearListener(ApiClient apiClient, Callbacks.Callback3 resultCallback, String groupId, String tranId) {
        this.apiClient = apiClient;
        this.resultCallback = resultCallback;
        this.groupId = groupId;
        this.tranId = tranId;
    }

    @Override
    public void onDone(boolean flag, List<?> result, int res, String message) {
        if (flag) {
            // deletedTranId takes no arguments, so groupId and tranId are not used here; they are
            // kept for the retry.
            DBManager.getInstance().deletedTranId();
            if (resultCallback != null) {
                resultCallback.onDone(apiClient.toResultCode(flag), "", "");
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(res)) {
                apiClient.doReAuth(new TranIdClearRetryCallback(this));
            } else {
                if (resultCallback != null) {
                    resultCallback.onDone(apiClient.toResultCode(flag), res, message);
                }
            }
        }
    }
}
