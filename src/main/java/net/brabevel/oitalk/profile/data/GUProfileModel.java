/*
 * Holds the state behind one group member's profile screen and runs that screen's OiCall flow.
 * init() reads intent extras, then loads the group, the member and the member's departments from
 * local databases inside a background Runnable. It builds the ProfileItem rows and reports through
 * OnGUProfileListener. syncDatas() refreshes the group and then the member from the server.
 * sendOiCall() picks a sender number, requests a call through ApiClient and reports to the OiCall
 * event listener; requestOiCallUsageHistory() then polls for the call's usage result. uninit()
 * cancels polling and drops the context, rows and listeners.
 */
package net.brabevel.oitalk.profile.data;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Receiver;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.profile.presenter.ProfileContract;

public class GUProfileModel {
    /**
     * Each method fires once per matching flow: onInitDone after init(), onReloadDone after
     * reloadData(), and onSyncDone after syncDatas(). The first two are called from inside the
     * Runnable handed to ThreadUtil.runOnBackgroundThread.
     */
    public interface OnGUProfileListener {
        void onInitDone();

        void onReloadDone();

        void onSyncDone();
    }

    /**
     * Threshold in seconds for getOiCallStatus: a positive balance at or below 300 seconds is
     * reported as the low-time status.
     */
    private final int oiCallLimitSec = 300;
    private Context context = null;
    private String groupId = "";
    private String groupUserId = "";
    private String accountId = "";
    private String fallbackName = "";
    private String phoneNum = "";
    private String phoneNumE164 = "";
    private boolean oiCallContact = false;
    private boolean party = false;
    /**
     * Intent "access_value", 100 by default; isHideChat hides chat when this is 101 and the member
     * is not a party.
     */
    private int accessValue = 100;
    private String groupName;
    private Group group = null;
    private GroupUser groupUser = null;
    private List<Department> depts = null;
    /**
     * Balance from the server (group info or usage history); getOiCallStatus subtracts usedSec
     * from it.
     */
    private int remainingSec = 0;
    private int usedSec = 0;
    /**
     * Set from a successful call request and cleared once the usage history returns a call_result;
     * the poll sends it with each request.
     */
    private String tranId = "";
    private String representativeNumber = "";
    private int pollCount = 0;
    private String virtualNum = "";
    private int oiCallMode = 0;
    /**
     * Set on the first syncDatas() that gets past its guard and never cleared, so the server sync
     * runs at most once per model.
     */
    private boolean syncStarted = false;
    /**
     * Rows rebuilt in place by buildInfoItems; set to null by uninit().
     */
    private List<ProfileItem> infos = null;

    private OnGUProfileListener listener = null;
    private ProfileContract.OnOiCallEventListener oiCallListener = null;
    /**
     * The no-argument Handler posts to the Looper of the thread that builds this model; uninit()
     * sets it to null, which stops further polling.
     */
    private Handler handler = new Handler();
    // Polls the usage history once a second, at most 20 times
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops this Runnable's own pending posts so only one poll chain is queued.
            if (handler != null)
                handler.removeCallbacks(this);

