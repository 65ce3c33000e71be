package net.brabevel.oitalk.database;

import android.database.Cursor;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.PartyUser;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.api.model.Timeline;

/**
 * 데이터베이스 관련 매니져
 */
public class DBManager {
    /**
     * Returns "" whenever isEmptyString reports the value empty, otherwise returns the value
     * unchanged.
     */
    private String nullToEmpty2(String val) {
        return isEmptyString(val) ? "" : val;
    }
    /**
     * Builds a Group from the cursor's current row. Each nested section below is filled only if
     * new Group() already created that object. A section that starts out null stays null, and its
     * columns are never read.
     */
    private Group readGroup(Cursor cursor) {
        Group group = new Group();
        group._id = readString(cursor, "group_id");
        group.type = readString(cursor, "type");
        group.category = readString(cursor, "category");
        group.name = readString(cursor, "name");
        group.lower_name = readString(cursor, "lower_name");
        group.taxpayer_id_num = readString(cursor, "taxpayer_id_num");
        group.business_type = readString(cursor, "business_type");
        group.business_item = readString(cursor, "business_item");
        if(group.office != null) {
            group.office.post_code = readString(cursor, "office_post_code");
            group.office.addr = readString(cursor, "office_addr");
            group.office.lower_addr = readString(cursor, "office_lower_addr");
        }
        if(group.photo != null) {
            group.photo.pattern_name = readString(cursor, "photo_pattern_name");
            group.photo.url = readString(cursor, "photo_url");
            group.photo.thumb_url = readString(cursor, "photo_thumb_url");
            group.photo.width = getIntColumn(cursor, "photo_width");
            group.photo.height = getIntColumn(cursor, "photo_height");
            group.photo.thumb_width = getIntColumn(cursor, "photo_thumb_width");
            group.photo.thumb_height = getIntColumn(cursor, "photo_thumb_height");
        }
        if(group.sign != null){
            if(group.sign.flag != null) {
                group.sign.flag.visible = toBoolean(getIntColumn(cursor, "sign_flag_visible"));
                group.sign.flag.name = readString(cursor, "sign_flag_name");
                group.sign.flag.expiration_dt = readString(cursor, "sign_flag_expiration_dt");
            }
            if(group.sign.sticker != null) {
                group.sign.sticker.visible = toBoolean(getIntColumn(cursor, "sign_sticker_visible"));
                group.sign.sticker.bg_color = readString(cursor, "sign_sticker_bg_color");
                group.sign.sticker.color = readString(cursor, "sign_sticker_color");
                group.sign.sticker.text = readString(cursor, "sign_sticker_text");
                group.sign.sticker.expiration_dt = readString(cursor, "sign_sticker_expiration_dt");
            }
            // getGroupSignLabels is keyed by group._id, so group_id has to be read before this
            // call. The call runs only when the new Group already carries a sign object.
            group.sign.labels = getGroupSignLabels(group._id);
        }
        group.desc = readString(cursor, "desc");
        group.url = readString(cursor, "url");
        group.dn_url = readString(cursor, "dn_url");
        group.ip = readString(cursor, "ip");
        if(group.board != null) {
            group.board.notice = toBoolean(getIntColumn(cursor, "board_notice"));
            group.board.schedule = toBoolean(getIntColumn(cursor, "board_schedule"));
            group.board.timeline = toBoolean(getIntColumn(cursor, "board_timeline"));
            group.board.not_use_nor_category = toBoolean(getIntColumn(cursor, "board_not_use_nor_category"));
        }
        if(group.subscription != null) {
            group.subscription.type = readString(cursor, "subscription_type");
            group.subscription.pay_day = getIntColumn(cursor, "subscription_pay_day");
            group.subscription.expiration_dt = readString(cursor, "expiration_dt");
            if(group.subscription.ex_report != null) {
                group.subscription.ex_report.d30 = getIntColumn(cursor, "ex_report_d30");
                group.subscription.ex_report.d15 = getIntColumn(cursor, "ex_report_d15");
                group.subscription.ex_report.d7 = getIntColumn(cursor, "ex_report_d7");
                group.subscription.ex_report.d1 = getIntColumn(cursor, "ex_report_d1");
                group.subscription.ex_report.d0 = getIntColumn(cursor, "ex_report_d0");
            }
        }
        group.reg_state = getIntColumn(cursor, "reg_state");
        group.reg_dt = readString(cursor, "reg_dt");
        group.update_dt = readString(cursor, "update_dt");
        group.deleted_group_dt = readString(cursor, "deleted_group_dt");
        group.agree = readString(cursor, "agree");
        group.group_user_id = readString(cursor, "group_user_id");
        group.admin = toBoolean(getIntColumn(cursor, "admin"));
        group.department_admin = toBoolean(getIntColumn(cursor, "department_admin"));
        group.new_flag = toBoolean(getIntColumn(cursor, "new_flag"));
        group.user_policy_shown_org = getIntColumn(cursor, "user_policy_shown_org");

        if(group.oicall != null) {
            group.oicall.enabled = toBoolean(getIntColumn(cursor, "group_oicall_enabled"));
            group.oicall.update_dt = readString(cursor, "group_oicall_update_dt");
            group.oicall.remaining_sec = getIntColumn(cursor, "group_oicall_remaining_sec");
        }
        if(group.group_user != null) {
            // The nested group_user._id comes from group_user_user_id. This is a different column
            // from group_user_id, which fills group.group_user_id above.
            group.group_user._id = readString(cursor, "group_user_user_id");
            group.group_user.agree = readString(cursor, "group_user_agree");
            group.group_user.admin = toBoolean(getIntColumn(cursor, "group_user_admin"));
            group.group_user.department_admin = toBoolean(getIntColumn(cursor, "group_user_department_admin"));
            if(group.group_user.policy != null)
                group.group_user.policy.shown_org = getIntColumn(cursor, "group_user_policy_shown_org");
            if(group.group_user.oicall != null) {
                group.group_user.oicall.enabled = toBoolean(getIntColumn(cursor, "group_user_oicall_enabled"));
                group.group_user.oicall.remaining_sec = getIntColumn(cursor, "group_user_oicall_remaining_sec");
            }
        }
        if(group.usage != null) {
            group.usage._id = readString(cursor, "usage_id");
            group.usage.ref_id = readString(cursor, "usage_ref_id");
            if(group.usage.cash != null) {
                String str = readString(cursor, "usage_cash_free");
                // A null column gives 0. Any other text is parsed, so an empty or non-numeric
                // value throws NumberFormatException out of this method.
                group.usage.cash.free = str != null ? Double.parseDouble(str) : 0;
                str = readString(cursor, "usage_cash_paid");
                group.usage.cash.paid = str != null ? Double.parseDouble(str) : 0;
            }
            if(group.usage.user != null) {
                String str = readString(cursor, "usage_user_free");
                // A null column gives 0. An empty value, a non-integer or a number outside the int
                // range makes Integer.parseInt throw NumberFormatException.
                group.usage.user.free = str != null ? Integer.parseInt(str) : 0;
                str = readString(cursor, "usage_user_paid");
                group.usage.user.paid = str != null ? Integer.parseInt(str) : 0;
            }
            group.usage.update_dt = readString(cursor, "usage_update_dt");
        }
        if(group.ui != null) {
            group.ui.hide_mobi_phone = toBoolean(getIntColumn(cursor, "ui_hide_mobi_phone"));
            group.ui.hide_not_install_user = toBoolean(getIntColumn(cursor, "ui_hide_not_install_user"));
            group.ui.show_chat_read_member = toBoolean(getIntColumn(cursor, "show_chat_read_member"));
            group.ui.show_qr_to_nor_members = toBoolean(getIntColumn(cursor, "show_qr_to_nor_members"));
        }
        group.board.open_notice_at_add = toBoolean(getIntColumn(cursor, "open_notice_at_add"));
        group.board.open_schedule_at_add = toBoolean(getIntColumn(cursor, "open_schedule_at_add"));
        group.board.open_timeline_at_add = toBoolean(getIntColumn(cursor, "open_timeline_at_add"));

        if(group.request_join != null) {
            group.request_join.show_banner = toBoolean(getIntColumn(cursor, "request_join_show_banner"));
            group.request_join.enable_request = toBoolean(getIntColumn(cursor, "request_join_enable_request"));
            group.request_join.member_info.email = toBoolean(getIntColumn(cursor, "request_join_email"));
            group.request_join.member_info.name = toBoolean(getIntColumn(cursor, "request_join_name"));
            group.request_join.member_info.mobi_phone = toBoolean(getIntColumn(cursor, "request_join_mobi_phone"));
            group.request_join.member_info.home_addr = toBoolean(getIntColumn(cursor, "request_join_home_addre"));
            group.request_join.member_info.sex = toBoolean(getIntColumn(cursor, "request_join_sex"));
            group.request_join.member_info.birthday = toBoolean(getIntColumn(cursor, "request_join_birthday"));
            group.request_join.member_info.recommender = toBoolean(getIntColumn(cursor, "request_join_recommender"));
            group.request_join.auto_approval = toBoolean(getIntColumn(cursor, "request_join_auto_approval"));
        }
        return group;
    }

