/*
 * Continuation given to doReAuth: a reauth code of 0 runs doAgreeCheck again with the saved
 * groupId and callback, and any other code goes to the callback with its arguments unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class AgreeCheckReauth implements Callbacks.Callback3 {
    final AgreeCheckCallback owner;

    AgreeCheckReauth(AgreeCheckCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onDone(int code, Object arg1, Object arg2) {
        if (code == 0) {
            owner.apiClient.doAgreeCheck(owner.groupId, owner.callback);
            return;
        }
        if (owner.callback != null) {
            owner.callback.onDone(code, arg1, arg2);
        }
    }
}
