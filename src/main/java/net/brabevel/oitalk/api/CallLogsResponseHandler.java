package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Fields keep the paging request (start, count) so CallLogsReauthCallback can resend it after an
 * invalid-token error.
 */
class CallLogsResponseHandler implements ApiClient.OnResponseListener{
	final ApiClient apiClient;
	final Callbacks.Callback3 done;
	final String uid;
	final String token;
	final int start;
	final int count;

	CallLogsResponseHandler(ApiClient api, Callbacks.Callback3 done, String uid, String token, int start, int count) {
		this.apiClient = api;
		this.done = done;
		this.uid =uid;
		this.token = token;
		this.start = start;
		this.count = count;
	}

	@Override
	public void onDone(boolean success, List<?> items, int err, String errText) {
		if(success) {
			// On success, the insert and the done call happen on a background thread.
			ThreadUtil.runOnBackgroundThread(new CallLogsDbWriter(this,  items,  success));
		}else {
			// An invalid token triggers re-authentication; other failures pass err as obj.
			if (ApiErrorCode.isErrInvalidToken(err))
				this.apiClient.doReAuth(new CallLogsReauthCallback(this));
			else if (this.done != null) 
					this.done.onDone(this.apiClient.toResultCode(success), err, errText);
		}
	}
}
