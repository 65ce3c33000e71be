/*
 * Receives the FIDO authentication API response, copies the returned items into a typed AuthFIDO
 * list and gives it to the caller's callback. On an invalid-token error, doReAuth gets an
 * AuthFidoRetryCallback, which repeats authFido with the same callback. Other errors reach the
 * callback as the result code, error code and message.
 */
package net.brabevel.oitalk.api;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.AuthFIDO;

class AuthFidoListener implements ApiClient.OnResponseListener {
    ApiClient apiClient;
    Callbacks.Callback3 callback;

    AuthFidoListener(ApiClient apiClient, Callbacks.Callback3 callback) {
        this.apiClient = apiClient;
        this.callback = callback;
    }

    @Override
    public void onDone(boolean success, List seq, int errCode, String errMessage) {

        // The list starts empty, so an empty seq gives the callback an empty list rather than
        // null.
        List<AuthFIDO> list = new ArrayList<AuthFIDO>();

        if (success) {
            for (int i = 0; i < seq.size(); i++) {
                list.add((AuthFIDO) (seq.get(i)));
            }

            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), list, "");
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(errCode)) {
                // 토큰 에러가 인증 만료인지 체크
                apiClient.doReAuth(new AuthFidoRetryCallback(AuthFidoListener.this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errCode, errMessage);
                }
            }
        }
    }
}
