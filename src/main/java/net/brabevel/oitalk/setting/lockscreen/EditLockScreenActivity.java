/*
 * Implements the numeric passcode screen and acts as the View for ELSPresenter, which onCreate
 * creates, attaches and initialises. Digit taps reach the presenter as clickNum with the value
 * stored in each button's tag, delete reaches it as clickDelete, and cancel just finishes. The
 * presenter answers through the updateUi overloads, which set the label, the message and its
 * colour, and how many of the four indicators are selected. It also answers through showErrorBox
 * and onFinish. After an error, a runnable posted on the handler asks the presenter to start
 * re-entry 500 ms later, and onDestroy drops pending posts and detaches the presenter.
 */
package net.brabevel.oitalk.setting.lockscreen;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BaseActivity;
import net.brabevel.oitalk.setting.lockscreen.presenter.ELSContract;
import net.brabevel.oitalk.setting.lockscreen.presenter.ELSPresenter;

public class EditLockScreenActivity extends BaseActivity implements ELSContract.View, View.OnClickListener {

    /**
     * Sizes both dotViews and fadeOutAnims.
     */
    public static final int MAX_NUM = 10;           // 숫자는 최대 10자리

    public static final int REQ_CODE_CONFIRM        = 0x384;
    public static final int REQ_CODE_RECONFIRM      = 0x385;

    /**
     * updateInputSelection marks the first n of these as selected to show how many digits have
     * been entered.
     */
    private View[] inputViews = new View[4];        // 숫자 입력 선택 뷰
    private TextView msgText = null;
    private TextView labelText = null;
    private View[] dotViews = new View[MAX_NUM];
    private Animation[] fadeOutAnims = new Animation[MAX_NUM];
    /**
     * Holds one shake animation per input view at the same index, so this array and inputViews
     * must stay the same length.
     */
    private Animation[] shakeAnims = new Animation[4];

    protected ELSPresenter mPresenter = null;

    private Vibrator vibrator = null;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * delayed re-entry runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable reInputRunnable = new Runnable() {

        @Override
        public void run() {
            Debug.trace("##### RunnableWaiting");
            // A run that somehow survives onDestroy still does nothing, because the presenter has
            // been nulled there.
            if (mPresenter != null) {
                mPresenter.initReInputPassword();

            }
        }

    };

    private void initView() {
        msgText = (TextView)findViewById(R.id.tv_msg);
        labelText = (TextView)findViewById(R.id.tv_label);
        inputViews[0] = findViewById(R.id.v_input_01);
        inputViews[1] = findViewById(R.id.v_input_02);
        inputViews[2] = findViewById(R.id.v_input_03);
        inputViews[3] = findViewById(R.id.v_input_04);

        // Each keypad button carries its digit as a tag, and onClick reads it back.
        bindButton(R.id.btn_01, 1);
        bindButton(R.id.btn_02, 2);
        bindButton(R.id.btn_03, 3);
        bindButton(R.id.btn_04, 4);
        bindButton(R.id.btn_05, 5);
        bindButton(R.id.btn_06, 6);
        bindButton(R.id.btn_07, 7);
        bindButton(R.id.btn_08, 8);
        bindButton(R.id.btn_09, 9);
        bindButton(R.id.btn_00, 0);
        // Cancel and delete are tagged -1. onClick handles both by id first, and any -1 tag would
        // be filtered out anyway.
        bindButton(R.id.btn_cancel, -1);
        bindButton(R.id.btn_delete, -1);

        dotViews[0] = findViewById(R.id.v_00);
        dotViews[1] = findViewById(R.id.v_01);
        dotViews[2] = findViewById(R.id.v_02);
        dotViews[3] = findViewById(R.id.v_03);
        dotViews[4] = findViewById(R.id.v_04);
        dotViews[5] = findViewById(R.id.v_05);
        dotViews[6] = findViewById(R.id.v_06);
        dotViews[7] = findViewById(R.id.v_07);
        dotViews[8] = findViewById(R.id.v_08);
        dotViews[9] = findViewById(R.id.v_09);

        for(int i = 0; i < dotViews.length; i++) {
        }

        // The index passed here selects the slot in shakeAnims, matching the input view that
        // showErrorBox later shakes.
        for(int i = 0; i < inputViews.length; i++) {
            prepareShakeAnim(inputViews[i], i);
        }

    }

