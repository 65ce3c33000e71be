/*
 * Stores the app's settings, sign-in credentials, one-time UI flags and per-feature
 * synchronization timestamps as key/value entries, using the get, put, edit and commit helpers
 * inherited from BasePreference. Each setting has a private key constant and a thin getter/setter
 * pair. Number and boolean getters pass a fallback value, while string getters use the
 * one-argument get. A few methods batch several writes into one SharedPreferences.Editor with a
 * single commit, and two phone-number lists are encoded as JSON array text. clearCache, uninit and
 * uninitAll reset growing subsets of these entries, and callers reach an instance through either
 * getInstance overload.
 */
package net.brabevel.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.preference.BasePreference;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.setting.data.AlarmSettingsModel;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * All keys below are plain strings in one shared namespace. Changing a constant's text leaves
 * anything already stored under the old text unreachable on existing installs.
 */
public class PreferenceUtil extends BasePreference {
    /**
     * 60 * 60 gives the int 3600, and multiplying by 1000L makes the result a long: 3,600,000 ms,
     * one hour. getAccountKeepAlivePeriod passes this value as its fallback.
     */
    public static final long ACCOUNT_KEEP_ALIVE_PERIOD_TIME = 60 * 60 * 1000L;

    /**
     * Upper bound used by isChatToolTipAniRunning. Stored counts 0, 1 and 2 fall below it; 3 or
     * more do not.
     */
    public static final int CHAT_TOOLTIP_ANI_RUNNING_COUNT_MAX = 3; //최대 시도회수
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_VER_CODE = "ver_code";
    private static final String KEY_VERIFY_CHECK = "verify_check";
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_PUSH_SOUND = "push_sound";
    private static final String KEY_PUSH_VIBRATOR = "push_vibrator";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_CLIENT_SECRET = "client_secret";
    private static final String KEY_ACCOUNT_KEEP_ALIVE_PERIOD = "account_keep_alive_period";

    /**
     * setSyncDate overwrites every key in this group except KEY_INVITATION_SYNC_DT with one shared
     * value. The per-feature put methods each write a single key through putSyncDate.
     */
    private static final String KEY_GROUP_SYNC_DT = "group_sync_dt";
    private static final String KEY_GROUP_USER_SYNC_DT = "group_user_sync_dt";
    private static final String KEY_CHATROOM_SYNC_DT = "chatroom_sync_dt";
    private static final String KEY_PARTY_SYNC_DT = "party_sync_dt";
    private static final String KEY_SURVEY_SYNC_DT = "survey_sync_dt";
    private static final String KEY_NOTICE_SYNC_DT = "notice_sync_dt";
    private static final String KEY_NOTICE_REPLY_SYNC_DT = "notice_reply_sync_dt";
    private static final String KEY_SCHEDULE_SYNC_DT = "schedule_sync_dt";
    private static final String KEY_TIMELINE_SYNC_DT = "timeline_sync_dt";
    private static final String KEY_INVITATION_SYNC_DT = "invitation_sync_dt";
    private static final String KEY_PARTY_USER_SYNC_DT = "party_user_sync_dt";
    private static final String KEY_DEPARTMENT_SYNC_DT = "department_sync_dt";

    /**
     * These account, contact and news sync keys sit outside setSyncDate. clearCache and uninit
     * reset the three account keys one call at a time, and neither resets KEY_NEWS_LAST_SYNC_DT.
     */
    private static final String KEY_ACCOUNTS_SYNC_DT = "accounts_sync_dt";
    private static final String KEY_ACCOUNT_CONTACT_SYNC_DT = "account_contact_sync_dt";
    private static final String KEY_ACCOUNT_CONTACT_SYNC_DT_SUB = "account_contact_sync_dt_sub";
    private static final String KEY_NEWS_LAST_SYNC_DT = "news_last_sync_dt";
    private static final String KEY_EMOTICON_NORMAL_ICON_SELECTED = "emoticon_normal_icon_selected";
    /**
     * getChatFontSizeSub is the only reader of KEY_CHAT_FONT_SIZE. The chat, general and post
     * font-size getters and setters all use KEY_FONT_SIZE instead.
     */
    private static final String KEY_CHAT_FONT_SIZE = "chat_font_size";
    private static final String KEY_FONT_SIZE = "font_size";
    private static final String KEY_POST_FONT_SIZE = "post_font_size";
    private static final String KEY_KEYPAD_HEIGHT = "keypad_height";
    private static final String KEY_KEYPAD_HEIGHT_DIFF = "keypad_height_diff";
    private static final String KEY_STATUS_BAR_HEIGHT = "status_bar_height";
    private static final String KEY_APP_BADGE_COUNT = "app_badge_count";

    private static final String KEY_PARTYS_NEWS_RECENT_REG_DT = "partys_news_recent_reg_dt";
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_APP_NEW_VIERSION = "app_new_viersion";
    private static final String KEY_NOTIFICATION_POSITION = "notification_position";
    private static final String KEY_EVENT_POINT = "event_point";
    private static final String KEY_FB_ACCESS_TOKEN = "fb_access_token";
    private static final String KEY_SELECTED_GROUP_ID = "selected_group_id";
    private static final String KEY_FORCE_CHANGED_GROUP = "force_changed_group";

    private static final String KEY_OITALK_PHONE_CONTACT_FIRST_CHECK = "oitalk_phone_contact_first_check";
    private static final String KEY_OITALK_SMS_FIRST_CHECK = "oitalk_sms_first_check";
    private static final String KEY_OITALK_CAMERA_FIRST_CHECK = "oitalk_camera_first_check";
    private static final String KEY_OITALK_STORAGE_FIRST_CHECK = "oitalk_storage_first_check";

