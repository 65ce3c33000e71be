package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.model.UsageMileageLog;
import net.brabevel.oitalk.api.model.UserUsageHistory;

@SuppressWarnings("unused")
public class DBManager {

    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

    public UrlPreview getUrlPreview(String url) {
        // Returns null both when the helper is missing and when the url is empty, so callers
        // cannot tell those cases from a cache miss.
        if (dbHelper == null || isEmptyString(url)) return null;
        UrlPreview result = null;
        String sql = "";
        sql += " select * from url_preview_fb";
        sql += " where url = ?";
        Cursor cursor = dbHelper.select(sql, new String[]{url});
        try {
            // Only the first row for the url is read. The cursor is closed in finally even if
            // reading it throws.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                result = readUrlPreview(cursor);
            }
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Always returns a list: empty when the helper is missing or the table has no rows.
     */
    public List<UsageMileageLog> getUsageMileageLogs(){
        Cursor cursor = null;
        if (dbHelper != null) {
            cursor = dbHelper.select(" select * from usage_mileage_log", null);
        }
        List<UsageMileageLog> list = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    UsageMileageLog usageMileageLog = readUsageMileageLog(cursor);
                    list.add(usageMileageLog);
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Returns null when the helper is missing or groupId is empty. Only the first matching row is
     * read if several share the same group and day.
     */
    public UserUsageHistory getUseageHistory(String groupId, String dateOfDay) {
        if (dbHelper == null || isEmptyString(groupId)) {
            return null;
        }
        UserUsageHistory result = null;
        String sql = "";
        sql += " select * from group_oicall_usage_history";
        sql += " where group_id = ?";
        sql += " and date_of_day = ?";
        // dateOfDay goes through String.valueOf, so a null date is bound as the text "null".
        Cursor cursor = dbHelper.select(sql, new String[]{orDefaultId(groupId), String.valueOf(dateOfDay)});
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                result = readUserUsageHistory(cursor);
            }
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Never returns null. An empty groupId or a missing helper gives an empty list.
     */
    public List<UserUsageHistory> getUseageHistorys(String groupId) {
        List<UserUsageHistory> list = new ArrayList<>();
        if (dbHelper != null && !isEmptyString(groupId)) {
            //일주일전
            DateUtil.convertCurrentLocalTimeToUtc(DateUtil.getCurrentTimeMillis() - (1000L * 60 * 60 * 24 * 7));
            String sql = "";
            sql += " select * from group_oicall_usage_history";
            sql += " where group_id = ?";
            // Newest entries come first, by reg_dt.
            sql += " order by reg_dt desc";
            Cursor cursor = dbHelper.select(sql, new String[]{orDefaultId(groupId)});
            try {
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        UserUsageHistory history = readUserUsageHistory(cursor);
                        list.add(history);
                    } while (cursor.moveToNext());
                }
            } finally {
                closeCursor(cursor);
            }
        }
        return list;
    }

    /**
     * A null or empty list does nothing. Each timeline's good is stored under that timeline's _id
     * with the same requester and owner.
     */
    public void inserTimelineGoods(List<Timeline> list, String requesterId, String ownerID) {
        if (list == null || list.isEmpty()) return;
        for (Timeline timeline : list) {
            insertTimelineGoods(timeline.good, requesterId, ownerID, timeline._id, false);
        }
    }

    /**
     * Returns -1 without touching the database when no helper exists. Otherwise it returns the
     * helper's result unchanged.
     */
    @SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
    public long insert(String table, ContentValues values) {
        if (dbHelper == null) return -1;
        return dbHelper.insert(table, values);
    }

    /**
     * Same as the two-argument insert, but the notransaction flag is forwarded to the helper.
     */
    @SuppressWarnings("WeakerAccess")
    public long insert(String table, ContentValues values, boolean notransaction) {
        if (dbHelper == null) return -1;
        return dbHelper.insert(table, values, notransaction);
    }

