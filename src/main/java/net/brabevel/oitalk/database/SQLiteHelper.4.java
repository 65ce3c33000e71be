package net.brabevel.oitalk.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the definition of this app's local SQLite tables and indexes. The rebuild below treats the
 * notices, schedules, timelines, board, message and oidriver tables as one unit.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	// Drops the existing tables and their indexes, then recreates the tables and indexes in one transaction.
	private void recreateTables(SQLiteDatabase database) {
		// A null database is skipped silently: nothing is dropped or created and no error is
		// raised.
		if (database != null) {
			try {
				// Android begins this transaction in exclusive mode. SQLite schema changes are
				// transactional, so every drop and create below is committed together or not at
				// all. A failure partway leaves the old tables and their rows in place.
				database.beginTransaction();

				// The creates below all use IF NOT EXISTS, so on their own they would leave an
				// existing table with its old columns. Dropping first is what makes each table
				// come back with exactly the columns listed here, and it also discards every row
				// the table held.
				database.execSQL("DROP TABLE IF EXISTS notices");
				// SQLite removes a table's indexes when the table is dropped, so by this point the
				// index may already be gone. IF EXISTS keeps each of these statements from failing
				// in that case, and on a database where the index was never made.
				database.execSQL("DROP INDEX IF EXISTS notices_index");
				database.execSQL("DROP INDEX IF EXISTS notices_index1");
				database.execSQL("DROP INDEX IF EXISTS notices_index2");

				// Child tables link to their parent only through matching text id columns and none
				// declares a foreign key. The drop order among tables therefore does not matter,
				// and no delete cascades from a parent to its files, goods, replies or comments.
				database.execSQL("DROP TABLE IF EXISTS notices_file");
				database.execSQL("DROP INDEX IF EXISTS notices_file_index");
				database.execSQL("DROP INDEX IF EXISTS notices_file_index1");

				database.execSQL("DROP TABLE IF EXISTS notices_good");
				database.execSQL("DROP INDEX IF EXISTS notices_good_index");
				database.execSQL("DROP INDEX IF EXISTS notices_good_index1");

				database.execSQL("DROP TABLE IF EXISTS schedules");
				database.execSQL("DROP INDEX IF EXISTS schedules_index");
				database.execSQL("DROP INDEX IF EXISTS schedules_index1");

				database.execSQL("DROP TABLE IF EXISTS schedule_member");
				database.execSQL("DROP INDEX IF EXISTS schedule_member_index");
				
				database.execSQL("DROP TABLE IF EXISTS schedule_alarm");
				database.execSQL("DROP INDEX IF EXISTS schedule_alarm_index");

				database.execSQL("DROP TABLE IF EXISTS schedules_file");
				database.execSQL("DROP INDEX IF EXISTS schedules_file_index");
				database.execSQL("DROP INDEX IF EXISTS schedules_file_index1");

				database.execSQL("DROP TABLE IF EXISTS schedules_good");
				database.execSQL("DROP INDEX IF EXISTS schedules_good_index");
				database.execSQL("DROP INDEX IF EXISTS schedules_good_index1");

				database.execSQL("DROP TABLE IF EXISTS timelines");
				database.execSQL("DROP INDEX IF EXISTS timelines_index");
				database.execSQL("DROP INDEX IF EXISTS timelines_index1");
				database.execSQL("DROP INDEX IF EXISTS timelines_board_id_index");

				database.execSQL("DROP TABLE IF EXISTS timelines_file");
				database.execSQL("DROP INDEX IF EXISTS timelines_file_index");
				database.execSQL("DROP INDEX IF EXISTS timelines_file_index1");

				database.execSQL("DROP TABLE IF EXISTS timelines_good");
				database.execSQL("DROP INDEX IF EXISTS timelines_good_index");
				database.execSQL("DROP INDEX IF EXISTS timelines_good_index1");

				// The sync-time tables are dropped in the same pass as the data tables, so stored
				// sync times and the rows they describe are discarded together.
				database.execSQL("DROP TABLE IF EXISTS party_group_sync_date");
				database.execSQL("DROP INDEX IF EXISTS party_group_sync_date_index");

				database.execSQL("DROP TABLE IF EXISTS notice_reply");
				database.execSQL("DROP INDEX IF EXISTS notice_reply_index");
				database.execSQL("DROP INDEX IF EXISTS notice_reply_index1");

				database.execSQL("DROP TABLE IF EXISTS notices_reply_file");
				database.execSQL("DROP INDEX IF EXISTS notices_reply_file_index");
				database.execSQL("DROP INDEX IF EXISTS notices_reply_file_index1");

				database.execSQL("DROP TABLE IF EXISTS schedule_reply");
				database.execSQL("DROP INDEX IF EXISTS schedule_reply_index");
				database.execSQL("DROP INDEX IF EXISTS schedule_reply_index1");

				database.execSQL("DROP TABLE IF EXISTS schedule_reply_file");
				database.execSQL("DROP INDEX IF EXISTS schedule_reply_file_index");
				database.execSQL("DROP INDEX IF EXISTS schedule_reply_file_index1");

				database.execSQL("DROP TABLE IF EXISTS timeline_reply");
				database.execSQL("DROP INDEX IF EXISTS timeline_reply_index");
				database.execSQL("DROP INDEX IF EXISTS timeline_reply_index1");

				database.execSQL("DROP TABLE IF EXISTS timeline_reply_file");
				database.execSQL("DROP INDEX IF EXISTS timeline_reply_file_index");
				database.execSQL("DROP INDEX IF EXISTS timeline_reply_file_index1");

				database.execSQL("DROP TABLE IF EXISTS party_news");
				database.execSQL("DROP INDEX IF EXISTS party_news_index");
				database.execSQL("DROP INDEX IF EXISTS party_news_index1");
				database.execSQL("DROP INDEX IF EXISTS party_news_index2");

				database.execSQL("DROP TABLE IF EXISTS group_party_news_sync_dt");
				database.execSQL("DROP INDEX IF EXISTS group_party_news_sync_dt_index");

				database.execSQL("DROP TABLE IF EXISTS category");
				database.execSQL("DROP INDEX IF EXISTS category_index");

				database.execSQL("DROP TABLE IF EXISTS message");
				database.execSQL("DROP INDEX IF EXISTS message_index");
				database.execSQL("DROP INDEX IF EXISTS message_index_job_id");

				database.execSQL("DROP TABLE IF EXISTS message_file");
				database.execSQL("DROP INDEX IF EXISTS message_file_index");
				database.execSQL("DROP INDEX IF EXISTS message_file_index1");

				database.execSQL("DROP TABLE IF EXISTS notice_comment");
				database.execSQL("DROP INDEX IF EXISTS notice_comment_index");
				database.execSQL("DROP INDEX IF EXISTS notice_comment_index1");

				database.execSQL("DROP TABLE IF EXISTS notice_comment_file");
				database.execSQL("DROP INDEX IF EXISTS notice_comment_file_index");
				database.execSQL("DROP INDEX IF EXISTS notice_comment_file_index1");

				database.execSQL("DROP TABLE IF EXISTS schedule_comment");
				database.execSQL("DROP INDEX IF EXISTS schedule_comment_index");
				database.execSQL("DROP INDEX IF EXISTS schedule_comment_index1");

				database.execSQL("DROP TABLE IF EXISTS schedule_comment_file");
				database.execSQL("DROP INDEX IF EXISTS schedule_comment_file_index");
				database.execSQL("DROP INDEX IF EXISTS schedule_comment_file_index1");

				database.execSQL("DROP TABLE IF EXISTS timeline_comment");
				database.execSQL("DROP INDEX IF EXISTS timeline_comment_index");
				database.execSQL("DROP INDEX IF EXISTS timeline_comment_index1");

				database.execSQL("DROP TABLE IF EXISTS timeline_comment_file");
				database.execSQL("DROP INDEX IF EXISTS timeline_comment_file_index");
				database.execSQL("DROP INDEX IF EXISTS timeline_comment_file_index1");
				
				database.execSQL("DROP TABLE IF EXISTS blinded");
				database.execSQL("DROP INDEX IF EXISTS blinded_index");
				database.execSQL("DROP INDEX IF EXISTS blinded_index1");
				
				database.execSQL("DROP TABLE IF EXISTS board");
				database.execSQL("DROP INDEX IF EXISTS board_index");
				
				database.execSQL("DROP TABLE IF EXISTS board_share");
				database.execSQL("DROP INDEX IF EXISTS board_share_index");
				database.execSQL("DROP INDEX IF EXISTS board_share_depart_index");
				
				database.execSQL("DROP TABLE IF EXISTS board_admin");
				database.execSQL("DROP INDEX IF EXISTS board_admin_index");
				
				database.execSQL("DROP TABLE IF EXISTS board_sync_dt");
				database.execSQL("DROP INDEX IF EXISTS board_sync_dt_index");
				
				database.execSQL("DROP TABLE IF EXISTS _map");
				database.execSQL("DROP INDEX IF EXISTS _map_index");
				database.execSQL("DROP INDEX IF EXISTS _map_index1");

				database.execSQL("DROP TABLE IF EXISTS oidriver");
				database.execSQL("DROP INDEX IF EXISTS oidriver_index");

				database.execSQL("DROP TABLE IF EXISTS oidriver_phone");
				database.execSQL("DROP INDEX IF EXISTS oidriver_phone_index");

				// oidriver_last_start has no named index to drop. Its only index is the one SQLite
				// builds for the unique account_id column, and that goes with the table.
				database.execSQL("DROP TABLE IF EXISTS oidriver_last_start");

				database.execSQL("DROP TABLE IF EXISTS exchange");
				database.execSQL("DROP INDEX IF EXISTS exchange_index");

				database.execSQL("DROP TABLE IF EXISTS oidriver_caller");
				database.execSQL("DROP INDEX IF EXISTS oidriver_caller_index");

				database.execSQL("DROP TABLE IF EXISTS employee");
				database.execSQL("DROP INDEX IF EXISTS employee_index");

				database.execSQL("DROP TABLE IF EXISTS oidriver_area");
				database.execSQL("DROP INDEX IF EXISTS oidriver_area_index");

				database.execSQL("DROP TABLE IF EXISTS driver");
				database.execSQL("DROP INDEX IF EXISTS driver_index");

				database.execSQL("DROP TABLE IF EXISTS usage_mileage_log");
				database.execSQL("DROP INDEX IF EXISTS usage_mileage_log_index");

				database.execSQL("DROP TABLE IF EXISTS oidriver_call_log");
				database.execSQL("DROP INDEX IF EXISTS oidriver_call_log_index");

				database.execSQL("DROP TABLE IF EXISTS extend_car");
				database.execSQL("DROP INDEX IF EXISTS extend_car_index");

				database.execSQL("DROP TABLE IF EXISTS del_last_chat_id");
				// Every other table is dropped before the creates run. A new table needs its DROP
				// here as well as its CREATE below, or it keeps its old rows and columns through a
				// rebuild.
				database.execSQL("DROP INDEX IF EXISTS del_last_chat_id_index");

				// 게시글 첨부파일 정보 저장 테이블
				database.execSQL(" create table if not exists article_file (  _id integer primary key autoincrement,  group_id text,  party_id text,  article_id text,  file_id text,  name text,  url text,  size integer,  md5 text,  thumb_url text,  reg_dt text,  width integer,  height integer,  thumb_width integer,  thumb_height integer,  large_url text,  large_size text,  local_path text  ); ");
				// article_file has no DROP above, so unlike the other tables it survives this
				// method with its rows and whatever columns it already had. A column added to its
				// definition here will not appear on a database that already has the table, and
				// its indexes are likewise only added when missing.
				database.execSQL(" create index if not exists article_file_index on article_file (group_id, party_id, article_id); ");
				database.execSQL(" create index if not exists article_file_index1 on article_file (article_id, file_id); ");

				// 공지사항게시판 정보 저장 테이블
				database.execSQL(" create table if not exists notices (  _id integer primary key autoincrement,  notice_id text,  group_id text,  party_id text,  departments text,  target_departments text,  target_group_user_ids text,  creator_id text,  creator_name text,  creator_photo_thumb_url text,  sec_type text,  sec_pw text,  title text,  content_type text,  content_body text,  emoticon text,  files_id text,  files_name text,  files_url text,  files_size integer,  files_md5 text,  files_thumb_url text,  files_reg_dt text,  maps_id text,  maps_center text,  maps_zoom integer,  maps_mapType text,  maps_place_search text,  maps_reg_dt text,  good_id text,  good_emoticon text,  num_good integer,  num_reply integer,  reg_dt text,  update_dt text,  prev_update_dt text,  deleted integer,  is_my_good integer,  messaging_id text,  messaging_individual integer,  read integer default 0,  read_reply integer default 0,  category_id text,  important_dt text,  modify_dt text,  opened integer default 0,  preview_url text,  num_read integer  ); ");
				// notices_index covers listing a whole party. notices_index1 and notices_index2
				// extend the same (group_id, party_id) prefix to reach one notice or one category.
				database.execSQL(" create index if not exists notices_index on  notices (group_id, party_id); ");
				database.execSQL(" create index if not exists notices_index1 on  notices (group_id, party_id, notice_id); ");
				database.execSQL(" create index if not exists notices_index2 on  notices (group_id, party_id, category_id); ");

				// 공지사항게시판 파일 정보 저장 테이블
				database.execSQL(" create table if not exists notices_file (  _id integer primary key autoincrement,  group_id text,  party_id text,  notice_id text,  files_id text,  files_name text,  files_url text,  files_size integer,  files_md5 text,  files_thumb_url text,  files_reg_dt text,  files_width integer,  files_height integer,  files_thumb_width integer,  files_thumb_height integer,  files_large_url text,  files_large_size text,  files_local_path text  ); ");
				database.execSQL(" create index if not exists notices_file_index on  notices_file (group_id, party_id, notice_id); ");
				// Leads with notice_id, so a notice's files, or one file within it, can be found
				// without group_id and party_id. The same pattern holds for every _index1 on the
				// file, good, reply and comment tables: the parent id first, then the row's own
				// id.
				database.execSQL(" create index if not exists notices_file_index1 on  notices_file (notice_id, files_id); ");

				// 공지사항게시판 좋아요 정보 저장 테이블
				database.execSQL(" create table if not exists notices_good (  _id integer primary key autoincrement,  group_id text,  party_id text,  notice_id text,  good_id text,  good_emoticon text  ); ");
				database.execSQL(" create index if not exists notices_good_index on  notices_good (group_id, party_id, notice_id); ");
				// Ties each good row to its notice. The table has no uniqueness rule, so the same
				// good_id can be stored twice for one notice unless the writer prevents it.
				database.execSQL(" create index if not exists notices_good_index1 on  notices_good (notice_id, good_id); ");

				// 일정 정보를 저장을 위한 테이블
				database.execSQL(" create table if not exists schedules (  _id integer primary key autoincrement,  schedule_id text,  type text,  group_id text,  party_id text,  departments text,  target_departments text,  target_group_user_ids text,  creator_id text,  alone_id text,  creator_name text,  isPrivate integer,  members_id text,  members_state text,  sec_type text,  sec_pw text,  title text,  content_type text,  content_body text,  files_id text,  files_name text,  files_url text,  files_size integer,  files_md5 text,  files_thumb_url text,  files_reg_dt text,  maps_id text,  maps_center text,  maps_zoom integer,  maps_mapType text,  maps_place_search text,  maps_reg_dt text,  good_id text,  good_emoticon text,  num_good integer,  num_reply integer,  allday integer,  start_dt text,  end_dt text,  alarms_ago text,  alarms_time text,  freq_enabled text,  freq_type text,  freq_interval integer,  freq_interval_opt_day integer,  freq_interval_opt_th integer,  freq_interval_opt_dow text,  freq_end_opt_end_dt text,  freq_end_opt_count integer,  reg_dt text,  update_dt text,  prev_update_dt text,  deleted integer,  is_my_good integer,  read integer default 0,  read_reply integer default 0,   creator_photo_thumb_url text,  important_dt text,  preview_url text,  modify_dt text,  num_read integer  ); ");
				database.execSQL(" create index if not exists schedules_index on  schedules (group_id, party_id, schedule_id); ");
				database.execSQL(" create index if not exists schedules_index1 on  schedules (group_id, party_id); ");

				// 일정 참가자 정보를 저장을 위한 테이블
				database.execSQL(" create table if not exists schedule_member (  _id integer primary key autoincrement,  group_id text,  party_id text,  schedule_id text,  member_id text,  state text  ); ");
				// member_id is not part of this index, so finding one member narrows only to the
				// schedule and then scans that schedule's members.
				database.execSQL(" create index if not exists schedule_member_index on schedule_member (group_id, party_id, schedule_id); ");

				// 일정 알림 정보를 저장을 위한 테이블
				database.execSQL(" create table if not exists schedule_alarm (  _id integer primary key autoincrement,  group_id text,  party_id text,  schedule_id text,  ago text,  time text  ); ");
				database.execSQL(" create index if not exists schedule_alarm_index on schedule_alarm (group_id, party_id, schedule_id); ");

				// 일정게시판 파일 정보 저장 테이블
				database.execSQL(" create table if not exists schedules_file (  _id integer primary key autoincrement,  group_id text,  party_id text,  schedule_id text,  files_id text,  files_name text,  files_url text,  files_size integer,  files_md5 text,  files_thumb_url text,  files_reg_dt text,  files_width integer,  files_height integer,  files_thumb_width integer,  files_thumb_height integer,  files_large_url text,  files_large_size text,  files_local_path text  ); ");
				database.execSQL(" create index if not exists schedules_file_index on  schedules_file (group_id, party_id, schedule_id); ");
				database.execSQL(" create index if not exists schedules_file_index1 on  schedules_file (schedule_id, files_id); ");

				// 일정게시판 좋아요 정보 저장 테이블
				database.execSQL(" create table if not exists schedules_good (  _id integer primary key autoincrement,  group_id text,  party_id text,  schedule_id text,  good_id text,  good_emoticon text  ); ");
				database.execSQL(" create index if not exists schedules_good_index on  schedules_good (group_id, party_id, schedule_id); ");
				database.execSQL(" create index if not exists schedules_good_index1 on  schedules_good (schedule_id, good_id); ");

				// 타임라인 정보 저장 테이블
				database.execSQL(" create table if not exists timelines (  _id integer primary key autoincrement,  timeline_id text,  group_id text,  party_id text,  departments text,  creator_id text,  creator_name text,  sec_type text,  sec_pw text,  title text,  content_type text,  content_body text,  emoticon text,  files_id text,  files_name text,  files_url text,  files_size integer,  files_md5 text,  files_thumb_url text,  files_reg_dt text,  maps_id text,  maps_center text,  maps_zoom integer,  maps_mapType text,  maps_place_search text,  maps_reg_dt text,  good_id text,  good_emoticon text,  num_good integer,  num_reply integer,  reg_dt text,  update_dt text,  prev_update_dt text,  deleted text,  is_my_good integer,  read integer default 0,  read_reply integer default 0,  board_id text,  creator_photo_thumb_url text,  important_dt text,  modify_dt text,  opened integer default 0,  preview_url text,  num_read integer  ); ");
				// deleted is text here, unlike the integer deleted column of notices and the reply
				// tables, so a 1 written to it is stored as the text '1'. party_news.deleted below
				// is text as well.
				database.execSQL(" create index if not exists timelines_index on  timelines (group_id, party_id); ");
				database.execSQL(" create index if not exists timelines_index1 on  timelines (group_id, party_id, timeline_id); ");
				database.execSQL(" create index if not exists timelines_board_id_index on  timelines (group_id, party_id, board_id); ");

				// 타임라인 파일 정보 저장 테이블
				database.execSQL(" create table if not exists timelines_file (  _id integer primary key autoincrement,  timeline_id text,  group_id text,  party_id text,  files_id text,  files_name text,  files_url text,  files_size integer,  files_md5 text,  files_thumb_url text,  files_reg_dt text,  files_width integer,  files_height integer,  files_thumb_width integer,  files_thumb_height integer,  files_large_url text,  files_large_size text,  files_local_path text  ); ");
				database.execSQL(" create index if not exists timelines_file_index on  timelines_file (group_id, party_id, timeline_id); ");
				database.execSQL(" create index if not exists timelines_file_index1 on  timelines_file (timeline_id, files_id); ");

				// 타임라인 좋아요 정보 저장 테이블
				database.execSQL(" create table if not exists timelines_good (  _id integer primary key autoincrement,  group_id text,  party_id text,  timeline_id text,  good_id text,  good_emoticon text  ); ");
				database.execSQL(" create index if not exists timelines_good_index on  timelines_good (group_id, party_id, timeline_id); ");
				database.execSQL(" create index if not exists timelines_good_index1 on  timelines_good (timeline_id, good_id); ");

				// 파트그룹 동기화 시간정보 저장 테이블
				database.execSQL(" create table if not exists party_group_sync_date (  _id integer primary key autoincrement,  group_id text,  party_id text,  notice_id text,  sync_dt text,  notice_sync_dt text,  notice_reply_sync_dt text,  schedule_sync_dt text,  schedule_reply_sync_dt text,  timeline_sync_dt text,  timeline_reply_sync_dt text,  party_user_sync_dt text,  department_sync_dt text,  category_sync_dt text,  group_user_sync_dt text,  department_name_sync_dt text  ); ");
				// This index is not unique, so nothing in the schema stops two rows for the same
				// group_id and party_id. The same holds for the group-keyed sync tables
				// group_party_news_sync_dt and board_sync_dt.
				database.execSQL(" create index if not exists party_group_sync_date_index on  party_group_sync_date (group_id, party_id); ");

				// 공지사항 댓글 저장 테이블
				database.execSQL(" create table if not exists notice_reply (  _id integer primary key autoincrement,  notice_reply_id text ,  group_id text,  party_id text,  notice_id text,  creator_id text,  creator_name text,  creator_photo_thumb_url text,  text text,  files_id text,  files_name text,  files_url text,  files_size integer,  files_md5 text,  files_thumb_url text,  files_reg_dt text,  files_width integer,  files_height integer,  files_thumb_width integer,  files_thumb_height integer,  maps_id text,  maps_center text,  maps_zoom integer,  maps_mapType text,  maps_place_search text,  maps_reg_dt text,  good_id text,  good_emoticon text,  reg_dt text,  update_dt text, deleted integer, preview_url text,  emoticon text  ); ");
				database.execSQL(" create index if not exists notice_reply_index on  notice_reply (group_id, party_id, notice_id); ");
				database.execSQL(" create index if not exists notice_reply_index1 on  notice_reply (notice_id, notice_reply_id); ");

				// 공지사항 댓글 파일 정보 저장 테이블
				database.execSQL(" create table if not exists notices_reply_file (  _id integer primary key autoincrement,  group_id text,  party_id text,  notice_id text,  notice_reply_id text,  files_id text,  files_name text,  files_url text,  files_size integer,  files_md5 text,  files_thumb_url text,  files_reg_dt text,  files_width integer,  files_height integer,  files_thumb_width integer,  files_thumb_height integer,  files_large_url text,  files_large_size text  ); ");
				// Columns follow the ownership chain group, party, notice, reply. The index serves
				// a query that fixes a leading run of them: all files of one reply with all four
				// given, or all reply files of one notice with the first three.
				database.execSQL(" create index if not exists notices_reply_file_index on  notices_reply_file (group_id, party_id, notice_id, notice_reply_id); ");
				database.execSQL(" create index if not exists notices_reply_file_index1 on  notices_reply_file (notice_reply_id, files_id); ");

				// 일정 댓글 저장 테이블
				database.execSQL(" create table if not exists schedule_reply (  _id integer primary key autoincrement,  schedule_reply_id text ,  group_id text,  party_id text,  schedule_id text,  creator_id text,  creator_name text,  creator_photo_thumb_url text,  text text,  files_id text,  files_name text,  files_url text,  files_size integer,  files_md5 text,  files_thumb_url text,  files_reg_dt text,  files_width integer,  files_height integer,  files_thumb_width integer,  files_thumb_height integer,  maps_id text,  maps_center text,  maps_zoom integer,  maps_mapType text,  maps_place_search text,  maps_reg_dt text,  good_id text,  good_emoticon text,  reg_dt text,  update_dt text, deleted integer,  preview_url text,  emoticon text  ); ");
				database.execSQL(" create index if not exists schedule_reply_index on  schedule_reply (group_id, party_id, schedule_id); ");
				database.execSQL(" create index if not exists schedule_reply_index1 on  schedule_reply (schedule_id, schedule_reply_id); ");

				// 일정 댓글 파일 정보 저장 테이블
				database.execSQL(" create table if not exists schedule_reply_file (  _id integer primary key autoincrement,  group_id text,  party_id text,  schedule_id text,  schedule_reply_id text,  files_id text,  files_name text,  files_url text,  files_size integer,  files_md5 text,  files_thumb_url text,  files_reg_dt text,  files_width integer,  files_height integer,  files_thumb_width integer,  files_thumb_height integer,  files_large_url text,  files_large_size text  ); ");
				database.execSQL(" create index if not exists schedule_reply_file_index on  schedule_reply_file (group_id, party_id, schedule_id, schedule_reply_id); ");
				database.execSQL(" create index if not exists schedule_reply_file_index1 on  schedule_reply_file (schedule_reply_id, files_id); ");

				// 타임라인 댓글 저장 테이블
				database.execSQL(" create table if not exists timeline_reply (  _id integer primary key autoincrement,  timeline_reply_id text ,  group_id text,  party_id text,  timeline_id text,  creator_id text,  creator_name text,  creator_photo_thumb_url text,  text text,  files_id text,  files_name text,  files_url text,  files_size integer,  files_md5 text,  files_thumb_url text,  files_reg_dt text,  files_width integer,  files_height integer,  files_thumb_width integer,  files_thumb_height integer,  maps_id text,  maps_center text,  maps_zoom integer,  maps_mapType text,  maps_place_search text,  maps_reg_dt text,  good_id text,  good_emoticon text,  reg_dt text,  update_dt text, deleted integer,  preview_url text,  emoticon text  ); ");
				database.execSQL(" create index if not exists timeline_reply_index on  timeline_reply (group_id, party_id, timeline_id); ");
				database.execSQL(" create index if not exists timeline_reply_index1 on  timeline_reply (timeline_id, timeline_reply_id); ");

				// 타임라인 댓글 파일 정보 저장 테이블
				database.execSQL(" create table if not exists timeline_reply_file (  _id integer primary key autoincrement,  group_id text,  party_id text,  timeline_id text,  timeline_reply_id text,  files_id text,  files_name text,  files_url text,  files_size integer,  files_md5 text,  files_thumb_url text,  files_reg_dt text,  files_width integer,  files_height integer,  files_thumb_width integer,  files_thumb_height integer,  files_large_url text,  files_large_size text  ); ");
				database.execSQL(" create index if not exists timeline_reply_file_index on  timeline_reply_file (group_id, party_id, timeline_id, timeline_reply_id); ");
				database.execSQL(" create index if not exists timeline_reply_file_index1 on  timeline_reply_file (timeline_reply_id, files_id); ");

				// 파트 뉴스 글 저장 테이블
				database.execSQL(" create table if not exists party_news (  _id integer primary key autoincrement,  article_id text,  board_id text,  group_id text,  party_id text,  category_id text,  important_dt text,  opened integer,  creator_id text,  creator_name text,  creator_photo_thumb_url text, title text,  emoticon text,  content_type text,  content_body text,  read integer,  num_good integer,  num_reply integer,  reg_dt text,  update_dt text,  deleted text,  schedule_allday integer,  schedule_type text,  schedule_isprivate text,  schedule_start_dt text,  schedule_end_dt text,  board_type text,  sec_type text,  sec_pw text  ); ");
				// opened has no default here, so a row inserted without it holds null, while
				// notices and timelines default opened to 0. read likewise has no default in this
				// table.
				database.execSQL(" create index if not exists party_news_index on party_news (group_id, party_id, article_id); ");
				database.execSQL(" create index if not exists party_news_index1 on party_news (group_id, party_id, board_type, category_id); ");
				database.execSQL(" create index if not exists party_news_index2 on party_news (group_id, party_id, board_type, board_id); ");

				// 파트 뉴스 글 동기화 시간 저장 테이블
				database.execSQL(" create table if not exists group_party_news_sync_dt (  _id integer primary key autoincrement,  group_id text,  sync_dt text  ); ");
				database.execSQL(" create index if not exists group_party_news_sync_dt_index on  group_party_news_sync_dt (group_id); ");

				// 분류 저장 테이블
				database.execSQL(" create table if not exists category (  _id integer primary key autoincrement,  category_id text,  group_id text,  party_id text,  name text,  lower_name text,  desc text,  _order integer default 0,  update_dt text,  deleted integer default 0,  no_push integer default 0  ); ");
				// The category table defaults _order, deleted and no_push to 0, so an insert that
				// omits them stores 0 rather than null.
				database.execSQL(" create index if not exists category_index on  category (group_id, party_id, category_id); ");

				// 메세지 정보 저장 테이블
				database.execSQL(" create table if not exists message (  _id integer primary key autoincrement,  message_id text,  group_id text,  party_id text,  job_id text,  notice_id text,  creator_id text,  category_id text,  content_type text,  body text,  read integer default 0,  reg_dt text,  individual integer,  sec_type text,  sec_pw text,  deleted integer  ); ");
				database.execSQL(" create index if not exists message_index on  message (group_id, party_id, message_id); ");
				// This index leads with message_id, not job_id, so it narrows a search only when
				// message_id is given. A search on job_id alone gets no prefix match from it.
				database.execSQL(" create index if not exists message_index_job_id on  message (message_id, job_id); ");

				// 메세지 파일 정보 저장 테이블
				database.execSQL(" create table if not exists message_file (  _id integer primary key autoincrement,  group_id text,  party_id text,  message_id text,  files_id text,  files_name text,  files_url text,  files_size integer,  files_thumb_url text,  files_reg_dt text,  files_thumb_width integer,  files_thumb_height integer,  files_large_url text,  files_large_size text  ); ");
				database.execSQL(" create index if not exists message_file_index on  message_file (group_id, party_id, message_id); ");
				database.execSQL(" create index if not exists message_file_index1 on  message_file (message_id, files_id); ");

				// 공지사항 댓글의 코멘트 저장 테이블
				database.execSQL(" create table if not exists notice_comment (  _id integer primary key autoincrement,  notice_reply_id text ,  notice_comment_id text ,  group_id text,  party_id text,  notice_id text,  creator_id text,  creator_name text,  creator_photo_thumb_url text,  blinded_who text,  blinded_account_id text,  blinded_memo text,  blinded_dt text,  emoticon text,  text text,  files_id text,  files_name text,  files_url text,  files_size integer,  files_md5 text,  files_thumb_url text,  files_reg_dt text,  files_width integer,  files_height integer,  files_thumb_width integer,  files_thumb_height integer,  maps_id text,  maps_center text,  maps_zoom integer,  maps_mapType text,  maps_place_search text,  maps_reg_dt text,  reg_dt text,  update_dt text, preview_url text,  deleted integer  ); ");
				database.execSQL(" create index if not exists notice_comment_index on  notice_comment (group_id, party_id, notice_id, notice_reply_id); ");
				database.execSQL(" create index if not exists notice_comment_index1 on  notice_comment (notice_reply_id, notice_comment_id); ");

				// 공지사항 코멘트 파일 정보 저장 테이블
				database.execSQL(" create table if not exists notice_comment_file (  _id integer primary key autoincrement,  group_id text,  party_id text,  notice_id text,  notice_reply_id text,  notice_comment_id text,  files_id text,  files_name text,  files_url text,  files_size integer,  files_md5 text,  files_thumb_url text,  files_reg_dt text,  files_width integer,  files_height integer,  files_thumb_width integer,  files_thumb_height integer,  files_large_url text,  files_large_size text  ); ");
				// Five columns in chain order down to the comment. A query has to give group_id
				// and party_id first to use this index; notice_comment_file_index1 covers lookups
				// by comment id alone.
				database.execSQL(" create index if not exists notice_comment_file_index on  notice_comment_file (group_id, party_id, notice_id, notice_reply_id, notice_comment_id); ");
				database.execSQL(" create index if not exists notice_comment_file_index1 on  notice_comment_file (notice_comment_id, files_id); ");

				// 일정 댓글의 코멘트 저장 테이블
				database.execSQL(" create table if not exists schedule_comment (  _id integer primary key autoincrement,  schedule_reply_id text ,  schedule_comment_id text ,  group_id text,  party_id text,  schedule_id text,  creator_id text,  creator_name text,  creator_photo_thumb_url text,  blinded_who text,  blinded_account_id text,  blinded_memo text,  blinded_dt text,  emoticon text,  text text,  files_id text,  files_name text,  files_url text,  files_size integer,  files_md5 text,  files_thumb_url text,  files_reg_dt text,  files_width integer,  files_height integer,  files_thumb_width integer,  files_thumb_height integer,  maps_id text,  maps_center text,  maps_zoom integer,  maps_mapType text,  maps_place_search text,  maps_reg_dt text,  reg_dt text,  update_dt text, preview_url text,  deleted integer  ); ");
				database.execSQL(" create index if not exists schedule_comment_index on  schedule_comment (group_id, party_id, schedule_id, schedule_reply_id); ");
				database.execSQL(" create index if not exists schedule_comment_index1 on  schedule_comment (schedule_reply_id, schedule_comment_id); ");

				// 일정 코멘트 파일 정보 저장 테이블
				database.execSQL(" create table if not exists schedule_comment_file (  _id integer primary key autoincrement,  group_id text,  party_id text,  schedule_id text,  schedule_reply_id text,  schedule_comment_id text,  files_id text,  files_name text,  files_url text,  files_size integer,  files_md5 text,  files_thumb_url text,  files_reg_dt text,  files_width integer,  files_height integer,  files_thumb_width integer,  files_thumb_height integer,  files_large_url text,  files_large_size text  ); ");
				database.execSQL(" create index if not exists schedule_comment_file_index on  schedule_comment_file (group_id, party_id, schedule_id, schedule_reply_id, schedule_comment_id); ");
				database.execSQL(" create index if not exists schedule_comment_file_index1 on  schedule_comment_file (schedule_comment_id, files_id); ");

				// 타임라인 댓글의 코멘트 저장 테이블
				database.execSQL(" create table if not exists timeline_comment (  _id integer primary key autoincrement,  timeline_reply_id text ,  timeline_comment_id text ,  group_id text,  party_id text,  timeline_id text,  creator_id text,  creator_name text,  creator_photo_thumb_url text,  blinded_who text,  blinded_account_id text,  blinded_memo text,  blinded_dt text,  emoticon text,  text text,  files_id text,  files_name text,  files_url text,  files_size integer,  files_md5 text,  files_thumb_url text,  files_reg_dt text,  files_width integer,  files_height integer,  files_thumb_width integer,  files_thumb_height integer,  maps_id text,  maps_center text,  maps_zoom integer,  maps_mapType text,  maps_place_search text,  maps_reg_dt text,  reg_dt text,  update_dt text, preview_url text,  deleted integer  ); ");
				database.execSQL(" create index if not exists timeline_comment_index on  timeline_comment (group_id, party_id, timeline_id, timeline_reply_id); ");
				database.execSQL(" create index if not exists timeline_comment_index1 on  timeline_comment (timeline_reply_id, timeline_comment_id); ");

				// 타임라인 코멘트 파일 정보 저장 테이블
				database.execSQL(" create table if not exists timeline_comment_file (  _id integer primary key autoincrement,  group_id text,  party_id text,  timeline_id text,  timeline_reply_id text,  timeline_comment_id text,  files_id text,  files_name text,  files_url text,  files_size integer,  files_md5 text,  files_thumb_url text,  files_reg_dt text,  files_width integer,  files_height integer,  files_thumb_width integer,  files_thumb_height integer,  files_large_url text,  files_large_size text  ); ");
				database.execSQL(" create index if not exists timeline_comment_file_index on  timeline_comment_file (group_id, party_id, timeline_id, timeline_reply_id, timeline_comment_id); ");
				database.execSQL(" create index if not exists timeline_comment_file_index1 on  timeline_comment_file (timeline_comment_id, files_id); ");

				// 블라인드 정보 저장를 위한 테이블
				database.execSQL(" create table if not exists blinded (  _id integer primary key autoincrement,  board_id text,  group_id text,  party_id text,  who text,  account_id text,  memo text,  dt text  ); ");
				database.execSQL(" create index if not exists blinded_index on  blinded (group_id, party_id); ");
				// blinded rows are reachable both by (group_id, party_id) and by board_id alone
				// through these two indexes.
				database.execSQL(" create index if not exists blinded_index1 on  blinded (board_id); ");

				// 게시판 정보 테이블
				database.execSQL("create table if not exists board (  _id integer primary key autoincrement,  board_id text unique,  group_id text,  type text,  creator_id text,  name text,  lower_name text,  photo_url text,  photo_thumb_url text,  photo_width integer,  photo_height integer,  photo_thumb_width integer,  photo_thumb_height integer,  photo_large_url text,  photo_large_size text,  desc text,  opened integer,  _order integer,  reg_dt text,  update_dt text,  deleted integer  );");
				// board_id is declared unique in the table itself, so a plain insert of a second
				// row with the same board_id fails with a constraint error. Rows whose board_id is
				// null are not limited by it. This index adds lookups scoped by group_id.
				database.execSQL("create index if not exists board_index on  board (group_id, board_id); ");

				// 게시판 공유부서 테이블
				database.execSQL("create table if not exists board_share (  _id integer primary key autoincrement,  board_id text,  group_id text,  department_id text );");
				database.execSQL("create index if not exists board_share_index on  board_share (group_id, board_id); ");
				// Two indexes on the same table, both within a group: one lists the departments
				// sharing a board, the other lists the boards shared with a department.
				database.execSQL("create index if not exists board_share_depart_index on  board_share (group_id, department_id); ");

				// 게시판 ADMIN 테이블
				database.execSQL("create table if not exists board_admin (  _id integer primary key autoincrement,  board_id text,  group_id text,  group_user_id text,  account_id text  );");
				database.execSQL("create index if not exists board_admin_index on  board_admin (group_id, board_id, group_user_id); ");

				// 게시판관련 동기화 시간정보 테이블
				database.execSQL("create table if not exists board_sync_dt (  _id integer primary key autoincrement,  group_id text,  sync_dt text  );");
				database.execSQL("create index if not exists board_sync_dt_index on  board_sync_dt (group_id); ");

				// 위치정보 테이블
				database.execSQL(" create table if not exists _map (  _id integer primary key autoincrement,  group_id text,  party_id text,  article_id text,  map_id text,  center text,  zoom text,  mapType text,  address text,  static_url text,  reg_dt text  ); ");
				database.execSQL(" create index if not exists _map_index on _map (group_id, party_id, article_id) ");
				database.execSQL(" create index if not exists _map_index1 on _map (article_id) ");

				// 오이드라이버 정보 저장 테이블
				database.execSQL(" create table if not exists oidriver (  _id integer primary key autoincrement,  account_id text unique,  enabled integer,  mileage text,  center text,  address text,  poi_area_1 text,  poi_area_2 text,  poi_area_3 text,  poi_area_4 text,  poi_poi text,  poi_lat text,  poi_lng text  ); ");
				// account_id is declared unique in the table, so each non-null account has at most
				// one row here and a plain insert of a duplicate fails. oidriver_last_start below
				// carries the same rule.
				database.execSQL(" create index if not exists oidriver_index on oidriver (account_id) ");

				// 오이드라이버 전화번호 테이블
				database.execSQL(" create table if not exists oidriver_phone (  _id integer primary key autoincrement,  account_id text,  is_default integer,  e164 text,  name text  ); ");
				database.execSQL(" create index if not exists oidriver_phone_index on oidriver_phone (account_id, e164) ");

				// oidriver's last start 테이블
				database.execSQL(" create table if not exists oidriver_last_start (  _id integer primary key autoincrement,  account_id text unique,  center text,  address text,  poi_area_1 text,  poi_area_2 text,  poi_area_3 text,  poi_area_4 text,  poi_poi text,  poi_lat text,  poi_lng text  ); ");

				// 환전 정보 테이블
				database.execSQL(" create table if not exists exchange (  _id integer primary key autoincrement,  exchange_id text,  type text,  requester_id text,  requester_name text,  mobi_e164 text,  value text,  bank_num text,  bank_name text,  bank_account_name text,  state text,  reason text,  changer_id text,  changer_name text,  update_dt text,  reg_dt text  ); ");
				// Leads with exchange_id, so a search by requester_id alone gets no prefix match
				// from it.
				database.execSQL(" create index if not exists exchange_index on exchange (exchange_id, requester_id) ");

				// oidriver_caller 테이블
				database.execSQL(" create table if not exists oidriver_caller (  _id integer primary key autoincrement,  oidriver_caller_id text,  account_id text,  company_id text,  company_name text,  chapter_id text,  chapter_name text,  employee_id text,  employee_name text,  employee_mobi_phone text,  employee_mobi_e164 text,  view_code text,  view_name text,  name text,  lower_name text,  mobi_phone text,  mobi_e164 text,  mileage text,  area text,  start_center text,  start_address text,  start_poi_area_1 text,  start_poi_area_2 text,  start_poi_area_3 text,  start_poi_area_4 text,  start_poi_poi text,  start_poi_lat text,  start_poi_lng text,  start_reg_dt text,  end_center text,  end_address text,  end_poi_area_1 text,  end_poi_area_2 text,  end_poi_area_3 text,  end_poi_area_4 text,  end_poi_poi text,  end_poi_lat text,  end_poi_lng text,  end_reg_dt text,  update_dt text,  reg_dt text,  deleted_dt text,  deleted integer  ); ");
				database.execSQL(" create index if not exists oidriver_caller_index on oidriver_caller (oidriver_caller_id) ");

				// employee 테이블
				database.execSQL(" create table if not exists employee (  _id integer primary key autoincrement,  employee_id text,  company_id text,  chapter_id text,  name text,  lower_name text,  mobi_phone text,  mobi_e164 text,  mileage text,  memo text,  reg_state integer,  register_id text,  register_name text,  update_dt text,  updater_id text,  updater_name text  ); ");
				database.execSQL(" create index if not exists employee_index on employee (employee_id, company_id) ");

				// oidriver_area 지역 테이블
				database.execSQL(" create table if not exists oidriver_area (  _id integer primary key autoincrement,  oidriver_area_id text,  is_b2c integer,  company_id text,  code text,  name text,  update_dt text,  reg_dt text  ); ");
				database.execSQL(" create index if not exists oidriver_area_index on oidriver_area (oidriver_area_id) ");

				// driver 테이블
				database.execSQL(" create table if not exists driver (  _id integer primary key autoincrement,  oidriver_area_id text,  phone_e164 text,  name text  ); ");
				database.execSQL(" create index if not exists driver_index on driver (oidriver_area_id) ");

				// 마일리지 로그 테이블
				database.execSQL(" create table if not exists usage_mileage_log (  _id integer primary key autoincrement,  usage_mileage_log_id text,  account_id text,  type text,  charge_value text,  charge_ref_id text,  use_value text,  use_ref_id text,  remainder text,  reg_dt text  ); ");
				database.execSQL(" create index if not exists usage_mileage_log_index on usage_mileage_log (usage_mileage_log_id) ");

				// oidriver_call_log 테이블
				database.execSQL(" create table if not exists oidriver_call_log (  _id integer primary key autoincrement,  oidriver_call_log_id text,  account_id text,  employee_company_id text,  employee_company_name text,  employee_chapter_id text,  employee_chapter_name text,  employee_id text,  employee_name text,  name text,  lower_name text,  conf_slip text,  start_center text,  start_address text,  start_poi_area_1 text,  start_poi_area_2 text,  start_poi_area_3 text,  start_poi_area_4 text,  start_poi_poi text,  start_poi_lat text,  start_poi_lng text,  end_center text,  end_address text,  end_poi_area_1 text,  end_poi_area_2 text,  end_poi_area_3 text,  end_poi_area_4 text,  end_poi_poi text,  end_poi_lat text,  end_poi_lng text,  price text,  mileage_caller text,  mileage_employee text,  status text,  payment text,  wk_info text,  reason text,  completed_dt text,  update_dt text,  reg_dt text  ); ");
				// reg_dt is text, so this index orders and ranges the log by text comparison of
				// the stored value.
				database.execSQL(" create index if not exists oidriver_call_log_index on oidriver_call_log (reg_dt) ");

				// extend_car 테이블
				database.execSQL(" create table if not exists extend_car (  _id integer primary key autoincrement,  extend_car_id text,  group_id text,  account_id text,  state text,  car_num text,  car_4digit text,  recv_phone_e164 text,  safe_phone_e164 text,  update_dt text,  reg_dt text  ); ");
				// Leads with group_id, so rows for one account are narrowed only once the group is
				// also given.
				database.execSQL(" create index if not exists extend_car_index on extend_car (group_id, account_id) ");

				// del_last_chat_id 테이블
				database.execSQL(" create table if not exists del_last_chat_id (  _id integer primary key autoincrement,  group_id text,  room_id text,  chat_id text  ); ");
				database.execSQL(" create index if not exists del_last_chat_id_index on del_last_chat_id (group_id, room_id) ");

				// Marks the work for commit. It is only reached when every statement above ran
				// without throwing, so any statement added to this rebuild has to come before it.
				database.setTransactionSuccessful();
			} finally {
				// Commits if the transaction was marked successful and rolls back otherwise. There
				// is no catch, so an SQLException from any statement still reaches the caller
				// after the rollback.
				database.endTransaction();
			}
		}
	}
}
