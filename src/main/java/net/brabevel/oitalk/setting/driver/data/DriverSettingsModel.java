/*
 * Holds the state behind the driver settings screen: the caller record (name and start location),
 * a working employee copy and the selected area, loaded from DBManager and saved or refreshed
 * through ApiClient. init reads the "tag" and "enabled" extras; when not enabled it builds a
 * default caller and runs an area lookup with no number, otherwise it loads caller and area from
 * the database and then refreshes them from the server. apply sends the current values with
 * putOidriver and, unless the result code is negative, reloads the drivers before reporting. Every
 * outcome reaches the screen through the DriverSettingsContract listener, and uninit drops all
 * references, after which calls that touch localNames or context would hit null.
 */
package net.brabevel.oitalk.setting.driver.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Employee;
import net.brabevel.oitalk.api.model.OidriverArea;
import net.brabevel.oitalk.api.model.OidriverCaller;
import net.brabevel.oitalk.api.model.POI;
import net.brabevel.oitalk.api.model.Start;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.setting.driver.presenter.DriverSettingsContract;

public class DriverSettingsModel {
    /**
     * Screen tag from the Intent; init falls back to "settings", which is what isSettings tests
     * for.
     */
    private String tag = null;
    private Context context = null;

    /**
     * Chosen from the Intent in init to decide between starting from defaults or from stored data.
     */
    private boolean enabled = false;

    private OidriverCaller caller = null;

    /**
     * Working copy edited by the screen, kept apart from caller.employee so isApplyEnabled can
     * compare the edit against the stored value.
     */
    private Employee employee = null;
    private OidriverArea area = null;

    /**
     * Area labels for the picker; init puts the "none" label at index 0, which getSelIdx returns
     * when nothing matches.
     */
    private List<String> localNames = new ArrayList<>();

    /**
     * Only stored and returned for the caller; stays -1 until setProgressId is called.
     */
    private int progressId = -1;

    private DriverSettingsContract.OnDriverSettingsListener listener = null;

    public DriverSettingsModel(Context context, DriverSettingsContract.OnDriverSettingsListener onDriverSettingsListener) {
        this.context = context;
        this.listener = onDriverSettingsListener;
    }

    private void addNoneLocalName() {
        this.localNames.add(this.context.getString(R.string.label_none));
    }

    /**
     * Fills in an empty employee and a start with an empty POI so later field writes do not meet
     * null; the caller name comes from the signed-in account.
     */
    private OidriverCaller createDefaultCaller() {
        OidriverCaller oidriverCaller = new OidriverCaller();
        Employee employee = new Employee();
        Start start = new Start();
        start.poi = new POI();
        oidriverCaller.employee = employee;
        oidriverCaller.start = start;
        oidriverCaller.name = MyAccount.getInstance().getName();
        return oidriverCaller;
    }

    /**
     * 코드 형식이면 그대로, 아니면 '-' 를 제거하고 E164 번호로 변환한다.
     */
    private String normalizePhoneNumber(String numberOrCode) {
        // An empty or null input gives null. A valid code keeps its original form with dashes,
        // e.g. "12-34" strips to "1234", passes as a 4-digit code and is returned as "12-34";
        // anything else is stripped and converted to E164.
        if (TextUtils.isEmpty(numberOrCode)) {
            return null;
        }

        return isValidPhoneOrCode(numberOrCode.replace("-", "")) ? numberOrCode : getPhoneNumberE164(numberOrCode.replace("-", ""));
    }

    private void clearPhoneOrCode() {
        if(this.employee == null){
            return;
        }
        this.employee.phone_or_code = "";
    }

    /**
     * Valid when at least 4 characters and containing a non-digit, or when all digits with length
     * 4, 5, 6 or 12. For example "123456" is a code, while the 7-digit "1234567" fails and is
     * treated as a phone number.
     */
    private boolean isValidPhoneOrCode(String phoneOrCode) {
        if (TextUtils.isEmpty(phoneOrCode)) {
            return false;
        }

        int len = phoneOrCode.length();

        return ((len >= 4) && (!phoneOrCode.matches("^[0-9]*$"))) || (((len == 4) || (len == 5) || (len == 6) || (len == 12)) && (phoneOrCode.matches("^[0-9]*$")));
    }

