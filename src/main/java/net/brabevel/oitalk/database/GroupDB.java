/*
 * Stores and loads groups and their per-group side data in the local SQLite database, and keeps an
 * in-memory map of recently loaded groups. Writes flatten a Group model into one wide _group row
 * through groupValues and its put helpers. cursorToGroup rebuilds the nested model from that row
 * and runs a second query for the group's sign labels. Smaller tables keyed by group id
 * (favorites, sign labels, usage, shown_org, department visibility, tran ids, mobile hiding,
 * invitation logs) follow an exists-then-insert-or-update pattern. The four-argument adds upserts
 * the joined and waiting lists, drops every group missing from both, then clears and refills the
 * cache; delete(id) carries each removal into several other database singletons.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.api.model.Cash;
import net.brabevel.oitalk.api.model.DepartmentAdmin;
import net.brabevel.oitalk.api.model.DisableButton;
import net.brabevel.oitalk.api.model.DisableUpdateProfileByUser;
import net.brabevel.oitalk.api.model.DoNotPush;
import net.brabevel.oitalk.api.model.EmergencyNoti;
import net.brabevel.oitalk.api.model.EnableMemberInfo;
import net.brabevel.oitalk.api.model.EssentialInfo;
import net.brabevel.oitalk.api.model.Ex_report;
import net.brabevel.oitalk.api.model.Flag;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupBoard;
import net.brabevel.oitalk.api.model.GroupInvitationLog;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Label;
import net.brabevel.oitalk.api.model.License;
import net.brabevel.oitalk.api.model.MemberInfo;
import net.brabevel.oitalk.api.model.Mini;
import net.brabevel.oitalk.api.model.Office;
import net.brabevel.oitalk.api.model.OiCall;
import net.brabevel.oitalk.api.model.ParkingPhone;
import net.brabevel.oitalk.api.model.Permission;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.api.model.Policy;
import net.brabevel.oitalk.api.model.Product;
import net.brabevel.oitalk.api.model.RequestJoin;
import net.brabevel.oitalk.api.model.Sign;
import net.brabevel.oitalk.api.model.Sticker;
import net.brabevel.oitalk.api.model.Subscription;
import net.brabevel.oitalk.api.model.Target;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.api.model.Usage;
import net.brabevel.oitalk.api.model.User;

/**
 * Singleton reached through getInstance; every statement goes through the select, insert, update
 * and delete helpers inherited from BaseDB. Read methods open a cursor and release it with
 * closeCursor in a finally block, so a return from inside the try still closes it. Many queries
 * build SQL by concatenating values passed through escapeSql, while delete and update calls use ?
 * placeholders with argument arrays.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class GroupDB extends BaseDB {

    // Map from group id to the last Group object loaded or written through this class. It is
    // filled by insert(Group), both gets overloads, getNotRegistShopParkings and
    // updateParkingPhone. Entries leave one at a time through removeCached on delete, or all at
    // once through clearCached. It holds only what those paths put in, so it is not a full copy of
    // the _group table.
    private Map<String, Group> groupCache = new HashMap<>();

    // Returns the instance built by InstanceHolder on first use.
    public static GroupDB getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // Escapes single quotes so a value can be embedded in a quoted SQL literal.
    protected String escapeSql(final String value) {
        // Example: ab'c becomes ab''c, which SQL reads back as ab'c inside quotes; a null value is
        // returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    // Upserts a favorite row: inserts when isExistFavorite finds no row for the id, otherwise
    // rewrites the existing row matched by group_id = ?. Returns true when the insert returned a
    // positive key or the update touched at least one row.
    public boolean addFavorite(final String groupId) {
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("group_id ", groupId);

        if (!isExistFavorite(groupId)) {
            result = insert("_group_favorite", values, true) > 0;
        } else {
            result = update("_group_favorite", values, " group_id = ? ", new String[]{groupId}) > 0;
        }
        return result;
    }

    // Applies one list of groups in order. A group flagged deleted is removed with the full
    // cascade of delete(String) and left out of the result; every other group is upserted through
    // insert(Group, ...), which also caches it. The returned ids are the kept ones in list order,
    // and the four-argument adds feeds them to deleteNotInIds. For input [A, B(deleted), C] the
    // result is [A, C].
    @NonNull
    @CheckResult
    public List<String> adds(@NonNull final List<Group> groups, boolean willRegist, boolean isImporting) {
        List<String> groupIds = new ArrayList<>();
        for (final Group g : groups) {
            if (g.deleted) {
                this.delete(g._id);
                continue;
            }

            this.insert(g, willRegist, isImporting);
            groupIds.add(g._id);
        }
        return groupIds;
    }

    // Full sync of groups and invitation logs. groups are stored with willRegist false and wgroups
    // with willRegist true, a value that groupValues writes to the request_is_waiting column. Both
    // id lists are merged so that a waiting group is not treated as missing.
    public void adds(@NonNull final List<Group> groups, @NonNull final List<Group> wgroups, @NonNull final List<GroupInvitationLog> invitationLogs, boolean isImporting) {
        List<String> ids = new ArrayList<>();

        ids.addAll(adds(groups, false, isImporting));
        ids.addAll(adds(wgroups, true, isImporting));

        // Replaces the whole invitation data set with the given logs; see
        // insertGroupInvitationLogs.
        insertGroupInvitationLogs(invitationLogs, isImporting);

        // Runs only after both upsert passes so the keep-list is complete; any group row whose id
        // appears in neither list is removed with its full cascade. Example: with local rows A, B
        // and C, groups [A] and wgroups [C], only B is deleted.
        List<String> deletedIds = deleteNotInIds(ids);
        // For each removed group, clears the NotiTalk badge of the room that getNotiTalkRoomId
        // returns; an empty room id means there is no badge to clear, so the group is skipped.
        for (String gid : deletedIds) {
            final String roomId = ChatroomDB.getInstance().getNotiTalkRoomId(gid);
            if (isEmpty(roomId)) {
                continue;
            }
            NotiTalkDB.getInstance().deleteBadge(null, roomId);
        }

        // Drops every cached entry, then calls gets() only for its side effect of refilling the
        // cache; the returned list is discarded. gets() caches only plus groups,
        // apartment-category shops and nor groups that are neither simple nor bulk and lack an
        // enabled product, so other groups are not in the cache after a sync.
        clearCached();
        gets();
    }

    // Empties the map in place; callers that took the map from getCached or getCaches still hold
    // the same, now empty, object.
    public void clearCached() {
        if (groupCache != null) {
            groupCache.clear();
        }
    }

    // Removes every group row one id at a time, so each one goes through the cascade in
    // delete(String); with no rows it returns at once.
    public void delete() {
        @NonNull final List<String> ids = getGroupIds();
        if (ids.isEmpty()) {
            return;
        }

        for (final String id : ids) {
            delete(id);
        }
    }

    // Removes one group and everything keyed by its id: the _group row, the cache entry, this
    // class's side tables, and the per-group data in the emoticon, call, department, group-user,
    // chatroom, car list, noti-talk, apartment SOS and parking SMS stores. The return value
    // reflects only the _group row delete; the later calls' results are not checked.
    @Override
    public boolean delete(String id) {
        boolean result = delete("_group", "group_id = ? ", new String[]{id});
        // Evicted right after the row delete so cache readers stop seeing the removed group.
        removeCached(id);
        deleteGroupSignLabel(id);
        deleteUsage(id);
        deleteShownOrg(id);
        deleteGroupShowDepartmentIds(id);
        deleteTranId(id);
        deleteHideMobi(id);
        deleteFavorite(id);
        deleteGroupInvitationLog(id);

        final EmoticonDB emoticonDB = EmoticonDB.getInstance();
        emoticonDB.deleteGropuEmoticonPack(id);

        final OicallDB oicallDB = OicallDB.getInstance();
        oicallDB.deleteAll(id);

        final DepartmentDB departmentDB = DepartmentDB.getInstance();
        departmentDB.deleteAll(id);

        final GroupUserDB groupUserDB = GroupUserDB.getInstance();
        groupUserDB.deleteGroupUsers(id);

        final ChatroomDB chatroomDB = ChatroomDB.getInstance();
        chatroomDB.delete(id);

        final CarListDB carListDB = CarListDB.getInstance();
        carListDB.delete(id);

        // 1:1 대화도 삭제하기
        final NotiTalkDB notiTalkDB = NotiTalkDB.getInstance();
        // findRoomId may give an empty id; the room-scoped delete runs only when one is found.
        final String roomId = notiTalkDB.findRoomId(id);
        if (!isEmpty(roomId)) {
            notiTalkDB.delete(id, roomId);
        }

        // Apartment SOS
        final ApartmentSOSDB apartmentSOSDB = ApartmentSOSDB.getInstance();
        apartmentSOSDB.deletes(id);

        // Parking SMS
        final ParkingSMSDB parkingSMSDB = ParkingSMSDB.getInstance();
        parkingSMSDB.deleteAll(id);

        return result;
    }

    public boolean deleteFavorite(final String groupId) {
        return delete("_group_favorite", " group_id = ? ", new String[]{groupId});
    }

    // Deletes the group's log rows, then the target rows whose ref_id equals the same group id.
    public void deleteGroupInvitationLog(final String groupId) {
        delete("group_invitation_log", " group_id = ? ", new String[]{groupId});
        deleteGroupInvitationLogTarget(groupId);
    }

    public void deleteGroupInvitationLogTarget(final String refId) {
        delete("group_invitation_log_target", " ref_id = ? ", new String[]{refId});
    }

    // Unconditional wipe of both invitation tables through a null where clause;
    // insertGroupInvitationLogs calls it before every reload.
    public void deleteGroupInvitationLogs() {
        delete("group_invitation_log", null, null);
        delete("group_invitation_log_target", null, null);
    }

    public boolean deleteGroupShowDepartmentIds(String groupId) {
        return delete("group_show_department", " group_id =? ", new String[]{groupId});
    }

    // Three overloads narrow the delete: all labels, one group's labels, or a single label of one
    // group.
    public boolean deleteGroupSignLabel() {
        return delete("_group_sign_labels", null, null);
    }

    public boolean deleteGroupSignLabel(String groupId) {
        return delete("_group_sign_labels", "group_id = ?", new String[]{groupId});
    }

    public boolean deleteGroupSignLabel(String groupId, String labelId) {
        return delete("_group_sign_labels", "group_id = ? and label_id = ?", new String[]{groupId, labelId});
    }

    public boolean deleteHideMobi(final String groupId) {
        return delete("mobi_addr_hide", " group_id = ? ", new String[]{groupId});
    }

    /**
     * Deletes every group whose id is not in the given list.
     *
     * @param ids group ids to keep
     * @return deleted group ids
     */
    @NonNull
    @CheckResult
    public List<String> deleteNotInIds(@NonNull final List<String> ids) {
        List<String> deletedIds = new ArrayList<>();

        // Builds a NOT IN clause from the keep-list through getSelectionArgs and walks every id
        // outside it. Each id is passed to delete(String) while this cursor is still open, so the
        // full cascade runs once per row before the id is collected for the caller.
        Cursor cursor = select(" select group_id from _group where group_id not in (" + getSelectionArgs(ids) + ");");
        try {
            Debug.beginTimeTracking("**GroupDB getIds");
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        final String gid = getString(cursor, "group_id");
                        delete(gid);
                        deletedIds.add(gid);
                    } while (cursor.moveToNext());
                }
            }
            Debug.endTimeTracking("**GroupDB getIds");
        } finally {
            closeCursor(cursor);
        }
        return deletedIds;
    }

    public boolean deleteShownOrg(final String groupId) {
        return delete("shown_org", " group_id = ? ", new String[]{groupId});
    }

    public boolean deleteTranId(final String groupId) {
        return delete("tran_id_save", " group_id = ? ", new String[]{groupId});
    }

    public boolean deleteUsage(@NonNull final String groupId) {
        return delete("group_usage", "group_id = ? ", new String[]{groupId});
    }

    // Loads one group straight from the table without consulting the cache; returns null for an
    // empty id or when no row matches. Each call also runs the nested label query inside
    // cursorToGroup.
    @Nullable
    @CheckResult
    public Group get(@NonNull String groupId) {
        if (isEmpty(groupId)) {
            return null;
        }

        Cursor cursor = select(" select * from _group where group_id = '" + escapeSql(groupId) + "' ");
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    return cursorToGroup(cursor);
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    // Returns a group only when the filter matches exactly one row and that row passes a final
    // type check. The filter takes non-simple nor groups, plus groups, and shop groups with
    // mini_enabled '1' and agree 'yes', all excluding bulk style. Zero matches, or two or more,
    // give null.
    @Nullable
    @CheckResult
    public Group getAd() {
        String sql = "select * from _group";
        sql += " where (";
        sql += " ((type = 'nor' and style != 'simple') or type = 'plus')";
        sql += " or (type = 'shop' and mini_enabled = '1' and agree = 'yes'))";
        sql += " and style != 'bulk'";

        Cursor cursor = select(sql);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // moveToFirst already succeeded, so there is at least one row here; more than one
                // match is treated as having no single answer.
                if (cursor.getCount() > 1) {
                    return null;
                }
            } else {
                return null;
            }

            Group g = cursorToGroup(cursor);
            // A single nor or plus match fails isShopTypeAndMiniEnabled and ends as null as well.
            if (g.isShopTypeAndMiniEnabled()) {
                return g;
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    // Loads every group row with no filter and without touching the cache. Each row is traced with
    // its name, type, agree value and the product and mini enabled flags, with false printed when
    // those sub-objects are null.
    @NonNull
    @CheckResult
    public List<Group> getAll() {
        Cursor cursor = select(" select * from _group");
        try {
            List<Group> groups = new ArrayList<>();

            Debug.beginTimeTracking("**GroupDB getAll");
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Group g = cursorToGroup(cursor);
                        groups.add(g);
                        Debug.trace("++++ g = " + g.name + ", " + g.type + ", " + g.agree + ", " + (g.product != null ? g.product.enabled : false) + ", " + (g.mini != null ? g.mini.enabled : false));
                    } while (cursor.moveToNext());
                }
            }
            Debug.endTimeTracking("**GroupDB getAll");

            return groups;
        } finally {
            closeCursor(cursor);
        }
    }

    // Ids of apartment-category shop groups whose agree is 'yes'; an empty list when none match.
    @NonNull
    @CheckResult
    public List<String> getAptIds() {
        String sql = " select group_id from _group";
        sql += " where type = 'shop' and category = 'apartment' and agree = 'yes' ";

        Cursor cursor = select(sql);
        try {
            List<String> ids = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        ids.add(getString(cursor, "group_id"));
                    } while (cursor.moveToNext());
                }
            }
            return ids;
        } finally {
            closeCursor(cursor);
        }
    }

    // Returns the live cache map, not a copy, so changes made by a caller change the cache itself;
    // getCaches returns the same object.
    @NonNull
    public Map<String, Group> getCached() {
        return groupCache;
    }

    @NonNull
    public Map<String, Group> getCaches() {
        return groupCache;
    }

    // Counts non-simple nor groups, plus groups and apartment-category shops whatever their agree
    // value, then excludes bulk style. The outer parentheses make the bulk test apply to every
    // branch: a plus group with style bulk is not counted. Returns 0 when the cursor is null or
    // empty.
    public int getCount() {
        String sql = "select count(*) from _group";
        sql += " where (";
        sql += " ((type = 'nor' and style != 'simple') or type = 'plus')";
        sql += " or (type = 'shop' and category = 'apartment'))";
        sql += " and style != 'bulk'";

        Cursor cursor = select(sql);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            closeCursor(cursor);
        }
    }

    // Every stored favorite id in query order. The query does not join _group, so it does not
    // check that a matching group row exists.
    @NonNull
    @CheckResult
    public List<String> getFavorites() {
        String sql = " select group_id from _group_favorite";

        Cursor cursor = select(sql);
        List<String> ids = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        ids.add(getString(cursor, "group_id"));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return ids;
    }

    // All group ids with no filter; delete() walks this list.
    @NonNull
    @CheckResult
    public List<String> getGroupIds() {
        Cursor cursor = select(" select group_id from _group");
        try {
            List<String> ids = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        ids.add(getString(cursor, "group_id"));
                    } while (cursor.moveToNext());
                }
            }
            return ids;
        } finally {
            closeCursor(cursor);
        }
    }

    // Maps the current row of group_invitation_log onto a GroupInvitationLog, reading columns by
    // name, so the cursor must select every column of that table. It does not move the cursor.
    @NonNull
    @CheckResult
    public GroupInvitationLog getGroupInvitationLog(@NonNull Cursor cursor) {
        GroupInvitationLog log = new GroupInvitationLog();
        log._id = getString(cursor, "invitation_id");
        log.group_id = getString(cursor, "group_id");
        log.group_name = getString(cursor, "group_name");
        log.ref_id = getString(cursor, "ref_id");
        log.ref_name = getString(cursor, "ref_name");
        log.deparment_id = getString(cursor, "deparment_id");
        log.etc0 = getString(cursor, "etc0");
        log.account_id = getString(cursor, "account_id");
        log.reg_dt = getString(cursor, "reg_dt");
        log.update_dt = getString(cursor, "update_dt");
        log.group_code = getString(cursor, "group_code");

        // Runs a second query per log: the target is the group_invitation_log_target row whose
        // target_id equals this log's ref_id, or null when ref_id is empty or no row matches.
        log.target = getGroupInvitationLogTarget(log.ref_id);
        return log;
    }

    // The first invitation log stored for the group, or null for an empty id or no row; any
    // further logs of the same group are ignored.
    @Nullable
    @CheckResult
    public GroupInvitationLog getGroupInvitationLog(@NonNull String groupId) {
        if (isEmpty(groupId)) {
            return null;
        }

        Cursor cursor = select(" select * from group_invitation_log where group_id = '" + escapeSql(groupId) + "' ");
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    return getGroupInvitationLog(cursor);
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    // Same lookup narrowed to one invitation id; only groupId is checked for emptiness.
    @Nullable
    @CheckResult
    public GroupInvitationLog getGroupInvitationLog(@NonNull String groupId, @NonNull String invitationId) {
        if (isEmpty(groupId)) {
            return null;
        }

        Cursor cursor = select(" select * from group_invitation_log where group_id = '" + escapeSql(groupId) + "' and invitation_id = '" + escapeSql(invitationId) + "' ");
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    return getGroupInvitationLog(cursor);
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    // Invitation id of the group's first stored log, or the empty string when the group id is
    // empty or nothing matches, so callers never receive null.
    @NonNull
    @CheckResult
    public String getGroupInvitationLogId(@NonNull String groupId) {
        if (isEmpty(groupId)) {
            return "";
        }

        Cursor cursor = select(" select invitation_id from group_invitation_log where group_id = '" + escapeSql(groupId) + "' ");
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    return getString(cursor, "invitation_id");
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return "";
    }

    // Maps the current row of group_invitation_log_target onto a Target; the ref_id column is not
    // copied into the object.
    @NonNull
    @CheckResult
    public Target getGroupInvitationLogTarget(@NonNull Cursor cursor) {
        Target target = new Target();
        target._id = getString(cursor, "target_id");
        target.account_id = getString(cursor, "account_id");
        target.name = getString(cursor, "name");
        target.mobi_e164 = getString(cursor, "mobi_e164");
        target.photo_thumb_url = getString(cursor, "photo_thumb_url");
        return target;
    }

    // Single target by target_id; null for an empty id or no row.
    @Nullable
    @CheckResult
    public Target getGroupInvitationLogTarget(@NonNull String targetId) {
        if (isEmpty(targetId)) {
            return null;
        }

        Cursor cursor = select(" select * from group_invitation_log_target where target_id = '" + escapeSql(targetId) + "' ");
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    return getGroupInvitationLogTarget(cursor);
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    // All logs, ordered by reg_dt descending. Each log triggers its own target query in the cursor
    // overload, so N logs cost N extra selects.
    @NonNull
    @CheckResult
    public List<GroupInvitationLog> getGroupInvitationLogs() {
        Cursor cursor = select(" select * from group_invitation_log order by reg_dt desc");
        try {
            List<GroupInvitationLog> logs = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        GroupInvitationLog log = getGroupInvitationLog(cursor);
                        if (log != null) {
                            logs.add(log);
                        }
                    } while (cursor.moveToNext());
                }
            }
            return logs;
        } finally {
            closeCursor(cursor);
        }
    }

    // Department ids stored as visible for the group, in query order; empty when none are stored.
    @NonNull
    @CheckResult
    public List<String> getGroupShowDepartmentIds(final String groupId) {
        Cursor cursor = select(" select department_id from group_show_department where group_id = '" + escapeSql(groupId) + "'");
        try {
            List<String> ids = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        ids.add(getString(cursor, "department_id"));
                    } while (cursor.moveToNext());
                }
            }
            return ids;
        } finally {
            closeCursor(cursor);
        }
    }

    // Labels of one group built with cursorToLabel. No ORDER BY is used, so rows come back in the
    // order SQLite returns them; idx is only copied, not used for sorting. cursorToGroup calls
    // this for every group it builds.
    @NonNull
    @CheckResult
    public List<Label> getGroupSignLabels(String groupId) {
        List<Label> labels = new ArrayList<>();

        Cursor cursor = select(" select * from _group_sign_labels where group_id = '" + escapeSql(groupId) + "'");
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        labels.add(cursorToLabel(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return labels;
    }

    // Flattens the label map into key:value pairs joined by commas, the form parseGroupUiLabels
    // reads back. Example: {title=Hello, sub=null} gives title:Hello,sub: with the pair order
    // following the map's iteration order. A null or empty map gives the empty string.
    @NonNull
    public String getGroupUiLabelsToStr(final Map<String, String> uiLabels) {
        if (uiLabels != null && !uiLabels.isEmpty()) {
            StringBuilder str = new StringBuilder();

            Iterator<String> it = uiLabels.keySet().iterator();
            String key;
            // i counts the pairs written so far; a comma follows a pair only while i is below
            // size, so none trails the last pair. With two entries, the first pass sets i to 1 and
            // adds a comma, the second sets it to 2 and adds none.
            for (int i = 0, size = uiLabels.size(); it.hasNext(); ) {
                key = it.next();
                str.append(key);
                str.append(":");
                str.append(uiLabels.get(key) != null ? uiLabels.get(key) : "");
                i++;
                if (i < size) {
                    str.append(",");
                }
            }

            return str.toString();
        }

        return "";
    }

    // Reads the stored hide flag for the group; false when no row exists.
    public boolean getHideMobi(String groupId) {
        boolean hide = false;

        Cursor cursor = select(" select pre_user_mobi_hide from mobi_addr_hide where group_id = '" + escapeSql(groupId) + "'");
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    hide = getBoolean(cursor, "pre_user_mobi_hide");
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return hide;
    }

    // Counts non-simple nor groups and plus groups, both excluding bulk style; unlike getCount,
    // apartment shops are left out.
    public int getNorCount() {
        String sql = "select count(*) from _group";
        sql += " where ";
        sql += " ((type = 'nor' and style != 'simple') or type = 'plus')";
        sql += " and style != 'bulk'";

        Cursor cursor = select(sql);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            closeCursor(cursor);
        }
    }

    // Counts the groups that gets(isGroupTabAddedType8) would return whose agree equals the given
    // value. With the flag true, apartment-category shops are included; with it false, only plus
    // groups and nor groups that are neither simple nor bulk and lack an enabled product are
    // counted.
    public int getNorGroupCount(boolean isGroupTabAddedType8, @NonNull final String agree) {
        String sql;
        if (isGroupTabAddedType8) {
            sql = " select count(*) from _group where ((type = 'plus' ";
            sql += " or (type = 'shop' and category = 'apartment')";
        } else {
            sql = " select count(*) from _group where ((type = 'plus' ";
        }
        sql += "or (type = 'nor' and style != 'simple' and style != 'bulk' and product_enabled != '1'))";
        // The agree test sits inside the outer parentheses, after the OR group, so it applies to
        // every branch. Example: with agree 'yes' and the flag false, a plus group with agree
        // 'yes' is counted but one with agree 'no' is not.
        sql += " and agree = '" + escapeSql(agree) + "' ";
        sql += ")";

        Cursor cursor = select(sql);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            closeCursor(cursor);
        }
    }

    // Shop groups without an enabled mini whose parking phone state is non-empty. A SQL comparison
    // with NULL is never true, so rows with a NULL state are skipped too.
    @NonNull
    @CheckResult
    public List<Group> getNotRegistShopParkings() {
        Cursor cursor = select(" select * from _group where (type = 'shop' and mini_enabled != '1' and group_user_parking_phone_state != '')");
        try {
            List<Group> groups = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                // When any row matches, the cache is emptied and refilled with just these groups,
                // discarding what gets() cached before; with no match the cache stays as it was.
                clearCached();

                if (cursor.moveToFirst()) {
                    do {
                        final Group g = cursorToGroup(cursor);

                        cacheGroup(g);
                        groups.add(g);
                    } while (cursor.moveToNext());
                }
            }
            return groups;
        } finally {
            closeCursor(cursor);
        }
    }

    // Counts the groups available for calls. When OicallDB reports representative ids, it counts
    // the _group rows among those ids regardless of the enabled flags; otherwise it uses the same
    // filter as getOicalls.
    public int getOicallCount() {
        String sql;

        final OicallDB oicallDB = OicallDB.getInstance();
        final List<String> representativeIds = oicallDB.getOicallRepresentative();
        if (representativeIds.isEmpty()) {
            sql = " select count(*) from _group";
            // Filter: type call, or simple style with any agree except 'no', or non-simple style
            // with agree 'yes'; in each case both group_oicall_enabled and
            // group_user_oicall_enabled must be '1'. A simple group with agree '' passes, a simple
            // group with agree 'no' does not.
            sql += " where (type == 'call' or (style = 'simple' and agree != 'no') or (style != 'simple' and agree = 'yes')) and group_oicall_enabled = '1' and group_user_oicall_enabled = '1' ";
        } else {
            // Ids that have no _group row are not counted, so the result can be lower than the
            // number of representative ids.
            sql = " select count(*) from _group where group_id in (" + getSelectionArgs(representativeIds) + ")";
        }

        Debug.beginTimeTracking(">>>>> getOicallCount");
        Cursor cursor = select(sql);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            // Tracking ends in finally, so the span closes even on the early return.
            Debug.endTimeTracking(">>>>> getOicallCount");
            closeCursor(cursor);
        }
    }

    // Same filter as getOicalls, returned as a map keyed by group id.
    @NonNull
    @CheckResult
    public Map<String, Group> getOicallEnableds() {
        String sql = " select * from _group";
        sql += " where (type == 'call' or (style = 'simple' and agree != 'no') or (style != 'simple' and agree = 'yes')) and group_oicall_enabled = '1' and group_user_oicall_enabled = '1' ";

        Cursor cursor = select(sql);
        try {
            Map<String, Group> groups = new HashMap<>();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Group g = cursorToGroup(cursor);
                        groups.put(g._id, g);
                    } while (cursor.moveToNext());
                }
            }
            return groups;
        } finally {
            closeCursor(cursor);
        }
    }

    // Groups that match the call filter; this method neither reads nor writes the cache.
    @NonNull
    @CheckResult
    public List<Group> getOicalls() {
        String sql = " select * from _group";
        sql += " where (type == 'call' or (style = 'simple' and agree != 'no') or (style != 'simple' and agree = 'yes')) and group_oicall_enabled = '1' and group_user_oicall_enabled = '1' ";

        Cursor cursor = select(sql);
        try {
            List<Group> groups = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Group g = cursorToGroup(cursor);
                        groups.add(g);
                    } while (cursor.moveToNext());
                }
            }
            return groups;
        } finally {
            closeCursor(cursor);
        }
    }

    // Loads the listed groups by id; an empty list falls back to the filtered getOicalls(). Ids
    // without a row are skipped.
    @NonNull
    @CheckResult
    public List<Group> getOicalls(@NonNull List<String> oicallGroup) {
        if (oicallGroup.isEmpty()) {
            return getOicalls();
        }

        final String sql = " select * from _group where group_id in (" + getSelectionArgs(oicallGroup) + ")";

        Cursor cursor = select(sql);
        try {
            List<Group> groups = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Group g = cursorToGroup(cursor);
                        groups.add(g);
                    } while (cursor.moveToNext());
                }
            }
            return groups;
        } finally {
            closeCursor(cursor);
        }
    }

    // Counts groups whose stored parking phone state is not the empty string; parkingPhoneValues
    // writes '' for a null parking phone, which drops the group from this count.
    public int getParkingCount() {
        String sql = " select count(*) from _group where group_user_parking_phone_state != ''";

        Cursor cursor = select(sql);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            closeCursor(cursor);
        }
    }

    // Same condition as getParkingCount, returning the full groups.
    @NonNull
    @CheckResult
    public List<Group> getParkings() {
        Cursor cursor = select(" select * from _group where group_user_parking_phone_state != ''");
        try {
            List<Group> groups = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Group g = cursorToGroup(cursor);
                        groups.add(g);
                    } while (cursor.moveToNext());
                }
            }
            return groups;
        } finally {
            closeCursor(cursor);
        }
    }

    // Counts shop groups whose agree is not 'no', with product enabled and mini not enabled;
    // getShops returns the matching rows.
    public int getShopCount() {
        String sql = " select count(*) from _group";
        sql += " where (type == 'shop' and agree != 'no' and product_enabled = '1' and mini_enabled != '1')";

        Cursor cursor = select(sql);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            closeCursor(cursor);
        }
    }

    @NonNull
    @CheckResult
    public List<Group> getShops() {
        String sql = " select * from _group";
        sql += " where (type == 'shop' and agree != 'no' and product_enabled = '1' and mini_enabled != '1')";

        Cursor cursor = select(sql);
        try {
            List<Group> groups = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Group g = cursorToGroup(cursor);
                        groups.add(g);
                    } while (cursor.moveToNext());
                }
            }
            return groups;
        } finally {
            closeCursor(cursor);
        }
    }

    // Stored shown-org value for the group, 0 when there is no row.
    public int getShownOrg(String groupId) {
        int shownOrg = 0;

        Cursor cursor = select(" select pre_user_policy_shown_org from shown_org where group_id = '" + escapeSql(groupId) + "'");
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    shownOrg = getInt(cursor, "pre_user_policy_shown_org");
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return shownOrg;
    }

    // Counts every group row with no filter; 0 when the cursor is null or empty.
    public int getTotalCount() {
        Cursor cursor = select("select count(*) from _group");
        try {
            int count = 0;
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count;
        } finally {
            closeCursor(cursor);
        }
    }

    // Saved transaction id for the group, or the empty string when none is stored.
    @NonNull
    @CheckResult
    public String getTranId(String groupId) {
        String value = "";
        Cursor cursor = select(" select tran_id from tran_id_save where group_id = '" + escapeSql(groupId) + "'");
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    value = getString(cursor, "tran_id");
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return value;
    }

    // Plus groups, apartment-category shops and nor groups that are neither simple nor bulk with
    // product_enabled other than '1'. Each loaded group also goes into the cache, which is why the
    // four-argument adds calls this after a sync.
    @NonNull
    @CheckResult
    public List<Group> gets() {
        String sql = " select * from _group where (type = 'plus' or (type = 'shop' and category = 'apartment')";
        sql += " or (type = 'nor' and style != 'simple' and style != 'bulk' and product_enabled != '1'))";

        Cursor cursor = select(sql);
        try {
            List<Group> groups = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                // The cache is cleared only when rows exist; an empty result leaves the old
                // entries in place.
                clearCached();

                if (cursor.moveToFirst()) {
                    do {
                        Group g = cursorToGroup(cursor);
                        cacheGroup(g);

                        groups.add(g);
                    } while (cursor.moveToNext());
                }
            }
            return groups;
        } finally {
            closeCursor(cursor);
        }
    }

    // Same as gets() when isGroupTabAddedType8 is true; when false, apartment shops are left out
    // of both the list and the rebuilt cache.
    @NonNull
    @CheckResult
    public List<Group> gets(boolean isGroupTabAddedType8) {
        String sql;
        if (isGroupTabAddedType8) {
            sql = " select * from _group where (type = 'plus' ";
            sql += " or (type = 'shop' and category = 'apartment')";
        } else {
            sql = " select * from _group where (type = 'plus' ";
        }
        sql += "or (type = 'nor' and style != 'simple' and style != 'bulk' and product_enabled != '1'))";

        Cursor cursor = select(sql);
        try {
            List<Group> groups = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                clearCached();

                if (cursor.moveToFirst()) {
                    do {
                        Group g = cursorToGroup(cursor);
                        cacheGroup(g);
                        groups.add(g);
                    } while (cursor.moveToNext());
                }
            }
            return groups;
        } finally {
            closeCursor(cursor);
        }
    }

    // Plain insert into _group through BaseDB's two-argument insert; returns the key it reports.
    public long insert(@NonNull final ContentValues values) {
        return insert("_group", values);
    }

    // Uses BaseDB's three-argument insert with true when the flag is set, and the two-argument
    // insert otherwise. insert(Group, ...) passes its isImporting value into this flag, not the
    // group's willRegist.
    public long insert(@NonNull final ContentValues values, boolean willRegist) {
        return willRegist ? insert("_group", values, willRegist) : insert(values);
    }

    // Upserts one group and its dependants, returning false for null. The row values come from
    // groupValues, where willRegist sets request_is_waiting. Sign labels, emoticon packs and the
    // cache entry are written only after the row write succeeded.
    public boolean insert(@Nullable final Group g, boolean willRegist, boolean isImporting) {
        if (g == null) {
            return false;
        }

        boolean result = false;
        ContentValues values = groupValues(g, willRegist);

        // isExist runs a separate count query on the id to choose between insert and update.
        if (!isExist(g._id)) {
            result = insert(values, isImporting) > 0;
        } else {
            // The key column is removed so the update rewrites only the data columns of the row
            // matched by group_id = ?.
            values.remove("group_id");
            result = update(g._id, values) > 0;
        }

        if (result) {
            // A null sign or null label list leaves the stored labels as they are; otherwise each
            // label is upserted.
            if (g.sign != null) {
                insertGroupSignLables(g._id, g.sign.labels, isImporting);
            }

            if (g.emoticon_packs != null) {
                EmoticonDB.getInstance().insertGroupEmoticonPacks(g._id, g.emoticon_packs, isImporting);
            }

            // The cached object is the caller's own Group instance, not a freshly read copy, so
            // later changes the caller makes to it show up in the cache.
            cacheGroup(g);
        }

        return result;
    }

    // Inserts one log and, when the returned key is above -1 and the log has a target, writes that
    // target with ref_id set to the log's group_id. Returns the key of the log insert.
    public long insertGroupInvitationLog(@NonNull GroupInvitationLog log, boolean isImporting) {
        long key = insert("group_invitation_log", invitationLogValues(log), isImporting);
        if (key > -1) {
            // 초대 대상이 있으면 함께 삽입
            if (log.target != null) {
                insertGroupInvitationLogTarget(log.group_id, log.target, isImporting);
            }
        }

        return key;
    }

    // Writes one target row under refId; no existence check is made first.
    public long insertGroupInvitationLogTarget(@NonNull String refId, @NonNull Target target, boolean isImporting) {
        ContentValues values = new ContentValues();
        values.put("ref_id", refId);
        values.put("target_id", target._id);
        values.put("account_id", target.account_id);
        values.put("name", target.name);
        values.put("mobi_e164", target.mobi_e164);
        values.put("photo_thumb_url", target.photo_thumb_url);

        return insert("group_invitation_log_target", values, isImporting);
    }

    // Replaces the whole invitation data set: both tables are wiped first, so a null or empty list
    // leaves them empty.
    public void insertGroupInvitationLogs(@NonNull final List<GroupInvitationLog> logs, boolean isImporting) {
        deleteGroupInvitationLogs();

        if (logs != null && !logs.isEmpty()) {
            for (GroupInvitationLog log : logs) {
                insertGroupInvitationLog(log, isImporting);
            }
        }
    }

    // Upserts one visible-department pair. The stored group_id is the value getGroupId(groupId)
    // returns, while the existence check and the update match on groupId as given. For an existing
    // pair only department_id is written.
    public boolean insertGroupShowDepartment(String groupId, String departmentId) {
        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(groupId));
        values.put("department_id", departmentId);

        if (!isExistGroupShowDepartmentId(groupId, departmentId)) {
            return insert("group_show_department", values, false) > 0;
        }

        values.remove("group_id");
        return updateGroupShowDepartmentIds(values, groupId, departmentId);
    }

    // A null list means no change; an empty list clears the group's departments, because the
    // delete runs before the empty loop. Example: ['d1','d2'] replaces whatever was stored with
    // exactly those two.
    public void insertGroupShowDepartments(String groupId, @Nullable List<String> ingDepartments) {
        if (ingDepartments == null) {
            return;
        }

        deleteGroupShowDepartmentIds(groupId);

        for (String id : ingDepartments) {
            insertGroupShowDepartment(groupId, id);
        }
    }

    public long insertGroupSignLabel(ContentValues values, boolean isImporting) {
        return insert("_group_sign_labels", values, isImporting);
    }

    // Upserts each label by group id and label id; a null or empty list does nothing.
    public void insertGroupSignLables(String groupId, final List<Label> labels, boolean isImporting) {
        if (labels == null || labels.isEmpty()) {
            return;
        }

        ContentValues values;
        for (Label label : labels) {
            values = signLabelValues(groupId, label);

            // The existence check runs per label, so a list holding the same label id twice
            // inserts the first and then updates it with the second.
            if (!isExistGroupSignLabel(groupId, label._id)) {
                insertGroupSignLabel(values, isImporting);
            } else {
                updateGroupSignLabel(values, groupId, label._id);
            }
        }
    }

    // Upserts the hide flag, stored as an int through getBoolToInt; returns true when a row was
    // inserted or updated.
    public boolean insertHideMobi(final String groupId, boolean isMobiHide, boolean isImporting) {
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("group_id ", groupId);
        values.put("pre_user_mobi_hide", getBoolToInt(isMobiHide));

        if (!isExistHideMobi(groupId)) {
            result = insert("mobi_addr_hide", values, isImporting) > 0;
        } else {
            result = update("mobi_addr_hide", values, " group_id = ? ", new String[]{groupId}) > 0;
        }
        return result;
    }

    // Upserts the shown-org value; on update the group_id key is removed so only
    // pre_user_policy_shown_org is set.
    public boolean insertShownOrg(String groupId, int shwonOrg, boolean isImporting) {
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("pre_user_policy_shown_org", shwonOrg);

        if (!isExistShownOrg(groupId)) {
            result = insert("shown_org", values, isImporting) > 0;
        } else {
            values.remove("group_id");
            result = update("shown_org", values, " group_id =? ", new String[]{groupId}) > 0;
        }

        return result;
    }

    // Upserts the group's transaction id using the two-argument insert, so this path has no import
    // flag.
    public boolean insertTranId(String groupId, String tranId) {
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("tran_id", tranId);

        if (!isExistTranId(groupId)) {
            result = insert("tran_id_save", values) > 0;
        } else {
            values.remove("group_id");
            result = update("tran_id_save", values, " group_id =? ", new String[]{groupId}) > 0;
        }

        return result;
    }

    // Upserts usage built by usageValues; neither write result is returned.
    public void insertUsage(@NonNull String groupId, final Usage usage, boolean isImporting) {
        ContentValues values = usageValues(groupId, usage);

        if (!isExistUsage(groupId)) {
            insert("group_usage", values, isImporting);
        } else {
            values.remove("group_id");
            update("group_usage", values, "group_id = ? ", new String[]{groupId});
        }
    }

    // True only when the stored agree is exactly 'yes'; an empty id, a missing row or any other
    // value gives false.
    public boolean isAgree(@NonNull String groupId) {
        if (isEmpty(groupId)) {
            return false;
        }

        Cursor cursor = select(" select agree from _group where group_id = '" + escapeSql(groupId) + "' ");
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    return "yes".equals(getString(cursor, "agree"));
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return false;
    }

    // True when the stored row is a shop in the apartment category; false for an empty id or a
    // missing row.
    public boolean isApartment(@NonNull String groupId) {
        if (isEmpty(groupId)) {
            return false;
        }

        Cursor cursor = select(" select type, category from _group where group_id = '" + escapeSql(groupId) + "' ");
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    return "shop".equals(getString(cursor, "type")) && "apartment".equals(getString(cursor, "category"));
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return false;
    }

    // Same filter as getCount, reduced to a yes or no.
    public boolean isExist() {
        String sql = "select count(*) from _group";
        sql += " where (";
        sql += " ((type = 'nor' and style != 'simple') or type = 'plus')";
        sql += " or (type = 'shop' and category = 'apartment'))";
        sql += " and style != 'bulk'";

        Cursor cursor = select(sql);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    // Row existence check by id, used by the upsert in insert(Group).
    public boolean isExist(String groupId) {
        Cursor cursor = select("select count(*) from _group where group_id = '" + escapeSql(groupId) + "'");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    // With includeWaitingApt true, apartment shops count only when agree is 'yes'; with it false,
    // every apartment shop counts. Non-simple nor groups and plus groups count either way, and
    // bulk style is excluded in both cases.
    public boolean isExist(boolean includeWaitingApt) {
        String sql = "select count(*) from _group";
        sql += " where (";
        sql += " ((type = 'nor' and style != 'simple') or type = 'plus')";

        if (includeWaitingApt) {
            sql += " or (type = 'shop' and category = 'apartment' and agree = 'yes'))";
        } else {
            sql += " or (type = 'shop' and category = 'apartment'))";
        }

        sql += " and style != 'bulk'";

        Cursor cursor = select(sql);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    // True when any apartment-category shop exists, whatever its agree value or style.
    public boolean isExistApt() {
        String sql = "select count(*) from _group";
        sql += " where (type = 'shop' and category = 'apartment') ";

        Cursor cursor = select(sql);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    // This and the isExist helpers after it count rows matching the escaped key and back the
    // insert-or-update choices above; a null cursor reads as not existing.
    public boolean isExistFavorite(final String groupId) {
        Cursor cursor = select("select count(*) from _group_favorite where group_id = '" + escapeSql(groupId) + "' ");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    public boolean isExistGroupShowDepartmentId(String groupId, String departmentId) {
        Cursor cursor = select(" select count(*) from group_show_department where group_id = '" + escapeSql(groupId) + "' and department_id = '" + escapeSql(departmentId) + "'");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    public boolean isExistGroupSignLabel(String groupId, String labelId) {
        Cursor cursor = select("select count(*) from _group_sign_labels where group_id = '" + escapeSql(groupId) + "' and label_id = '" + escapeSql(labelId) + "' ");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    public boolean isExistHideMobi(final String groupId) {
        Cursor cursor = select("select count(*) from mobi_addr_hide where group_id = '" + escapeSql(groupId) + "' ");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    // Boolean form of getNorGroupCount, built from the same SQL.
    public boolean isExistNorGroup(boolean isGroupTabAddedType8, @NonNull final String agree) {
        String sql;
        if (isGroupTabAddedType8) {
            sql = " select count(*) from _group where ((type = 'plus' ";
            sql += " or (type = 'shop' and category = 'apartment')";
        } else {
            sql = " select count(*) from _group where ((type = 'plus' ";
        }
        sql += "or (type = 'nor' and style != 'simple' and style != 'bulk' and product_enabled != '1'))";
        sql += " and agree = '" + escapeSql(agree) + "' ";
        sql += ")";

        Cursor cursor = select(sql);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    // Boolean form of the call filter used by getOicalls.
    public boolean isExistOicall() {
        String sql = "select count(*) from _group";
        sql += " where (type == 'call' or (style = 'simple' and agree != 'no') or (style != 'simple' and agree = 'yes')) and group_oicall_enabled = '1' and group_user_oicall_enabled = '1' ";

        Debug.beginTimeTracking("***** Group isExistOicall");
        Cursor cursor = select(sql);
        // Only the select is timed; reading the count happens outside the tracked span.
        Debug.endTimeTracking("***** Group isExistOicall");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    // Boolean form of getNorCount.
    public boolean isExistOnlyNorGroups() {
        String sql = "select count(*) from _group";
        sql += " where ";
        sql += " ((type = 'nor' and style != 'simple') or type = 'plus')";
        sql += " and style != 'bulk'";

        Cursor cursor = select(sql);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    public boolean isExistShownOrg(final String groupId) {
        Cursor cursor = select("select count(*) from shown_org where group_id = '" + escapeSql(groupId) + "' ");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    public boolean isExistTranId(String groupId) {
        Cursor cursor = select("select count(*) from tran_id_save where group_id = '" + escapeSql(groupId) + "' ");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    public boolean isExistUsage(@NonNull final String groupId) {
        Cursor cursor = select("select count(*) from group_usage where group_id = '" + escapeSql(groupId) + "' ");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    // True when the group is a non-simple nor group or a plus group, or an apartment shop with
    // agree 'yes', and its style is not bulk. Example: an apartment shop with agree 'no' returns
    // false.
    public boolean isNorOrApt(String groupId) {
        String sql = "select count(*) from _group where ( group_id = '" + escapeSql(groupId) + "' and (";
        sql += " ((type = 'nor' and style != 'simple') or type = 'plus')";
        sql += " or (type = 'shop' and category = 'apartment' and agree = 'yes')))";
        sql += " and style != 'bulk'";

        Cursor cursor = select(sql);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    // Inverse of getGroupUiLabelsToStr: splits on commas, then splits each item on colons, keeping
    // the first part as the key and the second as the value. Example: title:Hello,sub: yields
    // {title=Hello, sub=}. A value holding a colon keeps only its first segment (a:b:c gives a=b),
    // and a later duplicate key overwrites an earlier one.
    @NonNull
    public Map<String, String> parseGroupUiLabels(final String uiLabelsStr) {
        Map<String, String> labels = new HashMap<>();
        if (Utils.isEmpty(uiLabelsStr)) {
            return labels;
        }

        String[] items = uiLabelsStr.split(",");
        int size = items.length;
        // String.split drops trailing empty strings, so input made only of commas, such as ",",
        // yields zero items and returns the empty map.
        if (size <= 0) {
            return labels;
        }

        String[] pair;
        int PAIR_SIZE = 0;
        for (int i = 0; i < size; i++) {
            pair = items[i].split(":");

            PAIR_SIZE = pair.length;
            if (PAIR_SIZE > 0) {
                // An item without a colon becomes a key with an empty value; an empty item between
                // two commas becomes the empty-string key with an empty value.
                labels.put(pair[0], PAIR_SIZE > 1 ? pair[1] : "");
            }
        }

        return labels;
    }

    // Updates the _group row with the given values and returns the number of rows changed; the
    // cache is not touched.
    public int update(@NonNull String groupId, @NonNull ContentValues values) {
        return update("_group", values, "group_id = ? ", new String[]{groupId});
    }

    // Writes the four do-not-push flags as ints; a cached Group keeps its old flags until the
    // group is loaded again.
    public boolean updateGroupDoNotPush(@NonNull final String groupId, @NonNull final DoNotPush doNotPush) {
        int updated = update("_group", doNotPushValues(doNotPush), "group_id = ? ", new String[]{groupId});
        return updated > 0;
    }

    // Matches on both the group id and the department id; true when a row changed.
    public boolean updateGroupShowDepartmentIds(ContentValues values, String groupId, String departmentId) {
        return update("group_show_department", values, " group_id =? and department_id =? ", new String[]{groupId, departmentId}) > 0;
    }

    public int updateGroupSignLabel(ContentValues values, String groupId, String labelId) {
        return update("_group_sign_labels", values, "group_id = ? and label_id = ?", new String[]{groupId, labelId});
    }

    // Writes the member's parking phone columns into the group row named by guser.group_id. After
    // a successful update the row is read back with get and cached; cacheGroup ignores a null
    // result.
    public boolean updateParkingPhone(@NonNull final GroupUser guser) {
        ContentValues values = parkingPhoneValues(guser.parking_phone);

        int updated = update("_group", values, " group_id = ?", new String[]{guser.group_id});
        boolean result = updated > 0;

        if (result) {
            cacheGroup(get(guser.group_id));
        }

        return result;
    }

    // Each flag becomes an int through getBoolToInt; cursorToGroup reads them back into
    // group_user.do_not_push.
    @NonNull
    @CheckResult
    private ContentValues doNotPushValues(@NonNull final DoNotPush doNotPush) {
        ContentValues values = new ContentValues();
        values.put("do_not_push_notice", getBoolToInt(doNotPush.notice));
        values.put("do_not_push_schedule", getBoolToInt(doNotPush.schedule));
        values.put("do_not_push_timeline", getBoolToInt(doNotPush.timeline));
        values.put("do_not_push_notitalk", getBoolToInt(doNotPush.notitalk));

        return values;
    }

    // Builds a full Group from the current _group row, reading columns by name, so the cursor must
    // select every column. Nested objects are created when absent and then filled; booleans are
    // stored as ints and converted with getIntToBool. It also calls getGroupSignLabels, so loading
    // N groups costs N extra queries.
    @NonNull
    @CheckResult
    private Group cursorToGroup(@NonNull final Cursor cursor) {
        Group g = new Group();
        g._id = getString(cursor, "group_id");
        g.type = getString(cursor, "type");
        g.style = getString(cursor, "style");
        g.category = getString(cursor, "category");
        g.creator_id = getString(cursor, "creator_id");
        g.owner_id = getString(cursor, "owner_id");
        g.group_code = getString(cursor, "group_code");
        g.name = getString(cursor, "name");
        g.lower_name = getString(cursor, "lower_name");
        g.taxpayer_id_num = getString(cursor, "taxpayer_id_num");
        g.business_type = getString(cursor, "business_type");
        g.business_item = getString(cursor, "business_item");

        // office
        if (g.office == null) {
            g.office = new Office();
        }
        g.office.post_code = getString(cursor, "office_post_code");
        g.office.addr = getString(cursor, "office_addr");
        g.office.lower_addr = getString(cursor, "office_lower_addr");
        g.office.tel_e164 = getString(cursor, "office_tel_e164");

        // photo
        if (g.photo == null) {
            g.photo = new Photo();
        }
        g.photo.pattern_name = getString(cursor, "photo_pattern_name");
        g.photo.url = getString(cursor, "photo_url");
        g.photo.thumb_url = getString(cursor, "photo_thumb_url");
        g.photo.width = getInt(cursor, "photo_width");
        g.photo.height = getInt(cursor, "photo_height");
        g.photo.thumb_width = getInt(cursor, "photo_thumb_width");
        g.photo.thumb_height = getInt(cursor, "photo_thumb_height");
        g.photo.large_url = getString(cursor, "photo_large_url");
        g.photo.large_size = getLong(cursor, "photo_large_size");

        // sign
        if (g.sign == null) {
            g.sign = new Sign();
        }
        if (g.sign.flag == null) {
            g.sign.flag = new Flag();
        }
        if (g.sign.sticker == null) {
            g.sign.sticker = new Sticker();
        }

        g.sign.flag.visible = getIntToBool(getInt(cursor, "sign_flag_visible"));
        g.sign.flag.name = getString(cursor, "sign_flag_name");
        g.sign.flag.expiration_dt = getString(cursor, "sign_flag_expiration_dt");
        g.sign.sticker.visible = getIntToBool(getInt(cursor, "sign_sticker_visible"));
        g.sign.sticker.bg_color = getString(cursor, "sign_sticker_bg_color");
        g.sign.sticker.color = getString(cursor, "sign_sticker_color");
        g.sign.sticker.text = getString(cursor, "sign_sticker_text");
        g.sign.sticker.expiration_dt = getString(cursor, "sign_sticker_expiration_dt");

        // Labels live in their own table, so they are fetched per group here instead of being read
        // from this row.
        g.sign.labels = getGroupSignLabels(g._id);

        g.desc = getString(cursor, "desc");
        g.url = getString(cursor, "url");
        g.dn_url = getString(cursor, "dn_url");
        g.ip = getString(cursor, "ip");

        // board
        if (g.board == null) {
            g.board = new GroupBoard();
        }
        g.board.notice = getIntToBool(getInt(cursor, "board_notice"));
        g.board.schedule = getIntToBool(getInt(cursor, "board_schedule"));
        g.board.timeline = getIntToBool(getInt(cursor, "board_timeline"));
        g.board.timeline_push = getIntToBool(getInt(cursor, "board_timeline_push"));
        g.board.not_use_nor_category = getIntToBool(getInt(cursor, "board_not_use_nor_category"));
        g.board.not_use_def_timeline = getIntToBool(getInt(cursor, "board_not_use_def_timeline"));
        g.board.not_use_open_article = getIntToBool(getInt(cursor, "board_not_use_open_article"));
        g.board.open_notice_at_add = getIntToBool(getInt(cursor, "open_notice_at_add"));
        g.board.open_schedule_at_add = getIntToBool(getInt(cursor, "open_schedule_at_add"));
        g.board.open_timeline_at_add = getIntToBool(getInt(cursor, "open_timeline_at_add"));
        g.board.update_dt = getString(cursor, "board_update_dt");

        // subscription
        if (g.subscription == null) {
            g.subscription = new Subscription();
        }
        if (g.subscription.ex_report == null) {
            g.subscription.ex_report = new Ex_report();
        }
        g.subscription.type = getString(cursor, "subscription_type");
        g.subscription.pay_day = getInt(cursor, "subscription_pay_day");
        g.subscription.expiration_dt = getString(cursor, "expiration_dt");
        g.subscription.ex_report.d30 = getInt(cursor, "ex_report_d30");
        g.subscription.ex_report.d15 = getInt(cursor, "ex_report_d15");
        g.subscription.ex_report.d7 = getInt(cursor, "ex_report_d7");
        g.subscription.ex_report.d1 = getInt(cursor, "ex_report_d1");
        g.subscription.ex_report.d0 = getInt(cursor, "ex_report_d0");

        g.reg_state = getInt(cursor, "reg_state");
        g.reg_dt = getString(cursor, "reg_dt");
        g.update_dt = getString(cursor, "update_dt");
        g.deleted_group_dt = getString(cursor, "deleted_group_dt");
        g.agree = getString(cursor, "agree");
        g.group_user_id = getString(cursor, "group_user_id");
        g.admin = getIntToBool(getInt(cursor, "admin"));
        g.department_admin = getIntToBool(getInt(cursor, "department_admin"));
        g.new_flag = getIntToBool(getInt(cursor, "new_flag"));
        g.user_policy_shown_org = getInt(cursor, "user_policy_shown_org");

        // group oi_call
        if (g.oicall == null) {
            g.oicall = new OiCall();
        }
        g.oicall.enabled = getIntToBool(getInt(cursor, "group_oicall_enabled"));
        g.oicall.update_dt = getString(cursor, "group_oicall_update_dt");
        g.oicall.remaining_sec = getInt(cursor, "group_oicall_remaining_sec");

        // group user
        if (g.group_user == null) {
            g.group_user = new GroupUser();
        }

        g.group_user.name = getString(cursor, "group_user_name");
        g.group_user._id = getString(cursor, "group_user_user_id");
        g.group_user.agree = getString(cursor, "group_user_agree");
        g.group_user.admin = getIntToBool(getInt(cursor, "group_user_admin"));
        g.group_user.department_admin = getIntToBool(getInt(cursor, "group_user_department_admin"));
        g.group_user.email = getString(cursor, "group_user_email");
        g.group_user.introduce = getString(cursor, "group_user_introduce");
        g.group_user.expire_dt = getString(cursor, "group_user_expire_dt");
        g.group_user.is_guest = getIntToBool(getInt(cursor, "group_user_is_guest"));
        // Departments are stored as one string, written by convertListItemToStr in putGroupUser
        // and split back here.
        g.group_user.departments = convertStrToList(getString(cursor, "group_user_departments"));
        g.group_user.reg_no = getString(cursor, "group_user_reg_no");
        g.group_user.level = getString(cursor, "group_user_level");
        g.group_user.etc0 = getString(cursor, "group_user_etc0");
        g.group_user.etc1 = getString(cursor, "group_user_etc1");
        g.group_user.etc2 = getString(cursor, "group_user_etc2");
        g.group_user.reg_dt = getString(cursor, "group_user_reg_dt");
        g.group_user.agree_dt = getString(cursor, "group_user_agree_dt");

        if (g.group_user.policy == null) {
            g.group_user.policy = new Policy();
        }
        g.group_user.policy.shown_org = getInt(cursor, "group_user_policy_shown_org");

        if (g.group_user.oicall == null) {
            g.group_user.oicall = new OiCall();
        }
        g.group_user.oicall.enabled = getIntToBool(getInt(cursor, "group_user_oicall_enabled"));
        g.group_user.oicall.remaining_sec = getInt(cursor, "group_user_oicall_remaining_sec");

        if (g.group_user.do_not_push == null) {
            g.group_user.do_not_push = new DoNotPush();
        }
        g.group_user.do_not_push.notice = getIntToBool(getInt(cursor, "do_not_push_notice"));
        g.group_user.do_not_push.schedule = getIntToBool(getInt(cursor, "do_not_push_schedule"));
        g.group_user.do_not_push.timeline = getIntToBool(getInt(cursor, "do_not_push_timeline"));
        g.group_user.do_not_push.notitalk = getIntToBool(getInt(cursor, "do_not_push_notitalk"));

        // parking phone
        if (g.group_user.parking_phone == null) {
            g.group_user.parking_phone = new ParkingPhone();
        }
        g.group_user.parking_phone.state = getString(cursor, "group_user_parking_phone_state");
        g.group_user.parking_phone.safe_phone_e164 = getString(cursor, "group_user_parking_phone_safe_phone_e164");
        g.group_user.parking_phone.recv_phone_e164 = getString(cursor, "group_user_parking_phone_recv_phone_e164");
        g.group_user.parking_phone.car_num = getString(cursor, "group_user_parking_phone_car_num");
        g.group_user.parking_phone.car_4digit = getString(cursor, "group_user_parking_phone_car_4digit");

        if (g.group_user.photo == null) {
            g.group_user.photo = new Photo();
        }
        g.group_user.photo.url = getString(cursor, "group_user_photo_url");
        g.group_user.photo.thumb_url = getString(cursor, "group_user_photo_thumb_url");

        if (g.usage == null) {
            g.usage = new Usage();
        }
        g.usage._id = getString(cursor, "usage_id");
        g.usage.ref_id = getString(cursor, "usage_ref_id");

        if (g.usage.cash == null) {
            g.usage.cash = new Cash();
        }
        // Cash values are stored as text: empty text reads as 0, and any other text goes to
        // Double.parseDouble, which throws NumberFormatException when the text is not a number.
        // putUsage writes them with Double.toString, so 1.5 is stored and read back as the text
        // 1.5.
        final String freeStr = getString(cursor, "usage_cash_free");
        g.usage.cash.free = !isEmpty(freeStr) ? Double.parseDouble(freeStr) : 0d;

        final String paidStr = getString(cursor, "usage_cash_paid");
        g.usage.cash.paid = !isEmpty(paidStr) ? Double.parseDouble(paidStr) : 0d;

        if (g.usage.user == null) {
            g.usage.user = new User();
        }
        g.usage.user.free = getInt(cursor, "usage_user_free");
        g.usage.user.paid = getInt(cursor, "usage_user_paid");

        g.usage.update_dt = getString(cursor, "usage_update_dt");

        if (g.ui == null) {
            g.ui = new Ui();
        }
        // Rebuilt by parseGroupUiLabels from the comma and colon string written by putUi.
        g.ui.labels = parseGroupUiLabels(getString(cursor, "ui_labels"));
        g.ui.hide_mobi_phone = getIntToBool(getInt(cursor, "ui_hide_mobi_phone"));
        g.ui.hide_home = getIntToBool(getInt(cursor, "ui_hide_home"));
        g.ui.hide_birthday = getIntToBool(getInt(cursor, "ui_hide_birthday"));
        g.ui.hide_email = getIntToBool(getInt(cursor, "ui_hide_email"));
        g.ui.hide_sex = getIntToBool(getInt(cursor, "ui_hide_sex"));
        g.ui.hide_reg_no = getIntToBool(getInt(cursor, "ui_hide_reg_no"));
        g.ui.hide_level = getIntToBool(getInt(cursor, "ui_hide_level"));
        g.ui.hide_etc0 = getIntToBool(getInt(cursor, "ui_hide_etc0"));
        g.ui.hide_etc1 = getIntToBool(getInt(cursor, "ui_hide_etc1"));
        g.ui.hide_etc2 = getIntToBool(getInt(cursor, "ui_hide_etc2"));
        g.ui.hide_not_install_user = getIntToBool(getInt(cursor, "ui_hide_not_install_user"));
        g.ui.enable_sub_admin = getIntToBool(getInt(cursor, "ui_enable_sub_admin"));
        g.ui.show_chat_read_member = getIntToBool(getInt(cursor, "show_chat_read_member"));
        g.ui.show_qr_to_nor_members = getIntToBool(getInt(cursor, "show_qr_to_nor_members"));

        g.ui.disable_nor_chat = getIntToBool(getInt(cursor, "ui_disable_nor_chat"));
        g.ui.disable_boom_chat = getIntToBool(getInt(cursor, "ui_disable_boom_chat"));
        g.ui.disable_live_chat = getIntToBool(getInt(cursor, "ui_disable_live_chat"));

        if (g.ui.disable_update_profile_by_user == null) {
            g.ui.disable_update_profile_by_user = new DisableUpdateProfileByUser();
        }
        g.ui.disable_update_profile_by_user.email = getIntToBool(getInt(cursor, "disable_update_email"));
        g.ui.disable_update_profile_by_user.name = getIntToBool(getInt(cursor, "disable_update_name"));
        g.ui.disable_update_profile_by_user.introduce = getIntToBool(getInt(cursor, "disable_update_introduce"));
        g.ui.disable_update_profile_by_user.home = getIntToBool(getInt(cursor, "disable_update_home"));
        g.ui.disable_update_profile_by_user.birthday = getIntToBool(getInt(cursor, "disable_update_birthday"));
        g.ui.disable_update_profile_by_user.sex = getIntToBool(getInt(cursor, "disable_update_sex"));
        g.ui.disable_update_profile_by_user.reg_no = getIntToBool(getInt(cursor, "disable_update_reg_no"));
        g.ui.disable_update_profile_by_user.level = getIntToBool(getInt(cursor, "disable_update_level"));
        g.ui.disable_update_profile_by_user.etc0 = getIntToBool(getInt(cursor, "disable_update_etc0"));
        g.ui.disable_update_profile_by_user.etc1 = getIntToBool(getInt(cursor, "disable_update_etc1"));
        g.ui.disable_update_profile_by_user.etc2 = getIntToBool(getInt(cursor, "disable_update_etc2"));

        if (g.ui.enable_member_info == null) {
            g.ui.enable_member_info = new EnableMemberInfo();
        }
        g.ui.enable_member_info.sex = getIntToBool(getInt(cursor, "enable_member_info_sex"));
        g.ui.enable_member_info.birthday = getIntToBool(getInt(cursor, "enable_member_info_birthday"));

        if (g.ui.disable_button == null) {
            g.ui.disable_button = new DisableButton();
        }
        g.ui.disable_button.chat_att_photo = getIntToBool(getInt(cursor, "disable_button_chat_att_photo"));
        g.ui.disable_button.chat_run_camera = getIntToBool(getInt(cursor, "disable_button_chat_run_camera"));
        g.ui.disable_button.chat_att_file = getIntToBool(getInt(cursor, "disable_button_chat_att_file"));
        g.ui.disable_button.article_att_photo = getIntToBool(getInt(cursor, "disable_button_article_att_photo"));
        g.ui.disable_button.article_run_camera = getIntToBool(getInt(cursor, "disable_button_article_run_camera"));
        g.ui.disable_button.article_att_file = getIntToBool(getInt(cursor, "disable_button_article_att_file"));

        if (g.request_join == null) {
            g.request_join = new RequestJoin();
        }
        g.request_join.sentence = getString(cursor, "request_join_sentence");
        g.request_join.show_banner = getIntToBool(getInt(cursor, "request_join_show_banner"));
        g.request_join.enable_request = getIntToBool(getInt(cursor, "request_join_enable_request"));

        if (g.request_join.member_info == null) {
            g.request_join.member_info = new MemberInfo();
        }
        g.request_join.member_info.email = getIntToBool(getInt(cursor, "request_join_email"));
        g.request_join.member_info.name = getIntToBool(getInt(cursor, "request_join_name"));
        g.request_join.member_info.mobi_phone = getIntToBool(getInt(cursor, "request_join_mobi_phone"));
        g.request_join.member_info.home_addr = getIntToBool(getInt(cursor, "request_join_home_addre"));
        g.request_join.member_info.sex = getIntToBool(getInt(cursor, "request_join_sex"));
        g.request_join.member_info.birthday = getIntToBool(getInt(cursor, "request_join_birthday"));
        g.request_join.member_info.recommender = getIntToBool(getInt(cursor, "request_join_recommender"));
        g.request_join.member_info.department = getIntToBool(getInt(cursor, "request_join_department"));
        g.request_join.member_info.reg_no = getIntToBool(getInt(cursor, "request_join_reg_no"));
        g.request_join.member_info.level = getIntToBool(getInt(cursor, "request_join_level"));
        g.request_join.member_info.etc0 = getIntToBool(getInt(cursor, "request_join_etc0"));
        g.request_join.member_info.etc1 = getIntToBool(getInt(cursor, "request_join_etc1"));
        g.request_join.member_info.etc2 = getIntToBool(getInt(cursor, "request_join_etc2"));

        if (g.request_join.essential_info == null) {
            g.request_join.essential_info = new EssentialInfo();
        }
        g.request_join.essential_info.email = getIntToBool(getInt(cursor, "request_join_ei_email"));
        g.request_join.essential_info.name = getIntToBool(getInt(cursor, "request_join_ei_name"));
        g.request_join.essential_info.mobi_phone = getIntToBool(getInt(cursor, "request_join_ei_mobi_phone"));
        g.request_join.essential_info.home_addr = getIntToBool(getInt(cursor, "request_join_ei_home_addre"));
        g.request_join.essential_info.sex = getIntToBool(getInt(cursor, "request_join_ei_sex"));
        g.request_join.essential_info.birthday = getIntToBool(getInt(cursor, "request_join_ei_birthday"));
        g.request_join.essential_info.recommender = getIntToBool(getInt(cursor, "request_join_ei_recommender"));
        g.request_join.essential_info.department = getIntToBool(getInt(cursor, "request_join_ei_department"));
        g.request_join.essential_info.reg_no = getIntToBool(getInt(cursor, "request_join_ei_reg_no"));
        g.request_join.essential_info.level = getIntToBool(getInt(cursor, "request_join_ei_level"));
        g.request_join.essential_info.etc0 = getIntToBool(getInt(cursor, "request_join_ei_etc0"));
        g.request_join.essential_info.etc1 = getIntToBool(getInt(cursor, "request_join_ei_etc1"));
        g.request_join.essential_info.etc2 = getIntToBool(getInt(cursor, "request_join_ei_etc2"));

        g.request_join.auto_approval = getIntToBool(getInt(cursor, "request_join_auto_approval"));

        if (g.license == null) {
            g.license = new License();
        }
        g.license.key = getString(cursor, "license_key");
        g.license.name = getString(cursor, "license_name");
        g.license.max_users = getInt(cursor, "license_max_users");
        g.license.max_guests = getInt(cursor, "license_max_guests");
        g.license.reg_dt = getString(cursor, "license_reg_dt");
        g.license.expire_dt = getString(cursor, "license_expire_dt");

        if (g.product == null) {
            g.product = new Product();
        }
        g.product.enabled = getIntToBool(getInt(cursor, "product_enabled"));
        g.product.expiration_dt = getString(cursor, "product_expiration_dt");
        g.product.update_dt = getString(cursor, "product_update_dt");

        if (g.mini == null) {
            g.mini = new Mini();
        }
        g.mini.enabled = getIntToBool(getInt(cursor, "mini_enabled"));
        g.mini.update_dt = getString(cursor, "mini_update_dt");

        if (g.emergency_noti == null) {
            g.emergency_noti = new EmergencyNoti();
        }
        g.emergency_noti.enabled = getIntToBool(getInt(cursor, "emergency_noti_enabled"));
        g.emergency_noti.update_dt = getString(cursor, "emergency_noti_update_dt");

        if (g.permission == null) {
            g.permission = new Permission();
        }
        if (g.permission.user == null) {
            g.permission.user = new User();
        }
        g.permission.user.schedule = getInt(cursor, "permission_user_schedule");

        if (g.permission.department_admin == null) {
            g.permission.department_admin = new DepartmentAdmin();
        }
        g.permission.department_admin.schedule = getInt(cursor, "permission_department_admin_schedule");

        // Holds the willRegist value that groupValues stored, which marks groups that came from
        // the waiting list in adds.
        g.is_waiting_group = getIntToBool(getInt(cursor, "request_is_waiting"));
        return g;
    }

    // Column values for one invitation log; the target goes to its own table through
    // insertGroupInvitationLogTarget.
    @NonNull
    @CheckResult
    private ContentValues invitationLogValues(@NonNull final GroupInvitationLog log) {
        ContentValues values = new ContentValues();
        values.put("invitation_id", log._id);
        values.put("group_id", log.group_id);
        values.put("group_name", log.group_name);

        values.put("ref_id", log.ref_id);
        values.put("ref_name", log.ref_name);
        values.put("deparment_id", log.deparment_id);
        values.put("etc0", log.etc0);

        values.put("account_id", log.account_id);

        values.put("group_code", getString(log.group_code));
        values.put("reg_dt", log.reg_dt);
        values.put("update_dt", log.update_dt);

        return values;
    }

    // Row for one sign label under groupId; auto_link is stored as an int and read back by
    // cursorToLabel.
    @NonNull
    @CheckResult
    private ContentValues signLabelValues(String groupId, Label label) {
        ContentValues values = new ContentValues();
        values.put("group_id", getString(groupId));
        values.put("label_id", getString(label._id));
        values.put("idx", label.idx);
        values.put("font_size", getString(label.font_size));
        values.put("color", getString(label.color));
        values.put("align", getString(label.align));
        values.put("auto_link", getBoolToInt(label.auto_link));
        values.put("text", getString(label.text));

        return values;
    }

    @NonNull
    @CheckResult
    private Label cursorToLabel(@NonNull Cursor cursor) {
        Label label = new Label();
        label._id = getString(cursor, "label_id");
        label.idx = getInt(cursor, "idx");
        label.font_size = getString(cursor, "font_size");
        label.color = getString(cursor, "color");
        label.align = getString(cursor, "align");
        label.auto_link = getIntToBool(getInt(cursor, "auto_link"));
        label.text = getString(cursor, "text");

        return label;
    }

    // Parking columns for updateParkingPhone. A null parking phone writes the empty string to all
    // five columns, which takes the group out of getParkings and getParkingCount. car_4digit is
    // put once after the branch because both paths need it.
    @NonNull
    @CheckResult
    private ContentValues parkingPhoneValues(final ParkingPhone parkingPhone) {
        ContentValues values = new ContentValues();

        String car_4digit = "";

        if (parkingPhone != null) {
            values.put("group_user_parking_phone_state", getString(parkingPhone.state));
            values.put("group_user_parking_phone_safe_phone_e164", getString(parkingPhone.safe_phone_e164));
            values.put("group_user_parking_phone_recv_phone_e164", getString(parkingPhone.recv_phone_e164));
            values.put("group_user_parking_phone_car_num", getString(parkingPhone.car_num));
            car_4digit = getString(parkingPhone.car_4digit);
        } else {
            values.put("group_user_parking_phone_state", "");
            values.put("group_user_parking_phone_safe_phone_e164", "");
            values.put("group_user_parking_phone_recv_phone_e164", "");
            values.put("group_user_parking_phone_car_num", "");
        }
        values.put("group_user_parking_phone_car_4digit", car_4digit);

        return values;
    }

    // Builds the row for the group_usage table; with a null usage only the group id goes in.
    // Missing cash amounts default to the text 0 and missing user counts to 0.
    @NonNull
    @CheckResult
    private ContentValues usageValues(@NonNull String groupId, final Usage usage) {
        ContentValues values = new ContentValues();
        values.put("group_id ", groupId);

        if (usage != null) {
            values.put("group_usage_id ", usage._id);
            values.put("group_usage_ref_id ", usage.ref_id);

            String free = "0", paid = "0";
            if (usage.cash != null && usage.cash.free != null) {
                free = usage.cash.free.toString();
            }
            values.put("group_usage_cash_free", free);

            if (usage.cash != null && usage.cash.paid != null) {
                paid = usage.cash.paid.toString();
            }
            values.put("group_usage_cash_paid", paid);

            int userFree = 0, userPaid = 0;
            if (usage.user != null) {
                userFree = usage.user.free;
            }
            values.put("group_usage_user_free", userFree);

            if (usage.user != null) {
                userPaid = usage.user.paid;
            }
            values.put("group_usage_user_paid", userPaid);
        }

        return values;
    }

    // Flattens the whole Group into _group columns. Direct fields are always put. Each nested
    // section goes through a put helper that returns early when that section is null, so its
    // columns are left out of the values: on the update path they keep their stored contents.
    @NonNull
    @CheckResult
    private ContentValues groupValues(@NonNull final Group g, boolean willRegist) {
        ContentValues values = new ContentValues();
        values.put("group_id", getString(g._id));
        values.put("type", getString(g.type));
        values.put("style", getString(g.style));
        values.put("category", getString(g.category));
        values.put("creator_id", getString(g.creator_id));
        values.put("owner_id", getString(g.owner_id));
        values.put("group_code", getString(g.group_code));
        values.put("name", getString(g.name));
        values.put("lower_name", getString(g.lower_name));
        values.put("taxpayer_id_num", getString(g.taxpayer_id_num));
        values.put("business_type", getString(g.business_type));
        values.put("business_item", getString(g.business_item));

        putOffice(values, g.office);
        putSign(values, g.sign);
        putPhoto(values, g.photo);

        values.put("desc", g.desc);
        values.put("url", g.url);
        values.put("dn_url", g.dn_url);
        values.put("ip", g.ip);

        putBoard(values, g.board);
        putSubscription(values, g.subscription);
        values.put("reg_state", g.reg_state);
        values.put("reg_dt", getString(g.reg_dt));
        values.put("update_dt", getString(g.update_dt));
        values.put("deleted_group_dt", getString(g.deleted_group_dt));
        putAgree(values, g.agree);
        values.put("group_user_id", getString(g.group_user_id));
        values.put("admin", getBoolToInt(g.admin));
        values.put("department_admin", getBoolToInt(g.department_admin));
        values.put("user_policy_shown_org", g.user_policy_shown_org);
        putOicall(values, g.oicall);

        // group user
        putGroupUser(values, g.group_user);
        putUsage(values, g.usage);
        putUi(values, g.ui);
        putRequestJoin(values, g.request_join);
        putLicense(values, g.license);
        putProduct(values, g.product);
        putMini(values, g.mini);
        putEmergencyNoti(values, g.emergency_noti);
        putPermission(values, g.permission);

        // Stored as a boolean; cursorToGroup reads it back through getIntToBool into
        // is_waiting_group.
        values.put("request_is_waiting", willRegist); // 가입대기 중인지 여부

        return values;
    }

    // A null agree is left out of the values, so an update keeps the stored agree.
    private void putAgree(@NonNull ContentValues values, final String agree) {
        if (agree == null) {
            return;
        }

        values.put("agree", getString(agree));
    }

    // Board flags are stored as ints; board_update_dt is put as is, without getString.
    private void putBoard(@NonNull ContentValues values, final GroupBoard board) {
        if (board == null) {
            return;
        }

        values.put("board_notice", getBoolToInt(board.notice));
        values.put("board_schedule", getBoolToInt(board.schedule));
        values.put("board_timeline", getBoolToInt(board.timeline));
        values.put("board_timeline_push", getBoolToInt(board.timeline_push));
        values.put("board_not_use_nor_category", getBoolToInt(board.not_use_nor_category));
        values.put("board_not_use_def_timeline", getBoolToInt(board.not_use_def_timeline));
        values.put("board_not_use_open_article", getBoolToInt(board.not_use_open_article));

        values.put("open_notice_at_add", getBoolToInt(board.open_notice_at_add));
        values.put("open_schedule_at_add", getBoolToInt(board.open_schedule_at_add));
        values.put("open_timeline_at_add", getBoolToInt(board.open_timeline_at_add));
        values.put("board_update_dt", board.update_dt);
    }

    // Adds or replaces the entry under the group id; a null group or an empty id is ignored, so no
    // entry is ever keyed by an empty id.
    private void cacheGroup(@Nullable final Group g) {
        if (g == null || Utils.isEmpty(g._id)) {
            return;
        }

        groupCache.put(g._id, g);
    }

    // Enabled flag and update time of the emergency notification section; skipped when the section
    // is null.
    private void putEmergencyNoti(@NonNull ContentValues values, final EmergencyNoti emergencyNoti) {
        if (emergencyNoti == null) {
            return;
        }

        values.put("emergency_noti_enabled", getBoolToInt(emergencyNoti.enabled));
        values.put("emergency_noti_update_dt", getString(emergencyNoti.update_dt));
    }

    // Writes the member's own columns only when the group user exists and has an id; otherwise
    // every group_user column keeps its stored value. The nested policy, call, do-not-push,
    // parking phone and photo blocks are each written only when present.
    private void putGroupUser(@NonNull ContentValues values, final GroupUser groupUser) {
        if (groupUser == null || isEmpty(groupUser._id)) {
            return;
        }

        values.put("group_user_user_id", getString(groupUser._id));
        values.put("group_user_agree", groupUser.agree);
        values.put("group_user_admin", getBoolToInt(groupUser.admin));
        values.put("group_user_department_admin", getBoolToInt(groupUser.department_admin));
        values.put("group_user_name", getString(groupUser.name));
        values.put("group_user_email", getString(groupUser.email));
        values.put("group_user_introduce", getString(groupUser.introduce));
        values.put("group_user_expire_dt", getString(groupUser.expire_dt));
        values.put("group_user_is_guest", getBoolToInt(groupUser.is_guest));
        values.put("group_user_departments", getString(convertListItemToStr(groupUser.departments)));
        values.put("group_user_reg_no", getString(groupUser.reg_no));
        values.put("group_user_level", getString(groupUser.level));
        values.put("group_user_etc0", getString(groupUser.etc0));
        values.put("group_user_etc1", getString(groupUser.etc1));
        values.put("group_user_etc2", getString(groupUser.etc2));
        values.put("group_user_reg_dt", getString(groupUser.reg_dt));
        values.put("group_user_agree_dt", getString(groupUser.agree_dt));

        if (groupUser.policy != null) {
            values.put("group_user_policy_shown_org", groupUser.policy.shown_org);
        }

        if (groupUser.oicall != null) {
            values.put("group_user_oicall_enabled", getBoolToInt(groupUser.oicall.enabled));
            values.put("group_user_oicall_remaining_sec", groupUser.oicall.remaining_sec);
        }

        // Same columns that doNotPushValues writes, so both paths update one set of flags.
        if (groupUser.do_not_push != null) {
            values.put("do_not_push_notice", getBoolToInt(groupUser.do_not_push.notice));
            values.put("do_not_push_schedule", getBoolToInt(groupUser.do_not_push.schedule));
            values.put("do_not_push_timeline", getBoolToInt(groupUser.do_not_push.timeline));
            values.put("do_not_push_notitalk", getBoolToInt(groupUser.do_not_push.notitalk));
        }

        // Same five columns that parkingPhoneValues writes; here a null parking phone leaves them
        // unchanged instead of blanking them.
        if (groupUser.parking_phone != null) {
            values.put("group_user_parking_phone_state", getString(groupUser.parking_phone.state));
            values.put("group_user_parking_phone_safe_phone_e164", getString(groupUser.parking_phone.safe_phone_e164));
            values.put("group_user_parking_phone_recv_phone_e164", getString(groupUser.parking_phone.recv_phone_e164));
            values.put("group_user_parking_phone_car_num", getString(groupUser.parking_phone.car_num));
            values.put("group_user_parking_phone_car_4digit", getString(groupUser.parking_phone.car_4digit));
        }

        if (groupUser.photo != null) {
            values.put("group_user_photo_url", getString(groupUser.photo.url));
            values.put("group_user_photo_thumb_url", getString(groupUser.photo.thumb_url));
        }
    }

    // License fields go in without getString, so null strings are put as null.
    private void putLicense(@NonNull ContentValues values, final License license) {
        if (license == null) {
            return;
        }

        values.put("license_key", license.key);
        values.put("license_name", license.name);
        values.put("license_max_users", license.max_users);
        values.put("license_max_guests", license.max_guests);
        values.put("license_reg_dt", license.reg_dt);
        values.put("license_expire_dt", license.expire_dt);
    }

    // mini_enabled is the column that getAd, getShops and getNotRegistShopParkings filter on.
    private void putMini(@NonNull ContentValues values, final Mini mini) {
        if (mini == null) {
            return;
        }

        values.put("mini_enabled", getBoolToInt(mini.enabled));
        values.put("mini_update_dt", getString(mini.update_dt));
    }

    private void putOffice(@NonNull ContentValues values, final Office office) {
        if (office == null) {
            return;
        }

        values.put("office_post_code", getString(office.post_code));
        values.put("office_addr", getString(office.addr));
        values.put("office_lower_addr", getString(office.lower_addr));
        values.put("office_tel_e164", getString(office.tel_e164));
    }

    // Group-level call settings; the member-level call flags are written by putGroupUser.
    private void putOicall(@NonNull ContentValues values, final OiCall oicall) {
        if (oicall == null) {
            return;
        }

        values.put("group_oicall_enabled", getBoolToInt(oicall.enabled));
        values.put("group_oicall_remaining_sec", oicall.remaining_sec);
        values.put("group_oicall_update_dt", getString(oicall.update_dt));
    }

    // Removes the id's entry when present; an unknown id leaves the map unchanged.
    private void removeCached(String id) {
        if (groupCache.containsKey(id)) {
            groupCache.remove(id);
        }
    }

    // The user and department-admin schedule permissions are written independently; a null part
    // leaves its column as stored.
    private void putPermission(@NonNull ContentValues values, final Permission permission) {
        if (permission == null) {
            return;
        }

        // user
        User user = permission.user;
        if (user != null) {
            values.put("permission_user_schedule", user.schedule);
        }

        DepartmentAdmin dadmin = permission.department_admin;
        if (dadmin != null) {
            values.put("permission_department_admin_schedule", dadmin.schedule);
        }
    }

    // Sizes come from the Photo getters rather than from the raw fields.
    private void putPhoto(@NonNull ContentValues values, final Photo photo) {
        if (photo == null) {
            return;
        }

        values.put("photo_pattern_name", getString(photo.pattern_name));
        values.put("photo_url", getString(photo.url));
        values.put("photo_thumb_url", getString(photo.thumb_url));
        values.put("photo_width", photo.getWidth());
        values.put("photo_height", photo.getHeight());
        values.put("photo_thumb_width", photo.getThumbWidth());
        values.put("photo_thumb_height", photo.getThumbHeight());
        values.put("photo_large_url", getString(photo.large_url));
        values.put("photo_large_size", photo.getLargeSize());
    }

    // product_enabled feeds the filters in gets, getNorGroupCount, getShops and getShopCount.
    private void putProduct(@NonNull ContentValues values, final Product product) {
        if (product == null) {
            return;
        }

        values.put("product_enabled", getBoolToInt(product.enabled));
        values.put("product_expiration_dt", getString(product.expiration_dt));
        values.put("product_update_dt", getString(product.update_dt));
    }

    // Join-request settings. member_info and essential_info are each skipped when null, while the
    // sentence, banner, request and auto-approval values are written whenever the section exists.
    private void putRequestJoin(@NonNull ContentValues values, final RequestJoin requestJoin) {
        if (requestJoin == null) {
            return;
        }

        values.put("request_join_sentence", getString(requestJoin.sentence));
        values.put("request_join_show_banner", getBoolToInt(requestJoin.show_banner));
        values.put("request_join_enable_request", getBoolToInt(requestJoin.enable_request));

        MemberInfo minfo = requestJoin.member_info;
        if (minfo != null) {
            values.put("request_join_email", getBoolToInt(minfo.email));
            values.put("request_join_name", getBoolToInt(requestJoin.member_info.name));
            values.put("request_join_mobi_phone", getBoolToInt(requestJoin.member_info.mobi_phone));
            values.put("request_join_home_addre", getBoolToInt(requestJoin.member_info.home_addr));
            values.put("request_join_sex", getBoolToInt(requestJoin.member_info.sex));
            values.put("request_join_birthday", getBoolToInt(requestJoin.member_info.birthday));
            values.put("request_join_recommender", getBoolToInt(requestJoin.member_info.recommender));
            values.put("request_join_department", getBoolToInt(requestJoin.member_info.department));
            values.put("request_join_reg_no", getBoolToInt(requestJoin.member_info.reg_no));
            values.put("request_join_level", getBoolToInt(requestJoin.member_info.level));
            values.put("request_join_etc0", getBoolToInt(requestJoin.member_info.etc0));
            values.put("request_join_etc1", getBoolToInt(requestJoin.member_info.etc1));
            values.put("request_join_etc2", getBoolToInt(requestJoin.member_info.etc2));
        }

        EssentialInfo einfo = requestJoin.essential_info;
        if (einfo != null) {
            values.put("request_join_ei_email", getBoolToInt(einfo.email));
            values.put("request_join_ei_name", getBoolToInt(requestJoin.essential_info.name));
            values.put("request_join_ei_mobi_phone", getBoolToInt(requestJoin.essential_info.mobi_phone));
            values.put("request_join_ei_home_addre", getBoolToInt(requestJoin.essential_info.home_addr));
            values.put("request_join_ei_sex", getBoolToInt(requestJoin.essential_info.sex));
            values.put("request_join_ei_birthday", getBoolToInt(requestJoin.essential_info.birthday));
            values.put("request_join_ei_recommender", getBoolToInt(requestJoin.essential_info.recommender));
            values.put("request_join_ei_department", getBoolToInt(requestJoin.essential_info.department));
            values.put("request_join_ei_reg_no", getBoolToInt(requestJoin.essential_info.reg_no));
            values.put("request_join_ei_level", getBoolToInt(requestJoin.essential_info.level));
            values.put("request_join_ei_etc0", getBoolToInt(requestJoin.essential_info.etc0));
            values.put("request_join_ei_etc1", getBoolToInt(requestJoin.essential_info.etc1));
            values.put("request_join_ei_etc2", getBoolToInt(requestJoin.essential_info.etc2));
        }

        values.put("request_join_auto_approval", getBoolToInt(requestJoin.auto_approval));
    }

    // Flag and sticker blocks are optional; labels are not handled here but by
    // insertGroupSignLables after the row write.
    private void putSign(@NonNull ContentValues values, final Sign sign) {
        if (sign == null) {
            return;
        }

        Flag flag = sign.flag;
        if (flag != null) {
            values.put("sign_flag_visible", getBoolToInt(flag.visible));
            values.put("sign_flag_name", getString(sign.flag.name));
            values.put("sign_flag_expiration_dt", getString(sign.flag.expiration_dt));
        }

        Sticker sticker = sign.sticker;
        if (sticker != null) {
            values.put("sign_sticker_visible", getBoolToInt(sticker.visible));
            values.put("sign_sticker_bg_color", getString(sign.sticker.bg_color));
            values.put("sign_sticker_color", getString(sign.sticker.color));
            values.put("sign_sticker_text", getString(sign.sticker.text));
            values.put("sign_sticker_expiration_dt", getString(sign.sticker.expiration_dt));
        }
    }

    // Type, pay day and expiration are written first; a null ex_report returns early, leaving only
    // the five reminder counters untouched.
    private void putSubscription(@NonNull ContentValues values, final Subscription subscription) {
        if (subscription == null) {
            return;
        }

        values.put("subscription_type", getString(subscription.type));
        values.put("subscription_pay_day", subscription.pay_day);
        values.put("expiration_dt", getString(subscription.expiration_dt));

        Ex_report er = subscription.ex_report;
        if (er == null) {
            return;
        }

        values.put("ex_report_d30", er.d30);
        values.put("ex_report_d15", subscription.ex_report.d15);
        values.put("ex_report_d7", subscription.ex_report.d7);
        values.put("ex_report_d1", subscription.ex_report.d1);
        values.put("ex_report_d0", subscription.ex_report.d0);
    }

    private void putUi(@NonNull ContentValues values, final Ui ui) {
        if (ui == null) {
            return;
        }

        // Stored as a single string built by getGroupUiLabelsToStr and parsed back in
        // cursorToGroup.
        values.put("ui_labels", getGroupUiLabelsToStr(ui.labels));

        values.put("ui_hide_mobi_phone", getBoolToInt(ui.hide_mobi_phone));
        values.put("ui_hide_home", getBoolToInt(ui.hide_home));
        values.put("ui_hide_birthday", getBoolToInt(ui.hide_birthday));
        values.put("ui_hide_email", getBoolToInt(ui.hide_email));
        values.put("ui_hide_sex", getBoolToInt(ui.hide_sex));
        values.put("ui_hide_reg_no", getBoolToInt(ui.hide_reg_no));
        values.put("ui_hide_level", getBoolToInt(ui.hide_level));
        values.put("ui_hide_etc0", getBoolToInt(ui.hide_etc0));
        values.put("ui_hide_etc1", getBoolToInt(ui.hide_etc1));
        values.put("ui_hide_etc2", getBoolToInt(ui.hide_etc2));
        values.put("ui_hide_not_install_user", getBoolToInt(ui.hide_not_install_user));
        values.put("ui_enable_sub_admin", getBoolToInt(ui.enable_sub_admin));
        values.put("show_chat_read_member", getBoolToInt(ui.show_chat_read_member));
        values.put("show_qr_to_nor_members", getBoolToInt(ui.show_qr_to_nor_members));

        values.put("ui_disable_nor_chat", getBoolToInt(ui.disable_nor_chat));
        values.put("ui_disable_boom_chat", getBoolToInt(ui.disable_boom_chat));
        values.put("ui_disable_live_chat", getBoolToInt(ui.disable_live_chat));

        DisableUpdateProfileByUser dupubu = ui.disable_update_profile_by_user;
        if (dupubu != null) {
            values.put("disable_update_email", getBoolToInt(dupubu.email));
            values.put("disable_update_name", getBoolToInt(ui.disable_update_profile_by_user.name));
            values.put("disable_update_introduce", getBoolToInt(ui.disable_update_profile_by_user.introduce));
            values.put("disable_update_home", getBoolToInt(ui.disable_update_profile_by_user.home));
            values.put("disable_update_birthday", getBoolToInt(ui.disable_update_profile_by_user.birthday));
            values.put("disable_update_sex", getBoolToInt(ui.disable_update_profile_by_user.sex));
            values.put("disable_update_reg_no", getBoolToInt(ui.disable_update_profile_by_user.reg_no));
            values.put("disable_update_level", getBoolToInt(ui.disable_update_profile_by_user.level));
            values.put("disable_update_etc0", getBoolToInt(ui.disable_update_profile_by_user.etc0));
            values.put("disable_update_etc1", getBoolToInt(ui.disable_update_profile_by_user.etc1));
            values.put("disable_update_etc2", getBoolToInt(ui.disable_update_profile_by_user.etc2));
        }

        EnableMemberInfo emi = ui.enable_member_info;
        if (emi != null) {
            values.put("enable_member_info_sex", getBoolToInt(emi.sex));
            values.put("enable_member_info_birthday", getBoolToInt(ui.enable_member_info.birthday));
        }

        DisableButton db = ui.disable_button;
        if (db != null) {
            values.put("disable_button_chat_att_photo", getBoolToInt(db.chat_att_photo));
            values.put("disable_button_chat_run_camera", getBoolToInt(ui.disable_button.chat_run_camera));
            values.put("disable_button_chat_att_file", getBoolToInt(ui.disable_button.chat_att_file));
            values.put("disable_button_article_att_photo", getBoolToInt(ui.disable_button.article_att_photo));
            values.put("disable_button_article_run_camera", getBoolToInt(ui.disable_button.article_run_camera));
            values.put("disable_button_article_att_file", getBoolToInt(ui.disable_button.article_att_file));
        }
    }

    // Usage columns inside the _group row, separate from the group_usage table that insertUsage
    // fills. Cash amounts are stored as text, with null amounts written as 0; the user counts are
    // written only when usage.user exists.
    private void putUsage(@NonNull ContentValues values, final Usage usage) {
        if (usage == null) {
            return;
        }

        values.put("usage_id", getString(usage._id));
        values.put("usage_ref_id", getString(usage.ref_id));

        if (usage.cash != null) {
            values.put("usage_cash_free", usage.cash.free != null ? usage.cash.free.toString() : "0");
            values.put("usage_cash_paid", usage.cash.paid != null ? usage.cash.paid.toString() : "0");
        }

        if (usage.user != null) {
            values.put("usage_user_free", usage.user.free);
            values.put("usage_user_paid", usage.user.paid);
        }

        values.put("usage_update_dt", getString(usage.update_dt));
    }


    // Holder class: the JVM creates INSTANCE when getInstance first touches this class, and class
    // initialization is thread-safe, so the holder builds one GroupDB.
    private static class InstanceHolder {
        private static final GroupDB INSTANCE = new GroupDB();
    }
}
