/*
 * Routes a call-log response. Success hands the items to CallLogsDbWriter on a background thread,
 * which stores them and then calls done. An invalid-token error triggers doReAuth with
 * CallLogsReauthCallback. Any other failure goes straight to done with the error code and text.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Fields keep the paging request (offset, limit) so CallLogsReauthCallback can resend it after an
 * invalid-token error.
 */
class CallLogsResponseHandler implements ApiClient.OnResponseListener{
	final ApiClient apiClient;
	final Callbacks.Callback3 done;
	final String startDt;
	final String endDt;
	final int offset;
	final int limit;

	CallLogsResponseHandler(ApiClient api, Callbacks.Callback3 done, String startDt, String endDt, int offset, int limit) {
		this.apiClient = api;
		this.done = done;
		this.startDt =startDt;
		this.endDt = endDt;
		this.offset = offset;
		this.limit = limit;
	}

	@Override
	public void onDone(boolean success, List<?> items, int err, String errText) {
		if(success) {
			// done is not called here on success; the writer calls it after its insert step, so
			// the caller hears back only once storing has been attempted.
			ThreadUtil.runOnBackgroundThread(new CallLogsDbWriter(this,  items,  success));
		}else {
			if (ApiErrorCode.isErrInvalidToken(err))
				this.apiClient.doReAuth(new CallLogsReauthCallback(this));
			else if (this.done != null) 
					this.done.onDone(this.apiClient.toResultCode(success), err, errText);
		}
	}
}
