/*
 * Shows a list of PCSItem rows and passes user actions to a CHRPresenter, which calls back through
 * the CHRContract.View methods to refresh the list, show dialogs, open the edit screen and close.
 * onCreate builds the views and adapter before it creates the presenter, so presenter callbacks
 * that use the adapter find it in place. List refreshes go through a Handler-posted runnable that
 * calls notifyDataSetChanged. Error codes from the presenter are mapped to string resources, and
 * for some codes the positive button calls clickConfirm(true), while the done button calls
 * clickConfirm(false). Closing with step 0 first opens ChameleonRegAndlistActivity.
 */
package net.brabevel.oitalk.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.board.base.CustomLayoutManager;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.organization.service.EditParkingCallActivity;
import net.brabevel.oitalk.organization.service.data.PCSItem;
import net.brabevel.oitalk.setting.presenter.CHRContract;
import net.brabevel.oitalk.setting.presenter.CHRPresenter;

public class ChameleonRegistrationActivity extends BasePermissionActivity implements CHRContract.View, View.OnClickListener {

    private RecyclerView recyclerView = null;
    private CHRAdapter adapter = null;
    private CHRPresenter presenter = null;
    /**
     * Built with no Looper argument, so it is bound to the thread that constructs the activity.
     * onDestroy sets it to null, which is why notifyAdapter checks it.
     */
    private Handler handler = new Handler();
    /**
     * One reused instance, so onDestroy can drop any pending post with removeCallbacks; it checks
     * the adapter again because it runs later than it was posted.
     */
    private Runnable adapterNotifier = new Runnable() {
        @Override
        public void run() {
            if(getAdapter2() == null) {
                return;
            }

            getAdapter2().notifyDataSetChanged();
        }
    };

    /**
     * Returns null until initView has run.
     */
    private CHRAdapter getAdapter2() {
        return adapter;
    }

    /**
     * 확인 다이얼로그를 표시하고, 확인 시 강제로 진행
     * @param title
     * @param message
     */
    private void showConfirmDialog(String title, String message) {
        MessageBox.showConfirmMessage(this, title, message, new BaseDialog.OnDialogClickListener() {
            @Override
            public void onBackPressed() {

            }

            @Override
            public void onClick(int id, int button) {
                if(button == DialogInterface.BUTTON_POSITIVE && presenter != null) {
                    presenter.clickConfirm(true);
                }
            }
        });
    }

