/*
 * Background step of a successful notice write: stores the last Notice of the response in one
 * database transaction, then reports it to the handler's done callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.database.DBManager;

class NoticeDbWriter implements Runnable{
	final NoticeWriteResponseHandler handler;
	final List items;
	final boolean success;

	NoticeDbWriter(NoticeWriteResponseHandler request, List items, boolean success) {
		this.handler = request;
		this.items = items;
		this.success = success;
	}

	@Override
	public void run() {
		Notice msg = null;
		for (int i = 0; i < this.items.size(); i++) {
			msg = (Notice) this.items.get(i);
		}

		if (msg != null) {
			try {
				DBManager.getInstance().beginTransaction();
				DBManager.getInstance().insertNotice(msg, false);
				DBManager.getInstance().setTransactionSuccessful();
			} finally {
				DBManager.getInstance().endTransaction();
			}
		}

		if (this.handler.done != null)
				this.handler.done.onDone(this.handler.apiClient.toResultCode(this.success), msg, "");
	}
}
