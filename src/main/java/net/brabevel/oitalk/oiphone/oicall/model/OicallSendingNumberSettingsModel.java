/*
 * Keeps the state for choosing which number a group user's oicall calls go out from. The choices
 * are a list of senders registered by the administrator plus two fixed rows, and the chosen one is
 * sent to the server. init or restoreInstanceState reads the group id, loads the group, its group
 * user and the cached senders from local databases, sets the check state and calls onInitDone. The
 * item setters clear the other choices when one is checked. putOicallSender turns the choice into
 * a type and number, stores it locally on success and refreshes the group user before
 * onSettingsDone. syncData chains a group user request, a senders request and a local save of
 * registered numbers, ending in onSyncDone or onError.
 */
package net.brabevel.oitalk.oiphone.oicall.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Sender;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.database.OicallDB;
import net.brabevel.oitalk.oiphone.oicall.presenter.OicallSendingNumberSettingsContract;

public class OicallSendingNumberSettingsModel extends BaseModel<OicallSendingNumberSettingsContract.OnOicallSendingNumberSettingsListener> {
    private String groupId;
    private Group group;
    private GroupUser groupUser;

    private List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
    private List<Sender> senders = new ArrayList<>();

    /**
     * putOicallSender reads only row 0 and the sender checks; when neither is set it falls back to
     * the "officetel" type.
     */
    private boolean itemRow0Checked = false; /* 오아톡 앱사용  */
    private boolean itemRow1Checked = false; /* 매장대표번호  */

    public OicallSendingNumberSettingsModel(Context context) {
        super(context);
    }

    private void clearSenderChecks() {
        for (Sender sender: senders) {
            sender.setChecked(false);
        }
    }

    /**
     * Prefers the user id stored on the group and uses the loaded groupUser's _id only when group
     * is null; with both null the empty id goes on to the API calls.
     */
    private String getGroupUserId() {
        String id = "";
        if (null != group) {
            id = group.getGroupUserId();
        } else if (null != groupUser) {
            id = groupUser._id;
        }

        return id;
    }

    private void clearSections() {
        if (null != sections) {
            sections.clear();
        }
    }

    private void clearSenders() {
        if (null != senders) {
            senders.clear();
        }
    }

    /**
     * Returns the first checked sender, or null when none is checked, which sends putOicallSender
     * to the row-based types.
     */
    private Sender getCheckedSender() {
        Sender sender = null;
        for (Sender s: senders) {
            if (s.isChecked()) {
                sender = s;
                break;
            }
        }
        return sender;
    }

    private String getGroupOicallPhoneNumber() {
        return OicallDB.getInstance().getGroupOicallPhoneNumberE164(groupId);
    }

