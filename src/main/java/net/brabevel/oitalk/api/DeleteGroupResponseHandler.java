/*
 * Maps a delete-group response to done. Invalid-token failures are retried through doReAuth and
 * DeleteGroupReauthCallback instead of reaching done.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class DeleteGroupResponseHandler implements ApiClient.OnResponseListener {

	final ApiClient apiClient;
	final Callbacks.Callback3 done;
	final String groupId;

	DeleteGroupResponseHandler(ApiClient api, Callbacks.Callback3 done,
			String groupId) {
		this.apiClient = api;
		this.done = done;
		this.groupId = groupId;
	}

	@Override
	public void onDone(boolean succeeded, List<?> items, int err, String errText) {
		if (succeeded) {
			// Success carries no item: done gets the response's err and errText as its object and
			// text arguments.
			if (this.done != null) {
				this.done.onDone(this.apiClient.toResultCode(succeeded), err,
						errText);
			}
		}else {
			if (ApiErrorCode.isErrInvalidToken(err))
				this.apiClient.doReAuth(new DeleteGroupReauthCallback(this));
			else if (this.done != null)
				this.done.onDone(this.apiClient.toResultCode(succeeded), err,
						errText);
		}
	}
}
