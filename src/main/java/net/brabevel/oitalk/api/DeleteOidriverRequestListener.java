/*
 * Handles the response to an oidriver request deletion. On success it stores the returned call-log
 * row in the local database and reports that row. On an invalid token it re-authenticates and lets
 * DeleteOidriverRequestRetry resend; on any other failure it reports the error code.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

class DeleteOidriverRequestListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 resultCallback;
    final String requestId;

    DeleteOidriverRequestListener(ApiClient apiClient, Callbacks.Callback3 resultCallback, String requestId) {
        this.apiClient = apiClient;
        this.resultCallback = resultCallback;
        this.requestId = requestId;
    }

    @Override
    public void onDone(boolean ok, List<?> lists, int errorCode, String message) {
        if (ok) {
            Api.OidriverCallLogInfo.Data data = null;
            // Only the last element is kept; an empty list leaves data null, which skips the
            // insert below and reports null.
            for (int i = 0; i < lists.size(); i++) {
                data = (Api.OidriverCallLogInfo.Data) lists.get(i);
            }
            if (data != null) {
                DBManager.getInstance().insertOidriverCallLog(data.row, true);
            }
            if (resultCallback != null) {
                // The success callback gets the stored row rather than the whole Data object, and
                // an empty string instead of the server message.
                resultCallback.onDone(apiClient.toResultCode(ok), data != null ? data.row : null, "");
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            // After re-auth, DeleteOidriverRequestRetry decides whether to resend using requestId.
            apiClient.doReAuth(new DeleteOidriverRequestRetry(this));
        } else if (resultCallback != null) {
            resultCallback.onDone(apiClient.toResultCode(ok), errorCode, message);
        }
    }
}
