/*
 * Runs after re-authentication for a group delete. Result 0 calls the client's deleteRequestJoin
 * with the stored group id and callback; anything else is passed to that callback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class GroupDeleteRetry implements Callbacks.Callback3 {

	final GroupDeleteHandler handler;

	GroupDeleteRetry(GroupDeleteHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onDone(int resultCode, Object result, Object extra) {
		if (resultCode == 0) {
			handler.client.deleteRequestJoin(handler.groupId, handler.callback);
		} else {
			if (handler.callback != null) {
				handler.callback.onDone(resultCode, result, extra);
			}
		}
	}
}
