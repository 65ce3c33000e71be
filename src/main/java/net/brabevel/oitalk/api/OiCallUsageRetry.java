package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * Repeats the usage-history request for the same user and tranId when re-authentication returns 0.
 * Otherwise it hands the result to the caller.
 */
class OiCallUsageRetry implements Callbacks.Callback3 {

	final OiCallUsageHandler handler;

	OiCallUsageRetry(OiCallUsageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onDone(int resultCode, Object result, Object errorMessage) {
		if (resultCode == 0) {
			handler.client.requestOiCallUsageHistory(handler.phoneNumber, handler.tranId, handler.callback);
		} else {
			if (handler.callback != null) {
				handler.callback.onDone(resultCode, result, errorMessage);
			}
		}
	}
}
