/*
 * Runs on a background thread. For each TimelineReply in the list, it inserts the reply in its own
 * transaction and then calls the callback with it.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.api.model.TimelineReply;
import net.brabevel.oitalk.database.DBManager;

class TimelineReplyListStoreTask implements Runnable
{
	final TimelineReplyModifyListener listener;
	final List                    list;
	final boolean                 success;


	TimelineReplyListStoreTask(TimelineReplyModifyListener listener, List list, boolean flag)
	{
		this.listener = listener;
		this.list     = list;
		this.success  = flag;
	}

	@Override
	public void run()
	{
		for (int i = 0; i < list.size(); i++)
		{
			TimelineReply timelineReply = (TimelineReply)list.get(i);
			if (timelineReply != null)
			{
				try 
				{
					DBManager.getInstance().beginTransaction();
					DBManager.getInstance().insertTimelineReply(timelineReply, false);
					DBManager.getInstance().setTransactionSuccessful();
				}
				finally
				{
					DBManager.getInstance().endTransaction();
				}
			}
			// This runs for every element, null ones included, so a list of three replies gives
			// three callbacks, each on the background thread.
			if (listener.callback != null)
			{
				listener.callback.onDone(listener.apiClient.toResultCode(success), timelineReply, "");
			}
		}
	}
}