    /**
     * Builds a PartyUser from the cursor's current row. The home, birthday, photo, capacity and
     * do_not_push sections are filled only when new PartyUser() already created them; otherwise
     * they stay null.
     */
    private PartyUser readPartyUser(Cursor cursor) {
        PartyUser partyUser = new PartyUser();
        partyUser._id = readString(cursor, "party_user_id");
        partyUser.group_id = readString(cursor, "group_id");
        partyUser.account_id = readString(cursor, "account_id");
        partyUser.email = readString(cursor, "email");
        partyUser.name = readString(cursor, "name");
        // Only the display name is trimmed, and a null name stays null. lower_name is kept exactly
        // as stored.
        if(partyUser.name != null)
            partyUser.name = partyUser.name.trim();
        partyUser.lower_name = readString(cursor, "lower_name");
        partyUser.mobi_phone = readString(cursor, "mobi_phone");
        partyUser.mobi_e164 = readString(cursor, "mobi_e164");
        if(partyUser.home != null) {
            partyUser.home.post_code = readString(cursor, "home_post_code");
            partyUser.home.addr = readString(cursor, "home_addr");
        }
        if(partyUser.birthday != null) {
            partyUser.birthday.luna = toBoolean(getIntColumn(cursor, "birthday_luna"));
            partyUser.birthday.year = readString(cursor, "birthday_year");
            partyUser.birthday.month = readString(cursor, "birthday_month");
            partyUser.birthday.day = readString(cursor, "birthday_day");
        }
        if(partyUser.photo != null) {
            partyUser.photo.url = readString(cursor, "photo_url");
            partyUser.photo.thumb_url = readString(cursor, "photo_thumb_url");
            partyUser.photo.width = getIntColumn(cursor, "photo_width");
            partyUser.photo.height = getIntColumn(cursor, "photo_height");
            partyUser.photo.thumb_width = getIntColumn(cursor, "photo_thumb_width");
            partyUser.photo.thumb_height = getIntColumn(cursor, "photo_thumb_height");
            partyUser.photo.large_url = readString(cursor, "photo_large_url");
            partyUser.photo.large_size = getLongColumn(cursor, "photo_large_size");
        }
        partyUser.sex = getIntColumn(cursor, "sex");
        partyUser.introduce = readString(cursor, "introduce");
        partyUser.deleted = toBoolean(getIntColumn(cursor, "deleted"));
        partyUser.admin = toBoolean(getIntColumn(cursor, "admin"));
        if(partyUser.capacity != null) {
            partyUser.capacity.chat = toBoolean(getIntColumn(cursor, "capacity_chat"));
            partyUser.capacity.secret_chat = toBoolean(getIntColumn(cursor, "capacity_secret_chat"));
        }
        if(partyUser.do_not_push != null) {
            partyUser.do_not_push.notice = toBoolean(getIntColumn(cursor, "do_not_push_notice"));
            partyUser.do_not_push.schedule = toBoolean(getIntColumn(cursor, "do_not_push_schedule"));
            partyUser.do_not_push.timeline = toBoolean(getIntColumn(cursor, "do_not_push_timeline"));
        }
        partyUser.reg_dt = readString(cursor, "reg_dt");
        partyUser.register_id = readString(cursor, "register_id");
        partyUser.update_dt = readString(cursor, "update_dt");
        partyUser.updater_id = readString(cursor, "updater_id");
        return partyUser;
    }

