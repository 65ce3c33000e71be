/*
 * Stores the app's account, employee, exchange, caller, call-log, phone and mileage data in local
 * database tables and rebuilds model objects from them. Private read methods turn the cursor's
 * current row into a model, and the matching values methods flatten a model into ContentValues;
 * nested start, end, poi, bank, employee and mileage objects become prefixed or plain columns.
 * Each public query builds SQL, reads the first row or every row, and closes its cursor in a
 * finally block. Most insert methods first delete the rows they replace, so a table holds one
 * current copy per key or per table. Reading an oidriver, a caller or an area runs a second query
 * on oidriver_phone or driver while the first cursor is still open.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.api.model.Bank;
import net.brabevel.oitalk.api.model.Charge;
import net.brabevel.oitalk.api.model.Driver;
import net.brabevel.oitalk.api.model.DriverPhone;
import net.brabevel.oitalk.api.model.Employee;
import net.brabevel.oitalk.api.model.End;
import net.brabevel.oitalk.api.model.Exchange;
import net.brabevel.oitalk.api.model.Mileage;
import net.brabevel.oitalk.api.model.Oidriver;
import net.brabevel.oitalk.api.model.OidriverArea;
import net.brabevel.oitalk.api.model.OidriverCallLog;
import net.brabevel.oitalk.api.model.OidriverCaller;
import net.brabevel.oitalk.api.model.POI;
import net.brabevel.oitalk.api.model.Start;
import net.brabevel.oitalk.api.model.UsageMileageLog;
import net.brabevel.oitalk.api.model.Use;

public class OidriverDB extends BaseDB {
    /**
     * The holder idiom creates the instance only when getInstance first touches InstanceHolder,
     * and JVM class initialization guarantees exactly one construction even when several threads
     * call getInstance at once.
     */
    private static class InstanceHolder {
        private static final OidriverDB instance = new OidriverDB();
    }

    public static OidriverDB getInstance() {
        return InstanceHolder.instance;
    }

    // Quotes a value as an SQL string literal; a null value becomes 'null'.
    private static String quote(String value) {
        // sqlEscapeString wraps the text in single quotes and doubles any quote inside it, so a
        // value a'b becomes 'a''b' and cannot close the literal early in the concatenated queries
        // below.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Reads the three bank_ columns from an exchange-shaped row; getBank is its only caller and
     * supplies such a cursor.
     */
    private Bank readBank(Cursor c) {
        Bank b = new Bank();
        b.num = getString(c, "bank_num");
        b.name = getString(c, "bank_name");
        b.account_name = getString(c, "bank_account_name");

        return b;
    }

    /**
     * The area id is stored on every driver row so deleteDrivers(areaId) and getDrivers(areaId)
     * can select an area's drivers later.
     */
    private ContentValues driverValues(String areaId, Driver driver) {
        ContentValues values = new ContentValues();

        values.put("oidriver_area_id", areaId);
        values.put("phone_e164", driver.phone_e164);
        values.put("name", driver.name);

        return values;
    }

    /**
     * Maps one employee row to a new Employee; employee_id becomes _id, matching employeeValues,
     * which writes _id back under that column.
     */
    private Employee readEmployee(Cursor c) {
        Employee e = new Employee();
        e._id = getString(c, "employee_id");
        e.company_id = getString(c, "company_id");
        e.chapter_id = getString(c, "chapter_id");
        e.name = getString(c, "name");
        e.lower_name = getString(c, "lower_name");
        e.mobi_phone = getString(c, "mobi_phone");
        e.mobi_e164 = getString(c, "mobi_e164");

        // Mileage is kept as text; an empty value reads as 0, and non-numeric text makes
        // Integer.parseInt throw NumberFormatException.
        String mileage = getString(c, "mileage");
        e.mileage = isEmpty(mileage) ? 0 : Integer.parseInt(mileage);

        e.memo = getString(c, "memo");
        e.reg_state = getInt(c, "reg_state");
        e.register_id = getString(c, "register_id");
        e.register_name = getString(c, "register_name");
        e.update_dt = getString(c, "update_dt");
        e.updater_id = getString(c, "updater_id");
        e.updater_name = getString(c, "updater_name");

        return e;
    }

    /**
     * Mirror of readEmployee: each field goes to the column readEmployee reads it from, so a saved
     * employee reads back with the same values.
     */
    private ContentValues employeeValues(Employee employee) {
        ContentValues values = new ContentValues();

        values.put("employee_id", employee._id);
        values.put("company_id", employee.company_id);
        values.put("chapter_id", employee.chapter_id);
        values.put("name", employee.name);
        values.put("lower_name", employee.lower_name);
        values.put("mobi_phone", employee.mobi_phone);
        values.put("mobi_e164", employee.mobi_e164);
        // A null mileage is left out of the values entirely rather than written as text; a stored
        // value such as 350 becomes "350".
        if (employee.mileage != null) {
            values.put("mileage", employee.mileage.toString());
        }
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
     * Rebuilds an Exchange with its Bank from flat columns; the bank is filled in even when all
     * three bank columns are empty.
     */
    private Exchange readExchange(Cursor c) {
        Exchange ex = new Exchange();
        ex._id = getString(c, "exchange_id");
        ex.type = getString(c, "type");
        ex.requester_id = getString(c, "requester_id");
        ex.requester_name = getString(c, "requester_name");

        ex.mobi_e164 = getString(c, "mobi_e164");
        String value = getString(c, "value");
        // As with the other numeric fields, an empty value (a row saved without one) reads as 0.
        ex.value = isEmpty(value) ? 0 : Integer.parseInt(value);

        // Guarantees ex.bank is non-null before its fields are set, whether or not the Exchange
        // constructor already created one.
        if (ex.bank == null) {
            ex.bank = new Bank();
        }

        ex.bank.num = getString(c, "bank_num");
        ex.bank.name = getString(c, "bank_name");
        ex.bank.account_name = getString(c, "bank_account_name");

        ex.state = getString(c, "state");
        ex.reason = getString(c, "reason");
        ex.changer_id = getString(c, "changer_id");
        ex.changer_name = getString(c, "changer_name");
        ex.update_dt = getString(c, "update_dt");
        ex.reg_dt = getString(c, "reg_dt");

        return ex;
    }

    /**
     * Unlike the mileage fields elsewhere, value is stored as an int here; readExchange reads it
     * back through getString and parses it, so both forms end up as the same number.
     */
    private ContentValues exchangeValues(Exchange exchange) {
        ContentValues values = new ContentValues();

        values.put("exchange_id", exchange._id);
        values.put("type", exchange.type);
        values.put("requester_id", exchange.requester_id);
        values.put("requester_name", exchange.requester_name);
        values.put("mobi_e164", exchange.mobi_e164);

        if (exchange.value != null) {
            values.put("value", exchange.value.intValue());
        }

        // Without a bank the three bank columns are omitted, so getBank later finds no bank data
        // in that row.
        if (exchange.bank != null) {
            values.put("bank_num", exchange.bank.num);
            values.put("bank_name", exchange.bank.name);
            values.put("bank_account_name", exchange.bank.account_name);
        }

        values.put("state", exchange.state);
        values.put("reason", exchange.reason);
        values.put("changer_id", exchange.changer_id);
        values.put("changer_name", exchange.changer_name);
        values.put("update_dt", exchange.update_dt);
        values.put("reg_dt", exchange.reg_dt);

        return values;
    }

    /**
     * Returns empty values when start is null; insertOidriverLastStart then adds account_id, so a
     * row holding only the account is still written.
     */
    private ContentValues startValues(Start start) {
        ContentValues values = new ContentValues();

        if (start != null) {
            // This method reads through the getters, while oidriverValues reads the same data from
            // the fields directly; both write the same unprefixed column names.
            values.put("center", start.getCenter());
            values.put("address", start.getAddr());

            if (start.poi != null) {
                values.put("poi_area_1", start.poi.getArea1());
                values.put("poi_area_2", start.poi.getArea2());
                values.put("poi_area_3", start.poi.getArea3());
                values.put("poi_area_4", start.poi.getArea4());
                values.put("poi_poi", start.poi.getPoi());
                values.put("poi_lat", start.poi.getLat());
                values.put("poi_lng", start.poi.getLng());
            }
        }

        return values;
    }

    /**
     * Rebuilds an Oidriver with its start point, POI and phone list; start and start.poi are
     * always non-null in the result even when their columns are empty.
     */
    private Oidriver readOidriver(Cursor c) {
        Oidriver oidriver = new Oidriver();

        // enabled is stored as an integer through getBoolToInt in oidriverValues and turned back
        // into a boolean here.
        oidriver.enabled = getIntToBool(getInt(c, "enabled"));

        String mileage = getString(c, "mileage");
        oidriver.mileage = isEmpty(mileage) ? 0 : Integer.parseInt(mileage);

        if (oidriver.start == null) {
            oidriver.start = new Start();
        }

        oidriver.start.center = getString(c, "center");
        oidriver.start.address = getString(c, "address");

        if (oidriver.start.poi == null) {
            oidriver.start.poi = new POI();
        }

        oidriver.start.poi.area_1 = getString(c, "poi_area_1");
        oidriver.start.poi.area_2 = getString(c, "poi_area_2");
        oidriver.start.poi.area_3 = getString(c, "poi_area_3");
        oidriver.start.poi.area_4 = getString(c, "poi_area_4");
        oidriver.start.poi.poi = getString(c, "poi_poi");
        oidriver.start.poi.lat = getString(c, "poi_lat");
        oidriver.start.poi.lng = getString(c, "poi_lng");

        // The phone list is not part of the oidriver row; it is fetched by account_id from
        // oidriver_phone with a separate query while the caller's cursor is still open.
        oidriver.driver_phone = getOidriverPhones(getString(c, "account_id"));

        return oidriver;
    }

    /**
     * Rebuilds an OidriverArea and attaches its drivers by running getDrivers with the area id
     * just read.
     */
    private OidriverArea readOidriverArea(Cursor c) {
        OidriverArea a = new OidriverArea();
        a._id = getString(c, "oidriver_area_id");
        a.is_b2c = getIntToBool(getInt(c, "is_b2c"));
        a.company_id = getString(c, "company_id");
        a.code = getString(c, "code");
        a.name = getString(c, "name");
        a.update_dt = getString(c, "update_dt");
        a.reg_dt = getString(c, "reg_dt");
        a.driver = getDrivers(a._id);

        return a;
    }

    /**
     * Drivers are not part of these values; insertDrivers stores them in the driver table keyed by
     * the area id.
     */
    private ContentValues oidriverAreaValues(OidriverArea area) {
        ContentValues values = new ContentValues();

        values.put("oidriver_area_id", area._id);
        values.put("is_b2c", getBoolToInt(area.is_b2c));
        values.put("company_id", area.company_id);
        values.put("code", area.code);
        values.put("name", area.name);
        values.put("update_dt", area.update_dt);
        values.put("reg_dt", area.reg_dt);

        return values;
    }

    private Driver readDriver(Cursor c) {
        Driver d = new Driver();

        d.phone_e164 = getString(c, "phone_e164");
        d.name = getString(c, "name");

        return d;
    }

    /**
     * Rebuilds a call log from one flat row: columns prefixed employee_, start_, end_ and mileage_
     * fill the nested Employee, Start, End, POI and Mileage objects, each created here so none is
     * ever null.
     */
    private OidriverCallLog readOidriverCallLog(Cursor c) {
        OidriverCallLog log = new OidriverCallLog();

        log._id = getString(c, "oidriver_call_log_id");
        log.account_id = getString(c, "account_id");

        if (log.employee == null) {
            log.employee = new Employee();
        }

        log.employee.company_id = getString(c, "employee_company_id");
        log.employee.company_name = getString(c, "employee_company_name");
        log.employee.chapter_id = getString(c, "employee_chapter_id");
        log.employee.chapter_name = getString(c, "employee_chapter_name");
        log.employee.employee_id = getString(c, "employee_id");
        log.employee.employee_name = getString(c, "employee_name");
        log.name = getString(c, "name");
        log.lower_name = getString(c, "lower_name");
        log.conf_slip = getString(c, "conf_slip");

        if (log.start == null) {
            log.start = new Start();
        }

        log.start.center = getString(c, "start_center");
        log.start.address = getString(c, "start_address");

        if (log.start.poi == null) {
            log.start.poi = new POI();
        }

        log.start.poi.area_1 = getString(c, "start_poi_area_1");
        log.start.poi.area_2 = getString(c, "start_poi_area_2");
        log.start.poi.area_3 = getString(c, "start_poi_area_3");
        log.start.poi.area_4 = getString(c, "start_poi_area_4");
        log.start.poi.poi = getString(c, "start_poi_poi");
        log.start.poi.lat = getString(c, "start_poi_lat");
        log.start.poi.lng = getString(c, "start_poi_lng");

        if (log.end == null) {
            log.end = new End();
        }

        log.end.center = getString(c, "end_center");
        log.end.address = getString(c, "end_address");

        if (log.end.poi == null) {
            log.end.poi = new POI();
        }

        log.end.poi.area_1 = getString(c, "end_poi_area_1");
        log.end.poi.area_2 = getString(c, "end_poi_area_2");
        log.end.poi.area_3 = getString(c, "end_poi_area_3");
        log.end.poi.area_4 = getString(c, "end_poi_area_4");
        log.end.poi.poi = getString(c, "end_poi_poi");
        log.end.poi.lat = getString(c, "end_poi_lat");
        log.end.poi.lng = getString(c, "end_poi_lng");

        // price and the two mileage fields are stored as text; an empty value, as written for a
        // missing mileage by oidriverCallLogValues, reads as 0.
        String price = getString(c, "price");
        log.price = isEmpty(price) ? 0 : Integer.parseInt(price);

        if (log.mileage == null) {
            log.mileage = new Mileage();
        }

        String callerMileage = getString(c, "mileage_caller");
        log.mileage.caller = isEmpty(callerMileage) ? 0 : Integer.parseInt(callerMileage);

        String employeeMileage = getString(c, "mileage_employee");
        log.mileage.employee = isEmpty(employeeMileage) ? 0 : Integer.parseInt(employeeMileage);

        log.status = getString(c, "status");
        log.payment = getString(c, "payment");
        log.wk_info = getString(c, "wk_info");
        log.reason = getString(c, "reason");
        log.completed_dt = getString(c, "completed_dt");
        log.update_dt = getString(c, "update_dt");
        log.reg_dt = getString(c, "reg_dt");

        return log;
    }

    /**
     * Flattens a call log into the same prefixed columns readOidriverCallLog reads; unlike the
     * caller mapping, a missing employee or mileage still writes each of those columns, as empty
     * strings.
     */
    private ContentValues oidriverCallLogValues(OidriverCallLog log) {
        ContentValues values = new ContentValues();

        values.put("oidriver_call_log_id", log._id);
        values.put("account_id", log.account_id);

        if (log.employee != null) {
            values.put("employee_company_id", log.employee.company_id);
            values.put("employee_company_name", log.employee.company_name);
            values.put("employee_chapter_id", log.employee.chapter_id);
            values.put("employee_chapter_name", log.employee.chapter_name);
            values.put("employee_id", log.employee.employee_id);
            values.put("employee_name", log.employee.employee_name);
        } else {
            // A log without an employee gets empty strings, so the row records blanks rather than
            // leaving those columns out of the values.
            values.put("employee_company_id", "");
            values.put("employee_company_name", "");
            values.put("employee_chapter_id", "");
            values.put("employee_chapter_name", "");
            values.put("employee_id", "");
            values.put("employee_name", "");
        }

        values.put("name", log.name);
        values.put("lower_name", log.lower_name);
        values.put("conf_slip", log.conf_slip);

        // Start and end columns, and their POI columns, are written only when the matching object
        // exists.
        if (log.start != null) {
            values.put("start_center", log.start.center);
            values.put("start_address", log.start.address);

            if (log.start.poi != null) {
                values.put("start_poi_area_1", log.start.poi.area_1);
                values.put("start_poi_area_2", log.start.poi.area_2);
                values.put("start_poi_area_3", log.start.poi.area_3);
                values.put("start_poi_area_4", log.start.poi.area_4);
                values.put("start_poi_poi", log.start.poi.poi);
                values.put("start_poi_lat", log.start.poi.lat);
                values.put("start_poi_lng", log.start.poi.lng);
            }
        }

        if (log.end != null) {
            values.put("end_center", log.end.center);
            values.put("end_address", log.end.address);

            if (log.end.poi != null) {
                values.put("end_poi_area_1", log.end.poi.area_1);
                values.put("end_poi_area_2", log.end.poi.area_2);
                values.put("end_poi_area_3", log.end.poi.area_3);
                values.put("end_poi_area_4", log.end.poi.area_4);
                values.put("end_poi_poi", log.end.poi.poi);
                values.put("end_poi_lat", log.end.poi.lat);
                values.put("end_poi_lng", log.end.poi.lng);
            }
        }

        // A price of 1500 is stored as "1500"; a null price is stored as "0", so it reads back as
        // 0 either way.
        values.put("price", (log.price != null) ? Integer.toString(log.price.intValue()) : "0");

        if (log.mileage != null) {
            // A null caller or employee mileage becomes "", which readOidriverCallLog turns back
            // into 0.
            values.put("mileage_caller", (log.mileage.caller != null) ? Integer.toString(log.mileage.caller.intValue()) : "");
            values.put("mileage_employee", (log.mileage.employee != null) ? Integer.toString(log.mileage.employee.intValue()) : "");
        } else {
            values.put("mileage_caller", "");
            values.put("mileage_employee", "");
        }

        values.put("status", log.status);
        values.put("payment", log.payment);
        values.put("wk_info", log.wk_info);
        values.put("reason", log.reason);
        values.put("completed_dt", log.completed_dt);
        values.put("update_dt", log.update_dt);
        values.put("reg_dt", log.reg_dt);

        return values;
    }

    /**
     * Rebuilds a caller from one row; unlike the call log, its employee columns carry no employee_
     * prefix for company and chapter, and the start and end points each also carry their own
     * reg_dt.
     */
    private OidriverCaller readOidriverCaller(Cursor c) {
        OidriverCaller caller = new OidriverCaller();

        caller._id = getString(c, "oidriver_caller_id");
        caller.account_id = getString(c, "account_id");

        if (caller.employee == null) {
            caller.employee = new Employee();
        }

        caller.employee.company_id = getString(c, "company_id");
        caller.employee.company_name = getString(c, "company_name");
        caller.employee.chapter_id = getString(c, "chapter_id");
        caller.employee.chapter_name = getString(c, "chapter_name");
        caller.employee.employee_id = getString(c, "employee_id");
        caller.employee.employee_name = getString(c, "employee_name");
        caller.employee.employee_mobi_phone = getString(c, "employee_mobi_phone");
        caller.employee.employee_mobi_e164 = getString(c, "employee_mobi_e164");
        caller.employee.view_code = getString(c, "view_code");
        caller.employee.view_name = getString(c, "view_name");
        caller.name = getString(c, "name");
        caller.lower_name = getString(c, "lower_name");
        caller.mobi_phone = getString(c, "mobi_phone");
        caller.mobi_e164 = getString(c, "mobi_e164");
        String mileage = getString(c, "mileage");
        caller.mileage = isEmpty(mileage) ? 0 : Integer.parseInt(mileage);
        caller.area = getString(c, "area");

        if (caller.start == null) {
            caller.start = new Start();
        }

        caller.start.center = getString(c, "start_center");
        caller.start.address = getString(c, "start_address");

        if (caller.start.poi == null) {
            caller.start.poi = new POI();
        }

        caller.start.poi.area_1 = getString(c, "start_poi_area_1");
        caller.start.poi.area_2 = getString(c, "start_poi_area_2");
        caller.start.poi.area_3 = getString(c, "start_poi_area_3");
        caller.start.poi.area_4 = getString(c, "start_poi_area_4");
        caller.start.poi.poi = getString(c, "start_poi_poi");
        caller.start.poi.lat = getString(c, "start_poi_lat");
        caller.start.poi.lng = getString(c, "start_poi_lng");
        caller.start.reg_dt = getString(c, "start_reg_dt");

        if (caller.end == null) {
            caller.end = new End();
        }

        caller.end.center = getString(c, "end_center");
        caller.end.address = getString(c, "end_address");

        if (caller.end.poi == null) {
            caller.end.poi = new POI();
        }

        caller.end.poi.area_1 = getString(c, "end_poi_area_1");
        caller.end.poi.area_2 = getString(c, "end_poi_area_2");
        caller.end.poi.area_3 = getString(c, "end_poi_area_3");
        caller.end.poi.area_4 = getString(c, "end_poi_area_4");
        caller.end.poi.poi = getString(c, "end_poi_poi");
        caller.end.poi.lat = getString(c, "end_poi_lat");
        caller.end.poi.lng = getString(c, "end_poi_lng");
        caller.end.reg_dt = getString(c, "end_reg_dt");

        caller.reg_dt = getString(c, "reg_dt");
        caller.update_dt = getString(c, "update_dt");
        caller.deleted_dt = getString(c, "deleted_dt");
        // deleted is stored as an integer through getBoolToInt and read back as a boolean here;
        // deleted_dt is kept as separate text.
        caller.deleted = getIntToBool(getInt(c, "deleted"));

        // Phones are loaded from oidriver_phone by the caller's account id with a second query, as
        // in readOidriver.
        caller.driver_phone = getOidriverPhones(caller.account_id);

        return caller;
    }

    /**
     * Mirror of readOidriverCaller; when employee is null its ten columns are omitted instead of
     * written as blanks.
     */
    private ContentValues oidriverCallerValues(OidriverCaller caller) {
        ContentValues values = new ContentValues();

        values.put("account_id", caller.account_id);
        values.put("oidriver_caller_id", caller._id);

        if (caller.employee != null) {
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
        // A null mileage is omitted; otherwise its text form, such as "80", is stored for
        // readOidriverCaller to parse.
        if (caller.mileage != null) {
            values.put("mileage", caller.mileage.toString());
        }
        values.put("area", caller.area);

        if (caller.start != null) {
            values.put("start_center", caller.start.center);
            values.put("start_address", caller.start.address);

            if (caller.start.poi != null) {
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

        if (caller.end != null) {
            values.put("end_center", caller.end.center);
            values.put("end_address", caller.end.address);

            if (caller.end.poi != null) {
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
        values.put("deleted", getBoolToInt(caller.deleted));

        return values;
    }

    /**
     * The account id comes from the argument rather than the model; the phone list is not included
     * here because insertOidriver writes it to oidriver_phone after the main row is inserted.
     */
    private ContentValues oidriverValues(String userId, Oidriver oidriver) {
        ContentValues values = new ContentValues();

        values.put("account_id", userId);
        values.put("enabled", getBoolToInt(oidriver.enabled));
        if (oidriver.mileage != null) {
            values.put("mileage", oidriver.mileage.toString());
        }

        if (oidriver.start != null) {
            values.put("center", oidriver.start.center);
            values.put("address", oidriver.start.address);

            if (oidriver.start.poi != null) {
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
     * Reads the unprefixed start columns that startValues writes, so a saved last start reads back
     * field for field; poi is always created.
     */
    private Start readLastStart(Cursor c) {
        Start start = new Start();
        start.center = getString(c, "center");
        start.address = getString(c, "address");

        if (start.poi == null) {
            start.poi = new POI();
        }

        start.poi.area_1 = getString(c, "poi_area_1");
        start.poi.area_2 = getString(c, "poi_area_2");
        start.poi.area_3 = getString(c, "poi_area_3");
        start.poi.area_4 = getString(c, "poi_area_4");
        start.poi.poi = getString(c, "poi_poi");
        start.poi.lat = getString(c, "poi_lat");
        start.poi.lng = getString(c, "poi_lng");

        return start;
    }

    /**
     * Rebuilds one phone; is_default is stored as an integer and read back as a boolean.
     */
    private DriverPhone readDriverPhone(Cursor c) {
        DriverPhone d = new DriverPhone();

        d.is_default = getIntToBool(getInt(c, "is_default"));
        d.e164 = getString(c, "e164");
        d.name = getString(c, "name");

        return d;
    }

    /**
     * The account id is passed in because DriverPhone carries none; it is the key
     * getOidriverPhones and deleteOidriverPhones select on.
     */
    private ContentValues driverPhoneValues(String accountId, DriverPhone driverPhone) {
        ContentValues values = new ContentValues();

        values.put("account_id", accountId);
        values.put("is_default", getBoolToInt(driverPhone.is_default));
        values.put("e164", driverPhone.e164);
        values.put("name", driverPhone.name);

        return values;
    }

    /**
     * Rebuilds a mileage log with charge and use always present; charge_value, use_value and
     * remainder are text, and an empty one reads as 0.
     */
    private UsageMileageLog readUsageMileageLog(Cursor c) {
        UsageMileageLog m = new UsageMileageLog();

        m._id = getString(c, "usage_mileage_log_id");
        m.account_id = getString(c, "account_id");
        m.type = getString(c, "type");

        if (m.charge == null) {
            m.charge = new Charge();
        }

        String chargeValue = getString(c, "charge_value");
        m.charge.value = isEmpty(chargeValue) ? 0 : Integer.parseInt(chargeValue);
        m.charge.ref_id = getString(c, "charge_ref_id");

        if (m.use == null) {
            m.use = new Use();
        }

        String useValue = getString(c, "use_value");
        m.use.value = isEmpty(useValue) ? 0 : Integer.parseInt(useValue);
        m.use.ref_id = getString(c, "use_ref_id");

        String remainder = getString(c, "remainder");
        m.remainder = isEmpty(remainder) ? 0 : Integer.parseInt(remainder);

        m.reg_dt = getString(c, "reg_dt");

        return m;
    }

    /**
     * Each nullable part is left out of the values when null; numbers are stored as text, for
     * example a remainder of 2000 as "2000".
     */
    private ContentValues usageMileageLogValues(UsageMileageLog log) {
        ContentValues values = new ContentValues();

        values.put("usage_mileage_log_id", log._id);
        values.put("account_id", log.account_id);
        values.put("type", log.type);

        if (log.charge != null) {
            if (log.charge.value != null) {
                values.put("charge_value", log.charge.value.toString());
            }

            if (log.charge.ref_id != null) {
                values.put("charge_ref_id", log.charge.ref_id);
            }
        }

        if (log.use != null) {
            if (log.use.value != null) {
                values.put("use_value", log.use.value.toString());
            }

            if (log.use.ref_id != null) {
                values.put("use_ref_id", log.use.ref_id);
            }
        }

        if (log.remainder != null) {
            values.put("remainder", log.remainder.toString());
        }

        values.put("reg_dt", log.reg_dt);

        return values;
    }

    /**
     * Overloads without an id clear the whole table; those with an id remove only matching rows.
     */
    public boolean deleteDrivers() {
        return delete("driver");
    }

    public boolean deleteDrivers(String areaId) {
        return delete("driver", " oidriver_area_id = ? ", new String[] { areaId });
    }

    public boolean deleteEmployee() {
        return delete("employee");
    }

    public boolean deleteEmployee(String employeeId) {
        return delete("employee", " employee_id = ? ", new String[] { employeeId });
    }

    public boolean deleteExchange() {
        return delete("exchange");
    }

    public boolean deleteExchange(String exchangeId) {
        return delete("exchange", " exchange_id = ? ", new String[] { exchangeId });
    }

    /**
     * Phones for the account are removed only when deleting the oidriver row reports success;
     * otherwise oidriver_phone is left as it was.
     */
    public boolean deleteOidriver(String accountId) {
        boolean ret = delete("oidriver", " account_id = ? ", new String[] { accountId });

        if (ret) {
            deleteOidriverPhones(accountId);
        }

        return ret;
    }

    public boolean deleteOidriverArea() {
        return delete("oidriver_area");
    }

    /**
     * The cut-off is converted to a UTC string so it compares as text against the stored reg_dt
     * values; rows at or before that moment are removed.
     */
    public boolean deleteOidriverCallLogOldDatas() {
        // keep the last seven days
        long date = DateUtil.getCurrentTimeMillis() - 604800000L;
        String dateString = DateUtil.convertCurrentLocalTimeToUtc(date);

        return delete("oidriver_call_log", " reg_dt <= ?", new String[] { dateString });
    }

    public boolean deleteOidriverCaller() {
        return delete("oidriver_caller");
    }

    public boolean deleteOidriverCaller(String callerId) {
        return delete("oidriver_caller", "oidriver_caller_id = ?", new String[] { callerId });
    }

    public boolean deleteOidriverLastStart(String accountId) {
        return delete("oidriver_last_start", "account_id = ? ", new String[] { accountId });
    }

    public boolean deleteOidriverPhones(String accountId) {
        return delete("oidriver_phone", " account_id = ? ", new String[] { accountId });
    }

    public boolean deleteUsageMileageLogs() {
        return delete("usage_mileage_log");
    }

    /**
     * Takes the bank columns of the first exchange row; with no row, or no cursor, it returns a
     * new empty Bank rather than null.
     */
    public Bank getBank() {
        Cursor c = select(" select bank_num, bank_name, bank_account_name from exchange");

        try {
            if ((c != null) && c.getCount() > 0 && c.moveToFirst()) {
                return readBank(c);
            }
        } finally {
            closeCursor(c);
        }

        return new Bank();
    }

    /**
     * Returns an empty list, never null, when the area has no drivers or the query returns no
     * cursor.
     */
    public List<Driver> getDrivers(String areaId) {
        String sql = " select * from driver where oidriver_area_id = " + quote(areaId) + " ";

        Cursor c = select(sql);

        List<Driver> drivers = new ArrayList<>();

        try {
            if ((c != null) && c.getCount() > 0 && c.moveToFirst()) {
                // The do-while runs after moveToFirst has placed the cursor on row one, so the
                // first row is read before moveToNext is tried.
                do {
                    Driver driver = readDriver(c);

                    drivers.add(driver);
                } while (c.moveToNext());
            }
        } finally {
            closeCursor(c);
        }

        return drivers;
    }

    /**
     * insertEmployee removes only rows with the same id before inserting, so the table can hold
     * several employees; this returns whichever row the query yields first, or null when there is
     * none.
     */
    public Employee getEmployee() {
        Cursor c = select(" select * from employee");

        try {
            if ((c != null) && c.getCount() > 0 && c.moveToFirst()) {
                return readEmployee(c);
            }
        } finally {
            closeCursor(c);
        }

        return null;
    }

    /**
     * Returns null when no employee has this id.
     */
    public Employee getEmployee(String employeeId) {
        String sql = " select * from employee where employee_id = " + quote(employeeId) + " ";

        Cursor c = select(sql);

        try {
            if ((c != null) && c.getCount() > 0 && c.moveToFirst()) {
                return readEmployee(c);
            }
        } finally {
            closeCursor(c);
        }

        return null;
    }

    /**
     * insertExchange(Exchange) clears the table before inserting, so by that path there is at most
     * one row to return.
     */
    public Exchange getExchange() {
        Cursor c = select(" select * from exchange");

        try {
            if ((c != null) && c.getCount() > 0 && c.moveToFirst()) {
                return readExchange(c);
            }
        } finally {
            closeCursor(c);
        }

        return null;
    }

    /**
     * Returns null when no exchange has this id; the id is escaped by quote before being placed in
     * the SQL.
     */
    public Exchange getExchange(String exchangeId) {
        Cursor c = select(" select * from exchange where exchange_id = " + quote(exchangeId) + " ");

        try {
            if ((c != null) && c.getCount() > 0 && c.moveToFirst()) {
                return readExchange(c);
            }
        } finally {
            closeCursor(c);
        }

        return null;
    }

    /**
     * Returns null when the account has no row; a found row also triggers a second query for its
     * phones inside readOidriver.
     */
    public Oidriver getOidriver(String userId) {
        String sql = " select * from oidriver where account_id = " + quote(userId) + " ";

        Cursor c = select(sql);

        try {
            if ((c != null) && c.getCount() > 0 && c.moveToFirst()) {
                return readOidriver(c);
            }
        } finally {
            closeCursor(c);
        }

        return null;
    }

    /**
     * insertOidriverArea clears the table before each insert, so the first row is the only one
     * written by that path; reading it also loads its drivers.
     */
    public OidriverArea getOidriverArea() {
        Cursor c = select(" select * from oidriver_area");

        try {
            if ((c != null) && c.getCount() > 0 && c.moveToFirst()) {
                return readOidriverArea(c);
            }
        } finally {
            closeCursor(c);
        }

        return null;
    }

    /**
     * Without the getCount check used elsewhere, an empty cursor still makes moveToFirst return
     * false, so the result is null as well.
     */
    public OidriverCallLog getOidriverCallLog(String callLogId) {
        String sql = "select * from oidriver_call_log where oidriver_call_log_id = " + quote(callLogId) + " ";

        Cursor c = select(sql);

        try {
            if (c != null && c.moveToFirst()) {
                return readOidriverCallLog(c);
            }
        } finally {
            closeCursor(c);
        }

        return null;
    }

    public List<OidriverCallLog> getOidriverCallLogs() {
        // show the last six days
        long date = DateUtil.getCurrentTimeMillis() - 518400000L;
        String dateString = DateUtil.convertCurrentLocalTimeToUtc(date);

        // reg_dt is compared as text against the UTC cut-off, strictly greater, and the newest
        // rows come first.
        Cursor c = select(" select * from oidriver_call_log where reg_dt > '" + dateString + "' order by reg_dt desc");
        List<OidriverCallLog> logs = new ArrayList<OidriverCallLog>();

        try {
            if ((c != null) && c.getCount() > 0 && c.moveToFirst()) {
                do {
                    OidriverCallLog log = readOidriverCallLog(c);

                    logs.add(log);
                } while (c.moveToNext());
            }
        } finally {
            closeCursor(c);
        }

        return logs;
    }

    /**
     * Returns the first caller row the query yields, or null when the table is empty.
     */
    public OidriverCaller getOidriverCaller() {
        Cursor c = select(" select * from oidriver_caller");

        try {
            if ((c != null) && c.getCount() > 0 && c.moveToFirst()) {
                return readOidriverCaller(c);
            }
        } finally {
            closeCursor(c);
        }

        return null;
    }

    /**
     * Both the account id and the caller id must match; either one alone is not enough to find a
     * row.
     */
    public OidriverCaller getOidriverCaller(String userId, String callerId) {
        String sql = " select * from oidriver_caller where account_id = " + quote(userId) + " and oidriver_caller_id = " + quote(callerId) + " ";

        Cursor c = select(sql);

        try {
            if ((c != null) && c.getCount() > 0 && c.moveToFirst()) {
                return readOidriverCaller(c);
            }
        } finally {
            closeCursor(c);
        }

        return null;
    }

    /**
     * Returns null when no last start was saved for the account.
     */
    public Start getOidriverLastStart(String accountId) {
        String sql = " select * from oidriver_last_start where account_id = " + quote(accountId) + " ";

        Cursor c = select(sql);

        try {
            if ((c != null) && c.getCount() > 0 && c.moveToFirst()) {
                return readLastStart(c);
            }
        } finally {
            closeCursor(c);
        }

        return null;
    }

    /**
     * Returns 0 when there is no row, no cursor or an empty mileage; this method checks emptiness
     * with Utils.isEmpty rather than the isEmpty used by the read methods.
     */
    public int getOidriverMileage(String userId) {
        String sql = " select mileage from oidriver where account_id = " + quote(userId) + " ";

        Cursor c = select(sql);

        try {
            if ((c != null) && (c.getCount() > 0) && c.moveToFirst()) {
                String mileage = getString(c, "mileage");
                return Utils.isEmpty(mileage) ? 0 : Integer.parseInt(mileage);
            }
        } finally {
            closeCursor(c);
        }

        return 0;
    }

    /**
     * Always returns a list, empty when the account has no phones; readOidriver and
     * readOidriverCaller call this while their own cursor is still open.
     */
    public List<DriverPhone> getOidriverPhones(String accountId) {
        String sql = " select * from oidriver_phone where account_id = " + quote(accountId) + " ";

        Cursor c = select(sql);
        List<DriverPhone> list;

        try {
            list = new ArrayList<>();

            if ((c != null) && c.getCount() > 0 && c.moveToFirst()) {
                do {
                    DriverPhone phone = readDriverPhone(c);
                    list.add(phone);
                } while (c.moveToNext());
            }
        } finally {
            closeCursor(c);
        }

        return list;
    }

    /**
     * Returns every stored mileage log with no filter or ordering, or an empty list.
     */
    public List<UsageMileageLog> getUsageMileageLogs() {
        Cursor c = select(" select * from usage_mileage_log");
        List<UsageMileageLog> logs = new ArrayList<UsageMileageLog>();

        try {
            if ((c != null) && c.getCount() > 0 && c.moveToFirst()) {
                do {
                    UsageMileageLog log = readUsageMileageLog(c);

                    logs.add(log);
                } while (c.moveToNext());
            }
        } finally {
            closeCursor(c);
        }

        return logs;
    }

    /**
     * Replaces an area's drivers: its old rows are deleted first, then one row is inserted per
     * driver; drivers must not be null, since the loop iterates it directly.
     */
    public void insertDrivers(String areaId, List<Driver> drivers, boolean replace) {
        deleteDrivers(areaId);

        for (Driver driver : drivers) {
            insert("driver", driverValues(areaId, driver), replace);
        }
    }

    /**
     * A null employee clears the whole table; otherwise only rows with the same id are removed
     * before the insert, and true means insert returned a positive row id.
     */
    public boolean insertEmployee(Employee e, boolean replace) {
        if (e == null) {
            return deleteEmployee();
        } else {
            deleteEmployee(e._id);

            return insert("employee", employeeValues(e), replace) > 0;
        }
    }

    /**
     * Inserts prepared values as they are, without deleting existing rows first.
     */
    public boolean insertExchange(ContentValues values, boolean replace) {
        return (insert("exchange", values, replace) > 0);
    }

    /**
     * A null exchange leaves the table untouched and reports true; otherwise the table is emptied
     * first, so it holds only this exchange.
     */
    public boolean insertExchange(Exchange exchange, boolean replace) {
        if (exchange == null) {
            return true;
        }

        deleteExchange();

        return insertExchange(exchangeValues(exchange), replace);
    }

    /**
     * deleteOidriver removes the old row, and its phones when that succeeds, before the new row is
     * written.
     */
    public void insertOidriver(String accountId, Oidriver oidriver, boolean replace) {
        deleteOidriver(accountId);

        ContentValues values = oidriverValues(accountId, oidriver);

        // The oidriver row is inserted through the two-argument insert, so replace applies only to
        // the phone rows.
        long result = insert("oidriver", values);

        // Phones are written only after the main row was inserted with a positive id;
        // oidriver.driver_phone must then be non-null.
        if (result > 0) {
            insertOidriverPhones(accountId, oidriver.driver_phone, replace);
        }
    }

    /**
     * The table is emptied even when area is null, and in that case the result of that delete is
     * returned; the area's drivers are not written here.
     */
    public boolean insertOidriverArea(OidriverArea area, boolean replace) {
        boolean result = deleteOidriverArea();

        if (area == null) {
            return result;
        }

        ContentValues values = oidriverAreaValues(area);
        long ret = insert("oidriver_area", values, replace);

        return (ret > 0) ? true : false;
    }

    /**
     * Acts as an insert-or-update keyed on the log id: the existence check decides between
     * inserting a new row and updating the stored one.
     */
    public boolean insertOidriverCallLog(OidriverCallLog log, boolean replace) {
        ContentValues values =  oidriverCallLogValues(log);
        boolean isExist = isExistOidriverCallLog(log._id);

        if (!isExist) {
            long result = insert("oidriver_call_log", values);

            return (result > 0) ? true : false;
        } else {
            // The key is removed from the values so the update changes only the other columns of
            // the row it matched.
            values.remove("oidriver_call_log_id");
            int ret = update("oidriver_call_log", values, "oidriver_call_log_id = ? ", new String[] { log._id });

            return (ret > 0) ? true : false;
        }
    }

    /**
     * All logs are written inside one transaction; if any call throws, setTransactionSuccessful is
     * skipped and endTransaction still runs in the finally block.
     */
    public void insertOidriverCallLogs(List<OidriverCallLog> logs) {
        try {
            beginTransaction();

            for (OidriverCallLog log : logs) {
                insertOidriverCallLog(log, false);
            }

            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Deleting by caller id first keeps at most one row per caller id after the insert.
     */
    public boolean insertOidriverCaller(OidriverCaller caller, boolean replace) {
        deleteOidriverCaller(caller._id);

        ContentValues values = oidriverCallerValues(caller);

        return (insert("oidriver_caller", values, replace) > 0);
    }

    /**
     * Keeps one last start per account: the old row is deleted, and account_id is added because
     * startValues does not include it.
     */
    public boolean insertOidriverLastStart(String accountId, Start start) {
        deleteOidriverLastStart(accountId);

        ContentValues values = startValues(start);
        values.put("account_id", accountId);

        long result = insert("oidriver_last_start", values);

        return (result > 0) ? true : false;
    }

    public long insertOidriverPhone(ContentValues values, boolean replace) {
        return insert("oidriver_phone", values, replace);
    }

    /**
     * Appends phones without deleting existing ones; insertOidriver relies on deleteOidriver
     * having cleared them. phones must not be null.
     */
    public void insertOidriverPhones(String accountId, List<DriverPhone> phones, boolean replace) {
        for (DriverPhone phone : phones) {
            ContentValues values = driverPhoneValues(accountId, phone);
            insertOidriverPhone(values, replace);
        }
    }

    /**
     * The table is cleared before the null check, so passing null leaves it empty.
     */
    public void insertUsageMileageLogs(List<UsageMileageLog> logs, boolean replace) {
        deleteUsageMileageLogs();

        if (logs == null) {
            return;
        }

        for (UsageMileageLog log : logs) {
            ContentValues values = usageMileageLogValues(log);
            insert("usage_mileage_log", values, replace);
        }
    }

    /**
     * count(*) always yields exactly one row, so moveToFirst fails only when there is no cursor; a
     * count of 2 returns true just as 1 does.
     */
    public boolean isExistExchange(String exchangeId) {
        Cursor c = select("select count(*) from exchange where exchange_id = " + quote(exchangeId));

        try {
            if (c != null && c.moveToFirst()) {
                return (c.getInt(0) > 0 ? true : false);
            }
        } finally {
            closeCursor(c);
        }

        return false;
    }

    /**
     * insertOidriverCallLog calls this to choose between insert and update.
     */
    public boolean isExistOidriverCallLog(String callLogId) {
        String sql = "select count(*) from oidriver_call_log where oidriver_call_log_id = " + quote(callLogId) + " ";
        Cursor c = select(sql);

        try {
            if (c != null && c.moveToFirst()) {
                return (c.getInt(0) > 0 ? true : false);
            }
        } finally {
            closeCursor(c);
        }

        return false;
    }

    public boolean isExistOidriverCaller(String callerId) {
        String sql = "select count(*) from oidriver_caller where oidriver_caller_id = " + quote(callerId) + " ";
        Cursor c = select(sql);

        try {
            if (c != null && c.moveToFirst()) {
                return (c.getInt(0) > 0 ? true : false);
            }
        } finally {
            closeCursor(c);
        }

        return false;
    }

    /**
     * Returns false both when the account has no row and when enabled is stored as false.
     */
    public boolean isOidriverEnabled(String userId) {
        String sql = " select enabled from oidriver where account_id = " + quote(userId) + " ";

        Cursor c = select(sql);

        try {
            if ((c != null) && c.getCount() > 0 && c.moveToFirst()) {
                return getIntToBool(getInt(c, "enabled"));
            }
        } finally {
            closeCursor(c);
        }

        return false;
    }

    /**
     * Removes exchange_id from the caller's own values object before updating; true means at least
     * one row changed.
     */
    public boolean updateExchange(ContentValues values, String exchangeId) {
        values.remove("exchange_id");
        return (update("exchange", values, " exchange_id = ? ", new String[] { exchangeId }) > 0);
    }

    /**
     * Like updateExchange, this removes the key from the passed values, so the caller's object is
     * changed too.
     */
    public boolean updateOidriverCaller(String callerId, ContentValues values) {
        values.remove("oidriver_caller_id");
        return (update("oidriver_caller", values, "oidriver_caller_id = ?", new String[]{ callerId }) > 0);
    }

    /**
     * Stores the mileage as text, for example 1200 as "1200"; a null mileage stores "", which
     * getOidriverMileage and readOidriver read back as 0. The readers parse with Integer.parseInt,
     * so a stored value reads back only if it is a whole number.
     */
    public boolean updateOidriverMileage(String userId, Number mileage) {
        ContentValues values = new ContentValues();

        values.put("mileage", (mileage != null) ? mileage.toString() : "");

        return (update("oidriver", values, " account_id = ? ", new String[] { userId }) > 0);
    }
}
