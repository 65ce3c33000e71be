/*
 * Stores holiday records in the local "holiday_table", keyed by holiday_table_id, plus a
 * synchronisation date in "holiday_table_sync_dt". A sync batch goes through adds, which deletes
 * rows flagged deleted, upserts the rest through add, and then replaces the stored sync date.
 * Range queries load every row and filter in memory. Repeating holidays keep month-and-day dates
 * and get a year put in front for each scanned month, while the end date of every row is also
 * checked against the range. One shared instance is reached through getInstance.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.api.HolidayTable;

public class HolidayTablesDB extends BaseDB {
    public static HolidayTablesDB getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // ===============================================
    // add
    // ===============================================
    private ContentValues toContentValues(HolidayTable item) {
        // Booleans are stored as integers through getBoolToInt and read back with getIntToBool in
        // getHoliday.
        ContentValues values = new ContentValues();
        values.put("holiday_table_id ", item._id);
        values.put("region_code ", item.region_code);
        values.put("repeat", getBoolToInt(item.repeat));
        values.put("name", item.name);
        values.put("lower_name", item.lower_name);
        values.put("begin_date", item.begin_date);
        values.put("end_date", item.end_date);
        values.put("deleted", getBoolToInt(item.deleted));
        values.put("reg_dt", item.reg_dt);
        values.put("update_dt", item.update_dt);
        return values;
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Upsert by id: a count query through isExist decides between insert and update.
     */
    public void add(HolidayTable item) {
        if (!isExist(item._id)) {
            insert(item);
        } else {
            update(item);
        }
    }

    /**
     * Applies a sync result; the sync date is written even when items is null or empty, so a sync
     * that returned nothing still moves it forward.
     */
    public void adds(List<HolidayTable> items, String date) {
        if ((items != null) && (!items.isEmpty())) {
            for (HolidayTable item : items) {
                if (item.deleted)
                    delete(item._id);
                else
                    add(item);
            }
        }
        insertSyncDate(date);
    }

    public boolean delete() {
        return delete("holiday_table", null, null);
    }

    /**
     * Overrides the base delete(String) so the argument is matched against holiday_table_id.
     */
    @Override
    public boolean delete(String id) {
        return delete("holiday_table", "holiday_table_id = ? ", new String[] {id});
    }

    public boolean deleteSyncDate() {
        return delete("holiday_table_sync_dt", null, null);
    }

    /**
     * Returns 0 when the cursor is null or has no first row.
     */
    public int getCount() {
        int c = 0;
        Cursor cursor = select("select count(*) from holiday_table");
        try {
            if ((cursor != null) && (cursor.moveToFirst())) {
                c = cursor.getInt(0);
                return c;
            }
            return c;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Reads the row the cursor is on; the caller positions the cursor and closes it.
     */
    public HolidayTable getHoliday(Cursor cursor) {
        HolidayTable item = new HolidayTable();
        item._id = getString(cursor, "holiday_table_id");
        item.region_code = getString(cursor, "region_code");
        item.repeat = getIntToBool(getInt(cursor, "repeat"));
        item.name = getString(cursor, "name");
        item.lower_name = getString(cursor, "lower_name");
        item.begin_date = getString(cursor, "begin_date");
        item.end_date = getString(cursor, "end_date");
        item.deleted = getIntToBool(getInt(cursor, "deleted"));
        item.reg_dt = getString(cursor, "reg_dt");
        item.update_dt = getString(cursor, "update_dt");
        return item;
    }

    public List<HolidayTable> getHolidayTables() {
        List<HolidayTable> items = new ArrayList<>();
        String sql = "select * from holiday_table";
        Cursor cursor = select(sql);
        try {
            if ((cursor != null) && (cursor.moveToFirst()))
                do {
                    items.add(getHoliday(cursor));
                } while (cursor.moveToNext());
            return items;
        } finally {
            closeCursor(cursor);
        }
    }

    public List<HolidayTable> getHolidayTables(String begin, String end) {
        // All rows are loaded before the bounds are checked; with either bound empty an empty list
        // is returned.
        List<HolidayTable> items = getHolidayTables();

        // Keyed by holiday id, so a holiday matched more than once appears once, and a later put
        // for the same id replaces the earlier value.
        Map<String, HolidayTable> retMap = new ConcurrentHashMap<>();

        if ((isEmpty(begin)) || (isEmpty(end))) {
            return new ArrayList<>();
        }

        Calendar cal = Calendar.getInstance();
        // begin and end must be yyyy-MM-dd; stored dates are parsed as yyyyMMdd, or as MMdd when
        // only month and day are kept.
        SimpleDateFormat dateFormat = DateUtil.initSimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat longDateFormat = DateUtil.initSimpleDateFormat("yyyyMMdd");
        SimpleDateFormat shortDateFormat = DateUtil.initSimpleDateFormat("MMdd");

        try {
            Date startDate = dateFormat.parse(begin);
            cal.setTime(startDate);
            int startYear = cal.get(Calendar.YEAR);
            int startMonth = cal.get(Calendar.MONTH) + 1;
            Date endDate = dateFormat.parse(end);
            cal.setTime(endDate);
            int endMonth = cal.get(Calendar.MONTH) + 1;
            // Lets the scanned months wrap past December. Example: 2024-11-20 to 2025-01-10 gives
            // startMonth 11 and endMonth 13, so the scan runs past month 13, which becomes January
            // 2025.
            if (startMonth > endMonth)
                endMonth += 12;

            long startDateLong = startDate.getTime();
            long endDateLong = endDate.getTime();

            // repeating holidays: prefix the year to their MMdd dates and keep those inside the range
            for (int i = startMonth; i <= startMonth + endMonth; i++) {
                for (HolidayTable item : items) {
                    if (!item.repeat)
                        continue;
                    // Scanned month indexes above 12 fall in the following year, so index 13
                    // becomes month 1 of startYear + 1.
                    int year = startYear;
                    int month = i;
                    if (i > 12) {
                        year++;
                        month -= 12;
                    }

                    // A repeating holiday is taken only in the month given by the first two
                    // characters of its begin_date; shorter values are skipped.
                    if ((item.begin_date.length() < 2) || (month != Integer.parseInt(item.begin_date.substring(0, 2))))
                        continue;
                    // Works on a clone so the year prefix leaves the loaded item untouched.
                    // Example: year 2024 and begin_date 1225 give 20241225, which parses as
                    // yyyyMMdd.
                    HolidayTable ii = item.clone();
                    ii.begin_date = year + ii.begin_date;
                    ii.end_date = year + ii.end_date;
                    long ii_start_date = longDateFormat.parse(ii.begin_date).getTime();
                    long ii_end_date = longDateFormat.parse(ii.end_date).getTime();
                    // Kept only when the whole holiday, begin and end, lies within begin to end
                    // inclusive.
                    if ((startDateLong <= ii_start_date) && (endDateLong >= ii_end_date))
                        retMap.put(ii._id, ii);
                }
            }
            // Second pass over every row, repeating or not: an item is kept when its end date
            // alone falls within the range.
            for (HolidayTable item : items) {
                long item_end_date = 0;
                // End dates longer than four characters hold a full yyyyMMdd date; shorter ones
                // are parsed as MMdd.
                if (item.end_date.length() > 4) {
                    item_end_date = longDateFormat.parse(item.end_date).getTime();
                } else {
                    item_end_date = shortDateFormat.parse(item.end_date).getTime();
                }

                if ((startDateLong <= item_end_date) && (endDateLong >= item_end_date)) {
                    retMap.put(item._id, item);
                }
            }

        } catch (ParseException e) {
            // On a parse failure the trace is printed and whatever was collected before it is
            // still returned.
            e.printStackTrace();
        }

        // The map values come back in the map's iteration order, which follows no date order.
        return new CopyOnWriteArrayList<>(retMap.values());
    }

    /**
     * Returns an empty string when no sync date has been stored.
     */
    public String getSyncDate() {
        String date = "";
        Cursor cursor = select(" select * from holiday_table_sync_dt");
        try {
            if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst())) {
                date = getString(cursor, "sync_dt");
                return date;
            }
            return date;
        } finally {
            closeCursor(cursor);
        }
    }

    private static class InstanceHolder {
        private static final HolidayTablesDB INSTANCE = new HolidayTablesDB();
    }

    // ===============================================
    // create or insert holiday table
    // ===============================================
    public long insert(ContentValues values) {
        return insert("holiday_table", values);
    }

    /**
     * replace true goes through the base insert that takes the replace flag; false uses the
     * two-argument insert.
     */
    public long insert(ContentValues values, boolean replace) {
        return (replace) ? insert("holiday_table", values, replace) : insert("holiday_table", values);
    }

    public long insert(HolidayTable item) {
        return insert(toContentValues(item));
    }

    /**
     * Deleting first leaves at most one sync date row, so getSyncDate reads the one written last.
     */
    public long insertSyncDate(String date) {
        deleteSyncDate();
        ContentValues values = new ContentValues();
        values.put("sync_dt ", date);
        return insert("holiday_table_sync_dt", values);
    }

    /**
     * True only when a row with this id exists; false also when the cursor is null or has no first
     * row.
     */
    public boolean isExist(String id) {
        boolean ret = false;
        String sql = "select count(*) from holiday_table where holiday_table_id = '" + escapeQuotes(id) + "'";
        Cursor cursor = select(sql);
        try {
            if ((cursor != null) && (cursor.moveToFirst()) && (cursor.getInt(0) > 0)) {
                ret = true;
                return ret;
            }
            return ret;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns the row count that the base update reports for this id.
     */
    public int update(String id, ContentValues values) {
        return update("holiday_table", values, "holiday_table_id = ? ",
                new String[] {id});
    }

    public int update(HolidayTable item) {
        return update("holiday_table", toContentValues(item), "holiday_table_id = ? ", new String[] {item._id});
    }
}