    private void onApplyResult(int resultCode, Object result) {
        // Only a result code of -1 with a non-null result carries a code, read from result as an
        // Integer; any other pair gives 0. For example (-1, -3) reports -3 at once, while (0,
        // anything) becomes 0.
        final int resultCodeCopy = resultCode == -1 && result != null ? (Integer) result : 0;
        // A negative code is reported straight away, with no reload.
        if (resultCodeCopy < 0) {
            if (this.listener != null) {
                this.listener.onApplyDone(resultCodeCopy);
            }
            return;
        }

        // Defers the report until getOidrivers has reloaded caller and area, so the listener sees
        // the saved state.
        Callbacks.Callback0 callback0 = new Callbacks.Callback0() {
            @Override
            public void onDone() {
                if (listener != null) {
                    listener.onApplyDone(resultCodeCopy);
                }
            }
        };

        getOidrivers(callback0);
    }

    /**
     * Ignores resultCode and result and always rereads caller and area from DBManager, so even
     * after a failed request the model shows what the database holds. Exactly one of callback or
     * onSyncDone fires: the apply path passes a callback, init passes null.
     */
    private void onOidriversLoaded(Callbacks.Callback0 callback, int resultCode, Object result) {
        setOidriverCaller(DBManager.getInstance().getOidriverCaller());
        setOidriverArea(DBManager.getInstance().getOidriverArea());
        if (this.caller != null && this.caller.employee != null) {
            applyEmployeeCopy(this.caller.employee);
        }

        if (callback != null) {
            callback.onDone();
            return;
        }

        if (this.listener != null) {
            this.listener.onSyncDone();
        }
    }

