package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * Handles the response to adding a notice. Kind, title and content are kept so the add can be
 * repeated after re-auth.
 */
class NoticesListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String groupId;
    final String partyId;
    final int kind;
    final String title;
    final String content;

    NoticesListener(ApiClient apiClient, Callbacks.Callback3 callback, String groupId, String partyId, int kind, String title, String content) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.groupId = groupId;
        this.partyId = partyId;
        this.kind = kind;
        this.title = title;
        this.content = content;
    }

    @Override
    public void onDone(boolean isSuccess, List<?> results, int errorCode, String message) {
        if (isSuccess) {
            Api.Notices data = null;
            // Only the last result is returned. Nothing is stored, so the callback runs on the
            // calling thread.
            for(int i=0;i<results.size();i++) data = (Api.Notices) results.get(i);

            if(null != callback) {
                callback.onDone(apiClient.toResultCode(isSuccess), data, "");
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new NoticesRetryCallback(this));
        } else {
            if(null != callback) {
                callback.onDone(apiClient.toResultCode(isSuccess), errorCode, message);
            }
        }
    }
}
