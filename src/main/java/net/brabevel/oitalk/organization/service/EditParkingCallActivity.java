/*
 * Edits one value of a service setting identified by an _ID, with the logic in EPCPresenter and
 * this screen acting as its EPCContract.View. In onCreate the views are built before the presenter
 * is attached and given the intent, and the presenter then calls back initUi, updatePhoneNumber,
 * showErrorBox or setResult. Text typed in the field and numbers chosen in the phone spinner are
 * pushed to the presenter as they change. The check action in the app bar asks the presenter to
 * confirm, and a successful setResult returns the edited data with RESULT_OK. Back and home leave
 * with code 0.
 */
package net.brabevel.oitalk.organization.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.adapter.SpinnerAdapter;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.organization.service.data._ID;
import net.brabevel.oitalk.organization.service.presenter.EPCContract;
import net.brabevel.oitalk.organization.service.presenter.EPCPresenter;

public class EditParkingCallActivity extends BasePermissionActivity implements EPCContract.View {

    /**
     * Zero, the same value as Activity.RESULT_CANCELED, so callers see back and home as a cancel.
     */
    private static final int RESULT_NONE = 0;

    public static final int REQ_CODE_EDIT = 10;

    private View iconView = null;
    private Spinner recvSpinner = null;
    private AppCompatSpinner recvPhoneSpinner = null;
    private EditText inputEditText = null;
    private FrameLayout clearButton = null;

    private EPCPresenter presenter = null;

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    private SpinnerAdapter getSpinnerAdapter() {
        return recvSpinner != null ? (SpinnerAdapter)recvSpinner.getAdapter() : null;
    }

