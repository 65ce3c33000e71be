/*
 * Finishes an item after its add chain, once commitFiles replies. Failure sets the chat state to
 * -1 in memory and in the database and posts an error to the UI. Success stores the server chat
 * id, sets state 1 and posts upload-done. Both paths then wake the upload worker so it takes the
 * next queued item.
 */
package net.brabevel.oitalk.chat.api;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.database.DBManager;

class CommitResponseCallback implements Callbacks.Callback2 {
    final AddFileResponseCallback parent;

    CommitResponseCallback(AddFileResponseCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDone(int errCode, Object extra) {
        if (errCode != Callbacks.SUCCESS) {
            Result result = extra != null ? (Result) extra : null;

            parent.uploadItem.chat.state = -1;
            DBManager.getInstance().updateChatState(parent.uploadItem.room_id, parent.uploadItem.chat.req_no, -1);
            parent.photos.sendUiMessage(ChatCollagePhotos.MSG_UI_UPDATE, ChatCollagePhotos.MSG_ERROR, parent.uploadItem);

            Debug.trace("+++++ collage photos commit error = " + (result != null ? result.getErrCode() : -1));
        }
        else {
            Api.ChatFileMultiResult.Data data = (Api.ChatFileMultiResult.Data) extra;

            // The chat id is not written to the database here, because the success listener in
            // commitFiles already called updateChatId when data was present.
            if (data != null) {
                parent.uploadItem.chat._id = data.id;
            }
            parent.uploadItem.chat.state = 1;

            parent.photos.sendUiMessage(ChatCollagePhotos.MSG_UI_UPDATE, ChatCollagePhotos.MSG_UPLOAD_DONE, parent.uploadItem);
        }

        Debug.trace("+++++ commit done = " + parent.uploadItem.chat.req_no + ", " + parent.uploadItem.chat._id);

        // If workerThread has been cleared, synchronizing on it throws, and the exception is only
        // printed.
        try {
            synchronized (parent.photos.workerThread) {
                parent.photos.workerThread.notify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
