/*
 * Handles the response to modifying a timeline reply. Success passes the list to
 * TimelineReplyListStoreTask on a background thread, which stores each reply and notifies the
 * callback. An invalid token leads to re-authentication, and TimelineReplyReauthCallback resends
 * the stored timeline id, text and emoticon. Other errors report the code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class TimelineReplyModifyListener implements ApiClient.OnResponseListener
{
	final ApiClient        apiClient;
	final Callbacks.Callback3 callback;
	final String           timelineId;
	final String           text;
	final String           emoticon;


	TimelineReplyModifyListener(ApiClient apiClient, Callbacks.Callback3 callback, String timelineId, String text, String emoticon)
	{
		this.apiClient   = apiClient;
		this.callback    = callback;
		this.timelineId  = timelineId;
		this.text        = text;
		this.emoticon    = emoticon;
	}

	@Override
	public void onDone(boolean success, List<?> list, int errCode, String errMsg)
	{
		if (success)
		{
			ThreadUtil.runOnBackgroundThread(new TimelineReplyListStoreTask(this, list, success));
		}
		else
		{
			if (ApiErrorCode.isErrInvalidToken(errCode))
			{
				apiClient.doReAuth(new TimelineReplyReauthCallback(this));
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