    /**
     * Upsert keyed on account._id. Photo columns are always written, and a null photo resets them
     * to empty and zero. Home, birthday and capacity columns are only written when present, so on
     * update a missing part keeps the stored values.
     */
    public boolean insertAccount(Account account, boolean notransaction) {
        if (dbHelper == null || account == null) return false;
        ContentValues values = new ContentValues();
        values.put("account_id", nullToEmpty(account._id));
        values.put("email", nullToEmpty(account.email));
        values.put("name", nullToEmpty(account.name).trim());
        values.put("real_name", nullToEmpty(account.real_name).trim());
        values.put("lower_name", nullToEmpty(account.lower_name).trim());
        values.put("mobi_phone", nullToEmpty(account.mobi_phone));
        values.put("mobi_e164", nullToEmpty(account.mobi_e164));
        if (account.home != null) {
            values.put("home_post_code", nullToEmpty(account.home.post_code));
            values.put("home_addr", nullToEmpty(account.home.addr));
        }
        if (account.birthday != null) {
            values.put("birthday_luna", toInt(account.birthday.luna));
            values.put("birthday_year", nullToEmpty(account.birthday.year));
            values.put("birthday_month", nullToEmpty(account.birthday.month));
            values.put("birthday_day", nullToEmpty(account.birthday.day));
        }

        if (account.photo != null) {
            values.put("photo_url", nullToEmpty(account.photo.url));
            values.put("photo_thumb_url", nullToEmpty(account.photo.thumb_url));
            values.put("photo_width", account.photo.getWidth());
            values.put("photo_height", account.photo.getHeight());
            values.put("photo_thumb_width", account.photo.getThumbWidth());
            values.put("photo_thumb_height", account.photo.getThumbHeight());
            values.put("photo_large_url", nullToEmpty(account.photo.large_url));
            values.put("photo_large_size", account.photo.getLargeSize());
        } else {
            values.put("photo_url", "");
            values.put("photo_thumb_url", "");
            values.put("photo_width", 0);
            values.put("photo_height", 0);
            values.put("photo_thumb_width", 0);
            values.put("photo_thumb_height", 0);
            values.put("photo_large_url", "");
            values.put("photo_large_size", 0);
        }

        values.put("sex", account.sex);
        values.put("introduce", nullToEmpty(account.introduce));
        values.put("point", account.point);
        values.put("lan", nullToEmpty(account.lan));
        values.put("nation", nullToEmpty(account.nation));
        values.put("timezone", account.timezone);
        values.put("dst", toInt(account.dst));
        values.put("push_off_all", toInt(account.push_off_all));

        if (account.capacity != null) {
            values.put("capacity_chat", toInt(account.capacity.chat));
            values.put("capacity_secret_chat", toInt(account.capacity.secret_chat));
            values.put("capacity_live_chat", toInt(account.capacity.live_chat));
        }

        values.put("noti_dt", nullToEmpty(account.noti_dt));
        values.put("news_dt", nullToEmpty(account.news_dt));

        values.put("conn_dt", nullToEmpty(account.conn_dt));
        values.put("sms_dt", nullToEmpty(account.sms_dt));
        values.put("reg_dt", nullToEmpty(account.reg_dt));
        values.put("update_dt", nullToEmpty(account.update_dt));
        values.put("pw_exist", toInt(account.pw_exist));

        if (!isExistAccount(account._id, false)) {
            // Insert counts as success only for a row id above zero. Cert and oidriver rows are
            // written only after that succeeds.
            boolean result = dbHelper.insert("account", values, notransaction) > 0;
            // On the insert path a null cert leaves any existing cert rows alone. The update path
            // below deletes them instead.
            if (result && account.cert != null) {
                insertCert(account.cert, account._id, notransaction);
            }

            if (result) {
                if (account.oidriver != null) {
                    insertOidriver(account._id, account.oidriver, notransaction);
                } else {
                    deleteOidriver(account._id);
                }
            }
            return result;
        } else {
            // The id is the update key and is passed separately, so it is dropped from the values
            // to update.
            values.remove("account_id");
            boolean result = updateAccount(values, account._id, notransaction);
            if (result) {
                if (account.cert != null) {
                    insertCert(account.cert, account._id, notransaction);
                } else {
                    deleteCert(account._id);
                }
                // A null oidriver deletes any stored one, so the stored rows mirror the account
                // object.
                if (account.oidriver != null) {
                    insertOidriver(account._id, account.oidriver, notransaction);
                } else {
                    deleteOidriver(account._id);
                }
            }
            return result;
        }
    }

