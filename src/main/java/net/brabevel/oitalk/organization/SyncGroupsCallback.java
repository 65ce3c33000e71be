/*
 * Receives the remote group sync result, refills the fragment's groups and invitations from it,
 * and routes the outcome back to the fragment's caller on the UI thread. With result code 0 it
 * fetches badges first, going on through BadgeLoadCallback and BadgeDoneRunnable; with any other
 * code it posts SyncDoneRunnable at once. The flag passed along is computed from three DBManager
 * counts after the data is stored.
 */
package net.brabevel.oitalk.organization;

import java.util.List;

import androidx.annotation.NonNull;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiManager;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Invitation;
import net.brabevel.oitalk.database.DBManager;

class SyncGroupsCallback implements Callbacks.Callback3 {

    final OrganizationListV2Fragment organizationFragment;
    final Callbacks.Callback2 callback;

    SyncGroupsCallback(@NonNull OrganizationListV2Fragment organizationFragment,
                       @NonNull Callbacks.Callback2 callback) {

        this.organizationFragment = organizationFragment;
        this.callback = callback;
    }

    @Override
    public void onDone(int resultCode, final Object successOrErrorObject, Object resultObject) {

        Api.GroupInfos.Data data = null;
        if (resultCode == 0 && successOrErrorObject != null) {
            data = (Api.GroupInfos.Data) successOrErrorObject;
        }

        // Existing groups and invitations are cleared only when a payload arrived, so a failed
        // response keeps the previous data.
        if (data != null) {
            // 데이터가 있는 경우에만 초기화하고 다시 넣는다.
            this.organizationFragment.clearData();

            List<Group> groups = data.groups;
            if (groups != null) {
                this.organizationFragment.addGroupList(groups);
            }

            List<Group> requestJoinGroups = data.request_join_groups;
            if (requestJoinGroups != null && requestJoinGroups.size() > 0) {

                // Join-request groups are marked as waiting before they are stored; the fragment's
                // item click then offers to withdraw the request instead of opening the group.
                for (int i=0; i<data.request_join_groups.size(); i++) {
                    data.request_join_groups.get(i).isWaitingGroup = true;
                }
                this.organizationFragment.addGroupList(data.request_join_groups);
            }

            List<Invitation> invitations = data.invitations;
            if (invitations != null) {
                this.organizationFragment.addInvitations(invitations);
            }
        }

        // True when any of the three counts is positive: counts of 0, 0 and 1 give true, and all
        // zeros give false.
        final boolean isGroupListChanged =
                !(DBManager.getInstance().isTabCheck() <= 0 &&
                        DBManager.getInstance().getShopAndMiniEnabledCount() <= 0 &&
                        DBManager.getInstance().isExistWaitingGroups() <= 0);

        if (resultCode == 0) {

            ApiManager.getInstance()
                    .doGetBadges(App.getAccountId(),
                            new BadgeLoadCallback(this,
                                    resultCode,
                                    isGroupListChanged));
        } else {
            this.organizationFragment.runOnUiThread(new SyncDoneRunnable(this,
                    resultCode,
                    isGroupListChanged));
        }
    }
}
