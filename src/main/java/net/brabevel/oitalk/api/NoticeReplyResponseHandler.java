/*
 * Routes the response of a notice-reply comment change. Success moves storing and the done call to
 * NoticeReplyDbWriter on a background thread. An invalid-token error reauthenticates and resends.
 * Other errors go to done directly.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class NoticeReplyResponseHandler implements ApiClient.OnResponseListener{
	final ApiClient apiClient;
	final Callbacks.Callback3 done;
	final String commentId;
	final String comment;
	/**
	 * commentId, comment and emoticon are kept so NoticeReplyReauthCallback can resend
	 * noticeReplyCommentModify unchanged.
	 */
	final String emoticon;

	NoticeReplyResponseHandler(ApiClient api, Callbacks.Callback3 done, String commentId, String comment, String emoticon) {
		this.apiClient = api;
		this.done = done;
		this.commentId = commentId;
		this.comment = comment;
		this.emoticon = emoticon;
	}

	@Override
	public void onDone(boolean success, List<?> items, int err, String errText) {
		if(success) {
			ThreadUtil.runOnBackgroundThread(new NoticeReplyDbWriter(this,  items,  success));
		}else {
			if (ApiErrorCode.isErrInvalidToken(err))
				this.apiClient.doReAuth(new NoticeReplyReauthCallback(this));
			else if (this.done != null) 
					this.done.onDone(this.apiClient.toResultCode(success), err, errText);
		}
	}
}
