/*
 * Runs the parking settings screen as the View half of an MVP contract; ParkingSettingsPresenter
 * makes the decisions and this activity draws and relays. The presenter pushes sections and items
 * into a sectioned RecyclerView through updateUi, and opens dialogs and sub-screens through the
 * show* and start* methods. Item taps, button presses, dialog dismissals and sub-activity results
 * all go back to the presenter. The presenter is created in onCreate after the views exist and is
 * set to null in onDestroy, which is why every callback checks it for null first.
 */
package net.brabevel.oitalk.settings.parking;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.EditActivity;
import net.brabevel.oitalk.account.EditPhoneNumberActivity;
import net.brabevel.oitalk.account.data.EditType;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.apt.AptActivity;
import net.brabevel.oitalk.apt.ParkingSmsSettingsActivity;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.setting.GuideActivity;
import net.brabevel.oitalk.settings.parking.adapter.ParkingSettingsAdapter;
import net.brabevel.oitalk.settings.parking.adapter.ParkingSettingsSectionedRecyclerViewAdapter;
import net.brabevel.oitalk.settings.parking.model.ParkingSettingsModel;
import net.brabevel.oitalk.settings.parking.model.data.ParkingSettingItem;
import net.brabevel.oitalk.settings.parking.presenter.ParkingSettingsContract;
import net.brabevel.oitalk.settings.parking.presenter.ParkingSettingsPresenter;
import net.brabevel.oitalk.webview.Meta;
import net.brabevel.oitalk.webview.Params;

public class ParkingSettingsActivity extends BasePermissionActivityV2 implements ParkingSettingsContract.View {
    /**
     * Adds no behaviour of its own; it only passes the divider drawable to
     * DrawableDividerItemDecorator so this screen has its own decorator type.
     */
    public class ParkingSettingsDrawableDividerItemDecorator extends DrawableDividerItemDecorator {

        public ParkingSettingsDrawableDividerItemDecorator(Drawable divider) {
            super(divider);
        }
    }

    /**
     * Server error code that showErrorBox(int, String...) turns into the linked-parking-SMS
     * message.
     */
    private static final int ERR_EXIST_PARKING_SMS = -4614;

    /**
     * REQUEST_CODE_EDIT_ITEM is shared by both edit screens; an OK result from it or from
     * REQUEST_CODE_URL goes to presenter.setData. The two parking SMS codes instead trigger a
     * refresh whatever the result code is.
     */
    private static final int REQUEST_CODE_EDIT_ITEM = 1011;
    private static final int REQUEST_CODE_URL = 1018;
    private static final int REQUEST_CODE_PARKING_SMS_LIST = 1071;
    private static final int REQUEST_CODE_PARKING_SMS_SETTINGS = 1072;

    private ParkingSettingsContract.Presenter presenter;
    private Button okButton;

    private ParkingSettingsSectionedRecyclerViewAdapter sectionedAdapter = null;
    private ParkingSettingsAdapter adapter = null;

    /**
     * Passes the position through sectionedAdapter.getSectionedPosition and returns -1 while the
     * sectioned adapter has not been created.
     */
    private int toSectionedPosition(int position) {
        if (sectionedAdapter != null) {
            return sectionedAdapter.getSectionedPosition(position);
        }
        return -1;
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull SectionedRecyclerViewAdapter adapter) {
        // Uses a transparent divider, so the decoration spaces rows without drawing a visible
        // line.
        Drawable drawable = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider_transparent);

