package net.brabevel.oitalk.database;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.DepartmentAdmin;
import net.brabevel.oitalk.api.model.DisableButton;
import net.brabevel.oitalk.api.model.DisableUpdateProfileByUser;
import net.brabevel.oitalk.api.model.DoNotPush;
import net.brabevel.oitalk.api.model.EmergencyNoti;
import net.brabevel.oitalk.api.model.EnableMemberInfo;
import net.brabevel.oitalk.api.model.Ex_report;
import net.brabevel.oitalk.api.model.ExtendCar;
import net.brabevel.oitalk.api.model.Flag;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupBoard;
import net.brabevel.oitalk.api.model.License;
import net.brabevel.oitalk.api.model.Mini;
import net.brabevel.oitalk.api.model.Office;
import net.brabevel.oitalk.api.model.OiCall;
import net.brabevel.oitalk.api.model.ParkingPhone;
import net.brabevel.oitalk.api.model.Permission;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.api.model.Policy;
import net.brabevel.oitalk.api.model.Product;
import net.brabevel.oitalk.api.model.RequestJoin;
import net.brabevel.oitalk.api.model.Sign;
import net.brabevel.oitalk.api.model.Sticker;
import net.brabevel.oitalk.api.model.Subscription;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.api.model.Usage;
import net.brabevel.oitalk.api.model.User;

/**
 * Thin wrapper over SQLiteHelper for the app's local tables. Each method copies the helper into a
 * local before checking it for null. When there is no helper, methods answer false or 0, or do
 * nothing, without touching storage.
 */
public class DBManager {
    /**
     * Each DBManager builds its own helper from the application context at construction time.
     */
    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

