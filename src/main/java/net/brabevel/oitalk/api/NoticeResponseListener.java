/*
 * Handles the response to a notice fetch. Success saves through a NoticeSaveTask on a background
 * thread. An invalid-token error re-authenticates, and a NoticeRetryCallback then repeats
 * getNotice with the stored arguments. Any other error is reported to resultCallback after an
 * optional local cleanup.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.database.DBManager;

class NoticeResponseListener implements ApiClient.OnResponseListener {

    final ApiClient apiClient;
    /**
     * The update date the caller last saw; NoticeSaveTask compares it with the fetched notice to
     * decide whether replies are replaced.
     */
    final String previousUpdateDt;
    final String partyId;
    final String noticeId;
    final Callbacks.Callback3 resultCallback;
    final String groupId;
    final int newVer;
    final String lastTranId;

    NoticeResponseListener(ApiClient apiClient, String previousUpdateDt, String partyId, String noticeId, Callbacks.Callback3 resultCallback, String groupId, int newVer, String lastTranId) {
        this.apiClient = apiClient;
        this.previousUpdateDt = previousUpdateDt;
        this.partyId = partyId;
        this.noticeId = noticeId;
        this.resultCallback = resultCallback;
        this.groupId = groupId;
        this.newVer = newVer;
        this.lastTranId = lastTranId;
    }



    @Override
    public void onDone(boolean resultSuccess, List<?> results, int errorCode, String description) {
        if (resultSuccess) {
            ThreadUtil.runOnBackgroundThread(new NoticeSaveTask(this, results, resultSuccess));

        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new NoticeRetryCallback(this));

            } else {
                // Only error code -32 triggers cleanup: the notice and its party news entry are
                // deleted on the thread delivering this response, and the error is still reported
                // afterwards.
                switch (errorCode) {
                    case -32:
                        DBManager.getInstance().deleteNotice(groupId, partyId, noticeId);
                        DBManager.getInstance().deletePartyNews(groupId, partyId, noticeId);
                        break;
                }

                if (resultCallback != null)
                    resultCallback.onDone(apiClient.toResultCode(resultSuccess), errorCode, description);
            }

        }
    }

}
