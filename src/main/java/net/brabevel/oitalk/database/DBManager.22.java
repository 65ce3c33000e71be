package net.brabevel.oitalk.database;

import android.content.ContentValues;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Group;

/**
 * Maps API model objects onto local SQLite rows through SQLiteHelper. The helper is built from the
 * application context when the manager is created.
 */
public class DBManager
{
    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

    /**
     * Builds the column values for a group row and inserts it, or updates it when the
     * group already exists, then stores its sign labels and emoticon packs.
     */
    public boolean insertGroup(Group group, boolean waitingRequest, boolean isTransaction)
    {
        // A null group is rejected before any column is built, so nothing is written and no labels
        // or packs are touched.
        if(dbHelper == null || group == null)
        {
            return false;
        }

        // Columns fall into two groups. Some, such as photo, board, ui, request_join and mini, are
        // written with fixed defaults when their nested object is null. Others are simply left
        // out. On an update a left-out column keeps whatever the row already held; on an insert it
        // takes the table's column default.
        ContentValues values = new ContentValues();
        values.put("group_id", nullToEmpty(group._id));
        values.put("type", nullToEmpty(group.type));
        values.put("style", nullToEmpty(group.style));
        values.put("category", nullToEmpty(group.category));
        values.put("creator_id", nullToEmpty(group.creator_id));
        values.put("owner_id", nullToEmpty(group.owner_id));
        values.put("group_code", nullToEmpty(group.group_code));
        values.put("name", nullToEmpty(group.name));
        values.put("lower_name", nullToEmpty(group.lower_name));
        values.put("taxpayer_id_num", nullToEmpty(group.taxpayer_id_num));
        values.put("business_type", nullToEmpty(group.business_type));
        values.put("business_item", nullToEmpty(group.business_item));

        if(group.office != null) {
            values.put("office_post_code", nullToEmpty(group.office.post_code));
            values.put("office_addr", nullToEmpty(group.office.addr));
            values.put("office_lower_addr", nullToEmpty(group.office.lower_addr));
            values.put("office_tel_e164", nullToEmpty(group.office.tel_e164));
        }

        if(group.sign != null) {
            if(group.sign.flag != null) {
                values.put("sign_flag_visible", toInt(group.sign.flag.visible));
                values.put("sign_flag_name", nullToEmpty(group.sign.flag.name));
                values.put("sign_flag_expiration_dt", nullToEmpty(group.sign.flag.expiration_dt));
            }

            if(group.sign.sticker != null) {
                values.put("sign_sticker_visible", toInt(group.sign.sticker.visible));
                values.put("sign_sticker_bg_color", nullToEmpty(group.sign.sticker.bg_color));
                values.put("sign_sticker_color", nullToEmpty(group.sign.sticker.color));
                values.put("sign_sticker_text", nullToEmpty(group.sign.sticker.text));
                values.put("sign_sticker_expiration_dt", nullToEmpty(group.sign.sticker.expiration_dt));
            }
        }

        if(group.photo != null) {
            values.put("photo_pattern_name", nullToEmpty(group.photo.pattern_name));
            values.put("photo_url", nullToEmpty(group.photo.url));
            values.put("photo_thumb_url", nullToEmpty(group.photo.thumb_url));
            values.put("photo_width", group.photo.getWidth());
            values.put("photo_height", group.photo.getHeight());
            values.put("photo_thumb_width", group.photo.getThumbWidth());
            values.put("photo_thumb_height", group.photo.getThumbHeight());
            values.put("photo_large_url", nullToEmpty(group.photo.large_url));
            values.put("photo_large_size", group.photo.getLargeSize());
        } else {
            values.put("photo_url", "");
            values.put("photo_thumb_url", "");
            values.put("photo_width", 0);
            values.put("photo_height", 0);
            values.put("photo_thumb_width", 0);
            values.put("photo_thumb_height", 0);
            values.put("photo_large_url", "");
            values.put("photo_large_size", 0);
        }

        // These four fields are put as they are, without nullToEmpty, so a null value is stored as
        // SQL NULL rather than as an empty string.
        values.put("desc", group.desc);
        values.put("url", group.url);
        values.put("dn_url", group.dn_url);
        values.put("ip", group.ip);

        if(group.board != null) {
            values.put("board_notice", toInt(group.board.notice));
            values.put("board_schedule", toInt(group.board.schedule));
            values.put("board_timeline", toInt(group.board.timeline));
            values.put("board_timeline_push", toInt(group.board.timeline_push));
            values.put("board_not_use_nor_category", toInt(group.board.not_use_nor_category));
            values.put("board_not_use_def_timeline", toInt(group.board.not_use_def_timeline));
            values.put("board_not_use_open_article", toInt(group.board.not_use_open_article));
            values.put("open_notice_at_add", toInt(group.board.open_notice_at_add));
            values.put("open_schedule_at_add", toInt(group.board.open_schedule_at_add));
            values.put("open_timeline_at_add", toInt(group.board.open_timeline_at_add));
            values.put("board_update_dt", group.board.update_dt);
        } else {
            values.put("board_notice", 0);
            values.put("board_schedule", 0);
            values.put("board_timeline", 0);
            values.put("board_timeline_push", 0);
            values.put("board_not_use_nor_category", 1);
            values.put("board_not_use_def_timeline", 1);
            values.put("board_not_use_open_article", 1);
            values.put("open_notice_at_add", 1);
            values.put("open_schedule_at_add", 1);
            values.put("open_timeline_at_add", 1);
            values.put("board_update_dt", "");
        }

        if(group.subscription != null) {
            values.put("subscription_type", nullToEmpty(group.subscription.type));
            // pay_day is put as it is, without nullToEmpty. The expiration report columns below
            // are written only when ex_report exists.
            values.put("subscription_pay_day", group.subscription.pay_day);
            values.put("expiration_dt", nullToEmpty(group.subscription.expiration_dt));
            if(group.subscription.ex_report != null) {
                values.put("ex_report_d30", group.subscription.ex_report.d30);
                values.put("ex_report_d15", group.subscription.ex_report.d15);
                values.put("ex_report_d7", group.subscription.ex_report.d7);
                values.put("ex_report_d1", group.subscription.ex_report.d1);
                values.put("ex_report_d0", group.subscription.ex_report.d0);
            }
        }

        values.put("reg_state", group.reg_state);
        values.put("reg_dt", nullToEmpty(group.reg_dt));
        values.put("update_dt", nullToEmpty(group.update_dt));
        values.put("deleted_group_dt", nullToEmpty(group.deleted_group_dt));
        // agree is written only when present. A null value leaves the stored agreement untouched
        // on update instead of blanking it.
        if(group.agree != null) {
            values.put("agree", nullToEmpty(group.agree));
        }
        values.put("group_user_id", nullToEmpty(group.group_user_id));
        values.put("admin", toInt(group.admin));
        values.put("department_admin", toInt(group.department_admin));
        values.put("user_policy_shown_org", group.user_policy_shown_org);

        if(group.oicall != null) {
            values.put("group_oicall_enabled", toInt(group.oicall.enabled));
            values.put("group_oicall_remaining_sec", group.oicall.remaining_sec);
            values.put("group_oicall_update_dt", nullToEmpty(group.oicall.update_dt));
        }

        // The member's own columns are written only when group_user carries a non-empty _id.
        // Otherwise every group_user_* and do_not_push_* column keeps its stored value.
        if(group.group_user != null && !isEmptyString(group.group_user._id)) {
            values.put("group_user_user_id", nullToEmpty(group.group_user._id));
            values.put("group_user_agree", group.group_user.agree);
            values.put("group_user_admin", toInt(group.group_user.admin));
            values.put("group_user_department_admin", toInt(group.group_user.department_admin));
            values.put("group_user_name", nullToEmpty(group.group_user.name));
            values.put("group_user_email", nullToEmpty(group.group_user.email));
            values.put("group_user_introduce", nullToEmpty(group.group_user.introduce));
            values.put("group_user_expire_dt", nullToEmpty(group.group_user.expire_dt));
            values.put("group_user_is_guest", toInt(group.group_user.is_guest));
            // The department list is flattened to a single string. A null result is stored as an
            // empty string.
            values.put("group_user_departments", nullToEmpty(convertListItemToStr(group.group_user.departments)));
            values.put("group_user_reg_no", nullToEmpty(group.group_user.reg_no));
            values.put("group_user_level", nullToEmpty(group.group_user.level));
            values.put("group_user_etc0", nullToEmpty(group.group_user.etc0));
            values.put("group_user_etc1", nullToEmpty(group.group_user.etc1));
            values.put("group_user_etc2", nullToEmpty(group.group_user.etc2));
            values.put("group_user_reg_dt", nullToEmpty(group.group_user.reg_dt));
            values.put("group_user_agree_dt", nullToEmpty(group.group_user.agree_dt));

            // Each nested member setting below is written only when its object is present, so a
            // partial group_user updates only the parts it carries.
            if(group.group_user.policy != null) {
                values.put("group_user_policy_shown_org", group.group_user.policy.shown_org);
            }

            if(group.group_user.oicall != null) {
                values.put("group_user_oicall_enabled", toInt(group.group_user.oicall.enabled));
                values.put("group_user_oicall_remaining_sec", group.group_user.oicall.remaining_sec);
            }

            if(group.group_user.do_not_push != null) {
                values.put("do_not_push_notice", toInt(group.group_user.do_not_push.notice));
                values.put("do_not_push_schedule", toInt(group.group_user.do_not_push.schedule));
                values.put("do_not_push_timeline", toInt(group.group_user.do_not_push.timeline));
                values.put("do_not_push_notitalk", toInt(group.group_user.do_not_push.notitalk));
            }

            if(group.group_user.parking_phone != null) {
                values.put("group_user_parking_phone_state", nullToEmpty(group.group_user.parking_phone.state));
                values.put("group_user_parking_phone_safe_phone_e164", nullToEmpty(group.group_user.parking_phone.safe_phone_e164));
                values.put("group_user_parking_phone_recv_phone_e164", nullToEmpty(group.group_user.parking_phone.recv_phone_e164));
                values.put("group_user_parking_phone_car_num", nullToEmpty(group.group_user.parking_phone.car_num));
                values.put("group_user_parking_phone_car_4digit", nullToEmpty(group.group_user.parking_phone.car_4digit));
            }

            if(group.group_user.photo != null) {
                values.put("group_user_photo_url", nullToEmpty(group.group_user.photo.url));
                values.put("group_user_photo_thumb_url", nullToEmpty(group.group_user.photo.thumb_url));
            }
        }

        if(group.usage != null) {
            values.put("usage_id", nullToEmpty(group.usage._id));
            values.put("usage_ref_id", nullToEmpty(group.usage.ref_id));
            if(group.usage.cash != null) {
                // Cash amounts are stored as their string form. A missing amount becomes "0", not
                // an empty string.
                values.put("usage_cash_free", (group.usage.cash.free != null) ? group.usage.cash.free.toString() : "0");
                values.put("usage_cash_paid", (group.usage.cash.paid != null) ? group.usage.cash.paid.toString() : "0");
            }
            // User counts are put only when usage.user exists, unlike the cash values, which get a
            // "0" default.
            if(group.usage.user != null) {
                values.put("usage_user_free", group.usage.user.free);
                values.put("usage_user_paid", group.usage.user.paid);
            }
            values.put("usage_update_dt", nullToEmpty(group.usage.update_dt));
        }

        if(group.ui != null) {
            // The label map is serialised into one string column. When ui is null the column is
            // reset to an empty string.
            values.put("ui_labels", getGroupUiLabelsToStr(group.ui.labels));
            values.put("ui_hide_mobi_phone", toInt(group.ui.hide_mobi_phone));
            values.put("ui_hide_home", toInt(group.ui.hide_home));
            values.put("ui_hide_birthday", toInt(group.ui.hide_birthday));
            values.put("ui_hide_email", toInt(group.ui.hide_email));
            values.put("ui_hide_sex", toInt(group.ui.hide_sex));
            values.put("ui_hide_reg_no", toInt(group.ui.hide_reg_no));
            values.put("ui_hide_level", toInt(group.ui.hide_level));
            values.put("ui_hide_etc0", toInt(group.ui.hide_etc0));
            values.put("ui_hide_etc1", toInt(group.ui.hide_etc1));
            values.put("ui_hide_etc2", toInt(group.ui.hide_etc2));
            values.put("ui_hide_not_install_user", toInt(group.ui.hide_not_install_user));
            values.put("ui_enable_sub_admin", toInt(group.ui.enable_sub_admin));
            values.put("show_chat_read_member", toInt(group.ui.show_chat_read_member));
            values.put("show_qr_to_nor_members", toInt(group.ui.show_qr_to_nor_members));
            values.put("ui_disable_nor_chat", toInt(group.ui.disable_nor_chat));
            values.put("ui_disable_boom_chat", toInt(group.ui.disable_boom_chat));
            values.put("ui_disable_live_chat", toInt(group.ui.disable_live_chat));

            // Each nested ui block is written only when present. Inside a present ui, a missing
            // block leaves those columns as they were.
            if(group.ui.disable_update_profile_by_user != null) {
                values.put("disable_update_email", toInt(group.ui.disable_update_profile_by_user.email));
                values.put("disable_update_name", toInt(group.ui.disable_update_profile_by_user.name));
                values.put("disable_update_introduce", toInt(group.ui.disable_update_profile_by_user.introduce));
                values.put("disable_update_home", toInt(group.ui.disable_update_profile_by_user.home));
                values.put("disable_update_birthday", toInt(group.ui.disable_update_profile_by_user.birthday));
                values.put("disable_update_sex", toInt(group.ui.disable_update_profile_by_user.sex));
                values.put("disable_update_reg_no", toInt(group.ui.disable_update_profile_by_user.reg_no));
                values.put("disable_update_level", toInt(group.ui.disable_update_profile_by_user.level));
                values.put("disable_update_etc0", toInt(group.ui.disable_update_profile_by_user.etc0));
                values.put("disable_update_etc1", toInt(group.ui.disable_update_profile_by_user.etc1));
                values.put("disable_update_etc2", toInt(group.ui.disable_update_profile_by_user.etc2));
            }

            if(group.ui.enable_member_info != null) {
                values.put("enable_member_info_sex", toInt(group.ui.enable_member_info.sex));
                values.put("enable_member_info_birthday", toInt(group.ui.enable_member_info.birthday));
            }

            if(group.ui.disable_button != null) {
                values.put("disable_button_chat_att_photo", toInt(group.ui.disable_button.chat_att_photo));
                values.put("disable_button_chat_run_camera", toInt(group.ui.disable_button.chat_run_camera));
                values.put("disable_button_chat_att_file", toInt(group.ui.disable_button.chat_att_file));
                values.put("disable_button_article_att_photo", toInt(group.ui.disable_button.article_att_photo));
                values.put("disable_button_article_run_camera", toInt(group.ui.disable_button.article_run_camera));
                values.put("disable_button_article_att_file", toInt(group.ui.disable_button.article_att_file));
            }
        } else {
            values.put("ui_labels", "");
            values.put("ui_hide_mobi_phone", 0);
            values.put("ui_hide_not_install_user", 0);
            values.put("ui_enable_sub_admin", 0);
            values.put("show_chat_read_member", 0);
            values.put("ui_disable_nor_chat", 0);
            values.put("ui_disable_boom_chat", 0);
            values.put("ui_disable_live_chat", 0);

            values.put("disable_update_email", 0);
            values.put("disable_update_name", 0);
            values.put("disable_update_introduce", 0);
            values.put("disable_update_home", 0);
            values.put("disable_update_birthday", 0);
            values.put("disable_update_sex", 0);
            values.put("disable_update_reg_no", 0);
            values.put("disable_update_level", 0);
            values.put("disable_update_etc0", 0);
            values.put("disable_update_etc1", 0);
            values.put("disable_update_etc2", 0);

            values.put("enable_member_info_sex", 0);
            values.put("enable_member_info_birthday", 0);

            values.put("disable_button_chat_att_photo", 0);
            values.put("disable_button_chat_run_camera", 0);
            values.put("disable_button_chat_att_file", 0);
            values.put("disable_button_article_att_photo", 0);
            values.put("disable_button_article_run_camera", 0);
            values.put("disable_button_article_att_file", 0);
        }

        if(group.request_join != null) {
            values.put("request_join_sentence", nullToEmpty(group.request_join.sentence));
            values.put("request_join_show_banner", toInt(group.request_join.show_banner));
            values.put("request_join_enable_request", toInt(group.request_join.enable_request));

            if(group.request_join.member_info != null) {
                values.put("request_join_email", toInt(group.request_join.member_info.email));
                values.put("request_join_name", toInt(group.request_join.member_info.name));
                values.put("request_join_mobi_phone", toInt(group.request_join.member_info.mobi_phone));
                values.put("request_join_home_addre", toInt(group.request_join.member_info.home_addr));
                values.put("request_join_sex", toInt(group.request_join.member_info.sex));
                values.put("request_join_birthday", toInt(group.request_join.member_info.birthday));
                values.put("request_join_recommender", toInt(group.request_join.member_info.recommender));
                values.put("request_join_department", toInt(group.request_join.member_info.department));
                values.put("request_join_reg_no", toInt(group.request_join.member_info.reg_no));
                values.put("request_join_level", toInt(group.request_join.member_info.level));
                values.put("request_join_etc0", toInt(group.request_join.member_info.etc0));
                values.put("request_join_etc1", toInt(group.request_join.member_info.etc1));
                values.put("request_join_etc2", toInt(group.request_join.member_info.etc2));
            } else {
                values.put("request_join_email", 0);
                values.put("request_join_name", 1);
                values.put("request_join_mobi_phone", 1);
                values.put("request_join_home_addre", 0);
                values.put("request_join_sex", 0);
                values.put("request_join_birthday", 0);
                values.put("request_join_recommender", 0);
                values.put("request_join_department", 0);
                values.put("request_join_reg_no", 0);
                values.put("request_join_level", 0);
                values.put("request_join_etc0", 0);
                values.put("request_join_etc1", 0);
                values.put("request_join_etc2", 0);
            }

            if(group.request_join.essential_info != null) {
                values.put("request_join_ei_email", toInt(group.request_join.essential_info.email));
                values.put("request_join_ei_name", toInt(group.request_join.essential_info.name));
                values.put("request_join_ei_mobi_phone", toInt(group.request_join.essential_info.mobi_phone));
                values.put("request_join_ei_home_addre", toInt(group.request_join.essential_info.home_addr));
                values.put("request_join_ei_sex", toInt(group.request_join.essential_info.sex));
                values.put("request_join_ei_birthday", toInt(group.request_join.essential_info.birthday));
                values.put("request_join_ei_recommender", toInt(group.request_join.essential_info.recommender));
                values.put("request_join_ei_department", toInt(group.request_join.essential_info.department));
                values.put("request_join_ei_reg_no", toInt(group.request_join.essential_info.reg_no));
                values.put("request_join_ei_level", toInt(group.request_join.essential_info.level));
                values.put("request_join_ei_etc0", toInt(group.request_join.essential_info.etc0));
                values.put("request_join_ei_etc1", toInt(group.request_join.essential_info.etc1));
                values.put("request_join_ei_etc2", toInt(group.request_join.essential_info.etc2));
            } else {
                values.put("request_join_ei_email", 0);
                values.put("request_join_ei_name", 1);
                values.put("request_join_ei_mobi_phone", 1);
                values.put("request_join_ei_home_addre", 0);
                values.put("request_join_ei_sex", 0);
                values.put("request_join_ei_birthday", 0);
                values.put("request_join_ei_recommender", 0);
                values.put("request_join_ei_department", 0);
                values.put("request_join_ei_reg_no", 0);
                values.put("request_join_ei_level", 0);
                values.put("request_join_ei_etc0", 0);
                values.put("request_join_ei_etc1", 0);
                values.put("request_join_ei_etc2", 0);
            }

            values.put("request_join_auto_approval", toInt(group.request_join.auto_approval));
        } else {
            values.put("request_join_sentence", "");
            values.put("request_join_show_banner", 0);
            values.put("request_join_enable_request", 0);
            values.put("request_join_email", 0);
            values.put("request_join_name", 1);
            values.put("request_join_mobi_phone", 1);
            values.put("request_join_home_addre", 0);
            values.put("request_join_sex", 0);
            values.put("request_join_birthday", 0);
            values.put("request_join_recommender", 0);
            values.put("request_join_department", 0);
            values.put("request_join_reg_no", 0);
            values.put("request_join_level", 0);
            values.put("request_join_etc0", 0);
            values.put("request_join_etc1", 0);
            values.put("request_join_etc2", 0);
            values.put("request_join_ei_email", 0);
            values.put("request_join_ei_name", 1);
            values.put("request_join_ei_mobi_phone", 1);
            values.put("request_join_ei_home_addre", 0);
            values.put("request_join_ei_sex", 0);
            values.put("request_join_ei_birthday", 0);
            values.put("request_join_ei_recommender", 0);
            values.put("request_join_ei_department", 0);
            values.put("request_join_ei_reg_no", 0);
            values.put("request_join_ei_level", 0);
            values.put("request_join_ei_etc0", 0);
            values.put("request_join_ei_etc1", 0);
            values.put("request_join_ei_etc2", 0);
            values.put("request_join_auto_approval", 0);
        }

        // License values are put without nullToEmpty, so null key, name or dates are stored as SQL
        // NULL.
        if(group.license != null) {
            values.put("license_key", group.license.key);
            values.put("license_name", group.license.name);
            values.put("license_max_users", group.license.max_users);
            values.put("license_max_guests", group.license.max_guests);
            values.put("license_reg_dt", group.license.reg_dt);
            values.put("license_expire_dt", group.license.expire_dt);
        }

        if(group.product != null) {
            values.put("product_enabled", toInt(group.product.enabled));
            values.put("product_expiration_dt", nullToEmpty(group.product.expiration_dt));
            values.put("product_update_dt", nullToEmpty(group.product.update_dt));
        }

        if(group.mini != null) {
            values.put("mini_enabled", toInt(group.mini.enabled));
            values.put("mini_update_dt", nullToEmpty(group.mini.update_dt));
        } else {
            // A Boolean in ContentValues is bound as 1 or 0, so this matches what toInt stores in
            // the branch above.
            values.put("mini_enabled", false);
            values.put("mini_update_dt", "");
        }

        if(group.emergency_noti != null) {
            values.put("emergency_noti_enabled", toInt(group.emergency_noti.enabled));
            values.put("emergency_noti_update_dt", nullToEmpty(group.emergency_noti.update_dt));
        }

        // Each schedule permission is written only for the role object that is present. A missing
        // role keeps its stored value.
        if(group.permission != null) {
            if(group.permission.user != null) values.put("permission_user_schedule", group.permission.user.schedule);
            if(group.permission.department_admin != null) values.put("permission_department_admin_schedule", group.permission.department_admin.schedule);
        }

        // The caller's waitingRequest flag is stored on every write, so an update can also clear
        // it.
        values.put("request_is_waiting", waitingRequest);

        boolean isSuccess = false;
        // Whether this becomes an insert or an update depends only on this lookup by the raw
        // group._id. The same flag later tells insertGroupSignLabels that labels may already
        // exist.
        boolean isExist = isExistGroup(group._id);

        if(!isExist) {
            // Only a positive result from the helper counts as a successful insert.
            if(dbHelper.insert("_group", values, isTransaction) > 0) {
                isSuccess = true;
            }
        } else {
            // group_id is dropped before the update, so the key column is never rewritten.
            // updateGroup gets the id as a separate argument to find the row.
            values.remove("group_id");
            isSuccess = updateGroup(values, group._id, isTransaction);
        }

        // Sign labels and emoticon packs are written only after the group row itself was stored. A
        // failed insert or update leaves them untouched.
        if(isSuccess) {
            // Labels are only touched when sign is present. A group sent without sign keeps its
            // stored labels.
            if(group.sign != null) {
                insertGroupSignLabels(group._id, group.sign.labels, isExist, isTransaction);
            }

            // A null emoticon_packs list skips the call entirely, so stored packs are kept rather
            // than cleared.
            if(group.emoticon_packs != null) {
                insertGroupEmoticonPacks(group._id, group.emoticon_packs, isTransaction);
            }
        }

        return isSuccess;
    }

}
