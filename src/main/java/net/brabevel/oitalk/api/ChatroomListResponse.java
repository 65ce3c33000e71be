/*
 * Receives the chatroom list reply from ApiClient and reports it to the caller's Callback3 on the
 * same thread that delivered it. The stored query fields let ChatroomListReAuthCallback reissue
 * findChatroom after an invalid-token error. Any other failure is passed to the callback with the
 * int error code as its second argument.
 */
package net.brabevel.oitalk.api;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Chatroom;

class ChatroomListResponse implements ApiClient.OnResponseListener {
    ApiClient apiClient;
    Callbacks.Callback3 callback;
    String groupId;
    boolean incPartyChat;
    String incChatrooms;
    String type;

    ChatroomListResponse(ApiClient apiClient, Callbacks.Callback3 callback, String groupId, boolean incPartyChat, String incChatrooms, String type) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.groupId = groupId;
        this.incPartyChat = incPartyChat;
        this.incChatrooms = incChatrooms;
        this.type = type;
    }

    @Override
    public void onDone(boolean success, List<?> items, int errCode, String errMsg) {
        // Created before the success check so that a null or empty item list still yields an empty
        // list, never null, for the callback.
        List<Chatroom> chatrooms = new ArrayList<>();
        if (success) {
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    // Each item must be a Chatroom, or the cast throws ClassCastException.
                    chatrooms.add((Chatroom) items.get(i));
                }
            }
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), chatrooms, errMsg);
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(errCode)) {
                apiClient.doReAuth(new ChatroomListReAuthCallback(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errCode, errMsg);
                }

            }
        }
    }
}
