/*
 * Continues a timeline reply sync after re-authentication. Result code 0 calls getListNoticeReply
 * again with the stored timelineId, partyId, timelineReplySyncDt and callback, and any other code
 * is forwarded unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ReAuthRetryListNoticeReply implements Callbacks.Callback3 {

    final TimelineReplySyncListener listener;

    ReAuthRetryListNoticeReply(TimelineReplySyncListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object result, Object extra) {
        if (resultCode == 0) {
            this.listener.apiClient.getListNoticeReply(this.listener.timelineId, this.listener.partyId, this.listener.timelineReplySyncDt, this.listener.callback);
        } else if (this.listener.callback != null) {
            this.listener.callback.onDone(resultCode, result, extra);
        }

    }
}
