/*
 * Shows the driver screen: mileage, default phone, chosen start point and a badge count. It also
 * sends call requests to the server. onStart loads the driver, area, last start and caller from
 * DBManager, loadView wires the widgets, and onResume redraws. A call goes from a button click to
 * the start options or map picker, then to confirmCall and sendCallRequest, and
 * CallRequestCallback handles the reply. Badge syncs are guarded by the syncing flag. Start edits
 * are saved through saveStart and ModifyStartCallback.
 */
package net.brabevel.oitalk.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.telephony.TelephonyManagerHelper;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.DriverPhone;
import net.brabevel.oitalk.api.model.Oidriver;
import net.brabevel.oitalk.api.model.OidriverArea;
import net.brabevel.oitalk.api.model.OidriverCallLog;
import net.brabevel.oitalk.api.model.OidriverCaller;
import net.brabevel.oitalk.api.model.POI;
import net.brabevel.oitalk.api.model.Start;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.customview.CustomSwipeRefreshLayout;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.fragment.BaseFragment;
import net.brabevel.oitalk.map.MapsActivity;
import net.brabevel.oitalk.setting.driver.MileageActivity;

/**
 * Registers itself for phone state through TelephonyManagerHelper, but its three call state
 * handlers take no action.
 */
public class DriverFragment extends BaseFragment
        implements TelephonyManagerHelper.OnPhoneStateListener {

    /**
     * Request code openMapPicker passes to startActivityForResult; onActivityResult handles only
     * this code itself and passes any other to the superclass.
     */
    public static final int REQ_MAP_ATTACH_CODE = 900;

    /**
     * Tags for the start option list items, so a click is dispatched by tag rather than by
     * position, which varies with how many items are shown.
     */
    public enum _ID {
        DEFAULT_ADDR,
        LAST_ADDR,
        SELECT_FROM_MAP,
    }

    /**
     * Driver record from DBManager. Its start is changed in memory by the delete button and
     * setDriverStart, and sent to the server by saveStart.
     */
    private Oidriver oidriver;
    private OidriverArea area;
    /**
     * Most recently used start, persisted per account through insertOidriverLastStart and offered
     * as the "last" option.
     */
    private Start lastStart;
    private OidriverCaller caller;
    private OidriverCallLog callLog;
    /**
     * Start sent with the call request; isStartEmpty tests it before a call may proceed.
     */
    private Start currentStart;

    /**
     * Set by getBadges and cleared by the badge callbacks; while it is true, further getBadges
     * calls return at once.
     */
    private boolean syncing = false;

    private CustomSwipeRefreshLayout swipeRefresh;

    private TextView mileageView;
    private AppCompatSpinner phoneSpinner;
    private TextView startingPointView;
    private TextView phoneNumberView;
    /**
     * Package-visible so the badge runnables can show, fill or hide it.
     */
    TextView badgeView;
    private FrameLayout deleteButton;
    private FrameLayout modifyButton;

    /**
     *  Fragement overide functions
     */

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_driver;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads the cached records for the current account on every start, so later UI steps
        // read local data.
        setOidriver(DBManager.getInstance().getOidriver(App.getAccountId()));
        setArea(DBManager.getInstance().getOidriverArea());
        setLastStart(DBManager.getInstance().getOidriverLastStart(App.getAccountId()));
        setCaller(DBManager.getInstance().getOidriverCaller());

        Debug.trace("+++++ DriverFragment onStart");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws on every resume with no follow-up callback.
        refreshView(null);
    }

    @Override
    public View loadView(View v) {
        // Pull-to-refresh is wired only when the root view is a CustomSwipeRefreshLayout;
        // otherwise swipeRefresh stays null and refreshView skips it.
        if (v instanceof CustomSwipeRefreshLayout) {
            swipeRefresh = (CustomSwipeRefreshLayout) v;

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh re-fetches driver info and redraws whatever the result code.
                    fetchDriverInfo(new Callbacks.Callback2() {
                        @Override
                        public void onDone(int i, Object o) {
                            refreshView(null);
                        }
                    });
                }
            });

            swipeRefresh.setSwipeableChildren(R.id.v_container);
            // Starts disabled, and nothing in this class enables it.
            swipeRefresh.setEnabled(false);
        }

        // Mileage
        LinearLayout mileageContainerView = (LinearLayout) v.findViewById(R.id.v_mileage_container);
        mileageContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getLifecycleActivity(), MileageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        mileageView = (TextView) v.findViewById(R.id.tv_mileage);

        // Select Phone Number
        phoneSpinner = (AppCompatSpinner) v.findViewById(R.id.spinner);
        phoneSpinner.setAdapter(new DriverPhoneNumberSpinnerAdapter(
                v.getContext(), R.layout.base_spinner_dropdown_item,
                R.layout.layout_driver_phone_spinner_item, new ArrayList<String>()));
        phoneSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {}
                    @Override public void onNothingSelected(AdapterView<?> adapterView) {}
                });
        phoneSpinner.setSelection(0);

        // Starting Point
        LinearLayout startingPointContainerView = (LinearLayout) v.findViewById(R.id.v_addr_container);
        startingPointContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartOptions();
            }
        });
        startingPointView = (TextView)v.findViewById(R.id.tv_starting_point);
        deleteButton = (FrameLayout) v.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the start only in memory. It reaches the server when modify runs
                // saveStart, which then sends a null start with the create flag set.
                if (oidriver != null && oidriver.start != null) {
                    oidriver.start = null;
                }

                showStartingPoint("");
                if (modifyButton != null) {
                    // Enabling modify lets the cleared start be saved.
                    modifyButton.setEnabled(true);
                }
                if (deleteButton != null) {
                    deleteButton.setVisibility(View.GONE);
                }
            }
        });
        modifyButton = (FrameLayout) v.findViewById(R.id.btn_modify);
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the save completes and the driver has been reloaded, the view is redrawn.
                saveStart(new Callbacks.Callback0() {
                    @Override
                    public void onDone() {
                        refreshView(null);
                    }
                });
            }
        });
        // Stays disabled until the start is deleted or a map pick differs from the stored start.
        modifyButton.setEnabled(false);

        // Call Button
        LinearLayout callButton = (LinearLayout) v.findViewById(R.id.btn_call);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null start or one with an empty center sends the user to pick a start first;
                // the pick itself then leads to confirmCall.
                if (isStartEmpty()) {
                    showStartOptions();
                } else {
                    confirmCall();
                }
            }
        });
        LinearLayout callLogsButton = (LinearLayout) v.findViewById(R.id.btn_call_logs);
        callLogsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getLifecycleActivity(), OidriverCallLogsActivity.class);
                startActivity(intent);
            }
        });

        phoneNumberView = (TextView) v.findViewById(R.id.tv_phone_number);
        badgeView = (TextView) v.findViewById(R.id.tv_badge);

        // Registers this fragment as the phone state listener.
        TelephonyManagerHelper.init(getLifecycleActivity(), this);
        TelephonyManagerHelper.onResume(getLifecycleActivity());

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Precondition: the host context must be an Activity, since it is cast to one.
        setActivity((Activity)context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQ_MAP_ATTACH_CODE) {
            // A cancelled pick or missing data leaves every field unchanged.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String center = data.getStringExtra("center");
                String address = data.getStringExtra("address");
                Serializable poiData = data.getSerializableExtra("poi");

                if (modifyButton != null) {
                    // Must run before setDriverStart overwrites oidriver.start, because after it
                    // the picked start would always compare equal. Example: stored center "A" and
                    // picked "B" enable modify.
                    modifyButton.setEnabled(!isSameStart(center, address));
                }
                if (deleteButton != null) {
                    deleteButton.setVisibility(View.GONE);
                }

                // saveLastStart clones and persists the POI, so lastStart is non-null on the next
                // line, and the driver start then shares that cloned POI object.
                saveLastStart(center, address, poiData != null ? (POI) poiData : null);
                setDriverStart(center, address, lastStart.poi);

                showStartingPoint(getLastStartAddress());
                // The picked start becomes the one sent with the call, and confirmCall asks to
                // place the call at once.
                setCurrentStart(getLastStart());

                confirmCall();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onReceiver(Intent intent) {
    }

    @Override
    public void onSyncData() {
        Debug.trace("@@@@@@@@@@@@ DriverFragment syncdata");

        // Starts a badge sync; if one is already running, this call does nothing.
        getBadges(new Callbacks.Callback1() {
            @Override
            public void onDone(int badge) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     *  Net functions
     */

    private void beginSyncing() {
        // Both setters lock on the fragment instance.
        synchronized (this) {
            syncing = true;
        }
    }

    final void endSyncing() {
        synchronized (this) {
            syncing = false;
        }
    }

    private boolean isSyncing() {
        return syncing;
    }

    public void getBadges(final Callbacks.Callback1 callback) {
        // Returns without ever calling callback when a sync is running, so callers cannot count on
        // it firing.
        if (isSyncing()) return;
        beginSyncing();

        // acquire caller id from local caller info
        String callerId = DBManager.getInstance().getOidriverCallerId();
        ApiClient.getInstance().getBadges(App.getAccountId(), callerId, new BadgesCallback(this, callback));
    }

    private void sendCallRequest() {
        // The progress id travels with CallRequestCallback so the result runnable can hide it.
        int showProgress = App.showProgress(getLifecycleActivity());
        ApiClient.getInstance().postOidriverRequest(getAreaName(), getCurrentStart(), new CallRequestCallback(this, showProgress));
    }

    /**
     * Static, so it holds only the callback and not the fragment. It drops the extra argument and
     * tolerates a null callback.
     */
    private static class FetchDriverInfoCallback implements Callbacks.Callback3 {
        final Callbacks.Callback2 callback;

        FetchDriverInfoCallback(Callbacks.Callback2 callback) {
            this.callback = callback;
        }

        @Override
        public void onDone(int resultCode, Object resultObject, Object extra) {
            if (callback != null) {
                callback.onDone(resultCode, resultObject);
            }
        }
    }

    /**
     * Called by the swipe refresh listener, and by BadgesCallback when the driver screen is
     * showing.
     */
    final void fetchDriverInfo(Callbacks.Callback2 doneCallback) {
        ApiClient.getInstance().getOidriversInfo(new FetchDriverInfoCallback(doneCallback));
    }

    private void saveStart(final Callbacks.Callback0 doneCallback) {
        // the create flag is only sent when no start has been stored yet
        final boolean isCreate = oidriver == null || oidriver.start == null;
        final Start start = oidriver != null ? oidriver.start : null;

        int showProgress = App.showProgress(getLifecycleActivity());
        // After the delete button clears oidriver.start, this sends a null start with the flag
        // true; with a stored start it sends that start and null.
        ApiClient.getInstance().putOidriverCallers(App.getAccountId(),
                null, isCreate ? isCreate : null, start,
                new ModifyStartCallback(this, showProgress, doneCallback));
    }

    /**
     * Utility functions
     */

    private String getDriverAddress() {
        // Returns an empty string without a driver; showStartOptions uses this to decide whether
        // to list the default item.
        return oidriver != null ? oidriver.getAddress() : "";
    }

    private Start getDriverStart() {
        return oidriver != null ? oidriver.start : null;
    }

    private String getLastStartAddress() {
        return lastStart != null ? lastStart.getAddress() : "";
    }

    private String getLastStartShortAddr() {
        return lastStart != null && lastStart.poi != null ? lastStart.poi.getShortAddr() : "";
    }

    private Start getLastStart() {
        return lastStart;
    }

    final String getMileageText() {
        // Mileage comes from the database for the current account, not from the in-memory driver.
        return SysUtil.getDecimalFormat(DBManager.getInstance().getOidriverMileage(App.getAccountId()));
    }

    private boolean isSameStart(String center, String address) {
        // False when no start is stored; center and address must both match.
        return oidriver != null && oidriver.start != null
                && center.equals(oidriver.start.center) && address.equals(oidriver.start.address);
    }

    private String getStartShortAddr() {
        return oidriver != null && oidriver.start != null && oidriver.start.poi != null
                ? oidriver.start.poi.getShortAddr() : "";
    }

    private boolean isStartEmpty() {
        // A start with only an address, for example, still counts as empty.
        return currentStart == null
                || TextUtils.isEmpty(currentStart.center);
    }

    /**
     * Returns the first default phone that parses, formatted nationally for the SIM region. A
     * default that fails to parse is skipped and later defaults are tried. Returns "" with no
     * driver, no phones or no parsable default.
     */
    final String getDefaultPhoneNumber() {
        String phoneNumber = "";
        if (oidriver != null) {
            List<DriverPhone> phones = oidriver.driver_phone;
            if (phones != null && !phones.isEmpty()) {
                for (DriverPhone phone : phones) {
                    if (phone.is_default) {
                        try {
                            phoneNumber = getNationalPhoneNumber(phone.e164, DeviceUtil.getSimRegionCode(getContext()));
                            break;
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }


        return phoneNumber;
    }

    private String getAreaName() {
        // Null rather than empty when the area or its name is missing, so the call request
        // receives null.
        return area != null && !TextUtils.isEmpty(area.name) ? area.name : null;
    }

    private List<DriverPhone> getDriverPhones() {
        return oidriver != null ? oidriver.driver_phone : null;
    }

    final void setOidriver(Oidriver driver) {
        this.oidriver = driver;
    }

    final void setMileageText(String mileageText) {
        if (mileageView != null) {
            mileageView.setText(mileageText);
        }
    }

    private OidriverCallLog getCallLog() {
        return callLog;
    }

    final void setCallLog(OidriverCallLog callLog) {
        this.callLog = callLog;
    }

    private void setArea(OidriverArea area) {
        this.area = area;
    }

    private Start getCurrentStart() {
        return currentStart;
    }

    private void setCurrentStart(Start start) {
        this.currentStart = start;
    }

    private void setLastStart(Start lastStart) {
        this.lastStart = lastStart;
    }

    private void setCaller(OidriverCaller caller) {
        this.caller = caller;
    }

    /**
     * Also hides the delete button whenever a start is shown.
     */
    private void showStartingPoint(String startingPoint) {
        if (startingPointView != null) {
            startingPointView.setText(startingPoint);
        }
        if (deleteButton != null) {
            deleteButton.setVisibility(View.GONE);
        }
    }

    private void saveLastStart(String center, String address, POI poi) {
        // The existing Start object is changed in place, so a currentStart taken from getLastStart
        // changes along with it.
        if (lastStart == null) {
            lastStart = new Start();
        }

        lastStart.center = center;
        lastStart.address = address;
        try {
            // Cloned so lastStart keeps its own POI. If cloning fails, the previous POI stays and
            // the start is still saved.
            lastStart.poi = poi != null ? poi.clone() : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // Persisted on every call, including when the default address is chosen.
        DBManager.getInstance().insertOidriverLastStart(App.getAccountId(), lastStart);
    }

    private void setDriverStart(String center, String address, POI poi) {
        // Does nothing without a driver record; otherwise it creates the start on first use and
        // overwrites its fields.
        if (oidriver != null) {
            if (oidriver.start == null) {
                oidriver.start = new Start();
            }
            Start start = oidriver.start;
            start.center = center;
            start.address = address;
            start.poi = poi;
        }
    }

    /**
     * With no default number, a message is shown and nothing is sent. Otherwise the request is
     * sent only when the confirm dialog reports which == BaseDialog.BTN_OK.
     */
    private void confirmCall() {
        if (TextUtils.isEmpty(getDefaultPhoneNumber())) {
            MessageBox.showMessage(getLifecycleActivity(), getString(R.string.msg_driver_not_called));
            return;
        }

        // The default number is computed again here to fill the message.
        String s = String.format(getString(R.string.msg_driver_call), getDefaultPhoneNumber());
        MessageBox.showConfirmMessage(getLifecycleActivity(), s, new BaseDialog.OnDialogClickListener() {
            @Override
            public void onClick(int id, int which) {
                if (which == BaseDialog.BTN_OK) {
                    sendCallRequest();
                }
            }

            @Override
            public void onBackPressed() {

            }
        });
    }

    private void showStartOptions() {
        // Posted to the UI thread because it reads resources and shows a dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The array needs at least three entries: default label, last label and map label,
                // in that order. The default item appears only when the driver's stored start has
                // an address. The last item appears only when the last start has a POI short
                // address. The map item is always added.
                String[] modifyAddressItems = getResources().getStringArray(R.array.select_dirver_items);
                StringBuilder stringBuilder = new StringBuilder();
                List<ListDlg.Item> items = new ArrayList<>();

                if (modifyAddressItems != null) {
                    String addr = getDriverAddress();
                    if (!TextUtils.isEmpty(addr)) {
                        stringBuilder.append(modifyAddressItems[0]).append(" : ").append(getStartShortAddr());
                        items.add(new ListDlg.Item(stringBuilder.toString(),  _ID.DEFAULT_ADDR));
                    }

                    stringBuilder.setLength(0);
                    if (!TextUtils.isEmpty(getLastStartShortAddr())) {
                        stringBuilder.append(modifyAddressItems[1]).append(" : ").append(getLastStartShortAddr());
                        items.add(new ListDlg.Item(stringBuilder.toString(),  _ID.LAST_ADDR));
                    }

                    items.add(new ListDlg.Item(modifyAddressItems[2],  _ID.SELECT_FROM_MAP));
                }

                ListDlg.show(getLifecycleActivity(), getString(R.string.label_select),
                        items, -1, ListDlg.LIST_ITEM_TYPE_DEFAULT, -1,0,false);
                // The listener is set on the shared ListDlg instance right after show.
                ListDlg.instance().setOnItemClickListener(new ListDlg.OnItemClickListener(){
                    @Override
                    public void onItemClick(int index) {
                        try {

                            // An index below -1 only closes the dialog.
                            if(index < -1){
                                ListDlg.instance().dismiss();
                                return;
                            }
                            ListDlg.DLGListAdapter adapter = ListDlg.instance().getAdapter();
                            if(adapter != null)
                                adapter.notifyDataSetChanged();
                            // The item's tag picks the action, and a null tag closes the dialog.
                            // Example: with only the map item listed, index 0 maps to
                            // SELECT_FROM_MAP.
                            Object obj = adapter.getItem(index).obj;
                            _ID _id = obj != null ? (_ID) obj : null;

                            if(_id == null){
                                ListDlg.instance().dismiss();
                                return;
                            }

                            if (_id == _ID.DEFAULT_ADDR){
                                showStartingPoint(getDriverAddress());
                                setCurrentStart(getDriverStart());
                                // The default start is also copied into the last start and
                                // persisted, so it appears as the "last" option next time.
                                saveLastStart(getDriverStart().getCenter(), getDriverStart().getAddress(),
                                        getDriverStart().poi);

                                confirmCall();
                            } else if (_id == _ID.LAST_ADDR) {
                                showStartingPoint(getLastStartAddress());
                                setCurrentStart(getLastStart());

                                confirmCall();
                            } else {
                                // The map route dismisses the dialog now; confirmCall runs later
                                // from onActivityResult.
                                openMapPicker();
                            }
                            ListDlg.instance().dismiss();

                        } catch (Exception e) {
                            // Any error while handling the click is only printed.
                            e.printStackTrace();
                        }
                    }
                });

            }
        });


    }

    private void openMapPicker() {
        _Map map = null;
        // Preselects the map only when the current start has a center.
        if(currentStart != null && !TextUtils.isEmpty(currentStart.center)) {
            map = new _Map();
            map.center = currentStart.center;
            map.address = currentStart.address;
        }

        Intent intent = new Intent(getLifecycleActivity(), MapsActivity.class);
        Bundle bundle = new Bundle();

        if(map != null)
            bundle.putSerializable("map", map);
        // Mode, label and the optional map are passed in one bundle under "data".
        bundle.putInt("mode", 2);
        bundle.putString("label", getString(R.string.label_send_location));
        intent.putExtra("data", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The result returns to onActivityResult under REQ_MAP_ATTACH_CODE.
        startActivityForResult(intent, REQ_MAP_ATTACH_CODE);
    }

    private void refreshData(final Callbacks.Callback0 callback) {
        // synchronize server and local driver info
        ApiClient.getInstance().getOidrivers(new Callbacks.Callback3() {
            @Override
            public void onDone(int resultCode, Object resultObject, Object extra) {
                // On success, driver and area are reloaded from DBManager rather than read from
                // resultObject.
                if (resultCode == Callbacks.SUCCESS) {
                    setOidriver(DBManager.getInstance().getOidriver(App.getAccountId()));
                    setArea(DBManager.getInstance().getOidriverArea());
                }

                // The callback runs on the UI thread whatever the result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                });
            }
        });
    }

    private void refreshView(final Callbacks.Callback0 callback) {
        // Posted to the UI thread so network callbacks, such as the swipe refresh fetch, can call
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMileageText(getMileageText());
                if (deleteButton != null) {
                    deleteButton.setVisibility(View.GONE);
                }

                if (swipeRefresh != null) {
                    // Ends the swipe refresh indicator once mileage is redrawn.
                    swipeRefresh.onRefreshDone();
                }

                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    public String getNationalPhoneNumber(String phoneNumber, String countryCode) throws NumberParseException {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        // Example: "+14155550123" with region "US" gives "(415) 555-0123". Unparsable input throws
        // NumberParseException to the caller.
        Phonenumber.PhoneNumber oldNumberProto = phoneNumberUtil.parse(phoneNumber, countryCode);
        return phoneNumberUtil.format(oldNumberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }

    @Override
    public void onCallStateIdle() {

    }

    @Override
    public void onCallStateOffHook() {

    }

    @Override
    public void onCallStateRunning() {

    }
}
