/*
 * Collects department, etc text, nickname, profile photo and terms agreement for joining a group
 * or apartment, acting as the View half of a presenter contract. User actions (clicks, text edits,
 * checkbox, photo choices, dialog dismissals) are forwarded to the presenter, which drives the
 * screen back through initUi, updateDepartment, updateProfile, showErrorBox, progress calls and
 * the start methods that open other screens. Results from those screens return through
 * onActivityResult and are routed by request code to presenter setters. The presenter reference is
 * cleared in onDestroy, so handlers null-check it before forwarding.
 */
package net.brabevel.oitalk.settings.dept;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import androidx.core.app.ActivityCompat;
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
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.GroupTypeSelectionActivity;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.popup.PointSaveResultActivity;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.customview.CustomEditText;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.CustomLinkMovementMethod;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.settings.dept.model.DepartmentOrEtcSelectionModel;
import net.brabevel.oitalk.settings.dept.presenter.DepartmentOrEtcSelectionContract;
import net.brabevel.oitalk.settings.dept.presenter.DepartmentOrEtcSelectionPresenter;
import net.brabevel.oitalk.settings.parking.ParkingRegistrationActivity;
import net.brabevel.oitalk.terms.TermsDetailViewActivity;
import net.brabevel.oitalk.terms.data.TermsType;

/**
 * Implements the contract's View; click handling goes through onClick, which this class passes to
 * every button registered with setOnClickListener(this).
 */
public class DepartmentOrEtcSelectionActivity extends BasePermissionActivityV2 implements DepartmentOrEtcSelectionContract.View {
    /**
     * Assigned in onCreate through setPresenter and set to null in onDestroy; handlers test it so
     * calls arriving after destruction are dropped.
     */
    private DepartmentOrEtcSelectionContract.Presenter presenter;

    private NestedScrollView scrollView;
    private RoundedImageView profileImage;
    private View iconView;
    private ConstraintLayout inputContainer;
    private Group deptGroup;
    private Group etcGroup;
    private Group addInfoGroup;
    private TextView registerLaterButton;
    private TextView labelText;
    private TextView labelText1;
    private TextView deptText;
    private TextView deptSentenceText;
    /**
     * Name field is checked before the etc field, so if both report focus the name field wins;
     * returns null when neither is focused, and that null is what the scroll gesture then hands to
     * SoftKeyboard.close.
     */
    private CustomEditText getFocusedEditText() {
        if (nameEditBuilder.isFocused()) {
            return nameEditBuilder.getEditText();
        } else if (etcEditBuilder.isFocused()) {
            return etcEditBuilder.getEditText();
        }
        return null;
    }

    /**
     * Same focus order as getFocusedEditText, but returns the wrapper view whose position the
     * layout-change listener measures.
     */
    private View getFocusedView() {
        if (nameEditBuilder.isFocused()) {
            return nameEditBuilder.getView();
        } else if (etcEditBuilder.isFocused()) {
            return etcEditBuilder.getView();
        }
        return null;
    }

    /**
     * Measures both views with computeDistanceToView and returns a target offset only when the
     * view lies below the scroll view's top, otherwise -1 meaning no scroll; e.g. scrollViewY 200,
     * viewY 650, margin 100 gives |200 - 750| = 550.
     */
    private int computeScrollDelta(View view, int scrollMargin) {
        int scrollViewY = computeDistanceToView(scrollView);
        int viewY = computeDistanceToView(view);
        if (scrollViewY < viewY) {
            return Math.abs(scrollViewY - (viewY + scrollMargin));
        }
        return -1;
    }

    /**
     * Concatenates the third-party agreement label and its sub label, then underlines and colours
     * only the first part; a tap on that underlined part calls onTermsClicked.
     */
    private SpannableString makeAgreeTermsSpan(String msg) {
        String terms = getString(R.string.laber_3rd_agree_terms) + getString(R.string.label_chameleon_info_agree_sub);
        return Utils.getUnderlineSpan(terms, ContextCompat.getColor(this, R.color.color_text_type88),
                this::onTermsClicked, new String[]{getString(R.string.laber_3rd_agree_terms)});
    }

    /**
     * The span's url is ignored; the presenter decides which terms to open.
     */
    private void onTermsClicked(@SuppressWarnings("unused") String url) {
        if (presenter == null) return;
        presenter.clickTerms();
    }

