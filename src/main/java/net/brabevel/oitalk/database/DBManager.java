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
import net.brabevel.common.util.FileUtil;
import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Bank;
import net.brabevel.oitalk.api.model.DriverPhone;
import net.brabevel.oitalk.api.model.OidriverCaller;
import net.brabevel.oitalk.api.model.Party;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.PartyUser;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Member;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model.ScheduleReply;
import net.brabevel.oitalk.api.model.Senders;
import net.brabevel.oitalk.api.model.Survey;
import net.brabevel.oitalk.api.model.TimelineReply;
import net.brabevel.oitalk.api.model._Alarm;
import net.brabevel.oitalk.chat.api.model.NotiOnChatMessage;
import net.brabevel.oitalk.api.model.Charge;
import net.brabevel.oitalk.api.model.Emoticon;
import net.brabevel.oitalk.api.model.Exchange;
import net.brabevel.oitalk.api.model.ExtendCar;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.model.UsageMileageLog;
import net.brabevel.oitalk.api.model.Use;
import net.brabevel.oitalk.api.model.UserUsageHistory;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.DepartmentAdmin;
import net.brabevel.oitalk.api.model.DisableButton;
import net.brabevel.oitalk.api.model.DisableUpdateProfileByUser;
import net.brabevel.oitalk.api.model.DoNotPush;
import net.brabevel.oitalk.api.model.EmergencyNoti;
import net.brabevel.oitalk.api.model.EnableMemberInfo;
import net.brabevel.oitalk.api.model.Ex_report;
import net.brabevel.oitalk.api.model.Flag;
import net.brabevel.oitalk.api.model.GroupBoard;
import net.brabevel.oitalk.api.model.License;
import net.brabevel.oitalk.api.model.Mini;
import net.brabevel.oitalk.api.model.Office;
import net.brabevel.oitalk.api.model.OiCall;
import net.brabevel.oitalk.api.model.ParkingPhone;
import net.brabevel.oitalk.api.model.Permission;
import net.brabevel.oitalk.api.model.Policy;
import net.brabevel.oitalk.api.model.Product;
import net.brabevel.oitalk.api.model.RequestJoin;
import net.brabevel.oitalk.api.model.Sign;
import net.brabevel.oitalk.api.model.Sticker;
import net.brabevel.oitalk.api.model.Subscription;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.api.model.Usage;
import net.brabevel.oitalk.api.model.User;
import net.brabevel.common.Debug;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.brabevel.oitalk.api.model.Blinde;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.contact.PhoneBook;
import android.database.DatabaseUtils;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Cert;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatNotiButton;
import net.brabevel.oitalk.api.model.PollItem;
import net.brabevel.oitalk.api.model.Share;
import net.brabevel.oitalk.api.model.WinnerItem;
import java.util.concurrent.ConcurrentHashMap;
import net.brabevel.oitalk.api.model.Children;
import java.util.Iterator;
import net.brabevel.oitalk.api.HolidayTable;
import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model._Reply;
import net.brabevel.oitalk.api.model.Comment;
import android.database.SQLException;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.api.model.Sender;
import net.brabevel.oitalk.contact.model.Contact;
import java.util.Date;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.model.Birthday;
import net.brabevel.oitalk.api.model.Capacity;
import net.brabevel.oitalk.api.model.Home;
import net.brabevel.oitalk.api.model.Style;
import net.brabevel.oitalk.api.model.UpdateChat;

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
     * Reads like SQLiteHelper.readString: a column the cursor lacks gives "" instead of throwing,
     * and a SQL NULL reads as null.
     */
    private String readString(Cursor cursor, String column) {
        try {
            return cursor.getString(cursor.getColumnIndex(column));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same column rules as getIntColumn. A SQL NULL reads as 0.
     */
    private float getFloatColumn(Cursor cursor, String column) {
        return cursor.getFloat(cursor.getColumnIndex(column));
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


    /**
     * Column names here carry an employee_ prefix, while the caller table uses company_id and the
     * like without it.
     */
    private ContentValues toCallLogValues(final OidriverCallLog callLog) {
        ContentValues values = new ContentValues();
        values.put("oidriver_call_log_id", callLog._id);
        values.put("account_id", callLog.account_id);
        // Without an employee the employee columns are written as empty strings, so an update
        // clears any earlier values instead of keeping them.
        if(callLog.employee != null) {
            values.put("employee_company_id", callLog.employee.company_id);
            values.put("employee_company_name", callLog.employee.company_name);
            values.put("employee_chapter_id", callLog.employee.chapter_id);
            values.put("employee_chapter_name", callLog.employee.chapter_name);
            values.put("employee_id", callLog.employee.employee_id);
            values.put("employee_name", callLog.employee.employee_name);
        } else {
            values.put("employee_company_id", "");
            values.put("employee_company_name", "");
            values.put("employee_chapter_id", "");
            values.put("employee_chapter_name", "");
            values.put("employee_id", "");
            values.put("employee_name", "");
        }
        values.put("name", callLog.name);
        values.put("lower_name", callLog.lower_name);
        values.put("conf_slip", callLog.conf_slip);
        // Without a start or a start POI those columns are left out of the values, so an update
        // keeps what the row held and an insert gets the column defaults.
        if(callLog.start != null) {
            values.put("start_center", callLog.start.center);
            values.put("start_address", callLog.start.address);
            if(callLog.start.poi != null) {
                values.put("start_poi_area_1", callLog.start.poi.area_1);
                values.put("start_poi_area_2", callLog.start.poi.area_2);
                values.put("start_poi_area_3", callLog.start.poi.area_3);
                values.put("start_poi_area_4", callLog.start.poi.area_4);
                values.put("start_poi_poi", callLog.start.poi.poi);
                values.put("start_poi_lat", callLog.start.poi.lat);
                values.put("start_poi_lng", callLog.start.poi.lng);
            }
        }
        if(callLog.end != null) {
            values.put("end_center", callLog.end.center);
            values.put("end_address", callLog.end.address);
            if(callLog.end.poi != null) {
                values.put("end_poi_area_1", callLog.end.poi.area_1);
                values.put("end_poi_area_2", callLog.end.poi.area_2);
                values.put("end_poi_area_3", callLog.end.poi.area_3);
                values.put("end_poi_area_4", callLog.end.poi.area_4);
                values.put("end_poi_poi", callLog.end.poi.poi);
                values.put("end_poi_lat", callLog.end.poi.lat);
                values.put("end_poi_lng", callLog.end.poi.lng);
            }
        }
        // A missing price is stored as "0", while a missing mileage below is stored as "", so
        // readers must handle both forms.
        values.put("price", (callLog.price != null ? Integer.toString(callLog.price.intValue()) : "0"));
        if(callLog.mileage != null) {
            values.put("mileage_caller", (callLog.mileage.caller != null ? Integer.toString(callLog.mileage.caller.intValue()) : ""));
            values.put("mileage_employee", (callLog.mileage.employee != null ? Integer.toString(callLog.mileage.employee.intValue()) : ""));
        } else {
            values.put("mileage_caller", "");
            values.put("mileage_employee", "");
        }
        values.put("status", callLog.status);
        values.put("payment", callLog.payment);
        values.put("wk_info", callLog.wk_info);
        values.put("reason", callLog.reason);
        values.put("completed_dt", callLog.completed_dt);
        values.put("update_dt", callLog.update_dt);
        values.put("reg_dt", callLog.reg_dt);
        return values;
    }

    /**
     * The cursor must already be positioned on a row; this method never moves it.
     */
    private OidriverCaller cursorToCaller(Cursor cursor) {
        OidriverCaller caller = new OidriverCaller();
        caller._id = readString(cursor, "oidriver_caller_id");
        caller.account_id = readString(cursor, "account_id");
        // Employee, start, end and both POIs are always present after this call, even when their
        // columns were empty, so callers need no null checks on them.
        if(caller.employee == null)
            caller.employee = new Employee();
        caller.employee.company_id = readString(cursor, "company_id");
        caller.employee.company_name = readString(cursor, "company_name");
        caller.employee.chapter_id = readString(cursor, "chapter_id");
        caller.employee.chapter_name = readString(cursor, "chapter_name");
        caller.employee.employee_id = readString(cursor, "employee_id");
        caller.employee.employee_name = readString(cursor, "employee_name");
        caller.employee.employee_mobi_phone = readString(cursor, "employee_mobi_phone");
        caller.employee.employee_mobi_e164 = readString(cursor, "employee_mobi_e164");
        caller.employee.view_code = readString(cursor, "view_code");
        caller.employee.view_name = readString(cursor, "view_name");
        caller.name = readString(cursor, "name");
        caller.lower_name = readString(cursor, "lower_name");
        caller.mobi_phone = readString(cursor, "mobi_phone");
        caller.mobi_e164 = readString(cursor, "mobi_e164");
        String mileage = readString(cursor, "mileage");
        // An empty or null mileage reads as 0; any other non-numeric text makes Integer.parseInt
        // throw NumberFormatException.
        caller.mileage = (isEmptyString(mileage) ? 0 : Integer.parseInt(mileage));
        caller.area = readString(cursor, "area");
        if(caller.start == null) caller.start = new Start();
        caller.start.center = readString(cursor, "start_center");
        caller.start.address = readString(cursor, "start_address");
        if(caller.start.poi == null) caller.start.poi = new POI();
        caller.start.poi.area_1 = readString(cursor, "start_poi_area_1");
        caller.start.poi.area_2 = readString(cursor, "start_poi_area_2");
        caller.start.poi.area_3 = readString(cursor, "start_poi_area_3");
        caller.start.poi.area_4 = readString(cursor, "start_poi_area_4");
        caller.start.poi.poi = readString(cursor, "start_poi_poi");
        caller.start.poi.lat = readString(cursor, "start_poi_lat");
        caller.start.poi.lng = readString(cursor, "start_poi_lng");
        caller.start.reg_dt = readString(cursor, "start_reg_dt");
        if(caller.end == null) caller.end = new End();
        caller.end.center = readString(cursor, "end_center");
        caller.end.address = readString(cursor, "end_address");
        if(caller.end.poi == null) caller.end.poi = new POI();
        caller.end.poi.area_1 = readString(cursor, "end_poi_area_1");
        caller.end.poi.area_2 = readString(cursor, "end_poi_area_2");
        caller.end.poi.area_3 = readString(cursor, "end_poi_area_3");
        caller.end.poi.area_4 = readString(cursor, "end_poi_area_4");
        caller.end.poi.poi = readString(cursor, "end_poi_poi");
        caller.end.poi.lat = readString(cursor, "end_poi_lat");
        caller.end.poi.lng = readString(cursor, "end_poi_lng");
        caller.end.reg_dt = readString(cursor, "end_reg_dt");
        caller.reg_dt = readString(cursor, "reg_dt");
        caller.update_dt = readString(cursor, "update_dt");
        caller.deleted_dt = readString(cursor, "deleted_dt");
        // deleted is stored as an integer and turned back into a boolean; callerToValues writes it
        // with toInt.
        caller.deleted = toBoolean(getIntColumn(cursor, "deleted"));
        // Driver phones come from a separate lookup keyed by account_id and are not read from this
        // row.
        caller.driver_phone = getOidriverPhones(caller.account_id);
        return caller;
    }

    private ContentValues callerToValues(final OidriverCaller caller) {
        ContentValues values = new ContentValues();
        values.put("account_id", caller.account_id);
        values.put("oidriver_caller_id", caller._id);
        // Unlike the call log, a missing employee leaves its columns out of the values, so an
        // update keeps the stored employee data.
        if(caller.employee != null) {
            values.put("company_id", caller.employee.company_id);
            values.put("company_name", caller.employee.company_name);
            values.put("chapter_id", caller.employee.chapter_id);
            values.put("chapter_name", caller.employee.chapter_name);
            values.put("employee_id", caller.employee.employee_id);
            values.put("employee_name", caller.employee.employee_name);
            values.put("employee_mobi_phone", caller.employee.employee_mobi_phone);
            values.put("employee_mobi_e164", caller.employee.employee_mobi_e164);
            values.put("view_code", caller.employee.view_code);
            values.put("view_name", caller.employee.view_name);
        }
        values.put("name", caller.name);
        values.put("lower_name", caller.lower_name);
        values.put("mobi_phone", caller.mobi_phone);
        values.put("mobi_e164", caller.mobi_e164);
        // The mileage column holds text; a null mileage is left out rather than written.
        if(caller.mileage != null)
            values.put("mileage", caller.mileage.toString());
        values.put("area", caller.area);
        if(caller.start != null) {
            values.put("start_center", caller.start.center);
            values.put("start_address", caller.start.address);
            if(caller.start.poi != null) {
                values.put("start_poi_area_1", caller.start.poi.area_1);
                values.put("start_poi_area_2", caller.start.poi.area_2);
                values.put("start_poi_area_3", caller.start.poi.area_3);
                values.put("start_poi_area_4", caller.start.poi.area_4);
                values.put("start_poi_poi", caller.start.poi.poi);
                values.put("start_poi_lat", caller.start.poi.lat);
                values.put("start_poi_lng", caller.start.poi.lng);
            }
            values.put("start_reg_dt", caller.start.reg_dt);
        }
        if(caller.end != null) {
            values.put("end_center", caller.end.center);
            values.put("end_address", caller.end.address);
            if(caller.end.poi != null) {
                values.put("end_poi_area_1", caller.end.poi.area_1);
                values.put("end_poi_area_2", caller.end.poi.area_2);
                values.put("end_poi_area_3", caller.end.poi.area_3);
                values.put("end_poi_area_4", caller.end.poi.area_4);
                values.put("end_poi_poi", caller.end.poi.poi);
                values.put("end_poi_lat", caller.end.poi.lat);
                values.put("end_poi_lng", caller.end.poi.lng);
            }
            values.put("end_reg_dt", caller.end.reg_dt);
        }
        values.put("update_dt", caller.update_dt);
        values.put("reg_dt", caller.reg_dt);
        values.put("deleted_dt", caller.deleted_dt);
        values.put("deleted", toInt(caller.deleted));
        return values;
    }

    /**
     * The start location goes into unprefixed columns (center, address, poi_*), the same names
     * cursorToStart reads back.
     */
    private ContentValues oidriverToValues(String accountID, final Oidriver oidriver) {
        ContentValues values = new ContentValues();
        values.put("account_id", accountID);
        // enabled is kept as an integer through toInt.
        values.put("enabled", toInt(oidriver.enabled));
        if(oidriver.mileage != null)
            values.put("mileage", oidriver.mileage.toString());
        if(oidriver.start != null) {
            values.put("center", oidriver.start.center);
            values.put("address", oidriver.start.address);
            if(oidriver.start.poi != null) {
                values.put("poi_area_1", oidriver.start.poi.area_1);
                values.put("poi_area_2", oidriver.start.poi.area_2);
                values.put("poi_area_3", oidriver.start.poi.area_3);
                values.put("poi_area_4", oidriver.start.poi.area_4);
                values.put("poi_poi", oidriver.start.poi.poi);
                values.put("poi_lat", oidriver.start.poi.lat);
                values.put("poi_lng", oidriver.start.poi.lng);
            }
        }
        return values;
    }

    /**
     * Always returns a Start with a POI, even when every location column is empty.
     */
    private Start cursorToStart(Cursor cursor) {
        Start start = new Start();
        start.center = readString(cursor, "center");
        start.address = readString(cursor, "address");
        if(start.poi == null) start.poi = new POI();
        start.poi.area_1 = readString(cursor, "poi_area_1");
        start.poi.area_2 = readString(cursor, "poi_area_2");
        start.poi.area_3 = readString(cursor, "poi_area_3");
        start.poi.area_4 = readString(cursor, "poi_area_4");
        start.poi.poi = readString(cursor, "poi_poi");
        start.poi.lat = readString(cursor, "poi_lat");
        start.poi.lng = readString(cursor, "poi_lng");
        return start;
    }

    private _File queryDownloadFile(String groupID, String fileID, String where) {
        if(dbHelper == null)
            return null;
        // quotes are doubled so the ids cannot end the SQL string literal
        String safeGroupID = String.valueOf(groupID).replace("'", "''");
        String safeFileID = String.valueOf(fileID).replace("'", "''");
        // An empty or null groupID drops the group filter and matches on file_id alone. A null
        // fileID becomes the text 'null' through String.valueOf and matches only a stored 'null'.
        String sql = TextUtils.isEmpty(groupID)
                ? "select * from download_file_info" + " where file_id = '" + safeFileID + "'"
                : "select * from download_file_info" + " where group_id = '" + safeGroupID + "' and file_id = '" + safeFileID +"'";
        // The where fragment is appended verbatim after " and ", so it must be a complete SQL
        // condition; null or empty adds nothing.
        if(where != null && where.length() > 0)
            sql = sql + " and " + where;
        sql += " order by reg_dt desc ";
        Cursor cursor = dbHelper.select(sql, null);
        // Each row overwrites file, so with several matches the result is the last row visited;
        // under "order by reg_dt desc" that is the oldest matching record, and rows dropped for an
        // unknown download never count.
        _File file = null;
        try {
            if (cursor != null) {
                List<Long> ids = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        long downloadID = cursor.getLong(cursor.getColumnIndex("download_id"));
                        String _fileID = cursor.getString(cursor.getColumnIndex("file_id"));
                        String path = cursor.getString(cursor.getColumnIndex("path"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        boolean verified = cursor.getInt(cursor.getColumnIndex("verified")) == 1;
                        // A download_id of -1 means no downloader entry is tracked; the stored
                        // verified column is used as it stands.
                        if (downloadID != -1) {
                            FileDownloader.Status status = FileDownloader.getStatus(downloadID);
                            // the downloader no longer knows this download: the record is removed below
                            if(status == null) {
                                ids.add(id);
                                continue;
                            }
                            // Once the download has finished either way, the final verified flag
                            // and the file's modification time are written back. The returned
                            // object still takes local_lastmodified from the cursor, so it carries
                            // the value stored before this update.
                            if (status.isSuccessful() || status.isFailed()) {
                                // path and name are joined with no separator, so path is expected
                                // to end with one.
                                long lastModified = FileUtil.getLastModified(path + name);
                                verified = status.verified();
                                updateDownloadFileComplete(_fileID, verified, lastModified);
                            }
                        }
                        file = new _File();
                        file._id = _fileID;
                        file.name = name;
                        file.reg_dt = cursor.getString(cursor.getColumnIndex("reg_dt"));
                        file.size = cursor.getLong(cursor.getColumnIndex("data_size"));
                        file.path = path;
                        file.local_lastmodified = cursor.getLong(cursor.getColumnIndex("local_lastmodified"));
                        file.down_id = downloadID;
                        file.verified = verified;
                    } while(cursor.moveToNext());
                }
                // Deletes run only after the loop has finished with the rows, so the result set
                // being walked is not changed underneath it.
                for(long id : ids)
                    dbHelper.delete("download_file_info", "_id = ?", new String[] {id + ""});
            }
        } finally {
            closeCursor(cursor);
        }
        return file;
    }

    private List<_File> queryDownloadFiles(String groupID, String where) {
        if(dbHelper == null)
            return null;
        // quotes are doubled so the id cannot end the SQL string literal
        String sql = "select * from download_file_info where group_id = '" + String.valueOf(groupID).replace("'", "''") + "'";
        if(where != null && where.length() > 0)
            sql = sql + " and " + where;
        sql += " order by reg_dt desc ";
        Cursor cursor = dbHelper.select(sql, null);
        // Returns an empty list when nothing matches and null only when there is no helper or no
        // cursor, so callers must tell the two apart.
        try {
            if (cursor != null) {
                List<_File> files = new ArrayList<>();
                List<Long> ids = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        long downloadID = cursor.getLong(cursor.getColumnIndex("download_id"));
                        String fileID = cursor.getString(cursor.getColumnIndex("file_id"));
                        String path = cursor.getString(cursor.getColumnIndex("path"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        boolean verified = cursor.getInt(cursor.getColumnIndex("verified")) == 1;
                        if (downloadID != -1) {
                            FileDownloader.Status status = FileDownloader.getStatus(downloadID);
                            // the downloader no longer knows this download: the record is removed below
                            if(status == null) {
                                ids.add(id);
                                continue;
                            }
                            if (status.isSuccessful() || status.isFailed()) {
                                long lastModified = FileUtil.getLastModified(path + name);
                                verified = status.verified();
                                updateDownloadFileComplete(fileID, verified, lastModified);
                            }
                        }
                        _File file = new _File();
                        file._id = fileID;
                        file.name = name;
                        file.reg_dt = cursor.getString(cursor.getColumnIndex("reg_dt"));
                        file.size = cursor.getLong(cursor.getColumnIndex("data_size"));
                        file.path = path;
                        file.local_lastmodified = cursor.getLong(cursor.getColumnIndex("local_lastmodified"));
                        file.down_id = downloadID;
                        file.verified = verified;
                        files.add(file);
                    } while (cursor.moveToNext());
                }
                // The cursor is closed before the stale rows are deleted.
                cursor.close();
                for (long id : ids)
                    dbHelper.delete("download_file_info", "_id = ?", new String[]{"" + id});
                return files;
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    private DriverPhone cursorToDriverPhone(Cursor cursor) {
        DriverPhone driverPhone = new DriverPhone();
        // is_default is an integer column, written through toInt in driverPhoneToValues.
        driverPhone.is_default = toBoolean(getIntColumn(cursor, "is_default"));
        driverPhone.e164 = readString(cursor, "e164");
        driverPhone.name = readString(cursor, "name");
        return driverPhone;
    }

    /**
     * accountID comes from the caller rather than the phone, which links each phone row to its
     * account.
     */
    private ContentValues driverPhoneToValues(String accountID, final DriverPhone driverPhone) {
        ContentValues values = new ContentValues();
        values.put("account_id", accountID);
        values.put("is_default", toInt(driverPhone.is_default));
        values.put("e164", driverPhone.e164);
        values.put("name", driverPhone.name);
        return values;
    }

    private AccountContact cursorToAccountContact(Cursor cursor) {
        AccountContact accountContact = new AccountContact();
        accountContact.owner_id = readString(cursor, "owner_id");
        // account is dereferenced without a check, so a new AccountContact must already hold one.
        accountContact.account._id = readString(cursor, "account_id");
        accountContact.account.name = readString(cursor, "account_name");
        // Both the account name and the contact name are trimmed on read; values compared against
        // stored names may differ by surrounding whitespace.
        if(accountContact.account.name != null) accountContact.account.name = accountContact.account.name.trim();
        // photo and bg are created when missing, so after this call both are never null.
        if(accountContact.account.photo == null) accountContact.account.photo = new Photo();
        accountContact.account.photo.url = readString(cursor, "account_photo_url");
        accountContact.account.photo.thumb_url = readString(cursor, "account_photo_thumb_url");
        accountContact.account.photo.width = getIntColumn(cursor, "account_photo_width");
        accountContact.account.photo.height = getIntColumn(cursor, "account_photo_height");
        accountContact.account.photo.thumb_width = getIntColumn(cursor, "account_photo_thumb_width");
        accountContact.account.photo.thumb_height = getIntColumn(cursor, "account_photo_thumb_height");
        accountContact.account.photo.large_url = readString(cursor, "account_photo_large_url");
        accountContact.account.photo.large_size = getLongColumn(cursor, "account_photo_large_size");
        if(accountContact.account.bg == null) accountContact.account.bg = new Photo();
        accountContact.account.bg.url = readString(cursor, "account_bg_url");
        accountContact.account.bg.thumb_url = readString(cursor, "account_bg_thumb_url");
        accountContact.account.bg.width = getIntColumn(cursor, "account_bg_width");
        accountContact.account.bg.height = getIntColumn(cursor, "account_bg_height");
        accountContact.account.bg.thumb_width = getIntColumn(cursor, "account_bg_thumb_width");
        accountContact.account.bg.thumb_height = getIntColumn(cursor, "account_bg_thumb_height");
        accountContact.account.bg.large_url = readString(cursor, "account_bg_large_url");
        accountContact.account.bg.large_size = getLongColumn(cursor, "account_bg_large_size");
        accountContact.account.introduce = readString(cursor, "account_introduce");
        accountContact.name = readString(cursor, "name");
        if(accountContact.name != null) accountContact.name = accountContact.name.trim();
        accountContact.mobi_phone = readString(cursor, "mobi_phone");
        accountContact.mobi_e164 = readString(cursor, "mobi_e164");
        accountContact.update_dt = readString(cursor, "update_dt");
        accountContact.reg_dt = readString(cursor, "reg_dt");
        return accountContact;
    }

    private Party cursorToParty(Cursor cursor) {
        Party party = new Party();
        party._id = readString(cursor, "party_id");
        party.group_id = readString(cursor, "group_id");
        party.type = readString(cursor, "type");
        party.name = readString(cursor, "name");
        party.lower_name = readString(cursor, "lower_name");
        // Nested objects are filled only when a new Party already holds them; when photo,
        // subscription, ex_report, party_user or do_not_push is null, those columns are silently
        // ignored rather than created.
        if(party.photo != null) {
            party.photo.pattern_name = readString(cursor, "photo_pattern_name");
            party.photo.url = readString(cursor, "photo_url");
            party.photo.thumb_url = readString(cursor, "photo_thumb_url");
            party.photo.width = getIntColumn(cursor, "photo_width");
            party.photo.height = getIntColumn(cursor, "photo_height");
            party.photo.thumb_width = getIntColumn(cursor, "photo_thumb_width");
            party.photo.thumb_height = getIntColumn(cursor, "photo_thumb_height");
            party.photo.large_url = readString(cursor, "photo_large_url");
            party.photo.large_size = getLongColumn(cursor, "photo_large_size");
        }
        // The description column is named _desc, not desc.
        party.desc = readString(cursor, "_desc");
        // Flags such as isPrivate, admin and new_flag are stored as integers and read back through
        // toBoolean.
        party.isPrivate = toBoolean(getIntColumn(cursor, "isPrivate"));
        if(party.subscription != null) {
            party.subscription.expiration_dt = readString(cursor, "expiration_dt");
            if(party.subscription.ex_report != null) {
                party.subscription.ex_report.d30 = getIntColumn(cursor, "ex_report_d30");
                party.subscription.ex_report.d15 = getIntColumn(cursor, "ex_report_d15");
                party.subscription.ex_report.d7 = getIntColumn(cursor, "ex_report_d7");
                party.subscription.ex_report.d1 = getIntColumn(cursor, "ex_report_d1");
                party.subscription.ex_report.d0 = getIntColumn(cursor, "ex_report_d0");
            }
        }
        party.party_user_id = readString(cursor, "party_user_id");
        if(party.party_user != null) {
            party.party_user._id = readString(cursor, "party_user_user_id");
            party.party_user.name = readString(cursor, "party_user_name");
            party.party_user.party_id = readString(cursor, "party_user_party_id");
            party.party_user.admin = toBoolean(getIntColumn(cursor, "party_user_admin"));
            if(party.party_user.do_not_push != null) {
                party.party_user.do_not_push.notice = toBoolean(getIntColumn(cursor, "party_user_do_not_push_notice"));
                party.party_user.do_not_push.schedule = toBoolean(getIntColumn(cursor, "party_user_do_not_push_schedule"));
                party.party_user.do_not_push.timeline = toBoolean(getIntColumn(cursor, "party_user_do_not_push_timeline"));
            }
        }
        party.reg_state = getIntColumn(cursor, "reg_state");
        party.reg_dt = readString(cursor, "reg_dt");
        party.update_dt = readString(cursor, "update_dt");
        party.deleted_party_dt = readString(cursor, "deleted_party_dt");
        party.admin = toBoolean(getIntColumn(cursor, "admin"));
        party.new_flag = toBoolean(getIntColumn(cursor, "new_flag"));
        return party;
    }

    private Bank cursorToBank(Cursor cursor) {
        Bank bank = new Bank();
        bank.num = readString(cursor, "bank_num");
        bank.name = readString(cursor, "bank_name");
        bank.account_name = readString(cursor, "bank_account_name");
        return bank;
    }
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
            ((Schedule)board).allday = toBoolean(getIntColumn(cursor, "schedule_allday"));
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


	/**
	 * Holder idiom: the JVM creates INSTANCE the first time getInstance() touches this class,
	 * exactly once and thread-safely, with no explicit locking.
	 */
	private static class InstanceHolder {
		private static final DBManager INSTANCE = new DBManager();
	}

	public static DBManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Call early, e.g. at startup, so the helper is built before the first real query needs it.
	 */
	public static void init() {
		// Do nothing, only pre-loading
		getInstance();
	}

	/**
	 * Any exception, such as a column the query did not select, is logged and turns into an empty
	 * string, so one missing column never aborts the whole row. A SQL NULL can still come back as
	 * null from getString, so callers must handle both null and empty.
	 */
	private String read(Cursor cs, String columnName) {
		try {
			return cs.getString(cs.getColumnIndex(columnName));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The photo fields are filled only when Department creates its photo object. children comes
	 * from a separate query per row, so reading many departments runs one extra lookup each.
	 */
	private Department readDepartment(Cursor cs) {
		Department department = new Department();
		department._id = read(cs, "department_id");
		department.group_id = read(cs, "group_id");
		department.creator_id = read(cs, "creator_id");
		department.name = read(cs, "name");
		department.lower_name = read(cs, "lower_name");
		if (department.photo != null) {
			department.photo.url = read(cs, "photo_url");
			department.photo.thumb_url = read(cs, "photo_thumb_url");
			department.photo.width = getIntColumn(cs, "photo_width");
			department.photo.height = getIntColumn(cs, "photo_height");
			department.photo.thumb_width = getIntColumn(cs, "photo_thumb_width");
			department.photo.thumb_height = getIntColumn(cs, "photo_thumb_height");
			department.photo.pattern_name = read(cs, "photo_pattern_name");
			department.photo.large_url = read(cs, "photo_large_url");
			department.photo.large_size = getLongColumn(cs, "photo_large_size");
		}
		department.desc = read(cs, "desc");
		department.isPrivate = toBoolean(getIntColumn(cs, "isPrivate"));
		department.root_id = read(cs, "root_id");
		department.parent_id = read(cs, "parent_id");
		department.children = getChildrens(department._id);
		department.order = getIntColumn(cs, "_order");
		department.reg_dt = read(cs, "reg_dt");
		department.update_dt = read(cs, "update_dt");
		department.deleted = toBoolean(getIntColumn(cs, "deleted"));
		department.group_user_count = read(cs, "group_user_count");

		return department;
	}

	private Category readCategory(Cursor cs) {
		Category category = new Category();
		category._id = read(cs, "category_id");
		category.group_id = read(cs, "group_id");
		category.party_id = read(cs, "party_id");
		category.name = read(cs, "name");
		category.lower_name = read(cs, "lower_name");
		category.desc = read(cs, "desc");
		category.order = getIntColumn(cs, "_order");
		category.update_dt = read(cs, "update_dt");
		category.deleted = toBoolean(getIntColumn(cs, "deleted"));
		category.no_push = toBoolean(getIntColumn(cs, "no_push"));

		return category;
	}

	/**
	 * withFiles and withGoods let list screens skip the per-row file and good queries. Maps and
	 * the birthday lookup in ArticleDB run for every row regardless of these flags.
	 */
	private Timeline readTimeline(Cursor cs, boolean withFiles, boolean withGoods) {
		Timeline timeline = new Timeline();
		timeline._id = read(cs, "timeline_id");
		timeline.group_id = read(cs, "group_id");
		timeline.party_id = read(cs, "party_id");
		timeline.departments = convertStrToList(read(cs, "departments"));
		timeline.creator_id = read(cs, "creator_id");
		timeline.creator_name = read(cs, "creator_name");
		timeline.board_id = read(cs, "board_id");
		timeline.creator_photo_thumb_url = read(cs, "creator_photo_thumb_url");
		timeline.important_dt = read(cs, "important_dt");
		timeline.modify_dt = read(cs, "modify_dt");
		// sec and content are filled only when Timeline constructs them. If they are null, those
		// columns are silently ignored.
		if (timeline.sec != null) {
			timeline.sec.type = read(cs, "sec_type");
			timeline.sec.pw = read(cs, "sec_pw");
		}
		timeline.title = read(cs, "title");
		if (timeline.content != null) {
			timeline.content.type = read(cs, "content_type");
			timeline.content.body = read(cs, "content_body");
		}
		if (withFiles) {
			timeline.files = getTimelineFiles(timeline._id);
		}
		timeline.maps = getMaps(timeline._id);

		if (withGoods) {
			timeline.good = getTimelineGoods(timeline._id);
		}
		timeline.emoticon = read(cs, "emoticon");
		timeline.num_good = getIntColumn(cs, "num_good");
		timeline.num_reply = getIntColumn(cs, "num_reply");
		timeline.reg_dt = read(cs, "reg_dt");
		timeline.update_dt = read(cs, "update_dt");
		timeline.prev_update_dt = read(cs, "prev_update_dt");
		timeline.deleted = toBoolean(getIntColumn(cs, "deleted"));
		timeline.is_my_good = toBoolean(getIntColumn(cs, "is_my_good"));
		timeline.read = toBoolean(getIntColumn(cs, "read"));
		timeline.read_reply = toBoolean(getIntColumn(cs, "read_reply"));
		timeline.preview_url = read(cs, "preview_url");
		timeline.opened = toBoolean(getIntColumn(cs, "opened"));
		timeline.num_read = getIntColumn(cs, "num_read");
		timeline.birthday = ArticleDB.getInstance().getBirthday(timeline._id);
		return timeline;
	}

	/**
	 * Each reply runs its own lookups for comments, files and, when present, a URL preview, so
	 * cost grows with the number of replies.
	 */
	private TimelineReply readTimelineReply(Cursor cs) {
		TimelineReply timeline_reply = new TimelineReply();
		timeline_reply._id = read(cs, "timeline_reply_id");
		timeline_reply.group_id = read(cs, "group_id");
		timeline_reply.party_id = read(cs, "party_id");
		timeline_reply.timeline_id = read(cs, "timeline_id");
		timeline_reply.creator_id = read(cs, "creator_id");
		timeline_reply.creator_name = read(cs, "creator_name");
		timeline_reply.creator_photo_thumb_url = read(cs, "creator_photo_thumb_url");
		timeline_reply.text = read(cs, "text");
		timeline_reply.preview_url = read(cs, "preview_url");
		timeline_reply.comments = getReplyComments("timeline", timeline_reply._id);
		timeline_reply.files = getTimelineFilesReply(timeline_reply._id);
		_Map map = new _Map();
		try {
			map._id = read(cs, "maps_id");
			map.center = read(cs, "maps_center");
			map.zoom = readFloat(cs, "maps_zoom");
			map.mapType = read(cs, "maps_mapType");
			map.reg_dt = read(cs, "maps_reg_dt");
		} catch (Exception e) {
			e.printStackTrace();
		}
		_Good good = new _Good();
		try {
			good.id = read(cs, "good_id");
			good.emoticon = read(cs, "good_emoticon");
		} catch (Exception e) {
			e.printStackTrace();
		}
		timeline_reply.reg_dt = read(cs, "reg_dt");
		timeline_reply.update_dt = read(cs, "update_dt");
		timeline_reply.deleted = toBoolean(getIntColumn(cs, "deleted"));
		timeline_reply.emoticon = read(cs, "emoticon");

		timeline_reply.preview_url = read(cs, "preview_url");
		// Preview lookup is skipped for both null and empty URLs.
		if (!Utils.isEmpty(timeline_reply.preview_url)) {
			timeline_reply.urlpreview = UrlPreviewDB.getInstance().get(timeline_reply.preview_url);
		}

		return timeline_reply;
	}

	private ScheduleReply readScheduleReply(Cursor cs) {
		ScheduleReply schedule_reply = new ScheduleReply();
		schedule_reply._id = read(cs, "schedule_reply_id");
		schedule_reply.group_id = read(cs, "group_id");
		schedule_reply.party_id = read(cs, "party_id");
		schedule_reply.schedule_id = read(cs, "schedule_id");
		schedule_reply.creator_id = read(cs, "creator_id");
		schedule_reply.creator_name = read(cs, "creator_name");
		schedule_reply.creator_photo_thumb_url = read(cs,
				"creator_photo_thumb_url");
		schedule_reply.text = read(cs, "text");
		schedule_reply.comments = getReplyComments("schedule", schedule_reply._id);
		schedule_reply.files = getScheduleFilesReply(schedule_reply._id);
		_Map map = new _Map();
		try {
			map._id = read(cs, "maps_id");
			map.center = read(cs, "maps_center");
			map.zoom = readFloat(cs, "maps_zoom");
			map.mapType = read(cs, "maps_mapType");
			map.reg_dt = read(cs, "maps_reg_dt");
		} catch (Exception e) {
			e.printStackTrace();
		}
		_Good good = new _Good();
		try {
			good.id = read(cs, "good_id");
			good.emoticon = read(cs, "good_emoticon");
		} catch (Exception e) {
			e.printStackTrace();
		}
		schedule_reply.reg_dt = read(cs, "reg_dt");
		schedule_reply.update_dt = read(cs, "update_dt");
		schedule_reply.deleted = toBoolean(getIntColumn(cs, "deleted"));
		schedule_reply.emoticon = read(cs, "emoticon");

		schedule_reply.preview_url = read(cs, "preview_url");
		if (!Utils.isEmpty(schedule_reply.preview_url)) {
			schedule_reply.urlpreview = UrlPreviewDB.getInstance().get(schedule_reply.preview_url);
		}

		return schedule_reply;
	}

	/**
	 * schedule.target is dereferenced without a null check, so Schedule must always construct it.
	 * sec, content and freq are only filled when present.
	 */
	private Schedule readSchedule(Cursor cs, boolean withFiles, boolean withGoods) {
		Schedule schedule = new Schedule();
		schedule._id = read(cs, "schedule_id");
		schedule.type = read(cs, "type");
		schedule.group_id = read(cs, "group_id");
		schedule.party_id = read(cs, "party_id");
		// List columns are stored as a single string and split back with convertStrToList.
		schedule.target.departments = convertStrToList(read(cs, "target_departments"));
		schedule.target.group_user_ids = convertStrToList(read(cs,
				"target_group_user_ids"));
		schedule.departments = convertStrToList(read(cs, "departments"));
		schedule.creator_id = read(cs, "creator_id");
		schedule.alone_id = read(cs, "alone_id");
		schedule.creator_name = read(cs, "creator_name");
		schedule.isPrivate = toBoolean(getIntColumn(cs, "isPrivate"));
		schedule.creator_photo_thumb_url = read(cs, "creator_photo_thumb_url");
		schedule.important_dt = read(cs, "important_dt");
		schedule.modify_dt = read(cs, "modify_dt");

		Member member = new Member();
		try {
			member._id = read(cs, "members_id");
			member.state = read(cs, "members_state");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (schedule.sec != null) {
			schedule.sec.type = read(cs, "sec_type");
			schedule.sec.pw = read(cs, "sec_pw");
		}
		schedule.title = read(cs, "title");
		if (schedule.content != null) {
			schedule.content.type = read(cs, "content_type");
			schedule.content.body = read(cs, "content_body");
		}
		if (withFiles) {
			schedule.files = getScheduleFiles(schedule._id);
		}
		schedule.maps = getMaps(schedule._id);

		if (withGoods) {
			schedule.good = getScheduleGoods(schedule._id);
		}
		schedule.num_good = getIntColumn(cs, "num_good");
		schedule.num_reply = getIntColumn(cs, "num_reply");
		schedule.allday = toBoolean(getIntColumn(cs, "allday"));
		schedule.start_dt = read(cs, "start_dt");
		schedule.end_dt = read(cs, "end_dt");

		_Alarm alarms = new _Alarm();
		try {
			alarms.ago = read(cs, "alarms_ago");
			alarms.time = read(cs, "alarms_time");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Nested repeat options are filled only for the sub-objects that Schedule constructs.
		// interval_opt and end_opt are checked separately.
		if (schedule.freq != null) {
			schedule.freq.enabled = toBoolean(getIntColumn(cs, "freq_enabled"));
			schedule.freq._type = read(cs, "freq_type");
			schedule.freq.interval = getIntColumn(cs, "freq_interval");
			if (schedule.freq.interval_opt != null) {
				schedule.freq.interval_opt.day = getIntColumn(cs,
						"freq_interval_opt_day");
				schedule.freq.interval_opt.th = getIntColumn(cs, "freq_interval_opt_th");
				schedule.freq.interval_opt.dow = read(cs, "freq_interval_opt_dow");
			}
			if (schedule.freq.end_opt != null) {
				schedule.freq.end_opt.end_dt = read(cs, "freq_end_opt_end_dt");
				schedule.freq.end_opt.count = getIntColumn(cs, "freq_end_opt_count");
			}
		}
		schedule.reg_dt = read(cs, "reg_dt");
		schedule.update_dt = read(cs, "update_dt");
		schedule.prev_update_dt = read(cs, "prev_update_dt");
		schedule.deleted = toBoolean(getIntColumn(cs, "deleted"));
		schedule.is_my_good = toBoolean(getIntColumn(cs, "is_my_good"));
		schedule.read = toBoolean(getIntColumn(cs, "read"));
		schedule.read_reply = toBoolean(getIntColumn(cs, "read_reply"));
		schedule.preview_url = read(cs, "preview_url");
		schedule.num_read = getIntColumn(cs, "num_read");

		return schedule;
	}

	/**
	 * notitalk is dereferenced without a check, so Chatroom must always construct it.
	 */
	private Chatroom readChatroom(Cursor cs) {
		Chatroom chatroom = new Chatroom();
		chatroom._id = read(cs, "room_id");
		chatroom.group_id = read(cs, "group_id");
		chatroom.creator_id = read(cs, "creator_id");
		chatroom.name = read(cs, "name");
		chatroom.type = read(cs, "type");
		chatroom.category = read(cs, "category");
		chatroom.subcategory = read(cs, "subcategory");
		chatroom.is_apt = toBoolean(getIntColumn(cs, "is_apt"));
		chatroom.party = toBoolean(getIntColumn(cs, "party"));
		chatroom.unread = getIntColumn(cs, "unread");
		chatroom.reg_dt = read(cs, "reg_dt");
		chatroom.push_alert = read(cs, "push_alert");
		chatroom.do_not_push_notitalk = toBoolean(getIntColumn(cs,
				"do_not_push_notitalk"));
		chatroom.update_dt = read(cs, "update_dt");
		chatroom.bombFlag = toBoolean(getIntColumn(cs, "bomb_flag"));
		chatroom.last_chat = lastChatFromCursor(cs);
		chatroom.members = getChatMembers(cs);
		// One-to-one members are read only for rooms that are not party rooms.
		if (!chatroom.party) {
			chatroom.one2one_members = getChatOne2OneMembers(cs);
		}
		chatroom.notitalk.state = read(cs, "notitalk_state");
		chatroom.notitalk.update_dt = read(cs, "notitalk_update_dt");

		// Polls are loaded, with an extra query, only for rooms that isNotiTalk() accepts.
		if (chatroom.isNotiTalk()) {
			chatroom.polls = getChatroomPolls(chatroom.group_id, chatroom._id);
		}

		return chatroom;
	}

	private Senders readSenders(Cursor cs) {
		Senders sender = new Senders();
		sender._id = read(cs, "senders_id");
		sender.base = toBoolean(getIntColumn(cs, "senders_base"));
		sender.name = read(cs, "senders_name");
		sender.is_mobi = toBoolean(getIntColumn(cs, "senders_is_mobi"));
		sender.phone_e164 = read(cs, "senders_phone_e164");
		sender.auth_type = read(cs, "senders_auth_type");
		sender.auth_dt = read(cs, "senders_auth_dt");
		if (sender.capacity != null) {
			sender.capacity.sms = toBoolean(getIntColumn(cs, "senders_capacity_sms"));
			sender.capacity.ars = toBoolean(getIntColumn(cs, "senders_capacity_ars"));
			sender.capacity.oicall = toBoolean(getIntColumn(cs,
					"senders_capacity_oicall"));
		}

		return sender;
	}

	private Poll readPoll(Cursor cs) {
		Poll poll = new Poll();
		// A poll read from the database uses the same value for both _id and ref_id.
		poll._id = poll.ref_id = read(cs, "poll_id");
		poll.state = read(cs, "state");
		poll.subject = read(cs, "subject");
		poll.start_dt = read(cs, "start_dt");
		poll.end_dt = read(cs, "end_dt");

		return poll;
	}

	private Survey readSurvey(Cursor cs) {
		Survey survey = new Survey();
		survey._id = read(cs, "survey_id");
		survey.name = read(cs, "name");

		return survey;
	}

	/**
	 * Returns null when there is no center, which marks a message row without a map. In that case
	 * the other map columns are not read.
	 */
	private _Map readMap(Cursor cs) {
		String center = read(cs, "map_center");
		if (isEmptyString(center)) {
			return null;
		}
		_Map map = new _Map();
		map.center = center;
		map.zoom = readFloat(cs, "map_zoom");
		map.address = read(cs, "map_address");
		map.static_url = read(cs, "map_static_url");
		map.reg_dt = read(cs, "map_reg_dt");

		return map;
	}

	/**
	 * Builds a chat message from its row, including any download progress still in flight and its
	 * attached files. msg is dereferenced unconditionally near the end, so NotiOnChatMessage must
	 * always construct it.
	 */
	private NotiOnChatMessage readNotiOnChatMessage(Cursor cs) {
		NotiOnChatMessage notiOnChatMessage = new NotiOnChatMessage();
		notiOnChatMessage.chat_id = notiOnChatMessage._id = read(cs, "chat_id");
		notiOnChatMessage.group_id = read(cs, "group_id");
		String req_no = read(cs, "req_no");
		// An empty req_no becomes 0. A non-numeric value would throw NumberFormatException out of
		// this method, because parseLong is not guarded.
		notiOnChatMessage.req_no = TextUtils.isEmpty(req_no) ? 0L : Long.parseLong(req_no);
		notiOnChatMessage.room_id = read(cs, "room_id");
		notiOnChatMessage.type = read(cs, "type");
		notiOnChatMessage.creator_id = read(cs, "creator_id");
		notiOnChatMessage.name = read(cs, "creator_name");
		notiOnChatMessage.first_name = read(cs, "first_name");
		notiOnChatMessage.last_name = read(cs, "last_name");
		if (notiOnChatMessage.msg != null) {
			notiOnChatMessage.msg.txt = read(cs, "txt");
			notiOnChatMessage.msg.emoticon = read(cs, "emoticon");
			notiOnChatMessage.msg.bomb = toBoolean(getIntColumn(cs, "bomb"));
			notiOnChatMessage.msg.live_call_trace = toBoolean(getIntColumn(cs, "live_call_trace"));
			notiOnChatMessage.msg.withdraw = toBoolean(getIntColumn(cs, "withdraw"));
			if (notiOnChatMessage.msg.file != null) {
				notiOnChatMessage.msg.file.name = read(cs, "file_name");
				notiOnChatMessage.msg.file.url = read(cs, "file_url");
				notiOnChatMessage.msg.file.size = getLongColumn(cs, "file_size");
				notiOnChatMessage.msg.file.md5 = read(cs, "file_md5");
				notiOnChatMessage.msg.file.thumb_url = read(cs, "file_thumb_url");
				notiOnChatMessage.msg.file.expire_dt = read(cs, "file_expire_dt");
				notiOnChatMessage.msg.file.deleted = toBoolean(getIntColumn(cs, "file_deleted"));
				notiOnChatMessage.msg.file.width = getIntColumn(cs, "file_width");
				notiOnChatMessage.msg.file.height = getIntColumn(cs, "file_height");
				notiOnChatMessage.msg.file.thumb_width = getIntColumn(cs, "file_thumb_width");
				notiOnChatMessage.msg.file.thumb_height = getIntColumn(cs, "file_thumb_height");
				notiOnChatMessage.msg.file._id = read(cs, "file_id");
				notiOnChatMessage.msg.file.path = read(cs, "file_path");
				notiOnChatMessage.msg.file.up_id = getLongColumn(cs, "file_up_id");
				notiOnChatMessage.msg.file.large_url = read(cs, "file_large_url");
				notiOnChatMessage.msg.file.large_size = getLongColumn(cs, "file_large_size");
				notiOnChatMessage.msg.file.isAttachLargeFile = toBoolean(getIntColumn(cs, "file_is_attch_largefile"));
				if (!isEmptyString(notiOnChatMessage.msg.file._id)) {
					notiOnChatMessage.msg.file.down_id = getDownloadId(notiOnChatMessage.msg.file._id);
					// A negative down_id means no download is registered for this file, so there
					// is no status to query.
					if (notiOnChatMessage.msg.file.down_id > -1) {
						FileDownloader.Status status = FileDownloader.getStatus(notiOnChatMessage.msg.file.down_id);
						if (status != null) {
							notiOnChatMessage.msg.file.downBytes = status.downBytes;
							notiOnChatMessage.msg.transferred = status.downBytes;
							// The float cast avoids integer division. Example: 512 of 2048 bytes
							// gives 512/2048*100 = 25.0. The totalBytes check keeps an unknown
							// size at 0 instead of dividing by zero.
							notiOnChatMessage.msg.progress = status.totalBytes > 0 ? (float) status.downBytes / status.totalBytes * 100 : 0;
						}
					}
				}
			}

			// readMap returns null when the row holds no map, so msg.map is null for plain
			// messages.
			notiOnChatMessage.msg.map = readMap(cs);
			if (notiOnChatMessage.msg.style != null) {
				notiOnChatMessage.msg.style.category = read(cs, "style_category");
				notiOnChatMessage.msg.style.title = read(cs, "style_title");
			}
			if (notiOnChatMessage.msg.sys != null) {
				notiOnChatMessage.msg.sys.event = read(cs, "sys_msg_event");
				notiOnChatMessage.msg.sys.inviter_id = read(cs, "sys_msg_inviter_id");
				// Member ids are stored as one comma-joined string.
				notiOnChatMessage.msg.sys.members = parseCommaList(read(cs, "sys_msg_members"));
			}
		}
		// Bomb and compression fields live on the message itself, so they are read even when msg
		// is null.
		notiOnChatMessage.setBombTime(getLongColumn(cs, "msg_bomb_time"));
		notiOnChatMessage.setBombStatus((getIntColumn(cs, "msg_bomb_status")));

		notiOnChatMessage.setCompressionStatus((getIntColumn(cs, "compression_status")));
		notiOnChatMessage.setCompressionFilePath((read(cs, "compression_file_path")));

		if (notiOnChatMessage.meta != null) {
			notiOnChatMessage.meta.emergency = toBoolean(getIntColumn(cs,
					"meta_emergency"));
		}
		notiOnChatMessage.state = getIntColumn(cs, "state");
		// a message that already has a server chat id counts as sent
		if (!isEmptyString(notiOnChatMessage.chat_id)) {
			notiOnChatMessage.state = 1;
		}
		notiOnChatMessage.deleted = toBoolean(getIntColumn(cs, "deleted"));
		notiOnChatMessage.un_read_members = parseCommaList(read(cs,
				"un_read_members"));
		notiOnChatMessage.un_read = getIntColumn(cs, "un_read");
		notiOnChatMessage.reg_dt = read(cs, "reg_dt");
		// reg_dt is stored in UTC. dateTime and timeStamp hold the local conversion used for
		// display and sorting.
		notiOnChatMessage.dateTime = DateUtil.convertUtcToLocalDateTime(notiOnChatMessage.reg_dt);
		notiOnChatMessage.timeStamp = notiOnChatMessage.dateTime.getTime();
		notiOnChatMessage.preview_url = read(cs, "preview_url");
		// Always a fresh list, so files from earlier reads never carry over. Messages with a
		// chat_id take files from the chat file table. Unsent ones match their temporary files by
		// req_no, which is the same rule that sets state above.
		notiOnChatMessage.msg.files = new ArrayList<>();
		if (!isEmptyString(notiOnChatMessage.chat_id)) {
			notiOnChatMessage.msg.files.addAll(ChatFileDB.getInstance().getChatFiles(
							notiOnChatMessage.chat_id));
		} else {
			notiOnChatMessage.msg.files.addAll(ChatFileDB.getInstance().getChatFileTemps(
					notiOnChatMessage.req_no));
		}

		return notiOnChatMessage;
	}

     /**
      * Mileage is stored as text. An empty or null value reads as 0, while non-numeric text throws
      * NumberFormatException.
      */
     private Employee readEmployee(Cursor cursor) {
          Employee employee = new Employee();
          employee._id = readString(cursor, "employee_id");
          employee.company_id = readString(cursor, "company_id");
          employee.chapter_id = readString(cursor, "chapter_id");
          employee.name = readString(cursor, "name");
          employee.lower_name = readString(cursor, "lower_name");
          employee.mobi_phone = readString(cursor, "mobi_phone");
          employee.mobi_e164 = readString(cursor, "mobi_e164");
          String strMileage = readString(cursor, "mileage");
          employee.mileage = isEmptyString(strMileage) ? 0 : Integer.parseInt(strMileage);
          employee.memo = readString(cursor, "memo");
          employee.reg_state = getIntColumn(cursor, "reg_state");
          employee.register_id = readString(cursor, "register_id");
          employee.register_name = readString(cursor, "register_name");
          employee.update_dt = readString(cursor, "update_dt");
          employee.updater_id = readString(cursor, "updater_id");
          employee.updater_name = readString(cursor, "updater_name");

          return employee;
     }

     private ContentValues employeeToValues(Employee employee) {
          ContentValues values = new ContentValues();
          values.put("employee_id", employee._id);
          values.put("company_id", employee.company_id);
          values.put("chapter_id", employee.chapter_id);
          values.put("name", employee.name);
          values.put("lower_name", employee.lower_name);
          values.put("mobi_phone", employee.mobi_phone);
          values.put("mobi_e164", employee.mobi_e164);
          // Mileage is stored as text, for example 1500 becomes "1500", and readEmployee parses it
          // back. A null mileage leaves the column out of the values rather than writing NULL.
          if (employee.mileage != null)
               values.put("mileage", employee.mileage.toString());
          values.put("memo", employee.memo);
          values.put("reg_state", employee.reg_state);
          values.put("register_id", employee.register_id);
          values.put("register_name", employee.register_name);
          values.put("update_dt", employee.update_dt);
          values.put("updater_id", employee.updater_id);
          values.put("updater_name", employee.updater_name);

          return values;
     }


     /**
      * Charge and Use are always present on the result. An empty or null charge_value, use_value
      * or remainder reads as 0, while non-numeric text throws NumberFormatException.
      */
     private UsageMileageLog readUsageMileageLog(Cursor cursor) {
          UsageMileageLog obj = new UsageMileageLog();

          obj._id = readString(cursor, "usage_mileage_log_id");
          obj.account_id= readString(cursor, "account_id");
          obj.type= readString(cursor, "type");

          if (obj.charge == null)
               obj.charge = new Charge();

          String strVal = readString(cursor, "charge_value");
          obj.charge.value= isEmptyString(strVal) ? 0 : Integer.parseInt(strVal);
          obj.charge.ref_id = readString(cursor, "charge_ref_id");

          if (obj.use == null)
               obj.use = new Use();

          strVal = readString(cursor, "use_value");
          obj.use.value = isEmptyString(strVal) ? 0 : Integer.parseInt(strVal);
          obj.use.ref_id = readString(cursor, "use_ref_id");

          strVal = readString(cursor, "remainder");
          obj.remainder = isEmptyString(strVal) ? 0 : Integer.parseInt(strVal);
          obj.reg_dt = readString(cursor, "reg_dt");

          return obj;
     }

     /**
      * A null charge or use, or a null field inside them, leaves those columns out of the values
      * entirely. Numbers are written as decimal text.
      */
     private ContentValues usageMileageLogToValues(UsageMileageLog obj) {
          ContentValues values = new ContentValues();

          values.put("usage_mileage_log_id", obj._id);
          values.put("account_id", obj.account_id);
          values.put("type", obj.type);
          if (obj.charge != null) {
               if (obj.charge.value != null)
                    values.put("charge_value", obj.charge.value.toString());
               if (obj.charge.ref_id != null)
                    values.put("charge_ref_id", obj.charge.ref_id);
          }

          if (obj.use != null) {
               if (obj.use.value != null)
                    values.put("use_value", obj.use.value.toString());
               if (obj.use.ref_id != null)
                    values.put("use_ref_id", obj.use.ref_id);
          }

          if (obj.remainder != null)
               values.put("remainder", obj.remainder.toString());
          values.put("reg_dt", obj.reg_dt);

          return values;
     }



     private ExtendCar readExtendCar(Cursor cursor) {
          ExtendCar obj = new ExtendCar();

          obj._id = readString(cursor, "extend_car_id");
          obj.group_id = readString(cursor, "group_id");
          obj.account_id = readString(cursor, "account_id");
          obj.state = readString(cursor, "state");
          obj.car_num = readString(cursor, "car_num");
          obj.car_4digit = readString(cursor, "car_4digit");
          obj.recv_phone_e164 = readString(cursor, "recv_phone_e164");
          obj.safe_phone_e164 = readString(cursor, "safe_phone_e164");
          obj.update_dt = readString(cursor, "update_dt");
          obj.reg_dt = readString(cursor, "reg_dt");

          return obj;
     }

     private ContentValues extendCarToValues(ExtendCar obj) {
          ContentValues values = new ContentValues();
          values.put("extend_car_id", obj._id);
          values.put("group_id", obj.group_id);
          values.put("account_id", obj.account_id);
          values.put("state", obj.state);
          values.put("car_num", obj.car_num);
          values.put("car_4digit", obj.car_4digit);
          values.put("recv_phone_e164", obj.recv_phone_e164);
          values.put("safe_phone_e164", obj.safe_phone_e164);
          values.put("update_dt", obj.update_dt);
          values.put("reg_dt", obj.reg_dt);

          return values;
     }


     /**
      * The area id comes from the caller, not from the Driver, so the same driver can be written
      * under several areas.
      */
     private ContentValues driverToValues(String areaID, Driver obj) {
          ContentValues values = new ContentValues();
          values.put("oidriver_area_id", areaID);
          values.put("phone_e164", obj.phone_e164);
          values.put("name", obj.name);

          return values;
     }



     /**
      * As with the other numeric fields, an empty or null value (a row saved without one) reads
      * as 0; other non-numeric text makes Integer.parseInt throw NumberFormatException.
      */
     private Exchange readExchange(Cursor cursor) {
          Exchange obj = new Exchange();

          obj._id = readString(cursor, "exchange_id");
          obj.type = readString(cursor, "type");
          obj.requester_id = readString(cursor, "requester_id");
          obj.requester_name = readString(cursor, "requester_name");
          obj.mobi_e164 = readString(cursor, "mobi_e164");
          String value = readString(cursor, "value");
          obj.value = isEmptyString(value) ? 0 : Integer.parseInt(value);

          if (obj.bank == null)
               obj.bank = new Bank();
          obj.bank.num = readString(cursor, "bank_num");
          obj.bank.name = readString(cursor, "bank_name");
          obj.bank.account_name = readString(cursor, "bank_account_name");

          obj.state = readString(cursor, "state");
          obj.reason = readString(cursor, "reason");
          obj.changer_id = readString(cursor, "changer_id");
          obj.changer_name = readString(cursor, "changer_name");
          obj.update_dt = readString(cursor, "update_dt");
          obj.reg_dt = readString(cursor, "reg_dt");

          return obj;
     }

     private ContentValues exchangeToValues(Exchange obj) {
          ContentValues values = new ContentValues();

          values.put("exchange_id", obj._id);
          values.put("type", obj.type);
          values.put("requester_id", obj.requester_id);
          values.put("requester_name", obj.requester_name);
          values.put("mobi_e164", obj.mobi_e164);
          // The value is stored as an integer here, while mileage and the usage log values are
          // stored as text.
          if (obj.value != null)
               values.put("value", obj.value.intValue());
          // Bank columns are written only when a bank is attached, so a missing bank leaves them
          // out of the values.
          if (obj.bank != null) {
               values.put("bank_num", obj.bank.num);
               values.put("bank_name", obj.bank.name);
               values.put("bank_account_name", obj.bank.account_name);
          }
          values.put("state", obj.state);
          values.put("reason", obj.reason);
          values.put("changer_id", obj.changer_id);
          values.put("changer_name", obj.changer_name);
          values.put("update_dt", obj.update_dt);
          values.put("reg_dt", obj.reg_dt);

          return values;
     }

     /**
      * The column names carry an emoticon_ prefix, so the cursor must select them under these
      * exact names.
      */
     private Emoticon readEmoticon(Cursor cursor) {
          Emoticon obj = new Emoticon();

          obj._id = readString(cursor, "emoticon_id");
          obj.tag = readString(cursor, "emoticon_tag");
          obj.xh_url = readString(cursor, "emoticon_xh_url");
          obj.xhx2_url = readString(cursor, "emoticon_xhx2_url");
          obj.xhx3_url = readString(cursor, "emoticon_xhx3_url");
          obj.update_dt = readString(cursor, "emoticon_update_dt");

          return obj;
     }


     private UrlPreview readUrlPreview(Cursor cursor) {
          UrlPreview obj = new UrlPreview();

          obj.id = readString(cursor, "url_id");
          obj.url = readString(cursor, "url");
          obj.type = readString(cursor, "type");
          obj.title = readString(cursor, "title");
          obj.img_url = readString(cursor, "image_url");
          obj.description = readString(cursor, "description");
          obj.site_name = readString(cursor, "site_name");
          obj.updated_time = readString(cursor, "updated_time");
          obj.reg_dt = readString(cursor, "reg_dt");

          // These flags are not stored in a column; every preview read from a row is marked done
          // and successful.
          obj.is_done = true;
          obj.is_succ = true;

          return obj;
     }

     /**
      * Photo columns are read only when obj.photo is already non-null; no Photo is created here.
      * Each row also triggers a separate getChildrensSub lookup for its children.
      */
     private Department readDepartment2(Cursor cursor) {
          Department obj = new Department();

          obj._id = readString(cursor, "department_id");
          obj.group_id = readString(cursor, "group_id");
          obj.creator_id = readString(cursor, "creator_id");
          obj.name = readString(cursor, "name");
          obj.lower_name = readString(cursor, "lower_name");
          if (obj.photo != null) {
               obj.photo.url = readString(cursor, "photo_url");
               obj.photo.thumb_url = readString(cursor, "photo_thumb_url");
               obj.photo.width = getIntColumn(cursor, "photo_width");
               obj.photo.height = getIntColumn(cursor, "photo_height");
               obj.photo.thumb_width = getIntColumn(cursor, "photo_thumb_width");
               obj.photo.thumb_height = getIntColumn(cursor, "photo_thumb_height");
               obj.photo.pattern_name = readString(cursor, "photo_pattern_name");
               obj.photo.large_url = readString(cursor, "photo_large_url");
               obj.photo.large_size = getLongColumn(cursor, "photo_large_size");
          }
          obj.desc = readString(cursor, "desc");
          // isPrivate and deleted are stored as integers and turned back into booleans.
          obj.isPrivate = toBoolean(getIntColumn(cursor, "isPrivate"));
          obj.root_id = readString(cursor, "root_id");
          obj.parent_id = readString(cursor, "parent_id");
          obj.children = getChildrensSub(obj._id);
          obj.order = getIntColumn(cursor, "_order");
          obj.reg_dt = readString(cursor, "reg_dt");
          obj.update_dt = readString(cursor, "update_dt");
          obj.deleted = toBoolean(getIntColumn(cursor, "deleted"));
          obj.group_user_count = readString(cursor, "group_user_count");


          return obj;
     }


     private UserUsageHistory readUserUsageHistory(Cursor cursor) {
          UserUsageHistory obj = new UserUsageHistory();

          obj.group_id = readString(cursor, "group_id");
          obj.date = readString(cursor, "date");
          obj.date_of_day= readString(cursor, "date_of_day");
          obj.reg_dt= readString(cursor, "reg_dt");
          obj.view_time= getIntColumn(cursor, "view_time");

          return obj;
     }


     // Returns the stored download id for a file, or -1 if there is none.
     private long getDownloadId(String file_id) {
          if (dbHelper == null) {
               return -1;
          }
          Cursor cursor = null;
          long id = -1;

          try {
               String sql = "select download_id from download_file_info where file_id = ?";
               // String.valueOf turns a null file_id into the text "null", which is then bound as
               // the argument.
               cursor = dbHelper.select(sql, new String[]{String.valueOf(file_id)});

               // Only the first matching row is used, and any later duplicates for the same
               // file_id are ignored.
               if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getLong(cursor.getColumnIndex("download_id"));
               }
          } finally {
               // The cursor is closed even when the query or read throws.
               closeCursor(cursor);
          }

          return id;
     }

     /**
      * The key must be a column in the cursor's projection.
      */
     private double readDouble(Cursor cursor, String key) {
          return cursor.getDouble(cursor.getColumnIndex(key));
     }

     private float readFloat(Cursor cursor, String key) {
          return cursor.getFloat(cursor.getColumnIndex(key));
     }

     /**
      * Returns the helper held by the shared instance from getInstance().
      */
     public static SQLiteHelper sqlHelper(){
          return getInstance().dbHelper;
     }

     private boolean isEmptyString(String value) {
          return TextUtils.isEmpty(value);
     }

     /**
      * A null or empty list returns false. Each item must be non-null, and a null value never
      * matches because String.equals(null) is false.
      */
     private boolean containsString(List<String> model, String value) {
          if (model != null && !model.isEmpty())
          {
               for (String item:model) {
                    if (item.equals(value))
                         return true;
               }
          }

          return false;
     }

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
            GroupUser group_user = group.group_user;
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
    public boolean DeletedGroupUsers(String groupId) {
        boolean deleted = false;

        SQLiteHelper dbHelper = this.dbHelper;
        if (dbHelper != null && !isEmptyString(groupId) &&
                dbHelper.delete("group_user",
                        " group_id =?", new String[]{groupId}, true) > 0) {
            deleted = true;
        }
        return deleted;
    }

    /**
     * Replaces rather than merges. Every stored car for the group is removed first, so a null or
     * empty list leaves the group with none. The flag transaction is passed unchanged to each
     * insert. The delete and the inserts are separate calls, and they are only atomic if the
     * caller wraps them in a transaction.
     */
    public void addExtendCars(String group_id, List<ExtendCar> extendCars, boolean transaction) {
        deleteExntedCars(group_id);

        if (extendCars != null && !extendCars.isEmpty()) {
            for (ExtendCar ext : extendCars) {
                insertExtendCar(ext, transaction);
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
            String item = list.get(i);
            if (!TextUtils.isEmpty(item)) {
                sb.append(item);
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
    public int delete(String table, String whereClause, String[] whereArgs) {
        int count = 0;
        SQLiteHelper dbHelper = this.dbHelper;
        if (dbHelper != null) {
            count = dbHelper.delete(table, whereClause, whereArgs);
        }
        return count;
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

    public boolean deleteBoardAdmin(String groupId, String boardId) {
        if (dbHelper == null)
            return false;

        String table = "board_admin";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        sb.append("and board_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                groupId,
                boardId
        };
        int affected = dbHelper.delete(table, where, whereArgs, true);

        // Only the given board's admin row is removed. deleteBoardAdmins clears the whole group.
        return affected > 0;
    }

    public boolean deleteBoardAdmins(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "board_admin";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                groupId
        };
        // Matches every board_admin row of the group. Called from deleteBoards only after board
        // rows were removed.
        int affected = dbHelper.delete(table, where, whereArgs, true);

        return affected > 0;
    }

    public boolean deleteBoardShare(String groupId, String boardId) {
        if (dbHelper == null)
            return false;

        String table = "board_share";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        sb.append("and board_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                groupId,
                boardId
        };
        int affected = dbHelper.delete(table, where, whereArgs, true);

        return affected > 0;
    }

    public boolean deleteBoardShares(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "board_share";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                groupId
        };
        int affected = dbHelper.delete(table, where, whereArgs, true);

        return affected > 0;
    }

    public boolean deleteBoardSyncDate(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "board_sync_dt";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                groupId
        };
        int affected = dbHelper.delete(table, where, whereArgs, true);

        return affected > 0;
    }

    public boolean deleteBoards(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "board";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                groupId
        };
        int affected = dbHelper.delete(table, where, whereArgs, true);
        // If the group has no board rows, this returns before touching shares, admins and the sync
        // date, so those rows stay.
        if (affected <= 0) {
            return false;
        }

        this.deleteBoardShares(groupId);
        this.deleteBoardAdmins(groupId);
        // Runs only after at least one board row was deleted.
        this.deleteBoardSyncDate(groupId);

        return true;
    }

    public boolean deleteBombChatMessage(String roomId, String chatId, boolean fireEvent) {
        if (dbHelper == null)
            return false;

        if(TextUtils.isEmpty(roomId))
            return false;

        // The row is kept and only its txt column is set to "", so the message stays in chat_msg
        // with no text. No chatId check is made, and false is returned when roomId is empty or no
        // row matched.
        ContentValues values = new ContentValues();
        values.put("txt", "");

        String table = "chat_msg";
        StringBuffer sb = new StringBuffer();
        sb.append("room_id =? ");
        sb.append("and chat_id =?");
        String where = sb.toString();
        String[] whereArgs = {
                roomId,
                chatId
        };

        // fireEvent is passed straight through to the update.
        int affected = dbHelper.update(table, values, where, whereArgs, fireEvent);
        if (affected <= 0) {
            return false;
        }

        return true;
    }

    public void deleteBombChatMessages(String groupId, String roomId, List<String> chatIds) {
        if(TextUtils.isEmpty(roomId))
            return;

        if (chatIds == null || chatIds.isEmpty())
            return;

        for (String chatId : chatIds) {
            // Always passes -1 as reqNo, which deleteChatMessage ignores whenever chatId is
            // non-empty. These ids are not filtered for empties the way deleteChatMessages filters
            // them, so an empty id takes the req_no branch with -1.
            this.deleteChatMessage(groupId, roomId, -1, chatId);
        }
    }

    public boolean deleteCategorys(String groupId, String partyId) {
        if (dbHelper == null)
            return false;

        String table = "category";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        sb.append("and party_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                this.orDefaultId(groupId),
                this.nullToEmpty2(partyId)
        };
        // This delete and the board-related ones use a different helper overload: board deletes
        // pass true as a fourth argument, and this one passes none.
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public boolean deleteCert(String accountId) {
        if (dbHelper == null)
            return false;

        // Returns false on an empty accountId so the filter never runs with it.
        if (this.isEmptyString(accountId))
            return false;

        int affected = dbHelper.delete("cert", " account_id =? ", new String[]{
                accountId
        }, true);

        return affected > 0;
    }

    public boolean deleteChatButtons(String roomId, String chatId) {
        if (dbHelper == null)
            return false;

        String table = "chat_button";
        StringBuffer sb = new StringBuffer();
        sb.append("room_id =? ");
        sb.append("and chat_id =?");
        String where = sb.toString();
        String[] whereArgs = {
                roomId,
                chatId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    // roomId 가 비어 있으면 그룹 전체의 버튼을 삭제한다.
    public boolean deleteChatButtonsAll(String groupId, String roomId) {
        if (dbHelper == null)
            return false;

        String table = "chat_button";
        StringBuffer sb = new StringBuffer();
        // The room filter applies only when both ids are non-empty. If either is empty, only
        // group_id is matched, so a set roomId with an empty groupId still clears every button row
        // whose group_id is that empty value.
        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(roomId)) {
            sb.append("group_id =? ");
            sb.append("and room_id =? ");
            String where = sb.toString();
            String[] whereArgs = {
                    groupId,
                    roomId
            };
            int affected = dbHelper.delete(table, where, whereArgs);
            return affected > 0;
        } else {
            sb.append("group_id =? ");
            String where = sb.toString();
            String[] whereArgs = {
                    groupId
            };
            int affected = dbHelper.delete(table, where, whereArgs);
            return affected > 0;
        }
    }

    // chatId 가 비어 있으면 reqNo 로 삭제한다.
    public boolean deleteChatMessage(String groupId, String roomId, long reqNo, String chatId) {
        if (dbHelper == null)
            return false;

        // Without a chatId the message is found by its request number, and only temp files are
        // removed. Buttons and polls are keyed by chat_id, so they are left alone on this path.
        if (TextUtils.isEmpty(chatId)) {
            ChatFileDB.getInstance().deleteChatFileTemps(reqNo);
            String table = "chat_msg";
            StringBuffer sb = new StringBuffer();
            sb.append("group_id =? ");
            sb.append("and room_id =? ");
            sb.append("and req_no =?");
            String where = sb.toString();
            String[] whereArgs = {
                    orDefaultId(groupId),
                    roomId,
                    Long.toString(reqNo)
            };
            int affected = dbHelper.delete(table, where, whereArgs);
            return affected > 0;
        }

        // Files, buttons and the poll are removed before the message row and do not depend on its
        // result, so they go even when no chat_msg row matches. The return value reflects chat_msg
        // alone.
        ChatFileDB.getInstance().deleteChatFiles(chatId);
        this.deleteChatButtons(roomId, chatId);
        this.deleteChatPoll(groupId, roomId, chatId);

        String table = "chat_msg";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        sb.append("and room_id =? ");
        sb.append("and chat_id =?");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId,
                chatId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public boolean deleteChatMessageAll(String groupId, String roomId) {
        if (dbHelper == null)
            return false;

        String table = "chat_msg";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id=? ");
        sb.append("and room_id =?");

        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId
        };

        // The file call gets the raw groupId, while the chat_msg filter uses orDefaultId(groupId).
        ChatFileDB.getInstance().deleteChatFiles(groupId, roomId);
        this.deleteChatButtonsAll(groupId, roomId);
        this.deleteChatPoll(groupId, roomId);
        int affected = dbHelper.delete(table, where, whereArgs);
        return affected > 0;
    }

    // 삭제할 chatId 리스트를 받아서 처리한다.
    public void deleteChatMessages(String groupId, String roomId, List<String> chatIds) {
        if (chatIds == null || chatIds.isEmpty()) {
            return;
        }

        for (int i = 0; i < chatIds.size(); i++) {
            String chatId = chatIds.get(i);
            // Empty ids are skipped so that deleteChatMessage never falls into its req_no branch
            // with -1.
            if (!TextUtils.isEmpty(chatId)) {
                this.deleteChatMessage(groupId, roomId, -1, chatId);
            }
        }
    }

    public boolean deleteChatMessages(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "chat_msg";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id=? ");

        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId)
        };

        ChatFileDB.getInstance().deleteChatFiles(groupId, null);
        // Passing "" forces deleteChatButtonsAll into its group-wide branch.
        this.deleteChatButtonsAll(groupId, "");
        this.deleteChatPoll(groupId);

        int affected = dbHelper.delete(table, where, whereArgs);
        return affected > 0;
    }

    public boolean deleteChatPoll(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "chat_poll";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =?");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId)
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }


        // Items and winners are removed only when poll rows were deleted. Orphaned item or winner
        // rows for a group with no poll left are not cleared by this method.
        if (result) {
            deleteChatPollItem(groupId);
            deleteChatWinnerItem(groupId);
        }

        return result;
    }

    public boolean deleteChatPoll(String groupId, String roomId) {
        if (dbHelper == null)
            return false;

        String table = "chat_poll";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        sb.append("and room_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }


        // Same rule as the group-wide overload: child rows are removed only when this room had
        // poll rows.
        if (result) {
            deleteChatPollItem(groupId, roomId);
            deleteChatWinnerItem(groupId, roomId);
        }

        return result;
    }

    public boolean deleteChatPoll(String groupId, String roomId, String chatId) {
        if (dbHelper == null)
            return false;

        String table = "chat_poll";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        sb.append("and room_id =? ");
        sb.append("and chat_id =?");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId,
                chatId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }


        // Same rule: child rows for this chat are removed only when its poll row existed.
        if (result) {
            deleteChatPollItem(groupId, roomId, chatId);
            deleteChatWinnerItem(groupId, roomId, chatId);
        }

        return result;
    }

    public boolean deleteChatPollItem(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "chat_poll_item";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId)
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }

        return result;
    }

    public boolean deleteChatPollItem(String groupId, String roomId) {
        if (dbHelper == null)
            return false;

        String table = "chat_poll_item";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        sb.append("and room_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }

        return result;
    }

    public boolean deleteChatPollItem(String groupId, String roomId, String chatId) {
        if (dbHelper == null)
            return false;

        String table = "chat_poll_item";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        sb.append("and room_id =? ");
        sb.append("and chat_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId,
                chatId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }

        return result;
    }

    public boolean deleteChatPollItem(String groupId, String roomId, String chatId, String pollId) {
        if (dbHelper == null)
            return false;

        String table = "chat_poll_item";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        sb.append("and room_id =? ");
        sb.append("and chat_id =? ");
        sb.append("and poll_id =?");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId,
                chatId,
                pollId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }

        return result;
    }

    public boolean deleteChatSyncDate(String groupId, String roomId) {
        if (dbHelper == null)
            return false;

        if (TextUtils.isEmpty(roomId))
            return false;

        String table = "chat_sync_date";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        sb.append("and room_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public boolean deleteChatSyncDates(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "chat_sync_date";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId)
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public boolean deleteChatWinnerItem(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "chat_winner_item";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId)
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }

        return result;
    }

    public boolean deleteChatWinnerItem(String groupId, String roomId) {
        if (dbHelper == null)
            return false;

        String table = "chat_winner_item";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        sb.append("and room_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }

        return result;
    }

    public boolean deleteChatWinnerItem(String groupId, String roomId, String chatId) {
        if (dbHelper == null)
            return false;

        String table = "chat_winner_item";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        sb.append("and room_id =? ");
        sb.append("and chat_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId,
                chatId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }

        return result;
    }

    public boolean deleteChatWinnerItem(String groupId, String roomId, String chatId, String pollId) {
        if (dbHelper == null)
            return false;

        String table = "chat_winner_item";
        StringBuffer sb = new StringBuffer();
        sb.append("group_id =? ");
        sb.append("and room_id =? ");
        sb.append("and chat_id =? ");
        sb.append("and poll_id =?");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId,
                chatId,
                pollId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        boolean result = false;
        if (affected > 0) {
            result = true;
        }

        return result;
    }

    public void deleteChatroom(String groupId, String roomId) {
        if (dbHelper == null)
            return;

        String table = "chatroom";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        sb.append("and room_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId
        };
        // The chatroom row is deleted first and its result is ignored. Every dependent delete
        // below runs whether or not a chatroom row existed, and the method reports nothing.
        dbHelper.delete(table, where, whereArgs, true);
        this.deleteChatroomLastChat(groupId, roomId);
        this.deleteChatroomMemberAll(groupId, roomId);
        this.deleteChatMessageAll(groupId, roomId);
        this.deleteLastChatId(groupId, roomId);
        // deleteChatSyncDate and deleteChatroomMemberAll return without deleting when roomId is
        // empty, so an empty roomId leaves those rows in place.
        this.deleteChatSyncDate(groupId, roomId);
        // groupId is used here as given, without orDefaultId, unlike the other deletes in this
        // cascade.
        this.deleteChatroomPolls(groupId, roomId);
    }

    public boolean deleteChatroomLastChat(String groupId, String roomId) {
        if (dbHelper == null)
            return false;

        String table = "chatroom_lastchat";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        sb.append("and room_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId
        };
        int affected = dbHelper.delete(table, where, whereArgs, true);

        return affected > 0;
    }

    public boolean deleteChatroomLastChats(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "chatroom_lastchat";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId)
        };
        int affected = dbHelper.delete(table, where, whereArgs, true);

        return affected > 0;
    }

    // 채팅방 멤버 삭제 (퇴장)
    public boolean deleteChatroomMember(String groupId, String roomId, String groupUserId) {
        // Returns false without touching the database when no member list comes back. Unlike its
        // neighbours, this method has no dbHelper check.
        List<String> memberList = this.getChatMemebers(roomId, groupId);
        if (memberList == null)
            return false;

        for (int i = memberList.size() - 1; i >= 0; i--) {
            // The loop runs from the end and stops at the first match, so only the last occurrence
            // of groupUserId is removed. A null groupUserId throws here.
            String member = memberList.get(i);
            if (groupUserId.equals(member)) {
                memberList.remove(i);
                break;
            }
        }

        // The list is handed back even when groupUserId was not found, so the stored members are
        // written again unchanged. The result is whatever insertChatroomMember returns.
        return this.insertChatroomMember(groupId, roomId, memberList, null, true);
    }

    public boolean deleteChatroomMemberAll(String groupId, String roomId) {
        if (dbHelper == null)
            return false;

        if (TextUtils.isEmpty(roomId))
            return false;

        String table = "chatroom_member";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        sb.append("and room_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId),
                roomId
        };
        int affected = dbHelper.delete(table, where, whereArgs, true);

        return affected > 0;
    }

    public boolean deleteChatroomMembers(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "chatroom_member";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId)
        };
        int affected = dbHelper.delete(table, where, whereArgs, true);

        return affected > 0;
    }

    public boolean deleteChatroomPolls(String groupId) {
        String table = "chatroom_poll";
        String where = " group_id = ? ";
        // groupId is bound as given, without orDefaultId.
        String[] whereArgs = {groupId};
        return dbHelper.delete(table, where, whereArgs) > 0;
    }

    public boolean deleteChatroomPolls(String groupId, String roomId) {
        String table = "chatroom_poll";
        String where = " group_id = ? and room_id = ? ";
        // Both ids are bound as given, without orDefaultId and without a dbHelper check.
        String[] whereArgs = {groupId, roomId};
        return dbHelper.delete(table, where, whereArgs) > 0;
    }

    public boolean deleteChatroomSyncDate(String groupId) {
        if (dbHelper == null)
            return false;

        if (TextUtils.isEmpty(groupId))
            return false;

        String table = "chatroom_sync_date";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                groupId
        };
        int affected = dbHelper.delete(table, where, whereArgs, true);

        return affected > 0;
    }

    public void deleteChatrooms(String groupId) {
        if (dbHelper == null)
            return;

        String table = "chatroom";
        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId)
        };
        // Result ignored. All per-group dependent tables are cleared after it regardless of how
        // many chatrooms matched.
        dbHelper.delete(table, where, whereArgs, true);

        // Returns early on an empty groupId, while the other calls below still run.
        this.deleteChatroomSyncDate(groupId);
        this.deleteChatroomLastChats(groupId);
        this.deleteChatroomMembers(groupId);
        this.deleteChatMessages(groupId);
        this.deleteLastChatIds(groupId);
        this.deleteChatSyncDates(groupId);
        this.deleteChatroomPolls(groupId);
    }

    public boolean deleteDelLastChatId() {
        String table = "del_last_chat_id";
        // No filter and no dbHelper check: every row of del_last_chat_id is removed.
        int affected = dbHelper.delete(table, null, null);
        return affected > 0;
    }

    public boolean deleteDelLastChatId(String groupId) {
        String table = "del_last_chat_id";
        String where = "group_id = ? ";
        String[] whereArgs = {
                groupId
        };
        int affected = dbHelper.delete(table, where, whereArgs);
        return affected > 0;
    }

    public boolean deleteDelLastChatId(String groupId, String roomId) {
        String table = "del_last_chat_id";
        String where = "group_id = ? and room_id = ?";
        String[] whereArgs = {
                groupId,
                roomId
        };
        int affected = dbHelper.delete(table, where, whereArgs);
        return affected > 0;
    }

    public boolean deleteDownloadFile(long downLoadId) {
        if (dbHelper == null)
            return false;

        String table = "download_file_info";
        String where = "download_id = ?";
        String[] whereArgs = {
                "" + downLoadId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public boolean deleteDownloadFile(String fileId) {
        if (dbHelper == null)
            return false;

        if (TextUtils.isEmpty(fileId))
            return false;

        String table = "download_file_info";
        String where = "file_id = ?";
        String[] whereArgs = {
                fileId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public boolean deleteDrivers() {
        if (dbHelper == null)
            return false;

        int affected = dbHelper.delete("driver", null, null);

        return affected > 0;
    }

    public boolean deleteDrivers(String driverAreaId) {
        if (dbHelper == null)
            return false;

        // Without an area id filter, use deleteDrivers() to clear the whole table.
        int affected = dbHelper.delete("driver", " oidriver_area_id = ? ", new String[]{
                driverAreaId
        });

        return affected > 0;
    }

    public boolean deleteEmoticon(String emoticonId) {
        if (dbHelper == null)
            return false;

        if (this.isEmptyString(emoticonId))
            return false;

        int affected = dbHelper.delete("emoticon", " emoticon_id =? ", new String[]{
                emoticonId
        }, true);

        return affected > 0;
    }

    public boolean deleteEmployee() {
        if (dbHelper == null)
            return false;

        int affected = dbHelper.delete("employee", null, null);

        return affected > 0;
    }

    public boolean deleteEmployee(String employeeId) {
        if (dbHelper == null)
            return false;

        int affected = dbHelper.delete("employee", " employee_id = ? ", new String[]{
                employeeId
        });

        return affected > 0;
    }

    public boolean deleteExchange() {
        if (dbHelper == null)
            return false;

        int affected = dbHelper.delete("exchange", null, null);

        return affected > 0;
    }

    public boolean deleteExchange(String exchangeId) {
        if (dbHelper == null)
            return false;

        int affected = dbHelper.delete("exchange", " exchange_id = ? ", new String[]{
                exchangeId
        });

        return affected > 0;
    }

    public boolean deleteExntedCars(String groupId) {
        String table = "extend_car";
        String where = "group_id = ? ";
        String[] whereArgs = {
                groupId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public boolean deleteExntedCars(String groupId, String accountId) {
        String table = "extend_car";
        String where = "group_id = ? and account_id = ?";
        String[] whereArgs = {
                groupId,
                accountId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public boolean deleteExtendCars() {
        String table = "extend_car";
        String where = null;
        String[] whereArgs = null;
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    // 그룹과 그룹에 속한 모든 데이터를 삭제한다.
    public boolean deleteGroup(String groupId) {
        if (dbHelper == null)
            return false;

        // An empty groupId deletes nothing at all, since no dependent table is touched.
        if (this.isEmptyString(groupId))
            return false;

        boolean result = false;
        int affected = dbHelper.delete("_group", " group_id =? ", new String[]{
                groupId
        });

        // The result reflects only the _group row. The dependent deletes below run even when no
        // group row existed.
        if (affected > 0) {
            result = true;
        }

        this.deleteGroupEmoticonPacks(groupId);
        this.deleteGroupSubTable("_group_sign_labels", groupId);
        // Also matches party_id, so only sync-date rows whose party_id equals nullToEmpty2("") are
        // removed.
        deleteGroupSyncDate(groupId, "");
        deleteGroupUserTotalCount(groupId);
        this.deleteGroupUsers(groupId);
        this.deleteGroupUserDepartments(groupId);
        this.deletedDepartment(groupId);
        this.deletedDepartmentSub(groupId);
        this.deletedDepartmentChildrenSub(groupId);
        this.deletedDepartmentChildrens(groupId);
        this.deleteGroupUserSyncDt(groupId);
        // Passing "" as the second id narrows several of these deletes to rows matching that
        // value, not to every row of the group.
        this.deleteNotices(groupId, "");
        this.deleteMessages(groupId, "");
        this.deleteSchedules(groupId, "");
        this.deleteTimelines(groupId, "");
        this.deleteChatrooms(groupId);
        // Categories are matched on party_id as well, using nullToEmpty2(""), so this does not
        // remove every category of the group.
        this.deleteCategorys(groupId, "");
        this.deleteBoards(groupId);
        this.deleteShowOrgs(groupId);
        this.deleteGroupShowDepartments(groupId);
        this.deleteGroupUsage(groupId);
        this.deleteGroupDataSenders(groupId);
        this.deletedSenders(groupId);
        this.deleteOicallLog(groupId);
        this.deleteOicallRegPhoneNumber(groupId);
        this.deleteOicallUsageDate(groupId);
        this.deleteOicallRepresentative(groupId);
        deleteGroupUserSyncDt(groupId);
        deletePartyNews(groupId, "");
        this.deletedLastDisplay(groupId);
        deleteHideMobi(groupId);
        deletedDepartmentName(groupId);
        deleteGroupPartyNewsSyncDt(groupId);
        deleteMap(groupId, "");
        deleteExntedCars(groupId);
        deleteDelLastChatId(groupId);

        return result;
    }

    public boolean deleteGroupDataSenders(String groupId) {
        if (dbHelper == null)
            return false;

        StringBuffer sb = new StringBuffer();
        sb.append(" group_id = ? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId)
        };
        int affected = dbHelper.delete("group_oicall_data", where, whereArgs);

        return affected > 0;
    }

    public void deleteGroupEmoticonPacks(String groupId) {
        if (dbHelper == null)
            return;

        // No result is returned. Callers cannot tell whether any pack row matched.
        dbHelper.delete("group_emoticon_packs", " group_id =? ", new String[]{
                groupId
        });
    }

    public boolean deleteGroupInvitations() {
        if (dbHelper == null)
            return false;

        // Removes every invitation except those whose group_id equals this fixed id. The trailing
        // true is the same flag that deleteGroupUser passes as fireEvent.
        int affected = dbHelper.delete("invitation", " group_id !=? ", new String[]{
                "000000010000010001000000"
        }, true);

        return affected > 0;
    }

    public void deleteGroupPartyNewsSyncDt(String groupId) {
        if (dbHelper == null)
            return;

        // Skips the delete on an empty groupId, even though orDefaultId is applied below.
        if (this.isEmptyString(groupId))
            return;

        dbHelper.delete("group_party_news_sync_dt", " group_id =? ", new String[]{
                orDefaultId(groupId)
        });
    }

    public boolean deleteGroupShowDepartments(String groupId) {
        if (dbHelper == null)
            return false;

        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        String where = sb.toString();
        String[] whereArgs = {
                orDefaultId(groupId)
        };

        // Clears the same table as deleteGroupUserDepartments, but binds orDefaultId(groupId)
        // instead of the raw id.
        int affected = dbHelper.delete("group_user_department", where, whereArgs);
        return affected > 0;
    }

    public boolean deleteGroupSubTable(String tableName, String groupId) {
        if (dbHelper == null)
            return false;

        if (this.isEmptyString(groupId))
            return false;

        // tableName goes into the call unbound, so it must be a fixed table name. Only the group
        // id is a placeholder.
        int affected = dbHelper.delete(tableName, " group_id =? ", new String[]{
                groupId
        });

        return affected > 0;
    }

    public boolean deleteGroupSubTableAll(String tableName) {
        if (dbHelper == null)
            return false;

        // No filter, so every row of tableName is removed.
        int affected = dbHelper.delete(tableName, null, null);

        return affected > 0;
    }

    public void deleteGroupSyncDate(String groupId, String departmentId) {
        if (dbHelper == null)
            return;

        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        sb.append("and party_id =? ");

        String where = sb.toString();
        String[] clause = {
                orDefaultId(groupId),
                nullToEmpty2(departmentId)
        };
        // Matches on both group and party. Pass the exact departmentId whose sync date should be
        // cleared.
        dbHelper.delete("party_group_sync_date", where, clause);
    }

    public boolean deleteGroupUsage(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "group_usage";
        String where = " group_id = ? ";
        String[] whereArgs = {
                orDefaultId(groupId)
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public boolean deleteGroupUser(String groupUserId, String groupId, boolean fireEvent) {
        if (dbHelper == null)
            return false;

        if (this.isEmptyString(groupUserId))
            return false;

        // Rows are matched by group as well as user, so the same groupUserId in another group is
        // kept. groupId itself is not checked for emptiness.
        int affected = dbHelper.delete("group_user", " group_id =? and group_user_id =? ", new String[]{
                groupId,
                groupUserId
        }, fireEvent);

        return affected > 0;
    }

    public void deleteGroupUserDepartmentId(String groupId, String result) {
        if (dbHelper == null)
            return;

        // The id arriving as result is matched against group_user_id.
        Debug.trace("+++++ insertDepartments result =>>> " + result);
        dbHelper.delete("group_user_department", " group_id = ? and group_user_id = ?", new String[]{
                groupId,
                result
        });
    }

    public void deleteGroupUserDepartments(String groupId) {
        if (dbHelper == null)
            return;

        // Raw groupId, without orDefaultId. Compare with deleteGroupShowDepartments.
        dbHelper.delete("group_user_department", " group_id = ? ", new String[]{groupId});
    }

    public boolean deleteGroupUserSyncDt(String groupId) {
        if (dbHelper == null)
            return false;

        if (this.isEmptyString(groupId))
            return false;

        int affected = dbHelper.delete("group_user_sync_dt", " group_id =? ", new String[]{
                groupId
        });

        return affected > 0;
    }

    public boolean deleteGroupUserTotalCount(String groupId) {
        if (dbHelper == null)
            return false;

        if (this.isEmptyString(groupId))
            return false;

        int affected = dbHelper.delete("group_department_user_total_count", " group_id =? ", new String[]{
                groupId
        }, true);

        return affected > 0;
    }

    public boolean deleteGroupUsers(String groupId) {
        if (dbHelper == null)
            return false;

        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");

        String where = sb.toString();
        String[] clause = {
                groupId
        };

        int affected = dbHelper.delete("group_user", where, clause);

        return affected > 0;
    }

    public boolean deleteGroupUsersNotAccount(String groupId, String accountId) {
        if (dbHelper == null)
            return false;

        StringBuffer sb = new StringBuffer();
        sb.append(" group_id =? ");
        // Keeps the rows of accountId and removes every other user of the group.
        sb.append("and account_id !=? ");

        String where = sb.toString();
        String[] clause = {
                groupId,
                accountId
        };

        int affected = dbHelper.delete("group_user", where, clause);

        return affected > 0;
    }

    public boolean deleteGroups() {
        if (dbHelper == null)
            return false;

        // Only sign labels and the _group table are cleared here. Unlike deleteGroup, no other
        // per-group table is touched.
        this.deleteGroupSubTableAll("_group_sign_labels");
        int affected = dbHelper.delete("_group", null, null);

        return affected > 0;
    }

    public boolean deleteHideMobi(String groupId) {
        if (dbHelper == null)
            return false;

        String table = "mobi_addr_hide";
        String where = " group_id = ? ";
        String[] whereArgs = {
                orDefaultId(groupId)
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public boolean deleteHolidayTable(String holidayTableId) {
        if (dbHelper == null)
            return false;

        String table = "holiday_table";
        String where = " holiday_table_id = ? ";
        String[] whereArgs = {
                holidayTableId
        };
        int affected = dbHelper.delete(table, where, whereArgs);

        return affected > 0;
    }

    public void deleteHolidayTableSyncDt() {
        if (dbHelper == null)
            return;

        String table = "holiday_table_sync_dt";
        String where = null;
        String[] whereArgs = null;
        dbHelper.delete(table, where, whereArgs);
    }

    public void deleteHolidayTables() {
        if (dbHelper == null)
            return;

        // The sync date is cleared together with the tables, so neither is left without the other.
        this.deleteHolidayTableSyncDt();

        String table = "holiday_table";
        String where = null;
        String[] whereArgs = null;
        dbHelper.delete(table, where, whereArgs);
    }

    public void deleteInvalidEmoticon(String emoticonTag) {
        if (dbHelper == null)
            return;

        dbHelper.delete("invalid_emoticon", "emoticon_tag =? ", new String[]{
                emoticonTag
        });
    }

    public void deleteInvalidEmoticons() {
        if (dbHelper == null)
            return;

        dbHelper.delete("invalid_emoticon", null, null);
    }

    public boolean deleteInvitation(String invitationId) {

        if (dbHelper == null) {

            return false;

        }

        if (isEmptyString(invitationId)) {

            return false;

        }

        String where = " invitation_id =?  ";

        int count = dbHelper.delete("invitation" , where , new String[] { invitationId } , false);

        return count > 0;

    }

    public boolean deleteInvitation(String invitationId, String groupId, String partyId, boolean vacuum) {

        if (dbHelper == null) {

            return false;

        }

        if (isEmptyString(invitationId)) {

            return false;

        }

        String where = " invitation_id =? and group_id =? and party_id =? ";

        int count = dbHelper.delete("invitation" , where , new String[] { invitationId , groupId , partyId } , vacuum);

        return count > 0;

    }

    public void deleteInvitations(List<Invitation> invitations) {

        if (invitations == null || invitations.isEmpty()) {

            return;

        }

        // All deletes in the loop run inside one transaction. If the loop throws,
        // setTransactionSuccessful is skipped, but endTransaction in finally still runs, so the
        // batch is never marked successful.
        try {

            // Local data delete
            beginTransaction();
            {
                for (int i = 0; i < invitations.size(); i++) {

                    Invitation invitation = invitations.get(i);
                    // A null entry is skipped so it does not abort the rest of the batch.
                    if (invitation == null) {

                        continue;

                    }

                    // Ids are normalized the same way as the other invitation deletes so the where
                    // clause matches stored values. Vacuum is false for every row because SQLite
                    // refuses VACUUM inside an open transaction.
                    deleteInvitation(invitation._id, orDefaultId(invitation.group_id), nullToEmpty2(invitation.party_id), false);

                }
            }
            setTransactionSuccessful();

        } finally {

            endTransaction();

        }

    }

    public boolean deleteInvitations(String type) {

        if (dbHelper == null) {

            return false;

        }

        String where = " type =? ";

        // Vacuum is requested here, unlike the per-id invitation delete.
        int count = dbHelper.delete("invitation" , where , new String[] { type } , true);

        return count > 0;

    }

    public boolean deleteLastChatId(String group_id , String room_id) {

        if (dbHelper == null) {

            return false;

        }

        // 방 고유번호가 없으면 삭제 처리도 수행하지 않는다.
        if (TextUtils.isEmpty(room_id)) {

            return false;

        }

        // group_id is normalized, while room_id must be non-empty; see the check above.
        String[] whereValues = new String[] { orDefaultId(group_id) , room_id };

        int count = dbHelper.delete("last_chat_id" , "group_id=? and room_id =?" , whereValues);

        Debug.trace("**************** delete last chat id = " + (count > 0));

        return count > 0;

    }

    public boolean deleteLastChatIds(String group_id) {

        if (dbHelper == null) {

            return false;

        }

        String[] whereValues = new String[] { orDefaultId(group_id) };

        int count = dbHelper.delete("last_chat_id" , " group_id=? " , whereValues);

        return count > 0;

    }

    public boolean deleteLocalContact(long contact_id , String phone_number) {

        if (dbHelper == null) {

            return false;
        }

        // Negative ids are rejected. 0 is accepted.
        if (contact_id < 0) {

            return false;

        }

        String whereValue = " contact_id =? ";

        // The array length must equal the number of ? placeholders: 1 for contact_id alone, 2 when
        // phone_num is added. A mismatch fails when the arguments are bound. For example, contact
        // 42 with an empty phone deletes every local_contact row of contact 42.
        String[] whereValues = new String[TextUtils.isEmpty(phone_number) ? 1 : 2];

        int idx = 0;
        whereValues[idx ++] = Long.toString(contact_id);

        if (TextUtils.isEmpty(phone_number) == false) {

            whereValue += " and phone_num =? ";

            whereValues[idx ++] = phone_number;

        }

        int count = dbHelper.delete("local_contact", whereValue, whereValues);

        return count > 0;
    }

    public void deleteLocalContacts(List<LocalContact> localcontacts) {

        if (localcontacts == null || localcontacts.isEmpty()) {

            return;
        }

        for (LocalContact localcontact : localcontacts) {

            // Each contact has its own try so one failing delete, or a null entry, does not stop
            // the rest. A failure is only printed.
            try {

                deleteLocalContact(localcontact.contact_id, localcontact.phone_num);

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

    }

    public void deleteLocalContactsAll() {

        if (dbHelper == null) {

            return;
        }

        // No where clause, so every local_contact row is targeted.
        dbHelper.delete("local_contact", null, null);

    }

    public boolean deleteMap(String article_id, String map_id) {

        String where = "article_id = ? and map_id = ?";
        int count = dbHelper.delete("_map", where, new String[] { article_id, map_id });

        return count > 0;
    }

    public boolean deleteMaps(String group_id, String party_id) {

        String where = "group_id = ? and party_id = ?";
        int count = dbHelper.delete("_map", where, new String[] { group_id, party_id });

        return count > 0;
    }

    public boolean deleteMaps(String group_id, String party_id, String article_id) {

        String where = "group_id = ? and party_id = ? and article_id = ? ";
        int count = dbHelper.delete("_map", where, new String[] { group_id, party_id, article_id });

        return count > 0;
    }

    public boolean deleteMessage(String _id) {

        if (dbHelper == null) {

            return false;

        }

        String selection = " message_id =? ";

        int count = dbHelper.delete("message", selection, new String[] { _id });

        return count > 0;

    }

    public boolean deleteMessageFiles(String message_id) {

        if (dbHelper == null) {

            return false;

        }

        if (isEmptyString(message_id)) {

            return false;

        }

        String selection = " message_id =?";

        int count = dbHelper.delete("message_file", selection, new String[] { message_id }, true);

        return count > 0;

    }

    public boolean deleteMessageFilesAll(String groud_id, String party_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereClause = " group_id =? and party_id =? ";

        String[] whereArgs = new String[] { orDefaultId(groud_id), nullToEmpty2(party_id) };

        int count = dbHelper.delete("message_file", whereClause, whereArgs, true);

        return count > 0;

    }

    public boolean deleteMessages(String group_id, String party_id) {

        if (dbHelper == null) {

            return false;

        }

        String selection = " group_id =? and party_id =? ";

        String[] selectionArgs = new String[] { orDefaultId(group_id), nullToEmpty2(party_id) };

        int deleteCount = dbHelper.delete("message", selection, selectionArgs);
        // Message files are removed only when message rows were deleted. Raw ids are passed on,
        // and deleteMessageFilesAll normalizes them again.
        if (deleteCount > 0) {

            // 메시지가 삭제되면 해당 메시지의 파일 목록을 삭제한다.
            deleteMessageFilesAll(group_id, party_id);

            return true;
        }

        return false;

    }

    public boolean deleteNotice(String group_id, String party_id, String notice_id) {

        if (dbHelper == null) {

            return false;

        }

        // Ids are normalized once here, so every child delete below and the final notices delete
        // bind the same values. Several child methods do not normalize on their own. Children are
        // removed first and run even if no notice row exists. The return value reflects only the
        // notices row.
        group_id = orDefaultId(group_id);
        party_id = nullToEmpty2(party_id);

        // 게시글에 포함된 좋아요 항목을 삭제한다.
        deleteNoticeGoodAll(group_id, party_id, notice_id);
        // 게시글에 포함된 첨부파일 목록을 삭제한다.
        deleteNoticeFile(group_id, party_id, notice_id);

        // 게시글에 포함된 댓글 목록을 삭제한다.
        deleteNoticeReplys(group_id, party_id, notice_id);
        // 게시글에 포함된 은닉태그 목록을 삭제한다.
        deleteBlinded(group_id, party_id, notice_id);
        // 게시글에 포함된 지도 목록을 삭제한다.
        deleteMaps(group_id, party_id, notice_id);
        // 게시글에 포함된 생일 항목을 삭제한다.
        ArticleDB.getInstance().deleteBirthday(notice_id);
        // The notice row is removed last, after all of its child data.
        String selection = " group_id =? and party_id =? and notice_id =? ";
        int count = dbHelper.delete("notices", selection, new String[] {group_id, party_id, notice_id });

        return count > 0;

    }

    public boolean deleteNoticeFile(String group_id, String party_id, String notice_id) {

        if (dbHelper == null) {

            return false;

        }

        String selection = " group_id =? and party_id =? and notice_id =? ";

        int count = dbHelper.delete("notices_file", selection, new String[] { orDefaultId(group_id), nullToEmpty2(party_id), notice_id });

        return count > 0;

    }

    public boolean deleteNoticeFile(String notice_id, String notice_file_id) {

        if (dbHelper == null) {

            return false;

        }

        String selection = " notice_id =? and files_id = ? ";

        int count = dbHelper.delete("notices_file", selection, new String[] { notice_id , notice_file_id });

        return count > 0;

    }

    public void deleteNoticeFiles(String notice_id, List<String> noticeFileIds) {

        if (noticeFileIds == null || noticeFileIds.isEmpty()) {

            return;

        }

        // Each id is deleted separately, with no transaction. Earlier deletes stay if a later one
        // throws.
        for (String noticeFileId : noticeFileIds) {

            deleteNoticeFile(notice_id, noticeFileId);

        }

    }

    public boolean deleteNoticeFiles(String group_id, String party_id) {

        if (dbHelper == null) {

            return false;
        }

        String whereClause = " group_id =? and party_id =? ";

        String[] whereArgs = new String[] { orDefaultId(group_id), nullToEmpty2(party_id) };

        int count = dbHelper.delete("notices_file", whereClause, whereArgs);

        return count > 0;
    }

    public boolean deleteNoticeFiles(String group_id, String party_id, String notice_id) {

        if (dbHelper == null) {

            return false;
        }

        String whereClause = " group_id =? and party_id =? and notice_id =?";

        int count = dbHelper.delete("notices_file",
            whereClause, new String[] { orDefaultId(group_id), nullToEmpty2(party_id), notice_id }, true);

        return count > 0;
    }

    public boolean deleteNoticeGood(String notice_id , String good_id) {

        if (dbHelper == null) {

            return false;

        }

        int count = dbHelper.delete("notices_good", " notice_id =? and good_id =? ",
                new String[] { notice_id , good_id }, true);

        return count > 0;

    }

    public boolean deleteNoticeGoodAll(String group_id, String party_id, String notice_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereValue = " group_id =? and party_id =? and notice_id =? ";

        String[] whereValues = new String[3];
        whereValues[0] = orDefaultId(group_id);
        whereValues[1] = nullToEmpty2(party_id);
        whereValues[2] = notice_id;

        int count = dbHelper.delete("notices_good", whereValue, whereValues);

        return count > 0;

    }

    public boolean deleteNoticeGoods(String group_id, String party_id) {

        if (dbHelper == null) {

            return false;
        }

        String whereValue = " group_id =? and party_id =? ";

        String[] whereValues = new String[2];
        whereValues[0] = orDefaultId(group_id);
        whereValues[1] = nullToEmpty2(party_id);

        int count = dbHelper.delete("notices_good", whereValue, whereValues);

        return count > 0;
    }

    /**
     * group_id and party_id are bound without normalizing. An empty notice_id returns false before
     * any delete runs. Comment files are removed only when comment rows were deleted.
     */
    public boolean deleteNoticeReplyCommentAll(String group_id, String party_id, String notice_id) {

        if (dbHelper == null) {

            return false;

        }

        if (isEmptyString(notice_id)) {

            return false;

        }

        String whereClause = " group_id =? and party_id =? and notice_id =? ";

        String[] whereArgs = new String[] { group_id, party_id, notice_id };

        int deletedCount = dbHelper.delete("notice_comment", whereClause, whereArgs);

        boolean result = (deletedCount > 0);

        if (result) {

            deleteNoticeReplyCommentFiles(group_id, party_id, notice_id);

        }

        return result;
    }

    public boolean deleteNoticeReplyCommentFile(String comment_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereClause = " notice_comment_id = ?";
        String[] whereArgs = new String[] { comment_id };

        int count = dbHelper.delete("notice_comment_file", whereClause, whereArgs);

        return count > 0;

    }

    public boolean deleteNoticeReplyCommentFiles(String group_id, String party_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereClause = " group_id =? and party_id =? ";

        String[] whereArgs = new String[] { orDefaultId(group_id), nullToEmpty2(party_id) };

        int count = dbHelper.delete("notice_comment_file", whereClause, whereArgs);

        return count > 0;

    }

    /**
     * Ids are bound as given, so callers must pass normalized values.
     */
    public boolean deleteNoticeReplyCommentFiles(String group_id, String party_id, String notice_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereClause = " group_id =? and party_id =? and notice_id =? ";

        int count = dbHelper.delete("notice_comment_file", whereClause, new String[] { group_id, party_id, notice_id });

        return count > 0;

    }

    public boolean deleteNoticeReplyComments(String group_id, String party_id) {

        if (dbHelper == null) {

            return false;
        }

        // Normalized first so the cascading file delete matches the same rows.
        group_id = orDefaultId(group_id);
        party_id = nullToEmpty2(party_id);

        String whereClause = " group_id =? and party_id =? ";
        String[] whereArgs = new String[] { group_id, party_id };

        int deleteCount = dbHelper.delete("notice_comment", whereClause, whereArgs);

        boolean result = (deleteCount > 0);

        if (result) {

            deleteNoticeReplyCommentFiles(group_id, party_id);

        }

        return result;
    }

    public boolean deleteNoticeReplyFile(String notice_reply_file_id) {

        if (dbHelper == null) {

            return false;
        }

        String whereClause = " files_id = ?";
        String[] whereArgs = new String[] { notice_reply_file_id };

        int count = dbHelper.delete("notices_reply_file", whereClause, whereArgs);

        return count > 0;
    }

    public boolean deleteNoticeReplyFiles(String group_id, String party_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereClause = " group_id =? and party_id =? ";
        String[] whereArgs = new String[] { orDefaultId(group_id), nullToEmpty2(party_id) };

        int count = dbHelper.delete("notices_reply_file", whereClause, whereArgs);

        return count > 0;
    }

    /**
     * Ids are bound as given, so callers must pass normalized values.
     */
    public boolean deleteNoticeReplyFiles(String group_id, String party_id, String notice_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereClause = " group_id =? and party_id =? and notice_id =? ";

        int count = dbHelper.delete("notices_reply_file", whereClause, new String[] { group_id, party_id, notice_id });

        return count > 0;
    }

    public boolean deleteNoticeReplys(String group_id, String party_id) {

        if (dbHelper == null) {

            return false;
        }

        // Ids are normalized before the reply delete so the cascades below bind the same values.
        // Files and comments are removed only when replies were deleted.
        group_id = orDefaultId(group_id);
        party_id = nullToEmpty2(party_id);

        String whereClause = " group_id =? and party_id =? ";
        String[] whereArgs = new String[] { group_id, party_id };

        int deleteCount = dbHelper.delete("notice_reply", whereClause, whereArgs);

        boolean result = (deleteCount > 0);

        if (result) {

            deleteNoticeReplyFiles(group_id, party_id);

            deleteNoticeReplyComments(group_id, party_id);
        }

        return result;
    }

    /**
     * group_id and party_id are bound as given. deleteNotice passes them already normalized. Reply
     * files and comments are removed only when at least one reply row was deleted.
     */
    public boolean deleteNoticeReplys(String group_id, String party_id, String notice_id) {

        if (dbHelper == null) {

            return false;
        }

        String whereClause = " group_id =? and party_id =? and notice_id =? ";

        int deleteCount = dbHelper.delete("notice_reply", whereClause, new String[] { group_id, party_id, notice_id });

        boolean result = (deleteCount > 0);

        if (result) {

            deleteNoticeReplyFiles(group_id, party_id, notice_id);
            deleteNoticeReplyCommentAll(group_id, party_id, notice_id);
        }

        return result;
    }

    public void deleteNotices(String group_id, String party_id) {

        if (dbHelper == null) {

            return;
        }

        // Ids are normalized once for all cascades. Every child delete runs unconditionally, and
        // the notices rows are removed last.
        group_id = orDefaultId(group_id);
        party_id = nullToEmpty2(party_id);

        deleteNoticeGoods(group_id, party_id);

        deleteNoticeFiles(group_id, party_id);

        deleteNoticeReplys(group_id, party_id);

        deleteBlinded(group_id, party_id);

        deleteMessages(group_id, party_id);

        // deleteMessages clears message files only when some message row was deleted. This
        // unconditional call also clears files left for a party that has no message rows. When
        // messages were deleted, this second pass usually finds nothing.
        deleteMessageFilesAll(group_id, party_id);

        ArticleDB.getInstance().deleteBirthdays(group_id);

        String whereClause = " group_id =? and party_id =? ";

        dbHelper.delete("notices", whereClause, new String[] { group_id, party_id });

    }

    public boolean deleteOicallLog(String group_id) {

        if (dbHelper == null) {

            return false;
        }

        String whereClause = " group_id = ? ";
        String[] whereArgs = new String[] { orDefaultId(group_id) };

        int deletedCount = dbHelper.delete("group_oicall_log", whereClause, whereArgs);

        return deletedCount > 0;
    }

    public boolean deleteOicallRegPhoneNumber(String group_id) {

        if (dbHelper == null) {

            return false;

        }

        // The emptiness check runs on the raw group_id before orDefaultId. So null or empty input
        // returns false, and the default id is never substituted here.
        if (isEmptyString(group_id)) {

            return false;

        }

        String whereValue = " group_id =? ";

        int count = dbHelper.delete("group_oicall_reg_phone_number",
            whereValue, new String[] { orDefaultId(group_id) }, true);

        return count > 0;

    }

    public boolean deleteOicallRepresentative(String group_id) {

        if (dbHelper == null) {

            return false;

        }

        // group_id is bound as given, without orDefaultId.
        if (isEmptyString(group_id)) {

            return false;

        }

        String whereValue = " group_id =? ";

        int count = dbHelper.delete("group_oicall_select_representative",
            whereValue, new String[] { group_id } , true);

        return count > 0;

    }

    public boolean deleteOicallUsageDate(String group_id) {

        if (dbHelper == null) {

            return false;
        }

        String whereClause = " group_id = ? ";
        String[] whereArgs = new String[] { orDefaultId(group_id) };

        int deletedCount = dbHelper.delete("group_oicall_usage_history", whereClause, whereArgs);

        return deletedCount > 0;
    }

    public boolean deleteOidriver(String user_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereClause = "account_id = ?";
        String[] whereArgs = new String[] { user_id };

        int deleteCount = dbHelper.delete("oidriver", whereClause, whereArgs);

        if (deleteCount > 0) {

            // The result comes from the phone delete. It is true only when the driver row and at
            // least one phone row were both removed. If no driver row matched, phone rows are left
            // in place.
            return deleteOidriverPhones(user_id);

        }

        return false;
    }

    public boolean deleteOidriverArea() {

        if (dbHelper == null) {

            return false;

        }

        // No where clause, so every oidriver_area row is targeted.
        int deletedCount = dbHelper.delete("oidriver_area", null, null);

        return deletedCount > 0;
    }

    public boolean deleteOidriverCallLogOldDatas() {

        if (dbHelper == null) {

            return false;
        }

        // 7일 이전 기록들은 무조건 자동 삭제한다.
        long current_time = DateUtil.getCurrentTimeMillis() - 7 * 24 * 60 * 60 * 1000L;
        // The cutoff is now minus 604,800,000 ms (7 × 86,400,000). The L on the last factor makes
        // the product a long, and the int part 604,800 cannot overflow. The cutoff is compared as
        // text with reg_dt, so both must use the same UTC format for <= to follow time order.
        String dateValue = DateUtil.convertCurrentLocalTimeToUtc(current_time);

        String whereClause = " reg_dt <= ?";
        String[] whereArgs = new String[] { dateValue };

        int count = dbHelper.delete("oidriver_call_log", whereClause, whereArgs, true);

        return count > 0;
    }

    public boolean deleteOidriverCaller() {

        if (dbHelper == null) {

            return false;
        }

        // No where clause, so every oidriver_caller row is targeted.
        int deletedCount = dbHelper.delete("oidriver_caller", null, null);

        return deletedCount > 0;
    }

    public boolean deleteOidriverCaller(String caller_id) {

        if (dbHelper == null) {

            return false;
        }

        String whereClause = "oidriver_caller_id = ?";
        String[] whereArgs = new String[] { caller_id };

        int deletedCount = dbHelper.delete("oidriver_caller", whereClause, whereArgs);

        return deletedCount > 0;
    }

    public boolean deleteOidriverLastStart(String user_id) {

        String whereValue = "account_id = ? ";
        String[] whereValues = new String[] { user_id };

        int count = dbHelper.delete("oidriver_last_start",
            whereValue, whereValues);

        return count > 0;
    }

    public boolean deleteOidriverPhones(String user_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereClause = "account_id = ?";
        String[] whereArgs = new String[] { user_id };

        int deleteCount = dbHelper.delete("oidriver_phone", whereClause, whereArgs);

        return deleteCount > 0;
    }

    public boolean deleteOiphoneContactFavorite(String phone_number) {

        if (dbHelper == null) {

            return false;
        }

        if (isEmptyString(phone_number)) {

            return false;
        }

        String whereValue = " phone_number =? ";

        int count = dbHelper.delete("oiphone_contact_favorite",
            whereValue, new String[] { phone_number }, true);

        return count > 0;
    }

    public boolean deleteParty(String group_id, String party_id, boolean vacuum) {

        if (dbHelper == null) {

            return false;
        }

        group_id = orDefaultId(group_id);
        party_id = nullToEmpty2(party_id);

        // Placeholder order is party_id then group_id, and the args array follows the same order.
        // Changing one without the other makes the delete match nothing.
        int deleteCount = dbHelper.delete("party",
            " party_id =? and group_id =? ",
            new String[] { party_id, group_id }, vacuum);

        // Child data is cascaded only when the party row itself was deleted. If no party row
        // matched, users, notices, schedules, timelines, news and the sync date are left in place.
        if (deleteCount > 0) {

            deletePartyUsers(group_id, party_id);

            deleteNotices(group_id, party_id);

            deleteSchedules(group_id, party_id);

            deleteTimelines(group_id, party_id);

            deletePartyNews(group_id, party_id);

            deleteGroupSyncDate(group_id, party_id);

            return true;

        }

        return false;
    }

    public boolean deletePartyInvitations() {

        if (dbHelper == null) {

            return false;

        }

        String whereValue = " group_id =? ";

        // Only invitations whose group_id equals this fixed literal are removed. Invitations of
        // other groups stay.
        int count = dbHelper.delete("invitation",
            whereValue, new String[] { "000000010000010001000000" } , true);

        return count > 0;

    }

    public boolean deletePartyNews(String group_id, String party_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereValue = " group_id =? and party_id =?";

        int count = dbHelper.delete("party_news",
            whereValue, new String[] { orDefaultId(group_id), nullToEmpty2(party_id) } , true);

        return count > 0;

    }

    public boolean deletePartyNews(String group_id, String party_id, String article_id) {

        if (dbHelper == null) {

            return false;

        }

        // An empty article_id returns false, so the three-column delete never runs without an
        // article.
        if (isEmptyString(article_id)) {

            return false;

        }

        String whereValue = " group_id =? and party_id =? and article_id =? ";

        int count = dbHelper.delete("party_news",
            whereValue, new String[] { orDefaultId(group_id), nullToEmpty2(party_id), article_id } , true);

        return count > 0;
    }

    public boolean deletePartyNewsOldDatas(String group_id) {

        if (dbHelper == null) {

            return false;
        }

        if (isEmptyString(group_id)) {

            return false;
        }

        // 5일 이전 기록들은 무조건 자동 삭제한다.
        long current_time = DateUtil.getCurrentTimeMillis() - 5 * 24 * 60 * 60 * 1000L;
        // The cutoff is now minus 432,000,000 ms (5 × 86,400,000). Unlike the other party_news
        // deletes, group_id is bound as given, so it must already be in the stored form.
        String dateValue = DateUtil.convertCurrentLocalTimeToUtc(current_time);

        String whereClause = " group_id =? and reg_dt <= ?";

        String[] whereArgs = new String[] { group_id, dateValue };

        int count = dbHelper.delete("party_news", whereClause, whereArgs, true);

        return count > 0;
    }

    public boolean deletePartyUser(String user_id, String party_user_id, String group_id, boolean vacuum) {

        if (dbHelper == null) {

            return false;
        }

        if (isEmptyString(user_id)) {

            return false;
        }

        group_id = orDefaultId(group_id);
        String party_id = nullToEmpty2(user_id);

        int count = dbHelper.delete("party_user",
            " party_user_id =? and group_id =? and party_id =? ",
            new String[] { party_user_id, group_id, party_id } , vacuum);

        return count > 0;
    }

    public void deletePartyUsers(String group_id, String party_id) {

        if (dbHelper == null) {

            return;

        }

        dbHelper.delete("party_user",
            " group_id =? and party_id =? ",
            new String[] { orDefaultId(group_id), nullToEmpty2(party_id) });

    }

    public boolean deletePartyUsers(String group_id, boolean vacuum) {

        if (dbHelper == null) {

            return false;
        }

        if (isEmptyString(group_id)) {

            return false;
        }

        int count = dbHelper.delete("party_user",
            " party_id =? ",
            new String[] { group_id } , vacuum);

        return count > 0;
    }

    public boolean deleteReply(String notice_reply_id, boolean vacuum) {

        if (dbHelper == null) {

            return false;

        }

        if (isEmptyString(notice_reply_id)) {

            return false;

        }

        String whereClause = " notice_reply_id =? ";
        String[] whereArgs = new String[] { notice_reply_id };

        int count = dbHelper.delete("notice_reply", whereClause, whereArgs, vacuum);

        return count > 0;

    }

    public boolean deleteReplyNoticeComment(String notice_comment_id, boolean vacuum) {

        if (dbHelper == null) {

            return false;

        }

        if (isEmptyString(notice_comment_id)) {

            return false;

        }

        String whereClause = " notice_comment_id =? ";
        String[] whereArgs = new String[] { notice_comment_id };

        int count = dbHelper.delete("notice_comment", whereClause, whereArgs, vacuum);

        boolean result = (count > 0);

        if (result) {

            // Comment files are removed only when the comment row was deleted.
            deleteNoticeReplyCommentFile(notice_comment_id);

        }

        return result;

    }

    public boolean deleteReplyScheduleComment(String schedule_comment_id, boolean vacuum) {

        if (dbHelper == null) {

            return false;

        }

        if (isEmptyString(schedule_comment_id)) {

            return false;

        }

        String whereClause = " schedule_comment_id =? ";
        String[] whereArgs = new String[] { schedule_comment_id };

        int count = dbHelper.delete("schedule_comment", whereClause, whereArgs, vacuum);

        boolean result = (count > 0);

        if (result) {

            // Comment files are removed only when the comment row was deleted.
            deleteScheduleReplyCommentFile(schedule_comment_id);

        }

        return result;
    }

    public boolean deleteReplyTimelineComment(String timeline_comment_id, boolean vacuum) {

        if (dbHelper == null) {

            return false;

        }

        if (isEmptyString(timeline_comment_id)) {

            return false;

        }

        String whereClause = " timeline_comment_id =? ";
        String[] whereArgs = new String[] { timeline_comment_id };

        int count = dbHelper.delete("timeline_comment", whereClause, whereArgs, vacuum);

        boolean result = (count > 0);

        if (result) {

            // Comment files are removed only when the comment row was deleted.
            deleteTimelineReplyCommentFile(timeline_comment_id);

        }

        return result;
    }

    /**
     * Ids are bound as given. Comment files are not touched here.
     */
    public boolean deleteReplyTimelineCommentAll(String group_id, String party_id, String timeline_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereEx = " group_id =? and party_id =? and timeline_id =? ";

        String[] whereValues = new String[] { group_id, party_id, timeline_id };

        int count = dbHelper.delete("timeline_comment", whereEx, whereValues);

        return count > 0;

    }

    public boolean deleteRequestJoinGroup(String group_id) {

        if (dbHelper == null) {

            return false;
        }

        if (isEmptyString(group_id)) {

            return false;
        }

        String whereClause = " group_id =? ";
        String[] whereArgs = new String[] { group_id };

        int count = dbHelper.delete("request_join_group", whereClause, whereArgs);

        return count > 0;
    }

    public void deleteRequestJoinGroups() {

        if (dbHelper == null) {

            return;
        }

        // No where clause, so every request_join_group row is targeted.
        dbHelper.delete("request_join_group", null, null);

    }

    public boolean deleteSchedule(String group_id, String party_id, String schedule_id, boolean vacuum) {

        if (dbHelper == null) {

            return false;
        }

        // Ids are normalized before the schedule delete so the cascades bind the same values.
        group_id = orDefaultId(group_id);
        party_id = nullToEmpty2(party_id);

        String whereValue = " group_id =? and party_id =? and schedule_id =? ";

        String[] whereValues = new String[] { group_id, party_id, schedule_id };

        int count = dbHelper.delete("schedules", whereValue, whereValues , vacuum);

        // Goods, files and replies are removed only when the schedule row itself was deleted.
        if (count > 0) {

            deleteScheduleGoodAll(group_id, party_id, schedule_id);

            deleteScheduleFiles(group_id, party_id, schedule_id);

            deleteScheduleReplyAll(group_id, party_id, schedule_id);

            return true;

        }

        return false;
    }

    public boolean deleteScheduleFile(String schedule_id, String schedule_file_id) {

        if (dbHelper == null) {

            return false;

        }

        String selection = " schedule_id =? and files_id = ? ";

        int count = dbHelper.delete("schedules_file", selection, new String[] { schedule_id , schedule_file_id });

        return count > 0;

    }

    public void deleteScheduleFiles(String schedule_id, List<String> scheduleFileIds) {

        if (scheduleFileIds == null || scheduleFileIds.isEmpty()) {

            return;

        }

        // Each id is deleted separately, with no transaction. Earlier deletes stay if a later one
        // throws.
        for (String scheduleFileId : scheduleFileIds) {

            deleteScheduleFile(schedule_id, scheduleFileId);

        }

    }

    public boolean deleteScheduleFiles(String group_id, String party_id) {

        if (dbHelper == null) {

            return false;
        }

        group_id = orDefaultId(group_id);
        party_id = nullToEmpty2(party_id);

        String whereClause = " group_id =? and party_id =? ";

        int count = dbHelper.delete("schedules_file", whereClause, new String[] { group_id, party_id } , true);

        return count > 0;
    }

    /**
     * Ids are bound as given, so callers must pass normalized values.
     */
    public boolean deleteScheduleFiles(String group_id, String party_id, String schedule_id) {

        if (dbHelper == null) {

            return false;
        }

        String whereClause = " group_id =? and party_id =? and schedule_id =?";

        int count = dbHelper.delete("schedules_file", whereClause, new String[] { group_id, party_id, schedule_id } , true);

        return count > 0;
    }

    public boolean deleteScheduleGood(String schedule_id , String good_id) {

        if (dbHelper == null) {

            return false;

        }

        // Both ids are required. Either one empty returns false with no delete.
        if (isEmptyString(schedule_id)) {

            return false;
        }

        if (isEmptyString(good_id)) {

            return false;
        }

        int count = dbHelper.delete("schedules_good", " schedule_id =? and good_id =? ",
            new String[] { schedule_id , good_id } , true);

        return count > 0;
    }

    public boolean deleteScheduleGoodAll(String group_id, String party_id, String schedule_id) {

        if (dbHelper == null) {

            return false;

        }

        String whereClause = " group_id =? and party_id =? and schedule_id =? ";

        int count = dbHelper.delete("schedules_good",
            whereClause, new String[] { orDefaultId(group_id), nullToEmpty2(party_id), schedule_id });

        return count > 0;
    }

    public boolean deleteScheduleGoods(String group_id, String party_id) {

        if (dbHelper == null) {

            return false;
        }

        String whereValue = " group_id =? and party_id =? ";

        String[] whereValues = new String[2];
        whereValues[0] = orDefaultId(group_id);
        whereValues[1] = nullToEmpty2(party_id);

        int count = dbHelper.delete("schedules_good", whereValue, whereValues);

        return count > 0;
    }

    public boolean deleteScheduleReply(String schedule_reply_id, boolean vacuum) {

        if (dbHelper == null) {

            return false;
        }

        if (isEmptyString(schedule_reply_id)) {

            return false;
        }

        String whereClause = " schedule_reply_id =? ";
        String[] whereArgs = new String[] { schedule_reply_id };

        int count = dbHelper.delete("schedule_reply", whereClause, whereArgs, vacuum);

        return count > 0;
    }

    public boolean deleteScheduleReplyAll(String groupId, String partyId, String scheduleId) {
        if (dbHelper == null) {
            return false;
        }
        // The ids are bound exactly as given. Unlike the group/party variants, they are not passed
        // through orDefaultId or nullToEmpty2. Callers must supply ids in the stored form or
        // nothing matches.
        boolean result = dbHelper.delete("schedule_reply", " group_id =? and party_id =? and schedule_id =? ", new String[] {groupId, partyId, scheduleId}) > 0;
        // Files and comments are removed only when a reply row was actually deleted. If the reply
        // is already gone, its leftover files and comments stay in place.
        if (result) {
            deleteScheduleReplyFileAll(groupId, partyId, scheduleId);
            // The comment delete cascades further to comment files, so this one call clears two
            // tables.
            deleteScheduleReplyCommentAll(groupId, partyId, scheduleId);
        }
        return result;
    }

    public boolean deleteScheduleReplyCommentAll(String groupId, String partyId, String scheduleId) {
        if (dbHelper == null) {
            return false;
        }
        boolean result = dbHelper.delete("schedule_comment", " group_id =? and party_id =? and schedule_id =? ", new String[] {groupId, partyId, scheduleId}) > 0;
        // Comment files are only cleared when at least one comment row matched.
        if (result) {
            deleteScheduleReplyCommentFileAll(groupId, partyId, scheduleId);
        }
        return result;
    }

    public boolean deleteScheduleReplyCommentFile(String scheduleCommentId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("schedule_comment_file", " schedule_comment_id = ?", new String[] {scheduleCommentId}) > 0;
    }

    public boolean deleteScheduleReplyCommentFileAll(String groupId, String partyId, String scheduleId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("schedule_comment_file", " group_id =? and party_id =? and schedule_id =? ", new String[] {groupId, partyId, scheduleId}) > 0;
    }

    public boolean deleteScheduleReplyCommentFiles(String groupId, String partyId) {
        if (dbHelper == null) {
            return false;
        }
        // Normalised the same way as the schedule and timeline parent deletes. A null group or
        // party here still matches the rows those methods wrote.
        return dbHelper.delete("schedule_comment_file", " group_id =? and party_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId)}) >0;
    }

    public boolean deleteScheduleReplyComments(String groupId, String partyId) {
        if (dbHelper == null) {
            return false;
        }
        boolean result = dbHelper.delete("schedule_comment", " group_id =? and party_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId)}) > 0;
        if (result) {
            deleteScheduleReplyCommentFiles(groupId, partyId);
        }
        return result;
    }

    public boolean deleteScheduleReplyFile(String scheduleFileId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("schedule_reply_file", " files_id = ?", new String[] {scheduleFileId}) > 0;
    }

    public boolean deleteScheduleReplyFileAll(String groupId, String partyId, String scheduleId) {
        // This is the only schedule delete that rejects a null scheduleId up front. The other
        // three-id variants bind whatever they receive.
        if (dbHelper == null || scheduleId == null) {
            return false;
        }
        return dbHelper.delete("schedule_reply_file", " group_id =? and party_id =? and schedule_id =? ", new String[] {groupId, partyId, scheduleId}) > 0;
    }

    public boolean deleteScheduleReplyFiles(String groupId, String partyId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("schedule_reply_file", " group_id =? and party_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId)})>0;
    }

    /**
     * The cascade runs only on success. Files go first, then comments, and each comment delete
     * clears its own comment files.
     */
    public boolean deleteScheduleReplys(String groupId, String partyId) {
        if (dbHelper == null) {
            return false;
        }
        boolean result = dbHelper.delete("schedule_reply", " group_id =? and party_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId)}) > 0;
        if (result) {
            deleteScheduleReplyFiles(groupId, partyId);
            deleteScheduleReplyComments(groupId, partyId);
        }
        return result;
    }

    /**
     * The ids are normalised once here and the normalised values are passed down. The child
     * deletes therefore see the same keys used for the parent.
     */
    public boolean deleteSchedules(String groupId, String partyId) {
        if (dbHelper == null) {
            return false;
        }
        groupId = orDefaultId(groupId);
        partyId = nullToEmpty2(partyId);
        boolean result = dbHelper.delete("schedules", " group_id =? and party_id =? ", new String[] {groupId, partyId}) > 0;
        // Goods, files and replies are cleared only when at least one schedule row matched.
        // Replies cascade on to reply files, comments and comment files.
        if (result) {
            deleteScheduleGoods(groupId, partyId);
            deleteScheduleFiles(groupId, partyId);
            deleteScheduleReplys(groupId, partyId);
        }
        return result;
    }

    public boolean deleteServerNotice(String noticeId, String lan) {
        if (dbHelper == null || isEmptyString(noticeId)) {
            return false;
        }
        return dbHelper.delete("server_notice", " notice_id =? and lan =? ", new String[] {noticeId, lan}, true) > 0;
    }

    public boolean deleteServerNotices() {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("server_notice", null, null) > 0;
    }

    public boolean deleteShowOrgs(String groupId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("shown_org", " group_id = ? ", new String[] {orDefaultId(groupId)}) > 0;
    }

    public boolean deleteSurvey(String surveyId, boolean isNotice) {
        // Empty ids are refused before reaching the database, so no unfiltered delete can come
        // from here.
        if (dbHelper == null || isEmptyString(surveyId)) {
            return false;
        }
        return dbHelper.delete("survey", " survey_id =? ", new String[] {surveyId}, isNotice) > 0;
    }

    public boolean deleteTiemelineReply(String timelineReplyId, boolean isNotice) {
        if (dbHelper == null || isEmptyString(timelineReplyId)) {
            return false;
        }
        return dbHelper.delete("timeline_reply", " timeline_reply_id =? ", new String[] {timelineReplyId}, isNotice) > 0;
    }

    public boolean deleteTimeline(String groupId, String partyId, String timelineId, boolean isNotice) {
        if (dbHelper == null) {
            return false;
        }
        groupId = orDefaultId(groupId);
        partyId = nullToEmpty2(partyId);
        // Only the parent delete receives isNotice. The six child deletes below use their own
        // fixed arguments.
        boolean result = dbHelper.delete("timelines", " group_id =? and party_id =? and timeline_id =? ", new String[] {groupId, partyId, timelineId}, isNotice) > 0;
        // The full child cascade runs only when a timeline row was removed. Calling this again for
        // an id that is already gone leaves any orphaned child rows in place.
        if (result) {
            deleteTimelineGoodAll(groupId, partyId, timelineId);
            deleteTimelineFiles(groupId, partyId, timelineId);
            deleteTimelineReplyAll(groupId, partyId, timelineId);
            deleteTimelineReplyFileAll(groupId, partyId, timelineId);
            deleteReplyTimelineCommentAll(groupId, partyId, timelineId);
            deleteTimelineReplyCommentFileAll(groupId, partyId, timelineId);
        }
        return result;
    }

    public boolean deleteTimelineFile(String timelineId, String fileId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("timelines_file", " timeline_id =? and files_id = ? ", new String[] {timelineId, fileId}) > 0;
    }

    public void deleteTimelineFiles(String groupId, String partyId) {
        if (dbHelper == null) {
            return;
        }
        dbHelper.delete("timelines_file", " group_id =? and party_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId)});
    }

    /**
     * There is no helper check here. Each single delete makes its own check, and an empty or null
     * list is a no-op.
     */
    public void deleteTimelineFiles(String timelineId, List<String> timelineFileIds) {
        if (timelineFileIds == null || timelineFileIds.isEmpty()) {
            return;
        }
        for (String timelineFileId : timelineFileIds) {
            deleteTimelineFile(timelineId, timelineFileId);
        }
    }

    public boolean deleteTimelineFiles(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) {
            return false;
        }
        // "in (?)" with one bound value matches exactly one timeline id. A comma-joined list
        // passed as timelineId is compared as a single string.
        return dbHelper.delete("timelines_file", " group_id =? and party_id =? and timeline_id in (?) ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId), timelineId}, true) > 0;
    }

    /**
     * Builds one OR term per id, all bound as arguments. For ["a","b"] the condition is "
     * timeline_id = ?  or timeline_id = ? " with args ["a","b"]. The early return keeps an empty
     * condition from ever reaching delete. SQLite caps bound parameters per statement, so a very
     * long list can make the statement fail.
     */
    public boolean deleteTimelineFiles(List<String> timelineIds) {
        if (dbHelper == null || timelineIds == null || timelineIds.isEmpty()) {
            return false;
        }
        String condition = "";
        String[] timelineFileIds = new String[timelineIds.size()];
        for (int i = 0 ; i < timelineIds.size() ; i++) {
            if (i == 0) {
                condition += " timeline_id = ? ";
            } else {
                condition += " or timeline_id = ? ";
            }
            timelineFileIds[i] = timelineIds.get(i);
        }
        return dbHelper.delete("timelines_file", condition, timelineFileIds, true) > 0;
    }

    public boolean deleteTimelineGood(String timelineId, String timelineGoodId) {
        // Both ids must be non-empty. A blank good id never reaches the database.
        if (dbHelper == null || isEmptyString(timelineId) || isEmptyString(timelineGoodId)) {
            return false;
        }
        return dbHelper.delete("timelines_good", " timeline_id =? and good_id =? ", new String[] {timelineId, timelineGoodId}) > 0;
    }

    public boolean deleteTimelineGoodAll(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("timelines_good", " group_id =? and party_id =? and timeline_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId), timelineId}) > 0;
    }

    public void deleteTimelineGoods(String groupId, String partyId) {
        if (dbHelper == null) {
            return;
        }
        dbHelper.delete("timelines_good", " group_id =? and party_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId)});
    }

    public void deleteTimelineGoods(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) {
            return;
        }
        // This overload binds group and party as given, without orDefaultId or nullToEmpty2. Its
        // siblings normalise them.
        dbHelper.delete("timelines_good", " group_id =? and party_id =? and timeline_id in (?) ", new String[] {groupId, partyId, timelineId});
    }

    public void deleteTimelineGoods(List<String> timelineIds) {
        if (dbHelper == null || timelineIds == null || timelineIds.isEmpty()) {
            return;
        }
        String condition = "";
        String[] timelineGoodIds = new String[timelineIds.size()];
        for (int i = 0 ; i < timelineIds.size() ; i++) {
            if (i == 0) {
                condition += " timeline_id = ? ";
            } else {
                condition += " or timeline_id = ? ";
            }
            timelineGoodIds[i] = timelineIds.get(i);
        }
        dbHelper.delete("timelines_good", condition, timelineGoodIds, true);
    }

    public boolean deleteTimelineReplyAll(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) {
            return false;
        }
        // The ids are not normalised here, although deleteTimeline passes already-normalised
        // values.
        return dbHelper.delete("timeline_reply", " group_id =? and party_id =? and timeline_id =? ", new String[] {groupId, partyId, timelineId}) > 0;
    }

    public boolean deleteTimelineReplyCommentFile(String timelineCommentId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("timeline_comment_file", " timeline_comment_id =? ", new String[] {timelineCommentId}) > 0;
    }

    public boolean deleteTimelineReplyCommentFileAll(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("timeline_comment_file", " group_id =? and party_id =? and timeline_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId), timelineId}) > 0;
    }

    public void deleteTimelineReplyCommentFiles(String groupId, String partyId) {
        if (dbHelper == null) {
            return;
        }
        dbHelper.delete("timeline_comment_file", " group_id =? and party_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId)});
    }

    public void deleteTimelineReplyCommentFiles(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) {
            return;
        }
        dbHelper.delete("timeline_comment_file", " group_id =? and party_id =? and timeline_id in (?) ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId), timelineId});
    }

    /**
     * Same OR-chain construction as deleteTimelineFiles(List): one "timeline_id = ?" per id. It
     * matches comment files by their timeline, not by comment id.
     */
    public void deleteTimelineReplyCommentFiles(List<String> timelineIds) {
        if (dbHelper == null || timelineIds == null || timelineIds.isEmpty()) {
            return;
        }
        String condition = "";
        String[] commentFileIds = new String[timelineIds.size()];
        for (int i = 0 ; i < timelineIds.size() ; i++) {
            if (i == 0) {
                condition += " timeline_id = ? ";
            } else {
                condition += " or timeline_id = ? ";
            }
            commentFileIds[i] = timelineIds.get(i);
        }
        dbHelper.delete("timeline_comment_file", condition, commentFileIds, true);
    }

    /**
     * Unlike the boolean deletes, the comment files are removed even when no comment row matched.
     */
    public void deleteTimelineReplyComments(String groupId, String partyId) {
        if (dbHelper == null) {
            return;
        }
        groupId = orDefaultId(groupId);
        partyId = nullToEmpty2(partyId);
        dbHelper.delete("timeline_comment", " group_id =? and party_id =? ", new String[] {groupId, partyId});
        deleteTimelineReplyCommentFiles(groupId, partyId);
    }

    /**
     * timelineId is bound to a single "in (?)" placeholder, so it matches one timeline only.
     */
    public void deleteTimelineReplyComments(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) {
            return;
        }
        groupId = orDefaultId(groupId);
        partyId = nullToEmpty2(partyId);
        dbHelper.delete("timeline_comment", " group_id =? and party_id =? and timeline_id in (?)", new String[] {groupId, partyId, timelineId});
        deleteTimelineReplyCommentFiles(groupId, partyId, timelineId);
    }

    /**
     * This OR-chain delete uses the three-argument delete, unlike the file and good list variants,
     * which pass true. It does not cascade to comment files.
     */
    public void deleteTimelineReplyComments(List<String> timelineIds) {
        if (dbHelper == null || timelineIds == null || timelineIds.isEmpty()) {
            return;
        }
        String condition = "";
        String[] timelineCommentIds = new String[timelineIds.size()];
        for (int i = 0 ; i < timelineIds.size() ; i++) {
            if (i == 0) {
                condition += " timeline_id = ? ";
            } else {
                condition += " or timeline_id = ? ";
            }
            timelineCommentIds[i] = timelineIds.get(i);
        }
        dbHelper.delete("timeline_comment", condition, timelineCommentIds);
    }

    public boolean deleteTimelineReplyFile(String replyFileId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("timeline_reply_file", " files_id = ?", new String[] {replyFileId}) > 0;
    }

    public boolean deleteTimelineReplyFileAll(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("timeline_reply_file", " group_id =? and party_id =? and timeline_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId), timelineId}) > 0;
    }

    public void deleteTimelineReplyFiles(String groupId, String partyId) {
        if (dbHelper == null) {
            return;
        }
        dbHelper.delete("timeline_reply_file", " group_id =? and party_id =? ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId)});
    }

    public void deleteTimelineReplyFiles(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) {
            return;
        }
        dbHelper.delete("timeline_reply_file", " group_id =? and party_id =? and timeline_id in (?) ", new String[] {orDefaultId(groupId), nullToEmpty2(partyId), timelineId});
    }

    public void deleteTimelineReplyFiles(List<String> timelineIds) {
        if (dbHelper == null || timelineIds == null || timelineIds.isEmpty()) {
            return;
        }
        String condition = "";
        String[] replyFileIds = new String[timelineIds.size()];
        for (int i = 0 ; i < timelineIds.size() ; i++) {
            if (i == 0) {
                condition += " timeline_id = ? ";
            } else {
                condition += " or timeline_id = ? ";
            }
            replyFileIds[i] = timelineIds.get(i);
        }
        dbHelper.delete("timeline_reply_file", condition, replyFileIds, true);
    }

    /**
     * Reply files and comments are cleared unconditionally, even when no reply row matched. The
     * comments then clear their own files.
     */
    public void deleteTimelineReplys(String groupId, String partyId) {
        if (dbHelper == null) {
            return;
        }
        groupId = orDefaultId(groupId);
        partyId = nullToEmpty2(partyId);
        dbHelper.delete("timeline_reply", " group_id =? and party_id =? ", new String[] {groupId, partyId});
        deleteTimelineReplyFiles(groupId, partyId);
        deleteTimelineReplyComments(groupId, partyId);
    }

    public void deleteTimelineReplys(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) {
            return;
        }
        groupId = orDefaultId(groupId);
        partyId = nullToEmpty2(partyId);
        dbHelper.delete("timeline_reply", " group_id =? and party_id =? and timeline_id in (?)", new String[] {groupId, partyId, timelineId});
        deleteTimelineReplyFiles(groupId, partyId, timelineId);
        deleteTimelineReplyComments(groupId, partyId, timelineId);
    }

    /**
     * Removes the reply rows only. Reply files and comments for these timelines need their own
     * list deletes.
     */
    public void deleteTimelineReplys(List<String> timelineIds) {
        if (dbHelper == null || timelineIds == null || timelineIds.isEmpty()) {
            return;
        }
        String condition = "";
        String[] replyIds = new String[timelineIds.size()];
        for (int i = 0 ; i < timelineIds.size() ; i++) {
            if (i == 0) {
                condition += " timeline_id = ? ";
            } else {
                condition += " or timeline_id = ? ";
            }
            replyIds[i] = timelineIds.get(i);
        }
        dbHelper.delete("timeline_reply", condition, replyIds);
    }

    public void deleteTimelines(String groupId, String partyId) {
        if (dbHelper == null) {
            return;
        }
        groupId = orDefaultId(groupId);
        partyId = nullToEmpty2(partyId);
        // The cascade runs only when timeline rows were removed. If the parent rows are already
        // gone, the goods, files and replies stay.
        if (dbHelper.delete("timelines", " group_id =? and party_id =? ", new String[] {groupId, partyId}) > 0) {
            deleteTimelineGoods(groupId, partyId);
            deleteTimelineFiles(groupId, partyId);
            deleteTimelineReplys(groupId, partyId);
        }
    }

    /**
     * Only the ids returned by getDeleteTimelineIds are deleted. Each one goes through the full
     * per-timeline cascade with isNotice false. A null or empty result deletes nothing.
     */
    public void deleteTimelines(String groupId, String partyId, List<String> timelineIds) {
        if (dbHelper == null) {
            return;
        }
        List<String> deletedIds = getDeleteTimelineIds(groupId, partyId, timelineIds);
        if (deletedIds != null && !deletedIds.isEmpty()) {
            for (String deletedId : deletedIds) {
                deleteTimeline(groupId, partyId, deletedId, false);
            }
        }
    }

    /**
     * Unlike deleteTimelines, every given id is deleted with no filtering step. Each id still runs
     * the full per-timeline cascade.
     */
    public void deleteTimelines1(String groupId, String partyId, List<String> timelineIds) {
        if (dbHelper == null || timelineIds == null || timelineIds.isEmpty()) {
            return;
        }
        for (String timelineId : timelineIds) {
            deleteTimeline(groupId, partyId, timelineId, false);
        }
    }

    public boolean deleteUnknownAccount(String accountId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("unknown_account", " account_id =? ", new String[] {accountId}) > 0;
    }

    public void deleteUnknownAccounts() {
        if (dbHelper == null) {
            return;
        }
        dbHelper.delete("unknown_account", null, null);
    }

    public boolean deleteUrlPreview(String url) {
        if (dbHelper == null || isEmptyString(url)) {
            return false;
        }
        return dbHelper.delete("url_preview_fb", " url =? ", new String[] {url}, true) > 0;
    }

    public boolean deleteUsageMileageLogs() {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("usage_mileage_log", null, null) > 0;
    }

    public boolean deleteWaitingGroup(String group_id) {
        if (dbHelper == null || isEmptyString(group_id)) {
            return false;
        }
        return dbHelper.delete("waiting_group", " group_id =? ", new String[] {group_id}, true) > 0;
    }

    public void deleteWaitingGroups() {
        if (dbHelper == null) {
            return;
        }
        dbHelper.delete("waiting_group", null, null);
    }

    public boolean deletedDepartment(String groupId) {
        if (dbHelper == null || isEmptyString(groupId)) {
            return false;
        }
        return dbHelper.delete("department", " group_id =?", new String[] {groupId}, true) > 0;
    }

    /**
     * Only groupId is checked. An empty departmentId is still bound and simply matches whatever
     * rows carry that value.
     */
    public  boolean deletedDepartment(String groupId, String departmentId){
        if (dbHelper == null || isEmptyString(groupId)) {
            return false;
        }
        return dbHelper.delete("department", " group_id =? and department_id=?", new String[] {groupId, departmentId}, true) > 0;
    }

    /**
     * There is no empty check, so the ids are bound as received.
     */
    public boolean deletedDepartmentChildren(String groupId, String departmentId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("department_children", " group_id =? and department_id =?", new String[] {groupId, departmentId}, true) > 0;
    }

    public boolean deletedDepartmentChildrenSub(String groupId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("department_children_sub", " group_id =? ", new String[] {groupId}) > 0;
    }

    public boolean deletedDepartmentChildrens(String groupId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("department_children", " group_id =? ", new String[] {groupId}, true) > 0;
    }

    public boolean deletedDepartmentName(String groupId) {
        if (dbHelper == null || isEmptyString(groupId)) {
            return false;
        }
        return dbHelper.delete("department_name", " group_id =?", new String[] {groupId}, true) > 0;
    }

    public boolean deletedDepartmentName(String groupId, String departmentId){
        if (dbHelper == null || isEmptyString(groupId)) {
            return false;
        }
        return dbHelper.delete("department_name", " group_id =? and department_id=?", new String[] {groupId, departmentId}, true) > 0;
    }

    public boolean deletedDepartmentSub(String groupId) {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("department_sub", " group_id =? ", new String[] {groupId}) > 0;
    }

    public boolean deletedLastDisplay(String groupId) {
        if (dbHelper == null) {
            return false;
        }
        // Normalised like the timeline deletes, so a null group targets the default group's row.
        return dbHelper.delete("oicall_last_display", " group_id = ? ", new String[] {orDefaultId(groupId)}) > 0;
    }

    public void deletedOicallMode() {
        if (dbHelper == null) {
            return;
        }
        dbHelper.delete("oicall_mode", null, null);
    }

    public boolean deletedSenders(String groupId) {
        if (dbHelper == null || isEmptyString(groupId)) {
            return false;
        }
        // The empty check runs on the raw id, so orDefaultId only ever sees ids that already
        // passed it.
        return dbHelper.delete("group_oicall_senders", " group_id =?", new String[] {orDefaultId(groupId)}, true) > 0;
    }

    public boolean deletedTranId() {
        if (dbHelper == null) {
            return false;
        }
        return dbHelper.delete("tran_id_save", null, null) > 0;
    }

    public void dropTableAll() {
        if (dbHelper != null) {
            dbHelper.dropTableAll();
        }
    }

    public void endTransaction() {
        if (dbHelper == null) {
            return;
        }
        dbHelper.endTransaction();
    }

    /**
     * Returns null when the helper is absent or no ids are given. Returns an empty list when the
     * query finds nothing. Callers must handle both.
     */
    public List<Department> findDepartmentsByIds(String groupId, List<String> departmentIds) {
        if (dbHelper == null || departmentIds == null || departmentIds.isEmpty()) {
            return null;
        }
        // the group id and department ids are passed as bound arguments
        StringBuilder placeholders = new StringBuilder();
        // Slot 0 holds the group id, and the department ids follow in order. For ids ["3","7"] the
        // placeholders become "?,?" and args become [groupId, "3", "7"].
        String[] args = new String[departmentIds.size() + 1];
        // String.valueOf turns a null group id into the text "null". That value is then matched
        // literally.
        args[0] = String.valueOf(groupId);
        for (int i = 0 ; i < departmentIds.size() ; i++) {
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
            // A null entry in the list likewise becomes the text "null" rather than SQL NULL.
            args[i + 1] = String.valueOf(departmentIds.get(i));
        }
        String sql = " select * from department where group_id = ? and department_id in ( " + placeholders + " ) ";
        List<Department> list = new ArrayList<>();
        Cursor cursor = dbHelper.select(sql, args);
        try {
            // A null cursor or zero rows skips the loop and yields the empty list.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Department department = getDepartment(cursor);
                    list.add(department);
                } while (cursor.moveToNext());
            }
        } finally {
            // Runs in finally, so the cursor is closed even if getDepartment throws partway
            // through.
            closeCursor(cursor);
        }
        return list;
    }
	
	public GroupUser findGroupUser(String group_id, String account_id) {
		return GroupUserDB.getInstance().findByAccId(group_id, account_id);
	}
	
	/**
	 * Returns the first 'alone' room of the group, "" when none exists, and null only when
	 * dbHelper is missing.
	 */
	public String findMyChatroomId(String group_id) {
		if (null == dbHelper) {
			return null;
		}
		
		String queryString = " select * from chatroom"
				+ " where group_id = ?"
				+ " and type = 'alone'";
		
		String room_id = "";
		Cursor cursor = dbHelper.select(queryString, new String[] { String.valueOf(orDefaultId(group_id)) });
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						room_id = readString(cursor, "room_id");
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return room_id;
	}
	
	/**
	 * Returns null both when dbHelper is missing and when no room matches.
	 */
	public Chatroom findNotiTalkRoom(String account_id, String opponent_account_id) {
		if (null == dbHelper) {
			return null;
		}
		
		// The join returns one row per room member, so the same room can appear more than once.
		// The first row whose member list contains the opponent wins. Rows are limited to the
		// fixed group id literal and to party '0'.
		String queryString = " select *" 
				+ " from chatroom a "
				+ " join chatroom_member b"
				+ " on a.room_id = b.room_id "
				+ " where a.group_id = '000000010000010001000000'"
				+ " and a.party = '0'"
				+ " and a.creator_id = ? ";
		Chatroom chatroom = null;

		Cursor cursor = dbHelper.select(queryString, new String[] { String.valueOf(account_id) });
		try {
			if (null != cursor) {
				if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
					do {
						// one2one_members is preferred. The members column is used only when it
						// yields no entries.
						List<String> list = parseCommaList(readString(cursor, "one2one_members"));
						if (null == list || list.isEmpty())
							list = parseCommaList(readString(cursor,
									"members"));
						
						if (containsString(list, opponent_account_id)) {
							chatroom = readChatroom(cursor);
							break;
						}
					} while (cursor.moveToNext());
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return chatroom;
	}
	
	public GroupUser findPhonenumberGroupUser(String group_id, String mobi_e164) {
		if (null == dbHelper) {
			return null;
		}
		
		GroupUser groupUser = null;
		
		// An empty number returns null before any query runs.
		if (isEmptyString(mobi_e164)) {
			return groupUser;
		}
		
		String queryString = " select *"
				+ " from group_user"
				+ " where group_id = ?"
				+ " and mobi_e164 = ?";
				
		Cursor cursor = dbHelper.select(queryString, new String[] {
				isEmptyString(group_id) ? "000000010000010001000000" : group_id, mobi_e164 });
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						groupUser = getGroupUser(cursor);
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return groupUser;
	}
	
	/**
	 * Returns "" when no room matches and null only when dbHelper is missing.
	 */
	public String findSingleChatroomId(String group_id, String opponent_account_id) {
		if (null == dbHelper) {
			return null;
		}
		
		// The join yields one row per member, so a room may be checked repeatedly. The loop stops
		// at the first match.
		String queryString = " select *"
				+ " from chatroom a "
				+ " join chatroom_member b"
				+ " on a.room_id = b.room_id "
				+ " where a.group_id = ?"
				+ " and a.party = '0'";
				
		String room_id = "";
		Cursor cursor = dbHelper.select(queryString, new String[] { String.valueOf(orDefaultId(group_id)) });
		try {
			if (null != cursor) {
				if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
					do {
						List<String> list = parseCommaList(readString(cursor, "one2one_members"));
						if (null == list || list.isEmpty())
							list = parseCommaList(readString(cursor, "members"));
						
						if (containsString(list, opponent_account_id)) {
							room_id = readString(cursor, "room_id");
							break;
						}
					} while (cursor.moveToNext());
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return room_id;
	}
	
	/**
	 * Returns null, not an empty list, when board_ids is null or empty, so callers must check for
	 * null.
	 */
	public List<String> findTimelineIdsByBoardIds(String group_id, String board_party, List<String> board_ids) {
		if (null == dbHelper) {
			return null;
		}
		
		if (null == board_ids || board_ids.isEmpty()) {
			return null;
		}
		
		List<String> timeline_ids = new CopyOnWriteArrayList<String>();
		
		List<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(String.valueOf(group_id));
		selectionArgs.add(String.valueOf(board_party));
		// One "?" is added per board id so that every id is bound, not spliced into the SQL. For
		// three ids the clause is "in ( ?, ?, ? )" and the arguments are group_id, board_party,
		// id1, id2, id3, in that order.
		StringBuilder placeholders = new StringBuilder();
		for (String board_id : board_ids) {
			if (placeholders.length() > 0)
				placeholders.append(", ");
			placeholders.append("?");
			selectionArgs.add(String.valueOf(board_id));
		}
		
		String queryString = " select timeline_id"
				+ " from timelines"
				+ " where group_id = ?"
				+ " and party_id = ?"
				+ " and board_id in ( " + placeholders + " ) ";

		Cursor cursor = dbHelper.select(queryString, selectionArgs.toArray(new String[selectionArgs.size()]));
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							final String timeline_id = readString(cursor, "timeline_id");
							timeline_ids.add(timeline_id);
						} while (cursor.moveToNext());
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return timeline_ids;
	}
	
	/**
	 * True when at least one waiting_group row has this id. An empty id returns false without
	 * querying.
	 */
	public boolean findWaitingGroup(String group_id) {
		if (null == dbHelper || isEmptyString(group_id)) {
			return false;
		}
		
		String queryString = " select *"
				+ " from waiting_group"
				+ " where group_id = ?";
				
		boolean is_find = false;
		
		Cursor cursor = dbHelper.select(queryString, new String[] { group_id });
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						is_find = cursor.getCount() > 0;
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return is_find;
	}
	
	/**
	 * Returns null when no row has this id. Only the first row is mapped.
	 */
	public Account getAccount(String account_id) {
		if (null == dbHelper) {
			return null;
		}
		
		String queryString = " select *"
				+ " from account"
				+ " where account_id = ?";
		Account account = null;

		Cursor cursor = dbHelper.select(queryString, new String[] { String.valueOf(account_id) });
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						account = new Account();
						account._id = readString(cursor, "account_id");
						account.email = readString(cursor, "email");
						account.name = readString(cursor, "name");
					    // Name fields are trimmed on load. getAccountName returns the name
					    // untrimmed.
					    if (null != account.name)
					    	account.name = account.name.trim();
					    account.real_name = readString(cursor, "real_name");
					    if (null != account.real_name)
					    	account.real_name = account.real_name.trim();
					    account.lower_name = readString(cursor, "lower_name");
					    if (null != account.lower_name)
					    	account.lower_name = account.lower_name.trim();
						account.mobi_phone = readString(cursor, "mobi_phone");
						account.mobi_e164 = readString(cursor, "mobi_e164");
						
						// Nested objects are filled only when the new Account already holds them.
						// Their columns are otherwise skipped.
						if (null != account.home) {
							account.home.post_code = readString(cursor, "home_post_code");
							account.home.addr = readString(cursor, "home_addr");
						}
						
						if (null != account.birthday) {
							account.birthday.luna = toBoolean(getIntColumn(cursor, "birthday_luna"));
							account.birthday.year = readString(cursor, "birthday_year");
							account.birthday.month = readString(cursor, "birthday_month");
							account.birthday.day = readString(cursor, "birthday_day");
						}
						
						if (null != account.photo) {
							account.photo.url = readString(cursor, "photo_url");
							account.photo.thumb_url = readString(cursor, "photo_thumb_url");
							account.photo.width = getIntColumn(cursor, "photo_width");
							account.photo.height = getIntColumn(cursor, "photo_height");
							account.photo.thumb_width = getIntColumn(cursor, "photo_thumb_width");
							account.photo.thumb_height = getIntColumn(cursor, "photo_thumb_height");
							account.photo.large_url = readString(cursor, "photo_large_url");
							account.photo.large_size = getLongColumn(cursor, "photo_large_size");
						}
						
						account.sex = getIntColumn(cursor, "sex");
						account.introduce = readString(cursor, "introduce");
						account.point = getIntColumn(cursor, "point");
						account.lan = readString(cursor, "lan");
						account.nation = readString(cursor,  "nation");
						
						account.timezone = getIntColumn(cursor, "timezone");
						account.dst = toBoolean(getIntColumn(cursor, "dst"));
						account.push_off_all = toBoolean(getIntColumn(cursor, "push_off_all"));
						
						if (null != account.capacity) {
							account.capacity.chat = toBoolean(getIntColumn(cursor, "capacity_chat"));
							account.capacity.secret_chat = toBoolean(getIntColumn(cursor, "capacity_secret_chat"));
							account.capacity.live_chat = toBoolean(getIntColumn(cursor, "capacity_live_chat"));
						}
						
						account.noti_dt = readString(cursor, "noti_dt");
						account.news_dt = readString(cursor, "news_dt");
						account.conn_dt = readString(cursor, "conn_dt");
						account.sms_dt = readString(cursor, "sms_dt");
						account.reg_dt = readString(cursor, "reg_dt");
						account.update_dt = readString(cursor, "update_dt");
						
						account.pw_exist = toBoolean(getIntColumn(cursor, "pw_exist"));
						// Cert and oidriver come from separate lookups made while this cursor is
						// still open.
						account.cert = getCert(account_id);
						account.oidriver = getOidriver(account_id);
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return account;
	}
	
	public AccountContact getAccountContact(String owner_id, String account_id, boolean type) {
		// An empty owner or account id returns null without querying.
		if (null == dbHelper || TextUtils.isEmpty(owner_id) || TextUtils.isEmpty(account_id)) {
			return null;
		}
		
		String queryString = " select *"
				+ " from account_contact"
				+ " where owner_id = ?"
				+ " and account_id = ?";
		
		AccountContact ac = null;
		
		// The type flag is passed straight to dbHelper.select.
		Cursor cursor = dbHelper.select(queryString, new String[] { owner_id, account_id }, type);
		try {
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					ac = cursorToAccountContact(cursor);
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return ac;
	}
	
	/**
	 * The map is used as a set, with key and value both set to the id, so duplicate ids collapse
	 * to one entry. An empty requestAccountId reads ids for all owners.
	 */
	public Map<String, String> getAccountContactIds(String requestAccountId) {
		Map<String, String> accountIdSet = new HashMap<String, String>();
		
		if (null == dbHelper) {
			return accountIdSet;
		}
		
		String queryString = "";
		
		String[] selectionArgs = null;
		if (isEmptyString(requestAccountId)) {
			queryString = " select account_id"
					+ " from account_contact";
		} else {
			queryString = " select account_id"
					+ " from account_contact"
					+ " where owner_id = ?";
			selectionArgs = new String[] { requestAccountId };
		}
		
		Cursor cursor = dbHelper.select(queryString, selectionArgs, true);
		try {
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					do {
						String accountId = readString(cursor, "account_id");
						accountIdSet.put(accountId, accountId);
					} while (cursor.moveToNext());
				}
			}
		} finally {
			closeCursor(cursor);
		}

		return accountIdSet;
	}
	
	public List<AccountContact> getAccountContacts(String requestAccountId) {
		List<AccountContact> accountSet = new ArrayList<AccountContact>();
		
		if (null == dbHelper) {
			return accountSet;
		}
		
		String queryString = "";
		
		String[] selectionArgs = null;
		if (isEmptyString(requestAccountId)) {
			queryString = " select *"
					+ " from account_contact";
		} else {
			queryString = " select *"
					+ " from account_contact"
					+ " where owner_id = ?";
			selectionArgs = new String[] { requestAccountId };
		}
		
		Cursor cursor = dbHelper.select(queryString, selectionArgs);
		try {
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					do {
						String accountId = readString(cursor, "account_id");
						// Rows without an account id are skipped and never reach the result.
						if (isEmptyString(accountId))
							continue;
						
						accountSet.add(cursorToAccountContact(cursor));
					} while (cursor.moveToNext());
				}
			}
		} finally {
			closeCursor(cursor);
		}

		return accountSet;
	}
	
	/**
	 * Groups contacts by the initial sound of their name. The TreeMap keeps the keys sorted, while
	 * the order inside each list follows HashMap iteration and is not fixed. With an empty
	 * requestAccountId every row is read, including blocked ones. With an owner id, only rows
	 * whose block_type is the empty string are read.
	 */
	public TreeMap<String, List<AccountContact>> getAccountContactsAll(String requestAccountId) {
		TreeMap<String, List<AccountContact>> accountSet = new TreeMap<String, List<AccountContact>>();
		
		if (null == dbHelper) {
			return accountSet;
		}
		
		String queryString = "";
		
		String[] selectionArgs = null;
		if (isEmptyString(requestAccountId)) {
			queryString = " select *"
					+ " from account_contact";
		} else {
			queryString = " select *"
					+ " from account_contact"
					+ " where owner_id = ?"
					+ " and block_type = ''";
			selectionArgs = new String[] { requestAccountId };
		}
		
		Map<String, AccountContact> mobileMap = new HashMap<String, AccountContact>();
		
		Cursor cursor = dbHelper.select(queryString, selectionArgs);
		try {
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					do {
						String accountId = readString(cursor, "account_id");
						if (isEmptyString(accountId))
							continue;

						AccountContact contact = cursorToAccountContact(cursor);
						String mobile = contact.getPhoneNumber();
						// Contacts are deduplicated by phone number. Only one contact per number
						// reaches the grouped result.
						if (!mobileMap.containsKey(mobile)) {
							mobileMap.put(mobile, contact);
						} else {
							// keep the most recently updated contact per phone number
							AccountContact old = mobileMap.get(mobile);
							if (null != old) {
								try {
									// update_dt is compared as text, so the newer contact wins
									// only when the stored text order matches time order. If
									// either value is null, the exception is caught and the
									// contact already kept stays in place.
									if (old.update_dt.compareTo(contact.update_dt) < 0) {
										mobileMap.put(mobile, contact);
										
										// The replaced row is deleted from the table under the
										// logged-in account's id, not requestAccountId. An older
										// row met after a newer one is left out of the result but
										// is not deleted.
										deleteAccountContact(App.getAccountId(), old.getAccountId(), false);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} while (cursor.moveToNext());
				}
				
				if (!mobileMap.isEmpty()) {
					Set<String> mobileKeys = mobileMap.keySet();
					// The grouping runs while the cursor is still open, but it only reads from
					// mobileMap.
					for (String mobile : mobileKeys) {
						AccountContact contact = mobileMap.get(mobile);
						if (null == contact) {
							continue;
						}
						
						String name = contact.getName();
						String first = PhoneBook.getInitialSound(name);
						
						if (!accountSet.containsKey(first)) {
							accountSet.put(first, new ArrayList<AccountContact>());
						}
						
						List<AccountContact> list = accountSet.get(first);
						if (null == list) {
							continue;
						}
						
						list.add(contact);
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}

		return accountSet;
	}
	
	/**
	 * With a requester id, that id itself is excluded from the list. With an empty one, every
	 * account id is returned.
	 */
	public List<String> getAccountIds(String requestAccountId) {
		List<String> accountIdSet = new ArrayList<String>();
		
		if (null == dbHelper) {
			return accountIdSet;
		}
		
		String queryString = "";
		
		String[] selectionArgs = null;
		if (TextUtils.isEmpty(requestAccountId)) {
			queryString = " select account_id"
					+ " from account";
		} else {
			queryString = " select account_id"
					+ " from account"
					+ " where account_id != ?";
			selectionArgs = new String[] { requestAccountId };
		}
		
		Cursor cursor = dbHelper.select(queryString, selectionArgs);
		try {
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					do {
						accountIdSet.add(readString(cursor, "account_id"));
					} while (cursor.moveToNext());
				}
			}
		} finally {
			closeCursor(cursor);
		}

		return accountIdSet;
	}

	/**
	 * Returns "" for a missing dbHelper, an empty id, or no matching row. A stored null name is
	 * returned as null.
	 */
	public String getAccountName(String account_id) {
		if (null == dbHelper || isEmptyString(account_id)) {
			return "";
		}
		
		String queryString = " select name"
				+ " from account"
				+ " where account_id = ?";
		
		String lower_name = "";
			
		Cursor cursor = dbHelper.select(queryString, new String[] { account_id });
		try {
			if (null != cursor) {
				if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
					lower_name = readString(cursor, "name");
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return lower_name;
	}
	
	/**
	 * Looks up by E.164 number rather than account id. Only the first matching row is returned.
	 */
	public AccountContact getAccountPhonenumberContact(String owner_id, String mobi_e164, boolean type) {
		if (null == dbHelper || TextUtils.isEmpty(owner_id) || TextUtils.isEmpty(mobi_e164)) {
			return null;
		}
		
		String queryString = " select *"
				+ " from account_contact"
				+ " where owner_id = ?"
				+ " and mobi_e164 = ?";
		
		AccountContact ac = null;
		
		Cursor cursor = dbHelper.select(queryString, new String[] { owner_id, mobi_e164 }, type);
		try {
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					ac = cursorToAccountContact(cursor);
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return ac;
	}
	
	/**
	 * nullToEmpty ensures a found row never yields null, so callers always get a string.
	 */
	public String getAccountPhotoThumbUrl(String account_id) {
		if (null == dbHelper || isEmptyString(account_id)) {
			return "";
		}
		
		String queryString = " select photo_thumb_url"
				+ " from account"
				+ " where account_id = ?";
		
		String photo_thumb_url = "";
			
		Cursor cursor = dbHelper.select(queryString, new String[] { account_id }, true);
		try {
			if (null != cursor) {
				if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
					photo_thumb_url = nullToEmpty(readString(cursor, "photo_thumb_url"));
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return photo_thumb_url;
	}
	
	public String getAccountPhotoUrl(String account_id) {
		if (null == dbHelper || isEmptyString(account_id)) {
			return "";
		}
		
		String queryString = " select photo_url"
				+ " from account"
				+ " where account_id = ?";
		
		String photo_url = "";
			
		Cursor cursor = dbHelper.select(queryString, new String[] { account_id }, true);
		try {
			if (null != cursor) {
				if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
					photo_url = nullToEmpty(readString(cursor, "photo_url"));
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return photo_url;
	}
	
	/**
	 * The table name selects the key column. Any table other than notices_file and schedules_file
	 * is keyed by timeline_id.
	 */
	public Map<String, String> getArticleFileLocalPaths(String table, String id) {
		String queryString = " select files_id"
				+ ", files_local_path"
				+ " from " + table;

		if (table.equals("notices_file")) {
			queryString += " where notice_id = ?";
		} else if (table.equals("schedules_file")) {
			queryString += " where schedule_id = ?";
		} else {
			queryString += " where timeline_id = ?";
		}

		queryString += " and files_local_path != '' ";

		Cursor cursor = dbHelper.select(queryString, new String[] { String.valueOf(id) });

		Map<String, String> localPaths = new HashMap<String, String>();
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							String files_id = readString(cursor, "files_id");
							String file_local_path = readString(cursor, "files_local_path");
							
							// Empty paths are filtered both in SQL and here. If files_id repeats,
							// the last path read wins.
							if (!TextUtils.isEmpty(file_local_path))
								localPaths.put(files_id, file_local_path);
						} while (cursor.moveToNext());
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return localPaths;
	}
	
	/**
	 * Only the first row of exchange is read. Returns null when dbHelper is missing or the table
	 * is empty.
	 */
	public Bank getBank() {
		Bank bank = null;
		
		String queryString = "";
		if (null != dbHelper) {
			queryString = " select bank_num"
					+ ", bank_name"
					+ ", bank_account_name"
					+ " from exchange";
		}
			
		Cursor cursor = null;
		if (null != dbHelper) {
			cursor = dbHelper.select(queryString, null);
		}
			
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						bank = cursorToBank(cursor);
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return bank;
	}
	
	public Group getBannerGroup(String group_id) {
		if (null == dbHelper || isEmptyString(group_id)) {
			return null;
		}
		
		String queryString = " select *"
				+ " from banner_group"
				+ " where group_id = ?";
		Group group = null;

		Cursor cursor = dbHelper.select(queryString, new String[] { group_id });
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						group = readGroup(cursor);
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}
		
		return group;
	}
	
	public List<Group> getBannerGroups() {
		List<Group> group_list = new ArrayList<Group>();
		
		if (null == dbHelper) {
			return group_list;
		}
		
		String queryString = " select *"
				+ " from banner_group";
		
		Cursor cursor = dbHelper.select(queryString, null);
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							group_list.add(readGroup(cursor));
						} while (cursor.moveToNext());
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}

		return group_list;
	}
	
	/**
	 * Maps the current cursor row only. The caller positions and closes the cursor.
	 */
	public Blinde getBlinded(Cursor cursor) {
		Blinde blinded = new Blinde();
		
		blinded.who = readString(cursor, "who");
		blinded.account_id = readString(cursor, "account_id");
		blinded.memo = readString(cursor, "memo");
		blinded.dt = readString(cursor, "dt");
		
		return blinded;
	}
	
	public Blinde getBlinded(String id) {
		if (null == dbHelper) {
			return null;
		}
		
		String queryString = " select * from blinded"
				+ " where board_id = ?";

		Blinde blinded = null;
		Cursor cursor = dbHelper.select(queryString, new String[] { nullToEmpty(id) });
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						// Every row is read, but each overwrites the last, so the returned Blinde
						// is the final row.
						do {
							blinded = getBlinded(cursor);
						} while (cursor.moveToNext());
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}

		return blinded;
	}
	
	/**
	 * Keyed by group_user_id. A repeated key keeps the account_id of the last row.
	 */
	public Map<String, String> getBoardAdmin(String group_id, String board_id) {
		Map<String, String> admins = new HashMap<String, String>();
		
		if (null == dbHelper) {
			return admins;
		}
		
		String queryString = " select * from board_admin"
				+ " where group_id = ?"
				+ " and board_id = ?";

		Cursor cursor = dbHelper.select(queryString, new String[] { String.valueOf(group_id), String.valueOf(board_id) });
		try {
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							admins.put(readString(cursor, "group_user_id"),
									readString(cursor, "account_id"));
						} while (cursor.moveToNext());
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}

		return admins;
	}

    public BoardItem getBoardItem(Cursor cursor) {
        BoardItem boardItem = new BoardItem();
        boardItem._id = readString(cursor,"board_id");
        boardItem.group_id = readString(cursor, "group_id");
        boardItem.type = readString(cursor, "type");
        boardItem.creator_id = readString(cursor, "creator_id");
        boardItem.name = readString(cursor, "name");
        boardItem.lower_name = readString(cursor, "lower_name");
        boardItem.photo = new Photo();
        boardItem.photo.url = readString(cursor, "photo_url");
        boardItem.photo.thumb_url = readString(cursor, "photo_thumb_url");
        boardItem.photo.width = getIntColumn(cursor, "photo_width");
        boardItem.photo.height = getIntColumn(cursor, "photo_height");
        boardItem.photo.thumb_width = getIntColumn(cursor, "photo_thumb_width");
        boardItem.photo.thumb_height = getIntColumn(cursor, "photo_thumb_height");
        boardItem.photo.large_url = readString(cursor, "photo_large_url");
        boardItem.photo.large_size = getLongColumn(cursor, "photo_large_size");
        boardItem.desc = readString(cursor, "desc");
        boardItem.opened = toBoolean(getIntColumn(cursor, "opened"));
        // The order value is read from the _order column.
        boardItem.order = getIntColumn(cursor, "_order");
        boardItem.reg_dt = readString(cursor, "reg_dt");
        boardItem.update_dt = readString(cursor, "update_dt");
        boardItem.deleted = toBoolean(getIntColumn(cursor, "deleted"));
        // admins and admin_ids are not read from the board table; they always start empty.
        boardItem.admins = new ArrayList<>();
        boardItem.admin_ids = new ArrayList<>();
        return boardItem;
    }

    /**
     * Only the first row matching group and board is returned.
     */
    public BoardItem getBoardItem(String groupId, String boardId) {
        Cursor cursor = null;
        if(dbHelper == null) {
            return null;
        }

        // Board tables are matched on groupId as given. The chat and category queries pass it
        // through orDefaultId first, and these do not.
        String selectQuery = " select * from board where group_id =" + sqlString(groupId)
                + " and board_id =" + sqlString(boardId);
        cursor = dbHelper.select(selectQuery, null);

        if (cursor == null) {
            closeCursor(cursor);
            return null;
        }

        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                return getBoardItem(cursor);
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    public List<BoardItem> getBoardList(String groupId) {
        Cursor cursor = null;
        List<BoardItem> boardList = new ArrayList<>();
        if(dbHelper == null) {
            return boardList;
        }

        String selectQuery = " select * from board where group_id =" + sqlString(groupId);

        cursor = dbHelper.select(selectQuery, null);

        if (cursor == null) {
            closeCursor(cursor);
            return boardList;
        }

        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    BoardItem boardItem = getBoardItem(cursor);
                    // Deleted boards are dropped after reading, not in SQL. getBoardItem(String,
                    // String) still returns a board that is marked deleted.
                    if(!boardItem.deleted) {
                        boardList.add(boardItem);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }

        return boardList;
    }

    /**
     * Maps each department id to the board ids shared with it. For example, rows (d1,b1), (d1,b2),
     * (d2,b1) give {d1:[b1,b2], d2:[b1]}. Duplicate rows give duplicate entries in the list.
     */
    public Map<String, List<String>> getBoardShare(String groupId) {
        Cursor cursor = null;
        Map<String, List<String>> shareMap = new HashMap<>();
        if(dbHelper == null) {
            return shareMap;
        }

        Share share = new Share();
        share.departments = new ArrayList<String>();
        String selectQuery = " select * from board_share where group_id =" + sqlString(groupId) + " ";

        cursor = dbHelper.select(selectQuery, null);

        if (cursor == null) {
            closeCursor(cursor);
            return shareMap;
        }

        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String departmentId = readString(cursor, "department_id");
                    String boardId = readString(cursor, "board_id");
                    if(!shareMap.containsKey(departmentId)) {
                        shareMap.put(departmentId, new ArrayList<String>());
                    }
                    shareMap.get(departmentId).add(boardId);
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return shareMap;
    }

    public Share getBoardShare(String groupId, String boardId) {
        Cursor cursor = null;
        Share share = new Share();
        share.departments = new ArrayList<>();
        if(dbHelper == null) {
            return share;
        }

        String selectQuery = " select * from board_share where group_id =" + sqlString(groupId) + " "
                + "and board_id =" + sqlString(boardId);

        cursor = dbHelper.select(selectQuery, null);

        if (cursor == null) {
            closeCursor(cursor);
            return share;
        }

        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    share.departments.add(readString(cursor, "department_id"));
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }

        return share;
    }


    public List<String> getBoardShareIds(String groupId, List<String> departmentIds) {
        Cursor cursor = null;
        List<String> boardIds = new ArrayList<>();
        if(dbHelper == null) {
            return boardIds;
        }

        String selectQuery = " select board_id from board_share where group_id = " + sqlString(groupId) + " ";
        // A null or empty list adds no department filter, and every shared board id in the group
        // is returned. There is no distinct, so a board shared with two listed departments appears
        // twice.
        if(departmentIds != null && !departmentIds.isEmpty()) {
            selectQuery += " and (";
            boolean first = true;
            for(String departmentId : departmentIds) {
                if(first) {
                    selectQuery += " department_id = " + sqlString(departmentId);
                }
                else {
                    selectQuery += " or department_id = " + sqlString(departmentId);
                }
                first = false;
            }
            selectQuery += " ) ";
        }
        cursor = dbHelper.select(selectQuery, null);

        if (cursor == null) {
            closeCursor(cursor);
            return boardIds;
        }

        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String boardId = readString(cursor, "board_id");
                    boardIds.add(boardId);
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return boardIds;
    }

    /**
     * Only the first row is used; getChatSyncDate keeps the last one instead.
     */
    public String getBoardSyncDate(String groupId) {
        Cursor cursor = null;
        String date = "";
        if(dbHelper == null) {
            return date;
        }

        String selectQuery = " select sync_dt from board_sync_dt where group_id = " + sqlString(groupId);
        cursor = dbHelper.select(selectQuery, null);

        if (cursor == null) {
            closeCursor(cursor);
            return date;
        }

        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                date = readString(cursor, "sync_dt");
            }
        } finally {
            closeCursor(cursor);
        }

        return date;
    }

    public List<Category> getCategories(String groupId, String partyId) {
        Cursor cursor = null;
        List<Category> categories = new ArrayList<>();
        if(dbHelper == null) {
            return categories;
        }

        String selectQuery = " select * from category where group_id =" + sqlString(orDefaultId(groupId))
                + " and party_id =" + sqlString(nullToEmpty(partyId))
                + " and deleted != 1";
        cursor = dbHelper.select(selectQuery, null);

        if (cursor == null) {
            closeCursor(cursor);
            return categories;
        }

        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Category category = readCategory(cursor);
                    categories.add(category);
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return categories;
    }

    public Category getCategory(String groupId, String partyId, String categoryId) {
        Cursor cursor = null;
        if(dbHelper == null) {
            return null;
        }

        String selectQuery = " select * from category where group_id = " + sqlString(orDefaultId(groupId))
                + " and party_id =" + sqlString(nullToEmpty(partyId))
                + " and category_id = " + sqlString(categoryId) + " and deleted != 1";
        cursor = dbHelper.select(selectQuery, null);
        if (cursor == null) {
            closeCursor(cursor);
            return null;
        }

        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                return readCategory(cursor);
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    // cert
    public Cert getCert(String userId) {
        Cursor cursor = null;
        if(dbHelper == null) {
            return null;
        }

        // Only the first row for the account is read.
        String selectQuery = " select * from cert where account_id = " + sqlString(userId);
        cursor = dbHelper.select(selectQuery, null);

        if (cursor == null) {
            closeCursor(cursor);
            return null;
        }

        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                Cert cert = new Cert();
                cert.org_type = readString(cursor, "org_type");
                cert.enc_msg = readString(cursor, "enc_msg");
                cert.cert_num = readString(cursor, "cert_num");
                cert.date = readString(cursor, "date");
                cert.ci = readString(cursor, "ci");
                cert.di = readString(cursor, "di");
                cert.tel_no = readString(cursor, "tel_no");
                cert.tel_com_cd = readString(cursor, "tel_com_cd");
                cert.birthday = readString(cursor, "birthday");
                cert.nation = readString(cursor, "nation");
                cert.sex = readString(cursor, "sex");
                cert.name = readString(cursor, "name");
                cert.result = readString(cursor, "result");
                cert.cert_met = readString(cursor, "cert_met");
                cert.ip = readString(cursor, "ip");
                cert.m_name = readString(cursor, "m_name");
                cert.m_birthDay = readString(cursor, "m_birthDay");
                cert.m_gender = readString(cursor, "m_gender");
                cert.plus_info = readString(cursor, "plus_info");

                return cert;
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    // chat
    public List<ChatNotiButton> getChatButton(String groupId, String roomId, String chatId) {
        Cursor cursor = null;
        List<ChatNotiButton> buttonList = new ArrayList<>();
        if(dbHelper == null) {
            return buttonList;
        }

        String selectQuery = " select * from chat_button where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id =" + sqlString(roomId)
                + " and chat_id = " + sqlString(chatId);
        cursor = dbHelper.select(selectQuery, null, true);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        ChatNotiButton button = getChatButton(cursor);
                        buttonList.add(button);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                // The cursor is closed here before rethrowing, and otherwise after the block. The
                // rethrow skips the second close, so the cursor is closed exactly once.
                cursor.close();
                throw e;
            }
        }
        if(cursor != null) {
            cursor.close();
        }
        return buttonList;
    }

    /**
     * Reads one button from the current cursor row without moving the cursor.
     */
    public ChatNotiButton getChatButton(Cursor cursor) {
        ChatNotiButton button = new ChatNotiButton();
        button.type = readString(cursor, "type");
        button.name = readString(cursor, "name");
        button.value = readString(cursor, "value");
        return button;
    }

    /**
     * Returns every message in the room except those with state '-1' or a NULL state, newest
     * first. There is no row limit and no filter on file columns. Unlike getChatMessages, it
     * attaches no buttons or poll.
     */
    public List<Chat> getChatFiles(String groupId, String roomId) {
        Cursor cursor = null;
        List<Chat> chats = new ArrayList<>();
        if ((dbHelper == null) || TextUtils.isEmpty(roomId)) {
            return chats;
        }

        String selectQuery = " select * from chat_msg where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id =" + sqlString(roomId);

        selectQuery += " and state != '-1' order by chat_id desc ";

        cursor = dbHelper.select(selectQuery, null, true);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Chat chat = readNotiOnChatMessage(cursor);
                        chats.add(chat);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                // Closed before rethrowing; the rethrow skips the close below, so the cursor is
                // closed once.
                cursor.close();
                throw e;
            }
        }
        if(cursor != null) {
            cursor.close();
        }

        return chats;
    }

    /**
     * Returns "" when no poll row matches. Only the first row is read.
     */
    public String getChatIdFromPoll(String pollId) {
        String selectQuery = " select chat_id from chat_poll where poll_id = " + sqlString(pollId) + " ";
        Cursor cursor = dbHelper.select(selectQuery, null, true);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return readString(cursor, "chat_id");
                }
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    public List<String> getChatMembers(Cursor cursor) {
        String members = readString(cursor, "members");
        return parseCommaList(members);
    }

    /**
     * Every value placed into a query goes through here. sqlEscapeString wraps the text in single
     * quotes and doubles any quote inside it, so ab'c becomes 'ab''c'. A null argument first
     * becomes the four-letter text "null", so it matches only rows holding that word and never
     * rows where the column is SQL NULL.
     */
    private static String sqlString(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Members come from the first matching row only. Returns null when the helper is absent.
     */
    public List<String> getChatMemebers(String roomId, String groupId) {
        Cursor cursor = null;
        if(dbHelper == null) {
            return null;
        }

        String selectQuery = " select * from chatroom_member where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id = " + sqlString(roomId);
        cursor = dbHelper.select(selectQuery, null);

        // Stays "" when no row matches, and is still passed to parseCommaList.
        String members = "";
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    members = readString(cursor, "members");
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return parseCommaList(members);
    }

    public Chat getChatMessage(String groupId, String roomId, String chatId) {
        if(dbHelper == null) {
            return null;
        }
        Cursor cursor = null;

        Chat chat = null;
        String selectQuery = " select * from chat_msg where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id =" + sqlString(roomId)
                + " and chat_id = " + sqlString(chatId);
        cursor = dbHelper.select(selectQuery, null);

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    chat = readNotiOnChatMessage(cursor);
                    // Buttons and poll are looked up by the stored chat._id, not by the chatId
                    // argument, while this cursor is still open. Each lookup opens and closes its
                    // own cursor. A poll is attached only when msg is present.
                    chat.setButtons(getChatButton(groupId, roomId, chat._id));
                    if(chat.msg != null) {
                        chat.msg.poll = getChatPoll(groupId, roomId, chat._id);
                    }
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        }
        if(cursor != null) {
            cursor.close();
        }
        return chat;
    }

    /**
     * Returns "" when the helper is absent or no row matches.
     */
    public String getChatMessageFileLocalPath(String groupId, String roomId, String chatId) {
        if(dbHelper == null) {
            return "";
        }
        Cursor cursor = null;

        String filePath = "";

        String selectQuery = " select file_path from chat_msg where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id =" + sqlString(roomId)
                + " and chat_id = " + sqlString(chatId);
        cursor = dbHelper.select(selectQuery, null);

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    filePath = readString(cursor, "file_path");
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        }
        if(cursor != null) {
            cursor.close();
        }
        return filePath;
    }

    public List<Chat> getChatMessages(String groupId, String roomId, String beforeId) {
        Cursor cursor = null;
        List<Chat> chats = new ArrayList<>();
        if ((dbHelper == null) || TextUtils.isEmpty(roomId)) {
            return chats;
        }

        String selectQuery = " select * from chat_msg where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id =" + sqlString(roomId);

        // page backwards from the given chat id
        if(!TextUtils.isEmpty(beforeId)) {
            // The bound is exclusive, so the row with beforeId is not returned again on the next
            // page. The id is passed as a quoted literal, so how it compares with chat_id follows
            // SQLite's type affinity for that column.
            selectQuery += " and chat_id < " + sqlString(beforeId);
        }
        // Pages hold at most 30 rows, newest first. Rows with state '-1' are left out, and so are
        // rows with a NULL state, because NULL != '-1' is not true in SQL.
        selectQuery += " and state != '-1' order by chat_id desc limit 30 ";

        cursor = dbHelper.select(selectQuery, null, true);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Chat chat = readNotiOnChatMessage(cursor);
                        chat.setButtons(getChatButton(groupId, roomId, chat._id));
                        if(chat.msg != null) {
                            chat.msg.poll = getChatPoll(groupId, roomId, chat._id);
                        }
                        chats.add(chat);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        }
        if(cursor != null) {
            cursor.close();
        }

        return chats;
    }

    /**
     * Same as the paging query above, but with the caller's page size.
     */
    public List<Chat> getChatMessages(String groupId, String roomId, String beforeId, int limit) {
        Cursor cursor = null;
        List<Chat> chats = new ArrayList<>();
        if ((dbHelper == null) || TextUtils.isEmpty(roomId)) {
            return chats;
        }

        String selectQuery = " select * from chat_msg where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id =" + sqlString(roomId);

        if(!TextUtils.isEmpty(beforeId)) {
            selectQuery += " and chat_id < " + sqlString(beforeId);
        }
        // A limit of 0 returns no rows. In SQLite a negative limit means no limit.
        selectQuery += " and state != '-1' order by chat_id desc limit " + Integer.toString(limit);

        cursor = dbHelper.select(selectQuery, null, true);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Chat chat = readNotiOnChatMessage(cursor);
                        chat.setButtons(getChatButton(groupId, roomId, chat._id));
                        if(chat.msg != null) {
                            chat.msg.poll = getChatPoll(groupId, roomId, chat._id);
                        }
                        chats.add(chat);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        }
        if(cursor != null) {
            cursor.close();
        }

        return chats;
    }

    public List<String> getChatOne2OneMembers(Cursor cursor) {
        String members = readString(cursor, "one2one_members");
        return parseCommaList(members);
    }

    /**
     * Reads one poll from the current row. Items and winners are not filled here;
     * getChatPoll(String, String, String) adds them.
     */
    public Poll getChatPoll(Cursor cursor) {
        Poll poll = new Poll();
        poll.group_id = readString(cursor, "group_id");
        poll.party_id = readString(cursor, "party_id");
        poll.chat_id = readString(cursor, "chat_id");
        // The poll id fills both _id and ref_id.
        poll._id = poll.ref_id = readString(cursor, "poll_id");

        poll.creator_id = readString(cursor, "creator_id");
        poll.creator_name = readString(cursor, "creator_name");
        poll.creator_photo_thumb_url = readString(cursor, "creator_photo_thumb_url");

        poll.profile_name = readString(cursor, "profile_name");
        poll.profile_photo_thumb_url = readString(cursor, "profile_photo_thumb_url");
        poll.type = readString(cursor, "type");

        poll.subject = readString(cursor, "subject");
        poll.state = readString(cursor, "state");
        poll.selectable_count = getIntColumn(cursor, "selectable_count");
        poll.show_stats = readString(cursor, "show_stats");
        poll.start_dt = readString(cursor, "start_dt");
        poll.end_dt = readString(cursor, "end_dt");

        poll.ender_id = readString(cursor, "ender_id");
        poll.secret = toBoolean(getIntColumn(cursor,"secret"));
        poll.open_member = toBoolean(getIntColumn(cursor,"open_member"));
        poll.retryable = toBoolean(getIntColumn(cursor,"retryable"));
        poll.one_vote_per_household = toBoolean(getIntColumn(cursor,"one_vote_per_household"));

        poll.auto_report = toBoolean(getIntColumn(cursor,"auto_report"));
        poll.auto_report_state = readString(cursor, "auto_report_state");
        poll.i_selected = toBoolean(getIntColumn(cursor,"i_selected"));
        poll.manually_report_desc = readString(cursor, "manually_report_desc");
        poll.winner_item_id = convertStrToList(readString(cursor, "winner_item_ids"));

        // These counts are read as floats, not ints.
        poll.total_member_count = getFloatColumn(cursor,"total_member_count");
        poll.total_poll_count = getFloatColumn(cursor,"total_poll_count");
        poll.total_household_count = getFloatColumn(cursor,"total_household_count");
        poll.reg_dt = readString(cursor, "reg_dt");
        poll.update_dt = readString(cursor, "update_dt");
        poll.deleted = toBoolean(getIntColumn(cursor,"deleted"));

        return poll;
    }

    public Poll getChatPoll(String groupId, String roomId, String chatId) {
        Poll poll = null;
        if(dbHelper == null) {
            return null;
        }
        Cursor cursor = null;
        String selectQuery = " select * from chat_poll where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id =" + sqlString(roomId)
                + " and chat_id = " + sqlString(chatId);
        cursor = dbHelper.select(selectQuery, null, true);

        if (cursor != null) {
            try {
                // Only the first matching poll row is used.
                if (cursor.moveToFirst()) {
                    poll = getChatPoll(cursor);
                    if(poll != null) {

                        poll.items = getChatPollItem(groupId, roomId, chatId);
                        // winners are only stored once the poll has ended
                        if(poll.isEnd()) {
                            poll.winner_items = getChatWinnerItem(groupId, roomId, chatId);
                        }
                    }
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        }
        if(cursor != null) {
            cursor.close();
        }
        return poll;
    }

    /**
     * Returns null when the helper is absent but an empty list when no rows match, so callers must
     * handle both.
     */
    public List<PollItem> getChatPollItem(String groupId, String roomId, String chatId) {
        if(dbHelper == null) {
            return null;
        }
        Cursor cursor = null;

        String selectQuery = " select * from chat_poll_item where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id =" + sqlString(roomId)
                + " and chat_id = " + sqlString(chatId);
        cursor = dbHelper.select(selectQuery, null, true);

        List<PollItem> items = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        PollItem item = getChatPollItem(cursor);
                        items.add(item);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        }
        if(cursor != null) {
            cursor.close();
        }
        return items;
    }

    public PollItem getChatPollItem(Cursor cursor) {
        PollItem item = new PollItem();

        item._id = readString(cursor,"poll_item_id");
        item.value = readString(cursor,"value");
        item.poll_count = getFloatColumn(cursor,"poll_count");
        item.i_selected = toBoolean(getIntColumn(cursor,"i_selected"));
        item.file = new _File();
        item.file.name = readString(cursor,"file_name");
        item.file.url = readString(cursor,"file_url");
        item.file.width = getIntColumn(cursor,"file_width");
        item.file.height = getIntColumn(cursor,"file_height");

        String fileSize = readString(cursor,"file_size");
        // file_size is stored as text. A NULL column gives 0. Any other value, empty text
        // included, must parse as a long, or Long.parseLong throws NumberFormatException and the
        // whole item read fails.
        item.file.size = fileSize != null ? Long.parseLong(fileSize) : 0L;
        item.file.thumb_url =  readString(cursor,"file_thumb_url");
        item.file.thumb_width = getIntColumn(cursor,"file_thumb_width");
        item.file.thumb_height = getIntColumn(cursor,"file_thumb_height");
        item.file.reg_dt = readString(cursor,"reg_dt");
        return item;
    }
    /**
     * Returns "" for an empty roomId, an absent helper, or no matching row.
     */
    public String getChatSyncDate(String groupId, String roomId) {
        if ((dbHelper == null) || TextUtils.isEmpty(roomId)) {
            return "";
        }

        String selectQuery = "select sync_dt from chat_sync_date where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id =" + sqlString(roomId);
        Cursor cursor = dbHelper.select(selectQuery, null);
        String date = "";
        if (cursor != null) {
            try {
                // the last row wins
                if (cursor.moveToFirst()) {
                    do {
                        date = cursor.getString(cursor.getColumnIndex("sync_dt"));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return date;
    }

    /**
     * Returns null when the helper is absent but an empty list when no rows match, so callers must
     * handle both.
     */
    public List<WinnerItem> getChatWinnerItem(String groupId, String roomId, String chatId) {
        if(dbHelper == null) {
            return null;
        }
        Cursor cursor = null;

        String selectQuery = " select * from chat_winner_item where group_id = " + sqlString(orDefaultId(groupId))
                + " and room_id =" + sqlString(roomId)
                + " and chat_id = " + sqlString(chatId);
        cursor = dbHelper.select(selectQuery, null, true);

        List<WinnerItem> items = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        WinnerItem item = getChatWinnerItem(cursor);
                        items.add(item);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        }
        if(cursor != null) {
            cursor.close();
        }
        return items;
    }

    public String getChatroomSyncDate(String group_id) {
        if (dbHelper == null)
            return "";
        // An empty string means no sync date has been stored for the group.
        String date = "";
        group_id = orDefaultId(group_id);
        String sql = " select * from chatroom_sync_date"
                + " where group_id = ?";
        Cursor cursor = dbHelper.select(sql, bindArgs(group_id));
        try {
            if (cursor != null && cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                date = readString(cursor, "sync_dt");
            }
        } finally {
            closeCursor(cursor);
        }
        return date;
    }

    /**
     * 부서에 속한 그룹 사용자 중 이름(또는 전화번호)이 filter와 일치하는 사용자 커서를 가져온다
     */
    public Cursor getCursorDepartmentGroupUsers(String group_id,
                                                String department_id, String filter, boolean has_account,
                                                boolean disp_mobi_phone) {
        // department_id로 group_user와 group_user_department를 join하여 group_user 정보를 얻어낸다.
        if (dbHelper == null)
            return null;
        List<String> args = new ArrayList<String>();
        String sql = "";
        if (department_id != null) {
            sql = " select * from group_user a "
                    + " join group_user_department b on a.group_user_id = b.group_user_id "
                    + " where a.group_id = b.group_id and b.department_id in(?)";
            args.add(department_id);

            if (has_account) {
                sql += " and a.account_id != ''";
            }
            sql += " and a.deleted != '1'";
            // The parentheses keep the OR inside the filter. Without them, a phone match would
            // bypass the department, account and deleted conditions.
            sql += " and ( a.name like ? ";
            // An empty filter gives the pattern "%%", which matches every non-null name. For
            // example, filter "kim" gives "%kim%".
            args.add("%" + filter + "%");
            // The phone column is searched only when disp_mobi_phone is false. When it is true,
            // matching is by name alone.
            if (!disp_mobi_phone) {
                sql += " or mobi_phone like ? ";
                args.add("%" + filter + "%");
            }
            sql += ") ";
            sql += " order by a.name asc ";
        } else {
            sql = " select * from group_user where group_id = ? ";
            args.add(group_id);
            if (has_account) {
                sql += " and account_id != ''";
            }
            sql += " and deleted != '1'";
            sql += " and ( name like ? ";
            args.add("%" + filter + "%");
            if (!disp_mobi_phone) {
                sql += " or mobi_phone like ? ";
                args.add("%" + filter + "%");
            }
            sql += ") ";
            sql += " order by name asc";
        }

        // Arguments were added in the same order as their placeholders, so a new condition must
        // add its argument at the matching position. The caller owns the returned cursor and must
        // close it. With no rows it is still returned, and moveToFirst returns false.
        Cursor cursor = dbHelper.select(sql, bindArgs(args.toArray(new String[0])));
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * 부서(또는 그룹)의 사용자 커서를 가져온다
     * sort_type이 0이면 이름순, 그 외에는 등록일 역순으로 정렬
     */
    public Cursor getCursorDepartmentGroupUsers(String group_id,
                                                String department_id, boolean has_account, int sort_type,
                                                int limit) {
        if (dbHelper == null)
            return null;
        String sql = "";
        String[] args;
        if (department_id != null) {
            sql = " select * from group_user a "
                    + " join group_user_department b on a.group_user_id = b.group_user_id "
                    + " where a.group_id = b.group_id and b.department_id in(?)";
            args = bindArgs(department_id);

            if (has_account) {
                sql += " and a.account_id != ''";
            }
            sql += " and a.deleted != '1'";
            // collate localized uses Android's locale-aware ordering for names. Every sort_type
            // other than 0 falls through to newest reg_dt first.
            if (sort_type == 0) {
                sql += " order by a.name collate localized asc ";
            } else {
                sql += " order by a.reg_dt desc ";
            }
        } else {
            sql = " select * from group_user where group_id = ? ";
            args = bindArgs(group_id);
            if (has_account) {
                sql += " and account_id != ''";
            }
            sql += " and deleted != '1'";
            if (sort_type == 0) {
                sql += "  order by name collate localized asc ";
            } else {
                sql += " order by reg_dt desc ";
            }
        }
        // limit is an int, so it is appended as a numeric literal instead of bound. A value of 0
        // or less means no limit; for example, 20 appends " limit 20".
        if (limit > 0) {
            sql += " limit " + Integer.toString(limit);
        }

        Cursor cursor = dbHelper.select(sql, args);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Chatroom getChatroom(String group_id, String room_id) {
        if (dbHelper == null)
            return null;
        Chatroom chatroom = null;

        group_id = orDefaultId(group_id);
        // The inner joins mean a room with no chatroom_member or no chatroom_lastchat row gives
        // null. When there are several joined rows, only the first is read.
        String sql = " select * from chatroom a "
                + " join chatroom_member b on a.room_id = b.room_id "
                + " join chatroom_lastchat c on c.room_id = a.room_id "
                + " where a.group_id = ? and a.room_id = ?";
        Cursor cursor = dbHelper.select(sql, bindArgs(group_id, room_id));
        try {
            if (cursor != null && cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                // readChatroom reads from the joined row, so it sees columns from all three
                // tables.
                chatroom = readChatroom(cursor);
            }
        } finally {
            closeCursor(cursor);
        }

        return chatroom;
    }

    public String getChatroomGroupId(String room_id) {
        if (dbHelper == null)
            return null;
        String group_id = null;
        
        String sql = " select group_id from chatroom where room_id = ?";
        Cursor cursor = dbHelper.select(sql, bindArgs(room_id));
        try {
            if (cursor != null && cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                group_id = readString(cursor, "group_id");
            }
        } finally {
            closeCursor(cursor);
        }

        return group_id;
    }

    public int getChatroomUnread(String group_id, String room_id) {
        // -1 means an empty room id or no matching row, which keeps it apart from a stored count
        // of 0.
        if (dbHelper == null || TextUtils.isEmpty(room_id))
            return -1;
        group_id = orDefaultId(group_id);
        String sql = " select unread from chatroom where group_id = ? and room_id = ?";
        Cursor cursor = dbHelper.select(sql, bindArgs(group_id, room_id));
        int unread = -1;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                unread = getIntColumn(cursor, "unread");
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return unread;
    }

    public List<Chatroom> getChatrooms(String group_id) {
        List<Chatroom> chatrooms = new ArrayList<Chatroom>();
        if (dbHelper == null)
            return chatrooms;

        // With inner joins, a room appears once per matching member and lastchat row pair, and not
        // at all if either is missing. group_id is bound as given, without the orDefaultId
        // substitution that the single-room lookups apply.
        String sql = " select * from chatroom a "
                + " join chatroom_member b on a.room_id = b.room_id "
                + " join chatroom_lastchat c on c.room_id = a.room_id "
                + " where a.group_id = ?";
        Cursor cursor = dbHelper.select(sql, bindArgs(group_id));
        try {
            if (cursor != null && cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                do {
                    // Each joined row becomes its own Chatroom, so duplicate rows give duplicate
                    // entries.
                    Chatroom chatroom = readChatroom(cursor);
                    chatrooms.add(chatroom);
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }

        return chatrooms;
    }

    public String getDelLastChatId(String group_id, String room_id) {
        String chat_id = "";
        String sql = " select chat_id from del_last_chat_id where group_id = ?"
                + " and room_id = ?";
        Cursor cursor = dbHelper.select(sql, bindArgs(group_id, room_id));
        try {
            // An empty string means no deleted-up-to id is stored for the room.
            if (cursor != null && cursor.moveToFirst()) {
                chat_id = readString(cursor, "chat_id");
            }
        } finally {
            closeCursor(cursor);
        }
        return chat_id;
    }

    public List<String> getDeleteTimelineIds(String group_id,
                                             String party_id, List<String> exception_ids) {
        List<String> delete_ids = new ArrayList<String>();
        if (dbHelper == null)
            return delete_ids;
        List<String> args = new ArrayList<String>();
        String sql = " select timeline_id from timelines where group_id = ? ";
        args.add(group_id);
        sql += " and party_id = ?";
        args.add(party_id);
        // board_id != '' comes first, so rows with an empty board_id are never returned. Each
        // exception then adds one "and board_id != ?". With exceptions [a, b], the bound args are
        // group_id, party_id, a, b. SQLite caps the number of bound variables per statement, so
        // that cap limits the list length.
        sql += " and ( board_id != '' ";
        if (exception_ids != null && !exception_ids.isEmpty()) {
            for (int i = 0; i < exception_ids.size(); i++) {
                sql += " and board_id != ?";
                args.add(exception_ids.get(i));
            }
        }
        sql += ")";

        Cursor cursor = dbHelper.select(sql, bindArgs(args.toArray(new String[0])));
        try {
            if (cursor != null && cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                do {
                    String timeline_id = readString(cursor, "timeline_id");
                    delete_ids.add(timeline_id);
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }

        return delete_ids;
    }

    public Cursor getCursorGroupUsers(String group_id) {
        if (dbHelper == null)
            return null;
        String sql = " select * from group_user where group_id = ?"
                + " and account_id != ''";
        Cursor cursor = dbHelper.select(sql, bindArgs(group_id));
        if (cursor != null) {
            cursor.moveToFirst();
        }

        // Only users with a non-empty account_id are returned. The cursor belongs to the caller.
        return cursor;
    }

    public Cursor getCursorNotInstallGroupUsers(String group_id) {
        if (dbHelper == null)
            return null;
        String sql = " select * from group_user where group_id = ?"
                + " and account_id = ''";
        Cursor cursor = dbHelper.select(sql, bindArgs(group_id));
        if (cursor != null) {
            cursor.moveToFirst();
        }

        // The complement of getCursorGroupUsers: only users whose account_id is empty.
        return cursor;
    }
    
    public Cursor getCursorGroupUsers(String group_id, String filter, int limit, boolean has_account) {
        if (dbHelper == null)
            return null;
        List<String> args = new ArrayList<String>();
        String sql = " select * from group_user where group_id = ? ";
        args.add(group_id);
        if (has_account) {
            // With has_account, only users who have an account and also agree = 'yes' are
            // returned. Otherwise only users without an account are returned. In SQLite, == means
            // the same as =.
            sql += " and account_id != '' and agree == 'yes' ";
        } else {
            sql += " and account_id = '' ";
        }
        // Unlike the overload below, an empty or null filter adds no condition here, so rows with
        // a null name stay in the result.
        if (!TextUtils.isEmpty(filter)) {
            sql+=" and ( name like ? or mobi_phone like ? ) ";
            args.add("%" + filter + "%");
            args.add("%" + filter + "%");
        }
        sql += " and deleted != '1' order by name collate localized asc ";
        if (limit > 0) {
            sql += " limit "+limit;
        }

        Cursor cursor = dbHelper.select(sql, bindArgs(args.toArray(new String[0])));
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }
    
    public Cursor getCursorGroupUsers(String group_id, String filter, int limit,
            boolean has_account, boolean disp_mobi_phone) {
        if (dbHelper == null)
            return null;
        List<String> args = new ArrayList<String>();
        String sql = " select * from group_user where group_id = ? ";
        args.add(group_id);
        if (has_account) {
            sql += " and account_id != '' and agree == 'yes' ";
        } else {
            sql += " and account_id = '' ";
        }
        sql += " and deleted != '1'";
        
        // The filter is always applied here. Even an empty filter requires a non-null name,
        // because NULL LIKE '%%' is not true.
        sql += " and ( name like ? ";
        args.add("%" + filter + "%");
        if (!disp_mobi_phone) {
            sql += " or mobi_phone like ? ";
            args.add("%" + filter + "%");
        }
        sql += ") ";
        
        sql += " order by name collate localized asc ";
        if (limit > 0) {
            sql += " limit "+limit;
        }

        Cursor cursor = dbHelper.select(sql, bindArgs(args.toArray(new String[0])));
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public int getDepartmentGroupUserCount(String group_id,
                                           String department_id, boolean is_account) {
        if (dbHelper == null)
            return 0;
        int count = 0;
        List<String> args = new ArrayList<String>();
        String sql = " select group_user_id from group_user_department where group_id = ? ";
        args.add(group_id);
        // An empty or null department_id counts rows across the whole group.
        if (!isEmptyString(department_id)) {
            sql += " and department_id = ? ";
            args.add(department_id);
        }

        if (is_account) {
            sql += " and account_id != ''";
        }
        Cursor cursor = dbHelper.select(sql, bindArgs(args.toArray(new String[0])));

        try {
            if (cursor != null) {
                count = cursor.getCount();
                if (cursor.moveToFirst()) {
                    do {

                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return count;
    }



    public Department getDepartment(String group_id, String department_id) {
        if (dbHelper == null)
            return null;
        Department department = null;
        String sql = " select * from department where group_id = ? ";
        sql += " and department_id = ?";

        Cursor cursor = dbHelper.select(sql, bindArgs(group_id, department_id));
        try {
            if (cursor != null && cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                department = getDepartment(cursor);
            }
        } finally {
            closeCursor(cursor);
        }

        return department;
    }

    public Department getDepartment(Cursor cursor) {
        Department department = new Department();
        department._id = readString(cursor, "department_id");
        department.group_id = readString(cursor, "group_id");
        department.creator_id = readString(cursor, "creator_id");
        department.name = readString(cursor, "name");
        department.lower_name = readString(cursor, "lower_name");
        // The photo columns are read only when a freshly constructed Department already holds a
        // photo object. Otherwise photo stays null and these columns are skipped.
        if (department.photo != null) {
            department.photo.url = readString(cursor, "photo_url");
            department.photo.thumb_url = readString(cursor, "photo_thumb_url");
            department.photo.width = getIntColumn(cursor, "photo_width");
            department.photo.height = getIntColumn(cursor, "photo_height");
            department.photo.thumb_width = getIntColumn(cursor, "photo_thumb_width");
            department.photo.thumb_height = getIntColumn(cursor, "photo_thumb_height");
            department.photo.pattern_name = readString(cursor, "photo_pattern_name");
            department.photo.large_url = readString(cursor, "photo_large_url");
            department.photo.large_size = getLongColumn(cursor, "photo_large_size");
        }
        department.desc = readString(cursor, "desc");
        department.isPrivate = toBoolean(getIntColumn(cursor, "isPrivate"));
        department.root_id = readString(cursor, "root_id");
        department.parent_id = readString(cursor, "parent_id");
        // This runs a second query for each department while the caller's cursor stays open, so
        // building N departments costs N extra selects.
        department.children = getChildrens(department._id);
        department.order = getIntColumn(cursor, "_order");
        department.reg_dt = readString(cursor, "reg_dt");
        department.update_dt = readString(cursor, "update_dt");
        department.deleted = toBoolean(getIntColumn(cursor, "deleted"));
        department.group_user_count = readString(cursor, "group_user_count");

        return department;
    }

    public List<Children> getChildrens(String department_id) {
        String sql = " select * from department_children where department_id = ?";

        Cursor cursor = dbHelper.select(sql, bindArgs(department_id));
        List<Children> childrens = new ArrayList<Children>();

        try {
            if (cursor != null && cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                do {
                    Children children = new Children();
                    children._id = readString(cursor, "children_id");
                    children.name = readString(cursor, "children_name");
                    childrens.add(children);
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }

        return childrens;
    }

    public List<Children> getChildrensSub(String department_id) {
        String sql = " select * from department_children_sub where department_id = ?";

        Cursor cursor = dbHelper.select(sql, bindArgs(department_id));
        List<Children> childrens = new ArrayList<Children>();

        try {
            if (cursor != null && cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                do {
                    Children children = new Children();
                    children._id = readString(cursor, "children_id");
                    children.name = readString(cursor, "children_name");
                    childrens.add(children);
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }

        return childrens;
    }

    public boolean getDepartmentSameChildren(String department_id,
                                             String children_id) {
        String sql = " select * from department_children where department_id = ?";
        sql += " and children_id = ?";

        Cursor cursor = dbHelper.select(sql, bindArgs(department_id, children_id));
        try {
            // Only the presence of a row matters. The finally block still closes the cursor after
            // the early return.
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } finally {
            closeCursor(cursor);
        }

        return false;
    }

    public boolean getDepartmentSameChildrenSub(String department_id,
                                                String children_id) {
        String sql = " select * from department_children_sub where department_id = ?";
        sql += " and children_id = ?";

        Cursor cursor = dbHelper.select(sql, bindArgs(department_id, children_id));
        try {
            // Same presence check against the sub table; the cursor is closed on both return
            // paths.
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } finally {
            closeCursor(cursor);
        }

        return false;
    }

    /**
     * 부서 목록 가져오기
     *
     * @param group_id
     * @param root_id
     * @return
     */
    public Cursor getDepartments(String group_id, String root_id) {
        if (dbHelper == null)
            return null;
        String sql = " select * from department where group_id = ?"
                + " and root_id = ? ";
        Cursor cursor = dbHelper.select(sql, bindArgs(group_id, root_id));
        // A cursor is returned only when it has rows, positioned on the first. An empty result is
        // closed here and reported as null, so the caller must close every non-null cursor.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            return cursor;
        }
        closeCursor(cursor);
        return null;
    }

    /**
     * 현재 부서의 하위 목록 가져오기
     * @param group_id
     * @param root_id
     * @param parent_id
     * @return
     */
    public Cursor getDepartments(String group_id,String root_id, String parent_id) {
        if (dbHelper == null)
            return null;
        String sql = " select * from department where group_id = ?"
                + " and root_id = ? and parent_id = ? ";
        Cursor cursor = dbHelper.select(sql, bindArgs(group_id, root_id, parent_id));
        // Same contract as the two-argument version: a non-null result has at least one row and
        // belongs to the caller.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            return cursor;
        }
        closeCursor(cursor);
        return null;
    }
    


    /**
     * department_id 하위조직의 그룹사용자 id 목록을 반환
     * 
     * @param group_id
     * @param department_id
     * @param has_account
     *            계정이 존재하는 사용자만 가져옴
     * @return
     */
    public Map<String, String> getDepartmentGroupUserIds(String group_id,
                                                         String department_id, boolean has_account) {
        // Returns null, not an empty map, when there is no helper.
        if (dbHelper == null)
            return null;
        // ConcurrentHashMap throws on a null key or value, so both columns must read as non-null.
        // A repeated group_user_id keeps the account_id of its last row.
        Map<String, String> ids = new ConcurrentHashMap<String, String>();
        String sql = " select group_user_id, account_id"
                + " from group_user_department" + " where group_id = ?"
                + " and department_id = ? ";
        if (has_account) {
            sql += " and account_id != ''";
        }
        Cursor cursor = dbHelper.select(sql, bindArgs(group_id, department_id));
        try {
            if (cursor != null && cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                do {
                    ids.put(readString(cursor, "group_user_id"),
                            readString(cursor, "account_id"));
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }

        // Keys are group_user_id and values are account_id; an empty map means no rows matched.
        return ids;
    }
    
    /**
     * group_id에 속하는 부서를 가져온다
     * 
     * @param group_id
     * @return
     */
    public List<Department> getDepartmentNames(String group_id) {
        List<Department> list = new ArrayList<Department>();
        // An empty group id returns an empty list without querying.
        if (dbHelper == null || TextUtils.isEmpty(group_id))
            return list;
        String sql = " select * from department_name where group_id = ? ";
        Cursor cursor = dbHelper.select(sql, bindArgs(group_id));
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    list.add(readDepartment(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }
    
    public List<String> getDepartmentIds(String group_id, String filter) {
        List<String> list = new ArrayList<String>();
        if (dbHelper == null)
            return list;
        List<String> args = new ArrayList<String>();
        String sql = " select department_id from department where group_id = ? ";
        args.add(group_id);
        // A null or empty filter lists every department in the group.
        if (filter != null && !TextUtils.isEmpty(filter)) {
            sql += " and name like ?";
            args.add("%" + filter + "%");
        }
        Cursor cursor = dbHelper.select(sql, bindArgs(args.toArray(new String[0])));
        try {
            if (cursor != null && cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                do {
                    list.add(readString(cursor, "department_id"));
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    public List<Poll> getChatroomPolls(String group_id, String room_id) {
        // Newest polls come first by start_dt.
        String sql = " select * from chatroom_poll where group_id = ?"
                + " and room_id = ? order by start_dt desc";
        Cursor cursor = dbHelper.select(sql, bindArgs(group_id, room_id));
        List<Poll> list;
        try {
            list = new ArrayList<Poll>();
            if (cursor != null && cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                do {
                    list.add(readPoll(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    public String getCompressionFilePath(String room_id, long req_no) {
        if (dbHelper == null)
            return "";
        String sql = " select compression_file_path from chat_msg where room_id = ? and req_no = ?";
        // req_no is bound as its decimal text; for example, 42 becomes "42".
        Cursor cursor = dbHelper.select(sql, bindArgs(room_id, Long.toString(req_no)));
        try {
            if (cursor != null && cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                // The finally block closes the cursor after this value is read. An empty string
                // means no row matched.
                return readString(cursor,"compression_file_path");
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        
        return "";
    }

    /**
     * Reads the current row of the caller's cursor without moving or closing it. file is always a
     * new _File, never null.
     */
    public WinnerItem getChatWinnerItem(Cursor cursor) {
        WinnerItem winnerItem = new WinnerItem();
        winnerItem._id = readString(cursor, "winner_item_id");
        winnerItem.value = readString(cursor, "value");
        winnerItem.file = new _File();
        winnerItem.file.thumb_url = readString(cursor,
                "file_thumb_url");
        winnerItem.file.thumb_width = getIntColumn(cursor,
                "file_thumb_width");
        winnerItem.file.thumb_height = getIntColumn(cursor,
                "file_thumb_height");
        return winnerItem;
    }
    
    public Cursor getCursorGoodUsers(String good_type, String good_id) {
        if (dbHelper == null || isEmptyString(good_type)
                || isEmptyString(good_id))
            return null;

        int good_type_int = Board.getTypeValue(good_type);
        String sql = "";
        // The type value picks the table: 0 notices, 1 schedules, 2 timelines. Any other value
        // returns null without a query.
        if (good_type_int == 0) {
            sql = " select * from notices_good where notice_id = ?"
                    + " order by _id asc ";
        } else if (good_type_int == 1) {
            sql = " select * from schedules_good where schedule_id = ?"
                    + " order by _id asc ";
        } else if (good_type_int == 2) {
            sql = " select * from timelines_good where timeline_id = ?"
                    + " order by _id asc ";
        } else {
            return null;
        }

        Cursor cursor = dbHelper.select(sql, bindArgs(good_id));
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    private static String[] bindArgs(String... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // String.valueOf turns a null element into the text "null", so a null id is bound as
            // that four-letter string, not as SQL NULL, and matches only rows that store that
            // text. No element of the returned array is ever null.
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * Selects the departments of one group whose ids are in dep_id_list. A null or empty list
     * returns an empty list without querying, so the clause never ends up as an empty "and ()".
     */
    public List<Department> getDepartments(String group_id, List<String> dep_id_list) {
        List<Department> departments = new ArrayList();
        if (!(this.dbHelper == null || dep_id_list == null || dep_id_list.isEmpty())) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" select * from department where group_id ='");
            stringBuilder.append(escapeSql(group_id)).append("' ");
            String sql = stringBuilder.toString();
            // For ["a","b"] the loop appends " and ( department_id = 'a' or department_id = 'b')".
            // The parentheses keep the group_id condition applied to every id.
            sql = sql + " and (";
            int i = 0;
            while (i < dep_id_list.size()) {
                StringBuilder sql2;
                if (i == 0) {
                    sql2 = new StringBuilder();
                    sql2.append(sql);
                    sql2.append(" department_id = '");
                    sql = sql2.toString();
                } else {
                    sql2 = new StringBuilder();
                    sql2.append(sql);
                    sql2.append(" or department_id = ");
                    sql = sql2.toString();
                    sql = sql + "'";
                }
                sql += escapeSql(dep_id_list.get(i));
                sql += "'";
                i++;
            }
            sql += ")";
            // Rows come back in database order, not in list order. An id with no row is simply
            // absent from the result.
            Cursor c = this.dbHelper.select(sql, null);
            if (c != null) {
                try {
                    if (c.getCount() > 0 && c.moveToFirst()) {
                        do {
                            departments.add(getDepartment(c));
                        } while (c.moveToNext());
                    }
                } catch (Throwable th) {
                    // The cursor is closed before the error is rethrown, so a failed row read does
                    // not leave it open. The normal path closes it after the try.
                    closeCursor(c);
                    throw th;
                }
            }
            closeCursor(c);
        }
        return departments;
    }

    /**
     * An empty group_id lists every department, unordered. Otherwise only that group's departments
     * are listed, in _id order. is_only_user does not affect the query.
     */
    public List<Department> getDepartments(String group_id, boolean is_only_user) {
        List<Department> departments = new ArrayList();
        if (this.dbHelper == null) {
            return departments;
        }
        String sql;
        StringBuilder stringBuilder;
        if (isEmptyString(group_id)) {
            sql = " select * from department";
        } else {
            stringBuilder = new StringBuilder();
            stringBuilder.append(" select * from department where group_id = '");
            stringBuilder.append(escapeSql(group_id)).append("' order by _id asc");
            sql = stringBuilder.toString();
        }
        Cursor c = this.dbHelper.select(sql, null);
        if (c != null) {
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    do {
                        departments.add(getDepartment(c));
                    } while (c.moveToNext());
                }
            } catch (Throwable th) {
                closeCursor(c);
                throw th;
            }
        }
        closeCursor(c);
        return departments;
    }

    /**
     * Runs one lookup per id. The result keeps the array order and repeats an id given twice.
     * Empty ids and ids with no row are dropped.
     */
    public List<Department> getDepartments(String group_id, String[] department_ids) {
        List<Department> departments = new ArrayList();
        if (!(this.dbHelper == null || department_ids == null || department_ids.length == 0)) {
            for (String department_id : department_ids) {
                Department department = getDepartment(group_id, department_id);
                if (!TextUtils.isEmpty(department_id) && department != null) {
                    departments.add(department);
                }
            }
        }
        return departments;
    }

    /**
     * Same selection as the map overload, returned as a list read with readDepartment2.
     * is_only_user does not affect the query.
     */
    public List<Department> getDepartmentsSub(String group_id, boolean is_only_user) {
        List<Department> departments = new ArrayList();
        if (this.dbHelper == null) {
            return departments;
        }
        String sql;
        StringBuilder stringBuilder;
        if (isEmptyString(group_id)) {
            sql = " select * from department_sub";
        } else {
            stringBuilder = new StringBuilder();
            stringBuilder.append(" select * from department_sub where group_id = '");
            stringBuilder.append(escapeSql(group_id)).append("'");
            sql = stringBuilder.toString();
        }
        Cursor c = this.dbHelper.select(sql, null);
        if (c != null) {
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    do {
                        departments.add(readDepartment2(c));
                    } while (c.moveToNext());
                }
            } catch (Throwable th) {
                closeCursor(c);
                throw th;
            }
        }
        closeCursor(c);
        return departments;
    }

    /**
     * Keyed by department._id. When two rows share an id, the later row replaces the earlier one.
     * ConcurrentHashMap throws NullPointerException on a null key or value; the catch below closes
     * the cursor and rethrows it.
     */
    public Map<String, Department> getDepartmentsSub(String group_id) {
        Map<String, Department> departments = new ConcurrentHashMap<>();
        if (this.dbHelper == null) {
            return departments;
        }
        String sql;
        StringBuilder stringBuilder;
        if (isEmptyString(group_id)) {
            sql = " select * from department_sub";
        } else {
            stringBuilder = new StringBuilder();
            stringBuilder.append(" select * from department_sub where group_id = '");
            stringBuilder.append(escapeSql(group_id)).append("'");
            sql = stringBuilder.toString();
        }
        Cursor c = this.dbHelper.select(sql, null);
        if (c != null) {
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    do {
                        Department department = readDepartment2(c);
                        departments.put(department._id, department);
                    } while (c.moveToNext());
                }
            } catch (Throwable th) {
                closeCursor(c);
                throw th;
            }
        }
        closeCursor(c);
        return departments;
    }

    /**
     * Counts rows by running the full select and reading getCount. The same filter as
     * getDepartmentsSub applies, so an empty group_id counts every group.
     */
    public int getDepartmentsSubNum(String group_id) {
        if (this.dbHelper == null) {
            return 0;
        }
        String sql;
        StringBuilder stringBuilder;
        if (isEmptyString(group_id)) {
            sql = " select * from department_sub";
        } else {
            stringBuilder = new StringBuilder();
            stringBuilder.append(" select * from department_sub where group_id = '");
            stringBuilder.append(escapeSql(group_id)).append("'");
            sql = stringBuilder.toString();
        }
        Cursor c = this.dbHelper.select(sql, null);
        if (c != null) {
            try {
                int count = c.getCount();
                // The finally block closes the cursor even though the count is returned from
                // inside the try.
                return count;
            } finally {
                closeCursor(c);
            }
        }
        closeCursor(c);
        return 0;
    }

    /**
     * Finished downloads are stored with download_id -1 (see getDownloadedItems), so -1 and below
     * never name an active download. They return "" without a lookup.
     */
    public String getDownloadFileId(long download_id) {
        String file_id = "";
        if (this.dbHelper == null || download_id <= -1) {
            return file_id;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("select file_id from download_file_info where download_id = '");
        stringBuilder.append(download_id).append("'");
        Cursor c = this.dbHelper.select(stringBuilder.toString(), null);
        if (c != null) {
            try {
                // Only the first matching row is read. No match gives "".
                if (c.getCount() > 0 && c.moveToFirst()) {
                    file_id = c.getString(c.getColumnIndex("file_id"));
                }
            } catch (Throwable th) {
                closeCursor(c);
                throw th;
            }
        }
        closeCursor(c);
        return file_id;
    }

    public _File getDownloadItem(String file_id) {
        // No download_id condition, so this matches a file whether or not its download has
        // finished.
        return queryDownloadFile("", file_id, null);
    }

    public _File getDownloadItem(String storetype, String file_id) {
        // Restricted to finished downloads (download_id = -1).
        return queryDownloadFile(storetype, file_id, "download_id = -1");
    }

    public List<_File> getDownloadItems(String storetype) {
        return queryDownloadFiles(storetype, null);
    }

    /**
     * Builds path + "/" + name from the first matching row. For path "/sdcard/a" and name "b.pdf"
     * the result is "/sdcard/a/b.pdf". No row gives "".
     */
    public String getDownloadPath(long download_id) {
        String path = "";
        if (this.dbHelper == null) {
            return path;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("select name, path from download_file_info where download_id = '");
        stringBuilder.append(download_id).append("'");
        Cursor c = this.dbHelper.select(stringBuilder.toString(), null);
        if (c != null) {
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    String name = c.getString(c.getColumnIndex("name"));
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(c.getString(c.getColumnIndex("path")));
                    stringBuilder.append("/");
                    stringBuilder.append(name);
                    path = stringBuilder.toString();
                }
            } catch (Throwable th) {
                closeCursor(c);
                throw th;
            }
        }
        closeCursor(c);
        return path;
    }

    public String getDownloadPath(String file_id) {
        String path = "";
        if (this.dbHelper == null) {
            return path;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("select name, path from download_file_info where file_id = '");
        stringBuilder.append(escapeSql(file_id)).append("'");
        Cursor c = this.dbHelper.select(stringBuilder.toString(), null);
        if (c != null) {
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    String name = c.getString(c.getColumnIndex("name"));
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(c.getString(c.getColumnIndex("path")));
                    stringBuilder.append("/");
                    stringBuilder.append(name);
                    path = stringBuilder.toString();
                }
            } catch (Throwable th) {
                closeCursor(c);
                throw th;
            }
        }
        closeCursor(c);
        return path;
    }

    /**
     * download_id -1 marks a finished download. Any other value is still in progress, which is why
     * the two lists split on it.
     */
    public List<_File> getDownloadedItems(String storetype) {
        return queryDownloadFiles(storetype, "download_id = -1");
    }

    public List<_File> getDownloadingItems(String storetype) {
        return queryDownloadFiles(storetype, "download_id != -1");
    }

    /**
     * where_str is matched against oidriver_area_id only.
     */
    public List<Driver> getDrivers(String where_str) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" select * from driver where oidriver_area_id = '");
        stringBuilder.append(escapeSql(where_str)).append("' ");
        String sql = stringBuilder.toString();
        Cursor c = null;
        if (this.dbHelper != null) {
            c = this.dbHelper.select(sql, null);
        }
        List<Driver> drivers = new ArrayList();
        if (c != null) {
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    do {
                        drivers.add(driverFromCursor(c));
                    } while (c.moveToNext());
                }
            } catch (Throwable th) {
                closeCursor(c);
                throw th;
            }
        }
        closeCursor(c);
        return drivers;
    }

    /**
     * Returns the first row with this tag, or null when there is none.
     */
    public Emoticon getEmoticon(String emoticon_tag) {
        if (this.dbHelper == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" select * from emoticon where emoticon_tag = '");
        stringBuilder.append(escapeSql(emoticon_tag)).append("'");
        Cursor c = this.dbHelper.select(stringBuilder.toString(), null);
        if (c != null) {
            Emoticon readEmoticon = null;
            boolean found = false;
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    readEmoticon = readEmoticon(c);
                    found = true;
                }
            } catch (Throwable th) {
                closeCursor(c);
                throw th;
            }
            if (found) {
                closeCursor(c);
                return readEmoticon;
            }
        }
        closeCursor(c);
        return null;
    }

    public List<String> getEmoticonPacks(String group_id) {
        List<String> list = new ArrayList();
        if (this.dbHelper == null) {
            return list;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" select * from group_emoticon_packs where group_id ='");
        stringBuilder.append(escapeSql(group_id)).append("' ");
        Cursor cursor = this.dbHelper.select(stringBuilder.toString(), null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        list.add(readString(cursor, "emoticon_pack"));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable th) {
                closeCursor(cursor);
                throw th;
            }
        }
        closeCursor(cursor);
        return list;
    }

    public List<Emoticon> getEmoticons() {
        List<Emoticon> list = new ArrayList();
        if (this.dbHelper == null) {
            return list;
        }
        Cursor cursor = this.dbHelper.select(" select * from emoticon", null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        list.add(readEmoticon(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable th) {
                closeCursor(cursor);
                throw th;
            }
        }
        closeCursor(cursor);
        return list;
    }

    /**
     * Reads the first row of the employee table with no filter. Returns null when the table is
     * empty.
     */
    public Employee getEmployee() {
        Cursor c = null;
        Employee employee = null;
        if (this.dbHelper != null) {
            c = this.dbHelper.select(" select * from employee", null);
        }
        try {
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                employee = readEmployee(c);
            }
        } finally {
            closeCursor(c);
        }
        return employee;
    }

    public Employee getEmployee(String employee_id) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" select * from employee where employee_id = '");
        stringBuilder.append(escapeSql(employee_id)).append("' ");
        Cursor c = null;
        Employee employee = null;
        if (this.dbHelper != null) {
            c = this.dbHelper.select(stringBuilder.toString(), null);
        }
        try {
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                employee = readEmployee(c);
            }
        } finally {
            closeCursor(c);
        }
        return employee;
    }

    public Exchange getExchange() {
        Cursor c = null;
        Exchange exchange = null;
        if (this.dbHelper != null) {
            c = this.dbHelper.select(" select * from exchange", null);
        }
        try {
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                exchange = readExchange(c);
            }
        } finally {
            closeCursor(c);
        }
        return exchange;
    }

    public Exchange getExchange(String exchange_id) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" select * from exchange where exchange_id = '");
        stringBuilder.append(escapeSql(exchange_id)).append("' ");
        Cursor c = null;
        Exchange exchange = null;
        if (this.dbHelper != null) {
            c = this.dbHelper.select(stringBuilder.toString(), null);
        }
        try {
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                exchange = readExchange(c);
            }
        } finally {
            closeCursor(c);
        }
        return exchange;
    }

    /**
     * A null account_id lists every car in the group. An empty string still filters, to rows whose
     * account_id is ''.
     */
    public List<ExtendCar> getExtendCars(String group_id, String account_id) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" select * from extend_car where group_id = '");
        stringBuilder.append(escapeSql(group_id)).append("'");
        String sql = stringBuilder.toString();
        if (account_id != null) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(sql);
            stringBuilder.append(" and account_id = '");
            stringBuilder.append(escapeSql(account_id)).append("' ");
            sql = stringBuilder.toString();
        }
        Cursor c = null;
        if (this.dbHelper != null) {
            c = this.dbHelper.select(sql, null);
        }
        List<ExtendCar> extendCars = new ArrayList();
        if (c != null) {
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    do {
                        extendCars.add(readExtendCar(c));
                    } while (c.moveToNext());
                }
            } catch (Throwable th) {
                closeCursor(c);
                throw th;
            }
        }
        closeCursor(c);
        return extendCars;
    }

    /**
     * Rows with state '-1' are the failed messages. They are returned oldest first by reg_dt.
     */
    public List<Chat> getFailChatMessages(String group_id, String room_id) {
        List<Chat> list = new ArrayList();
        if (this.dbHelper == null) {
            return list;
        }
        group_id = orDefaultId(group_id);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" select * from chat_msg where group_id = '");
        stringBuilder.append(escapeSql(group_id)).append("' ");
        stringBuilder.append("and room_id ='");
        stringBuilder.append(escapeSql(room_id)).append("' ");
        stringBuilder.append("and state == '-1'");
        stringBuilder.append(" order by reg_dt asc");
        Cursor cursor = this.dbHelper.select(stringBuilder.toString(), null);
        if (cursor != null) {
            try {
                // moveToFirst is false on an empty cursor, so no getCount check is needed here.
                if (cursor.moveToFirst()) {
                    do {
                        list.add(readNotiOnChatMessage(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable th) {
                cursor.close();
                throw th;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    public List<LocalContact> getFavoriteLocalContacts() {
        List<LocalContact> contacts = new ArrayList();
        if (this.dbHelper == null) {
            return contacts;
        }
        Cursor c = this.dbHelper.select(" select * from local_contact where favorite = 1", null);
        if (c != null) {
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    do {
                        LocalContact contact = localContactFromCursor(c);
                        if (contact != null) {
                            contacts.add(contact);
                        }
                    } while (c.moveToNext());
                }
            } catch (Throwable th) {
                closeCursor(c);
                throw th;
            }
        }
        closeCursor(c);
        return contacts;
    }

    /**
     * Returns the reg_dt of the oldest matching notice, since rows are ordered by reg_dt
     * ascending. It returns null only when dbHelper is null. It returns "" when no row matches or
     * the row cannot be read.
     */
    public String getFirstNoticeItemRegDt(String party_id, String group_id, String board_id, String keyword, boolean isNoticeType) {
        if (this.dbHelper == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" select * from notices where group_id = '");
        stringBuilder.append(escapeSql(orDefaultId(group_id))).append("' ");
        stringBuilder.append(" and party_id = '");
        stringBuilder.append(escapeSql(nullToEmpty2(party_id))).append("' ");
        String where_sql = stringBuilder.toString();
        // Notice type keeps only rows that have a category. A non-null board_id then narrows them
        // to that one category.
        if (isNoticeType) {
            where_sql = where_sql + " and category_id != '' ";
        }
        if (board_id != null) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(where_sql);
            stringBuilder.append(" and category_id = '");
            stringBuilder.append(escapeSql(board_id)).append("'");
            where_sql = stringBuilder.toString();
        }
        stringBuilder = new StringBuilder();
        stringBuilder.append(where_sql);
        stringBuilder.append(" and ").append("deleted").append(" !='1' ");
        where_sql = stringBuilder.toString();
        // A keyword matches on creator_name, or on content_body only for rows whose sec_type is
        // empty. A % or _ in the keyword still acts as a LIKE wildcard. For example, "it's"
        // becomes like '%it''s%'.
        if (!(keyword == null || TextUtils.isEmpty(keyword))) {
            // quotes in the search text are doubled so they stay inside the SQL literal
            keyword = keyword.replace("'", "''");
            stringBuilder = new StringBuilder();
            stringBuilder.append(where_sql);
            stringBuilder.append(" and ( ").append("creator_name").append(" like '");
            stringBuilder.append("%").append(keyword);
            stringBuilder.append("%' or (");
            stringBuilder.append("content_body").append(" like '");
            stringBuilder.append("%").append(keyword);
            stringBuilder.append("%' and ");
            stringBuilder.append("sec_type");
            stringBuilder.append(" = '' ))");
            where_sql = stringBuilder.toString();
        }
        stringBuilder = new StringBuilder();
        stringBuilder.append(where_sql);
        stringBuilder.append(" order by ").append("reg_dt");
        stringBuilder.append(" asc ");
        Cursor c = this.dbHelper.select(stringBuilder.toString(), null);
        if (c != null) {
            String regDt = null;
            boolean found = false;
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    Board itemBoard = noticeFromCursor(c, false, false, false);
                    regDt = itemBoard != null ? itemBoard.reg_dt : "";
                    found = true;
                }
            } catch (Throwable th) {
                closeCursor(c);
                throw th;
            }
            if (found) {
                closeCursor(c);
                return regDt;
            }
        }
        closeCursor(c);
        return "";
    }

    /**
     * Same contract as getFirstNoticeItemRegDt: null without dbHelper, "" with no readable row,
     * otherwise the oldest reg_dt. Unlike notices, the keyword matches content_body regardless of
     * sec_type.
     */
    public String getFirstTimelineItemRegDt(String group_id, String party_id, String board_id, String keyword) {
        if (this.dbHelper == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" select * from timelines where group_id = '");
        stringBuilder.append(escapeSql(group_id)).append("'");
        String sql = stringBuilder.toString();
        stringBuilder = new StringBuilder();
        stringBuilder.append(sql);
        stringBuilder.append(" and party_id = '");
        stringBuilder.append(escapeSql(party_id)).append("'");
        sql = stringBuilder.toString();
        if (board_id != null) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(sql);
            stringBuilder.append(" and board_id = '");
            stringBuilder.append(escapeSql(board_id)).append("' ");
            sql = stringBuilder.toString();
        }
        stringBuilder = new StringBuilder();
        stringBuilder.append(sql);
        stringBuilder.append(" and ").append("deleted");
        stringBuilder.append(" != '1' ");
        sql = stringBuilder.toString();
        if (!(keyword == null || TextUtils.isEmpty(keyword))) {
            // quotes in the search text are doubled so they stay inside the SQL literal
            keyword = keyword.replace("'", "''");
            stringBuilder = new StringBuilder();
            stringBuilder.append(sql);
            stringBuilder.append(" and ( ").append("creator_name").append(" like '");
            stringBuilder.append("%").append(keyword);
            stringBuilder.append("%' or ").append("content_body").append(" like '");
            stringBuilder.append("%").append(keyword);
            stringBuilder.append("%' )");
            sql = stringBuilder.toString();
        }
        stringBuilder = new StringBuilder();
        stringBuilder.append(sql);
        stringBuilder.append(" order by ").append("reg_dt");
        stringBuilder.append(" asc ");
        Cursor c = this.dbHelper.select(stringBuilder.toString(), null);
        if (c != null) {
            String regDt = null;
            boolean found = false;
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    Board itemBoard = readTimeline(c, false, false);
                    regDt = itemBoard != null ? itemBoard.reg_dt : "";
                    found = true;
                }
            } catch (Throwable th) {
                closeCursor(c);
                throw th;
            }
            if (found) {
                closeCursor(c);
                return regDt;
            }
        }
        closeCursor(c);
        return "";
    }

    /**
     * Reads only the good_id and good_emoticon columns of the current cursor row, without moving
     * it.
     */
    public _Good getGood(Cursor cursor) {
        _Good good = new _Good();
        good.id = readString(cursor, "good_id");
        good.emoticon = readString(cursor, "good_emoticon");
        return good;
    }

    /**
     * Returns null, not an empty list, when dbHelper is null, when either id is empty, or when the
     * board type is not 0, 1 or 2. Callers must handle both null and an empty list.
     */
    public List<_Good> getGoodsList(String board_id, String board_item_id, int limit) {
        if (this.dbHelper == null || isEmptyString(board_id) || isEmptyString(board_item_id)) {
            return null;
        }
        // The type picks the table: 0 reads notices_good, 1 reads schedules_good, 2 reads
        // timelines_good.
        int item_type = Board.getTypeValue(board_id);
        StringBuilder stringBuilder;
        if (item_type == 0) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(" select * from notices_good where notice_id ='");
            stringBuilder.append(escapeSql(board_item_id)).append("'");
        } else if (item_type == 1) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(" select * from schedules_good where schedule_id ='");
            stringBuilder.append(escapeSql(board_item_id)).append("'");
        } else if (item_type != 2) {
            return null;
        } else {
            stringBuilder = new StringBuilder();
            stringBuilder.append(" select * from timelines_good where timeline_id ='");
            stringBuilder.append(escapeSql(board_item_id)).append("'");
        }
        String goodsql = stringBuilder.toString() + " order by _id asc ";
        // A limit of 0 or less means no limit. A limit of 3 appends " limit 3" after "order by _id
        // asc", which keeps the first three goods by _id.
        if (limit > 0) {
            goodsql = goodsql + " limit " + limit;
        }
        Cursor c = this.dbHelper.select(goodsql, null);
        List<_Good> goods = new ArrayList();
        if (c != null) {
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    do {
                        goods.add(getGood(c));
                    } while (c.moveToNext());
                }
            } catch (Throwable th) {
                closeCursor(c);
                throw th;
            }
        }
        closeCursor(c);
        return goods;
    }

    /**
     * An empty group_id returns null without querying. Otherwise the first matching row is read
     * with readGroup2.
     */
    public Group getGroup(String group_id) {
        if (this.dbHelper == null || isEmptyString(group_id)) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" select * from _group where group_id = '");
        stringBuilder.append(escapeSql(group_id)).append("'");
        Cursor c = this.dbHelper.select(stringBuilder.toString(), null);
        if (c != null) {
            Group readGroup2 = null;
            boolean found = false;
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    readGroup2 = readGroup2(c);
                    found = true;
                }
            } catch (Throwable th) {
                closeCursor(c);
                throw th;
            }
            if (found) {
                closeCursor(c);
                return readGroup2;
            }
        }
        closeCursor(c);
        return null;
    }

    /**
     * Keeps every row, so a user listed twice in the department appears twice in the result.
     */
    public List<String> getGroupDepartmentUserIds(String group_id, String department_id) {
        List<String> group_user_id_list = new ArrayList();
        if (this.dbHelper == null) {
            return group_user_id_list;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" select group_user_id from group_user_department where group_id = '");
        stringBuilder.append(escapeSql(group_id)).append("' ");
        stringBuilder.append("and department_id = '");
        stringBuilder.append(escapeSql(department_id)).append("' ");
        Cursor c = this.dbHelper.select(stringBuilder.toString(), null);
        if (c != null) {
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    do {
                        group_user_id_list.add(readString(c, "group_user_id"));
                    } while (c.moveToNext());
                }
            } catch (Throwable th) {
                closeCursor(c);
                throw th;
            }
        }
        closeCursor(c);
        return group_user_id_list;
    }

    /**
     * An empty department_id lists the ids for the whole group. isuser keeps only rows with a
     * non-empty account_id.
     */
    public List<String> getGroupDepartmentUserIds(String group_id, String department_id, boolean isuser) {
        List<String> group_user_id_list = new ArrayList();
        if (this.dbHelper == null) {
            return group_user_id_list;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" select group_user_id from group_user_department where group_id = '");
        stringBuilder.append(escapeSql(group_id)).append("' ");
        String group_user_sql = stringBuilder.toString();
        if (!isEmptyString(department_id)) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(group_user_sql);
            stringBuilder.append(" and department_id = '");
            stringBuilder.append(escapeSql(department_id)).append("' ");
            group_user_sql = stringBuilder.toString();
        }
        if (isuser) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(group_user_sql);
            stringBuilder.append(" and account_id != '' ");
            group_user_sql = stringBuilder.toString();
        }
        Cursor c = this.dbHelper.select(group_user_sql, null);
        if (c != null) {
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    // The map removes duplicate ids. Because values come from a HashMap, the
                    // result order is unspecified.
                    Map<String, String> group_user_id_map = new HashMap();
                    do {
                        String group_user_id = readString(c, "group_user_id");
                        group_user_id_map.put(group_user_id, group_user_id);
                    } while (c.moveToNext());
                    if (!group_user_id_map.isEmpty()) {
                        group_user_id_list.addAll(group_user_id_map.values());
                    }
                }
            } catch (Throwable th) {
                closeCursor(c);
                throw th;
            }
        }
        closeCursor(c);
        return group_user_id_list;
    }

    /**
     * Department users are read through a join on group_user_department. Without a department,
     * users are read from group_user of the given group. Deleted users are always excluded.
     */
    public List<GroupUser> getGroupDepartmentUsers(String group_id, String department_id, boolean isuser, boolean is_wnet) {
        List<GroupUser> group_users = new ArrayList();
        if (this.dbHelper == null) {
            return group_users;
        }
        // An empty group_id falls back to this fixed group id.
        if (isEmptyString(group_id)) {
            group_id = "000000010000010001000000";
        }
        String sql;
        StringBuilder stringBuilder;
        StringBuilder stringBuilder2;
        if (!isEmptyString(department_id)) {
            stringBuilder = new StringBuilder();
            // department_id is placed inside in('...') as a single quoted value. It is escaped
            // like any other literal.
            stringBuilder.append(" select * from group_user a  join group_user_department b on a.group_user_id = b.group_user_id  where a.group_id = b.group_id and b.department_id in('");
            stringBuilder.append(escapeSql(department_id)).append("')");
            sql = stringBuilder.toString();
        } else {
            // the alias "a" is needed by the conditions appended below
            stringBuilder = new StringBuilder();
            stringBuilder.append(" select * from group_user a where group_id = '");
            stringBuilder.append(escapeSql(group_id)).append("' ");
            sql = stringBuilder.toString();
        }
        // With is_wnet, a user with an account must also have agree 'yes'. When isuser is false,
        // users without an account are kept as well. Without is_wnet, isuser only requires a
        // non-empty account_id.
        if (is_wnet) {
            if (isuser) {
                stringBuilder2 = new StringBuilder();
                stringBuilder2.append(sql);
                stringBuilder2.append(" and (a.account_id != '' and agree == 'yes')");
            } else {
                stringBuilder2 = new StringBuilder();
                stringBuilder2.append(sql);
                stringBuilder2.append(" and ((a.account_id != '' and agree == 'yes') or (a.account_id == ''))");
            }
            sql = stringBuilder2.toString();
        } else if (isuser) {
            stringBuilder2 = new StringBuilder();
            stringBuilder2.append(sql);
            stringBuilder2.append(" and a.account_id != ''");
            sql = stringBuilder2.toString();
        }
        StringBuilder stringBuilder3 = new StringBuilder();
        stringBuilder3.append(sql);
        stringBuilder3.append(" and a.deleted != '1'");
        String query_sql = stringBuilder3.toString();
        Cursor cursor = this.dbHelper.select(query_sql, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        group_users.add(getGroupUser(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable th) {
                closeCursor(cursor);
                throw th;
            }
        }
        closeCursor(cursor);
        return group_users;
    }

    // quotes are doubled so the value stays inside its SQL literal
    private static String escapeSql(String value) {
        // Doubling the quote keeps the value inside its literal. For example, O'Neil becomes
        // O''Neil. Null stays null, and StringBuilder then appends it as the text "null", so the
        // query compares against 'null'.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 對應group, 收到的要求群組邀請資料
     */
    public List<Invitation> getGroupInvitations() {
        List<Invitation> invitationList = new ArrayList<>();
        if (dbHelper == null) {
            return invitationList;
        }

        // Only invitations of type icg are returned.
        String sql = " select * from invitation where type = 'icg' ";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            invitationList.add(invitationFromCursor(cursor));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return invitationList;
    }

    public List<String> getGroupOicallData(String groupId) {
        List<String> oicallInfo = new ArrayList<>();

        if (dbHelper == null) {
            return oicallInfo;
        }

        // An empty group id selects the rows of every group, not of a default group.
        String sql =
                TextUtils.isEmpty(groupId) ?
                        " select * from group_oicall_data" :
                        " select * from group_oicall_data where group_id = '" + escapeSql(orDefaultId(groupId)) + "'";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {

                if (cursor.moveToFirst()) {
                    do {
                        // The list is flat and alternates phone, sync time, phone, sync time. Two
                        // rows give four entries, so callers must read it in pairs.
                        oicallInfo.add(readString(cursor, "oicall_phone_e164"));
                        oicallInfo.add(readString(cursor, "sync_dt"));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return oicallInfo;
    }

    public Map<String, String> getGroupUserAdminIds(String groupId) {
        Map<String, String> admins = new HashMap<>();

        if (dbHelper == null) {
            return admins;
        }

        // Returns group_user_id mapped to account_id for users flagged admin or department admin
        // who are not deleted. An empty group id queries the default group.
        String sql = " select group_user_id, account_id from group_user where group_id = '"
                + escapeSql(isEmptyString(groupId) ? "000000010000010001000000" : groupId) + "' "
                + "and deleted != 1 and ( admin ='1' or department_admin ='1' )";

        Cursor cursor = dbHelper.select(sql, null);

        try {

            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            admins.put(readString(cursor, "group_user_id"), readString(cursor, "account_id"));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return admins;
    }

    public int getGroupDepartmentUsersSize(String groupId, String departmentId, boolean isRegistered) {
        if (dbHelper == null) {
            return 0;
        }

        int userSize = 0;

        String sql = "";

        // an empty group id falls back to the default group
        groupId = isEmptyString(groupId) ? "000000010000010001000000" : groupId;
        if (!isEmptyString(departmentId)) {
            sql = " select * from group_user_department where group_id = '" + escapeSql(groupId) + "' " +
                    " and department_id ='" + escapeSql(departmentId) + "' ";

            // SQL comparison with '' is never true for NULL, so this filter drops rows whose
            // account_id is NULL as well as rows where it is empty.
            if (isRegistered) {
                sql += " and account_id != ''";
            }
        } else if (isEmptyString(groupId)) {
            sql = " select * from group_user";
        } else {
            sql = " select * from group_user where group_id = '" + escapeSql(groupId) + "'";

            if (isRegistered) {
                sql += " and account_id != ''";
            }
        }

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                // The row count of the query is the result. No rows and no cursor both give 0.
                userSize = cursor.getCount();
            }
        } finally {
            closeCursor(cursor);
        }

        return userSize;
    }

    /**
     * Both a missing group id and a missing row give "", unlike getGroupUserSyncDt.
     */
    public String getGroupPartyNewsSyncDt(String groupId) {
        if (dbHelper == null) {
            return "";
        }

        if (isEmptyString(groupId)) {
            return "";
        }

        String sql = " select sync_dt from group_party_news_sync_dt where group_id = '" + escapeSql(groupId) + "'";
        String syncDt = "";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        syncDt = readString(cursor, "sync_dt");
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return syncDt;
    }

    public List<String> getGroupShowDepartment(String groupId) {
        List<String> showDept = new ArrayList<>();
        String sql = " select department_id from group_show_department where group_id = '" + escapeSql(orDefaultId(groupId)) + "'";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {

                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            showDept.add(readString(cursor, "department_id"));

                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return showDept;
    }

    public List<Label> getGroupSignLabels(String groupId) {
        List<Label> labelList = new ArrayList<>();

        if (dbHelper == null) {
            return labelList;
        }

        if (!isEmptyString(groupId)) {

            String sql = " select * from _group_sign_labels where group_id = '" + escapeSql(groupId) + "'";

            Cursor cursor = dbHelper.select(sql, null);

            try {
                if (null != cursor) {
                    if (cursor.getCount() > 0) {

                        if (cursor.moveToFirst()) {
                            do {
                                labelList.add(labelFromCursor(cursor));
                            } while (cursor.moveToNext());
                        }
                    }
                }
            } finally {
                closeCursor(cursor);
            }
        }

        return labelList;
    }

    public String getGroupUiLabelsToStr(Map<String, String> ui_labels) {
        if (ui_labels == null || ui_labels.isEmpty()) {
            return "";
        }
        StringBuilder ui_labels_string = new StringBuilder();
        int labelPosition = 0;
        Set<String> keys = ui_labels.keySet();
        Iterator<String> iterator = keys.iterator();
        int labelSize = ui_labels.size();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            ui_labels_string.append(key);
            ui_labels_string.append(":");
            // A null value is written as an empty string after the colon.
            ui_labels_string.append(ui_labels.get(key) != null ? ui_labels.get(key) : "");
            labelPosition++;
            // Only entries before the last get a trailing comma. {a=x, b=null} becomes "a:x,b:",
            // with pairs in the map's own iteration order.
            if (labelPosition < labelSize)
                ui_labels_string.append(",");
        }
        return ui_labels_string.toString();
    }

    public GroupUser getGroupUser(Cursor cursor) {
        GroupUserDB groupUserDB = GroupUserDB.getInstance();
        GroupUser groupUser = groupUserDB.getGroupUser(cursor);
        return groupUser;
    }

    /**
     * Returns null when there is no helper or no group id, but "" when the query finds no row.
     * Callers can tell the two apart.
     */
    public String getGroupUserSyncDt(String groupId) {
        if (dbHelper == null) {
            return null;
        }

        if (isEmptyString(groupId)) {
            return null;
        }

        String sql = " select * from group_user_sync_dt where group_id = '" + escapeSql(groupId) + "'";
        String syncDt = "";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (cursor == null) {
                return syncDt;
            }

            if (cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {
                    syncDt = readString(cursor, "sync_dt");
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return syncDt;
    }

    public Map<String, Integer> getGroupEmoticonPacks(String groupId, List<String> excludedGroupIds) {
        Map<String, Integer> emoticonPacks = new HashMap<>();

        if (dbHelper == null) {
            return emoticonPacks;
        }

        String sql = " select * from group_emoticon_packs";

        // A real group id limits the result to that group's packs. No id, or the default id, lists
        // packs across all groups except the excluded ones.
        if (!TextUtils.isEmpty(groupId) && !groupId.equals("000000010000010001000000")) {
            sql = " select * from group_emoticon_packs where group_id ='" + escapeSql(groupId) + "' ";
        } else {
            // A null or empty exclusion list leaves the query selecting every pack of every group.
            int size = (excludedGroupIds != null && !excludedGroupIds.isEmpty()) ? excludedGroupIds.size() : 0;

            if (size > 0) {
                StringBuilder where = new StringBuilder();
                where.append(" where ");
                for (int i = 0; i < size; i++) {
                    where.append(" group_id != '");
                    where.append(escapeSql(excludedGroupIds.get(i)));
                    where.append("' ");
                    // The exclusions are joined with "and", so a row must differ from every
                    // excluded id. For ["a","b"] this gives group_id != 'a' and group_id != 'b'.
                    if (size > 1 && i < size - 1) {
                        where.append(" and ");
                    }
                }
                sql = " select * from group_emoticon_packs" + where.toString();
            }
        }

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            // The map serves as a set of pack names. The value is always 0, and a
                            // pack listed by several groups appears once.
                            emoticonPacks.put(readString(cursor, "emoticon_pack"), 0);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return emoticonPacks;
    }

    /**
     * Returns null when there is no helper, no group id, or no matching group.
     */
    public String getGroupName(String groupId) {
        if (dbHelper == null || isEmptyString(groupId)) {
            return null;
        }

        String sql = " select name from _group where group_id = '" + escapeSql(groupId) + "'";
        String name = null;

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        name = cursor.getString(cursor.getColumnIndex("name"));
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return name;
    }

    public String getGroupPartySyncDate(String groupId, String partyId, String column) {
        String syncDate = "";

        if (dbHelper == null) {
            return "";
        }

        String sql = "select " + column + " from party_group_sync_date where group_id = '" + escapeSql(orDefaultId(groupId))
                + "' and party_id = '" + escapeSql(nullToEmpty2(partyId)) + "'";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        syncDate = readString(cursor, column);
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return syncDate;
    }

    public GroupUser getGroupUser(String groupId, String userId) {
        GroupUserDB groupUserDB = GroupUserDB.getInstance();
        return groupUserDB.get(userId, groupId);
    }

    public List<String> getGroupUserAccountIds(String groupId) {
        List<String> accountIds = new ArrayList<>();

        if (dbHelper == null || TextUtils.isEmpty(groupId)) {
            return accountIds;
        }

        String sql = " select account_id from group_user where group_id = '" + escapeSql(groupId) + "'";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            accountIds.add(readString(cursor, "account_id"));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return accountIds;
    }

    public Map<String, GroupUser> getGroupUserDatas(String groupId) {
        Map<String, GroupUser> groupUsers = new HashMap<>();

        if (dbHelper == null) {
            return groupUsers;
        }

        groupId = isEmptyString(groupId) ? "000000010000010001000000" : groupId;

        // Unlike getGroupUsers, this query does not skip deleted users. Users without an account
        // id are left out because the result is keyed by account id.
        String sql = !isEmptyString(groupId) ?
                " select * from group_user where group_id = '" + escapeSql(groupId) + "'" :
                " select * from group_user";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            GroupUser groupUser = getGroupUser(cursor);
                            if (!isEmptyString(groupUser.account_id)) {
                                groupUsers.put(groupUser.account_id, groupUser);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return groupUsers;
    }

    public Map<String, GroupUser> getGroupUserDatas(String groupId, List<String> accountIds) {
        // Users come back keyed by account id, so a repeated account id keeps the last row read.
        // An empty id list runs no query at all and returns an empty map.
        Map<String, GroupUser> groupUsers = new ConcurrentHashMap<>();

        if (dbHelper == null) {
            return groupUsers;
        }

        StringBuilder sql = new StringBuilder();
        String baseSql = " select * from group_user where group_id = '" + escapeSql(groupId) + "' ";
        sql.append(baseSql);

        int size = accountIds.size();
        int count = 0;

        for (String accountId : accountIds) {
            // A count that is a multiple of 100 marks the first id of a new batch, so ids inside a
            // batch are joined with "or".
            sql.append(count % 100 == 0 ? " and (" : " or");
            sql.append(" account_id = '");
            sql.append(escapeSql(accountId));
            sql.append("' ");

            // query in batches of 100 account ids, plus the remainder at the end
            if (++count % 100 != 0 && count != size) {
                continue;
            }

            sql.append(" ) ");

            Cursor cursor = dbHelper.select(sql.toString(), null);

            try {
                if (null != cursor) {
                    if (cursor.getCount() > 0) {

                        if (cursor.moveToFirst()) {
                            do {
                                GroupUser groupUser = getGroupUser(cursor);
                                if (!isEmptyString(groupUser.account_id)) {
                                    groupUsers.put(groupUser.account_id, groupUser);
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                }
            } finally {
                closeCursor(cursor);
                // Resetting the builder to the base query is what lets the next batch start its
                // own " and (" group. Without it, batches would pile up into one ever longer
                // statement.
                sql.setLength(0);
                sql.append(baseSql);
            }
        }

        return groupUsers;
    }

    public List<String> getGroupUserDepartment(String groupId, String groupUserId) {
        String sql = " select department_id from group_user_department where group_id = '" + escapeSql(groupId)
                + "' and group_user_id = '" + escapeSql(groupUserId) + "'";

        Cursor cursor = dbHelper.select(sql, null);
        List<String> departments = new ArrayList<>();

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            departments.add(readString(cursor, "department_id"));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return departments;
    }

    public Map<String, String> getGroupUserDepartmentIds(String groupId, String groupUserId) {
        Map<String, String> departmentIds = new HashMap<>();

        if (dbHelper == null) {
            return departmentIds;
        }

        String sql = " select department_id from group_user_department where group_id = '"
                + escapeSql(isEmptyString(groupId) ? "000000010000010001000000" : groupId)
                + "' and group_user_id = '" + escapeSql(groupUserId) + "' ";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            String departmentId = readString(cursor, "department_id");
                            // The department id is both key and value, so the map works as a set
                            // and duplicate rows collapse to one.
                            departmentIds.put(departmentId, departmentId);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return departmentIds;
    }

    public List<String> getGroupUserIdFromDepartment(String departmentId) {
        String sql = " select group_user_id from group_user_department where department_id = '" + escapeSql(departmentId) + "'";

        Cursor cursor = dbHelper.select(sql, null);
        List<String> groupUserIds = new ArrayList<>();

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            groupUserIds.add(readString(cursor, "group_user_id"));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return groupUserIds;
    }

    public int getGroupUserTotalCount(String groupId) {
        int totalCount = 0;

        if (dbHelper == null) {
            return 0;
        }

        String sql = " select * from group_department_user_total_count where group_id = '" + escapeSql(groupId) + "'";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {

                if (cursor.moveToFirst()) {
                    do {
                        // Each row overwrites the previous value, so with several rows the last
                        // one wins.
                        totalCount = getIntColumn(cursor, "group_user_total_count");
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return totalCount;
    }

    public List<GroupUser> getGroupUsers(String groupId) {
        List<GroupUser> groupUsers = new ArrayList<>();

        if (dbHelper == null) {
            return groupUsers;
        }

        groupId = isEmptyString(groupId) ? "000000010000010001000000" : groupId;

        // Rows marked deleted are left out.
        String sql = !isEmptyString(groupId) ?
                " select * from group_user where group_id = '" + escapeSql(groupId) + "' and deleted != 1" :
                " select * from group_user";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            groupUsers.add(getGroupUser(cursor));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return groupUsers;
    }

    /**
     * Key 0: users with an account, by account id. Key 1: users without one, by _id.
     */
    public Map<Integer, Map<String, GroupUser>> getGroupUsersAll(String groupId) {
        // The map never holds empty buckets. A key is present only when at least one user falls
        // into it, and the whole map is empty when no row matches or dbHelper is null.
        Map<Integer, Map<String, GroupUser>> groupUsersAll = new HashMap<>();
        Map<String, GroupUser> registeredUsers = new HashMap<>();
        Map<String, GroupUser> unregisteredUsers = new HashMap<>();

        if (dbHelper == null) {
            return groupUsersAll;
        }

        groupId = isEmptyString(groupId) ? "000000010000010001000000" : groupId;

        String sql = !isEmptyString(groupId) ?
                " select * from group_user where group_id = '" + escapeSql(groupId) + "' and deleted != 1" :
                " select * from group_user";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            // One combined check means an empty result still reaches the bucket steps below. Those
            // steps then add nothing.
            if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    GroupUser groupUser = getGroupUser(cursor);
                    if (!isEmptyString(groupUser.account_id)) {
                        registeredUsers.put(groupUser.account_id, groupUser);
                    } else {
                        // Users without an account id share no usable account key, so they are
                        // keyed by _id instead.
                        unregisteredUsers.put(groupUser._id, groupUser);
                    }
                } while (cursor.moveToNext());
            }

            if (!registeredUsers.isEmpty()) {
                groupUsersAll.put(0, registeredUsers);
            }

            if (!unregisteredUsers.isEmpty()) {
                groupUsersAll.put(1, unregisteredUsers);
            }
        } finally {
            closeCursor(cursor);
        }

        return groupUsersAll;
    }

    public List<Group> getGroups() {
        List<Group> groupList = new ArrayList<>();

        if (dbHelper == null) {
            return groupList;
        }

        String sql = " select * from _group";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            groupList.add(readGroup2(cursor));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return groupList;
    }

    public List<Group> getGroupsVisible() {
        List<Group> groupList = new ArrayList<>();

        // Visible groups are normal groups whose style is not simple, plus groups, and shop groups
        // with mini_enabled set. The outer condition drops the bulk style from all three.
        String sql = " select * from _group"
                + " where ((type = 'nor' and style != 'simple')"
                + " or type = 'plus'"
                + " or (type = 'shop' and mini_enabled = '1')) and style != 'bulk'";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            groupList.add(readGroup2(cursor));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return groupList;
    }

    public boolean getHideMobi(String groupId) {
        String sql =
                TextUtils.isEmpty(groupId) ?
                        " select * from mobi_addr_hide" :
                        " select * from mobi_addr_hide where group_id = '" + escapeSql(orDefaultId(groupId)) + "'";

        Cursor cursor = dbHelper.select(sql, null);
        boolean hideMobi = false;

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            // The value from the last row read wins. With no group id this covers
                            // all groups.
                            hideMobi = toBoolean(getIntColumn(cursor, "pre_user_mobi_hide"));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return hideMobi;
    }

    /**
     * Reads the row the cursor is on. _id is filled from the holiday_table_id column.
     */
    public HolidayTable getHoliday(Cursor cursor) {
        HolidayTable holiday = new HolidayTable();

        holiday._id = readString(cursor, "holiday_table_id");
        holiday.region_code = readString(cursor, "region_code");
        holiday.repeat = toBoolean(getIntColumn(cursor, "repeat"));
        holiday.name = readString(cursor, "name");
        holiday.lower_name = readString(cursor, "lower_name");
        holiday.begin_date = readString(cursor, "begin_date");
        holiday.end_date = readString(cursor, "end_date");
        holiday.deleted = toBoolean(getIntColumn(cursor, "deleted"));
        holiday.reg_dt = readString(cursor, "reg_dt");
        holiday.update_dt = readString(cursor, "update_dt");

        return holiday;
    }

    public String getHolidayTableSyncDt() {
        if (dbHelper == null) {
            return "";
        }

        // Only the first row's sync time is used.
        String sql = " select * from holiday_table_sync_dt";
        String syncDt = "";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        syncDt = readString(cursor, "sync_dt");
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return syncDt;
    }

    public List<HolidayTable> getHolidays() {
        List<HolidayTable> holidayList = new ArrayList<>();

        if (dbHelper == null) {
            return holidayList;
        }

        String sql = " select * from holiday_table";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                if (cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {
                        do {
                            holidayList.add(getHoliday(cursor));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return holidayList;
    }

    public int getImportantNoticeCount(String groupId, String partyId, String categoryId, String keyword,
                                       boolean hasCategory) {
        if (dbHelper == null) {
            return 0;
        }

        // Counts important notices in one group and party that are not deleted and carry an
        // important date.
        String sql = " select * from notices where group_id = '" + escapeSql(groupId) + "'  and party_id = '" + escapeSql(partyId) + "' ";

        // hasCategory and categoryId can both apply. Together they require a non-empty category
        // that also equals categoryId.
        if (hasCategory) {
            sql += " and category_id != '' ";
        }

        if (categoryId != null) {
            sql += " and category_id = '" + escapeSql(categoryId) + "'";
        }

        sql += " and deleted !='1' and important_dt != '' ";

        if (keyword != null && !TextUtils.isEmpty(keyword)) {
            // quotes in the search text are escaped for the SQL literal
            String escapedKeyword = keyword.replace("'", "''");
            // The keyword matches the creator name on any notice. It matches the body only when
            // sec_type is empty.
            sql += " and ( creator_name like '%" + escapedKeyword + "%' or (content_body like '%" + escapedKeyword
                    + "%' and sec_type = '' ))";
        }

        // The ordering does not change the count returned below.
        sql += " order by important_dt desc ";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (null != cursor) {
                return cursor.getCount();
            }
        } finally {
            closeCursor(cursor);
        }

        return 0;
    }

	/**
	 * Returns the single notice with the greatest important_dt for the group and party, or null
	 * when nothing matches or there is no helper.
	 */
	public Notice getImportantNoticeRecent(String groupId, String partyId, String boardId, String searchStr, boolean accessed) {
		if (dbHelper == null) {
			return null;
		}
		
		String sql = " select * from notices where group_id = " + sqlQuote(groupId) + " ";
		sql += " and party_id = " + sqlQuote(partyId) + " ";
		
		if (accessed) {
			sql += " and category_id != '' ";
		}
		
		if (boardId != null) {
			sql += " and category_id = " + sqlQuote(boardId);
		}
		
		sql += " and deleted !='1' and important_dt != '' ";
		
		// The search text is put inside LIKE without escaping, so any % or _ typed by the user
		// still acts as a wildcard. Content matches count only for notices whose sec_type is
		// empty; creator-name matches count for every notice.
		if (searchStr != null && !TextUtils.isEmpty(searchStr)) {
			String like = sqlQuote("%" + searchStr + "%");
			sql += " and ( creator_name like " + like + " or (content_body like " + like + " and sec_type = '' ))";
		}
		
		// Descending order puts the row with the greatest important_dt first, and only that first
		// row is read below.
		sql += " order by important_dt desc ";
		
		Notice notice = null;
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						notice = noticeFromCursor(c, true, false, false);
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return notice;
	}
	
	/**
	 * Returns important, non-deleted notices keyed by _id. A HashMap keeps no order, so the query
	 * has no order by. A later row with the same _id replaces the earlier one.
	 */
	public Map<String, Notice> getImportantNotices(String groupId, String partyId, String boardId, String searchStr, boolean accessed) {
		Map<String, Notice> notices = new HashMap<String, Notice>();
		
		if (dbHelper == null) {
			return notices;
		}
		
		String sql = " select * from notices where group_id = " + sqlQuote(groupId);		
		sql += " and party_id =" + sqlQuote(partyId) + " ";
		if (accessed) {
			sql += " and category_id != '' ";
		}
		
		if (boardId != null) {
			sql += " and category_id = " + sqlQuote(boardId);
		}
		
		sql += " and deleted != '1' and important_dt != ''";
		
		if (searchStr != null && !TextUtils.isEmpty(searchStr)) {
			String like = sqlQuote("%" + searchStr + "%");
			sql += " and ( creator_name like " + like + " or (content_body like " + like + " and sec_type = '' ))";
		}
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							try {
								Notice notice = noticeFromCursor(c, true, true, false);
								
								notices.put(notice._id, notice);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return notices;
	}
	
	/**
	 * Same as the board variant but never filters on category_id by board. It reads rows with a
	 * different noticeFromCursor flag.
	 */
	public Map<String, Notice> getImportantNotices(String groupId, String partyId, String searchStr, boolean accessed) {
		Map<String, Notice> notices = new HashMap<String, Notice>();
		
		if (dbHelper == null) {
			return notices;
		}
		
		String sql = " select * from notices where group_id = " + sqlQuote(groupId) + " and party_id =" + sqlQuote(partyId) + " ";
		
		if (accessed) {
			sql += " and category_id != ''";
		}
		sql += " and deleted != '1' and important_dt != ''";
		
		if (searchStr != null && !TextUtils.isEmpty(searchStr)) {
			String like = sqlQuote("%" + searchStr + "%");
			sql += " and ( creator_name like " + like + " or (content_body like " + like + " and sec_type = '' ))";
		}
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							try {
								Notice notice = noticeFromCursor(c, true, false, false);
								
								notices.put(notice._id, notice);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return notices;
	}
	
	/**
	 * Counts matching rows through the cursor's row count rather than select count(*).
	 */
	public int getImportantTimelineCount(String groupId, String partyId, String boardId, String searchStr) {
		if (dbHelper == null) {
			return 0;
		}
		
		String sql = " select * from timelines where group_id = " + sqlQuote(groupId) + " and party_id = " + sqlQuote(partyId) + " ";
		
		if (boardId != null) {
			sql += " and board_id = " + sqlQuote(boardId) + " ";
		}
		
		sql += " and important_dt != '' and deleted != '1' ";
		
		if (searchStr != null && !TextUtils.isEmpty(searchStr)) {
			String like = sqlQuote("%" + searchStr + "%");
			sql += " and ( creator_name like " + like + " or content_body like " + like + " )";
		}
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				return c.getCount();
			} finally {
				closeCursor(c);
			}
		}
		closeCursor(c);
		
		return 0;
	}
	
	/**
	 * A null boardIDs applies no board filter. A non-null list always keeps rows whose board_id is
	 * empty. With an empty list only those rows remain.
	 */
	public int getImportantTimelineCount(String groupId, String partyId, String searchStr, List<String> boardIDs) {
		if (dbHelper == null) {
			return 0;
		}
		String sql = " select * from timelines where group_id = " + sqlQuote(groupId) + " and party_id = " + sqlQuote(partyId) + " ";
		
		if (boardIDs != null) {
			// For ["a","b"] this builds: and ( board_id = '' or board_id = 'a' or board_id = 'b').
			sql = sql + " and ( board_id = '' ";
			if (!boardIDs.isEmpty()) {
				for (int i = 0; i < boardIDs.size(); i++) {
					sql = sql + " or board_id = " + sqlQuote(boardIDs.get(i));
				}
			}
			sql = sql + ")";
		}
		
		sql = sql + " and important_dt != '' and deleted != '1' ";
		
		if (searchStr != null && !TextUtils.isEmpty(searchStr)) {
			String like = sqlQuote("%" + searchStr + "%");
			sql = sql + " and ( creator_name like " + like + " or content_body like " + like + " )";
		}
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				return c.getCount();
			} finally {
				closeCursor(c);
			}
		}
		closeCursor(c);
		
		return 0;
	}
	
	/**
	 * Returns the timeline with the greatest important_dt, or null. It reads the row with the
	 * first readTimeline flag set to false, unlike the list overload below.
	 */
	public Timeline getImportantTimelineRecent(String groupId, String partyId, String boardId, String searchStr) {
		if (dbHelper == null) {
			return null;
		}
		
		String sql = " select * from timelines where group_id = " + sqlQuote(groupId) + " and party_id = " + sqlQuote(partyId) + " ";
		
		if (boardId != null) {
			sql += " and board_id = " + sqlQuote(boardId) + " ";
		}
		
		sql += " and important_dt != '' and deleted != '1' ";
		
		if (searchStr != null && !TextUtils.isEmpty(searchStr)) {
			String like = sqlQuote("%" + searchStr + "%");
			sql += " and ( creator_name like " + like + " or content_body like " + like + " )";
		}
		
		sql += " order by important_dt desc ";
		
		Timeline timeline = null;
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						timeline = readTimeline(c, false, false);
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return timeline;
	}
	
	/**
	 * Board filtering works as in the list count: null means any board, and rows with an empty
	 * board_id are always included.
	 */
	public Timeline getImportantTimelineRecent(String groupId, String partyId, String searchStr, List<String> boardIDs) {
		if (dbHelper == null) {
			return null;
		}
		
		String sql = " select * from timelines where group_id = " + sqlQuote(groupId) + " and party_id = " + sqlQuote(partyId) + " ";
		
		if (boardIDs != null) {
			sql = sql + " and ( board_id = '' ";
			
			if (!boardIDs.isEmpty()) {
				for (int i = 0; i < boardIDs.size(); i++) {
					sql = sql + " or board_id = " + sqlQuote(boardIDs.get(i));
				}
			}
			sql = sql + ")";
		}
		
		sql = sql + " and important_dt != '' and deleted != '1' ";
		
		if (searchStr != null && !TextUtils.isEmpty(searchStr)) {
			String like = sqlQuote("%" + searchStr + "%");
			sql = sql + " and ( creator_name like " + like + " or content_body like " + like + " )";
		}
		
		sql = sql + " order by important_dt desc ";
		
		Timeline timeline = null;
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						timeline = readTimeline(c, true, false);
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return timeline;
	}
	
	/**
	 * Returns every important, non-deleted timeline for the group and party, keyed by _id, with no
	 * board or search filter.
	 */
	public Map<String, Timeline> getImportantTimelines(String groupId, String partyId) {
		Map<String, Timeline> timelines = new HashMap<String, Timeline>();
		
		if (dbHelper == null) {
			return timelines;
		}
		
		String sql = " select * from timelines where group_id = " + sqlQuote(groupId) + " and party_id = " + sqlQuote(partyId) + " ";
		sql += " and important_dt != '' and deleted != '1' ";
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							try {
								Timeline timeline = readTimeline(c, true, false);
								
								timelines.put(timeline._id, timeline);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return timelines;
	}
	
	public Map<String, Timeline> getImportantTimelines(String groupId, String partyId, String boardId, String searchStr) {
		Map<String, Timeline> timelines = new HashMap<String, Timeline>();
		
		if (dbHelper == null) {
			return timelines;
		}
		
		String sql = " select * from timelines where group_id = " + sqlQuote(groupId) + " and party_id = " + sqlQuote(partyId) + " ";
		
		if (boardId != null) {
			sql += " and board_id = " + sqlQuote(boardId) + " ";
		}
		
		sql += " and important_dt != '' and deleted != '1' ";
	
		if (searchStr != null && !TextUtils.isEmpty(searchStr)) {
			String like = sqlQuote("%" + searchStr + "%");
			sql += " and ( creator_name like " + like + " or content_body like " + like + " )";
		}
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							try {
								Timeline timeline = readTimeline(c, true, false);
								
								timelines.put(timeline._id, timeline);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return timelines;
	}
	
	/**
	 * Same board rule as the other list overloads: null means all boards, and an empty list keeps
	 * only rows with no board.
	 */
	public Map<String, Timeline> getImportantTimelines(String groupId, String partyId, List<String> boardIDs, String searchStr) {
		Map<String, Timeline> timelines = new HashMap<String, Timeline>();
		
		if (dbHelper == null) {
			return timelines;
		}
		
		String sql = " select * from timelines where group_id = "+ sqlQuote(groupId) + " and party_id = " + sqlQuote(partyId) + " ";
		
		if (boardIDs != null) {
			sql += " and ( board_id = '' ";

			if (!boardIDs.isEmpty()) {
				for (int i = 0; i < boardIDs.size(); i++) {
					sql += " or board_id = " + sqlQuote(boardIDs.get(i));
				}
			}
			sql += ")";
		}
		
		sql += " and important_dt != '' and deleted != '1' ";
	
		if (searchStr != null && !TextUtils.isEmpty(searchStr)) {
			String like = sqlQuote("%" + searchStr + "%");
			sql += " and ( creator_name like " + like + " or content_body like " + like + " )";
		}
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							try {
								Timeline timeline = readTimeline(c, true, false);
								
								timelines.put(timeline._id, timeline);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return timelines;
	}
	
	/**
	 * Counts group_user rows in the group that have a non-empty account_id.
	 */
	public int getInstGroupUserCount(String groupId) {
		if (dbHelper == null) {
			return 0;
		}
		
		String sql = " select * from group_user where group_id =" + sqlQuote(groupId) + " and account_id != ''";
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				return c.getCount();
			} finally {
				c.close();
			}
		}
		if (c != null) {
			c.close();
		}

		return 0;
	}

	/**
	 * Returns null when there is no helper or id is empty. groupId narrows the match only when it
	 * is not empty.
	 */
	public Invitation getInvitation(String id, String groupId, String instId) {
		if (dbHelper != null) {
			if (!isEmptyString(id)) {
				String sql = " select * from invitation where invitation_id = " + sqlQuote(id);
				
				if (!isEmptyString(groupId)) {
					sql += " and group_id = " + sqlQuote(groupId);
				}
				
				if (!isEmptyString(instId)) {
					sql += " and party_id = " + sqlQuote(instId);
				}
				
				Invitation invitation = null;
				Cursor c = dbHelper.select(sql, null);
				if (c != null) {
					try {
						if (c.getCount() > 0) {
							if (c.moveToFirst()) {
								invitation = invitationFromCursor(c);
							}
						}
					} catch (Throwable e) {
						closeCursor(c);
						throw e;
					}
				}
				closeCursor(c);
				
				return invitation;
			}
		}
		
		return null;
	}

	/**
	 * Lists only invitations whose type is 'imgp'. Returns an empty list, never null.
	 */
	public List<Invitation> getInvitations() {
		List<Invitation> invitations = new ArrayList<Invitation>();
		
		if (dbHelper == null) {
			return invitations;
		}
		
		String sql = " select * from invitation ";
		sql += "where type = 'imgp' ";
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							invitations.add(invitationFromCursor(c));
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return invitations;
	}

	/**
	 * Returns "" when there is no helper, roomId is empty, or no row matches. If several rows
	 * match, the loop keeps the value from the last one.
	 */
	public String getLastChatId(String groupId, String roomId) {
		if (dbHelper != null && !TextUtils.isEmpty(roomId)) {
			String sql = "select chat_id from last_chat_id where group_id = " + sqlQuote(orDefaultId(groupId)) + " and room_id = " + sqlQuote(roomId);
			
			String id = "";
			
			Cursor c = dbHelper.select(sql, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						do {
							id = readString(c, "chat_id");
						} while (c.moveToNext());
					}
				} catch (Throwable e) {
					closeCursor(c);
					throw e;
				}
			}
			closeCursor(c);
			
			return id;
		}
		
		return "";
	}

	/**
	 * Like getLastChatId, the last matching row wins, and "" means no row.
	 */
	public String getLastDisplay(String groupId) {
		if (dbHelper == null) {
			return "";
		}
		String sql = " select * from oicall_last_display where group_id = " + sqlQuote(orDefaultId(groupId));
		
		String display = "";
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					do {
						display = readString(c, "display_activity");
					} while (c.moveToNext());
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return display;
	}

	/**
	 * Returns the department itself plus every department whose root_id is that department, all
	 * within the group.
	 */
	public List<Department> getLinealDepartments(String groupId, String departmentId) {
		List<Department> departments = new ArrayList<Department>();
		
		if (dbHelper == null) {
			return departments;
		}
		
		String sql = " select * from department where group_id = " + sqlQuote(groupId) + " and (department_id =" + sqlQuote(departmentId) + " or root_id = " + sqlQuote(departmentId) + ") ";
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							departments.add(getDepartment(c));
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return departments;
	}

	/**
	 * Returns "" for an empty phone or no match. When several rows share the number, the name from
	 * the last non-null contact wins.
	 */
	public String getLocalContactName(String phone) {
		String name = "";
		if (dbHelper != null && !isEmptyString(phone)) {
			String sql = " select * from local_contact where phone_num =" + sqlQuote(phone);
			Cursor c = dbHelper.select(sql, null);
			if (c != null) {
				try {
					if (c.getCount() > 0) {
						if (c.moveToFirst()) {
							do {
								LocalContact contact = localContactFromCursor(c);
								if (contact != null) {
									name = contact.name;
								}
							} while (c.moveToNext());
						}
					}
				} catch (Throwable e) {
					closeCursor(c);
					throw e;
				}
			}
			closeCursor(c);
		}
		
		return name;
	}

	/**
	 * Keyed by phone_num, so a later row with the same number replaces the earlier one. Rows that
	 * convert to null are skipped.
	 */
	public Map<String, LocalContact> getLocalContacts() {
		Map<String, LocalContact> contacts = new HashMap<String, LocalContact>();
		
		if (dbHelper == null) {
			return contacts;
		}
		
		String sql = " select * from local_contact";
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							LocalContact localContact = localContactFromCursor(c);
							if (localContact != null) {
								contacts.put(localContact.phone_num, localContact);
							}
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return contacts;
	}

	/**
	 * Builds the same phone-keyed map and also groups rows as contact_id -> (phone_num -> name).
	 */
	public Map<String, LocalContact> getLocalContacts(Callbacks.Callback2 cb) {
		Map<String, LocalContact> contacts = new HashMap<String, LocalContact>();
		Map<Long, Map<String, String>> phoneContacts = new HashMap<Long, Map<String, String>>();
		
		if (dbHelper == null) {
			return contacts;
		}
		
		String sql = " select * from local_contact";
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							LocalContact localContact = localContactFromCursor(c);
							if (localContact != null) {
								contacts.put(localContact.phone_num, localContact);
								
								if (!phoneContacts.containsKey(localContact.contact_id)) {
									phoneContacts.put(localContact.contact_id, new HashMap<String, String>());
								}
								
								phoneContacts.get(localContact.contact_id).put(localContact.phone_num, localContact.name);
							}
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		// The callback runs synchronously with code 0 after the cursor is closed and before the
		// map is returned. It gets the grouping even when it is empty.
		if (cb != null) {
			cb.onDone(0, phoneContacts);
		}
		
		return contacts;
	}

	/**
	 * Returns the stored name of the first matching row, or "" for an empty id, no helper, or no
	 * match.
	 */
	public String getLocalDownloadFileName(String id) {
		if (dbHelper == null) {
			return "";
		}
		
		if (TextUtils.isEmpty(id)) {
			return "";
		}

		String sql = "select name from download_file_info where file_id = " + sqlQuote(id);
		String name = "";
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						name = c.getString(c.getColumnIndex("name"));
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return name;
	}

	/**
	 * Reads the cursor's current row without moving it. The caller must position the cursor first.
	 */
	public _Map getMap(Cursor c) {
		_Map map = new _Map();
		
		map._id = readString(c, "map_id");
		map.center = readString(c, "center");
		map.zoom = readFloat(c, "zoom");
		map.mapType = readString(c, "mapType");
		map.address = readString(c, "address");
		map.static_url = readString(c, "static_url");
		map.reg_dt = readString(c, "reg_dt");
		
		return map;
	}

	/**
	 * Returns null for no helper or an empty id, but an empty map when the query finds no rows.
	 * Callers can tell the two apart. Entries are keyed by good.id, so a later duplicate id wins.
	 */
	public Map<String, _Good> getMapNoticeGoods(String notice_id) {
		if (dbHelper != null && !isEmptyString(notice_id)) {
			String sql = " select * from notices_good where notice_id =" + sqlQuote(notice_id);
			Cursor c = dbHelper.select(sql, null);
			Map<String, _Good> goods = new HashMap<String, _Good>();
			if (c != null) {
				try {
					if (c.getCount() > 0) {
						if (c.moveToFirst()) {
							do {
								_Good good = getGood(c);
								goods.put(good.id, good);
							} while (c.moveToNext());
						}
					}
				} catch (Throwable e) {
					closeCursor(c);
					throw e;
				}
			}
			closeCursor(c);
			
			return goods;
		}

		return null;
	}

	/**
	 * Only schedule_id is checked for emptiness. groupId and instId are quoted as given, so null
	 * becomes the text 'null'.
	 */
	public Map<String, _Good> getMapScheduleGoods(String groupId, String instId, String schedule_id) {
		if (dbHelper != null && !isEmptyString(schedule_id)) {
			String sql = " select * from schedules_good where group_id =" + sqlQuote(groupId) + " and party_id = " + sqlQuote(instId) + "  and schedule_id =" + sqlQuote(schedule_id);
			Cursor c = dbHelper.select(sql, null);
			Map<String, _Good> goods = new HashMap<String, _Good>();
			if (c != null) {
				try
				{
					if (c.getCount() > 0) {
						if (c.moveToFirst()) {
							do {
								_Good good = getGood(c);
								goods.put(good.id, good);
							} while (c.moveToNext());
						}
					}
				} catch (Throwable e) {
					closeCursor(c);
					throw e;
				}
			}
			closeCursor(c);
			
			return goods;
		}

		return null;
	}

	public Map<String, _Good> getMapTimelineGoods(String timeline_id) {
		if (dbHelper != null && !isEmptyString(timeline_id)) {
			String sql = " select * from timelines_good where timeline_id =" + sqlQuote(timeline_id);
			Cursor c = dbHelper.select(sql, null);
			Map<String, _Good> goods = new HashMap<String, _Good>();
			if (c != null) {
				try {
					if (c.getCount() > 0) {
						if (c.moveToFirst()) {
							do {
								_Good good = getGood(c);
								goods.put(good.id, good);
							} while (c.moveToNext());
						}
					}
				} catch (Throwable e) {
					closeCursor(c);
					throw e;
				}
			}
			closeCursor(c);
			
			return goods;
		}

		return null;
	}
	
	/**
	 * Matches on article_id alone, across all groups and parties.
	 */
	public List<_Map> getMaps(String articleId) {
		List<_Map> maps = new ArrayList<_Map>();
		
		if (dbHelper == null) {
			return maps;
		}
		
		String sql = " select * from _map ";
		sql += "where article_id = " + sqlQuote(articleId) + " ";
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							maps.add(getMap(c));
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return maps;
	}

	/**
	 * Matches on group, party and article together.
	 */
	public List<_Map> getMaps(String groupId, String partyId, String articleId) {
		List<_Map> maps = new ArrayList<_Map>();
		if (dbHelper == null) {
			return maps;
		}
		
		String sql = " select * from _map ";
		sql += "where group_id = " + sqlQuote(groupId) + " and party_id = " + sqlQuote(partyId) + " and article_id = " + sqlQuote(articleId) + " ";
		
		Cursor c = dbHelper.select(sql, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							maps.add(getMap(c));
						} while (c.moveToNext());
					}
				}
			} catch (Throwable e) {
				closeCursor(c);
				throw e;
			}
		}
		closeCursor(c);
		
		return maps;
	}

	/**
	 * Turns a value into a quoted SQL literal: wraps it in single quotes and doubles any embedded
	 * quote, so "O'Neil" becomes 'O''Neil'. A null becomes the text 'null' through String.valueOf,
	 * not SQL NULL, so a null id matches only rows that literally hold "null".
	 */
	private static String sqlQuote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

    /**
     * Returns the first matching row only. An empty messageId drops the id filter, so any
     * non-deleted message of that group and party may come back, in no defined order.
     */
    public Message getMessage(String partyId, String senderId, String messageId) {
        if (dbHelper == null) {
            return null;
        }
        String query = " select * from message where group_id = ? and party_id = ? ";
        List<Object> params = new ArrayList<Object>();
        params.add(senderId);
        params.add(partyId);
        if (!isEmptyString(messageId)) {
            query += " and message_id = ?";
            params.add(messageId);
        }

        query += " and deleted != '1' ";

        Cursor cursor = dbHelper.select(query, bindArgs(params.toArray()));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        return messageFromCursor(cursor);
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Returns an empty list, never null, when nothing matches. Only the columns below are read, so
     * md5, width, height and path keep the values a new _File starts with.
     */
    public List<_File> getMessageFiles(String messageId) {
        String query = " select * from message_file where message_id = ?";
        Cursor cursor = dbHelper.select(query, bindArgs(messageId));
        List<_File> files = new ArrayList<_File>();
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            _File file = new _File();
                            file._id = readString(cursor, "files_id");
                            file.name = readString(cursor, "files_name");
                            file.url = readString(cursor, "files_url");
                            file.size = getLongColumn(cursor, "files_size");
                            file.thumb_url = readString(cursor, "files_thumb_url");
                            file.reg_dt = readString(cursor, "files_reg_dt");
                            file.thumb_width = getIntColumn(cursor, "files_thumb_width");
                            file.thumb_height = getIntColumn(cursor, "files_thumb_height");
                            file.large_url = readString(cursor, "files_large_url");
                            file.large_size = getLongColumn(cursor, "files_large_size");

                            files.add(file);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return files;
    }

    public List<Message> getMessages(String partyId, String groupId, String currentMessageId, boolean isNext) {
        List<Message> messages = new ArrayList<Message>();
        if (dbHelper == null) {
            return messages;
        }
        String query = " select * from message where group_id = ? and party_id = ? ";
        List<Object> params = new ArrayList<Object>();
        params.add(partyId);
        params.add(groupId);
        if (!isEmptyString(currentMessageId)) {
            query += " and message_id = ?";
            params.add(currentMessageId);
        }
        query += " and deleted != '1' ";

        Cursor cursor = dbHelper.select(query, bindArgs(params.toArray()));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            messages.add(messageFromCursor(cursor));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return messages;
    }

    /**
     * A row whose mapping yields null is skipped instead of being added.
     */
    public List<LocalContact> getNewLocalContacts() {
        List<LocalContact> contacts = new ArrayList<LocalContact>();
        if (dbHelper == null) {
            return contacts;
        }
        String query = " select * from local_contact where new_flag = 1";
        Cursor cursor = dbHelper.select(query, null);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            LocalContact contact = localContactFromCursor(cursor);
                            if (contact != null) {
                                contacts.add(contact);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return contacts;
    }

    /**
     * The fixed id '000000010000010001000000' is always left out. A row whose agree is NULL is not
     * returned either, since NULL != 'yes' is not true in SQL.
     */
    public List<String> getNotAgreeGroupIds(String myId) {
        List<String> groupIds = new ArrayList<String>();
        if (dbHelper == null) {
            return groupIds;
        }
        String query = " select group_id from group_user where group_id != '000000010000010001000000' and account_id = ? and agree != 'yes'";
        Cursor cursor = dbHelper.select(query, bindArgs(myId));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            String groupId = readString(cursor, "group_id");
                            if (groupId != null) {
                                groupIds.add(groupId);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return groupIds;
    }

    /**
     * An empty groupId falls back to the same fixed id that getNotAgreeGroupIds leaves out.
     * Members whose account_id is NULL are not counted, because only an empty string matches ==
     * ''.
     */
    public int getNotInstallGroupUserCount(String groupId) {
        if (dbHelper == null) {
            return 0;
        }
        if (isEmptyString(groupId)) {
            groupId = "000000010000010001000000";
        }
        String query;
        String[] args = null;
        if (!isEmptyString(groupId)) {
            query = " select * from group_user where group_id = ? and account_id == '' and deleted != 1";
            args = bindArgs(groupId);
        } else {
            query = " select * from group_user";
        }
        Cursor cursor = dbHelper.select(query, args);

        try {
            if (cursor != null) {
                // The count comes from the cursor size, so every matching row is loaded to count
                // it.
                return cursor.getCount();
            }
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    /**
     * partyId and groupId go through orDefaultId and nullToEmpty2 before binding. noticeId is
     * bound as given, so a null noticeId binds as "null". Only the first row is mapped.
     */
    public Notice getNotice(String partyId, String groupId, String noticeId) {
        if (dbHelper == null) {
            return null;
        }
        String query = " select * from notices where group_id = ? "
                + " and party_id = ? "
                + " and notice_id = ? "
                + " and deleted !='1'";

        Cursor cursor = dbHelper.select(query, bindArgs(orDefaultId(partyId), nullToEmpty2(groupId), noticeId));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        return noticeFromCursor(cursor, true, true, true);
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }


    /**
     * Unlike message files, this also reads md5, width, height and the local path.
     */
    public List<_File> getNoticeFiles(String noticeId) {
        String query = " select * from notices_file where notice_id = ?";
        Cursor cursor = dbHelper.select(query, bindArgs(noticeId));
        List<_File> files = new ArrayList<_File>();
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            _File file = new _File();
                            file._id = readString(cursor, "files_id");
                            file.name = readString(cursor, "files_name");
                            file.url = readString(cursor, "files_url");
                            file.size = getLongColumn(cursor, "files_size");
                            file.md5 = readString(cursor, "files_md5");
                            file.thumb_url = readString(cursor, "files_thumb_url");
                            file.reg_dt = readString(cursor, "files_reg_dt");

                            file.width = getIntColumn(cursor, "files_width");
                            file.height = getIntColumn(cursor, "files_height");
                            file.thumb_width = getIntColumn(cursor, "files_thumb_width");
                            file.thumb_height = getIntColumn(cursor, "files_thumb_height");
                            file.large_url = readString(cursor, "files_large_url");
                            file.large_size = getLongColumn(cursor, "files_large_size");
                            file.path = readString(cursor, "files_local_path");

                            files.add(file);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return files;
    }

    /**
     * Returns null, not an empty list, when dbHelper is null or noticeId is empty. Otherwise rows
     * are ordered by _id ascending, which keeps the order stable across calls.
     */
    public List<_Good> getNoticeGoods(String noticeId) {
        if (dbHelper == null || isEmptyString(noticeId)) {
            return null;
        }
        String query = " select * from notices_good" +
                " where notice_id = ?" +
                " order by _id asc ";


        Cursor cursor = dbHelper.select(query, bindArgs(noticeId));
        List<_Good> goods = new ArrayList<_Good>();
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            goods.add(getGood(cursor));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return goods;
    }

    /**
     * Selects rows the same way getNotice does. Returns "" when no non-deleted notice matches.
     */
    public String getNoticePrevUpdateDate(String partyId, String groupId, String noticeId) {
        if (dbHelper == null) {
            return "";
        }
        String query = " select * from notices where group_id = ? "
                + " and party_id = ? "
                + " and notice_id = ? "
                + " and deleted !='1'";

        Cursor cursor = dbHelper.select(query, bindArgs(orDefaultId(partyId), nullToEmpty2(groupId), noticeId));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        return readString(cursor, "prev_update_dt");
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return "";
    }

    /**
     * Reads the same columns as notice files except the local path.
     */
    public List<_File> getNoticeReplyFiles(String noticeReplyId) {
        String query = " select * from notices_reply_file where notice_reply_id = ?";
        Cursor cursor = dbHelper.select(query, bindArgs(noticeReplyId));
        List<_File> files = new ArrayList<_File>();
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            _File file = new _File();
                            file._id = readString(cursor, "files_id");
                            file.name = readString(cursor, "files_name");
                            file.url = readString(cursor, "files_url");
                            file.size = getLongColumn(cursor, "files_size");
                            file.md5 = readString(cursor, "files_md5");
                            file.thumb_url = readString(cursor, "files_thumb_url");
                            file.reg_dt = readString(cursor, "files_reg_dt");

                            file.width = getIntColumn(cursor, "files_width");
                            file.height = getIntColumn(cursor, "files_height");
                            file.thumb_width = getIntColumn(cursor, "files_thumb_width");
                            file.thumb_height = getIntColumn(cursor, "files_thumb_height");
                            file.large_url = readString(cursor, "files_large_url");
                            file.large_size = getLongColumn(cursor, "files_large_size");

                            files.add(file);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return files;
    }

    /**
     * A null or empty noticeId drops the filter and returns replies of every notice, in no defined
     * order.
     */
    public List<_Reply> getNoticeReplys(String noticeId, boolean isRootOnly) {
        List<_Reply> noticeReplies = new ArrayList<_Reply>();
        if (dbHelper == null) {
            return noticeReplies;
        }
        String query;
        String[] args = null;
        if (!isEmptyString(noticeId)) {
            query = " select * from notice_reply where notice_id = ?";
            args = bindArgs(noticeId);
        } else {
            query = " select * from notice_reply";
        }
        Cursor cursor = dbHelper.select(query, args);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            noticeReplies.add(noticeReplyFromCursor(cursor));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return noticeReplies;
    }

    public String getNoticeUrlPreview(String groupId, String partyId, String noticeId) {
        String query = " select preview_url from notices where group_id = ? "
                + " and party_id = ?" +
                " and notice_id = ? ";
        Cursor cursor = dbHelper.select(query, bindArgs(groupId, partyId, noticeId));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        return readString(cursor, "preview_url");
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return "";
    }

    /**
     * Returns early only when both partyId and groupId are empty; if just one is empty, it is
     * still bound as is. At most 20 notices come back, newest reg_dt first.
     */
    public List<Notice> getNotices(String partyId, String groupId, String categoryId, String term, boolean isOnly, String REG_DT) {
        List<Notice> noticeList = new ArrayList<Notice>();
        if (dbHelper == null || (isEmptyString(partyId) && isEmptyString(groupId))) {
            return noticeList;
        }

        String query = " select * from notices where group_id = ? "
                + " and party_id = ?";
        List<Object> params = new ArrayList<Object>();
        params.add(partyId);
        params.add(groupId);

        // Also excludes a NULL category_id, because the != comparison is not true for NULL.
        if (isOnly) {
            query += " and category_id != '' ";
        }

        // A null categoryId applies no category filter. An empty string filters to category_id =
        // '', which together with isOnly returns nothing.
        if (categoryId != null) {
            query += " and category_id = ?";
            params.add(categoryId);
        }

        // This is an inclusive upper bound. Passing the reg_dt of the last row of one page returns
        // that row again on the next page.
        if (!isEmptyString(REG_DT)) {
            query += " and reg_dt <= ?";
            params.add(REG_DT);
        }

        query += " and deleted != '1' ";

        if (term != null && !TextUtils.isEmpty(term)) {
            // The search term is matched anywhere in the creator name or the content
            String likeTerm = "%" + term + "%";
            // The term is not escaped, so % and _ inside it act as LIKE wildcards. content_body
            // only counts for rows with an empty sec_type; creator_name matches regardless.
            query += " and ( creator_name like ?"
                    + " or (content_body like ?"
                    + " and sec_type = '' ))";
            params.add(likeTerm);
            params.add(likeTerm);
        }

        // The limit applies after all filters, so a search also returns at most 20 hits.
        query += " order by reg_dt desc limit 20 ";

        Cursor cursor = dbHelper.select(query, bindArgs(params.toArray()));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            noticeList.add(noticeFromCursor(cursor, true, false, false));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return noticeList;

    }

    /**
     * Returns notices with reg_dt strictly after preUpdateMaxDate, keyed by notice _id, so a
     * duplicate id keeps the last row read. Map order says nothing about reg_dt.
     */
    public Map<String, Notice> getNotices(String partyId, String groupId, String preUpdateMaxDate) {
        Map<String, Notice> notices = new HashMap<String, Notice>();
        if (dbHelper == null) {
            return notices;
        }
        String query = " select * from notices where group_id = ? "
                + " and party_id = ?";
        query += " and reg_dt > ?";
        query += " and deleted != '1'";
        Cursor cursor = dbHelper.select(query, bindArgs(partyId, groupId, preUpdateMaxDate));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            // A row that throws while mapping is logged and skipped, so the
                            // remaining rows still load.
                            try {
                                Notice notice = noticeFromCursor(cursor, true, false, false);
                                notices.put(notice._id, notice);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return notices;
    }

    /**
     * The count comes from the cursor size, so all reply rows are loaded.
     */
    public int getNumReply(String timelineId) {
        if (dbHelper == null) {
            return 0;
        }
        String query = " select * from timeline_reply where timeline_id = ?";
        Cursor cursor = dbHelper.select(query, bindArgs(timelineId));
        try {
            if (cursor != null) {
                return cursor.getCount();
            }
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }
    
    /**
     * Returns null for an empty groupId without querying. Otherwise returns the first row matching
     * both ids.
     */
    public OicallLog getOiCallLog(String groupId, String oicallLogId) {
        if (dbHelper == null || isEmptyString(groupId)) {
            return null;
        }
        String query = " select * from group_oicall_log where group_id = ?";
        query += " and oicall_log_id = ?";
        Cursor cursor = dbHelper.select(query, bindArgs(orDefaultId(groupId), oicallLogId));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        return oicallLogFromCursor(cursor);
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    public List<OicallLog> getOicallLogs(String groupId) {
        List<OicallLog> oicallLogList = new ArrayList<OicallLog>();
        if (dbHelper == null || isEmptyString(groupId)) {
            return oicallLogList;
        }
        // 604800000 ms is 7 days (7 × 24 × 60 × 60 × 1000), so only logs registered in the last
        // week are returned. The cutoff is compared as text with oicall_log_reg_dt, so stored
        // values must use the same format that convertCurrentLocalTimeToUtc produces for the order
        // to hold.
        long date = DateUtil.getCurrentTimeMillis() - 604800000;
        String endDate = DateUtil.convertCurrentLocalTimeToUtc(date);
        String query = " select * from group_oicall_log where group_id = ? "
                + "and oicall_log_reg_dt > ? "
                + "order by oicall_log_reg_dt desc";
        Cursor cursor = dbHelper.select(query, bindArgs(orDefaultId(groupId), endDate));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            OicallLog oicallLog = oicallLogFromCursor(cursor);
                            oicallLogList.add(oicallLog);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return oicallLogList;
    }

    public int getOicallMode() {
        return 1;
    }

    /**
     * Every value is bound as text through String.valueOf. A number becomes its decimal text, and
     * a null argument becomes the string "null" rather than SQL NULL, so a null id only matches
     * rows that hold that text. The array order must follow the ? placeholders in the query.
     */
    private static String[] bindArgs(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * True as soon as one matching row exists; the rows themselves are not read.
     */
    public boolean getOicallRegCheck(String accountId) {
        if (dbHelper == null) {
            return false;
        }
        String query = " select * from oicall_reg_phone where group_id = ?";
        final Cursor cursor = dbHelper.select(query, bindArgs(orDefaultId(accountId)));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    return true;
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

    public List<String> getOicallRegPhoneNumber(String groupId) {
        List<String> list = new ArrayList<String>();

        if (dbHelper == null) {
            return list;
        }
        String query;
        String[] args = null;
        // An empty groupId lists the numbers of every group.
        if (TextUtils.isEmpty(groupId)) {
            query = " select * from group_oicall_reg_phone_number";
        } else {
            query = " select * from group_oicall_reg_phone_number where group_id = ?";
            args = bindArgs(orDefaultId(groupId));
        }

        Cursor cursor = dbHelper.select(query, args);
        try {
            if (cursor != null) {
                // moveToFirst is false on an empty cursor, which ends the loop without a getCount
                // check.
                if (cursor.moveToFirst()) {
                    do {
                        // Name and number are stored as consecutive entries
                        String regName = readString(cursor, "reg_name");
                        String phoneNumber = readString(cursor, "phone_number");
                        list.add(regName);
                        list.add(phoneNumber);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return list;
    }

    public int getOicallRegPhoneNumberCount(final String groupId) {
        if (dbHelper == null) {
            return 0;
        }
        String query = " select * from group_oicall_reg_phone_number where group_id = ?";
        Cursor cursor = dbHelper.select(query, bindArgs(orDefaultId(groupId)));
        try {
            if (cursor != null) {
                return cursor.getCount();
            }
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    /**
     * Returns group_id from every row, in no defined order.
     */
    public List<String> getOicallRepresentative() {
        List<String> list = new ArrayList<String>();

        if (dbHelper == null) {
            return list;
        }

        String query = " select * from group_oicall_select_representative";
        Cursor cursor = dbHelper.select(query, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String groupId = readString(cursor, "group_id");
                        list.add(groupId);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return list;
    }

    /**
     * The cursor stays null when dbHelper is null, and the method then returns null.
     */
    public Oidriver getOidriver(String accountId) {
        String query = " select * from oidriver where account_id = ? ";

        Cursor cursor = null;
        if (dbHelper != null) {
            cursor = dbHelper.select(query, bindArgs(accountId));
        }

        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    return oidriverFromCursor(cursor);
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    /**
     * The query has no filter or order, so when several rows exist, which one comes back is not
     * defined.
     */
    public OidriverArea getOidriverArea() {
        String query = " select * from oidriver_area";

        Cursor cursor = null;
        if (dbHelper != null) {
            cursor = dbHelper.select(query, null);
        }

        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    return oidriverAreaFromCursor(cursor);
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    public OidriverCallLog getOidriverCallLog(String oidriverCallLogId) {
        String query = "select * from oidriver_call_log where oidriver_call_log_id = ? ";

        Cursor cursor = null;
        if (dbHelper != null) {
            cursor = dbHelper.select(query, bindArgs(oidriverCallLogId));
        }

        try {
            // moveToFirst alone guards the empty case here.
            if (cursor != null && cursor.moveToFirst()) {
                return oidriverCallLogFromCursor(cursor);
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    public List<OidriverCallLog> getOidriverCallLogs() {
        // 518400000 ms is 6 days (6 × 86,400,000). reg_dt is compared as text against the
        // converted cutoff, so both must share one format.
        final long timestamp = 518400000;
        final long date = DateUtil.getCurrentTimeMillis() - timestamp;
        String regDate = DateUtil.convertCurrentLocalTimeToUtc(date);

        // Newest first.
        String query = " select * from oidriver_call_log where reg_dt > ? order by reg_dt desc";

        Cursor cursor = null;
        if (dbHelper != null) {
            cursor = dbHelper.select(query, bindArgs(regDate));
        }

        // Still returns an empty list, not null, when dbHelper is null.
        List<OidriverCallLog> logs = new ArrayList<OidriverCallLog>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        logs.add(oidriverCallLogFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return logs;
    }

    /**
     * Returns the first row of oidriver_caller. With several rows, which one comes back is not
     * defined.
     */
    public OidriverCaller getOidriverCaller() {
        String query = " select * from oidriver_caller";

        Cursor cursor = null;
        if (dbHelper != null) {
            cursor = dbHelper.select(query, null);
        }

        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    return cursorToCaller(cursor);
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    public OidriverCaller getOidriverCaller(String accountId, String oidriverCallerId) {
        String query = " select * from oidriver_caller where account_id = ? and oidriver_caller_id = ? ";

        Cursor cursor = null;
        if (dbHelper != null) {
            cursor = dbHelper.select(query, bindArgs(accountId, oidriverCallerId));
        }

        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    return cursorToCaller(cursor);
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    /**
     * Returns "" when no caller row exists.
     */
    public String getOidriverCallerId() {
        final String query = " select oidriver_caller_id from oidriver_caller";

        Cursor cursor = null;
        if (dbHelper != null) {
            cursor = dbHelper.select(query, null);
        }

        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    return readString(cursor, "oidriver_caller_id");
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return "";
    }

    /**
     * Only the first row for the account is mapped.
     */
    public Start getOidriverLastStart(String accountId) {
        String query = " select * from oidriver_last_start where account_id = ? ";

        Cursor cursor = null;
        if (dbHelper != null) {
            cursor = dbHelper.select(query, bindArgs(accountId));
        }

        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    return cursorToStart(cursor);
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    /**
     * Only the first row counts. A missing row or an empty value gives 0. A non-numeric value
     * makes Integer.parseInt throw NumberFormatException, and the cursor is still closed.
     */
    public int getOidriverMileage(String accountId) {
	int mileage = 0;

	String query = " select mileage from oidriver "
		     + " where account_id = ? ";

	Cursor cursor = null;

	if (this.dbHelper != null) {
	    cursor = this.dbHelper.select(query, bindArgs(accountId));
	}

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    String mileageStr = readString(cursor, "mileage");

		    if (!TextUtils.isEmpty(mileageStr)) {
			mileage = Integer.parseInt(mileageStr);
		    }
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return mileage;
    }

    /**
     * Returns an empty list, never null, when the helper is absent or nothing matches.
     */
    public List<DriverPhone> getOidriverPhones(String accountId) {
	String query = " select * from oidriver_phone "
		     + " where account_id = ? ";

	Cursor cursor = null;

	if (this.dbHelper != null) {
	    cursor = this.dbHelper.select(query, bindArgs(accountId));
	}

	try {
	    List<DriverPhone> driverPhones = new ArrayList<DriverPhone>();

	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    do {
			driverPhones.add(cursorToDriverPhone(cursor));
		    } while (cursor.moveToNext());
		}
	    }

	    return driverPhones;
	}
	finally {
	    closeCursor(cursor);
	}
    }

    /**
     * Unlike most methods here, this one does not check dbHelper for null. Rows that map to a null
     * contact are skipped, so the list may be shorter than the join result.
     */
    public List<LocalContact> getOiphoneContactFavorite() {
	List<LocalContact> localContacts = new ArrayList<LocalContact>();

	String query = " select * from local_contact a "
		     + " join oiphone_contact_favorite b on a.phone_num = b.phone_number ";

	Cursor cursor = this.dbHelper.select(query, null);
	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    do {
			LocalContact localContact = localContactFromCursor(cursor);
			if (localContact != null) {
			    localContacts.add(localContact);
			}
		    } while (cursor.moveToNext());
		}
	    }
	} finally {
	    closeCursor(cursor);
	}

	return localContacts;
    }

    /**
     * An empty groupId returns the empty list before any query runs. Only senders whose oicall
     * capacity flag is 1 are returned.
     */
    public List<Senders> getOiphoneSenders(String groupId) {
	List<Senders> senders = new ArrayList<Senders>();

	if (this.dbHelper == null)
	    return senders;
	if (isEmptyString(groupId)) {
	    return senders;
	}

	String query = " select * from group_oicall_senders "
		     + " where group_id = ?";

	query += " and senders_capacity_oicall == 1";

	Cursor cursor = this.dbHelper.select(query, bindArgs(orDefaultId(groupId)));

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    do {
			senders.add(readSenders(cursor));
		    } while (cursor.moveToNext());
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return senders;
    }

    /**
     * The group filter is added only for a non-empty groupId. The args list must follow the order
     * of the "?" placeholders, so a new condition needs its value added at the same point.
     */
    public Party getParty(String partyId, String groupId) {
	if (this.dbHelper == null)
	    return null;

	if (isEmptyString(partyId))
	    return null;

	List<Object> args = new ArrayList<Object>();
	String query = " select * from party where party_id = ?";
	args.add(nullToEmpty2(partyId));

	if (!isEmptyString(groupId)) {
	    query += " and group_id = ?";
	    args.add(orDefaultId(groupId));
	}

	Cursor cursor = this.dbHelper.select(query, bindArgs(args.toArray()));

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    return cursorToParty(cursor);
		}
	    }

	    return null;
	}
	finally {
	    closeCursor(cursor);
	}
    }

    /**
     * The result is keyed by board _id. Rows come in ascending reg_dt, so when two rows share an
     * _id the later, newer row overwrites the earlier one in the map.
     */
    public Map<String, Board> getPartyNewsAll(String partyId) {
	Map<String, Board> map = new HashMap<String, Board>();

	if (this.dbHelper == null)
	    return map;

	if (isEmptyString(partyId))
	    return map;

	// only news of the last four days
	String query = " select * from party_news where group_id = ?"
			+ " and reg_dt > ? order by reg_dt asc";

	// 345600000 ms = 4 days × 24 h × 3600 s × 1000 ms. Only rows registered after that cutoff are
	// returned.
	Cursor cursor = this.dbHelper.select(query, bindArgs(partyId,
			DateUtil.convertCurrentLocalTimeToUtc(DateUtil.getCurrentTimeMillis()
								- 345600000L)));

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    do {
			Board board = readBoard(cursor);
			map.put(board._id, board);
		    } while (cursor.moveToNext());
		}
	    }

	    return map;
	}
	finally {
	    closeCursor(cursor);
	}
    }

    /**
     * An empty partyId leaves only the account filter, and the first matching row is returned.
     * moveToFirst is false on an empty cursor, so no count check is needed.
     */
    public PartyUser getPartyUser(String accountId, String partyId) {
	if (this.dbHelper == null)
	    return null;
	if (isEmptyString(accountId))
	    return null;

	List<Object> args = new ArrayList<Object>();
	String query = " select * from party_user where account_id = ?";
	args.add(accountId);

	if (!isEmptyString(partyId)) {
	    query += " and party_id = ?";
	    args.add(partyId);
	}

	Cursor cursor = this.dbHelper.select(query, bindArgs(args.toArray()));

	try {
	    if (cursor != null) {
		if (cursor.moveToFirst()) {
		    return readPartyUser(cursor);
		}
	    }

	    return null;
	}
	finally {
	    closeCursor(cursor);
	}
    }

    /**
     * groupId and partyId each narrow the match only when non-empty. The values are added in the
     * same order as their placeholders.
     */
    public PartyUser getPartyUser(String partyUserId, String groupId, String partyId) {
	if (this.dbHelper == null)
	    return null;
	if (isEmptyString(partyUserId))
	    return null;

	List<Object> args = new ArrayList<Object>();
	String query = " select * from party_user "
			+ " where party_user_id = ?";
	args.add(partyUserId);

	if (!isEmptyString(groupId)) {
	    query += " and group_id = ?";
	    args.add(groupId);
	}

	if (!isEmptyString(partyId)) {
	    query += " and party_id = ?";
	    args.add(partyId);
	}

	Cursor cursor = this.dbHelper.select(query, bindArgs(args.toArray()));

	try {
	    if (cursor != null) {
		if (cursor.moveToFirst()) {
		    return readPartyUser(cursor);
		}
	    }

	    return null;
	}
	finally {
	    closeCursor(cursor);
	}
    }

    /**
     * Rows with deleted = 1 are excluded. If one account has several rows, the last row read wins
     * because the map is keyed by account_id.
     */
    public Map<String, PartyUser> getPartyUserDatas(String partyId) {
	Map<String, PartyUser> partyUserDatas = new HashMap<String, PartyUser>();
	if (this.dbHelper == null)
	    return partyUserDatas;
	if (isEmptyString(partyId))
	    return partyUserDatas;

	String query = " select * from party_user where party_id = ? "
			+ "and deleted != 1";

	Cursor cursor = dbHelper.select(query, bindArgs(partyId));

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    do {
			PartyUser gu = readPartyUser(cursor);
			partyUserDatas.put(gu.account_id, gu);
		    } while (cursor.moveToNext());
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return partyUserDatas;
    }

    /**
     * With an empty groupId the query falls back to partyId alone. If partyId is also null,
     * bindArgs binds the text "null", which matches no real id.
     */
    public List<PartyUser> getPartyUsers(String groupId, String partyId) {
	List<PartyUser> partyUsers = new ArrayList<PartyUser>();
	if (this.dbHelper == null)
	    return partyUsers;

	String query;
	List<Object> args = new ArrayList<Object>();
	if (!isEmptyString(groupId)) {
	    query = " select * from party_user where group_id = ? "
				+ "and deleted != 1";
	    args.add(groupId);

	    if (!isEmptyString(partyId)) {
		query += " and party_id = ?";
		args.add(partyId);
	    }
	}
	else {
	    query = " select * from party_user where party_id = ? "
				+ "and deleted != 1";
	    args.add(partyId);
	}

	Cursor cursor = this.dbHelper.select(query, bindArgs(args.toArray()));

	try {
	    if (cursor != null) {
		if (cursor.moveToFirst()) {
		    do {
			PartyUser partyUser = readPartyUser(cursor);
			partyUsers.add(partyUser);
		    } while (cursor.moveToNext());
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return partyUsers;
    }

    public List<Party> getPartys(String groupId, boolean requestJoin) {
	List<Party> results = new ArrayList<Party>();

	if (this.dbHelper == null)
	    return results;

	String query = " select * from party";
	List<Object> args = new ArrayList<Object>();
	if (!isEmptyString(groupId)) {
	    query += " where group_id = ?";
	    args.add(groupId);
	}

	Cursor cursor = dbHelper.select(query, bindArgs(args.toArray()));

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    do {
			results.add(cursorToParty(cursor));
		    } while (cursor.moveToNext());
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return results;
    }

    /**
     * count(*) always yields exactly one row, so 0 is returned only when no cursor came back.
     */
    public int getPollStateStartCount(String groupId, String roomId) {
	String query = " select count(*) from chat_poll where group_id = ?"
				+ " and room_id = ? and state = 'start'";

	Cursor cursor = this.dbHelper.select(query, bindArgs(orDefaultId(groupId), roomId), true);

	try {
	    if (cursor != null) {
		if (cursor.moveToFirst()) {
		    return cursor.getInt(0);
		}
	    }

	    return 0;
	}
	finally {
	    if (cursor != null)
		cursor.close();
	}
    }

    /**
     * Type value 0, 1 and 2 select the notice, schedule and timeline tables. Any other value
     * returns null without querying.
     */
    public _Reply getReply(String partyNewsType, String boardId, String replyId) {
	if (this.dbHelper == null)
	    return null;
	if (isEmptyString(replyId))
	    return null;

	int partyNewsTypeInt = Board.getTypeValue(partyNewsType);

	String query;
	if (partyNewsTypeInt == 0) {
	    query = " select * from notice_reply "
		+ " where notice_id = ?"
		+ " and notice_reply_id = ?";
	}
	else if (partyNewsTypeInt == 1) {
	    query = " select * from schedule_reply "
		+ " where schedule_id = ?"
		+ " and schedule_reply_id = ?";
	}
	else if (partyNewsTypeInt == 2) {
	    query = " select * from timeline_reply "
		+ " where timeline_id = ?"
		+ " and timeline_reply_id = ?";
	}
	else {
	    return null;
	}

	Cursor cursor = this.dbHelper.select(query, bindArgs(boardId, replyId));

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    if (partyNewsTypeInt == 0) {
			return noticeReplyFromCursor(cursor);
		    }
		    else if (partyNewsTypeInt == 1) {
			return readScheduleReply(cursor);
		    }
		    else if (partyNewsTypeInt == 2) {
			return readTimelineReply(cursor);
		    }
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return null;
    }

    /**
     * This compares the raw type codes "N", "S" and "T", so a null partyNewsType throws
     * NullPointerException. If no row matches, the result is an empty Comment, not null.
     */
    public Comment getReplyComment(String partyNewsType, String replyId, String commentReplyId) {
	String query;
	String commentIdColumn;

	if (partyNewsType.equals("N")) {
	    query = " select * from notice_comment "
		+ " where notice_reply_id = ?"
		+ " and notice_comment_id = ?";

	    commentIdColumn = "notice_comment_id";
	}
	else if (partyNewsType.equals("S")) {
	    query = " select * from schedule_comment "
		+ " where schedule_reply_id = ?"
		+ " and schedule_comment_id = ?";

	    commentIdColumn = "schedule_comment_id";
	}
	else if (partyNewsType.equals("T")) {
	    query = " select * from timeline_comment "
		+ " where timeline_reply_id = ?"
		+ " and timeline_comment_id = ?";

	    commentIdColumn = "timeline_comment_id";
	}
	else {
	    return null;
	}

	Cursor cursor = this.dbHelper.select(query, bindArgs(replyId, commentReplyId));
	Comment comment = new Comment();
	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    // Each row overwrites the same Comment, so with several matches only the last row's
		    // values remain.
		    do {
			comment._id = readString(cursor, commentIdColumn);
			comment.group_id = readString(cursor, "group_id");
			comment.party_id = readString(cursor, "party_id");
			comment.creator_id = readString(cursor, "creator_id");
			comment.creator_name = readString(cursor, "creator_name");

			// The blinded fields are filled only when Comment already holds a blinded object. This
			// code never creates one.
			if (comment.blinded != null) {
			    comment.blinded.who = readString(cursor, "blinded_who");
			    comment.blinded.account_id = readString(cursor, "blinded_account_id");
			    comment.blinded.memo = readString(cursor, "blinded_memo");
			    comment.blinded.dt = readString(cursor, "blinded_dt");
			}

			comment.emoticon = readString(cursor, "emoticon");
			comment.text = readString(cursor, "text");
			// The files list comes from a second query keyed by the type string through
			// Board.getTypeValue. An unrecognised value leaves files null.
			comment.files = getReplyCommentFiles(comment._id, partyNewsType);
			comment.reg_dt = readString(cursor, "reg_dt");
			comment.update_dt = readString(cursor, "update_dt");
			comment.deleted = toBoolean(getIntColumn(cursor, "deleted"));

			comment.preview_url = readString(cursor, "preview_url");
		    } while (cursor.moveToNext());
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return comment;
    }

    /**
     * An unknown type returns null, while a known type with no rows returns an empty list. Callers
     * can tell the two cases apart.
     */
    public List<_File> getReplyCommentFiles(String replyCommentId, String partyNewsType) {
	int partyNewsTypeInt = Board.getTypeValue(partyNewsType);

	String query;

	if (partyNewsTypeInt == 0) {
	    query = " select * from notice_comment_file "
		+ " where notice_comment_id = ?";
	}
	else if (partyNewsTypeInt == 1) {
	    query = " select * from schedule_comment_file "
		+ " where schedule_comment_id = ?";
	}
	else if (partyNewsTypeInt == 2) {
	    query = " select * from timeline_comment_file "
		+ " where timeline_comment_id = ?";
	}
	else {
	    return null;
	}

	Cursor cursor = this.dbHelper.select(query, bindArgs(replyCommentId));
	List<_File> results = new ArrayList<_File>();

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    do {
			_File file = new _File();
			file._id = readString(cursor, "files_id");
			file.name = readString(cursor, "files_name");
			file.url = readString(cursor, "files_url");
			file.size = getLongColumn(cursor, "files_size");
			file.md5 = readString(cursor, "files_md5");
			file.thumb_url = readString(cursor, "files_thumb_url");
			file.reg_dt = readString(cursor, "files_reg_dt");
			file.width = getIntColumn(cursor, "files_width");
			file.height = getIntColumn(cursor, "files_height");
			file.thumb_width = getIntColumn(cursor, "files_thumb_width");
			file.thumb_height = getIntColumn(cursor, "files_thumb_height");
			file.large_url = readString(cursor, "files_large_url");
			file.large_size = getLongColumn(cursor, "files_large_size");
			results.add(file);
		    } while (cursor.moveToNext());
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return results;
    }

    /**
     * Returns null for an unknown type. For each comment row, a second cursor is opened for its
     * files while this cursor is still open.
     */
    public List<Comment> getReplyComments(String partyNewsType, String replyId) {
	String query;
	String commentIdColumn;

	int partyNewsTypeInt = Board.getTypeValue(partyNewsType);
	if (partyNewsTypeInt == 0) {
	    query = " select * from notice_comment "
		+ " where notice_reply_id = ?";
	    commentIdColumn = "notice_comment_id";
	}
	else if (partyNewsTypeInt == 1) {
	    query = " select * from schedule_comment "
		+ " where schedule_reply_id = ?";
	    commentIdColumn = "schedule_comment_id";
	}
	else if (partyNewsTypeInt == 2) {
	    query = " select * from timeline_comment "
		+ " where timeline_reply_id = ?";
	    commentIdColumn = "timeline_comment_id";
	}
	else {
	    return null;
	}

	Cursor cursor = this.dbHelper.select(query, bindArgs(replyId));
	List<Comment> results = new ArrayList<Comment>();
	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    do {
			Comment comment = new Comment();
			comment._id = readString(cursor, commentIdColumn);
			comment.group_id = readString(cursor, "group_id");
			comment.party_id = readString(cursor, "party_id");
			comment.creator_id = readString(cursor, "creator_id");
			comment.creator_name = readString(cursor, "creator_name");
			comment.creator_photo_thumb_url = readString(cursor, "creator_photo_thumb_url");

			if (comment.blinded != null) {
			    comment.blinded.who = readString(cursor, "blinded_who");
			    comment.blinded.account_id = readString(cursor, "blinded_account_id");
			    comment.blinded.memo = readString(cursor, "blinded_memo");
			    comment.blinded.dt = readString(cursor, "blinded_dt");
			}

			comment.emoticon = readString(cursor, "emoticon");
			comment.text = readString(cursor, "text");
			comment.files = getReplyCommentFiles(comment._id, partyNewsType);
			comment.reg_dt = readString(cursor, "reg_dt");
			comment.update_dt = readString(cursor, "update_dt");
			comment.deleted = toBoolean(getIntColumn(cursor, "deleted"));
			comment.preview_url = readString(cursor, "preview_url");
			// The URL preview is looked up only when preview_url is non-empty.
			if (!Utils.isEmpty(comment.preview_url)) {
			    comment.urlpreview = UrlPreviewDB.getInstance().get(comment.preview_url);
			}
			// The reply id is not read from the row. It is set from the argument used to query.
			comment.reply_id = replyId;

			results.add(comment);
		    } while (cursor.moveToNext());
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return results;
    }

    public Group getRequestJoinGroup(String otherGroupId) {
	if (this.dbHelper == null)
	    return null;
	if (isEmptyString(otherGroupId))
	    return null;

	String query = " select * from request_join_group "
			+ " where group_id = ?";

	Cursor cursor = this.dbHelper.select(query, bindArgs(otherGroupId));

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    return readGroup2(cursor);
		}
	    }

	    return null;
	}
	finally {
	    closeCursor(cursor);
	}
    }

    /**
     * Returns every request-join group except the given one. A null groupId binds the text "null",
     * so the filter then excludes nothing that has a real id.
     */
    public List<Group> getRequestJoinGroups(String groupId) {
	List<Group> targets = new ArrayList<Group>();
	if (this.dbHelper == null)
	    return targets;

	String query = " select * from request_join_group where group_id != ?";
	Cursor cursor = dbHelper.select(query, bindArgs(groupId));

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    do {
			targets.add(readGroupFromCursor(cursor));
		    } while (cursor.moveToNext());
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return targets;
    }

    /**
     * Any matching row for this group and E.164 number counts as a duplicate. The row contents are
     * never read.
     */
    public boolean getSameSender(String groupId, String phoneE164) {
	String query = " select * from group_oicall_senders "
		     + " where group_id = ?";

	query += " and senders_phone_e164 = ?";

	Cursor cursor = this.dbHelper.select(query, bindArgs(orDefaultId(groupId), phoneE164));
	try {
	    if (cursor != null && cursor.getCount() > 0) {
		return true;
	    }

	    return false;
	}
	finally {
	    closeCursor(cursor);
	}
    }

    /**
     * A schedule matches if it lies inside [start, end), spans the start, or starts before the end
     * and runs to or past it. With a window of 100..200: 120–150 matches the first test, 50–120
     * the second, and 120–200 the third.
     */
    public List<Schedule> getSchedule(String groupId, String partyId, String startDateEpoch, String endDateEpoch) {
	List<Schedule> schedules = new ArrayList<Schedule>();

	if (this.dbHelper == null)
	    return schedules;

	String query  = " select * from schedules "
		      + " where group_id = ? "
		      + " and party_id = ? and deleted != '1' ";

	query += " and ((start_dt >= ? and end_dt < ?)";
	query += " or (start_dt <= ? and end_dt >= ?)";
	query += " or (start_dt < ? and end_dt >= ?))";

	// The argument order must follow the placeholders: group, party, then start/end, start/start,
	// end/end for the three range tests.
	Cursor cursor = this.dbHelper.select(query, bindArgs(groupId, partyId,
			startDateEpoch, endDateEpoch,
			startDateEpoch, startDateEpoch,
			endDateEpoch, endDateEpoch));

	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    do {
			schedules.add(readSchedule(cursor, false, false));
		    } while (cursor.moveToNext());
		}
	    }
	}
	finally {
	    closeCursor(cursor);
	}

	return schedules;
    }

    /**
     * Only the first matching row is returned.
     */
    public Schedule getSchedule(String groupId, String partyId, String scheduleId) {
	if (this.dbHelper == null)
	    return null;

	String query  = " select * from schedules where group_id = ? "
			+ " and party_id = ? "
			+ " and schedule_id = ? ";

	// Here the group and party ids go through orDefaultId and nullToEmpty2 before binding, unlike
	// the range query above.
	Cursor cursor = this.dbHelper.select(query,
			bindArgs(orDefaultId(groupId), nullToEmpty2(partyId), scheduleId));
	try {
	    if (cursor != null) {
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		    return readSchedule(cursor, true, true);
		}
	    }

	    return null;
	}
	finally {
	    closeCursor(cursor);
	}
    }

    public List<_File> getScheduleFiles(String scheduleId) {
        String select = " select * from schedules_file"
                + " where schedule_id = ?";

        Cursor cursor = dbHelper.select(select, toArgs(scheduleId));

        List<_File> result = new ArrayList<_File>();

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        _File item = new _File();
                        item._id = readString(cursor, "files_id");
                        item.name = readString(cursor, "files_name");
                        item.url = readString(cursor, "files_url");
                        item.size = getLongColumn(cursor, "files_size");
                        item.md5 = readString(cursor, "files_md5");
                        item.thumb_url = readString(cursor, "files_thumb_url");
                        item.reg_dt = readString(cursor, "files_reg_dt");
                        item.width = getIntColumn(cursor, "files_width");
                        item.height = getIntColumn(cursor, "files_height");
                        item.thumb_width = getIntColumn(cursor, "files_thumb_width");
                        item.thumb_height = getIntColumn(cursor, "files_thumb_height");
                        item.large_url = readString(cursor, "files_large_url");
                        item.large_size = getLongColumn(cursor, "files_large_size");
                        item.path = readString(cursor, "files_local_path");

                        result.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Same columns as getScheduleFiles except files_local_path, which is not read here, so each
     * item keeps _File's default path.
     */
    public List<_File> getScheduleFilesReply(String scheduleReplyId) {
        String select = " select * from schedule_reply_file"
                + " where schedule_reply_id = ?";

        Cursor cursor = dbHelper.select(select, toArgs(scheduleReplyId));

        List<_File> result = new ArrayList<_File>();

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        _File item = new _File();
                        item._id = readString(cursor, "files_id");
                        item.name = readString(cursor, "files_name");
                        item.url = readString(cursor, "files_url");
                        item.size = getLongColumn(cursor, "files_size");
                        item.md5 = readString(cursor, "files_md5");
                        item.thumb_url = readString(cursor, "files_thumb_url");
                        item.reg_dt = readString(cursor, "files_reg_dt");
                        item.width = getIntColumn(cursor, "files_width");
                        item.height = getIntColumn(cursor, "files_height");
                        item.thumb_width = getIntColumn(cursor, "files_thumb_width");
                        item.thumb_height = getIntColumn(cursor, "files_thumb_height");
                        item.large_url = readString(cursor, "files_large_url");
                        item.large_size = getLongColumn(cursor, "files_large_size");

                        result.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Returns null, not an empty list, when the helper is missing or scheduleId is empty, so
     * callers must check for null. Otherwise the result is never null and is in ascending _id
     * order.
     */
    public List<_Good> getScheduleGoods(String scheduleId) {
        if (dbHelper == null || isEmptyString(scheduleId)) {
            return null;
        }

        String select = " select * from schedules_good"
                + " where schedule_id = ?"
                + " order by _id asc ";

        Cursor cursor = dbHelper.select(select, toArgs(scheduleId));

        List<_Good> result = new ArrayList<_Good>();

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        result.add(getGood(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    public String getSchedulePrevUpdateDate(String groupId, String partyId, String scheduleId) {
        if (dbHelper == null) return "";

        String select = " select * from schedules"
                + " where group_id = ?"
                + "  and party_id = ?"
                + "  and schedule_id = ? ";

        // groupId and partyId pass through orDefaultId and nullToEmpty2 here, unlike getSchedules,
        // which binds them unchanged.
        Cursor cursor = dbHelper.select(select, toArgs(orDefaultId(groupId), nullToEmpty2(partyId), scheduleId));

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // Returns the first matching row's value. When there is no row or no helper,
                    // the result is an empty string rather than null.
                    return readString(cursor, "prev_update_dt");
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return "";
    }

    public Map<String, Schedule> getSchedules(String groupId, String partyId, String regDt) {
        Map<String, Schedule> result = new HashMap<String, Schedule>();
        if (dbHelper == null) return result;

        String select = " select * from schedules"
                + " where group_id = ?"
                + " and party_id = ?"
                + " and deleted != '1' ";

        // Only schedules registered strictly after regDt are returned. Ids are bound as given, so
        // a null id becomes the text "null" through toArgs.
        select += " and reg_dt > ?";

        Cursor cursor = dbHelper.select(select, toArgs(groupId, partyId, regDt));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        Schedule schedule = readSchedule(cursor, false, false);
                        // Keyed by schedule id; a later row with the same id replaces the earlier
                        // one.
                        result.put(schedule._id, schedule);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    public List<_Reply> getSchedulesReplys(String groupId, String partyId, String scheduleId, boolean asc) {
        List<_Reply> replys = new ArrayList<_Reply>();
        if (dbHelper == null) return replys;

        String select = " select * from schedule_reply"
                + " where group_id = ?"
                + " and party_id = ?"
                + "  and schedule_id = ?";

        Cursor cursor = dbHelper.select(select, toArgs(groupId, partyId, scheduleId));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        replys.add(readScheduleReply(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return replys;
    }

    public String getSelectionArgs(List<String> args) {
        // wraps every value in single quotes and joins them with commas
        List<String> plusQuoteArgs = new ArrayList<>();
        Iterator<String> i = args.iterator();
        while (i.hasNext()) {
            String arg = i.next();
            plusQuoteArgs.add("'"+arg+"'");
        }
        // Example: ["a", "b"] becomes "'a','b'". An empty list gives "".
        return TextUtils.join(",", plusQuoteArgs);
    }

    public long getServerNoticeTime(String noticeId, String lan) {
        if(dbHelper == null){
            return 0L;
        }

        String select = " select time from server_notice where notice_id = ? and lan = ? ";

        Cursor cursor = dbHelper.select(select, toArgs(noticeId, lan));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // Returns 0 when no notice row exists for this id and language.
                    return getLongColumn(cursor, "time");
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return 0L;
    }

    public Map<String, List<String>> getShareBoardIds(String groupId, List<String> departIds) {
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        if (dbHelper == null) return result;

        String select = " select board_id, department_id"
                + " from board_share"
                + " where group_id = ? ";
        List<Object> args = new ArrayList<Object>();
        args.add(groupId);

        // The department filter is added only for a non-empty list. With null or empty departIds
        // every board of the group is returned. For example, [a, b] gives "and ( department_id = ?
        // or department_id = ? or department_id = '' )" with args [groupId, a, b]. The parentheses
        // keep the OR terms inside the group filter.
        if (departIds != null && !departIds.isEmpty()) {
            select += " and (";

            boolean first = true;

            for (String departId : departIds) {
                if (first) {
                    select += " department_id = ?";
                    first = false;
                } else {
                    select += " or department_id = ?";
                }
                args.add(departId);
            }

            // also include boards without a department
            select += " or department_id = ''";

            select += " ) ";
        }

        Cursor cursor = dbHelper.select(select, toArgs(args.toArray()));

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String boardId = readString(cursor, "board_id");
                        String departmentId = readString(cursor, "department_id");

                        // Groups board ids by department id. Boards with an empty department id
                        // collect under the key that readString returns for it.
                        if (!result.containsKey(departmentId)) {
                            result.put(departmentId, new ArrayList<String>());
                        }
                        try {
                            result.get(departmentId).add(boardId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    public int getShopAndMiniEnabledCount() {
        if (dbHelper == null) {
            return 0;
        }
        String select = " select agree from _group"
                + " where (type = 'shop' and mini_enabled = '1')"
                + " and style != 'bulk'";

        Cursor cursor = dbHelper.select(select, null);
        // When zero or one group matches, the result is 1 only if that row's agree is "yes",
        // otherwise 0. For example, three matching rows return 3 whatever their agree values, and
        // one row with agree "no" returns 0.
        int count = 0;
        try {
            // with more than one matching group the row count is returned as is
            if (cursor != null && cursor.getCount() > 1) {
                return cursor.getCount();
            }
            if (cursor.moveToFirst()) {
                do {
                    if ("yes".equals(readString(cursor, "agree"))) {
                        count++;
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }

        return count;
    }

    public int getShownOrg(String groupId) {
        String select = " select * from shown_org";
        List<Object> args = new ArrayList<Object>();

        // With an empty or null groupId there is no where clause, and the value comes from the
        // first row of the whole table. Returns 0 when the table has no row.
        if(!TextUtils.isEmpty(groupId)){
            select += " where group_id = ?";
            args.add(orDefaultId(groupId));
        }

        Cursor cursor = dbHelper.select(select, toArgs(args.toArray()));

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    return getIntColumn(cursor, "pre_user_policy_shown_org");
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return 0;
    }

    public List<Poll> getStateStartPolls(String groupId, String roomId) {
        String select = " select * from chat_poll"
                + " where group_id = ?"
                + " and room_id = ?"
                + " and state = 'start"
                + "' order by reg_dt asc";

        Cursor cursor = dbHelper.select(select, toArgs(orDefaultId(groupId), roomId), true);

        List<Poll> iOTPolls = new ArrayList<Poll>();

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    iOTPolls.add(getChatPoll(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            // Closed directly rather than through closeCursor. This has the same effect for a
            // non-null cursor.
            if(cursor != null)cursor.close();
        }

        return iOTPolls;
    }

    public Survey getSurvey(String _id) {
        // Returns null both for an empty id and when no survey row matches.
        if (dbHelper == null || isEmptyString(_id)) return null;

        String sql = " select * from survey"
                + " where survey_id = ?";

        Cursor cursor = dbHelper.select(sql, toArgs(_id));

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    return readSurvey(cursor);
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    public List<Survey> getSurveys() {
        List<Survey> surveys = new ArrayList<Survey>();
        if (dbHelper == null) return surveys;

        String sql = " select * from survey";

        Cursor cursor = dbHelper.select(sql, null);
        try {
            if (cursor != null) {
                // An empty table makes moveToFirst return false, so the list stays empty.
                if (cursor.moveToFirst()) {
                    do {
                        surveys.add(readSurvey(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return surveys;
    }

    /**
     * Null or empty ids are skipped, and a null list gives an empty string. For example, ["a",
     * "b"] becomes "a,b".
     */
    public String getSysMembers(List<String> account_ids) {
        StringBuilder sysMembers = new StringBuilder();
        if (account_ids != null) {
            for (int i = 0, size = account_ids.size(); i < size; i++) {
                String id = account_ids.get(i);
                if (!TextUtils.isEmpty(id)) {
                    sysMembers.append(id);
                    if(i<size - 1) sysMembers.append(",");
                }
            }
        }
        return sysMembers.toString();
    }

    /**
     * Looks up by timeline id alone, across all groups and parties. Deleted rows are excluded, and
     * null is returned when nothing matches.
     */
    public Timeline getTimeline(String _id) {
        if (dbHelper == null) return null;

        String sql = " select * from timelines where timeline_id = ?";

        sql += " and deleted != '1'";

        Cursor cursor = dbHelper.select(sql, toArgs(_id));

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    return readTimeline(cursor, true, true);
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    public Timeline getTimeline(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) return null;

        String sql = " select * from timelines"
                + " where group_id = ?"
                + " and party_id = ?"
                + " and timeline_id = ?"
                + " and deleted != '1'";

        // Scoped to one group and party. Null is returned when the timeline is missing or deleted.
        Cursor cursor = dbHelper.select(sql, toArgs(orDefaultId(groupId), nullToEmpty2(partyId), timelineId));

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    return readTimeline(cursor, true, true);
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    public List<_File> getTimelineFiles(String timelineId) {
        String select = " select * from timelines_file"
                + " where timeline_id = ?";

        Cursor cursor = dbHelper.select(select, toArgs(timelineId));

        List<_File> result = new ArrayList<_File>();

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        _File item = new _File();
                        item._id = readString(cursor, "files_id");
                        item.name = readString(cursor, "files_name");
                        item.url = readString(cursor, "files_url");
                        item.size = getLongColumn(cursor, "files_size");
                        item.md5 = readString(cursor, "files_md5");
                        item.thumb_url = readString(cursor, "files_thumb_url");
                        item.reg_dt = readString(cursor, "files_reg_dt");
                        item.width = getIntColumn(cursor, "files_width");
                        item.height = getIntColumn(cursor, "files_height");
                        item.thumb_width = getIntColumn(cursor, "files_thumb_width");
                        item.thumb_height = getIntColumn(cursor, "files_thumb_height");
                        item.large_url = readString(cursor, "files_large_url");
                        item.large_size = getLongColumn(cursor, "files_large_size");
                        item.path = readString(cursor, "files_local_path");

                        result.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Same columns as getTimelineFiles except files_local_path, which is not read here, so each
     * item keeps _File's default path.
     */
    public List<_File> getTimelineFilesReply(String timelineReplyId) {
        String select = " select * from timeline_reply_file"
                + " where timeline_reply_id = ?";

        Cursor cursor = dbHelper.select(select, toArgs(timelineReplyId));

        List<_File> result = new ArrayList<_File>();

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        _File item = new _File();
                        item._id = readString(cursor, "files_id");
                        item.name = readString(cursor, "files_name");
                        item.url = readString(cursor, "files_url");
                        item.size = getLongColumn(cursor, "files_size");
                        item.md5 = readString(cursor, "files_md5");
                        item.thumb_url = readString(cursor, "files_thumb_url");
                        item.reg_dt = readString(cursor, "files_reg_dt");
                        item.width = getIntColumn(cursor, "files_width");
                        item.height = getIntColumn(cursor, "files_height");
                        item.thumb_width = getIntColumn(cursor, "files_thumb_width");
                        item.thumb_height = getIntColumn(cursor, "files_thumb_height");
                        item.large_url = readString(cursor, "files_large_url");
                        item.large_size = getLongColumn(cursor, "files_large_size");

                        result.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Returns null, not an empty list, when the helper is missing or timelineId is empty.
     * Otherwise the result is in ascending _id order.
     */
    public List<_Good> getTimelineGoods(String timelineId) {
        if (dbHelper == null || isEmptyString(timelineId)) {
            return null;
        }

        String select = " select * from timelines_good"
                + " where timeline_id = ?"
                + " order by _id asc ";

        Cursor cursor = dbHelper.select(select, toArgs(timelineId));

        List<_Good> result = new ArrayList<_Good>();

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        result.add(getGood(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Returns "" when the timeline is missing or deleted, because deleted rows are filtered out
     * here.
     */
    public String getTimelinePrevUpdateDate(String groupId, String partyId, String timelineId) {
        if (dbHelper == null) return "";

        String sql = " select * from timelines"
                + " where group_id = ?"
                + " and party_id = ?"
                + " and timeline_id = ?"
                + " and deleted != '1'";

        Cursor cursor = dbHelper.select(sql, toArgs(orDefaultId(groupId), nullToEmpty2(partyId), timelineId));

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    return readString(cursor, "prev_update_dt");
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return "";
    }

    public List<_Reply> getTimelineReplys(String timelineId, boolean asc) {
        List<_Reply> replys = new ArrayList<_Reply>();
        if (dbHelper == null) return replys;

        String select = " select * from timeline_reply";
        List<Object> args = new ArrayList<Object>();

        // An empty timelineId drops the filter and returns the replies of every timeline in the
        // table.
        if (!isEmptyString(timelineId)) {
            select += " where timeline_id = ?";
            args.add(timelineId);
        }

        Cursor cursor = dbHelper.select(select, toArgs(args.toArray()));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        replys.add(readTimelineReply(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return replys;
    }

    public List<Timeline> getTimelines(String groupId, String partyId, String keyword, String regDt) {
        List<Timeline> result = new ArrayList<Timeline>();
        if (dbHelper == null) return result;

        String select = " select * from timelines"
                + " where group_id = ?"
                + " and party_id = ?"
                + "  and deleted != '1' ";
        List<Object> args = new ArrayList<Object>();
        args.add(groupId);
        args.add(partyId);

        // Both placeholders need the same keyword, so it is added twice and in this position,
        // after group and party. A % or _ inside the keyword still acts as a LIKE wildcard.
        if (keyword != null && !TextUtils.isEmpty(keyword)) {
            // the search text is bound as a parameter of the LIKE patterns
            select += " and ( creator_name like '%' || ? || '%' or content_body like '%' || ? || '%'" + " )";
            args.add(keyword);
            args.add(keyword);
        }

        // Inclusive bound for paging. Rows at or before regDt come back newest first, at most 20
        // per call, so the next page can start from the last row's reg_dt.
        if (!isEmptyString(regDt)) {
            select += " and reg_dt <= ?";
            args.add(regDt);
        }

        select += " order by reg_dt desc limit 20 ";

        Cursor cursor = dbHelper.select(select, toArgs(args.toArray()));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        result.add(readTimeline(cursor, true, false));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Same as the four-argument version, but it can also be restricted to one board. The board
     * filter comes before the deleted check so that its argument sits right after partyId.
     */
    public List<Timeline> getTimelines(String groupId, String partyId, String boardId, String keyword, String regDt) {
        List<Timeline> result = new ArrayList<Timeline>();
        if (dbHelper == null) return result;

        String select = " select * from timelines"
                + " where group_id = ?"
                + "  and party_id = ?";
        List<Object> args = new ArrayList<Object>();
        args.add(groupId);
        args.add(partyId);

        // Only null skips the board filter. An empty boardId still filters on board_id = ''.
        if (boardId != null) {
            select += " and board_id = ? ";
            args.add(boardId);
        }

        select += " and deleted != '1' ";

        if (keyword != null && !TextUtils.isEmpty(keyword)) {
            // the search text is bound as a parameter of the LIKE patterns
            select += " and ( creator_name like '%' || ? || '%' or content_body like '%' || ? || '%'" + " )";
            args.add(keyword);
            args.add(keyword);
        }

        if (!isEmptyString(regDt)) {
            select += " and reg_dt <= ?";
            args.add(regDt);
        }

        select += " order by reg_dt desc limit 20 ";

        Cursor cursor = dbHelper.select(select, toArgs(args.toArray()));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        result.add(readTimeline(cursor, true, false));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    public Map<String, Timeline> getTimelines(String groupId, String partyId, List<String> shareIds, String regDt) {
        Map<String, Timeline> result = new HashMap<String, Timeline>();
        if (dbHelper == null) return result;

        String select = " select * from timelines"
                + " where group_id = ?"
                + " and party_id = ? ";
        List<Object> args = new ArrayList<Object>();
        args.add(groupId);
        args.add(partyId);

        // Boards with an empty board_id are always included. Each share id adds one OR inside
        // these parentheses, so the OR terms cannot escape the group and party filter. For
        // example, shareIds [x, y] gives "( board_id = '' or board_id = ? or board_id = ? )" with
        // x and y bound in that order.
        select += " and ( board_id = '' ";

        if (shareIds != null && !shareIds.isEmpty()) {
            for (int i = 0; i < shareIds.size(); i++) {
                select += " or board_id = ?";
                args.add(shareIds.get(i));
            }
        }

        select += ")";

        select += " and deleted != '1' ";

        // Strictly greater than, so a row whose reg_dt equals regDt is left out. The argument
        // order is groupId, partyId, each share id, then regDt, matching the placeholders in the
        // order they were appended.
        select += " and reg_dt > ?";
        args.add(regDt);

        Cursor cursor = dbHelper.select(select, toArgs(args.toArray()));
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        Timeline timeline = readTimeline(cursor, true, false);
                        // Keyed by timeline id; if two rows share an id, the later row replaces
                        // the earlier one.
                        result.put(timeline._id, timeline);

                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    public String getTranId(boolean isGroupId) {
        if (dbHelper == null) return "";

        String sql = " select * from tran_id_save";

        Cursor cursor = dbHelper.select(sql, null);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // Reads only the first row of tran_id_save. The flag picks the group_id column
                    // or the tran_id column, and "" is returned when the table is empty.
                    return readString(cursor, isGroupId ? "group_id" : "tran_id");
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return "";
    }

    public Map<String, String> getUnknowAccounts() {
        // Returns null when the helper is missing, but an empty map when the table has no usable
        // rows.
        if (dbHelper == null) return null;

        Map<String, String> unknown_accounts = new HashMap<String, String>();

        String sql = " select * from unknown_account";

        Cursor cursor = dbHelper.select(sql, null);

        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String account_id = readString(cursor, "account_id");
                        if (!isEmptyString(account_id)) {
                            // The map is used as a set, with each key equal to its value.
                            // Duplicate account ids collapse into one entry, and empty ids are
                            // skipped.
                            unknown_accounts.put(account_id, account_id);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return unknown_accounts;
    }

    /**
     * Each value becomes a String via String.valueOf, so a null argument binds the four-letter
     * text "null", not SQL NULL, and matches no NULL column. Passing an Object[] (as
     * args.toArray() does) fills the varargs array directly; toArgs() with no values yields an
     * empty array.
     */
    private static String[] toArgs(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    public UrlPreview getUrlPreview(String url) {
        // Returns null both when the helper is missing and when the url is empty, so callers
        // cannot tell those cases from a cache miss.
        if (dbHelper == null || isEmptyString(url)) return null;
        UrlPreview result = null;
        String sql = "";
        sql += " select * from url_preview_fb";
        sql += " where url = ?";
        Cursor cursor = dbHelper.select(sql, new String[]{url});
        try {
            // Only the first row for the url is read. The cursor is closed in finally even if
            // reading it throws.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                result = readUrlPreview(cursor);
            }
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Always returns a list: empty when the helper is missing or the table has no rows.
     */
    public List<UsageMileageLog> getUsageMileageLogs(){
        Cursor cursor = null;
        if (dbHelper != null) {
            cursor = dbHelper.select(" select * from usage_mileage_log", null);
        }
        List<UsageMileageLog> list = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    UsageMileageLog usageMileageLog = readUsageMileageLog(cursor);
                    list.add(usageMileageLog);
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Returns null when the helper is missing or groupId is empty. Only the first matching row is
     * read if several share the same group and day.
     */
    public UserUsageHistory getUseageHistory(String groupId, String dateOfDay) {
        if (dbHelper == null || isEmptyString(groupId)) {
            return null;
        }
        UserUsageHistory result = null;
        String sql = "";
        sql += " select * from group_oicall_usage_history";
        sql += " where group_id = ?";
        sql += " and date_of_day = ?";
        // dateOfDay goes through String.valueOf, so a null date is bound as the text "null".
        Cursor cursor = dbHelper.select(sql, new String[]{orDefaultId(groupId), String.valueOf(dateOfDay)});
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                result = readUserUsageHistory(cursor);
            }
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Never returns null. An empty groupId or a missing helper gives an empty list.
     */
    public List<UserUsageHistory> getUseageHistorys(String groupId) {
        List<UserUsageHistory> list = new ArrayList<>();
        if (dbHelper != null && !isEmptyString(groupId)) {
            //일주일전
            DateUtil.convertCurrentLocalTimeToUtc(DateUtil.getCurrentTimeMillis() - (1000L * 60 * 60 * 24 * 7));
            String sql = "";
            sql += " select * from group_oicall_usage_history";
            sql += " where group_id = ?";
            // Newest entries come first, by reg_dt.
            sql += " order by reg_dt desc";
            Cursor cursor = dbHelper.select(sql, new String[]{orDefaultId(groupId)});
            try {
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        UserUsageHistory history = readUserUsageHistory(cursor);
                        list.add(history);
                    } while (cursor.moveToNext());
                }
            } finally {
                closeCursor(cursor);
            }
        }
        return list;
    }

    /**
     * A null or empty list does nothing. Each timeline's good is stored under that timeline's _id
     * with the same requester and owner.
     */
    public void inserTimelineGoods(List<Timeline> list, String requesterId, String ownerID) {
        if (list == null || list.isEmpty()) return;
        for (Timeline timeline : list) {
            insertTimelineGoods(timeline.good, requesterId, ownerID, timeline._id, false);
        }
    }

    /**
     * Returns -1 without touching the database when no helper exists. Otherwise it returns the
     * helper's result unchanged.
     */
    @SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
    public long insert(String table, ContentValues values) {
        if (dbHelper == null) return -1;
        return dbHelper.insert(table, values);
    }

    /**
     * Same as the two-argument insert, but the notransaction flag is forwarded to the helper.
     */
    @SuppressWarnings("WeakerAccess")
    public long insert(String table, ContentValues values, boolean notransaction) {
        if (dbHelper == null) return -1;
        return dbHelper.insert(table, values, notransaction);
    }

    /**
     * Upsert keyed on account._id. Photo columns are always written, and a null photo resets them
     * to empty and zero. Home, birthday and capacity columns are only written when present, so on
     * update a missing part keeps the stored values.
     */
    public boolean insertAccount(Account account, boolean notransaction) {
        if (dbHelper == null || account == null) return false;
        ContentValues values = new ContentValues();
        values.put("account_id", nullToEmpty(account._id));
        values.put("email", nullToEmpty(account.email));
        values.put("name", nullToEmpty(account.name).trim());
        values.put("real_name", nullToEmpty(account.real_name).trim());
        values.put("lower_name", nullToEmpty(account.lower_name).trim());
        values.put("mobi_phone", nullToEmpty(account.mobi_phone));
        values.put("mobi_e164", nullToEmpty(account.mobi_e164));
        if (account.home != null) {
            values.put("home_post_code", nullToEmpty(account.home.post_code));
            values.put("home_addr", nullToEmpty(account.home.addr));
        }
        if (account.birthday != null) {
            values.put("birthday_luna", toInt(account.birthday.luna));
            values.put("birthday_year", nullToEmpty(account.birthday.year));
            values.put("birthday_month", nullToEmpty(account.birthday.month));
            values.put("birthday_day", nullToEmpty(account.birthday.day));
        }

        if (account.photo != null) {
            values.put("photo_url", nullToEmpty(account.photo.url));
            values.put("photo_thumb_url", nullToEmpty(account.photo.thumb_url));
            values.put("photo_width", account.photo.getWidth());
            values.put("photo_height", account.photo.getHeight());
            values.put("photo_thumb_width", account.photo.getThumbWidth());
            values.put("photo_thumb_height", account.photo.getThumbHeight());
            values.put("photo_large_url", nullToEmpty(account.photo.large_url));
            values.put("photo_large_size", account.photo.getLargeSize());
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

        values.put("sex", account.sex);
        values.put("introduce", nullToEmpty(account.introduce));
        values.put("point", account.point);
        values.put("lan", nullToEmpty(account.lan));
        values.put("nation", nullToEmpty(account.nation));
        values.put("timezone", account.timezone);
        values.put("dst", toInt(account.dst));
        values.put("push_off_all", toInt(account.push_off_all));

        if (account.capacity != null) {
            values.put("capacity_chat", toInt(account.capacity.chat));
            values.put("capacity_secret_chat", toInt(account.capacity.secret_chat));
            values.put("capacity_live_chat", toInt(account.capacity.live_chat));
        }

        values.put("noti_dt", nullToEmpty(account.noti_dt));
        values.put("news_dt", nullToEmpty(account.news_dt));

        values.put("conn_dt", nullToEmpty(account.conn_dt));
        values.put("sms_dt", nullToEmpty(account.sms_dt));
        values.put("reg_dt", nullToEmpty(account.reg_dt));
        values.put("update_dt", nullToEmpty(account.update_dt));
        values.put("pw_exist", toInt(account.pw_exist));

        if (!isExistAccount(account._id, false)) {
            // Insert counts as success only for a row id above zero. Cert and oidriver rows are
            // written only after that succeeds.
            boolean result = dbHelper.insert("account", values, notransaction) > 0;
            // On the insert path a null cert leaves any existing cert rows alone. The update path
            // below deletes them instead.
            if (result && account.cert != null) {
                insertCert(account.cert, account._id, notransaction);
            }

            if (result) {
                if (account.oidriver != null) {
                    insertOidriver(account._id, account.oidriver, notransaction);
                } else {
                    deleteOidriver(account._id);
                }
            }
            return result;
        } else {
            // The id is the update key and is passed separately, so it is dropped from the values
            // to update.
            values.remove("account_id");
            boolean result = updateAccount(values, account._id, notransaction);
            if (result) {
                if (account.cert != null) {
                    insertCert(account.cert, account._id, notransaction);
                } else {
                    deleteCert(account._id);
                }
                // A null oidriver deletes any stored one, so the stored rows mirror the account
                // object.
                if (account.oidriver != null) {
                    insertOidriver(account._id, account.oidriver, notransaction);
                } else {
                    deleteOidriver(account._id);
                }
            }
            return result;
        }
    }

    /**
     * Upsert of one contact row. The map holds the contact ids already stored and decides insert
     * versus update, so it must not be null. The map is not changed here, so two contacts with the
     * same account id in one batch both take the insert branch.
     */
    public boolean insertAccountContact(AccountContact contact, Map<String, String> map, boolean notransaction) {
        if (dbHelper == null || contact == null || contact.account == null || isEmptyString(contact.account._id)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("owner_id", nullToEmpty(contact.owner_id));
        if (contact.account != null) {
            // This check is always true here, because a null account already returned false above.
            values.put("account_id", nullToEmpty(contact.account._id));
            values.put("account_name", nullToEmpty(contact.account.name).trim());

            if (contact.account.photo != null) {
                values.put("account_photo_url", nullToEmpty(contact.account.photo.url));
                values.put("account_photo_thumb_url", nullToEmpty(contact.account.photo.thumb_url));
                values.put("account_photo_width", contact.account.photo.getWidth());
                values.put("account_photo_height", contact.account.photo.getHeight());
                values.put("account_photo_thumb_width", contact.account.photo.getThumbWidth());
                values.put("account_photo_thumb_height", contact.account.photo.getThumbHeight());
                values.put("account_photo_large_url", nullToEmpty(contact.account.photo.large_url));
                values.put("account_photo_large_size", contact.account.photo.getLargeSize());
            } else {
                values.put("account_photo_url", "");
                values.put("account_photo_thumb_url", "");
                values.put("account_photo_width", 0);
                values.put("account_photo_height", 0);
                values.put("account_photo_thumb_width", 0);
                values.put("account_photo_thumb_height", 0);
                values.put("account_photo_large_url", "");
                values.put("account_photo_large_size", 0);
            }
            if (contact.account.bg != null) {
                values.put("account_bg_url", nullToEmpty(contact.account.bg.url));
                values.put("account_bg_thumb_url", nullToEmpty(contact.account.bg.thumb_url));
                values.put("account_bg_width", contact.account.bg.getWidth());
                values.put("account_bg_height", contact.account.bg.getHeight());
                values.put("account_bg_thumb_width", contact.account.bg.getThumbWidth());
                values.put("account_bg_thumb_height", contact.account.bg.getThumbHeight());
                values.put("account_bg_large_url", nullToEmpty(contact.account.bg.large_url));
                values.put("account_bg_large_size", contact.account.bg.getLargeSize());
            } else {
                values.put("account_bg_url", "");
                values.put("account_bg_thumb_url", "");
                values.put("account_bg_width", 0);
                values.put("account_bg_height", 0);
                values.put("account_bg_thumb_width", 0);
                values.put("account_bg_thumb_height", 0);
                values.put("account_bg_large_url", "");
                values.put("account_bg_large_size", 0);
            }

            values.put("account_introduce", nullToEmpty(contact.account.introduce));
        }

        values.put("name", nullToEmpty(contact.name).trim());
        values.put("mobi_phone", nullToEmpty(contact.mobi_phone));
        values.put("mobi_e164", nullToEmpty(contact.mobi_e164));
        values.put("update_dt", nullToEmpty(contact.update_dt));
        values.put("reg_dt", nullToEmpty(contact.reg_dt));
        // An empty map skips the lookup and always inserts.
        if (map.isEmpty() || !map.containsKey(contact.account._id)) {
            return dbHelper.insert("account_contact", values, notransaction) > 0;
        }
        // owner_id and account_id identify the row to update, so they are removed from the values.
        // The key uses contact.owner_id, not the id the map was loaded for.
        values.remove("owner_id");
        values.remove("account_id");
        return updateAccountContact(values, contact.owner_id, contact.account._id, notransaction);
    }

    /**
     * The existing-id map is loaded once before the loop, and the whole batch runs inside one
     * transaction. If any insert throws, setTransactionSuccessful is skipped, but endTransaction
     * still runs in finally.
     */
    public void insertAccountContacts(List<AccountContact> list) {
        if (list == null || list.isEmpty()) return;
        try {
            beginTransaction();
            Map<String, String> contacts = getAccountContactIds(App.getAccountId());
            for (int i = 0; i < list.size(); i++) {
                insertAccountContact(list.get(i), contacts, false);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Starts and ends its own transaction around the batch.
     */
    public void insertAccounts(List<Account> list) {
        insertAccounts(list, true);
    }

    /**
     * With start false the caller owns the transaction, and this method neither begins nor ends
     * one. The list must not be null: the for-each loop throws on null, because this overload has
     * no null guard.
     */
    public void insertAccounts(List<Account> list, boolean start) {
        try {
            if (start) beginTransaction();
            for (Account account : list) {
                insertAccount(account, false);
            }
            if (start) setTransactionSuccessful();
        } finally {
            if (start) endTransaction();
        }
    }

    public boolean insertBannerGroup(Group group, boolean notransaction) {
        if (dbHelper == null || group == null) return false;
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("group_id", nullToEmpty(group._id));
        values.put("type", nullToEmpty(group.type));
        values.put("category", nullToEmpty(group.category));
        values.put("creator_id", nullToEmpty(group.creator_id));
        values.put("name", nullToEmpty(group.name));
        values.put("lower_name", nullToEmpty(group.lower_name));
        values.put("taxpayer_id_num", nullToEmpty(group.taxpayer_id_num));
        values.put("business_type", nullToEmpty(group.business_type));
        values.put("business_item", nullToEmpty(group.business_item));

        if (group.office != null) {
            values.put("office_post_code", nullToEmpty(group.office.post_code));
            values.put("office_addr", nullToEmpty(group.office.addr));
            values.put("office_lower_addr", nullToEmpty(group.office.lower_addr));
        }

        if (group.sign != null) {
            if (group.sign.flag != null) {
                values.put("sign_flag_visible", toInt(group.sign.flag.visible));
                values.put("sign_flag_name", nullToEmpty(group.sign.flag.name));
                values.put("sign_flag_expiration_dt", nullToEmpty(group.sign.flag.expiration_dt));
            }
            if (group.sign.sticker != null) {
                values.put("sign_sticker_visible", toInt(group.sign.sticker.visible));
                values.put("sign_sticker_bg_color", nullToEmpty(group.sign.sticker.bg_color));
                values.put("sign_sticker_color", nullToEmpty(group.sign.sticker.color));
                values.put("sign_sticker_text", nullToEmpty(group.sign.sticker.text));
                values.put("sign_sticker_expiration_dt", nullToEmpty(group.sign.sticker.expiration_dt));
            }
        }

        if (group.photo != null) {
            values.put("photo_pattern_name", nullToEmpty(group.photo.pattern_name));
            values.put("photo_url", nullToEmpty(group.photo.url));
            values.put("photo_thumb_url", nullToEmpty(group.photo.thumb_url));
            values.put("photo_width", group.photo.getWidth());
            values.put("photo_height", group.photo.getHeight());
            values.put("photo_thumb_width", group.photo.getThumbWidth());
            values.put("photo_thumb_height", group.photo.getThumbHeight());
        } else {
            values.put("photo_url", "");
            values.put("photo_thumb_url", "");
            values.put("photo_width", 0);
            values.put("photo_height", 0);
            values.put("photo_thumb_width", 0);
            values.put("photo_thumb_height", 0);
        }

        // These four are put without nullToEmpty, so a null field is written as SQL NULL rather
        // than empty text.
        values.put("desc", group.desc);
        values.put("url", group.url);
        values.put("dn_url", group.dn_url);
        values.put("ip", group.ip);

        if (group.board != null) {
            values.put("board_notice", toInt(group.board.notice));
            values.put("board_schedule", toInt(group.board.schedule));
            values.put("board_timeline", toInt(group.board.timeline));
            values.put("board_not_use_nor_category", toInt(group.board.not_use_nor_category));
        } else {
            // A missing board gets fixed defaults: notice, schedule and timeline off, and
            // not_use_nor_category on.
            values.put("board_notice", Boolean.FALSE);
            values.put("board_schedule", Boolean.FALSE);
            values.put("board_timeline", Boolean.FALSE);
            values.put("board_not_use_nor_category", Boolean.TRUE);
        }

        if (group.subscription != null) {
            values.put("subscription_type", nullToEmpty(group.subscription.type));
            values.put("subscription_pay_day", group.subscription.pay_day);
            values.put("expiration_dt", nullToEmpty(group.subscription.expiration_dt));
            if (group.subscription.ex_report != null) {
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

        // agree is only written when present, so a null agree keeps the stored value on update.
        if (group.agree != null) {
            values.put("agree", nullToEmpty(group.agree));
        }

        values.put("group_user_id", nullToEmpty(group.group_user_id));

        values.put("admin", toInt(group.admin));
        values.put("department_admin", toInt(group.department_admin));
        values.put("user_policy_shown_org", group.user_policy_shown_org);

        if (group.oicall != null) {
            values.put("group_oicall_enabled", toInt(group.oicall.enabled));
            values.put("group_oicall_remaining_sec", group.oicall.remaining_sec);
            values.put("group_oicall_update_dt", nullToEmpty(group.oicall.update_dt));
        }

        // Group-user columns are written only when the nested user has a non-empty id. Otherwise
        // stored values stay as they are on update.
        if (group.group_user != null && !isEmptyString(group.group_user._id)) {
            values.put("group_user_user_id", nullToEmpty(group.group_user._id));
            values.put("group_user_agree", group.group_user.agree);
            values.put("group_user_admin", toInt(group.group_user.admin));
            values.put("group_user_department_admin", toInt(group.group_user.department_admin));
            if (group.group_user.policy != null) {
                values.put("group_user_policy_shown_org", group.group_user.policy.shown_org);
            }
            if (group.group_user.oicall != null) {
                values.put("group_user_oicall_enabled", toInt(group.group_user.oicall.enabled));
                values.put("group_user_oicall_remaining_sec", group.group_user.oicall.remaining_sec);
            }
        }

        if (group.usage != null) {
            values.put("usage_id", nullToEmpty(group.usage._id));
            values.put("usage_ref_id", nullToEmpty(group.usage.ref_id));
            if (group.usage.cash != null) {
                // Cash amounts are stored as text from toString(), with "0" when the amount is
                // null.
                values.put("usage_cash_free", group.usage.cash.free != null ? group.usage.cash.free.toString() : "0");
                values.put("usage_cash_paid", group.usage.cash.paid != null ? group.usage.cash.paid.toString() : "0");
            }
            if (group.usage.user != null) {
                values.put("usage_user_free", group.usage.user.free);
                values.put("usage_user_paid", group.usage.user.paid);
            }
            values.put("usage_update_dt", nullToEmpty(group.usage.update_dt));
        }

        if (group.ui != null) {
            values.put("ui_hide_mobi_phone", toInt(group.ui.hide_mobi_phone));
            values.put("ui_hide_not_install_user", group.ui.hide_not_install_user);
        }

        // The open_*_at_add columns are only written when board is present. A missing board leaves
        // them untouched on update, unlike the four board flags above.
        if (group.board != null) {
            values.put("open_notice_at_add", toInt(group.board.open_notice_at_add));
            values.put("open_schedule_at_add", toInt(group.board.open_schedule_at_add));
            values.put("open_timeline_at_add", toInt(group.board.open_timeline_at_add));
        }

        // When request_join is present, member_info is dereferenced without a check, so it must be
        // non-null as well.
        if (group.request_join != null) {
            values.put("request_join_show_banner", toInt(group.request_join.show_banner));
            values.put("request_join_enable_request", toInt(group.request_join.enable_request));
            values.put("request_join_email", toInt(group.request_join.member_info.email));
            values.put("request_join_name", toInt(group.request_join.member_info.name));
            values.put("request_join_mobi_phone", toInt(group.request_join.member_info.mobi_phone));
            values.put("request_join_home_addre", toInt(group.request_join.member_info.home_addr));
            values.put("request_join_sex", toInt(group.request_join.member_info.sex));
            values.put("request_join_birthday", toInt(group.request_join.member_info.birthday));
            values.put("request_join_recommender", toInt(group.request_join.member_info.recommender));
            values.put("request_join_auto_approval", toInt(group.request_join.auto_approval));
        }
        // Existence is checked after the values are built. On update the key column is removed,
        // since the id is passed separately.
        if (!isExistBannerGroup(group._id)) {
            result = dbHelper.insert("banner_group", values, notransaction) > 0;
        } else {
            values.remove("group_id");
            result = updateBannerGroup(values, group._id, notransaction);
        }
        return result;
    }

    /**
     * A null list is a no-op. Groups flagged deleted are removed instead of upserted, so one call
     * can apply both changes.
     */
    public void insertBannerGroups(List<Group> groups, boolean start) {
        if (groups == null) return;
        try {
            if (start) beginTransaction();
            for (Group group : groups) {
                // Each group is upserted with notransaction false. Batching relies on the
                // transaction started above when start is true.
                if (!group.deleted) {
                    insertBannerGroup(group, false);
                } else {
                    deleteBannerGroup(group._id);
                }
            }
            if (start) setTransactionSuccessful();
        } finally {
            if (start) endTransaction();
        }
    }

    
    /**
     * blinded must be non-null; boardId may be null and is stored as an empty string.
     */
    public boolean insertBlinded(String groupId, String partyId, String boardId, Blinde blinded, boolean force) {
        if (dbHelper == null || blinded == null) {
            return false;
        }
        // Group and party ids are normalized the same way as in the other tables, so lookups by
        // these ids match.
        String groupId_ = orDefaultId(groupId);
        String partyId_ = nullToEmpty2(partyId);

        boolean result = false;

        ContentValues values = new ContentValues();
        values.put("group_id", groupId_);
        values.put("party_id", partyId_);
        values.put("board_id", nullToEmpty(boardId));

        values.put("who", nullToEmpty(blinded.who));
        values.put("account_id", nullToEmpty(blinded.account_id));
        values.put("memo", nullToEmpty(blinded.memo));
        values.put("dt", nullToEmpty(blinded.dt));

        long ret = dbHelper.insert("blinded", values, force);
        // Success requires a positive row id. A return of 0 or below is reported as failure.
        if (ret > 0) {
            result = true;
        }
        return result;

    }

    /**
     * isSimpleMode inserts directly without checking for an existing row. Otherwise the board is
     * inserted or updated.
     */
    public boolean insertBoard(BoardItem board, boolean isSimpleMode, boolean force) {
        if (dbHelper == null) {
            return false;
        }


        boolean result = false;

        ContentValues values = new ContentValues();
        values.put("board_id", nullToEmpty(board._id));
        values.put("group_id", nullToEmpty(board.group_id));
        values.put("type", nullToEmpty(board.type));
        values.put("creator_id", nullToEmpty(board.creator_id));
        values.put("name", nullToEmpty(board.name));
        values.put("lower_name", nullToEmpty(board.lower_name));

        // Without a photo, every photo column is still written, as empty strings and zeros.
        if (board.photo != null) {
            values.put("photo_url", nullToEmpty(board.photo.url));
            values.put("photo_thumb_url", nullToEmpty(board.photo.thumb_url));
            values.put("photo_width", board.photo.getWidth());
            values.put("photo_height", board.photo.getHeight());
            values.put("photo_thumb_width", board.photo.getThumbWidth());
            values.put("photo_thumb_height", board.photo.getThumbHeight());

            values.put("photo_large_url", nullToEmpty(board.photo.large_url));
            values.put("photo_large_size", board.photo.getLargeSize());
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

        values.put("desc", nullToEmpty(board.desc));

        values.put("opened", toInt(board.opened));
        values.put("_order", board.order);

        values.put("reg_dt", nullToEmpty(board.reg_dt));
        values.put("update_dt", nullToEmpty(board.update_dt));

        values.put("deleted", toInt(board.deleted));

        if (isSimpleMode) {
            try {
                long ret = dbHelper.insert("board", values, force);
                if (ret > 0) {
                    result = true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
                // A failed insert in simple mode still counts as success, so insertBoardList goes
                // on to write this board's share and admin rows.
                result = true;
            }
        } else {
            // In full mode this is an upsert keyed on the board's own group_id and _id, not on any
            // caller-supplied group.
            if (!isExistBoard(board.group_id, board._id)) {
                long ret = dbHelper.insert("board", values, force);
                if (ret > 0) {
                    result = true;
                }
            } else {
                result = updateBoard(values, board.group_id, board._id, force);
            }

        }
        return result;
    }
    
    public boolean insertBoardAdmin(String groupId, String boardId, List<GroupUser> admin, boolean force) {
        if (dbHelper == null) {
            return false;
        }
        boolean result = true;
        // A null or empty admin list leaves the stored admins untouched and returns true. Existing
        // admins are replaced only when a new list is given.
        if(admin != null && !admin.isEmpty()) {
            deleteBoardAdmin(groupId, boardId);

            ContentValues values = new ContentValues();
            for (GroupUser a : admin) {
                values.put("board_id", nullToEmpty(boardId));
                values.put("group_id", nullToEmpty(groupId));
                values.put("group_user_id", nullToEmpty(a._id));
                values.put("account_id", nullToEmpty(a.account_id));

                long ret = dbHelper.insert("board_admin", values, force);
                // Only a negative row id counts as failure here; the loop keeps going, so the
                // other admins are still written.
                if (ret < 0) {
                    result = false;
                }
                // The same ContentValues is reused for every row, so it is cleared before the next
                // admin.
                values.clear();
            }
        }
        return result;
    }

    public void insertBoardList(String groupId, List<BoardItem> boards, boolean isSimpleMode, String compId) {
        if (dbHelper == null) {
            return;
        }
        // Every stored board of groupId is removed first, so the table ends up holding only the
        // boards in this list.
        deleteBoards(groupId);
        
        if(boards != null && !boards.isEmpty()) {
            for (BoardItem v : boards) {
                if (v.deleted == true) {
                    // Boards flagged deleted are removed by their own group_id and _id, which may
                    // differ from groupId.
                    deleteBoard(v.group_id, v._id);
                } else {
                    boolean result = insertBoard(v, isSimpleMode, false);
                    // Share and admin rows are written only for boards whose insert reported
                    // success.
                    if (result) {
                        insertBoardShare(v.group_id, v._id, v.share, false);
                        insertBoardAdmin(v.group_id, v._id, v.admins, false);
                    }
                }
            }
        }
    }

    /**
     * Replaces this board's department shares. Returns false if any row fails, though the
     * remaining rows are still attempted.
     */
    public boolean insertBoardShare(String groupId, String boardId, Share share, boolean force) {
        if (dbHelper == null) {
            return false;
        }

        // Existing share rows are always removed, even when the new share is empty.
        deleteBoardShare(groupId, boardId);

        boolean ret = true;

        ContentValues values = new ContentValues();

        if(share != null && share.departments != null && !share.departments.isEmpty()) {
            for (String deptId : share.departments) {
                values.put("board_id", nullToEmpty(boardId));
                values.put("group_id", nullToEmpty(groupId));
                values.put("department_id", nullToEmpty(deptId));

                long r = dbHelper.insert("board_share", values, force);
                if (r < 0) {
                    ret = false;
                }
                values.clear();
            }
        }
        else {
            values.put("board_id", nullToEmpty(boardId));
            values.put("group_id", nullToEmpty(groupId));
            values.put("department_id", "");

            long r = dbHelper.insert("board_share", values, force);
            if (r < 0) {
                ret = false;
            }
        }
        return ret;
    }

    public boolean insertBoardSyncDate(String groupId, String dt, boolean force) {
        if (dbHelper == null) {
            return false;
        }

        boolean result = false;

        ContentValues values = new ContentValues();
        values.put("group_id", nullToEmpty(groupId));
        values.put("sync_dt", nullToEmpty(dt));
        // Upsert: one sync-date row per group.
        if (!isExistBoardSyncDate(groupId)) {
            long r = dbHelper.insert("board_sync_dt", values, force);
            // Any non-negative row id counts as success here, whereas most inserters in this class
            // require a positive id.
            if (r >= 0) {
                result = true;
            }
        } else {
            result = updateBoardSyncDate(values, groupId, force);
        }

        return result;
    }

    /**
     * force here selects transactional batching rather than being passed to each insert.
     */
    public void insertCategories(String groupId, String partyId, List<Category> categories, String dt, boolean force) {
        if (categories == null) {
            return;
        }

        try {
            // With force set, the whole batch runs in one transaction. If an exception skips
            // setTransactionSuccessful, the finally block's endTransaction rolls back every
            // category written so far.
            if (force == true) {
                beginTransaction();
            }
            boolean isSuccess = true;        
            int len = categories.size();
            for (int i = 0; i < len; i++) {
                Category d = categories.get(i);
                // Each category is written with force false; force here only controls the
                // surrounding transaction.
                boolean result = insertCategory(d, false);
                if (result == false) {
                    isSuccess = false;
                }

            }// for

            // The category sync date is recorded only when every category in the list was stored;
            // one failure leaves the previous sync date in place.
            if (isSuccess) {
                // Only the eighth date slot carries dt; the other slots are passed as empty
                // strings.
                insertGroupPartySyncDate(groupId, partyId, "", "", "", "", "", dt, "", "");
            }

            if (force == true) {
                setTransactionSuccessful();
            }
        } finally {
            if (force == true) {
                endTransaction();
            }
        }
    }

    /**
     * Returns true if the category is newly inserted with a positive row id, or if the update
     * succeeds.
     */
    public boolean insertCategory(Category category, boolean force) {
        if (dbHelper == null || category == null) {
            return false;
        }
        
        String groupId = orDefaultId(category.group_id);
        String partyId = nullToEmpty2(category.party_id);
        ContentValues values = new ContentValues();        
        values.put("category_id ", nullToEmpty(category._id));
        values.put("group_id", groupId);
        values.put("party_id ", partyId);
        values.put("name ", nullToEmpty(category.name));
        values.put("lower_name ", nullToEmpty(category.lower_name));
        values.put("desc ", nullToEmpty(category.desc));
        values.put("_order", category.order);
        values.put("update_dt ", nullToEmpty(category.update_dt));
        values.put("deleted", toInt(category.deleted));
        values.put("no_push", toInt(category.no_push));

        // Upsert keyed on the normalized group and party ids together with the category id.
        if(!isExistCategory(groupId, partyId, category._id, false)) {
            long ret = dbHelper.insert("category", values, force);
            if (ret > 0) {
                return true;
            }
        } else {
            return updateCategory(values, groupId, partyId, category._id, force);
        }
        return false;
    }
    

    public boolean insertCert(Cert cert, String accountId, boolean force) {
        if (dbHelper == null || cert == null) {
            return false;
        }

        ContentValues contents = new ContentValues();
        contents.put("account_id", nullToEmpty(accountId));
        contents.put("org_type", cert.org_type);
        contents.put("enc_msg", cert.enc_msg);
        contents.put("cert_num", cert.cert_num);
        contents.put("date", cert.date);
        contents.put("ci", cert.ci);
        contents.put("di", cert.di);
        contents.put("tel_no", cert.tel_no);
        contents.put("tel_com_cd", cert.tel_com_cd);
        contents.put("birthday", cert.birthday);
        contents.put("nation", cert.nation);
        contents.put("sex", cert.sex);
        contents.put("name", cert.name);
        contents.put("result", cert.result);
        contents.put("cert_met", cert.cert_met);
        contents.put("ip", cert.ip);
        contents.put("m_name", cert.m_name);
        contents.put("m_birthDay", cert.m_birthDay);
        contents.put("m_gender", cert.m_gender);
        contents.put("plus_info", cert.plus_info);

        // Upsert keyed on accountId. Cert fields are stored as they are, without converting null
        // to an empty string.
        if (!isExistCert(accountId, false)) {
            long ret = dbHelper.insert("cert", contents, force);
            if (ret > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            // account_id is the match key passed separately to updateCert, so it is dropped from
            // the values before the update.
            contents.remove("account_id");
            return updateCert(contents, accountId, force);
        }
    }

    public boolean insertChatButton(String groupId, String partyId, String chatId, ChatNotiButton button, boolean force) {
        if (dbHelper == null) {
            return false;
        }

        ContentValues contents = new ContentValues();
        contents.put("group_id", orDefaultId(groupId));
        // The partyId argument is stored in the room_id column.
        contents.put("room_id", partyId);
        contents.put("chat_id", chatId);
        contents.put("type", button.type);
        contents.put("name", button.name);
        contents.put("value", button.value);
        long ret = dbHelper.insert("chat_button", contents, force);
        if (ret > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean insertChatButtons(String groupId, String partyId, String chatId, List<ChatNotiButton> buttons, boolean force) {
        // A null or empty list stores nothing and returns true.
        if(buttons != null && !buttons.isEmpty()) {
            for (ChatNotiButton b : buttons) {
                boolean ret = insertChatButton(groupId, partyId, chatId, b, force);
                if (ret == false) {
                    // Stops at the first failed button. Buttons already inserted stay in the
                    // table.
                    return false;
                }
            }
        }
        return true;
    }

    public long insertChatMessage(Chat message, boolean force) {
        // Returns -1 without writing when there is no helper, no message, or the message is a
        // hidden system message.
        if (dbHelper != null && message != null && !message.isHideSystemMessage()) {

            ContentValues values = new ContentValues();
            values.put("group_id", orDefaultId(message.group_id));
            values.put("room_id", nullToEmpty(message.room_id));
            values.put("type", nullToEmpty(message.type));
            values.put("creator_id", nullToEmpty(message.creator_id));
            values.put("creator_name", nullToEmpty(message.name));

            values.put("req_no", Long.toString(message.req_no));

            // Notification messages take chat_id from their own chat_id field; all other messages
            // use _id.
            if (message instanceof NotiOnChatMessage) {
                NotiOnChatMessage mmsg = (NotiOnChatMessage) message;
                values.put("chat_id", nullToEmpty(mmsg.chat_id));
                values.put("first_name", nullToEmpty(mmsg.first_name));
                values.put("last_name", nullToEmpty(mmsg.last_name));
            } else {
                values.put("chat_id", nullToEmpty(message._id));
            }

            if (message.msg != null) {

                // For bomb messages, the text and emoticon are stored empty. Of the file, only its
                // id is kept, so the content is not persisted.
                boolean isBomb = message.msg.bomb;
                values.put("txt", isBomb ? "" : nullToEmpty(message.msg.txt));
                values.put("emoticon", isBomb ? "" : nullToEmpty(message.msg.emoticon));
                values.put("bomb", toInt(message.msg.bomb));

                values.put("live_call_trace", toInt(message.msg.live_call_trace));
                values.put("withdraw", toInt(message.msg.withdraw));

                if (message.msg.style != null) {
                    values.put("style_category", nullToEmpty(message.msg.style.category));
                    values.put("style_title", nullToEmpty(message.msg.style.title));
                } else {
                    values.put("style_category", "");
                    values.put("style_title", "");
                }

                values.put("sys_msg_event", nullToEmpty(message.msg.sys.event));                
                values.put("sys_msg_members", getSysMembers(message.msg.sys.members));
                values.put("sys_msg_inviter_id", nullToEmpty(message.msg.sys.inviter_id));

                if (message.msg.file != null) {
                    values.put("file_id", message.msg.file.getId());

                    if (!isBomb) {
                        _File file = message.msg.file;
                        values.put("file_name", nullToEmpty(file.name));
                        values.put("file_url", nullToEmpty(file.url));
                        values.put("file_size", file.size);
                        values.put("file_md5", nullToEmpty(file.md5));

                        values.put("file_thumb_url", nullToEmpty(file.thumb_url));

                        values.put("file_expire_dt", nullToEmpty(file.expire_dt));
                        values.put("file_deleted", toInt(file.deleted));
                        values.put("file_width", file.getWidth());
                        values.put("file_height", file.getHeight());
                        values.put("file_thumb_width", file.getThumbWidth());
                        values.put("file_thumb_height", file.getThumbHeight());

                        values.put("file_path", file.path);

                        values.put("file_up_id", file.up_id);
                        values.put("file_large_url", nullToEmpty(file.large_url));
                        values.put("file_large_size", file.large_size);

                        values.put("file_is_attch_largefile", toInt(file.isAttachLargeFile));
                    }
                }

                if (message.msg.map != null) {
                    values.put("map_center", message.msg.map.center);
                    values.put("map_zoom", message.msg.map.getZoom());
                    values.put("map_address", message.msg.map.address);

                    values.put("map_static_url", message.msg.map.static_url);
                    values.put("map_reg_dt", message.msg.map.reg_dt);
                }

            }
            
            // Without meta, the emergency flag is stored as false.
            values.put("meta_emergency", toInt(message.meta != null ? message.meta.emergency : false));

            values.put("state", message.state);
            // deleted is stored as the string "n" here, not through toInt as the other flags are.
            values.put("deleted", "n");
            values.put("un_read_members", getSysMembers(message.un_read_members));
            values.put("un_read", message.un_read);
            values.put("reg_dt", message.reg_dt);

            // The bomb time and status come from the message's getters, not from msg.bomb.
            long msg_bomb_time = message.getBombTime();
            values.put("msg_bomb_time", msg_bomb_time);
            values.put("msg_bomb_status", message.getBombStatus());
            values.put("compression_status", message.getCompressionStatus());
            values.put("compression_file_path", message.getCompressionFilePath());

            return dbHelper.insert("chat_msg", values, force);
        }
        return -1;
    }

    public void insertChatMessages(List<Chat> messages, boolean force) {
        if(messages != null && !messages.isEmpty()) {
            for(int i=0; i< messages.size(); i++) {
                Chat message = messages.get(i);
                if(message != null && !message.isHideSystemMessage()) {

                    if (!isExistChatMsg(message.group_id, message.room_id, message._id)) {
                        // Only messages not yet stored are marked with state 1. Existing ones keep
                        // their state and go through updateChatMessage.
                        message.state = 1;
                        long ret = insertChatMessage(message, force);
                        if (ret > 0) {
                            if (TextUtils.isEmpty(message.room_id) || TextUtils.isEmpty(message._id)) {
                                return;
                            }

                            if (message.msg.files != null) {
                                // Stored files for this chat are removed before the new list is
                                // written, so the file rows match the message.
                                ChatFileDB.getInstance().deleteChatFiles(message._id);
                                ChatFileDB.getInstance().insertChatFiles(message.group_id, message.room_id, message._id, message.msg.files);
                            }

                            // Buttons are replaced on every insert; a null or empty button list
                            // leaves the chat with none.
                            deleteChatButtons(message.room_id, message._id);
                            insertChatButtons(message.group_id, message.room_id, message._id, message.msg.buttons, force);

                            // Polls are inserted only for new messages. Messages that already
                            // exist have their poll updated after a successful message update.
                            if (message.msg != null && message.msg.poll != null) {
                                insertChatPoll(message.group_id, message.room_id, message._id, message.msg.poll, force);
                            }
                        }
                    } else {
                        boolean result = updateChatMessage(message, force);
                        if (result == true) {
                            if (message.msg != null && message.msg.poll != null) {
                                updateChatPoll(message.group_id, message.room_id, message._id, message.msg.poll);
                            }
                        }

                    }
                }
            }
        }
    }
    

    /**
     * Writes the poll row first, then its items and winner items under the same group, party,
     * room, chat and poll ids.
     */
    public boolean insertChatPoll(String groupId, String roomId, String chatId, Poll poll, boolean force) {
        Debug.trace("+++++ insertChatPoll");
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("group_id", orDefaultId(groupId));
        values.put("party_id", poll.party_id);
        
        values.put("room_id", roomId);
        values.put("chat_id", chatId);

        values.put("poll_id", poll.getId());
        
        values.put("type", poll.type);
        values.put("subject", poll.subject);
        values.put("state", poll.state);
        values.put("creator_id", poll.creator_id);
        values.put("creator_name", poll.creator_name);
        values.put("creator_photo_thumb_url", poll.creator_photo_thumb_url);
        
        values.put("profile_name", poll.profile_name);
        values.put("profile_photo_thumb_url", poll.profile_photo_thumb_url);

        values.put("start_dt", poll.start_dt);
        values.put("end_dt", poll.end_dt);
        values.put("ender_id", poll.ender_id);
        values.put("selectable_count", poll.selectable_count);
        values.put("show_stats", poll.show_stats);
        values.put("secret", toInt(poll.secret));
        values.put("open_member", toInt(poll.open_member));
        values.put("retryable", toInt(poll.retryable));
        values.put("one_vote_per_household", toInt(poll.one_vote_per_household));
        values.put("auto_report", toInt(poll.auto_report));
        values.put("auto_report_state", poll.auto_report_state);
        values.put("i_selected", toInt(poll.i_selected));
        values.put("manually_report_desc", poll.manually_report_desc);

        values.put("winner_item_ids", convertListItemToStr(poll.winner_item_id));

        values.put("total_member_count", poll.getTotalMemberCount());
        values.put("total_poll_count", poll.getTotalPollCount());
        values.put("total_household_count", poll.getTotalHouseHoldCount());
        values.put("reg_dt", poll.reg_dt);
        values.put("update_dt", poll.update_dt);

        values.put("deleted", toInt(poll.deleted));

        long ins = dbHelper.insert("chat_poll", values, force);
        if (ins > 0) {
            result = true;
        }
        // Poll items and winner items are written only when the poll row itself was inserted.
        if (result) {
            // pollItems
            if(poll.items != null && !poll.items.isEmpty()) {
                for (PollItem p : poll.items) {
                    insertChatPollItem(groupId, poll.party_id, roomId, chatId, poll.getId(), p, force);
                }
            } else {
                deleteChatPollItem(groupId, roomId, chatId);
            }

            // winner items
            if (poll.winner_items != null && !poll.winner_items.isEmpty()) {
                for (WinnerItem w : poll.winner_items) {
                    insertChatWinnerItem(groupId, poll.party_id, roomId, chatId, poll.getId(), w, force);
                }
            } else {
                deleteChatWinnerItem(groupId, roomId, chatId);
            }
        }
        return result;
    }

    public boolean insertChatPollItem(String groupId, String partyId, String roomId, String chatId, String pollId, PollItem pollItem, boolean force) {
        boolean result = false;

        ContentValues values = new ContentValues();
        values.put("group_id", orDefaultId(groupId));
        values.put("party_id", partyId);
        values.put("room_id", roomId);
        values.put("chat_id", chatId);
        values.put("poll_id", pollId);
        values.put("poll_item_id", pollItem._id);
        values.put("poll_count", pollItem.getPollCount());
        values.put("i_selected", toInt(pollItem.i_selected));
        values.put("value", pollItem.value);
        _File pollFile = pollItem.file;
        // The file columns are set only when the item has a file; otherwise they are left out of
        // the insert.
        if(pollFile != null) {
            values.put("file_url", pollFile.url);
            values.put("file_width", pollFile.getWidth());
            values.put("file_height", pollFile.getHeight());
            values.put("file_size", pollFile.size);

            values.put("file_thumb_url", pollFile.thumb_url);
            values.put("file_thumb_width", pollFile.getThumbWidth());
            values.put("file_thumb_height", pollFile.getThumbHeight());

            values.put("reg_dt", pollFile.reg_dt);
        }

        long ret = dbHelper.insert("chat_poll_item", values, force);
        if (ret > 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public boolean insertChatSyncDate(String groupId, String roomId, String dt) {
        if (dbHelper == null) {
            return false;
        }        

        ContentValues values = new ContentValues();
        values.put("group_id", orDefaultId(groupId));
        values.put("room_id", roomId);
        values.put("sync_dt", dt);

        // The insert here passes no force flag, unlike the other inserters.
        if(!isExistChatSyncDate(groupId, roomId)) {
            long r = dbHelper.insert("chat_sync_date", values);
            if (r > 0) {
                return true;
            }
            return false;
        } else {
            return updateChatSyncDate(groupId, roomId, dt);
        }
    }

    public boolean insertChatWinnerItem(String groupId, String partyId, String roomId, String chatId,
                                        String pollId, WinnerItem winnerItem, boolean force) {
        boolean result = false;

        ContentValues values = new ContentValues();
        values.put("group_id", orDefaultId(groupId));
        values.put("party_id", partyId);
        values.put("room_id", roomId);
        values.put("chat_id", chatId);

        values.put("poll_id", pollId);
        values.put("winner_item_id", winnerItem._id);
        values.put("value", winnerItem.value);

        _File pollImg = winnerItem.file;
        // Only the thumbnail of a winner item's file is stored.
        if(pollImg != null) {
            values.put("file_thumb_url", pollImg.thumb_url);
            values.put("file_thumb_width", pollImg.getThumbWidth());
            values.put("file_thumb_height", pollImg.getThumbHeight());
        }
        
        long ret = dbHelper.insert("chat_winner_item", values, force);
        if (ret > 0) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }
	
	public boolean insertChatroom(Chatroom data, boolean transaction) {
		if (data == null)
			return false;
		
		String room_id = data._id;
		String group_id = orDefaultId(data.group_id);
		
		ContentValues values = new ContentValues();
		values.put("room_id", room_id);
		values.put("group_id", group_id);
		values.put("creator_id", data.creator_id);
		values.put("name", data.name);
		values.put("type", data.type);
		values.put("category", data.category);
		values.put("subcategory ", data.subcategory);
		values.put("is_apt", toInt(data.is_apt));
		values.put("party", toInt(data.party));
		values.put("unread", data.unread);
		values.put("reg_dt", data.reg_dt);
		values.put("push_alert", data.push_alert);
		values.put("do_not_push_notitalk", toInt(data.do_not_push_notitalk));
		values.put("update_dt", data.update_dt);
		values.put("bomb_flag", toInt(data.isBomb()));
		
		// A missing notitalk writes empty strings, so any state stored earlier is cleared rather
		// than kept.
		values.put("notitalk_state", data.notitalk != null ? data.notitalk.state : "");
		values.put("notitalk_update_dt", data.notitalk != null ? data.notitalk.update_dt : "");
		
		if (!isExistChatroom(group_id, room_id, false))
			return dbHelper.insert("chatroom", values, transaction) > 0;
		else {
			// On update, the key columns are dropped so they are never rewritten. bomb_flag is
			// dropped too, so it is only set when the row is first inserted, and a later sync
			// cannot change it.
			values.remove("room_id");
			values.remove("group_id");
			values.remove("bomb_flag");
			return updateChatroom(values, group_id, room_id);
		}
	}
	
	public boolean insertChatroomLastChat(String room_id, String group_id, LastChat lastChat, boolean transaction) {
		if (TextUtils.isEmpty(room_id))
			return false;
		
		ContentValues values = new ContentValues();
		values.put("room_id", room_id);
		values.put("group_id", orDefaultId(group_id));
		
		if (lastChat != null) {
			if (lastChat.id != null)
				values.put("chat_id", lastChat.id);
			
			ChatMessage _msg = lastChat.msg;
			
			if (_msg != null) {
				// When lastChat.id matches the recorded deleted id, lastchat_txt is left out of
				// the values and the update keeps the stored text. A null id always sets the text.
				// Bomb messages store the localized privacy label instead of their text.
				String delLastChatId = getDelLastChatId(group_id, room_id);
				// 마지막 채팅메세지가 삭제 이력이 없을 경우만 SET
				if (lastChat.id == null || (lastChat.id != null && !lastChat.id.equals(delLastChatId) ))
					values.put("lastchat_txt", _msg.bomb ? App.context().getResources().getString(R.string.label_system_privacy_chat) : _msg.txt);
				
				values.put("lastchat_emoticon", _msg.emoticon);
				values.put("lastchat_bomb", toInt(_msg.bomb));
				values.put("lastchat_withdraw", toInt(_msg.withdraw));
				
				_File _file = _msg.file;
				
				if (_file != null) {
					values.put("lastchat_file_name", nullToEmpty(_file.name));
					values.put("lastchat_file_url", nullToEmpty(_file.url));
					values.put("lastchat_file_size", _file.size);
					values.put("lastchat_file_md5", nullToEmpty(_file.md5));
					values.put("lastchat_file_thumb_url", nullToEmpty(_file.thumb_url));
					values.put("lastchat_file_expire_dt", nullToEmpty(_file.expire_dt));
					values.put("lastchat_file_deleted", toInt(_file.deleted));
					values.put("lastchat_file_large_url", nullToEmpty(_file.large_url));
					values.put("lastchat_file_large_size", _file.large_size);
				}
				else {
					// With no file attached, every file column is reset so an earlier attachment
					// is not left behind on update.
					values.put("lastchat_file_name", "");
					values.put("lastchat_file_url", "");
					values.put("lastchat_file_size", 0);
					values.put("lastchat_file_md5", "");
					values.put("lastchat_file_thumb_url", "");
					values.put("lastchat_file_expire_dt", "");
					values.put("lastchat_file_deleted", false);
					values.put("lastchat_file_large_url", "");
					values.put("lastchat_file_large_size", "");
				}
			}
			
			// reg_dt is written even when msg is null, so only the date changes in that case.
			values.put("lastchat_reg_dt", lastChat.reg_dt);
		}
		
		// The last-chat helpers take room_id before group_id, unlike the chatroom and member
		// helpers.
		if (!isExistChatroomLastChat(room_id, group_id, false))
			return dbHelper.insert("chatroom_lastchat", values, transaction) > 0;
		else {
			values.remove("room_id");
			values.remove("group_id");
			return updateChatroomLastChat(values, room_id, group_id, transaction);
		}
	}
	
	/**
	 * chatroom에 대한 멤버 정보(방에 참여하고있는 멤버들)
	 */
	public boolean insertChatroomMember(String group_id, String room_id, List<String> members, List<String> one2one_members, boolean transaction) {
		if (TextUtils.isEmpty(room_id))
			return false;
		
		ContentValues values = new ContentValues();
		values.put("room_id", room_id);
		values.put("group_id", orDefaultId(group_id));
		values.put("members", convertListToStr(members));
		
		// When one2one_members is null the column is not touched, so an update keeps the stored
		// list.
		if (one2one_members != null)
			values.put("one2one_members", convertListToStr(one2one_members));
		
		if (!isExistChatroomMember(group_id, room_id, false))
			return dbHelper.insert("chatroom_member", values, transaction) > 0;
		else {
			values.remove("room_id");
			values.remove("group_id");
			return updateChatroomMember(values, group_id, room_id, transaction);
		}
	}
	
	/**
	 * Keeps at most one row per group_id and room_id. group_id is stored as given, not passed
	 * through toGroupId.
	 */
	public boolean insertDelLastChatId(String group_id, String room_id, String chat_id) {
		ContentValues values = new ContentValues();
		values.put("group_id", group_id);
		values.put("room_id", room_id);
		values.put("chat_id", chat_id);
		
		if (!isExistDelLastChatId(group_id, room_id)) {
			return dbHelper.insert("del_last_chat_id", values, false) > 0;
		} else {
			return dbHelper.update("del_last_chat_id", values, " group_id = ? and room_id = ? ", new String[] {group_id, room_id}) > 0;
		}
	}
	
	/**
	 * _file must be non-null. data_size is always 0 on this path, and the update branch does not
	 * receive group_id.
	 */
	public boolean insertDownloadFile(String group_id, _File _file, String path, long local_lastmodified, boolean verified) {
		String file_id = _file.getId();
		
		if (!isExistDownloadFile(group_id, file_id))
			return insertDownloadFile(group_id, _file.down_id, file_id, _file.rename, _file.reg_dt, _file.expire_dt, 0, path, local_lastmodified, verified);
		else
			return updateDownloadFile(_file.down_id, file_id, _file.rename, _file.reg_dt, _file.expire_dt, 0, path, local_lastmodified, verified);
	}
	
	public boolean insertDownloadFile(String group_id, long download_id, String file_id, String name, String reg_dt, String expire_dt, long data_size, String path, long local_lastmodified, boolean verified) {
		boolean result = false;
		
		if (dbHelper != null) {
			ContentValues values = new ContentValues();
			values.put("group_id", group_id);
			values.put("download_id", download_id);
			values.put("file_id", file_id);
			values.put("name", name);
			values.put("reg_dt", reg_dt);	// 업로드한 날짜
			values.put("expire_dt", expire_dt);
			values.put("data_size", data_size);
			values.put("path", path);
			values.put("local_lastmodified", local_lastmodified);
			values.put("verified", verified);
			
			// Reports success for any row id other than -1. The other inserts here need a row id
			// above 0.
			if (dbHelper.insert("download_file_info", values) > -1)
				result = true;
		}
		
		return result;
	}
	
	public boolean insertEmoticon(Emoticon _data, boolean transaction) {
		if (dbHelper == null || _data == null)
			return false;
		
		ContentValues values = new ContentValues();
		values.put("emoticon_id", nullToEmpty(_data._id));
		values.put("emoticon_tag", nullToEmpty(_data.tag));
		values.put("emoticon_xh_url", nullToEmpty(_data.xh_url));
		values.put("emoticon_xhx2_url", nullToEmpty(_data.xhx2_url));
		values.put("emoticon_xhx3_url", nullToEmpty(_data.xhx3_url));
		values.put("emoticon_update_dt", nullToEmpty(_data.update_dt));
		
		// Existence is checked by tag, but the update matches on _id.
		if (!isExistEmoticon(_data.tag, false))
			return dbHelper.insert("emoticon", values, transaction) > 0;
		else {
			values.remove("emoticon_id");
			values.remove("emoticon_tag");
			return updateEmoticon(values, _data._id, transaction);
		}
	}
	
	/**
	 * A null or empty list returns before any transaction is opened. All emoticons commit together
	 * or not at all.
	 */
	public void insertEmoticons(List<Emoticon> list) {
		if (list == null || (list != null && list.isEmpty()))
			return;
		
		try {
			beginTransaction();
			
			for (int i = 0; i < list.size(); i++) {
				insertEmoticon(list.get(i), false);
			}
			
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}
	
	/**
	 * poll must be non-null. There is no existence check, so each call adds a row.
	 */
	public boolean insertChatroomPoll(String group_id, String room_id, Poll poll) {
		ContentValues values = new ContentValues();
		values.put("group_id", group_id);
		values.put("room_id", room_id);
		values.put("poll_id", poll.getId());
		values.put("state", poll.state);
		values.put("subject", poll.subject);
		values.put("start_dt", poll.start_dt);
		values.put("end_dt", poll.end_dt);
		
		return dbHelper.insert("chatroom_poll", values) > 0;
	}
	
	public boolean insertChatroomSyncDate(String group_id, String sync_dt, boolean transaction) {
		if (dbHelper == null || TextUtils.isEmpty(group_id))
			return false;
		
		ContentValues values = new ContentValues();
		values.put("group_id", group_id);
		values.put("sync_dt", sync_dt);
		
		if (!isExistChatroomSyncDate(group_id, false))
			return dbHelper.insert("chatroom_sync_date", values, transaction) > 0;
		else {
			values.remove("group_id");
			return updateChatroomSyncDate(values, group_id, transaction);
		}
	}
	
	/**
	 * list must be non-null. The sync date is written last, so when transaction is true it commits
	 * only together with all the rooms.
	 */
	public void insertChatrooms(List<Chatroom> list, String group_id, String sync_dt, boolean transaction) {
		try {
			if (transaction)
				beginTransaction();
			
			for (Chatroom _chatroom : list) {
				insertChatroom(_chatroom, false);
				
				List<String> members = _chatroom.members;
				
				// Members and last chat are written only when present, so rooms without them keep
				// their stored rows.
				if (members != null)
					insertChatroomMember(_chatroom.group_id, _chatroom._id, members, _chatroom.one2one_members, false);
				
				LastChat lastChat = _chatroom.last_chat;
				
				if (lastChat != null)
					insertChatroomLastChat(_chatroom._id, _chatroom.group_id, lastChat, false);
			}
			
			insertChatroomSyncDate(group_id, sync_dt, false);
			
			if (transaction)
				setTransactionSuccessful();
		} finally {
			if (transaction)
				endTransaction();
		}
	}
	
	/**
	 * Same as the overload above, but no sync date is recorded.
	 */
	public void insertChatrooms(List<Chatroom> list, boolean transaction) {
		try {
			if (transaction)
				beginTransaction();
			
			for (Chatroom _chatroom : list) {
				insertChatroom(_chatroom, false);
				
				List<String> members = _chatroom.members;
				
				if (members != null)
					insertChatroomMember(_chatroom.group_id, _chatroom._id, members, _chatroom.one2one_members, false);
				
				LastChat lastChat = _chatroom.last_chat;
				
				if (lastChat != null)
					insertChatroomLastChat(_chatroom._id, _chatroom.group_id, lastChat, false);
			}
			
			if (transaction)
				setTransactionSuccessful();
		} finally {
			if (transaction)
				endTransaction();
		}
	}
	
	public boolean insertDepartment(Department item, boolean is_insert, boolean transaction)
	{
		if (dbHelper == null || item == null)
		{
			return false;
		}
		
		// A deleted department removes its children rows first, then its own row.
		if (item.deleted ==true)
		{
			deletedDepartmentChildren(item.group_id, item._id);
			return deletedDepartment(item.group_id, item._id);
		}
		else
		{
			ContentValues values = new ContentValues();
			values.put("department_id", nullToEmpty(item._id));
			values.put("group_id", nullToEmpty(item.group_id));

			values.put("creator_id", nullToEmpty(item.creator_id));
			values.put("name", nullToEmpty(item.name));
			values.put("lower_name ", nullToEmpty(item.lower_name));

			if(item.photo != null)
			{
				values.put("photo_url", nullToEmpty(item.photo.url));
				values.put("photo_width", item.photo.getWidth());
				values.put("photo_height", item.photo.getHeight());
				values.put("photo_thumb_url", nullToEmpty(item.photo.thumb_url));
				values.put("photo_thumb_width", item.photo.getThumbWidth());
				values.put("photo_thumb_height", item.photo.getThumbHeight());
				values.put("photo_pattern_name", nullToEmpty(item.photo.pattern_name));
				values.put("photo_large_url", nullToEmpty(item.photo.large_url));
				values.put("photo_large_size", item.photo.getLargeSize());
			}
			else
			{
				values.put("photo_url", "");
				values.put("photo_thumb_url", "");
				values.put("photo_width", 0);
				values.put("photo_height", 0);
				values.put("photo_thumb_width", 0);
				values.put("photo_thumb_height", 0);
				values.put("photo_pattern_name", "");
				values.put("photo_large_url", "");
				values.put("photo_large_size", 0);
			}
			values.put("desc", nullToEmpty(item.desc));
			values.put("isPrivate", toInt(item.isPrivate));

			values.put("root_id", nullToEmpty(item.root_id));
			values.put("parent_id", nullToEmpty(item.parent_id));

			//하위 children value 세팅
			deletedDepartmentChildren(item.group_id, item._id);
			if (item.children != null)
			{
				for (int i = 0; i < item.children.size(); i++)
				{
					Children data = item.children.get(i);
					if (data != null)
					{
						insertDepartmentChildren(data, item.group_id, item._id);
					}
				}
			}

			values.put("_order", item.order);
			values.put("reg_dt", nullToEmpty(item.reg_dt));
			values.put("update_dt", nullToEmpty(item.update_dt));

			values.put("deleted", toInt(item.deleted));
			values.put("group_user_count", nullToEmpty(item.group_user_count));

			// With is_insert set, the existence lookup is skipped. Callers set it when no sync
			// date is recorded yet.
			if ( is_insert )
			{
				return dbHelper.insert("department", values,  transaction) > 0;
			}
			else if (!isExistDepartment(item.group_id, item._id, false))
			{
				return dbHelper.insert("department", values,  transaction) > 0;
			}
			else
			{
				return updateDepartment(values, item.group_id, item._id, transaction);
			}

		}
	}

	public boolean insertDepartmentChildren(Children item, String group_id, String department_id)
	{
		if ( item == null )
		{
			return false;
		}
		
		ContentValues values = new ContentValues();
		values.put("group_id", nullToEmpty(group_id));
		values.put("department_id", nullToEmpty(department_id));

		values.put("children_id", nullToEmpty(item._id));
		values.put("children_name", nullToEmpty(item.name));

		return dbHelper.insert("department_children", values,  false) > 0;
	}

	public boolean insertDepartmentChildrenSub(Children item, String group_id, String department_id)
	{
		if (item == null )
		{
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("group_id", nullToEmpty(group_id));
		values.put("department_id", nullToEmpty(department_id));

		values.put("children_id", nullToEmpty(item._id));
		values.put("children_name", nullToEmpty(item.name));

		return dbHelper.insert("department_children_sub", values,  false) > 0;
	}

	/**
	 * The stored group_id comes from the parameter, while the delete, existence check and update
	 * match on item.group_id.
	 */
	public boolean insertDepartmentName(String group_id, Department item, boolean is_insert, boolean transaction)
	{
		if (dbHelper == null || item == null )
		{
			return false;
		}

		if (item.deleted ==true)
		{
			return deletedDepartmentName(item.group_id, item._id);
		}
		else
		{
			ContentValues values = new ContentValues();
			values.put("department_id", nullToEmpty(item._id));
			values.put("group_id", nullToEmpty(group_id));

			values.put("creator_id", nullToEmpty(item.creator_id));
			values.put("name", nullToEmpty(item.name));
			values.put("lower_name ", nullToEmpty(item.lower_name));

			if(item.photo != null)
			{
				values.put("photo_url", nullToEmpty(item.photo.url));
				values.put("photo_width", item.photo.getWidth());
				values.put("photo_height", item.photo.getHeight());
				values.put("photo_thumb_url", nullToEmpty(item.photo.thumb_url));
				values.put("photo_thumb_width", item.photo.getThumbWidth());
				values.put("photo_thumb_height", item.photo.getThumbHeight());
				values.put("photo_pattern_name", nullToEmpty(item.photo.pattern_name));
				values.put("photo_large_url", nullToEmpty(item.photo.large_url));
				values.put("photo_large_size", item.photo.getLargeSize());
			}
			else
			{
				values.put("photo_url", "");
				values.put("photo_thumb_url", "");
				values.put("photo_width", 0);
				values.put("photo_height", 0);
				values.put("photo_thumb_width", 0);
				values.put("photo_thumb_height", 0);
				values.put("photo_pattern_name", "");
				values.put("photo_large_url", "");
				values.put("photo_large_size", 0);
			}
			values.put("desc", nullToEmpty(item.desc));
			values.put("isPrivate", toInt(item.isPrivate));

			values.put("root_id", nullToEmpty(item.root_id));
			values.put("parent_id", nullToEmpty(item.parent_id));

			values.put("_order", item.order);
			values.put("reg_dt", nullToEmpty(item.reg_dt));
			values.put("update_dt", nullToEmpty(item.update_dt));

			values.put("deleted", toInt(item.deleted));
			values.put("group_user_count", nullToEmpty(item.group_user_count));

			if ( is_insert )
			{
				return dbHelper.insert("department_name", values,  transaction) > 0;
			}
			else if (!isExistDepartmentName(item.group_id, item._id, false))
			{
				return dbHelper.insert("department_name", values,  transaction) > 0;
			}
			else
			{
				return updateDepartmentName(values, item.group_id, item._id, transaction);
			}

		}
	}

	public void insertDepartmentNames(String group_id, String user_id, List<Department> list, String sync_dt, boolean transaction)
	{
		if (list == null)
		{
			return;
		}
		boolean is_insert = true;
		try
		{
			if (transaction)
			{
				beginTransaction();
			}

			int size = list.size();
			boolean result = true;
//			전체 데이터값이 다 있는 상태인지 체크해야함.
			String _sync_dt = getGroupPartySyncDate(group_id, "", "department_name_sync_dt");

			// An empty sync date means no earlier full load, so every row takes the insert-only
			// path.
			if ( TextUtils.isEmpty(_sync_dt))
			{
				is_insert = true;
			}
			else
			{
				is_insert = false;
			}

			for (int i = 0; i < size; i++)
			{
				Department _item = list.get(i);
				if ( !insertDepartmentName(group_id, _item, is_insert, false) )
				{
					result = false;
				}
			}

			//sync_dt set
			if (result)
			{
				// The position of sync_dt among the arguments differs from insertDepartments. Its
				// slot decides which sync column is written.
				insertGroupPartySyncDate(group_id, user_id, "", "", "", "", sync_dt, "", "", "");
			}
			if (transaction) {
				setTransactionSuccessful();
			}
		} finally
		{
			if (transaction)
			{
				endTransaction();
			}
		}
	}

	public boolean insertDepartmentSub(Department item, boolean transaction)
	{
		if (dbHelper == null || item == null )
		{
			return false;
		}
		
		ContentValues values = new ContentValues();
		values.put("department_id ", nullToEmpty(item._id));
		values.put("group_id", nullToEmpty(item.group_id));

		values.put("creator_id ", nullToEmpty(item.creator_id));
		values.put("name ", nullToEmpty(item.name));
		values.put("lower_name ", nullToEmpty(item.lower_name));

		if(item.photo != null)
		{
			values.put("photo_url", nullToEmpty(item.photo.url));
			values.put("photo_width", item.photo.getWidth());
			values.put("photo_height", item.photo.getHeight());
			values.put("photo_thumb_url", nullToEmpty(item.photo.thumb_url));
			values.put("photo_thumb_width", item.photo.getThumbWidth());
			values.put("photo_thumb_height", item.photo.getThumbHeight());
			values.put("photo_pattern_name", nullToEmpty(item.photo.pattern_name));
			values.put("photo_large_url", nullToEmpty(item.photo.large_url));
			values.put("photo_large_size", item.photo.getLargeSize());
		}
		else
		{
			values.put("photo_url", "");
			values.put("photo_thumb_url", "");
			values.put("photo_width", 0);
			values.put("photo_height", 0);
			values.put("photo_thumb_width", 0);
			values.put("photo_thumb_height", 0);
			values.put("photo_pattern_name", "");
			values.put("photo_large_url", "");
			values.put("photo_large_size", 0);
		}
		values.put("desc", nullToEmpty(item.desc));
		values.put("isPrivate", toInt(item.isPrivate));

		values.put("root_id", nullToEmpty(item.root_id));
		values.put("parent_id", nullToEmpty(item.parent_id));

		//하위 children value 세팅
		if (item.children != null)
		{
			for (int j = 0; j < item.children.size(); j++)
			{
				Children data = item.children.get(j);
				// A sub child is inserted only if not already present for this department. Unlike
				// insertDepartment, existing sub children are never deleted here.
				boolean isTrue = getDepartmentSameChildrenSub(item._id, data._id );
				if ( !isTrue )
				{
					insertDepartmentChildrenSub(data, item.group_id, item._id);
				}
			}
		}

		values.put("_order", item.order);
		values.put("reg_dt", nullToEmpty(item.reg_dt));
		values.put("update_dt", nullToEmpty(item.update_dt));

		values.put("deleted", toInt(item.deleted));
		values.put("group_user_count", nullToEmpty(item.group_user_count));
		// Existence is checked by department id alone, without group_id.
		if (!isExistDepartmentSub(item._id, false))
		{
			return dbHelper.insert("department_sub", values,  transaction) > 0;
		}
		else
		{
			return updateDepartmentSub(values, item._id, transaction);
		}
	}

	public void insertDepartments(String group_id, String user_id, List<Department> list, String sync_dt, boolean transaction) {
		if (list == null) {
			return;
		}

		try {
			if (transaction) beginTransaction();

			int size = list.size();
			boolean result = true;
			boolean is_insert = false;

			//전체 데이터값이 다 있는 상태인지 체크해야함.
			String _sync_dt = getGroupPartySyncDate(group_id, "", "department_sync_dt");
			if (TextUtils.isEmpty(_sync_dt)) {
				is_insert = true;
			} else {
				is_insert = false;
			}


			for (int i = 0; i < size; i++) {
				Department _item = list.get(i);
				if (!insertDepartment(_item, is_insert, false)) {
					result = false;
				}
			}
			//sync_dt set
			if (result) {
				insertGroupPartySyncDate(group_id, user_id, "", "", "", sync_dt, "", "", "", "");
			}

			if (transaction) setTransactionSuccessful();
		} finally
		{
			if (transaction) {
				endTransaction();
			}
		}
	}


	public void insertDepartmentsSub(List<Department> list, boolean transaction) {
		if (list == null) {
			return;
		}

		try {
			if (transaction) beginTransaction();

			int size = list.size();
			for (int i = 0; i < size; i++) {
				Department _item = list.get(i);
				insertDepartmentSub(_item, false);

			}

			if (transaction) setTransactionSuccessful();
		} finally
		{
			if (transaction) endTransaction();
		}
	}
	
	/**
	 * Replaces the group's drivers: existing rows are deleted first, then the list is inserted.
	 * Per-row insert results are ignored.
	 */
	public void insertDrivers(String group_id, List<Driver> list, boolean transaction) {
		if (dbHelper == null)
			return;
		
		deleteDrivers(group_id);
		
		for (Driver data: list){
			dbHelper.insert("driver", driverToValues(group_id, data), transaction);
		}
	}
	
	/**
	 * Null data takes the no-argument deleteEmployee path and returns its result. Otherwise the
	 * row for data._id is deleted and then reinserted.
	 */
	public boolean insertEmployee(Employee data, boolean transaction) {
		if (data == null)
			return deleteEmployee();
		else {
			deleteEmployee(data._id);
		}
		
		return dbHelper != null && dbHelper.insert("employee", employeeToValues(data), transaction) > 0;
	}
	
	/**
	 * Null data returns true and leaves the stored exchange untouched. Otherwise the stored rows
	 * are deleted before the new one is inserted.
	 */
	public boolean insertExchange(Exchange data, boolean transaction) {
		if (data == null)
			return true;
		
		deleteExchange();
		
		return insertExchange(exchangeToValues(data), transaction);
	}
	
	public boolean insertExchange(ContentValues values, boolean transaction) {
		return dbHelper != null && dbHelper.insert("exchange", values, transaction) > 0;
	}
	
	/**
	 * Returns the helper's raw row id rather than a boolean.
	 */
	public long insertExtendCar(ExtendCar extendCar, boolean transaction) {
		return dbHelper.insert("extend_car", extendCarToValues(extendCar), transaction);
	}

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


    // public void insert data
    //region public void insert data


    /* Group EmoticonPack */
    //region Group EmoticonPack

    // table: group_emoticon_packs

    public void insertGroupEmoticonPack(String groupId, String emoticonPack, boolean isBatch) {
        // Adds one (group, pack) row unless the pair is already stored, so writing the same pack
        // twice leaves a single row. SQL errors are printed and swallowed, so the caller gets no
        // failure signal.
        if (dbHelper == null) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("group_id", orDefaultId(groupId));
        cv.put("emoticon_pack", nullToEmpty(emoticonPack));

        try {
            if (!isExistGroupEmoticonPack(groupId, emoticonPack)) {
                dbHelper.insert("group_emoticon_packs", cv, isBatch);
            }
        } catch (SQLException se) {
            se.printStackTrace();
        }
    }


    /**
     * Replaces the group's whole pack set. A null list leaves the stored packs untouched, while an
     * empty list clears them all. Duplicate entries collapse to one row through the existence
     * check.
     */
    public void insertGroupEmoticonPacks(String groupId, List<String> emoticonPacks, boolean isBatch) {
        if (emoticonPacks == null) {
            return;
        }

        // The delete runs before the inserts so that packs missing from the new list are dropped.
        deleteGroupEmoticonPacks(groupId);

        if (!emoticonPacks.isEmpty()) {
            for (String emoticonPack : emoticonPacks) {
                insertGroupEmoticonPack(groupId, emoticonPack, isBatch);
            }
        }
    }

    //endregion

    /* GroupPartyNewsSyncDt */
    //region GroupPartyNewsSyncDt

    /* GroupPartyNewsSyncDt */
    // table: group_party_news_sync_dt

    public boolean insertGroupPartyNewsSyncDt(String groupId, String syncDt, boolean isBatch) {
        // Keeps one news sync time per group. An empty group id is refused rather than stored.
        if (dbHelper == null || isEmptyString(groupId)) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("group_id", nullToEmpty(groupId));
        cv.put("sync_dt", nullToEmpty(syncDt));
        if (!isExistGroupPartyNewsSyncDt(groupId, false)) {
            return dbHelper.insert("group_party_news_sync_dt", cv, isBatch) > 0;
        } else {
            // The row is matched by groupId, so the key column is left out of the updated values.
            cv.remove("group_id");
            return updateGroupPartyNewsSyncDt(cv, groupId, false);
        }
    }


    //endregion

    //region party_group_sync_date
    /* 그룹의 소식 데이터 동기화 시간 */

    public boolean insertGroupPartySyncDate(String groupId, String partyId, String noticeSyncDt, String scheduleSyncDt,
                                            String timelineSyncDt, String departmentSyncDt, String departmentNameSyncDt,
                                            String categorySyncDt, String partyUserSyncDt, String syncDt) {
        // Upserts the sync times of one (group, party) pair. Only non-empty time arguments are
        // written, so passing "" for a field keeps the stored value. insertGroupUsers relies on
        // this to set party_user_sync_dt alone.
        if (dbHelper == null) {
            return false;
        }
        if (isEmptyString(groupId)) {
            // An empty group id is replaced by this fixed id, so all calls without a group share
            // one key.
            groupId = "000000010000010001000000";
        }

        ContentValues cv = new ContentValues();
        cv.put("group_id", groupId);
        // A null or empty party is stored as "".
        cv.put("party_id", isEmptyString(partyId) ? "" : partyId);
        if (!isEmptyString(noticeSyncDt)) {
            cv.put("notice_sync_dt", noticeSyncDt);
        }
        if (!isEmptyString(scheduleSyncDt)) {
            cv.put("schedule_sync_dt", scheduleSyncDt);
        }
        if (!isEmptyString(timelineSyncDt)) {
            cv.put("timeline_sync_dt", timelineSyncDt);
        }
        if (!isEmptyString(departmentSyncDt)) {
            cv.put("department_sync_dt", departmentSyncDt);
        }
        if (!isEmptyString(departmentNameSyncDt)) {
            cv.put("department_name_sync_dt", departmentNameSyncDt);
        }
        if (!isEmptyString(categorySyncDt)) {
            cv.put("category_sync_dt", categorySyncDt);
        }
        if (!isEmptyString(partyUserSyncDt)) {
            cv.put("party_user_sync_dt", partyUserSyncDt);
        }
        if (!isEmptyString(syncDt)) {
            cv.put("sync_dt", syncDt);
        }

        if (!isExistSyncDate(groupId, partyId)) {
            return dbHelper.insert("party_group_sync_date", cv) > 0;
        } else {
            return updateGroupPartySyncDate(groupId, partyId, noticeSyncDt, scheduleSyncDt, timelineSyncDt, departmentSyncDt,
                    departmentNameSyncDt, categorySyncDt, partyUserSyncDt, syncDt);
        }
    }

    //endregion


    //region GroupSenderData
    /* GroupSenderData */
    // table: group_oicall_data

    public boolean insertGroupSenderData(String groupId, String oicallPhoneE164,
                                         String syncDt, List<Sender> senders, boolean isBatch) {
        // A null group id is refused, but an empty one still goes through orDefaultId.
        if (dbHelper == null || groupId == null) {
            return false;
        }
        groupId = orDefaultId(groupId);
        ContentValues cv = new ContentValues();
        cv.put("group_id ", groupId);
        cv.put("oicall_phone_e164", nullToEmpty(oicallPhoneE164));
        cv.put("sync_dt", nullToEmpty(syncDt));

        // A null sender list leaves the stored senders untouched. Any non-null list, even an empty
        // one, first deletes the group's senders. Then each sender is added once per phone_e164,
        // so a later duplicate phone in the list is skipped.
        if (senders != null) {
            deletedSenders(groupId);
            for (int i = 0; i < senders.size(); i++) {
                Sender sender = senders.get(i);
                if (!getSameSender(groupId, sender.phone_e164)) {
                    insertSenders(sender, groupId);
                }
            }
        }

        // The group row is upserted after the senders, whatever happened to them.
        if (!isExistGroupSenderData(groupId, false)) {
            return dbHelper.insert("group_oicall_data", cv, isBatch) > 0;
        } else {
            return updateGroupDataSenders(cv, groupId, isBatch);
        }
    }

    //endregion


    /* mobi_addr_hide */
    //region mobi_addr_hide

    public boolean insertHideMobi(String groupId, boolean isMobiHide, boolean isBatch) {
        // Upserts the per-group mobile-hide flag, stored as an int through toInt.
        if (dbHelper == null || groupId == null) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("group_id ", orDefaultId(groupId));
        cv.put("pre_user_mobi_hide", toInt(isMobiHide));
        if (!isExistHideMobi(groupId, false)) {
            return dbHelper.insert("mobi_addr_hide", cv, isBatch) > 0;
        } else {
            return updateHideMobi(cv, groupId, isBatch);
        }
    }

    //endregion

    /* GroupShowDepartment */
    //region GroupShowDepartment

    // table: group_show_department

    public boolean insertGroupShowDepartment(String groupId, String departmentId) {
        // Upsert keyed by group and department id. Unlike the other writers, this one has no
        // helper null check.
        if (groupId == null) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("group_id", orDefaultId(groupId));
        cv.put("department_id", nullToEmpty(departmentId));
        if (!isExistGroupShowDepartment(groupId, departmentId, false)) {
            return dbHelper.insert("group_show_department", cv, false) > 0;
        }
        cv.remove("group_id");
        return updateGroupShowDepartment(cv, groupId, departmentId, false);
    }


    /* 배열의 부서 ID 들 저장 */
    public void insertGroupShowDepartments(String groupId, List<String> shadowAdminDeptIds) {
        // Replaces all shown departments of a group. A null or empty group id or a null list
        // changes nothing, while an empty list clears the group's rows.
        if (groupId == null || groupId.isEmpty() || shadowAdminDeptIds == null) {
            return;
        }

        // Deletes with the same orDefaultId key that the inserts write, so the rows written before
        // are the ones removed.
        dbHelper.delete("group_show_department", " group_id =? ", new String[]{orDefaultId(groupId)});
        int size = shadowAdminDeptIds.size();
        for (int i = 0; i < size; i++) {
            insertGroupShowDepartment(groupId, shadowAdminDeptIds.get(i));
        }
    }

    //endregion


    /* _group_sign_labels */
    //region _group_sign_labels

    public void insertGroupSignLabels(String group_id, List<Label> labels, boolean isUpdate, boolean isBatch) {
        // With isUpdate false, one row is appended per label without an existence check, so
        // repeating the call duplicates rows. With isUpdate true, only rows already matched by
        // group and label id change, and new labels are not inserted.
        if (dbHelper == null) {
            return;
        }

        if (labels == null || labels.isEmpty()) {
            return;
        }

        for (Label label : labels) {
            ContentValues cv = new ContentValues();
            cv.put("group_id", nullToEmpty(group_id));
            cv.put("label_id", nullToEmpty(label._id));
            cv.put("idx", label.idx);
            cv.put("font_size", nullToEmpty(label.font_size));
            cv.put("color", nullToEmpty(label.color));
            cv.put("align", nullToEmpty(label.align));
            cv.put("auto_link", toInt(label.auto_link));
            cv.put("text", nullToEmpty(label.text));

            if (!isUpdate) {
                dbHelper.insert("_group_sign_labels", cv, isBatch);
            } else {
                cv.remove("group_id");
                dbHelper.update("_group_sign_labels", cv, " group_id = ? and label_id =? ",
                        new String[]{group_id, label._id});
            }

        }
    }


    //endregion


    /* GroupUsers */
    //region GroupUsers

    // table: group_user

    public boolean insertGroupUser(GroupUser groupUser, boolean isInitialize, boolean isBatch) {
        // Upsert of one member. A member flagged deleted is removed together with its department
        // rows and reported as true, even if no row existed.
        if (dbHelper == null || groupUser == null) {
            return false;
        }
        if (groupUser.deleted) {
            // 삭제데이터인경우 그룹유저 가 DB에 존재한다면 삭제만 한다
            deleteGroupUser(groupUser._id, groupUser.group_id, false);
            //  부서 정보 삭제처리
            deleteGroupUserDepartmentId(groupUser.group_id, groupUser._id);
            return true;
        }
        ContentValues cv = new ContentValues();
        cv.put("group_user_id", nullToEmpty(groupUser._id));
        cv.put("group_id", nullToEmpty(groupUser.group_id));
        cv.put("account_id", nullToEmpty(groupUser.account_id));
        cv.put("is_guest", toInt(groupUser.is_guest));
        cv.put("email", nullToEmpty(groupUser.email));
        cv.put("name", nullToEmpty(groupUser.name).trim());
        cv.put("lower_name", nullToEmpty(groupUser.lower_name).trim());
        cv.put("mobi_phone", nullToEmpty(groupUser.mobi_phone));
        cv.put("mobi_e164", nullToEmpty(groupUser.mobi_e164));
        cv.put("reg_no", nullToEmpty(groupUser.reg_no));
        cv.put("level", nullToEmpty(groupUser.level));
        cv.put("etc0", nullToEmpty(groupUser.etc0));
        cv.put("etc1", nullToEmpty(groupUser.etc1));
        cv.put("etc2", nullToEmpty(groupUser.etc2));
        // When home, birthday, capacity, policy, oicall or do_not_push is null, its columns are
        // left out. An update then keeps the old values and an insert gets column defaults. Photo
        // and parking_phone instead write blanks and zeros, so a missing photo clears the stored
        // one.
        if (groupUser.home != null) {
            cv.put("home_post_code", nullToEmpty(groupUser.home.post_code));
            cv.put("home_addr", nullToEmpty(groupUser.home.addr));
        }
        if (groupUser.birthday != null) {
            cv.put("birthday_luna", toInt(groupUser.birthday.luna));
            cv.put("birthday_year", nullToEmpty(groupUser.birthday.year));
            cv.put("birthday_month", nullToEmpty(groupUser.birthday.month));
            cv.put("birthday_day", nullToEmpty(groupUser.birthday.day));
        }

        if (groupUser.photo != null) {
            cv.put("photo_url", nullToEmpty(groupUser.photo.url));
            cv.put("photo_thumb_url", nullToEmpty(groupUser.photo.thumb_url));
            cv.put("photo_width", groupUser.photo.getWidth());
            cv.put("photo_height", groupUser.photo.getHeight());
            cv.put("photo_thumb_width", groupUser.photo.getThumbWidth());
            cv.put("photo_thumb_height", groupUser.photo.getThumbHeight());
            cv.put("photo_large_url", nullToEmpty(groupUser.photo.large_url));
            cv.put("photo_large_size", groupUser.photo.getLargeSize());
        } else {
            cv.put("photo_url", "");
            cv.put("photo_thumb_url", "");
            cv.put("photo_width", 0);
            cv.put("photo_height", 0);
            cv.put("photo_thumb_width", 0);
            cv.put("photo_thumb_height", 0);
            cv.put("photo_large_url", "");
            cv.put("photo_large_size", 0);
        }

        cv.put("age_group", groupUser.getAgeGroup());
        cv.put("marketing_agree_dt", groupUser.getMarketingAgreeDate());
        cv.put("marketing_push", toInt(groupUser.marketing_push));
        cv.put("sex", groupUser.sex);
        cv.put("introduce", nullToEmpty(groupUser.introduce));
        cv.put("departments", nullToEmpty(convertListItemToStr(groupUser.departments)));   // 부서정보
        cv.put("agree", groupUser.agree);
        cv.put("deleted", toInt(groupUser.deleted));
        cv.put("admin", toInt(groupUser.admin));
        cv.put("department_admin", toInt(groupUser.department_admin));
        if (groupUser.capacity != null) {
            cv.put("capacity_chat", toInt(groupUser.capacity.chat));
            cv.put("capacity_secret_chat", toInt(groupUser.capacity.secret_chat));
            cv.put("capacity_live_chat", toInt(groupUser.capacity.live_chat));
        }

        if (groupUser.policy != null) {
            cv.put("policy_shown_org", groupUser.policy.shown_org);
        }
        if (groupUser.oicall != null) {
            cv.put("oicall_enabled", toInt(groupUser.oicall.enabled));
            cv.put("oicall_remaining_sec", groupUser.oicall.remaining_sec);
            if (groupUser.oicall.sender != null) {
                cv.put("oicall_sender_type", nullToEmpty(groupUser.oicall.sender.type));
                cv.put("oicall_sender_pre_reg_phone_e164", nullToEmpty(groupUser.oicall.sender.pre_reg_phone_e164));
            }
        }

        if (groupUser.parking_phone != null) {
            cv.put("parking_phone_state", groupUser.parking_phone.state);
            cv.put("parking_phone_car_num", groupUser.parking_phone.car_num);
            cv.put("parking_phone_car_4digit", groupUser.parking_phone.car_4digit);
            cv.put("parking_phone_recv_phone_e164", groupUser.parking_phone.recv_phone_e164);
            cv.put("parking_phone_safe_phone_e164", groupUser.parking_phone.safe_phone_e164);
            cv.put("parking_phone_extend_car_count", groupUser.parking_phone.extend_car_count);
        } else {
            cv.put("parking_phone_state", "");
            cv.put("parking_phone_car_num", "");
            cv.put("parking_phone_car_4digit", "");
            cv.put("parking_phone_recv_phone_e164", "");
            cv.put("parking_phone_safe_phone_e164", "");
            cv.put("parking_phone_extend_car_count", 0);
        }

        if (groupUser.do_not_push != null) {
            cv.put("do_not_push_notice", toInt(groupUser.do_not_push.notice));
            cv.put("do_not_push_schedule", toInt(groupUser.do_not_push.schedule));
            cv.put("do_not_push_timeline", toInt(groupUser.do_not_push.timeline));
            cv.put("do_not_push_notitalk", toInt(groupUser.do_not_push.notitalk));
        }
        cv.put("reg_dt", nullToEmpty(groupUser.reg_dt));
        cv.put("agree_dt", nullToEmpty(groupUser.agree_dt));
        cv.put("register_id", nullToEmpty(groupUser.register_id));
        cv.put("last_self_change_house_no_dt", groupUser.last_self_change_house_no_dt);
        cv.put("update_dt", nullToEmpty(groupUser.update_dt));
        cv.put("updater_id", nullToEmpty(groupUser.updater_id));
        boolean resultOk;

        // In initialize mode the insert is tried first. An update runs when the insert returns no
        // row or throws, which saves one existence query per member during bulk loads.
        if (isInitialize) {
            try {
                resultOk = dbHelper.insert("group_user", cv, isBatch) > 0;
                if (!resultOk) {
                    // the result reported stays the one of the insert
                    updateGroupUser(cv, groupUser._id, groupUser.group_id, isBatch);
                }
                // Department ids are written in both branches, whichever of insert or update
                // stored the member.
                insertGroupUserDepartmentIds(groupUser, isInitialize);
            } catch (SQLException se) {
                se.printStackTrace();
                resultOk = updateGroupUser(cv, groupUser._id, groupUser.group_id, isBatch);
                insertGroupUserDepartmentIds(groupUser, isInitialize);
            }
        } else {
            // Otherwise an existence check decides. group_user_id is dropped for the update
            // because it is part of the match.
            if (!isExistGroupUser(groupUser._id, groupUser.group_id, false)) {
                resultOk = dbHelper.insert("group_user", cv, isBatch) > 0;
            } else {
                cv.remove("group_user_id");
                resultOk = updateGroupUser(cv, groupUser._id, groupUser.group_id, isBatch);
            }

            insertGroupUserDepartmentIds(groupUser, isInitialize);
        }

        // Extended cars are written only when the member row itself was stored.
        if (resultOk && groupUser.extend_cars != null) {
            addExtendCars(groupUser.group_id, groupUser.extend_cars, isBatch);
        }

        return resultOk;
    }


    public boolean insertGroupUserDepartment(boolean isInitialize, String groupId, String groupUserId, String accountId,
                                             String deptId) {
        // Inserts one member-department row with no duplicate check.
        if (groupUserId == null) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("department_id", nullToEmpty(deptId));
        cv.put("account_id", nullToEmpty(accountId));
        cv.put("group_id", nullToEmpty(groupId));
        cv.put("group_user_id", nullToEmpty(groupUserId));

        return dbHelper.insert("group_user_department", cv, false) > 0;
    }

    /* 부서 ID 들 저장 */
    public void insertGroupUserDepartmentIds(GroupUser groupUser, boolean isInitialize) {
        // In initialize mode the old department rows are not deleted first. Otherwise they are
        // replaced. A member with no departments still gets one row with an empty department id.
        if (groupUser == null) {
            return;
        }
        String groupId = groupUser.group_id;
        String groupUserId = groupUser._id;
        String accountId = groupUser.account_id;
        List<String> departmentIds = groupUser.departments;

        if (!isInitialize) {
            deleteGroupUserDepartmentId(groupId, groupUserId);
        }
        if (departmentIds != null && !departmentIds.isEmpty()) {
            for (String id : departmentIds) {
                insertGroupUserDepartment(isInitialize, groupId, groupUserId, accountId, id);
            }
        } else {
            insertGroupUserDepartment(isInitialize, groupId, groupUserId, accountId, "");
        }
    }


    public boolean insertGroupUserSyncDt(String groupId, String syncDt) {
        // Keeps one member sync time per group. An empty group id is refused.
        if (dbHelper == null || TextUtils.isEmpty(groupId)) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("group_id", nullToEmpty(groupId));
        cv.put("sync_dt", nullToEmpty(syncDt));
        if (!isExistGroupUserSyncDt(groupId)) {
            return dbHelper.insert("group_user_sync_dt", cv) > 0;
        } else {
            cv.remove("group_id");
            return updateGroupUserSyncDt(cv, groupId);
        }
    }


    public boolean insertGroupUserTotalCount(String groupId, int groupUserCount, boolean isBatch) {
        // The total is kept in group_department_user_total_count, one row per group.
        if (dbHelper == null || groupId == null) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("group_id", nullToEmpty(groupId));
        values.put("group_user_total_count", groupUserCount);
        if (!isExistGroupUserTotalCount(groupId)) {
            return dbHelper.insert("group_department_user_total_count", values, isBatch) > 0;
        } else {
            return updateGroupUserTotalCount(values,groupId, isBatch);
        }
    }


    /**
     * Stores one batch of members. When the group has no member sync time yet and getShownOrg is
     * non-zero, the existing members and their departments are wiped first. The party's member
     * sync time is recorded only if every member write succeeded.
     */
    public void insertGroupUsers(String groupId, String requestId, List<GroupUser> groupUsers, String groupUserSyncDt, boolean isBatch) {
        if (groupUsers == null) {
            return;
        }

        try {

            if (isBatch) {
                beginTransaction();
            }

            int total = groupUsers.size();

            boolean updated = true;

            if (TextUtils.isEmpty(getGroupUserSyncDt(groupId))) {
                int shownOrg = getShownOrg(groupId);
                if (shownOrg != 0) {
                    deleteGroupUsers(groupId);
                    deleteGroupUserDepartments(groupId);
                }
            }

            for (int i = 0; i < total; i++) {
                GroupUser groupUser = groupUsers.get(i);
                // Members are written with isBatch false. When batching is on, the surrounding
                // transaction already covers them.
                if (!insertGroupUser(groupUser, false, false)) {
                    updated = false;
                }
            }

            // If any member write failed, the stored sync time stays as it was.
            if (updated && !TextUtils.isEmpty(groupUserSyncDt)) {
                insertGroupPartySyncDate(groupId, requestId, "", "", "", "", "", "", groupUserSyncDt, "");
            }

            // This is reached only without an exception. The finally block ends the transaction
            // either way, so a throw rolls the batch back.
            if (isBatch) {
                setTransactionSuccessful();
            }
        } finally {
            if (isBatch) {
                endTransaction();
            }
        }
    }

    /**
     * Writes each member and ignores individual failures.
     */
    public void insertGroupUsers(String groupId, String accountId, List<GroupUser> groupUsers, boolean isInitialize,
                                 boolean isBatch) {
        if (groupUsers == null) {
            return;
        }

        try {
            if (isBatch) {
                beginTransaction();
            }

            int size = groupUsers.size();
            for (int i = 0; i < size; i++) {
                insertGroupUser(groupUsers.get(i), isInitialize, false);
            }

            if (isBatch) {
                setTransactionSuccessful();
            }
        } finally {
            if (isBatch) {
                endTransaction();
            }
        }
    }

    //endregion

    /* Groups */
    //region Groups

    public void insertGroups(List<Group> groups, boolean isInitialize, boolean isBatch) {
        // Groups flagged deleted are removed by id. All others go through insertGroup.
        if (groups == null) {
            return;
        }

        try {
            if (isBatch) {
                beginTransaction();
            }

            for (Group group : groups) {
                if (!group.deleted) {
                    insertGroup(group, isInitialize, false);
                } else {
                    deleteGroup(group._id);
                }
            }

            if (isBatch) {
                setTransactionSuccessful();
            }
        } finally {
            if (isBatch) {
                endTransaction();
            }
        }
    }

    //endregion

    //region HolidayTable
    /* 공휴일 */
    public boolean insertHolidayTable(HolidayTable holidayTable, boolean isBatch) {
        // Upserts one holiday by its id.
        if (dbHelper == null || holidayTable == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("holiday_table_id ", holidayTable._id);
        values.put("region_code ", holidayTable.region_code);
        values.put("repeat", toInt(holidayTable.repeat));
        values.put("name", holidayTable.name);
        values.put("lower_name", holidayTable.lower_name);
        values.put("begin_date", holidayTable.begin_date);
        values.put("end_date", holidayTable.end_date);
        values.put("deleted", toInt(holidayTable.deleted));
        values.put("reg_dt", holidayTable.reg_dt);
        values.put("update_dt", holidayTable.update_dt);
        if (!isExistHolidayTable(holidayTable._id)) {
            return dbHelper.insert("holiday_table", values, isBatch) > 0;
        } else {
            return updateHolidayTable(values, holidayTable._id);
        }
    }

    /**
     * This table holds a single sync time. The old row is deleted before the new one is inserted.
     */
    public boolean insertHolidayTableSyncDt(String sync_dt, boolean isBatch) {
        if (dbHelper == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("sync_dt ", sync_dt);
        deleteHolidayTableSyncDt();
        return dbHelper.insert("holiday_table_sync_dt", values, isBatch) > 0;
    }


    public void insertHolidayTables(List<HolidayTable> holidayTables) {
        // Holidays flagged deleted are removed rather than stored. Each write runs outside any
        // transaction.
        for (HolidayTable holidayTable : holidayTables) {
            if (holidayTable.deleted) {
                deleteHolidayTable(holidayTable._id);
            } else {
                insertHolidayTable(holidayTable, false);
            }
        }
    }
    //endregion

    /* invalid_emoticon */
    //region invalid_emoticon

    public void insertInvalidEmoticon(String tag, boolean isBatch) {
        // A tag that is already recorded is skipped, so the table keeps one row per tag.
        if (dbHelper == null || tag == null || isExistInvalidEmoticon(tag)) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("emoticon_tag", nullToEmpty(tag));
        dbHelper.insert("invalid_emoticon", cv, isBatch);
    }

    /**
     * Always runs in its own transaction. An empty or null list returns before one is opened.
     */
    public void insertInvalidEmoticons(List<String> tags) {
        if (tags == null || tags.isEmpty()) {
            return;
        }


        try {
            beginTransaction();

            int size = tags.size();
            for (int i = 0; i < size; i++) {
                insertInvalidEmoticon(tags.get(i), false);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    //endregion

    /* Invitation */
    //region Invitation

    public boolean insertInvitation(Invitation invitation, boolean isBatch) {
        // The existence check uses the invitation id with the normalized group and party ids. A
        // null photo clears the photo columns, while a null caller or target leaves those columns
        // out.
        if (dbHelper == null || invitation == null) {
            return false;
        }

        String groupId = orDefaultId(invitation.group_id);
        String partyId = nullToEmpty2(invitation.party_id);

        ContentValues cv = new ContentValues();
        cv.put("invitation_id", nullToEmpty(invitation._id));
        cv.put("type", nullToEmpty(invitation.type));
        cv.put("group_id", groupId);
        cv.put("group_name", nullToEmpty(invitation.group_name));
        cv.put("url", nullToEmpty(invitation.url));
        cv.put("party_id", partyId);
        cv.put("party_name", nullToEmpty(invitation.party_name));
        cv.put("department_id", nullToEmpty(invitation.department_id));
        cv.put("department_name", nullToEmpty(invitation.department_name));

        if (invitation.caller != null) {
            cv.put("caller_id", nullToEmpty(invitation.caller.id));
            cv.put("caller_name", nullToEmpty(invitation.caller.name));
        }
        if (invitation.target != null) {
            cv.put("target_name", nullToEmpty(invitation.target.name));
            cv.put("target_email", nullToEmpty(invitation.target.email));
            cv.put("target_mobi_e164", nullToEmpty(invitation.target.mobi_e164));
            cv.put("target_home_addr", nullToEmpty(invitation.target.home_addr));
            cv.put("target_level", nullToEmpty(invitation.target.level));
            cv.put("target_sex", invitation.target.sex);
            cv.put("target_account_id", nullToEmpty(invitation.target.account_id));
        }

        if (invitation.photo != null) {
            cv.put("photo_pattern_name", nullToEmpty(invitation.photo.pattern_name));
            cv.put("photo_url", nullToEmpty(invitation.photo.url));
            cv.put("photo_thumb_url", nullToEmpty(invitation.photo.thumb_url));
        } else {
            cv.put("photo_pattern_name", "");
            cv.put("photo_url", "");
            cv.put("photo_thumb_url", "");
        }
        cv.put("catch_id", nullToEmpty(invitation.catch_id));
        cv.put("reg_dt", nullToEmpty(invitation.reg_dt));

        if (!isExistInvitation(invitation._id, groupId, partyId, false)) {
            return dbHelper.insert("invitation", cv, isBatch) > 0;
        } else {
            cv.remove("invitation_id");
            return updateInvitaion(cv, invitation._id, isBatch);
        }

    }

	/**
	 * With is_transaction false no transaction is opened here, so the caller's own transaction
	 * covers these writes.
	 */
	public void insertInvitations(List<Invitation> invitations, boolean is_transaction) {
		// A null list is a no-op; an empty list still opens and commits an empty transaction when
		// is_transaction is true.
		if(invitations == null) return;
		
		try {
			if(is_transaction) beginTransaction();
			
			int i, size = invitations.size();
			for(i=0; i<size; i++) {
				insertInvitation(invitations.get(i), false);
			}
			
			// Reached only when no exception left the loop; endTransaction runs in finally either
			// way.
			if(is_transaction) setTransactionSuccessful();
		} finally {
			if(is_transaction) endTransaction();
		}
	}

	public boolean insertLastChatId(String groupId, String roomId, String chatId) {
		boolean result = false;
		String internalGroupId = null;
		
		// An empty roomId writes nothing and returns false; a null chatId is stored as is.
		if(dbHelper == null || TextUtils.isEmpty(roomId)) return result;

		ContentValues cv = new ContentValues();
		cv.put("room_id", roomId);
		internalGroupId = orDefaultId(groupId);
		cv.put("group_id", internalGroupId);
		cv.put("chat_id", chatId);
		
		// Existence is checked with the raw groupId, while the stored row uses the defaulted id
		// from orDefaultId.
		if(!isExistLastChatId(groupId, roomId)) {
			// Only a positive return from insert counts as success.
			result = dbHelper.insert("last_chat_id", cv) > 0 ? true : false;
		} else { // 기존 값 업데이트
			result = updateLastChatId(groupId, roomId, chatId);
		}
		return result;
	}

	/**
	 * 최근 목록의 메뉴 진입 정보 기록
	 */
	public boolean insertLastDisplay(String groupId, String display_activity, boolean replace) {
		boolean result = false;

		if(dbHelper == null) return result;

		ContentValues cv = new ContentValues();
		cv.put("group_id", groupId);
		cv.put("display_activity", display_activity);

		result = dbHelper.insert("oicall_last_display", cv, replace) > 0 ? true : false;
		return result;
	}

	/**
	 * 연락처 정보 인서트
	 */
	public boolean insertLocalContact(Contact contact, boolean is_first, String current_update_dt, boolean replace) {
		boolean result = false;

		if(dbHelper == null || contact == null) return result;

		ContentValues cv = new ContentValues();
		cv.put("contact_id", contact._id);
		cv.put("phone_num", nullToEmpty(contact.phone_num));
		cv.put("name", nullToEmpty(contact.name));
		cv.put("type", contact.type);
		cv.put("new_flag", toInt(is_first));
		cv.put("update_dt", current_update_dt);

		if(!isExistLocalContact(contact._id, contact.phone_num)) {
			result = dbHelper.insert("local_contact", cv, replace) > 0 ? true : false;
		} else {
			// On update the stored contact_id, new_flag and update_dt are left as they were; only
			// phone_num, name and type are rewritten.
			cv.remove("contact_id");
			cv.remove("new_flag");
			cv.remove("update_dt");
			result = updateLocalContact(cv, contact._id, contact.type);
		}

		return result;
	}

	/**
	 * Null or empty input returns before any transaction is opened.
	 */
	public void insertLocalContacts(List<Contact> contacts, String current_update_dt) {
		if(contacts == null || contacts.isEmpty()) return;

		try {
			beginTransaction();

			// True only when local_contact already held rows before this batch. It is computed
			// once before the loop, so rows inserted by the batch itself don't change it.
			boolean is_first = isEmptyLocalContact()?false:true;
			for(Contact contact: contacts) {
				insertLocalContact(contact, is_first, current_update_dt, false);
			}

			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}
	
	public long insertMap(String groupId, String partyId, String articleId, _Map map, boolean replace) {
		ContentValues cv = new ContentValues();
		cv.put("group_id", groupId);
		cv.put("party_id", partyId);
		cv.put("article_id", articleId);
		cv.put("map_id", map._id);
		cv.put("center", map.center);
		cv.put("zoom", map.getZoom());
		cv.put("mapType", nullToEmpty(map.mapType));
		cv.put("address", map.address);
		cv.put("static_url", map.static_url);
		cv.put("reg_dt", nullToEmpty(map.reg_dt));
		// map must not be null. This method does not check dbHelper; insertMaps does.
		return dbHelper.insert("_map", cv, replace);
	}
	public void insertMaps(String groupId, String partyId, String articleId, List<_Map> list, boolean replace) {
		if(dbHelper == null) return;
		
		// Existing maps are deleted before the null check, so a null list still clears the maps of
		// this article.
		deleteMaps(groupId, partyId, articleId);
		
		if(list == null) return;
		
		for(_Map map : list) {
			insertMap(groupId, partyId, articleId, map, replace);
		}
	}
	
	/**
	 * 소모임 메세지
	 */
	public boolean insertMessage(Message message, boolean replace) {
		if(dbHelper == null || message == null) return false;
		
		boolean result = false;
		final String groupId = orDefaultId(message.group_id);
		// Group and party ids are normalized once and reused for the file rows, so file rows carry
		// the same ids as the message row.
		final String partyId = nullToEmpty2(message.party_id);
		
		ContentValues cv = new ContentValues();
		cv.put("message_id", nullToEmpty(message._id));
		cv.put("group_id", groupId);
		cv.put("party_id", partyId);
		cv.put("job_id", nullToEmpty(message.job_id));
		cv.put("notice_id", nullToEmpty(message.notice_id));
		cv.put("creator_id", nullToEmpty(message.creator_id));
		cv.put("category_id", nullToEmpty(message.category_id));
		cv.put("content_type", nullToEmpty(message.content_type));
		cv.put("body", nullToEmpty(message.body));
		cv.put("read", toInt(message.read));
		cv.put("reg_dt", nullToEmpty(message.reg_dt));
		cv.put("individual", toInt(message.individual));
		cv.put("deleted", toInt(message.deleted));
		
		// Without sec the sec columns are absent from cv, so an update leaves their stored values
		// untouched. The same holds for target, content and messaging in insertNotice.
		if(message.sec != null) {
			cv.put("sec_type", nullToEmpty(message.sec.type));
			cv.put("sec_pw", nullToEmpty(message.sec.pw));
		}
		
		// files clear.
		deleteMessageFiles(message._id);
		
		// Stored file rows for this message were just deleted, so the incoming list replaces them;
		// a null list leaves the message with no file rows. Files are written before, and
		// regardless of, the message row.
		if(message.files != null) {
			for(int k=0; k<message.files.size(); k++) {
				insertMessageFile(message.files.get(k), groupId, partyId, message._id);
			}
		}
		
		if(!isExistMessage(message._id, false)) {
			result = dbHelper.insert("message", cv, replace) > 0 ? true : false;
		} else {
			result = updateMessage(cv, message._id, replace);
		}
		return result;
	}

	public boolean insertMessageFile(_File file, String groupId, String partyId, String messageId) {
		if(file == null) return false;
		
		boolean result = false;
		ContentValues cv = new ContentValues();
		
		cv.put("group_id", nullToEmpty(groupId));
		cv.put("party_id", nullToEmpty(partyId));
		cv.put("message_id", nullToEmpty(messageId));
		cv.put("files_id", nullToEmpty(file._id));
		cv.put("files_name", nullToEmpty(file.name));
		cv.put("files_url", nullToEmpty(file.url));
		cv.put("files_size", file.size);
		cv.put("files_thumb_url", nullToEmpty(file.thumb_url));
		cv.put("files_reg_dt", nullToEmpty(file.reg_dt));
		
		cv.put("files_thumb_width", file.getThumbWidth());
		cv.put("files_thumb_height", file.getThumbHeight());
		cv.put("files_large_url", file.large_url);
		cv.put("files_large_size", file.large_size);
		
		result = dbHelper.insert("message_file", cv, false) > 0 ? true : false;
		return result;
	}

	/**
	 * 메세지
	 */
	public void insertMessages(String groupId, String partyId, List<Message> list, String current_update_dt, boolean is_transaction) {
		if(list == null) return;

		try {
			if(is_transaction) beginTransaction();

			int i, size = list.size();
			// Sync date is recorded only if every message in the list was written. An empty list
			// also counts as all inserted.
			boolean is_all_insert = true;
			for(i=0; i<size; i++) {
				if(!insertMessage(list.get(i), false)) is_all_insert = false;
			}

			// 모든 아이템이 인서트된 경우 sync 업데이트
			if(is_all_insert) {
				insertGroupPartySyncDate(groupId, partyId, current_update_dt, "", "", "", "", "", "", "");
			}

			if(is_transaction) setTransactionSuccessful();
		} finally {
			if(is_transaction) endTransaction();
		}
	}

	public boolean insertNotice(Notice notice, boolean replace) {
		if(dbHelper == null || notice == null) return false;
		
		boolean result = false;
		ContentValues cv = new ContentValues();
		String groupId = orDefaultId(notice.group_id);
		String partyId = nullToEmpty2(notice.party_id);
		
		cv.put("notice_id", nullToEmpty(notice._id));
		cv.put("group_id", groupId);
		cv.put("party_id", partyId);
		
		if(notice.target != null) {
			cv.put("target_departments", nullToEmpty(convertListItemToStr(notice.target.departments)));
			cv.put("target_group_user_ids", nullToEmpty(convertListItemToStr(notice.target.group_user_ids)));
		}
		cv.put("creator_id", nullToEmpty(notice.creator_id));
		cv.put("creator_name", nullToEmpty(notice.creator_name));
		cv.put("creator_photo_thumb_url", nullToEmpty(notice.creator_photo_thumb_url));
		
		if(notice.sec != null) {
			cv.put("sec_type", nullToEmpty(notice.sec.type));
			cv.put("sec_pw", nullToEmpty(notice.sec.pw));
		}
		
		cv.put("title", nullToEmpty(notice.title));
		
		if(notice.content != null) {
			cv.put("content_type", nullToEmpty(notice.content.type));
			cv.put("content_body", nullToEmpty(notice.content.body));
		}
		
		if(notice.messaging != null) {
			cv.put("messaging_id", nullToEmpty(notice.messaging._id));
			cv.put("messaging_individual", toInt(notice.messaging.individual));
		}

		// 이모티콘 저장
		cv.put("emoticon", notice.emoticon == null ? "" : notice.emoticon);

		cv.put("num_good", notice.num_good);
		cv.put("num_reply", notice.num_reply);
		cv.put("reg_dt", nullToEmpty(notice.reg_dt));
		cv.put("update_dt", nullToEmpty(notice.update_dt));
		cv.put("deleted", toInt(notice.deleted));
		cv.put("is_my_good", toInt(notice.is_my_good));
		cv.put("read", toInt(notice.read));
		cv.put("read_reply", toInt(notice.read_reply));
		cv.put("category_id", nullToEmpty(notice.category_id));
		cv.put("important_dt", nullToEmpty(notice.important_dt));
		cv.put("modify_dt", notice.modify_dt);
		cv.put("opened", toInt(notice.opened));
		cv.put("num_read", notice.num_read);
		
		// This overload never checks for an existing row, so an existing notice is only
		// overwritten when replace is true.
		result = dbHelper.insert("notices", cv, replace) > 0 ? true : false;

		// Blinded state, maps and birthday are written only when the notice row itself was
		// written.
		if(result) {
			// blinded
			if(!isExistBlinded(notice._id)) {
				// This argument is always false whatever replace is, so blinded rows are inserted
				// without replace in both insertNotice overloads.
				insertBlinded(groupId, partyId, notice._id, notice.blinded, replace ? false : replace);
			} else {
				updateBlinded(notice._id, notice.blinded);
			}

			// insertMaps
			insertMaps(groupId, partyId, notice._id, notice.maps, replace);

			// 기존 생일 데이터 삭제
			ArticleDB.getInstance().deleteBirthday(notice._id);

			// 생일 업데이트 처리
			if(notice.birthday != null) {
				ArticleDB.getInstance().insertBirthday(groupId, notice._id, notice.birthday);
			}
		}

		return result;
	}

	// local path 포함 파일읽기용 엔서트 메소드.
	public boolean insertNotice(Notice notice, boolean is_notice_view, boolean replace) {
		if(dbHelper == null || notice == null) return false;
		
		boolean result = false;
		ContentValues cv = new ContentValues();
		String groupId = orDefaultId(notice.group_id);
		String partyId = nullToEmpty2(notice.party_id);
		
		cv.put("notice_id", nullToEmpty(notice._id));
		cv.put("group_id", groupId);
		cv.put("party_id", partyId);
		
		if(notice.target != null) {
			cv.put("target_departments", nullToEmpty(convertListItemToStr(notice.target.departments)));
			cv.put("target_group_user_ids", nullToEmpty(convertListItemToStr(notice.target.group_user_ids)));
		}
		cv.put("creator_id", nullToEmpty(notice.creator_id));
		cv.put("creator_name", nullToEmpty(notice.creator_name));
		cv.put("creator_photo_thumb_url", nullToEmpty(notice.creator_photo_thumb_url));
		
		if(notice.sec != null) {
			cv.put("sec_type", nullToEmpty(notice.sec.type));
			cv.put("sec_pw", nullToEmpty(notice.sec.pw));
		}
		
		cv.put("title", nullToEmpty(notice.title));
		
		if(notice.content != null) {
			cv.put("content_type", nullToEmpty(notice.content.type));
			cv.put("content_body", nullToEmpty(notice.content.body));
		}
		
		if(notice.messaging != null) {
			cv.put("messaging_id", nullToEmpty(notice.messaging._id));
			cv.put("messaging_individual", toInt(notice.messaging.individual));
		}

		Map<String, String> map = null;
		String localPath;
		// 읽던 파일 local path 리더
		if(notice.files != null) {
			map = getArticleFileLocalPaths("notices_file", notice._id);
		}

		// files clear.
		deleteNoticeFiles(groupId, partyId, notice._id);
		
		if(notice.files != null) {
			for(int i=0; i<notice.files.size(); i++) {
				_File file = notice.files.get(i);
				if(file == null) continue;
				
				String fileId = file.getId();
				localPath = "";
				// A file id with no stored path gets an empty local path.
				if(map != null && !map.isEmpty() && map.containsKey(fileId)) {
					localPath = map.get(fileId);
				}
				insertNoticeFile(file, groupId, partyId, notice._id, localPath);
			}
		}

		// 이모티콘 저장
		cv.put("emoticon", notice.emoticon == null ? "" : notice.emoticon);

		cv.put("num_good", notice.num_good);
		cv.put("num_reply", notice.num_reply);
		cv.put("reg_dt", nullToEmpty(notice.reg_dt));
		cv.put("update_dt", nullToEmpty(notice.update_dt));
		cv.put("deleted", toInt(notice.deleted));
		cv.put("is_my_good", toInt(notice.is_my_good));
		cv.put("read", toInt(notice.read));
		cv.put("read_reply", toInt(notice.read_reply));
		cv.put("category_id", nullToEmpty(notice.category_id));
		cv.put("important_dt", nullToEmpty(notice.important_dt));
		cv.put("modify_dt", notice.modify_dt);
		cv.put("opened", toInt(notice.opened));
		cv.put("num_read", notice.num_read);

		// When is_notice_view is true the row is always inserted, without the existence check, so
		// whether an existing notice is overwritten depends only on replace.
		if(is_notice_view) {
			result = dbHelper.insert("notices", cv, replace) > 0 ? true : false;
		} else if(isExistNotice(groupId, partyId, notice._id, false)) {
			result = updateNotice(cv, groupId, partyId, notice._id, replace);
		} else {
			result = dbHelper.insert("notices", cv, replace) > 0 ? true : false;
		}
		
		if(result) {
			// blinded
			if(!isExistBlinded(notice._id)) {
				insertBlinded(groupId, partyId, notice._id, notice.blinded, replace ? false : replace);
			} else {
				updateBlinded(notice._id, notice.blinded);
			}

			// insertMaps
			insertMaps(groupId, partyId, notice._id, notice.maps, replace ? false : replace);

			// 기존 생일 데이터 삭제
			ArticleDB.getInstance().deleteBirthday(notice._id);

			// 생일 업데이트 처리
			if(notice.birthday != null) {
				ArticleDB.getInstance().insertBirthday(groupId, notice._id, notice.birthday);
			}
		}
		
		return result;
	}

	/**
	 * 소식, 가십방 댓글 insert
	 */
	public boolean insertNoticeComment(Comment comment, String groupId, String partyId, String noticeId, String noticeReplyId, String commentId) {
		if(comment == null) return false;
		
		boolean result = false;
		
		String internalGroupId = orDefaultId(groupId);
		String internalPartyId = nullToEmpty2(partyId);
		
		ContentValues cv = new ContentValues();
		cv.put("notice_id", nullToEmpty(noticeId));
		cv.put("notice_reply_id", nullToEmpty(noticeReplyId));
		cv.put("notice_comment_id", nullToEmpty(comment._id));  // 여기도 덧글 id 저장해야함.
		cv.put("group_id", internalGroupId);
		cv.put("party_id", internalPartyId);
		cv.put("creator_id", nullToEmpty(comment.creator_id));
		cv.put("creator_name", nullToEmpty(comment.creator_name));
		cv.put("creator_photo_thumb_url", nullToEmpty(comment.creator_photo_thumb_url));
		
		if(comment.blinded != null) {
			cv.put("blinded_who", nullToEmpty(comment.blinded.who));
			cv.put("blinded_account_id", nullToEmpty(comment.blinded.account_id));
			cv.put("blinded_memo", nullToEmpty(comment.blinded.memo));
			cv.put("blinded_dt", nullToEmpty(comment.blinded.dt));
		}
		cv.put("emoticon", nullToEmpty(comment.emoticon));
		
		cv.put("text", nullToEmpty(comment.text));
		
		if(comment.files != null) {
			for(int k=0; k<comment.files.size(); k++) {
				insertNoticeReplyCommentFile(comment.files.get(k), internalGroupId, internalPartyId, noticeId, nullToEmpty(noticeReplyId), nullToEmpty(commentId));
			}
		}
		
		cv.put("reg_dt", nullToEmpty(comment.reg_dt));
		cv.put("update_dt", nullToEmpty(comment.update_dt));
		cv.put("deleted", toInt(comment.deleted));
		
		// A comment is matched by reply id and comment id; a match is updated in place instead of
		// inserted.
		if(!isExistNoticeReplyComment(noticeReplyId, comment._id)) {
			result = dbHelper.insert("notice_comment", cv, false) > 0 ? true : false;
		} else {
			result = updateNoticeReplyComment(cv, noticeReplyId, comment._id, false);
		}
		
		return result;
	}

	public boolean insertNoticeFile(_File file, String groupId, String partyId, String noticeId, String localPath) {
		if(file == null) return false;
		
		boolean result = false;
		
		ContentValues cv = new ContentValues();
		
		// Group and party ids are normalized here as in insertNotice, so file rows match the
		// notice row.
		cv.put("group_id", orDefaultId(groupId));
		cv.put("party_id", nullToEmpty2(partyId));
		cv.put("notice_id", nullToEmpty(noticeId));
		cv.put("files_id", nullToEmpty(file.getId()));
		cv.put("files_name", nullToEmpty(file.name));
		cv.put("files_url", nullToEmpty(file.url));
		cv.put("files_size", file.size);
		cv.put("files_md5", nullToEmpty(file.md5));
		cv.put("files_thumb_url", nullToEmpty(file.thumb_url));
		cv.put("files_reg_dt", nullToEmpty(file.reg_dt));
		
		cv.put("files_width", file.getWidth());
		cv.put("files_height", file.getHeight());
		cv.put("files_thumb_width", file.getThumbWidth());
		cv.put("files_thumb_height", file.getThumbHeight());
		cv.put("files_large_url", file.large_url);
		cv.put("files_large_size", file.large_size);
		cv.put("files_local_path", localPath);
		
		result = dbHelper.insert("notices_file", cv, false) > 0 ? true : false;
		return result;
	}

	public boolean insertNoticeGood(String groupId, String partyId, String noticeId, String goodId, String goodEmoticon, boolean replace) {
		boolean result = false;
		// An empty goodId writes nothing and returns false.
		if(dbHelper == null || TextUtils.isEmpty(goodId)) return result;
		
		ContentValues cv = new ContentValues();
		cv.put("group_id", orDefaultId(groupId));
		cv.put("party_id", nullToEmpty2(partyId));
		cv.put("notice_id", nullToEmpty(noticeId));
		cv.put("good_id", nullToEmpty(goodId));
		cv.put("good_emoticon", nullToEmpty(goodEmoticon));

		result = dbHelper.insert("notices_good", cv, replace) > 0 ? true : false;
		
		return result;
	}

	public boolean insertNoticeGood(_Good good, String groupId, String partyId, String noticeId, boolean replace) {
		boolean result = false;
		if(dbHelper == null || good == null) return result;
		
		ContentValues cv = new ContentValues();
		cv.put("group_id", orDefaultId(groupId));
		cv.put("party_id", nullToEmpty2(partyId));
		cv.put("notice_id", nullToEmpty(noticeId));
		cv.put("good_id", nullToEmpty(good.id));
		cv.put("good_emoticon", nullToEmpty(good.emoticon));

		result = dbHelper.insert("notices_good", cv, replace) > 0 ? true : false;
		
		return result;
	}

	public void insertNoticeGoods(List<_Good> list, String groupId, String partyId, String noticeId, boolean replace) {
		
		// All goods for the notice are deleted first, so a null or empty list leaves none stored.
		deleteNoticeGoodAll(groupId, partyId, noticeId);
		
		if(list == null || list.isEmpty()) return;
		
		for(_Good good : list) {
			// Goods with an empty id are skipped rather than stored.
			if(isEmptyString(good.id)) continue;
			insertNoticeGood(good, groupId, partyId, noticeId, replace);
		}
	}

	/**
	 * 소식, 가십방 답글
	 */
	public void insertNoticeReply(List<NoticeReply> list, boolean is_transaction) {
		// A null list is a no-op; each reply is written with replace false.
		if(list == null) return;

		try {
			if(is_transaction) beginTransaction();

			int i, size = list.size();
			for(i=0; i<size; i++) {
				insertNoticeReply(list.get(i), false);
			}

			if(is_transaction) setTransactionSuccessful();
		} finally {
			if(is_transaction) endTransaction();
		}
	}

	public boolean insertNoticeReply(NoticeReply noticeReply, boolean replace) {
		if(dbHelper == null || noticeReply == null) return false;
		
		boolean result = false;
		String groupId = orDefaultId(noticeReply.group_id);
		String partyId = nullToEmpty2(noticeReply.party_id);
		
		ContentValues cv = new ContentValues();
		cv.put("notice_reply_id", nullToEmpty(noticeReply._id));
		cv.put("group_id", groupId);
		cv.put("party_id", partyId);
		cv.put("notice_id", nullToEmpty(noticeReply.notice_id));
		cv.put("text", nullToEmpty(noticeReply.text));
		cv.put("creator_id", nullToEmpty(noticeReply.creator_id));
		cv.put("creator_name", nullToEmpty(noticeReply.creator_name));
		cv.put("creator_photo_thumb_url", nullToEmpty(noticeReply.creator_photo_thumb_url));
		
		if(noticeReply.comments != null) {
			for(int i=0; i<noticeReply.comments.size(); i++) {
				Comment comment = noticeReply.comments.get(i);
				insertNoticeComment(comment, groupId, partyId, noticeReply.notice_id, nullToEmpty(noticeReply._id), nullToEmpty(comment._id));
			}
		}
		
		if(noticeReply.files != null) {
			for(int i=0; i<noticeReply.files.size(); i++) {
				insertNoticeReplyFile(noticeReply.files.get(i), groupId, partyId, nullToEmpty(noticeReply.notice_id), nullToEmpty(noticeReply._id));
			}
		}
		
		// map
		_Map _map = new _Map();
		// These map and good columns are filled from newly constructed objects, not from
		// noticeReply.
		cv.put("maps_id", nullToEmpty(_map._id));
		cv.put("maps_center", nullToEmpty(_map.center));
		cv.put("maps_zoom", _map.getZoom());
		cv.put("maps_mapType", nullToEmpty(_map.mapType));
		cv.put("maps_reg_dt", nullToEmpty(_map.reg_dt));
		
		// good
		_Good _good = new _Good();
		cv.put("good_id", nullToEmpty(_good.id));
		cv.put("good_emoticon", nullToEmpty(_good.emoticon));
		
		cv.put("reg_dt", nullToEmpty(noticeReply.reg_dt));
		cv.put("update_dt", nullToEmpty(noticeReply.update_dt));
		cv.put("deleted", toInt(noticeReply.deleted));
		cv.put("emoticon", nullToEmpty(noticeReply.emoticon));
		
		// Existence is checked by notice id and reply id, but the update is keyed by group, party
		// and reply id.
		if(!isExistNoticeReply(noticeReply.notice_id, noticeReply._id)) {
			result = dbHelper.insert("notice_reply", cv, replace) > 0 ? true : false;
		} else {
			result = updateNoticeReply(cv, groupId, partyId, noticeReply._id, replace);
		}
		return result;
	}

	public boolean insertNoticeReplyCommentFile(_File file, String groupId, String partyId, String noticeId, String noticeReplyId, String commentId) {
		if(file == null) return false;
		
		boolean result = false;
		
		ContentValues cv = new ContentValues();
		String internalGroupId = orDefaultId(groupId);
		String internalPartyId = nullToEmpty2(partyId);
		
		cv.put("group_id", internalGroupId);
		cv.put("party_id", internalPartyId);
		cv.put("notice_id", noticeId);
		cv.put("notice_reply_id", nullToEmpty(noticeReplyId));
		cv.put("notice_comment_id", nullToEmpty(commentId));
		cv.put("files_id", nullToEmpty(file._id));
		cv.put("files_name", nullToEmpty(file.name));
		cv.put("files_url", nullToEmpty(file.url));
		cv.put("files_size", file.size);
		cv.put("files_md5", nullToEmpty(file.md5));
		cv.put("files_thumb_url", nullToEmpty(file.thumb_url));
		cv.put("files_reg_dt", nullToEmpty(file.reg_dt));
		
		cv.put("files_width", file.getWidth());
		cv.put("files_height", file.getHeight());
		cv.put("files_thumb_width", file.getThumbWidth());
		cv.put("files_thumb_height", file.getThumbHeight());
		cv.put("files_large_url", file.large_url);
		cv.put("files_large_size", file.large_size);
		
		// Existence is checked by reply id and comment id, not by file id.
		if(!isExistNoticeReplyCommentFile(noticeReplyId, commentId)) {
			result = dbHelper.insert("notice_comment_file", cv, false) > 0 ? true : false;
		} else {
			result = updateNoticeReplyCommnetFile(cv, internalGroupId, internalPartyId, noticeReplyId, false);
		}
		
		return result;
	}

    /**
     * Returns false for a null file. Returns true when a new row id above 0 comes back or when the
     * update reports success.
     */
    public boolean insertNoticeReplyFile(_File noticeFile, String groupId, String partyId, String noticeId, String replyId) {
        boolean result = false;

        if (noticeFile == null) {
            return result;
        }

        ContentValues values = new ContentValues();

        // Group and party ids are normalized once here. The same values are then used both as
        // column values and as the update key.
        groupId = orDefaultId(groupId);
        partyId = nullToEmpty2(partyId);

        values.put("group_id", groupId);
        values.put("party_id", partyId);
        values.put("notice_id", nullToEmpty(noticeId));
        values.put("notice_reply_id", nullToEmpty(replyId));
        // 파일 부분
        values.put("files_id", nullToEmpty(noticeFile._id));
        values.put("files_name", nullToEmpty(noticeFile.name));
        values.put("files_url", nullToEmpty(noticeFile.url));
        values.put("files_size", noticeFile.size);
        values.put("files_md5", nullToEmpty(noticeFile.md5));
        values.put("files_thumb_url", nullToEmpty(noticeFile.thumb_url));
        values.put("files_reg_dt", nullToEmpty(noticeFile.reg_dt));
        values.put("files_width", noticeFile.getWidth());
        values.put("files_height", noticeFile.getHeight());
        values.put("files_thumb_width", noticeFile.getThumbWidth());
        values.put("files_thumb_height", noticeFile.getThumbHeight());
        values.put("files_large_url", noticeFile.large_url);
        values.put("files_large_size", noticeFile.large_size);

        // 이미 있으면 업데이트.
        if (!isExistNoticeReplyFile(noticeId, replyId)) {
            long insertID = dbHelper.insert("notices_reply_file", values, false);
            if (insertID > 0) {
                result = true;
            }
        } else {
            // An existing reply file is updated in place rather than inserted again. The update
            // receives the normalized groupId and partyId, so they match the values written into
            // the row.
            result = updateNoticeReplyFile(values, groupId, partyId, replyId, false);
        }

        return result;
    }

    // 전달 받은 리스트 형태로 저장한다.
    public void insertNotices(String groupId, String partyId, List<Notice> notices, String notice_sync_dt, boolean isUseTransaction) {
        if (notices == null) {
            return;
        }

        try {
            if(isUseTransaction) {
                beginTransaction();
            }

            // This must be read before the loop, because insertGroupPartySyncDate below overwrites
            // the stored date. An empty stored date marks the first sync, and every insertNotice
            // in this batch receives that same flag.
            boolean isFirstFlag = TextUtils.isEmpty(getGroupPartySyncDate(groupId, partyId, "notice_sync_dt")) ? true : false;

            int listSize = notices.size();
            boolean isSuccessProcess = true;
            for (int i = 0; i < listSize; i++) {
                Notice notice = notices.get(i);
                if (notice != null) {
                    // deleted 처리.
                    if (!notice.deleted) {
                        // Each notice is written with isUseTransaction false so that it joins the
                        // transaction opened above.
                        if(!insertNotice(notices.get(i), isFirstFlag, false)){
                            isSuccessProcess = false;
                        }
                    }else{
                        // A notice marked deleted is removed locally instead of stored. Its delete
                        // result does not affect isSuccessProcess.
                        deleteNotice(groupId, partyId, notice._id);
                    }

                }
            }

            // 싱크타임 업데이트.
            if (isSuccessProcess) {
                // The sync date only moves forward when every non-deleted notice was inserted. If
                // one insertNotice fails, notice_sync_dt keeps its old value. Null entries and
                // deletions never clear the flag.
                insertGroupPartySyncDate(groupId, partyId, notice_sync_dt, "","","","","","","");
            }

            if(isUseTransaction) {
                // setTransactionSuccessful is reached even when isSuccessProcess is false. The
                // rows that did succeed are committed; only the sync date is held back.
                setTransactionSuccessful();
            }
        }finally {
            // The transaction is ended in finally, so it is closed even when an insert throws.
            if(isUseTransaction) {
                endTransaction();
            }
        }

    }

    /**
     * oicall 로그 하나를 저장하거나, 이미 있으면 업데이트 한다.
     */
    public boolean insertOicallLog(String groupId, OicallLog oicallLog, boolean isUseTransaction) {
        // Upserts one log: the row is inserted if no row for this group and log id exists, and
        // updated otherwise.
        boolean result = false;
        if (dbHelper == null) {
            return result;
        }

        if (oicallLog == null) {
            return result;
        }

        ContentValues values = new ContentValues();
        values.put("group_id", orDefaultId(groupId));
        values.put("oicall_log_id", nullToEmpty(oicallLog._id));
        values.put("oicall_log_tran_id", nullToEmpty(oicallLog.tran_id));
        values.put("oicall_log_target_id", nullToEmpty(oicallLog.target_id));
        values.put("oicall_log_call_type", oicallLog.call_type);

        // Each nested part is optional. When it is null, its columns are not put at all, so an
        // update keeps the values already stored for them.
        if (oicallLog.caller != null) {
            values.put("oicall_log_caller_account_id", nullToEmpty(oicallLog.caller.account_id));
            values.put("oicall_log_caller_name", nullToEmpty(oicallLog.caller.name));
        }

        if (oicallLog.delegator != null) {
            values.put("oicall_log_delegator_name", nullToEmpty(oicallLog.delegator.name));
            values.put("oicall_log_delegator_phone_e164", nullToEmpty(oicallLog.delegator.phone_e164));
        }

        if (oicallLog.receiver != null) {
            values.put("oicall_log_receiver_account_id", nullToEmpty(oicallLog.receiver.account_id));
            values.put("oicall_log_receiver_name", nullToEmpty(oicallLog.receiver.name));
            values.put("oicall_log_receiver_phone_e164", nullToEmpty(oicallLog.receiver.phone_e164));
        }

        if (oicallLog.req != null) {
            values.put("oicall_log_req_time_out_type", oicallLog.req.time_out_type);
            values.put("oicall_log_req_time_out_sec", oicallLog.req.time_out_sec);
        }

        if (oicallLog.req_result != null) {
            values.put("oicall_log_req_result_code", nullToEmpty(oicallLog.req_result.code));
        }

        if (oicallLog.call_result != null) {
            values.put("oicall_log_call_result_state", nullToEmpty(oicallLog.call_result.state));
            values.put("oicall_log_call_result_start_dt", nullToEmpty(oicallLog.call_result.start_dt));

            if (oicallLog.call_result.caller != null) {
                values.put("oicall_log_call_result_caller_code", nullToEmpty(oicallLog.call_result.caller.code));
                values.put("oicall_log_call_result_caller_call_time_sec", oicallLog.call_result.caller.call_time_sec);
                values.put("oicall_log_call_result_caller_use_time_sec", oicallLog.call_result.caller.use_time_sec);
            }
            if (oicallLog.call_result.receiver != null) {
                values.put("oicall_log_call_result_receiver_code", nullToEmpty(oicallLog.call_result.receiver.code));
                values.put("oicall_log_call_result_receiver_call_time_sec", oicallLog.call_result.receiver.call_time_sec);
                values.put("oicall_log_call_result_receiver_use_time_sec", oicallLog.call_result.receiver.use_time_sec);
            }

        }

        values.put("oicall_log_reg_dt", nullToEmpty(oicallLog.reg_dt));
        values.put("oicall_log_view_time_sec", oicallLog.view_time_sec);

        // 이미 있으면 업데이트.
        if (!isExistOicallLog(groupId, oicallLog._id)) {
            long insertID = dbHelper.insert("group_oicall_log", values, isUseTransaction);
            if (insertID > 0) {
                result = true;
            }
        } else {// 업데이트..
            // The row is located by group id and log id, so group_id is dropped from the values
            // and the key column is left unchanged.
            values.remove("group_id");

            result = updateOicallLog(values, groupId, oicallLog._id, isUseTransaction);
        }

        return result;
    }

    /**
     * 전달된 데이터 리스트를 모두 DB에 저장합니다.
     */
    public void insertOicallLogs(String groupId, List<OicallLog> oicallLogs, boolean isUseTransaction) {
        if (oicallLogs == null) {
            return;
        }

        try {
            if(isUseTransaction) {
                beginTransaction();
            }

            for (OicallLog log : oicallLogs) {
                // Per-log results are ignored. One failed log does not stop the rest or roll back
                // the batch.
                insertOicallLog(groupId, log, false);
            }

            if(isUseTransaction) {
                setTransactionSuccessful();
            }
        }finally {
            if(isUseTransaction) {
                endTransaction();
            }
        }

    }

    /**
     * oicall 모드를 DB에 저장 한다.
     */
    public boolean insertOicallMode(int phoneModel, boolean isUseTransaction) {
        boolean result = false;
        if (dbHelper == null) {
            return result;
        }

        ContentValues values = new ContentValues();
        values.put("oicall_mode", phoneModel);

        // This always inserts a new row; nothing checks for an existing mode row first.
        long insertID = dbHelper.insert("oicall_mode", values, isUseTransaction);
        if (insertID > 0) {
            result = true;
        }

        return result;
    }

    public boolean insertOicallRegCheck(String accountId) {
        boolean result = false;
        if (dbHelper == null || accountId == null) {
            return result;
        }

        ContentValues values = new ContentValues();
        // The account id is stored in the group_id column of oicall_reg_phone. A null accountId
        // returns false before anything is written.
        values.put("group_id", orDefaultId(accountId));

        if (!isExistOiCallRegCheck(accountId)) {
            long insertID = dbHelper.insert("oicall_reg_phone", values);
            if (insertID > 0) {
                result = true;
            }
        } else {
            // 업데이트.
            result = updateOicallRegCheck(values, accountId);
        }

        return result;
    }

    public void insertOidriver(String accountId, Oidriver oidriver, boolean isUseTransaction) {
        // This is delete-then-insert, so an account keeps at most one oidriver row. The delete
        // runs before the dbHelper check.
        deleteOidriver(accountId);

        if (dbHelper == null) {
            return;
        }

        ContentValues values = oidriverToValues(accountId, oidriver);

        long insertID = dbHelper.insert("oidriver", values, isUseTransaction);
        if (insertID > 0) {
            // Phones are only written when the driver row was inserted. A failed driver insert
            // therefore leaves the account with no driver and no phones.
            insertOidriverPhones(accountId, oidriver.driver_phone, isUseTransaction);
        }
    }

    public boolean insertOidriverArea(OidriverArea oidriver_area, boolean isUseTransaction) {
        boolean result;

        // The whole table is cleared first. Passing null just empties the table and returns the
        // result of that delete.
        result = deleteOidriverArea();

        if (oidriver_area == null) {
            return result;
        }

        if (dbHelper == null) {
            return false;
        }

        ContentValues values = oidriverAreaToValues(oidriver_area);

        long insertID = dbHelper.insert("oidriver_area", values, isUseTransaction);
        result = insertID > 0;

        return result;
    }

    public boolean insertOidriverCallLog(OidriverCallLog log, boolean isUseTransaction) {
        boolean result = false;

        if (dbHelper == null) {
            return result;
        }

        ContentValues values = toCallLogValues(log);

        // 없으면 저장, 있으면 업데이트.
        if (!isExistOidriverCallLog(log.conf_slip)) {
            long insertID = dbHelper.insert("oidriver_call_log", values);
            if (insertID > 0) {
                result = true;
            }
        } else {// 업데이트.
            int resultCount = dbHelper.update("oidriver_call_log", values, "conf_slip = ? ", new String[] { log.conf_slip });
            if (resultCount > 0) {
                result = true;
            }
        }

        return result;
    }

    public void insertOidriverCallLogs(List<OidriverCallLog> logs) {
        try {
            // This always opens its own transaction, and each log is written with isUseTransaction
            // false so the logs all join it.
            beginTransaction();

            for (OidriverCallLog log : logs) {
                insertOidriverCallLog(log, false);
            }

            setTransactionSuccessful();
        }finally {
            endTransaction();
        }


    }

    public boolean insertOidriverCaller(OidriverCaller caller, boolean isUseTransaction) {
        // This is delete-then-insert by caller id, so at most one oidriver_caller row exists per
        // id. The delete runs even when dbHelper is null.
        deleteOidriverCaller(caller._id);

        ContentValues values = callerToValues(caller);

        if (dbHelper == null) {
            return false;
        }

        long insertedId = dbHelper.insert("oidriver_caller", values, isUseTransaction);

        return insertedId > 0;
    }

    public boolean insertOidriverLastStart(String accountId, Start start) {
        // There is one last-start row per account: the old one is deleted before the new one is
        // inserted.
        deleteOidriverLastStart(accountId);

        ContentValues contentValues = startToValues(start);
        contentValues.put("account_id", accountId);

        if (dbHelper == null) {
            return false;
        }

        long insertedId = dbHelper.insert("oidriver_last_start", contentValues);

        return insertedId > 0;
    }

    public long insertOidriverPhone(ContentValues MyPhotoValues, boolean isUseTransaction) {
        return dbHelper.insert("oidriver_phone", MyPhotoValues, isUseTransaction);
    }

    public void insertOidriverPhones(String accountId, List<DriverPhone> driver_phones, boolean isUseTransaction) {
        // A null or empty list writes nothing. The row ids returned for individual phones are not
        // checked.
        if (driver_phones != null && !driver_phones.isEmpty()) {
            for (DriverPhone driver_phone : driver_phones) {
                ContentValues values = driverPhoneToValues(accountId, driver_phone);
                insertOidriverPhone(values, isUseTransaction);
            }
        }
    }

    public boolean insertOiphoneContactFavorite(String phoneNumber, boolean isUseTransaction) {
        boolean result = false;
        if (dbHelper == null || phoneNumber == null) {
            return result;
        }

        ContentValues values = new ContentValues();
        values.put("phone_number ", nullToEmpty(phoneNumber));

        // 이미 받은 OiphoneContactFavorite 이면 업데이트 함.
        if (!isExistOiphoneContactFavorite(phoneNumber, false)) {
            long insertID = dbHelper.insert("oiphone_contact_favorite", values, isUseTransaction);
            if (insertID > 0) {
                result = true;
            }
        } else {
            result = updateOiphoneContactFavorite(values, phoneNumber, isUseTransaction);
        }

        return result;
    }

    public boolean insertParty(Party party, boolean isUseTransaction) {
        boolean result = false;

        if (dbHelper == null) {
            return result;
        }

        if (party == null) {
            return result;
        }

        ContentValues values = new ContentValues();

        values.put("party_id", nullToEmpty(party._id));
        values.put("group_id", orDefaultId(party.group_id));
        values.put("type", nullToEmpty(party.type));
        values.put("creator_id", nullToEmpty(party.creator_id));

        // Names are trimmed before storage, so a value such as "  A " is stored as "A".
        values.put("name", nullToEmpty(party.name).trim());
        values.put("lower_name", nullToEmpty(party.lower_name).trim());

        // When photo is null, none of the photo columns are put, so an update keeps the photo that
        // is already stored.
        if (party.photo != null) {
            values.put("photo_pattern_name", nullToEmpty(party.photo.pattern_name));

            // With an empty url, the width and height are written as 0. This way an update also
            // clears the dimensions left by an earlier photo.
            if (!isEmptyString(nullToEmpty(party.photo.url))) {
                values.put("photo_url", nullToEmpty(party.photo.url));
                values.put("photo_width", party.photo.getWidth());
                values.put("photo_height", party.photo.getHeight());
            } else {
                values.put("photo_url", "");
                values.put("photo_width", 0);
                values.put("photo_height", 0);
            }

            if (!isEmptyString(nullToEmpty(party.photo.thumb_url))) {
                values.put("photo_thumb_url", nullToEmpty(party.photo.thumb_url));
                values.put("photo_thumb_width", party.photo.getThumbWidth());
                values.put("photo_thumb_height", party.photo.getThumbHeight());
            } else {
                values.put("photo_thumb_url", "");
                values.put("photo_thumb_width", 0);
                values.put("photo_thumb_height", 0);
            }

            // 큰 이미지..
            if (!isEmptyString(party.photo.large_url)) {
                values.put("photo_large_url", nullToEmpty(party.photo.large_url));
                values.put("photo_large_size", party.photo.getLargeSize());
            } else {
                values.put("photo_large_url", "");
                values.put("photo_large_size", 0);
            }

        }
        values.put("_desc", party.desc);
        values.put("isPrivate", toInt(party.isPrivate));

        if (party.subscription != null) {
            values.put("expiration_dt", nullToEmpty(party.subscription.expiration_dt));

            if (party.subscription.ex_report != null) {
                values.put("ex_report_d30", party.subscription.ex_report.d30);
                values.put("ex_report_d15", party.subscription.ex_report.d15);
                values.put("ex_report_d7", party.subscription.ex_report.d7);
                values.put("ex_report_d1", party.subscription.ex_report.d1);
                values.put("ex_report_d0", party.subscription.ex_report.d0);
            }
        }

        // party_user_id is only written when present, so an update with a null id keeps the stored
        // one.
        if (party.party_user_id != null) {
            values.put("party_user_id", nullToEmpty(party.party_user_id));
        }

        if (party.party_user != null) {
            values.put("party_user_user_id", nullToEmpty(party.party_user._id));
            values.put("party_user_name", nullToEmpty(party.party_user.name));
            values.put("party_user_party_id", nullToEmpty(party.party_user.party_id));
            values.put("party_user_admin", toInt(party.party_user.admin));

            if (party.party_user.do_not_push != null) {
                values.put("party_user_do_not_push_notice", toInt(party.party_user.do_not_push.notice));
                values.put("party_user_do_not_push_schedule", toInt(party.party_user.do_not_push.schedule));
                values.put("party_user_do_not_push_timeline", toInt(party.party_user.do_not_push.timeline));
            }
        }

        values.put("reg_state", party.reg_state);
        values.put("reg_dt", nullToEmpty(party.reg_dt));
        values.put("update_dt", nullToEmpty(party.update_dt));
        values.put("deleted_party_dt", nullToEmpty(party.deleted_party_dt));
        values.put("admin", toInt(party.admin));

        // 이미 받은 party 데이터면 업데이트 함.
        if (!isExistParty(party._id, party.group_id, false)) {
            long insertID = dbHelper.insert("party", values, isUseTransaction);
            if (insertID > 0) {
                result = true;
            }

        } else {// 업데이트.
            // The row is matched by party id, so the key columns are dropped and the existing row
            // keeps them.
            values.remove("party_id");
            values.remove("group_id");

            // 해당 파티 업데이트 함..
            result = updateParty(values, party._id, isUseTransaction);
        }

        return result;
    }

    public boolean insertPartyNews(Board board, String boardType, boolean isUseTransaction) {
        boolean result = false;
        if (dbHelper == null) {
            return result;
        }

        if (board == null) {
            return result;
        }
        String groupId = orDefaultId(board.group_id);
        String partyId = nullToEmpty2(board.party_id);

        ContentValues values = new ContentValues();
        values.put("article_id", nullToEmpty(board._id));
        values.put("group_id", groupId);
        values.put("party_id", partyId);
        values.put("creator_id", nullToEmpty(board.creator_id));
        values.put("creator_name", nullToEmpty(board.creator_name));
        values.put("creator_photo_thumb_url", nullToEmpty(board.creator_photo_thumb_url));
        values.put("title", nullToEmpty(board.title));
        values.put("emoticon", nullToEmpty(board.emoticon));
        values.put("content_type", nullToEmpty(board.content.type));
        values.put("content_body", nullToEmpty(board.content.body));
        values.put("read", toInt(board.read));
        values.put("opened", toInt(board.opened));
        values.put("num_good", board.num_good);
        values.put("num_reply", board.num_reply);
        values.put("reg_dt", nullToEmpty(board.reg_dt));
        values.put("update_dt", nullToEmpty(board.update_dt));
        values.put("deleted", nullToEmpty(board.content.body));
        values.put("important_dt", nullToEmpty(board.important_dt));

        // 게시물 종류별 컬럼.
        if (board instanceof Notice) {
            values.put("category_id", nullToEmpty(((Notice) board).category_id));
        } else if (board instanceof Timeline) {
            values.put("board_id", nullToEmpty(((Timeline) board).board_id));
        } else if (board instanceof Schedule) {
            Schedule schedule = ((Schedule) board);

            values.put("schedule_allday", toInt(schedule.allday));
            values.put("schedule_type", nullToEmpty(schedule.type));
            values.put("schedule_isprivate", toInt(schedule.isPrivate));
            values.put("schedule_start_dt", nullToEmpty(schedule.start_dt));
            values.put("schedule_end_dt", nullToEmpty(schedule.end_dt));
        }

        if (board.sec != null) {
            values.put("sec_type", nullToEmpty(board.sec.type));
            values.put("sec_pw", nullToEmpty(board.sec.pw));
        }

        values.put("board_type", boardType);

        // Existence is checked with the normalized group and party ids together with the board id.
        if (!isExistPartyNews(groupId, partyId, board._id, false)) {
            long insertID = dbHelper.insert("party_news", values, isUseTransaction);
            if (insertID > 0) {
                result = true;
            }
        } else {
            // On update the owner, the location and board_type are kept from the existing row.
            // Only the content and state columns change.
            values.remove("group_id");
            values.remove("party_id");
            values.remove("creator_id");
            values.remove("board_type");

            // An update always passes false for the transaction flag, while an insert respects
            // isUseTransaction.
            result = updatePartyNews(values, groupId, partyId, board._id, false);

        }

        return result;
    }

    public void insertPartyNewsMulti(List<Notice> noticeList, List<Schedule> scheduleList, List<Timeline> timelineList, String groupId, String partyId) {
        try {
            // 트랜잭션 시작.
            beginTransaction();

            for (Notice notice : noticeList) {
                if (!notice.deleted) {
                    insertPartyNews(notice, "noti", false);
                } else {
                    // Deletions use the given groupId together with the item's own party_id, not
                    // the partyId argument.
                    deletePartyNews(groupId, notice.party_id, notice._id);
                }
            }

            for (Schedule schedule : scheduleList) {
                if (!schedule.deleted) {
                    insertPartyNews(schedule, "schedule", false);
                } else {
                    deletePartyNews(groupId, schedule.party_id, schedule._id);
                }
            }

            for (Timeline timeline : timelineList) {
                if (!timeline.deleted) {
                    insertPartyNews(timeline, "timeline", false);
                } else {
                    deletePartyNews(groupId, timeline.party_id, timeline._id);
                }
            }

            // 싱크타임 업데이트.
            insertGroupPartyNewsSyncDt(groupId, partyId, false);

            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Upserts one party user, keyed by user id, group id and party id.
     */
    public boolean insertPartyUser(PartyUser item, boolean isUseTransaction) {
        boolean result = false;
        if (dbHelper == null) {
            return result;
        }

        if (item == null) {
            return result;
        }
        String groupId = orDefaultId(item.group_id);
        String partyId = nullToEmpty2(item.party_id);

        ContentValues values = new ContentValues();

        values.put("party_user_id", nullToEmpty(item._id));
        values.put("group_id", groupId);
        values.put("party_id", partyId);
        values.put("account_id", nullToEmpty(item.account_id));
        values.put("email", nullToEmpty(item.email));
        values.put("name", nullToEmpty(item.name));
        values.put("lower_name", nullToEmpty(item.lower_name));

        values.put("mobi_phone", nullToEmpty(item.mobi_phone));

        values.put("mobi_e164", nullToEmpty(item.mobi_e164));

        if (item.home != null) {
            values.put("home_post_code", nullToEmpty(item.home.post_code));
            values.put("home_addr", nullToEmpty(item.home.addr));
        }

        if (item.birthday != null) {
            values.put("birthday_luna", toInt(item.birthday.luna));
            values.put("birthday_year", nullToEmpty(item.birthday.year));
            values.put("birthday_month", nullToEmpty(item.birthday.month));
            values.put("birthday_day", nullToEmpty(item.birthday.day));
        }

        // Without a photo, every photo column is written blank or zero. An update therefore
        // removes a previously stored photo.
        if (item.photo != null) {
            values.put("photo_url", nullToEmpty(item.photo.url));
            values.put("photo_thumb_url", nullToEmpty(item.photo.thumb_url));
            values.put("photo_width", item.photo.getWidth());
            values.put("photo_height", item.photo.getHeight());
            values.put("photo_thumb_width", item.photo.getThumbWidth());
            values.put("photo_thumb_height", item.photo.getThumbHeight());
            values.put("photo_large_url", nullToEmpty(item.photo.large_url));
            values.put("photo_large_size", item.photo.getLargeSize());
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

        values.put("sex", item.sex);
        values.put("introduce", nullToEmpty(item.introduce));
        values.put("deleted", toInt(item.deleted));
        values.put("admin", toInt(item.admin));

        if (item.capacity != null) {
            values.put("capacity_chat", toInt(item.capacity.chat));
            values.put("capacity_secret_chat", toInt(item.capacity.secret_chat));
        }

        if (item.do_not_push != null) {
            values.put("do_not_push_notice", toInt(item.do_not_push.notice));
            values.put("do_not_push_schedule", toInt(item.do_not_push.schedule));
            values.put("do_not_push_timeline", toInt(item.do_not_push.timeline));
        }

        values.put("reg_dt", nullToEmpty(item.reg_dt));
        values.put("register_id", nullToEmpty(item.register_id));
        values.put("update_dt", nullToEmpty(item.update_dt));
        values.put("updater_id", nullToEmpty(item.updater_id));

        if (!isExistPartyUser(item._id, groupId, partyId, false)) {
            long insertID = dbHelper.insert("party_user", values, isUseTransaction);
            if (insertID > 0) {
                result = true;
            }

        } else {// 업데이트.
            // Only party_user_id is dropped. The existence check used it together with the group
            // and party, which are re-written with the same values.
            values.remove("party_user_id");
            result = updatePartyUser(values, item._id, groupId, partyId, isUseTransaction);
        }
        return result;
    }

    /**
     * Upserts one group row into request_join_group, keyed by group._id, and returns false for a
     * null group. Optional nested objects that are null leave their columns out of the values, so
     * an update keeps what was stored before. Photo and board are the exceptions: they write fixed
     * defaults when absent.
     */
    public boolean insertRequestJoinGroup(Group group, boolean notifyChange) {
        if(this.dbHelper == null || group == null) return false;
        boolean success = false;

        ContentValues value = new ContentValues();
        value.put("group_id", nullToEmpty(group._id));
        value.put("type", nullToEmpty(group.type));
        value.put("category", nullToEmpty(group.category));
        value.put("creator_id", nullToEmpty(group.creator_id));
        value.put("name", nullToEmpty(group.name));
        value.put("lower_name", nullToEmpty(group.lower_name));

        value.put("taxpayer_id_num", nullToEmpty(group.taxpayer_id_num));
        value.put("business_type", nullToEmpty(group.business_type));
        value.put("business_item", nullToEmpty(group.business_item));

        if(group.office != null) {
            value.put("office_post_code", nullToEmpty(group.office.post_code));
            value.put("office_addr", nullToEmpty(group.office.addr));
            value.put("office_lower_addr", nullToEmpty(group.office.lower_addr));
        }

        if(group.sign != null) {
            if(group.sign.flag != null) {
                value.put("sign_flag_visible", toInt(group.sign.flag.visible));
                value.put("sign_flag_name", nullToEmpty(group.sign.flag.name));
                value.put("sign_flag_expiration_dt", nullToEmpty(group.sign.flag.expiration_dt));
            }
            if(group.sign.sticker != null) {
                value.put("sign_sticker_visible", toInt(group.sign.sticker.visible));
                value.put("sign_sticker_bg_color", nullToEmpty(group.sign.sticker.bg_color));
                value.put("sign_sticker_color", nullToEmpty(group.sign.sticker.color));
                value.put("sign_sticker_text", nullToEmpty(group.sign.sticker.text));
                value.put("sign_sticker_expiration_dt", nullToEmpty(group.sign.sticker.expiration_dt));
            }
        }

        if(group.photo != null) {
            value.put("photo_pattern_name", nullToEmpty(group.photo.pattern_name));
            value.put("photo_url", nullToEmpty(group.photo.url));
            value.put("photo_thumb_url", nullToEmpty(group.photo.thumb_url));
            value.put("photo_width", group.photo.getWidth());
            value.put("photo_height", group.photo.getHeight());
            value.put("photo_thumb_width", group.photo.getThumbWidth());
            value.put("photo_thumb_height", group.photo.getThumbHeight());
        } else {
            value.put("photo_url", "");
            value.put("photo_thumb_url", "");
            value.put("photo_width", 0);
            value.put("photo_height", 0);
            value.put("photo_thumb_width", 0);
            value.put("photo_thumb_height", 0);
        }

        // These four are put without nullToEmpty, so a null field is stored as NULL rather than
        // "".
        value.put("desc", group.desc);
        value.put("url", group.url);
        value.put("dn_url", group.dn_url);
        value.put("ip", group.ip);

        if(group.board != null) {
            value.put("board_notice", toInt(group.board.notice));
            value.put("board_schedule", toInt(group.board.schedule));
            value.put("board_timeline", toInt(group.board.timeline));
            value.put("board_not_use_nor_category", toInt(group.board.not_use_nor_category));
        } else {
            value.put("board_notice", false);
            value.put("board_schedule", false);
            value.put("board_timeline", false);
            value.put("board_not_use_nor_category", true);
        }

        if(group.subscription != null) {
            value.put("subscription_type", nullToEmpty(group.subscription.type));
            value.put("subscription_pay_day", group.subscription.pay_day);
            value.put("expiration_dt", nullToEmpty(group.subscription.expiration_dt));
            if(group.subscription.ex_report != null) {
                value.put("ex_report_d30", group.subscription.ex_report.d30);
                value.put("ex_report_d15", group.subscription.ex_report.d15);
                value.put("ex_report_d7", group.subscription.ex_report.d7);
                value.put("ex_report_d1", group.subscription.ex_report.d1);
                value.put("ex_report_d0", group.subscription.ex_report.d0);
            }
        }

        value.put("reg_state", group.reg_state);
        value.put("reg_dt", nullToEmpty(group.reg_dt));
        value.put("update_dt", nullToEmpty(group.update_dt));
        value.put("deleted_group_dt", nullToEmpty(group.deleted_group_dt));

        if(group.agree != null) {
            value.put("agree", nullToEmpty(group.agree));
        }

        value.put("group_user_id", nullToEmpty(group.group_user_id));

        value.put("admin", toInt(group.admin));
        value.put("department_admin", toInt(group.department_admin));
        value.put("user_policy_shown_org", group.user_policy_shown_org);

        if(group.oicall != null) {
            value.put("group_oicall_enabled", toInt(group.oicall.enabled));
            value.put("group_oicall_remaining_sec", group.oicall.remaining_sec);
            value.put("group_oicall_update_dt", nullToEmpty(group.oicall.update_dt));
        }

        // group_user columns are written only when group_user has a non-empty _id. Otherwise an
        // update leaves the earlier group_user values in place.
        if (group.group_user != null && !isEmptyString(group.group_user._id)) {
            value.put("group_user_user_id", nullToEmpty(group.group_user._id));
            value.put("group_user_agree", group.group_user.agree);
            value.put("group_user_admin", toInt(group.group_user.admin));
            value.put("group_user_department_admin", toInt(group.group_user.department_admin));

            if (group.group_user.policy != null) {
                value.put("group_user_policy_shown_org", group.group_user.policy.shown_org);
            }

            if(group.group_user.oicall != null) {
                value.put("group_user_oicall_enabled", toInt(group.group_user.oicall.enabled));
                value.put("group_user_oicall_remaining_sec", group.group_user.oicall.remaining_sec);
            }
        }

        // 계정별 과금정보
        if(group.usage != null) {
            value.put("usage_id", nullToEmpty(group.usage._id));
            value.put("usage_ref_id", nullToEmpty(group.usage.ref_id));
            if(group.usage.cash != null) {
                // Cash amounts are stored as text from toString(), and a missing amount is stored
                // as "0".
                value.put("usage_cash_free", (group.usage.cash.free != null) ? group.usage.cash.free.toString() : "0");
                value.put("usage_cash_paid", (group.usage.cash.paid != null) ? group.usage.cash.paid.toString() : "0");
            }
            if(group.usage.user != null) {
                value.put("usage_user_free", group.usage.user.free);
                value.put("usage_user_paid", group.usage.user.paid);
            }
            value.put("usage_update_dt", nullToEmpty(group.usage.update_dt));
        }

        if(group.ui != null) {
            value.put("ui_hide_mobi_phone", toInt(group.ui.hide_mobi_phone));
            value.put("ui_hide_not_install_user", group.ui.hide_not_install_user);
        }
        if(group.board != null) {
            value.put("open_notice_at_add", toInt(group.board.open_notice_at_add));
            value.put("open_schedule_at_add", toInt(group.board.open_schedule_at_add));
            value.put("open_timeline_at_add", toInt(group.board.open_timeline_at_add));
        }

        //invite rule
        if(group.request_join != null) {
            value.put("request_join_show_banner", toInt(group.request_join.show_banner));
            value.put("request_join_enable_request", toInt(group.request_join.enable_request));
            value.put("request_join_email", toInt(group.request_join.member_info.email));
            value.put("request_join_name", toInt(group.request_join.member_info.name));
            value.put("request_join_mobi_phone", toInt(group.request_join.member_info.mobi_phone));
            value.put("request_join_home_addre", toInt(group.request_join.member_info.home_addr));
            value.put("request_join_sex", toInt(group.request_join.member_info.sex));
            value.put("request_join_birthday", toInt(group.request_join.member_info.birthday));
            value.put("request_join_recommender", toInt(group.request_join.member_info.recommender));
            value.put("request_join_auto_approval", toInt(group.request_join.auto_approval));

        }
        // The existence check and the write are two separate steps. They stay consistent in a
        // batch only when the caller holds a transaction, as insertRequestJoinGroups can.
        if (!isExistRequestGroup(group._id)) {
            success = dbHelper.insert("request_join_group", value, notifyChange) > 0;
        } else {
            // group_id is dropped because the row is matched by group._id, passed separately, so
            // the key column is not rewritten.
            value.remove("group_id");
            success = updateRequestJoinGroup(value, group._id, notifyChange);
        }
        return success;
    }

    /**
     * Batch sync: groups flagged deleted are removed and all others are upserted without per-row
     * notification. setTransactionSuccessful is reached only if the whole loop finishes, and
     * endTransaction runs from finally even when an item throws.
     */
    public void insertRequestJoinGroups(List<Group> groups, boolean runTransaction) {
        if(groups == null) return;
        try {
            if (runTransaction) beginTransaction();
            for (Group group : groups) {
                if(!group.deleted) {
                    insertRequestJoinGroup(group, false);
                } else {
                    deleteRequestJoinGroup(group._id);
                }
            }
            if (runTransaction) setTransactionSuccessful();
        } finally {
            if (runTransaction) endTransaction();
        }

    }

    /*
     * OI Call 등록 처리
     **********************************************************************************************/
    // 대표 번호 리스트 저장
    public void insertRepresentatives(List<String> phoneNumbers) {
        // The table is cleared first, so afterwards it holds exactly the numbers in phoneNumbers.
        // A number repeated in the list takes the update path rather than adding a second row.
        this.dbHelper.delete("group_oicall_select_representative", null, null);
        for (int i = 0, count = phoneNumbers.size(); i < count; i++) {
            insertRepresentative(phoneNumbers.get(i), false);
        }
    }

    // 대표 번호 등록 처리
    public boolean insertRepresentative(String phoneNumber, boolean notifyChange) {
        if(this.dbHelper == null || phoneNumber == null) return false;
        boolean success = false;

        ContentValues value = new ContentValues();
        value.put("group_id", nullToEmpty(phoneNumber));
        if (!isExistRepresentative(phoneNumber)) {
            success = this.dbHelper.insert("group_oicall_select_representative", value, notifyChange) > 0;
        } else {
            success = updateOicallRepresentative(value, phoneNumber, notifyChange);
        }
        return success;
    }

    // OI 번호 & 회원이름을 저장
    public boolean insertRegPhoneNumber(String serverPhoneNumber, String phoneNumber, String name, boolean notifyChange) {
        if(this.dbHelper == null || serverPhoneNumber == null) return false;
        boolean success = false;

        ContentValues value = new ContentValues();
        value.put("group_id", orDefaultId(serverPhoneNumber));
        value.put("phone_number", nullToEmpty(phoneNumber));
        value.put("reg_name", nullToEmpty(name));

        // The existence check uses the raw serverPhoneNumber, while the stored group_id goes
        // through orDefaultId.
        if (!isExistRegPhoneNumber(serverPhoneNumber)) {
            success = this.dbHelper.insert("group_oicall_reg_phone_number", value, notifyChange) > 0;
        } else {
            value.remove("group_id");
            success = updateOicallRegPhoneNumber(value, serverPhoneNumber, notifyChange);
        }
        return success;
    }
    /**********************************************************************************************/


    /**
     * PartyUser
     */
    public void insertPartyUsers(List<PartyUser> list, boolean runTransaction) {
        if(list == null || list.isEmpty()) return;
        try {
            if(runTransaction) beginTransaction();
            for(int i = 0; i < list.size(); i++) {
                PartyUser item = list.get(i);
                insertPartyUser(item, false);
            }
            if(runTransaction) setTransactionSuccessful();
        } finally {
            if(runTransaction) endTransaction();
        }
    }

    /**
     * party
     */
    public void insertPartys(List<Party> partys, boolean runTransaction) {
        if(partys == null) return;
        try
        {
            if(runTransaction) beginTransaction();
            for(Party party : partys) {
                if(!party.deleted) {
                    insertParty(party, false);
                } else {
                    deleteParty(party.group_id, party._id, false);
                    deletePartyUsers(party._id, false);
                }
            }
            if(runTransaction) setTransactionSuccessful();
        } finally {
            if(runTransaction) endTransaction();
        }
    }

    /**
     * Schedule
     */
    public boolean insertSchedule(Schedule schedule, boolean read, boolean useTrans) {
        if(this.dbHelper == null || schedule == null) return false;
        boolean success = false;

        // Group and party ids are normalised the same way (orDefaultId, nullToEmpty2) for
        // schedules, schedules_file, schedules_good and schedule_comment, so lookups across these
        // tables match.
        final String groupId = orDefaultId(schedule.group_id);
        final String partyId = nullToEmpty2(schedule.party_id);

        ContentValues value = new ContentValues();
        value.put("schedule_id", nullToEmpty(schedule._id));
        value.put("type", nullToEmpty(schedule.type));
        value.put("group_id", groupId);
        value.put("party_id", partyId);

        if(schedule.target != null) {
            value.put("target_departments", nullToEmpty(convertListItemToStr(schedule.target.departments)));
            value.put("target_group_user_ids", nullToEmpty(convertListItemToStr(schedule.target.group_user_ids)));
        }
        value.put("departments", nullToEmpty(convertListItemToStr(schedule.departments)));

        value.put("creator_id", nullToEmpty(schedule.creator_id));
        value.put("alone_id", nullToEmpty(schedule.alone_id));
        value.put("creator_name", nullToEmpty(schedule.creator_name));
        value.put("isPrivate", toInt(schedule.isPrivate));
        value.put("creator_photo_thumb_url", nullToEmpty(schedule.creator_photo_thumb_url));

        value.put("important_dt", nullToEmpty(schedule.important_dt));
        value.put("modify_dt", nullToEmpty(schedule.modify_dt));

        Member member = new Member();
        value.put("members_id", nullToEmpty(member._id));
        value.put("members_state", nullToEmpty(member.state));

        if(schedule.sec != null)
        {
            value.put("sec_pw", nullToEmpty(schedule.sec.pw));
            value.put("sec_type", nullToEmpty(schedule.sec.type));
        }

        value.put("title", nullToEmpty(schedule.title));

        if(schedule.content != null)
        {
            value.put("content_type", nullToEmpty(schedule.content.type));
            value.put("content_body", nullToEmpty(schedule.content.body));
        }

        ////////////////////////////////////////////////////
        // files
        Map<String, String> localFilePathMap;
        String localFilePath;

        // Must run before deleteScheduleFiles below. Otherwise the local paths of
        // already-downloaded files would be lost when the file rows are recreated.
        localFilePathMap = getArticleFileLocalPaths("schedules_file", schedule._id); // 현재 DB에 저장되어있고, 로컬저장소에 존재하는 파일리스트 조회

        // Old file rows are always removed, even when schedule.files is null, so a schedule
        // without files ends up with no file rows.
        deleteScheduleFiles(groupId, partyId, schedule._id); // 해당 일정 파일 삭제

        if(schedule.files != null)
        {
            _File file;
            for(int i = 0; i < schedule.files.size(); i++)
            {
                localFilePath = "";
                file = schedule.files.get(i);
                if(file == null) continue;

                // A file whose id is not in the saved map gets an empty local path, i.e. it is
                // treated as not yet stored locally.
                if(!localFilePathMap.isEmpty()) {
                    if(localFilePathMap.containsKey(file._id)) {
                        localFilePath = localFilePathMap.get(file._id);
                    }
                }

                insertScheduleFile(file, groupId, partyId, schedule._id, localFilePath);
            }
        }
        ////////////////////////////////////////////////////

        value.put("num_good", schedule.num_good);
        value.put("num_reply", schedule.num_reply);
        value.put("allday", schedule.allday);
        value.put("start_dt", nullToEmpty(schedule.start_dt));
        value.put("end_dt", nullToEmpty(schedule.end_dt));

        _Alarm alarm = new _Alarm();
        value.put("alarms_ago", nullToEmpty(alarm.ago));
        value.put("alarms_time", nullToEmpty(alarm.time));

        if(schedule.freq != null)
        {
            value.put("freq_enabled", toInt(schedule.freq.enabled));
            value.put("freq_type", nullToEmpty(schedule.freq._type));
            value.put("freq_interval", schedule.freq.interval);
            if(schedule.freq.interval_opt != null)
            {
                value.put("freq_interval_opt_day", schedule.freq.interval_opt.day);
                value.put("freq_interval_opt_th", schedule.freq.interval_opt.th);
                value.put("freq_interval_opt_dow", nullToEmpty(schedule.freq.interval_opt.dow));
            }
            if(schedule.freq.end_opt != null)
            {
                value.put("freq_end_opt_end_dt", nullToEmpty(schedule.freq.end_opt.end_dt));
                value.put("freq_end_opt_count", schedule.freq.end_opt.count);
            }
        }

        value.put("reg_dt", nullToEmpty(schedule.reg_dt));
        value.put("update_dt", nullToEmpty(schedule.update_dt));
        value.put("deleted", toInt(schedule.deleted));

        value.put("is_my_good", toInt(schedule.is_my_good));

        value.put("read", toInt(schedule.read)); // 일정 읽음 처리 여부
        value.put("read_reply", toInt(schedule.read_reply)); // 일정 답글 읽음 처리 여부
        value.put("num_read", schedule.num_read); // 일정 읽음 수


        // The existence check matches on the normalised group and party ids, the same ones written
        // into the row.
        if (!isExistSchedule(groupId, partyId, schedule._id, false)) {
            success = this.dbHelper.insert("schedules", value, useTrans) > 0;
        } else {

            success = updateSchedule(value, groupId, partyId, schedule._id, useTrans);
        }
        // Maps are written only when the schedule row was inserted or updated successfully.
        if(success)
        {
            insertMaps(groupId, partyId, schedule._id, schedule.maps, !useTrans);
        }
        return success;
    }

    /**
     * Replaces all likes for a schedule: existing rows are cleared first. Entries with an empty id
     * are skipped, and a null or empty list leaves the schedule with none.
     */
    public void insertScheduleGoods(List<_Good> list, String groupId, String partyId, String scheduleId, boolean notifyChange) {
        deleteScheduleGoodAll(groupId, partyId, scheduleId);

        if (list != null && !list.isEmpty()) {
            for (_Good good : list) {
                if(isEmptyString(good.id)) continue;
                insertScheduleGood(good, groupId, partyId, scheduleId, notifyChange);
            }
        }
    }

    /**
     * A plain insert with no existence check. Repeated rows are avoided only because
     * insertScheduleGoods clears the schedule's likes first.
     */
    public boolean insertScheduleGood(_Good good, String groupId, String partyId, String scheduleId, boolean notifyChange) {
        if (this.dbHelper == null || good == null) return false;
        boolean success = false;

        ContentValues value = new ContentValues();
        value.put("group_id", orDefaultId(groupId));
        value.put("party_id", nullToEmpty2(partyId));
        value.put("schedule_id", nullToEmpty(scheduleId));
        value.put("good_id", nullToEmpty(good.id));
        value.put("good_emoticon", nullToEmpty(good.emoticon));
        success = this.dbHelper.insert("schedules_good", value, notifyChange) > 0;
        return success;
    }

    /**
     * A plain insert with no existence check and never with notification. insertSchedule deletes
     * the schedule's file rows before calling it. A null file returns false.
     */
    public boolean insertScheduleFile(_File file, String groupId, String partyId, String scheduleId, String localPath) {
        if(file == null) return false;

        boolean success = false;

        ContentValues value = new ContentValues();
        value.put("group_id", orDefaultId(groupId));
        value.put("party_id", nullToEmpty2(partyId));
        value.put("schedule_id", nullToEmpty(scheduleId));
        value.put("files_id", nullToEmpty(file.getId()));
        value.put("files_name", nullToEmpty(file.name));
        value.put("files_url", nullToEmpty(file.url));
        value.put("files_size", file.size);
        value.put("files_md5", nullToEmpty(file.md5));
        value.put("files_thumb_url", nullToEmpty(file.thumb_url));
        value.put("files_reg_dt", nullToEmpty(file.reg_dt));
        value.put("files_width", file.getWidth());
        value.put("files_height", file.getHeight());
        value.put("files_thumb_width", file.getThumbWidth());
        value.put("files_thumb_height", file.getThumbHeight());
        // large_url and localPath are put as given, so null is stored as NULL.
        value.put("files_large_url", file.large_url);
        value.put("files_large_size", file.large_size);
        value.put("files_local_path", localPath);

        success = this.dbHelper.insert("schedules_file", value, false) > 0;
        return success;
    }

    /**
     * Upserts a comment row keyed by scheduleReplyId and comment._id. A null comment returns
     * false.
     */
    public boolean insertScheduleComment(Comment comment, String groupId, String partyId, String scheduleId, String scheduleReplyId, String localPath) {
        if(comment == null) return false;

        boolean success = false;
        String groupId2 = orDefaultId(groupId);
        String partyId2 = nullToEmpty2(partyId);

        ContentValues value = new ContentValues();
        value.put("schedule_id", nullToEmpty(scheduleId));
        value.put("schedule_reply_id", nullToEmpty(scheduleReplyId));
        value.put("schedule_comment_id", nullToEmpty(comment._id));

        value.put("group_id", groupId2);
        value.put("party_id", partyId2);

        value.put("creator_id", nullToEmpty(comment.creator_id));
        value.put("creator_name", nullToEmpty(comment.creator_name));
        value.put("creator_photo_thumb_url", nullToEmpty(comment.creator_photo_thumb_url));

        if(comment.blinded != null) {
            value.put("blinded_who", nullToEmpty(comment.blinded.who));
            value.put("blinded_account_id", nullToEmpty(comment.blinded.account_id));
            value.put("blinded_memo", nullToEmpty(comment.blinded.memo));
            value.put("blinded_dt", nullToEmpty(comment.blinded.dt));
        }

        value.put("emoticon", nullToEmpty(comment.emoticon));
        value.put("text", nullToEmpty(comment.text));

        // ScheduleCommentFiles
        if(comment.files != null) {
            for (int i = 0; i < comment.files.size(); i++) {
                // The reply id and local path are made non-null here, while scheduleId is passed
                // as given.
                insertScheduleReplyCommentFile(comment.files.get(i), groupId2, partyId2, scheduleId, nullToEmpty(scheduleReplyId), nullToEmpty(localPath));
            }
        }

        value.put("reg_dt", nullToEmpty(comment.reg_dt));
        value.put("update_dt", nullToEmpty(comment.update_dt));
        value.put("deleted", toInt(comment.deleted));

        // The existence check uses the raw scheduleReplyId, while the stored schedule_reply_id
        // goes through nullToEmpty.
        if (!isExistScheduleReplyComment(scheduleReplyId, comment._id)) {
            success = this.dbHelper.insert("schedule_comment", value, false) > 0;
        } else {
            success = updateScheduleReplyComment(value, scheduleReplyId, comment._id, false);
        }
        return success;
    }

    /**
     * A null list returns at once, without opening a transaction or touching the sync date.
     */
    public void insertSchedules(String groupId, String partyId, List<Schedule> schedules, String lastUpdateDate, boolean useTransaction) {
        if (schedules == null) {
            return;
        }
        try {
            if (useTransaction) {
                beginTransaction();
            }

            int count = schedules.size();
            // No stored sync date means this is the first load of schedules
            boolean isFirstLoad = TextUtils.isEmpty(getGroupPartySyncDate(groupId, partyId, "schedule_sync_dt"));

            boolean isSuccess = true;
            // Null entries are skipped; each element is either deleted by id or inserted, never
            // both.
            for (int i = 0; i < count; i++) {
                Schedule schedule = schedules.get(i);
                if (schedule != null) {
                    if (schedule.deleted) {
                        deleteSchedule(groupId, partyId, schedule._id, useTransaction);
                    } else {
                        boolean isInsertSuccess = insertSchedule(schedules.get(i), isFirstLoad, false);
                        if (!isInsertSuccess) isSuccess = false;
                    }
                }
            }
            // The sync date advances only when every non-deleted schedule was stored. Deletions
            // and null entries never clear isSuccess. An empty list leaves isSuccess true, so the
            // date is still moved to lastUpdateDate.
            if (isSuccess) insertGroupPartySyncDate(groupId, partyId, "", lastUpdateDate, "", "", "", "", "", "");
            if (useTransaction) {
                setTransactionSuccessful();
            }
        } finally {
            if (useTransaction) {
                endTransaction();
            }
        }
    }

    public void insertSurveys(List<Survey> surveys, boolean useTransaction)
    {
        if (surveys == null)
            return;
        try
        {
            if (useTransaction)
            {
                beginTransaction();
            }

            int count = surveys.size();
            // The result of each insertSurvey is ignored, so a failed or null entry does not stop
            // the batch and the transaction is still marked successful.
            for (int i = 0; i < count; i++)
            {
                // Passing false keeps the single-item call from opening its own transaction inside
                // the batch one.
                insertSurvey(surveys.get(i), false);
            }

            if (useTransaction)
            {
                setTransactionSuccessful();
            }
        }finally
        {
            if (useTransaction)
            {
                endTransaction();
            }
        }
    }

    public boolean insertSenders(Sender aSender, String arg_group_id)
    {
        if (aSender == null)
            return false;

        boolean result = false;
        ContentValues cVlaue = new ContentValues();
        String temp_string = orDefaultId(arg_group_id);
        cVlaue.put("group_id", temp_string);

        temp_string = nullToEmpty(aSender._id);
        cVlaue.put("senders_id", temp_string);

        // Boolean-like flags are stored as integers through toInt, as in the other rows of this
        // class.
        int temp_int = toInt(aSender.base);
        cVlaue.put("senders_base", temp_int);

        temp_string = nullToEmpty(aSender.name);
        cVlaue.put("senders_name", temp_string);

        temp_int = toInt(aSender.is_mobi);
        cVlaue.put("senders_is_mobi", temp_int);

        temp_string = nullToEmpty(aSender.phone_e164);
        cVlaue.put("senders_phone_e164", temp_string);

        temp_string = nullToEmpty(aSender.auth_type);
        cVlaue.put("senders_auth_type", temp_string);

        temp_string = nullToEmpty(aSender.auth_dt);
        cVlaue.put("senders_auth_dt", temp_string);

        // aSender.capacity is read without a null check, so it must be set on every sender passed
        // in.
        temp_int = toInt(aSender.capacity.sms);
        cVlaue.put("senders_capacity_sms", temp_int);

        temp_int = toInt(aSender.capacity.ars);
        cVlaue.put("senders_capacity_ars", temp_int);

        temp_int = toInt(aSender.capacity.oicall);
        cVlaue.put("senders_capacity_oicall", temp_int);

        // Only a positive row id counts as success; any other value makes the method return false.
        long iResult = dbHelper.insert("group_oicall_senders", cVlaue, false);
        if(iResult > 0)
        {
            result = true;
        }

        return result;
    }

    /**
     * Returns false when the org id is null; otherwise it reports the result of the insert or the
     * update.
     */
    public boolean insertShownOrg(String aOrgId, int aShopPolicy, boolean useTransaction)
    {
        if(dbHelper == null || aOrgId == null)
            return false;

        boolean subResult = false;
        ContentValues cValues = new ContentValues();

        String temp_string = orDefaultId(aOrgId);
        cValues.put("group_id ", temp_string);

        cValues.put("pre_user_policy_shown_org", aShopPolicy);

        // Insert-or-update keyed on aOrgId, the same way as insertSurvey; a null id was already
        // rejected above, before orDefaultId is reached.
        subResult = isExistShownOrg(aOrgId, false);
        if(subResult != true)   // 신규로 입력
        {
            subResult = true;

            long iResult = dbHelper.insert("shown_org", cValues, useTransaction);
            if(iResult <= 0)
            {
                subResult = false;
            }
        }
        else    // 값이 이미 존재 한다면... update
        {
            subResult = updateShowOrg(cValues, aOrgId, useTransaction);
        }

        return subResult;
    }

    /**
     * Returns false when the survey is null; otherwise it reports the result of the insert or the
     * update.
     */
    public boolean insertSurvey(Survey aSurvey, boolean useTransaction)
    {
        if(dbHelper == null || aSurvey == null)
            return false;

        boolean subResult = false;
        ContentValues cValues = new ContentValues();

        String temp_string = nullToEmpty(aSurvey._id);
        cValues.put("survey_id", temp_string);

        temp_string = nullToEmpty(aSurvey.name);
        cValues.put("name", temp_string);

        // Insert-or-update: the existence check and the write are separate calls, so two writers
        // for the same id are only serialized if the caller holds a transaction.
        subResult = isExistSurvey(aSurvey._id, false);
        if(subResult != true)   // 신규로 입력
        {
            subResult = true;

            long iResult = dbHelper.insert("survey", cValues, useTransaction);
            if(iResult <= 0)
            {
                subResult = false;
            }
        }
        else    // 값이 이미 존재 한다면... update
        {
            // On update the key column is dropped from the values so only the name is rewritten;
            // the row is matched by aSurvey._id instead.
            cValues.remove("survey_id");

            subResult = updateSurvey(cValues, aSurvey._id, useTransaction);
        }

        return subResult;
    }

    public void insertScheduleReplys(List<ScheduleReply> scheduleReplys, boolean useTransaction)
    {
        if (scheduleReplys == null)
        {
            return;
        }

        try
        {
            if (useTransaction)
            {
                beginTransaction();
            }
            int count = scheduleReplys.size();
            // Per-item results are ignored; the transaction is committed whatever each
            // insertScheduleReply returned.
            for (int i = 0; i < count; i++)
            {
                insertScheduleReply(scheduleReplys.get(i), false);
            }

            if (useTransaction)
            {
                setTransactionSuccessful();
            }
        }
        finally
        {
            if (useTransaction)
            {
                endTransaction();
            }
        }
    }

    public void insertTimelineReplys(List<TimelineReply> replys, boolean useTransaction)
    {
        if (replys == null)
        {
            return;
        }

        try
        {
            if (useTransaction)
            {
                beginTransaction();
            }
            int count = replys.size();
            // Per-item results are ignored; the transaction is committed whatever each
            // insertTimelineReply returned.
            for (int i = 0; i < count; i++)
            {
                insertTimelineReply(replys.get(i), false);
            }

            if (useTransaction)
            {
                setTransactionSuccessful();
            }
        }
        finally
        {
            if (useTransaction)
            {
                endTransaction();
            }
        }
    }

    /**
     * Inserts one goods row with no existence check; callers that replace a timeline's goods go
     * through insertTimelineGoods, which clears the old rows first.
     */
    public boolean insertTimelineGood(_Good aTimelineGood, String arg_group_id, String arg_party_id,  String arg_timeline_id, boolean useTransaction)
    {
        if(dbHelper == null || aTimelineGood == null)
            return false;

        boolean subResult = false;
        ContentValues cValues = new ContentValues();

        String temp_string = orDefaultId(arg_group_id);
        cValues.put("group_id", temp_string);

        temp_string = nullToEmpty2(arg_party_id);
        cValues.put("party_id", temp_string);

        temp_string = nullToEmpty(arg_timeline_id);
        cValues.put("timeline_id", temp_string);

        temp_string = nullToEmpty(aTimelineGood.id);
        cValues.put("good_id", temp_string);

        temp_string = nullToEmpty(aTimelineGood.emoticon);
        cValues.put("good_emoticon", temp_string);

        long iResult = dbHelper.insert("timelines_good", cValues, useTransaction);
        if(iResult > 0)
        {
            subResult = true;
        }

        return subResult;
    }

    public void insertTimelineGoods(List<_Good> aTimelineGoods, String arg_groud_id, String arg_party_id, String arg_timeline_id, boolean useTransaction)
    {
        // The existing goods for this timeline are removed first, so the list replaces them: a
        // null or empty list leaves the timeline with no goods rows.
        deleteTimelineGoodAll(arg_groud_id, arg_party_id, arg_timeline_id);

        if(aTimelineGoods != null && aTimelineGoods.isEmpty() != true)
        {
            for(_Good temp_good : aTimelineGoods)
            {
                // Goods without an id are skipped; a null element is not checked and would throw
                // here.
                if(isEmptyString(temp_good.id))
                    continue;

                insertTimelineGood(temp_good, arg_groud_id, arg_party_id, arg_timeline_id, useTransaction);
            }
        }
    }

    /**
     * Inserts one attachment row of a timeline with no existence check; insertTimeline clears the
     * old rows before calling this.
     */
    public boolean insertTimeLineFile(_File aFile, String arg_group_id, String party_id, String timeline_id, String file_local_path)
    {
        if (aFile == null)
        {
            return false;
        }

        boolean result = false;
        ContentValues cVlaue = new ContentValues();
        String temp_string = orDefaultId(arg_group_id);
        cVlaue.put("group_id", temp_string);

        temp_string = nullToEmpty2(party_id);
        cVlaue.put("party_id", temp_string);

        temp_string = nullToEmpty(timeline_id);
        cVlaue.put("timeline_id", temp_string);

        temp_string = nullToEmpty(aFile.getId());
        cVlaue.put("files_id", temp_string);

        temp_string = nullToEmpty(aFile.name);
        cVlaue.put("files_name", temp_string);

        temp_string = nullToEmpty(aFile.url);
        cVlaue.put("files_url", temp_string);

        long temp_long = aFile.size;
        cVlaue.put("files_size", temp_long);

        temp_string = nullToEmpty(aFile.md5);
        cVlaue.put("files_md5", temp_string);

        temp_string = nullToEmpty(aFile.thumb_url);
        cVlaue.put("files_thumb_url", temp_string);

        temp_string = nullToEmpty(aFile.reg_dt);
        cVlaue.put("files_reg_dt", temp_string);

        int temp_int = aFile.getWidth();
        cVlaue.put("files_width", temp_int);

        temp_int = aFile.getHeight();
        cVlaue.put("files_height", temp_int);

        temp_int = aFile.getThumbWidth();
        cVlaue.put("files_thumb_width", temp_int);

        temp_int = aFile.getThumbHeight();
        cVlaue.put("files_thumb_height", temp_int);

        // large_url is stored as given and may be null, unlike the other string columns, which go
        // through nullToEmpty.
        temp_string = aFile.large_url;
        cVlaue.put("files_large_url", temp_string);

        cVlaue.put("files_large_size",aFile.large_size);

        // Carries the local path preserved by insertTimeline, or an empty string for a file not
        // downloaded yet.
        cVlaue.put("files_local_path", file_local_path);

        long iResult = dbHelper.insert("timelines_file", cVlaue, false);
        if(iResult > 0)
        {
            result = true;
        }

        return result;
    }

    /**
     * Returns true only if the timeline row itself was stored; the results of the file and map
     * writes are not part of the return value.
     */
    public boolean insertTimeline(Timeline aTimeline, boolean isInsertOnly, boolean useTransaction)
    {
        if(dbHelper == null || aTimeline == null)
        {
            return false;
        }

        boolean result = false;
        // The normalized group and party ids are used both in the row and in the existence check
        // and update, so lookup and stored value match.
        String temp_groud_id = orDefaultId(aTimeline.group_id);
        String party_id = nullToEmpty2(aTimeline.party_id);

        ContentValues cVlaue = new ContentValues();

        String temp_string = nullToEmpty(aTimeline._id);
        cVlaue.put("timeline_id", temp_string);

        cVlaue.put("group_id", temp_groud_id);

        cVlaue.put("party_id", party_id);

        temp_string = nullToEmpty(convertListItemToStr(aTimeline.departments));
        cVlaue.put("departments", temp_string);

        temp_string = nullToEmpty(aTimeline.creator_id);
        cVlaue.put("creator_id", temp_string);

        temp_string = nullToEmpty(aTimeline.creator_name);
        cVlaue.put("creator_name", temp_string);

        temp_string = nullToEmpty(aTimeline.board_id);
        cVlaue.put("board_id", temp_string);

        temp_string = nullToEmpty(aTimeline.creator_photo_thumb_url);
        cVlaue.put("creator_photo_thumb_url", temp_string);

        temp_string = nullToEmpty(aTimeline.important_dt);
        cVlaue.put("important_dt", temp_string);

        temp_string = nullToEmpty(aTimeline.modify_dt);
        cVlaue.put("modify_dt", temp_string);

        // When sec or content is null their columns are left out of the values, so an update keeps
        // whatever was stored before and an insert takes the column defaults.
        if(aTimeline.sec != null)
        {
            temp_string = nullToEmpty(aTimeline.sec.type);
            cVlaue.put("sec_type", temp_string);

            temp_string = nullToEmpty(aTimeline.sec.pw);
            cVlaue.put("sec_pw", temp_string);
        }

        temp_string = nullToEmpty(aTimeline.title);
        cVlaue.put("title", temp_string);

        if(aTimeline.content != null)
        {
            temp_string = nullToEmpty(aTimeline.content.type);
            cVlaue.put("content_type", temp_string);

            temp_string = nullToEmpty(aTimeline.content.body);
            cVlaue.put("content_body", temp_string);
        }

        // A null emoticon is stored as an empty string, like the other text columns.
        temp_string = aTimeline.emoticon;
        if(temp_string == null)
            temp_string = "";
        cVlaue.put("emoticon", temp_string);

        // Counters are copied as-is; they are not clamped or checked.
        int temp_int = aTimeline.num_good;
        cVlaue.put("num_good", temp_int);

        temp_int = aTimeline.num_reply;
        cVlaue.put("num_reply", temp_int);

        temp_string = nullToEmpty(aTimeline.reg_dt);
        cVlaue.put("reg_dt", temp_string);

        temp_string = nullToEmpty(aTimeline.update_dt);
        cVlaue.put("update_dt", temp_string);

        temp_int = toInt(aTimeline.deleted);
        cVlaue.put("deleted", temp_int);

        temp_int = toInt(aTimeline.is_my_good);
        cVlaue.put("is_my_good", temp_int);

        temp_int = toInt(aTimeline.read);
        cVlaue.put("read", temp_int);

        temp_int = toInt(aTimeline.read_reply);
        cVlaue.put("read_reply", temp_int);

        temp_int = toInt(aTimeline.opened);
        cVlaue.put("opened", temp_int);

        cVlaue.put("num_read", aTimeline.num_read);

        boolean subResult = true;

        // With isInsertOnly the existence check is skipped, so the caller must know the row is
        // absent; otherwise a duplicate insert fails and the method returns false without touching
        // files or maps.
        if(isInsertOnly == true)
        {
            long iResult = dbHelper.insert("timelines", cVlaue, useTransaction);
            if(iResult <= 0)
            {
                subResult = false;
            }
        }
        else
        {
            boolean isExist = isExistTimeline(temp_groud_id, party_id, aTimeline._id, false);
            if(isExist == true)
            {
                subResult = updateTimeline(cVlaue, temp_groud_id, party_id, aTimeline._id, useTransaction);
            }
            else
            {
                long iResult = dbHelper.insert("timelines", cVlaue, useTransaction);
                if(iResult <= 0)
                {
                    subResult = false;
                }
            }
        }
        result = subResult;

        // File and map rows are rewritten only when the timeline row itself was inserted or
        // updated; on failure the old attachments stay untouched.
        if(result == true)
        {
            // Keep the local paths of already downloaded files before the file rows are replaced
            Map<String, String> temp_file_map = getArticleFileLocalPaths("timelines_file", aTimeline._id);
            deleteTimelineFiles(temp_groud_id, party_id, aTimeline._id);
            if(aTimeline.files != null)
            {
                for( int i = 0; i < aTimeline.files.size(); i++)
                {
                    _File temp_file = aTimeline.files.get(i);
                    if(temp_file == null)
                        continue;

                    String temp_file_local_path = "";
                    if(temp_file_map.isEmpty() != true &&
                        temp_file_map.containsKey(temp_file._id) == true)
                    {
                        temp_file_local_path = temp_file_map.get(temp_file._id);
                    }
                    insertTimeLineFile(temp_file, temp_groud_id, party_id, aTimeline._id, temp_file_local_path);
                }
            }

            insertMaps(temp_groud_id, party_id, aTimeline._id, aTimeline.maps , useTransaction ? false : useTransaction);
        }

        return result;
    }

    /**
     * Returns the result of writing the comment row only; the results of its file writes are
     * ignored.
     */
    public boolean insertTimelineComment(Comment aComment, String arg_group_id, String aPartyid, String aTimelineId, String aTimelineInterId, String aCommentid)
    {
        if (aComment == null)
        {
            return false;
        }

        boolean result = false;
        String groupid = orDefaultId(arg_group_id);
        String partyid = nullToEmpty2(aPartyid);

        ContentValues cVlaue = new ContentValues();

        String temp_string = nullToEmpty(aTimelineId);
        cVlaue.put("timeline_id", temp_string);

        temp_string = nullToEmpty(aTimelineInterId);
        cVlaue.put("timeline_reply_id", temp_string);

        temp_string = nullToEmpty(aComment._id);
        cVlaue.put("timeline_comment_id", temp_string);

        cVlaue.put("group_id", arg_group_id);

        cVlaue.put("party_id", aPartyid);

        temp_string = nullToEmpty(aComment.creator_id);
        cVlaue.put("creator_id", temp_string);

        temp_string = nullToEmpty(aComment.creator_name);
        cVlaue.put("creator_name", temp_string);

        temp_string = nullToEmpty(aComment.creator_photo_thumb_url);
        cVlaue.put("creator_photo_thumb_url", temp_string);

        if(aComment.blinded != null)
        {
            temp_string = nullToEmpty(aComment.blinded.who);
            cVlaue.put("blinded_who", temp_string);

            temp_string = nullToEmpty(aComment.blinded.account_id);
            cVlaue.put("blinded_account_id", temp_string);

            temp_string = nullToEmpty(aComment.blinded.memo);
            cVlaue.put("blinded_memo", temp_string);

            temp_string = nullToEmpty(aComment.blinded.dt);
            cVlaue.put("blinded_dt", temp_string);
        }

        temp_string = nullToEmpty(aComment.emoticon);
        cVlaue.put("emoticon", temp_string);

        temp_string = nullToEmpty(aComment.text);
        cVlaue.put("text", temp_string);

        // Comment files are written before the comment row, and are written even if the comment
        // insert or update below fails.
        if(aComment.files != null)
        {
            for(int i = 0; i < aComment.files.size(); i++)
            {
                _File temp_file = aComment.files.get(i);
                if(temp_file == null)
                    continue;
                insertTimelineReplyCommentFile(temp_file, groupid, partyid ,  aTimelineId, nullToEmpty(aTimelineInterId), nullToEmpty(aCommentid));
            }
        }

        temp_string = nullToEmpty(aComment.reg_dt);
        cVlaue.put("reg_dt", temp_string);

        temp_string = nullToEmpty(aComment.update_dt);
        cVlaue.put("update_dt", temp_string);

        int temp_int = toInt(aComment.deleted);
        cVlaue.put("deleted", temp_int);

        boolean subResult = true;

        // A comment is identified by reply id and comment id; the timeline id is not part of the
        // lookup.
        boolean isExist = isExistTimelineReplyComment(aTimelineInterId, aComment._id);
        if(isExist)
        {
            subResult = updateTimelineReplyComment(cVlaue, aTimelineInterId, aComment._id, false);
        }
        else
        {
            long iResult = dbHelper.insert("timeline_comment", cVlaue, false);
            if(iResult <= 0)
            {
                subResult = false;
            }
        }
        result = subResult;

        return result;
    }

    public boolean insertTimelineReplyCommentFile(_File aFile, String arg_group_id, String party_id, String timeline_id, String arg_timeline_reply_id, String arg_timeline_comment_id)
    {
        if (aFile == null)
        {
            return false;
        }

        boolean result = false;
        ContentValues cVlaue = new ContentValues();
        String group_id = orDefaultId(arg_group_id);
        String temp_party_id = nullToEmpty2(party_id);
        cVlaue.put("group_id", group_id);

        cVlaue.put("party_id", temp_party_id);

        cVlaue.put("timeline_id", timeline_id);

        String temp_string = nullToEmpty(arg_timeline_reply_id);
        cVlaue.put("timeline_reply_id", temp_string);

        temp_string = nullToEmpty(arg_timeline_comment_id);
        cVlaue.put("timeline_comment_id", temp_string);

        temp_string = nullToEmpty(aFile._id);
        cVlaue.put("files_id", temp_string);

        temp_string = nullToEmpty(aFile.name);
        cVlaue.put("files_name", temp_string);

        temp_string = nullToEmpty(aFile.url);
        cVlaue.put("files_url", temp_string);

        long temp_long = aFile.size;
        cVlaue.put("files_size", temp_long);

        temp_string = nullToEmpty(aFile.md5);
        cVlaue.put("files_md5", temp_string);

        temp_string = nullToEmpty(aFile.thumb_url);
        cVlaue.put("files_thumb_url", temp_string);

        temp_string = nullToEmpty(aFile.reg_dt);
        cVlaue.put("files_reg_dt", temp_string);

        int temp_int = aFile.getWidth();
        cVlaue.put("files_width", temp_int);

        temp_int = aFile.getHeight();
        cVlaue.put("files_height", temp_int);

        temp_int = aFile.getThumbWidth();
        cVlaue.put("files_thumb_width", temp_int);

        temp_int = aFile.getThumbHeight();
        cVlaue.put("files_thumb_height", temp_int);

        temp_string = aFile.large_url;
        cVlaue.put("files_large_url", temp_string);

        cVlaue.put("files_large_size",aFile.large_size);

        // Existence is keyed on reply id and comment id only, not on the file id, so a second file
        // for the same comment takes the update path rather than adding a row.
        boolean isExist = isExistTimelineReplyCommentFile(arg_timeline_reply_id, arg_timeline_comment_id);
        if(!isExist)
        {
            long iResult = dbHelper.insert("timeline_comment_file", cVlaue, false);
            if(iResult > 0)
            {
                result = true;
            }
        }
        else
        {
            result = updateTimelineReplyCommnetFile(cVlaue, group_id, temp_party_id, arg_timeline_reply_id, false);
        }

        return result;
    }

    public boolean insertTimelineReplyFile(_File aFile, String arg_group_id, String party_id, String timeline_id, String arg_timeline_reply_id)
    {
        if (aFile == null)
        {
            return false;
        }

        boolean result = false;
        ContentValues cVlaue = new ContentValues();
        String group_id = orDefaultId(arg_group_id);
        String temp_party_id = nullToEmpty2(party_id);
        cVlaue.put("group_id", group_id);

        cVlaue.put("party_id", temp_party_id);

        cVlaue.put("timeline_id", timeline_id);

        String temp_string = nullToEmpty(arg_timeline_reply_id);
        cVlaue.put("timeline_reply_id", temp_string);

        temp_string = nullToEmpty(aFile._id);
        cVlaue.put("files_id", temp_string);

        temp_string = nullToEmpty(aFile.name);
        cVlaue.put("files_name", temp_string);

        temp_string = nullToEmpty(aFile.url);
        cVlaue.put("files_url", temp_string);

        long temp_long = aFile.size;
        cVlaue.put("files_size", temp_long);

        temp_string = nullToEmpty(aFile.md5);
        cVlaue.put("files_md5", temp_string);

        temp_string = nullToEmpty(aFile.thumb_url);
        cVlaue.put("files_thumb_url", temp_string);

        temp_string = nullToEmpty(aFile.reg_dt);
        cVlaue.put("files_reg_dt", temp_string);

        int temp_int = aFile.getWidth();
        cVlaue.put("files_width", temp_int);

        temp_int = aFile.getHeight();
        cVlaue.put("files_height", temp_int);

        temp_int = aFile.getThumbWidth();
        cVlaue.put("files_thumb_width", temp_int);

        temp_int = aFile.getThumbHeight();
        cVlaue.put("files_thumb_height", temp_int);

        temp_string = aFile.large_url;
        cVlaue.put("files_large_url", temp_string);

        cVlaue.put("files_large_size", aFile.large_size);

        // Existence is keyed on the reply id alone, so a reply with several files goes through
        // insert for the first and update for the rest.
        boolean isExist = isExistTimelineReplyFile(arg_timeline_reply_id);
        if(!isExist)
        {
            long iResult = dbHelper.insert("timeline_reply_file", cVlaue, false);
            if(iResult > 0)
            {
                result = true;
            }
        }
        else
        {
            result = updateTimelineReplyFile(cVlaue, group_id, temp_party_id, arg_timeline_reply_id, false);
        }


        return result;
    }

    /**
     * Returns the result of writing the reply row only; comment and file results are not
     * reflected.
     */
    public boolean insertTimelineReply(TimelineReply aTimelineReply, boolean useTransaction)
    {
        if(dbHelper == null || aTimelineReply == null)
            return false;

        boolean result = true;
        String groupid = orDefaultId(aTimelineReply.group_id);
        String partyid = nullToEmpty2(aTimelineReply.party_id);

        ContentValues cVlaue = new ContentValues();

        String temp_string = nullToEmpty(aTimelineReply._id);
        cVlaue.put("timeline_reply_id", temp_string);

        cVlaue.put("group_id", groupid);

        cVlaue.put("party_id", partyid);

        temp_string = nullToEmpty(aTimelineReply.timeline_id);
        cVlaue.put("timeline_id", temp_string);

        temp_string = nullToEmpty(aTimelineReply.text);
        cVlaue.put("text", temp_string);

        temp_string = nullToEmpty(aTimelineReply.creator_id);
        cVlaue.put("creator_id", temp_string);

        temp_string = nullToEmpty(aTimelineReply.creator_name);
        cVlaue.put("creator_name", temp_string);

        temp_string = nullToEmpty(aTimelineReply.creator_photo_thumb_url);
        cVlaue.put("creator_photo_thumb_url", temp_string);

        // comments
        if(aTimelineReply.comments != null)
        {
            // Comments are written before the reply row. A null comment throws here, since
            // comment._id is read before insertTimelineComment could reject it.
            for(int i = 0; i < aTimelineReply.comments.size(); i++)
            {
                Comment comment = aTimelineReply.comments.get(i);
                insertTimelineComment(comment, groupid, partyid, aTimelineReply.timeline_id, nullToEmpty(aTimelineReply._id), nullToEmpty(comment._id));
            }
        }

        //file
        if(aTimelineReply.files != null)
        {
            // Files are also written before the reply row; null entries are skipped.
            for(int i = 0; i < aTimelineReply.files.size(); i++)
            {
                _File temp_file = aTimelineReply.files.get(i);
                if(temp_file == null)
                    continue;
                insertTimelineReplyFile(temp_file, groupid, partyid, aTimelineReply.timeline_id, aTimelineReply._id);
            }
        }

        //maps
        _Map temp_map = new _Map();
        cVlaue.put("maps_id", nullToEmpty(temp_map._id));
        cVlaue.put("maps_center", nullToEmpty(temp_map.center));
        cVlaue.put("maps_zoom", temp_map.getZoom());
        cVlaue.put("maps_mapType", nullToEmpty(temp_map.mapType));
        cVlaue.put("maps_reg_dt", nullToEmpty(temp_map.reg_dt));


        // good
        _Good aGood = new _Good();
        cVlaue.put("good_id", nullToEmpty(aGood.id));
        cVlaue.put("good_emoticon", nullToEmpty(aGood.emoticon));

        temp_string = nullToEmpty(aTimelineReply.reg_dt);
        cVlaue.put("reg_dt", temp_string);

        temp_string = nullToEmpty(aTimelineReply.update_dt);
        cVlaue.put("update_dt", temp_string);

        int temp_int = toInt(aTimelineReply.deleted);
        cVlaue.put("deleted", temp_int);

        temp_string = nullToEmpty(aTimelineReply.emoticon);
        cVlaue.put("emoticon", temp_string);

        boolean subResult = true;

        // Insert-or-update: an existing reply is found by timeline id and reply id but updated by
        // reply id.
        boolean isExist = isExistTimelineReply(aTimelineReply.timeline_id, aTimelineReply._id);
        if(isExist)
        {
            subResult = updateTimelineReply(cVlaue, aTimelineReply._id, useTransaction);
        }
        else
        {
            long iResult = dbHelper.insert("timeline_reply", cVlaue, useTransaction);
            if(iResult <= 0)
            {
                subResult = false;
            }
        }
        result = subResult;

        return result;
    }

    /**
     * Returns the result of writing the schedule reply row only; comment and file results are not
     * reflected.
     */
    public boolean insertScheduleReply(ScheduleReply aScheduleReply, boolean useTransaction)
    {
        if(dbHelper == null || aScheduleReply == null)
            return false;

        boolean result = true;
        String groupid = orDefaultId(aScheduleReply.group_id);
        String partyid = nullToEmpty2(aScheduleReply.party_id);

        ContentValues cVlaue = new ContentValues();

        String temp_string = nullToEmpty(aScheduleReply._id);
        cVlaue.put("schedule_reply_id", temp_string);

        cVlaue.put("group_id", groupid);

        cVlaue.put("party_id", partyid);

        temp_string = nullToEmpty(aScheduleReply.schedule_id);
        cVlaue.put("schedule_id", temp_string);

        temp_string = nullToEmpty(aScheduleReply.text);
        cVlaue.put("text", temp_string);

        temp_string = nullToEmpty(aScheduleReply.creator_id);
        cVlaue.put("creator_id", temp_string);

        temp_string = nullToEmpty(aScheduleReply.creator_name);
        cVlaue.put("creator_name", temp_string);

        temp_string = nullToEmpty(aScheduleReply.creator_photo_thumb_url);
        cVlaue.put("creator_photo_thumb_url", temp_string);

        // comments
        if(aScheduleReply.comments != null)
        {
            // Comments are written before the schedule reply row; a null element throws because
            // comment._id is read in the call arguments.
            for(int i = 0; i < aScheduleReply.comments.size(); i++)
            {
                Comment comment = aScheduleReply.comments.get(i);
                insertScheduleComment(comment, groupid, partyid, aScheduleReply.schedule_id, nullToEmpty(aScheduleReply._id), nullToEmpty(comment._id));
            }
        }

        //file
        if(aScheduleReply.files != null)
        {
            // Null file entries are passed through and rejected by insertScheduleReplyFile, which
            // returns false for them.
            for(int i = 0; i < aScheduleReply.files.size(); i++)
            {
                insertScheduleReplyFile(aScheduleReply.files.get(i), groupid, partyid, aScheduleReply.schedule_id, aScheduleReply._id);
            }
        }

        //maps
        _Map temp_map = new _Map();
        cVlaue.put("maps_id", nullToEmpty(temp_map._id));
        cVlaue.put("maps_center", nullToEmpty(temp_map.center));
        cVlaue.put("maps_zoom", temp_map.getZoom());
        cVlaue.put("maps_mapType", nullToEmpty(temp_map.mapType));
        cVlaue.put("maps_reg_dt", nullToEmpty(temp_map.reg_dt));


        // good
        _Good aGood = new _Good();
        cVlaue.put("good_id", nullToEmpty(aGood.id));
        cVlaue.put("good_emoticon", nullToEmpty(aGood.emoticon));

        temp_string = nullToEmpty(aScheduleReply.reg_dt);
        cVlaue.put("reg_dt", temp_string);

        temp_string = nullToEmpty(aScheduleReply.update_dt);
        cVlaue.put("update_dt", temp_string);

        int temp_int = toInt(aScheduleReply.deleted);
        cVlaue.put("deleted", temp_int);

        temp_string = nullToEmpty(aScheduleReply.emoticon);
        cVlaue.put("emoticon", temp_string);

        boolean subResult = true;
        // Insert-or-update: an existing reply is found by schedule id and reply id but updated by
        // reply id.
        boolean isExist = isExistScheduleReply(aScheduleReply.schedule_id, aScheduleReply._id);
        if(isExist)
        {
            subResult = updateScheduleReply(cVlaue, aScheduleReply._id, useTransaction);
        }
        else
        {
            long iResult = dbHelper.insert("schedule_reply", cVlaue, useTransaction);
            if(iResult <= 0)
            {
                subResult = false;
            }
        }
        result = subResult;

        return result;
    }

    public boolean insertScheduleReplyFile(_File aFile,  String arg_group_id, String party_id, String schedule_id, String arg_schedule_reply_id)
    {
        if (aFile == null)
        {
            return false;
        }

        boolean result = false;
        ContentValues cVlaue = new ContentValues();
        String temp_string = nullToEmpty(arg_group_id);
        cVlaue.put("group_id", temp_string);

        temp_string = nullToEmpty(party_id);
        cVlaue.put("party_id", temp_string);
        cVlaue.put("schedule_id", nullToEmpty(schedule_id));

        temp_string = nullToEmpty(arg_schedule_reply_id);
        cVlaue.put("schedule_reply_id", temp_string);

        temp_string = nullToEmpty(aFile._id);
        cVlaue.put("files_id", temp_string);

        temp_string = nullToEmpty(aFile.name);
        cVlaue.put("files_name", temp_string);

        temp_string = nullToEmpty(aFile.url);
        cVlaue.put("files_url", temp_string);

        long temp_long = aFile.size;
        cVlaue.put("files_size", temp_long);

        temp_string = nullToEmpty(aFile.md5);
        cVlaue.put("files_md5", temp_string);

        temp_string = nullToEmpty(aFile.thumb_url);
        cVlaue.put("files_thumb_url", temp_string);

        temp_string = nullToEmpty(aFile.reg_dt);
        cVlaue.put("files_reg_dt", temp_string);

        int temp_int = aFile.getWidth();
        cVlaue.put("files_width", temp_int);

        temp_int = aFile.getHeight();
        cVlaue.put("files_height", temp_int);

        temp_int = aFile.getThumbWidth();
        cVlaue.put("files_thumb_width", temp_int);

        temp_int = aFile.getThumbHeight();
        cVlaue.put("files_thumb_height", temp_int);

        temp_string = aFile.large_url;
        cVlaue.put("files_large_url", temp_string);

        cVlaue.put("files_large_size", aFile.large_size);

        // Keyed on the reply id alone, as for timeline reply files; a second file of the same
        // reply takes the update path.
        boolean isExist = isExistScheduleReplyFile(arg_schedule_reply_id);
        if(!isExist)
        {
            long iResult = dbHelper.insert("schedule_reply_file", cVlaue, false);
            if(iResult > 0)
            {
                result = true;
            }
        }
        else
        {
            // The update gets the same null-to-empty group and party ids that were written into
            // the values above.
            result = updateScheduleReplyFile(cVlaue, nullToEmpty(arg_group_id), nullToEmpty(party_id), arg_schedule_reply_id, false);
        }

        return result;
    }

    public boolean insertScheduleReplyCommentFile(_File aFile,  String arg_group_id, String party_id, String schedule_id, String arg_schedule_reply_id, String arg_schedule_comment_id)
    {
        if (aFile == null)
        {
            return false;
        }

        boolean result = false;
        ContentValues cVlaue = new ContentValues();
        String group_id = orDefaultId(arg_group_id);
        String temp_party_id = nullToEmpty2(party_id);
        cVlaue.put("group_id", group_id);

        cVlaue.put("party_id", temp_party_id);
        cVlaue.put("schedule_id", schedule_id);

        String temp_string = nullToEmpty(arg_schedule_reply_id);
        cVlaue.put("schedule_reply_id", temp_string);

        temp_string = nullToEmpty(arg_schedule_comment_id);
        cVlaue.put("schedule_comment_id", temp_string);

        temp_string = nullToEmpty(aFile._id);
        cVlaue.put("files_id", temp_string);

        temp_string = nullToEmpty(aFile.name);
        cVlaue.put("files_name", temp_string);

        temp_string = nullToEmpty(aFile.url);
        cVlaue.put("files_url", temp_string);

        long temp_long = aFile.size;
        cVlaue.put("files_size", temp_long);

        temp_string = nullToEmpty(aFile.md5);
        cVlaue.put("files_md5", temp_string);

        temp_string = nullToEmpty(aFile.thumb_url);
        cVlaue.put("files_thumb_url", temp_string);

        temp_string = nullToEmpty(aFile.reg_dt);
        cVlaue.put("files_reg_dt", temp_string);

        int temp_int = aFile.getWidth();
        cVlaue.put("files_width", temp_int);

        temp_int = aFile.getHeight();
        cVlaue.put("files_height", temp_int);

        temp_int = aFile.getThumbWidth();
        cVlaue.put("files_thumb_width", temp_int);

        temp_int = aFile.getThumbHeight();
        cVlaue.put("files_thumb_height", temp_int);

        temp_string = aFile.large_url;
        cVlaue.put("files_large_url", temp_string);

        cVlaue.put("files_large_size", aFile.large_size);

        // Keyed on reply id and comment id, not on the file id.
        boolean isExist = isExistScheduleReplyCommentFile(arg_schedule_reply_id, arg_schedule_comment_id);
        if(!isExist)
        {
            long iResult = dbHelper.insert("schedule_comment_file", cVlaue, false);
            if(iResult > 0)
            {
                result = true;
            }
        }
        else
        {
            result = updateScheduleReplyCommnetFile(cVlaue, group_id, temp_party_id, arg_schedule_reply_id, false);
        }

        return result;
    }

    /**
     * Inserts one notice row with no existence check, so storing the same id twice depends on the
     * table's constraints.
     */
    public boolean insertServerNotice(String notice_id, String data, String lan, boolean read, boolean do_not_open)
    {
        // A null or empty notice id is rejected; data and lan are stored as given and may be null.
        if(dbHelper == null || isEmptyString(notice_id))
            return false;

        boolean isResult = false;

        ContentValues cVlaues = new ContentValues();

        cVlaues.put("notice_id" , notice_id);

        cVlaues.put("data" , data);

        cVlaues.put("lan" , lan);

        // The time column records when this device stored the notice, in milliseconds, not any
        // time sent with the notice.
        long timestampMs = DateUtil.getCurrentTimeMillis();
        cVlaues.put("time" , timestampMs);

        int temp_int = toInt(read);
        cVlaues.put("read", temp_int);

        temp_int = toInt(do_not_open);
        cVlaues.put("do_not_open", temp_int);

        // Only a positive row id counts as success.
        long temp = dbHelper.insert("server_notice" , cVlaues);
        if(temp > 0)
        {
            isResult = true;
        }

        return isResult;
    }

    public void insertTimelines(String groupId, String boardId, List<Timeline> timelines, String syncDate, boolean isTrans) {
        if (timelines == null) return;
        try {
            if (isTrans) beginTransaction();
            int timeSize = timelines.size();
            // This is read once, before any row is written, so every timeline in the batch gets
            // the same first-data flag even after the sync date is stored at the end.
            boolean firstData = TextUtils.isEmpty(getGroupPartySyncDate(groupId, boardId, "timeline_sync_dt"));
            boolean insertResult = true;

            for (int i=0; i< timeSize; i++) {
                Timeline timeline = timelines.get(i);
                if (timeline != null) {
                    if (timelines.get(i).deleted) {
                        deleteTimeline(groupId, boardId, timeline._id, isTrans);
                    } else {
                        // The nested call gets false so it joins the outer transaction instead of
                        // opening its own. Deleted entries never clear insertResult, so a batch of
                        // only deletions still advances the sync date.
                        boolean result = insertTimeline(timelines.get(i), firstData, false);
                        // sync_dt is only updated when every timeline has been stored
                        if (!result) {
                            insertResult = false;
                        }

                    }

                }
            }
            if (insertResult) {
                // Only the sync date is passed here; the other fields go in as empty strings.
                insertGroupPartySyncDate(groupId, boardId, "", "", syncDate, "", "", "", "", "");
            }
            if (isTrans) setTransactionSuccessful();
        }  finally {
            if (isTrans) endTransaction();
        }
    }

    /**
     * Returns -1 when there is no helper; otherwise it returns whatever the helper's insert
     * returns.
     */
    public long insertUnknownAccount (String accountId) {
        if (dbHelper == null) return -1;
        ContentValues cv = new ContentValues();
        cv.put("account_id"                , nullToEmpty(accountId));
        return dbHelper.insert("unknown_account", cv, true);
    }

    public boolean insertUrlPreview(String url, Api.UrlPreviewInfo hrefPreviewInfo, boolean isTransaction) {
        boolean result = true;
        if (dbHelper == null || hrefPreviewInfo == null) return false;
        ContentValues cv = new ContentValues();

        cv.put("url_id"                 , nullToEmpty(hrefPreviewInfo.data.id));
        cv.put("url"                    , nullToEmpty(url));
        cv.put("type"                   , nullToEmpty(hrefPreviewInfo.data.type));
        cv.put("title"                  , nullToEmpty(hrefPreviewInfo.data.title));
        // Only the first image is kept. With no image the image_url key is left out, so an update
        // does not write that column.
        if (hrefPreviewInfo.data.image != null && !hrefPreviewInfo.data.image.isEmpty() && hrefPreviewInfo.data.image.size() > 0) {
            cv.put("image_url"          , nullToEmpty(hrefPreviewInfo.data.image.get(0).url));
        }
        cv.put("description"            , nullToEmpty(hrefPreviewInfo.data.description));
        //사이트명이 없는경우 url로 사용 함
        String siteName = hrefPreviewInfo.data.site_name;
        // An empty site name falls back to the preview's own url, not to the url argument.
        if(!isEmptyString(hrefPreviewInfo.data.site_name)){
            siteName = hrefPreviewInfo.data.site_name;
        } else{
            siteName = hrefPreviewInfo.data.url;
        }
        cv.put("site_name"              , nullToEmpty(siteName));
        cv.put("updated_time"           , nullToEmpty(hrefPreviewInfo.data.updated_time));
        cv.put("reg_dt", nullToEmpty(DateUtil.getCurrentLocalTimeToUtc()));

        // Upsert keyed on the url argument: a new url inserts a row, a known one rewrites it. An
        // insert returning zero or less is reported as false.
        if (!isExistUrlPreview(url)){
            long cnt = dbHelper.insert("url_preview_fb", cv, isTransaction);
            if (cnt <= 0) {
                result = false;
            }
        } else {
            result = updateUrlPreview(cv, url, isTransaction);
        }
        return result;
    }

    public boolean insertUsage(String groupId, Usage groupUsage, boolean isTransaction) {
        boolean result = true;
        if (dbHelper == null || groupUsage == null) return false;
        String group_id = orDefaultId(groupId);
        ContentValues cv = new ContentValues();
        cv.put("group_id "                    ,group_id );
        cv.put("group_usage_id "              ,nullToEmpty(groupUsage._id           ));
        cv.put("group_usage_ref_id "          ,nullToEmpty(groupUsage.ref_id        ));
        Number cash_free = groupUsage.cash.free;
        // A missing free or paid cash amount is stored as "0" rather than left empty.
        cv.put("group_usage_cash_free"       ,cash_free != null?groupUsage.cash.free.toString():"0");
        Number cash_paid = groupUsage.cash.paid;
        cv.put("group_usage_cash_paid"       ,cash_paid != null ? groupUsage.cash.paid.toString() : "0");
        cv.put("group_usage_user_free"       ,groupUsage.user.free                         );
        cv.put("group_usage_user_paid"       ,groupUsage.user.paid                         );

        // One usage row per group, keyed on the defaulted group id, so a null or empty groupId
        // shares the default group's row.
        if (!isExistUsage(group_id, false)){
            long cnt = dbHelper.insert("group_usage", cv, isTransaction);
            if (cnt <= 0) {
                result = false;
            }
        } else {
            result = updateUsage(cv, group_id, isTransaction);
        }
        return result;
    }

    public boolean insertUsageDate(String groupId, OicallLog member, boolean isTransaction) {
        boolean result = true;

        if (dbHelper == null || member == null) return false;
        ContentValues cv = new ContentValues();

        // One timestamp feeds reg_dt, date and date_of_day, so all three describe the same instant
        // even if the call straddles midnight.
        long time = System.currentTimeMillis();
        String convertUtcTime = DateUtil.convertCurrentLocalTimeToUtc(time);
        String current_dt = DateUtil.formattedDateToStr(new Date(time));
        cv.put("group_id"                  ,orDefaultId(groupId));
        // substring assumes the formatted string has at least ten characters and throws otherwise.
        // For a value shaped like yyyy-MM-dd, date holds yyyy-MM and date_of_day holds dd.
        cv.put("date"                      ,nullToEmpty(current_dt.substring(0,7)));
        cv.put("date_of_day"               ,nullToEmpty(current_dt.substring(8,10)));
        cv.put("reg_dt"                    ,nullToEmpty(convertUtcTime));

        UserUsageHistory userUsageHistory = getUseageHistory(groupId, nullToEmpty(current_dt.substring(8,10)));

        int time_sec = member.view_time_sec;
        // Seconds for the day accumulate: with 120 already stored and view_time_sec of 30, the row
        // is written with 150.
        if(userUsageHistory != null){
            time_sec = member.view_time_sec + getUseageHistory(groupId, nullToEmpty(current_dt.substring(8,10))).view_time;
        }
        cv.put("view_time"                    ,time_sec);

        // The existence check and the update use groupId as given, while an insert stores
        // orDefaultId(groupId).
        if (!isExistOicallUsageDate(groupId, current_dt.substring(8,10))){
            long cnt = dbHelper.insert("group_oicall_usage_history", cv, isTransaction);
            if (cnt <= 0) {
                result = false;
            }
        } else {
            // The group id stays out of the update values; the row is matched on groupId and the
            // day instead.
            cv.remove("group_id");
            result = updateOicallUsageDate(cv, groupId, current_dt.substring(8,10), isTransaction);
        }
        return result;
    }

    public void insertUsageMileageLogs(List<UsageMileageLog> logs, boolean isTransaction) {
        if(dbHelper == null) return ;
        // Existing logs are cleared before the null check, so passing null empties the table and
        // inserts nothing.
        deleteUsageMileageLogs();
        if(logs == null) return ;
        // Each log is inserted on its own, and insert results are not checked.
        for(UsageMileageLog log:logs){
            dbHelper.insert("usage_mileage_log"
                    , usageMileageLogToValues(log), isTransaction);
        }
    }



    public boolean insertWaitingGroup(Group group, boolean isTransaction) {
        boolean result = true;
        if (dbHelper == null || group == null) return false;

        ContentValues cv = new ContentValues();
        cv.put("group_id"                 ,nullToEmpty(group._id));

        // The row holds only the group id, so the update branch rewrites the same value.
        if (!isExistWaitingGroup(group._id)){
            long cnt = dbHelper.insert("waiting_group", cv,isTransaction);
            if (cnt <= 0) {
                result = false;
            }
        } else {
            result = updateWaitingGroup(cv, group._id, isTransaction);
        }
        return result;
    }

    public void insertWaitingGroups(List<Group> groups, boolean isTransaction) {
        if (groups == null) return;
        try {
            if (isTransaction) beginTransaction();
            for (Group group:groups) {
                // Deleted groups are removed; the rest are upserted with false so they join this
                // transaction.
                if (!group.deleted) {
                    insertWaitingGroup(group, false);
                } else {
                    deleteWaitingGroup(group._id);
                }
            }
            if (isTransaction) setTransactionSuccessful();
        } finally {
            if (isTransaction) endTransaction();
        }
    }

    public boolean isChatroomBombFlag(String chatId) {
        if (dbHelper == null || TextUtils.isEmpty(chatId)) return false;
        String sql = " select bomb_flag from chatroom where room_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(chatId));
        if (cursor != null) {
            try {
                // Only the first matching row is read; with no chatroom row the flag counts as
                // off.
                if (!cursor.moveToFirst()) return false;

                int flag = getIntColumn(cursor, "bomb_flag");

                return toBoolean(flag);
            } finally {
                cursor.close();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    public boolean isChatroomNotiTalk (String chatId) {
        if (dbHelper == null || TextUtils.isEmpty(chatId)) return false;
        String sql = " select category from chatroom where room_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(chatId));
        if (cursor != null) {
            try {
                if (!cursor.moveToFirst())
                    return false;

                String category = readString(cursor, "category") ;
                // True only when category is exactly "msg"; a null category gives false.
                return "msg".equals(category);

            } finally {
                cursor.close();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    public boolean isDepartmentContains(String groupId, List<String> ids) {
        // A null or empty id list returns false without querying, since "in ( )" is not valid SQL.
        if (ids != null && !ids.isEmpty()) {
            StringBuilder placeholders = new StringBuilder();
            // Slot 0 carries the group id and slots 1..n carry the department ids, so the array is
            // one longer than the list. For ids [a, b] the query ends in "in ( ?, ? )" with args
            // [groupId, a, b].
            String[] args = new String[ids.size() + 1];
            args[0] = String.valueOf(groupId);
            for (int i = 0; i < ids.size(); i++) {
                if (i > 0) placeholders.append(", ");
                placeholders.append("?");
                args[i + 1] = String.valueOf(ids.get(i));
            }
            String sql = " select count(*) from department_sub where group_id = ? and department_id in ( " + placeholders + " ) ";
            Cursor cursor = dbHelper.select(sql, args);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        if (cursor.getInt(0) > 0)
                            return true;
                    }
                    return false;
                } finally {
                    closeCursor(cursor);
                }
            }
            closeCursor(cursor);
        }
        return false;
    }

    public boolean isEmptyLocalContact() {
        // Without a helper the contact list counts as empty.
        if (dbHelper == null) return true;
        String sql = " select contact_id from local_contact";
        Cursor cursor = dbHelper.select(sql, null);
        if (cursor != null) {
            try {
                // Any row, even one holding a null contact_id, makes the table non-empty.
                return cursor.getCount() <= 0;
            } finally {
                closeCursor(cursor);
            }

        }
        closeCursor(cursor);
        return true;
    }

    // account 관련 is조회 ===============================================================================

    public boolean isExistAccount(String accountId, boolean isTrn) {
        if (dbHelper == null || isEmptyString(accountId)) return false;

        String sql = " select account_id from account where account_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(accountId), isTrn);
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistAccountContact(String ownerId, String accountId, boolean isTrn) {
        // Only accountId is checked; a null ownerId is still bound and looks for the text "null".
        if (dbHelper == null || isEmptyString(accountId)) return false;

        String sql = " select owner_id from account_contact where owner_id = ?" ;
        sql += " and account_id = ?";

        Cursor cursor = dbHelper.select(sql, toArgs(ownerId, accountId));
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistBannerGroup (String groupId) {
        if (dbHelper == null || isEmptyString(groupId)) return false;

        String sql = " select group_id from banner_group where group_id = ?";

        Cursor cursor = dbHelper.select(sql, toArgs(groupId));
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistBlinded(String blindedId) {
        if (dbHelper == null) return false;

        String sql = " select * from blinded where board_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(nullToEmpty(blindedId)));
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistBoard(String groupId, String boardId) {
        if (dbHelper == null) return false;

        String sql = " select group_id from board where group_id = ? and board_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId, boardId));
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistBoardAdmin(String groupId, String boardId,String groupUserId) {
        if (dbHelper == null) return false;

        String sql = " select group_id from board_admin where group_id = ?"
                + " and board_id = ? and group_user_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId, boardId, groupUserId));
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistBoardList(String groupId) {
        if (dbHelper == null) return false;

        String sql = " select _id from board where group_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId));
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0)
                    return true;
                else
                    return false;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistBoardShare(String groupId, String boardId,String DepartmentId) {
        if (dbHelper == null) return false;

        String sql = " select group_id from board_share where group_id = ? and board_id = ?"
                + " and department_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId, boardId, DepartmentId));
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistBoardSyncDate (String groupId) {
        if (dbHelper == null) return false;
        String sql = " select group_id from board_sync_dt where group_id = ?" ;
        Cursor cursor = dbHelper.select(sql, toArgs(groupId));
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistCategory(String groupId, String partyId, String categoryId, boolean isTrn) {
        if (dbHelper == null) return false;

        // The split string joins into a single condition: group, party and category must all
        // match.
        String sql =  " select category_id from category where group_id = ? and party_id = ?"
                + "  and ";
        sql += "category_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId, partyId, categoryId), isTrn);
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistCert(String ownerId, boolean isTrn) {
        if (dbHelper == null || isEmptyString(ownerId)) return false;

        String sql = " select account_id from cert where account_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(ownerId), isTrn);
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistChatMsg(String roomId, long reqNo) {
        if (dbHelper == null) return false;

        String sql = " select * from chat_msg where room_id = ? and req_no = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(roomId, reqNo));
        int count = 0;
        if (cursor != null) {
            try {
                // On a failure the cursor is closed before the error is rethrown. Otherwise it is
                // closed once after the block, so it is never closed twice.
                count = cursor.getCount();
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return count > 0;
    }

    public boolean isExistChatMsg(String groupId, String roomId, String chatId) {
        if (dbHelper == null) return false;

        String sql = " select * from chat_msg where group_id = ? and room_id = ?"
                + "  and chat_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(orDefaultId(groupId), roomId, chatId));
        int count = 0;
        if (cursor != null) {
            try {
                count = cursor.getCount();
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return count > 0;
    }

    public boolean isExistChatMsg(String groupId, String roomId, String chatId, long reqNo) {
        if (dbHelper == null) return false;

        // The req_no branch is grouped in parentheses so the group and room filters apply to both
        // alternatives.
        String sql = " select * from chat_msg where group_id = ? and room_id = ?"
                + "  and (chat_id = ? or ( req_no != '0' and req_no = ?)) ";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId, roomId, chatId, reqNo));
        int count = 0;
        if (cursor != null) {
            try {
                count = cursor.getCount();
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return count > 0;
    }

    public boolean isExistChatPoll(String chatPollId) {
        if (dbHelper == null) return false;

        String sql = " select poll_id from chat_poll where poll_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(chatPollId));
        int count = 0;
        if (cursor != null) {
            try {
                count = cursor.getCount();
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return count > 0;
    }

    public boolean isExistChatPollItem(String itemId) {
        if (dbHelper == null) return false;

        String sql = " select poll_item_id from chat_poll_item where poll_item_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(itemId));
        int count = 0;
        if (cursor != null) {
            try {
                count = cursor.getCount();
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return count > 0;
    }

    public boolean isExistChatSyncDate(String groupId, String roomId) {
        if (dbHelper == null) return false;

        String sql = "select sync_dt from chat_sync_date where group_id = ? and room_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId, roomId));
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistChatWinnerItem(String chatId) {
        if (dbHelper == null) return false;

        String sql = " select winner_item_id from chat_winner_item where winner_item_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(chatId));
        int count = 0;
        if (cursor != null) {
            try {
                count = cursor.getCount();
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }
        }
        closeCursor(cursor);
        return count > 0;
    }

    public boolean isExistChatroom(String chatId) {
        if (dbHelper == null) return false;

        // count(*) always returns exactly one row, so the value is read rather than the row count.
        String sql = " select count(*) from chatroom where room_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(chatId));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0) > 0;
                }
                return false;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistChatroom(String groupId, String chatId, boolean isTrn) {
        if (dbHelper == null) return false;

        String sql = " select room_id from chatroom where group_id = ?"
                + " and room_id = ?";
        // A null or empty group id is looked up under the default id, the same key the chatroom
        // rows are matched on.
        Cursor cursor = dbHelper.select(sql, toArgs(orDefaultId(groupId), chatId), isTrn);
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistChatroomLastChat(String chatId,String groupId, boolean isTrn) {
        if (dbHelper == null) return false;

        String sql = " select room_id from chatroom_lastchat where group_id = ? and room_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId, chatId), isTrn);
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistChatroomMember(String groupId, String chatId, boolean isTrn) {
        if (dbHelper == null) return false;

        String sql = " select room_id from chatroom_member where group_id = ?"
                + " and room_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(orDefaultId(groupId), chatId), isTrn);
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistChatroomSyncDate(String groupId, boolean ist) {
        if (dbHelper == null) return false;

        String sql = " select group_id from chatroom_sync_date where group_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId), ist);
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistDelLastChatId (String groupId, String roomId) {
        // count(*) returns one row, and the room exists when its value is above zero.
        String sql = " select count(*) from del_last_chat_id where group_id = ? and room_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId, roomId));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0) > 0;
                }
                return false;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    public boolean isExistDepartment(String groupId, String departmentId, boolean isTrn) {
        if (dbHelper == null || isEmptyString(departmentId)) return false;

        String sql = " select department_id from department where group_id = ? "
                + " and department_id = ?";
        Cursor cursor = dbHelper.select(sql, toArgs(groupId, departmentId), isTrn);

        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return false;
    }

    /**
     * An empty department id returns false without querying. The group id is not checked here, so
     * a null group id is matched against the text 'null'.
     */
    public boolean isExistDepartmentName(String groupId, String departmentId, boolean isCache) {
        if (dbHelper == null || isEmptyString(departmentId)) return false;
        Cursor cursor = null;
        try {
            String sql = " select department_id from department_name "
                    + "where group_id =" + sqlString(groupId) + " "
                    + " and department_id = " + sqlString(departmentId);

            cursor = dbHelper.select(sql, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * An empty department id returns false without querying.
     */
    public boolean isExistDepartmentSub(String departmentId, boolean isCache) {
        if (dbHelper == null || isEmptyString(departmentId)) return false;
        Cursor cursor = null;
        try {
            String sql = " select department_id from department_sub "
                    + "where department_id = " + sqlString(departmentId);

            cursor = dbHelper.select(sql, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * An empty group id drops the filter and counts rows for every group, so the answer becomes
     * whether the table holds any row at all.
     */
    public boolean isExistDepartmentsSub(String groupId) {
        if (dbHelper == null) return false;
        Cursor cursor = null;
        try {
            String sql;
            if (!isEmptyString(groupId)) {
                sql = " select count(*) from department_sub "
                        + "where group_id = " + sqlString(groupId);
            } else {
                sql = " select count(*) from department_sub";
            }

            cursor = dbHelper.select(sql, null);

            // A count(*) query always yields exactly one row, even when the table is empty, so
            // getCount() alone cannot tell; the value in column 0 must be read.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0) {
                    return true;
                }
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * An empty group id falls back to a lookup by file id alone, so a file stored under any group
     * counts as present.
     */
    public boolean isExistDownloadFile(String groupId, String fileId) {
        if (dbHelper == null || TextUtils.isEmpty(fileId)) return false;
        Cursor cursor = null;
        try {
            String sql = TextUtils.isEmpty(groupId) ? "select file_id from download_file_info where file_id = " + sqlString(fileId) :
                    "select file_id from download_file_info"
                            + " where group_id = " + sqlString(groupId) + " and file_id = " + sqlString(fileId);
            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Builds the same query as isExistDownloadFile, so both methods answer the same for the same
     * arguments.
     */
    public boolean isExistDownloadedFile(String groupId, String fileId) {
        if (dbHelper == null || TextUtils.isEmpty(fileId)) return false;
        Cursor cursor = null;
        try {
            String sql = TextUtils.isEmpty(groupId) ? "select file_id from download_file_info where file_id = " + sqlString(fileId) :
                    "select file_id from download_file_info"
                            + " where group_id = " + sqlString(groupId) + " and file_id = " + sqlString(fileId);
            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * A null tag is not rejected; it is compared as the text 'null'.
     */
    public boolean isExistEmoticon(String emoticonTag, boolean isCache) {
        if (dbHelper == null) return false;
        Cursor cursor = null;
        try {
            String sql = " select emoticon_id from emoticon "
                    + "where emoticon_tag = " + sqlString(emoticonTag);

            cursor = dbHelper.select(sql, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * The query string is built before the helper is checked. When the helper is null, no cursor
     * is opened and the result stays false.
     */
    public boolean isExistExchange(String exchangeId) {
        Cursor cursor = null;
        boolean isExist = false;

        try {
            String sql = "select count(*) from exchange where exchange_id"
                    + " = " + sqlString(exchangeId);

            if (dbHelper != null) {
                cursor = dbHelper.select(sql, null);
            }

            if (cursor != null) {
                // count(*) always returns one row, so a match is decided by a value greater than 0
                // rather than by the row count.
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) {
                        isExist = true;
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return isExist;
    }

    /**
     * All three keys must match. Unlike most methods here, this one does not guard against a null
     * helper or a null argument before using them.
     */
    public boolean isExistExtendCar(ExtendCar extendCar) {
        Cursor cursor = null;
        try {
            String sql = " select count(*) from extend_car "
                    + "where group_id =" + sqlString(extendCar.group_id) + " "
                    + "and account_id =" + sqlString(extendCar.account_id) + " "
                    + "and extend_car_id = " + sqlString(extendCar._id);

            cursor = dbHelper.select(sql, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) {
                        return true;
                    }
                }
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * An empty group id returns false without querying.
     */
    public boolean isExistGroup(String group_id) {
        if (dbHelper == null || isEmptyString(group_id)) return false;
        Cursor cursor = null;
        try {
            // The table name is prefixed with an underscore, as written here, so any query against
            // it must use the same spelling.
            String whereClause = " select group_id from _group "
                    + "where group_id = " + sqlString(group_id);

            cursor = dbHelper.select(whereClause, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Neither id is checked for emptiness, so null arguments are compared as the text 'null'.
     */
    public boolean isExistGroupEmoticonPack(String groupId, String emoticonPack) {
        if (dbHelper == null) return false;
        Cursor cursor = null;
        try {
            String sql = " select group_id from group_emoticon_packs "
                    + "where group_id = " + sqlString(groupId) + " and emoticon_pack = " + sqlString(emoticonPack) + " ";

            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * An empty group id returns false without querying.
     */
    public boolean isExistGroupPartyNewsSyncDt(String groupId, boolean isCache) {
        if (dbHelper == null || isEmptyString(groupId)) return false;
        Cursor cursor = null;
        try {
            String sql = " select group_id from group_party_news_sync_dt "
                    + "where group_id = " + sqlString(groupId);

            cursor = dbHelper.select(sql, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * The emptiness check runs on the raw group id, before orDefaultId is applied, so an empty id
     * never reaches the query.
     */
    public boolean isExistGroupSenderData(String groupId, boolean isCache) {
        if (dbHelper == null || isEmptyString(groupId)) return false;
        Cursor cursor = null;
        try {
            String whereClause = " select group_id from group_oicall_data "
                    + "where group_id = " + sqlString(orDefaultId(groupId));

            cursor = dbHelper.select(whereClause, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * A department filter is added only when deptId is non-empty. Without it, the method answers
     * whether the group has any row in the table.
     */
    public boolean isExistGroupShowDepartment(String groupId, String deptId, boolean isCache) {
        if (dbHelper == null || isEmptyString(groupId)) return false;
        Cursor cursor = null;
        try {
            String sql = " select group_id from group_show_department "
                    + "where group_id = " + sqlString(orDefaultId(groupId));

            if (!isEmptyString(deptId)) {
                sql += " and department_id = " + sqlString(deptId);
            }

            cursor = dbHelper.select(sql, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * When group_id is empty, the same group_user_id under any group counts as a match.
     */
    public boolean isExistGroupUser(String group_user_id, String group_id, boolean isCache) {
        if (dbHelper == null || isEmptyString(group_user_id)) return false;
        Cursor cursor = null;
        try {
            String sql = " select group_user_id from group_user "
                    + "where group_user_id = " + sqlString(group_user_id);

            if (!isEmptyString(group_id)) {
                sql += " and group_id = " + sqlString(group_id);
            }

            cursor = dbHelper.select(sql, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Both ids are required; either being empty returns false.
     */
    public boolean isExistGroupUserAccount(String group_id, String account_id) {
        if (dbHelper == null || isEmptyString(group_id) || isEmptyString(account_id)) return false;
        Cursor cursor = null;
        try {
            String sql = " select account_id from group_user "
                    + "where group_id = " + sqlString(group_id) + " "
                    + "and account_id = " + sqlString(account_id);

            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Neither id is checked, so null ids are compared as the text 'null'.
     */
    public boolean isExistGroupUserDepartment(String group_id, String dept_id, boolean isCache) {
        if (dbHelper == null) return false;
        Cursor cursor = null;
        try {
            String sql = " select group_user_id from group_user_department "
                    + "where group_id = " + sqlString(group_id) + " and department_id = " + sqlString(dept_id);


            cursor = dbHelper.select(sql, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * An empty group id returns false without querying.
     */
    public boolean isExistGroupUserSyncDt(String group_id) {
        if (dbHelper == null || isEmptyString(group_id)) return false;
        Cursor cursor = null;
        try {
            String sql = " select group_id from group_user_sync_dt "
                    + "where group_id = " + sqlString(group_id);

            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * An empty group id returns false without querying.
     */
    public boolean isExistGroupUserTotalCount(String groupId) {
        if (dbHelper == null || isEmptyString(groupId)) return false;
        Cursor cursor = null;
        try {
            String sql = " select group_id from group_department_user_total_count "
                    + "where group_id = " + sqlString(groupId);

            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * True when the group table holds any row at all, whatever its ids.
     */
    public boolean isExistGroups() {
        if (dbHelper == null) return false;
        Cursor cursor = null;
        try {
            String whereClause = " select group_id from _group";

            cursor = dbHelper.select(whereClause, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * An empty group id returns false before orDefaultId is applied.
     */
    public boolean isExistHideMobi(String groupId, boolean isCache) {
        if (dbHelper == null || isEmptyString(groupId)) return false;
        Cursor cursor = null;
        try {
            String whereClause = " select group_id from mobi_addr_hide "
                    + "where group_id = " + sqlString(orDefaultId(groupId));

            cursor = dbHelper.select(whereClause, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Uses count(*), so the decision rests on the value in column 0, not on the row count.
     */
    public boolean isExistHolidayTable(String holidayTableId) {
        if (dbHelper == null) return false;
        boolean isExist = false;
        Cursor cursor = null;
        try {
            String sql = " select count(*) from holiday_table "
                    + "where holiday_table_id = " + sqlString(holidayTableId) + " ";

            cursor = dbHelper.select(sql, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) {
                        isExist = true;
                    }
                }
            }

            return isExist;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * A null tag is compared as the text 'null'.
     */
    public boolean isExistInvalidEmoticon(String emoticonTag) {
        if (dbHelper == null) return false;
        Cursor cursor = null;
        try {
            String sql = " select emoticon_tag from invalid_emoticon "
                    + "where emoticon_tag = " + sqlString(emoticonTag);

            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Group and party filters are added only when they are non-empty. For example, passing just an
     * invitation id matches that invitation in any group or party.
     */
    public boolean isExistInvitation(String invitationId, String groupId, String partyId, boolean isCache) {
        if (dbHelper == null || isEmptyString(invitationId)) return false;
        Cursor cursor = null;
        try {
            String sql = " select invitation_id from invitation "
                    + "where invitation_id = " + sqlString(invitationId);

            if (!isEmptyString(groupId)) {
                sql += " and group_id = " + sqlString(groupId);
            }

            if (!isEmptyString(partyId)) {
                sql += " and party_id = " + sqlString(partyId);
            }

            cursor = dbHelper.select(sql, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Only room_id is checked; a null group_id is compared as the text 'null'.
     */
    public boolean isExistLastChatId(String group_id, String room_id) {
        if (dbHelper == null || TextUtils.isEmpty(room_id)) return false;
        Cursor cursor = null;

        try {
            String whereClause = "select * from last_chat_id where group_id = " + sqlString(group_id) + " and room_id =" + sqlString(room_id);
            cursor = dbHelper.select(whereClause, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * contactId is a long, so it needs no escaping. It is written inside quotes, giving for
     * example contact_id = '42'.
     */
    public boolean isExistLocalContact(long contactId, String phoneNum) {
        if (dbHelper == null) return false;
        Cursor cursor = null;
        try {
            String sql = " select contact_id from local_contact "
                    + "where contact_id = '" + contactId + "'";

            // A phone filter is added only when a number is given. Otherwise any row with this
            // contact id counts.
            if (!isEmptyString(phoneNum)) {
                sql += " and phone_num = " + sqlString(phoneNum);
            }

            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * An empty message id returns false without querying.
     */
    public boolean isExistMessage(String messageId, boolean isCache) {
        if (dbHelper == null || isEmptyString(messageId)) return false;
        Cursor cursor = null;
        try {
            String whereClause = " select message_id from message "
                    + "where message_id = " + sqlString(messageId);

            cursor = dbHelper.select(whereClause, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * All three conditions always apply. group_id and dept_id pass through orDefaultId and
     * nullToEmpty2 before escaping, while notice_id is used as given.
     */
    public boolean isExistNotice(String group_id, String dept_id, String notice_id, boolean isCache) {
        if (dbHelper == null) return false;
        Cursor cursor = null;
        try {
            String whereClause = " select notice_id from notices "
                    + "where group_id = " + sqlString(orDefaultId(group_id)) + " "
                    + "and party_id = " + sqlString(nullToEmpty2(dept_id)) + " "
                    + "and notice_id = " + sqlString(notice_id);

            cursor = dbHelper.select(whereClause, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Both ids are required; either being empty returns false.
     */
    public boolean isExistNoticeGood(String notice_id, String account_id) {
        if (dbHelper == null || isEmptyString(notice_id) || isEmptyString(account_id)) return false;
        Cursor cursor = null;
        try {
            String whereClause = " select * from notices_good "
                    + "where notice_id = " + sqlString(notice_id) + " "
                    + "and good_id = " + sqlString(account_id) + " ";

            cursor = dbHelper.select(whereClause, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * An empty reply id skips the query and returns false. The notice id is not checked.
     */
    public boolean isExistNoticeReply(String notice_id, String notice_reply_id) {
        if (dbHelper == null) return false;

        if (!isEmptyString(notice_reply_id)) {
            Cursor cursor = null;

            try {
                String sql = " select notice_reply_id from notice_reply "
                        + "where notice_id =" + sqlString(notice_id) + " "
                        + "and notice_reply_id = " + sqlString(notice_reply_id);

                cursor = dbHelper.select(sql, null);

                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }

                return false;
            } finally {
                closeCursor(cursor);
            }
        }

        return false;
    }

    /**
     * An empty comment id skips the query and returns false. The reply id is not checked.
     */
    public boolean isExistNoticeReplyComment(String notice_reply_id, String notice_comment_id) {
        if (dbHelper == null) return false;

        if (!isEmptyString(notice_comment_id)) {
            Cursor cursor = null;

            try {
                String sql = " select notice_comment_id from notice_comment "
                        + "where notice_reply_id =" + sqlString(notice_reply_id) + " "
                        + "and notice_comment_id = " + sqlString(notice_comment_id);

                cursor = dbHelper.select(sql, null);

                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }

                return false;
            } finally {
                closeCursor(cursor);
            }
        }

        return false;
    }

    /**
     * An empty comment id skips the query and returns false. The reply id is not checked.
     */
    public boolean isExistNoticeReplyCommentFile(String notice_reply_id, String notice_comment_id) {
        if (dbHelper == null) return false;

        if (!isEmptyString(notice_comment_id)) {
            Cursor cursor = null;

            try {
                String sql = " select notice_reply_id from notice_comment_file "
                        + "where notice_reply_id =" + sqlString(notice_reply_id) + " "
                        + "and notice_comment_id = " + sqlString(notice_comment_id);

                cursor = dbHelper.select(sql, null);

                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }

                return false;
            } finally {
                closeCursor(cursor);
            }
        }

        return false;
    }

    /**
     * An empty reply id skips the query and returns false. The notice id is not checked.
     */
    public boolean isExistNoticeReplyFile(String notice_id, String notice_reply_id) {
        if (dbHelper == null) return false;

        if (!isEmptyString(notice_reply_id)) {
            Cursor cursor = null;

            try {
                String sql = " select notice_reply_id from notices_reply_file "
                        + "where notice_id =" + sqlString(notice_id) + " "
                        + "and notice_reply_id = " + sqlString(notice_reply_id);

                cursor = dbHelper.select(sql, null);

                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }

                return false;
            } finally {
                closeCursor(cursor);
            }
        }

        return false;
    }

    /**
     * An empty group id returns false before orDefaultId is applied.
     */
    public boolean isExistOiCallRegCheck(String groupId) {
        if (dbHelper == null || isEmptyString(groupId)) return false;
        Cursor cursor = null;
        try {
            String sql = " select group_id from oicall_reg_phone "
                    + "where group_id = " + sqlString(orDefaultId(groupId));

            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    public boolean isExistOicallLog(String groupId, String oicallLogId) {
        if (dbHelper == null || isEmptyString(groupId)) return false;
        Cursor cursor = null;
        try {
            String sql = " select group_id from group_oicall_log "
                    + "where group_id = " + sqlString(orDefaultId(groupId));

            // The log id filter is always added. A null id therefore matches only rows whose log
            // id is the text 'null'.
            sql += " and oicall_log_id = " + sqlString(oicallLogId);

            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    public boolean isExistOicallUsageDate(String groupId, String dateDay) {
        if (dbHelper == null || isEmptyString(groupId)) return false;
        Cursor cursor = null;
        try {
            String sql = " select group_id from group_oicall_usage_history "
                    + "where group_id = " + sqlString(orDefaultId(groupId));

            // The date filter is always added. A null date therefore matches only rows whose date
            // is the text 'null'.
            sql += " and date_of_day = " + sqlString(dateDay);

            cursor = dbHelper.select(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * The helper is checked only after the query is built. When it is null, the method returns
     * false.
     */
    public boolean isExistOidriverCallLog(String confSlip) {
        boolean isExist = false;
        Cursor cursor = null;

        try {
            String sql = "select count(*) from oidriver_call_log where conf_slip"
                    + " = " + sqlString(confSlip) + " ";

            if (dbHelper != null) {
                cursor = dbHelper.select(sql, null);
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) {
                        isExist = true;
                    }
                }
            }

        } finally {
            closeCursor(cursor);
        }

        return isExist;
    }

    /**
     * Same pattern as isExistOidriverCallLog: count(*) read from column 0, with false returned
     * when the helper is null.
     */
    public boolean isExistOidriverCaller(String oidriverCallerId) {
        boolean isExist = false;
        Cursor cursor = null;

        try {
            String sql = "select count(*) from oidriver_caller where oidriver_caller_id"
                    + " = " + sqlString(oidriverCallerId) + " ";

            if (dbHelper != null) {
                cursor = dbHelper.select(sql, null);
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) {
                        isExist = true;
                    }
                }
            }

        } finally {
            closeCursor(cursor);
        }

        return isExist;
    }

    /**
     * An empty phone number returns false without querying.
     */
    public boolean isExistOiphoneContactFavorite(String phoneNumber, boolean isCache) {
        if (dbHelper == null || isEmptyString(phoneNumber)) return false;
        Cursor cursor = null;
        try {
            String whereClause = " select phone_number from oiphone_contact_favorite "
                    + "where phone_number = " + sqlString(phoneNumber);

            cursor = dbHelper.select(whereClause, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * party_id has already been rejected when empty, so nullToEmpty2 here receives a non-empty
     * value. A group filter is added only when group_id is given.
     */
    public boolean isExistParty(String party_id, String group_id, boolean isCache) {
        if (dbHelper == null || isEmptyString(party_id)) return false;
        Cursor cursor = null;
        try {
            String sql = " select party_id from party "
                    + "where party_id = " + sqlString(nullToEmpty2(party_id));

            if (!isEmptyString(group_id)) {
                sql += " and group_id = " + sqlString(orDefaultId(group_id));
            }

            cursor = dbHelper.select(sql, null, isCache);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * True when at least one row matches. An empty article_id returns false without querying.
     */
    public boolean isExistPartyNews(String group_id, String party_id, String article_id, boolean delay) {
        boolean existPartyNews;
        if (this.dbHelper == null || this.isEmptyString(article_id)) {
            return false;
        }
        String queryString = " select board_id from party_news where group_id = ?"
                + " and party_id = ?"
                + "  and article_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(group_id, party_id, article_id), delay);
        try {
            if (cursor == null) {
                return false;
            }
            existPartyNews = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existPartyNews;
    }

    public boolean isExistPartyUser(String user_id, String group_id, String party_id, boolean delay) {
        boolean existPartyUser;
        if (this.dbHelper == null || this.isEmptyString(user_id)) {
            return false;
        }
        // Conditions and args are appended in step, so the ? marks and the array always line up.
        // An empty group_id or party_id drops that condition, and the user is then found in any
        // group or party.
        List<String> args = new ArrayList<String>();
        String queryString = " select party_user_id from party_user where party_user_id = ?";
        args.add(user_id);
        if (!this.isEmptyString(group_id)) {
            queryString = queryString + " and group_id = ?";
            args.add(group_id);
        }
        if (!this.isEmptyString(party_id)) {
            queryString = queryString + " and party_id = ?";
            args.add(party_id);
        }
        Cursor cursor = this.dbHelper.select(queryString, args.toArray(new String[args.size()]), delay);
        try {
            if (cursor == null) {
                return false;
            }
            existPartyUser = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existPartyUser;
    }

    public boolean isExistRegPhoneNumber(String group_id) {
        boolean existNum;
        if (this.dbHelper == null || this.isEmptyString(group_id)) {
            return false;
        }
        String queryString = " select group_id from group_oicall_reg_phone_number where group_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(this.orDefaultId(group_id)));
        try {
            if (cursor == null) {
                return false;
            }
            existNum = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existNum;
    }

    public boolean isExistRepresentative(String group_id) {
        boolean existRepresentative;
        if (this.dbHelper == null || this.isEmptyString(group_id)) {
            return false;
        }
        String queryString = " select group_id from group_oicall_select_representative where group_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(group_id));
        try {
            if (cursor == null) {
                return false;
            }
            existRepresentative = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existRepresentative;
    }

    public boolean isExistRequestGroup(String group_id) {
        boolean existGroup;
        if (this.dbHelper == null || this.isEmptyString(group_id)) {
            return false;
        }
        String queryString = " select group_id from request_join_group where group_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(group_id));
        try {
            if (cursor == null) {
                return false;
            }
            existGroup = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existGroup;
    }

    /**
     * No emptiness check is made, so empty ids are queried as they are.
     */
    public boolean isExistSchedule(String group_id, String party_id, String schedule_id, boolean delay) {
        if (this.dbHelper == null) {
            return false;
        }
        // count(*) always returns exactly one row, even when nothing matches. So the answer comes
        // from the value in that row; getCount would always be 1 here.
        String queryString = " select count(*) from schedules where group_id = ?"
                + " and party_id = ? and schedule_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(group_id, party_id, schedule_id), delay);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                boolean existReporter = cursor.getInt(0) > 0;
                return existReporter;
            }
            return false;
        } finally {
            this.closeCursor(cursor);
        }

    }

    /**
     * Both ids must be non-empty; if either is empty, this returns false without querying.
     */
    public boolean isExistScheduleGood(String schedule_id, String _id) {
        boolean existGoodSchedule;
        if (this.dbHelper == null || this.isEmptyString(schedule_id)) {
            return false;
        }
        if (this.isEmptyString(_id)) {
            return false;
        }
        String queryString = " select * from schedules_good where schedule_id = ? and _id = ? ";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(schedule_id, _id));
        try {
            if (cursor == null) {
                return false;
            }
            existGoodSchedule = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existGoodSchedule;
    }

    public boolean isExistScheduleReply(String schedule_id, String schedule_reply_id) {
        boolean existReporter;
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select schedule_reply_id from schedule_reply where schedule_id = ?  and schedule_reply_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(schedule_id, schedule_reply_id));
        try {
            if (cursor == null) {
                return false;
            }
            existReporter = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existReporter;
    }

    public boolean isExistScheduleReplyComment(String schedule_reply_id, String schedule_comment_id) {
        boolean existComment;
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select schedule_comment_id from schedule_comment where schedule_reply_id = ?  and schedule_comment_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(schedule_reply_id, schedule_comment_id));
        try {
            if (cursor == null) {
                return false;
            }
            existComment = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existComment;
    }

    public boolean isExistScheduleReplyCommentFile(String schedule_reply_id, String schedule_comment_id) {
        boolean existCommentFile;
        if (this.dbHelper == null) {
            return false;
        }
        if (this.isEmptyString(schedule_comment_id)) {
            return false;
        }
        String queryString = " select schedule_reply_id from schedule_comment_file where schedule_reply_id = ? and schedule_comment_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(schedule_reply_id, schedule_comment_id));
        try {
            if (cursor == null) {
                return false;
            }
            existCommentFile = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existCommentFile;
    }

    public boolean isExistScheduleReplyFile(String schedule_reply_id) {
        boolean existReplyFile;
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select schedule_reply_id from schedule_reply_file where schedule_reply_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(schedule_reply_id));
        try {
            if (cursor == null) {
                return false;
            }
            existReplyFile = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existReplyFile;
    }

    /**
     * Matches per language, so a notice stored only under another lan is not found.
     */
    public boolean isExistServerNotice(String notice_id, String lan) {
        boolean existServerNotice;
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select * from server_notice where notice_id = ? and lan = ? ";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(notice_id, lan));
        try {
            if (cursor != null) {
                existServerNotice = cursor.getCount() > 0;
            } else {
                return false;
            }
        } finally {
            this.closeCursor(cursor);
        }

        return existServerNotice;
    }

    public boolean isExistShownOrg(String group_id, boolean delay) {
        boolean existShown;
        if (this.dbHelper == null || this.isEmptyString(group_id)) {
            return false;
        }
        String queryString = " select group_id from shown_org where group_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(this.orDefaultId(group_id)), delay);
        try {
            if (cursor == null) {
                return false;
            }
            existShown = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existShown;
    }

    public boolean isExistSurvey(String survey_id, boolean delay) {
        boolean existSurvey;
        if (this.dbHelper == null || this.isEmptyString(survey_id)) {
            return false;
        }
        String queryString = " select survey_id from survey where survey_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(survey_id), delay);
        try {
            if (cursor == null) {
                return false;
            }
            existSurvey = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existSurvey;
    }

    public boolean isExistSyncDate(String group_id, String party_id) {
        boolean existData;
        if (this.dbHelper == null) {
            return false;
        }
        String sql = "select * from party_group_sync_date where group_id = ? and party_id = ?";
        Cursor cursor = this.dbHelper.select(sql, this.toArgs(this.orDefaultId(group_id), this.nullToEmpty2(party_id)));
        try {
            if (cursor != null) {
                existData = cursor.getCount() > 0;
            } else {
                return false;
            }
        } finally {
            this.closeCursor(cursor);
        }

        return existData;
    }

    public boolean isExistTimeline(String group_id, String party_id, String timeline_id, boolean delay) {
        boolean existFlag;
        if (this.dbHelper == null || this.isEmptyString(timeline_id)) {
            return false;
        }
        String queryString = " select timeline_id from timelines where group_id = ?"
                + " and party_id = ?"
                + "  and timeline_id = ?";
        Cursor cursor = this.dbHelper.select(queryString,
                this.toArgs(this.orDefaultId(group_id), this.nullToEmpty2(party_id), timeline_id), delay);
        try {
            if (cursor == null) {
                return false;
            }
            existFlag = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existFlag;
    }

    public boolean isExistTimelineGood(String timeline_id, String good_id) {
        boolean existGood;
        if (this.dbHelper == null || this.isEmptyString(timeline_id)) {
            return false;
        }
        if (this.isEmptyString(good_id)) {
            return false;
        }
        String queryString = " select * from timelines_good where timeline_id = ? and good_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(timeline_id, good_id));
        try {
            if (cursor == null) {
                return false;
            }
            existGood = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existGood;
    }

    public boolean isExistTimelineReply(String timeline_id, String timeline_reply_id) {
        boolean existReply;
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select timeline_reply_id from timeline_reply where timeline_id = ? and timeline_reply_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(timeline_id, timeline_reply_id));
        try {
            if (cursor == null) {
                return false;
            }
            existReply = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existReply;
    }

    public boolean isExistTimelineReplyComment(String timeline_reply_id, String timeline_comment_id) {
        boolean existComment;
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select timeline_comment_id from timeline_comment where timeline_reply_id = ? and timeline_comment_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(timeline_reply_id, timeline_comment_id));
        try {
            if (cursor == null) {
                return false;
            }
            existComment = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existComment;
    }

    public boolean isExistTimelineReplyCommentFile(String timeline_reply_id, String timeline_comment_id) {
        boolean existReplyComment;
        if (this.dbHelper == null) {
            return false;
        }
        if (this.isEmptyString(timeline_comment_id)) {
            return false;
        }
        String queryString = " select timeline_reply_id from timeline_comment_file where timeline_reply_id = ? and timeline_comment_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(timeline_reply_id, timeline_comment_id));
        try {
            if (cursor == null) {
                return false;
            }
            existReplyComment = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existReplyComment;
    }

    public boolean isExistTimelineReplyFile(String timeline_reply_id) {
        boolean existReplyFile;
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select timeline_reply_id from timeline_reply_file where timeline_reply_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(timeline_reply_id));
        try {
            if (cursor == null) {
                return false;
            }
            existReplyFile = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existReplyFile;
    }

    public boolean isExistUnknownAccount(String unkown_id) {
        boolean existAccount;
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select * from unknown_account where account_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(unkown_id));
        try {
            if (cursor == null) {
                return false;
            }
            existAccount = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existAccount;
    }

    public boolean isExistUrlPreview(String url) {
        boolean existUrl;
        if (this.dbHelper == null || this.isEmptyString(url)) {
            return false;
        }
        String queryString = " select url from url_preview_fb where url = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(url));
        try {
            if (cursor == null) {
                return false;
            }
            existUrl = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existUrl;
    }

    public boolean isExistUsage(String group_id, boolean delay) {
        boolean existUsage;
        if (this.dbHelper == null || this.isEmptyString(group_id)) {
            return false;
        }
        String queryString = " select group_id from group_usage where group_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(this.orDefaultId(group_id)), delay);
        try {
            if (cursor == null) {
                return false;
            }
            existUsage = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existUsage;
    }

    public boolean isExistWaitingGroup(String group_id) {
        boolean existGroup;
        if (this.dbHelper == null || this.isEmptyString(group_id)) {
            return false;
        }
        String queryString = " select group_id from waiting_group where group_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(group_id));
        try {
            if (cursor == null) {
                return false;
            }
            existGroup = cursor.getCount() > 0;
        } finally {
            this.closeCursor(cursor);
        }

        return existGroup;
    }

    /**
     * Despite the name, this returns the number of rows in waiting_group. It is 0 when there are
     * none or the helper is closed.
     */
    public int isExistWaitingGroups() {
        int waittingGroupsCount;
        if (this.dbHelper == null) {
            return 0;
        }
        String queryString = " select group_id from waiting_group";
        Cursor cursor = this.dbHelper.select(queryString, null);
        try {
            if (cursor == null) {
                return 0;
            }
            waittingGroupsCount = cursor.getCount();
        } finally {
            this.closeCursor(cursor);
        }

        return waittingGroupsCount;
    }

    public boolean isGroupBadgeNewFlag(String group_id) {
        boolean newFlag;
        if (this.dbHelper == null || this.isEmptyString(group_id)) {
            return false;
        }
        String queryString = " select new_flag from _group where group_id = ?";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(group_id));
        try {
            if (cursor == null) {
                return false;
            }
            // Only the first row is read. A missing row counts as false.
            if (cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                return false;
            }

            newFlag = this.toBoolean(this.getIntColumn(cursor, "new_flag"));
        } finally {
            this.closeCursor(cursor);
        }

        return newFlag;
    }

    /**
     * True only when a chatroom with this room_id has category 'msg'. Like isExistSchedule, it
     * reads the count(*) value rather than getCount.
     */
    public boolean isNotiTalk(String room_id) {
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select count(*) from chatroom where room_id = ? and category = 'msg'";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(room_id));
        try {
            if (cursor != null && cursor.moveToFirst()) {
                boolean isMsg = cursor.getInt(0) > 0;
                return isMsg;
            }
            return false;
        } finally {
            this.closeCursor(cursor);
        }

    }

    public boolean isOidriverEnabled(String account_id) {
        boolean enabled;
        String sql = " select enabled from oidriver where account_id = ? ";
        Cursor cursor = null;
        if (this.dbHelper != null) {
            cursor = this.dbHelper.select(sql, this.toArgs(account_id));
        }
        try {
            // With no helper the cursor stays null and this returns false. The finally block then
            // passes a null cursor to closeCursor, as the early returns in the other lookups do,
            // so closeCursor has to accept null.
            if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                return false;
            }

            enabled = this.toBoolean(this.getIntColumn(cursor, "enabled"));
        } finally {
            this.closeCursor(cursor);
        }

        return enabled;
    }

    /**
     * A notice with no row for this notice_id and lan counts as false.
     */
    public boolean isServerNoticeDoNotOpen(String notice_id, String lan) {
        boolean doNotOpen;
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select do_not_open from server_notice where notice_id = ? and lan = ? ";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(notice_id, lan));
        try {
            if (cursor == null) {
                return false;
            }
            if (cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                return false;
            }

            doNotOpen = this.toBoolean(this.getIntColumn(cursor, "do_not_open"));
        } finally {
            this.closeCursor(cursor);
        }

        return doNotOpen;
    }

    /**
     * A notice with no row for this notice_id and lan counts as unread.
     */
    public boolean isServerNoticeRead(String notice_id, String lan) {
        boolean isRead;
        if (this.dbHelper == null) {
            return false;
        }
        String queryString = " select read from server_notice where notice_id = ? and lan = ? ";
        Cursor cursor = this.dbHelper.select(queryString, this.toArgs(notice_id, lan));
        try {
            if (cursor == null) {
                return false;
            }
            if (cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                return false;
            }

            isRead = this.toBoolean(this.getIntColumn(cursor, "read"));
        } finally {
            this.closeCursor(cursor);
        }

        return isRead;
    }

    /**
     * Returns a number of groups, not a flag. It is 0 when none qualify or the helper is closed.
     */
    public int isTabCheck() {
        if (this.dbHelper == null) {
            return 0;
        }
        String queryString = " select count(*) from _group";
        // The closing parenthesis added two lines down makes the style != 'bulk' test apply to
        // both the 'nor' and the 'plus' branch. Rows whose style is NULL are never counted,
        // because != against NULL is not true in SQL.
        queryString = queryString + " where ((type = 'nor' and style != 'simple')";
        queryString = queryString + " or type = 'plus'";
        queryString = queryString + " ) and style != 'bulk'";
        Cursor cursor = this.dbHelper.select(queryString, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int nCount = cursor.getInt(0);
                return nCount;
            }
            return 0;
        } finally {
            this.closeCursor(cursor);
        }

    }

    /**
     * Clearing the reference leaves this instance closed for good. Every database method then
     * returns false, 0 or null, and a new DBManager is needed to query again. A second call does
     * nothing.
     */
    public void onClose() {
        if (this.dbHelper != null) {
            this.dbHelper.close();
            this.dbHelper = null;
        }
    }

    /**
     * Behaves exactly like onClose; after either one this instance is closed.
     */
    public void onCloseSqlHelper() {
        if (this.dbHelper != null) {
            this.dbHelper.close();
            this.dbHelper = null;
        }
    }

    /**
     * Parses comma-separated "tag:key" pairs into a map. For example, "a:x,b:y,c" gives {a=x, b=y,
     * c=""}. Text after a second colon is dropped, so "a:x:z" keeps x. A later duplicate tag
     * replaces the earlier one, and an empty or null input gives an empty map.
     */
    public Map<String, String> parseGroupUiLabels(String labels) {
        Map<String, String> result = new HashMap<String, String>();
        if (TextUtils.isEmpty(labels)) {
            return result;
        }
        String[] entries = labels.split(",");
        int n = entries != null ? entries.length : 0;
        if (n <= 0) {
            return result;
        }

        // String.split discards trailing empty pieces, so a trailing comma adds nothing and "a:"
        // maps a to "". An empty piece between two commas maps the empty tag to "".
        for (int i = 0; i < n; ++i) {
            String[] mapping = entries[i].split(":");
            if (mapping != null && mapping.length > 0) {
                String tag = mapping[0];
                String nameKey = mapping.length > 1 ? mapping[1] : "";
                result.put(tag, nameKey);
            }
        }

        return result;
    }

    /**
     * Success means the insert reported a value above zero.
     */
    public boolean saveTranId(String group_id, String tran_id, boolean delay) {
        if (this.dbHelper == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("group_id", group_id);
        values.put("tran_id", tran_id);
        return this.dbHelper.insert("tran_id_save", values, delay) > 0;
    }

    public boolean secessionGroup(String group_id, boolean isAndroidProsDb) {
        if (this.dbHelper == null) {
            return false;
        }
        return this.deleteGroup(group_id);
    }

    /**
     * An empty account_id deletes nothing and returns false. Otherwise this is true only when at
     * least one party_user row was removed.
     */
    public boolean secessionParty(String party_id, String account_id, boolean isAndroidProsDb) {
        if (this.dbHelper == null) {
            return false;
        }
        String whereClause;
        String[] whereArgs;
        if (this.isEmptyString(account_id)) {
            return false;
        }
        whereClause = " account_id =? and party_id =? ";
        whereArgs = new String[]{account_id, this.nullToEmpty2(party_id)};
        return this.dbHelper.delete("party_user", whereClause, whereArgs, isAndroidProsDb) > 0;
    }

    /**
     * Returns null once closed. The cursor is not closed here, so the caller owns it and must
     * close it.
     */
    public Cursor select(String queryString) {
        return this.select(queryString, null);
    }

    public Cursor select(String queryString, String[] args) {
        if (this.dbHelper == null) {
            return null;
        }
        return this.dbHelper.select(queryString, args);
    }

    public void setTransactionSuccessful() {
        if (this.dbHelper == null) {
            return;
        }
        this.dbHelper.setTransactionSuccessful();
    }

    /**
     * Inserts, unread updates and deletes run in this order inside one transaction. If any step
     * throws, setTransactionSuccessful is never reached, while endTransaction still runs from the
     * finally block. A null chat changes nothing.
     */
    public void syncChatMessages(String account_id, String room_id, Api.ChatInfos.Data chat) {
        if (chat == null) {
            return;
        }
        try {
            this.beginTransaction();
            this.insertChatMessages(chat.add, false);
            this.updateUnReads(account_id, room_id, chat.update, false);
            this.deleteChatMessages(account_id, room_id, chat.delete);
            this.setTransactionSuccessful();
        } finally {
            this.endTransaction();
        }
    }

    /**
     * Builds a comma-separated list of quoted SQL literals, each escaped by
     * DatabaseUtils.sqlEscapeString. For {"a", "b'c"} the result is 'a','b''c'. A null element
     * becomes 'null', an empty array gives an empty string, and a null array throws.
     */
    public String toArrayRep(String[] p) {
        StringBuilder b = new StringBuilder();
        int i = 0;
        while (i < p.length) {
            if (i != 0) {
                b.append(",");
            }
            b.append(DatabaseUtils.sqlEscapeString(String.valueOf(p[i])));
            ++i;
        }

        return b.toString();
    }

    /**
     * Joins the values with ", " exactly as they are, with no quoting or escaping. For example,
     * {"1", "2"} gives 1, 2. A null element appears as null, and an empty array gives an empty
     * string.
     */
    public String toArrayRep1(String[] p) {
        StringBuilder b = new StringBuilder();
        int i = 0;
        while (i < p.length) {
            if (i != 0) {
                b.append(", ");
            }
            b.append(p[i]);
            ++i;
        }

        return b.toString();
    }

    /**
     * Counts chat_msg rows for the room whose group_id equals account_id. With a last_msg_id, only
     * rows with a larger chat_id are counted; without one, every message in the room is counted.
     * The result is 0 when no cursor comes back.
     */
    public int unread(String account_id, String room_id, String last_msg_id) {
        int count = 0;
        String queryString;
        Cursor cursor;

        String[] args;

        queryString = "select count(*) from chat_msg where group_id = ? and room_id = ?";
        if (!Utils.isEmpty(last_msg_id)) {
            queryString = queryString + " and chat_id > ?";
            args = this.toArgs(account_id, room_id, last_msg_id);
        } else {
            args = this.toArgs(account_id, room_id);
        }

        Debug.beginTimeTracking("chat msg unread");
        // No closed-helper check is needed here, since select itself returns null once closed.
        cursor = this.select(queryString, args);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            Debug.endTimeTracking("chat msg unread");
        } finally {
            this.closeCursor(cursor);
        }

        return count;
    }

    /**
     * Returns 0 rows affected once the helper is closed.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (this.dbHelper == null) {
            return 0;
        }
        return this.dbHelper.update(table, values, whereClause, whereArgs);
    }

    /**
     * An empty account_id is refused before reaching the database. Otherwise this is true only
     * when at least one account row changed.
     */
    public boolean updateAccount(ContentValues values, String account_id, boolean isAndroidProsDb) {
        if (this.dbHelper == null) {
            return false;
        }
        if (this.isEmptyString(account_id)) {
            return false;
        }
        String whereClause = " account_id = ? ";
        String[] whereArgs = new String[]{account_id};
        return this.dbHelper.update("account", values, whereClause, whereArgs, isAndroidProsDb) > 0;
    }

    /**
     * Each value goes through String.valueOf, so a null id is bound as the four-letter text "null"
     * rather than SQL NULL. A lookup with a null id therefore matches only rows that store that
     * text. The array keeps the caller's order, which must match the order of the ? marks.
     */
    private String[] toArgs(String... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; ++i) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

	public boolean updateAccount(Account account, boolean firstInsert, boolean notify) {
		if (dbHelper != null && account != null) {
			ContentValues values = new ContentValues();
			values.put("email", nullToEmpty(account.email));
			// Names are trimmed before storing, so values that differ only in surrounding spaces
			// are stored the same.
			values.put("name", nullToEmpty(account.name).trim());
			values.put("real_name", nullToEmpty(account.real_name).trim());
			values.put("lower_name", nullToEmpty(account.lower_name).trim());
			values.put("mobi_phone", nullToEmpty(account.mobi_phone));
			values.put("mobi_e164", nullToEmpty(account.mobi_e164));
			Home home = account.home;
			// With no home, birthday or capacity, those columns are not put, so the update leaves
			// their stored values as they were. With no photo, the columns are cleared instead.
			if (home != null) {
				values.put("home_post_code", nullToEmpty(home.post_code));
				values.put("home_addr", nullToEmpty(account.home.addr));
			}
			Birthday birthday = account.birthday;
			if (birthday != null) {
				values.put("birthday_luna", toInt(birthday.luna));
				values.put("birthday_year", nullToEmpty(account.birthday.year));
				values.put("birthday_month", nullToEmpty(account.birthday.month));
				values.put("birthday_day", nullToEmpty(account.birthday.day));
			}
			Photo photo = account.photo;
			if (photo != null) {
				values.put("photo_url", nullToEmpty(photo.url));
				values.put("photo_thumb_url", nullToEmpty(account.photo.thumb_url));
				values.put("photo_width", account.photo.getWidth());
				values.put("photo_height", account.photo.getHeight());
				values.put("photo_thumb_width", account.photo.getThumbWidth());
				values.put("photo_thumb_height", account.photo.getThumbHeight());
			} else {
				values.put("photo_url", "");
				values.put("photo_thumb_url", "");
				values.put("photo_width", 0);
				values.put("photo_height", 0);
				values.put("photo_thumb_width", 0);
				values.put("photo_thumb_height", 0);
			}
			// This block must stay after the photo block. On a first insert it overwrites any
			// photo values with empty URLs and zero sizes, even when the account carries a photo.
			if (firstInsert) {
				values.put("photo_url", "");
				values.put("photo_thumb_url", "");
				values.put("photo_width", 0);
				values.put("photo_height", 0);
				values.put("photo_thumb_width", 0);
				values.put("photo_thumb_height", 0);
			}
			values.put("sex", account.sex);
			values.put("introduce", nullToEmpty(account.introduce));
			values.put("lan", nullToEmpty(account.lan));
			values.put("nation", nullToEmpty(account.nation));
			values.put("timezone", account.timezone);
			values.put("dst", toInt(account.dst));
			values.put("push_off_all", toInt(account.push_off_all));
			Capacity capacity = account.capacity;
			if (capacity != null) {
				values.put("capacity_chat", toInt(capacity.chat));
				values.put("capacity_secret_chat", toInt(account.capacity.secret_chat));
				values.put("capacity_live_chat", toInt(account.capacity.live_chat));
			}
			values.put("noti_dt", nullToEmpty(account.noti_dt));
			values.put("news_dt", nullToEmpty(account.news_dt));
			values.put("conn_dt", nullToEmpty(account.conn_dt));
			values.put("sms_dt", nullToEmpty(account.sms_dt));
			values.put("reg_dt", nullToEmpty(account.reg_dt));
			values.put("update_dt", nullToEmpty(account.update_dt));
			// The cert is written only when the account update changed at least one row. A missing
			// account row means no cert write either.
			boolean success = updateAccount(values, account._id, notify);
			if (success) {
				insertCert(account.cert, account._id, notify);
			}
			return success;
		}
		return false;
	}

	public boolean updateAccountContact(ContentValues values, String ownerId, String accountId, boolean notify) {
		// An empty or null accountId returns false before any query is built.
		if (dbHelper != null && !isEmptyString(accountId)) {
			// The row is found by the pair of owner and account id, so one account can have a
			// separate contact row for each owner.
			return dbHelper.update("account_contact", values, " owner_id =? and account_id =? ",
					new String[] { ownerId, accountId }, notify) > 0;
		}
		return false;
	}

	public boolean updateAccountContact(AccountContact accountContact, boolean notify) {
		if (dbHelper != null && accountContact != null) {
			ContentValues values = new ContentValues();
			Account account = accountContact.account;
			if (account != null) {
				// Account-derived columns are written only when the contact carries an account. A
				// null photo or bg leaves those columns unchanged.
				values.put("account_name", nullToEmpty(account.name).trim());
				Photo photo = accountContact.account.photo;
				if (photo != null) {
					values.put("account_photo_url", nullToEmpty(photo.url));
					values.put("account_photo_thumb_url", nullToEmpty(accountContact.account.photo.thumb_url));
					values.put("account_photo_width", accountContact.account.photo.getWidth());
					values.put("account_photo_height", accountContact.account.photo.getHeight());
					values.put("account_photo_thumb_width", accountContact.account.photo.getThumbWidth());
					values.put("account_photo_thumb_height", accountContact.account.photo.getThumbHeight());
					values.put("account_photo_large_url", nullToEmpty(accountContact.account.photo.large_url));
					values.put("account_photo_large_size", accountContact.account.photo.getLargeSize());
				}
				Photo bg = accountContact.account.bg;
				if (bg != null) {
					values.put("account_bg_url", nullToEmpty(bg.url));
					values.put("account_bg_thumb_url", nullToEmpty(accountContact.account.bg.thumb_url));
					values.put("account_bg_width", accountContact.account.bg.getWidth());
					values.put("account_bg_height", accountContact.account.bg.getHeight());
					values.put("account_bg_thumb_width", accountContact.account.bg.getThumbWidth());
					values.put("account_bg_thumb_height", accountContact.account.bg.getThumbHeight());
					values.put("account_bg_large_url", nullToEmpty(accountContact.account.bg.large_url));
					values.put("account_bg_large_size", accountContact.account.bg.getLargeSize());
				}
				values.put("account_introduce", nullToEmpty(accountContact.account.introduce));
			}
			values.put("name", nullToEmpty(accountContact.name).trim());
			values.put("mobi_phone", nullToEmpty(accountContact.mobi_phone));
			values.put("mobi_e164", nullToEmpty(accountContact.mobi_e164));
			values.put("update_dt", nullToEmpty(accountContact.update_dt));
			values.put("reg_dt", nullToEmpty(accountContact.reg_dt));

			return updateAccountContact(values, accountContact.owner_id, account != null ? account._id : null, notify);
		}
		return false;
	}

	public boolean updateBannerGroup(ContentValues values, String groupId, boolean notify) {
		if (dbHelper != null && !isEmptyString(groupId)) {
			return dbHelper.update("banner_group", values, " group_id = ? ", new String[] { groupId }, notify) > 0;
		}
		return false;
	}

	public boolean updateBlinded(String boardId, Blinde bl) {
		if (dbHelper != null && bl != null) {
			ContentValues values = new ContentValues();
			values.put("who", nullToEmpty(bl.who));
			values.put("account_id", nullToEmpty(bl.account_id));
			values.put("memo", nullToEmpty(bl.memo));
			values.put("dt", nullToEmpty(bl.dt));
			// A null boardId is matched as an empty string rather than passed as null.
			return dbHelper.update("blinded", values, " board_id = ? ", new String[] { nullToEmpty(boardId) }) > 0;
		}
		return false;
	}

	public boolean updateBoard(ContentValues values, String groupId, String boardId, boolean notify) {
		if (dbHelper == null) {
			return false;
		}
		return dbHelper.update("board", values, " group_id = ? and board_id =? ", new String[] { groupId, boardId },
				notify) > 0;
	}

	public boolean updateBoardAdmin(ContentValues values, String groupId, String boardId, String accountId,
			boolean notify) {
		if (dbHelper == null) {
			return false;
		}
		return dbHelper.update("board_admin", values, " group_id = ? and board_id =? and group_user_id = ? ",
				new String[] { groupId, boardId, accountId }, notify) > 0;
	}

	public boolean updateBoardShare(ContentValues values, String groupId, String boardId, String departmentId,
			boolean notify) {
		if (dbHelper == null) {
			return false;
		}
		return dbHelper.update("board_share", values, " group_id = ? and board_id =? and department_id=? ", new String[] {
				groupId, boardId, departmentId }, notify) > 0;
	}

	public boolean updateBoardSyncDate(ContentValues values, String groupId, boolean notify) {
		if (dbHelper == null) {
			return false;
		}
		return dbHelper.update("board_sync_dt", values, " group_id = ? ", new String[] { groupId }, notify) > 0;
	}

	public boolean updateBombStatus(Chat chat, boolean has_req_no) {
		if (dbHelper != null && chat != null) {
			ContentValues values = new ContentValues();
			values.put("msg_bomb_status", chat.getBombStatus());
			// With a request number, the row is matched by req_no and listeners are always
			// notified. Without one, it is matched by chat_id and never notified.
			if (!has_req_no) {
				return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and chat_id =?", new String[] {
						chat.group_id, chat.room_id, chat._id }, false) > 0;
			} else {
				return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and req_no =?", new String[] {
						chat.group_id, chat.room_id, Long.toString(chat.req_no) }, true) > 0;
			}
		}
		return false;
	}

	public boolean updateBombTime(String GroupId, String roomId, String chatId, long reqNo, long bomb_time) {
		if (dbHelper == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("msg_bomb_time", bomb_time);
		// An empty or null chatId falls back to matching by reqNo. This covers a message that has
		// not been given a chat id yet.
		if (!TextUtils.isEmpty(chatId)) {
			return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and chat_id =?", new String[] {
					orDefaultId(GroupId), roomId, chatId }, true) > 0;
		} else {
			return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and req_no =?", new String[] {
					orDefaultId(GroupId), roomId, Long.toString(reqNo) }, true) > 0;
		}
	}

	public boolean updateBombTime(Chat chat, boolean notify) {
		if (dbHelper != null && chat != null) {
			ContentValues values = new ContentValues();
			// Only the bomb time is changed. The row is matched by group, room and chat id exactly
			// as the Chat holds them, without orDefaultId.
			values.put("msg_bomb_time", chat.getBombTime());
			return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and chat_id =?", new String[] {
					chat.group_id, chat.room_id, chat._id }, notify) > 0;
		}
		return false;
	}

	public boolean updateCategory(ContentValues values, String groupId, String partyId, String categoryId,
			boolean notify) {
		if (dbHelper == null) {
			return false;
		}
		// The group id goes through orDefaultId and the party id through normalizePartyId before
		// matching. Callers may pass raw values.
		return dbHelper.update("category", values, " group_id =? and party_id =? and category_id = ?", new String[] {
				orDefaultId(groupId), nullToEmpty2(partyId), categoryId }, notify) > 0;
	}

	public boolean updateCert(ContentValues values, String accountId, boolean notify) {
		if (dbHelper != null && !isEmptyString(accountId)) {
			return dbHelper.update("cert", values, " account_id = ? ", new String[] { accountId }, notify) > 0;
		}
		return false;
	}

	public boolean updateChatContactInfo(String groupId, String roomId, String chatId, String contactInfo) {
		if (dbHelper == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		// The contact info is stored in the file_path column.
		values.put("file_path", contactInfo);
		return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and chat_id =?", new String[] {
				orDefaultId(groupId), roomId, chatId }) > 0;
	}

	/**
	 * 上傳檔案成功的處理
	 */
	public boolean updateChatFile(String groupId, String roomId, long requestId, Api.ChatIdInfo.Data data,
			String reg_dt) {
		if (dbHelper == null) {
			return false;
		}
		// The update only runs when isExistChatMsg finds a message for this room and request
		// number. Otherwise false is returned and nothing is written.
		boolean isExitChat = isExistChatMsg(roomId, requestId);
		if (isExitChat) {
			ContentValues values = new ContentValues();
			values.put("chat_id", data.id);
			// state 1 marks the message as sent, and file_up_id -1 marks that no upload is
			// pending. A reg_dt is written only when one is given, so an empty value keeps the
			// stored date.
			values.put("state", 1); // 送出成功
			values.put("file_up_id", -1); // 沒有檔案
			if (!TextUtils.isEmpty(reg_dt)) {
				values.put("reg_dt", reg_dt);
			}
			_File file = data.file;
			if (file != null) {
				values.put("file_name", nullToEmpty(file.name));
				values.put("file_url", nullToEmpty(file.url));
				values.put("file_size", file.size);
				values.put("file_md5", nullToEmpty(file.md5));
				values.put("file_thumb_url", nullToEmpty(file.thumb_url));
				values.put("file_expire_dt", nullToEmpty(file.expire_dt));
				values.put("file_thumb_width", file.getThumbWidth());
				values.put("file_thumb_height", file.getThumbHeight());
				values.put("file_large_url", file.large_url);
				values.put("file_large_size", file.large_size);
				values.put("file_id", file._id);
			}
			// The row is found by request number, because the chat id has only just been assigned
			// above.
			return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and req_no =?", new String[] {
					orDefaultId(groupId), roomId, Long.toString(requestId) }) > 0;
		}
		return false;
	}

	public boolean updateChatFilePath(String groupId, String roomId, String chatID, String filePath) {
		if (dbHelper == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("file_path", filePath);
		return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and chat_id =?", new String[] {
				orDefaultId(groupId), roomId, chatID }) > 0;
	}

	/**
	 * 更改對應的chatMessage上傳的資料狀態
	 */
	public boolean updateChatFileUploadId(String groupId, String roomId, long REQ, long uploadId) {
		// A negative uploadId is rejected, so this method never writes -1. Other methods write -1
		// to file_up_id to mark that no upload is pending.
		if (dbHelper != null && uploadId >= 0) {
			ContentValues values = new ContentValues();
			values.put("file_up_id", uploadId);
			return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and req_no =?", new String[] {
					orDefaultId(groupId), roomId, Long.toString(REQ) }) > 0;
		}
		return false;
	}

	/**
	 * 上傳會話成功後的更新表資料方法
	 */
	public boolean updateChatIDAndFileInfo(String groupId, String roomId, String chatID, long req_no, String reg_dt,
			_File file) {
		if (dbHelper == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("chat_id", chatID);
		// req_no is written back with the same value used in the match, in the same string form.
		values.put("req_no", Long.toString(req_no));
		if (!TextUtils.isEmpty(reg_dt)) {
			values.put("reg_dt", reg_dt);
		}
		values.put("state", 1);
		if (file != null) {
			values.put("file_name", nullToEmpty(file.name));
			values.put("file_url", nullToEmpty(file.url));
			values.put("file_size", file.size);
			values.put("file_md5", nullToEmpty(file.md5));
			values.put("file_thumb_url", nullToEmpty(file.thumb_url));
			values.put("file_expire_dt", nullToEmpty(file.expire_dt));
			values.put("file_deleted", toInt(file.deleted));
			values.put("file_width", file.getWidth());
			values.put("file_height", file.getHeight());
			values.put("file_thumb_width", file.getThumbWidth());
			values.put("file_thumb_height", file.getThumbHeight());
			values.put("file_id", file.getId());
			// file_up_id is reset to -1 only when file info is given. Without a file, the stored
			// upload id stays.
			values.put("file_up_id", -1);
			values.put("file_large_url", file.large_url);
			values.put("file_large_size", file.large_size);
		}
		return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and req_no =?", new String[] {
				orDefaultId(groupId), roomId, Long.toString(req_no) }) > 0;
	}

	public boolean updateChatId(String groupId, String roomId, String chatId, long requestId, String reg_dt) {
		if (dbHelper == null) {
			return false;
		}
		boolean isExitChat = isExistChatMsg(roomId, requestId);
		if (isExitChat) {
			ContentValues values = new ContentValues();
			values.put("chat_id", chatId);
			values.put("state", 1); // 送出成功
			values.put("file_up_id", -1); // 沒有檔案
			if (!TextUtils.isEmpty(reg_dt)) {
				values.put("reg_dt", reg_dt);
			}
			// Unlike the other chat_msg updates, this match uses only room_id and req_no. groupId
			// plays no part in it.
			return dbHelper.update("chat_msg", values, "room_id =? and req_no =?", new String[] { roomId,
					Long.toString(requestId) }) > 0;
		}
		return false;
	}

	public boolean updateChatMapStaticUrl(String groupId, String roomId, long REQ, String staticUrl) {
		if (dbHelper == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("map_static_url", staticUrl);
		return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and req_no =?", new String[] {
				orDefaultId(groupId), roomId, Long.toString(REQ) }) > 0;
	}

	public boolean updateChatMessage(Chat chat, boolean notify) {
		if (dbHelper != null && chat != null) {
			ContentValues values = new ContentValues();
			values.put("creator_id", nullToEmpty(chat.creator_id));
			values.put("creator_name", nullToEmpty(chat.name));
			values.put("type", nullToEmpty(chat.type));
			String chatID = "";
			// For a NotiOnChatMessage the row is found by its chat_id field, not by _id. The same
			// chatID also decides the state written below.
			if (chat instanceof NotiOnChatMessage) {
				NotiOnChatMessage notiOn = (NotiOnChatMessage) chat;
				chatID = nullToEmpty(notiOn.chat_id);
				values.put("first_name", nullToEmpty(notiOn.first_name));
				values.put("last_name", nullToEmpty(notiOn.last_name));
			} else {
				chatID = nullToEmpty(chat._id);
			}
			ChatMessage msg = chat.msg;
			if (msg != null) {
				// 爆破時，一律清除掉內容
				boolean bldmsg = msg.bomb;
				values.put("txt", bldmsg ? "" : nullToEmpty(msg.txt));
				values.put("emoticon", bldmsg ? "" : nullToEmpty(chat.msg.emoticon));
				values.put("bomb", toInt(chat.msg.bomb));
				values.put("withdraw", toInt(chat.msg.withdraw));
				values.put("live_call_trace", toInt(chat.msg.live_call_trace));
				Style style = chat.msg.style;
				// The category and the title both come from the same msg.style. A null style
				// stores empty strings for both.
				values.put("style_category", style != null ? nullToEmpty(style.category) : "");
				Style titleStyle = chat.msg.style;
				values.put("style_title", titleStyle != null ? nullToEmpty(titleStyle.title) : "");
				values.put("sys_msg_event", nullToEmpty(chat.msg.sys.event));
				values.put("sys_msg_members", getSysMembers(chat.msg.sys.members));
				values.put("sys_msg_inviter_id", nullToEmpty(chat.msg.sys.inviter_id));
				_File file = chat.msg.file;
				if (file != null && !bldmsg) {
					values.put("file_name", nullToEmpty(file.name));
					values.put("file_url", nullToEmpty(file.url));
					values.put("file_size", file.size);
					values.put("file_md5", nullToEmpty(file.md5));
					values.put("file_thumb_url", nullToEmpty(file.thumb_url));
					values.put("file_expire_dt", nullToEmpty(file.expire_dt));
					values.put("file_deleted", toInt(file.deleted));
					values.put("file_width", file.getWidth());
					values.put("file_height", file.getHeight());
					values.put("file_thumb_width", file.getThumbWidth());
					values.put("file_thumb_height", file.getThumbHeight());
					values.put("file_large_url", nullToEmpty(file.large_url));
					values.put("file_large_size", file.large_size);
				}
				_Map map = chat.msg.map;
				if (map != null) {
					values.put("map_center", map.center);
					values.put("map_zoom", chat.msg.map.getZoom());
					values.put("map_address", chat.msg.map.address);
					values.put("map_static_url", chat.msg.map.static_url);
					values.put("map_reg_dt", chat.msg.map.reg_dt);
				}
			}
			// A message that has a chat id is stored as sent (state 1). Only one without a chat id
			// keeps its own state. For example, chat_id "" with state -1 stays -1, but chat_id
			// "abc" with state -1 is written as 1.
			values.put("state", isEmptyString(chatID) ? chat.state : 1);
			values.put("un_read_members", getSysMembers(chat.un_read_members));
			values.put("un_read", chat.un_read);
			values.put("reg_dt", chat.reg_dt);
			values.put("msg_bomb_time", chat.getBombTime());
			values.put("msg_bomb_status", chat.getBombStatus());
			return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and chat_id =?", new String[] {
					orDefaultId(chat.group_id), chat.room_id, chatID }, notify) > 0;
		}
		return false;
	}

	public boolean updateChatMessageFail(String groupId, String roomId, long chatId) {
		if (dbHelper == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		// A failed send sets state -1 on the row matched by request number. The req_no written is
		// the value already matched.
		values.put("req_no", Long.toString(chatId));
		values.put("state", -1);
		return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and req_no =?", new String[] {
				orDefaultId(groupId), roomId, Long.toString(chatId) }) > 0;
	}

  /**
   * Writes the poll row first and touches its items and winner items only when that row matched.
   * If no poll row exists, nothing is written and false is returned, and child results never
   * change the return value.
   */
  public boolean updateChatPoll(String groupId, String roomId, String chatId, Poll poll) {
    ContentValues pollValues = new ContentValues();
    pollValues.put("type", poll.type);
    pollValues.put("subject", poll.subject);
    pollValues.put("selectable_count", poll.selectable_count);
    pollValues.put("show_stats", poll.show_stats);
    pollValues.put("start_dt", poll.start_dt);
    pollValues.put("end_dt", poll.end_dt);
    pollValues.put("secret", toInt(poll.secret));
    pollValues.put("open_member", toInt(poll.open_member));
    pollValues.put("retryable", toInt(poll.retryable));
    pollValues.put("one_vote_per_household", toInt(poll.one_vote_per_household));
    pollValues.put("auto_report", toInt(poll.auto_report));
    pollValues.put("auto_report_state", poll.auto_report_state);
    pollValues.put("i_selected", toInt(poll.i_selected));
    pollValues.put("manually_report_desc", poll.manually_report_desc);
    // The winner id list is stored in one text column, not in a separate table.
    pollValues.put("winner_item_ids", convertListItemToStr(poll.winner_item_id));
    pollValues.put("total_member_count", poll.getTotalMemberCount());
    pollValues.put("total_poll_count", poll.getTotalPollCount());
    pollValues.put("total_household_count", poll.getTotalHouseHoldCount());
    pollValues.put("reg_dt", poll.reg_dt);
    pollValues.put("update_dt", poll.update_dt);
    pollValues.put("deleted", toInt(poll.deleted));

    // Error logging is turned off for poll updates.
    boolean result = dbHelper.update("chat_poll", pollValues, "group_id =? " +
        "and room_id =? and chat_id =? and poll_id =?", new String[] {orDefaultId(groupId), roomId, chatId, poll.getId()}, false) > 0;

    if (result) {
      // Each item is keyed by its own id alone, so items are updated even if they belong to
      // another poll row. A null list leaves the stored items as they are.
      if (poll.items != null)
        for (PollItem item : poll.items) {
          updateChatPollItem(item);
        }

      if (poll.winner_items != null)
        for (WinnerItem item : poll.winner_items) {
          updateChatWinnerItem(item);
        }
    }
    return result;
  }

  public boolean updateChatPollItem(PollItem pollItem) {
    ContentValues itemValues = new ContentValues();
    itemValues.put("poll_count", pollItem.getPollCount());
    itemValues.put("i_selected", toInt(pollItem.i_selected));
    itemValues.put("value", pollItem.value);
    // File columns are written only when a file is present. A null file leaves the earlier file
    // columns in place rather than clearing them.
    if (pollItem.file != null) {
      itemValues.put("file_url", pollItem.file.url);
      itemValues.put("file_width", pollItem.file.getWidth());
      itemValues.put("file_height", pollItem.file.getHeight());
      itemValues.put("file_size", pollItem.file.size);
      itemValues.put("file_thumb_url", pollItem.file.thumb_url);
      itemValues.put("file_thumb_width", pollItem.file.getThumbWidth());
      itemValues.put("file_thumb_height",  pollItem.file.getThumbHeight());
      // The item's reg_dt column is taken from the file, so it only changes when a file is
      // attached.
      itemValues.put("reg_dt", pollItem.file.reg_dt);
    }

    return dbHelper.update("chat_poll_item", itemValues, "poll_item_id =?", new String[] {pollItem._id}, false) > 0;
  }

  public boolean updateChatPreviewUrl(String groupId, String roomId, String chatId, String previewUrl) {
    if (dbHelper == null)
      return false;

    ContentValues cvalues = new ContentValues();
    cvalues.put("preview_url", previewUrl);
    String s;
    s = "group_id =? and room_id =? and chat_id =?";
    // Unlike the poll updates, this one logs errors.
    return dbHelper.update("chat_msg", cvalues, s, new String[]{orDefaultId(groupId), roomId, chatId}, true) > 0;
  }

  public boolean updateChatState(String room_id, long req_no, int state) {
    if (dbHelper == null)
      return false;

    boolean _result = false;
    // Updates only a message that already exists for this room and request number. Otherwise it
    // returns false without writing. The match does not include the group.
    if (isExistChatMsg(room_id, req_no)) {

      ContentValues cvalues = new ContentValues();
      String s = "room_id =? and req_no =?";
      cvalues.put("state", state);
      _result = dbHelper.update("chat_msg", cvalues, s, new String[]{room_id, Long.toString(req_no)}) > 0;
    }

    return _result;
  }

  public boolean updateChatSyncDate(String groupId, String roomId, String sync_dt) {
    if (dbHelper == null)
      return false;

    ContentValues cvalues = new ContentValues();
    cvalues.put("sync_dt", sync_dt);
    String s = " group_id =? and room_id =? ";
    return dbHelper.update("chat_sync_date", cvalues, s, new String[]{orDefaultId(groupId), roomId}) > 0;
  }

  public boolean updateChatWinnerItem(WinnerItem winnerItem) {
    ContentValues itemValues = new ContentValues();
    itemValues.put("value", winnerItem.value);
    // As with poll items, a null file keeps the stored thumbnail columns.
    if (winnerItem.file != null) {
      itemValues.put("file_thumb_url", winnerItem.file.thumb_url);
      itemValues.put("file_thumb_width", winnerItem.file.getThumbWidth());
      itemValues.put("file_thumb_height",  winnerItem.file.getThumbHeight());
    }
    return dbHelper.update("chat_winner_item", itemValues, "winner_item_id =?", new String[]{winnerItem._id}, false) > 0;
  }

  /**
   * The caller chooses the columns. The row is matched by group and room.
   */
  public boolean updateChatroom(ContentValues cvalues, String groupId, String roomId) {
    if (dbHelper == null)
      return false;
    return dbHelper.update("chatroom", cvalues, " group_id =? and room_id = ? ", new String[] {orDefaultId(groupId), roomId}) > 0;
  }

  public boolean updateChatroomBombFlag(String groupId, String room_id, boolean bomb_flag, boolean enableErrorLog) {
    if (dbHelper == null || isEmptyString(room_id))
      return false;

    ContentValues values = new ContentValues();
    values.put("bomb_flag", toInt(bomb_flag));

    return dbHelper.update("chatroom", values, " group_id =? and room_id = ? ", new String[] {orDefaultId(groupId), room_id}, enableErrorLog) > 0;
  }

  public boolean updateChatroomDisableBomb(String groupId, boolean enableErrorLog) {
    if (dbHelper == null)
      return false;

    ContentValues values = new ContentValues();
    values.put("bomb_flag", "0");

    // Clears the flag in every room of the group where it is set. Returns true if at least one
    // room changed.
    return dbHelper.update("chatroom", values, " group_id =? and bomb_flag = ? ", new String[] {orDefaultId(groupId), "1"}, enableErrorLog) > 0;
  }

  public boolean updateChatroomDoNotPushNotiTalk(String groupId, String roomId, boolean doNotPush) {
    if (dbHelper == null || isEmptyString(roomId))
      return false;

    ContentValues cvalues = new ContentValues();
    cvalues.put("do_not_push_notitalk", doNotPush ? 1 : 0);
    return dbHelper.update("chatroom", cvalues, " group_id =? and room_id = ? ", new String[] {orDefaultId(groupId), roomId}) > 0;
  }

  public boolean updateChatroomLastChat(ContentValues cvalues, String room_id, String groupId, boolean enableErrorLog) {
    if (dbHelper == null || isEmptyString(room_id))
      return false;
    return dbHelper.update("chatroom_lastchat", cvalues, " group_id =? and room_id = ? ", new String[] {orDefaultId(groupId), room_id}, enableErrorLog) > 0;
  }

  public boolean updateChatroomLastChatMsg(String groupId, String room_id, String dataTxt, String emoticon_id, String reg_dt, boolean enableErrorLog) {
    if (dbHelper == null)
      return false;
    ContentValues cvalues = new ContentValues();
    cvalues.put("lastchat_txt", dataTxt);
    cvalues.put("lastchat_emoticon", emoticon_id);

    // Non-empty text resets every attachment column, so the last-chat preview no longer carries an
    // earlier file. With empty text the file columns keep their values, while the text and
    // emoticon columns are still overwritten, possibly with null.
    if (!TextUtils.isEmpty(dataTxt)) {
      cvalues.put("lastchat_file_name", "");
      cvalues.put("lastchat_file_url", "");
      cvalues.put("lastchat_file_size", 0);
      cvalues.put("lastchat_file_md5", "");
      cvalues.put("lastchat_file_thumb_url", "");
      cvalues.put("lastchat_file_expire_dt", "");
      cvalues.put("lastchat_file_deleted", false);
      cvalues.put("lastchat_file_large_url", "");
      cvalues.put("lastchat_file_large_size", "");
    }
    cvalues.put("lastchat_reg_dt", reg_dt);

    // Delegates the write, so an empty room_id returns false there.
    return updateChatroomLastChat(cvalues, room_id, groupId, enableErrorLog);
  }

  public boolean updateChatroomMember(ContentValues cvalues, String groupId, String room_id, boolean enableErrorLog) {
    if (dbHelper == null || isEmptyString(room_id))
      return false;
    return dbHelper.update("chatroom_member", cvalues, " group_id =? and room_id = ? ", new String[] {orDefaultId(groupId), room_id}, enableErrorLog) > 0;
  }

  public boolean updateChatroomPushAlert(String groupId, String room_id, boolean push_alert, boolean enableErrorLog) {
    if (dbHelper == null || isEmptyString(room_id))
      return false;

    ContentValues values = new ContentValues();
    // This flag is stored as "on" or "off" text, unlike the integer flags elsewhere.
    values.put("push_alert", (push_alert) ? "on" : "off");

    return dbHelper.update("chatroom", values, " group_id =? and room_id = ? ", new String[] {orDefaultId(groupId), room_id}, enableErrorLog) > 0;
  }

  public boolean updateChatroomSyncDate(ContentValues cvalues, String groupId, boolean enableErrorLog) {
    // An empty group id is rejected before any update.
    if (dbHelper == null || isEmptyString(groupId))
      return false;
    return dbHelper.update("chatroom_sync_date", cvalues, " group_id = ? ", new String[] {orDefaultId(groupId)}, enableErrorLog) > 0;
  }

  /**
   * unread overwrites the stored count; it is not added to it.
   */
  public boolean updateChatroomUnread(String groupId, String room_id, int unread) {
    if (dbHelper == null || TextUtils.isEmpty(room_id))
      return false;
    ContentValues cvalues = new ContentValues();
    cvalues.put("unread", unread);
    return dbHelper.update("chatroom", cvalues, " group_id =? and room_id =? ", new String[]{orDefaultId(groupId), room_id}) > 0;
  }

  public boolean updateCompressionFilePath(String room_id, long req_no, String compression_file_path) {
    if (dbHelper == null)
      return false;

    boolean _result = false;
    if (isExistChatMsg(room_id, req_no)) {

      ContentValues cvalues = new ContentValues();
      // Matches by room and request number only. req_no is passed as text because selection
      // arguments are strings.
      String s = "room_id =?" + " and " + "req_no =?";
      cvalues.put("compression_file_path", compression_file_path);
      _result = dbHelper.update("chat_msg", cvalues, s, new String[]{room_id, Long.toString(req_no)}) > 0;
    }
    return _result;
  }

  public boolean updateCompressionStatus(String room_id, long req_no, int compression_status) {
    if (dbHelper == null)
      return false;

    boolean _result = false;
    if (isExistChatMsg(room_id, req_no)) {

      ContentValues cvalues = new ContentValues();
      String s = "room_id =?" + " and " + "req_no =?";
      cvalues.put("compression_status", compression_status);
      _result = dbHelper.update("chat_msg", cvalues, s, new String[]{room_id, Long.toString(req_no)}) > 0;
    }
    return _result;
  }

  public boolean updateCompressionSuccess(String room_id, long req_no, int compression_status, String compression_file_path) {
    if (dbHelper == null)
      return false;

    boolean _result = false;
    // Status and path go in one update, so both change together or neither does.
    if (isExistChatMsg(room_id, req_no)) {

      ContentValues cvalues = new ContentValues();
      String s = "room_id =?" + " and " + "req_no =?";
      cvalues.put("compression_status", compression_status);
      cvalues.put("compression_file_path", compression_file_path);
      _result = dbHelper.update("chat_msg", cvalues, s, new String[]{room_id, Long.toString(req_no)}) > 0;
    }
    return _result;
  }

  public boolean updateDepartment(ContentValues cvalues, String groupId, String department_id, boolean enableLogging) {
    if (dbHelper == null)
      return false;
    // Uses groupId exactly as given, without the orDefaultId mapping used for chatrooms.
    return dbHelper.update("department", cvalues, " group_id =? and department_id = ? ", new String[] {groupId, department_id}, enableLogging) > 0;
  }

  public boolean updateDepartmentName(ContentValues cvalues, String groupId, String department_id, boolean enableLogging) {
    if (dbHelper == null)
      return false;
    return dbHelper.update("department_name", cvalues, " group_id =? and department_id = ? ", new String[] {groupId, department_id}, enableLogging) > 0;
  }

  public boolean updateDepartmentSub(ContentValues cvalues, String department_id, boolean enableLogging) {
    if (dbHelper == null || isEmptyString(department_id))
      return false;
    // Matches on department id alone, across all groups.
    return dbHelper.update("department_sub", cvalues, " department_id = ? ", new String[] {department_id}, enableLogging) > 0;
  }

  public boolean updateDownloadFile(long downloadId, String fileId, String name, String reg_dt, String expire_dt, long data_size, String path, long local_last_modified, boolean verified) {
    if (dbHelper != null) {
      ContentValues cvalues = new ContentValues();
      cvalues.put("download_id", downloadId);
      cvalues.put("name", name);
      cvalues.put("reg_dt", reg_dt);
      cvalues.put("data_size", data_size);
      cvalues.put("expire_dt", expire_dt);
      cvalues.put("path", path);
      cvalues.put("local_lastmodified", local_last_modified);
      cvalues.put("verified", verified);

      // Concatenation turns a null fileId into the text "null" rather than passing a null
      // argument.
      return dbHelper.update("download_file_info", cvalues, "file_id =? ", new String[]{"" + fileId}) > 0;
    }
    return false;
  }

  /**
   * Writes only name, date, size and timestamp. download_id, path, expire_dt and verified keep
   * their stored values.
   */
  public boolean updateDownloadFile(_File file, long local_lastmodified) {
    if (dbHelper != null) {
      ContentValues cvalues = new ContentValues();
      cvalues.put("name", file.name);
      cvalues.put("reg_dt", file.reg_dt);
      cvalues.put("data_size", file.size);
      cvalues.put("local_lastmodified", local_lastmodified);

      return dbHelper.update("download_file_info", cvalues, " file_id =? ", new String[]{file._id}) > 0;
    }
    return false;
  }

  public boolean updateDownloadFileComplete(String fileId, String name, boolean verified, long localLastModified) {
    boolean _result = false;
    if (dbHelper != null) {

      // Trace only. It reads the row before the update and has no effect on the result.
      Debug.trace(".... update id = " + fileId + ", " + isExistDownloadFile("", fileId));

      ContentValues cvalues = new ContentValues();
      // Completion always sets download_id to -1, replacing any id stored by updateDownloadFile.
      cvalues.put("download_id", -1);
      cvalues.put("name", name);

      // Zero or a negative time keeps the stored timestamp.
      if (localLastModified > 0L)
        cvalues.put("local_lastmodified", localLastModified);

      cvalues.put("verified", verified);

      _result = dbHelper.update("download_file_info", cvalues, "file_id =? ", new String[]{"" + fileId}) > 0;
      Debug.trace(".... update result = " + _result);
    }
    return _result;
  }

  /**
   * Same as the overload above but keeps the stored name.
   */
  public boolean updateDownloadFileComplete(String fileId, boolean verified, long localLastModified) {
    boolean _result = false;
    if (dbHelper != null) {

      ContentValues cvalues = new ContentValues();
      cvalues.put("download_id", -1);

      if (localLastModified > 0L)
        cvalues.put("local_lastmodified", localLastModified);

      cvalues.put("verified", verified);

      _result = dbHelper.update("download_file_info", cvalues, "file_id = ? ", new String[]{"" + fileId}) > 0;
    }
    return _result;
  }

  public boolean updateEmoticon(ContentValues cvalues, String emoticon_id, boolean enableLogging) {
    if (dbHelper == null)
      return false;
    return dbHelper.update("emoticon", cvalues, " emoticon_id =? ", new String[] {emoticon_id}, enableLogging) > 0;
  }

  public boolean updateExchange(ContentValues cvalues, String exchange_id) {
    if (dbHelper == null)
      return false;
    // Removes the key from the caller's own ContentValues, so the caller sees it gone after the
    // call. The key column is never rewritten here.
    cvalues.remove("exchange_id");
    return dbHelper.update("exchange", cvalues, " exchange_id = ? ", new String[] {exchange_id}) > 0;
  }

  /**
   * Returns the row count, not a boolean like the other updates, and has no dbHelper null check.
   */
  public int updateExtendCar(ExtendCar carUser) {
    return dbHelper.update("extend_car", extendCarToValues(carUser), "group_id = ? and account_id = ?", new String[] {carUser.group_id, carUser.account_id});
  }

  public boolean updateGroup(ContentValues cvalues, String groupId, boolean enableErrorLog) {
    if (dbHelper == null || isEmptyString(groupId))
      return false;
    return dbHelper.update("_group", cvalues, " group_id = ? ", new String[] {groupId}, enableErrorLog) > 0;
  }

  public boolean updateGroup(String groupId, String agreeStr) {
    if (dbHelper == null || isEmptyString(groupId))
      return false;
    ContentValues values = new ContentValues();
    values.put("agree", nullToEmpty(agreeStr));
    return dbHelper.update("_group", values, " group_id = ? ", new String[] {groupId}, true) > 0;
  }

  /**
   * Booleans are stored as integers through toInt, and an empty group id returns false.
   */
  public boolean updateGroupAlarmSetting(boolean isGroup, String group_id, boolean donot_push_notice, boolean donot_push_schedule, boolean donot_push_timeline, boolean donot_push_notitalk) {
    if (dbHelper == null || isEmptyString(group_id))
      return false;

    ContentValues values = new ContentValues();
    values.put("do_not_push_notice", toInt(donot_push_notice));
    values.put("do_not_push_schedule", toInt(donot_push_schedule));
    values.put("do_not_push_timeline", toInt(donot_push_timeline));
    values.put("do_not_push_notitalk", toInt(donot_push_notitalk));

    // The same four columns are written to the group table or the group-user table, depending on
    // isGroup.
    String group_table = isGroup ? "_group" : "group_user";
    return dbHelper.update(group_table, values, " group_id = ? ", new String[] {group_id}, true) > 0;
  }

  public boolean updateGroupBadgeNewFlag(String group_id, boolean new_flag) {
    if (dbHelper == null || isEmptyString(group_id))
      return false;

    ContentValues values = new ContentValues();
    values.put("new_flag", toInt(new_flag));
    return dbHelper.update("_group", values, " group_id = ? ", new String[] {group_id}, true) > 0;

  }

  public boolean updateGroupDataSenders(ContentValues cvalues, String group_id, boolean enableErrorLog) {
    if (dbHelper == null || isEmptyString(group_id))
      return false;
    return dbHelper.update("group_oicall_data", cvalues, " group_id = ? ", new String[] {orDefaultId(group_id)}, enableErrorLog) > 0;
  }

  public boolean updateGroupGroupUser(String group_id, GroupUser group_user) {
    if (dbHelper == null || isEmptyString(group_id) || group_user == null)
      return false;

    ContentValues values = new ContentValues();
    values.put("group_user_user_id", nullToEmpty(group_user._id));
    // The agreement value goes to two columns, agree and group_user_agree.
    values.put("agree", group_user.agree);
    values.put("group_user_agree", group_user.agree);
    values.put("group_user_admin", toInt(group_user.admin));
    values.put("group_user_department_admin", toInt(group_user.department_admin));
    values.put("group_user_name", nullToEmpty(group_user.name));
    values.put("group_user_email", nullToEmpty(group_user.email));
    values.put("group_user_introduce", nullToEmpty(group_user.introduce));
    values.put("group_user_expire_dt", nullToEmpty(group_user.expire_dt));
    values.put("group_user_is_guest", toInt(group_user.is_guest));

    // Each nested section is written only when present. A missing section leaves its columns
    // unchanged.
    if (group_user.policy != null)
      values.put("group_user_policy_shown_org", group_user.policy.shown_org);

    if (group_user.oicall != null) {
      values.put("group_user_oicall_enabled", toInt(group_user.oicall.enabled));
      values.put("group_user_oicall_remaining_sec", group_user.oicall.remaining_sec);
    }

    if (group_user.do_not_push != null) {
      values.put("do_not_push_notice", toInt(group_user.do_not_push.notice));
      values.put("do_not_push_schedule", toInt(group_user.do_not_push.schedule));
      values.put("do_not_push_timeline", toInt(group_user.do_not_push.timeline));
      values.put("do_not_push_notitalk", toInt(group_user.do_not_push.notitalk));
    }

    if (group_user.parking_phone != null) {
      values.put("group_user_parking_phone_state", nullToEmpty(group_user.parking_phone.state));
      values.put("group_user_parking_phone_safe_phone_e164", nullToEmpty(group_user.parking_phone.safe_phone_e164));
      values.put("group_user_parking_phone_recv_phone_e164", nullToEmpty(group_user.parking_phone.recv_phone_e164));
      values.put("group_user_parking_phone_car_num", nullToEmpty(group_user.parking_phone.car_num));
      values.put("group_user_parking_phone_car_4digit", nullToEmpty(group_user.parking_phone.car_4digit));
    }

    // Always updates with error logging enabled.
    return dbHelper.update("_group", values, " group_id = ? ", new String[] {group_id}, true) > 0;

  }

  public boolean updateGroupPartyNewsSyncDt(ContentValues cvalues, String group_id, boolean errorLogging) {
    if (dbHelper == null || isEmptyString(group_id))
      return false;
    return dbHelper.update("group_party_news_sync_dt", cvalues, " group_id = ? ", new String[] {group_id}, errorLogging) > 0;
  }

  public boolean updateGroupPartySyncDate(String groupId, String partyId, String field, String sync_dt) {
    if (dbHelper == null)
      return false;
    ContentValues cvalues = new ContentValues();
    // The caller names the column, so field must be an existing column of party_group_sync_date.
    cvalues.put(field, sync_dt);
    String[] values = new String[] {orDefaultId(groupId), nullToEmpty2(partyId)};
    return dbHelper.update("party_group_sync_date", cvalues, " group_id =? and party_id =? ", values) > 0;
  }

  public boolean updateGroupPartySyncDate(String groupId, String partyId, String notice_sync_dt, String schedule_sync_dt, String timeline_sync_dt, String department_sync_dt,
      String department_name_sync_dt, String category_sync_dt, String party_user_sync_dt, String sync_dt) {
    if (dbHelper == null)
      return false;
    ContentValues cvalues = new ContentValues();
    // Only non-empty dates are written, so an empty argument keeps the stored date. If every
    // argument is empty, no column is set.
    if (!isEmptyString(notice_sync_dt))
      cvalues.put("notice_sync_dt", notice_sync_dt);

    if (!isEmptyString(schedule_sync_dt))
      cvalues.put("schedule_sync_dt", schedule_sync_dt);

    if (!isEmptyString(timeline_sync_dt))
      cvalues.put("timeline_sync_dt", timeline_sync_dt);

    if (!isEmptyString(department_sync_dt))
      cvalues.put("department_sync_dt", department_sync_dt);

    if (!isEmptyString(department_name_sync_dt))
      cvalues.put("department_name_sync_dt", department_name_sync_dt);

    if (!isEmptyString(category_sync_dt))
      cvalues.put("category_sync_dt", category_sync_dt);

    if (!isEmptyString(party_user_sync_dt))
      cvalues.put("party_user_sync_dt", party_user_sync_dt);

    if (!isEmptyString(sync_dt))
      cvalues.put("sync_dt", sync_dt);

    String[] values = new String[] {orDefaultId(groupId), nullToEmpty2(partyId)};
    return dbHelper.update("party_group_sync_date", cvalues, " group_id =? and party_id =? ", values) > 0;
  }

  public boolean updateGroupShowDepartment(ContentValues cvalues, String group_id, String department_id, boolean errorLogging) {
    if (dbHelper == null || isEmptyString(group_id))
      return false;
    return dbHelper.update("group_user_department", cvalues, " group_id =? and department_id =? ", new String[] {orDefaultId(group_id), department_id}, errorLogging) > 0;
  }

  public boolean updateGroupUser(ContentValues cvalues, String group_user_id, String group_id, boolean errorLogging) {
    if (dbHelper == null || isEmptyString(group_user_id))
      return false;
    // An empty group id is replaced with this fixed id before matching.
    if ( isEmptyString(group_id))
      group_id = "000000010000010001000000";
    String[] values = new String[] { group_id ,group_user_id};
    return dbHelper.update("group_user", cvalues, " group_id =? and group_user_id =? ", values, errorLogging) > 0;
  }

    /**
     * Copies a GroupUser into a ContentValues and updates its row through the ContentValues
     * overload, keyed by _id and group_id.
     */
    public boolean updateGroupUser(GroupUser groupUser, boolean logging) {
        if (dbHelper == null || groupUser == null)
            return false;

        ContentValues cv = new ContentValues();
        cv.put("email", nullToEmpty(groupUser.email));
        // name and lower_name are trimmed, so " Kim " and "Kim" are stored the same. The other
        // strings keep their spacing.
        cv.put("name", nullToEmpty(groupUser.name).trim());
        cv.put("lower_name", nullToEmpty(groupUser.lower_name).trim());
        cv.put("mobi_phone", nullToEmpty(groupUser.mobi_phone));
        cv.put("mobi_e164", nullToEmpty(groupUser.mobi_e164));
        cv.put("reg_no", nullToEmpty(groupUser.reg_no));
        cv.put("level", nullToEmpty(groupUser.level));
        cv.put("etc0", nullToEmpty(groupUser.etc0));
        cv.put("etc1", nullToEmpty(groupUser.etc1));
        cv.put("etc2", nullToEmpty(groupUser.etc2));
        // When home, birthday, capacity or policy is null, those columns are left out, so the
        // stored values survive the update.
        if (groupUser.home != null) {
            cv.put("home_post_code", nullToEmpty(groupUser.home.post_code));
            cv.put("home_addr", nullToEmpty(groupUser.home.addr));
        }
        if (groupUser.birthday != null) {
            cv.put("birthday_luna", toInt(groupUser.birthday.luna));
            cv.put("birthday_year", nullToEmpty(groupUser.birthday.year));
            cv.put("birthday_month", nullToEmpty(groupUser.birthday.month));
            cv.put("birthday_day", nullToEmpty(groupUser.birthday.day));
        }
        if (groupUser.photo != null) {
            cv.put("photo_url", nullToEmpty(groupUser.photo.url));
            cv.put("photo_thumb_url", nullToEmpty(groupUser.photo.thumb_url));
            cv.put("photo_width", groupUser.photo.getWidth());
            cv.put("photo_height", groupUser.photo.getHeight());
            cv.put("photo_thumb_width", groupUser.photo.getThumbWidth());
            cv.put("photo_thumb_height", groupUser.photo.getThumbHeight());
        } else {
            cv.put("photo_url", "");
            cv.put("photo_thumb_url", "");
            cv.put("photo_width", 0);
            cv.put("photo_height", 0);
            cv.put("photo_thumb_width", 0);
            cv.put("photo_thumb_height", 0);
        }
        // sex and agree are stored as they are, with no null-to-empty conversion.
        cv.put("sex", groupUser.sex);
        cv.put("introduce", nullToEmpty(groupUser.introduce));
        // The department list is flattened to one string by convertListItemToStr before it is
        // stored.
        cv.put("departments", nullToEmpty(convertListItemToStr(groupUser.departments)));
        cv.put("agree", groupUser.agree);
        cv.put("deleted", toInt(groupUser.deleted));
        cv.put("admin", toInt(groupUser.admin));
        cv.put("department_admin", toInt(groupUser.department_admin));
        if (groupUser.capacity != null) {
            cv.put("capacity_chat", toInt(groupUser.capacity.chat));
            cv.put("capacity_secret_chat", toInt(groupUser.capacity.secret_chat));
            cv.put("capacity_live_chat", toInt(groupUser.capacity.live_chat));
        }
        if (groupUser.policy != null) {
            cv.put("policy_shown_org", groupUser.policy.shown_org);
        }
        cv.put("reg_dt", nullToEmpty(groupUser.reg_dt));
        cv.put("register_id", nullToEmpty(groupUser.register_id));
        cv.put("update_dt", nullToEmpty(groupUser.update_dt));
        cv.put("updater_id", nullToEmpty(groupUser.updater_id));

        // The row is matched by both the user id and the group id, so the same user in another
        // group is left untouched.
        return updateGroupUser(cv, groupUser._id, groupUser.group_id, logging);
    }

    /**
     * No empty-id check here; the ids are bound as given.
     */
    public boolean updateGroupUserDepartment(ContentValues cv, String groupId, String groupUserId) {
        if (dbHelper == null)
            return false;
        return dbHelper.update("group_user_department", cv, " group_id =? and group_user_id =? ", new String[] { groupId, groupUserId }) > 0;
    }

    /**
     * Stores the current user's membership fields in group_user_* columns of the group row, not in
     * the group_user table. Logging is always off.
     */
    public boolean updateGroupUserInGroup(GroupUser groupUser) {
        if (dbHelper == null || groupUser == null)
            return false;

        ContentValues cv = new ContentValues();

        // Without a user id, none of the group_user_* columns are filled in.
        if (!isEmptyString(groupUser._id)) {
            cv.put("group_user_user_id", nullToEmpty(groupUser._id));
            cv.put("group_user_agree", groupUser.agree);
            cv.put("group_user_admin", toInt(groupUser.admin));
            cv.put("group_user_department_admin", toInt(groupUser.department_admin));
            cv.put("group_user_name", nullToEmpty(groupUser.name));
            cv.put("group_user_email", nullToEmpty(groupUser.email));
            cv.put("group_user_introduce", nullToEmpty(groupUser.introduce));
            cv.put("group_user_expire_dt", nullToEmpty(groupUser.expire_dt));
            cv.put("group_user_is_guest", toInt(groupUser.is_guest));
            cv.put("group_user_departments", nullToEmpty(convertListItemToStr(groupUser.departments)));
            cv.put("group_user_reg_no", nullToEmpty(groupUser.reg_no));
            cv.put("group_user_level", nullToEmpty(groupUser.level));
            cv.put("group_user_etc0", nullToEmpty(groupUser.etc0));
            cv.put("group_user_etc1", nullToEmpty(groupUser.etc1));
            cv.put("group_user_etc2", nullToEmpty(groupUser.etc2));
            cv.put("group_user_reg_dt", nullToEmpty(groupUser.reg_dt));
            cv.put("group_user_agree_dt", nullToEmpty(groupUser.agree_dt));
            // Nested objects that are null leave their columns unchanged.
            if (groupUser.policy != null)
                cv.put("group_user_policy_shown_org", groupUser.policy.shown_org);

            if (groupUser.oicall != null) {
                cv.put("group_user_oicall_enabled", toInt(groupUser.oicall.enabled));
                cv.put("group_user_oicall_remaining_sec", groupUser.oicall.remaining_sec);
            }

            if (groupUser.do_not_push != null) {
                cv.put("do_not_push_notice", toInt(groupUser.do_not_push.notice));
                cv.put("do_not_push_schedule", toInt(groupUser.do_not_push.schedule));
                cv.put("do_not_push_timeline", toInt(groupUser.do_not_push.timeline));
                cv.put("do_not_push_notitalk", toInt(groupUser.do_not_push.notitalk));
            }

            if (groupUser.parking_phone != null) {
                cv.put("group_user_parking_phone_state", nullToEmpty(groupUser.parking_phone.state));
                cv.put("group_user_parking_phone_safe_phone_e164", nullToEmpty(groupUser.parking_phone.safe_phone_e164));
                cv.put("group_user_parking_phone_recv_phone_e164", nullToEmpty(groupUser.parking_phone.recv_phone_e164));
                cv.put("group_user_parking_phone_car_num", nullToEmpty(groupUser.parking_phone.car_num));
                cv.put("group_user_parking_phone_car_4digit", nullToEmpty(groupUser.parking_phone.car_4digit));
            }

            // Unlike updateGroupUser, a null photo leaves the stored photo URLs as they are.
            if (groupUser.photo != null) {
                cv.put("group_user_photo_url", nullToEmpty(groupUser.photo.url));
                cv.put("group_user_photo_thumb_url", nullToEmpty(groupUser.photo.thumb_url));
            }
        }

        // group 테이블 업데이트
        return updateGroup(cv, groupUser.group_id, false);
    }

    public boolean updateGroupUserSyncDt(ContentValues cv, String groupId) {
        if (dbHelper == null || isEmptyString(groupId))
            return false;
        return dbHelper.update("group_user_sync_dt", cv, " group_id = ? ", new String[] { groupId }) > 0;
    }

    public boolean updateGroupUserTotalCount(ContentValues cv, String groupId, boolean logging) {
        if (dbHelper == null || isEmptyString(groupId))
            return false;
        return dbHelper.update("group_department_user_total_count", cv, " group_id = ? ", new String[] { groupId }, logging) > 0;
    }

    /**
     * The given id is matched against the group_id column of mobi_addr_hide.
     */
    public boolean updateHideMobi(ContentValues values, String groupUserId, boolean logging) {
        if (dbHelper == null || isEmptyString(groupUserId)) {
            return false;
        }
        return dbHelper.update("mobi_addr_hide", values, " group_id = ? ", new String[] { orDefaultId(groupUserId) }, logging) > 0;
    }

    public boolean updateHolidayTable(ContentValues cv, String holidayId) {
        if (dbHelper == null)
            return false;
        return dbHelper.update("holiday_table", cv, " holiday_table_id = ? ", new String[] { holidayId }) > 0;
    }

    public boolean updateInvitaion(ContentValues cv, String invitationId, boolean logging) {
        if (dbHelper == null || isEmptyString(invitationId))
            return false;

        return dbHelper.update("invitation", cv, " invitation_id =? ", new String[] { invitationId }, logging) > 0;
    }

    /**
     * Only the pattern name and the two URLs change; this update is always logged.
     */
    public boolean updateInvitationPhoto(Photo photo, String invitationId, String invitationSequence, String userId) {
        if (dbHelper == null || photo == null)
            return false;

        ContentValues cv = new ContentValues();
        cv.put("photo_pattern_name", nullToEmpty(photo.getPatternName()));
        cv.put("photo_url", nullToEmpty(photo.getUrl()));
        cv.put("photo_thumb_url", nullToEmpty(photo.getThumbUrl()));

        return updateInvitaion(cv, invitationId, true);
    }

    /**
     * Only roomId is required. groupId is passed through orDefaultId before it is bound.
     */
    public boolean updateLastChatId(String groupId, String roomId, String chatId) {
        boolean retVal = false;
        if (dbHelper == null || TextUtils.isEmpty(roomId))
            return retVal;

        ContentValues cv = new ContentValues();
        // chatId is stored as given, so null writes NULL rather than an empty string.
        cv.put("chat_id", chatId);

        if (dbHelper.update("last_chat_id", cv, " group_id =? and room_id =? ", new String[] { orDefaultId(groupId), roomId }) > 0)
            retVal = true;

        return retVal;
    }

    /**
     * amaId is matched against the type column.
     */
    public boolean updateLocalContact(ContentValues cv, long contactId, int amaId) {
        // contactId 0 is accepted; only negative ids are rejected.
        if (dbHelper == null || contactId < 0)
            return false;
        return dbHelper.update("local_contact", cv, " contact_id = ? and type = ? ", new String[] { Long.toString(contactId), Integer.toString(amaId)  }) > 0;
    }

    /**
     * Matched on both contact_id and phone_num, so only the row for that number is renamed.
     */
    public boolean updateLocalContact(Contact c, String dt) {
        boolean retVal = false;
        if (dbHelper == null || c == null)
            return retVal;

        ContentValues cv = new ContentValues();
        cv.put("name", nullToEmpty(c.name));
        // dt is stored as given, without null conversion.
        cv.put("update_dt", dt);

        if (dbHelper.update("local_contact", cv, " contact_id = ? and phone_num = ?", new String[] { Long.toString(c._id), c.phone_num }) > 0)
            retVal = true;

        return retVal;
    }

    /**
     * Matched on contact_id alone, so every phone-number row of the contact gets the same favorite
     * value.
     */
    public boolean updateLocalContactFavorite(long contactId, boolean favorite) {
        boolean retVal = false;
        if (dbHelper == null || contactId < 0)
            return retVal;

        ContentValues cv = new ContentValues();
        cv.put("favorite", toInt(favorite));

        if (dbHelper.update("local_contact", cv, " contact_id = ? ", new String[] { Long.toString(contactId) }) > 0)
            retVal = true;

        return retVal;
    }

    /**
     * Matched per phone number, unlike the favorite flag, which is set per contact.
     */
    public boolean updateLocalContactNewFlag(long contactId, String phoneNum, boolean newFlag) {
        boolean retVal = false;
        if (dbHelper == null || contactId < 0)
            return retVal;

        ContentValues cv = new ContentValues();
        cv.put("new_flag", toInt(newFlag));

        if (dbHelper.update("local_contact", cv, " contact_id = ? and phone_num = ? ", new String[] { Long.toString(contactId), phoneNum }) > 0)
            retVal = true;

        return retVal;
    }

    public boolean updateMessage(ContentValues cv, String messageId, boolean logging) {
        if (dbHelper != null && !isEmptyString(messageId))
            return dbHelper.update("message", cv, " message_id = ? ", new String[] { messageId }, logging) > 0;
        return false;
    }

    /**
     * The result is dropped, and the update is always logged.
     */
    public void updateMessageRead(String messageId, boolean read) {
        if (dbHelper == null || isEmptyString(messageId))
            return;
        ContentValues cv = new ContentValues();
        cv.put("read", toInt(read));
        updateMessage(cv, messageId, true);
    }

    /**
     * groupId goes through orDefaultId and partyId through nullToEmpty2 before they are bound, so
     * a row saved with a missing party id is found again.
     */
    public boolean updateNotice(ContentValues cv, String groupId, String partyId, String noticeId, boolean logging) {
        if (dbHelper != null && !isEmptyString(noticeId))
            return dbHelper.update("notices", cv, " group_id =? and party_id =? and notice_id =? ", new String[] { orDefaultId(groupId), nullToEmpty2(partyId), noticeId }, logging) > 0;
        return false;
    }

    /**
     * No noticeId check here; updateNotice returns false for an empty id.
     */
    public void updateNoticePrevUpdateDate(String groupId, String partyId, String noticeId, String dt) {
        if (dbHelper == null)
            return;

        ContentValues cv = new ContentValues();
        cv.put("prev_update_dt", dt);
        updateNotice(cv, groupId, partyId, noticeId, true);
    }

    /**
     * Same key as updateNotice, but no empty-id check and no logging flag.
     */
    public boolean updateNoticePreviewUrl(String groupId, String partyId, String noticeId, String previewUrl) {
        if (dbHelper == null)
            return false;

        ContentValues cv = new ContentValues();
        cv.put("preview_url", nullToEmpty(previewUrl));
        return dbHelper.update("notices", cv, " group_id =? and party_id =? and notice_id =? ", new String[] { orDefaultId(groupId), nullToEmpty2(partyId), noticeId }) > 0;
    }

    public void updateNoticeRead(String groupId, String partyId, String noticeId, boolean read) {
        if (dbHelper == null)
            return;

        ContentValues cv = new ContentValues();
        cv.put("read", toInt(read));
        updateNotice(cv, groupId, partyId, noticeId, true);
    }

    /**
     * groupId and partyId are bound as given, without the defaults updateNotice applies.
     */
    public boolean updateNoticeReply(ContentValues cv, String groupId, String partyId, String noticeReplyId, boolean logging) {
        if (dbHelper == null || isEmptyString(noticeReplyId))
            return false;
        return dbHelper.update("notice_reply", cv, " group_id =? and party_id =? and notice_reply_id = ? ", new String[] { groupId, partyId, noticeReplyId }, logging) > 0;
    }

    public boolean updateNoticeReplyComment(ContentValues cv, String noticeReplyId, String replyCommentId, boolean logging) {
        if (dbHelper == null || isEmptyString(replyCommentId))
            return false;
        return dbHelper.update("notice_comment", cv, " notice_reply_id =? and notice_comment_id = ? ", new String[] { noticeReplyId, replyCommentId }, logging) > 0;
    }

    public boolean updateNoticeReplyCommentPreviewUrl(String noticeReplyId, String replyCommentId, String previewUrl) {
        if (dbHelper == null)
            return false;

        ContentValues cv = new ContentValues();
        cv.put("preview_url", nullToEmpty(previewUrl));
        return dbHelper.update("notice_comment", cv, " notice_reply_id =? and notice_comment_id = ? ", new String[] { noticeReplyId, replyCommentId }) > 0;
    }

    public boolean updateNoticeReplyCommnetFile(ContentValues cv, String groupId, String partyId, String noticeCommentId, boolean logging) {
        if (dbHelper == null || isEmptyString(noticeCommentId))
            return false;
        return dbHelper.update("notice_comment_file", cv, " group_id =? and party_id =? and notice_reply_id = ? ", new String[] { groupId, partyId, noticeCommentId }, logging) > 0;
    }

    public boolean updateNoticeReplyFile(ContentValues cv, String groupId, String partyId, String noticeReplyId, boolean logging) {
        if (dbHelper == null || isEmptyString(noticeReplyId))
            return false;
        return dbHelper.update("notices_reply_file", cv, " group_id =? and party_id =? and notice_reply_id = ? ", new String[] { groupId, partyId, noticeReplyId }, logging) > 0;
    }

    public boolean updateNoticeReplyPreviewUrl(String noticeId, String replyId, String previewUrl) {
        if (dbHelper == null)
            return false;

        ContentValues cv = new ContentValues();
        cv.put("preview_url", nullToEmpty(previewUrl));
        return dbHelper.update("notice_reply", cv, " notice_id =? and notice_reply_id = ? ", new String[] { noticeId, replyId }) > 0;
    }

    public boolean updateOicallLog(ContentValues cv, String groupId, String OicallId, boolean logging) {
        if (dbHelper == null || isEmptyString(groupId) || isEmptyString(OicallId))
            return false;
        return dbHelper.update("group_oicall_log", cv, " group_id = ? and oicall_log_id =? ", new String[] { orDefaultId(groupId), OicallId }, logging) > 0;
    }

    /**
     * m is matched against group_id after orDefaultId.
     */
    public boolean updateOicallRegCheck(ContentValues values, String m) {
        if (dbHelper == null || isEmptyString(m))
            return false;

        return dbHelper.update("oicall_reg_phone", values, " group_id = ? ", new String[] { orDefaultId(m) }) > 0;
    }

    public boolean updateOicallRegPhoneNumber(ContentValues cv, String acountId, boolean logging) {
        if (dbHelper == null || isEmptyString(acountId))
            return false;
        return dbHelper.update("group_oicall_reg_phone_number", cv, " group_id = ? ", new String[] { orDefaultId(acountId) }, logging) > 0;
    }

    public boolean updateOicallRepresentative(ContentValues values, String groupId, boolean logging) {
        if (dbHelper == null || isEmptyString(groupId))
            return false;

        return dbHelper.update("group_oicall_select_representative", values, " group_id = ? ", new String[] { groupId }, logging) > 0;
    }

    public boolean updateOicallUsageDate(ContentValues cv, String groupId, String dateOfDay, boolean logging) {
        if (dbHelper == null || isEmptyString(groupId) || isEmptyString(dateOfDay))
            return false;
        return dbHelper.update("group_oicall_usage_history", cv, " group_id = ? and date_of_day =? ", new String[] { orDefaultId(groupId), dateOfDay }, logging) > 0;
    }

    /**
     * The key column is taken out of values first, so the update cannot rewrite the row id. The
     * caller's ContentValues loses that entry even when no row matches or dbHelper is null.
     */
    public boolean updateOidriverCaller(String id, ContentValues values) {
        boolean retVal = false;
        values.remove("oidriver_caller_id");
        if (dbHelper != null && dbHelper.update("oidriver_caller", values, "oidriver_caller_id = ?", new String[] { id }) > 0)
            retVal = true;
        return retVal;
    }

    /**
     * mileage is stored in text form; a null mileage stores an empty string.
     */
    public boolean updateOidriverMileage(String sid, Number mileage) {
        boolean retVal = false;
        ContentValues values = new ContentValues();
        // For example, an Integer 1500 stores "1500" and a Double 12.5 stores "12.5".
        values.put("mileage", mileage != null ? mileage.toString() : "");
        if (dbHelper != null && dbHelper.update("oidriver", values, " account_id = ? ", new String[] { sid }) > 0)
            retVal = true;
        return retVal;
    }

    public boolean updateOiphoneContactFavorite(ContentValues values, String baseNumber, boolean logging) {
        if (dbHelper == null || isEmptyString(baseNumber))
            return false;
        return dbHelper.update("oiphone_contact_favorite", values, " phone_number = ? ", new String[] { baseNumber }, logging) > 0;
    }

    public boolean updateParty(ContentValues cv, String partyId, boolean logging) {
        if (dbHelper != null && !isEmptyString(partyId))
            return dbHelper.update("party", cv, " party_id =? ", new String[] { partyId }, logging) > 0;
        return false;
    }

    /**
     * Builds the party columns and updates the row through updateParty(ContentValues, ...), keyed
     * by _id.
     */
    public boolean updateParty(Party party, boolean logging) {
        if (dbHelper == null || party == null)
            return false;

        ContentValues cv = new ContentValues();
        cv.put("type", nullToEmpty(party.type));
        cv.put("creator_id", nullToEmpty(party.creator_id));
        // Names are trimmed before they are stored.
        cv.put("name", nullToEmpty(party.name).trim());
        cv.put("lower_name", nullToEmpty(party.lower_name).trim());
        if (party.photo != null) {
            cv.put("photo_pattern_name", nullToEmpty(party.photo.pattern_name));
            cv.put("photo_url", nullToEmpty(party.photo.url));
            cv.put("photo_thumb_url", nullToEmpty(party.photo.thumb_url));
            cv.put("photo_width", party.photo.getWidth());
            cv.put("photo_height", party.photo.getHeight());
            cv.put("photo_thumb_width", party.photo.getThumbWidth());
            cv.put("photo_thumb_height", party.photo.getThumbHeight());
        } else {
            cv.put("photo_pattern_name", "");
            cv.put("photo_url", "");
            cv.put("photo_thumb_url", "");
            cv.put("photo_width", 0);
            cv.put("photo_height", 0);
            cv.put("photo_thumb_width", 0);
            cv.put("photo_thumb_height", 0);
        }
        // desc is stored as it is, so null writes NULL.
        cv.put("_desc", party.desc);
        cv.put("isPrivate", toInt(party.isPrivate));
        // A null subscription leaves the expiry and ex_report columns unchanged. A null ex_report
        // alone leaves only the d30 to d0 columns unchanged.
        if (party.subscription != null) {
            cv.put("expiration_dt", nullToEmpty(party.subscription.expiration_dt));
            if (party.subscription.ex_report != null) {
                cv.put("ex_report_d30", party.subscription.ex_report.d30);
                cv.put("ex_report_d15", party.subscription.ex_report.d15);
                cv.put("ex_report_d7", party.subscription.ex_report.d7);
                cv.put("ex_report_d1", party.subscription.ex_report.d1);
                cv.put("ex_report_d0", party.subscription.ex_report.d0);
            }
        }
        cv.put("reg_state", party.reg_state);
        cv.put("reg_dt", nullToEmpty(party.reg_dt));
        cv.put("update_dt", nullToEmpty(party.update_dt));
        cv.put("deleted_party_dt", nullToEmpty(party.deleted_party_dt));

        return updateParty(cv, party._id, logging);
    }

    /**
     * Always logged.
     */
    public boolean updatePartyBadgeNewFlag(String partyId, boolean badgeNewFlag) {
        boolean r = false;
        if (dbHelper == null || isEmptyString(partyId))
            return r;

        ContentValues cv = new ContentValues();
        cv.put("new_flag", toInt(badgeNewFlag));

        if (dbHelper.update("party", cv, " party_id = ? ", new String[] { partyId }, true) > 0)
            r = true;

        return r;
    }

    public boolean updatePartyNews(ContentValues cv, String groupId, String partyId, String articleId, boolean logging) {
        if (dbHelper != null && !isEmptyString(articleId))
            return dbHelper.update("party_news", cv, " group_id =? and party_id =? and article_id = ? ", new String[] { groupId, partyId, articleId }, logging) > 0;
        return false;
    }

    /**
     * Rows are matched by party_user_id alone.
     */
    public boolean updatePartyUser(ContentValues cv, String partyuserId, String groupId, String partyId, boolean logging) {
        if (dbHelper != null && !isEmptyString(partyuserId))
            return dbHelper.update("party_user", cv, " party_user_id =?", new String[] { partyuserId }, logging) > 0;
        return false;
    }

    /**
     * Updates one party member row, including its group_id and party_id columns.
     */
    public boolean updatePartyUser(PartyUser partyUser, boolean logging) {
        if (dbHelper == null || partyUser == null)
            return false;

        ContentValues cv = new ContentValues();
        // The group and party ids are written into the row as well as the other fields.
        cv.put("group_id", nullToEmpty(partyUser.group_id));
        cv.put("party_id", nullToEmpty(partyUser.party_id));
        cv.put("account_id", nullToEmpty(partyUser.account_id));
        cv.put("email", nullToEmpty(partyUser.email));
        cv.put("name", nullToEmpty(partyUser.name).trim());
        cv.put("lower_name", nullToEmpty(partyUser.lower_name).trim());
        cv.put("mobi_phone", nullToEmpty(partyUser.mobi_phone));
        cv.put("mobi_e164", nullToEmpty(partyUser.mobi_e164));
        if (partyUser.home != null) {
            cv.put("home_post_code", nullToEmpty(partyUser.home.post_code));
            cv.put("home_addr", nullToEmpty(partyUser.home.addr));
        }
        if (partyUser.birthday != null) {
            cv.put("birthday_luna", toInt(partyUser.birthday.luna));
            cv.put("birthday_year", nullToEmpty(partyUser.birthday.year));
            cv.put("birthday_month", nullToEmpty(partyUser.birthday.month));
            cv.put("birthday_day", nullToEmpty(partyUser.birthday.day));
        }
        // The large-image columns are reset together with the rest of the photo when photo is
        // null.
        if (partyUser.photo != null) {
            cv.put("photo_url", nullToEmpty(partyUser.photo.url));
            cv.put("photo_thumb_url", nullToEmpty(partyUser.photo.thumb_url));
            cv.put("photo_width", partyUser.photo.getWidth());
            cv.put("photo_height", partyUser.photo.getHeight());
            cv.put("photo_thumb_width", partyUser.photo.getThumbWidth());
            cv.put("photo_thumb_height", partyUser.photo.getThumbHeight());
            cv.put("photo_large_url", nullToEmpty(partyUser.photo.large_url));
            cv.put("photo_large_size", partyUser.photo.getLargeSize());
        } else {
            cv.put("photo_url", "");
            cv.put("photo_thumb_url", "");
            cv.put("photo_width", 0);
            cv.put("photo_height", 0);
            cv.put("photo_thumb_width", 0);
            cv.put("photo_thumb_height", 0);
            cv.put("photo_large_url", "");
            cv.put("photo_large_size", 0);
        }
        cv.put("sex", partyUser.sex);
        cv.put("introduce", nullToEmpty(partyUser.introduce));
        cv.put("deleted", toInt(partyUser.deleted));
        cv.put("admin", toInt(partyUser.admin));
        // Only chat and secret_chat capacities are stored for party users.
        if (partyUser.capacity != null) {
            cv.put("capacity_chat", toInt(partyUser.capacity.chat));
            cv.put("capacity_secret_chat", toInt(partyUser.capacity.secret_chat));
        }
        cv.put("reg_dt", nullToEmpty(partyUser.reg_dt));
        cv.put("register_id", nullToEmpty(partyUser.register_id));
        cv.put("update_dt", nullToEmpty(partyUser.update_dt));
        cv.put("updater_id", nullToEmpty(partyUser.updater_id));

        return updatePartyUser(cv, partyUser._id, partyUser.group_id, partyUser.party_id, logging);
    }
	
	//----------------------------Update START----------------------------
	public boolean updateParytAlarmSetting(boolean isOpen, String partyId, boolean notice, boolean sch, boolean tl){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(partyId)){
			return false;
		}

		ContentValues values = new ContentValues();
		values.put(isOpen?"party_user_do_not_push_notice":"do_not_push_notice", toInt(notice));
		values.put(isOpen?"party_user_do_not_push_schedule":"do_not_push_schedule", toInt(sch));
		values.put(isOpen?"party_user_do_not_push_timeline":"do_not_push_timeline", toInt(tl));
		
		return dbHelper.update(isOpen ? "party" : "party_user", values, " party_id = ? ", new String[]{partyId}, true) > 0;
	}

	public boolean updateWaitingGroup(ContentValues action, String groupId, boolean isPublish){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(groupId)){
			return false;
		}
		return dbHelper.update("waiting_group", action, " group_id = ? ", new String[]{groupId}, isPublish) > 0;
	}
	
	public boolean updateRequestJoinGroup(ContentValues action, String groupId, boolean isPublish){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(groupId)){
			return false;
		}
		return dbHelper.update("request_join_group", action, " group_id = ? ", new String[]{groupId}, isPublish) > 0;
	}
	
	public boolean updateShowOrg(ContentValues action, String groupId, boolean isPublish){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(groupId)){
			return false;
		}
		return dbHelper.update("shown_org", action, " group_id = ? ", new String[]{orDefaultId(groupId)}, isPublish) > 0;
	}
	
	public boolean updateServerNotice(String noticeId, String time, String lan){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(noticeId)){
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("data", time);
		action.put("time", DateUtil.getCurrentTimeMillis());
		
		return dbHelper.update("server_notice", action, " notice_id =? and lan =? ", new String[]{noticeId, lan}, true) > 0;
	}

	public boolean updateServerNotice(String noticeId, String time, String lan, boolean read, boolean doNotOpen){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(noticeId)){
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("data", time);
		action.put("time", DateUtil.getCurrentTimeMillis());
		action.put("read", toInt(read));
		action.put("do_not_open", toInt(doNotOpen));
		
		return dbHelper.update("server_notice", action, " notice_id =? and lan =? ", new String[]{noticeId, lan}, true) > 0;
	}
	
	public boolean updateServerNoticeTime(String noticeId, String lan){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(noticeId)){
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("time", DateUtil.getCurrentTimeMillis());
		return dbHelper.update("server_notice", action, " notice_id =? and lan =? ", new String[]{noticeId, lan}, true) > 0;
	}
	
	public boolean updateServerNoticeRead(String noticeId, String lan, boolean isRead){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(noticeId)){
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("read", toInt(isRead));
		return dbHelper.update("server_notice", action, " notice_id =? and lan =? ", new String[]{noticeId, lan}, true) > 0;
	}
	
	public boolean updateServerNoticeDoNotOpen(String noticeId, String lan, boolean isDoNotOpen){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(noticeId)){
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("do_not_open", toInt(isDoNotOpen));
		return dbHelper.update("server_notice", action, " notice_id =? and lan =? ", new String[]{noticeId, lan}, true) > 0;
	}
	
	public boolean updateServerNoticeReadAndDoNotOpen(String noticeId, String lan, boolean isRead, boolean isDoNotOpen){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(noticeId)){
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("read", toInt(isRead));
		action.put("do_not_open", toInt(isDoNotOpen));
		return dbHelper.update("server_notice", action, " notice_id =? and lan =? ", new String[]{noticeId, lan}, true) > 0;
	}

	public boolean updateTimeline(ContentValues action, String groupId, String partyId, String timelineId, boolean isPublish){
		if(dbHelper == null){
			return false;
		}
		return dbHelper.update("timelines", action, " group_id =? and party_id =? and timeline_id = ? ", new String[]{orDefaultId(groupId), nullToEmpty2(partyId), timelineId}, isPublish) > 0;
	}
	
	public void updateTimelineRead(String groupId, String partyId, String timelineId, boolean isRead){
		if(dbHelper == null){
			return;
		}
		ContentValues action = new ContentValues();
		action.put("read", toInt(isRead));
		
		updateTimeline(action, groupId, partyId, timelineId, true);
	}
	
	public boolean updateTimelineMyGood(String groupId, String partyId, String timelineId, boolean isMygood ){
		if(dbHelper == null){
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("is_my_good", toInt(isMygood));
		return dbHelper.update("timelines", action, " group_id =? and party_id =? and timeline_id = ? ", new String[]{orDefaultId(groupId), nullToEmpty2(partyId), timelineId}) > 0;
	}
	
	public void updateTimelinePrevUpdateDate(String groupId, String partyId, String timelineId, String prevUpdateDate){
		if(dbHelper == null){
			return;
		}
		ContentValues action = new ContentValues();
		action.put("prev_update_dt", prevUpdateDate);
		updateTimeline(action, groupId, partyId, timelineId, true);
	}
	
	public boolean updateTimelinePreviewUrl(String groupId, String partyId, String timelineId, String previewUrl) {
		if(dbHelper == null) {
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("preview_url", nullToEmpty(previewUrl));
		
		return dbHelper.update("timelines", action, " group_id =? and party_id =? and timeline_id = ? ", new String[]{orDefaultId(groupId), nullToEmpty2(partyId), timelineId}) > 0;
	}
	
	public boolean updateTimelineReplyFile(ContentValues action, String groupId, String partyId, String timelineReplyId, boolean isPublish){

		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(timelineReplyId)){
			return false;
		}
		return dbHelper.update("timeline_reply_file", action, " group_id =? and party_id =? and timeline_reply_id = ? ", new String[]{groupId, partyId, timelineReplyId}, isPublish) > 0;
	}
	
	public boolean updateTimelineReplyCommnetFile(ContentValues action, String groupId, String partyId, String timelineReplyId, boolean isPublish){

		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(timelineReplyId)){
			return false;
		}
		return dbHelper.update("timeline_comment_file", action, " group_id =? and party_id =? and timeline_reply_id = ? ", new String[]{groupId, partyId, timelineReplyId}, isPublish) > 0;
	}

	public boolean updateTimelineReply(ContentValues action, String timelineReplyId, boolean isPublish){

		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(timelineReplyId)){
			return false;
		}
		return dbHelper.update("timeline_reply", action, " timeline_reply_id = ? ", new String[]{timelineReplyId}, isPublish) > 0;
	}

	public boolean updateTimelineReplyComment(ContentValues action, String timelineReplyId, String commentId, boolean isPublish){

		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(commentId)){
			return false;
		}
		return dbHelper.update("timeline_comment", action, " timeline_reply_id =? and timeline_comment_id = ? ", new String[]{timelineReplyId, commentId}, isPublish) > 0;
	}
	
	public boolean updateTimelineReplyPreviewUrl(String timelineId, String timelineReplyId, String previewUrl) {
		if(dbHelper == null) {
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("preview_url", nullToEmpty(previewUrl));
		return dbHelper.update("timeline_reply", action, " timeline_id = ? and timeline_reply_id = ? ", new String[]{timelineId, timelineReplyId}) > 0;
	}
	
	public boolean updateTimelineReplyCommentPreviewUrl(String timelineId, String commentId, String previewUrl) {
		if(dbHelper == null) {
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("preview_url", nullToEmpty(previewUrl));
		return dbHelper.update("timeline_comment", action, " timeline_reply_id =? and timeline_comment_id = ? ", new String[]{timelineId, commentId}) > 0;
	}
	
	public boolean updateTimelineReplyNum(String timelineId, int replyCount) {
		if(dbHelper == null || isEmptyString(timelineId)) {
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("num_reply", replyCount);
		return dbHelper.update("timelines", action, " timeline_id = ? ", new String[]{timelineId}) > 0;
	}
	
	public boolean updateSurvey(ContentValues action, String surveyId, boolean isPublish){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(surveyId)){
			return false;
		}
		return dbHelper.update("survey", action, " survey_id = ? ", new String[]{surveyId}, isPublish) > 0;
	}
	
	public boolean updateSurvey(Survey survey, boolean isPublish){
		if(dbHelper == null){
			return false;
		}
		if(survey == null){
			return false;
		}		
		ContentValues action = new ContentValues();
		action.put("name", nullToEmpty(survey.name));		
		
		return updateSurvey(action, survey._id, isPublish);
	}

	public boolean updateSchedule(ContentValues action, String groupId, String partyId, String scheduleId, boolean isPublish){
		if(dbHelper == null){
			return false;
		}
		return dbHelper.update("schedules", action, " group_id =? and party_id =? and schedule_id = ? ", new String[]{groupId, partyId, scheduleId}, isPublish) > 0;
	}

	public boolean updateScheduleReply(ContentValues action, String scheduleReplyId, boolean isPublish){

		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(scheduleReplyId)){
			return false;
		}
		return dbHelper.update("schedule_reply", action, " schedule_reply_id = ? ", new String[]{scheduleReplyId}, isPublish) > 0;
	}

	public boolean updateScheduleReplyComment(ContentValues action, String scheduleReplyId, String commentId, boolean isPublish){

		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(commentId)){
			return false;
		}
		return dbHelper.update("schedule_comment", action, " schedule_reply_id =? and schedule_comment_id = ? ", new String[]{scheduleReplyId, commentId}, isPublish) > 0;
	}

	public boolean updateScheduleReplyFile(ContentValues action, String groupId, String partyId, String scheduleReplyId, boolean isPublish){

		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(scheduleReplyId)){
			return false;
		}
		return dbHelper.update("schedule_reply_file", action, " group_id =? and party_id =? and schedule_reply_id = ? ", new String[]{groupId, partyId, scheduleReplyId}, isPublish) > 0;
	}
	
	public boolean updateScheduleReplyCommnetFile(ContentValues action, String groupId, String partyId, String scheduleReplyId, boolean isPublish){

		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(scheduleReplyId)){
			return false;
		}
		return dbHelper.update("schedule_comment_file", action, " group_id =? and party_id =? and schedule_reply_id = ? ", new String[]{groupId, partyId, scheduleReplyId}, isPublish) > 0;
	}
	
	public void updateScheduleRead(String groupId, String partyId, String scheduleId, boolean isRead){
		if(dbHelper == null){
			return;
		}
		ContentValues action = new ContentValues();
		action.put("read", toInt(isRead));
		
		updateSchedule(action, groupId, partyId, scheduleId, true);
	}
	
	public void updateSchedulePrevUpdateDate(String groupId, String partyId, String scheduleId, String prevUpdateDate){
		if(dbHelper == null){
			return;
		}
		ContentValues action = new ContentValues();
		action.put("prev_update_dt", prevUpdateDate);
		updateSchedule(action, groupId, partyId, scheduleId, true);
	}
	
	public boolean updateSchedulePreviewUrl(String groupId, String partyId, String scheduleId, String previewUrl) {
		if(dbHelper == null) {
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("preview_url", nullToEmpty(previewUrl));
		
		return dbHelper.update("schedules", action, " group_id =? and party_id =? and schedule_id = ? ", new String[]{groupId, partyId, scheduleId}) > 0;
	}
	
	public boolean updateScheduleReplyPreviewUrl(String scheduleId, String scheduleReplyId, String previewUrl) {
		if(dbHelper == null) {
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("preview_url", nullToEmpty(previewUrl));
		return dbHelper.update("schedule_reply", action, " schedule_id = ? and schedule_reply_id = ? ", new String[]{scheduleId, scheduleReplyId}) > 0;
	}
	
	public boolean updateScheduleReplyCommentPreviewUrl(String scheduleId, String commentId, String previewUrl) {
		if(dbHelper == null) {
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("preview_url", nullToEmpty(previewUrl));
		return dbHelper.update("schedule_comment", action, " schedule_reply_id =? and schedule_comment_id = ? ", new String[]{scheduleId, commentId}) > 0;
	}
	
	public boolean updateUnRead(String groupId, String roomId, String chatId, int unRead, boolean isPublish){
		if(dbHelper == null){
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("un_read", unRead);
		action.put("state", 1);
		
		return dbHelper.update("chat_msg", action, "group_id =? and room_id =? and chat_id =?", new String[]{orDefaultId(groupId), roomId, chatId}, isPublish) > 0;
	}
	
	public void updateUnReads(String groupId, String roomId, List<UpdateChat> list, boolean isPublish){
		if(list != null && !list.isEmpty()){
			for(int i = 0; i < list.size(); i++){
				UpdateChat item = list.get(i);
				if(item != null){
					updateUnRead(groupId, roomId, item.id, item.un_read, isPublish);
				}
			}
		}
	}
	
	public boolean updateUrlPreview(ContentValues action, String url, boolean isPublish){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(url)){
			return false;
		}
		return dbHelper.update("url_preview_fb", action, " url = ? ", new String[]{url}, isPublish) > 0;
	}
	
	public boolean updateUsage(ContentValues action, String groupId, boolean isPublish){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(groupId)){
			return false;
		}
		return dbHelper.update("group_usage", action, " group_id = ? ", new String[]{orDefaultId(groupId)}, isPublish) > 0;
	}
	
	public boolean updateWithdraw(String groupId, String roomId, String chatId){
		if(dbHelper == null){
			return false;
		}
		
		ContentValues action = new ContentValues();
		action.put("txt", "");
		action.put("emoticon", "");
		action.put("withdraw", true);
		action.put("file_name", "");//파일이름
		action.put("file_url", "");//url
		action.put("file_size", 0);
		action.put("file_md5", "");
		action.put("file_thumb_url", "");
		action.put("file_expire_dt", "");
		action.put("file_deleted", 0);
		action.put("file_width", 0);
		action.put("file_height", 0);
		action.put("file_thumb_width", 0);
		action.put("file_thumb_height", 0);
		action.put("file_large_url", "");
		action.put("file_large_size", 0);
		action.put("map_center", "");
		action.put("map_zoom", 0);
		action.put("map_address", "");
		action.put("map_static_url", "");
		action.put("map_reg_dt", "");
		
		return dbHelper.update("chat_msg", action, "group_id =? and room_id =? and chat_id =?", new String[]{groupId, roomId, chatId}, false) > 0;
	}
}