    /**
     * Builds a Group from the current cursor row. Only nested objects that already exist on the
     * new Group get filled. When a sub-object such as office or usage is null after construction,
     * its columns are skipped and it stays null. Every column named here must exist in the query's
     * result set.
     */
    private Group readGroup2(Cursor cursor) {
        Group group = new Group();

        {
            // _id has to be read before the sign block further down, because sign.labels is looked
            // up by group._id. Moving this assignment below that block would make the lookup use
            // whatever _id the new Group starts with.
            group._id = readString(cursor, "group_id");
            group.type = readString(cursor, "type");
            group.style = readString(cursor, "style");
            group.category = readString(cursor, "category");

            group.creator_id = readString(cursor, "creator_id");
            group.owner_id = readString(cursor, "owner_id");

            group.group_code = readString(cursor, "group_code");
            group.name = readString(cursor, "name");
            group.lower_name = readString(cursor, "lower_name");
            group.taxpayer_id_num = readString(cursor, "taxpayer_id_num");

            group.business_type = readString(cursor, "business_type");
            group.business_item = readString(cursor, "business_item");
        }

        {
            Office office = group.office;
            if (office != null) {
                office.post_code = readString(cursor, "office_post_code");
                office.addr = readString(cursor, "office_addr");
                office.lower_addr = readString(cursor, "office_lower_addr");
                office.tel_e164 = readString(cursor, "office_tel_e164");
            }
        }

        {
            Photo photo = group.photo;
            if (photo != null) {
                photo.pattern_name = readString(cursor, "photo_pattern_name");
                photo.url = readString(cursor, "photo_url");

                photo.thumb_url = readString(cursor, "photo_thumb_url");
                photo.width = getIntColumn(cursor, "photo_width");
                photo.height = getIntColumn(cursor, "photo_height");
                photo.thumb_width = getIntColumn(cursor, "photo_thumb_width");
                photo.thumb_height = getIntColumn(cursor, "photo_thumb_height");

                photo.large_url = readString(cursor, "photo_large_url");
                photo.large_size = getLongColumn(cursor, "photo_large_size");
            }
        }

        {
            Sign sign = group.sign;
            if (sign != null) {
                Flag flag = sign.flag;
                if (flag != null) {
                    flag.visible = toBoolean(getIntColumn(cursor, "sign_flag_visible"));
                    flag.name = readString(cursor, "sign_flag_name");
                    flag.expiration_dt = readString(cursor, "sign_flag_expiration_dt");
                }

                Sticker sticker = sign.sticker;
                if (sticker != null) {
                    sticker.visible = toBoolean(getIntColumn(cursor, "sign_sticker_visible"));
                    sticker.bg_color = readString(cursor, "sign_sticker_bg_color");
                    sticker.color = readString(cursor, "sign_sticker_color");
                    sticker.text = readString(cursor, "sign_sticker_text");
                    sticker.expiration_dt = readString(cursor, "sign_sticker_expiration_dt");
                }

                // Labels are not read from this cursor. They come from a separate lookup keyed by
                // the group id read above.
                sign.labels = getGroupSignLabels(group._id);
            }
        }

        {
            group.desc = readString(cursor, "desc");

            group.url = readString(cursor, "url");
            group.dn_url = readString(cursor, "dn_url");

            group.ip = readString(cursor, "ip");
        }

        {
            GroupBoard groupBoard = group.board;
            if (groupBoard != null) {
                groupBoard.notice = toBoolean(getIntColumn(cursor, "board_notice"));
                groupBoard.schedule = toBoolean(getIntColumn(cursor, "board_schedule"));
                groupBoard.timeline = toBoolean(getIntColumn(cursor, "board_timeline"));
                groupBoard.timeline_push = toBoolean(getIntColumn(cursor, "board_timeline_push"));
                groupBoard.not_use_nor_category = toBoolean(getIntColumn(cursor, "board_not_use_nor_category"));
                groupBoard.not_use_def_timeline = toBoolean(getIntColumn(cursor, "board_not_use_def_timeline"));
                groupBoard.not_use_open_article = toBoolean(getIntColumn(cursor, "board_not_use_open_article"));
                // The three open_*_at_add columns have no board_ prefix, unlike the others in this
                // block. Column names must match the schema exactly.
                groupBoard.open_notice_at_add = toBoolean(getIntColumn(cursor, "open_notice_at_add"));
                groupBoard.open_schedule_at_add = toBoolean(getIntColumn(cursor, "open_schedule_at_add"));
                groupBoard.open_timeline_at_add = toBoolean(getIntColumn(cursor, "open_timeline_at_add"));
                groupBoard.update_dt = readString(cursor, "board_update_dt");
            }
        }

        {
            Subscription subscription = group.subscription;
            if (subscription != null) {
                subscription.type = readString(cursor, "subscription_type");
                subscription.pay_day = getIntColumn(cursor, "subscription_pay_day");
                // This reads the unprefixed expiration_dt column, not a subscription_ one.
                subscription.expiration_dt = readString(cursor, "expiration_dt");

                Ex_report ex_report = subscription.ex_report;
                if (ex_report != null) {
                    ex_report.d30 = getIntColumn(cursor, "ex_report_d30");
                    ex_report.d15 = getIntColumn(cursor, "ex_report_d15");
                    ex_report.d7 = getIntColumn(cursor, "ex_report_d7");
                    ex_report.d1 = getIntColumn(cursor, "ex_report_d1");
                    ex_report.d0 = getIntColumn(cursor, "ex_report_d0");
                }
            }
        }

        {
            group.reg_state = getIntColumn(cursor, "reg_state");

            group.reg_dt = readString(cursor, "reg_dt");
            group.update_dt = readString(cursor, "update_dt");
            group.deleted_group_dt = readString(cursor, "deleted_group_dt");
        }

        {
            group.agree = readString(cursor, "agree");
            // group_user_id is a column of its own. It is not the same column as group_user._id
            // further down, which is read from group_user_user_id.
            group.group_user_id = readString(cursor, "group_user_id");
            group.admin = toBoolean(getIntColumn(cursor, "admin"));
            group.department_admin = toBoolean(getIntColumn(cursor, "department_admin"));
            group.new_flag = toBoolean(getIntColumn(cursor, "new_flag"));
            group.user_policy_shown_org = getIntColumn(cursor, "user_policy_shown_org");
        }

        {
            OiCall oicall = group.oicall;
            if (oicall != null) {
                oicall.enabled = toBoolean(getIntColumn(cursor, "group_oicall_enabled"));
                oicall.update_dt = readString(cursor, "group_oicall_update_dt");
                oicall.remaining_sec = getIntColumn(cursor, "group_oicall_remaining_sec");
            }
        }

        {
            // Columns for the member's own record mostly carry the group_user_ prefix. The
            // do_not_push flags are the exception and are read from do_not_push_* columns.
            Account group_user = group.group_user;
            if (group_user != null) {
                group_user.name = readString(cursor, "group_user_name");
                group_user._id = readString(cursor, "group_user_user_id");
                group_user.agree = readString(cursor, "group_user_agree");
                group_user.admin = toBoolean(getIntColumn(cursor, "group_user_admin"));
                group_user.department_admin = toBoolean(getIntColumn(cursor, "group_user_department_admin"));
                group_user.email = readString(cursor, "group_user_email");
                group_user.introduce = readString(cursor, "group_user_introduce");
                group_user.expire_dt = readString(cursor, "group_user_expire_dt");
                group_user.is_guest = toBoolean(getIntColumn(cursor, "group_user_is_guest"));
                // Departments are stored as one comma-joined string. For example, "a,b" gives [a,
                // b]. Because String.split drops trailing empty pieces, "a,b," also gives [a, b],
                // while "a,,b" gives [a, "", b].
                group_user.departments = convertStrToList(readString(cursor, "group_user_departments"));
                group_user.reg_no = readString(cursor, "group_user_reg_no");
                group_user.level = readString(cursor, "group_user_level");
                group_user.etc0 = readString(cursor, "group_user_etc0");
                group_user.etc1 = readString(cursor, "group_user_etc1");
                group_user.etc2 = readString(cursor, "group_user_etc2");
                group_user.reg_dt = readString(cursor, "group_user_reg_dt");
                group_user.agree_dt = readString(cursor, "group_user_agree_dt");

                Policy policy = group_user.policy;
                if (policy != null) {
                    policy.shown_org = getIntColumn(cursor, "group_user_policy_shown_org");
                }

                OiCall groupUserOicall = group_user.oicall;
                if (groupUserOicall != null) {
                    groupUserOicall.enabled = toBoolean(getIntColumn(cursor, "group_user_oicall_enabled"));
                    groupUserOicall.remaining_sec = getIntColumn(cursor, "group_user_oicall_remaining_sec");
                }

                DoNotPush do_not_push = group_user.do_not_push;
                if (do_not_push != null) {
                    do_not_push.notice = toBoolean(getIntColumn(cursor, "do_not_push_notice"));
                    do_not_push.schedule = toBoolean(getIntColumn(cursor, "do_not_push_schedule"));
                    do_not_push.timeline = toBoolean(getIntColumn(cursor, "do_not_push_timeline"));
                    do_not_push.notitalk = toBoolean(getIntColumn(cursor, "do_not_push_notitalk"));
                }

                ParkingPhone parking_phone = group_user.parking_phone;
                if (parking_phone != null) {
                    parking_phone.state = readString(cursor, "group_user_parking_phone_state");
                    parking_phone.safe_phone_e164 = readString(cursor, "group_user_parking_phone_safe_phone_e164");
                    parking_phone.recv_phone_e164 = readString(cursor, "group_user_parking_phone_recv_phone_e164");
                    parking_phone.car_num = readString(cursor, "group_user_parking_phone_car_num");
                    parking_phone.car_4digit = readString(cursor, "group_user_parking_phone_car_4digit");
                }

                Photo groupUserPhoto = group_user.photo;
                if (groupUserPhoto != null) {
                    groupUserPhoto.url = readString(cursor, "group_user_photo_url");
                    groupUserPhoto.thumb_url = readString(cursor, "group_user_photo_thumb_url");
                }
            }
        }

        {
            Usage usage = group.usage;
            if (usage != null) {
                usage._id = readString(cursor, "usage_id");
                usage.ref_id = readString(cursor, "usage_ref_id");
                if (usage.cash != null) {
                    String free = readString(cursor, "usage_cash_free");
                    // Cash amounts are stored as text and parsed here. A null column gives 0, and
                    // "12.5" gives 12.5. Text that is not a number throws NumberFormatException
                    // out of this method, so nothing is returned for the row.
                    usage.cash.free = free != null ? Double.parseDouble(free) : 0d;
                    String paid = readString(cursor, "usage_cash_paid");
                    usage.cash.paid = paid != null ? Double.parseDouble(paid) : 0d;
                }
                if (usage.user != null) {
                    String free = readString(cursor, "usage_user_free");
                    // User counts are parsed as int, so "3" gives 3 and a null column gives 0.
                    // "3.0" or any non-integer text throws NumberFormatException.
                    usage.user.free = free != null ? Integer.parseInt(free) : 0;
                    String paid = readString(cursor, "usage_user_paid");
                    usage.user.paid = paid != null ? Integer.parseInt(paid) : 0;
                }
                usage.update_dt = readString(cursor, "usage_update_dt");
            }
        }

        {
            Ui ui = group.ui;
            if (ui != null) {
                ui.labels = parseGroupUiLabels(readString(cursor, "ui_labels"));
                ui.hide_mobi_phone = toBoolean(getIntColumn(cursor, "ui_hide_mobi_phone"));
                ui.hide_home = toBoolean(getIntColumn(cursor, "ui_hide_home"));
                ui.hide_birthday = toBoolean(getIntColumn(cursor, "ui_hide_birthday"));
                ui.hide_email = toBoolean(getIntColumn(cursor, "ui_hide_email"));
                ui.hide_sex = toBoolean(getIntColumn(cursor, "ui_hide_sex"));
                ui.hide_reg_no = toBoolean(getIntColumn(cursor, "ui_hide_reg_no"));
                ui.hide_level = toBoolean(getIntColumn(cursor, "ui_hide_level"));
                ui.hide_etc0 = toBoolean(getIntColumn(cursor, "ui_hide_etc0"));
                ui.hide_etc1 = toBoolean(getIntColumn(cursor, "ui_hide_etc1"));
                ui.hide_etc2 = toBoolean(getIntColumn(cursor, "ui_hide_etc2"));
                ui.hide_not_install_user = toBoolean(getIntColumn(cursor, "ui_hide_not_install_user"));
                ui.enable_sub_admin = toBoolean(getIntColumn(cursor, "ui_enable_sub_admin"));
                ui.show_chat_read_member = toBoolean(getIntColumn(cursor, "show_chat_read_member"));
                ui.show_qr_to_nor_members = toBoolean(getIntColumn(cursor, "show_qr_to_nor_members"));
                ui.disable_nor_chat = toBoolean(getIntColumn(cursor, "ui_disable_nor_chat"));
                ui.disable_boom_chat = toBoolean(getIntColumn(cursor, "ui_disable_boom_chat"));
                ui.disable_live_chat = toBoolean(getIntColumn(cursor, "ui_disable_live_chat"));

                DisableUpdateProfileByUser disable_update_profile_by_user = ui.disable_update_profile_by_user;
                if (disable_update_profile_by_user != null) {
                    disable_update_profile_by_user.email = toBoolean(getIntColumn(cursor, "disable_update_email"));
                    disable_update_profile_by_user.name = toBoolean(getIntColumn(cursor, "disable_update_name"));
                    disable_update_profile_by_user.introduce = toBoolean(getIntColumn(cursor, "disable_update_introduce"));
                    disable_update_profile_by_user.home = toBoolean(getIntColumn(cursor, "disable_update_home"));
                    disable_update_profile_by_user.birthday = toBoolean(getIntColumn(cursor, "disable_update_birthday"));
                    disable_update_profile_by_user.sex = toBoolean(getIntColumn(cursor, "disable_update_sex"));
                    disable_update_profile_by_user.reg_no = toBoolean(getIntColumn(cursor, "disable_update_reg_no"));
                    disable_update_profile_by_user.level = toBoolean(getIntColumn(cursor, "disable_update_level"));
                    disable_update_profile_by_user.etc0 = toBoolean(getIntColumn(cursor, "disable_update_etc0"));
                    disable_update_profile_by_user.etc1 = toBoolean(getIntColumn(cursor, "disable_update_etc1"));
                    disable_update_profile_by_user.etc2 = toBoolean(getIntColumn(cursor, "disable_update_etc2"));
                }

                EnableMemberInfo enable_member_info = ui.enable_member_info;
                if (enable_member_info != null) {
                    enable_member_info.sex = toBoolean(getIntColumn(cursor, "enable_member_info_sex"));
                    enable_member_info.birthday = toBoolean(getIntColumn(cursor, "enable_member_info_birthday"));
                }

                DisableButton disable_button = ui.disable_button;
                if (disable_button != null) {
                    disable_button.chat_att_photo = toBoolean(getIntColumn(cursor, "disable_button_chat_att_photo"));
                    disable_button.chat_run_camera = toBoolean(getIntColumn(cursor, "disable_button_chat_run_camera"));
                    disable_button.chat_att_file = toBoolean(getIntColumn(cursor, "disable_button_chat_att_file"));
                    disable_button.article_att_photo = toBoolean(getIntColumn(cursor, "disable_button_article_att_photo"));
                    disable_button.article_run_camera = toBoolean(getIntColumn(cursor, "disable_button_article_run_camera"));
                    disable_button.article_att_file = toBoolean(getIntColumn(cursor, "disable_button_article_att_file"));
                }
            }
        }

        {
            RequestJoin request_join = group.request_join;
            if (request_join != null) {
                request_join.sentence = readString(cursor, "request_join_sentence");
                request_join.show_banner = toBoolean(getIntColumn(cursor, "request_join_show_banner"));
                request_join.enable_request = toBoolean(getIntColumn(cursor, "request_join_enable_request"));

                // member_info and essential_info are dereferenced without a check. They must be
                // non-null whenever request_join is non-null.
                request_join.member_info.email = toBoolean(getIntColumn(cursor, "request_join_email"));
                request_join.member_info.name = toBoolean(getIntColumn(cursor, "request_join_name"));
                request_join.member_info.mobi_phone = toBoolean(getIntColumn(cursor, "request_join_mobi_phone"));
                request_join.member_info.home_addr = toBoolean(getIntColumn(cursor, "request_join_home_addre"));
                request_join.member_info.sex = toBoolean(getIntColumn(cursor, "request_join_sex"));
                request_join.member_info.birthday = toBoolean(getIntColumn(cursor, "request_join_birthday"));
                request_join.member_info.recommender = toBoolean(getIntColumn(cursor, "request_join_recommender"));
                request_join.member_info.department = toBoolean(getIntColumn(cursor, "request_join_department"));
                request_join.member_info.reg_no = toBoolean(getIntColumn(cursor, "request_join_reg_no"));
                request_join.member_info.level = toBoolean(getIntColumn(cursor, "request_join_level"));
                request_join.member_info.etc0 = toBoolean(getIntColumn(cursor, "request_join_etc0"));
                request_join.member_info.etc1 = toBoolean(getIntColumn(cursor, "request_join_etc1"));
                request_join.member_info.etc2 = toBoolean(getIntColumn(cursor, "request_join_etc2"));

                request_join.essential_info.email = toBoolean(getIntColumn(cursor, "request_join_ei_email"));
                request_join.essential_info.name = toBoolean(getIntColumn(cursor, "request_join_ei_name"));
                request_join.essential_info.mobi_phone = toBoolean(getIntColumn(cursor, "request_join_ei_mobi_phone"));
                request_join.essential_info.home_addr = toBoolean(getIntColumn(cursor, "request_join_ei_home_addre"));
                request_join.essential_info.sex = toBoolean(getIntColumn(cursor, "request_join_ei_sex"));
                request_join.essential_info.birthday = toBoolean(getIntColumn(cursor, "request_join_ei_birthday"));
                request_join.essential_info.recommender = toBoolean(getIntColumn(cursor, "request_join_ei_recommender"));
                request_join.essential_info.department = toBoolean(getIntColumn(cursor, "request_join_ei_department"));
                request_join.essential_info.reg_no = toBoolean(getIntColumn(cursor, "request_join_ei_reg_no"));
                request_join.essential_info.level = toBoolean(getIntColumn(cursor, "request_join_ei_level"));
                request_join.essential_info.etc0 = toBoolean(getIntColumn(cursor, "request_join_ei_etc0"));
                request_join.essential_info.etc1 = toBoolean(getIntColumn(cursor, "request_join_ei_etc1"));
                request_join.essential_info.etc2 = toBoolean(getIntColumn(cursor, "request_join_ei_etc2"));
                request_join.auto_approval = toBoolean(getIntColumn(cursor, "request_join_auto_approval"));
            }
        }

        {
            License license = group.license;
            if (license != null) {
                license.key = readString(cursor, "license_key");
                license.name = readString(cursor, "license_name");
                license.max_users = getIntColumn(cursor, "license_max_users");
                license.max_guests = getIntColumn(cursor, "license_max_guests");
                license.reg_dt = readString(cursor, "license_reg_dt");
                license.expire_dt = readString(cursor, "license_expire_dt");
            }
        }

        {
            Product product = group.product;
            if (product != null) {
                product.enabled = toBoolean(getIntColumn(cursor, "product_enabled"));
                product.expiration_dt = readString(cursor, "product_expiration_dt");
                product.update_dt = readString(cursor, "product_update_dt");
            }
        }

        {
            Mini mini = group.mini;
            if (mini != null) {
                mini.enabled = toBoolean(getIntColumn(cursor, "mini_enabled"));
                mini.update_dt = readString(cursor, "mini_update_dt");
            }
        }

        {
            EmergencyNoti emergencyNoti = group.emergency_noti;
            if (emergencyNoti != null) {
                emergencyNoti.enabled = toBoolean(getIntColumn(cursor, "emergency_noti_enabled"));
                emergencyNoti.update_dt = readString(cursor, "emergency_noti_update_dt");
            }
        }

        {
            Permission permission = group.permission;
            if (permission != null) {
                User user = permission.user;
                if (user != null) {
                    user.schedule = getIntColumn(cursor, "permission_user_schedule");
                }
                DepartmentAdmin departmentAdmin = permission.department_admin;
                if (departmentAdmin != null) {
                    departmentAdmin.schedule = getIntColumn(cursor, "permission_department_admin_schedule");
                }
            }
        }

        // This is read outside every null guard, so the request_is_waiting column is required in
        // every query that feeds this method.
        group.isWaitingGroup = toBoolean(getIntColumn(cursor, "request_is_waiting"));

        return group;
    }

