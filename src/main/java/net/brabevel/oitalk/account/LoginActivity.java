/*
 * Runs a login screen that takes an email split into a local part and a domain, plus a phone
 * number with a region code, and passes every input, click and activity result to a
 * LoginContract.Presenter. The presenter drives the screen back through the View methods such as
 * initUi, updateEmail, updateAuthButton and showErrorBox. initView builds the three text fields
 * through EditTextView builders and sets up the two spinners. It runs in onCreate before the
 * presenter is created and started from either the launching intent or saved state. Text listeners
 * are attached only between onResume and onPause, and onDestroy nulls the presenter and builders
 * so late callbacks return early.
 */
package net.brabevel.oitalk.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.fcm.NotificationUtil;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.data.LoginModel;
import net.brabevel.oitalk.account.presenter.LoginContract;
import net.brabevel.oitalk.account.presenter.LoginPresenter;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.CountryCodeSpinnerAdapter;
import net.brabevel.oitalk.activity.base.adapter.DomainSpinnerAdapter;
import net.brabevel.oitalk.customview.CustomEditText;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.settings.qrcode.CodeInputActivity;

/**
 * Acts as the passive half of the login contract: it holds no login state of its own, only view
 * references, and nearly every handler first checks that presenter is non-null before delegating.
 */
public class LoginActivity extends BasePermissionActivityV2 implements LoginContract.View {

    /**
     * Set once in onCreate through setPresenter and cleared in onDestroy; any callback arriving
     * after that sees null and does nothing.
     */
    private LoginContract.Presenter presenter;
    private TextView authStateView;
    private TextView joinMemberView;
    private Button loginButton;

    private NestedScrollView scrollView;
    private GestureDetectorCompat gestureDetector;
    /**
     * The three builders wrap the email, domain and phone fields; they are nulled in onDestroy,
     * which is why most methods null-check them.
     */
    private EditTextView.Builder emailBuilder;
    private EditTextView.Builder domainBuilder;
    private EditTextView.Builder phoneNumberBuilder;
    private AppCompatSpinner domainSpinner;
    private AppCompatSpinner countryCodeSpinner;

    /**
     * Counterpart of removeTextWatchers: onResume calls this and onPause calls that, so the
     * builders' text listeners are attached only while the screen is resumed.
     */
    private void addTextWatchers() {
        if (emailBuilder != null) {
            emailBuilder.addTextChangedListener();
        }
        if (domainBuilder != null) {
            domainBuilder.addTextChangedListener();
        }
        if (phoneNumberBuilder != null) {
            phoneNumberBuilder.addTextChangedListener();
        }
    }

    private CountryCodeSpinnerAdapter getCountryCodeAdapter() {
        return (countryCodeSpinner != null) ? (CountryCodeSpinnerAdapter) countryCodeSpinner.getAdapter() : null;
    }

    private DomainSpinnerAdapter getDomainAdapter() {
        return (domainSpinner != null) ? (DomainSpinnerAdapter) domainSpinner.getAdapter() : null;
    }

    /**
     * Checks the fields in a fixed order (email, then domain, then phone) and takes the first
     * focused one; returns null when none has focus, so callers must handle null.
     */
    private CustomEditText getFocusedEditText() {
        EditTextView.BaseEditTextViewBuilder focusedBuilder =
                (emailBuilder != null && emailBuilder.isFocused()) ? emailBuilder :
                        (domainBuilder != null && domainBuilder.isFocused()) ? domainBuilder :
                                (phoneNumberBuilder != null && phoneNumberBuilder.isFocused()) ? phoneNumberBuilder : null;
        return (focusedBuilder == null) ? null : focusedBuilder.getEditText();
    }

    /**
     * Same priority order as getFocusedEditText but returns the builder's whole view, which is
     * what the scroll calculation measures.
     */
    private View getFocusedView() {
        EditTextView.BaseEditTextViewBuilder focusedBuilder =
                (emailBuilder != null && emailBuilder.isFocused()) ? emailBuilder :
                        (domainBuilder != null && domainBuilder.isFocused()) ? domainBuilder :
                                (phoneNumberBuilder != null && phoneNumberBuilder.isFocused()) ? phoneNumberBuilder : null;
        return (focusedBuilder == null) ? null : focusedBuilder.getView();
    }

