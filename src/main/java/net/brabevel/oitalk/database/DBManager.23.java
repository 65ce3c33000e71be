package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.SQLException;
import android.text.TextUtils;
import java.util.List;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.HolidayTable;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Invitation;
import net.brabevel.oitalk.api.model.Label;
import net.brabevel.oitalk.api.model.Sender;

/**
 * Write side of the local tables. Most insert methods are upserts: they look for an existing row
 * by its key columns, insert when there is none and update it otherwise. They return false when
 * there is no helper or the key is missing.
 */
public class DBManager {


    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());


    // public void insert data
    //region public void insert data


    /* Group EmoticonPack */
    //region Group EmoticonPack

    // table: group_emoticon_packs

    public void insertGroupEmoticonPack(String groupId, String emoticonPack, boolean isBatch) {
        // Adds one (group, pack) row unless the pair is already stored, so writing the same pack
        // twice leaves a single row. SQL errors are printed and swallowed, so the caller gets no
        // failure signal.
        if (dbHelper == null) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("group_id", orDefaultId(groupId));
        cv.put("emoticon_pack", nullToEmpty(emoticonPack));

        try {
            if (!isExistGroupEmoticonPack(groupId, emoticonPack)) {
                dbHelper.insert("group_emoticon_packs", cv, isBatch);
            }
        } catch (SQLException se) {
            se.printStackTrace();
        }
    }


    /**
     * Replaces the group's whole pack set. A null list leaves the stored packs untouched, while an
     * empty list clears them all. Duplicate entries collapse to one row through the existence
     * check.
     */
    public void insertGroupEmoticonPacks(String groupId, List<String> emoticonPacks, boolean isBatch) {
        if (emoticonPacks == null) {
            return;
        }

        // The delete runs before the inserts so that packs missing from the new list are dropped.
        deleteGroupEmoticonPacks(groupId);

        if (!emoticonPacks.isEmpty()) {
            for (String emoticonPack : emoticonPacks) {
                insertGroupEmoticonPack(groupId, emoticonPack, isBatch);
            }
        }
    }

    //endregion

    /* GroupPartyNewsSyncDt */
    //region GroupPartyNewsSyncDt

    /* GroupPartyNewsSyncDt */
    // table: group_party_news_sync_dt

    public boolean insertGroupPartyNewsSyncDt(String groupId, String syncDt, boolean isBatch) {
        // Keeps one news sync time per group. An empty group id is refused rather than stored.
        if (dbHelper == null || isEmptyString(groupId)) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("group_id", nullToEmpty(groupId));
        cv.put("sync_dt", nullToEmpty(syncDt));
        if (!isExistGroupPartyNewsSyncDt(groupId, false)) {
            return dbHelper.insert("group_party_news_sync_dt", cv, isBatch) > 0;
        } else {
            // The row is matched by groupId, so the key column is left out of the updated values.
            cv.remove("group_id");
            return updateGroupPartyNewsSyncDt(cv, groupId, false);
        }
    }


    //endregion

    //region party_group_sync_date
    /* 그룹의 소식 데이터 동기화 시간 */

    public boolean insertGroupPartySyncDate(String groupId, String partyId, String noticeSyncDt, String scheduleSyncDt,
                                            String timelineSyncDt, String departmentSyncDt, String departmentNameSyncDt,
                                            String categorySyncDt, String partyUserSyncDt, String syncDt) {
        // Upserts the sync times of one (group, party) pair. Only non-empty time arguments are
        // written, so passing "" for a field keeps the stored value. insertGroupUsers relies on
        // this to set party_user_sync_dt alone.
        if (dbHelper == null) {
            return false;
        }
        if (isEmptyString(groupId)) {
            // An empty group id is replaced by this fixed id, so all calls without a group share
            // one key.
            groupId = "000000010000010001000000";
        }

        ContentValues cv = new ContentValues();
        cv.put("group_id", groupId);
        // A null or empty party is stored as "".
        cv.put("party_id", isEmptyString(partyId) ? "" : partyId);
        if (!isEmptyString(noticeSyncDt)) {
            cv.put("notice_sync_dt", noticeSyncDt);
        }
        if (!isEmptyString(scheduleSyncDt)) {
            cv.put("schedule_sync_dt", scheduleSyncDt);
        }
        if (!isEmptyString(timelineSyncDt)) {
            cv.put("timeline_sync_dt", timelineSyncDt);
        }
        if (!isEmptyString(departmentSyncDt)) {
            cv.put("department_sync_dt", departmentSyncDt);
        }
        if (!isEmptyString(departmentNameSyncDt)) {
            cv.put("department_name_sync_dt", departmentNameSyncDt);
        }
        if (!isEmptyString(categorySyncDt)) {
            cv.put("category_sync_dt", categorySyncDt);
        }
        if (!isEmptyString(partyUserSyncDt)) {
            cv.put("party_user_sync_dt", partyUserSyncDt);
        }
        if (!isEmptyString(syncDt)) {
            cv.put("sync_dt", syncDt);
        }

        if (!isExistSyncDate(groupId, partyId)) {
            return dbHelper.insert("party_group_sync_date", cv) > 0;
        } else {
            return updateGroupPartySyncDate(groupId, partyId, noticeSyncDt, scheduleSyncDt, timelineSyncDt, departmentSyncDt,
                    departmentNameSyncDt, categorySyncDt, partyUserSyncDt, syncDt);
        }
    }

    //endregion


    //region GroupSenderData
    /* GroupSenderData */
    // table: group_oicall_data

    public boolean insertGroupSenderData(String groupId, String oicallPhoneE164,
                                         String syncDt, List<Sender> senders, boolean isBatch) {
        // A null group id is refused, but an empty one still goes through orDefaultId.
        if (dbHelper == null || groupId == null) {
            return false;
        }
        groupId = orDefaultId(groupId);
        ContentValues cv = new ContentValues();
        cv.put("group_id ", groupId);
        cv.put("oicall_phone_e164", nullToEmpty(oicallPhoneE164));
        cv.put("sync_dt", nullToEmpty(syncDt));

        // A null sender list leaves the stored senders untouched. Any non-null list, even an empty
        // one, first deletes the group's senders. Then each sender is added once per phone_e164,
        // so a later duplicate phone in the list is skipped.
        if (senders != null) {
            deletedSenders(groupId);
            for (int i = 0; i < senders.size(); i++) {
                Sender sender = senders.get(i);
                if (!getSameSender(groupId, sender.phone_e164)) {
                    insertSenders(sender, groupId);
                }
            }
        }

        // The group row is upserted after the senders, whatever happened to them.
        if (!isExistGroupSenderData(groupId, false)) {
            return dbHelper.insert("group_oicall_data", cv, isBatch) > 0;
        } else {
            return updateGroupDataSenders(cv, groupId, isBatch);
        }
    }

    //endregion


    /* mobi_addr_hide */
    //region mobi_addr_hide

    public boolean insertHideMobi(String groupId, boolean isMobiHide, boolean isBatch) {
        // Upserts the per-group mobile-hide flag, stored as an int through toInt.
        if (dbHelper == null || groupId == null) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("group_id ", orDefaultId(groupId));
        cv.put("pre_user_mobi_hide", toInt(isMobiHide));
        if (!isExistHideMobi(groupId, false)) {
            return dbHelper.insert("mobi_addr_hide", cv, isBatch) > 0;
        } else {
            return updateHideMobi(cv, groupId, isBatch);
        }
    }

    //endregion

    /* GroupShowDepartment */
    //region GroupShowDepartment

    // table: group_show_department

    public boolean insertGroupShowDepartment(String groupId, String departmentId) {
        // Upsert keyed by group and department id. Unlike the other writers, this one has no
        // helper null check.
        if (groupId == null) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("group_id", orDefaultId(groupId));
        cv.put("department_id", nullToEmpty(departmentId));
        if (!isExistGroupShowDepartment(groupId, departmentId, false)) {
            return dbHelper.insert("group_show_department", cv, false) > 0;
        }
        cv.remove("group_id");
        return updateGroupShowDepartment(cv, groupId, departmentId, false);
    }


    /* 배열의 부서 ID 들 저장 */
    public void insertGroupShowDepartments(String groupId, List<String> shadowAdminDeptIds) {
        // Replaces all shown departments of a group. A null or empty group id or a null list
        // changes nothing, while an empty list clears the group's rows.
        if (groupId == null || groupId.isEmpty() || shadowAdminDeptIds == null) {
            return;
        }

        // Deletes with the same orDefaultId key that the inserts write, so the rows written before
        // are the ones removed.
        dbHelper.delete("group_show_department", " group_id =? ", new String[]{orDefaultId(groupId)});
        int size = shadowAdminDeptIds.size();
        for (int i = 0; i < size; i++) {
            insertGroupShowDepartment(groupId, shadowAdminDeptIds.get(i));
        }
    }

    //endregion


    /* _group_sign_labels */
    //region _group_sign_labels

    public void insertGroupSignLabels(String group_id, List<Label> labels, boolean isUpdate, boolean isBatch) {
        // With isUpdate false, one row is appended per label without an existence check, so
        // repeating the call duplicates rows. With isUpdate true, only rows already matched by
        // group and label id change, and new labels are not inserted.
        if (dbHelper == null) {
            return;
        }

        if (labels == null || labels.isEmpty()) {
            return;
        }

        for (Label label : labels) {
            ContentValues cv = new ContentValues();
            cv.put("group_id", nullToEmpty(group_id));
            cv.put("label_id", nullToEmpty(label._id));
            cv.put("idx", label.idx);
            cv.put("font_size", nullToEmpty(label.font_size));
            cv.put("color", nullToEmpty(label.color));
            cv.put("align", nullToEmpty(label.align));
            cv.put("auto_link", toInt(label.auto_link));
            cv.put("text", nullToEmpty(label.text));

            if (!isUpdate) {
                dbHelper.insert("_group_sign_labels", cv, isBatch);
            } else {
                cv.remove("group_id");
                dbHelper.update("_group_sign_labels", cv, " group_id = ? and label_id =? ",
                        new String[]{group_id, label._id});
            }

        }
    }


    //endregion


    /* GroupUsers */
    //region GroupUsers

    // table: group_user

    public boolean insertGroupUser(GroupUser groupUser, boolean isInitialize, boolean isBatch) {
        // Upsert of one member. A member flagged deleted is removed together with its department
        // rows and reported as true, even if no row existed.
        if (dbHelper == null || groupUser == null) {
            return false;
        }
        if (groupUser.deleted) {
            // 삭제데이터인경우 그룹유저 가 DB에 존재한다면 삭제만 한다
            deleteGroupUser(groupUser._id, groupUser.group_id, false);
            //  부서 정보 삭제처리
            deleteGroupUserDepartmentId(groupUser.group_id, groupUser._id);
            return true;
        }
        ContentValues cv = new ContentValues();
        cv.put("group_user_id", nullToEmpty(groupUser._id));
        cv.put("group_id", nullToEmpty(groupUser.group_id));
        cv.put("account_id", nullToEmpty(groupUser.account_id));
        cv.put("is_guest", toInt(groupUser.is_guest));
        cv.put("email", nullToEmpty(groupUser.email));
        cv.put("name", nullToEmpty(groupUser.name).trim());
        cv.put("lower_name", nullToEmpty(groupUser.lower_name).trim());
        cv.put("mobi_phone", nullToEmpty(groupUser.mobi_phone));
        cv.put("mobi_e164", nullToEmpty(groupUser.mobi_e164));
        cv.put("reg_no", nullToEmpty(groupUser.reg_no));
        cv.put("level", nullToEmpty(groupUser.level));
        cv.put("etc0", nullToEmpty(groupUser.etc0));
        cv.put("etc1", nullToEmpty(groupUser.etc1));
        cv.put("etc2", nullToEmpty(groupUser.etc2));
        // When home, birthday, capacity, policy, oicall or do_not_push is null, its columns are
        // left out. An update then keeps the old values and an insert gets column defaults. Photo
        // and parking_phone instead write blanks and zeros, so a missing photo clears the stored
        // one.
        if (groupUser.home != null) {
            cv.put("home_post_code", nullToEmpty(groupUser.home.post_code));
            cv.put("home_addr", nullToEmpty(groupUser.home.addr));
        }
        if (groupUser.birthday != null) {
            cv.put("birthday_luna", toInt(groupUser.birthday.luna));
            cv.put("birthday_year", nullToEmpty(groupUser.birthday.year));
            cv.put("birthday_month", nullToEmpty(groupUser.birthday.month));
            cv.put("birthday_day", nullToEmpty(groupUser.birthday.day));
        }

        if (groupUser.photo != null) {
            cv.put("photo_url", nullToEmpty(groupUser.photo.url));
            cv.put("photo_thumb_url", nullToEmpty(groupUser.photo.thumb_url));
            cv.put("photo_width", groupUser.photo.getWidth());
            cv.put("photo_height", groupUser.photo.getHeight());
            cv.put("photo_thumb_width", groupUser.photo.getThumbWidth());
            cv.put("photo_thumb_height", groupUser.photo.getThumbHeight());
            cv.put("photo_large_url", nullToEmpty(groupUser.photo.large_url));
            cv.put("photo_large_size", groupUser.photo.getLargeSize());
        } else {
            cv.put("photo_url", "");
            cv.put("photo_thumb_url", "");
            cv.put("photo_width", 0);
            cv.put("photo_height", 0);
            cv.put("photo_thumb_width", 0);
            cv.put("photo_thumb_height", 0);
            cv.put("photo_large_url", "");
            cv.put("photo_large_size", 0);
        }

        cv.put("age_group", groupUser.getAgeGroup());
        cv.put("marketing_agree_dt", groupUser.getMarketingAgreeDate());
        cv.put("marketing_push", toInt(groupUser.marketing_push));
        cv.put("sex", groupUser.sex);
        cv.put("introduce", nullToEmpty(groupUser.introduce));
        cv.put("departments", nullToEmpty(convertListItemToStr(groupUser.departments)));   // 부서정보
        cv.put("agree", groupUser.agree);
        cv.put("deleted", toInt(groupUser.deleted));
        cv.put("admin", toInt(groupUser.admin));
        cv.put("department_admin", toInt(groupUser.department_admin));
        if (groupUser.capacity != null) {
            cv.put("capacity_chat", toInt(groupUser.capacity.chat));
            cv.put("capacity_secret_chat", toInt(groupUser.capacity.secret_chat));
            cv.put("capacity_live_chat", toInt(groupUser.capacity.live_chat));
        }

        if (groupUser.policy != null) {
            cv.put("policy_shown_org", groupUser.policy.shown_org);
        }
        if (groupUser.oicall != null) {
            cv.put("oicall_enabled", toInt(groupUser.oicall.enabled));
            cv.put("oicall_remaining_sec", groupUser.oicall.remaining_sec);
            if (groupUser.oicall.sender != null) {
                cv.put("oicall_sender_type", nullToEmpty(groupUser.oicall.sender.type));
                cv.put("oicall_sender_pre_reg_phone_e164", nullToEmpty(groupUser.oicall.sender.pre_reg_phone_e164));
            }
        }

        if (groupUser.parking_phone != null) {
            cv.put("parking_phone_state", groupUser.parking_phone.state);
            cv.put("parking_phone_car_num", groupUser.parking_phone.car_num);
            cv.put("parking_phone_car_4digit", groupUser.parking_phone.car_4digit);
            cv.put("parking_phone_recv_phone_e164", groupUser.parking_phone.recv_phone_e164);
            cv.put("parking_phone_safe_phone_e164", groupUser.parking_phone.safe_phone_e164);
            cv.put("parking_phone_extend_car_count", groupUser.parking_phone.extend_car_count);
        } else {
            cv.put("parking_phone_state", "");
            cv.put("parking_phone_car_num", "");
            cv.put("parking_phone_car_4digit", "");
            cv.put("parking_phone_recv_phone_e164", "");
            cv.put("parking_phone_safe_phone_e164", "");
            cv.put("parking_phone_extend_car_count", 0);
        }

        if (groupUser.do_not_push != null) {
            cv.put("do_not_push_notice", toInt(groupUser.do_not_push.notice));
            cv.put("do_not_push_schedule", toInt(groupUser.do_not_push.schedule));
            cv.put("do_not_push_timeline", toInt(groupUser.do_not_push.timeline));
            cv.put("do_not_push_notitalk", toInt(groupUser.do_not_push.notitalk));
        }
        cv.put("reg_dt", nullToEmpty(groupUser.reg_dt));
        cv.put("agree_dt", nullToEmpty(groupUser.agree_dt));
        cv.put("register_id", nullToEmpty(groupUser.register_id));
        cv.put("last_self_change_house_no_dt", groupUser.last_self_change_house_no_dt);
        cv.put("update_dt", nullToEmpty(groupUser.update_dt));
        cv.put("updater_id", nullToEmpty(groupUser.updater_id));
        boolean resultOk;

        // In initialize mode the insert is tried first. An update runs when the insert returns no
        // row or throws, which saves one existence query per member during bulk loads.
        if (isInitialize) {
            try {
                resultOk = dbHelper.insert("group_user", cv, isBatch) > 0;
                if (!resultOk) {
                    // the result reported stays the one of the insert
                    updateGroupUser(cv, groupUser._id, groupUser.group_id, isBatch);
                }
                // Department ids are written in both branches, whichever of insert or update
                // stored the member.
                insertGroupUserDepartmentIds(groupUser, isInitialize);
            } catch (SQLException se) {
                se.printStackTrace();
                resultOk = updateGroupUser(cv, groupUser._id, groupUser.group_id, isBatch);
                insertGroupUserDepartmentIds(groupUser, isInitialize);
            }
        } else {
            // Otherwise an existence check decides. group_user_id is dropped for the update
            // because it is part of the match.
            if (!isExistGroupUser(groupUser._id, groupUser.group_id, false)) {
                resultOk = dbHelper.insert("group_user", cv, isBatch) > 0;
            } else {
                cv.remove("group_user_id");
                resultOk = updateGroupUser(cv, groupUser._id, groupUser.group_id, isBatch);
            }

            insertGroupUserDepartmentIds(groupUser, isInitialize);
        }

        // Extended cars are written only when the member row itself was stored.
        if (resultOk && groupUser.extend_cars != null) {
            addExtendCars(groupUser.group_id, groupUser.extend_cars, isBatch);
        }

        return resultOk;
    }


    public boolean insertGroupUserDepartment(boolean isInitialize, String groupId, String groupUserId, String accountId,
                                             String deptId) {
        // Inserts one member-department row with no duplicate check.
        if (groupUserId == null) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("department_id", nullToEmpty(deptId));
        cv.put("account_id", nullToEmpty(accountId));
        cv.put("group_id", nullToEmpty(groupId));
        cv.put("group_user_id", nullToEmpty(groupUserId));

        return dbHelper.insert("group_user_department", cv, false) > 0;
    }

    /* 부서 ID 들 저장 */
    public void insertGroupUserDepartmentIds(GroupUser groupUser, boolean isInitialize) {
        // In initialize mode the old department rows are not deleted first. Otherwise they are
        // replaced. A member with no departments still gets one row with an empty department id.
        if (groupUser == null) {
            return;
        }
        String groupId = groupUser.group_id;
        String groupUserId = groupUser._id;
        String accountId = groupUser.account_id;
        List<String> departmentIds = groupUser.departments;

        if (!isInitialize) {
            deleteGroupUserDepartmentId(groupId, groupUserId);
        }
        if (departmentIds != null && !departmentIds.isEmpty()) {
            for (String id : departmentIds) {
                insertGroupUserDepartment(isInitialize, groupId, groupUserId, accountId, id);
            }
        } else {
            insertGroupUserDepartment(isInitialize, groupId, groupUserId, accountId, "");
        }
    }


    public boolean insertGroupUserSyncDt(String groupId, String syncDt) {
        // Keeps one member sync time per group. An empty group id is refused.
        if (dbHelper == null || TextUtils.isEmpty(groupId)) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("group_id", nullToEmpty(groupId));
        cv.put("sync_dt", nullToEmpty(syncDt));
        if (!isExistGroupUserSyncDt(groupId)) {
            return dbHelper.insert("group_user_sync_dt", cv) > 0;
        } else {
            cv.remove("group_id");
            return updateGroupUserSyncDt(cv, groupId);
        }
    }


    public boolean insertGroupUserTotalCount(String groupId, int groupUserCount, boolean isBatch) {
        // The total is kept in group_department_user_total_count, one row per group.
        if (dbHelper == null || groupId == null) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("group_id", nullToEmpty(groupId));
        values.put("group_user_total_count", groupUserCount);
        if (!isExistGroupUserTotalCount(groupId)) {
            return dbHelper.insert("group_department_user_total_count", values, isBatch) > 0;
        } else {
            return updateGroupUserTotalCount(values,groupId, isBatch);
        }
    }


    /**
     * Stores one batch of members. When the group has no member sync time yet and getShownOrg is
     * non-zero, the existing members and their departments are wiped first. The party's member
     * sync time is recorded only if every member write succeeded.
     */
    public void insertGroupUsers(String groupId, String requestId, List<GroupUser> groupUsers, String groupUserSyncDt, boolean isBatch) {
        if (groupUsers == null) {
            return;
        }

        try {

            if (isBatch) {
                beginTransaction();
            }

            int total = groupUsers.size();

            boolean updated = true;

            if (TextUtils.isEmpty(getGroupUserSyncDt(groupId))) {
                int shownOrg = getShownOrg(groupId);
                if (shownOrg != 0) {
                    deleteGroupUsers(groupId);
                    deleteGroupUserDepartments(groupId);
                }
            }

            for (int i = 0; i < total; i++) {
                GroupUser groupUser = groupUsers.get(i);
                // Members are written with isBatch false. When batching is on, the surrounding
                // transaction already covers them.
                if (!insertGroupUser(groupUser, false, false)) {
                    updated = false;
                }
            }

            // If any member write failed, the stored sync time stays as it was.
            if (updated && !TextUtils.isEmpty(groupUserSyncDt)) {
                insertGroupPartySyncDate(groupId, requestId, "", "", "", "", "", "", groupUserSyncDt, "");
            }

            // This is reached only without an exception. The finally block ends the transaction
            // either way, so a throw rolls the batch back.
            if (isBatch) {
                setTransactionSuccessful();
            }
        } finally {
            if (isBatch) {
                endTransaction();
            }
        }
    }

    /**
     * Writes each member and ignores individual failures.
     */
    public void insertGroupUsers(String groupId, String accountId, List<GroupUser> groupUsers, boolean isInitialize,
                                 boolean isBatch) {
        if (groupUsers == null) {
            return;
        }

        try {
            if (isBatch) {
                beginTransaction();
            }

            int size = groupUsers.size();
            for (int i = 0; i < size; i++) {
                insertGroupUser(groupUsers.get(i), isInitialize, false);
            }

            if (isBatch) {
                setTransactionSuccessful();
            }
        } finally {
            if (isBatch) {
                endTransaction();
            }
        }
    }

    //endregion

    /* Groups */
    //region Groups

    public void insertGroups(List<Group> groups, boolean isInitialize, boolean isBatch) {
        // Groups flagged deleted are removed by id. All others go through insertGroup.
        if (groups == null) {
            return;
        }

        try {
            if (isBatch) {
                beginTransaction();
            }

            for (Group group : groups) {
                if (!group.deleted) {
                    insertGroup(group, isInitialize, false);
                } else {
                    deleteGroup(group._id);
                }
            }

            if (isBatch) {
                setTransactionSuccessful();
            }
        } finally {
            if (isBatch) {
                endTransaction();
            }
        }
    }

    //endregion

    //region HolidayTable
    /* 공휴일 */
    public boolean insertHolidayTable(HolidayTable holidayTable, boolean isBatch) {
        // Upserts one holiday by its id.
        if (dbHelper == null || holidayTable == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("holiday_table_id ", holidayTable._id);
        values.put("region_code ", holidayTable.region_code);
        values.put("repeat", toInt(holidayTable.repeat));
        values.put("name", holidayTable.name);
        values.put("lower_name", holidayTable.lower_name);
        values.put("begin_date", holidayTable.begin_date);
        values.put("end_date", holidayTable.end_date);
        values.put("deleted", toInt(holidayTable.deleted));
        values.put("reg_dt", holidayTable.reg_dt);
        values.put("update_dt", holidayTable.update_dt);
        if (!isExistHolidayTable(holidayTable._id)) {
            return dbHelper.insert("holiday_table", values, isBatch) > 0;
        } else {
            return updateHolidayTable(values, holidayTable._id);
        }
    }

    /**
     * This table holds a single sync time. The old row is deleted before the new one is inserted.
     */
    public boolean insertHolidayTableSyncDt(String sync_dt, boolean isBatch) {
        if (dbHelper == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("sync_dt ", sync_dt);
        deleteHolidayTableSyncDt();
        return dbHelper.insert("holiday_table_sync_dt", values, isBatch) > 0;
    }


    public void insertHolidayTables(List<HolidayTable> holidayTables) {
        // Holidays flagged deleted are removed rather than stored. Each write runs outside any
        // transaction.
        for (HolidayTable holidayTable : holidayTables) {
            if (holidayTable.deleted) {
                deleteHolidayTable(holidayTable._id);
            } else {
                insertHolidayTable(holidayTable, false);
            }
        }
    }
    //endregion

    /* invalid_emoticon */
    //region invalid_emoticon

    public void insertInvalidEmoticon(String tag, boolean isBatch) {
        // A tag that is already recorded is skipped, so the table keeps one row per tag.
        if (dbHelper == null || tag == null || isExistInvalidEmoticon(tag)) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("emoticon_tag", nullToEmpty(tag));
        dbHelper.insert("invalid_emoticon", cv, isBatch);
    }

    /**
     * Always runs in its own transaction. An empty or null list returns before one is opened.
     */
    public void insertInvalidEmoticons(List<String> tags) {
        if (tags == null || tags.isEmpty()) {
            return;
        }


        try {
            beginTransaction();

            int size = tags.size();
            for (int i = 0; i < size; i++) {
                insertInvalidEmoticon(tags.get(i), false);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    //endregion

    /* Invitation */
    //region Invitation

    public boolean insertInvitation(Invitation invitation, boolean isBatch) {
        // The existence check uses the invitation id with the normalized group and party ids. A
        // null photo clears the photo columns, while a null caller or target leaves those columns
        // out.
        if (dbHelper == null || invitation == null) {
            return false;
        }

        String groupId = orDefaultId(invitation.group_id);
        String partyId = nullToEmpty2(invitation.party_id);

        ContentValues cv = new ContentValues();
        cv.put("invitation_id", nullToEmpty(invitation._id));
        cv.put("type", nullToEmpty(invitation.type));
        cv.put("group_id", groupId);
        cv.put("group_name", nullToEmpty(invitation.group_name));
        cv.put("url", nullToEmpty(invitation.url));
        cv.put("party_id", partyId);
        cv.put("party_name", nullToEmpty(invitation.party_name));
        cv.put("department_id", nullToEmpty(invitation.department_id));
        cv.put("department_name", nullToEmpty(invitation.department_name));

        if (invitation.caller != null) {
            cv.put("caller_id", nullToEmpty(invitation.caller.id));
            cv.put("caller_name", nullToEmpty(invitation.caller.name));
        }
        if (invitation.target != null) {
            cv.put("target_name", nullToEmpty(invitation.target.name));
            cv.put("target_email", nullToEmpty(invitation.target.email));
            cv.put("target_mobi_e164", nullToEmpty(invitation.target.mobi_e164));
            cv.put("target_home_addr", nullToEmpty(invitation.target.home_addr));
            cv.put("target_level", nullToEmpty(invitation.target.level));
            cv.put("target_sex", invitation.target.sex);
            cv.put("target_account_id", nullToEmpty(invitation.target.account_id));
        }

        if (invitation.photo != null) {
            cv.put("photo_pattern_name", nullToEmpty(invitation.photo.pattern_name));
            cv.put("photo_url", nullToEmpty(invitation.photo.url));
            cv.put("photo_thumb_url", nullToEmpty(invitation.photo.thumb_url));
        } else {
            cv.put("photo_pattern_name", "");
            cv.put("photo_url", "");
            cv.put("photo_thumb_url", "");
        }
        cv.put("catch_id", nullToEmpty(invitation.catch_id));
        cv.put("reg_dt", nullToEmpty(invitation.reg_dt));

        if (!isExistInvitation(invitation._id, groupId, partyId, false)) {
            return dbHelper.insert("invitation", cv, isBatch) > 0;
        } else {
            cv.remove("invitation_id");
            return updateInvitaion(cv, invitation._id, isBatch);
        }

    }

    //endregion

}
