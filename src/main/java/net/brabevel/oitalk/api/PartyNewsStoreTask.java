/*
 * Runs on a background thread. It takes the last GroupNews.Data from the list, stores its notices,
 * schedules and timelines under the group id with the response's sync_dt, and then calls the
 * callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.database.DBManager;

class PartyNewsStoreTask implements Runnable
{
	final GroupNewsListener listener;
	final List                  list;
	final boolean               success;


	PartyNewsStoreTask(GroupNewsListener listener, List list, boolean flag)
	{
		this.listener = listener;
		this.list     = list;
		this.success  = flag;
	}

	@Override
	public void run()
	{
		Api.GroupNews.Data data = null;
		for (int i = 0; i < list.size(); i++)
        {
			data = (Api.GroupNews.Data)list.get(i);
        }
		if (data != null)
		{
			DBManager.getInstance().insertPartyNewsMulti(data.notices, data.schedules, data.timelines, listener.groupId, data.sync_dt);
		}
		// The callback runs even when the list was empty, in which case it receives null data.
		if (listener.callback != null)
		{
			listener.callback.onDone(listener.apiClient.toResultCode(success), data, "");
		}
	}
}
