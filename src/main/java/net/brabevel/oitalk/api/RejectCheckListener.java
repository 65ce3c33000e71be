package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * 사용자 활동 거부 체크 API 응답 리스너 클래스
 */
class RejectCheckListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String rejectId;

    RejectCheckListener(final ApiClient api, final Callbacks.Callback3 c, final String id){
        apiClient = api;
        callback = c;
        rejectId = id;
    }

    @Override
    public void onDone(final boolean isSuccess, final List<?> result, final int errCode, final String errMsg) {
        // Success reports at once, with the error code and message as they arrived.
        if (isSuccess){
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(isSuccess), errCode, errMsg);
            }
            return;
        }
        else {
            // An invalid token starts re-auth and returns. The callback fires later from
            // RejectCheckReAuthCallback or the retried call.
            if (ApiErrorCode.isErrInvalidToken(errCode)) { // 인증 토큰값이 유효하지 않은 경우, 재 인증 진행
                apiClient.doReAuth(new RejectCheckReAuthCallback(this));
                return;
            }
        }

        //사용자 활동 거부 체크 요청이 실패한 경우
        if (callback != null) {
            // Other failures.
            callback.onDone(apiClient.toResultCode(isSuccess), errCode, errMsg);
        }
    }
}
