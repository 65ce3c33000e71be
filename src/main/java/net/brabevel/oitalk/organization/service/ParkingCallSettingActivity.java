/*
 * Runs the parking-call settings screen as the passive view of a PCSPresenter: onCreate builds the
 * list UI first, then creates the presenter, attaches this activity and calls init with the launch
 * intent. The presenter pushes list content through updateUi and asks for dialogs, progress and
 * child screens through the PCSContract.View methods. User actions go back to it: the done button,
 * the app-bar menu, item clicks, dialog confirmations and activity results. The RecyclerView shows
 * a sectioned adapter that wraps the item adapter. onDestroy detaches and nulls the presenter, so
 * every callback that checks it for null does nothing afterwards.
 */
package net.brabevel.oitalk.organization.service;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.oitalk.AppBar;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.organization.service.data.ParkingSettingItem;
import net.brabevel.oitalk.organization.service.presenter.PCSContract;
import net.brabevel.oitalk.organization.service.presenter.PCSPresenter;
import net.brabevel.oitalk.organization.service.vh.VHParkingSettingDesc;
import net.brabevel.oitalk.organization.service.vh.VHParkingSettingDescT1;
import net.brabevel.oitalk.organization.service.vh.VHParkingSettingFooter;
import net.brabevel.oitalk.organization.service.vh.VHParkingSettingItem1;

//초기등록 및 업데이트 액티비티
public class ParkingCallSettingActivity extends BasePermissionActivity implements PCSContract.View, View.OnClickListener {
    /**
     * Holds the sectioned adapter built in initView; toSectionedPosition depends on it.
     */
    private RecyclerView    recyclerView = null;
    private FrameLayout doneButton = null;//하단의 버튼
    private ParkingEtcSettingsSectionedRecyclerViewAdapter etcSettingsAdapter = null;
    private PCSAdapter      pcsAdapter = null;
    private PCSPresenter    presenter = null;

    /**
     * Built without a looper, so it posts to the looper of the thread that creates the activity;
     * onDestroy clears its queue and nulls it.
     */
    private Handler handler = new Handler();
    /**
     * One reusable task that refreshes the item adapter, so repeated posts need no new allocation;
     * it checks for null because it runs some time after being posted.
     */
    private Runnable notifyAdapterTask = new Runnable() {
        @Override
        public void run() {
            if(getPcsAdapter() != null) {
                getPcsAdapter().notifyDataSetChanged();
            }
        }
    };

    private PCSAdapter getPcsAdapter() {
        return pcsAdapter;
    }

    //pcsAdapter의 기본 포지션을 얻는다.
    private int toSectionedPosition(int pos) {
        // Delegates to the sectioned adapter's getSectionedPosition, and returns -1 while that
        // adapter does not exist yet; the item-click listener passes the result straight to
        // pcsAdapter.getItem.
        if(etcSettingsAdapter != null) {
            return etcSettingsAdapter.getSectionedPosition(pos);
        }
        return -1;
    }

