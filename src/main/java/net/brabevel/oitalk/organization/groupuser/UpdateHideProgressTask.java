/*
 * Hides UpdateCallback's progress dialog on the UI thread, skipping it when the id is -1.
 */
package net.brabevel.oitalk.organization.groupuser;

class UpdateHideProgressTask implements Runnable {
	final UpdateCallback updateCallback;

	UpdateHideProgressTask(UpdateCallback updateCallback) {
		this.updateCallback = updateCallback;
	}

	public void run() {
		if (updateCallback.progressId != -1) {
			updateCallback.activity.hideProgress(updateCallback.progressId);
		}
	}
}
