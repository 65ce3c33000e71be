package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

/**
 * Opens the app's SQLite database and wraps it for callers. Every instance method works on the
 * handle stored in onOpen; until that runs, they return -1 or do nothing rather than throw.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    /**
     * Null until onOpen runs. onOpen comes after onCreate and any upgrade, so on a first open this
     * field is still null inside those callbacks.
     */
    private SQLiteDatabase database = null;

    /**
     * Drops the cache tables and their indexes, then rebuilds them for version i, all in one
     * transaction. A null database makes the whole call a no-op. If any statement throws, nothing
     * is marked successful, the finally block rolls everything back, and the exception reaches the
     * caller.
     */
    public void dropCacheTablesVer34(SQLiteDatabase sQLiteDatabase, int i) {
        if (sQLiteDatabase != null) {
            try {
                // A single transaction means callers never see a half-dropped schema. Either all
                // drops plus the rebuild commit together, or the database keeps its old tables.
                sQLiteDatabase.beginTransaction();
                // Every statement uses IF EXISTS so the sequence can run against any older schema,
                // where some of these tables or indexes never existed. In SQLite, dropping a table
                // also drops its indexes, so most of the following DROP INDEX lines find nothing
                // to drop; IF EXISTS keeps them from failing.
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS group_user");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS group_user_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS group_user_index1");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS group_user_index2");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS group_user_index3");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS group_user_sync_dt");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS group_user_sync_dt_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS group_user_department");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS group_user_department_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS group_user_department_sub_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS group_user_department_sub2_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS party_user");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS party_user_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS party_user_index1");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS party_user_index2");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS party");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS party_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS _group");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS _group_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS _group_sign_labels");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS _group_sign_labels_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS invitation");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS invitation_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS invitation_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS survey");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS survey_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS account_contact");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS account_contact_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS account_contact_sync_dt");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS chatroom");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS chatroom_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS chatroom_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS chatroom_member");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS chatroom_member_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS chatroom_lastchat");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS chatroom_lastchat_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS chatroom_sync_date");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS chatroom_sync_date_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS chatroom_poll");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS chatroom_poll_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS chat_msg");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS chat_msg_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS chat_msg_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS last_chat_id");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS last_chat_id_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS chat_sync_date");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS chat_sync_date_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS notices");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS notices_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS notices_index1");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS notices_index2");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS notices_file");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS notices_file_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS notices_file_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS notices_good");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS notices_good_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS notices_good_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS schedules");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS schedules_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS schedules_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS schedules_file");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS schedules_file_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS schedules_file_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS schedules_good");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS schedules_good_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS schedules_good_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS timelines");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS timelines_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS timelines_index1");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS timelines_board_id_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS timelines_file");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS timelines_file_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS timelines_file_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS timelines_good");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS timelines_good_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS timelines_good_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS party_group_sync_date");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS party_group_sync_date_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS download_file_info");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS download_file_info_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS download_file_info_index1");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS download_file_info_index2");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS notice_reply");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS notice_reply_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS notice_reply_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS notices_reply_file");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS notices_reply_file_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS notices_reply_file_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS schedule_reply");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS schedule_reply_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS schedule_reply_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS schedule_reply_file");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS schedule_reply_file_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS schedule_reply_file_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS timeline_reply");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS timeline_reply_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS timeline_reply_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS timeline_reply_file");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS timeline_reply_file_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS timeline_reply_file_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS emoticon");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS emoticon_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS party_news");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS party_news_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS party_news_index1");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS party_news_index2");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS group_party_news_sync_dt");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS group_party_news_sync_dt_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS department");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS department_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS department_children");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS department_children_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS department_children_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS department_sub");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS department_sub_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS department_children_sub");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS department_children_sub_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS department_children_sub_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS department_sync_date");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS department_sync_date_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS unknown_account");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS unknown_account_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS local_contact");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS local_contact_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS local_contact_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS category");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS category_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS message");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS message_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS message_index_job_id");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS message_file");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS message_file_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS message_file_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS badge");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS badge_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS badge_ref_id_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS badge_point");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS badge_point_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS new_badge_sync_dt");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS new_badge_sync_dt_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS notice_comment");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS notice_comment_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS notice_comment_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS notice_comment_file");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS notice_comment_file_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS notice_comment_file_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS schedule_comment");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS schedule_comment_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS schedule_comment_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS schedule_comment_file");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS schedule_comment_file_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS schedule_comment_file_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS timeline_comment");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS timeline_comment_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS timeline_comment_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS timeline_comment_file");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS timeline_comment_file_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS timeline_comment_file_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS blinded");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS blinded_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS blinded_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS shown_org");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS shown_org_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS group_show_department");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS group_show_department_index");
                // The favourite table is dropped only for versions below 34. For i = 33 it is
                // dropped and rebuilt; for i = 34 or higher its rows survive this reset. Moving a
                // drop into or out of this block changes which data a user keeps across an
                // upgrade.
                if (i < 34) {
                    sQLiteDatabase.execSQL("DROP TABLE IF EXISTS oiphone_contact_favorite");
                    sQLiteDatabase.execSQL("DROP TABLE IF EXISTS oiphone_contact_favorite_index");
                }
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS oiphone_contact_hidden");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS oiphone_contact_hidden_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS oiphone_contact_block");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS oiphone_contact_block_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS group_usage");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS group_usage_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS group_oicall_data");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS group_oicall_data_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS group_oicall_senders");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS group_oicall_senders_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS group_oicall_senders_sync_dt");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS group_oicall_senders_sync_dt_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS group_oicall_log");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS group_oicall_log_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS group_oicall_reg_phone_number");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS group_oicall_reg_phone_number_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS group_oicall_usage_history");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS group_oicall_usage_history_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS board");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS board_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS board_share");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS board_share_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS board_share_depart_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS board_admin");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS board_admin_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS board_sync_dt");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS board_sync_dt_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS group_department_user_total_count");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS group_department_user_total_count_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS emoticon");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS emoticon_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS group_emoticon_packs");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS group_emoticon_packs_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS invalid_emoticon");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS invalid_emoticon_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS holiday_table");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS holiday_table_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS holiday_table_sync_dt");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS _map");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS _map_index");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS _map_index1");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS oidriver");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS oidriver_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS oidriver_phone");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS oidriver_phone_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS oidriver_last_start");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS exchange");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS exchange_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS oidriver_caller");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS oidriver_caller_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS employee");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS employee_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS oidriver_area");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS oidriver_area_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS driver");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS driver_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS usage_mileage_log");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS usage_mileage_log_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS oidriver_call_log");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS oidriver_call_log_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS extend_car");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS extend_car_index");
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS del_last_chat_id");
                sQLiteDatabase.execSQL("DROP INDEX IF EXISTS del_last_chat_id_index");
                // Recreate the dropped tables for the given version
                recreateTables(sQLiteDatabase, i);
                // Reached only when every drop and the rebuild have finished without throwing.
                // This is the single point that decides commit rather than rollback.
                sQLiteDatabase.setTransactionSuccessful();
            } finally {
                // Runs on every path, so the transaction begun above is always closed. Without the
                // success mark this call rolls back.
                sQLiteDatabase.endTransaction();
            }
        }
    }

    /**
     * Clears the tables through the handle saved in onOpen. Before the first open it does nothing,
     * including while onCreate is running on a new database file.
     */
    public void dropTableAll() {
        SQLiteDatabase sQLiteDatabase = this.database;
        if (sQLiteDatabase != null) {
            dropCacheTables(sQLiteDatabase, true);
        }
    }

    /**
     * Closes a transaction that a caller began on the stored handle. Android transactions are
     * bound to the thread that began them, so this call must come from that same thread. If no
     * transaction is open, SQLiteDatabase throws, so every call must pair with an earlier begin.
     * With no handle the call is silently skipped.
     */
    public void endTransaction() {
        SQLiteDatabase sQLiteDatabase = this.database;
        if (sQLiteDatabase == null) {
            return;
        }
        sQLiteDatabase.endTransaction();
    }

    /**
     * Returns the new row ID, or -1 either when no database is open yet or when
     * SQLiteDatabase.insert reports a failure. Callers cannot tell those two cases apart.
     */
    public long insert(String str, ContentValues contentValues) {
        SQLiteDatabase sQLiteDatabase = this.database;
        if (sQLiteDatabase == null) {
            return -1;
        }
        // No null-column hack is given. An empty ContentValues therefore cannot form a valid
        // INSERT, and the call returns -1 instead of adding an empty row.
        return sQLiteDatabase.insert(str, null, contentValues);
    }

    /**
     * With z set, the insert gets its own transaction. Without z it behaves exactly like the
     * two-argument version and joins whatever transaction the caller already has open on this
     * thread.
     */
    public long insert(String str, ContentValues contentValues, boolean z) {
        SQLiteDatabase sQLiteDatabase = this.database;
        if (sQLiteDatabase == null) {
            return -1;
        }
        // Assigned only after the inner insert returns. If that call throws, the method exits
        // through the finally block and this value is never returned.
        long j = -1;
        try {
            // Inside a caller's transaction this begin nests. The row then becomes durable only
            // when the outermost transaction is also marked successful.
            if (z) {
                sQLiteDatabase.beginTransaction();
            }
            long insert = insert(str, contentValues);
            // A -1 result from the inner insert does not throw, so the transaction is still marked
            // successful and committed with no new row.
            if (z) {
                this.database.setTransactionSuccessful();
            }
            j = insert;
        } finally {
            // Mirrors the begin above: the transaction is ended only if this method started it. If
            // the insert threw, the transaction was never marked successful, so it rolls back.
            if (z) {
                this.database.endTransaction();
            }
        }
        return j;
    }

    /**
     * Runs on every open, before onCreate or any upgrade and outside any transaction. That is what
     * makes it a valid place to change the journal mode.
     */
    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onConfigure(SQLiteDatabase sQLiteDatabase) {
        super.onConfigure(sQLiteDatabase);
        // Write-ahead logging is turned on only when SDK_INT is below 16. On 16 and above the
        // database keeps the journal mode it opens with.
        if (Build.VERSION.SDK_INT < 16) {
            sQLiteDatabase.enableWriteAheadLogging();
        }
    }

    /**
     * Called only when the database file does not exist yet, so a fresh install builds its schema
     * here and not through the drop-and-recreate path.
     */
    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        createTables(sQLiteDatabase, true);
    }

    /**
     * Called after onCreate and any upgrade have finished, once the database is ready for use.
     */
    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onOpen(SQLiteDatabase sQLiteDatabase) {
        super.onOpen(sQLiteDatabase);
        // From this point on, insert, endTransaction and dropTableAll act on this handle. Before
        // it is set, they all return early.
        this.database = sQLiteDatabase;
    }
}
