/*
 * Ends a board save. On success it notifies other screens of the change and calls onBoardUpdated.
 * For every status it then hands progress handling and screen closing to BroadcastFinishRunnable
 * on the UI thread.
 */
package net.brabevel.oitalk.board.base;

import android.content.Intent;
import android.widget.FrameLayout;

import net.brabevel.common.util.Callbacks;

class BroadcastFinishCallback implements Callbacks.Callback1 {
    final BaseEditBoardActivity activity;
    final FrameLayout saveButton;
    final int progressId;

    BroadcastFinishCallback(BaseEditBoardActivity baseEditBoardActivity, int progressId, FrameLayout saveButton) {
        this.activity = baseEditBoardActivity;
        this.progressId = progressId;
        this.saveButton = saveButton;
    }

    @Override
    public void onDone(int i) {
        if (i == Callbacks.SUCCESS) {
            // Kind "S" broadcasts update_schedule with the group, party and article ids. Kind "T"
            // goes through sendUpdateBroadcast with the timeline action. Any other kind sends no
            // broadcast.
            if ("S".equals(this.activity.boardKind)) {
                Intent intent = new Intent("net.brabevel.oitalk.update_schedule");
                intent.putExtra("group_id", this.activity.groupId);
                intent.putExtra("party_id", this.activity.partyId);
                intent.putExtra("article_id", this.activity.articleId);
                this.activity.sendBroadcast(intent);
            } else if ("T".equals(this.activity.boardKind)) {
                BaseEditBoardActivity baseEditBoardActivity = this.activity;
                baseEditBoardActivity.sendUpdateBroadcast(baseEditBoardActivity.articleId, "net.brabevel.oitalk.update_timeline");
            }
        }
        if (i == Callbacks.SUCCESS) {
            BaseEditBoardActivity baseEditBoardActivity = this.activity;
            baseEditBoardActivity.onBoardUpdated(baseEditBoardActivity.groupId, baseEditBoardActivity.partyId, baseEditBoardActivity.articleId, baseEditBoardActivity.previewUrl, baseEditBoardActivity.boardKind);
        }
        // This is queued after the broadcasts are sent, so they go out before the screen can
        // finish.
        this.activity.runOnUiThread(new BroadcastFinishRunnable(this, i));
    }
}