    /**
     * Clones the stored employee so edits never change caller.employee; with a null target it
     * starts from a fresh Employee. If cloning fails, the previous employee is kept unchanged.
     */
    private void applyEmployeeCopy(Employee target) {
        if (target == null) {
            if (this.employee != null) {
                this.employee = null;
            }
            this.employee = new Employee();
            clearPhoneOrCode();
            return;
        }

        try {
            this.employee = target.clone();
            // phone_or_code에 번호 저장 안함. 코드만 저장.
            clearPhoneOrCode();
            this.employee.phone_or_code = this.employee.view_code;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private void setEmployeeMobile(String strQuery, String strE164, String strName) {
        if (this.employee == null) {
            return;
        }
        this.employee.mobi_phone = strQuery;
        this.employee.mobi_e164 = strE164;
        this.employee.name = strName;
    }

    /**
     * An empty name is sent as null and a missing caller sends a null start; option is passed
     * through unchanged. The reply goes to onApplyResult.
     */
    public void apply(Boolean option) {
        // May be null, "" or a value; see getPhoneE164OrCode for when each occurs.
        String phoneE164OrCode = getPhoneE164OrCode();
        String name = !TextUtils.isEmpty(getName()) ? getName() : null;
        Start start = this.caller != null ? this.caller.start : null;

        ApiClient apiClient = ApiClient.getInstance();
        String accountId = App.getAccountId();
        boolean isEnabled = isEnabled();
        apiClient.putOidriver(accountId, isEnabled, phoneE164OrCode, name, option, start, (resultCode, result) -> {
            onApplyResult(resultCode, result);
        });
    }

    /**
     * After this getMap returns null and apply sends no start.
     */
    public void deleteStart() {
        if (this.caller == null || this.caller.start == null) {
            return;
        }
        this.caller.start = null;
    }

    public String getAddress() {
        return this.caller != null ? this.caller.getAddress() : "";
    }

    /**
     * Prefers view_name, then name, and falls back to "" so the view never gets null.
     */
    public String getEmployeeName() {
        if (this.employee == null) {
            return "";
        }
        if (!TextUtils.isEmpty(this.employee.view_name)) {
            return this.employee.view_name;
        }
        return !TextUtils.isEmpty(this.employee.name) ? this.employee.name : "";
    }

    /**
     * Prefers the code; otherwise formats mobi_phone through PhoneNumberUtils, or returns "" when
     * neither is set.
     */
    public String getEmployeePhoneNumOrCode() {
        if (this.employee == null) {
            return "";
        }

        if (!TextUtils.isEmpty(this.employee.view_code)) {
            return this.employee.view_code;
        }
        return !TextUtils.isEmpty(this.employee.mobi_phone) ? PhoneNumberUtils.getFormatPhoneNumber(this.context, this.employee.mobi_phone, "") : "";
    }

    public String getLocalName() {
        return this.area != null ? this.area.name : "";
    }

    public List<String> getLocalNames() {
        return this.localNames;
    }

    /**
     * Returns null when there is no start or its center is empty; otherwise a new _Map with center
     * and address copied from the start.
     */
    public _Map getMap() {
        if (this.caller == null || this.caller.start == null || TextUtils.isEmpty(this.caller.start.center)) {
            return null;
        }

        _Map map = new _Map();
        map.center = this.caller.start.center;
        map.address = this.caller.start.address;
        return map;
    }

    public String getName() {
        return this.caller != null ? this.caller.name : "";
    }

    /**
     * Looks up the employee and areas for a number or code and reports found, an error code and
     * isInit to the listener. On a failed call the employee's code, name and phone_or_code are
     * cleared and the code from result, if any, is reported. On success the area is replaced even
     * when view_code is empty, so it may become null.
     */
    public void getOidriverAreasByPhone(String numberOrCode, boolean isInit) {
        String normalizePhoneNumber = normalizePhoneNumber(numberOrCode);
        ApiClient.getInstance().getEmployeeAndOidriverAreas(normalizePhoneNumber, new Callbacks.Callback3() {
            public void onDone(int resultCode, Object result, Object extra) {
                // Default code reported when nothing below replaces it.
                int errorCode = -4906;
                boolean found = false;
                Api.EmployeeAndOidriverAreasInfo.Data data = null;

                if (resultCode != 0) {
                    if (result != null) {
                        errorCode = (Integer) result;
                    }
                    setEmployeeCodeAndName(null, null);
                    clearPhoneOrCode();
                } else {
                    if (result != null) {
                        data = (Api.EmployeeAndOidriverAreasInfo.Data) result;
                    }
                    if (data != null) {
                        found = !TextUtils.isEmpty(data.view_code);
                        setEmployeeCodeAndName(data.view_code,
                                data.view_name);
                        setOidriverArea(data.oidriver_area);
                    }
                    if (data == null || TextUtils.isEmpty(data.view_code)) {
                        clearPhoneOrCode();
                        // An empty match on the init lookup (null query) is not an error, while an
                        // empty match for a typed number keeps the default code.
                        if (numberOrCode == null) {
                            errorCode = 0;
                        }
                    } else {
                        errorCode = 0;
                    }
                }

                if (listener != null) {
                    listener.onGetEmployeePhoneNumberDone(found, errorCode, isInit);
                }
            }
        });
    }

    public void getOidrivers(Callbacks.Callback0 callback) {
        ApiClient.getInstance().getOidrivers((resultCode, result) -> {
            onOidriversLoaded(callback, resultCode, result);
        });
    }

    /**
     * Applies the same code-or-E164 rule as normalizePhoneNumber to phone_or_code. When
     * phone_or_code is empty it returns null only if both it and view_code are null, for example
     * after setEmployeePhoneNumberOrCode(""); after clearPhoneOrCode it returns "".
     */
    public String getPhoneE164OrCode() {
        String phoneNumberE164;
        if (this.employee == null) {
            return "";
        }
        if (!TextUtils.isEmpty(this.employee.phone_or_code)) {
            if (isValidPhoneOrCode(this.employee.phone_or_code.replace("-", ""))) {
                phoneNumberE164 = this.employee.phone_or_code;
            } else {
                phoneNumberE164 = getPhoneNumberE164(this.employee.phone_or_code.replace("-", ""));
            }
            return phoneNumberE164;
        }
        return (this.employee.view_code == null && this.employee.phone_or_code == null) ? null : "";
    }

    public String getPhoneNumberE164(String number) {
        // Null stays null and "" stays ""; any other number is converted using the SIM's region
        // code.
        return number != null ? TextUtils.isEmpty(number) ? number : DeviceUtil.getPhoneNumberE164(number, DeviceUtil.getSimRegionCode(this.context)) : null;
    }

    public int getProgressId() {
        return this.progressId;
    }

    /**
     * Linear search by name against the current area; 0, the "none" entry, when nothing matches.
     */
    public int getSelIdx() {
        for (int i = 0; i < this.localNames.size(); i++) {
            if (getLocalName().equals(this.localNames.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The employee must exist before clearPhoneOrCode and applyEmployeeCopy run. onInitDone fires
     * before the server call so the screen can show local data first.
     */
    public void init(Intent intent) {
        this.tag = intent.getStringExtra("tag");
        if (this.tag == null || this.tag.isEmpty()) {
            this.tag = "settings";
        }
        this.enabled = intent.getBooleanExtra("enabled", false);
        addNoneLocalName();
        this.employee = new Employee();
        clearPhoneOrCode();
        // A driver that is not enabled has no stored caller, so a default one is built.
        if (!enabled) {
            setOidriverCaller(createDefaultCaller());
        } else {
            setOidriverCaller(DBManager.getInstance().getOidriverCaller());
            setOidriverArea(DBManager.getInstance().getOidriverArea());
            if(this.caller != null && this.caller.employee != null){
                applyEmployeeCopy(this.caller.employee);
            }
        }
        if (this.listener != null) {
            this.listener.onInitDone();
        }
        if (!enabled) {
            // A null query with isInit set; in the callback an empty result then counts as
            // success.
            getOidriverAreasByPhone(null, true);
        } else {
            // Null callback, so onOidriversLoaded ends with onSyncDone.
            getOidrivers(null);
        }
    }

    /**
     * Returns true when there is nothing to compare. Otherwise it takes the edited value
     * (phone_or_code if set, else view_code) and allows apply only when isEqualsViewCode reports a
     * difference and the length is 0 or at least 4. For example, with stored "1234", typing "12"
     * gives false and "12345" gives true.
     */
    public boolean isApplyEnabled() {
        if (this.caller == null || this.caller.employee == null || this.employee == null) {
            return true;
        }
        if (!Utils.isEmpty(this.employee.phone_or_code)) {
            boolean changed = !this.caller.employee.isEqualsViewCode(this.employee.phone_or_code);
            int len = this.employee.phone_or_code != null ? this.employee.phone_or_code.length() : 0;
            return changed && (len <= 0 || len >= 4);
        }
        boolean changed2 = !this.caller.employee.isEqualsViewCode(this.employee.view_code);
        int len2 = this.employee.view_code != null ? this.employee.view_code.length() : 0;
        return changed2 && (len2 <= 0 || len2 >= 4);
    }

    public boolean isEmptyPhoneOrCode() {
        return this.employee == null || TextUtils.isEmpty(this.employee.phone_or_code);
    }

    public boolean isEmptyStart() {
        return TextUtils.isEmpty(getAddress());
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isSettings() {
        return "settings".equals(this.tag);
    }

    public void setEmployeeCodeAndName(String view_code, String view_name) {
        if (this.employee == null) {
            return;
        }
        this.employee.view_code = view_code;
        this.employee.view_name = view_name;
    }

    /**
     * Empty input becomes null. Both fields are set so getEmployeePhoneNumOrCode shows the typed
     * value and isApplyEnabled compares it.
     */
    public void setEmployeePhoneNumberOrCode(String phoneOrCode) {
        if (this.employee == null) {
            return;
        }
        if (TextUtils.isEmpty(phoneOrCode)) {
            phoneOrCode = null;
        }
        this.employee.phone_or_code = phoneOrCode;
        this.employee.view_code = this.employee.phone_or_code;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setName(String name) {
        if (this.caller != null) {
            this.caller.name = name;
        }
    }

    public void setOidriverArea(OidriverArea oidriverArea) {
        if (this.area != null) {
            this.area = null;
        }
        this.area = oidriverArea;
    }

    public void setOidriverCaller(OidriverCaller oidriverCaller) {
        if (this.caller != null) {
            this.caller = null;
        }
        this.caller = oidriverCaller;
    }

    public void setProgressId(int progressId) {
        this.progressId = progressId;
    }

    /**
     * Creates the start on first use; does nothing while there is no caller.
     */
    public void setStart(String center, String address, POI poi) {
        if (this.caller != null) {
            if (this.caller.start == null) {
                this.caller.start = new Start();
            }
            this.caller.start.center = center;
            this.caller.start.address = address;
            this.caller.start.poi = poi;
        }
    }

    /**
     * Releases everything. The model must be re-created rather than re-initialised, because
     * localNames is now null.
     */
    public void uninit() {
        if (this.localNames != null) {
            this.localNames.clear();
        }
        this.localNames = null;
        this.context = null;
        this.listener = null;
        this.caller = null;
        this.area = null;
        this.employee = null;
    }
}
