/*
 * Hosts the driver screen: one fragment in a container, driven by a presenter that implements the
 * contract and calls back into this activity's view methods. onCreate builds the presenter and its
 * model, adds the fragment with that presenter, and then either starts fresh from the launch
 * intent or restores saved state. Lifecycle events, activity results, dialog button choices and
 * overflow-menu picks are forwarded to the presenter. The presenter's UI updates are passed on to
 * the fragment found by tag. Presenter calls made after onCreate are guarded by null checks, so
 * they are skipped once onDestroy has released it.
 */
package net.brabevel.oitalk.driver;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.dialog.adapter.PopupMenuAdapter;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.driver.model.DriverModel;
import net.brabevel.oitalk.driver.presenter.DriverContract;
import net.brabevel.oitalk.driver.presenter.DriverPresenter;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.map.MapsActivity;
import net.brabevel.oitalk.setting.driver.DriverSettingsActivity;
import net.brabevel.oitalk.settings.driver.MileageActivity;
import net.brabevel.oitalk.settings.driver.MileageExchangeActivity;
import net.brabevel.oitalk.settings.driver.OidriverCallLogsActivity;

public class DriverActivity extends BasePermissionActivityV2 implements DriverContract.View {
    /**
     * The same tag is used when adding the fragment and when looking it up to forward UI updates.
     */
    private static final String FRAGMENT_TAG = "driver";
    private DriverContract.Presenter presenter = null;

    // Lifecycle

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views use
        // it.
        setTheme(R.style.DriverTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver);
        setOverflowMenuVisible(true);

        // 1. Presenter
        setPresenter(new DriverPresenter(this, new DriverModel(this)));

        // 2. Fragment
        clearFragments();
        // The presenter is created above because the fragment receives it here; the flow below
        // depends on whether a saved bundle exists.
        addFragment(R.id.fragment_container, DriverFragmentV2.newInstance(presenter), false, FRAGMENT_TAG);

        // 3. 흐름 결정
        if (savedInstanceState == null) {
            // 앱 시작 흐름
            presenter.onStart(getIntent());
        } else {
            // 상태 복구 흐름
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(R.string.label_oidriver));
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The base class saves first, and then the presenter adds its own state to the same
        // bundle, which onCreate later passes to onRestoreInstanceState.
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case REQ_CODE_DRIVER_SETTINGS:
                // Only an OK result is handled: no intent, or a missing or false "enabled" extra,
                // closes this screen, while true passes the data on to the presenter.
                if (resultCode == RESULT_OK) {
                    boolean enabled = data != null ? data.getBooleanExtra("enabled", false) : false;
                    if (!enabled) {
                        finish();
                    } else {
                        if (presenter == null) {
                            return;
                        }

                        presenter.onSettingsResult(data);
                    }
                }
                break;

            case REQ_CODE_MILEAGE_EXCHANGE:
            // Results from these two screens need no handling here.
            case REQ_CODE_DRIVER_RECOMMENTED:
                break;

            case REQ_CODE_MAP_ATTACH:
                // A location is applied only for an OK result that carries data, so a cancelled
                // map screen changes nothing here.
                if (resultCode == RESULT_OK && data != null && presenter != null) {
                    presenter.setStart(data);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The presenter is told first and then released, so the null checks elsewhere skip any
        // callbacks that arrive late.
        if (presenter != null) {
            presenter.onDestroy();
        }

        presenter = null;
        super.onDestroy();
    }

    // View creation

