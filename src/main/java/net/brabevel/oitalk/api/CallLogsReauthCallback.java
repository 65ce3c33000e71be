/*
 * Second half of the call-log reauth path: CallLogsResponseHandler creates it on an invalid-token
 * error, and doReAuth calls it back with its result code.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * After re-authentication, repeats getOidriverCallLogsCaller with the saved startDt, endDt, offset
 * and limit.
 */
class CallLogsReauthCallback implements Callbacks.Callback3{
	final CallLogsResponseHandler handler;

	CallLogsReauthCallback(CallLogsResponseHandler request) {
		this.handler = request;
	}

	@Override
	public void onDone(int err, Object obj, Object errText) {
		if (err == 0) { // success
			this.handler.apiClient.getOidriverCallLogsCaller(this.handler.startDt,
												this.handler.endDt,
												this.handler.offset,
												this.handler.limit,
												this.handler.done);
		} else {
			// A failed reauthentication ends the request here, passing doReAuth's own err, obj and
			// errText to the original callback unchanged.
			if (this.handler.done != null)
				this.handler.done.onDone(err, obj, errText);
		}
	}
}
