package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Caller;
import net.brabevel.oitalk.api.model.Driver;
import net.brabevel.oitalk.api.model.Employee;
import net.brabevel.oitalk.api.model.End;
import net.brabevel.oitalk.api.model.Invitation;
import net.brabevel.oitalk.api.model.Label;
import net.brabevel.oitalk.api.model.LastChat;
import net.brabevel.oitalk.api.model.Message;
import net.brabevel.oitalk.api.model.Mileage;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.NoticeReply;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Oidriver;
import net.brabevel.oitalk.api.model.OidriverArea;
import net.brabevel.oitalk.api.model.OidriverCallLog;
import net.brabevel.oitalk.api.model.POI;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.api.model.Start;
import net.brabevel.oitalk.api.model.Target;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.contact.model.LocalContact;

public class DBManager {

    /**
     * Each DBManager builds its own SQLiteHelper from the application context, so creating an
     * instance needs App.context() to be available already.
     */
    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

    /**
     * An empty id is replaced by one fixed 24-character id. A non-empty id is returned unchanged.
     */
    private String orDefaultId(String id) {
        return isEmptyString(id) ? "000000010000010001000000" : id;
    }

    /**
     * Both null and "" map to "", so callers always get a non-null string.
     */
    private String nullToEmpty(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * getColumnIndex returns -1 for a column the cursor lacks. The getter does not accept -1. A
     * SQL NULL in an existing column reads as 0.
     */
    private int getIntColumn(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    /**
     * Any positive value is true; zero and negatives are false.
     */
    private boolean toBoolean(int value) {
        return value > 0;
    }

    /**
     * Reads only the cursor's current row and does not move the cursor. caller, target and photo
     * are always freshly created, so they are never null on return, even when their columns are
     * empty.
     */
    private Invitation invitationFromCursor(Cursor cursor) {
        Invitation invitation = new Invitation();
        invitation._id = readString(cursor, "invitation_id");
        invitation.type = readString(cursor, "type");
        invitation.group_id = readString(cursor, "group_id");
        invitation.group_name = readString(cursor, "group_name");
        invitation.url = readString(cursor, "url");
        invitation.party_id = readString(cursor, "party_id");
        invitation.party_name = readString(cursor, "party_name");
        invitation.department_id = readString(cursor, "department_id");
        invitation.department_name = readString(cursor, "department_name");

        invitation.caller = new Caller();
        invitation.caller.id = readString(cursor, "caller_id");
        invitation.caller.name = readString(cursor, "caller_name");

        invitation.target = new Target();
        invitation.target.name = readString(cursor, "target_name");
        invitation.target.email = readString(cursor, "target_email");
        invitation.target.mobi_e164 = readString(cursor, "target_mobi_e164");
        invitation.target.home_addr = readString(cursor, "target_home_addr");
        invitation.target.level = readString(cursor, "target_level");
        invitation.target.sex = getIntColumn(cursor, "target_sex");
        invitation.target.account_id = readString(cursor, "target_account_id");

        invitation.catch_id = readString(cursor, "catch_id");
        invitation.reg_dt = readString(cursor, "reg_dt");

        invitation.photo = new Photo();
        invitation.photo.pattern_name = readString(cursor, "photo_pattern_name");
        invitation.photo.url = readString(cursor, "photo_url");
        invitation.photo.thumb_url = readString(cursor, "photo_thumb_url");
        return invitation;
    }

    private Label labelFromCursor(Cursor cursor) {
        Label label = new Label();
        label._id = readString(cursor, "label_id");
        label.idx = getIntColumn(cursor, "idx");
        label.font_size = readString(cursor, "font_size");
        label.color = readString(cursor, "color");
        label.align = readString(cursor, "align");
        label.auto_link = toBoolean(getIntColumn(cursor, "auto_link"));
        label.text = readString(cursor, "text");
        return label;
    }

    /**
     * All reads share one try block. If a column is missing, or msg or msg.file is null, reading
     * stops at that field. The LastChat is still returned, holding only the fields read before the
     * failure. id is read first so it survives any later failure.
     */
    private LastChat lastChatFromCursor(Cursor cursor) {
        LastChat lastChat = new LastChat();
        try {
            lastChat.id = readString(cursor, "chat_id");

            lastChat.msg.txt = readString(cursor, "lastchat_txt");
            lastChat.msg.emoticon = readString(cursor, "lastchat_emoticon");
            lastChat.msg.bomb = toBoolean(getIntColumn(cursor, "lastchat_bomb"));
            lastChat.msg.withdraw = toBoolean(getIntColumn(cursor, "lastchat_withdraw"));

            lastChat.msg.file.name = readString(cursor, "lastchat_file_name");
            lastChat.msg.file.url = readString(cursor, "lastchat_file_url");
            lastChat.msg.file.size = getLongColumn(cursor, "lastchat_file_size");
            lastChat.msg.file.md5 = readString(cursor, "lastchat_file_md5");
            lastChat.msg.file.thumb_url = readString(cursor, "lastchat_file_thumb_url");
            lastChat.msg.file.expire_dt = readString(cursor, "lastchat_file_expire_dt");
            lastChat.msg.file.deleted = toBoolean(getIntColumn(cursor, "lastchat_file_deleted"));
            lastChat.msg.file.large_url = readString(cursor, "lastchat_file_large_url");
            lastChat.msg.file.large_size = getLongColumn(cursor, "lastchat_file_large_size");

            lastChat.reg_dt = readString(cursor, "lastchat_reg_dt");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastChat;
    }

    /**
     * A null start gives empty values. A null poi leaves all poi_* columns out. In an update, that
     * keeps the stored poi values. In an insert, those columns get their table defaults.
     */
    private ContentValues startToValues(Start start) {
        ContentValues cv = new ContentValues();
        if(start != null)
        {
            cv.put("center", start.getCenter());
            cv.put("address", start.getAddr());
            if(start.poi != null)
            {
                cv.put("poi_area_1", start.poi.getArea1());
                cv.put("poi_area_2", start.poi.getArea2());
                cv.put("poi_area_3", start.poi.getArea3());
                cv.put("poi_area_4", start.poi.getArea4());
                cv.put("poi_poi", start.poi.getPoi());
                cv.put("poi_lat", start.poi.getLat());
                cv.put("poi_lng", start.poi.getLng());
            }
        }
        return cv;
    }

    /**
     * Reads the current row only. favorite and new_flag become true when positive.
     */
    private LocalContact localContactFromCursor(Cursor cursor) {
        LocalContact localContact = new LocalContact();
        localContact.contact_id = getLongColumn(cursor, "contact_id");
        localContact.phone_num = readString(cursor, "phone_num");
        localContact.name = readString(cursor, "name");
        localContact.type = getIntColumn(cursor, "type");
        localContact.isFavorite = toBoolean(getIntColumn(cursor, "favorite"));
        localContact.isNewFlag = toBoolean(getIntColumn(cursor, "new_flag"));
        localContact.update_dt = readString(cursor, "update_dt");
        return localContact;
    }

    /**
     * Same column rules as getIntColumn. A SQL NULL reads as 0.
     */
    private long getLongColumn(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndex(column));
    }

    /**
     * Joins items with commas, with no separator after the last one. For example, [a, b, c] gives
     * "a,b,c". A null or empty list gives "". Items are not escaped, so an item must not contain a
     * comma to come back unchanged from parseCommaList. A trailing empty item is also lost on the
     * way back: [a, ""] gives "a,", which parses to [a].
     */
    private String convertListToStr(List<String> list) {
        String param = "";
        if(list != null && !list.isEmpty())
        {
            StringBuilder builder = new StringBuilder();
            int size = list.size();
            for (int i=0; i<size; i++) {
                String id =list.get(i);
                builder.append(id);
                if (i < size - 1){
                    builder.append(",");
                }
            }
            param = builder.toString();
        }

        return param;
    }

    /**
     * A null or empty input gives an empty list, never null. String.split drops trailing empty
     * items but keeps inner and leading ones. For example, "a,,b" gives [a, "", b], ",a" gives
     * ["", a], and "a,b," gives [a, b].
     */
    private List<String> parseCommaList(String param) {
        List<String> list = new ArrayList<String>();
        if (TextUtils.isEmpty(param)){
            return list;
        }
        String[] tmp = param.split(",");
        for (int i=0;i<tmp.length;i++){
            list.add(tmp[i]);
        }
        return list;
    }

    /**
     * getMessageFiles runs once for every row read, keyed by the message id read just above. sec
     * is filled only when the Message constructor already created it.
     */
    private Message messageFromCursor(Cursor cursor) {
        Message message = new Message();
        message._id = readString(cursor, "message_id");
        message.group_id = readString(cursor, "group_id");
        message.party_id = readString(cursor, "party_id");
        message.job_id = readString(cursor, "job_id");
        message.notice_id = readString(cursor, "notice_id");
        message.creator_id = readString(cursor, "creator_id");
        message.category_id = readString(cursor, "category_id");
        message.content_type = readString(cursor, "content_type");
        message.body = readString(cursor, "body");
        message.read = toBoolean(getIntColumn(cursor, "read"));
        message.reg_dt = readString(cursor, "reg_dt");
        message.individual = toBoolean(getIntColumn(cursor, "individual"));
        message.deleted = toBoolean(getIntColumn(cursor, "deleted"));
        if(message.sec != null)
        {
            message.sec.type = readString(cursor, "sec_type");
            message.sec.pw = readString(cursor, "sec_pw");
        }
        message.files = getMessageFiles(message._id);
        return message;
    }

    /**
     * The three flags only control the files, goods and blinded lookups. Maps and birthday are
     * always loaded. When a flag is false, that field keeps whatever the Notice constructor set.
     * The target field is used without a null check, so it must already exist. sec, content and
     * messaging are filled only when they are already non-null.
     */
    private Notice noticeFromCursor(Cursor cursor, boolean loadFiles, boolean loadGoods, boolean loadBlinded) {
        Notice notice = new Notice();
        notice._id = readString(cursor, "notice_id");
        notice.group_id = readString(cursor, "group_id");
        notice.party_id = readString(cursor, "party_id");
        notice.target.departments = convertStrToList(readString(cursor, "target_departments"));
        notice.target.group_user_ids = convertStrToList(readString(cursor, "target_group_user_ids"));
        notice.creator_id = readString(cursor, "creator_id");
        notice.creator_name = readString(cursor, "creator_name");
        notice.creator_photo_thumb_url = readString(cursor, "creator_photo_thumb_url");
        if(notice.sec != null)
        {
            notice.sec.type = readString(cursor, "sec_type");
            notice.sec.pw = readString(cursor, "sec_pw");
        }
        notice.title = readString(cursor, "title");
        if(notice.content != null)
        {
            notice.content.type = readString(cursor, "content_type");
            notice.content.body = readString(cursor, "content_body");
        }

        if(notice.messaging != null)
        {
            notice.messaging._id = readString(cursor, "messaging_id");
            notice.messaging.individual = toBoolean(getIntColumn(cursor, "messaging_individual"));
        }

        if(loadFiles)notice.files = getNoticeFiles(notice._id);
        // Unlike files and goods, maps are loaded for every notice regardless of the flags.
        notice.maps = getMaps(notice._id);
        if(loadGoods)notice.good = getNoticeGoods(notice._id);

        notice.emoticon = readString(cursor, "emoticon");
        notice.num_good = getIntColumn(cursor, "num_good");
        notice.num_reply = getIntColumn(cursor, "num_reply");
        notice.reg_dt = readString(cursor, "reg_dt");
        notice.update_dt = readString(cursor, "update_dt");
        notice.prev_update_dt = readString(cursor, "prev_update_dt");
        notice.deleted = toBoolean(getIntColumn(cursor, "deleted"));
        notice.is_my_good = toBoolean(getIntColumn(cursor, "is_my_good"));
        notice.read = toBoolean(getIntColumn(cursor, "read"));
        notice.read_reply = toBoolean(getIntColumn(cursor, "read_reply"));
        notice.category_id = readString(cursor, "category_id");
        notice.important_dt = readString(cursor, "important_dt");
        notice.modify_dt = readString(cursor, "modify_dt");
        notice.preview_url = readString(cursor, "preview_url");

        if(loadBlinded)notice.blinded = getBlinded(notice._id);

        notice.opened = toBoolean(getIntColumn(cursor,"opened"));
        notice.num_read = getIntColumn(cursor,"num_read");

        // Birthday comes from the ArticleDB singleton on every call, so each notice row costs one
        // more lookup there.
        notice.birthday = ArticleDB.getInstance().getBirthday(notice._id);

        return notice;
    }

    /**
     * Comments are fetched under the "noti" key, and files are fetched by this reply's id. Both
     * run once for every row read.
     */
    private NoticeReply noticeReplyFromCursor(Cursor cursor) {
        NoticeReply reply = new NoticeReply();
        reply._id = readString(cursor, "notice_reply_id");
        reply.group_id = readString(cursor, "group_id");
        reply.party_id = readString(cursor, "party_id");
        reply.notice_id = readString(cursor, "notice_id");
        reply.creator_id = readString(cursor, "creator_id");
        reply.creator_name = readString(cursor, "creator_name");
        reply.creator_photo_thumb_url = readString(cursor, "creator_photo_thumb_url");
        reply.text = readString(cursor, "text");

        reply.comments = getReplyComments("noti",reply._id);

        reply.files = getNoticeReplyFiles(reply._id);

        _Map map = new _Map();
        try {
            map._id = readString(cursor,"maps_id");
            map.center = readString(cursor,"maps_center");
            map.zoom = readFloat(cursor,"maps_zoom");
            map.mapType = readString(cursor,"maps_mapType");
            map.reg_dt = readString(cursor,"maps_reg_dt");
        } catch (Exception e) {
            e.printStackTrace();
        }

        _Good good = new _Good();
        try {
            good.id = readString(cursor,"good_id");
            good.emoticon = readString(cursor,"good_emoticon");
        } catch (Exception e) {
            e.printStackTrace();
        }

        reply.reg_dt = readString(cursor, "reg_dt");
        reply.update_dt = readString(cursor, "update_dt");
        reply.deleted = toBoolean(getIntColumn(cursor, "deleted"));
        reply.emoticon = readString(cursor, "emoticon");

        // urlpreview is looked up only when preview_url is non-empty. Otherwise it keeps its
        // default.
        reply.preview_url = readString(cursor, "preview_url");
        if(!Utils.isEmpty(reply.preview_url)){
            reply.urlpreview = UrlPreviewDB.getInstance().get(reply.preview_url);
        }

        return reply;
    }

    /**
     * Each nested part is filled only when the OicallLog(true) constructor already created it.
     * When a part is null, its oicall_log_* columns are skipped, not read.
     */
    private OicallLog oicallLogFromCursor(Cursor cursor) {
        OicallLog oicallLog = new OicallLog(true);

        oicallLog._id = readString(cursor,"oicall_log_id");
        oicallLog.tran_id = readString(cursor,"oicall_log_tran_id");
        oicallLog.target_id = readString(cursor,"oicall_log_target_id");

        oicallLog.call_type = getIntColumn(cursor,"oicall_log_call_type");

        if(oicallLog.caller != null)
        {
            oicallLog.caller.account_id = readString(cursor,"oicall_log_caller_account_id");
            oicallLog.caller.name = readString(cursor,"oicall_log_caller_name");
        }

        if(oicallLog.delegator != null)
        {
            oicallLog.delegator.name = readString(cursor,"oicall_log_delegator_name");
            oicallLog.delegator.phone_e164 = readString(cursor,"oicall_log_delegator_phone_e164");
        }

        if(oicallLog.receiver != null)
        {
            oicallLog.receiver.account_id = readString(cursor,"oicall_log_receiver_account_id");
            oicallLog.receiver.name = readString(cursor,"oicall_log_receiver_name");
            oicallLog.receiver.phone_e164 = readString(cursor,"oicall_log_receiver_phone_e164");
        }

        if(oicallLog.req != null)
        {
            oicallLog.req.time_out_type = getIntColumn(cursor,"oicall_log_req_time_out_type");
            oicallLog.req.time_out_sec = getIntColumn(cursor,"oicall_log_req_time_out_sec");
        }

        if(oicallLog.req_result != null)
        {
            oicallLog.req_result.code = readString(cursor, "oicall_log_req_result_code");
        }

        if(oicallLog.call_result != null)
        {
            oicallLog.call_result.state = readString(cursor,"oicall_log_call_result_state");
            oicallLog.call_result.start_dt = readString(cursor,"oicall_log_call_result_start_dt");
            if(oicallLog.call_result.caller != null)
            {
                oicallLog.call_result.caller.code = readString(cursor,"oicall_log_call_result_caller_code");
                oicallLog.call_result.caller.call_time_sec = getIntColumn(cursor,"oicall_log_call_result_caller_call_time_sec");
                oicallLog.call_result.caller.use_time_sec = getIntColumn(cursor,"oicall_log_call_result_caller_use_time_sec");
            }
            if(oicallLog.call_result.receiver != null)
            {
                oicallLog.call_result.receiver.code = readString(cursor,"oicall_log_call_result_receiver_code");
                oicallLog.call_result.receiver.call_time_sec = getIntColumn(cursor,"oicall_log_call_result_receiver_call_time_sec");
                oicallLog.call_result.receiver.use_time_sec = getIntColumn(cursor,"oicall_log_call_result_receiver_use_time_sec");
            }
        }

        oicallLog.reg_dt = readString(cursor,"oicall_log_reg_dt");
        oicallLog.view_time_sec = getIntColumn(cursor,"oicall_log_view_time_sec");

        return oicallLog;
    }

    /**
     * mileage is stored as text. It becomes 0 when isEmptyString reports it empty. Otherwise
     * Integer.parseInt is applied, which throws NumberFormatException on non-numeric text. Start
     * and its POI are created when missing, so both are non-null on return.
     */
    private Oidriver oidriverFromCursor(Cursor cursor) {
        Oidriver oidriver = new Oidriver();
        oidriver.enabled = toBoolean(getIntColumn(cursor, "enabled"));

        String tmp = readString(cursor, "mileage");
        oidriver.mileage = isEmptyString(tmp) ? 0 : Integer.parseInt(tmp);

        if(oidriver.start == null){
            oidriver.start = new Start();
        }

        oidriver.start.center = readString(cursor, "center");
        oidriver.start.address = readString(cursor, "address");
        if(oidriver.start.poi == null){
            oidriver.start.poi = new POI();
        }
        oidriver.start.poi.area_1 = readString(cursor, "poi_area_1");
        oidriver.start.poi.area_2 = readString(cursor, "poi_area_2");
        oidriver.start.poi.area_3 = readString(cursor, "poi_area_3");
        oidriver.start.poi.area_4 = readString(cursor, "poi_area_4");
        oidriver.start.poi.poi = readString(cursor, "poi_poi");
        oidriver.start.poi.lat = readString(cursor, "poi_lat");
        oidriver.start.poi.lng = readString(cursor, "poi_lng");

        // account_id is used only to fetch the phones; it is not kept on the Oidriver.
        String account_id = readString(cursor, "account_id");
        oidriver.driver_phone = getOidriverPhones(account_id);

        return oidriver;
    }

    /**
     * Drivers are fetched by this area's id, once for every row read.
     */
    private OidriverArea oidriverAreaFromCursor(Cursor cursor) {
        OidriverArea oidriver_area = new OidriverArea();
        oidriver_area._id = readString(cursor, "oidriver_area_id");
        oidriver_area.is_b2c = toBoolean(getIntColumn(cursor, "is_b2c"));
        oidriver_area.company_id = readString(cursor, "company_id");
        oidriver_area.code = readString(cursor, "code");
        oidriver_area.name = readString(cursor, "name");
        oidriver_area.update_dt = readString(cursor, "update_dt");
        oidriver_area.reg_dt = readString(cursor, "reg_dt");

        oidriver_area.driver = getDrivers(oidriver_area._id);

        return oidriver_area;
    }

    /**
     * The column names here must match the ones read in oidriverAreaFromCursor. is_b2c is stored
     * through toInt and read back through toBoolean, where any positive value counts as true. The
     * driver list is not part of these values.
     */
    private ContentValues oidriverAreaToValues(OidriverArea driver_area) {
        ContentValues values = new ContentValues();
        values.put("oidriver_area_id", driver_area._id);
        values.put("is_b2c", toInt(driver_area.is_b2c));
        values.put("company_id", driver_area.company_id);
        values.put("code", driver_area.code);
        values.put("name", driver_area.name);
        values.put("update_dt", driver_area.update_dt);
        values.put("reg_dt", driver_area.reg_dt);

        return values;
    }

    private Driver driverFromCursor(Cursor cursor) {
        Driver driver = new Driver();
        driver.phone_e164 = readString(cursor, "phone_e164");
        driver.name = readString(cursor, "name");

        return driver;
    }

    /**
     * This table stores start and end under start_ and end_ prefixes. The oidriver table uses
     * unprefixed center, address and poi_* columns instead. employee, start, end, their POIs and
     * mileage are created when missing, so all are non-null on return.
     */
    private OidriverCallLog oidriverCallLogFromCursor(Cursor cursor) {
        OidriverCallLog callLog = new OidriverCallLog();
        callLog._id = readString(cursor, "oidriver_call_log_id");
        callLog.account_id = readString(cursor, "account_id");

        if(callLog.employee == null){
            callLog.employee = new Employee();
        }
        callLog.employee.company_id = readString(cursor, "employee_company_id");
        callLog.employee.company_name = readString(cursor, "employee_company_name");
        callLog.employee.chapter_id = readString(cursor, "employee_chapter_id");
        callLog.employee.chapter_name = readString(cursor, "employee_chapter_name");
        callLog.employee.employee_id = readString(cursor, "employee_id");
        callLog.employee.employee_name = readString(cursor, "employee_name");

        callLog.name = readString(cursor, "name");
        callLog.lower_name = readString(cursor, "lower_name");
        callLog.conf_slip = readString(cursor, "conf_slip");

        if(callLog.start == null){
            callLog.start = new Start();
        }
        callLog.start.center = readString(cursor, "start_center");
        callLog.start.address = readString(cursor, "start_address");
        if(callLog.start.poi == null){
            callLog.start.poi = new POI();
        }
        callLog.start.poi.area_1 = readString(cursor, "start_poi_area_1");
        callLog.start.poi.area_2 = readString(cursor, "start_poi_area_2");
        callLog.start.poi.area_3 = readString(cursor, "start_poi_area_3");
        callLog.start.poi.area_4 = readString(cursor, "start_poi_area_4");
        callLog.start.poi.poi = readString(cursor, "start_poi_poi");
        callLog.start.poi.lat = readString(cursor, "start_poi_lat");
        callLog.start.poi.lng = readString(cursor, "start_poi_lng");

        if(callLog.end == null){
            callLog.end = new End();
        }
        callLog.end.center = readString(cursor, "end_center");
        callLog.end.address = readString(cursor, "end_address");
        if(callLog.end.poi == null){
            callLog.end.poi = new POI();
        }
        callLog.end.poi.area_1 = readString(cursor, "end_poi_area_1");
        callLog.end.poi.area_2 = readString(cursor, "end_poi_area_2");
        callLog.end.poi.area_3 = readString(cursor, "end_poi_area_3");
        callLog.end.poi.area_4 = readString(cursor, "end_poi_area_4");
        callLog.end.poi.poi = readString(cursor, "end_poi_poi");
        callLog.end.poi.lat = readString(cursor, "end_poi_lat");
        callLog.end.poi.lng = readString(cursor, "end_poi_lng");

        // price and both mileage values are stored as text. Each becomes 0 when empty. Otherwise
        // Integer.parseInt is applied and throws on non-numeric text.
        String tmp = readString(cursor, "price");
        callLog.price = isEmptyString(tmp) ? 0 : Integer.parseInt(tmp);
        if(callLog.mileage == null)
        {
            callLog.mileage = new Mileage();
        }
        tmp = readString(cursor, "mileage_caller");
        callLog.mileage.caller = isEmptyString(tmp) ? 0 : Integer.parseInt(tmp);
        tmp = readString(cursor, "mileage_employee");
        callLog.mileage.employee = isEmptyString(tmp) ? 0 : Integer.parseInt(tmp);

        callLog.status = readString(cursor, "status");

        callLog.payment = readString(cursor, "payment");
        callLog.wk_info = readString(cursor, "wk_info");
        callLog.reason = readString(cursor, "reason");

        callLog.completed_dt = readString(cursor, "completed_dt");
        callLog.update_dt = readString(cursor, "update_dt");
        callLog.reg_dt = readString(cursor, "reg_dt");

        return callLog;
    }
}
