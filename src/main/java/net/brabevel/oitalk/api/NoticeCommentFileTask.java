package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.media.MediaStoreUtil;

/**
 * 알림 응답 댓글 추가시 첨부 데이터를 처리하는 백그라운드 업무 Runnable 클래스
 */
class NoticeCommentFileTask implements Runnable {
    final NoticeCommentFileListener listener;
    final List results;
    final boolean success;

    NoticeCommentFileTask(final NoticeCommentFileListener l, final List r, final boolean isSuccess){
        listener = l;
        results = r;
        success = isSuccess;
    }

    @Override
    public void run() {
        // 받은 목록의 마지막 첨부 데이터를 sqlite에 저장한다.
        _File result = null;
        // Only the last attachment in the list is saved. An empty list leaves result null and
        // skips the insert.
        for (int i=0; i<results.size(); i++){
            result = (_File) results.get(i);
        }
        if (result != null) {
            try {
                DBManager.getInstance().beginTransaction();
                DBManager.getInstance().insertNoticeReplyCommentFile(result, listener.noticeId, listener.commentId, listener.writerId,
                                                                        listener.writerName, listener.fileUrl);    // 알림 댓글 첨부 데이터 저장하기
                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                // The transaction is always ended, even if the insert throws. A throw also skips
                // the file deletion and the callback below.
                DBManager.getInstance().endTransaction();
            }
        }

        // Runs whether or not an attachment was saved.
        MediaStoreUtil.deletes(App.context(), listener.localPath, listener.thumbPath);   // 서버 요청 성공한 경우 로컬 사진/동영상 파일 삭제하기

        if (listener.callback != null){
            listener.callback.onDone(listener.apiClient.toResultCode(success), result, "");
        }
    }
}
