/*
 * Defines, as string constants only, the SQLite schema of the local database file: per table a
 * DB_TN_ name, DB_TIN_ index names, and create table and create index statements built by
 * concatenating those names into SQL text. Private column lists are spliced into several tables,
 * so talk_noti, talk_parking and talk_poll share one layout and chat_file and chat_file_temp share
 * another. Each statement uses if not exists, so rerunning the set on an existing file changes
 * nothing and adds no columns. There are no methods or state; a table must be created before its
 * index, since SQLite rejects an index on a missing table.
 */
package net.brabevel.oitalk.database;

public class DB {

    /**
     * File name that every table below lives in. A static final String set from a literal is a
     * compile-time constant in Java, so its value is copied into each class that reads it; a
     * rename takes effect in a caller only once that caller is recompiled too.
     */
    public static final String DATABASE_NAME = "OiTalk.db";
    /**
     * Schema version number kept next to the table definitions. Because every create statement in
     * this class uses if not exists, editing a column list changes only tables created from
     * scratch; a table already present in an existing file keeps its old column set, so a new
     * column must reach such files through a separate alter or rebuild step.
     */
    public static final int DATABASE_VERSION = 82;

    // column list shared by the talk message tables (talk_noti, talk_parking, talk_poll)
    private static final String talkMessageTableSql = " ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " chat_id text, " +
            " type text, " +
            " req_no text, " +
            " room_id text, " +
            " creator_id text, " +
            " creator_name text, " +
            " first_name text, " +
            " last_name text, " +
            " txt text, " +
            " emoticon text, " +
            " bomb integer, " +
            " live_call_trace integer default 0, " +
            " style_category text, " +
            " style_title text, " +
            " sys_msg_event text, " +
            " sys_msg_inviter_id text, " +
            " sys_msg_members text, " +
            " file_name text, " +
            " file_url text, " +
            " file_size text, " +
            " file_md5 text, " +
            " file_thumb_url text, " +
            " file_expire_dt text, " +
            " file_deleted integer, " +
            " file_width integer, " +
            " file_height integer, " +
            " file_thumb_width integer, " +
            " file_thumb_height integer, " +
            " file_large_url text, " +
            " file_large_size text, " +
            " file_id text, " +
            " file_path text, " +
            " file_up_id text, " +
            " file_is_attch_largefile integer, " +
            " file_mime_type text, " +
            " map_center text, " +
            " map_zoom text, " +
            " map_address text, " +
            " map_static_url text, " +
            " map_reg_dt text, " +
            " state integer, " +
            " deleted text, " +
            " withdraw integer, " +
            " meta_emergency integer default 0, " +
            " un_read_members text, " +
            " un_read integer, " +
            " msg_bomb_time text, " +
            " msg_bomb_status integer, " +
            " compression_status integer default -1, " +
            " compression_file_path text, " +
            " preview_url text, " +
            " reg_dt text " +
            " ); ";

    // column list of the talk_file table
    private static final String talkFileTableSql = " ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " room_id text, " +
            " chat_id text, " +
            " type text, " +
            " file_id text, " +
            " creator_id text, " +
            " name text, " +
            " path text, " +
            " org_path text, " +
            " thumb_path text, " +
            " url text, " +
            " size text, " +
            " width integer, " +
            " height integer, " +
            " thumb_url text, " +
            " thumb_width integer, " +
            " thumb_height integer, " +
            " large_url text, " +
            " large_size text, " +
            " expire_dt text, " +
            " reg_dt text " +
            " ); ";

    // column list shared by chat_file and chat_file_temp
    private static final String chatFileTableSql = " ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " room_id text, " +
            " chat_id text, " +
            " parent_no text, " +
            " req_no text, " +
            " file_id text, " +
            " creator_id text, " +
            " name text, " +
            " path text, " +
            " org_path text, " +
            " thumb_path text, " +
            " url text, " +
            " size text, " +
            " width integer, " +
            " height integer, " +
            " thumb_url text, " +
            " thumb_width integer, " +
            " thumb_height integer, " +
            " large_url text, " +
            " large_size text, " +
            " expire_dt text, " +
            " reg_dt text " +
            " ); ";

    /**
     * Single source for the table name, reused by both the index and the table statement below, so
     * a rename here changes both at once. The leading underscore means the name is not the SQL
     * keyword group and needs no quoting in queries.
     */
    public static final String DB_TN_GROUP = "_group";
    /**
     * Index names share one namespace with every other index in the file, so each DB_TIN_ value
     * must differ from all others; if an index with the same name already exists, the if not
     * exists form skips creation without error and the intended index is never built.
     */
    public static final String DB_TIN_GROUP = "_group_index";
    /**
     * Composite index led by group_id: SQLite can use it for a filter on group_id alone, on
     * group_id and type, or on all three columns, but not for a filter on type or style without
     * group_id. For example WHERE group_id=? AND type=? is served by it, while WHERE style=? scans
     * the table.
     */
    public static final String CREATE_INDEX_GROUP = " create index if not exists " + DB_TIN_GROUP + " on " + DB_TN_GROUP + " (group_id, type, style);";
    /**
     * One wide row per group that holds the group's own settings together with membership fields
     * prefixed group_user_ and call, usage, license and request-to-join settings, so one read
     * yields all of them. group_id carries no unique constraint, so inserting twice for one
     * group_id stores two rows; keeping one row per group relies on writers updating or deleting
     * first. Columns with a default take it when an insert omits them, for example ui_hide_home
     * becomes 1 and ui_hide_mobi_phone 0, while columns without one, such as subscription_pay_day,
     * become NULL.
     */
    public static final String CREATE_TABLE_GROUP = " create table if not exists " + DB_TN_GROUP + " ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " type text, " +
            " style text, " +
            " category text, " +
            " creator_id text, " +
            " owner_id text, " +
            " group_code text, " +
            " name text, " +
            " lower_name text, " +
            " taxpayer_id_num text, " +
            " business_type text, " +
            " business_item text, " +
            " office_post_code text, " +
            " office_addr text, " +
            " office_lower_addr text, " +
            " office_tel_e164 text, " +
            " photo_pattern_name text, " +
            " photo_url text, " +
            " photo_thumb_url text, " +
            " photo_width integer, " +
            " photo_height integer, " +
            " photo_thumb_width integer, " +
            " photo_thumb_height integer, " +
            " photo_large_url text, " +
            " photo_large_size text, " +
            " sign_flag_visible integer, " +
            " sign_flag_name text, " +
            " sign_flag_expiration_dt text, " +
            " sign_sticker_visible integer, " +
            " sign_sticker_bg_color text, " +
            " sign_sticker_color text, " +
            " sign_sticker_text text, " +
            " sign_sticker_expiration_dt text, " +
            " board_notice integer, " +
            " board_schedule integer, " +
            " board_timeline integer, " +
            " board_timeline_push integer, " +
            " board_not_use_nor_category integer, " +
            " board_not_use_def_timeline integer, " +
            " board_not_use_open_article integer, " +
            " board_update_dt text, " +
            " desc text, " +
            " url text, " +
            " dn_url text, " +
            " ip text, " +
            " isPrivate integer, " +
            " opened integer, " +
            " access text, " +
            " auth_call_only integer, " +
            " subscription_type text, " +
            " subscription_pay_day integer, " +
            " expiration_dt text, " +
            " ex_report_d30 integer, " +
            " ex_report_d15 integer, " +
            " ex_report_d7 integer, " +
            " ex_report_d1 integer, " +
            " ex_report_d0 integer, " +
            " reg_state integer, " +
            " reg_dt text, " +
            " update_dt text, " +
            " agree text, " +
            " admin integer default 0, " +
            " department_admin integer default 0, " +
            " email_auth text, " +
            " deleted_group_dt text, " +
            " new_flag integer default 0, " +
            " user_policy_shown_org integer default 0, " +
            " group_user_name text, " +
            " group_user_id text, " +
            " group_user_user_id text, " +
            " group_user_agree integer default 0, " +
            " group_user_admin integer default 0, " +
            " group_user_department_admin integer default 0, " +
            " group_user_policy_shown_org integer default 0, " +
            " group_user_oicall_enabled integer default 0, " +
            " group_user_oicall_remaining_sec integer, " +
            " group_user_email text, " +
            " group_user_introduce text, " +
            " group_user_expire_dt text, " +
            " group_user_parking_phone_state text, " +
            " group_user_parking_phone_safe_phone_e164 text, " +
            " group_user_parking_phone_recv_phone_e164 text, " +
            " group_user_parking_phone_car_num text, " +
            " group_user_parking_phone_car_4digit text, " +
            " group_user_photo_url text, " +
            " group_user_photo_thumb_url text, " +
            " group_user_is_guest integer default 0, " +
            " group_user_departments text, " +
            " group_user_reg_no text, " +
            " group_user_level text, " +
            " group_user_etc0 text, " +
            " group_user_etc1 text, " +
            " group_user_etc2 text, " +
            " group_user_etc3 text, " +
            " group_user_reg_dt text, " +
            " group_user_agree_dt text, " +
            " do_not_push_notice integer default 0, " +
            " do_not_push_schedule integer default 0, " +
            " do_not_push_timeline integer default 0, " +
            " do_not_push_notitalk integer default 0, " +
            " group_oicall_enabled integer default 0, " +
            " group_oicall_remaining_sec integer, " +
            " group_oicall_update_dt text, " +
            " usage_id text, " +
            " usage_ref_id, " +
            " usage_cash_free text, " +
            " usage_cash_paid text, " +
            " usage_user_free integer, " +
            " usage_user_paid integer, " +
            " usage_update_dt text, " +
            " ui_labels text, " +
            " ui_hide_mobi_phone integer default 0, " +
            " ui_hide_home integer default 1, " +
            " ui_hide_birthday integer default 1, " +
            " ui_hide_email integer default 1, " +
            " ui_hide_sex integer default 1, " +
            " ui_hide_reg_no integer default 1, " +
            " ui_hide_level integer default 1, " +
            " ui_hide_etc0 integer default 1, " +
            " ui_hide_etc1 integer default 1, " +
            " ui_hide_etc2 integer default 1, " +
            " ui_hide_not_install_user integer default 0, " +
            " show_chat_read_member integer default 0, " +
            " show_qr_to_nor_members integer default 0, " +
            " ui_enable_sub_admin integer, " +
            " ui_disable_nor_chat integer, " +
            " ui_disable_boom_chat integer, " +
            " ui_disable_live_chat integer, " +
            " disable_update_email integer, " +
            " disable_update_name integer, " +
            " disable_update_introduce integer, " +
            " disable_update_home integer, " +
            " disable_update_birthday integer, " +
            " disable_update_sex integer, " +
            " disable_update_reg_no integer, " +
            " disable_update_level integer, " +
            " disable_update_etc0 integer, " +
            " disable_update_etc1 integer, " +
            " disable_update_etc2 integer, " +
            " enable_member_info_sex integer, " +
            " enable_member_info_birthday integer, " +
            " disable_button_chat_att_photo integer, " +
            " disable_button_chat_run_camera integer, " +
            " disable_button_chat_att_file integer, " +
            " disable_button_article_att_photo integer, " +
            " disable_button_article_run_camera integer, " +
            " disable_button_article_att_file integer, " +
            " open_notice_at_add integer default 0, " +
            " open_schedule_at_add integer default 0, " +
            " open_timeline_at_add integer default 0, " +
            " request_join_sentence text, " +
            " request_join_show_banner integer default 0, " +
            " request_join_enable_request integer default 0, " +
            " request_join_email integer default 0, " +
            " request_join_name integer default 1, " +
            " request_join_mobi_phone integer default 1, " +
            " request_join_home_addre integer default 0, " +
            " request_join_sex integer default 0, " +
            " request_join_birthday integer default 0, " +
            " request_join_recommender integer default 0, " +
            " request_join_department integer default 0, " +
            " request_join_reg_no integer default 0, " +
            " request_join_level integer default 0, " +
            " request_join_etc0 integer default 0, " +
            " request_join_etc1 integer default 0, " +
            " request_join_etc2 integer default 0, " +
            " request_join_ei_email integer default 0, " +
            " request_join_ei_name integer default 1, " +
            " request_join_ei_mobi_phone integer default 1, " +
            " request_join_ei_home_addre integer default 0, " +
            " request_join_ei_sex integer default 0, " +
            " request_join_ei_birthday integer default 0, " +
            " request_join_ei_recommender integer default 0, " +
            " request_join_ei_department integer default 0, " +
            " request_join_ei_reg_no integer default 0, " +
            " request_join_ei_level integer default 0, " +
            " request_join_ei_etc0 integer default 0, " +
            " request_join_ei_etc1 integer default 0, " +
            " request_join_ei_etc2 integer default 0, " +
            " request_join_auto_approval integer default 0, " +
            " request_is_waiting integer default 0, " +
            " license_key text, " +
            " license_name text, " +
            " license_max_users integer, " +
            " license_max_guests integer, " +
            " license_reg_dt text, " +
            " license_expire_dt text, " +
            " product_enabled integer, " +
            " product_expiration_dt text, " +
            " product_update_dt text, " +
            " mini_enabled integer, " +
            " mini_update_dt text, " +
            " emergency_noti_enabled integer, " +
            " emergency_noti_update_dt text, " +
            " permission_user_schedule integer default 0, " +
            " permission_department_admin_schedule integer default 1 " +
            " );";

    /**
     * Table name for the integer point kept per group_id and party_id pair; used by the table
     * statement just below and by the index statement declared among the badge constants.
     */
    public static final String DB_TN_BADGE_POINT = "badge_point";
    /**
     * Index name consumed by CREATE_INDEX_BADGE_POINT, which is declared further down next to the
     * badge indexes rather than here.
     */
    public static final String DB_TIN_BADGE_POINT = "badge_point_index";
    /**
     * point defaults to 0, so a row inserted with only group_id and party_id starts at zero rather
     * than NULL; that matters for updates of the form point = point + 1, because NULL + 1 stays
     * NULL in SQL. Nothing makes the group and party pair unique, so a second insert for the same
     * pair adds a second row.
     */
    public static final String CREATE_TABLE_BADGE_POINT = " create table if not exists "+DB_TN_BADGE_POINT+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text , " +
            " party_id text, " +
            " point integer default 0 " +
            " );";

    public static final String DB_TN_EMPLOYEE = "employee";
    public static final String DB_TIN_EMPLOYEE = "employee_index";
    /**
     * Employee rows keyed by employee_id and company_id, neither of them unique. lower_name is a
     * separate column from name and nothing in the schema derives one from the other, so any write
     * of name must also write lower_name or searches over the two will disagree. mileage is text,
     * so ORDER BY mileage sorts by characters: '100' comes before '99'.
     */
    public static final String CREATE_TABLE_EMPLOYEE = " create table if not exists " + DB_TN_EMPLOYEE + " ( " +
            " _id integer primary key autoincrement, " +
            " employee_id text, " +
            " company_id text, " +
            " chapter_id text, " +
            " name text, " +
            " lower_name text, " +
            " mobi_phone text, " +
            " mobi_e164 text, " +
            " mileage text, " +
            " memo text, " +
            " reg_state integer, " +
            " register_id text, " +
            " register_name text, " +
            " update_dt text, " +
            " updater_id text, " +
            " updater_name text " +
            " ); ";
    /**
     * Leading employee_id lets SQLite use the index for a lookup by employee_id alone or by
     * employee_id with company_id; a filter on company_id alone cannot use it.
     */
    public static final String CREATE_INDEX_EMPLOYEE = " create index if not exists " + DB_TIN_EMPLOYEE + " on " + DB_TN_EMPLOYEE + " (employee_id, company_id) ";

    public static final String DB_TN_BADGE = "badge";
    public static final String DB_TIN_BADGE = "badge_index";
    public static final String DB_TIN_BADGE_REF_ID = "badge_ref_id_index";
    /**
     * Four-column index for badge lookups that fix group_id and party_id and then optionally
     * narrow by ref_type and then ref_id; skipping ref_type while giving ref_id uses only the
     * first two columns of it.
     */
    public static final String CREATE_INDEX_BADGE = " create index if not exists "+DB_TIN_BADGE+" on  "+DB_TN_BADGE+" (group_id, party_id, ref_type, ref_id);";
    /**
     * Index for the badge_point table, declared here with the badge statements. It covers the
     * group_id, party_id pair, so fetching the point of one party in one group is an index probe.
     */
    public static final String CREATE_INDEX_BADGE_POINT = " create index if not exists "+DB_TIN_BADGE_POINT+" on  "+DB_TN_BADGE_POINT+" (group_id, party_id);";
    /**
     * Second badge index ordered ref_id first, serving lookups by ref_id alone or ref_id with
     * ref_type when group_id and party_id are not supplied, which the four-column index cannot do
     * because group_id leads it.
     */
    public static final String CREATE_INDEX_BADGE_REF_ID = " create index if not exists "+DB_TIN_BADGE_REF_ID+" on  "+DB_TN_BADGE+" (ref_id, ref_type);";
    /**
     * count defaults to 1, so inserting a badge row without count records one occurrence; an
     * increment of the form count = count + 1 then moves it to 2. No uniqueness is declared over
     * group_id, party_id, ref_type and ref_id, so duplicates are possible if writers insert
     * instead of update.
     */
    public static final String CREATE_TABLE_BADGE = " create table if not exists "+DB_TN_BADGE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text , " +
            " party_id text, " +
            " ref_type text, " +
            " ref_id text, " +
            " count integer default 1 " +
            " );";

    public static final String DB_TN_BOARD = "board";
    public static final String DB_TIN_BOARD = "board_index";
    /**
     * Index on (group_id, board_id) for listing or finding boards within a group; board_id alone
     * is already covered by the automatic index that its unique constraint creates.
     */
    public static final String CREATE_INDEX_BOARD = "create index if not exists "+DB_TIN_BOARD+" on  "+DB_TN_BOARD+" (group_id, board_id); ";
    /**
     * board_id is declared unique, so SQLite builds an automatic index on it and a second insert
     * with the same board_id fails with a constraint error unless the insert uses a conflict
     * clause such as insert or replace. Several NULL board_ids are still allowed, since NULL
     * values never collide under a unique constraint. _order carries a leading underscore, so it
     * is not the keyword order and queries can name it unquoted.
     */
    public static final String CREATE_TABLE_BOARD = "create table if not exists " + DB_TN_BOARD + " ( " +
            " _id integer primary key autoincrement, " +
            " board_id text unique, " +
            " group_id text, " +
            " type text, " +
            " creator_id text, " +
            " name text, " +
            " lower_name text, " +
            " photo_url text, " +
            " photo_thumb_url text, " +
            " photo_width integer, " +
            " photo_height integer, " +
            " photo_thumb_width integer, " +
            " photo_thumb_height integer, " +
            " photo_large_url text, " +
            " photo_large_size text, " +
            " desc text, " +
            " opened integer, " +
            " _order integer, " +
            " reg_dt text, " +
            " update_dt text, " +
            " deleted integer " +
            " );";

    public static final String DB_TN_BIRTHDAY = "birthday";
    public static final String DB_TIN_BIRTHDAY = "birthday_index";
    /**
     * Index on ref_id alone, so all birthday rows for one ref_id are found without a scan; a
     * filter on group_id alone cannot use it.
     */
    public static final String CREATE_INDEX_BIRTHDAY = " create index if not exists "+DB_TIN_BIRTHDAY+" on "+DB_TN_BIRTHDAY+" (ref_id); ";
    /**
     * The value column is spelled _text with a leading underscore and the date column is dt, which
     * is text; queries must use those exact names. dt compares as a string, so range tests and
     * ORDER BY dt follow date order only when every value uses one fixed-width format.
     */
    public static final String CREATE_TABLE_BIRTHDAY = " create table if not exists "+DB_TN_BIRTHDAY+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " ref_id text, " +
            " _text text, " +
            " dt text " +
            " ); ";

    public static final String DB_TN_TALK_DELIVERY = "talk_delivery";
    public static final String DB_TIN_TALK_DELIVERY = "talk_delivery_index";
    public static final String DB_TIN_TALK_DELIVERY1 = "talk_delivery_index1";

    public static final String DB_TN_TALK_EMERG = "talk_emerg";
    public static final String DB_TIN_TALK_EMERG = "talk_emerg_index";
    public static final String DB_TIN_TALK_EMERG1 = "talk_emerg_index1";

    public static final String DB_TN_TALK_VOICE = "talk_voice";
    public static final String DB_TIN_TALK_VOICE = "talk_voice_index";
    public static final String DB_TIN_TALK_VOICE1 = "talk_voice_index1";

    public static final String DB_TN_TALK_PARKING = "talk_parking";
    public static final String DB_TIN_TALK_PARKING = "talk_parking_index";
    /**
     * Index on (room_id, reg_dt): it serves a filter on room_id and also lets SQLite return that
     * room's rows already ordered by reg_dt, as in WHERE room_id=? ORDER BY reg_dt, without a
     * separate sort step. reg_dt is text, so that order is by characters and matches time order
     * only for same-format values.
     */
    public static final String CREATE_INDEX_TALK_PARKING = " create index if not exists " + DB_TIN_TALK_PARKING + " on " + DB_TN_TALK_PARKING + " (room_id, reg_dt);";
    /**
     * Appends the shared talk message column list to the table name, so talk_parking, talk_noti
     * and talk_poll get identical columns; a column added to that list reaches all three at once,
     * but only in tables created after the change. The list starts with a space and an opening
     * parenthesis, so no separator is needed after the name.
     */
    public static final String CREATE_TABLE_TALK_PARKING = " create table if not exists " + DB_TN_TALK_PARKING + talkMessageTableSql;
    public static final String DB_TIN_TALK_PARKING1 = "talk_parking_index1";
    /**
     * Second index on chat_id alone, so one message can be found without knowing its room; the
     * (room_id, reg_dt) index cannot serve such a lookup because room_id leads it.
     */
    public static final String CREATE_INDEX_TALK_PARKING1 = " create index if not exists " + DB_TIN_TALK_PARKING1 + " on " + DB_TN_TALK_PARKING + " (chat_id);";

    public static final String DB_TN_TALK_NOTI = "talk_noti";
    public static final String DB_TIN_TALK_NOTI = "talk_noti_index";
    /**
     * Same (room_id, reg_dt) shape as the talk_parking index, giving per-room reads of
     * notification messages in reg_dt order straight from the index.
     */
    public static final String CREATE_INDEX_TALK_NOTI= " create index if not exists "+DB_TIN_TALK_NOTI+" on " + DB_TN_TALK_NOTI + " (room_id, reg_dt);";
    /**
     * Built from the same shared column list as talk_parking and talk_poll, so its columns,
     * including defaults such as compression_status -1 and live_call_trace 0, match those tables
     * exactly.
     */
    public static final String CREATE_TABLE_TALK_NOTI = " create table if not exists "+DB_TN_TALK_NOTI+talkMessageTableSql;
    public static final String DB_TIN_TALK_NOTI1 = "talk_noti_index1";
    /**
     * chat_id index for talk_noti; a lookup by chat_id alone otherwise scans, because the other
     * index starts with room_id.
     */
    public static final String CREATE_INDEX_TALK_NOTI1=  " create index if not exists "+DB_TIN_TALK_NOTI1+" on " + DB_TN_TALK_NOTI + " (chat_id);";

    public static final String DB_TN_TALK_POLL = "talk_poll";
    public static final String DB_TIN_TALK_POLL = "talk_poll_index";
    /**
     * Per-room index ordered by reg_dt for talk_poll, matching the indexes of the other two tables
     * built from the shared message column list.
     */
    public static final String CREATE_INDEX_TALK_POLL= " create index if not exists "+DB_TIN_TALK_POLL+" on " + DB_TN_TALK_POLL + " (room_id, reg_dt);";
    /**
     * Third table using the shared talk message column list; because the three tables are
     * identical in shape, a row can be copied between them with insert into ... select listing the
     * same columns in the same order.
     */
    public static final String CREATE_TABLE_TALK_POLL= " create table if not exists "+DB_TN_TALK_POLL+talkMessageTableSql;
    public static final String DB_TIN_TALK_POLL1 = "talk_poll_index1";
    /**
     * chat_id index for talk_poll, mirroring the chat_id indexes of talk_noti and talk_parking.
     */
    public static final String CREATE_INDEX_TALK_POLL1= " create index if not exists "+DB_TIN_TALK_POLL1+" on " + DB_TN_TALK_POLL + " (chat_id);";

    public static final String DB_TN_TALK_FILE = "talk_file";
    public static final String DB_TIN_TALK_FILE = "talk_file_index";
    /**
     * Index on (room_id, type), so listing a room's files of one type reads only the matching
     * index entries; a filter on type alone cannot use it.
     */
    public static final String CREATE_INDEX_TALK_FILE = " create index if not exists "+DB_TIN_TALK_FILE +" on " + DB_TN_TALK_FILE + " (room_id, type); ";
    /**
     * Uses the talk_file column list, which differs from the chat_file list: it has a type column
     * and lacks party_id, parent_no and req_no. size and large_size are text, so sorting by them
     * compares characters, putting '100' before '99'.
     */
    public static final String CREATE_TABLE_TALK_FILE = " create table if not exists "+DB_TN_TALK_FILE + talkFileTableSql;
    public static final String DB_TIN_TALK_FILE1 = "talk_file_index1";
    /**
     * chat_id index for talk_file, for finding the files attached to one message regardless of
     * room.
     */
    public static final String CREATE_INDEX_TALK_FILE1 = " create index if not exists "+DB_TIN_TALK_FILE1 +" on " + DB_TN_TALK_FILE + " (chat_id); ";

