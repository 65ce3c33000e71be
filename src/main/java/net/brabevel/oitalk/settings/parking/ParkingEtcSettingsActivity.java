/*
 * Shows the extra parking settings and acts as the view for a presenter built in onCreate. The
 * presenter pushes section headers and item rows through updateUi. User actions are forwarded to
 * it: row taps, back, dialog buttons and returns from the edit screens. The car-count, secession
 * and error dialogs are raised at the presenter's request, and their button results come back
 * through private handlers that only pass on the positive button. onDestroy clears the presenter,
 * which is why every forwarding path checks it for null. The screen is left either through
 * setResult, which finishes with flags for the caller, or by jumping to the parking list.
 */
package net.brabevel.oitalk.settings.parking;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.apt.EditAptProfileManageActivity;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.user.EditGroupUserActivity;
import net.brabevel.oitalk.settings.parking.adapter.ParkingEtcSettingsAdapter;
import net.brabevel.oitalk.settings.parking.adapter.ParkingEtcSettingsSectionedRecyclerViewAdapter;
import net.brabevel.oitalk.settings.parking.model.ParkingEtcSettingsModel;
import net.brabevel.oitalk.settings.parking.model.data.ParkingEtcSettingItem;
import net.brabevel.oitalk.settings.parking.presenter.ParkingEtcSettingsContract;
import net.brabevel.oitalk.settings.parking.presenter.ParkingEtcSettingsPresenter;

