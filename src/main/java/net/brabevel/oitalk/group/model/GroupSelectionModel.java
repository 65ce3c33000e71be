/*
 * Model behind a group-selection screen. It reads the stored groups, sorts them and, when the
 * badge count shows pending invitations, puts an extra "inv" entry first. It keeps the chosen
 * group id in preferences. syncGroups fetches groups from the API, then refreshes badges, then
 * hands the result to the main thread through executeMainThread. The view type and join flag come
 * from the launching Intent or from saved state, and init and restoreInstanceState both end by
 * calling onInitDone on the listener.
 */
package net.brabevel.oitalk.group.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.BadgesWorker;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.group.ViewType;
import net.brabevel.oitalk.group.presenter.GroupSelectionContract;

public class GroupSelectionModel extends BaseModel<GroupSelectionContract.OnGroupSelectionListener> {
	/**
	 * Starts as DEFAULT; init sets SELECTION only for a null intent, and an intent without a
	 * ViewType extra leaves the current value.
	 */
	private ViewType viewType = ViewType.DEFAULT;
	private boolean joinFlag;

	public GroupSelectionModel(Context context) {
		super(context);
	}

	/**
	 * The extra entry has no id; only its name and the type "inv" are set, so the type is what
	 * marks it.
	 */
	private Group createInvitationGroup() {
		Group item = new Group();
		item.name = getString(R.string.msg_arrived_invitation);
		item.type = "inv";
		return item;
	}

	/**
	 * onDeleteRequestJoinDone fires only after the resync and badge refresh finish, because it is
	 * passed to syncGroups as the completion callback.
	 */
	private void onDeleteRequestJoinSuccess(int status) {
		syncGroups(this::notifyDeleteRequestJoinDone);
	}

	private void notifyDeleteRequestJoinDone(int status) {
		if (getListener() != null)
			getListener().onDeleteRequestJoinDone();
	}

	private void onDeleteRequestJoinError(int status, Object data) {
		// The error code is taken from data as an Integer, and null data becomes -1.
		if (getListener() != null)
			getListener().onError(data != null ? (Integer)data : -1);
	}

	private void handleDeleteRequestJoinResult(int status, Object data) {
		if (status == 0)
			onDeleteRequestJoinSuccess(status);
		else
			onDeleteRequestJoinError(status, data);
	}

	/**
	 * Pairs with beginSyncing in syncGroups. A given callback gets the status whether or not the
	 * fetch succeeded; without one, onSyncDone fires only for status 0, so a failed sync tells the
	 * listener nothing.
	 */
	private void finishSync(Callbacks.Callback1 cb, int status) {
		endSyncing();

		if (cb != null)
			cb.onDone(status);
		else if (status == 0) {
			if (getListener() != null)
				getListener().onSyncDone();
		}
	}

	private boolean isInvitation() {
		return BadgeManager.getInstance().getGroupInvCount() > 0;
	}

	private void notifySyncCompleted(Callbacks.Callback1 cb, int status, boolean result, int errorCode) {
		// The status passed on is the group fetch's, not the badge result.
		executeMainThread(() -> finishSync(cb, status));
	}

	private void onGroupsFetched(Callbacks.Callback1 cb, int status, Object data) {
		// Badges are refreshed whatever the fetch status, so the invitation count read by
		// getGroups is current before completion is reported.
		BadgesWorker.getInstance().getBadges((result, errorCode) -> notifySyncCompleted(cb, status, result, errorCode));
	}

	public void deleteRequestJoin(String id) {
		ApiClient.getInstance().deleteRequestJoin(id, (status, data) -> handleDeleteRequestJoinResult(status, data));
	}

	public int getError(@NonNull Group item) {
		// Checks run in order (expired, waiting, reg_state 7), so a group matching several gets
		// the first code; 0 means no error.
		if (isExpireGroup(item))
			return -100095;
		else if (item.is_waiting_group)
			return -100094;
		else if (item.reg_state == 7)
			return -100093;
		else
			return 0;
	}

	public Group getGroup(String id) {
		return GroupDB.getInstance().get(id);
	}

	public List<Group> getGroups() {
		List<Group> items = GroupDB.getInstance().gets();

		Collections.sort(items);

		boolean isInv = isInvitation();
		// Inserted after sorting, so the invitation entry stays at index 0.
		if (isInv)
			items.add(0, createInvitationGroup());

		return items;
	}

	public String getName() {
		return MyAccount.getInstance().getName();
	}

	public String getSelectedGroupId() {
		return PreferenceUtil.getInstance().getSelectedGroupId();
	}

	public ViewType getViewType() {
		return viewType;
	}

	@Override
	public void init(Intent intent) {
		super.init(intent);
		if (intent == null) {
			viewType = ViewType.SELECTION;
			joinFlag = false;
		}
		else {
			Serializable obj = intent.getSerializableExtra("view_type");
			if (obj instanceof ViewType) viewType = (ViewType)obj;

			joinFlag = getIntentBoolean(intent, "is_join", false);
		}

		if (getListener() != null) getListener().onInitDone();
	}

	/**
	 * True only when both the group's license check and its group_user report expiry; a null item,
	 * license or group_user gives false.
	 */
	public boolean isExpireGroup(Group item) {
		if (item != null && item.license != null && item.isExpire()) {
			GroupUser groupUser = item.group_user;
			return groupUser != null && groupUser.isExpire();
		}
		return false;
	}

	public boolean isJoin() {
		return joinFlag;
	}

	public boolean isParkingPhoneEnabled() {
		// Reads the stored selection each time; false when none is stored or the group is not in
		// GroupDB.
		String groupid = PreferenceUtil.getInstance().getSelectedGroupId();
		Group item = GroupDB.getInstance().get(groupid);
		return item != null && item.isParkingPhoneEnabled();
	}

	@Override
	public void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		// Keys mirror saveInstanceState; a missing view_type keeps the current value.
		Serializable obj = savedInstanceState.getSerializable("view_type");
		if (obj instanceof ViewType) viewType = (ViewType)obj;

		joinFlag = savedInstanceState.getBoolean("is_join", false);

		if (getListener() != null) getListener().onInitDone();
	}

	@Override
	public void saveInstanceState(Bundle savedInstanceState) {
		super.saveInstanceState(savedInstanceState);
		if (viewType != null) savedInstanceState.putSerializable("view_type", viewType);

		savedInstanceState.putBoolean("is_join", joinFlag);
	}

	public void setAgreeResult(Intent intent) {
		if (intent == null) return;

		String groupid = getIntentStr(intent, "group_id");
		boolean agree = getIntentBoolean(intent, "agree");
		boolean reject = getIntentBoolean(intent, "reject");

		// agree wins if both flags are set and also stores group_id as the selection; with neither
		// set, nothing happens.
		if (agree) {
			PreferenceUtil.getInstance().setSelectedGroupId(groupid);
			if (getListener() != null) getListener().onAgreeDone();
		}
		else if (reject) {
			if (getListener() != null) getListener().onRejectDone();
		}
	}

	public void setSelectedGroupId(String groupId) {
		PreferenceUtil.getInstance().setSelectedGroupId(groupId);
	}

	public void syncGroups(Callbacks.Callback1 cb) {
		beginSyncing();
		ApiClient.getInstance().getGroups("", "", (status, data) -> onGroupsFetched(cb, status, data));
	}

	@Override
	public void uninit() {
		super.uninit();
	}
}
