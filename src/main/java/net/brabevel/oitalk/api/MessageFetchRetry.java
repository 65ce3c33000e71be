/*
 * Re-auth callback for a message fetch. Code 0 calls getMessage again with the stored message id
 * and callback; other codes are forwarded to that callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class MessageFetchRetry implements Callbacks.Callback3 {

	final MessageFetchHandler handler;

	MessageFetchRetry(MessageFetchHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onDone(int resultCode, Object result, Object extra) {
		if (resultCode == 0) {
			handler.client.getMessage(handler.msgId, handler.callback);
		} else {
			if (handler.callback != null) {
				handler.callback.onDone(resultCode, result, extra);
			}
		}
	}
}
