/*
 * Holds a driver caller record (employee, start point with POI, nickname), an area, and a separate
 * display employee that stores a looked-up code and name, and sends them to the server through
 * ApiClient. init fills the caller from OidriverDB on the calling thread: the stored record when
 * the account is enabled, otherwise a blank one from createCaller. It then reports onInitDone and,
 * because isEnabled() returns true, refreshes through getOidrivers. That refresh reloads caller
 * and area on a background thread and assigns them on the main thread. apply pushes the current
 * values and, on success, refetches before reporting onApplyDone.
 */
package net.brabevel.oitalk.settings.driver.model;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Employee;
import net.brabevel.oitalk.api.model.OidriverArea;
import net.brabevel.oitalk.api.model.OidriverCaller;
import net.brabevel.oitalk.api.model.POI;
import net.brabevel.oitalk.api.model.Start;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.database.OidriverDB;
import net.brabevel.oitalk.settings.driver.presenter.DriverSettingsContract;

public class DriverSettingsModel extends BaseModel<DriverSettingsContract.OnDriverSettingsListener> {

    /**
     * Set from caller.employee.clone() in setViewEmployee. setEmployeeCodeAndName writes view_code
     * and view_name here, and getViewCode and getViewName read them, so a lookup never writes into
     * caller.employee.
     */
    private Employee viewEmployee;
    private OidriverCaller caller;
    private OidriverArea area;

    /**
     * Starts as "", but setPhoneOrCode stores null for empty input, so after init it is null until
     * a non-empty value is set. getFormattedPhone tells these two cases apart.
     */
    private String phoneOrCode = "";

    private boolean enabled;

    public DriverSettingsModel(Context context) {
        super(context);
    }

    /**
     * Builds a blank caller whose employee, start and start.poi are all non-null, so setEmployee
     * and setStart can write into it right away.
     */
    private OidriverCaller createCaller() {

        OidriverCaller caller = new OidriverCaller();
        Employee employee = new Employee();
        caller.employee = employee;
        Start start = new Start();
        caller.start = start;

        POI poi = new POI();
        start.poi = poi;

        return caller;
    }

    public String getAddress() {

        if (caller == null) return "";
        return caller.getAddress();
    }

    /**
     * Normalises the input with formatPhone, where empty input becomes null, before the server
     * lookup. The reply is handled by onEmployeeByPhoneResult.
     */
    public void getByEmployeePhone(String phone) {

        phone = formatPhone(phone);
        ApiClient.getInstance().getByEmployeePhone(phone, (error, data) -> onEmployeeByPhoneResult(error, data));
    }

    /**
     * Empty input becomes null. Input that passes isValidPhone once its dashes are removed is sent
     * unchanged. Anything else has its dashes removed and is formatted to E.164.
     */
    private String formatPhone(String phone) {

        if (isEmpty(phone)) return null;
        // Example: "010-1234-5678" becomes 11 digits once the dashes go, fails isValidPhone and is
        // sent to E.164 formatting.
        if (isValidPhone(phone.replace("-", ""))) return phone;

        return PhoneNumberUtils.formattedNumberE164(getAppContext(), phone.replace("-", ""));
    }

    private boolean isValidPhone(String phone) {

        if (isEmpty(phone)) return false;

        int length = phone.length();

        // Non-numeric input of 4 or more characters, or a numeric one of 4, 5, 6 or 12 digits, is used as is
        if (length < 4 || phone.matches("^[0-9]*$")) {
            // Example: "1234" passes, "123" fails, and "01012345678" (11 digits) fails, so
            // formatPhone converts it.
            if (length != 4 && length != 5 && length != 6 && length != 12) {
                return false;
            }
            if (!phone.matches("^[0-9]*$")) return false;
        }
        return true;
    }

    /**
     * Success with a non-empty view_code reports onByEmployeePhoneDone. Success with no data or an
     * empty code still stores code, name and area, then clears phoneOrCode and reports -4906. A
     * failure takes the integer in data as the code, or -4906 without data, and clears the view
     * fields and phoneOrCode.
     */
    private void onEmployeeByPhoneResult(int error, Object data) {

        int error_code = -4906;
        Api.EmployeeAndOidriverAreasInfo.Data ret = null;
        if (error == 0) {
            ret = data != null ? (Api.EmployeeAndOidriverAreasInfo.Data)data : null;
            if (ret != null) {
                setEmployeeCodeAndName(ret.view_code, ret.view_name);
                setArea(ret.oidriver_area);
            }
            if (ret != null && !isEmpty(ret.view_code)) {
                if (getListener() != null) getListener().onByEmployeePhoneDone();
                return;
            }
            setPhoneOrCode("");

        } else {
            error_code = data != null ? (int)data : error_code;

            setEmployeeCodeAndName(null, null);
            setPhoneOrCode("");
        }

        if (getListener() != null) getListener().onError(error_code);
    }

