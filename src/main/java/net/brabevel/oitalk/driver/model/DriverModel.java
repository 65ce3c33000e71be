/*
 * Holds the driver screen's state for the signed-in account. It loads the driver record, area,
 * last start and caller from OidriverDB, and builds the fixed menu items and one mileage section.
 * It tracks the start location picked for the next request, set from the driver's default address,
 * the stored recent start, or a map result. apply and requestOidriver call ApiClient and report
 * back through the listener. init or restoreInstanceState must run before getSections, which
 * relies on the section they build.
 */
package net.brabevel.oitalk.driver.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.DriverPhone;
import net.brabevel.oitalk.api.model.Oidriver;
import net.brabevel.oitalk.api.model.OidriverArea;
import net.brabevel.oitalk.api.model.OidriverCaller;
import net.brabevel.oitalk.api.model.POI;
import net.brabevel.oitalk.api.model.Start;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.database.OidriverDB;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.driver.DriverItem;
import net.brabevel.oitalk.driver.presenter.DriverContract;

public class DriverModel extends BaseModel<DriverContract.OnDriverListener> {

    /**
     * Tags that tell which address choice an LBItem stands for.
     */
    public enum _ID {
        DEFAULT_ADDR,
        RECENTLY_ADDR,
        SELECT_FROM_MAP
    }

    private Oidriver oidriver;
    private OidriverArea area;
    /**
     * Start location chosen for the next request; requestOidriver sends it, and the bundle keeps
     * it under "start".
     */
    private Start startLocation;
    /**
     * Recent start as cached when loaded or set here; getRecentlyStart reads the database fresh
     * instead.
     */
    private Start lastStart;
    private OidriverCaller caller;
    private List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
    private List<DriverItem> driverItems = new ArrayList<>();

    public DriverModel(Context context) {
        super(context);
    }

    private String getAreaName() {
        // Null, rather than an empty name, is what requestOidriver sends when no area is known.
        return area == null || isEmpty(area.name) ? null : area.name;
    }

