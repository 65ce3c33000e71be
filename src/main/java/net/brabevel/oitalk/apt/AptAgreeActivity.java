/*
 * Runs the join-and-agree screen as the passive view of an MVP pair. It shows a profile photo, a
 * nickname, optional department and extra ("etc") inputs, a terms checkbox and reject/agree
 * buttons. Every user action is forwarded to AptAgreeContract.Presenter, and the presenter drives
 * the screen back through initUi, the update* methods, the start*Activity launchers, showErrorBox
 * and setResult. onCreate builds the views before the presenter, then either starts it from the
 * launching intent or restores it from saved state. Text listeners are live only between onResume
 * and onPause, and child-screen results return to the presenter through onActivityResult.
 */
package net.brabevel.oitalk.apt;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.apt.model.AptAgreeModel;
import net.brabevel.oitalk.apt.presenter.AptAgreeContract;
import net.brabevel.oitalk.apt.presenter.AptAgreePresenter;
import net.brabevel.oitalk.customview.CustomEditText;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.CustomLinkMovementMethod;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.settings.dept.DepartmentSelectionActivity;
import net.brabevel.oitalk.settings.dept.DepartmentSelectionPopupActivity;
import net.brabevel.oitalk.settings.parking.ParkingRegistrationActivity;
import net.brabevel.oitalk.terms.TermsDetailViewActivity;
import net.brabevel.oitalk.terms.data.TermsType;

public class AptAgreeActivity extends BasePermissionActivityV2 implements AptAgreeContract.View {
    /**
     * Request codes tell onActivityResult which child screen answered; both department screens
     * share 1013, so the presenter handles either result the same way.
     */
    private static final int REQUEST_DEPARTMENT_SELECTION = 1013;
    private static final int REQUEST_PARKING_REGISTRATION = 1053;

    /**
     * Created in onCreate and set to null in onDestroy; each callback checks it for null, so
     * events that arrive after destruction are dropped.
     */
    private AptAgreeContract.Presenter presenter;

    private ConstraintLayout inputContainer;
    private NestedScrollView scrollView;
    private RoundedImageView profileImage;
    private TextView registerLaterView;

    private GestureDetectorCompat gestureDetector;
    private View iconView;

    private Group deptGroup;
    private Group etcGroup;
    private TextView deptLabel;
    private TextView etcLabel;
    private TextView deptSentence;
    /**
     * Wrappers around the name and etc edit texts; onDestroy sets them to null, which is why every
     * focus lookup checks them first.
     */
    private EditTextView.Builder nameInputBuilder;
    private EditTextView.Builder etcInputBuilder;

    private CheckBox agreeCheckBox;
    private TextView termsView;

    private TextView deptView;

    private Button rejectButton, agreeButton;

    /**
     * Name input is checked before etc input, so if both report focus the name view wins; null
     * when neither is focused.
     */
    private View getFocusedView() {
        if (nameInputBuilder != null && nameInputBuilder.isFocused()) return nameInputBuilder.getView();
        else if (etcInputBuilder != null && etcInputBuilder.isFocused()) return etcInputBuilder.getView();
        return null;
    }

    /**
     * Compares the screen distances of the scroll view and the focused input; the keyboard height
     * is read only for the trace log and does not affect the result.
     */
    private int computeScrollDistance(View childView, int scrollY) {
        int groupTop = computeDistanceToView(scrollView);
        int cursorScrollTop = computeDistanceToView(childView);
        int softKeyboardHeight = PreferenceUtil.getInstance().getKeyPadHeight(0);
        Debug.trace("++++++++++++ bottom = " + groupTop + ", "
                + computeDistanceToView(scrollView)
                + ", " + cursorScrollTop + ", " + scrollY + ", " + softKeyboardHeight);
        // Only an input lying below the scroll view's top gets a target: for example groupTop 200,
        // cursor 700 and scrollY 50 give |200 - 750| = 550, while a cursor at or above 200 yields
        // -1, meaning "don't scroll".
        return groupTop < cursorScrollTop ? Math.abs(groupTop - (scrollY + cursorScrollTop)) : -1;
    }

    /**
     * Text is the terms label followed by a sub label; only the terms label substring is
     * underlined and coloured, and tapping it routes to onTermsClick.
     */
    private SpannableString createTermsSpan(String viewUrl) {
        return Utils.getUnderlineSpan(getString(R.string.laber_3rd_agree_terms) + getString(R.string.label_chameleon_info_agree_sub),
                ContextCompat.getColor(this, R.color.color_text_type88),
                (url) -> onTermsClick(url),
                new String[]{getString(R.string.laber_3rd_agree_terms)});
    }