    /**
     * Upsert of one contact row. The map holds the contact ids already stored and decides insert
     * versus update, so it must not be null. The map is not changed here, so two contacts with the
     * same account id in one batch both take the insert branch.
     */
    public boolean insertAccountContact(AccountContact contact, Map<String, String> map, boolean notransaction) {
        if (dbHelper == null || contact == null || contact.account == null || isEmptyString(contact.account._id)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("owner_id", nullToEmpty(contact.owner_id));
        if (contact.account != null) {
            // This check is always true here, because a null account already returned false above.
            values.put("account_id", nullToEmpty(contact.account._id));
            values.put("account_name", nullToEmpty(contact.account.name).trim());

            if (contact.account.photo != null) {
                values.put("account_photo_url", nullToEmpty(contact.account.photo.url));
                values.put("account_photo_thumb_url", nullToEmpty(contact.account.photo.thumb_url));
                values.put("account_photo_width", contact.account.photo.getWidth());
                values.put("account_photo_height", contact.account.photo.getHeight());
                values.put("account_photo_thumb_width", contact.account.photo.getThumbWidth());
                values.put("account_photo_thumb_height", contact.account.photo.getThumbHeight());
                values.put("account_photo_large_url", nullToEmpty(contact.account.photo.large_url));
                values.put("account_photo_large_size", contact.account.photo.getLargeSize());
            } else {
                values.put("account_photo_url", "");
                values.put("account_photo_thumb_url", "");
                values.put("account_photo_width", 0);
                values.put("account_photo_height", 0);
                values.put("account_photo_thumb_width", 0);
                values.put("account_photo_thumb_height", 0);
                values.put("account_photo_large_url", "");
                values.put("account_photo_large_size", 0);
            }
            if (contact.account.bg != null) {
                values.put("account_bg_url", nullToEmpty(contact.account.bg.url));
                values.put("account_bg_thumb_url", nullToEmpty(contact.account.bg.thumb_url));
                values.put("account_bg_width", contact.account.bg.getWidth());
                values.put("account_bg_height", contact.account.bg.getHeight());
                values.put("account_bg_thumb_width", contact.account.bg.getThumbWidth());
                values.put("account_bg_thumb_height", contact.account.bg.getThumbHeight());
                values.put("account_bg_large_url", nullToEmpty(contact.account.bg.large_url));
                values.put("account_bg_large_size", contact.account.bg.getLargeSize());
            } else {
                values.put("account_bg_url", "");
                values.put("account_bg_thumb_url", "");
                values.put("account_bg_width", 0);
                values.put("account_bg_height", 0);
                values.put("account_bg_thumb_width", 0);
                values.put("account_bg_thumb_height", 0);
                values.put("account_bg_large_url", "");
                values.put("account_bg_large_size", 0);
            }

            values.put("account_introduce", nullToEmpty(contact.account.introduce));
        }

        values.put("name", nullToEmpty(contact.name).trim());
        values.put("mobi_phone", nullToEmpty(contact.mobi_phone));
        values.put("mobi_e164", nullToEmpty(contact.mobi_e164));
        values.put("update_dt", nullToEmpty(contact.update_dt));
        values.put("reg_dt", nullToEmpty(contact.reg_dt));
        // An empty map skips the lookup and always inserts.
        if (map.isEmpty() || !map.containsKey(contact.account._id)) {
            return dbHelper.insert("account_contact", values, notransaction) > 0;
        }
        // owner_id and account_id identify the row to update, so they are removed from the values.
        // The key uses contact.owner_id, not the id the map was loaded for.
        values.remove("owner_id");
        values.remove("account_id");
        return updateAccountContact(values, contact.owner_id, contact.account._id, notransaction);
    }

    /**
     * The existing-id map is loaded once before the loop, and the whole batch runs inside one
     * transaction. If any insert throws, setTransactionSuccessful is skipped, but endTransaction
     * still runs in finally.
     */
    public void insertAccountContacts(List<AccountContact> list) {
        if (list == null || list.isEmpty()) return;
        try {
            beginTransaction();
            Map<String, String> contacts = getAccountContactIds(App.getAccountId());
            for (int i = 0; i < list.size(); i++) {
                insertAccountContact(list.get(i), contacts, false);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Starts and ends its own transaction around the batch.
     */
    public void insertAccounts(List<Account> list) {
        insertAccounts(list, true);
    }

    /**
     * With start false the caller owns the transaction, and this method neither begins nor ends
     * one. The list must not be null: the for-each loop throws on null, because this overload has
     * no null guard.
     */
    public void insertAccounts(List<Account> list, boolean start) {
        try {
            if (start) beginTransaction();
            for (Account account : list) {
                insertAccount(account, false);
            }
            if (start) setTransactionSuccessful();
        } finally {
            if (start) endTransaction();
        }
    }

    public boolean insertBannerGroup(Group group, boolean notransaction) {
        if (dbHelper == null || group == null) return false;
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("group_id", nullToEmpty(group._id));
        values.put("type", nullToEmpty(group.type));
        values.put("category", nullToEmpty(group.category));
        values.put("creator_id", nullToEmpty(group.creator_id));
        values.put("name", nullToEmpty(group.name));
        values.put("lower_name", nullToEmpty(group.lower_name));
        values.put("taxpayer_id_num", nullToEmpty(group.taxpayer_id_num));
        values.put("business_type", nullToEmpty(group.business_type));
        values.put("business_item", nullToEmpty(group.business_item));

        if (group.office != null) {
            values.put("office_post_code", nullToEmpty(group.office.post_code));
            values.put("office_addr", nullToEmpty(group.office.addr));
            values.put("office_lower_addr", nullToEmpty(group.office.lower_addr));
        }

        if (group.sign != null) {
            if (group.sign.flag != null) {
                values.put("sign_flag_visible", toInt(group.sign.flag.visible));
                values.put("sign_flag_name", nullToEmpty(group.sign.flag.name));
                values.put("sign_flag_expiration_dt", nullToEmpty(group.sign.flag.expiration_dt));
            }
            if (group.sign.sticker != null) {
                values.put("sign_sticker_visible", toInt(group.sign.sticker.visible));
                values.put("sign_sticker_bg_color", nullToEmpty(group.sign.sticker.bg_color));
                values.put("sign_sticker_color", nullToEmpty(group.sign.sticker.color));
                values.put("sign_sticker_text", nullToEmpty(group.sign.sticker.text));
                values.put("sign_sticker_expiration_dt", nullToEmpty(group.sign.sticker.expiration_dt));
            }
        }

        if (group.photo != null) {
            values.put("photo_pattern_name", nullToEmpty(group.photo.pattern_name));
            values.put("photo_url", nullToEmpty(group.photo.url));
            values.put("photo_thumb_url", nullToEmpty(group.photo.thumb_url));
            values.put("photo_width", group.photo.getWidth());
            values.put("photo_height", group.photo.getHeight());
            values.put("photo_thumb_width", group.photo.getThumbWidth());
            values.put("photo_thumb_height", group.photo.getThumbHeight());
        } else {
            values.put("photo_url", "");
            values.put("photo_thumb_url", "");
            values.put("photo_width", 0);
            values.put("photo_height", 0);
            values.put("photo_thumb_width", 0);
            values.put("photo_thumb_height", 0);
        }

        // These four are put without nullToEmpty, so a null field is written as SQL NULL rather
        // than empty text.
        values.put("desc", group.desc);
        values.put("url", group.url);
        values.put("dn_url", group.dn_url);
        values.put("ip", group.ip);

        if (group.board != null) {
            values.put("board_notice", toInt(group.board.notice));
            values.put("board_schedule", toInt(group.board.schedule));
            values.put("board_timeline", toInt(group.board.timeline));
            values.put("board_not_use_nor_category", toInt(group.board.not_use_nor_category));
        } else {
            // A missing board gets fixed defaults: notice, schedule and timeline off, and
            // not_use_nor_category on.
            values.put("board_notice", Boolean.FALSE);
            values.put("board_schedule", Boolean.FALSE);
            values.put("board_timeline", Boolean.FALSE);
            values.put("board_not_use_nor_category", Boolean.TRUE);
        }

        if (group.subscription != null) {
            values.put("subscription_type", nullToEmpty(group.subscription.type));
            values.put("subscription_pay_day", group.subscription.pay_day);
            values.put("expiration_dt", nullToEmpty(group.subscription.expiration_dt));
            if (group.subscription.ex_report != null) {
                values.put("ex_report_d30", group.subscription.ex_report.d30);
                values.put("ex_report_d15", group.subscription.ex_report.d15);
                values.put("ex_report_d7", group.subscription.ex_report.d7);
                values.put("ex_report_d1", group.subscription.ex_report.d1);
                values.put("ex_report_d0", group.subscription.ex_report.d0);
            }
        }

        values.put("reg_state", group.reg_state);
        values.put("reg_dt", nullToEmpty(group.reg_dt));
        values.put("update_dt", nullToEmpty(group.update_dt));
        values.put("deleted_group_dt", nullToEmpty(group.deleted_group_dt));

        // agree is only written when present, so a null agree keeps the stored value on update.
        if (group.agree != null) {
            values.put("agree", nullToEmpty(group.agree));
        }

        values.put("group_user_id", nullToEmpty(group.group_user_id));

        values.put("admin", toInt(group.admin));
        values.put("department_admin", toInt(group.department_admin));
        values.put("user_policy_shown_org", group.user_policy_shown_org);

        if (group.oicall != null) {
            values.put("group_oicall_enabled", toInt(group.oicall.enabled));
            values.put("group_oicall_remaining_sec", group.oicall.remaining_sec);
            values.put("group_oicall_update_dt", nullToEmpty(group.oicall.update_dt));
        }

        // Group-user columns are written only when the nested user has a non-empty id. Otherwise
        // stored values stay as they are on update.
        if (group.group_user != null && !isEmptyString(group.group_user._id)) {
            values.put("group_user_user_id", nullToEmpty(group.group_user._id));
            values.put("group_user_agree", group.group_user.agree);
            values.put("group_user_admin", toInt(group.group_user.admin));
            values.put("group_user_department_admin", toInt(group.group_user.department_admin));
            if (group.group_user.policy != null) {
                values.put("group_user_policy_shown_org", group.group_user.policy.shown_org);
            }
            if (group.group_user.oicall != null) {
                values.put("group_user_oicall_enabled", toInt(group.group_user.oicall.enabled));
                values.put("group_user_oicall_remaining_sec", group.group_user.oicall.remaining_sec);
            }
        }

        if (group.usage != null) {
            values.put("usage_id", nullToEmpty(group.usage._id));
            values.put("usage_ref_id", nullToEmpty(group.usage.ref_id));
            if (group.usage.cash != null) {
                // Cash amounts are stored as text from toString(), with "0" when the amount is
                // null.
                values.put("usage_cash_free", group.usage.cash.free != null ? group.usage.cash.free.toString() : "0");
                values.put("usage_cash_paid", group.usage.cash.paid != null ? group.usage.cash.paid.toString() : "0");
            }
            if (group.usage.user != null) {
                values.put("usage_user_free", group.usage.user.free);
                values.put("usage_user_paid", group.usage.user.paid);
            }
            values.put("usage_update_dt", nullToEmpty(group.usage.update_dt));
        }

        if (group.ui != null) {
            values.put("ui_hide_mobi_phone", toInt(group.ui.hide_mobi_phone));
            values.put("ui_hide_not_install_user", group.ui.hide_not_install_user);
        }

        // The open_*_at_add columns are only written when board is present. A missing board leaves
        // them untouched on update, unlike the four board flags above.
        if (group.board != null) {
            values.put("open_notice_at_add", toInt(group.board.open_notice_at_add));
            values.put("open_schedule_at_add", toInt(group.board.open_schedule_at_add));
            values.put("open_timeline_at_add", toInt(group.board.open_timeline_at_add));
        }

        // When request_join is present, member_info is dereferenced without a check, so it must be
        // non-null as well.
        if (group.request_join != null) {
            values.put("request_join_show_banner", toInt(group.request_join.show_banner));
            values.put("request_join_enable_request", toInt(group.request_join.enable_request));
            values.put("request_join_email", toInt(group.request_join.member_info.email));
            values.put("request_join_name", toInt(group.request_join.member_info.name));
            values.put("request_join_mobi_phone", toInt(group.request_join.member_info.mobi_phone));
            values.put("request_join_home_addre", toInt(group.request_join.member_info.home_addr));
            values.put("request_join_sex", toInt(group.request_join.member_info.sex));
            values.put("request_join_birthday", toInt(group.request_join.member_info.birthday));
            values.put("request_join_recommender", toInt(group.request_join.member_info.recommender));
            values.put("request_join_auto_approval", toInt(group.request_join.auto_approval));
        }
        // Existence is checked after the values are built. On update the key column is removed,
        // since the id is passed separately.
        if (!isExistBannerGroup(group._id)) {
            result = dbHelper.insert("banner_group", values, notransaction) > 0;
        } else {
            values.remove("group_id");
            result = updateBannerGroup(values, group._id, notransaction);
        }
        return result;
    }

    /**
     * A null list is a no-op. Groups flagged deleted are removed instead of upserted, so one call
     * can apply both changes.
     */
    public void insertBannerGroups(List<Group> groups, boolean start) {
        if (groups == null) return;
        try {
            if (start) beginTransaction();
            for (Group group : groups) {
                // Each group is upserted with notransaction false. Batching relies on the
                // transaction started above when start is true.
                if (!group.deleted) {
                    insertBannerGroup(group, false);
                } else {
                    deleteBannerGroup(group._id);
                }
            }
            if (start) setTransactionSuccessful();
        } finally {
            if (start) endTransaction();
        }
    }
}
