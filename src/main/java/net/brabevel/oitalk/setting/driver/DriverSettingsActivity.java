/*
 * Screen where a user enters a phone number or code, either as a recommended person or as driver
 * settings, depending on the presenter's isSettings() mode. It is the view half of a presenter
 * pair: text edits, the OK view and the apply button forward input to the presenter. The presenter
 * calls the updateUi, progress, error and finish methods back, and those push changes onto the UI
 * thread. The map screen is opened for a start location, and its result is handed back through
 * setStart(). A result dialog ends the screen, and in settings mode the result carries an
 * "enabled" flag for the caller.
 */
package net.brabevel.oitalk.setting.driver;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.Serializable;
import java.util.List;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.model.POI;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.map.MapsActivity;
import net.brabevel.oitalk.setting.driver.presenter.DriverSettingsContract;
import net.brabevel.oitalk.setting.driver.presenter.DriverSettingsPresenter;

public class DriverSettingsActivity extends BasePermissionActivityV2 implements DriverSettingsContract.View {
    /**
     * Matched in onActivityResult to route the map screen's result to the presenter.
     */
    public static final int REQ_MAP_ATTACH_CODE = 801;
    public static final int REQ_DRIVER_SETTINGS_CODE = 800;

    private EditTextView.Builder editTextView;
    private TextView recommendedNameView, okView;
    private Button applyButton;

    private DriverSettingsPresenter presenter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it is in place before any view is
        // inflated.
        setTheme(R.style.DriverSettingsTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_driver_settings0);
        // Views are built first so their references exist by the time the presenter is created,
        // attached and initialised from the launching intent.
        initView();

