/*
 * Follows the same store-then-report steps as ScheduleReplyDbWriter, but is driven by a
 * ReplyCommentModifyListener. Each ScheduleReply is inserted in its own transaction. The
 * listener's callback then receives the first reply, or null.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.api.model.ScheduleReply;
import net.brabevel.oitalk.database.DBManager;

class ScheduleReplyListWriter implements Runnable {

	/**
	 * Only the listener's callback and apiClient fields are read, and apiClient is read only when
	 * callback is set.
	 */
	final ReplyCommentModifyListener handler;
	final List items;
	final boolean success;

	ScheduleReplyListWriter(ReplyCommentModifyListener request, List items, boolean success) {
		this.handler = request;
		this.items = items;
		this.success = success;
	}

	@Override
	public void run() {
		for (int i = 0; i < this.items.size(); i++) {
			ScheduleReply msg = (ScheduleReply) this.items.get(i);

			// A null entry skips the insert.
			if (msg != null) {
				try {
					DBManager.getInstance().beginTransaction();
					DBManager.getInstance().insertScheduleReply(msg, false);
					DBManager.getInstance().setTransactionSuccessful();
				} finally {
					// endTransaction is in finally as in the other writers; an exception from the
					// insert stops the loop and skips the callback.
					DBManager.getInstance().endTransaction();
				}
			}

		}

		// done fires once after all replies are stored, even for an empty list.
		if (this.handler.callback != null)
			this.handler.callback.onDone(this.handler.apiClient.toResultCode(this.success),
					this.items.isEmpty() ? null : (ScheduleReply) this.items.get(0), "");
	}
}
