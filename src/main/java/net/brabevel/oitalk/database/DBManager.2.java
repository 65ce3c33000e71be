package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import net.brabevel.common.util.FileUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Bank;
import net.brabevel.oitalk.api.model.DriverPhone;
import net.brabevel.oitalk.api.model.Employee;
import net.brabevel.oitalk.api.model.End;
import net.brabevel.oitalk.api.model.Oidriver;
import net.brabevel.oitalk.api.model.OidriverCallLog;
import net.brabevel.oitalk.api.model.OidriverCaller;
import net.brabevel.oitalk.api.model.POI;
import net.brabevel.oitalk.api.model.Party;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.api.model.Start;
import net.brabevel.oitalk.api.model._File;

/**
 * Maps the app's model objects to and from rows of the local SQLite database. Readers expect a
 * cursor already on a row; writers build ContentValues whose keys must match the column names.
 */
public class DBManager {
    /**
     * Built from the application context when the manager is created; the query methods still
     * return null when it is null.
     */
    private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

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
}
