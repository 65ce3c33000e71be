/*
 * Shows a parking-service settings screen as a sectioned vertical list and acts as the view half
 * of a presenter pair. onCreate builds the list first, then creates the presenter, attaches this
 * activity and starts it with the launching intent. The presenter then pushes sections and rows
 * through updateUi and asks for dialogs, progress and navigation through the other view methods.
 * Row clicks go back to the presenter as item ids, dialog choices as the selected text or a
 * secession request, and a successful return from the group-user editor triggers a refresh. Each
 * callback checks the presenter field, which onDestroy clears, so late events are dropped.
 */
package net.brabevel.oitalk.organization.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.organization.groupuser.EditGroupUserActivity;
import net.brabevel.oitalk.organization.service.data.ParkingEtcSettingItem;
import net.brabevel.oitalk.organization.service.presenter.ParkingEtcSettingsContract;
import net.brabevel.oitalk.organization.service.presenter.ParkingEtcSettingsPresenter;
import net.brabevel.oitalk.organization.service.vh.VHParkingEtcSettingItemT2;

public class ParkingEtcSettingsActivity extends BasePermissionActivity implements ParkingEtcSettingsContract.View {

    public static final int REQ_CODE_ETC_SETTINGS   = 10001;

    /**
     * Divider decoration that leaves a fixed bottom gap under the last row and draws no divider
     * under rows bound to VHParkingEtcSettingItemT2.
     */
    public class ParkingEtcSettingsDrawableDividerItemDecorator extends DrawableDividerItemDecorator {
        /**
         * Read from resources when the decorator is constructed; this works because the inner
         * class is bound to the activity instance.
         */
        private int    bottomOffset = getResources().getDimensionPixelSize(R.dimen.dimen_15dp);

        public ParkingEtcSettingsDrawableDividerItemDecorator(@NonNull Drawable drawable) {
            super(drawable);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            int adapterLastPos = parent.getAdapter() != null ? adapter.getItemCount() - 1 : 0;
            int currentPos = parent.getChildAdapterPosition(view);

            if(currentPos == adapterLastPos){
                outRect.bottom = bottomOffset;

            }else{
                super.getItemOffsets(outRect, view, parent, state);
            }
        }

        @Override
        public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (parent.getAdapter() == null) {
                return;
            }

            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if(child ==null) continue;

                RecyclerView.ViewHolder currentHolder = parent.getChildViewHolder(child);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();

                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + getDivH();

                // Bounds are set for every child, but only holders other than T2 are drawn, so T2
                // rows show no divider.
                drawable.setBounds(left, top, right, bottom);

