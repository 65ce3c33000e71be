/*
 * Drives the per-file upload chain of one collage item after each addFile reply. On success it
 * records the server chat id from the first reply and reports progress. It then sends the next
 * file with itself as the callback or, after the last file, commits all file ids through
 * CommitResponseCallback. On failure it posts an error to the UI and wakes the worker thread so it
 * can move on to the next queued item.
 */
package net.brabevel.oitalk.chat.api;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.database.ChatFileDB;

class AddFileResponseCallback implements Callbacks.Callback2 {
    final ChatCollagePhotos photos;
    final ChatCollagePhotos.Item uploadItem;

    AddFileResponseCallback(ChatCollagePhotos photos, ChatCollagePhotos.Item uploadItem) {
        this.photos = photos;
        this.uploadItem = uploadItem;
    }

    @Override
    public void onDone(int errCode, Object extra) {
        if (errCode != Callbacks.SUCCESS) {
            Result result = extra != null ? (Result) extra : null;

            Debug.trace("+++++ collage photos add error = " + (result != null ? result.getErrCode() : -1));

            photos.sendUiMessage(ChatCollagePhotos.MSG_UI_UPDATE, ChatCollagePhotos.MSG_ERROR, uploadItem);

            // Notifying under the workerThread monitor releases the worker's wait in
            // ChatCollagePhotos.run; without it the worker stays blocked on this item.
            synchronized (photos.workerThread) {
                photos.workerThread.notify();
            }
        }
        else {
            Api.ChatFileTempResult.Data data = extra != null ? (Api.ChatFileTempResult.Data)extra : null;

            if (data != null) {
                // Only the first successful reply sets chat_id. Its stored timestamp is what the
                // resend constructor compares with the one-hour expiry, and later addFile calls
                // then append "?chat_id=..." so their files join the same chat.
                if (ChatCollagePhotos.isEmptyId(uploadItem.chat_id)) {
                    ChatFileDB.getInstance().insertExpireDate(uploadItem.group_id, uploadItem.room_id, data.chat_id, Long.toString(DateUtil.getCurrentTimeMillis()));
                    uploadItem.chat_id = data.chat_id;
                }

                photos.sendUiMessage(ChatCollagePhotos.MSG_UI_UPDATE, ChatCollagePhotos.MSG_PROGRESS, uploadItem);

                if (uploadItem.nextFile()) {
                    photos.addFile(uploadItem.room_id, uploadItem.chat_id, uploadItem.popFile(), this);
                }
                else {
                    photos.commitFiles(uploadItem.group_id, uploadItem.room_id, uploadItem.chat_id, uploadItem.chat.req_no, uploadItem.getIds(), new CommitResponseCallback(this));
                }
            }
        }
    }
}
