package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Response handler for party news. It holds the request arguments so PartyNewsReauthCallback can
 * resend the request.
 */
class GroupNewsListener implements ApiClient.OnResponseListener
{
	final ApiClient        apiClient;
	final String           partyId;
	final Callbacks.Callback3 callback;
	final String           startDt;


	GroupNewsListener(ApiClient apiClient, String partyId, Callbacks.Callback3 callback, String startDt)
	{
		this.apiClient  = apiClient;
		this.partyId    = partyId;
		this.callback   = callback;
		this.startDt    = startDt;
	}

	@Override
	public void onDone(boolean success, List<?> list, int errCode, String errMsg)
	{
		if (success)
		{
			// Storing and the success callback both happen on a background thread.
			ThreadUtil.runOnBackgroundThread(new PartyNewsStoreTask(this, list, success));
		}
		else
		{
			// A token error leads to re-authentication. Other failures report errCode and errMsg,
			// or nothing when callback is null.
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
