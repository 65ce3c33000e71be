/*
 * After re-authentication, code 0 calls FreeBoardWrite again with every argument saved in the
 * listener, so the new response reaches the same callback. Any other code forwards the re-auth
 * result to that callback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class FreeBoardWriteRetryCallback implements Callbacks.Callback3 {

    final FreeBoardWriteListener listener;
    FreeBoardWriteRetryCallback(FreeBoardWriteListener listener){this.listener = listener;}

    @Override
    public void onDone(int resultCode, Object $object1, Object $object2) {
        if (resultCode == 0) {
            listener.apiClient.FreeBoardWrite(listener.groupId, listener.partyId, listener.boardId, listener.parentId, listener.title, listener.content, listener.maps, listener.haveFile, listener.opened, listener.reqNo, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, $object1, $object2);
            }
        }
    }
}