    /**
     * 선택한 숫자를 프리젠터에 전달
     * @param selectedNum
     */
    private void inputDigit(int selectedNum) {
        if (mPresenter != null) {
            mPresenter.clickNum(selectedNum);
        }
    }

    private void deleteDigit() {
        if (mPresenter != null) {
            mPresenter.clickDelete();
        }
    }

    private FrameLayout bindButton(int btnId, int val){
        // The cast requires each button id to be a FrameLayout in the layout. The int is stored as
        // a boxed Integer tag.
        FrameLayout btn = (FrameLayout)findViewById(btnId);
        btn.setOnClickListener(this);
        btn.setTag(val);
        return btn;

    }

    private void prepareFadeOutAnim(final View view, int index) {
        fadeOutAnims[index] = AnimationUtils.loadAnimation(this, R.anim.fade_out_v2);
        // The view is shown when the fade starts and set to GONE when it ends, so it disappears
        // fully rather than staying invisible but laid out.
        fadeOutAnims[index].setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });

    }

    private void prepareShakeAnim(final View view, int index) {
        shakeAnims[index] = AnimationUtils.loadAnimation(this, R.anim.shake);
        shakeAnims[index].setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

    }

    private void updateInputSelection(int inputNum) {
        int length = inputViews != null ? inputViews.length : 0;
        for (int i = 0; i < length; i++) {
            // Selects every indicator whose index is below inputNum. For example, 2 selects views
            // 0 and 1 and clears 2 and 3, any value of 4 or more selects all, and 0 or less
            // selects none.
            inputViews[i].setSelected(i < inputNum);
        }
    }

    /**
     * 레이블을 설정한다. (비밀번호 설정/ 해제)
     * @param label
     */
    private void setLabel(String label) {
        if (labelText != null) {
            labelText.setText(label);
        }
    }

    /**
     * 설명문을 설정한다. (비밀번호를 2번 입력해주세요.)
     * @param message
     */
    private void setMessage3(String message) {
        Debug.trace("#### msg = " + message);
        if (msgText != null) {
            msgText.setText(message);
        }
    }

    private void setMessageColor(int colorId) {
        if (msgText != null) {
            // colorId must be a colour resource id, because it is resolved through ContextCompat
            // rather than used as a colour value.
            msgText.setTextColor(ContextCompat.getColor(this, colorId));
        }
    }

    // ***********************************************************
    // Functions : 액티비티 오버라이딩 함수
    // ***********************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies before the window and content view
        // are inflated.
        setTheme(R.style.DefaultTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_lock_screen);
        // Views are bound before the presenter is created and initialised, so any updateUi reached
        // from init finds the fields in place.
        initView();

        mPresenter = new ELSPresenter(this);
        mPresenter.attachView(this);
        mPresenter.init(getIntent());

        vibrator =(Vibrator)this.getSystemService(VIBRATOR_SERVICE);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Debug.trace("##### EditLockScreenActivity onNewIntent");

        if (mPresenter != null) {
            // An existing instance keeps its presenter and simply reinitialises from the newly
            // delivered intent.
            mPresenter.init(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Removes any pending reInputRunnable so a delayed re-entry cannot fire after the
            // screen is gone.
            handler.removeCallbacksAndMessages(null);
        }

        handler = null;

        int length = inputViews != null ? inputViews.length : 0;
        for(int i = 0; i < length; i++) {
            inputViews[i] = null;
        }

        length = dotViews != null ? dotViews.length : 0;
        for(int i = 0; i < length; i++) {
            dotViews[i] = null;
        }

        length = fadeOutAnims != null ? fadeOutAnims.length : 0;
        for(int i = 0; i < length; i++) {
            fadeOutAnims[i] = null;
        }

        if (mPresenter != null) {
            mPresenter.detachView();
        }
        mPresenter = null;

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // In passcode-checked mode the permission check is skipped. Otherwise every resume with
        // essential permissions missing opens the permission settings screen.
        if (mPresenter != null && !mPresenter.isPasscodeCheckedMode()) {
            if (!isCheckSelfEssentialPermissionGranted()) {
                startPermissionSettingActivity();
            }
        }
    }


    // ***********************************************************
    // Functions : 상위 클래스(BaseActivity) 오버라이딩 함수
    // ***********************************************************
    @Override
    public void initActionBar() {
    }

    @Override
    public void initUi() {
        runOnMainUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onActionBarHomeButtonClicked() {
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    // ***********************************************************
    // Functions : 인터페이스 오버라이딩 함수
    // ***********************************************************
    @Override
    public void onClick(View v) {
        //  1. Debug
        Debug.trace("### onClick");

        //  2. onClick Event
        int buttonId = v.getId();
        // Delete and cancel are matched by id. Every other clicked view is treated as a digit key
        // through its tag.
        switch(buttonId) {
            case R.id.btn_delete:
                if(mPresenter != null) {
                    mPresenter.clickDelete();
                }
                break;
            case R.id.btn_cancel:
                finish();
                break;
            default:
                if(mPresenter!= null) {
                    int val = -1;
                    if(v.getTag() != null) {
                        // Unboxes the Integer tag set in bindButton.
                        val = (int)v.getTag();
                    }
                    // Only tags of zero or above are sent as digits, so a -1 tag or a missing tag
                    // is ignored.
                    if(val > -1) {
                        mPresenter.clickNum(val);
                    }
                }
                break;
        }
    }


    // ***********************************************************
    // Functions : 프리젠터 오버라이딩 함수
    // ***********************************************************

    @Override
    public void onFinish(int encrypt) {
        // RESULT_OK is set before finish so the caller receives it.
        setResult(RESULT_OK);
        // When encrypt is 2 and essential permissions are missing, the permission settings screen
        // opens before this activity finishes.
        if (encrypt == 2 && !isCheckSelfEssentialPermissionGranted()) {
            startPermissionSettingActivity();
        }
        finish();
    }

    @Override
    public void showErrorBox(int state, String message, int res) {
        //  1. 즉시 에러 표시 여부의 경우
        switch (res) {
            // Only res -30000 is handled. Any other value leaves the screen unchanged.
            case -30000:
                setMessage3(message);
                // VibrationEffect exists from API 26 (O), and older devices fall back to the plain
                // duration call.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(500);
                }
                //  shake animation 적용
                for(int i = 0; i < inputViews.length; i++) {
                    inputViews[i].startAnimation(shakeAnims[i]);
                }
                // 0.5 초 후 재 입력을 위해 딜레이
                if (handler != null) {
                    // Re-entry is scheduled 500 ms out, matching the vibration length, so the
                    // shake plays before the presenter resets the input.
                    handler.postDelayed(reInputRunnable, 500);
                }
                break;
        }
    }

    @Override
    public void updateUi(int type, int error, String message, int range, int color, Callbacks.Callback0 clearInputCallback) {
        // 1. 레이블 설정
        String label = getString(type == 2 ? R.string.label_unlock_screen : R.string.label_secret_code);
        setLabel(label);

        //  2. 에러시 문구를 동적으로 넣어야한다. (최초 입력시 2번 입력해 주세요.)
        if(!isEmptyText(message)) {
            setMessage3(message);
        }

        //  3. 에러 코드 컬러 처리
        setMessageColor(color);

        //  4. 상태에 따른 화면 처리
        updateInputSelection(range);

        //  5. 콜백을 사용한다면 콜백완료를 호출한다.
        if(clearInputCallback != null) {
            // The callback runs after the label, message and indicators are updated, so the
            // presenter learns that the display has been refreshed.
            clearInputCallback.onDone();
        }
        // 0.5 초 후 재 입력을 위해 딜레이
        if (error == 1 && handler != null) {
            handler.postDelayed(reInputRunnable, 500);
        }
    }

    @Override
    public void updateUi(int range, int color, Callbacks.Callback0 clearInputCallback) {
        setMessageColor(color);
        //  2. 상태에 따른 화면 처리
        updateInputSelection(range);

        //  3. 콜백을 사용한다면 콜백완료를 호출한다.
        if(clearInputCallback != null) {
            clearInputCallback.onDone();
        }
    }


}
