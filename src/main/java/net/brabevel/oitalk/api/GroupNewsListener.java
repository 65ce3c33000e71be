/*
 * On success, the list goes to a PartyNewsStoreTask on a background thread, which stores the news
 * and then calls the callback, so the callback does not run on this thread. An invalid token leads
 * to re-authentication, and other errors report the code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Response handler for group news. It holds the request arguments so PartyNewsReauthCallback can
 * resend the request.
 */
class GroupNewsListener implements ApiClient.OnResponseListener
{
	final ApiClient        apiClient;
	final String           groupId;
	final Callbacks.Callback3 callback;
	/**
	 * Kept so that the retry after re-authentication sends the same sync date.
	 */
	final String           syncDt;


	GroupNewsListener(ApiClient apiClient, String groupId, Callbacks.Callback3 callback, String syncDt)
	{
		this.apiClient  = apiClient;
		this.groupId    = groupId;
		this.callback   = callback;
		this.syncDt     = syncDt;
	}

	@Override
	public void onDone(boolean success, List<?> list, int errCode, String errMsg)
	{
		if (success)
		{
			ThreadUtil.runOnBackgroundThread(new PartyNewsStoreTask(this, list, success));
		}
		else
		{
			if (ApiErrorCode.isErrInvalidToken(errCode))
			{
				apiClient.doReAuth(new PartyNewsReauthCallback(this));
				return;
			}
			if (callback != null)
			{
				callback.onDone(apiClient.toResultCode(success), errCode, errMsg);
				return;
			}
		}
	}
}
