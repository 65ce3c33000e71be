/*
 * Resumes a chat room rename after re-authentication from the listener's stored room id, name and
 * callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ChatRoomRenameRetryCallback implements Callbacks.Callback3 {
    final ChatRoomRenameListener owner;

    @Override
    public void onDone(int resultCode, Object payload, Object errorDescription) {
        // Result 0 repeats chatRoomRename with the same arguments. Other results reach the caller
        // unchanged, and nothing happens when there is no callback.
        if (resultCode == 0) {
            owner.apiClient.chatRoomRename(owner.roomId, owner.roomName, owner.callback);
        } else if (owner.callback != null) {
            owner.callback.onDone(resultCode, payload, errorDescription);
        }
    }

    ChatRoomRenameRetryCallback(ChatRoomRenameListener owner) {
        this.owner = owner;
    }
}