    private static final String KEY_COLLAGE_PHOTOS_CHECKED = "collage_photos_checked";
    private static final String KEY_COLLAGE_PHOTOS_DO_NOT_REQUEST = "collage_photos_do_not_request";
    private static final String KEY_SHOW_NOTIFICATION_TYPE = "show_notification_type";
    private static final String KEY_SHOW_NOTIFICATIONS_TYPE = "show_notifications_type";
    private static final String KEY_DO_NOT_DISPLAY = "do_not_display";
    private static final String KEY_DO_NOT_DISPLAY_GUIDE = "do_not_display_guide";

    private static final String KEY_SOUNDS = "sounds";
    private static final String KEY_VIBRATE = "vibrate";
    private static final String KEY_JOIN = "join";
    private static final String KEY_LOG_IN = "log_in";
    private static final String KEY_APP_INSTALLED = "app_installed";
    private static final String KEY_FIRST_RUNNING_APP = "first_running_app";
    private static final String KEY_REG_ID_DONE = "reg_id_done";
    private static final String KEY_AUTO_ADD_CONTACTS = "auto_add_contacts";
    private static final String KEY_AUTO_CONTACT_ADD = "auto_contact_add";
    private static final String KEY_NOTIFICATION_POPUP_POSITION = "notification_popup_position";
    /**
     * Two getter names and two setter names share this key. A passcode written through either
     * setter is returned by either getter.
     */
    private static final String KEY_LOCK_SCREEN_PW = "lock_screen_pw";
    private static final String KEY_LS_PASSCODE_CHECKED = "ls_passcode_checked";
    private static final String KEY_FORCE_RUN_UNLOCK_SCREEN = "force_run_unlock_screen";
    private static final String KEY_PRIVACY_CHAT_TIME = "privacy_chat_time";
    private static final String KEY_PRIVACY_CHAT_TOOL_TIP = "privacy_chat_tool_tip";
    private static final String KEY_CHAT_NOTI = "chat_noti";
    /**
     * Holds JSON array text of at most five non-empty numbers, written by setUsedPhoneNumbers and
     * parsed back by getUsedPhoneNumbers.
     */
    private static final String KEY_USED_PHONE_NUMBERS = "used_phone_numbers";
    private static final String KEY_USER_NATION_CODE = "user_nation_code";
    private static final String KEY_USER_PARKING_PHONE_NATION_CODE = "user_parking_phone_nation_code";
    private static final String KEY_PARKING_CALL_PAUSE = "parking_call_pause";

    private static final String KEY_TERMS_OF_LOCATION_BASED_SERVICE_AGREE = "terms_of_location_based_service_agree";
    private static final String KEY_MAIN_CURRENT_POSITION = "main_current_position";
    private static final String KEY_MAIN_CURRENT_POSITION_TAG = "main_current_position_tag";
    private static final String KEY_DISABLE_OIDRIVER = "disable_oidriver";
    private static final String KEY_OICALL = "oicall";
    private static final String KEY_HOUSE_REFRESH = "house_refresh";
    private static final String KEY_LAST_UPDATE_TIMESTAMP = "last_update_timestamp";

    private static final String KEY_CHAT_TOOLTIP = "chat_tooltip";
    private static final String KEY_CHAT_TOOLTIP_ANI_RUNNING_COUNT = "chat_tooltip_ani_running_count";
    /**
     * Holds JSON array text, or "" when the list passed to setOicallRepresentativeList was empty.
     * Its getter returns the raw text without parsing it.
     */
    private static final String KEY_OICALL_REPRESENTATIVE_LIST = "oicall_representative_list";
    private static final String KEY_OICALL_EXIST_REG_NUMBER = "oicall_exist_reg_number";
    private static final String KEY_OIPHONE_CALLER_NAME = "oiphone_caller_name";
    private static final String KEY_OIPHONE_CALLER_PHONE_NUMBER = "oiphone_caller_phone_number";
    private static final String KEY_OICALL_REPRESENTATIVE_LIST_CHECK = "oicall_representative_list_check";
    private static final String KEY_OICALL_REPRESENTATIVE_SELECTION = "oicall_representative_selection";
    private static final String KEY_DONT_ASK_AGAIN_REQ_INGNORE_BATTERY_OPTIMIZATIONS = "dont_ask_again_req_ingnore_battery_optimizations";
    private static final String KEY_OIPHONE_WATING_DO_NOT_DISTURB = "oiphone_wating_do_not_disturb";
    private static final String KEY_INBOUND_OIPHONE_WATING_DO_NOT_DISTURB = "inbound_oiphone_wating_do_not_disturb";
    /**
     * Holds a single notice id. Storing a new id replaces the old one, so
     * isServerNoticeDoNotDisplay only matches the most recently stored notice.
     */
    private static final String KEY_SERVIER_NOTICE_DO_NOT_DISPLAY = "servier_notice_do_not_display";
    private static final String KEY_PARTY_EXPIRE_NOTI_DO_NOT_DISPLAY = "party_expire_noti_do_not_display";
    private static final String KEY_CHAT_HOME_TAB = "chat_home_tab";
    private static final String KEY_POINT_READ_GUIDE = "point_read_guide";
    private static final String KEY_POINT_SAVE_TUTORIAL = "point_save_tutorial";

    /**
     * Built lazily by getInstance(Context). It is a separate object from SingletonHolder.INSTANCE,
     * so the two getInstance overloads never return the same Java object.
     */
    private static PreferenceUtil sInstance;

    /**
     * Lets getInstance(Context) and subclasses supply the context to BasePreference instead of
     * taking it from App.
     */
    protected PreferenceUtil(Context context) {
        super(context);
    }

    /**
     * Takes its context from App.context(), so the App context must already be available when this
     * runs, including when the holder class first initializes. Because this constructor is public,
     * callers can also create further instances outside both getInstance paths.
     */
    public PreferenceUtil() {
        super(App.context());
    }

