/*
 * Resumes a chat-message delete after re-authentication. A result code of 0 calls
 * deleteChatMessage again with the stored messageId and callback. Any other code is forwarded to
 * the callback when it is set.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ChatMessageDeleteRetry implements Callbacks.Callback3 {
    final ChatMessageDeleteListener listener;

    ChatMessageDeleteRetry(ChatMessageDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object value, Object extra) {
        if (resultCode == 0) {
            listener.apiClient.deleteChatMessage(listener.messageId, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, value, extra);
            }
        }
    }
}
