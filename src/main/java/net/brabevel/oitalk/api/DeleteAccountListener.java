package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * 회원 탈퇴 API 응답 리스너 클래스
 */
class DeleteAccountListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String accountId;

    DeleteAccountListener(final ApiClient api, final Callbacks.Callback3 c, final String id){
        apiClient = api;
        callback = c;
        accountId = id;
    }

    @Override
    public void onDone(final boolean isSuccess, final List<?> result, final int errCode, final String errMsg) {
        // An invalid token starts re-auth and returns, so the caller hears back only after the
        // retried call or a failed re-auth.
        if (!isSuccess){
            if (ApiErrorCode.isErrInvalidToken(errCode)){ // 인증 토큰값이 유효하지 않은 경우, 재 인증 진행
                apiClient.doReAuth(new DeleteAccountReAuthCallback(this));
                return;
            }
        }

        // 회원탈퇴 요청 결과 전달
        if (callback != null) {
            // Reached on success and on any failure other than an invalid token.
            callback.onDone(apiClient.toResultCode(isSuccess), errCode, errMsg);
        }
    }
}
