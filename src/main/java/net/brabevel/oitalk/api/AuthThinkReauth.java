/*
 * Continuation passed to doReAuth: on code 0 it calls authThinkCallState again with the stored
 * tranId and callback; otherwise the reauth's code and arguments go to the callback as they are.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class AuthThinkReauth implements Callbacks.Callback3 {
    final AuthThinkCallback owner;

    AuthThinkReauth(AuthThinkCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onDone(int code, Object arg1, Object arg2) {
        if (code == 0) {
            this.owner.apiClient.authThinkCallState(this.owner.tranId, this.owner.callback);
        } else if (this.owner.callback != null) {
            this.owner.callback.onDone(code, arg1, arg2);
        }
    }
}
