/*
 * Builds the "more" tab: a toolbar whose title is set here and whose two buttons go to the main
 * screen's presenter, above a sectioned settings list. initView builds a SettingsAdapter and wraps
 * it in a SettingsSectionedRecyclerViewAdapter, and only then does onCreateView create a
 * SettingsPresenter and start it with the host activity's intent. That presenter drives the screen
 * through the SettingsContract.View methods: updateUi fills both adapters, and the start* methods
 * open other screens. Screens opened for a result come back through onActivityResult, which asks
 * the presenter to refresh the matching part of the list, in some cases only on RESULT_OK.
 */
package net.brabevel.oitalk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.MainPresenter;
import net.brabevel.oitalk.MyHomeActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.EditAccountActivity;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.driver.DriverActivity;
import net.brabevel.oitalk.invitation.InviteMembersActivity;
import net.brabevel.oitalk.setting.driver.DriverSettingsActivity;
import net.brabevel.oitalk.settings.AdvancedSettingsActivity;
import net.brabevel.oitalk.settings.BlockedFriendsActivity;
import net.brabevel.oitalk.settings.ContactsManageActivity;
import net.brabevel.oitalk.settings.CustomerCenterActivity;
import net.brabevel.oitalk.settings.NotificationSettingsListActivity;
import net.brabevel.oitalk.settings.NotificationsActivity;
import net.brabevel.oitalk.settings.ScreenLockSettingsActivity;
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
import net.brabevel.oitalk.settings.screenlock.ScreenUnlockActivity;
import net.brabevel.oitalk.version.VersionInfoActivity;
import net.brabevel.oitalk.webview.Params;

public class MoreFragment extends BaseFragmentV2 implements SettingsContract.View {

    /**
     * Wraps settingsAdapter and is the adapter the RecyclerView actually shows; null until
     * initView runs, so every helper that reads it checks for null first.
     */
    private SettingsSectionedRecyclerViewAdapter sectionedAdapter = null;
    /**
     * Holds the SettingItem rows; clicks look rows up here by index after the position is passed
     * through toSectionedPosition.
     */
    private SettingsAdapter settingsAdapter = null;

    private FrameLayout oicallButton;
    /** The main screen's presenter, for the toolbar buttons; the list has its own SettingsPresenter. */
    private BasePresenter mainPresenter;

    /**
     * Paints a full-width line just above some rows; the drawable given to the constructor goes to
     * the base decorator, while the line painted here is a separate drawable.
     */
    private class DividerDecoration extends DrawableDividerItemDecorator {
        private int dividerPadding = 0;
        private Drawable dividerDrawable = null;

