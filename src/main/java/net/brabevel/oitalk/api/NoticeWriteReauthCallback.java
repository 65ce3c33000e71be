/*
 * Reauth retry for notice writes. On err 0 it calls noticeWrite again with every argument
 * NoticeWriteResponseHandler saved, plus the same done. A nonzero err is handed to done unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class NoticeWriteReauthCallback implements Callbacks.Callback3{
	final NoticeWriteResponseHandler handler;

	NoticeWriteReauthCallback(NoticeWriteResponseHandler request) {
		this.handler = request;
	}

	@Override
	public void onDone(int err, Object obj, Object errText) {
		if (err == 0) { // success
			// Argument order must match noticeWrite's parameters; several are Strings or booleans,
			// so a swap would still compile.
			this.handler.apiClient.noticeWrite(this.handler.noticeId,
												this.handler.to_uid,
												this.handler.to_group,
												this.handler.sec,
												this.handler.subject,
												this.handler.content,
												this.handler.list,
												this.handler.target,
												this.handler.useNotification,
												this.handler.push_internal,
												this.handler.expire,
												this.handler.done);
		} else {
			if (this.handler.done != null)
				this.handler.done.onDone(err, obj, errText);
		}
	}
}
