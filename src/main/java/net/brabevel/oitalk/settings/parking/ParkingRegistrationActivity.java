/*
 * Screen for entering a car number and a receiving phone number to register for the parking call
 * service. Two EditTextView fields and two buttons feed text and clicks to a
 * ParkingRegistrationPresenter. The presenter answers through the View methods here: filling the
 * headline and fields, moving focus, showing error boxes and dialogs, and opening the next screen.
 * The activity also scrolls the focused field into view when the scroll view gets shorter, and
 * closes the soft keyboard when the user scrolls. It ends by returning a group id, passing on the
 * SMS settings result, handing off to the completion screen, or restarting the main screen.
 */
package net.brabevel.oitalk.settings.parking;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.widget.NestedScrollView;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.popup.PointSaveResultActivity;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.apt.ParkingSmsSettingsActivity;
import net.brabevel.oitalk.customview.CustomEditText;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.settings.parking.model.ParkingRegistrationModel;
import net.brabevel.oitalk.settings.parking.presenter.ParkingRegistrationContract;
import net.brabevel.oitalk.settings.parking.presenter.ParkingRegistrationPresenter;
import net.brabevel.oitalk.webview.Meta;

public class ParkingRegistrationActivity extends BasePermissionActivityV2 implements ParkingRegistrationContract.View {
    private static final int REQUEST_POINT_POPUP_RESULT = 1048;
    private static final int REQUEST_SMS_SETTINGS_RESULT = 1072;
    /**
     * Detects scroll gestures on the scroll view so the soft keyboard can be closed while
     * scrolling.
     */
    private GestureDetectorCompat gestureDetector;
    private NestedScrollView scrollView;
    /**
     * Handles for the car number and phone fields. onDestroy nulls them, so callbacks check for
     * null first.
     */
    private EditTextView.Builder carNumBuilder, phoneBuilder;
    /**
     * Set in onCreate through setPresenter and nulled in onDestroy. Every use checks for null
     * first.
     */
    private ParkingRegistrationContract.Presenter presenter;

