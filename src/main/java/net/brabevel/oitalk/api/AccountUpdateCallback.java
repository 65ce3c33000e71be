package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.model.Cert;

/**
 * Listener for an account update. It holds every update field so the request can be resent after
 * an invalid-token reauth. saveToDb is passed on to the local account update.
 */
class AccountUpdateCallback implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final boolean saveToDb;
    final Callbacks.Callback3 callback;
    final String accountId;
    final String userName;
    final String nickName;
    final String phone;
    final String mobile;
    final String email;
    final int level;
    final boolean visible;
    final String zipCode;
    final String address;
    final String addressDetail;
    final String job;
    final String hobby;
    final String memo;
    final Cert cert;

    AccountUpdateCallback(ApiClient apiClient, boolean saveToDb, Callbacks.Callback3 callback, String accountId, String userName, String nickName, String phone, String mobile, String email, int level, boolean visible, String zipCode, String address, String addressDetail, String job, String hobby, String memo, Cert cert) {
        this.apiClient = apiClient;
        this.saveToDb = saveToDb;
        this.callback = callback;
        this.accountId = accountId;
        this.userName = userName;
        this.nickName = nickName;
        this.phone = phone;
        this.mobile = mobile;
        this.email = email;
        this.level = level;
        this.visible = visible;
        this.zipCode = zipCode;
        this.address = address;
        this.addressDetail = addressDetail;
        this.job = job;
        this.hobby = hobby;
        this.memo = memo;
        this.cert = cert;
    }

    @Override
    public void onDone(boolean success, List<?> items, int code, String msg) {
        if (success) {
            // The local account update runs on a background thread. The caller gets the result
            // from that task, with the server code and message kept.
            ThreadUtil.runOnBackgroundThread(new AccountUpdateSave(this, items, success, code, msg));
            return;
        }
        // Nothing is written locally on failure, including while reauth is pending.
        if (ApiErrorCode.isErrInvalidToken(code)) {
            apiClient.doReAuth(new AccountUpdateReauth(this));
            return;
        }
        if (callback != null) {
            callback.onDone(apiClient.toResultCode(success), code, msg);
        }
    }
}
