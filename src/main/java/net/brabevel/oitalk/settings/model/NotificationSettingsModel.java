/*
 * Builds and edits the push notification switches for one group or one party, shown in two list
 * sections. init or restoreInstanceState reads the ids, loadSettings copies the DoNotPush flags
 * from GroupDB or PartyDB, and buildSections and buildItems turn them into rows. init also asks
 * the server for the group user and overwrites the rows with its flags. The view changes only row
 * values through toggle and setChecked; updateSettings later folds the rows back into doNotPush
 * and sends it with putPartiesPush or putGroupPush. Each row value comes from doNotPush, where a
 * true flag means that kind of push is off.
 */
package net.brabevel.oitalk.settings.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseItem;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.DoNotPush;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Party;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.PartyDB;
import net.brabevel.oitalk.settings.model.data.NotificationSettingItem;
import net.brabevel.oitalk.settings.presenter.NotificationSettingsContract;

public class NotificationSettingsModel extends BaseModel<NotificationSettingsContract.OnNotificationSettingsListener> {
	private List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<SectionedRecyclerViewAdapter.Section>();
	private List<NotificationSettingItem> items = new ArrayList<NotificationSettingItem>();
	/**
	 * A non-empty groupId wins in loadSettings, but partyId alone decides whether the notitalk row
	 * exists and how the master switch is computed.
	 */
	private String groupId, partyId;
	private Group group = null;
	private GroupUser groupUser = null;
	private Party party = null;
	/**
	 * Working copy of the muted flags; it stays null when neither id is set, and a null copy makes
	 * every isXEnabled method return true.
	 */
	private DoNotPush doNotPush = null;
	
	public NotificationSettingsModel(Context context) {
		super(context);
	}
	
	/**
	 * Rows are built in a fixed order: master push switch, notice, schedule, then notitalk only
	 * without a party id, and chat only for a group that is not plus.
	 */
	private void buildItems() {
		clearItems();
		// The master switch is on when any child is on. For example, with notice and notitalk
		// muted but schedule not, isScheduleEnabled is true, so push is true. Parties have no
		// notitalk row, so it is left out of the OR.
		boolean push = isEmpty(partyId) ? (isNoticeEnabled() || isScheduleEnabled() || isNotitalkEnabled()) : (isNoticeEnabled() || isScheduleEnabled());
		items.add(new NotificationSettingItem(NotificationSettingItem._ID.ID_PUSH, getString(R.string.label_push_notification), push, true, isPushAvailable(), 0, false));
		items.add(new NotificationSettingItem(NotificationSettingItem._ID.ID_NOTI, getString(R.string.label_notice_notification), isNoticeEnabled(), true, isPushAvailable(), 0, false));
		items.add(new NotificationSettingItem(NotificationSettingItem._ID.ID_SCHEDULE, getString(R.string.label_schedule_notification), isScheduleEnabled(), true, isPushAvailable(), 0, false));
		if (isEmpty(partyId))
			items.add(new NotificationSettingItem(NotificationSettingItem._ID.ID_NOTITALK, getString(R.string.label_notitalk), isNotitalkEnabled(), true, isPushAvailable() && isEmpty(partyId), 0, false));
		// A missing group counts as plus, so a party or an unloaded group gets no chat row.
		boolean hasPlus = group == null || group.isPlus();
		if (isEmpty(partyId) && !hasPlus) {
			items.add(new NotificationSettingItem(NotificationSettingItem._ID.ID_CHAT, getString(R.string.label_chat_push_notification), null, true, !hasPlus, 1, true));
		}
	}
	
	private void clearItems() {
		if (items != null) {
			items.clear();
		}
	}
	
	private void clearSections() {
		if (sections != null) {
			sections.clear();
		}
	}
	