    public static final String DB_TN_TALK_SYNC = "talk_sync";
    public static final String DB_TIN_TALK_SYNC = "talk_sync_index";
    /**
     * Holds sync progress per room in last_id and sync_dt, both text. room_id is not unique, so
     * keeping one row per room depends on writers updating the existing row instead of inserting
     * another; a reader facing duplicates would get whichever row the query returns first.
     */
    public static final String CREATE_TABLE_TALK_SYNC = " create table if not exists "+DB_TN_TALK_SYNC+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " room_id text, " +
            " last_id text, " +
            " sync_dt text " +
            " ); ";

    /**
     * Single-column index on room_id, matching the per-room lookups this table is keyed by.
     */
    public static final String CREATE_INDEX_TALK_SYNC = " create index if not exists "+DB_TIN_TALK_SYNC+" on "+DB_TN_TALK_SYNC+" (room_id);";

    public static final String DB_TN_TALK_BADGE = "talk_badge";
    public static final String DB_TIN_TALK_BADGE= "talk_badge_index";
    /**
     * Index on (room_id, type) so the badge of one type in one room is an index probe; a lookup by
     * type alone scans.
     */
    public static final String CREATE_INDEX_TALK_BADGE= " create index if not exists "+DB_TIN_TALK_BADGE+" on " + DB_TN_TALK_BADGE + " (room_id, type);";
    /**
     * badge is an integer without a default, so a row inserted without it holds NULL, and an
     * update such as badge = badge + 1 leaves it NULL; a first write must set a number. room_id
     * and type together are not unique.
     */
    public static final String CREATE_TABLE_TALK_BADGE= " create table if not exists "+DB_TN_TALK_BADGE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " room_id text, " +
            " type text, " +
            " badge integer " +
            " ); ";

    public static final String DB_TN_TALK_BUTTON = "talk_button";
    public static final String DB_TIN_TALK_BUTTON= "talk_button_index";
    /**
     * Index ordered chat_type first, then chat_id: a filter must include chat_type to use it, so
     * WHERE chat_id=? alone scans the table while WHERE chat_type=? AND chat_id=? is an index
     * probe.
     */
    public static final String CREATE_INDEX_TALK_BUTTON= " create index if not exists "+DB_TIN_TALK_BUTTON+" on " + DB_TN_TALK_BUTTON + " (chat_type, chat_id); ";
    /**
     * Name and value pairs attached to a chat_id of a given chat_type, one row per entry; several
     * rows per chat_id are expected since nothing is unique. No space is needed between the name
     * and the opening parenthesis because SQL splits the tokens there anyway.
     */
    public static final String CREATE_TABLE_TALK_BUTTON= " create table if not exists "+DB_TN_TALK_BUTTON+"( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " room_id text, " +
            " chat_id text, " +
            " chat_type text, " +
            " type text, " +
            " name text, " +
            " value text " +
            " ); ";

    public static final String DB_TN_TRAN_ID_SAVE = "tran_id_save";
    public static final String DB_TIN_TRAN_ID_SAVE= "tran_id_save_index";
    /**
     * Index on (group_id, tran_id), so testing whether a tran_id is already recorded for a group
     * is an index probe instead of a scan.
     */
    public static final String CREATE_INDEX_TRAN_ID_SAVE = " create index if not exists " + DB_TIN_TRAN_ID_SAVE + " on  " + DB_TN_TRAN_ID_SAVE + " (group_id, tran_id); ";
    /**
     * No unique constraint on group_id and tran_id, so storing the same pair twice leaves two
     * rows; an existence check still answers correctly, but a delete by the pair removes both
     * rows.
     */
    public static final String CREATE_TABLE_TRAN_ID_SAVE = " create table if not exists " + DB_TN_TRAN_ID_SAVE + " ( "
            + " _id integer primary key autoincrement, "
            + " group_id text, "
            + " tran_id text "
            + " ); ";

    public static final String DB_TN_INVALID_EMOTICON = "invalid_emoticon";
    public static final String DB_TIN_INVALID_EMOTICON= "invalid_emoticon_index";
    /**
     * Index on emoticon_tag, the table's only data column, so a membership test for a tag reads
     * the index alone.
     */
    public static final String CREATE_INDEX_INVALID_EMOTICON= " create index if not exists "+DB_TIN_INVALID_EMOTICON+" on " + DB_TN_INVALID_EMOTICON + " (emoticon_tag);";
    /**
     * Single data column; nothing makes emoticon_tag unique, so the same tag can be stored more
     * than once unless writers check first.
     */
    public static final String CREATE_TABLE_INVALID_EMOTICON= " create table if not exists "+DB_TN_INVALID_EMOTICON+" ( " +
            " _id integer primary key autoincrement, " +
            " emoticon_tag text " +
            " );";

    public static final String DB_TN_WHO_BLOCKED_MEMBERS = "who_blocked_members";
    public static final String DB_TIN_WHO_BLOCKED_MEMBERS= "who_blocked_members_index";
    /**
     * Index on room_id only: fetching every account_id recorded for one room uses it, while a
     * lookup by account_id alone scans the table.
     */
    public static final String CREATE_INDEX_WHO_BLOCKED_MEMBERS= " create index if not exists "+DB_TIN_WHO_BLOCKED_MEMBERS+" on " + DB_TN_WHO_BLOCKED_MEMBERS + " (room_id);";
    /**
     * Rows pair a room_id with an account_id within a group; the pair is not unique, so repeated
     * inserts for the same account and room add duplicate rows. The layout matches
     * hide_room_members column for column.
     */
    public static final String CREATE_TABLE_WHO_BLOCKED_MEMBERS = "create table if not exists "+DB_TN_WHO_BLOCKED_MEMBERS+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " room_id text, " +
            " account_id text " +
            " ); ";

    public static final String DB_TN_HIDE_ROOM_MEMBERS = "hide_room_members";
    public static final String DB_TIN_HIDE_ROOM_MEMBERS= "hide_room_members_index";
    /**
     * Same room_id index shape as who_blocked_members, serving per-room reads of the stored
     * account ids.
     */
    public static final String CREATE_INDEX_HIDE_ROOM_MEMBERS= " create index if not exists "+DB_TIN_HIDE_ROOM_MEMBERS+" on " + DB_TN_HIDE_ROOM_MEMBERS + " (room_id);";
    /**
     * Same three data columns as who_blocked_members; both tables store room and account pairs,
     * kept apart only by table name.
     */
    public static final String CREATE_TABLE_HIDE_ROOM_MEMBERS = "create table if not exists "+DB_TN_HIDE_ROOM_MEMBERS+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " room_id text, " +
            " account_id text " +
            " ); ";

    public static final String DB_TN_CHATROOM = "chatroom";
    public static final String DB_TIN_CHATROOM = "chatroom_index";
    public static final String DB_TIN_CHATROOM1 = "chatroom_index1";
    /**
     * Index on (group_id, room_id) for listing or finding rooms within a group; room_id alone is
     * also covered by the unique constraint's automatic index and the index below.
     */
    public static final String CREATE_CHATROOM_INDEX = " create index if not exists "+DB_TIN_CHATROOM+" on  "+ DB_TN_CHATROOM +" (group_id, room_id);";
    /**
     * Index on room_id alone, giving a lookup by room_id without group_id.
     */
    public static final String CREATE_CHATROOM_INDEX1 = " create index if not exists "+DB_TIN_CHATROOM1+" on  "+ DB_TN_CHATROOM +" (room_id);";
    /**
     * room_id is unique, so each room has at most one row; inserting a known room again fails
     * unless the insert replaces or the writer updates instead. bomb_flag and do_not_push_notitalk
     * default to 0, while unread, party and is_apt have no default and stay NULL until written, so
     * a test such as unread > 0 is false for them.
     */
    public static final String CREATE_TABLE_CHATROOM = " create table if not exists "+DB_TN_CHATROOM+" (" +
            " _id integer primary key autoincrement, " +
            " room_id text unique, " +
            " group_id text, " +
            " creator_id text, " +
            " name text, " +
            " type text, " +
            " category text, " +
            " subcategory text, " +
            " is_apt integer, " +
            " party integer, " +
            " unread integer, " +
            " bomb_flag integer default 0, " +
            " reg_dt text, " +
            " push_alert text, " +
            " do_not_push_notitalk integer default 0, " +
            " notitalk_state text, " +
            " notitalk_update_dt text, " +
            " update_dt text " +
            " );";

    public static final String DB_TN_CHATROOM_MEMBER = "chatroom_member";
    public static final String DB_TIN_CHATROOM_MEMBER = "chatroom_member_index";
    /**
     * Index on (group_id, room_id), the pair member rows are fetched by; room_id alone cannot use
     * it.
     */
    public static final String CREATE_INDEX_CHATROOM_MEMBER = " create index if not exists "+DB_TIN_CHATROOM_MEMBER+" on  "+DB_TN_CHATROOM_MEMBER+" (group_id, room_id);";
    /**
     * members and one2one_members are single text columns, so a room's members are stored as one
     * encoded value per row rather than one row per member, and the format of that value is
     * decided by whatever writes it. room_id is not unique here.
     */
    public static final String CREATE_TABLE_CHATROOM_MEMBER = " create table if not exists "+DB_TN_CHATROOM_MEMBER+" ( " +
            " _id integer primary key autoincrement, " +
            " room_id text, " +
            " group_id text, " +
            " one2one_members text, " +
            " members text " +
            " );";

    public static final String DB_TN_CHATROOM_LASTCHAT = "chatroom_lastchat";
    public static final String DB_TIN_CHATROOM_LASTCHAT = "chatroom_lastchat_index";
    /**
     * Index on (group_id, room_id) for reading the stored last message of one room in one group.
     */
    public static final String CREATE_INDEX_CHATROOM_LASTCHAT = " create index if not exists "+DB_TIN_CHATROOM_LASTCHAT+" on  "+DB_TN_CHATROOM_LASTCHAT+" (group_id, room_id);";
    /**
     * Copies one message's text, emoticon, bomb, withdraw and file fields under a lastchat_
     * prefix, keyed by group_id and room_id without a unique constraint; one row per room holds
     * only if writers update the existing row rather than inserting another.
     */
    public static final String CREATE_TABLE_CHATROOM_LASTCHAT = " create table if not exists "+DB_TN_CHATROOM_LASTCHAT+" ( " +
            " _id integer primary key autoincrement, " +
            " room_id text, " +
            " group_id text, " +
            " chat_id text, " +
            " lastchat_txt text, " +
            " lastchat_emoticon text, " +
            " lastchat_bomb integer, " +
            " lastchat_withdraw integer, " +
            " lastchat_file_name text, " +
            " lastchat_file_url text, " +
            " lastchat_file_size text, " +
            " lastchat_file_md5 text, " +
            " lastchat_file_thumb_url text, " +
            " lastchat_file_large_url text, " +
            " lastchat_file_large_size text, " +
            " lastchat_file_expire_dt text, " +
            " lastchat_file_deleted integer, " +
            " lastchat_reg_dt text " +
            " );";

    public static final String DB_TN_CHAT_MSG = "chat_msg";
    public static final String DB_TIN_CHAT_MSG= "chat_msg_index";
    public static final String DB_TIN_CHAT_MSG1= "chat_msg_index1";
    /**
     * Index on (group_id, room_id, chat_id); a query that omits group_id cannot use it, which the
     * room_id-first index below covers.
     */
    public static final String CREATE_INDEX_CHAT_MSG= " create index if not exists "+DB_TIN_CHAT_MSG+" on  " + DB_TN_CHAT_MSG + " (group_id, room_id, chat_id); ";
    /**
     * Index on (room_id, req_no): WHERE room_id=? AND req_no=? resolves through it, and a filter
     * on room_id alone can also use it.
     */
    public static final String CREATE_INDEX_CHAT_MSG1= " create index if not exists "+DB_TIN_CHAT_MSG1+" on  " + DB_TN_CHAT_MSG + " (room_id, req_no); ";
    /**
     * Column set close to the shared talk message list but written out in full; it has no
     * file_mime_type column. compression_status defaults to -1 and live_call_trace, meta_emergency
     * and withdraw default to 0, while state, un_read and msg_bomb_status stay NULL until set.
     * deleted is text here.
     */
    public static final String CREATE_TABLE_CHAT_MSG= " create table if not exists "+DB_TN_CHAT_MSG+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " chat_id text, " +
            " req_no text, " +
            " room_id text, " +
            " type text, " +
            " creator_id text, " +
            " creator_name text, " +
            " first_name text, " +
            " last_name text, " +
            " txt text, " +
            " emoticon text, " +
            " bomb integer, " +
            " live_call_trace integer default 0, " +
            " style_category text, " +
            " style_title text, " +
            " sys_msg_event text, " +
            " sys_msg_inviter_id text, " +
            " sys_msg_members text, " +
            " file_name text, " +
            " file_url text, " +
            " file_size text, " +
            " file_md5 text, " +
            " file_thumb_url text, " +
            " file_expire_dt text, " +
            " file_deleted integer, " +
            " file_width integer, " +
            " file_height integer, " +
            " file_thumb_width integer, " +
            " file_thumb_height integer, " +
            " file_large_url text, " +
            " file_large_size text, " +
            " file_id text, " +
            " file_path text, " +
            " file_up_id text, " +
            " file_is_attch_largefile integer, " +
            " map_center text, " +
            " map_zoom text, " +
            " map_address text, " +
            " map_static_url text, " +
            " map_reg_dt text, " +
            " state integer, " +
            " withdraw integer integer default 0, " +
            " deleted text, " +
            " meta_emergency integer default 0, " +
            " un_read_members text, " +
            " un_read integer, " +
            " msg_bomb_time text, " +
            " msg_bomb_status integer, " +
            " compression_status integer default -1, " +
            " compression_file_path text, " +
            " preview_url text, " +
            " reg_dt text " +
            " ); ";

    public static final String DB_TN_CHAT_BUTTON = "chat_button";
    public static final String DB_TIN_CHAT_BUTTON = "chat_button_index";
    /**
     * Index on (group_id, room_id, chat_id), so the buttons of one message are found with all
     * three keys; unlike talk_button there is no chat_type column.
     */
    public static final String CREATE_INDEX_CHAT_BUTTON = " create index if not exists "+DB_TIN_CHAT_BUTTON+" on  " + DB_TN_CHAT_BUTTON + " (group_id, room_id, chat_id); ";
    /**
     * Name and value pairs per message, several rows per chat_id; nothing is unique, so replacing
     * a message's buttons means deleting the old rows before inserting new ones, or they
     * accumulate.
     */
    public static final String CREATE_TABLE_CHAT_BUTTON = " create table if not exists "+DB_TN_CHAT_BUTTON+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " room_id text, " +
            " chat_id text, " +
            " type text, " +
            " name text, " +
            " value text " +
            " ); ";

    public static final String DB_TN_CHAT_FILE = "chat_file";
    public static final String DB_TIN_CHAT_FILE = "chat_file_index";
    public static final String DB_TIN_CHAT_FILE1 = "chat_file_index1";
    /**
     * Index on (group_id, room_id) for listing a room's files; it cannot serve a lookup by
     * chat_id, which the next index handles.
     */
    public static final String CREATE_INDEX_CHAT_FILE = " create index if not exists " +DB_TIN_CHAT_FILE + " on " + DB_TN_CHAT_FILE + " (group_id, room_id); ";
    /**
     * chat_id index for finding the file rows of one message.
     */
    public static final String CREATE_INDEX_CHAT_FILE1 = " create index if not exists " +DB_TIN_CHAT_FILE1 + " on " + DB_TN_CHAT_FILE + " (chat_id); ";
    /**
     * Built from the chat file column list shared with chat_file_temp, so both tables hold exactly
     * the same columns; a column added to that list appears in both, but only in newly created
     * tables.
     */
    public static final String CREATE_TABLE_CHAT_FILE = " create table if not exists "+DB_TN_CHAT_FILE + chatFileTableSql;

    public static final String DB_TN_CHAT_FILE_TEMP = "chat_file_temp";
    public static final String DB_TIN_CHAT_FILE_TEMP = "chat_file_temp_index";
    public static final String DB_TIN_CHAT_FILE_TEMP1 = "chat_file_temp_index1";
    /**
     * Same (group_id, room_id) index shape as chat_file, for listing staged file rows of one room.
     */
    public static final String CREATE_INDEX_CHAT_FILE_TEMP = " create index if not exists " +DB_TIN_CHAT_FILE_TEMP + " on " + DB_TN_CHAT_FILE_TEMP + " (group_id, room_id); ";
    /**
     * Indexed by parent_no rather than chat_id, unlike chat_file, so rows grouped under one
     * parent_no are fetched directly.
     */
    public static final String CREATE_INDEX_CHAT_FILE_TEMP1 = " create index if not exists " +DB_TIN_CHAT_FILE_TEMP1 + " on " + DB_TN_CHAT_FILE_TEMP + " (parent_no); ";
    /**
     * Same column list as chat_file, so rows can be copied between the two tables with insert into
     * ... select naming the same columns.
     */
    public static final String CREATE_TABLE_CHAT_FILE_TEMP = " create table if not exists "+DB_TN_CHAT_FILE_TEMP + chatFileTableSql;

    public static final String DB_TN_CHAT_FILE_TEMP_EXPIRE_DATE = "chat_file_temp_expire_date";
    public static final String DB_TIN_CHAT_FILE_TEMP_EXPIRE_DATE = "chat_file_temp_expire_date_index";
    /**
     * Index on (group_id, room_id) for reading the expiry rows of one room.
     */
    public static final String CREATE_INDEX_CHAT_FILE_TEMP_EXPIRE_DATE = " create index if not exists " +DB_TIN_CHAT_FILE_TEMP_EXPIRE_DATE + " on " + DB_TN_CHAT_FILE_TEMP_EXPIRE_DATE + " (group_id, room_id); ";
    /**
     * expire_dt is text, so a range test such as expire_dt < ? compares characters and gives date
     * order only when both sides use one fixed-width format. Rows pair a chat_id with that date
     * without any uniqueness.
     */
    public static final String CREATE_TABLE_CHAT_FILE_TEMP_EXPIRE_DATE = " create table if not exists "+DB_TN_CHAT_FILE_TEMP_EXPIRE_DATE+"( "+
            "_id integer primary key autoincrement, " +
            " group_id text, " +
            " room_id text, " +
            " chat_id text, " +
            " expire_dt text " +
            ");";

    public static final String DB_TN_CHAT_SYNC_DATE = "chat_sync_date";
    public static final String DB_TIN_CHAT_SYNC_DATE = "chat_sync_date_index";
    /**
     * Index on (group_id, room_id) so the sync time of one room is a single probe.
     */
    public static final String CREATE_INDEX_CHAT_SYNC_DATE = " create index if not exists "+DB_TIN_CHAT_SYNC_DATE+" on  "+DB_TN_CHAT_SYNC_DATE+" (group_id, room_id); ";
    /**
     * One sync_dt per group and room; the pair is not unique, so one row per room relies on
     * writers updating instead of inserting.
     */
    public static final String CREATE_TABLE_CHAT_SYNC_DATE = " create table if not exists "+DB_TN_CHAT_SYNC_DATE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " room_id text, " +
            " sync_dt text " +
            " ); ";

    public static final String DB_TN_LAST_CHAT_ID = "last_chat_id";
    public static final String DB_TIN_LAST_CHAT_ID = "last_chat_id_index";
    /**
     * Index on (group_id, room_id) for reading the stored chat_id of one room.
     */
    public static final String CREATE_INDEX_LAST_CHAT_ID = " create index if not exists " +DB_TIN_LAST_CHAT_ID+" on  "+DB_TN_LAST_CHAT_ID+" (group_id, room_id); ";
    /**
     * Stores a single chat_id per room and group; nothing stops duplicate rows for one room, so
     * readers depend on writers updating in place.
     */
    public static final String CREATE_TABLE_LAST_CHAT_ID = " create table if not exists "+DB_TN_LAST_CHAT_ID+" ( " +
            " _id integer primary key autoincrement, " +
            " room_id text, " +
            " group_id text, " +
            " chat_id text " +
            " ); ";

    public static final String DB_TN_DEL_LAST_CHAT_ID = "del_last_chat_id";
    public static final String DB_TIN_DEL_LAST_CHAT_ID = "del_last_chat_id_index";
    /**
     * Same (group_id, room_id) index shape as last_chat_id; a statement without a trailing
     * semicolon runs the same when executed alone.
     */
    public static final String CREATE_INDEX_DEL_LAST_CHAT_ID = " create index if not exists "+DB_TIN_DEL_LAST_CHAT_ID+" on "+DB_TN_DEL_LAST_CHAT_ID+" (group_id, room_id) ";
    /**
     * Same three data columns as last_chat_id under another table name, so the two keep separate
     * chat_id values for the same room.
     */
    public static final String CREATE_TABLE_DEL_LAST_CHAT_ID = " create table if not exists "+DB_TN_DEL_LAST_CHAT_ID+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " room_id text, " +
            " chat_id text " +
            " ); ";

    public static final String DB_TN_CHATROOM_POLL = "chatroom_poll";
    public static final String DB_TIN_CHATROOM_POLL = "chatroom_poll_index";
    /**
     * Writes the table name as the literal chatroom_poll instead of DB_TN_CHATROOM_POLL, so
     * renaming that constant alone would leave this index pointing at the old name.
     */
    public static final String CREATE_INDEX_CHATROOM_POLL = " create index if not exists "+DB_TIN_CHATROOM_POLL+" on chatroom_poll (group_id, room_id);";
    /**
     * Poll summary rows per room: poll_id, state, subject and start and end times, all text, so
     * ordering by start_dt or end_dt is by characters.
     */
    public static final String CREATE_TABEL_CHATROOM_POLL = " create table if not exists "+DB_TN_CHATROOM_POLL+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " room_id text, " +
            " poll_id text, " +
            " state text, " +
            " subject text, " +
            " start_dt text, " +
            " end_dt text " +
            " ); ";

    public static final String DB_TN_CHATROOM_SYNC_DATE = "chatroom_sync_date";
    public static final String DB_TIN_CHATROOM_SYNC_DATE = "chatroom_sync_date_index";
    /**
     * Index on group_id alone, the only key of this table.
     */
    public static final String CREATE_INDEX_CHATROOM_SYNC_DATE = " create index if not exists "+DB_TIN_CHATROOM_SYNC_DATE+" on  "+DB_TN_CHATROOM_SYNC_DATE+" (group_id);";
    /**
     * One sync_dt per group; group_id is not unique, so a second insert for the same group yields
     * two candidate timestamps.
     */
    public static final String CREATE_TABEL_CHATROOM_SYNC_DATE = " create table if not exists "+DB_TN_CHATROOM_SYNC_DATE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " sync_dt text  " +
            "); ";

    public static final String DB_TN_CHATROOM_NOTI = "chatroom_noti";
    public static final String DB_TIN_CHATROOM_NOTI = "chatroom_noti_index";

    public static final String DB_TN_CHATROOM_CONF = "chatroom_conf";
    public static final String DB_TIN_CHATROOM_CONF = "chatroom_conf_index";

    public static final String DB_TN_CHAT_POLL = "chat_poll";
    public static final String DB_TIN_CHAT_POLL = "chat_poll_index";
    public static final String DB_TIN_CHAT_POLL1 = "chat_poll_index1";
    /**
     * Index on (group_id, room_id, chat_id), so the poll attached to one message is an index probe
     * when all three keys are known.
     */
    public static final String CREATE_INDEX_CHAT_POLL = " create index if not exists "+DB_TIN_CHAT_POLL+" on  "+DB_TN_CHAT_POLL+" (group_id, room_id, chat_id); ";
    /**
     * poll_id index for direct lookups by poll, independent of room or message.
     */
    public static final String CREATE_INDEX_CHAT_POLL1 = " create index if not exists "+DB_TIN_CHAT_POLL1+" on  "+DB_TN_CHAT_POLL+" (poll_id); ";
    /**
     * selectable_count defaults to 1 and auto_report to 0. Flags such as secret, open_member,
     * retryable and one_vote_per_household have no default and read as NULL until written; in SQL
     * both secret = 1 and secret = 0 are false for such a row, so checks must handle NULL. total_*
     * counts are integers with no default.
     */
    public static final String CREATE_TABLE_CHAT_POLL = " create table if not exists "+DB_TN_CHAT_POLL+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " room_id text, " +
            " chat_id text, " +
            " poll_id text, " +
            " type text, " +
            " state text, " +
            " creator_id text, " +
            " creator_name text, " +
            " creator_photo_thumb_url text, " +
            " profile_name text, " +
            " profile_photo_thumb_url text, " +
            " subject text, " +
            " start_dt text, " +
            " end_dt text, " +
            " ender_id text, " +
            " selectable_count integer default 1, " +
            " show_stats text default ac, " +
            " secret integer, " +
            " open_member integer, " +
            " retryable integer, " +
            " one_vote_per_household integer, " +
            " auto_report integer default 0, " +
            " auto_report_state text, " +
            " i_selected integer, " +
            " manually_report_desc text, " +
            " winner_item_ids text, " +
            " total_member_count integer, " +
            " total_poll_count integer, " +
            " total_household_count integer, " +
            " reg_dt text, " +
            " update_dt text, " +
            " deleted integer " +
            " ); ";

