/*
 * Runs the screen where the user types a numeric authentication code, as the view side of a
 * presenter contract. Edits, clears, the OK click and dialog dismissals are forwarded to the
 * presenter. The presenter calls back to show boxes, toasts, progress, the remaining time and the
 * initial text, and to finish the screen. onCreate must build the views before the presenter is
 * created and started, because a start or restore may reach updateUi, which uses the edit field
 * and time view at once. Scroll-view layout changes and scroll gestures keep the focused field
 * above the soft keyboard, or close the keyboard.
 */
package net.brabevel.oitalk.account;

import android.os.Bundle;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.common.GoogleApiAvailability;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.data.CleansingModel;
import net.brabevel.oitalk.account.presenter.CleansingContract;
import net.brabevel.oitalk.account.presenter.CleansingPresenter;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.customview.CustomEditText;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.keyboard.SoftKeyboard;

/**
 * CleansingActivity
 *
 * 인증 코드 입력 화면
 */
public class CleansingActivity extends BasePermissionActivityV2 implements CleansingContract.View {
    private NestedScrollView                    scrollView      = null;
    private GestureDetectorCompat               gestureDetector = null;
    private EditTextView.Builder                editTextView    = null;
    private TextView                            timeView        = null;
    /**
     * Set in onCreate and nulled in onDestroy; each use in this class is null-checked, so
     * callbacks that arrive after destruction do nothing.
     */
    private CleansingContract.Presenter         presenter       = null;

    /**
     * 포커스 view 얻기
     *
     * @return  focused view, or null
     */
    private View getFocusedView() {
        // Returns the whole input view, not its inner EditText, only while the auth-code field has
        // focus; null makes the keyboard scroll check stop early.
        return (editTextView != null && editTextView.isFocused()) ? editTextView.getView() : null;
    }

    /**
     * 키보드에 의한 스크롤 필요 계산
     *
     * @return  scroll offset, or -1 when no scroll is needed
     */
    private int computeKeyboardScroll(View focusedView, int scrollY) {
        // Visible height is the display height minus the stored keypad height, which falls back to
        // 0 when none is stored.
        int displayHeight = DisplayUtil.getDisplayHeight(this) - PreferenceUtil.getInstance().getKeyPadHeight(0);
        int top = computeDistanceToView(focusedView);

        // Scrolls only when the field's distance is strictly below the visible height. Example:
        // display 1000 and keypad 400 give 600; top 700 at scrollY 0 gives |600 - 700| = 100.
        // Equal values return -1, and a non-negative result is used as an absolute scroll
        // position.
        return (displayHeight < top) ? Math.abs(displayHeight - (scrollY + top)) : -1;
    }

    /**
     * 키보드에 의한 scrollview 스크롤 처리
     *
     * @param v             scrollView
     */
    private void onScrollLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        View focusedView;

        // 1. get focused view
        //
        if ((focusedView = getFocusedView()) == null) {
            // Nothing to reveal when the auth-code field is not focused.
            return;
        }

        // 2. scroll when focused view is hidden by keyboard
        //
        int scrollY = (scrollView != null) ? scrollView.getScrollY() : 0;
        int offsetY = computeKeyboardScroll(focusedView, scrollY);

