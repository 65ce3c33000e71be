/*
 * Routes a schedule-reply write response. Success hands the items to ScheduleReplyDbWriter on a
 * background thread, which stores them and then calls done. An invalid-token error reauthenticates
 * via ScheduleReplyReauthCallback. Other failures go to done directly.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class ScheduleReplyResponseHandler implements ApiClient.OnResponseListener{
	final ApiClient apiClient;
	final Callbacks.Callback3 done;
	final String cardId;
	final String text;
	/**
	 * maps is kept only as the third argument of the resent scheduleReplyWrite.
	 */
	final List maps;

	ScheduleReplyResponseHandler(ApiClient api, Callbacks.Callback3 done, String cardId, String text, List maps) {
		this.apiClient = api;
		this.done = done;
		this.cardId = cardId;
		this.text = text;
		this.maps = maps;
	}

	@Override
	public void onDone(boolean success, List<?> items, int err, String errText) {
		if(success) {
			ThreadUtil.runOnBackgroundThread(new ScheduleReplyDbWriter(this,  items,  success));
		}else {
			if (ApiErrorCode.isErrInvalidToken(err))
				this.apiClient.doReAuth(new ScheduleReplyReauthCallback(this));
			else if (this.done != null) 
					this.done.onDone(this.apiClient.toResultCode(success), err, errText);
		}
	}
}
