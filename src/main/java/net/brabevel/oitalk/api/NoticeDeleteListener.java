/*
 * Handles the response to deleting a notice in a group and party. On success, the notice and the
 * matching party-news entry are removed from the local database before the callback is told. A
 * token error re-authenticates with a NoticeDeleteRetry. Other failures report the status and
 * message to the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

class NoticeDeleteListener implements ApiClient.OnResponseListener {

    final ApiClient apiClient;
    final String groupId;
    final String partyId;
    final String noticeId;
    final Callbacks.Callback3 callback;

    NoticeDeleteListener(ApiClient apiClient, String groupId, String partyId, String noticeId, Callbacks.Callback3 callback) {
        this.apiClient = apiClient;
        this.groupId = groupId;
        this.partyId = partyId;
        this.noticeId = noticeId;
        this.callback = callback;
    }

    @Override
    public void onDone(boolean success, List<?> list, int status, String statusMessage) {
        if (success) {
            // Both local deletes run inside onDone and before the callback, so a caller that
            // reloads in its callback finds the rows already gone.
            DBManager.getInstance().deleteNotice(groupId, partyId, noticeId);
            DBManager.getInstance().deletePartyNews(groupId, partyId, noticeId);
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), status, statusMessage);

            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(status)) {
                apiClient.doReAuth(new NoticeDeleteRetry(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), status, statusMessage);
                }
            }
        }
    }

}
