package net.brabevel.oitalk.database;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.HolidayTable;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Invitation;
import net.brabevel.oitalk.api.model.Label;

/**
 * Every query closes its cursor in a finally block, so the cursor is closed even when reading a
 * row throws. Most methods return an empty result rather than null when dbHelper is null.
 */
public class DBManager {

    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

    /**
     * 對應group, 收到的要求群組邀請資料
     */
    public List<Invitation> getGroupInvitations() {
        List<Invitation> invitationList = new ArrayList<>();
        if (dbHelper == null) {
            return invitationList;
        }

        // Only invitations of type icg are returned.
        String sql = " select * from invitation where type = 'icg' ";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            invitationList.add(invitationFromCursor(cursor));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return invitationList;
    }

    public List<String> getGroupOicallData(String groupId) {
        List<String> oicallInfo = new ArrayList<>();

        if (dbHelper == null) {
            return oicallInfo;
        }

        // An empty group id selects the rows of every group, not of a default group.
        String sql =
                TextUtils.isEmpty(groupId) ?
                        " select * from group_oicall_data" :
                        " select * from group_oicall_data where group_id = '" + escapeSql(orDefaultId(groupId)) + "'";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {

                if (cursor.moveToFirst()) {
                    do {
                        // The list is flat and alternates phone, sync time, phone, sync time. Two
                        // rows give four entries, so callers must read it in pairs.
                        oicallInfo.add(readString(cursor, "oicall_phone_e164"));
                        oicallInfo.add(readString(cursor, "sync_dt"));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return oicallInfo;
    }

    public Map<String, String> getGroupUserAdminIds(String groupId) {
        Map<String, String> admins = new HashMap<>();

        if (dbHelper == null) {
            return admins;
        }

        // Returns group_user_id mapped to account_id for users flagged admin or department admin
        // who are not deleted. An empty group id queries the default group.
        String sql = " select group_user_id, account_id from group_user where group_id = '"
                + escapeSql(isEmptyString(groupId) ? "000000010000010001000000" : groupId) + "' "
                + "and deleted != 1 and ( admin ='1' or department_admin ='1' )";

        Cursor cursor = dbHelper.select(sql, null);

        try {

            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            admins.put(readString(cursor, "group_user_id"), readString(cursor, "account_id"));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return admins;
    }

    public int getGroupDepartmentUsersSize(String groupId, String departmentId, boolean isRegistered) {
        if (dbHelper == null) {
            return 0;
        }

        int userSize = 0;

        String sql = "";

        // an empty group id falls back to the default group
        groupId = isEmptyString(groupId) ? "000000010000010001000000" : groupId;
        if (!isEmptyString(departmentId)) {
            sql = " select * from group_user_department where group_id = '" + escapeSql(groupId) + "' " +
                    " and department_id ='" + escapeSql(departmentId) + "' ";

            // SQL comparison with '' is never true for NULL, so this filter drops rows whose
            // account_id is NULL as well as rows where it is empty.
            if (isRegistered) {
                sql += " and account_id != ''";
            }
        } else if (isEmptyString(groupId)) {
            sql = " select * from group_user";
        } else {
            sql = " select * from group_user where group_id = '" + escapeSql(groupId) + "'";

            if (isRegistered) {
                sql += " and account_id != ''";
            }
        }

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                // The row count of the query is the result. No rows and no cursor both give 0.
                userSize = cursor.getCount();
            }
        } finally {
            closeCursor(cursor);
        }

        return userSize;
    }

    /**
     * Both a missing group id and a missing row give "", unlike getGroupUserSyncDt.
     */
    public String getGroupPartyNewsSyncDt(String groupId) {
        if (dbHelper == null) {
            return "";
        }

        if (isEmptyString(groupId)) {
            return "";
        }

        String sql = " select sync_dt from group_party_news_sync_dt where group_id = '" + escapeSql(groupId) + "'";
        String syncDt = "";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        syncDt = readString(cursor, "sync_dt");
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return syncDt;
    }

    public List<String> getGroupShowDepartment(String groupId) {
        List<String> showDept = new ArrayList<>();
        String sql = " select department_id from group_show_department where group_id = '" + escapeSql(orDefaultId(groupId)) + "'";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {

                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            showDept.add(readString(cursor, "department_id"));

                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return showDept;
    }

    public List<Label> getGroupSignLabels(String groupId) {
        List<Label> labelList = new ArrayList<>();

        if (dbHelper == null) {
            return labelList;
        }

        if (!isEmptyString(groupId)) {

            String sql = " select * from _group_sign_labels where group_id = '" + escapeSql(groupId) + "'";

            Cursor cursor = dbHelper.select(sql, null);

            try {
                if (null != cursor) {
                    if (cursor.getCount() > 0) {

                        if (cursor.moveToFirst()) {
                            do {
                                labelList.add(labelFromCursor(cursor));
                            } while (cursor.moveToNext());
                        }
                    }
                }
            } finally {
                closeCursor(cursor);
            }
        }

        return labelList;
    }

    public String getGroupUiLabelsToStr(Map<String, String> ui_labels) {
        if (ui_labels == null || ui_labels.isEmpty()) {
            return "";
        }
        StringBuilder ui_labels_string = new StringBuilder();
        int labelPosition = 0;
        Set<String> keys = ui_labels.keySet();
        Iterator<String> iterator = keys.iterator();
        int labelSize = ui_labels.size();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            ui_labels_string.append(key);
            ui_labels_string.append(":");
            // A null value is written as an empty string after the colon.
            ui_labels_string.append(ui_labels.get(key) != null ? ui_labels.get(key) : "");
            labelPosition++;
            // Only entries before the last get a trailing comma. {a=x, b=null} becomes "a:x,b:",
            // with pairs in the map's own iteration order.
            if (labelPosition < labelSize)
                ui_labels_string.append(",");
        }
        return ui_labels_string.toString();
    }

    public GroupUser getGroupUser(Cursor cursor) {
        GroupUserDB groupUserDB = GroupUserDB.getInstance();
        GroupUser groupUser = groupUserDB.getGroupUser(cursor);
        return groupUser;
    }

    /**
     * Returns null when there is no helper or no group id, but "" when the query finds no row.
     * Callers can tell the two apart.
     */
    public String getGroupUserSyncDt(String groupId) {
        if (dbHelper == null) {
            return null;
        }

        if (isEmptyString(groupId)) {
            return null;
        }

        String sql = " select * from group_user_sync_dt where group_id = '" + escapeSql(groupId) + "'";
        String syncDt = "";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (cursor == null) {
                return syncDt;
            }

            if (cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {
                    syncDt = readString(cursor, "sync_dt");
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return syncDt;
    }

    public Map<String, Integer> getGroupEmoticonPacks(String groupId, List<String> excludedGroupIds) {
        Map<String, Integer> emoticonPacks = new HashMap<>();

        if (dbHelper == null) {
            return emoticonPacks;
        }

        String sql = " select * from group_emoticon_packs";

        // A real group id limits the result to that group's packs. No id, or the default id, lists
        // packs across all groups except the excluded ones.
        if (!TextUtils.isEmpty(groupId) && !groupId.equals("000000010000010001000000")) {
            sql = " select * from group_emoticon_packs where group_id ='" + escapeSql(groupId) + "' ";
        } else {
            // A null or empty exclusion list leaves the query selecting every pack of every group.
            int size = (excludedGroupIds != null && !excludedGroupIds.isEmpty()) ? excludedGroupIds.size() : 0;

            if (size > 0) {
                StringBuilder where = new StringBuilder();
                where.append(" where ");
                for (int i = 0; i < size; i++) {
                    where.append(" group_id != '");
                    where.append(escapeSql(excludedGroupIds.get(i)));
                    where.append("' ");
                    // The exclusions are joined with "and", so a row must differ from every
                    // excluded id. For ["a","b"] this gives group_id != 'a' and group_id != 'b'.
                    if (size > 1 && i < size - 1) {
                        where.append(" and ");
                    }
                }
                sql = " select * from group_emoticon_packs" + where.toString();
            }
        }

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            // The map serves as a set of pack names. The value is always 0, and a
                            // pack listed by several groups appears once.
                            emoticonPacks.put(readString(cursor, "emoticon_pack"), 0);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return emoticonPacks;
    }

    /**
     * Returns null when there is no helper, no group id, or no matching group.
     */
    public String getGroupName(String groupId) {
        if (dbHelper == null || isEmptyString(groupId)) {
            return null;
        }

        String sql = " select name from _group where group_id = '" + escapeSql(groupId) + "'";
        String name = null;

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        name = cursor.getString(cursor.getColumnIndex("name"));
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return name;
    }

    public String getGroupPartySyncDate(String groupId, String partyId, String column) {
        String syncDate = "";

        if (dbHelper == null) {
            return "";
        }

        String sql = "select " + column + " from party_group_sync_date where group_id = '" + escapeSql(orDefaultId(groupId))
                + "' and party_id = '" + escapeSql(nullToEmpty2(partyId)) + "'";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        syncDate = readString(cursor, column);
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return syncDate;
    }

    public GroupUser getGroupUser(String groupId, String userId) {
        GroupUserDB groupUserDB = GroupUserDB.getInstance();
        return groupUserDB.get(userId, groupId);
    }

    public List<String> getGroupUserAccountIds(String groupId) {
        List<String> accountIds = new ArrayList<>();

        if (dbHelper == null || TextUtils.isEmpty(groupId)) {
            return accountIds;
        }

        String sql = " select account_id from group_user where group_id = '" + escapeSql(groupId) + "'";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        try {
                            do {
                                accountIds.add(readString(cursor, "account_id"));
                            } while (cursor.moveToNext());
                        } finally {
                            endTransaction();
                        }
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return accountIds;
    }

    public Map<String, GroupUser> getGroupUserDatas(String groupId) {
        Map<String, GroupUser> groupUsers = new HashMap<>();

        if (dbHelper == null) {
            return groupUsers;
        }

        groupId = isEmptyString(groupId) ? "000000010000010001000000" : groupId;

        // Unlike getGroupUsers, this query does not skip deleted users. Users without an account
        // id are left out because the result is keyed by account id.
        String sql = !isEmptyString(groupId) ?
                " select * from group_user where group_id = '" + escapeSql(groupId) + "'" :
                " select * from group_user";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            GroupUser groupUser = getGroupUser(cursor);
                            if (!isEmptyString(groupUser.account_id)) {
                                groupUsers.put(groupUser.account_id, groupUser);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return groupUsers;
    }

    public Map<String, GroupUser> getGroupUserDatas(String groupId, List<String> accountIds) {
        // Users come back keyed by account id, so a repeated account id keeps the last row read.
        // An empty id list runs no query at all and returns an empty map.
        Map<String, GroupUser> groupUsers = new ConcurrentHashMap<>();

        if (dbHelper == null) {
            return groupUsers;
        }

        StringBuilder sql = new StringBuilder();
        String baseSql = " select * from group_user where group_id = '" + escapeSql(groupId) + "' ";
        sql.append(baseSql);

        int size = accountIds.size();
        int count = 0;

        for (String accountId : accountIds) {
            // A count that is a multiple of 100 marks the first id of a new batch, so ids inside a
            // batch are joined with "or".
            sql.append(count % 100 == 0 ? " and (" : " or");
            sql.append(" account_id = '");
            sql.append(escapeSql(accountId));
            sql.append("' ");

            // query in batches of 100 account ids, plus the remainder at the end
            if (++count % 100 != 0 && count != size) {
                continue;
            }

            sql.append(" ) ");

            Cursor cursor = dbHelper.select(sql.toString(), null);

            try {
                if (null != cursor) {
                    if (cursor.getCount() > 0) {

                        if (cursor.moveToFirst()) {
                            do {
                                GroupUser groupUser = getGroupUser(cursor);
                                if (!isEmptyString(groupUser.account_id)) {
                                    groupUsers.put(groupUser.account_id, groupUser);
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                }
            } finally {
                closeCursor(cursor);
                // Resetting the builder to the base query is what lets the next batch start its
                // own " and (" group. Without it, batches would pile up into one ever longer
                // statement.
                sql.setLength(0);
                sql.append(baseSql);
            }
        }

        return groupUsers;
    }

    public List<String> getGroupUserDepartment(String groupId, String groupUserId) {
        String sql = " select department_id from group_user_department where group_id = '" + escapeSql(groupId)
                + "' and group_user_id = '" + escapeSql(groupUserId) + "'";

        Cursor cursor = dbHelper.select(sql, null);
        List<String> departments = new ArrayList<>();

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            departments.add(readString(cursor, "department_id"));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return departments;
    }

    public Map<String, String> getGroupUserDepartmentIds(String groupId, String groupUserId) {
        Map<String, String> departmentIds = new HashMap<>();

        if (dbHelper == null) {
            return departmentIds;
        }

        String sql = " select department_id from group_user_department where group_id = '"
                + escapeSql(isEmptyString(groupId) ? "000000010000010001000000" : groupId)
                + "' and group_user_id = '" + escapeSql(groupUserId) + "' ";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            String departmentId = readString(cursor, "department_id");
                            // The department id is both key and value, so the map works as a set
                            // and duplicate rows collapse to one.
                            departmentIds.put(departmentId, departmentId);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return departmentIds;
    }

    public List<String> getGroupUserIdFromDepartment(String departmentId) {
        String sql = " select group_user_id from group_user_department where department_id = '" + escapeSql(departmentId) + "'";

        Cursor cursor = dbHelper.select(sql, null);
        List<String> groupUserIds = new ArrayList<>();

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            groupUserIds.add(readString(cursor, "group_user_id"));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return groupUserIds;
    }

    public int getGroupUserTotalCount(String groupId) {
        int totalCount = 0;

        if (dbHelper == null) {
            return 0;
        }

        String sql = " select * from group_department_user_total_count where group_id = '" + escapeSql(groupId) + "'";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {

                if (cursor.moveToFirst()) {
                    do {
                        // Each row overwrites the previous value, so with several rows the last
                        // one wins.
                        totalCount = getIntColumn(cursor, "group_user_total_count");
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return totalCount;
    }

    public List<GroupUser> getGroupUsers(String groupId) {
        List<GroupUser> groupUsers = new ArrayList<>();

        if (dbHelper == null) {
            return groupUsers;
        }

        groupId = isEmptyString(groupId) ? "000000010000010001000000" : groupId;

        // Rows marked deleted are left out.
        String sql = !isEmptyString(groupId) ?
                " select * from group_user where group_id = '" + escapeSql(groupId) + "' and deleted != 1" :
                " select * from group_user";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            groupUsers.add(getGroupUser(cursor));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return groupUsers;
    }

    /**
     * Key 0: users with an account, by account id. Key 1: users without one, by _id.
     */
    public Map<Integer, Map<String, GroupUser>> getGroupUsersAll(String groupId) {
        // The map never holds empty buckets. A key is present only when at least one user falls
        // into it, and the whole map is empty when no row matches or dbHelper is null.
        Map<Integer, Map<String, GroupUser>> groupUsersAll = new HashMap<>();
        Map<String, GroupUser> registeredUsers = new HashMap<>();
        Map<String, GroupUser> unregisteredUsers = new HashMap<>();

        if (dbHelper == null) {
            return groupUsersAll;
        }

        groupId = isEmptyString(groupId) ? "000000010000010001000000" : groupId;

        String sql = !isEmptyString(groupId) ?
                " select * from group_user where group_id = '" + escapeSql(groupId) + "' and deleted != 1" :
                " select * from group_user";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            // One combined check means an empty result still reaches the bucket steps below. Those
            // steps then add nothing.
            if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    GroupUser groupUser = getGroupUser(cursor);
                    if (!isEmptyString(groupUser.account_id)) {
                        registeredUsers.put(groupUser.account_id, groupUser);
                    } else {
                        // Users without an account id share no usable account key, so they are
                        // keyed by _id instead.
                        unregisteredUsers.put(groupUser._id, groupUser);
                    }
                } while (cursor.moveToNext());
            }

            if (!registeredUsers.isEmpty()) {
                groupUsersAll.put(0, registeredUsers);
            }

            if (!unregisteredUsers.isEmpty()) {
                groupUsersAll.put(1, unregisteredUsers);
            }
        } finally {
            closeCursor(cursor);
        }

        return groupUsersAll;
    }

    public List<Group> getGroups() {
        List<Group> groupList = new ArrayList<>();

        if (dbHelper == null) {
            return groupList;
        }

        String sql = " select * from _group";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            groupList.add(readGroup2(cursor));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return groupList;
    }

    public List<Group> getGroupsVisible() {
        List<Group> groupList = new ArrayList<>();

        // Visible groups are normal groups whose style is not simple, plus groups, and shop groups
        // with mini_enabled set. The outer condition drops the bulk style from all three.
        String sql = " select * from _group"
                + " where ((type = 'nor' and style != 'simple')"
                + " or type = 'plus'"
                + " or (type = 'shop' and mini_enabled = '1')) and style != 'bulk'";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            groupList.add(readGroup2(cursor));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return groupList;
    }

    public boolean getHideMobi(String groupId) {
        String sql =
                TextUtils.isEmpty(groupId) ?
                        " select * from mobi_addr_hide" :
                        " select * from mobi_addr_hide where group_id = '" + escapeSql(orDefaultId(groupId)) + "'";

        Cursor cursor = dbHelper.select(sql, null);
        boolean hideMobi = false;

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            // The value from the last row read wins. With no group id this covers
                            // all groups.
                            hideMobi = toBoolean(getIntColumn(cursor, "pre_user_mobi_hide"));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return hideMobi;
    }

    /**
     * Reads the row the cursor is on. _id is filled from the holiday_table_id column.
     */
    public HolidayTable getHoliday(Cursor cursor) {
        HolidayTable holiday = new HolidayTable();

        holiday._id = readString(cursor, "holiday_table_id");
        holiday.region_code = readString(cursor, "region_code");
        holiday.repeat = toBoolean(getIntColumn(cursor, "repeat"));
        holiday.name = readString(cursor, "name");
        holiday.lower_name = readString(cursor, "lower_name");
        holiday.begin_date = readString(cursor, "begin_date");
        holiday.end_date = readString(cursor, "end_date");
        holiday.deleted = toBoolean(getIntColumn(cursor, "deleted"));
        holiday.reg_dt = readString(cursor, "reg_dt");
        holiday.update_dt = readString(cursor, "update_dt");

        return holiday;
    }

    public String getHolidayTableSyncDt() {
        if (dbHelper == null) {
            return "";
        }

        // Only the first row's sync time is used.
        String sql = " select * from holiday_table_sync_dt";
        String syncDt = "";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        syncDt = readString(cursor, "sync_dt");
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return syncDt;
    }

    public List<HolidayTable> getHolidays() {
        List<HolidayTable> holidayList = new ArrayList<>();

        if (dbHelper == null) {
            return holidayList;
        }

        String sql = " select * from holiday_table";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            holidayList.add(getHoliday(cursor));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return holidayList;
    }

    public int getImportantNoticeCount(String groupId, String partyId, String categoryId, String keyword,
                                       boolean hasCategory) {
        if (dbHelper == null) {
            return 0;
        }

        // Counts important notices in one group and party that are not deleted and carry an
        // important date.
        String sql = " select * from notices where group_id = '" + escapeSql(groupId) + "'  and party_id = '" + escapeSql(partyId) + "' ";

        // hasCategory and categoryId can both apply. Together they require a non-empty category
        // that also equals categoryId.
        if (hasCategory) {
            sql += " and category_id != '' ";
        }

        if (categoryId != null) {
            sql += " and category_id = '" + escapeSql(categoryId) + "'";
        }

        sql += " and deleted !='1' and important_dt != '' ";

        if (keyword != null && !TextUtils.isEmpty(keyword)) {
            // quotes in the search text are escaped for the SQL literal
            String escapedKeyword = keyword.replace("'", "''");
            // The keyword matches the creator name on any notice. It matches the body only when
            // sec_type is empty.
            sql += " and ( creator_name like '%" + escapedKeyword + "%' or (content_body like '%" + escapedKeyword
                    + "%' and sec_type = '' ))";
        }

        // The ordering does not change the count returned below.
        sql += " order by important_dt desc ";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                return cursor.getCount();
            }
        } finally {
            closeCursor(cursor);
        }

        return 0;
    }

    /**
     * Doubles single quotes so the value stays inside its quoted SQL literal. String.valueOf turns
     * a null value into the text "null" instead of throwing.
     */
    private static String escapeSql(String value) {
        return String.valueOf(value).replace("'", "''");
    }
}
