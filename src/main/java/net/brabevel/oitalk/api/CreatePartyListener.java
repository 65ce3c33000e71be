/*
 * Handles the server reply to a party-creation request. A success goes to PartyListInsertTask on a
 * background thread. An invalid-token error starts re-authentication through
 * CreatePartyReAuthCallback, which repeats the request using the fields kept here. Any other
 * failure goes straight to the caller's callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * 약속 생성 API 응답 리스너 클래스
 */
class CreatePartyListener implements ApiClient.OnResponseListener {
    /**
     * The request arguments are kept so that a retry after re-authentication can rebuild the same
     * createParty call.
     */
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String groupId;
    final String name;
    final String desc;
    final String patternName;
    final String filePath;
    final String originFileName;
    final String mimeType;

    CreatePartyListener(final ApiClient api, final Callbacks.Callback3 callback, final String groupId, final String name, final String desc, final String patternName,
                                    final String filePath, final String originFileName, final String mimeType){
        apiClient = api;
        this.callback = callback;
        this.groupId = groupId; this.name = name; this.desc = desc; this.patternName = patternName;
        this.filePath = filePath; this.originFileName = originFileName; this.mimeType = mimeType;
    }

    @Override
    public void onDone(final boolean isSuccess, final List<?> result, final int errCode, final String errMsg) {
        if (isSuccess){
            // The callback is not called here; PartyListInsertTask calls it after storing the
            // party.
            ThreadUtil.runOnBackgroundThread(new PartyListInsertTask(this, result, isSuccess, errMsg));
            return;
        }
        else {
            if (ApiErrorCode.isErrInvalidToken(errCode)) { // 인증 토큰값이 유효하지 않은 경우, 재 인증 진행
                apiClient.doReAuth(new CreatePartyReAuthCallback(this));
                return;
            }
        }

        // 약속 생성 요청 실패한 경우
        if (callback != null) {
            // Reached for any failure other than an invalid token, with the server's error code
            // and message passed through unchanged.
            callback.onDone(apiClient.toResultCode(isSuccess), errCode, errMsg);
        }
    }
}