    public static final String DB_TN_CHAT_POLL_ITEM = "chat_poll_item";
    public static final String DB_TIN_CHAT_POLL_ITEM = "chat_poll_item_index";
    public static final String DB_TIN_CHAT_POLL_ITEM1 = "chat_poll_item_index1";
    /**
     * Four-column index ending in poll_id, so the items of one poll in one message are read in one
     * index range when all leading keys are given.
     */
    public static final String CREATE_INDEX_CHAT_POLL_ITEM = " create index if not exists "+DB_TIN_CHAT_POLL_ITEM+" on  "+DB_TN_CHAT_POLL_ITEM+" (group_id, room_id, chat_id, poll_id); ";
    /**
     * poll_item_id index for reaching a single item directly.
     */
    public static final String CREATE_INDEX_CHAT_POLL_ITEM1 = " create index if not exists "+DB_TIN_CHAT_POLL_ITEM1+" on  "+DB_TN_CHAT_POLL_ITEM+" (poll_item_id); ";
    /**
     * One row per poll item. i_selected defaults to 0 here, unlike i_selected in chat_poll, which
     * has no default; poll_count has none and is NULL until written. file_size is text, so it
     * sorts by characters.
     */
    public static final String CREATE_TABLE_CHAT_POLL_ITEM = " create table if not exists "+DB_TN_CHAT_POLL_ITEM+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " room_id text, " +
            " chat_id text, " +
            " poll_id text, " +
            " poll_item_id text, " +
            " value text, " +
            " poll_count integer, " +
            " i_selected integer default 0, " +
            " file_name text, " +
            " file_url text, " +
            " file_width integer, " +
            " file_height integer, " +
            " file_size text, " +
            " file_thumb_url text, " +
            " file_thumb_width integer, " +
            " file_thumb_height integer, " +
            " reg_dt text " +
            " ); ";

    public static final String DB_TN_CHAT_WINNER_ITEM = "chat_winner_item";
    public static final String DB_TIN_CHAT_WINNER_ITEM = "chat_winner_item_index";
    public static final String DB_TIN_CHAT_WINNER_ITEM1 = "chat_winner_item_index1";
    /**
     * Same four-key index shape as chat_poll_item, for reading the winning items of one poll.
     */
    public static final String CREATE_INDEX_CHAT_WINNER_ITEM = " create index if not exists "+DB_TIN_CHAT_WINNER_ITEM+" on  "+DB_TN_CHAT_WINNER_ITEM+" (group_id, room_id, chat_id, poll_id); ";
    /**
     * winner_item_id index for reaching one winning item directly.
     */
    public static final String CREATE_INDEX_CHAT_WINNER_ITEM1 = " create index if not exists "+DB_TIN_CHAT_WINNER_ITEM1+" on  "+DB_TN_CHAT_WINNER_ITEM+" (winner_item_id); ";
    /**
     * A reduced item row with only value and thumbnail fields, keyed by poll_id and
     * winner_item_id; nothing makes the pair unique.
     */
    public static final String CREATE_TABLE_CHAT_WINNER_ITEM = " create table if not exists "+DB_TN_CHAT_WINNER_ITEM+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " room_id text, " +
            " chat_id text, " +
            " poll_id text, " +
            " winner_item_id text, " +
            " value text, " +
            " file_thumb_url text, " +
            " file_thumb_width integer, " +
            " file_thumb_height integer, " +
            " reg_dt text " +
            " ); ";

    public static final String DB_TN_POLL_FILE = "poll_file";
    public static final String DB_TIN_POLL_FILE = "poll_file_index";
    /**
     * Index on poll_id only, so the files of one poll are fetched without knowing group or room.
     */
    public static final String CREATE_INDEX_POLL_FILE = " create index if not exists "+DB_TIN_POLL_FILE+" on "+DB_TN_POLL_FILE+" (poll_id); ";
    /**
     * File rows keyed by poll_id and ref_id; size is text, while the pixel sizes are integers.
     */
    public static final String CREATE_TABLE_POLL_FILE = " create table if not exists "+DB_TN_POLL_FILE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " room_id text, " +
            " ref_id text, " +
            " poll_id text, " +
            " name text, " +
            " url text, " +
            " width integer, " +
            " height integer, " +
            " size text, " +
            " thumb_url text, " +
            " thumb_width integer, " +
            " thumb_height integer " +
            " ); ";

    public static final String DB_TN_APPROVER = "approver";
    public static final String DB_TIN_APPROVER = "approver_index";
    /**
     * Index on poll_id only, for listing every approver of one poll.
     */
    public static final String CREATE_INDEX_APPROVER = " create index if not exists "+DB_TIN_APPROVER+" on "+DB_TN_APPROVER+" (poll_id); ";
    /**
     * One row per approver of a poll, with state and ok_dt as text; no uniqueness, so the same
     * approver can appear twice if inserted twice.
     */
    public static final String CREATE_TABLE_APPROVER = " create table if not exists "+DB_TN_APPROVER+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " room_id text, " +
            " ref_id text, " +
            " poll_id text, " +
            " name text, " +
            " mobi_e164 text, " +
            " state text, " +
            " ok_dt text " +
            " ); ";

    public static final String DB_TN_VOTE_COUNT_SEC = "vote_count_sec";
    public static final String DB_TIN_VOTE_COUNT_SEC = "vote_count_sec_index";
    /**
     * Index on poll_id only.
     */
    public static final String CREATE_INDEX_VOTE_COUNT_SEC = " create index if not exists "+DB_TIN_VOTE_COUNT_SEC+" on "+DB_TN_VOTE_COUNT_SEC+" (poll_id); ";
    /**
     * Per-poll settings with enabled and approved as integer flags without defaults, so both read
     * as NULL until written.
     */
    public static final String CREATE_TABLE_VOTE_COUNT_SEC = " create table if not exists "+DB_TN_VOTE_COUNT_SEC+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " room_id text, " +
            " ref_id text, " +
            " poll_id text, " +
            " enabled integer, " +
            " type text, " +
            " approved integer " +
            " ); ";

    public static final String DB_TN_ACCOUNT = "account";
    public static final String DB_TIN_ACCOUNT = "account_index";
    /**
     * Index on (account_id, email); account_id alone is also served by the automatic index from
     * its unique constraint, and email alone cannot use this one.
     */
    public static final String CREATE_INDEX_ACCOUNT = " create index if not exists " + DB_TIN_ACCOUNT + " on " + DB_TN_ACCOUNT + " (account_id, email);";
    /**
     * account_id is unique, so each account has one row and a repeated insert fails unless it
     * replaces. pw_exist and capacity_live_chat default to 0; timezone, dst and push_off_all have
     * no default. birthday_year, birthday_month and birthday_day are separate text columns, so
     * comparing birthdays means comparing the parts, and '9' sorts after '10' as text.
     */
    public static final String CREATE_TABLE_ACCOUNT = " create table if not exists "+DB_TN_ACCOUNT+" ( " +
            " _id integer primary key autoincrement, " +
            " account_id text unique, " +
            " email text, " +
            " name text, " +
            " real_name text, " +
            " lower_name text, " +
            " mobi_phone text, " +
            " mobi_e164 text, " +
            " home_post_code text, " +
            " home_addr text, " +
            " birthday_luna integer, " +
            " birthday_year text, " +
            " birthday_month text, " +
            " birthday_day text, " +
            " photo_url text, " +
            " photo_thumb_url text, " +
            " photo_width integer, " +
            " photo_height integer, " +
            " photo_thumb_width integer, " +
            " photo_thumb_height integer, " +
            " photo_large_url text, " +
            " photo_large_size text, " +
            " sex integer, " +
            " introduce text, " +
            " point integer, " +
            " lan text, " +
            " nation text, " +
            " timezone integer, " +
            " dst integer, " +
            " push_off_all integer, " +
            " capacity_chat integer, " +
            " capacity_secret_chat integer, " +
            " capacity_live_chat integer default 0, " +
            " noti_dt text, " +
            " news_dt text, " +
            " conn_dt text, " +
            " sms_dt text, " +
            " reg_dt text, " +
            " update_dt text, " +
            " pw_exist integer default 0 " +
            " );";

    public static final String DB_TN_UNKNOWN_ACCOUNT = "unknown_account";
    public static final String DB_TIN_UNKNOWN_ACCOUNT = "unknown_account_index";
    /**
     * account_id is unique, so recording the same id twice fails with a constraint error unless
     * the insert ignores or replaces conflicts; that makes the table a set of ids.
     */
    public static final String CREATE_TABLE_UNKNOWN_ACCOUNT = " create table if not exists "+DB_TN_UNKNOWN_ACCOUNT+" ( " +
            " _id integer primary key autoincrement, " +
            " account_id text unique " +
            " );";

    public static final String CREATE_INDEX_UNKNOWN_ACCOUNT = " create index if not exists " + DB_TIN_UNKNOWN_ACCOUNT + " on  " + DB_TN_ACCOUNT + " (account_id);";

    public static final String DB_TN_ACCOUNT_CONTACT = "account_contact";
    public static final String DB_TIN_ACCOUNT_CONTACT = "account_contact_index";
    /**
     * Uses the literal table name account_contact instead of DB_TN_ACCOUNT_CONTACT, so a rename of
     * the constant alone would not move this index. Ordered owner_id first, so it serves all
     * contacts of one owner and a single contact of that owner.
     */
    public static final String CREATE_INDEX_ACCOUNT_CONTACT = " create index if not exists "+DB_TIN_ACCOUNT_CONTACT+" on account_contact (owner_id, account_id);";
    /**
     * Contact rows per owner_id and account_id, holding copies of the contact's name, photo,
     * background and introduce fields. The pair is not unique. half_lower_name is written
     * separately from name, so writers must keep them in step.
     */
    public static final String CREATE_TABLE_ACCOUNT_CONTACT = "create table if not exists "+DB_TN_ACCOUNT_CONTACT+" ( " +
            " _id integer primary key autoincrement, " +
            " owner_id text, " +
            " account_id text, " +
            " account_name text, " +
            " account_photo_url text, " +
            " account_photo_thumb_url text, " +
            " account_photo_width integer, " +
            " account_photo_height integer, " +
            " account_photo_thumb_width integer, " +
            " account_photo_thumb_height integer, " +
            " account_photo_large_url text, " +
            " account_photo_large_size text, " +
            " account_bg_url text, " +
            " account_bg_thumb_url text, " +
            " account_bg_width integer, " +
            " account_bg_height integer, " +
            " account_bg_thumb_width integer, " +
            " account_bg_thumb_height integer, " +
            " account_bg_large_url text, " +
            " account_bg_large_size text, " +
            " account_introduce text, " +
            " name text, " +
            " block_type text, " +
            " half_lower_name text, " +
            " mobi_phone text, " +
            " mobi_e164 text, " +
            " update_dt text, " +
            " new_flag integer, " +
            " reg_dt text " +
            " );";

    public static final String DB_TN_ACCOUNT_BLOCK = "account_block";
    public static final String DB_TIN_ACCOUNT_BLOCK = "account_block_index";
    /**
     * Literal table name again, and ordered on account_id only, so a lookup by owner_id does not
     * use it.
     */
    public static final String CREATE_INDEX_ACCOUNT_BLOCK = " create index if not exists "+DB_TIN_ACCOUNT_BLOCK+" on account_block (account_id); ";
    /**
     * Block entries per owner, with deleted as an integer flag and update_dt and reg_dt as text;
     * nothing makes owner_id and block_id unique together.
     */
    public static final String CREATE_TABLE_ACCOUNT_BLOCK = " create table if not exists "+DB_TN_ACCOUNT_BLOCK+" ( " +
            " _id integer primary key autoincrement, " +
            " owner_id text, " +
            " block_id text, " +
            " type text, " +
            " name text, " +
            " account_id text, " +
            " photo_thumb_url text, " +
            " deleted integer, " +
            " update_dt text, " +
            " reg_dt text " +
            " ); ";

    public static final String DB_TN_ACCOUNT_BLOCK_SNC_DT = "account_block_sync_dt";
    /**
     * Holds only sync_dt, with no grouping column, so the table is meant to keep one timestamp;
     * further inserts add rows that a reader must choose between, for example the highest _id.
     */
    public static final String CREATE_TABLE_ACCOUNT_BLOCK_SYNC_DT = " create table if not exists "+DB_TN_ACCOUNT_BLOCK_SNC_DT+" ( " +
            " _id integer primary key autoincrement, " +
            " sync_dt text "+
            " ); ";

    public static final String DB_TN_ACCOUNT_CONTACT_SNC_DT = "account_contact_sync_dt";
    /**
     * Same single-timestamp layout as the block sync table, kept for contacts.
     */
    public static final String CREATE_TABLE_ACCOUNT_CONTACT_SYNC_DT = " create table if not exists "+DB_TN_ACCOUNT_CONTACT_SNC_DT+" ( " +
            " _id integer primary key autoincrement, " +
            " sync_dt text " +
            " ); ";

    public static final String DB_TN_DOWNLOAD_FILE_INFO = "download_file_info";
    public static final String DB_TIN_DOWNLOAD_FILE_INFO = "download_file_info_index";
    public static final String DB_TIN_DOWNLOAD_FILE_INFO1 = "download_file_info_index1";
    public static final String DB_TIN_DOWNLOAD_FILE_INFO2 = "download_file_info_index2";
    public static final String CREATE_INDEX_DOWNLOAD_FILE_INFO = " create index if not exists "+DB_TIN_DOWNLOAD_FILE_INFO+" on  "+DB_TN_DOWNLOAD_FILE_INFO+" (file_id); ";
    /**
     * Index on (group_id, file_id) for file lookups scoped to a group.
     */
    public static final String CREATE_INDEX_DOWNLOAD_FILE_INFO1 = " create index if not exists "+DB_TIN_DOWNLOAD_FILE_INFO1+" on  "+DB_TN_DOWNLOAD_FILE_INFO+" (group_id, file_id); ";
    /**
     * Index on download_id, so a row can be found from that integer alone.
     */
    public static final String CREATE_INDEX_DOWNLOAD_FILE_INFO2 = " create index if not exists "+DB_TIN_DOWNLOAD_FILE_INFO2+" on  "+DB_TN_DOWNLOAD_FILE_INFO+" (download_id); ";
    /**
     * file_id is unique, so each file id maps to one row and a second insert for it fails unless
     * it replaces. download_id is an integer; data_size and local_lastmodified are text, so they
     * compare as strings. verified has no default and is NULL until written.
     */
    public static final String CREATE_TABLE_DOWNLOAD_FILE_INFO = " create table if not exists "+ DB_TN_DOWNLOAD_FILE_INFO +" ( " +
            " _id integer primary key autoincrement, " +
            " file_id text unique, " +
            " download_id integer, " +
            " group_id text, " +
            " name text, " +
            " reg_dt text, " +
            " expire_dt text, " +
            " data_size text, " +
            " path text, " +
            " local_lastmodified text, " +
            " verified integer " +
            " ); ";

    public static final String DB_TN_HOLIDAYTABLE = "holiday_table";
    public static final String DB_TIN_HOLIDAYTABLE = "holiday_table_index";
    /**
     * Holiday rows with repeat and deleted as integer flags and begin_date and end_date as text;
     * holiday_table_id is not unique.
     */
    public static final String CREATE_TABEL_HOLIDAYTABLE = " create table if not exists "+DB_TN_HOLIDAYTABLE+" ( " +
            " _id integer primary key autoincrement, " +
            " holiday_table_id text, " +
            " region_code text, " +
            " repeat integer, " +
            " name text, " +
            " lower_name text, " +
            " begin_date text, " +
            " end_date text, " +
            " deleted integer, " +
            " reg_dt text, " +
            " update_dt text " +
            " ); ";
    /**
     * Index on holiday_table_id alone, the identifier rows are fetched and updated by.
     */
    public static final String CREATE_INDEX_HOLIDAYTABEL = " create index if not exists "+DB_TIN_HOLIDAYTABLE+" on "+DB_TN_HOLIDAYTABLE+" (holiday_table_id) ";

    public static final String DB_TN_HOLIDAYTABLE_SNC_DT = "holiday_table_sync_dt";
    /**
     * Single-timestamp table like the other *_sync_dt tables, with no grouping column.
     */
    public static final String CREATE_TABEL_HOLIDAYTABLE_SYNC_DT = " create table if not exists "+DB_TN_HOLIDAYTABLE_SNC_DT+" ( " +
            " _id integer primary key autoincrement, " +
            " sync_dt text "+
            " ); ";

    public static final String DB_TN_NOTICE = "notices";
    public static final String DB_TIN_NOTICE = "notices_index";
    public static final String DB_TIN_NOTICE1 = "notices_index1";
    public static final String DB_TIN_NOTICE2 = "notices_index2";
    /**
     * Index on (group_id, party_id) for listing the notices of one party in one group.
     */
    public static final String CREATE_INDEX_NOTICE = " create index if not exists "+DB_TIN_NOTICE+" on  "+DB_TN_NOTICE+" (group_id, party_id); ";
    /**
     * Adds notice_id after group and party, so a single notice within a party is one index probe.
     */
    public static final String CREATE_INDEX_NOTICE1 = " create index if not exists "+DB_TIN_NOTICE1+" on  "+DB_TN_NOTICE+" (group_id, party_id, notice_id); ";
    /**
     * Ends in category_id, so the notices of one category within a party are read from one index
     * range.
     */
    public static final String CREATE_INDEX_NOTICE2 = " create index if not exists "+DB_TIN_NOTICE2+" on  "+DB_TN_NOTICE+" (group_id, party_id, category_id); ";
    /**
     * One notice per row, with one set of files_, maps_ and good_ columns; per-file rows keyed by
     * notice_id and files_id live in notices_file. read, read_reply and opened default to 0, while
     * num_read, num_good and num_reply have no default. sec_type and sec_pw are text. notice_id is
     * not unique, so repeated inserts duplicate a notice.
     */
    public static final String CREATE_TABLE_NOTICE= " create table if not exists "+DB_TN_NOTICE+" ( " +
            " _id integer primary key autoincrement, " +
            " notice_id text, " +
            " group_id text, " +
            " party_id text, " +
            " departments text, " +
            " target_departments text, " +
            " target_group_user_ids text, " +
            " creator_id text, " +
            " creator_name text, " +
            " creator_photo_thumb_url text, " +
            " sec_type text, " +
            " sec_pw text, " +
            " title text, " +
            " content_type text, " +
            " content_body text, " +
            " emoticon text, " +
            " files_id text, " +
            " files_name text, " +
            " files_url text, " +
            " files_size integer, " +
            " files_md5 text, " +
            " files_thumb_url text, " +
            " files_reg_dt text, " +
            " maps_id text, " +
            " maps_center text, " +
            " maps_zoom integer, " +
            " maps_mapType text, " +
            " maps_place_search text, " +
            " maps_reg_dt text, " +
            " good_id text, " +
            " good_emoticon text, " +
            " num_good integer, " +
            " num_reply integer, " +
            " reg_dt text, " +
            " update_dt text, " +
            " prev_update_dt text, " +
            " deleted integer, " +
            " is_my_good integer, " +
            " messaging_id text, " +
            " messaging_individual integer, " +
            " read integer default 0, " +
            " read_reply integer default 0, " +
            " category_id text, " +
            " important_dt text, " +
            " modify_dt text, " +
            " opened integer default 0, " +
            " preview_url text, " +
            " num_read integer " +
            " ); ";

    public static final String DB_TN_NOTICE_COMMENT = "notice_comment";
    public static final String DB_TIN_NOTICE_COMMENT = "notice_comment_index";
    public static final String DB_TIN_NOTICE_COMMENT1 = "notice_comment_index1";
    /**
     * Four-key index ending in notice_reply_id, for reading every comment under one reply of one
     * notice.
     */
    public static final String CREATE_INDEX_NOTICE_COMMENT = " create index if not exists "+DB_TIN_NOTICE_COMMENT+" on  "+DB_TN_NOTICE_COMMENT+" (group_id, party_id, notice_id, notice_reply_id); ";
    /**
     * Index on (notice_reply_id, notice_comment_id), so one comment is reached from its reply
     * without group or party.
     */
    public static final String CREATE_INDEX_NOTICE_COMMENT1 = " create index if not exists "+DB_TIN_NOTICE_COMMENT1+" on  "+DB_TN_NOTICE_COMMENT+" (notice_reply_id, notice_comment_id); ";
    /**
     * Comment rows under a notice reply, carrying blinded_ columns for who, account, memo and date
     * beside the text, files and maps fields; deleted is an integer without a default.
     */
    public static final String CREATE_TABLE_NOTICE_COMMENT= " create table if not exists "+DB_TN_NOTICE_COMMENT+" ( " +
            " _id integer primary key autoincrement, " +
            " notice_reply_id text , " +
            " notice_comment_id text , " +
            " group_id text, " +
            " party_id text, " +
            " notice_id text, " +
            " creator_id text, " +
            " creator_name text, " +
            " creator_photo_thumb_url text, " +
            " blinded_who text, " +
            " blinded_account_id text, " +
            " blinded_memo text, " +
            " blinded_dt text, " +
            " emoticon text, " +
            " text text, " +
            " files_id text, " +
            " files_name text, " +
            " files_url text, " +
            " files_size integer, " +
            " files_md5 text, " +
            " files_thumb_url text, " +
            " files_reg_dt text, " +
            " files_width integer, " +
            " files_height integer, " +
            " files_thumb_width integer, " +
            " files_thumb_height integer, " +
            " maps_id text, " +
            " maps_center text, " +
            " maps_zoom integer, " +
            " maps_mapType text, " +
            " maps_place_search text, " +
            " maps_reg_dt text, " +
            " reg_dt text, " +
            " update_dt text, " +
            "preview_url text, "+
            " deleted integer " +
            " ); ";

    public static final String DB_TN_NOTICE_REPLY = "notice_reply";
    public static final String DB_TIN_NOTICE_REPLY = "notice_reply_index";
    public static final String DB_TIN_NOTICE_REPLY1 = "notice_reply_index1";
    /**
     * Index on (group_id, party_id, notice_id) for reading every reply of one notice.
     */
    public static final String CREATE_INDEX_NOTICE_REPLY = " create index if not exists "+DB_TIN_NOTICE_REPLY+" on  "+DB_TN_NOTICE_REPLY+" (group_id, party_id, notice_id); ";
    /**
     * Index on (notice_id, notice_reply_id), so a single reply is found from its notice alone.
     */
    public static final String CREATE_INDEX_NOTICE_REPLY1 = " create index if not exists "+DB_TIN_NOTICE_REPLY1+" on  "+DB_TN_NOTICE_REPLY+" (notice_id, notice_reply_id); ";
    /**
     * Reply rows per notice with one set of file, map and good fields; notice_reply_id is not
     * unique, so re-inserting a reply duplicates it.
     */
    public static final String CREATE_TABLE_NOTICE_REPLY = " create table if not exists "+DB_TN_NOTICE_REPLY+" ( " +
            " _id integer primary key autoincrement, " +
            " notice_reply_id text , " +
            " group_id text, " +
            " party_id text, " +
            " notice_id text, " +
            " creator_id text, " +
            " creator_name text, " +
            " creator_photo_thumb_url text, " +
            " text text, " +
            " files_id text, " +
            " files_name text, " +
            " files_url text, " +
            " files_size integer, " +
            " files_md5 text, " +
            " files_thumb_url text, " +
            " files_reg_dt text, " +
            " files_width integer, " +
            " files_height integer, " +
            " files_thumb_width integer, " +
            " files_thumb_height integer, " +
            " maps_id text, " +
            " maps_center text, " +
            " maps_zoom integer, " +
            " maps_mapType text, " +
            " maps_place_search text, " +
            " maps_reg_dt text, " +
            " good_id text, " +
            " good_emoticon text, " +
            " reg_dt text, " +
            " update_dt text, " +
            "deleted integer, " +
            "preview_url text, "+
            " emoticon text " +
            " ); ";

    public static final String DB_TN_NOTICE_FILE = "notices_file";
    public static final String DB_TIN_NOTICE_FILE = "notices_file_index";
    public static final String DB_TIN_NOTICE_FILE1 = "notices_file_index1";
    /**
     * Index on (group_id, party_id, notice_id) for listing the files of one notice.
     */
    public static final String CREATE_INDEX_NOTICE_FILE = " create index if not exists "+DB_TIN_NOTICE_FILE+" on  "+DB_TN_NOTICE_FILE+" (group_id, party_id, notice_id); ";
    /**
     * Index on (notice_id, files_id) for one file of one notice.
     */
    public static final String CREATE_INDEX_NOTICE_FILE1 = " create index if not exists "+DB_TIN_NOTICE_FILE1+" on  "+DB_TN_NOTICE_FILE+" (notice_id, files_id); ";
    /**
     * One row per notice file, with files_local_path beside the remote urls; files_size is an
     * integer here while files_large_size is text.
     */
    public static final String CREATE_TABLE_NOTICE_FILE= " create table if not exists "+DB_TN_NOTICE_FILE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " notice_id text, " +
            " files_id text, " +
            " files_name text, " +
            " files_url text, " +
            " files_size integer, " +
            " files_md5 text, " +
            " files_thumb_url text, " +
            " files_reg_dt text, " +
            " files_width integer, " +
            " files_height integer, " +
            " files_thumb_width integer, " +
            " files_thumb_height integer, " +
            " files_large_url text, " +
            " files_large_size text, " +
            " files_local_path text " +
            " ); ";

