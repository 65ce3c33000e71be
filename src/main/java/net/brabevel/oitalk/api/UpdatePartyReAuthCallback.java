/*
 * Continues a party update that failed on an invalid token. When re-authentication returns zero it
 * calls updatePartyInfo again with the values held by the ReAuthRetryListListener; otherwise it
 * hands the re-auth result to the listener's resultCallback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * 약속 내용 업데이트 API 재 인증 응답 콜백 클래스
 */
class UpdatePartyReAuthCallback implements Callbacks.Callback3 {
    final ReAuthRetryListListener listener;

    UpdatePartyReAuthCallback(final ReAuthRetryListListener l){ listener = l; }

    @Override
    public void onDone(final int resultCode, final Object result, final Object extra) {
        if (resultCode == 0){ // 재 인증 성공
            listener.apiClient.updatePartyInfo(listener.text1, listener.text2, listener.text3, listener.text4,
                    listener.flag, listener.text5, listener.text6, listener.text7, listener.text8, listener.resultCallback); // 재호출
        }
        else {
            if (listener.resultCallback != null) {
                // With a null resultCallback the re-auth failure is not reported anywhere.
                listener.resultCallback.onDone(resultCode, result, extra);
            }
        }
    }
}
