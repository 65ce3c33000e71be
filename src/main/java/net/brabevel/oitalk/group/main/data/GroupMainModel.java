/*
 * Keeps the state of the group main screen and runs its data work: reading the launch intent,
 * refreshing badges, checking downloaded files, and syncing a group's data. Per-group state lives
 * in a GDInfo object; the accessors fall back to fixed defaults once uninitGDInfo has released it.
 * Results go back through the OnGroupMainModelListener given to the constructor. syncGroup is a
 * chain of asynchronous steps, each started from the previous step's callback: local DB cleanup,
 * group open, department sync, paged group-user sync and, when enabled, sender sync. uninit clears
 * the context, the listener and GDInfo, so callbacks that are still pending stop reporting.
 */
package net.brabevel.oitalk.group.main.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ApiManager;
import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.api.model.Senders;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.group.board.timeline.data.Boards;
import net.brabevel.oitalk.oiphone.OiphoneContactsActivity;
import net.brabevel.oitalk.oiphone.OitalkPhoneActivity;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;
import net.brabevel.oitalk.organization.organizationchart.OrganiChartExpandableActivity;
import net.brabevel.oitalk.organization.organizationchart.OrganizationChartActivity;
import net.brabevel.oitalk.organization.tab.Tabs;

public class GroupMainModel {
	/**
	 * Request codes that callers share with this model; each value from 20000 to 20003 is
	 * distinct, so results can be told apart.
	 */
	public static final int REQ_OICALL_RESULT = 20000;
	public static final int REQ_OICALL_END = 20001;
	public static final int REQ_OICALL_WATING = 20002;
	public static final int REQ_CHAT_ADD_MEMBER_CODE = 20003;

	/**
	 * Page size for the group-user sync. A page holding this many users triggers another request
	 * at offset plus 5000. For example, 12,000 users are fetched at offsets 0, 5000 and 10000, and
	 * the last page of 2000 ends the loop.
	 */
	public static final int GROUP_USER_LIMIT_NUM = 5000;

	private Context context;
	/**
	 * Set to null by uninitGDInfo and recreated by initGDInfo, so every reader checks it for null
	 * first.
	 */
	private GDInfo gdInfo;
	/**
	 * Cleared by uninit. Asynchronous callbacks re-check it because a result can arrive after the
	 * screen has released the model.
	 */
	OnGroupMainModelListener listener = null;

	/**
	 * True when the screen was opened from a push payload, false for a normal launch; init sets it
	 * on every call.
	 */
	private boolean secNotice = false;
	/**
	 * -1 means no menu id has been set.
	 */
	private int faMenuId = -1;
	/**
	 * -1 means no progress id has been set; uninit resets it to -1, but it does not touch
	 * faMenuId.
	 */
	private int progressId = -1;
	/**
	 * Running offset for the paged group-user sync; syncGroupUsers resets it to 0 before the first
	 * page.
	 */
	int groupUserOffset = 0;
	/**
	 * getGroupUsers makes no request until this is true. init resets it to false for each intent,
	 * and only the setter raises it again.
	 */
	private boolean syncGroupUserDone = false;
	// 뱃지 갱신 가능 여부(api 호출시 중복방지위해 사용)
	boolean badgeReady = true;