        /**
         * Builds with the drawable from setupRecyclerView, which is a transparent one, and loads
         * its own visible divider; the fragment must be attached because getParentActivity is used
         * here.
         */
        public DividerDecoration(Drawable dr){
            super(dr);
            dividerPadding = MoreFragment.this.getResources().getDimensionPixelSize(R.dimen.dimen_18dp);
            dividerDrawable = ContextCompat.getDrawable(MoreFragment.this.getParentActivity(), R.drawable.settings_list_item_divider);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // The base decorator draws first, so the lines below are painted on top of whatever it
            // drew.
            super.onDrawOver(c, parent, state);

            // With no adapter there are no positions to test against the sections, so nothing
            // extra is drawn.
            if (parent.getAdapter() == null) return;

            // The line spans the list's width inside its left and right padding.
            final int left = parent.getPaddingLeft(), right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            // Only children that are laid out are visited, so lines are drawn just for visible
            // rows.
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                View child = parent.getChildAt(childIndex);
                if (child == null) continue;

                int adapterPosition = parent.getChildAdapterPosition(child);
                // A line is drawn above every section header row and above adapter positions 1 and
                // 2 whether or not they are headers; a non-header row at position 5 gets none.
                if (isSectionedPosition(adapterPosition) == false && adapterPosition != 1 && adapterPosition != 2) continue;

                // Puts the line in the strip just above the child: a child whose top is 200 with a
                // 2px drawable gives bounds 198 to 200. No space is reserved for it, so it
                // overlaps whatever lies there.
                int top = child.getTop() - dividerDrawable.getIntrinsicHeight();
                int bottom = top + dividerDrawable.getIntrinsicHeight();
                dividerDrawable.setBounds(left, top, right, bottom);
                dividerDrawable.draw(c);
            }
        }
    }

    /**
     * Returns whatever the sectioned adapter's getSectionedPosition gives for the position, or -1
     * before that adapter exists; the click handler uses the result as an index into
     * settingsAdapter.
     */
    private int toSectionedPosition(int adapterPosition) {
        if (sectionedAdapter != null) {
            return sectionedAdapter.getSectionedPosition(adapterPosition);
        }
        return -1;
    }

    /**
     * Sets a vertical, non-reversed linear layout with item prefetch, adds the divider decoration,
     * then attaches the adapter.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull SectionedRecyclerViewAdapter adapter) {
        Drawable dividerDrawable = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider_transparent);

        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(dividerDrawable));
        recyclerView.setAdapter(adapter);
    }

    /**
     * initView passes in the toolbar_custom_view itself; View.findViewById also matches the view
     * it is called on, so the first lookup returns that same view.
     */
    private void setupToolbar(@NonNull View view) {
        View toolbarCustomView = view.findViewById(R.id.toolbar_custom_view);

        TextView tvTitle = toolbarCustomView.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.label_more));

        oicallButton = toolbarCustomView.findViewById(R.id.btn_oicall);
        // Both toolbar buttons use the fragment as their listener, and onClick tells them apart by
        // view id.
        oicallButton.setOnClickListener(this);

        View codeScanView = toolbarCustomView.findViewById(R.id.btn_qr_code_scan);
        codeScanView.setOnClickListener(this);
    }

    /**
     * False whenever the sectioned adapter has not been built yet.
     */
    private boolean isSectionedPosition(int adapterPosition) {
        return sectionedAdapter != null && sectionedAdapter.isSectioned(adapterPosition);
    }

    private static void onSectionClick(int sectionedPosition) {
    }

    /**
     * Runs on each tap in the font size list and sets the presenter's index at once; the cast
     * assumes the presenter is a SettingsPresenter.
     */
    private void onFontSizeSelected(int which, Object item) {
        if (presenter != null) {
            ((SettingsPresenter)presenter).setFontSizeIndex(which);
        }
    }

    /**
     * Only the positive button leads to saveFontSize; any other button skips the save.
     */
    private void onFontSizeDialogClosed(int which) {
        if (which == Dialog.BUTTON_POSITIVE && presenter != null) {
            ((SettingsPresenter)presenter).saveFontSize();
        }
    }

    /**
     * onClick casts the given (main) presenter to MainPresenter, and onActivityResult casts the
     * list's presenter to SettingsPresenter, neither with an instanceof check.
     */
    public static MoreFragment newInstance(BasePresenter presenter) {
        // The presenter is kept in a plain field, not in the fragment's argument Bundle.
        MoreFragment fragment = new MoreFragment();
        fragment.mainPresenter = presenter;
        return fragment;
    }

    /**
     * Order matters: the toolbar comes first, then the item adapter, then the sectioned wrapper
     * around it, and the wrapper last goes onto the RecyclerView.
     */
    @Override
    public View initView(View view) {
        setupToolbar(view.findViewById(R.id.toolbar_custom_view));

        // Each of the three item callbacks is forwarded only when the list's presenter is a
        // SettingsPresenter; otherwise the tap does nothing.
        settingsAdapter = new SettingsAdapter(this.getParentActivity(), new OnSettingsRecyclerItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // The raw position from the item adapter is translated before lookup, and the
                // presenter gets only the item's id.
                int sectionedPosition = toSectionedPosition(position);
                SettingItem settingItem = settingsAdapter.getItem(sectionedPosition);
                if (presenter instanceof SettingsPresenter) {
                    ((SettingsPresenter) presenter).clickItem(settingItem.getId());
                }
            }

            @Override
            public void onPointShopClicked() {
                if (presenter instanceof SettingsPresenter) {
                    ((SettingsPresenter) presenter).clickPointShop();
                }
            }

            @Override
            public void onServiceItemClicked(ServiceType type) {
                if (presenter instanceof SettingsPresenter) {
                    ((SettingsPresenter) presenter).clickServiceItem(type);
                }
            }
        }, GlideApp.with(this));
        // RecyclerView.Adapter throws if this is changed once the adapter has observers, so it is
        // set before the wrapper and RecyclerView take the adapter.
        settingsAdapter.setHasStableIds(true);

        // Section header clicks go to onSectionClick with the position the wrapper reports.
        sectionedAdapter = new SettingsSectionedRecyclerViewAdapter(this.getParentActivity(), settingsAdapter, position -> onSectionClick(position));
        RecyclerView recyclerView = view.findViewById(R.id.rv_list);
        setupRecyclerView(recyclerView, sectionedAdapter);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request codes match the ones used by the start*Activity methods below
        switch (requestCode) {
            case REQ_CODE_SCREEN_UNLOCK:
                // A failed or cancelled unlock stops here, so the screen lock settings open only
                // after a successful unlock.
                if (resultCode != Activity.RESULT_OK) return;
                startScreenLockSettingsActivity();
                break;

            // Both battery screens share one refresh, and it runs whatever the result code, since
            // the setting may have changed either way.
            case REQ_CODE_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS:
            case REQ_CODE_IGNORE_BATTERY_OPTIMIZATION_SETTINGS:
                if (presenter != null) {
                    ((SettingsPresenter)presenter).onBatteryOptimizationChanged();
                }
                break;

            // The screen lock state is reread on any result code.
            case REQ_CODE_SCREEN_LOCK_SETTINGS:
                if (presenter != null) {
                    ((SettingsPresenter)presenter).updateScreenLock();
                }
                break;

            // Profile, driver and mileage refreshes below run only on RESULT_OK; any other result
            // returns without a refresh.
            case REQ_CODE_PROFILE_MANAGE:
                if (resultCode != Activity.RESULT_OK) return;
                if (presenter != null) {
                    ((SettingsPresenter)presenter).updateProfile();
                }
                break;

            case REQ_CODE_DRIVER_SETTINGS:
                if (resultCode != Activity.RESULT_OK) return;
                if (presenter != null) {
                    ((SettingsPresenter)presenter).updateDriver();
                }
                break;

            case REQ_CODE_DRIVER_MILEAGE:
                if (resultCode != Activity.RESULT_OK) return;
                if (presenter != null) {
                    ((SettingsPresenter)presenter).updateMileage();
                }
                break;

            // Request codes not handled here go to the base fragment.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Toolbar buttons go to the main screen's presenter, cast to MainPresenter; a click with
        // no main presenter is dropped, and other ids go to the base class.
        switch (view.getId()) {
            case R.id.btn_oicall:
                if (mainPresenter != null) {
                    ((MainPresenter)mainPresenter).clickOicall();
                }
                break;

            case R.id.btn_qr_code_scan:
                if (mainPresenter != null) {
                    ((MainPresenter)mainPresenter).clickQrcode();
                }
                break;

            default:
                super.onClick(view);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base view that super returns is not used; the layout inflated next is the one
        // returned and set up.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);
        initView(rootView);
        // As on the settings screen: the adapters exist before the presenter fills them.
        setPresenter(new SettingsPresenter(this, new SettingsModel(getParentActivity())));
        // The presenter starts with the host activity's intent, not with any fragment arguments.
        presenter.onStart(getParentActivity().getIntent());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The list's presenter goes with its view; the next onCreateView makes a new one.
        if (presenter != null) presenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the list's presenter only after onCreateView has set a SettingsPresenter.
        if (presenter instanceof SettingsPresenter) {
            presenter.onResume();
        }
    }

    @Override
    public void setPresenter(SettingsContract.Presenter presenter) {
        // Stores into the presenter field that the click handlers, onResume and onActivityResult
        // read.
        this.presenter = presenter;
    }

    @Override
    public void showErrorBox(int titleRes, String... messages) {
    }

    @Override
    public void showErrorToast(int titleRes) {
    }

    @Override
    public void showFontSizeSettingsBox(List<LBItem> items) {
        // A single-choice list with OK and Cancel: item taps go to onFontSizeSelected and buttons
        // to onFontSizeDialogClosed. Any exception while building or showing it is printed and no
        // dialog appears.
        try {
            ListBox.Builder builder = (ListBox.Builder) ListBox.with(getParentActivity(), items)
                    .setTitle(getString(R.string.label_font_size))
                    .setChoiceMode(BaseDialog.CHOICE_MODE_SINGLE)
                    .setOnItemClickListener((i, item) -> MoreFragment.this.onFontSizeSelected(i, item))
                    .setButtonType(BaseDialog.BTNType.OKCANCEL)
                    .setOnClickListener(which -> MoreFragment.this.onFontSizeDialogClosed(which));
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void startAdvancedSettingsActivity() {
        try {
            // A failed start, such as a missing activity, is only printed; the user stays on this
            // tab.
            startActivity(new Intent(getParentActivity(), AdvancedSettingsActivity.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void startBatteryOptimizationSettings() {
        // Opens the system list of battery optimization settings; its result comes back to
        // onActivityResult's battery case.
        startActivityForResult(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), REQ_CODE_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
    }

    @Override
    public void startBlockedFriendsActivity() {
        // With CLEAR_TOP and SINGLE_TOP, an instance already in the task is brought forward, with
        // the activities above it cleared, and gets the intent rather than a new copy being made.
        startActivity(new Intent(getParentActivity(), BlockedFriendsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    @Override
    public void startCodeInputActivity(String token) {
    }

    @Override
    public void startContactsManageActivity() {
        try {
            startActivity(new Intent(getParentActivity(), ContactsManageActivity.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void startCouponActivity() {
        startMyHomeActivity(Config.getCouponUrl());
    }

    @Override
    public void startCustomerCenterActivity() {
        try {
            startActivity(new Intent(getParentActivity(), CustomerCenterActivity.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void startDriverActivity() {
        startActivity(new Intent(getParentActivity(), DriverActivity.class));
    }

    @Override
    public void startDriverSettingsActivity() {
        // Returns under REQ_CODE_DRIVER_SETTINGS, so a RESULT_OK makes the presenter update the
        // driver info.
        startActivityForResult(new Intent(getParentActivity(), DriverSettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), REQ_CODE_DRIVER_SETTINGS);
    }

    @Override
    public void startEditAccountActivity() {
        try {
            Intent intent = new Intent(getParentActivity(), EditAccountActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Returns under REQ_CODE_PROFILE_MANAGE; only RESULT_OK refreshes the profile.
            startActivityForResult(intent, REQ_CODE_PROFILE_MANAGE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void startInviteMembersActivity() {
        startActivity(new Intent(getParentActivity(), InviteMembersActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    @Override
    public void startMileageActivity() {
        // Returns under REQ_CODE_DRIVER_MILEAGE; only RESULT_OK refreshes the mileage.
        startActivityForResult(new Intent(getParentActivity(), MileageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), REQ_CODE_DRIVER_MILEAGE);
    }

    @Override
    public void startNotificationSettingsListActivity() {
        try {
            startActivity(new Intent(getParentActivity(), NotificationSettingsListActivity.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void startNotificationsActivity() {
        try {
            startActivity(new Intent(getParentActivity(), NotificationsActivity.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void startParkingListActivity() {
        startActivity(new Intent(getParentActivity(), ParkingListActivity.class));
    }

    @Override
    public void startParkingPhoneActivity() {
        startMyHomeActivity(Config.getParkingPhoneUrl());
    }

    @Override
    public void startPointShopActivity() {
        startMyHomeActivity(Config.getPointShopUrl());
    }

    /** The coupon, point shop and parking phone pages open in MyHomeActivity, as from the settings screen. */
    private void startMyHomeActivity(String url) {
        Params params = new Params();
        // The query is added as text, so a url ending in /coupon becomes /coupon?debug=false.
        params.url = url + "?debug=false";
        // MyHomeActivity receives the page under the "params" extra.
        startActivity(new Intent(getParentActivity(), MyHomeActivity.class).putExtra("params", params));
    }

    @Override
    public void startProgress() {
    }

    @Override
    public void startQRCodeScanActivity() {
    }

    @Override
    public void startRepresentativeOicallSettingsListActivity() {
        try {
            startActivity(new Intent(getParentActivity(), RepresentativeOicallSettingsListActivity.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void startRequestBatteryOptimizations() {
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The package: URI names this app, so the system asks about battery optimization for
            // it alone; the answer returns under REQ_CODE_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.
            intent.setData(Uri.parse("package:"+this.getParentActivity().getPackageName()));
            startActivityForResult(intent, REQ_CODE_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void startScreenLockSettingsActivity() {
        try {
            // On return, whatever the result, onActivityResult has the presenter reread the screen
            // lock state.
            startActivityForResult(new Intent(this.getParentActivity(), ScreenLockSettingsActivity.class), REQ_CODE_SCREEN_LOCK_SETTINGS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void startScreenUnlockActivity() {
        try {
            // Opening the screen lock settings is chained behind this: onActivityResult calls
            // startScreenLockSettingsActivity only on RESULT_OK.
            startActivityForResult(new Intent(this.getParentActivity(), ScreenUnlockActivity.class), REQ_CODE_SCREEN_UNLOCK);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void startVersionInfoActivity() {
        try {
            startActivity(new Intent(getParentActivity(), VersionInfoActivity.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void stopProgress(int delay) {
    }

    @Override
    public void stopProgress(int delay, Callbacks.Callback0 callback) {
    }

    @Override
    public void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<SettingItem> settingItems, int vertualItemCount) {
        // Section layout goes to the wrapper first, then the rows to the item adapter; each is
        // skipped if initView has not built that adapter yet.
        if (sectionedAdapter != null) {
            sectionedAdapter.setItems(sections);
        }
        if (settingsAdapter != null) {
            settingsAdapter.setItems(settingItems);
        }
    }
}
