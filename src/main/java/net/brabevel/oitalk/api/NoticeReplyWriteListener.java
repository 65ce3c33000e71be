/*
 * Handles the response to writing a notice reply. Each returned reply is sent to the callback,
 * then the last one is saved by NoticeReplyStoreTask on a new thread. An invalid token triggers
 * re-authentication, after which NoticeReplyWriteReauthCallback resends the stored notice id,
 * content and attachments.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.NoticeReply;

class NoticeReplyWriteListener implements ApiClient.OnResponseListener
{
	final ApiClient         apiClient;
	final Callbacks.Callback3   callback;
	final String            noticeId;
	final String            content;
	final List      attachments;


	NoticeReplyWriteListener(ApiClient apiClient, Callbacks.Callback3 callback, String noticeId, String content, List attachments)
	{
		this.apiClient   = apiClient;
		this.callback    = callback;
		this.noticeId    = noticeId;
		this.content     = content;
		this.attachments = attachments;
	}

	@Override
	public void onDone(boolean success, List<?> list, int errCode, String errMsg)
	{
		if (success)
		{
			NoticeReply reply = null;
			for (int i = 0; i < list.size(); i++)
			{
				reply = (NoticeReply)list.get(i);
				if (callback != null)
				{
					// The callback fires once per element and before the store thread starts, so a
					// receiver cannot count on the reply already being in the database.
					callback.onDone(apiClient.toResultCode(success), reply, "");
				}
			}
			new Thread(new NoticeReplyStoreTask(this, reply)).start();
		}
		else
		{
			if (ApiErrorCode.isErrInvalidToken(errCode))
			{
				apiClient.doReAuth(new NoticeReplyWriteReauthCallback(this));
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
