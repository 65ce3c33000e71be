/*
 * Screen for editing one member's profile inside a group. It binds ten text fields, tap rows for
 * sex, birthday and departments, a locked country spinner and a profile picture, and passes every
 * edit or tap to a presenter created in onCreate. The presenter is started from the launch intent
 * or restored from saved state. It drives the screen back through initUi, updateUi, the show*Box
 * dialog methods and the progress calls, and dialog results return to it through the private
 * handlers. The field wrappers' text watchers are added in onResume and removed in onPause, and
 * the presenter reference is nulled in onDestroy, so every handler checks it first.
 */
package net.brabevel.oitalk.group.user;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.CountryCodeSpinnerAdapter;
import net.brabevel.oitalk.api.model.Birthday;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.customview.CustomEditText;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.dialog.CustomDatePicker;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.user.model.EditGroupUserModel;
import net.brabevel.oitalk.group.user.presenter.EditGroupUserContract;
import net.brabevel.oitalk.group.user.presenter.EditGroupUserPresenter;

public class EditGroupUserActivity extends BasePermissionActivityV2 implements EditGroupUserContract.View {

    /**
     * Set once in onCreate through setPresenter and set to null in onDestroy; any callback that
     * can arrive later must test it for null before use.
     */
    private EditGroupUserContract.Presenter presenter;

    /**
     * Slot order is 0 name, 1 introduce, 2 email, 3 address, 4 phone, 5 reg no, 6 level, 7 to 9
     * etc0 to etc2. The order also decides which field the keyboard's next action moves to.
     * initView fills every slot, and the watcher loops and updateUi dereference each slot without
     * a null check, so all ten must exist before onResume.
     */
    private EditTextView.Builder[] fieldBuilders = new EditTextView.Builder[10];

    private LinearLayout sexLayout;
    private LinearLayout birthdayLayout;
    private LinearLayout deptsLayout;

    private TextView sexText;
    private TextView birthdayText;
    private TextView deptsText;

    private AppCompatSpinner countrySpinner;
    private RoundedImageView profileImage;

    /**
     * Base Glide request (drawable, center crop) built in initView; loadProfileImage clones it for
     * each load so per-load placeholder and error settings do not pile up on the shared base.
     */
    private GlideRequest<Drawable> profileRequest;

    /**
     * Only a successful finish reports RESULT_OK; otherwise the caller receives the activity's
     * default result.
     */
    @Override
    public void onFinish(boolean ok) {
        if (ok) {
            setResult(RESULT_OK);
        }
        finish();
    }

    //region Lifecycle
    @Override
    protected void onPause() {
        // Watchers are removed before the base pause logic, mirroring onResume, which adds them
        // only after the base resume logic.
        removeTextWatchers();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The subtitle comes from the presenter and falls back to an empty string if the presenter
        // is already gone.
        setTitle(getString(R.string.label_group_user_profile_manage), presenter != null ? presenter.getSubTitle() : "");

        addTextWatchers();
    }