    public static final String DB_TN_NOTICE_GOOD = "notices_good";
    public static final String DB_TIN_NOTICE_GOOD = "notices_good_index";
    public static final String DB_TIN_NOTICE_GOOD1 = "notices_good_index1";
    /**
     * Index on (group_id, party_id, notice_id) for reading the good entries of one notice.
     */
    public static final String CREATE_INDEX_NOTICE_GOOD = " create index if not exists "+DB_TIN_NOTICE_GOOD+" on  "+DB_TN_NOTICE_GOOD+" (group_id, party_id, notice_id); ";
    /**
     * Index on (notice_id, good_id), so one entry of one notice is a direct probe.
     */
    public static final String CREATE_INDEX_NOTICE_GOOD1 = " create index if not exists "+DB_TIN_NOTICE_GOOD1+" on  "+DB_TN_NOTICE_GOOD+" (notice_id, good_id); ";
    /**
     * Pairs a good_id and its good_emoticon with a notice; nothing is unique, so repeat inserts
     * add duplicate entries.
     */
    public static final String CREATE_TABLE_NOTICE_GOOD= " create table if not exists "+DB_TN_NOTICE_GOOD+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " notice_id text, " +
            " good_id text, " +
            " good_emoticon text " +
            " ); ";

    public static final String DB_TN_NOTICE_COMMENT_FILE = "notice_comment_file";
    public static final String DB_TIN_NOTICE_COMMENT_FILE = "notice_comment_file_index";
    public static final String DB_TIN_NOTICE_COMMENT_FILE1 = "notice_comment_file_index1";
    /**
     * Five-key index covering the full path group, party, notice, reply, comment, so the files of
     * one comment are read in one range when all keys are known.
     */
    public static final String CREATE_INDEX_NOTICE_COMMENT_FILE = " create index if not exists "+DB_TIN_NOTICE_COMMENT_FILE+" on  "+DB_TN_NOTICE_COMMENT_FILE+" (group_id, party_id, notice_id, notice_reply_id, notice_comment_id); ";
    /**
     * Index on (notice_comment_id, files_id) for files of a comment reached without the outer
     * keys.
     */
    public static final String CREATE_INDEX_NOTICE_COMMENT_FILE1 = " create index if not exists "+DB_TIN_NOTICE_COMMENT_FILE1+" on  "+DB_TN_NOTICE_COMMENT_FILE+" (notice_comment_id, files_id); ";
    /**
     * One row per file attached to a notice comment, carrying all five parent keys.
     */
    public static final String CREATE_TABLE_NOTICE_COMMENT_FILE = " create table if not exists "+DB_TN_NOTICE_COMMENT_FILE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " notice_id text, " +
            " notice_reply_id text, " +
            " notice_comment_id text, " +
            " files_id text, " +
            " files_name text, " +
            " files_url text, " +
            " files_size integer, " +
            " files_md5 text, " +
            " files_thumb_url text, " +
            " files_reg_dt text, " +
            " files_width integer, " +
            " files_height integer, " +
            " files_thumb_width integer, " +
            " files_thumb_height integer, " +
            " files_large_url text, " +
            " files_large_size text " +
            " ); ";

    public static final String DB_TN_NOTICE_REPLY_FILE = "notices_reply_file";
    public static final String DB_TIN_NOTICE_REPLY_FILE = "notices_reply_file_index";
    public static final String DB_TIN_NOTICE_REPLY_FILE1 = "notices_reply_file_index1";
    /**
     * Four-key index ending in notice_reply_id, for the files of one reply.
     */
    public static final String CREATE_INDEX_NOTICE_REPLY_FILE = " create index if not exists "+DB_TIN_NOTICE_REPLY_FILE+" on  "+DB_TN_NOTICE_REPLY_FILE+" (group_id, party_id, notice_id, notice_reply_id); ";
    /**
     * Index on (notice_reply_id, files_id) for one file of one reply.
     */
    public static final String CREATE_INDEX_NOTICE_REPLY_FILE1 = " create index if not exists "+DB_TIN_NOTICE_REPLY_FILE1+" on  "+DB_TN_NOTICE_REPLY_FILE+" (notice_reply_id, files_id); ";
    /**
     * One row per file attached to a notice reply; same file columns as notice_comment_file minus
     * notice_comment_id.
     */
    public static final String CREATE_TABLE_NOTICE_REPLY_FILE = " create table if not exists "+DB_TN_NOTICE_REPLY_FILE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " notice_id text, " +
            " notice_reply_id text, " +
            " files_id text, " +
            " files_name text, " +
            " files_url text, " +
            " files_size integer, " +
            " files_md5 text, " +
            " files_thumb_url text, " +
            " files_reg_dt text, " +
            " files_width integer, " +
            " files_height integer, " +
            " files_thumb_width integer, " +
            " files_thumb_height integer, " +
            " files_large_url text, " +
            " files_large_size text " +
            " ); ";

    public static final String DB_TN_NEW_BADGE_SYNC_DT = "new_badge_sync_dt";
    public static final String DB_TIN_NEW_BADGE_SYNC_DT = "new_badge_sync_dt_index";
    /**
     * Index on (group_id, party_id), the pair each row is keyed by.
     */
    public static final String CREATE_INDEX_NEW_BADGE_SYNC_DT = " create index if not exists "+DB_TIN_NEW_BADGE_SYNC_DT+" on  "+DB_TN_NEW_BADGE_SYNC_DT+" (group_id, party_id);";
    /**
     * Holds three separate sync stamps, nt_sync_dt, sd_sync_dt and tl_sync_dt, in one row per
     * group and party pair, so updating one must leave the other two untouched.
     */
    public static final String CREATE_TABLE_NEW_BADGE_SYNC_DT= " create table if not exists "+DB_TN_NEW_BADGE_SYNC_DT+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text , " +
            " party_id text, " +
            " nt_sync_dt text, " +
            " sd_sync_dt text, " +
            " tl_sync_dt text " +
            " );";

    public static final String DB_TN_NEWS = "party_news";
    public static final String DB_TIN_NEWS = "party_news_index";
    public static final String DB_TIN_NEWS1 = "party_news_index1";
    public static final String DB_TIN_NEWS2 = "party_news_index2";
    /**
     * Article rows per group and party with board, category, schedule and security columns side by
     * side; read has no default here and deleted is text, so a check such as deleted = 1 compares
     * a text value with a number.
     */
    public static final String CREATE_TABLE_NEWS = " create table if not exists "+DB_TN_NEWS+" ( " +
            " _id integer primary key autoincrement, " +
            " article_id text, " +
            " board_id text, "+
            " group_id text, " +
            " party_id text, " +
            " category_id text, " +
            " important_dt text, " +
            " opened integer, " +
            " creator_id text, " +
            " creator_name text, " +
            " creator_photo_thumb_url text, " +
            "title text, " +
            " emoticon text, " +
            " content_type text, " +
            " content_body text, " +
            " read integer, " +
            " num_good integer, " +
            " num_reply integer, " +
            " reg_dt text, " +
            " update_dt text, " +
            " deleted text, " +
            " schedule_allday integer, " +
            " schedule_type text, " +
            " schedule_isprivate text, " +
            " schedule_start_dt text, " +
            " schedule_end_dt text, " +
            " board_type text, " +
            " sec_type text, " +
            " sec_pw text " +
            " ); ";
    /**
     * Index on (group_id, party_id, article_id) for one article in one party.
     */
    public static final String CREATE_INDEX_NEWS = " create index if not exists "+DB_TIN_NEWS+" on "+DB_TN_NEWS+" (group_id, party_id, article_id); ";
    /**
     * Index ending in board_type and category_id, for listing articles of one board type and
     * category within a party.
     */
    public static final String CREATE_INDEX_NEWS1 = " create index if not exists "+DB_TIN_NEWS1+" on "+DB_TN_NEWS+" (group_id, party_id, board_type, category_id); ";
    /**
     * Index ending in board_type and board_id, for listing one board's articles within a party.
     */
    public static final String CREATE_INDEX_NEWS2 = " create index if not exists "+DB_TIN_NEWS2+" on "+DB_TN_NEWS+" (group_id, party_id, board_type, board_id); ";

    public static final String DB_TIN_BOARD_SYNC_DT = "board_sync_dt_index";
    public static final String DB_TN_BOARD_SYNC_DT = "board_sync_dt";
    /**
     * One sync_dt per group for boards; the index below makes that lookup a probe.
     */
    public static final String CREATE_TABLE_BOARD_SYNC_DT = "create table if not exists "+DB_TN_BOARD_SYNC_DT+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " sync_dt text " +
            " );";
    /**
     * Index on group_id alone, the only key of board_sync_dt.
     */
    public static final String CREATE_INDEX_BOARD_SYNC_DT = "create index if not exists "+DB_TIN_BOARD_SYNC_DT+" on  "+DB_TN_BOARD_SYNC_DT+" (group_id); ";

    public static final String DB_TN_BOARD_ADMIN = "board_admin";
    public static final String DB_TIN_BOARD_ADMIN = "board_admin_index";
    /**
     * Maps a board to the group users and accounts recorded against it, one row per pairing;
     * duplicates are not prevented.
     */
    public static final String CREATE_TABLE_BOARD_ADMIN = "create table if not exists "+DB_TN_BOARD_ADMIN+" ( " +
            " _id integer primary key autoincrement, " +
            " board_id text, " +
            " group_id text, " +
            " group_user_id text, " +
            " account_id text " +
            " );";
    /**
     * Index on (group_id, board_id, group_user_id), so checking one user against one board is a
     * direct probe.
     */
    public static final String CREATE_INDEX_BOARD_ADMIN = "create index if not exists "+DB_TIN_BOARD_ADMIN+" on  "+DB_TN_BOARD_ADMIN+" (group_id, board_id, group_user_id); ";

    public static final String DB_TN_BOARD_SHARE = "board_share";
    public static final String DB_TIN_BOARD_SHARE = "board_share_index";
    public static final String DB_TIN_BOARD_SHARE_DEPART = "board_share_depart_index";
    /**
     * Links a board to department_id values, one row per department; no uniqueness.
     */
    public static final String CREATE_TABLE_BOARD_SHARE = "create table if not exists "+DB_TN_BOARD_SHARE+" ( " +
            " _id integer primary key autoincrement, " +
            " board_id text, " +
            " group_id text, " +
            " department_id text" +
            " );";
    /**
     * Index on (group_id, board_id) for the departments of one board.
     */
    public static final String CREATE_INDEX_BOARD_SHARE = "create index if not exists "+DB_TIN_BOARD_SHARE+" on  "+DB_TN_BOARD_SHARE+" (group_id, board_id); ";
    /**
     * Reverse index on (group_id, department_id) for the boards shared with one department.
     */
    public static final String CREATE_INDEX_BOARD_SHARE_DEPART = "create index if not exists "+DB_TIN_BOARD_SHARE_DEPART+" on  "+DB_TN_BOARD_SHARE+" (group_id, department_id); ";

    public static final String DB_TN_GROUP_PARTY_NEWS_SYNC_DT = "group_party_news_sync_dt";
    public static final String DB_TIN_GROUP_PARTY_NEWS_SYNC_DT = "group_party_news_sync_dt_index";
    /**
     * Index on group_id alone.
     */
    public static final String CREATE_INDEX_GROUP_PARTY_NEWS_SYNC_DT = " create index if not exists "+DB_TIN_GROUP_PARTY_NEWS_SYNC_DT+" on  "+DB_TN_GROUP_PARTY_NEWS_SYNC_DT+" (group_id); ";
    /**
     * One sync_dt per group for party news; group_id is not unique.
     */
    public static final String CREATE_TABLE_GROUP_PARTY_NEWS_SYNC_DT = " create table if not exists "+DB_TN_GROUP_PARTY_NEWS_SYNC_DT+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " sync_dt text " +
            " ); ";

    public static final String DB_TN_MAP = "_map";
    public static final String DB_TIN_MAP = "_map_index";
    public static final String DB_TIN_MAP1 = "_map_index1";
    /**
     * Map rows keyed by article_id within a group and party; center, zoom and address are text, so
     * zoom sorts by characters.
     */
    public static final String CREATE_TABLE_MAP = " create table if not exists "+DB_TN_MAP + " ( "+
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " article_id text, " +
            " map_id text, " +
            " center text, " +
            " zoom text, " +
            " mapType text, " +
            " address text, " +
            " static_url text, " +
            " reg_dt text " +
            " ); ";
    /**
     * Index on (group_id, party_id, article_id) for the maps of one article in one party. It has
     * no trailing semicolon, which a single executed statement does not need.
     */
    public static final String CREATE_INDEX_MAP = " create index if not exists " +DB_TIN_MAP + " on " + DB_TN_MAP + " (group_id, party_id, article_id) ";
    /**
     * Index on article_id alone, for reaching an article's maps without group or party.
     */
    public static final String CREATE_INDEX_MAP1 = " create index if not exists " +DB_TIN_MAP1 + " on " + DB_TN_MAP + " (article_id) ";

    public static final String DB_TN_MESSAGE_FILE = "message_file";
    public static final String DB_TIN_MESSAGE_FILE = "message_file_index";
    public static final String DB_TIN_MESSAGE_FILE1 = "message_file_index1";
    /**
     * File rows per message_id; files_size is an integer while files_large_size is text.
     */
    public static final String CREATE_TABLE_MESSAGE_FILE = " create table if not exists "+DB_TN_MESSAGE_FILE + " ( "+
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " message_id text, " +
            " files_id text, " +
            " files_name text, " +
            " files_url text, " +
            " files_size integer, " +
            " files_thumb_url text, " +
            " files_reg_dt text, " +
            " files_thumb_width integer, " +
            " files_thumb_height integer, " +
            " files_large_url text, " +
            " files_large_size text " +
            " ); ";
    /**
     * Index on (group_id, party_id, message_id) for the files of one message.
     */
    public static final String CREATE_INDEX_MESSAGE_FILE = " create index if not exists " +DB_TIN_MESSAGE_FILE + " on  " + DB_TN_MESSAGE_FILE + " (group_id, party_id, message_id); ";
    /**
     * Index on (message_id, files_id) for one file of one message.
     */
    public static final String CREATE_INDEX_MESSAGE_FILE1 = " create index if not exists " +DB_TIN_MESSAGE_FILE1 + " on  " + DB_TN_MESSAGE_FILE + " (message_id, files_id); ";

    public static final String DB_TN_MESSAGE = "message";
    public static final String DB_TIN_MESSAGE = "message_index";
    public static final String DB_TIN_MESSAGE_JOB_ID = "message_index_job_id";
    /**
     * Message rows per group and party, linking to job_id and notice_id; read defaults to 0,
     * deleted and individual have no default. message_id is not unique.
     */
    public static final String CREATE_TABLE_MESSAGE = " create table if not exists "+DB_TN_MESSAGE+" ( " +
            " _id integer primary key autoincrement, " +
            " message_id text, " +
            " group_id text, " +
            " party_id text, " +
            " job_id text, " +
            " notice_id text, " +
            " creator_id text, " +
            " category_id text, " +
            " content_type text, " +
            " body text, " +
            " read integer default 0, " +
            " reg_dt text, " +
            " individual integer, " +
            " sec_type text, " +
            " sec_pw text, " +
            " deleted integer " +
            " ); ";
    /**
     * Index on (group_id, party_id, message_id) for one message in one party.
     */
    public static final String CREATE_INDEX_MESSAGE = " create index if not exists " +DB_TIN_MESSAGE + " on  " + DB_TN_MESSAGE + " (group_id, party_id, message_id); ";
    /**
     * Index on (message_id, job_id), so a message is found from its id alone or with its job.
     */
    public static final String CREATE_INDEX_MESSAGE_JOB_ID = " create index if not exists " +DB_TIN_MESSAGE_JOB_ID + " on  " + DB_TN_MESSAGE + " (message_id, job_id); ";

    public static final String DB_TN_TIMELINE = "timelines";
    public static final String DB_TIN_TIMELINE = "timelines_index";
    public static final String DB_TIN_TIMELINE1 = "timelines_index1";
    public static final String DB_TIN_TIMELINE_BOARD_ID = "timelines_board_id_index";
    /**
     * Index on (group_id, party_id) for listing a party's timeline entries.
     */
    public static final String CREATE_INDEX_TIMELINE = " create index if not exists " +DB_TIN_TIMELINE + " on  " + DB_TN_TIMELINE + " (group_id, party_id); ";
    /**
     * Adds timeline_id, so a single entry within a party is one probe.
     */
    public static final String CREATE_INDEX_TIMELINE1 = " create index if not exists " +DB_TIN_TIMELINE1 + " on  " + DB_TN_TIMELINE + " (group_id, party_id, timeline_id); ";
    /**
     * Ends in board_id, for listing one board's entries within a party.
     */
    public static final String CREATE_INDEX_TIMELINE_BOARD_ID = " create index if not exists " +DB_TIN_TIMELINE_BOARD_ID + " on  " + DB_TN_TIMELINE + " (group_id, party_id, board_id); ";
    /**
     * Timeline rows with the same file, map and good columns as notices. deleted is text here
     * while it is an integer in notices, so the same test can behave differently on the two
     * tables. read, read_reply and opened default to 0.
     */
    public static final String CREATE_TABLE_TIMELINE = " create table if not exists "+DB_TN_TIMELINE+" ( " +
            " _id integer primary key autoincrement, " +
            " timeline_id text, " +
            " group_id text, " +
            " party_id text, " +
            " departments text, " +
            " creator_id text, " +
            " creator_name text, " +
            " sec_type text, " +
            " sec_pw text, " +
            " title text, " +
            " content_type text, " +
            " content_body text, " +
            " emoticon text, " +
            " files_id text, " +
            " files_name text, " +
            " files_url text, " +
            " files_size integer, " +
            " files_md5 text, " +
            " files_thumb_url text, " +
            " files_reg_dt text, " +
            " maps_id text, " +
            " maps_center text, " +
            " maps_zoom integer, " +
            " maps_mapType text, " +
            " maps_place_search text, " +
            " maps_reg_dt text, " +
            " good_id text, " +
            " good_emoticon text, " +
            " num_good integer, " +
            " num_reply integer, " +
            " reg_dt text, " +
            " update_dt text, " +
            " prev_update_dt text, " +
            " deleted text, " +
            " is_my_good integer, " +
            " read integer default 0, " +
            " read_reply integer default 0, " +
            " board_id text, " +
            " creator_photo_thumb_url text, " +
            " important_dt text, " +
            " modify_dt text, " +
            " opened integer default 0, " +
            " preview_url text, " +
            " num_read integer " +
            " ); ";

    public static final String DB_TN_TIMELINE_COMMENT = "timeline_comment";
    public static final String DB_TIN_TIMELINE_COMMENT = "timeline_comment_index";
    public static final String DB_TIN_TIMELINE_COMMENT1 = "timeline_comment_index1";
    /**
     * Comment rows under a timeline reply, matching notice_comment column for column apart from
     * the timeline_ keys.
     */
    public static final String CREATE_TABLE_TIMELINE_COMMENT = " create table if not exists "+DB_TN_TIMELINE_COMMENT+" ( " +
            " _id integer primary key autoincrement, " +
            " timeline_reply_id text , " +
            " timeline_comment_id text , " +
            " group_id text, " +
            " party_id text, " +
            " timeline_id text, " +
            " creator_id text, " +
            " creator_name text, " +
            " creator_photo_thumb_url text, " +
            " blinded_who text, " +
            " blinded_account_id text, " +
            " blinded_memo text, " +
            " blinded_dt text, " +
            " emoticon text, " +
            " text text, " +
            " files_id text, " +
            " files_name text, " +
            " files_url text, " +
            " files_size integer, " +
            " files_md5 text, " +
            " files_thumb_url text, " +
            " files_reg_dt text, " +
            " files_width integer, " +
            " files_height integer, " +
            " files_thumb_width integer, " +
            " files_thumb_height integer, " +
            " maps_id text, " +
            " maps_center text, " +
            " maps_zoom integer, " +
            " maps_mapType text, " +
            " maps_place_search text, " +
            " maps_reg_dt text, " +
            " reg_dt text, " +
            " update_dt text, " +
            "preview_url text, "+
            " deleted integer " +
            " ); ";
    /**
     * Four-key index ending in timeline_reply_id, for every comment under one reply.
     */
    public static final String CREATE_INDEX_TIMELINE_COMMENT = " create index if not exists " +DB_TIN_TIMELINE_COMMENT + " on  " + DB_TN_TIMELINE_COMMENT + " (group_id, party_id, timeline_id, timeline_reply_id); ";
    /**
     * Index on (timeline_reply_id, timeline_comment_id) for one comment reached from its reply.
     */
    public static final String CREATE_INDEX_TIMELINE_COMMENT1 = " create index if not exists " +DB_TIN_TIMELINE_COMMENT1 + " on  " + DB_TN_TIMELINE_COMMENT + " (timeline_reply_id, timeline_comment_id); ";

    public static final String DB_TN_TIMELINE_REPLY = "timeline_reply";
    public static final String DB_TIN_TIMELINE_REPLY = "timeline_reply_index";
    public static final String DB_TIN_TIMELINE_REPLY1 = "timeline_reply_index1";
    /**
     * Reply rows per timeline entry, matching notice_reply apart from the key names;
     * timeline_reply_id is not unique.
     */
    public static final String CREATE_TABLE_TIMELINE_REPLY = " create table if not exists "+DB_TN_TIMELINE_REPLY+" ( " +
            " _id integer primary key autoincrement, " +
            " timeline_reply_id text , " +
            " group_id text, " +
            " party_id text, " +
            " timeline_id text, " +
            " creator_id text, " +
            " creator_name text, " +
            " creator_photo_thumb_url text, " +
            " text text, " +
            " files_id text, " +
            " files_name text, " +
            " files_url text, " +
            " files_size integer, " +
            " files_md5 text, " +
            " files_thumb_url text, " +
            " files_reg_dt text, " +
            " files_width integer, " +
            " files_height integer, " +
            " files_thumb_width integer, " +
            " files_thumb_height integer, " +
            " maps_id text, " +
            " maps_center text, " +
            " maps_zoom integer, " +
            " maps_mapType text, " +
            " maps_place_search text, " +
            " maps_reg_dt text, " +
            " good_id text, " +
            " good_emoticon text, " +
            " reg_dt text, " +
            " update_dt text, " +
            "deleted integer, " +
            " preview_url text, "+
            " emoticon text " +
            " ); ";
    /**
     * Index on (group_id, party_id, timeline_id) for the replies of one entry.
     */
    public static final String CREATE_INDEX_TIMELINE_REPLY = " create index if not exists " +DB_TIN_TIMELINE_REPLY + " on  " + DB_TN_TIMELINE_REPLY + " (group_id, party_id, timeline_id); ";
    /**
     * Index on (timeline_id, timeline_reply_id) for one reply of one entry.
     */
    public static final String CREATE_INDEX_TIMELINE_REPLY1 = " create index if not exists " +DB_TIN_TIMELINE_REPLY1 + " on  " + DB_TN_TIMELINE_REPLY + " (timeline_id, timeline_reply_id); ";

    public static final String DB_TN_TIMELINE_FILE = "timelines_file";
    public static final String DB_TIN_TIMELINE_FILE = "timelines_file_index";
    public static final String DB_TIN_TIMELINE_FILE1 = "timelines_file_index1";
    /**
     * One row per timeline file, with files_local_path beside the urls; same columns as
     * notices_file except the key name.
     */
    public static final String CREATE_TABLE_TIMELINE_FILE = " create table if not exists "+DB_TN_TIMELINE_FILE+" ( " +
            " _id integer primary key autoincrement, " +
            " timeline_id text, " +
            " group_id text, " +
            " party_id text, " +
            " files_id text, " +
            " files_name text, " +
            " files_url text, " +
            " files_size integer, " +
            " files_md5 text, " +
            " files_thumb_url text, " +
            " files_reg_dt text, " +
            " files_width integer, " +
            " files_height integer, " +
            " files_thumb_width integer, " +
            " files_thumb_height integer, " +
            " files_large_url text, " +
            " files_large_size text, " +
            " files_local_path text " +
            " ); ";
    /**
     * Index on (group_id, party_id, timeline_id) for an entry's files.
     */
    public static final String CREATE_INDEX_TIMELINE_FILE = " create index if not exists " +DB_TIN_TIMELINE_FILE + " on  " + DB_TN_TIMELINE_FILE + " (group_id, party_id, timeline_id); ";
    /**
     * Index on (timeline_id, files_id) for one file of one entry.
     */
    public static final String CREATE_INDEX_TIMELINE_FILE1 = " create index if not exists " +DB_TIN_TIMELINE_FILE1 + " on  " + DB_TN_TIMELINE_FILE + " (timeline_id, files_id); ";

    public static final String DB_TN_TIMELINE_GOOD = "timelines_good";
    public static final String DB_TIN_TIMELINE_GOOD = "timelines_good_index";
    public static final String DB_TIN_TIMELINE_GOOD1 = "timelines_good_index1";
    /**
     * good_id and good_emoticon per timeline entry; duplicates are not prevented.
     */
    public static final String CREATE_TABLE_TIMELINE_GOOD = " create table if not exists "+DB_TN_TIMELINE_GOOD+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " timeline_id text, " +
            " good_id text, " +
            " good_emoticon text " +
            " ); ";
    /**
     * Index on (group_id, party_id, timeline_id) for an entry's good rows.
     */
    public static final String CREATE_INDEX_TIMELINE_GOOD = " create index if not exists " +DB_TIN_TIMELINE_GOOD + " on  " + DB_TN_TIMELINE_GOOD + " (group_id, party_id, timeline_id); ";
    /**
     * Index on (timeline_id, good_id) for one good row of one entry.
     */
    public static final String CREATE_INDEX_TIMELINE_GOOD1 = " create index if not exists " +DB_TIN_TIMELINE_GOOD1 + " on  " + DB_TN_TIMELINE_GOOD + " (timeline_id, good_id); ";

