/*
 * Reauth retry for AddedIndexResponseHandler. An err of 0 calls ScheduleGoodPrecess again with the
 * saved schedule_id and done; a nonzero err goes to done unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ScheduleGoodReauthCallback implements Callbacks.Callback3{
	final AddedIndexResponseHandler handler;

	ScheduleGoodReauthCallback(AddedIndexResponseHandler request) {
		this.handler = request;
	}

	@Override
	public void onDone(int err, Object obj, Object errText) {
		if (err == 0) { // success
			this.handler.apiClient.ScheduleGoodPrecess(this.handler.schedule_id,
												this.handler.done);
		} else {
			if (this.handler.done != null)
				this.handler.done.onDone(err, obj, errText);
		}
	}
}