    @Override
    protected void onDestroy() {
        // The array is cleared and then dropped. From here on, the watcher loops and updateUi must
        // not run, because they index fieldBuilders directly.
        for (int i = fieldBuilders.length - 1; i >= 0; i--) {
            fieldBuilders[i] = null;
        }
        fieldBuilders = null;

        if (presenter != null) {
            // The presenter gets its own teardown before the reference is cleared, so it can
            // release what it holds while still reachable.
            presenter.onDestroy();
        }

        presenter = null;

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before the base onCreate and the layout inflation below, so the
        // inflated views pick it up.
        setTheme(R.style.EditGroupUserTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group_user_v2);

        // Views must be bound first. The presenter is created and started right after, and the
        // View methods it drives (initUi, updateUi, updateDepartment) read the fields bound here.
        initView();
        setPresenter(new EditGroupUserPresenter(this, new EditGroupUserModel(this)));

        // A fresh launch reads its input from the intent. A recreated activity restores the
        // presenter's saved state instead, so the user's unsaved edits are not replaced by the
        // intent values.
        if (savedInstanceState == null) {
            presenter.onStart(getIntent());
        } else {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The base state is saved first, then the presenter adds its own entries to the same
        // bundle that onRestoreInstanceState later reads.
        super.onSaveInstanceState(outState);

        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onCropImage(String path, String thumbnail) {
        if (presenter != null) {
            presenter.setImagePath(path, thumbnail);
        }
    }

    @Override
    public void onDefaultImage() {
        if (presenter != null) {
            presenter.setImagePath("", "");
        }
    }
    //endregion

    //region OnClick
    private void onProfileClicked(View v) {
        if (presenter != null) {
            presenter.clickProfile();
        }
    }

    private void onNameChanged(String text) {
        if (presenter != null) {
            presenter.setName(text);
        }
    }

    private void onIntroduceChanged(String text) {
        if (presenter != null) {
            presenter.setIntroduce(text);
        }
    }

    private void onEmailChanged(String text) {
        if (presenter != null) {
            presenter.setEmail(text);
        }
    }

    private void onSexClicked(View v) {
        if (presenter != null) {
            presenter.clickSex();
        }
    }

    private void onBirthdayClicked(View v) {
        if (presenter != null) {
            presenter.clickBirthday();
        }
    }

    private void onDeptsClicked(View v) {
        if (presenter != null) {
            presenter.clickDepts();
        }
    }

    private void onEtc0Changed(String text) {
        if (presenter != null) {
            presenter.setEtc0(text);
        }
    }

    private void onEtc1Changed(String text) {
        if (presenter != null) {
            presenter.setEtc1(text);
        }
    }

    private void onEtc2Changed(String text) {
        if (presenter != null) {
            presenter.setEtc2(text);
        }
    }

    /**
     * Cancel closes without calling setResult, so the caller gets the default result rather than
     * RESULT_OK.
     */
    private void onCancelClicked(View v) {
        finish();
    }

    private void onOkClicked(View v) {
        if (presenter != null) {
            presenter.clickOk();
        }
    }

    //endregion

    //region EditText Listeners
    private void onAddressChanged(String text) {
        if (presenter != null) {
            presenter.setAddress(text);
        }
    }

    private static void onPhoneChanged(String text) {
    }

    private void onRegNoChanged(String text) {
        if (presenter != null) {
            presenter.setRegNo(text);
        }
    }

    private void onLevelChanged(String text) {
        if (presenter != null) {
            presenter.setLevel(text);
        }
    }

    /**
     * Each of the ten wrappers is asked to add its text watcher; called from onResume after
     * initView has filled every slot.
     */
    private void addTextWatchers() {
        int i;
        for (i = 0; i < fieldBuilders.length; i++) {
            fieldBuilders[i].addTextChangedListener();
        }
    }

    /**
     * Counterpart of addTextWatchers, called from onPause.
     */
    private void removeTextWatchers() {
        int i;
        for (i = 0; i < fieldBuilders.length; i++) {
            fieldBuilders[i].removeTextChangedListener();
        }
    }
    //endregion

    //region CountrySpinner
    private CountryCodeSpinnerAdapter getCountryAdapter() {
        if (countrySpinner != null) {
            return (CountryCodeSpinnerAdapter) countrySpinner.getAdapter();
        }

        return null;
    }

    /**
     * Maps the selected spinner position to a region code through the adapter and hands it to the
     * presenter. Android also reports selections made in code, so the setSelection in updateUi
     * reaches this listener too.
     */
    private AdapterView.OnItemSelectedListener onRegionCodeChanged = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
            if (presenter != null) {
                presenter.onRegionCodeChanged(getCountryAdapter().getRegionCode(i));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    //endregion

    //region Show BaseListBox
    private void onPictureChoice(int pos, Object item) {
        // The clicked item arrives as an Object and is unboxed to int, so picture list entries
        // must carry Integer values. 0 takes a photo, 1 opens the gallery, 2 asks for
        // confirmation, 3 deletes the image file and reverts to the default picture, and any other
        // value does nothing.
        switch ((int) item) {
            case 0:
                doTakePhoto();
                break;

            case 1:
                doChooseFromGallery();
                break;

            case 2:
                // The profile change is not applied here: the message box only collects OK or
                // cancel, and onChangeProfileResult acts on OK alone.
                MessageBox.Builder builder = MessageBox.with(this);

                builder
                        .setMessage(getString(R.string.msg_change_my_profile_image_popup))
                        .setButtonType(BaseDialog.BTNType.OKCANCEL)
                        .setOnDismissListener((w) -> onChangeProfileResult(w));

                builder.show();
                break;

            case 3:
                // The local image file is removed first, then the presenter is given empty paths
                // so the screen falls back to the placeholder.
                deleteImageFile();
                onDefaultImage();
                break;
        }
    }

    private void onChangeProfileResult(int which) {
        // Only the positive button continues; cancel or any other dismissal leaves the profile
        // unchanged.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (presenter != null) {
                presenter.clickChangeProfile();
            }
        }
    }

    private void onSexSelected(int pos, Object sex) {
        if (presenter != null) {
            // The list item value is unboxed to int and becomes the sex code that showSex later
            // renders (0 unset, 1 man, anything else woman).
            presenter.selectSex((int) sex);
        }
    }
    //endregion

    //region InitUI
    private void initView() {
        // Tapping the photo area asks the presenter what to do; the presenter answers through
        // showPictureSelectionListBox.
        findViewById(R.id.v_photo_container).setOnClickListener((v) -> onProfileClicked(v));

        profileImage = (RoundedImageView) findViewById(R.id.iv_photo);

        // The phone row is a separate container; its edit text and the country spinner are looked
        // up inside it rather than across the whole layout.
        View phoneView = findViewById(R.id.phone_number_view);

        // #### BEGIN OF POSITION 0 ###
        fieldBuilders[0] = EditTextView.with(this)
                .setView(findViewById(R.id.et_name))
                .setTextColor(R.color.default_edittext_light_selector)
                .setTextColorHint(R.color.color_text_type39)
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setSymbol(R.drawable.login_icon_name_selector)
                .setHint(getString(R.string.label_name))
                .setOnEditTextViewListener((s) -> onNameChanged(s))
                .build()
        ;
        // #### END OF POSITION 0 ###
        // #### BEGIN OF POSITION 1 ###
        fieldBuilders[1] = EditTextView.with(this)
                .setView(findViewById(R.id.et_introduce))
                .setTextColor(R.color.default_edittext_light_selector)
                .setTextColorHint(R.color.color_text_type39)
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setSymbol(R.drawable.login_icon_speech_selector)
                .setHint(getString(R.string.label_introduce))
                .setOnEditTextViewListener((s) -> onIntroduceChanged(s))
                .build()
        ;
        // #### END OF POSITION 1 ###
        // #### BEGIN OF POSITION 2 ###
        fieldBuilders[2] = EditTextView.with(this)
                .setView(findViewById(R.id.et_email))
                .setTextColor(R.color.default_edittext_light_selector)
                .setTextColorHint(R.color.color_text_type39)
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .setSymbol(R.drawable.login_icon_email_selector)
                .setHint(getString(R.string.label_group_user_email))
                .setOnEditTextViewListener((s) -> onEmailChanged(s))
                .build()
        ;
        // #### END OF POSITION 2 ###
        // #### BEGIN OF POSITION 3 ###
        fieldBuilders[3] = EditTextView.with(this)
                .setView(findViewById(R.id.et_addr))
                .setTextColor(R.color.default_edittext_light_selector)
                .setTextColorHint(R.color.color_text_type39)
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setSymbol(R.drawable.login_icon_map_selector)
                .setHint(getString(R.string.msg_empty_home_addrr))
                .setOnEditTextViewListener((s) -> onAddressChanged(s))
                .build()
        ;
        // #### END OF POSITION 3 ###
        // #### BEGIN OF POSITION 4 ###
        fieldBuilders[4] = EditTextView.with(this)
                .setView(phoneView.findViewById(R.id.et_phone))
                .setTextColor(R.color.default_edittext_light_selector)
                .setBackgroundColor(R.color.color_transparent)
                .setTextColorHint(R.color.color_text_type39)
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_PHONE)
                .setHint(getString(R.string.label_phone_number_hint))
                .setOnEditTextViewListener((s) -> onPhoneChanged(s))
                .build()
        ;
        // #### END OF POSITION 4 ###
        // #### BEGIN OF POSITION 5 ###
        fieldBuilders[5] = EditTextView.with(this)
                .setView(findViewById(R.id.et_reg_no))
                .setTextColor(R.color.default_edittext_light_selector)
                .setTextColorHint(R.color.color_text_type39)
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setSymbol(R.drawable.login_icon_id_number_selector)
                .setOnEditTextViewListener((s) -> onRegNoChanged(s))
                .build()
        ;
        // #### END OF POSITION 5 ###
        // #### BEGIN OF POSITION 6 ###
        fieldBuilders[6] = EditTextView.with(this)
                .setView(findViewById(R.id.et_level))
                .setTextColor(R.color.default_edittext_light_selector)
                .setTextColorHint(R.color.color_text_type39)
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setSymbol(R.drawable.login_icon_grade_selector)
                .setOnEditTextViewListener((s) -> onLevelChanged(s))
                .build()
        ;
        // #### END OF POSITION 6 ###
        // #### BEGIN OF POSITION 7 ###
        fieldBuilders[7] = EditTextView.with(this)
                .setView(findViewById(R.id.et_etc0))
                .setTextColor(R.color.default_edittext_light_selector)
                .setTextColorHint(R.color.color_text_type39)
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setSymbol(R.drawable.login_icon_etc_selector)
                .setOnEditTextViewListener((s) -> onEtc0Changed(s))
                .build()
        ;
        // #### END OF POSITION 7 ###
        // #### BEGIN OF POSITION 8 ###
        fieldBuilders[8] = EditTextView.with(this)
                .setView(findViewById(R.id.et_etc1))
                .setTextColor(R.color.default_edittext_light_selector)
                .setTextColorHint(R.color.color_text_type39)
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setSymbol(R.drawable.login_icon_etc_selector)
                .setOnEditTextViewListener((s) -> onEtc1Changed(s))
                .build()
        ;
        // #### END OF POSITION 8 ###
        // #### START OF POSITION 9 ###
        fieldBuilders[9] = EditTextView.with(this)
                .setView(findViewById(R.id.et_etc2))
                .setTextColor(R.color.default_edittext_light_selector)
                .setTextColorHint(R.color.color_text_type39)
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setSymbol(R.drawable.login_icon_etc_selector)
                .setOnEditTextViewListener((s) -> onEtc2Changed(s))
                .build()
        ;
        // #### END OF POSITION 9 ###

        countrySpinner = phoneView.findViewById(R.id.spinner);
        // The adapter starts with no items; updateUi fills it with the presenter's country list
        // and then locks it.
        countrySpinner.setAdapter(new CountryCodeSpinnerAdapter(this, R.layout.base_spinner_dropdown_item, R.layout.spinner_chevron_dropdown_item, null));

        // Sex, birthday and department rows are tap targets that open dialogs through the
        // presenter; their text views only display the current value.
        sexLayout = (LinearLayout) findViewById(R.id.v_sex);
        sexLayout.setOnClickListener((v) -> onSexClicked(v));
        sexText = (TextView) findViewById(R.id.tv_sex);

        birthdayLayout = (LinearLayout) findViewById(R.id.v_birthday);
        birthdayLayout.setOnClickListener((v) -> onBirthdayClicked(v));
        birthdayText = (TextView) findViewById(R.id.tv_birth);

        deptsLayout = (LinearLayout) findViewById(R.id.v_depts);
        deptsLayout.setOnClickListener((v) -> onDeptsClicked(v));
        deptsText = (TextView) findViewById(R.id.tv_depts);

        findViewById(R.id.btn_cancel).setOnClickListener((v) -> onCancelClicked(v));
        findViewById(R.id.btn_ok).setOnClickListener((v) -> onOkClicked(v));

        // Built once here; loadProfileImage returns early while this is still null.
        profileRequest = GlideApp.with(this).asDrawable().centerCrop();

        setOverflowMenuVisible(true);

        // The selection listener is attached last, after the adapter is set.
        countrySpinner.setOnItemSelectedListener(onRegionCodeChanged);
    }

