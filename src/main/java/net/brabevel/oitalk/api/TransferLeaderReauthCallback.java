/*
 * A re-authentication result of 0 calls transeLateLeader again with the forwarder's partyUserId
 * and callback; a non-zero result and its objects go to that callback, if it is set.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class TransferLeaderReauthCallback implements Callbacks.Callback3
{
	final ReauthForwarder listener;
	
	TransferLeaderReauthCallback(ReauthForwarder listener)
	{
		this.listener = listener;
	}

	@Override
	public void onDone(int resultCode, Object obj, Object obj2) 
	{
		if (resultCode == 0)
		{
			listener.apiClient.transeLateLeader(listener.partyUserId,  listener.callback);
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
