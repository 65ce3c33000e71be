/*
 * Delivers a fetched message. The last list element is cast to Message and given to the callback
 * with an empty extra. An invalid token triggers MessageFetchRetry, and other failures report the
 * status code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Message;

class MessageFetchHandler implements ApiClient.OnResponseListener {

	final ApiClient client;
	final Callbacks.Callback3 callback;
	final String msgId;

	MessageFetchHandler(ApiClient client, Callbacks.Callback3 callback, String msgId) {
		this.client = client;
		this.callback = callback;
		this.msgId = msgId;
	}

	@Override
	public void onDone(boolean success, List<?> result, int statusCode, String errorMessage) {
		if (success) {
			Message msg = null;

			// An empty result gives the callback a null message.
			for (int i = 0; i < result.size(); i++) {
				msg = (Message) result.get(i);
			}

			if (callback != null) {
				callback.onDone(client.toResultCode(success), msg, "");
			}
		} else {
			if (ApiErrorCode.isErrInvalidToken(statusCode)) {
				client.doReAuth(new MessageFetchRetry(this));
			} else {
				if (callback != null) {
					callback.onDone(client.toResultCode(success), statusCode, errorMessage);
				}
			}
		}
	}
}
