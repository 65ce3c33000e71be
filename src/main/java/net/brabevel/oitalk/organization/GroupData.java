/*
 * Process-wide static holder for the currently selected group. init loads the Group from GroupDB
 * by id and resets the category index and user count, and uninit clears everything. The getters
 * derive names, URLs and flags from currentGroup and return defaults (false, "", 0 or -1) when it
 * is null, so reads before init or after uninit never throw on the group. The current member is
 * looked up in DBManager on each call, using the current group id and App.getAccountId().
 */
package net.brabevel.oitalk.organization;

import android.text.TextUtils;

import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;

public class GroupData {
    private static String currentGroupId = "";
    private static Group currentGroup = null;
    private static int categoryIndex = 0;
    private static int totalGroupUserCount = 0;

    public static void init(String id) {
        currentGroup = null;
        // The id is stored before the lookup, so if GroupDB returns null, getGroupId still reports
        // this id.
        currentGroupId = id;
        categoryIndex = 0;
        totalGroupUserCount = 0;
        currentGroup = GroupDB.getInstance().get(id);
    }

    public static void uninit() {
        currentGroup = null;
        currentGroupId = "";
        categoryIndex = 0;
        totalGroupUserCount = 0;
    }

    public static String getGroupId() {
        // The loaded group's _id takes precedence, and the id passed to init is used only while no
        // Group is set.
        return (currentGroup != null) ? currentGroup._id : currentGroupId;
    }

    public static Group getGroup() {
        return currentGroup;
    }

    public static void setGroup(Group group) {
        if (currentGroup != null)
            currentGroup = null;

        currentGroup = group;
        // Only this overload resets categoryIndex; setGroup(String) keeps it and leaves
        // currentGroupId unchanged.
        categoryIndex = 0;
    }

    public static void setGroup(String id) {
        if (currentGroup != null)
            currentGroup = null;

        currentGroup = GroupDB.getInstance().get(id);
    }

    public static int getCategoryIndex() {
        return categoryIndex;
    }

    public static void setCategoryIndex(int index) {
        categoryIndex = index;
    }

    public static String getGroupName() {
        // Both a null name and an empty name become "".
        return currentGroup != null ? (currentGroup.name != null && !TextUtils.isEmpty(currentGroup.name) ? currentGroup.name : "") : "";
    }

    public static String getGroupUserId() {
        GroupUser gu = getGroupUser();
        return (gu != null) ? gu._id : "";
    }

    public static int getOicallRemainingSec() {
        return (currentGroup != null) ? currentGroup.getRemainingSec() : 0;
    }

    public static String getPatternName() {
        return (currentGroup != null) ? currentGroup.getPatternName() : "";
    }

    public static String getPhotoUrl() {
        return (currentGroup != null) ? currentGroup.getUrl() : "";
    }

    public static int getTotalGroupUserCount() {
        // Counts the rows in DBManager on every call and does not return the totalGroupUserCount
        // field that setTotalGroupUserCount writes.
        return DBManager.getInstance().getGroupUserTotalCount(GroupData.getGroupId());
    }

    public static void setTotalGroupUserCount(int count) {
        totalGroupUserCount = count;
    }

    public static int getUserPolicyShownOrg() {
        return (currentGroup != null) ? currentGroup.getUserPolicyShownOrg() : -1;
    }

    public static boolean isAd() {
        return (currentGroup != null) && currentGroup.isAd();
    }

    public static boolean isAdmin() {
        return (currentGroup != null) && currentGroup.isAdmin();
    }

    public static boolean isAgree() {
        // The match is case-sensitive, so only the exact string "yes" counts as agreed; setAgree
        // writes that same value.
        return (currentGroup != null) && (currentGroup.agree != null) && currentGroup.agree.equals("yes");
    }

    public static void setAgree() {
        if (currentGroup != null)
            currentGroup.agree = "yes";
    }

    public static boolean isDepartmentAdmin() {
        return (currentGroup != null) && currentGroup.isDepartmentAdamin();
    }

    public static boolean isReadOnly() {
        // With no group loaded, both admin checks are false, so this returns true.
        return (isAdmin() == false) && (isDepartmentAdmin() == false);
    }

    public static boolean isGuest() {
        return (currentGroup != null) && currentGroup.isGuest();
    }

    public static boolean isPlus() {
        return (currentGroup != null) && currentGroup.isPlus();
    }

    public static boolean isEqualGroup(final String groupId) {
        return getGroupId().equals(groupId);
    }

    public static boolean isGroupOicallUsed() {
        return (currentGroup != null) && (currentGroup.oicall != null) && currentGroup.oicall.enabled;
    }

    public static boolean isUserOicallUsed() {
        // Uses the group_user embedded in the Group object, not the DBManager record that
        // getGroupUser returns.
        GroupUser groupUser = currentGroup != null ? currentGroup.group_user : null;
        return (groupUser != null) && (groupUser.oicall != null) && groupUser.oicall.enabled;
    }

    public static boolean isUserPolicyShownOrg() {
        return (currentGroup != null) && currentGroup.isUserPolicyShownOrg();
    }

    public static boolean isOicallEnabled() {
        return (currentGroup != null) && currentGroup.isOiCallEnabled();
    }

    public static boolean isNotUseOpenArticle() {
        return (currentGroup != null) && currentGroup.isNotUseOpenArticle();
    }

    public static boolean isNotUseNorCategory() {
        return (currentGroup != null) && currentGroup.isNotUseNorCategory();
    }

    public static boolean getUserHideMobi() {
        return (currentGroup != null) && (currentGroup.ui != null) && currentGroup.ui.hide_mobi_phone;
    }

    public static boolean isDisableLiveChat() {
        Group group = GroupData.getGroup();
        if (group != null && group.ui != null) {
            return group.ui.disable_live_chat;
        }

        return false;
    }

    public static boolean isShowChatReadMember() {
        Group group = GroupData.getGroup();
        if (group != null && group.ui != null) {
            return group.ui.show_chat_read_member;
        }

        return false;
    }

    public static GroupUser getGroupUser() {
        // Queries DBManager on each call, so the result follows the current group id and signed-in
        // account at that moment.
        return DBManager.getInstance().findGroupUser(GroupData.getGroupId(), App.getAccountId());
    }

    public static boolean getParkingPhoneNum() {
        GroupUser groupUser = GroupData.getGroupUser();
        // True when the member exists and its parking_phone state is non-null.
        return groupUser != null && groupUser.parking_phone.state != null;
    }
}