    @Override
    public void setPresenter(DriverContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void updateUi(String displayName, boolean isWorking) {
        // The update is dropped if the tagged fragment is missing or is of another type.
        BaseFragmentV2 fragment = findFragmentByTag(FRAGMENT_TAG);
        if (!(fragment instanceof DriverFragmentV2)) {
            return;
        }

        ((DriverFragmentV2) fragment).updateUi(displayName, isWorking);
    }

    @Override
    public void updateUi(String start, String destination, List<SectionedRecyclerViewAdapter.Section> combinedSections, List<DriverItem> lastUsedList) {
        BaseFragmentV2 fragment = findFragmentByTag(FRAGMENT_TAG);
        if (!(fragment instanceof DriverFragmentV2)) {
            return;
        }

        ((DriverFragmentV2) fragment).updateUi(start, destination, combinedSections, lastUsedList);
    }

    @Override
    public void onClickOverflowMenu(View anchor) {
        showOverflowMenu(anchor);
    }

    /**
     * Builds a vertical list with the transparent divider and edge spacing; the adapter is
     * attached last, after the layout manager and decoration are in place.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull BaseRecyclerViewAdapter adapter) {
        Drawable divider = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider_transparent);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new EdgeSpacingDecorator(divider));
        recyclerView.setAdapter(adapter);
    }

    private void showOverflowMenu(View parent) {
        List<LBItem> items = new ArrayList<>();
        // A single entry, so 0 is the only position the menu can report.
        items.add(new LBItem(getString(R.string.label_driver_off), null, -1, R.color.color_text_type91));

        PopupWindow popupWindow = new PopupWindow(parent);
        // The layout is inflated with no parent, so the popup sizes it through the wrap-content
        // mode set below.
        View contentView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.layout_overflow_menu, null);

        // The inflated layout root is the menu list itself
        setupRecyclerView((RecyclerView) contentView, new PopupMenuAdapter(this, items, position -> onOverflowItemSelected(popupWindow, position)));

        // The item callback captures this popup so that it can close the menu after a pick.
        popupWindow.setContentView(contentView);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // Being focusable and outside-touchable with a background drawable lets a tap outside the
        // menu or the back key close the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // The menu is shown directly below the anchor view.
        popupWindow.showAsDropDown(parent);
    }

    private void onOverflowItemSelected(PopupWindow popupWindow, int position) {
        // Position 0, the only entry, asks for confirmation before ending work; the popup is
        // closed after any pick.
        switch (position) {
            case 0:
                // 업무 종료
                showConfirmDriverOffBox();
                break;
        }

        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void onItemClicked(int position, Object which) {
        if (presenter != null) {
            // Passes the object of the chosen list entry to the presenter.
            presenter.clickItem(which);
        }
    }

    @Override
    public void showAddressSelectionListBox(List<LBItem> data) {
        // The entries come from the presenter, and a pick goes back to it through onItemClicked.
        ListBox.with(this, data)
            .setTitle(getString(R.string.label_selection))
            .setChoiceMode(BaseDialog.CHOICE_MODE_NONE)
            .setOnItemClickListener((position, which) -> onItemClicked(position, which))
            .show();
    }

    @Override
    public void showDriverCallBox(String displayName) {
        // The display name fills the placeholder in the format string, and OK leads to
        // presenter.callDriver.
        MessageBox.with(this)
            .setMessage(String.format(getString(R.string.msg_driver_call), displayName))
            .setButtonType(BaseDialog.BTNType.OKCANCEL)
            .setOnDismissListener(which -> onCallDriverDismissed(which))
            .show();
    }

    @Override
    public void showConfirmDriverOffBox() {
        MessageBox.with(this)
            .setMessage(getString(R.string.msg_confirm_driver_off))
            .setButtonType(BaseDialog.BTNType.OKCANCEL)
            .setOnDismissListener(which -> onDriverOffDismissed(which))
            .show();
    }

    // Start driver settings activity
    public void startDriverSettingsActivity() {
        Intent intent = new Intent(this, DriverSettingsActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a running instance of the target screen
        // instead of stacking a second copy; the other start methods use the same pair of flags.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_DRIVER_SETTINGS);
    }

    @Override
    public void startMapsActivity(_Map _map) {
        Intent intent = new Intent(this, MapsActivity.class);
        Bundle bundle = new Bundle();
        // Mode 2, the optional map and the label travel together in one bundle under the "data"
        // extra; the reply arrives in onActivityResult as REQ_CODE_MAP_ATTACH.
        bundle.putInt("mode", 2);

        if (_map != null) {
            bundle.putSerializable("map", _map);
        }

        bundle.putString("label", getString(R.string.label_send_location));
        intent.putExtra("data", bundle);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_MAP_ATTACH);
    }

    @Override
    public void startOidriverCallLogsActivity() {
        Intent intent = new Intent(this, OidriverCallLogsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void startMileageActivity() {
        Intent intent = new Intent(this, MileageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void phoneCall(String mobileNumber) {
        Utils.actionCall(this, mobileNumber);
    }

    @Override
    public void startRequestMileageActivity() {
        Intent intent = new Intent(this, MileageExchangeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_MILEAGE_EXCHANGE);
    }

    @Override
    public void showDriverOffBox() {
        // Whichever button closes this box, the activity finishes.
        MessageBox.with(this)
            .setMessage(getString(R.string.msg_driver_settings_disabled))
            .setButtonType(BaseDialog.BTNType.OK)
            .setOnDismissListener(which -> onSettingsDisabledDismissed(which))
            .show();
    }

    @Override
    public void startDriverRecommentedActivity() {
        // Opens the same settings screen as startDriverSettingsActivity, but with a tag and
        // enabled set to true; its result is not handled in onActivityResult.
        Intent intent = new Intent(this, DriverSettingsActivity.class);
        intent.putExtra("tag", "recommented");
        intent.putExtra("enabled", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_DRIVER_RECOMMENTED);
    }

    @Override
    public void showErrorBox(int code, String... args) {
        String msg;

        // The first two codes share one hint message, while -4900 opens its own OK/Cancel box and
        // returns before the plain message box is shown.
        switch (code) {
            case -4907:
            case -100035:
                msg = getString(R.string.msg_hint_setting_start);
                break;
            case -100036:
                msg = getString(R.string.msg_driver_request_failed);
                break;
            case -4900:
                MessageBox.with(this)
                    .setMessage(getString(R.string.err_msg_exists_mileage))
                    .setButtonType(BaseDialog.BTNType.OKCANCEL)
                    .setOnDismissListener(which -> onMileageConflictDismissed(which))
                    .show();
                return;

            default:
                msg = "";
                break;
        }

        showMessageBox(msg);
    }

    @Override
    public void showErrorToast(int code) {

    }

    @Override
    public void startProgress() {
        if (presenter == null) {
            return;
        }

        // showProgress returns an id for this progress display, and the presenter stores it as the
        // running progress.
        int messageId = showProgress();
        presenter.setProgressId(messageId);
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {
        // The progress is hidden even when the presenter is gone; only resetting the stored id to
        // -1 needs the presenter.
        hideProgress(progressId, callback);
        if (presenter == null) {
            return;
        }

        presenter.setProgressId(-1);
    }

    private void onDriverOffDismissed(int which) {
        // Only the OK button ends work; this box sends false, while the box shown for error -4900
        // sends true.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }

        if (presenter == null) {
            return;
        }

        presenter.clickDriverOff(false);
    }

    private void onSettingsDisabledDismissed(int which) {
        finish();
    }

    private void onCallDriverDismissed(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (presenter != null) {
                presenter.callDriver();
            }
        }
    }

    private void onMileageConflictDismissed(int which) {
        // OK in the box shown for error -4900 asks the presenter again to end work, this time with
        // true.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (presenter != null) {
                presenter.clickDriverOff(true);
            }
        }
    }

    /**
     * Keeps the parent class's divider offsets except at the list ends, where the first row's top
     * and the last row's bottom are set to spacing; since spacing stays 0, neither end gets extra
     * space.
     */
    private class EdgeSpacingDecorator extends DrawableDividerItemDecorator {
        private int spacing = 0;

        public EdgeSpacingDecorator(Drawable dr) {
            super(dr);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // A view with no adapter position gives -1, which matches neither case except in an
            // empty list, where lastPosition is also -1.
            int position = parent.getChildAdapterPosition(view);
            int lastPosition = parent.getAdapter().getItemCount() - 1;

            if (position == 0) {
                outRect.top = spacing;
            }

            if (position == lastPosition) {
                outRect.bottom = spacing;
            }
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
        }
    }

}
