/*
 * Shows the users of one group in two expandable sections, installed and not installed. The user
 * can search them, check them, and return the checked members' account ids to the caller, with SMS
 * invitations sent to checked users who have no account. onCreate reads the extras and builds the
 * views, then fills per-initial buckets on a background thread and refreshes the list. After that
 * it pages through a server sync, re-filing each returned user, and refreshes again. The
 * expandable list and the horizontal strip of selected users both work from the same checkedUsers
 * map, so every toggle updates that map first and then notifies both adapters.
 */
package net.brabevel.oitalk.organization.groupuser;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.Debug;
import net.brabevel.common.SortName;
import net.brabevel.common.SoundSearcher;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;

/**
 * Handles clicks through onClick, which only reacts to the search clear button, and finishes with
 * RESULT_OK plus an "ids" extra when confirmed.
 */
public class GroupUserListActivity extends BasePermissionActivity implements View.OnClickListener {

	/**
	 * Id of the single action-bar item added in onCreateOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private static final int	CHECK_MENU_ID					= 0;

	private ExpandableListView		groupListView							= null;

	private TextView				checkLayoutCommentView					= null;

	private EditText			searchEdit							= null;
	private FrameLayout searchDeleteButton							= null;

	private UserAdapter				selectedUserAdapter					= null;
	private GroupUserExpandableAdapter groupUserAdapter						= null;

	/**
	 * Holds exactly two titles, with index 0 for installed and index 1 for not installed.
	 * getSearchResultsByInitial depends on that order, and the titles also serve as keys of every
	 * section map.
	 */
	private List<String>			sectionTitles							= new ArrayList<String>();
	/**
	 * Buckets of users keyed by the initial sound of their name, split by whether account_id is
	 * set. They are filled from background threads, so they are read and written only inside
	 * synchronized methods of this activity.
	 */
	private HashMap<String, List<GroupUser>> installedUsersByInitial			= new HashMap<String, List<GroupUser>>();
	private Map<String, List<GroupUser>> uninstalledUsersByInitial				= new HashMap<String, List<GroupUser>>();
	/**
	 * Keyed by GroupUser._id. LinkedHashMap keeps check order, so the selected strip and the
	 * returned ids follow the order users were checked. The same instance is handed to the
	 * expandable adapter.
	 */
	private LinkedHashMap<String, GroupUser> 		checkedUsers			= new LinkedHashMap<String, GroupUser>();

	private String		groupId					= "";
	private String		groupName					= "";
	/**
	 * Account ids from the incoming "ids" extra. Installed users whose account_id is in this list
	 * are never added to a bucket.
	 */
	private List<String>		chatMemberIds				= null;

	private int						lastSelectedIndex				= -1;

	private String[]				inviteStrings					= null;
	private String placeholderText							= "";
	private Group group										= null;

	/**
	 * Taken from the group's UI settings. When true, users with an empty account_id are skipped on
	 * both load and sync.
	 */
	private boolean	hideNotInstalledUsers					= false;

	/**
	 * Paging state for fullSyncGroupUsers, reset at the start of each full sync. pageSize is
	 * passed unchanged as the limit of every page request.
	 */
	private int						totalCount						= 0;
	private int						pageCount						= 0;
	private int						loadedCount						= 0;
	private int						pageSize						= 0;

	/**
	 * Sync date read from the database before a sync and sent unchanged with every page request of
	 * that sync.
	 */
	private String					syncDate						= "";

	/**
	 * Order matters: installed is added first so it lands at index 0, which
	 * getSearchResultsByInitial uses for section 0.
	 */
	private void initSectionTitles() {
		if(sectionTitles != null) {
			sectionTitles.clear();
		}
		sectionTitles.add(getString(R.string.label_installed_user));
		sectionTitles.add(getString(R.string.label_uninstalled_user));
	}

