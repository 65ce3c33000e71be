/*
 * Receives the re-authentication result for ChatroomListener: 0 repeats getChatroomPropertys with
 * the stored arguments and callback, and any other result goes straight to the original callback
 * with its two objects.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ChatroomReauthCallback implements Callbacks.Callback3
{
	final ChatroomListener listener;
	
	ChatroomReauthCallback(ChatroomListener groupUserListener)
	{
		this.listener = groupUserListener;
	}

	@Override
	public void onDone(int error, Object obj, Object extra) 
	{
		if (error == 0)
		{
			listener.apiClient.getChatroomPropertys(listener.chatroomId, listener.propertyName, listener.callback);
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
