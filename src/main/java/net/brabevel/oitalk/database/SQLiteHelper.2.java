package net.brabevel.oitalk.database;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Creates every local table and index of the app database. version is read only by the
     * favorite-table branch near the end; every other statement runs whatever its value.
     * Statements run in order and each index must follow its table, because SQLite refuses an
     * index on a table that does not exist. The first execSQL that throws SQLException stops every
     * statement after it for that call, while the objects already created stay in place.
     */
    private void createTables(SQLiteDatabase database, int version){
        // Every statement here uses "if not exists", so the method can run against a database that
        // already holds some or all of these objects and only adds what is absent. The same clause
        // means an edited column list reaches only databases where the table does not exist yet.
        // An existing table keeps its old columns because SQLite skips the whole statement, so a
        // column added here needs its own alter step for installed databases. No table declares a
        // foreign key or trigger, so rows that refer to each other through id text are tied only
        // by matching values. Deleting a parent row leaves its files, replies, comments and goods
        // behind until each of those tables is cleared as well.
        database.execSQL(" create table if not exists group_user " +
                " (  _id integer primary key autoincrement, " +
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
                " marketing_agree_dt text default '', " +
                " marketing_push integer default 0, " +
                " sex integer, " +
                " introduce text, " +
                " departments text, " +
                " agree text, " +
                " deleted integer, " +
                " admin integer default 0, " + // 0: 일반유저, 1:관리자
                " department_admin integer default 0, " + // 비트맵처리 : 0:일반, 1:보드, 2:공지
                " capacity_chat integer, " + // 1:본인차단
                " capacity_secret_chat integer, " + // 1:본인차단
                " capacity_live_chat integer default 0, " + // 1:본인차단
                " policy_shown_org integer default -1, " +   // 조직 사용 약관 체크  동의 여부 변경   0:거부, 1:동의, 2: 유료조직 경우 동의 정보 Push와 개인정보 처리방침 필요한 경우
                " reg_dt text, " +
                " agree_dt text, " +
                " register_id text, " +
                " last_self_change_house_no_dt text, " + // 최근에 본인이 setAsPhoneAsHouse api를 호출한 날짜
                " update_dt text, " +
                " updater_id text, " +
                " oicall_enabled integer default 0, " + // 1:oicall 발신 기능
                " oicall_remaining_sec integer, " + // oicall 사용 가능 잔여시간
                " oicall_sender_type text, " + // SMS/ARS/OICALL/UNDECIDED
                " oicall_sender_pre_reg_phone_e164 text, " + // SMS/ARS 타입일 떄 등록된 전화번호
                " parking_phone_state text, " + // HIDE/SAFE/RECEIVE
                " parking_phone_car_num text, " + // 12가3456
                " parking_phone_car_4digit text, " + // 7890
                " parking_phone_recv_phone_e164 text, " + // State 가 RECEIVE 인 경우의 전화번호
                " parking_phone_safe_phone_e164 text, " + // State 가 SAFE 인 경우의 전화번호
                " parking_phone_extend_car_count integer default 0, " + // extendCar 항목 존재 여부
                " do_not_push_notice integer default 0, " +
                " do_not_push_schedule integer default 0, " +
                " do_not_push_timeline integer default 0, " +
                " do_not_push_notitalk integer default 0 " +
                " );");
        // The index serves lookups by group_id alone, by group_id with group_user_id, and by all
        // three columns. A lookup by group_id with account_id skips the middle column and could
        // use only the group_id part, which is why group_user_index1 exists.
        database.execSQL(" create index if not exists group_user_index on group_user (group_id, group_user_id, account_id);");
        database.execSQL(" create index if not exists group_user_index1 on group_user (group_id, account_id);");
        // An index on (group_id, name) lets a group's members be listed in name order without a
        // separate sort step.
        database.execSQL(" create index if not exists group_user_index2 on group_user (group_id, name);");
        // reg_dt is text, so this index orders by string comparison. That order is chronological
        // only while every value shares one fixed-width format.
        database.execSQL(" create index if not exists group_user_index3 on group_user(group_id, reg_dt);");
        // No column here is unique, so nothing stops one group from gaining several sync rows. A
        // reader that expects a single sync_dt per group relies on writers updating or deleting
        // the old row first. The same holds for every other *_sync_dt and *_sync_date table in
        // this method.
        database.execSQL(" create table if not exists group_user_sync_dt " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " sync_dt text " +
                " );");
        database.execSQL(" create index if not exists group_user_sync_dt_index on group_user_sync_dt (group_id);");
        // Each row pairs one user with one department, so a user in several departments needs
        // several rows. sub_index serves lookups by department_id without group_id, and sub2_index
        // serves the same within a group.
        database.execSQL(" create table if not exists group_user_department " +
                " (  _id integer primary key autoincrement, " +
                " group_user_id text, " +
                " account_id text, " +
                " group_id text, " +
                " department_id text " +
                " );");
        database.execSQL(" create index if not exists group_user_department_index on group_user_department (group_id, group_user_id);");
        database.execSQL(" create index if not exists group_user_department_sub_index on group_user_department (department_id);");
        database.execSQL(" create index if not exists group_user_department_sub2_index on group_user_department (group_id, department_id);");
        // party_user_id is not unique, so repeated writes add rows. party_user_index leads with
        // party_user_id and serves lookups by that id alone. index2 serves finding one account's
        // membership in a party. The capacity columns have no default and read NULL, which a test
        // for = 0 does not match.
        database.execSQL(" create table if not exists party_user " +
                " (  _id integer primary key autoincrement, " +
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
                " capacity_chat integer, " +  // 1:본인차단
                " capacity_secret_chat integer, " +  // 1:본인차단
                " reg_dt text, " +
                " register_id text, " +
                " update_dt text, " +
                " updater_id text, " +
                " do_not_push_notice integer default 0, " +
                " do_not_push_schedule integer default 0, " +
                " do_not_push_timeline integer default 0 " +
                " );");
        database.execSQL(" create index if not exists party_user_index on "
                + " party_user (party_user_id, group_id, party_id);");
        database.execSQL(" create index if not exists party_user_index1 on "
                + " party_user (group_id, party_id);");
        database.execSQL(" create index if not exists party_user_index2 on "
                + " party_user (party_id, account_id);");
        // The party_user_* columns copy one party_user's values into the party row. Nothing links
        // them to the party_user table, so both places must be updated together. party_id has no
        // unique constraint, so writing a party twice adds a second row unless the old one is
        // removed first. The ex_report_* columns have no default and read as NULL until set.
        database.execSQL(" create table if not exists party " +
                " (  _id integer primary key autoincrement, " +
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
                " );");
        database.execSQL(" create index if not exists party_index on "
                + " party (party_id, group_id);");
        database.execSQL(" create table if not exists _group " +
                " (  _id integer primary key autoincrement, " +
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
                " isPrivate integer, " + //개인회사: 0(공개), 1(비공개). 단체회사: 2(공개), 3(비공개).
                " opened integer, " + // 그룹을 검색되기 위해서는 opened와 !isPrivate가 모두 true(1)여야 한다.
                " access text, " +
                " auth_call_only integer, " +
                " subscription_type text, " +
                " subscription_pay_day integer, " +
                " expiration_dt text, " +
                " ex_report_d30 integer, " + // 그룹의 전체 유효 만료일이 이전에 몇일 남았는지 세팅되는 값
                " ex_report_d15 integer, " +
                " ex_report_d7 integer, " +
                " ex_report_d1 integer, " +
                " ex_report_d0 integer, " +
                " reg_state integer, " +
                " reg_dt text, " +
                " update_dt text, " +
                " agree text, " +
                " admin integer default 0, " +
                " department_admin integer default 0, " + //departments 서브 관리자 정보
                " email_auth text, " +
                " deleted_group_dt text, " +
                " new_flag integer default 0, " +
                " user_policy_shown_org integer default 0, " + // 유료조직의 마스터 최초로 관리자 페이지 집입시 약관 적용을 받아야 한다. (조직 개인정보 처리방침 관련)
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
                " group_oicall_enabled integer default 0, " + // 조직 oicall 사용 가능 여부
                " group_oicall_remaining_sec integer, " + // 조직 oicall 사용 가능 잔여 시간
                " group_oicall_update_dt text, " + // 조직 oicall 사용 가능 잔여 시간 업데이트 날짜

                " usage_id text, " + // 조직 사용료에 대한 ID
                " usage_ref_id, " + // 조직 사용료에 대한 ID
                " usage_cash_free text, " + // 조직 충전금
                " usage_cash_paid text, " + // 조직 충전금
                " usage_user_free integer, " + // 조직의 사용자 수
                " usage_user_paid integer, " + // 조직의 사용자 수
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
                " ui_hide_not_install_user integer default 0, " + // 검색허용 안한 사람 차단
                " show_chat_read_member integer default 0, " + // 채팅 읽은 멤버 표시
                " show_qr_to_nor_members integer default 0, " + // 제휴업체 QR 보이기
                " ui_enable_sub_admin integer, " +
                " ui_disable_nor_chat integer, " +
                " ui_disable_boom_chat integer, " +
                " ui_disable_live_chat integer, " +
                " disable_update_email integer, " + // 자료입력 이메일 일반사용자 금지
                " disable_update_name integer, " + // 자료입력 이름 일반사용자 금지
                " disable_update_introduce integer, " + // 자료입력 메모 일반사용자 금지
                " disable_update_home integer, " + // 자료입력 홈주소 일반사용자 금지
                " disable_update_birthday integer, " + // 자료입력 생일 일반사용자 금지
                " disable_update_sex integer, " + // 자료입력 성별 일반사용자 금지
                " disable_update_reg_no integer, " + // 자료입력 주민번호 일반사용자 금지
                " disable_update_level integer, " + // 자료입력 직위 일반사용자 금지
                " disable_update_etc0 integer, " + // 자료입력 기타0 일반사용자 금지
                " disable_update_etc1 integer, " + // 자료입력 기타1 일반사용자 금지
                " disable_update_etc2 integer, " + // 자료입력 기타2 일반사용자 금지
                " enable_member_info_sex integer, " + // 회원정보 성별 항목 사용
                " enable_member_info_birthday integer, " + // 회원정보 생일 항목 사용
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
                " license_expire_dt text, "
                + " product_enabled integer, " +
                " product_expiration_dt text, " +
                " product_update_dt text, " +
                " mini_enabled integer, " +
                " mini_update_dt text, " +
                " emergency_noti_enabled integer, " +
                " emergency_noti_update_dt text, " +
                " permission_user_schedule integer default 0, " + // 0;사용 2:미사용
                " permission_department_admin_schedule integer default 1  " + // 1:사용 2:미사용
                " );");
        database.execSQL(" create index if not exists _group_index on _group (group_id, type, style);");
        // idx orders labels within a group. label_id is not unique, so a label written twice shows
        // up twice in that order.
        database.execSQL(" create table if not exists _group_sign_labels " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " label_id text, " +
                " idx integer, " +
                " font_size text, " +
                " color text, " +
                " align text, " +
                " auto_link integer, " +
                " text text " +
                " );");
        database.execSQL(" create index if not exists _group_sign_labels_index on " +
                " _group_sign_labels (group_id, label_id);");
        // type tells group invitations from party invitations. party_id and party_name apply only
        // to party invitations, and invitation_index is not unique.
        database.execSQL(" create table if not exists invitation " +
                " (  _id integer primary key autoincrement, " +
                " invitation_id text, " +
                " type text, " + // 그룹 또는 파티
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
                " );");
        database.execSQL(" create index if not exists invitation_index on "
                + " invitation (invitation_id);");
        database.execSQL(" create index if not exists invitation_index1 on "
                + " invitation (group_id, party_id);");
        database.execSQL(" create table if not exists survey " +
                " (  _id integer primary key autoincrement, " +
                " survey_id text, " +
                " name text " +
                " );");
        database.execSQL(" create index if not exists survey_index on "
                + " survey (survey_id);");
        // The index serves a single owner's contacts and one contact within them. new_flag has no
        // default and reads NULL until set.
        database.execSQL("create table if not exists account_contact " +
                " (  _id integer primary key autoincrement, " +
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
                " );");
        database.execSQL(" create index if not exists account_contact_index on "
                + " account_contact (owner_id, account_id);");
        // This table has no key column besides _id, so nothing limits it to one row. A reader must
        // choose which row's sync_dt counts. holiday_table_sync_dt below has the same shape.
        database.execSQL(" create table if not exists account_contact_sync_dt " +
                " (  _id integer primary key autoincrement, " +
                " sync_dt text " +
                " ); ");
        // room_id is unique across the whole table, not per group, so one room has at most one
        // row. Inserting a second row with the same room_id fails with a constraint error unless
        // the insert uses a replace or ignore conflict strategy. With replace, the old row is
        // deleted and the new row gets a new _id. unread has no default and reads NULL, not 0, on
        // a row inserted without it. is_apt and bomb_flag hold 0 or 1, and only bomb_flag defaults
        // to 0.
        database.execSQL(" create table if not exists chatroom " +
                " ( _id integer primary key autoincrement, " +
                " room_id text unique, " +
                " group_id text, " +
                " creator_id text, " +
                " name text, " +
                " type text, " +
                " category text, " +
                " subcategory text, " +
                " is_apt integer, " +   // 0 or 1 서로 다른 조직의 회원과 입장하는지 여부
                " party integer, " +
                " unread integer, " +
                " bomb_flag integer default 0, " +  // 0 or 1
                " reg_dt text, " +
                " push_alert text, " +
                " do_not_push_notitalk integer default 0, " +
                " notitalk_state text, " +
                " notitalk_update_dt text, " + // notitalk 상태변경 날짜
                " update_dt text " +
                " );");
        database.execSQL(" create index if not exists chatroom_index on "
                + " chatroom (group_id, room_id);");
        database.execSQL(" create index if not exists chatroom_index1 on "
                + " chatroom (room_id);");
        database.execSQL(" create table if not exists chatroom_member " +
                " (  _id integer primary key autoincrement, " +
                " room_id text, " +
                " group_id text, " +
                " one2one_members text, " +
                " members text " +
                " );");
        database.execSQL(" create index if not exists chatroom_member_index on "
                + " chatroom_member (group_id, room_id);");
        // The last chat of a room is kept apart from chat_msg, so it must be rewritten whenever
        // the latest message changes.
        database.execSQL(" create table if not exists chatroom_lastchat " +
                " (  _id integer primary key autoincrement, " +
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
                " );");
        database.execSQL(" create index if not exists chatroom_lastchat_index on "
                + " chatroom_lastchat (group_id, room_id);");
        database.execSQL(" create table if not exists chatroom_sync_date " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " sync_dt text " +
                " ); ");
        database.execSQL(" create index if not exists chatroom_sync_date_index on "
                + " chatroom_sync_date (group_id);");
        database.execSQL(" create table if not exists chatroom_poll " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " room_id text, " +
                " poll_id text, " +
                " state text, " +
                " subject text, " +
                " start_dt text, " +
                " end_dt text " +
                " ); ");
        database.execSQL(" create index if not exists chatroom_poll_index on "
                + " chatroom_poll (group_id, room_id);");
        // Two indexes cover two lookup paths. (group_id, room_id, chat_id) serves listing a room
        // and finding one chat inside it. (room_id, req_no) serves finding a row by req_no within
        // a room without knowing group_id. state has no default, so a row inserted without it
        // reads NULL rather than the 0 listed for the base state, and a query for state = 0 does
        // not match it. compression_status defaults to -1, the created state. deleted is a text
        // column here while most other tables use integer, so values written to it are stored as
        // text. un_read holds a count, and un_read_members is a separate text column.
        database.execSQL(" create table if not exists chat_msg " +
                " (  _id integer primary key autoincrement, " +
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
                " state integer, " +   // 0:기본상태, 1:전송중, 2:전송완료, 3:전송실패
                " withdraw integer integer default 0, " +
                " deleted text, " +
                " meta_emergency integer default 0, " +
                " un_read_members text, " +
                " un_read integer, " +
                " msg_bomb_time text, " +
                " msg_bomb_status integer, " +
                " compression_status integer default -1, " + // 생성 :-1, 압축 완료: 0, 압축 시작 : 1
                " compression_file_path text, " + // MD5 경로 생성
                " preview_url text, " + // file preview 정보
                " reg_dt text " +
                " ); ");
        database.execSQL(" create index if not exists chat_msg_index on "
                + " chat_msg (group_id, room_id, chat_id); ");
        database.execSQL(" create index if not exists chat_msg_index1 on "
                + " chat_msg (room_id, req_no); ");
        // This table keeps one chat_id per room, keyed by (group_id, room_id), with no unique
        // constraint. del_last_chat_id has the same shape and is indexed the same way.
        database.execSQL(" create table if not exists last_chat_id " +
                " (  _id integer primary key autoincrement, " +
                " room_id text, " +
                " group_id text, " +
                " chat_id text " +
                " ); ");
        database.execSQL(" create index if not exists last_chat_id_index on "
                + " last_chat_id (group_id, room_id); ");
        database.execSQL(" create table if not exists chat_sync_date " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " room_id text, " +
                " sync_dt text " +
                " ); ");
        database.execSQL(" create index if not exists chat_sync_date_index on "
                + " chat_sync_date (group_id, room_id); ");
        // size is integer while large_size is text, so the two sizes cannot be compared without
        // converting one of them.
        database.execSQL(" create table if not exists article_file " +
                " (  _id integer primary key autoincrement, " +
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
                " ); ");
        database.execSQL(" create index if not exists article_file_index on "
                + " article_file (group_id, party_id, article_id); ");
        database.execSQL(" create index if not exists article_file_index1 on "
                + " article_file (article_id, file_id); ");
        // read, read_reply and opened default to 0, while num_read and messaging_individual have
        // no default and read NULL until set. notices_index2 serves listing a board's notices by
        // category, and notices_index1 finds one notice. Neither is unique, so writing the same
        // notice_id twice leaves two rows.
        database.execSQL(" create table if not exists notices " +
                " (  _id integer primary key autoincrement, " +
                " notice_id text, " +
                " group_id text, " +
                " party_id text, " +
                " departments text, " +
                " target_departments text, " +
                " target_group_user_ids text, " +
                " creator_id text, " +
                " creator_name text, " +
                " creator_photo_thumb_url text, " +
                " sec_type text, " + // 2참조  "writed" (비밀글여부 ?),
                " sec_pw text, " + // 2참조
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
                " update_dt text, " + // 수정 시간 정보 발생시 게시물 saveReply에 따른 list 최상단 노출
                " prev_update_dt text, " + // 수정 바로 직전의 date 값 수정을 했는지 안했는지에 대한 문구 표출여부 판단
                " deleted integer, " +
                " is_my_good integer, " +
                " messaging_id text, " +
                " messaging_individual integer, " + // 메시징시 1:전체발송, 2: 개별발송으로 쓰인다
                " read integer default 0, " +
                " read_reply integer default 0, " +
                " category_id text, " + // 카테고리
                " important_dt text, " +
                " modify_dt text, " +
                " opened integer default 0, " +
                " preview_url text, " + // file preview 정보
                " num_read integer " +
                " ); ");
        database.execSQL(" create index if not exists notices_index on "
                + " notices (group_id, party_id); ");
        database.execSQL(" create index if not exists notices_index1 on "
                + " notices (group_id, party_id, notice_id); ");
        database.execSQL(" create index if not exists notices_index2 on "
                + " notices (group_id, party_id, category_id); ");
        database.execSQL(" create table if not exists notices_file " +
                " (  _id integer primary key autoincrement, " +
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
                " ); ");
        database.execSQL(" create index if not exists notices_file_index on "
                + " notices_file (group_id, party_id, notice_id); ");
        database.execSQL(" create index if not exists notices_file_index1 on "
                + " notices_file (notice_id, files_id); ");
        database.execSQL(" create table if not exists notices_good " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " notice_id text, " +
                " good_id text, " +
                " good_emoticon text " +
                " ); ");
        database.execSQL(" create index if not exists notices_good_index on "
                + " notices_good (group_id, party_id, notice_id); ");
        database.execSQL(" create index if not exists notices_good_index1 on "
                + " notices_good (notice_id, good_id); ");
        // freq_enabled and freq_type are text, so their codes come back as strings like "1" or
        // "2". freq_interval and the opt_ columns are integer. freq_interval_opt_day may be -1 for
        // the last day of the month, so it is not always a positive day number. alarms_ago and
        // alarms_time sit in the schedule row beside the separate schedule_alarm rows, and
        // members_id and members_state sit beside schedule_member in the same way. Nothing keeps
        // each pair in step.
        database.execSQL(" create table if not exists schedules " +
                " (  _id integer primary key autoincrement, " +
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
                " freq_enabled text, " +    // 1 반복없음, 2 반복일정
                " freq_type text, " +       // 1 daily, 2 weekly, 3 monthly, 4yearly
                " freq_interval integer, " +
                " freq_interval_opt_day integer, " + // 1 or -1 말일
                " freq_interval_opt_th integer, " + // -1
                " freq_interval_opt_dow text, " + // 수,토(1:일요일, 7:토요일 형식)
                " freq_end_opt_end_dt text, " + // 반복종료조건 : 특정 날짜
                " freq_end_opt_count integer, " + // 반복종료조건 : 특정 회수
                " reg_dt text, " +
                " update_dt text, " +
                " prev_update_dt text, " + // 수정 바로 직전의 date 값 수정을 했는지 안했는지에 대한 문구 표출여부 판단
                " deleted integer, " +
                " is_my_good integer, " + // 자신이 좋아요를 눌렀는지 여부
                " read integer default 0, " +
                " read_reply integer default 0, " +
                " creator_photo_thumb_url text, " +
                " important_dt text, " +
                " preview_url text, " + // file preview 정보
                " modify_dt text, " +
                " num_read integer " +
                " ); ");
        database.execSQL(" create index if not exists schedules_index on "
                + " schedules (group_id, party_id, schedule_id); ");
        database.execSQL(" create index if not exists schedules_index1 on "
                + " schedules (group_id, party_id); ");
        // state is text, so the codes in its comment are stored as the strings "1", "2", "5" and
        // "7" and read back with getString. In SQL, a comparison against a numeric literal still
        // matches, because SQLite applies the column's text affinity to the literal.
        database.execSQL(" create table if not exists schedule_member " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " schedule_id text, " +
                " member_id text, " +
                " state text " +  // 1 미확인 , 2 참석, 5 불참, 7참석변경
                " ); ");
        database.execSQL(" create index if not exists schedule_member_index on "
                + " schedule_member (group_id, party_id, schedule_id); ");
        database.execSQL(" create table if not exists schedule_alarm " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " schedule_id text, " +
                " ago text, " +
                " time text " +
                " ); ");
        database.execSQL(" create index if not exists schedule_alarm_index on "
                + " schedule_alarm (group_id, party_id, schedule_id); ");
        database.execSQL(" create table if not exists schedules_file " +
                " (  _id integer primary key autoincrement, " +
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
                " ); ");
        database.execSQL(" create index if not exists schedules_file_index on "
                + " schedules_file (group_id, party_id, schedule_id); ");
        database.execSQL(" create index if not exists schedules_file_index1 on "
                + " schedules_file (schedule_id, files_id); ");
        database.execSQL(" create table if not exists schedules_good " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " schedule_id text, " +
                " good_id text, " +
                " good_emoticon text " +
                " ); ");
        database.execSQL(" create index if not exists schedules_good_index on "
                + " schedules_good (group_id, party_id, schedule_id); ");
        database.execSQL(" create index if not exists schedules_good_index1 on "
                + " schedules_good (schedule_id, good_id); ");
        // deleted is text here but integer in notices and schedules, so code shared across the
        // three boards cannot assume one storage type. timelines_board_id_index serves listing a
        // single board's timeline.
        database.execSQL(" create table if not exists timelines " +
                " (  _id integer primary key autoincrement, " +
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
                " prev_update_dt text, " + // 수정 바로 직전의 date 값 수정을 했는지 안했는지에 대한 문구 표출여부 판단
                " deleted text, " +
                " is_my_good integer, " +
                " read integer default 0, " +
                " read_reply integer default 0, " +
                " board_id text, " +
                " creator_photo_thumb_url text, " +
                " important_dt text, " +
                " modify_dt text, " +
                " opened integer default 0, " +
                " preview_url text, " + // file preview 정보
                " num_read integer " +
                " ); ");
        database.execSQL(" create index if not exists timelines_index on "
                + " timelines (group_id, party_id); ");
        database.execSQL(" create index if not exists timelines_index1 on "
                + " timelines (group_id, party_id, timeline_id); ");
        database.execSQL(" create index if not exists timelines_board_id_index on "
                + " timelines (group_id, party_id, board_id); ");
        database.execSQL(" create table if not exists timelines_file " +
                " (  _id integer primary key autoincrement, " +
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
                " ); ");
        database.execSQL(" create index if not exists timelines_file_index on "
                + " timelines_file (group_id, party_id, timeline_id); ");
        database.execSQL(" create index if not exists timelines_file_index1 on "
                + " timelines_file (timeline_id, files_id); ");
        database.execSQL(" create table if not exists timelines_good " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " timeline_id text, " +
                " good_id text, " +
                " good_emoticon text " +
                " ); ");
        database.execSQL(" create index if not exists timelines_good_index on "
                + " timelines_good (group_id, party_id, timeline_id); ");
        database.execSQL(" create index if not exists timelines_good_index1 on "
                + " timelines_good (timeline_id, good_id); ");
        // A single row holds every sync stamp for one (group_id, party_id) pair. The pair is not
        // unique, so a second insert creates a second set of stamps instead of updating the first.
        database.execSQL(" create table if not exists party_group_sync_date " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " + // group_id 와 같으면 group 자체의 sync_dt 정보
                " notice_id text, " +
                " sync_dt text," +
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
                " ); ");
        database.execSQL(" create index if not exists party_group_sync_date_index on "
                + " party_group_sync_date (group_id, party_id); ");
        // file_id is unique, so each file has one row. A second insert with the same file_id fails
        // unless a replace or ignore strategy is used. SQLite's unique constraint still accepts
        // several rows whose file_id is NULL. download_file_info_index2 finds a row from the
        // numeric id handed out by DownloadManager. verified has no default, so it reads NULL
        // until set.
        database.execSQL(" create table if not exists download_file_info " +
                " (  _id integer primary key autoincrement, " +
                " file_id text unique, " +
                " download_id integer, " +  // Download Manager 에서 지정된 다운로드 ID
                " group_id text, " +
                " name text, " +
                " reg_dt text, " +
                " expire_dt text, " +
                " data_size text, " +
                " path text, " + // 다운 되어진 파일 path
                " local_lastmodified text, " +
                " verified integer " + // 다운로드 파일 verify여부
                " ); ");
        database.execSQL(" create index if not exists download_file_info_index on "
                + " download_file_info (file_id); ");
        database.execSQL(" create index if not exists download_file_info_index1 on "
                + " download_file_info (group_id, file_id); ");
        database.execSQL(" create index if not exists download_file_info_index2 on "
                + " download_file_info (download_id); ");
        // The reply row carries one set of file and map columns inline, and notices_reply_file
        // holds further file rows keyed by notice_reply_id. notice_reply_id is not unique, so a
        // reply written twice appears twice. schedule_reply and timeline_reply below share this
        // shape.
        database.execSQL(" create table if not exists notice_reply " +
                " (  _id integer primary key autoincrement, " +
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
                " files_width integer, " +          // width, height 값은 Image가 아닌 경우 0이므로 구분이 된다.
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
                " deleted integer, " +
                " preview_url text, " + // file preview 정보
                " emoticon text " +
                " ); ");
        database.execSQL(" create index if not exists notice_reply_index on "
                + " notice_reply (group_id, party_id, notice_id); ");
        database.execSQL(" create index if not exists notice_reply_index1 on "
                + " notice_reply (notice_id, notice_reply_id); ");

        database.execSQL(" create table if not exists notices_reply_file " +
                " (  _id integer primary key autoincrement, " +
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
                " ); ");
        database.execSQL(" create index if not exists notices_reply_file_index on "
                + " notices_reply_file (group_id, party_id, notice_id, notice_reply_id); ");
        database.execSQL(" create index if not exists notices_reply_file_index1 on "
                + " notices_reply_file (notice_reply_id, files_id); ");
        database.execSQL(" create table if not exists schedule_reply " +
                " (  _id integer primary key autoincrement, " +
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
                " files_width integer, " +          // width, height 값은 Image가 아닌 경우 0이므로 구분이 된다.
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
                " deleted integer, " +
                " preview_url text, " + // file preview 정보
                " emoticon text " +
                " ); ");
        database.execSQL(" create index if not exists schedule_reply_index on "
                + " schedule_reply (group_id, party_id, schedule_id); ");
        database.execSQL(" create index if not exists schedule_reply_index1 on "
                + " schedule_reply (schedule_id, schedule_reply_id); ");

        database.execSQL(" create table if not exists schedule_reply_file " +
                " (  _id integer primary key autoincrement, " +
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
                " ); ");
        database.execSQL(" create index if not exists schedule_reply_file_index on "
                + " schedule_reply_file (group_id, party_id, schedule_id, schedule_reply_id); ");
        database.execSQL(" create index if not exists schedule_reply_file_index1 on "
                + " schedule_reply_file (schedule_reply_id, files_id); ");
        database.execSQL(" create table if not exists timeline_reply " +
                " (  _id integer primary key autoincrement, " +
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
                " files_width integer, " +          // width, height 값은 Image가 아닌 경우 0이므로 구분이 된다.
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
                " deleted integer, " +
                " preview_url text, " + // file preview 정보
                " emoticon text " +
                " ); ");
        database.execSQL(" create index if not exists timeline_reply_index on "
                + " timeline_reply (group_id, party_id, timeline_id); ");
        database.execSQL(" create index if not exists timeline_reply_index1 on "
                + " timeline_reply (timeline_id, timeline_reply_id); ");

        database.execSQL(" create table if not exists timeline_reply_file " +
                " (  _id integer primary key autoincrement, " +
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
                " ); ");
        database.execSQL(" create index if not exists timeline_reply_file_index on "
                + " timeline_reply_file (group_id, party_id, timeline_id, timeline_reply_id); ");
        database.execSQL(" create index if not exists timeline_reply_file_index1 on "
                + " timeline_reply_file (timeline_reply_id, files_id); ");
        // The index serves lookups by tag, then by id within a tag.
        database.execSQL(" create table if not exists emoticon " +
                " (  _id integer primary key autoincrement, " +
                " emoticon_id text, " +
                " emoticon_tag text, " +
                " emoticon_xh_url text, " +
                " emoticon_xhx2_url text, " +
                " emoticon_xhx3_url text, " +
                " emoticon_update_dt text " +
                " );");
        database.execSQL(" create index if not exists emoticon_index on "
                + "emoticon (emoticon_tag, emoticon_id);");
        // All three indexes lead with (group_id, party_id). index1 and index2 then filter by
        // board_type before category_id or board_id, so a query must also fix board_type to use
        // the fourth column. deleted is text.
        database.execSQL(" create table if not exists party_news " +
                " (  _id integer primary key autoincrement, " +
                " article_id text, " +
                " board_id text, " +
                " group_id text, " +
                " party_id text, " +
                " category_id text, " +
                " important_dt text, " +
                " opened integer, " +
                " creator_id text, " +
                " creator_name text, " +
                " creator_photo_thumb_url text, " +

                " title text, " +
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

                " board_type text, " +  // 게시판 타입 schedule / article / 미설정CHATROOM,

                " sec_type text, " +
                " sec_pw text " +
                " ); ");
        database.execSQL(" create index if not exists party_news_index on"
                + " party_news (group_id, party_id, article_id); ");
        database.execSQL(" create index if not exists party_news_index1 on"
                + " party_news (group_id, party_id, board_type, category_id); ");
        database.execSQL(" create index if not exists party_news_index2 on"
                + " party_news (group_id, party_id, board_type, board_id); ");
        database.execSQL(" create table if not exists group_party_news_sync_dt " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " sync_dt text " +
                " ); ");
        database.execSQL(" create index if not exists group_party_news_sync_dt_index on "
                + " group_party_news_sync_dt (group_id); ");
        // group_user_count is text, so "10" sorts before "9" unless it is cast. children_id and
        // children_name sit inline in the row as well as in department_children, and no trigger
        // keeps the two in step. _order has no default here, unlike category, so unordered rows
        // read NULL and sort ahead of every number in ascending order.
        database.execSQL(" create table if not exists department " +
                " (  _id integer primary key autoincrement, " +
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
                " ); ");
        database.execSQL(" create index if not exists department_index on "
                + " department (group_id, department_id); ");
        database.execSQL(" create table if not exists department_children " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " department_id text, " +
                " children_id text, " +
                " children_name text " +
                " ); ");
        database.execSQL(" create index if not exists department_children_index on "
                + " department_children (group_id, department_id); ");
        database.execSQL(" create index if not exists department_children_index1 on "
                + " department_children (department_id, children_id); ");
        // This table has the same columns as department, but its index leads with (group_id,
        // creator_id) rather than department_id. A lookup by department_id alone therefore has no
        // index to use.
        database.execSQL(" create table if not exists department_sub " +
                " (  _id integer primary key autoincrement, " +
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
                " ); ");
        database.execSQL(" create index if not exists department_sub_index on "
                + " department_sub (group_id, creator_id); ");
        database.execSQL(" create table if not exists department_children_sub " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " department_id text, " +
                " children_id text, " +
                " children_name text " +
                " ); ");
        database.execSQL(" create index if not exists department_children_sub_index on "
                + " department_children_sub (group_id, department_id); ");
        database.execSQL(" create index if not exists department_children_sub_index1 on "
                + " department_children_sub (department_id, children_id); ");
        // name_sync_dt and sync_dt are tracked separately, so department names can be refreshed
        // apart from the department tree.
        database.execSQL(" create table if not exists department_sync_date " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " name_sync_dt text, " +
                " sync_dt text " +
                " ); ");
        database.execSQL(" create index if not exists department_sync_date_index on "
                + " department_sync_date (group_id); ");
        database.execSQL(" create table if not exists unknown_account " +
                " (  _id integer primary key autoincrement, " +
                " account_id text unique " +
                " );");
        // This index is built on the account table, not on unknown_account, so account must
        // already exist when this line runs. Otherwise SQLite rejects the statement, execSQL
        // throws, and the rest of the method is skipped. unknown_account needs no separate index
        // for account_id because its unique constraint already creates one.
        database.execSQL(" create index if not exists unknown_account_index on "
                + " account (account_id);");
        // new_flag has no default, so a row inserted without it reads NULL, which is neither of
        // the two values in its comment. favorite defaults to 0. local_contact_index1 serves
        // lookups by phone_num alone, which local_contact_index cannot do because it leads with
        // contact_id.
        database.execSQL(" create table if not exists local_contact " +
                " (  _id integer primary key autoincrement, " +
                " contact_id text, " +
                " phone_num text, " +
                " name text, " +
                " half_lower_name text, " +
                " type integer, " +             // 0: take out, 1: conn sync, 2: A:C sync, 3: local email sync, 4: recommend friend
                " new_flag integer, " +         // 0: non-new flag, 1: new flag
                " favorite integer default 0, " +
                " update_dt text " +
                " ); ");
        database.execSQL(" create index if not exists local_contact_index on "
                + " local_contact (contact_id, phone_num); ");
        database.execSQL(" create index if not exists local_contact_index1 on "
                + " local_contact (phone_num); ");
        // _order defaults to 0, so categories inserted without an order all tie and come back in
        // no fixed order among themselves. deleted and no_push also default to 0.
        database.execSQL(" create table if not exists category " +
                " (  _id integer primary key autoincrement, " +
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
                " ); ");
        database.execSQL(" create index if not exists category_index on "
                + " category (group_id, party_id, category_id); ");
        // message_index_job_id leads with message_id and serves finding a message by id with its
        // job. read defaults to 0, while deleted and individual have no default.
        database.execSQL(" create table if not exists message " +
                " (  _id integer primary key autoincrement, " +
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
                " ); ");
        database.execSQL(" create index if not exists message_index on "
                + " message (group_id, party_id, message_id); ");
        database.execSQL(" create index if not exists message_index_job_id on "
                + " message (message_id, job_id); ");
        database.execSQL(" create table if not exists message_file " +
                " (  _id integer primary key autoincrement, " +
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
                " ); ");
        database.execSQL(" create index if not exists message_file_index on "
                + " message_file (group_id, party_id, message_id); ");
        database.execSQL(" create index if not exists message_file_index1 on "
                + " message_file (message_id, files_id); ");
        // The blinded_* columns sit in the comment row and repeat the fields of the blinded table,
        // with no link between them. The index leads with group, party and notice before
        // notice_reply_id, so it finds all comments under one reply of one notice. index1 serves
        // the same reply without those outer ids. schedule_comment and timeline_comment below
        // follow the same layout.
        database.execSQL(" create table if not exists notice_comment " +
                " (  _id integer primary key autoincrement, " +

                " notice_reply_id text , " + // 0 인 경우 최상위 부모 정보가 아님
                " notice_comment_id text , " +
                " group_id text, " +
                " party_id text, " +
                " notice_id text, " +
                " creator_id text, " +
                " creator_name text, " +
                " creator_photo_thumb_url text, " +

                " blinded_who text, " + // created/replay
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
                " files_width integer, " +          // width, height 값은 Image가 아닌 경우 0이므로 구분이 된다.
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
                " preview_url text, " + // file preview 정보
                " deleted integer " +
                " ); ");
        database.execSQL(" create index if not exists notice_comment_index on "
                + " notice_comment (group_id, party_id, notice_id, notice_reply_id); ");
        database.execSQL(" create index if not exists notice_comment_index1 on "
                + " notice_comment (notice_reply_id, notice_comment_id); ");
        database.execSQL(" create table if not exists notice_comment_file " +
                " (  _id integer primary key autoincrement, " +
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
                " ); ");
        database.execSQL(" create index if not exists notice_comment_file_index on "
                + " notice_comment_file (group_id, party_id, notice_id, notice_reply_id, notice_comment_id); ");
        database.execSQL(" create index if not exists notice_comment_file_index1 on "
                + " notice_comment_file (notice_comment_id, files_id); ");
        database.execSQL(" create table if not exists schedule_comment " +
                " (  _id integer primary key autoincrement, " +

                " schedule_reply_id text , " + // 0 인 경우 최상위 부모 정보가 아님
                " schedule_comment_id text , " +
                " group_id text, " +
                " party_id text, " +
                " schedule_id text, " +
                " creator_id text, " +
                " creator_name text, " +
                " creator_photo_thumb_url text, " +

                " blinded_who text, " + // created/replay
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
                " files_width integer, " +          // width, height 값은 Image가 아닌 경우 0이므로 구분이 된다.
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
                " preview_url text, " + // file preview 정보
                " deleted integer " +
                " ); ");
        database.execSQL(" create index if not exists schedule_comment_index on "
                + " schedule_comment (group_id, party_id, schedule_id, schedule_reply_id); ");
        database.execSQL(" create index if not exists schedule_comment_index1 on "
                + " schedule_comment (schedule_reply_id, schedule_comment_id); ");
        database.execSQL(" create table if not exists schedule_comment_file " +
                " (  _id integer primary key autoincrement, " +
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
                " ); ");
        database.execSQL(" create index if not exists schedule_comment_file_index on "
                + " schedule_comment_file (group_id, party_id, schedule_id, schedule_reply_id, schedule_comment_id); ");
        database.execSQL(" create index if not exists schedule_comment_file_index1 on "
                + " schedule_comment_file (schedule_comment_id, files_id); ");
        database.execSQL(" create table if not exists timeline_comment " +
                " (  _id integer primary key autoincrement, " +

                " timeline_reply_id text , " + // 0 인 경우 최상위 부모 정보가 아님
                " timeline_comment_id text , " +
                " group_id text, " +
                " party_id text, " +
                " timeline_id text, " +
                " creator_id text, " +
                " creator_name text, " +
                " creator_photo_thumb_url text, " +

                " blinded_who text, " + // created/replay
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
                " files_width integer, " +          // width, height 값은 Image가 아닌 경우 0이므로 구분이 된다.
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
                " preview_url text, " + // file preview 정보
                " deleted integer " +
                " ); ");
        database.execSQL(" create index if not exists timeline_comment_index on "
                + " timeline_comment (group_id, party_id, timeline_id, timeline_reply_id); ");
        database.execSQL(" create index if not exists timeline_comment_index1 on "
                + " timeline_comment (timeline_reply_id, timeline_comment_id); ");
        database.execSQL(" create table if not exists timeline_comment_file " +
                " (  _id integer primary key autoincrement, " +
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
                " ); ");
        database.execSQL(" create index if not exists timeline_comment_file_index on "
                + " timeline_comment_file (group_id, party_id, timeline_id, timeline_reply_id, timeline_comment_id); ");
        database.execSQL(" create index if not exists timeline_comment_file_index1 on "
                + " timeline_comment_file (timeline_comment_id, files_id); ");
        database.execSQL(" create table if not exists blinded " +
                " (  _id integer primary key autoincrement, " +

                " board_id text, " +
                " group_id text, " +
                " party_id text, " +
                " who text, " + // created/replay
                " account_id text, " +
                " memo text, " +
                " dt text " +
                " ); ");
        database.execSQL(" create index if not exists blinded_index on "
                + " blinded (group_id, party_id); ");
        database.execSQL(" create index if not exists blinded_index1 on "
                + " blinded (board_id); ");
        // pre_user_policy_shown_org defaults to 0, the "none" value in its comment. group_id is
        // not unique.
        database.execSQL(" create table if not exists shown_org " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " pre_user_policy_shown_org integer default 0 " +  // 조직 개인 정보 약관 사용 여부   0:none, 1: 해당사항없음, 2: 추가체크
                " );");
        database.execSQL(" create index if not exists shown_org_index on "
                + " shown_org (group_id); ");
        database.execSQL(" create table if not exists group_show_department " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " department_id text " +   // 부서 검색 허용 리스트
                " );");
        database.execSQL(" create index if not exists group_show_department_index on "
                + " group_show_department (group_id);");
        // With version 34 or higher, nothing in this method creates or drops
        // oiphone_contact_favorite, so a table that already exists from an earlier run stays as it
        // is. The hidden and block tables below are created whatever the version.
        if (version < 34) {
            // the favorite table is only created for schema versions below 34
            database.execSQL(" create table if not exists oiphone_contact_favorite " +
                    " (  _id integer primary key autoincrement, " +
                    " phone_number text " +
                    " );");
            database.execSQL(" create index if not exists oiphone_contact_favorite_index on "
                    + " oiphone_contact_favorite (phone_number);");
        }
        database.execSQL(" create table if not exists oiphone_contact_hidden " +
                " (  _id integer primary key autoincrement, " +
                " phone_number text " +
                " );");
        database.execSQL(" create index if not exists oiphone_contact_hidden_index on "
                + " oiphone_contact_hidden (phone_number);");
        database.execSQL(" create table if not exists oiphone_contact_block " +
                " (  _id integer primary key autoincrement, " +
                " phone_number text " +
                " );");
        database.execSQL(" create index if not exists oiphone_contact_block_index on "
                + " oiphone_contact_block (phone_number);");
        // The user counts here are text, while the matching usage_user_* columns in _group are
        // integer. Text ordering puts "10" before "9", so numeric comparisons need a cast or
        // conversion first.
        database.execSQL(" create table if not exists group_usage " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " group_usage_id text, " +
                " group_usage_ref_id text, " +
                " group_usage_cash_free text, " +  // 조직 충전비 free
                " group_usage_cash_paid text, " +  // 조직 충전비 paid
                " group_usage_user_free text, " +   // free user 수
                " group_usage_user_paid text, " +   // paid user 수
                " group_usage_update_dt text " +
                " );");
        database.execSQL(" create index if not exists group_usage_index on "
                + " group_usage (group_id, group_usage_id);");
        // oicall_phone_e164 and sync_dt sit together, so the number and its sync stamp are written
        // as one row per group.
        database.execSQL(" create table if not exists group_oicall_data " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " oicall_phone_e164 text, " +  // 조직에서 사용하는 oicall phone 번호
                " sync_dt text " +  // oicall 동기화 date
                " );");
        database.execSQL(" create index if not exists group_oicall_data_index on "
                + " group_oicall_data (group_id);");
        // As its comment defines it, senders_is_mobi is 0 when the sending phone is a smartphone
        // and 1 otherwise, so it must not be read as a plain "is mobile" flag. The three capacity
        // flags and senders_base default to 0. The index leads with group_id and then
        // senders_phone_e164, so it serves finding a sender by phone number within a group.
        database.execSQL(" create table if not exists group_oicall_senders " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " senders_id text, " +                      // id
                " senders_base integer default 0, " +        // 0(일반) 1(기본)
                " senders_name text, " +                    // 발신자 이름
                " senders_is_mobi integer default 0, " +      // SMS 발신 타입일 때 SMS를 보내는 전화번호가 스마트폰이나 안드로이드 폰일 때 0 아니면 1
                " senders_phone_e164 text, " +              // 발신하는 전화번호 (SMS, ARS)
                " senders_auth_type text, " +               // 발신자 인증타입 NONE, CALL(Admin 발신자 추가시 전화인증번호 필요), DONE
                " senders_auth_dt text, " +                 // 발신자 인증타입 변경날짜
                " senders_capacity_sms integer default 0, " +     // SMS 발신 기능 지원
                " senders_capacity_ars integer default 0, " +     // ARS 발신 기능 지원
                " senders_capacity_oicall integer default 0 " +   // OICALL 발신 기능 지원
                " );");
        database.execSQL(" create index if not exists group_oicall_senders_index on "
                + " group_oicall_senders (group_id, senders_phone_e164);");
        database.execSQL(" create table if not exists group_oicall_senders_sync_dt " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " sync_dt text " +
                " );");
        database.execSQL(" create index if not exists group_oicall_senders_sync_dt_index on "
                + " group_oicall_senders_sync_dt (group_id);");
        // oicall_log_req_result_code is text, so a success check compares against the string
        // "200". The call result state is also text, and per its comment a "200" code can still
        // pair with FAIL or RES_TIMEOUT, so both columns decide the outcome.
        // oicall_log_req_time_out_type is a code, 1 for 30 seconds and 2 for 60, stored beside
        // oicall_log_req_time_out_sec. total_count repeats in every row of a page.
        database.execSQL(" create table if not exists group_oicall_log " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " total_count integer, " +                 // 내역이 존재하는 앞뒤 페이지가 존재하는 지 파악하기 위해서.
                " oicall_log_id text, " +                  // 내역의 id (oicall_sender_log_id와 동일)
                " oicall_log_tran_id text, " +             // 내역의 tran id
                " oicall_log_target_id text, " +           // 수신자의 전화번호
                " oicall_log_call_type integer, " +        // 1: 대리전화 사용, 2: 베스트전화 사용
                " oicall_log_caller_account_id text, " +   // 발신 요청자 account id
                " oicall_log_caller_name text, " +         // 발신 요청자 이름
                " oicall_log_delegator_name text, " +      // 대리발송자 이름
                " oicall_log_delegator_phone_e164 text, " +// 대리발송 전화번호
                " oicall_log_receiver_account_id text, " + // 수신자의 account id
                " oicall_log_receiver_name text, " +       // 수신자 이름
                " oicall_log_receiver_phone_e164 text, " + // 수신자 전화번호
                " oicall_log_req_time_out_type integer, " + // 호출시 Timeout값 (1: 호출타임아웃 30초, 2: 호출 타임아웃 60초 (디폴트))
                " oicall_log_req_time_out_sec integer, " + // 호출시 Timeout값
                " oicall_log_req_result_code text, " +     // 200이면 결과 코드가 온 것임 ('200': 성공, '4xx': 실패)
                " oicall_log_call_result_state text, " +   // 호출 상태값(code값과 다름, state 값만 봐서는 200성공이더라도 해당 값이 FAIL이거나 RES_TIMEOUT이면 발송 진행 안됨, '에러': 없음, '성공(1)': SUCCESS, '성공이지만 실패(2)': FAIL, '에러(3)': ERROR 4(하지만 SUCCESS) 응답기계 5(하지만 FSUCCESS) 응답후 종료 7 호출취소 (요청만 실패), '응답없음(4)': RES_TIMEOUT (응답자가 있었으나 응답 안함), '시도실패(5)': TRY_FAIL (응답자가 없어서 타임아웃즉 응답자가 접속하지 않은 상태로 처리 불가)
                " oicall_log_call_result_start_dt text, " +// 호출 시작 시간
                " oicall_log_call_result_caller_code text, " +// 호출자 코드
                " oicall_log_call_result_caller_call_time_sec integer, " +// 호출자 호출 시간
                " oicall_log_call_result_caller_use_time_sec integer, " +// 호출자 사용 시간
                " oicall_log_call_result_receiver_code text, " +// 응답자 코드
                " oicall_log_call_result_receiver_call_time_sec integer, " +// 응답자 호출 시간
                " oicall_log_call_result_receiver_use_time_sec integer, " +// 응답자 사용 시간
                " oicall_log_reg_dt text, " +
                " oicall_log_view_time_sec integer " +
                " );");
        database.execSQL(" create index if not exists group_oicall_log_index on "
                + " group_oicall_log (group_id, oicall_log_id);");
        database.execSQL(" create table if not exists group_oicall_reg_phone_number " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " phone_number text, " +   // 발송 전화번호 등록 번호 리스트
                " reg_name text " +
                " );");
        database.execSQL(" create index if not exists group_oicall_reg_phone_number_index on "
                + " group_oicall_reg_phone_number (group_id);");
        // date_of_day is an eight-character yyyyMMdd string. Strings of that form sort in the same
        // order as the days they name, so text comparison works for ranges. view_time holds
        // seconds deducted. Summing it over one day's rows gives that day's total: rows of 30 and
        // 45 give 75 seconds. The index covers (group_id, date), not date_of_day, so grouping by
        // date_of_day scans all of a group's rows.
        database.execSQL(" create table if not exists group_oicall_usage_history " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " date text, " +   // 차감된 초(sec)에 대한 날자
                " date_of_day text, " + // date에 대한 yyyyMMdd 형태의 문자열
                " reg_dt text, " + // 차감된 날자
                " view_time integer " + // 차감된 초(sec)
                " );");
        database.execSQL(" create index if not exists group_oicall_usage_history_index on "
                + " group_oicall_usage_history (group_id, date);");
        // board_id is unique, so each board appears once. A plain second insert fails, while a
        // replace deletes the old row and assigns a new _id. opened and deleted have no default
        // and read NULL until set.
        database.execSQL("create table if not exists board " +
                " (  _id integer primary key autoincrement, " +
                " board_id text unique, " +
                " group_id text, " +
                " type text, " +      // 게시판 타입은 공지(boardNotice), 일정(boardSchedule), 타임라인(boardTimeline), 보안타임라인(boardTimelineWithSec) 다.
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
                " opened integer, " +   // 검색에 노출 현황 여부
                " _order integer, " +
                " reg_dt text, " +
                " update_dt text, " +
                " deleted integer " +
                " );"
        );
        database.execSQL("create index if not exists board_index on "
                + " board (group_id, board_id); ");
        // Each row shares one board with one department, so a board shared with three departments
        // has three rows. The two indexes serve the two directions: departments of a board, and
        // boards of a department.
        database.execSQL("create table if not exists board_share " +
                " (  _id integer primary key autoincrement, " +
                " board_id text, " +
                " group_id text, " +
                " department_id text " + // 부서 아이디
                " );"
        );
        database.execSQL("create index if not exists board_share_index on "
                + " board_share (group_id, board_id); ");
        database.execSQL("create index if not exists board_share_depart_index on "
                + " board_share (group_id, department_id); ");
        // Each row names one admin of one board. The index serves both listing a board's admins
        // and checking one user against it.
        database.execSQL("create table if not exists board_admin " +
                " (  _id integer primary key autoincrement, " +
                " board_id text, " +
                " group_id text, " +
                " group_user_id text, " +
                " account_id text " +
                " );"
        );
        database.execSQL("create index if not exists board_admin_index on "
                + " board_admin (group_id, board_id, group_user_id); ");
        database.execSQL("create table if not exists board_sync_dt " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " sync_dt text " +
                " );"
        );
        database.execSQL("create index if not exists board_sync_dt_index on "
                + " board_sync_dt (group_id); ");
        database.execSQL(" create table if not exists group_oicall_select_representative " +
                " (  _id integer primary key autoincrement, " +
                " group_id text " +
                " );");
        database.execSQL(" create index if not exists group_oicall_select_representative_index on "
                + " group_oicall_select_representative (group_id);");
        // Holds one total count per group, without a unique constraint on group_id.
        database.execSQL(" create table if not exists group_department_user_total_count " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " + // 그룹ID
                " group_user_total_count integer " + // 조직 총 사용자 수
                " );");
        database.execSQL(" create index if not exists group_department_user_total_count_index on "
                + " group_department_user_total_count (group_id);");
        database.execSQL(" create table if not exists group_emoticon_packs " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " emoticon_pack text " +   // 이모티콘
                " );");
        database.execSQL(" create index if not exists group_emoticon_packs_index on "
                + " group_emoticon_packs (group_id);");
        database.execSQL(" create table if not exists invalid_emoticon " +
                " (  _id integer primary key autoincrement, " +
                " emoticon_tag text " +   // 이모티콘
                " );");
        database.execSQL(" create index if not exists invalid_emoticon_index on "
                + " invalid_emoticon (emoticon_tag);");
        database.execSQL(" create table if not exists emoticon " +
                " (  _id integer primary key autoincrement, " +
                " emoticon_id text, " +
                " emoticon_tag text, " +
                " emoticon_xh_url text, " +
                " emoticon_xhx2_url text, " +
                " emoticon_xhx3_url text, " +
                " emoticon_update_dt text " +
                " );");
        database.execSQL(" create index if not exists emoticon_index on "
                + "emoticon (emoticon_tag, emoticon_id);");
        // These three calls target the account table, which this method never creates. Like the
        // index above, they depend on account existing before createTables runs. Because they come
        // after most of the create statements, a throw from one of them leaves every table above
        // already created while the ones below are not.
        addColumnInTable(database, "account", "real_name", " text ");
        addColumnInTable(database, "account", "capacity_live_chat", " integer default 0 ");
        addColumnInTable(database, "account", "pw_exist", " integer default 0 ");
        // repeat is an integer flag, and begin_date and end_date are text, so range checks depend
        // on both sharing one sortable format.
        database.execSQL(" create table if not exists holiday_table " +
                " (  _id integer primary key autoincrement, " +
                " holiday_table_id text, " +
                " region_code text, " +
                " repeat integer, " + // 매년 반복 여부
                " name text, " +
                " lower_name text, " +
                " begin_date text, " +
                " end_date text, " +
                " deleted integer, " +
                " reg_dt text, " +
                " update_dt text " +
                " ); ");
        database.execSQL(" create index if not exists holiday_table_index on "
                + "holiday_table (holiday_table_id) ");
        database.execSQL(" create table if not exists holiday_table_sync_dt " +
                " (  _id integer primary key autoincrement, " +
                " sync_dt text " +
                " ); ");
        database.execSQL(" create table if not exists _map " +
                " (  _id integer primary key autoincrement, " +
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
                " ); ");
        database.execSQL(" create index if not exists _map_index on _map "
                + "(group_id, party_id, article_id) ");
        database.execSQL(" create index if not exists _map_index1 on _map "
                + "(article_id) ");
        // account_id is unique, so each account has one row and a plain second insert fails. The
        // latitude and longitude columns are text, so range or distance queries need a cast first.
        // mileage is also text. The separate index on account_id repeats the unique constraint's
        // own index.
        database.execSQL(" create table if not exists oidriver " +
                " (  _id integer primary key autoincrement, " +
                " account_id text unique, " +
                " enabled integer, " + // 대리 기사
                " mileage text, " +    // 마일리지
                " center text, " +
                " address text, " +
                " poi_area_1 text, " +
                " poi_area_2 text, " +
                " poi_area_3 text, " +
                " poi_area_4 text, " +
                " poi_poi text, " +
                " poi_lat text, " +
                " poi_lng text " +
                " ); ");
        database.execSQL(" create index if not exists oidriver_index on oidriver "
                + "(account_id) ");
        database.execSQL(" create table if not exists oidriver_phone " +
                " (  _id integer primary key autoincrement, " +
                " account_id text, " +
                " is_default integer, " + // 기본 전화번호
                " e164 text, " +
                " name text " +
                " ); ");
        database.execSQL(" create index if not exists oidriver_phone_index on oidriver_phone "
                + "(account_id, e164) ");
        // account_id is unique here as well, so one start point is kept per account, and a second
        // plain insert for the same account fails.
        database.execSQL(" create table if not exists oidriver_last_start " +
                " (  _id integer primary key autoincrement, " +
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
                " ); ");
        // value is text, and state holds NORMAL or CHANGED as text. The index leads with
        // exchange_id, so it does not serve listing by requester_id alone.
        database.execSQL(" create table if not exists exchange " +
                " (  _id integer primary key autoincrement, " +
                " exchange_id text, " +
                " type text, " +
                " requester_id text, " +
                " requester_name text, " +
                " mobi_e164 text, " +
                " value text, " +
                " bank_num text, " +
                " bank_name text, " +
                " bank_account_name text, " +
                " state text, " + // NORMAL, CHANGED
                " reason text, " +
                " changer_id text, " +
                " changer_name text, " +
                " update_dt text, " +
                " reg_dt text " +
                " ); ");
        database.execSQL(" create index if not exists exchange_index on exchange "
                + "(exchange_id, requester_id) ");
        database.execSQL(" create table if not exists oidriver_caller " +
                " (  _id integer primary key autoincrement, " +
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
                " ); ");
        database.execSQL(" create index if not exists oidriver_caller_index on oidriver_caller "
                + "(oidriver_caller_id) ");
        // The index serves employee_id lookups with company_id. It does not serve chapter_id
        // lookups.
        database.execSQL(" create table if not exists employee " +
                " (  _id integer primary key autoincrement, " +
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
                " ); ");
        database.execSQL(" create index if not exists employee_index on employee "
                + "(employee_id, company_id) ");
        database.execSQL(" create table if not exists oidriver_area " +
                " (  _id integer primary key autoincrement, " +
                " oidriver_area_id text, " +
                " is_b2c integer, " +
                " company_id text, " +
                " code text, " +
                " name text, " +
                " update_dt text, " +
                " reg_dt text " +
                " ); ");
        database.execSQL(" create index if not exists oidriver_area_index on oidriver_area "
                + "(oidriver_area_id) ");
        database.execSQL(" create table if not exists driver " +
                " (  _id integer primary key autoincrement, " +
                " oidriver_area_id text, " +
                " phone_e164 text, " +
                " name text " +
                " ); ");
        database.execSQL(" create index if not exists driver_index on driver "
                + "(oidriver_area_id) ");
        // charge, use and remainder values are text, so adding or comparing them needs numeric
        // conversion first. type holds USE, FREE or EXCHANGE as text.
        database.execSQL(" create table if not exists usage_mileage_log " +
                " (  _id integer primary key autoincrement, " +
                " usage_mileage_log_id text, " +
                " account_id text, " +
                " type text, " + // USE, FREE, EXCHANGE
                " charge_value text, " +
                " charge_ref_id text, " +
                " use_value text, " +
                " use_ref_id text, " +
                " remainder text, " +
                " reg_dt text " +
                " ); ");
        database.execSQL(" create index if not exists usage_mileage_log_index on usage_mileage_log "
                + "(usage_mileage_log_id) ");
        // The only index is on reg_dt, which serves time-ordered listing. Lookups by
        // oidriver_call_log_id have no index and scan the table.
        database.execSQL(" create table if not exists oidriver_call_log " +
                " (  _id integer primary key autoincrement, " +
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
                " ); ");
        database.execSQL(" create index if not exists oidriver_call_log_index on oidriver_call_log "
                + "(reg_dt) ");
        // One account may have several rows per group. group_user's parking_phone_extend_car_count
        // defaults to 0, and that count is not derived from this table by any trigger.
        database.execSQL(" create table if not exists extend_car " +
                " (  _id integer primary key autoincrement, " +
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
                " ); ");
        database.execSQL(" create index if not exists extend_car_index on extend_car "
                + "(group_id, account_id) ");
        database.execSQL(" create table if not exists del_last_chat_id " +
                " (  _id integer primary key autoincrement, " +
                " group_id text, " +
                " room_id text, " +
                " chat_id text " +
                " ); ");
        database.execSQL(" create index if not exists del_last_chat_id_index on "
                + "del_last_chat_id (group_id, room_id) ");
    }

}
