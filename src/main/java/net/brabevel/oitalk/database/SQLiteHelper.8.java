package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.brabevel.common.Debug;
import net.brabevel.common.util.PreferenceUtil;

/**
 * SQLiteOpenHelper subclass that holds the per-version schema upgrade for the local database, plus
 * thin select/update wrappers over a held SQLiteDatabase. Most upgrade steps drop and recreate
 * tables rather than migrating their rows, so a step that rebuilds a table leaves it empty.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	/**
	 * This handle is the one used by select, update and setTransactionSuccessful. It starts null.
	 * While it is null, select returns null, update returns 0 and setTransactionSuccessful does
	 * nothing, so callers must handle those results.
	 */
	private SQLiteDatabase database = null;

	/**
	 * SQLiteOpenHelper calls this only when the stored version is lower than the helper's version.
	 * It runs inside one transaction, and the new version number is written only if this method
	 * returns normally. If any statement throws, every step of this run is rolled back. The
	 * exception then reaches whoever opened the database, and the next open starts again from the
	 * same oldVersion. One failing statement on a device therefore keeps the database from opening
	 * at all, so each step must run cleanly against any table state an earlier step can leave
	 * behind.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The switch has no case below 38. Anything needed to bring a database older than 37 into
		// shape therefore happens only here, once, before the per-version loop. Example:
		// oldVersion 34 and newVersion 82 run dropCacheTablesVer34 once, then the loop visits 35
		// through 82, where 35, 36 and 37 match no case and do nothing.
		if(oldVersion < 37) {//user data 약한 마이그레이션을 위해, 37버전으로 변환하는 과정에서 업뎃 할 것들있으면 여기다...
			dropCacheTablesVer34(db, oldVersion);
		}

		// Each version's step is applied in turn, oldest first. Steps assume the tables left by
		// the steps before them: 48 adds photo_large_* to group_user, which only exists because 42
		// created it, and 75 adds an index on a table the index statement requires to be present.
		// Keep the order ascending. A version number with no case is passed over without error, so
		// every new schema version needs its own case here. When oldVersion is not below
		// newVersion the loop body never runs.
		for(int version = oldVersion + 1; version <= newVersion; ++version) {

			// some steps end by rebuilding the _group table
			boolean recreateGroupTable = false;

			switch (version) {

				// No default is given, so reply rows that already exist read NULL for emoticon.
				case 38:
					addColumnInTable(db,"notice_reply","emoticon", " text ");
					addColumnInTable(db, "schedule_reply","emoticon"," text ");
					addColumnInTable(db, "timeline_reply", "emoticon"," text ");
					break;

				case 39:
					// Existing _group rows get 0 for each of these new flags. Step 43 later drops
					// and rebuilds _group, so these additions only matter for a database that
					// stops between 39 and 42.
					addColumnInTable(db, "_group", "request_join_show_banner", " integer default 0 ");
					addColumnInTable(db, "_group", "request_join_enable_request", " integer default 0 ");
					addColumnInTable(db, "_group", "request_join_email", " integer default 0 ");
					addColumnInTable(db, "_group", "request_join_name", " integer default 0 ");
					addColumnInTable(db, "_group", "request_join_mobi_phone", " integer default 0 ");
					addColumnInTable(db, "_group", "request_join_home_addre", " integer default 0 ");
					addColumnInTable(db, "_group", "request_join_sex", " integer default 0 ");
					addColumnInTable(db, "_group", "request_join_birthday", " integer default 0 ");
					addColumnInTable(db, "_group", "request_join_recommender", " integer default 0 ");
					addColumnInTable(db, "_group", "request_join_auto_approval", " integer default 0 ");//자동가입합니다.. --> 노상관.
					addColumnInTable(db, "_group", "request_is_waiting", " integer default 0 ");

					// The table is dropped first because "create table if not exists" on its own
					// would keep a table left by an earlier schema, with its old columns. The same
					// drop-then-create pairing recurs through later steps, and each such pair also
					// empties the table it rebuilds.
					db.execSQL("DROP TABLE IF EXISTS request_join_group");
					db.execSQL("DROP INDEX IF EXISTS request_join_group_index");
					// usage_ref_id is declared without a type. SQLite gives such a column no
					// affinity and stores each value as it is given, without converting it to text
					// or integer. The request_join_* flags all default to 0 in this table.
					db.execSQL(" create table if not exists request_join_group (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"type text,  " +
							"category text,  " +
							"creator_id text,  " +
							"name text,  " +
							"lower_name text,  " +
							"taxpayer_id_num text,  " +
							"business_type text,  " +
							"business_item text,  " +
							"office_post_code text,  " +
							"office_addr text,  " +
							"office_lower_addr text,  " +
							"photo_pattern_name text,  " +
							"photo_url text,  " +
							"photo_thumb_url text,  " +
							"photo_width integer,  " +
							"photo_height integer,  " +
							"photo_thumb_width integer,  " +
							"photo_thumb_height integer,  " +
							"sign_flag_visible integer,  " +
							"sign_flag_name text,  " +
							"sign_flag_expiration_dt text,  " +
							"sign_sticker_visible integer,  " +
							"sign_sticker_bg_color text,  " +
							"sign_sticker_color text,  " +
							"sign_sticker_text text,  " +
							"sign_sticker_expiration_dt text,  " +
							"board_notice integer,  " +
							"board_schedule integer,  " +
							"board_timeline integer,  " +
							"board_not_use_nor_category integer,  " +
							"desc text,  " +
							"url text,  " +
							"dn_url text,  " +
							"ip text,  " +
							"isPrivate integer,  " +
							"subscription_type text,  " +
							"subscription_pay_day integer,  " +
							"expiration_dt text,  " +
							"ex_report_d30 integer,  " +
							"ex_report_d15 integer,  " +
							"ex_report_d7 integer,  " +
							"ex_report_d1 integer,  " +
							"ex_report_d0 integer,  " +
							"reg_state integer,  " +
							"reg_dt text,  " +
							"update_dt text,  " +
							"agree text,  " +
							"admin integer default 0,  " +
							"department_admin integer default 0,  " +
							"email_auth text,  " +
							"deleted_group_dt text,  " +
							"new_flag integer default 0,  " +
							"user_policy_shown_org integer default 0,  " +
							"group_user_id text,  " +
							"group_user_user_id text,  " +
							"group_user_agree integer default 0,  " +
							"group_user_admin integer default 0,  " +
							"group_user_department_admin integer default 0,  " +
							"group_user_policy_shown_org integer default 0,  " +
							"group_user_oicall_enabled integer default 0,  " +
							"group_user_oicall_remaining_sec integer,  " +
							"group_oicall_enabled integer default 0,  " +
							"group_oicall_remaining_sec integer,  " +
							"group_oicall_update_dt text,  " +
							"usage_id text,  " +
							"usage_ref_id,  " +
							"usage_cash_free text,  " +
							"usage_cash_paid text,  " +
							"usage_user_free text,  " +
							"usage_user_paid text,  " +
							"usage_update_dt text,  " +
							"ui_hide_mobi_phone integer default 0,  " +
							"ui_hide_home integer default 0,  " +
							"ui_hide_not_install_user integer default 0,  " +
							"open_notice_at_add integer default 0,  " +
							"open_schedule_at_add integer default 0,  " +
							"open_timeline_at_add integer default 0,  " +
							"request_join_show_banner integer default 0,  " +
							"request_join_enable_request integer default 0,  " +
							"request_join_email integer default 0,  " +
							"request_join_name integer default 0,  " +
							"request_join_mobi_phone integer default 0,  " +
							"request_join_home_addre integer default 0,  " +
							"request_join_sex integer default 0,  " +
							"request_join_birthday integer default 0,  " +
							"request_join_recommender integer default 0,  " +
							"request_join_auto_approval integer default 0,  " + //자동가입합니다.. --> 노상관.
							"request_is_waiting integer default 0  " +
							");");
					// The index is not unique, so nothing here stops two rows with the same
					// group_id.
					db.execSQL(" create index if not exists request_join_group_index on  request_join_group (group_id);");

					db.execSQL("DROP TABLE IF EXISTS waiting_group");
					db.execSQL("DROP INDEX IF EXISTS waiting_group_index");
					// This table holds only group ids. The index on group_id is not unique.
					db.execSQL(" create table if not exists waiting_group (  _id integer primary key autoincrement,  group_id text  );");
					db.execSQL(" create index if not exists waiting_group_index on  waiting_group (group_id);");

					db.execSQL("DROP TABLE IF EXISTS banner_group");
					db.execSQL("DROP INDEX IF EXISTS banner_group_index");
					// This column list matches request_join_group, except that it has no
					// ui_hide_home column and ends with enabled_request_join_group_count. Code
					// that reads or writes both tables cannot assume identical columns.
					db.execSQL(" create table if not exists banner_group (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"type text,  " +
							"category text,  " +
							"creator_id text,  " +
							"name text,  " +
							"lower_name text,  " +
							"taxpayer_id_num text,  " +
							"business_type text,  " +
							"business_item text,  " +
							"office_post_code text,  " +
							"office_addr text,  " +
							"office_lower_addr text,  " +
							"photo_pattern_name text,  " +
							"photo_url text,  " +
							"photo_thumb_url text,  " +
							"photo_width integer,  " +
							"photo_height integer,  " +
							"photo_thumb_width integer,  " +
							"photo_thumb_height integer,  " +
							"sign_flag_visible integer,  " +
							"sign_flag_name text,  " +
							"sign_flag_expiration_dt text,  " +
							"sign_sticker_visible integer,  " +
							"sign_sticker_bg_color text,  " +
							"sign_sticker_color text,  " +
							"sign_sticker_text text,  " +
							"sign_sticker_expiration_dt text,  " +
							"board_notice integer,  " +
							"board_schedule integer,  " +
							"board_timeline integer,  " +
							"board_not_use_nor_category integer,  " +
							"desc text,  " +
							"url text,  " +
							"dn_url text,  " +
							"ip text,  " +
							"isPrivate integer,  " +
							"subscription_type text,  " +
							"subscription_pay_day integer,  " +
							"expiration_dt text,  " +
							"ex_report_d30 integer,  " +
							"ex_report_d15 integer,  " +
							"ex_report_d7 integer,  " +
							"ex_report_d1 integer,  " +
							"ex_report_d0 integer,  " +
							"reg_state integer,  " +
							"reg_dt text,  " +
							"update_dt text,  " +
							"agree text,  " +
							"admin integer default 0,  " +
							"department_admin integer default 0,  " +
							"email_auth text,  " +
							"deleted_group_dt text,  " +
							"new_flag integer default 0,  " +
							"user_policy_shown_org integer default 0,  " +
							"group_user_id text,  " +
							"group_user_user_id text,  " +
							"group_user_agree integer default 0,  " +
							"group_user_admin integer default 0,  " +
							"group_user_department_admin integer default 0,  " +
							"group_user_policy_shown_org integer default 0,  " +
							"group_user_oicall_enabled integer default 0,  " +
							"group_user_oicall_remaining_sec integer,  " +
							"group_oicall_enabled integer default 0,  " +
							"group_oicall_remaining_sec integer,  " +
							"group_oicall_update_dt text,  " +
							"usage_id text,  " +
							"usage_ref_id,  " +
							"usage_cash_free text,  " +
							"usage_cash_paid text,  " +
							"usage_user_free text,  " +
							"usage_user_paid text,  " +
							"usage_update_dt text,  " +
							"ui_hide_mobi_phone integer default 0,  " +
							"ui_hide_not_install_user integer default 0,  " +
							"open_notice_at_add integer default 0,  " +
							"open_schedule_at_add integer default 0,  " +
							"open_timeline_at_add integer default 0,  " +
							"request_join_show_banner integer default 0,  " +
							"request_join_enable_request integer default 0,  " +
							"request_join_email integer default 0,  " +
							"request_join_name integer default 0,  " +
							"request_join_mobi_phone integer default 0,  " +
							"request_join_home_addre integer default 0,  " +
							"request_join_sex integer default 0,  " +
							"request_join_birthday integer default 0,  " +
							"request_join_recommender integer default 0,  " +
							"request_join_auto_approval integer default 0,  " +
							"request_is_waiting integer default 0,  " +
							"enabled_request_join_group_count integer  " +
							");");
					db.execSQL(" create index if not exists banner_group_index on  banner_group (group_id);");
					break;

				case 40:
					// Existing _group rows read 0 for the new flag.
					addColumnInTable(db, "_group", "show_chat_read_member", " integer default 0 ");
					break;

				case 41:
					// The link preview table is rebuilt empty. Its index on url is not unique, so
					// the same url can appear in more than one row.
					db.execSQL("DROP TABLE IF EXISTS url_preview_fb");
					db.execSQL("DROP INDEX IF EXISTS url_preview_fb_index");
					db.execSQL(" create table if not exists url_preview_fb (  " +
							"_id integer primary key autoincrement,  " +
							"url_id text,  " +
							"url text,  " +
							"type text,  " +
							"title text,  " +
							"image_url text,  " +
							"description text,  " +
							"site_name text,  " +
							"updated_time text,  " +
							"reg_dt text  " +
							");");
					db.execSQL(" create index if not exists url_preview_fb_index on url_preview_fb (url);");

					// These columns have no default, so articles, replies and comments that
					// already exist read NULL for them until they are written again.
					addColumnInTable(db, "notices", "creator_photo_thumb_url", " text ");
					addColumnInTable(db, "notice_reply", "creator_photo_thumb_url", " text ");
					addColumnInTable(db, "notice_comment", "creator_photo_thumb_url", " text ");

					addColumnInTable(db, "notices", "preview_url", " text ");
					addColumnInTable(db, "notice_reply", "preview_url", " text ");
					addColumnInTable(db, "notice_comment", "preview_url", " text ");
					addColumnInTable(db, "schedules", "preview_url", " text ");
					addColumnInTable(db, "schedule_reply", "preview_url", " text ");
					addColumnInTable(db, "schedule_comment", "preview_url", " text ");
					addColumnInTable(db, "schedule_reply", "creator_photo_thumb_url", " text ");
					addColumnInTable(db, "schedule_comment", "creator_photo_thumb_url", " text ");
					addColumnInTable(db, "timelines", "preview_url", " text ");
					addColumnInTable(db, "timeline_reply", "preview_url", " text ");
					addColumnInTable(db, "timeline_comment", "preview_url", " text ");
					addColumnInTable(db, "timeline_reply", "creator_photo_thumb_url", " text ");
					addColumnInTable(db, "timeline_comment", "creator_photo_thumb_url", " text ");
					addColumnInTable(db, "chat_msg", "preview_url", " text ");
					break;

				// group_user is emptied together with group_user_sync_dt, so no stored sync date
				// remains for a table whose rows are gone. group_user_department is dropped and
				// rebuilt in the same step.
				case 42://group_user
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

					// group_user_id is unique. A second row with the same value is rejected unless
					// the insert uses a conflict algorithm such as replace, and NULL values never
					// collide with each other. This definition already contains columns that later
					// steps add with addColumnInTable: parking_phone_* (49), do_not_push_* (50),
					// is_guest (52), reg_no/level/etc* (59), agree_dt (61),
					// parking_phone_extend_car_count (68), last_self_change_house_no_dt (75), and
					// age_group/marketing_* (82). An upgrade that starts before 42 meets those
					// columns already present, so addColumnInTable has to accept an existing
					// column for the upgrade to finish.
					db.execSQL(" create table if not exists group_user (  _id integer primary key autoincrement,  group_user_id text unique,  group_id text,  account_id text,  is_guest integer default 0,  reg_no text,  level text,  etc0 text,  etc1 text,  etc2 text,  email text,  name text,  lower_name text,  mobi_phone text,  mobi_e164 text,  home_post_code text,  home_addr text,  birthday_luna integer,  birthday_year text,  birthday_month text,  birthday_day text,  photo_url text,  photo_thumb_url text,  photo_width integer,  photo_height integer,  photo_thumb_width integer,  photo_thumb_height integer,  photo_large_url text,  photo_large_size text,  age_group integer default 0,  marketing_agree_dt text default '',  marketing_push integer default 0,  sex integer,  introduce text,  departments text,  agree text,  deleted integer,  admin integer default 0,  department_admin integer default 0,  capacity_chat integer,  capacity_secret_chat integer,  capacity_live_chat integer default 0,  policy_shown_org integer default -1,  reg_dt text,  agree_dt text,  register_id text,  last_self_change_house_no_dt text,  update_dt text,  updater_id text,  oicall_enabled integer default 0,  oicall_remaining_sec integer,  oicall_sender_type text,  oicall_sender_pre_reg_phone_e164 text,  parking_phone_state text,  parking_phone_car_num text,  parking_phone_car_4digit text,  parking_phone_recv_phone_e164 text,  parking_phone_safe_phone_e164 text,  parking_phone_extend_car_count integer default 0,  do_not_push_notice integer default 0,  do_not_push_schedule integer default 0,  do_not_push_timeline integer default 0,  do_not_push_notitalk integer default 0  );");
					// All four group_user indexes lead with group_id, so they only help queries
					// that constrain group_id first.
					db.execSQL(" create index if not exists group_user_index on group_user (group_id, group_user_id, account_id);");
					db.execSQL(" create index if not exists group_user_index1 on group_user (group_id, account_id);");
					db.execSQL(" create index if not exists group_user_index2 on group_user (group_id, name);");
					db.execSQL(" create index if not exists group_user_index3 on group_user(group_id, reg_dt);");

					db.execSQL(" create table if not exists group_user_sync_dt (  _id integer primary key autoincrement,  group_id text,  sync_dt text  );");
					db.execSQL(" create index if not exists group_user_sync_dt_index on group_user_sync_dt (group_id);");

					// This table holds one row per (group_user_id, department_id) pair. The first
					// index serves lookups by group and member, and the other two serve lookups by
					// department.
					db.execSQL(" create table if not exists group_user_department (  _id integer primary key autoincrement,  group_user_id text,  account_id text,  group_id text,  department_id text  );");
					db.execSQL(" create index if not exists group_user_department_index on group_user_department (group_id, group_user_id);");
					db.execSQL(" create index if not exists group_user_department_sub_index on group_user_department (department_id);");
					db.execSQL(" create index if not exists group_user_department_sub2_index on group_user_department (group_id, department_id);");
					break;

				case 43:
					// This step only sets the flag. The _group rebuild happens after the switch.
					recreateGroupTable = true;
					break;

				case 44://oicall
					// Later _group rebuilds include office_tel_e164, so this added column survives
					// them.
					addColumnInTable(db,"_group","office_tel_e164"," text ");

					// Step 55 drops this table and recreates it with the same two columns, which
					// empties it.
					db.execSQL(" create table if not exists oicall_reg_phone (  _id integer primary key autoincrement,  group_id text  );");
					db.execSQL(" create index if not exists oicall_reg_phone_index on  oicall_reg_phone (group_id);");

					break;

				case 45://badge
					// These badge tables and indexes are dropped, and no later case creates them
					// again. After an upgrade through 45 they are gone.
					db.execSQL("DROP TABLE IF EXISTS badge");
					db.execSQL("DROP INDEX IF EXISTS badge_index");
					db.execSQL("DROP INDEX IF EXISTS badge_ref_id_index");
					db.execSQL("DROP TABLE IF EXISTS badge_point");
					db.execSQL("DROP INDEX IF EXISTS badge_point_index");
					db.execSQL("DROP TABLE IF EXISTS new_badge_sync_dt");
					db.execSQL("DROP INDEX IF EXISTS new_badge_sync_dt_index");
					break;

				case 46:
					// num_read has no default, so existing schedules read NULL.
					addColumnInTable(db, "schedules", "num_read", " integer ");
					break;

				case 47://board table 추가.
					db.execSQL("DROP TABLE IF EXISTS board");
					db.execSQL("DROP INDEX IF EXISTS board_index");
					// board_id is unique. A second board row with the same board_id is rejected
					// unless the insert uses a conflict algorithm, and NULL ids do not collide.
					db.execSQL("create table if not exists board (  _id integer primary key autoincrement,  board_id text unique,  group_id text,  type text,  creator_id text,  name text,  lower_name text,  photo_url text,  photo_thumb_url text,  photo_width integer,  photo_height integer,  photo_thumb_width integer,  photo_thumb_height integer,  photo_large_url text,  photo_large_size text,  desc text,  opened integer,  _order integer,  reg_dt text,  update_dt text,  deleted integer  );");
					db.execSQL("create index if not exists board_index on  board (group_id, board_id); ");
					break;

				case 48://large file columns
					// Each of these columns has no default, so existing rows read NULL for the
					// large-file url and size.
					addColumnInTable(db, "chatroom_lastchat", "lastchat_file_large_url", " text ");
					addColumnInTable(db, "chatroom_lastchat", "lastchat_file_large_size", " text ");
					addColumnInTable(db, "chat_msg", "file_large_url", " text ");
					addColumnInTable(db, "chat_msg", "file_large_size", " text ");
					addColumnInTable(db, "chat_msg", "file_is_attch_largefile", " integer ");
					addColumnInTable(db, "account", "photo_large_url", " text ");
					addColumnInTable(db, "account", "photo_large_size", " text ");
					addColumnInTable(db, "account_contact", "account_photo_large_url", " text ");
					addColumnInTable(db, "account_contact", "account_photo_large_size", " text ");
					addColumnInTable(db, "account_contact", "account_bg_large_url", " text ");
					addColumnInTable(db, "account_contact", "account_bg_large_size", " text ");
					addColumnInTable(db, "group_user", "photo_large_url", " text ");
					addColumnInTable(db, "group_user", "photo_large_size", " text ");
					addColumnInTable(db, "_group", "photo_large_url", " text ");
					addColumnInTable(db, "_group", "photo_large_size", " text ");
					addColumnInTable(db, "party", "photo_large_url", " text ");
					addColumnInTable(db, "party", "photo_large_size", " text ");
					addColumnInTable(db, "party_user", "photo_large_url", " text ");
					addColumnInTable(db, "party_user", "photo_large_size", " text ");

					//department 구조체 변경.
					db.execSQL("DROP TABLE IF EXISTS department");
					db.execSQL("DROP INDEX IF EXISTS department_index");
					db.execSQL("DROP TABLE IF EXISTS department_sub");
					db.execSQL("DROP INDEX IF EXISTS department_sub_index");

					// department and department_sub share one column list and are both rebuilt
					// empty here. group_user_count is declared as text, not integer.
					db.execSQL(" create table if not exists department (  " +
							"_id integer primary key autoincrement,  " +
							"department_id text,  " +
							"group_id text,  " +
							"creator_id text,  " +

							"name text,  " +
							"lower_name text,  " +

							"photo_url text,  " +
							"photo_width integer,  " +
							"photo_height integer,  " +

							"photo_thumb_url text,  " +
							"photo_thumb_width integer,  " +
							"photo_thumb_height integer,  " +

							"photo_pattern_name text,  " +
							"photo_large_url text,  " +
							"photo_large_size text,  " +

							"desc text,  " +
							"isPrivate integer,  " +

							"root_id text,  " +
							"parent_id text,  " +
							"children_id text,  " +
							"children_name text,  " +

							"_order integer,  " +
							"reg_dt text,  " +
							"update_dt text,  " +
							"deleted integer,  " +

							"group_user_count text  " +
							"); "
					);
					// The department lookup index is on (group_id, department_id).
					// department_sub's index below uses (group_id, creator_id) instead.
					db.execSQL(" create index if not exists department_index on department (group_id, department_id); ");

					db.execSQL(" create table if not exists department_sub (  " +
							"_id integer primary key autoincrement,  " +
							"department_id text,  " +
							"group_id text,  " +
							"creator_id text,  " +

							"name text,  " +
							"lower_name text,  " +

							"photo_url text,  " +
							"photo_width integer,  " +
							"photo_height integer,  " +

							"photo_thumb_url text,  " +
							"photo_thumb_width integer,  " +
							"photo_thumb_height integer,  " +

							"photo_pattern_name text,  " +
							"photo_large_url text,  " +
							"photo_large_size text,  " +

							"desc text,  " +
							"isPrivate integer,  " +

							"root_id text,  " +
							"parent_id text,  " +
							"children_id text,  " +
							"children_name text,  " +

							"_order integer,  " +
							"reg_dt text,  " +
							"update_dt text,  " +
							"deleted integer,  " +

							"group_user_count text  " +
							"); "
					);
					db.execSQL(" create index if not exists department_sub_index on department_sub (group_id, creator_id); ");

					// This is the last statement of the step, after the department tables have
					// been rebuilt.
					recreateTables(db);
					break;

				case 49:
					// group_user already has these columns if it was created by step 42.
					addColumnInTable(db, "group_user", "parking_phone_state", " text ");
					addColumnInTable(db, "group_user", "parking_phone_car_num", " text ");
					addColumnInTable(db, "group_user", "parking_phone_car_4digit", " text ");
					addColumnInTable(db, "group_user", "parking_phone_recv_phone_e164", " text ");
					addColumnInTable(db, "group_user", "parking_phone_safe_phone_e164", " text ");
					// Existing chat rooms read NULL for category until they are written again.
					addColumnInTable(db, "chatroom", "category", " text ");
					break;

				case 50:
					addColumnInTable(db, "chatroom_lastchat", "lastchat_bomb", " integer ");

					createGroupTable(db);//group
					db.execSQL(" create table if not exists oicall_mode (  " +
							"_id integer primary key autoincrement,  " +
							"oicall_mode integer default 0  " +
							"); ");
					db.execSQL(" create index if not exists oicall_mode_index on  oicall_mode (oicall_mode);");

					// party_user is rebuilt empty. Its new definition already includes
					// photo_large_* and the do_not_push_* flags.
					db.execSQL("DROP TABLE IF EXISTS party_user");
					db.execSQL("DROP INDEX IF EXISTS party_user_index");
					db.execSQL("DROP INDEX IF EXISTS party_user_index1");
					db.execSQL("DROP INDEX IF EXISTS party_user_index2");
					db.execSQL(" create table if not exists party_user (  _id integer primary key autoincrement,  party_user_id text,  group_id text,  party_id text,  account_id text,  email text,  name text,  lower_name text,  mobi_phone text,  mobi_e164 text,  home_post_code text,  home_addr text,  birthday_luna integer,  birthday_year text,  birthday_month text,  birthday_day text,  photo_url text,  photo_thumb_url text,  photo_width integer,  photo_height integer,  photo_thumb_width integer,  photo_thumb_height integer,  photo_large_url text,  photo_large_size text,  sex integer,  introduce text,  deleted integer,  admin integer,  capacity_chat integer,  capacity_secret_chat integer,  reg_dt text,  register_id text,  update_dt text,  updater_id text,  do_not_push_notice integer default 0,  do_not_push_schedule integer default 0,  do_not_push_timeline integer default 0  );");
					db.execSQL(" create index if not exists party_user_index on  party_user (party_user_id, group_id, party_id);");
					db.execSQL(" create index if not exists party_user_index1 on  party_user (group_id, party_id);");
					db.execSQL(" create index if not exists party_user_index2 on  party_user (party_id, account_id);");

					// The do_not_push_* columns are added without a default here, whereas the step
					// 42 definition of group_user declares them with default 0.
					addColumnInTable(db,"group_user","do_not_push_notice"," integer ");
					addColumnInTable(db,"group_user","do_not_push_schedule"," integer ");
					addColumnInTable(db,"group_user","do_not_push_timeline"," integer ");

					// These party_user_* columns sit in party itself and have no default, so
					// existing party rows read NULL for all of them.
					addColumnInTable(db,"party","party_user_id"," text ");
					addColumnInTable(db,"party","party_user_user_id"," text ");
					addColumnInTable(db,"party","party_user_name"," text ");
					addColumnInTable(db,"party","party_user_party_id"," text ");
					addColumnInTable(db,"party","party_user_admin"," integer ");
					addColumnInTable(db,"party","party_user_do_not_push_notice"," integer ");
					addColumnInTable(db,"party","party_user_do_not_push_schedule"," integer ");
					addColumnInTable(db,"party","party_user_do_not_push_timeline"," integer ");

					break;

				case 51:
					resetPartySyncDates(db);
					break;

				case 52:
					// is_guest is already in the step 42 definition of group_user. The _group
					// rebuild that this step also needs runs after the switch.
					addColumnInTable(db, "group_user", "is_guest", " integer ");
					recreateGroupTable = true;
					break;

				case 53:
					// Both party_news and its sync table are dropped, so no stored news sync date
					// outlives the rows it describes.
					db.execSQL("DROP TABLE IF EXISTS party_news");
					db.execSQL("DROP INDEX IF EXISTS party_news_index");
					db.execSQL("DROP TABLE IF EXISTS group_party_news_sync_dt");
					db.execSQL("DROP INDEX IF EXISTS group_party_news_sync_dt_index");
					// deleted is declared as text in this table, unlike the integer deleted
					// columns elsewhere, so comparisons against it must use text values.
					db.execSQL(" create table if not exists party_news (  " +
							"_id integer primary key autoincrement,  " +
							"article_id text,  " +
							"board_id text,  " +
							"group_id text,  " +
							"party_id text,  " +
							"category_id text,  " +
							"important_dt text,  " +
							"opened integer,  " +
							"creator_id text,  " +
							"creator_name text,  " +
							"creator_photo_thumb_url text, " +
							"title text,  " +
							"emoticon text,  " +
							"content_type text,  " +
							"content_body text,  " +
							"read integer,  " +
							"num_good integer,  " +
							"num_reply integer,  " +
							"reg_dt text,  " +
							"update_dt text,  " +
							"deleted text,  " +

							"schedule_allday integer,  " +
							"schedule_type text,  " +
							"schedule_isprivate text,  " +
							"schedule_start_dt text,  " +
							"schedule_end_dt text,  " +

							"board_type text,  " +
							"sec_type text,  " +
							"sec_pw text  " +

							"); ");
					// The three indexes all lead with (group_id, party_id). The last two then
					// split on board_type by category_id or by board_id.
					db.execSQL(" create index if not exists party_news_index on party_news (group_id, party_id, article_id); ");
					db.execSQL(" create index if not exists party_news_index1 on party_news (group_id, party_id, board_type, category_id); ");
					db.execSQL(" create index if not exists party_news_index2 on party_news (group_id, party_id, board_type, board_id); ");

					db.execSQL(" create table if not exists group_party_news_sync_dt (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"sync_dt text  " +

							"); ");
					db.execSQL(" create index if not exists group_party_news_sync_dt_index on  group_party_news_sync_dt (group_id); ");

					// Dropping chat_msg discards every cached message. chat_sync_date and
					// last_chat_id are dropped and rebuilt empty in the same step, so no stored
					// sync date or last chat id refers to messages that no longer exist.
					db.execSQL("DROP TABLE IF EXISTS chat_msg");
					db.execSQL("DROP INDEX IF EXISTS chat_msg_index");
					// This definition already carries columns that later steps add again with
					// addColumnInTable: msg_bomb_status (54), compression_* (59), style_* (64),
					// meta_emergency (65), map_* (66), withdraw (72) and type (75). An upgrade
					// starting before 53 meets them already present. In "withdraw integer
					// integer", SQLite reads both words as one type name; that name contains INT,
					// so the column still gets integer affinity. compression_status defaults to
					// -1, not 0, so a row inserted without it reads -1.
					db.execSQL(" create table if not exists chat_msg (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"chat_id text,  " +
							"req_no text,  " +
							"room_id text,  " +
							"type text,  " +
							"creator_id text,  " +
							"creator_name text,  " +

							"first_name text,  " +
							"last_name text,  " +
							"txt text,  " +
							"emoticon text,  " +
							"bomb integer,  " +
							"live_call_trace integer default 0,  " +
							"style_category text,  " +
							"style_title text,  " +

							"sys_msg_event text,  " +
							"sys_msg_inviter_id text,  " +
							"sys_msg_members text,  " +

							"file_name text,  " +
							"file_url text,  " +
							"file_size text,  " +
							"file_md5 text,  " +
							"file_thumb_url text,  " +
							"file_expire_dt text,  " +
							"file_deleted integer,  " +

							"file_width integer,  " +
							"file_height integer,  " +
							"file_thumb_width integer,  " +
							"file_thumb_height integer,  " +

							"file_large_url text,  " +
							"file_large_size text,  " +
							"file_id text,  " +
							"file_path text,  " +
							"file_up_id text,  " +

							"file_is_attch_largefile integer,  " +

							"map_center text,  " +
							"map_zoom text,  " +
							"map_address text,  " +
							"map_static_url text,  " +
							"map_reg_dt text,  " +

							"state integer,  " +
							"withdraw integer integer default 0,  " +
							"deleted text,  " +

							"meta_emergency integer default 0,  " +

							"un_read_members text,  " +
							"un_read integer,  " +

							"msg_bomb_time text,  " +
							"msg_bomb_status integer,  " +

							"compression_status integer default -1,  " +
							"compression_file_path text,  " +
							"preview_url text,  " +

							"reg_dt text  " +

							"); ");
					// chat_msg is found either by (group_id, room_id, chat_id) or by (room_id,
					// req_no). Neither index is unique.
					db.execSQL(" create index if not exists chat_msg_index on  chat_msg (group_id, room_id, chat_id); ");
					db.execSQL(" create index if not exists chat_msg_index1 on  chat_msg (room_id, req_no); ");

					db.execSQL("DROP TABLE IF EXISTS chat_sync_date");
					db.execSQL("DROP INDEX IF EXISTS chat_sync_date_index");
					db.execSQL(" create table if not exists chat_sync_date (  _id integer primary key autoincrement,  group_id text,  room_id text,  sync_dt text  ); ");
					db.execSQL(" create index if not exists chat_sync_date_index on  chat_sync_date (group_id, room_id); ");

					db.execSQL("DROP TABLE IF EXISTS last_chat_id");
					db.execSQL("DROP INDEX IF EXISTS last_chat_id_index");
					db.execSQL(" create table if not exists last_chat_id (  _id integer primary key autoincrement,  room_id text,  group_id text,  chat_id text  ); ");
					db.execSQL(" create index if not exists last_chat_id_index on  last_chat_id (group_id, room_id); ");

					// This table is created without a drop first, so if it already exists its rows
					// and columns are kept as they are.
					db.execSQL(" create table if not exists oicall_last_display (  _id integer primary key autoincrement,  group_id text,  display_activity text  ); ");
					db.execSQL(" create index if not exists oicall_last_display_index on  oicall_last_display (group_id);");

					break;

				case 54:
					//공지 수정시간
					addColumnInTable(db, "notices", "prev_update_dt", " text ");
					addColumnInTable(db, "schedules", "prev_update_dt", " text ");
					addColumnInTable(db, "timelines", "prev_update_dt", " text ");

					//서버 공지
					db.execSQL(" create table if not exists server_notice (  " +
							"_id integer primary key autoincrement,  " +
							"notice_id text,  " +
							"data text,  " +
							"lan text,  " +
							"time integer,  " +
							"read integer,  " +
							"do_not_open integer  " +
							");");
					db.execSQL(" create index if not exists server_notice_index on   server_notice (notice_id, lan);");

					//mobi addr hide 추가
					db.execSQL("DROP TABLE IF EXISTS mobi_addr_hide");
					db.execSQL("DROP INDEX IF EXISTS mobi_addr_hide_index");
					// Both hide flags default to 0 for rows inserted without them.
					db.execSQL(" create table if not exists mobi_addr_hide (  _id integer primary key autoincrement,  group_id text,  pre_user_mobi_hide integer default 0,  pre_user_addr_hide integer default 0  ); ");
					db.execSQL(" create index if not exists mobi_addr_hide_index on mobi_addr_hide (group_id); ");

					// This is the first inline rebuild of _group and empties it. This definition
					// already includes group_user_photo_url and group_user_photo_thumb_url, which
					// step 55 adds again. In this definition, request_join_name and
					// request_join_mobi_phone default to 1, while request_join_group and
					// banner_group default them to 0.
					db.execSQL("DROP TABLE IF EXISTS _group");
					db.execSQL("DROP INDEX IF EXISTS _group_index");
					db.execSQL(" create table if not exists _group (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"type text,  " +
							"style text,  " +

							"category text,  " +
							"creator_id text,  " +
							"owner_id text,  " +
							"group_code text,  " +

							"name text,  " +
							"lower_name text,  " +

							"taxpayer_id_num text,  " +
							"business_type text,  " +
							"business_item text,  " +

							"office_post_code text,  " +
							"office_addr text,  " +
							"office_lower_addr text,  " +
							"office_tel_e164 text,  " +

							"photo_pattern_name text,  " +
							"photo_url text,  " +
							"photo_thumb_url text,  " +
							"photo_width integer,  " +
							"photo_height integer,  " +
							"photo_thumb_width integer,  " +
							"photo_thumb_height integer,  " +
							"photo_large_url text,  " +
							"photo_large_size text,  " +

							"sign_flag_visible integer,  " +
							"sign_flag_name text,  " +
							"sign_flag_expiration_dt text,  " +
							"sign_sticker_visible integer,  " +
							"sign_sticker_bg_color text,  " +
							"sign_sticker_color text,  " +
							"sign_sticker_text text,  " +
							"sign_sticker_expiration_dt text,  " +

							"board_notice integer,  " +
							"board_schedule integer,  " +
							"board_timeline integer,  " +
							"board_timeline_push integer,  " +
							"board_not_use_nor_category integer,  " +
							"board_not_use_def_timeline integer,  " +//전체 게시판 - 기본게시판 (공지사항, 일정) 사용안함
							"board_not_use_open_article integer,  " +//전체 게시판 - 공개글작성 사용안함 (관리자만 글작성)
							"board_update_dt text,  " +//전체 게시판 - board 업데이트된 시간. 구분자 필요해서

							"desc text,  " +
							"url text,  " +
							"dn_url text,  " +
							"ip text,  " +
							"isPrivate integer,  " +
							"opened integer,  " + //잠금 0: 미승인 1: 공개 2: 잠금
							"access text,  " +
							"auth_call_only integer,  " +

							"subscription_type text,  " +
							"subscription_pay_day integer,  " +
							"expiration_dt text,  " +
							"ex_report_d30 integer,  " +
							"ex_report_d15 integer,  " +
							"ex_report_d7 integer,  " +
							"ex_report_d1 integer,  " +
							"ex_report_d0 integer,  " +
							"reg_state integer,  " + //가입 대기중 상태 서버비교시 사용

							"reg_dt text,  " +
							"update_dt text,  " +
							"agree text,  " +
							"admin integer default 0,  " +
							"department_admin integer default 0,  " +
							"email_auth text,  " +
							"deleted_group_dt text,  " +
							"new_flag integer default 0,  " +
							"user_policy_shown_org integer default 0,  " +


							"group_user_name text,  " +
							"group_user_id text,  " +
							"group_user_user_id text,  " +
							"group_user_agree integer default 0,  " +
							"group_user_admin integer default 0,  " +
							"group_user_department_admin integer default 0,  " +

							"group_user_policy_shown_org integer default 0,  " +
							"group_user_oicall_enabled integer default 0,  " +
							"group_user_oicall_remaining_sec integer,  " +
							"group_user_email text,  " +
							"group_user_introduce text,  " +
							"group_user_expire_dt text,  " +

							"group_user_parking_phone_state text,  " +
							"group_user_parking_phone_safe_phone_e164 text,  " +
							"group_user_parking_phone_recv_phone_e164 text,  " +
							"group_user_parking_phone_car_num text,  " +
							"group_user_parking_phone_car_4digit text,  " +

							"group_user_photo_url text,  " +
							"group_user_photo_thumb_url text,  " +

							"group_user_is_guest integer default 0,  " +
							"group_user_departments text,  " +

							"group_user_reg_no text,  " +
							"group_user_level text,  " +
							"group_user_etc0 text,  " +
							"group_user_etc1 text,  " +
							"group_user_etc2 text,  " +
							"group_user_etc3 text,  " +
							"group_user_reg_dt text,  " +
							"group_user_agree_dt text,  " +

							"do_not_push_notice integer default 0,  " +
							"do_not_push_schedule integer default 0,  " +
							"do_not_push_timeline integer default 0,  " +
							"do_not_push_notitalk integer default 0,  " +

							"group_oicall_enabled integer default 0,  " +
							"group_oicall_remaining_sec integer,  " +
							"group_oicall_update_dt text,  " +
							"usage_id text,  " +
							"usage_ref_id,  " +
							"usage_cash_free text,  " +
							"usage_cash_paid text,  " +
							"usage_user_free integer,  " +
							"usage_user_paid integer,  " +
							"usage_update_dt text,  " +
							"ui_labels text,  " + // user info labels. json string
							"ui_hide_mobi_phone integer default 0,  " +
							"ui_hide_home integer default 1,  " +
							"ui_hide_birthday integer default 1,  " +
							"ui_hide_email integer default 1,  " +
							"ui_hide_sex integer default 1,  " +
							"ui_hide_reg_no integer default 1,  " +
							"ui_hide_level integer default 1,  " +
							"ui_hide_etc0 integer default 1,  " +
							"ui_hide_etc1 integer default 1,  " +
							"ui_hide_etc2 integer default 1,  " +
							"ui_hide_not_install_user integer default 0,  " +
							"show_chat_read_member integer default 0,  " +
							"show_qr_to_nor_members integer default 0,  " +

							"ui_enable_sub_admin integer,  " +
							"ui_disable_nor_chat integer,  " +
							"ui_disable_boom_chat integer,  " +
							"ui_disable_live_chat integer,  " +
							"disable_update_email integer,  " +
							"disable_update_name integer,  " +
							"disable_update_introduce integer,  " +
							"disable_update_home integer,  " +
							"disable_update_birthday integer,  " +
							"disable_update_sex integer,  " +
							"disable_update_reg_no integer,  " +
							"disable_update_level integer,  " +
							"disable_update_etc0 integer,  " +
							"disable_update_etc1 integer,  " +
							"disable_update_etc2 integer,  " +
							"enable_member_info_sex integer,  " +
							"enable_member_info_birthday integer,  " +
							"disable_button_chat_att_photo integer,  " +
							"disable_button_chat_run_camera integer,  " +
							"disable_button_chat_att_file integer,  " +
							"disable_button_article_att_photo integer,  " +
							"disable_button_article_run_camera integer,  " +
							"disable_button_article_att_file integer,  " +

							"open_notice_at_add integer default 0,  " +
							"open_schedule_at_add integer default 0,  " +
							"open_timeline_at_add integer default 0,  " +

							"request_join_sentence text,  " +//내 초대
							"request_join_show_banner integer default 0,  " +
							"request_join_enable_request integer default 0,  " +
							"request_join_email integer default 0,  " +
							"request_join_name integer default 1,  " +
							"request_join_mobi_phone integer default 1,  " +
							"request_join_home_addre integer default 0,  " +
							"request_join_sex integer default 0,  " +
							"request_join_birthday integer default 0,  " +
							"request_join_recommender integer default 0,  " +
							"request_join_department integer default 0,  " +//내 소속팀

							"request_join_reg_no integer default 0,  " +//내 기본 정보
							"request_join_level integer default 0,  " +
							"request_join_etc0 integer default 0,  " +
							"request_join_etc1 integer default 0,  " +
							"request_join_etc2 integer default 0,  " +


							"request_join_ei_email integer default 0,  " +//기업 초대
							"request_join_ei_name integer default 1,  " +
							"request_join_ei_mobi_phone integer default 1,  " +
							"request_join_ei_home_addre integer default 0,  " +
							"request_join_ei_sex integer default 0,  " +
							"request_join_ei_birthday integer default 0,  " +
							"request_join_ei_recommender integer default 0,  " +
							"request_join_ei_department integer default 0,  " +//기업 소속팀

							"request_join_ei_reg_no integer default 0,  " +//기업 기본 정보
							"request_join_ei_level integer default 0,  " +
							"request_join_ei_etc0 integer default 0,  " +
							"request_join_ei_etc1 integer default 0,  " +
							"request_join_ei_etc2 integer default 0,  " +


							"request_join_auto_approval integer default 0,  " +
							"request_is_waiting integer default 0,  " +


							"license_key text,  " +
							"license_name text,  " +
							"license_max_users integer,  " +
							"license_max_guests integer,  " +
							"license_reg_dt text,  " +
							"license_expire_dt text,  " +

							"product_enabled integer,  " +
							"product_expiration_dt text,  " +
							"product_update_dt text,  " +
							"mini_enabled integer,  " +
							"mini_update_dt text,  " +
							"emergency_noti_enabled integer,  " +
							"emergency_noti_update_dt text,  " +//is not used

							"permission_user_schedule integer default 0,  " +
							"permission_department_admin_schedule integer default 1  " +

							");");

					// The _group index is on (group_id, type, style) and is not unique.
					db.execSQL(" create index if not exists _group_index on _group (group_id, type, style);");

					// chat_msg already has msg_bomb_status if it was rebuilt at step 53.
					addColumnInTable(db,"chat_msg","msg_bomb_status"," integer ");

					// Existing chat rooms read NULL for do_not_push_notitalk, since the column has
					// no default.
					addColumnInTable(db,"chatroom","do_not_push_notitalk"," integer ");

					break;

				case 55:
					// oicall_reg_phone is dropped and recreated with the same two columns it had
					// at step 44, so this only empties it.
					db.execSQL("DROP TABLE IF EXISTS oicall_reg_phone");
					db.execSQL("DROP INDEX IF EXISTS oicall_reg_phone_index");
					db.execSQL(" create table if not exists oicall_reg_phone (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text  " +
							");");
					db.execSQL(" create index if not exists oicall_reg_phone_index on  oicall_reg_phone (group_id);");

					//oicall 수신번호.
					db.execSQL("DROP TABLE IF EXISTS group_oicall_reg_phone_number");
					// group_oicall_reg_phone_number is rebuilt empty and indexed by group_id only.
					db.execSQL("DROP INDEX IF EXISTS group_oicall_reg_phone_number_index");
					db.execSQL(" create table if not exists group_oicall_reg_phone_number (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"phone_number text,  " +
							"reg_name text  " +
							");");
					db.execSQL(" create index if not exists group_oicall_reg_phone_number_index on group_oicall_reg_phone_number (group_id);");

					//tran_id_save table added
					db.execSQL("DROP TABLE IF EXISTS tran_id_save");
					db.execSQL("DROP INDEX IF EXISTS tran_id_save_index");
					// The index on (group_id, tran_id) is not unique, so the same transaction id
					// can be saved twice for one group.
					db.execSQL(" create table if not exists tran_id_save (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"tran_id text  " +
							"); ");
					db.execSQL(" create index if not exists tran_id_save_index on  tran_id_save (group_id, tran_id); ");

					// _group already has both columns when this upgrade passed through step 54.
					addColumnInTable(db, "_group", "group_user_photo_url", " text ");
					addColumnInTable(db, "_group", "group_user_photo_thumb_url", " text ");

					break;

				case 56:
					//department sync dt 저장용.

					db.execSQL(" create table if not exists department_name (  " +
							"_id integer primary key autoincrement,  " +
							"department_id text,  " +
							"group_id text,  " +
							"creator_id text,  " +

							"name text,  " +
							"lower_name text,  " +

							"photo_url text,  " +
							"photo_width integer,  " +
							"photo_height integer,  " +

							"photo_thumb_url text,  " +
							"photo_thumb_width integer,  " +
							"photo_thumb_height integer,  " +

							"photo_pattern_name text,  " +
							"photo_large_url text,  " +
							"photo_large_size text,  " +

							"desc text,  " +
							"isPrivate integer,  " +

							"root_id text,  " +
							"parent_id text,  " +
							"children_id text,  " +
							"children_name text,  " +

							"_order integer,  " +
							"reg_dt text,  " +
							"update_dt text,  " +
							"deleted integer,  " +

							"group_user_count text  " +
							"); "
					);
					// department_name uses the same column list as department and keeps the same
					// (group_id, department_id) lookup.
					db.execSQL(" create index if not exists department_name_index on department_name (group_id, department_id); ");
					// party_group_sync_date has to exist by this point for the column to be added.
					addColumnInTable(db, "party_group_sync_date", "department_name_sync_dt",  " text ");
					break;

				case 57://talk button added, live chat 말풍선.
					// chat_button rows are tied to a message by group_id, room_id and chat_id.
					db.execSQL(" create table if not exists chat_button (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"room_id text,  " +
							"chat_id text,  " +
							"type text,  " +
							"name text,  " +
							"value text  " +
							"); ");
					db.execSQL(" create index if not exists chat_button_index on  chat_msg (group_id, room_id, chat_id); ");

					//chat room 공개 채팅방 개설자 표시용.(방입장)
					addColumnInTable(db,"chatroom","creator_id"," text ");
					// Step 75 later drops chatroom and recreates it with creator_id, subcategory,
					// notitalk_state and notitalk_update_dt already in it.
					addColumnInTable(db,"chatroom","subcategory"," text ");

					//공/무 채팅 상태값 저장용...
					addColumnInTable(db,"chatroom","notitalk_state"," text ");
					addColumnInTable(db,"chatroom","notitalk_update_dt"," text ");
					// The _group rebuild for this step runs after the switch.
					recreateGroupTable = true;
					break;

				case 58:
					// url_preview_fb is rebuilt with the same definition as in step 41, which
					// empties the preview cache.
					db.execSQL("DROP TABLE IF EXISTS url_preview_fb");
					db.execSQL("DROP INDEX IF EXISTS url_preview_fb_index");
					db.execSQL(" create table if not exists url_preview_fb (  " +
							"_id integer primary key autoincrement,  " +
							"url_id text,  " +
							"url text,  " +
							"type text,  " +
							"title text,  " +
							"image_url text,  " +
							"description text,  " +
							"site_name text,  " +
							"updated_time text,  " +
							"reg_dt text  " +
							");");
					db.execSQL(" create index if not exists url_preview_fb_index on url_preview_fb (url);");
					break;

				case 59:
					// This inline rebuild empties _group and uses the same column list as the step
					// 54 rebuild.
					db.execSQL("DROP TABLE IF EXISTS _group");
					db.execSQL("DROP INDEX IF EXISTS _group_index");
					db.execSQL(" create table if not exists _group (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"type text,  " +
							"style text,  " +

							"category text,  " +
							"creator_id text,  " +
							"owner_id text,  " +
							"group_code text,  " +

							"name text,  " +
							"lower_name text,  " +

							"taxpayer_id_num text,  " +
							"business_type text,  " +
							"business_item text,  " +

							"office_post_code text,  " +
							"office_addr text,  " +
							"office_lower_addr text,  " +
							"office_tel_e164 text,  " +

							"photo_pattern_name text,  " +
							"photo_url text,  " +
							"photo_thumb_url text,  " +
							"photo_width integer,  " +
							"photo_height integer,  " +
							"photo_thumb_width integer,  " +
							"photo_thumb_height integer,  " +
							"photo_large_url text,  " +
							"photo_large_size text,  " +

							"sign_flag_visible integer,  " +
							"sign_flag_name text,  " +
							"sign_flag_expiration_dt text,  " +
							"sign_sticker_visible integer,  " +
							"sign_sticker_bg_color text,  " +
							"sign_sticker_color text,  " +
							"sign_sticker_text text,  " +
							"sign_sticker_expiration_dt text,  " +

							"board_notice integer,  " +
							"board_schedule integer,  " +
							"board_timeline integer,  " +
							"board_timeline_push integer,  " +
							"board_not_use_nor_category integer,  " +
							"board_not_use_def_timeline integer,  " +//전체 게시판 - 기본게시판 (공지사항, 일정) 사용안함
							"board_not_use_open_article integer,  " +//전체 게시판 - 공개글작성 사용안함 (관리자만 글작성)
							"board_update_dt text,  " +//전체 게시판 - board 업데이트된 시간. 구분자 필요해서

							"desc text,  " +
							"url text,  " +
							"dn_url text,  " +
							"ip text,  " +
							"isPrivate integer,  " +
							"opened integer,  " + //잠금 0: 미승인 1: 공개 2: 잠금
							"access text,  " +
							"auth_call_only integer,  " +

							"subscription_type text,  " +
							"subscription_pay_day integer,  " +
							"expiration_dt text,  " +
							"ex_report_d30 integer,  " +
							"ex_report_d15 integer,  " +
							"ex_report_d7 integer,  " +
							"ex_report_d1 integer,  " +
							"ex_report_d0 integer,  " +
							"reg_state integer,  " + //가입 대기중 상태 서버비교시 사용

							"reg_dt text,  " +
							"update_dt text,  " +
							"agree text,  " +
							"admin integer default 0,  " +
							"department_admin integer default 0,  " +
							"email_auth text,  " +
							"deleted_group_dt text,  " +
							"new_flag integer default 0,  " +
							"user_policy_shown_org integer default 0,  " +


							"group_user_name text,  " +
							"group_user_id text,  " +
							"group_user_user_id text,  " +
							"group_user_agree integer default 0,  " +
							"group_user_admin integer default 0,  " +
							"group_user_department_admin integer default 0,  " +

							"group_user_policy_shown_org integer default 0,  " +
							"group_user_oicall_enabled integer default 0,  " +
							"group_user_oicall_remaining_sec integer,  " +
							"group_user_email text,  " +
							"group_user_introduce text,  " +
							"group_user_expire_dt text,  " +

							"group_user_parking_phone_state text,  " +
							"group_user_parking_phone_safe_phone_e164 text,  " +
							"group_user_parking_phone_recv_phone_e164 text,  " +
							"group_user_parking_phone_car_num text,  " +
							"group_user_parking_phone_car_4digit text,  " +

							"group_user_photo_url text,  " +
							"group_user_photo_thumb_url text,  " +

							"group_user_is_guest integer default 0,  " +
							"group_user_departments text,  " +

							"group_user_reg_no text,  " +
							"group_user_level text,  " +
							"group_user_etc0 text,  " +
							"group_user_etc1 text,  " +
							"group_user_etc2 text,  " +
							"group_user_etc3 text,  " +
							"group_user_reg_dt text,  " +
							"group_user_agree_dt text,  " +

							"do_not_push_notice integer default 0,  " +
							"do_not_push_schedule integer default 0,  " +
							"do_not_push_timeline integer default 0,  " +
							"do_not_push_notitalk integer default 0,  " +

							"group_oicall_enabled integer default 0,  " +
							"group_oicall_remaining_sec integer,  " +
							"group_oicall_update_dt text,  " +
							"usage_id text,  " +
							"usage_ref_id,  " +
							"usage_cash_free text,  " +
							"usage_cash_paid text,  " +
							"usage_user_free integer,  " +
							"usage_user_paid integer,  " +
							"usage_update_dt text,  " +
							"ui_labels text,  " + // user info labels. json string
							"ui_hide_mobi_phone integer default 0,  " +
							"ui_hide_home integer default 1,  " +
							"ui_hide_birthday integer default 1,  " +
							"ui_hide_email integer default 1,  " +
							"ui_hide_sex integer default 1,  " +
							"ui_hide_reg_no integer default 1,  " +
							"ui_hide_level integer default 1,  " +
							"ui_hide_etc0 integer default 1,  " +
							"ui_hide_etc1 integer default 1,  " +
							"ui_hide_etc2 integer default 1,  " +
							"ui_hide_not_install_user integer default 0,  " +
							"show_chat_read_member integer default 0,  " +
							"show_qr_to_nor_members integer default 0,  " +

							"ui_enable_sub_admin integer,  " +
							"ui_disable_nor_chat integer,  " +
							"ui_disable_boom_chat integer,  " +
							"ui_disable_live_chat integer,  " +
							"disable_update_email integer,  " +
							"disable_update_name integer,  " +
							"disable_update_introduce integer,  " +
							"disable_update_home integer,  " +
							"disable_update_birthday integer,  " +
							"disable_update_sex integer,  " +
							"disable_update_reg_no integer,  " +
							"disable_update_level integer,  " +
							"disable_update_etc0 integer,  " +
							"disable_update_etc1 integer,  " +
							"disable_update_etc2 integer,  " +
							"enable_member_info_sex integer,  " +
							"enable_member_info_birthday integer,  " +
							"disable_button_chat_att_photo integer,  " +
							"disable_button_chat_run_camera integer,  " +
							"disable_button_chat_att_file integer,  " +
							"disable_button_article_att_photo integer,  " +
							"disable_button_article_run_camera integer,  " +
							"disable_button_article_att_file integer,  " +

							"open_notice_at_add integer default 0,  " +
							"open_schedule_at_add integer default 0,  " +
							"open_timeline_at_add integer default 0,  " +

							"request_join_sentence text,  " +//내 초대
							"request_join_show_banner integer default 0,  " +
							"request_join_enable_request integer default 0,  " +
							"request_join_email integer default 0,  " +
							"request_join_name integer default 1,  " +
							"request_join_mobi_phone integer default 1,  " +
							"request_join_home_addre integer default 0,  " +
							"request_join_sex integer default 0,  " +
							"request_join_birthday integer default 0,  " +
							"request_join_recommender integer default 0,  " +
							"request_join_department integer default 0,  " +//내 소속팀

							"request_join_reg_no integer default 0,  " +//내 기본 정보
							"request_join_level integer default 0,  " +
							"request_join_etc0 integer default 0,  " +
							"request_join_etc1 integer default 0,  " +
							"request_join_etc2 integer default 0,  " +


							"request_join_ei_email integer default 0,  " +//기업 초대
							"request_join_ei_name integer default 1,  " +
							"request_join_ei_mobi_phone integer default 1,  " +
							"request_join_ei_home_addre integer default 0,  " +
							"request_join_ei_sex integer default 0,  " +
							"request_join_ei_birthday integer default 0,  " +
							"request_join_ei_recommender integer default 0,  " +
							"request_join_ei_department integer default 0,  " +//기업 소속팀

							"request_join_ei_reg_no integer default 0,  " +//기업 기본 정보
							"request_join_ei_level integer default 0,  " +
							"request_join_ei_etc0 integer default 0,  " +
							"request_join_ei_etc1 integer default 0,  " +
							"request_join_ei_etc2 integer default 0,  " +


							"request_join_auto_approval integer default 0,  " +
							"request_is_waiting integer default 0,  " +


							"license_key text,  " +
							"license_name text,  " +
							"license_max_users integer,  " +
							"license_max_guests integer,  " +
							"license_reg_dt text,  " +
							"license_expire_dt text,  " +

							"product_enabled integer,  " +
							"product_expiration_dt text,  " +
							"product_update_dt text,  " +
							"mini_enabled integer,  " +
							"mini_update_dt text,  " +
							"emergency_noti_enabled integer,  " +
							"emergency_noti_update_dt text,  " +//is not used

							"permission_user_schedule integer default 0,  " +
							"permission_department_admin_schedule integer default 1  " +

							");");

					db.execSQL(" create index if not exists _group_index on _group (group_id, type, style);");

					// The default of -1 matches compression_status in the step 53 chat_msg
					// definition.
					addColumnInTable(db, "chat_msg", "compression_status", " integer default -1 ");
					addColumnInTable(db, "chat_msg", "compression_file_path", " text ");
					// files_local_path has no default, so existing file rows read NULL.
					addColumnInTable(db, "notices_file", "files_local_path", " text ");
					addColumnInTable(db, "schedules_file", "files_local_path", " text ");
					addColumnInTable(db, "timelines_file", "files_local_path", " text ");
					// These group_user columns are already in the step 42 definition.
					addColumnInTable(db, "group_user", "reg_no", " text ");
					addColumnInTable(db, "group_user", "level", " text ");
					addColumnInTable(db, "group_user", "etc0", " text ");
					addColumnInTable(db, "group_user", "etc1", " text ");
					addColumnInTable(db, "group_user", "etc2", " text ");
					addColumnInTable(db, "group_user", "do_not_push_notitalk", " integer ");

					break;

				case 60:
					// This step only sets the flag. The rebuild runs after the switch.
					recreateGroupTable = true;
					break;

				case 61:
					// This inline rebuild empties _group again with the same column list.
					db.execSQL("DROP TABLE IF EXISTS _group");
					db.execSQL("DROP INDEX IF EXISTS _group_index");
					db.execSQL(" create table if not exists _group (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"type text,  " +
							"style text,  " +

							"category text,  " +
							"creator_id text,  " +
							"owner_id text,  " +
							"group_code text,  " +

							"name text,  " +
							"lower_name text,  " +

							"taxpayer_id_num text,  " +
							"business_type text,  " +
							"business_item text,  " +

							"office_post_code text,  " +
							"office_addr text,  " +
							"office_lower_addr text,  " +
							"office_tel_e164 text,  " +

							"photo_pattern_name text,  " +
							"photo_url text,  " +
							"photo_thumb_url text,  " +
							"photo_width integer,  " +
							"photo_height integer,  " +
							"photo_thumb_width integer,  " +
							"photo_thumb_height integer,  " +
							"photo_large_url text,  " +
							"photo_large_size text,  " +

							"sign_flag_visible integer,  " +
							"sign_flag_name text,  " +
							"sign_flag_expiration_dt text,  " +
							"sign_sticker_visible integer,  " +
							"sign_sticker_bg_color text,  " +
							"sign_sticker_color text,  " +
							"sign_sticker_text text,  " +
							"sign_sticker_expiration_dt text,  " +

							"board_notice integer,  " +
							"board_schedule integer,  " +
							"board_timeline integer,  " +
							"board_timeline_push integer,  " +
							"board_not_use_nor_category integer,  " +
							"board_not_use_def_timeline integer,  " +//전체 게시판 - 기본게시판 (공지사항, 일정) 사용안함
							"board_not_use_open_article integer,  " +//전체 게시판 - 공개글작성 사용안함 (관리자만 글작성)
							"board_update_dt text,  " +//전체 게시판 - board 업데이트된 시간. 구분자 필요해서

							"desc text,  " +
							"url text,  " +
							"dn_url text,  " +
							"ip text,  " +
							"isPrivate integer,  " +
							"opened integer,  " + //잠금 0: 미승인 1: 공개 2: 잠금
							"access text,  " +
							"auth_call_only integer,  " +

							"subscription_type text,  " +
							"subscription_pay_day integer,  " +
							"expiration_dt text,  " +
							"ex_report_d30 integer,  " +
							"ex_report_d15 integer,  " +
							"ex_report_d7 integer,  " +
							"ex_report_d1 integer,  " +
							"ex_report_d0 integer,  " +
							"reg_state integer,  " + //가입 대기중 상태 서버비교시 사용

							"reg_dt text,  " +
							"update_dt text,  " +
							"agree text,  " +
							"admin integer default 0,  " +
							"department_admin integer default 0,  " +
							"email_auth text,  " +
							"deleted_group_dt text,  " +
							"new_flag integer default 0,  " +
							"user_policy_shown_org integer default 0,  " +


							"group_user_name text,  " +
							"group_user_id text,  " +
							"group_user_user_id text,  " +
							"group_user_agree integer default 0,  " +
							"group_user_admin integer default 0,  " +
							"group_user_department_admin integer default 0,  " +

							"group_user_policy_shown_org integer default 0,  " +
							"group_user_oicall_enabled integer default 0,  " +
							"group_user_oicall_remaining_sec integer,  " +
							"group_user_email text,  " +
							"group_user_introduce text,  " +
							"group_user_expire_dt text,  " +

							"group_user_parking_phone_state text,  " +
							"group_user_parking_phone_safe_phone_e164 text,  " +
							"group_user_parking_phone_recv_phone_e164 text,  " +
							"group_user_parking_phone_car_num text,  " +
							"group_user_parking_phone_car_4digit text,  " +

							"group_user_photo_url text,  " +
							"group_user_photo_thumb_url text,  " +

							"group_user_is_guest integer default 0,  " +
							"group_user_departments text,  " +

							"group_user_reg_no text,  " +
							"group_user_level text,  " +
							"group_user_etc0 text,  " +
							"group_user_etc1 text,  " +
							"group_user_etc2 text,  " +
							"group_user_etc3 text,  " +
							"group_user_reg_dt text,  " +
							"group_user_agree_dt text,  " +

							"do_not_push_notice integer default 0,  " +
							"do_not_push_schedule integer default 0,  " +
							"do_not_push_timeline integer default 0,  " +
							"do_not_push_notitalk integer default 0,  " +

							"group_oicall_enabled integer default 0,  " +
							"group_oicall_remaining_sec integer,  " +
							"group_oicall_update_dt text,  " +
							"usage_id text,  " +
							"usage_ref_id,  " +
							"usage_cash_free text,  " +
							"usage_cash_paid text,  " +
							"usage_user_free integer,  " +
							"usage_user_paid integer,  " +
							"usage_update_dt text,  " +
							"ui_labels text,  " + // user info labels. json string
							"ui_hide_mobi_phone integer default 0,  " +
							"ui_hide_home integer default 1,  " +
							"ui_hide_birthday integer default 1,  " +
							"ui_hide_email integer default 1,  " +
							"ui_hide_sex integer default 1,  " +
							"ui_hide_reg_no integer default 1,  " +
							"ui_hide_level integer default 1,  " +
							"ui_hide_etc0 integer default 1,  " +
							"ui_hide_etc1 integer default 1,  " +
							"ui_hide_etc2 integer default 1,  " +
							"ui_hide_not_install_user integer default 0,  " +
							"show_chat_read_member integer default 0,  " +
							"show_qr_to_nor_members integer default 0,  " +

							"ui_enable_sub_admin integer,  " +
							"ui_disable_nor_chat integer,  " +
							"ui_disable_boom_chat integer,  " +
							"ui_disable_live_chat integer,  " +
							"disable_update_email integer,  " +
							"disable_update_name integer,  " +
							"disable_update_introduce integer,  " +
							"disable_update_home integer,  " +
							"disable_update_birthday integer,  " +
							"disable_update_sex integer,  " +
							"disable_update_reg_no integer,  " +
							"disable_update_level integer,  " +
							"disable_update_etc0 integer,  " +
							"disable_update_etc1 integer,  " +
							"disable_update_etc2 integer,  " +
							"enable_member_info_sex integer,  " +
							"enable_member_info_birthday integer,  " +
							"disable_button_chat_att_photo integer,  " +
							"disable_button_chat_run_camera integer,  " +
							"disable_button_chat_att_file integer,  " +
							"disable_button_article_att_photo integer,  " +
							"disable_button_article_run_camera integer,  " +
							"disable_button_article_att_file integer,  " +

							"open_notice_at_add integer default 0,  " +
							"open_schedule_at_add integer default 0,  " +
							"open_timeline_at_add integer default 0,  " +

							"request_join_sentence text,  " +//내 초대
							"request_join_show_banner integer default 0,  " +
							"request_join_enable_request integer default 0,  " +
							"request_join_email integer default 0,  " +
							"request_join_name integer default 1,  " +
							"request_join_mobi_phone integer default 1,  " +
							"request_join_home_addre integer default 0,  " +
							"request_join_sex integer default 0,  " +
							"request_join_birthday integer default 0,  " +
							"request_join_recommender integer default 0,  " +
							"request_join_department integer default 0,  " +//내 소속팀

							"request_join_reg_no integer default 0,  " +//내 기본 정보
							"request_join_level integer default 0,  " +
							"request_join_etc0 integer default 0,  " +
							"request_join_etc1 integer default 0,  " +
							"request_join_etc2 integer default 0,  " +


							"request_join_ei_email integer default 0,  " +//기업 초대
							"request_join_ei_name integer default 1,  " +
							"request_join_ei_mobi_phone integer default 1,  " +
							"request_join_ei_home_addre integer default 0,  " +
							"request_join_ei_sex integer default 0,  " +
							"request_join_ei_birthday integer default 0,  " +
							"request_join_ei_recommender integer default 0,  " +
							"request_join_ei_department integer default 0,  " +//기업 소속팀

							"request_join_ei_reg_no integer default 0,  " +//기업 기본 정보
							"request_join_ei_level integer default 0,  " +
							"request_join_ei_etc0 integer default 0,  " +
							"request_join_ei_etc1 integer default 0,  " +
							"request_join_ei_etc2 integer default 0,  " +


							"request_join_auto_approval integer default 0,  " +
							"request_is_waiting integer default 0,  " +


							"license_key text,  " +
							"license_name text,  " +
							"license_max_users integer,  " +
							"license_max_guests integer,  " +
							"license_reg_dt text,  " +
							"license_expire_dt text,  " +

							"product_enabled integer,  " +
							"product_expiration_dt text,  " +
							"product_update_dt text,  " +
							"mini_enabled integer,  " +
							"mini_update_dt text,  " +
							"emergency_noti_enabled integer,  " +
							"emergency_noti_update_dt text,  " +//is not used

							"permission_user_schedule integer default 0,  " +
							"permission_department_admin_schedule integer default 1  " +

							");");

					db.execSQL(" create index if not exists _group_index on _group (group_id, type, style);");

					// agree_dt is already part of the step 42 group_user definition.
					addColumnInTable(db, "group_user", "agree_dt", " text ");

					break;

				case 62:
					// This step only sets the flag. The rebuild runs after the switch.
					recreateGroupTable = true;
					break;

				case 63://cert(본인인증), 투표.
					// The cert index on account_id is not unique, so one account can have more
					// than one cert row.
					db.execSQL(" create table if not exists cert (  " +
							"_id integer primary key autoincrement,  " +
							"account_id text,  " +
							"org_type text,  " +
							"enc_msg text,  " +
							"cert_num text,  " +
							"date text,  " +
							"ci text,  " +
							"di text,  " +
							"tel_no text,  " +
							"tel_com_cd text,  " +
							"birthday text,  " +
							"nation text,  " +
							"sex text,  " +
							"name text,  " +
							"result text,  " +
							"cert_met text,  " +
							"ip text,  " +
							"m_name text,  " +
							"m_birthDay text,  " +
							"m_gender text,  " +
							"plus_info text  " +
							");");
					db.execSQL(" create index if not exists cert_index on cert (account_id);");

					// In "default ac", SQLite takes the bare word as a text literal, so show_stats
					// defaults to that text. selectable_count defaults to 1 and auto_report to 0
					// for rows inserted without them.
					db.execSQL(" create table if not exists chat_poll (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"party_id text,  " +
							"room_id text,  " +
							"chat_id text,  " +
							"poll_id text,  " +
							"type text,  " +
							"state text,  " +

							"creator_id text,  " +
							"creator_name text,  " +
							"creator_photo_thumb_url text,  " +

							"profile_name text,  " +
							"profile_photo_thumb_url text,  " +

							"subject text,  " +
							"start_dt text,  " +
							"end_dt text,  " +
							"ender_id text,  " +
							"selectable_count integer default 1,  " +
							"show_stats text default ac,  " +
							"secret integer,  " + //(value 0 or 1) required when sending
							"open_member integer,  " + //(value 0 or 1) required when sending
							"retryable integer,  " + //(value 0 or 1) required when sending
							"one_vote_per_household integer,  " + //(value 0 or 1) required when sending

							"auto_report integer default 0,  " +
							"auto_report_state text,  " + // IDLE, READY, COMPLETE

							"i_selected integer,  " +
							"manually_report_desc text,  " + // admin_can_manually_report 일 때 사용
							"winner_item_ids text,  " +

							"total_member_count integer,  " +
							"total_poll_count integer,  " +
							"total_household_count integer,  " +


							"reg_dt text,  " +
							"update_dt text,  " +
							"deleted integer  " +
							"); ");
					// A poll is found either by message position (group_id, room_id, chat_id) or
					// directly by poll_id. Neither index is unique.
					db.execSQL(" create index if not exists chat_poll_index on  chat_poll (group_id, room_id, chat_id); ");
					db.execSQL(" create index if not exists chat_poll_index1 on  chat_poll (poll_id); ");

					db.execSQL(" create table if not exists chat_poll_item (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"party_id text,  " +
							"room_id text,  " +
							"chat_id text,  " +
							"poll_id text,  " +
							"poll_item_id text,  " +

							"value text,  " +
							"poll_count integer,  " +
							"i_selected integer default 0,  " +

							"file_name text,  " +
							"file_url text,  " +
							"file_width integer,  " +
							"file_height integer,  " +
							"file_size text,  " +

							"file_thumb_url text,  " +
							"file_thumb_width integer,  " +
							"file_thumb_height integer,  " +

							"reg_dt text  " +

							"); ");
					// Poll items are found by message and poll, or directly by poll_item_id.
					db.execSQL(" create index if not exists chat_poll_item_index on  chat_poll_item (group_id, room_id, chat_id, poll_id); ");
					db.execSQL(" create index if not exists chat_poll_item_index1 on  chat_poll_item (poll_item_id); ");

					db.execSQL(" create table if not exists chat_winner_item (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"party_id text,  " +
							"room_id text,  " +
							"chat_id text,  " +
							"poll_id text,  " +
							"winner_item_id text,  " +

							"value text,  " +

							"file_thumb_url text,  " +
							"file_thumb_width integer,  " +
							"file_thumb_height integer,  " +

							"reg_dt text  " +

							"); ");
					// Winner items follow the same two lookups as poll items: by message and poll,
					// or by winner_item_id.
					db.execSQL(" create index if not exists chat_winner_item_index on  chat_winner_item (group_id, room_id, chat_id, poll_id); ");
					db.execSQL(" create index if not exists chat_winner_item_index1 on  chat_winner_item (winner_item_id); ");

					// The _group rebuild for this step runs after the three poll tables are
					// created.
					recreateGroupTable = true;
					break;

				case 64://발송구분값 추가
					// This inline rebuild empties _group with the same column list.
					db.execSQL("DROP TABLE IF EXISTS _group");
					db.execSQL("DROP INDEX IF EXISTS _group_index");
					db.execSQL(" create table if not exists _group (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"type text,  " +
							"style text,  " +

							"category text,  " +
							"creator_id text,  " +
							"owner_id text,  " +
							"group_code text,  " +

							"name text,  " +
							"lower_name text,  " +

							"taxpayer_id_num text,  " +
							"business_type text,  " +
							"business_item text,  " +

							"office_post_code text,  " +
							"office_addr text,  " +
							"office_lower_addr text,  " +
							"office_tel_e164 text,  " +

							"photo_pattern_name text,  " +
							"photo_url text,  " +
							"photo_thumb_url text,  " +
							"photo_width integer,  " +
							"photo_height integer,  " +
							"photo_thumb_width integer,  " +
							"photo_thumb_height integer,  " +
							"photo_large_url text,  " +
							"photo_large_size text,  " +

							"sign_flag_visible integer,  " +
							"sign_flag_name text,  " +
							"sign_flag_expiration_dt text,  " +
							"sign_sticker_visible integer,  " +
							"sign_sticker_bg_color text,  " +
							"sign_sticker_color text,  " +
							"sign_sticker_text text,  " +
							"sign_sticker_expiration_dt text,  " +

							"board_notice integer,  " +
							"board_schedule integer,  " +
							"board_timeline integer,  " +
							"board_timeline_push integer,  " +
							"board_not_use_nor_category integer,  " +
							"board_not_use_def_timeline integer,  " +//전체 게시판 - 기본게시판 (공지사항, 일정) 사용안함
							"board_not_use_open_article integer,  " +//전체 게시판 - 공개글작성 사용안함 (관리자만 글작성)
							"board_update_dt text,  " +//전체 게시판 - board 업데이트된 시간. 구분자 필요해서

							"desc text,  " +
							"url text,  " +
							"dn_url text,  " +
							"ip text,  " +
							"isPrivate integer,  " +
							"opened integer,  " + //잠금 0: 미승인 1: 공개 2: 잠금
							"access text,  " +
							"auth_call_only integer,  " +

							"subscription_type text,  " +
							"subscription_pay_day integer,  " +
							"expiration_dt text,  " +
							"ex_report_d30 integer,  " +
							"ex_report_d15 integer,  " +
							"ex_report_d7 integer,  " +
							"ex_report_d1 integer,  " +
							"ex_report_d0 integer,  " +
							"reg_state integer,  " + //가입 대기중 상태 서버비교시 사용

							"reg_dt text,  " +
							"update_dt text,  " +
							"agree text,  " +
							"admin integer default 0,  " +
							"department_admin integer default 0,  " +
							"email_auth text,  " +
							"deleted_group_dt text,  " +
							"new_flag integer default 0,  " +
							"user_policy_shown_org integer default 0,  " +


							"group_user_name text,  " +
							"group_user_id text,  " +
							"group_user_user_id text,  " +
							"group_user_agree integer default 0,  " +
							"group_user_admin integer default 0,  " +
							"group_user_department_admin integer default 0,  " +

							"group_user_policy_shown_org integer default 0,  " +
							"group_user_oicall_enabled integer default 0,  " +
							"group_user_oicall_remaining_sec integer,  " +
							"group_user_email text,  " +
							"group_user_introduce text,  " +
							"group_user_expire_dt text,  " +

							"group_user_parking_phone_state text,  " +
							"group_user_parking_phone_safe_phone_e164 text,  " +
							"group_user_parking_phone_recv_phone_e164 text,  " +
							"group_user_parking_phone_car_num text,  " +
							"group_user_parking_phone_car_4digit text,  " +

							"group_user_photo_url text,  " +
							"group_user_photo_thumb_url text,  " +

							"group_user_is_guest integer default 0,  " +
							"group_user_departments text,  " +

							"group_user_reg_no text,  " +
							"group_user_level text,  " +
							"group_user_etc0 text,  " +
							"group_user_etc1 text,  " +
							"group_user_etc2 text,  " +
							"group_user_etc3 text,  " +
							"group_user_reg_dt text,  " +
							"group_user_agree_dt text,  " +

							"do_not_push_notice integer default 0,  " +
							"do_not_push_schedule integer default 0,  " +
							"do_not_push_timeline integer default 0,  " +
							"do_not_push_notitalk integer default 0,  " +

							"group_oicall_enabled integer default 0,  " +
							"group_oicall_remaining_sec integer,  " +
							"group_oicall_update_dt text,  " +
							"usage_id text,  " +
							"usage_ref_id,  " +
							"usage_cash_free text,  " +
							"usage_cash_paid text,  " +
							"usage_user_free integer,  " +
							"usage_user_paid integer,  " +
							"usage_update_dt text,  " +
							"ui_labels text,  " + // user info labels. json string
							"ui_hide_mobi_phone integer default 0,  " +
							"ui_hide_home integer default 1,  " +
							"ui_hide_birthday integer default 1,  " +
							"ui_hide_email integer default 1,  " +
							"ui_hide_sex integer default 1,  " +
							"ui_hide_reg_no integer default 1,  " +
							"ui_hide_level integer default 1,  " +
							"ui_hide_etc0 integer default 1,  " +
							"ui_hide_etc1 integer default 1,  " +
							"ui_hide_etc2 integer default 1,  " +
							"ui_hide_not_install_user integer default 0,  " +
							"show_chat_read_member integer default 0,  " +
							"show_qr_to_nor_members integer default 0,  " +

							"ui_enable_sub_admin integer,  " +
							"ui_disable_nor_chat integer,  " +
							"ui_disable_boom_chat integer,  " +
							"ui_disable_live_chat integer,  " +
							"disable_update_email integer,  " +
							"disable_update_name integer,  " +
							"disable_update_introduce integer,  " +
							"disable_update_home integer,  " +
							"disable_update_birthday integer,  " +
							"disable_update_sex integer,  " +
							"disable_update_reg_no integer,  " +
							"disable_update_level integer,  " +
							"disable_update_etc0 integer,  " +
							"disable_update_etc1 integer,  " +
							"disable_update_etc2 integer,  " +
							"enable_member_info_sex integer,  " +
							"enable_member_info_birthday integer,  " +
							"disable_button_chat_att_photo integer,  " +
							"disable_button_chat_run_camera integer,  " +
							"disable_button_chat_att_file integer,  " +
							"disable_button_article_att_photo integer,  " +
							"disable_button_article_run_camera integer,  " +
							"disable_button_article_att_file integer,  " +

							"open_notice_at_add integer default 0,  " +
							"open_schedule_at_add integer default 0,  " +
							"open_timeline_at_add integer default 0,  " +

							"request_join_sentence text,  " +//내 초대
							"request_join_show_banner integer default 0,  " +
							"request_join_enable_request integer default 0,  " +
							"request_join_email integer default 0,  " +
							"request_join_name integer default 1,  " +
							"request_join_mobi_phone integer default 1,  " +
							"request_join_home_addre integer default 0,  " +
							"request_join_sex integer default 0,  " +
							"request_join_birthday integer default 0,  " +
							"request_join_recommender integer default 0,  " +
							"request_join_department integer default 0,  " +//내 소속팀

							"request_join_reg_no integer default 0,  " +//내 기본 정보
							"request_join_level integer default 0,  " +
							"request_join_etc0 integer default 0,  " +
							"request_join_etc1 integer default 0,  " +
							"request_join_etc2 integer default 0,  " +


							"request_join_ei_email integer default 0,  " +//기업 초대
							"request_join_ei_name integer default 1,  " +
							"request_join_ei_mobi_phone integer default 1,  " +
							"request_join_ei_home_addre integer default 0,  " +
							"request_join_ei_sex integer default 0,  " +
							"request_join_ei_birthday integer default 0,  " +
							"request_join_ei_recommender integer default 0,  " +
							"request_join_ei_department integer default 0,  " +//기업 소속팀

							"request_join_ei_reg_no integer default 0,  " +//기업 기본 정보
							"request_join_ei_level integer default 0,  " +
							"request_join_ei_etc0 integer default 0,  " +
							"request_join_ei_etc1 integer default 0,  " +
							"request_join_ei_etc2 integer default 0,  " +


							"request_join_auto_approval integer default 0,  " +
							"request_is_waiting integer default 0,  " +


							"license_key text,  " +
							"license_name text,  " +
							"license_max_users integer,  " +
							"license_max_guests integer,  " +
							"license_reg_dt text,  " +
							"license_expire_dt text,  " +

							"product_enabled integer,  " +
							"product_expiration_dt text,  " +
							"product_update_dt text,  " +
							"mini_enabled integer,  " +
							"mini_update_dt text,  " +
							"emergency_noti_enabled integer,  " +
							"emergency_noti_update_dt text,  " +//is not used

							"permission_user_schedule integer default 0,  " +
							"permission_department_admin_schedule integer default 1  " +

							");");
					db.execSQL(" create index if not exists _group_index on _group (group_id, type, style);");
					// chat_msg already has the style columns if it was rebuilt at step 53.
					addColumnInTable(db,"chat_msg","style_category"," text ");
					addColumnInTable(db,"chat_msg","style_title"," text ");
					break;

				case 65://schedule alone id
					// This inline rebuild empties _group with the same column list.
					db.execSQL("DROP TABLE IF EXISTS _group");
					db.execSQL("DROP INDEX IF EXISTS _group_index");
					db.execSQL(" create table if not exists _group (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"type text,  " +
							"style text,  " +

							"category text,  " +
							"creator_id text,  " +
							"owner_id text,  " +
							"group_code text,  " +

							"name text,  " +
							"lower_name text,  " +

							"taxpayer_id_num text,  " +
							"business_type text,  " +
							"business_item text,  " +

							"office_post_code text,  " +
							"office_addr text,  " +
							"office_lower_addr text,  " +
							"office_tel_e164 text,  " +

							"photo_pattern_name text,  " +
							"photo_url text,  " +
							"photo_thumb_url text,  " +
							"photo_width integer,  " +
							"photo_height integer,  " +
							"photo_thumb_width integer,  " +
							"photo_thumb_height integer,  " +
							"photo_large_url text,  " +
							"photo_large_size text,  " +

							"sign_flag_visible integer,  " +
							"sign_flag_name text,  " +
							"sign_flag_expiration_dt text,  " +
							"sign_sticker_visible integer,  " +
							"sign_sticker_bg_color text,  " +
							"sign_sticker_color text,  " +
							"sign_sticker_text text,  " +
							"sign_sticker_expiration_dt text,  " +

							"board_notice integer,  " +
							"board_schedule integer,  " +
							"board_timeline integer,  " +
							"board_timeline_push integer,  " +
							"board_not_use_nor_category integer,  " +
							"board_not_use_def_timeline integer,  " +//전체 게시판 - 기본게시판 (공지사항, 일정) 사용안함
							"board_not_use_open_article integer,  " +//전체 게시판 - 공개글작성 사용안함 (관리자만 글작성)
							"board_update_dt text,  " +//전체 게시판 - board 업데이트된 시간. 구분자 필요해서

							"desc text,  " +
							"url text,  " +
							"dn_url text,  " +
							"ip text,  " +
							"isPrivate integer,  " +
							"opened integer,  " + //잠금 0: 미승인 1: 공개 2: 잠금
							"access text,  " +
							"auth_call_only integer,  " +

							"subscription_type text,  " +
							"subscription_pay_day integer,  " +
							"expiration_dt text,  " +
							"ex_report_d30 integer,  " +
							"ex_report_d15 integer,  " +
							"ex_report_d7 integer,  " +
							"ex_report_d1 integer,  " +
							"ex_report_d0 integer,  " +
							"reg_state integer,  " + //가입 대기중 상태 서버비교시 사용

							"reg_dt text,  " +
							"update_dt text,  " +
							"agree text,  " +
							"admin integer default 0,  " +
							"department_admin integer default 0,  " +
							"email_auth text,  " +
							"deleted_group_dt text,  " +
							"new_flag integer default 0,  " +
							"user_policy_shown_org integer default 0,  " +


							"group_user_name text,  " +
							"group_user_id text,  " +
							"group_user_user_id text,  " +
							"group_user_agree integer default 0,  " +
							"group_user_admin integer default 0,  " +
							"group_user_department_admin integer default 0,  " +

							"group_user_policy_shown_org integer default 0,  " +
							"group_user_oicall_enabled integer default 0,  " +
							"group_user_oicall_remaining_sec integer,  " +
							"group_user_email text,  " +
							"group_user_introduce text,  " +
							"group_user_expire_dt text,  " +

							"group_user_parking_phone_state text,  " +
							"group_user_parking_phone_safe_phone_e164 text,  " +
							"group_user_parking_phone_recv_phone_e164 text,  " +
							"group_user_parking_phone_car_num text,  " +
							"group_user_parking_phone_car_4digit text,  " +

							"group_user_photo_url text,  " +
							"group_user_photo_thumb_url text,  " +

							"group_user_is_guest integer default 0,  " +
							"group_user_departments text,  " +

							"group_user_reg_no text,  " +
							"group_user_level text,  " +
							"group_user_etc0 text,  " +
							"group_user_etc1 text,  " +
							"group_user_etc2 text,  " +
							"group_user_etc3 text,  " +
							"group_user_reg_dt text,  " +
							"group_user_agree_dt text,  " +

							"do_not_push_notice integer default 0,  " +
							"do_not_push_schedule integer default 0,  " +
							"do_not_push_timeline integer default 0,  " +
							"do_not_push_notitalk integer default 0,  " +

							"group_oicall_enabled integer default 0,  " +
							"group_oicall_remaining_sec integer,  " +
							"group_oicall_update_dt text,  " +
							"usage_id text,  " +
							"usage_ref_id,  " +
							"usage_cash_free text,  " +
							"usage_cash_paid text,  " +
							"usage_user_free integer,  " +
							"usage_user_paid integer,  " +
							"usage_update_dt text,  " +
							"ui_labels text,  " + // user info labels. json string
							"ui_hide_mobi_phone integer default 0,  " +
							"ui_hide_home integer default 1,  " +
							"ui_hide_birthday integer default 1,  " +
							"ui_hide_email integer default 1,  " +
							"ui_hide_sex integer default 1,  " +
							"ui_hide_reg_no integer default 1,  " +
							"ui_hide_level integer default 1,  " +
							"ui_hide_etc0 integer default 1,  " +
							"ui_hide_etc1 integer default 1,  " +
							"ui_hide_etc2 integer default 1,  " +
							"ui_hide_not_install_user integer default 0,  " +
							"show_chat_read_member integer default 0,  " +
							"show_qr_to_nor_members integer default 0,  " +

							"ui_enable_sub_admin integer,  " +
							"ui_disable_nor_chat integer,  " +
							"ui_disable_boom_chat integer,  " +
							"ui_disable_live_chat integer,  " +
							"disable_update_email integer,  " +
							"disable_update_name integer,  " +
							"disable_update_introduce integer,  " +
							"disable_update_home integer,  " +
							"disable_update_birthday integer,  " +
							"disable_update_sex integer,  " +
							"disable_update_reg_no integer,  " +
							"disable_update_level integer,  " +
							"disable_update_etc0 integer,  " +
							"disable_update_etc1 integer,  " +
							"disable_update_etc2 integer,  " +
							"enable_member_info_sex integer,  " +
							"enable_member_info_birthday integer,  " +
							"disable_button_chat_att_photo integer,  " +
							"disable_button_chat_run_camera integer,  " +
							"disable_button_chat_att_file integer,  " +
							"disable_button_article_att_photo integer,  " +
							"disable_button_article_run_camera integer,  " +
							"disable_button_article_att_file integer,  " +

							"open_notice_at_add integer default 0,  " +
							"open_schedule_at_add integer default 0,  " +
							"open_timeline_at_add integer default 0,  " +

							"request_join_sentence text,  " +//내 초대
							"request_join_show_banner integer default 0,  " +
							"request_join_enable_request integer default 0,  " +
							"request_join_email integer default 0,  " +
							"request_join_name integer default 1,  " +
							"request_join_mobi_phone integer default 1,  " +
							"request_join_home_addre integer default 0,  " +
							"request_join_sex integer default 0,  " +
							"request_join_birthday integer default 0,  " +
							"request_join_recommender integer default 0,  " +
							"request_join_department integer default 0,  " +//내 소속팀

							"request_join_reg_no integer default 0,  " +//내 기본 정보
							"request_join_level integer default 0,  " +
							"request_join_etc0 integer default 0,  " +
							"request_join_etc1 integer default 0,  " +
							"request_join_etc2 integer default 0,  " +


							"request_join_ei_email integer default 0,  " +//기업 초대
							"request_join_ei_name integer default 1,  " +
							"request_join_ei_mobi_phone integer default 1,  " +
							"request_join_ei_home_addre integer default 0,  " +
							"request_join_ei_sex integer default 0,  " +
							"request_join_ei_birthday integer default 0,  " +
							"request_join_ei_recommender integer default 0,  " +
							"request_join_ei_department integer default 0,  " +//기업 소속팀

							"request_join_ei_reg_no integer default 0,  " +//기업 기본 정보
							"request_join_ei_level integer default 0,  " +
							"request_join_ei_etc0 integer default 0,  " +
							"request_join_ei_etc1 integer default 0,  " +
							"request_join_ei_etc2 integer default 0,  " +


							"request_join_auto_approval integer default 0,  " +
							"request_is_waiting integer default 0,  " +


							"license_key text,  " +
							"license_name text,  " +
							"license_max_users integer,  " +
							"license_max_guests integer,  " +
							"license_reg_dt text,  " +
							"license_expire_dt text,  " +

							"product_enabled integer,  " +
							"product_expiration_dt text,  " +
							"product_update_dt text,  " +
							"mini_enabled integer,  " +
							"mini_update_dt text,  " +
							"emergency_noti_enabled integer,  " +
							"emergency_noti_update_dt text,  " +//is not used

							"permission_user_schedule integer default 0,  " +
							"permission_department_admin_schedule integer default 1  " +

							");");
					db.execSQL(" create index if not exists _group_index on _group (group_id, type, style);");

					//schedule alone id added.
					addColumnInTable(db, "schedules","alone_id", " text ");

					//holiday_table
					db.execSQL(" create table if not exists holiday_table (  " +
							"_id integer primary key autoincrement,  " +
							"holiday_table_id text,  " +
							"region_code text,  " +
							"repeat integer,  " +
							"name text,  " +
							"lower_name text,  " +
							"begin_date text,  " +
							"end_date text,  " +
							"deleted integer,  " +
							"reg_dt text,  " +
							"update_dt text  " +
							"); ");
					// holiday_table is looked up by holiday_table_id. The index is not unique.
					db.execSQL(" create index if not exists holiday_table_index on holiday_table (holiday_table_id) ");

					//holiday_table_sync_dt
					db.execSQL(" create table if not exists holiday_table_sync_dt (  " +
							"_id integer primary key autoincrement,  " +
							"sync_dt text  " +
							"); ");

					//chat_msg 긴급공지(meta.e 값 받는 용도)
					addColumnInTable(db, "chat_msg", "meta_emergency", " integer default 0");

					//카테고리 정렬 기능 추가(_order column 추가)
					addColumnInTable(db, "category", "_order", " integer default 0");

					// This runs after schedules has gained alone_id.
					resetScheduleSyncDate(db);

					break;

				case 66:
					//지도 위치 정보 테이블 추가.
					db.execSQL(" create table if not exists _map (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"party_id text,  " +
							"article_id text,  " +
							"map_id text,  " +
							"center text,  " +
							"zoom text,  " +
							"mapType text,  " +
							"address text,  " +
							"static_url text,  " +
							"reg_dt text  " +
							"); ");
					// Map rows are found by (group_id, party_id, article_id) or by article_id
					// alone.
					db.execSQL(" create index if not exists _map_index on _map (group_id, party_id, article_id) ");
					db.execSQL(" create index if not exists _map_index1 on _map (article_id) ");

					//지도정보 추가
					addColumnInTable(db,"chat_msg","map_center"," text ");
					// chat_msg already has the map columns if it was rebuilt at step 53.
					addColumnInTable(db,"chat_msg","map_zoom"," text ");
					addColumnInTable(db,"chat_msg","map_address"," text ");
					addColumnInTable(db,"chat_msg","map_static_url"," text ");
					addColumnInTable(db,"chat_msg","map_reg_dt"," text ");

					break;

				case 67:
					// _group, request_join_group, banner_group and group_usage are all dropped
					// together here and recreated empty below.
					db.execSQL("DROP TABLE IF EXISTS _group");
					db.execSQL("DROP INDEX IF EXISTS _group_index");

					db.execSQL("DROP TABLE IF EXISTS request_join_group");
					db.execSQL("DROP INDEX IF EXISTS request_join_group_index");

					db.execSQL("DROP TABLE IF EXISTS banner_group");
					db.execSQL("DROP INDEX IF EXISTS banner_group_index");

					db.execSQL("DROP TABLE IF EXISTS group_usage");
					db.execSQL("DROP INDEX IF EXISTS group_usage_index");

					db.execSQL(" create table if not exists _group (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"type text,  " +
							"style text,  " +

							"category text,  " +
							"creator_id text,  " +
							"owner_id text,  " +
							"group_code text,  " +

							"name text,  " +
							"lower_name text,  " +

							"taxpayer_id_num text,  " +
							"business_type text,  " +
							"business_item text,  " +

							"office_post_code text,  " +
							"office_addr text,  " +
							"office_lower_addr text,  " +
							"office_tel_e164 text,  " +

							"photo_pattern_name text,  " +
							"photo_url text,  " +
							"photo_thumb_url text,  " +
							"photo_width integer,  " +
							"photo_height integer,  " +
							"photo_thumb_width integer,  " +
							"photo_thumb_height integer,  " +
							"photo_large_url text,  " +
							"photo_large_size text,  " +

							"sign_flag_visible integer,  " +
							"sign_flag_name text,  " +
							"sign_flag_expiration_dt text,  " +
							"sign_sticker_visible integer,  " +
							"sign_sticker_bg_color text,  " +
							"sign_sticker_color text,  " +
							"sign_sticker_text text,  " +
							"sign_sticker_expiration_dt text,  " +

							"board_notice integer,  " +
							"board_schedule integer,  " +
							"board_timeline integer,  " +
							"board_timeline_push integer,  " +
							"board_not_use_nor_category integer,  " +
							"board_not_use_def_timeline integer,  " +//전체 게시판 - 기본게시판 (공지사항, 일정) 사용안함
							"board_not_use_open_article integer,  " +//전체 게시판 - 공개글작성 사용안함 (관리자만 글작성)
							"board_update_dt text,  " +//전체 게시판 - board 업데이트된 시간. 구분자 필요해서

							"desc text,  " +
							"url text,  " +
							"dn_url text,  " +
							"ip text,  " +
							"isPrivate integer,  " +
							"opened integer,  " + //잠금 0: 미승인 1: 공개 2: 잠금
							"access text,  " +
							"auth_call_only integer,  " +

							"subscription_type text,  " +
							"subscription_pay_day integer,  " +
							"expiration_dt text,  " +
							"ex_report_d30 integer,  " +
							"ex_report_d15 integer,  " +
							"ex_report_d7 integer,  " +
							"ex_report_d1 integer,  " +
							"ex_report_d0 integer,  " +
							"reg_state integer,  " + //가입 대기중 상태 서버비교시 사용

							"reg_dt text,  " +
							"update_dt text,  " +
							"agree text,  " +
							"admin integer default 0,  " +
							"department_admin integer default 0,  " +
							"email_auth text,  " +
							"deleted_group_dt text,  " +
							"new_flag integer default 0,  " +
							"user_policy_shown_org integer default 0,  " +


							"group_user_name text,  " +
							"group_user_id text,  " +
							"group_user_user_id text,  " +
							"group_user_agree integer default 0,  " +
							"group_user_admin integer default 0,  " +
							"group_user_department_admin integer default 0,  " +

							"group_user_policy_shown_org integer default 0,  " +
							"group_user_oicall_enabled integer default 0,  " +
							"group_user_oicall_remaining_sec integer,  " +
							"group_user_email text,  " +
							"group_user_introduce text,  " +
							"group_user_expire_dt text,  " +

							"group_user_parking_phone_state text,  " +
							"group_user_parking_phone_safe_phone_e164 text,  " +
							"group_user_parking_phone_recv_phone_e164 text,  " +
							"group_user_parking_phone_car_num text,  " +
							"group_user_parking_phone_car_4digit text,  " +

							"group_user_photo_url text,  " +
							"group_user_photo_thumb_url text,  " +

							"group_user_is_guest integer default 0,  " +
							"group_user_departments text,  " +

							"group_user_reg_no text,  " +
							"group_user_level text,  " +
							"group_user_etc0 text,  " +
							"group_user_etc1 text,  " +
							"group_user_etc2 text,  " +
							"group_user_etc3 text,  " +
							"group_user_reg_dt text,  " +
							"group_user_agree_dt text,  " +

							"do_not_push_notice integer default 0,  " +
							"do_not_push_schedule integer default 0,  " +
							"do_not_push_timeline integer default 0,  " +
							"do_not_push_notitalk integer default 0,  " +

							"group_oicall_enabled integer default 0,  " +
							"group_oicall_remaining_sec integer,  " +
							"group_oicall_update_dt text,  " +
							"usage_id text,  " +
							"usage_ref_id,  " +
							"usage_cash_free text,  " +
							"usage_cash_paid text,  " +
							"usage_user_free integer,  " +
							"usage_user_paid integer,  " +
							"usage_update_dt text,  " +
							"ui_labels text,  " + // user info labels. json string
							"ui_hide_mobi_phone integer default 0,  " +
							"ui_hide_home integer default 1,  " +
							"ui_hide_birthday integer default 1,  " +
							"ui_hide_email integer default 1,  " +
							"ui_hide_sex integer default 1,  " +
							"ui_hide_reg_no integer default 1,  " +
							"ui_hide_level integer default 1,  " +
							"ui_hide_etc0 integer default 1,  " +
							"ui_hide_etc1 integer default 1,  " +
							"ui_hide_etc2 integer default 1,  " +
							"ui_hide_not_install_user integer default 0,  " +
							"show_chat_read_member integer default 0,  " +
							"show_qr_to_nor_members integer default 0,  " +

							"ui_enable_sub_admin integer,  " +
							"ui_disable_nor_chat integer,  " +
							"ui_disable_boom_chat integer,  " +
							"ui_disable_live_chat integer,  " +
							"disable_update_email integer,  " +
							"disable_update_name integer,  " +
							"disable_update_introduce integer,  " +
							"disable_update_home integer,  " +
							"disable_update_birthday integer,  " +
							"disable_update_sex integer,  " +
							"disable_update_reg_no integer,  " +
							"disable_update_level integer,  " +
							"disable_update_etc0 integer,  " +
							"disable_update_etc1 integer,  " +
							"disable_update_etc2 integer,  " +
							"enable_member_info_sex integer,  " +
							"enable_member_info_birthday integer,  " +
							"disable_button_chat_att_photo integer,  " +
							"disable_button_chat_run_camera integer,  " +
							"disable_button_chat_att_file integer,  " +
							"disable_button_article_att_photo integer,  " +
							"disable_button_article_run_camera integer,  " +
							"disable_button_article_att_file integer,  " +

							"open_notice_at_add integer default 0,  " +
							"open_schedule_at_add integer default 0,  " +
							"open_timeline_at_add integer default 0,  " +

							"request_join_sentence text,  " +//내 초대
							"request_join_show_banner integer default 0,  " +
							"request_join_enable_request integer default 0,  " +
							"request_join_email integer default 0,  " +
							"request_join_name integer default 1,  " +
							"request_join_mobi_phone integer default 1,  " +
							"request_join_home_addre integer default 0,  " +
							"request_join_sex integer default 0,  " +
							"request_join_birthday integer default 0,  " +
							"request_join_recommender integer default 0,  " +
							"request_join_department integer default 0,  " +//내 소속팀

							"request_join_reg_no integer default 0,  " +//내 기본 정보
							"request_join_level integer default 0,  " +
							"request_join_etc0 integer default 0,  " +
							"request_join_etc1 integer default 0,  " +
							"request_join_etc2 integer default 0,  " +


							"request_join_ei_email integer default 0,  " +//기업 초대
							"request_join_ei_name integer default 1,  " +
							"request_join_ei_mobi_phone integer default 1,  " +
							"request_join_ei_home_addre integer default 0,  " +
							"request_join_ei_sex integer default 0,  " +
							"request_join_ei_birthday integer default 0,  " +
							"request_join_ei_recommender integer default 0,  " +
							"request_join_ei_department integer default 0,  " +//기업 소속팀

							"request_join_ei_reg_no integer default 0,  " +//기업 기본 정보
							"request_join_ei_level integer default 0,  " +
							"request_join_ei_etc0 integer default 0,  " +
							"request_join_ei_etc1 integer default 0,  " +
							"request_join_ei_etc2 integer default 0,  " +


							"request_join_auto_approval integer default 0,  " +
							"request_is_waiting integer default 0,  " +


							"license_key text,  " +
							"license_name text,  " +
							"license_max_users integer,  " +
							"license_max_guests integer,  " +
							"license_reg_dt text,  " +
							"license_expire_dt text,  " +

							"product_enabled integer,  " +
							"product_expiration_dt text,  " +
							"product_update_dt text,  " +
							"mini_enabled integer,  " +
							"mini_update_dt text,  " +
							"emergency_noti_enabled integer,  " +
							"emergency_noti_update_dt text,  " +//is not used

							"permission_user_schedule integer default 0,  " +
							"permission_department_admin_schedule integer default 1  " +

							");");

					db.execSQL(" create index if not exists _group_index on _group (group_id, type, style);");

					//request 테이블
					db.execSQL(" create table if not exists request_join_group (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"type text,  " +
							"category text,  " +
							"creator_id text,  " +
							"name text,  " +
							"lower_name text,  " +
							"taxpayer_id_num text,  " +
							"business_type text,  " +
							"business_item text,  " +
							"office_post_code text,  " +
							"office_addr text,  " +
							"office_lower_addr text,  " +
							"photo_pattern_name text,  " +
							"photo_url text,  " +
							"photo_thumb_url text,  " +
							"photo_width integer,  " +
							"photo_height integer,  " +
							"photo_thumb_width integer,  " +
							"photo_thumb_height integer,  " +
							"sign_flag_visible integer,  " +
							"sign_flag_name text,  " +
							"sign_flag_expiration_dt text,  " +
							"sign_sticker_visible integer,  " +
							"sign_sticker_bg_color text,  " +
							"sign_sticker_color text,  " +
							"sign_sticker_text text,  " +
							"sign_sticker_expiration_dt text,  " +
							"board_notice integer,  " +
							"board_schedule integer,  " +
							"board_timeline integer,  " +
							"board_not_use_nor_category integer,  " +
							"desc text,  " +
							"url text,  " +
							"dn_url text,  " +
							"ip text,  " +
							"isPrivate integer,  " +
							"subscription_type text,  " +
							"subscription_pay_day integer,  " +
							"expiration_dt text,  " +
							"ex_report_d30 integer,  " +
							"ex_report_d15 integer,  " +
							"ex_report_d7 integer,  " +
							"ex_report_d1 integer,  " +
							"ex_report_d0 integer,  " +
							"reg_state integer,  " +
							"reg_dt text,  " +
							"update_dt text,  " +
							"agree text,  " +
							"admin integer default 0,  " +
							"department_admin integer default 0,  " +
							"email_auth text,  " +
							"deleted_group_dt text,  " +
							"new_flag integer default 0,  " +
							"user_policy_shown_org integer default 0,  " +

							"group_user_id text,  " +
							"group_user_user_id text,  " +
							"group_user_agree integer default 0,  " +
							"group_user_admin integer default 0,  " +
							"group_user_department_admin integer default 0,  " +
							"group_user_policy_shown_org integer default 0,  " +
							"group_user_oicall_enabled integer default 0,  " +
							"group_user_oicall_remaining_sec integer,  " +
							"group_oicall_enabled integer default 0,  " +
							"group_oicall_remaining_sec integer,  " +
							"group_oicall_update_dt text,  " +
							"usage_id text,  " +
							"usage_ref_id,  " +
							"usage_cash_free text,  " +
							"usage_cash_paid text,  " +
							"usage_user_free text,  " +
							"usage_user_paid text,  " +
							"usage_update_dt text,  " +
							"ui_hide_mobi_phone integer default 0,  " +
							"ui_hide_home integer default 0,  " +
							"ui_hide_not_install_user integer default 0,  " +
							"open_notice_at_add integer default 0,  " +
							"open_schedule_at_add integer default 0,  " +
							"open_timeline_at_add integer default 0,  " +
							"request_join_show_banner integer default 0,  " +
							"request_join_enable_request integer default 0,  " +
							"request_join_email integer default 0,  " +
							"request_join_name integer default 0,  " +
							"request_join_mobi_phone integer default 0,  " +
							"request_join_home_addre integer default 0,  " +
							"request_join_sex integer default 0,  " +
							"request_join_birthday integer default 0,  " +
							"request_join_recommender integer default 0,  " +
							"request_join_auto_approval integer default 0,  " + //자동가입합니다.. --> 노상관.
							"request_is_waiting integer default 0  " +
							");");
					// The index on group_id is not unique.
					db.execSQL(" create index if not exists request_join_group_index on  request_join_group (group_id);");


					db.execSQL(" create table if not exists banner_group (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"type text,  " +
							"category text,  " +
							"creator_id text,  " +
							"name text,  " +
							"lower_name text,  " +
							"taxpayer_id_num text,  " +
							"business_type text,  " +
							"business_item text,  " +
							"office_post_code text,  " +
							"office_addr text,  " +
							"office_lower_addr text,  " +
							"photo_pattern_name text,  " +
							"photo_url text,  " +
							"photo_thumb_url text,  " +
							"photo_width integer,  " +
							"photo_height integer,  " +
							"photo_thumb_width integer,  " +
							"photo_thumb_height integer,  " +
							"sign_flag_visible integer,  " +
							"sign_flag_name text,  " +
							"sign_flag_expiration_dt text,  " +
							"sign_sticker_visible integer,  " +
							"sign_sticker_bg_color text,  " +
							"sign_sticker_color text,  " +
							"sign_sticker_text text,  " +
							"sign_sticker_expiration_dt text,  " +
							"board_notice integer,  " +
							"board_schedule integer,  " +
							"board_timeline integer,  " +
							"board_not_use_nor_category integer,  " +
							"desc text,  " +
							"url text,  " +
							"dn_url text,  " +
							"ip text,  " +
							"isPrivate integer,  " +
							"subscription_type text,  " +
							"subscription_pay_day integer,  " +
							"expiration_dt text,  " +
							"ex_report_d30 integer,  " +
							"ex_report_d15 integer,  " +
							"ex_report_d7 integer,  " +
							"ex_report_d1 integer,  " +
							"ex_report_d0 integer,  " +
							"reg_state integer,  " +
							"reg_dt text,  " +
							"update_dt text,  " +
							"agree text,  " +
							"admin integer default 0,  " +
							"department_admin integer default 0,  " +
							"email_auth text,  " +
							"deleted_group_dt text,  " +
							"new_flag integer default 0,  " +
							"user_policy_shown_org integer default 0,  " +

							"group_user_id text,  " +
							"group_user_user_id text,  " +
							"group_user_agree integer default 0,  " +
							"group_user_admin integer default 0,  " +
							"group_user_department_admin integer default 0,  " +
							"group_user_policy_shown_org integer default 0,  " +
							"group_user_oicall_enabled integer default 0,  " +
							"group_user_oicall_remaining_sec integer,  " +
							"group_oicall_enabled integer default 0,  " +
							"group_oicall_remaining_sec integer,  " +
							"group_oicall_update_dt text,  " +
							"usage_id text,  " +
							"usage_ref_id,  " +
							"usage_cash_free text,  " +
							"usage_cash_paid text,  " +
							"usage_user_free text,  " +
							"usage_user_paid text,  " +
							"usage_update_dt text,  " +
							"ui_hide_mobi_phone integer default 0,  " +
							"ui_hide_not_install_user integer default 0,  " +
							"open_notice_at_add integer default 0,  " +
							"open_schedule_at_add integer default 0,  " +
							"open_timeline_at_add integer default 0,  " +
							"request_join_show_banner integer default 0,  " +
							"request_join_enable_request integer default 0,  " +
							"request_join_email integer default 0,  " +
							"request_join_name integer default 0,  " +
							"request_join_mobi_phone integer default 0,  " +
							"request_join_home_addre integer default 0,  " +
							"request_join_sex integer default 0,  " +
							"request_join_birthday integer default 0,  " +
							"request_join_recommender integer default 0,  " +
							"request_join_auto_approval integer default 0,  " +
							"request_is_waiting integer default 0,  " +
							"enabled_request_join_group_count integer  " +
							");");
					db.execSQL(" create index if not exists banner_group_index on  banner_group (group_id);");


					// group_usage holds usage figures in its own table, while _group still keeps
					// its own usage_* columns alongside it.
					db.execSQL(" create table if not exists group_usage (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"group_usage_id text,  " +
							"group_usage_ref_id text,  " +
							"group_usage_cash_free text,  " +
							"group_usage_cash_paid text,  " +
							"group_usage_user_free text,  " +
							"group_usage_user_paid text,  " +
							"group_usage_update_dt text  " +
							");");
					db.execSQL(" create index if not exists group_usage_index on group_usage (group_id, group_usage_id);");
					break;

				case 68://oidriver
					// account_id is unique, so at most one oidriver row exists per account. A
					// plain insert for an account that already has a row is rejected.
					db.execSQL(" create table if not exists oidriver (  " +
							"_id integer primary key autoincrement,  " +
							"account_id text unique,  " +
							"enabled integer,  " +
							"mileage text,  " +
							"center text,  " +
							"address text,  " +
							"poi_area_1 text,  " +
							"poi_area_2 text,  " +
							"poi_area_3 text,  " +
							"poi_area_4 text,  " +
							"poi_poi text,  " +
							"poi_lat text,  " +
							"poi_lng text  " +
							"); ");
					db.execSQL(" create index if not exists oidriver_index on oidriver (account_id) ");

					db.execSQL(" create table if not exists oidriver_phone (  " +
							"_id integer primary key autoincrement,  " +
							"account_id text,  " +
							"is_default integer,  " +
							"e164 text,  " +
							"name text  " +
							"); ");
					// A phone is looked up by (account_id, e164). The index is not unique.
					db.execSQL(" create index if not exists oidriver_phone_index on oidriver_phone (account_id, e164) ");

					// The unique constraint on account_id gives SQLite an automatic index on that
					// column, so no separate index is created for this table.
					db.execSQL(" create table if not exists oidriver_last_start (  " +
							"_id integer primary key autoincrement,  " +
							"account_id text unique,  " +
							"center text,  " +
							"address text,  " +
							"poi_area_1 text,  " +
							"poi_area_2 text,  " +
							"poi_area_3 text,  " +
							"poi_area_4 text,  " +
							"poi_poi text,  " +
							"poi_lat text,  " +
							"poi_lng text  " +
							"); ");

					db.execSQL(" create table if not exists exchange (  " +
							"_id integer primary key autoincrement,  " +
							"exchange_id text,  " +
							"type text,  " +
							"requester_id text,  " +
							"requester_name text,  " +
							"mobi_e164 text,  " +
							"value text,  " +
							"bank_num text,  " +
							"bank_name text,  " +
							"bank_account_name text,  " +
							"state text,  " +
							"reason text,  " +
							"changer_id text,  " +
							"changer_name text,  " +
							"update_dt text,  " +
							"reg_dt text  " +
							"); ");
					// An exchange is looked up by (exchange_id, requester_id).
					db.execSQL(" create index if not exists exchange_index on exchange (exchange_id, requester_id) ");

					db.execSQL(" create table if not exists oidriver_caller (  " +
							"_id integer primary key autoincrement,  " +

							"oidriver_caller_id text,  " +

							"account_id text,  " +
							"company_id text,  " +
							"company_name text,  " +
							"chapter_id text,  " +
							"chapter_name text,  " +
							"employee_id text,  " +
							"employee_name text,  " +
							"employee_mobi_phone text,  " +
							"employee_mobi_e164 text,  " +
							"view_code text,  " +
							"view_name text,  " +
							"name text,  " +
							"lower_name text,  " +
							"mobi_phone text,  " +
							"mobi_e164 text,  " +
							"mileage text,  " +

							"area text,  " +//중복방지용

							"start_center text,  " +
							"start_address text,  " +
							"start_poi_area_1 text,  " +
							"start_poi_area_2 text,  " +
							"start_poi_area_3 text,  " +
							"start_poi_area_4 text,  " +
							"start_poi_poi text,  " +
							"start_poi_lat text,  " +
							"start_poi_lng text,  " +
							"start_reg_dt text,  " +

							"end_center text,  " +
							"end_address text,  " +
							"end_poi_area_1 text,  " +
							"end_poi_area_2 text,  " +
							"end_poi_area_3 text,  " +
							"end_poi_area_4 text,  " +
							"end_poi_poi text,  " +
							"end_poi_lat text,  " +
							"end_poi_lng text,  " +
							"end_reg_dt text,  " +

							"update_dt text,  " +
							"reg_dt text,  " +

							"deleted_dt text,  " +
							"deleted integer  " +

							"); ");
					// The caller index is on oidriver_caller_id only.
					db.execSQL(" create index if not exists oidriver_caller_index on oidriver_caller (oidriver_caller_id) ");

					db.execSQL(" create table if not exists employee (  " +
							"_id integer primary key autoincrement,  " +
							"employee_id text,  " +
							"company_id text,  " +
							"chapter_id text,  " +
							"name text,  " +
							"lower_name text,  " +
							"mobi_phone text,  " +
							"mobi_e164 text,  " +
							"mileage text,  " +
							"memo text,  " +
							"reg_state integer,  " +
							"register_id text,  " +
							"register_name text,  " +
							"update_dt text,  " +
							"updater_id text,  " +
							"updater_name text  " +
							"); ");
					// An employee is looked up by (employee_id, company_id).
					db.execSQL(" create index if not exists employee_index on employee (employee_id, company_id) ");

					db.execSQL(" create table if not exists oidriver_area (  " +
							"_id integer primary key autoincrement,  " +
							"oidriver_area_id text,  " +
							"is_b2c integer,  " +
							"company_id text,  " +
							"code text,  " +
							"name text,  " +
							"update_dt text,  " +
							"reg_dt text  " +
							"); ");
					db.execSQL(" create index if not exists oidriver_area_index on oidriver_area (oidriver_area_id) ");

					db.execSQL(" create table if not exists driver (  " +
							"_id integer primary key autoincrement,  " +
							"oidriver_area_id text,  " +
							"phone_e164 text,  " +
							"name text  " +
							"); ");
					db.execSQL(" create index if not exists driver_index on driver (oidriver_area_id) ");

					db.execSQL(" create table if not exists usage_mileage_log (  " +
							"_id integer primary key autoincrement,  " +
							"usage_mileage_log_id text,  " +
							"account_id text,  " +
							"type text,  " +
							"charge_value text,  " +
							"charge_ref_id text,  " +
							"use_value text,  " +
							"use_ref_id text,  " +
							"remainder text,  " +
							"reg_dt text  " +
							"); ");
					db.execSQL(" create index if not exists usage_mileage_log_index on usage_mileage_log (usage_mileage_log_id) ");

					db.execSQL(" create table if not exists oidriver_call_log (  " +
							"_id integer primary key autoincrement,  " +
							"oidriver_call_log_id text,  " +
							"account_id text,  " +
							"employee_company_id text,  " +
							"employee_company_name text,  " +
							"employee_chapter_id text,  " +
							"employee_chapter_name text,  " +
							"employee_id text,  " +
							"employee_name text,  " +
							"name text,  " +//oicall for driver call: caller_name
							"lower_name text,  " +
							"conf_slip text,  " +
							"start_center text,  " +
							"start_address text,  " +
							"start_poi_area_1 text,  " +
							"start_poi_area_2 text,  " +
							"start_poi_area_3 text,  " +
							"start_poi_area_4 text,  " +
							"start_poi_poi text,  " +
							"start_poi_lat text,  " +
							"start_poi_lng text,  " +
							"end_center text,  " +
							"end_address text,  " +
							"end_poi_area_1 text,  " +
							"end_poi_area_2 text,  " +
							"end_poi_area_3 text,  " +
							"end_poi_area_4 text,  " +
							"end_poi_poi text,  " +
							"end_poi_lat text,  " +
							"end_poi_lng text,  " +
							"price text,  " +
							"mileage_caller text,  " +
							"mileage_employee text,  " +
							"status text,  " +
							"payment text,  " +
							"wk_info text,  " +
							"reason text,  " +
							"completed_dt text,  " +
							"update_dt text,  " +
							"reg_dt text  " +
							"); ");
					// The call log is indexed by reg_dt alone, so ordering or filtering by
					// registration time can use it.
					db.execSQL(" create index if not exists oidriver_call_log_index on oidriver_call_log (reg_dt) ");

					//parking phone.
					db.execSQL(" create table if not exists extend_car (  " +
							"_id integer primary key autoincrement,  " +
							"extend_car_id text,  " +
							"group_id text,  " +
							"account_id text,  " +
							"state text,  " +
							"car_num text,  " +
							"car_4digit text,  " +
							"recv_phone_e164 text,  " +
							"safe_phone_e164 text,  " +
							"update_dt text,  " +
							"reg_dt text  " +
							"); ");
					// extend_car rows are looked up by (group_id, account_id).
					db.execSQL(" create index if not exists extend_car_index on extend_car (group_id, account_id) ");

					// parking_phone_extend_car_count is already in the step 42 group_user
					// definition, with the same default of 0.
					addColumnInTable(db, "group_user", "parking_phone_extend_car_count", " integer default 0 ");
					break;

				case 69:
					// A local declared inside a case is in scope for the rest of the whole switch
					// block. No later case can declare another local named tbName without a
					// compile error.
					String tbName = "invitation";
					// Step 75 later drops invitation and recreates it with these five columns
					// already in it.
					addColumnInTable(db, tbName,"department_id", " text ");
					addColumnInTable(db, tbName,"department_name", " text ");
					addColumnInTable(db, tbName,"target_home_addr", " text ");
					addColumnInTable(db, tbName,"target_level", " text ");
					addColumnInTable(db, tbName,"target_sex", " integer default 0 ");
					break;

				case 70://chatroom polls
					// Step 75 later drops chatroom_poll and recreates it with the same columns.
					db.execSQL(" create table if not exists chatroom_poll (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"room_id text,  " +
							"poll_id text,  " +
							"state text,  " +
							"subject text,  " +
							"start_dt text,  " +
							"end_dt text  " +
							"); ");
					db.execSQL(" create index if not exists chatroom_poll_index on chatroom_poll (group_id, room_id);");
					// chat_poll already has these columns when it was created at step 63.
					addColumnInTable(db, "chat_poll", "profile_name", " text ");
					addColumnInTable(db, "chat_poll", "profile_photo_thumb_url", " text ");
					break;

				case 71://chat_poll - one_vote_per_household 추가.
					// This inline rebuild empties _group with the same column list.
					db.execSQL("DROP TABLE IF EXISTS _group");
					db.execSQL("DROP INDEX IF EXISTS _group_index");
					db.execSQL(" create table if not exists _group (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"type text,  " +
							"style text,  " +

							"category text,  " +
							"creator_id text,  " +
							"owner_id text,  " +
							"group_code text,  " +

							"name text,  " +
							"lower_name text,  " +

							"taxpayer_id_num text,  " +
							"business_type text,  " +
							"business_item text,  " +

							"office_post_code text,  " +
							"office_addr text,  " +
							"office_lower_addr text,  " +
							"office_tel_e164 text,  " +

							"photo_pattern_name text,  " +
							"photo_url text,  " +
							"photo_thumb_url text,  " +
							"photo_width integer,  " +
							"photo_height integer,  " +
							"photo_thumb_width integer,  " +
							"photo_thumb_height integer,  " +
							"photo_large_url text,  " +
							"photo_large_size text,  " +

							"sign_flag_visible integer,  " +
							"sign_flag_name text,  " +
							"sign_flag_expiration_dt text,  " +
							"sign_sticker_visible integer,  " +
							"sign_sticker_bg_color text,  " +
							"sign_sticker_color text,  " +
							"sign_sticker_text text,  " +
							"sign_sticker_expiration_dt text,  " +

							"board_notice integer,  " +
							"board_schedule integer,  " +
							"board_timeline integer,  " +
							"board_timeline_push integer,  " +
							"board_not_use_nor_category integer,  " +
							"board_not_use_def_timeline integer,  " +//전체 게시판 - 기본게시판 (공지사항, 일정) 사용안함
							"board_not_use_open_article integer,  " +//전체 게시판 - 공개글작성 사용안함 (관리자만 글작성)
							"board_update_dt text,  " +//전체 게시판 - board 업데이트된 시간. 구분자 필요해서

							"desc text,  " +
							"url text,  " +
							"dn_url text,  " +
							"ip text,  " +
							"isPrivate integer,  " +
							"opened integer,  " + //잠금 0: 미승인 1: 공개 2: 잠금
							"access text,  " +
							"auth_call_only integer,  " +

							"subscription_type text,  " +
							"subscription_pay_day integer,  " +
							"expiration_dt text,  " +
							"ex_report_d30 integer,  " +
							"ex_report_d15 integer,  " +
							"ex_report_d7 integer,  " +
							"ex_report_d1 integer,  " +
							"ex_report_d0 integer,  " +
							"reg_state integer,  " + //가입 대기중 상태 서버비교시 사용

							"reg_dt text,  " +
							"update_dt text,  " +
							"agree text,  " +
							"admin integer default 0,  " +
							"department_admin integer default 0,  " +
							"email_auth text,  " +
							"deleted_group_dt text,  " +
							"new_flag integer default 0,  " +
							"user_policy_shown_org integer default 0,  " +


							"group_user_name text,  " +
							"group_user_id text,  " +
							"group_user_user_id text,  " +
							"group_user_agree integer default 0,  " +
							"group_user_admin integer default 0,  " +
							"group_user_department_admin integer default 0,  " +

							"group_user_policy_shown_org integer default 0,  " +
							"group_user_oicall_enabled integer default 0,  " +
							"group_user_oicall_remaining_sec integer,  " +
							"group_user_email text,  " +
							"group_user_introduce text,  " +
							"group_user_expire_dt text,  " +

							"group_user_parking_phone_state text,  " +
							"group_user_parking_phone_safe_phone_e164 text,  " +
							"group_user_parking_phone_recv_phone_e164 text,  " +
							"group_user_parking_phone_car_num text,  " +
							"group_user_parking_phone_car_4digit text,  " +

							"group_user_photo_url text,  " +
							"group_user_photo_thumb_url text,  " +

							"group_user_is_guest integer default 0,  " +
							"group_user_departments text,  " +

							"group_user_reg_no text,  " +
							"group_user_level text,  " +
							"group_user_etc0 text,  " +
							"group_user_etc1 text,  " +
							"group_user_etc2 text,  " +
							"group_user_etc3 text,  " +
							"group_user_reg_dt text,  " +
							"group_user_agree_dt text,  " +

							"do_not_push_notice integer default 0,  " +
							"do_not_push_schedule integer default 0,  " +
							"do_not_push_timeline integer default 0,  " +
							"do_not_push_notitalk integer default 0,  " +

							"group_oicall_enabled integer default 0,  " +
							"group_oicall_remaining_sec integer,  " +
							"group_oicall_update_dt text,  " +
							"usage_id text,  " +
							"usage_ref_id,  " +
							"usage_cash_free text,  " +
							"usage_cash_paid text,  " +
							"usage_user_free integer,  " +
							"usage_user_paid integer,  " +
							"usage_update_dt text,  " +
							"ui_labels text,  " + // user info labels. json string
							"ui_hide_mobi_phone integer default 0,  " +
							"ui_hide_home integer default 1,  " +
							"ui_hide_birthday integer default 1,  " +
							"ui_hide_email integer default 1,  " +
							"ui_hide_sex integer default 1,  " +
							"ui_hide_reg_no integer default 1,  " +
							"ui_hide_level integer default 1,  " +
							"ui_hide_etc0 integer default 1,  " +
							"ui_hide_etc1 integer default 1,  " +
							"ui_hide_etc2 integer default 1,  " +
							"ui_hide_not_install_user integer default 0,  " +
							"show_chat_read_member integer default 0,  " +
							"show_qr_to_nor_members integer default 0,  " +

							"ui_enable_sub_admin integer,  " +
							"ui_disable_nor_chat integer,  " +
							"ui_disable_boom_chat integer,  " +
							"ui_disable_live_chat integer,  " +
							"disable_update_email integer,  " +
							"disable_update_name integer,  " +
							"disable_update_introduce integer,  " +
							"disable_update_home integer,  " +
							"disable_update_birthday integer,  " +
							"disable_update_sex integer,  " +
							"disable_update_reg_no integer,  " +
							"disable_update_level integer,  " +
							"disable_update_etc0 integer,  " +
							"disable_update_etc1 integer,  " +
							"disable_update_etc2 integer,  " +
							"enable_member_info_sex integer,  " +
							"enable_member_info_birthday integer,  " +
							"disable_button_chat_att_photo integer,  " +
							"disable_button_chat_run_camera integer,  " +
							"disable_button_chat_att_file integer,  " +
							"disable_button_article_att_photo integer,  " +
							"disable_button_article_run_camera integer,  " +
							"disable_button_article_att_file integer,  " +

							"open_notice_at_add integer default 0,  " +
							"open_schedule_at_add integer default 0,  " +
							"open_timeline_at_add integer default 0,  " +

							"request_join_sentence text,  " +//내 초대
							"request_join_show_banner integer default 0,  " +
							"request_join_enable_request integer default 0,  " +
							"request_join_email integer default 0,  " +
							"request_join_name integer default 1,  " +
							"request_join_mobi_phone integer default 1,  " +
							"request_join_home_addre integer default 0,  " +
							"request_join_sex integer default 0,  " +
							"request_join_birthday integer default 0,  " +
							"request_join_recommender integer default 0,  " +
							"request_join_department integer default 0,  " +//내 소속팀

							"request_join_reg_no integer default 0,  " +//내 기본 정보
							"request_join_level integer default 0,  " +
							"request_join_etc0 integer default 0,  " +
							"request_join_etc1 integer default 0,  " +
							"request_join_etc2 integer default 0,  " +


							"request_join_ei_email integer default 0,  " +//기업 초대
							"request_join_ei_name integer default 1,  " +
							"request_join_ei_mobi_phone integer default 1,  " +
							"request_join_ei_home_addre integer default 0,  " +
							"request_join_ei_sex integer default 0,  " +
							"request_join_ei_birthday integer default 0,  " +
							"request_join_ei_recommender integer default 0,  " +
							"request_join_ei_department integer default 0,  " +//기업 소속팀

							"request_join_ei_reg_no integer default 0,  " +//기업 기본 정보
							"request_join_ei_level integer default 0,  " +
							"request_join_ei_etc0 integer default 0,  " +
							"request_join_ei_etc1 integer default 0,  " +
							"request_join_ei_etc2 integer default 0,  " +


							"request_join_auto_approval integer default 0,  " +
							"request_is_waiting integer default 0,  " +


							"license_key text,  " +
							"license_name text,  " +
							"license_max_users integer,  " +
							"license_max_guests integer,  " +
							"license_reg_dt text,  " +
							"license_expire_dt text,  " +

							"product_enabled integer,  " +
							"product_expiration_dt text,  " +
							"product_update_dt text,  " +
							"mini_enabled integer,  " +
							"mini_update_dt text,  " +
							"emergency_noti_enabled integer,  " +
							"emergency_noti_update_dt text,  " +//is not used

							"permission_user_schedule integer default 0,  " +
							"permission_department_admin_schedule integer default 1  " +

							");");

					db.execSQL(" create index if not exists _group_index on _group (group_id, type, style);");

					// chat_poll already has these columns when it was created at step 63.
					addColumnInTable(db, "chat_poll", "one_vote_per_household", " integer ");
					addColumnInTable(db, "chat_poll", "total_household_count", " integer ");
					break;

				case 72:
					//oidriver_caller - account_id 추가의 건
					db.execSQL("DROP TABLE IF EXISTS oidriver_caller");
					// The earlier drop discards every cached caller row before this create runs.
					db.execSQL(" create table if not exists oidriver_caller (  " +
							"_id integer primary key autoincrement,  " +

							"oidriver_caller_id text,  " +

							"account_id text,  " +
							"company_id text,  " +
							"company_name text,  " +
							"chapter_id text,  " +
							"chapter_name text,  " +
							"employee_id text,  " +
							"employee_name text,  " +
							"employee_mobi_phone text,  " +
							"employee_mobi_e164 text,  " +
							"view_code text,  " +
							"view_name text,  " +
							"name text,  " +
							"lower_name text,  " +
							"mobi_phone text,  " +
							"mobi_e164 text,  " +
							"mileage text,  " +

							"area text,  " +//중복방지용

							"start_center text,  " +
							"start_address text,  " +
							"start_poi_area_1 text,  " +
							"start_poi_area_2 text,  " +
							"start_poi_area_3 text,  " +
							"start_poi_area_4 text,  " +
							"start_poi_poi text,  " +
							"start_poi_lat text,  " +
							"start_poi_lng text,  " +
							"start_reg_dt text,  " +

							"end_center text,  " +
							"end_address text,  " +
							"end_poi_area_1 text,  " +
							"end_poi_area_2 text,  " +
							"end_poi_area_3 text,  " +
							"end_poi_area_4 text,  " +
							"end_poi_poi text,  " +
							"end_poi_lat text,  " +
							"end_poi_lng text,  " +
							"end_reg_dt text,  " +

							"update_dt text,  " +
							"reg_dt text,  " +

							"deleted_dt text,  " +
							"deleted integer  " +

							"); ");

					// withdraw defaults to 0, matching the step 53 chat_msg definition.
					addColumnInTable(db, "chat_msg", "withdraw", " integer default 0 ");
					addColumnInTable(db, "chatroom_lastchat", "lastchat_withdraw", " integer default 0 ");
					break;

				case 73:
					//삭제하지 않은 채팅 ID를 임시로 저장하는 테이블
					db.execSQL(" create table if not exists del_last_chat_id (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"room_id text,  " +
							"chat_id text  " +
							"); ");
					// Pending ids are looked up per (group_id, room_id).
					db.execSQL(" create index if not exists del_last_chat_id_index on del_last_chat_id (group_id, room_id) ");

					// Step 75 later recreates chatroom_lastchat with chat_id already in it.
					addColumnInTable(db, "chatroom_lastchat", "chat_id", " text ");
					break;

				case 74:
					//chat_file_table 추가/
					db.execSQL(" create table if not exists chat_file (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"party_id text,  " +
							"room_id text,  " +
							"chat_id text,  " +
							"parent_no text,  " +
							"req_no text,  " +
							"file_id text,  " +
							"creator_id text,  " +
							"name text,  " +
							"path text,  " +
							"org_path text,  " +
							"thumb_path text,  " +
							"url text,  " +
							"size text,  " +
							"width integer,  " +
							"height integer,  " +
							"thumb_url text,  " +
							"thumb_width integer,  " +
							"thumb_height integer,  " +
							"large_url text,  " +
							"large_size text,  " +
							"expire_dt text,  " +
							"reg_dt text  " +
							"); ");
					// Chat files are found per room or by chat_id.
					db.execSQL(" create index if not exists chat_file_index on chat_file (group_id, room_id); ");
					db.execSQL(" create index if not exists chat_file_index1 on chat_file (chat_id); ");

					//chat_file_temp_table
					db.execSQL(" create table if not exists chat_file_temp (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"party_id text,  " +
							"room_id text,  " +
							"chat_id text,  " +
							"parent_no text,  " +
							"req_no text,  " +
							"file_id text,  " +
							"creator_id text,  " +
							"name text,  " +
							"path text,  " +
							"org_path text,  " +
							"thumb_path text,  " +
							"url text,  " +
							"size text,  " +
							"width integer,  " +
							"height integer,  " +
							"thumb_url text,  " +
							"thumb_width integer,  " +
							"thumb_height integer,  " +
							"large_url text,  " +
							"large_size text,  " +
							"expire_dt text,  " +
							"reg_dt text  " +
							"); ");
					db.execSQL(" create index if not exists chat_file_temp_index on chat_file_temp (group_id, room_id); ");
					// Temporary files are found per room or by parent_no.
					db.execSQL(" create index if not exists chat_file_temp_index1 on chat_file_temp (parent_no); ");

					db.execSQL(" create table if not exists chat_file_temp_expire_date( _id integer primary key autoincrement,  " +
							"group_id text,  " +
							"room_id text,  " +
							"chat_id text,  " +
							"expire_dt text );");
					// Expiry dates are looked up per (group_id, room_id).
					db.execSQL( " create index if not exists chat_file_temp_expire_date_index on chat_file_temp_expire_date (group_id, room_id); ");

					break;

				case 75:
					Debug.trace("******** onUpgrade 75 {");
					Debug.trace("******** onUpgrade 75 }");
					// account_contact is dropped a few statements below and recreated with
					// new_flag, so this added column does not survive the step.
					addColumnInTable(db,"account_contact","new_flag"," integer ");//초대했을시 신규표시

					addColumnInTable(db, "account", "point", " integer ");//my point
					// chatroom is dropped and recreated later in this step with is_apt included.
					addColumnInTable(db, "chatroom", "is_apt", " integer ");//아파트 채팅방 지정 new_room_validator
					// chat_msg already has type if it was rebuilt at step 53.
					addColumnInTable(db, "chat_msg", "type", " text ");

					addColumnInTable(db, "group_user", "last_self_change_house_no_dt", " text ");

					// account_contact_sync_dt is emptied in the same step as account_contact, so
					// no stored contact sync date outlives the rows.
					db.execSQL("DROP TABLE IF EXISTS account_contact_sync_dt");
					db.execSQL(" create table if not exists account_contact_sync_dt (  " +
							"_id integer primary key autoincrement,  " +
							"sync_dt text  " +
							"); ");
					db.execSQL("DROP TABLE IF EXISTS account_contact");
					db.execSQL("DROP INDEX IF EXISTS account_contact_index");

					db.execSQL("DROP TABLE IF EXISTS local_contact");
					db.execSQL("DROP INDEX IF EXISTS local_contact_index");
					db.execSQL("DROP INDEX IF EXISTS local_contact_index1");

					// account_contact is rebuilt empty. new_flag and block_type are part of the
					// new definition.
					db.execSQL("create table if not exists account_contact (  " +
							"_id integer primary key autoincrement,  " +
							"owner_id text,  " +
							"account_id text,  " +
							"account_name text,  " +
							"account_photo_url text,  " +
							"account_photo_thumb_url text,  " +
							"account_photo_width integer,  " +
							"account_photo_height integer,  " +
							"account_photo_thumb_width integer,  " +
							"account_photo_thumb_height integer,  " +
							"account_photo_large_url text,  " +
							"account_photo_large_size text,  " +
							"account_bg_url text,  " +
							"account_bg_thumb_url text,  " +
							"account_bg_width integer,  " +
							"account_bg_height integer,  " +
							"account_bg_thumb_width integer,  " +
							"account_bg_thumb_height integer,  " +
							"account_bg_large_url text,  " +
							"account_bg_large_size text,  " +
							"account_introduce text,  " +
							"name text,  " +
							"block_type text,  " + //next, apt(본인이차단했음, 본인을 차단함.. 서로 차단했을때 처리를 좀 해야함 이 두가지를 따로 보여줘야
							"half_lower_name text,  " +
							"mobi_phone text,  " +
							"mobi_e164 text,  " +
							"update_dt text,  " +
							"new_flag integer,  " + //초대했을시 신규표시
							"reg_dt text  " +
							");");
					db.execSQL(" create index if not exists account_contact_index on account_contact (owner_id, account_id);");

					// local_contact is rebuilt empty. The new_flag and favorite values kept in
					// local_contact_flag live in their own table, keyed by (contact_id,
					// phone_num).
					db.execSQL(" create table if not exists local_contact (  " +
							"_id integer primary key autoincrement,  " +
							"contact_id text,  " +
							"phone_num text,  " +
							"name text,  " +
							"half_lower_name text,  " +
							"type integer,  " +
							"new_flag integer,  " +
							"favorite integer default 0,  " +
							"update_dt text " +
							"); ");
					db.execSQL(" create index if not exists local_contact_index on  local_contact (contact_id, phone_num); ");
					db.execSQL(" create index if not exists local_contact_index1 on  local_contact (phone_num); ");

					db.execSQL(" create table if not exists local_contact_flag (  " +
							"_id integer primary key autoincrement,  " +
							"contact_id text,  " +
							"phone_num text,  " +
							"new_flag integer default 0,  " +
							"favorite integer default 0  " +
							"); ");
					db.execSQL(" create index if not exists local_contact_flag_index on local_contact_flag (contact_id, phone_num); ");

					// These copy values from the older preference getters into the newer setters.
					// SharedPreferences-style storage is not part of the database transaction. If
					// a later statement in this upgrade throws, these writes are not undone, and
					// the whole step runs again on the next open.
					PreferenceUtil.getInstance().setOicallRepresentativeSelection(
							PreferenceUtil.getInstance().getOicallRepresentativeListCheck()
					);
					PreferenceUtil.getInstance().setShowNotificationsType(
							PreferenceUtil.getInstance().getShowNotificationType()
					);
					PreferenceUtil.getInstance().setVibrate(
							PreferenceUtil.getInstance().isPushVibrator()
					);
					PreferenceUtil.getInstance().setSounds(
							PreferenceUtil.getInstance().isPushSound()
					);

					// This is the last _group rebuild in the sequence. For any upgrade starting
					// below 75, this definition is the final shape of _group, and the table ends
					// empty.
					db.execSQL("DROP TABLE IF EXISTS _group");
					db.execSQL("DROP INDEX IF EXISTS _group_index");
					db.execSQL(" create table if not exists _group (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"type text,  " +
							"style text,  " +

							"category text,  " +
							"creator_id text,  " +
							"owner_id text,  " +
							"group_code text,  " +

							"name text,  " +
							"lower_name text,  " +

							"taxpayer_id_num text,  " +
							"business_type text,  " +
							"business_item text,  " +

							"office_post_code text,  " +
							"office_addr text,  " +
							"office_lower_addr text,  " +
							"office_tel_e164 text,  " +

							"photo_pattern_name text,  " +
							"photo_url text,  " +
							"photo_thumb_url text,  " +
							"photo_width integer,  " +
							"photo_height integer,  " +
							"photo_thumb_width integer,  " +
							"photo_thumb_height integer,  " +
							"photo_large_url text,  " +
							"photo_large_size text,  " +

							"sign_flag_visible integer,  " +
							"sign_flag_name text,  " +
							"sign_flag_expiration_dt text,  " +
							"sign_sticker_visible integer,  " +
							"sign_sticker_bg_color text,  " +
							"sign_sticker_color text,  " +
							"sign_sticker_text text,  " +
							"sign_sticker_expiration_dt text,  " +

							"board_notice integer,  " +
							"board_schedule integer,  " +
							"board_timeline integer,  " +
							"board_timeline_push integer,  " +
							"board_not_use_nor_category integer,  " +
							"board_not_use_def_timeline integer,  " +//전체 게시판 - 기본게시판 (공지사항, 일정) 사용안함
							"board_not_use_open_article integer,  " +//전체 게시판 - 공개글작성 사용안함 (관리자만 글작성)
							"board_update_dt text,  " +//전체 게시판 - board 업데이트된 시간. 구분자 필요해서

							"desc text,  " +
							"url text,  " +
							"dn_url text,  " +
							"ip text,  " +
							"isPrivate integer,  " +
							"opened integer,  " + //잠금 0: 미승인 1: 공개 2: 잠금
							"access text,  " +
							"auth_call_only integer,  " +

							"subscription_type text,  " +
							"subscription_pay_day integer,  " +
							"expiration_dt text,  " +
							"ex_report_d30 integer,  " +
							"ex_report_d15 integer,  " +
							"ex_report_d7 integer,  " +
							"ex_report_d1 integer,  " +
							"ex_report_d0 integer,  " +
							"reg_state integer,  " + //가입 대기중 상태 서버비교시 사용

							"reg_dt text,  " +
							"update_dt text,  " +
							"agree text,  " +
							"admin integer default 0,  " +
							"department_admin integer default 0,  " +
							"email_auth text,  " +
							"deleted_group_dt text,  " +
							"new_flag integer default 0,  " +
							"user_policy_shown_org integer default 0,  " +


							"group_user_name text,  " +
							"group_user_id text,  " +
							"group_user_user_id text,  " +
							"group_user_agree integer default 0,  " +
							"group_user_admin integer default 0,  " +
							"group_user_department_admin integer default 0,  " +

							"group_user_policy_shown_org integer default 0,  " +
							"group_user_oicall_enabled integer default 0,  " +
							"group_user_oicall_remaining_sec integer,  " +
							"group_user_email text,  " +
							"group_user_introduce text,  " +
							"group_user_expire_dt text,  " +

							"group_user_parking_phone_state text,  " +
							"group_user_parking_phone_safe_phone_e164 text,  " +
							"group_user_parking_phone_recv_phone_e164 text,  " +
							"group_user_parking_phone_car_num text,  " +
							"group_user_parking_phone_car_4digit text,  " +

							"group_user_photo_url text,  " +
							"group_user_photo_thumb_url text,  " +

							"group_user_is_guest integer default 0,  " +
							"group_user_departments text,  " +

							"group_user_reg_no text,  " +
							"group_user_level text,  " +
							"group_user_etc0 text,  " +
							"group_user_etc1 text,  " +
							"group_user_etc2 text,  " +
							"group_user_etc3 text,  " +
							"group_user_reg_dt text,  " +
							"group_user_agree_dt text,  " +

							"do_not_push_notice integer default 0,  " +
							"do_not_push_schedule integer default 0,  " +
							"do_not_push_timeline integer default 0,  " +
							"do_not_push_notitalk integer default 0,  " +

							"group_oicall_enabled integer default 0,  " +
							"group_oicall_remaining_sec integer,  " +
							"group_oicall_update_dt text,  " +
							"usage_id text,  " +
							"usage_ref_id,  " +
							"usage_cash_free text,  " +
							"usage_cash_paid text,  " +
							"usage_user_free integer,  " +
							"usage_user_paid integer,  " +
							"usage_update_dt text,  " +
							"ui_labels text,  " + // user info labels. json string
							"ui_hide_mobi_phone integer default 0,  " +
							"ui_hide_home integer default 1,  " +
							"ui_hide_birthday integer default 1,  " +
							"ui_hide_email integer default 1,  " +
							"ui_hide_sex integer default 1,  " +
							"ui_hide_reg_no integer default 1,  " +
							"ui_hide_level integer default 1,  " +
							"ui_hide_etc0 integer default 1,  " +
							"ui_hide_etc1 integer default 1,  " +
							"ui_hide_etc2 integer default 1,  " +
							"ui_hide_not_install_user integer default 0,  " +
							"show_chat_read_member integer default 0,  " +
							"show_qr_to_nor_members integer default 0,  " +

							"ui_enable_sub_admin integer,  " +
							"ui_disable_nor_chat integer,  " +
							"ui_disable_boom_chat integer,  " +
							"ui_disable_live_chat integer,  " +
							"disable_update_email integer,  " +
							"disable_update_name integer,  " +
							"disable_update_introduce integer,  " +
							"disable_update_home integer,  " +
							"disable_update_birthday integer,  " +
							"disable_update_sex integer,  " +
							"disable_update_reg_no integer,  " +
							"disable_update_level integer,  " +
							"disable_update_etc0 integer,  " +
							"disable_update_etc1 integer,  " +
							"disable_update_etc2 integer,  " +
							"enable_member_info_sex integer,  " +
							"enable_member_info_birthday integer,  " +
							"disable_button_chat_att_photo integer,  " +
							"disable_button_chat_run_camera integer,  " +
							"disable_button_chat_att_file integer,  " +
							"disable_button_article_att_photo integer,  " +
							"disable_button_article_run_camera integer,  " +
							"disable_button_article_att_file integer,  " +

							"open_notice_at_add integer default 0,  " +
							"open_schedule_at_add integer default 0,  " +
							"open_timeline_at_add integer default 0,  " +

							"request_join_sentence text,  " +//내 초대
							"request_join_show_banner integer default 0,  " +
							"request_join_enable_request integer default 0,  " +
							"request_join_email integer default 0,  " +
							"request_join_name integer default 1,  " +
							"request_join_mobi_phone integer default 1,  " +
							"request_join_home_addre integer default 0,  " +
							"request_join_sex integer default 0,  " +
							"request_join_birthday integer default 0,  " +
							"request_join_recommender integer default 0,  " +
							"request_join_department integer default 0,  " +//내 소속팀

							"request_join_reg_no integer default 0,  " +//내 기본 정보
							"request_join_level integer default 0,  " +
							"request_join_etc0 integer default 0,  " +
							"request_join_etc1 integer default 0,  " +
							"request_join_etc2 integer default 0,  " +


							"request_join_ei_email integer default 0,  " +//기업 초대
							"request_join_ei_name integer default 1,  " +
							"request_join_ei_mobi_phone integer default 1,  " +
							"request_join_ei_home_addre integer default 0,  " +
							"request_join_ei_sex integer default 0,  " +
							"request_join_ei_birthday integer default 0,  " +
							"request_join_ei_recommender integer default 0,  " +
							"request_join_ei_department integer default 0,  " +//기업 소속팀

							"request_join_ei_reg_no integer default 0,  " +//기업 기본 정보
							"request_join_ei_level integer default 0,  " +
							"request_join_ei_etc0 integer default 0,  " +
							"request_join_ei_etc1 integer default 0,  " +
							"request_join_ei_etc2 integer default 0,  " +


							"request_join_auto_approval integer default 0,  " +
							"request_is_waiting integer default 0,  " +


							"license_key text,  " +
							"license_name text,  " +
							"license_max_users integer,  " +
							"license_max_guests integer,  " +
							"license_reg_dt text,  " +
							"license_expire_dt text,  " +

							"product_enabled integer,  " +
							"product_expiration_dt text,  " +
							"product_update_dt text,  " +
							"mini_enabled integer,  " +
							"mini_update_dt text,  " +
							"emergency_noti_enabled integer,  " +
							"emergency_noti_update_dt text,  " +//is not used

							"permission_user_schedule integer default 0,  " +
							"permission_department_admin_schedule integer default 1  " +

							");");

					db.execSQL(" create index if not exists _group_index on _group (group_id, type, style);");

					// These index drops happen before the senders index is rebuilt below.
					db.execSQL("DROP INDEX IF EXISTS oicall_mode_index");
					db.execSQL("DROP INDEX IF EXISTS oicall_last_display_index");
					db.execSQL("DROP INDEX IF EXISTS group_oicall_senders_index");
					// group_oicall_senders must already exist when this runs. Otherwise the index
					// creation throws and the whole upgrade is rolled back. The old index is
					// dropped first so that the create below builds it on (group_id,
					// senders_phone_e164) even if an index of that name existed with other
					// columns.
					db.execSQL(" create index if not exists group_oicall_senders_index on group_oicall_senders (group_id, senders_phone_e164);");
					// This runs after the index on group_oicall_senders is in place.
					saveOicallSenders(db);

					// chatroom, chatroom_member, chatroom_lastchat, chatroom_sync_date and
					// chatroom_poll are all dropped together, so room data and room sync dates are
					// cleared at once.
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

					// room_id is unique, so a second row for the same room is rejected unless the
					// insert uses a conflict algorithm.
					db.execSQL(" create table if not exists chatroom ( " +
									"_id integer primary key autoincrement,  " +
									"room_id text unique,  " +
									"group_id text,  " +
									"creator_id text,  " +
									"name text,  " +
									"type text,  " +
									"category text,  " +
									"subcategory text,  " +
									"is_apt integer,  " +
									"party integer,  " +
									"unread integer,  " +
									"bomb_flag integer default 0,  " +
									"reg_dt text,  " +
									"push_alert text,  " +
									"do_not_push_notitalk integer default 0,  " +
									"notitalk_state text,  " +
									"notitalk_update_dt text,  " +
									"update_dt text  " +
									");");

					db.execSQL(" create index if not exists chatroom_index on  chatroom (group_id, room_id);");
					db.execSQL(" create index if not exists chatroom_index1 on  chatroom (room_id);");

					//chatroom_member
					db.execSQL(" create table if not exists chatroom_member (  " +
									"_id integer primary key autoincrement,  " +
									"room_id text,  " +
									"group_id text,  " +
									"one2one_members text,  " +
									"members text  " +
									");");
					db.execSQL(" create index if not exists chatroom_member_index on  chatroom_member (group_id, room_id);");

					//ChatRoom_lastChat
					db.execSQL(" create table if not exists chatroom_lastchat (  " +
									"_id integer primary key autoincrement,  " +
									"room_id text,  " +
									"group_id text,  " +
									"chat_id text,  " +

									"lastchat_txt text,  " +
									"lastchat_emoticon text,  " +
									"lastchat_bomb integer,  " +
									"lastchat_withdraw integer,  " +//기차

									"lastchat_file_name text,  " +
									"lastchat_file_url text,  " +
									"lastchat_file_size text,  " +
									"lastchat_file_md5 text,  " +
									"lastchat_file_thumb_url text,  " +
									"lastchat_file_large_url text,  " +
									"lastchat_file_large_size text,  " +
									"lastchat_file_expire_dt text,  " +
									"lastchat_file_deleted integer,  " +

									"lastchat_reg_dt text  " +
									");");
					db.execSQL(" create index if not exists chatroom_lastchat_index on  chatroom_lastchat (group_id, room_id);");

					//chatroom_sync_date
					db.execSQL(" create table if not exists chatroom_sync_date (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"sync_dt text  " +
							"); ");
					db.execSQL(" create index if not exists chatroom_sync_date_index on  chatroom_sync_date (group_id);");

					//chatroom_poll
					db.execSQL(" create table if not exists chatroom_poll (  " +
									"_id integer primary key autoincrement,  " +
									"group_id text,  " +
									"room_id text,  " +
									"poll_id text,  " +
									"state text,  " +
									"subject text,  " +
									"start_dt text,  " +
									"end_dt text  " +
									"); ");
					db.execSQL(" create index if not exists chatroom_poll_index on chatroom_poll (group_id, room_id);");

					//chatroom_sync_date version upgrade
					db.execSQL("DROP TABLE IF EXISTS chatroom_sync_date");
					db.execSQL("DROP INDEX IF EXISTS chatroom_sync_date_index");
					db.execSQL(" create table if not exists chatroom_sync_date (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"sync_dt text  " +
							"); ");
					db.execSQL(" create index if not exists chatroom_sync_date_index on  chatroom_sync_date (group_id);");

					//department_sync_date
					db.execSQL(" create table if not exists department_sync_date (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"name_sync_dt text,  " +
							"sync_dt text  " +
							"); ");
					// Department sync dates are kept per group_id.
					db.execSQL(" create index if not exists department_sync_date_index on department_sync_date (group_id); ");

					//invitation
					db.execSQL("DROP TABLE IF EXISTS invitation");
					// invitation is rebuilt empty, and the new definition includes the columns
					// step 69 added.
					db.execSQL("DROP INDEX IF EXISTS invitation_index");
					db.execSQL("DROP INDEX IF EXISTS invitation_index1");
					db.execSQL(" create table if not exists invitation (  " +
							"_id integer primary key autoincrement,  " +
							"invitation_id text,  " +
							"type text,  " +
							"group_id text,  " +
							"group_name text,  " +
							"url text,  " +
							"party_id text,  " +
							"party_name text,  " +
							"caller_id text,  " +
							"caller_name text,  " +
							"target_name text,  " +
							"target_email text,  " +
							"target_mobi_e164 text,  " +
							"target_home_addr text,  " +
							"target_level text,  " +
							"target_sex integer,  " +
							"target_account_id text,  " +
							"photo_pattern_name text,  " +
							"photo_url text,  " +
							"photo_thumb_url text,  " +
							"department_id text,  " +
							"department_name text,  " +
							"catch_id text,  " +
							"reg_dt text  " +
							");");
					db.execSQL(" create index if not exists invitation_index on invitation (invitation_id);");
					db.execSQL(" create index if not exists invitation_index1 on invitation (group_id, party_id);");

					//sync_dt
					db.execSQL(" create table if not exists sync_dt (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"party_id text,  " +
							"group_sync_dt text,  " +
							"party_sync_dt text,  " +
							"survey_sync_dt text,  " +
							"category_sync_dt text,  " +
							"notice_sync_dt text,  " +
							"schedule_sync_dt text,  " +
							"timeline_sync_dt text,  " +
							"board_sync_dt text  " +
							");");
					// Sync dates are looked up by (group_id, party_id). The index is not unique.
					db.execSQL(" create index if not exists sync_dt_index on sync_dt (group_id, party_id);");

					//article_file
					db.execSQL(" create table if not exists article_file (  " +
									"_id integer primary key autoincrement,  " +
									"group_id text,  " +
									"party_id text,  " +
									"article_id text,  " +
									"file_id text,  " +
									"name text,  " +
									"url text,  " +
									"size integer,  " +
									"md5 text,  " +
									"thumb_url text,  " +
									"reg_dt text,  " +
									"width integer,  " +
									"height integer,  " +
									"thumb_width integer,  " +
									"thumb_height integer,  " +
									"large_url text,  " +
									"large_size text,  " +
									"local_path text  " +
									"); ");
					// Article files are found by (group_id, party_id, article_id) or by
					// (article_id, file_id).
					db.execSQL(" create index if not exists article_file_index on article_file (group_id, party_id, article_id); ");
					db.execSQL(" create index if not exists article_file_index1 on article_file (article_id, file_id); ");

					//replyfile table
					db.execSQL(" create table if not exists reply_file (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"party_id text,  " +
							"article_id text,  " +
							"reply_id text,  " +
							"file_id text,  " +
							"name text,  " +
							"url text,  " +
							"size integer,  " +
							"md5 text,  " +
							"thumb_url text,  " +
							"reg_dt text,  " +
							"width integer,  " +
							"height integer,  " +
							"thumb_width integer,  " +
							"thumb_height integer,  " +
							"large_url text,  " +
							"large_size text  " +
							") " );
					// Reply files are found by their full path or by (reply_id, file_id).
					db.execSQL(" create index if not exists reply_file_index on reply_file (group_id, party_id, article_id, reply_id); ");
					db.execSQL(" create index if not exists reply_file_index1 on reply_file (reply_id, file_id); ");

					//commentfile table added
					db.execSQL(" create table if not exists comment_file (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"party_id text,  " +
							"article_id text,  " +
							"reply_id text,  " +
							"comment_id text,  " +
							"file_id text,  " +
							"name text,  " +
							"url text,  " +
							"size integer,  " +
							"md5 text,  " +
							"thumb_url text,  " +
							"reg_dt text,  " +
							"width integer,  " +
							"height integer,  " +
							"thumb_width integer,  " +
							"thumb_height integer,  " +
							"large_url text,  " +
							"large_size text  " +
							") " );
					// Comment files are found by their full path or by (comment_id, file_id).
					db.execSQL(" create index if not exists comment_file_index on comment_file (group_id, party_id, article_id, reply_id, comment_id); ");
					db.execSQL(" create index if not exists comment_file_index1 on comment_file (comment_id, file_id); ");

					//good
					db.execSQL(" create table if not exists good (  " +
									"_id integer primary key autoincrement,  " +
									"group_id text,  " +
									"party_id text,  " +
									"article_id text,  " +
									"good_id text,  " +
									"emoticon text  " +
									"); ");
					// Likes are found per article or by good_id.
					db.execSQL(" create index if not exists good_index on good (group_id, party_id, article_id) ");
					db.execSQL(" create index if not exists good_index1 on good (good_id) ");

					//schedule_member
					db.execSQL(" create table if not exists schedule_member (  " +
									"_id integer primary key autoincrement,  " +
									"group_id text,  " +
									"party_id text,  " +
									"schedule_id text,  " +
									"member_id text,  " +
									"state text  " +
									"); ");
					// Schedule members are looked up per (group_id, party_id, schedule_id).
					db.execSQL(" create index if not exists schedule_member_index on schedule_member (group_id, party_id, schedule_id); ");

					//schedule_alarm
					db.execSQL(" create table if not exists schedule_alarm (  " +
									"_id integer primary key autoincrement,  " +
									"group_id text,  " +
									"party_id text,  " +
									"schedule_id text,  " +
									"ago text,  " +
									"time text  " +
									"); ");
					// Schedule alarms are looked up per (group_id, party_id, schedule_id).
					db.execSQL(" create index if not exists schedule_alarm_index on schedule_alarm (group_id, party_id, schedule_id); ");

					//car_list
					db.execSQL(" create table if not exists car_list (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"car_num text,  " +
							"recv_phone_e164 text  " +
							"); ");
					db.execSQL(" create index if not exists car_list_index on car_list (group_id); ");

					//car_driver added
					db.execSQL(" create table if not exists car_driver (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"car_num text,  " +
							"group_user_id text,  " +
							"account_id text,  " +
							"name text,  " +
							"photo_thumb_url text,  " +
							"recv_phone_e164 text,  " +
							"selected integer  " +
							"); ");
					// car_driver is indexed by car_num alone, not by group.
					db.execSQL(" create index if not exists car_driver_index on car_driver (car_num); ");

					//talk_noti
					db.execSQL(" create table if not exists talk_noti (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"chat_id text,  " +
							"type text,  " +
							"req_no text,  " +
							"room_id text,  " +
							"creator_id text,  " +
							"creator_name text,  " +
							"first_name text,  " +
							"last_name text,  " +
							"txt text,  " +
							"emoticon text,  " +
							"bomb integer,  " +
							"live_call_trace integer default 0,  " +
							"style_category text,  " +
							"style_title text,  " +
							"sys_msg_event text,  " +
							"sys_msg_inviter_id text,  " +
							"sys_msg_members text,  " +
							"file_name text,  " +
							"file_url text,  " +
							"file_size text,  " +
							"file_md5 text,  " +
							"file_thumb_url text,  " +
							"file_expire_dt text,  " +
							"file_deleted integer,  " +
							"file_width integer,  " +
							"file_height integer,  " +
							"file_thumb_width integer,  " +
							"file_thumb_height integer,  " +
							"file_large_url text,  " +
							"file_large_size text,  " +
							"file_id text,  " +
							"file_path text,  " +
							"file_up_id text,  " +
							"file_is_attch_largefile integer,  " +
							"file_mime_type text,  " +
							"map_center text,  " +
							"map_zoom text,  " +
							"map_address text,  " +
							"map_static_url text,  " +
							"map_reg_dt text,  " +
							"state integer,  " +
							"deleted text,  " +
							"withdraw integer,  " +//기차
							"meta_emergency integer default 0,  " +
							"un_read_members text,  " +
							"un_read integer,  " +
							"msg_bomb_time text,  " +
							"msg_bomb_status integer,  " +
							"compression_status integer default -1,  " +
							"compression_file_path text,  " +
							"preview_url text,  " +
							"reg_dt text  " +
							"); ");

					// talk_noti, talk_parking and talk_poll share one column list. Compared with
					// chat_msg, they add file_mime_type, and their withdraw column has no default.
					db.execSQL(" create index if not exists talk_noti_index on talk_noti (room_id, reg_dt);");
					db.execSQL(" create index if not exists talk_noti_index1 on talk_noti (chat_id);");

					//talk_parking
					db.execSQL(" create table if not exists talk_parking (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"chat_id text,  " +
							"type text,  " +
							"req_no text,  " +
							"room_id text,  " +
							"creator_id text,  " +
							"creator_name text,  " +
							"first_name text,  " +
							"last_name text,  " +
							"txt text,  " +
							"emoticon text,  " +
							"bomb integer,  " +
							"live_call_trace integer default 0,  " +
							"style_category text,  " +
							"style_title text,  " +
							"sys_msg_event text,  " +
							"sys_msg_inviter_id text,  " +
							"sys_msg_members text,  " +
							"file_name text,  " +
							"file_url text,  " +
							"file_size text,  " +
							"file_md5 text,  " +
							"file_thumb_url text,  " +
							"file_expire_dt text,  " +
							"file_deleted integer,  " +
							"file_width integer,  " +
							"file_height integer,  " +
							"file_thumb_width integer,  " +
							"file_thumb_height integer,  " +
							"file_large_url text,  " +
							"file_large_size text,  " +
							"file_id text,  " +
							"file_path text,  " +
							"file_up_id text,  " +
							"file_is_attch_largefile integer,  " +
							"file_mime_type text,  " +
							"map_center text,  " +
							"map_zoom text,  " +
							"map_address text,  " +
							"map_static_url text,  " +
							"map_reg_dt text,  " +
							"state integer,  " +
							"deleted text,  " +
							"withdraw integer,  " +//기차
							"meta_emergency integer default 0,  " +
							"un_read_members text,  " +
							"un_read integer,  " +
							"msg_bomb_time text,  " +
							"msg_bomb_status integer,  " +
							"compression_status integer default -1,  " +
							"compression_file_path text,  " +
							"preview_url text,  " +
							"reg_dt text  " +
							"); ");

					db.execSQL(" create index if not exists talk_parking_index on talk_parking (room_id, reg_dt);");
					db.execSQL(" create index if not exists talk_parking_index1 on talk_parking (chat_id);");

					//talk_poll
					db.execSQL(" create table if not exists talk_poll (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"chat_id text,  " +
							"type text,  " +
							"req_no text,  " +
							"room_id text,  " +
							"creator_id text,  " +
							"creator_name text,  " +
							"first_name text,  " +
							"last_name text,  " +
							"txt text,  " +
							"emoticon text,  " +
							"bomb integer,  " +
							"live_call_trace integer default 0,  " +
							"style_category text,  " +
							"style_title text,  " +
							"sys_msg_event text,  " +
							"sys_msg_inviter_id text,  " +
							"sys_msg_members text,  " +
							"file_name text,  " +
							"file_url text,  " +
							"file_size text,  " +
							"file_md5 text,  " +
							"file_thumb_url text,  " +
							"file_expire_dt text,  " +
							"file_deleted integer,  " +
							"file_width integer,  " +
							"file_height integer,  " +
							"file_thumb_width integer,  " +
							"file_thumb_height integer,  " +
							"file_large_url text,  " +
							"file_large_size text,  " +
							"file_id text,  " +
							"file_path text,  " +
							"file_up_id text,  " +
							"file_is_attch_largefile integer,  " +
							"file_mime_type text,  " +
							"map_center text,  " +
							"map_zoom text,  " +
							"map_address text,  " +
							"map_static_url text,  " +
							"map_reg_dt text,  " +
							"state integer,  " +
							"deleted text,  " +
							"withdraw integer,  " +//기차
							"meta_emergency integer default 0,  " +
							"un_read_members text,  " +
							"un_read integer,  " +
							"msg_bomb_time text,  " +
							"msg_bomb_status integer,  " +
							"compression_status integer default -1,  " +
							"compression_file_path text,  " +
							"preview_url text,  " +
							"reg_dt text  " +
							"); ");

					db.execSQL(" create index if not exists talk_poll_index on talk_poll (room_id, reg_dt);");
					db.execSQL(" create index if not exists talk_poll_index1 on talk_poll (chat_id);");

					//talk_sync
					db.execSQL(" create table if not exists talk_sync (  " +
							"_id integer primary key autoincrement,  " +

							"group_id text,  " +
							"room_id text,  " +
							"last_id text,  " +
							"sync_dt text  " +

							"); ");
					// talk_sync keeps one sync position per room. The index is not unique.
					db.execSQL(" create index if not exists talk_sync_index on talk_sync (room_id);");

					//talk_badge
					db.execSQL(" create table if not exists talk_badge (  " +
							"_id integer primary key autoincrement,  " +

							"group_id text,  " +
							"room_id text,  " +
							"type text,  " +
							"badge integer  " +

							"); ");
					// Badges are looked up by (room_id, type).
					db.execSQL(" create index if not exists talk_badge_index on talk_badge (room_id, type);");

					//talk_file added
					db.execSQL(" create table if not exists talk_file (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"room_id text,  " +
							"chat_id text,  " +
							"type text,  " +
							"file_id text,  " +
							"creator_id text,  " +
							"name text,  " +
							"path text,  " +
							"org_path text,  " +
							"thumb_path text,  " +
							"url text,  " +
							"size text,  " +
							"width integer,  " +
							"height integer,  " +
							"thumb_url text,  " +
							"thumb_width integer,  " +
							"thumb_height integer,  " +
							"large_url text,  " +
							"large_size text,  " +
							"expire_dt text,  " +
							"reg_dt text  " +
							"); ");

					// talk_file rows are found per (room_id, type) or by chat_id.
					db.execSQL(" create index if not exists talk_file_index on talk_file (room_id, type); ");
					db.execSQL(" create index if not exists talk_file_index1 on talk_file (chat_id); ");

					//talk_button added
					db.execSQL(" create table if not exists talk_button(  " +
							"_id integer primary key autoincrement,  " +

							"group_id text,  " +
							"room_id text,  " +
							"chat_id text,  " +
							"chat_type text,  " +
							"type text,  " +
							"name text,  " +
							"value text  " +

							"); ");
					// talk_button rows are found by (chat_type, chat_id).
					db.execSQL(" create index if not exists talk_button_index on talk_button (chat_type, chat_id); ");

					break;

				case 76:
					// talk_emerg, talk_delivery and talk_voice are dropped, and no later case
					// creates them again.
					db.execSQL("DROP TABLE IF EXISTS talk_emerg");
					db.execSQL("DROP INDEX IF EXISTS talk_emerg_index");
					db.execSQL("DROP INDEX IF EXISTS talk_emerg_index1");

					db.execSQL("DROP TABLE IF EXISTS talk_delivery");
					db.execSQL("DROP INDEX IF EXISTS talk_delivery_index");
					db.execSQL("DROP INDEX IF EXISTS talk_delivery_index1");

					db.execSQL("DROP TABLE IF EXISTS talk_voice");
					db.execSQL("DROP INDEX IF EXISTS talk_voice_index");
					db.execSQL("DROP INDEX IF EXISTS talk_voice_index1");

					// With a null where clause, every talk_sync row is deleted while the table and
					// its index are kept, so each room's sync position starts from nothing.
					db.delete("talk_sync",null,null);

					//poll files.
					db.execSQL(" create table if not exists poll_file (  " +
							"_id integer primary key autoincrement,  " +

							"group_id text,  " +
							"room_id text,  " +
							"ref_id text,  " +

							"poll_id text,  " +
							"name text,  " +

							"url text,  " +
							"width integer,  " +
							"height integer,  " +
							"size text,  " +

							"thumb_url text,  " +
							"thumb_width integer,  " +
							"thumb_height integer  " +

							"); ");
					// Poll files are looked up by poll_id.
					db.execSQL(" create index if not exists poll_file_index on poll_file (poll_id); ");

					break;

				case 77:
					// This step runs only for databases coming from below 77.
					deleteDuplicateChatrooms(db);
					break;

				case 78:
					db.execSQL(" create table if not exists apt_sos (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"sos_id text,  " +
							"title text,  " +
							"category text,  " +
							"_text text,  " +
							"phone_e164 text  " +

							"); ");
					// SOS entries are looked up by (group_id, category).
					db.execSQL(" create index if not exists apt_sos_index on apt_sos (group_id, category); ");

					db.execSQL(" create table if not exists apt_sos_file (  " +
							"_id integer primary key autoincrement,  " +

							"group_id text,  " +
							"category text,  " +
							"ref_id text,  " +

							"name text,  " +

							"url text,  " +
							"width integer,  " +
							"height integer,  " +
							"size text,  " +

							"thumb_url text,  " +
							"thumb_width integer,  " +
							"thumb_height integer  " +

							"); ");
					// SOS files are looked up by ref_id.
					db.execSQL(" create index if not exists apt_sos_file_index on apt_sos_file (ref_id); ");
					break;

				case 79:
					//parking_sms table added
					db.execSQL(" create table if not exists parking_sms_group (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"org_id text,  " +
							"org_name text,  " +
							"withdrawal_url text,  " +
							"enabled integer,  " +
							"sms integer,  " +
							"ars integer  " +
							"); ");
					// Parking SMS settings are kept per group_id.
					db.execSQL(" create index if not exists parking_sms_group_index on parking_sms_group (group_id); ");

					db.execSQL(" create table if not exists parking_sms (  " +
							"_id integer primary key autoincrement,  " +
							"parking_sms_id text,  " +
							"group_id text,  " +
							"account_id text,  " +
							"ref_id text,  " +
							"mobi_e164 text,  " +
							"state text,  " +
							"reject_reason text,  " +
							"car_num text,  " +
							"ars_yn text,  " +
							"result_code text,  " +
							"result_msg text,  " +
							"agree_dt text,  " +
							"update_dt text,  " +
							"reg_dt text  " +
							"); ");
					// Parking SMS rows are looked up by ref_id.
					db.execSQL(" create index if not exists parking_sms_index on parking_sms (ref_id); ");

					db.execSQL(" create table if not exists parking_sms_state (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"group_user_id text,  " +
							"car_num text,  " +
							"state text  " +
							"); ");
					// The state is looked up by group_user_id.
					db.execSQL(" create index if not exists parking_sms_state_index on parking_sms_state (group_user_id); ");
					break;

				case 80:

					db.execSQL(" create table if not exists birthday (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"ref_id text,  " +
							"_text text,  " +
							"dt text  " +
							"); ");
					// Birthday rows are looked up by ref_id.
					db.execSQL(" create index if not exists birthday_index on birthday (ref_id); ");

					// Favorite group ids live in their own table, so dropping and rebuilding
					// _group does not clear them.
					db.execSQL(" create table if not exists _group_favorite (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text  " +
							");");

					// Existing notices and timelines read NULL for emoticon.
					addColumnInTable(db, "notices", "emoticon", " text ");
					addColumnInTable(db, "timelines", "emoticon"," text ");
					break;

				case 81:
					db.execSQL(" create table if not exists account_block (  " +
							"_id integer primary key autoincrement,  " +
							"owner_id text,  " +
							"block_id text,  " +
							"type text,  " +
							"name text,  " +

							"account_id text,  " +
							"photo_thumb_url text,  " +

							"deleted integer,  " +
							"update_dt text,  " +
							"reg_dt text  " +

							"); ");
					// Blocks are looked up by account_id. The index is not unique.
					db.execSQL(" create index if not exists account_block_index on account_block (account_id); ");

					db.execSQL(" create table if not exists account_block_sync_dt (  " +
							"_id integer primary key autoincrement,  " +
							"sync_dt text  " +
							"); ");

					db.execSQL("create table if not exists who_blocked_members (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"room_id text,  " +
							"account_id text  " +
							"); ");
					// Blocking members are looked up per room_id.
					db.execSQL(" create index if not exists who_blocked_members_index on who_blocked_members (room_id);");

					db.execSQL("create table if not exists hide_room_members (  " +
									"_id integer primary key autoincrement,  " +
									"group_id text,  " +
									"room_id text,  " +
									"account_id text  " +
									"); ");
					// Hidden-room members are looked up per room_id.
					db.execSQL(" create index if not exists hide_room_members_index on hide_room_members (room_id);");

					// block_type is already in the step 75 account_contact definition, where it
					// has no default.
					addColumnInTable(db, "account_contact", "block_type", " text default ''");//차단: next(닷넷), apt(플리마켓)
					break;

				case 82:
					// download_file_info has to exist by this point, or the index creation throws
					// and the upgrade is rolled back.
					db.execSQL(" create index if not exists download_file_info_index2 on  download_file_info (download_id); ");

					db.execSQL(" create table if not exists vote_count_sec (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"party_id text,  " +
							"room_id text,  " +
							"ref_id text,  " +
							"poll_id text,  " +
							"enabled integer,  " +

							"type text,  " +
							"approved integer  " +

							"); ");
					// Vote count rows are looked up by poll_id.
					db.execSQL(" create index if not exists vote_count_sec_index on vote_count_sec (poll_id); ");

					db.execSQL(" create table if not exists approver (  " +
							"_id integer primary key autoincrement,  " +
							"group_id text,  " +
							"party_id text,  " +
							"room_id text,  " +
							"ref_id text,  " +

							"poll_id text,  " +
							"name text,  " +
							"mobi_e164 text,  " +
							"state text,  " +
							"ok_dt text  " +

							"); ");
					// Approvers are looked up by poll_id.
					db.execSQL(" create index if not exists approver_index on approver (poll_id); ");

					//group_invitation_log, group_invitation_log_target 추가.
					db.execSQL(" create table if not exists group_invitation_log (  " +
							"_id integer primary key autoincrement,  " +

							"invitation_id text,  " +
							"group_id text,  " +
							"group_name text,  " +
							"ref_id text,  " +
							"ref_name text,  " +
							"deparment_id text,  " +
							"etc0 text,  " +
							"account_id text,  " +
							"group_code text,  " +
							"reg_dt text,  " +
							"update_dt text  " +
							");");
					// Invitation logs are looked up by group_id.
					db.execSQL(" create index if not exists group_invitation_log_index on group_invitation_log (group_id);");

					db.execSQL(" create table if not exists group_invitation_log_target (  " +
							"_id integer primary key autoincrement,  " +
							"ref_id text,  " +
							"target_id text,  " +
							"account_id text,  " +
							"name text,  " +
							"ref_name text,  " +
							"mobi_e164 text,  " +
							"photo_thumb_url text  " +
							");");
					// Invitation log targets are looked up by target_id.
					db.execSQL(" create index if not exists group_invitation_log_target_index on group_invitation_log_target (target_id);");

					//group_user table 변경.
					addColumnInTable(db, "group_user", "age_group", " integer default 0");//나이 구분(19세 체크 위치 0: 29세이상 1: 20대 2: 10대 3: 19세 미만)
					// age_group, marketing_agree_dt and marketing_push are already in the step 42
					// group_user definition, with the same defaults.
					addColumnInTable(db, "group_user", "marketing_agree_dt", " text default ''");//마켓팅 이메일 동의 날짜
					addColumnInTable(db, "group_user", "marketing_push", " integer default 0");//마켓팅 푸시 동의 0: 동의안함 1: 동의
					break;
			}

			// This runs after the step's own statements, so steps 43, 52, 57, 60, 62 and 63 first
			// do their other work and then get this rebuild. The table is dropped, not altered, so
			// no cached group row is carried over and _group starts empty. When one upgrade passes
			// several rebuilding steps, _group is dropped each time and the last rebuild's column
			// list is the one that stays. Example, 60 to 64: 61 rebuilds inline, 62 and 63 rebuild
			// here, and 64 rebuilds inline, giving four drops and ending with 64's definition.
			if (recreateGroupTable) {
				// The IF EXISTS on the index drop keeps it from failing when the table drop has
				// already removed the index.
				db.execSQL("DROP TABLE IF EXISTS _group");
				db.execSQL("DROP INDEX IF EXISTS _group_index");
				// These are the same columns that the inline rebuilds in steps 54 through 75 use.
				// A database reaches its final _group shape through whichever rebuild ran last, so
				// these copies must agree for devices taking different upgrade paths to end with
				// the same table. Step 75 is the last step that rebuilds _group. Editing any
				// earlier copy only changes databases whose upgrade passes through that step, so a
				// new _group column needs a new version step.
				db.execSQL(" create table if not exists _group (  " +
						"_id integer primary key autoincrement,  " +
						"group_id text,  " +
						"type text,  " +
						"style text,  " +

						"category text,  " +
						"creator_id text,  " +
						"owner_id text,  " +
						"group_code text,  " +

						"name text,  " +
						"lower_name text,  " +

						"taxpayer_id_num text,  " +
						"business_type text,  " +
						"business_item text,  " +

						"office_post_code text,  " +
						"office_addr text,  " +
						"office_lower_addr text,  " +
						"office_tel_e164 text,  " +

						"photo_pattern_name text,  " +
						"photo_url text,  " +
						"photo_thumb_url text,  " +
						"photo_width integer,  " +
						"photo_height integer,  " +
						"photo_thumb_width integer,  " +
						"photo_thumb_height integer,  " +
						"photo_large_url text,  " +
						"photo_large_size text,  " +

						"sign_flag_visible integer,  " +
						"sign_flag_name text,  " +
						"sign_flag_expiration_dt text,  " +
						"sign_sticker_visible integer,  " +
						"sign_sticker_bg_color text,  " +
						"sign_sticker_color text,  " +
						"sign_sticker_text text,  " +
						"sign_sticker_expiration_dt text,  " +

						"board_notice integer,  " +
						"board_schedule integer,  " +
						"board_timeline integer,  " +
						"board_timeline_push integer,  " +
						"board_not_use_nor_category integer,  " +
						"board_not_use_def_timeline integer,  " +
						"board_not_use_open_article integer,  " +
						"board_update_dt text,  " +

						"desc text,  " +
						"url text,  " +
						"dn_url text,  " +
						"ip text,  " +
						"isPrivate integer,  " +
						"opened integer,  " +
						"access text,  " +
						"auth_call_only integer,  " +

						"subscription_type text,  " +
						"subscription_pay_day integer,  " +
						"expiration_dt text,  " +
						"ex_report_d30 integer,  " +
						"ex_report_d15 integer,  " +
						"ex_report_d7 integer,  " +
						"ex_report_d1 integer,  " +
						"ex_report_d0 integer,  " +
						"reg_state integer,  " +

						"reg_dt text,  " +
						"update_dt text,  " +
						"agree text,  " +
						"admin integer default 0,  " +
						"department_admin integer default 0,  " +
						"email_auth text,  " +
						"deleted_group_dt text,  " +
						"new_flag integer default 0,  " +
						"user_policy_shown_org integer default 0,  " +

						"group_user_name text,  " +
						"group_user_id text,  " +
						"group_user_user_id text,  " +
						"group_user_agree integer default 0,  " +
						"group_user_admin integer default 0,  " +
						"group_user_department_admin integer default 0,  " +

						"group_user_policy_shown_org integer default 0,  " +
						"group_user_oicall_enabled integer default 0,  " +
						"group_user_oicall_remaining_sec integer,  " +
						"group_user_email text,  " +
						"group_user_introduce text,  " +
						"group_user_expire_dt text,  " +

						"group_user_parking_phone_state text,  " +
						"group_user_parking_phone_safe_phone_e164 text,  " +
						"group_user_parking_phone_recv_phone_e164 text,  " +
						"group_user_parking_phone_car_num text,  " +
						"group_user_parking_phone_car_4digit text,  " +

						"group_user_photo_url text,  " +
						"group_user_photo_thumb_url text,  " +

						"group_user_is_guest integer default 0,  " +
						"group_user_departments text,  " +

						"group_user_reg_no text,  " +
						"group_user_level text,  " +
						"group_user_etc0 text,  " +
						"group_user_etc1 text,  " +
						"group_user_etc2 text,  " +
						"group_user_etc3 text,  " +
						"group_user_reg_dt text,  " +
						"group_user_agree_dt text,  " +

						"do_not_push_notice integer default 0,  " +
						"do_not_push_schedule integer default 0,  " +
						"do_not_push_timeline integer default 0,  " +
						"do_not_push_notitalk integer default 0,  " +

						"group_oicall_enabled integer default 0,  " +
						"group_oicall_remaining_sec integer,  " +
						"group_oicall_update_dt text,  " +
						"usage_id text,  " +
						"usage_ref_id,  " +
						"usage_cash_free text,  " +
						"usage_cash_paid text,  " +
						"usage_user_free integer,  " +
						"usage_user_paid integer,  " +
						"usage_update_dt text,  " +
						"ui_labels text,  " +
						"ui_hide_mobi_phone integer default 0,  " +
						"ui_hide_home integer default 1,  " +
						"ui_hide_birthday integer default 1,  " +
						"ui_hide_email integer default 1,  " +
						"ui_hide_sex integer default 1,  " +
						"ui_hide_reg_no integer default 1,  " +
						"ui_hide_level integer default 1,  " +
						"ui_hide_etc0 integer default 1,  " +
						"ui_hide_etc1 integer default 1,  " +
						"ui_hide_etc2 integer default 1,  " +
						"ui_hide_not_install_user integer default 0,  " +
						"show_chat_read_member integer default 0,  " +
						"show_qr_to_nor_members integer default 0,  " +

						"ui_enable_sub_admin integer,  " +
						"ui_disable_nor_chat integer,  " +
						"ui_disable_boom_chat integer,  " +
						"ui_disable_live_chat integer,  " +
						"disable_update_email integer,  " +
						"disable_update_name integer,  " +
						"disable_update_introduce integer,  " +
						"disable_update_home integer,  " +
						"disable_update_birthday integer,  " +
						"disable_update_sex integer,  " +
						"disable_update_reg_no integer,  " +
						"disable_update_level integer,  " +
						"disable_update_etc0 integer,  " +
						"disable_update_etc1 integer,  " +
						"disable_update_etc2 integer,  " +
						"enable_member_info_sex integer,  " +
						"enable_member_info_birthday integer,  " +
						"disable_button_chat_att_photo integer,  " +
						"disable_button_chat_run_camera integer,  " +
						"disable_button_chat_att_file integer,  " +
						"disable_button_article_att_photo integer,  " +
						"disable_button_article_run_camera integer,  " +
						"disable_button_article_att_file integer,  " +

						"open_notice_at_add integer default 0,  " +
						"open_schedule_at_add integer default 0,  " +
						"open_timeline_at_add integer default 0,  " +

						"request_join_sentence text,  " +
						"request_join_show_banner integer default 0,  " +
						"request_join_enable_request integer default 0,  " +
						"request_join_email integer default 0,  " +
						"request_join_name integer default 1,  " +
						"request_join_mobi_phone integer default 1,  " +
						"request_join_home_addre integer default 0,  " +
						"request_join_sex integer default 0,  " +
						"request_join_birthday integer default 0,  " +
						"request_join_recommender integer default 0,  " +
						"request_join_department integer default 0,  " +

						"request_join_reg_no integer default 0,  " +
						"request_join_level integer default 0,  " +
						"request_join_etc0 integer default 0,  " +
						"request_join_etc1 integer default 0,  " +
						"request_join_etc2 integer default 0,  " +

						"request_join_ei_email integer default 0,  " +
						"request_join_ei_name integer default 1,  " +
						"request_join_ei_mobi_phone integer default 1,  " +
						"request_join_ei_home_addre integer default 0,  " +
						"request_join_ei_sex integer default 0,  " +
						"request_join_ei_birthday integer default 0,  " +
						"request_join_ei_recommender integer default 0,  " +
						"request_join_ei_department integer default 0,  " +

						"request_join_ei_reg_no integer default 0,  " +
						"request_join_ei_level integer default 0,  " +
						"request_join_ei_etc0 integer default 0,  " +
						"request_join_ei_etc1 integer default 0,  " +
						"request_join_ei_etc2 integer default 0,  " +

						"request_join_auto_approval integer default 0,  " +
						"request_is_waiting integer default 0,  " +

						"license_key text,  " +
						"license_name text,  " +
						"license_max_users integer,  " +
						"license_max_guests integer,  " +
						"license_reg_dt text,  " +
						"license_expire_dt text,  " +

						"product_enabled integer,  " +
						"product_expiration_dt text,  " +
						"product_update_dt text,  " +
						"mini_enabled integer,  " +
						"mini_update_dt text,  " +
						"emergency_noti_enabled integer,  " +
						"emergency_noti_update_dt text,  " +

						"permission_user_schedule integer default 0,  " +
						"permission_department_admin_schedule integer default 1  " +

						");");
				// SQLite drops a table's indexes together with the table, so the index must be
				// created again after every rebuild.
				db.execSQL(" create index if not exists _group_index on _group (group_id, type, style);");
			}
		}
	}

	/**
	 * isSupport is not read. This behaves exactly like the two-argument select.
	 */
	public Cursor select(String sql, String[] selectionArgs, boolean isSupport) {

		return select(sql, selectionArgs);
	}

	/**
	 * Returns null when no database is held, so callers must check before using the cursor.
	 * Otherwise it returns the Cursor from rawQuery, which the caller owns and must close.
	 * selectionArgs bind to the ? placeholders in order, and may be null when sql has none.
	 */
	public  Cursor select(String sql, String[] selectionArgs){
		// The field is read once into a local, so the null check and the call below use the same
		// reference even if the field is reassigned in between.
		SQLiteDatabase database = this.database;
		if(database == null) return null;
		return database.rawQuery(sql, selectionArgs);
	}

	/**
	 * isSupport is not read. This behaves exactly like the four-argument update.
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs, boolean isSupport) {

		return update(table, values, whereClause, whereArgs);
	}

	/**
	 * Returns the number of rows changed. It also returns 0 when no database is held, which
	 * callers cannot tell apart from a where clause that matched nothing. A null whereClause
	 * updates every row of the table.
	 */
	public int update (String table, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase database = this.database;
		if(database == null) return 0;
		return database.update(table, values, whereClause, whereArgs);
	}
	/**
	 * This must be called on the same handle between beginTransaction and endTransaction, and at
	 * most once per transaction. Outside a transaction, or on a second call, SQLiteDatabase throws
	 * IllegalStateException. When no database is held, nothing is marked.
	 */
	public void setTransactionSuccessful(){
		SQLiteDatabase database = this.database;
		if(database == null) return;
		database.setTransactionSuccessful();
	}
}