    /**
     * Removes every group_user row for the given group id. Returns true only if at least one row
     * went. A null or empty id returns false without a query.
     */
    public boolean DeletedGroupUsers(String str) {
        boolean z = false;

        SQLiteHelper dbHelper = this.dbHelper;
        if (dbHelper != null && !isEmptyString(str) &&
                dbHelper.delete("group_user",
                        " group_id =?", new String[]{str}, true) > 0) {
            z = true;
        }
        return z;
    }

    /**
     * Replaces rather than merges. Every stored car for the group is removed first, so a null or
     * empty list leaves the group with none. The flag z is passed unchanged to each insert. The
     * delete and the inserts are separate calls, and they are only atomic if the caller wraps them
     * in a transaction.
     */
    public void addExtendCars(String group_id, List<ExtendCar> extendCars, boolean z) {
        deleteExntedCars(group_id);

        if (extendCars != null && !extendCars.isEmpty()) {
            for (ExtendCar ext : extendCars) {
                insertExtendCar(ext, z);
            }
        }
    }

    /**
     * This is a no-op when there is no helper. Callers then run without a transaction and get no
     * error.
     */
    public void beginTransaction() {
        SQLiteHelper dbHelper = this.dbHelper;
        if (dbHelper != null) {
            dbHelper.beginTransaction();
        }
    }