    public static final String DB_TN_TIMELINE_COMMENT_FILE = "timeline_comment_file";
    public static final String DB_TIN_TIMELINE_COMMENT_FILE = "timeline_comment_file_index";
    public static final String DB_TIN_TIMELINE_COMMENT_FILE1 = "timeline_comment_file_index1";
    /**
     * One row per file attached to a timeline comment, carrying all five parent keys.
     */
    public static final String CREATE_TABLE_TIMELINE_COMMENT_FILE = " create table if not exists "+DB_TN_TIMELINE_COMMENT_FILE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " timeline_id text, " +
            " timeline_reply_id text, " +
            " timeline_comment_id text, " +
            " files_id text, " +
            " files_name text, " +
            " files_url text, " +
            " files_size integer, " +
            " files_md5 text, " +
            " files_thumb_url text, " +
            " files_reg_dt text, " +
            " files_width integer, " +
            " files_height integer, " +
            " files_thumb_width integer, " +
            " files_thumb_height integer, " +
            " files_large_url text, " +
            " files_large_size text " +
            " ); ";
    /**
     * Five-key index over the full parent path, ending in timeline_comment_id.
     */
    public static final String CREATE_INDEX_TIMELINE_COMMENT_FILE = " create index if not exists " +DB_TIN_TIMELINE_COMMENT_FILE + " on  " + DB_TN_TIMELINE_COMMENT_FILE + " (group_id, party_id, timeline_id, timeline_reply_id, timeline_comment_id); ";
    /**
     * Index on (timeline_comment_id, files_id) for a comment's files without the outer keys.
     */
    public static final String CREATE_INDEX_TIMELINE_COMMENT_FILE1 = " create index if not exists " +DB_TIN_TIMELINE_COMMENT_FILE1 + " on  " + DB_TN_TIMELINE_COMMENT_FILE + " (timeline_comment_id, files_id); ";

    public static final String DB_TN_TIMELINE_REPLY_FILE = "timeline_reply_file";
    public static final String DB_TIN_TIMELINE_REPLY_FILE = "timeline_reply_file_index";
    public static final String DB_TIN_TIMELINE_REPLY_FILE1 = "timeline_reply_file_index1";
    /**
     * One row per file attached to a timeline reply.
     */
    public static final String CREATE_TABLE_TIMELINE_REPLY_FILE = " create table if not exists "+DB_TN_TIMELINE_REPLY_FILE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " timeline_id text, " +
            " timeline_reply_id text, " +
            " files_id text, " +
            " files_name text, " +
            " files_url text, " +
            " files_size integer, " +
            " files_md5 text, " +
            " files_thumb_url text, " +
            " files_reg_dt text, " +
            " files_width integer, " +
            " files_height integer, " +
            " files_thumb_width integer, " +
            " files_thumb_height integer, " +
            " files_large_url text, " +
            " files_large_size text " +
            " ); ";
    /**
     * Four-key index ending in timeline_reply_id, for a reply's files.
     */
    public static final String CREATE_INDEX_TIMELINE_REPLY_FILE = " create index if not exists " +DB_TIN_TIMELINE_REPLY_FILE + " on  " + DB_TN_TIMELINE_REPLY_FILE + " (group_id, party_id, timeline_id, timeline_reply_id); ";
    /**
     * Index on (timeline_reply_id, files_id) for one file of one reply.
     */
    public static final String CREATE_INDEX_TIMELINE_REPLY_FILE1 = " create index if not exists " +DB_TIN_TIMELINE_REPLY_FILE1 + " on  " + DB_TN_TIMELINE_REPLY_FILE + " (timeline_reply_id, files_id); ";

    public static final String DB_TN_PARTY_USER = "party_user";
    public static final String DB_TIN_PARTY_USER = "party_user_index";
    public static final String DB_TIN_PARTY_USER1 = "party_user_index1";
    public static final String DB_TIN_PARTY_USER2 = "party_user_index2";
    /**
     * Index led by party_user_id, then group_id and party_id, so one membership row is reached
     * from its own id.
     */
    public static final String CREATE_INDEX_PARTY_USER = " create index if not exists " +DB_TIN_PARTY_USER + " on  " + DB_TN_PARTY_USER + " (party_user_id, group_id, party_id);";
    /**
     * Index on (group_id, party_id) for listing every member of one party.
     */
    public static final String CREATE_INDEX_PARTY_USER1 = " create index if not exists " +DB_TIN_PARTY_USER1 + " on  " + DB_TN_PARTY_USER + " (group_id, party_id);";
    /**
     * Index on (party_id, account_id), so checking whether an account belongs to a party is one
     * probe.
     */
    public static final String CREATE_INDEX_PARTY_USER2 = " create index if not exists " +DB_TIN_PARTY_USER2 + " on  " + DB_TN_PARTY_USER + " (party_id, account_id);";
    /**
     * Membership rows per party with copied profile fields; the three do_not_push_ flags default
     * to 0, while admin and deleted have no default. party_user_id is not unique.
     */
    public static final String CREATE_TABLE_PARTY_USER =  " create table if not exists "+DB_TN_PARTY_USER+" ( " +
            " _id integer primary key autoincrement, " +
            " party_user_id text, " +
            " group_id text, " +
            " party_id text, " +
            " account_id text, " +
            " email text, " +
            " name text, " +
            " lower_name text, " +
            " mobi_phone text, " +
            " mobi_e164 text, " +
            " home_post_code text, " +
            " home_addr text, " +
            " birthday_luna integer, " +
            " birthday_year text, " +
            " birthday_month text, " +
            " birthday_day text, " +
            " photo_url text, " +
            " photo_thumb_url text, " +
            " photo_width integer, " +
            " photo_height integer, " +
            " photo_thumb_width integer, " +
            " photo_thumb_height integer, " +
            " photo_large_url text, " +
            " photo_large_size text, " +
            " sex integer, " +
            " introduce text, " +
            " deleted integer, " +
            " admin integer, " +
            " capacity_chat integer, " +
            " capacity_secret_chat integer, " +
            " reg_dt text, " +
            " register_id text, " +
            " update_dt text, " +
            " updater_id text, " +
            " do_not_push_notice integer default 0, " +
            " do_not_push_schedule integer default 0, " +
            " do_not_push_timeline integer default 0 " +
            " );";

    public static final String DB_TIN_WAITING_GROUP = "waiting_group_index";
    public static final String DB_TN_WAITING_GROUP = "waiting_group";
    /**
     * Index on group_id, the table's only data column.
     */
    public static final String CREATE_INDEX_WAITING_GROUP = " create index if not exists "+DB_TIN_WAITING_GROUP+" on  "+DB_TN_WAITING_GROUP+" (group_id);";
    /**
     * A bare list of group ids; nothing makes group_id unique, so a group can be listed twice.
     */
    public static final String CREATE_TABLE_WAITING_GROUP = " create table if not exists "+DB_TN_WAITING_GROUP+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text " +
            " );";

    public static final String DB_TN_PARTY = "party";
    public static final String DB_TIN_PARTY = "party_index";
    /**
     * Index ordered party_id first, then group_id, so it serves lookups by party_id alone as well
     * as by both.
     */
    public static final String CREATE_INDEX_PARTY = " create index if not exists " +DB_TIN_PARTY + " on  " + DB_TN_PARTY + " (party_id, group_id);";
    /**
     * Party rows that also carry membership fields prefixed party_user_, so one read yields both;
     * admin, new_flag and the party_user_do_not_push_ flags default to 0, while party_user_admin
     * has no default. The description column is _desc with an underscore.
     */
    public static final String CREATE_TABLE_PARTY = " create table if not exists "+DB_TN_PARTY+" ( " +
            " _id integer primary key autoincrement, " +
            " party_id text, " +
            " group_id text, " +
            " type text, " +
            " creator_id text, " +
            " name text, " +
            " lower_name text, " +
            " photo_pattern_name text, " +
            " photo_url text, " +
            " photo_thumb_url text, " +
            " photo_width integer, " +
            " photo_height integer, " +
            " photo_thumb_width integer, " +
            " photo_thumb_height integer, " +
            " photo_large_url text, " +
            " photo_large_size text, " +
            " _desc text, " +
            " isPrivate integer, " +
            " expiration_dt text, " +
            " ex_report_d30 integer, " +
            " ex_report_d15 integer, " +
            " ex_report_d7 integer, " +
            " ex_report_d1 integer, " +
            " ex_report_d0 integer, " +
            " reg_state integer, " +
            " reg_dt text, " +
            " update_dt text, " +
            " admin integer default 0, " +
            " deleted_party_dt text, " +
            " new_flag integer default 0, " +
            " party_user_id text, " +
            " party_user_user_id text, " +
            " party_user_name text, " +
            " party_user_party_id text, " +
            " party_user_admin integer, " +
            " party_user_do_not_push_notice integer default 0, " +
            " party_user_do_not_push_schedule integer default 0, " +
            " party_user_do_not_push_timeline integer default 0 " +
            " );";

    public static final String DB_TN_GROUP_SIGN_LABELS = "_group_sign_labels";
    public static final String DB_TIN_GROUP_SIGN_LABELS = "_group_sign_labels_index";
    /**
     * Literal table name in the index; ordered (group_id, label_id) for one label of one group.
     */
    public static final String CREATE_INDEX_GROUP_SIGN_LABELS = " create index if not exists "+DB_TIN_GROUP_SIGN_LABELS+" on _group_sign_labels (group_id, label_id);";
    /**
     * Label rows per group with idx as an integer position, so ORDER BY idx sorts numerically,
     * unlike the text columns font_size, color and align.
     */
    public static final String CREATE_TABLE_GROUP_SIGN_LABELS = " create table if not exists "+DB_TN_GROUP_SIGN_LABELS+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " label_id text, " +
            " idx integer, " +
            " font_size text, " +
            " color text, " +
            " align text, " +
            " auto_link integer, " +
            " text text " +
            " );";

    public static final String DB_TN_GROUP_SHOW_DEPARTMENT = "group_show_department";
    public static final String DB_TIN_GROUP_SHOW_DEPARTMENT = "group_show_department_index";
    /**
     * Constant names say SHOW_USER_DEPARTMENT while the table is group_show_department; the index
     * uses the literal table name.
     */
    public static final String CREATE_INDEX_SHOW_USER_DEPARTMENT = " create index if not exists "+DB_TIN_GROUP_SHOW_DEPARTMENT+" on group_show_department (group_id);";
    /**
     * Pairs a group with department ids, one row per department; no uniqueness.
     */
    public static final String CREATE_TABLE_SHOW_USER_DEPARTMENT = " create table if not exists "+DB_TN_GROUP_SHOW_DEPARTMENT+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " department_id text " +
            " );";

    public static final String DB_TN_CATEGORY = "category";
    public static final String DB_TIN_CATEGORY = "category_index";
    /**
     * Index on (group_id, party_id, category_id) for one category of one party.
     */
    public static final String CREATE_INDEX_CATEGORY = " create index if not exists "+DB_TIN_CATEGORY+" on  "+DB_TN_CATEGORY+" (group_id, party_id, category_id); ";
    /**
     * _order, deleted and no_push default to 0, so a category inserted without them sorts at
     * position 0, counts as not deleted and has push enabled by that flag's value.
     */
    public static final String CREATE_TABLE_CATEGORY= " create table if not exists "+DB_TN_CATEGORY+" ( " +
            " _id integer primary key autoincrement, " +
            " category_id text, " +
            " group_id text, " +
            " party_id text, " +
            " name text, " +
            " lower_name text, " +
            " desc text, " +
            " _order integer default 0, " +
            " update_dt text, " +
            " deleted integer default 0, " +
            " no_push integer default 0 " +
            " ); ";

    public static final String DB_TN_GROUP_OICALL_DATA = "group_oicall_data";
    public static final String DB_TIN_GROUP_OICALL_DATA = "group_oicall_data_index";
    /**
     * Index on group_id alone.
     */
    public static final String CREATE_INDEX_GROUP_OICALL_DATA = " create index if not exists "+DB_TIN_GROUP_OICALL_DATA+" on  "+DB_TN_GROUP_OICALL_DATA+" (group_id);";
    /**
     * One phone value and sync_dt per group; group_id is not unique.
     */
    public static final String CREATE_TABLE_GROUP_OICALL_DATA = " create table if not exists "+DB_TN_GROUP_OICALL_DATA+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " oicall_phone_e164 text, " +
            " sync_dt text " +
            " );";

    public static final String DB_TN_GROUP_OICALL_LOG = "group_oicall_log";
    public static final String DB_TIN_GROUP_OICALL_LOG = "group_oicall_log_index";
    /**
     * Index on (group_id, oicall_log_id) for one log entry of a group.
     */
    public static final String CREATE_INDEX_GROUP_OICALL_LOG = " create index if not exists "+DB_TIN_GROUP_OICALL_LOG+" on  "+DB_TN_GROUP_OICALL_LOG+" (group_id, oicall_log_id);";
    /**
     * Call log rows per group; total_count is stored on each row rather than in a separate table,
     * and the many _sec columns are integers while codes and states are text.
     */
    public static final String CREATE_TABLE_GROUP_OICALL_LOG = " create table if not exists "+DB_TN_GROUP_OICALL_LOG+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " total_count integer, " +
            " oicall_log_id text, "+
            " oicall_log_tran_id text, "+
            " oicall_log_target_id text, "+
            " oicall_log_call_type integer, "+
            " oicall_log_caller_account_id text, "+
            " oicall_log_caller_name text, " +
            " oicall_log_delegator_name text, " +
            " oicall_log_delegator_phone_e164 text, "+
            " oicall_log_receiver_account_id text, "+
            " oicall_log_receiver_name text, " +
            " oicall_log_receiver_phone_e164 text, "+
            " oicall_log_req_time_out_type integer, "+
            " oicall_log_req_time_out_sec integer, "+
            " oicall_log_req_result_code text, "+
            " oicall_log_call_result_state text, "+
            " oicall_log_call_result_start_dt text, "+
            " oicall_log_call_result_caller_code text, "+
            " oicall_log_call_result_caller_call_time_sec integer, "+
            " oicall_log_call_result_caller_use_time_sec integer, "+
            " oicall_log_call_result_receiver_code text, "+
            " oicall_log_call_result_receiver_call_time_sec integer, "+
            " oicall_log_call_result_receiver_use_time_sec integer, "+
            " oicall_log_reg_dt text, " +
            " oicall_log_view_time_sec integer " +
            " );";

    public static final String DB_TN_GROUP_OICALL_SELECT_REPRESENTATIVE = "group_oicall_select_representative";
    public static final String DB_TIN_GROUP_OICALL_SELECT_REPRESENTATIVE = "group_oicall_select_representative_index";
    /**
     * Index on group_id, the table's only data column.
     */
    public static final String CREATE_INDEX_GROUP_OICALL_SELECT_REPRESENTATIVE = " create index if not exists "+DB_TIN_GROUP_OICALL_SELECT_REPRESENTATIVE+" on  "+DB_TN_GROUP_OICALL_SELECT_REPRESENTATIVE+" (group_id);";
    /**
     * A bare set of group ids with no uniqueness.
     */
    public static final String CREATE_TABLE_GROUP_OICALL_SELECT_REPRESENTATIVE = " create table if not exists "+DB_TN_GROUP_OICALL_SELECT_REPRESENTATIVE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text " +
            " );";

    public static final String DB_TN_GROUP_OICALL_USAGE_HISTORY = "group_oicall_usage_history";
    public static final String DB_TIN_GROUP_OICALL_USAGE_HISTORY = "group_oicall_usage_history_index";
    /**
     * Index on (group_id, date) for one day's usage of one group.
     */
    public static final String CREATE_INDEX_GROUP_OICALL_USAGE_HISOTY= " create index if not exists "+DB_TIN_GROUP_OICALL_USAGE_HISTORY+" on  "+DB_TN_GROUP_OICALL_USAGE_HISTORY+" (group_id, date);";
    /**
     * Usage rows per group and date; date and date_of_day are text, view_time an integer.
     */
    public static final String CREATE_TABLE_GROUP_OICALL_USAGE_HISTORY=" create table if not exists "+DB_TN_GROUP_OICALL_USAGE_HISTORY+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " date text, " +
            " date_of_day text, " +
            " reg_dt text, " +
            " view_time integer " +
            " );";

    public static final String DB_TN_GROUP_OICALL_SENDERS = "group_oicall_senders";
    public static final String DB_TIN_GROUP_OICALL_SENDERS = "group_oicall_senders_index";
    /**
     * Index on (group_id, senders_phone_e164), so one sender number within a group is a probe.
     */
    public static final String CREATE_INDEX_GROUP_OICALL_SENDERS = " create index if not exists "+DB_TIN_GROUP_OICALL_SENDERS+" on "+DB_TN_GROUP_OICALL_SENDERS+" (group_id, senders_phone_e164);";
    /**
     * Sender rows per group; senders_base, senders_is_mobi and the three capacity flags default to
     * 0.
     */
    public static final String CREATE_TABLE_GROUP_OICALL_SENDERS = " create table if not exists "+DB_TN_GROUP_OICALL_SENDERS+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " senders_id text, " +
            " senders_base integer default 0, " +
            " senders_name text, " +
            " senders_is_mobi integer default 0, " +
            " senders_phone_e164 text, " +
            " senders_auth_type text, " +
            " senders_auth_dt text, " +
            " senders_capacity_sms integer default 0, " +
            " senders_capacity_ars integer default 0, " +
            " senders_capacity_oicall integer default 0 " +
            " );";

    public static final String DB_TN_GROUP_OICALL_SENDERS_SYNC_DT = "group_oicall_senders_sync_dt";
    public static final String DB_TIN_GROUP_OICALL_SENDERS_SYNC_DT = "group_oicall_senders_sync_dt_index";
    /**
     * Index on group_id alone.
     */
    public static final String CREATE_INDEX_GROUP_OICALL_SENDERS_SYNC_DT = " create index if not exists "+DB_TIN_GROUP_OICALL_SENDERS_SYNC_DT+" on "+DB_TN_GROUP_OICALL_SENDERS_SYNC_DT+" (group_id);";
    /**
     * One sync_dt per group for sender rows.
     */
    public static final String CREATE_TABLE_GROUP_OICALL_SENDERS_SYNC_DT = " create table if not exists "+DB_TN_GROUP_OICALL_SENDERS_SYNC_DT+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " sync_dt text " +
            " );";

    public static final String DB_TN_GROUP_OICALL_REG_PHONE_NUMBER = "group_oicall_reg_phone_number";
    public static final String DB_TIN_GROUP_OICALL_REG_PHONE_NUMBER = "group_oicall_reg_phone_number_index";
    /**
     * Index on group_id alone.
     */
    public static final String CREATE_INDEX_GROUP_OICALL_REG_PHONE_NUMBER = " create index if not exists "+DB_TIN_GROUP_OICALL_REG_PHONE_NUMBER+" on "+DB_TN_GROUP_OICALL_REG_PHONE_NUMBER+" (group_id);";
    /**
     * Phone number and reg_name pairs per group; nothing is unique.
     */
    public static final String CREATE_TABLE_GROUP_OICALL_REG_PHONE_NUMBER = " create table if not exists "+DB_TN_GROUP_OICALL_REG_PHONE_NUMBER+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " phone_number text, " +
            " reg_name text " +
            " );";

    public static final String DB_TN_OICALL_LAST_DISPLAY = "oicall_last_display";
    public static final String DB_TIN_OICALL_LAST_DISPLAY = "oicall_last_display_index";
    /**
     * Index on group_id.
     */
    public static final String CREATE_INDEX_OICALL_LAST_DISPLAY = " create index if not exists "+DB_TIN_OICALL_LAST_DISPLAY+" on  "+DB_TN_OICALL_LAST_DISPLAY+" (group_id);";
    /**
     * One display_activity text per group; group_id is not unique.
     */
    public static final String CREATE_TABLE_OICALL_LAST_DISPLAY = " create table if not exists "+DB_TN_OICALL_LAST_DISPLAY+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " display_activity text " +
            " ); ";

    public static final String DB_TN_OICALL_MODE = "oicall_mode";
    public static final String DB_TIN_OICALL_MODE = "oicall_mode_index";
    /**
     * Index on the single oicall_mode column.
     */
    public static final String CREATE_INDEX_OICALL_MODE = " create index if not exists "+DB_TIN_OICALL_MODE+" on  "+DB_TN_OICALL_MODE+" (oicall_mode);";
    /**
     * One integer column defaulting to 0, so a row inserted with no values holds mode 0.
     */
    public static final String CREATE_TABLE_OICALL_MODE = " create table if not exists "+DB_TN_OICALL_MODE+" ( " +
            " _id integer primary key autoincrement, " +
            " oicall_mode integer default 0 " +
            " ); ";

    public static final String DB_TN_OICALL_REG_PHONE = "oicall_reg_phone";
    public static final String DB_TIN_OICALL_REG_PHONE = "oicall_reg_phone_index";
    /**
     * Index on group_id.
     */
    public static final String CREATE_INDEX_OICALL_REG_PHONE = " create index if not exists "+DB_TIN_OICALL_REG_PHONE+" on  "+DB_TN_OICALL_REG_PHONE+" (group_id);";
    /**
     * A bare set of group ids.
     */
    public static final String CREATE_TABLE_OICALL_REG_PHONE = " create table if not exists "+DB_TN_OICALL_REG_PHONE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text " +
            " );";

    public static final String DB_TN_INVITATION = "invitation";
    public static final String DB_TIN_INVITATION = "invitation_index";
    public static final String DB_TIN_INVITATION1 = "invitation_index1";
    /**
     * Index on invitation_id for direct lookups.
     */
    public static final String CREATE_INDEX_INVITATION=" create index if not exists "+DB_TIN_INVITATION+" on "+DB_TN_INVITATION+" (invitation_id);";
    /**
     * Index on (group_id, party_id) for an invitation list per party.
     */
    public static final String CREATE_INDEX_INVITATION1=" create index if not exists "+DB_TIN_INVITATION1+" on "+DB_TN_INVITATION+" (group_id, party_id);";
    /**
     * Invitation rows holding the group, party, caller and target details copied in; target_sex is
     * an integer, other target fields text. invitation_id is not unique.
     */
    public static final String CREATE_TABLE_INVITATION=" create table if not exists "+DB_TN_INVITATION+" ( " +
            " _id integer primary key autoincrement, " +
            " invitation_id text, " +
            " type text, " +
            " group_id text, " +
            " group_name text, " +
            " url text, " +
            " party_id text, " +
            " party_name text, " +
            " caller_id text, " +
            " caller_name text, " +
            " target_name text, " +
            " target_email text, " +
            " target_mobi_e164 text, " +
            " target_home_addr text, " +
            " target_level text, " +
            " target_sex integer, " +
            " target_account_id text, " +
            " photo_pattern_name text, " +
            " photo_url text, " +
            " photo_thumb_url text, " +
            " department_id text, " +
            " department_name text, " +
            " catch_id text, " +
            " reg_dt text " +
            " );";

    public static final String DB_TN_GROUP_INVITATION_LOG = "group_invitation_log";
    public static final String DB_TIN_GROUP_INVITATION_LOG = "group_invitation_log_index";
    /**
     * Index on group_id for a group's invitation log.
     */
    public static final String CREATE_INDEX_GROUP_INVITATION_LOG=" create index if not exists "+DB_TIN_GROUP_INVITATION_LOG+" on "+DB_TN_GROUP_INVITATION_LOG+" (group_id);";
    /**
     * Log rows per invitation within a group; update_dt and reg_dt are text.
     */
    public static final String CREATE_TABLE_GROUP_INVITATION_LOG=" create table if not exists "+DB_TN_GROUP_INVITATION_LOG+" ( " +
            " _id integer primary key autoincrement, " +
            " invitation_id text, " +
            " group_id text, " +
            " group_name text, " +
            " ref_id text, " +
            " ref_name text, "+
            " deparment_id text, " +
            " etc0 text, " +
            " account_id text, " +
            " group_code text, "+
            " reg_dt text, " +
            " update_dt text " +
            " );";

    public static final String DB_TN_GROUP_INVITATION_LOG_TARGET = "group_invitation_log_target";
    public static final String DB_TIN_GROUP_INVITATION_LOG_TARGET = "group_invitation_log_target_index";
    /**
     * Index on target_id for one target's rows.
     */
    public static final String CREATE_INDEX_GROUP_INVITATION_LOG_TARGET=" create index if not exists "+DB_TIN_GROUP_INVITATION_LOG_TARGET+" on "+DB_TN_GROUP_INVITATION_LOG_TARGET+" (target_id);";
    /**
     * Target rows holding name, ref_name, phone and photo copies; no uniqueness.
     */
    public static final String CREATE_TABLE_GROUP_INVITATION_LOG_TARGET=" create table if not exists "+DB_TN_GROUP_INVITATION_LOG_TARGET+" ( " +
            " _id integer primary key autoincrement, " +
            " ref_id text, " +
            " target_id text, " +
            " account_id text, " +
            " name text, " +
            " ref_name text, "+
            " mobi_e164 text, " +
            " photo_thumb_url text " +
            " );";

