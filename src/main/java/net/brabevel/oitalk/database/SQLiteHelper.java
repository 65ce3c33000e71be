package net.brabevel.oitalk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

/*
 * Opens the app database, creates its tables and indexes, and adds columns to existing tables.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    private static final boolean enabled = true;

    /**
     * Holds the handle opened by the one-argument constructor. It stays null for instances built
     * with the four-argument constructor, which never opens the database itself.
     */
    private SQLiteDatabase database = null;

    public SQLiteHelper(Context context) {
        // Every instance built this way shares the file name and version 82. SQLiteOpenHelper
        // compares 82 with the version stored in the file to decide whether to create, upgrade or
        // just open it. Raising this number is what makes existing installs go through the upgrade
        // path.
        this(context, "OiTalk.db", null, 82);
        // The database is opened inside the constructor. If the file does not exist,
        // SQLiteOpenHelper creates it. If the file's stored version is below 82, the helper runs
        // its upgrade hook. Both happen before this constructor returns, so it does disk I/O on
        // the constructing thread. An open failure surfaces as an exception from the constructor
        // itself.
        database = getWritableDatabase();
    }

    /**
     * This constructor only records the name, factory and version; no file is created or opened
     * until getWritableDatabase or getReadableDatabase is called. A null name gives an in-memory
     * database, per SQLiteOpenHelper.
     */
    public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Creates every table and index; the account, cert and group_user tables only when {@code account} is true.
     */
    private void createTables(SQLiteDatabase database, boolean account) {
        // Everything after this block runs whatever the flag is. Passing false still creates all
        // the other tables but leaves account, cert and group_user alone. Every statement uses if
        // not exists, so calling this on a database that already has these objects is harmless. An
        // existing table keeps its old column list, though, so columns added to a create statement
        // here reach old databases only through addColumnInTable. Statements run one by one. If
        // one throws, the rest are skipped, and the ones already run stay in place unless a
        // caller's transaction is rolled back. Every table uses autoincrement, so a deleted row's
        // _id is never handed out again; SQLite records the highest value in sqlite_sequence.
        if ( account ) {
        /*
            ** account
            1개 row, 사용자 정보
         */
            database.execSQL(" create table if not exists account ( " +
                    " _id integer primary key autoincrement, " +
                    " account_id text unique, " +

                    " email text, " +
                    " name text, " +
                    " real_name text, " +
                    " lower_name text, " +
                    " mobi_phone text, " +
                    " mobi_e164 text, " +
                    " home_post_code text, " +
                    " home_addr text, "+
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
                    " capacity_chat integer, " +              // 채팅 사용량
                    " capacity_secret_chat integer, " +       // 보안 채팅 사용량
                    " capacity_live_chat integer default 0, " + //라이브채팅 사용량
                    " noti_dt text, " +
                    " news_dt text, " +
                    " conn_dt text, " +
                    " sms_dt text, " +
                    " reg_dt text, " +
                    " update_dt text, " +
                    " pw_exist integer default 0"+
                    " );");
            // account_id is unique, so SQLite already keeps an automatic index on it alone. A
            // second row with the same account_id is rejected unless the insert uses a replace
            // rule; replace deletes the old row and inserts a new one with a new _id. NULL
            // account_ids never conflict with each other. This composite index serves lookups on
            // account_id, or on account_id and email together. It does not serve email alone,
            // because only a leading run of the listed columns is usable.
            database.execSQL(" create index if not exists account_index on account (account_id, email);");

        /*
            ** cert
            1개 row, 본인인증
         */
            database.execSQL(" create table if not exists cert ( " +
                    " _id integer primary key autoincrement, " +
                    " account_id text, " +
                    " org_type text, " +// 인증 서비스 사업자 고유 ID
                    " enc_msg text, " + // 결과값을 수신한 암호화 데이터
                    " cert_num text, " +// 휴대폰결과-인증번호
                    " date text, " +    // 휴대폰결과-요청일시
                    " ci text, " +      // 휴대폰결과-CI
                    " di text, " +      // 휴대폰결과-DI
                    " tel_no text, " +  // 휴대폰결과-전화번호
                    " tel_com_cd text, "+ // 휴대폰결과-통신사
                    " birthday text, " +// 개인정보-생년월일
                    " nation text, "+   // 개인정보-내외국인
                    " sex text, " +     // 개인정보-성별
                    " name text, " +    // 개인정보-성명
                    " result text, "+   // 개인정보-N외국인정보없음 ,F미성년, M만14세미만
                    " cert_met text, " + // 인증수단
                    " ip text, " +       // 접속자IP
                    " m_name text, " +  // 법정대리인-성명
                    " m_birthDay text, "+ // 법정대리인-생년월일
                    " m_gender text, " +  // 법정대리인-성별
                    " plus_info text" +   // 추가정보
                    " );");
            // Only the block comment limits cert to one row; the schema accepts any number of rows
            // per account_id. Writers that want a single row must update or delete the old one
            // themselves, and this index makes finding it by account_id cheap.
            database.execSQL(" create index if not exists cert_index on cert (account_id);");

        /*
            ** group_user
            n개 row, 가입한 그룹; account_id에 _id를 의존하지 않음
         */
            database.execSQL( " create table if not exists group_user ( " +
                    " _id integer primary key autoincrement, " +
                    " group_user_id text unique, " +                  // 가입한 그룹의 멤버 단위 고유번호
                    " group_id text, " +
                    " account_id text, " +
                    " is_guest integer default 0, " +                 // 비회원 (이메일 등록 안함)
                    " reg_no text, "+                                 // 회원등록번호
                    " level text, " +                                 // 회원직급
                    " etc0 text, "+                                   // 기타항목 1
                    " etc1 text, " +                                  // 기타항목 2
                    " etc2 text, "+                                   // 기타항목 3
                    " email text, " +                                 // 이메일
                    " name text, " +                                  // 회원명
                    " lower_name text, " +                            // 초성 회원명
                    " mobi_phone text, " +                            // 휴대전화 번호
                    " mobi_e164 text, " +                             // 휴대전화 E.164 번호
                    " home_post_code text, " +                        // 홈우편번호
                    " home_addr text, " +                             // 집주소
                    " birthday_luna integer, " +                      // 생일 음력
                    " birthday_year text, " +                         // 생일 년
                    " birthday_month text, "+                         // 생일 월
                    " birthday_day text, " +                          // 생일 일
                    " photo_url text, " +                             // 프로필 사진
                    " photo_thumb_url text, " +                       // 프로필 썸네일 사진
                    " photo_width integer, "+                         // 프로필 사진 넓이
                    " photo_height integer, "+                        // 프로필 사진 높이
                    " photo_thumb_width integer, "+                   // 프로필 사진 썸네일 넓이
                    " photo_thumb_height integer, "+                  // 프로필 사진 썸네일 높이
                    " photo_large_url text, " +                       // 프로필 사진 큰 사진 주소
                    " photo_large_size text, " +                      // 프로필 사진 큰 사진 사이즈
                    " age_group integer default 0, " +                // 그룹사용자 연령대 (0 미등록, 1 20대이하, 2 30-50대,  3 60대이상)
                    " marketing_agree_dt text default '', " +         // 마케팅 동의일
                    " marketing_push integer default 0, " +           // 마케팅 푸쉬 발송
                    " sex integer, " +                                // 성별 0 남 1여 -1미설정
                    " introduce text, " +                             // 자기소개
                    " departments text, "+                            // 부서, ex) "nrid1 nrid2 nrid3"
                    " agree text, " +                                 // 가입약관 'T', 'F'
                    " deleted integer, " +                            // 0, 1
                    " admin integer default 0, "+                     // 관리자 여부; 메니저 관리자 0, 1
                    " department_admin integer default 0, "+          // 부서원 등록 및 삭제 관리자 여부 0, 1
                    " capacity_chat integer, " +
                    " capacity_secret_chat integer, " +
                    " capacity_live_chat integer default 0, " + //라이브채팅 사용량
                    " policy_shown_org integer default -1, " +        // 변경된 약관 확인 여부
                    " reg_dt text, " +
                    " agree_dt text, " +
                    " register_id text, " +                           // 멤버를 추가한 관리자 그룹멤버아이디
                    " last_self_change_house_no_dt text, " +          // 마지막으로 주택번호(홈주소) 스스로 바꾼 날짜
                    " update_dt text, " +
                    " updater_id text, "+                             // 멤버를 수정한 관리자 그룹멤버아이디
                    // 핫라인
                    " oicall_enabled integer default 0, " +
                    " oicall_remaining_sec integer, " +
                    " oicall_sender_type text, " +                    // 발신번호 타입; user=개별발신번호, other=기타, self= 직접등록
                    " oicall_sender_pre_reg_phone_e164 text, " +      // 유저 총무가 미리 등록한 번호
                    // 주차
                    " parking_phone_state text, "+                    // 'unreg'(미등록), 'reg_phone'(번호등록), 'reg_phone_ars'(번호등록+ARS가입), 'reg_phone_ars_car'(번호등록+ARS가입+차량정보)
                    " parking_phone_car_num text, "+                  // 월주차 차량번호
                    " parking_phone_car_4digit text, "+               // ARS4자리
                    " parking_phone_recv_phone_e164 text, "+          // 주차장알림2
                    " parking_phone_safe_phone_e164 text, "+          // 주차장알림보안수신번호
                    " parking_phone_extend_car_count integer default 0, "+
                    // Push 알림
                    " do_not_push_notice integer default 0, " +       // 0:활성화, 1:비활성화
                    " do_not_push_schedule integer default 0, " +     // 0:활성화, 1:비활성화
                    " do_not_push_timeline integer default 0, " +     // 0:활성화, 1:비활성화
                    " do_not_push_notitalk integer default 0 " +     // 0:활성화, 1:비활성화
                    " );");
            // group_user_id is unique, so the table already has an automatic index on it alone. A
            // row whose group_user_id already exists is rejected or, under a replace rule, swapped
            // for a new row with a new _id. This index serves filters on group_id, on group_id and
            // group_user_id, or on all three columns.
            database.execSQL(" create index if not exists group_user_index on group_user (group_id, group_user_id, account_id);");
            // A filter on group_id and account_id can use the index above only for group_id,
            // because group_user_id sits between the two. This index covers that pair directly.
            database.execSQL(" create index if not exists group_user_index1 on group_user (group_id, account_id);");
            // With group_id fixed, rows come out of this index already in name order, so listing a
            // group's members by name needs no separate sort. The order is SQLite's default binary
            // string order unless the query names another collation.
            database.execSQL(" create index if not exists group_user_index2 on group_user (group_id, name);");
            // Same as above for listing a group's members by reg_dt. reg_dt is text, so the index
            // orders it as strings. That matches time order only when every value uses one
            // fixed-width format.
            database.execSQL(" create index if not exists group_user_index3 on group_user(group_id, reg_dt);");
        }
        // This sits outside the account block, so it is created even when group_user is not.
        // group_id is indexed but not unique, so keeping one sync time per group depends on
        // writers replacing the old row.
        database.execSQL(" create table if not exists group_user_sync_dt ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " sync_dt text " +
                " );");
        database.execSQL(" create index if not exists group_user_sync_dt_index on group_user_sync_dt (group_id);");

        /*
            ** group_user_department
            m개 row, 그룹멤버가 소속된 부서
         */
        database.execSQL(" create table if not exists group_user_department ( " +
                " _id integer primary key autoincrement, " +
                " group_user_id text, " +
                " account_id text, " +
                " group_id text, " +
                " department_id text " +
                " );");
        // There is one row per member-to-department pairing and no unique key. The same pairing
        // can be stored twice unless the writer checks first. This index answers which departments
        // one member of a group belongs to.
        database.execSQL(" create index if not exists group_user_department_index on group_user_department (group_id, group_user_id);");
        // Finds all rows for a department by department_id alone. The other two indexes on this
        // table lead with group_id and cannot serve that query.
        database.execSQL(" create index if not exists group_user_department_sub_index on group_user_department (department_id);");
        // Covers queries that fix both group_id and department_id, such as the members of one
        // department inside one group.
        database.execSQL(" create index if not exists group_user_department_sub2_index on group_user_department (group_id, department_id);");

        /*
            ** group_emoticon_packs
            l개 row, 채팅방에서 사용할 이모티콘 팩
         */
        database.execSQL(" create table if not exists group_emoticon_packs ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " emoticon_pack text " +
                "  );");
        // emoticon_pack has no unique constraint, so a group's packs stay distinct only through
        // how rows are written. The index serves reading all packs of one group.
        database.execSQL(" create index if not exists group_emoticon_packs_index on group_emoticon_packs (group_id);");

        /*
            ** party_user
            1개의 party가 가지는 현재 채팅할 수 있는 멤버 정보
         */
        database.execSQL(" create table if not exists party_user ( " +
                " _id integer primary key autoincrement, " +
                " party_user_id text, " +
                " group_id text, " +
                " party_id text, " +
                " account_id text, "+
                " email text, "+
                " name text, " +
                " lower_name text, "+
                " mobi_phone text, " +
                " mobi_e164 text, " +
                " home_post_code text, " + // 홈우편번호
                " home_addr text, " +
                " birthday_luna integer, " + // 생일 음력
                " birthday_year text, " + // 생일 년
                " birthday_month text, "+ // 생일 월
                " birthday_day text, " + // 생일 일
                " photo_url text, "+
                " photo_thumb_url text, "+
                " photo_width integer, "+
                " photo_height integer, "+
                " photo_thumb_width integer, "+
                " photo_thumb_height integer, "+
                " photo_large_url text, " +
                " photo_large_size text, " +
                " sex integer, " +
                " introduce text, " +
                " deleted integer, " +
                " admin integer, "+
                " capacity_chat integer, " +
                " capacity_secret_chat integer, " +
                " reg_dt text, " +
                " register_id text, " +
                " update_dt text, " +
                " updater_id text, " +
                // Push 알림
                " do_not_push_notice integer default 0, " +              // 0:활성화, 1:비활성화
                " do_not_push_schedule integer default 0, " +            // 0:활성화, 1:비활성화
                " do_not_push_timeline integer default 0 " +            // 0:활성화, 1:비활성화
                " );");

        // party_user has no unique key, so the same party_user_id can appear in several rows. This
        // index leads with party_user_id to find a member's row, and group_id and party_id narrow
        // it further when given.
        database.execSQL(" create index if not exists party_user_index on  party_user (party_user_id, group_id, party_id);");
        // Lists the members of one party within a group. The index above cannot serve this because
        // its first column is party_user_id.
        database.execSQL(" create index if not exists party_user_index1 on  party_user (group_id, party_id);");

        /*
            ** party
            n개 row, group에 등록한 모든 party data
         */
        database.execSQL(" create table if not exists party ( " +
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
                " photo_width integer, "+
                " photo_height integer, "+
                " photo_thumb_width integer, "+
                " photo_thumb_height integer, "+
                " photo_large_url text, " +
                " photo_large_size text, " +
                " _desc text, " +
                " isPrivate integer, " + //private
                " expiration_dt text, " + // 만료일
                " ex_report_d30 integer, " + // 그룹 만료일 D-30 발송할 경우 체크
                " ex_report_d15 integer, " +
                " ex_report_d7 integer, " +
                " ex_report_d1 integer, " +
                " ex_report_d0 integer, " +
                " reg_state integer, " +
                " reg_dt text, "+
                " update_dt text, " +
                " admin integer default 0, " + // 본인이 party 관리자인지 아닌지 여부 0:아님 1:관리자
                " deleted_party_dt text, " +    //party 삭제된 시간
                " new_flag integer default 0, "+
                // party_user
                " party_user_id text, " +
                " party_user_user_id text, " +
                " party_user_name text, " +
                " party_user_party_id text, " +
                " party_user_admin integer, " +
                // Push 알림
                " party_user_do_not_push_notice integer default 0, " +              // 0:활성화, 1:비활성화
                " party_user_do_not_push_schedule integer default 0, " +            // 0:활성화, 1:비활성화
                " party_user_do_not_push_timeline integer default 0 " +            // 0:활성화, 1:비활성화
                " );");

        // party_id is not unique in the schema. The index serves lookups by party_id alone or with
        // group_id, but not by group_id alone. Defaults such as admin 0 and new_flag 0 apply only
        // when an insert leaves the column out; an explicit NULL stays NULL.
        database.execSQL(" create index if not exists party_index on  party (party_id, group_id);");

        /*
            ** _group
            1개 row, group's info table
            그룹 메타정보
         */
        database.execSQL(" create table if not exists _group ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +          // 그룹의 고유번호
                " type text, " +              // 그룹 유형, ORG, TEAM
                " style text, " +
                " category text, " + // 회사명 enum, 50글자
                " creator_id text, " +
                " owner_id text, " +    // 소유자 account_id
                " group_code text, " +  // 회원검색에 사용하는 그룹 고유 코드
                " name text, " +        // 그룹 이름
                " lower_name text, " +  // 검색용
                " taxpayer_id_num text, " + // 회사 사업자번호
                " business_type text, " + // 그룹 업종, 50글자
                " business_item text, " + // 그룹 업태, 50글자
                " office_post_code text, " + // 회사 우편번호
                " office_addr text, " + // 회사 주소
                " office_lower_addr text, " + // 회사주소 검색용
                " office_tel_e164 text, " + // 회사 전화번호
                " photo_pattern_name text, " + // 기본 그룹 사진
                " photo_url text, " +
                " photo_thumb_url text, " +
                " photo_width integer, "+
                " photo_height integer, "+
                " photo_thumb_width integer, "+
                " photo_thumb_height integer, "+
                " photo_large_url text, " +
                " photo_large_size text, " +
                " sign_flag_visible integer, " + // 정회원 정식직원 표시 여부
                " sign_flag_name text, " + // 표시될 이름
                " sign_flag_expiration_dt text, " + // 표시 만료일
                " sign_sticker_visible integer, " + // 스티커 표시 여부
                " sign_sticker_bg_color text, " + // 스티커 백그라운드 색상
                " sign_sticker_color text, " + // 스티커 글씨 색상
                " sign_sticker_text text, " +  // 스티커 텍스트
                " sign_sticker_expiration_dt text, " + // 스티커 만료일
                " board_notice integer, " +     // 그룹 공지 게시판 여부
                " board_schedule integer, " +   // 그룹 일정 게시판 여부
                " board_timeline integer, " +   // 그룹 타임라인 게시판 여부
                " board_timeline_push integer, " +
                " board_not_use_nor_category integer, " + // 그룹 공지, 타임라인 일반분류, 기본분류 사용 여부
                " board_not_use_def_timeline integer, " + // 그룹 타임라인 기본보드 사용 여부
                " board_not_use_open_article integer, "+
                " board_update_dt text, " +
                " desc text, " +           // 그룹 설명
                " url text, " +
                " dn_url text, " +
                " ip text, " +
                " isPrivate integer, " +   // private
                " opened integer, " +      // 그룹 정보 공개 1:공개 0:비공개
                " access text, " +
                " auth_call_only integer, " + // 0: off, 1: 콜서비스 그룹원 로그인 사용
                " subscription_type text, " + // 구독 유형 R년, M매달, OM1회 O만료, A취소
                " subscription_pay_day integer, " + // 구독 유형이 M매달인 경우 결제일 N일
                " expiration_dt text, " + // 그룹 만료일
                " ex_report_d30 integer, " + //그룹 만료일 D-30 발송할 경우 체크
                " ex_report_d15 integer, " +
                " ex_report_d7 integer, " +
                " ex_report_d1 integer, " +
                " ex_report_d0 integer, " +
                " reg_state integer, " +
                " reg_dt text, " +
                " update_dt text, " +
                " agree text, "+                // T
                " admin integer default 0, " +          // _group 받아오는 사용자 기준
                " department_admin integer default 0, " +  // _group을 받아오는 사용자 기준
                " email_auth text, " +          // 이메일 인증
                " deleted_group_dt text, " +    // 그룹이 삭제된 날
                " new_flag integer default 0, " +     // 그룹 리스트 안에 있는 new_flag
                " user_policy_shown_org integer default 0, " + // group_user - policy_show_org
                // group_user
                " group_user_name text, " +
                " group_user_id text, " +
                " group_user_user_id text, " +
                " group_user_agree integer default 0, " +
                " group_user_admin integer default 0, "+
                " group_user_department_admin integer default 0, "+
                " group_user_policy_shown_org integer default 0, " +
                " group_user_oicall_enabled integer default 0, " +
                " group_user_oicall_remaining_sec integer, " +
                " group_user_email text, " +
                " group_user_introduce text, " +
                " group_user_expire_dt text, " +
                " group_user_parking_phone_state text, "+
                " group_user_parking_phone_safe_phone_e164 text, "+
                " group_user_parking_phone_recv_phone_e164 text, "+
                " group_user_parking_phone_car_num text, "+
                " group_user_parking_phone_car_4digit text, "+
                " group_user_photo_url text, " +
                " group_user_photo_thumb_url text, " +
                " group_user_is_guest integer default 0,"+
                " group_user_departments text," + // ex) "nrid1 nrid2 nrid3"
                " group_user_reg_no text," +
                " group_user_level text," +
                " group_user_etc0 text," +
                " group_user_etc1 text," +
                " group_user_etc2 text," +
                " group_user_etc3 text," +
                " group_user_reg_dt text," +
                " group_user_agree_dt text," +

                // Push 알림
                " do_not_push_notice integer default 0, " +              // 0:활성화, 1:비활성화
                " do_not_push_schedule integer default 0, " +            // 0:활성화, 1:비활성화
                " do_not_push_timeline integer default 0, " +            // 0:활성화, 1:비활성화
                " do_not_push_notitalk integer default 0, " +            // 0:활성화, 1:비활성화

                // 핫라인 관련 필드
                " group_oicall_enabled integer default 0, " +
                " group_oicall_remaining_sec integer, " +
                " group_oicall_update_dt text, " +
                " usage_id text, " +
                " usage_ref_id, " +
                " usage_cash_free text, " +
                " usage_cash_paid text, " +
                " usage_user_free integer, " +      // 무료 사용 인원
                " usage_user_paid integer, " +      // 유료 결제 인원
                " usage_update_dt text, " +
                // 그룹 상세 페이지에서 보여줄 라벨 값
                " ui_labels text, " +
                // 그룹 상세 페이지 보여줌(0) 숨김(1)
                " ui_hide_mobi_phone integer default 0, " +
                " ui_hide_home integer default 1, " +
                " ui_hide_birthday integer default 1, " +           // 그룹 멤버 생일 출력 여부 0:출력, 1:미출력
                " ui_hide_email integer default 1, " +
                " ui_hide_sex integer default 1, " +
                " ui_hide_reg_no integer default 1, " +
                " ui_hide_level integer default 1, " +
                " ui_hide_etc0 integer default 1, " +
                " ui_hide_etc1 integer default 1, " +
                " ui_hide_etc2 integer default 1, " +
                " ui_hide_not_install_user integer default 0, " +  // 미설치 사용자 초대 메뉴 (0:노출, 1:미노출)
                " show_chat_read_member integer default 0, " +         // 채팅 방 입장시 안 읽은 멤버 Dialog 출력 0:출력, 1:미출력
                " show_qr_to_nor_members integer default 0, " +      // 그룹 홈에 상단 QR 보기 메뉴를 일반멤버도 보여주기
                " ui_enable_sub_admin integer, " +                 // 부서별 관리자 기능 지원
                " ui_disable_nor_chat integer, " +                 // 일반 채팅 비활성화 1:비활성화, 0:활성화
                " ui_disable_boom_chat integer, " +                // 폭탄 채팅 비활성화 1:비활성화, 0:활성화
                " ui_disable_live_chat integer, " +                // 라이브채팅 비활성화
                // 그룹 멤버 상세 페이지에서 내 정보를 수정할 수 있는지
                " disable_update_email integer, " +                 // 0:활성화, 1:비활성화
                " disable_update_name integer, " +                  // 0:활성화, 1:비활성화
                " disable_update_introduce integer, " +             // 0:활성화, 1:비활성화
                " disable_update_home integer, " +                  // 0:활성화, 1:비활성화
                " disable_update_birthday integer, " +              // 0:활성화, 1:비활성화
                " disable_update_sex integer, " +                   // 0:활성화, 1:비활성화
                " disable_update_reg_no integer, " +                // 0:활성화, 1:비활성화
                " disable_update_level integer, " +                 // 0:활성화, 1:비활성화
                " disable_update_etc0 integer, " +                  // 0:활성화, 1:비활성화
                " disable_update_etc1 integer, " +                  // 0:활성화, 1:비활성화
                " disable_update_etc2 integer, " +                  // 0:활성화, 1:비활성화
                // 그룹 멤버 상세에서 멤버 정보를 선택할 수 있는지
                " enable_member_info_sex integer, " +                 // 성별 0:미활성화, 1:활성화
                " enable_member_info_birthday integer, " +            // 생일 0:미활성화, 1:활성화
                // 채팅 버튼 비활성화
                " disable_button_chat_att_photo integer, " +          // 채팅 사진 첨부 0:활성화, 1:비활성화
                " disable_button_chat_run_camera integer, " +         // 채팅 카메라 실행 0:활성화, 1:비활성화
                " disable_button_chat_att_file integer, " +           // 채팅 파일 첨부 0:활성화, 1:비활성화
                // 공지/일정/타임라인 버튼 비활성화
                " disable_button_article_att_photo integer, " +       // 게시물 사진 첨부 0:활성화, 1:비활성화
                " disable_button_article_run_camera integer, " +      // 게시물 카메라 실행 0:활성화, 1:비활성화
                " disable_button_article_att_file integer, " +        // 게시물 파일 첨부 0:활성화, 1:비활성화
                // 멤버 초대 시 모든 보드 공개 처리
                " open_notice_at_add integer default 0, " +           // 멤버 추가! 공지 게시판 모두 공개 0:활성화, 1:비활성화
                " open_schedule_at_add integer default 0, " +         // 멤버 추가! 일정 게시판 모두 공개 0:활성화, 1:비활성화
                " open_timeline_at_add integer default 0, " +         // 멤버 추가! 타임라인 게시판 모두 공개 0:활성화, 1:비활성화

                // 가입 승인 요청
                " request_join_sentence text, " +                    // 그룹을 소개할만한 간단한 글
                " request_join_show_banner integer default 0, " +    // 그룹을 소개할만한 메인 배너 제공 유무 0:소개 배너 미제공, 1:소개 배너 제공
                " request_join_enable_request integer default 0, " + // 승인요청 작성 불가(홍보 용도) 0:승인요청 작성 가능, 1:승인요청 작성 불가
                " request_join_email integer default 0, " +          // 사용자 이메일 표시 0:표시, 1:미표시
                " request_join_name integer default 1, " +           // 사용자 이름 표시 0:표시, 1:미표시
                " request_join_mobi_phone integer default 1, " +     // 사용자 휴대전화 표시 0:표시, 1:미표시
                " request_join_home_addre integer default 0, " +     // 사용자 집주소 표시 0:표시, 1:미표시
                " request_join_sex integer default 0, " +            // 사용자 성별 표시 0:표시, 1:미표시
                " request_join_birthday integer default 0, " +       // 사용자 생년월일 표시 0:표시, 1:미표시
                " request_join_recommender integer default 0, " +    // 사용자 추천인 표시 0:표시, 1:미표시
                " request_join_department integer default 0, " +     // 사용자의 부서 표시 0:표시, 1:미표시
                " request_join_reg_no integer default 0, " +         // 사용자의 회원번호 표시 0:표시, 1:미표시
                " request_join_level integer default 0, " +          // 사용자의 직급 표시 0:표시, 1:미표시
                " request_join_etc0 integer default 0, " +           // 사용자의 기타항목 표시 0:표시, 1:미표시
                " request_join_etc1 integer default 0, " +           // 사용자의 기타항목 표시 0:표시, 1:미표시
                " request_join_etc2 integer default 0, " +           // 사용자의 기타항목 표시 0:표시, 1:미표시
                " request_join_ei_email integer default 0, " +       // 기존 사용자 이메일 표시 0:표시, 1:미표시
                " request_join_ei_name integer default 1, " +        // 기존 사용자 이름 표시 0:표시, 1:미표시
                " request_join_ei_mobi_phone integer default 1, " +  // 기존 사용자 휴대전화 표시 0:표시, 1:미표시
                " request_join_ei_home_addre integer default 0, " +  // 기존 사용자 집주소 표시 0:표시, 1:미표시
                " request_join_ei_sex integer default 0, " +         // 기존 사용자 성별 표시 0:표시, 1:미표시
                " request_join_ei_birthday integer default 0, " +    // 기존 사용자 생년월일 표시 0:표시, 1:미표시
                " request_join_ei_recommender integer default 0, " + // 기존 사용자 추천인 표시 0:표시, 1:미표시
                " request_join_ei_department integer default 0, " +  // 기존 사용자의 부서 표시 0:표시, 1:미표시
                " request_join_ei_reg_no integer default 0, " +      // 기존 사용자의 회원번호 표시 0:표시, 1:미표시
                " request_join_ei_level integer default 0, " +       // 기존 사용자의 직급 표시 0:표시, 1:미표시
                " request_join_ei_etc0 integer default 0, " +        // 기존 사용자의 기타항목 표시 0:표시, 1:미표시
                " request_join_ei_etc1 integer default 0, " +        // 기존 사용자의 기타항목 표시 0:표시, 1:미표시
                " request_join_ei_etc2 integer default 0, " +        // 기존 사용자의 기타항목 표시 0:표시, 1:미표시
                " request_join_auto_approval integer default 0, " +    // 자동 승인 여부
                " request_is_waiting integer default 0, " +           // 사용자가 가입 요청 후 관리자 승인 대기 중인지 여부

                " license_key text, " +                              // 라이센스 키
                " license_name text, " +                             // 계약명
                " license_max_users integer, " +                     // 계약 상위 허용 사용자 수 0은 무제한
                " license_max_guests integer, " +                    // 계약 상위 허용 손님 수 0은 무제한
                " license_reg_dt text, " +                           // 계약 등록일
                " license_expire_dt text, " +                        // 계약 만료일

                " product_enabled integer, " +                       // PRO 활성화 여부
                " product_expiration_dt text, " +                    // PRO 만료일
                " product_update_dt text, " +                        // PRO 업데이트일

                " mini_enabled integer, " +                          // MINI 활성화 여부
                " mini_update_dt text, " +                           // MINI 업데이트일

                " emergency_noti_enabled integer, " +                // 긴급공지사용여부
                " emergency_noti_update_dt text, " +                 // 긴급공지수정일

                " permission_user_schedule integer default 0, " +    // 그룹멤버 일정권한 설정, 0 전체 1 관리자
                " permission_department_admin_schedule integer default 1 " + // 부서 관리자 일정권한 설정, 0 전체 1 관리자
                " );");
        // _group keeps the viewing user's group_user fields, push switches and UI switches in the
        // same row as the group's own data. A reader gets them without a join, but every writer of
        // a group row has to fill them too. The index leads with group_id; type and style help
        // only once group_id is fixed. Defaults apply only when an insert omits a column. For
        // example, ui_hide_birthday reads 1 only for rows that never set it, and an explicit NULL
        // stays NULL.
        database.execSQL(" create index if not exists _group_index on _group (group_id, type, style);");

        /*
            ** _group_sign_labels
            n개 row, 그룹의 서명 라벨들
         */
        database.execSQL(" create table if not exists _group_sign_labels ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " label_id text, " +
                " idx integer, " +
                " font_size text, " +
                " color text, " +
                " align text, " +
                " auto_link integer, " +
                " text text " +
                " );");
        // idx carries a label's position, but nothing ties it to row order, so readers must ORDER
        // BY idx themselves. label_id is not unique, so the same label can be stored twice for a
        // group.
        database.execSQL(" create index if not exists _group_sign_labels_index on _group_sign_labels (group_id, label_id);");

        /*
            ** invitation
            m개 row
         */
        database.execSQL(" create table if not exists invitation ( " +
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
                " );");
        // invitation_id is not unique in the schema; this index only makes lookups by it cheap.
        database.execSQL(" create index if not exists invitation_index on invitation (invitation_id);");
        // Serves invitations of a group, or of one party in that group. party_id alone cannot use
        // this index because group_id leads.
        database.execSQL(" create index if not exists invitation_index1 on invitation (group_id, party_id);");

        /*
            ** survey
            m개 row
         */
        database.execSQL(" create table if not exists survey ( " +
                " _id integer primary key autoincrement, " +
                " survey_id text, " +
                " name text " +
                " );");
        // survey_id is indexed but not unique, so the same survey can be stored more than once
        // unless writers prevent it.
        database.execSQL(" create index if not exists survey_index on  survey (survey_id);");
        /*
            ** account_contact
            m개 row
         */
        database.execSQL("create table if not exists account_contact ( " +
                " _id integer primary key autoincrement, " +
                " owner_id text, " +
                " account_id text, " +
                " account_name text, " +
                " account_photo_url text, " +
                " account_photo_thumb_url text, " +
                " account_photo_width integer, "+
                " account_photo_height integer, "+
                " account_photo_thumb_width integer, "+
                " account_photo_thumb_height integer, "+
                " account_photo_large_url text, " +
                " account_photo_large_size text, " +
                " account_bg_url text, " +
                " account_bg_thumb_url text, " +
                " account_bg_width integer, "+
                " account_bg_height integer, "+
                " account_bg_thumb_width integer, "+
                " account_bg_thumb_height integer, "+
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
        // Serves the contact list of one owner_id and a single contact by owner_id and account_id.
        // That pair is not unique in the schema, so repeated inserts of one contact leave several
        // rows.
        database.execSQL(" create index if not exists account_contact_index on account_contact (owner_id, account_id);");

        // This table has no owner or group column, so nothing in the schema ties its rows to an
        // account. Any rule about which row holds the current sync time lives with its writers.
        database.execSQL(" create table if not exists account_contact_sync_dt ( " +
                " _id integer primary key autoincrement, " +
                " sync_dt text " +
                " ); ");

        /*
            ** chatroom, N개 row
         */
        database.execSQL(" create table if not exists chatroom ( " +
                " _id integer primary key autoincrement, " +
                " room_id text unique, " + // PK
                " group_id text, " +
                " creator_id text, " +
                " name text, " +
                " type text, " + //private, group
                " category text, " +
                " subcategory text, " +
                " is_apt integer, " +
                " party integer, " +
                " unread integer, " +
                " bomb_flag integer default 0, " + //1 폭탄방 0 일반방
                " reg_dt text, " +
                " push_alert text, " + // on, of(ff)
                " do_not_push_notitalk integer default 0, " +  // 0:활성화, 1:비활성화
                " notitalk_state text, " + // pause(남겨두고 대화 시 사용X), active(남겨두고 대화 시 사용O), mute(묵음 설정)
                " notitalk_update_dt text, " +  // 공유룸 알림 설정 업데이트 시간
                " update_dt text" +
                " );" );
        // room_id is unique, so the table already has an automatic index on it. Inserting an
        // existing room_id fails unless a replace rule is used; replace deletes the old row and
        // inserts a new one with a new _id. Several rows with a NULL room_id do not conflict. This
        // index adds listing of rooms per group_id.
        database.execSQL(" create index if not exists chatroom_index on  chatroom (group_id, room_id);");
        database.execSQL(" create index if not exists chatroom_index1 on  chatroom (room_id);");

        /*
            ** chatroom_member, N개 row
            members : 멤버 id 를 공백으로 구분하여 가지고 있다.
         */
        database.execSQL(" create table if not exists chatroom_member ( " +
                " _id integer primary key autoincrement, " +
                " room_id text, " +           // chatroom의 room_id를 relate
                " group_id text, " +
                " one2one_members text, " +  // 그룹 단위 p2p채팅방일 경우, room_id 에서 추출함. 그룹멤버id [공백] 그룹멤버id
                " members text " +
                " );");
        // members and one2one_members hold ids joined by spaces. Finding the rooms that contain
        // one member therefore needs a LIKE scan; only group_id and room_id are indexed. room_id
        // is not declared as a foreign key, so rows here are not removed when the chatroom row is.
        database.execSQL(" create index if not exists chatroom_member_index on  chatroom_member (group_id, room_id);");

        /*
            ** chatroom_lastchat
         */
        database.execSQL(" create table if not exists chatroom_lastchat ( " +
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
                " lastchat_reg_dt text" +
                " );");
        // room_id is not unique here, so keeping one last message per room depends on writers
        // replacing the previous row. The index serves reading that row by group_id and room_id.
        database.execSQL(" create index if not exists chatroom_lastchat_index on  chatroom_lastchat (group_id, room_id);");

        /*
            ** chatroom_sync_date, N개 row
         */
        database.execSQL(" create table if not exists chatroom_sync_date ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " sync_dt text " +
                " ); " );
        // group_id is indexed but not unique, so one sync time per group holds only if writers
        // replace the old row.
        database.execSQL(" create index if not exists chatroom_sync_date_index on  chatroom_sync_date (group_id);");

        /*
            ** chatroom_poll
            m개 row
         */
        database.execSQL(" create table if not exists chatroom_poll ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " room_id text, " +
                " poll_id text, " +
                " state text, " +   //"SAVED", "LIVE", "FINISHED"
                " subject text, " +
                " start_dt text, " +
                " end_dt text" +
                " ); " );
        // The schema accepts any text in state. The three words in the column comment hold only
        // because writers use them, and comparisons against them are case-sensitive under the
        // default collation.
        database.execSQL(" create index if not exists chatroom_poll_index on chatroom_poll (group_id, room_id);");

        database.execSQL(" create table if not exists chat_msg ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " chat_id text, " + // PK
                " req_no text, " +
                " room_id text, " +
                " type text, " +
                " creator_id text, " + // account_id
                " creator_name text, " +
                " first_name text, " +
                " last_name text, " +
                " txt text, " +
                " emoticon text, " +        // 이모티콘 URL
                " bomb integer, " +         // 터지는 채팅
                " live_call_trace integer default 0, " +         // 1 라이브채팅관련 메타
                " style_category text, " +
                " style_title text, " +
                " sys_msg_event text, " +
                " sys_msg_inviter_id text, " +
                " sys_msg_members text, " + // member_ids [공백] 로 나눔
                " file_name text, " +
                " file_url text, " +
                " file_size text, " +
                " file_md5 text, " +
                " file_thumb_url text, " +
                " file_expire_dt text, " +
                " file_deleted integer, " +
                " file_width integer, "+
                " file_height integer, "+
                " file_thumb_width integer, "+
                " file_thumb_height integer, "+
                " file_large_url text, " +
                " file_large_size text, " +
                " file_id text, " +
                " file_path text, " +
                " file_up_id text, " +
                " file_is_attch_largefile integer, " +   // 큰파일인지 아닌지, 0 : 기본파일 1: 큰파일
                " map_center text, " +
                " map_zoom text, " +
                " map_address text, " +
                " map_static_url text, " +
                " map_reg_dt text, " +
                " state integer, " + // 0 : 메시지 카피가 로컬DB에 저장 완료된 상태, 1 : 메시지 카피가 threadDB에 저장 완료된 상태
                " withdraw integer integer default 0, " + // 일반챗 메시지 회수 여부
                " deleted text, " + // 0, none_enter_exit 처리되는 경우 1
                " meta_emergency integer default 0, " +  // 긴급공지 채팅
                " un_read_members text, " + // members id 를[공백]으로 나눔
                " un_read integer, " +
                " msg_bomb_time text, " +
                " msg_bomb_status integer, " +
                " compression_status integer default -1, " + // 얼리다운로드용 최초값은 -1, 0이면 메시지압축, 1이면 메시지복원
                " compression_file_path text, " + // 압축된 파일이름
                " preview_url text, " +     // url에 대한 미리보기 정보
                " reg_dt text" +
                "); " );
        // chat_id has no unique constraint, so the schema accepts the same chat_id twice. Any
        // de-duplication happens in the code that inserts. This index leads with group_id, so it
        // serves a room's messages within a group and one message by all three keys, but not
        // room_id alone.
        database.execSQL(" create index if not exists chat_msg_index on  chat_msg (group_id, room_id, chat_id); ");
        // Serves lookups by room_id alone, and by room_id with req_no. The index above cannot do
        // this because group_id leads there.
        database.execSQL(" create index if not exists chat_msg_index1 on  chat_msg (room_id, req_no); ");

        database.execSQL(" create table if not exists chat_button ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " room_id text, " +
                " chat_id text, " +
                " type text, " +
                " name text, " +
                " value text " +
                "); " );
        database.execSQL(" create index if not exists chat_button_index on  chat_msg (group_id, room_id, chat_id); ");

        // Counts such as total_poll_count are stored values that change only when a write sets
        // them. selectable_count and auto_report take their defaults only when an insert leaves
        // them out; an explicit NULL stays NULL.
        database.execSQL(" create table if not exists chat_poll ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " room_id text, " +
                " chat_id text, " +
                " poll_id text, " +
                " type text, " +   //"FILE", "TEXT"
                " state text, " +   //"SAVED", "LIVE", "FINISHED"
                " creator_id text, " +
                " creator_name text, " +
                " creator_photo_thumb_url text, " +
                " profile_name text, " +
                " profile_photo_thumb_url text, " +
                " subject text, " +
                " start_dt text, " +
                " end_dt text, " +
                " ender_id text, " +
                " selectable_count integer default 1, " + // 기본중복값 1
                " show_stats text default ac, " + // 기본값 ac
                " secret integer, " +
                " open_member integer, " +
                " retryable integer, " +
                " one_vote_per_household integer, " + // 0 false, 1 true
                " auto_report integer default 0, " + // 0 false, 1 true
                " auto_report_state text, " + // "FINISHED_ENOUGH"
                " i_selected integer, " + // 0 false, 1 true
                " manually_report_desc text, " +
                " winner_item_ids text, " + // 최다득표 winner item_ids
                " total_member_count integer, " +
                " total_poll_count integer, " +
                " total_household_count integer, " +
                " reg_dt text, " +
                " update_dt text, " +
                " deleted integer " +
                "); " );
        // Finds the poll attached to one message by group_id, room_id and chat_id. A query on
        // room_id alone cannot use it because group_id leads.
        database.execSQL(" create index if not exists chat_poll_index on  chat_poll (group_id, room_id, chat_id); ");
        // Serves lookups by poll_id alone. The index above does not contain poll_id at all.
        database.execSQL(" create index if not exists chat_poll_index1 on  chat_poll (poll_id); ");
        database.execSQL(" create table if not exists chat_poll_item ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " room_id text, " +
                " chat_id text, " + // FK chat_msg.chat_id
                " poll_id text, " +
                " poll_item_id text, " +
                " value text, " +
                " poll_count integer, " +
                " i_selected integer default 0, " + // 1 true 0 false
                " file_name text, " +
                " file_url text, " +
                " file_width integer, "+
                " file_height integer, "+
                " file_size text, " +
                " file_thumb_url text, " +
                " file_thumb_width integer, "+
                " file_thumb_height integer, "+
                " reg_dt text " +
                "); " );
        // Reads a poll's items by the message keys plus poll_id. The column order means all four
        // must be given, or at least a leading run of them, for the index to help.
        database.execSQL(" create index if not exists chat_poll_item_index on  chat_poll_item (group_id, room_id, chat_id, poll_id); ");
        // Finds a single item by poll_item_id. poll_item_id is not unique, so an item written
        // twice yields two rows.
        database.execSQL(" create index if not exists chat_poll_item_index1 on  chat_poll_item (poll_item_id); ");

        database.execSQL(" create table if not exists chat_winner_item ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " room_id text, " +
                " chat_id text, " + // FK chat_msg.chat_id
                " poll_id text, " +
                " winner_item_id text, " +
                " value text, " +
                " file_thumb_url text, " +
                " file_thumb_width integer, "+
                " file_thumb_height integer, "+
                " reg_dt text " +
                "); " );
        // Reads the winning items of one poll by the message keys plus poll_id, in the same layout
        // as the chat_poll_item index.
        database.execSQL(" create index if not exists chat_winner_item_index on  chat_winner_item (group_id, room_id, chat_id, poll_id); ");
        // Finds a winner row by winner_item_id alone. There is no unique constraint on it.
        database.execSQL(" create index if not exists chat_winner_item_index1 on  chat_winner_item (winner_item_id); ");

        database.execSQL(" create table if not exists vote_count_sec ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " room_id text, " +
                " ref_id text, " +
                " poll_id text, " +
                " enabled integer, " +
                " type text, " + // CD CHAIRMAN
                " approved integer " +
                "); " );
        // vote_count_sec rows are found only by poll_id. group_id and room_id are not indexed
        // here, so filters on them alone scan the table.
        database.execSQL(" create index if not exists vote_count_sec_index on vote_count_sec (poll_id); ");

        database.execSQL(" create table if not exists approver ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " room_id text, " +
                " ref_id text, " +
                " poll_id text, " +
                " name text, " +
                " mobi_e164 text, " +
                " state text, " + // "SAVED", "LIVE", "FINISHED"
                " ok_dt text " +
                "); " );
        // approver rows are read per poll_id. state is free text like chat_poll.state, so the
        // schema does not restrict it.
        database.execSQL(" create index if not exists approver_index on approver (poll_id); ");

        /*
        ** group_invitation_log
         */
        database.execSQL(" create table if not exists group_invitation_log ( " +
                " _id integer primary key autoincrement, " +
                " invitation_id text, " +
                " group_id text, " +
                " group_name text, " +
                " ref_id text, " +
                " ref_name text, " +
                " deparment_id text, " +
                " etc0 text, " +
                " account_id text, " +
                " group_code text, " +
                " reg_dt text, " +
                " update_dt text " +
                " );");
        // group_invitation_log is read per group_id; invitation_id is neither indexed nor unique.
        database.execSQL(" create index if not exists group_invitation_log_index on group_invitation_log (group_id);");

        /*
        ** group_invitation_log_target
         */
        database.execSQL(" create table if not exists group_invitation_log_target ( " +
                " _id integer primary key autoincrement, " +
                " ref_id text, " +
                " target_id text, " +
                " account_id text, " +
                " name text, " +
                " ref_name text, " +
                " mobi_e164 text, " +
                " photo_thumb_url text " +
                " );");
        // Targets are found by target_id alone. ref_id, which links a target to its log row, has
        // no index, so joining on it scans this table.
        database.execSQL(" create index if not exists group_invitation_log_target_index on group_invitation_log_target (target_id);");

        database.execSQL(" create table if not exists chat_file ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " room_id text, " +
                " chat_id text, " +
                " parent_no text, " +
                " req_no text, " +
                " file_id text, " +
                " creator_id text, " + // account_id
                " name text, " +
                " path text, " +
                " org_path text, " +
                " thumb_path text, " +
                " url text, " +
                " size text, " +
                " width integer, "+
                " height integer, "+
                " thumb_url text, " +
                " thumb_width integer, "+
                " thumb_height integer, "+
                " large_url text, " +
                " large_size text, " +
                " expire_dt text, " +
                " reg_dt text" +
                "); " );
        // Serves the files of one room within a group. chat_id alone cannot use it because
        // group_id leads.
        database.execSQL(" create index if not exists chat_file_index on chat_file (group_id, room_id); ");
        // Finds the files of one message by chat_id. No unique constraint stops the same file
        // being stored twice for it.
        database.execSQL(" create index if not exists chat_file_index1 on chat_file (chat_id); ");

        database.execSQL(" create table if not exists chat_file_temp ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " room_id text, " +
                " chat_id text, " +
                " parent_no text, " +
                " req_no text, " +
                " file_id text, " +
                " creator_id text, " + // account_id
                " name text, " +
                " path text, " +
                " org_path text, " +
                " thumb_path text, " +
                " url text, " +
                " size text, " +
                " width integer, "+
                " height integer, "+
                " thumb_url text, " +
                " thumb_width integer, "+
                " thumb_height integer, "+
                " large_url text, " +
                " large_size text, " +
                " expire_dt text, " +
                " reg_dt text" +
                "); " );
        // chat_file_temp has the same columns as chat_file. Only the indexes differ: temporary
        // rows are grouped by parent_no rather than chat_id.
        database.execSQL(" create index if not exists chat_file_temp_index on chat_file_temp (group_id, room_id); ");
        // Finds temporary files by parent_no. chat_id is not indexed in this table, so lookups by
        // it scan the rows.
        database.execSQL(" create index if not exists chat_file_temp_index1 on chat_file_temp (parent_no); ");

        database.execSQL(" create table if not exists chat_file_temp_expire_date( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " room_id text, " +
                " chat_id text, " +
                " expire_dt text );");

        // expire_dt is text, so comparing it against a time compares strings. That matches time
        // order only when every value uses one fixed-width format.
        database.execSQL(" create index if not exists chat_file_temp_expire_date_index on chat_file_temp_expire_date (group_id, room_id); ");

        database.execSQL(" create table if not exists last_chat_id ( " +
                " _id integer primary key autoincrement, " +
                " room_id text, " +
                " group_id text, " +
                " chat_id text " +
                "); " );
        // room_id is not unique, so keeping one last chat id per room depends on writers replacing
        // the old row.
        database.execSQL(" create index if not exists last_chat_id_index on  last_chat_id (group_id, room_id); ");

        database.execSQL(" create table if not exists chat_sync_date ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " room_id text, " +
                " sync_dt text " +
                "); " );
        // One sync time per group_id and room_id is kept only by writers; the schema allows
        // several.
        database.execSQL(" create index if not exists chat_sync_date_index on  chat_sync_date (group_id, room_id); ");

        database.execSQL(" create table if not exists article_file ( " +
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
                " width integer, "+
                " height integer, "+
                " thumb_width integer, "+
                " thumb_height integer, "+
                " large_url text, " +
                " large_size text, " +
                " local_path text " +
                "); " );
        // article_file is read per article within a group and party. article_id alone cannot use
        // this index because group_id leads.
        database.execSQL(" create index if not exists article_file_index on article_file (group_id, party_id, article_id); ");
        // Serves article_id alone, or article_id with file_id, to find one attachment.
        database.execSQL(" create index if not exists article_file_index1 on article_file (article_id, file_id); ");

        // departments is a space-separated list, while target_departments and
        // target_group_user_ids use bracketed entries, so each needs its own parsing. None of
        // these columns is indexed, so finding notices for one department means a LIKE scan.
        // sec_pw is stored as plain text in this column.
        database.execSQL(" create table if not exists notices ( " +
                " _id integer primary key autoincrement, " +
                " notice_id text, " +
                " group_id text, " +
                " party_id text, " +
                " departments text, " + // departments id 를 공백으로 나눔
                " target_departments text, " + // group user가 속한 department_id 를 []로 구분하여 저장
                " target_group_user_ids text, " + // group_user_id를 []로 구분하여 저장
                " creator_id text, " +
                " creator_name text, " +
                " creator_photo_thumb_url text, " +
                " sec_type text, " + // 잠금번호 사용여부(on, off)
                " sec_pw text, " + // 잠금번호
                " title text, " +
                " content_type text, " +
                " content_body text, " +
                " emoticon text, " +
                " files_id text, " + // file_id 를 공백으로 나눔
                " files_name text, " + // file_name 를 공백으로 나눔
                " files_url text, " + // file_url 를 공백으로 나눔
                " files_size integer, " +
                " files_md5 text, " + // files_file_md5 를 공백으로 나눔
                " files_thumb_url text, " +
                " files_reg_dt text, " + // files_reg_dt 를 공백으로 나눔
                " maps_id text, " +
                " maps_center text, " +
                " maps_zoom integer, " +
                " maps_mapType text, " +
                " maps_place_search text, " +
                " maps_reg_dt text, " +
                " good_id text, " + // good_id 를 공백으로 나눔
                " good_emoticon text, " + // good_emoticon 를 공백으로 나눔
                " num_good integer, " +
                " num_reply integer, " +
                " reg_dt text, " +
                " update_dt text, " + // server 의 update_dt
                " prev_update_dt text, " + // local 에 저장된 prev_update_dt
                " deleted integer, " +
                " is_my_good integer, " + // 0 for false, 1 for true
                " messaging_id text, " +
                " messaging_individual integer, " +
                " read integer default 0, " +
                " read_reply integer default 0, " +
                " category_id text, " +
                " important_dt text, " +
                " modify_dt text, " +
                " opened integer default 0, " +
                " preview_url text, " + // url에 대한 미리보기 정보
                " num_read integer " +
                "); " );
        // Serves all notices of a group and party. The next two indexes begin with the same pair
        // and extend it.
        database.execSQL(" create index if not exists notices_index on  notices (group_id, party_id); ");
        // Adds notice_id after group_id and party_id so one notice can be found directly.
        // notice_id is not unique, so a notice written twice gives two rows.
        database.execSQL(" create index if not exists notices_index1 on  notices (group_id, party_id, notice_id); ");
        // Adds category_id so the notices of one category within a group and party come from the
        // index. Rows with a NULL category_id are found only with IS NULL, not with = NULL.
        database.execSQL(" create index if not exists notices_index2 on  notices (group_id, party_id, category_id); ");

        database.execSQL(" create table if not exists notices_file ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " notice_id text, " +
                " files_id text, " + // file_id 를 공백으로 나눔
                " files_name text, " + // file_name 를 공백으로 나눔
                " files_url text, " + // file_url 를 공백으로 나눔
                " files_size integer, " +
                " files_md5 text, " + // files_md5 를 공백으로 나눔
                " files_thumb_url text, " + // files_file_thumb_url 를 공백으로 나눔
                " files_reg_dt text, " + // files_reg_dt 를 공백으로 나눔
                " files_width integer, "+
                " files_height integer, "+
                " files_thumb_width integer, "+
                " files_thumb_height integer, "+
                " files_large_url text, " +
                " files_large_size text, " +
                " files_local_path text " +
                "); " );
        // notices_file rows are read per notice within a group and party.
        database.execSQL(" create index if not exists notices_file_index on  notices_file (group_id, party_id, notice_id); ");
        // Serves notice_id alone or with files_id, to find one attachment of a notice.
        database.execSQL(" create index if not exists notices_file_index1 on  notices_file (notice_id, files_id); ");

        database.execSQL(" create table if not exists notices_good ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " notice_id text, " +
                " good_id text, " + // good_id 를 공백으로 나눔
                " good_emoticon text " + // good_emoticon 를 공백으로 나눔
                "); " );
        // notices_good rows are read per notice within a group and party.
        database.execSQL(" create index if not exists notices_good_index on  notices_good (group_id, party_id, notice_id); ");
        // Serves notice_id with good_id, to check for one reaction. The pair is not unique, so
        // duplicate reactions are not rejected.
        database.execSQL(" create index if not exists notices_good_index1 on  notices_good (notice_id, good_id); ");

        // freq_enabled stores the words true or false as text, so a test must compare against
        // those strings, not against 1 or 0. start_dt and end_dt are text, so range queries on
        // them compare strings. They give time order only when all values share one fixed-width
        // format.
        database.execSQL(" create table if not exists schedules ( " +
                " _id integer primary key autoincrement, " +
                " schedule_id text, " +
                " type text, " +  // 일정유형, private(개인), group(그룹), default(기본)
                " group_id text, " +
                " party_id text, " +
                " departments text, " + // departments id 를 공백으로 나눔
                " target_departments text, " + // []로 구분하여 저장
                " target_group_user_ids text, " + // group_user_id를 []로 구분하여 저장
                " creator_id text, " +  // 일정작성자, group_user_id
                " alone_id text, " + //  [alone]:개인일정의 account_id, [group]:그룹멤버의 group_user_id
                " creator_name text, " +
                " isPrivate integer, " +
                " members_id text, " +
                " members_state text, " +// state 를 공백으로 나눔
                " sec_type text, " + // 잠금번호 사용여부(on, off)
                " sec_pw text, " + // 잠금번호
                " title text, " +
                " content_type text, " +
                " content_body text, " +
                " files_id text, " + // file_id 를 공백으로 나눔
                " files_name text, " + // file_name 를 공백으로 나눔
                " files_url text, " + // file_url 를 공백으로 나눔
                " files_size integer, " +
                " files_md5 text, " + // files_file_md5 를 공백으로 나눔
                " files_thumb_url text, " +
                " files_reg_dt text, " + // files_reg_dt 를 공백으로 나눔
                " maps_id text, " +
                " maps_center text, " +
                " maps_zoom integer, " +
                " maps_mapType text, " +
                " maps_place_search text, " +
                " maps_reg_dt text, " +
                " good_id text, " + // good_id 를 공백으로 나눔
                " good_emoticon text, " + // good_emoticon 를 공백으로 나눔
                " num_good integer, " +
                " num_reply integer, " +
                " allday integer, " +
                " start_dt text, " +
                " end_dt text, " +
                " alarms_ago text, " +
                " alarms_time text, " +
                " freq_enabled text, " + // 반복 여부 true/false
                " freq_type text, " +   // Daily 0, Weekly 1, etc.
                " freq_interval integer, " +
                " freq_interval_opt_day integer, " + // 기본 1, 범위 1~31 예) 매월 13일을 반복할 경우 13입력
                " freq_interval_opt_th integer, " + // -1: 말일, 1 ~ 5: n번째 th
                " freq_interval_opt_dow text, " +
                " freq_end_opt_end_dt text, " +
                " freq_end_opt_count integer, " +
                " reg_dt text, " +
                " update_dt text, " + // server 의 update_dt
                " prev_update_dt text, " + // local 에 저장된 prev_update_dt
                " deleted integer, " +
                " is_my_good integer, "+ // 0 for false, 1 for true
                " read integer default 0, " +
                " read_reply integer default 0, " +
                " creator_photo_thumb_url text, " +
                " important_dt text, " +
                " preview_url text, " + // url에 대한 미리보기 정보
                " modify_dt text, " +
                " num_read integer " +
                "); " );
        // Finds one schedule by group_id, party_id and schedule_id. schedule_id is not unique in
        // the schema.
        database.execSQL(" create index if not exists schedules_index on  schedules (group_id, party_id, schedule_id); ");
        // Serves all schedules of a group and party. The index above begins with the same pair and
        // could also serve it.
        database.execSQL(" create index if not exists schedules_index1 on  schedules (group_id, party_id); ");

        database.execSQL(" create table if not exists schedule_member ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " schedule_id text, " +
                " member_id text, " +
                " state text " +
                "); " );
        // schedule_member has one row per member and schedule with no unique key, so the same
        // member can be listed twice unless the writer checks.
        database.execSQL(" create index if not exists schedule_member_index on schedule_member (group_id, party_id, schedule_id); ");

        database.execSQL(" create table if not exists schedule_alarm ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " schedule_id text, " +
                " ago text, " +
                " time text " +
                "); " );
        // Alarms are read per schedule; ago and time are text, so numeric ordering of them needs a
        // cast.
        database.execSQL(" create index if not exists schedule_alarm_index on schedule_alarm (group_id, party_id, schedule_id); ");

        database.execSQL(" create table if not exists schedules_file ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " schedule_id text, " +
                " files_id text, " + // file_id 를 공백으로 나눔
                " files_name text, " + // file_name 를 공백으로 나눔
                " files_url text, " + // file_url 를 공백으로 나눔
                " files_size integer, " +
                " files_md5 text, " + // files_md5 를 공백으로 나눔
                " files_thumb_url text, " + // files_file_thumb_url 를 공백으로 나눔
                " files_reg_dt text, " + // files_reg_dt 를 공백으로 나눔
                " files_width integer, "+
                " files_height integer, "+
                " files_thumb_width integer, "+
                " files_thumb_height integer, "+
                " files_large_url text, " +
                " files_large_size text, " +
                " files_local_path text " +
                "); " );
        // schedules_file rows are read per schedule within a group and party.
        database.execSQL(" create index if not exists schedules_file_index on  schedules_file (group_id, party_id, schedule_id); ");
        // Serves schedule_id alone or with files_id, to find one attachment.
        database.execSQL(" create index if not exists schedules_file_index1 on  schedules_file (schedule_id, files_id); ");

        database.execSQL(" create table if not exists schedules_good ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " schedule_id text, " +
                " good_id text, " + // good_id 를 공백으로 나눔
                " good_emoticon text " + // good_emoticon 를 공백으로 나눔
                "); " );
        // schedules_good rows are read per schedule within a group and party.
        database.execSQL(" create index if not exists schedules_good_index on  schedules_good (group_id, party_id, schedule_id); ");
        // Serves schedule_id with good_id. The pair is not unique, so repeated reactions are not
        // rejected.
        database.execSQL(" create index if not exists schedules_good_index1 on  schedules_good (schedule_id, good_id); ");

        // Unlike notices, deleted is declared text here. Under SQLite's affinity rules, a
        // comparison with an integer literal converts the literal to text, so deleted = 1 still
        // matches a stored '1'.
        database.execSQL(" create table if not exists timelines ( " +
                " _id integer primary key autoincrement, " +
                " timeline_id text, " +
                " group_id text, " +
                " party_id text, " +
                " departments text, " + // departments id 를 공백으로 나눔
                " creator_id text, " +
                " creator_name text, " +
                " sec_type text, " + // 잠금번호 사용여부(on, off)
                " sec_pw text, " + // 잠금번호
                " title text, " +
                " content_type text, " +
                " content_body text, " +
                " emoticon text, " +
                " files_id text, " + // file_id 를 공백으로 나눔
                " files_name text, " + // file_name 를 공백으로 나눔
                " files_url text, " + // file_url 를 공백으로 나눔
                " files_size integer, " +
                " files_md5 text, " + // files_file_md5 를 공백으로 나눔
                " files_thumb_url text, " +
                " files_reg_dt text, " + // files_reg_dt 를 공백으로 나눔
                " maps_id text, " +
                " maps_center text, " +
                " maps_zoom integer, " +
                " maps_mapType text, " +
                " maps_place_search text, " +
                " maps_reg_dt text, " +
                " good_id text, " + // good_id 를 공백으로 나눔
                " good_emoticon text, " + // good_emoticon 를 공백으로 나눔
                " num_good integer, " +
                " num_reply integer, " +
                " reg_dt text, " +
                " update_dt text, " + // server 의 update_dt
                " prev_update_dt text, " + // local 에 저장된 prev_update_dt
                " deleted text, " +
                " is_my_good integer, " + // 0 for false, 1 for true
                " read integer default 0, " +
                " read_reply integer default 0, " +
                " board_id text, " +
                " creator_photo_thumb_url text, " +
                " important_dt text, " +
                " modify_dt text, " +
                " opened integer default 0, " +
                " preview_url text, " + // url에 대한 미리보기 정보
                " num_read integer " +
                "); " );
        // Serves all timelines of a group and party.
        database.execSQL(" create index if not exists timelines_index on  timelines (group_id, party_id); ");
        // Adds timeline_id to find one timeline directly. It is not unique.
        database.execSQL(" create index if not exists timelines_index1 on  timelines (group_id, party_id, timeline_id); ");
        // Adds board_id so the timelines of one board within a group and party come straight from
        // the index.
        database.execSQL(" create index if not exists timelines_board_id_index on  timelines (group_id, party_id, board_id); ");

        database.execSQL(" create table if not exists timelines_file ( " +
                " _id integer primary key autoincrement, " +
                " timeline_id text, " +
                " group_id text, " +
                " party_id text, " +
                " files_id text, " + // file_id 를 공백으로 나눔
                " files_name text, " + // file_name 를 공백으로 나눔
                " files_url text, " + // file_url 를 공백으로 나눔
                " files_size integer, " +
                " files_md5 text, " + // files_md5 를 공백으로 나눔
                " files_thumb_url text, " + // files_file_thumb_url 를 공백으로 나눔
                " files_reg_dt text, " + // files_reg_dt 를 공백으로 나눔
                " files_width integer, "+
                " files_height integer, "+
                " files_thumb_width integer, "+
                " files_thumb_height integer, "+
                " files_large_url text, " +
                " files_large_size text, " +
                " files_local_path text " +
                "); " );
        // timelines_file rows are read per timeline within a group and party.
        database.execSQL(" create index if not exists timelines_file_index on  timelines_file (group_id, party_id, timeline_id); ");
        // Serves timeline_id alone or with files_id.
        database.execSQL(" create index if not exists timelines_file_index1 on  timelines_file (timeline_id, files_id); ");

        database.execSQL(" create table if not exists timelines_good ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " timeline_id text, " +
                " good_id text, " + // good_id 를 공백으로 나눔
                " good_emoticon text " + // good_emoticon 를 공백으로 나눔
                "); " );
        // timelines_good rows are read per timeline within a group and party.
        database.execSQL(" create index if not exists timelines_good_index on  timelines_good (group_id, party_id, timeline_id); ");
        // Serves timeline_id with good_id. Duplicate reactions are not rejected by the schema.
        database.execSQL(" create index if not exists timelines_good_index1 on  timelines_good (timeline_id, good_id); ");

        // One row holds several sync times for a group and party, one per kind of data. The pair
        // is not unique, so a second row for the same pair leaves readers to pick one.
        database.execSQL(" create table if not exists party_group_sync_date ( " +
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
                " party_user_sync_dt text," +
                " department_sync_dt text," +
                " category_sync_dt text," +
                " group_user_sync_dt text," +
                " department_name_sync_dt text " + // 부서의 이름, 이미지, 공개여부가 바뀌는걸 비교
                "); " );
        // Reads the sync row of a group and party. Rows with a NULL party_id match only IS NULL.
        database.execSQL(" create index if not exists party_group_sync_date_index on  party_group_sync_date (group_id, party_id); ");

        // file_id is unique. Storing a file_id that already exists fails unless a replace rule is
        // used, and replace gives the row a new _id. Several NULL file_ids do not conflict.
        database.execSQL(" create table if not exists download_file_info ( " +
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
                "); " );
        database.execSQL(" create index if not exists download_file_info_index on  download_file_info (file_id); ");
        // Serves the downloaded files of one group, or one file within a group.
        database.execSQL(" create index if not exists download_file_info_index1 on  download_file_info (group_id, file_id); ");
        // Finds the row for a download_id. download_id has no unique constraint.
        database.execSQL(" create index if not exists download_file_info_index2 on  download_file_info (download_id); ");

        database.execSQL(" create table if not exists notice_reply ( " +
                " _id integer primary key autoincrement, " +
                " notice_reply_id text , " +
                " group_id text, " +
                " party_id text, " +
                " notice_id text, " +
                " creator_id text, " +
                " creator_name text, " +
                " creator_photo_thumb_url text, " +
                " text text, "  +
                " files_id text, " + // file_id 를 공백으로 나눔
                " files_name text, " + // file_name 를 공백으로 나눔
                " files_url text, " + // file_url 를 공백으로 나눔
                " files_size integer, " +
                " files_md5 text, " + // files_file_md5 를 공백으로 나눔
                " files_thumb_url text, " +
                " files_reg_dt text, " + // files_reg_dt 를 공백으로 나눔
                " files_width integer, "+
                " files_height integer, "+
                " files_thumb_width integer, "+
                " files_thumb_height integer, "+
                " maps_id text, " +
                " maps_center text, " +
                " maps_zoom integer, " +
                " maps_mapType text, " +
                " maps_place_search text, " +
                " maps_reg_dt text, " +
                " good_id text, " + // good_id 를 공백으로 나눔
                " good_emoticon text, " + // good_emoticon 를 공백으로 나눔
                " reg_dt text, " +
                " update_dt text, " +
                " deleted integer, " +
                " preview_url text, " + // url에 대한 미리보기 정보
                " emoticon text " +
                "); " );
        // notice_reply rows are read per notice within a group and party.
        database.execSQL(" create index if not exists notice_reply_index on  notice_reply (group_id, party_id, notice_id); ");
        // Serves notice_id alone or with notice_reply_id. notice_reply_id is not unique.
        database.execSQL(" create index if not exists notice_reply_index1 on  notice_reply (notice_id, notice_reply_id); ");

        database.execSQL(" create table if not exists notices_reply_file ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " notice_id text, " +
                " notice_reply_id text, " +
                " files_id text, " + // file_id 를 공백으로 나눔
                " files_name text, " + // file_name 를 공백으로 나눔
                " files_url text, " + // file_url 를 공백으로 나눔
                " files_size integer, " +
                " files_md5 text, " + // files_md5 를 공백으로 나눔
                " files_thumb_url text, " + // files_file_thumb_url 를 공백으로 나눔
                " files_reg_dt text, " + // files_reg_dt 를 공백으로 나눔
                " files_width integer, "+
                " files_height integer, "+
                " files_thumb_width integer, "+
                " files_thumb_height integer, "+
                " files_large_url text, " +
                " files_large_size text " +
                "); " );
        // Replies' files are read with all four parent keys. A query that skips group_id or
        // party_id cannot use this index.
        database.execSQL(" create index if not exists notices_reply_file_index on  notices_reply_file (group_id, party_id, notice_id, notice_reply_id); ");
        // Serves notice_reply_id alone or with files_id.
        database.execSQL(" create index if not exists notices_reply_file_index1 on  notices_reply_file (notice_reply_id, files_id); ");

        database.execSQL(" create table if not exists schedule_reply ( " +
                " _id integer primary key autoincrement, " +
                " schedule_reply_id text , " +
                " group_id text, " +
                " party_id text, " +
                " schedule_id text, " +
                " creator_id text, " +
                " creator_name text, " +
                " creator_photo_thumb_url text, " +
                " text text, "  +
                " files_id text, " + // file_id 를 공백으로 나눔
                " files_name text, " + // file_name 를 공백으로 나눔
                " files_url text, " + // file_url 를 공백으로 나눔
                " files_size integer, " +
                " files_md5 text, " + // files_file_md5 를 공백으로 나눔
                " files_thumb_url text, " +
                " files_reg_dt text, " + // files_reg_dt 를 공백으로 나눔
                " files_width integer, "+
                " files_height integer, "+
                " files_thumb_width integer, "+
                " files_thumb_height integer, "+
                " maps_id text, " +
                " maps_center text, " +
                " maps_zoom integer, " +
                " maps_mapType text, " +
                " maps_place_search text, " +
                " maps_reg_dt text, " +
                " good_id text, " + // good_id 를 공백으로 나눔
                " good_emoticon text, " + // good_emoticon 를 공백으로 나눔
                " reg_dt text, " +
                " update_dt text, " +
                " deleted integer, " +
                " preview_url text, " + // url에 대한 미리보기 정보
                " emoticon text " +
                "); " );
        // schedule_reply rows are read per schedule within a group and party.
        database.execSQL(" create index if not exists schedule_reply_index on  schedule_reply (group_id, party_id, schedule_id); ");
        // Serves schedule_id alone or with schedule_reply_id.
        database.execSQL(" create index if not exists schedule_reply_index1 on  schedule_reply (schedule_id, schedule_reply_id); ");

        database.execSQL(" create table if not exists schedule_reply_file ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " schedule_id text, " +
                " schedule_reply_id text, " +
                " files_id text, " + // file_id 를 공백으로 나눔
                " files_name text, " + // file_name 를 공백으로 나눔
                " files_url text, " + // file_url 를 공백으로 나눔
                " files_size integer, " +
                " files_md5 text, " + // files_md5 를 공백으로 나눔
                " files_thumb_url text, " + // files_file_thumb_url 를 공백으로 나눔
                " files_reg_dt text, " + // files_reg_dt 를 공백으로 나눔
                " files_width integer, "+
                " files_height integer, "+
                " files_thumb_width integer, "+
                " files_thumb_height integer, "+
                " files_large_url text, " +
                " files_large_size text " +
                "); " );
        // Reply files are read with all four parent keys; skipping a leading key prevents use of
        // this index.
        database.execSQL(" create index if not exists schedule_reply_file_index on  schedule_reply_file (group_id, party_id, schedule_id, schedule_reply_id); ");
        // Serves schedule_reply_id alone or with files_id.
        database.execSQL(" create index if not exists schedule_reply_file_index1 on  schedule_reply_file (schedule_reply_id, files_id); ");

        database.execSQL(" create table if not exists timeline_reply ( " +
                " _id integer primary key autoincrement, " +
                " timeline_reply_id text , " +
                " group_id text, " +
                " party_id text, " +
                " timeline_id text, " +
                " creator_id text, " +
                " creator_name text, " +
                " creator_photo_thumb_url text, " +
                " text text, "  +
                " files_id text, " + // file_id 를 공백으로 나눔
                " files_name text, " + // file_name 를 공백으로 나눔
                " files_url text, " + // file_url 를 공백으로 나눔
                " files_size integer, " +
                " files_md5 text, " + // files_file_md5 를 공백으로 나눔
                " files_thumb_url text, " +
                " files_reg_dt text, " + // files_reg_dt 를 공백으로 나눔
                " files_width integer, "+
                " files_height integer, "+
                " files_thumb_width integer, "+
                " files_thumb_height integer, "+
                " maps_id text, " +
                " maps_center text, " +
                " maps_zoom integer, " +
                " maps_mapType text, " +
                " maps_place_search text, " +
                " maps_reg_dt text, " +
                " good_id text, " + // good_id 를 공백으로 나눔
                " good_emoticon text, " + // good_emoticon 를 공백으로 나눔
                " reg_dt text, " +
                " update_dt text, " +
                " deleted integer, " +
                " preview_url text, " + // url에 대한 미리보기 정보
                " emoticon text " +
                "); " );
        // timeline_reply rows are read per timeline within a group and party.
        database.execSQL(" create index if not exists timeline_reply_index on  timeline_reply (group_id, party_id, timeline_id); ");
        // Serves timeline_id alone or with timeline_reply_id.
        database.execSQL(" create index if not exists timeline_reply_index1 on  timeline_reply (timeline_id, timeline_reply_id); ");

        database.execSQL(" create table if not exists timeline_reply_file ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " timeline_id text, " +
                " timeline_reply_id text, " +
                " files_id text, " + // file_id 를 공백으로 나눔
                " files_name text, " + // file_name 를 공백으로 나눔
                " files_url text, " + // file_url 를 공백으로 나눔
                " files_size integer, " +
                " files_md5 text, " + // files_md5 를 공백으로 나눔
                " files_thumb_url text, " + // files_file_thumb_url 를 공백으로 나눔
                " files_reg_dt text, " + // files_reg_dt 를 공백으로 나눔
                " files_width integer, "+
                " files_height integer, "+
                " files_thumb_width integer, "+
                " files_thumb_height integer, "+
                " files_large_url text, " +
                " files_large_size text " +
                "); " );
        // Reply files are read with all four parent keys; skipping a leading key prevents use of
        // this index.
        database.execSQL(" create index if not exists timeline_reply_file_index on  timeline_reply_file (group_id, party_id, timeline_id, timeline_reply_id); ");
        // Serves timeline_reply_id alone or with files_id.
        database.execSQL(" create index if not exists timeline_reply_file_index1 on  timeline_reply_file (timeline_reply_id, files_id); ");

        // 이모티콘 관리 테이블 (emoticon)

        database.execSQL(" create table if not exists emoticon ( " +
                " _id integer primary key autoincrement, " +
                " emoticon_id text, " +     // 파일 id ( unique )
                " emoticon_tag text, " +    // 태그
                " emoticon_xh_url text, " + // 파일 경로 Xh
                " emoticon_xhx2_url text, " + // 파일 경로 Xh2
                " emoticon_xhx3_url text, " + // 파일 경로 Xh3
                " emoticon_update_dt text" + // 업데이트 일시
                ");" );
        // The index leads with emoticon_tag, so it serves lookups by tag, or by tag and id.
        // emoticon_id alone cannot use it, and emoticon_id has no unique constraint.
        database.execSQL(" create index if not exists emoticon_index on emoticon (emoticon_tag, emoticon_id);");

        // 이모티콘 관리 테이블 (invalid_emoticon)

        database.execSQL(" create table if not exists invalid_emoticon ( " +
                " _id integer primary key autoincrement, " +
                " emoticon_tag text" + // 태그
                ");" );
        // invalid_emoticon holds only tags and has no unique key. A tag written twice gives two
        // rows, and an existence check just needs any match.
        database.execSQL(" create index if not exists invalid_emoticon_index on invalid_emoticon (emoticon_tag);");

        // 그룹+party 단위 news feed
        database.execSQL(" create table if not exists party_news ( " +
                " _id integer primary key autoincrement, " +
                " article_id text, " +
                " board_id text, " +
                " group_id text, " + // group id
                " party_id text, " + // party id
                " category_id text, " + // 기본 카테고리 null
                " important_dt text, " + // 중요노출에 사용되는 날짜
                " opened integer, " +
                " creator_id text, " + // account_id
                " creator_name text, " +
                " creator_photo_thumb_url text, " +
                " title text, " +
                " emoticon text, " +
                " content_type text, " +
                " content_body text, " +
                " read integer, " + // 읽음 여부
                " num_good integer, " + // 좋아요 갯수
                " num_reply integer, " + // 댓글 갯수
                " reg_dt text, " + // 글의 생성시간
                " update_dt text, " + // 글의 업데이트 시간
                " deleted text, " +
                " schedule_allday integer, " + // 일정의 allday
                " schedule_type text, " +
                " schedule_isprivate text, " + // 일정의 개인 비공개
                " schedule_start_dt text, " + // 일정의 시작 시간
                " schedule_end_dt text, " + // 일정의 끝나는 시간
                " board_type text, " +
                " sec_type text, " + // 잠금번호 사용여부
                " sec_pw text " + // 잠금번호
                "); " );
        // Finds one article in the news feed of a group and party. article_id is not unique.
        database.execSQL(" create index if not exists party_news_index on party_news (group_id, party_id, article_id); ");
        // Serves a feed filtered by board_type and category_id within a group and party. Rows with
        // a NULL category_id need IS NULL to match.
        database.execSQL(" create index if not exists party_news_index1 on party_news (group_id, party_id, board_type, category_id); ");
        // Serves a feed filtered by board_type and board_id within a group and party.
        database.execSQL(" create index if not exists party_news_index2 on party_news (group_id, party_id, board_type, board_id); ");


        // Like the other sync tables, group_id is not unique, so one sync time per group relies on
        // writers replacing the old row.
        database.execSQL(" create table if not exists group_party_news_sync_dt ( _id integer primary key autoincrement, group_id text, sync_dt text ); ");
        database.execSQL(" create index if not exists group_party_news_sync_dt_index on  group_party_news_sync_dt (group_id); ");

        // children_id and children_name are parallel space-separated lists, so the n-th name
        // belongs to the n-th id. When the lists are split on spaces, a name that itself contains
        // a space cannot be told apart from two names. parent_id is text, so a top-level
        // department is matched by comparing with the string form of 0.
        database.execSQL(" create table if not exists department ( " +
                " _id integer primary key autoincrement, " +
                " department_id text, " + // 부서 id
                " group_id text, " +
                " creator_id text, " +
                " name text, " + // 부서명
                " lower_name text, " +
                " photo_url text, " +
                " photo_width integer, "+
                " photo_height integer, "+
                " photo_thumb_url text, " +
                " photo_thumb_width integer, "+
                " photo_thumb_height integer, "+
                " photo_pattern_name text, " +
                " photo_large_url text, " +
                " photo_large_size text, " +
                " desc text, " +
                " isPrivate integer, " + //private
                " root_id text, " +
                " parent_id text, " + // 최상위는 0 그 밑은 다른 부서명
                " children_id text, " + // id를 스페이스로 구분
                " children_name text, " + // 그 id에 따른 부서명을 스페이스로 구분
                " _order integer, " + // 순서, 값이 없다면 0
                " reg_dt text, " +
                " update_dt text, " +
                " deleted integer, " +
                " group_user_count text " +
                "); " );
        // Finds one department within a group. department_id is not unique in the schema.
        database.execSQL(" create index if not exists department_index on department (group_id, department_id); ");

        database.execSQL(" create table if not exists department_children ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " department_id text, " +
                " children_id text, " +
                " children_name text " +
                "); " );
        // department_children keeps the same pairs as department.children_id and children_name,
        // one row per child, so they can be queried without splitting a string.
        database.execSQL(" create index if not exists department_children_index on department_children (group_id, department_id); ");
        // Serves department_id alone, or a department and one child, without group_id.
        database.execSQL(" create index if not exists department_children_index1 on department_children (department_id, children_id); ");

        database.execSQL(" create table if not exists department_sub ( " +
                " _id integer primary key autoincrement, " +
                " department_id text, " + // 부서 id
                " group_id text, " +
                " creator_id text, " +
                " name text, " + // 부서명
                " lower_name text, " +
                " photo_url text, " +
                " photo_width integer, "+
                " photo_height integer, "+
                " photo_thumb_url text, " +
                " photo_thumb_width integer, "+
                " photo_thumb_height integer, "+
                " photo_pattern_name text, " +
                " photo_large_url text, " +
                " photo_large_size text, " +
                " desc text, " +
                " isPrivate integer, " + //private
                " root_id text, " +
                " parent_id text, " + // 최상위는 0 그 밑은 다른 부서명
                " children_id text, " + // id를 스페이스로 구분
                " children_name text, " + // 그 id에 따른 부서명을 스페이스로 구분
                " _order integer, " + // 순서, 값이 없다면 0
                " reg_dt text, " +
                " update_dt text, " +
                " deleted integer, " +
                " group_user_count text " +
                "); " );
        // department_sub has the same columns as department, but its index leads with group_id and
        // creator_id, so it serves reads per creator rather than per department_id.
        database.execSQL(" create index if not exists department_sub_index on department_sub (group_id, creator_id); ");

        database.execSQL(" create table if not exists department_children_sub ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " department_id text, " +
                " children_id text, " +
                " children_name text " +
                "); " );
        // Serves the children of one department within a group, in the sub tables.
        database.execSQL(" create index if not exists department_children_sub_index on department_children_sub (group_id, department_id); ");
        // Serves department_id alone, or a department and one child, in the sub tables.
        database.execSQL(" create index if not exists department_children_sub_index1 on department_children_sub (department_id, children_id); ");

        // name_sync_dt and sync_dt are two separate sync times in the same row for one group, so
        // updating one must not clear the other.
        database.execSQL(" create table if not exists department_sync_date ( _id integer primary key autoincrement, group_id text, name_sync_dt text, sync_dt text ); ");
        database.execSQL(" create index if not exists department_sync_date_index on department_sync_date (group_id);");

        // account_id is unique, so adding an id already present fails unless a replace rule is
        // used. Several NULL ids do not conflict.
        database.execSQL(" create table if not exists unknown_account ( _id integer primary key autoincrement, account_id text unique ); ");
        database.execSQL(" create index if not exists unknown_account_index on  account (account_id);");

        database.execSQL(" create table if not exists local_contact ( " +
                " _id integer primary key autoincrement, " +
                " contact_id text, " + // PK
                " phone_num text, " +
                " name text, " +
                " half_lower_name text, " +
                " type integer, "+
                " new_flag integer, " +
                " favorite integer default 0, "+
                " update_dt text " +
                "); " );
        // contact_id is not unique here. The index serves a contact by id, or by id and number.
        database.execSQL(" create index if not exists local_contact_index on  local_contact (contact_id, phone_num); ");
        // Serves lookups by phone_num alone, which the index above cannot, because contact_id
        // leads there.
        database.execSQL(" create index if not exists local_contact_index1 on  local_contact (phone_num); ");

        // 연락처의 new_flag, favorite 필드만 저장하는 테이블
        database.execSQL(" create table if not exists local_contact_flag ( " +
                " _id integer primary key autoincrement, " +
                " contact_id text, " + // PK
                " phone_num text, " +
                " new_flag integer default 0, " +
                " favorite integer default 0 "+
                "); " );
        // The schema does not link local_contact_flag to local_contact. Rows are matched by
        // contact_id and phone_num, the columns this index covers.
        database.execSQL(" create index if not exists local_contact_flag_index on local_contact_flag (contact_id, phone_num); ");

        database.execSQL(" create table if not exists category ( " +
                " _id integer primary key autoincrement, " +
                " category_id text, " +
                " group_id text, " +
                " party_id text, " +
                " name text, " +      // 카테고리 이름
                " lower_name text, " +
                " desc text, " +
                " _order integer default 0, " +
                " update_dt text, " +
                " deleted integer default 0, " +
                " no_push integer default 0" +
                "); " );
        // Categories are read per group and party, or one by category_id within them. deleted and
        // no_push default to 0 only when an insert leaves them out.
        database.execSQL(" create index if not exists category_index on  category (group_id, party_id, category_id); ");

        database.execSQL(" create table if not exists message ( " +
                " _id integer primary key autoincrement, " +
                " message_id text, " +
                " group_id text, " +
                " party_id text, " + // party_id PERSONAL은 null
                " job_id text, " +    // Push 알림에서 배치에서 만들때 server에서 주는 고유번호
                " notice_id text, " +
                " creator_id text, " +
                " category_id text, " +
                " content_type text, " +
                " body text, " +
                " read integer default 0, " + // 메시지 읽었나 확인
                " reg_dt text, " +
                " individual integer, " +
                " sec_type text, " + // 잠금번호 사용여부(on, off)
                " sec_pw text, " + // 잠금번호
                " deleted integer " +
                "); " );
        // Finds one message within a group and party. For PERSONAL messages party_id is NULL, and
        // those rows match only party_id IS NULL.
        database.execSQL(" create index if not exists message_index on  message (group_id, party_id, message_id); ");
        // Leads with message_id, so it serves message_id alone or with job_id, but not job_id
        // alone.
        database.execSQL(" create index if not exists message_index_job_id on  message (message_id, job_id); ");

        database.execSQL(" create table if not exists message_file ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " message_id text, " +
                " files_id text, " + // file_id 를 공백으로 나눔
                " files_name text, " + // file_name 를 공백으로 나눔
                " files_url text, " + // file_url 를 공백으로 나눔
                " files_size integer, " +
                " files_thumb_url text, " + // files_file_thumb_url 를 공백으로 나눔
                " files_reg_dt text, " + // files_reg_dt 를 공백으로 나눔
                " files_thumb_width integer, "+
                " files_thumb_height integer, "+
                " files_large_url text, " +
                " files_large_size text " +
                "); " );
        // message_file rows are read per message within a group and party.
        database.execSQL(" create index if not exists message_file_index on  message_file (group_id, party_id, message_id); ");
        // Serves message_id alone or with files_id.
        database.execSQL(" create index if not exists message_file_index1 on  message_file (message_id, files_id); ");

        database.execSQL(" create table if not exists badge ( " +
                " _id integer primary key autoincrement, " +
                " group_id text , " +
                " party_id text, " + //PRIVATE은 파티가 없기때문에 null값 받아서 구분 가능함
                " ref_type text, " +    // newschedule, category, chat,... etc
                " ref_id text, " +      // ref 개체에 대한 id
                " count integer default 1 " +
                ");");
        // count defaults to 1, so a row inserted without count already counts once. party_id is
        // NULL for PRIVATE rows, and party_id = NULL never matches in SQL, so queries for those
        // rows must use IS NULL.
        database.execSQL(" create index if not exists badge_index on  badge (group_id, party_id, ref_type, ref_id);");
        // Serves lookups by ref_id, or ref_id and ref_type, without knowing the group or party.
        database.execSQL(" create index if not exists badge_ref_id_index on  badge (ref_id, ref_type);");

        database.execSQL(" create table if not exists badge_point ( " +
                " _id integer primary key autoincrement, " +
                " group_id text , " +
                " party_id text, " + //PRIVATE은 파티가 없기때문에 null값 받아서 구분 가능함
                " point integer default 0 " +
                ");");
        database.execSQL(" create index if not exists badge_point_index on  badge (group_id, party_id);");

        database.execSQL(" create table if not exists new_badge_sync_dt ( " +
                " _id integer primary key autoincrement, " +
                " group_id text , " +
                " party_id text, " + //PRIVATE은 파티가 없기때문에 null값 받아서 구분 가능함
                " nt_sync_dt text, " +
                " sd_sync_dt text, " +
                " tl_sync_dt text " +
                ");");
        // As with badge, rows without a party have a NULL party_id and are found only with IS
        // NULL. The pair is not unique.
        database.execSQL(" create index if not exists new_badge_sync_dt_index on  new_badge_sync_dt (group_id, party_id);");

        database.execSQL(" create table if not exists notice_comment ( " +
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
                " text text, "  +
                " files_id text, " + // file_id 를 공백으로 나눔
                " files_name text, " + // file_name 를 공백으로 나눔
                " files_url text, " + // file_url 를 공백으로 나눔
                " files_size integer, " +
                " files_md5 text, " + // files_file_md5 를 공백으로 나눔
                " files_thumb_url text, " +
                " files_reg_dt text, " + // files_reg_dt 를 공백으로 나눔
                " files_width integer, "+
                " files_height integer, "+
                " files_thumb_width integer, "+
                " files_thumb_height integer, "+
                " maps_id text, " +
                " maps_center text, " +
                " maps_zoom integer, " +
                " maps_mapType text, " +
                " maps_place_search text, " +
                " maps_reg_dt text, " +
                " reg_dt text, " +
                " update_dt text, " +
                " preview_url text, " + // url에 대한 미리보기 정보
                " deleted integer " +
                "); " );
        // Comments are read per reply, with all four parent keys. Skipping a leading key prevents
        // use of this index.
        database.execSQL(" create index if not exists notice_comment_index on  notice_comment (group_id, party_id, notice_id, notice_reply_id); ");
        // Serves notice_reply_id alone or with notice_comment_id.
        database.execSQL(" create index if not exists notice_comment_index1 on  notice_comment (notice_reply_id, notice_comment_id); ");

        database.execSQL(" create table if not exists notice_comment_file ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " notice_id text, " +
                " notice_reply_id text, " +
                " notice_comment_id text, " +
                " files_id text, " + // file_id 를 공백으로 나눔
                " files_name text, " + // file_name 를 공백으로 나눔
                " files_url text, " + // file_url 를 공백으로 나눔
                " files_size integer, " +
                " files_md5 text, " + // files_md5 를 공백으로 나눔
                " files_thumb_url text, " + // files_file_thumb_url 를 공백으로 나눔
                " files_reg_dt text, " + // files_reg_dt 를 공백으로 나눔
                " files_width integer, "+
                " files_height integer, "+
                " files_thumb_width integer, "+
                " files_thumb_height integer, "+
                " files_large_url text, " +
                " files_large_size text " +
                "); " );
        // Comment files are read with all five parent keys. A query must give at least a leading
        // run of them to use this index.
        database.execSQL(" create index if not exists notice_comment_file_index on  notice_comment_file (group_id, party_id, notice_id, notice_reply_id, notice_comment_id); ");
        // Serves notice_comment_id alone or with files_id.
        database.execSQL(" create index if not exists notice_comment_file_index1 on  notice_comment_file (notice_comment_id, files_id); ");

        database.execSQL(" create table if not exists schedule_comment ( " +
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
                " text text, "  +
                " files_id text, " + // file_id 를 공백으로 나눔
                " files_name text, " + // file_name 를 공백으로 나눔
                " files_url text, " + // file_url 를 공백으로 나눔
                " files_size integer, " +
                " files_md5 text, " + // files_file_md5 를 공백으로 나눔
                " files_thumb_url text, " +
                " files_reg_dt text, " + // files_reg_dt 를 공백으로 나눔
                " files_width integer, "+
                " files_height integer, "+
                " files_thumb_width integer, "+
                " files_thumb_height integer, "+
                " maps_id text, " +
                " maps_center text, " +
                " maps_zoom integer, " +
                " maps_mapType text, " +
                " maps_place_search text, " +
                " maps_reg_dt text, " +
                " reg_dt text, " +
                " update_dt text, " +
                " preview_url text, " + // url에 대한 미리보기 정보
                " deleted integer " +
                "); " );
        // Schedule comments are read per reply, with all four parent keys.
        database.execSQL(" create index if not exists schedule_comment_index on  schedule_comment (group_id, party_id, schedule_id, schedule_reply_id); ");
        // Serves schedule_reply_id alone or with schedule_comment_id.
        database.execSQL(" create index if not exists schedule_comment_index1 on  schedule_comment (schedule_reply_id, schedule_comment_id); ");

        database.execSQL(" create table if not exists schedule_comment_file ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " schedule_id text, " +
                " schedule_reply_id text, " +
                " schedule_comment_id text, " +
                " files_id text, " + // file_id 를 공백으로 나눔
                " files_name text, " + // file_name 를 공백으로 나눔
                " files_url text, " + // file_url 를 공백으로 나눔
                " files_size integer, " +
                " files_md5 text, " + // files_md5 를 공백으로 나눔
                " files_thumb_url text, " + // files_file_thumb_url 를 공백으로 나눔
                " files_reg_dt text, " + // files_reg_dt 를 공백으로 나눔
                " files_width integer, "+
                " files_height integer, "+
                " files_thumb_width integer, "+
                " files_thumb_height integer, "+
                " files_large_url text, " +
                " files_large_size text " +
                "); " );
        // Comment files are read with all five parent keys; skipping a leading key prevents use of
        // this index.
        database.execSQL(" create index if not exists schedule_comment_file_index on  schedule_comment_file (group_id, party_id, schedule_id, schedule_reply_id, schedule_comment_id); ");
        // Serves schedule_comment_id alone or with files_id.
        database.execSQL(" create index if not exists schedule_comment_file_index1 on  schedule_comment_file (schedule_comment_id, files_id); ");

        database.execSQL(" create table if not exists timeline_comment ( " +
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
                " text text, "  +
                " files_id text, " + // file_id 를 공백으로 나눔
                " files_name text, " + // file_name 를 공백으로 나눔
                " files_url text, " + // file_url 를 공백으로 나눔
                " files_size integer, " +
                " files_md5 text, " + // files_file_md5 를 공백으로 나눔
                " files_thumb_url text, " +
                " files_reg_dt text, " + // files_reg_dt 를 공백으로 나눔
                " files_width integer, "+
                " files_height integer, "+
                " files_thumb_width integer, "+
                " files_thumb_height integer, "+
                " maps_id text, " +
                " maps_center text, " +
                " maps_zoom integer, " +
                " maps_mapType text, " +
                " maps_place_search text, " +
                " maps_reg_dt text, " +
                " reg_dt text, " +
                " update_dt text, " +
                " preview_url text, " + // url에 대한 미리보기 정보
                " deleted integer " +
                "); " );
        // Timeline comments are read per reply, with all four parent keys.
        database.execSQL(" create index if not exists timeline_comment_index on  timeline_comment (group_id, party_id, timeline_id, timeline_reply_id); ");
        // Serves timeline_reply_id alone or with timeline_comment_id.
        database.execSQL(" create index if not exists timeline_comment_index1 on  timeline_comment (timeline_reply_id, timeline_comment_id); ");

        database.execSQL(" create table if not exists timeline_comment_file ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " party_id text, " +
                " timeline_id text, " +
                " timeline_reply_id text, " +
                " timeline_comment_id text, " +
                " files_id text, " + // file_id 를 공백으로 나눔
                " files_name text, " + // file_name 를 공백으로 나눔
                " files_url text, " + // file_url 를 공백으로 나눔
                " files_size integer, " +
                " files_md5 text, " + // files_md5 를 공백으로 나눔
                " files_thumb_url text, " + // files_file_thumb_url 를 공백으로 나눔
                " files_reg_dt text, " + // files_reg_dt 를 공백으로 나눔
                " files_width integer, "+
                " files_height integer, "+
                " files_thumb_width integer, "+
                " files_thumb_height integer, "+
                " files_large_url text, " +
                " files_large_size text " +
                "); " );
        // Comment files are read with all five parent keys; skipping a leading key prevents use of
        // this index.
        database.execSQL(" create index if not exists timeline_comment_file_index on  timeline_comment_file (group_id, party_id, timeline_id, timeline_reply_id, timeline_comment_id); ");
        // Serves timeline_comment_id alone or with files_id.
        database.execSQL(" create index if not exists timeline_comment_file_index1 on  timeline_comment_file (timeline_comment_id, files_id); ");

        database.execSQL(" create table if not exists blinded ( " +
                " _id integer primary key autoincrement, " +
                " board_id text, " +
                " group_id text, " +
                " party_id text, " +
                " who text, " +
                " account_id text, " +
                " memo text, " +
                " dt text " +
                "); " );
        // Serves blinded rows per group and party.
        database.execSQL(" create index if not exists blinded_index on  blinded (group_id, party_id); ");
        // Serves a blinded row by board_id alone. board_id is not unique, so one board can have
        // several.
        database.execSQL(" create index if not exists blinded_index1 on  blinded (board_id); ");

        database.execSQL(" create table if not exists shown_org ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, "+
                " pre_user_policy_shown_org integer default 0 "+ // 서버에서 보내온 폴리시 정보 저장
                " ); "
        );
        // group_id is not unique, so one stored policy value per group depends on writers
        // replacing the old row.
        database.execSQL(" create index if not exists shown_org_index on  shown_org (group_id); ");

        database.execSQL(" create table if not exists group_show_department ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, "+
                " department_id text "+
                " ); "
                );
        // group_show_department has one row per group and department with no unique key, so the
        // same pair can be stored twice.
        database.execSQL(" create index if not exists group_show_department_index on group_show_department (group_id);");

        /*
            ** oiphone_contact_favorite
         */
        database.execSQL(" create table if not exists oiphone_contact_favorite ( "+
                " _id integer primary key autoincrement, "+
                " phone_number text "+
                " ); "
        );
        // phone_number is indexed but not unique. A number added twice gives two rows, and
        // removing it must delete every match.
        database.execSQL(" create index if not exists oiphone_contact_favorite_index on  oiphone_contact_favorite (phone_number);");

        /*
            ** oiphone_contact_hidden
         */
        database.execSQL(" create table if not exists oiphone_contact_hidden ( "+
                " _id integer primary key autoincrement, "+
                " phone_number text "+
                " ); "
        );
        // Same rule as the favorites table: phone_number is not unique, so hide and unhide must
        // treat duplicates together.
        database.execSQL(" create index if not exists oiphone_contact_hidden_index on  oiphone_contact_hidden (phone_number);");

        /*
            ** oiphone_contact_block
         */
        database.execSQL(" create table if not exists oiphone_contact_block ( "+
                " _id integer primary key autoincrement, "+
                " phone_number text "+
                " ); "
        );
        // Same rule again: a blocked number can be stored more than once, so an unblock must
        // delete every matching row.
        database.execSQL(" create index if not exists oiphone_contact_block_index on  oiphone_contact_block (phone_number);");

        database.execSQL(" create table if not exists group_usage ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, "+
                " group_usage_id text, "+
                " group_usage_ref_id text, "+
                " group_usage_cash_free text, "+
                " group_usage_cash_paid text, "+
                " group_usage_user_free text, "+
                " group_usage_user_paid text, "+
                " group_usage_update_dt text "+
                " ); "
        );
        // The user and cash counts here are text, unlike usage_user_free in _group. ORDER BY
        // compares them as strings, so "10" sorts before "9" unless the query casts them.
        database.execSQL(" create index if not exists group_usage_index on group_usage (group_id, group_usage_id);");

        database.execSQL(" create table if not exists group_oicall_data ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, "+
                " oicall_phone_e164 text, "+
                " sync_dt text "+
                " ); "
        );
        // group_id is not unique, so one row of call data per group relies on writers.
        database.execSQL(" create index if not exists group_oicall_data_index on  group_oicall_data (group_id);");

        database.execSQL(" create table if not exists group_oicall_senders ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, "+
                " senders_id text, "+
                " senders_base integer default 0, "+
                " senders_name text, "+
                " senders_is_mobi integer default 0, "+
                " senders_phone_e164 text, "+
                " senders_auth_type text, " +
                " senders_auth_dt text, " +
                " senders_capacity_sms integer default 0, "+
                " senders_capacity_ars integer default 0, "+
                " senders_capacity_oicall integer default 0 "+
                " ); "
        );
        // Serves a group's senders, or one sender by number within a group. The pair is not
        // unique.
        database.execSQL(" create index if not exists group_oicall_senders_index on group_oicall_senders (group_id, senders_phone_e164);");

        database.execSQL(" create table if not exists group_oicall_senders_sync_dt ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, "+
                " sync_dt text "+
                " ); "
        );
        // group_id is not unique, so one sync time per group relies on writers replacing the old
        // row.
        database.execSQL(" create index if not exists group_oicall_senders_sync_dt_index on group_oicall_senders_sync_dt (group_id);");

        // OiCall Log
        database.execSQL(" create table if not exists group_oicall_log ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, "+
                " total_count integer, "+
                " oicall_log_id text, "+
                " oicall_log_tran_id text, "+
                " oicall_log_target_id text, "+
                " oicall_log_call_type integer, "+      // 0 발신, 1 수신
                " oicall_log_caller_account_id text, "+
                " oicall_log_caller_name text, "+
                " oicall_log_delegator_name text, "+
                " oicall_log_delegator_phone_e164 text, "+
                " oicall_log_receiver_account_id text, "+
                " oicall_log_receiver_name text, "+
                " oicall_log_receiver_phone_e164 text, "+
                " oicall_log_req_time_out_type integer, "+ // 요청타입 (0 기본, 1 통화전예약, 2 시도4회, 3 부재음성메시지, 4 5분타임아웃, 5 부재음성메시지-시도4회)
                " oicall_log_req_time_out_sec integer, "+ // 요청타입이 4 인 경우 타임아웃 초 전달, 아닌 경우 0
                " oicall_log_req_result_code text, "+ // 요청결과코드
                " oicall_log_call_result_state text, "+ // 통화결과상태 (0 성공, 1 실패)
                " oicall_log_call_result_start_dt text, "+
                " oicall_log_call_result_caller_code text, "+ // 발신결과코드
                " oicall_log_call_result_caller_call_time_sec integer, "+
                " oicall_log_call_result_caller_use_time_sec integer, "+
                " oicall_log_call_result_receiver_code text, "+ // 수신결과코드
                " oicall_log_call_result_receiver_call_time_sec integer, "+
                " oicall_log_call_result_receiver_use_time_sec integer, "+
                " oicall_log_reg_dt text, "+
                " oicall_log_view_time_sec integer " +
                " ); "
        );
        // total_count is stored on each log row rather than computed, so it holds whatever the
        // last write for that row put there. The index finds one log entry in a group.
        database.execSQL(" create index if not exists group_oicall_log_index on  group_oicall_log (group_id, oicall_log_id);");

        database.execSQL(" create table if not exists group_oicall_reg_phone_number ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, "+
                " phone_number text, "+
                " reg_name text "+
                " ); "
        );
        // Registered numbers are read per group; phone_number is not indexed or unique.
        database.execSQL(" create index if not exists group_oicall_reg_phone_number_index on group_oicall_reg_phone_number (group_id);");

        database.execSQL(" create table if not exists group_oicall_usage_history ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, "+
                " date text, "+
                " date_of_day text, "+
                " reg_dt text, "+
                " view_time integer "+
                " ); "
        );
        // Serves a group's history for one date. date is text, so range queries compare strings.
        database.execSQL(" create index if not exists group_oicall_usage_history_index on  group_oicall_usage_history (group_id, date);");

        /*
            ** board
            n개 row, 그룹 게시판 목록 정보
         */
        database.execSQL("create table if not exists board ( " +
                " _id integer primary key autoincrement, " +
                " board_id text unique, " +
                " group_id text, " +
                " type text, " +
                " creator_id text, " + // account_id
                " name text, " + // 게시판 이름
                " lower_name text, " + // 게시판 이름 초성
                " photo_url text, " + // 게시판 image_url
                " photo_thumb_url text, " + // 게시판 image_thumb_url
                " photo_width integer, " + // 게시판 image_width
                " photo_height integer, " + // 게시판 image_height
                " photo_thumb_width integer, " + // 게시판 image_thumb_width
                " photo_thumb_height integer, " + // 게시판 image_thumb_height
                " photo_large_url text, " + // 게시판 image_large_url
                " photo_large_size text, " + // 게시판 large_size
                " desc text, " + // 게시판 설명
                " opened integer, " + // 공개여부
                " _order integer, " + // 정렬 순서
                " reg_dt text, " +
                " update_dt text, " +
                " deleted integer " +
                "); ");
        // board_id is unique. An insert with an existing board_id fails unless a replace rule is
        // used, and replace gives a new _id. The index adds listing of boards per group.
        database.execSQL("create index if not exists board_index on  board (group_id, board_id); ");
        
        /*
            ** board_share
            게시판 별 접근 가능한 부서 정보
         */
        database.execSQL("create table if not exists board_share ( " +
                " _id integer primary key autoincrement, " +
                " board_id text, " +
                " group_id text, " +
                " department_id text " +
                "); ");
        // board_share has one row per board and department. This index serves the departments of
        // one board.
        database.execSQL("create index if not exists board_share_index on  board_share (group_id, board_id); ");
        // Serves the boards shared with one department in a group.
        database.execSQL("create index if not exists board_share_depart_index on  board_share (group_id, department_id); ");

        /*
            ** board_admin
            게시판 별 관리자 정보
         */
        database.execSQL("create table if not exists board_admin ( " +
                " _id integer primary key autoincrement, " +
                " board_id text, " +
                " group_id text, " +
                " group_user_id text, " +
                " account_id text " +
                " ); ");
        // Checks whether one member is an admin of one board, or lists a board's admins.
        database.execSQL("create index if not exists board_admin_index on  board_admin (group_id, board_id, group_user_id); ");
        
        /*
            ** board_sync_dt
            게시판 정보 싱크 날짜
         */
        database.execSQL("create table if not exists board_sync_dt ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " sync_dt text " +
                "); ");
        // group_id is not unique, so one board sync time per group relies on writers.
        database.execSQL("create index if not exists board_sync_dt_index on  board_sync_dt (group_id); ");

        database.execSQL(" create table if not exists group_oicall_select_representative ( "+
                " _id integer primary key autoincrement, "+
                " group_id text "+
                " ); "
        );
        // The table holds only group_id, so a group's presence or absence is the whole record. A
        // group added twice gives two rows.
        database.execSQL(" create index if not exists group_oicall_select_representative_index on  group_oicall_select_representative (group_id);");

        database.execSQL(" create table if not exists group_department_user_total_count ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, "+
                " group_user_total_count integer "+
                " ); "
        );
        // group_id is not unique, so one stored total per group relies on writers replacing the
        // old row.
        database.execSQL(" create index if not exists group_department_user_total_count_index on  group_department_user_total_count (group_id);");

// 가입승인요청
        database.execSQL(" create table if not exists waiting_group ( "+
                " _id integer primary key autoincrement, "+
                " group_id text "+
                " );"
        );
        // A group present here is matched by group_id alone. The same group can be stored twice,
        // so removing it must delete every match.
        database.execSQL(" create index if not exists waiting_group_index on  waiting_group (group_id);");

// 가입승인요청 그룹 정보
        database.execSQL(" create table if not exists request_join_group ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, " +          // 그룹의 고유번호
                " type text, " +              // 그룹 유형, ORG, TEAM
                " category text, " + // 회사명 enum, 50글자
                " creator_id text, " +
                " name text, " +        // 그룹 이름
                " lower_name text, " +  // 검색용
                " taxpayer_id_num text, " + // 회사 사업자번호
                " business_type text, " + // 그룹 업종, 50글자
                " business_item text, " + // 그룹 업태, 50글자
                " office_post_code text, " + // 회사 우편번호
                " office_addr text, " + // 회사 주소
                " office_lower_addr text, " + // 회사주소 검색용
                " photo_pattern_name text, " + // 기본 그룹 사진
                " photo_url text, " +
                " photo_thumb_url text, " +
                " photo_width integer, "+
                " photo_height integer, "+
                " photo_thumb_width integer, "+
                " photo_thumb_height integer, "+
                " sign_flag_visible integer, " + // 정회원 정식직원 표시 여부
                " sign_flag_name text, " + // 표시될 이름
                " sign_flag_expiration_dt text, " + // 표시 만료일
                " sign_sticker_visible integer, " + // 스티커 표시 여부
                " sign_sticker_bg_color text, " + // 스티커 백그라운드 색상
                " sign_sticker_color text, " + // 스티커 글씨 색상
                " sign_sticker_text text, " +  // 스티커 텍스트
                " sign_sticker_expiration_dt text, " + // 스티커 만료일
                " board_notice integer, " +     // 그룹 공지 게시판 여부
                " board_schedule integer, " +   // 그룹 일정 게시판 여부
                " board_timeline integer, " +   // 그룹 타임라인 게시판 여부
                " board_not_use_nor_category integer, " + // 그룹 공지, 타임라인 일반분류, 기본분류 사용 여부
                " desc text, " +           // 그룹 설명
                " url text, " +
                " dn_url text, " +
                " ip text, " +
                " isPrivate integer, " +   // private
                " subscription_type text, " + // 구독 유형 R년, M매달, OM1회 O만료, A취소
                " subscription_pay_day integer, " + // 구독 유형이 M매달인 경우 결제일 N일
                " expiration_dt text, " + // 그룹 만료일
                " ex_report_d30 integer, " + //그룹 만료일 D-30 발송할 경우 체크
                " ex_report_d15 integer, " +
                " ex_report_d7 integer, " +
                " ex_report_d1 integer, " +
                " ex_report_d0 integer, " +
                " reg_state integer, " +
                " reg_dt text, " +
                " update_dt text, " +
                " agree text, "+                // T
                " admin integer default 0, " +          // _group 받아오는 사용자 기준
                " department_admin integer default 0, " +  // _group을 받아오는 사용자 기준
                " email_auth text, " +          // 이메일 인증
                " deleted_group_dt text, " +    // 그룹이 삭제된 날
                " new_flag integer default 0, " +     // 그룹 리스트 안에 있는 new_flag
                " user_policy_shown_org integer default 0, " + // 변경된 약관 확인 결과
                " group_user_id text, " +
                " group_user_user_id text, " +
                " group_user_agree integer default 0, " +
                " group_user_admin integer default 0, " +
                " group_user_department_admin integer default 0, " +
                " group_user_policy_shown_org integer default 0, " +
                " group_user_oicall_enabled integer default 0, " +
                " group_user_oicall_remaining_sec integer, " +
                // 핫라인 관련 필드
                " group_oicall_enabled integer default 0, " +
                " group_oicall_remaining_sec integer, " +
                " group_oicall_update_dt text, " +
                " usage_id text, " +
                " usage_ref_id, " +
                " usage_cash_free text, " +
                " usage_cash_paid text, " +
                " usage_user_free text, " +      // 무료 사용 인원
                " usage_user_paid text, " +      // 유료 결제 인원
                " usage_update_dt text, " +
                // 그룹 상세 페이지 보여줌(0) 숨김(1)
                " ui_hide_mobi_phone integer default 0, " +
                " ui_hide_home integer default 0, " +
                " ui_hide_not_install_user integer default 0, " +  // 미설치 사용자 초대 메뉴 (0:노출, 1:미노출)
                // 멤버 초대 시 모든 보드 공개 처리
                " open_notice_at_add integer default 0, " +           // 멤버 추가! 공지 게시판 모두 공개 0:활성화, 1:비활성화
                " open_schedule_at_add integer default 0, " +         // 멤버 추가! 일정 게시판 모두 공개 0:활성화, 1:비활성화
                " open_timeline_at_add integer default 0, " +         // 멤버 추가! 타임라인 게시판 모두 공개 0:활성화, 1:비활성화
                // 가입 승인 요청
                " request_join_show_banner integer default 0, " +    // 그룹을 소개할만한 메인 배너 제공 유무 0:소개 배너 미제공, 1:소개 배너 제공
                " request_join_enable_request integer default 0, " + // 승인요청 작성 불가(홍보 용도) 0:승인요청 작성 가능, 1:승인요청 작성 불가
                " request_join_email integer default 0, " +          // 사용자 이메일 표시 0:표시, 1:미표시
                " request_join_name integer default 0, " +          // 사용자 이름 표시 0:표시, 1:미표시
                " request_join_mobi_phone integer default 0, " +     // 사용자 휴대전화 표시 0:표시, 1:미표시
                " request_join_home_addre integer default 0, " +     // 사용자 집주소 표시 0:표시, 1:미표시
                " request_join_sex integer default 0, " +            // 사용자 성별 표시 0:표시, 1:미표시
                " request_join_birthday integer default 0, " +       // 사용자 생년월일 표시 0:표시, 1:미표시
                " request_join_recommender integer default 0, " +    // 사용자 추천인 표시 0:표시, 1:미표시
                " request_join_auto_approval integer default 0, " +    // 자동 승인 여부
                " request_is_waiting integer default 0 " +           // 사용자가 가입 요청 후 관리자 승인 대기 중인지 여부
                " );");
        // Several request_join_* defaults differ from the same columns in _group:
        // request_join_name and request_join_mobi_phone default to 0 here and to 1 there. A row
        // copied by leaving columns out therefore does not carry the _group defaults over.
        database.execSQL(" create index if not exists request_join_group_index on  request_join_group (group_id);");

        database.execSQL(" create table if not exists banner_group ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, " +          // 그룹의 고유번호
                " type text, " +              // 그룹 유형, ORG, TEAM
                " category text, " + // 회사명 enum, 50글자
                " creator_id text, " +
                " name text, " +        // 그룹 이름
                " lower_name text, " +  // 검색용
                " taxpayer_id_num text, " + // 회사 사업자번호
                " business_type text, " + // 그룹 업종, 50글자
                " business_item text, " + // 그룹 업태, 50글자
                " office_post_code text, " + // 회사 우편번호
                " office_addr text, " + // 회사 주소
                " office_lower_addr text, " + // 회사주소 검색용
                " photo_pattern_name text, " + // 기본 그룹 사진
                " photo_url text, " +
                " photo_thumb_url text, " +
                " photo_width integer, "+
                " photo_height integer, "+
                " photo_thumb_width integer, "+
                " photo_thumb_height integer, "+
                " sign_flag_visible integer, " + // 정회원 정식직원 표시 여부
                " sign_flag_name text, " + // 표시될 이름
                " sign_flag_expiration_dt text, " + // 표시 만료일
                " sign_sticker_visible integer, " + // 스티커 표시 여부
                " sign_sticker_bg_color text, " + // 스티커 백그라운드 색상
                " sign_sticker_color text, " + // 스티커 글씨 색상
                " sign_sticker_text text, " +  // 스티커 텍스트
                " sign_sticker_expiration_dt text, " + // 스티커 만료일
                " board_notice integer, " +     // 그룹 공지 게시판 여부
                " board_schedule integer, " +   // 그룹 일정 게시판 여부
                " board_timeline integer, " +   // 그룹 타임라인 게시판 여부
                " board_not_use_nor_category integer, " + // 그룹 공지, 타임라인 일반분류, 기본분류 사용 여부
                " desc text, " +           // 그룹 설명
                " url text, " +
                " dn_url text, " +
                " ip text, " +
                " isPrivate integer, " +   // private
                " subscription_type text, " + // 구독 유형 R년, M매달, OM1회 O만료, A취소
                " subscription_pay_day integer, " + // 구독 유형이 M매달인 경우 결제일 N일
                " expiration_dt text, " + // 그룹 만료일
                " ex_report_d30 integer, " + //그룹 만료일 D-30 발송할 경우 체크
                " ex_report_d15 integer, " +
                " ex_report_d7 integer, " +
                " ex_report_d1 integer, " +
                " ex_report_d0 integer, " +
                " reg_state integer, " +
                " reg_dt text, " +
                " update_dt text, " +
                " agree text, "+                // T
                " admin integer default 0, " +          // _group 받아오는 사용자 기준
                " department_admin integer default 0, " +  // _group을 받아오는 사용자 기준
                " email_auth text, " +          // 이메일 인증
                " deleted_group_dt text, " +    // 그룹이 삭제된 날
                " new_flag integer default 0, " +     // 그룹 리스트 안에 있는 new_flag
                " user_policy_shown_org integer default 0, " + // 변경된 약관 확인 결과
                " group_user_id text, " +
                " group_user_user_id text, " +
                " group_user_agree integer default 0, " +
                " group_user_admin integer default 0, " +
                " group_user_department_admin integer default 0, " +
                " group_user_policy_shown_org integer default 0, " +
                " group_user_oicall_enabled integer default 0, " +
                " group_user_oicall_remaining_sec integer, " +
                // 핫라인 관련 필드
                " group_oicall_enabled integer default 0, " +
                " group_oicall_remaining_sec integer, " +
                " group_oicall_update_dt text, " +
                " usage_id text, " +
                " usage_ref_id, " +
                " usage_cash_free text, " +
                " usage_cash_paid text, " +
                " usage_user_free text, " +      // 무료 사용 인원
                " usage_user_paid text, " +      // 유료 결제 인원
                " usage_update_dt text, " +
                // 그룹 상세 페이지 보여줌(0) 숨김(1)
                " ui_hide_mobi_phone integer default 0, " +
                " ui_hide_not_install_user integer default 0, " +  // 미설치 사용자 초대 메뉴 (0:노출, 1:미노출)
                // 멤버 초대 시 모든 보드 공개 처리
                " open_notice_at_add integer default 0, " +           // 멤버 추가! 공지 게시판 모두 공개 0:활성화, 1:비활성화
                " open_schedule_at_add integer default 0, " +         // 멤버 추가! 일정 게시판 모두 공개 0:활성화, 1:비활성화
                " open_timeline_at_add integer default 0, " +         // 멤버 추가! 타임라인 게시판 모두 공개 0:활성화, 1:비활성화
                // 가입 승인 요청
                " request_join_show_banner integer default 0, " +    // 그룹을 소개할만한 메인 배너 제공 유무 0:소개 배너 미제공, 1:소개 배너 제공
                " request_join_enable_request integer default 0, " + // 승인요청 작성 불가(홍보 용도) 0:승인요청 작성 가능, 1:승인요청 작성 불가
                " request_join_email integer default 0, " +          // 사용자 이메일 표시 0:표시, 1:미표시
                " request_join_name integer default 0, " +          // 사용자 이름 표시 0:표시, 1:미표시
                " request_join_mobi_phone integer default 0, " +     // 사용자 휴대전화 표시 0:표시, 1:미표시
                " request_join_home_addre integer default 0, " +     // 사용자 집주소 표시 0:표시, 1:미표시
                " request_join_sex integer default 0, " +            // 사용자 성별 표시 0:표시, 1:미표시
                " request_join_birthday integer default 0, " +       // 사용자 생년월일 표시 0:표시, 1:미표시
                " request_join_recommender integer default 0, " +    // 사용자 추천인 표시 0:표시, 1:미표시
                " request_join_auto_approval integer default 0, " +    // 자동 승인 여부
                " request_is_waiting integer default 0, " +           // 사용자가 가입 요청 후 관리자 승인 대기 중인지 여부
                " enabled_request_join_group_count integer " +
                " );");
        // banner_group has the request_join_group columns plus enabled_request_join_group_count.
        // It is read per group_id, which is not unique.
        database.execSQL(" create index if not exists banner_group_index on  banner_group (group_id);");

        database.execSQL(" create table if not exists url_preview_fb ( "+
                " _id integer primary key autoincrement, "+
                " url_id text, "+
                " url text, "+
                " type text, "+
                " title text, "+
                " image_url text, "+
                " description text, "+
                " site_name text, "+
                " updated_time text, "+
                " reg_dt text "+
            " );");
        // Previews are looked up by the full url string. Comparison is exact and case-sensitive,
        // so two spellings of one address give two rows.
        database.execSQL(" create index if not exists url_preview_fb_index on url_preview_fb (url);");

        database.execSQL(" create table if not exists oicall_reg_phone ("+
                " _id integer primary key autoincrement, "+
                " group_id text "+
                " ); "
        );
        // Only group_id is stored. Presence of a row is the whole meaning, and duplicates are not
        // rejected.
        database.execSQL(" create index if not exists oicall_reg_phone_index on  oicall_reg_phone (group_id);");

        database.execSQL(" create table if not exists oicall_mode ( "+
                " _id integer primary key autoincrement, "+
                " oicall_mode integer default 0 "+ // 0: 설정값이 변경되면서 실행됨 / 1: 통화 연결 중 재기동으로 실행됨
                " ); "
        );
        // oicall_mode defaults to 0 when an insert leaves it out. The table has no key, so readers
        // must choose among rows themselves.
        database.execSQL(" create index if not exists oicall_mode_index on  oicall_mode (oicall_mode);");

        database.execSQL(" create table if not exists oicall_last_display ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, "+ // 마지막으로 연 그룹의 group_id
                " display_activity text "+ // 마지막으로 열린 액티비티 이름
                " ); "
        );
        // group_id is not unique, so one last display per group relies on writers replacing the
        // old row.
        database.execSQL(" create index if not exists oicall_last_display_index on  oicall_last_display (group_id);");

        database.execSQL(" create table if not exists mobi_addr_hide ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, "+ // 그룹 고유번호
                " pre_user_mobi_hide integer default 0, "+ // 휴대전화 번호 표시여부
                " pre_user_addr_hide integer default 0 "+ // 주소 표시여부
                " ); "
        );
        // Both flags default to 0 when an insert leaves them out. group_id is not unique.
        database.execSQL(" create index if not exists mobi_addr_hide_index on mobi_addr_hide (group_id); ");

        database.execSQL(" create table if not exists server_notice ( "+
                " _id integer primary key autoincrement, "+
                " notice_id text, "+
                " data text, "+
                " lan text, "+
                " time integer, "+
                " read integer, "+
                " do_not_open integer "+
                " );");
        // Serves a server notice in one language, found by notice_id and lan. time is an integer,
        // so ordering by it is numeric.
        database.execSQL(" create index if not exists server_notice_index on   server_notice (notice_id, lan);");

        database.execSQL(" create table if not exists tran_id_save "+
                " ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, "+
                " tran_id text "+
                " ); "
        );
        // Serves an existence check for one tran_id within a group. The pair is not unique.
        database.execSQL(" create index if not exists tran_id_save_index on  tran_id_save (group_id, tran_id); ");

        database.execSQL(" create table if not exists department_name ( " +
                " _id integer primary key autoincrement, " +
                " department_id text, " + // 부서 id
                " group_id text, " +
                " creator_id text, " +
                " name text, " + // 부서명
                " lower_name text, " +
                " photo_url text, " +
                " photo_width integer, "+
                " photo_height integer, "+
                " photo_thumb_url text, " +
                " photo_thumb_width integer, "+
                " photo_thumb_height integer, "+
                " photo_pattern_name text, " +
                " photo_large_url text, " +
                " photo_large_size text, " +
                " desc text, " +
                " isPrivate integer, " + //private
                " root_id text, " +
                " parent_id text, " + // 최상위는 0 그 밑은 다른 부서명
                " children_id text, " + // id를 스페이스로 구분
                " children_name text, " + // 그 id에 따른 부서명을 스페이스로 구분
                " _order integer, " + // 순서, 값이 없다면 0
                " reg_dt text, " +
                " update_dt text, " +
                " deleted integer, " +
                " group_user_count text " +
                "); " );
        // department_name has the same columns as department. It is read per group and
        // department_id.
        database.execSQL(" create index if not exists department_name_index on department_name (group_id, department_id); ");

// 휴일 테이블
        database.execSQL(" create table if not exists holiday_table ( " +
                " _id integer primary key autoincrement, "+
                " holiday_table_id text, " +
                " region_code text, " +
                " repeat integer, " +
                " name text, " +
                " lower_name text, " +
                " begin_date text, " +  //시작 날짜
                " end_date text, " + // 끝 날짜
                " deleted integer, " +
                " reg_dt text, " +
                " update_dt text "+
                " ); ");
        // holiday_table_id is indexed but not unique. begin_date and end_date are text, so date
        // ranges compare as strings.
        database.execSQL(" create index if not exists holiday_table_index on holiday_table (holiday_table_id) ");

        // The table has no key column, so which row holds the current sync time is up to its
        // readers and writers.
        database.execSQL(" create table if not exists holiday_table_sync_dt ( " +
                " _id integer primary key autoincrement, "+
                " sync_dt text "+
                " ); ");

        database.execSQL(" create table if not exists _map ( " +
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
                " ); ");
        // Serves the maps of one article within a group and party.
        database.execSQL(" create index if not exists _map_index on _map (group_id, party_id, article_id) ");
        // Serves the maps of an article by article_id alone.
        database.execSQL(" create index if not exists _map_index1 on _map (article_id) ");

// 오이드라이버
        database.execSQL(" create table if not exists oidriver ( " +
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
                " ); ");
        database.execSQL(" create index if not exists oidriver_index on oidriver (account_id) ");

        database.execSQL(" create table if not exists oidriver_phone ( " +
                " _id integer primary key autoincrement, " +
                " account_id text, " +
                " is_default integer, " +
                " e164 text, " +
                " name text " +
                " ); ");
        // Serves a driver's phone numbers, or one number for an account. is_default has no
        // constraint, so more than one row per account can be marked default.
        database.execSQL(" create index if not exists oidriver_phone_index on oidriver_phone (account_id, e164) ");

        // account_id is unique, so each account has at most one last start row. Writing a new one
        // fails unless a replace rule is used, and replace gives a new _id.
        database.execSQL(" create table if not exists oidriver_last_start ( " +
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
                " ); ");

// 교환
        database.execSQL(" create table if not exists exchange ( " +
                " _id integer primary key autoincrement, " +
                " exchange_id text, " +
                " type text, " + // 교환 유형
                " requester_id text, " +
                " requester_name text, " +
                " mobi_e164 text, " +
                " value text, " + // 교환 수량
                " bank_num text, " +
                " bank_name text, " +
                " bank_account_name text, " +
                " state text, " + // HOLD, DONE, CANCEL
                " reason text, " +
                " changer_id text, " +
                " changer_name text, " +
                " update_dt text, " +
                " reg_dt text " +
                " ); ");
        // The index leads with exchange_id, so it serves one exchange, or one exchange for a
        // requester, but not requester_id alone.
        database.execSQL(" create index if not exists exchange_index on exchange (exchange_id, requester_id) ");

        database.execSQL(" create table if not exists oidriver_caller ( " +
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
                " deleted integer " + // 삭제 할 경우 1
                " ); ");
        // oidriver_caller_id is indexed but not unique.
        database.execSQL(" create index if not exists oidriver_caller_index on oidriver_caller (oidriver_caller_id) ");

        database.execSQL(" create table if not exists employee ( " +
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
                " reg_state integer, " + // 1: 등록, 2: 대기
                " register_id text, " +
                " register_name text, " +
                " update_dt text, " +
                " updater_id text, " +
                " updater_name text " +
                " ); ");
        // The index leads with employee_id, so a company's employees cannot be listed from it
        // without a scan.
        database.execSQL(" create index if not exists employee_index on employee (employee_id, company_id) ");

        database.execSQL(" create table if not exists oidriver_area ( " +
                " _id integer primary key autoincrement, " +
                " oidriver_area_id text, " +
                " is_b2c integer, " +
                " company_id text, " +
                " code text, " +
                " name text, " +
                " update_dt text, " +
                " reg_dt text " +
                " ); ");
        // oidriver_area_id is indexed but not unique.
        database.execSQL(" create index if not exists oidriver_area_index on oidriver_area (oidriver_area_id) ");

        database.execSQL(" create table if not exists driver ( " +
                " _id integer primary key autoincrement, "+
                " oidriver_area_id text, " +
                " phone_e164 text, "+   // 기사 전화번호
                " name text " +         // 기사명
                " ); ");
        // Serves the drivers of one area.
        database.execSQL(" create index if not exists driver_index on driver (oidriver_area_id) ");

        database.execSQL(" create table if not exists usage_mileage_log ( "+
                " _id integer primary key autoincrement, "+
                " usage_mileage_log_id text, "+
                " account_id text, "+
                " type text, "+
                " charge_value text, "+
                " charge_ref_id text, "+
                " use_value text, "+
                " use_ref_id text, "+
                " remainder text, "+
                " reg_dt text "+
                " ); ");
        // usage_mileage_log_id is indexed but not unique. The mileage values are text, so sums and
        // comparisons need a cast.
        database.execSQL(" create index if not exists usage_mileage_log_index on usage_mileage_log (usage_mileage_log_id) ");

        database.execSQL(" create table if not exists oidriver_call_log ( " +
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
                " ); ");
        // Indexed by reg_dt only, so call logs can be read in reg_dt order. That order is string
        // order, which matches time order only when all values share one fixed-width format.
        database.execSQL(" create index if not exists oidriver_call_log_index on oidriver_call_log (reg_dt) ");

        // 연장주차
        database.execSQL(" create table if not exists extend_car ( " +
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
                " ); ");
        // Serves the extension cars of one account in one group.
        database.execSQL(" create index if not exists extend_car_index on extend_car (group_id, account_id) ");

        database.execSQL(" create table if not exists del_last_chat_id ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " room_id text, " +
                " chat_id text " +
                "); " );
        // Serves the deleted last chat ids of one room in a group. The pair is not unique.
        database.execSQL(" create index if not exists del_last_chat_id_index on del_last_chat_id (group_id, room_id) ");

        database.execSQL(" create table if not exists sync_dt ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, "+
                " party_id text, "+
                " group_sync_dt text, "+
                " party_sync_dt text, "+
                " survey_sync_dt text, "+
                " category_sync_dt text, "+
                " notice_sync_dt text, "+
                " schedule_sync_dt text, "+
                " timeline_sync_dt text, "+
                " board_sync_dt text "+
                " ); ");
        // One row carries several sync times for a group and party. The pair is not unique, and a
        // NULL party_id matches only IS NULL.
        database.execSQL(" create index if not exists sync_dt_index on sync_dt (group_id, party_id); ");

        database.execSQL(" create table if not exists article_file ( " +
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
                " width integer, "+
                " height integer, "+
                " thumb_width integer, "+
                " thumb_height integer, "+
                " large_url text, " +
                " large_size text, " +
                " local_path text " +
                "); " );
        database.execSQL(" create index if not exists article_file_index on article_file (group_id, party_id, article_id); ");
        database.execSQL(" create index if not exists article_file_index1 on article_file (article_id, file_id); ");

        database.execSQL(" create table if not exists reply_file ( " +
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
                " width integer, "+
                " height integer, "+
                " thumb_width integer, "+
                " thumb_height integer, "+
                " large_url text, " +
                " large_size text " +
                ") " );
        // Reply files are read with all four parent keys; skipping a leading key prevents use of
        // this index.
        database.execSQL(" create index if not exists reply_file_index on reply_file (group_id, party_id, article_id, reply_id); ");
        // Serves reply_id alone or with file_id.
        database.execSQL(" create index if not exists reply_file_index1 on reply_file (reply_id, file_id); ");

        database.execSQL(" create table if not exists comment_file ( " +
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
                " width integer, "+
                " height integer, "+
                " thumb_width integer, "+
                " thumb_height integer, "+
                " large_url text, " +
                " large_size text " +
                ") " );
        // Comment files are read with all five parent keys; skipping a leading key prevents use of
        // this index.
        database.execSQL(" create index if not exists comment_file_index on comment_file (group_id, party_id, article_id, reply_id, comment_id); ");
        // Serves comment_id alone or with file_id.
        database.execSQL(" create index if not exists comment_file_index1 on comment_file (comment_id, file_id); ");


        // 차량
        database.execSQL(" create table if not exists car_list ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " car_num text, " +
                " recv_phone_e164 text " +
                "); ");
        // Serves the cars of one group. car_num is not unique within a group.
        database.execSQL(" create index if not exists car_list_index on car_list (group_id); ");

        database.execSQL(" create table if not exists car_driver ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " car_num text, " +
                " group_user_id text, " +
                " account_id text, " +
                " name text, " +
                " photo_thumb_url text, " +
                " recv_phone_e164 text, " +
                " selected integer " +
                "); ");
        // Drivers are found by car_num alone, across groups. selected has no constraint, so more
        // than one driver per car can be selected.
        database.execSQL(" create index if not exists car_driver_index on car_driver (car_num); ");

        database.execSQL(" create table if not exists talk_noti ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " chat_id text, " + // PK
                " type text, " +
                " req_no text, " +
                " room_id text, " +
                " creator_id text, " + // account_id
                " creator_name text, " +
                " first_name text, " +
                " last_name text, " +
                " txt text, " +
                " emoticon text, " +        // 이모티콘 URL
                " bomb integer, " +         // 터지는 채팅
                " live_call_trace integer default 0, " +         // 1 라이브채팅관련 메타
                " style_category text, " +
                " style_title text, " +

                " sys_msg_event text, " +
                " sys_msg_inviter_id text, " +
                " sys_msg_members text, " + // member_ids [공백] 로 나눔

                " file_name text, " +
                " file_url text, " +
                " file_size text, " +
                " file_md5 text, " +
                " file_thumb_url text, " +
                " file_expire_dt text, " +
                " file_deleted integer, " +
                " file_width integer, "+
                " file_height integer, "+
                " file_thumb_width integer, "+
                " file_thumb_height integer, "+
                " file_large_url text, " +
                " file_large_size text, " +
                " file_id text, " +
                " file_path text, " +
                " file_up_id text, " +
                " file_is_attch_largefile integer, " +   // 큰파일인지 아닌지, 0 : 기본파일 1: 큰파일
                " file_mime_type text, " +

                " map_center text, " +
                " map_zoom text, " +
                " map_address text, " +
                " map_static_url text, " +
                " map_reg_dt text, " +
                " state integer, " + // 0 : 메시지 카피가 로컬DB에 저장 완료된 상태, 1 : 메시지 카피가 threadDB에 저장 완료된 상태
                " deleted text, " + // 0, none_enter_exit 처리되는 경우 1
                " withdraw integer, " + // 일반챗 메시지 회수 여부
                " meta_emergency integer default 0, " +  // 긴급공지 채팅
                " un_read_members text, " + // members id 를[공백]으로 나눔
                " un_read integer, " +
                " msg_bomb_time text, " +
                " msg_bomb_status integer, " +
                " compression_status integer default -1,  " + // 얼리다운로드용 최초값은 -1, 0이면 메시지압축, 1이면 메시지복원
                " compression_file_path text,  " + // 압축된 파일이름
                " preview_url text, " + // url에 대한 미리보기 정보
                " reg_dt text" +
                "); " );
        // Rows come from this index in reg_dt order per room, so reading a room's messages in that
        // order needs no sort. reg_dt is text, so this matches time order only when all values
        // share one fixed-width format.
        database.execSQL(" create index if not exists talk_noti_index on talk_noti (room_id, reg_dt);");
        // chat_id is not unique here, so the same message can be stored twice. This index makes an
        // existence check before insert cheap.
        database.execSQL(" create index if not exists talk_noti_index1 on talk_noti (chat_id);");

        database.execSQL(" create table if not exists talk_parking ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " chat_id text, " + // PK
                " type text, " +
                " req_no text, " +
                " room_id text, " +
                " creator_id text, " + // account_id
                " creator_name text, " +
                " first_name text, " +
                " last_name text, " +
                " txt text, " +
                " emoticon text, " +        // 이모티콘 URL
                " bomb integer, " +         // 터지는 채팅
                " live_call_trace integer default 0, " +         // 1 라이브채팅관련 메타
                " style_category text, " +
                " style_title text, " +

                " sys_msg_event text, " +
                " sys_msg_inviter_id text, " +
                " sys_msg_members text, " + // member_ids [공백] 로 나눔

                " file_name text, " +
                " file_url text, " +
                " file_size text, " +
                " file_md5 text, " +
                " file_thumb_url text, " +
                " file_expire_dt text, " +
                " file_deleted integer, " +
                " file_width integer, "+
                " file_height integer, "+
                " file_thumb_width integer, "+
                " file_thumb_height integer, "+
                " file_large_url text, " +
                " file_large_size text, " +
                " file_id text, " +
                " file_path text, " +
                " file_up_id text, " +
                " file_is_attch_largefile integer, " +   // 큰파일인지 아닌지, 0 : 기본파일 1: 큰파일
                " file_mime_type text, " +

                " map_center text, " +
                " map_zoom text, " +
                " map_address text, " +
                " map_static_url text, " +
                " map_reg_dt text, " +
                " state integer, " + // 0 : 메시지 카피가 로컬DB에 저장 완료된 상태, 1 : 메시지 카피가 threadDB에 저장 완료된 상태
                " deleted text, " + // 0, none_enter_exit 처리되는 경우 1
                " withdraw integer, " + // 일반챗 메시지 회수 여부
                " meta_emergency integer default 0, " +  // 긴급공지 채팅
                " un_read_members text, " + // members id 를[공백]으로 나눔
                " un_read integer, " +
                " msg_bomb_time text, " +
                " msg_bomb_status integer, " +
                " compression_status integer default -1,  " + // 얼리다운로드용 최초값은 -1, 0이면 메시지압축, 1이면 메시지복원
                " compression_file_path text,  " + // 압축된 파일이름
                " preview_url text, " + // url에 대한 미리보기 정보
                " reg_dt text" +
                "); " );
        // Same layout as talk_noti: a room's messages come back in reg_dt string order from the
        // index.
        database.execSQL(" create index if not exists talk_parking_index on talk_parking (room_id, reg_dt);");
        // chat_id is not unique, so an existence check before insert is what keeps one copy of a
        // message.
        database.execSQL(" create index if not exists talk_parking_index1 on talk_parking (chat_id);");

        database.execSQL(" create table if not exists talk_poll ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " chat_id text, " + // PK
                " type text, " +
                " req_no text, " +
                " room_id text, " +
                " creator_id text, " + // account_id
                " creator_name text, " +
                " first_name text, " +
                " last_name text, " +
                " txt text, " +
                " emoticon text, " +        // 이모티콘 URL
                " bomb integer, " +         // 터지는 채팅
                " live_call_trace integer default 0, " +         // 1 라이브채팅관련 메타
                " style_category text, " +
                " style_title text, " +

                " sys_msg_event text, " +
                " sys_msg_inviter_id text, " +
                " sys_msg_members text, " + // member_ids [공백] 로 나눔

                " file_name text, " +
                " file_url text, " +
                " file_size text, " +
                " file_md5 text, " +
                " file_thumb_url text, " +
                " file_expire_dt text, " +
                " file_deleted integer, " +
                " file_width integer, "+
                " file_height integer, "+
                " file_thumb_width integer, "+
                " file_thumb_height integer, "+
                " file_large_url text, " +
                " file_large_size text, " +
                " file_id text, " +
                " file_path text, " +
                " file_up_id text, " +
                " file_is_attch_largefile integer, " +   // 큰파일인지 아닌지, 0 : 기본파일 1: 큰파일
                " file_mime_type text, " +

                " map_center text, " +
                " map_zoom text, " +
                " map_address text, " +
                " map_static_url text, " +
                " map_reg_dt text, " +
                " state integer, " + // 0 : 메시지 카피가 로컬DB에 저장 완료된 상태, 1 : 메시지 카피가 threadDB에 저장 완료된 상태
                " deleted text, " + // 0, none_enter_exit 처리되는 경우 1
                " withdraw integer, " + // 일반챗 메시지 회수 여부
                " meta_emergency integer default 0, " +  // 긴급공지 채팅
                " un_read_members text, " + // members id 를[공백]으로 나눔
                " un_read integer, " +
                " msg_bomb_time text, " +
                " msg_bomb_status integer, " +
                " compression_status integer default -1,  " + // 얼리다운로드용 최초값은 -1, 0이면 메시지압축, 1이면 메시지복원
                " compression_file_path text,  " + // 압축된 파일이름
                " preview_url text, " + // url에 대한 미리보기 정보
                " reg_dt text" +
                "); " );
        // Same layout as talk_noti: a room's messages come back in reg_dt string order from the
        // index.
        database.execSQL(" create index if not exists talk_poll_index on talk_poll (room_id, reg_dt);");
        // chat_id is not unique, so an existence check before insert is what keeps one copy of a
        // message.
        database.execSQL(" create index if not exists talk_poll_index1 on talk_poll (chat_id);");

        database.execSQL(" create table if not exists talk_sync ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, "+
                " room_id text, "+
                " last_id text, "+
                " sync_dt text "+
                " ); ");
        // Sync rows are found by room_id alone. room_id is not unique, so one row per room relies
        // on writers.
        database.execSQL(" create index if not exists talk_sync_index on talk_sync (room_id);");

        database.execSQL(" create table if not exists talk_badge ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, "+
                " room_id text, "+
                " type text, "+ // PRIVATEM, PRIVATEL, GROUPM 등 분리
                " badge integer "+
                " ); ");
        // Serves the badge of one room and type. The pair is not unique, so adding to a badge
        // means updating the existing row rather than inserting another.
        database.execSQL(" create index if not exists talk_badge_index on talk_badge (room_id, type);");

        database.execSQL(" create table if not exists talk_file ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " room_id text, " +
                " chat_id text, " +
                " type text, " + // person, party
                " file_id text, " +
                " creator_id text, " + // account_id
                " name text, " +
                " path text, " +        // 이미지: originalPath 경로, 프로필: 갤러리 경로
                " org_path text, " +    // 이미지: albumPath 경로
                " thumb_path text, " +  // 이미지: thumbPath 경로
                " url text, " +
                " size text, " +
                " width integer, "+
                " height integer, "+
                " thumb_url text, " +
                " thumb_width integer, "+
                " thumb_height integer, "+
                " large_url text, " +
                " large_size text, " +
                " expire_dt text, "+
                " reg_dt text" +
                "); " );
        // Serves the files of one room, split by type.
        database.execSQL(" create index if not exists talk_file_index on talk_file (room_id, type); ");
        // Finds the files of one message by chat_id.
        database.execSQL(" create index if not exists talk_file_index1 on talk_file (chat_id); ");

        database.execSQL(" create table if not exists talk_button ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " room_id text, " +
                " chat_id text, " +
                " chat_type text, " +
                " type text, " + // person, party
                " name text, " +
                " value text " +
                "); " );
        // The index leads with chat_type, so it serves the buttons of a message only when
        // chat_type is given along with chat_id.
        database.execSQL(" create index if not exists talk_button_index on talk_button (chat_type, chat_id); ");

        database.execSQL(" create table if not exists poll_file ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, "+
                " room_id text, "+
                " ref_id text, "+
                " poll_id text, "+
                " name text, "+
                " url text, "+
                " width integer, "+
                " height integer, "+
                " size text, "+
                " thumb_url text, " +
                " thumb_width integer, "+
                " thumb_height integer "+
                " ); ");
        // Poll files are found by poll_id alone. room_id and ref_id are not indexed here.
        database.execSQL(" create index if not exists poll_file_index on poll_file (poll_id); ");

// 호수방 SOS
        database.execSQL(" create table if not exists apt_sos ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " sos_id text, " +
                " title text, " +
                " category text, " +
                " _text text, " +
                " phone_e164 text " +
                "); " );
        // Serves the SOS entries of one category in a group.
        database.execSQL(" create index if not exists apt_sos_index on apt_sos (group_id, category); ");

        database.execSQL(" create table if not exists apt_sos_file ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " category text, " +
                " ref_id text, " +
                " name text, " +
                " url text, " +
                " width integer, "+
                " height integer, "+
                " size text, "+
                " thumb_url text, " +
                " thumb_width integer, "+
                " thumb_height integer "+
                " );");
        // SOS files are found by ref_id alone.
        database.execSQL(" create index if not exists apt_sos_file_index on apt_sos_file (ref_id); ");

// 그룹에 연결된 주차장 설정
        database.execSQL(" create table if not exists parking_sms_group ( " +
                " _id integer primary key autoincrement, " +
                " group_id text, " +
                " org_id text, " +
                " org_name text, " +
                " withdrawal_url text, " + // 철회링크
                " enabled integer, "+ // 1:사용 0: 미사용
                " sms integer, "+ // 1:사용 0: 미사용
                " ars integer "+ // 1:사용 0: 미사용
                "); " );
        // Serves a group's parking settings. group_id is not unique, so one settings row per group
        // relies on writers.
        database.execSQL(" create index if not exists parking_sms_group_index on parking_sms_group (group_id); ");

// ref_id 는 참석자 자신 그룹멤버 ID
        database.execSQL(" create table if not exists parking_sms ( "+
                " _id integer primary key autoincrement, "+
                " parking_sms_id text, "+
                " group_id text, "+
                " account_id text, "+
                " ref_id text, "+
                " mobi_e164 text, "+
                " state text, "+ // '', "accept", "reject"
                " reject_reason text, "+
                " car_num text, "+
                " ars_yn text, "+ // 'Y', 'N'
                " result_code text, "+ // 전송결과 코드
                " result_msg text, "+ // 전송결과 내용
                " agree_dt text, " + // SMS에 동의한 시간
                " update_dt text, "+
                " reg_dt text "+
                "); ");
        // Requests are found by ref_id, which holds the attendee's own group member id.
        // parking_sms_id is not indexed.
        database.execSQL(" create index if not exists parking_sms_index on parking_sms (ref_id); ");

        database.execSQL(" create table if not exists parking_sms_state ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, "+
                " group_user_id text, "+
                " car_num text, "+
                " state text "+ // '', "accept", "reject"
                "); ");
        // Serves the state rows of one member. group_user_id is not unique, so one member can have
        // a row per car.
        database.execSQL(" create index if not exists parking_sms_state_index on parking_sms_state (group_user_id); ");

// 생일리스트
        database.execSQL(" create table if not exists birthday ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, "+
                " ref_id text, "+ // group_user_id
                " _text text, "+
                " dt text "+ // 포매팅된 생일시작일시
                "); ");
        // Birthdays are found by ref_id. dt is text, so sorting by date is sorting by string.
        database.execSQL(" create index if not exists birthday_index on birthday (ref_id); ");

        // This table has no index and no unique key. A favorite check scans it, and a group marked
        // twice gives two rows that must both be removed to unmark it.
        database.execSQL(" create table if not exists _group_favorite ( " +
                " _id integer primary key autoincrement, " +
                " group_id text " +
                " );");

// Block
        database.execSQL(" create table if not exists account_block ( "+
                " _id integer primary key autoincrement, "+
                " owner_id text, "+
                " block_id text, "+
                " type text, "+
                " name text, "+
                " account_id text, "+
                " photo_thumb_url text, "+
                " deleted integer, "+
                " update_dt text, "+
                " reg_dt text "+
                " ); ");
        // Blocks are found by account_id. owner_id and block_id are not indexed.
        database.execSQL(" create index if not exists account_block_index on account_block (account_id); ");

        // The table has no key column, so which row holds the current sync time is up to its
        // readers and writers.
        database.execSQL(" create table if not exists account_block_sync_dt ( "+
                " _id integer primary key autoincrement, "+
                " sync_dt text "+
                " ); ");

        // 차단된 맴버들 리스트
        database.execSQL("create table if not exists who_blocked_members ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, "+
                " room_id text, "+
                " account_id text "+
                " ); ");
        // Serves the blocked accounts of one room. The same account can be listed twice for a
        // room.
        database.execSQL(" create index if not exists who_blocked_members_index on who_blocked_members (room_id);");

        // 방을 나간 맴버들에 대한 리스트
        database.execSQL("create table if not exists hide_room_members ( "+
                " _id integer primary key autoincrement, "+
                " group_id text, "+
                " room_id text, "+
                " account_id text "+
                " ); ");
        // Serves the members who left one room. An account listed twice for a room must be removed
        // from every matching row.
        database.execSQL(" create index if not exists hide_room_members_index on hide_room_members (room_id);");
    }

    /**
     * Adds a column to a table unless the column already exists.
     */
    public static void addColumnInTable(@NonNull SQLiteDatabase database, @NonNull String tableName, @NonNull String columnName, @NonNull String columnType) {
        // SQLite has no ADD COLUMN IF NOT EXISTS, and adding a column that is already there raises
        // a duplicate column error, so the check must come first. With it, a second call for the
        // same table and column does nothing, so an upgrade step that adds columns can run again
        // on a database that already has them.
        if (!columnExistsInTable(database, tableName, columnName)) {
            try {
                // The statement is built by joining strings, so tableName and columnName must be
                // plain SQLite identifiers, and columnType is added exactly as given. columnType
                // can carry a default as well as a type. For example, tableName "chat_msg",
                // columnName "preview_url" and columnType "text" give " ALTER TABLE chat_msg ADD
                // COLUMN preview_url text". SQLite puts the new column after the last existing one
                // and fills every existing row with the column's default, or NULL when there is
                // none. SQLite refuses to add a PRIMARY KEY or UNIQUE column this way, and a NOT
                // NULL column without a non-null default; such a columnType ends in the catch
                // below.
                database.execSQL(" ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType);
            } catch (Exception e) {
                // Any failure here is only printed and the method returns normally: a missing
                // table, a rejected column type or a name SQLite cannot parse. The caller gets no
                // signal that the column is still absent, so later reads of that column will fail
                // with no such column.
                e.printStackTrace();
            }
        }
    }

}
