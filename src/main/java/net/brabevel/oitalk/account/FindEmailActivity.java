/*
 * Screen for finding an account email from a name and a phone number, checked through a ThinkCall
 * request. Name, phone and region changes go to the presenter. The presenter fills the form
 * through initUi, starts the check through startThinkCallPopupActivity and, once emails are found,
 * opens the result screen through startFindEmailResultActivity. The check's result comes back in
 * onActivityResult and goes to presenter.onThinkCallCompleted. The scroll view is moved on every
 * layout change so the focused field stays above the keypad area, and a scroll gesture closes the
 * soft keyboard.
 */
package net.brabevel.oitalk.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.data.FindEmailModel;
import net.brabevel.oitalk.account.presenter.FindEmailContract;
import net.brabevel.oitalk.account.presenter.FindEmailPresenter;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.CountryCodeSpinnerAdapter;
import net.brabevel.oitalk.api.model.Email;
import net.brabevel.oitalk.customview.CustomEditText;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.keyboard.SoftKeyboard;

public class FindEmailActivity extends BasePermissionActivityV2 implements FindEmailContract.View {
    private FindEmailContract.Presenter presenter = null;
    private NestedScrollView scrollView = null;
    private GestureDetectorCompat gestureDetector = null;

    // input fields
    private EditTextView.Builder nameField = null;
    private EditTextView.Builder phoneField = null;
    private AppCompatSpinner regionSpinner = null;

    /**
     * Name is checked first, so if both report focus the name field wins; null means neither field
     * has focus.
     */
    private View getFocusedView(){
        if(nameField != null && nameField.isFocused()){
            return nameField.getView();
        }
        else if(phoneField != null && phoneField.isFocused()){
            return phoneField.getView();
        }
        return null;
    }

    /**
     * Returns a scroll offset that brings the focused view above the keypad area, or -1 when no
     * scroll is needed.
     */
    private int computeScrollTargetY(@NonNull View focusedView, int scrollY){
        PreferenceUtil prefUtil = PreferenceUtil.getInstance();

        // The visible top area is the display height minus the stored keypad height, which
        // defaults to 0 when none is stored.
        int allowedTop = DisplayUtil.getDisplayHeight(this)
                - prefUtil.getKeyPadHeight(0);
        int globalY = computeDistanceToView(focusedView);
        // Example: display 2000 and keypad 800 give allowedTop 1200; with globalY 1500 and scrollY
        // 100 the result is |1200 - 1600| = 400. If globalY is 1100, the view is already visible
        // and -1 is returned.
        if(allowedTop < globalY){
            return(Math.abs(allowedTop - (scrollY + globalY)));
        }
        return(-1);
    }

    private void focusNameField(){
        // Called through post from initUi, so focus is requested after the view has been laid out.
        nameField.requestFocus();
    }

    private void selectRegion(String regionCode, boolean enableChange){
        // findPos returns -1 for an unknown code, and the current selection is then kept; the
        // enable and click flags below are applied either way.
        int pos = getRegionAdapter().findPos(regionCode);
        if(pos > -1){
            regionSpinner.setSelection(pos);
        }
        regionSpinner.setEnabled(enableChange);
        regionSpinner.setClickable(enableChange);
        getRegionAdapter().setClickable(enableChange);
    }

