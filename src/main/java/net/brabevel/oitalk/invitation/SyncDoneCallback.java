/*
 * Ends the answer-submit flow after the party sync, whatever its result. It hides the progress
 * indicator when one was shown and returns to MainActivity.
 */
package net.brabevel.oitalk.invitation;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.App;

class SyncDoneCallback implements Callbacks.Callback1 {
	final AnswerSubmitCallback owner;
	
	SyncDoneCallback(AnswerSubmitCallback owner) {
		this.owner = owner;
	}
	
	public void onDone(int resultCode) {
		if (owner.progressId != -1) {
			App.hideProgress(owner.activity, owner.progressId);
		}
		owner.activity.startMainActivity();
	}
}
