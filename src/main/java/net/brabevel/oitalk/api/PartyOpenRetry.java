/*
 * After re-authentication, code 0 repeats partyOpen with the stored values and callback. partyOpen
 * takes partyId before groupId, the reverse of the handler's constructor. Other codes go to the
 * callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class PartyOpenRetry implements Callbacks.Callback3 {

	final PartyOpenHandler handler;

	PartyOpenRetry(PartyOpenHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onDone(int resultCode, Object result, Object extra) {
		if (resultCode == 0) {
			handler.client.partyOpen(handler.partyId, handler.groupId, handler.noticeSyncDt, handler.scheduleSyncDt, handler.timelineSyncDt, handler.partyUserSyncDt, handler.invitationSyncDt, handler.callback);
		} else {
			if (handler.callback != null) {
				handler.callback.onDone(resultCode, result, extra);
			}
		}
	}
}
