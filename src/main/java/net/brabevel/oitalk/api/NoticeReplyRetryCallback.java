package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class NoticeReplyRetryCallback implements Callbacks.Callback3 {
    final NoticeReplyListener owner;

    @Override
    public void onDone(int resultCode, Object payload, Object errorDescription) {
        // Result 0 from re-authentication refetches the same notice replies for the same party and
        // sync time; anything else is forwarded.
        if (resultCode == 0) {
            owner.apiClient.getNoticeReply(owner.noticeId, owner.partyId, owner.replySyncDt, owner.callback);
        } else if (owner.callback != null) {
            owner.callback.onDone(resultCode, payload, errorDescription);
        }
    }

    NoticeReplyRetryCallback(NoticeReplyListener owner) {
        this.owner = owner;
    }
}
