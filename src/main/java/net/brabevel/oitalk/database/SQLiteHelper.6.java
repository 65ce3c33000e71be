package net.brabevel.oitalk.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper for the app's local SQLite database; dropCacheTables clears and rebuilds its
 * cached tables.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	// Drops the cached tables and their indexes in one transaction, then hands over to createTables.
	// The account and cert tables are dropped only when all is set.
	public void dropCacheTables(SQLiteDatabase db, boolean all) {
		// A null database is ignored: nothing is dropped or created and no transaction is opened.
		if(db == null) {
			return;
		}

		try {
			// All drops and the rebuild share this one transaction, and only the finally block
			// below ends it.
			db.beginTransaction();
			// With all false, account, cert and their indexes keep their rows, and createTables is
			// later called with false as well.
			if(all) {
				// Every statement uses IF EXISTS, so a missing table or index is skipped instead
				// of failing the whole transaction. The reset works the same on a fresh database
				// or on one whose schema is only partly built.
				db.execSQL("DROP TABLE IF EXISTS account");
				// In SQLite, dropping a table also drops the indexes on it, so a DROP INDEX that
				// follows its table's DROP TABLE normally finds nothing. It only removes something
				// when an index of that name exists apart from the table just dropped.
				db.execSQL("DROP INDEX IF EXISTS account_index");
				db.execSQL("DROP TABLE IF EXISTS cert");
				db.execSQL("DROP INDEX IF EXISTS cert_index");
			}
			// Everything from here down is dropped whatever all says. A table not listed in this
			// method keeps its rows through the reset, so a new cached table needs its own drop
			// here.
			db.execSQL("DROP TABLE IF EXISTS group_user");
			db.execSQL("DROP INDEX IF EXISTS group_user_index");
			db.execSQL("DROP INDEX IF EXISTS group_user_index1");
			db.execSQL("DROP INDEX IF EXISTS group_user_index2");
			db.execSQL("DROP INDEX IF EXISTS group_user_index3");
			db.execSQL("DROP TABLE IF EXISTS group_user_sync_dt");
			db.execSQL("DROP INDEX IF EXISTS group_user_sync_dt_index");
			db.execSQL("DROP TABLE IF EXISTS group_user_department");
			db.execSQL("DROP INDEX IF EXISTS group_user_department_index");
			db.execSQL("DROP INDEX IF EXISTS group_user_department_sub_index");
			db.execSQL("DROP INDEX IF EXISTS group_user_department_sub2_index");
			db.execSQL("DROP TABLE IF EXISTS group_emoticon_packs");
			db.execSQL("DROP INDEX IF EXISTS group_emoticon_packs_index");
			db.execSQL("DROP TABLE IF EXISTS party_user");
			db.execSQL("DROP INDEX IF EXISTS party_user_index");
			db.execSQL("DROP INDEX IF EXISTS party_user_index1");
			db.execSQL("DROP TABLE IF EXISTS party");
			db.execSQL("DROP INDEX IF EXISTS party_index");
			db.execSQL("DROP TABLE IF EXISTS _group");
			db.execSQL("DROP INDEX IF EXISTS _group_index");
			db.execSQL("DROP TABLE IF EXISTS _group_sign_labels");
			db.execSQL("DROP INDEX IF EXISTS _group_sign_labels_index");
			db.execSQL("DROP TABLE IF EXISTS invitation");
			db.execSQL("DROP INDEX IF EXISTS invitation_index");
			db.execSQL("DROP INDEX IF EXISTS invitation_index1");

			db.execSQL("DROP TABLE IF EXISTS survey");
			db.execSQL("DROP INDEX IF EXISTS survey_index");

			db.execSQL("DROP TABLE IF EXISTS account_contact");
			db.execSQL("DROP INDEX IF EXISTS account_contact_index");
			
			db.execSQL("DROP TABLE IF EXISTS account_contact_sync_dt");
			
			db.execSQL("DROP TABLE IF EXISTS chatroom");
			db.execSQL("DROP INDEX IF EXISTS chatroom_index");
			db.execSQL("DROP INDEX IF EXISTS chatroom_index1");
			
			db.execSQL("DROP TABLE IF EXISTS chatroom_member");
			db.execSQL("DROP INDEX IF EXISTS chatroom_member_index");

			db.execSQL("DROP TABLE IF EXISTS chatroom_lastchat");
			db.execSQL("DROP INDEX IF EXISTS chatroom_lastchat_index");
			
			db.execSQL("DROP TABLE IF EXISTS chatroom_sync_date");
			db.execSQL("DROP INDEX IF EXISTS chatroom_sync_date_index");
			
			db.execSQL("DROP TABLE IF EXISTS chatroom_poll");
			db.execSQL("DROP INDEX IF EXISTS chatroom_poll_index");

			db.execSQL("DROP TABLE IF EXISTS chat_msg");
			db.execSQL("DROP INDEX IF EXISTS chat_msg_index");
			db.execSQL("DROP INDEX IF EXISTS chat_msg_index1");

			db.execSQL("DROP TABLE IF EXISTS chat_button");
			db.execSQL("DROP INDEX IF EXISTS chat_button_index");

			db.execSQL("DROP TABLE IF EXISTS chat_poll");
			db.execSQL("DROP INDEX IF EXISTS chat_poll_index");
			db.execSQL("DROP INDEX IF EXISTS chat_poll_index1");

			db.execSQL("DROP TABLE IF EXISTS chat_poll_item");
			db.execSQL("DROP INDEX IF EXISTS chat_poll_item_index");
			db.execSQL("DROP INDEX IF EXISTS chat_poll_item_index1");
			
			db.execSQL("DROP TABLE IF EXISTS chat_winner_item");
			db.execSQL("DROP INDEX IF EXISTS chat_winner_item_index");
			db.execSQL("DROP INDEX IF EXISTS chat_winner_item_index1");

			db.execSQL("DROP TABLE IF EXISTS vote_count_sec");
			db.execSQL("DROP INDEX IF EXISTS vote_count_sec_index");
			
			db.execSQL("DROP TABLE IF EXISTS approver");
			db.execSQL("DROP INDEX IF EXISTS approver_index");
			
			db.execSQL("DROP TABLE IF EXISTS group_invitation_log");
			db.execSQL("DROP INDEX IF EXISTS group_invitation_log_index");
			
			db.execSQL("DROP TABLE IF EXISTS group_invitation_log_target");
			db.execSQL("DROP INDEX IF EXISTS group_invitation_log_target_index");
			
			db.execSQL("DROP TABLE IF EXISTS chat_file");
			db.execSQL("DROP INDEX IF EXISTS chat_file_index");
			db.execSQL("DROP INDEX IF EXISTS chat_file_index1");

			db.execSQL("DROP TABLE IF EXISTS chat_file_temp");
			db.execSQL("DROP INDEX IF EXISTS chat_file_temp_index");
			db.execSQL("DROP INDEX IF EXISTS chat_file_temp_index1");

			db.execSQL("DROP TABLE IF EXISTS chat_file_temp_expire_date");
			db.execSQL("DROP INDEX IF EXISTS chat_file_temp_expire_date_index");

			db.execSQL("DROP TABLE IF EXISTS last_chat_id");
			db.execSQL("DROP INDEX IF EXISTS last_chat_id_index");
			
			db.execSQL("DROP TABLE IF EXISTS chat_sync_date");
			db.execSQL("DROP INDEX IF EXISTS chat_sync_date_index");
			
			db.execSQL("DROP TABLE IF EXISTS notices");
			db.execSQL("DROP INDEX IF EXISTS notices_index");
			db.execSQL("DROP INDEX IF EXISTS notices_index1");
			db.execSQL("DROP INDEX IF EXISTS notices_index2");
			
			db.execSQL("DROP TABLE IF EXISTS notices_file");
			db.execSQL("DROP INDEX IF EXISTS notices_file_index");
			db.execSQL("DROP INDEX IF EXISTS notices_file_index1");
			
			db.execSQL("DROP TABLE IF EXISTS notices_good");
			db.execSQL("DROP INDEX IF EXISTS notices_good_index");
			db.execSQL("DROP INDEX IF EXISTS notices_good_index1");
			
			db.execSQL("DROP TABLE IF EXISTS schedules");
			db.execSQL("DROP INDEX IF EXISTS schedules_index");
			db.execSQL("DROP INDEX IF EXISTS schedules_index1");
			
			db.execSQL("DROP TABLE IF EXISTS schedules_file");
			db.execSQL("DROP INDEX IF EXISTS schedules_file_index");
			db.execSQL("DROP INDEX IF EXISTS schedules_file_index1");
			
			db.execSQL("DROP TABLE IF EXISTS schedules_good");
			db.execSQL("DROP INDEX IF EXISTS schedules_good_index");
			db.execSQL("DROP INDEX IF EXISTS schedules_good_index1");
			
			db.execSQL("DROP TABLE IF EXISTS timelines");
			db.execSQL("DROP INDEX IF EXISTS timelines_index");
			db.execSQL("DROP INDEX IF EXISTS timelines_index1");
			db.execSQL("DROP INDEX IF EXISTS timelines_board_id_index");
			
			db.execSQL("DROP TABLE IF EXISTS timelines_file");
			db.execSQL("DROP INDEX IF EXISTS timelines_file_index");
			db.execSQL("DROP INDEX IF EXISTS timelines_file_index1");
			
			db.execSQL("DROP TABLE IF EXISTS timelines_good");
			db.execSQL("DROP INDEX IF EXISTS timelines_good_index");
			db.execSQL("DROP INDEX IF EXISTS timelines_good_index1");
			
			db.execSQL("DROP TABLE IF EXISTS party_group_sync_date");
			db.execSQL("DROP INDEX IF EXISTS party_group_sync_date_index");
			
			db.execSQL("DROP TABLE IF EXISTS download_file_info");
			db.execSQL("DROP INDEX IF EXISTS download_file_info_index");
			db.execSQL("DROP INDEX IF EXISTS download_file_info_index1");
			db.execSQL("DROP INDEX IF EXISTS download_file_info_index2");
			
			db.execSQL("DROP TABLE IF EXISTS notice_reply");
			db.execSQL("DROP INDEX IF EXISTS notice_reply_index");
			db.execSQL("DROP INDEX IF EXISTS notice_reply_index1");
			
			db.execSQL("DROP TABLE IF EXISTS notices_reply_file");
			db.execSQL("DROP INDEX IF EXISTS notices_reply_file_index");
			db.execSQL("DROP INDEX IF EXISTS notices_reply_file_index1");

			db.execSQL("DROP TABLE IF EXISTS schedule_reply");
			db.execSQL("DROP INDEX IF EXISTS schedule_reply_index");
			db.execSQL("DROP INDEX IF EXISTS schedule_reply_index1");
			
			db.execSQL("DROP TABLE IF EXISTS schedule_reply_file");
			db.execSQL("DROP INDEX IF EXISTS schedule_reply_file_index");
			db.execSQL("DROP INDEX IF EXISTS schedule_reply_file_index1");
			
			db.execSQL("DROP TABLE IF EXISTS timeline_reply");
			db.execSQL("DROP INDEX IF EXISTS timeline_reply_index");
			db.execSQL("DROP INDEX IF EXISTS timeline_reply_index1");
			
			db.execSQL("DROP TABLE IF EXISTS timeline_reply_file");
			db.execSQL("DROP INDEX IF EXISTS timeline_reply_file_index");
			db.execSQL("DROP INDEX IF EXISTS timeline_reply_file_index1");
			
			db.execSQL("DROP TABLE IF EXISTS emoticon");
			db.execSQL("DROP INDEX IF EXISTS emoticon_index");

			db.execSQL("DROP TABLE IF EXISTS invalid_emoticon");
			db.execSQL("DROP INDEX IF EXISTS invalid_emoticon_index");

			db.execSQL("DROP TABLE IF EXISTS party_news");
			db.execSQL("DROP INDEX IF EXISTS party_news_index");
			db.execSQL("DROP INDEX IF EXISTS party_news_index1");
			db.execSQL("DROP INDEX IF EXISTS party_news_index2");

			db.execSQL("DROP TABLE IF EXISTS group_party_news_sync_dt");
			db.execSQL("DROP INDEX IF EXISTS group_party_news_sync_dt_index");

			db.execSQL("DROP TABLE IF EXISTS department");
			db.execSQL("DROP INDEX IF EXISTS department_index");

			db.execSQL("DROP TABLE IF EXISTS department_children");
			db.execSQL("DROP INDEX IF EXISTS department_children_index");
			db.execSQL("DROP INDEX IF EXISTS department_children_index1");

			db.execSQL("DROP TABLE IF EXISTS department_sub");
			db.execSQL("DROP INDEX IF EXISTS department_sub_index");

			db.execSQL("DROP TABLE IF EXISTS department_children_sub");
			db.execSQL("DROP INDEX IF EXISTS department_children_sub_index");
			db.execSQL("DROP INDEX IF EXISTS department_children_sub_index1");

			db.execSQL("DROP TABLE IF EXISTS department_sync_date");
			db.execSQL("DROP INDEX IF EXISTS department_sync_date_index");

			db.execSQL("DROP TABLE IF EXISTS unknown_account");
			db.execSQL("DROP INDEX IF EXISTS unknown_account_index");
			
			db.execSQL("DROP TABLE IF EXISTS local_contact");
			db.execSQL("DROP INDEX IF EXISTS local_contact_index");
			db.execSQL("DROP INDEX IF EXISTS local_contact_index1");
			
			db.execSQL("DROP TABLE IF EXISTS local_contact_flag");
			db.execSQL("DROP INDEX IF EXISTS local_contact_flag_index");

			db.execSQL("DROP TABLE IF EXISTS category");
			db.execSQL("DROP INDEX IF EXISTS category_index");

			db.execSQL("DROP TABLE IF EXISTS message");
			db.execSQL("DROP INDEX IF EXISTS message_index");
			db.execSQL("DROP INDEX IF EXISTS message_index_job_id");

			db.execSQL("DROP TABLE IF EXISTS message_file");
			db.execSQL("DROP INDEX IF EXISTS message_file_index");
			db.execSQL("DROP INDEX IF EXISTS message_file_index1");

			db.execSQL("DROP TABLE IF EXISTS badge");
			db.execSQL("DROP INDEX IF EXISTS badge_index");
			db.execSQL("DROP INDEX IF EXISTS badge_ref_id_index");
			
			db.execSQL("DROP TABLE IF EXISTS badge_point");
			db.execSQL("DROP INDEX IF EXISTS badge_point_index");

			db.execSQL("DROP TABLE IF EXISTS new_badge_sync_dt");
			db.execSQL("DROP INDEX IF EXISTS new_badge_sync_dt_index");
			
			db.execSQL("DROP TABLE IF EXISTS notice_comment");
			db.execSQL("DROP INDEX IF EXISTS notice_comment_index");
			db.execSQL("DROP INDEX IF EXISTS notice_comment_index1");

			db.execSQL("DROP TABLE IF EXISTS notice_comment_file");
			db.execSQL("DROP INDEX IF EXISTS notice_comment_file_index");
			db.execSQL("DROP INDEX IF EXISTS notice_comment_file_index1");
			
			db.execSQL("DROP TABLE IF EXISTS schedule_comment");
			db.execSQL("DROP INDEX IF EXISTS schedule_comment_index");
			db.execSQL("DROP INDEX IF EXISTS schedule_comment_index1");
			
			db.execSQL("DROP TABLE IF EXISTS schedule_comment_file");
			db.execSQL("DROP INDEX IF EXISTS schedule_comment_file_index");
			db.execSQL("DROP INDEX IF EXISTS schedule_comment_file_index1");

			db.execSQL("DROP TABLE IF EXISTS timeline_comment");
			db.execSQL("DROP INDEX IF EXISTS timeline_comment_index");
			db.execSQL("DROP INDEX IF EXISTS timeline_comment_index1");
			
			db.execSQL("DROP TABLE IF EXISTS timeline_comment_file");
			db.execSQL("DROP INDEX IF EXISTS timeline_comment_file_index");
			db.execSQL("DROP INDEX IF EXISTS timeline_comment_file_index1");
			
			db.execSQL("DROP TABLE IF EXISTS blinded");
			db.execSQL("DROP INDEX IF EXISTS blinded_index");
			db.execSQL("DROP INDEX IF EXISTS blinded_index1");

			db.execSQL("DROP TABLE IF EXISTS shown_org");
			db.execSQL("DROP INDEX IF EXISTS shown_org_index");
			
			db.execSQL("DROP TABLE IF EXISTS group_show_department");
			db.execSQL("DROP INDEX IF EXISTS group_show_department_index");

			db.execSQL("DROP TABLE IF EXISTS oiphone_contact_hidden");
			db.execSQL("DROP INDEX IF EXISTS oiphone_contact_hidden_index");
			
			db.execSQL("DROP TABLE IF EXISTS oiphone_contact_block");
			db.execSQL("DROP INDEX IF EXISTS oiphone_contact_block_index");

			db.execSQL("DROP TABLE IF EXISTS group_usage");
			db.execSQL("DROP INDEX IF EXISTS group_usage_index");
			
			db.execSQL("DROP TABLE IF EXISTS group_oicall_data");
			db.execSQL("DROP INDEX IF EXISTS group_oicall_data_index");
			
			db.execSQL("DROP TABLE IF EXISTS group_oicall_senders");
			db.execSQL("DROP INDEX IF EXISTS group_oicall_senders_index");
			
			db.execSQL("DROP TABLE IF EXISTS group_oicall_senders_sync_dt");
			db.execSQL("DROP INDEX IF EXISTS group_oicall_senders_sync_dt_index");
			
			db.execSQL("DROP TABLE IF EXISTS group_oicall_log");
			db.execSQL("DROP INDEX IF EXISTS group_oicall_log_index");
			
			db.execSQL("DROP TABLE IF EXISTS group_oicall_usage_history");
			db.execSQL("DROP INDEX IF EXISTS group_oicall_usage_history_index");

			db.execSQL("DROP TABLE IF EXISTS board");
			db.execSQL("DROP INDEX IF EXISTS board_index");
			
			db.execSQL("DROP TABLE IF EXISTS board_share");
			db.execSQL("DROP INDEX IF EXISTS board_share_index");
			db.execSQL("DROP INDEX IF EXISTS board_share_depart_index");

			db.execSQL("DROP TABLE IF EXISTS board_admin");
			db.execSQL("DROP INDEX IF EXISTS board_admin_index");

			db.execSQL("DROP TABLE IF EXISTS board_sync_dt");
			db.execSQL("DROP INDEX IF EXISTS board_sync_dt_index");
			
			db.execSQL("DROP TABLE IF EXISTS group_department_user_total_count");
			db.execSQL("DROP INDEX IF EXISTS group_department_user_total_count_index");

			db.execSQL("DROP TABLE IF EXISTS waiting_group");
			db.execSQL("DROP INDEX IF EXISTS waiting_group_index");
			
			db.execSQL("DROP TABLE IF EXISTS request_join_group");
			db.execSQL("DROP INDEX IF EXISTS request_join_group_index");

			db.execSQL("DROP TABLE IF EXISTS banner_group");
			db.execSQL("DROP INDEX IF EXISTS banner_group_index");

			db.execSQL("DROP TABLE IF EXISTS url_preview_fb");
			db.execSQL("DROP INDEX IF EXISTS url_preview_fb_index");

			db.execSQL("DROP TABLE IF EXISTS server_notice");
			db.execSQL("DROP INDEX IF EXISTS server_notice_index");

			db.execSQL("DROP TABLE IF EXISTS mobi_addr_hide");
			db.execSQL("DROP INDEX IF EXISTS mobi_addr_hide_index");
			db.execSQL("DROP TABLE IF EXISTS tran_id_save");
			db.execSQL("DROP INDEX IF EXISTS tran_id_save_index");
			db.execSQL("DROP TABLE IF EXISTS department_name");
			db.execSQL("DROP INDEX IF EXISTS department_name_index");

			//휴일표
			db.execSQL("DROP TABLE IF EXISTS holiday_table");
			db.execSQL("DROP INDEX IF EXISTS holiday_table_index");

			//휴일표
			db.execSQL("DROP TABLE IF EXISTS holiday_table_sync_dt");

			db.execSQL("DROP TABLE IF EXISTS _map");
			db.execSQL("DROP INDEX IF EXISTS _map_index");
			db.execSQL("DROP INDEX IF EXISTS _map_index1");

			db.execSQL("DROP TABLE IF EXISTS oidriver");
			db.execSQL("DROP INDEX IF EXISTS oidriver_index");
			db.execSQL("DROP TABLE IF EXISTS oidriver_phone");
			db.execSQL("DROP INDEX IF EXISTS oidriver_phone_index");
			
			db.execSQL("DROP TABLE IF EXISTS oidriver_last_start");
			
			db.execSQL("DROP TABLE IF EXISTS exchange");
			db.execSQL("DROP INDEX IF EXISTS exchange_index");
			
			db.execSQL("DROP TABLE IF EXISTS oidriver_caller");
			db.execSQL("DROP INDEX IF EXISTS oidriver_caller_index");
			
			db.execSQL("DROP TABLE IF EXISTS employee");
			db.execSQL("DROP INDEX IF EXISTS employee_index");
			
			// 운항지역
			db.execSQL("DROP TABLE IF EXISTS oidriver_area");
			db.execSQL("DROP INDEX IF EXISTS oidriver_area_index");
			
			db.execSQL("DROP TABLE IF EXISTS driver");
			db.execSQL("DROP INDEX IF EXISTS driver_index");

			// 사용 마일리지 내역
			db.execSQL("DROP TABLE IF EXISTS usage_mileage_log");
			db.execSQL("DROP INDEX IF EXISTS usage_mileage_log_index");

			// 호출내역
			db.execSQL("DROP TABLE IF EXISTS oidriver_call_log");
			db.execSQL("DROP INDEX IF EXISTS oidriver_call_log_index");

			db.execSQL("DROP TABLE IF EXISTS extend_car");
			db.execSQL("DROP INDEX IF EXISTS extend_car_index");
			
			db.execSQL("DROP TABLE IF EXISTS del_last_chat_id");
			db.execSQL("DROP INDEX IF EXISTS del_last_chat_id_index");

			db.execSQL("DROP TABLE IF EXISTS good");
			db.execSQL("DROP INDEX IF EXISTS good_index");
			db.execSQL("DROP INDEX IF EXISTS good_index1");
			
			db.execSQL("DROP TABLE IF EXISTS article_file");
			db.execSQL("DROP INDEX IF EXISTS article_file_index");
			db.execSQL("DROP INDEX IF EXISTS article_file_index1");
			
			db.execSQL("DROP TABLE IF EXISTS reply_file");
			db.execSQL("DROP INDEX IF EXISTS reply_file_index");
			db.execSQL("DROP INDEX IF EXISTS reply_file_index1");

			db.execSQL("DROP TABLE IF EXISTS comment_file");
			db.execSQL("DROP INDEX IF EXISTS comment_file_index");
			db.execSQL("DROP INDEX IF EXISTS comment_file_index1");
			
			db.execSQL("DROP TABLE IF EXISTS schedule_member");
			db.execSQL("DROP INDEX IF EXISTS schedule_member_index");
			
			db.execSQL("DROP TABLE IF EXISTS schedule_alarm");
			db.execSQL("DROP INDEX IF EXISTS schedule_alarm_index");

			db.execSQL("DROP TABLE IF EXISTS car_list");
			db.execSQL("DROP INDEX IF EXISTS car_list_index");
			
			db.execSQL("DROP TABLE IF EXISTS car_driver");
			db.execSQL("DROP INDEX IF EXISTS car_driver_index");
			

			// talk 전용
			db.execSQL("DROP TABLE IF EXISTS talk_noti");
			db.execSQL("DROP INDEX IF EXISTS talk_noti_index");
			db.execSQL("DROP INDEX IF EXISTS talk_noti_index1");
			
			db.execSQL("DROP TABLE IF EXISTS talk_parking");
			db.execSQL("DROP INDEX IF EXISTS talk_parking_index");
			db.execSQL("DROP INDEX IF EXISTS talk_parking_index1");
			
			
			// talk 전용
			db.execSQL("DROP TABLE IF EXISTS talk_poll");
			db.execSQL("DROP INDEX IF EXISTS talk_poll_index");
			db.execSQL("DROP INDEX IF EXISTS talk_poll_index1");
			
			db.execSQL("DROP TABLE IF EXISTS talk_emerg");
			db.execSQL("DROP INDEX IF EXISTS talk_emerg_index");
			db.execSQL("DROP INDEX IF EXISTS talk_emerg_index1");
			
			db.execSQL("DROP TABLE IF EXISTS talk_delivery");
			db.execSQL("DROP INDEX IF EXISTS talk_delivery_index");
			db.execSQL("DROP INDEX IF EXISTS talk_delivery_index1");
			
			db.execSQL("DROP TABLE IF EXISTS talk_voice");
			db.execSQL("DROP INDEX IF EXISTS talk_voice_index");
			db.execSQL("DROP INDEX IF EXISTS talk_voice_index1");
			

			db.execSQL("DROP TABLE IF EXISTS talk_sync");
			db.execSQL("DROP INDEX IF EXISTS talk_sync_index");
			
			db.execSQL("DROP TABLE IF EXISTS talk_badge");
			db.execSQL("DROP INDEX IF EXISTS talk_badge_index");

			db.execSQL("DROP TABLE IF EXISTS talk_file");
			db.execSQL("DROP INDEX IF EXISTS talk_file_index");
			db.execSQL("DROP INDEX IF EXISTS talk_file_index1");

			db.execSQL("DROP TABLE IF EXISTS talk_button");
			db.execSQL("DROP INDEX IF EXISTS talk_button_index");

			db.execSQL("DROP TABLE IF EXISTS poll_file");
			db.execSQL("DROP INDEX IF EXISTS poll_file_index");


			db.execSQL("DROP TABLE IF EXISTS apt_sos");
			db.execSQL("DROP INDEX IF EXISTS apt_sos_index");
			
			db.execSQL("DROP TABLE IF EXISTS apt_sos_file");
			db.execSQL("DROP INDEX IF EXISTS apt_sos_file_index");


			db.execSQL("DROP TABLE IF EXISTS parking_sms_group");
			db.execSQL("DROP INDEX IF EXISTS parking_sms_group_index");

			db.execSQL("DROP TABLE IF EXISTS parking_sms");
			db.execSQL("DROP INDEX IF EXISTS parking_sms_index");

			db.execSQL("DROP TABLE IF EXISTS parking_sms_state");
			db.execSQL("DROP INDEX IF EXISTS parking_sms_state_index");


			db.execSQL("DROP TABLE IF EXISTS birthday");
			db.execSQL("DROP INDEX IF EXISTS birthday_index");

			db.execSQL("DROP INDEX IF EXISTS _group_favorite");

			db.execSQL("DROP TABLE IF EXISTS account_block");
			db.execSQL("DROP INDEX IF EXISTS account_block_index");

			db.execSQL("DROP INDEX IF EXISTS account_block_sync_dt");

			db.execSQL("DROP TABLE IF EXISTS who_blocked_members");
			db.execSQL("DROP INDEX IF EXISTS who_blocked_members_index");

			db.execSQL("DROP TABLE IF EXISTS hide_room_members");
			db.execSQL("DROP INDEX IF EXISTS hide_room_members_index");

			// createTables runs inside the same transaction and gets the same all flag, so the
			// drops and the rebuild commit together or not at all. If createTables throws, the
			// drops above are rolled back too and the old tables stay as they were.
			createTables(db, all);
			
			// Reached only when every drop above and createTables returned without throwing. This
			// call is what lets endTransaction commit instead of roll back.
			db.setTransactionSuccessful();
		} finally {
			// Without a prior setTransactionSuccessful, endTransaction rolls back every statement
			// since beginTransaction. An SQLException from any execSQL or from createTables
			// therefore leaves the database as it was and still reaches the caller.
			db.endTransaction();
		}
	}



}
