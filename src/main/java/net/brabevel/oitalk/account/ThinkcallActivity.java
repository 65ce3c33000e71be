/*
 * Collects a country region and phone number for phone-call verification and hands every user
 * action to a ThinkcallContract presenter, which answers through the View callbacks implemented
 * here. onCreate must run initView before building the presenter, because presenter.onStart may
 * call initUi, which fills the spinner and edit field created there. The auth button sends the
 * typed number to the presenter, which can open the verification popup; its success result, or an
 * activity result under REQUEST_THINKCALL, goes back to the presenter as an Intent carrying
 * "tran_id". The text watcher is attached in onResume and removed in onPause.
 */
package net.brabevel.oitalk.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.widget.NestedScrollView;

import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.data.ThinkcallModel;
import net.brabevel.oitalk.account.presenter.ThinkcallContract;
import net.brabevel.oitalk.account.presenter.ThinkcallPresenter;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.CountryCodeSpinnerAdapter;
import net.brabevel.oitalk.customview.CustomEditText;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.customview.textview.TextViewLinkMovement;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.thinkcall.ThinkCallBuilder;
import net.brabevel.oitalk.thinkcall.ThinkCallV2;

public class ThinkcallActivity extends BasePermissionActivityV2 implements ThinkcallContract.View {

    // 사용할 프레젠터
    private ThinkcallContract.Presenter presenter;

    // edit text view builder
    private EditTextView.Builder editTextBuilder = null;

    /**
     * Request code checked in onActivityResult to route verification results to the presenter
     * instead of the base class.
     */
    private static final int REQUEST_THINKCALL = 1042;

    // gesture detect compat
    private GestureDetectorCompat gestureDetector;

    // spinner
    private AppCompatSpinner regionSpinner = null;

    // scroll view
    private NestedScrollView scrollView;

    /**
     * calculate scroll offset for focused view
     *
     * @param v
     * @param scrollY
     * @return
     */
    private int calculateScrollOffset(View v, int scrollY) {
        // Visible height is the display height minus the stored keypad height, or minus 0 when
        // none is stored.
        final int       displayHeight       = DisplayUtil.getDisplayHeight(this) - PreferenceUtil.getInstance().getKeyPadHeight(0);
        final int       locationOnScreen    = computeDistanceToView(v);

        // Returns a scroll position only when the view lies below the visible area. For example,
        // display 2000 and keypad 800 give 1200; a view at distance 1500 with scrollY 100 gives
        // |1200 - 1600| = 400. Otherwise it returns -1.
        if (displayHeight < locationOnScreen) {

            return Math.abs(displayHeight - (scrollY + locationOnScreen));
        }
        return -1;
    }

    /**
     * scroll to focused view
     *
     * @param v
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @param oldLeft
     * @param oldTop
     * @param oldRight
     * @param oldBottom
     */
    private void scrollToFocusedView(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only the phone edit field counts as focused, so other views never trigger scrolling.
        final View          focusedView = getFocusedView();

        if (focusedView == null)
            return;

        // A missing scroll view falls back to scrollY 0 for the calculation.
        final int           scrollY     = (scrollView != null) ? scrollView.getScrollY() : 0;
        final int           scrollOffset  = calculateScrollOffset(focusedView, scrollY);

        // -1 is the "already visible" marker from calculateScrollOffset, so the scroll position is
        // left unchanged.
        if (scrollOffset > -1) {

            this.scrollView.scrollTo(0, scrollOffset);
        }
    }

