/*
 * First save step when the account picture was chosen. After the full image download ends, it
 * starts the thumbnail download and carries the activity, progress id and final callback forward.
 */
package net.brabevel.oitalk.organization.groupuser;

import net.brabevel.common.util.Callbacks;

class SaveFlowStep1 implements Callbacks.Callback0 {
	final EditGroupUserActivity activity;
	final int progressId;
	final Callbacks.Callback1 callback;

	SaveFlowStep1(EditGroupUserActivity activity, int progressId, Callbacks.Callback1 callback) {
		this.activity = activity;
		this.progressId = progressId;
		this.callback = callback;
	}

	public void onDone() {
		activity.downloadProfileImage(false, new SaveFlowStep2(this));
	}
}