    /**
     * Sends the account id, isEnabled(), the phone from getFormattedPhone, the nickname (null when
     * blank), isOnline and caller.start. caller.start is null when there is no caller or after
     * removeStart.
     */
    public void apply(Boolean isOnline) {

        String e164Phone = getFormattedPhone();
        String name = !isEmpty(getNickName()) ? getNickName() : null;


        Start start = caller != null ? caller.start : null;

        ApiClient.getInstance().putOidriver(MyAccount.getInstance().getId(), isEnabled(), e164Phone, name, isOnline, start,
            (error, data) -> onApplyResult(error, data));
    }

    /**
     * Returns phoneOrCode unchanged when it passes isValidPhone after dash removal, and its E.164
     * form otherwise. When phoneOrCode is empty, it returns null only if a view code exists and
     * phoneOrCode is null, and "" in every other empty case.
     */
    private String getFormattedPhone() {

        String e164Phone = "";

        if (!isEmpty(phoneOrCode)) {

            if (isValidPhone(phoneOrCode.replace("-", ""))) {
                e164Phone = phoneOrCode;

            } else {
                if (phoneOrCode != null) {
                    e164Phone = PhoneNumberUtils.formattedNumberE164(getAppContext(), phoneOrCode);
                }
            }

        } else {
            if (!isEmpty(getViewCode())) {
                if (phoneOrCode == null) {
                    e164Phone = null;
                }
            }
        }

        return e164Phone;
    }

    /**
     * Only error == -1 counts as a failure here, with the code taken from data or -100030. Any
     * other value refetches through getOidrivers and then reports onApplyDone, whether or not that
     * fetch succeeded.
     */
    private void onApplyResult(int error, Object data) {

        if (error == -1) {
            int error_code = data != null ? (int)data : -100030;
            if (getListener() != null) getListener().onError(error_code);
            return;
        }

        getOidrivers(() -> notifyApplyDone());
    }

    private void notifyApplyDone() {

        if (getListener() != null) getListener().onApplyDone(isEnabled());
    }

    public boolean isEnabled() {

        return true;
    }

    public void setEnabled(boolean enabled) {

        this.enabled = enabled;
    }

    /**
     * True when getAddress yields an empty value, which includes the case with no caller.
     */
    public boolean isEmptyStart() {

        return Utils.isEmpty(getAddress());
    }

    /**
     * With the start cleared, apply sends null for it. setStart builds a new one later.
     */
    public void removeStart() {

        if (caller != null) {
            caller.start = null;
        }
    }

    /**
     * Reads the center, address and poi extras from the intent. A poi extra of another type is
     * stored as null. Nothing is stored without a caller, and a start removed by removeStart is
     * recreated.
     */
    public void setStart(Intent intent) {

        String center = getIntentStr(intent, "center");
        String address = getIntentStr(intent, "address");
        Serializable poi = intent.getSerializableExtra("poi");

        if (!(poi instanceof POI)) {
            poi = null;
        }

        if (caller != null) {
            if (caller.start == null) caller.start = new Start();
            caller.start.center = center;
            caller.start.address = address;
            caller.start.poi = (POI)poi;
        }
    }

    /**
     * Empty input is stored as null rather than "". getFormattedPhone relies on this to choose
     * null over "".
     */
    public void setPhoneOrCode(String phoneOrCode) {
        this.phoneOrCode = isEmpty(phoneOrCode) ? null : phoneOrCode;
    }

    /**
     * Returns null unless a start with a non-empty center exists, so null means there is no map
     * position.
     */
    public _Map getMap() {

        if (caller == null || caller.start == null || isEmpty(caller.start.center)) return null;

        _Map map = new _Map();
        map.center = caller.start.center;
        map.address = caller.start.address;

        return map;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        setPhoneOrCode("");

        // loadCaller reads the database on this thread and calls back at once, so caller and
        // viewEmployee are set before onInitDone fires.
        loadCaller(() -> finishInit());
    }

    private void finishInit() {

        if (getListener() != null) getListener().onInitDone();

        if (!isEnabled()) {
            getByEmployeePhone(null);

        } else {
            getOidrivers(() -> notifySyncDone());
        }
    }

    private void notifySyncDone() {

        if (getListener() != null) getListener().onSyncDone();
    }

    @Override
    public void uninit() {

        super.uninit();
    }

