package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * When re-authentication returns 0, the reply modification is sent again with the same timeline,
 * text, emoticon and callback.
 */
class TimelineReplyReauthCallback implements Callbacks.Callback3
{
	final TimelineReplyModifyListener listener;
	
	TimelineReplyReauthCallback(TimelineReplyModifyListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onDone(int error, Object obj, Object extra) 
	{
		if (error == 0)
		{
			listener.apiClient.timelineReplyModify(listener.timelineId, listener.text, listener.emoticon, listener.callback);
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