    public static final String DB_TN_GROUP_USER = "group_user";
    public static final String DB_TIN_GROUP_USER = "group_user_index";
    public static final String DB_TIN_GROUP_USER1 = "group_user_index1";
    /**
     * Index on (group_id, group_user_id, account_id); group_user_id alone is also covered by its
     * unique constraint.
     */
    public static final String CREATE_INDEX_GROUP_USER = " create index if not exists "+DB_TIN_GROUP_USER+" on "+ DB_TN_GROUP_USER +" (group_id, group_user_id, account_id);";
    /**
     * Index on (group_id, account_id), for finding an account's membership row within a group.
     */
    public static final String CREATE_INDEX_GROUP_USER1 = " create index if not exists "+DB_TIN_GROUP_USER1+" on "+ DB_TN_GROUP_USER +" (group_id, account_id);";
    public static final String DB_TIN_GROUP_USER2 = "group_user_index2";
    /**
     * Index on (group_id, name), so listing a group's users ordered by name can read the index in
     * order.
     */
    public static final String CREATE_INDEX_GROUP_USER2 = " create index if not exists "+DB_TIN_GROUP_USER2+" on "+ DB_TN_GROUP_USER +" (group_id, name);";
    public static final String DB_TIN_GROUP_USER3 = "group_user_index3";
    /**
     * Index on (group_id, reg_dt), for a group's users in registration order; reg_dt is text, so
     * the order is by characters.
     */
    public static final String CREATE_INDEX_GROUP_USER3 = " create index if not exists "+DB_TIN_GROUP_USER3+" on "+ DB_TN_GROUP_USER +"(group_id, reg_dt);";
    /**
     * group_user_id is unique, so each membership has one row and a repeat insert fails unless it
     * replaces. policy_shown_org defaults to -1 rather than 0, so a fresh row is distinguishable
     * from one set to 0. admin, department_admin, is_guest, oicall_enabled,
     * parking_phone_extend_car_count and the do_not_push_ flags default to 0.
     */
    public static final String CREATE_TABLE_GROUP_USER =" create table if not exists "+DB_TN_GROUP_USER+" ( " +
            " _id integer primary key autoincrement, " +
            " group_user_id text unique, " +
            " group_id text, " +
            " account_id text, " +
            " is_guest integer default 0, " +
            " reg_no text, " +
            " level text, " +
            " etc0 text, " +
            " etc1 text, " +
            " etc2 text, " +
            " email text, " +
            " name text, " +
            " lower_name text, " +
            " mobi_phone text, " +
            " mobi_e164 text, " +
            " home_post_code text, " +
            " home_addr text, " +
            " birthday_luna integer, " +
            " birthday_year text, " +
            " birthday_month text, " +
            " birthday_day text, " +
            " photo_url text, " +
            " photo_thumb_url text, " +
            " photo_width integer, " +
            " photo_height integer, " +
            " photo_thumb_width integer, " +
            " photo_thumb_height integer, " +
            " photo_large_url text, " +
            " photo_large_size text, " +
            " age_group integer default 0, " +
            " marketing_agree_dt text default '', "+
            " marketing_push integer default 0, "+
            " sex integer, " +
            " introduce text, " +
            " departments text, " +
            " agree text, " +
            " deleted integer, " +
            " admin integer default 0, " +
            " department_admin integer default 0, " +
            " capacity_chat integer, " +
            " capacity_secret_chat integer, " +
            " capacity_live_chat integer default 0, " +
            " policy_shown_org integer default -1, " +
            " reg_dt text, " +
            " agree_dt text, " +
            " register_id text, " +
            " last_self_change_house_no_dt text, " +
            " update_dt text, " +
            " updater_id text, " +
            " oicall_enabled integer default 0, " +
            " oicall_remaining_sec integer, " +
            " oicall_sender_type text, " +
            " oicall_sender_pre_reg_phone_e164 text, "+
            " parking_phone_state text, " +
            " parking_phone_car_num text, " +
            " parking_phone_car_4digit text, " +
            " parking_phone_recv_phone_e164 text, " +
            " parking_phone_safe_phone_e164 text, " +
            " parking_phone_extend_car_count integer default 0, " +
            " do_not_push_notice integer default 0, " +
            " do_not_push_schedule integer default 0, " +
            " do_not_push_timeline integer default 0, " +
            " do_not_push_notitalk integer default 0 " +
            " );";

    public static final String DB_TN_GROUP_USER_SYNC_DT = "group_user_sync_dt";
    public static final String DB_TIN_GROUP_USER_SYNC_DT = "group_user_sync_dt_index";
    /**
     * Index on group_id.
     */
    public static final String CREATE_INDEX_GROUP_USER_SYNC_DT = " create index if not exists "+DB_TIN_GROUP_USER_SYNC_DT+" on "+DB_TN_GROUP_USER_SYNC_DT+" (group_id);";
    /**
     * One sync_dt per group for user rows.
     */
    public static final String CREATE_TABLE_GROUP_USER_SYNC_DT = " create table if not exists "+DB_TN_GROUP_USER_SYNC_DT+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " sync_dt text " +
            " );";

    public static final String DB_TN_GROUP_USER_DEPARTMENT = "group_user_department";
    public static final String DB_TIN_GROUP_USER_DEPARTMENT = "group_user_department_index";
    public static final String DB_TIN_GROUP_USER_DEPARTMENT_SUB = "group_user_department_sub_index";
    public static final String DB_TIN_GROUP_USER_DEPARTMENT_SUB2 = "group_user_department_sub2_index";
    /**
     * Index on (group_id, group_user_id) for one user's departments.
     */
    public static final String CREATE_INDEX_GROUP_USER_DEPARTMENT =" create index if not exists "+DB_TIN_GROUP_USER_DEPARTMENT+" on "+DB_TN_GROUP_USER_DEPARTMENT+" (group_id, group_user_id);";
    /**
     * Index on department_id alone for a department's users across groups.
     */
    public static final String CREATE_INDEX_GROUP_USER_DEPARTMENT_SUB =" create index if not exists "+DB_TIN_GROUP_USER_DEPARTMENT_SUB+" on "+DB_TN_GROUP_USER_DEPARTMENT+" (department_id);";
    /**
     * Index on (group_id, department_id) for a department's users within one group.
     */
    public static final String CREATE_INDEX_GROUP_USER_DEPARTMENT_SUB2 =" create index if not exists "+DB_TIN_GROUP_USER_DEPARTMENT_SUB2+" on "+DB_TN_GROUP_USER_DEPARTMENT+" (group_id, department_id);";
    /**
     * One row per user and department pairing; nothing is unique.
     */
    public static final String CREATE_TABLE_GROUP_USER_DEPARTMENT = " create table if not exists "+DB_TN_GROUP_USER_DEPARTMENT+" ( " +
            " _id integer primary key autoincrement, " +
            " group_user_id text, " +
            " account_id text, " +
            " group_id text, " +
            " department_id text " +
            " );";

    public static final String DB_TN_SHOWN_ORG = "shown_org";
    public static final String DB_TIN_SHOWN_ORG = "shown_org_index";
    /**
     * Index on group_id.
     */
    public static final String CREATE_INDEX_SHOWN_ORG = " create index if not exists "+DB_TIN_SHOWN_ORG+" on  "+DB_TN_SHOWN_ORG+" (group_id); ";
    /**
     * One stored flag per group, defaulting to 0.
     */
    public static final String CREATE_TABLE_SHOWN_ORG = " create table if not exists "+DB_TN_SHOWN_ORG+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " pre_user_policy_shown_org integer default 0 " +
            " );";

    public static final String DB_TN_MOBI_ADDR_HIDE = "mobi_addr_hide";
    public static final String DB_TIN_MOBI_ADDR_HIDE = "mobi_addr_hide_index";
    /**
     * Index on group_id for mobi_addr_hide.
     */
    public static final String CREATE_INDEX_MOBI_ADDR_HIDE = " create index if not exists "+DB_TIN_MOBI_ADDR_HIDE+" on "+DB_TN_MOBI_ADDR_HIDE+" (group_id); ";
    /**
     * Uses the literal table name mobi_addr_hide rather than DB_TN_MOBI_ADDR_HIDE; both flags
     * default to 0.
     */
    public static final String CREATE_TABLE_MOBI_ADDR_HIDE = " create table if not exists mobi_addr_hide ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " pre_user_mobi_hide integer default 0, " +
            " pre_user_addr_hide integer default 0 " +
            " ); ";

    /**
     * Same table name as DB_TN_TRAN_ID_SAVE.
     */
    public static final String DB_TN_TRAN_ID = "tran_id_save";
    /**
     * Same three columns as CREATE_TABLE_TRAN_ID_SAVE for the same table name, so whichever runs
     * first creates the table and the other becomes a no-op under if not exists.
     */
    public static final String CREATE_TABLE_TRAN_ID = " create table if not exists "+DB_TN_TRAN_ID+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, "+
            " tran_id text "+
            " );";

    public static final String DB_TIN_GROUP_USAGE = "group_usage_index";
    public static final String DB_TN_GROUP_USAGE = "group_usage";
    /**
     * Usage rows per group; group_usage_user_free and group_usage_user_paid are text here, whereas
     * usage_user_free is an integer in the _group table, so copying between them changes type
     * affinity.
     */
    public static final String CREATE_TABLE_GROUP_USAGE=" create table if not exists "+DB_TN_GROUP_USAGE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " group_usage_id text, " +
            " group_usage_ref_id text, " +
            " group_usage_cash_free text, " +
            " group_usage_cash_paid text, " +
            " group_usage_user_free text, " +
            " group_usage_user_paid text, " +
            " group_usage_update_dt text " +
            " );";
    /**
     * Index on (group_id, group_usage_id).
     */
    public static final String CREATE_INDEX_GROUP_USAGE = " create index if not exists "+DB_TIN_GROUP_USAGE+" on "+DB_TN_GROUP_USAGE+" (group_id, group_usage_id);";

    public static final String DB_TN_GROUP_DEPARTMENT_USER_TOTAL_COUNT = "group_department_user_total_count";
    public static final String DB_TIN_GROUP_DEPARTMENT_USER_TOTAL_COUNT = "group_department_user_total_count_index";
    /**
     * Index on group_id.
     */
    public static final String CREATE_INDEX_GROUP_DEPARTMENT_USER_TOTAL_COUNT = " create index if not exists "+DB_TIN_GROUP_DEPARTMENT_USER_TOTAL_COUNT+" on  "+DB_TN_GROUP_DEPARTMENT_USER_TOTAL_COUNT+" (group_id);";
    /**
     * One integer total per group; group_id is not unique.
     */
    public static final String CREATE_TABLE_GROUP_DEPARTMENT_USER_TOTAL_COUNT=" create table if not exists "+DB_TN_GROUP_DEPARTMENT_USER_TOTAL_COUNT+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " group_user_total_count integer " +
            " );";

    public static final String DB_TN_GROUP_EMOTICON_PACKS="group_emoticon_packs";
    public static final String DB_TIN_GROUP_EMOTICON_PACKS="group_emoticon_packs_index";
    /**
     * One emoticon_pack text per row per group; several rows per group are allowed.
     */
    public static final String CREATE_TABLE_GROUP_EMOTICON_PACKS=" create table if not exists "+DB_TN_GROUP_EMOTICON_PACKS+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " emoticon_pack text " +
            " );";
    /**
     * Index on group_id, written with the literal table name.
     */
    public static final String CREATE_INDEX_GROUP_EMOTICON_PACKS=" create index if not exists "+DB_TIN_GROUP_EMOTICON_PACKS+" on group_emoticon_packs (group_id);";

    public static final String DB_TN_APT_SOS = "apt_sos";
    public static final String DB_TIN_APT_SOS = "apt_sos_index";
    /**
     * Index on (group_id, category), for listing one category of one group.
     */
    public static final String CREATE_INDEX_APT_SOS=" create index if not exists "+DB_TIN_APT_SOS+" on "+DB_TN_APT_SOS+" (group_id, category); ";
    /**
     * Entries per group with title, category, _text and phone_e164; _text carries a leading
     * underscore.
     */
    public static final String CREATE_TABLE_APT_SOS=" create table if not exists "+DB_TN_APT_SOS+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " sos_id text, " +
            " title text, " +
            " category text, " +
            " _text text, " +
            " phone_e164 text " +
            " ); ";
    public static final String DB_TN_APT_SOS_FILE = "apt_sos_file";
    public static final String DB_TIN_APT_SOS_FILE = "apt_sos_file_index";
    /**
     * Index on ref_id for the files of one entry.
     */
    public static final String CREATE_INDEX_APT_SOS_FILE=" create index if not exists "+DB_TIN_APT_SOS_FILE+" on "+DB_TN_APT_SOS_FILE+" (ref_id); ";
    /**
     * File rows per ref_id; size is text and pixel sizes integers.
     */
    public static final String CREATE_TABLE_APT_SOS_FILE=" create table if not exists "+DB_TN_APT_SOS_FILE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " category text, " +
            " ref_id text, " +
            " name text, " +
            " url text, " +
            " width integer, " +
            " height integer, " +
            " size text, " +
            " thumb_url text, " +
            " thumb_width integer, " +
            " thumb_height integer " +
            " ); ";

    public static final String DB_TN_GROUP_FAVORITE = "_group_favorite";
    /**
     * A bare set of group ids with no index and no uniqueness.
     */
    public static final String CREATE_TABLE_GROUP_FAVORITE = " create table if not exists "+DB_TN_GROUP_FAVORITE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text " +
            " );";

    public static final String DB_TN_ARTICLE_FILE = "article_file";
    public static final String DB_TIN_ARTICLE_FILE = "article_file_index";
    public static final String DB_TIN_ARTICLE_FILE1 = "article_file_index1";
    /**
     * Index on (group_id, party_id, article_id) for an article's files.
     */
    public static final String CREATE_INDEX_ARTICLE_FILE = " create index if not exists "+DB_TIN_ARTICLE_FILE+" on "+DB_TN_ARTICLE_FILE+" (group_id, party_id, article_id); ";
    /**
     * Index on (article_id, file_id) for one file of one article.
     */
    public static final String CREATE_INDEX_ARTICLE_FILE1 = " create index if not exists "+DB_TIN_ARTICLE_FILE1+" on "+DB_TN_ARTICLE_FILE+" (article_id, file_id); ";
    /**
     * File rows per article with local_path beside the urls; size is an integer here while
     * large_size is text.
     */
    public static final String CREATE_TABLE_ARTICLE_FILE = " create table if not exists "+DB_TN_ARTICLE_FILE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " article_id text, " +
            " file_id text, " +
            " name text, " +
            " url text, " +
            " size integer, " +
            " md5 text, " +
            " thumb_url text, " +
            " reg_dt text, " +
            " width integer, " +
            " height integer, " +
            " thumb_width integer, " +
            " thumb_height integer, " +
            " large_url text, " +
            " large_size text, " +
            " local_path text " +
            " ); ";

    public static final String DB_TN_REPLY_FILE = "reply_file";
    public static final String DB_TIN_REPLY_FILE = "reply_file_index";
    public static final String DB_TIN_REPLY_FILE1 = "reply_file_index1";
    /**
     * Four-key index ending in reply_id, for a reply's files.
     */
    public static final String CREATE_INDEX_REPLY_FILE = " create index if not exists "+DB_TIN_REPLY_FILE+" on "+DB_TN_REPLY_FILE+" (group_id, party_id, article_id, reply_id); ";
    /**
     * Index on (reply_id, file_id) for one file of one reply.
     */
    public static final String CREATE_INDEX_REPLY_FILE1 = " create index if not exists "+DB_TIN_REPLY_FILE1+" on "+DB_TN_REPLY_FILE+" (reply_id, file_id); ";
    /**
     * Reply file rows; same file columns as article_file minus local_path.
     */
    public static final String CREATE_TABLE_REPLY_FILE = " create table if not exists "+DB_TN_REPLY_FILE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " article_id text, " +
            " reply_id text, " +
            " file_id text, " +
            " name text, " +
            " url text, " +
            " size integer, " +
            " md5 text, " +
            " thumb_url text, " +
            " reg_dt text, " +
            " width integer, " +
            " height integer, " +
            " thumb_width integer, " +
            " thumb_height integer, " +
            " large_url text, " +
            " large_size text " +
            " ) ";

    public static final String DB_TN_COMMENT_FILE = "comment_file";
    public static final String DB_TIN_COMMENT_FILE = "comment_file_index";
    public static final String DB_TIN_COMMENT_FILE1 = "comment_file_index1";
    /**
     * Five-key index ending in comment_id, for a comment's files.
     */
    public static final String CREATE_INDEX_COMMENT_FILE = " create index if not exists "+DB_TIN_COMMENT_FILE+" on "+DB_TN_COMMENT_FILE+" (group_id, party_id, article_id, reply_id, comment_id); ";
    /**
     * Index on (comment_id, file_id).
     */
    public static final String CREATE_INDEX_COMMENT_FILE1 = " create index if not exists "+DB_TIN_COMMENT_FILE1+" on "+DB_TN_COMMENT_FILE+" (comment_id, file_id); ";
    /**
     * Comment file rows carrying every parent key down to comment_id.
     */
    public static final String CREATE_TABLE_COMMENT_FILE = " create table if not exists "+DB_TN_COMMENT_FILE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " article_id text, " +
            " reply_id text, " +
            " comment_id text, " +
            " file_id text, " +
            " name text, " +
            " url text, " +
            " size integer, " +
            " md5 text, " +
            " thumb_url text, " +
            " reg_dt text, " +
            " width integer, " +
            " height integer, " +
            " thumb_width integer, " +
            " thumb_height integer, " +
            " large_url text, " +
            " large_size text " +
            " ) ";

    public static final String DB_TN_GOOD = "good";
    public static final String DB_TIN_GOOD = "good_index";
    public static final String DB_TIN_GOOD1 = "good_index1";
    /**
     * Index on (group_id, party_id, article_id) for an article's good rows.
     */
    public static final String CREATE_INDEX_GOOD = " create index if not exists "+DB_TIN_GOOD+" on "+DB_TN_GOOD+" (group_id, party_id, article_id) ";
    /**
     * Index on good_id alone.
     */
    public static final String CREATE_INDEX_GOOD1 = " create index if not exists "+DB_TIN_GOOD1+" on "+DB_TN_GOOD+" (good_id) ";
    /**
     * good_id and emoticon per article; duplicates allowed.
     */
    public static final String CREATE_TABLE_GOOD = " create table if not exists "+DB_TN_GOOD+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " article_id text, " +
            " good_id text, " +
            " emoticon text " +
            " ); ";

    public static final String DB_TN_BLINDED = "blinded";
    public static final String DB_TIN_BLINDED = "blinded_index";
    public static final String DB_TIN_BLINDED1 = "blinded_index1";
    /**
     * Index on (group_id, party_id).
     */
    public static final String CREATE_INDEX_BLINDED = " create index if not exists "+DB_TIN_BLINDED+" on  "+DB_TN_BLINDED+" (group_id, party_id); ";
    /**
     * Index on board_id alone.
     */
    public static final String CREATE_INDEX_BLINDED1 = " create index if not exists "+DB_TIN_BLINDED1+" on  "+DB_TN_BLINDED+" (board_id); ";
    /**
     * Rows with who, account_id, memo and dt per board; dt is text.
     */
    public static final String CREATE_TABLE_BLINDED = " create table if not exists "+DB_TN_BLINDED+" ( " +
            " _id integer primary key autoincrement, " +
            " board_id text, " +
            " group_id text, " +
            " party_id text, " +
            " who text, " +
            " account_id text, " +
            " memo text, " +
            " dt text " +
            " ); ";

    public static final String DB_TN_BANNER_GROUP = "banner_group";
    public static final String DB_TIN_BANNER_GROUP = "banner_group_index";
    /**
     * Index on group_id.
     */
    public static final String CREATE_INDEX_BANNER_GROUP = " create index if not exists "+DB_TIN_BANNER_GROUP+" on  "+DB_TN_BANNER_GROUP+" (group_id);";
    /**
     * Group-style row like _group with fewer columns plus enabled_request_join_group_count. Here
     * request_join_name and request_join_mobi_phone default to 0, while in _group they default to
     * 1, and usage_user_free is text rather than integer.
     */
    public static final String CREATE_TABLE_BANNER_GROUP = " create table if not exists "+DB_TN_BANNER_GROUP+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " type text, " +
            " category text, " +
            " creator_id text, " +
            " name text, " +
            " lower_name text, " +
            " taxpayer_id_num text, " +
            " business_type text, " +
            " business_item text, " +
            " office_post_code text, " +
            " office_addr text, " +
            " office_lower_addr text, " +
            " photo_pattern_name text, " +
            " photo_url text, " +
            " photo_thumb_url text, " +
            " photo_width integer, " +
            " photo_height integer, " +
            " photo_thumb_width integer, " +
            " photo_thumb_height integer, " +
            " sign_flag_visible integer, " +
            " sign_flag_name text, " +
            " sign_flag_expiration_dt text, " +
            " sign_sticker_visible integer, " +
            " sign_sticker_bg_color text, " +
            " sign_sticker_color text, " +
            " sign_sticker_text text, " +
            " sign_sticker_expiration_dt text, " +
            " board_notice integer, " +
            " board_schedule integer, " +
            " board_timeline integer, " +
            " board_not_use_nor_category integer, " +
            " desc text, " +
            " url text, " +
            " dn_url text, " +
            " ip text, " +
            " isPrivate integer, " +
            " subscription_type text, " +
            " subscription_pay_day integer, " +
            " expiration_dt text, " +
            " ex_report_d30 integer, " +
            " ex_report_d15 integer, " +
            " ex_report_d7 integer, " +
            " ex_report_d1 integer, " +
            " ex_report_d0 integer, " +
            " reg_state integer, " +
            " reg_dt text, " +
            " update_dt text, " +
            " agree text, " +
            " admin integer default 0, " +
            " department_admin integer default 0, " +
            " email_auth text, " +
            " deleted_group_dt text, " +
            " new_flag integer default 0, " +
            " user_policy_shown_org integer default 0, " +
            " group_user_id text, " +
            " group_user_user_id text, " +
            " group_user_agree integer default 0, " +
            " group_user_admin integer default 0, " +
            " group_user_department_admin integer default 0, " +
            " group_user_policy_shown_org integer default 0, " +
            " group_user_oicall_enabled integer default 0, " +
            " group_user_oicall_remaining_sec integer, " +
            " group_oicall_enabled integer default 0, " +
            " group_oicall_remaining_sec integer, " +
            " group_oicall_update_dt text, " +
            " usage_id text, " +
            " usage_ref_id, " +
            " usage_cash_free text, " +
            " usage_cash_paid text, " +
            " usage_user_free text, " +
            " usage_user_paid text, " +
            " usage_update_dt text, " +
            " ui_hide_mobi_phone integer default 0, " +
            " ui_hide_not_install_user integer default 0, " +
            " open_notice_at_add integer default 0, " +
            " open_schedule_at_add integer default 0, " +
            " open_timeline_at_add integer default 0, " +
            " request_join_show_banner integer default 0, " +
            " request_join_enable_request integer default 0, " +
            " request_join_email integer default 0, " +
            " request_join_name integer default 0, " +
            " request_join_mobi_phone integer default 0, " +
            " request_join_home_addre integer default 0, " +
            " request_join_sex integer default 0, " +
            " request_join_birthday integer default 0, " +
            " request_join_recommender integer default 0, " +
            " request_join_auto_approval integer default 0, " +
            " request_is_waiting integer default 0, " +
            " enabled_request_join_group_count integer " +
            " );";

    public static final String DB_TN_REQUEST_JOIN_GROUP = "request_join_group";
    public static final String DB_TIN_REQUEST_JOIN_GROUP = "request_join_group_index";
    /**
     * Index on group_id.
     */
    public static final String CREATE_INDEX_REQUEST_JOIN_GROUP = " create index if not exists "+DB_TIN_REQUEST_JOIN_GROUP+" on  "+DB_TN_REQUEST_JOIN_GROUP+" (group_id);";
    /**
     * Same shape as banner_group except it adds ui_hide_home defaulting to 0, where _group
     * defaults it to 1, and lacks enabled_request_join_group_count.
     */
    public static final String CREATE_TABLE_REQUEST_JOIN_GROUP = " create table if not exists "+DB_TN_REQUEST_JOIN_GROUP+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " type text, " +
            " category text, " +
            " creator_id text, " +
            " name text, " +
            " lower_name text, " +
            " taxpayer_id_num text, " +
            " business_type text, " +
            " business_item text, " +
            " office_post_code text, " +
            " office_addr text, " +
            " office_lower_addr text, " +
            " photo_pattern_name text, " +
            " photo_url text, " +
            " photo_thumb_url text, " +
            " photo_width integer, " +
            " photo_height integer, " +
            " photo_thumb_width integer, " +
            " photo_thumb_height integer, " +
            " sign_flag_visible integer, " +
            " sign_flag_name text, " +
            " sign_flag_expiration_dt text, " +
            " sign_sticker_visible integer, " +
            " sign_sticker_bg_color text, " +
            " sign_sticker_color text, " +
            " sign_sticker_text text, " +
            " sign_sticker_expiration_dt text, " +
            " board_notice integer, " +
            " board_schedule integer, " +
            " board_timeline integer, " +
            " board_not_use_nor_category integer, " +
            " desc text, " +
            " url text, " +
            " dn_url text, " +
            " ip text, " +
            " isPrivate integer, " +
            " subscription_type text, " +
            " subscription_pay_day integer, " +
            " expiration_dt text, " +
            " ex_report_d30 integer, " +
            " ex_report_d15 integer, " +
            " ex_report_d7 integer, " +
            " ex_report_d1 integer, " +
            " ex_report_d0 integer, " +
            " reg_state integer, " +
            " reg_dt text, " +
            " update_dt text, " +
            " agree text, " +
            " admin integer default 0, " +
            " department_admin integer default 0, " +
            " email_auth text, " +
            " deleted_group_dt text, " +
            " new_flag integer default 0, " +
            " user_policy_shown_org integer default 0, " +
            " group_user_id text, " +
            " group_user_user_id text, " +
            " group_user_agree integer default 0, " +
            " group_user_admin integer default 0, " +
            " group_user_department_admin integer default 0, " +
            " group_user_policy_shown_org integer default 0, " +
            " group_user_oicall_enabled integer default 0, " +
            " group_user_oicall_remaining_sec integer, " +
            " group_oicall_enabled integer default 0, " +
            " group_oicall_remaining_sec integer, " +
            " group_oicall_update_dt text, " +
            " usage_id text, " +
            " usage_ref_id, " +
            " usage_cash_free text, " +
            " usage_cash_paid text, " +
            " usage_user_free text, " +
            " usage_user_paid text, " +
            " usage_update_dt text, " +
            " ui_hide_mobi_phone integer default 0, " +
            " ui_hide_home integer default 0, " +
            " ui_hide_not_install_user integer default 0, " +
            " open_notice_at_add integer default 0, " +
            " open_schedule_at_add integer default 0, " +
            " open_timeline_at_add integer default 0, " +
            " request_join_show_banner integer default 0, " +
            " request_join_enable_request integer default 0, " +
            " request_join_email integer default 0, " +
            " request_join_name integer default 0, " +
            " request_join_mobi_phone integer default 0, " +
            " request_join_home_addre integer default 0, " +
            " request_join_sex integer default 0, " +
            " request_join_birthday integer default 0, " +
            " request_join_recommender integer default 0, " +
            " request_join_auto_approval integer default 0, " +
            " request_is_waiting integer default 0 " +
            " );";