    /**
     * Runs on every layout change of the scroll view, including the resize when the keyboard
     * opens, and does nothing when no field has focus.
     */
    private void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        View focused = getFocusedView();
        if(focused == null) return;
        int scrollY = scrollView != null ? scrollView.getScrollY() : 0;
        int y = computeScrollTargetY(focused, scrollY);
        if(y > -1){
            scrollView.scrollTo(0, y);
        }
    }

    private boolean onScrollTouch(View view, MotionEvent motionEvent) {
        // The touch is consumed only if the gesture detector reports handling it; otherwise the
        // scroll view processes it as usual.
        return(gestureDetector.onTouchEvent(motionEvent));
    }

    private void onNameChanged(String name){
        if(presenter == null) return;
        presenter.onNameTextChanged(name);
    }

    private void onPhoneChanged(String phoneNumber){
        if(presenter == null) return;
        presenter.onPhoneNumberTextChanged(phoneNumber);
    }

    private void initView(){
        scrollView = findViewById(R.id.scroll_view);
        scrollView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));

        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Any scroll gesture closes the keyboard of the focused field, then returns the
                // default result, which is false for SimpleOnGestureListener.
                SoftKeyboard.close(getFocusedEditText());
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        scrollView.setOnTouchListener((v, ev) -> onScrollTouch(v, ev));

        // name field
        nameField = ((EditTextView.Builder) EditTextView.with(this).setView(findViewById(R.id.et_name)).setHint(getString(R.string.msg_input_name)).setClearButtonActived(true).setInputType(InputType.TYPE_CLASS_TEXT).setOnEditTextViewListener(s -> onNameChanged(s))).build();

        // phone field
        View phoneLayout = findViewById(R.id.phone_number_view);
        // Centred phone keypad field, capped at 50 characters, with each edit sent to
        // onPhoneChanged.
        phoneField = ((EditTextView.Builder) ((EditTextView.Builder) EditTextView.with(this).setView(findViewById(R.id.et_phone)).setHint(getString(R.string.label_phone_number_hint)).setGravity(Gravity.CENTER).setClearButtonActived(false).setInputType(InputType.TYPE_CLASS_PHONE)).setMaxLength(50)).setOnEditTextViewListener(s -> onPhoneChanged(s)).build();

        // region spinner
        regionSpinner = phoneLayout.findViewById(R.id.spinner);
        // Created with no items; initUi supplies the region list through setItems.
        regionSpinner.setAdapter(new CountryCodeSpinnerAdapter(this, R.layout.base_spinner_dropdown_item, R.layout.spinner_chevron_dropdown_item, null));
        // The activity is the click listener, and onClick sends btn_ars to the presenter.
        findViewById(R.id.btn_ars).setOnClickListener(this);

        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int regionPos, long l) {
                String regionCode = null;
                // The region code is looked up and reported only when both the adapter and the
                // presenter exist.
                if(getRegionAdapter() != null && presenter != null){
                    regionCode = getRegionAdapter().getRegionCode(regionPos);
                    presenter.onRegionCodeChanged(regionCode);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Nullable
    private CountryCodeSpinnerAdapter getRegionAdapter(){
        return regionSpinner != null ? (CountryCodeSpinnerAdapter)regionSpinner.getAdapter(): null;
    }

    @Nullable
    private CustomEditText getFocusedEditText(){
        if(nameField != null && nameField.isFocused()){
            return nameField.getEditText();
        }
        if(phoneField != null && phoneField.isFocused()){
            return phoneField.getEditText();
        }
        return null;
    }

    @Override
    public void initUi(String name, String phoneNumber, String regionCode, List<String> regions, boolean isEnableChangeRegion) {
        if(nameField != null){
            nameField.setText(name);
            // Focus is posted so it runs after the current layout pass.
            nameField.getView().post(this::focusNameField);
        }

        if(getRegionAdapter() != null){
            getRegionAdapter().setItems(regions, true);
            // The selection is posted so it runs after the spinner has taken in the new items set
            // just above.
            regionSpinner.post(() -> selectRegion(regionCode, isEnableChangeRegion));
        }

        if(phoneField != null){
            phoneField.setText(phoneNumber);
            // The phone field is clickable only when the region may be changed, using the same
            // flag as the spinner.
            phoneField.setClickable(isEnableChangeRegion);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch(requestCode){
            case REQ_CODE_THINKCALL_RESULT:
                // The presenter is told whenever data is returned, whatever resultCode is; other
                // request codes go to the base class.
                if(data != null && presenter != null) presenter.onThinkCallCompleted(data);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
            case R.id.btn_ars:
                if(presenter != null) presenter.clickThinkCallRequest();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.FindEmailTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_forget_email);
        initView();
        setSoftKeyboardDetact(getWindow().getDecorView());

        setPresenter(new FindEmailPresenter(this, new FindEmailModel(this)));
        // The presenter starts from the intent on every creation, including recreation, because no
        // saved state is passed to it here.
        presenter.onStart(getIntent());
    }

    @Override
    protected void onDestroy() {
        if(presenter != null) presenter.onDestroy();
        presenter = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if(nameField != null) nameField.removeTextChangedListener();
        if(phoneField != null) phoneField.removeTextChangedListener();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(R.string.find_forget_id), "");
        // Paired with the removals in onPause.
        if(nameField != null) nameField.addTextChangedListener();
        if(phoneField != null) phoneField.addTextChangedListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void setPresenter(FindEmailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showErrorBox(int errorCode, String... args) {
        // Each listed code maps to its own string; anything else asks for a ThinkCall message, and
        // the box appears only if the message is not empty.
        String message = "";
        switch(errorCode){
            case -1:
                message = getString(R.string.msg_network_disconnected);
                break;

            case -100010:
                message = getString(R.string.msg_empty_name);
                break;

            case -100003:
                message = getString(R.string.msg_empty_phonenumber);
                break;

            case -100012:
                message = getString(R.string.msg_not_found_matching_member);
                break;

            case -100004:
                // This code shows a toast instead, leaving message empty so no box follows.
                showErrorToast(errorCode);
                break;

            default:
                message = getThinkCallErrorMessage(errorCode);
                break;
        }

        if(!Utils.isEmpty(message)){
            showMessageBox(message);
        }
    }

    @Override
    public void showErrorToast(int errorCode) {
        String message = getThinkCallErrorMessage(errorCode);
        if(!Utils.isEmpty(message)){
            showToast(message);
        }
    }

    @Override
    public void startFindEmailResultActivity(List<Email> emails, String thinkcallTid) {
        Intent intent = new Intent(this, FindEmailResultActivity.class);
        if(emails != null){
            // The list must be an ArrayList of Parcelable items for this cast to succeed; with a
            // null list, no "emails" extra is added.
            intent.putParcelableArrayListExtra("emails", (ArrayList<? extends Parcelable>)emails);
        }
        intent.putExtra("tran_id", thinkcallTid);
        // FORWARD_RESULT passes the result screen's result straight to whoever started this
        // activity, which is why this screen can finish right away.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    @Override
    public void startProgress() {
        if(presenter == null) return;
        presenter.setProgressId(showProgress());
    }

    @Override
    public void startThinkCallPopupActivity(String phoneNumber, String thinkcallCode, boolean headerVisibleMode) {
        thinkcallRequest(phoneNumber, thinkcallCode, headerVisibleMode);
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 cb) {
        if(presenter != null){
            // Here the stored id is reset before the dialog is hidden.
            presenter.setProgressId(-1);
        }
        hideProgress(progressId, cb);
    }
}
