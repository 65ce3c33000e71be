/*
 * Turns the response to one queued chat GET into the item's status result. On success it takes the
 * last Chat in the response and checks its message. If the message is empty for its type, it
 * deletes the matching local row, using group_id, room_id and chat_id from the item's params. The
 * chat, which may be null, is then stored as a ChatInfo. An invalid-token code is handed to
 * re-authentication, and any other failure stores an ErrorResult with the server's code and
 * message.
 */
package net.brabevel.oitalk.chat.api;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ApiErrorCode;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.database.DBManager;

/**
 * Handles the response to one item's GET. Every outcome ends with the completion callback; a token
 * error reaches it through ReauthRetryCallback.
 */
class ChatResponseHandler implements ApiClient.OnResponseListener {
    /**
     * Owning queue, kept so the re-auth retry can resend the same item through it.
     */
    final GetChatMessage getChatMessage;
    final GetChatMessage.Item item;
    /**
     * The worker's completion hook reads item.status.result, so the result is always set before
     * this is called; it may be null.
     */
    final Callbacks.Callback0 callback;

    ChatResponseHandler(GetChatMessage getChatMessage, GetChatMessage.Item item,
                        Callbacks.Callback0 callback) {
        this.getChatMessage = getChatMessage;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void onDone(boolean success, List<?> data, int errCode, String errMsg) {
        if (success) {
            Chat chat = null;

            // Only the last element is kept; an empty list leaves chat null.
            for (int i = 0; i < data.size(); i++) {
                chat = (Chat)data.get(i);
            }

            // If the chat, its message or the params are missing, nothing is checked or deleted,
            // but the chat is still stored below.
            if (chat == null ||
                    chat.msg == null ||
                    item.params == null) {
            } else {
                boolean invalidChat = false;

                //  type 0 is a text message; others carry a file
                if (chat.msg.getMsgType() == 0) {
                    // A text message is empty only when both txt and emoticon are empty, so an
                    // emoticon alone is kept.
                    if (TextUtils.isEmpty(chat.msg.txt) &&
                            TextUtils.isEmpty(chat.msg.emoticon)) {
                        invalidChat = true;
                    }
                } else {
                    // A file message needs a file object with a non-empty url.
                    if (chat.msg.file == null ||
                            TextUtils.isEmpty(chat.msg.file.url)) {
                        invalidChat = true;
                    }
                }

                if (invalidChat) {
                    ContentValues cv = item.params.items();
                    if (cv != null) {
                        // A key absent from the params comes back as null and is passed on as
                        // null.
                        String groud_id = cv.getAsString("group_id");
                        String room_id = cv.getAsString("room_id");
                        String chat_id = cv.getAsString("chat_id");

                        DBManager.getInstance().deleteChatMessage(groud_id, room_id, -1L, chat_id);
                    }
                }
            }

            // Stored even after an invalid chat is deleted, so the caller still sees success with
            // that chat.
            Api.ChatInfo info = new Api.ChatInfo();
            info.data = chat;
            item.status.result = info;
            if (callback != null)
                callback.onDone();
        } else if (ApiErrorCode.isErrInvalidToken(errCode)) {
            // No callback here: ReauthRetryCallback either resends the item or completes it with
            // this error.
            ApiClient.getInstance().doReAuth(
                    new ReauthRetryCallback(this, errCode, errMsg));
        } else {
            item.status.result = new Api.ErrorResult();
            item.status.result.setError(errCode, errMsg);
            if (callback != null)
                callback.onDone();
        }
    }

}
