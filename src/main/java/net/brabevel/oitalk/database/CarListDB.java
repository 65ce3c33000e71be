/*
 * Keeps a group's cars in car_list and each car's drivers in car_driver, linked by car number. add
 * writes the car row, then its non-null drivers tagged with that car_num. Reads go the other way:
 * gets loads cars by group, and toCar pulls each car's drivers by car number alone. Deleting by
 * group clears drivers only when some car rows were removed. No method here opens a transaction.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.api.model.Car;
import net.brabevel.oitalk.api.model.Driver;

public class CarListDB extends BaseDB {

    /**
     * Runs a nested driver query for each car row while the outer cursor stays open.
     */
    private Car toCar(@NonNull Cursor cursor) {
        Car item = new Car();
        item.car_num = getString(cursor, "car_num");
        item.recv_phone_e164 = getString(cursor, "recv_phone_e164");
        item.drivers = getDrivers(item.car_num);
        return item;
    }

    /**
     * A null car gives an empty car_num and recv_phone_e164.
     */
    private ContentValues buildCarValues(String group_id, Car item) {
        ContentValues values = new ContentValues();
        values.put("group_id", getString(group_id));
        values.put("car_num", item != null ? item.car_num : "");
        values.put("recv_phone_e164", item != null ? item.recv_phone_e164 : "");
        return values;
    }

    private Driver toDriver(@NonNull Cursor cursor) {
        Driver data = new Driver();
        data.group_user_id = getString(cursor, "group_user_id");
        data.account_id = getString(cursor, "account_id");
        data.name = getString(cursor, "name");
        data.photo_thumb_url = getString(cursor, "photo_thumb_url");
        data.recv_phone_e164 = getString(cursor, "recv_phone_e164");
        data.selected = getBoolean(cursor, "selected");
        return data;
    }

    /**
     * selected is stored as 1 or 0 and read back by getBoolean as value > 0. car_num is not set
     * here; add puts it on afterward.
     */
    private ContentValues buildDriverValues(String group_id, Driver item) {
        ContentValues values = new ContentValues();
        values.put("group_id", getString(group_id));
        values.put("group_user_id", item != null ? item.group_user_id : "");
        values.put("account_id", item != null ? item.account_id : "");
        values.put("name", item != null ? item.name : "");
        values.put("photo_thumb_url", item != null ? item.photo_thumb_url : "");
        values.put("recv_phone_e164", item != null ? item.recv_phone_e164 : "");
        values.put("selected", getBoolToInt((item != null ? item.selected : false)));
        return values;
    }

    public static CarListDB getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the car row id. Drivers are written only when that id is positive, and their insert
     * results are not checked. item.drivers is read after a successful car insert, so that list
     * must be non-null by then.
     */
    public long add(String group_id, Car item) {
        long result = -1L;
        ContentValues values = buildCarValues(group_id, item);
        result = insert("car_list", values);
        if (result > 0) {
            for (Driver driver : item.drivers) {
                if (driver == null) continue;
                ContentValues driverValues = buildDriverValues(group_id, driver);
                driverValues.put("car_num", item.car_num);
                insert("car_driver", driverValues);
            }
        }
        return result;
    }

    /**
     * Writes the driver without a car_num column, while getDrivers matches on car_num.
     */
    public long addDriver(String group_id, Driver item) {
        if (item == null) return -1L;
        long result = -1L;
        ContentValues values = buildDriverValues(group_id, item);
        result = insert("car_driver", values);
        return result;
    }

    public void addDrivers(String group_id, List<Driver> drivers) {
        for (Driver item : drivers) {
            if (item == null) continue;
            addDriver(group_id, item);
        }
    }

    /**
     * Adds each car on its own. Nothing here removes earlier rows first.
     */
    public void adds(String group_id, List<Car> list) {
        for (Car car : list) {
            add(group_id, car);
        }
    }

    /**
     * Clears both tables and returns true whatever the deletes returned.
     */
    public boolean delete() {
        delete("car_list", null, null);
        delete("car_driver", null, null);
        return true;
    }

    /**
     * Overrides BaseDB's single-argument delete, so a one-string delete call on this object is
     * taken as a group id. Driver rows are removed only when at least one car row was deleted.
     */
    @Override
    public boolean delete(String group_id) {
        boolean result = delete("car_list", " group_id = ? ", new String[] { group_id });
        if (result) {
            delete("car_driver", " group_id = ? ", new String[] { group_id });
        }
        return result;
    }

    /**
     * True when count(*) for the group is above zero. Also false when the cursor is null.
     */
    public boolean exist(String group_id) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = select("select count(*) from car_list where group_id = '" + escapeSql(group_id) + "' ");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) result = true;
                    if (cursor.getInt(0) <= 0) result = false;
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Matches on car_num only, so it returns the drivers of equal car numbers in every group.
     */
    public List<Driver> getDrivers(String car_num) {
        List<Driver> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = " select * from car_driver where car_num = '" + escapeSql(car_num) + "' ";
            cursor = select(sql);
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    Driver data;
                    do {
                        data = toDriver(cursor);
                        list.add(data);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Returns an empty list when the group has no cars.
     */
    public List<Car> gets(String group_id) {
        List<Car> outList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = " select * from car_list where group_id = '" + escapeSql(group_id) + "' ";
            cursor = select(sql);
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        Car item = toCar(cursor);
                        outList.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return outList;
    }

    /**
     * The JVM initializes this holder, and so builds INSTANCE, once, on the first getInstance
     * call.
     */
    private static class InstanceHolder {
        private static final CarListDB INSTANCE = new CarListDB();
    }
}
