/*
 * Stores all schedule_replys of one sync result in a single transaction, on whatever thread runs
 * it. It calls no callback, so nothing reports when or whether the write finished.
 */
package net.brabevel.oitalk.api;

import net.brabevel.oitalk.database.DBManager;

class ScheduleReplysDbWriter implements Runnable{

	final ScheduleReplysSyncResponseHandler handler;
	final Api.ScheduleReplysSync.Data data;
	
	ScheduleReplysDbWriter(ScheduleReplysSyncResponseHandler request, Api.ScheduleReplysSync.Data data) {
		this.handler = request;
		this.data = data;
	}

	@Override
	public void run() {
		try {
			DBManager.getInstance().beginTransaction();
			DBManager.getInstance().insertScheduleReplys(this.data.schedule_replys, false);
			DBManager.getInstance().setTransactionSuccessful();
		} finally {
			DBManager.getInstance().endTransaction();
		}
	}
	
}