        // Vertical and not reversed, so items appear top to bottom in adapter order.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ParkingSettingsDrawableDividerItemDecorator(drawable));
        recyclerView.setAdapter(adapter);
    }

    /**
     * 설정 항목을 클릭하였을 때
     *
     * @param position
     */
    private void onItemClicked(int position) {
        if (null != presenter) {
            // The position from the item adapter goes through toSectionedPosition before the item
            // is looked up, and the presenter receives the ParkingSettingItem object, not an
            // index.
            presenter.clickItem(adapter.getItem(toSectionedPosition(position)));
        }
    }

    /**
     * 제목을 클릭하였을때
     *
     * @param position
     */
    private static void onSectionClicked(int position) {
    }

    /**
     * 선택 완료를 클릭하였을때
     *
     * @param v
     */
    private void onUpdateClicked(View v) {
        // false marks a first, unforced save; the forced retry with true comes only from the
        // confirm dialogs for error codes -4606 and -4603.
        if (null != presenter) {
            presenter.clickUpdate(false);
        }
    }

    /**
     * 파킹온 서비스안내를 클릭하였을때
     *
     * @param v
     */
    private void onGuideClicked(View v) {
        // Reached from the btn_info view that setActionBarActionMenu inflates into the action bar.
        if (presenter == null) {
            return;
        }
        presenter.clickGuide();
    }

    /**
     * 다중선택에서 부서를 클릭하였을때
     *
     * @param builder
     * @param which
     * @param item
     */
    private void onDepartmentItemClicked(ListBox.Builder builder, int which, Object item) {
        // While the presenter reports a duplicate dong, the tapped row is unchecked again at once,
        // so that tap cannot add it to the multi-selection.
        if (presenter != null && presenter.isDuplicateDong()) {
            builder.unChecked(which);
        }
    }

    /**
     * 선택을 완료 혹은 취소하였을때
     *
     * @param which
     */
    private void onDepartmentBoxDismissed(int which) {
        if (presenter != null) {
            // Only the positive button counts as confirming the choice; cancel or any other
            // dismissal passes false.
            presenter.setChecked(DialogInterface.BUTTON_POSITIVE == which);
        }
    }

    /**
     * 계속 진행여부를 확인하여 사용자가 계속 진행을 선택하였을때
     *
     * @param which
     */
    private void onDuplicateDongConfirmed(int which) {
        // Follows the -4606 error box, so choosing continue resends the update with the force flag
        // set.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            if (null != presenter) {
                presenter.clickUpdate(true);
            }
        }
    }

    /**
     * 상호가 이미 존재하지만 그상호로 변경을 위해서 다시 시도를 요청합니다.
     *
     * @param which
     */
    private void onShopExistConfirmed(int which) {
        // Follows the -4603 error box; the positive button retries the update with the force flag
        // set.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            if (presenter != null) {
                presenter.clickUpdate(true);
            }
        }
    }

    /**
     * 페이지를 종료한다
     *
     * @param which
     */
    private void onFinishConfirmed(int which) {
        // Used for the -100071 error box, so dismissing it in any way closes the screen.
        finish();
    }

    /**
     * 파킹온 SMS 를 자동으로 이동하는 단축 기능 요청을 승락하였을 때
     *
     * @param groupId
     * @param which
     */
    private void onParkingSmsModifyConfirmed(String groupId, int which) {
        // Only the positive button opens the SMS list; negative, neutral and any other value do
        // nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                startParkingSmsListActivity(groupId);
                break;

            case DialogInterface.BUTTON_NEGATIVE:
            case DialogInterface.BUTTON_NEUTRAL:
            default:
                break;
        }
    }

    /**
     * 탈퇴의 확인에 대해서
     *
     * @param which
     */
    private void onSecessionConfirmed(int which) {
        // Runs after showSecessionBox; only the positive button asks the presenter to unregister.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            if (null != presenter) {
                presenter.clickSecession();
            }
        }
    }

    /**
     * Refreshes whichever button closed the box, so the screen shows data reloaded after the
     * update.
     */
    private void onUpdateDoneDismissed(int which) {
        if (presenter == null) {
            return;
        }
        presenter.refresh();
    }

    /**
     * Like onUpdateDoneDismissed, it refreshes after the issued-number notice whatever the button
     * was.
     */
    private void onPhoneDoneDismissed(int which) {
        if (presenter == null) {
            return;
        }
        presenter.refresh();
    }

    /**
     * 파킹온 SMS를 자동으로 이동하는 단축 기능을 실행합니다.
     */
    private void startParkingSmsListActivity(String groupId) {
        Intent intent = new Intent(ParkingSettingsActivity.this, AptActivity.class);
        // The URL is the configured list URL with "?group_id=" and the id appended; the id is also
        // sent as a separate extra.
        intent.putExtra("url", Config.getParkingSMSListUrl() + "?group_id=" + groupId);
        intent.putExtra("group_id", groupId);
        // The result of this screen arrives under REQUEST_CODE_PARKING_SMS_LIST, which only
        // triggers a refresh.
        startActivityForResult(intent, REQUEST_CODE_PARKING_SMS_LIST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme is called before super.onCreate and setContentView so that the theme applies to
        // the window and to the views inflated from the layout.
        setTheme(R.style.ParkingSettingsTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_settings);

        // Views and adapters are built before the presenter starts, so an updateUi call made
        // during onStart or the restore already finds the adapters and okButton.
        initView();

        setPresenter(new ParkingSettingsPresenter(ParkingSettingsActivity.this, new ParkingSettingsModel(ParkingSettingsActivity.this)));

        // A first launch reads the starting Intent; a recreated activity restores presenter state
        // from the Bundle written in onSaveInstanceState and does not read the Intent again.
        if (savedInstanceState == null) {
            presenter.onStart(getIntent());
        } else {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set on every resume, so a subtitle that changed while another screen was on
        // top is picked up; without a presenter the subtitle is empty.
        String title = getString(R.string.label_parking_settings);
        setTitle(title, (null != presenter) ? presenter.getSubTitle() : "");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Presenter state goes into the same Bundle that onCreate later gives to
        // onRestoreInstanceState.
        if (null != presenter) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        if (null != presenter) {
            presenter.onDestroy();
        }
        // Setting the field to null after onDestroy makes late dialog dismissals or results into
        // no-ops through the null checks.
        presenter = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The parking SMS screens only need a reload, while the edit and etc-settings screens
        // return data that must be applied.
        switch (requestCode) {
            case REQUEST_CODE_PARKING_SMS_LIST:
            case REQUEST_CODE_PARKING_SMS_SETTINGS:
                if (presenter != null) {
                    presenter.refresh();
                }
                break;

            case REQUEST_CODE_EDIT_ITEM:
            case REQUEST_CODE_URL:
                // A cancelled or failed edit leaves the presenter's data as it was.
                if (Activity.RESULT_OK == resultCode) {
                    if (null != presenter) {
                        presenter.setData(intent);
                    }
                }
                break;

            default:
                // Codes this screen did not issue go to the base activity.
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the screen closes only if the presenter ends it
        // through onFinish.
        if (null != presenter) {
            presenter.clickBack();
        }
    }

    @Override
    public void onFinish(boolean isSubmited, boolean isDeleted) {
        // Only a submitted change sets RESULT_OK with the "delete" flag; otherwise no result is
        // set here before finishing.
        if (isSubmited) {
            Intent intent = new Intent();
            intent.putExtra("delete", isDeleted);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onClickNavi() {
        // The navigation icon follows the same presenter-controlled path as the back key.
        onBackPressed();
    }

    @Override
    public void onClickOverflowMenu(View v) {
        if (null != presenter) {
            presenter.clickMore();
        }
    }

    @Override
    protected void setActionBarActionMenu(@NonNull View v) {
        // The menu is added only when the given container is a FrameLayout; for any other view
        // nothing is shown.
        if (!(v instanceof FrameLayout)) {
            return;
        }
        v.setVisibility(View.VISIBLE);
        FrameLayout vg = (FrameLayout) v;
        View menu = LayoutInflater.from(v.getContext()).inflate(R.layout.layout_noti_talk_action_menu, null);
        vg.addView(menu);
        menu.findViewById(R.id.btn_info).setOnClickListener(this::onGuideClicked);
    }

    /**
     * 초기 설정을 진행한다.
     *
     */
    private void initView() {
        // The item adapter is created first because the sectioned adapter wraps it and is the one
        // attached to the RecyclerView.
        adapter = new ParkingSettingsAdapter(ParkingSettingsActivity.this, this::onItemClicked);
        sectionedAdapter = new ParkingSettingsSectionedRecyclerViewAdapter(ParkingSettingsActivity.this, adapter, ParkingSettingsActivity::onSectionClicked);
        setupRecyclerView((RecyclerView) findViewById(R.id.rv_list), sectionedAdapter);

        okButton = findViewById(R.id.btn_ok);
        // A tap on OK is handled as a normal, unforced update.
        okButton.setOnClickListener(this::onUpdateClicked);
    }

    @Override
    public void setPresenter(ParkingSettingsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void startProgress() {
        if (presenter != null) {
            // The progress id is stored in the presenter so it can later hide that same progress
            // through stopProgress(id).
            presenter.setProgressId(showProgress());
        }
    }

    @Override
    public void startProgress(boolean cancelable) {
        if (presenter != null) {
            // Shows the progress with an empty message and the caller's cancelable flag.
            presenter.setProgressId(showProgress("", cancelable, false));
        }
    }

    @Override
    public void stopProgress(int id) {
        // Same as the two-argument form with no callback to run after hiding.
        stopProgress(id, null);
    }

    @Override
    public void stopProgress(int id, Callbacks.Callback0 onStopProgress) {
        hideProgress(id, onStopProgress);
        // After hiding, the stored id is reset to -1, meaning no progress is showing.
        if (presenter != null) {
            presenter.setProgressId(-1);
        }
    }

    @Override
    public void updateUi(List<SectionedRecyclerViewAdapter.Section> sectionList, List<ParkingSettingItem> items, boolean isVisibleOverflowMenu, boolean isEnabledOKButtonVisible, boolean isVisibleActionMenu) {
        // Section headers go to the sectioned adapter and the rows to the wrapped item adapter;
        // each is skipped if not yet created.
        if (null != sectionedAdapter) {
            sectionedAdapter.setItems(sectionList);
        }
        if (null != adapter) {
            adapter.setItems(items);
        }
        setOverflowMenuVisible(isVisibleOverflowMenu);
        setActionMenuVisible(isVisibleActionMenu);
        if (null != okButton) {
            // GONE rather than INVISIBLE, so a hidden OK button takes no layout space.
            okButton.setVisibility((isEnabledOKButtonVisible) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showDepartmentListBox(String title, List<LBItem> departments) {
        // The builder is kept in a local variable because the item-click lambda needs it to
        // uncheck rows.
        ListBox.Builder builder = ListBox.with(ParkingSettingsActivity.this, departments);
        // The title is the given title, a space, then the selection label.
        builder.setTitle(title + " " + getString(R.string.label_selection))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setChoiceMode(ListView.CHOICE_MODE_MULTIPLE)
                .setOnItemClickListener((which, item) -> onDepartmentItemClicked(builder, which, item))
                .setOnDismissListener(this::onDepartmentBoxDismissed)
                .show();
    }

    @Override
    public void showErrorBox(int errorCode, String comment) {
        // 해당 코드에 대하여서 문구를 지정한다.
        @StringRes int resId;
        String msg;
        // Turns the error code into text. Most codes use a fixed string. -100024 and -100020 put
        // the comment before the string, and -100071, -4603 and -100072 format the comment into
        // it. Any unknown code gets the ask-the-admin message.
        switch (errorCode) {
            case -100026: // 입력된 차량번호가 이상합니다.
            case -4:
            case -70:
                resId = R.string.msg_wrong_car_num;
                msg = getString(resId);
                break;

            case -8:
                resId = R.string.msg_access_denied;
                msg = getString(resId);
                break;

            case -4601: // 그룹에서 사용할 수 있는 파킹온의 회선수를 초과하였습니다.
                resId = R.string.msg_err_not_enough_count_of_pkp_sub;
                msg = getString(resId);
                break;

            case -4600: // 이미 등록된 차량 번호 입니다.
                resId = R.string.msg_car_num_already_registered;
                msg = getString(resId);
                break;

            case -4602: // 이미 사용중인 구제번호 입니다.
                resId = R.string.msg_err_already_used_safe_phone;
                msg = getString(resId);
                break;

            case -4605:
                resId = R.string.msg_do_not_use_safe_phone;
                msg = getString(resId);
                break;

            case -4609: // 구제번호로 사용할 수 없는 전화번호 입니다.
                resId = R.string.msg_err_invalid_safe_phone;
                msg = getString(resId);
                break;

            case -4607:
                resId = R.string.msg_err_max_setting_on_one_day;
                msg = getString(resId);
                break;

            case -4606: // 선택한 시간대에 다른 사용자의 동일한 차량 번호가 존재합니다.
                resId = R.string.msg_err_exists_car_num_on_other_man;
                msg = getString(resId);
                break;

            case -100025:
                resId = R.string.msg_empty_car_num;
                msg = getString(resId);
                break;

            case -100000:
                resId = R.string.msg_delay_connected_network;
                msg = getString(resId);
                break;

            case -5210: // 사용하지 않음으로 설정된 파킹온 수신번호
                resId = R.string.msg_unused_group_parking_phone;
                msg = getString(resId);
                break;

            case -100027: // 수신번호를 한개 이상 선택하시기 바랍니다.
                resId = R.string.msg_empty_recive_phone_num;
                msg = getString(resId);
                break;

            case -100024: // 해당 설정은 필수항목입니다.
                resId = R.string.err_msg_empty_essential_input;
                // For example, a comment naming a field is followed directly by the required-input
                // text, with nothing inserted between them.
                msg = comment + getString(resId);
                break;

            case -100020:
                resId = R.string.err_msg_empty_essential_select;
                msg = comment + getString(resId);
                break;

            case -100071:
                resId = R.string.err_msg_empty_departments;
                // The comment fills the format placeholder in the string, unlike the two cases
                // above that only join the comment to the front.
                msg = String.format(getString(resId), comment);
                break;

            case -4603: // 상호의 이전 사용 이력에 대한 확인
                resId = R.string.msg_shop_exist_popup_comment;
                msg = String.format(getString(resId), comment);
                break;

            case -100072:
                resId = R.string.msg_only_one_selected;
                msg = String.format(getString(resId), comment);
                break;

            default:
                resId = R.string.msg_request_admin;
                msg = getString(resId);
                break;
        }

        // The code also decides the dialog. -100000 gets a network-error title. -4606 gets
        // cancel/continue and continue retries with force. -4603 gets OK/cancel and retries on OK.
        // -100071 gets OK only and closes the screen. Every other code gets a plain message box.
        if (errorCode == -100000) {
            showMessageBox(getString(R.string.label_network_error), msg);
        } else if (errorCode == -4606) {
            MessageBox.Builder builder = MessageBox.with(ParkingSettingsActivity.this)
                    .setButtonType(BaseDialog.BTNType.OKCANCEL)
                    .setMessage(msg)
                    .setNagativeButton(getString(R.string.label_cancel))
                    .setPositiveButton(getString(R.string.label_continue));
            builder.setOnDismissListener(this::onDuplicateDongConfirmed)
                    .show();
        } else if (errorCode == -4603) {
            MessageBox.Builder builder = MessageBox.with(ParkingSettingsActivity.this)
                    .setButtonType(BaseDialog.BTNType.OKCANCEL)
                    .setMessage(msg);
            builder.setOnDismissListener(this::onShopExistConfirmed)
                    .show();
        } else if (errorCode == -100071) {
            MessageBox.Builder builder = MessageBox.with(ParkingSettingsActivity.this)
                    .setButtonType(BaseDialog.BTNType.OK)
                    .setMessage(msg);
            builder.setOnDismissListener(this::onFinishConfirmed)
                    .show();
        } else {
            showMessageBox(msg);
        }
    }

    @Override
    public void showErrorBox(int errorCode, String... errArgs) {
        @StringRes int resId;
        // This overload only picks a fixed string and shows a plain box; unlisted codes fall back
        // to the delete-group failure message.
        switch (errorCode) {
            case -100034:
                resId = R.string.msg_already_registered_car_num;
                break;

            case -41:
                resId = R.string.msg_is_shop_owner_delete_fail;
                break;

            case -2001:
                resId = R.string.msg_is_group_admin_delete_fail;
                break;

            // Uses the named constant, so this case stays in step with ERR_EXIST_PARKING_SMS.
            case ERR_EXIST_PARKING_SMS:
                resId = R.string.msg_err_linked_parking_sms;
                break;

            case -4613:
                resId = R.string.msg_err_cannot_be_changed_has_proven;
                break;

            case -4612:
                resId = R.string.msg_err_remove_car_before_change;
                break;

            case -4611:
                resId = R.string.msg_err_not_dirver_of_the_car;
                break;

            case -4610: // 이미 사용하는 차량번호가 있습니다.
                resId = R.string.msg_err_already_exists_car;
                break;

            default:
                resId = R.string.msg_delete_group_fail;
                break;
        }
        showMessageBox(getString(resId));
    }

    @Override
    public void showSecessionBox() {
        // The positive button is labelled unregister, and only it leads to
        // presenter.clickSecession.
        MessageBox.Builder builder = MessageBox.with(ParkingSettingsActivity.this)
                .setTitle(getString(R.string.label_shop_secession))
                .setMessage(getString(R.string.msg_warning_shop_secession))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setNagativeButton(getString(R.string.label_cancel))
                .setPositiveButton(getString(R.string.label_unregister));
        builder.setOnDismissListener(this::onSecessionConfirmed)
                .show();
    }

    @Override
    public void showErrorToast(int errorCode) {
    }

    @Override
    public void showParkingSMSBox(String groupId) {
        // The groupId is captured in the lambda so that the shortcut can open the SMS list for
        // that group.
        MessageBox.Builder builder = MessageBox.with(ParkingSettingsActivity.this)
                .setMessage(getString(R.string.msg_parking_sms_no_modify))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setPositiveButton(getString(R.string.label_modify_shortcut));
        builder.setOnDismissListener((which) -> onParkingSmsModifyConfirmed(groupId, which))
                .show();
    }

    @Override
    public void showUpdateGroupUserDoneBox() {
        // Closing this box, by any button, refreshes the screen.
        MessageBox.Builder builder = MessageBox.with(ParkingSettingsActivity.this)
                .setMessage(getString(R.string.msg_update_user_info));
        builder.setOnDismissListener(this::onUpdateDoneDismissed)
                .show();
    }

    @Override
    public void showUpdateParkingPhoneDoneBox(String phoneNumber) {
        // The number is formatted into the notice and the part written as "(" + number + ")" is
        // coloured; for number 123 the text "(123)" is highlighted, so this relies on the string
        // template putting the number in parentheses.
        SpannableStringBuilder message = Utils.getHighlightText(ParkingSettingsActivity.this, String.format(getString(R.string.label_relief_num_issue_comment), phoneNumber), "(" + phoneNumber + ")", R.color.color_text_type34);
        MessageBox.Builder builder = MessageBox.with(ParkingSettingsActivity.this)
                .setTitle(getString(R.string.label_relief_num_issue))
                .setMessage(message);
        builder.setOnDismissListener(this::onPhoneDoneDismissed)
                .show();
    }

    @Override
    public void startEditActivity(String groupId, ParkingSettingItem item, String hint, EditType editType) {
        Intent intent = new Intent(ParkingSettingsActivity.this, EditActivity.class);
        // The item id travels with the edit so that setData can tell which item the returned value
        // belongs to.
        intent.putExtra("_id", item.getId());
        intent.putExtra("label", item.getLabel());
        // The item's value must be a String here, or the cast throws ClassCastException.
        intent.putExtra("data", (String) item.getValue());
        // A non-empty hint argument replaces the item's own hint.
        intent.putExtra("hint", (Utils.isEmpty(hint)) ? item.getHint() : hint);
        // The edit type is added only when given, so the edit screen sees no edit_type extra
        // otherwise.
        if (editType != null) {
            intent.putExtra("edit_type", editType);
        }
        // With CLEAR_TOP and SINGLE_TOP, an EditActivity already in the task is brought forward
        // with the screens above it cleared, and receives this Intent, instead of a second copy
        // being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_CODE_EDIT_ITEM);
    }

    @Override
    public void startEditPhoneNumberActivity(String groupId, ParkingSettingItem item) {
        // Uses the same request code as startEditActivity, so the returned number also goes
        // through presenter.setData, and it also passes the group id.
        Intent intent = new Intent(ParkingSettingsActivity.this, EditPhoneNumberActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("_id", item.getId());
        intent.putExtra("label", item.getLabel());
        intent.putExtra("data", (String) item.getValue());
        intent.putExtra("hint", item.getHint());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_CODE_EDIT_ITEM);
    }

    @Override
    public void startParkingSmsSettingsActivity(Meta meta) {
        Intent intent = new Intent(ParkingSettingsActivity.this, ParkingSmsSettingsActivity.class);
        // The Meta object is passed as the "meta" extra; when the screen returns, the list is
        // refreshed whatever the result.
        intent.putExtra("meta", meta);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_CODE_PARKING_SMS_SETTINGS);
    }

    @Override
    public void startParkingEtcSettingsActivity(String groupId) {
        // Started under REQUEST_CODE_URL, so an OK result from the etc-settings screen is applied
        // through presenter.setData.
        Intent intent = new Intent(ParkingSettingsActivity.this, ParkingEtcSettingsActivity.class);
        intent.putExtra("group_id", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_CODE_URL);
    }

    @Override
    public void startGuideActivity(String url) {
        // Started without a request code, so closing the guide sends nothing back; the URL travels
        // inside a Params object under "params".
        Intent intent = new Intent(ParkingSettingsActivity.this, GuideActivity.class);
        Params params = new Params();
        params.url = url;
        intent.putExtra("params", params);
        startActivity(intent);
    }
}
