/*
 * Handles the server's answer to an important-flag change from the more menu. On result 0 with a
 * parent, timelines are synced from the date read before the request and ImportantSyncCallback
 * then refreshes the list; on any other result, or without a parent, only the progress dialog is
 * hidden.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback1;

class ImportantToggleCallback implements Callback1 {
    final MoreMenuItemClickListener listener;
    final String syncDate;
    final int progressId;

    ImportantToggleCallback(MoreMenuItemClickListener listener, String syncDate, int progressId) {
        this.listener = listener;
        this.syncDate = syncDate;
        this.progressId = progressId;
    }

    @Override
    public void onDone(int result) {
        if (result == 0) {
            if (listener.fragment.getParent() != null) {
                // The null argument is passed through as is.
                listener.fragment.getParent().doSyncTimelines(listener.groupId, null,  syncDate, new ImportantSyncCallback(this));
            }
            else {
                listener.fragment.hideProgress(progressId);
            }
        }
        else {
            listener.fragment.hideProgress(progressId);
        }
    }
}
