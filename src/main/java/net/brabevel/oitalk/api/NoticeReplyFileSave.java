/*
 * Completes a successful notice-reply file upload. It stores the returned file record under its
 * group, party, notice and comment IDs, removes the local original and thumbnail files, and
 * reports the record to the caller.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.media.MediaStoreUtil;

class NoticeReplyFileSave implements Runnable {
    final NoticeReplyFileUpload owner;
    final List items;
    final boolean success;

    NoticeReplyFileSave(NoticeReplyFileUpload owner, List items, boolean success) {
        this.owner = owner;
        this.items = items;
        this.success = success;
    }

    @Override
    public void run() {
        // Only the last _File in the list is kept; with an empty list f stays null, nothing is
        // inserted, and the callback receives null.
        _File f = null;
        for (int i = 0; i < items.size(); i++) {
            f = (_File) items.get(i);
        }
        if (f != null) {
            try {
                DBManager.getInstance().beginTransaction();
                DBManager.getInstance().insertNoticeReplyFile(f, owner.groupId, owner.partyId, owner.noticeId, owner.commentId);
                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                // In finally so the transaction is closed even if the insert throws;
                // setTransactionSuccessful is reached only when the insert returns normally.
                DBManager.getInstance().endTransaction();
            }
        }
        // Runs even when f is null, so the local files are removed after any successful upload.
        MediaStoreUtil.deletes(App.context(), new String[]{owner.orgFilePath, owner.thumFilePath});
        if (owner.callback != null) {
            owner.callback.onDone(owner.apiClient.toResultCode(success), f, "");
        }
    }
}
