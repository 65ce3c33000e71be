package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ChatMessagesRetryCallback implements Callbacks.Callback3 {
    final ChatMessagesListener listener;

    ChatMessagesRetryCallback(ChatMessagesListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int r, Object result, Object result_msg) {
        if (r == 0) {
            // The argument order follows getChatMessages, not the field order: text4 and text5
            // come before updateNoti and text3.
            listener.apiClient.getChatMessages(listener.text1,
                listener.text2,
                listener.text4,
                listener.text5,
                listener.updateNoti,
                listener.text3,
                listener.resultCallback
            );
        } else {
            // Any non-zero reauthentication result reaches the caller unchanged.
            if (listener.resultCallback != null) {
                listener.resultCallback.onDone(r, result, result_msg);
            }
        }
    }
}
