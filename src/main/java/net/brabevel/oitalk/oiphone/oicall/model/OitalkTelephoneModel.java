/*
 * Model behind a dial-pad screen: it keeps the typed number as a list of one-character strings,
 * reformats it for the SIM region after every edit, searches cached contacts by phone key on a
 * background thread, and sends the call request, end and begin calls through ApiClient, reporting
 * results to the listener. init or restoreInstanceState must run first, because loadGroup sets
 * groupId, group, groupUser and simRegionCode and starts the contact load. The edit methods return
 * the new cursor index. That index is valid because the list always holds exactly one character
 * per element.
 */
package net.brabevel.oitalk.oiphone.oicall.model;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brabevel.common.SoundSearcher;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.NetworkUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Receiver;
import net.brabevel.oitalk.api.model.Sender;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.database.LocalContactDB;
import net.brabevel.oitalk.database.OicallDB;
import net.brabevel.oitalk.oiphone.oicall.presenter.OitalkTelephoneContract;

public class OitalkTelephoneModel extends BaseModel<OitalkTelephoneContract.OnOitalkTelephoneListener> {

    /**
     * Set only by init or restoreInstanceState, and used as the key for every DB and API call
     * here.
     */
    private String groupId;
    private Group group;
    private GroupUser groupUser;

    private String simRegionCode;
    /**
     * One element per displayed character, hyphens included, so a list index equals a cursor
     * position in the shown text.
     */
    private List<String> values = new CopyOnWriteArrayList<>();
    /**
     * Reused by getValues to join the list, so each call overwrites the previous contents.
     */
    private StringBuilder valueBuilder = new StringBuilder();
    /**
     * Keyed by phone number. It is filled on a background thread by loadContactsFromDb and read by
     * search and postOicallRequest.
     */
    private Map<String, AccountContact> contacts = new ConcurrentHashMap<>();

    public OitalkTelephoneModel(Context context) {
        super(context);
    }

    /**
     * Inserts at the cursor and reformats. At the end of the text, the cursor moves by the whole
     * growth, so added hyphens are skipped. Example: prevSize 3, cursor 3, formatted size 5 gives
     * 5. In the middle, it moves by one.
     */
    public int addValue(String value, int seletionStart) {
        if (values == null) {
            return -1;
        }

        int prevSize = values.size();
        values.add(seletionStart, value);
        int formattedSize = formatValues();

        int newStart = seletionStart;
        if (prevSize == seletionStart) {
            newStart += (formattedSize - prevSize);
        } else {
            newStart += 1;
        }

        return newStart;
    }

    /**
     * Removes the character before the cursor. If that character is a hyphen, the digit before it
     * goes too, so a backspace never only removes a separator. Example: cursor 5, index 4 is a
     * digit and index 3 is "-", so both go and newStart becomes 3.
     */
    public int deleteValues(int seletionStart) {
        int newStart = seletionStart - 1;
        if (newStart < 0) {
            return 0;
        }

        int prevSize = values.size();

        String preValue = values.get(newStart);
        if (preValue.equals("-")) {
            values.remove(newStart);
            values.remove(newStart - 1);
            newStart -= 1;
        } else {
            String preValue2 = newStart - 1 < 0 ? "" : values.get(newStart - 1);

            values.remove(newStart);

            if (preValue2.equals("-")) {
                values.remove(newStart - 1);
                newStart -= 1;
            }
        }

        int formattedSize = formatValues();

        if (newStart >= 0) {
            // A cursor that was at the end stays at the end of the reformatted text, whatever its
            // length is now.
            if (seletionStart == prevSize) {
                newStart = formattedSize;
            }
        } else {
            newStart = 0;
        }

        return newStart;
    }

    public void deleteValuesAll() {
        clearValues();
    }

