/*
 * Stores a successful chatroom sync off the calling thread, then reports the stored rooms to the
 * listener's resultCallback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.database.DBManager;

class ChatroomSaveTask implements Runnable {

    final ChatroomListResponseListener parent;
    final List results;
    final boolean resultSuccess;
    final String description;

    ChatroomSaveTask(ChatroomListResponseListener parent, List results, boolean resultSuccess, String description) {
        this.parent = parent;
        this.results = results;
        this.resultSuccess = resultSuccess;
        this.description = description;
    }

    @Override
    public void run() {
        Api.ChatroomList.Data data = null;

        if (results != null && results.size() > 0) {
            // data ends up as the last element of results; with a list of two Data objects, only
            // the second is stored.
            for (int i = 0; i < results.size(); i++) {
                data = (Api.ChatroomList.Data) results.get(i);
            }

            if (data != null) {
                // Clearing happens only when a Data object exists, so an empty response leaves the
                // group's existing rows untouched.
                if (parent.clearExisting) {
                    DBManager.getInstance().deleteChatrooms(parent.groupId);
                    DBManager.getInstance().deleteLastChatIds(parent.groupId);
                }

                DBManager.getInstance().insertChatrooms(data.chat_rooms, parent.groupId, data.sync_dt, true);
            }
        }


        // Runs even when nothing was stored; in that case the second argument is null, not an
        // empty list.
        if (parent.resultCallback != null)
            parent.resultCallback.onDone(parent.apiClient.toResultCode(resultSuccess), data != null ? data.chat_rooms : null, description);
    }

}
