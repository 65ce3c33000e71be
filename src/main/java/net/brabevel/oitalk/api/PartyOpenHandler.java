/*
 * Handles a party-open response. Success passes the result to PartyOpenTask, which writes the
 * party data and then calls the callback. An invalid token re-authenticates through
 * PartyOpenRetry, and other failures report the status code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class PartyOpenHandler implements ApiClient.OnResponseListener {

	final ApiClient client;
	final String groupId;
	final String partyId;
	final Callbacks.Callback3 callback;
	/**
	 * The five sync dates are not read in onDone; PartyOpenRetry sends them back with the repeated
	 * partyOpen call.
	 */
	final String noticeSyncDt;
	final String scheduleSyncDt;
	final String timelineSyncDt;
	final String partyUserSyncDt;
	final String invitationSyncDt;

	PartyOpenHandler(ApiClient client, String groupId, String partyId, Callbacks.Callback3 callback, String noticeSyncDt, String scheduleSyncDt, String timelineSyncDt, String partyUserSyncDt, String invitationSyncDt) {
		this.client = client;
		this.groupId = groupId;
		this.partyId = partyId;
		this.callback = callback;
		this.noticeSyncDt = noticeSyncDt;
		this.scheduleSyncDt = scheduleSyncDt;
		this.timelineSyncDt = timelineSyncDt;
		this.partyUserSyncDt = partyUserSyncDt;
		this.invitationSyncDt = invitationSyncDt;
	}

	@Override
	public void onDone(boolean success, List<?> result, int statusCode, String errorMessage) {
		if (success) {
			// background
			ThreadUtil.runOnBackgroundThread(new PartyOpenTask(this, result, success));
		} else {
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
