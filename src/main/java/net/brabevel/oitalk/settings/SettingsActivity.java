/*
 * Shows the settings list and opens the other screens that the presenter chooses. A
 * SettingsAdapter holds the rows and is wrapped by a sectioned adapter that adds headers; the
 * presenter fills both through updateUi. Row, point-shop and service clicks go to the presenter,
 * which answers with one of the start methods. Screens opened for a result report back through
 * onActivityResult, which maps each request code to a presenter refresh call. The presenter is
 * created in onCreate after the views are set up, told about each resume, and cleared in
 * onDestroy.
 */
package net.brabevel.oitalk.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.MyHomeActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.EditAccountActivity;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.driver.DriverActivity;
import net.brabevel.oitalk.invitation.InviteMembersActivity;
import net.brabevel.oitalk.setting.driver.DriverSettingsActivity;
import net.brabevel.oitalk.settings.adapter.OnSettingsRecyclerItemClickListener;
import net.brabevel.oitalk.settings.adapter.SettingsAdapter;
import net.brabevel.oitalk.settings.adapter.SettingsSectionedRecyclerViewAdapter;
import net.brabevel.oitalk.settings.driver.MileageActivity;
import net.brabevel.oitalk.settings.model.SettingsModel;
import net.brabevel.oitalk.settings.model.data.ServiceType;
import net.brabevel.oitalk.settings.model.data.SettingItem;
import net.brabevel.oitalk.settings.oicall.RepresentativeOicallSettingsListActivity;
import net.brabevel.oitalk.settings.parking.ParkingListActivity;
import net.brabevel.oitalk.settings.presenter.SettingsContract;
import net.brabevel.oitalk.settings.presenter.SettingsPresenter;
import net.brabevel.oitalk.settings.qrcode.CodeInputActivity;
import net.brabevel.oitalk.settings.screenlock.ScreenUnlockActivity;
import net.brabevel.oitalk.version.VersionInfoActivity;
import net.brabevel.oitalk.webview.Params;

public class SettingsActivity extends BasePermissionActivityV2 implements SettingsContract.View {
    private static final String SETTINGS_TAG = "settings";

    /**
     * Wraps settingsAdapter and inserts section headers, so its positions differ from the inner
     * adapter's positions.
     */
    private SettingsSectionedRecyclerViewAdapter sectionedAdapter = null;
    private SettingsAdapter settingsAdapter = null;

    private SettingsContract.Presenter presenter = null;

    private static void onSectionClicked(int index) {
    }

    /**
     * The action-bar icon opens code entry with no prefilled code.
     */
    private void onIconClicked(View view) {
        startCodeInputActivity("");
    }

    /**
     * Only records the chosen index; nothing is saved until the dialog's positive button is
     * pressed.
     */
    private void onFontSizeItemChosen(int position, Object item) {
        if (presenter != null) {
            presenter.setFontSizeIndex(position);
        }
    }

    private void onFontSizeConfirmed(int btnPosition) {
        // Only the positive button saves the size. Cancelling or dismissing leaves the recorded
        // index unsaved.
        if (btnPosition == DialogInterface.BUTTON_POSITIVE) {
            if (presenter != null)
                presenter.saveFontSize();
        }
    }

