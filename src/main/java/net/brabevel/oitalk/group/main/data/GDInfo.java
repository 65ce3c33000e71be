/*
 * Holds the group and party the group main screen is showing and answers permission and feature
 * questions about them. setGroup, run by init or the two-argument constructor, resolves the ids.
 * An empty id or the fixed id constant yields a fresh Group carrying that constant plus a Party
 * loaded from DBManager; any other id is looked up in GroupDB and the party stays null. Most
 * getters read the cached Group and return a fixed default when it is null, while
 * getGroup(String), getGroupUserCount and getGroupUser query the databases on each call. uninit
 * clears everything back to the empty state.
 */
package net.brabevel.oitalk.group.main.data;

import android.text.TextUtils;

import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Party;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;

public class GDInfo {

    /**
     * Null before init, after uninit, or when GroupDB has no row for the id, so the accessors
     * below check it before use.
     */
    private Group group = null;
    private Party party = null;

    private String groupId = "";
    private String partyId = "";

    private int syncState = 0;
    private int groupUserCount = 0;

    public GDInfo() {}

    public GDInfo(String groupId, String partyId) {
        init(groupId, partyId);
    }

    public String getAgree() {
        return group != null ? group.agree : "";
    }

    public String getCreatorId() {
        return group != null ? group.creator_id : "";
    }

    public Group getGroup() {
        return group;
    }

    public Group getGroup(String groupId) {
        return GroupDB.getInstance().get(groupId);
    }

    /**
     * Prefers the loaded group's id, so after setGroup with an empty id this returns the fixed
     * constant rather than an empty string. It falls back to the raw id only when the GroupDB
     * lookup returned null.
     */
    public String getGroupId() {
        return group != null ? group._id : groupId;
    }

    public String getGroupName() {
        return group != null && !TextUtils.isEmpty(group.name) ? group.name : "";
    }

