/*
 * A re-authentication result of 0 calls deleteInvitations again with the stored ids and callback;
 * any other result is forwarded with its objects to that callback, or dropped if the callback is
 * null.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class DeleteInvitationsReauthCallback implements Callbacks.Callback3
{
	final DeleteInvitationsListener listener;
	
	DeleteInvitationsReauthCallback(DeleteInvitationsListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onDone(int error, Object obj, Object extra) 
	{
		if (error == 0)
		{
			listener.apiClient.deleteInvitations(listener.invitationIds, listener.callback);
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
