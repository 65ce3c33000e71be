/*
 * Shows the advanced settings screen, whose one control asks an AdvancedSettingsPresenter to clear
 * the cache. The presenter calls back into the view methods here for progress, the completion box
 * and errors. The id from showProgress is passed to the presenter and reset to -1 when the
 * progress is hidden.
 */
package net.brabevel.oitalk.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.GoogleApiAvailability;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.NetworkUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.LoginActivity;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.settings.model.AdvancedSettingsModel;
import net.brabevel.oitalk.settings.presenter.AdvancedSettingsContract;
import net.brabevel.oitalk.settings.presenter.AdvancedSettingsPresenter;

public class AdvancedSettingsActivity extends BasePermissionActivityV2
        implements AdvancedSettingsContract.View {
    private AdvancedSettingsContract.Presenter mPresenter = null;

    // view 초기 설정
    private void initView() {
        findViewById(R.id.btn_clear_cache).setOnClickListener(this::clearCache);
    }

    // 캐쉬 삭제
    private void clearCache(View v) {
        // The check runs before the presenter is reached, so no request starts offline and the
        // user gets the network message instead.
        if(!NetworkUtil.isConnected(this)) {
            showMessageBox(getString(R.string.label_network_error), getString(R.string.msg_delay_connected_network));
            return;
        }

        if(null != mPresenter) mPresenter.clickClearCache();
    }

    private void startLoginActivity() {
        // When isUsimCheck returns 1, only a toast is added; the login screen opens either way.
        if(isUsimCheck() == 1) {
            showToast(getString(R.string.msg_checked_usim_state));
        }
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK makes LoginActivity the root of a fresh task, so back cannot
        // return to the settings screens; this activity is also finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void finishOnConfirm(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) finish();
    }

    private void returnToLogin(int which) {
        // Ignores which, so dismissing the error box in any way leads to login.
        startLoginActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window and the views created
        // afterwards.
        setTheme(R.style.AdvancedSettingsTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_settings);

        initView();

        setPresenter(new AdvancedSettingsPresenter(this, new AdvancedSettingsModel(this)));
        mPresenter.onStart(getIntent());
    }

    @Override
    protected void onDestroy() {
        if(mPresenter != null) mPresenter.onDestroy();
        mPresenter = null;

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setTitle(getString(R.string.label_advanced_settings));
    }

    @Override
    public void setPresenter(AdvancedSettingsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void updateUi() {
    }

    @Override
    public void showClearCacheDoneBox() {
        MessageBox.with(this)
                .setMessage(getString(R.string.msg_clear_cache_done))
                .setButtonType(BaseDialog.BTNType.OK)
                .setOnDismissListener(this::finishOnConfirm)
                .show();
    }

    @Override
    public void showErrorToast(int errorCode) {

    }

    @Override
    public void showErrorBox(int errorCode, String... hints) {

    }

    @Override
    public void showErrorBox(int errorCode, String oldPwd, String newPwd) {
        // -31: 입력값 불일치
        String msg = errorCode == -31
                ? String.format(getString(R.string.err_msg_miss_match), oldPwd, newPwd)
                : getString(R.string.label_auth_fail);

        // With -31, oldPwd and newPwd are formatted into the mismatch text; any other code shows
        // the generic auth failure. Either way, closing the box returns to login.
        MessageBox.with(this)
                .setMessage(msg)
                .setButtonType(BaseDialog.BTNType.OK)
                .setOnDismissListener(this::returnToLogin)
                .show();
    }

    @Override
    public void startProgress() {
        // The id from showProgress is stored on the presenter so a later stopProgress call can
        // hide that exact progress.
        if(null != mPresenter) mPresenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {
        hideProgress(progressId, callback);
        // -1 is written back after hiding, so the presenter no longer holds the id of a closed
        // progress.
        if(null != mPresenter) mPresenter.setProgressId(-1);
    }

    @Override
    public void showGoogleApiAvailabilityErrorBox(int resultCode, int requestCode) {
        try {
            // A code that is not resolvable throws into the catch below, so only a stack trace is
            // printed and no dialog appears; resolvable codes get the Google error dialog for
            // requestCode.
            if (!GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                throw new Exception("FCM: This device is not supported.");
            }
            Dialog dialog = GoogleApiAvailability
                    .getInstance()
                    .getErrorDialog(this, resultCode, requestCode);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