                if(!(currentHolder instanceof VHParkingEtcSettingItemT2)) {
                    drawable.draw(canvas);
                }
            }
        }
    }

    private ParkingEtcSettingsPresenter                     presenter;
    private ParkingEtcSettingsSectionedRecyclerViewAdapter  sectionedAdapter;
    private ParkingEtcSettingsAdapter                       adapter;


    /**
     * Maps a position through the sectioned adapter's getSectionedPosition, and returns -1 while
     * no sectioned adapter exists.
     */
    private int toSectionedPosition(int basePos) {
        int changedPos = -1;

        if (sectionedAdapter != null) {
            changedPos = sectionedAdapter.getSectionedPosition(basePos);
        }
        return changedPos;
    }

    /**
     * Attaches a vertical, non-reversed linear layout, the divider decoration built from
     * list_item_divider, and the given adapter to the list.
     */
    private void setupRecyclerView(@NonNull RecyclerView parent, @NonNull SectionedRecyclerViewAdapter adapter) {
        Drawable drawable = ContextCompat.getDrawable(parent.getContext(), R.drawable.list_item_divider);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(parent.getContext(), RecyclerView.VERTICAL, false);

        ((LinearLayoutManager)layoutManager).setItemPrefetchEnabled(true);
        parent.setLayoutManager(layoutManager);
        parent.addItemDecoration(new ParkingEtcSettingsDrawableDividerItemDecorator(drawable));
        parent.setAdapter(adapter);
    }

    private void initView(){
        setContentView(R.layout.activity_parking_ect_settings);

        initAppBar(findViewById(R.id.v_app_bar));
        
        // A row click converts its position, looks up the item and forwards the item id to the
        // presenter; it is ignored once the presenter is gone.
        adapter = new ParkingEtcSettingsAdapter(this, new OnRecyclerItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                if(presenter == null) return;

                ParkingEtcSettingItem item = adapter.getItem(toSectionedPosition(position));

                presenter.clickItem(item.getId());
            }
        }, Glide.with(this));

        // Declares item ids stable, which RecyclerView uses to match views to items across data
        // changes.
        adapter.setHasStableIds(true);

        // Wraps the row adapter so section headers are mixed into the list; header clicks get an
        // empty listener and do nothing.
        sectionedAdapter = new ParkingEtcSettingsSectionedRecyclerViewAdapter(this, adapter, new OnRecyclerItemClickListener() {
            @Override
            public void onItemClicked(int position) {

            }
        });

        RecyclerView rvList = findViewById(R.id.rv_list);

        setupRecyclerView(rvList, sectionedAdapter);
    }

    private void showErrorBox(String title, String msg){
        MessageBox.showMessage(this, title, msg);
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the group-user editor's request code is handled here. A non-OK result from it
        // returns without calling super, and any other code goes to the superclass.
        switch(requestCode){
            case EditGroupUserActivity.REQ_CODE_EDIT_GROUP_USER:
                if(resultCode!=Activity.RESULT_OK) return;
                if(presenter != null){
                    presenter.refreshGroupUser();
                }
                break;

            default:super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate and initView so the inflated layout uses it.
        setTheme(R.style.DefaultTheme_B2B);

        super.onCreate(savedInstanceState);

        initView();

        // The presenter is created after initView so that updateUi calls made from start find both
        // adapters in place.
        presenter = new ParkingEtcSettingsPresenter(this);
        presenter.attachView(this);
        presenter.start(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Detaching the presenter and then nulling it turns any later click, dialog or result
        // callback into a no-op.
        if(presenter != null) {
            presenter.detachView();
        }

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

        // The title is rebuilt on every resume, so a subtitle change made while another screen was
        // open shows on return. Without a presenter the subtitle is empty.
        String rootTitle = getString(R.string.label_more);
        String subTitle = presenter != null ? presenter.getSubTitle() : "";

        setTitle(rootTitle, subTitle);
    }

    @Override
    public void shopSecessionResult(boolean success, final int resultCode, final int progressId) {
        final boolean bSuccess = success;

        hideProgress(progressId, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                if(bSuccess) {
                    Intent intent = new Intent();
                    intent.putExtra("finish", true);

                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else{
                    String errMsg;

                    if(resultCode == -2001){
                        errMsg = getString(R.string.fail_deleted_group);

                    }else if(resultCode == -41){
                        errMsg = getString(R.string.err_msg_is_shop_owner);

                    }else{
                        errMsg = getString(R.string.fail_secession_gorup);
                    }

                    showErrorBox(getString(R.string.alert_warning), errMsg);
                }

            }
        });
    }

    @Override
    public void showOwnCarCountSelectionListBox(final List<ListDlg.Item> items, final int selectIndex) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                ListDlg.show(ParkingEtcSettingsActivity.this,
                        getString(R.string.label_own_of_car_count),
                        items,
                        2,
                        ListDlg.LIST_ITEM_TYPE_RADIO,
                        -1,
                        selectIndex,
                        false);

                ListDlg.instance().setOnItemClickListener(new ListDlg.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // A row tap only redraws the list so the radio marks follow the tap; any
                        // exception here is printed and swallowed.
                        try {
                            ArrayAdapter adapter = ListDlg.instance().getAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

                ListDlg.instance().setOnClickListener(new ListDlg.OnClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Only the positive button commits, and a negative select index means
                        // nothing was chosen, so both cases return without telling the presenter.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }

                        int selectIndex = ListDlg.instance().getSelectIndex();

                        if (selectIndex < 0) {
                            return;
                        }

                        ListDlg.DLGListAdapter adapter = ListDlg.instance().getAdapter();
                        if (presenter != null) {
                            ListDlg.Item item = adapter.getItem(selectIndex);
                            presenter.selectOwnOfCarCount(item.text);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void showShopSecessionDlg() {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                BaseDialog.OnDialogClickListener listener = new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onBackPressed() {
                    }

                    @Override
                    public void onClick(int dialogId, int button) {
                        if (button != -1) {
                            return;
                        }

                        if(presenter == null) return;

                        presenter.clickUnregist();
                    }
                };

                MessageBox.showConfirmMessage(ParkingEtcSettingsActivity.this, getString(R.string.label_shop_secession), getString(R.string.label_shop_secession_comment), listener);

                MessageBox.setButtonNegativeText(R.string.label_cancel);
                MessageBox.setButtonPositiveText(R.string.label_cancel_sub);
            }
        });
    }

    @Override
    public void startEidtGroupUserActivity(final String groupId, final String accountId, final String groupName, final String groupUserId) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ParkingEtcSettingsActivity.this, EditGroupUserActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("account_id", accountId);
                intent.putExtra("group_name", groupName);
                intent.putExtra("group_user_id", groupUserId);
                // If an editor is already in the task, the activities above it are cleared and
                // that instance receives the intent instead of a new one being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Must match the case in onActivityResult, which refreshes the group user on
                // RESULT_OK.
                startActivityForResult(intent, EditGroupUserActivity.REQ_CODE_EDIT_GROUP_USER);
            }
        });
    }

    @Override
    public void startProgress() {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if(presenter != null){
                    presenter.setProgressId(showProgress());
                }
            }
        });
    }

    @Override
    public void stopProgress(int progressId) {
        // An id of -1 is skipped and nothing is hidden.
        if(progressId != -1){
            hideProgress(progressId);
        }
    }

    @Override
    public void updateUi(final List<SectionedRecyclerViewAdapter.Section> sections, final List<ParkingEtcSettingItem> items) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if(sectionedAdapter != null){
                    sectionedAdapter.setItems(sections);
                }

                if(adapter != null){
                    adapter.setItems(items);
                }
            }
        });
    }
}
