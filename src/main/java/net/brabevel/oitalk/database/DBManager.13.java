package net.brabevel.oitalk.database;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Driver;
import net.brabevel.oitalk.api.model.Emoticon;
import net.brabevel.oitalk.api.model.Employee;
import net.brabevel.oitalk.api.model.Exchange;
import net.brabevel.oitalk.api.model.ExtendCar;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.contact.model.LocalContact;

/**
 * Reads the local SQLite tables through SQLiteHelper. Each query is built as a string, and every
 * text value passes through escapeSql first. A null dbHelper gives an empty list, null or "",
 * depending on the method.
 */
public class DBManager {
    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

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
}
