/*
 * Stores one call-usage record from a successful response, then reports to the caller's callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.database.DBManager;

class OiCallUsageSaveTask implements Runnable {

	final List result;
	final boolean success;
	final int statusCode;
	final String errorMessage;
	final OiCallUsageHandler handler;


	OiCallUsageSaveTask(OiCallUsageHandler handler, List result, boolean success, int statusCode, String errorMessage) {
		this.handler = handler;
		this.result = result;
		this.success = success;
		this.statusCode = statusCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public void run() {
		Api.oiCallLogSub.Data data = null;
		Object obj = null;

		// The last element wins. With an empty list obj stays null, no transaction is opened and
		// the callback gets null.
		for (int i = 0; i < result.size(); i++) {
			data = (Api.oiCallLogSub.Data) result.get(i);
			obj = data;
		}

		if (obj != null) {
			try {
				DBManager.getInstance().beginTransaction();

				// A row is written only when oicall_log exists and view_time_sec is positive. With
				// view_time_sec 0 the transaction still commits empty and the callback still
				// receives data.
				if (data.oicall_log != null && data.oicall_log.view_time_sec > 0) {
					DBManager.getInstance().insertUsageDate(handler.phoneNumber, data.oicall_log, false);
				}

				DBManager.getInstance().setTransactionSuccessful();
			} finally {
				DBManager.getInstance().endTransaction();
			}
		}

		if (handler.callback != null) {
			handler.callback.onDone(handler.client.toResultCode(success), success ? obj : statusCode, errorMessage);
		}
	}
}
