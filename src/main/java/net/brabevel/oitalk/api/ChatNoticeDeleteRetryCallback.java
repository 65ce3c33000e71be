/*
 * Continues a chat notice deletion after re-authentication, using the listener's apiClient,
 * chatroomId and callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ChatNoticeDeleteRetryCallback implements Callbacks.Callback3 {
    final ChatNoticeDeleteListener owner;

    @Override
    public void onDone(int resultCode, Object payload, Object errorDescription) {
        // Result 0 reissues deleteChatNotice for the same room and callback. Any other result is
        // forwarded unchanged to the caller, if there is one.
        if (resultCode == 0) {
            owner.apiClient.deleteChatNotice(owner.chatroomId, owner.callback);
        } else if (owner.callback != null) {
            owner.callback.onDone(resultCode, payload, errorDescription);
        }
    }

    ChatNoticeDeleteRetryCallback(ChatNoticeDeleteListener owner) {
        this.owner = owner;
    }
}
