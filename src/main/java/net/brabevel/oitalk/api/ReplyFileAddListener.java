/*
 * Handles the response to adding a file to a schedule reply. Success hands the list to
 * ScheduleReplyFileSaver on a background thread. An invalid token starts re-authentication, and
 * other errors report the code and message to the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class ReplyFileAddListener implements ApiClient.OnResponseListener
{
	final ApiClient        apiClient;
	final String           groupId;
	final String           scheduleId;
	final String           replyId;
	final String           fileName;
	final String           filePath;
	final String           fileType;
	/**
	 * Stored with the file details so that ReplyFileAddReauthCallback can rebuild the whole
	 * request; the constructor takes it last, after the callback.
	 */
	final String           sessionToken;
	final Callbacks.Callback3 callback;


	ReplyFileAddListener(ApiClient apiClient, String groupId, String scheduleId, String replyId,
			String fileName, String filePath, String fileType, Callbacks.Callback3 callback, String sessionToken)
	{
		this.apiClient   = apiClient;
		this.groupId     = groupId;
		this.scheduleId  = scheduleId;
		this.replyId     = replyId;
		this.fileName    = fileName;
		this.filePath    = filePath;
		this.fileType    = fileType;
		this.callback    = callback;
		this.sessionToken = sessionToken;
	}

	@Override
	public void onDone(boolean success, List<?> list, int errCode, String errMsg)
	{
		if (success)
		{
			ThreadUtil.runOnBackgroundThread(new ScheduleReplyFileSaver(this, list, success));
		}
		else
		{
			if (ApiErrorCode.isErrInvalidToken(errCode))
			{
				apiClient.doReAuth(new ReplyFileAddReauthCallback(this));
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