    /**
     * handle touch event
     *
     * @param v
     * @param event
     * @return
     */
    private boolean handleTouchEvent(View v, MotionEvent event) {
        // The detector's result becomes the touch listener's return value, which decides whether
        // the scroll view's own touch handling is skipped.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * on phone number text changed
     *
     * @param text
     */
    private void onInputTextChanged(final String text) {

        if (this.presenter == null)
            return;

        if (this.presenter != null)
            this.presenter.onTextChanged(text);
    }

    /**
     * initialize views
     */
    private void initView() {

        final ThinkcallActivity         activity        = this;

        scrollView = findViewById(R.id.scroll_view);
        // Runs again on each layout change of the scroll view, so a resize keeps the focused phone
        // field scrolled into the area above the keypad.
        scrollView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> activity.scrollToFocusedView(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));

        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                // Any finger scroll closes the soft keyboard of the phone field when that field is
                // focused.
                SoftKeyboard.close(getFocusedEditText());
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        // Routes raw touches on the scroll view through the gesture detector so the onScroll
        // override above sees them.
        scrollView.setOnTouchListener((v, event) -> activity.handleTouchEvent(v, event));

        setHeadlines(getString(R.string.phone_authentication_notic_schedule), getString(R.string.msg_input_phone_number));

        regionSpinner = findViewById(R.id.spinner);

        if (this.regionSpinner != null) {
            // spinner adapter
            CountryCodeSpinnerAdapter spinnerAdapter = new CountryCodeSpinnerAdapter(this, R.layout.base_spinner_dropdown_item, R.layout.spinner_chevron_dropdown_item, null);
            this.regionSpinner.setAdapter(spinnerAdapter);
            this.regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The selected position is translated into a region code by the adapter before
                    // the presenter is told.
                    if (presenter != null)
                        presenter.onRegionCodeChanged(getRegionAdapter().getRegionCode(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // Phone field limited to phone input and at most 50 characters. Each text change goes to
        // onInputTextChanged and then to the presenter.
        this.editTextBuilder = EditTextView.with(this)
                                           .setView(findViewById(R.id.et_user_phone_number))
                                           .setHint(getString(R.string.label_user_phone_number))
                                           .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                                           .setClearButtonActived(false)
                                           .setInputType(InputType.TYPE_CLASS_PHONE)
                                           .setMaxLength(50)
                                           .setOnEditTextViewListener(text -> activity.onInputTextChanged(text))
                                           .build();
        TextView  tv    = findViewById(R.id.tv_desc);
        tv.setText(getDescription());
        tv.setMovementMethod(new TextViewLinkMovement(new TextViewLinkMovement.OnTextViewClickMovementListener() {
            @Override
            public void onLinkClicked(String url, TextViewLinkMovement.LinkType type) {

                // Only a link whose url equals the login string opens the login screen. This
                // activity stays open (finish false), so the login screen gets navigation_visible.
                if (!getString(R.string.login).equals(url))
                    return;

                activity.startLoginActivity("", "", false, false);
            }

            @Override
            public void onLongClick(String url) {

            }
        }, this, getWindow().getDecorView()));

        // The activity itself handles the click; see onClick.
        findViewById(R.id.btn_auth).setOnClickListener(this);
    }

    /**
     * get spinner adapter
     * @return
     */
    private CountryCodeSpinnerAdapter getRegionAdapter() {

        // Null when the spinner is missing, so callers must check before using the adapter.
        return (regionSpinner != null) ? (CountryCodeSpinnerAdapter) this.regionSpinner.getAdapter() : null;
    }

    /**
     * get edittextview.
     * @return
     */
    @Nullable
    private CustomEditText getFocusedEditText() {

        if (this.editTextBuilder != null && this.editTextBuilder.isFocused())
            return this.editTextBuilder.getEditText();

        return null;
    }

    /**
     * get focused view
     *
     * @return
     */
    private View getFocusedView() {

        if (this.editTextBuilder != null && this.editTextBuilder.isFocused())
            return this.editTextBuilder.getView();

        return null;
    }

    /**
     * get phone number
     * @return
     */
    private String getPhoneNumber() {

        // Returns an empty string when the field builder is gone, such as after onDestroy.
        return (this.editTextBuilder != null) ? this.editTextBuilder.getText() : "";
    }

    /**
     * get description
     * @return
     */
    private Spanned getDescription() {
        // The description resource is split on '%', and a bold "login" link is placed between the
        // first two pieces. For "Have an account? % now", the result reads "Have an account?
        // <login link> now". Text after a second '%' is dropped.
        String[]    texts       = getString(R.string.msg_thinkcall_desc).split("%");
        return      Html.fromHtml(texts[0] + "<a href=\"login\"><b>" + getString(R.string.login) + "</b></a>" + texts[1]);
    }

    /****************************************************************************************
     *
     *	ThinkcallContract.View implements
     *
     ***************************************************************************************/

    /**
     * 프레젠터에서 전달받은 값으로 UI 를 초기화한다.
     *
     * @param countries
     * @param regionCode
     * @param phoneNumber
     * @param showStart
     */
    @Override
    public void initUi(List<String> countries, final String regionCode, final String phoneNumber, boolean showStart) {

        // Loads the countries, selects the presenter's region if the adapter finds it (-1 leaves
        // the selection alone), then enables or locks the spinner and the field according to
        // showStart.
        if (getRegionAdapter() != null) {

            getRegionAdapter().setItems(countries, true);

            if (this.regionSpinner != null) {

                int     pos = getRegionAdapter().findPos(regionCode);

                if (pos > -1)
                    this.regionSpinner.setSelection(pos);

                this.regionSpinner.setEnabled(showStart);
                this.regionSpinner.setClickable(showStart);
                getRegionAdapter().setClickable(showStart);
            }
        }

        if (this.editTextBuilder != null) {

            // Prefills the number given by the presenter. The field is made clickable only when
            // showStart is true.
            this.editTextBuilder.setText(phoneNumber, true);
            this.editTextBuilder.setClickable(showStart);
        }
    }

    /**
     * activity result
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        switch (requestCode) {

            case REQUEST_THINKCALL      :
                final String        errorMsg;

                // A result without data is ignored whatever its result code.
                if (data == null) {

                    return;
                }

                // On success the whole result Intent goes to the presenter. Otherwise the int
                // extra "error" (0 if absent) is mapped to a message and shown only when
                // non-empty.
                if (resultCode == RESULT_OK) {

                    if (this.presenter != null)
                        this.presenter.onThinkCallCompleted(data);
                } else {

                    errorMsg = getThinkCallErrorMessage(data.getIntExtra("error", 0));

                    if (!Utils.isEmpty(errorMsg))
                        showToast(errorMsg);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*******************************************************************************************
     *
     * BasePermissionActivity overrides
     *
     ******************************************************************************************/

    /**
     * click event listener
     * @param v
     */
    @Override
    public void onClick(View v) {

        // Only the auth button is handled. Clicks from any other id do nothing here.
        switch (v.getId()) {

            case R.id.btn_auth        : // 인증하기

                if (this.presenter != null)
                    this.presenter.clickThinkcallRequest(getPhoneNumber());
                break;
        }
    }

    /**
     * on create
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // The theme must be set before super.onCreate for it to apply to the inflated layout.
        setTheme(R.style.ThinkcallTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_thinkcall);
        initView();

        setPresenter(new ThinkcallPresenter(this, new ThinkcallModel(this)));

        // The presenter is non-null here because it was set on the line above. onStart reads the
        // launch Intent and may call initUi.
        this.presenter.onStart(getIntent());

        // Starts keyboard show and hide detection on the window's root view.
        setSoftKeyboardDetact(getWindow().getDecorView());
    }

    /**
     * on destroy
     */
    @Override
    protected void onDestroy() {

        if (this.presenter != null)
            this.presenter.onDestroy();
        // Clearing the presenter and builder makes later callbacks, such as popup results or
        // listeners, fall through their null checks.
        this.presenter      = null;
        this.editTextBuilder = null;
        super.onDestroy();
    }

    /**
     * onPause
     */
    @Override
    protected void onPause() {

        // The watcher is removed while paused and added back in onResume, so text changes reach
        // the presenter only while the screen is in front.
        if (this.editTextBuilder != null)
            this.editTextBuilder.removeTextChangedListener();

        super.onPause();
    }

    /**
     * on resume
     */
    @Override
    protected void onResume() {

        super.onResume();

        setTitle(getString(R.string.phone_authentication_notic_schedule), "");

        if (this.editTextBuilder != null)
            this.editTextBuilder.addTextChangedListener();
    }

    /****************************************************************************************
     *
     *	BaseContract.View implements
     *
     ****************************************************************************************/

    /**
     * 프레젠터를 설정한다.
     *
     * @param presenter 설정할 프레젠터
     */
    @Override
    public void setPresenter(ThinkcallContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 오류 박스를 보여준다.
     *
     * @param errCode 서비스에서 리턴된 오류코드.
     * @param args    추가 파라미터
     */
    @Override
    public void showErrorBox(int errCode, String... args) {
        // -1 means "no message box". Code -100004 is shown as a toast instead, and unlisted codes
        // show nothing.
        int     resMsgId = -1;

        switch (errCode) {

            case -100004    :
                showErrorToast(errCode);
                break;
            case -100003    :
                resMsgId = R.string.msg_empty_phonenumber;
                break;
            case -1         :
                resMsgId = R.string.msg_network_disconnected;
                break;
            default         :
                break;
        }

        if (resMsgId < 0)
            return;

        showMessageBox(getString(resMsgId));
    }

    /**
     * 오류 정보를 토스트를 사용해서 알려준다.
     *
     * @param errCode 서비스에서 리턴된 오류코드.
     */
    @Override
    public void showErrorToast(final int errCode) {

        String      errorMsg = getThinkCallErrorMessage(errCode);

        if (Utils.isEmpty(errorMsg))
            return;

        showToast(errorMsg);
    }

    /**
     * 정회원 전환 가입 화면을 실행한다.
     *
     * @param phoneNumber
     * @param tranId
     */
    @Override
    public void startJoinMemberActivity(String phoneNumber, String tranId) {

        Intent          intent      = new Intent(this, JoinMemberActivity.class);

        // Extras are added only when non-empty, so the join screen must handle a missing
        // phone_number or tran_id.
        intent.putExtra("isFirstView", true); // 앱 최초 화면 상태
        if (!Utils.isEmpty(phoneNumber))
            intent.putExtra("phone_number", phoneNumber); // 전화번호
        if (!Utils.isEmpty(tranId))
            intent.putExtra("tran_id", tranId); // transaction id
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task and closes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
    }

    /**
     * 로그인 액티비티를 실행한다.
     *
     * @param phoneNumber  전화번호
     * @param tranId       transaction id
     * @param isJoinMember 정회원 가입 여부.
     * @param finish       지금 액티비티를 종료할 것인지.
     */
    @Override
    public void startLoginActivity(String phoneNumber, String tranId, boolean isJoinMember, boolean finish) {

        Intent          intent      = new Intent(this, LoginActivity.class);

        if (!Utils.isEmpty(phoneNumber))
            intent.putExtra("phone_number", phoneNumber); // 전화번호
        if (!Utils.isEmpty(tranId))
            intent.putExtra("tran_id", tranId); // transaction id
        intent.putExtra("joined", isJoinMember);
        // navigation_visible is set only when this screen stays behind the login screen.
        if (!finish)
            intent.putExtra("navigation_visible", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);

        if (finish)
            finish(); // finish this activity.
    }

    /**
     * 진행 팝업을 띄운다.
     */
    @Override
    public void startProgress() {

        if (this.presenter == null)
            return;

        // The progress id is kept by the presenter so it can later pass it to stopProgress.
        this.presenter.setProgressId(App.showProgress(this));
    }

    /**
     * ThinkCall 인증 팝업을 실행한다.
     *
     * @param phoneNumber
     * @param bRetry
     */
    @Override
    public void startThinkCallPopupActivity(String phoneNumber, boolean bRetry) {

        // Shows the verification dialog for the number, with an empty first argument to request.
        // bRetry is passed through unchanged. Cancel and dismiss are ignored.
        ThinkCallV2.with(this)
                   .setOnThinkCallListener(new ThinkCallBuilder.OnThinkCallListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onError(int errCode) {
                // Errors map to a message through the same lookup as onActivityResult, and a toast
                // appears only when a message exists.
                Debug.trace("***** onTinkcall onError = " + errCode);
                String      errorMsg = getThinkCallErrorMessage(errCode);

                if (!Utils.isEmpty(errorMsg))
                    showToast(errorMsg);
            }

            @Override
            public void onSuccess(String transId) {
                // The transaction id is wrapped in an Intent under "tran_id", the same key used in
                // the onActivityResult path, so the presenter handles both routes alike.
                Intent      intent      = new Intent();

                intent.putExtra("tran_id", transId);

                if (presenter != null)
                    presenter.onThinkCallCompleted(intent);
            }
        })
        .setShowDialog(true)
        .request("", phoneNumber, bRetry);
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
     *
     * @param progressId
     * @param callback
     */
    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {

        // Resets the presenter's stored id to -1 before hiding, so the popup is not treated as
        // still open.
        if (this.presenter != null)
            this.presenter.setProgressId(-1);
        hideProgress(progressId, callback);
    }
}
