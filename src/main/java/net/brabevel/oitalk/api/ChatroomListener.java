/*
 * Handles the response to a chatroom property request. On success, the last Chatroom in the list
 * goes to the callback. On an invalid-token error, ChatroomReauthCallback re-authenticates and
 * repeats the request from the stored chatroom id and property name. Any other error is passed on
 * as a code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Chatroom;

class ChatroomListener implements ApiClient.OnResponseListener
{
	final ApiClient        apiClient;
	final Callbacks.Callback3 callback;
	final String           chatroomId;
	final String           propertyName;


	ChatroomListener(ApiClient apiClient, Callbacks.Callback3 callback, String chatroomId, String propertyName)
	{
		this.apiClient   = apiClient;
		this.callback    = callback;
		this.chatroomId  = chatroomId;
		this.propertyName= propertyName;
	}

	@Override
	public void onDone(boolean success, List<?> list, int errCode, String errMsg)
	{
		if (success)
		{
			Chatroom chatroom = null;
			for (int i = 0; i < list.size(); i++)
			{
				chatroom = (Chatroom)list.get(i);
			}
			if (callback != null)
			{
				// Inside this branch success is true, so the second argument is always the
				// chatroom.
				callback.onDone(apiClient.toResultCode(success), success ? chatroom : errCode, errMsg);
			}
		}
		else
		{
			if (ApiErrorCode.isErrInvalidToken(errCode))
			{
				apiClient.doReAuth(new ChatroomReauthCallback(this));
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
