/*
 * Reply handler for a save without a download. Unless the activity is finishing, it hides the
 * progress on the UI thread and passes the result code to the OK callback, where -1 means failure.
 */
package net.brabevel.oitalk.organization.groupuser;

import net.brabevel.common.util.Callbacks;

class UpdateCallback implements Callbacks.Callback3 {
	final EditGroupUserActivity activity;
	final int progressId;
	final Callbacks.Callback1 callback;

	UpdateCallback(EditGroupUserActivity activity, int progressId, Callbacks.Callback1 callback) {
		this.activity = activity;
		this.progressId = progressId;
		this.callback = callback;
	}

	public void onDone(int result, Object obj1, Object obj2) {
		if (this.activity.isFinishing() == true)
			return;

		activity.runOnUiThread(new UpdateHideProgressTask(this));
		if (callback != null)
			callback.onDone(result);
	}
}
