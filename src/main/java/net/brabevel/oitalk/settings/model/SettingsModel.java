/*
 * Feeds the settings screen with a flat list of setting rows, the section headers laid over that
 * list, and the font-size choices. init builds the sections and rows once, then tells the
 * listener. getSections works out each header's position from the same optional-row conditions
 * that buildItems uses, so the two must change together. Font choices are read from resource
 * arrays in the constructor, the chosen index is kept in mFontIndex and saveFontSize writes it to
 * preferences. refresh reloads the account from the API under a syncing guard and reports on the
 * main thread; uninit empties and nulls all four lists.
 */
package net.brabevel.oitalk.settings.model;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.adapter.BaseItem;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.OidriverDB;
import net.brabevel.oitalk.database.PartyDB;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.settings.model.data.ServiceItem;
import net.brabevel.oitalk.settings.model.data.ServiceType;
import net.brabevel.oitalk.settings.model.data.SettingItem;
import net.brabevel.oitalk.settings.presenter.SettingsContract;

public class SettingsModel extends BaseModel<SettingsContract.OnSettingListListener> {

    // members
    private List<SectionedRecyclerViewAdapter.Section> mSections;
    /**
     * Rows in display order, and getSections depends on this order. getItems returns this list
     * itself, so callers see later value updates.
     */
    private List<SettingItem> mItems;
    private List<LBItem> mFontItems;
    /**
     * Maps a font size from font_size_list to its display label; getFontLabel looks up the saved
     * preference here.
     */
    private Map<Integer, String> mFontLabels;
    /**
     * Index into mFontItems of the selected size. It stays 1 when no listed size matches the saved
     * preference.
     */
    private int mFontIndex = 1;

    public SettingsModel(Context context) {
        super(context);

        mSections = new ArrayList<>();
        mItems = new ArrayList<>();
        mFontItems = new ArrayList<>();
        mFontLabels = new HashMap<>();
        mFontIndex = 1;

        // Runs before init, so the font list and its labels exist as soon as the model is built.
        initFontItems();
    }

    private void insertItem(int pos, SettingItem item) {
        mItems.add(pos, item);
    }

    /**
     * Row order here sets the indices that getSections relies on. PARKING sits at index 3, and the
     * group-notification and battery rows are each optional, so each shifts every later row by one
     * when present.
     */
    private void buildItems() {
        mItems.add(new SettingItem(
                SettingItem._ID.ID_INVITE,
                getString(R.string.label_unintaller) + " " + getString(R.string.label_invite),
                null,
                0,
                -1,
                true));

        mItems.add(new SettingItem(
                SettingItem._ID.ID_PROFILE,
                "",
                MyAccount.getInstance().get(),
                1,
                -1,
                true));

        mItems.add(new SettingItem(
                SettingItem._ID.ID_POINT,
                getString(R.string.label_point_shop),
                getPointLabel(),
                4,
                -1,
                true));

        mItems.add(new SettingItem(
                SettingItem._ID.ID_PARKING,
                getString(R.string.label_parking_settings),
                null,
                0,
                -1,
                true));

        mItems.add(new SettingItem(
                SettingItem._ID.ID_DRIVER,
                getString(R.string.label_driver),
                null,
                0,
                -1,
                true));

        mItems.add(new SettingItem(
                SettingItem._ID.ID_NOTI,
                getString(R.string.label_notifications),
                null,
                0,
                -1,
                true));

        // Evaluated once here, but getSections calls isExistGroup again, so a change between the
        // two calls would misplace the later headers.
        boolean isExistGroups = isExistGroup();
        if (isExistGroups) {
            // buildItems passes false for the party flag, so this label names groups only.
            mItems.add(new SettingItem(
                    SettingItem._ID.ID_NOTI_SETTINGS_LIST,
                    getNotificationLabel(isExistGroups, false),
                    null,
                    0,
                    -1,
                    true));
        }

        mItems.add(new SettingItem(
                SettingItem._ID.ID_CONTACTS_MANAGE,
                getString(R.string.label_contacts_manage),
                null,
                0,
                -1,
                true));

        mItems.add(new SettingItem(
                SettingItem._ID.ID_BLOCKED_MANAGE,
                getString(R.string.label_blocked_manage),
                null,
                0,
                -1,
                true));

        mItems.add(new SettingItem(
                SettingItem._ID.ID_FONT_SIZE,
                getString(R.string.label_chat_or_article_font_size),
                getFontLabel(),
                0,
                -1,
                true));

        if (supportsBatteryOptimization()) {
            // ON means DeviceUtil reports the app as already ignoring battery optimizations.
            mItems.add(new SettingItem(
                    SettingItem._ID.ID_BARRERY_OPT,
                    getString(R.string.label_excluding_battery_optimization),
                    getString(isBatteryOptimization() ? R.string.label_on_upper : R.string.label_off_upper),
                    0,
                    -1,
                    true));
        }

        mItems.add(new SettingItem(
                SettingItem._ID.ID_ADVANCED,
                getString(R.string.label_advanced_settings),
                null,
                0,
                -1,
                true));

        mItems.add(new SettingItem(
                SettingItem._ID.ID_SCREEN_LOCK,
                getString(R.string.label_screen_lock),
                getString(isScreenLock() ? R.string.label_turn_on : R.string.label_turn_off),
                0,
                -1,
                true));

        mItems.add(new SettingItem(
                SettingItem._ID.ID_VER_INFO,
                getString(R.string.label_version_info),
                String.format(getString(R.string.label_version_tag),
                        getAppVer()),
                0,
                -1,
                true));

        mItems.add(new SettingItem(
                SettingItem._ID.ID_CUSTOMER,
                getString(R.string.label_customer_center_info_and_help),
                null,
                0,
                -1,
                true));

        if (isExistOicall()) {
            mItems.add(new SettingItem(
                    SettingItem._ID.ID_OICALL,
                    getString(R.string.label_oicall),
                    null,
                    0,
                    -1,
                    true));
        }
    }

