/*
 * Shows the splash screen and hands startup decisions to a presenter. onCreate wires a
 * SplashPresenter with a SplashModel and starts it with the launch intent, and onNewIntent starts
 * it again with each new intent. The presenter calls back into this view to open the join, login,
 * Thinkcall or main screen, to show update, mismatch or Play services dialogs, and to show or hide
 * a progress indicator whose id it keeps. Verification starts from initUi only when essential
 * permissions are granted. onDestroy clears the presenter, after which callbacks that need it
 * return early.
 */
package net.brabevel.oitalk.intro;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.common.GoogleApiAvailability;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.JoinMemberActivity;
import net.brabevel.oitalk.account.LoginActivity;
import net.brabevel.oitalk.account.ThinkcallActivity;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.intro.data.SplashModel;
import net.brabevel.oitalk.intro.presenter.SplashContract;
import net.brabevel.oitalk.intro.presenter.SplashPresenter;

public class SplashScreenActivity extends BasePermissionActivityV2 implements SplashContract.View {

    /**
     * Set through setPresenter in onCreate and nulled in onDestroy, so callbacks that can run late
     * check it for null.
     */
    private SplashContract.Presenter presenter;

    private View logoContainer;
    private View bottomImage;
    private TextView platformExplain;
    private TextView companyName;

    @Override
    public void initUi() {
        if (presenter == null) return;

        // checkVerify runs only when the essential permissions are already granted; otherwise
        // nothing further happens here.
        if (isCheckSelfEssentialPermissionGranted()) presenter.checkVerify();
    }

    private void initView() {
        logoContainer = findViewById(R.id.v_logo_container);
        bottomImage = findViewById(R.id.v_bottom_image);
        platformExplain = findViewById(R.id.tv_platform_explain);
        companyName = findViewById(R.id.tv_company);
    }

    /**
     * @brief 업데이트 처리 화면에서 취소 또는 실행하기 전에 처리
     *
     * @param which 취소는 {@link DialogInterface#BUTTON_NEGATIVE}, 확인은 {@link DialogInterface#BUTTON_POSITIVE}
     */
    private void onResult(boolean isImportant, int which) {
        // A mandatory update opens the store on confirm, and with either button the activity
        // finishes. An optional update opens the store and finishes on confirm, while any other
        // button resumes startup through auth and keeps the splash open.
        if (isImportant) {
            if (which == DialogInterface.BUTTON_POSITIVE) startGooglePlayStore();
        } else {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    startGooglePlayStore();
                    break;
                default:
                    if (presenter == null) return;
                    presenter.auth();
                    return;
            }
        }

        finish();
    }

    /**
     * @brief 앱에 대한 백그라운드 캐시처리 시작
     *
     * @param which 필요없음.
     */
    private void onResult(int which) {
        // The pressed button is ignored, so dismissing the mismatch box always leads to the cache
        // being cleared through the presenter.
        if (presenter == null) return;

        presenter.clearCache();
    }

    private void onShowSplash() {
    }

    /**
     * @brief Fade-in 애니메이션 적용
     *
     * @param _v {@link View} 객체
     */
    private void fadeInView(View _v) {

        // The view stays hidden until the 0-to-1 alpha animation ends, when the listener makes it
        // visible. A null view skips both visibility changes.
        if (_v != null) _v.setVisibility(View.GONE);
        ObjectAnimator mFadeInAnimation = ObjectAnimator.ofFloat(_v, View.ALPHA, 0f, 1f);
        mFadeInAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                if (_v == null) return;
                _v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        } );
        mFadeInAnimation.start();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window and content view
        // are created.
        setTheme(R.style.SplashTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        initView();

        // The presenter must be assigned here because onStart below uses the field without a null
        // check.
        setPresenter(new SplashPresenter( this, new SplashModel(this) ));

        // onNewIntent disables unlock checking again, so each launch path turns it off before
        // starting the presenter.
        setScreenUnlockCheckEnabled(false);

        presenter.onStart(getIntent());
    }

    @Override
    protected void onDestroy() {
        // The presenter gets its own onDestroy before the reference is dropped, so later dialog
        // and progress callbacks return early.
        if( presenter != null ) presenter.onDestroy();
        presenter = null;

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setScreenUnlockCheckEnabled(false);

        if( presenter != null ) presenter.onStart(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setPresenter(SplashContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showAppUpdateBox(boolean isImportant) {
        // The verify-check preference is cleared before the box appears. Whichever button
        // dismisses it is passed, together with isImportant, to onResult(boolean, int).
        PreferenceUtil.getInstance().setVerifyCheck(false);
        MessageBox.with(this).setTitle(getString(R.string.label_update)).setMessage(getString(isImportant ? R.string.msg_app_update_must : R.string.msg_app_update_recommand)).setButtonType(BaseDialog.BTNType.OKCANCEL).setOnDismissListener((int which) -> onResult(isImportant, which)).show();
    }

    @Override
    public void showErrorBox(int errCode, String... objects) {
        // Only code -31 produces a dialog; any other code shows nothing. The message is formatted
        // from the first two objects, so this code needs at least two of them or the array access
        // throws.
        switch (errCode) {
            case -31: {
                MessageBox.with(this).setMessage(String.format(getString(R.string.err_msg_miss_match), objects[0], objects[1])).setButtonType(BaseDialog.BTNType.OK).setOnDismissListener((int which) -> onResult(which)).show();
                break;
            }
        }
    }

    @Override
    public void showErrorToast(int errCode) {
        // 에러내용을 Toast로는 표시하지 않는다.
    }

    @Override
    public void showGoogleApiAvailabilityErrorBox(int status, int reqCode) {
        try {
            /* 해당 에러 메시지에 대한 해결책 커맨드 라인에서 다이얼로그를 보여주고 있음. */
            if (!GoogleApiAvailability.getInstance().isUserResolvableError(status)) throw new Exception("FCM: This device is not supported.");

            GoogleApiAvailability.getInstance().getErrorDialog(this, status, reqCode).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startJoinMemberActivity() {
        startActivity(new Intent(this, JoinMemberActivity.class), true);
    }

    @Override
    public void startLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class), true);
    }

    @Override
    public void startMainActivity() {
        startActivity(MainActivity.class, true);
    }

    @Override
    public void startProgress() {
        if (presenter == null) return;

        // The id returned by showProgress is stored in the presenter so it can be reset when
        // progress stops.
        presenter.setProgressId(showProgress());
    }

    @Override
    public void startThinkcallActivity() {
        startActivity(new Intent(this, ThinkcallActivity.class), true);
    }

    @Override
    public void stopProgress(int delayMillis) {
        stopProgress(delayMillis, null);
    }

    @Override
    public void stopProgress(int delayMillis, Callbacks.Callback0 callback) {
        // The presenter's id is reset to -1 immediately, even when hiding is delayed. The
        // one-argument overload passes a null callback through to hideProgress.
        if (presenter != null) presenter.setProgressId(-1);
        hideProgress(delayMillis, callback);
    }
}
