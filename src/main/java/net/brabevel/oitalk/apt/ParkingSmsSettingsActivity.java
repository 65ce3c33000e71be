/*
 * Runs the parking SMS registration screen, where the user reviews their real name, phone number
 * and car number, picks an entry from a spinner, ticks three agreement boxes and submits. The
 * activity is a passive view: user actions go to the presenter, and the presenter calls back into
 * the contract methods to fill the screen, show dialogs or open other screens. The presenter
 * reference is the shared state: it is set in onCreate, cleared in onDestroy, and every callback
 * checks it for null so late clicks or dialog dismissals do nothing. Dialog dismiss listeners pass
 * a status back, and a status of -1 is what forwards the matching action to the presenter.
 */
package net.brabevel.oitalk.apt;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.EditActivity;
import net.brabevel.oitalk.account.data.AccItem;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.apt.model.ParkingSmsSettingsModel;
import net.brabevel.oitalk.apt.presenter.ParkingSmsSettingsContract;
import net.brabevel.oitalk.apt.presenter.ParkingSmsSettingsPresenter;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.CustomLinkMovementMethod;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.setting.GuideActivity;
import net.brabevel.oitalk.settings.parking.ParkingRegistrationCompleteActivity;
import net.brabevel.oitalk.terms.data.TermsType;
import net.brabevel.oitalk.webview.Params;

public class ParkingSmsSettingsActivity extends BasePermissionActivityV2 implements ParkingSmsSettingsContract.View {
    private TextView registerLaterLink;
    private CheckBox realNameCheckBox;
    private CheckBox termsCheckBox;
    private CheckBox reminderCheckBox;

    private AppCompatSpinner carSpinner;
    private View spinnerOutline;
    private Button registerButton;
    private TextView nameView;
    private TextView phoneNumView;
    private TextView carNumView;
    private RadioGroup phoneOptionGroup;

    /**
     * Index 0 holds the fade-in and index 1 the fade-out, both filled by createAnimations; each
     * one's end listener starts the other, so the spinner outline pulses until cancelled.
     */
    private Animation[] animations = new Animation[2];

