/*
 * Stores parking SMS data in three SQLite tables through the BaseDB helpers: per-group settings in
 * parking_sms_group, per-car SMS records in parking_sms keyed by group_id and car_num, and
 * per-user car states in parking_sms_state. Each table has a builder that turns a ParkingSMS into
 * ContentValues for writing and a cursor mapper that reads a row back into a new ParkingSMS, so
 * one model class carries three different column sets. The writers check for an existing row first
 * and then insert or update, so repeated calls overwrite rather than add rows. The readers build
 * SQL text from values passed through escapeSql, and every cursor is closed in a finally block.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.api.model.ParkingSMS;
import net.brabevel.oitalk.api.model._Result;

public class ParkingSMSDB extends BaseDB {
    /**
     * Maps group-level settings to parking_sms_group columns. group_id comes from the argument
     * rather than from parking, and the three flags are stored as integers via getBoolToInt so
     * cursorToGroup can turn them back with getIntToBool.
     */
    private ContentValues buildGroupValues(String group_id, ParkingSMS parking) {
        ContentValues cv = new ContentValues();

        cv.put("group_id", group_id);
        cv.put("org_id", parking.org_id);
        cv.put("org_name", parking.org_name);
        cv.put("withdrawal_url", parking.withdrawal_url);
        cv.put("enabled", getBoolToInt(parking.enabled));
        cv.put("sms", getBoolToInt(parking.sms));
        cv.put("ars", getBoolToInt(parking.ars));

        return cv;
    }

    /**
     * Inverse of buildGroupValues. Only the group columns are filled, so SMS fields such as
     * car_num or state keep whatever a new ParkingSMS starts with.
     */
    private ParkingSMS cursorToGroup(Cursor cursor) {
        ParkingSMS parking = new ParkingSMS();
        parking.group_id = getString(cursor, "group_id");
        parking.org_id = getString(cursor, "org_id");
        parking.org_name = getString(cursor, "org_name");
        parking.withdrawal_url = getString(cursor, "withdrawal_url");
        parking.enabled = getIntToBool(getInt(cursor, "enabled"));
        parking.sms = getIntToBool(getInt(cursor, "sms"));
        parking.ars = getIntToBool(getInt(cursor, "ars"));
        return parking;
    }

    /**
     * Reads one parking_sms row. The row key parking_sms_id goes into _id, and the flat
     * result_code and result_msg columns are put back into a nested _Result.
     */
    private ParkingSMS cursorToSms(Cursor cursor) {
        ParkingSMS parking = new ParkingSMS();
        parking.group_id = getString(cursor, "group_id");
        parking._id = getString(cursor, "parking_sms_id");
        parking.account_id = getString(cursor, "account_id");
        parking.ref_id = getString(cursor, "ref_id");
        parking.mobi_e164 = getString(cursor, "mobi_e164");
        parking.state = getString(cursor, "state");
        parking.reject_reason = getString(cursor, "reject_reason");
        parking.car_num = getString(cursor, "car_num");
        parking.ars_yn = getString(cursor, "ars_yn");
        // The _Result is created here if the new object has none, so the two assignments below
        // cannot hit a null _result.
        if(parking._result == null){
            parking._result = new _Result();
        }
        parking._result.code = getString(cursor, "result_code");
        parking._result.msg = getString(cursor, "result_msg");
        parking.agree_dt = getString(cursor, "agree_dt");
        parking.update_dt = getString(cursor, "update_dt");
        parking.reg_dt = getString(cursor, "reg_dt");

        return parking;
    }

    /**
     * Inverse of cursorToSms. When _result is null, result_code and result_msg are written as
     * empty strings, so such a record reads back with "" in those fields rather than null.
     */
    private ContentValues buildSmsValues(ParkingSMS parking) {
        ContentValues cv = new ContentValues();

        cv.put("parking_sms_id", parking._id);
        cv.put("group_id", parking.group_id);
        cv.put("account_id", parking.account_id);
        cv.put("ref_id", parking.ref_id);
        cv.put("mobi_e164", parking.mobi_e164);
        cv.put("state", parking.state);
        cv.put("reject_reason", parking.reject_reason);
        cv.put("car_num", parking.car_num);
        cv.put("ars_yn", parking.ars_yn);
        cv.put("result_code", parking._result != null ? parking._result.code : "");
        cv.put("result_msg", parking._result != null ? parking._result.msg : "");
        cv.put("agree_dt", parking.agree_dt);
        cv.put("update_dt", parking.update_dt);
        cv.put("reg_dt", parking.reg_dt);

        return cv;
    }

    /**
     * Reads a parking_sms_state row; only group, user, car number and state are mapped, the other
     * fields stay unset.
     */
    private ParkingSMS cursorToState(Cursor cursor) {
        ParkingSMS parking = new ParkingSMS();
        parking.group_id = getString(cursor, "group_id");
        parking.group_user_id = getString(cursor, "group_user_id");
        parking.car_num = getString(cursor, "car_num");
        parking.state = getString(cursor, "state");
        return parking;
    }

    /**
     * Both ids come from the arguments, so every state written in one addState call carries the
     * same group and user.
     */
    private ContentValues buildStateValues(String group_id, String group_user_id, ParkingSMS parking) {
        ContentValues cv = new ContentValues();

        cv.put("group_id", group_id);
        cv.put("group_user_id", group_user_id);
        cv.put("car_num", parking.car_num);
        cv.put("state", parking.state);

        return cv;
    }

    // Escapes single quotes so a value can be embedded in an SQL string literal
    protected String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this nested class, and JVM
     * class initialisation runs that once.
     */
    private static class ParkingSMSDBHolder {
        private static final ParkingSMSDB INSTANCE = new ParkingSMSDB();
    }

    public static ParkingSMSDB getInstance() {
        return ParkingSMSDBHolder.INSTANCE;
    }

    /**
     * Upsert keyed by the pair group_id and car_num. isExist counts rows for the pair, then either
     * a new row is inserted or the matching rows get every SMS column rewritten. Returns false for
     * null input, otherwise whether insert or update reported a positive result.
     */
    public boolean add(ParkingSMS parking) {
        if(parking == null) {
            return false;
        }

        // Bound parameters, used only on the update path.
        String where = " group_id = ? and car_num = ? ";

        if(!isExist(parking.group_id,parking.car_num))
            return (insert("parking_sms", buildSmsValues(parking)) > 0);
        else
            return (update("parking_sms", buildSmsValues(parking), where, new String[] {parking.group_id,parking.car_num}) > 0);

    }

    /**
     * Same upsert pattern for the group table, keyed only by group_id; the argument also decides
     * the stored group_id, whatever parking.group_id holds.
     */
    public boolean addGroup(String group_id, ParkingSMS parking) {
        if(parking == null) {
            return false;
        }

        String where = " group_id = ? ";

        if(!isExistGroup(group_id))
            return (insert("parking_sms_group", buildGroupValues(group_id, parking)) > 0);
        else
            return (update("parking_sms_group", buildGroupValues(group_id, parking), where, new String[] {group_id}) > 0);
    }

    /**
     * Replaces the user's whole state set. All rows for group_user_id are removed first, so a null
     * or empty list clears the user's states and still returns true. Null entries are skipped, and
     * the method returns true once the loop ends, whatever each insert reports.
     */
    public boolean addState(String group_id, String group_user_id, List<ParkingSMS> parking) {
        // The delete matches group_user_id alone, so this user's states stored under any other
        // group_id are removed as well.
        deleteState(group_user_id);

        if(parking == null || parking.isEmpty()) {
            return true;
        }

        for (ParkingSMS sms : parking) {
            if(sms == null)
                continue;

            insert("parking_sms_state", buildStateValues(group_id, group_user_id, sms));
        }

        return true;
    }

    /**
     * Bulk upsert through add, one record at a time. Records whose _id is empty according to
     * Utils.isEmpty are skipped and never stored.
     */
    public void adds(List<ParkingSMS> parkings) {
        if(parkings == null || parkings.isEmpty()) {
            return;
        }

        for (ParkingSMS sms : parkings) {
            if(Utils.isEmpty(sms._id))
                continue;

            add(sms);
        }
    }

    /**
     * Clears the group settings and every state row of the group. parking_sms rows are left alone;
     * deleteParkingSMSAll removes those. The delete results are ignored and true is returned.
     */
    public boolean deleteAll(@NonNull String group_id) {
        deleteGroup(group_id);
        deleteStateAll(group_id);

        return true;
    }

    public boolean deleteGroup(String group_id) {
        return delete("parking_sms_group", "group_id = ? ", new String[] {group_id});
    }

    public boolean deleteParkingSMSAll(String group_id) {
        return delete("parking_sms", "group_id = ? ", new String[] {group_id});
    }


    public boolean deleteState(String group_user_id) {
        return delete("parking_sms_state", "group_user_id = ? ", new String[] {group_user_id});
    }

    public boolean deleteStateAll(String group_id) {
        return delete("parking_sms_state", "group_id = ? ", new String[] {group_id});
    }

    /**
     * Looks up one SMS record by ref_id and car number, not by group. When several rows match, the
     * first one the cursor gives is returned; null when none match.
     */
    public ParkingSMS get(String refid, String car_num){
        String sql = "";
        sql += " select * from parking_sms where ref_id = '"+ escapeSql(refid) + "' and car_num = '"+ escapeSql(car_num) + "' ";
        Cursor c = select(sql);
        try {
            if(c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    return cursorToSms(c);
                }
            }
        }finally {
            closeCursor(c);
        }

        return null;
    }
    
    /**
     * Reads ars_yn for the group and car. When no row exists the result stays "Y", so a car with
     * no record is reported as "Y".
     */
    public String getArsYn(String group_id, String car_num) {
        String result = "Y";
        String sql = " select * from parking_sms where group_id = '"+ escapeSql(group_id) + "' and car_num = '"+ escapeSql(car_num) + "' ";
        Cursor c = select(sql);
        try {
            if(c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    result = getString(c, "ars_yn");
                }
            }
        }finally {
            closeCursor(c);
        }

        return result;
    }
    
    /**
     * Same lookup as getArsYn but selecting only mobi_e164, with an empty string as the result
     * when no row matches.
     */
    public String getMobiE164(String group_id, String car_num) {

        String result = "";
        String sql = " select mobi_e164 from parking_sms where group_id = '"+ escapeSql(group_id) + "' and car_num = '"+ escapeSql(car_num) + "' ";
        Cursor c = select(sql);
        try {
            if(c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    result = getString(c, "mobi_e164");
                }
            }
        }finally {
            closeCursor(c);
        }

        return result;
    }

    /**
     * Returns the group's settings mapped by cursorToGroup, or null when the group has no row.
     */
    public ParkingSMS getParkingSMSGroup(String group_id) {
        String sql = "";
        sql += " select * from parking_sms_group where group_id = '"+ escapeSql(group_id) + "' ";
        Cursor c = select(sql);
        try {
            if(c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    return cursorToGroup(c);
                }
            }
        }finally {
            closeCursor(c);
        }

        return null;
    }

    /**
     * An empty car number returns null at once without a query; otherwise the first state row for
     * that user and car, or null.
     */
    public ParkingSMS getState(String group_user_id, String car_num) {
        if(Utils.isEmpty(car_num))
            return null;

        String sql = "";
        sql += " select * from parking_sms_state where group_user_id = '"+ escapeSql(group_user_id) + "' and car_num = '"+ escapeSql(car_num) + "' ";
        Cursor c = select(sql);
        try {
            if(c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    return cursorToState(c);
                }
            }
        }finally {
            closeCursor(c);
        }

        return null;
    }

    /**
     * Every state row of the user across all groups, in cursor order. An empty list, not null, is
     * returned when there are none.
     */
    public List<ParkingSMS> getStates(String group_user_id) {
        String sql = "";
        sql += " select * from parking_sms_state where group_user_id = '"+ escapeSql(group_user_id) + "' ";
        Cursor c = select(sql);
        List<ParkingSMS> list = new ArrayList<>();
        try {
            if(c != null && c.getCount() > 0) {
                if(c.moveToFirst()) {
                    do {
                        list.add(cursorToState(c));
                    } while (c.moveToNext());
                }
            }
        } finally {
            closeCursor(c);
        }

        return list;
    }

    /**
     * All SMS records of one group, mapped by cursorToSms; an empty list when the group has none.
     */
    public List<ParkingSMS> gets(String group_id) {
        String sql = "";
        sql += " select * from parking_sms where group_id = '"+ escapeSql(group_id) + "' ";
        Cursor c = select(sql);
        List<ParkingSMS> list = new ArrayList<>();
        try {
            if(c != null && c.getCount() > 0) {
                if(c.moveToFirst()) {
                    do {
                        list.add(cursorToSms(c));
                    } while (c.moveToNext());
                }
            }
        } finally {
            closeCursor(c);
        }

        return list;
    }

    /**
     * count(*) yields exactly one row, so moveToFirst fails only when select returns null. True
     * when at least one row matches the pair; add relies on this to choose insert or update.
     */
    public boolean isExist(String group_id, String car_num) {
        boolean result = false;
        String sql = "";
        sql += "select count(*) from parking_sms where group_id = '"+ escapeSql(group_id) + "' and car_num = '"+ escapeSql(car_num) + "' ";
        Cursor c = select(sql);
        try {
            if ((c != null) && c.moveToFirst()) {
                if (c.getInt(0) > 0) {
                    result = true;
                }
            }
        } finally {
            closeCursor(c);
        }

        return result;
    }

    /**
     * Group-table version of isExist; addGroup uses it to choose insert or update.
     */
    public boolean isExistGroup(String group_id) {
        boolean result = false;
        String sql = "";
        sql += "select count(*) from parking_sms_group where group_id = '"+ escapeSql(group_id) + "' ";
        Cursor c = select(sql);
        try {
            if ((c != null) && c.moveToFirst()) {
                if (c.getInt(0) > 0) {
                    result = true;
                }
            }
        } finally {
            closeCursor(c);
        }

        return result;
    }

    /**
     * True when the user has a state row in any group.
     */
    public boolean isExistState(String group_user_id) {
        boolean result = false;
        String sql = "";
        sql += "select count(*) from parking_sms_state where group_user_id = '"+ escapeSql(group_user_id) + "' ";
        Cursor c = select(sql);
        try {
            if ((c != null) && c.moveToFirst()) {
                if (c.getInt(0) > 0) {
                    result = true;
                }
            }
        } finally {
            closeCursor(c);
        }

        return result;
    }

    /**
     * Overwrites the phone number and ARS flag on rows matching group and car. Nothing is created
     * when no row matches, and the update count is discarded.
     */
    public void update(String group_id, String car_num, String mobile, String ars_yn){
        ContentValues ct = new ContentValues();
        ct.put("mobi_e164",mobile);
        ct.put("ars_yn",ars_yn);
        update("parking_sms", ct, "group_id = ? and car_num = ?", new String[]{group_id, car_num});
    }
    
    /**
     * Like update, but only ars_yn changes, so the stored mobi_e164 stays as it is.
     */
    public void updateArsYn(String group_id, String car_num,String ars_yn){
        ContentValues ct = new ContentValues();
        ct.put("ars_yn",ars_yn);
        update("parking_sms", ct, "group_id = ? and car_num = ?", new String[]{group_id, car_num});
    }
}
