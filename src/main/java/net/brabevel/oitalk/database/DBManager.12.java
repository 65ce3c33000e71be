package net.brabevel.oitalk.database;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Children;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model.WinnerItem;
import net.brabevel.oitalk.api.model._File;

/**
 * Read-only lookups over local tables. Methods that return a Cursor leave it on the first row and
 * hand it to the caller to close. The other methods close their own cursor before returning.
 */
public class DBManager {
    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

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
}
