/*
 * Holds a full notice-write request and routes its response. Success passes the items to
 * NoticeDbWriter, which stores the notice and then calls done off the calling thread. An
 * invalid-token error reauthenticates, and NoticeWriteReauthCallback resends noticeWrite from
 * these fields. Other failures reach done with the error code and text.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.model.Content;
import net.brabevel.oitalk.api.model.Sec;
import net.brabevel.oitalk.api.model.Target;

class NoticeWriteResponseHandler implements ApiClient.OnResponseListener{
	final ApiClient apiClient;
	final Callbacks.Callback3 done;
	final String noticeId;
	final String to_uid;
	final String to_group;
	final Sec sec;
	final String subject;
	final Content content;
	final List list;
	final Target target;
	final boolean useNotification;
	final boolean push_internal;
	final long  expire;

	/**
	 * Parameter names differ from the fields: cont becomes content, atta becomes list, use becomes
	 * useNotification and inter becomes push_internal.
	 */
	NoticeWriteResponseHandler(ApiClient api, Callbacks.Callback3 done, String noticeId, String to_uid,
			String to_group, Sec sec, String subject, Content cont, List atta,
			Target target, boolean use, boolean inter, long expire) {
		this.apiClient = api;
		this.done = done;
		this.noticeId = noticeId;
		this.to_uid = to_uid;
		this.to_group = to_group;
		this.sec = sec;
		this.subject = subject;
		this.content = cont;
		this.list = atta;
		this.target = target;
		this.useNotification = use;
		this.push_internal = inter;
		this.expire = expire;
	}

	@Override
	public void onDone(boolean success, List<?> items, int err, String errText) {
		if(success) {
			// done is not called here on success; NoticeDbWriter calls it after its insert step.
			ThreadUtil.runOnBackgroundThread(new NoticeDbWriter(this,  items,  success));
		}else {
			if (ApiErrorCode.isErrInvalidToken(err))
				this.apiClient.doReAuth(new NoticeWriteReauthCallback(this));
			else if (this.done != null) 
					this.done.onDone(this.apiClient.toResultCode(success), err, errText);
		}
	}
}