    private void clearItems() {
        if (mItems != null) {
            mItems.clear();
        }
    }

    private void clearSections() {
        if (mSections != null) {
            mSections.clear();
        }
    }

    /**
     * Linear scan that returns the first row with this id, or null.
     */
    private SettingItem findItem(SettingItem._ID id) {
        for (final SettingItem item : mItems) {
            if (item.getId() == id) {
                return item;
            }
        }

        return null;
    }

    /**
     * Formats the mileage stored in OidriverDB for the current account id.
     */
    private String getMileage() {
        return Utils.getDecimalFormat(OidriverDB.getInstance().getOidriverMileage(MyAccount.getInstance().getId()));
    }

    /**
     * Returns null instead of throwing when the index falls outside the list.
     */
    private LBItem getFontItem(int position) {
        try {
            LBItem item = mFontItems.get(position);
            return item;
        } catch (IndexOutOfBoundsException e) {
        }

        return null;
    }

    /**
     * Position of the first row with this id in mItems, or -1 when it is absent. count is
     * incremented before the test, so the first row is 0.
     */
    private int indexOfItem(SettingItem._ID id) {
        int count = -1;

        for (final SettingItem item : mItems) {
            count++;

            if (item.getId() == id) {
                return count;
            }
        }

        return -1;
    }

    private boolean isExistGroup() {
        return GroupDB.getInstance().isExistOnlyNorGroups();
    }

    /**
     * Example: groups only gives default_group followed by label_notifications_by_group_or_party.
     * With both flags set, a slash separates the group and party prefixes.
     */
    private String getNotificationLabel(boolean isExistGroups, boolean isExistParty) {
        StringBuilder sb = new StringBuilder();

        if (isExistGroups) sb.append(getString(R.string.default_group));

        if (isExistGroups && isExistParty) sb.append("/");

        if (isExistParty) sb.append(getString(R.string.label_party));

        sb.append(getString(R.string.label_notifications_by_group_or_party));

        return sb.toString();
    }

    private String getPointLabel() {
        return Utils.getDecimalFormat(MyAccount.getInstance().getPoint());
    }

    private List<ServiceItem> getServiceItems() {
        List<ServiceItem> items = new ArrayList<>();
        items.add(new ServiceItem(ServiceType.COUPON, getString(R.string.label_coupon), R.drawable.icon_coupon));
        items.add(new ServiceItem(ServiceType.PARKING_PHONE, getString(R.string.label_parking_call), R.drawable.icon_car2));
        items.add(new ServiceItem(ServiceType.DRIVE, getString(R.string.label_oidriver), R.drawable.icon_drive));

        return items;
    }

    /**
     * The int array holds font sizes and the string array their labels, paired by index, so the
     * label array must be at least as long. With duplicate sizes, the last label and the last
     * index win.
     */
    private void initFontItems() {
        int labels[] = getBaseContext().getResources().getIntArray(R.array.font_size_list);
        String fontLabels[] = getBaseContext().getResources().getStringArray(R.array.label_font_size_list);
        int count = labels.length;
        int curFontSize = PreferenceUtil.getInstance().getFontSize();

        for (int i = 0; i < count; i++) {
            boolean isChecked = (labels[i] == curFontSize);
            mFontLabels.put(labels[i], fontLabels[i]);
            mFontItems.add(new LBItem(fontLabels[i], labels[i], isChecked));

            if (isChecked) mFontIndex = i;
        }
    }

