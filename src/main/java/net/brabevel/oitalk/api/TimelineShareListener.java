/*
 * Handles the response to sharing a timeline. On success, the callback receives the requested
 * shared flag. An invalid token leads to re-authentication, and TimelineShareReauthCallback
 * resends the same id and flag. Other errors pass the code and message on, and with a null
 * callback, success and ordinary errors have no effect.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class TimelineShareListener implements ApiClient.OnResponseListener
{
	final ApiClient        apiClient;
	final Callbacks.Callback3 callback;
	final boolean          shared;
	final String           timelineId;


	TimelineShareListener(ApiClient apiClient, Callbacks.Callback3 callback, boolean shared, String timelineId)
	{
		this.apiClient   = apiClient;
		this.callback    = callback;
		this.shared      = shared;
		this.timelineId  = timelineId;
	}

	@Override
	public void onDone(boolean success, List<?> list, int errCode, String errMsg)
	{
		if (success)
		{
			if (callback != null)
			{
				callback.onDone(apiClient.toResultCode(success), shared, "");
				return;
			}
		}
		else
		{
			if (ApiErrorCode.isErrInvalidToken(errCode))
			{
				apiClient.doReAuth(new TimelineShareReauthCallback(this));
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