	/**
	 * Looks up by GroupUser._id; if the lookup throws, it reports false.
	 */
	private boolean isUserChecked(String userId) {
		boolean isChecked = false;
		try {
			isChecked = checkedUsers.containsKey(userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isChecked;
	}

	private boolean hasCheckedUsers() {
		boolean hasChecked = false;
		try {
			hasChecked = !checkedUsers.isEmpty();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasChecked;
	}

	/**
	 * Runs on a background thread and files every user from GroupUserManager into a bucket,
	 * skipping the signed-in account and, when hideNotInstalledUsers is set, users without an
	 * account. The callback runs on that background thread even when the user list is null, which
	 * is why refreshView posts to the UI thread.
	 */
	private void loadGroupUsers(final Callbacks.Callback0 finishCallback) {
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				List<GroupUser> users = GroupUserManager.getGroupUsersAll();
				if(users != null) {
					Debug.beginTimeTracking("@@@@@@@ GroupUsrList load");

					GroupUser user;
					int size = users.size();
					for (int i = 0; i < size; i++) {
						user = users.get(i);
						if(user.account_id.equals(App.getAccountId())) {
							continue;
						}

						if(hideNotInstalledUsers && TextUtils.isEmpty(user.account_id)) {
							continue;
						}

						// The bucket key is the initial sound of the display name;
						// getSearchResultsByInitial later looks buckets up by this same kind of
						// key.
						String initial = SortName.getInitialSound(user.getName());
						addUserToSection(initial, user, !isEmptyText(user.account_id));
					}
					Debug.endTimeTracking("@@@@@@@ GroupUsrList load");
				}
				if(finishCallback != null) finishCallback.onDone();
			}
		});
	}

	private void notifyAdapterChanged() {
		ThreadUtil.notifyDataSetChangedSafety(GroupUserListActivity.this, getGroupUserAdapter());
	}

	private void refreshSelectedAdapter() {
		if(getSelectedUserAdapter() != null) {
			getSelectedUserAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Removes the user from both the map and the selected strip. Callers still have to push
	 * checkedUsers to the expandable adapter and notify it.
	 */
	private void deselectUser(GroupUser user) {
		if(user == null) {
			return;
		}
		if(checkedUsers.containsKey(user._id)) {
			checkedUsers.remove(user._id);
		}

		if(getSelectedUserAdapter() != null) {
			getSelectedUserAdapter().removeItem(user);
		}
		refreshSelectedAdapter();
	}

	/**
	 * Reads the sender name on the calling thread, then starts a plain thread that executes the
	 * SMS task.
	 */
	private void sendSmsInBackground(final List<GroupUser> users, final String message, final Callbacks.Callback1 callback) {
		final String senderName = App.getAccount().getRealName();
		new Thread(new Runnable() {
			@Override
			public void run() {
				new SendSmsTask(users, senderName, message, callback).execute();
			}
		}).start();
	}

	private void setCheckLayoutVisible(boolean visible) {
		if(checkLayoutCommentView != null) checkLayoutCommentView.setVisibility(visible ?  View.VISIBLE : View.GONE);
	}

	/**
	 * Group clicks return false, so the list keeps its default expand and collapse behaviour.
	 * Child clicks toggle the checked state.
	 */
	private void setListListeners(ExpandableListView listView) {
		ExpandableListView groupListView = listView;

		groupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return false;
			}
		});

		groupListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if(getGroupUserAdapter() != null) {
					GroupUser user = getGroupUserAdapter().getChild(groupPosition, childPosition);
					if(user != null) {
						if(isUserChecked(user._id)) {
							deselectUser(user);
						} else {
							selectUser(user);
						}
					}
					// Only users with an account_id count here. Example: with one uninstalled user
					// checked, the list is empty and the comment view stays visible.
					setCheckLayoutVisible(getCheckedAccountIds().isEmpty());
					getGroupUserAdapter().setCheckeds(checkedUsers);
					notifyAdapterChanged();
				}
				return false;
			}
			
		});


		groupListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});

		groupListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
			}
		});

		groupListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void setSearchText(String text) {
		if(searchEdit != null) searchEdit.setText(text);
	}

	private void updateSelectedUsers(List<GroupUser> users) {
		if(getSelectedUserAdapter() != null) {
			getSelectedUserAdapter().setItems(users);
		}
	}

	/**
	 * The link is the group's dn_url if set, or else the default resource URL. It is formatted
	 * into the invite text together with the group name, or the signed-in user's real name when
	 * the group is null. The callback gets 0 right after the send is started, not when the SMS
	 * task finishes, because sendSmsInBackground is given a null callback.
	 */
	private void sendInviteSms(final List<GroupUser> checkedUsers, final boolean registAll, final Callbacks.Callback1 callback) {
		String urlStr = (group != null && !TextUtils.isEmpty(group.dn_url)) ? group.dn_url : getString(R.string.label_oitalk_dn_url);
		String inviteString = getString(R.string.label_invite_string_default);

		String format = String.format(inviteString, group != null ? group.getName() : App.getAccount().getRealName(), urlStr);

		String message = format;

		sendSmsInBackground(checkedUsers, message, null);

		if(callback != null) callback.onDone(0);
	}

	/**
	 * Wraps ApiClient.SyncGroupUser, forwarding the response code and data and dropping the third
	 * callback argument.
	 */
	private void syncGroupUsers(String groupId, String syncDt, int offset, int limit, boolean reSync, final Callbacks.Callback2 callback) {
		ApiClient.getInstance().SyncGroupUser(groupId, syncDt, offset, limit, reSync, null, new Callbacks.Callback3() {
			@Override
			public void onDone(int respCode, Object data, Object info) {
				if(callback != null) callback.onDone(respCode, data);
			}
		});
	}

	/**
	 * Creates the bucket on first use, so a key can exist with an empty list when its only user is
	 * a chat member. Sets itemType so the adapter draws a user row. Exceptions are printed and the
	 * user is skipped.
	 */
	private synchronized void addUserToSection(String sectionTitle, GroupUser user, boolean hasAcount) {
		try {
			List<GroupUser> entryList = null;
			if(hasAcount) {
				if(!installedUsersByInitial.containsKey(sectionTitle)) {
					installedUsersByInitial.put(sectionTitle, new ArrayList<GroupUser>());
				}
				entryList = installedUsersByInitial.get(sectionTitle);
			} else {
				if(!uninstalledUsersByInitial.containsKey(sectionTitle)) {
					uninstalledUsersByInitial.put(sectionTitle, new ArrayList<GroupUser>());
				}
				entryList = uninstalledUsersByInitial.get(sectionTitle);
			}
			if (entryList == null) {
				return;
			}
			// Installed users already in the chat are left out, so they cannot be picked again.
			if (hasAcount && isImportChatMember(user.account_id)) {
				return;
			}
			user.itemType = GroupUserExpandableAdapter.VIEW_TYPE_ITEM;
			entryList.add(user);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds by _id and appends to the selected strip; callers call this only when the user is not
	 * already checked.
	 */
	private void selectUser(GroupUser user) {
		if(user == null) {
			return;
		}

		checkedUsers.put(user._id, user);

		if(getSelectedUserAdapter() != null) {
			getSelectedUserAdapter().addItem(user);
		}
		refreshSelectedAdapter();
	}

	/**
	 * Drops every copy of a user id from all buckets. The sync calls it before re-filing a
	 * returned user, so a user whose name initial or install state changed appears only once.
	 */
	private synchronized void removeUserFromSections(String userId) {
		// The bucket lists are collected into a new list first, and each one is edited through its
		// own iterator.
		List<List<GroupUser>> buckets = new ArrayList<List<GroupUser>>(installedUsersByInitial.values());
		buckets.addAll(uninstalledUsersByInitial.values());
		for(List<GroupUser> bucket : buckets) {
			Iterator<GroupUser> iter = bucket.iterator();
			while(iter.hasNext()) {
				if(TextUtils.equals(userId, iter.next()._id)) {
					iter.remove();
				}
			}
		}
	}

	/**
	 * Returns one empty list per section title, for example {installed: [], not installed: []}, so
	 * callers can call get(title).add without null checks.
	 */
	private Map<String, List<GroupUser>> createEmptySectionMap() {
		Map<String, List<GroupUser>> map = new HashMap<String, List<GroupUser>>();
		for(int i = 0; i < sectionTitles.size(); i++) {
			map.put(getSectionTitle(i), new ArrayList<GroupUser>());
		}
		return map;

	}

	/**
	 * Empty text shows all users. Otherwise spaces are stripped, candidates are narrowed by
	 * initial, and each candidate is matched on name and on phone with dashes removed.
	 * insertedUserIds stops a user from being added twice when both name and phone, or both letter
	 * cases, match.
	 */
	private void filterUsers(String text) {
		Map<String, List<GroupUser>> searchResults = null;
		Map<String, String> insertedUserIds = null;
		String search;
		String name;
		String phone;

		searchResults = createEmptySectionMap();
		if(isEmptyText(text)) {
			searchResults.putAll(getAllUsersBySection());
		} else {
			search = text.replace(" ", "");
			String initial = getSearchInitial(search);
			insertedUserIds = new HashMap<String, String>();
			Map<String, List<GroupUser>> usersByInitial = getSearchResultsByInitial(initial);
			// usersByInitial always holds one entry per section title, so this walks both sections
			// by index.
			for(int i = 0; i < usersByInitial.size(); i++) {
				final String title = getSectionTitle(i);
				if(isEmptyText(title)) {
					continue;
				}
				List<GroupUser> matchedUsers = usersByInitial.get(title);
				int size = matchedUsers.size();

				for(int j = 0; j < size; j++) {
					GroupUser user = matchedUsers.get(j);
					char searchChar = search.charAt(0);
					name = user.name != null ? user.name.replace(" ", "") : "";
					// When the first search character is English, the name is tried against the
					// lowercase and then the uppercase form of the query.
					if(SoundSearcher.isEng(searchChar)) {
						if(SoundSearcher.matchString(name, search.toLowerCase()) && !insertedUserIds.containsKey(user._id)) {
							insertedUserIds.put(user._id, user.account_id);
							searchResults.get(title).add(user);
						}
						if(SoundSearcher.matchString(name, search.toUpperCase()) && !insertedUserIds.containsKey(user._id)) {
							insertedUserIds.put(user._id, user.account_id);
							searchResults.get(title).add(user);
						}
					} else {
						if(SoundSearcher.matchString(name, search) && !insertedUserIds.containsKey(user._id)) {
							insertedUserIds.put(user._id, user.account_id);
							searchResults.get(title).add(user);
						}
					}
					phone = user.getPhoneNumber().replace("-", "");
					if(SoundSearcher.matchString(phone, search) && !insertedUserIds.containsKey(user._id)) {
						insertedUserIds.put(user._id, user.account_id);
						searchResults.get(title).add(user);
					}
				}
			}
		}

		// The adapter gets the filtered map but the same checked map, so checks survive filtering.
		if(getGroupUserAdapter() != null) {
			getGroupUserAdapter().setItems(getSectionTitles(), searchResults, getCheckedUsersMap());
			notifyAdapterChanged();
		}
	}

	/**
	 * Purges the local users and departments when there is no sync date or it is older than the
	 * reset period, but only when getShownOrg is non-zero. The purge flag is then sent as reSync
	 * on every page.
	 */
	private void fullSyncGroupUsers(String groupId, final Callbacks.Callback2 callback) {
		final String groupID = groupId;

		syncDate = getGroupUserSyncDate(groupId);

		totalCount = 0;
		pageCount = 0;
		loadedCount = 0;

		final boolean purge = TextUtils.isEmpty(syncDate) || DateUtil.isOverDay(syncDate, Consts.GROUPUSER_RESET_SYNC_DAY);

		if(purge && DBManager.getInstance().getShownOrg(groupId) != 0) {
			DBManager.getInstance().deleteGroupUsers(groupId);
			DBManager.getInstance().deleteGroupUserDepartments(groupId);
		}

		// Pages through the server results, requesting the next page from the same callback
		final Callbacks.Callback2 syncCallback = new Callbacks.Callback2() {
			@Override
			public void onDone(int resultCode, Object data) {
				if(resultCode == 0) {
					if(data != null) {
						Api.GroupUsers.Data groupUsersData = (Api.GroupUsers.Data)data;

						totalCount = groupUsersData.total_count;
						pageCount = groupUsersData.count;

						List<GroupUser> users = groupUsersData.group_users;

						if(users != null) {
							Iterator<GroupUser> iter = users.iterator();
							while (iter.hasNext()) {
								GroupUser user = iter.next();
								try {
									// Both the skip of the signed-in account and the removal that
									// follows happen per user, inside a try, so one bad record
									// does not stop the page.
									if (user.account_id.equals(App.getAccountId())) {
										continue;
									}
									removeUserFromSections(user._id);
									if(hideNotInstalledUsers && TextUtils.isEmpty(user.account_id)) {
										continue;
									}
									String initial = SortName.getInitialSound(user.getName());
									addUserToSection(initial, user, !isEmptyText(user.account_id));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						// Completion is judged by the count the server reports for the page, not
						// by the size of the list.
						loadedCount += pageCount;

						if(loadedCount >= totalCount) {
							// Stores only the new sync_dt for this group, so the next full sync
							// starts from it.
							DBManager.getInstance().insertGroupPartySyncDate(groupID, "", "", "", "", "", "", "", groupUsersData.sync_dt, "");

							if(callback != null) callback.onDone(0, groupUsersData.group_users);
						} else {
							// Passes this same callback, so each page triggers the next from
							// inside its own handler.
							syncGroupUsers(groupID, syncDate, loadedCount, pageSize, purge, this);
						}
					}
				} else {
					// A non-zero result reports -1 with no data. A zero result with null data
					// calls neither branch, so the caller's callback is not invoked.
					if(callback != null) callback.onDone(-1, null);
				}
			}
		};

		syncGroupUsers(groupID, syncDate, loadedCount, pageSize, purge, syncCallback);
	}

	/**
	 * Collapses every section, then expands only those with children, so an empty section ends up
	 * collapsed.
	 */
	private void expandNonEmptyGroups() {
		if(getGroupUserAdapter() != null) {
			for (int i = 0, groupCount = sectionTitles.size(); i < groupCount; i++) {
				if (groupListView.isGroupExpanded(i)) {
					groupListView.collapseGroup(i);
				}

				if (getGroupUserAdapter().getChildrenCount(i) > 0) {
					groupListView.expandGroup(i);
				}
			}
		}
	}

	/**
	 * Builds the selected strip from the current checked list, wires the search box, and creates
	 * the expandable adapter from the current buckets and the shared checked map.
	 */
	private void initView() {
		View view = null;

		if((view = findViewById(R.id.v_add_user)) != null) {
			HorizontalListView horizontalList = (HorizontalListView) view.findViewById(R.id.lv_list);
			selectedUserAdapter = new UserAdapter(GroupUserListActivity.this, 0, getCheckedUserList());
			horizontalList.setAdapter(selectedUserAdapter);
			horizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping a user in the strip toggles it with the same logic as a list child
					// click, then refreshes the list's check marks.
					GroupUser user = getSelectedUserAdapter().getItem(position);
					if(user != null) {
						if(isUserChecked(user._id)) {
							deselectUser(user);
						} else {
							selectUser(user);
						}
						setCheckLayoutVisible(getCheckedAccountIds().isEmpty());
					}
					if(getGroupUserAdapter() != null) {
						getGroupUserAdapter().setCheckeds(checkedUsers);
						notifyAdapterChanged();
					}
				}
			});

			checkLayoutCommentView = (TextView) view.findViewById(R.id.tv_check_layout_comment);
		}

		if((view = findViewById(R.id.ll_search_layout)) != null) {
			searchEdit = (EditText) view.findViewById(R.id.et_search);
			searchDeleteButton = (FrameLayout) view.findViewById(R.id.btn_search_delete);
			searchDeleteButton.setOnClickListener(this);

			searchEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					int count = s.length();

					if(searchDeleteButton != null) searchDeleteButton.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);

					filterUsers(s.toString());
				}
				
			});

			// groupUserAdapter is created below, so any filter run from this call finds it null
			// and skips the adapter update.
			setSearchText("");

		}

		groupListView = (ExpandableListView) findViewById(R.id.lv_shared_list);

		groupUserAdapter = new GroupUserExpandableAdapter(GroupUserListActivity.this, getSectionTitles(), getAllUsersBySection(), checkedUsers, 1, group, mGlideRequestManager, new GroupUserExpandableAdapter.OnCheckedListener() {
			@Override
			public void checkedAll() {

			}

			@Override
			public void unCheckedAll() {

			}

			@Override
			public void showProfile(GroupUser user) {

			}

			@Override
			public void onSendSms() {
				CommonUtil.hideKeypad(GroupUserListActivity.this, searchEdit);
				if(hasCheckedUsers()){
					if (!getCheckedNonAccountUsers().isEmpty()) {
						sendInviteSms(getCheckedNonAccountUsers(), false, new Callbacks.Callback1() {
							@Override
							public void onDone(int result) {
								if(result == 0) {
									setResult(Activity.RESULT_OK, buildResultIntent());
									finish();
								}
							}
						});
						return;
					} else {
						setResult(Activity.RESULT_OK, buildResultIntent());
					}
				}
				finish();
			}
		}, null);

		groupListView.setAdapter(groupUserAdapter);

		setListListeners(groupListView);
	}

	/**
	 * Linear scan of the chat member ids; a null or empty list gives false.
	 */
	private boolean isImportChatMember(String userId) {
		boolean isMember = false;
		if(chatMemberIds != null && !chatMemberIds.isEmpty()) {
			for(String member : chatMemberIds) {
				if(member.equals(userId)) {
					isMember = true;
					break;
				}
			}
		}
		return isMember;
	}

	/**
	 * Returns a copy, so callers can add it to search results without changing the bucket; a
	 * missing key gives an empty list.
	 */
	private synchronized List<GroupUser> getSectionUsers(String key, boolean hasAccount) {
		List<GroupUser> users = new ArrayList<GroupUser>();
		if(hasAccount) {
			if(!installedUsersByInitial.containsKey(key)) {
				return users;
			}
			users.addAll(installedUsersByInitial.get(key));
		} else {
			if(!uninstalledUsersByInitial.containsKey(key)) {
				return users;
			}
			users.addAll(uninstalledUsersByInitial.get(key));
		}
		return users;
	}

	/**
	 * A digit or a non-English first character returns all users. Otherwise the buckets for the
	 * lowercase and uppercase initial are merged into sections 0 and 1.
	 */
	private Map<String, List<GroupUser>> getSearchResultsByInitial(String searchInitial) {
		Map<String, List<GroupUser>> usersMap = createEmptySectionMap();
		char matchAllInitial = searchInitial.charAt(0);
		if(SoundSearcher.isNum(matchAllInitial) || !SoundSearcher.isEng(matchAllInitial)) {
			usersMap.putAll(getAllUsersBySection());
		} else {
			usersMap.get(getSectionTitle(0)).addAll(getSectionUsers(searchInitial.toLowerCase(), true));
			usersMap.get(getSectionTitle(1)).addAll(getSectionUsers(searchInitial.toLowerCase(), false));
			usersMap.get(getSectionTitle(0)).addAll(getSectionUsers(searchInitial.toUpperCase(), true));
			usersMap.get(getSectionTitle(1)).addAll(getSectionUsers(searchInitial.toUpperCase(), false));
		}
		return usersMap;
	}

	private int getCheckedCount() {
		return checkedUsers.size();
	}

	private HashMap<String, GroupUser> getCheckedUsersMap() {
		return checkedUsers;
	}

	/**
	 * Keys are _id values; each user is returned in check order, and null entries are skipped.
	 */
	private List<GroupUser> getCheckedUserList() {
		List<GroupUser> checkedUserList = new ArrayList<GroupUser>();
		Iterator<String> iter = checkedUsers.keySet().iterator();
		while(iter.hasNext()) {
			String accountId = iter.next();
			try {
				if(checkedUsers.containsKey(accountId)) {
					GroupUser user = checkedUsers.get(accountId);
					if (user != null) {
						checkedUserList.add(user);
					}
				}
			} catch(ConcurrentModificationException e) {
				e.printStackTrace();
			}
		}
		return checkedUserList;
	}

	private Group getGroupById(String groupId) {
		return GroupDB.getInstance().get(groupId);
	}

	/**
	 * Returns an empty string when the index is out of range.
	 */
	private String getSectionTitle(int section) {
		String sectionTitle = "";
		try {
			sectionTitle = sectionTitles != null ? sectionTitles.get(section) : "";
		} catch(IndexOutOfBoundsException e) {
		}
		return sectionTitle;
	}

	private List<String> getSectionTitles() {
		return sectionTitles;
	}

	private GroupUserExpandableAdapter getGroupUserAdapter() {
		return groupUserAdapter;
	}

	/**
	 * Posts to the UI thread because it is called from background callbacks. It rebuilds from all
	 * buckets, so the list shows every user regardless of the text in the search box.
	 */
	private void refreshView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getGroupUserAdapter().setItems(getSectionTitles(), getAllUsersBySection(), getCheckedUsersMap());
				expandNonEmptyGroups();
				notifyAdapterChanged();

			}
		});
	}

	/**
	 * Orders the initials with SortName.getSortedKeys, sorts each bucket by name in place, and
	 * concatenates the buckets in key order.
	 */
	private List<GroupUser> sortedUsersFromMap(Map<String, List<GroupUser>> section) {
		List<GroupUser> sortedUsers = new ArrayList<GroupUser>();
		if(section == null) {
			return sortedUsers;
		}
		List<String> initials = SortName.getSortedKeys(section.keySet().iterator());
		Iterator<String> iter = initials.iterator();
		while(iter.hasNext()) {
			String initial = iter.next();
			if(!section.containsKey(initial)) {
				continue;
			}
			List<GroupUser> sectionUsers = section.get(initial);
			sort(sectionUsers);
			sortedUsers.addAll(sectionUsers);
		}
		return sortedUsers;
	}
	
	/**
	 * Null or empty names are compared as "", so they sort first. Other names compare by
	 * String.compareTo, which orders by character code.
	 */
	public static void sort(List<GroupUser> users) {
		Collections.sort(users, new Comparator<GroupUser>() {
			@Override
			public int compare(GroupUser lGroupUser, GroupUser rGroupUser) {
				final String name1 = !TextUtils.isEmpty(lGroupUser.name) ? lGroupUser.name : "";
				final String name2 = !TextUtils.isEmpty(rGroupUser.name) ? rGroupUser.name : "";
				return name1.compareTo(name2);
			}
		});
	}

	/**
	 * The installed section is matched by its label string; any other title receives the users who
	 * have no account.
	 */
	private synchronized Map<String, List<GroupUser>> getAllUsersBySection() {
		Map<String, List<GroupUser>> usersBySection = createEmptySectionMap();
		try {
			Iterator<String> iter = sectionTitles.iterator();
			while(iter.hasNext()) {
				String sectionTitle = iter.next();
				if(sectionTitle.equals(getString(R.string.label_installed_user))) {
					usersBySection.get(sectionTitle).addAll(sortedUsersFromMap(installedUsersByInitial));
				} else {
					usersBySection.get(sectionTitle).addAll(sortedUsersFromMap(uninstalledUsersByInitial));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return usersBySection;
	}

	/**
	 * Collects account ids only from checked users whose account_id is set; the map keys are _id
	 * values.
	 */
	private List<String> getCheckedAccountIds() {
		List<String> accountIds = new ArrayList<String>();
		Iterator<String> iter = checkedUsers.keySet().iterator();
		while(iter.hasNext()) {
			String accountId = iter.next();
			if(checkedUsers.containsKey(accountId)) {
				GroupUser groupUser = checkedUsers.get(accountId);
				if(groupUser != null && !isEmptyText(groupUser.account_id)) {
					accountIds.add(groupUser.account_id);
				}
			}
		}
		return accountIds;
	}

	/**
	 * The complement of getCheckedAccountIds: checked users whose account_id is empty, in check
	 * order.
	 */
	private List<GroupUser> getCheckedNonAccountUsers() {
		List<GroupUser> users = new ArrayList<GroupUser>();
		Iterator<String> iter = checkedUsers.keySet().iterator();
		while(iter.hasNext()) {
			String accountId = iter.next();
			if(checkedUsers.containsKey(accountId)) {
				GroupUser groupUser = checkedUsers.get(accountId);
				if(groupUser != null && isEmptyText(groupUser.account_id)) {
					users.add(groupUser);
				}
			}
		}
		return users;
	}

	private List<String> getCheckedPhoneNumbers() {
		List<String> numbers = new ArrayList<String>();
		Iterator<String> iter = checkedUsers.keySet().iterator();
		while(iter.hasNext()) {
			String accountId = iter.next();
			if(checkedUsers.containsKey(accountId)) {
				GroupUser groupUser = checkedUsers.get(accountId);
				if(groupUser != null && isEmptyText(groupUser.account_id)) {
					numbers.add(groupUser.getPhoneNumber());
				}
			}
		}
		return numbers;
	}

	private String getSearchInitial(final String text) {
		if(isEmptyText(text)) return "";
		String searchInitial = SortName.getInitialSound(text);
		return searchInitial;
	}

	/**
	 * Uses the same "ids" key that onCreate reads, and puts an empty list when nothing is checked.
	 */
	private Intent buildResultIntent() {
		ArrayList<String> accountIds = new ArrayList<String>();
		if(hasCheckedUsers()){
			accountIds.addAll(getCheckedAccountIds());
		}

		Intent data = new Intent();
		data.putStringArrayListExtra("ids", accountIds);
		return data;
	}

	private UserAdapter getSelectedUserAdapter() {
		return selectedUserAdapter;
	}

	public String getGroupUserSyncDate(String key) {
		return DBManager.getInstance().getGroupUserSyncDt(key);
	}

	@Override
	public IntentFilter getIntentFilter() {
		return null;
	}

	@Override
	public void initActionBar() {
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onActionBarHomeButtonClicked() {
		finish();		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_search_delete:
				setSearchText("");
				break;
		}
	}

	/**
	 * Section titles must exist before initView, because the adapter is built from them. The local
	 * load must finish before the sync starts, so the sync's re-filing removes the loaded copies.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_user_list);
		inviteStrings = getResources().getStringArray(R.array.label_group_invite_string_list);
		groupId = getIntentStr(getIntent(), "group_id");
		groupName = getIntentStr(getIntent(), "group_name");
		chatMemberIds = getIntent().getStringArrayListExtra("ids");
		group = getGroupById(groupId);
		// When a group exists, its ui settings are read directly.
		hideNotInstalledUsers = group != null ? group.ui.hide_not_install_user : false;

		initSectionTitles();

		initView();

		setTitle(groupName);

		loadGroupUsers(new Callbacks.Callback0() {
			@Override
			public void onDone() {
				refreshView();
				fullSyncGroupUsers(groupId, new Callbacks.Callback2() {
					@Override
					public void onDone(int resultCode, Object data) {
						refreshView();
					}
				});

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, CHECK_MENU_ID, 0, getString(R.string.action_check))
					.setIcon(null)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(installedUsersByInitial != null) {
			installedUsersByInitial.clear();
			installedUsersByInitial = null;
		}

		if(uninstalledUsersByInitial != null) {
			uninstalledUsersByInitial.clear();
			uninstalledUsersByInitial = null;
		}


		if(checkedUsers != null) {
			checkedUsers.clear();
			checkedUsers = null;
		}
	}

	/**
	 * Hides the keypad and then ends the screen. If checked users without an account exist, it
	 * waits for the invite callback before finishing; otherwise it sets the result, if anything is
	 * checked, and finishes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == CHECK_MENU_ID) {
			CommonUtil.hideKeypad(GroupUserListActivity.this, searchEdit);
			if(hasCheckedUsers()) {
				if (!getCheckedNonAccountUsers().isEmpty()) {
					sendInviteSms(getCheckedNonAccountUsers(), false, new Callbacks.Callback1() {
						@Override
						public void onDone(int result) {
							if(result == 0) {
								setResult(Activity.RESULT_OK, buildResultIntent());
							}
							finish();
						}
					});
				} else {
					setResult(Activity.RESULT_OK, buildResultIntent());
					finish();
				}
			} else {
				finish();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Sends one SMS to all given users and reports 0 from onPostExecute.
	 */
	class SendSmsTask extends AsyncTask<Void, Void, Void> {

		private List<GroupUser> users = null;
		private Callbacks.Callback1 callback = null;
		private String senderName;
		private String message = "";

		public SendSmsTask(List<GroupUser> users_, String senderName_, String message_, final Callbacks.Callback1 callback_) {
			users = users_;
			senderName = senderName_;
			message = message_;
			callback = callback_;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String phoneNumbers = "";
			// One user gives a bare number. Several users give each number followed by a comma,
			// for example "n1,n2,".
			if(users.size() == 1) {
				GroupUser user = users.get(0);
				phoneNumbers = user.getPhoneNumber();
			} else {
				Iterator<GroupUser> iter = users.iterator();
				while(iter.hasNext()) {
					GroupUser user = iter.next();
					phoneNumbers += user.getPhoneNumber() + ",";
				}
			}
			CommonUtil.sendSMS(GroupUserListActivity.this, phoneNumbers, message, false);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(callback != null) callback.onDone(0);
		}
	}

}
