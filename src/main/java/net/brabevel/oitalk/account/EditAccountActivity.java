/*
 * Runs the account-profile screen as the view half of a presenter contract. User actions such as
 * list taps, back, the confirm button, dialog answers, image choices and results from child
 * screens go to the presenter. The presenter calls back into the show*, start* and updateUi
 * methods to open dialogs, launch screens or refill the list. The list is a flat item adapter
 * wrapped by a sectioned adapter, so a clicked position is mapped before its item is looked up.
 * onCreate builds the views before it creates the presenter and calls onStart, so updateUi finds
 * both adapters in place. onDestroy drops the presenter, which is why each forwarding method
 * checks it for null.
 */
package net.brabevel.oitalk.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.adapter.EditAccountAdapter;
import net.brabevel.oitalk.account.adapter.EditAccountSectionedRecyclerViewAdapter;
import net.brabevel.oitalk.account.adapter.OnEditAccountRecyclerItemClickListener;
import net.brabevel.oitalk.account.data.AccItem;
import net.brabevel.oitalk.account.data.EditAccountModel;
import net.brabevel.oitalk.account.kmc.KMCAuthActivity;
import net.brabevel.oitalk.account.presenter.EditAccountContract;
import net.brabevel.oitalk.account.presenter.EditAccountPresenter;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.dialog.CustomDatePicker;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;

public class EditAccountActivity extends BasePermissionActivityV2 implements EditAccountContract.View {

    /**
     * Set in onCreate and cleared in onDestroy. Every callback treats null as a closed screen and
     * does nothing.
     */
    private EditAccountContract.Presenter presenter;
    /**
     * Holds the flat list of AccItem rows. The RecyclerView shows it only through
     * sectionedAdapter.
     */
    private EditAccountAdapter adapter;
    private EditAccountSectionedRecyclerViewAdapter sectionedAdapter;

    //region helper methods

    public class EditAccountDrawableDividerItemDecorator extends DrawableDividerItemDecorator {
        /**
         * Base gap in pixels, read from the outer activity's resources. Rows get a top offset of
         * twice this value, and some divider lines are pushed down by once this value.
         */
        private int spacing = getResources().getDimensionPixelSize(R.dimen.edit_account_item_spacing);

        public EditAccountDrawableDividerItemDecorator(@Nullable Drawable drawable) {
            super(drawable, true);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The position is an adapter position in the sectioned list. Rows 5 and 8 get an extra
            // top gap of 2 × spacing, for example 32 px when spacing is 16 px. NO_POSITION (-1)
            // matches no case.
            int position = parent.getChildAdapterPosition(view);
            switch (position) {
                case 5:
                case 8:
                    outRect.top = spacing * 2;
                    break;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Replaces the base drawing. Divider lines are drawn only under rows 4 and 7 and under
            // any row from 9 on. Each line spans the parent's width minus its left and right
            // padding.
            if (parent.getAdapter() == null) return;
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (child != null) {
                    if (position == 4 || position == 7 || position >= 9) {
                        final RecyclerView.LayoutParams params =
                                (RecyclerView.LayoutParams) child.getLayoutParams();
                        // The line starts just below the child's bottom margin. Under rows 4 and 7
                        // it moves down by spacing, which puts it in the middle of the 2 × spacing
                        // gap that getItemOffsets adds above rows 5 and 8. Its height is the
                        // drawable's intrinsic height.
                        int top = child.getBottom() + params.bottomMargin;
                        switch (position) {
                            case 4:
                            case 7:
                                top += spacing;
                                break;
                        }
                        final int bottom = top + drawable.getIntrinsicHeight();
                        drawable.setBounds(left, top, right, bottom);
                        drawable.draw(c);
                    }
                }
            }

        }

