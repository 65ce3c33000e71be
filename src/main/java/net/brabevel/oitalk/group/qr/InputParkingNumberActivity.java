/*
 * Collects a car number and a receiving phone number, forwards every edit to an IPNPresenter, and
 * shows the results the presenter reports back: error dialogs or a jump to
 * ShopRegistCompleteActivity. onCreate sets the theme before super.onCreate, builds the views,
 * then creates the presenter, attaches it and initialises it with the launch intent. Because the
 * text watchers are installed before the presenter exists, every presenter call checks for null.
 * Progress ids from showProgress are stored in the presenter, and the presenter callbacks hide the
 * given progress before they show a dialog or start the next screen.
 */
package net.brabevel.oitalk.group.qr;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.group.qr.presenter.IPNContract;
import net.brabevel.oitalk.group.qr.presenter.IPNPresenter;

/**
 *  주 업무내용: 차량번호와 수신폰번호를 입력하는 페지
 *  세부내용: res/layout/activity_input_parking_number.xml
 */
public class InputParkingNumberActivity extends BasePermissionActivity implements
        IPNContract.View, View.OnClickListener {
    private EditText carNumInput = null;        // 차량번호 입력공간
    private EditText recvPhoneInput = null;     // 수신폰번호 입력공간
    private IPNPresenter presenter = null;      // Presenter
    /**
     * Screen title, filled at the end of onCreate and applied on every onResume; newlines are
     * replaced with spaces, so "A\nB" becomes "A B".
     */
    private String title = "";

    /**
     *	설  명: 차량번호를 표시한다.
     *	입력값: @number - 설정하려는 차량번호
     *	출력값: 없음
     */
    private void setCarNumText(final String number) {
        // Before initView has run, this is a no-op; number must not be null because its length is
        // read below.
        if (carNumInput == null) return;

        carNumInput.setText(number);
        // Places the cursor after the last character, e.g. "1234" puts it at index 4.
        carNumInput.setSelection(number.length());
    }

    /**
     *	설  명: 수신폰번호를 표시한다.
     *	입력값: @phoneNumber - 설정하려는 수신폰번호
     *	출력값: 없음
     */
    private void setRecvPhoneText(final String phoneNumber) {
        if (recvPhoneInput == null) return;

        recvPhoneInput.setText(phoneNumber);
        recvPhoneInput.setSelection(phoneNumber.length());
    }

    /**
     *	설  명: 입력페지 UI초기화를 진행한다.
     *	입력값: 없음
     *	출력값: 없음
     */
    private void initView()
    {
        initAppBar(findViewById(R.id.v_app_bar));

        carNumInput = findViewById(R.id.et_input_car_num);
        recvPhoneInput = findViewById(R.id.et_input_recv_phone);

        // Both clear buttons use this activity as their click listener, and onClick tells them
        // apart by view id.
        final FrameLayout clearCarNumButton = findViewById(R.id.btn_clear0);
        final FrameLayout clearPhoneButton = findViewById(R.id.btn_clear1);

        clearCarNumButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        /* 입력공간이 빈자리가 아니면 글자삭제단추가 현시되게 해준다. */
        carNumInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs after every change, including programmatic setText, so clearing a field
                // through its clear button also hides that button and sends "" to the presenter.
                final int length = s.length();
                if (clearCarNumButton != null)
                    clearCarNumButton.setVisibility(length > 0 ? View.VISIBLE : View.GONE);

                // Edits made before the presenter is created in onCreate, or after onDestroy
                // clears it, are not forwarded.
                if (null != presenter) {
                    presenter.setCarNum(s.toString());
                }
            }
        });

        /* 입력공간이 빈자리가 아니면 글자삭제단추가 현시되게 해준다. */
        recvPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Same rule as the car-number watcher: an empty field hides its clear button, e.g.
                // length 0 gives GONE and length 3 gives VISIBLE.
                final int length = s.length();
                if (clearPhoneButton != null)
                    clearPhoneButton.setVisibility(length > 0 ? View.VISIBLE : View.GONE);

                if (presenter != null) {
                    presenter.setRecvPhoneNum(s.toString());
                }
            }
        });

        final FrameLayout nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }

    /**
     *	설  명: 오유정보에 대한 현시창을 띄워준다.
     *	입력값: @title - 오유창의 제목, @message - 현시하려는 오유정보
     *	출력값: 없음
     *	세부설명: 오유정보는 MessageBox를 통해 현시된다.
     */
    private void showErrorBox(final String title, final String message)
    {
        // Two-argument helper, separate from the interface overload that takes an error code; it
        // only shows a plain message box.
        MessageBox.showMessage(this, title, message);
    }

    @Override
    public IntentFilter getIntentFilter()
    {
        return null;
    }

    @Override
    public void initActionBar()
    {
    }

    @Override
    public void onActionBarHomeButtonClicked()
    {
        // Sends the app-bar home button through onBackPressed, so it gets the same exit animation
        // as the back key.
        this.onBackPressed();
    }




    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Called after super.onBackPressed so the right-out animation replaces the default close
        // transition.
        overridePendingTransition(0,R.anim.right_out);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_clear0:
                // Setting empty text fires the watcher, which hides this button and passes the
                // empty value to the presenter.
                setCarNumText("");
                break;
            case R.id.btn_clear1:
                setRecvPhoneText("");
                break;
            case R.id.btn_next:
                // Ignored once onDestroy has cleared the presenter.
                if (presenter != null) presenter.clickNextStep();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // The theme must be set before super.onCreate so that it applies to the window; isB2C on
        // the launch intent chooses between the two styles.
        setTheme(isB2C(getIntent()) ? R.style.DefaultTheme : R.style.DefaultTheme_B2B);
        super.onCreate(savedInstanceState);

        /* 페지효과를 현시해준다. */
        overridePendingTransition(R.anim.right_in, 0);

        /* 페지초기화를 진행한다. */
        setContentView(R.layout.activity_input_parking_number);
        // Has to run after setContentView so that findViewById can find the views, and before the
        // presenter exists, which is why the watchers check for null.
        initView();

        presenter = new IPNPresenter(this);
        // The view is attached before init, so any callbacks that init makes can reach this
        // activity.
        presenter.attachView(this);
        presenter.init(this.getIntent());
        title = getString(R.string.label_register_car_number).replace("\n", " ");
    }

    @Override
    protected void onDestroy()
    {
        // Detaching and then nulling the field makes later clicks, watcher events and progress
        // callbacks skip the presenter.
        super.onDestroy();
        if (null != presenter) {
            presenter.detachView();
        }
        presenter = null;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // The new intent is not passed to the presenter.
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reapplies the stored title with an empty second argument each time the screen comes back
        // to the front.
        setTitle(title, "");
    }

    @Override
    public void showErrorBox(final int errorCode, final String errorMessage, final int progressId)
    {
        // The progress with the given id is hidden first; the dialog is only built in the onDone
        // callback.
        hideProgress(progressId, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                String title = getString(R.string.label_alert);
                String message = null;

                // Maps each error code to a string resource; any code not listed here falls
                // through to the default message. Codes -4, -70 and -200003 share one message, and
                // only -20000 also changes the title.
                switch (errorCode) {
                    case -20000:
                        message = getString(R.string.delay_connected_network);
                        title = getString(R.string.alert_network_warning);
                        break;

                    case -4:
                        message = getString(R.string.label_wrong_car_num);
                        break;
                    case -70:
                        message = getString(R.string.label_wrong_car_num);
                        break;
                    case -200001:
                        message = getString(R.string.label_empty_car_num);
                        break;
                    case -200002:
                        message = getString(R.string.label_empty_recive_phone_num);
                        break;
                    case -200003:
                        message = getString(R.string.label_wrong_car_num);
                        break;
                    case -8:
                        message = getString(R.string.fail_write_permission);
                        break;
                    case -4600:
                        message = getString(R.string.label_reg_already_car_num);
                        break;
                    case -4601:
                        message = getString(R.string.msg_not_enough_count_of_pkp_sub);
                        break;
                    case -4602:
                        message = getString(R.string.label_err_already_used_safe_phone);
                        break;
                    case -4603:
                        // Only this case puts the presenter's errorMessage into the text, through
                        // a format string.
                        message = String.format(getString(R.string.label_shop_exist_popup_comment), errorMessage);
                        break;
                    case -4605:
                        message = getString(R.string.label_do_not_use_safe_phone);
                        break;
                    case -4606:
                        message = getString(R.string.err_exists_car_num_on_other_man);
                        break;
                    case -4607:
                        message = getString(R.string.err_max_setting_on_one_day);
                        break;
                    case -4609:
                        message = getString(R.string.err_invalid_safe_phone);
                        break;
                    case -5210:
                        message = getString(R.string.label_unused_group_parking_phone);
                        break;
                    default:
                        message = getString(R.string.label_request_admin);
                        break;
                }

                // Codes -4606 and -4603 ask for confirmation; only the positive button calls
                // clickForceUpdateParkingPhone, while the negative button and back do nothing
                // here.
                if (errorCode == -4606 || errorCode == -4603) {
                    MessageBox.showConfirmMessage(InputParkingNumberActivity.this, title, message, new BaseDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(int which, int whatButton) {
                            if (whatButton == Dialog.BUTTON_POSITIVE) {
                                if (presenter != null) {
                                    presenter.clickForceUpdateParkingPhone();
                                }
                            }
                        }

                        @Override
                        public void onBackPressed() {

                        }
                    });

                    // The button labels are set on MessageBox.instance() right after the confirm
                    // dialog is opened.
                    MessageBox.instance().setNegativeButtonText(R.string.label_cancel);
                    MessageBox.instance().setPositiveButtonText(R.string.label_continue);
                } else {
                    // Every other code gets a plain box with the chosen title.
                    InputParkingNumberActivity.this.showErrorBox(title, message);
                }
            }
        });
    }

    @Override
    public void startProgress()
    {
        // showProgress runs on the main thread, and the id it returns is stored in the presenter;
        // if the presenter is already cleared, no progress is shown.
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if(null != presenter)
                    presenter.setProgressId(showProgress());
            }
        });
    }

    @Override
    public void startRegistCompleteActivity(final String groupId, final String groupName, final String type, final String safePhoneNum, final boolean emergencyNoti, final int progressId)
    {
        // Hides the progress first, then starts the completion screen with the values from the
        // presenter as extras.
        hideProgress(progressId, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                Intent intent = new Intent(InputParkingNumberActivity.this, ShopRegistCompleteActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("group_name", groupName);
                intent.putExtra("type", type);
                intent.putExtra("safe_phone_num", safePhoneNum);
                intent.putExtra("emergency_noti", emergencyNoti);
                // With CLEAR_TOP and SINGLE_TOP, an existing ShopRegistCompleteActivity in the
                // task is reused: the activities above it are removed and it receives this intent
                // in onNewIntent instead of a new instance being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void stopProgress(int id)
    {
        hideProgress(id);
    }

    @Override
    public void updateUi(final String phoneNum)
    {
        // Runs on the main thread; setting the text fires the phone watcher, so the presenter gets
        // the same value back through setRecvPhoneNum.
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                setRecvPhoneText(phoneNum);
            }
        });
    }
}
