/*
 * Shows a sectioned group list in a popup activity that slides up on open and down on close. In it
 * the user picks a group, long-presses to add or remove a favourite, or withdraws a waiting join
 * request. A GroupSelectionPopupPresenter created in onCreate starts from the launch intent or
 * from saved state. It pushes section headers and groups back through initUi and updateFavorites,
 * which fill two adapters: groupAdapter holds the rows and sectionAdapter wraps it with headers. A
 * selection ends the activity with RESULT_OK and an Intent carrying group_id or invitation_select
 * plus tab_tag, for the caller to read.
 */
package net.brabevel.oitalk.group;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.apt.AptAgreeActivity;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.group.model.GroupSelectionPopupModel;
import net.brabevel.oitalk.group.presenter.GroupSelectionPopupContract;
import net.brabevel.oitalk.group.presenter.GroupSelectionPopupPresenter;
import net.brabevel.oitalk.group.user.GroupUserAgreeActivity;

public class GroupSelectionPopupActivity extends BasePermissionActivityV2 implements
        GroupSelectionPopupContract.View {
    /**
     * Row adapter. Click positions are converted through sectionAdapter before getItem, so both
     * adapters must hold matching data; initUi and updateFavorites always set them together.
     */
    private GroupSelectionPopupAdapter groupAdapter;
    private GroupSelectionPopupSectionedRecyclerViewAdapter sectionAdapter;

    private GroupSelectionPopupContract.Presenter presenter;

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Only the positive button calls clickFavorite; any other button just closes the box.
     */
    private void onFavoriteConfirmed(Group group, int which) {
        GroupSelectionPopupContract.Presenter presenter = this.presenter;

        if (presenter != null) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                presenter.clickFavorite(group);
                break;
            }
        }
    }

    /**
     * Does not check which, so any dismissal of the OK-only box ends up here. An empty selected
     * group id is stored, and MainActivity is reopened with force_changed_group. CLEAR_TOP removes
     * the activities above an existing MainActivity, and finish also closes this popup.
     */
    private void onForceChangeGroupConfirmed(int which) {
        PreferenceUtil.getInstance().setSelectedGroupId("");

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("force_changed_group", true);
        intent.putExtra("tab_tag", "group_home");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Only the positive button withdraws the request.
     */
    private void onDeleteRequestConfirmed(String groupId, int which) {
        switch (which){
        case DialogInterface.BUTTON_POSITIVE:
            GroupSelectionPopupContract.Presenter presenter = this.presenter;

            if (presenter != null) {
                presenter.clickDeleteRequestJoin(groupId);
            }
            break;
        }
    }

    /**
     * The item listeners map a row position to the sectioned position before reading the group.
     * They run only on user clicks, which come after sectionAdapter is assigned below.
     */
    private void initView() {
        groupAdapter = new GroupSelectionPopupAdapter(this, new OnGroupSelectionPopupItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                GroupSelectionPopupContract.Presenter presenter = GroupSelectionPopupActivity.this.presenter;

                if (presenter == null) {
                    return;
                }

                Group group = (Group) groupAdapter.getItem(toSectionedPosition(position));

                presenter.clickGroup(group);
            }

            @Override
            public void onItemLongClicked(int position) {
                showFavoriteBox((Group) groupAdapter.getItem(toSectionedPosition(position)));
            }
        }, GlideApp.with(this));
        groupAdapter.setHasStableIds(true);

        // The section header click handler is passed in but has no body.
        sectionAdapter = new GroupSelectionPopupSectionedRecyclerViewAdapter(this, groupAdapter, position -> onSectionItemClicked(position));

        RecyclerView recyclerView = findViewById(R.id.rv_list);
        setupRecyclerView(recyclerView, sectionAdapter);

        // A tap on the v_group_selection_popup view is treated like the back button.
        findViewById(R.id.v_group_selection_popup).setOnClickListener(v -> onBackClicked(v));
    }

    private static void onSectionItemClicked(int position) {
    }

    /**
     * Returns -1 when sectionAdapter has not been created yet.
     */
    private int toSectionedPosition(int adapterPosition) {
        return sectionAdapter != null ? sectionAdapter.getSectionedPosition(adapterPosition) : -1;
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull SectionedRecyclerViewAdapter adapter) {
        Context context = recyclerView.getContext();
        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        ((LinearLayoutManager) layoutManager).setItemPrefetchEnabled(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Overridden so that every exit, including the result paths, plays the down animation; 0
     * leaves the entering screen without an animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.down_anim);
    }

    /**
     * When sections are null or empty, both adapters keep their previous data even if groups is
     * non-empty. Sections are set before groups.
     */
    @Override
    public void initUi(List<SectionedRecyclerViewAdapter.Section> groupSections, List<Group> groups) {
        if (groupSections != null && !groupSections.isEmpty()) {
            SectionedRecyclerViewAdapter sectionAdapter = this.sectionAdapter;

            if (sectionAdapter != null) {
                sectionAdapter.setItems(groupSections);
            }

            BaseRecyclerViewAdapter groupAdapter = this.groupAdapter;
            if (groupAdapter != null) {
                groupAdapter.setItems(groups);
            }
        }
    }

    /**
     * Only the agreement result is handled here; it is forwarded only with RESULT_OK and data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
        case REQ_CODE_AGREE_RESULT:
            if (resultCode == Activity.RESULT_OK && data != null) {
                GroupSelectionPopupContract.Presenter presenter = this.presenter;

                if (presenter != null) {
                    presenter.setAgreeResult(data);
                }
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * An empty id closes the popup without calling setResult, so the caller gets Android's default
     * RESULT_CANCELED. Otherwise the caller receives the id with the group_home tab.
     */
    @Override
    public void onChangedGroup(final String groupId) {
        if (Utils.isEmpty(groupId)) {
            finish();
            return;
        }

        Intent intent = new Intent();

        intent.putExtra("group_id", groupId);
        intent.putExtra("tab_tag", "group_home");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The enter animation is set before super.onCreate. initView runs before the presenter is
     * created so the adapters exist for its first callbacks. A fresh start reads the intent, while
     * recreation restores from the saved bundle instead.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        overridePendingTransition(R.anim.up_anim, 0);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_selection_popup);

        initView();

        setPresenter(new GroupSelectionPopupPresenter(this, new GroupSelectionPopupModel(this)));

        if (savedInstanceState == null) {
            presenter.onStart(getIntent());
        } else {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        BasePresenter presenter = this.presenter;

        if (presenter != null) {
            presenter.onDestroy();
        }

        this.presenter = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The presenter adds its state to the same bundle that onCreate later hands to
     * onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        BasePresenter presenter = this.presenter;

        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void setPresenter(GroupSelectionPopupContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Unlike onChangedGroup, it returns the id to the caller without checking for empty.
     */
    @Override
    public void setSelectedGroup(String groupId) {
        Intent intent = new Intent();

        intent.putExtra("group_id", groupId);
        intent.putExtra("tab_tag", "group_home");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Only -100021 is handled, with an OK-only box whose dismissal forces the group change; other
     * codes are ignored.
     */
    @Override
    public void showErrorBox(int errorCode, final String... values) {
        switch (errorCode) {
        case -100021:
            ((MessageBox.Builder) MessageBox
                    .with(this)
                    .setMessage(getString(R.string.msg_empty_group_hint))
                    .setButtonType(BaseDialog.BTNType.OK)
                    .setOnDismissListener(dialog -> onForceChangeGroupConfirmed(dialog)))
                    .show()
            ;
            break;
        default:
            break;
        }
    }

    @Override
    public void showErrorToast(int errorCode) {
    }

    /**
     * The message depends on the group's current favourite state, and confirming goes through
     * onFavoriteConfirmed.
     */
    @Override
    public void showFavoriteBox(@NonNull final Group group) {
        ((MessageBox.Builder)
        ((MessageBox.Builder)
        ((MessageBox.Builder) MessageBox
                .with(this)
                .setButtonType(BaseDialog.BTNType.OKCANCEL))
                .setMessage(getString((group.isFavorite() ?
                        R.string.msg_remove_favorite :
                        R.string.msg_add_favorite))))
                .setOnDismissListener(dialog -> onFavoriteConfirmed(group, dialog)))
                .show()
        ;
    }

    @Override
    public void showPauseGroup() {
        showMessageBox(getString(R.string.msg_group_pause));
    }

    /**
     * OK/Cancel box whose positive button withdraws the join request for groupId.
     */
    @Override
    public void showWaitingGroup(final String groupId) {
        ((MessageBox.Builder) MessageBox
                .with(this)
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setMessage(getString(R.string.msg_group_delete_ask))
                .setPositiveButton(getString(R.string.label_draw))
                .setNagativeButton(getString(R.string.label_cancel))
                .setOnDismissListener(dialog -> onDeleteRequestConfirmed(groupId, dialog)))
                .show()
        ;
    }

    /**
     * Unlike the fragment's version, this sends no is_join extra; the result returns here under
     * REQ_CODE_AGREE_RESULT.
     */
    @Override
    public void startAgreePopupActivity(String groupId, boolean isGroupUser) {
        Intent intent = new Intent(this, (isGroupUser ? GroupUserAgreeActivity.class : AptAgreeActivity.class));
        intent.putExtra("group_id", groupId);
        startActivityForResult(intent, REQ_CODE_AGREE_RESULT);
    }

    /**
     * Instead of opening the invitation list itself, it returns invitation_select to the caller
     * and closes.
     */
    @Override
    public void startGroupInvitationListActivity() {
        Intent intent = new Intent();
        intent.putExtra("invitation_select", true);
        intent.putExtra("tab_tag", "group_home");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The id from showProgress is stored in the presenter so it can later be passed to
     * stopProgress. stopProgress resets it to -1.
     */
    @Override
    public void startProgress() {
        BasePresenter presenter = this.presenter;

        if (presenter != null) {
            presenter.setProgressId(showProgress());
        }
    }

    @Override
    public void stopProgress(final int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(final int progressId, final Callbacks.Callback0 callback) {
        hideProgress(progressId, callback);

        BasePresenter presenter = this.presenter;

        if (presenter != null) {
            presenter.setProgressId(-1);
        }
    }

    /**
     * Null or empty sections return early, with no adapter update and no toast. Otherwise both
     * adapters are refilled and the toast text follows isReg.
     */
    @Override
    public void updateFavorites(List<SectionedRecyclerViewAdapter.Section> sections, List<Group> groups, boolean isReg) {
        if (sections == null || sections.isEmpty()) {
            return;
        }

        SectionedRecyclerViewAdapter sectionAdapter = this.sectionAdapter;

        if (sectionAdapter != null) {
            sectionAdapter.setItems(sections);
        }

        BaseRecyclerViewAdapter groupAdapter = this.groupAdapter;
        if (groupAdapter != null) {
            groupAdapter.setItems(groups);
        }

        showToast(getString(!isReg ? R.string.toast_label_unreg_oiphone_contact_favorite : R.string.toast_label_reg_oiphone_contact_favorite));
    }
}
