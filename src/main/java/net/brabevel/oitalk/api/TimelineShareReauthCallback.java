/*
 * A re-authentication result of 0 calls timelineShare again with the stored timeline id, flag and
 * callback; any other result and its objects go to that callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class TimelineShareReauthCallback implements Callbacks.Callback3
{
	final TimelineShareListener listener;
	
	TimelineShareReauthCallback(TimelineShareListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onDone(int error, Object obj, Object obj2) 
	{
		if (error == 0)
		{
			listener.apiClient.timelineShare(listener.timelineId, listener.shared, listener.callback);
		}
		else
		{
			if (listener.callback != null)
			{
				listener.callback.onDone(error, obj, obj2);
			}
		}	
	}
}
