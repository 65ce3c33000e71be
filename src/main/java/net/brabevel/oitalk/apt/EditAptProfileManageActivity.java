/*
 * Runs the screen for editing an apartment profile, as the view half of a view/presenter contract.
 * onCreate builds the widgets in initView, creates the presenter, and lets it start from the
 * Intent or restore from the saved bundle. The presenter then fills the screen through initUi and
 * the update methods. Clicks, list choices, dialog results and text edits go back to the
 * presenter, which answers through error boxes, the confirm dialog, the progress calls or
 * onFinish. A layout listener and a gesture detector keep the focused field above the keypad and
 * close the keyboard while scrolling.
 */
package net.brabevel.oitalk.apt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.apt.model.EditAptProfileManageModel;
import net.brabevel.oitalk.apt.presenter.EditAptProfileManageContract;
import net.brabevel.oitalk.apt.presenter.EditAptProfileManagePresenter;
import net.brabevel.oitalk.customview.CustomEditText;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.CustomLinkMovementMethod;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.settings.dept.DepartmentSelectionPopupActivity;
import net.brabevel.oitalk.webview.Params;

/**
 * Every view registered with setOnClickListener(this) is routed through onClick, and ids it does
 * not match fall through to the base class.
 */
public class EditAptProfileManageActivity extends BasePermissionActivityV2 implements EditAptProfileManageContract.View
{
    private RoundedImageView profileImage;
    private TextView deptLabel, labelEtc;
    private TextView deptView, sexView, ageGroupView, deptWarning, etcWarning;
    /**
     * onDestroy sets these builders to null, so every use checks them for null first.
     */
    private EditTextView.Builder nameEditor, introduceEditor, etcEditor;
    private Group deptGroup, etcGroup;
    private CheckBox agreeCheckBox, marketingPushCheckBox, marketingCheckBox;
    private TextView termsView, marketingView, adPushView;
    private NestedScrollView scrollView;
    /**
     * Set in onCreate through setPresenter and cleared in onDestroy, so every forwarding call
     * checks it for null.
     */
    private EditAptProfileManageContract.Presenter presenter;
    /**
     * Created in initView and fed only by onScrollTouch.
     */
    private GestureDetectorCompat gestureDetector;