    /**
     * The callback always runs. On success it runs after the database reload, on the main thread.
     * On failure it runs directly inside the ApiClient callback.
     */
    public void getOidrivers(Callbacks.Callback0 callback) {

        ApiClient.getInstance().getOidrivers((error, data) ->
            onOidriversResult(callback, error, data));
    }

    private void onOidriversResult(Callbacks.Callback0 callback, int error, Object data) {

        if (error == 0) {
            executeBackgroundThread(() -> loadFromDatabase(callback));
            return;
        }

        if (callback != null) callback.onDone();
    }

    /**
     * Runs on a background thread for the database reads. The fields are assigned and the callback
     * run only on the main thread.
     */
    private void loadFromDatabase(Callbacks.Callback0 callback) {
        OidriverCaller loadedCaller = OidriverDB.getInstance().getOidriverCaller();
        OidriverArea loadedArea = OidriverDB.getInstance().getOidriverArea();
        executeMainThread(() -> {
            setCaller(loadedCaller);
            setArea(loadedArea);
            runCallback(callback);
        });
    }

    private static void runCallback(Callbacks.Callback0 callback) {
        if (callback != null) {
            callback.onDone();
        }
    }


    /**
     * Caches the stored enabled flag. When enabled, caller and area come from the database.
     * Otherwise a blank caller is built and area keeps its current value.
     */
    private void loadCaller(Callbacks.Callback0 callback) {

        enabled = OidriverDB.getInstance().isOidriverEnabled(MyAccount.getInstance().getId());

        if (enabled) {
            setCaller(OidriverDB.getInstance().getOidriverCaller());
            setArea(OidriverDB.getInstance().getOidriverArea());

        } else {
            setCaller(createCaller());
        }

        if (callback != null) callback.onDone();
    }

    /**
     * A caller with an employee resets viewEmployee and phoneOrCode through setViewEmployee. A
     * null caller, or one without an employee, leaves both untouched.
     */
    private void setCaller(OidriverCaller caller) {
        if (this.caller != null) {
            this.caller = null;
        }
        this.caller = caller;
        if (caller != null && caller.employee != null) {
            setViewEmployee(caller.employee);
        }
    }

    private void setArea(OidriverArea area) {
        if (this.area != null) {
            this.area = null;
        }
        this.area = area;
    }

    /**
     * Writes only into caller.employee, not viewEmployee, and does nothing when the caller or its
     * employee is null.
     */
    public void setEmployee(String employeePhoneNumber, String employeePhoneNumberE164, String employeeName) {
        if (caller == null || caller.employee == null) return;
        Employee employee = caller.employee;
        employee.employee_mobi_phone = employeePhoneNumber;
        employee.employee_mobi_e164 = employeePhoneNumberE164;
        employee.employee_name = employeeName;
    }

    public String getEmployeePhoneNumber() {

        return caller != null && caller.employee != null && caller.employee.employee_mobi_phone != null ? caller.employee.employee_mobi_phone : "";
    }

    /**
     * Passes "" when no employee phone is set.
     */
    public String getEmployeeNationalPhoneNumber() {

        String employeePhone = getEmployeePhoneNumber();
        return PhoneNumberUtils.formattedNationalPhoneNumber(employeePhone);
    }

    public String getEmployeeName() {

        return caller != null && caller.employee != null && caller.employee.employee_name != null ? caller.employee.employee_name : "";
    }

    public String getNickName() {

        return caller != null && caller.name != null ? caller.name : "";
    }

    public void setNickName(String nickName) {

        if (caller == null) return;
        caller.name = nickName;
    }

    /**
     * Reads viewEmployee, which can differ from caller.employee after a lookup. Returns "" for a
     * null employee or an empty code.
     */
    public String getViewCode() {
        return viewEmployee == null ? "" : !isEmpty(viewEmployee.view_code) ? viewEmployee.view_code: "";
    }

    public String getViewName() {
        return viewEmployee == null ? "" : !isEmpty(viewEmployee.view_name) ? viewEmployee.view_name: "";
    }

    /**
     * Clears phoneOrCode first. It then stores a clone of the employee, or a new Employee for
     * null. If clone throws, the stack trace is printed and the previous viewEmployee stays.
     */
    private void setViewEmployee(Employee employee) {
        setPhoneOrCode("");
        if (employee == null) {
            if (viewEmployee != null) viewEmployee = null;
            viewEmployee = new Employee();
            return;
        }

        try {
            viewEmployee = employee.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no effect while viewEmployee is null. Null arguments clear the code and name.
     */
    public void setEmployeeCodeAndName(String code, String name) {
        if (viewEmployee == null) return;
        viewEmployee.view_code = code;
        viewEmployee.view_name = name;
    }
}
