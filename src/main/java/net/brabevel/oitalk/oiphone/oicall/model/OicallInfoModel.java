/*
 * Builds and keeps the rows of a call-time and sending-number screen for one group. init or
 * restoreInstanceState reads the group id and loads the group, its group user and the registered
 * phone numbers from the local databases. It then builds the rows and calls the listener's
 * onInitDone. syncData chains three API requests: the group, then the group user, then the group
 * senders. Any step that reports -1 stops the chain with onError. After the last request the
 * databases are reread on a background thread and the rows are rebuilt on the main thread before
 * onSyncDone.
 */
package net.brabevel.oitalk.oiphone.oicall.model;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Sender;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.database.OicallDB;
import net.brabevel.oitalk.oiphone.oicall.presenter.OicallInfoContract;

public class OicallInfoModel extends BaseModel<OicallInfoContract.OnOicallInfoListener> {

    /**
     * Set by init or restoreInstanceState; every database lookup here is keyed by it.
     */
    private String groupId;
    private Group group;
    private GroupUser groupUser;

    /**
     * getItems returns this list directly, so the adapter sees rows rebuilt in place; it is null
     * after uninit.
     */
    private List<OicallInfoItem> items = new ArrayList<>();

    /**
     * Registered sending numbers. Only the first key the iterator yields is used, as the sender
     * name, and its value is used as the number.
     */
    private Map<String, String> regPhoneNumbers;

    public OicallInfoModel(Context context) {
        super(context);
    }

    private static void notifyCallback(Callbacks.Callback2 callback, int reqId, Object data) {
        if (callback != null)
            callback.onDone(reqId, data);
    }

    private void loadGroupSenders(String groupId, Callbacks.Callback2 callback) {
        ApiClient.getInstance().getGroupSenders(groupId, (reqId, data) -> {
            dispatchCallback(callback, reqId, data);
        });
    }

    private void loadGroupUser(String groupId, Callbacks.Callback2 callback) {
        ApiClient.getInstance().getGroupUser(groupId, (reqId, data) -> notifyCallback(callback, reqId, data));
    }

    /**
     * Prefers the group's own user id and falls back to the loaded group user's _id. It returns an
     * empty string when neither is loaded.
     */
    private String getGroupUserId() {
        String account_id = "";
        if (group != null) {
            account_id = group.getGroupUserId();
        } else if (groupUser != null) {
            account_id = groupUser._id;
        }
        return account_id;
    }

    private String getOicallRemainingTime() {
        if (groupUser != null && groupUser.oicall != null) {
            return formatRemainingTime(groupUser.oicall.remaining_sec);
        }
        return formatRemainingTime(0);
    }

    /**
     * No sender gives an empty label. A sender with no registered numbers shows the
     * representative-number label; otherwise the first registration key itself is the name.
     */
    private String getSenderName() {
        if (getSender() == null) {
            return "";
        }
        String regKey = getFirstRegKey();
        if (Utils.isEmpty(regKey)) {
            return getString(R.string.label_oitalk_representative_number);
        }
        return regKey;
    }

