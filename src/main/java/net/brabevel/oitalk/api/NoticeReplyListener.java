package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * Listener for reading notice replies for one party and sync time. It keeps the notice, party id
 * and sync time so a retry after re-authentication fetches the same replies.
 */
class NoticeReplyListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String noticeId;
    final String partyId;
    final String replySyncDt;

    NoticeReplyListener(ApiClient apiClient, Callbacks.Callback3 callback, String noticeId, String partyId, String replySyncDt) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.noticeId = noticeId;
        this.partyId = partyId;
        this.replySyncDt = replySyncDt;
    }

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String errorMessage) {
        if (success) {
            Api.NoticeReplyGet.Data data = null;
            // Only the last element is used; an empty list passes null data to the callback.
            for (int i = 0; i < results.size(); i++) {
                data = (Api.NoticeReplyGet.Data) results.get(i);
            }
            if (this.callback != null) {
                this.callback.onDone(this.apiClient.toResultCode(success), data, "");
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            this.apiClient.doReAuth(new NoticeReplyRetryCallback(this));
        } else if (this.callback != null) {
            this.callback.onDone(this.apiClient.toResultCode(success), errorCode, errorMessage);
        }
    }
}
