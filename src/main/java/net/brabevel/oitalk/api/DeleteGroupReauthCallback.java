/*
 * Called by doReAuth after a delete-group invalid-token error. An err of 0 reruns deleteGroup with
 * the saved groupId and done; any other err goes to done as is.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class DeleteGroupReauthCallback implements Callbacks.Callback3 {

	final DeleteGroupResponseHandler handler;

	DeleteGroupReauthCallback(DeleteGroupResponseHandler deleteGroupResponseHandler) {
		this.handler = deleteGroupResponseHandler;
	}

	@Override
	public void onDone(int err, Object obj, Object errText) {
		if (err == 0) { // success
			this.handler.apiClient.deleteGroup(this.handler.groupId,
					this.handler.done);
		} else {
			if (this.handler.done != null)
				this.handler.done.onDone(err, obj, errText);
		}
	}

}
