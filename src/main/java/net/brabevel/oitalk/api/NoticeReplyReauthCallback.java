/*
 * Retry step of the comment-modify path: NoticeReplyResponseHandler creates it on an invalid-token
 * error, and doReAuth runs it with its result code, where 0 means reauthentication worked.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * After re-authentication, resends noticeReplyCommentModify with the saved commentId, comment and
 * emoticon.
 */
class NoticeReplyReauthCallback implements Callbacks.Callback3{
	final NoticeReplyResponseHandler handler;

	NoticeReplyReauthCallback(NoticeReplyResponseHandler request) {
		this.handler = request;
	}

	@Override
	public void onDone(int err, Object obj, Object errText) {
		if (err == 0) { // success
			this.handler.apiClient.noticeReplyCommentModify(this.handler.commentId,
												this.handler.comment,
												this.handler.emoticon,
												this.handler.done);
		} else {
			// Any nonzero err ends the request, forwarding doReAuth's err, obj and errText
			// unchanged to the saved done.
			if (this.handler.done != null)
				this.handler.done.onDone(err, obj, errText);
		}
	}
}
