/*
 * Handles the reply to adding an attachment to a notice reply comment. On success,
 * NoticeCommentFileTask stores the file and deletes the local copies on a background thread. An
 * invalid-token error re-authenticates through NoticeCommentFileReAuthCallback, which repeats the
 * request from the stored fields. Other failures reach the callback with the error code and
 * message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * 알림응답 댓글 추가시 첨부 데이터 API 응답 리스너 클래스
 */
class NoticeCommentFileListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String noticeId;
    final String commentId;
    final String writerId;
    final String writerName;
    final String fileUrl;
    final String localPath;
    final String thumbPath;
    final Callbacks.Callback3 callback;
    /**
     * Passed back unchanged to noticeCommentFileAdd on a retry; nothing else in this class reads
     * it.
     */
    final String extra;

    NoticeCommentFileListener(final ApiClient api, final String nid, final String rid, final String wid, final String wname,
                           final String fu, final String p, final String tp, final Callbacks.Callback3 callback, final String extra){
        apiClient = api;
        noticeId = nid; commentId = rid; writerId = wid; writerName = wname; fileUrl = fu; localPath = p; thumbPath = tp;
        this.callback = callback;
        this.extra = extra;
    }

    @Override
    public void onDone(final boolean isSuccess, final List<?> result, final int errCode, final String errMsg) {
        if (isSuccess){
            // The task, not this method, reports the result to the callback.
            ThreadUtil.runOnBackgroundThread(new NoticeCommentFileTask(this, result, isSuccess));
            return;
        }
        else {
            if (ApiErrorCode.isErrInvalidToken(errCode)) { // 인증 토큰값이 유효하지 않은 경우, 재 인증 진행
                apiClient.doReAuth(new NoticeCommentFileReAuthCallback(this));
                return;
            }
        }

        //알림응답 댓글 첨부 데이터 추가 요청이 실패한 경우
        if (callback != null) {
            callback.onDone(apiClient.toResultCode(isSuccess), errCode, errMsg);
        }
    }
}
