/*
 * Handles the result of submitting invitation answers. On failure it hides the progress indicator
 * and stops; otherwise it starts a party sync that finishes through SyncDoneCallback.
 */
package net.brabevel.oitalk.invitation;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.App;

class AnswerSubmitCallback implements Callbacks.Callback1 {
	final InvitationListActivity activity;
	final int progressId;
	
	AnswerSubmitCallback(InvitationListActivity activity, int progressId) {
		this.activity = activity;
		this.progressId = progressId;
	}
	
	public void onDone(int resultCode) {
		if (resultCode == Callbacks.FAIL) {
			if (progressId != -1) {
				App.hideProgress(activity, progressId);
			}
			//진행 중 표시를 해제하고 리턴한다.
			return;
		}
		activity.syncParties(new SyncDoneCallback(this));
	}
};
