/*
 * Reauth retry for schedule-reply writes. An err of 0 calls scheduleReplyWrite again with the
 * saved cardId, text, maps and done; any other err reaches done unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ScheduleReplyReauthCallback implements Callbacks.Callback3{
	final ScheduleReplyResponseHandler handler;

	ScheduleReplyReauthCallback(ScheduleReplyResponseHandler request) {
		this.handler = request;
	}

	@Override
	public void onDone(int err, Object obj, Object errText) {
		if (err == 0) { // success
			this.handler.apiClient.scheduleReplyWrite(this.handler.cardId,
												this.handler.text,
												this.handler.maps,
												this.handler.done);
		} else {
			if (this.handler.done != null)
				this.handler.done.onDone(err, obj, errText);
		}
	}
}