        /**
         * The override is empty, so the decorator draws nothing on top of the items.
         */
        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        }
    }

    /**
     * Maps a list position through the sectioned adapter's getSectionedPosition, and the result is
     * used as the index into the flat adapter. It returns -1 before initView has built the
     * sectioned adapter.
     */
    private int toSectionedPosition(int position) {
        if (sectionedAdapter != null) {
            return sectionedAdapter.getSectionedPosition(position);
        }
        return -1;
    }

    /**
     * Builds a vertical, non-reversed linear list with item prefetch on. It adds the custom
     * divider decorator and then attaches the given sectioned adapter.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull SectionedRecyclerViewAdapter adapter) {
        Drawable dividerDrawable = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext(),
                RecyclerView.VERTICAL, false);
        linearLayoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new EditAccountDrawableDividerItemDecorator(dividerDrawable));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Taps on section headers are accepted and ignored.
     */
    private static void onSectionItemClicked(int position) {
    }

    //endregion

    //region callback handler methods

    private void onConfirmClicked(View view) {
        // Called from the action-bar text button added in setActionBarActionMenu. The presenter
        // decides what to validate and save.
        if (presenter != null) {
            presenter.clickConfirm();
        }
    }

    private void onBirthDaySelected(boolean isLunar, String year, String month, String day) {
        if (presenter != null) {
            presenter.setBirthDay(isLunar, year, month, day);
        }
    }

    private void onExitConfirmed(int result) {
        // Only the positive button closes the screen. Any other result leaves the user on the
        // screen with their edits.
        if (result == DialogInterface.BUTTON_POSITIVE) {
            finish();
        }
    }

    /**
     * Only the positive button goes on to the presenter's logout.
     */
    private void onLogoutConfirmed(int result) {
        if (result == DialogInterface.BUTTON_POSITIVE) {
            if (presenter != null) {
                presenter.clickLogout();
            }
        }
    }

    /**
     * showSelectSexBox builds the list items with values 1 to n. The cast unboxes selected to int,
     * so a null selected throws.
     */
    private void onSexSelected(int index, @Nullable Object selected) {
        if (presenter != null) {
            presenter.selectSex((int)selected);
        }
    }

    private void onUnregisterConfirmed(int result) {
        // Only the positive button forwards the unregister request.
        if (result == DialogInterface.BUTTON_POSITIVE) {
            if (presenter != null) {
                presenter.clickUnregister();
            }
        }
    }

    /**
     * Runs for any dismiss result, since this box has only an OK button. It reports RESULT_OK to
     * the caller before closing.
     */
    private void onUpdateDoneConfirmed(int result) {
        setResult(RESULT_OK);
        finish();
    }

    //endregion

    private void initView() {
        adapter = new EditAccountAdapter(this, new OnEditAccountRecyclerItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                if (presenter != null) {
                    // The clicked position is converted before the flat adapter is indexed. A null
                    // item sends a null id to the presenter.
                    AccItem item = adapter.getItem(toSectionedPosition(position));
                    presenter.clickItem(item != null ? item.getId() : null);
                }
            }

            @Override
            public void onEditName() {
                if (presenter != null) {
                    // The name edit control skips the position lookup and always reports the
                    // nick-name id.
                    presenter.clickItem(AccItem._ID.NICK_NAME);
                }
            }

            @Override
            public void onProfileClicked() {
                showSelectDefaultPhotoList();
            }
        }, GlideApp.with(this));
        // Stable ids let the RecyclerView keep matching row views across setItems calls.
        adapter.setHasStableIds(true);

        sectionedAdapter = new EditAccountSectionedRecyclerViewAdapter(this, adapter,
                (position) -> onSectionItemClicked(position));
        // rv_list comes from the layout set in onCreate, so initView must run after
        // setContentView.
        setupRecyclerView(findViewById(R.id.rv_list), sectionedAdapter);
    }

    //region override super methods

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These request codes must match the ones used in startEditActivity (REQ_CODE_EDIT) and
        // startKMCAuthActivity (REQ_CODE_CERT).
        switch (requestCode) {
            // The edited value is used only on RESULT_OK. The whole result Intent goes to the
            // presenter, with the _id and data extras written by EditActivity.setResult.
            case REQ_CODE_EDIT:
                if (resultCode == RESULT_OK) {
                    if (presenter != null) {
                        presenter.setData(data);
                    }
                }
                break;
            // When the certificate screen returns OK, the presenter reloads its certificate state.
            // Any other request code goes to the base class.
            case REQ_CODE_CERT:
                if (resultCode == RESULT_OK) {
                    if (presenter != null) {
                        presenter.refreshCert();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the screen directly. The presenter can end it through onFinish or
        // ask first through showExitConfirmBox. With no presenter, back does nothing.
        if (presenter != null) {
            presenter.clickBack();
        }
    }

    @Override
    public void onClickNavi() {
        if (presenter != null) {
            presenter.clickBack();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the window is created with it.
        setTheme(R.style.EditAccountTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_account);

        initView();

        setPresenter(new EditAccountPresenter(this, new EditAccountModel(this)));
        presenter.onStart(getIntent());
    }

    @Override
    public void onCropImage(String path, String thumbPath) {
        if (presenter != null) {
            presenter.setImagePath(path, thumbPath);
        }
    }

    @Override
    public void onDefaultImage() {
        if (presenter != null) {
            presenter.setImagePath("", "");
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is told first and then dropped, so dialog or list callbacks that arrive
        // later do nothing.
        if (presenter != null) {
            presenter.onDestroy();
        }
        presenter = null;
        super.onDestroy();
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again on every resume.
        setTitle(getString(R.string.label_profile_manage));
    }

    @Override
    protected void setActionBarActionMenu(View view) {
        // The text button is added only when the slot is a FrameLayout. The menu is inflated
        // without a parent and then attached to that slot.
        if (!(view instanceof FrameLayout)) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        FrameLayout frameLayout = (FrameLayout) view;
        View menuView = LayoutInflater.from(view.getContext()).inflate(R.layout.layout_main_action_menu, null);
        frameLayout.addView(menuView);

        FrameLayout buttonLayout = menuView.findViewById(R.id.btn_text);
        buttonLayout.setVisibility(View.VISIBLE);
        buttonLayout.setOnClickListener((v) -> onConfirmClicked(v));
    }

    //endregion

    //region implement base methods

    @Override
    public void setPresenter(EditAccountContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showBirthdaySettingsBox(boolean isLunar, String year, String month, String day) {
        // The picker opens on the current values, and its result comes back through
        // onBirthDaySelected.
        new CustomDatePicker(this, getString(R.string.label_birthday),
                isLunar, year, month, day, (isLunar_, year_, month_, day_) -> onBirthDaySelected(isLunar_, year_, month_, day_)).show();
    }

    @Override
    public void showErrorBox(int result, String... args) {
        // Each known result code picks a title and message pair. Codes -25 and -26 show a single
        // message and return early. Any other code falls back to the generic change-failed box.
        int titleId;
        int msgId;
        switch (result) {
            case -100010:
                titleId = R.string.label_input_name;
                msgId = R.string.msg_empty_name;
                break;
            case -100015:
                titleId = R.string.label_nickname_enter;
                msgId = R.string.msg_empty_nickname;
                break;
            case -100001:
                titleId = R.string.label_input_email;
                msgId = R.string.msg_empty_email;
                break;
            case -100002:
                titleId = R.string.label_input_email;
                msgId = R.string.msg_invalid_email;
                break;
            case -25:
                showMessageBox(getString(R.string.msg_already_exists_email_in_use));
                return;
            case -26:
                showMessageBox(getString(R.string.msg_can_not_change_email));
                return;
            default:
                titleId = R.string.label_user_info_change;
                msgId = R.string.msg_user_info_change_failed;
                break;
        }
        showMessageBox(getString(titleId), getString(msgId));
    }

    @Override
    public void showErrorToast(int result) {
        //nothing to do
    }

    @Override
    public void showExitConfirmBox() {
        ((MessageBox.Builder) MessageBox.with(this)
                .setMessage(getString(R.string.msg_not_save_exsit_modify_account))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setOnDismissListener(result -> onExitConfirmed(result)))
                .show();
    }

    @Override
    public void showLogoutBox() {
        ((MessageBox.Builder) MessageBox.with(this)
                .setTitle(getString(R.string.label_logout))
                .setMessage(getString(R.string.msg_logout))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setPositiveButton(getString(R.string.label_logout))
                .setOnDismissListener(result -> onLogoutConfirmed(result)))
                .show();
    }

    @Override
    public void showSelectSexBox() {
        // Each label is paired with i + 1, so the first entry carries 1 and the second carries 2.
        // That value reaches onSexSelected and then presenter.selectSex.
        String[] items = getResources().getStringArray(R.array.label_sex_items);
        List<LBItem> list = new ArrayList<>();
        for (int i = 0; i < items.length; ++i) {
            list.add(new LBItem(items[i], i + 1));
        }
        ((ListBox.Builder) ListBox.with(this, list)
                .setTitle(getString(R.string.label_sex))
                .setChoiceMode(AbsListView.CHOICE_MODE_NONE)
                .setOnItemClickListener((index, sel) -> onSexSelected(index, sel)))
                .show();
    }

    @Override
    public void showUnregisterBox() {
        ((MessageBox.Builder) MessageBox.with(this)
                .setMessage(getString(R.string.msg_unregister_from_oitalk))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setOnDismissListener(result -> onUnregisterConfirmed(result)))
                .show();
    }

    @Override
    public void showUpdateDoneBox() {
        ((MessageBox.Builder) MessageBox.with(this)
                .setTitle(getString(R.string.label_user_info_change))
                .setButtonType(BaseDialog.BTNType.OK)
                .setMessage(getString(R.string.msg_user_info_changed))
                .setOnDismissListener(result -> onUpdateDoneConfirmed(result)))
                .show();
    }

    @Override
    public void startEditActivity(AccItem._ID id, String label, String data, String hint) {
        // Passes the _id, label, data and hint extras to the edit screen. Its result comes back
        // through onActivityResult under REQ_CODE_EDIT.
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("_id", id);
        intent.putExtra("label", label);
        intent.putExtra("data", data);
        intent.putExtra("hint", hint);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_EDIT);
    }

    @Override
    public void startKMCAuthActivity() {
        Intent intent = new Intent(this, KMCAuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_CERT);
    }

    @Override
    public void startLoginActivity() {
        // When isUsimCheck returns 1, a toast is shown first. The login screen then starts, and
        // finishAffinity closes this activity and those below it in the task, so back cannot
        // return here.
        if (isUsimCheck() == 1) {
            showToast(getString(R.string.msg_checked_usim_state));
        }
        Intent intent = new Intent(this, ThinkcallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void startProgress() {
        if (presenter != null) {
            // The id returned by showProgress is stored in the presenter so that it can later pass
            // it to stopProgress.
            presenter.setProgressId(showProgress());
        }
    }

    @Override
    public void startUnregisterActivity() {
        startActivity(UnregisterActivity.class);
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {
        // The presenter's id is reset to -1 before the indicator is hidden. EditActivity does
        // these two steps in the opposite order.
        if (presenter != null) {
            presenter.setProgressId(-1);
        }
        hideProgress(progressId, callback);
    }

    @Override
    public void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<AccItem> items) {
        // Sections go to the sectioned wrapper and rows go to the flat adapter. Each adapter is
        // skipped if it has not been built yet.
        if (sectionedAdapter != null) {
            sectionedAdapter.setItems(sections);
        }
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    //endregion
}
