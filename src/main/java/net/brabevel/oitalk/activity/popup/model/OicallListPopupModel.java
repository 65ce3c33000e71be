/*
 * Builds the sorted group list shown in the call list popup and answers the presenter's questions
 * about each group. The list is read from local storage. OicallDB supplies a representative value
 * that GroupDB turns into groups. Both init and restoreInstanceState reload the list and then call
 * onInitDone on the same thread. The other calls read registration state from OicallDB and
 * DBManager or a preference flag, or ask ApiClient for a group's senders.
 */
package net.brabevel.oitalk.activity.popup.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.activity.WIN_NAME;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.activity.popup.presenter.OicallListPopupContract;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.OicallDB;

public class OicallListPopupModel extends BaseModel<OicallListPopupContract.OnOicallListPopupListener> {
    /**
     * Shared with the presenter through getGroups, so it is refilled in place rather than
     * replaced.
     */
    private final List<Group> groups = new ArrayList<>();

    public OicallListPopupModel(Context context) {
        super(context);
    }

    /**
     * Sorts after appending, using Group's natural ordering, so the list is ordered whatever order
     * the database returns.
     */
    private void addGroups(List<Group> groupItems) {
        groups.addAll(groupItems);
        Collections.sort(groups);
    }

    /**
     * Callers may pass a null callback, in which case the result is dropped.
     */
    private static void dispatchCallback(Callbacks.Callback2 callback, int result, Object data) {
        if (callback == null) return;

        callback.onDone(result, data);
    }

    private void clear() {
        groups.clear();
    }

    /**
     * Clears first so that a second load from init or restore does not duplicate entries.
     */
    private void loadGroups() {
        clear();
        addGroups(
                GroupDB.getInstance()
                        .getOicalls(
                                OicallDB
                                        .getInstance()
                                        .getOicallRepresentative()));
    }

    public void getGroupSenders(String groupId, Callbacks.Callback2 callback) {
        ApiClient.getInstance().getGroupSenders(groupId, (result, data) ->
                dispatchCallback(callback, result, data));
    }

    public List<Group> getGroups() {
        return groups;
    }

    /**
     * Only the exact stored name "OiphoneContactsActivity" maps to OI_CONTACT; any other stored
     * name gives OI_PHONE.
     */
    public WIN_NAME getOicallWinName(String groupId) {
        String win = OicallDB.getInstance().getLastDisplay(groupId);
        if (win.equals("OiphoneContactsActivity")) {
            return WIN_NAME.OI_CONTACT;
        } else {
            return WIN_NAME.OI_PHONE;
        }
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        loadGroups();
        // The listener may not be set yet, so the notification is skipped when it is absent.
        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    /**
     * The footer is hidden once the representative selection preference is set.
     */
    public boolean isFooterVisible() {
        return !PreferenceUtil.getInstance().isOicallRepresentativeSelection();
    }

    public boolean isNoRegisterSenders(String groupId) {
        return !DBManager.getInstance().isExistOiCallRegCheck(groupId);
    }

    public boolean isRegisteredOicall(String groupId) {
        return OicallDB.getInstance().isExistRegPhoneNumber(groupId);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);

        loadGroups();
        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
    }

    @Override
    public void uninit() {
        super.uninit();
    }
}
