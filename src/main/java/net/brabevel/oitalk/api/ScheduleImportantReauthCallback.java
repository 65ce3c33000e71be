/*
 * On a re-authentication result of 0, it calls scheduleImportant again with the stored schedule
 * id, flag and callback; otherwise it forwards the result and its objects to that callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ScheduleImportantReauthCallback implements Callbacks.Callback3
{
	final ScheduleImportantListener listener;
	
	ScheduleImportantReauthCallback(ScheduleImportantListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onDone(int error, Object obj, Object extra) 
	{
		if (error == 0)
		{
			listener.apiClient.scheduleImportant(listener.scheduleId, listener.important, listener.callback);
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
