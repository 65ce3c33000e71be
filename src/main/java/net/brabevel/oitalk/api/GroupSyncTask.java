/*
 * Saves a successful group sync. It takes the last response element, replaces the in-memory Groups
 * list, rewrites the group table in one transaction, stores the sync dates and then calls the
 * caller's callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.api.model.SyncDate;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.organization.Groups;

class GroupSyncTask implements Runnable {

	final List result;
	final boolean success;
	final int statusCode;
	final String errorMessage;
	final GroupSyncHandler handler;

	GroupSyncTask(GroupSyncHandler handler, List result, boolean success, int statusCode, String errorMessage) {
		this.handler = handler;
		this.result = result;
		this.success = success;
		this.statusCode = statusCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public void run() {
		// 수신한 Group정보를 DB에 저장한다.
		Api.GroupInfos.Data data = null;
		Object obj = null;

		for (int i = 0; i < result.size(); i++) {
			data = (Api.GroupInfos.Data) result.get(i);
			obj = data;
		}

		// An empty result leaves obj null, so nothing is cleared or saved and the callback
		// receives null.
		if (obj != null) {
			try {
				// The in-memory list is replaced before the transaction begins, so it changes even
				// if a later DB call throws.
				Groups.clears();
				Groups.addGroups(data.groups);

				DBManager.getInstance().beginTransaction();
				DBManager.getInstance().deleteGroups();

				DBManager.getInstance().insertGroups(data.groups, false, false);
				// Both lists are written after deleteGroups, with the first flag true only for
				// request_join_groups.
				DBManager.getInstance().insertGroups(data.request_join_groups, true, false);
				DBManager.getInstance().setTransactionSuccessful();
			} finally {
				DBManager.getInstance().endTransaction();
			}

			SyncDate.setGroupSyncDate(handler.client.nonEmpty(data.sync_dt));
			// The group and invitation sync dates both take the same data.sync_dt.
			SyncDate.setInvitationSyncDate(handler.client.nonEmpty(data.sync_dt));
		}

		if (handler.callback != null) {
			handler.callback.onDone(handler.client.toResultCode(success), success ? obj : statusCode, errorMessage);
		}
	}
}
