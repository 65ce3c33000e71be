/*
 * Writes an opened party, its notices, schedules, timelines and users into the database in one
 * transaction, then hands the response data to the caller's callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.database.DBManager;

class PartyOpenTask implements Runnable {

	final List result;
	final boolean success;
	final PartyOpenHandler handler;

	PartyOpenTask(PartyOpenHandler handler, List result, boolean success) {
		this.handler = handler;
		this.result = result;
		this.success = success;
	}

	@Override
	public void run() {
		Api.PartyOpenInfos.Data data = null;

		// The result must hold at least one element, because data, the last one, is dereferenced
		// below without a null check.
		for (int i = 0; i < result.size(); i++) {
			data = (Api.PartyOpenInfos.Data) result.get(i);
		}

		try {
			DBManager.getInstance().beginTransaction();

			DBManager.getInstance().insertParty(data.party, false);
			DBManager.getInstance().insertNotices(handler.groupId, handler.partyId, data.notices, data.sync_dt, false);
			DBManager.getInstance().insertSchedules(handler.groupId, handler.partyId, data.schedules, data.sync_dt, false);

			DBManager.getInstance().insertTimelines(handler.groupId, handler.partyId, data.timelines, data.sync_dt, false);
			DBManager.getInstance().insertPartyUsers(data.party_users, false);

			// data.sync_dt is the last argument here; the seven other date arguments are passed as
			// empty strings.
			DBManager.getInstance().insertGroupPartySyncDate(handler.groupId, handler.partyId, "", "", "", "", "", "", "", data.sync_dt);

			// Reached only if every insert returns without throwing; endTransaction runs in
			// finally either way.
			DBManager.getInstance().setTransactionSuccessful();
		} finally {
			DBManager.getInstance().endTransaction();
		}

		if (handler.callback != null) {
			handler.callback.onDone(handler.client.toResultCode(success), data, "");
		}
	}
}
