/*
 * Completes re-authentication for an AddedIndexListener. Code 0 calls noticeGoodPrecess again with
 * the stored notice id and callback; any other code goes to that callback with the re-auth
 * arguments unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class AddedIndexReAuthCallback implements Callbacks.Callback3 {
    final AddedIndexListener listener;

    AddedIndexReAuthCallback(AddedIndexListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object arg1, Object arg2) {
        if (resultCode == 0) {
            listener.apiClient.noticeGoodPrecess(listener.noticeId, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, arg1, arg2);
            }
        }
    }
}