    /**
     * Fixed order: parking, driver, notifications, general, privacy, support, oicall. getSections
     * reads the sections by these indices.
     */
    private void initSections() {
        mSections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_parking_settings), 0, -1, true, false, false));
        mSections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_driver), 0, -1, true, false, false));
        mSections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_notifications), 0, -1, true, false, false));
        mSections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_general), 0, -1, true, false, false));
        mSections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_privacy), 0, -1, true, false, false));
        mSections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_support), 0, -1, true, false, false));
        mSections.add(new SectionedRecyclerViewAdapter.Section(getString(R.string.label_oicall), 0, -1, true, false, false));
    }

    /**
     * Battery-optimization exemption exists from API 23 (M). Below that, buildItems leaves the row
     * out and getSections moves privacy by 4 instead of 5.
     */
    private boolean supportsBatteryOptimization() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private boolean isOidriverDisabled() {
        return PreferenceUtil.getInstance().isDisableOidriver();
    }

    private boolean isPartyExist() {
        return PartyDB.getInstance().isExist();
    }

    private void notifyRefreshDone() {
        if (getListener() != null) {
            getListener().onRefreshDone();
        }
    }

    /**
     * Syncing ends before the notice, whatever the response code, so a refresh started from the
     * listener is not dropped by the isSyncing guard.
     */
    private void onAccountRefreshed(int responseCode, Object object) {
        endSyncing();

        executeMainThread(() -> notifyRefreshDone());
    }

    /**
     * Scans from the end and removes only the last row with this id.
     */
    private void removeItem(SettingItem._ID id) {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).getId() == id) {
                mItems.remove(i);
                break;
            }
        }
    }

    public String getAppVer() {
        return DeviceUtil.getAppVersion(getAppContext());
    }

    public List<LBItem> getFontItems() {
        return mFontItems;
    }

    public String getFontLabel() {
        return mFontLabels.get(getFontSize());
    }

    public int getFontSize() {
        return PreferenceUtil.getInstance().getFontSize();
    }

    public String getItemLabel(SettingItem._ID id) {
        BaseItem item = findItem(id);

        return (item != null ? item.getLabel() : "");
    }

    /**
     * The point balance is read again from MyAccount on each call before the list is returned.
     */
    public List<SettingItem> getItems() {
        BaseItem item = findItem(SettingItem._ID.ID_POINT);
        if (item != null) {
            item.setValue(getPointLabel());

            // refresh points.
        }

        return mItems;
    }

    public String getQRCodeParse(String msg) {
        return Utils.getQRCodeParse(msg);
    }

    /**
     * Positions are the indices of each group's first row in mItems. Worked case with group
     * notifications, the battery row and oicall: parking 3, driver 4, notifications 5, general
     * 5+2=7, privacy 7+5=12, support 13, oicall 15. The same Section objects get new positions on
     * each call. init must run first, since mSections is empty until initSections fills it.
     */
    public List<SectionedRecyclerViewAdapter.Section> getSections() {
        List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
        int pos;
        SectionedRecyclerViewAdapter.Section _section;

        pos = 3;

        // parking
        _section = mSections.get(0);
        _section.setPosition(pos);
        sections.add(_section);

        // driver
        _section = mSections.get(1);
        _section.setPosition(++pos);
        sections.add(_section);

        // notifications
        _section = mSections.get(2);
        _section.setPosition(++pos);
        sections.add(_section);

        // general
        pos += isExistGroup() ? 2 : 1;
        _section = mSections.get(3);
        _section.setPosition(pos);
        sections.add(_section);

        // privacy
        pos += supportsBatteryOptimization() ? 5 : 4;
        _section = mSections.get(4);
        _section.setPosition(pos);
        sections.add(_section);

        // support
        _section = mSections.get(5);
        _section.setPosition(++pos);
        sections.add(_section);

        if (isExistOicall()) {
            _section = mSections.get(6);
            // Support holds version info and customer center, so oicall starts two rows after it.
            _section.setPosition(pos + 2);
            sections.add(_section);
        }

        return sections;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        // Sections and rows are appended without clearing, so a second init would duplicate them.
        initSections();
        buildItems();

        // Sent after both lists are filled, so the listener can read getItems and getSections.
        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    /**
     * Resets every item's checked flag and mFontIndex to match the saved size. If none matches,
     * all items are unchecked and mFontIndex keeps its old value.
     */
    public void initFontSize() {
        int count = mFontItems.size();
        int curFontSize = PreferenceUtil.getInstance().getFontSize();

        for (int i = 0; i < count; i++) {
            final LBItem item = mFontItems.get(i);

            if (curFontSize == mFontItems.get(i).getFontSize()) {
                item.setChecked(true);

                mFontIndex = i;
            } else {
                item.setChecked(false);
            }
        }
    }

    public boolean isBatteryOptimization() {
        return DeviceUtil.isIgnoringBatteryOptimizations(getAppContext());
    }

    public boolean isDriverEnabled() {
        return MyAccount.getInstance().isDriverEnabled();
    }

    public boolean isExistOicall() {
        return GroupDB.getInstance().isExistOicall();
    }

    /**
     * Same test as ScreenLockSettingsModel: any non-empty stored passcode counts as locked.
     */
    public boolean isScreenLock() {
        return !Utils.isEmpty(PreferenceUtil.getInstance().getScreenLockPasscode()) ? true : false;
    }

    public void refresh() {
        // While a refresh is in flight, later calls do nothing until onAccountRefreshed ends
        // syncing.
        if (isSyncing()) {
            return;
        }

        beginSyncing();

        ApiClient.getInstance().getAccount(
                MyAccount.getInstance().getId(),
                (responseCode, object) -> {
                    onAccountRefreshed(responseCode, object);
                });
    }

    /**
     * Writes the size at mFontIndex to preferences, then copies its label into the FONT_SIZE row.
     * An out-of-range index leaves the preference as it was. The row then shows the label of the
     * saved size, or null if that size is not in mFontLabels.
     */
    public void saveFontSize() {
        final LBItem item = getFontItem(mFontIndex);
        if (item != null) {
            PreferenceUtil.getInstance().setFontSize(item.getFontSize());
        }

        String value = getFontLabel();

        for (final SettingItem _item : mItems) {
            if (_item.getId() == SettingItem._ID.ID_FONT_SIZE) {
                _item.setValue(value);
                break;
            }
        }
    }

    /**
     * Writes preferences directly and leaves mFontIndex, the item checks and the FONT_SIZE row
     * label unchanged.
     */
    public void setFontSize(int size) {
        PreferenceUtil.getInstance().setFontSize(size);
    }

    public void setFontSizeIndex(int index) {
        mFontIndex = index;
    }

    @Override
    public void uninit() {
        if (mFontLabels != null) mFontLabels.clear();
        mFontLabels = null;

        if (mFontItems != null) mFontItems.clear();
        mFontItems = null;

        if (mSections != null) {
            mSections.clear();
        }
        mSections = null;

        if (mItems != null) {
            mItems.clear();
        }
        mItems = null;

        super.uninit();
    }

    /**
     * An id with no matching row still triggers onRefreshDone, so the listener hears back on every
     * call.
     */
    public void updateItem(SettingItem._ID id) {
        BaseItem item = findItem(id);
        if (item == null) {
            if (getListener() != null) {
                getListener().onRefreshDone();
            }

            return;
        }

        Object value = "";

        if (id == SettingItem._ID.ID_PROFILE) {
            value = MyAccount.getInstance().get();

            item.setValue(value);
        } else if (id == SettingItem._ID.ID_DRIVER) {
            if (indexOfItem(id) != -1) {
                value = isDriverEnabled() ? "" : "";

                item.setValue(value);
            }
        } else if (id == SettingItem._ID.ID_FONT_SIZE) {
            // Persists the index set through setFontSizeIndex before the row label is refreshed.
            saveFontSize();

            item.setValue(getFontLabel());
        } else if (id == SettingItem._ID.ID_BARRERY_OPT) {
            // Read from DeviceUtil on each update rather than cached.
            int resId = isBatteryOptimization() ? R.string.label_on_upper : R.string.label_off_upper;

            item.setValue(getString(resId));
        } else if (id == SettingItem._ID.ID_SCREEN_LOCK) {
            // Shows whether a passcode is stored now, for example after ScreenLockSettingsModel
            // has cleared it.
            int resId = isScreenLock() ? R.string.label_turn_on : R.string.label_turn_off;

            item.setValue(getString(resId));
        }

        if (getListener() != null) {
            getListener().onRefreshDone();
        }
    }
}