        if (offsetY > -1) {
            scrollView.scrollTo(0, offsetY);
        }
    }

    /**
     * scrollview touch callback
     */
    private boolean onScrollTouch(View v, MotionEvent event) {
        // Hands every touch on the scroll view to the gesture detector and returns its handled
        // flag as the touch listener's result.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * auth code changed callback
     */
    private void onAuthCodeChanged(String code) {
        if (presenter != null) {
            presenter.setAuthCode(code);
        }
    }

    /**
     * auth code clear callback
     */
    private void onAuthCodeCleared() {
        if (presenter != null) {
            // Sends an empty code so the presenter's copy matches the cleared field.
            presenter.setAuthCode("");
        }
    }

    /**
     * ok button click callback
     */
    private void onOkClicked(View v) {
        if (presenter != null) {
            presenter.clickCleansing();
        }
    }

    /**
     * auth-code input done box dismiss callback
     */
    private void onAuthDoneDismissed(int which) {
        if (presenter != null) {
            // Authentication proceeds only after the success box is dismissed, not when it is
            // shown.
            presenter.auth();
        }
    }

    /**
     * auth-code input error dismissed callback
     */
    private void onCleansingFailDismissed(int which) {
        if (presenter != null) {
            // The timer keeps running after the failure box closes, so the user can try again with
            // the same code.
            presenter.resumeTimer();
        }
    }

    /**
     * timeout box dismiss callback
     */
    private void onTimeoutDismissed(int which) {
        // Only a dismissal with which equal to -1 asks for a new code to be sent; any other value
        // just closes the timeout box.
        if (which == -1) {
            if (presenter != null) {
                presenter.sendAuthCodeToEmail();
            }
        }
    }



                    /*-------------------*
                     *        초기화        *
                     *-------------------*/
    /**
     * 레이아웃 구성
     */
    private void initView() {
        /* 1. scroll view */
        scrollView = findViewById(R.id.scroll_view);
        // Each layout change of the scroll view re-runs the check that scrolls the focused field
        // out from under the keyboard.
        scrollView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            onScrollLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        });

        /* 2. gesture detector */
        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            /**
             * 스크롤 제스쳐
             */
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Any scroll gesture on the content closes the soft keyboard of the focused field.
                SoftKeyboard.close(getFocusedEditText());
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        // Routes the scroll view's touches through the detector so its onScroll override sees
        // them.
        scrollView.setOnTouchListener((v, event) -> onScrollTouch(v, event));

        /* 3. etc */
        editTextView = EditTextView.with(this)
                .setView(findViewById(R.id.et_auth_code))
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setHint(getString(R.string.label_input_auth_code))
                .setOnEditTextViewListener(code -> onAuthCodeChanged(code))
                .setOnEditTextViewClearListener(() -> onAuthCodeCleared())
                .build();
        timeView = findViewById(R.id.tv_time);
        findViewById(R.id.btn_ok).setOnClickListener(v -> onOkClicked(v));
        setTitle(getString(R.string.label_phone_certification));
    }

    /**
     * format remaining time
     */
    private String formatRemainingTime(String mmss) {
        return getString(R.string.label_remaining_time) + " " + mmss;
    }

    /**
     * 포커스를 가진 EditText 를 얻는다.
     */
    private CustomEditText getFocusedEditText() {
        return (editTextView != null && editTextView.isFocused()) ? editTextView.getEditText() : null;
    }


                    /*-------------------*
                     * Override methods   *
                     *-------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /* theme */
        setTheme(R.style.CleansingTheme);
        // The theme is applied before super.onCreate so that views inflated afterwards use it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_cleansing_activity);

        /* 1. init view */
        initView();

        /* 2. 모델, 프리젠터 설정 */
        setPresenter(new CleansingPresenter(this, new CleansingModel(this)));

        /* 3. 키보드 오픈 상태를 체크한다. */
        setSoftKeyboardDetact(getWindow().getDecorView());

        /* 4. model 시작 */
        if (presenter != null) {
            // A fresh launch starts from the intent; a recreation restores the presenter's saved
            // state instead of starting over.
            if (savedInstanceState == null) {
                presenter.onStart(getIntent());
            } else {
                presenter.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }

        // Nulling the presenter turns every later presenter-bound callback into a no-op.
        presenter = null;
        editTextView = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (editTextView != null) {
            // Pairs with onResume, so the text-change listener is attached only while the screen
            // is resumed.
            editTextView.removeTextChangedListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (editTextView != null) {
            editTextView.addTextChangedListener();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (presenter != null) {
            // The presenter writes its own state into the same bundle that onCreate later passes
            // to onRestoreInstanceState.
            presenter.onSaveInstanceState(outState);
        }
    }


                     /*-------------------*
                      *  CleansingView     *
                      *-------------------*/
    @Override
    public void setPresenter(CleansingContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showCleansingDone() {
        MessageBox.with(this)
                .setTitle(getString(R.string.label_auth_done))
                .setMessage(getString(R.string.msg_auth_done))
                .setOnDismissListener(which -> onAuthDoneDismissed(which))
                .show();
    }

    @Override
    public void showErrorBox(int errorCode, String... args) {
        switch (errorCode) {
            // Shows the timeout box with OK/Cancel; its positive button is labelled for retrying
            // the code, and the dismiss value decides whether a new code is sent.
            case -100014:
                MessageBox.with(this)
                        .setTitle(getString(R.string.label_input_timeout))
                        .setMessage(getString(R.string.msg_exceed_the_time_limit))
                        .setButtonType(BaseDialog.BTNType.OKCANCEL)
                        .setPositiveButton(getString(R.string.label_auth_code_retry))
                        .setOnDismissListener(which -> onTimeoutDismissed(which))
                        .show();
                break;
            // Shows the code-error box, whose dismissal resumes the timer.
            case -100013:
                MessageBox.with(this)
                        .setTitle(getString(R.string.label_auth_code_error))
                        .setMessage(getString(R.string.msg_cleansing_fail))
                        .setOnDismissListener(which -> onCleansingFailDismissed(which))
                        .show();
                break;
            default:
                // Every other code falls through to the toast path, which shows nothing for codes
                // it does not map.
                showErrorToast(errorCode);
                break;
        }
    }

    @Override
    public void showErrorToast(int errorCode) {
        int resIdMsg;

        /* message resource judge */
        switch (errorCode) {
            case -100007:
                resIdMsg = R.string.msg_failed_to_send_auth_code;
                break;
            case -100006:
                resIdMsg = R.string.msg_login_fail;
                break;
            default:
                // Unmapped codes are ignored without any message.
                return;
        }

        showToast(getString(resIdMsg));
    }

    @Override
    public void showGoogleApiAvailabilityErrorBox(int errorCode, int requestCode) {
        try {
            // A user-resolvable code shows the error dialog provided by Google Play services, tied
            // to requestCode.
            if (GoogleApiAvailability.getInstance().isUserResolvableError(errorCode)) {
                GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, requestCode).show();
            } else {
                // An unresolvable code is thrown and caught just below, so it only prints a stack
                // trace and shows no UI.
                throw new Exception("FCM: This device is not supported.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startMainActivity() {
        // Returns RESULT_OK to the caller and closes this screen instead of starting another
        // activity.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void startProgress() {
        if (presenter != null) {
            // The presenter keeps the id of the progress shown here so it can later pass it to
            // stopProgress.
            presenter.setProgressId(showProgress());
        }
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {
        if (presenter != null) {
            // The stored id is reset to -1 before hiding, so the presenter no longer holds an id
            // for a progress being hidden.
            presenter.setProgressId(-1);
        }

        // -1 means no progress is showing, so there is nothing to hide and the callback is not
        // passed on.
        if (progressId != -1) {
            hideProgress(progressId, callback);
        }
    }

    @Override
    public void updateTime(String remainingTime) {
        timeView.setText(formatRemainingTime(remainingTime));
    }

    @Override
    public void updateUi(String endUserId, String code, String remainingTime) {
        // The formatted description must contain a line break, because msg[0] and msg[1] are read
        // below as the two headline lines.
        String[] msg = String.format(getString(R.string.msg_cleansing_target_desc), endUserId).split("\n");

        setHeadlineLogoVisible(true, 0.5f);
        setHeadlines(msg[0], msg[1]);
        // Text set here reaches onAuthCodeChanged only if the text-change listener is attached at
        // that time.
        editTextView.setText(code);
        timeView.setText(formatRemainingTime(remainingTime));
    }
}
