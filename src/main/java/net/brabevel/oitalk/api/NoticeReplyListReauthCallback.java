package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * Although it belongs to ScheduleReplysSyncResponseHandler, it retries getListNoticeReply with the
 * saved noticeUid, postId and lastNoticeReplyId.
 */
class NoticeReplyListReauthCallback  implements Callbacks.Callback3 {

	final ScheduleReplysSyncResponseHandler handler;
	NoticeReplyListReauthCallback(ScheduleReplysSyncResponseHandler request) {
		this.handler = request;
	}

	@Override
	public void onDone(int err, Object obj, Object errText) {
		if (err == 0) { // success
			this.handler.apiClient.getListNoticeReply(this.handler.noticeUid, this.handler.postId, this.handler.lastNoticeReplyId, this.handler.done);
		} else {
			// A non-zero err reaches done unchanged.
			if (this.handler.done != null)
				this.handler.done.onDone(err, obj, errText);
		}
	}
}
