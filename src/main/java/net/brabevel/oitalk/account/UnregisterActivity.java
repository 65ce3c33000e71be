/*
 * Shows an account-removal screen with one button that opens an OK/Cancel confirmation box and
 * passes removal to an UnregisterContract presenter only on the positive button. The presenter
 * reports back through the View methods here: progress start and stop, error boxes and, in
 * startJoinMemberActivity, a restart at phone verification. The presenter is built in onCreate
 * after the views are bound, and cleared in onDestroy so late callbacks are skipped.
 */
package net.brabevel.oitalk.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.data.UnregisterModel;
import net.brabevel.oitalk.account.presenter.UnregisterContract;
import net.brabevel.oitalk.account.presenter.UnregisterPresenter;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;

public class UnregisterActivity extends BasePermissionActivityV2 implements UnregisterContract.View {

    // 사용할 프레젠터
    private UnregisterContract.Presenter            presenter;

    /**
     * initialize views
     */
    private void initView() {

        findViewById(R.id.btn_unregister).setOnClickListener(this);
    }

    /**
     * callback to process unregister.
     *
     * @param btnType
     */
    private void onUnregisterConfirmed(final int btnType) {

        // The dismiss listener passes the pressed button type. Only BUTTON_POSITIVE starts
        // removal, while cancelling or closing the box does nothing.
        switch (btnType) {

            case DialogInterface.BUTTON_POSITIVE        : // 회원탈퇴
                if (this.presenter != null)
                    this.presenter.clickUnregister();
                break;
            default                                     :
                break;
        }
    }

    /**
     * show unregister confirm box
     */
    private void showUnregisterBox() {

        final UnregisterActivity            activity        = this;

        // The positive button is relabelled with the unregister text, and the choice is returned
        // through the dismiss listener, not through button click listeners.
        MessageBox.with(this)
                  .setTitle(getString(R.string.label_unregister_from_oitalk))
                  .setMessage(getString(R.string.msg_warning_oitalk_unregister_desc))
                  .setButtonType(BaseDialog.BTNType.OKCANCEL)
                  .setPositiveButton(getString(R.string.label_unregister))
                  .setOnDismissListener(btnType -> activity.onUnregisterConfirmed(btnType))
                  .show();
    }

    /****************************************************************************************
     *
     *	UnregisterContract.View implements
     *
     ****************************************************************************************/

    /**
     * 프레젠터를 설정한다.
     *
     * @param presenter 설정할 프레젠터
     */
    @Override
    public void setPresenter(UnregisterContract.Presenter presenter) {

        this.presenter = presenter;
    }

    /**
     * 오류 박스를 보여준다.
     *
     * @param errCode 서비스에서 리턴된 오류코드.
     * @param args 추가 파라미터
     */
    @Override
    public void showErrorBox(int errCode, String... args) {

        int         msgId = -1;
        // Each listed code picks its own message, and unlisted codes fall back to the default
        // resource. Generated resource ids are positive, so the check below passes for every code.
        switch (errCode) {

            case -2001 :  // 그룹에 가입되어 있는 경우
                msgId = R.string.err_msg_delete_account_join_group;
                break;
            case -4915 :
                msgId = R.string.msg_err_have_to_unset_oidriver;
                break;
            case -2008 : // 그룹 관리자 권한 오류
                msgId = R.string.label_shop_group_admin_err;
                break;
            case -2007 : // 그룹 관리자 권한 오류
                msgId = R.string.label_call_group_admin_err;
                break;
            default    :
                msgId = R.string.err_msg_delete_account_amdin_party;
                break;
        }

        if (msgId > 0)
            showMessageBox(getString(msgId));
    }

    /**
     * 오류 정보를 토스트를 사용해서 알려준다.
     *
     * @param errCode 서비스에서 리턴된 오류코드.
     */
    @Override
    public void showErrorToast(int errCode) {

    }

    /**
     * 정회원 전환 가입 화면을 실행한다.
     */
    @Override
    public void startJoinMemberActivity() {

        // Opens the phone verification screen, then finishAffinity closes this activity and the
        // ones below it in the same affinity. Verification becomes the only screen left.
        Intent intent	= new Intent(this, ThinkcallActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        ActivityCompat.finishAffinity(this);
    }

    /**
     * 진행 팝업을 띄운다.
     */
    @Override
    public void startProgress() {

        // The id returned by showProgress is stored in the presenter, which passes it back to
        // stopProgress.
        if (this.presenter != null)
            this.presenter.setProgressId(showProgress());
    }

    /**
     * 진행 팝업을 없애고, 콜백을 실행시켜 나머지 네비게이션 처리 코드를 실행한다.
     *
     * @param progressId    진행 팝업 아이디
     */
    @Override
    public void stopProgress(int progressId) {

        stopProgress(progressId, null);
    }

    /**
     * stop progress
     * @param progressId
     * @param callback
     */
    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {

        // Clears the stored progress id to -1 before hiding, and the optional callback runs
        // through hideProgress.
        if (this.presenter != null)
            this.presenter.setProgressId(-1);

        hideProgress(progressId, callback);
    }

    // ---- BasePermisstionActivity implements.

    /**
     * on click.
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

        // Unlisted ids fall through to the base class click handling.
        switch (v.getId()) {

            case R.id.btn_unregister    : // 회원탈퇴
                showUnregisterBox();
                break;
            default                     :
                super.onClick(v);
                break;
        }
    }

    /**
     * on create
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate so the layout inflates with it.
        setTheme(R.style.UnregisterTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unregister);

        initView();

        // Created after initView so the presenter's onStart, which gets the launch Intent, finds
        // the views bound.
        setPresenter(new UnregisterPresenter(this, new UnregisterModel(this)));
        this.presenter.onStart(getIntent());
    }

    /**
     * on destroy
     */
    @Override
    protected void onDestroy() {

        if (this.presenter != null)
            this.presenter.onDestroy();

        // Null after destroy, so guarded calls such as the dismiss callback and startProgress do
        // nothing.
        this.presenter	= null;

        super.onDestroy();
    }

    /**
     * onPause
     */
    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * on resume
     */
    @Override
    protected void onResume() {

        super.onResume();

        setTitle(getString(R.string.label_unregister_from_oitalk));
    }
}
