/*
 * Completes the re-authentication step for a schedule attachment upload. A zero result resends
 * scheduleFileAdd with the listener's stored arguments; any other result goes straight to the
 * listener's callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * 일정 첨부 데이터 API 재 인증 응답 콜백 클래스
 */
class ScheduleFileReAuthCallback implements Callbacks.Callback3 {
    final ScheduleFileListener listener;

    ScheduleFileReAuthCallback(final ScheduleFileListener l){ listener = l; }

    @Override
    public void onDone(final int resultCode, final Object result, final Object extra) {
        if (resultCode == 0){ // 재 인증 성공
            // The arguments are passed in the order thumbPath, localPath, mediaPath, which differs
            // from the listener's field order.
            listener.apiClient.scheduleFileAdd(listener.scheduleId, listener.userId, listener.title,
                        listener.thumbPath, listener.localPath, listener.mediaPath, listener.content, listener.notify, listener.callback); // 재 호출
        }
        else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, result, extra);
            }
        }
    }
}
