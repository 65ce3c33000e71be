/*
 * Lets the user choose between registering and unregistering for the parking service. Each button
 * and the back key only forward to the presenter. The presenter answers through the View methods:
 * updateUi sets the message, and other calls show error or completion boxes, open the registration
 * or completion screens, or end the screen through onFinish. The presenter is created in onCreate,
 * seeded from the intent or from saved state, and cleared in onDestroy, so every callback checks
 * it for null. The slide-in animation set on entry is matched by a slide-out when the screen
 * finishes without going to main.
 */
package net.brabevel.oitalk.settings.parking;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.settings.parking.model.ParkingServiceSelectionModel;
import net.brabevel.oitalk.settings.parking.presenter.ParkingServiceSelectionContract;
import net.brabevel.oitalk.settings.parking.presenter.ParkingServiceSelectionPresenter;

public class ParkingServiceSelectionActivity extends BasePermissionActivityV2 implements ParkingServiceSelectionContract.View {
    //views
    private TextView messageView;

    //fields
    private ParkingServiceSelectionContract.Presenter presenter;

    //init
    private void initView() {
        messageView = (TextView) findViewById(R.id.tv_msg);

        // The lambdas ignore the view and only forward to the private handlers below.
        findViewById(R.id.btn_regist).setOnClickListener( view -> onRegistClick(view));
        findViewById(R.id.btn_unregist).setOnClickListener(view -> onUnregistClick(view));
    }

    //click listener
    private void onRegistClick(View v) {
        if (presenter != null) presenter.clickRegist();
    }

    private void onUnregistClick(View v) {
        if (presenter != null) presenter.clickUnregist();
    }

    /**
     * The dismiss result is ignored, so any way of closing the completion box leads to the main
     * screen.
     */
    private void onMessageBoxDismiss(int result) {
        startMainActivity();
    }

    //override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setTheme(R.style.ParkingServiceSelectionTheme);

        super.onCreate(savedInstanceState);
        // The screen slides in from the right; onFinish plays right_out when it leaves the same
        // way.
        overridePendingTransition(R.anim.right_in,0);
        setContentView(R.layout.activity_parking_service_selection);

        initView();
        setPresenter(new ParkingServiceSelectionPresenter(this, new ParkingServiceSelectionModel(this)));
        // Without saved state the presenter starts from the intent; after recreation it restores
        // from the bundle.
        if (savedInstanceState == null) presenter.onStart(getIntent());
        else presenter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Setting the title in onResume applies it again each time the screen returns to the
        // foreground.
        setTitle(getString(R.string.label_parking_service_selection));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) presenter.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) presenter.onDestroy();
        presenter = null;
        super.onDestroy();
    }

    @Override
    public void onClickNavi() {
        // The app bar navigation button follows the same presenter path as the back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super is not called; the presenter ends the screen later through onFinish.
        if (presenter != null) presenter.clickBack();
    }

    //impl ParkingServiceSelectionContract.View
    @Override
    public void updateUi(String shopName, boolean alreadyRegister) {
        if(messageView == null) return;
        // When already registered, shopName is formatted into the joined message and highlighted
        // in color_text_type34; for example, shop "A" shows the message with "A" colored.
        // Otherwise the generic prompt is shown.
        SpannableStringBuilder spSb = Utils.getHighlightText(
                this,
                alreadyRegister ? String.format(getString(R.string.msg_joined_group_and_parking_service_desc), shopName) : getString(R.string.msg_select_one_of_the_buttons_below), alreadyRegister ? shopName : "", R.color.color_text_type34
        );

        messageView.setText(spSb);
    }

    @Override
    public void onFinish(boolean startMain) {
        // With false the screen finishes and slides out; with true it goes to the main screen
        // instead.
        if(!startMain){
            finish();
            overridePendingTransition(0, R.anim.right_out);
        } else {
            startMainActivity();
        }
    }

    @Override
    public void showErrorToast(int message) {
    }

    @Override
    public void showErrorBox(int errorCode, String name) {
        String message = "";

        // Three error codes have their own messages, and any other code falls back to the
        // group-join-failed text. The -71 message uses name in both of its format slots.
        switch (errorCode) {
            case -4601: {
                message = getString(R.string.msg_err_not_enough_count_of_pkp_sub);
                break;
            }

            case -71: {
                message = String.format(getString(R.string.msg_is_blacklist), name, name);
                break;
            }

            case -45: {
                message = getString(R.string.err_msg_group_not_enough_user_count);
                break;
            }

            default: {
                message = getString(R.string.err_msg_group_join_failed);
                break;
            }
        }

        showMessageBox(message);
    }

    @Override
    public void showErrorBox(int errorCode, String... msgs) {
        // Only the first vararg is used, and a null first entry is replaced by an empty name.
        showErrorBox(errorCode, msgs[0] != null ? msgs[0] : "");
    }

    @Override
    public void showJoinCompleteBox() {
        MessageBox.with(this)
                .setTitle(getString(R.string.label_done))
                .setMessage(getString(R.string.msg_registration_task_complete))
                .setButtonType(BaseDialog.BTNType.OK)
                .setOnDismissListener(result -> onMessageBoxDismiss(result))
                .show();
    }

    @Override
    public void startProgress() {
        if (presenter != null) presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 next) {
        hideProgress(progressId, next);
        if (presenter != null) presenter.setProgressId(-1);
    }

    @Override
    public void startParkingRegistrationActivity(ShopCode shop, List<String> etc_services, List<String> dept_ids, String etc_desc) {
        Intent intent = new Intent(this, ParkingRegistrationActivity.class);
        if (shop != null) intent.putExtra("data", shop);
        // The lists are added only when they are non-empty; the cast requires the caller to pass
        // an ArrayList.
        if (etc_services != null && !etc_services.isEmpty()) intent.putStringArrayListExtra("codes", (ArrayList<String>) etc_services);
        if (dept_ids != null && !dept_ids.isEmpty()) intent.putStringArrayListExtra("dept_ids", (ArrayList<String>) dept_ids);
        // etc0 is always put, even when etc_desc is null.
        intent.putExtra("etc0", etc_desc);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void startParkingRegistrationCompleteActivity(String shopName, String userName) {
        Intent intent = new Intent(this, ParkingRegistrationCompleteActivity.class);
        // The two arguments travel under the extras keys group_id and group_user_id.
        intent.putExtra("group_id", shopName);
        intent.putExtra("group_user_id", userName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void setPresenter(ParkingServiceSelectionContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void startMainActivity() {
        // The "group" tag is stored before MainActivity starts; then only this activity finishes.
        PreferenceUtil.getInstance().setMainCurrentPositionTag("group");

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        finish();
    }
}