    @Override
    public void initUi(Group group, GroupUser user, String regionCode, List<String> countryList, String deptName, String regName, String reg2Name, String etc0Name, boolean enableDepts, boolean enableEtc0) {
        Debug.trace("+++ init ui {");

        runOnMainUiThread(() -> updateUi(group, user, deptName, regName, reg2Name, etc0Name, enableDepts, enableEtc0, countryList, regionCode));

        Debug.trace("+++ init ui }");
    }
    //endregion

    //region updateAll
    private void updateUi(Group group, GroupUser data, String deptName, String regName, String reg2Name, String etc0Name, boolean enableDepts, boolean enableEtc0, List<String> countryList, String countryRegionCode) {
        // Fields are bound first. The IME chain computed at the end of this method reads each
        // field's visibility and enabled state, so running it earlier would chain to stale fields.
        updateUi(group, data, deptName, regName, reg2Name, etc0Name, enableDepts, enableEtc0);

        if (getCountryAdapter() != null) {
            getCountryAdapter().setItems(countryList, true);

            int pos = getCountryAdapter().findPos(countryRegionCode);

            // findPos reports -1 when the code is not in the list; the spinner then keeps its
            // current selection.
            if (pos > -1) {
                countrySpinner.setSelection(pos);
            }

            // The country is shown but cannot be changed: the spinner and its adapter are both
            // disabled and made non-clickable.
            countrySpinner.setEnabled(false);
            countrySpinner.setClickable(false);
            getCountryAdapter().setClickable(false);
            getCountryAdapter().setEnabled(false);
        }

        int i;
        for (i = 0; i < fieldBuilders.length; i++) {
            // A field gets a next action when some later field is visible and enabled, and done
            // otherwise. With phone (4) disabled in updateUi, address (3) chains to reg no (5) if
            // that is shown and editable. If etc0 to etc2 are hidden, level (6) gets done and no
            // focus listener. setImeOptions must run before setEditorActionListener, which
            // captures the option value.
            fieldBuilders[i].setImeOptions(hasEnabledField(i + 1) ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);

            setEditorActionListener(fieldBuilders[i], findEnabledEditText(i + 1));
        }
    }