    /**
     * Null before onCreate assigns it and after onDestroy clears it, which is why each handler
     * returns early on null.
     */
    private ParkingSmsSettingsContract.Presenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // views pick it up.
        setTheme(R.style.ParkingSmsSettingsTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_sms_settings);
        // Views and listeners are wired before the presenter exists, so any early listener call
        // (such as the spinner selecting position 0) meets a null presenter and is ignored.
        initView();
        setPresenter(new ParkingSmsSettingsPresenter(this, new ParkingSmsSettingsModel(this)));
        // On a fresh start the presenter reads the launching intent; after recreation it restores
        // its own saved state instead, so onStart is not run twice.
        if(savedInstanceState == null) {
            presenter.onStart(getIntent());
        } else {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        // Animations are cancelled first because the fade-in and fade-out listeners restart each
        // other and would otherwise keep running on a destroyed view.
        cancelAllAnimations();
        if(presenter != null) {
            presenter.onDestroy();
            // Clearing the reference makes any dialog or link callback that fires after
            // destruction a no-op.
            setPresenter(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(R.string.label_parking_sms_service));
    }

    @Override
    protected void setActionBarActionMenu(@NonNull View actionMenu) {
        // Only a FrameLayout container can take the inflated menu; any other view is left
        // unchanged.
        if(!(actionMenu instanceof  FrameLayout)) return;
        actionMenu.setVisibility(View.VISIBLE);
        View actionMenuLayout = LayoutInflater.from(actionMenu.getContext()).inflate(R.layout.layout_noti_talk_action_menu, null);
        ((FrameLayout)actionMenu).addView(actionMenuLayout);

        FrameLayout infoButton = actionMenuLayout.findViewById(R.id.btn_info);
        infoButton.setOnClickListener(v -> {
            onGuideClicked(v);
        });
    }
    private void onGuideClicked(View view) {
        if (presenter == null) return;
        presenter.clickGuide();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if(presenter == null) return;
        presenter.onSaveInstanceState(outState);
    }

    //region interface ParkingSmsSettingsContract.View
    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void showRegiterLaterBox(boolean isApartment) {
        String message = isApartment ? getString(R.string.msg_parking_sms_register_later) : getString(R.string.msg_parking_sms_register_later1);
        MessageBox.with(this)
                .setMessage(message)
                .setButtonType(BaseDialog.BTNType.OKCANCEL).setPositiveButton(getString(R.string.label_register_later))
                .setOnDismissListener(this::onRegisterLaterConfirmed)
                .show();
    }

    @Override
    public void startRealNameModifyActivity(String currentRealName) {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("_id", AccItem._ID.REAL_NAME);
        intent.putExtra("label", getString(R.string.label_profile_real_name_modify));
        intent.putExtra("data", currentRealName);
        intent.putExtra("hint", getString(R.string.label_real_name));

        // CLEAR_TOP with SINGLE_TOP reuses an existing edit screen on the back stack instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // REQ_CODE_REAL_NAME_MODIFY must match the case in onActivityResult.
        startActivityForResult(intent, REQ_CODE_REAL_NAME_MODIFY);
    }

    @Override
    public void startProgress() {
        if (presenter == null) return;
        // The id returned by showProgress is stored in the presenter so it can later pass it back
        // to stopProgress.
        presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 listener) {
        // The progress view is hidden even when the presenter is already gone; only the id reset
        // to -1 is skipped.
        hideProgress(progressId, listener);
        if (presenter == null) return;
        presenter.setProgressId(-1);
    }

    @Override
    public void showErrorToast(int messageResId) {
    }

    @Override
    public void showTermsBox(TermsType termsType, String[] explains) {
        String title = getString(R.string.laber_3rd_agree_terms);
        SpannableStringBuilder message = new SpannableStringBuilder();
        // size is the last index, so separators go after every item except the last. With three
        // explains, items 0, 1 and 2 are appended with separators after 0 and 1. An empty array
        // gives size -1, the loop never runs and the box shows an empty message.
        int i, size = explains.length - 1;
        // Reminder text is shown as bulleted lines with a blank line between them and its own
        // title; any other terms type gets plain lines joined by single newlines.
        if(termsType.equals(TermsType.T_PARKING_SMS_REMINDER)) {
            title = getString(R.string.label_reminder);
            int leadingMargin = getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
            for(i = 0 ; i <= size ; i++) {
                message.append(Utils.getBulletSpanText(this, explains[i], leadingMargin, R.color.color_text_type2));
                if(i < size) {
                    message.append("\n").append("\n");
                }
            }
        } else {
            for(i = 0 ; i <= size ; i++) {
                message.append(explains[i]);
                if(i < size) {
                    message.append("\n");
                }
            }
        }

        MessageBox.with(this)
                .setTitle(title)
                .setMessage(message)
                .setButtonType(BaseDialog.BTNType.OK)
                .show();
    }

    @Override
    public void startGuideActivity(String url) {
        Intent intent = new Intent(this, GuideActivity.class);
        Params params = new Params();
        params.url = url;

        intent.putExtra("params", params);
        startActivity(intent);
    }

    @Override
    public void startParkingRegistrationCompleteActivity(String groupId, String groupUserId, boolean isJoin) {
        Intent intent = new Intent(this, ParkingRegistrationCompleteActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_user_id", groupUserId);
        intent.putExtra("is_join", isJoin);

        // FORWARD_RESULT hands this activity's result target to the completion screen, and finish
        // removes this screen, so the caller receives the result from the completion screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    @Override
    public void showCompletedBox(boolean isJoin) {
        String message = getString(R.string.msg_parking_sms_register_complete);
        if(isJoin) {
            // When joining, only the text before the first newline is kept; without a newline the
            // whole message stays.
            message = message.split("\n")[0];
        }
        MessageBox.with(this)
                .setMessage(message)
                .setButtonType(BaseDialog.BTNType.OK)
                .setOnDismissListener(this::finishWithSuccess)
                .show();
    }

    @Override
    public void initUi(String realName, List<String> phoneList, int phoneIndex, String carNum,
                       List<String> arsList, int arsIndex, boolean visibleRegisterLater, String labelRegister) {
        if(nameView != null) {
            nameView.setText(realName);
        }
        // The radio group is hidden and only the first phone in the list is displayed; an empty
        // list would throw on get(0).
        if(phoneOptionGroup != null) {
            phoneOptionGroup.setVisibility(View.GONE);
        }
        if(phoneNumView != null) {
            phoneNumView.setVisibility(View.VISIBLE);
            phoneNumView.setText(phoneList.get(0));
        }
        if(carNumView != null) {
            carNumView.setText(carNum);
        }
        if(registerLaterLink != null) {
            registerLaterLink.setVisibility(visibleRegisterLater ? View.VISIBLE : View.GONE);
        }
        if (getSpinnerAdapter() != null) {
            // The adapter starts with no items, so the list comes in here.
            getSpinnerAdapter().setItems(arsList, true);
            if(carSpinner != null) {
                // Selection is posted to the spinner's message queue so it runs after this call
                // returns and the new items are in place.
                carSpinner.post(() -> setSpinnerSelection(arsIndex));
            }
        }
        if (spinnerOutline != null) {
            // Starting with the fade-out kicks off the endless fade-out/fade-in cycle wired in
            // createAnimations.
            spinnerOutline.startAnimation(animations[1]);
        }
        if (registerButton != null) {
            // An empty or missing label from the presenter falls back to the default registration
            // text.
            registerButton.setText(Utils.isEmpty(labelRegister) ? getString(R.string.label_parking_sms_service_registration) : labelRegister);
        }
    }

    @Override
    public void updateUi(String realName) {
        if(nameView != null) {
            nameView.setText(realName);
        }
    }

    @Override
    public void showErrorBox(int errorCode, String... subject) {
        String message;
        // errorCode is a result code reported by the presenter
        switch (errorCode) {
            // This code shows its own titled box and returns at once, skipping the shared dispatch
            // below.
            case -100011:
                showMessageBox(getString(R.string.label_essential_agree_noti),getString(R.string.msg_parking_sms_essential_agree));
                message = "";
                return;
            case -100000:
                message = getString(R.string.msg_delay_connected_network);
                break;
            case -5210:
                message = getString(R.string.msg_unused_group_parking_phone);
                break;
            case -4609:
                message = getString(R.string.msg_err_invalid_safe_phone);
                break;
            case -8:
                message = getString(R.string.msg_access_denied);
                break;
            case -4:
            case -70:
            case -100026:
                message = getString(R.string.msg_wrong_car_num);
                break;
            case -71: {
                // Requires at least one subject; an empty first subject falls back to a generic
                // group label, which is then used twice in the format.
                String groupName = !Utils.isEmpty(subject[0]) ? subject[0] : getString(R.string.label_group);
                message = String.format(getString(R.string.msg_is_blacklist), groupName, groupName);
                break;
            }
            case -100027:
                message = getString(R.string.msg_empty_recive_phone_num);
                break;
            case -100025:
                message = getString(R.string.msg_empty_car_num);
                break;
            case -4607:
                message = getString(R.string.msg_err_max_setting_on_one_day);
                break;
            case -4606:
                message = getString(R.string.msg_err_exists_car_num_on_other_man);
                break;
            case -4605:
                message = getString(R.string.msg_do_not_use_safe_phone);
                break;
            case -4603:
                // Also reads subject[0], but with no fallback, so callers must pass it for this
                // code.
                message = String.format(getString(R.string.msg_shop_exist_popup_comment), subject[0]);
                break;
            case -4602:
                message = getString(R.string.msg_err_already_used_safe_phone);
                break;
            case -4601:
                message = getString(R.string.msg_err_not_enough_count_of_pkp_sub);
                break;
            case -4600:
                message = getString(R.string.msg_car_num_already_registered);
                break;
            // Any code not listed gets the generic contact-the-administrator message.
            default:
                message = getString(R.string.msg_request_admin);
                break;
        }
        // These two codes ask for confirmation; a dismiss status of -1 then sends the forced
        // update request through onForceUpdateConfirmed.
        if(errorCode == -4603 || errorCode == -4606) {
            MessageBox.with(this)
                    .setButtonType(BaseDialog.BTNType.OKCANCEL)
                    .setMessage(message)
                    .setNagativeButton(getString(R.string.label_cancel))
                    .setPositiveButton(getString(R.string.label_continue))
                    .setOnDismissListener(this::onForceUpdateConfirmed)
                    .show();
        } else if(errorCode == -100000) {
            // Network delay keeps its own title; every other code gets a plain message box.
            showMessageBox(getString(R.string.label_network_error), message);
        } else {
            showMessageBox(message);
        }
    }

    @Override
    public void showRealNameConfirmBox(String realName) {
        String message = String.format(getString(R.string.msg_parking_sms_check_real_name), realName);
        MessageBox.with(this)
                .setTitle(getString(R.string.label_parking_sms_real_name))
                .setMessage(message)
                .setCanceledOnTouchOutsideEnable(false)
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setNagativeButton(getString(R.string.label_real_name_ok))
                .setPositiveButton(getString(R.string.label_real_name_modify))
                .setOnDismissListener(this::onRealNameConfirmed)
                .show();
    }

    @Override
    public void setPresenter(ParkingSmsSettingsContract.Presenter presenter) {
        this.presenter = presenter;
    }
    //endregion interface ParkingSmsSettingsContract.View

    private void cancelAnimations() {
        // Expects both slots to be filled, which createAnimations does during initView.
        if(animations == null) return;
        for (Animation animation : animations) {
            animation.cancel();
        }
    }

    private void cancelAllAnimations() {
        cancelAnimations();
        if(spinnerOutline == null) return;
        // Also stops any property animation on the outline, which the Animation cancel calls do
        // not cover.
        spinnerOutline.animate().cancel();
    }

    private void setSpinnerSelection(int selection) {
        carSpinner.setSelection(selection);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch(requestCode) {
            case REQ_CODE_REAL_NAME_MODIFY:
                if(presenter == null) return;
                // Only a successful edit is forwarded; a cancelled edit leaves the shown name
                // unchanged.
                if(resultCode == RESULT_OK) {
                    presenter.setRealNameModifyResult(data);
                }
                break;
            default:
                // Codes not handled here still reach the base activity.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initView() {
        registerLaterLink = findViewById(R.id.btn_here);
        // The activity itself handles this click and the register button's; onClick tells them
        // apart by view id.
        registerLaterLink.setOnClickListener(this);
        nameView = findViewById(R.id.tv_name);
        phoneNumView = findViewById(R.id.tv_phone_num);
        carNumView = findViewById(R.id.tv_car_num);

        carSpinner = findViewById(R.id.spinner);
        spinnerOutline = findViewById(R.id.v_spinner_outline);
        // The adapter is created empty; initUi fills it once the presenter has data.
        carSpinner.setAdapter(new ParkingSmsSettingsSpinnerAdapter(this, R.layout.base_spinner_dropdown_item, R.layout.spinner_text_chevron_dropdown_item, null));
        carSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (presenter == null) return;
                // The presenter is told the selected position, not the item text.
                presenter.setARS(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Selecting 0 before the presenter exists does not notify it, because of the null check in
        // the listener.
        carSpinner.setSelection(0);

        realNameCheckBox = findViewById(R.id.checkbox0);
        termsCheckBox = findViewById(R.id.checkbox);
        reminderCheckBox = findViewById(R.id.checkbox1);
        registerButton = findViewById(R.id.btn);
        registerButton.setOnClickListener(this);

        realNameCheckBox.setOnCheckedChangeListener(ParkingSmsSettingsActivity::onRealNameChecked);
        termsCheckBox.setOnCheckedChangeListener(this::onTermsChecked);
        reminderCheckBox.setOnCheckedChangeListener(this::onReminderChecked);

        TextView realNameModifyText = findViewById(R.id.tv_profile_modify);
        // Only the underlined part of the text is clickable, and a click runs the given callback
        // through onLinkClicked.
        realNameModifyText.setText(createUnderlineLink(getString(R.string.label_profile_real_name_modify),
                getString(R.string.label_profile_real_name_modify), this::onRealNameModifyClicked));
        realNameModifyText.setMovementMethod(new CustomLinkMovementMethod((url)->{onProfileLinkClick(url);}));

        phoneOptionGroup = findViewById(R.id.radio_group);
        phoneOptionGroup.setOnCheckedChangeListener(this::onPhoneOptionChanged);

        TextView termsText = findViewById(R.id.tv_terms);
        String term = getString(R.string.laber_3rd_agree_terms);
        // The label reads as the terms name plus an agree word, but only the terms name is
        // underlined and opens the terms box for T_PARKING_SMS.
        termsText.setText(createUnderlineLink(term + " " +
                        getString(R.string.label_agree),
                term,
                this::onTermsLinkClicked
        ));
        termsText.setMovementMethod(new CustomLinkMovementMethod((url)->{onTermsLinkClick(url);}));

        TextView reminderText = findViewById(R.id.tv_terms1);
        String reminder = getString(R.string.label_reminder);
        reminderText.setText(createUnderlineLink(reminder + " " +
                        getString(R.string.label_ok),
                reminder,
                this::onReminderLinkClicked
        ));
        reminderText.setMovementMethod(new CustomLinkMovementMethod((url)->{onReminderLinkClick(url);}));

        setActionMenuVisible(true);
        createAnimations();
    }

    private static void onProfileLinkClick(String url) {
    }

    private static void onRealNameChecked(CompoundButton buttonView, boolean isChecked) {

    }

    private void onTermsLinkClicked() {
        if (presenter == null) return;
        presenter.clickLink(TermsType.T_PARKING_SMS);
    }

    private static void onTermsLinkClick(String url) {
    }

    private void onTermsChecked(CompoundButton buttonView, boolean isChecked) {
        // The required state counts only the terms and reminder boxes; the real-name box is
        // checked separately in onClick.
        setRegisterEnabled(isRequiredAgreementChecked());
    }

    private void onReminderChecked(CompoundButton buttonView, boolean isChecked) {
        setRegisterEnabled(isRequiredAgreementChecked());
    }

    private void onReminderLinkClicked() {
        if (presenter == null) return;
        presenter.clickLink(TermsType.T_PARKING_SMS_REMINDER);
    }

    private static void onReminderLinkClick(String url) {
    }

    private SpannableString createUnderlineLink(String targetString, String underlineString, Callbacks.Callback0 callback) {
        int color = ContextCompat.getColor(this, R.color.color_text_type88);
        // The wrapped lambda logs the clicked url and then runs the callback, so each link only
        // needs a no-argument action.
        return Utils.getUnderlineSpan(targetString, color, url -> {
            onLinkClicked(callback, url);
        }, new String[]{underlineString});
    }

    private static void onLinkClicked(Callbacks.Callback0 callback, String url) {
        Debug.trace("**** link : " + url);
        // A null callback still gets the url logged but triggers nothing.
        if(callback == null) return;
        callback.onDone();
    }

    private void onRealNameModifyClicked() {
        if (presenter == null) return;
        presenter.clickRealNameModify();
    }

    private void onPhoneOptionChanged(RadioGroup radioGroup, int i) {
        if (presenter == null) return;
        // radio0 maps to index 0 and any other id, including a cleared group, maps to index 1.
        presenter.setPhoneNumberChecked(i == R.id.radio0 ? 0 : 1);
    }

    private void setRegisterEnabled(boolean enabled) {

    }

    private boolean isRequiredAgreementChecked() {
        // Null-safe: a missing checkbox counts as unchecked.
        return termsCheckBox != null && termsCheckBox.isChecked() && reminderCheckBox != null && reminderCheckBox.isChecked();
    }

    private void onRealNameConfirmed(int status) {
        if(presenter == null) return;
        // Only status -1 opens the real-name edit; any other status leaves the current name as
        // confirmed.
        if(status == -1) {
            presenter.clickRealNameModify();
        }
    }

    private void onRegisterLaterConfirmed(int status) {
        if(status == -1) {
            if(presenter == null) return;
            presenter.clickRegisterLater();
        }
    }

    private void onForceUpdateConfirmed(int status) {
        if(status == -1) {
            if(presenter == null) return;
            presenter.clickForceUpdateParkingPhone();
        }
    }

    /**
     * The dismiss status is ignored, so closing the box in any way reports success and finishes.
     */
    private void finishWithSuccess(int status) {
        setResult(RESULT_OK);
        finish();
    }

    private ParkingSmsSettingsSpinnerAdapter getSpinnerAdapter() {
        // The cast relies on initView having installed a ParkingSmsSettingsSpinnerAdapter.
        return carSpinner != null ? (ParkingSmsSettingsSpinnerAdapter) carSpinner.getAdapter() : null;
    }

    @SuppressWarnings("unused")
    private void setRadioOption(RadioGroup rgComp, int radioResId, String text, boolean checked) {
        if(rgComp == null) return;
        RadioButton radio = rgComp.findViewById(radioResId);
        radio.setText(text);
        radio.setChecked(checked);
    }

    private void createAnimations() {
        animations[0] = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
        animations[1] = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
        // Each animation's end starts the other on the outline, giving an endless loop that only
        // cancelAllAnimations stops.
        animations[0].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (spinnerOutline != null) {
                    spinnerOutline.startAnimation(animations[1]);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animations[1].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (spinnerOutline != null) {
                    spinnerOutline.startAnimation(animations[0]);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private static boolean isChecked(CheckBox checkBox) {
        // Treats a null checkbox as unchecked so validation fails safely before views exist.
        return checkBox != null && checkBox.isChecked();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_here) {
            if(presenter == null) return;
            // The presenter decides which register-later message is shown.
            showRegiterLaterBox(presenter.isApartment());
        } else if (id == R.id.btn) {
            // Boxes are checked in a fixed order, real name, terms, reminder, and only the first
            // unchecked one is reported; registration is requested only when all three are ticked.
            if(!isChecked(realNameCheckBox)) {
                showMessageBox(getString(R.string.msg_unchecked_real_name));
            } else if(!isChecked(termsCheckBox)) {
                showMessageBox(getString(R.string.msg_unchecked_3rd_terms));
            } else if(!isChecked(reminderCheckBox)) {
                showMessageBox(getString(R.string.msg_unchecked_reminder));
            } else {
                if(presenter == null) return;
                presenter.clickRegister();
            }
        } else {
            // Ids other than the two handled here fall through to the base activity.
            super.onClick(view);
        }
    }
}
