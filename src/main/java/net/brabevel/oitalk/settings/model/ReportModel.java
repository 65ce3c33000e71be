/*
 * Collects the parameters of a report from the launching Intent or from saved state, then files it
 * through ApiClient.report and tells the listener whether it went through. init or
 * restoreInstanceState must run before submit. submit looks up the reported account's display name
 * and sends it with the group, room and message ids.
 */
package net.brabevel.oitalk.settings.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.settings.presenter.ReportContract;

public class ReportModel extends BaseModel<ReportContract.OnReportListener> {
	/**
	 * type starts as "msg", but init and restoreInstanceState both overwrite it.
	 */
	private String accountId, groupId, type = "msg", roomId;
	private List<String> ids;
	
	public ReportModel(Context context) {
		super(context);
	}
	
	private void onReportSubmitted(int errorCode, Object resultObj) {
		if (getListener() == null) return;
		// Any non-zero error is reported as the same fixed error code; with no listener the result
		// is dropped.
		if (errorCode != 0) {
			getListener().onError(-100105);
			return;
		}
		getListener().onSubmitDone();
	}

	@Override
	public void init(Intent intent) {
		super.init(intent);
		// A fixed group id is used when the Intent carries none.
		this.groupId = getIntentStr(intent, "group_id", "000000010000010001000000");
		this.type = getIntentStr(intent, "type");
		this.accountId = getIntentStr(intent, "account_id");
		this.roomId = getIntentStr(intent, "room_id");
		this.ids = getStringArrayListExtra(intent, "ids");
		if (getListener() != null) {
			getListener().onInitDone();
		}
	}
	
	public boolean isMsgReport() {
		// An empty type also counts as a message report.
		return isEmpty(type) || "msg".equals(type);
	}

	@Override
	public void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		this.groupId = savedInstanceState.getString("group_id", "000000010000010001000000");
		this.type = savedInstanceState.getString("type", "");
		this.accountId = savedInstanceState.getString("account_id", "");
		this.roomId = savedInstanceState.getString("room_id", "");
		this.ids = savedInstanceState.getStringArrayList("ids");
		// A Bundle without ids yields an empty list rather than null.
		if (ids == null) ids = new ArrayList<String>();
		if (getListener() != null) {
			getListener().onInitDone();
		}
	}

	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
		outState.putString("group_id", groupId);
		outState.putString("type", type);
		outState.putString("account_id", accountId);
		outState.putString("room_id", roomId);
		outState.putStringArrayList("ids", (ArrayList<String>)ids);
	}
	
	public void submit() {
		// The contact name is used first, and the account's own name only when that is empty.
		String name = AccountContactDB.getInstance().getName(accountId);
		if (isEmpty(name)) name = AccountDB.getInstance().getName(accountId);
		ApiClient.getInstance().report(groupId, accountId, name, roomId, ids, true, ((errorCode, resultObj) -> {
			onReportSubmitted(errorCode, resultObj);
		}));
	}

	@Override
	public void uninit() {
		super.uninit();
	}
}
