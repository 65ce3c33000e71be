/*
 * Lets a user ask for mileage to be paid out to a bank account, acting as the passive view for
 * RequestMileagePresenter. Taps, spinner picks, text edits and number-picker values go to the
 * presenter, and the presenter calls back through updateUi, the progress methods and the message
 * boxes. onCreate wires the views first and only then creates, attaches and initialises the
 * presenter, so every listener checks for a null presenter. Most callbacks post to the UI thread
 * through runOnUiThread, so the presenter may call them from any thread.
 */
package net.brabevel.oitalk.setting.driver;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.dialog.CustomNumberPicker;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.setting.driver.presenter.RequestMileageContract;
import net.brabevel.oitalk.setting.driver.presenter.RequestMileagePresenter;

/**
 * Holds view references found in initView; each UI callback null-checks them before use.
 */
public class RequestMileageActivity extends BasePermissionActivity implements View.OnClickListener, RequestMileageContract.View {
    public static final int REQ_CODE_REQUEST_MILEAGE = 9000;

    private RequestMileagePresenter presenter;

    private ScrollView scrollView;
    private TextView mileageText;
    private TextView mileageDescText;
    private TextView requestMileageText;
    private AppCompatSpinner bankSpinner;
    private EditText nameEdit;
    private EditText bankAccountEdit;
    private FrameLayout okButton;


