/*
 * Receives the server's reply to an account update and routes it three ways. Success hands the
 * returned items to an AccountUpdateSave run through ThreadUtil.runOnBackgroundThread, which
 * writes them locally and then reports to the caller. An invalid-token failure starts
 * apiClient.doReAuth with an AccountUpdateReauth, which sends the same update again using the
 * fields stored here. Any other failure goes straight to the caller's callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.model.Cert;

/**
 * Listener for an account update. It holds every update field so the request can be resent after
 * an invalid-token reauth. delImg is passed on to the local account update.
 */
class AccountUpdateCallback implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final boolean delImg;
    /**
     * May be null; each report in this class and in its AccountUpdateSave and AccountUpdateReauth
     * helpers checks for null first, so a null callback means the result is dropped.
     */
    final Callbacks.Callback3 callback;
    final String id;
    final String email;
    final String mobiPhoneE164;
    final String name;
    final String realName;
    final String introduce;
    final int sex;
    final boolean luna;
    final String year;
    final String month;
    final String day;
    final String msgImgPath;
    final String thumbImgPath;
    final String oldAndroidImgUrl;
    final Cert cert;

    AccountUpdateCallback(ApiClient apiClient, boolean delImg, Callbacks.Callback3 callback, String id, String email, String mobiPhoneE164, String name, String realName, String introduce, int sex, boolean luna, String year, String month, String day, String msgImgPath, String thumbImgPath, String oldAndroidImgUrl, Cert cert) {
        this.apiClient = apiClient;
        this.delImg = delImg;
        this.callback = callback;
        this.id = id;
        this.email = email;
        this.mobiPhoneE164 = mobiPhoneE164;
        this.name = name;
        this.realName = realName;
        this.introduce = introduce;
        this.sex = sex;
        this.luna = luna;
        this.year = year;
        this.month = month;
        this.day = day;
        this.msgImgPath = msgImgPath;
        this.thumbImgPath = thumbImgPath;
        this.oldAndroidImgUrl = oldAndroidImgUrl;
        this.cert = cert;
    }

    @Override
    public void onDone(boolean success, List<?> items, int code, String msg) {
        if (success) {
            // success is true on this path, so AccountUpdateSave keeps it only to pass to
            // toResultCode, along with the original code and msg.
            ThreadUtil.runOnBackgroundThread(new AccountUpdateSave(this, items, success, code, msg));
            return;
        }
        if (ApiErrorCode.isErrInvalidToken(code)) {
            apiClient.doReAuth(new AccountUpdateReauth(this));
            return;
        }
        if (callback != null) {
            // The failure code and message go out unchanged as arg1 and arg2, after the result
            // code from toResultCode(false).
            callback.onDone(apiClient.toResultCode(success), code, msg);
        }
    }
}
