/*
 * Handles a call-usage history response. Success hands the result to OiCallUsageSaveTask on a
 * background runnable, which stores it and then calls the callback. An invalid-token failure goes
 * through OiCallUsageRetry, and other failures go straight to the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Response listener for call-usage history. tranId is not read here and is kept only for the
 * retry.
 */
class OiCallUsageHandler implements ApiClient.OnResponseListener {
	
	final ApiClient client;
	/**
	 * phoneNumber is also the key the save task writes usage rows under.
	 */
	final String phoneNumber;
	final Callbacks.Callback3 callback;
	final String tranId;

	OiCallUsageHandler(ApiClient client, String phoneNumber, Callbacks.Callback3 callback, String tranId) {
		this.client = client;
		this.phoneNumber = phoneNumber;
		this.callback = callback;
		this.tranId = tranId;
	}

	@Override
	public void onDone(boolean success, List<?> result, int statusCode, String errorMessage) {
		if (success) {
			// background
			ThreadUtil.runOnBackgroundThread(new OiCallUsageSaveTask(this, result, success, statusCode, errorMessage));
		} else {
			if (ApiErrorCode.isErrInvalidToken(statusCode)) {
				client.doReAuth(new OiCallUsageRetry(this));
			} else {
				if (callback != null) {
					callback.onDone(client.toResultCode(success), statusCode, errorMessage);
				}
			}
		}
	}
}
