package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback1;

/**
 * After un-sharing from position 1, syncs from the captured date. Failure or no parent only hides
 * the progress; a successful sync hides it after the redraw.
 */
class ShareToggleCallback implements Callback1 {
    final MoreMenuItemClickListener outer;
    final String syncDate;
    final int progressId;

    ShareToggleCallback(MoreMenuItemClickListener outer, String syncDate, int progressId) {
        this.outer = outer;
        this.syncDate = syncDate;
        this.progressId = progressId;
    }

    @Override
    public void onDone(int result) {
        if (result == 0) {
            if (outer.fragment.getParent() != null) {
                outer.fragment.getParent().doSyncTimelines(outer.groupId, null, syncDate, new ShareSyncCallback(this));
            }
            else {
                outer.fragment.hideProgress(progressId);
            }
        }
        else {
            outer.fragment.hideProgress(progressId);
        }
    }
}
