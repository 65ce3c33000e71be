package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Group;

/**
 * Response listener for a group request. It keeps the six request arguments so the request can be
 * built again after re-authentication.
 */
class GroupResultHandler implements ApiClient.OnResponseListener {

	final ApiClient client;
	final Callbacks.Callback3 callback;
	final String arg1;
	final String arg2;
	final String arg3;
	final String arg4;
	final String arg5;
	final String arg6;

	GroupResultHandler(ApiClient client, Callbacks.Callback3 callback, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6) {
		this.client = client;
		this.callback = callback;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.arg3 = arg3;
		this.arg4 = arg4;
		this.arg5 = arg5;
		this.arg6 = arg6;
	}

	@Override
	public void onDone(boolean success, List<?> result, int statusCode, String errorMessage) {
		if (success) {
			Group group = null;

			// Only the last element of the result is kept. An empty list leaves group null, and
			// the callback receives that null.
			for (int i = 0; i < result.size(); i++) {
				group = ((Api.GroupInfo.Data) result.get(i)).group;
			}

			if (callback != null) {
				callback.onDone(client.toResultCode(success), success ? group : statusCode, errorMessage);
			}
		} else {
			// An invalid token starts re-authentication instead of reporting the failure to the
			// callback.
			if (ApiErrorCode.isErrInvalidToken(statusCode)) {
				client.doReAuth(new ReAuthRetryCreateGroup(this));
			} else {
				if (callback != null) {
					callback.onDone(client.toResultCode(success), statusCode, errorMessage);
				}
			}
		}
	}
}
