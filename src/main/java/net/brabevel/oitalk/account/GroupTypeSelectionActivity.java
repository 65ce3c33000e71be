/*
 * Lets a newly joined user pick how to reach a group: the first two buttons open a QR scanner, and
 * the third hands a chat-only choice to the presenter. The presenter is built in onCreate from
 * this view and a model, then started with the launching intent; from then on it drives navigation
 * through the contract's start methods. Scanner and code-input results come back through
 * onActivityResult, and a "mode_change" extra switches between scanning and manual entry instead
 * of passing a result on. The presenter is released and nulled in onDestroy, so late callbacks
 * check for null first.
 */
package net.brabevel.oitalk.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.zxing.integration.android.IntentIntegrator;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.data.GroupTypeSelectionModel;
import net.brabevel.oitalk.account.presenter.GroupTypeSelectionContract;
import net.brabevel.oitalk.account.presenter.GroupTypeSelectionPresenter;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.popup.PointSaveResultActivity;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.settings.dept.DepartmentOrEtcSelectionActivity;
import net.brabevel.oitalk.settings.parking.ParkingRegistrationActivity;
import net.brabevel.oitalk.settings.qrcode.CodeInputActivity;

public class GroupTypeSelectionActivity extends BasePermissionActivityV2 implements GroupTypeSelectionContract.View {
    private GroupTypeSelectionContract.Presenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated layout
        // picks it up.
        setTheme(R.style.GroupTypeSelectionTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_type_selection);
        initView();
        // The presenter must exist before onStart runs, since onStart calls back into this view;
        // the click listeners registered above may fire first, which is why onClick checks for
        // null.
        setPresenter(new GroupTypeSelectionPresenter(this, new GroupTypeSelectionModel(this)));
        presenter.onStart(getIntent());
    }

    private void initView() {
        findViewById(R.id.btn_group_type0).setOnClickListener(this);
        findViewById(R.id.btn_group_type1).setOnClickListener(this);
        findViewById(R.id.btn_group_type2).setOnClickListener(this);
        setNavigationVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // After the presenter is released, results and progress calls find null and do nothing.
        if(presenter != null) presenter.onDestroy();
        presenter = null;
        super.onDestroy();
    }

    private void startCodeInputActivity() {
        Intent intent = new Intent(GroupTypeSelectionActivity.this, CodeInputActivity.class);
        // REQ_CODE_QRCODE_INPUT_RESULT must match the code input case in onActivityResult.
        startActivityForResult(intent, REQ_CODE_QRCODE_INPUT_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            // ZXing's scanner request code. A "mode_change" extra means the user asked for manual
            // entry, so code input opens and the scan result never reaches the presenter.
            case IntentIntegrator.REQUEST_CODE:
                if(resultCode != RESULT_OK) break;
                if(data.getBooleanExtra("mode_change", false)) {
                    startCodeInputActivity();
                    break;
                }
                if(presenter != null) presenter.onQRCodeResult(requestCode, resultCode, data);
                break;

            case REQ_CODE_QRCODE_INPUT_RESULT:      // code input result
                if(presenter != null && resultCode == RESULT_OK){
                    // This is the reverse switch: the code input screen asked to go back to
                    // scanning, so the scanner reopens.
                    if (data.getBooleanExtra("mode_change", false)) startQRCodeScanActivity(false);
                    else presenter.onCodeInputResult(requestCode, resultCode, data);
                }
                break;

            // Any result code, including a cancel, continues to the main screen.
            case REQ_CODE_POINT_POPUP_RESULT:      // point popup result
                startMainActivity();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("is_join", true);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on the stack and clears what
        // sits above it; finish then drops this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void startMainActivity(String shopId) {
        // Unlike the plain variant, this one opens the group home tab for the given shop and marks
        // the group as changed.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("group_id", shopId);
        intent.putExtra("tab_tag", "group_home");
        intent.putExtra("force_changed_group", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void setPresenter(GroupTypeSelectionContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void startProgress() {
        if(presenter == null) return;
        // showProgress returns an id that the presenter keeps. stopProgress later hides that id
        // and resets the stored value to -1.
        presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {
        hideProgress(progressId, callback);
        if(presenter != null) presenter.setProgressId(-1);
    }

    @Override
    public void showErrorToast(int errorCode) {
    }

    @Override
    public void showErrorBox(int errorCode, String... args) {
    }

    @Override
    public void initUi(String userName) {
        // The welcome message is a format string that receives the user's name.
        setHeadlines(String.format(getString(R.string.msg_welcome), userName), getString(R.string.msg_group_type_selection));
    }

    @Override
    public void startPointPopupActivity() {
        int point = PreferenceUtil.getInstance().getEventPoint();

        Intent intent = new Intent(this, PointSaveResultActivity.class);
        intent.putExtra("point", point);
        // The popup's button is shown only for a positive balance; for example, 0 points sends
        // btn_show false.
        intent.putExtra("btn_show", point > 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The REQ_CODE_POINT_POPUP_RESULT result always leads to startMainActivity.
        startActivityForResult(intent, REQ_CODE_POINT_POPUP_RESULT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both buttons fall through to the same scanner launch.
            case R.id.btn_group_type0:      // QR 코드 스캔
            case R.id.btn_group_type1:
                startQRCodeScanActivity(false);
                break;

            case R.id.btn_group_type2:      // 채팅만 이용
                if(presenter != null) presenter.onClickOnlyChat();
                break;

            default:
                // Any other view id goes to the base class's click handling.
                super.onClick(view);
        }
    }

    @Override
    public void startQRCodeInputActivity(String partnerType) {
        Intent intent = new Intent(GroupTypeSelectionActivity.this, CodeInputActivity.class);
        intent.putExtra("code", partnerType);
        // This launch is not for a result, so it never reaches the REQ_CODE_QRCODE_INPUT_RESULT case
        // above.
        startActivity(intent);
    }

    @Override
    public void startDepartmentOrEtcSelectionActivity(ShopCode code, String partnerType) {
        Intent intent = new Intent(GroupTypeSelectionActivity.this, DepartmentOrEtcSelectionActivity.class);
        // ShopCode is put in as an extra, so it must be Parcelable or Serializable for this
        // putExtra overload to compile.
        intent.putExtra("data", code);
        intent.putExtra("code", partnerType);
        // Only the department screen gets "is_join"; the parking screen below does not.
        intent.putExtra("is_join", true);
        startActivity(intent);
    }

    @Override
    public void startParkingRegistrationActivity(ShopCode code, String partnerType) {
        Intent intent = new Intent(GroupTypeSelectionActivity.this, ParkingRegistrationActivity.class);
        intent.putExtra("data", code);
        intent.putExtra("code", partnerType);
        startActivity(intent);
    }
}