    /**
     * Sets a vertical, non-reversed linear layout with prefetch, adds the custom divider
     * decoration and attaches the adapter; each call adds one more decoration, so it is called
     * only once, from initView.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull SectionedRecyclerViewAdapter _adapter) {
        Drawable divider = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        lm.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(lm);
        recyclerView.addItemDecoration(new ParkingSettingsDrawableDividerItemDecorator(divider));
        recyclerView.setAdapter(_adapter);
    }

    /**
     * Draws a divider band under each visible row. For VHParkingSettingItem1 rows the first
     * dividerWidth pixels get a white fill, so the line starts indented. Description, T1
     * description and footer rows get no line at all.
     */
    public class ParkingSettingsDrawableDividerItemDecorator extends DrawableDividerItemDecorator {
        private int dividerWidth;
        private Drawable whiteBackground;
        public ParkingSettingsDrawableDividerItemDecorator(Drawable divider) {
            super(divider);
            // The indent is one 30dp dimension plus two 15dp dimensions in pixels; with values of
            // 90 px and 45 px that gives 90 + 45 * 2 = 180 px.
            dividerWidth = getResources().getDimensionPixelSize(R.dimen.dimen_30dp) + (getResources().getDimensionPixelSize(R.dimen.dimen_15dp) * 2);
            whiteBackground = ContextCompat.getDrawable(ParkingCallSettingActivity.this, R.drawable.white_fill_bg);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Spacing is left to the base decorator; onDraw below paints into the band that starts
            // at each child's bottom margin.
            super.getItemOffsets(outRect, view, parent, state);
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // With no adapter attached there are no rows to decorate.
            if (parent.getAdapter() == null) {
                return;
            }

            // The band spans the inner width between the RecyclerView's left and right padding.
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            // Only children currently attached to the RecyclerView are visited, so rows scrolled
            // off screen get nothing drawn.
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                if (child == null) {
                    continue;
                }

                RecyclerView.ViewHolder vh = parent.getChildViewHolder(child);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The band starts just below the child plus its bottom margin and is getDivH()
                // tall; for a child bottom of 200, a margin of 0 and a height of 2, it covers 200
                // to 202.
                final int top = child.getBottom() + layoutParams.bottomMargin;
                final int bottom = top + getDivH();
                if(vh instanceof VHParkingSettingItem1) {
                    // With left = 0 and an indent of 180, white covers x 0 to 180 and the divider
                    // line covers 180 to right.
                    whiteBackground.setBounds(left, top, left + dividerWidth, bottom);
                    whiteBackground.draw(c);
                    drawable.setBounds(left + dividerWidth, top, right, bottom);
                }
                else {
                    // Bounds are set before the type check, so skipped row types leave the bounds
                    // changed but draw nothing.
                    drawable.setBounds(left, top, right, bottom);
                    if (vh instanceof VHParkingSettingDesc
                            || vh instanceof VHParkingSettingDescT1
                            || vh instanceof VHParkingSettingFooter) {
                        continue;
                    }
                }

                // drawable is the divider held by the base decorator.
                drawable.draw(c);
            }


        }
    }

    /**
     * Confirm dialog used for error -4606 and -4603: the positive button (which == -1) re-sends
     * through clickConfirm(true), any other button does nothing, and back presses are ignored.
     */
    private void showConfirmDialog(String title, String msg) {
        MessageBox.showConfirmMessage(this, title, msg, new BaseDialog.OnDialogClickListener() {
            @Override
            public void onClick(int button, int which) {
                switch(which) {
                    case -1:
                        if(presenter != null) {
                            presenter.clickConfirm(true);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onBackPressed() {
                //do nothing.
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK, and request code 900, go only to the base class and never reach
        // the presenter.
        if(resultCode != Activity.RESULT_OK || requestCode == 900) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {

            case ParkingEtcSettingsActivity.REQ_CODE_ETC_SETTINGS:
                if(resultCode != Activity.RESULT_OK) {
                    return;
                }
                // The child settings screen can ask for this screen to close too, by setting the
                // boolean extra "finish"; the presenter is not told in that case.
                if(data != null && data.getBooleanExtra("finish", false)) {
                    finish();
                    return;
                }
                break;

            default:
                break;
        }

        // Every other OK result, with its data, is handed to the presenter, including the edit
        // screen's REQ_CODE_EDIT.
        if(presenter != null) {
            presenter.activityResult(requestCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending post means a queued notifyAdapterTask cannot run on a destroyed
        // activity.
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;

        if(presenter != null) {
            // Detaching first and then nulling turns later dialog and listener callbacks into
            // no-ops through their null checks.
            presenter.detachView();
        }
        presenter = null;
    }

    private void initView() {
        // Wires the app bar, the done button and both adapters. It must run before the presenter
        // is created so that updateUi finds the adapters.
        initAppBar(findViewById(R.id.v_app_bar), new AppBar.OnAppBarMenuListener() {
            @Override
            public void onAppBarInitViewDone() {

            }

            @Override
            public void onNavigationClick() {
            }

            @Override
            public void onMenuClick(int menuID) {
                // Every menu id leads to the settings action; menuID is not examined.
                Debug.trace("++++ click menu");
                if(presenter != null) {
                    presenter.clickSettings();
                }
            }
        });

        setToolbarMenuVisible(true);
        // Four menu ids are registered and only 10001 starts visible; updateUi later shows or
        // hides 10001 according to isMine.
        setMenuID(10001, 10000, 10003, 10002);
        setMenuVisible(10001, true);
        setMenuVisible(10000, false);
        setMenuVisible(10003, false);
        setMenuVisible(10002, false);

        recyclerView = findViewById(R.id.rv_list);
        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);

        //_________init adapter Classes for recyclerView
        pcsAdapter = new PCSAdapter(ParkingCallSettingActivity.this, new OnRecyclerItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                if(presenter != null) {
                    // The clicked position is first mapped through the sectioned adapter, then the
                    // matching ParkingSettingItem goes to the presenter.
                    presenter.clickItem(pcsAdapter.getItem(toSectionedPosition(position)));
                }
            }
        });

        // This wrapper, not pcsAdapter, is what the RecyclerView shows; it takes section headers
        // from updateUi, and clicks on it are ignored.
        etcSettingsAdapter = new ParkingEtcSettingsSectionedRecyclerViewAdapter(ParkingCallSettingActivity.this, pcsAdapter, new OnRecyclerItemClickListener() {
            @Override
            public void onItemClicked(int position) {
            }
        });

        setupRecyclerView(recyclerView, etcSettingsAdapter);

    }

    private void notifyAdapter() {
        if(getPcsAdapter() == null) {
            return;
        }
        // Posting puts the refresh on the handler's thread after the current work, instead of
        // notifying in the middle of a call.
        handler.post(notifyAdapterTask);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            // The done button sends clickConfirm(false); the true form comes only from the confirm
            // dialogs.
            case R.id.btn_done:
                if(presenter != null) {
                    presenter.clickConfirm(false);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that inflated views
        // use the B2C or B2B style chosen from the launch intent.
        boolean isB2c = isB2C(getIntent());
        setTheme(isB2c ? R.style.DefaultTheme : R.style.DefaultTheme_B2B);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_call_settings_layout);
        initView();
        // The presenter is created after initView and attached before init, so anything init
        // pushes back reaches an attached view with its adapters ready.
        presenter = new PCSPresenter(this);
        presenter.attachView(this);
        presenter.init(getIntent());
    }


    @Override
    public void initActionBar() {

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
     * Returns null, so no intent filter is given to the base activity.
     */
    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        finish();
    }

    /**
     * The screen closes only after the given progress indicator has been hidden, through
     * hideProgress's completion callback.
     */
    @Override
    public void finish(int progressId) {
        hideProgress(progressId, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                finish();
            }
        });
    }

    private void showErrorBox(String title, String msg) {
        MessageBox.showMessage(ParkingCallSettingActivity.this, title, msg);
    }

    @Override
    public void shopSecessionResult(boolean success, int errorCode, int progressId) {
        // Hides the progress first. On success the screen closes; on failure -2001 and -41 get
        // their own messages, any other code gets the general secession failure message, and the
        // screen stays open.
        hideProgress(progressId, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                if(success) {
                    finish();
                }
                else {
                    String msg;
                    switch(errorCode) {
                        case -2001:
                            msg = getString(R.string.fail_deleted_group);
                            break;

                        case -41:
                            msg = getString(R.string.err_msg_is_shop_owner);
                            break;

                        default:
                            msg = getString(R.string.fail_secession_gorup);
                            break;
                    }
                    showErrorBox(getString(R.string.alert_warning), msg);
                }
            }
        });
    }

    @Override
    public void showShopSecessionDlg() {
        // 그룹 탈퇴하기 dlg
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Leave-shop confirmation: only the positive button (which == -1) calls
                // presenter.shopSecession, and back presses are ignored.
                MessageBox.showConfirmMessage(ParkingCallSettingActivity.this, getString(R.string.label_shop_secession), getString(R.string.label_shop_secession_comment), new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(int button, int which) {
                        switch (which) {
                            case -1:
                                if (presenter != null) {
                                    presenter.shopSecession();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onBackPressed() {
                        //do nothing.
                    }
                });

                // The button labels are set after the show call rather than passed to it,
                // replacing the defaults with cancel and cancel_sub.
                MessageBox.setButtonNegativeText(R.string.label_cancel);
                MessageBox.setButtonPositiveText(R.string.label_cancel_sub);
            }
        });
    }

    @Override
    public void startParkingEtcSettingsActivity(String groupId) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // The group id goes to the child screen; its result comes back through
                // onActivityResult under REQ_CODE_ETC_SETTINGS.
                Intent intent = new Intent( ParkingCallSettingActivity.this, ParkingEtcSettingsActivity.class );
                intent.putExtra( "group_id", groupId );
                startActivityForResult( intent, ParkingEtcSettingsActivity.REQ_CODE_ETC_SETTINGS );
            }
        });
    }

    @Override
    public void startEditParkingCallActivity(String groupId, ParkingSettingItem item) {   //주차알림 비즈본문내용수정
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // The item's id, label, hint and value go to the edit screen. The value is cast to
                // String, so a non-String value throws ClassCastException.
                Intent intent = new Intent( ParkingCallSettingActivity.this, EditParkingCallActivity.class );
                intent.putExtra("group_id", groupId );
                intent.putExtra("_id", item.getId());
                intent.putExtra("label", item.getLabel());
                intent.putExtra("hint", item.getHint());
                intent.putExtra("data", (String)item.getValue() );
                // CLEAR_TOP with SINGLE_TOP reuses an edit screen already on the task stack and
                // removes any activities above it.
                intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivityForResult(intent, EditParkingCallActivity.REQ_CODE_EDIT);
            }
        });
    }

    @Override
    public void showDepartmentListDlg(List<ListDlg.Item> list, String departmentLabel) {  //조직선택 dlg
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows a multi-check list titled with the department label followed by the select
                // label.
                ListDlg.show(ParkingCallSettingActivity.this, departmentLabel + " " + getString( R.string.label_select ),  list, 2, ListDlg.LIST_ITEM_TYPE_MULTI_CHECK, -1, 0, false);
                ListDlg.instance().setOnItemClickListener(new ListDlg.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Positions below -1 are ignored; any exception raised while handling a
                        // click is printed instead of propagated.
                        if( position < -1 ) {
                            return;
                        }
                        try {
                            ListDlg.DLGListAdapter adapter = ListDlg.instance().getAdapter();
                            if (adapter != null) {
                                List<ListDlg.Item> list = adapter.getItems();
                                // When the presenter finds a duplicate in the current checks, the
                                // clicked item is unchecked again and a warning names the
                                // department, using label_group when the label is empty.
                                if( presenter.isDuplicateDong( list ) ) {
                                    list.get(position).checked = false;
                                    String deptLabel = presenter.getDepartmentLabel();
                                    if(ParkingCallSettingActivity.this.isEmptyText( deptLabel )) {
                                        deptLabel = getString(R.string.label_group);
                                    }
                                    showErrorBox( getString( R.string.label_alert ), String.format( getString( R.string.warning_msg_only_one_selected ), deptLabel ) );
                                }

                                // The list is refreshed on every accepted click, so it shows the
                                // reverted check when a duplicate was found.
                                adapter.notifyDataSetChanged();
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                ListDlg.instance().setOnClickListener(new ListDlg.OnClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Only the positive button (-1) saves; the whole item list, with its
                        // current checked flags, goes to setCheckedDepts, while other buttons save
                        // nothing.
                        if (which == -1) {
                            ListDlg.DLGListAdapter adapter = ListDlg.instance().getAdapter();
                            if (adapter != null) {
                                List<ListDlg.Item> list = adapter.getItems();
                                if (presenter != null) {
                                    presenter.setCheckedDepts(list);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void updateUi(String title, List<SectionedRecyclerViewAdapter.Section> sections, List<ParkingSettingItem> items, boolean isMine) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                setTitle(getString(R.string.label_parking_call), title);
                if(etcSettingsAdapter != null) {
                    etcSettingsAdapter.setItems(sections);
                }
                if(getPcsAdapter() != null) {
                    getPcsAdapter().setItems(items);
                }
                setMenuVisible(10001, isMine);
           }
        });
    }

    @Override
    public void showUpdateDoneDlg(int callID, String carNum, int progressId) {//기존에 등록된 차량일때 사용되는 Dlg
        // The result dialog is shown only after the progress indicator is gone, so the two never
        // overlap.
        hideProgress(progressId, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                showUpdateResult(callID, carNum);
            }
        });
    }

    /**
     * callID 1 shows the number-issued text with "(carNum)" coloured light blue; for carNum "AB12"
     * the span covers "(AB12)" inside the formatted text. callID 2 shows a plain warning, and any
     * other value leaves the title empty and the text null.
     */
    private void showUpdateResult(int callID, String carNum) {
        String title = "";
        SpannableStringBuilder builder = null;
        switch (callID) {
            case 1: // 이미 등록된 차량 1대만 있는 경우
                title = getString( R.string.label_relief_num_issue );
                builder = CommonUtil.getSpannableString( ParkingCallSettingActivity.this, String.format( getString( R.string.label_relief_num_issue_comment ), carNum ), "(" + carNum + ")", R.color.light_blue_200 );
                break;

            case 2: // 이미 등록된 차량 2대 이상인 경우
                title = getString( R.string.alert_warning );
                builder = new SpannableStringBuilder(getString(R.string.label_change_user_parking_info ) );
                break;

            default:
                break;
        }
        // The button and cancel handlers are empty, so the dialog only ever leads to the dismiss
        // listener below.
        MessageBox.showMessage(ParkingCallSettingActivity.this, title, builder, new BaseDialog.OnDialogClickListener() {
            @Override
            public void onClick(int button, int which) {
            }

            @Override
            public void onBackPressed() {
                //do nothing.
            }
        });
        MessageBox.instance().setOnDialogCancelListener(new BaseDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {

            }
        });
        // Whichever way the dialog closes, dismissal ends this screen.
        MessageBox.setDialogDismissLisener(new BaseDialog.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss() {
                finish();
            }
        });
    }

    @Override
    public void showErrorBox(int code, String name) {   //에라코드 뜨게 하는 함수

        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                String title = getString( R.string.alert_warning );
                String msg;
                switch(code) {
                    case -4607:
                        msg = getString( R.string.err_max_setting_on_one_day );
                        break;

                    case -4606:
                        msg = getString( R.string.err_exists_car_num_on_other_man );
                        break;

                    case -4605:
                        msg = getString(R.string.label_do_not_use_safe_phone);
                        break;

                    case -4603:
                        // name is formatted into the message about an existing shop.
                        msg = String.format(getString(R.string.label_shop_exist_popup_comment), name);
                        break;

                    case -4602:
                        msg = getString(R.string.label_err_already_used_safe_phone);
                        break;

                    case -4601:
                        msg = getString(R.string.msg_not_enough_count_of_pkp_sub);
                        break;

                    case -4600:
                        msg = getString( R.string.label_reg_already_car_num );
                        break;


                    case -4609:  //5.    잘못된 안심번호(전화번호양식)를 입력 하는 경우.
                        msg = getString( R.string.err_invalid_safe_phone );
                        break;


                    // -70 and -4 both mean a wrong car number.
                    case -70:
                    case -4:
                        msg = getString(R.string.label_wrong_car_num);
                        break;

                    case -20006:	//조직을 선택하지 않은 경우
                        //조직(동/부서/그룹)을 선택해주세요.
                        msg = String.format( getString( R.string.warning_msg_empty_department ), isEmptyText(name) ? getString( R.string.label_group ) : name );
                        break;

                    case -20005:
                        msg = getString(R.string.msg_same_vehicle_number_exists);
                        break;

                    case -20004: //안심번호를 입력하지 않은 경우
                    case -20003: //컨설팅채널을 선택하지 않은 경우.
                    {
                        //안심번호(부서컨설팅채널)를 입력해주세요.
                        StringBuilder sb = new StringBuilder();
                        // For -20003 with name "X", the message becomes "X" followed by the
                        // must-select text; for -20004 the must-input text is used instead, and an
                        // empty name adds nothing in front.
                        if(!isEmptyText(name)) {
                            sb.append( name );
                        }
                        sb.append( (code == -20003) ? getString(R.string.err_msg_empty_essential_select) : getString(R.string.err_msg_empty_essential_input) );
                        msg = sb.toString();
                        break;
                    }

                    case -20002: //번호를 입력하지 않은경우
                        msg = getString(R.string.label_empty_recive_phone_num);
                        break;

                    case -20001: //차량번호 입력하지 않은 경우
                        msg = getString(R.string.label_empty_car_num);
                        break;

                    case -20000:
                        title = getString( R.string.alert_network_warning );
                        msg = getString(R.string.delay_connected_network);
                        break;

                    case -5210:	//소속된 대표번호가 없는 경우
                        msg = getString(R.string.label_unused_group_parking_phone);
                        break;

                    case -8:	//write서버권한오류
                        msg = getString(R.string.fail_write_permission);
                        break;

                    default:
                        msg = getString( R.string.label_request_admin );
                        break;
                }
                if( code == -4606 ) {//기존의 차량번호를 사용하는 회원이 존재하는 경우.
                    // The positive button continues the request with clickConfirm(true). The
                    // labels are then changed to cancel and continue on the dialog just shown.
                    MessageBox.showConfirmMessage(ParkingCallSettingActivity.this, title, msg, new BaseDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(int button, int which) {
                            switch (which) {
                                case -1:
                                    if (presenter != null) {
                                        presenter.clickConfirm(true);
                                    }
                                    break;
                            }
                        }

                        @Override
                        public void onBackPressed() {
                            //do nothing.
                        }
                    });
                    MessageBox.instance().setNegativeButtonText(R.string.label_cancel);
                    MessageBox.instance().setPositiveButtonText(R.string.label_continue);
                }
                else if( code == -20006 ) {    //조직 선택
                    // A missing department can't be fixed on this screen, so closing the message
                    // also closes the activity.
                    MessageBox.showMessage(ParkingCallSettingActivity.this, msg);
                    MessageBox.instance().setOnDialogDismissListener(new BaseDialog.OnDialogDismissListener() {
                        @Override
                        public void onDialogDismiss() {
                            finish();
                        }
                    });
                }
                else if( code == -4603 ) {
                    // -4603 takes the same confirm path as showConfirmDialog, where confirming
                    // re-sends with clickConfirm(true).
                    showConfirmDialog(title, msg);
                }
                else {
                    // Every other code just shows the message with no follow-up action.
                    showErrorBox(title, msg);
                }
            }
        });
    }

    @Override
    public void stopProgress(int progressId) {
        // -1 means no progress indicator is open, so there is nothing to hide.
        if(progressId != -1) {
            hideProgress(progressId);
        }
    }

    @Override
    public void startProgress() {
        // Shows the progress indicator on the UI thread and gives its id to the presenter, which
        // passes it back to stopProgress, finish(int) or the result dialogs.
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if(presenter != null) {
                    presenter.setProgressId(showProgress());
                }
            }
        });
    }
}
