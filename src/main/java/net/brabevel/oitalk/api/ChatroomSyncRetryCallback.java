/*
 * Finishes the re-auth started by ChatroomListResponseListener. A result code of 0 repeats
 * syncChatrooms with the parent's groupId, syncDate and resultCallback, and any other code
 * forwards the re-auth result unchanged to resultCallback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ChatroomSyncRetryCallback implements Callbacks.Callback3 {

    final ChatroomListResponseListener parent;


    ChatroomSyncRetryCallback(ChatroomListResponseListener parent) {
        this.parent = parent;
    }


    @Override
    public void onDone(int resultCode, Object arg1, Object arg2) {
        if (resultCode == 0)
            parent.apiClient.syncChatrooms(parent.groupId, parent.syncDate, parent.resultCallback);

        else {
            if (parent.resultCallback != null)
                parent.resultCallback.onDone(resultCode, arg1, arg2);
        }
    }

}
