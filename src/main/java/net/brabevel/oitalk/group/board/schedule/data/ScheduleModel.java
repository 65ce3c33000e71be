/*
 * Keeps an in-memory cache of a group's schedules, loaded from the local database, and turns it
 * into calendar data: per-day dots, per-day lists, and JSON rows that mix schedules with holidays.
 * A sync runs in this order: onRefresh, then the holiday table sync, then SyncStarter, then
 * syncSchedules, then SyncDoneCallback. The synchronized syncDone flag lets only one sync run at a
 * time. Results reach OnScheduleModelEventListener, often from background Runnables or API
 * callbacks rather than the caller's thread. getDots must run before getCurrentDateItems, because
 * getDots rebuilds the per-day index that getCurrentDateItems reads.
 */
package net.brabevel.oitalk.group.board.schedule.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ApiManager;
import net.brabevel.oitalk.api.HolidayTable;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Content;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.group.board.schedule.HolidayTables;
import net.brabevel.oitalk.group.main.OnGroupMainListener;
import net.brabevel.oitalk.group.main.data.GroupModel;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleModel extends GroupModel {
	/**
	 * Callbacks fired by the model; those triggered from background work or API replies arrive on
	 * whatever thread ran that work.
	 */
	public interface OnScheduleModelEventListener {
		void initDone();
		void changeMonthDone();
		void importantDone(boolean done, int errCode);
		void deleteDone(boolean done, int errCode);
		void syncDone(int code, int add_count);
		void updateBadge(int schedule_badge_count, int schedule_news_badge_count, boolean isGuest);
		void updateNotify();
		void onUpdateDone();
		void onGetQueryDone(boolean done, int reqId, String start, Object rows);
	}

	private final int limit = 10000;

	/**
	 * Orders by the start_dt text, ignoring case, and null or empty starts sort first; the result
	 * is chronological only when all start strings share one fixed-width format.
	 */
	private final Comparator<Schedule> scheduleComparator = new Comparator<Schedule>() {
		@Override
		public int compare(Schedule a, Schedule b) {
			String aa = TextUtils.isEmpty(a.start_dt) ? "" : a.start_dt;
			String bb = TextUtils.isEmpty(b.start_dt) ? "" : b.start_dt;
			return aa.compareToIgnoreCase(bb);
		}
	};

	/**
	 * Main cache keyed by schedule _id; it may hold schedules of any group passed to
	 * loadDataFromDB, and getItems filters by the current group id.
	 */
	private Map<String, Schedule> schedulesById = new ConcurrentHashMap<>();
	/**
	 * Subset of schedulesById whose important_dt is non-empty; putSchedule and removeSchedule keep
	 * the two maps in step.
	 */
	private ConcurrentHashMap<String, Schedule> importantSchedules = new ConcurrentHashMap<>();
	/**
	 * Per-day index keyed by local-midnight millis, rebuilt from scratch by each getDots call and
	 * read by getCurrentDateItems.
	 */
	private Map<Long, List<Schedule>> schedulesByDate = new ConcurrentHashMap<>();

	private Date selectDate = null;
	private SimpleDateFormat dateFormat = DateUtil.initSimpleDateFormat("yyyy-MM-dd");
	private Calendar calendar;

	private boolean loading = false;
	private boolean initDone = true;
	/**
	 * True while no sync is in flight; read and written only through the synchronized accessors,
	 * because SyncDoneCallback sets it from an API callback.
	 */
	private boolean syncDone = true;
	OnScheduleModelEventListener listener = null;
	public String getMyAccountId() { return App.getAccountId(); }

	public static final int MENU_ID_IMPORTANT_REGISTER		= 1;
	public static final int MENU_ID_IMPORTANT_UNREGISTER	= 2;
	public static final int MENU_ID_MODIFY					= 4;
	public static final int MENU_ID_DELETE					= 8;

	public static final int ERR_FAIL_DELETE_SCHEDULE		= -20000;

	/**
	 * In-flight guard for clearBadges; it is set back to true when the badge API answers, whatever
	 * the status.
	 */
	private boolean badgeUpdatable = true;

	/**
	 * -1 means no progress id is set; uninit restores it.
	 */
	private int progressId = -1;

	/**
	 * Earliest local time in millis for the next automatic sync, written by SyncDoneCallback as
	 * last sync time plus one minute; the initial 0 lets the first setUserVisibleHint sync at
	 * once.
	 */
	long nextSyncTime = 0;

	public ScheduleModel(OnGroupMainListener gmListener, OnScheduleModelEventListener listener) {
		super(gmListener);
		this.calendar = Calendar.getInstance();

		this.listener = listener;
	}

	/**
	 * Resets the selected date to today and marks init as not done, then notifies initDone.
	 */
	public void init(boolean refresh) {
		setSelectDate("");
		setInitDone(false);
		if (listener != null) {
			listener.initDone();
		}
	}
	/**
	 * Drops the listener and empties and nulls the caches; afterwards findItem returns null and
	 * getItems returns an empty list.
	 */
	@Override public void uninit() {
		super.uninit();
		listener = null;
		if (schedulesById != null)
			schedulesById.clear();
		schedulesById = null;
		if (importantSchedules != null)
			importantSchedules.clear();
		importantSchedules = null;
		if (schedulesByDate != null)
			schedulesByDate.clear();
		schedulesByDate = null;
		progressId = -1;
		dateFormat = null;
		selectDate = null;
	}

	public void refresh(boolean refresh) {

	}

	/**
	 * 공휴일 테이블 동기화 후 일정 동기화를 시작함
	 */
	public void onRefresh() {
		Debug.trace("++++++ ScheduleModel onRefresh()");
		// A refresh arriving while a sync runs returns without being queued; SyncDoneCallback sets
		// the flag back.
		if (!isSyncDone()) {
			Debug.trace("++++ 일정 동기화 중...");
			return;
		}
		setSyncDone(false);
		String group_id = getGroupId();
		Debug.trace("++++++++ 일정 동기화 시작 = " + group_id);
		// The sync date is read from the database now, before the holiday sync, and SyncStarter
		// carries it unchanged.
		String sync_dt = getGroupSyncDt(group_id);
		// The schedule sync starts only once the holiday tables finish, through
		// SyncStarter.onDone.
		HolidayTables.getInstance().syncHoildayTables(new SyncStarter(this, group_id, sync_dt));
	}

	public void setUserVisibleHint() {
		// Syncs on visibility once nextSyncTime has passed.
		if (nextSyncTime <= DateUtil.getCurrentTimeMillis()) {
			onRefresh();
		}
	}

	/**
	 * Requests schedules changed since sync_dt. On status 0 with data, it passes the callback the
	 * number of returned non-deleted schedules that overlap the range last stored by setDates.
	 * Otherwise it passes the raw status and data through.
	 */
	final void syncSchedules(String group_id, String board_id, String sync_dt, final Callbacks.Callback2 callback) {
		Callbacks.Callback3 callback3 = new Callbacks.Callback3() {
			@Override public void onDone(int status, Object data, Object etc) {
				if (status == 0 && data != null) {
					Api.ScheduleSync.Data sData = (Api.ScheduleSync.Data) data;
					// The range is the span the calendar last requested through getQuery.
					long start = DateUtil.convertUTCToLocalTimeMillis(getStartDate());
					long end = DateUtil.convertUTCToLocalTimeMillis(getEndDate());
					int add_count = countSchedulesInRange(sData.schedules, start, end);
					Debug.trace("********** schedule add count = " + add_count);
					if (callback != null)
						callback.onDone(status, add_count);
				} else {
					if (callback != null)
						callback.onDone(status, data);
				}
			}
		};

		ApiClient.getInstance().syncSchedule(group_id, board_id, sync_dt, callback3);
	}

	/**
	 * Closed-interval overlap test in local millis. For example, a schedule from day 28 of the
	 * previous month to day 2 counts against a day 1–31 range, because its start is at or before
	 * the range end and its end is at or after the range start. A null or empty list gives 0.
	 */
	private int countSchedulesInRange(
			List<Schedule> schedules,
			long selectedMonthStart,
			long selectedMonthEnd
	) {
		synchronized (this) {
			if (schedules == null || schedules.isEmpty()) return 0;

			int count = 0;

			for (Schedule s : schedules) {
				if (s.deleted) continue;

				long startDts = DateUtil.convertUTCToLocalTimeMillis(s.start_dt);
				long endDts = DateUtil.convertUTCToLocalTimeMillis(s.end_dt);
				if (startDts <= selectedMonthEnd && endDts >= selectedMonthStart) {
					count++;
				}
			}
			return count;
		}
	}

	/**
	 * Year of a UTC string after conversion to local time, so a value near a year boundary can
	 * give the neighbouring year.
	 */
	private int getYear(@NonNull String date) {
		Date dateFromUTCString = DateUtil.convertUtcToLocalDateTime(date);
		Calendar instance = Calendar.getInstance();
		instance.setTime(dateFromUTCString);
		return instance.get(Calendar.YEAR);
	}

	private int getScheduleBadgeCount(String groupId) {
		// Badge key "gs" holds the schedule badge; getNewsBadgeCount reads "gnews".
		return BadgeManager.getInstance().getGroupBadgeCount(groupId, "gs");
	}
	
	private void setScheduleBadgeCount(String groupId, int count) {
		BadgeManager.getInstance().setGroupBadgeCount(groupId, "gs", count);
	}

	private int getNewsBadgeCount(String groupId) {
		return BadgeManager.getInstance().getGroupBadgeCount(groupId, "gnews");
	}

	private SimpleDateFormat createDateFormat(String format) {
		return DateUtil.initSimpleDateFormat(format);
	}

	private boolean isEmpty(String text) { return TextUtils.isEmpty(text); }

	/**
	 * Removes the schedule from both caches; an empty id, or a null or empty main cache, clears
	 * the important set instead and leaves schedulesById as it is.
	 */
	private void removeSchedule(String scheduleId) {
		if (isEmpty(scheduleId) || schedulesById == null || schedulesById.isEmpty()) {
			importantSchedules.clear();
			return;
		}

		if (schedulesById.containsKey(scheduleId)) {
			schedulesById.remove(scheduleId);
			if (importantSchedules.containsKey(scheduleId)) {
				importantSchedules.remove(scheduleId);
			}
		}
	}

	private void sortSchedules(List<Schedule> items) {
		Collections.sort(items, scheduleComparator);
	}

	/**
	 * Applies a batch: deleted entries are removed and others are inserted or replaced by _id; a
	 * null list, an empty list and null entries are skipped.
	 */
	private void putSchedules(List<Schedule> items) {
		if (items == null || items.isEmpty()) return;

		for (Schedule i : items) {
			if (i == null)
				continue;
			
			if (i.deleted) {
				removeSchedule(i._id);
			} else {
				putSchedule(i);
			}
		}
	}

	/**
	 * Fills the local Date fields dt, s_date and e_date from the UTC strings that are present,
	 * then stores the item, replacing any entry with the same _id.
	 */
	private void putSchedule(Schedule item) {
		if (item == null)
			return;

		if (!isEmpty(item.reg_dt)) item.dt = DateUtil.convertUTCToLocalDate(item.reg_dt);
		if (!isEmpty(item.start_dt)) item.s_date = DateUtil.convertUTCToLocalDate(item.start_dt);
		if (!isEmpty(item.end_dt)) item.e_date = DateUtil.convertUTCToLocalDate(item.end_dt);

		// Only the current user's own schedules get local file paths, looked up in
		// "schedules_file" by schedule id and matched per file id; files with no stored path keep
		// their existing path.
		if (isSelfAccountId(item.creator_id)) {
			// 첨부 이미지가 있을 경우 이미지 파일이 실제 저장되어있는 경로 설정
			if (item.files != null && !item.files.isEmpty()) {
				Debug.beginTimeTracking("#### schedule getArticleFileLocalPaths");
				Map<String, String> paths = DBManager.getInstance().getArticleFileLocalPaths("schedules_file", item._id);
				if (!paths.isEmpty()) {
					for (_File f : item.files) {
						if (f == null) {
							continue;
						}
						String id = f.getId();
						if (paths.containsKey(id)) {
							f.path = paths.get(id);
						}
					}
				}
				Debug.endTimeTracking("#### schedule getArticleFileLocalPaths");
			}
		}
		// Important membership follows important_dt on every put, so an update that clears
		// important_dt drops the schedule from the important set.
		schedulesById.put(item._id, item);
		if (!isEmpty(item.important_dt)) {
			importantSchedules.put(item._id, item);
		} else if (importantSchedules.containsKey(item._id)) {
			importantSchedules.remove(item._id);
		}
	}

	public Schedule findItem(String scheduleId) {
		return schedulesById != null ? schedulesById.get(scheduleId) : null;
	}

	/**
	 * Stores the range last requested by getQuery; synchronized because syncSchedules reads it
	 * from an API callback.
	 */
	public synchronized void setDates(String start_date, String end_date) {
		startDate = start_date;
		endDate = end_date;
	}

	private synchronized String getStartDate() {
		return startDate;
	}
	private synchronized String getEndDate() {
		return endDate;
	}
	private String startDate;
	private String endDate;

	public synchronized Date getSelectDate() {
		return selectDate;
	}

	public synchronized void setSelectDate(String date) {
		try {
			// An empty date selects now, and an unparseable date also falls back to now after
			// logging.
			selectDate = isEmpty(date) ? DateUtil.getCurrentTimeToDate() : DateUtil.getDateFromString(date, null);
		} catch (ParseException e) {
			selectDate = DateUtil.getCurrentTimeToDate();
			e.printStackTrace();
		}
	}

	/**
	 * Gives local midnight millis, the same key form getDots uses in schedulesByDate, so the
	 * result can be passed to getCurrentDateItems.
	 */
	public long getTime(Date date) {
		return getDayStart(calendar, date).getTime();
	}

	public String getSelectedDate() {
		// Formats the selected date as yyyy-MM-dd; getCurrentDate returns the same text.
		return dateFormat.format(getSelectDate());
	}

	public String getCurrentDate() {
		return dateFormat.format(getSelectDate());
	}

	public boolean isInitDone() {
		return initDone;
	}

	/**
	 * Truncates to 00:00:00 of the date's local calendar day, moving the passed calendar; getTime
	 * passes the shared calendar field.
	 */
	private Date getDayStart(@NonNull Calendar calendar, @NonNull Date target_date) {
		calendar.setTime(target_date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		return DateUtil.getSettingDate(year, month, dayOfMonth, 0, 0, 0);
	}

	/**
	 * Does nothing when the cache is null or empty. Otherwise a background scan collects creator
	 * ids the group user list does not know. If none are missing it fires updateNotify, and
	 * otherwise it asks the group main listener to fetch those users.
	 */
	public void findUnknownGroupUsers() {
		if (schedulesById == null || schedulesById.isEmpty()) {
			return;
		}
		// 백그라운드 스레드에서 실행됨
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override public void run() {
				String group_id = getGroupId();
				Iterator<String> iterator = schedulesById.keySet().iterator();
				List<String> ids = new CopyOnWriteArrayList<>();
				Schedule item;
				while (iterator.hasNext()) {
					String key = iterator.next();
					item = findItem(key);
					if (item == null) continue;
					if (getOnGroupMainListener() != null) {
						if (getOnGroupMainListener().isExistGroupUser(group_id, item.creator_id) == false) {
							ids.add(item.creator_id);
						}
					}
				}
				if (ids.isEmpty()) {
					if (listener != null) {
						listener.updateNotify();
					}
				} else {
					if (getOnGroupMainListener() != null) {
						getOnGroupMainListener().onGetGroupUsers(group_id, ids);
					}
				}
			}
		});
	}

	/**
	 * Prefers the group user's current name and falls back to the name stored on the schedule.
	 */
	private String getCreatorName(String group_id, Schedule item) {
		return getUserName(GroupUserManager.findGroupUser(group_id, item.creator_id), item.creator_name);
	}
	private String getUserName(GroupUser user, String defName) {
		return user != null ? user.getName() : defName;
	}

	/**
	 * A null accountId gives false.
	 */
	public boolean isSelfAccountId(String accountId) { return getMyAccountId().equals(accountId); }
	/**
	 * Reads the schedule from the database, not the cache; true only when alone_id equals the
	 * current account.
	 */
	public boolean isAlone(String scheduleId) {
		Schedule schedule = getSchedule(scheduleId);
		return !isEmpty(schedule.alone_id) && schedule.alone_id.equals(App.getAccountId());
	}

	private int getDayOfMonth(Date date) {
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Returns a 1-based month and reuses the shared calendar field.
	 */
	private int getMonth(Date date) {
		calendar.setTime(date);
		return calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * Example: year Y and month 3 give day 1 of month 3 as the base. The start boundary is that
	 * date minus 5 days, and the end boundary is that date plus 11 days.
	 */
	private String getMonthBoundary(int year, int month, boolean forStartBoundary) {
		Date from_date = DateUtil.getSettingDate(year,  month, 1, 0, 0, 0);
		Calendar instance = Calendar.getInstance();
		SimpleDateFormat dateFormat = createDateFormat("yyyy-MM-dd");
		String formattedDate = dateFormat.format(from_date);

		try {
			// Formatting and re-parsing with yyyy-MM-dd truncates to midnight; if parsing fails,
			// the instance keeps the current time.
			instance.setTime(dateFormat.parse(formattedDate));

		} catch (ParseException e) {
			e.printStackTrace();
		}

		long date = instance.getTimeInMillis();

		// 시작 경계는 5일 전, 끝 경계는 11일 후
		if (forStartBoundary) {
			date -= DateUtils.DAY_IN_MILLIS * 5;
		} else {
			date += DateUtils.DAY_IN_MILLIS * 11;
		}

		return DateUtil.formattedDateToStrSub(DateUtil.getDate(date));
	}

	/**
	 * Loads the window from 5 days before the month's first day to 11 days after the next month's
	 * first day. Rows are merged into the cache without clearing it, so schedules from months
	 * loaded earlier stay. callback0 runs on the background thread after the merge.
	 */
	public void loadDataFromDB(String groupId, int targetMonth, int year, Callbacks.Callback0 callback0) {
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override public void run() {
				String from_date = getMonthBoundary(year, targetMonth, true);
				String to_date = getMonthBoundary(year, targetMonth+1, false);

				putSchedules(DBManager.getInstance().getSchedule(groupId, "", from_date, to_date));

				if (callback0 != null)
					callback0.onDone();
			}
		});
	}

	/**
	 * Same load as above, but synchronous on the caller's thread.
	 */
	public void loadDataFromDB(String groupId, int targetMonth, int year) {
		String from_date = getMonthBoundary(year, targetMonth, true);
		String to_date = getMonthBoundary(year, targetMonth+1, false);

		putSchedules(DBManager.getInstance().getSchedule(groupId, "", from_date, to_date));
	}

	/**
	 * Walks each schedule day by day, from its start day's midnight to its end day's midnight
	 * inclusive. For every covered day it builds a dot map and an index entry, so a schedule from
	 * day 3 to day 5 adds three keys. Each day key maps to a HashMap holding "dot".
	 */
	public HashMap<Long, Object> getDots() {
		HashMap<Long, Object> dots = new HashMap<>();

		schedulesByDate.clear();

		List<Schedule> items = getItems();
		int size = items != null ? items.size() : 0;

		Calendar calendar = this.calendar;
		for (int i = 0; i < size; i++) {
			Schedule item = items.get(i);
			if (item == null || isEmpty(item.start_dt) || isEmpty(item.end_dt))
				continue;

			Date startDate = DateUtil.formattedStrToDateSub(item.start_dt);
			Date endDate   = DateUtil.formattedStrToDateSub(item.end_dt);

			calendar.setTime(startDate);
			Date tmpStartDate = DateUtil.getSettingDate(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH)+1,
				calendar.get(Calendar.DAY_OF_MONTH),
				0, 0, 0
			);

			calendar.setTime(endDate);
			Date tmpEndDate = DateUtil.getSettingDate(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH)+1,
				calendar.get(Calendar.DAY_OF_MONTH),
				0, 0, 0
			);

			long tmpStartMillis = tmpStartDate.getTime();
			long tmpEndMillis   = tmpEndDate.getTime();

			while (tmpStartMillis <= tmpEndMillis) {
				// A day's dot turns true once any schedule on it is unread and then stays true. A
				// read schedule can set false only where no later unread one overrides it: read
				// then unread gives true, and unread then read also gives true.
				HashMap<String, Object> dot = (HashMap<String, Object>) dots.get(tmpStartMillis);
				if (dot == null) {
					dot = new HashMap<>();
					dots.put(tmpStartMillis, dot);
					dot.put("dot", item.read ? false : true);
				} else if (!(boolean)dot.get("dot")) {
					dot.put("dot", item.read ? false : true);
				}

				if (!schedulesByDate.containsKey(tmpStartMillis)) {
					schedulesByDate.put(tmpStartMillis, new ArrayList<Schedule>());
				}
				List<Schedule> dateList = schedulesByDate != null ? schedulesByDate.get(Long.valueOf(tmpStartMillis)) : null;
				if (dateList != null) dateList.add(item);

				tmpStartMillis += DateUtils.DAY_IN_MILLIS;
			}
		}
		return dots;
	}

	/**
	 * Returns an empty list when nothing is cached, and null when the last getDots built no entry
	 * for that day.
	 */
	public List<Schedule> getCurrentDateItems(long milliseconds) {
		List<Schedule> items = getItems();
		if (items == null || items.isEmpty()) {
			return new ArrayList<>();
		}

		return schedulesByDate != null ? schedulesByDate.get(Long.valueOf(milliseconds)) : new ArrayList<>();
	}

	/**
	 * Builds a new list on each call, filtered to the current group id and sorted by start_dt.
	 */
	public List<Schedule> getItems() {
		List<Schedule> result = new ArrayList<Schedule>();
		if (schedulesById != null) {
			Schedule item;
			for (String key : schedulesById.keySet()) {
				item = schedulesById.get(key);
				if (item != null && getGroupId().equals(item.group_id))
					result.add(item);
			}

			sortSchedules(result);
		}
		return result;
	}

	public Schedule getSchedule(String schedule_id) {
		return DBManager.getInstance().getSchedule(getGroupId(), "", schedule_id);
	}

	/**
	 * String array positions 0–3 pair with the ids for register, unregister, modify and delete.
	 * Admins get register or unregister. The creator gets modify and delete. Other admins and
	 * department admins get delete only.
	 */
	public List<ListDlg.Item> getMoreMenuListItems(Context context, Schedule item) {
		String[] menu_item_list = context.getResources().getStringArray(R.array.important_schedule_item_list);

		List<ListDlg.Item> menuItems = new ArrayList<>();

		boolean admin = isAdmin();
		boolean group_admin = isDepartmentAdmin();
		boolean mine = isSelfAccountId(item.creator_id);
		// True means the schedule is not yet marked important, so index 0 and id 1 (register) are
		// offered.
		boolean important = isEmpty(item.important_dt);

		int idx = important ? 0 : 1;
		if (admin) {
			ListDlg.Item i = new ListDlg.Item(menu_item_list[idx], -1, -1, 0, false, (important ? 1 : 2));
			menuItems.add(i);
		}
		if (mine) {
			menuItems.add(new ListDlg.Item(menu_item_list[2], -1, -1, 0, false, MENU_ID_MODIFY));
			menuItems.add(new ListDlg.Item(menu_item_list[3], -1, -1, 0, false, MENU_ID_DELETE));
		} else {
			if (admin || group_admin) {
				menuItems.add(new ListDlg.Item(menu_item_list[3], -1, -1, 0, false, MENU_ID_DELETE));
			}
		}

		return menuItems;
	}

	/**
	 * Badges are refreshed after the switch for any action that breaks out of it, including
	 * unknown actions; the early returns skip that refresh.
	 */
	public void receiver(Intent intent) {

		String action = intent.getAction();
		if (isEmpty(action)) return;

		String myGroupId = getGroupId();

		switch (action) {
			case "net.brabevel.oitalk.reload":
				onRefresh();
				break;
			case "net.brabevel.oitalk.sync_schedules":
				Bundle payload = intent.getBundleExtra("payload");
				if (payload == null) return;
				if (!myGroupId.equals((new Payload(payload)).getGroupId()))	return;

				onRefresh();
				break;
			case "net.brabevel.oitalk.update_schedule":
				getIntentString(intent, "article_id");
				if (!myGroupId.equals(getIntentString(intent, "group_id")))	return;

				if (listener != null) {
					listener.onUpdateDone();
				}
				break;
			case "net.brabevel.oitalk.already_deleted_schedule":

				// The schedule id is taken from "board_id" first, then from "_id".
				String schedule_id = getIntentString(intent, "board_id");
				if (isEmpty(schedule_id)) {
					schedule_id = getIntentString(intent, "_id");
				}
				deleteScheduleInBackground(schedule_id);
				break;
		}

		if (listener != null) {
			listener.updateBadge(getScheduleBadgeCount(getGroupId()), getNewsBadgeCount(getGroupId()), isGuest());
		}
	}

	/**
	 * A null or empty extra gives "".
	 */
	private String getIntentString(Intent intent, String name) {
		return isEmpty(intent.getStringExtra(name)) ? "" : intent.getStringExtra(name);
	}

	/**
	 * An id missing from the cache still reports deleteDone(true, 0) without touching the
	 * database. Otherwise the schedule row and its party news are deleted before the caches are
	 * updated.
	 */
	private void deleteScheduleInBackground(String schedule_id) {
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override public void run() {

				Board item = findItem(schedule_id);
				if (item == null) {
					if (listener != null) listener.deleteDone(true, 0);
					return;
				}
				DBManager.getInstance().deleteSchedule(item.group_id, "", schedule_id, false);
				DBManager.getInstance().deletePartyNews(item.group_id, "", schedule_id);
				removeSchedule(schedule_id);

				if (listener != null) listener.deleteDone(true, 0);
			}
		});
	}

	/**
	 * A null schedule fails at once with ERR_FAIL_DELETE_SCHEDULE. The cache changes only on
	 * status 0, and the failure data is cast to int.
	 */
	public void deleteSchedule(final Schedule schedule) {
		if (schedule == null) {
			if (listener != null) listener.deleteDone(false, ERR_FAIL_DELETE_SCHEDULE);
			return;
		}
		Callbacks.Callback3 callback = new Callbacks.Callback3() {
			@Override
			public void onDone(int status, Object data, Object obj) {
				boolean done = status == 0;
				int errCode = 0;
				if (!done) {
					errCode = data != null ? (int)data : 0;
					// -8 은 그대로 전달하고 나머지 실패는 ERR_FAIL_DELETE_SCHEDULE 로 처리
					if (errCode != -8)
						errCode = ERR_FAIL_DELETE_SCHEDULE;
				} else {
					removeSchedule(schedule._id);
				}
				if (listener != null) listener.deleteDone(done, errCode);
			}
		};
		ApiClient.getInstance().deleteSchedule(schedule.group_id, "", schedule._id, callback);
	}

	/**
	 * Toggles the mark: an empty important_dt requests marking, otherwise unmarking. The cache is
	 * not changed here. errCode is taken only for status -1 with data, and a null item reports
	 * importantDone(false, 0).
	 */
	public void importantSchedule(Schedule item) {
		if (item == null) {
			if (listener != null) listener.importantDone(false, 0);
			return;
		}

		boolean important = isEmpty(item.important_dt);
		Callbacks.Callback3 callback = new Callbacks.Callback3() {
			@Override public void onDone(int status, Object data, Object obj) {
				if (listener != null) {
					int errCode = 0;
					if (status == -1 && data != null) {
						errCode = (int) data;
					}
					listener.importantDone(status == 0, errCode);
				}
			}
		};
		ApiClient.getInstance().scheduleImportant(item._id, important, callback);
	}

	public void clearBadges(boolean syncGroup) {
		final String group_id = getGroupId();
		final boolean isGuest = isGuest();

		// Skips when a clear is already in flight or the schedule badge count is zero or less.
		if (!badgeUpdatable || getScheduleBadgeCount(group_id) <= 0)
			return;

		badgeUpdatable = false;
		Callbacks.Callback1 callback = new Callbacks.Callback1() {
			@Override public void onDone(int status) {
				if (status == 0) {
					setScheduleBadgeCount(group_id, 0);
					if (listener != null) {
						listener.updateBadge(0, getNewsBadgeCount(group_id), isGuest);
					}
					if (syncGroup) {
						if (getOnGroupMainListener() != null) {
							getOnGroupMainListener().onSyncBadges();
						}
					}
				}
				badgeUpdatable = true;
			}
		};
		ApiManager.getInstance().doSetBadges(getMyAccountId(), group_id, "", "gs", callback);
	}

	/**
	 * Colour priority: private to the current user first, then department-less (all), then
	 * department; the result omits alpha, e.g. 0xFF3366CC becomes "#3366CC".
	 */
	private String getScheduleColor(Schedule schedule) {
		Context context = App.context();
		final int color_id;
		if (!TextUtils.isEmpty(schedule.alone_id) && isSelfAccountId(schedule.alone_id)) {
			color_id = R.color.schedule_privacy_color;
		} else {
			List<String> departments = schedule.departments;
			if (departments == null || departments.size() <= 0) {
				color_id = R.color.schedule_all_color;
			} else {
				color_id = R.color.schedule_department_color;
			}
		}
		return String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(context, color_id)));
	}

	/**
	 * Builds one calendar row; the title is the content body or "", and only the first map is
	 * included, and only when its address is non-empty.
	 */
	private JSONObject scheduleToJson(String groupId, Schedule schedule) throws JSONException {
		JSONObject json = new JSONObject();

		Content content = schedule.content;
		String title = (content != null) ? content.body : "";

		json.put("id", schedule._id);
		json.put("title", title);
		json.put("start", schedule.start_dt);
		json.put("end", schedule.end_dt);
		json.put("allDay", schedule.allday);
		json.put("backgroundColor", getScheduleColor(schedule));
		json.put("important", !isEmpty(schedule.important_dt));
		json.put("holiday", false);
		String creatorName = getCreatorName(groupId, schedule);
		json.put("creatorName", creatorName);

		List<_Map> maps = schedule.maps;
		if (maps != null && !maps.isEmpty()) {
			_Map map = schedule.maps.get(0);
			if (map != null && !isEmpty(map.address)) {
				JSONObject jsonMap = new JSONObject();
				jsonMap.put("center", map.center);
				jsonMap.put("zoom", map.getZoom());
				jsonMap.put("address", map.address);
				jsonMap.put("static_url", map.static_url);
				json.put("map", jsonMap);
			}
		}
		return json;
	}

	/**
	 * Turns the yyyyMMdd begin and end values into local 00:00:00 and 23:59:59 of those days, then
	 * into UTC. Either parse failing returns an empty object, because every field is put after
	 * both parses.
	 */
	private JSONObject holidayToJson(HolidayTable table, int year, int month) throws JSONException {
		JSONObject json = new JSONObject();

		String start = table.begin_date;
		String last = table.end_date;

		SimpleDateFormat dateFormat = DateUtil.initSimpleDateFormat("yyyyMMdd");
		try {

			Date startDate = dateFormat.parse(start);
			Calendar instance = Calendar.getInstance();
			instance.setTime(startDate);

			start = DateUtil.convertCurrentLocalTimeToUtc(DateUtil.getSettingDate(
					instance.get(Calendar.YEAR),
					1 + instance.get(Calendar.MONTH),
					instance.get(Calendar.DAY_OF_MONTH),
					0, 0, 0
			).getTime());

			Date lastDate = dateFormat.parse(last);
			instance.setTime(lastDate);

			last = DateUtil.convertCurrentLocalTimeToUtc(DateUtil.getSettingDate(
					instance.get(Calendar.YEAR),
					1 + instance.get(Calendar.MONTH),
					instance.get(Calendar.DAY_OF_MONTH),
					23, 59, 59
			).getTime());

			String title = table.name != null ? table.name : "";

			json.put("title", title);
			json.put("start", start);
			json.put("end", last);
			json.put("allDay", true);
			json.put("holiday", true);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Reloads only when targetMonth or year differs from the selected date's month or year. Otherwise
	 * changeMonthDone is not called.
	 */
	public void changeMonth(int targetMonth, int year) {
		// Compares against the selected date's month and year; selectDate itself is left unchanged
		// here.
		Date selectDate = getSelectDate();
		int month = getMonth(selectDate);
		Calendar instance = Calendar.getInstance();
		instance.setTime(selectDate);
		if (month != targetMonth || instance.get(Calendar.YEAR) != year) {
			loadDataFromDB(getGroupId(), targetMonth, year, new Callbacks.Callback0() {
				@Override public void onDone() {
					if (listener != null) {
						listener.changeMonthDone();
					}
				}
			});
		}
	}

	public int getProgressId() {
		return progressId;
	}

	public void setProgressId(int progressId) {
		this.progressId = progressId;
	}

	/**
	 * In the background, stores the range for later sync counts, then reads schedules from the
	 * database (not the cache) and the holidays. It puts holidays before schedules in {"rows":
	 * [...]} and passes actionId as the listener's third argument. A JSON error reports false with
	 * null rows.
	 */
	public void getQuery(final int reqId, final String start, final String last, final String actionId) {
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				setDates(start, last);

				String _groupId = getGroupId();
				List<Schedule> schedules = null;
				List<HolidayTable> holidays = null;
				int startYear = getYear(start);
				int endYear = getYear(last);

				schedules = DBManager.getInstance().getSchedule(_groupId, "", start, last);
				holidays = HolidayTables.getInstance().getHolidays(start, last);

				try {
					JSONObject data = new JSONObject();
					JSONArray arr = new JSONArray();

					for (HolidayTable holiday : holidays) {
						arr.put(holidayToJson(holiday, startYear, endYear));
					}

					for (Schedule schedule : schedules) {
						arr.put(scheduleToJson(_groupId, schedule));
					}

					data.put("rows", arr);

					if (listener != null) {
						listener.onGetQueryDone(true, reqId, actionId, data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onGetQueryDone(false, reqId, actionId, null);
					}
				}
			}
		});
	}

	public String getGroupSyncDt(String group_id) {
		// The last sync time is stored per group under the key "schedule_sync_dt".
		return DBManager.getInstance().getGroupPartySyncDate(group_id, "", "schedule_sync_dt");
	}

	public synchronized boolean isSyncDone() {
		return syncDone;
	}

	public synchronized void setSyncDone(boolean syncDone) {
		this.syncDone = syncDone;
	}

	/**
	 * Returns one minute after the stored last sync time, in local millis.
	 */
	final long getNextSyncTime(String groupId) {
		long dts = DateUtil.convertUTCToLocalTimeMillis(getGroupSyncDt(groupId));
		dts += 60000L;
		return dts;
	}

	/**
	 * True once more than one minute has passed since the stored last sync time.
	 */
	public boolean isSyncTimeOver() {
		return DateUtil.convertUTCToLocalTimeMillis(getGroupSyncDt(getGroupId())) + 60000L
				< DateUtil.getCurrentTimeMillis();
	}

	public void setInitDone(boolean done) {
		initDone = done;
	}
}
