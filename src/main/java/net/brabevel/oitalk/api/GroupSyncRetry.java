/*
 * After re-authentication, code 0 repeats syncGroups with both stored sync dates and the original
 * callback. Any other code, result and extra are forwarded to that callback instead.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class GroupSyncRetry implements Callbacks.Callback3 {

	final GroupSyncHandler handler;

	GroupSyncRetry(GroupSyncHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onDone(int resultCode, Object result, Object extra) {
		if (resultCode == 0) {
			handler.client.syncGroups(handler.stGroupSyncDt, handler.stInvitationSyncDt, handler.callback);
		} else {
			if (handler.callback != null) {
				handler.callback.onDone(resultCode, result, extra);
			}
		}
	}
}
