package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * Retries getNoticeReply for the stored replyId after a 0 re-auth result; otherwise passes the
 * failure through.
 */
class NoticeReplyGetReAuthCallback implements Callbacks.Callback3 {
    NoticeReplyGetResponse response;

    NoticeReplyGetReAuthCallback(NoticeReplyGetResponse response) {
        this.response = response;
    }

    @Override
    public void onDone(int resultCode, Object o, Object o2) {
        if (resultCode == 0) {
            response.apiClient.getNoticeReply(response.replyId, response.callback);
        } else {
            if (response.callback != null) {
                response.callback.onDone(resultCode, o, o2);
            }
        }
    }
}