    /**
     * Builds a Notice, Timeline or Schedule from one article row, chosen by board_type. It then
     * fills the shared Board fields, followed by that subtype's own fields and its files.
     */
    private Board readBoard(Cursor cursor) {
        String type = readString(cursor, "board_type");
        int typeValue = Board.getTypeValue(type);

        Board board;
        // Board.getTypeValue returning 0 builds a Notice and 2 builds a Timeline. Every other
        // value builds a Schedule, so a board_type that maps to neither 0 nor 2 is still read as a
        // schedule.
        if(typeValue == 0) {
            board = new Notice();
        } else if(typeValue == 2){
            board = new Timeline();
        } else {
            board = new Schedule();
        }
        board._id = readString(cursor, "article_id");
        board.group_id = readString(cursor, "group_id");
        board.party_id = readString(cursor, "party_id");
        board.creator_id = readString(cursor, "creator_id");
        board.creator_name = readString(cursor, "creator_name");
        board.creator_photo_thumb_url = readString(cursor, "creator_photo_thumb_url");
        board.title = readString(cursor, "title");
        board.emoticon = readString(cursor, "emoticon");
        board.content.type = readString(cursor, "content_type");
        board.content.body = readString(cursor, "content_body");
        board.read = toBoolean(getIntColumn(cursor, "read"));
        board.num_good = getIntColumn(cursor, "num_good");
        board.num_reply = getIntColumn(cursor, "num_reply");
        board.reg_dt = readString(cursor, "reg_dt");
        board.update_dt = readString(cursor, "update_dt");
        board.important_dt = readString(cursor, "important_dt");
        board.deleted = toBoolean(getIntColumn(cursor, "deleted"));
        board.opened = toBoolean(getIntColumn(cursor, "opened"));
        // The raw board_type string is stored as read, including when it fell through to the
        // Schedule branch.
        board.board_type = type;
        board.sec.type = readString(cursor, "sec_type");
        // A null sec_type or sec_pw becomes "", so both fields are never null once this method
        // returns.
        if(board.sec.type == null)
            board.sec.type = "";
        board.sec.pw = readString(cursor, "sec_pw");
        if(board.sec.pw == null)
            board.sec.pw = "";
        // The subtype fields are read after the shared ones because each file lookup takes
        // board._id, which is set above. Moving these branches earlier would hand the lookups an
        // unset id.
        if (board instanceof Notice) {
            ((Notice)board).category_id = readString(cursor, "category_id");
            ((Notice)board).files = getNoticeFiles(board._id);
        } else if(board instanceof Schedule) {
            ((Schedule)board).allday = toBoolean(getIntColumn(cursor, "deleted"));
            ((Schedule)board).type = readString(cursor, "schedule_type");
            ((Schedule)board).isPrivate = toBoolean(getIntColumn(cursor, "schedule_isprivate"));
            ((Schedule)board).start_dt = readString(cursor, "schedule_start_dt");
            ((Schedule)board).end_dt = readString(cursor, "schedule_end_dt");
            ((Schedule)board).files = getScheduleFiles(board._id);
        } else if(board instanceof Timeline) {
            ((Timeline)board).board_id = readString(cursor, "board_id");
            ((Timeline)board).files = getTimelineFiles(board._id);
        }
        return board;
    }


