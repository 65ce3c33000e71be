package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import net.brabevel.oitalk.api.model.Capacity;
import net.brabevel.oitalk.api.model.Sender;

public class SQLiteHelper extends SQLiteOpenHelper {

    private void createGroupTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        // The table and its index are dropped first, so every call rebuilds _group empty and "if
        // not exists" below never skips the create. All cached group rows are lost and must be
        // fetched again.
        db.execSQL("DROP TABLE IF EXISTS _group");
        db.execSQL("DROP INDEX IF EXISTS _group_index");

        // Defaults matter to readers of rows inserted without these columns. Most ui_hide_* flags
        // default to 1 (hidden), but ui_hide_mobi_phone and ui_hide_not_install_user default to 0.
        // request_join_name, request_join_mobi_phone and their _ei_ twins default to 1, and the
        // other request_join_* flags default to 0.
        db.execSQL(" create table if not exists _group ( "
                + " _id integer primary key autoincrement, "
                + " group_id text, "
                + " type text, "
                + " style text, "
                + " category text, "
                + " creator_id text, "
                + " owner_id text, "
                + " group_code text, "
                + " name text, "
                + " lower_name text, "
                + " taxpayer_id_num text, "
                + " business_type text, "
                + " business_item text, "
                + " office_post_code text, "
                + " office_addr text, "
                + " office_lower_addr text, "
                + " office_tel_e164 text, "
                + " photo_pattern_name text, "
                + " photo_url text, "
                + " photo_thumb_url text, "
                + " photo_width integer, "
                + " photo_height integer, "
                + " photo_thumb_width integer, "
                + " photo_thumb_height integer, "
                + " photo_large_url text, "
                + " photo_large_size text, "
                + " sign_flag_visible integer, "
                + " sign_flag_name text, "
                + " sign_flag_expiration_dt text, "
                + " sign_sticker_visible integer, "
                + " sign_sticker_bg_color text, "
                + " sign_sticker_color text, "
                + " sign_sticker_text text, "
                + " sign_sticker_expiration_dt text, "
                + " board_notice integer, "
                + " board_schedule integer, "
                + " board_timeline integer, "
                + " board_timeline_push integer, "
                + " board_not_use_nor_category integer, "
                + " board_not_use_def_timeline integer, "
                + " board_not_use_open_article integer, "
                + " board_update_dt text, "
                + " desc text, "
                + " url text, "
                + " dn_url text, "
                + " ip text, "
                + " isPrivate integer, "
                + " opened integer, "
                + " access text, "
                + " auth_call_only integer, "
                + " subscription_type text, "
                + " subscription_pay_day integer, "
                + " expiration_dt text, "
                + " ex_report_d30 integer, "
                + " ex_report_d15 integer, "
                + " ex_report_d7 integer, "
                + " ex_report_d1 integer, "
                + " ex_report_d0 integer, "
                + " reg_state integer, "
                + " reg_dt text, "
                + " update_dt text, "
                + " agree text, "
                + " admin integer default 0, "
                + " department_admin integer default 0, "
                + " email_auth text, "
                + " deleted_group_dt text, "
                + " new_flag integer default 0, "
                + " user_policy_shown_org integer default 0, "
                + " group_user_name text, "
                + " group_user_id text, "
                + " group_user_user_id text, "
                + " group_user_agree integer default 0, "
                + " group_user_admin integer default 0, "
                + " group_user_department_admin integer default 0, "
                + " group_user_policy_shown_org integer default 0, "
                + " group_user_oicall_enabled integer default 0, "
                + " group_user_oicall_remaining_sec integer, "
                + " group_user_email text, "
                + " group_user_introduce text, "
                + " group_user_expire_dt text, "
                + " group_user_parking_phone_state text, "
                + " group_user_parking_phone_safe_phone_e164 text, "
                + " group_user_parking_phone_recv_phone_e164 text, "
                + " group_user_parking_phone_car_num text, "
                + " group_user_parking_phone_car_4digit text, "
                + " group_user_photo_url text, "
                + " group_user_photo_thumb_url text, "
                + " group_user_is_guest integer default 0, "
                + " group_user_departments text, "
                + " group_user_reg_no text, "
                + " group_user_level text, "
                + " group_user_etc0 text, "
                + " group_user_etc1 text, "
                + " group_user_etc2 text, "
                + " group_user_etc3 text, "
                + " group_user_reg_dt text, "
                + " group_user_agree_dt text, "
                + " do_not_push_notice integer default 0, "
                + " do_not_push_schedule integer default 0, "
                + " do_not_push_timeline integer default 0, "
                + " do_not_push_notitalk integer default 0, "
                + " group_oicall_enabled integer default 0, "
                + " group_oicall_remaining_sec integer, "
                + " group_oicall_update_dt text, "
                + " usage_id text, "
                + " usage_ref_id, "
                + " usage_cash_free text, "
                + " usage_cash_paid text, "
                + " usage_user_free integer, "
                + " usage_user_paid integer, "
                + " usage_update_dt text, "
                + " ui_labels text, "
                + " ui_hide_mobi_phone integer default 0, "
                + " ui_hide_home integer default 1, "
                + " ui_hide_birthday integer default 1, "
                + " ui_hide_email integer default 1, "
                + " ui_hide_sex integer default 1, "
                + " ui_hide_reg_no integer default 1, "
                + " ui_hide_level integer default 1, "
                + " ui_hide_etc0 integer default 1, "
                + " ui_hide_etc1 integer default 1, "
                + " ui_hide_etc2 integer default 1, "
                + " ui_hide_not_install_user integer default 0, "
                + " show_chat_read_member integer default 0, "
                + " show_qr_to_nor_members integer default 0, "
                + " ui_enable_sub_admin integer, "
                + " ui_disable_nor_chat integer, "
                + " ui_disable_boom_chat integer, "
                + " ui_disable_live_chat integer, "
                + " disable_update_email integer, "
                + " disable_update_name integer, "
                + " disable_update_introduce integer, "
                + " disable_update_home integer, "
                + " disable_update_birthday integer, "
                + " disable_update_sex integer, "
                + " disable_update_reg_no integer, "
                + " disable_update_level integer, "
                + " disable_update_etc0 integer, "
                + " disable_update_etc1 integer, "
                + " disable_update_etc2 integer, "
                + " enable_member_info_sex integer, "
                + " enable_member_info_birthday integer, "
                + " disable_button_chat_att_photo integer, "
                + " disable_button_chat_run_camera integer, "
                + " disable_button_chat_att_file integer, "
                + " disable_button_article_att_photo integer, "
                + " disable_button_article_run_camera integer, "
                + " disable_button_article_att_file integer, "
                + " open_notice_at_add integer default 0, "
                + " open_schedule_at_add integer default 0, "
                + " open_timeline_at_add integer default 0, "
                + " request_join_sentence text, "
                + " request_join_show_banner integer default 0, "
                + " request_join_enable_request integer default 0, "
                + " request_join_email integer default 0, "
                + " request_join_name integer default 1, "
                + " request_join_mobi_phone integer default 1, "
                + " request_join_home_addre integer default 0, "
                + " request_join_sex integer default 0, "
                + " request_join_birthday integer default 0, "
                + " request_join_recommender integer default 0, "
                + " request_join_department integer default 0, "
                + " request_join_reg_no integer default 0, "
                + " request_join_level integer default 0, "
                + " request_join_etc0 integer default 0, "
                + " request_join_etc1 integer default 0, "
                + " request_join_etc2 integer default 0, "
                + " request_join_ei_email integer default 0, "
                + " request_join_ei_name integer default 1, "
                + " request_join_ei_mobi_phone integer default 1, "
                + " request_join_ei_home_addre integer default 0, "
                + " request_join_ei_sex integer default 0, "
                + " request_join_ei_birthday integer default 0, "
                + " request_join_ei_recommender integer default 0, "
                + " request_join_ei_department integer default 0, "
                + " request_join_ei_reg_no integer default 0, "
                + " request_join_ei_level integer default 0, "
                + " request_join_ei_etc0 integer default 0, "
                + " request_join_ei_etc1 integer default 0, "
                + " request_join_ei_etc2 integer default 0, "
                + " request_join_auto_approval integer default 0, "
                + " request_is_waiting integer default 0, "
                + " license_key text, "
                + " license_name text, "
                + " license_max_users integer, "
                + " license_max_guests integer, "
                + " license_reg_dt text, "
                + " license_expire_dt text, "
                + " product_enabled integer, "
                + " product_expiration_dt text, "
                + " product_update_dt text, "
                + " mini_enabled integer, "
                + " mini_update_dt text, "
                + " emergency_noti_enabled integer, "
                + " emergency_noti_update_dt text, "
                + " permission_user_schedule integer default 0, "
                + " permission_department_admin_schedule integer default 1 "
                + " );");
        // Because of the column order, this index serves lookups by group_id alone, by group_id
        // and type, or by all three. A lookup by type or style alone cannot use it.
        db.execSQL(" create index if not exists _group_index on _group " +
                "(group_id, type, style);");

    }

    /**
     * Returns whether the given table has the given column; false if the query fails.
     */
    public static boolean columnExistsInTable(@NonNull SQLiteDatabase db,
                                              @NonNull String table, @NonNull String column) {
        try {
            // LIMIT 0 fetches no rows, but the cursor still carries the table's column names. The
            // table name is concatenated because identifiers cannot be bound as "?" parameters. A
            // missing table raises SQLiteException and yields false.
            Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            try {
                // getColumnIndex returns -1 when the cursor has no column of that name.
                return cursor.getColumnIndex(column) != -1;
            } finally {
                // The cursor is closed before the result leaves the method, on both paths.
                cursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void resetScheduleSyncDate(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        // Storing "" rather than null clears the value while keeping the column non-null.
        ContentValues values = new ContentValues();
        values.put("schedule_sync_dt", "");
        // This clears schedule_sync_dt on every row except the fixed group id and rows whose
        // group_id is "". Rows with a NULL group_id are also left alone, because "!=" against NULL
        // is not true in SQL.
        db.update("party_group_sync_date", values,
                " group_id !=? and group_id !=?", new String[]{"000000010000010001000000", ""});
    }

    /**
     * Clears sync_dt in party_group_sync_date, only for rows of the fixed group id whose party_id
     * appears in the party table. Other groups' rows keep their dates.
     */
    private void resetPartySyncDates(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        List<String> party_ids = new ArrayList<>();

        // All party ids are collected and the cursor closed before any update runs, so no cursor
        // stays open while the database is written.
        Cursor cursor = db.rawQuery(" select * from party", null);
        try {
            // An empty party table leaves the list empty, so no update is issued.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        party_ids.add(cursor.getString(cursor.getColumnIndex("party_id")));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (!party_ids.isEmpty()) {
            for (String party_id : party_ids) {
                // Each update matches at most the rows for one (group_id, party_id) pair. A party
                // with no matching row changes nothing.
                ContentValues values = new ContentValues();
                values.put("sync_dt", "");
                db.update("party_group_sync_date", values,
                        " group_id =? and party_id =? ", new String[]{"000000010000010001000000", party_id});
            }
        }
    }

    /**
     * Rewrites group_oicall_senders in place: it reads every row into Sender objects, empties the
     * table, then inserts each sender again. Only the columns written below survive. Any other
     * column falls back to its default.
     */
    private void saveOicallSenders(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        List<Sender> senders = new ArrayList<>();

        // Every row must be read before the delete below, since the delete empties the same table
        // this cursor reads.
        Cursor cursor = db.rawQuery(" select * from group_oicall_senders", null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        senders.add(readSender(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Null whereClause and whereArgs delete every row in the table.
        db.delete("group_oicall_senders", null, null);

        for (Sender sender : senders) {
            ContentValues values = new ContentValues();
            values.put("group_id", sender.group_id);
            // The sender's _id goes into senders_id. The table's own row id is left for SQLite to
            // assign on insert.
            values.put("senders_id", sender._id);
            // Booleans are stored as 1/0 integers, since SQLite has no boolean type.
            values.put("senders_base", sender.base? 1: 0);
            values.put("senders_name", sender.name);
            values.put("senders_is_mobi", sender.is_mobi? 1: 0);
            values.put("senders_phone_e164", sender.phone_e164);
            values.put("senders_auth_type", sender.auth_type);
            values.put("senders_auth_dt", sender.auth_dt);
            Capacity capacity = sender.capacity;
            // A null capacity stores 0 for sms, ars and oicall alike.
            values.put("senders_capacity_sms", capacity != null && capacity.sms? 1: 0);
            values.put("senders_capacity_ars", capacity != null && capacity.ars? 1: 0);
            values.put("senders_capacity_oicall", capacity != null && capacity.oicall? 1: 0);

            // Senders are reinserted in the order the cursor returned them.
            db.insert("group_oicall_senders", null, values);
        }

    }

}
