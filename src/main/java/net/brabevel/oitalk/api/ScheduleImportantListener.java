/*
 * Handles the response to marking a schedule important. On success, the callback gets back the
 * requested important flag rather than data from the response. An invalid token leads to
 * re-authentication and a resend of the same flag, and other errors report the code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class ScheduleImportantListener implements ApiClient.OnResponseListener
{
	final ApiClient        apiClient;
	final Callbacks.Callback3 callback;
	final boolean          important;
	final String           scheduleId;


	ScheduleImportantListener(ApiClient apiClient, Callbacks.Callback3 callback, boolean important, String scheduleId)
	{
		this.apiClient   = apiClient;
		this.callback    = callback;
		this.important   = important;
		this.scheduleId  = scheduleId;
	}

	@Override
	public void onDone(boolean success, List<?> list, int errCode, String errMsg)
	{
		if (success)
		{
			if (callback != null)
			{
				callback.onDone(apiClient.toResultCode(success), important, "");
				return;
			}
		}
		else
		{
			if (ApiErrorCode.isErrInvalidToken(errCode))
			{
				apiClient.doReAuth(new ScheduleImportantReauthCallback(this));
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
