package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * 알림 응답 댓글 추가시 첨부 데이터 API 재 인증 응답 콜백 클래스
 */
class NoticeCommentFileReAuthCallback implements Callbacks.Callback3 {
    final NoticeCommentFileListener listener;

    NoticeCommentFileReAuthCallback(final NoticeCommentFileListener l){ listener = l; }

    @Override
    public void onDone(final int resultCode, final Object result, final Object extra) {
        // Code 0 repeats the upload with all captured fields, including the local and thumbnail
        // paths, and the same callback. Other codes go to the caller.
        if (resultCode == 0){ // 재 인증 성공
            listener.apiClient.noticeCommentFileAdd(listener.noticeId, listener.commentId, listener.writerId, listener.writerName,
                                                    listener.fileUrl, listener.localPath, listener.thumbPath, listener.extra, listener.callback); // 재 호출
        }
        else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, result, extra);
            }
        }
    }
}
