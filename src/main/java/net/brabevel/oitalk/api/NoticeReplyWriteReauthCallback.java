/*
 * A re-authentication result of 0 resends noticeReplyWrite with the stored notice id, content,
 * attachments and callback; any other result goes with its objects to the original callback, if
 * one is set.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class NoticeReplyWriteReauthCallback implements Callbacks.Callback3
{
	final NoticeReplyWriteListener listener;
	
	NoticeReplyWriteReauthCallback(NoticeReplyWriteListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onDone(int error, Object obj, Object extra) 
	{
		if (error == 0)
		{
			listener.apiClient.noticeReplyWrite(listener.noticeId, listener.content, listener.attachments, listener.callback);
		}
		else
		{
			if (listener.callback != null)
			{
				listener.callback.onDone(error, obj, extra);
			}
		}
	}
}