    /**
     * message를 dialog로 출력하고, dialog가 닫히면 callback
     * @param title
     * @param message
     * @param cb0
     */
    private void showMessageThenCallback(String title, String message, Callbacks.Callback0 cb0) {
        // The dismiss listener is set after the message is shown; when cb0 is null, dismissal does
        // nothing.
        MessageBox.showMessage(this, title, message);
        MessageBox.setDialogDismissLisener(new BaseDialog.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss() {
                if (cb0 != null) {
                    cb0.onDone();
                }
            }
        });
    }

    /**
     * 완료 dialog를 표시하고, dialog가 닫히면 step에 따라 종료
     * @param mode
     * @param comment
     */
    private void showIssueDoneMessage(int mode, String comment, int step) {
        // Mode 1 formats the issued value into the text and colours the "(comment)" part: comment
        // "abc" gives key "(abc)". Mode 2 shows a fixed warning. Any other mode leaves the title
        // empty and the text null.
        String title = "";
        SpannableStringBuilder sb = null;
        switch(mode) {
            case 1:
                title = getString(R.string.label_relief_num_issue);
                String value = String.format(getString(R.string.label_relief_num_issue_comment), comment);
                String key = "("+comment +")";
                sb = CommonUtil.getSpannableString(this, value, key, R.color.light_blue_200);
                break;
            case 2:
                title = getString(R.string.alert_warning);
                sb = new SpannableStringBuilder(getString(R.string.label_issue_user_parking_info));
                break;
        }
        MessageBox.showMessage(this, title, sb, new BaseDialog.OnDialogClickListener() {
            @Override
            public void onBackPressed() {

            }

            @Override
            public void onClick(int id, int button) {

            }
        });
        // Sets a no-op cancel listener, leaving the dismiss listener below to react when the
        // dialog closes.
        MessageBox.instance().setOnDialogCancelListener(new BaseDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {

            }
        });
        MessageBox.setDialogDismissLisener(new BaseDialog.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss() {
                // Closes with RESULT_OK and the remaining step, so a step of 0 also opens the list
                // screen.
                finish(Activity.RESULT_OK, step);
            }
        });
    }

    private void initView() {
        initAppBar(findViewById(R.id.v_app_bar));

        recyclerView = findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new CustomLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with null items until initUi or updateUi supplies them; row taps go
        // to presenter.clickItem.
        adapter = new CHRAdapter(this, null, new CHRAdapter.OnEventListener() {
            @Override
            public void onClick(PCSItem item) {
                if(presenter != null) {
                    presenter.clickItem(item);
                }
            }
        });

        recyclerView.setAdapter(adapter);
        FrameLayout done = findViewById(R.id.btn_done);
        // This listener sends btn_done taps to onClick.
        done.setOnClickListener(this);
    }

    private void notifyAdapter() {
        if(getAdapter2() == null || handler == null) {
            return;
        }

        // Posts instead of refreshing directly; after onDestroy the handler is null and nothing is
        // posted.
        handler.post(adapterNotifier);
    }
    private void showErrorBox(String title, String message) {
        MessageBox.showMessage(this, title, message);
    }
    private void startChameleonRegAndlistActivity() {
        Intent intent = new Intent(this, ChameleonRegAndlistActivity.class);
        // With SINGLE_TOP and CLEAR_TOP, an instance of the list screen already in the task is
        // reused and the activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void finish(int result, int step) {
        // Hides the progress for result first and acts only in the callback: step 0 opens the list
        // screen, then this screen closes for every step.
        hideProgress(result, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                if (step == 0) {
                    startChameleonRegAndlistActivity();
                }

                finish();
            }
        });
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void initActionBar() {
    }

    @Override
    public void initUi(final String title, final List<PCSItem> items) {
       // The title is set even when the adapter is null; only the item update is skipped.
       runOnMainUiThread(new Runnable() {
           @Override
           public void run() {
               setTitle(title, "");
               if(getAdapter2() == null) {
                   return;
               }

               getAdapter2().setItems(items);
               notifyAdapter();
           }
       });
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK go to super. OK results for any request code except 900 go only
        // to the presenter, without calling super. An OK result with code 900 goes to super.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode != 900) {
            if (presenter != null) {
                presenter.activityResult(requestCode, data);
            }

            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.btn_done:
                if (presenter != null) {
                    // The unforced confirm; the presenter can answer with an error code whose
                    // positive button repeats the call with true.
                    presenter.clickConfirm(false);
                }

                break;

            case R.id.btn_skip:
                // Closes without setting a result.
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean b2c = isB2C(getIntent());
        // The theme is chosen before super.onCreate and setContentView, so it applies to the
        // layout inflated here.
        setTheme(b2c ? R.style.DefaultTheme : R.style.DefaultTheme_B2B);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chameleon_registration);

        // Must come before the presenter is created, because presenter.init may call initUi, which
        // needs the adapter.
        initView();

        presenter = new CHRPresenter(this);
        presenter.attachView(this);
        presenter.init(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Drops a pending adapter refresh so it does not run after destroy. The handler is set
            // to null so notifyAdapter posts nothing more.
            handler.removeCallbacks(adapterNotifier);
            handler = null;
        }

        if(presenter != null) {
            presenter.detachView();
            // Clearing the field makes the null checks in later dialog and progress callbacks skip
            // the presenter.
            presenter = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void showDepartmentListDlg(List<ListDlg.Item> items, final String title) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Multi-check list of departments, titled with the given title and the "select"
                // label.
                ListDlg.show(ChameleonRegistrationActivity.this, title + " " +getString(R.string.label_select), items,
                        2, ListDlg.LIST_ITEM_TYPE_MULTI_CHECK, -1, 0, false);

                ListDlg.instance().setOnItemClickListener(new ListDlg.OnItemClickListener() {
                    @Override
                    public void onItemClick(int id) {
                        // Ids below -1 are ignored.
                        if(id < -1) {
                            return;
                        }

                        try {
                            ListDlg.DLGListAdapter adapter2 = ListDlg.instance().getAdapter();
                            if(adapter2 != null) {
                                List<ListDlg.Item> items2 = adapter2.getItems();

                                // The presenter checks the whole current selection. On a
                                // duplicate, the tapped row is unchecked again and an alert names
                                // the department label, or label_group when the label is empty.
                                if(presenter.isDuplicateDong(items2)) {
                                    // The tapped id is used as a position in the adapter's item
                                    // list.
                                    items2.get(id).checked = false;

                                    String label = presenter.getDepartmentLabel();
                                    if(isEmptyText(label)) {
                                        label = getString(R.string.label_group);
                                    }

                                    showErrorBox(getString(R.string.label_alert), String.format(getString(R.string.warning_msg_only_one_selected), label));
                                }

                                // Redraws the list so a row unchecked above shows as cleared.
                                adapter2.notifyDataSetChanged();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                ListDlg.instance().setOnClickListener(new ListDlg.OnClickListener() {
                    @Override
                    public void onClick(int button) {
                        if (button == DialogInterface.BUTTON_POSITIVE) {
                            ListDlg.DLGListAdapter adapter = ListDlg.instance().getAdapter();
                            if (adapter != null && presenter != null) {
                                // Only the positive button commits: the full item list, with its
                                // checked flags, is handed to the presenter.
                                presenter.setCheckedDepts(adapter.getItems());
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void showErrorBox(final int errCd, final String data) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                String title = getString(R.string.alert_warning);
                String msg = null;
                // Maps each code to a message. For example, -70 and -4 share the wrong-car-number
                // text, and unknown codes fall back to label_request_admin.
                switch (errCd) {
                    case -70:
                    case -4:
                        msg = getString(R.string.label_wrong_car_num);
                        break;

                    case -8:
                        msg = getString(R.string.fail_write_permission);
                        break;

                    case -4609:
                        msg = getString(R.string.err_invalid_safe_phone);
                        break;
                    case -5210:
                        msg = getString(R.string.label_unused_group_parking_phone);
                        break;
                    case -4606:
                        msg = getString(R.string.err_exists_car_num_on_other_man);
                        break;
                    case -20006:
                        // data fills the department name, or label_group when data is empty.
                        msg = String.format(getString(R.string.warning_msg_empty_department), isEmptyText(data) ? getString(R.string.label_group):data);
                        break;
                    case -20005:
                        msg = getString(R.string.alert_already_delete_shop);
                        break;
                    case -20004:
                    case -20003:
                        // data is put before the required-field text. With errCd -20003 and data
                        // "Name ", the message is "Name " followed by the "select" message, and
                        // -20004 uses the "input" message.
                        msg = new StringBuilder()
                                .append(!isEmptyText(data) ? data : "")
                                .append(getString(errCd == -20003 ? R.string.err_msg_empty_essential_select :  R.string.err_msg_empty_essential_input)).toString();
                        break;
                    case -20002:
                        msg = getString(R.string.label_empty_recive_phone_num);
                        break;
                    case -20001:
                        msg = getString(R.string.label_empty_car_num);
                        break;
                    case -20000:
                        // The only code that changes the title.
                        title = getString(R.string.alert_network_warning);
                        msg = getString(R.string.delay_connected_network);
                        break;
                    case -4605:
                        msg = getString(R.string.label_do_not_use_safe_phone);
                        break;
                    case -4603:
                        // data is formatted into the message unchecked, so null data is formatted
                        // as-is.
                        msg = String.format(getString(R.string.label_shop_exist_popup_comment), data);
                        break;

                    case -4601:
                        msg = getString(R.string.msg_not_enough_count_of_pkp_sub);
                        break;

                    case -4607:
                        msg = getString(R.string.err_max_setting_on_one_day);
                        break;

                    case -4602:
                        msg = getString(R.string.label_err_already_used_safe_phone);
                        break;

                    case -4600:
                        msg = getString(R.string.label_reg_already_car_num);
                        break;

                    default:
                        msg = getString(R.string.label_request_admin);
                        break;
                }

                // Codes -20005 and -20006 close the screen once their dialog is dismissed.
                if(errCd == -20005) {
                    showMessageThenCallback(title, msg, new Callbacks.Callback0() {
                        @Override
                        public void onDone() {
                            finish();
                        }
                    });
                } else if(errCd == -4606) {
                    // For -4606 the user can continue anyway: the positive button calls
                    // clickConfirm(true).
                    MessageBox.showConfirmMessage(ChameleonRegistrationActivity.this, title, msg, new BaseDialog.OnDialogClickListener() {
                        @Override
                        public void onBackPressed() {

                        }

                        @Override
                        public void onClick(int id, int button) {
                            if(button == DialogInterface.BUTTON_POSITIVE && presenter != null) {
                                presenter.clickConfirm(true);
                            }
                        }
                    });
                    // Button texts are set on the current MessageBox instance after it is shown,
                    // so this dialog reads Cancel and Continue.
                    MessageBox.instance().setNegativeButtonText(R.string.label_cancel);
                    MessageBox.instance().setPositiveButtonText(R.string.label_continue);
                } else if(errCd == -20006) {
                    // Shown with no title, unlike the other cases.
                    MessageBox.showMessage(ChameleonRegistrationActivity.this, msg);
                    MessageBox.instance().setOnDialogDismissListener(new BaseDialog.OnDialogDismissListener() {
                        @Override
                        public void onDialogDismiss() {
                                finish();
                        }
                    });
                } else if(errCd == -4603) {
                    // Uses the default button texts, and the positive button also forces
                    // clickConfirm(true).
                    showConfirmDialog(title, msg);
                } else {
                    showErrorBox(title, msg);
                }
            }
        });
    }

    @Override
    public void showIssueDoneDlg(final int mode, final String data, int result, final int remainStep) {
        // The progress is hidden before the completion dialog appears, and remainStep is passed on
        // as the step that finish uses when the dialog closes.
        hideProgress(result, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                showIssueDoneMessage(mode, data, remainStep);
            }
        });

    }

    @Override
    public void startEditParkingCallActivity(final String groupId, final PCSItem item) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ChameleonRegistrationActivity.this, EditParkingCallActivity.class);
                // The item's id, label, hint and data go to the edit screen as extras. An OK
                // result comes back through onActivityResult to presenter.activityResult, unless
                // its request code is 900.
                intent.putExtra("group_id", groupId);
                intent.putExtra("_id", item.getId());
                intent.putExtra("label", item.getLabel());
                intent.putExtra("hint", item.getHint());
                intent.putExtra("data", item.getData());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, EditParkingCallActivity.REQ_CODE_EDIT);
            }
        });
    }

    @Override
    public void startProgress() {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if(presenter != null) {
                    // The id returned by showProgress is stored in the presenter.
                    presenter.setProgressId(showProgress());
                }
            }
        });
    }

    @Override
    public void stopProgress(int result) {
        // -1 means there is nothing to hide; any other value is passed to hideProgress.
        if (result == -1) {
            return;
        }

        hideProgress(result);
    }

    @Override
    public void updateUi(final String title, final List<PCSItem> items) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                setTitle(title, "");
                if(getAdapter2() == null) {
                    return;
                }

                getAdapter2().setItems(items);
                notifyAdapter();
            }
        });
    }

}
