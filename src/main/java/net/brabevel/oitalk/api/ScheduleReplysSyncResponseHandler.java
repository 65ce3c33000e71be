/*
 * Handles a schedule-reply sync response. On success it reports the last Data item to done and
 * then starts a new Thread that stores its schedule_replys. On an invalid-token error it
 * reauthenticates with NoticeReplyListReauthCallback, which resends getListNoticeReply with the
 * saved scheduleId, partyId and scheduleReplySyncDt.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class ScheduleReplysSyncResponseHandler implements ApiClient.OnResponseListener{

	final ApiClient apiClient;
	final Callbacks.Callback3 done;
	final String scheduleId;
	final String partyId;
	final String scheduleReplySyncDt;
	
	ScheduleReplysSyncResponseHandler(ApiClient apiClient, Callbacks.Callback3 done, String scheduleId, String partyId, String scheduleReplySyncDt)
	{
		this.apiClient = apiClient;
		this.done = done;
		this.scheduleId = scheduleId;
		this.partyId = partyId;
		this.scheduleReplySyncDt = scheduleReplySyncDt;
	}

	@Override
	public void onDone(boolean succeeded, List<?> items, int err, String errText)
	{
		if (succeeded){
			Api.ScheduleReplysSync.Data data = null;
			for (int i = 0; i < items.size(); ++i) {
				data = (Api.ScheduleReplysSync.Data) items.get(i);
			}

			// done runs before the database write starts, so code in done cannot rely on the
			// replies being stored yet.
			if(this.done != null)
				this.done.onDone(this.apiClient.toResultCode(succeeded), data, "");
			
			if (data != null)
				new Thread(new ScheduleReplysDbWriter(this, data)).start();
			
		}else {
			if (ApiErrorCode.isErrInvalidToken(err)) {
				apiClient.doReAuth(new NoticeReplyListReauthCallback(this));
			} else if (done != null)
				done.onDone(this.apiClient.toResultCode(succeeded), err, errText);
		}
	}
}
