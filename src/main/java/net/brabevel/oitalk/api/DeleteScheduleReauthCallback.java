/*
 * On a re-authentication result of 0, it calls deleteSchedule again with the listener's group,
 * party and schedule ids and callback; a non-zero result is reported to that callback with its
 * objects.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class DeleteScheduleReauthCallback implements Callbacks.Callback3
{
	final DeleteScheduleListener listener;
	
	DeleteScheduleReauthCallback(DeleteScheduleListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onDone(int resultCode, Object obj, Object obj2) 
	{
		if (resultCode == 0)
		{
			listener.apiClient.deleteSchedule(
					listener.groupId, listener.partyId, listener.scheduleId, listener.callback);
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
