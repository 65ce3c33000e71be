/*
 * Serves as the shared base for the table helpers. It forwards transactions, inserts, updates,
 * deletes and raw selects to the DBManager singleton, and adds cursor readers and value
 * normalizers. Subclasses build SQL strings with escapeSql and getSelectionArgs, bind ids through
 * getGroupId and getPartyId, and read columns by name. Booleans are kept as 1 or 0 integers.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.brabevel.common.util.Utils;

public class BaseDB {

    public void beginTransaction() {
        DBManager.getInstance().beginTransaction();
    }

    /**
     * Accepts null so finally blocks can pass a cursor that select never assigned.
     */
    public void closeCursor(Cursor cursor) {
        if (cursor == null) return;
        cursor.close();
    }

    /**
     * Joins with commas, and convertStrToList splits on them. An element that itself contains a
     * comma therefore does not survive the round trip.
     */
    public String convertListItemToStr(List<String> list) {
        String outStr = "";
        if (list != null && !list.isEmpty()) {
            outStr = TextUtils.join(",", list);
        }
        return outStr;
    }

    /**
     * String.split drops trailing empty pieces: "a,b," gives [a, b], and "," gives an empty list.
     */
    public List<String> convertStrToList(String value) {
        List<String> outList = new ArrayList<>();
        if (!isEmpty(value)) {
            String[] array = value.split(",");
            outList.addAll(Arrays.asList(array));
        }
        return outList;
    }

    public boolean delete(@NonNull final String table) {
        return delete(table, null, null);
    }

    /**
     * True only when DBManager reports at least one row deleted, so deleting from a table that has
     * no matching rows gives false.
     */
    public boolean delete(@NonNull final String table, final String whereClause, final String[] whereArgs) {
        return (DBManager.getInstance().delete(table, whereClause, whereArgs) > 0);
    }

    public void endTransaction() {
        DBManager.getInstance().endTransaction();
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    protected String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public int getBoolToInt(boolean bool) {
        return bool ? 1 : 0;
    }

    public boolean getBoolean(@NonNull Cursor cursor, String key) {
        return getIntToBool(getInt(cursor, key));
    }

    public float getFloat(@NonNull Cursor cursor, String key) {
        return cursor.getFloat(cursor.getColumnIndex(key));
    }

    /**
     * Any id that isEmpty accepts is replaced by one fixed default id. Rows written and queries
     * made without a group therefore share that id.
     */
    public String getGroupId(String group_id) {
        if (isEmpty(group_id)) {
            group_id = "000000010000010001000000";
        }
        return group_id;
    }

    public int getInt(@NonNull Cursor cursor, String key) {
        return cursor.getInt(cursor.getColumnIndex(key));
    }

    /**
     * Only positive values read as true; 0 and negatives are false.
     */
    public boolean getIntToBool(int value) {
        return value > 0;
    }

    public long getLong(@NonNull Cursor cursor, String key) {
        return cursor.getLong(cursor.getColumnIndex(key));
    }

    /**
     * Null becomes an empty string. Other values, blanks included, pass through unchanged and
     * untrimmed, unlike getString.
     */
    public String getPartyId(String party_id) {
        if (party_id == null) {
            party_id = "";
        }
        return party_id;
    }

    /**
     * Builds the body of an SQL IN list, so [a, b'c] becomes 'a','b''c'.
     */
    public String getSelectionArgs(List<String> list) {
        List<String> outList = new ArrayList<>();
        for (String value : list) {
            outList.add("'" + escapeSql(value) + "'");
        }
        return TextUtils.join(",", outList);
    }

    /**
     * Any exception during the read is printed and turned into an empty string. The numeric
     * readers above have no such guard.
     */
    public String getString(@NonNull Cursor cursor, String key) {
        try {
            return getString(cursor.getString(cursor.getColumnIndex(key)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getString(String value) {
        return getString(value, "");
    }

    /**
     * Non-null input is trimmed. Null yields def, and a def that isEmpty accepts collapses to an
     * empty string.
     */
    public String getString(String value, String def) {
        String result = def;
        if (value != null) {
            result = value.trim();
        } else {
            if (isEmpty(def)) {
                result = "";
            }
        }
        return result;
    }

    public long insert(@NonNull final String table, final ContentValues values) {
        return DBManager.getInstance().insert(table, values);
    }

    public long insert(@NonNull final String table, final ContentValues values, final boolean replace) {
        return DBManager.getInstance().insert(table, values, replace);
    }

    public boolean isEmpty(String value) {
        return Utils.isEmpty(value);
    }

    /**
     * find succeeds on a match anywhere in value, not only on a match of the whole string.
     */
    public boolean isMatching(Pattern pattern, String value) {
        return pattern.matcher(value).find();
    }

    /**
     * Returns one page of ids. With 5 ids, start 3 and count 4, the loop stops at index 5 and
     * returns the ids at 3 and 4. A start past the end returns an empty list.
     */
    protected List<String> parseIds(List<String> ids, int start, int count) {
        List<String> outIds = new ArrayList<>();
        int itemCount = ids.size();
        for (int i = 0; i < count; i++) {
            int idPos = start + i;
            if (idPos >= itemCount) break;
            String id = ids.get(idPos);
            outIds.add(id);
        }
        return outIds;
    }

    public Cursor select(@NonNull String sql) {
        return DBManager.getInstance().select(sql);
    }

    public void setTransactionSuccessful() {
        DBManager.getInstance().setTransactionSuccessful();
    }

    public int update(@NonNull final String table, final ContentValues values, final String whereClause, final String[] whereArgs) {
        return DBManager.getInstance().update(table, values, whereClause, whereArgs);
    }
}
