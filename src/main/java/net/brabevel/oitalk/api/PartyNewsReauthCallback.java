package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * Repeats the party news request with the original group, sync date and callback once
 * re-authentication returns 0.
 */
class PartyNewsReauthCallback implements Callbacks.Callback3
{
	final GroupNewsListener listener;
	
	PartyNewsReauthCallback(GroupNewsListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onDone(int error, Object obj, Object extra) 
	{
		if (error == 0)
		{
			listener.apiClient.getPartyNews(listener.groupId, listener.syncDt, listener.callback);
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