    /**
     * The tapped url is ignored; the presenter decides which terms page to open.
     */
    private void onTermsClick(String url) {
        if (this.presenter == null) return;
        this.presenter.clickTerms();
    }

    /**
     * A layout change that makes the scroll view's bottom smaller is treated as the soft keyboard
     * appearing; the view then scrolls so the focused input stays in sight.
     */
    private void onScrollLayoutChange(View view, int left, int top, int right, int bottom
    , int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if(bottom < oldBottom)
        {
            //keyboard up
            View focusedView = getFocusedView();
            if(focusedView == null) return;
            int cursorMoveDistance = computeScrollDistance(focusedView, scrollView != null ? scrollView.getScrollY() : 0);
            if(cursorMoveDistance > -1)
            {
                // scrollView cannot be null here, because this listener is registered on
                // scrollView itself.
                scrollView.scrollTo(0, cursorMoveDistance);
            }
        }
    }

    /**
     * The gesture callbacks keep their default return values, so in the usual case the detector
     * does not consume the touch and the scroll view still scrolls normally.
     */
    private boolean onScrollTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Text edits reach the presenter only while the listeners are attached, that is between
     * onResume and onPause.
     */
    private void onNameChanged(String name) {
        if (presenter != null)
            presenter.setName(name);
    }

    private void onEtcChanged(String etc) {
        if (presenter != null)
            presenter.setEtc0(etc);
    }

