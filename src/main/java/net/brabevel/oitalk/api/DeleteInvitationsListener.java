/*
 * Handles the response to deleting invitations, which carries no data. Success and ordinary errors
 * both report the code and message to the callback. An invalid token triggers re-authentication,
 * after which DeleteInvitationsReauthCallback resends the request with the stored invitationIds.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class DeleteInvitationsListener implements ApiClient.OnResponseListener
{
	final ApiClient        apiClient;
	final Callbacks.Callback3 callback;
	/**
	 * Held as a single string so the retry can pass it back unchanged.
	 */
	final String           invitationIds;


	DeleteInvitationsListener(ApiClient apiClient, Callbacks.Callback3 callback, String invitationIds)
	{
		this.apiClient   = apiClient;
		this.callback    = callback;
		this.invitationIds = invitationIds;
	}

	@Override
	public void onDone(boolean success, List<?> list, int errCode, String errMsg)
	{
		if (success)
		{
			if (callback != null)
			{
				callback.onDone(apiClient.toResultCode(success), errCode, errMsg);
				return;
			}
		}
		else
		{
			if (ApiErrorCode.isErrInvalidToken(errCode))
			{
				apiClient.doReAuth(new DeleteInvitationsReauthCallback(this));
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
