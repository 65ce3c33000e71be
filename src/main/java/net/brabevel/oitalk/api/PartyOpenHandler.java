package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Response listener for partyOpen. The five extra strings are not read here. They are kept only so
 * PartyOpenRetry can resend the same request.
 */
class PartyOpenHandler implements ApiClient.OnResponseListener {

	final ApiClient client;
	final String userId;
	final String partyId;
	final Callbacks.Callback3 callback;
	final String extra1;
	final String extra2;
	final String extra3;
	final String extra4;
	final String extra5;

	PartyOpenHandler(ApiClient client, String userId, String partyId, Callbacks.Callback3 callback, String extra1, String extra2, String extra3, String extra4, String extra5) {
		this.client = client;
		this.userId = userId;
		this.partyId = partyId;
		this.callback = callback;
		this.extra1 = extra1;
		this.extra2 = extra2;
		this.extra3 = extra3;
		this.extra4 = extra4;
		this.extra5 = extra5;
	}

	@Override
	public void onDone(boolean success, List<?> result, int statusCode, String errorMessage) {
		// On success the callback fires from the background task, after the data is saved.
		if (success) {
			// background
			ThreadUtil.runOnBackgroundThread(new PartyOpenTask(this, result, success));
		} else {
			// An invalid token leads to re-authentication and a retry instead of a failure report.
			if (ApiErrorCode.isErrInvalidToken(statusCode)) {
				client.doReAuth(new PartyOpenRetry(this));
			} else {
				if (callback != null) {
					callback.onDone(client.toResultCode(success), statusCode, errorMessage);
				}
			}
		}
	}
}
