/*
 * Holds the oicall groups shown on the representative settings screen, together with their checked
 * state. init reloads the groups from GroupDB and marks those whose _id is in the representative
 * list stored in OicallDB, then sorts them and notifies the listener. toggle flips a group's check
 * and save writes the checked ids back. settings builds a summary message on a background thread
 * and delivers it on the main thread. uninit clears the list and sets it to null, so the methods
 * that iterate groups are only usable before it.
 */
package net.brabevel.oitalk.settings.oicall.model;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.OicallDB;
import net.brabevel.oitalk.settings.oicall.presenter.RepresentativeOicallSettingsListContract;

public class RepresentativeOicallSettingsListModel extends BaseModel<RepresentativeOicallSettingsListContract.OnRepresentativOicallSettingsListListener> {

    private List<Group> groups = new ArrayList<>();

    public RepresentativeOicallSettingsListModel(Context context) {
        super(context);
    }

    private void populateGroups(List<Group> items, List<String> checkedGroups) {
        for (Group item : items) {
            // Only ever sets checked to true; a group not in the stored list keeps whatever state
            // it already carries.
            if (checkedGroups != null && checkedGroups.contains(item._id)) {
                item.setChecked(true);
            }
            if (groups != null) {
                groups.add(item);
            }
        }
        sortGroups(groups);
    }

    private void clearGroups() {
        if (groups != null) {
            groups.clear();
        }
    }

    private void notifyInitDone() {
        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    private void notifySettingsDone(String message) {
        if (getListener() != null) {
            getListener().onSettingsDone(message);
        }
    }

    private void loadOicalls(Callbacks.Callback0 callback0) {
        // Clearing first keeps a repeated init from appending duplicate groups.
        clearGroups();
        populateGroups(GroupDB.getInstance().getOicalls(), OicallDB.getInstance().getOicallRepresentative());
        if (callback0 != null) {
            callback0.onDone();
        }
    }

    private void sortGroups(List<Group> groups) {
        if (groups == null || groups.size() <= 1) {
            return;
        }
        Collections.sort(groups);
    }

    public List<Group> getItems() {
        List<Group> clones = new ArrayList<>();
        // Returns group.clone() results in a new list; a group whose clone throws
        // CloneNotSupportedException is left out and only its stack trace is printed.
        for (Group group : groups) {
            try {
                clones.add(group.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return clones;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        loadOicalls(() -> {
            notifyInitDone();
        });
    }

    public void save() {
        List<String> checked = new ArrayList<>();
        for (Group group : groups) {
            if (!group.isChecked()) {
                continue;
            }
            checked.add(group._id);
        }
        // The whole checked id list is passed, even when it is empty.
        OicallDB.getInstance().insertOicallRepresentative(checked);
        // The selection preference is only ever set to true here, never cleared.
        if (!checked.isEmpty()) {
            PreferenceUtil.getInstance().setOicallRepresentativeSelection(true);
        }
    }

    public void settings() {
        executeBackgroundThread(() -> {
            StringBuilder sb = new StringBuilder();
            int count = 0;
            for (Group group : groups) {
                if (!group.isChecked()) {
                    continue;
                }
                count++;
                // Example: checked groups A then B give "A, B"; the separator goes before every
                // name after the first.
                if (count > 1) {
                    sb.append(", ");
                }
                sb.append(group.getName());
            }
            String message;
            // With nothing checked, a separate no-selection message is used instead of the
            // formatted one.
            if (count > 0) {
                message = String.format(getString(R.string.msg_representative_oicall_settings_selected), sb.toString());
            } else {
                message = getString(R.string.msg_representative_oicall_no_selected);
            }
            // The result is handed back on the main thread because the listener goes on to update
            // the view.
            executeMainThread(() -> {
                notifySettingsDone(message);
            });
        });
    }

    public void toggle(String oicallId) {
        for (Group group : groups) {
            // Only the first group with a matching _id is flipped; an unknown id changes nothing.
            if (!group._id.equals(oicallId)) {
                continue;
            }
            group.setChecked(!group.isChecked());
            break;
        }
    }

    @Override
    public void uninit() {
        if (groups != null) {
            groups.clear();
        }
        groups = null;
        super.uninit();
    }
}
