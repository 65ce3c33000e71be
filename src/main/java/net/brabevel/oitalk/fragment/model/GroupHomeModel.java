/*
 * Backs a group home screen by restoring the selected group from saved state, answering questions
 * about the group and the current user's membership in it, and opening the group against the
 * server. Opening is a chain: local settings are reconciled in one database transaction, the group
 * is opened remotely, departments are refreshed, then members are synced page by page and, when
 * oicall is enabled, senders are fetched; each step starts only after the previous callback
 * succeeds. The listener receives progress, badge, init and open results, and the group field is
 * shared by all of these steps.
 */
package net.brabevel.oitalk.fragment.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.BadgesWorker;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.api.model.Policy;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.DepartmentDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.database.OicallDB;
import net.brabevel.oitalk.database.SyncDateDB;
import net.brabevel.oitalk.fragment.presenter.GroupHomeContract;
import net.brabevel.oitalk.group.GroupTabType;

public class GroupHomeModel extends BaseModel<GroupHomeContract.OnGroupHomeListener> {
    /**
     * Restored from saved state; a non-empty type marks a pending sec notice until removeSecNotice
     * clears it.
     */
    private Payload.Sec sec;
    private Group group;
    /**
     * Id restored from saved state, used by getGroupId only while group is null.
     */
    private String groupId;
    /**
     * Paging cursor for member sync, reset to 0 by getGroupUserSync before each sync run and
     * advanced by 5000 per full page.
     */
    private int userOffset = 0;

    public GroupHomeModel(Context context) {
        super(context);
    }

    @Override
    public void init(Intent argument) {
        super.init(argument);
    }

    public void getBadges() {
        // The listener is told only when the badge worker reports a change, and always on the main
        // thread.
        BadgesWorker.getInstance().getBadges((isChanged, nRet) -> {
            if (!isChanged) return;
            executeMainThread(() -> {
                if (getListener() == null) return;
                getListener().onBadgesDone();
            });
        });
    }

    /**
     * With no saved state nothing is restored, yet the listener is still notified with a null
     * child tab type.
     */
    public void init(Bundle savedInstanceState) {
        GroupTabType childTabType = null;
        if (savedInstanceState != null) {
            groupId = savedInstanceState.getString("group_id", "");
            group = GroupDB.getInstance().get(groupId);
            childTabType = (GroupTabType) savedInstanceState.getSerializable("child_tab_type");
            sec = savedInstanceState.getParcelable("sec");
        }
        if (getListener() != null)
            getListener().onInitDone(childTabType);
    }

    public boolean isSecNotice() {
        return sec != null && !isEmpty(sec.type);
    }

    public Group getGroup() {
        return group;
    }

    public String getGroupId() {
        // Prefers the loaded group's id and falls back to the restored id, so callers get an id
        // before the group row is loaded.
        return group != null ? group._id : groupId;
    }

    public String getGroupUserId() {
        Account account = getGroupUser();
        return account != null ? account._id : "";
    }

    /**
     * Uses the id carried by the given group first and only then looks up the current account's
     * member record in the local database.
     */
    public String getGroupUserId(Group group) {
        String groupUserId = group != null ? group.getGroupUserId() : "";
        if(!isEmpty(groupUserId)) {
            return groupUserId;
        }
        Account account = getGroupUser();
        return account != null ? account._id : "";
    }

    public GroupUser getGroupUser() {
        // Looks up the current account's membership in whichever group getGroupId resolves to.
        return GroupUserDB.getInstance().findByAccId(getGroupId(), MyAccount.getInstance().getId());
    }

    public GroupUser getGroupUser(String groupUserId) {
        return GroupUserDB.getInstance().get(getGroupId(), groupUserId);
    }

    /**
     * A local member record decides alone, even if its policy is null; the group-level flag is
     * consulted only when no member record exists.
     */
    public boolean isUserPolicyShownOrg() {
        GroupUser groupUser = getGroupUser();
        if (groupUser != null) {
            Policy policy = groupUser.policy;
            return (policy != null && policy.shown_org > 0);
        } else if (getGroup() != null && getGroup().isUserPolicyShownOrg()) {
            return true;
        } else {
            return false;
        }
    }

    public int getGroupUserTotalCount() {
        // Returns 0 without querying when no group id is known.
        return isEmpty(getGroupId()) ? 0 : DBManager.getInstance().getGroupUserTotalCount(getGroupId());
    }

