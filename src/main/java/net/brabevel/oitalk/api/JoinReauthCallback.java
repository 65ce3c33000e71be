/*
 * Continuation that JoinRequestRetry gives to doReAuth. On code 0 it calls requestJoin again with
 * every stored join field and the original callback, in requestJoin's parameter order. Any other
 * reauth code is passed to the callback with its arguments.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class JoinReauthCallback implements Callbacks.Callback3 {
    final JoinRequestRetry owner;

    JoinReauthCallback(JoinRequestRetry owner) {
        this.owner = owner;
    }

    @Override
    public void onDone(int code, Object arg1, Object arg2) {
        if (code == 0) {
            owner.apiClient.requestJoin(owner.groupId, owner.email, owner.name, owner.birth, owner.sex, owner.home, owner.recommenderId, owner.recommenderName, owner.primary, owner.thumb, owner.contentType, owner.callback);
            return;
        }
        if (owner.callback != null) {
            owner.callback.onDone(code, arg1, arg2);
        }
    }
}
