/*
 * Runnable that stores a board-list response in the local database and then reports it. The boards
 * and sync_dt of the last list item are saved for the listener's group. The callback receives
 * those boards, or null when the list held nothing.
 */
package net.brabevel.oitalk.api;

import android.text.TextUtils;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

class BoardListSaver implements Runnable {
    final BoardListListener listener;
    final List list;
    final boolean success;

    BoardListSaver(BoardListListener listener, List list, boolean success) {
        this.listener = listener;
        this.list = list;
        this.success = success;
    }

    @Override
    public void run() {
        Api.Boards.Data resp = null;
        // Each pass overwrites resp, so only the last element counts; an empty list leaves it
        // null.
        for (int i = 0; i < list.size(); i++) {
            resp = ((Api.Boards.Data) list.get(i));
        }
        if (resp != null) {
            // The flag is true when boardSyncDt is null or empty.
            DBManager.getInstance().insertBoardList(
                    listener.groupId, resp.boards,
                    TextUtils.isEmpty(listener.boardSyncDt), resp.sync_dt);
        }
        if (listener.callback != null) {
            listener.callback.onDone(listener.apiClient.toResultCode(success), resp != null ? resp.boards : null, "");
        }
    }
}
