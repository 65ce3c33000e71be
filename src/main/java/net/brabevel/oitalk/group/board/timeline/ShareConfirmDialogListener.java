/*
 * Button handler for the share confirm dialog shown for unopened timelines. Only OK acts: it shows
 * a progress dialog, reads the group's sync date before sending, and requests sharing with share
 * set to true, handing the progress id and date to ShareConfirmCallback. The back key does
 * nothing.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.oitalk.App;
import net.brabevel.oitalk.dialog.base.BaseDialog;

class ShareConfirmDialogListener implements BaseDialog.OnDialogClickListener {
    final TimelineAllListFragment fragment;
    final String groupId;
    final String boardId;

    ShareConfirmDialogListener(TimelineAllListFragment fragment, String groupId, String boardId) {
        this.fragment = fragment;
        this.groupId = groupId;
        this.boardId = boardId;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(int action_id, int button_id) {
        if (button_id == BaseDialog.BTN_OK) {
            int progressId = App.showProgress(fragment.getLifecycleActivity());
            String syncDate = fragment.getGroupSyncDate(this.groupId);
            fragment.shareTimeline(boardId, true, new ShareConfirmCallback(this, syncDate, progressId));
        }
    }
}
