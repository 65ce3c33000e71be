package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * Although it belongs to ScheduleReplysSyncResponseHandler, it retries getListNoticeReply with the
 * saved scheduleId, partyId and scheduleReplySyncDt.
 */
class NoticeReplyListReauthCallback  implements Callbacks.Callback3 {

	final ScheduleReplysSyncResponseHandler handler;
	NoticeReplyListReauthCallback(ScheduleReplysSyncResponseHandler request) {
		this.handler = request;
	}

	@Override
	public void onDone(int err, Object obj, Object errText) {
		if (err == 0) { // success
			this.handler.apiClient.getListNoticeReply(this.handler.scheduleId, this.handler.partyId, this.handler.scheduleReplySyncDt, this.handler.done);
		} else {
			// A non-zero err reaches done unchanged.
			if (this.handler.done != null)
				this.handler.done.onDone(err, obj, errText);
		}
	}
}