    private void initView() {
        settingsAdapter = new SettingsAdapter(this, new OnSettingsRecyclerItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // The click position is passed through toSectionedPosition before being looked up
                // in settingsAdapter.
                SettingItem settingItem = settingsAdapter.getItem(toSectionedPosition(position));
                // clickItem is called on the concrete presenter type. The instanceof check also
                // fails for a null presenter, so it doubles as the null check.
                if (presenter instanceof SettingsPresenter)
                    ((SettingsPresenter)presenter).clickItem(settingItem.getId());
            }

            @Override
            public void onPointShopClicked() {
                if (presenter != null)
                    presenter.clickPointShop();
            }

            @Override
            public void onServiceItemClicked(ServiceType serviceType) {
                if (presenter != null)
                    presenter.clickServiceItem(serviceType);
            }
        }, GlideApp.with(this));
        // Stable ids let RecyclerView keep track of rows across setItems calls, which requires
        // getItemId to return a unique and unchanging id for each item.
        settingsAdapter.setHasStableIds(true);

        sectionedAdapter = new SettingsSectionedRecyclerViewAdapter(this, settingsAdapter, index -> onSectionClicked(index));

        // Needs setContentView to have run already, otherwise findViewById returns null.
        setupRecyclerView((RecyclerView) findViewById(R.id.rv_list), sectionedAdapter);
    }

    private int toSectionedPosition(int unsectionedPosition) {
        // Returns -1 when the sectioned adapter has not been built yet.
        return (sectionedAdapter != null) ? sectionedAdapter.getSectionedPosition(unsectionedPosition) : -1;
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull SectionedRecyclerViewAdapter sectionedAdapter) {
        // The transparent drawable goes to the base decorator. The visible divider is a separate
        // drawable that the inner decorator draws in onDrawOver.
        Drawable dividerDrawable =  ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider_transparent);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SettingsDividerItemDecorator(dividerDrawable));
        recyclerView.setAdapter(sectionedAdapter);
    }

    /**
     * Draws settings_list_item_divider across the list width, on top of the rows, above every
     * section header and above the rows at adapter positions 1 and 2.
     */
    private class SettingsDividerItemDecorator extends DrawableDividerItemDecorator {
        private int dividerPaddingPx = 0;
        private Drawable dividerDrawable = null;

        public SettingsDividerItemDecorator(Drawable drawable) {
            super(drawable);

            dividerPaddingPx = SettingsActivity.this.getResources().getDimensionPixelSize(R.dimen.dimen_18dp);
            dividerDrawable = ContextCompat.getDrawable(SettingsActivity.this, R.drawable.settings_list_item_divider);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            // Without an adapter there are no adapter positions to test.
            if (parent.getAdapter() == null)
                return;

            // The divider spans the list's inner width, inside its left and right padding.
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (child == null) continue;

                // draw a divider above section headers and the second and third rows
                final int position = parent.getChildAdapterPosition(child);
                if (isSectionHeader(position) || position == 1 || position == 2) {
                    // The divider ends at the child's top edge; for example, with a child top of
                    // 200 and an intrinsic height of 2 it covers 198 to 200, overlapping the row
                    // above.
                    final int top = child.getTop() - dividerDrawable.getIntrinsicHeight();
                    final int bottom = top + dividerDrawable.getIntrinsicHeight();
                    dividerDrawable.setBounds(left, top, right, bottom);
                    dividerDrawable.draw(c);
                }
            }
        }
    }

    private boolean isSectionHeader(int position) {
        // A position counts as a header only when the sectioned adapter exists and marks that
        // position as a section.
        if (sectionedAdapter == null || !sectionedAdapter.isSectioned(position))
            return false;
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The barcode scanner's request code is handled before the switch. A cancelled scan only
        // logs a message and never reaches the presenter.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                Debug.trace("+++++++ QRCode cancel");
                return;
            }

            // When the data carries mode_change=true, parsing is skipped and the presenter gets an
            // empty string, the same as a scan with no contents.
            IntentResult scanResult = (data == null || !data.getBooleanExtra("mode_change", false))
                            ? IntentIntegrator.parseActivityResult(requestCode, resultCode, data) : null;

            if (presenter != null)
                presenter.setQRCodeContents((scanResult != null) ? scanResult.getContents() : "");
            return;
        }

        switch (requestCode) {
            // The profile is refreshed only when the edit screen returns RESULT_OK.
            case REQ_CODE_PROFILE_MANAGE: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (presenter != null)
                    presenter.updateProfile();
                break;
            }

            case REQ_CODE_SCREEN_LOCK_SETTINGS: {
                // The result code is ignored here because ScreenLockSettingsActivity never sets a
                // result and so always returns RESULT_CANCELED. The presenter re-reads the lock
                // state instead.
                if (presenter != null)
                    presenter.updateScreenLock();
                break;
            }

            case REQ_CODE_SCREEN_UNLOCK: {
                // The lock settings open only after a successful unlock. Their own result then
                // leads to updateScreenLock.
                if (resultCode != RESULT_OK)
                    return;
                startScreenLockSettingsActivity();
                break;
            }

            case REQ_CODE_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS:
            case REQ_CODE_IGNORE_BATTERY_OPTIMIZATION_SETTINGS: {
                // Both battery screens land here whatever the result code, and the presenter
                // re-checks the optimization state itself.
                if (presenter != null)
                    presenter.onBatteryOptimizationChanged();
                break;
            }

            case REQ_CODE_DRIVER_SETTINGS: {
                // The driver data is refreshed only on RESULT_OK.
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (presenter != null)
                    presenter.updateDriver();
                break;
            }

            case REQ_CODE_DRIVER_MILEAGE: {
                // Mileage is refreshed only on RESULT_OK.
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (presenter != null)
                    presenter.updateMileage();
                break;
            }

            default:
                // Request codes not handled here go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK to the caller, whether or not anything changed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClickNavi() {
        // The navigation button behaves exactly like back.
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate to take effect.
        setTheme(R.style.SettingsTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        initView();

        // initView runs first so that an updateUi call made during onStart finds both adapters.
        setPresenter(new SettingsPresenter(this, new SettingsModel(this)));
        presenter.onStart(getIntent());
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        // After destruction the presenter is null, so late callbacks do nothing.
        presenter = null;

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setTitle(getString(R.string.label_settings));

        if (presenter != null)
            presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void startProgress() { }

    @Override
    public void stopProgress(int msgId) { }

    @Override
    public void stopProgress(int msgId, Callbacks.Callback0 callback) { }

    @Override
    public void showErrorToast(int errorCode) {}

    @Override
    public void showErrorBox(int errorCode, String... additionalMsgs) {}

    @Override
    public void setPresenter(SettingsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<SettingItem> settingItems, int unreadNoti) {
        // Sections go to the wrapper and rows to the inner adapter, so the section positions must
        // match the row list passed in the same call.
        if (sectionedAdapter != null) {
            sectionedAdapter.setItems(sections);
        }
        if (settingsAdapter != null) {
            settingsAdapter.setItems(settingItems);
        }
    }

    @Override
    public void startQRCodeScanActivity() {
        startQRCodeScanActivity(true);
    }

    @Override
    public void startCodeInputActivity(String qrCode) {
        Intent intent = new Intent(this, CodeInputActivity.class);
        // The code is sent in the "code" extra; the action-bar icon passes an empty one.
        intent.putExtra("code", qrCode);
        startActivity(intent);
    }

    @Override
    public void startNotificationSettingsListActivity() {
        startActivity(NotificationSettingsListActivity.class);
    }

    @Override
    public void startInviteMembersActivity() {
        Intent intent = new Intent(this, InviteMembersActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance already in the task, clearing the screens
        // above it, instead of creating a second one.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        intent.addFlags(flags);
        startActivity(intent);
    }

    @Override
    public void startContactsManageActivity() {
        startActivity(ContactsManageActivity.class);
    }

    @Override
    public void startRepresentativeOicallSettingsListActivity() {
        startActivity(RepresentativeOicallSettingsListActivity.class);
    }

    @Override
    protected void setActionBarActionMenu(@NonNull View actionBar) {
        if (actionBar instanceof FrameLayout) {
            actionBar.setVisibility(View.VISIBLE);

            FrameLayout actionBarContainer = (FrameLayout) actionBar;
            // Inflating with a null parent ignores the layout root's layout params; the view is
            // then added to the action-bar container.
            View actionMenuView = LayoutInflater.from(actionBar.getContext()).inflate(R.layout.layout_main_action_menu, null);
            actionBarContainer.addView(actionMenuView);

            // The second icon slot is given its drawable, made visible and wired to onIconClicked.
            FrameLayout btnIcon2 = (FrameLayout) actionMenuView.findViewById(R.id.btn_icon2);
            btnIcon2.findViewById(R.id.v_icon2)
                    .setBackground(ContextCompat.getDrawable(this, R.drawable.icon_organization2_selector));
            btnIcon2.setVisibility(View.VISIBLE);
            btnIcon2.setOnClickListener(v -> onIconClicked(v));
        }
    }

    @Override
    public void startDriverActivity() {
        startActivity(DriverActivity.class);
    }

    @Override
    public void startRequestBatteryOptimizations() {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The package URI names this app as the one asking to be exempt from battery optimization.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQ_CODE_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
    }

    @Override
    public void startAdvancedSettingsActivity() {
        startActivity(AdvancedSettingsActivity.class);
    }

    @Override
    public void startBatteryOptimizationSettings() {
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        // Opens the system-wide list of exemptions, so no package data is needed.
        startActivityForResult(intent, REQ_CODE_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
    }

    @Override
    public void startVersionInfoActivity() {
        startActivity(VersionInfoActivity.class);
    }

    @Override
    public void startDriverSettingsActivity() {
        Intent intent = new Intent(this, DriverSettingsActivity.class);
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        intent.addFlags(flags);
        // A RESULT_OK from this screen triggers updateDriver in onActivityResult.
        startActivityForResult(intent, REQ_CODE_DRIVER_SETTINGS);
    }

    @Override
    public void startScreenUnlockActivity() {
        Intent intent = new Intent(this, ScreenUnlockActivity.class);
        // A RESULT_OK from the unlock screen leads on to the screen-lock settings.
        startActivityForResult(intent, REQ_CODE_SCREEN_UNLOCK);
    }

    @Override
    public void startScreenLockSettingsActivity() {
        Intent intent = new Intent(this, ScreenLockSettingsActivity.class);
        startActivityForResult(intent, REQ_CODE_SCREEN_LOCK_SETTINGS);
    }

    @Override
    public void startCouponActivity() {
        // Web pages open in MyHomeActivity with the URL carried in Params. putExtra only accepts
        // Params if it is Serializable or Parcelable.
        Params params = new Params();
        // The query is appended with "?", which assumes the configured URL has no query part of
        // its own.
        params.url = Config.getCouponUrl() + "?debug=false";
        Intent intent = new Intent(this, MyHomeActivity.class);
        intent.putExtra("params", params);
        startActivity(intent);
    }

    @Override
    public void startPointShopActivity() {
        Params params = new Params();
        params.url = Config.getPointShopUrl() + "?debug=false";
        Intent intent = new Intent(this, MyHomeActivity.class);
        intent.putExtra("params", params);
        startActivity(intent);
    }

    @Override
    public void startEditAccountActivity() {
        Intent intent = new Intent(this, EditAccountActivity.class);
        final int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        intent.addFlags(flags);
        startActivityForResult(intent, REQ_CODE_PROFILE_MANAGE);
    }

    @Override
    public void startParkingListActivity() {
        startActivity(ParkingListActivity.class);
    }

    @Override
    public void startNotificationsActivity() {
        startActivity(NotificationsActivity.class);
    }

    @Override
    public void startParkingPhoneActivity() {
        Params params = new Params();
        params.url = Config.getParkingPhoneUrl() + "?debug=false";
        Intent intent = new Intent(this, MyHomeActivity.class);
        intent.putExtra("params", params);
        startActivity(intent);
    }

    @Override
    public void showFontSizeSettingsBox(List<LBItem> fontSizeItems) {
        final int listBoxType = 1;
        final BaseDialog.BTNType btnType = BaseDialog.BTNType.OKCANCEL;
        // Tapping an item only records the pending index; pressing the OK button then saves it.
        ListBox.Builder listBoxBuilder = ListBox.with(this, fontSizeItems)
                                .setTitle(getString(R.string.label_font_size))
                                .setChoiceMode(listBoxType)
                                .setOnItemClickListener((position, item) -> onFontSizeItemChosen(position, item))
                                .setButtonType(btnType)
                                .setOnClickListener(btnPosition -> onFontSizeConfirmed(btnPosition));
        listBoxBuilder.show();
    }

    @Override
    public void startCustomerCenterActivity() {
        startActivity(CustomerCenterActivity.class);
    }

    @Override
    public void startMileageActivity() {
        Intent intent = new Intent(SettingsActivity.this, MileageActivity.class);
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        intent.addFlags(flags);
        // A RESULT_OK from this screen triggers updateMileage in onActivityResult.
        startActivityForResult(intent, REQ_CODE_DRIVER_MILEAGE);
    }

    @Override
    public void startBlockedFriendsActivity() {
        Intent intent = new Intent(this, BlockedFriendsActivity.class);
        // Reuses an existing instance in the task and opens without waiting for a result.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        intent.addFlags(flags);
        startActivity(intent);
    }
}
