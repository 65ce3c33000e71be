/*
 * A re-authentication result of 0 resends scheduleReplyFileAdd with every stored argument; a
 * non-zero result goes to the original callback with its two objects.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ReplyFileAddReauthCallback implements Callbacks.Callback3
{
	final ReplyFileAddListener listener;
	
	ReplyFileAddReauthCallback(ReplyFileAddListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onDone(int resultCode, Object obj, Object obj2) 
	{
		if (resultCode == 0)
		{
			// Here sessionToken comes before callback, unlike in the listener's constructor.
			listener.apiClient.scheduleReplyFileAdd(
					listener.groupId, listener.scheduleId, listener.replyId, 
					listener.fileName, listener.filePath, listener.fileType,
					listener.sessionToken, listener.callback);
		}
		else
		{
			if (listener.callback != null)
			{
				listener.callback.onDone(resultCode, obj, obj2);
			}
		}
	}
}
