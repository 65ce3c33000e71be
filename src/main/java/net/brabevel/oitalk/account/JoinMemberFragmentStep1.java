/*
 * Runs the first sign-up step as an Android fragment: it collects a name, a phone number with a
 * country code, a profile image and agreement to the terms, and passes each edit, check change and
 * button click to a JoinMemberContract.Presenter. The presenter is set before the view is built,
 * and initView reads it to fill the country list, pick the current country, preset the phone text,
 * set the auth button state and decide whether the phone fields can be edited. Each presenter call
 * is skipped when no presenter is set. A layout listener on the scroll view scrolls the focused
 * field into the area above the keypad, and any scroll gesture closes the keyboard. Text listeners
 * are removed in onPause and added again in onResume.
 */
package net.brabevel.oitalk.account;

import android.os.Bundle;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.presenter.JoinMemberContract;
import net.brabevel.oitalk.activity.base.adapter.CountryCodeSpinnerAdapter;
import net.brabevel.oitalk.customview.CustomEditText;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.dialog.box.CustomLinkMovementMethod;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.terms.data.TermsType;

public class JoinMemberFragmentStep1 extends BaseFragmentV2 {

    /**
     * Null until initView runs, so onCropImage and onDefaultImage return early before then.
     */
    private RoundedImageView profileImage;

    /**
     * Wrappers for the two input fields. onDestroyView sets them to null, so the focus helpers and
     * the pause and resume callbacks skip them afterwards.
     */
    private EditTextView.Builder nameBuilder;
    private EditTextView.Builder phoneBuilder;

    private AppCompatSpinner countrySpinner;

    private TextView authButton;

    private CheckBox agreeCheckBox;

    private NestedScrollView scrollView;

    /**
     * Created in initView before the touch listener that uses it is registered; onScrollTouch does
     * not check it for null.
     */
    private GestureDetectorCompat gestureDetector;

    /**
     * May stay null; every use below checks for null first.
     */
    private JoinMemberContract.Presenter presenter = null;

    /**
     * The name field is checked before the phone field. The result is null when neither field has
     * focus, and the layout handler then does nothing.
     */
    private View getFocusedView() {
        EditTextView.BaseEditTextViewBuilder builder = null;
        if (nameBuilder != null && nameBuilder.isFocused()){
            builder = nameBuilder;
        }else if (phoneBuilder != null && phoneBuilder.isFocused()){
            builder = phoneBuilder;
        }

        return builder != null ? builder.getView() : null;
    }

    private CountryCodeSpinnerAdapter getCountryCodeAdapter() {
        // Null before initView; after that it casts the adapter that initView installed.
        return countrySpinner != null ? ((CountryCodeSpinnerAdapter)countrySpinner.getAdapter()) : null;
    }

    private CustomEditText getFocusedEditText() {
        EditTextView.BaseEditTextViewBuilder builder = null;
        if (nameBuilder != null && nameBuilder.isFocused()){
            builder = nameBuilder;
        }else if (phoneBuilder != null && phoneBuilder.isFocused()){
            builder = phoneBuilder;
        }

        return builder != null ? builder.getEditText() : null;
    }

    /**
     * The visible height is the display height minus the stored keypad height, which is 0 when
     * none is stored. The method scrolls only when the field lies below that height. Example:
     * display 2000 and keypad 800 give 1200; with distance 1500 and scrollY 100 it returns |1200 -
     * 1600| = 400. Otherwise it returns -1, meaning no scroll.
     */
    private int computeScrollOffset(View view, int scrollY) {
        int screenHeight = DisplayUtil.getDisplayHeight(getContext());
        int keypadHeight = PreferenceUtil.getInstance().getKeyPadHeight(0);
        int viewHeight = screenHeight - keypadHeight;

        int distance = computeDistanceToView(view);
        if (viewHeight < distance) {
            return Math.abs(viewHeight - (scrollY + distance));
        }

        return -1;
    }

    /**
     * Runs on each layout change of the scroll view, such as a resize when the keyboard opens.
     * scrollTo sets an absolute position, not a delta.
     */
    private void onScrollLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        final View view = getFocusedView();

        if (view == null){
            return;
        }

        int startY = scrollView != null ? scrollView.getScrollY() : 0;

