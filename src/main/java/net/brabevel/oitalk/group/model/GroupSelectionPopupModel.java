/*
 * Backs a group-selection popup. It keeps clones of the stored groups in two maps keyed by id, one
 * for normal and one for shop groups, and marks each clone as a favorite from the stored favorite
 * ids. From these it builds one flat list and matching section headers for a sectioned
 * RecyclerView. init loads from GroupDB, reports onInitDone, then syncs with the server; a
 * successful sync reloads on a background thread and reports onSyncDone on the main thread.
 * getItems and getSections must keep the same order: favorites, invitation, normal, shop.
 */
package net.brabevel.oitalk.group.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.group.presenter.GroupSelectionPopupContract;

public class GroupSelectionPopupModel extends BaseModel<GroupSelectionPopupContract.OnGroupSelectionPopupListener> {
	/**
	 * Holds four fixed headers, created once by addSections in init; getSections picks them by
	 * index, so it relies on init having run first.
	 */
	private List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
	/**
	 * Reloads run on background threads while getters read, hence ConcurrentHashMap; map order is
	 * not sorted, so the getters sort.
	 */
	private Map<String, Group> normalGroups = new ConcurrentHashMap<>();
	private Map<String, Group> shopGroups = new ConcurrentHashMap<>();
	/**
	 * loadFavorites replaces this set with a new one rather than filling it.
	 */
	private HashSet<String> favoriteIds = new HashSet<>();
	private String selectedId;

	public GroupSelectionPopupModel(Context context) {
		super(context);
	}

	private void clears() {
		if (normalGroups != null) normalGroups.clear();
		if (shopGroups != null) shopGroups.clear();
	}

	private void addNormalGroup(Group item) {
		if (normalGroups == null) return;

		// The favorite flag comes from favoriteIds, so favorites must be loaded before groups are
		// added.
		item.setFavorite(favoriteIds.contains(item._id));
		normalGroups.put(item._id, item);
	}

	private void addShopGroup(Group item) {
		if (shopGroups == null) return;

		item.setFavorite(favoriteIds.contains(item._id));
		shopGroups.put(item._id, item);
	}

	private void clearFavorites() {
		if (favoriteIds == null) return;
		favoriteIds.clear();
	}

	private boolean isInvitation() {
		return BadgeManager.getInstance().getGroupInvCount() > 0;
	}

	private List<Group> getFavoriteGroups() {
		List<Group> items = new ArrayList<>();
		if (favoriteIds.isEmpty()) return items;

		// Ids with no group in either map are skipped, and the normal map is tried first. The
		// result follows HashSet order and is not sorted.
		Iterator<String> iter = favoriteIds.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			if (!(normalGroups.containsKey(key) || shopGroups.containsKey(key)))
				continue;

			Group item = normalGroups.get(key);
			if (item != null)
				items.add(item);
			else {
				item = shopGroups.get(key);
				if (item != null)
					items.add(item);
			}
		}