    public static final String DB_TN_CAR_DRIVER = "car_driver";
    public static final String DB_TIN_CAR_DRIVER = "car_driver_index";
    /**
     * Index on car_num alone, so drivers of one car are found across groups.
     */
    public static final String CREATE_INDEX_CAR_DRIVER = " create index if not exists "+DB_TIN_CAR_DRIVER+" on "+DB_TN_CAR_DRIVER+" (car_num); ";
    /**
     * Driver rows per car with selected as an integer flag without default.
     */
    public static final String CREATE_TABLE_CAR_DRIVER = " create table if not exists "+DB_TN_CAR_DRIVER+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " car_num text, " +
            " group_user_id text, " +
            " account_id text, " +
            " name text, " +
            " photo_thumb_url text, " +
            " recv_phone_e164 text, " +
            " selected integer " +
            " ); ";

    public static final String DB_TN_CAR_LIST = "car_list";
    public static final String DB_TIN_CAR_LIST = "car_list_index";
    /**
     * Index on group_id.
     */
    public static final String CREATE_INDEX_CAR_LIST = " create index if not exists "+DB_TIN_CAR_LIST+" on "+DB_TN_CAR_LIST+" (group_id); ";
    /**
     * Car number and receive phone pairs per group; duplicates allowed.
     */
    public static final String CREATE_TABLE_CAR_LIST = " create table if not exists "+DB_TN_CAR_LIST+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " car_num text, " +
            " recv_phone_e164 text " +
            " ); ";

    public static final String DB_TN_EXTEND_CAR = "extend_car";
    public static final String DB_TIN_EXTEND_CAR = "extend_car_index";
    /**
     * Index on (group_id, account_id), with no trailing semicolon, which a single statement does
     * not need.
     */
    public static final String CREATE_INDEX_EXTEND_CAR = " create index if not exists "+DB_TIN_EXTEND_CAR+" on "+DB_TN_EXTEND_CAR+" (group_id, account_id) ";
    /**
     * Extra car rows per account within a group, with state and dates as text.
     */
    public static final String CREATE_TABLE_EXTEND_CAR = " create table if not exists "+DB_TN_EXTEND_CAR+" ( " +
            " _id integer primary key autoincrement, " +
            " extend_car_id text, " +
            " group_id text, " +
            " account_id text, " +
            " state text, " +
            " car_num text, " +
            " car_4digit text, " +
            " recv_phone_e164 text, " +
            " safe_phone_e164 text, " +
            " update_dt text, " +
            " reg_dt text " +
            " ); ";

    public static final String DB_TN_CERT = "cert";
    public static final String DB_TIN_CERT = "cert_index";
    /**
     * Index on account_id.
     */
    public static final String CREATE_INDEX_CERT = " create index if not exists "+DB_TIN_CERT+" on "+DB_TN_CERT+" (account_id);";
    /**
     * All columns are text, including date and birthday, so they compare as strings; account_id is
     * not unique.
     */
    public static final String CREATE_TABLE_CERT = " create table if not exists "+DB_TN_CERT+" ( " +
            " _id integer primary key autoincrement, " +
            " account_id text, " +
            " org_type text, " +
            " enc_msg text, " +
            " cert_num text, " +
            " date text, " +
            " ci text, " +
            " di text, " +
            " tel_no text, " +
            " tel_com_cd text, " +
            " birthday text, " +
            " nation text, " +
            " sex text, " +
            " name text, " +
            " result text, " +
            " cert_met text, " +
            " ip text, " +
            " m_name text, " +
            " m_birthDay text, " +
            " m_gender text, " +
            " plus_info text " +
            " );";

    public static final String DB_TN_DEPARTMENT = "department";
    public static final String DB_TIN_DEPARTMENT = "department_index";
    /**
     * Index on (group_id, department_id).
     */
    public static final String CREATE_INDEX_DEPARTMENT = " create index if not exists "+DB_TIN_DEPARTMENT+" on "+DB_TN_DEPARTMENT+" (group_id, department_id); ";
    /**
     * Department rows; group_user_count is text, so ORDER BY group_user_count sorts '100' before
     * '99'. _order is an integer.
     */
    public static final String CREATE_TABLE_DEPARTMENT = " create table if not exists "+DB_TN_DEPARTMENT+" ( " +
            " _id integer primary key autoincrement, " +
            " department_id text, " +
            " group_id text, " +
            " creator_id text, " +
            " name text, " +
            " lower_name text, " +
            " photo_url text, " +
            " photo_width integer, " +
            " photo_height integer, " +
            " photo_thumb_url text, " +
            " photo_thumb_width integer, " +
            " photo_thumb_height integer, " +
            " photo_pattern_name text, " +
            " photo_large_url text, " +
            " photo_large_size text, " +
            " desc text, " +
            " isPrivate integer, " +
            " root_id text, " +
            " parent_id text, " +
            " children_id text, " +
            " children_name text, " +
            " _order integer, " +
            " reg_dt text, " +
            " update_dt text, " +
            " deleted integer, " +
            " group_user_count text " +
            " ); ";

    public static final String DB_TN_DEPARTMENT_NAME = "department_name";
    public static final String DB_TIN_DEPARTMENT_NAME = "department_name_index";
    /**
     * Same index shape as department.
     */
    public static final String CREATE_INDEX_DEPARTMENT_NAME = " create index if not exists "+DB_TIN_DEPARTMENT_NAME+" on "+DB_TN_DEPARTMENT_NAME+" (group_id, department_id); ";
    /**
     * Same columns as department, written out separately; changing one list does not change the
     * other.
     */
    public static final String CREATE_TABLE_DEPARTMENT_NAME = " create table if not exists "+DB_TN_DEPARTMENT_NAME+" ( " +
            " _id integer primary key autoincrement, " +
            " department_id text, " +
            " group_id text, " +
            " creator_id text, " +
            " name text, " +
            " lower_name text, " +
            " photo_url text, " +
            " photo_width integer, " +
            " photo_height integer, " +
            " photo_thumb_url text, " +
            " photo_thumb_width integer, " +
            " photo_thumb_height integer, " +
            " photo_pattern_name text, " +
            " photo_large_url text, " +
            " photo_large_size text, " +
            " desc text, " +
            " isPrivate integer, " +
            " root_id text, " +
            " parent_id text, " +
            " children_id text, " +
            " children_name text, " +
            " _order integer, " +
            " reg_dt text, " +
            " update_dt text, " +
            " deleted integer, " +
            " group_user_count text " +
            " ); ";

    public static final String DB_TN_DEPARTMENT_SUB = "department_sub";
    public static final String DB_TIN_DEPARTMENT_SUB = "department_sub_index";
    /**
     * Indexed by (group_id, creator_id) instead of department_id, unlike department and
     * department_name.
     */
    public static final String CREATE_INDEX_DEPARTMENT_SUB = " create index if not exists "+DB_TIN_DEPARTMENT_SUB+" on "+DB_TN_DEPARTMENT_SUB+" (group_id, creator_id); ";
    /**
     * Same columns as department, written out separately again.
     */
    public static final String CREATE_TABLE_DEPARTMENT_SUB = " create table if not exists "+DB_TN_DEPARTMENT_SUB+" ( " +
            " _id integer primary key autoincrement, " +
            " department_id text, " +
            " group_id text, " +
            " creator_id text, " +
            " name text, " +
            " lower_name text, " +
            " photo_url text, " +
            " photo_width integer, " +
            " photo_height integer, " +
            " photo_thumb_url text, " +
            " photo_thumb_width integer, " +
            " photo_thumb_height integer, " +
            " photo_pattern_name text, " +
            " photo_large_url text, " +
            " photo_large_size text, " +
            " desc text, " +
            " isPrivate integer, " +
            " root_id text, " +
            " parent_id text, " +
            " children_id text, " +
            " children_name text, " +
            " _order integer, " +
            " reg_dt text, " +
            " update_dt text, " +
            " deleted integer, " +
            " group_user_count text " +
            " ); ";

    public static final String DB_TN_DEPARTMENT_CHILDREN = "department_children";
    public static final String DB_TIN_DEPARTMENT_CHILDREN = "department_children_index";
    public static final String DB_TIN_DEPARTMENT_CHILDREN1 = "department_children_index1";
    /**
     * Index on (group_id, department_id).
     */
    public static final String CREATE_INDEX_DEPARTMENT_CHILDREN = " create index if not exists "+DB_TIN_DEPARTMENT_CHILDREN+" on "+DB_TN_DEPARTMENT_CHILDREN+" (group_id, department_id); ";
    /**
     * Index on (department_id, children_id) for one child of one department.
     */
    public static final String CREATE_INDEX_DEPARTMENT_CHILDREN1 = " create index if not exists "+DB_TIN_DEPARTMENT_CHILDREN1+" on "+DB_TN_DEPARTMENT_CHILDREN+" (department_id, children_id); ";
    /**
     * Parent-to-child rows with the child's name copied in; duplicates allowed.
     */
    public static final String CREATE_TABLE_DEPARTMENT_CHILDREN = " create table if not exists "+DB_TN_DEPARTMENT_CHILDREN+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " department_id text, " +
            " children_id text, " +
            " children_name text " +
            " ); ";

    public static final String DB_TN_DEPARTMENT_CHILDREN_SUB = "department_children_sub";
    public static final String DB_TIN_DEPARTMENT_CHILDREN_SUB = "department_children_sub_index";
    public static final String DB_TIN_DEPARTMENT_CHILDREN_SUB1 = "department_children_sub_index1";
    /**
     * Same index shape as department_children.
     */
    public static final String CREATE_INDEX_DEPARTMENT_CHILDREN_SUB = " create index if not exists "+DB_TIN_DEPARTMENT_CHILDREN_SUB+" on "+DB_TN_DEPARTMENT_CHILDREN_SUB+" (group_id, department_id); ";
    /**
     * Same index shape as department_children.
     */
    public static final String CREATE_INDEX_DEPARTMENT_CHILDREN_SUB1 = " create index if not exists "+DB_TIN_DEPARTMENT_CHILDREN_SUB1+" on "+DB_TN_DEPARTMENT_CHILDREN_SUB+" (department_id, children_id); ";
    /**
     * Same columns as department_children.
     */
    public static final String CREATE_TABLE_DEPARTMENT_CHILDREN_SUB = " create table if not exists "+DB_TN_DEPARTMENT_CHILDREN_SUB+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " department_id text, " +
            " children_id text, " +
            " children_name text " +
            " ); ";

    public static final String DB_TN_DEPARTMENT_SYNC_DATE = "department_sync_date";
    public static final String DB_TIN_DEPARTMENT_SYNC_DATE = "department_sync_date_index";
    /**
     * Index on group_id.
     */
    public static final String CREATE_INDEX_DEPARTMENT_SYNC_DATE = " create index if not exists "+DB_TIN_DEPARTMENT_SYNC_DATE+" on "+DB_TN_DEPARTMENT_SYNC_DATE+" (group_id); ";
    /**
     * Two stamps per group, name_sync_dt and sync_dt, in one row.
     */
    public static final String CREATE_TABLE_DEPARTMENT_SYNC_DATE = " create table if not exists "+DB_TN_DEPARTMENT_SYNC_DATE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " name_sync_dt text, " +
            " sync_dt text " +
            " ); ";

    public static final String DB_TN_EMOTICON = "emoticon";
    public static final String DB_TIN_EMOTICON = "emoticon_index";
    /**
     * Index on (emoticon_tag, emoticon_id).
     */
    public static final String CREATE_INDEX_EMOTICON = " create index if not exists "+DB_TIN_EMOTICON+" on "+DB_TN_EMOTICON+" (emoticon_tag, emoticon_id);";
    /**
     * Tag, three url variants and an update date per emoticon; emoticon_id is not unique.
     */
    public static final String CREATE_TABLE_EMOTICON = " create table if not exists "+DB_TN_EMOTICON+" ( " +
            " _id integer primary key autoincrement, " +
            " emoticon_id text, " +
            " emoticon_tag text, " +
            " emoticon_xh_url text, " +
            " emoticon_xhx2_url text, " +
            " emoticon_xhx3_url text, " +
            " emoticon_update_dt text " +
            " );";

    public static final String DB_TN_EXCHANGE = "exchange";
    public static final String DB_TIN_EXCHANGE = "exchange_index";
    /**
     * Index on (exchange_id, requester_id).
     */
    public static final String CREATE_INDEX_EXCHANGE = " create index if not exists "+DB_TIN_EXCHANGE+" on "+DB_TN_EXCHANGE+" (exchange_id, requester_id) ";
    /**
     * Rows per exchange request; value is text, so numeric comparisons happen on strings unless
     * cast.
     */
    public static final String CREATE_TABLE_EXCHANGE = " create table if not exists "+DB_TN_EXCHANGE+" ( " +
            " _id integer primary key autoincrement, " +
            " exchange_id text, " +
            " type text, " +
            " requester_id text, " +
            " requester_name text, " +
            " mobi_e164 text, " +
            " value text, " +
            " bank_num text, " +
            " bank_name text, " +
            " bank_account_name text, " +
            " state text, " +
            " reason text, " +
            " changer_id text, " +
            " changer_name text, " +
            " update_dt text, " +
            " reg_dt text " +
            " ); ";

    public static final String DB_TN_USAGE_MILEAGE_LOG = "usage_mileage_log";
    public static final String DB_TIN_USAGE_MILEAGE_LOG = "usage_mileage_log_index";
    /**
     * Index on usage_mileage_log_id.
     */
    public static final String CREATE_INDEX_USAGE_MILEAGE_LOG = " create index if not exists "+DB_TIN_USAGE_MILEAGE_LOG+" on "+DB_TN_USAGE_MILEAGE_LOG+" (usage_mileage_log_id) ";
    /**
     * charge_value, use_value and remainder are text, so ORDER BY remainder puts '100' before
     * '99'.
     */
    public static final String CREATE_TABLE_USAGE_MILEAGE_LOG = " create table if not exists "+DB_TN_USAGE_MILEAGE_LOG+" ( " +
            " _id integer primary key autoincrement, " +
            " usage_mileage_log_id text, " +
            " account_id text, " +
            " type text, " +
            " charge_value text, " +
            " charge_ref_id text, " +
            " use_value text, " +
            " use_ref_id text, " +
            " remainder text, " +
            " reg_dt text " +
            " ); ";

    public static final String DB_TN_LOCAL_CONTACT = "local_contact";
    public static final String DB_TIN_LOCAL_CONTACT = "local_contact_index";
    public static final String DB_TIN_LOCAL_CONTACT1 = "local_contact_index1";
    /**
     * Index on (contact_id, phone_num).
     */
    public static final String CREATE_INDEX_LOCAL_CONTACT = " create index if not exists "+DB_TIN_LOCAL_CONTACT+" on  "+DB_TN_LOCAL_CONTACT+" (contact_id, phone_num); ";
    /**
     * Index on phone_num alone for reverse lookups.
     */
    public static final String CREATE_INDEX_LOCAL_CONTACT1 = " create index if not exists "+DB_TIN_LOCAL_CONTACT1+" on  "+DB_TN_LOCAL_CONTACT+" (phone_num); ";
    /**
     * favorite defaults to 0 while new_flag has no default here.
     */
    public static final String CREATE_TABLE_LOCAL_CONTACT = " create table if not exists "+DB_TN_LOCAL_CONTACT+" ( " +
            " _id integer primary key autoincrement, " +
            " contact_id text, " +
            " phone_num text, " +
            " name text, " +
            " half_lower_name text, " +
            " type integer, " +
            " new_flag integer, " +
            " favorite integer default 0, " +
            " update_dt text" +
            " ); ";

    public static final String DB_TN_LOCAL_CONTACT_FLAG = "local_contact_flag";
    public static final String DB_TIN_LOCAL_CONTACT_FLAG = "local_contact_flag_index";
    /**
     * Index on (contact_id, phone_num).
     */
    public static final String CREATE_INDEX_LOCAL_CONTACT_FLAG = " create index if not exists "+DB_TIN_LOCAL_CONTACT_FLAG+" on "+DB_TN_LOCAL_CONTACT_FLAG+" (contact_id, phone_num); ";
    /**
     * Both new_flag and favorite default to 0, unlike local_contact.
     */
    public static final String CREATE_TABLE_LOCAL_CONTACT_FLAG = " create table if not exists "+DB_TN_LOCAL_CONTACT_FLAG+" ( " +
            " _id integer primary key autoincrement, " +
            " contact_id text, " +
            " phone_num text, " +
            " new_flag integer default 0, " +
            " favorite integer default 0 " +
            " ); ";

    public static final String DB_TN_DRIVER = "driver";
    public static final String DB_TIN_DRIVER = "driver_index";
    /**
     * Index on oidriver_area_id.
     */
    public static final String CREATE_INDEX_DRIVER = " create index if not exists "+DB_TIN_DRIVER+" on "+DB_TN_DRIVER+" (oidriver_area_id) ";
    /**
     * Phone and name rows per area.
     */
    public static final String CREATE_TABLE_DRIVER = " create table if not exists "+DB_TN_DRIVER+" ( " +
            " _id integer primary key autoincrement, " +
            " oidriver_area_id text, " +
            " phone_e164 text, " +
            " name text " +
            " ); ";

    public static final String DB_TN_OIDRIVER = "oidriver";
    public static final String DB_TIN_OIDRIVER = "oidriver_index";
    /**
     * Index on account_id, also unique.
     */
    public static final String CREATE_INDEX_OIDRIVER = " create index if not exists "+DB_TIN_OIDRIVER+" on "+DB_TN_OIDRIVER+" (account_id) ";
    /**
     * account_id is unique; lat and lng are stored as text.
     */
    public static final String CREATE_TABLE_OIDRIVER = " create table if not exists "+DB_TN_OIDRIVER+" ( " +
            " _id integer primary key autoincrement, " +
            " account_id text unique, " +
            " enabled integer, " +
            " mileage text, " +
            " center text, " +
            " address text, " +
            " poi_area_1 text, " +
            " poi_area_2 text, " +
            " poi_area_3 text, " +
            " poi_area_4 text, " +
            " poi_poi text, " +
            " poi_lat text, " +
            " poi_lng text " +
            " ); ";

    public static final String DB_TN_OIDRIVER_AREA = "oidriver_area";
    public static final String DB_TIN_OIDRIVER_AREA = "oidriver_area_index";
    /**
     * Index on oidriver_area_id.
     */
    public static final String CREATE_INDEX_OIDRIVER_AREA = " create index if not exists "+DB_TIN_OIDRIVER_AREA+" on "+DB_TN_OIDRIVER_AREA+" (oidriver_area_id) ";
    /**
     * is_b2c is an integer flag without default.
     */
    public static final String CREATE_TABLE_OIDRIVER_AREA = " create table if not exists "+DB_TN_OIDRIVER_AREA+" ( " +
            " _id integer primary key autoincrement, " +
            " oidriver_area_id text, " +
            " is_b2c integer, " +
            " company_id text, " +
            " code text, " +
            " name text, " +
            " update_dt text, " +
            " reg_dt text " +
            " ); ";

    public static final String DB_TN_OIDRIVER_CALLER = "oidriver_caller";
    public static final String DB_TIN_OIDRIVER_CALLER = "oidriver_caller_index";
    /**
     * Index on oidriver_caller_id.
     */
    public static final String CREATE_INDEX_OIDRIVER_CALLER = " create index if not exists "+DB_TIN_OIDRIVER_CALLER+" on "+DB_TN_OIDRIVER_CALLER+" (oidriver_caller_id) ";
    /**
     * Caller rows with start_ and end_ location groups; deleted is an integer flag and deleted_dt
     * text.
     */
    public static final String CREATE_TABLE_OIDRIVER_CALLER = " create table if not exists "+DB_TN_OIDRIVER_CALLER+" ( " +
            " _id integer primary key autoincrement, " +
            " oidriver_caller_id text, " +
            " account_id text, " +
            " company_id text, " +
            " company_name text, " +
            " chapter_id text, " +
            " chapter_name text, " +
            " employee_id text, " +
            " employee_name text, " +
            " employee_mobi_phone text, " +
            " employee_mobi_e164 text, " +
            " view_code text, " +
            " view_name text, " +
            " name text, " +
            " lower_name text, " +
            " mobi_phone text, " +
            " mobi_e164 text, " +
            " mileage text, " +
            " area text, " +
            " start_center text, " +
            " start_address text, " +
            " start_poi_area_1 text, " +
            " start_poi_area_2 text, " +
            " start_poi_area_3 text, " +
            " start_poi_area_4 text, " +
            " start_poi_poi text, " +
            " start_poi_lat text, " +
            " start_poi_lng text, " +
            " start_reg_dt text, " +
            " end_center text, " +
            " end_address text, " +
            " end_poi_area_1 text, " +
            " end_poi_area_2 text, " +
            " end_poi_area_3 text, " +
            " end_poi_area_4 text, " +
            " end_poi_poi text, " +
            " end_poi_lat text, " +
            " end_poi_lng text, " +
            " end_reg_dt text, " +
            " update_dt text, " +
            " reg_dt text, " +
            " deleted_dt text, " +
            " deleted integer " +
            " ); ";

    public static final String DB_TN_OIDRIVER_CALL_LOG = "oidriver_call_log";
    public static final String DB_TIN_OIDRIVER_CALL_LOG = "oidriver_call_log_index";
    /**
     * Index on reg_dt alone for date-ordered reads, text order.
     */
    public static final String CREATE_INDEX_OIDRIVER_CALL_LOG = " create index if not exists "+DB_TIN_OIDRIVER_CALL_LOG+" on "+DB_TN_OIDRIVER_CALL_LOG+" (reg_dt) ";
    /**
     * Call log rows; price and mileage columns are text.
     */
    public static final String CREATE_TABLE_OIDRIVER_CALL_LOG = " create table if not exists "+DB_TN_OIDRIVER_CALL_LOG+" ( " +
            " _id integer primary key autoincrement, " +
            " oidriver_call_log_id text, " +
            " account_id text, " +
            " employee_company_id text, " +
            " employee_company_name text, " +
            " employee_chapter_id text, " +
            " employee_chapter_name text, " +
            " employee_id text, " +
            " employee_name text, " +
            " name text, " +
            " lower_name text, " +
            " conf_slip text, " +
            " start_center text, " +
            " start_address text, " +
            " start_poi_area_1 text, " +
            " start_poi_area_2 text, " +
            " start_poi_area_3 text, " +
            " start_poi_area_4 text, " +
            " start_poi_poi text, " +
            " start_poi_lat text, " +
            " start_poi_lng text, " +
            " end_center text, " +
            " end_address text, " +
            " end_poi_area_1 text, " +
            " end_poi_area_2 text, " +
            " end_poi_area_3 text, " +
            " end_poi_area_4 text, " +
            " end_poi_poi text, " +
            " end_poi_lat text, " +
            " end_poi_lng text, " +
            " price text, " +
            " mileage_caller text, " +
            " mileage_employee text, " +
            " status text, " +
            " payment text, " +
            " wk_info text, " +
            " reason text, " +
            " completed_dt text, " +
            " update_dt text, " +
            " reg_dt text " +
            " ); ";

    public static final String DB_TN_OIDRIVER_LAST_START = "oidriver_last_start";
    /**
     * account_id is unique, one last start location per account.
     */
    public static final String CREATE_TABLE_OIDRIVER_LAST_START = " create table if not exists "+DB_TN_OIDRIVER_LAST_START+" ( " +
            " _id integer primary key autoincrement, " +
            " account_id text unique, " +
            " center text, " +
            " address text, " +
            " poi_area_1 text, " +
            " poi_area_2 text, " +
            " poi_area_3 text, " +
            " poi_area_4 text, " +
            " poi_poi text, " +
            " poi_lat text, " +
            " poi_lng text " +
            " ); ";

