/*
 * Background step of a successful notice-reply response. Each NoticeReply in the list gets its own
 * begin, mark-successful and end transaction. Afterwards done receives the first reply, or null
 * for an empty list.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.api.model.NoticeReply;
import net.brabevel.oitalk.database.DBManager;

class NoticeReplyDbWriter implements Runnable{
	final NoticeReplyResponseHandler handler;
	final List items;
	final boolean success;

	NoticeReplyDbWriter(NoticeReplyResponseHandler request, List items, boolean success) {
		this.handler = request;
		this.items = items;
		this.success = success;
	}

	@Override
	public void run() {
		for (int i = 0; i < this.items.size(); i++) {
			NoticeReply msg = (NoticeReply) this.items.get(i);

			// A null entry skips the insert.
			if (msg != null) {
				try {
					DBManager.getInstance().beginTransaction();
					DBManager.getInstance().insertNoticeReply(msg, false);
					DBManager.getInstance().setTransactionSuccessful();
				} finally {
					// finally ends the transaction even when insertNoticeReply throws; the
					// exception then leaves run, so the remaining replies are skipped and done is
					// not called.
					DBManager.getInstance().endTransaction();
				}
			}

		}

		// done fires once after all replies are stored, even for an empty list.
		if (this.handler.done != null)
			this.handler.done.onDone(this.handler.apiClient.toResultCode(this.success),
					this.items.isEmpty() ? null : (NoticeReply) this.items.get(0), "");
	}
}