    /**
     * The checks run in order: dialing the account's own number wins over the time checks.
     * Example: 300 seconds left gives -100043, 301 gives 0, and 0 (also the value when no call
     * data is loaded) gives -100044.
     */
    public int getError() {
        String values = getValues().replace("-", "");
        String e164 = PhoneNumberUtils.formattedNationalPhoneNumber(MyAccount.getInstance().getMobiE164()).replace("-", "");
        int remaining = getRemainingSec();

        if (values.equals(e164)) {
            return -100042;
        } else if (remaining > 0 && remaining <= 300) {
            return -100043;
        } else if (remaining <= 0) {
            return -100044;
        } else {
            return 0;
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        if (group != null) {
            return group.getName();
        }
        return "";
    }

    public String getOicallRemainingTime() {
        return formatRemainingTime(getRemainingSec());
    }

    /**
     * Returns 0 when the group user or its call data is missing, which getError treats as no time
     * left.
     */
    public int getRemainingSec() {
        if (groupUser == null || groupUser.oicall == null) {
            return 0;
        }
        return groupUser.oicall.remaining_sec;
    }

    /**
     * Returns an empty string for an empty list, and otherwise the characters joined in order,
     * hyphens included.
     */
    public String getValues() {
        if (values == null || values.isEmpty()) {
            return "";
        }

        valueBuilder.setLength(0);
        for (String value : values) {
            valueBuilder.append(value);
        }

        return valueBuilder.toString();
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        groupId = getIntentStr(intent, "group_id");
        loadGroup();
    }

    public boolean isCallType() {
        if (group == null) {
            return false;
        }
        return group.isCallType();
    }

    public boolean isEmptyValues() {
        return isEmpty(getValues());
    }

    /**
     * A call-type group needs an office number in E.164 form. Any other group needs a non-zero
     * shown-org value in GroupDB and a mobile number that the group's UI settings do not hide.
     */
    public boolean isEnabled() {
        boolean isEnabled;

        if (isCallType()) {
            isEnabled = group != null
                    && group.office != null
                    && !isEmpty(group.office.tel_e164);
        } else {
            isEnabled = (GroupDB.getInstance().getShownOrg(groupId) != 0)
                    && !isMobileHidden();
        }

        return isEnabled;
    }

    /**
     * The receiver's name is looked up with the hyphen-free digits, which only matches contacts
     * whose mobi_phone key is stored the same way. The sender phone is the office number for
     * office-type senders, otherwise the pre-registered phone, and empty when no sender is loaded.
     */
    public void postOicallRequest() {
        String phone = getValues().replace("-", "");
        if (isEmpty(phone)) {
            return;
        }

        Receiver receiver = new Receiver();
        AccountContact receiverContact = contacts.get(phone);
        receiver.name = receiverContact != null ? receiverContact.getName() : null;
        receiver.phone_e164 = PhoneNumberUtils.formattedNumberE164(getAppContext(), phone);

        Sender sender = groupUser == null || groupUser.oicall == null ? null : groupUser.oicall.sender;

        String senderPhone = "";
        if (sender != null) {
            if (sender.isOfficetelType()) {
                if (group != null && group.office != null) {
                    senderPhone = group.office.tel_e164;
                }
            } else {
                senderPhone = groupUser.oicall.sender.pre_reg_phone_e164;
            }
        }

        String groupId = this.groupId;

        // The lambda needs an effectively final copy, because senderPhone is reassigned above.
        final String senderPhone2 = senderPhone;
        ApiClient.getInstance().postOicallRequest(groupId, senderPhone, receiver, (resultCode, data) -> onOicallRequestResult(senderPhone2, groupId, resultCode, data));
    }

    /**
     * Ends any open transaction first, then begins a new one. The begin request is sent whatever
     * result code the end step returns.
     */
    public void putOicallBegin(String groupId, String gnSeq, Callbacks.Callback1 callback) {
        putOicallEnd(groupId, gnSeq, resultCode -> requestOicallBegin(groupId, gnSeq, callback, resultCode));
    }

    public void putOicallEnd(String groupId, String gnSeq, Callbacks.Callback1 callback) {
        // With no stored transaction id there is nothing to end, so the callback gets SUCCESS at
        // once and no request is made.
        if (isEmpty(GroupDB.getInstance().getTranId(groupId))) {
            if (callback != null) {
                callback.onDone(Callbacks.SUCCESS);
            }
            return;
        }

        ApiClient.getInstance().putOicallEnd(groupId, gnSeq, (resultCode, data) -> notifyCallback(callback, resultCode, data));
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);

        // Falls back to an empty id if the bundle has none. loadGroup then runs just as it does in
        // init.
        groupId = savedInstanceState.getString("group_id", "");
        loadGroup();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);

