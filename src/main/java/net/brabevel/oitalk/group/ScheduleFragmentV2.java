/*
 * Hosts a Cordova web view that shows a calendar page for one group and feeds it schedule data
 * from the local databases. onCreateView loads the calendar URL with date, font scale and language
 * parameters. The page talks back through the "jsinterface" bridge to report a selected date, ask
 * for rows in a date range, open a schedule's detail or request a refresh. Range queries run on
 * the disk I/O executor, merge holiday and schedule rows into one JSON object, and hand it to a
 * named page function through a javascript: URL posted to the handler. A sync pulls holidays, then
 * schedules, from the server and ends by asking the page to refresh itself; it starts on page
 * load, on refresh, on a matching broadcast or after an edit. The web view outlives view
 * recreation, is moved into each new layout, and is destroyed only in onDestroy.
 */
package net.brabevel.oitalk.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.MainPresenter;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.BadgesWorker;
import net.brabevel.oitalk.api.HolidayTable;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Content;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.database.ArticleDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.database.HolidayTablesDB;
import net.brabevel.oitalk.database.SyncDateDB;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.fragment.GroupHomeFragment;
import net.brabevel.oitalk.webview.OnScheduleJ2NInterfaceListener;
import net.brabevel.oitalk.webview.WebViewInterface;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragmentV2 extends BaseFragmentV2 implements ArticleType {

	/**
	 * Created on the looper of onCreateView and nulled in onDestroyView; loadUrl(String) posts
	 * through it and does nothing while it is null.
	 */
	private Handler handler;
	private CordovaInterfaceImpl cordovaInterface;
	private CordovaPreferences cordovaPreferences;
	private ArrayList<PluginEntry> pluginEntries;
	private String launchUrl;
	/**
	 * Read from the KeepRunning preference on every public loadUrl call and passed to handleResume
	 * in onResume.
	 */
	private boolean keepRunning = true;
	/**
	 * Day shown on the calendar; reset to now at each onCreateView and replaced when the page
	 * reports a selection.
	 */
	private Date selectDate;
	private BasePresenter parentPresenter;
	private CordovaWebView cordovaWebView;
	private String groupId, partyId;
	private SimpleDateFormat dateFormat = DateUtil.initSimpleDateFormat("yyyy-MM-dd");
	/**
	 * Guards startSync so only one holiday-then-schedule sync is in flight; set under the fragment
	 * lock and cleared in onSyncFinished or onDestroyView.
	 */
	private boolean syncing = false;
	/**
	 * Root view from the last onCreateView, never cleared in onDestroyView, so a non-null value
	 * tells onCreateView that the web view already exists and must be moved into the new layout.
	 */
	private View contentView;
	/**
	 * Receives the schedule fetch result; onDestroyView nulls it and onCreateView creates it
	 * again.
	 */
	private Callbacks.Callback2 syncCallback = (code, payload) -> onSyncFinished(code, payload);

	/**
	 * When groupId is null the argument is left out and onCreateView falls back to its default
	 * group id. The presenter is kept in a field, not in the arguments Bundle.
	 */
	public static ScheduleFragmentV2 newInstance(String groupId, BasePresenter parentPresenter) {
		ScheduleFragmentV2 fragment = new ScheduleFragmentV2();
		Bundle bundle = new Bundle();

		if(null != groupId) {
			bundle.putString("group_id", groupId);
		}

		fragment.setArguments(bundle);
		fragment.setParentPresenter(parentPresenter);

		return fragment;
	}

	public void setParentPresenter(BasePresenter parent) {
		this.parentPresenter = parent;
	}

	private View getContentView() {
		return contentView;
	}

	private void setContentView(View contentView) {
		this.contentView = contentView;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Preferences and plugin entries are parsed first because init and createViews read them.
		loadCordovaConfig();
		super.onCreate(savedInstanceState);

		cordovaInterface = makeCordovaInterface();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Bundle args = getArguments();
		if(null != args) {
			// newInstance never stores party_id, so fragments built there get an empty partyId.
			groupId = args.getString("group_id", "000000010000010001000000");
			partyId = args.getString("party_id", "");
		}


		View contentView = inflater.inflate(R.layout.fragment_schedule_v2, container, false);

		View view = initView(contentView);

		// First creation builds and initializes the web view; later creations detach the existing
		// web view from the previous root and add it to the freshly inflated layout.
		if(null == getContentView()) {
			init(view);
		} else {
			((ViewGroup)getContentView()).removeView(cordovaWebView.getView());
			createViews(view);
		}

		setContentView(view);

		// Both are rebuilt here because onDestroyView nulls them.
		handler = new Handler(Looper.myLooper());
		syncCallback = (code, payload) -> onSyncFinished(code, payload);

		// An empty string resets the selected date to now, so each new view opens on the current
		// day.
		setSelectDateFromString("");
		loadUrl(Config.getCalendarUrl(), getCurrentDate(), PreferenceUtil.getInstance().getFontSize(), true);

		return view;
	}

	private String getCurrentDate() {
		return dateFormat.format(getSelectDate());
	}

	public boolean isSyncing() {
		return syncing;
	}

	synchronized public void beginSyncing() {
		syncing = true;
	}

	synchronized public void endSyncing() {
		syncing = false;
	}

	public Date getSelectDate() {
		return selectDate;
	}

	synchronized private void setSelectDateFromString(String string) {
		try {
			// A string that fails to parse falls back to the current time instead of keeping the
			// previous value.
			selectDate = Utils.isEmpty(string) ? DateUtil.getCurrentTimeToDate() : DateUtil.getDateFromString(string, null);
		} catch(ParseException e) {
			selectDate = DateUtil.getCurrentTimeToDate();
			e.printStackTrace();
		}
	}

	/**
	 * Builds the web view and attaches it to view. Only when the web view is not yet initialized
	 * does it initialize it with the parsed plugins and preferences and bind the page bridge as
	 * "jsinterface".
	 */
	private void init(final View view) {
		cordovaWebView = createWebView();

		createViews(view);

		if(false == cordovaWebView.isInitialized()) {
			cordovaWebView.init(cordovaInterface, pluginEntries, cordovaPreferences);
			SystemWebView systemWebView = (SystemWebView)cordovaWebView.getEngine().getView();
			systemWebView.addJavascriptInterface(new WebViewInterface(systemWebView, new OnScheduleJ2NInterfaceListener() {
				@Override
				public void onDateSelected(String dateString) {
					setSelectDateFromString(dateString);
					Debug.trace("+++ onDateSelected");
				}

				@Override
				public void onQuery(int id, String dateString1, String dateString2, String callback) {
					// Returns at once; the rows reach the page later through the named callback.
					queryScheduleAsync(id, dateString1, dateString2, callback);
					Debug.trace("+++ onQuery");
				}

				@Override
				public void onShowDetail(String schId) {
					Debug.trace("+++ onShowDetail");
					// The detail screen opens only when the parent presenter is a MainPresenter;
					// otherwise the tap is ignored.
					if(parentPresenter instanceof MainPresenter) {
						((MainPresenter) parentPresenter).clickArticleDetail(groupId, "schedule", schId, "", "", false);
					}
				}

				@Override
				public void refresh() {
					startSync();
					Debug.trace("+++ refresh");
				}
			}), "jsinterface");
		}

		cordovaInterface.onCordovaInit(cordovaWebView.getPluginManager());

		// Set the volume controls to video/media if that option has been enabled
		if("media".equals(cordovaPreferences.getString("DefaultVolumeStream", "").toLowerCase(Locale.ENGLISH))) {
			getLifecycleActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}

		SystemWebViewEngine engine = (SystemWebViewEngine)cordovaWebView.getEngine();
		// Every finished page load, the first calendar load included, starts a sync; startSync
		// ignores it while one is already running.
		SystemWebViewClient systemWebViewClient = new SystemWebViewClient(engine) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				startSync();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		};
		((WebView)cordovaWebView.getView()).setWebViewClient(systemWebViewClient);
	}

	private int getStatusBarOffset() {
		// Returns 0 before Lollipop, otherwise the status bar height.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 0 : getStatusBarHeight();
	}

	private int getContentHeight() {
		GroupHomeFragment homeFragment = (getParentFragment() instanceof GroupHomeFragment) ? (GroupHomeFragment)getParentFragment() : null;
		int toolbarHeight = (null == homeFragment) ? 0 : homeFragment.getToolbarHeight();
		Debug.trace("++++ toolbar height =>>>> " + toolbarHeight);
		int screenHeight = DisplayUtil.getDisplayHeight(getContext());

		return screenHeight;
	}

	protected void createViews(View parentView) {
		// Gives the web view the fixed id 100 and fills the parent; parentView must be a
		// ConstraintLayout for the cast to succeed.
		View webView = cordovaWebView.getView();
		webView.setId(100);
		webView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		((ConstraintLayout)parentView).addView(webView);

		// The colour is applied only when the BackgroundColor preference exists; Color.BLACK is
		// just the fallback of the lookup.
		if(cordovaPreferences.contains("BackgroundColor")) {
			int backgroundColor = cordovaPreferences.getInteger("BackgroundColor", Color.BLACK);
			// Background of activity:
			webView.setBackgroundColor(backgroundColor);
		}

		webView.requestFocusFromTouch();
	}

	private void loadUrl(final String url) {
		// Drops the request when the web view is missing or uninitialized, the url is empty, or
		// the view has been destroyed and the handler is null.
		if(null == cordovaWebView || false == cordovaWebView.isInitialized() || Utils.isEmpty(url) || null == handler) {
			return;
		}

		// Posting moves the load onto the handler's looper, since callJs is also reached from the
		// disk I/O executor.
		handler.post(() -> loadWebUrl(url));
	}

	private void loadWebUrl(String url) {
		cordovaWebView.loadUrl(url);
	}

	/**
	 * Appends a query string to url: date when non-empty, fontscale as fontsize divided by 16 when
	 * fontsize is positive, and lan in every case. For example, an empty date and fontsize 20 give
	 * url?fontscale=1.25&lan= followed by the device language, while a date with fontsize 0 gives
	 * url?date=<date>&lan=<language>.
	 */
	public void loadUrl(String url, String date, int fontsize, boolean clearHistory) {
		if(null == cordovaWebView) {
			// After onDestroy has nulled the web view, it is rebuilt inside the stored content
			// view.
			init(getContentView());
		}

		keepRunning = cordovaPreferences.getBoolean("KeepRunning", true);

		StringBuilder sb = new StringBuilder();
		sb.append(url);
		String param = "?";

		if(false == Utils.isEmpty(date)) {
			sb.append(param).append("date=").append(date);
			param = "&";
		}

		if(fontsize > 0) {
			float scale = fontsize / 16f;
			sb.append(param).append("fontscale=").append(scale);
			param = "&";
		}

		sb.append(param).append("lan=").append(DeviceUtil.getLan(getLifecycleActivity()));
		url = sb.toString();
		Debug.trace("############### url = " + url);

		cordovaWebView.loadUrlIntoView(url, clearHistory);
	}

	private void loadCordovaConfig() {
		ConfigXmlParser parser = new ConfigXmlParser();
		// Reads the Cordova config XML through the hosting activity, then layers the activity's
		// intent extras onto the parsed preferences.
		parser.parse(getLifecycleActivity());
		cordovaPreferences = parser.getPreferences();
		cordovaPreferences.setPreferencesBundle(getLifecycleActivity().getIntent().getExtras());
		pluginEntries = parser.getPluginEntries();
		launchUrl = parser.getLaunchUrl();
		Debug.trace("#### launchUrl = " + launchUrl);
	}

	private CordovaInterfaceImpl makeCordovaInterface() {
		// Plugin messages sent through this interface are routed to onMessage below.
		return new CordovaInterfaceImpl(getLifecycleActivity()) {

			@Override
			public Object onMessage(String id, Object data) {
				return ScheduleFragmentV2.this.onMessage(id, data);
			}

		};
	}

	/**
	 * Called when a message is sent to plugin.
	 *
	 * @param id
	 *            The message id
	 * @param data
	 *            The message data
	 * @return Object or null
	 */
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Start and stop are forwarded to Cordova only while the web view exists.
		if(null != cordovaWebView) {
			cordovaWebView.handleStart();
		}
	}

	@Override
	public void onStop() {
		if(null != cordovaWebView) {
			cordovaWebView.handleStop();
		}

		super.onStop();
	}

	@Override
	public void onPause() {
		// Badges for this group are cleared each time the fragment leaves the foreground.
		clearBadges();
		Debug.trace("+++++ clearBadges ScheduleFragmentV2 onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if(null == cordovaWebView) {
			return;
		}

		// Focus goes back to the activity window before Cordova resumes; keepRunning comes from
		// the last public loadUrl call.
		getLifecycleActivity().getWindow().getDecorView().requestFocus();
		cordovaWebView.handleResume(keepRunning);
		Debug.trace("+++++ScheduleFragmentV2 = " + cordovaWebView.isInitialized());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
		switch(requestCode) {
			case REQ_CODE_ARTICLE_DETAIL:
			case REQ_CODE_EDIT_ARTICLE:
			// A cancelled or failed detail or edit screen changes nothing, so no sync is started.
			if(Activity.RESULT_OK != resultCode) {
				return;
			}
			startSync();
			break;

			default:
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public boolean onReceiver(Intent intent) {
		String action = intent.getAction();
		Bundle data = intent.getBundleExtra("data");
		// Without a data bundle the group defaults to the same fixed id that onCreateView uses.
		Payload payload = (null != data) ? new Payload(data) : null;
		String groupId = (null != payload) ? payload.getGroupId() : "000000010000010001000000";

		// Broadcasts for any group other than the selected one are consumed with true and never
		// reach super; for the selected group only the sync_schedule action is handled here.
		if(!Utils.isEmpty(groupId) && groupId.equals(PreferenceUtil.getInstance().getSelectedGroupId())) {
			switch(action) {
				case "net.brabevel.oitalk.sync_schedule":
				startSync();
				break;

				default:
				return super.onReceiver(intent);
			}
		}

		return true;
	}

	public void clearBadges() {
		// Uses the type "gs" and refreshes badge counts after the server answers, whatever its
		// result code.
		ApiClient.getInstance().clearBadges(MyAccount.getInstance().getId(), groupId, "", "gs", (code, payload) -> onBadgesCleared(code, payload));
	}

	private void onBadgesCleared(int code, Object response) {
		updateBadges();
	}

	@Override
	public void onDestroyView() {

		// Dropping pending callbacks and nulling the handler makes later loadUrl(String) calls
		// no-ops. Nulling syncCallback means a schedule fetch still in flight delivers its result
		// to nobody, so the syncing flag is cleared here as well.
		if(null != handler) {
			handler.removeCallbacksAndMessages(null);
		}

		handler = null;
		syncCallback = null;
		endSyncing();

		if(null != cordovaWebView) {
			// Only the web view's child views are removed; the web view itself stays for the next
			// onCreateView and is destroyed in onDestroy.
			SystemWebView systemWebView = (SystemWebView)cordovaWebView.getEngine().getView();
			if(null != systemWebView) {
				systemWebView.removeAllViews();
			}
		}

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {

		if(null != cordovaWebView) {
			// Cordova plugins are told first, then the underlying WebView is destroyed; nulling
			// the field makes a later public loadUrl rebuild it.
			cordovaWebView.handleDestroy();
			SystemWebView systemWebView = (SystemWebView)cordovaWebView.getEngine().getView();
			if(null != systemWebView) {
				systemWebView.destroy();
			}

		}

		cordovaWebView = null;

		super.onDestroy();
	}

	public void showErrorBox(final int errorCode, final String... messages) {
		Debug.trace("***** ScheduleFragmentV2 showErrorBox = " + isResumed());
		// Errors are shown only while the fragment is resumed.
		if(false == isResumed()) {
			return;
		}

		String message = "";

		// Only -8 and -10002 map to messages; any other code returns without a message box.
		switch(errorCode) {

			case -8:
			message = getString(R.string.fail_write_permission);
			break;

			case -10002:
			message = getString(R.string.msg_db_not_found);
			break;

			default:
			return;
		}

		showMessageBox(message);
	}

	private CordovaWebView createWebView() {
		return new CordovaWebViewImpl(createWebViewEngine());
	}

	private CordovaWebViewEngine createWebViewEngine() {
		// The engine is created from the parsed preferences.
		return CordovaWebViewImpl.createEngine(getLifecycleActivity(), cordovaPreferences);
	}

	/**
	 * Prefers the name of the group member found for the folder id and the schedule's category_id;
	 * falls back to the creator_name stored on the schedule when there is no such account or its
	 * name is empty.
	 */
	private String resolveCreatorName(String original_folderId, Schedule schedule) {
		String creatorName = "";

		Account account = GroupUserDB.getInstance().findByAccId(original_folderId, schedule.category_id);
		if(null != account) {
			creatorName = account.getName();
		}

		if(Utils.isEmpty(creatorName)) {
			creatorName = schedule.creator_name;
		}

		return creatorName;
	}

	private String getScheduleColor(Schedule schedule) {
		int normalColor = ContextCompat.getColor(App.getAppContext(), R.color.color_all_schedule);
		int departmentColor = ContextCompat.getColor(App.getAppContext(), R.color.color_department_schedule);
		int privacyColor = ContextCompat.getColor(App.getAppContext(), R.color.color_privacy_schedule);
		int color;

		// Private colour wins when alone_id names the current user; otherwise a non-empty
		// department list gives the department colour and anything else the normal colour.
		if(!Utils.isEmpty(schedule.alone_id) && MyAccount.getInstance().isSelf(schedule.alone_id)) {
			color = privacyColor;
		} else {
			color = (null != schedule.departments && schedule.departments.size() > 0) ? departmentColor : normalColor;
		}

		// Masking drops the alpha byte, so a colour of 0xFF336699 is sent as "#336699".
		return String.format("#%06X", (0xFFFFFF & color));
	}

	private void queryScheduleAsync(final int id, final String dateString1, final String dateString2, final String callback) {

		// Group and party ids are read now, on the calling thread, and handed to the worker as
		// values.
		String ims_id = groupId;
		String star_text = partyId;

		AppExecutors.getInstance().getDiskIOExecutor().execute(() -> pushScheduleRows(dateString1, dateString2, ims_id, star_text, id, callback));
	}

	private void pushScheduleRows(String fromDate, String toDate, String ims_id, String star_text,
								  int id, String callback) {
		// Years of both range ends in local time, passed along to buildHolidayJson.
		int fromYear = getYearOfUtc(fromDate);
		int toYear = getYearOfUtc(toDate);
		List<HolidayTable> holidayTables = HolidayTablesDB.getInstance().getHolidayTables(fromDate, toDate);
		List<Schedule> schedules = ArticleDB.getInstance().getSchedules(ims_id, star_text, fromDate, toDate);

		try {
			JSONObject jsRows = new JSONObject();
			JSONArray jsArray = new JSONArray();

			// Holiday rows come before schedule rows in the single rows array the page receives.
			for(HolidayTable table : holidayTables) {
				JSONObject jsonObject = buildHolidayJson(table, fromYear, toYear);
				jsArray.put(jsonObject);
			}

			for(Schedule schedule : schedules) {
				JSONObject jsonObject = buildScheduleJson(ims_id, schedule);
				jsArray.put(jsonObject);
			}

			jsRows.put("rows", jsArray);
			callJs(id, callback, jsRows);
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	private void callJs(int id, String callback, JSONObject object) {
		// After onDestroy there is no web view to run the script in, so the result is dropped.
		if(null == cordovaWebView) {
			return;
		}

		StringBuilder builder = new StringBuilder();
		builder.append("javascript:").append(callback);
		builder.append("(");

		// An id of 0 or less is left out: reload passes 0 and no object, giving
		// javascript:n2js_refresh(), while a query with id 3 yields javascript:<callback>(3,
		// {"rows":[...]}).
		if(id > 0) {
			builder.append(id).append(", ");
		}

		if(null != object) {
			builder.append(object.toString());
		}

		builder.append(")");

		loadUrl(builder.toString());
	}

	private int getYearOfUtc(String utcTime) {
		// The UTC string is converted to local time before the year is read, so a range end near
		// midnight at a year boundary takes the local year.
		Date localDate = DateUtil.convertUtcToLocalDateTime(utcTime);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(localDate);

		return calendar.get(Calendar.YEAR);
	}

	private JSONObject buildHolidayJson(HolidayTable holiday, int fromYear, int toYear) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		Date startDate;
		Date endDate;
		// Holiday tables store plain yyyyMMdd days.
		SimpleDateFormat format = DateUtil.initSimpleDateFormat("yyyyMMdd");
		String strStartUTC;
		String strEndUTC;
		String holidayName;
		String startDateText = holiday.begin_date;
		String endDateText = holiday.end_date;

		try {
			startDate = format.parse(startDateText);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(startDate);
			// Rebuilds the start as local midnight; Calendar months are zero-based, hence the +1
			// for getSettingDate.
			startDate = DateUtil.getSettingDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			strStartUTC = DateUtil.convertCurrentLocalTimeToUtc(startDate.getTime());
			endDate = format.parse(endDateText);
			calendar.setTime(endDate);
			// The end is set to 23:59:59 local time so the last holiday day is fully covered
			// before conversion to UTC.
			endDate = DateUtil.getSettingDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
			strEndUTC = DateUtil.convertCurrentLocalTimeToUtc(endDate.getTime());

			holidayName = (null != holiday.name) ? holiday.name : "";
			jsonObject.put("title", holidayName);
			jsonObject.put("start", strStartUTC);
			jsonObject.put("end", strEndUTC);
			boolean allDay = true;
			jsonObject.put("allDay", allDay);
			// Holiday rows send true for both allDay and holiday; schedule rows send false for
			// holiday.
			jsonObject.put("holiday", allDay);
		} catch(ParseException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	private JSONObject buildScheduleJson(String original_folderId, Schedule schedule) throws JSONException {
		JSONObject jsonSchedule = new JSONObject();

		Content content = schedule.content;
		String title = (null != content) ? content.body : "";
		String strStartUTC = schedule.start_dt;
		String strEndUTC = schedule.end_dt;
		boolean allDay = schedule.allday;
		// A schedule counts as important whenever important_dt is non-empty.
		boolean isImportant = false == Utils.isEmpty(schedule.important_dt);

		jsonSchedule.put("id", schedule._id);
		jsonSchedule.put("title", title);
		jsonSchedule.put("start", strStartUTC);
		jsonSchedule.put("end", strEndUTC);
		jsonSchedule.put("allDay", allDay);

		// 색을 결정한다.
		jsonSchedule.put("backgroundColor", getScheduleColor(schedule));

		jsonSchedule.put("important", isImportant);
		jsonSchedule.put("holiday", false);

		jsonSchedule.put("creatorName", resolveCreatorName(original_folderId, schedule));


		// Only the first map entry is sent, and only when it has a non-empty address.
		if(null != schedule.maps && false == schedule.maps.isEmpty()) {
			_Map map = schedule.maps.get(0);
			if (null != map && false == Utils.isEmpty(map.address)) {
				JSONObject jsonMap = new JSONObject();
				jsonMap.put("center", map.center);
				jsonMap.put("zoom", map.getZoom());
				jsonMap.put("address", map.address);
				jsonMap.put("static_url", map.static_url);
				jsonSchedule.put("map", jsonMap);
			}
		}


		return jsonSchedule;
	}

	private void reload() {
		callJs(0, "n2js_refresh", null);
	}

	/**
	 * Only one sync runs at a time. The flag is cleared in onSyncFinished or onDestroyView. Holidays are
	 * fetched first, and schedules are fetched afterwards whatever code the holiday request
	 * returned.
	 */
	private void startSync() {
		// Checking and setting the flag under one lock keeps two callers from both starting a
		// sync.
		synchronized(this) {
			if(isSyncing()) {
				Debug.trace("**** 일정 동기화 중...");
				return;
			}

			beginSyncing();
		}
		// Ids are captured when the sync starts and used for the schedule request after the
		// holiday request returns.
		String ims_id = groupId;
		String star_text = partyId;
		syncHolidays(code -> fetchSchedulesAfterHolidays(ims_id, star_text, code));
	}

	@Override
	public void clearBadges(Callbacks.Callback1 callback) {
		Debug.trace("+++++ clearBadges ScheduleFragmentV2");
		// The callback runs only when the server answers with code 0.
		ApiClient.getInstance().clearBadges(MyAccount.getInstance().getId(), groupId, "", "gs", (isOK, queryId) -> invokeCallbackOnSuccess(callback, isOK, queryId));
	}

	private static void invokeCallbackOnSuccess(Callbacks.Callback1 callback, int code, Object response) {
		if(null != callback && code == 0) {
			callback.onDone(code);
		}
	}

	private void fetchSchedulesAfterHolidays(String ims_id, String star_text, int code) {
		// syncCallback is read when the holiday request finishes, so if onDestroyView has nulled
		// it by then, the schedule request still runs but its result goes nowhere.
		fetchSchedules(ims_id, star_text, syncCallback);
	}

	private static void invokeCallback1(Callbacks.Callback1 callback, int code, Object response) {
		if(null != callback) {
			callback.onDone(code);
		}
	}

	private static void invokeCallback2(Callbacks.Callback2 callback, int code, Object response) {
		if(null != callback) {
			callback.onDone(code, response);
		}
	}

	private void syncHolidays(Callbacks.Callback1 callback) {
		ApiClient.getInstance().getHolidayTables("", HolidayTablesDB.getInstance().getSyncDate(), (isOK, queryId) -> invokeCallback1(callback, isOK, queryId));
	}

	private void fetchSchedules(String ims_id, String star_text, Callbacks.Callback2 callback) {
		// The sync date is stored per group and party pair.
		ApiClient.getInstance().getSchedules(ims_id, star_text, SyncDateDB.getInstance().getScheduleSyncDate(ims_id, star_text), (isOK, queryId) -> invokeCallback2(callback, isOK, queryId));
	}

	private void postParentBadgesUpdate(boolean isOK, int code) {
		// Both arguments are ignored; the parent badge UI is refreshed on the main thread whatever
		// the result.
		executeMainThread(() -> refreshParentBadges());
	}

	private void refreshParentBadges() {
		// Nothing happens when the parent is not a GroupHomeFragment.
		if(getParentFragment() instanceof GroupHomeFragment) {
			((GroupHomeFragment)getParentFragment()).updateBadgesUi();
		}
	}

	private void updateBadges() {
		// Skipped once isFinished reports true; any exception from BadgesWorker is only logged.
		if(isFinished()) {
			return;
		}

		try {
			BadgesWorker.getInstance().getBadges((isOK, queryId) -> postParentBadgesUpdate(isOK, queryId));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void onSyncFinished(int code, Object payload) {
		Debug.trace("**** 일정 동기화 완료");
		// The page is told to refresh before the flag is cleared, whether or not the sync
		// succeeded.
		reload();
		endSyncing();

		if(code != 0) {
			// A failure shows the payload as an error code, or -1 when there is none; showErrorBox
			// ignores -1 and any code other than -8 and -10002.
			showErrorBox(null != payload ? (int)payload : -1);
		}
	}
}