    /**
     * Visible height is the display height minus the keypad height stored in preferences (0 when
     * none stored). If the field lies below that, the result is the scroll offset to use;
     * otherwise -1 means no scroll is needed. Example: display 2000 and keypad 800 give 1200
     * visible; with distance 1500 and scrollY 100 the result is |1200 - (100 + 1500)| = 400.
     */
    private int computeScrollToShowView(View view, int currentScrollY) {
        final int visibleHeight = DisplayUtil.getDisplayHeight(LoginActivity.this) - PreferenceUtil.getInstance().getKeyPadHeight(0);
        final int distanceToView = computeDistanceToView(view);
        if (visibleHeight < distanceToView) {
            return Math.abs(visibleHeight - (currentScrollY + distanceToView));
        } else {
            return -1;
        }
    }

    /**
     * A negative position means the domain was not found in the adapter, so the last entry is
     * selected instead. Example: with 5 items and findPos returning -1, item 4 is chosen, and the
     * spinner listener then reports an empty domain for that last slot.
     */
    private void selectDomain(int position) {
        position = (position < 0) ? getDomainAdapter().getCount() - 1 : position;
        domainSpinner.setSelection(position);
    }

    /**
     * A position of -1 leaves the current selection as it is, but the clickable state is still
     * applied to the spinner, its enabled flag and its adapter.
     */
    private void applyRegionSelection(int position, boolean clickable) {
        if (position > -1) {
            countryCodeSpinner.setSelection(position);
        }
        countryCodeSpinner.setEnabled(clickable);
        countryCodeSpinner.setClickable(clickable);
        getCountryCodeAdapter().setClickable(clickable);
    }

    /**
     * Called on every layout change of the scroll view, for example when its height changes. It
     * scrolls only if a field has focus and computeScrollToShowView returns a value other than -1.
     */
    private void scrollToFocusedView(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        View focusedView = getFocusedView();
        if (focusedView == null) {
            return;
        }
        final int position = computeScrollToShowView(focusedView, scrollView != null ? scrollView.getScrollY() : 0);
        if (position > -1) {
            scrollView.scrollTo(0, position);
        }
    }

    /**
     * Only the gesture detector sees the touch. Its listener overrides just onScroll and returns
     * the SimpleOnGestureListener default there, so the scroll view normally still performs the
     * drag itself.
     */
    private boolean handleTouch(View v, MotionEvent e) {
        return gestureDetector.onTouchEvent(e);
    }

    private void onEmailInput(String text) {
        if (presenter == null) {
            return;
        }
        final String[] tokens = text.split("@");
        if (tokens.length > 1) {
            emailBuilder.setText(tokens[0]);
            if (tokens[1] != null) {
                domainBuilder.setText(tokens[1]);
                domainBuilder.requestFocus();
                domainBuilder.setSelection(tokens[1].length());
            }
        } else {
            presenter.onIDTextChanged(text);
        }
    }

    private void onDomainInput(String text) {
        if (presenter == null) {
            return;
        }
        presenter.onDomainTextChanged(text);
    }

    private void onPhoneInput(String text) {
        if (presenter == null) {
            return;
        }
        presenter.onPhoneNumberTextChanged(text);
    }