    public void openGroup(Callbacks.Callback0 done) {
        // Without a loaded group the listener gets a failed open and no background work starts.
        Group oldGroup = getGroup();
        if (oldGroup == null) {
            if (getListener() != null)
                getListener().onOpenGroupDone(false, false);
            return;
        }
        String groupId = oldGroup._id;
        boolean bPlus = oldGroup.isPlus();
        // The group's shown_org value is compared with the one stored in GroupDB; a difference
        // means the member list and departments must be rebuilt.
        int shownOrg = oldGroup.getUserPolicyShownOrg();
        boolean hideMobi = GroupDB.getInstance().getHideMobi(groupId);
        boolean isPolicyChanged = shownOrg != GroupDB.getInstance().getShownOrg(groupId);
        boolean isHideMobiChanged = hideMobi != oldGroup.isHideMobiPhone();
        // An empty sync date requests a full member list: plus groups and changed policies never
        // use the stored incremental date.
        String syncDate = (bPlus || isPolicyChanged) ? "" : GroupUserDB.getInstance().getSyncDate(groupId);
        String finalSyncDate = syncDate;

        // Runs done at once, on the caller's thread and before any background work, when a
        // non-plus group will do a full sync or when the group itself has no stored sync date.
        if (done != null && ((!bPlus && (isEmpty(finalSyncDate) || isPolicyChanged)) || isEmpty(SyncDateDB.getInstance().getGroupSyncDate(groupId))))
            done.onDone();

        executeBackgroundThread(() -> {
            Debug.trace("+++++ isPolicyChanged = " + isPolicyChanged);
            // Must finish before requestOpenGroup, which reads the sync date that this step may
            // reset to empty.
            if (isPolicyChanged || isHideMobiChanged) {
                updateGroupSettingsInDb(groupId, shownOrg, isPolicyChanged, hideMobi, oldGroup.isHideMobiPhone());
            }

            requestOpenGroup(groupId, (nRet4, ret4) -> {
                if (nRet4 != 0) {
                    if (getListener() != null) getListener().onOpenGroupDone(false, false);
                    return;
                }

                Api.GroupOpenInfos.Data groupOpenInfos = ret4 instanceof Api.GroupOpenInfos.Data
                        ? (Api.GroupOpenInfos.Data) ret4 : null;
                // Both comparisons read the group field before setGroup replaces it, so they
                // compare the previously loaded group with the server's copy.
                boolean isPolicyChanged2 = isUrlOrPatternChanged(groupOpenInfos != null ? groupOpenInfos.group : null);
                boolean isGroupTypeChanged2 = isGroupTypeChanged(groupOpenInfos != null ? groupOpenInfos.group : null);

                // Reloads the group from GroupDB, which is expected to hold the data just stored
                // by the open request.
                setGroup(GroupDB.getInstance().get(groupId));
                loadDepartments(getGroup(), nRet -> {
                    // Plus groups and failed department loads skip member sync and report straight
                    // away.
                    if (!bPlus && nRet == 0) {
                        getGroupUserSync(groupId, finalSyncDate, nRet2 -> {
                            // Senders are fetched only for oicall-enabled groups after a
                            // successful member sync; their result code does not change what the
                            // listener receives.
                            if (getGroup().isOicallEnabled() && nRet2 == 0) {
                                getGroupSenders(groupId, nRet3 -> {
                                    if (getListener() != null)
                                        getListener().onOpenGroupDone(isPolicyChanged2, isGroupTypeChanged2);
                                });
                            } else {
                                if (getListener() != null)
                                    getListener().onOpenGroupDone(isPolicyChanged2, isGroupTypeChanged2);
                            }
                        });
                    } else {
                        if (getListener() != null)
                            getListener().onOpenGroupDone(isPolicyChanged2, isGroupTypeChanged2);
                    }
                });
            });
        });
    }

    public void removeSecNotice() {
        sec = null;
    }

    public boolean isPlus() {
        return (group != null) && group.isPlus();
    }

    public boolean isReadOnly() {
        return (group != null) && group.isReadOnly();
    }

    public void setGroup(Group group) {
        // Attaching the member record makes later reads of group.group_user reflect the current
        // account's membership in the new group.
        this.group = group;
        GroupUser groupUser = getGroupUser();
        if (groupUser != null) {
            this.group.group_user = groupUser;
        }
    }