		return items;
	}

	private List<Group> getInvitationItems() {
		List<Group> items = new ArrayList<>();
		// Yields zero or one entry: an "inv" placeholder with no id, shown while the badge count
		// is above 0.
		if (isInvitation()) {
			Group item = new Group();
			item.name = getString(R.string.msg_arrived_invitation);
			item.type = "inv";
			items.add(item);
		}

		return items;
	}

	private List<Group> getShopGroups() {
		List<Group> items = new ArrayList<>();

		Set<String> keys = shopGroups.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			Group item = shopGroups.get(key);
			if (item == null) continue;
			item.setChecked(item.equals(selectedId));
			items.add(item);
		}

		sortGroups(items);

		return items;
	}

	private void loadFromDB() {
		// Favorites are loaded before the maps are refilled so each added group gets the current
		// flag. Each group is cloned before flags are set on it, and a group whose clone throws is
		// logged and left out.
		loadFavorites();
		clears();

		List<Group> items = GroupDB.getInstance().gets();
		for (Group group : items) {
			try {
				if (group.isShopType())
					addShopGroup(group.clone());
				else
					addNormalGroup(group.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The order here fixes the indexes 0 to 3 that getSections uses.
	 */
	private void addSections() {
		sections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_bookmark), 0, true));
		sections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.Invitation), 0, true));
		sections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_groups), 0, true));
		sections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_apt), 0, true));
	}

	private boolean hasFavorites() {
		return favoriteIds != null && !favoriteIds.isEmpty();
	}

	private void onDeleteRequestJoinSuccess() {
		syncGroups();
	}

	private void onDeleteRequestJoinError(int status, Object data) {
		if (getListener() != null)
			getListener().onError(data != null ? (Integer)data : -1);
	}

	private void onDeleteRequestJoinResult(int status, Object data) {
		if (status == 0)
			onDeleteRequestJoinSuccess();
		else
			onDeleteRequestJoinError(status, data);
	}

	private void handleAgreeResult(boolean agree, String groupid, boolean reject) {
		if (agree) {
			PreferenceUtil.getInstance().setSelectedGroupId(groupid);
			if (getListener() != null) getListener().onAgreeDone();
		}
		else if (reject) {
			if (getListener() != null) getListener().onRejectDone();
		}
	}

	private void loadAndHandleAgreeResult(boolean agree, String groupid, boolean reject) {
		// Runs on a background thread: the maps are refilled first, then the listener call goes to
		// the main thread so the view reads fresh data.
		loadFromDB();
		executeMainThread(() -> handleAgreeResult(agree, groupid, reject));
	}

	private void notifySyncDone() {
		if (getListener() != null)
			getListener().onSyncDone();
	}

	private void reloadAndNotifySyncDone() {
		loadFromDB();
		executeMainThread(this::notifySyncDone);
	}

	private void onSyncGroupsResult(int status, Object data) {
		// A failed fetch is dropped, with no callback to the listener.
		if (status != 0)
			return;

		executeBackgroundThread(this::reloadAndNotifySyncDone);
	}

	private void syncGroups() {
		ApiClient.getInstance().getGroups("", "", (status, data) -> onSyncGroupsResult(status, data));
	}

	private void loadFromCache() {
		// Same split as loadFromDB, but from GroupDB's cache map, and it keeps the current
		// favorite set instead of reloading it.
		clears();

		Map<String, Group> caches = GroupDB.getInstance().getCaches();
		Set<String> set = caches.keySet();
		for (String key : set) {
			Group group = caches.get(key);
			try {
				if (group.isShopType())
					addShopGroup(group.clone());
				else
					addNormalGroup(group.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadFavorites() {
		favoriteIds = new HashSet<>(GroupDB.getInstance().getFavorites());
	}

	private void sortGroups(List<Group> items) {
		Collections.sort(items);
	}

	public void deleteRequestJoin(String id) {
		ApiClient.getInstance().deleteRequestJoin(id, (status, data) -> onDeleteRequestJoinResult(status, data));
	}

	public List<Group> getGroups() {
		List<Group> items = new ArrayList<>();
		Set<String> keys = normalGroups.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			Group item = normalGroups.get(key);
			if (item == null) continue;
			// The checked flag is reset on every call, then the list is sorted by Group's natural
			// order.
			item.setChecked(item.equals(selectedId));
			items.add(item);
		}

		sortGroups(items);

		return items;
	}

	public List<Group> getItems() {
		// This order must match the positions getSections computes.
		List<Group> list = new ArrayList<>();
		list.addAll(getFavoriteGroups());
		list.addAll(getInvitationItems());
		list.addAll(getGroups());
		list.addAll(getShopGroups());
		return list;
	}

	/**
	 * Positions are start indices into the list from getItems(). With 2 favorites, an invitation
	 * and 3 normal groups, the sections start at 0, 2, 3 and 6. Favorites count as the groups
	 * getFavoriteGroups() returns. The shared Section objects are updated on each call.
	 */
	public List<SectionedRecyclerViewAdapter.Section> getSections() {
		List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
		int position = 0;
		// The header is added whenever favoriteIds is not empty, even if no listed group matches,
		// in which case it covers zero rows.
		boolean has = hasFavorites();
		if (has) {
			this.sections.get(0).setPosition(0);
			sections.add(0, this.sections.get(0));
			position += getFavoriteGroups().size();
		}

		if (isInvitation()) {
			this.sections.get(1).setPosition(position);
			sections.add(this.sections.get(1));
			position++;
		}

		// An empty group kind adds no header and does not move position; the shop header is last,
		// so nothing is added after it.
		if (!normalGroups.isEmpty()) {
			this.sections.get(2).setPosition(position);
			sections.add(this.sections.get(2));
			position += normalGroups.size();
		}

		if (!shopGroups.isEmpty()) {
			this.sections.get(3).setPosition(position);
			sections.add(this.sections.get(3));
		}

		return sections;
	}

	public String getSelectedGroupId() {
		return PreferenceUtil.getInstance().getSelectedGroupId();
	}

	public String getSelectedId() {
		return selectedId;
	}

	@Override
	public void init(Intent intent) {
		super.init(intent);

		// restoreInstanceState later falls back to "" when the key is absent.
		selectedId = getIntentStr(intent, "selected_id");

		addSections();
		loadFromDB();

		// The listener first sees groups from the database; the sync started next leads to
		// onSyncDone once the server data is stored and reloaded.
		if (getListener() != null) getListener().onInitDone();

		syncGroups();
	}

	public boolean isChangedGroup(String id) {
		// True only for a non-empty id that differs from selectedId.
		if (isEmpty(id))
			return false;

		return !isEmpty(id) && !id.equals(selectedId);
	}

	public boolean isExistSelectedGroup() {
		// Checks the id stored in preferences, not the selectedId field.
		String id = PreferenceUtil.getInstance().getSelectedGroupId();
		if (isEmpty(id))
			return false;

		return GroupDB.getInstance().isExist(id);
	}

	@Override
	public void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		selectedId = savedInstanceState.getString("selected_id", "");
	}

	@Override
	public void saveInstanceState(Bundle savedInstanceState) {
		super.saveInstanceState(savedInstanceState);
		if (selectedId != null)
			savedInstanceState.putString("selected_id", selectedId);
	}

	public void setAgreeResult(Intent intent) {
		if (intent == null) return;

		String groupid = getIntentStr(intent, "group_id");
		boolean agree = getIntentBoolean(intent, "agree");
		boolean reject = getIntentBoolean(intent, "reject");
		// agree wins over reject; the reload runs before either listener call.
		executeBackgroundThread(() -> loadAndHandleAgreeResult(agree, groupid, reject));
	}

	public void setFavorite(Group item) {
		if (item == null) return;

		// The new state is the reverse of the item's current flag. Only GroupDB and favoriteIds
		// change here; the item's own flag is reset from favoriteIds on the next load. The
		// listener receives the new state.
		boolean favorite = !item.isFavorite();
		if (favorite) {
			GroupDB.getInstance().addFavorite(item._id);
			favoriteIds.add(item._id);
		}
		else {
			GroupDB.getInstance().deleteFavorite(item._id);
			favoriteIds.remove(item._id);
		}

		if (getListener() == null) return;
		getListener().onFavoriteDone(favorite);
	}

	@Override
	public void uninit() {
		super.uninit();
	}
}
