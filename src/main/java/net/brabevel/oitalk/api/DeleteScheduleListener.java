package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

/**
 * Response handler for deleting a schedule.
 */
class DeleteScheduleListener implements ApiClient.OnResponseListener
{
	final ApiClient        apiClient;
	final String           groupId;
	final String           scheduleId;
	final String           ownerId;
	final Callbacks.Callback3 callback;


	DeleteScheduleListener(ApiClient apiClient, String groupId, String scheduleId, String ownerId, Callbacks.Callback3 callback)
	{
		this.apiClient   = apiClient;
		this.groupId     = groupId;
		this.scheduleId  = scheduleId;
		this.ownerId     = ownerId;
		this.callback    = callback;
	}

	@Override
	public void onDone(boolean success, List<?> list, int errCode, String errMsg)
	{
		if (success)
		{
			// Local rows are removed only after the server confirms, so a failed or
			// re-authenticated request leaves the local copy in place. Both deletes run on the
			// responding thread, before the callback.
			DBManager.getInstance().deleteSchedule(groupId, scheduleId, ownerId, false);
			DBManager.getInstance().deletePartyNews(groupId, scheduleId, ownerId);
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
