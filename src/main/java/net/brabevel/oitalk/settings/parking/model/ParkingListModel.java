/*
 * Loads the parking groups from the local database, splits them into shop-type and other groups,
 * sorts each part, and presents them as one list with shops first and a header for each non-empty
 * part. init builds the headers, loads in the background, reports onInitDone and then starts a
 * server sync. After each sync the groups are reloaded from the database and onRefreshDone
 * follows. Both group lists are replaced only in the block posted to the main thread.
 */
package net.brabevel.oitalk.settings.parking.model;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.settings.parking.presenter.ParkingListContract;

public class ParkingListModel extends BaseModel<ParkingListContract.OnParkingListListener> {
    private List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
    private List<Group> shopGroups = new ArrayList<>();
    private List<Group> groupList = new ArrayList<>();

    public ParkingListModel(Context context) {
        super(context);
    }

    private void clearGroups() {
        // The null checks mean a background load that finishes after uninit changes nothing.
        if (shopGroups != null) shopGroups.clear();
        if (groupList != null) groupList.clear();
    }

    private void buildSections() {
        // Index 0 is the shop header and index 1 the group header; getSections reads them by these
        // indexes.
        sections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_shop), 0, 0, true, false, false));
        sections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_group), 0, 0, true, false, false));
    }

    private void finishInit() {
        if (getListener() != null) getListener().onInitDone();
        // Local data is reported first, and then a server sync is started.
        refresh();
    }

    private static void invokeCallback(Callbacks.Callback0 callback)  {
        if (callback != null) callback.onDone();
    }

    /**
     * Runs on a background thread. The groups are loaded and sorted here, then the lists are
     * cleared and refilled and the callback is run on the main thread. Sorting requires Group to
     * be Comparable.
     */
    private void loadGroups(Callbacks.Callback0 callback) {
        List<Group> shops = new ArrayList<>();
        List<Group> others = new ArrayList<>();

        List<Group> groups = GroupDB.getInstance().getParkings();
        for (Group group : groups) {
            if (group.isShopType()) {
                shops.add(group);
            } else {
                others.add(group);
            }
        }

        // Each part is sorted on its own, so shops stay ahead of other groups whatever their sort
        // order.
        Collections.sort(shops);
        Collections.sort(others);

        executeMainThread(() -> {
            clearGroups();
            if (shopGroups != null) shopGroups.addAll(shops);
            if (groupList != null) groupList.addAll(others);
            invokeCallback(callback);
        });
    }

    private void loadGroupsInBackground(Callbacks.Callback0 callback) {
        executeBackgroundThread(() -> loadGroups(callback));
    }

    /**
     * Returns clones with shops first and then the other groups, the order getSections positions
     * its headers for; a group whose clone fails is logged and left out.
     */
    public List<Group> getItems() {
        List<Group> groups = new ArrayList<>();

        for (Group group : shopGroups) {
            try {
                groups.add(group.clone());
            } catch (CloneNotSupportedException ex) {
                ex.printStackTrace();
            }
        }

        for (Group group : groupList) {
            try {
                groups.add(group.clone());
            } catch (CloneNotSupportedException ex) {
                ex.printStackTrace();
            }
        }

        Debug.trace("+++++++++ parking list item count = " + groups.size());
        return groups;
    }

    public List<SectionedRecyclerViewAdapter.Section> getSections() {
        List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();

        int shopCount = shopGroups.size();
        int groupCount = groupList.size();

        // The shop header keeps the position it was built with.
        if (shopCount > 0) sections.add(this.sections.get(0));
        if (groupCount > 0) {
            SectionedRecyclerViewAdapter.Section section = this.sections.get(1);
            // The group header follows the shops: with 3 shops and 2 other groups it sits at
            // position 3, and with no shops at position 0.
            section.setPosition(shopCount);
            sections.add(section);
        }

        return sections;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        buildSections();
        loadGroupsInBackground(() -> finishInit());
    }

    public void onAgreeResult(Intent data) {
        String groupId = getIntentStr(data, "group_id");
        // mode defaults to -1 when the result carries none.
        int agreeMode = data.getIntExtra("mode", -1);

        if (getListener() != null) getListener().onAgreeDone(groupId, agreeMode);
    }

    public void refresh() {
        syncGroups();
    }

    /**
     * Reloads from the database only, without a server request.
     */
    public void reload() {
        loadGroupsInBackground(() -> notifyInitDone());
    }

    private void notifyInitDone() {
        if (getListener() != null) getListener().onInitDone();
    }

    private void finishRefresh() {
        endSyncing();
        if (getListener() != null) getListener().onRefreshDone();
    }

    private void onGroupsSynced(int resultCode, Object data) {
        if (getListener() == null) {
            // finishRefresh will not run on this path, so the syncing flag is cleared here.
            endSyncing();
            return;
        }

        // The result code is not checked, so the database is reloaded after failed requests as
        // well.
        loadGroupsInBackground(() -> finishRefresh());
    }

    public void syncGroups() {
        // Blocks overlapping requests. The flag is cleared in finishRefresh, or at once when no
        // listener is attached.
        if (!isSyncing()) {
            beginSyncing();
            ApiClient.getInstance().getGroups("", "", (r, d) -> onGroupsSynced(r, d));
        }
    }

    @Override
    public void uninit() {
        // Clearing and nulling the lists makes a later main-thread block from loadGroups skip its
        // updates.
        if (sections != null) sections.clear();
        sections = null;

        if (shopGroups != null) shopGroups.clear();
        shopGroups = null;

        if (groupList != null) groupList.clear();
        groupList = null;

        super.uninit();
    }
}