    /**
     * Scrolls so that the bottom of the scroll content lines up with the bottom of the viewport,
     * keeping the focused field and the OK button in view.
     */
    private void scrollToBottom() {
        if (scrollView != null) {
            // Runs 200 ms later, so the heights it measures reflect any layout that has happened
            // by then.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // For example, a content bottom of 1500, scrollY of 300 and height of 900 give
                    // a delta of 300; a negative delta scrolls up.
                    int btm = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() + scrollView.getPaddingBottom();
                    int sy = scrollView.getScrollY();
                    int sh = scrollView.getHeight();
                    int delta = btm - (sy + sh);

                    scrollView.smoothScrollBy(0, delta);
                }
            }, 200);
        }
    }

    /**
     * Runs before the presenter exists, so any listener that fires now sees a null presenter and
     * does nothing.
     */
    private void initView() {
        initAppBar(findViewById(R.id.v_app_bar));

        scrollView = findViewById(R.id.v_scroll);

        mileageText = findViewById(R.id.tv_mileage);
        mileageDescText = findViewById(R.id.tv_request_calculate_mileage_desc);
        // Shows the raw string resource until updateUi formats it with the rounded mileage.
        String msg = getString(R.string.msg_until_reqeust_calculate_mileage);
        msg = "＊ " + msg;
        mileageDescText.setText(msg);
        LinearLayout selectMileage = findViewById(R.id.v_select_mileage);
        selectMileage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.clickNumberPicker();
                }
            }
        });

        requestMileageText = findViewById(R.id.tv_req_mileage);

        bankSpinner = findViewById(R.id.spinner);
        // Starts with no items; updateUi fills the list from the presenter's bank names.
        BankSpinnerAdapter adapter = new BankSpinnerAdapter(this, R.layout.base_spinner_dropdown_item, R.layout.layout_base_spinner_item, null);
        bankSpinner.setAdapter(adapter);
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (presenter != null) {
                    // Passes the label at the chosen position, so the presenter stores the bank
                    // name rather than an index.
                    presenter.setBankName((String)bankSpinner.getAdapter().getItem(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        bankSpinner.setSelection(0);

        nameEdit = findViewById(R.id.et_name);
        bankAccountEdit = findViewById(R.id.et_bank_account);

        final FrameLayout clearNameButton = findViewById(R.id.btn_clear);
        final FrameLayout clearAccountButton = findViewById(R.id.btn_clear1);

        clearNameButton.setOnClickListener(this);
        clearAccountButton.setOnClickListener(this);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                if (clearNameButton != null) {
                    // The clear button shows only while the field has text.
                    clearNameButton.setVisibility(len > 0 ? View.VISIBLE : View.GONE);
                }
                if (presenter != null) {
                    // Also fires when updateUi calls setText, so the presenter gets its own name
                    // value back.
                    presenter.setName(s.toString());
                }
            }
        });

        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Both fields sit near the bottom of the form, so focusing either one scrolls
                    // it into view.
                    scrollToBottom();
                }
            }
        });

        bankAccountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                if (clearAccountButton != null) {
                    clearAccountButton.setVisibility(len > 0 ? View.VISIBLE : View.GONE);
                }

                if (presenter != null) {
                    // As with the name field, programmatic setText from updateUi also reports back
                    // here.
                    presenter.setBankAccountNumber(s.toString());
                }
            }
        });

        bankAccountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollToBottom();
                }
            }
        });

        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
    }

    /**
     * Posts to the UI thread so the presenter-driven error paths can call it from any thread.
     */
    private void showErrorBox(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageBox.showMessage(RequestMileageActivity.this, msg);
            }
        });
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Clear buttons empty their field, and the TextWatchers then hide the button and send the
        // empty value to the presenter.
        switch (v.getId()) {
            case R.id.btn_clear:
                if (nameEdit == null) {
                    return;
                }
                nameEdit.setText("");
                break;

            case R.id.btn_clear1:
                if (bankAccountEdit == null) {
                    return;
                }
                bankAccountEdit.setText("");
                break;

            case R.id.btn_ok:
                // Hides the keypad before the request so the result dialog is not covered.
                CommonUtil.hideKeypad(this, v);
                if (this.presenter != null) {
                    this.presenter.clickRequest();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that inflated views use it.
        setTheme(R.style.DefaultTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_request_mileage);

        // Views are wired before the presenter is created, so the first updateUi from
        // presenter.init finds them ready.
        initView();

        this.presenter = new RequestMileagePresenter(this);
        presenter.attachView(this);

        presenter.init(getIntent());
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // Detached before the field is cleared, so later callbacks see a null presenter and
            // skip their calls.
            presenter.detachView();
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

        // Set on each resume, built from two labels joined by a space.
        setTitle(getString(R.string.label_my_mileage) + " " + getString(R.string.label_request_calculate), "");
    }

    @Override
    public void showErrorBox(final int errorCode, int progressId) {
        // Waits for the progress indicator to close before showing the message.
        hideProgress(progressId, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                String msg;
                // Two known codes get their own text; any other code, including unknown ones, gets
                // the generic failure text.
                switch (errorCode) {
                    case -4913:
                        msg = RequestMileageActivity.this.getString(R.string.msg_err_too_much_exchange_count);
                        break;

                    case -4908:
                        msg = RequestMileageActivity.this.getString(R.string.err_msg_invalid_mileage);
                        break;

                    default:
                        msg = RequestMileageActivity.this.getString(R.string.err_msg_mileage_request_failed);
                        break;
                }
                // Calls the String overload, which posts the message box to the UI thread.
                showErrorBox(msg);
            }
        });
    }

    @Override
    public void showExchangesDoneBox(int progressId, String msg) {
        hideProgress(progressId, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                // Shows the fixed completion string; the dismiss listener set next closes the
                // screen once the user dismisses the box.
                MessageBox.showMessage(RequestMileageActivity.this, getString(R.string.msg_mileage_request_completed));
                MessageBox.setDialogDismissLisener(new BaseDialog.OnDialogDismissListener() {
                    @Override
                    public void onDialogDismiss() {
                        RequestMileageActivity.this.finish();
                    }
                });
            }
        });
    }

    @Override
    public void showNumberPicker(final int min, final int max, final int reqVal, final int unit) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bounds, start value and step all come from the presenter, and the value
                // picked is sent back through setReqMileage.
                CustomNumberPicker picker = new CustomNumberPicker(RequestMileageActivity.this, getString(R.string.label_request_calculate_mileage), min, max, reqVal, unit, new CustomNumberPicker.OnNumberPickerListener() {
                    @Override
                    public void setValue(int val) {
                        if (presenter != null) {
                            presenter.setReqMileage(val);
                        }
                    }
                });
                picker.show();
            }
        });
    }

    @Override
    public void startProgress() {
        if (presenter != null) {
            // The id returned by showProgress is kept in the presenter for later hide calls; with
            // no presenter, no progress is shown.
            presenter.setProgressId(showProgress());
        }
    }

    @Override
    public void stopProgress(int progressId) {
        // -1 is treated as "no progress shown", so nothing is hidden.
        if (progressId != -1) {
            hideProgress(progressId);
        }
    }

    /**
     * Full refresh used when data is loaded: balance, rounded hint, bank list and selection,
     * request amount, name, account and OK state.
     */
    @Override
    public void updateUi(final int mileage, final int reqMileage, final int minUnit, final List<String> bankNames, final int spinnerIndex, final String userName, final String accountNumber, final boolean okEnabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = SysUtil.getDecimalFormat(mileage);
                if (mileageText != null) {
                    mileageText.setText(msg);
                }

                // For example, mileage 12,345 with minUnit 1,000 gives 12,000 in the hint; a
                // minUnit of 0 would throw ArithmeticException from the integer division.
                if (mileageDescText != null) {
                    // round the mileage down to a multiple of the request unit
                    int reqVal = mileage / minUnit * minUnit;
                    msg = getString(R.string.msg_until_reqeust_calculate_mileage);
                    msg = String.format(msg, SysUtil.getDecimalFormat(reqVal));
                    mileageDescText.setText("＊ " + msg);
                }

                if (bankSpinner != null) {
                    // Swaps the items into the existing adapter, then restores the selection,
                    // which also triggers onItemSelected and sends the bank name to the presenter.
                    BankSpinnerAdapter adapter = (BankSpinnerAdapter)bankSpinner.getAdapter();
                    adapter.setItems(bankNames);
                    adapter.notifyDataSetChanged();
                    bankSpinner.setSelection(spinnerIndex);
                }

                if (requestMileageText != null) {
                    requestMileageText.setText(SysUtil.getDecimalFormat(reqMileage));
                    // The amount label is enabled only when a positive amount has been chosen.
                    requestMileageText.setEnabled(reqMileage > 0);
                }

                if (nameEdit != null) {
                    nameEdit.setText(userName);
                }

                if (bankAccountEdit != null) {
                    bankAccountEdit.setText(accountNumber);
                }

                if (okButton != null) {
                    okButton.setEnabled(okEnabled);
                }

            }
        });
    }

    /**
     * Partial refresh after the picker changes the amount, leaving the other fields alone.
     */
    @Override
    public void updateUi(final int reqMileage, final boolean okEnabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (requestMileageText != null) {
                    requestMileageText.setText(SysUtil.getDecimalFormat(reqMileage));
                    requestMileageText.setEnabled(reqMileage > 0);
                }

                if (okButton != null) {
                    okButton.setEnabled(okEnabled);
                }
            }
        });
    }

    /**
     * Lightest refresh, used when only the validity of the form changed.
     */
    @Override
    public void updateUi(final boolean okEnabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (okButton != null) {
                    okButton.setEnabled(okEnabled);
                }
            }
        });
    }
}
