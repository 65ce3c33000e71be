/*
 * Handles the answer to unsharing an opened timeline from position 2 of an admin's menu. Result 0
 * with a parent syncs from the date read before the request, then ShareOpenedSyncCallback
 * refreshes; any other result, or no parent, only hides the progress dialog.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback1;

class ShareOpenedCallback implements Callback1 {
    final MoreMenuItemClickListener listener;
    final String syncDate;
    final int progressId;

    ShareOpenedCallback(MoreMenuItemClickListener listener, String syncDate, int progressId) {
        this.listener = listener;
        this.syncDate = syncDate;
        this.progressId = progressId;
    }

    @Override
    public void onDone(int result) {
        if (result == 0) {
            if (listener.fragment.getParent() != null) {
                listener.fragment.getParent().doSyncTimelines(listener.groupId, null, syncDate, new ShareOpenedSyncCallback(this));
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