    /**
     * Uses the holder idiom. INSTANCE is created on the first call, when SingletonHolder is
     * initialized, and the JVM runs class initialization only once with its own locking, so this
     * method needs no synchronization.
     */
    public static PreferenceUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * synchronized stops two threads from both seeing null and each building an instance. Only the
     * first context is kept: after getInstance(a), a later getInstance(b) returns the object built
     * with a and ignores b.
     */
    public static synchronized PreferenceUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferenceUtil(context);
        }
        return sInstance;
    }

    /**
     * Resets synchronization, badge, tooltip and dialog state but keeps the account id, login
     * flag, access token, client secret and app version. Use uninit to clear those as well. Every
     * reset made here is also made by uninit.
     */
    public void clearCache() {
        setSyncDate("");
        putAccountContactSyncDate("");
        setAppBadgeCount(0);
        setAccountsSyncDate("");
        setChatToolTip(true);
        setPartysNewsRecentRegDt("");
        setLastUpdateTimeStamp("");
        putAccountContactSubSyncDate("");
        setDoNotDisplay(false);

        setMainCurrentPositionTag("");
        setDontAskAgainRequestIgnoreBatteryOptimizations(false);
        // Stores the enum constant's ordinal, the same number getShowNotificationsType uses as its
        // fallback. Reordering the SNType constants would change what already-stored integers
        // mean.
        setShowNotificationsType(AlarmSettingsModel.SNType.NAME_AND_MSG.ordinal());
        setServerNoticeDoNotDisplay("");
    }

    public String getAccountContactSyncDate() {
        return get(KEY_ACCOUNT_CONTACT_SYNC_DT);
    }

    public String getAccountContactSubSyncDate() {
        return get(KEY_ACCOUNT_CONTACT_SYNC_DT_SUB);
    }

    public String getAccountId() {
        return get(KEY_ACCOUNT_ID);
    }

    public long getAccountKeepAlivePeriod() {
        // Uses the long overload of get with ACCOUNT_KEEP_ALIVE_PERIOD_TIME as the fallback,
        // pairing with setAccountKeepAlivePeriod, which stores a long.
        return get(KEY_ACCOUNT_KEEP_ALIVE_PERIOD, ACCOUNT_KEEP_ALIVE_PERIOD_TIME);
    }

    public String getAccountsSyncDate() {
        return get(KEY_ACCOUNTS_SYNC_DT);
    }

    public int getAppBadgeCount() {
        return get(KEY_APP_BADGE_COUNT, 0);
    }

    public String getAppNewVersion() {
        return get(KEY_APP_NEW_VIERSION);
    }

    public String getAppVersion() {
        return get(KEY_APP_VERSION);
    }

    public int getChatFontSize() {
        // Reads KEY_FONT_SIZE, the same key getFontSize and getPostFontSize read, all with 16 as
        // the fallback. Writing any of the three font sizes therefore changes what all three
        // return.
        return get(KEY_FONT_SIZE, 16);
    }

    public int getChatFontSizeSub() {
        return get(KEY_CHAT_FONT_SIZE, 16);
    }

    public String getChatHomeTab() {
        return get(KEY_CHAT_HOME_TAB);
    }

    public boolean getChatNoti() {
        return get(KEY_CHAT_NOTI, true);
    }

    public int getChatToolTipAniRunningCount() {
        return get(KEY_CHAT_TOOLTIP_ANI_RUNNING_COUNT, 0);
    }

    /**
     * The dated-sync getters all go through getSyncDate, so they read exactly the keys that
     * setSyncDate and putSyncDate write.
     */
    public String getChatroomSyncDt() {
        return getSyncDate(KEY_CHATROOM_SYNC_DT);
    }

    public String getClientSecret() {
        return get(KEY_CLIENT_SECRET);
    }

    /**
     * The caller's cookie name is used directly as the key, in the same namespace as the KEY_
     * constants, so a cookie name equal to one of those strings would share that entry.
     */
    public String getCookie(String name) {
        return get(name);
    }

    public String getCurrentLanguage() {
        return get(KEY_LANGUAGE);
    }

    public String getDepartmentSyncDate() {
        return getSyncDate(KEY_DEPARTMENT_SYNC_DT);
    }

    public String getDeviceId() {
        return get(KEY_DEVICE_ID);
    }

    /**
     * Reads the same key with the same fallback as isDoNotDisplay, so the two always agree.
     */
    public boolean getDoNotDisplayt() {
        return get(KEY_DO_NOT_DISPLAY, false);
    }

    public int getEmoticonNormalIconSelected() {
        return get(KEY_EMOTICON_NORMAL_ICON_SELECTED, 0);
    }

    public int getEventPoint() {
        return get(KEY_EVENT_POINT, 0);
    }

    public String getFbAccessToken() {
        return get(KEY_FB_ACCESS_TOKEN);
    }

    public int getFontSize() {
        return get(KEY_FONT_SIZE, 16);
    }

    public String getGroupSyncDt() {
        return getSyncDate(KEY_GROUP_SYNC_DT);
    }

    public String getGroupuserSyncDate() {
        return getSyncDate(KEY_GROUP_USER_SYNC_DT);
    }

    public boolean getInboundOiPhoneWationgDoNotDisplay() {
        return get(KEY_INBOUND_OIPHONE_WATING_DO_NOT_DISTURB, false);
    }

    public String getInvitationSyncDt() {
        return "";
    }

    /**
     * The caller supplies the fallback, for example a height measured at run time, so a fixed
     * default does not have to live here.
     */
    public int getKeyPadHeight(int defaultValue) {
        return get(KEY_KEYPAD_HEIGHT, defaultValue);
    }

    public int getKeyPadHeightDiff() {
        return get(KEY_KEYPAD_HEIGHT_DIFF, 0);
    }

    public String getLastUpdateTimeStamp() {
        return get(KEY_LAST_UPDATE_TIMESTAMP);
    }

    public String getLockScreenPassword() {
        return get(KEY_LOCK_SCREEN_PW);
    }

    public int getMainCurrentPosition() {
        return get(KEY_MAIN_CURRENT_POSITION, 0);
    }

    public String getMainCurrentPositionTag() {
        return get(KEY_MAIN_CURRENT_POSITION_TAG);
    }

    public String getNewsLastSyncDt() {
        return get(KEY_NEWS_LAST_SYNC_DT);
    }

    public String getNoticeReplySyncDate() {
        return getSyncDate(KEY_NOTICE_REPLY_SYNC_DT);
    }

    public String getNoticeSyncDate() {
        return getSyncDate(KEY_NOTICE_SYNC_DT);
    }

    public int getNotificationPopupPosition() {
        return get(KEY_NOTIFICATION_POPUP_POSITION, 0);
    }

    public int getNotificationPosition() {
        return get(KEY_NOTIFICATION_POSITION, 0);
    }

    public boolean getOiCallExistRegPhonenum() {
        return get(KEY_OICALL_EXIST_REG_NUMBER, false);
    }

    public boolean getOiPhoneWationgDoNotDisplay() {
        return get(KEY_OIPHONE_WATING_DO_NOT_DISTURB, false);
    }

    public String getOicallRepresentativeList() {
        return get(KEY_OICALL_REPRESENTATIVE_LIST);
    }

    public boolean getOicallRepresentativeListCheck() {
        return get(KEY_OICALL_REPRESENTATIVE_LIST_CHECK, false);
    }

    public String getOitalkCameraFirstCheck() {
        return get(KEY_OITALK_CAMERA_FIRST_CHECK);
    }

    public String getOitalkPhoneContactFirstCheck() {
        return get(KEY_OITALK_PHONE_CONTACT_FIRST_CHECK);
    }

    public String getOitalkSmsFirstCheck() {
        return get(KEY_OITALK_SMS_FIRST_CHECK);
    }

    public String getOitalkStorageFirstCheck() {
        return get(KEY_OITALK_STORAGE_FIRST_CHECK);
    }

    public String getParkingPhoneNationCode() {
        return get(KEY_USER_PARKING_PHONE_NATION_CODE);
    }

    public String getPartySyncDt() {
        return getSyncDate(KEY_PARTY_SYNC_DT);
    }

    public String getPartysNewsRecentRegDt() {
        return get(KEY_PARTYS_NEWS_RECENT_REG_DT);
    }

    public String getPartyuserSyncDate() {
        return getSyncDate(KEY_PARTY_USER_SYNC_DT);
    }

    public boolean getPause() {
        return get(KEY_PARKING_CALL_PAUSE, false);
    }

    public int getPostFontSize() {
        return get(KEY_FONT_SIZE, 16);
    }

    public int getPrivacyChatTime() {
        return get(KEY_PRIVACY_CHAT_TIME, 10000);
    }

    public boolean getRegIdDone() {
        return get(KEY_REG_ID_DONE, false);
    }

    public String getScheduleSyncDate() {
        return getSyncDate(KEY_SCHEDULE_SYNC_DT);
    }

    /**
     * Same key as getLockScreenPassword; both names return the same stored passcode.
     */
    public String getScreenLockPasscode() {
        return get(KEY_LOCK_SCREEN_PW);
    }

    public String getSelectedGroupId() {
        return get(KEY_SELECTED_GROUP_ID);
    }

    public int getShowNotificationType() {
        return get(KEY_SHOW_NOTIFICATION_TYPE, 0);
    }

    public int getShowNotificationsType() {
        // Falls back to the NAME_AND_MSG ordinal, the same value clearCache and uninit write back
        // when they reset this setting.
        return get(KEY_SHOW_NOTIFICATIONS_TYPE, AlarmSettingsModel.SNType.NAME_AND_MSG.ordinal());
    }

    public int getStatusBarHeight() {
        return get(KEY_STATUS_BAR_HEIGHT, 0);
    }

    public String getSurveySyncDt() {
        return getSyncDate(KEY_SURVEY_SYNC_DT);
    }

    /**
     * Single path through which every dated-sync getter reads. It applies no default beyond what
     * the one-argument get returns.
     */
    public String getSyncDate(String key) {
        return get(key);
    }

    public String getTimelineSyncDate() {
        return getSyncDate(KEY_TIMELINE_SYNC_DT);
    }

    public String getToken() {
        return get(KEY_TOKEN);
    }

    /**
     * Decodes the JSON array text written by setUsedPhoneNumbers. For example, stored text
     * ["a","b"] yields a two-element list "a", "b".
     */
    public List<String> getUsedPhoneNumbers() {
        String value = get(KEY_USED_PHONE_NUMBERS);
        List<String> phoneNumberList = new ArrayList<>();
        // When get returns null, parsing is skipped and an empty list comes back, so callers
        // always receive a list rather than null.
        if (value != null) {
            try {
                JSONArray jsonArray = new JSONArray(value);
                for (int i = 0; i < jsonArray.length(); ++i) {
                    phoneNumberList.add(jsonArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return phoneNumberList;
    }

    public String getUserNationCode() {
        return get(KEY_USER_NATION_CODE);
    }

    public int getVersionCode() {
        return get(KEY_VER_CODE, 0);
    }

    public boolean isAppInstalled() {
        return get(KEY_APP_INSTALLED, false);
    }

    public boolean isAutoAddContacts() {
        return get(KEY_AUTO_ADD_CONTACTS, true);
    }

    public boolean isAutoContactAdd() {
        return get(KEY_AUTO_CONTACT_ADD, true);
    }

    public boolean isChatToolTip() {
        return get(KEY_CHAT_TOOLTIP, true);
    }

    public boolean isChatToolTipAniRunning() {
        // Compares the stored counter with CHAT_TOOLTIP_ANI_RUNNING_COUNT_MAX. A count of 2 gives
        // true and 3 gives false. The counter only changes through setChatToolTipAniRunningCount,
        // so callers must raise it themselves.
        return (getChatToolTipAniRunningCount() < CHAT_TOOLTIP_ANI_RUNNING_COUNT_MAX);
    }

    public boolean isCollagePhotosChecked() {
        return get(KEY_COLLAGE_PHOTOS_CHECKED, false);
    }

    public boolean isCollagePhotosDoNotRequest() {
        return get(KEY_COLLAGE_PHOTOS_DO_NOT_REQUEST, false);
    }

    public boolean isDisableOidriver() {
        return get(KEY_DISABLE_OIDRIVER, true);
    }

    public boolean isDoNotDisplay() {
        return get(KEY_DO_NOT_DISPLAY, false);
    }

    public boolean isDoNotDisplayGuide() {
        return get(KEY_DO_NOT_DISPLAY_GUIDE, false);
    }

    public boolean isDontAskRequestIgnoreBatteryOptimizations() {
        return get(KEY_DONT_ASK_AGAIN_REQ_INGNORE_BATTERY_OPTIMIZATIONS, false);
    }

    public boolean isForceChangedGroup() {
        return get(KEY_FORCE_CHANGED_GROUP, false);
    }

    public boolean isForceRunUnlockScreen() {
        return get(KEY_FORCE_RUN_UNLOCK_SCREEN, false);
    }

    public boolean isHouseRefresh() {
        return get(KEY_HOUSE_REFRESH, false);
    }

    public boolean isJoin() {
        return get(KEY_JOIN, false);
    }

    public boolean isLockScreenPasscodeChecked() {
        return get(KEY_LS_PASSCODE_CHECKED, false);
    }

    public boolean isLogin() {
        return get(KEY_LOG_IN, false);
    }

    public boolean isOicall() {
        return get(KEY_OICALL, false);
    }

    public boolean isOicallRepresentativeSelection() {
        return get(KEY_OICALL_REPRESENTATIVE_SELECTION, false);
    }

    public String isOiphoneCallerPhonenumber() {
        return get(KEY_OIPHONE_CALLER_PHONE_NUMBER);
    }

    public boolean isPartyExpireNotiDoNotDisplay() {
        return get(KEY_PARTY_EXPIRE_NOTI_DO_NOT_DISPLAY, false);
    }

    public boolean isPointReadGuide() {
        return get(KEY_POINT_READ_GUIDE, false);
    }

    public boolean isPointSaveTutorial() {
        return true;
    }

    public boolean isPrivacyChatToolTip() {
        return get(KEY_PRIVACY_CHAT_TOOL_TIP, false);
    }

    public boolean isPushSound() {
        return get(KEY_PUSH_SOUND, true);
    }

    public boolean isPushVibrator() {
        return get(KEY_PUSH_VIBRATOR, true);
    }

    public boolean isServerNoticeDoNotDisplay(String noticeId) {
        // True only when the single stored notice id equals noticeId. For example, after
        // setServerNoticeDoNotDisplay("A"), querying "A" gives true and "B" gives false. After
        // clearCache or uninit stores "", real ids no longer match.
        return get(KEY_SERVIER_NOTICE_DO_NOT_DISPLAY).equals(noticeId);
    }

    public boolean isSounds() {
        return get(KEY_SOUNDS, true);
    }

    public boolean isTermsOfLocationBasedServiceAgree() {
        return get(KEY_TERMS_OF_LOCATION_BASED_SERVICE_AGREE, false);
    }

    public boolean isVerifyCheck() {
        return get(KEY_VERIFY_CHECK, true);
    }

    public boolean isVibrate() {
        return get(KEY_VIBRATE, true);
    }

    /**
     * Writes the token and client secret through two separate put calls, unlike putAuthInfo, which
     * batches them into one editor.
     */
    public void putAccessToken(String token, String clientSecret) {
        put(KEY_TOKEN, token);
        put(KEY_CLIENT_SECRET, clientSecret);
    }

    public void putAccountContactSyncDate(String sDate) {
        put(KEY_ACCOUNT_CONTACT_SYNC_DT, sDate);
    }

    public void putAccountContactSubSyncDate(String sDate) {
        put(KEY_ACCOUNT_CONTACT_SYNC_DT_SUB, sDate);
    }

    public void putAccountId(String accountId) {
        put(KEY_ACCOUNT_ID, accountId);
    }

    /**
     * All six strings go into one editor and are committed together, so the stored account id,
     * token, client secret, Facebook token, version and language come from the same call.
     * SharedPreferences.Editor.commit writes synchronously, blocking the calling thread until the
     * write finishes.
     */
    public void putAuthInfo(String accountId, String token, String clientSecret, String fbAccessToken, String appVersion, String language) {
        SharedPreferences.Editor editor = edit();
        editor.putString(KEY_ACCOUNT_ID, accountId);
        editor.putString(KEY_TOKEN, token);
        editor.putString(KEY_CLIENT_SECRET, clientSecret);
        editor.putString(KEY_FB_ACCESS_TOKEN, fbAccessToken);
        editor.putString(KEY_APP_VERSION, appVersion);
        editor.putString(KEY_LANGUAGE, language);
        editor.commit();
    }

    public void putChatroomSyncDate(String sDate) {
        putSyncDate(KEY_CHATROOM_SYNC_DT, sDate);
    }

    public void putCookie(String name, String cookie) {
        put(name, cookie);
    }

    public void putDepartmentSyncDate(String sDate) {
        putSyncDate(KEY_DEPARTMENT_SYNC_DT, sDate);
    }

    public void putDeviceId(String id) {
        put(KEY_DEVICE_ID, id);
    }

    /**
     * Writes the device id as a string and the version code with putInt, so getVersionCode's int
     * overload reads it back. Both values land in one commit.
     */
    public void putDeviceIdAndVerCode(String deviceId, int versionCode) {
        SharedPreferences.Editor editor = edit();
        editor.putString(KEY_DEVICE_ID, deviceId);
        editor.putInt(KEY_VER_CODE, versionCode);
        editor.commit();
    }

    public void putGroupSyncDate(String sDate) {
        putSyncDate(KEY_GROUP_SYNC_DT, sDate);
    }

    public void putGroupuserSyncDate(String sDate) {
        putSyncDate(KEY_GROUP_USER_SYNC_DT, sDate);
    }

    public void putInvitationSyncDate(String sDate) {
    }

    public void putLogin(boolean login) {
        put(KEY_LOG_IN, login);
    }

    public void putNoticeReplySyncDate(String sDate) {
        putSyncDate(KEY_NOTICE_REPLY_SYNC_DT, sDate);
    }

    public void putNoticeSyncDate(String sDate) {
        putSyncDate(KEY_NOTICE_SYNC_DT, sDate);
    }

    public void putPartySyncDate(String sDate) {
        putSyncDate(KEY_PARTY_SYNC_DT, sDate);
    }

    public void putPartyuserSyncDate(String sDate) {
        putSyncDate(KEY_PARTY_USER_SYNC_DT, sDate);
    }

    public void putScheduleSyncDate(String sDate) {
        putSyncDate(KEY_SCHEDULE_SYNC_DT, sDate);
    }

    public void putSurveySyncDate(String sDate) {
        putSyncDate(KEY_SURVEY_SYNC_DT, sDate);
    }

    /**
     * Single funnel for the per-feature sync-date setters. It stores sDate unchanged, so null is
     * not mapped to "" here, unlike setAccountsSyncDate.
     */
    public void putSyncDate(String key, String sDate) {
        put(key, sDate);
    }

    public void putTimelineSyncDate(String sDate) {
        putSyncDate(KEY_TIMELINE_SYNC_DT, sDate);
    }

    /**
     * Commits the app version and language together in one editor, the same pair of keys
     * putAuthInfo also writes.
     */
    public void putVerAndLan(String appVersion, String language) {
        SharedPreferences.Editor editor = edit();
        editor.putString(KEY_APP_VERSION, appVersion);
        editor.putString(KEY_LANGUAGE, language);
        editor.commit();
    }

    public void putVersionCode(int versionCode) {
        put(KEY_VER_CODE, versionCode);
    }

    public void setAccountKeepAlivePeriod(long milliseconds) {
        put(KEY_ACCOUNT_KEEP_ALIVE_PERIOD, milliseconds);
    }

    public void setAccountsSyncDate(String sDate) {
        // Maps null to "", so getAccountsSyncDate reads "" after a null write rather than whatever
        // null would produce.
        put(KEY_ACCOUNTS_SYNC_DT, (sDate == null) ? "" : sDate);
    }

    public void setAppBadgeCount(int count) {
        put(KEY_APP_BADGE_COUNT, count);
    }

    public void setAppInstalled(boolean installed) {
        put(KEY_APP_INSTALLED, installed);
    }

    public void setAppNewVersion(String appNewVersion) {
        put(KEY_APP_NEW_VIERSION, appNewVersion);
    }

    public void setAppVersion(String appVersion) {
        put(KEY_APP_VERSION, appVersion);
    }

    public void setAutoAddContacts(boolean addContacts) {
        put(KEY_AUTO_ADD_CONTACTS, addContacts);
    }

    public void setAutoContactAdd(boolean addContact) {
        put(KEY_AUTO_CONTACT_ADD, addContact);
    }

    /**
     * Writes KEY_FONT_SIZE, the same key as setFontSize and setPostFontSize.
     */
    public void setChatFontSize(int fontSize) {
        put(KEY_FONT_SIZE, fontSize);
    }

    public void setChatHomeTab(String tabId) {
        put(KEY_CHAT_HOME_TAB, tabId);
    }

    public void setChatNoti(boolean chatNoti) {
        put(KEY_CHAT_NOTI, chatNoti);
    }

    public void setChatToolTip(boolean chatToolTip) {
        put(KEY_CHAT_TOOLTIP, chatToolTip);
    }

    public void setChatToolTipAniRunningCount(int value) {
        put(KEY_CHAT_TOOLTIP_ANI_RUNNING_COUNT, value);
    }

    public void setCollagePhotosChecked(boolean checked) {
        put(KEY_COLLAGE_PHOTOS_CHECKED, checked);
    }

    public void setCollagePhotosDoNotRequest(boolean doNotRequest) {
        put(KEY_COLLAGE_PHOTOS_DO_NOT_REQUEST, doNotRequest);
    }

    public void setCurrentLanguage(String language) {
        put(KEY_LANGUAGE, language);
    }

    public void setDisableOidriver(boolean disableOidriver) {
        put(KEY_DISABLE_OIDRIVER, disableOidriver);
    }

    public void setDoNotDisplay(boolean doNotDisplay) {
        put(KEY_DO_NOT_DISPLAY, doNotDisplay);
    }

    public void setDoNotDisplayGuide(boolean doNotDisplay) {
        put(KEY_DO_NOT_DISPLAY_GUIDE, doNotDisplay);
    }

    public void setDontAskAgainRequestIgnoreBatteryOptimizations(boolean dontAsk) {
        put(KEY_DONT_ASK_AGAIN_REQ_INGNORE_BATTERY_OPTIMIZATIONS, dontAsk);
    }

    public void setEmoticonNormalIconSelected(int index) {
        put(KEY_EMOTICON_NORMAL_ICON_SELECTED, index);
    }

    public void setEventPoint(int point) {
        put(KEY_EVENT_POINT, point);
    }

    public void setFbAccessToken(String fbAccessToken) {
        put(KEY_FB_ACCESS_TOKEN, fbAccessToken);
    }

    public void setFontSize(int fontSize) {
        put(KEY_FONT_SIZE, fontSize);
    }

    public void setForceChangedGroup(boolean changed) {
        put(KEY_FORCE_CHANGED_GROUP, changed);
    }

    public void setForceRunUnlockScreen(boolean forceRun) {
        put(KEY_FORCE_RUN_UNLOCK_SCREEN, forceRun);
    }

    public void setHouseRefresh(boolean refresh) {
        put(KEY_HOUSE_REFRESH, refresh);
    }

    public void setInboundWationgDoNotDisplay(boolean doNotDisplay) {
        put(KEY_INBOUND_OIPHONE_WATING_DO_NOT_DISTURB, doNotDisplay);
    }

    public void setJoin(boolean join) {
        put(KEY_JOIN, join);
    }

    public void setKeyPadHeight(int value) {
        put(KEY_KEYPAD_HEIGHT, value);
    }

    public void setKeyPadHeightDiff(int value) {
        put(KEY_KEYPAD_HEIGHT_DIFF, value);
    }

    public void setLastUpdateTimeStamp(String stamp) {
        put(KEY_LAST_UPDATE_TIMESTAMP, stamp);
    }

    public void setLockScreenPasscodeChecked(boolean checked) {
        put(KEY_LS_PASSCODE_CHECKED, checked);
    }

    public void setLockScreenPassword(String passcode) {
        put(KEY_LOCK_SCREEN_PW, passcode);
    }

    public void setMainCurrentPosition(int position) {
        put(KEY_MAIN_CURRENT_POSITION, position);
    }

    public void setMainCurrentPositionTag(String tag) {
        put(KEY_MAIN_CURRENT_POSITION_TAG, tag);
    }

    public void setNewsLastSyncDate(String sDate) {
        put(KEY_NEWS_LAST_SYNC_DT, sDate);
    }

    public void setNotificationPopupPosition(int position) {
        put(KEY_NOTIFICATION_POPUP_POSITION, position);
    }

    public void setNotificationPosition(int position) {
        // Logs the position through Debug.trace before storing it, so every save shows up in the
        // trace output.
        Debug.trace("+++++ notification pos save = " + position);
        put(KEY_NOTIFICATION_POSITION, position);
    }

    public void setOiCallExistRegPhonenum(boolean exist) {
        put(KEY_OICALL_EXIST_REG_NUMBER, exist);
    }

    public void setOiPhoneWationgDoNotDisplay(boolean doNotDisplay) {
        put(KEY_OIPHONE_WATING_DO_NOT_DISTURB, doNotDisplay);
    }

    public void setOicall(boolean oicall) {
        put(KEY_OICALL, oicall);
    }

    /**
     * phonenums must not be null, because size() is called on it at once. Each element is appended
     * in order, so ["a","b"] becomes the text ["a","b"].
     */
    public void setOicallRepresentativeList(List<String> phonenums) {
        JSONArray jsonArray = new JSONArray();
        for(int i = 0; i < phonenums.size(); i++){
            jsonArray.put(phonenums.get(i));
        }
        // An empty list stores "" rather than "[]", which lets readers treat "" as "no
        // representative numbers".
        String list = (jsonArray.length() > 0) ? jsonArray.toString() : "";
        put(KEY_OICALL_REPRESENTATIVE_LIST, list);
    }

    public void setOicallRepresentativeListCheck(boolean status) {
        put(KEY_OICALL_REPRESENTATIVE_LIST_CHECK, status);
    }

    public void setOicallRepresentativeSelection(boolean status) {
        put(KEY_OICALL_REPRESENTATIVE_SELECTION, status);
    }

    public void setOiphoneCallerPhoneNumber(String phonenum) {
        put(KEY_OIPHONE_CALLER_PHONE_NUMBER, phonenum);
    }

    public void setOitalkCameraFirstCheck(String cameraFirstCheck) {
        // Maps null to "" before storing. The three other first-check setters below follow the
        // same rule.
        put(KEY_OITALK_CAMERA_FIRST_CHECK, (cameraFirstCheck == null) ? "" : cameraFirstCheck);
    }

    public void setOitalkPhoneContactFirstCheck(String phoneFirstCheck) {
        put(KEY_OITALK_PHONE_CONTACT_FIRST_CHECK, (phoneFirstCheck == null) ? "" : phoneFirstCheck);
    }

    public void setOitalkSmsFirstCheck(String smsFirstCheck) {
        put(KEY_OITALK_SMS_FIRST_CHECK, (smsFirstCheck == null) ? "" : smsFirstCheck);
    }

    public void setOitalkStorageFirstCheck(String storageFirstCheck) {
        put(KEY_OITALK_STORAGE_FIRST_CHECK, (storageFirstCheck == null) ? "" : storageFirstCheck);
    }

    public void setParkingPhoneNationCode(String nationCode) {
        put(KEY_USER_PARKING_PHONE_NATION_CODE, nationCode);
    }

    public void setPartyExpireNotiDoNotDisplay(boolean doNotDisplay) {
        put(KEY_PARTY_EXPIRE_NOTI_DO_NOT_DISPLAY, doNotDisplay);
    }

    public void setPartysNewsRecentRegDt(String recentRegDt) {
        // Maps null to "". clearCache and uninit rely on this setter to reset the value to "".
        put(KEY_PARTYS_NEWS_RECENT_REG_DT, (recentRegDt == null) ? "" : recentRegDt);
    }

    public void setPause(boolean pause) {
        put(KEY_PARKING_CALL_PAUSE, pause);
    }

    public void setPointReadGuide(boolean read) {
        put(KEY_POINT_READ_GUIDE, read);
    }

    public void setPointSaveTutorial(boolean save) {
        put(KEY_POINT_SAVE_TUTORIAL, save);
    }

    /**
     * Writes KEY_FONT_SIZE, so it also changes what getChatFontSize and getFontSize return.
     */
    public void setPostFontSize(int fontSize) {
        put(KEY_FONT_SIZE, fontSize);
    }

    public void setPrivacyChatTime(int value) {
        put(KEY_PRIVACY_CHAT_TIME, value);
    }

    public void setPrivacyChatToolTip(boolean chatToolTip) {
        put(KEY_PRIVACY_CHAT_TOOL_TIP, chatToolTip);
    }

    public void setPushSound(boolean pushSound) {
        put(KEY_PUSH_SOUND, pushSound);
    }

    public void setPushVibrator(boolean pushVibrator) {
        put(KEY_PUSH_VIBRATOR, pushVibrator);
    }

    public void setRegIdDone(boolean regIdDone) {
        put(KEY_REG_ID_DONE, regIdDone);
    }

    /**
     * Writes the same key as setLockScreenPassword.
     */
    public void setScreenLockPasscode(String passcode) {
        put(KEY_LOCK_SCREEN_PW, passcode);
    }

    public void setSelectedGroupId(String groupId) {
        put(KEY_SELECTED_GROUP_ID, groupId);
    }

    public void setServerNoticeDoNotDisplay(String noticeId) {
        put(KEY_SERVIER_NOTICE_DO_NOT_DISPLAY, noticeId);
    }

    public void setShowNotificationType(int type) {
        put(KEY_SHOW_NOTIFICATION_TYPE, type);
    }

    public void setShowNotificationsType(int type) {
        put(KEY_SHOW_NOTIFICATIONS_TYPE, type);
    }

    public void setSounds(boolean sound) {
        put(KEY_SOUNDS, sound);
    }

    public void setStatusBarHeight(int value) {
        put(KEY_STATUS_BAR_HEIGHT, value);
    }

    /**
     * Each of the eleven edit() calls puts the same sDate under one sync key, then one commit()
     * follows them all. KEY_INVITATION_SYNC_DT and the account, contact and news sync keys are not
     * touched here. clearCache and uninit call this with "".
     */
    public void setSyncDate(String sDate) {
        edit().putString(KEY_GROUP_SYNC_DT, sDate);
        edit().putString(KEY_GROUP_USER_SYNC_DT, sDate);
        edit().putString(KEY_CHATROOM_SYNC_DT, sDate);
        edit().putString(KEY_PARTY_SYNC_DT, sDate);
        edit().putString(KEY_SURVEY_SYNC_DT, sDate);
        edit().putString(KEY_NOTICE_SYNC_DT, sDate);
        edit().putString(KEY_SCHEDULE_SYNC_DT, sDate);
        edit().putString(KEY_TIMELINE_SYNC_DT, sDate);
        edit().putString(KEY_PARTY_USER_SYNC_DT, sDate);
        edit().putString(KEY_NOTICE_REPLY_SYNC_DT, sDate);
        edit().putString(KEY_DEPARTMENT_SYNC_DT, sDate);
        commit();
    }

    public void setTermsOfLocationBasedServiceAgree(boolean agree) {
        put(KEY_TERMS_OF_LOCATION_BASED_SERVICE_AGREE, agree);
    }

    /**
     * phoneNumbers must not be null, since isEmpty() is called on it directly.
     */
    public void setUsedPhoneNumbers(List<String> phoneNumbers) {
        String value = null;
        // An empty list leaves value null and stores that. getUsedPhoneNumbers then returns an
        // empty list if get gives back null.
        if (!phoneNumbers.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            int len = phoneNumbers.size();
            // The cap is applied before empty entries are filtered out. For example, with seven
            // numbers where the second is "", only entries 1, 3, 4 and 5 are kept, and entries 6
            // and 7 are dropped even though they are non-empty.
            if (len > 5) len = 5;

            for (int i = 0; i < len; ++i) {
                // TextUtils.isEmpty is true for both null and "", so neither is written into the
                // array.
                if (!TextUtils.isEmpty(phoneNumbers.get(i)))
                    jsonArray.put(phoneNumbers.get(i));
            }
            value = jsonArray.toString();
        }
        put(KEY_USED_PHONE_NUMBERS, value);
    }

    public void setUserNationCode(String nationCode) {
        put(KEY_USER_NATION_CODE, nationCode);
    }

    public void setVerifyCheck(boolean verifyCheck) {
        put(KEY_VERIFY_CHECK, verifyCheck);
    }

    public void setVibrate(boolean vibrate) {
        put(KEY_VIBRATE, vibrate);
    }

    /**
     * Sign-out reset. It performs every reset clearCache makes and also clears the account id,
     * login flag, token, client secret, app version, collage flags, point flags and chat home tab.
     * The device id, version code, language, Facebook token, sound and vibration settings and
     * lock-screen entries are left as they are.
     */
    public void uninit() {
        putAccountId("");
        putLogin(false);
        // Goes through putAccessToken, which writes the two entries one at a time rather than in
        // one commit.
        putAccessToken("", "");
        setSyncDate("");
        putAccountContactSyncDate("");
        setAppBadgeCount(0);
        setAccountsSyncDate("");
        setChatToolTip(true);
        setPartysNewsRecentRegDt("");
        setAppVersion("");
        setLastUpdateTimeStamp("");
        putAccountContactSubSyncDate("");
        setDoNotDisplay(false);
        setMainCurrentPositionTag("");
        setDontAskAgainRequestIgnoreBatteryOptimizations(false);
        setShowNotificationsType(AlarmSettingsModel.SNType.NAME_AND_MSG.ordinal());
        setServerNoticeDoNotDisplay("");
        setCollagePhotosChecked(false);
        setCollagePhotosDoNotRequest(false);
        setPointSaveTutorial(false);
        setPointReadGuide(false);
        setChatHomeTab("");
    }

    /**
     * Runs the full uninit reset first, then also clears the lock-screen passcode and the
     * forced-unlock flag, which uninit leaves in place.
     */
    public void uninitAll() {
        uninit();

        setForceRunUnlockScreen(false);
        setLockScreenPassword("");
    }

    /**
     * Holder class for the lazily created instance returned by getInstance(). It is not
     * initialized until getInstance() first reads INSTANCE.
     */
    private static class SingletonHolder {
        private static final PreferenceUtil INSTANCE = new PreferenceUtil();
    }
}
