/*
 * Handles a notice-reply sync response: on success it reports the last Api.NoticeReplySync.Data to
 * the callback and then stores its replies on a new thread through NoticeReplySyncTask, while an
 * invalid-token error retries through NoticeReplySyncReAuthCallback.
 */
package net.brabevel.oitalk.api;

import java.util.Iterator;
import java.util.List;

import net.brabevel.common.util.Callbacks;

class NoticeReplySyncListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String noticeId;
    final String partyId;
    final String noticeReplySyncDt;

    NoticeReplySyncListener(ApiClient apiClient, Callbacks.Callback3 callback, String noticeId, String partyId, String noticeReplySyncDt) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.noticeId = noticeId;
        this.partyId = partyId;
        this.noticeReplySyncDt = noticeReplySyncDt;
    }

    @Override
    public void onDone(boolean success, List list, int errorCode, String error) {
        if (success) {
            Api.NoticeReplySync.Data data = null;
            Iterator it = list.iterator();
            while (it.hasNext()) {
                data = (Api.NoticeReplySync.Data) it.next();
            }
            if (this.callback != null) {
                this.callback.onDone(this.apiClient.toResultCode(success), data, "");
            }
            // The callback has already returned when this thread starts, so the replies may not be
            // stored yet when the caller reacts; a null data is still passed along and the task
            // skips it.
            new Thread(new NoticeReplySyncTask(this, data)).start();
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            this.apiClient.doReAuth(new NoticeReplySyncReAuthCallback(this));
        } else if (this.callback != null) {
            this.callback.onDone(this.apiClient.toResultCode(success), Integer.valueOf(errorCode), error);
        }
    }
}