    // When the layout shrinks (soft keyboard shown), scroll the focused input back into view
    private void onScrollLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a shrinking bottom edge counts; a layout that grows or keeps its height leaves the
        // scroll position alone.
        if (bottom < oldBottom) {
            View focusedView = getFocusedView();
            if (focusedView == null) return;
            // The current scroll offset is added as the margin so the result is an absolute
            // position for scrollTo rather than a relative step.
            int delta = computeScrollDelta(focusedView, (scrollView != null) ? scrollView.getScrollY() : 0);
            if (delta > -1) scrollView.scrollTo(0, delta);
        }
    }

    /**
     * Returning the detector's result lets the scroll view run its own touch handling whenever the
     * detector reports the event unhandled.
     */
    private boolean onScrollTouched(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Built in initView; its onScroll closes the soft keyboard whenever the user drags the form.
     */
    private GestureDetectorCompat gestureDetector;

    /**
     * Text listeners are attached in onResume and detached in onPause, so edits reach the
     * presenter only while the screen is resumed; both builders are set to null in onDestroy.
     */
    private EditTextView.Builder nameEditBuilder;
    private EditTextView.Builder etcEditBuilder;
    private CheckBox agreeCheckBox;
    private TextView termsText;
    private Button doneButton;
    private Button rejectButton;
    private Button agreeButton;

    /**
     * Each edit in the name field is passed through as the new nickname.
     */
    private void onNameChanged(String name) {
        if (presenter != null) presenter.setName(name);
    }

    /**
     * Each edit in the etc field goes to the presenter's setEtc0.
     */
    private void onEtcChanged(String etc) {
        if (presenter != null) presenter.setEtc0(etc);
    }

    /**
     * Also fires when initUi sets the checkbox programmatically, so the presenter learns the
     * initial agreement state this way.
     */
    private void onAgreeCheckChanged(CompoundButton compoundButton, boolean isChecked) {
        if (presenter != null) presenter.setChecked(isChecked);
    }

    private static void onLinkClicked(String url) {}

    /**
     * Any dismissal of the department-not-found box, whatever its result, asks the presenter to
     * delete the apartment invitation.
     */
    private void onInvitationDismissed(@SuppressWarnings("unused") int result) {
        if (presenter == null) return;
        presenter.deleteAptInvitation();
    }

    /**
     * value is the index stored in each LBItem by showSelectDefaultPhotoList: 0 camera, 1 gallery,
     * 2 reuse the account profile, 3 remove the photo; any other index does nothing.
     */
    private void onPhotoOptionSelected(@SuppressWarnings("unused") int position, Object value) {
        int index = (int) value;
        switch (index) {
            case 0: doTakePhoto(); break;
            case 1: doChooseFromGallery(); break;
            case 2: {
                if (presenter != null) presenter.clickChangedAccountProfile();
            } break;
            case 3: {
                deleteImageFile();
                // An empty path and name pair is the "no custom photo" signal, the same one
                // onDefaultImage sends.
                if (presenter != null) presenter.addPhoto("", "");
            } break;
        }
    }

    /**
     * Shared by initUi and updateDepartment; skipped when the view is not bound.
     */
    private void setDeptText(String deptName) {
        if (deptText == null) return;
        deptText.setText(deptName);
    }

    /**
     * Binds widgets and registers every listener; onCreate calls it before the presenter exists,
     * so the fields are set before any presenter callback can use them.
     */
    private void initView() {
        scrollView = findViewById(R.id.scroll_view);
        scrollView.addOnLayoutChangeListener(this::onScrollLayoutChanged);
        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                SoftKeyboard.close(getFocusedEditText());
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        // Touches pass through onScrollTouched to the gesture detector built above.
        scrollView.setOnTouchListener(this::onScrollTouched);

        // All buttons registered with this are dispatched in onClick by view id.
        findViewById(R.id.btn_profile).setOnClickListener(this);
        profileImage = findViewById(R.id.iv_profile);
        iconView = findViewById(R.id.v_icon);
        inputContainer = findViewById(R.id.v_input_container);
        deptGroup = findViewById(R.id.v_group_dept);
        etcGroup = findViewById(R.id.v_group_etc);
        addInfoGroup = findViewById(R.id.v_add_info);

        registerLaterButton = findViewById(R.id.btn_register_later);
        registerLaterButton.setOnClickListener(this);
        labelText = findViewById(R.id.tv_label);
        labelText1 = findViewById(R.id.tv_label1);
        deptText = findViewById(R.id.tv_dept);
        deptText.setOnClickListener(this);
        deptSentenceText = findViewById(R.id.tv_dept_sentence);
        // Both input builders get a clear button and plain text input; their listeners feed
        // onNameChanged and onEtcChanged.
        nameEditBuilder = EditTextView.with(this)
                .setView(findViewById(R.id.et_name))
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setHint(getString(R.string.msg_nickname_enter))
                .setClearButtonActived(true)
                .setOnEditTextViewListener(this::onNameChanged)
                .build();
        etcEditBuilder = EditTextView.with(this)
                .setView(findViewById(R.id.et_etc))
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setHint(getString(R.string.label_hint_etc0))
                .setClearButtonActived(true)
                .setOnEditTextViewListener(this::onEtcChanged)
                .build();
        agreeCheckBox = findViewById(R.id.checkbox);
        agreeCheckBox.setOnCheckedChangeListener(this::onAgreeCheckChanged);
        termsText = findViewById(R.id.tv_terms);
        // A movement method is needed for the clickable span to receive taps; links other than the
        // span go to the empty onLinkClicked.
        termsText.setText(makeAgreeTermsSpan(""));
        termsText.setMovementMethod(new CustomLinkMovementMethod(DepartmentOrEtcSelectionActivity::onLinkClicked));
        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        rejectButton = findViewById(R.id.btn_reject);
        agreeButton = findViewById(R.id.btn_agree);
        rejectButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
    }

    /**
     * An empty url clears the picture; otherwise Glide decodes the url as a bitmap into the
     * rounded view.
     */
    private void loadProfileImage(String url) {
        if (profileImage == null) return;
        if (Utils.isEmpty(url)) {
            profileImage.setImageBitmap(null);
        } else {
            Glide.with(this)
                    .asBitmap()
                    .load(url)
                    .into(profileImage);
        }
    }

    /**
     * The pair adminOfPartner || !isApartment selects group styling and wording, otherwise
     * apartment styling; for example admin false and apartment true gives the house icon and the
     * apartment register-later text.
     */
    @Override
    public void initUi(String title, String deptName, String nameOfPartner, String labelOfName, String etcLabel, String descriptionOfDepartment,
                       String profileUrl, String name, boolean showDept, boolean showEtc, boolean showNext, boolean needAgree,
                       boolean adminOfPartner, boolean isApartment, boolean selectableDept, boolean editableEtc, boolean showRefuseAgree) {
        if (iconView != null) {
            iconView.setBackgroundResource(
                    (adminOfPartner || !isApartment) ? R.drawable.icon_logo_group_nor : R.drawable.icon_house
            );
        }
        if (registerLaterButton != null) {
            registerLaterButton.setText((adminOfPartner || !isApartment) ? R.string.msg_your_not_group_click_here : R.string.msg_your_not_apartment_click_here);
            registerLaterButton.setVisibility(View.VISIBLE);
        }
        setHeadlines(getString(R.string.msg_welcome_1), title);

        // The input area is hidden only for an admin with neither department nor etc shown; for a
        // non-admin it stays visible even if both groups end up gone.
        if (!adminOfPartner || showDept || showEtc) {
            if (inputContainer != null) inputContainer.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            if (deptGroup != null) {
                deptGroup.setVisibility(showDept ? View.VISIBLE : View.GONE);
                // The department sentence appears only for an admin who is shown the department
                // row.
                if (!adminOfPartner) {
                    deptSentenceText.setVisibility(View.GONE);
                } else {
                    deptSentenceText.setVisibility(showDept ? View.VISIBLE : View.GONE);
                }
            }
            if (showDept) {
                // A blank labelOfName falls back to "department" for admins and the group label
                // for others.
                String deptLabel = Utils.isEmpty(labelOfName) ? getString(adminOfPartner ? R.string.label_department : R.string.label_group_t0) : labelOfName;
                builder.append(deptLabel);
                // Admins see the label followed by a space and "selection"; non-admins see the
                // label with the required-selection suffix. The hint on the next lines is always
                // label, space, "selection".
                builder.append(adminOfPartner ? " " + getString(R.string.label_selection) : getString(R.string.err_msg_empty_essential_select));
                labelText.setText(builder.toString());
                builder.setLength(0);
                builder.append(deptLabel);
                builder.append(" ");
                builder.append(getString(R.string.label_selection));
                deptText.setHint(builder.toString());
                setDeptText(deptName);
                deptText.setClickable(selectableDept);
                // A fixed department in an apartment loses its compound drawables, so it no longer
                // looks like a picker.
                if (isApartment && !selectableDept) {
                    deptText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                if (deptSentenceText != null) {
                    String descMyGroup = "";
                    // Non-admins get an empty sentence; admins get the description or, when blank,
                    // the join-request text.
                    if (adminOfPartner) {
                        descMyGroup = Utils.isEmpty(descriptionOfDepartment) ? getString(R.string.msg_request_join_sentence) : descriptionOfDepartment;
                    }
                    deptSentenceText.setText(descMyGroup);
                }
            } else {
                if (deptSentenceText != null) deptSentenceText.setText("");
            }
            if (etcGroup != null) etcGroup.setVisibility(showEtc ? View.VISIBLE : View.GONE);
            if (showEtc) {
                builder.setLength(0);
                // Label is the given etc label or the default, plus the required-input suffix; the
                // same text becomes the hint only for non-admin, non-apartment users.
                builder.append((Utils.isEmpty(etcLabel)) ? getString(R.string.label_etc0) : etcLabel)
                .append(getString(R.string.err_msg_empty_essential_input));
                labelText1.setText(builder.toString());
                etcEditBuilder.setText(nameOfPartner);
                if (!adminOfPartner && !isApartment) etcEditBuilder.setHintText(builder.toString());
                // Both enabled arguments follow editableEtc; a read-only apartment field
                // additionally gets the color_text_type1 text colour.
                etcEditBuilder.setEnabled(editableEtc, editableEtc);
                if (isApartment && !editableEtc) {
                    etcEditBuilder.getEditText().setTextColor(ContextCompat.getColorStateList(this, R.color.color_text_type1));
                }
            }
            if (addInfoGroup != null) {
                // The extra-info group shows only for a non-admin in an apartment.
                addInfoGroup.setVisibility((!adminOfPartner && isApartment) ? View.VISIBLE : View.GONE);
            }
            // Nickname and profile photo are filled only for non-admins.
            if (!adminOfPartner) {
                if (nameEditBuilder != null) nameEditBuilder.setText(name);
                loadProfileImage(profileUrl);
            }
        } else {
            if (inputContainer != null) inputContainer.setVisibility(View.GONE);
        }
        // Because the change listener is already attached, checking the box here calls
        // onAgreeCheckChanged and informs the presenter.
        if (agreeCheckBox != null) agreeCheckBox.setChecked(needAgree);
        // The done label reads "next" or "done"; when the refuse/agree pair is requested it is
        // hidden and the agree button triggers the same clickDone.
        if (doneButton != null) doneButton.setText(showNext ? getString(R.string.label_next) : getString(R.string.label_done));
        if (showRefuseAgree) {
            doneButton.setVisibility(View.GONE);
            rejectButton.setVisibility(View.VISIBLE);
            agreeButton.setVisibility(View.VISIBLE);
        } else {
            doneButton.setVisibility(View.VISIBLE);
            rejectButton.setVisibility(View.GONE);
            agreeButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Point popup results are forwarded whatever the result code and even with null data;
        // department results need RESULT_OK and non-null data; parking results need RESULT_OK but
        // may carry null data. Other request codes go to the base class.
        switch (requestCode) {
            case REQ_CODE_POINT_POPUP_RESULT: {
                if (presenter != null) presenter.setPointPopupResult(data);
            } break;
            case REQ_CODE_DEPARTMENT_SELECTION: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (presenter != null) presenter.setDepartmentSelectionResult(data);
                }
            } break;
            case REQ_CODE_PARKING_REGISTRATION_RESULT: {
                Debug.trace("+++++ DepartmentOrEtcSelectionActivity onActivityResult");
                if (resultCode != Activity.RESULT_OK) return;
                if (presenter != null) presenter.setParkingRegistrationResult(data);
            } break;
            default: super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is closed on every click before it is dispatched.
        SoftKeyboard.close(v);
        switch (v.getId()) {
            case R.id.btn_done:
            case R.id.btn_agree: {
                if (presenter != null) presenter.clickDone();
            } break;
            case R.id.btn_profile: {
                if (presenter != null) presenter.clickProfile();
            } break;
            case R.id.btn_register_later: {
                // Register-later just behaves like pressing back.
                onBackPressed();
            } break;
            case R.id.btn_reject: {
                if (presenter != null) presenter.clickReject();
            } break;
            case R.id.tv_dept: {
                if (presenter != null) presenter.clickDeptSelection();
            } break;
            default: super.onClick(v);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is built with it.
        setTheme(R.style.DepartmentOrEtcSelectionTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department_or_etc_selection);
        initView();
        setSoftKeyboardDetact(getWindow().getDecorView());

        setPresenter(new DepartmentOrEtcSelectionPresenter(this, new DepartmentOrEtcSelectionModel(this)));
        // A fresh start reads the launching intent; a recreated activity restores the presenter
        // from the state written in onSaveInstanceState instead.
        if (savedInstanceState == null) {
            presenter.onStart(getIntent());
        } else {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onCropImage(String filePath, String fileName) {
        if (presenter == null) return;
        presenter.addPhoto(filePath, fileName);
    }

    @Override
    public void onDefaultImage() {
        // Sends the empty path/name pair that marks a reset to no custom photo.
        if (presenter != null) presenter.addPhoto("", "");
    }

    @Override
    protected void onDestroy() {
        // onPause has already detached the text listeners; clearing the builders and then the
        // presenter makes later callbacks find null references.
        etcEditBuilder = null;
        nameEditBuilder = null;
        if (presenter != null) presenter.onDestroy();
        presenter = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Detaching while paused keeps text changes from reaching the presenter while the screen
        // is not in front; onResume reattaches them.
        if (etcEditBuilder != null) etcEditBuilder.removeTextChangedListener();
        if (nameEditBuilder != null) nameEditBuilder.removeTextChangedListener();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (etcEditBuilder != null) etcEditBuilder.addTextChangedListener();
        if (nameEditBuilder != null) nameEditBuilder.addTextChangedListener();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Presenter state is added after the base class has written its own.
        if (presenter != null) presenter.onSaveInstanceState(outState);
    }

    @Override
    public void setPresenter(DepartmentOrEtcSelectionContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Overload used by the presenter to end the screen with RESULT_OK and the chosen group id.
     */
    @Override
    public void setResult(String groupId) {
        Intent intent = new Intent();
        intent.putExtra("group_id", groupId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Code -100112 shows its own box, whose dismissal deletes the invitation, and returns early;
     * other codes map to one message. extras must be long enough for the index a code reads: [0]
     * department label for -100020, [1] etc label for -100024, [2] group label for -71. For -71
     * with an empty extras[2] the group label fills both format slots. Unlisted codes show the
     * generic join failure.
     */
    @Override
    public void showErrorBox(int errCode, String... extras) {
        String msg = null;
        switch (errCode) {
            case -100112: {
                String message = getString(R.string.msg_err_not_found_department);
                MessageBox.with(this)
                        .setMessage(message)
                        .setButtonType(BaseDialog.BTNType.OK)
                        .setOnDismissListener(this::onInvitationDismissed)
                        .show();
            } return;
            case -100076: msg = getString(R.string.alert_3rd_terms_not_checked); break;
            case -100071: msg = getString(R.string.msg_empty_departmentsub); break;
            case -100037: msg = getString(R.string.msg_request_failed); break;
            case -100024: msg = ((!Utils.isEmpty(extras[1])) ? extras[1] : getString(R.string.label_etc0)) + getString(R.string.err_msg_empty_essential_input); break;
            case -100020: msg = ((!Utils.isEmpty(extras[0])) ? extras[0] : getString(R.string.label_department)) + getString(R.string.err_msg_empty_essential_select); break;
            case -4601: msg = getString(R.string.msg_err_not_enough_count_of_pkp_sub); break;
            case -71: {
                String label = (!Utils.isEmpty(extras[2])) ? extras[2] : getString(R.string.label_group);
                msg = String.format(getString(R.string.msg_is_blacklist), label, label);
            } break;
            case -45: msg = getString(R.string.err_msg_group_not_enough_user_count); break;
            default: msg = getString(R.string.err_msg_group_join_failed);
        }
        if (!Utils.isEmpty(msg)) showMessageBox(msg);
    }

    @Override
    public void showErrorToast(int errCode) {}

    /**
     * A default image uses the inherited photo list; otherwise items from photo_list_type1 get
     * values 0, 1, 2, … in array order, which onPhotoOptionSelected reads back as its switch
     * index.
     */
    @Override
    public void showSelectDefaultPhotoList(boolean isDefaultImage) {
        if (isDefaultImage) {
            showSelectDefaultPhotoList();
        } else {
            String[] itemArray = getResources().getStringArray(R.array.photo_list_type1);
            List<LBItem> itemDataList = new ArrayList<>();
            int i = 0;
            for (String item : itemArray) itemDataList.add(new LBItem(item, i++));
            ListBox.with(this, itemDataList)
                    .setTitle(getString(R.string.label_choose_job))
                    .setChoiceMode(BaseDialog.CHOICE_MODE_NONE)
                    .setOnItemClickListener(this::onPhotoOptionSelected)
                    .show();
        }
    }

    /**
     * The full-screen and popup department pickers share REQ_CODE_DEPARTMENT_SELECTION, so both
     * results reach the same onActivityResult branch.
     */
    @Override
    public void startDepartmentSelectionActivity(String groupId, String groupName) {
        Intent intent = new Intent(this, DepartmentSelectionActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        startActivityForResult(intent, REQ_CODE_DEPARTMENT_SELECTION);
    }

    @Override
    public void startDepartmentSelectionPopupActivity(ShopCode shopCode, String groupId, List<String> selectedDepartments) {
        Intent intent = new Intent(this, DepartmentSelectionPopupActivity.class);
        if (shopCode != null) intent.putExtra("shop_code", shopCode);
        intent.putExtra("group_id", groupId);
        // dept_ids is sent only when non-empty; the list must be an ArrayList at runtime because
        // it is cast to one.
        if (selectedDepartments != null && !selectedDepartments.isEmpty()) {
            intent.putExtra("dept_ids", (ArrayList<String>) selectedDepartments);
        }
        startActivityForResult(intent, REQ_CODE_DEPARTMENT_SELECTION);
    }

    @Override
    public void startGroupTypeSelectionActivity() {
        Intent intent = new Intent(this, GroupTypeSelectionActivity.class);
        startActivity(intent, true);
    }

    /**
     * As a new task, the stored main tab is "chat" without a group id and "group_home" with one,
     * MainActivity is started and finishAffinity closes this task's activities. Otherwise the
     * group id and "group_home" tab tag are returned to the caller and this screen finishes.
     */
    @Override
    public void startMainActivity(String groupId, boolean asNewTask) {
        String position = "group_home";
        if (asNewTask) {
            PreferenceUtil.getInstance().setMainCurrentPositionTag(Utils.isEmpty(groupId) ? "chat" : "group_home");
            Intent intent = new Intent(this, MainActivity.class);
            if (!Utils.isEmpty(groupId)) intent.putExtra("group_id", groupId);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            ActivityCompat.finishAffinity(this);
        } else {
            Intent intent = new Intent();
            intent.putExtra("group_id", groupId);
            intent.putExtra("tab_tag", position);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Null arguments and an empty department list are left out of the intent; is_join is always
     * sent.
     */
    @Override
    public void startParkingRegistrationActivity(ShopCode shopCode, String groupId, String userId, List<String> departments, String message, boolean membersNeeded) {
        Intent intent = new Intent(this, ParkingRegistrationActivity.class);
        if (shopCode != null) {
            intent.putExtra("data", shopCode);
        }
        if (groupId != null) {
            intent.putExtra("code", groupId);
        }
        if (userId != null) {
            intent.putExtra("inviter", userId);
        }
        if (departments != null && !departments.isEmpty()) {
            intent.putStringArrayListExtra("dept_ids", (ArrayList<String>) departments);
        }
        if (message != null) {
            intent.putExtra("etc0", message);
        }
        intent.putExtra("is_join", membersNeeded);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_PARKING_REGISTRATION_RESULT);
    }

    @Override
    public void startPointPopupActivity() {
        // The popup's button is shown only for a positive event point.
        int eventPoint = PreferenceUtil.getInstance().getEventPoint();
        Intent intent = new Intent(this, PointSaveResultActivity.class);
        intent.putExtra("point", eventPoint);
        intent.putExtra("btn_show", eventPoint > 0);
        startActivityForResult(intent, REQ_CODE_POINT_POPUP_RESULT);
    }

    /**
     * The id returned by showProgress is stored in the presenter so it can later be passed to
     * stopProgress.
     */
    @Override
    public void startProgress() {
        if (presenter == null) return;
        presenter.setProgressId(showProgress());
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

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {
        hideProgress(progressId, callback);
        if (presenter != null) presenter.setProgressId(-1);
    }

    @Override
    public void updateDepartment(String departmentName) {
        setDeptText(departmentName);
    }

    @Override
    public void updateProfile(String url) {
        loadProfileImage(url);
    }
}
