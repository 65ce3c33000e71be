package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * 단체 오아이콜 생성 API 재 인증 응답 콜백 클래스
 */
class GroupOiCallReAuthCallback implements Callbacks.Callback3 {
    final GroupOiCallListener listener;

    GroupOiCallReAuthCallback(final GroupOiCallListener l){ listener = l; }

    @Override
    public void onDone(final int resultCode, final Object result, final Object extra) {
        // Code 0 repeats the request for the same room and receiver with the same callback. Other
        // codes are forwarded to the caller.
        if (resultCode == 0){ // 재 인증 성공
            listener.apiClient.groupOiCallRequest(listener.roomId, listener.roomName,
                    listener.receiver, listener.callback); // 단체 오아이콜 생성 재 호출
        }
        else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, result, extra);
            }
        }
    }
}