    /**
     * Only the positive button of the box from showCleansingBox triggers sending the auth code by
     * email; any other button only closes the box.
     */
    private void onSendAuthCodeDialogResult(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (presenter != null) {
                presenter.clickSendAuthCodeToEmail();
            }
        }
    }

    /**
     * Used by the box for error -100104; only the positive button opens the find-ID menu.
     */
    private void onFindIdDialogResult(int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        showFindIdMenuListBox();
    }

    /**
     * The which value is not checked: any dismissal of the box for error -53 leads to
     * clickJoinMember.
     */
    private void onJoinMemberDialogResult(int which) {
        if (presenter == null) {
            return;
        }
        presenter.clickJoinMember();
    }

    /**
     * Used by the box for error -100012; only the positive button opens FindEmailActivity.
     */
    private void onFindEmailDialogResult(int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        startFindEmailActivity();
    }

    /**
     * Wired as the click listener of the box for error -100006. The negative button puts focus
     * back on the email field, and any other button opens the find-ID menu.
     */
    private void onAlreadyJoinedDialogResult(int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (emailBuilder != null) {
                emailBuilder.getEditText().requestFocus();
            }
        } else {
            showFindIdMenuListBox();
        }
    }

    /**
     * Only the menu position (0 or 1, in the order built by showFindIdMenuListBox) reaches the
     * presenter; the item tag is ignored.
     */
    private void onFindIdMenuItemClick(int position, Object data) {
        if (presenter == null) {
            return;
        }
        presenter.clickFineEmailMenu(position);
    }

    /**
     * REQ_CODE_THINKCALL_RESULT_1 marks a request made from this dialog, as opposed to
     * REQ_CODE_THINKCALL_RESULT from the auth button.
     */
    private void onThinkCallDialogResult(int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        if (presenter != null) {
            presenter.clickThinkCallRequest(REQ_CODE_THINKCALL_RESULT_1);
        }
    }

    /**
     * Same steps as applyRegionSelection, used by updatePhoneNumber, where numberInputMode decides
     * whether the region can be changed.
     */
    private void applyPhoneSelection(int position, boolean clickable) {
        if (position > -1) {
            countryCodeSpinner.setSelection(position);
        }
        countryCodeSpinner.setEnabled(clickable);
        countryCodeSpinner.setClickable(clickable);
        getCountryCodeAdapter().setClickable(clickable);
    }

    private static void requestFocusOn(EditText editText) {
        editText.requestFocus();
    }

    // Moves focus to nextField (posted on currentField) when the editor action matches imeOptions
    private static boolean onEditorAction(int imeOptions, EditText nextField, EditText currentField, TextView textView, int actionId, KeyEvent event) {
        // The listener consumes the action only when the action id matches imeOptions and a next
        // field exists. Otherwise it returns false, so the editor's default handling for that
        // action still runs.
        if (imeOptions == actionId) {
            if (nextField != null) {
                // The focus change is posted rather than made at once, so it runs after the
                // current editor action has finished.
                currentField.post(() -> {
                    requestFocusOn(nextField);
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Called from onPause, before super.onPause; see addTextWatchers for the matching attach step.
     */
    private void removeTextWatchers() {
        if (emailBuilder != null) {
            emailBuilder.removeTextChangedListener();
        }
        if (domainBuilder != null) {
            domainBuilder.removeTextChangedListener();
        }
        if (phoneNumberBuilder != null) {
            phoneNumberBuilder.removeTextChangedListener();
        }
    }

    /**
     * Registers the listener on currentField but passes the fields to onEditorAction swapped, so
     * there nextField comes first.
     */
    private void setEditorActionNext(EditText currentField, EditText nextField, int imeOptions) {
        // A null current field is skipped silently. A null next field still installs a listener,
        // but that listener never consumes the action.
        if (currentField == null) {
            return;
        }
        currentField.setOnEditorActionListener((view, actionId, event) -> onEditorAction(imeOptions, nextField, currentField, view, actionId, event));
    }

    private void initView() {
        scrollView = findViewById(R.id.scroll_view);
        // Re-runs the focused-field scroll on every layout change of the scroll view.
        scrollView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> scrollToFocusedView(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));

        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Any scroll gesture on the form closes the soft keyboard on whichever field
                // currently has focus.
                SoftKeyboard.close(getFocusedEditText());
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        scrollView.setOnTouchListener((v, e) -> handleTouch(v, e));

        setHeadlineLogoVisible(true);
        setHeadlineText(getString(R.string.label_login), true);

        TextView textView = findViewById(R.id.tv_forget_id);
        // Draws an underline under the whole "forgot ID" text, from index 0 to its length.
        SpannableString ss = new SpannableString(textView.getText().toString());
        ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
        textView.setText(ss);
        textView.setOnClickListener(this);

        joinMemberView = findViewById(R.id.tv_joinmember);
        joinMemberView.setOnClickListener(this);
        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        View content = findViewById(R.id.email_view);
        emailBuilder = EditTextView.with(this)
                .setView(findViewById(R.id.et_id))
                .setHint(getString(R.string.label_email))
                .setGravity(Gravity.CENTER)
                .setSymbol(R.drawable.icon_email)
                .setClearButtonActived(false)
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .setMaxLength(100)
                .setOnEditTextViewListener(text -> onEmailInput(text))
                .build();
        domainBuilder = EditTextView.with(this)
                .setView(findViewById(R.id.et_domain))
                .setGravity(Gravity.CENTER)
                .setClearButtonActived(false)
                .setHint(getString(R.string.label_direct_input))
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .setMaxLength(100)
                .setOnEditTextViewListener(text -> onDomainInput(text))
                .build();
        // Both spinners have the id R.id.spinner. Each is looked up inside its own container
        // (email_view or phone_number_view), which is what keeps them apart.
        domainSpinner = content.findViewById(R.id.spinner);
        domainSpinner.setAdapter(new DomainSpinnerAdapter(this, R.layout.base_spinner_dropdown_item, R.layout.spinner_text_chevron_dropdown_item, null));

        content = findViewById(R.id.phone_number_view);
        phoneNumberBuilder = EditTextView.with(this)
                .setView(findViewById(R.id.et_phone))
                .setHint(getString(R.string.label_phone_number_hint))
                .setGravity(Gravity.CENTER)
                .setClearButtonActived(false)
                .setInputType(InputType.TYPE_CLASS_PHONE)
                .setMaxLength(50)
                .setOnEditTextViewListener(text -> onPhoneInput(text))
                .build();
        countryCodeSpinner = content.findViewById(R.id.spinner);
        countryCodeSpinner.setAdapter(new CountryCodeSpinnerAdapter(this, R.layout.base_spinner_dropdown_item, R.layout.spinner_chevron_dropdown_item, null));

        // The auth-state button sits in the phone container as well and is always shown; its text
        // and enabled state come from updateAuthButton.
        authStateView = content.findViewById(R.id.btn_auth_state);
        authStateView.setOnClickListener(this);
        authStateView.setVisibility(View.VISIBLE);

        domainSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (presenter == null) {
                    return;
                }
                if (getDomainAdapter() == null) {
                    return;
                }
                // The last adapter position is reported to the presenter as an empty domain; every
                // other position passes the adapter's item string.
                final int lastPos = getDomainAdapter().getCount() - 1;
                final String domain = (lastPos == position) ? "" : (String) getDomainAdapter().getItem(position);
                presenter.onDomainChanged(domain);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        countryCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (presenter == null) {
                    return;
                }
                // Passes the region code behind the chosen position, not the position itself.
                presenter.onRegionCodeChanged(getCountryCodeAdapter().getRegionCode(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Pressing Next in the email field moves focus to the domain field. The domain-to-phone
        // step is added later in initUi, and only when phoneCodeEditable is true.
        setEditorActionNext(emailBuilder.getEditText(), domainBuilder.getEditText(), EditorInfo.IME_ACTION_NEXT);
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void initUi(String email, String domain, List<String> domainList,
                       String phoneNumber, String regionCode, List<String> regionCodeList,
                       boolean phoneEditable, boolean phoneCodeEditable, boolean phoneCheckEnabled,
                       boolean isRooted, boolean isAuthCodeChecked) {
        // The navigation button is shown only when isRooted is true.
        setNavigationVisible(isRooted);
        if (getDomainAdapter() != null) {
            // updateDomain runs before the selection is posted, so the text field holds the domain
            // before the spinner selection is applied.
            getDomainAdapter().setItems(domainList, true);
            updateDomain(domain, phoneEditable);
            final int domainPos = getDomainAdapter().findPos(domain);
            // Selection is posted to the spinner's queue so it runs after the current pass, once
            // the new items are in place. A domain missing from the list falls back to the last
            // entry in selectDomain.
            domainSpinner.post(() -> selectDomain(domainPos));
        }
        if (getCountryCodeAdapter() != null) {
            getCountryCodeAdapter().setItems(regionCodeList, true);
            final int countryCodePos = getCountryCodeAdapter().findPos(regionCode);
            // The region selection is posted the same way; if the region code is not found, the
            // current selection stays and only the clickable state changes.
            countryCodeSpinner.post(() -> applyRegionSelection(countryCodePos, phoneCodeEditable));
        }
        if (phoneNumberBuilder != null) {
            phoneNumberBuilder.setText(phoneNumber);
            // The phone field's clickable state follows phoneCodeEditable, the same flag that
            // controls the region spinner; phoneEditable controls the domain field through
            // updateDomain.
            phoneNumberBuilder.setClickable(phoneCodeEditable);
            phoneNumberBuilder.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        updateAuthButton(phoneCheckEnabled);
        if (emailBuilder != null) {
            emailBuilder.setText(email);
            // The email field is filled and focused after the phone setup, so it ends up as the
            // focused field when the screen opens.
            emailBuilder.requestFocus();
        }
        if (domainBuilder != null) {
            // The domain field offers Next only when the phone section is editable; otherwise Done
            // ends input there.
            domainBuilder.setImeOptions(phoneCodeEditable ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
        }
        if (phoneCodeEditable) {
            setEditorActionNext(domainBuilder.getEditText(), phoneNumberBuilder.getEditText(), EditorInfo.IME_ACTION_NEXT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case IntentIntegrator.REQUEST_CODE: {
                // Any of a non-OK result, missing data or a null presenter is treated as a cancel
                // and only logged.
                if (resultCode != RESULT_OK || data == null || presenter == null) {
                    Debug.trace("+++++++ QRCode cancel");
                    break;
                }
                presenter.setQRCodeResult(data);
            }
            break;

            // REQ_CODE_THINKCALL_RESULT comes from the auth button and REQ_CODE_THINKCALL_RESULT_1
            // from the confirm dialog. Both are handled the same way, and the request code is
            // passed on so the presenter can tell them apart. Here only the presence of data is
            // checked, not the result code.
            case REQ_CODE_THINKCALL_RESULT: // 씽크콜 인증
            // Shares the handling of the case above it, so the presenter receives whichever
            // request code came back.
            case REQ_CODE_THINKCALL_RESULT_1:
                if (data == null) {
                    break;
                }
                if (presenter != null)
                    presenter.onThinkCallCompleted(requestCode, data);
                break;

            case REQ_CODE_JOINMEMBER_RESULT: // 회원가입 화면 복귀
                if (data == null) {
                    break;
                }
                if (presenter != null)
                    presenter.onJoinMemberResult(data);
                break;

            case REQ_CODE_FINDEMAIL_RESULT:
                Debug.trace("**** REQ_CODE_FINDEMAIL_RESULT");
                if (data == null) {
                    break;
                }
                // Needs both data and RESULT_OK; data alone is not enough.
                if (resultCode == RESULT_OK) {
                    if (presenter != null)
                        presenter.onFindEmailResult(data);
                }
                break;

            case REQ_CODE_CLEANSING_RESULT:
                // Only the result code is checked here, and data is passed to the presenter even
                // when it is null.
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (presenter != null)
                    presenter.onCleansingResult(data);
                break;

            case REQ_CODE_QRCODE_INPUT_RESULT:
                if (data == null) {
                    break;
                }
                // As with the find-email result, both data and RESULT_OK are required.
                if (resultCode == RESULT_OK && presenter != null) {
                    presenter.setQrCodeInputResult(data);
                }
                break;

            default:
                // Any request code not listed here goes to the base activity, which handles
                // requests it starts itself.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity directly, without calling the base implementation.
        finish();
    }

    @Override
    public void onClick(View view) {
        // The keypad is hidden for every click, including those passed to super and those ignored
        // when the presenter is null.
        CommonUtil.hideKeypad(this, view);
        if (presenter == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_auth_state: // 씽크콜 인증 요청
                // The auth button passes REQ_CODE_THINKCALL_RESULT; the confirm dialog uses
                // REQ_CODE_THINKCALL_RESULT_1, so the returned result can be told apart.
                presenter.clickThinkCallRequest(REQ_CODE_THINKCALL_RESULT);
                break;

            case R.id.tv_forget_id: // 이메일 찾기
                presenter.clickFindEmail();
                break;

            case R.id.tv_joinmember: // 회원가입
                presenter.clickJoinMember();
                break;

            case R.id.btn_login: // login
                presenter.clickLogin();
                break;

            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onClickNavi() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views use
        // it.
        setTheme(R.style.LoginTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Views must exist before the presenter starts, because onStart or onRestoreInstanceState
        // may call back into initUi and the update methods, which use these fields.
        initView();

        setSoftKeyboardDetact(getWindow().getDecorView());

        setPresenter(new LoginPresenter(this, new LoginModel(this)));
        // A fresh launch starts from the intent; a recreated activity restores from the bundle
        // that onSaveInstanceState filled.
        if (savedInstanceState == null) {
            presenter.onStart(getIntent());
        } else {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // The presenter is shut down before its reference and the builders are dropped. Posted
            // runnables and open dialogs that fire afterwards then hit the null checks.
            presenter.onDestroy();
        }
        presenter = null;
        emailBuilder = null;
        domainBuilder = null;
        phoneNumberBuilder = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (presenter != null) {
            // A new intent delivered to an existing instance restarts the presenter flow with that
            // intent.
            presenter.onStart(intent);
        }
    }

    @Override
    protected void onPause() {
        removeTextWatchers();
        super.onPause();
    }

    @Override
    public void onQrScanChanged(boolean cleansing) {
        startQRCodeScanActivity(getString(R.string.label_find_id_with_qr_code), getString(R.string.msg_find_id_with_qr_code_desc), cleansing);
    }

    @Override
    protected void onResume() {
        super.onResume();
        addTextWatchers();
        // Every notification is cleared each time the screen comes to the foreground.
        NotificationUtil.cancelAll(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            // The presenter writes its own state into the same bundle that onCreate later passes
            // to onRestoreInstanceState.
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void setDomainClickable(boolean clickable) {
        if (domainBuilder == null) {
            return;
        }
        domainBuilder.setClickable(clickable);
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showCleansingBox(String tranId, String phoneNumber) {
        String message = getString(R.string.msg_cleansing_confirm_message);
        MessageBox.Builder builder = MessageBox.with(this)
                .setMessage(message)
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setOnDismissListener(which -> onSendAuthCodeDialogResult(which));
        builder.show();
    }

    @Override
    public void showErrorBox(int error, String... args) {
        MessageBox.Builder builder = null;
        String str;
        String message;
        // Each case either builds a box that is shown after the switch, or shows something itself
        // and returns at once.
        switch (error) {
            case -53: // 회원정보 없음
                MessageBox.Builder builder1 = MessageBox.with(this)
                        .setButtonType(BaseDialog.BTNType.OK)
                        .setMessage(getString(R.string.alert_no_id_comment))
                        .setOnDismissListener(which -> onJoinMemberDialogResult(which));
                builder = builder1;
                break;

            case -100104:
                builder = MessageBox.with(this)
                        .setMessage(getString(R.string.msg_already_joined))
                        .setButtonType(BaseDialog.BTNType.OKCANCEL)
                        .setPositiveButton(getString(R.string.label_find_id))
                        .setOnDismissListener(which -> onFindIdDialogResult(which));
                break;

            case -100012: // 가입되지 않은 qrcode
                // When args is null or empty, an empty string is used for the value inserted into
                // the message and highlighted in bold.
                str = (args == null || args.length <= 0) ? "" : args[0];
                message = String.format(getString(R.string.msg_not_found_email_by_qrcode), str);
                builder = MessageBox.with(this)
                        .setMessage(Utils.getHighlightText(this, message, str, R.color.color_text_type1, Typeface.BOLD))
                        .setButtonType(BaseDialog.BTNType.OKCANCEL)
                        .setPositiveButton(getString(R.string.label_find_join_info))
                        .setOnDismissListener(which -> onFindEmailDialogResult(which));
                break;

            case -100039:
                showMessageBox(getString(R.string.msg_empty_tran_id));
                return;

            case -100006:
                str = (args == null || args.length <= 0) ? "" : args[0];
                message = String.format(getString(R.string.msg_failed_auth), str);
                // The builder is kept in a local so the cancel listener can dismiss this same box;
                // button clicks go through onAlreadyJoinedDialogResult.
                MessageBox.Builder messageBuilder = MessageBox.with(this);
                builder = messageBuilder
                        .setMessage(Utils.getHighlightText(this, message, str, R.color.color_text_type1, Typeface.BOLD))
                        .setButtonType(BaseDialog.BTNType.OKCANCEL)
                        .setPositiveButton(getString(R.string.label_find_id))
                        .setNagativeButton(getString(R.string.label_reinput))
                        .setOnCancelListener(() -> {
                            messageBuilder.dismiss();
                        })
                        .setOnClickListener(which -> onAlreadyJoinedDialogResult(which));
                break;

            case -100005:
                showNeedThinkCallBox();
                return;

            case -100003:
                showMessageBox(getString(R.string.msg_empty_phonenumber));
                return;

            case -100002:
                showMessageBox(getString(R.string.msg_email_not_form));
                return;

            case -100001:
                showMessageBox(getString(R.string.msg_empty_input_email));
                return;

            case -31:
                // Reads the first two args as the transaction id and phone number.
                showCleansingBox(args[0], args[1]);
                return;

            case -1:
                showMessageBox(getString(R.string.msg_network_disconnected));
                return;

            default:
                // Codes not listed fall through to a toast, and builder stays null, so nothing
                // more is shown after the switch.
                showErrorToast(error);
                break;
        }
        if (builder != null) {
            builder.show();
        }
    }

    @Override
    public void showErrorToast(int error) {
        int stringId;
        String message;
        switch (error) {
            // In showErrorBox, -100006 opens a dialog and never reaches this toast; this branch
            // runs only when showErrorToast is called directly.
            case -100006:
                stringId = R.string.msg_unregistered_email;
                message = getString(stringId);
                break;

            case -100007: // 메일발송 실패
                stringId = R.string.msg_failed_to_send_auth_code;
                message = getString(stringId);
                break;

            default:
                // Every other code is looked up through getThinkCallErrorMessage; an empty message
                // means no toast is shown.
                message = getThinkCallErrorMessage(error);
                break;
        }
        if (Utils.isEmpty(message)) {
            return;
        }
        showToast(message);
    }

    @Override
    public void showFindIdMenuListBox() {
        // The order of these two items fixes the positions that onFindIdMenuItemClick sends to
        // clickFineEmailMenu: 0 for join info and 1 for the QR option.
        List<LBItem> list = new ArrayList<>();
        list.add(new LBItem(getString(R.string.label_find_join_info)));
        list.add(new LBItem(getString(R.string.label_find_apt_or_group_qr)));
        ListBox.Builder builder = ListBox.with(this, list)
                .setTitle(getString(R.string.choice_works))
                .setOnItemClickListener((pos, tag) -> onFindIdMenuItemClick(pos, tag));
        builder.show();
    }

    @Override
    public void showGoogleApiAvailabilityErrorBox(int statusCode, int error) {
        try {
            // Only errors that the user can resolve get the Google Play services dialog. Otherwise
            // the thrown exception is caught right away, so the user sees nothing and only a stack
            // trace is printed.
            if (GoogleApiAvailability.getInstance().isUserResolvableError(statusCode)) {
                Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, statusCode, error);
                dialog.show();
            } else {
                throw new Exception("FCM: This device is not supported.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showNeedThinkCallBox() {
        MessageBox.Builder builder = MessageBox.with(this)
                .setTitle(getString(R.string.label_cleansing_confirm_title))
                .setMessage(getString(R.string.msg_continuation_thinkcall_0))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setNagativeButton(getString(R.string.label_cancel))
                .setOnDismissListener(which -> onThinkCallDialogResult(which));
        builder.show();
    }

    @Override
    public void startCleansingActivity(String target, String number, String tranId, String authNumber) {
        Intent intent = new Intent(this, CleansingActivity.class);
        intent.putExtra("target", target);
        intent.putExtra("phone_number", number);
        intent.putExtra("tran_id", tranId);
        intent.putExtra("auth_code", authNumber);
        // With CLEAR_TOP and SINGLE_TOP, an existing CleansingActivity in the task is brought
        // forward with the activities above it removed, and it receives the new intent instead of
        // a second instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_CLEANSING_RESULT);
    }

    @Override
    public void startCodeInputActivity() {
        Intent intent = new Intent(this, CodeInputActivity.class);
        intent.putExtra("title", getString(R.string.label_find_id_with_qr_code));
        intent.putExtra("mode", 1);
        startActivityForResult(intent, REQ_CODE_QRCODE_INPUT_RESULT);
    }

    @Override
    public void startFindEmailActivity() {
        Intent intent = new Intent(this, FindEmailActivity.class);
        startActivityForResult(intent, REQ_CODE_FINDEMAIL_RESULT);
    }

    @Override
    public void startJoinMemberActivity(String email, String number, String regionCode, String tranId) {
        Intent intent = new Intent(this, JoinMemberActivity.class);
        intent.putExtra("can_go_back", true);
        // Only non-empty values are added, so JoinMemberActivity sees missing keys rather than
        // empty strings; can_go_back is always true.
        if (!Utils.isEmpty(email)) {
            intent.putExtra("email", email);
        }
        if (!Utils.isEmpty(number)) {
            intent.putExtra("phone_number", number);
        }
        if (!Utils.isEmpty(regionCode)) {
            intent.putExtra("region_code", regionCode);
        }
        if (!Utils.isEmpty(tranId)) {
            intent.putExtra("tran_id", tranId);
        }
        startActivityForResult(intent, REQ_CODE_JOINMEMBER_RESULT);
    }

    @Override
    public void startMainActivity(String currentTag) {
        // The tab tag is stored in preferences before MainActivity starts, since the intent itself
        // carries no extras.
        PreferenceUtil.getInstance().setMainCurrentPositionTag(currentTag);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity, so Back from the main screen does not return here.
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void startProgress() {
        if (presenter == null) {
            return;
        }
        // The presenter keeps the id returned by showProgress; stopProgress resets it to -1.
        presenter.setProgressId(showProgress());
    }

    @Override
    public void startQRCodeScanActivity() {
        startQRCodeScanActivity(getString(R.string.label_find_id_with_qr_code), getString(R.string.msg_find_id_with_qr_code_desc), false);
    }

    @Override
    public void startThinkCallPopupActivity(String tranId, boolean finish, int requestCode) {
        thinkcallRequest(tranId, finish, requestCode);
    }

    @Override
    public void stopProgress(int requestCode) {
        stopProgress(requestCode, null);
    }

    @Override
    public void stopProgress(int requestCode, Callbacks.Callback0 callback) {
        if (presenter != null) {
            // The id is reset to -1 before the progress is hidden, even when the presenter then
            // ignores the callback.
            presenter.setProgressId(-1);
        }
        hideProgress(requestCode, callback);
    }

    @Override
    public void updateAuthButton(boolean completed) {
        if (authStateView == null) {
            return;
        }
        // Once auth is complete the button shows the complete label, is marked selected and is
        // disabled, so a second request cannot be started; otherwise it shows the request label
        // and is clickable.
        authStateView.setText(getString((completed) ? R.string.label_complete_auth : R.string.label_request_auth));
        authStateView.setSelected(completed);
        authStateView.setClickable(!completed);
        authStateView.setEnabled(!completed);
    }

    @Override
    public void updateDomain(String domain, boolean domainEditable) {
        if (domainBuilder == null) {
            return;
        }
        domainBuilder.setText(domain);
        // domainEditable sets only the text field's clickable state; the domain spinner is left as
        // it is.
        domainBuilder.setClickable(domainEditable);
    }

    @Override
    public void updateEmail(String email, String domain, boolean domainEditable) {
        if (emailBuilder != null) {
            emailBuilder.setText(email);
        }
        updateDomain(domain, domainEditable);
    }

    @Override
    public void updatePhoneNumber(String number, String regionCode, boolean numberInputMode) {
        if (getCountryCodeAdapter() != null) {
            // As in initUi, a region that is not found keeps the current selection, while
            // numberInputMode still sets whether both the spinner and the phone field can be
            // clicked.
            final int countryCodePos = getCountryCodeAdapter().findPos(regionCode);
            countryCodeSpinner.post(() -> applyPhoneSelection(countryCodePos, numberInputMode));
        }
        if (phoneNumberBuilder != null) {
            phoneNumberBuilder.setText(number);
            phoneNumberBuilder.setClickable(numberInputMode);
        }
    }
}