        int dy = computeScrollOffset(view, startY);
        if (dy > -1){
            scrollView.scrollTo(0, dy);
        }
    }

    private boolean onScrollTouch(View view, MotionEvent event) {
        // Returns the detector's result, so the touch is consumed only when the detector handles
        // it and the normal scrolling of the view still runs otherwise.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Sets the presenter before any view exists, so initView can read it when the fragment is
     * inflated.
     */
    public static BaseFragmentV2 newInstance(JoinMemberContract.Presenter presenter){
        JoinMemberFragmentStep1 fragment = new JoinMemberFragmentStep1();
        fragment.setPresenter(presenter);
        return fragment;
    }

    private void notifyNameChanged(String text) {
        if (presenter != null) presenter.onNameTextChanged(text);
    }

    private void notifyPhoneNumberChanged(String text) {
        if (presenter == null) return;
        presenter.onPhoneNumberTextChanged(text);
    }

    /**
     * termName2 is the text of the clicked link. Text equal to the service-terms label selects
     * T_SERVICE; any other link selects T_PRIVACY.
     */
    private void onTermsClicked(String termsName, String termName2) {
        if (presenter == null) return;
        TermsType termsType = termsName.equals(termName2) ? TermsType.T_SERVICE : TermsType.T_PRIVACY;
        presenter.clickTerms(termsType);
    }

    private void onAgreeCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (presenter == null) return;
        presenter.onCheckedChang(isChecked);
    }

    private static void requestEditFocus(EditText editText) {
        editText.requestFocus();
    }

    // When the expected IME action fires, move focus to nextField on the next frame.
    private static boolean onEditorAction(int expect, EditText nextField, EditText currentField, TextView view, int actionId, KeyEvent event) {
        // The action is consumed only when it matches and a next field exists; returning false
        // lets the IME's default handling run. Posting the focus change defers it until the
        // current event has finished.
        if (expect == actionId && nextField != null) {
            currentField.post(() -> requestEditFocus(nextField));
            return true;
        }
        return false;
    }

    private void bindEditorAction(EditText currentField, EditText nextField, int actionId) {
        // A missing field leaves no listener bound, and the call does nothing.
        if (currentField == null){
            return;
        }
        currentField.setOnEditorActionListener((v, id, event) -> onEditorAction(actionId, nextField, currentField, v, id, event));
    }

    @Override
    public View initView(View view) {
        scrollView = view.findViewById(R.id.scroll_view);
        // Keeps the focused field visible when the keyboard changes the layout height.
        scrollView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onScrollLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Any scroll drag hides the keyboard of whichever field has focus, if one does.
                SoftKeyboard.close(getFocusedEditText());
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        scrollView.setOnTouchListener((v, event) -> onScrollTouch(v, event));

        FrameLayout tmp = view.findViewById(R.id.btn_profile);
        tmp.setOnClickListener(this);

        profileImage = view.findViewById(R.id.iv_profile);

        nameBuilder = EditTextView.with(getContext())
                .setView(view.findViewById(R.id.et_name))
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setHint(getString(R.string.label_name))
                .setSymbol(R.drawable.icon_input_profile_default)
                .setOnEditTextViewListener(text -> notifyNameChanged(text))
                .build();

        View phoneView = view.findViewById(R.id.phone_number_view);
        // The phone field has no clear button, and its input is limited to 50 characters.
        phoneBuilder = EditTextView.with(getContext())
                .setView(phoneView.findViewById(R.id.et_phone))
                .setHint(getString(R.string.label_phone_number_hint))
                .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                .setClearButtonActived(false)
                .setInputType(InputType.TYPE_CLASS_PHONE)
                .setMaxLength(50)
                .setOnEditTextViewListener(text -> notifyPhoneNumberChanged(text))
                .build();

                countrySpinner = phoneView.findViewById(R.id.spinner);
        // The adapter starts without items; the country list is set further down, once the
        // presenter is known.
        countrySpinner.setAdapter(new CountryCodeSpinnerAdapter(getParentActivity()
                , R.layout.base_spinner_dropdown_item
                , R.layout.spinner_chevron_dropdown_item
                , null));

        authButton = phoneView.findViewById(R.id.btn_auth_state);
        authButton.setOnClickListener(this);
        authButton.setVisibility(View.VISIBLE);

        agreeCheckBox = view.findViewById(R.id.checkbox);
        view.findViewById(R.id.btn_next).setOnClickListener(this);

        TextView tvTerms = view.findViewById(R.id.tv_terms_agree);
        String termsName = getString(R.string.label_service_terms);

        // When DeviceUtil.isLanJa returns true, the second terms label is the empty string, and
        // the second format argument and link target are empty.
        String termsName2 = DeviceUtil.isLanJa(getParentActivity())
                ? ""
                : getString(R.string.label_privacy_terms);

        String msgTerms = getString(R.string.msg_terms_agree);

        // Both labels are passed as link targets within the formatted message, and the text of the
        // clicked one is handed to onTermsClicked.
        CharSequence spannable = Utils.getUnderlineSpan(String.format(msgTerms, termsName, termsName2)
                , ContextCompat.getColor(getLifecycleActivity(), R.color.color_text_type88)
                , txt -> onTermsClicked(termsName, txt)
                , new String[]{termsName, termsName2});
        tvTerms.setText(spannable);
        tvTerms.setMovementMethod(new CustomLinkMovementMethod(null));

        // Phone editing counts as available when no presenter is set.
        boolean enablePhoneNumber = presenter == null || presenter.isPhoneNumberEditingAvailable();
        if (getCountryCodeAdapter() != null) {

            getCountryCodeAdapter().setItems((presenter != null
                    ? presenter.getDisplayCountries()
                    : null), true);

            // Without a presenter the lookup uses an empty name. A result of -1 leaves the
            // spinner's default selection in place.
            int selectPos = getCountryCodeAdapter().findPos(presenter != null ? presenter.getCountryName() : "");
            if (selectPos > -1) {
                countrySpinner.setSelection(selectPos);
            }

            countrySpinner.setEnabled(enablePhoneNumber);
            countrySpinner.setClickable(enablePhoneNumber);
            getCountryCodeAdapter().setClickable(enablePhoneNumber);
        }

        phoneBuilder.setText(presenter != null ? presenter.formattedNationalPhoneNumber() : "");
        phoneBuilder.setClickable(enablePhoneNumber);

        updateAuthButton(presenter != null && presenter.isThinkCallCompleted());
        // The listener is attached before setChecked(true). If the box starts unchecked, the
        // change is therefore reported to the presenter as agreed.
        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreeCheckedChanged(buttonView, isChecked));
        agreeCheckBox.setChecked(true);


        // When the phone field is editable, Next on the name field moves focus to the phone field
        // and the phone field shows Done. Otherwise the name field is the last editable field and
        // shows Done.
        if (enablePhoneNumber) {
            nameBuilder.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            phoneBuilder.setImeOptions(EditorInfo.IME_ACTION_DONE);
            bindEditorAction(nameBuilder.getEditText(), phoneBuilder.getEditText(), EditorInfo.IME_ACTION_NEXT);
        }else{
            nameBuilder.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        return view;
    }


    @Override
    public void onClick(View view) {

        // Focus is requested on the clicked view before dispatch, which can move it off an input
        // field.
        view.requestFocus();
        switch (view.getId()){
            case R.id.btn_next:
                if (presenter != null) presenter.clickNext();
                break;

            case R.id.btn_auth_state:
                // Passes the request code that is defined outside this class, with which the
                // presenter starts the auth request.
                if (presenter != null) presenter.clickThinkCallRequest(REQ_CODE_THINKCALL_RESULT);
                break;

            case R.id.btn_profile:
                if (presenter != null) presenter.clickProfile();
                break;

            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, then wired by initView
        // before it is returned.
        View view = inflater.inflate(R.layout.fragment_join_member_step1, container, false);
        initView(view);
        return view;
    }


    @Override
    public void onCropImage(String ownerId, String cropImagePath) {
        if (profileImage == null) return;
        // An empty crop path shows the default icon. Otherwise Glide loads the file as a bitmap
        // scaled with fitCenter.
        if (Utils.isEmpty(cropImagePath)) {
            profileImage.setImageResource(R.drawable.icon_profile_default);
            return;
        }
        Glide.with(this)
                .asBitmap()
                .load(cropImagePath)
                .fitCenter()
                .into(profileImage);
    }


    @Override
    public void onDefaultImage() {
        if (profileImage == null) return;
        profileImage.setImageResource(R.drawable.icon_profile_default);
    }

    @Override
    public void onDestroyView() {
        // Setting these to null makes later pause and resume calls skip the listener work instead
        // of touching destroyed views.
        nameBuilder = null;
        phoneBuilder = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // While paused, text changes do not reach the presenter; onResume adds the listeners
        // again.
        if (nameBuilder != null) nameBuilder.removeTextChangedListener();
        if (phoneBuilder != null) phoneBuilder.removeTextChangedListener();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (nameBuilder != null) nameBuilder.addTextChangedListener();
        if (phoneBuilder != null) phoneBuilder.addTextChangedListener();
    }

    public void setPresenter(JoinMemberContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * When completed, the button shows the completed label, is selected and can no longer be
     * clicked. Otherwise it shows the request label and stays enabled. Before initView the call
     * does nothing.
     */
    public void updateAuthButton(boolean isCompleted) {

        if (authButton == null) return;
        int textResId = isCompleted ? R.string.label_complete_auth : R.string.label_request_auth;

        authButton.setText(getString(textResId));
        authButton.setSelected(isCompleted);
        authButton.setClickable(!isCompleted);
        authButton.setEnabled(!isCompleted);
    }
}
