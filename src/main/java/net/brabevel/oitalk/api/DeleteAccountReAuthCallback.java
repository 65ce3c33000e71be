package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * 회원 탈퇴 API 재 인증 응답 콜백 클래스
 */
class DeleteAccountReAuthCallback implements Callbacks.Callback3 {
    final DeleteAccountListener listener;

    DeleteAccountReAuthCallback(DeleteAccountListener l){ listener = l; }

    @Override
    public void onDone(final int resultCode, final Object result, final Object extra) {
        // Only code 0 retries the deletion with the same account id and callback. Any other code
        // goes to the caller unchanged.
        if (resultCode == 0){ // 재 인증 성공
            listener.apiClient.deleteAccount(listener.accountId, listener.callback);  // 회원탈퇴 재 호출
        }
        else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, result, extra);
            }
        }
    }
}