    private void onAgreeCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (presenter != null)
            presenter.setChecked(isChecked);
    }

    private static void onTermsLinkClick(String url) {
    }

    /**
     * value is the index that showSelectPhotoList stored in each LBItem, so the cast gives the row
     * of R.array.photo_list_type1: 0 opens the camera, 1 the gallery, 2 asks the presenter for the
     * account profile, and 3 deletes the image; higher indices do nothing.
     */
    private void onPhotoOptionSelected(int position, Object value) {
        int type = (int) value;
        switch (type) {
            case 0:
                doTakePhoto();
                break;
            case 1:
                doChooseFromGallery();
                break;
            case 2:
                if (presenter != null)
                    presenter.clickChangedAccountProfile();
                break;
            case 3:
                deleteImageFile();
                if (presenter == null) return;
                // Empty source and file paths tell the presenter the photo was removed.
                presenter.addPhoto("", "");
                break;
        }
    }

    /**
     * scrollView must be looked up first, because both the layout and touch listeners are attached
     * to it; the name and etc builders must exist before the gesture detector's callback uses
     * them.
     */
    private void initView() {
        scrollView = findViewById(R.id.scroll_view);
        scrollView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onScrollLayoutChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Any drag on the scroll area hides the keyboard for whichever input has focus;
                // the argument is null when no input has focus.
                SoftKeyboard.close(getFocusedEditText());
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        scrollView.setOnTouchListener((view, event) -> onScrollTouch(view, event));

        findViewById(R.id.btn_profile).setOnClickListener(this);
        profileImage = findViewById(R.id.iv_profile);
        iconView = findViewById(R.id.v_icon);
        registerLaterView = findViewById(R.id.btn_register_later);
        registerLaterView.setOnClickListener(this);
        inputContainer = findViewById(R.id.v_input_container);

        deptGroup = findViewById(R.id.v_group_dept);
        etcGroup = findViewById(R.id.v_group_etc);

        deptLabel = findViewById(R.id.tv_label);
        etcLabel = findViewById(R.id.tv_label1);

        deptView = findViewById(R.id.tv_dept);
        deptView.setOnClickListener(this);

        deptSentence = findViewById(R.id.tv_dept_sentence);

        nameInputBuilder = EditTextView.with(this)
                .setView(findViewById(R.id.et_name))
                .setHint(getString(R.string.msg_nickname_enter))
                .setClearButtonActived(true)
                .setOnEditTextViewListener((text) -> onNameChanged(text))
                .build();
        etcInputBuilder = EditTextView.with(this)
                .setView(findViewById(R.id.et_etc))
                .setHint(getString(R.string.label_hint_etc0))
                .setClearButtonActived(true)
                .setOnEditTextViewListener((text) -> onEtcChanged(text))
                .build();

        agreeCheckBox = findViewById(R.id.checkbox);
        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreeCheckedChanged(buttonView, isChecked));

        termsView = findViewById(R.id.tv_terms);
        // The url argument is unused by createTermsSpan, so an empty string is passed.
        termsView.setText(createTermsSpan(""));
        termsView.setMovementMethod(new CustomLinkMovementMethod((url) -> onTermsLinkClick(url)));

        rejectButton = findViewById(R.id.btn_reject);
        rejectButton.setOnClickListener(this);

        agreeButton = findViewById(R.id.btn_agree);
        agreeButton.setOnClickListener(this);
    }

    /**
     * An empty url clears the image instead of loading; otherwise Glide decodes the image as a
     * bitmap and fits it inside the view. Calls made before initView are ignored.
     */
    private void loadProfileImage(String url) {
        if (profileImage == null) return;
        if (Utils.isEmpty(url)) {
            profileImage.setImageBitmap(null);
            return;
        }

        Glide.with(this)
                .asBitmap()
                .load(url)
                .fitCenter()
                .into(profileImage);

    }

    private CustomEditText getFocusedEditText() {
        if (nameInputBuilder != null && nameInputBuilder.isFocused()) return nameInputBuilder.getEditText();
        else if (etcInputBuilder != null && etcInputBuilder.isFocused()) return etcInputBuilder.getEditText();
        return null;
    }

    /**
     * Called by the presenter to fill the whole screen at once. isGroup chooses the icon, the
     * "register later" text and the department wording. For example, with isGroup true and an
     * empty deptTitle, the label becomes the department string plus " " plus the selection string.
     * With isGroup false, the label instead gets the required-select message appended.
     */
    @Override
    public void initUi(
            @Nullable String groupName
            , @Nullable String deptName
            , @Nullable String etcValue
            , @Nullable String deptTitle
            , @Nullable String etcTitle
            , @Nullable String profileUrl
            , @Nullable String nicknameValue
            , boolean isVisibleDepartmentSelectionView
            , boolean isVisibleEtcView
            , boolean isEssentialName
            , boolean isEssentialDepartment
            , boolean isGroup
            , boolean isVisibleRegisterLaterView
    ) {
        if (iconView != null) {
            iconView.setBackgroundResource(isGroup ? R.drawable.icon_logo_group_nor : R.drawable.icon_house);
        }
        setHeadlines(getString(R.string.msg_welcome_1), groupName);
        if (registerLaterView != null) {
            registerLaterView.setText(isGroup ? R.string.msg_your_not_group_click_here : R.string.msg_your_not_apartment_click_here);
            registerLaterView.setVisibility(isVisibleRegisterLaterView ? View.VISIBLE : View.GONE);
        }

        StringBuilder builder = new StringBuilder();
        if (deptGroup != null) {
            deptGroup.setVisibility(isVisibleDepartmentSelectionView ? View.VISIBLE : View.GONE);
            // The explanatory sentence shows only for groups that also show department selection;
            // it is hidden for every other combination.
            if(!isGroup) deptSentence.setVisibility(View.GONE);
            else deptSentence.setVisibility(isVisibleDepartmentSelectionView ? View.VISIBLE : View.GONE);
        }
        if (isVisibleDepartmentSelectionView) {
            String title = Utils.isEmpty(deptTitle) ? getString(R.string.label_department) : deptTitle;
            builder.append(title);
            builder.append(isGroup ? " " + getString(R.string.label_selection) : getString(R.string.err_msg_empty_essential_select));
            deptLabel.setText(builder.toString());

            // The builder is reused, so it is emptied before the hint is built; the hint always
            // uses the "title selection" form, whatever isGroup is.
            builder.setLength(0);
            builder.append(title);
            builder.append(" ");
            builder.append(getString(R.string.label_selection));
            deptView.setHint(builder.toString());
            deptView.setText(deptName);

            if(deptSentence != null) {
                deptSentence.setText(isGroup ? getString(R.string.msg_request_join_sentence) : "");
            }
        } else {
            if(deptSentence != null) deptSentence.setText("");
        }

        if (etcGroup != null) etcGroup.setVisibility(isVisibleEtcView ? View.VISIBLE : View.GONE);
        if (isVisibleEtcView) {
            builder.setLength(0);
            String etcTitle2 = Utils.isEmpty(etcTitle) ? getString(R.string.label_etc0) : etcTitle;
            // The etc label always carries the required-input suffix, for example "<etc
            // label><required input message>" when etcTitle is empty.
            etcLabel.setText(builder.append(etcTitle2).append(getString(R.string.err_msg_empty_essential_input)).toString());
            if (etcInputBuilder != null) etcInputBuilder.setText(etcValue, true);
        }

        if (nameInputBuilder != null) nameInputBuilder.setText(nicknameValue, true);
        loadProfileImage(profileUrl);
        // The checkbox state comes from isEssentialDepartment; setting it fires
        // onAgreeCheckedChanged, so the presenter receives the same value back through setChecked.
        if (agreeCheckBox != null) agreeCheckBox.setChecked(isEssentialDepartment);
    }

    /**
     * Only RESULT_OK with non-null data reaches the presenter; cancelled results from the two
     * known codes are dropped. Any other request code goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case REQUEST_DEPARTMENT_SELECTION:
                if (resultCode == RESULT_OK && data != null)
                    if (presenter != null) presenter.setDepartmentSelectionResult(data);
                break;
            case REQUEST_PARKING_REGISTRATION:
                if (resultCode == RESULT_OK && data != null)
                    if (presenter != null) presenter.setParkingRegistrationResult(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * The keyboard is closed before any action. "Register later" behaves like the back key, and
     * ids not handled here go to the superclass's onClick.
     */
    @Override
    public void onClick(View v) {
        SoftKeyboard.close(v);
        switch (v.getId()) {
            case R.id.btn_profile:
                showSelectPhotoList();
                break;
            case R.id.btn_reject:
                if (this.presenter == null) return;
                this.presenter.clickReject();
                break;
            case R.id.btn_agree:
                if (this.presenter == null) return;
                this.presenter.clickAgree();
                break;
            case R.id.tv_dept:
                if (this.presenter == null) return;
                this.presenter.clickDeptSelection();
                break;
            case R.id.btn_register_later:
                onBackPressed();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // layout uses it.
        setTheme(R.style.DepartmentOrEtcSelectionTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apt_agree);

        initView();

        setSoftKeyboardDetact(getWindow().getDecorView());

        // The presenter is created after initView, so view fields are ready before the presenter
        // calls back into the screen.
        setPresenter(new AptAgreePresenter(this, new AptAgreeModel(this)));

        // A null bundle means a fresh launch, so the presenter reads the intent; otherwise it
        // restores what onSaveInstanceState wrote.
        if (savedInstanceState == null) presenter.onStart(getIntent());
        else presenter.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Receives both the original and the cropped file path and hands them to the presenter as the
     * new photo.
     */
    @Override
    public void onCropImage(String sourcePath, String filePath) {
        if (this.presenter == null) return;
        this.presenter.addPhoto(sourcePath, filePath);
    }

    /**
     * The builders and the presenter are cleared before super.onDestroy, so later callbacks find
     * null and return early.
     */
    @Override
    protected void onDestroy() {
        etcInputBuilder = null;
        nameInputBuilder = null;
        if (presenter != null) presenter.onDestroy();
        presenter = null;
        super.onDestroy();
    }

    /**
     * onActivityResult runs while the activity is paused, so detaching here stops updateEtc's
     * setText from echoing back into presenter.setEtc0.
     */
    @Override
    protected void onPause() {
        if (etcInputBuilder != null) etcInputBuilder.removeTextChangedListener();
        if (nameInputBuilder != null) nameInputBuilder.removeTextChangedListener();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (etcInputBuilder != null) etcInputBuilder.addTextChangedListener();
        if (nameInputBuilder != null) nameInputBuilder.addTextChangedListener();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) presenter.onSaveInstanceState(outState);
    }

    @Override
    public void setPresenter(AptAgreeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Always finishes with RESULT_OK; the agree and reject flags tell the caller the outcome.
     * group_id is added only when non-null, and seq_no/callback_name only when the sequence number
     * is positive, so 0 or a negative value leaves both out.
     */
    @Override
    public void setResult(int chameleonSeqNo, String chameleonName, String group, boolean isAgreed, boolean isRejected) {
        Intent data = new Intent();
        data.putExtra("agree", isAgreed);
        data.putExtra("reject", isRejected);
        if (group != null) data.putExtra("group_id", group);
        if (chameleonSeqNo > 0) {
            data.putExtra("seq_no", chameleonSeqNo);
            data.putExtra("callback_name", chameleonName);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Maps presenter error codes to a message box. extras are positional: [0] department title for
     * -100020, [1] etc title for -100024, and [2] group name for -71. The caller must pass at
     * least that many items, or the array access throws. Unlisted codes fall back to the generic
     * join-failed message.
     */
    @Override
    public void showErrorBox(int errorCode, String... extras) {
        String message = "";
        StringBuilder builder = new StringBuilder();
        switch (errorCode) {
            case -4601:
                message = getString(R.string.msg_err_not_enough_count_of_pkp_sub);
                break;
            case -45:
                message = getString(R.string.err_msg_group_not_enough_user_count);
                break;
            case -100076:
                message = getString(R.string.alert_3rd_terms_not_checked);
                break;
            case -100020:
                message = builder.append(Utils.isEmpty(extras[0]) ? getString(R.string.label_department) : extras[0]).append(getString(R.string.err_msg_empty_essential_select)).toString();
                break;
            case -100024:
                message = builder.append(Utils.isEmpty(extras[1]) ? getString(R.string.label_etc0) : extras[1]).append(getString(R.string.err_msg_empty_essential_input)).toString();
                break;
            case -100071:
                message = getString(R.string.msg_empty_departmentsub);
                break;
            case -71:
                String groupName = !Utils.isEmpty(extras[2]) ? extras[2] : getString(R.string.label_group);
                // The group name fills both placeholders of the blacklist message, falling back to
                // the generic group label when extras[2] is empty.
                message = String.format(getString(R.string.msg_is_blacklist), groupName, groupName);
                break;
            default:
                message = getString(R.string.err_msg_group_join_failed);
                break;
        }
        if (Utils.isEmpty(message)) return;
        showMessageBox(message);
    }

    @Override
    public void showErrorToast(int errorCode) {
    }

    /**
     * Each row's value is its own index, which onPhotoOptionSelected turns back into an action;
     * the list has no selection state and simply reports the tapped row.
     */
    public void showSelectPhotoList() {
        String[] types = getResources().getStringArray(R.array.photo_list_type1);
        List<LBItem> items = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            items.add(new LBItem(types[i], i));
        }
        ListBox.with(this, items)
                .setTitle(getString(R.string.label_choose_job))
                .setChoiceMode(BaseDialog.CHOICE_MODE_NONE)
                .setOnItemClickListener((pos, data) -> onPhotoOptionSelected(pos, data))
                .show();

    }

    /**
     * head and body are sent as the group id and group name extras; the result returns under
     * REQUEST_DEPARTMENT_SELECTION.
     */
    @Override
    public void startDepartmentSelectionActivity(String head, String body) {
        Intent intent = new Intent(this, DepartmentSelectionActivity.class);
        intent.putExtra("group_id", head);
        intent.putExtra("group_name", body);
        startActivityForResult(intent, REQUEST_DEPARTMENT_SELECTION);
    }

    @Override
    public void startDepartmentSelectionPopupActivity(String groupId, List<String> deptIds) {
        Intent intent = new Intent(this, DepartmentSelectionPopupActivity.class);
        intent.putExtra("group_id", groupId);
        if (deptIds != null && !deptIds.isEmpty())
            intent.putExtra("dept_ids", (ArrayList) deptIds);
        startActivityForResult(intent, REQUEST_DEPARTMENT_SELECTION);
    }

    /**
     * Empty optional values are left out of the intent rather than sent as blanks. is_join carries
     * the department-visibility flag, and CLEAR_TOP with SINGLE_TOP reuses an existing
     * registration screen instead of stacking a new one.
     */
    @Override
    public void startParkingRegistrationActivity(String group, List<String> depts, String etc, Photo profile, String nickname, boolean isVisibleDepartmentSelectionView) {
        Intent intent = new Intent(this, ParkingRegistrationActivity.class);
        intent.putExtra("group_id", group);
        if (depts != null && !depts.isEmpty())
            intent.putStringArrayListExtra("dept_ids", (ArrayList) depts);
        if (!Utils.isEmpty(etc)) intent.putExtra("etc0", etc);
        if (profile != null) intent.putExtra("photo", profile);
        if (!Utils.isEmpty(nickname)) intent.putExtra("name", nickname);
        intent.putExtra("is_join", isVisibleDepartmentSelectionView);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_PARKING_REGISTRATION);
    }

    /**
     * The id returned by showProgress is stored in the presenter so it can later pass it back to
     * stopProgress.
     */
    @Override
    public void startProgress() {
        if (this.presenter == null) return;
        this.presenter.setProgressId(showProgress());
    }

    @Override
    public void startTermsDetailViewActivity(String groupName, TermsType type) {
        Intent intent = new Intent(this, TermsDetailViewActivity.class);
        intent.putExtra("group_name", groupName);
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    /**
     * After hiding, the presenter's stored id is reset to -1, meaning no progress dialog is
     * showing.
     */
    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {
        hideProgress(progressId, callback);
        if (this.presenter == null) return;
        this.presenter.setProgressId(-1);
    }

    @Override
    public void updateDepartment(String name) {
        // Updates only the visible text; the selected department ids stay in the presenter.
        if (deptView != null) deptView.setText(name);
    }

    @Override
    public void updateEtc(String etc) {
        // Same setText call that initUi uses, so the etc field is refreshed the same way after a
        // child screen returns.
        if (etcInputBuilder != null) etcInputBuilder.setText(etc, true);
    }

    @Override
    public void updateProfile(String url) {
        loadProfileImage(url);
    }
}