    private void onScrollLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Reacts only when the scroll view's bottom edge moves up, that is, when the view gets
        // shorter. It then scrolls so the focused field stays visible, starting from the current
        // scroll offset.
        if (bottom < oldBottom) {
            View focused = getFocusedView();
            if (focused == null) return;
            int offset = scrollView != null ? scrollView.getScrollY() : 0;
            int scroll = computeScrollTarget(focused, offset);
            // A -1 target means the focused view is not below the scroll view's position, so no
            // scroll is done.
            if (scroll > -1) scrollView.scrollTo(0, scroll);
        }
    }

    private boolean onScrollViewTouch(View v, MotionEvent event) {
        // SimpleOnGestureListener.onScroll returns false, so the touch is normally not consumed
        // and the scroll view still scrolls itself.
        return gestureDetector.onTouchEvent(event);
    }

    private void onCarNumChanged(String text) {
        // Along with the text, sends whether the cursor sits at the end of the car number.
        if (presenter != null && carNumBuilder != null) presenter.setCarNumText(text, carNumBuilder.isCursorEnd());
    }

    private void onPhoneNumChanged(String text) {
        if (presenter != null) presenter.setRecvPhoneNumText(text);
    }

    /**
     * Attached to the car number field. On the IME Next action it moves the phone field's cursor
     * to the end of its text.
     */
    private boolean onPhoneEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (phoneBuilder != null) phoneBuilder.setSelection(phoneBuilder.getText().length());
        }
        // Returning false leaves the action unconsumed, so the default Next handling still runs.
        return false;
    }

    private void onForceUpdateDismiss(int which) {
        // Only the positive button forces the update. Any other dismissal does nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (presenter != null) presenter.clickForceUpdateParkingPhone();
        }
    }

    private void onRegisterLaterDismiss(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // true tells the presenter the choice came from this confirmation dialog. The btn_here
            // click passes false.
            if (presenter != null) presenter.clickRegisterLater(true);
        }
    }

    private void initView() {
        scrollView = findViewById(R.id.scroll_view);
        scrollView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onScrollLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                SoftKeyboard.close(getFocusedEditText());
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        scrollView.setOnTouchListener((v, event) -> onScrollViewTouch(v, event));

        carNumBuilder = EditTextView.with(this)
                .setView(findViewById(R.id.et_car_num))
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setHint(getString(R.string.label_hint_car_num))
                .setClearButtonActived(true)
                .setOnEditTextViewListener(text -> onCarNumChanged(text))
                .build();

        phoneBuilder = EditTextView.with(this)
                .setView(findViewById(R.id.et_phone))
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_PHONE)
                .setHint(getString(R.string.label_receive_number))
                .setClearButtonActived(true)
                .setOnEditTextViewListener(text -> onPhoneNumChanged(text))
                .build();

        carNumBuilder.getEditText().setOnEditorActionListener((v, actionId, event) -> onPhoneEditorAction(v, actionId, event));

        findViewById(R.id.btn_here).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        // The car number field takes focus first. The phone field gets focus later through
        // nextFocus.
        carNumBuilder.getEditText().requestFocus();
    }

    private CustomEditText getFocusedEditText() {
        EditTextView.BaseEditTextViewBuilder builder = null;

        // If both fields report focus, the car number field wins. Null is returned when neither
        // field has focus.
        if (carNumBuilder.isFocused()) builder = carNumBuilder;
        else if (phoneBuilder.isFocused()) builder = phoneBuilder;

        return builder != null ? builder.getEditText() : null;
    }

    private View getFocusedView() {
        EditTextView.BaseEditTextViewBuilder builder = null;

        if (carNumBuilder.isFocused()) builder = carNumBuilder;
        else if (phoneBuilder.isFocused()) builder = phoneBuilder;

        return builder != null ? builder.getView() : null;
    }

    private int computeScrollTarget(View view, int offset) {
        int scrollViewY = computeDistanceToView(scrollView);
        int targetViewY = computeDistanceToView(view);
        // Uses computeDistanceToView for the scroll view and the focused view. For example, with
        // scroll view 100, target 400 and offset 50, the result is |100 - (50 + 400)| = 350. If
        // the scroll view's value is not less than the target's, the result is -1.
        return scrollViewY < targetViewY ? Math.abs(scrollViewY - (offset + targetViewY)) : -1;
    }

    @Override
    public void initUi(boolean isPoolParkingSms, String carNum, String phoneNum) {
        setHeadlineLogoVisible(true, 0.5f);
        StringBuilder sb = new StringBuilder();
        if (isPoolParkingSms) sb.append(getString(R.string.label_apt)).append(" ");
        sb.append(getString(R.string.label_parking_call));
        // For pool parking SMS the headline starts with the apartment label and the subtitle is
        // empty. Otherwise the headline is only the parking-call label, with the registration
        // message as subtitle.
        setHeadlines(sb.toString(), !isPoolParkingSms ? getString(R.string.msg_registe_parking_service) : "");
        if (carNumBuilder != null) carNumBuilder.setText(carNum);
        if (phoneBuilder != null) phoneBuilder.setText(phoneNum);
    }

    @Override
    public void nextFocus() {
        if (phoneBuilder == null) return;
        phoneBuilder.requestFocus();
        phoneBuilder.setSelection();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case REQUEST_POINT_POPUP_RESULT:
                if (presenter != null) presenter.setPointPopupResult(data);
                break;
            case REQUEST_SMS_SETTINGS_RESULT:
                // A non-OK result keeps this screen open. An OK result passes the same data on to
                // this activity's caller and closes it.
                if (resultCode != RESULT_OK) break;
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_here:
                SoftKeyboard.close(v);
                if (presenter != null) presenter.clickRegisterLater(false);
                break;
            case R.id.btn_next:
                if (presenter != null) presenter.clickNext();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, so views are inflated
        // with it.
        setTheme(R.style.ParkingRegistrationTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_registration);
        initView();

        setPresenter(new ParkingRegistrationPresenter(this, new ParkingRegistrationModel(this)));
        // A fresh launch starts the presenter from the intent. A recreated activity restores the
        // presenter's state from the bundle instead.
        if (savedInstanceState == null) presenter.onStart(getIntent());
        else presenter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) presenter.onDestroy();
        presenter = null;
        carNumBuilder = null;
        phoneBuilder = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Text listeners are detached while paused and reattached in onResume, so edits made while
        // paused do not reach the presenter.
        if (carNumBuilder != null) carNumBuilder.removeTextChangedListener();
        if (phoneBuilder != null) phoneBuilder.removeTextChangedListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (carNumBuilder != null) carNumBuilder.addTextChangedListener();
        if (phoneBuilder != null) phoneBuilder.addTextChangedListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the presenter write its own state into the bundle that onCreate later passes to
        // onRestoreInstanceState.
        if (presenter != null) presenter.onSaveInstanceState(outState);
    }

    @Override
    public void setPresenter(ParkingRegistrationContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setResult(String groupId) {
        Intent intent = new Intent();
        intent.putExtra("group_id", groupId);
        // Returns the group id to the caller under "group_id" with RESULT_OK, then closes.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showErrorBox(int errorCode, String... formatArgs) {
        // The code is turned into either a string resource id or ready text. A resource id is
        // resolved after the switch.
        int messageId = -1;
        String message = null;
        switch (errorCode) {
            case -100000:
                messageId = R.string.msg_delay_connected_network;
                break;

            case -5210:
                messageId = R.string.msg_unused_group_parking_phone;
                break;

            case -4609:
                messageId = R.string.msg_err_invalid_safe_phone;
                break;

            case -8:
                messageId = R.string.msg_access_denied;
                break;

            case -4:
            case -70:
            case -100026:
                message = getString(R.string.msg_wrong_car_num);
                break;

            case -71:
                // Both format placeholders take formatArgs[0], or the group label when it is
                // empty.
                message = String.format(getString(R.string.msg_is_blacklist),
                        !Utils.isEmpty(formatArgs[0]) ? formatArgs[0] : getString(R.string.label_group),
                        !Utils.isEmpty(formatArgs[0]) ? formatArgs[0] : getString(R.string.label_group));
                break;

            case -100027:
                messageId = R.string.msg_empty_recive_phone_num;
                break;

            case -100025:
                messageId = R.string.msg_empty_car_num;
                break;

            case -4607:
                messageId = R.string.msg_err_max_setting_on_one_day;
                break;

            case -4606:
                messageId = R.string.msg_err_exists_car_num_on_other_man;
                break;

            case -4605:
                messageId = R.string.msg_do_not_use_safe_phone;
                break;

            case -4603:
                // formatArgs[0] fills the only placeholder. The box shown for this code offers a
                // Continue choice.
                message = String.format(getString(R.string.msg_shop_exist_popup_comment), formatArgs[0]);
                break;

            case -4602:
                messageId = R.string.msg_err_already_used_safe_phone;
                break;

            case -4601:
                messageId = R.string.msg_err_not_enough_count_of_pkp_sub;
                break;

            case -4600:
                messageId = R.string.msg_car_num_already_registered;
                break;

            default:
                // Any code not listed falls back to the request-admin message.
                message = getString(R.string.msg_request_admin);
                break;
        }

        // A set resource id replaces the text. For example, -4600 selects
        // msg_car_num_already_registered and shows it in a plain message box.
        if (messageId > -1) message = getString(messageId);
        // -4603 and -4606 ask OK/Cancel with a Continue button, whose positive choice forces the
        // parking phone update. The network code gets a titled box. All other codes get a plain
        // box.
        if (errorCode == -4603 || errorCode == -4606)
            MessageBox.with(this)
                    .setButtonType(BaseDialog.BTNType.OKCANCEL)
                    .setMessage(message)
                    .setNagativeButton(getString(R.string.label_cancel))
                    .setPositiveButton(getString(R.string.label_continue))
                    .setOnDismissListener(which -> onForceUpdateDismiss(which))
                    .show();
        else if (errorCode == -100000)
            showMessageBox(getString(R.string.label_network_error), message);
        else
            showMessageBox(message);
    }

    @Override
    public void showErrorToast(int errorCode) {
        // nothing to do
    }

    @Override
    public void showRegiterLaterBox(boolean authenticationNum) {
        MessageBox.with(this)
                .setMessage(getString(authenticationNum ? R.string.msg_parking_sms_register_later : R.string.msg_parking_sms_register_later1))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setPositiveButton(getString(R.string.label_register_later))
                .setOnDismissListener(which -> onRegisterLaterDismiss(which))
                .show();
    }

    @Override
    public void startMainActivity(String groupId) {
        // The main screen opens on the group home tab when a group id is given, and on the chat
        // tab otherwise.
        PreferenceUtil.getInstance().setMainCurrentPositionTag(Utils.isEmpty(groupId) ? "chat" : "group_home");
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("group_id", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Closes this activity and the activities below it with the same affinity, leaving the
        // main screen as the start of the flow.
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void startParkingRegistrationCompleteActivity(String groupId, String groupUserId, boolean isJoin) {
        Intent intent = new Intent(this, ParkingRegistrationCompleteActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_user_id", groupUserId);
        intent.putExtra("is_join", isJoin);
        // FORWARD_RESULT makes the completion screen's result go to this activity's caller. finish
        // then removes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    @Override
    public void startParkingSmsSettingsActivity(ShopCode shopCode, Meta meta) {
        Intent intent = new Intent(this, ParkingSmsSettingsActivity.class);
        if (shopCode != null) intent.putExtra("shop_code", shopCode);
        if (meta != null) intent.putExtra("meta", meta);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_SMS_SETTINGS_RESULT);
    }

    @Override
    public void startPointPopupActivity() {
        int point = PreferenceUtil.getInstance().getEventPoint();
        Intent intent = new Intent(this, PointSaveResultActivity.class);
        intent.putExtra("point", point);
        // The popup's button is shown only when the stored event point is positive.
        intent.putExtra("btn_show", point > 0);
        startActivityForResult(intent, REQUEST_POINT_POPUP_RESULT);
    }

    @Override
    public void startProgress() {
        // The id from showProgress is kept by the presenter and later passed back to stopProgress.
        if (presenter != null) presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int reqId) {
        stopProgress(reqId, null);
    }

    @Override
    public void stopProgress(int reqId, Callbacks.Callback0 callback) {
        hideProgress(reqId, callback);
        // -1 tells the presenter that no progress indicator is showing.
        if (presenter != null) presenter.setProgressId(-1);
    }
}
