/*
 * Holds a group join request and handles its reply. The stored fields let JoinReauthCallback send
 * the same request through requestJoin after an invalid-token failure and a successful doReAuth.
 * Success and other failures both report to the callback with toResultCode, the response code and
 * msg, and no response items are read.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Birthday;
import net.brabevel.oitalk.api.model.Home;

class JoinRequestRetry implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String groupId;
    final String email;
    final String name;
    /**
     * birth and home are kept as model objects, not strings, and the same references are handed
     * back to requestJoin on a resend.
     */
    final Birthday birth;
    final int sex;
    final Home home;
    final String recommenderId;
    final String recommenderName;
    final String primary;
    final String thumb;
    final String contentType;

    JoinRequestRetry(ApiClient apiClient, Callbacks.Callback3 callback, String groupId, String email, String name, Birthday birth, int sex, Home home, String recommenderId, String recommenderName, String primary, String thumb, String contentType) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.groupId = groupId;
        this.email = email;
        this.name = name;
        this.birth = birth;
        this.sex = sex;
        this.home = home;
        this.recommenderId = recommenderId;
        this.recommenderName = recommenderName;
        this.primary = primary;
        this.thumb = thumb;
        this.contentType = contentType;
    }

    @Override
    public void onDone(boolean success, List<?> items, int code, String msg) {
        // Success reports the response code rather than any items, so the caller learns nothing
        // about the join beyond code and msg.
        if (success) {
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), code, msg);
            }
            return;
        }
        if (ApiErrorCode.isErrInvalidToken(code)) {
            apiClient.doReAuth(new JoinReauthCallback(this));
            return;
        }
        if (callback != null) {
            callback.onDone(apiClient.toResultCode(success), code, msg);
        }
    }
}