public class ParkingEtcSettingsActivity extends BasePermissionActivityV2
    implements ParkingEtcSettingsContract.View
{
    /**
     * The decoration is an inner class because it asks the activity whether a position is a
     * section header.
     */
    public class ParkingEtcSettingsDrawableDividerItemDecorator extends DrawableDividerItemDecorator
    {
        private int topOffset = 0;
        private Drawable divider = null;
        public ParkingEtcSettingsDrawableDividerItemDecorator(Drawable divider) {
            super(divider);
            // The drawn divider always comes from this resource; the constructor argument is only
            // passed to the parent decorator.
            this.divider = ContextCompat.getDrawable(ParkingEtcSettingsActivity.this, R.drawable.settings_list_item_divider);
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only the first adapter row gets a top offset, and topOffset replaces whatever value
            // the parent set for outRect.top.
            if(parent.getChildAdapterPosition(view) == 0)
                outRect.top = topOffset;
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
        {
            // The parent decorator's onDrawOver drawing runs first, then this loop paints its own
            // dividers.
            super.onDrawOver(c, parent, state);
            RecyclerView.Adapter adapter = parent.getAdapter();
            if(adapter == null)
                return;
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int itemCount = adapter.getItemCount();
            int top = 0;
            int bottom = 0;
            for(int i = 0, childCount = parent.getChildCount(); i < childCount; i++)
            {
                View child = parent.getChildAt(i);
                if(child != null)
                {
                    int position = parent.getChildAdapterPosition(child);
                    // A divider is drawn for the last row (position >= itemCount - 1) and for
                    // section positions of 1 and above; every other row is skipped. With itemCount
                    // 5, position 4 is drawn, and position 2 is drawn only if
                    // isSectionedPosition(2) is true.
                    if(!(position >= (itemCount-1)
                            || (ParkingEtcSettingsActivity.this.isSectionedPosition(position) || position == 0) && position >= 1))
                        continue;
                    // The divider is placed directly above the child. With a child top of 200 and
                    // a divider height of 2, it spans 198 to 200. For position 0 it is shifted by
                    // topOffset instead.
                    top = child.getTop() - (position == 0?topOffset:divider.getIntrinsicHeight());
                    bottom = top + divider.getIntrinsicHeight();
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }
        }
    }


    /**
     * The outer adapter interleaves section headers with the rows of adapter, so positions
     * reported by RecyclerView are in its coordinate space.
     */
    private ParkingEtcSettingsSectionedRecyclerViewAdapter sectionedAdapter = null;
    private ParkingEtcSettingsAdapter adapter = null;

    private ParkingEtcSettingsContract.Presenter presenter = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // REQ_CODE_EDIT_GROUP_USER is the request code for both EditAptProfileManageActivity and
         // EditGroupUserActivity. Only RESULT_OK reloads the profile and shows the toast.
         switch (requestCode)
         {
             case REQ_CODE_EDIT_GROUP_USER:
             {
                 if(resultCode != RESULT_OK)
                     return;
                 if(presenter != null)
                     presenter.updateProfile();
                 showToast(getString(R.string.msg_update_user_info));
                 break;
             }
             default:
             {
                 super.onActivityResult(requestCode, resultCode, data);
             }
         }
    }

    @Override
    public void onBackPressed() {
        // Before the presenter exists, or after onDestroy has cleared it, back falls through to
        // the default behaviour.
        if(presenter == null)
        {
            super.onBackPressed();
            return;
        }
        presenter.clickBack();
    }

    @Override
    public void onClickNavi() {
        onBackPressed();
    }

    // call back from check selection box
    private void selectItem(int position, Object origin)
    {
        // Each tap in the single-choice list is passed on at once; nothing is committed until
        // onSelectionConfirmed sees the positive button.
        if(presenter == null)
            return;
        presenter.setSelection(position);
    }
    // call back from check selection box confirm buttons
    private void onSelectionConfirmed(int btn)
    {
        // Only OK commits the choice passed through selectItem; cancelling leaves it unconfirmed.
        if(btn != DialogInterface.BUTTON_POSITIVE)
            return;
        if(presenter == null)
            return;
        presenter.clickSelection();
    }
    // call back from secession box confirm button
    private void onSecessionConfirmed(int btn)
    {
        // Secession goes ahead only on the positive button, which showSecessionBox labels as
        // unregister.
        if(btn != DialogInterface.BUTTON_POSITIVE)
            return;
        if(presenter == null)
            return;
        presenter.clickSecession();
    }

    private void initView()
    {
        ParkingEtcSettingsActivity self = this;
        // Row taps from the inner adapter go to onItemClick. Section header taps go to
        // onSectionClick, which does nothing.
        adapter = new ParkingEtcSettingsAdapter(this, position -> self.onItemClick(position), GlideApp.with(this));
        adapter.setHasStableIds(true);
        sectionedAdapter = new ParkingEtcSettingsSectionedRecyclerViewAdapter(this, adapter, position -> ParkingEtcSettingsActivity.onSectionClick(position));
        RecyclerView recyclerView = findViewById(R.id.rv_list);
        this.setupRecyclerView(recyclerView, sectionedAdapter);
    }

    private int toSectionedPosition(int position)
    {
        // Returns -1 while the sectioned adapter is not yet set up.
        return sectionedAdapter != null?sectionedAdapter.getSectionedPosition(position):-1;
    }
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull SectionedRecyclerViewAdapter adapter) {
        // A transparent drawable is handed to the parent decorator; the visible divider is loaded
        // inside the decorator itself.
        Drawable divider = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider_transparent);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ParkingEtcSettingsDrawableDividerItemDecorator(divider));

        recyclerView.setAdapter(adapter);
    }

    private boolean isSectionedPosition(int position)
    {
        return sectionedAdapter != null && sectionedAdapter.isSectioned(position);
    }
    private void onItemClick(int position)
    {
        if(presenter == null)
            return;
        // The clicked position is mapped through the sectioned adapter before it indexes the inner
        // adapter, and the resulting item is handed to the presenter.
        position = toSectionedPosition(position);
        ParkingEtcSettingItem data = adapter.getItem(position);
        presenter.clickItem(data);
    }
    private static void onSectionClick(int position)
    {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated layout
        // uses it.
        setTheme(R.style.ParkingEtcSettingsTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_etc_settings);
        // Views and adapters exist before the presenter is created, so an updateUi call from
        // onStart or onRestoreInstanceState has adapters to fill.
        initView();
        setPresenter(new ParkingEtcSettingsPresenter(this, new ParkingEtcSettingsModel(this)));
        // A fresh launch starts from the intent. A recreation restores the presenter's state from
        // the bundle that onSaveInstanceState wrote.
        if(savedInstanceState == null)
            presenter.onStart(getIntent());
        else
            presenter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // presenter is nulled after its onDestroy, so late dialog or activity-result callbacks see
        // null and return early.
        if(presenter != null)
            presenter.onDestroy();
        presenter = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String title = getString(R.string.label_more);
        // The subtitle comes from the presenter and falls back to an empty string when there is no
        // presenter.
        String subtitle = presenter!=null?presenter.getSubTitle():"";
        setTitle(title, subtitle);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if(presenter != null)
            presenter.onSaveInstanceState(outState);
    }

    @Override
    public void setPresenter(ParkingEtcSettingsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setResult(boolean finish, boolean secession) {
        // The refresh extra carries the finish flag, and delete is added only when secession is
        // true. The result code is always RESULT_OK, and the activity always finishes.
        Intent intent = new Intent();
        intent.putExtra("refresh", finish);
        if(secession)
            intent.putExtra("delete", secession);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showCarCountSelectionBox(List<LBItem> list) {
        ParkingEtcSettingsActivity self = this;
        ListBox.with(this, list)
                .setTitle(getString(R.string.label_own_of_car_count))
                .setChoiceMode(BaseDialog.CHOICE_MODE_SINGLE)
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setOnItemClickListener((position, data) -> self.selectItem(position, data))
                .setOnClickListener(id -> self.onSelectionConfirmed(id))
                .show();
    }

    @Override
    public void showErrorBox(int errorCode, String... errorMsg) {
        String msg;
        // Each listed code selects its own message resource; any other code, including 0, falls
        // back to the generic delete-failure message.
        switch (errorCode)
        {
            case -100000:
            {
                msg = getString(R.string.msg_delay_connected_network);
                break;
            }
            case -41:
            {
                msg = getString(R.string.msg_is_shop_owner_delete_fail);
                break;
            }
            case -2001:
            {
                msg = getString(R.string.msg_is_group_admin_delete_fail);
                break;
            }
            default:
            {
                msg = getString(R.string.msg_delete_group_fail);
                break;
            }
        }
        showMessageBox(msg);
    }

    @Override
    public void showErrorToast(int errorCode) {

    }

    @Override
    public void showSecessionBox() {
        ParkingEtcSettingsActivity self = this;
        MessageBox.with(this)
                .setTitle(getString(R.string.label_shop_secession))
                .setMessage(getString(R.string.msg_warning_shop_secession))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setNagativeButton(getString(R.string.label_cancel))
                .setPositiveButton(getString(R.string.label_unregister))
                .setOnDismissListener(btn -> self.onSecessionConfirmed(btn))
                .show();
    }

    @Override
    public void startEditAptProfileManageActivity(String groupId, String groupUserId) {
        Intent intent = new Intent(ParkingEtcSettingsActivity.this, EditAptProfileManageActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_user_id", groupUserId);
        // The group id and group user id travel as the extras group_id and group_user_id.
        this.startActivityForResult(intent, REQ_CODE_EDIT_GROUP_USER);
    }

    @Override
    public void startEditGroupUserActivity(String groupId) {
        Intent intent = new Intent(ParkingEtcSettingsActivity.this, EditGroupUserActivity.class);
        intent.putExtra("group_id", groupId);
        // CLEAR_TOP with SINGLE_TOP reuses an EditGroupUserActivity already in the task, clearing
        // anything above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_EDIT_GROUP_USER);
    }

    @Override
    public void startParkingListActivity() {
        Intent intent = new Intent(ParkingEtcSettingsActivity.this, ParkingListActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing ParkingListActivity is brought forward and
        // receives onNewIntent, where it reselects its tab and reinitialises its fragments. This
        // screen then finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void startProgress() {
        // The id returned by showProgress is kept by the presenter so it can pass it back to
        // stopProgress later.
        if(presenter != null)
            presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int itemId) {
        stopProgress(itemId, null);
    }

    @Override
    public void stopProgress(int itemId, Callbacks.Callback0 callback) {
        hideProgress(itemId, callback);
        // -1 marks that no progress indicator is open.
        if(presenter != null)
            presenter.setProgressId(-1);
    }

    @Override
    public void updateUi(List<SectionedRecyclerViewAdapter.Section> secitonList, List<ParkingEtcSettingItem> list) {
        // Sections go to the outer adapter and rows to the inner one; both must be set for section
        // and row positions to line up.
        if(sectionedAdapter != null)
            sectionedAdapter.setItems(secitonList);
        if(adapter != null)
            adapter.setItems(list);
    }
}
