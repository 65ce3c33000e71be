package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

class GroupDeleteHandler implements ApiClient.OnResponseListener {

	final ApiClient client;
	final Callbacks.Callback3 callback;
	final String groupId;

	GroupDeleteHandler(ApiClient client, Callbacks.Callback3 callback, String groupId) {
		this.client = client;
		this.callback = callback;
		this.groupId = groupId;
	}

	@Override
	public void onDone(boolean success, List<?> result, int statusCode, String errorMessage) {
		if (success) {
			DBManager.getInstance().deleteGroup(groupId);

			// The callback runs after the local group is deleted. Even on success it receives the
			// status code, not a result object.
			if (callback != null) {
				callback.onDone(client.toResultCode(success), statusCode, errorMessage);
			}
		} else {
			if (ApiErrorCode.isErrInvalidToken(statusCode)) {
				client.doReAuth(new GroupDeleteRetry(this));
			} else {
				if (callback != null) {
					callback.onDone(client.toResultCode(success), statusCode, errorMessage);
				}
			}
		}
	}
}