    /**
     * Rows are rebuilt from scratch in a fixed order: own call time, group call time for admins
     * only, sending number, usage history, then the overlay row. The first two rows pass false for
     * both flags and the rest pass true.
     */
    private void buildItems() {
        clearItems();

        items.add(new OicallInfoItem(
                OicallInfoItem._ID.OICALL_TIME,
                getString(R.string.label_call_time),
                "",
                getOicallRemainingTime(),
                OicallInfoItem.VT_ITEM,
                false,
                false));
        if (isAdmin()) {
            items.add(new OicallInfoItem(
                    OicallInfoItem._ID.GROUP_OICALL_TIEM,
                    getString(R.string.label_group_oicall_time),
                    "",
                    getGroupRemainingTime(),
                    OicallInfoItem.VT_ITEM,
                    false,
                    false));
        }
        items.add(new OicallInfoItem(
                OicallInfoItem._ID.SEND_PHONE_NUMBER,
                getString(R.string.label_sending_number),
                getSenderName(),
                getSendingNumber(),
                OicallInfoItem.VT_ITEM_1,
                true,
                true));
        items.add(new OicallInfoItem(
                OicallInfoItem._ID.USAGE_HISTROY,
                getString(R.string.label_usage_history),
                "",
                "",
                OicallInfoItem.VT_ITEM,
                true,
                true));
        // The overlay row exists only from M up to, but not including, O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            items.add(new OicallInfoItem(
                    OicallInfoItem._ID.DRAW_OVERLAYS,
                    getString(R.string.label_caller_notification_sign),
                    "",
                    getString(canDrawOverlays() ? R.string.label_displayed : R.string.label_not_displayed),
                    OicallInfoItem.VT_ITEM,
                    true,
                    true));
        }
    }

    private boolean isAdmin() {
        return (groupUser != null && groupUser.admin);
    }

    private void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Linear scan that returns the first row with that id. It returns null when the row was never
     * added, such as the overlay row outside API 23 to 25.
     */
    private OicallInfoItem findItem(OicallInfoItem._ID id) {
        for (OicallInfoItem item : items) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Splits seconds into hours, minutes and seconds and appends only the non-zero parts,
     * separated by spaces. For 3725: hours 1, remainder 125, minutes 2, seconds 5, giving 1, 2 and
     * 5 with their unit labels. For 3600 only the hour part is written.
     */
    private String formatRemainingTime(int time) {

        int hours = time / 3600; // get hours
        int remainer = time % 3600; // remainder time.
        int minutes = remainer / 60; // minutes remaining
        int seconds = remainer % 60; // seconds remaining

        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(hours).append(getString(R.string.label_hours));
            if (minutes > 0 || seconds > 0) {
                builder.append(" ");
            }
        }
        if (minutes > 0) {
            builder.append(minutes).append(getString(R.string.label_min));
            if (seconds > 0) {
                builder.append(" ");
            }
        }
        // Seconds are also written when hours and minutes are both zero, so 0 shows as zero
        // seconds instead of an empty string.
        if (seconds > 0 || (hours == 0 && minutes == 0)) {
            builder.append(seconds).append(getString(R.string.label_sec));
        }

        return builder.toString();
    }

    /**
     * A group user stored in GroupUserDB wins; when none is stored, the user embedded in the group
     * is used. With no group, groupUser keeps its previous value. The phone numbers are read
     * either way.
     */
    private void loadFromDB() {
        group = GroupDB.getInstance().get(groupId);
        if (group != null) {
            groupUser = GroupUserDB.getInstance().get(groupId, group.getGroupUserId());
            if (groupUser == null) {
                groupUser = group.group_user;
            }
        }
        regPhoneNumbers = OicallDB.getInstance().getOicallRegPhoneNumbers(groupId);
    }

    private String getFirstRegKey() {
        String regKey = "";
        if (regPhoneNumbers != null && !regPhoneNumbers.isEmpty()) {
            Iterator<String> keys = regPhoneNumbers.keySet().iterator();
            if (keys.hasNext()) {
                regKey = keys.next();
            }
        }
        return regKey;
    }

    private String getGroupOicallPhoneNumber() {
        String phoneNumber = OicallDB.getInstance().getGroupOicallPhoneNumberE164(groupId);
        return PhoneNumberUtils.formattedNationalPhoneNumber(phoneNumber);
    }

    public String getGroupId() {
        return groupId;
    }

    public List<OicallInfoItem> getItems() {
        return items;
    }

    private String getGroupRemainingTime() {
        if (group != null && group.oicall != null) {
            return formatRemainingTime(group.oicall.remaining_sec);
        }
        return formatRemainingTime(0);
    }

    /**
     * Formats the office's E.164 number for national display, or returns empty when the group or
     * its office is not loaded.
     */
    public String getOfficeTel() {
        if (group != null && group.office != null) {
            return PhoneNumberUtils.formattedNationalPhoneNumber(group.office.tel_e164);
        }
        return "";
    }

    private Sender getSender() {
        if (groupUser != null && groupUser.oicall != null) {
            return groupUser.oicall.sender;
        }
        return null;
    }

    public String getPreRegPhoneNumber() {
        if (groupUser != null && groupUser.oicall != null) {
            if (groupUser.oicall.sender != null) {
                return PhoneNumberUtils.formattedNationalPhoneNumber(groupUser.oicall.sender.pre_reg_phone_e164);
            }
        }
        return "";
    }

    /**
     * No sender gives an empty value. Without a registration the group's call number is shown;
     * with one, the number stored under the first key is shown. If either number is empty, the
     * not-registered label is shown.
     */
    private String getSendingNumber() {
        if (getSender() == null) {
            return "";
        }
        String regKey = getFirstRegKey();
        if (Utils.isEmpty(regKey)) {
            String notRegPhoneNumber = OicallDB.getInstance().getGroupOicallPhoneNumberE164(groupId);
            if (Utils.isEmpty(notRegPhoneNumber)) {
                return getString(R.string.label_not_reg_store_number);
            }
            return PhoneNumberUtils.formattedNationalPhoneNumber(notRegPhoneNumber);
        } else {
            String sending_phone = regPhoneNumbers.get(regKey);
            if (Utils.isEmpty(sending_phone)) {
                return getString(R.string.label_not_reg_store_number);
            }
            return PhoneNumberUtils.formattedNationalPhoneNumber(sending_phone);
        }
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        // saveInstanceState writes this same key, so a restored model reads the same value.
        groupId = getIntentStr(intent, "group_id");
        initData();
    }

    private void initData() {
        loadFromDB();
        buildItems();
        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    /**
     * Settings.canDrawOverlays exists only from M; earlier versions count as allowed.
     */
    private boolean canDrawOverlays() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(getAppContext());
        }
        return true;
    }

    private void notifySyncDone() {
        if (getListener() != null) {
            getListener().onSyncDone();
        }
    }

    /**
     * Runs on a background thread; the rows are rebuilt and the listener notified on the main thread.
     */
    private void reloadData() {
        // Database reads stay on the calling thread; only row building and the listener call move
        // to the main thread.
        loadFromDB();
        executeMainThread(() -> {
            // uninit may have set the list to null before this task runs, and buildItems would
            // then fail on add. In that case the rebuild is skipped and onSyncDone is not sent.
            if (items == null) {
                return;
            }
            buildItems();
            notifySyncDone();
        });
    }

    /**
     * reqId and data are not checked, so a failed senders request still triggers the reload.
     */
    private void onGroupSendersLoaded(int reqId, Object data) {
        executeBackgroundThread(this::reloadData);
    }

    private void onGroupUserLoaded(String groupId, int reqId, Object data) {
        // -1 marks a failed request, with the error code in data as an Integer.
        if (reqId == -1) {
            if (getListener() != null) {
                getListener().onError((Integer) data);
            }
            return;
        }
        // Senders are requested with the group id captured in syncData, not with the user id used
        // for the previous request.
        loadGroupSenders(groupId, (reqId1, data1) -> {
           onGroupSendersLoaded(reqId1, data1);
        });
    }

    private void onGroupSynced(String groupId, int reqId, Object data) {
        if (reqId == -1) {
            if (getListener() != null) {
                getListener().onError((Integer) data);
            }
            return;
        }
        // getGroupUserId reads the group field, which this chain never assigns, so the id comes
        // from the state last loaded from the database.
        loadGroupUser(getGroupUserId(), (reqId2, data2) -> {
            onGroupUserLoaded(groupId, reqId2, data2);
        });
    }

    /**
     * On success the callback gets only SUCCESS and 0; the fetched data is not passed on. On
     * failure the callback is never called, so the chain started by syncData stops here.
     */
    private void onGroupFetched(Callbacks.Callback2 callback, int reqId, Object data) {
        if (reqId == -1) {
            if (getListener() != null) {
                getListener().onError((Integer) data);
            }
            return;
        }
        if (callback != null) {
            callback.onDone(Callbacks.SUCCESS, 0);
        }
    }

    public void syncData() {
        // Copied to a local so every step of the chain uses the id that was current when the sync
        // started.
        String groupId = this.groupId;
        syncGroup(groupId, (reqId, data) -> {
            onGroupSynced(groupId, reqId, data);
        });
    }

    /**
     * Callers pass their own callback, but errors go to the listener instead of that callback.
     */
    public void syncGroup(String groupId, Callbacks.Callback2 callback) {
        ApiClient.getInstance().getGroup(groupId, (reqId, data) -> {
            onGroupFetched(callback, reqId, data);
        });
    }

    private static void dispatchCallback(Callbacks.Callback2 callback, int reqId, Object data) {
        if (callback != null)
            callback.onDone(reqId, data);
    }

    @Override
    public void restoreInstanceState(Bundle outState) {
        super.restoreInstanceState(outState);
        // A missing key restores an empty id, and the database lookups then run with it.
        groupId = outState.getString("group_id", "");
        initData();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
        outState.putString("group_id", groupId);
    }

    @Override
    public void uninit() {
        // Setting the list to null is what reloadData checks, so a sync still pending after this
        // point does nothing.
        clearItems();
        items = null;
        super.uninit();
    }

    /**
     * Rechecks the setting and rewrites the overlay row's value in place; without that row nothing
     * changes.
     */
    public void updateDrawOverlays() {
        OicallInfoItem item = findItem(OicallInfoItem._ID.DRAW_OVERLAYS);
        if (item != null) {
            item.setValue(getString(canDrawOverlays() ? R.string.label_displayed : R.string.label_not_displayed));
        }
    }

    /**
     * Rereads the group user and the registrations but keeps the loaded group, then updates only
     * the sending-number row. With no group loaded, groupUser ends up null, so both texts become
     * empty.
     */
    public void updateSendingNumber() {
        if (groupUser != null) {
            groupUser = null;
        }
        // The user is reread only when the group is loaded; the group's embedded user is the fallback.
        if (group != null) {
            groupUser = GroupUserDB.getInstance().get(groupId, group.getGroupUserId());
            if (groupUser == null) {
                groupUser = group.group_user;
            }
        }
        regPhoneNumbers = OicallDB.getInstance().getOicallRegPhoneNumbers(groupId);
        OicallInfoItem item = findItem(OicallInfoItem._ID.SEND_PHONE_NUMBER);
        if (item != null) {
            item.setSubLabel(getSenderName());
            item.setValue(getSendingNumber());
        }
    }
}