	/**
	 * The GDInfo created here holds no group yet; init loads one from the intent.
	 */
	public GroupMainModel(Context context, OnGroupMainModelListener listener) {
		gdInfo = new GDInfo();
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Reads the group id from the push payload if there is one, otherwise from the "group_id"
	 * extra, and the tab from "tab_idx" (default 0). There are three outcomes. If no group is
	 * loaded, it loads this one and calls initDone. If a different group is loaded, it swaps
	 * groups and calls onGroupChange. If it is the same group, it only calls onTabSelected. For
	 * example, with group A open, an intent for B swaps to B, while a second intent for A just
	 * selects the tab.
	 */
	public void init(Intent intent) {
		String groupId = "";
		// 푸시로 들어왔는지 확인
		Bundle payloadBundle = intent.getBundleExtra("payload");
		if (payloadBundle != null) {
			groupId = new Payload(payloadBundle).getGroupId();
			// 보안공지 푸시
			setSecNotice(true);
		}
		// 푸시가 아닌
		else {
			groupId = getStringExtra(intent, "group_id");

			setSecNotice(false);
		}
		int tabPosition = intent.getIntExtra("tab_idx", 0);

		setSyncGroupUserDone(false);

		if (isEmptyText(getGroupId())) {
			initGDInfo(groupId);
			if (listener != null) {
				listener.initDone(tabPosition);
			}
		}
		// 기존 그룹 아이디와 들어온 그룹아이디가 다르면 그룹변경
		else if (!isEqualGroup(groupId)) {
			if (!isEmptyText(getGroupId())) {
				// uninitGDInfo leaves gdInfo null; initGDInfo on the next line recreates it, so
				// these two calls must stay in this order.
				uninitGDInfo();
			}
			initGDInfo(groupId);
			if (listener != null) {
				listener.onGroupChange(tabPosition);
			}
		}
		// 같은 그룹이면 그대로 탭 선택
		else {
			if (listener != null) {
				listener.onTabSelected(isPlus(), isGuest(), isAd(), tabPosition);
			}
		}
	}

	final boolean isEmptyText(String text) {
		return TextUtils.isEmpty(text);
	}

	/**
	 * Returns "" instead of null, so the emptiness and equality checks in init always get a
	 * string.
	 */
	private String getStringExtra(Intent intent, String key) {
		String value = intent.getStringExtra(key);
		if (value == null) {
			value = "";
		}
		return value;
	}

	public GDInfo getGDInfo() {
		return gdInfo;
	}

	/**
	 * Recreates GDInfo if it was released and loads the group with an empty second argument.
	 */
	public void initGDInfo(String groupId) {
		if (gdInfo == null) {
			gdInfo = new GDInfo();
		}
		gdInfo.init(groupId, "");
	}

	/**
	 * This accessor and the delegating accessors below read gdInfo. After release they return
	 * false, "", 0 or null, except where a different default is noted.
	 */
	public boolean isPlus() {
		return (gdInfo != null ? gdInfo.isPlus() : false);
	}

	public boolean isAd() {
		return (gdInfo != null ? gdInfo.isAd() : false);
	}

	public boolean isEqualGroup(String groupId) {
		return (gdInfo != null ? gdInfo.isEqual(groupId) : false);
	}

	public String getGroupId() {
		return (gdInfo != null ? gdInfo.getGroupId() : "");
	}

	public String getGroupName() {
		return (gdInfo != null ? gdInfo.getGroupName() : "");
	}

	public String getGroupUserId() {
		return (gdInfo != null ? gdInfo.getGroupUserId() : "");
	}

	public boolean isGuest() {
		return (gdInfo != null ? gdInfo.isGuest() : false);
	}

	public boolean isAdmin() {
		return (gdInfo != null ? gdInfo.isAdmin() : false);
	}

	public boolean isDepartmentAdmin() {
		return (gdInfo != null ? gdInfo.isDepartmentAdmin() : false);
	}

	/**
	 * Reads the DB rather than gdInfo, so it still answers after uninit.
	 */
	public int getOicallMode() {
		return DBManager.getInstance().getOicallMode();
	}

	public int getOicallRemainingSec() {
		return (gdInfo != null ? gdInfo.getOicallRemainingSec() : 0);
	}

	public boolean isOicallEnabled() {
		return (gdInfo != null ? gdInfo.isOicallEnabled() : false);
	}

	public int getPermissionUserSchedule() {
		return (gdInfo != null ? gdInfo.getPermissionUserSchedule() : 0);
	}

	/**
	 * Defaults to 1 when there is no GDInfo, unlike the other permission accessor, which defaults
	 * to 0.
	 */
	public int getPermissionDepartmentAdminSchedule() {
		return (gdInfo != null ? gdInfo.getPermissionDepartmentAdminSchedule() : 1);
	}

	public boolean isReadOnly() {
		return (gdInfo != null ? gdInfo.isReadOnly() : false);
	}

	/**
	 * Defaults to true when there is no GDInfo.
	 */
	public boolean isPrivacyScheduleOnly() {
		return (gdInfo != null ? gdInfo.isPrivacyScheduleOnly() : true);
	}

	public String getGroupUserSyncDate(String groupId) {
		return DBManager.getInstance().getGroupUserSyncDt(groupId);
	}

	public int getGroupUserCount() {
		return (gdInfo != null ? gdInfo.getGroupUserCount() : 0);
	}

	public void setGroupUserCount(int value) {
		if (gdInfo == null) {
			return;
		}
		gdInfo.setGroupUserCount(value);
	}

	public Group getGroup() {
		return (gdInfo != null ? gdInfo.getGroup() : null);
	}

	public void setGroup(String groupId) {
		if (gdInfo == null) {
			return;
		}
		gdInfo.setGroup(groupId, "");
	}

	public String getAccountId() {
		return App.getAccountId();
	}

	/**
	 * Maps the stored name of the last screen to its class. An empty name, "OitalkPhoneActivity"
	 * and any unknown name all give OitalkPhoneActivity. For example, "OrganizationChartActivity"
	 * gives OrganizationChartActivity, and "Foo" gives OitalkPhoneActivity. The stored value must
	 * not be null, because isEmpty is called on it.
	 */
	public Class<?> getLastActivityClass() {
		String lastDisplay = getLastDisplayName(getGroupId());
		if (lastDisplay.isEmpty() || lastDisplay.equals("OitalkPhoneActivity")) {
			return OitalkPhoneActivity.class;
		} else if (lastDisplay.equals("OiphoneContactsActivity")) {
			return OiphoneContactsActivity.class;
		} else if (lastDisplay.equals("OrganizationChartActivity")) {
			return OrganizationChartActivity.class;
		} else if (lastDisplay.equals("OrganiChartExpandableActivity")) {
			return OrganiChartExpandableActivity.class;
		}
		return OitalkPhoneActivity.class;
	}

	public String getLastDisplayName(String groupId) {
		return DBManager.getInstance().getLastDisplay(groupId);
	}

	/**
	 * title selects which sync-date column to read, such as "notice_sync_dt". The middle argument
	 * is always passed as "".
	 */
	public String getSyncDate(String groupId, String title) {
		return DBManager.getInstance().getGroupPartySyncDate(groupId, "", title);
	}

	/**
	 * Reads the notice, schedule, timeline, chat and news badge counts on a background thread; the
	 * messenger count is fixed at 0. The listener is therefore called off the main thread, and
	 * done runs after it. If the listener is already null, the method returns at once and done is
	 * not called.
	 */
	final void updateBadges(final String groupId, final boolean isGuest, final Callbacks.Callback0 done) {
		if (listener == null) {
			return;
		}
		// 알람뱃지
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				int scheduleCount = BadgeManager.getInstance().getGroupBadgeCount(groupId, "gn");
				int calendarCount = BadgeManager.getInstance().getGroupBadgeCount(groupId, "gs");
				int timelineCount = BadgeManager.getInstance().getGroupBadgeCount(groupId, "gt");
				int chatroomCount = BadgeManager.getInstance().getChatBadgeCount(groupId);
				int groupMessenger = 0;
				int groupNews = BadgeManager.getInstance().getGroupBadgeCount(groupId, "gnews");
				// Checked again inside the thread because uninit may clear the listener while the
				// counts are being read.
				if (listener != null) {
					listener.onUpdateBadge(scheduleCount, calendarCount, timelineCount, chatroomCount, groupMessenger, groupNews, isGuest);
				}

				if (done != null) {
					done.onDone();
				}
			}
		});
	}

	/**
	 * Shows badges in two phases: local counts first, then a server refresh followed by a second
	 * local read. badgeReady lets only one server request run at a time; a call made while one is
	 * pending shows only the local counts. Nothing happens without an account id.
	 */
	public void getBadges(final String groupId, final boolean isGuest) {
		if (isEmptyText(getAccountId())) {
			return;
		}

		// 로컬 db에서 값을 가져옴
		updateBadges(groupId, isGuest, new Callbacks.Callback0() {
			@Override
			public void onDone() {
				// 뱃지 갱신 처리
				if (!badgeReady) {
					return;
				}
				// Lowered before the request and raised again only in its callback, which keeps a
				// second request from starting in between.
				badgeReady = false;

				// 서버에서 다시 뱃지수 가져옴
				ApiManager.getInstance().doGetBadges(getAccountId(), new Callbacks.Callback0() {
					@Override
					public void onDone() {
						// 값을 다시 가져옴
						updateBadges(groupId, isGuest, null);

						// 뱃지 갱신 가능 여부
						badgeReady = true;
					}
				});
			}
		});
	}

	/**
	 * The lookup returns a local path as its result. A non-empty path opens the file with its MIME
	 * type; no path asks the listener to download the file and says whether a download for it is
	 * already running.
	 */
	public void checkExistDownloadFile(final _File file) {
		if (file == null) {
			return;
		}

		CommonUtil.onCheckExistDownloadedFile(file, new Callbacks.Callback2() {
			@Override
			public void onDone(int statusCode, Object results) {
				if (listener == null) {
					return;
				}

				String localFile = "";
				if (results != null) {
					localFile = (String) results;
				}

				if (!isEmptyText(localFile)) {
					File safe = new File(localFile);
					listener.openFileDone(safe, getMimeType(safe));
				} else {
					listener.onDownloadFile(file, isDownloading(file));
				}
			}
		});
	}

	/**
	 * The extension is taken from the file URI and lowercased before the lookup, so "Report.PDF"
	 * is looked up as "pdf". MimeTypeMap returns null for an extension it does not know.
	 */
	private String getMimeType(File file) {
		if (file == null) {
			return "";
		}
		Uri uri = Uri.fromFile(file);
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
	}

	/**
	 * Download state is keyed by the file's _id.
	 */
	public boolean isDownloading(_File file) {
		if (file == null) {
			return false;
		}
		return FileDownloader.isDownloading(file._id);
	}

	public int getFAMenuId() {
		return faMenuId;
	}

	public void setFAMenuId(int faMenuId) {
		this.faMenuId = faMenuId;
	}

	public int getProgressId() {
		return this.progressId;
	}

	public void setProgressId(int progressId) {
		this.progressId = progressId;
	}

	private Context getContext() {
		return context;
	}

	public boolean isSecNotice() {
		return secNotice;
	}

	public void setSecNotice(boolean secNotice) {
		this.secNotice = secNotice;
	}

	/**
	 * Drops the context and listener first, so callbacks still in flight find a null listener and
	 * stop. faMenuId and secNotice keep their values.
	 */
	public void uninit() {
		this.context = null;
		this.listener = null;
		this.progressId = -1;

		uninitGDInfo();
	}

	public void uninitGDInfo() {
		if (gdInfo != null) {
			gdInfo.uninit();
		}
		gdInfo = null;
	}

	/**
	 * Sends the last sync dates for notices, schedules, timeline and group users, each read from
	 * the DB, so the server can reply relative to them. The chat and calendar dates are sent
	 * empty, and the extras in the reply are dropped.
	 */
	public void openGroup(String groupId, final Callbacks.Callback2 done) {
		String groupUserSyncDate = getGroupUserSyncDate(groupId);
		String notice = getSyncDate(groupId, "notice_sync_dt");
		String schedule = getSyncDate(groupId, "schedule_sync_dt");
		String timeline = getSyncDate(groupId, "timeline_sync_dt");
		String chat = "";
		String calendar_sync_dt = "";
		ApiClient.getInstance().groupOpen(groupId, notice, schedule, timeline, chat, calendar_sync_dt, groupUserSyncDate, new Callbacks.Callback3() {
			@Override
			public void onDone(int statusCode, Object result, Object extras) {
				if (done != null) {
					done.onDone(statusCode, result);
				}
			}
		});
	}

	/**
	 * Fetches specific group users only after the full user sync has been marked done and only for
	 * a non-empty list of ids. On status 0 the users go into GroupUserManager, and the listener
	 * hears the status whether the call succeeded or not.
	 */
	public void getGroupUsers(final String groupId, List<String> groupUserIds) {
		if (isEmptyText(groupId)) {
			return;
		}

		if (groupUserIds == null || groupUserIds.isEmpty() || !isSyncGroupUserDone()) {
			return;
		}

		ApiClient.getInstance().getGroupUsers(groupId, groupUserIds, new Callbacks.Callback3() {
			@Override
			public void onDone(int statusCode, Object result, Object extras) {
				if (statusCode == 0) {
					if (result != null) {
						GroupUserManager.addGroupUsers(groupId, (List<GroupUser>) result);
					}
				}
				if (listener != null) {
					listener.onGroupUsersDone(statusCode);
				}
			}
		});
	}

	/**
	 * On success it stores the server's group user count, reports it, and removes local
	 * departments the server no longer lists. It then decides whether to run the sub-sync. A
	 * department admin always runs it. A plain admin skips it, because the permission stays 0. Any
	 * other user runs it when the group's user schedule permission is 1 or more. A non-zero status
	 * goes straight to done.
	 */
	public void syncDepartmentList(final String groupId, final String groupUserId, final boolean isAdmin, final boolean isDepartmentAdmin, final Callbacks.Callback1 done) {
		ApiClient.getInstance().SyncDepartmentList(groupId, "", new Callbacks.Callback3() {
			@Override
			public void onDone(int statusCode, Object result, Object extras) {
				if (statusCode == 0) {
					Api.DepartmentLists.Data data = null;
					if (result != null) {
						data = (Api.DepartmentLists.Data) result;
					}
					if (data != null) {
						int count = data.group_user_count;
						setGroupUserCount(count);

						if (listener != null) {
							listener.onUpdateGroupUserCount(count);
						}

						removeStaleDepartments(groupId, data.departments, new Callbacks.Callback0() {
							@Override
							public void onDone() {
								// Same decision as the branch without data. Here statusCode is 0,
								// because this code is reached only on success.
								int permissionSchedule = 0;
								if (!isAdmin && !isDepartmentAdmin) {
									permissionSchedule = getGroup().getPermissionUserSchedule();
								}

								if (isDepartmentAdmin || permissionSchedule >= 1) {
									// API 거래
									syncDepartmentListSub(groupId, groupUserId, done);
								} else {
									if (done != null) {
										done.onDone(statusCode);
									}
								}
							}
						});
					} else {
						// With no data, the count update and department pruning are skipped, but
						// the same sub-sync decision applies.
						int permissionSchedule = 0;
						if (!isAdmin && !isDepartmentAdmin) {
							permissionSchedule = getGroup().getPermissionUserSchedule();
						}

						if (isDepartmentAdmin || permissionSchedule >= 1) {
							// API 거래
							syncDepartmentListSub(groupId, groupUserId, done);
						} else {
							if (done != null) {
								done.onDone(statusCode);
							}
						}
					}
				} else {
					if (done != null) {
						done.onDone(statusCode);
					}
				}
			}
		});
	}

	/**
	 * Passes the sub-sync result code straight through to done.
	 */
	public void syncDepartmentListSub(String groupId, String groupUserId, final Callbacks.Callback1 done) {
		ApiClient.getInstance().SyncDepartmentListSub(groupId, groupUserId, new Callbacks.Callback3() {
			@Override
			public void onDone(int resultCode, Object result, Object extras) {
				if (done != null) {
					done.onDone(resultCode);
				}
			}
		});
	}

	/**
	 * One page request. Its progress callback is forwarded as is, and the extras are dropped.
	 */
	public void syncGroupUsers(String groupId, String groupUserSyncDate, int offset, int limit, boolean isReset, Callbacks.Callback1 progress, final Callbacks.Callback2 done) {
		ApiClient.getInstance().SyncGroupUser(groupId, groupUserSyncDate, offset, limit, isReset, progress, new Callbacks.Callback3() {
			@Override
			public void onDone(int statusCode, Object result, Object extras) {
				if (done != null) {
					done.onDone(statusCode, result);
				}
			}
		});
	}

	/**
	 * A reset is chosen when there is no previous sync date, or when DateUtil.isOverDay says the
	 * date is past Consts.GROUPUSER_RESET_SYNC_DAY. A reset first clears the stored users (keeping
	 * the current account), their departments, the sync date and the in-memory manager. Pages of
	 * 5000 are then requested until one comes back shorter.
	 */
	public void syncGroupUsers(final String groupId, String groupUserSyncDate, final Callbacks.Callback2 done) {
		final boolean isReset = !isEmptyText(groupUserSyncDate) ? DateUtil.isOverDay(groupUserSyncDate, Consts.GROUPUSER_RESET_SYNC_DAY) : true;

		groupUserOffset = 0;

		clearGroupUsers(groupId, isReset, new Callbacks.Callback0() {
			@Override
			public void onDone() {
				if (isReset) {
					GroupUserManager.clears();
				}
				Callbacks.Callback2 callback = new Callbacks.Callback2() {
					@Override
					public void onDone(int statusCode, Object results) {
						// A status of -1 or a missing result ends the loop and gives done a null
						// list.
						if (statusCode == -1 || results == null) {
							if (done != null) {
								done.onDone(statusCode, null);
							}
							return;
						}
						Api.GroupUsers.Data data = null;
						if (results != null) {
							data = (Api.GroupUsers.Data) results;
						}
						final int size = (data != null && data.group_users != null) ? data.group_users.size() : 0;
						// Pages are added to GroupUserManager here only in incremental mode; in
						// reset mode the page data is only passed on.
						if (!isReset && size > 0) {
							GroupUserManager.addGroupUsers(groupId, data.group_users);
						}
						// A short page is the last one, so the server's sync_dt is stored as the
						// next incremental date. A page of exactly 5000 causes one more request,
						// which may return 0 users and then ends the loop. done receives only the
						// last page's list.
						if (size < GROUP_USER_LIMIT_NUM) {
							DBManager.getInstance().insertGroupUserSyncDt(groupId, data.sync_dt);
							if (done != null) {
								done.onDone(0, data.group_users);
							}
							return;
						}
						groupUserOffset += GROUP_USER_LIMIT_NUM;

						// Passes this same callback on, so every page is handled alike with the
						// same sync date and reset flag.
						syncGroupUsers(groupId, groupUserSyncDate, groupUserOffset, GROUP_USER_LIMIT_NUM, isReset, null, this);
					}
				};

				Callbacks.Callback1 callback1 = null;

				syncGroupUsers(groupId, groupUserSyncDate, groupUserOffset, GROUP_USER_LIMIT_NUM, isReset, callback1, callback);
			}
		});
	}

	/**
	 * True when the stored shown-org value matches the given policy.
	 */
	private boolean isShownOrg(String groupId, int value) {
		return (value == DBManager.getInstance().getShownOrg(groupId));
	}

	private boolean isHideMobi(String groupId) {
		return DBManager.getInstance().getHideMobi(groupId);
	}

	public boolean isHideMobiPhone() {
		return (gdInfo != null ? gdInfo.isHideMobiPhone() : false);
	}

	public int getUserPolicyShownOrg() {
		return (gdInfo != null ? gdInfo.getUserPolicyShownOrg() : -1);
	}

	/**
	 * True only when the policy is 0; the default of -1 with no GDInfo gives false.
	 */
	public boolean isCanNotSee() {
		int userPolicyShownOrg = getUserPolicyShownOrg();
		return (userPolicyShownOrg == 0);
	}

	/**
	 * Returns at once when the policy is unchanged and both hide-mobile flags are true. Otherwise,
	 * inside one transaction, a policy change wipes departments, users and the user sync date, so
	 * the next sync is a full one. It also stores the new policy and forgets an org-chart last
	 * screen. For hide-mobile: when the stored flag is false, the current flag is saved. When the
	 * stored flag is true and the current flag is false, users and the sync date are wiped and
	 * false is saved.
	 */
	private void syncGroupDb(final String groupId, final boolean isChangeShowOrg, final int userPolicyShownOrg, final boolean isHideMobi, final boolean isHideMobiPhone, final Callbacks.Callback0 done) {
		if (!isChangeShowOrg) {
			if (isHideMobi && isHideMobiPhone) {
				if (done != null) {
					done.onDone();
				}
				return;
			}
		}
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				try {
					DBManager.getInstance().beginTransaction();
					if (isChangeShowOrg) {
						String className = getLastDisplayName(groupId);

						// 부서원
						DBManager.getInstance().deletedDepartment(groupId);
						// 그룹유저
						DBManager.getInstance().deleteGroupUsers(groupId);
						// 그룹유저 동기화 딱
						DBManager.getInstance().insertGroupUserSyncDt(groupId, "");
						// 보이는 옵션값 설정
						DBManager.getInstance().insertShownOrg(groupId, userPolicyShownOrg, false);

						// 최근 열람 Activity Class name
						if (className.equals("OrganiChartExpandableActivity") || className.equals("OrganizationChartActivity")) {
							// 그룹유저/부서원 동기화 화면이었을경우 삭제
							DBManager.getInstance().deletedLastDisplay(groupId);
						}
					}
					if (!isHideMobi) {
						DBManager.getInstance().insertHideMobi(groupId, isHideMobiPhone, false);
					} else {
						if (!isHideMobiPhone) {
							// 그룹유저
							DBManager.getInstance().deleteGroupUsers(groupId);
							// 그룹유저 동기화 딱
							DBManager.getInstance().insertGroupUserSyncDt(groupId, "");

							// 모바일 표시 설정값 DB에 업데이트
							DBManager.getInstance().insertHideMobi(groupId, isHideMobiPhone, false);
						}
					}

					// Reached only if no step threw. endTransaction runs in finally, so the
					// transaction is always closed, but if a step throws, the exception propagates
					// and done is not called.
					DBManager.getInstance().setTransactionSuccessful();
				} finally {
					DBManager.getInstance().endTransaction();
				}

				if (done != null) {
					done.onDone();
				}
			}
		});
	}

	/**
	 * Without a reset, done runs at once on the caller's thread. With a reset, the deletions run
	 * on a background thread, and done runs there afterwards.
	 */
	private void clearGroupUsers(final String groupId, final boolean isReset, final Callbacks.Callback0 done) {
		if (!isReset) {
			if (done != null) {
				done.onDone();
			}
			return;
		}
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				DBManager.getInstance().deleteGroupUsersNotAccount(groupId, getAccountId());
				DBManager.getInstance().deleteGroupUserDepartments(groupId);
				DBManager.getInstance().deleteGroupUserSyncDt(groupId);

				if (done != null) {
					done.onDone();
				}
			}
		});
	}

	/**
	 * Builds a map of local departments keyed by _id and removes every id the server still lists;
	 * whatever remains is deleted. For example, local {a,b,c} against server {a,c,d} deletes b,
	 * and d is not added here. A null server list or an empty local table deletes nothing.
	 */
	final void removeStaleDepartments(final String groupId, final List<Department> departments, final Callbacks.Callback0 done) {
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				Map<String, Department> dbDepartments = getDepartmentMap(groupId);
				if (dbDepartments != null && !dbDepartments.isEmpty()) {
					if (departments != null) {
						for (Department apiDepartment : departments) {
							if (!dbDepartments.containsKey(apiDepartment._id)) {
								continue;
							}
							dbDepartments.remove(apiDepartment._id);
						}

						if (dbDepartments.size() > 0) {
							Iterator<String> iterator = dbDepartments.keySet().iterator();
							while (iterator.hasNext()) {
								String key = iterator.next();
								if (dbDepartments.containsKey(key)) {
									DBManager.getInstance().deletedDepartment(groupId, key);
								}
							}
						}
					}
				}

				if (done != null) {
					done.onDone();
				}
			}
		});
	}

	/**
	 * Null entries are skipped. A later department with the same _id replaces an earlier one in
	 * the map.
	 */
	private Map<String, Department> getDepartmentMap(String groupId) {
		List<Department> departments = DBManager.getInstance().getDepartments(groupId, false);
		Map<String, Department> values = new ConcurrentHashMap<String, Department>();
		for (Department department : departments) {
			if (department == null) {
				continue;
			}
			values.put(department._id, department);
		}
		return values;
	}

	public boolean isParkingPhoneUsed() {
		return (gdInfo != null ? gdInfo.isParkingPhoneUsed() : false);
	}

	public int getRegOiCallPhoneNumCount(String groupId) {
		return DBManager.getInstance().getOicallRegPhoneNumberCount(groupId);
	}

	/**
	 * The sync date is the second element of the stored oicall data. Once the server returns a
	 * result, a registered number may be seeded. For a group of type "call" that has an office
	 * number and no senders, the office number is stored under the representative-number label.
	 * For any other group with exactly one sender, that sender is stored. done receives the status
	 * in every case.
	 */
	public void syncGroupSenders(final String groupId, final Callbacks.Callback1 done) {
		List<String> list = DBManager.getInstance().getGroupOicallData(groupId);
		String sync_dt = "";
		if (list.size() > 0) {
			sync_dt = list.get(1);
		}

		ApiClient.getInstance().syncGroupSenders(groupId, sync_dt, new Callbacks.Callback3() {
			@Override
			public void onDone(int statusCode, Object result, Object extra) {
				if (result != null) {
					// 등록된 발신번호 목록
					List<Senders> senders = DBManager.getInstance().getOiphoneSenders(groupId);
					// DB 그룹정보 얻기
					Group mGroup = GroupDB.getInstance().get(groupId);
					if (mGroup != null && mGroup.type.equals("call")) {
						// 전화번호 얻기
						String tel = mGroup.office.tel_e164;
						if (!TextUtils.isEmpty(tel) && senders.size() == 0 && getContext() != null) {
							// 기본번호로 디비insert
							DBManager.getInstance().insertOicallRegCheck(groupId);
							DBManager.getInstance().insertRegPhoneNumber(groupId, tel, getContext().getString(R.string.label_store_representative_number), false);
						}
					} else if (senders.size() == 1) {
						if (mGroup != null) {
							DBManager.getInstance().insertOicallRegCheck(groupId);
							DBManager.getInstance().insertRegPhoneNumber(groupId, senders.get(0).phone_e164, senders.get(0).name, false);
						}
					}

				}

				if (done != null) {
					done.onDone(statusCode);
				}
			}
		});
	}

	/**
	 * Runs the whole group sync and ends by calling onGroupSyncDone on each branch shown. The
	 * policy counts as changed when the DB's shown-org value differs from GDInfo's. A non-plus
	 * group shows progress when there is no user sync date, which includes every policy change,
	 * because the date is then left empty. A plus group shows progress when its group sync_dt is
	 * empty.
	 */
	public void syncGroup() {
		final String groupId = getGroupId();
		if (isEmptyText(groupId)) {
			if (listener != null) {
				listener.onGroupSyncDone();
			}
			return;
		}
		String groupUserId = getGroupUserId();
		final boolean plus = isPlus();
		final boolean isAdmin = isAdmin();
		final boolean isDepartmentAdmin = isDepartmentAdmin();

		final int userPolicyShownOrg = getUserPolicyShownOrg();
		final boolean isChangeShowOrg = !isShownOrg(groupId, userPolicyShownOrg);
		String groupUserSyncDate = "";
		if (!plus && !isChangeShowOrg) {
			groupUserSyncDate = getGroupUserSyncDate(groupId);
		}

		boolean isSyncGroup = false;
		if (!plus) {
			if (!isEmptyText(groupUserSyncDate)) {
				if (isChangeShowOrg) {
					isSyncGroup = true;
				}
			} else {
				isSyncGroup = true;
			}
		} else {
			String groupSyncDate = DBManager.getInstance().getGroupPartySyncDate(groupId, "", "sync_dt");
			if (isEmptyText(groupSyncDate)) {
				isSyncGroup = true;
			}
		}
		if (isSyncGroup) {
			if (listener != null) {
				listener.onStartProgress(getProgressId());
			}
		}

		final String finalGroupUserId = groupUserId;
		final boolean hideMobi = isHideMobi(groupId);
		final boolean hideMobiPhone = isHideMobiPhone();

		syncGroupDb(groupId, isChangeShowOrg, userPolicyShownOrg, hideMobi, hideMobiPhone, new Callbacks.Callback0() {
			@Override
			public void onDone() {
				// Read again after syncGroupDb, which may have cleared the date to "", so that
				// syncGroupUsers then runs a full reset.
				final String originGroupUserSyncDate = getGroupUserSyncDate(groupId);
				// api 호출
				openGroup(groupId, new Callbacks.Callback2() {
					@Override
					public void onDone(int statusCode, Object results) {
						if (statusCode == 0) {
							Api.GroupOpenInfos.Data data = null;
							// A plus group never gets data here, so its sync ends right after the
							// group open.
							if (!plus && results != null) {
								data = (Api.GroupOpenInfos.Data) results;
							}
							if (data != null) {
								setGroup(groupId);
								// Falls back to the server's group_user id when none is stored
								// locally.
								String groupUserId = isEmptyText(finalGroupUserId) ? data.group_user._id : finalGroupUserId;
								// Read after setGroup has reloaded the group, so it reflects the
								// latest group data.
								final boolean isOicallEnabled = isOicallEnabled();

								if (listener != null) {
									listener.onUpdateProgress(getProgressId(), data.notice_count, data.schedule_count, data.timeline_count, data.group_user_count, originGroupUserSyncDate);
								}

								syncDepartmentList(groupId, groupUserId, isAdmin, isDepartmentAdmin, new Callbacks.Callback1() {
									@Override
									public void onDone(int statusCode) {
										// A status of -1 stops the chain before the user sync.
										if (plus || statusCode == -1) {
											if (listener != null) {
												listener.onGroupSyncDone();
											}
											return;
										}
										syncGroupUsers(groupId, originGroupUserSyncDate, new Callbacks.Callback2() {
											@Override
											public void onDone(int statusCode, Object results) {
												// Senders are synced only when the user sync did not
												// return -1 and oicall is enabled; every other case
												// ends here.
												if (statusCode != -1) {
													if (isOicallEnabled) {
														syncGroupSenders(groupId, new Callbacks.Callback1() {
															@Override
															public void onDone(int statusCode) {
																if (listener != null) {
																	listener.onGroupSyncDone();
																}
															}
														});
														return;
													}
												}
												if (listener != null) {
													listener.onGroupSyncDone();
												}
											}
										});
									}
								});
								return;
							}
						}
						if (listener != null) {
							listener.onGroupSyncDone();
						}
					}
				});
			}
		});
	}

	public boolean isExistGroupUser(String groupId, String userId) {
		return GroupUserManager.isExistGroupUser(groupId, userId);
	}

	public int getDepartmentSubNum() {
		return DBManager.getInstance().getDepartmentsSubNum(getGroupId());
	}

	public boolean isDisableLiveChat() {
		return (gdInfo != null ? gdInfo.isDisableLiveChat() : false);
	}

	public boolean isEmptyBoardList() {
		// True when Boards reports no board for this group, given the admin flag.
		return !Boards.isExist(getGroupId(), isAdmin());
	}

	public boolean isSyncGroupUserDone() {
		return syncGroupUserDone;
	}

	public void setSyncGroupUserDone(boolean done) {
		syncGroupUserDone = done;
	}

	/**
	 * The badge action recounts badges on the calling thread, and the two group-badge actions are
	 * ignored. Other actions map to a content type: notices and messages to 0, schedules and
	 * reload to 1, chatrooms to 3. Tabs.findPos turns the type into a tab position for the guest
	 * or member layout, and done receives that position with the intent. An unknown action keeps
	 * -1, and done is not called.
	 */
	public void receiver(Intent intent, Callbacks.Callback2 done) {
		String action = intent.getAction();
		if (isEmptyText(action)) {
			return;
		}

		if (action.equals("net.brabevel.oitalk.update_badge")) {
			String groupId = getGroupId();
			int scheduleCount = BadgeManager.getInstance().getGroupBadgeCount(groupId, "gn");
			int calendarCount = BadgeManager.getInstance().getGroupBadgeCount(groupId, "gs");
			int timelineCount = BadgeManager.getInstance().getGroupBadgeCount(groupId, "gt");
			int chatroomCount = BadgeManager.getInstance().getChatBadgeCount(groupId);
			int groupMessenger = 0;
			int groupNews = BadgeManager.getInstance().getGroupBadgeCount(groupId, "gnews");
			if (listener != null) {
				listener.onUpdateBadge(scheduleCount, calendarCount, timelineCount, chatroomCount, groupMessenger, groupNews, isGuest());
			}
		} else if (action.equals("net.brabevel.oitalk.update_group_badge") || action.equals("net.brabevel.oitalk.group_badge_sync")) {
			// 그룹 뱃지 동기화는 여기서 처리하지 않음
		} else {
			int type = -1;

			if ((action.equals("net.brabevel.oitalk.sync_notices") || action.equals("net.brabevel.oitalk.sync_messages") || action.equals("net.brabevel.oitalk.already_deleted_notice"))) {
				type = 0;
			}

			if ((action.equals("net.brabevel.oitalk.sync_schedules") || action.equals("net.brabevel.oitalk.already_deleted_schedule") || action.equals("net.brabevel.oitalk.reload") || action.equals("net.brabevel.oitalk.update_schedule"))) {
				type = 1;
			}

			if (action.equals("net.brabevel.oitalk.update_group_chatroom_lastmsg") || action.equals("net.brabevel.oitalk.sync_group_chatroom") || action.equals("net.brabevel.oitalk.remove_chatroom")) {
				type = 3;
			}

			if (done != null && type > -1) {
				done.onDone(Tabs.findPos(type, isGuest()), intent);
			}
		}
	}

	public void activityResult(int requestCode, Intent data) {

	}

	/**
	 * Callbacks for the screen. onUpdateBadge may arrive on a background thread when it comes from
	 * updateBadges.
	 */
	public interface OnGroupMainModelListener {
		void initDone(int tabPosition);

		void onGroupChange(int tabPosition);

		void onGroupUsersDone(int statusCode);

		void onTabSelected(boolean isPlus, boolean isGuest, boolean isAd, int tabPosition);

		void onUpdateBadge(int scheduleCount, int calendarCount, int timelineCount, int chatroomCount, int groupMessenger, int groupNews, boolean isGuest);

		void onUpdateGroupUserCount(int count);

		void onUpdateProgress(int what, int noticeCount, int schedeleCount, int timelineCount, int groupUserCont, String groupUserSyncDate);

		void onGroupSyncDone();

		void onStartProgress(int what);

		void openFileDone(File file, String mimeType);

		void onDownloadFile(_File file, boolean isDownloading);

		void onStopProgress(int what);
	}
}
