/*
 * Holds the state behind the group call screen: the loaded call-enabled groups, the selected
 * group, the current receiver and the transaction ID of the last call request. loadFromDB fills
 * the group map on a background thread. sendOiCall resolves a display name for the receiver off
 * the main thread, sends the request and stores the returned transaction ID, which
 * doOiCallUsageHistory later uses to poll for the call result. Results and errors go back through
 * the listener passed in at construction, and uninit drops both the listener and the group map.
 */
package net.brabevel.oitalk.oiphone.list.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Receiver;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.oiphone.list.presenter.OiCallContract;

public class OiCallModel {
    /**
     * Request code checked in onActivityResult; only a result for this code carrying a true
     * "agree" extra notifies the listener.
     */
    public final static int REQ_SHOP_GROUP_AGREE = 50000;
    /**
     * Seconds. Between 1 and 300 remaining seconds counts as a low-balance warning, and a call is
     * allowed only above 300.
     */
    private static final int CALL_TIME_THRESHOLD = 300;

    private Context context = null;
    /**
     * Keyed by group _id, so a duplicate ID replaces the earlier group. It is a concurrent map
     * because loadFromDB fills it from a background thread while other methods read it. uninit
     * sets it to null.
     */
    private Map<String, Group> groups = new ConcurrentHashMap<>();
    private String selectGroupId = "";
    /**
     * Set from a successful call request and cleared once the usage history is resolved or
     * abandoned; a non-empty value is what makes a history query possible.
     */
    private String tranId = "";
    private String receiverName = "";
    private String receiverPhoneNumber = "";
    private int remainingSecond = 0;
    private int groupIndex = 0;
    /**
     * Counts empty usage-history results; reset by sendOiCall and whenever polling ends.
     */
    private int retryCount = 0;

    private OiCallContract.OiCallRequestListener listener = null;

