package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * After re-authentication, resends noticeReplyCommentModify with the saved id, comm_id and
 * content.
 */
class NoticeReplyReauthCallback implements Callbacks.Callback3{
	final NoticeReplyResponseHandler handler;

	NoticeReplyReauthCallback(NoticeReplyResponseHandler request) {
		this.handler = request;
	}

	@Override
	public void onDone(int err, Object obj, Object errText) {
		if (err == 0) { // success
			this.handler.apiClient.noticeReplyCommentModify(this.handler.id,
												this.handler.comm_id,
												this.handler.content,
												this.handler.done);
		} else {
			// A non-zero err is passed to done unchanged.
			if (this.handler.done != null)
				this.handler.done.onDone(err, obj, errText);
		}
	}
}