    @Override
    public void saveInstanceState(Bundle outBundle) {
        super.saveInstanceState(outBundle);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    private boolean isUrlOrPatternChanged(Group newGroup) {
        // One side null counts as a change; otherwise the url or the pattern name differing
        // counts.
        if ((group != null && newGroup == null) || (group == null && newGroup != null)) {
            return true;
        }
        return !group.getUrl().equals(newGroup.getUrl()) || !group.getPatternName().equals(newGroup.getPatternName());
    }

    /**
     * Reports a change when presence differs or when the guest, plus or ad flag differs between
     * the old and new group.
     */
    private boolean isGroupTypeChanged(Group newGroup) {
        if ((group != null && newGroup == null) || (group == null && newGroup != null)) {
            return true;
        }
        if ((group.isGuest() && !newGroup.isGuest()) || (!group.isGuest() && newGroup.isGuest())) {
            return true;
        }
        if ((group.isPlus() && !newGroup.isPlus()) || (!group.isPlus() && newGroup.isPlus())) {
            return true;
        }
        return (group.isAd() && !newGroup.isAd()) || (!group.isAd() && newGroup.isAd());
    }

    private void getGroupUserSync(String groupId, String syncDate, Callbacks.Callback1 done) {
        // A sync date older than 180 days forces a full resync
        String filteredSyncDate = DateUtil.isOverDay(syncDate, 180) ? "" : syncDate;
        userOffset = 0;
        clearGroupDataIfNeeded(groupId, isEmpty(filteredSyncDate), () -> syncGroupUsers(groupId, filteredSyncDate, done, syncDate));
    }

    private void updateGroupSettingsInDb(
            String groupId,
            int shownOrg,
            boolean isPolicyChanged,
            boolean hideBefore,
            boolean hideAfter
    ) {
        // All changes are committed together; if any step throws, setTransactionSuccessful is
        // skipped before endTransaction runs.
        try {
            DBManager.getInstance().beginTransaction();
            if (isPolicyChanged) {
                String lastDisplay = OicallDB.getInstance().getLastDisplay(groupId);
                // The last display setting is kept only when it is one of the two named values;
                // any other value is deleted.
                if (!lastDisplay.equals("oitalkcontactinfo") && !lastDisplay.equals("oitalktelephone")) {
                    OicallDB.getInstance().deletedLastDisplay(groupId);
                }
                GroupUserDB.getInstance().deleteDepartments(groupId);
                GroupDB.getInstance().insertShownOrg(groupId, shownOrg, false);
            }
            // hideBefore is the value read from GroupDB and hideAfter the group's current flag;
            // the stored value is rewritten unless both are true.
            if (!(hideBefore && hideAfter)) {
                GroupDB.getInstance().insertHideMobi(groupId, hideAfter, false);
            }
            // Members are dropped and the sync date emptied when the policy changed or mobile
            // hiding was turned off, forcing the next sync to refetch everything.
            if (isPolicyChanged || (hideBefore && !hideAfter)) {
                GroupUserDB.getInstance().deleteGroupUsers(groupId);
                GroupUserDB.getInstance().insertSyncDate(groupId, "");
            }
            DBManager.getInstance().setTransactionSuccessful();
        } finally {
            DBManager.getInstance().endTransaction();
        }
    }

    private void clearGroupDataIfNeeded(String groupId, boolean shouldClear, Callbacks.Callback0 proceed) {
        // When nothing is cleared, proceed runs directly on the caller's thread; after clearing it
        // runs on the main thread.
        if (!shouldClear) {
            if (proceed != null) proceed.onDone();
            return;
        }
        executeBackgroundThread(() -> {
            // The current account's own member row survives so getGroupUser keeps working during
            // the full resync.
            GroupUserDB.getInstance().deleteGroupUsersExcludeOneSelf(groupId, MyAccount.getInstance().getId());
            GroupUserDB.getInstance().deleteDepartments(groupId);
            GroupUserDB.getInstance().deleteSyncDate(groupId);
            executeMainThread(() -> {
                if (proceed != null) proceed.onDone();
            });
        });
    }

    private void cleanDepartmentsInBackground(String groupId, List<Department> departments, Callbacks.Callback0 proceed) {
        executeBackgroundThread(() -> {
            // With no department list from the server, nothing is deleted but proceed still runs.
            if (departments != null) {
                DepartmentDB.getInstance().deleteUnknownDepartments(groupId, departments);
            }
            executeMainThread(() -> {
                if (proceed != null) proceed.onDone();
            });
        });
    }

    private void loadDepartments(@NonNull Group group, Callbacks.Callback1 done) {
        String groupId = group._id;
        String groupUserId = getGroupUserId(group);
        boolean isAdmin = group.isAdmin();
        boolean isDepartmentAdmin = group.isDepartmentAdamin();
        // Admins and department admins get 0 here, so the schedule permission only matters for
        // ordinary users.
        int permissionUserSchedule = (!isAdmin && !isDepartmentAdmin) ? group.getPermissionUserSchedule() : 0;

        ApiClient.getInstance().getDepartments(groupId, "", (nRet, ret) -> {
            if (nRet != 0) {
                if (done != null) done.onDone(nRet);
                return;
            }

            Api.DepartmentListInfo.Data data = ret != null ? (Api.DepartmentListInfo.Data) ret : null;
            List<Department> departments = data != null ? data.departments : null;
            cleanDepartmentsInBackground(groupId, departments, () -> {
                // Department admins and users with schedule permission also load their own departments
                if (!isDepartmentAdmin && permissionUserSchedule <= 0) {
                    if (done != null) done.onDone(nRet);
                } else {
                    // The own-department call's result is ignored; done reports the result of the
                    // main department request.
                    loadOwnDepartments(groupId, groupUserId, nRet2 -> {
                        if (done != null) done.onDone(nRet);
                    });
                }
            });
        });
    }

    private void loadOwnDepartments(String groupId, String groupUserId, Callbacks.Callback1 done) {
        ApiClient.getInstance().getOwnDepartments(groupId, groupUserId, (nRet, ret) -> {
            if (done != null) done.onDone(nRet);
        });
    }

    private void requestOpenGroup(String groupId, Callbacks.Callback2 done) {
        String syncDate = GroupUserDB.getInstance().getSyncDate(groupId);
        ApiClient.getInstance().openGroup(groupId, syncDate, (nRet, ret) -> {
            if (nRet == 0) {
                Api.GroupOpenInfos.Data data = ret != null ? (Api.GroupOpenInfos.Data) ret : null;
                if (data != null) {
                    // Total is the sum of notice, schedule and timeline counts; the last progress
                    // argument is 4.5 for a full sync and 2 for an incremental one.
                    int total = data.notice_count + data.schedule_count + data.timeline_count;
                    int totalSyncCount = data.group_user_count;
                    if (getListener() != null)
                        getListener().onProgress(getProgressId(), total, totalSyncCount,
                                (isEmpty(syncDate)) ? 4.5 : 2);
                }
            }
            // done always runs with the server's code and payload, whether or not progress was
            // reported.
            if (done != null) done.onDone(nRet, ret);
        });
    }

    private void fetchGroupUsers(String groupId, int offset, int count, String syncDate, Callbacks.Callback2 done) {
        ApiClient.getInstance().getGroupUsers(groupId, offset, count, syncDate, done);
    }

    private void syncGroupUsers(String groupId, String syncDate, Callbacks.Callback1 done, String rawSyncDate) {
        // Example with 12,000 members: pages at offsets 0 and 5000 are full, the page at 10000
        // holds 2000, so the loop stops and stores the server's sync_dt.
        fetchGroupUsers(groupId, userOffset, 5000, syncDate, new Callbacks.Callback2() {
            @Override
            public void onDone(int nRet, Object ret) {
                if (nRet != 0) {
                    if (done != null) done.onDone(nRet);
                    return;
                }
                Api.GroupUsers.Data data = ret != null ? (Api.GroupUsers.Data) ret : null;
                int totalSyncCount = (data != null && data.group_users != null) ? data.group_users.size() : 0;
                // A page shorter than 5000, including an empty one after an exact multiple, ends
                // the loop.
                if (totalSyncCount < 5000) {
                    GroupUserDB.getInstance().insertSyncDate(groupId, data.sync_dt);
                    if (done != null) done.onDone(nRet);
                } else {
                    // Full page received: fetch the next one
                    userOffset += 5000;
                    // Passing this reuses the same callback, so each page is checked by the same
                    // rule until a short page arrives.
                    fetchGroupUsers(groupId, userOffset, 5000, syncDate, this);
                }
            }
        });
    }

    private void getGroupSenders(String groupId, Callbacks.Callback1 done) {
        // Only the result code is forwarded to done; the payload is not read here.
        ApiClient.getInstance().getGroupSenders(groupId, (nRet, ret) -> {
            if (done != null) done.onDone(nRet);
        });
    }
}
