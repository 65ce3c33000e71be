package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * 사용자 활동 거부 체크 API 재 인증 응답 콜백 클래스
 */
class RejectCheckReAuthCallback implements Callbacks.Callback3 {
    final RejectCheckListener listener;

    RejectCheckReAuthCallback(final RejectCheckListener l){ listener = l; }

    @Override
    public void onDone(final int resultCode, final Object result, final Object extra) {
        // Code 0 repeats the check for the same rejectId and callback. Any other code is forwarded
        // unchanged.
        if (resultCode == 0){ // 재 인증 성공
            listener.apiClient.doRejectCheck(listener.rejectId, listener.callback); // 재 호출
        }
        else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, result, extra);
            }
        }
    }
}