    /**
     * An empty url, as judged by Utils.isEmpty, shows the default drawable at once. Otherwise
     * Glide loads the url as a bitmap, with the same default as placeholder and error image.
     */
    private void loadProfileImage(String url)
    {
        if(profileImage == null)
            return;

        if(Utils.isEmpty(url))
        {
            profileImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_profile_default));
            return;
        }

        Glide.with(this)
                .asBitmap()
                .placeholder(R.drawable.icon_profile_default)
                .error(R.drawable.icon_profile_default)
                .load(url)
                .fitCenter()
                .into(profileImage);
    }

    /**
     * Checks the editors in a fixed order (name, etc, introduce) and returns the EditText of the
     * first focused one. It returns null when none is focused or the builders were cleared.
     */
    private CustomEditText getFocusedEditText()
    {
        CustomEditText et = null;
        EditTextView.BaseEditTextViewBuilder builder = null;
        if(nameEditor != null && nameEditor.isFocused())
        {
            builder = nameEditor;
        }
        else if(etcEditor != null && etcEditor.isFocused())
        {
            builder = etcEditor;
        }
        else if(introduceEditor != null && introduceEditor.isFocused())
        {
            builder = introduceEditor;
        }

        if(builder != null)
            et = builder.getEditText();

        return et;
    }

    /**
     * Builds "<marketing label> <agree> : <date>", and puts the no-agree text in place of an empty
     * date. Only the marketing label part gets the underline span, and linkClickListener opens the
     * terms page on a click.
     */
    private SpannableString buildMarketingText(String date)
    {
        StringBuilder builder = new StringBuilder();
        String s = builder.append(getString(R.string.label_using_marketing)).append(" ")
                .append(getString(R.string.label_agree)).append(" : ").append(Utils.isEmpty(date) ? getString(R.string.label_no_agree1) : date).toString();
        return Utils.getUnderlineSpan(s, ContextCompat.getColor(this, R.color.color_text_type88), linkClickListener, getString(R.string.label_using_marketing));
    }

    /**
     * The visible bottom is the display height minus the stored keypad height (0 if none is
     * stored). If the view's distance goes past it, the target is |bottom - (viewBottom +
     * scrollY)|; otherwise it is -1, meaning no scroll. Example: display 2000 and keypad 800 give
     * bottom 1200; viewBottom 1500 with scrollY 100 gives |1200 - 1600| = 400.
     */
    private int computeScrollTarget(View view, int scrollY)
    {
        int target = -1;
        int bottom = 0;

        int displayHeight = DisplayUtil.getDisplayHeight(this);

        int GAP = PreferenceUtil.getInstance().getKeyPadHeight(0);

        bottom = displayHeight - GAP;

        int viewBottom = computeDistanceToView(view);

        if(bottom < viewBottom)
            target = Math.abs(bottom - (viewBottom + scrollY));

        return target;
    }

    /**
     * A field initializer, so it is already set when initView calls buildMarketingText.
     */
    private Utils.CustomClickSpan.OnClickListener linkClickListener = this::onTermsLinkClick;

    /**
     * Runs on every layout change of the scroll view. The bounds arguments are ignored; only the
     * focused field's position decides whether to scroll.
     */
    private void onLayoutChanged(View v, int l, int t, int r, int b, int oL, int ot, int oR, int oB)
    {
        CustomEditText ce = getFocusedEditText();
        if(ce == null)
            return;

        int scrollY = scrollView != null ? scrollView.getScrollY() : 0;

        int target = computeScrollTarget(ce, scrollY);

        if(target > -1)
            scrollView.scrollTo(0, target);
    }

    /**
     * Returns whatever the detector reports. The listener keeps the SimpleOnGestureListener
     * defaults apart from closing the keyboard in onScroll.
     */
    private boolean onScrollTouch(View v, MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * The three change handlers push the editor's current text to the presenter on each change.
     */
    private void onNameChanged(String name)
    {
        if(presenter != null)
            presenter.setEditName(name);
    }

    private void onEtcChanged(String etc)
    {
        if(presenter != null)
            presenter.setEditEtc(etc);
    }

    private void onIntroduceChanged(String introduce)
    {
        if(presenter != null)
            presenter.setEditIntroduce(introduce);
    }

    /**
     * The span text is ignored; any click on the underlined part opens the terms page.
     */
    private void onTermsLinkClick(String text)
    {
        startTermsDetailViewActivity();
    }

    private static void focusEditText(EditText et)
    {
        et.requestFocus();
    }

    /**
     * Consumes the action only when it matches srcAction and a next field exists, then moves focus
     * there. The focus change is posted to the source view's queue, so it runs after the current
     * editor action has been handled. Otherwise it returns false and default handling goes on.
     */
    private static boolean onEditorAction(int srcAction, EditText et, EditText src, TextView v, int actionId, KeyEvent event)
    {
        if(actionId == srcAction && et != null)
        {
            src.post(() -> focusEditText(et));
            return true;
        }
        return false;
    }

    /**
     * Only a dismiss value of -1 turns marketing agreement off; any other value leaves it
     * unchanged.
     */
    private void onMarketingDismiss(int which)
    {
        if(presenter != null && which == -1)
            presenter.setMarketingAgree(false);
    }

    /**
     * The confirmed path calls clickDone(true), while the done button itself passes false.
     */
    private void onModifyConfirm(int which)
    {
        if(presenter != null && which == -1)
            presenter.clickDone(true);
    }

    /**
     * The item tag must be an Integer, or the cast fails.
     */
    private void onAgeGroupSelected(int position, Object tag)
    {
        if(presenter != null)
            presenter.setAgeGroup((Integer) tag);
    }

    private void onSexSelected(int position, Object tag)
    {
        if(presenter != null)
            presenter.setSex((Integer) tag);
    }

    /**
     * GONE removes the group from layout rather than just hiding it.
     */
    private void setDeptGroupVisible(boolean visible)
    {
        if(deptGroup != null)
            deptGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setDeptText(String text)
    {
        if(deptView == null)
            return;

        deptView.setText(text);
    }

    private void setEtcGroupVisible(boolean visible)
    {
        if(etcGroup != null)
            etcGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A null field is skipped. A null nextET leaves the action unconsumed, because onEditorAction
     * returns false.
     */
    private void bindEditorAction(EditText et, EditText nextET, int editorAction)
    {
        if(et == null)
            return;

        et.setOnEditorActionListener((v, actionId, event) -> onEditorAction(editorAction, nextET, et, v, actionId, event));
    }

    private void showPersonalizedInfo()
    {
        MessageBox.with(this)
                .setTitle(getString(R.string.label_personalized_settings))
                .setButtonType(BaseDialog.BTNType.OK)
                .setMessage(getString(R.string.msg_personalized_settings_desc))
                .show();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView()
    {
        scrollView = findViewById(R.id.scroll_view);
        // Lets onLayoutChanged scroll the focused field back into view when the layout size
        // changes.
        scrollView.addOnLayoutChangeListener(this::onLayoutChanged);
        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                // Closes the keyboard for the focused field as soon as the user drags the list.
                SoftKeyboard.close(getFocusedEditText());
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        scrollView.setOnTouchListener(this::onScrollTouch);
        findViewById(R.id.btn_profile).setOnClickListener(this);
        profileImage = findViewById(R.id.iv_profile);

        // The register-profile label is hidden on this edit screen.
        findViewById(R.id.tv_register_profile).setVisibility(View.GONE);

        deptGroup = findViewById(R.id.v_group_dept);
        etcGroup = findViewById(R.id.v_group_etc);

        deptLabel = findViewById(R.id.tv_label_dept);
        labelEtc = findViewById(R.id.tv_label_etc);

        deptView = findViewById(R.id.tv_dept);
        deptWarning = findViewById(R.id.tv_warning0);
        etcWarning = findViewById(R.id.tv_warning1);

        nameEditor = EditTextView.with(this)
                .setView(findViewById(R.id.et_name))
                .setGravity(Gravity.START | Gravity.CENTER_VERTICAL)
                .setSymbol(R.drawable.icon_input_profile_default)
                .setClearButtonActived(true)
                .setOnEditTextViewListener(this::onNameChanged).build();

        etcEditor = EditTextView.with(this)
                .setView(findViewById(R.id.et_etc))
                .setHint(getString(R.string.label_hint_etc0))
                .setGravity(Gravity.START | Gravity.CENTER_VERTICAL)
                .setClearButtonActived(true)
                .setOnEditTextViewListener(this::onEtcChanged).build();
        // Disabled at first; initUi enables it according to the editable flag when the etc group
        // is used.
        etcEditor.setEnabled(false);
        // A color state list, so the text color can follow the enabled state.
        etcEditor.getEditText().setTextColor(ContextCompat.getColorStateList(this, R.color.color_text_type1));

        introduceEditor = EditTextView.with(this)
                .setView(findViewById(R.id.et_introduce))
                .setGravity(Gravity.START | Gravity.CENTER_VERTICAL)
                .setClearButtonActived(true)
                .setHint(getString(R.string.label_introduce))
                .setOnEditTextViewListener(this::onIntroduceChanged).build();

        findViewById(R.id.btn_done).setOnClickListener(this);

        findViewById(R.id.v_icon_info).setOnClickListener(this);

        ageGroupView = findViewById(R.id.tv_age_group);
        sexView = findViewById(R.id.tv_sex);
        ageGroupView.setOnClickListener(this);
        sexView.setOnClickListener(this);

        agreeCheckBox = findViewById(R.id.checkbox);
        marketingCheckBox = findViewById(R.id.checkbox0);
        marketingPushCheckBox = findViewById(R.id.checkbox1);

        termsView = findViewById(R.id.tv_terms);
        marketingView = findViewById(R.id.tv_marketing);
        adPushView = findViewById(R.id.tv_ad_push);

        // A movement method is needed for the clickable span to receive touches.
        marketingView.setMovementMethod(new CustomLinkMovementMethod(null));
        // Placeholder built with an empty date until initUi passes the real value.
        marketingView.setText(buildMarketingText(""));

        marketingCheckBox.setOnClickListener(this);
        marketingPushCheckBox.setOnClickListener(this);
    }

    /**
     * Called by the presenter with every display value. Both the dept and etc blocks build their
     * labels as title plus the essential-select or essential-input suffix.
     */
    @Override
    public void initUi(String profile, String name, String dept, String etc, String introduce, String deptTitle, String etcTitle, boolean bDept, boolean bEtc, boolean editable, int houseNo, String ageGroup, String sex, String terms, String marketing, boolean marketingAgree, boolean adPush)
    {
        loadProfileImage(profile);

        if(nameEditor != null)
            nameEditor.setText(name);

        StringBuilder sb = new StringBuilder();

        if(bDept)
        {
            sb.append(deptTitle).append(getString(R.string.err_msg_empty_essential_select));
            if(deptLabel != null)
                deptLabel.setText(sb.toString());
            if(deptView != null)
                deptView.setHint(sb.toString());
            setDeptText(dept);
            // A null listener removes clicks, so the department can be changed only when editable
            // is true.
            deptView.setOnClickListener(editable ? this : null);
            if(deptWarning != null)
            {
                // One StringBuilder is reused for every text here, so each use starts by clearing
                // it with setLength(0).
                sb.setLength(0);
                // When editable, the warning format takes the title and house number; otherwise it
                // takes only the house number.
                sb.append(editable
                        ? String.format(getString(R.string.msg_change_house_no), deptTitle, houseNo)
                        : String.format(getString(R.string.msg_changed_house_no), houseNo)
                );

                deptWarning.setText(sb.toString());
            }
        }
        setDeptGroupVisible(bDept);

        if(bEtc)
        {
            sb.setLength(0);
            sb.append(etcTitle).append(getString(R.string.err_msg_empty_essential_input));
            if(labelEtc != null)
                labelEtc.setText(sb.toString());
            if(etcEditor != null)
            {
                etcEditor.setText(etc);
                // NEXT on the etc field moves focus to the introduce field through
                // bindEditorAction.
                etcEditor.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                etcEditor.setEnabled(editable);

                bindEditorAction(
                        etcEditor.getEditText(),
                        introduceEditor != null ? introduceEditor.getEditText() : null,
                        EditorInfo.IME_ACTION_NEXT
                );
            }

            if(etcWarning != null)
            {
                sb.setLength(0);
                sb.append(editable
                        ? String.format(getString(R.string.msg_change_house_no), etcTitle, houseNo)
                        : String.format(getString(R.string.msg_changed_house_no), houseNo)
                );

                etcWarning.setText(sb.toString());
            }
        }
        setEtcGroupVisible(bEtc);

        if(introduceEditor != null)
            introduceEditor.setText(introduce);

        if(ageGroupView != null)
            ageGroupView.setText(ageGroup);

        if(sexView != null)
            sexView.setText(sex);

        if(termsView != null)
        {
            sb.setLength(0);
            sb.append(getString(R.string.label_agree_provide_personal_info)).append(" : ").append(terms);

            termsView.setText(sb.toString());
        }

        if(marketingView != null)
        {
            marketingView.setText(buildMarketingText(marketing));
        }

        // setMarketingPushChecked also sends the value back to the presenter, while
        // setMarketingChecked only sets the checkbox.
        setMarketingPushChecked(adPush);
        setMarketingChecked(marketingAgree);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a RESULT_OK from department selection is handled here; every other request goes to
        // the base class.
        switch (requestCode)
        {
            // department selection request
            case REQ_CODE_DEPARTMENT_SELECTION:
                if(presenter != null && resultCode == RESULT_OK)
                    presenter.setDepartmentSelectResult(data);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_done:
                if(presenter != null)
                    presenter.clickDone(false);
                break;

            case R.id.btn_profile:
                showSelectDefaultPhotoList();
                break;

            // Passes the checkbox state after the click has toggled it; the presenter decides what
            // follows.
            case R.id.checkbox0:
                if(presenter != null)
                    presenter.clickMarketingAgree(marketingCheckBox.isChecked());
                break;

            // The push checkbox is handled here: its state is set again and sent to the presenter.
            case R.id.checkbox1:
                setMarketingPushChecked(marketingPushCheckBox.isChecked());
                break;

            case R.id.tv_age_group:
                if(presenter != null)
                    presenter.clickAgeGroup();
                break;

            case R.id.tv_sex:
                if(presenter != null)
                    presenter.clickSex();
                break;

            case R.id.tv_dept:
                if(presenter != null)
                    presenter.clickDepartmentSelection();
                break;

            case R.id.v_icon_info:
                showPersonalizedInfo();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The theme must be set before super.onCreate for it to apply to this window.
        setTheme(R.style.AptProfileManageTheme_Edit);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_apt_profile_manage);

        // The views must exist before the presenter starts, since starting leads it to call
        // initUi.
        initView();

        setSoftKeyboardDetact(getWindow().getDecorView());

        setPresenter(new EditAptProfileManagePresenter(this, new EditAptProfileManageModel(this)));

        // A fresh launch reads its input from the Intent, while a re-created activity restores
        // from the bundle written in onSaveInstanceState.
        if(savedInstanceState == null)
        {
            presenter.onStart(getIntent());
        }
        else
        {
            presenter.onRestoreInstanceState(savedInstanceState);
        }

        setTitle(getString(R.string.label_apt_profile_settings));
    }

    @Override
    public void onCropImage(String originUrl, String file)
    {
        if(presenter == null)
            return;

        // The presenter gets both the original url and the cropped file, but the preview shows the
        // cropped file.
        presenter.addPhoto(originUrl, file);

        loadProfileImage(file);
    }

    @Override
    public void onDefaultImage()
    {
        // Empty strings are passed as the photo; the image view is not changed here.
        if(presenter != null)
            presenter.addPhoto("", "");
    }

    @Override
    protected void onDestroy()
    {
        // Clearing the builders makes later callbacks that reach getFocusedEditText or the
        // lifecycle methods do nothing.
        nameEditor = null;
        etcEditor = null;
        introduceEditor = null;

        // The presenter is told to clean up before its reference is dropped.
        if(presenter != null)
            presenter.onDestroy();

        presenter = null;

        super.onDestroy();
    }

    @Override
    public void onFinish(boolean bUpdate)
    {
        // RESULT_OK is set only when the presenter reports an update; otherwise the default result
        // is left as is.
        if(bUpdate)
            setResult(RESULT_OK);

        finish();
    }

    @Override
    protected void onPause()
    {
        // Closes the keyboard and detaches the text listeners, the reverse of onResume.
        SoftKeyboard.close(getFocusedEditText());

        if(nameEditor != null)
            nameEditor.removeTextChangedListener();

        if(etcEditor != null)
            etcEditor.removeTextChangedListener();

        if(introduceEditor != null)
            introduceEditor.removeTextChangedListener();

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        // Text listeners are attached here, so they are in place only after onCreate has filled
        // the fields through initUi.
        super.onResume();
        if(nameEditor != null)
            nameEditor.addTextChangedListener();

        if(etcEditor != null)
            etcEditor.addTextChangedListener();

        if(introduceEditor != null)
            introduceEditor.addTextChangedListener();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The presenter writes its state into the same bundle that onCreate later hands to
        // onRestoreInstanceState.
        if(presenter != null)
            presenter.onSaveInstanceState(outState);
    }

    @Override
    public void setMarketingChecked(boolean b)
    {
        if(marketingCheckBox != null)
            marketingCheckBox.setChecked(b);
    }

    @Override
    public void setMarketingPushChecked(boolean b)
    {
        if(marketingPushCheckBox != null)
            marketingPushCheckBox.setChecked(b);

        if(presenter != null)
            presenter.setMarketingPush(b);
    }

    @Override
    public void setPresenter(EditAptProfileManageContract.Presenter presenter)
    {
        this.presenter = presenter;
    }

    /**
     * Maps each error code to a message; any unmatched code still shows a box with an empty
     * message. Callers must pass options[0] for -100072, -100020 and -100071, and at least two
     * options for -100024, which reads options[1].
     */
    @Override
    public void showErrorBox(int errCode, String... options)
    {
        String msg = "";
        switch (errCode)
        {
            case -100010:
                msg = getString(R.string.msg_empty_name);
                break;

            case -100072:
                msg = String.format(getString(R.string.msg_only_one_selected), options[0]);
                break;

            case -100020:
                msg = new StringBuilder().append(options[0]).append(getString(R.string.err_msg_empty_essential_select)).toString();
                break;

            case -100024:
                msg = new StringBuilder().append(options[1]).append(getString(R.string.err_msg_empty_essential_input)).toString();
                break;

            case -100030:
                msg = getString(R.string.msg_user_info_change_failed);
                break;

            case -100071:
                msg = String.format(getString(R.string.err_msg_empty_departments), options[0]);
                break;

            case -100108:
                msg = getString(R.string.msg_no_checked_marketing_agree);
                break;

            case -100107:
            // Both codes share one message.
            case -100106:
                msg = getString(R.string.msg_no_select_all_age_group_with_sex);
                break;

            case -100110:
                msg = getString(R.string.msg_marketing_agree_no_select_all_age_group_with_sex);
                break;

            // The only case that asks for confirmation: OK/CANCEL, with onMarketingDismiss
            // deciding on dismiss. It returns early, so the plain message box is not shown as
            // well.
            case -100109:
                msg = getString(R.string.msg_cancel_marketing_agree);
                MessageBox.with(this)
                        .setMessage(msg)
                        .setButtonType(BaseDialog.BTNType.OKCANCEL)
                        .setOnDismissListener(this::onMarketingDismiss)
                        .show();
                return;

            default:
                break;
        }

        showMessageBox(msg);
    }

    @Override
    public void showErrorToast(int errCode)
    {

    }

    @Override
    public void showModifyInfo()
    {
        // Confirming this dialog calls clickDone(true) through onModifyConfirm.
        MessageBox.with(this)
                .setMessage(getString(R.string.msg_modify_info))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setOnDismissListener(this::onModifyConfirm)
                .show();
    }

    @Override
    public void showSelectAgeGroupBox(List<LBItem> items)
    {
        // Single choice with no title, unlike the sex list below.
        ListBox.with(this, items)
                .setChoiceMode(BaseDialog.CHOICE_MODE_SINGLE)
                .setOnItemClickListener(this::onAgeGroupSelected)
                .show();
    }

    @Override
    public void showSelectSexBox(List<LBItem> items)
    {
        ListBox.with(this, items)
                .setTitle(getString(R.string.label_sex))
                .setChoiceMode(BaseDialog.CHOICE_MODE_SINGLE)
                .setOnItemClickListener(this::onSexSelected)
                .show();
    }

    @Override
    public void startDepartmentSelectionActivity(String groupId, List<String> deptIds)
    {
        // The selected departments come back through onActivityResult with
        // REQ_CODE_DEPARTMENT_SELECTION.
        Intent intent = new Intent(this, DepartmentSelectionPopupActivity.class);
        intent.putExtra("group_id", groupId);

        // dept_ids is added only for a non-empty list. The list must be an ArrayList at runtime
        // for the cast to succeed.
        if(deptIds != null && !deptIds.isEmpty())
            intent.putExtra("dept_ids", (ArrayList) deptIds);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_DEPARTMENT_SELECTION);
    }

    @Override
    public void startProgress()
    {
        // No progress is shown when the presenter is gone, since nothing could hold its id.
        if(presenter == null)
            return;

        presenter.setProgressId(showProgress(false));
    }

    public void startTermsDetailViewActivity()
    {
        Params params = new Params();
        String uri = Config.getPersonalizedAgree();
        // The query string is added by plain concatenation to the configured base address.
        uri += "?debug=false";
        params.url = uri;

        Intent intent = new Intent(this, AptActivity.class);
        // Params carries the url to AptActivity as the "params" extra.
        intent.putExtra("params", params);
        startActivity(intent);
    }

    @Override
    public void stopProgress(int progressId)
    {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback)
    {
        // After hiding, the presenter's id is reset to -1.
        hideProgress(progressId, callback);

        if(presenter != null)
            presenter.setProgressId(-1);
    }

    @Override
    public void updateAgeGroup(String text)
    {
        if(ageGroupView == null)
            return;

        ageGroupView.setText(text);
    }

    @Override
    public void updateProfile(String url)
    {
        loadProfileImage(url);
    }

    @Override
    public void updateSex(String text)
    {
        if(sexView == null)
            return;

        sexView.setText(text);
    }

    @Override
    public void updateUi(String deptName)
    {
        // Only the department text is refreshed here.
        setDeptText(deptName);
    }
}
