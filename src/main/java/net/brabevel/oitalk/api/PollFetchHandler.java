/*
 * Handles a poll list response. The last element's row and next_polls become the callback's result
 * and extra. Invalid tokens go through PollFetchRetry, and other failures report the status code.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class PollFetchHandler implements ApiClient.OnResponseListener {

	final ApiClient client;
	final Callbacks.Callback3 callback;
	final String roomId;

	PollFetchHandler(ApiClient client, Callbacks.Callback3 callback, String roomId) {
		this.client = client;
		this.callback = callback;
		this.roomId = roomId;
	}

	@Override
	public void onDone(boolean success, List<?> result, int statusCode, String errorMessage) {
		if (success) {
			Api.PollData.Data data = null;

			// At least one element is needed on success, since data is dereferenced without a null
			// check.
			for (int i = 0; i < result.size(); i++) {
				data = (Api.PollData.Data) result.get(i);
			}

			if (callback != null) {
				callback.onDone(client.toResultCode(success), data.row, data.next_polls);
			}
		} else {
			if (ApiErrorCode.isErrInvalidToken(statusCode)) {
				client.doReAuth(new PollFetchRetry(this));
			} else {
				if (callback != null) {
					callback.onDone(client.toResultCode(success), statusCode, errorMessage);
				}
			}
		}
	}
}
