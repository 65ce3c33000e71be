/*
 * Re-auth callback for a poll fetch. Code 0 calls getPolls again for the stored room and callback;
 * other codes are forwarded to that callback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class PollFetchRetry implements Callbacks.Callback3 {

	final PollFetchHandler handler;

	PollFetchRetry(PollFetchHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onDone(int resultCode, Object result, Object extra) {
		if (resultCode == 0) {
			handler.client.getPolls(handler.roomId, handler.callback);
		} else {
			if (handler.callback != null) {
				handler.callback.onDone(resultCode, result, extra);
			}
		}
	}
}
