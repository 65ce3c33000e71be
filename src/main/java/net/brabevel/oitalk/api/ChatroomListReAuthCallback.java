/*
 * Callback for doReAuth on a chatroom list request: a result code of 0 reissues findChatroom with
 * the stored query and the caller's callback, so the caller sees the retried result; other codes
 * go straight to that callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ChatroomListReAuthCallback implements Callbacks.Callback3 {
    ChatroomListResponse response;

    ChatroomListReAuthCallback(ChatroomListResponse response) {
        this.response = response;
    }

    @Override
    public void onDone(int resultCode, Object o, Object o2) {
        if (resultCode == 0) {
            response.apiClient.findChatroom(response.groupId, response.incPartyChat, response.incChatrooms, response.type, response.callback);
        } else {
            if (response.callback != null) {
                response.callback.onDone(resultCode, o, o2);
            }
        }
    }
}
