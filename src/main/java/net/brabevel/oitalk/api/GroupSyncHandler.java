/*
 * Routes a group sync response. Success moves the result to GroupSyncTask on a background
 * runnable. An invalid-token failure re-authenticates with GroupSyncRetry, and any other failure
 * sends the status code and message to the caller.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Response listener for a group sync. stInvitationSyncDt is kept so GroupSyncRetry can repeat the request.
 */
class GroupSyncHandler implements ApiClient.OnResponseListener {
	
	final ApiClient client;
	final Callbacks.Callback3 callback;
	final String stGroupSyncDt;
	final String stInvitationSyncDt;

	GroupSyncHandler(ApiClient client, Callbacks.Callback3 callback, String stGroupSyncDt, String stInvitationSyncDt) {
		this.client = client;
		this.callback = callback;
		this.stGroupSyncDt = stGroupSyncDt;
		this.stInvitationSyncDt = stInvitationSyncDt;
	}

	@Override
	public void onDone(boolean success, List<?> result, int statusCode, String errorMessage) {
		// On success the caller's callback is not called here; GroupSyncTask calls it after saving
		// the groups.
		if (success) {
			// background
			ThreadUtil.runOnBackgroundThread(new GroupSyncTask(this, result, success, statusCode, errorMessage));
		} else {
			if (ApiErrorCode.isErrInvalidToken(statusCode)) {
				client.doReAuth(new GroupSyncRetry(this));
			} else {
				if (callback != null) {
					callback.onDone(client.toResultCode(success), statusCode, errorMessage);
				}
			}
		}
	}
}
