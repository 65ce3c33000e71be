package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback1;

/**
 * After the important toggle succeeds, syncs timelines from the date captured before the request.
 * Every other path hides the progress here. The sync callback hides it on success.
 */
class ImportantToggleCallback implements Callback1 {
    final MoreMenuItemClickListener outer;
    final String syncDate;
    final int progressId;

    ImportantToggleCallback(MoreMenuItemClickListener outer, String syncDate, int progressId) {
        this.outer = outer;
        this.syncDate = syncDate;
        this.progressId = progressId;
    }

    @Override
    public void onDone(int result) {
        if (result == 0) {
            if (outer.fragment.getParent() != null) {
                outer.fragment.getParent().doSyncTimelines(outer.groupId, null,  syncDate, new ImportantSyncCallback(this));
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