            // The callback below runs only when a successful response has no call result yet, so a
            // final result or a failed request ends the chain.
            requestOiCallUsageHistory(getGroupId(), getTranId(), new Callbacks.Callback0() {
                @Override
                public void onDone() {
                    if (handler != null) {
                        pollCount++;
                        // The count resets after the 20th attempt, and whenever a chain is started
                        // again through requestOiCallUsageHistory().
                        if (pollCount < 20) {
                            handler.postDelayed(pollRunnable, 1 * 1000);
                        } else {
                            pollCount = 0;
                        }
                    }
                }
            });
        }
    };

    /**
     * Context must be non-null here, because the representative-number label is read from
     * resources at once.
     */
    public GUProfileModel(Context context, OnGUProfileListener listener, ProfileContract.OnOiCallEventListener oiCallListener) {
        this.context = context;
        this.listener = listener;
        this.oiCallListener = oiCallListener;
        infos = new ArrayList<>();
        representativeNumber = context.getString(R.string.label_oitalk_representative_number);
    }

    /**
     * Reads the member object embedded in the group record (group.group_user), not the groupUser
     * field.
     */
    private boolean isGroupUserOiCallEnabled() {
        boolean isOiCall = false;
        GroupUser groupUser = (this.group != null) ? group.group_user : null;
        if (groupUser != null && groupUser.oicall != null) {
            isOiCall = groupUser.oicall.enabled;
        }
        return isOiCall;
    }

    /**
     * The code and data are ignored; the callback only signals completion.
     */
    private static void notifyDone(Callbacks.Callback0 cb, int code, Object data) {
        if (cb != null) {
            cb.onDone();
        }
    }

    /**
     * Stores remaining_sec only on success with member OiCall data; doneCb runs whether the
     * request succeeded or not.
     */
    private void applyGroupInfo(Callbacks.Callback0 doneCb, int code, Object data) {
        if (code == 0 && data != null) {
            Api.GroupInfo.Data info = (Api.GroupInfo.Data) data;
            GroupUser groupUser = info.group_user;
            if (groupUser != null && groupUser.oicall != null) {
                remainingSec = info.group_user.oicall.remaining_sec;
            }
        }

        notifyDone(doneCb, code, data);
    }

    /**
     * The group, groupUser and depts fields are assigned from the background Runnable. With no
     * groupUserId, the member is found by account id. If the group is missing, depts and the rows
     * keep their previous values, but doneCb still runs.
     */
    private void loadGroupData(String groupId, String groupUserId, String accountId, Callbacks.Callback0 doneCb) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                group = getGroup(groupId);
                groupUser = isEmptyText(groupUserId)
                        ? GroupUserDB.getInstance().findByAccId(groupId, accountId)
                        : GroupUserDB.getInstance().get(groupId, groupUserId);
                if (group != null) {
                    // The department query uses the given groupUserId, or else the id of the
                    // member found by account id; for example, an empty groupUserId with a found
                    // member whose _id is "u1" queries "u1". With neither, depts stays unchanged.
                    String queryId = isEmptyText(groupUserId) ? (groupUser != null ? groupUser._id : "") : groupUserId;
                    if (!isEmptyText(queryId)) {
                        depts = loadDepartments(groupId, queryId);
                    }

                    buildInfoItems(group, groupUser);
                }

                if (doneCb != null) {
                    doneCb.onDone();
                }
            }
        });
    }

    /**
     * The rows are cleared before the null checks, so a missing group, UI config or member leaves
     * an empty list rather than stale rows. The local infos refers to the same list that
     * clearInfos() empties.
     */
    private void buildInfoItems(Group group, GroupUser groupUser) {
        Map<String, String> labels;
        List<ProfileItem> infos = this.infos;

        clearInfos();

        if (group == null || infos == null)
            return;

        Ui ui = group.ui;
        if (ui == null || groupUser == null)
            return;

        infos.add(new ProfileItem(ProfileItem._ID.INTRODUCE, getStringRes(R.string.label_join_introduce_hint), R.drawable.login_icon_speech, groupUser.getIntroduce(), 1, false));
        // The phone row is skipped on one's own profile or when the group hides mobile numbers;
        // its last argument passes whether OiCall is active.
        if (!isSelfAccount() && !ui.hide_mobi_phone) {
            infos.add(new ProfileItem(ProfileItem._ID.PHONE, getStringRes(R.string.label_contacts), R.drawable.login_icon_phone, getPhoneNumber(groupUser), 1, isOiCallActivated()));
        }
        if (!ui.hide_email) {
            infos.add(new ProfileItem(ProfileItem._ID.EMAIL, getStringRes(R.string.label_email), R.drawable.login_icon_email, groupUser.getEmail(), 1, false));
        }
        if (!ui.hide_sex) {
            String sex = "";
            // A sex value of 0 leaves the text blank, 1 uses label_sex_m, and any other value uses
            // label_sex_w.
            if (groupUser.sex != 0) {
                sex = groupUser.sex == 1 ? getStringRes(R.string.label_sex_m) : getStringRes(R.string.label_sex_w);
            }
            infos.add(new ProfileItem(ProfileItem._ID.SEX, getStringRes(R.string.label_sex_hint), R.drawable.login_icon_gender, sex, 1, false));
        }
        if (!ui.hide_home) {
            infos.add(new ProfileItem(ProfileItem._ID.ADDR, getStringRes(R.string.label_address_hint), R.drawable.login_icon_map, groupUser.home != null ? groupUser.home.addr : "", 1, false));
        }
        // Birthday text, for example, year "1990", month "5" and day "3" with luna set gives "(" +
        // label_lunar_s + ")1990" + default_year + " 5" + default_month + " 3" + default_day.
        if (!ui.hide_birthday) {
            StringBuilder builder = new StringBuilder("");
            if (groupUser.birthday != null) {
                if (groupUser.birthday.luna) {
                    builder.append("(");
                    builder.append(getStringRes(R.string.label_lunar_s));
                    builder.append(")");
                }
                if (!isEmptyText(groupUser.getYear())) {
                    builder
                            .append(groupUser.getYear())
                            .append(getStringRes(R.string.default_year))
                            .append(" ")
                            .append(groupUser.getMonth())
                            .append(getStringRes(R.string.default_month))
                            .append(" ")
                            .append(groupUser.getDay())
                            .append(getStringRes(R.string.default_day));
                } else {
                    // With no year, the lunar marker already appended is discarded too, so the row
                    // shows blank.
                    builder.setLength(0);
                }
            }
            infos.add(new ProfileItem(ProfileItem._ID.BIRTHDAY, getStringRes(R.string.label_birth_day_hint), R.drawable.login_icon_birth, builder.toString(), 1, false));
        }

        // ui is already known to be non-null here, so this is ui.labels.
        labels = group.ui != null ? group.ui.labels : null;
        if (!ui.hide_reg_no) {
            // A group-defined label under "reg_no" replaces the default resource label; the etc
            // rows below use their own keys in the same way.
            String label = (labels != null && labels.containsKey("reg_no")) ? labels.get("reg_no") : getStringRes(R.string.label_reg_no);
            infos.add(new ProfileItem(ProfileItem._ID.REG_NO, label, R.drawable.login_icon_id_number, groupUser.reg_no, 1, false));
        }
        if (!ui.hide_level) {
            String label = (labels != null && labels.containsKey("level")) ? labels.get("level") : getStringRes(R.string.label_level);
            infos.add(new ProfileItem(ProfileItem._ID.LEVEL, label, R.drawable.login_icon_grade, groupUser.level, 1, false));
        }
        if (!ui.hide_etc0) {
            String label = (labels != null && labels.containsKey("etc0")) ? labels.get("etc0") : getStringRes(R.string.label_etc0);
            infos.add(new ProfileItem(ProfileItem._ID.ETC, label, R.drawable.login_icon_etc, groupUser.etc0, 1, false));
        }
        if (!ui.hide_etc1) {
            String label = (labels != null && labels.containsKey("etc1")) ? labels.get("etc1") : getStringRes(R.string.label_etc1);
            infos.add(new ProfileItem(ProfileItem._ID.ETC, label, R.drawable.login_icon_etc, groupUser.etc1, 1, false));
        }
        if (!ui.hide_etc2) {
            String label = (labels != null && labels.containsKey("etc2")) ? labels.get("etc2") : getStringRes(R.string.label_etc2);
            infos.add(new ProfileItem(ProfileItem._ID.ETC, label, R.drawable.login_icon_etc, groupUser.etc2, 1, false));
        }

        // A trailing NONE row with an empty label, icon -1 and 0 ends every non-empty list built
        // here.
        infos.add(new ProfileItem(ProfileItem._ID.NONE, "", -1, "", 0, false));
    }

    /**
     * Copies the member's numbers into the stored fields that getPhoneNumber falls back to when no
     * member is loaded.
     */
    private void applyPhoneNumbers(GroupUser groupUser) {
        if (groupUser == null)
            return;

        phoneNum = groupUser.getPhoneNumber();
        phoneNumE164 = groupUser.getPhoneNumberE164();
    }

    private void clearInfos() {
        if (infos != null)
            infos.clear();
    }

    private String getStoredPhoneNumber() {
        return phoneNum;
    }

    private String getStoredPhoneNumberE164() {
        return phoneNumE164;
    }

    private String getFallbackName() {
        return fallbackName;
    }

    /**
     * The sender number comes from the registered list when it has more than one entry, taking
     * index 1, and regSize stays 0. Otherwise it takes the first entry of the group's OiCall data,
     * registers it through insertRegPhoneNumber, and regSize is that list's size. The callback
     * receives regSize, the sender number (possibly empty) and the receiver.
     */
    private void loadOiCallReceiver(String groupId, String phoneE164, String name, String representativeNumber, Callbacks.Callback3 doneCb) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                Receiver receiver = new Receiver();
                receiver.phone_e164 = phoneE164;
                receiver.name = name;

                int regSize = 0;
                String regNumber = "";
                List<String> sender = DBManager.getInstance().getOicallRegPhoneNumber(groupId);
                // For example, a registered list ["a", "b"] yields sender "b" with regSize 0.
                if (sender != null && sender.size() > 1) {
                    regNumber = sender.get(1);
                } else {
                    List<String> senderList = DBManager.getInstance().getGroupOicallData(groupId);
                    regSize = senderList.size();
                    if (regSize >= 1) {
                        regNumber = senderList.get(0);
                        DBManager.getInstance().insertRegPhoneNumber(groupId, regNumber, representativeNumber, false);
                    }
                }

                if (doneCb != null) {
                    doneCb.onDone(regSize, regNumber, receiver);
                }
            }
        });
    }

    /**
     * Returns null when the member has no department indices, so getDeptCount and getDeptName
     * treat it as none.
     */
    private List<Department> loadDepartments(String groupId, String groupUserId) {
        List<Department> departments = null;
        List<String> deptIndices = DBManager.getInstance().getGroupUserDepartment(groupId, groupUserId);
        if (deptIndices != null && !deptIndices.isEmpty()) {
            departments = DBManager.getInstance().getDepartments(groupId, deptIndices.toArray(new String[deptIndices.size()]));
        }
        return departments;
    }

    /**
     * An account id takes precedence; otherwise the member is looked up by group user id. The
     * argument order of getGroupUser is (groupUserId, groupId).
     */
    private GroupUser findGroupUserFor(String groupId, String accountId, String groupUserId) {
        return !isEmptyText(accountId)
                ? DBManager.getInstance().findGroupUser(groupId, accountId)
                : DBManager.getInstance().getGroupUser(groupUserId, groupId);
    }

    /**
     * A missing extra becomes "" so the id fields are never null after init().
     */
    private String getIntentString(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return value == null ? "" : value;
    }

    /**
     * Returns "" once uninit() has cleared the context.
     */
    private String getStringRes(int resId) {
        return context != null ? context.getString(resId) : "";
    }

    private boolean isGroupOiCallEnabled() {
        boolean isOiCall = false;
        if (group != null && group.oicall != null) {
            isOiCall = group.oicall.enabled;
        }
        return isOiCall;
    }

    public String getAccountId() {
        return accountId;
    }

    public int getDeptCount() {
        return depts != null && !depts.isEmpty() ? depts.size() : 0;
    }

    /**
     * Only the first department's name is shown, and it is blank for an OiCall contact.
     */
    public String getDeptName() {
        String name = "";
        if (!oiCallContact && depts != null && !depts.isEmpty()) {
            Department dept = depts.get(0);
            if (dept != null) {
                name = dept.name;
            }
        }
        return name;
    }

    public List<Department> getDepts() {
        return depts;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Reads the database directly and does not update the group field.
     */
    public Group getGroup(String groupId) {
        return GroupDB.getInstance().get(groupId);
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Falls back to the intent's group_name when the loaded group has no name.
     */
    public String getGroupName() {
        String groupName = (group != null) ? group.name : "";
        return TextUtils.isEmpty(groupName) ? this.groupName : groupName;
    }

    public GroupUser getGroupUser() {
        return groupUser;
    }

    /**
     * Prefers the loaded member's id over the intent value, so reloadData can use the id found by
     * account lookup.
     */
    public String getGroupUserId() {
        return groupUser != null ? groupUser._id : groupUserId;
    }

    /**
     * An empty account id completes at once. Otherwise one user is fetched, and the response is
     * only used as a completion signal here.
     */
    public void getGroupUserInfo(String groupId, String accountId, Callbacks.Callback0 doneCb) {
        if (isEmptyText(accountId)) {
            if (doneCb != null) {
                doneCb.onDone();
            }
            return;
        }

        List<String> accountIds = new ArrayList<>();
        accountIds.add(accountId);

        ApiClient.getInstance().getGroupUsers(groupId, accountIds, (code, data) -> notifyDone(doneCb, code, data));
    }

    public String getId() {
        return accountId;
    }

    public List<ProfileItem> getInfos() {
        return infos;
    }

    public String getMyAccountId() {
        return App.getAccountId();
    }

    /**
     * Falls back to the intent's "name" when no member is loaded or the name is empty.
     */
    public String getName() {
        String name = (groupUser != null) ? groupUser.getName() : "";
        return TextUtils.isEmpty(name) ? getFallbackName() : name;
    }

    /**
     * For example, remainingSec 600 and usedSec 400 leave 200, within 1 to 300, giving -100001.
     * With usedSec 600 the balance is 0, giving -100002. With usedSec 100 the balance is 500,
     * giving 0.
     */
    public int getOiCallStatus() {
        int remainingSec = this.remainingSec - usedSec;
        if (remainingSec > 0 && remainingSec <= oiCallLimitSec)
            return -100001;

        if (remainingSec <= 0)
            return -100002;

        return 0;
    }

    public int getOicallMode() {
        return oiCallMode;
    }

    /**
     * When the group hides mobile numbers this returns "", so isEmptyPhoneNumber, isOicallActive,
     * isCallActivated and sendOiCall all treat a hidden number as absent.
     */
    public String getPhoneNumber() {
        String phoneNumber = (groupUser != null) ? groupUser.getPhoneNumber() : getStoredPhoneNumber();
        String phoneNumberE164 = (groupUser != null) ? groupUser.getPhoneNumberE164() : getStoredPhoneNumberE164();
        String formatPhone = PhoneNumberUtils.getFormatPhoneNumber(context, phoneNumber, phoneNumberE164);

        return isHideMobiPhone() ? "" : formatPhone;
    }

    /**
     * Same as getPhoneNumber() but formats the given member, used while rows are built before the
     * field is trusted.
     */
    public String getPhoneNumber(GroupUser groupUser) {
        String phoneNumber = (groupUser != null) ? groupUser.getPhoneNumber() : getStoredPhoneNumber();
        String phoneNumberE164 = (groupUser != null) ? groupUser.getPhoneNumberE164() : getStoredPhoneNumberE164();
        String formatPhone = PhoneNumberUtils.getFormatPhoneNumber(context, phoneNumber, phoneNumberE164);

        return isHideMobiPhone() ? "" : formatPhone;
    }

    /**
     * Converts the displayed, formatted number using the SIM region, so it is derived from "" when
     * the number is hidden.
     */
    public String getPhoneNumberE164() {
        return DeviceUtil.getPhoneNumberE164(getPhoneNumber(), DeviceUtil.getSimRegionCode(context));
    }

    public List<String> getRegPhoneNumber(String groupId) {
        return DBManager.getInstance().getOicallRegPhoneNumber(groupId);
    }

    public int getRemainingSec() {
        return remainingSec;
    }

    public String getThumbUrl() {
        return groupUser != null ? groupUser.getThumbUrl() : "";
    }

    public String getTranId() {
        return tranId;
    }

    public String getUrl() {
        return groupUser != null ? groupUser.getUrl() : "";
    }

    public int getUsedSec() {
        return usedSec;
    }

    public String getVirtualNum() {
        return virtualNum;
    }

    /**
     * All extras are read before loading starts. oiCallMode is read from the database on the
     * caller's thread, and the group data itself loads in the background.
     */
    public void init(Intent intent) {
        groupId = getIntentString(intent, "group_id");
        groupUserId = getIntentString(intent, "group_user_id");
        accountId = getIntentString(intent, "account_id");
        fallbackName = getIntentString(intent, "name");
        phoneNum = getIntentString(intent, "phone_num");
        phoneNumE164 = getIntentString(intent, "phone_num_e164");
        oiCallContact = intent.getBooleanExtra("oicall_contact", false);
        party = intent.getBooleanExtra("party", false);
        accessValue = intent.getIntExtra("access_value", 100);
        groupName = getIntentString(intent, "group_name");
        oiCallMode = DBManager.getInstance().getOicallMode();

        loadGroupData(groupId, groupUserId, accountId, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                if (listener != null)
                    listener.onInitDone();
            }
        });
    }

    public boolean isAgree() {
        return groupUser != null ? groupUser.isAgree() : false;
    }

    /**
     * A normal call is offered only when OiCall is not active, so the two call actions exclude
     * each other.
     */
    public boolean isCallActivated() {
        return !isSelfAccount() && !isPlus() && !isOiCallActivated() && !TextUtils.isEmpty(getPhoneNumber());
    }

    public boolean isDisableLiveChat() {
        boolean disableLiveChat = false;
        if (group != null && group.ui != null) {
            disableLiveChat = group.ui.disable_live_chat;
        }
        return disableLiveChat;
    }

    public boolean isEmptyAccountId() {
        return TextUtils.isEmpty(accountId);
    }

    public boolean isEmptyPhoneNumber() {
        return isEmptyText(getPhoneNumber());
    }

    public boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text);
    }

    public boolean isEmptyThumbUrl() {
        return isEmptyText(getThumbUrl());
    }

    public boolean isEmtpyTranId() {
        return TextUtils.isEmpty(tranId);
    }

    public boolean isGroupUserAgree() {
        return groupUser != null ? groupUser.isAgree() : false;
    }

    public boolean isGroupUserDeleted() {
        return groupUser == null || groupUser.deleted;
    }

    /**
     * Because && binds tighter than ||, "accessValue == 101 && party == false" is one term.
     */
    public boolean isHideChat() {
        return isSelfAccount() || isPlus() ||
                oiCallContact || isEmptyAccountId() ||
                accessValue == 101 && party == false ||
                !isGroupUserAgree() || isGroupUserDeleted();
    }

    public boolean isHideEdit() {
        return !isSelfAccount();
    }

    public boolean isHideLiveChat() {
        return isSelfAccount() || isPlus() ||
                oiCallContact || isEmptyAccountId() ||
                !isGroupUserAgree() || isGroupUserDeleted() ||
                isDisableLiveChat();
    }

    public boolean isHideMobiPhone() {
        boolean isHideMobiPhone = false;
        if (group != null && group.ui != null) {
            isHideMobiPhone = group.ui.hide_mobi_phone;
        }
        return isHideMobiPhone;
    }

    public boolean isInboundOiCallDoNotDisplay() {
        return PreferenceUtil.getInstance(context).getInboundOiPhoneWationgDoNotDisplay();
    }

    public boolean isOiCallActivated() {
        return isOicallActive();
    }

    public boolean isOiCallDoNotDisplay() {
        return PreferenceUtil.getInstance(context).getOiPhoneWationgDoNotDisplay();
    }

    public boolean isOiCallRetry(Intent intent) {
        return intent.getBooleanExtra("retry_call", false);
    }

    /**
     * OiCall needs both the group flag and the embedded member flag, plus a visible phone number.
     */
    public boolean isOicallActive() {
        return isGroupOiCallEnabled() && isGroupUserOiCallEnabled() && !TextUtils.isEmpty(getPhoneNumber());
    }

    public boolean isPlus() {
        return group != null ? group.isPlus() : false;
    }

    /**
     * Two or more OiCall senders count as registered.
     */
    public boolean isRegSenders(String groupId) {
        return DBManager.getInstance().getOiphoneSenders(groupId).size() >= 2;
    }

    /**
     * Needs a live context; requestOiCall checks for null before calling it.
     */
    public boolean isRoaming() {
        TelephonyManager mTM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return mTM.isNetworkRoaming();
    }

    public boolean isSelfAccount() {
        return getMyAccountId().equals(getAccountId());
    }

    /**
     * For an OiCall contact, only the intent account id counts; otherwise a missing member or one
     * without account_id is treated as uninstalled.
     */
    public boolean isUninstall() {
        if (oiCallContact)
            return isEmptyAccountId();

        return groupUser != null ? TextUtils.isEmpty(groupUser.account_id) : true;
    }

    /**
     * Uses getGroupUserId(), so a member first found by account id is reloaded by its own id.
     */
    public void reloadData() {
        loadGroupData(getGroupId(), getGroupUserId(), getAccountId(), new Callbacks.Callback0() {
            @Override
            public void onDone() {
                if (listener != null)
                    listener.onReloadDone();
            }
        });
    }

    /**
     * Runs the database lookup on the calling thread, unlike loadGroupData.
     */
    public void reloadGroupUser() {
        groupUser = findGroupUserFor(getGroupId(), getAccountId(), getGroupUserId());
    }

    /**
     * On success in announcement mode, a virtual number is chosen and oiWaitDisplayDone fires;
     * tranId is not set and oiCallDone is skipped. Otherwise tranId is stored and oiCallDone
     * fires, even with a null log. Of the failures, only -4400 is handled.
     */
    public void requestOiCall(String groupId, int senderSize, String phoneNumber, String senderPhoneNumber, Receiver receiver, String representativeNumber, boolean isAnnouncement) {
        ApiClient.getInstance().groupOiCallRequest(groupId, senderPhoneNumber, receiver, new Callbacks.Callback3() {
            @Override
            public void onDone(int reason, Object data, Object extra) {
                if (reason == 0) {
                    OicallLog oiCallLog = data != null ? (OicallLog) data : null;
                    if (oiCallLog != null) {
                        if (isAnnouncement) {
                            // The context is null after uninit(), and isRoaming needs it, so the
                            // result is dropped.
                            if (context == null)
                                return;
                            String virtualNum = oiCallLog.virtual_e164;
                            // Roaming uses the E.164 virtual number and otherwise
                            // req_result.virtual_num; each has its own fixed fallback when empty.
                            if (isRoaming()) {
                                if (virtualNum == null || virtualNum.isEmpty()) {
                                    virtualNum = "+82212345678";
                                }
                            } else {
                                virtualNum = oiCallLog.req_result.virtual_num;
                                if (virtualNum == null || virtualNum.isEmpty()) {
                                    virtualNum = "0212345678";
                                }
                            }
                            setVirtualNum(virtualNum);
                            if (oiCallListener != null) {
                                oiCallListener.oiWaitDisplayDone();
                            }
                            return;
                        }
                        setTranId(oiCallLog.tran_id);
                    }

                    if (oiCallListener != null) {
                        oiCallListener.oiCallDone(receiver, oiCallLog);
                    }
                } else {
                    // The error code arrives as data and becomes -1 when data is missing.
                    int errorCode = data != null ? (int) data : -1;
                    if (errorCode == -4400) {
                        // senderSize above 1 comes only from loadOiCallReceiver's fallback branch,
                        // so the sender is registered only in that case.
                        if (senderSize > 1) {
                            DBManager.getInstance().insertRegPhoneNumber(groupId, senderPhoneNumber, representativeNumber, false);
                        }
                        if (oiCallListener != null) {
                            oiCallListener.oiCallError(phoneNumber, senderPhoneNumber, errorCode);
                        }
                    }
                }
            }
        });
    }

    /**
     * Restarts polling after 100 ms and drops any pending poll. pollCount is reset here.
     */
    public void requestOiCallUsageHistory() {
        if (handler == null)
            return;

        handler.removeCallbacks(pollRunnable);
        pollCount = 0;
        handler.postDelayed(pollRunnable, 100);
    }

    /**
     * On success with a call_result, it stores used and remaining seconds, clears tranId and
     * notifies the listener without calling doneCb, which stops the poll. On success without a
     * result, only doneCb runs. On failure nothing is called.
     */
    public void requestOiCallUsageHistory(String groupId, String tranId, Callbacks.Callback0 doneCb) {
        ApiClient.getInstance().requestOiCallUsageHistory(groupId, tranId, new Callbacks.Callback3() {
            @Override
            public void onDone(int reason, Object data, Object extra) {
                if (reason == 0) {
                    Api.oiCallLogSub.Data info = data != null ? (Api.oiCallLogSub.Data) data : null;
                    OicallLog oiCallLog = info != null ? info.oicall_log : null;
                    if (oiCallLog != null && oiCallLog.call_result != null) {
                        setUsedSec(oiCallLog.view_time_sec);
                        setRemainingSec(info.oicall_remaining_sec);
                        setTranId("");
                        if (oiCallListener != null) {
                            oiCallListener.oiCallUsageHistoryDone();
                        }
                        return;
                    }
                    if (doneCb != null) {
                        doneCb.onDone();
                    }
                }
            }
        });
    }

    /**
     * Does nothing when the number is empty or hidden. The group id, formatted number and
     * representative number are captured before the background lookup.
     */
    public void sendOiCall(boolean isAnnouncement) {
        if (isEmptyPhoneNumber())
            return;

        final String groupId = getGroupId();
        final String phoneNumber = getPhoneNumber();
        final String representativeNumber = this.representativeNumber;

        loadOiCallReceiver(groupId, getPhoneNumberE164(), getName(), representativeNumber, new Callbacks.Callback3() {
            @Override
            public void onDone(int senderSize, Object data, Object extra) {
                // A missing sender number or receiver cancels the call request.
                String senderPhoneNumber = data != null ? (String) data : "";
                Receiver receiver = extra != null ? (Receiver) extra : null;
                if (TextUtils.isEmpty(senderPhoneNumber) || receiver == null)
                    return;

                requestOiCall(groupId, senderSize, phoneNumber, senderPhoneNumber, receiver, representativeNumber, isAnnouncement);
            }
        });
    }

    public void setRemainingSec(int remainingSec) {
        this.remainingSec = remainingSec;
    }

    /**
     * Empty when the intent lacks "oicall_tran_id".
     */
    public void setTranId(Intent intent) {
        tranId = getIntentString(intent, "oicall_tran_id");
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    public void setUsedSec(int usedSec) {
        this.usedSec = usedSec;
    }

    public void setVirtualNum(String virtualNum) {
        this.virtualNum = virtualNum;
    }

    /**
     * Skips when no member is loaded, because isGroupUserDeleted is true for null, so this needs
     * init() to have finished. The chain is group sync, then member fetch, then onSyncDone.
     */
    public void syncDatas() {
        if (syncStarted || isGroupUserDeleted()) {
            return;
        }

        syncStarted = true;

        syncGroup(getGroupId(), new Callbacks.Callback0() {
            @Override
            public void onDone() {
                getGroupUserInfo(getGroupId(), getAccountId(), new Callbacks.Callback0() {
                    @Override
                    public void onDone() {
                        if (listener != null)
                            listener.onSyncDone();
                    }
                });
            }
        });
    }

    /**
     * An empty group id completes at once without a request.
     */
    public void syncGroup(String groupId, Callbacks.Callback0 doneCb) {
        if (TextUtils.isEmpty(groupId)) {
            if (doneCb != null) {
                doneCb.onDone();
            }
            return;
        }

        ApiClient.getInstance().getGroup(groupId, true, true, (code, data) -> applyGroupInfo(doneCb, code, data));
    }

    /**
     * After this, the poll Runnable and its callback stop reposting, getStringRes returns "", and
     * buildInfoItems returns early. Callbacks that null-check listener or oiCallListener stop
     * reporting.
     */
    public void uninit() {
        if (handler != null)
            handler.removeCallbacks(pollRunnable);
        handler = null;
        context = null;
        listener = null;

        if (infos != null) {
            infos.clear();
        }
        infos = null;

        oiCallListener = null;
    }
}