    /**
     * Returns null without a lookup when either the given id or the app's account id is empty;
     * otherwise DBManager is asked with both.
     */
    public GroupUser getGroupUser(String accountId) {
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(App.getAccountId())) {
            return null;
        }
        GroupUser user = DBManager.getInstance().findGroupUser(accountId, App.getAccountId());
        return user;
    }

    /**
     * Counts through the database on every call rather than reading the groupUserCount field set
     * by setGroupUserCount.
     */
    public int getGroupUserCount() {
        return !TextUtils.isEmpty(getGroupId()) ? DBManager.getInstance().getGroupUserTotalCount(getGroupId()) : 0;
    }

    /**
     * Uses the group_user embedded in the cached Group when present, and otherwise falls back to a
     * DBManager lookup keyed by the current group id.
     */
    public String getGroupUserId() {
        if (group != null && group.group_user != null) return group.group_user._id;

        GroupUser user = getGroupUser(getGroupId());
        return user != null ? user._id : "";
    }

    public int getOicallRemainingSec() {
        return group != null ? group.getRemainingSec() : 0;
    }

    public Party getParty() {
        return party;
    }

    public String getPartyId() {
        return partyId;
    }

    public String getPartyName() {
        return party != null ? party.getName() : "";
    }

    public String getPatternName() {
        return group != null ? group.getPatternName() : "";
    }

    /**
     * With no group loaded this defaults to 1, while the user schedule permission below defaults
     * to 0.
     */
    public int getPermissionDepartmentAdminSchedule() {
        return group != null ? group.getPermissionDepartmentAdminSchedule() : 1;
    }

    public int getPermissionUserSchedule() {
        return group != null ? group.getPermissionUserSchedule() : 0;
    }

    public String getPhotoUrl() {
        return group != null ? group.getUrl() : "";
    }
    /**
     * -1 means no group is loaded, so isCanNotSee (== 0) and isUserPolicyShownOrg (> 0) are both
     * false in that case.
     */
    public int getUserPolicyShownOrg() {
        return group != null ? group.getUserPolicyShownOrg() : -1;
    }

    public void init(String groupId, String partyId) {
        setGroup(groupId, partyId);

        syncState = 0;
        groupUserCount = 0;
    }

    public boolean isAd() {
        return group != null && group.isAd();
    }

    public boolean isAdmin() {
        return group != null && group.isAdmin();
    }

    public boolean isAgree() {
        return getAgree().equals("yes");
    }

    /**
     * True for an empty id or the fixed constant. getGroupId returns the constant after an empty
     * setGroup, so the isEqual branch covers that case.
     */
    public boolean isB2C() {
        return TextUtils.isEmpty(getGroupId()) || isEqual("000000010000010001000000");
    }

    public boolean isB2C(String groupId) {
        return TextUtils.isEmpty(groupId) || "000000010000010001000000".equals(groupId);
    }
    public boolean isCanNotSee() {
        return getUserPolicyShownOrg() == 0;
    }

    public boolean isDepartmentAdmin() {
        return group != null && group.isDepartmentAdamin();
    }

    public boolean isDisableLiveChat() {
        return (group != null && group.ui != null) ? group.ui.disable_live_chat : false;
    }

    public boolean isEqual(String groupId) {
        return getGroupId() != null ? getGroupId().equals(groupId) : false;
    }

    /**
     * For an empty or fixed group id the party decides: with current party "p1", the arguments
     * ("", "p1") return true. For any other group id only the group id is compared and partyId is
     * ignored.
     */
    public boolean isEqualInfo(String groupId, String partyId) {
        if (isB2C(groupId)) {
            return isEqualParty(partyId);
        }
        return isEqual(groupId);
    }

    public boolean isEqualParty(String partyId) {
        return this.partyId != null ? this.partyId.equals(partyId) : false;
    }

    public boolean isGroupOicallUsed() {
        return getGroup() != null && getGroup().oicall != null ? getGroup().oicall.enabled : false;
    }

    /**
     * Reads the group fresh from GroupDB instead of the cached one, and returns false for an empty
     * or fixed id.
     */
    public boolean isGroupProfile(String groupId) {
        Group group = getGroup(groupId);
        return !isB2C(groupId) && group != null && group.ui != null ? group.ui.isUseProfile() : false;
    }

    public boolean isGuest() {
        return group != null && group.isGuest();
    }

    public boolean isHideMobiPhone() {
        return (group != null && group.ui != null) ? group.ui.hide_mobi_phone : false;
    }

    public boolean isNotUseNorCategory() {
        return group != null && group.isNotUseNorCategory();
    }

    public boolean isNotUseOpenArticle() {
        return group != null && group.isNotUseOpenArticle();
    }


    public boolean isOicallEnabled() {
        return group != null && group.isOiCallEnabled();
    }

    public boolean isParkingPhoneUsed() {
        GroupUser groupUser = getGroupUser(getGroupId());
        return groupUser != null && groupUser.parking_phone.state != null;
    }

    public boolean isPlus() {
        return group != null && group.isPlus();
    }

    /**
     * Picks the department-admin or the user permission block by role. A missing block or a
     * schedule value of 0 counts as private-only; no loaded group gives false.
     */
    public boolean isPrivacyScheduleOnly() {
        if (isDepartmentAdmin()) {
            return group != null && (group.permission == null || group.permission.department_admin == null || group.permission.department_admin.schedule == 0);
        } else {
            return group != null && (group.permission == null || group.permission.user == null || group.permission.user.schedule == 0);
        }
    }

    /**
     * With no group loaded both checks are false, so this returns true.
     */
    public boolean isReadOnly() {
        return !isAdmin() && !isDepartmentAdmin();
    }

    /**
     * If App.getAccountId() returns null, the equals call throws and the catch turns that into
     * false.
     */
    public boolean isSelfAccountId(String accountId) {
        if (TextUtils.isEmpty(accountId)) {
            return false;
        }
        try {
            return App.getAccountId().equals(accountId);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isUserOicallUsed() {
        GroupUser groupUser = getGroup() != null ? getGroup().group_user : null;
        return groupUser != null && groupUser.oicall != null ? groupUser.oicall.enabled : false;
    }

    public boolean isUserPolicyShownOrg() {
        return getUserPolicyShownOrg() > 0;
    }

    /**
     * Both references are cleared before loading, so a failed GroupDB lookup leaves group null
     * instead of keeping the previous group.
     */
    public void setGroup(String groupId, String partyId) {
        if (this.group != null) this.group = null;
        if (party != null) party = null;

        if (TextUtils.isEmpty(groupId) || "000000010000010001000000".equals(groupId)) {
            group = new Group();
            group._id = "000000010000010001000000";
            party = DBManager.getInstance().getParty(partyId, group._id);
        } else {
            group = getGroup(groupId);
        }

        this.groupId = groupId;
        this.partyId = partyId;
    }

    public void setGroupUserCount(int count) {
        groupUserCount = count;
    }

    public void uninit() {
        group = null;
        party = null;

        groupId = "";
        partyId = "";

        syncState = 0;
        groupUserCount = 0;
    }
}