	private void buildSections() {
		clearSections();
		sections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_article_notification_settings), 0, 0, true, false, false));
		sections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_chat_notification_settings), 0, 1, true, false, false));
	}
	
	/**
	 * Guests of a group cannot receive push, while any loaded party can. With neither loaded this
	 * is false, and updateSettings then returns before committing.
	 */
	private boolean isPushAvailable() {
		return (group != null && !group.isGuest()) || party != null;
	}
	
	private boolean isNoticeEnabled() {
		return doNotPush == null || !doNotPush.notice;
	}
	
	private boolean isNotitalkEnabled() {
		return doNotPush == null || !doNotPush.notitalk;
	}
	
	private boolean isScheduleEnabled() {
		return doNotPush == null || !doNotPush.schedule;
	}
	
	/**
	 * Reads the three child rows, and a row that was never built reads as false.
	 */
	private boolean commitItemChanges() {
		BaseItem item = findItemById(NotificationSettingItem._ID.ID_NOTI);
		boolean noticeEnabled = false;
		if (item != null) {
			noticeEnabled = (boolean)item.getValue();
		}
		item = findItemById(NotificationSettingItem._ID.ID_SCHEDULE);
		boolean scheduleEnabled = false;
		if (item != null) {
			scheduleEnabled = (boolean)item.getValue();
		}
		item = findItemById(NotificationSettingItem._ID.ID_NOTITALK);
		boolean notitalkEnabled = false;
		if (item != null) {
			notitalkEnabled = (boolean)item.getValue();
		}
		// Each row is compared with the flag it came from. In party mode the notitalk row is
		// absent and reads false, so if doNotPush.notitalk was false this alone counts as a change
		// and the flag is set true.
		boolean hasChanged = isNoticeEnabled() != noticeEnabled || isScheduleEnabled() != scheduleEnabled || isNotitalkEnabled() != notitalkEnabled;
		if (hasChanged) {
			doNotPush.notice = !noticeEnabled;
			doNotPush.schedule = !scheduleEnabled;
			// No row maps to timeline, so it is written as muted on every commit.
			doNotPush.timeline = true;
			doNotPush.notitalk = !notitalkEnabled;
		}
		return hasChanged;
	}
	
	/**
	 * Errors, and replies that arrive after uninit has nulled items, are dropped.
	 */
	private void onGroupUserFetched(int errorCode, Object resultObj) {
		GroupUser groupUser;
		if(errorCode != 0 || items == null) return;

		// The local groupUser shadows the field, which keeps the database copy; only doNotPush
		// takes the server's flags.
		groupUser = (resultObj != null) ? (GroupUser)resultObj : null;
		if (groupUser != null && groupUser.do_not_push != null) {
			try {
				doNotPush = groupUser.do_not_push.clone();
				findItemById(NotificationSettingItem._ID.ID_NOTI).setValue(isNoticeEnabled());
				findItemById(NotificationSettingItem._ID.ID_SCHEDULE).setValue(isScheduleEnabled());
				findItemById(NotificationSettingItem._ID.ID_NOTITALK).setValue(isNotitalkEnabled());
				// Recomputes the master switch with the same rule as buildItems so it agrees with
				// the refreshed children.
				findItemById(NotificationSettingItem._ID.ID_PUSH).setValue(isEmpty(partyId) ? (isNoticeEnabled() || isScheduleEnabled() || isNotitalkEnabled()) : (isNoticeEnabled() || isScheduleEnabled()));
				if(getListener() != null)
					getListener().onSyncDone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void onPushUpdated(int errorCode, Object resultObj) {
	}
	
	/**
	 * The group path is tried first; the party path runs only without a group id.
	 */
	private void loadSettings() {
		if (!Utils.isEmpty(groupId)) {
			group = GroupDB.getInstance().get(groupId);
			try {
				// Clones are held rather than the objects returned by the database singletons.
				groupUser = (group != null && group.group_user != null) ? group.group_user.clone() : null;
				// A group user without stored flags gets a fresh DoNotPush, so commitItemChanges
				// has an object to write into.
				doNotPush = (groupUser != null && groupUser.do_not_push != null) ? groupUser.do_not_push.clone() : new DoNotPush();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		} else if (!Utils.isEmpty(partyId)) {
			party = PartyDB.getInstance().get(partyId);
			try {
				doNotPush = (party != null && party.party_user != null && party.party_user.do_not_push != null) ? party.party_user.do_not_push.clone() : new DoNotPush();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		// getSections expects exactly these two sections at indexes 0 and 1.
		buildSections();
		buildItems();
	}
	
	/**
	 * Matches by ordinal and returns the first row with that id, or null when the row was never
	 * built, such as notitalk for a party.
	 */
	public NotificationSettingItem findItemById(NotificationSettingItem._ID id) {
		for (NotificationSettingItem item : items) {
			if (item.getId().ordinal() == id.ordinal()) {
				return item;
			}
		}
		return null;
	}
	
	public String getGroupId() {
		return groupId;
	}
	
	/**
	 * Returns at once unless loadSettings found a group user, so parties are never fetched; the
	 * reply reaches onGroupUserFetched later.
	 */
	public void getGroupUser() {
		if (groupUser == null) return;
		ApiClient.getInstance().getGroupUser(groupUser._id, false, ((errorCode, resultObj) -> {
			onGroupUserFetched(errorCode, resultObj);
		}));
	}
	
	public List<NotificationSettingItem> getItems() {
		return items;
	}
	
	public String getName() {
		if (group != null) return group.getName();
		if (party != null) return party.getName();
		return "";
	}
	
	public String getPartyId() {
		return partyId;
	}

	/**
	 * Reads the row's current value, so calling it after toggle or setChecked gives the message
	 * for the new state.
	 */
	public String getPushSettingMsg(NotificationSettingItem._ID id) {
		boolean checked = (boolean)findItemById(id).getValue();
		if (NotificationSettingItem._ID.ID_PUSH.ordinal() == id.ordinal()) {
			return getString(checked ? R.string.msg_all_push_enable : R.string.msg_all_push_disable);
		} else if (NotificationSettingItem._ID.ID_NOTI.ordinal() == id.ordinal()) {
			return getString(checked ? R.string.msg_notice_push_enable : R.string.msg_notice_push_disable);
		} else if (NotificationSettingItem._ID.ID_SCHEDULE.ordinal() == id.ordinal()) {
			return getString(checked ? R.string.msg_schedule_push_enable : R.string.msg_schedule_push_disable);
		} else if (NotificationSettingItem._ID.ID_NOTITALK.ordinal() == id.ordinal()) {
			return getString(checked ? R.string.msg_notitalk_push_enable : R.string.msg_notitalk_push_disable);
		}
		return "";
	}
	
	/**
	 * The same two Section objects are handed out on every call, each repositioned and reopened
	 * from the current state.
	 */
	public List<SectionedRecyclerViewAdapter.Section> getSections() {
		List<SectionedRecyclerViewAdapter.Section> ret = new ArrayList<SectionedRecyclerViewAdapter.Section>();
		SectionedRecyclerViewAdapter.Section section = sections.get(0);
		section.setPosition(0);
		// The article section is open only while push is available.
		section.setOpened(isPushAvailable());
		ret.add(section);
		int count = 0;
		// ret already holds one section here, so the chat section starts after the article rows:
		// four without a party id, otherwise three.
		if (!ret.isEmpty()) count = isEmpty(partyId) ? 4 : 3;
		section = sections.get(1);
		section.setPosition(count);
		// Opens under the same condition, for a loaded group, that makes buildItems add the chat
		// row.
		section.setOpened(group != null && !group.isPlus());
		ret.add(section);
		return ret;
	}

	@Override
	public void init(Intent intent) {
		super.init(intent);
		groupId = getIntentStr(intent, "group_id");
		partyId = getIntentStr(intent, "party_id");
		loadSettings();
		if (getListener() != null) {
			getListener().onInitDone();
		}
		// The server fetch starts after onInitDone, so the view shows the stored flags first and
		// later gets onSyncDone; restoreInstanceState does not fetch.
		getGroupUser();
	}

	@Override
	public void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		// Keys match saveInstanceState; missing keys become empty strings, which take the same
		// path as having no id.
		groupId = savedInstanceState.getString("group_id", "");
		partyId = savedInstanceState.getString("party_id", "");
		loadSettings();
		if (getListener() != null) {
			getListener().onInitDone();
		}
	}

	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
		outState.putString("group_id", groupId);
		outState.putString("party_id", partyId);
	}

	/**
	 * Setting the master switch copies the value into each child row that exists. Setting a child
	 * leaves the master row as it was, so turning notice off while push is on keeps push on.
	 */
	public synchronized void setChecked(NotificationSettingItem._ID id, boolean checked) {
		BaseItem item;
		if (NotificationSettingItem._ID.ID_PUSH.ordinal() == id.ordinal()) {
			item = findItemById(NotificationSettingItem._ID.ID_PUSH);
			if (item == null) return;
			item.setValue(checked);
			item = findItemById(NotificationSettingItem._ID.ID_NOTI);
			if (item != null) item.setValue(checked);
			item = findItemById(NotificationSettingItem._ID.ID_SCHEDULE);
			if (item != null) item.setValue(checked);
			item = findItemById(NotificationSettingItem._ID.ID_NOTITALK);
			if (item == null) return;
			item.setValue(checked);
			return;
		}
		item = findItemById(id);
		if (item == null) return;
		item.setValue(checked);
	}

	/**
	 * Returns the row's new value, or false when the row is missing.
	 */
	public synchronized boolean toggle(NotificationSettingItem._ID id) {
		BaseItem item;
		if (NotificationSettingItem._ID.ID_PUSH.ordinal() == id.ordinal()) {
			item = findItemById(NotificationSettingItem._ID.ID_PUSH);
			if (item == null) return false;
			boolean enabled = (boolean)item.getValue();
			item.setValue(enabled = !enabled);
			item = findItemById(NotificationSettingItem._ID.ID_NOTI);
			if (item != null) item.setValue(enabled);
			item = findItemById(NotificationSettingItem._ID.ID_SCHEDULE);
			if (item != null) item.setValue(enabled);
			item = findItemById(NotificationSettingItem._ID.ID_NOTITALK);
			if (item == null) return enabled;
			item.setValue(enabled);
			return enabled;
		}
		item = findItemById(id);
		if (item == null) return false;
		boolean enabled = (boolean)item.getValue();
		item.setValue(enabled = !enabled);
		return enabled;
	}

	@Override
	public void uninit() {
		// After this the lists are null; onGroupUserFetched checks items so that a late server
		// reply is ignored.
		if (sections != null) sections.clear();
		sections = null;
		if (items != null) items.clear();
		items = null;
		group = null;
		groupUser = null;
		party = null;
		doNotPush = null;
		super.uninit();
	}
	
	public void updateSettings() {
		// commitItemChanges runs before the group checks, so DoNotPush is updated even when
		// nothing is sent. A party's settings go to its party user.
		if (!isPushAvailable() || !commitItemChanges()) return;
		// The request carries the whole doNotPush and is addressed by the party user id.
		if (party != null && party.party_user != null) ApiClient.getInstance().putPartiesPush(partyId, party.party_user._id, doNotPush, ((errorCode, resultObj) -> {
			onPushUpdated(errorCode, resultObj);
		}));
		// The group path needs both the group and its group user from loadSettings.
		if (group == null || groupUser == null) return;
		ApiClient.getInstance().putGroupPush(groupId, groupUser._id, doNotPush, ((errorCode, resultObj) -> {
			onPushUpdated(errorCode, resultObj);
		}));
	}
}