    /**
     * INVISIBLE works as a lock: once updateViewVisibility sets it for the phone fields, the text
     * and focus listeners no longer show or hide the button. Only a GONE or VISIBLE button is
     * toggled.
     */
    private void setClearButtonVisible(boolean visible) {
        if (clearButton == null || clearButton.getVisibility() == View.INVISIBLE) {
            return;
        }
        clearButton.setVisibility( visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Each setter does nothing before initView has found the views.
     */
    private void setInputHint(String hint) {
        if (inputEditText == null) {
            return;
        }
        inputEditText.setHint(hint);
    }

    private void setInputText(String txt) {
        if (inputEditText == null) {
            return;
        }
        inputEditText.setText(txt);

        int txtLen = txt.length();
        if (txtLen > 0) {
            inputEditText.setSelection(txtLen); // 기존 텍스트뷰에 텍스트가 있으면 제일 뒤로 넘겨준다.
        }
    }

    /**
     * For phone fields the clear button is set INVISIBLE rather than GONE, which keeps it locked
     * by setClearButtonVisible; other fields get GONE and stay toggleable.
     */
    private void updateViewVisibility(boolean showReceiverOrPhoneNumber, boolean showSpinner, boolean showPhoneNumber) {
        if (iconView != null) {
            iconView.setVisibility(showReceiverOrPhoneNumber ? View.VISIBLE : View.GONE);
        }

        if (recvSpinner != null) {
            recvSpinner.setVisibility(showSpinner ? View.VISIBLE : View.GONE);
        }

        if (recvPhoneSpinner != null) {
            recvPhoneSpinner.setVisibility(showPhoneNumber ? View.VISIBLE : View.GONE);
        }

        if (clearButton != null) {
            clearButton.setVisibility( showPhoneNumber ? View.INVISIBLE : View.GONE );
        }
    }

    private void initView() {
        initAppBar(findViewById(R.id.v_app_bar));
        iconView = findViewById(R.id.v_icon);
        if (iconView != null) {
            iconView.setVisibility(View.GONE);
        }
        recvSpinner = (Spinner)findViewById(R.id.spinner);
        recvPhoneSpinner = (AppCompatSpinner)findViewById(R.id.spinner_recv_phone);
        inputEditText = (EditText)findViewById(R.id.et_input);
        clearButton = (FrameLayout)findViewById(R.id.btn_clear);

        // The receiver spinner starts empty and disabled; initUi fills it for phone fields, but
        // the user cannot change it.
        recvSpinner.setAdapter(new SpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, null));

        recvSpinner.setEnabled(false);

        ArrayAdapter<String> phoneSpinnerAdapter = new ArrayAdapter<String>(EditParkingCallActivity.this, R.layout.email_spinner_item);
        phoneSpinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        recvPhoneSpinner.setAdapter(phoneSpinnerAdapter);
        recvPhoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (presenter == null) {
                    return;
                }

                // Forwards the chosen number to the presenter, or an empty string if the spinner
                // has no adapter.
                String phoneNumber = "";
                if ( recvPhoneSpinner.getAdapter() != null ) {
                    ArrayAdapter<String> adapter = (ArrayAdapter<String>)recvPhoneSpinner.getAdapter();
                    phoneNumber = adapter.getItem(position);
                }

                if (presenter != null) {
                    presenter.onItemSelectedPhoneNumber(phoneNumber);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit, including the clear button's setInputText(""), shows the clear
                // button only for non-empty text and sends the full current text to the presenter.
                int txtLen = editable.length();
                setClearButtonVisible(txtLen > 0);
                if (presenter != null) {
                    presenter.setInputText(editable.toString());
                }
            }

        });
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Losing focus hides the button; gaining it shows the button only if the field
                // already has text.
                boolean visible = false;
                if (b) {
                    int txtLen = inputEditText.getText().length();
                    visible = txtLen > 0;
                }
                setClearButtonVisible(visible);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInputText("");
            }
        });
    }

    private void showErrorBox(String title, String message) {
        MessageBox.showMessage(this, title, message);
    }

    @Override
    public void initActionBar() {

    }

    /** View Implements */
    @Override
    public void initUi(final _ID _id, final String title, final String data, final String hint, final List<String> items, final String selectedItem, final List<String> phoneNumberList) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                setTitle(title, "");
                setInputHint(hint);

                // The three receiver-phone ids show the icon and both spinners, with the receiver
                // list selected to selectedItem when the adapter finds it. Any other id hides
                // them. A null _id leaves visibility as initView set it.
                if (_id != null) {
                    if (_id == _ID.RECV_PHONE ||
                            _id == _ID.EXTEND_RECV_PHONE_1||
                            _id == _ID.EXTEND_RECV_PHONE_2) {
                        updateViewVisibility(true, true, true);

                        if ( getSpinnerAdapter() != null ) {
                            getSpinnerAdapter().setItems(items);
                            getSpinnerAdapter().notifyDataSetChanged();

                            int selected = getSpinnerAdapter().getItemIndex(selectedItem);
                            if (selected > -1) {
                                recvSpinner.setSelection(selected);
                            }
                        }

                        if ( recvPhoneSpinner != null ) {
                            ArrayAdapter<String> spinnerArrayAdapter = (ArrayAdapter<String>)recvPhoneSpinner.getAdapter();
                            // addAll appends to whatever the adapter already holds.
                            spinnerArrayAdapter.addAll(phoneNumberList);
                            spinnerArrayAdapter.notifyDataSetChanged();
                        }

                    } else {
                        updateViewVisibility(false, false, false);
                    }
                }

                // Set last, so the text watcher reports the initial data to the presenter after
                // the spinners are filled.
                setInputText(data);
            }
        });
    }

    @Override
    public void updatUi(final String title, String phoneNumber, String nationCode) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                setTitle(title, "");
            }
        });
    }

    @Override
    public void showErrorBox(int code) {
        // Only code -20000 has a message, the wrong car number string; any other code shows the
        // warning title with an empty message.
        String message = (code == -20000) ? getString(R.string.label_wrong_car_num) : "";
        showErrorBox(getString(R.string.alert_warning), message);
    }

    @Override
    public void updatePhoneNumber(final String phoneNumber) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                setInputText(phoneNumber);
            }
        });
    }

    @Override
    public void setResult(final _ID _id, final String data, final String nation_code) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("_id", _id);
                intent.putExtra("data", data);
                if (nation_code != null) {
                    intent.putExtra("nation_code", nation_code);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /** Activity Implements */
    @Override
    public void onBackPressed() {
        setResult(RESULT_NONE);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme( isB2C(getIntent()) ? R.style.DefaultTheme : R.style.DefaultTheme_B2B);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_parking_call);

        // initView runs before the presenter starts, because init may call initUi and that expects
        // the views to exist.
        initView();

        presenter = new EPCPresenter(this);
        presenter.attachView(this);
        presenter.init(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         // Item id 0 is the id onOptionsItemSelected matches to trigger clickConfirm.
         menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.action_check)).setIcon(null).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the presenter makes the view callbacks that test for null, such as the spinner
        // and text listeners, stop forwarding after destruction.
        if (presenter != null) {
            presenter.detachView();
        }
        presenter = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ( item.getItemId() == 0 ) {
            if ( presenter != null) {
                presenter.clickConfirm();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        setResult(RESULT_NONE);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
