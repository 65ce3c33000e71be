/*
 * Continuation given to doReAuth: a reauth code of 0 calls putBeginTranId again with the same
 * groupId, tranId and callback, and any other code is forwarded to the callback with its
 * arguments.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class TranIdSaveReauth implements Callbacks.Callback3 {
    final TranIdSaveCallback owner;

    TranIdSaveReauth(TranIdSaveCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onDone(int code, Object arg1, Object arg2) {
        if (code == 0) {
            owner.apiClient.putBeginTranId(owner.groupId, owner.tranId, owner.callback);
            return;
        }
        if (owner.callback != null) {
            owner.callback.onDone(code, arg1, arg2);
        }
    }
}