    public static final String DB_TN_OIDRIVER_PHONE = "oidriver_phone";
    public static final String DB_TIN_OIDRIVER_PHONE = "oidriver_phone_index";
    /**
     * Index on (account_id, e164).
     */
    public static final String CREATE_INDEX_OIDRIVER_PHONE = " create index if not exists "+DB_TIN_OIDRIVER_PHONE+" on "+DB_TN_OIDRIVER_PHONE+" (account_id, e164) ";
    /**
     * is_default is an integer flag without default.
     */
    public static final String CREATE_TABLE_OIDRIVER_PHONE = " create table if not exists "+DB_TN_OIDRIVER_PHONE+" ( " +
            " _id integer primary key autoincrement, " +
            " account_id text, " +
            " is_default integer, " +
            " e164 text, " +
            " name text " +
            " ); ";

    public static final String DB_TN_OIPHONE_CONTACT_BLOCK = "oiphone_contact_block";
    public static final String DB_TIN_OIPHONE_CONTACT_BLOCK = "oiphone_contact_block_index";
    /**
     * Index on phone_number.
     */
    public static final String CREATE_INDEX_OIPHONE_CONTACT_BLOCK = " create index if not exists "+DB_TIN_OIPHONE_CONTACT_BLOCK+" on  "+DB_TN_OIPHONE_CONTACT_BLOCK+" (phone_number);";
    /**
     * Bare set of phone numbers without uniqueness.
     */
    public static final String CREATE_TABLE_OIPHONE_CONTACT_BLOCK = " create table if not exists "+DB_TN_OIPHONE_CONTACT_BLOCK+" ( " +
            " _id integer primary key autoincrement, " +
            " phone_number text " +
            " );";

    public static final String DB_TN_OIPHONE_CONTACT_FAVORITE = "oiphone_contact_favorite";
    public static final String DB_TIN_OIPHONE_CONTACT_FAVORITE = "oiphone_contact_favorite_index";
    /**
     * Index on phone_number.
     */
    public static final String CREATE_INDEX_OIPHONE_CONTACT_FAVORITE = " create index if not exists "+DB_TIN_OIPHONE_CONTACT_FAVORITE+" on  "+DB_TN_OIPHONE_CONTACT_FAVORITE+" (phone_number);";
    /**
     * Bare set of phone numbers.
     */
    public static final String CREATE_TABLE_OIPHONE_CONTACT_FAVORITE = " create table if not exists "+DB_TN_OIPHONE_CONTACT_FAVORITE+" ( " +
            " _id integer primary key autoincrement, " +
            " phone_number text " +
            " );";

    public static final String DB_TN_OIPHONE_CONTACT_HIDDEN = "oiphone_contact_hidden";
    public static final String DB_TIN_OIPHONE_CONTACT_HIDDEN = "oiphone_contact_hidden_index";
    /**
     * Index on phone_number.
     */
    public static final String CREATE_INDEX_OIPHONE_CONTACT_HIDDEN = " create index if not exists "+DB_TIN_OIPHONE_CONTACT_HIDDEN+" on  "+DB_TN_OIPHONE_CONTACT_HIDDEN+" (phone_number);";
    /**
     * Bare set of phone numbers.
     */
    public static final String CREATE_TABLE_OIPHONE_CONTACT_HIDDEN = " create table if not exists "+DB_TN_OIPHONE_CONTACT_HIDDEN+" ( " +
            " _id integer primary key autoincrement, " +
            " phone_number text " +
            " );";

    public static final String DB_TN_PARKING_SMS = "parking_sms";
    public static final String DB_TIN_PARKING_SMS = "parking_sms_index";
    /**
     * Index on ref_id.
     */
    public static final String CREATE_INDEX_PARKING_SMS = " create index if not exists "+DB_TIN_PARKING_SMS+" on "+DB_TN_PARKING_SMS+" (ref_id); ";
    /**
     * Rows per parking_sms_id; state and ars_yn are text.
     */
    public static final String CREATE_TABLE_PARKING_SMS = " create table if not exists "+DB_TN_PARKING_SMS+" ( " +
            " _id integer primary key autoincrement, " +
            " parking_sms_id text, " +
            " group_id text, " +
            " account_id text, " +
            " ref_id text, " +
            " mobi_e164 text, " +
            " state text, " +
            " reject_reason text, " +
            " car_num text, " +
            " ars_yn text, " +
            " result_code text, " +
            " result_msg text, " +
            " agree_dt text, " +
            " update_dt text, " +
            " reg_dt text " +
            " ); ";

    public static final String DB_TN_PARKING_SMS_GROUP = "parking_sms_group";
    public static final String DB_TIN_PARKING_SMS_GROUP = "parking_sms_group_index";
    /**
     * Index on group_id.
     */
    public static final String CREATE_INDEX_PARKING_SMS_GROUP = " create index if not exists "+DB_TIN_PARKING_SMS_GROUP+" on "+DB_TN_PARKING_SMS_GROUP+" (group_id); ";
    /**
     * enabled, sms and ars are integer flags without default.
     */
    public static final String CREATE_TABLE_PARKING_SMS_GROUP = " create table if not exists "+DB_TN_PARKING_SMS_GROUP+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " org_id text, " +
            " org_name text, " +
            " withdrawal_url text, " +
            " enabled integer, " +
            " sms integer, " +
            " ars integer " +
            " ); ";

    public static final String DB_TN_PARKING_SMS_STATE = "parking_sms_state";
    public static final String DB_TIN_PARKING_SMS_STATE = "parking_sms_state_index";
    /**
     * Index on group_user_id.
     */
    public static final String CREATE_INDEX_PARKING_SMS_STATE = " create index if not exists "+DB_TIN_PARKING_SMS_STATE+" on "+DB_TN_PARKING_SMS_STATE+" (group_user_id); ";
    /**
     * car_num and state per group user.
     */
    public static final String CREATE_TABLE_PARKING_SMS_STATE = " create table if not exists "+DB_TN_PARKING_SMS_STATE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " group_user_id text, " +
            " car_num text, " +
            " state text " +
            " ); ";

    public static final String DB_TN_PARTY_GROUP_SYNC_DATE = "party_group_sync_date";
    public static final String DB_TIN_PARTY_GROUP_SYNC_DATE = "party_group_sync_date_index";
    /**
     * Index on (group_id, party_id).
     */
    public static final String CREATE_INDEX_PARTY_GROUP_SYNC_DATE = " create index if not exists "+DB_TIN_PARTY_GROUP_SYNC_DATE+" on  "+DB_TN_PARTY_GROUP_SYNC_DATE+" (group_id, party_id); ";
    /**
     * Many per-area sync stamps in one row per group and party.
     */
    public static final String CREATE_TABLE_PARTY_GROUP_SYNC_DATE = " create table if not exists "+DB_TN_PARTY_GROUP_SYNC_DATE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " notice_id text, " +
            " sync_dt text, " +
            " notice_sync_dt text, " +
            " notice_reply_sync_dt text, " +
            " schedule_sync_dt text, " +
            " schedule_reply_sync_dt text, " +
            " timeline_sync_dt text, " +
            " timeline_reply_sync_dt text, " +
            " party_user_sync_dt text, " +
            " department_sync_dt text, " +
            " category_sync_dt text, " +
            " group_user_sync_dt text, " +
            " department_name_sync_dt text " +
            " ); ";

    public static final String DB_TN_SCHEDULE = "schedules";
    public static final String DB_TIN_SCHEDULE = "schedules_index";
    public static final String DB_TIN_SCHEDULE1 = "schedules_index1";
    /**
     * Index on (group_id, party_id, schedule_id).
     */
    public static final String CREATE_INDEX_SCHEDULE = " create index if not exists "+DB_TIN_SCHEDULE+" on  "+DB_TN_SCHEDULE+" (group_id, party_id, schedule_id); ";
    /**
     * Index on (group_id, party_id).
     */
    public static final String CREATE_INDEX_SCHEDULE1 = " create index if not exists "+DB_TIN_SCHEDULE1+" on  "+DB_TN_SCHEDULE+" (group_id, party_id); ";
    /**
     * Schedule rows; freq_interval and counts are integers, freq_enabled text; read and read_reply
     * default 0.
     */
    public static final String CREATE_TABLE_SCHEDULE = " create table if not exists "+DB_TN_SCHEDULE+" ( " +
            " _id integer primary key autoincrement, " +
            " schedule_id text, " +
            " type text, " +
            " group_id text, " +
            " party_id text, " +
            " departments text, " +
            " target_departments text, " +
            " target_group_user_ids text, " +
            " creator_id text, " +
            " alone_id text, " +
            " creator_name text, " +
            " isPrivate integer, " +
            " members_id text, " +
            " members_state text, " +
            " sec_type text, " +
            " sec_pw text, " +
            " title text, " +
            " content_type text, " +
            " content_body text, " +
            " files_id text, " +
            " files_name text, " +
            " files_url text, " +
            " files_size integer, " +
            " files_md5 text, " +
            " files_thumb_url text, " +
            " files_reg_dt text, " +
            " maps_id text, " +
            " maps_center text, " +
            " maps_zoom integer, " +
            " maps_mapType text, " +
            " maps_place_search text, " +
            " maps_reg_dt text, " +
            " good_id text, " +
            " good_emoticon text, " +
            " num_good integer, " +
            " num_reply integer, " +
            " allday integer, " +
            " start_dt text, " +
            " end_dt text, " +
            " alarms_ago text, " +
            " alarms_time text, " +
            " freq_enabled text, " +
            " freq_type text, " +
            " freq_interval integer, " +
            " freq_interval_opt_day integer, " +
            " freq_interval_opt_th integer, " +
            " freq_interval_opt_dow text, " +
            " freq_end_opt_end_dt text, " +
            " freq_end_opt_count integer, " +
            " reg_dt text, " +
            " update_dt text, " +
            " prev_update_dt text, " +
            " deleted integer, " +
            " is_my_good integer, " +
            " read integer default 0, " +
            " read_reply integer default 0, " +
            "  creator_photo_thumb_url text, " +
            " important_dt text, " +
            " preview_url text, " +
            " modify_dt text, " +
            " num_read integer " +
            " ); ";

    public static final String DB_TN_SCHEDULE_ALARM = "schedule_alarm";
    public static final String DB_TIN_SCHEDULE_ALARM = "schedule_alarm_index";
    /**
     * Index on (group_id, party_id, schedule_id).
     */
    public static final String CREATE_INDEX_SCHEDULE_ALARM = " create index if not exists "+DB_TIN_SCHEDULE_ALARM+" on "+DB_TN_SCHEDULE_ALARM+" (group_id, party_id, schedule_id); ";
    /**
     * ago and time as text per schedule.
     */
    public static final String CREATE_TABLE_SCHEDULE_ALARM = " create table if not exists "+DB_TN_SCHEDULE_ALARM+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " schedule_id text, " +
            " ago text, " +
            " time text " +
            " ); ";

    public static final String DB_TN_SCHEDULE_COMMENT = "schedule_comment";
    public static final String DB_TIN_SCHEDULE_COMMENT = "schedule_comment_index";
    public static final String DB_TIN_SCHEDULE_COMMENT1 = "schedule_comment_index1";
    /**
     * Four-key index ending in schedule_reply_id.
     */
    public static final String CREATE_INDEX_SCHEDULE_COMMENT = " create index if not exists "+DB_TIN_SCHEDULE_COMMENT+" on  "+DB_TN_SCHEDULE_COMMENT+" (group_id, party_id, schedule_id, schedule_reply_id); ";
    /**
     * Index on (schedule_reply_id, schedule_comment_id).
     */
    public static final String CREATE_INDEX_SCHEDULE_COMMENT1 = " create index if not exists "+DB_TIN_SCHEDULE_COMMENT1+" on  "+DB_TN_SCHEDULE_COMMENT+" (schedule_reply_id, schedule_comment_id); ";
    /**
     * Comment rows matching notice_comment.
     */
    public static final String CREATE_TABLE_SCHEDULE_COMMENT = " create table if not exists "+DB_TN_SCHEDULE_COMMENT+" ( " +
            " _id integer primary key autoincrement, " +
            " schedule_reply_id text , " +
            " schedule_comment_id text , " +
            " group_id text, " +
            " party_id text, " +
            " schedule_id text, " +
            " creator_id text, " +
            " creator_name text, " +
            " creator_photo_thumb_url text, " +
            " blinded_who text, " +
            " blinded_account_id text, " +
            " blinded_memo text, " +
            " blinded_dt text, " +
            " emoticon text, " +
            " text text, " +
            " files_id text, " +
            " files_name text, " +
            " files_url text, " +
            " files_size integer, " +
            " files_md5 text, " +
            " files_thumb_url text, " +
            " files_reg_dt text, " +
            " files_width integer, " +
            " files_height integer, " +
            " files_thumb_width integer, " +
            " files_thumb_height integer, " +
            " maps_id text, " +
            " maps_center text, " +
            " maps_zoom integer, " +
            " maps_mapType text, " +
            " maps_place_search text, " +
            " maps_reg_dt text, " +
            " reg_dt text, " +
            " update_dt text, " +
            "preview_url text, " +
            " deleted integer " +
            " ); ";

    public static final String DB_TN_SCHEDULE_COMMENT_FILE = "schedule_comment_file";
    public static final String DB_TIN_SCHEDULE_COMMENT_FILE = "schedule_comment_file_index";
    public static final String DB_TIN_SCHEDULE_COMMENT_FILE1 = "schedule_comment_file_index1";
    /**
     * Five-key index.
     */
    public static final String CREATE_INDEX_SCHEDULE_COMMENT_FILE = " create index if not exists "+DB_TIN_SCHEDULE_COMMENT_FILE+" on  "+DB_TN_SCHEDULE_COMMENT_FILE+" (group_id, party_id, schedule_id, schedule_reply_id, schedule_comment_id); ";
    /**
     * Index on (schedule_comment_id, files_id).
     */
    public static final String CREATE_INDEX_SCHEDULE_COMMENT_FILE1 = " create index if not exists "+DB_TIN_SCHEDULE_COMMENT_FILE1+" on  "+DB_TN_SCHEDULE_COMMENT_FILE+" (schedule_comment_id, files_id); ";
    /**
     * File rows per schedule comment.
     */
    public static final String CREATE_TABLE_SCHEDULE_COMMENT_FILE = " create table if not exists "+DB_TN_SCHEDULE_COMMENT_FILE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " schedule_id text, " +
            " schedule_reply_id text, " +
            " schedule_comment_id text, " +
            " files_id text, " +
            " files_name text, " +
            " files_url text, " +
            " files_size integer, " +
            " files_md5 text, " +
            " files_thumb_url text, " +
            " files_reg_dt text, " +
            " files_width integer, " +
            " files_height integer, " +
            " files_thumb_width integer, " +
            " files_thumb_height integer, " +
            " files_large_url text, " +
            " files_large_size text " +
            " ); ";

    public static final String DB_TN_SCHEDULE_FILE = "schedules_file";
    public static final String DB_TIN_SCHEDULE_FILE = "schedules_file_index";
    public static final String DB_TIN_SCHEDULE_FILE1 = "schedules_file_index1";
    /**
     * Index on (group_id, party_id, schedule_id).
     */
    public static final String CREATE_INDEX_SCHEDULE_FILE = " create index if not exists "+DB_TIN_SCHEDULE_FILE+" on  "+DB_TN_SCHEDULE_FILE+" (group_id, party_id, schedule_id); ";
    /**
     * Index on (schedule_id, files_id).
     */
    public static final String CREATE_INDEX_SCHEDULE_FILE1 = " create index if not exists "+DB_TIN_SCHEDULE_FILE1+" on  "+DB_TN_SCHEDULE_FILE+" (schedule_id, files_id); ";
    /**
     * Schedule file rows with files_local_path.
     */
    public static final String CREATE_TABLE_SCHEDULE_FILE = " create table if not exists "+DB_TN_SCHEDULE_FILE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " schedule_id text, " +
            " files_id text, " +
            " files_name text, " +
            " files_url text, " +
            " files_size integer, " +
            " files_md5 text, " +
            " files_thumb_url text, " +
            " files_reg_dt text, " +
            " files_width integer, " +
            " files_height integer, " +
            " files_thumb_width integer, " +
            " files_thumb_height integer, " +
            " files_large_url text, " +
            " files_large_size text, " +
            " files_local_path text " +
            " ); ";

    public static final String DB_TN_SCHEDULE_GOOD = "schedules_good";
    public static final String DB_TIN_SCHEDULE_GOOD = "schedules_good_index";
    public static final String DB_TIN_SCHEDULE_GOOD1 = "schedules_good_index1";
    /**
     * Index on (group_id, party_id, schedule_id).
     */
    public static final String CREATE_INDEX_SCHEDULE_GOOD = " create index if not exists "+DB_TIN_SCHEDULE_GOOD+" on  "+DB_TN_SCHEDULE_GOOD+" (group_id, party_id, schedule_id); ";
    /**
     * Index on (schedule_id, good_id).
     */
    public static final String CREATE_INDEX_SCHEDULE_GOOD1 = " create index if not exists "+DB_TIN_SCHEDULE_GOOD1+" on  "+DB_TN_SCHEDULE_GOOD+" (schedule_id, good_id); ";
    /**
     * good rows per schedule.
     */
    public static final String CREATE_TABLE_SCHEDULE_GOOD = " create table if not exists "+DB_TN_SCHEDULE_GOOD+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " schedule_id text, " +
            " good_id text, " +
            " good_emoticon text " +
            " ); ";

    public static final String DB_TN_SCHEDULE_MEMBER = "schedule_member";
    public static final String DB_TIN_SCHEDULE_MEMBER = "schedule_member_index";
    /**
     * Index on (group_id, party_id, schedule_id).
     */
    public static final String CREATE_INDEX_SCHEDULE_MEMBER = " create index if not exists "+DB_TIN_SCHEDULE_MEMBER+" on "+DB_TN_SCHEDULE_MEMBER+" (group_id, party_id, schedule_id); ";
    /**
     * member_id and state rows; duplicates allowed.
     */
    public static final String CREATE_TABLE_SCHEDULE_MEMBER = " create table if not exists "+DB_TN_SCHEDULE_MEMBER+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " schedule_id text, " +
            " member_id text, " +
            " state text " +
            " ); ";

    public static final String DB_TN_SCHEDULE_REPLY = "schedule_reply";
    public static final String DB_TIN_SCHEDULE_REPLY = "schedule_reply_index";
    public static final String DB_TIN_SCHEDULE_REPLY1 = "schedule_reply_index1";
    /**
     * Index on (group_id, party_id, schedule_id).
     */
    public static final String CREATE_INDEX_SCHEDULE_REPLY = " create index if not exists "+DB_TIN_SCHEDULE_REPLY+" on  "+DB_TN_SCHEDULE_REPLY+" (group_id, party_id, schedule_id); ";
    /**
     * Index on (schedule_id, schedule_reply_id).
     */
    public static final String CREATE_INDEX_SCHEDULE_REPLY1 = " create index if not exists "+DB_TIN_SCHEDULE_REPLY1+" on  "+DB_TN_SCHEDULE_REPLY+" (schedule_id, schedule_reply_id); ";
    /**
     * Reply rows per schedule.
     */
    public static final String CREATE_TABLE_SCHEDULE_REPLY = " create table if not exists "+DB_TN_SCHEDULE_REPLY+" ( " +
            " _id integer primary key autoincrement, " +
            " schedule_reply_id text , " +
            " group_id text, " +
            " party_id text, " +
            " schedule_id text, " +
            " creator_id text, " +
            " creator_name text, " +
            " creator_photo_thumb_url text, " +
            " text text, " +
            " files_id text, " +
            " files_name text, " +
            " files_url text, " +
            " files_size integer, " +
            " files_md5 text, " +
            " files_thumb_url text, " +
            " files_reg_dt text, " +
            " files_width integer, " +
            " files_height integer, " +
            " files_thumb_width integer, " +
            " files_thumb_height integer, " +
            " maps_id text, " +
            " maps_center text, " +
            " maps_zoom integer, " +
            " maps_mapType text, " +
            " maps_place_search text, " +
            " maps_reg_dt text, " +
            " good_id text, " +
            " good_emoticon text, " +
            " reg_dt text, " +
            " update_dt text, " +
            "deleted integer, " +
            " preview_url text, " +
            " emoticon text " +
            " ); ";

    public static final String DB_TN_SCHEDULE_REPLY_FILE = "schedule_reply_file";
    public static final String DB_TIN_SCHEDULE_REPLY_FILE = "schedule_reply_file_index";
    public static final String DB_TIN_SCHEDULE_REPLY_FILE1 = "schedule_reply_file_index1";
    /**
     * Four-key index ending in schedule_reply_id.
     */
    public static final String CREATE_INDEX_SCHEDULE_REPLY_FILE = " create index if not exists "+DB_TIN_SCHEDULE_REPLY_FILE+" on  "+DB_TN_SCHEDULE_REPLY_FILE+" (group_id, party_id, schedule_id, schedule_reply_id); ";
    /**
     * Index on (schedule_reply_id, files_id).
     */
    public static final String CREATE_INDEX_SCHEDULE_REPLY_FILE1 = " create index if not exists "+DB_TIN_SCHEDULE_REPLY_FILE1+" on  "+DB_TN_SCHEDULE_REPLY_FILE+" (schedule_reply_id, files_id); ";
    /**
     * File rows per schedule reply.
     */
    public static final String CREATE_TABLE_SCHEDULE_REPLY_FILE = " create table if not exists "+DB_TN_SCHEDULE_REPLY_FILE+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " schedule_id text, " +
            " schedule_reply_id text, " +
            " files_id text, " +
            " files_name text, " +
            " files_url text, " +
            " files_size integer, " +
            " files_md5 text, " +
            " files_thumb_url text, " +
            " files_reg_dt text, " +
            " files_width integer, " +
            " files_height integer, " +
            " files_thumb_width integer, " +
            " files_thumb_height integer, " +
            " files_large_url text, " +
            " files_large_size text " +
            " ); ";

    public static final String DB_TN_SERVER_NOTICE = "server_notice";
    public static final String DB_TIN_SERVER_NOTICE = "server_notice_index";
    /**
     * Index on (notice_id, lan).
     */
    public static final String CREATE_INDEX_SERVER_NOTICE = " create index if not exists "+DB_TIN_SERVER_NOTICE+" on   "+DB_TN_SERVER_NOTICE+" (notice_id, lan);";
    /**
     * time is an integer while read and do_not_open are flags without default.
     */
    public static final String CREATE_TABLE_SERVER_NOTICE = " create table if not exists "+DB_TN_SERVER_NOTICE+" ( " +
            " _id integer primary key autoincrement, " +
            " notice_id text, " +
            " data text, " +
            " lan text, " +
            " time integer, " +
            " read integer, " +
            " do_not_open integer " +
            " );";

    public static final String DB_TN_SURVEY = "survey";
    public static final String DB_TIN_SURVEY = "survey_index";
    /**
     * Index on survey_id.
     */
    public static final String CREATE_INDEX_SURVEY = " create index if not exists "+DB_TIN_SURVEY+" on  "+DB_TN_SURVEY+" (survey_id);";
    /**
     * survey_id and name pairs.
     */
    public static final String CREATE_TABLE_SURVEY = " create table if not exists "+DB_TN_SURVEY+" ( " +
            " _id integer primary key autoincrement, " +
            " survey_id text, " +
            " name text " +
            " );";

    public static final String DB_TN_SYNC_DT = "sync_dt";
    public static final String DB_TIN_SYNC_DT = "sync_dt_index";
    /**
     * Index on (group_id, party_id).
     */
    public static final String CREATE_INDEX_SYNC_DT = " create index if not exists "+DB_TIN_SYNC_DT+" on "+DB_TN_SYNC_DT+" (group_id, party_id);";
    /**
     * Several sync stamps per group and party in one row.
     */
    public static final String CREATE_TABLE_SYNC_DT = " create table if not exists "+DB_TN_SYNC_DT+" ( " +
            " _id integer primary key autoincrement, " +
            " group_id text, " +
            " party_id text, " +
            " group_sync_dt text, " +
            " party_sync_dt text, " +
            " survey_sync_dt text, " +
            " category_sync_dt text, " +
            " notice_sync_dt text, " +
            " schedule_sync_dt text, " +
            " timeline_sync_dt text, " +
            " board_sync_dt text " +
            " );";

    public static final String DB_TN_URL_PREVIEW_FB = "url_preview_fb";
    public static final String DB_TIN_URL_PREVIEW_FB = "url_preview_fb_index";
    /**
     * Index on url.
     */
    public static final String CREATE_INDEX_URL_PREVIEW_FB = " create index if not exists "+DB_TIN_URL_PREVIEW_FB+" on "+DB_TN_URL_PREVIEW_FB+" (url);";
    /**
     * Preview rows keyed by url; url is not unique.
     */
    public static final String CREATE_TABLE_URL_PREVIEW_FB = " create table if not exists "+DB_TN_URL_PREVIEW_FB+" ( " +
            " _id integer primary key autoincrement, " +
            " url_id text, " +
            " url text, " +
            " type text, " +
            " title text, " +
            " image_url text, " +
            " description text, " +
            " site_name text, " +
            " updated_time text, " +
            " reg_dt text " +
            " );";
}