    public void clearCache() {
        SQLiteHelper dbHelper = this.dbHelper;
        if (dbHelper != null) {
            dbHelper.clearCache();
        }
    }

    /**
     * Tolerates null so callers can close in a finally block, whether or not the query returned a
     * cursor.
     */
    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * This is the writing side of convertStrToList. Null and empty items are left out. For
     * example, ["a", null, "b"] gives "a,b" and an empty or null list gives "". An item that
     * itself contains a comma comes back as two items when read.
     */
    public String convertListItemToStr(List<String> list) {
        if (list == null || list.isEmpty())
            return "";

        StringBuilder sb = new StringBuilder();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            String str1 = list.get(i);
            if (!TextUtils.isEmpty(str1)) {
                sb.append(str1);
                if (i < size - 1) {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Never returns null. A null or empty string gives an empty, modifiable list.
     */
    public List<String> convertStrToList(String str) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            String[] split = str.split(",");
            for (int i = 0; i < split.length; i++) {
                list.add(split[i]);
            }
        }
        return list;
    }

    /**
     * Passes the arguments straight through to the helper and returns the number of rows removed,
     * or 0 when there is no helper.
     */
    public int delete(String str, String str2, String[] strArr) {
        int i = 0;
        SQLiteHelper dbHelper = this.dbHelper;
        if (dbHelper != null) {
            i = dbHelper.delete(str, str2, strArr);
        }
        return i;
    }

    /**
     * An empty account id returns false before any delete. The cert and oidriver cleanups run only
     * when the account row itself was removed, so a missing account leaves those tables untouched.
     */
    public boolean deleteAccount(String account_id) {
        boolean bool = false;
        SQLiteHelper dbHelper = this.dbHelper;
        if (dbHelper != null && !isEmptyString(account_id) &&
                dbHelper.delete("account", " account_id =? ",
                        new String[]{account_id}, true) > 0) {
            bool = true;
        }

        if (bool) {
            deleteCert(account_id);
            deleteOidriver(account_id);
        }
        return bool;
    }

    /**
     * There is no empty-id guard here. Both ids are bound as given, and notify is passed straight
     * to the helper.
     */
    public boolean deleteAccountContact(String owner_id, String account_id, boolean notify) {
        boolean bool = false;
        SQLiteHelper dbHelper = this.dbHelper;
        if (dbHelper == null) {
            return false;
        }
        if (dbHelper.delete("account_contact",
                " owner_id =? and account_id =? ",
                new String[]{owner_id, account_id}, notify) > 0) {
            bool = true;
        }
        return bool;
    }

    /**
     * A null where-clause clears the whole account_contact table. The result is false when the
     * table was already empty, even though nothing failed.
     */
    public boolean deleteAccountContacts() {
        boolean bool = false;
        SQLiteHelper dbHelper = this.dbHelper;
        if (dbHelper == null) {
            return false;
        }
        if (dbHelper.delete("account_contact",
                null, null, true) > 0) {
            bool = true;
        }
        return bool;
    }

    /**
     * A null or empty group id returns false without a query.
     */
    public boolean deleteBannerGroup(String group_id) {
        boolean bool = false;
        SQLiteHelper dbHelper = this.dbHelper;
        if (dbHelper == null || isEmptyString(group_id)) {
            return false;
        }
        if (dbHelper.delete("banner_group",
                " group_id =? ",
                new String[]{group_id}) > 0) {
            bool = true;
        }
        return bool;
    }

    /**
     * Clears the whole banner_group table, and the row count is discarded.
     */
    public void deleteBannerGroups() {
        SQLiteHelper dbHelper = this.dbHelper;
        if (dbHelper == null) {
            return;
        }
        dbHelper.delete("banner_group", null, null);
    }

    /**
     * Ids go through orDefaultId and nullToEmpty2 before binding, the same way as in the three-key
     * overload. Both overloads therefore match the same group and party rows for the same inputs.
     */
    public boolean deleteBlinded(String group_id, String party_id) {
        boolean bool = false;
        SQLiteHelper dbHelper = this.dbHelper;
        if (dbHelper == null) {
            return false;
        }
        if (dbHelper.delete("blinded",
                " group_id =? and party_id =? ",
                new String[]{orDefaultId(group_id), nullToEmpty2(party_id)}) > 0) {
            bool = true;
        }
        return bool;
    }

    public boolean deleteBlinded(String group_id, String party_id, String board_id) {
        boolean bool = false;
        SQLiteHelper dbHelper = this.dbHelper;
        if (dbHelper == null) {
            return false;
        }
        // board_id is bound as given, without the mapping applied to the other two keys.
        if (dbHelper.delete("blinded",
                " group_id =? and party_id =? and board_id = ? ",
                new String[]{orDefaultId(group_id), nullToEmpty2(party_id), board_id}) > 0) {
            bool = true;
        }
        return bool;
    }

    /**
     * Shares and admins for the board are removed only when the board row itself was deleted. If
     * the board was already gone, any leftover share or admin rows stay.
     */
    public boolean deleteBoard(String group_id, String board_id) {
        boolean bool = false;
        SQLiteHelper dbHelper = this.dbHelper;
        if (dbHelper == null) {
            return false;
        }
        if (dbHelper.delete("board",
                " group_id =? and board_id =? ",
                new String[]{group_id, board_id}, true) > 0) {
            bool = true;
        }
        if (bool) {
            deleteBoardShare(group_id, board_id);
            deleteBoardAdmin(group_id, board_id);
        }
        return bool;
    }
}
