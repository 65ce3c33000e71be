package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * 초대틀 혹은 초대장 발송 API 응답 리스너 클래스
 */
class SendInvitationsListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String partyId;
    final String senderId;
    final List invitees;

    SendInvitationsListener(final ApiClient api, final Callbacks.Callback3 c, final String pid, final String sid, final List inve){
        apiClient = api;
        callback = c;
        partyId = pid; senderId = sid; invitees = inve;
    }

    @Override
    public void onDone(final boolean isSuccess, final List<?> result, final int errCode, final String errMsg) {
        // Success reports at once, with no local storage step.
        if (isSuccess){
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(isSuccess), errCode, errMsg);
            }
            return;
        }
        else {
            // An invalid token starts re-auth and returns. The callback fires later, from
            // SendInvitationsReAuthCallback or from the retried call.
            if (ApiErrorCode.isErrInvalidToken(errCode)) { // 인증 토큰값이 유효하지 않은 경우, 재 인증 진행
                apiClient.doReAuth(new SendInvitationsReAuthCallback(this));
                return;
            }
        }

        //약속 참석자들에게 약속 초대장/초대틀 발송 API 요청이 실패한 경우
        if (callback != null) {
            // All other failures report their error code and message.
            callback.onDone(apiClient.toResultCode(isSuccess), errCode, errMsg);
        }
    }
}
