package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class NoticeFilesRetryCallback implements Callbacks.Callback3 {
    NoticeFilesDeleteListener listener;
    NoticeFilesRetryCallback(NoticeFilesDeleteListener listener) {
        this.listener = listener;
    }
    @Override
    public void onDone(int errCode, Object errMessage, Object item) {
        // An errCode of 0 means re-authentication succeeded, so the deletion is repeated with the
        // saved noticeId, fileList and callback. Other codes go to the caller.
        if (errCode == 0) {
            listener.apiClient.deleteNoticeFiles(listener.noticeId, listener.fileList, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(errCode, errMessage, item);
            }
        }
    }
}