    public OiCallModel(Context context,  OiCallContract.OiCallRequestListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Forwards only the state and the first data object to the caller, dropping the second one the
     * API client returns.
     */
    private void requestGroupOiCall(String groupId, String phoneNumber, Receiver receiver, Callbacks.Callback2 requestCallback) {
        ApiClient.getInstance().groupOiCallRequest(groupId, phoneNumber, receiver, new Callbacks.Callback3() {
            @Override
            public void onDone(int state, Object data, Object data2) {
                if (requestCallback != null) {
                    requestCallback.onDone(state, data);
                }
            }
        });
    }

    /**
     * Runs on a background thread and always reports SUCCESS, picking a name in this order: the
     * given name, the account's contact name for the number, the group member's name, then the
     * unknown label. The second result is the second entry of the group's registered numbers, or
     * an empty string when fewer than two are stored.
     */
    private void resolveReceiver(String groupId, String phoneNumber, String name, Callbacks.Callback3 resolveCallback) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                List<String> list = DBManager.getInstance().getOicallRegPhoneNumber(groupId);
                String oitalkNumber = "";

                if (list != null && list.size() > 1) {
                    oitalkNumber = list.get(1);
                }

                if (!TextUtils.isEmpty(name)) {
                    if (resolveCallback != null) {
                        resolveCallback.onDone(Callbacks.SUCCESS, name, oitalkNumber);
                    }

                    return;
                }

                AccountContact contact = DBManager.getInstance().getAccountPhonenumberContact(App.getAccountId(), phoneNumber, false);

                if (contact != null && !TextUtils.isEmpty(contact.getName())) {
                    if (resolveCallback != null) {
                        resolveCallback.onDone(Callbacks.SUCCESS, contact.getName(), oitalkNumber);
                    }

                    return;
                }

                Account account = DBManager.getInstance().findPhonenumberGroupUser(groupId, phoneNumber);

                if (account != null && !TextUtils.isEmpty(account.getName())) {
                    if (resolveCallback != null) {
                        resolveCallback.onDone(Callbacks.SUCCESS, account.getName(), oitalkNumber);
                    }

                    return;
                }

                if (resolveCallback != null) {

                    resolveCallback.onDone(Callbacks.SUCCESS, getString(R.string.label_unknown), oitalkNumber);
                }
            }
        });
    }

    /**
     * Package-visible so SenderSyncCallback can build its label through model.
     */
    final String getString(int id) {
        return context.getString(id);
    }

    private void addGroup(Group group) {
        // After uninit the map is null, so this and the other null checks make these methods
        // return early.
        if (groups == null) return;

        groups.put(group._id, group);
    }

    public void clearGroups() {
        if (groups == null) return;

        groups.clear();
    }

    public void doOiCallUsageHistory() {
        // The group and transaction ID are read before the request, so the callback reports
        // against the group the query was made for.
        final String finalGroupId = getSelectGroupId();
        String finalTranId = getTranId();

        ApiClient.getInstance().requestOiCallUsageHistory(finalGroupId, finalTranId, new Callbacks.Callback3() {
            @Override
            public void onDone(int state, Object data1, Object data2) {
                Api.oiCallLogSub.Data info;

                if (state == 0) {
                    info = (Api.oiCallLogSub.Data) data1;

                    // A log with call_result set ends polling: both durations are formatted by
                    // timeCheck, the ID is cleared and the retry count reset before the listener
                    // gets the receiver from the log.
                    if (info.oicall_log.call_result != null) {
                        String remainTime = timeCheck(info.oicall_remaining_sec);
                        String viewTime = timeCheck(info.oicall_log.view_time_sec);
                        String resultPhoneNumber = info.oicall_log.receiver.phone_e164;
                        String resultName = info.oicall_log.receiver.name;

                        setTranId("");
                        retryCount = 0;

                        if (listener != null)
                            listener.onOiCallUsageHistoryDone(getGroup(finalGroupId), resultPhoneNumber, remainTime, viewTime, resultName);

                        return;
                    } else {
                        // With no listener there is nobody to re-query, so the ID is left in
                        // place.
                        if (listener == null) return;

                        // Trace: the first 19 empty results each ask the listener to query again
                        // and keep the ID; the 20th resets the count and falls through to clear
                        // it.
                        retryCount++;

                        // No call result yet: ask again, up to 20 times
                        if (retryCount < 20) {
                            listener.onReOiCallUsageHistroy();

                            return;
                        } else {
                            retryCount = 0;
                        }
                    }
                }

                // Reached on a failed request or after the last retry; clearing the ID makes
                // isOiCallUsageHistoryPossible return false.
                setTranId("");
            }
        });
    }

    public void doSyncGroupSender(String groupId, Callbacks.Callback1 callback) {
        // The task reads the database and calls the API, so it is posted to a background thread.
        ThreadUtil.runOnBackgroundThread(new SenderSyncTask(this, groupId, callback));
    }

    public void doSyncGroupSenders(Callbacks.Callback0 callback) {
        // Returns without calling the callback when no groups are loaded or after uninit.
        if (groups == null || groups.isEmpty()) {
            return;
        }

        List<Group> groupList = getOiCallGroups();

        if (groupList.isEmpty()) {
            return;
        }

        groupIndex = 0;

        // A sync runs only when exactly one call group is loaded; with two or more, the callback
        // fires at once with no sync.
        if (groupList.size()==1) {
            doSyncGroupSender(groupList.get(groupIndex)._id, new Callbacks.Callback1() {
                @Override
                public void onDone(int state) {
                    if (callback != null)
                        callback.onDone();
                }
            });
        } else {
            if (callback != null) {
                callback.onDone();
            }
        }
    }

    public Group getGroup(String groupId) {
        return groups.get(groupId);
    }

    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    public List<Group> getGroups() {
        // With the representative-list preference on and a non-empty representative list, groups
        // come in that list's order; otherwise every loaded group is returned in map order. IDs
        // with no loaded group are skipped either way.
        List<String> list = DBManager.getInstance().getOicallRepresentative();
        boolean isCheck = isOicallRepresentativeListCheck();
        List<Group> groupList = new ArrayList<>();

        if (isCheck && list.isEmpty() || !isCheck) {
            Group group;

            for (String groupId : groups.keySet()) {
                group = getGroup(groupId);

                if (group == null) continue;

                groupList.add(group);
            }
        } else {
            Group group;

            for (String groupId : list) {
                group = getGroup(groupId);

                if (group == null) continue;

                groupList.add(group);
            }
        }

        return groupList;
    }

    public String getIntentStr(Intent intent, String key) {
        String stringData;
        stringData = intent.getStringExtra(key);

        // Returns an empty string in place of a missing or empty extra, so callers never get null.
        if (TextUtils.isEmpty(stringData)) {
            stringData = "";
        }

        return stringData;
    }

    public List<Group> getOiCallGroups() {
        List<Group> groupList = new ArrayList<>();
        Group group;

        for (String groupId : groups.keySet()) {
            group = groups.get(groupId);

            if (group != null) {
                groupList.add(group);
            }
        }

        return groupList;
    }

    public int getOiCallMode() {
        return DBManager.getInstance().getOicallMode();
    }

    public String getPhoneNumberE164(String phoneNumber) {
        // Passes the SIM's region code along with the number to build the E.164 form.
        return DeviceUtil.getPhoneNumberE164(phoneNumber, DeviceUtil.getSimRegionCode(context));
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverName(Intent intent) {
        return getIntentStr(intent, "receiver_name");
    }

    public String getReceiverPhoneNumber() {
        return receiverPhoneNumber;
    }

    public String getReceiverPhoneNumber(Intent intent) {
        return getIntentStr(intent, "oicall_receiver_phone_number");
    }

    public String getRemainingAlertComment() {
        String resultStr = "";

        // Example: 240 seconds falls within 1 to 300, so the comment shows timeCheck(240), four
        // minutes; 0 or 301 gives the lack comment instead.
        if (getRemainingSecond() > 0 && getRemainingSecond() <= CALL_TIME_THRESHOLD) {
            resultStr = String.format(getString(R.string.label_oicall_call_time_comment), timeCheck(getRemainingSecond()));
        } else {
            resultStr = getString(R.string.label_oicall_call_time_lack_comment);
        }

        return resultStr;
    }

    public String getRemainingAlertTitle() {
        int titleId = 0;

        // Uses the same range test as getRemainingAlertComment, so the title and the comment
        // always come from the same case.
        if (getRemainingSecond() > 0 && getRemainingSecond() <= CALL_TIME_THRESHOLD) {
            titleId = R.string.label_oicall_call_time_title;
        } else {
            titleId = R.string.label_oicall_call_time_lack_title;
        }

        return getString(titleId);
    }

    public int getRemainingSecond() {
        return remainingSecond;
    }

    public String getSelectGroupId() {
        return selectGroupId;
    }

    public String getTranId() {
        return tranId;
    }

    public String getTranId(Intent intent) {
        return getIntentStr(intent, "oicall_tran_id");
    }

    public boolean isCallTimeCheck() {
        return getRemainingSecond() > 0 && getRemainingSecond() <= CALL_TIME_THRESHOLD;
    }

    public boolean isDirectConnect(Intent intent) {
        return intent.getBooleanExtra("oicall_direct_connect", false);
    }

    public boolean isGroupAgree() {
        // Reads the selected group from GroupDB rather than the loaded map; a group missing there
        // counts as not agreed.
        Group group = GroupDB.getInstance().get(selectGroupId);

        if (group != null) {
            if(group.isAgree()) {
                return true;
            }
        }

        return false;
    }

    public boolean isInboundCall() {
        // Only mode value 1 counts as inbound.
        return getOiCallMode() == 1;
    }

    public boolean isOiCallPossible() {
        // The test is strictly above the threshold, so exactly 300 seconds left is not enough.
        return getRemainingSecond() > CALL_TIME_THRESHOLD;
    }

    public boolean isOiCallUsageHistoryPossible() {
        return !TextUtils.isEmpty(getTranId()) && getGroup(getSelectGroupId()) != null;
    }

    public boolean isOiPhoneWationgDoNotDisplay() {
        return  PreferenceUtil.getInstance(context).getOiPhoneWationgDoNotDisplay();
    }

    public boolean isOicallRegPhoneNumber(String groupId) {
        return DBManager.getInstance().getOicallRegPhoneNumber(groupId).size() > 0;
    }

    public boolean isOicallRepresentativeListCheck() {
        return PreferenceUtil.getInstance(context).getOicallRepresentativeListCheck();
    }

    public boolean isRegSenders(String groupId) {
        // Needs at least two stored senders; a single sender is registered directly during sender
        // sync.
        return DBManager.getInstance().getOiphoneSenders(groupId).size() >= 2;
    }

    public boolean isRetryCall(Intent intent) {
        return intent.getBooleanExtra("retry_call", false);
    }

    public boolean isRetryPossible(boolean mCallRetry) {
        boolean result = false;

        // True only when a receiver number is stored and the retry flag is set.
        if (!TextUtils.isEmpty(getReceiverPhoneNumber())) {
            if (mCallRetry) {
                result = true;
            }
        }

        return result;
    }

    public boolean isSimple() {
        Group group = GroupDB.getInstance().get(selectGroupId);

        if (group != null && group.style != null) {
            if (group.style.equals("simple")) {
                return true;
            }
        }

        return false;
    }

    public void loadFromDB(Callbacks.Callback0 callback) {
        // Rebuilds the map on a background thread and also runs the callback on that thread.
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                clearGroups();

                List<Group> list = DBManager.getInstance().getGroups();
                List<String> groupIds = new ArrayList<>();

                if (list != null && !list.isEmpty()) {
                    for (Group group : list) {
                        // Plus groups are neither loaded nor cleaned up.
                        if (group.isPlus()) continue;

                        // Groups whose member-level call setting is off get their
                        // registered-number and representative rows removed after the loop; such a
                        // group is still loaded if its own call setting is on.
                        if (!group.isGroupUserOiCallEnabled()) {
                            groupIds.add(group._id);
                        }

                        if (!group.isOiCallEnabled()) continue;

                        addGroup(group);
                    }
                }

                if (!groupIds.isEmpty()) {
                    for (String groupId : groupIds) {
                        DBManager.getInstance().deleteOicallRegPhoneNumber(groupId);
                        DBManager.getInstance().deleteOicallRepresentative(groupId);
                    }
                }

                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode == REQ_SHOP_GROUP_AGREE) {
            if (data == null) return;
            boolean agreed = data.getBooleanExtra("agree", false);
            if (!agreed) return;

            if(listener != null){
                listener.onGroupAgreeDone(getGroup(selectGroupId));
            }
        }
    }

    public void sendOiCall(String phoneNumber, String receiverName) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        // Starts a fresh request, so the usage-history retry count restarts.
        retryCount = 0;

        final String phoneNumberE164 = getPhoneNumberE164(phoneNumber);
        final String groupId = getSelectGroupId();

        resolveReceiver(groupId, phoneNumberE164, receiverName, new Callbacks.Callback3() {
            @Override
            public void onDone(int state, Object senderReceiverName, Object data2) {
                Receiver receiver = new Receiver();
                receiver.name = (String) senderReceiverName;
                receiver.phone_e164 = phoneNumberE164;
                final String oitalkReceiverPhoneNumber = (String) data2;

                // The number from resolveReceiver is sent as the caller number, while the receiver
                // carries the resolved name and the E.164 number.
                requestGroupOiCall(groupId, oitalkReceiverPhoneNumber, receiver, new Callbacks.Callback2() {
                    @Override
                    public void onDone(int state, Object data) {
                        String oitalkUserNumber = "";

                        if (state == 0) {
                            OicallLog log;

                            if (data != null) {
                                log = (OicallLog) data;

                                // Stored so doOiCallUsageHistory can poll for this call's result.
                                setTranId(log.tran_id);
                            }

                            if (listener != null) {
                                listener.onOiCallRequestDone(receiver.name, receiver.phone_e164);
                            }
                        } else {
                            // On failure the data object is read as an Integer error code.
                            int errorCode = (int) data;

                            // For error -4400 the first stored call-data entry is reported as the
                            // user's number, and when there is more than one entry it is also
                            // saved as the registered representative number.
                            if (errorCode == -4400) {
                                List<String> groupOicallData = DBManager.getInstance().getGroupOicallData(groupId);
                                oitalkUserNumber = groupOicallData.get(0);

                                if (groupOicallData.size() > 1) {
                                    DBManager.getInstance().insertRegPhoneNumber(groupId, groupOicallData.get(0), getString(R.string.label_oitalk_representative_number), false);
                                }
                            } else {
                                oitalkUserNumber = "";
                            }

                            if (listener != null) {
                                // The raw input number is formatted here, not its E.164 form.
                                listener.onOiCallRequestError(errorCode, PhoneNumberUtils.formatNumber(phoneNumber), PhoneNumberUtils.formatNumber(oitalkUserNumber));
                            }
                        }
                    }
                });
            }
        });
    }

    public boolean sendOiCall(Intent intent) {
        // Stores the receiver from the intent extras before sending, so a retry can reuse it;
        // returns false and keeps earlier values when no number is given.
        String phoneNumber = getReceiverPhoneNumber(intent);

        if (!TextUtils.isEmpty(phoneNumber)) {
            setReceiverPhoneNumber(phoneNumber);
            setReceiverName(getReceiverName(intent));

            sendOiCall(getReceiverPhoneNumber(), getReceiverName());

            return true;
        } else {
            return false;
        }
    }

    public String sendersErrComment() {
        return getString(R.string.label_fail_reg_senders_number);
    }

    public String sendersErrTitle() {
        return getString(R.string.alert_warning);
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setReceiverPhoneNumber(String receiverPhoneNumber) {
        this.receiverPhoneNumber = receiverPhoneNumber;
    }

    public void setRemainingSecond(int remainingSecond) {
        this.remainingSecond = remainingSecond;
    }

    public void setSelectGroup(String groupId) {
        selectGroupId = groupId;
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    /**
     * Splits the seconds into hours, minutes and seconds and picks a label by which parts are
     * non-zero. Example: 3725 gives 1, 2 and 5 with label_call_time_4, and 3605 also uses that
     * label with minute 0; 7200 gives label_call_time_6 with 2; 90 gives label_call_time_3 with 1
     * and 30; 0 or any negative value falls to the last branch and shows 0 seconds.
     */
    public String timeCheck(int second) {
        int hour = second / 3600;
        int minute = (second % 3600) / 60;
        int sec = (second % 3600) % 60;

        String timeStr = "";

        if (hour > 0 && sec > 0) {
            timeStr = String.format(getString(R.string.label_call_time_4), Integer.toString(hour), Integer.toString(minute), Integer.toString(sec));
        } else if (hour > 0 && minute > 0 && sec == 0) {
            timeStr = String.format(getString(R.string.label_call_time_5), Integer.toString(hour), Integer.toString(minute));
        } else if (hour > 0 && minute == 0 && sec == 0) {
            timeStr = String.format(getString(R.string.label_call_time_6), Integer.toString(hour));
        } else if (hour == 0 && minute > 0 && sec > 0) {
            timeStr = String.format(getString(R.string.label_call_time_3), Integer.toString(minute), Integer.toString(sec));
        } else if (hour == 0 && minute == 0 && sec > 0) {
            timeStr = String.format(getString(R.string.label_call_time_1), Integer.toString(sec));
        } else if (hour == 0 && minute > 0 && sec == 0) {
            timeStr = String.format(getString(R.string.label_call_time_2), Integer.toString(minute));
        } else {
            timeStr = String.format(getString(R.string.label_call_time_1), "0");
        }

        return timeStr;
    }

    public void uninit() {
        // Dropping the listener means late API callbacks report nothing, and nulling the map makes
        // the null-guarded methods return early.
        listener = null;

        if(groups != null){
            groups.clear();
        }

        groups = null;
    }
}