    ////// utils /////
    private Group readGroupFromCursor(Cursor cursor) {
        // Reads the same columns as readGroup, in the same order and under the same null checks. A
        // column added or renamed in one of the two needs the same change in the other.
        Group group = new Group();
        group._id = readString(cursor, "group_id");
        group.type = readString(cursor, "type");
        group.category = readString(cursor, "category");
        group.name = readString(cursor, "name");
        group.lower_name = readString(cursor, "lower_name");
        group.taxpayer_id_num = readString(cursor, "taxpayer_id_num");
        group.business_type = readString(cursor, "business_type");
        group.business_item = readString(cursor, "business_item");
        if(group.office != null) {
            group.office.post_code = readString(cursor, "office_post_code");
            group.office.addr = readString(cursor, "office_addr");
            group.office.lower_addr = readString(cursor, "office_lower_addr");
        }
        if(group.photo != null) {
            group.photo.pattern_name = readString(cursor, "photo_pattern_name");
            group.photo.url = readString(cursor, "photo_url");
            group.photo.thumb_url = readString(cursor, "photo_thumb_url");
            group.photo.width = getIntColumn(cursor, "photo_width");
            group.photo.height = getIntColumn(cursor, "photo_height");
            group.photo.thumb_width = getIntColumn(cursor, "photo_thumb_width");
            group.photo.thumb_height = getIntColumn(cursor, "photo_thumb_height");
        }
        if(group.sign != null){
            if(group.sign.flag != null) {
                group.sign.flag.visible = toBoolean(getIntColumn(cursor, "sign_flag_visible"));
                group.sign.flag.name = readString(cursor, "sign_flag_name");
                group.sign.flag.expiration_dt = readString(cursor, "sign_flag_expiration_dt");
            }
            if(group.sign.sticker != null) {
                group.sign.sticker.visible = toBoolean(getIntColumn(cursor, "sign_sticker_visible"));
                group.sign.sticker.bg_color = readString(cursor, "sign_sticker_bg_color");
                group.sign.sticker.color = readString(cursor, "sign_sticker_color");
                group.sign.sticker.text = readString(cursor, "sign_sticker_text");
                group.sign.sticker.expiration_dt = readString(cursor, "sign_sticker_expiration_dt");
            }
            // Keyed by group._id, which is read at the top of this method, and run only when a
            // sign object exists.
            group.sign.labels = getGroupSignLabels(group._id);
        }
        group.desc = readString(cursor, "desc");
        group.url = readString(cursor, "url");
        group.dn_url = readString(cursor, "dn_url");
        group.ip = readString(cursor, "ip");
        if(group.board != null) {
            group.board.notice = toBoolean(getIntColumn(cursor, "board_notice"));
            group.board.schedule = toBoolean(getIntColumn(cursor, "board_schedule"));
            group.board.timeline = toBoolean(getIntColumn(cursor, "board_timeline"));
            group.board.not_use_nor_category = toBoolean(getIntColumn(cursor, "board_not_use_nor_category"));
        }
        if(group.subscription != null) {
            group.subscription.type = readString(cursor, "subscription_type");
            group.subscription.pay_day = getIntColumn(cursor, "subscription_pay_day");
            group.subscription.expiration_dt = readString(cursor, "expiration_dt");
            if(group.subscription.ex_report != null) {
                group.subscription.ex_report.d30 = getIntColumn(cursor, "ex_report_d30");
                group.subscription.ex_report.d15 = getIntColumn(cursor, "ex_report_d15");
                group.subscription.ex_report.d7 = getIntColumn(cursor, "ex_report_d7");
                group.subscription.ex_report.d1 = getIntColumn(cursor, "ex_report_d1");
                group.subscription.ex_report.d0 = getIntColumn(cursor, "ex_report_d0");
            }
        }
        group.reg_state = getIntColumn(cursor, "reg_state");
        group.reg_dt = readString(cursor, "reg_dt");
        group.update_dt = readString(cursor, "update_dt");
        group.deleted_group_dt = readString(cursor, "deleted_group_dt");
        group.agree = readString(cursor, "agree");
        group.group_user_id = readString(cursor, "group_user_id");
        group.admin = toBoolean(getIntColumn(cursor, "admin"));
        group.department_admin = toBoolean(getIntColumn(cursor, "department_admin"));
        group.new_flag = toBoolean(getIntColumn(cursor, "new_flag"));
        group.user_policy_shown_org = getIntColumn(cursor, "user_policy_shown_org");

        if(group.oicall != null) {
            group.oicall.enabled = toBoolean(getIntColumn(cursor, "group_oicall_enabled"));
            group.oicall.update_dt = readString(cursor, "group_oicall_update_dt");
            group.oicall.remaining_sec = getIntColumn(cursor, "group_oicall_remaining_sec");
        }
        if(group.group_user != null) {
            group.group_user._id = readString(cursor, "group_user_user_id");
            group.group_user.agree = readString(cursor, "group_user_agree");
            group.group_user.admin = toBoolean(getIntColumn(cursor, "group_user_admin"));
            group.group_user.department_admin = toBoolean(getIntColumn(cursor, "group_user_department_admin"));
            if(group.group_user.policy != null)
                group.group_user.policy.shown_org = getIntColumn(cursor, "group_user_policy_shown_org");
            if(group.group_user.oicall != null) {
                group.group_user.oicall.enabled = toBoolean(getIntColumn(cursor, "group_user_oicall_enabled"));
                group.group_user.oicall.remaining_sec = getIntColumn(cursor, "group_user_oicall_remaining_sec");
            }
        }
        if(group.usage != null) {
            group.usage._id = readString(cursor, "usage_id");
            group.usage.ref_id = readString(cursor, "usage_ref_id");
            if(group.usage.cash != null) {
                String str = readString(cursor, "usage_cash_free");
                // Same rule as in readGroup: null gives 0, and any other text must parse as a
                // double or the method throws.
                group.usage.cash.free = str != null ? Double.parseDouble(str) : 0;
                str = readString(cursor, "usage_cash_paid");
                group.usage.cash.paid = str != null ? Double.parseDouble(str) : 0;
            }
            if(group.usage.user != null) {
                String str = readString(cursor, "usage_user_free");
                // Same rule as in readGroup: null gives 0, and any other text must parse as an int
                // or the method throws.
                group.usage.user.free = str != null ? Integer.parseInt(str) : 0;
                str = readString(cursor, "usage_user_paid");
                group.usage.user.paid = str != null ? Integer.parseInt(str) : 0;
            }
            group.usage.update_dt = readString(cursor, "usage_update_dt");
        }
        if(group.ui != null) {
            group.ui.hide_mobi_phone = toBoolean(getIntColumn(cursor, "ui_hide_mobi_phone"));
            group.ui.hide_not_install_user = toBoolean(getIntColumn(cursor, "ui_hide_not_install_user"));
            group.ui.show_chat_read_member = toBoolean(getIntColumn(cursor, "show_chat_read_member"));
            group.ui.show_qr_to_nor_members = toBoolean(getIntColumn(cursor, "show_qr_to_nor_members"));
        }
        group.board.open_notice_at_add = toBoolean(getIntColumn(cursor, "open_notice_at_add"));
        group.board.open_schedule_at_add = toBoolean(getIntColumn(cursor, "open_schedule_at_add"));
        group.board.open_timeline_at_add = toBoolean(getIntColumn(cursor, "open_timeline_at_add"));

        if(group.request_join != null) {
            group.request_join.show_banner = toBoolean(getIntColumn(cursor, "request_join_show_banner"));
            group.request_join.enable_request = toBoolean(getIntColumn(cursor, "request_join_enable_request"));
            group.request_join.member_info.email = toBoolean(getIntColumn(cursor, "request_join_email"));
            group.request_join.member_info.name = toBoolean(getIntColumn(cursor, "request_join_name"));
            group.request_join.member_info.mobi_phone = toBoolean(getIntColumn(cursor, "request_join_mobi_phone"));
            group.request_join.member_info.home_addr = toBoolean(getIntColumn(cursor, "request_join_home_addre"));
            group.request_join.member_info.sex = toBoolean(getIntColumn(cursor, "request_join_sex"));
            group.request_join.member_info.birthday = toBoolean(getIntColumn(cursor, "request_join_birthday"));
            group.request_join.member_info.recommender = toBoolean(getIntColumn(cursor, "request_join_recommender"));
            group.request_join.auto_approval = toBoolean(getIntColumn(cursor, "request_join_auto_approval"));
        }
        return group;
    }

    /**
     * Encodes a boolean as 1 for true and 0 for false.
     */
    private int toInt(boolean val) {
        return val ? 1 : 0;
    }
    ////// utils /////

}
