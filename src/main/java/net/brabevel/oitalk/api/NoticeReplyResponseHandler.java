package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Fields keep the request arguments so NoticeReplyReauthCallback can resend them after an
 * invalid-token error.
 */
class NoticeReplyResponseHandler implements ApiClient.OnResponseListener{
	final ApiClient apiClient;
	final Callbacks.Callback3 done;
	final String id;
	final String comm_id;
	final String content;

	NoticeReplyResponseHandler(ApiClient api, Callbacks.Callback3 done, String id, String comm_id, String content) {
		this.apiClient = api;
		this.done = done;
		this.id = id;
		this.comm_id = comm_id;
		this.content = content;
	}

	@Override
	public void onDone(boolean success, List<?> items, int err, String errText) {
		if(success) {
			// On success, the DB inserts and the done calls happen on a background thread, not
			// this one.
			ThreadUtil.runOnBackgroundThread(new NoticeReplyDbWriter(this,  items,  success));
		}else {
			// An invalid token triggers re-authentication; other failures pass err as obj.
			if (ApiErrorCode.isErrInvalidToken(err))
				this.apiClient.doReAuth(new NoticeReplyReauthCallback(this));
			else if (this.done != null) 
					this.done.onDone(this.apiClient.toResultCode(success), err, errText);
		}
	}
}
