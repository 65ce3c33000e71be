package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class NoticeReplyFileReauth implements Callbacks.Callback3 {
    final NoticeReplyFileUpload owner;

    NoticeReplyFileReauth(NoticeReplyFileUpload owner) {
        this.owner = owner;
    }

    @Override
    public void onDone(int code, Object arg1, Object arg2) {
        // On reauth success the upload is resent with the same IDs, file name, media, filename and
        // callback.
        if (code == 0) {
            owner.apiClient.noticeReplyFileAdd(owner.groupId, owner.partyId, owner.noticeId, owner.commentId, owner.orgFilePath, owner.thumFilePath, owner.filename, owner.callback);
            return;
        }
        if (owner.callback != null) {
            owner.callback.onDone(code, arg1, arg2);
        }
    }
}