        outState.putString("group_id", groupId);
    }

    /**
     * Hyphens are stripped so the query compares with the digit-only contact keys. The filtering
     * runs off the main thread.
     */
    public void search(String query) {
        if (query != null) {
            query = query.trim().replace("-", "");
        } else {
            query = "";
        }

        final String normalizedQuery = query;
        executeBackgroundThread(() -> runSearch(normalizedQuery));
    }

    /**
     * Replaces the whole entry with one element per character, then reformats. A null text throws
     * here.
     */
    public void setValues(String text) {
        clearValues();

        int size = text.length();
        for (int i = 0; i < size; i++) {
            values.add(i, String.valueOf(text.charAt(i)));
        }

        formatValues();
    }

    public void syncGroup() {
        ApiClient.getInstance().getGroup(groupId, true, this::onGroupInfoLoaded);
    }

    @Override
    public void uninit() {
        // Records the last shown screen for this group before the group state is cleared.
        OicallDB.getInstance().insertLastDisplay(groupId, "oitalktelephone");

        group = null;
        groupUser = null;
        clearContacts();
        super.uninit();
    }

    /**
     * Keys by mobi_phone, so a later contact with the same number replaces an earlier one.
     */
    private void cacheContacts(List<AccountContact> contacts) {
        if (this.contacts == null) {
            return;
        }

        for (AccountContact contact : contacts) {
            this.contacts.put(contact.mobi_phone, contact);
        }
    }

    private void clearContacts() {
        if (contacts != null) {
            contacts.clear();
        }
    }

    private void clearValues() {
        if (values != null) {
            values.clear();
        }
    }

    /**
     * Only the result code is forwarded, and data is dropped. The same holds for notifyCallback.
     */
    private static void invokeCallback(Callbacks.Callback1 callback, int resultCode, Object data) {
        if (callback != null) {
            callback.onDone(resultCode);
        }
    }

    private static void notifyCallback(Callbacks.Callback1 callback, int resultCode, Object data) {
        if (callback != null) {
            callback.onDone(resultCode);
        }
    }

    private static void onContactsLoaded() {

    }

    // Matches are grouped by the first character of the name (Hangul, English, Hanja, digit, other), each group sorted.
    private List<AccountContact> filterContacts(String query) {
        // Matching is done on the phone key, not the name. Contacts that have no name are dropped
        // even when their number matches.
        List<AccountContact> result = new ArrayList<>();

        List<AccountContact> hangul_match = new ArrayList<>();
        List<AccountContact> english_match = new ArrayList<>();
        List<AccountContact> hanja_match = new ArrayList<>();
        List<AccountContact> num_match = new ArrayList<>();
        List<AccountContact> other_match = new ArrayList<>();

        AccountContact contact;
        char phone_first = 0;
        for (String key : contacts.keySet()) {
            if (!matchKeyword(key, query)) {
                continue;
            }

            contact = contacts.get(key);
            if (contact == null || contact.getName() == null) {
                continue;
            }

            phone_first = contact.getName().charAt(0);
            if (SoundSearcher.isHangul(phone_first)) {
                hangul_match.add(contact);
            } else if (SoundSearcher.isEng(phone_first)) {
                english_match.add(contact);
            } else if (SoundSearcher.isHanja(phone_first)) {
                hanja_match.add(contact);
            } else if (SoundSearcher.isNum(phone_first)) {
                num_match.add(contact);
            } else {
                other_match.add(contact);
            }
        }

        if (!hangul_match.isEmpty()) {
            sortContacts(hangul_match);
            result.addAll(hangul_match);
        }

        if (!english_match.isEmpty()) {
            sortContacts(english_match);
            result.addAll(english_match);
        }

        if (!hanja_match.isEmpty()) {
            sortContacts(hanja_match);
            result.addAll(hanja_match);
        }

        if (!num_match.isEmpty()) {
            sortContacts(num_match);
            result.addAll(num_match);
        }

        if (!other_match.isEmpty()) {
            sortContacts(other_match);
            result.addAll(other_match);
        }

        return result;
    }

    private String formattedNationalPhoneNumber(String src) {
        return PhoneNumberUtils.formattedNationalPhoneNumber(src);
    }

    // Reformats the entered digits for the SIM region and returns the new length.
    private int formatValues() {
        String formatted;
        // Before Lollipop, the formatter takes no region, so simRegionCode has no effect there. A
        // null result keeps the unformatted text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            formatted = android.telephony.PhoneNumberUtils.formatNumber(getValues(), simRegionCode);
        } else {
            formatted = android.telephony.PhoneNumberUtils.formatNumber(getValues());
        }
        if (formatted == null) {
            formatted = getValues();
        }

        // The list is rebuilt from the formatted string, so its size is the value the cursor logic
        // in addValue and deleteValues depends on.
        clearValues();

        int size = formatted.length();
        for (int i = 0; i < size; i++) {
            values.add(i, String.valueOf(formatted.charAt(i)));
        }

        return values.size();
    }

    /**
     * Always reports success with error code 0. The begin call's result code is not passed on.
     */
    private void notifyRequestSuccess(String virtualDialNumber, int resultCode) {
        if (getListener() != null) {
            getListener().onOicallRequestDone(true, virtualDialNumber, 0);
        }
    }

    private void notifySearchDone(List<AccountContact> contacts) {
        if (getListener() != null) {
            getListener().onSearchDone(contacts);
        }
    }

    /**
     * A result code of -1 means data holds an int error code. Any other code still counts as
     * failure, with -100041, unless the data has a group user whose call data is enabled.
     */
    private void onGroupInfoLoaded(int resultCode, Object data) {
        if (resultCode != -1) {
            boolean isSuccess = (data instanceof Api.GroupInfo.Data)
                    && (((Api.GroupInfo.Data) data).group_user != null)
                    && (((Api.GroupInfo.Data) data).group_user.oicall != null)
                    && (((Api.GroupInfo.Data) data).group_user.oicall.enabled);

            if (!isSuccess) {
                if (getListener() != null) {
                    getListener().onError(-100041);
                }
                return;
            }

            // Both objects are cloned so the model keeps its own copies of the response. If
            // cloning throws, the trace is printed and onSyncDone still fires.
            try {
                if (group != null) {
                    group = null;
                }
                group = ((Api.GroupInfo.Data) data).group.clone();

                if (groupUser != null) {
                    groupUser = null;
                }
                groupUser = ((Api.GroupInfo.Data) data).group_user.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            if (getListener() != null) {
                getListener().onSyncDone();
            }
        } else {
            if (getListener() != null) {
                getListener().onError((int) data);
            }
        }
    }

    private void onOicallRequestResult(String senderPhone, String groupId, int resultCode, Object data) {
        // On failure, data is cast to an int error code. For -4400 the message text is built from
        // the sender number and the group's stored call number, both in national format.
        if (resultCode != 0) {
            if (getListener() != null) {
                int result = (int) data;
                String virtualDialNumber = "";
                if (result == -4400) {
                    virtualDialNumber = String.format(getString(R.string.msg_err_invalid_delegator), formattedNationalPhoneNumber(senderPhone), formattedNationalPhoneNumber(OicallDB.getInstance().getGroupOicallPhoneNumberE164(groupId)));
                }
                getListener().onOicallRequestDone(false, virtualDialNumber, result);
            }
            return;
        }

        OicallLog log = data instanceof OicallLog ? (OicallLog) data : null;
        if (log == null) {
            return;
        }

        // While roaming, the E.164 virtual number is used, otherwise the request result's virtual
        // number. Each has a fixed fallback when it is empty.
        final String virtualDialNumber = NetworkUtil.isNetworkRoaming(getAppContext())
                ? isEmpty(log.virtual_e164) ? "+82255501234" : log.virtual_e164
                : isEmpty(log.req_result.virtual_num) ? "0255501234" : log.req_result.virtual_num;

        // The begin step uses the new log's tran_id, and the listener hears of success only after
        // the end and begin calls finish.
        putOicallBegin(groupId, log.tran_id, resultCode1 -> notifyRequestSuccess(virtualDialNumber, resultCode1));
    }

    private boolean isMobileHidden() {
        return group != null && group.ui != null && group.ui.hide_mobi_phone;
    }

    /**
     * Copies the current keys so LocalContactDB is queried with the numbers already cached from
     * account contacts.
     */
    private List<String> getContactKeys() {
        List<String> result = new ArrayList<>();
        if (contacts == null) {
            return result;
        }

        for (String key : contacts.keySet()) {
            result.add(key);
        }

        return result;
    }

    /**
     * Account contacts are cached first. Local entries are added after them, so on a shared key
     * the local entry replaces the account one.
     */
    private void loadContactsFromDb() {
        List<AccountContact> accountContacts = new ArrayList<>();
        accountContacts.addAll(AccountContactDB.getInstance().gets(MyAccount.getInstance().getId()));
        cacheContacts(accountContacts);

        Map<String, AccountContact> localContacts = LocalContactDB.getInstance().getUninsts(getContactKeys());
        putContacts(localContacts);

        // The main-thread hop runs an empty method, so nothing is notified when loading ends.
        executeMainThread(OitalkTelephoneModel::onContactsLoaded);
    }

    private void putContacts(Map<String, AccountContact> localContacts) {
        if (contacts == null) {
            return;
        }

        contacts.putAll(localContacts);
    }

    private void loadFromDB() {
        executeBackgroundThread(OitalkTelephoneModel.this::loadContactsFromDb);
    }

    /**
     * groupUser is loaded only when the group exists, so a missing group leaves both null.
     * onInitDone fires before the background contact load finishes.
     */
    private void loadGroup() {
        group = GroupDB.getInstance().get(groupId);
        if (group != null) {
            groupUser = GroupUserDB.getInstance().get(groupId, group.getGroupUserId());
        }

        // Must be set before any formatValues call, because the Lollipop-and-later formatter uses
        // it as the region.
        simRegionCode = DeviceUtil.getSimRegionCode(getAppContext());
        loadFromDB();

        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    private boolean matchKeyword(String key, String query) {
        return SoundSearcher.matchString(key, query);
    }

    /**
     * An empty query yields null rather than an empty list, and the result is delivered on the
     * main thread.
     */
    private void runSearch(String query) {
        final List<AccountContact> founds = isEmpty(query) ? null : filterContacts(query);
        executeMainThread(() -> notifySearchDone(founds));
    }

    private static void requestOicallBegin(String groupId, String OpenchatId, Callbacks.Callback1 callback, int resultCode) {
        ApiClient.getInstance().putOicallBegin(groupId, OpenchatId, (resultCode1, data) -> invokeCallback(callback, resultCode1, data));
    }

    /**
     * Splits the seconds into hours, minutes and seconds, and leaves out zero parts. Example: 3725
     * becomes 1 hour, 2 minutes and 5 seconds, with a space between each part. 3600 shows only
     * hours. 0 shows "0" with the seconds label.
     */
    private String formatRemainingTime(int remaining_sec) {
        int hours = remaining_sec / 3600;
        int rem_minutes = remaining_sec % 3600;
        int minutes = rem_minutes / 60;
        int seconds = rem_minutes % 60;

        StringBuilder result = new StringBuilder();

        if (hours > 0) {
            result.append(hours).append(getString(R.string.label_hours));
            if (minutes > 0 || seconds > 0) {
                result.append(" ");
            }
        }

        if (minutes > 0) {
            result.append(minutes).append(getString(R.string.label_min));
            if (seconds > 0) {
                result.append(" ");
            }
        }

        if (seconds > 0 || hours == 0 && minutes == 0) {
            result.append(seconds).append(getString(R.string.label_sec));
        }

        return result.toString();
    }

    /**
     * Lists of zero or one item are returned as they are. Longer lists are sorted by
     * AccountContact's own natural ordering.
     */
    private void sortContacts(List<AccountContact> contacts) {
        if (contacts == null || contacts.size() <= 1) {
            return;
        }

        Collections.sort(contacts);
    }
}
