package net.brabevel.oitalk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import java.util.ArrayList;
import java.util.List;
import net.brabevel.oitalk.api.model.Capacity;
import net.brabevel.oitalk.api.model.Sender;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Chatroom;
import android.os.Build;
import net.brabevel.common.Debug;
import net.brabevel.common.util.PreferenceUtil;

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
     * Creates every table and index; the account and cert tables only when {@code account} is true.
     */
    private void createTables(SQLiteDatabase database, boolean account) {
        // Everything after this block runs whatever the flag is. Passing false still creates all
        // the other tables but leaves account and cert alone. Every statement uses if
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

        }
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
        database.execSQL(" create index if not exists chat_button_index on  chat_button (group_id, room_id, chat_id); ");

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
        database.execSQL(" create index if not exists badge_point_index on  badge_point (group_id, party_id);");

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

	public void beginTransaction() {
		if (database == null) return;
		database.beginTransaction();
	}

    private double readDouble(Cursor cursor, String columnName) {
        return cursor.getDouble(cursor.getColumnIndex(columnName));
    }

    private float readFloat(Cursor cursor, String columnName) {
        return cursor.getFloat(cursor.getColumnIndex(columnName));
    }

    private int readInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    private long readLong(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndex(columnName));
    }

	/**
	 * Any read failure yields "" instead of an exception.
	 */
	private String readString(Cursor cursor, String columnName) {
		try {
			return cursor.getString(cursor.getColumnIndex(columnName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

    /**
     * Any positive value is true; zero and negatives are false.
     */
    private boolean toBoolean(int value) {
        return (value > 0);
    }

    private Sender readSender(Cursor cursor) {
        Sender sender = new Sender();
        sender.group_id = readString(cursor, "group_id");
        sender._id = readString(cursor, "senders_id");
        sender.base = toBoolean(readInt(cursor, "senders_base"));
        sender.name = readString(cursor, "senders_name");
        sender.is_mobi = toBoolean(readInt(cursor, "senders_is_mobi"));
        sender.phone_e164 = readString(cursor, "senders_phone_e164");
        sender.auth_type = readString(cursor, "senders_auth_type");
        sender.auth_dt = readString(cursor, "senders_auth_dt");
        // Capacity flags are read only when the new Sender already holds a capacity object.
        // Otherwise those columns are ignored.
        if ( sender.capacity != null) {
            sender.capacity.sms = toBoolean(readInt(cursor, "senders_capacity_sms"));
            sender.capacity.ars = toBoolean(readInt(cursor, "senders_capacity_ars"));
            sender.capacity.oicall = toBoolean(readInt(cursor, "senders_capacity_oicall"));
        }
        return sender;
    }


	public void clearCache() {
		if(database == null) { return; }
		dropCacheTables(database, false);
	}
	
	public void clearCache(SQLiteDatabase db) {
		if(db == null) { return; }
		dropCacheTables(db, false);
	}

	/**
	 * Failures closing the held database are swallowed so super.close() still runs.
	 */
	@Override
    public synchronized void close() {
		try {
			if(database != null) {
				database.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.close();
	}
	
	public int delete(String table, String whereClause, String[] whereArgs) {
		if(database == null) { return 0; }
		
		return database.delete(table, whereClause, whereArgs);
	}
	
	/**
	 * The flag has no effect; this behaves as the three-argument form.
	 */
	public int delete(String table, String whereClause, String[] whereArgs, boolean isAllDelete) {
		return delete(table, whereClause, whereArgs);
	}

    /**
     * Rooms with is_apt '1' that share a creator_id count as duplicates. Each call deletes at most
     * one room, both on the server and in the local tables.
     */
    private void deleteDuplicateChatrooms(SQLiteDatabase db) {
        Cursor cursor  = db.rawQuery(" select * from chatroom where is_apt = '1' order by reg_dt desc", null);
        Map<String, Chatroom> chatrooms = new HashMap<>();
        List<Chatroom> duplicateRooms = new ArrayList<>();

        if (cursor != null)	{
            try {
                if(cursor.getCount() > 0) {
                    if(cursor.moveToFirst()) {
                        do {
                            Chatroom chatroom = new Chatroom();
                            chatroom.creator_id = cursor.getString(cursor.getColumnIndex("creator_id"));
                            chatroom._id = cursor.getString(cursor.getColumnIndex("room_id"));
                            chatroom.reg_dt = cursor.getString(cursor.getColumnIndex("reg_dt"));

                            // Keyed by room_id, so a repeated room_id keeps only its last row. The
                            // map also drops the reg_dt order of the query.
                            chatrooms.put(chatroom._id, chatroom);

                        } while(cursor.moveToNext());
                    }
                }
            } finally {
                cursor.close();
            }
        }

        //잘못 등록된 1:1 방 닫아주기
        if (!chatrooms.isEmpty()) {
            // Paired rooms are removed from this copy, not from the map being iterated, so the
            // loop avoids concurrent modification.
            Map<String, Chatroom> otherRooms  = new HashMap<>(chatrooms);
            for (String roomId : chatrooms.keySet()) {
                Chatroom chatroom = chatrooms.get(roomId);
                Chatroom otherRoom = findDuplicateChatroom(otherRooms, chatroom);

                if (otherRoom != null) {
                    duplicateRooms.add(chatroom);
                    duplicateRooms.add(chatrooms.get(otherRoom._id));
                    otherRooms.remove(chatroom._id);
                    otherRooms.remove(otherRoom._id);
                }
            }
        }

        if (! duplicateRooms.isEmpty()) {
            // the second room after sorting is removed from the server and the local tables
            Collections.sort(duplicateRooms);

            // Rooms are added in pairs, so a non-empty list always has an index 1.
            Chatroom deleteRoom = duplicateRooms.get(1);
            if (deleteRoom == null) {
                return;
            }

            // The server delete is sent with no callback, and the local rows go right after,
            // whatever its outcome.
            ApiClient.getInstance().deleteChatroom(deleteRoom._id, null);
            //DB시 삭제
            db.delete("chatroom", "room_id = ?", new String[]{ deleteRoom._id});
            db.delete("talk_sync", "room_id = ?", new String[]{ deleteRoom._id});
            db.delete("talk_noti", "room_id = ?", new String[]{ deleteRoom._id });
            db.delete("talk_parking", "room_id = ?", new String[]{ deleteRoom._id });
            db.delete("talk_poll", "room_id = ?", new String[]{ deleteRoom._id });
            db.delete("talk_badge", "room_id = ?", new String[]{ deleteRoom._id });
            db.delete("talk_file", "room_id = ?", new String[]{ deleteRoom._id });
            // talk_button is matched on group_id as well, using the room's creator_id.
            db.delete("talk_button", "group_id = ? and room_id = ?", new String[]{ deleteRoom.creator_id, deleteRoom._id });
        }
    }

    /**
     * Returns the first room, in HashMap order, with a different _id and the same creator_id, so
     * which match wins is unspecified. Every room needs a non-null _id and creator_id.
     */
    private Chatroom findDuplicateChatroom(Map<String, Chatroom> rooms, Chatroom chatroom) {
        for (String roomId : rooms.keySet()) {
            Chatroom room = rooms.get(roomId);
            if (! room._id.equals(chatroom._id)) {
                if (room.creator_id.equals(chatroom.creator_id)) {
                    // ... duplicate match!
                    return room;
                }
            }
        }
        return null;
    }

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

			db.execSQL("DROP TABLE IF EXISTS account_block_sync_dt");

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

    /**
     * Drops the cache tables and their indexes, then rebuilds them for oldVersion, all in one
     * transaction. A null database makes the whole call a no-op. If any statement throws, nothing
     * is marked successful, the finally block rolls everything back, and the exception reaches the
     * caller.
     */
    public void dropCacheTablesVer34(SQLiteDatabase sQLiteDatabase, int oldVersion) {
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
                // The favourite table is dropped only for versions below 34. For 33 it is
                // dropped and rebuilt; for 34 or higher its rows survive this reset. Moving a
                // drop into or out of this block changes which data a user keeps across an
                // upgrade.
                if (oldVersion < 34) {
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
                createTables(sQLiteDatabase, oldVersion);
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
    public long insert(String table, ContentValues contentValues) {
        SQLiteDatabase sQLiteDatabase = this.database;
        if (sQLiteDatabase == null) {
            return -1;
        }
        // No null-column hack is given. An empty ContentValues therefore cannot form a valid
        // INSERT, and the call returns -1 instead of adding an empty row.
        return sQLiteDatabase.insert(table, null, contentValues);
    }

    /**
     * With transaction set, the insert gets its own transaction. Without it, this behaves exactly
     * like the two-argument version and joins whatever transaction the caller already has open on
     * this thread.
     */
    public long insert(String table, ContentValues contentValues, boolean transaction) {
        SQLiteDatabase sQLiteDatabase = this.database;
        if (sQLiteDatabase == null) {
            return -1;
        }
        // Assigned only after the inner insert returns. If that call throws, the method exits
        // through the finally block and this value is never returned.
        long rowId = -1;
        try {
            // Inside a caller's transaction this begin nests. The row then becomes durable only
            // when the outermost transaction is also marked successful.
            if (transaction) {
                sQLiteDatabase.beginTransaction();
            }
            long insert = insert(table, contentValues);
            // A -1 result from the inner insert does not throw, so the transaction is still marked
            // successful and committed with no new row.
            if (transaction) {
                this.database.setTransactionSuccessful();
            }
            rowId = insert;
        } finally {
            // Mirrors the begin above: the transaction is ended only if this method started it. If
            // the insert threw, the transaction was never marked successful, so it rolls back.
            if (transaction) {
                this.database.endTransaction();
            }
        }
        return rowId;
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
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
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
					db.execSQL(" create index if not exists chat_button_index on  chat_button (group_id, room_id, chat_id); ");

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
