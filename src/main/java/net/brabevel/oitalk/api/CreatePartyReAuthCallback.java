/*
 * Resumes a party creation that failed on an invalid token. When re-authentication succeeds it
 * repeats createParty with the listener's stored arguments and callback; otherwise it passes the
 * re-auth result on to that callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * 약속 생성 API 재 인증 응답 콜백 클래스
 */
class CreatePartyReAuthCallback implements Callbacks.Callback3 {
    final CreatePartyListener listener;

    CreatePartyReAuthCallback(final CreatePartyListener l){ listener = l; }

    @Override
    public void onDone(final int resultCode, final Object result, final Object extra) {
        if (resultCode == 0){ // 재 인증 성공
            listener.apiClient.createParty(listener.groupId, listener.name, listener.desc, listener.patternName, listener.filePath,
                                            listener.originFileName, listener.mimeType, listener.callback); // 약속 생성 재 호출
        }
        else {
            if (listener.callback != null) {
                // The caller sees the values from the failed re-authentication, not the original
                // error.
                listener.callback.onDone(resultCode, result, extra);
            }
        }
    }
}