        presenter = new DriverSettingsPresenter(this);
        presenter.attachView(this);
        presenter.init(getIntent());
    }

    @Override
    public void onClickNavi() {
        finish();
    }

    @Override
    public void updateUi(boolean success, String curStatus, String recommendedName, String userPhoneNumber, List<String> countryCodes, int selectCountryCodeId, String expiryDate, int progressId, boolean settings, boolean isDriver) {
        if (progressId != -1)
            hideProgress(progressId);
        runOnUiThread(()-> applyEditViewState(success, recommendedName, curStatus, isDriver));
    }

    @Override
    public void updateUi(String curStatus) {
    }

    @Override
    public void updateUi(boolean isVisible) {
        // Only the recommended-person mode lets this toggle the apply button; in settings mode
        // onResume keeps it enabled.
        if(presenter != null && !presenter.isSettings() && applyButton != null)
            applyButton.setEnabled(isVisible);
    }

    @Override
    public void updateUi(boolean success, String curStatus, boolean isDriver) {
        runOnUiThread(()-> applyEditViewState2(success, curStatus, isDriver));
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(presenter != null) {
            // Settings mode gets the driver settings title and an always-enabled apply button,
            // while the other mode gets the recommended-person title; the presenter is told to
            // resume after the title is set.
            if(presenter.isSettings()) {
                setTitle(getString(R.string.label_oidriver) + " " + getString(R.string.label_setting), "");
                applyButton.setEnabled(true);
            }
            else
                setTitle(getString(R.string.label_recommended_person));
            presenter.resuming();
        }

        // Paired with the removal in onPause, so the text listener is attached only while the
        // screen is resumed.
        if(editTextView != null)
            editTextView.addTextChangedListener();
    }

    @Override
    protected void onPause() {
        if(editTextView != null)
            editTextView.removeTextChangedListener();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        // The clear button shows only when there is text, and every change is passed to the
        // presenter as the current phone number or code.
        editTextView = EditTextView
                .with(this)
                .setView(findViewById(R.id.et_user_phone_number))
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setHint(getString(R.string.msg_enter_without))
                .setOnEditTextViewClearListener(()-> removeNumberOnClickEvent())
                .setOnEditTextViewListener(text -> {
                    int nLen = text.length();
                    editTextView.clearButton(nLen > 0);

                    if(presenter != null)
                        presenter.setPhoneNumberOrCode(text);
                })
                .build();

        okView = findViewById(R.id.tv_ok);
        okView.setOnClickListener(view -> {
            // The keypad is hidden before the entered text is submitted.
            CommonUtil.hideKeypad(this, view);
            if(presenter != null)
                presenter.clickEmployeeAndOidriver(editTextView.getText());
        });
        recommendedNameView = findViewById(R.id.tv_recommended_person_name);
        applyButton = findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(view -> {
            if(presenter != null)
                presenter.clickApply();
        });
    }

    private void removeNumberOnClickEvent() {
        if(editTextView != null) {
            editTextView.setText("");
            editTextView.setEnabled(true);

            if(presenter != null)
                presenter.setPhoneNumberOrCode("");
        }
    }

    private void showErrorBox(String message) {
        showMessageBox(message);
    }

    @Override
    public void startProgress() {
        // The presenter keeps the id so that a later stopProgress or updateUi call can hide the
        // same indicator.
        if(presenter != null)
            presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int progressId) {
        // An id of -1 is ignored; otherwise the indicator is hidden and the presenter's copy is
        // reset to -1.
        if(progressId != -1) {
            hideProgress(progressId);
            if(presenter != null)
                presenter.setProgressId(-1);
        }
    }

    @Override
    public void onFinish(boolean isSettings) {
        runOnUiThread(()-> showResultBox(isSettings));
    }

    private void showResultBox(boolean isSettings) {
        // isOis is true in settings mode. Example: in settings mode with isSettings false, the
        // message is msg_driver_settings_disabled; outside settings mode it is always msg_applied.
        boolean isOis = presenter != null && presenter.isSettings();

        String message = getString(isOis? isSettings? R.string.msg_driver_settings_enabled : R.string.msg_driver_settings_disabled : R.string.msg_applied);
        MessageBox
                .with(this)
                .setMessage(message)
                .setButtonType(BaseDialog.BTNType.OK)
                .setOnDismissListener(resultType -> {
                    // The screen finishes on any dismissal, whichever resultType the box reports.
                    DriverSettingsActivity.this.finishWithResult(isOis, isSettings, resultType);
                }).show();
    }

    private void finishWithResult(boolean isOis, boolean isSettings, int resultType) {
        // Only settings mode returns the "enabled" extra; the other mode returns a plain
        // RESULT_OK.
        if(isOis) {
            Intent intent = new Intent();
            intent.putExtra("enabled", isSettings);
            setResult(RESULT_OK, intent);
        }
        else
            setResult(RESULT_OK);
        finish();
    }

    @Override
    public void openMap(_Map map) {
        // Opens the map in mode 2, with the optional prior map and a send-location label;
        // SINGLE_TOP with CLEAR_TOP reuses an existing map instance instead of stacking a new one.
        runOnUiThread(() -> {
            Intent intent = new Intent(DriverSettingsActivity.this, MapsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("mode", 2);
            if(map != null)
                bundle.putSerializable("map", map);
            bundle.putString("label", getString(R.string.label_send_location));
            intent.putExtra("data", bundle);

            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            DriverSettingsActivity.this.startActivityForResult(intent, REQ_MAP_ATTACH_CODE);
        });
    }

    @Override
    public void showEmptyStartBox() {
        showErrorBox(getString(R.string.msg_hint_setting_start));
    }

    @Override
    public void showErrorBox(int errorCode) {
        runOnUiThread(() -> {
            // Unlisted codes fall back to the generic failed-to-apply message.
            int strRes = R.string.err_msg_failed_to_apply;
            switch(errorCode) {
                case -4904:
                    strRes = R.string.err_msg_not_find_company;
                    break;
                case -4905:
                    strRes = R.string.err_msg_not_find_chapter;
                    break;
                case -4906:
                    strRes = R.string.err_msg_not_find_employee;
                    break;
                case -4900:
                    // -4900 asks for confirmation instead of showing an error; a resultType of -1
                    // calls clickForce(), and the return skips the generic box.
                    MessageBox
                            .with(this)
                            .setMessage(getString(R.string.err_msg_exists_mileage))
                            .setButtonType(BaseDialog.BTNType.OKCANCEL)
                            .setOnDismissListener(resultType -> {
                                if(resultType == -1 && presenter != null)
                                    presenter.clickForce();
                            }).show();
                    return;
                case -75:
                    strRes = R.string.err_not_support_fun_of_cur_ver;
                    break;

            }

            showErrorBox(getString(strRes));
        });

    }

    @Override
    protected void onActivityResult(int was, int rs, @Nullable Intent is) {
        if (was == REQ_MAP_ATTACH_CODE) {
            if(rs == RESULT_OK && is != null) {
                String poistring = is.getStringExtra("center");
                String customAddr = is.getStringExtra("address");

                Serializable serialize = is.getSerializableExtra("poi");
                POI poi = null;
                if(serialize instanceof POI)
                    poi = (POI)serialize;


                if(presenter != null)
                    presenter.setStart(poistring, customAddr, poi);
            }
        }
        else {
            super.onActivityResult(was, rs, is);
        }
    }

    /**
     * Enabled text uses a selector colour, and disabled text uses the fixed font_level42.
     */
    private ColorStateList getColorStateList(boolean bEnabled) {
        int nColorState = bEnabled? R.color.common_text_selector : R.color.font_level42;
        return ContextCompat.getColorStateList(this, nColorState);
    }

    private void applyEditViewState(boolean success, String recommendedName, String curStatus, boolean isDriver) {

        boolean clear = false;

        if(editTextView != null) {
            // The field is editable only after a successful lookup that returned no recommended
            // name; a found name locks the shown value.
            clear = success && isEmptyText(recommendedName);
            editTextView.setText(curStatus);
            editTextView.setEnabled(clear);
            ColorStateList colorStateList = getColorStateList(clear);
            editTextView.getEditText().setTextColor(colorStateList);
        }

        updateRecommendedName(success, recommendedName);
        if(okView != null) {
            okView.setEnabled(success);
            // The OK view is always hidden after an update, whatever success is.
            okView.setVisibility(View.GONE);
        }

        if(presenter != null && !presenter.isSettings() && applyButton != null)
            applyButton.setEnabled(isDriver);
    }

    private void applyEditViewState2(boolean success, String curStatus, boolean isDriver) {

        if(editTextView != null) {
            // On failure the field is locked but keeps the enabled text colour.
            if(!success) {
                editTextView.setEnabled(false);
                ColorStateList colorStateList = getColorStateList(true);
                editTextView.getEditText().setTextColor(colorStateList);
            }
            else {
                // On success the field stays editable only while curStatus is empty.
                boolean clear = isEmptyText(curStatus);
                editTextView.setEnabled(clear);
                ColorStateList colorStateList = getColorStateList(clear);
                editTextView.getEditText().setTextColor(colorStateList);
            }
        }

        // curStatus doubles as the recommended name shown in the label.
        updateRecommendedName(success, curStatus);
        if(okView != null) {
            okView.setEnabled(success);
            okView.setVisibility(View.GONE);
        }

        if(presenter != null && !presenter.isSettings() && applyButton != null)
            applyButton.setEnabled(isDriver);
    }

    /**
     * An empty name leaves the label blank. The label is enabled only when the lookup succeeded
     * and a name exists; on failure it is always disabled.
     */
    private void updateRecommendedName(boolean isFindCompany, String empName) {
        if(recommendedNameView != null) {
            boolean clear = isEmptyText(empName);
            StringBuilder sb = new StringBuilder();
            if(!clear) {
                sb.append(getString(R.string.label_recommended_person_name));
                sb.append(" : ");
                sb.append(empName);
            }
            recommendedNameView.setText(sb.toString());
            if(isFindCompany)
                recommendedNameView.setEnabled(!clear);
            else
                recommendedNameView.setEnabled(isFindCompany);
        }
    }
}