    private Start copyOidriverStart() {
        try {
            // Cloned so that later edits to the start location do not change the driver record.
            // Null when there is no driver or cloning fails.
            return oidriver != null ? oidriver.start.clone() : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String getRecentlyShortAddress() {
        Start start = getRecentlyStart();
        return start != null ? start.getShortAddress() : "";
    }

    private void buildDriverItems() {
        if (driverItems == null) return;

        // Rebuilt from scratch with three entries in a fixed order: call log, mileage,
        // recommended.
        driverItems.clear();
        driverItems.add(new DriverItem(R.string.label_driver_call_log, DriverItem._ID.DRIVER_CALL_LOG));
        driverItems.add(new DriverItem(R.string.label_my_mileage, DriverItem._ID.USAGE_MILEAGE_LOG));
        driverItems.add(new DriverItem(R.string.label_recommended_person, DriverItem._ID.RECOMMENTED));
    }

    private void buildSections() {
        if (sections == null) return;

        sections.clear();
        // Single placeholder section whose label is filled with the mileage by getSections.
        sections.add(new SectionedRecyclerViewAdapter.Section("",0, false));
    }

    private void handleApplyResult(int statusCode, Object vo) {
        if (getListener() == null) return;

        // Only a -1 status with a value reads the value as an int code; everything else becomes 0.
        // For example, (-1, -5) calls onError(-5), while (-1, null) or (-1, 3) ends in
        // onApplyDone. The value must be an Integer for the cast to succeed.
        int code = statusCode == -1 && vo != null ? (int)vo : 0;
        if (code < 0) {
            getListener().onError(code);
        } else {
            getListener().onApplyDone();
        }
    }

    private void handleRequestResult(int statusCode, Object vo) {
        if (statusCode == -1) {
            // Falls back to -100030 when the failure carries no value.
            if (getListener() != null) getListener().onError(vo != null ? (int)vo : -100030);
        } else {
            if (getListener() != null) getListener().onOidriverRequestDone(getDefaultDriverPhone());
        }
    }

    private void saveStart(String center, String address, POI poi) {
        if (startLocation == null) {
            startLocation = new Start();
        }

        startLocation.center = center;
        startLocation.address = address;

        try {
            // The POI is cloned so the caller's object is not shared. If cloning throws, the
            // previous poi is kept, because the assignment never runs.
            startLocation.poi = poi != null ? poi.clone() : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // The chosen start is also written as the account's last start, so a map pick becomes the
        // recent address.
        OidriverDB.getInstance().insertOidriverLastStart(MyAccount.getInstance().getId(), startLocation);
    }

    private void loadFromDB() {
        Debug.beginTimeTracking("++++ DriverModel loadFromDB");
        // All four reads use the current account or global driver tables; the block is timed for
        // debugging.
        oidriver = OidriverDB.getInstance().getOidriver(MyAccount.getInstance().getId());
        area = OidriverDB.getInstance().getOidriverArea();
        lastStart = OidriverDB.getInstance().getOidriverLastStart(MyAccount.getInstance().getId());
        caller = OidriverDB.getInstance().getOidriverCaller();
        Debug.endTimeTracking("++++ DriverModel loadFromDB");
    }

    public void apply(Boolean enabled) {
        // Only the enabled flag is sent; the other fields are passed as false or null.
        ApiClient.getInstance().putOidriver(App.getAccountId(), false, null, null, enabled, null,
                (statusCode, vo) -> handleApplyResult(statusCode, vo));
    }

    public String getAddress() {
        return oidriver != null ? oidriver.getAddress() : "";
    }

    /**
     * Builds the address choices. The default entry appears only when the driver has an address,
     * and the recent entry only when a stored last start has a short address. The map entry is
     * always present. The array needs at least three entries.
     */
    public List<LBItem> getAddressSelectionItems() {
        List<LBItem> items = new ArrayList<>();
        String[] array = getAppContext().getResources().getStringArray(R.array.label_address_selection_items);
        StringBuilder builder = new StringBuilder();

        if (array != null) {
            String addr = getAddress();
            if (!isEmpty(addr)) {
                builder.append(array[0]);
                builder.append(" : ");
                builder.append(getShortAddr());

                items.add(new LBItem(builder.toString(), _ID.DEFAULT_ADDR));
            }

            addr = getRecentlyShortAddress();
            if (!isEmpty(addr)) {
                builder.setLength(0);
                builder.append(array[1]);
                builder.append(" : ");
                builder.append(addr);

                items.add(new LBItem(builder.toString(), _ID.RECENTLY_ADDR));
            }

            builder.setLength(0);
            builder.append(array[2]);

            items.add(new LBItem(builder.toString(), _ID.SELECT_FROM_MAP));
        }

        return items;
    }

    public String getDefaultDriverPhone() {
        // Returns the first phone flagged is_default, formatted as a national number for the SIM's
        // region; without such a phone the result is "".
        if (oidriver != null && oidriver.driver_phone != null && !oidriver.driver_phone.isEmpty()) {
            for (DriverPhone p : oidriver.driver_phone) {
                if (p.is_default) {
                    return PhoneNumberUtils.formattedNationalPhoneNumber(p.e164, DeviceUtil.getSimRegionCode(getAppContext()));
                }
            }
        }

        return "";
    }

    public List<DriverItem> getItems() { return driverItems; }

    public String getLastAddress() {
        return lastStart != null ? lastStart.getAddress() : "";
    }

    public String getLastShortAddr() {
        return lastStart != null && lastStart.poi != null ? lastStart.poi.getShortAddr() : "";
    }

    public Start getLastStart() { return lastStart; }

    public String getMileage() {
        // Read from the database on each call, so it reflects the latest stored mileage.
        return Utils.getDecimalFormat(OidriverDB.getInstance().getOidriverMileage(MyAccount.getInstance().getId()));
    }

    public String getRecentlyAddress() {
        Start start = getRecentlyStart();
        return start != null ? start.getAddress() : "";
    }

    public Start getRecentlyStart() {
        // Fresh database read on each call, so it can differ from lastStart until reload runs.
        return OidriverDB.getInstance().getOidriverLastStart(MyAccount.getInstance().getId());
    }

    public List<SectionedRecyclerViewAdapter.Section> getSections() {
        // Returns a new list holding the same shared section object, relabelled at position 0 with
        // the current mileage. It throws if buildSections has not run yet.
        List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
        SectionedRecyclerViewAdapter.Section section = this.sections.get(0);
        section.setLabel(getMileage());
        section.setPosition(0);

        sections.add(section);

        return sections;
    }

    public _Map getSelectedMap() {
        _Map selected = null;
        // Null unless a start with a center has been chosen.
        if (startLocation != null && !isEmpty(startLocation.center)) {
            selected = new _Map();
            selected.center = startLocation.center;
            selected.address = startLocation.address;
        }

        return selected;
    }

    public String getShortAddr() { return oidriver != null ? oidriver.getShortAddress() : ""; }

    public String getStartAddress() {
        return startLocation != null ? startLocation.getAddress() : "";
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        // Data is loaded before the lists are built, and the listener hears onInitDone only after
        // both.
        loadFromDB();
        buildSections();
        buildDriverItems();

        if (getListener() != null) getListener().onInitDone();
    }

    public boolean isInvalidStart() {
        return startLocation == null || isEmpty(startLocation.center);
    }

    public void reload() {
        loadFromDB();
    }

    public void requestOidriver() {
        ApiClient.getInstance().postOidriverRequest(getAreaName(), startLocation,
                (statusCode, vo) -> handleRequestResult(statusCode, vo));
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);

        // Anything that is not a Start under "start" is ignored, and the current start location is
        // kept.
        Serializable s = savedInstanceState.getSerializable("start");
        if (s instanceof Start) startLocation = (Start)s;

        loadFromDB();
        buildSections();
        buildDriverItems();

        if (getListener() != null) getListener().onInitDone();
    }

    @Override
    public void saveInstanceState(Bundle saveInstanceState) {
        super.saveInstanceState(saveInstanceState);

        // Stored only when set, under the same "start" key that restoreInstanceState reads.
        if (startLocation != null) saveInstanceState.putSerializable("start", startLocation);
    }

    public void saveRecentlyStart() {
        // Copies the driver's default start into the recent start and the database; nothing
        // happens without a driver.
        Start oidriverStart = copyOidriverStart();
        if (oidriverStart == null) return;

        setLastStart(oidriverStart.getCenter(), oidriverStart.getAddress(), oidriverStart.poi);
    }

    public void setDefaultAddress() {
        if (startLocation != null) startLocation = null;

        // Null when there is no driver record, which makes isInvalidStart true.
        startLocation = copyOidriverStart();
    }

    /**
     * Reuses the cached object, clones the POI, and persists the result. If cloning throws, the
     * old poi stays.
     */
    public void setLastStart(String center, String address, POI poi) {
        if (lastStart == null) {
            lastStart = new Start();
        }

        lastStart.center = center;
        lastStart.address = address;

        try {
            lastStart.poi = poi != null ? poi.clone() : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        OidriverDB.getInstance().insertOidriverLastStart(MyAccount.getInstance().getId(), lastStart);
    }

    public void setRecentlyAddress() {
        if (startLocation != null) startLocation = null;

        // Null when no recent start is stored, so isInvalidStart becomes true.
        startLocation = OidriverDB.getInstance().getOidriverLastStart(MyAccount.getInstance().getId());
    }

    public void setStart(Intent intent) {
        // Expects the "center", "address" and "poi" extras; a poi that is not a POI is treated as
        // null.
        String center = getIntentStr(intent, "center");
        String address = getIntentStr(intent, "address");
        POI poi = null;

        Serializable s = intent.getSerializableExtra("poi");
        if (s instanceof POI) poi = (POI) s;

        saveStart(center, address, poi);
    }

    @Override
    public void uninit() {
        // Only these three fields are cleared; the lists, lastStart and caller remain until the
        // next load.
        oidriver = null;
        area = null;
        startLocation = null;

        super.uninit();
    }
}
