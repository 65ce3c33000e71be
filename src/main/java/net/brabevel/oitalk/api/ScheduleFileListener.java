/*
 * Handles the reply to adding an attachment to a schedule. On success, ScheduleFileTask saves the
 * file record and removes local media on a background thread. An invalid-token error
 * re-authenticates through ScheduleFileReAuthCallback, which resends scheduleFileAdd with these
 * fields. Any other failure reaches the callback with the error code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * 일정 첨부 데이터 API 응답 리스너 클래스
 */
class ScheduleFileListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String scheduleId;
    final String userId;
    final String title;
    final String content;
    final boolean fromCamera; // 카메라에서 찍은 사진/동영상인지
    final String localPath;
    final String mediaPath; // 미디어 폴더 저장 파일 경로
    final String thumbPath;
    final Callbacks.Callback3 callback;
    /**
     * Only forwarded to scheduleFileAdd on a retry; the success path does not read it.
     */
    final boolean notify;

    ScheduleFileListener(final ApiClient api, final String sid, final String uid, final String t, final String content,
                         final boolean fromCamera, final String lp, final String mp, final String tp,
                         final Callbacks.Callback3 cb, final boolean notify){
        apiClient = api;
        scheduleId = sid; userId = uid; title = t; this.content = content; this.fromCamera = fromCamera;
        localPath = lp; mediaPath = mp; thumbPath = tp;
        callback = cb;
        this.notify = notify;
    }

    @Override
    public void onDone(final boolean isSuccess, final List<?> result, final int errCode, final String errMsg) {
        if (isSuccess){
            // The task calls the callback after the database write and file cleanup, so this
            // method returns without reporting.
            ThreadUtil.runOnBackgroundThread(new ScheduleFileTask(this, result, isSuccess));
            return;
        }
        else {
            if (ApiErrorCode.isErrInvalidToken(errCode)) { // 인증 토큰값이 유효하지 않은 경우, 재 인증 진행
                apiClient.doReAuth(new ScheduleFileReAuthCallback(this));
                return;
            }
        }

        //일정 첨부 데이터 추가 요청이 실패한 경우
        if (callback != null) {
            callback.onDone(apiClient.toResultCode(isSuccess), errCode, errMsg);
        }
    }
}
