/*
 * Handles the response to a schedule delete. On success, the local copy is removed before the
 * callback runs. An invalid token leads to re-authentication and a resend by
 * DeleteScheduleReauthCallback using the stored group, party and schedule ids. Other errors are
 * passed to the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

class DeleteScheduleListener implements ApiClient.OnResponseListener
{
	final ApiClient        apiClient;
	final String           groupId;
	final String           partyId;
	final String           scheduleId;
	final Callbacks.Callback3 callback;


	DeleteScheduleListener(ApiClient apiClient, String groupId, String partyId, String scheduleId, Callbacks.Callback3 callback)
	{
		this.apiClient   = apiClient;
		this.groupId     = groupId;
		this.partyId  = partyId;
		this.scheduleId     = scheduleId;
		this.callback    = callback;
	}

	@Override
	public void onDone(boolean success, List<?> list, int errCode, String errMsg)
	{
		if (success)
		{
			// The schedule row and the party news entries for the same schedule id are both
			// removed before the caller is told.
			DBManager.getInstance().deleteSchedule(groupId, partyId, scheduleId, false);
			DBManager.getInstance().deletePartyNews(groupId, partyId, scheduleId);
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
				apiClient.doReAuth(new DeleteScheduleReauthCallback(this));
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