    /**
     * Replaces any existing sections with a single header section; getSections reads index 0 of
     * this list, so this must run before it.
     */
    private void addAdministratorSection() {
        clearSections();
        sections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_register_by_the_administrator), 0, -1, false, false, false));
    }

    /**
     * Refills senders from the OicallDB cache and then re-applies the check from the group user's
     * pre-registered number. It runs again after a successful senders request and from
     * revertChecked.
     */
    private void loadFromDB() {
        clearSenders();
        if (null != senders) {
            senders.addAll(OicallDB.getInstance().getGroupOicallSenders(groupId));
        }
        setChecked(getPreRegPhoneE164());
    }

    private void loadInitialData() {
        // The group is loaded first because the group user lookup needs its user id, and
        // loadFromDB needs the group user for the pre-registered number.
        group = GroupDB.getInstance().get(groupId);
        if (null != group) {
            groupUser = GroupUserDB.getInstance().get(groupId, group.getGroupUserId());
        }

        loadFromDB();

        addAdministratorSection();

        // Example: with an empty sender list and an officetel-type sender, row 0 ends unchecked
        // and row 1 checked. With senders present and an oicall-type sender, row 0 follows whether
        // the group has local oicall data, and row 1 is its opposite.
        if ((null != senders) && !(senders.isEmpty()) && isSenderOicallType()) {
            boolean existOicallData = OicallDB.getInstance().isExistGroupOicallData(groupId);
            setItemRow0Checked(existOicallData);
            setItemRow1Checked(!existOicallData);
        } else {
            setItemRow0Checked(false);
            setItemRow1Checked(isSenderOfficetelType());
        }

        DBManager.getInstance().insertOicallRegCheck(groupId);

        if (null != getListener()) {
            getListener().onInitDone();
        }
    }

    /**
     * resultCode and data are ignored, so any outcome of the group user refresh ends in
     * onSettingsDone.
     */
    private void notifySettingsDone(int resultCode, Object data) {
        if (null != getListener()) {
            getListener().onSettingsDone();
        }
    }

    private void handlePutSenderResult(String groupId, String phoneE164, String name, String groupUserId, int resultCode, Object data) {
        // -1 reports a fixed error code and stores nothing; every other code is treated as
        // success.
        if (resultCode == -1) {
            if (null != getListener()) {
                getListener().onError(-100038);
            }
            return;
        }

        // The number is stored under the caller's name before the group user is re-fetched, so
        // groupUser afterwards reflects the new sender.
        OicallDB.getInstance().insertRegPhoneNumber(groupId, phoneE164, name);
        requestGroupUser(groupUserId, (resultCode1, data1) -> notifySettingsDone(resultCode1, data1));
    }

    /**
     * The error code passed on is the data of the senders request.
     */
    private void handleSyncResult(String groupId, String groupUserId, Object fail, int resultCode, Object data) {
        // Only code 0 saves the registered numbers from the data just fetched; any other code is
        // reported with data cast to an int error code.
        if (resultCode == 0) {
            saveRegPhoneNumbers(groupId, groupUserId);

            if (null != getListener()) {
                getListener().onSyncDone();
            }
        } else {
            if (null != getListener()) {
                getListener().onError((int) data);
            }
        }
    }

    /**
     * Second step of syncData; fail holds the group user response data, which is cast to the error
     * code when this step fails.
     */
    private void handleSyncPrepareResult(String groupId, boolean isCallType, String officeTel, String groupUserId, int resultCode, Object fail) {
        if (resultCode == 0) { /* success */
            requestGroupSenders(groupId, isCallType, officeTel,
                    (resultCode1, data) -> handleSyncResult(groupId, groupUserId, fail, resultCode1, data)
                    );
        } else {
            if (null != getListener()) {
                getListener().onError((int) fail);
            }
        }
    }

    private void handleGroupSendersResult(Callbacks.Callback2 listener, int resultCode, Object data) {
        // With no listener set, nothing is reloaded and the passed callback is not called, so a
        // sync or settings chain stops here.
        if (null == getListener()) {
            return;
        }

        if (resultCode == 0) { /* success */
            loadFromDB();
        }

        if (null != listener) {
            listener.onDone(resultCode, data);
        }
    }


    private void handleGroupUserResult(Callbacks.Callback2 listener, int resultCode, Object data) {
        // groupUser is replaced only on success with GroupUser data; the callback gets the
        // original code and data in every case.
        if (resultCode == 0) { /* success */
            if (data instanceof GroupUser) {
                if (null != groupUser) {
                    groupUser = null;
                }
                groupUser = (GroupUser)data;
            }
        }

        if (null != listener) {
            listener.onDone(resultCode, data);
        }
    }


    /**
     * Reads the group and group user fresh from the database by the given ids and returns at the
     * first missing link. It writes each registered number that matches the sender type.
     */
    private void saveRegPhoneNumbers(String groupId, String groupUserId) {
        Group group = GroupDB.getInstance().get(groupId);

        if (null == group) {
            return;
        }

        GroupUser groupUser = GroupUserDB.getInstance().get(groupId, groupUserId);
        if (null == groupUser)          return;
        if (null == groupUser.oicall)   return;
        if (null == groupUser.oicall.sender)   return;

        // Officetel type stores the office number under the store label, then goes on to the
        // sender checks below.
        if (groupUser.oicall.sender.isOfficetelType()) {
            if (null == this.group.office) {
                return;
            }

            OicallDB.getInstance().insertRegPhoneNumber(this.group._id, this.group.office.tel_e164, getString(R.string.label_store_representative_number));
        }

        // Everything below needs at least one sender.
        if ((null == senders) || (senders.size() <= 0)) {
            return;
        }

        String phone_e164 = "";
        String name = "";
        String dbPhoneNumber = OicallDB.getInstance().getGroupOicallPhoneNumberE164(groupId);

        if (groupUser.oicall.sender.isOicallType()) {
            // Three cases: not call type with a non-empty representative number gives the
            // representative label; call type gives the office number; otherwise the first
            // sender's name and number are used.
            if (!isCallType() && !isEmpty(getOicallRepresentativeNumber())) {
                /* 오아톡 번호 */
                name = getString(R.string.label_oitalk_representative_number);
                phone_e164 = (isEmpty(dbPhoneNumber)) ? "+82200000000" : dbPhoneNumber;

            } else if (isCallType()) {
                /* 매장번호 */
                name = getString(R.string.label_store_representative_number);
                phone_e164 = (null != group.office) ? group.office.tel_e164 : "";
            } else {
                /* 첫 번째 발신번호 */
                try {
                    name = senders.get(0).name;
                    phone_e164 = senders.get(0).phone_e164;
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            // A row is inserted only when both the number and the name are non-empty; call type
            // without an office leaves the number empty.
            if (!isEmpty(phone_e164) && !isEmpty(name)) {
                OicallDB.getInstance().insertRegPhoneNumber(this.group._id, phone_e164, name);
            }

        } else if (groupUser.oicall.sender.isPreregType()) {
            /* 사전 등록 번호 */
            String pre_reg_phone_e164 = groupUser.oicall.sender.pre_reg_phone_e164;
            // Inserts once for each sender whose number equals the pre-registered one, so
            // duplicate senders insert repeatedly.
            for (Sender sender: senders) {
                if (null != pre_reg_phone_e164 && pre_reg_phone_e164.equals(sender.phone_e164)) {
                    name = sender.name;
                    phone_e164 = pre_reg_phone_e164;
                    OicallDB.getInstance().insertRegPhoneNumber(this.group._id, phone_e164, name);
                }
            }
        }
    }

    private void requestGroupSenders(String groupId, final boolean isCallType, final String officeTel, Callbacks.Callback2 listener) {
        ApiClient.getInstance().getGroupSenders(groupId,
                (resultCode, data) -> handleGroupSendersResult(listener, resultCode, data)
                );
    }


    private void requestGroupUser(String groupUserId, Callbacks.Callback2 listener) {
        ApiClient.getInstance().getGroupUser(groupUserId, (resultCode, data) -> handleGroupUserResult(listener, resultCode, data));
    }


    /* getter/setter */
    public String getGroupId() {
        return groupId;
    }

    /**
     * Formats an E.164 number into national form through PhoneNumberUtils.
     */
    public String getNationalPhoneNumber(String phoneNumberE164) {
        return PhoneNumberUtils.formattedNationalPhoneNumber(phoneNumberE164);
    }

    /**
     * Empty when the group or its office is missing.
     */
    public String getOfficeTel() {
        if ((null != group) && (null != group.office)) {
            return PhoneNumberUtils.formattedNationalPhoneNumber(group.office.tel_e164);
        }

        return "";
    }

    public String getOicallRepresentativeNumber() {
        return PhoneNumberUtils.formattedNationalPhoneNumber(getGroupOicallPhoneNumber());
    }

    /**
     * Empty when any link is missing; setChecked treats an empty number as "check the first
     * sender".
     */
    public String getPreRegPhoneE164() {
        if ((null != groupUser) && (null != groupUser.oicall) && (null != groupUser.oicall.sender)) {
            return groupUser.oicall.sender.pre_reg_phone_e164;
        }

        return "";
    }

    /**
     * Returns a new one-element list holding the first section with its position reset to 0, so
     * init or restoreInstanceState must have filled sections first.
     */
    public List<SectionedRecyclerViewAdapter.Section> getSections() {
        List<SectionedRecyclerViewAdapter.Section> n_sections = new ArrayList<>();
        SectionedRecyclerViewAdapter.Section section = sections.get(0);
        section.setPosition(0);
        n_sections.add(section);
        return n_sections;
    }

    public String getSenderType() {
        if ((null != groupUser) && (null != groupUser.oicall) && (null != groupUser.oicall.sender)) {
            return groupUser.oicall.sender.type;
        }

        return "";
    }

    /**
     * Returns the model's own list, so loadFromDB refills what callers hold; after uninit it is
     * null.
     */
    public List<Sender> getSenders() {
        return senders;
    }


    /* override BaseModel */
    @Override
    public void init(Intent intent) {
        super.init(intent);

        // The key "group_id" is the same one saveInstanceState writes and restoreInstanceState
        // reads.
        groupId = getIntentStr(intent, "group_id");

        loadInitialData();
    }

    public boolean isCallType() {
        return (null != group) && (group.isCallType());
    }

    public boolean isItemRow0Checked() {
        return itemRow0Checked;
    }

    public boolean isItemRow1Checked() {
        return itemRow1Checked;
    }

    public boolean isSenderOfficetelType() {
        if (null == groupUser)                              return false;
        if (null == groupUser.oicall)                       return false;
        if (null == groupUser.oicall.sender)                return false;
        if (!groupUser.oicall.sender.isOfficetelType())     return false;

        return true;
    }

    public boolean isSenderOicallType() {
        if (null == groupUser)                              return false;
        if (null == groupUser.oicall)                       return false;
        if (null == groupUser.oicall.sender)                return false;
        if (!groupUser.oicall.sender.isOicallType())        return false;

        return true;
    }

    public boolean isSenderPreregType() {
        if (null == groupUser)                              return false;
        if (null == groupUser.oicall)                       return false;
        if (null == groupUser.oicall.sender)                return false;
        if (!groupUser.oicall.sender.isPreregType())        return false;

        return true;
    }

    /**
     * The type comes from the UI: a checked sender gives "prereg", else row 0 gives "oicall", else
     * "officetel". The number for the row cases follows the rows as well. Both
     * values are fixed before the async call.
     */
    public void putOicallSender(String name) {
        // Values are read into locals here because the lambda runs after the request finishes.
        String groupId = getGroupId();
        String groupUserId = getGroupUserId();
        String phoneNumberE164;
        String type;

        Sender sender = getCheckedSender();
        // Example: no sender checked and row 0 set gives "oicall" with the database representative
        // number; neither set gives "officetel" with the office number, or "" when the group has
        // no office.
        type = (null != sender) ? "prereg" : (isItemRow0Checked()) ? "oicall" : "officetel";
        phoneNumberE164 = (null != sender) ? sender.phone_e164 : (isItemRow0Checked()) ? getGroupOicallPhoneNumber()
                : ((null != group) && (null != group.office)) ? group.office.tel_e164 : "";

        ApiClient.getInstance().putOicallSender(groupUserId, type, phoneNumberE164,
                (resultCode, data) -> handlePutSenderResult(groupId, phoneNumberE164, name, groupUserId, resultCode, data));
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);

        // Defaults to "" when the key is absent, then reloads everything from the database as init
        // does.
        groupId = savedInstanceState.getString("group_id", "");

        loadInitialData();
    }

    /**
     * Drops unsaved UI choices by reloading senders from the cache and recomputing the rows with
     * the same rule as loadInitialData.
     */
    public void revertChecked() {
        loadFromDB();

        if ((null != senders) && !(senders.isEmpty()) && isSenderOicallType()) {
            boolean existOicallData = OicallDB.getInstance().isExistGroupOicallData(groupId);
            setItemRow0Checked(existOicallData);
            setItemRow1Checked(!existOicallData);
        } else {
            setItemRow0Checked(false);
            setItemRow1Checked(isSenderOfficetelType());
        }
    }

    @Override
    public void saveInstanceState(Bundle savedInstanceState) {
        super.saveInstanceState(savedInstanceState);

        savedInstanceState.putString("group_id", groupId);
    }

    public void setChecked(String phoneNumberE164) {
        // With an empty number, the first sender is checked and both rows are cleared when the
        // list is not empty; an empty list leaves everything unchanged.
        if (isEmpty(phoneNumberE164)) {
            if (senders.size() > 0) {
                senders.get(0).setChecked(true);
                setItemRow0Checked(false); /* 오아톡 앱사용 unchecked */
                setItemRow1Checked(false); /* 매장대표번호 unchecked */
            }
            return;
        }

        // Each sender is checked only if its number matches exactly. Example: "+8210..." matching
        // the second sender checks only that one and clears both rows; with no match, the rows
        // keep their values.
        for (Sender sender: senders) {
            boolean checked = phoneNumberE164.equals(sender.phone_e164);
            sender.setChecked(checked);

            if (checked) {
                setItemRow0Checked(false);
                setItemRow1Checked(false);
            }
        }
    }

    /**
     * Checking row 0 clears row 1 and every sender check; unchecking clears only row 0.
     */
    public void setItem0Checked(boolean checked) {
        setItemRow0Checked(checked);

        if (checked) {

            /* 매장대표번호 */
            setItemRow1Checked(false);

            clearSenderChecks();
        }
    }

    /**
     * Mirrors setItem0Checked: checking row 1 clears row 0 and every sender check.
     */
    public void setItem1Checked(boolean checked) {
        setItemRow1Checked(checked);

        if (checked) {

            /* 오아톡번호 */
            setItemRow0Checked(false);

            /* 관리자 등록 번호 unchecked */
            clearSenderChecks();
        }
    }

    public void setItemRow0Checked(boolean checked) {
        itemRow0Checked = checked;
    }

    public void setItemRow1Checked(boolean checked) {
        itemRow1Checked = checked;
    }

    /**
     * The ids, call type and office number are captured at call time and passed along the
     * three-step chain. The chain is: group user request, then senders request, then the local
     * save.
     */
    public void syncData() {
        String groupId = getGroupId();
        String groupUserId = getGroupUserId();
        final boolean isCallType = isCallType();
        final String officeTel = getOfficeTel();

        requestGroupUser(groupUserId,
                (resultCode, data) -> handleSyncPrepareResult(groupId, isCallType, officeTel, groupUserId,resultCode, data));
    }

    @Override
    public void uninit() {
        // After this, sections and senders are null, which is why clearSections, clearSenders,
        // loadFromDB and saveRegPhoneNumbers check them for null.
        group = null;
        groupUser = null;

        clearSections();
        sections = null;

        clearSenders();
        senders = null;

        super.uninit();
    }
}
