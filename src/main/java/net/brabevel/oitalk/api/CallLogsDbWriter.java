/*
 * Runs on a background thread after a successful call-log response: takes the last Data item,
 * stores its rows through DBManager, then reports that Data to the caller's done callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.database.DBManager;

class CallLogsDbWriter implements Runnable{
	final CallLogsResponseHandler handler;
	final List items;
	final boolean success;

	CallLogsDbWriter(CallLogsResponseHandler request, List items, boolean success) {
		this.handler = request;
		this.items = items;
		this.success = success;
	}

	@Override
	public void run() {
		Api.OidriverCallLogsInfo.Data data = null;
		for (int i = 0; i < this.items.size(); i++) {
			data = (Api.OidriverCallLogsInfo.Data) this.items.get(i);
		}

		// Rows are inserted only when both the item and its rows exist; done still fires, with
		// null data, when the list is empty.
		if (data != null && data.rows != null)
			DBManager.getInstance().insertOidriverCallLogs(data.rows);

		if (this.handler.done != null)
			this.handler.done.onDone(this.handler.apiClient.toResultCode(this.success), data, "");
	}
}
