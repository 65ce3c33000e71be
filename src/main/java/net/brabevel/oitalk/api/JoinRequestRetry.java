package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Birthday;
import net.brabevel.oitalk.api.model.Home;

/**
 * Listener for a join request. It keeps every join argument so the identical request can be sent
 * again after an invalid-token failure.
 */
class JoinRequestRetry implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String loginId;
    final String password;
    final String nickname;
    final Birthday birthday;
    final int type;
    final Home home;
    final String phone;
    final String mobile;
    final String email;
    final String memo;
    final String zipCode;

    JoinRequestRetry(ApiClient apiClient, Callbacks.Callback3 callback, String loginId, String password, String nickname, Birthday birthday, int type, Home home, String phone, String mobile, String email, String memo, String zipCode) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.loginId = loginId;
        this.password = password;
        this.nickname = nickname;
        this.birthday = birthday;
        this.type = type;
        this.home = home;
        this.phone = phone;
        this.mobile = mobile;
        this.email = email;
        this.memo = memo;
        this.zipCode = zipCode;
    }

    @Override
    public void onDone(boolean success, List<?> items, int code, String msg) {
        if (success) {
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), code, msg);
            }
            return;
        }
        // Only an invalid-token failure triggers reauth. JoinReauthCallback then resends the join
        // with the fields held here.
        if (ApiErrorCode.isErrInvalidToken(code)) {
            apiClient.doReAuth(new JoinReauthCallback(this));
            return;
        }
        // Any other failure reaches the caller with the converted result code, the server code and
        // the message.
        if (callback != null) {
            callback.onDone(apiClient.toResultCode(success), code, msg);
        }
    }
}