    /**
     * Scans from startPos and returns the editor of the first field that is both visible and
     * enabled, or null when none remains. A startPos equal to the array length always yields null.
     */
    private CustomEditText findEnabledEditText(int startPos) {
        int i;

        for (i = startPos; i < fieldBuilders.length; i++) {
            if (fieldBuilders[i].getView().getVisibility() == View.VISIBLE && fieldBuilders[i].isEnabled()) {
                return fieldBuilders[i].getEditText();
            }
        }

        return null;
    }

    /**
     * Uses the same visible-and-enabled test as findEnabledEditText, but only reports whether such
     * a field exists.
     */
    private boolean hasEnabledField(int startPos) {
        int i;

        for (i = startPos; i < fieldBuilders.length; i++) {
            if (fieldBuilders[i].getView().getVisibility() == View.VISIBLE && fieldBuilders[i].isEnabled()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void updateUi(Group group, GroupUser data, String deptName, String regName, String reg2Name, String etc0Name, boolean enableDepts, boolean enableEtc0) {
        // The group type picks the placeholder drawable; a user without a thumbnail url gets that
        // placeholder.
        loadProfileImage(profileImage, data != null ? data.getThumbUrl() : "", group != null ? group.isNorType() : false);

        // Name and introduce are always visible; only their editability depends on the group's
        // edit-disable flags.
        bindField(fieldBuilders[0], data != null ? data.getName() : "", true, group != null && !group.isEditDisableName());
        bindField(fieldBuilders[1], data != null ? data.getIntroduce() : "", true, group != null && !group.isEditDisableIntroduce());
        bindField(fieldBuilders[2], data != null ? data.getEmail() : "", group != null && !group.isHideEmail(), group != null && !group.isEditDisableEmail());

        showSex(data != null ? data.sex : 0, group != null && !group.isHideSex(), group != null && !group.isEditDisableSex());

        showBirthday(data != null ? data.birthday : null, group != null && !group.isHideBirthday(), group != null && !group.isEditDisableBirthDay());

        bindField(fieldBuilders[3], data != null ? data.getAddress() : "", group != null && !group.isHideHome(), group != null && !group.isEditDisableHome());

        // Reg no and level use the group's own label for the hint when it has one, with the
        // default string resource as fallback.
        bindFieldWithHint(fieldBuilders[5], data != null ? data.getRegNo() : "", group != null ? group.getLabel("reg_no", getString(R.string.label_reg_no)) : getString(R.string.label_reg_no), group != null && !group.isHideRegNo(), group != null && !group.isEditDisableRegNo());
        bindFieldWithHint(fieldBuilders[6], data != null ? data.getLevel() : "", group != null ? group.getLabel("level", getString(R.string.label_level)) : getString(R.string.label_level), group != null && !group.isHideLevel(), group != null && !group.isEditDisableLevel());

        // Departments appear only for shop-type groups, and then only when enableDepts is true.
        // The hint joins reg2Name with a required-selection message.
        if (deptsLayout != null) {
            if (group != null && group.isShopType()) {
                deptsLayout.setVisibility(enableDepts ? View.VISIBLE : View.GONE);

                if (deptsText != null) {
                    deptsText.setText(deptName);
                    deptsText.setHint(reg2Name + " " + getString(R.string.err_msg_empty_essential_select));
                }
            } else {
                deptsLayout.setVisibility(View.GONE);
            }
        }

        // For shop-type groups, etc0 is governed by enableEtc0, is always editable when shown, and
        // gets a required-input hint built from etc0Name. Other groups treat etc0 like etc1 and
        // etc2, using group labels and flags.
        if (group != null && group.isShopType()) {
            bindFieldWithHint(fieldBuilders[7], data != null ? data.getEtc0() : "", etc0Name + " " + getString(R.string.err_msg_empty_essential_input), enableEtc0, true);
        } else {
            bindFieldWithHint(fieldBuilders[7], data != null ? data.getEtc0() : "", group != null ? group.getLabel("etc0", getString(R.string.label_etc0)) : getString(R.string.label_etc0), group != null && !group.isHideEtc0(), group != null && !group.isEditDisableEtc0());
        }

        bindFieldWithHint(fieldBuilders[8], data != null ? data.getEtc1() : "", group != null ? group.getLabel("etc1", getString(R.string.label_etc1)) : getString(R.string.label_etc1), group != null && !group.isHideEtc1(), group != null && !group.isEditDisableEtc1());
        bindFieldWithHint(fieldBuilders[9], data != null ? data.getEtc2() : "", group != null ? group.getLabel("etc2", getString(R.string.label_etc2)) : getString(R.string.label_etc2), group != null && !group.isHideEtc2(), group != null && !group.isEditDisableEtc2());

        // The phone field is always disabled and only shows the stored number; its visibility is
        // left as laid out. Being disabled, it is skipped by the IME next-field chain.
        if (fieldBuilders[4] != null) {
            fieldBuilders[4].setEnabled(false);
            fieldBuilders[4].setText(data != null ? data.getNationalPhoneNumber(this) : "", false);
        }
    }

    @Override
    public void updateUi(String text, boolean typenor) {
        loadProfileImage(profileImage, text, typenor);
    }

    /**
     * 이미지 로드
     */
    private void loadProfileImage(ImageView iv, String url, boolean typenor) {
        if (profileRequest == null) {
            return;
        }

        // The placeholder doubles as the error image. For an empty url the drawable id itself is
        // loaded, so the view shows the placeholder rather than a failed request.
        int pid = typenor ? R.drawable.oitalk_profile_03_install_small : R.drawable.oitalk_profile_01_install_small;

        profileRequest.clone()
                .placeholder(pid)
                .error(pid)
                .load(Utils.isEmpty(url) ? pid : url)
                .into(iv)
        ;
    }

    /**
     * Visibility is always applied, but text and enabled state change only for visible fields; a
     * hidden field keeps whatever it held before.
     */
    private void bindField(EditTextView.Builder builder, String text, boolean visible, boolean enabled) {
        if (builder == null) {
            return;
        }

        builder.setVisibility(visible);

        if (visible) {
            builder.setText(text);

            builder.setEnabled(enabled);
        }
    }

    /**
     * Same as bindField, but a non-empty hint also replaces the field's hint text. An empty hint
     * keeps the hint set earlier, or none for fields that initView gave no hint.
     */
    private void bindFieldWithHint(EditTextView.Builder builder, String text, String hint, boolean visible, boolean enabled) {
        if (builder == null) {
            return;
        }

        builder.setVisibility(visible);

        if (visible) {
            builder.setText(text);

            builder.setEnabled(enabled);

            if (!Utils.isEmpty(hint)) {
                builder.setHintText(hint);
            }
        }
    }

    /**
     * Enabled state is applied even when hidden, while the shown text is refreshed only when
     * visible. sexText is not null-checked because initView binds it together with sexLayout.
     */
    private void showSex(int sex, boolean visible, boolean enabled) {
        if (sexLayout == null) return;

        sexLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        sexLayout.setEnabled(enabled);

        if(visible) {
            String value = "";

            // 0: not set, 1: male, anything else: female
            switch (sex) {
                // Only 0 clears the text and only 1 maps to man; every other value, negative ones
                // included, shows woman.
                case 0:
                    value = "";
                    break;

                case 1:
                    value = getString(R.string.label_man);
                    break;

                default:
                    value = getString(R.string.label_woman);
                    break;
            }

            sexText.setText(value);
        }
    }

    /**
     * Like showSex, enabled state is applied regardless of visibility and the text only when
     * visible. An absent birthday, or one whose year, month and day are all empty, shows an empty
     * string.
     */
    private void showBirthday(Birthday data, boolean visible, boolean enabled) {
        if(birthdayLayout == null) return;

        birthdayLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        birthdayLayout.setEnabled(enabled);

        if(visible) {
            StringBuilder text = new StringBuilder();

            if (data != null && (!Utils.isEmpty(data.year) || !Utils.isEmpty(data.month) || !Utils.isEmpty(data.day))) {
                // A lunar birthday is prefixed with the lunar label in parentheses. Then year,
                // month and day are each followed by their unit label and separated by spaces.
                if (data.luna) {
                    text.append("("); text.append(getString(R.string.label_lunar_s)); text.append(")");
                }

                text.append(data.year); text.append(getString(R.string.label_year)); text.append(" ");
                text.append(data.month); text.append(getString(R.string.label_month)); text.append(" ");
                text.append(data.day); text.append(getString(R.string.label_day));
            }

            birthdayText.setText(text.toString());
        }
    }
    //endregion

    private void onBirthdaySet(boolean luna, String y, String m, String d) {
        // Receives the picker's result, lunar flag first and then year, month and day as strings,
        // and hands it to the presenter.
        if (presenter != null) {
            presenter.setBirthday(luna, y, m, d);
        }
    }

    /**
     * No listener is set when there is no next target, which leaves the field's default editor
     * action in place. The IME option is read once here, so it must already be set by updateUi.
     */
    private void setEditorActionListener(EditTextView.Builder stub, CustomEditText nextTarget) {
        if(nextTarget != null) {
            int imeOpts = stub.getEditText().getImeOptions();

            stub.getEditText().setOnEditorActionListener((v, a, e) -> {
                // Only the action matching the configured option moves focus, and returning true
                // consumes it. Focus moves in a posted runnable, so the change happens after the
                // current editor action has been handled.
                if (a == imeOpts) {
                    stub.getEditText().post(() -> requestEditFocus(nextTarget));

                    return true;
                }

                return false;
            });
        }
    }

    private static void requestEditFocus(CustomEditText target) {
        target.requestFocus();
    }

    //region BaseListBox
    @Override
    public void showPictureSelectionListBox(boolean hasProfile, List<LBItem> items) {
        // When a profile picture already exists, a different list is shown and the presenter's
        // items are not used; otherwise the given items feed onPictureChoice.
        if (hasProfile) {
            showSelectDefaultPhotoList();
        } else {
            final ListBox.Builder builder = ListBox.with(this, items);

            builder
                    .setTitle(getString(R.string.label_choose_job))
                    .setChoiceMode(BaseDialog.CHOICE_MODE_NONE)
                    .setOnItemClickListener((p, i) -> onPictureChoice(p, i));

            builder.show();
        }
    }

    @Override
    public void showSexSelectionListBox(List<LBItem> items) {
        // Single-tap list with no checked state; the tapped item's value goes to onSexSelected.
        final ListBox.Builder builder = ListBox.with(this, items);

        builder
                .setTitle(getString(R.string.label_sex))
                .setChoiceMode(BaseDialog.CHOICE_MODE_NONE)
                .setOnItemClickListener((p, i) -> onSexSelected(p, i));

        builder.show();
    }
    //endregion

    //region Birthday dialog
    @Override
    public void showBirthdaySettingsBox(@NonNull Birthday birthday) {
        // The picker starts from the presenter's current birthday, including the lunar flag. Its
        // result flows back through onBirthdaySet, and the screen changes only if the presenter
        // then calls updateUi.
        final CustomDatePicker picker = new CustomDatePicker(EditGroupUserActivity.this,
                getString(R.string.label_birthday),
                birthday.luna,
                birthday.year,
                birthday.month,
                birthday.day,
                (luna, year, month, day) -> onBirthdaySet(luna, year, month, day)
        );

        picker.show();
    }
    //endregion

    private void onDeptsDismissed(int which, ListBox.Builder builder) {
        // The builder is captured so its checked items can be read after the box closes. Only OK
        // forwards them; cancel discards the user's ticks.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (presenter != null) {
                presenter.setCheckedDepts(builder.getCheckeds());
            }
        }
    }

    @Override
    public void updateDepartment(String depts) {
        // Called after the presenter has resolved the checked departments into display text; does
        // nothing before initView has bound the view.
        if (deptsText == null) return;

        deptsText.setText(depts);
    }

    @Override
    public void showDepartmentListBox(String label, List<LBItem> items) {
        // Multiple-choice list with OK and cancel; the title joins the presenter's label with a
        // select suffix.
        ListBox.Builder builder = ListBox.with(this, items);

        builder
                .setTitle(label + " " + getString(R.string.label_select))
                .setChoiceMode(BaseDialog.CHOICE_MODE_MULTIPLE)
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setOnDismissListener((w) -> onDeptsDismissed(w, builder));

        builder.show();
    }

    //region BasePresenterLoadView
    @Override
    public void startProgress() {
        // The id returned by showProgress is stored on the presenter so it can later stop that
        // same indicator.
        if (presenter != null) {
            presenter.setProgressId(showProgress());
        }
    }

    @Override
    public void stopProgress(int id) {
        stopProgress(id, null);
    }

    @Override
    public void stopProgress(int id, Callbacks.Callback0 onComplete) {
        // The indicator is hidden first, with the optional completion callback, and then the
        // presenter's stored id is reset to -1 so it no longer refers to a closed indicator.
        hideProgress(id, onComplete);

        if (presenter != null) {
            presenter.setProgressId(-1);
        }
    }

    @Override
    public void showErrorBox(int code, String... args) {
        // Only two codes get specific messages, empty name and invalid email. Every other code
        // falls back to the generic change-failed message, and args are not used.
        int titleid = 0;

        switch (code) {
            case -100010:
                titleid = R.string.msg_empty_name;
                break;

            case -100002:
                titleid = R.string.msg_invalid_email;
                break;

            default:
                titleid = R.string.msg_user_info_change_failed;
                break;
        }

        showMessageBox(getString(titleid));
    }

    @Override
    public void showErrorToast(int code) {

    }
    //endregion

    //region BaseView
    @Override
    public void setPresenter(EditGroupUserContract.Presenter presenter) {
        // Called from onCreate with a new presenter built around this view and a model.
        this.presenter = presenter;
    }
    //endregion
}
