/*
 * Shows the lock screen settings page: a row with a switch that turns the lock on or off, and a
 * password row that opens the password editor. The activity builds its views, then hands control
 * to LSSPresenter, which reads whether a password is stored and pushes that state back through
 * initUi and updateUi. Taps on the lock row go to the presenter, which either clears the password
 * or asks this activity to open EditLockScreenActivity. onResume asks the presenter to re-read the
 * stored state, so the switch shows what was actually saved once the editor returns.
 */
package net.brabevel.oitalk.setting.lockscreen;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.setting.lockscreen.data.ELSModel;
import net.brabevel.oitalk.setting.lockscreen.presenter.LSSContract;
import net.brabevel.oitalk.setting.lockscreen.presenter.LSSPresenter;

public class LockScreenSettingsActivity extends BasePermissionActivity implements LSSContract.View, View.OnClickListener {

    private LinearLayout lockScreenLayout = null;
    private Switch lockScreenSwitch = null;
    private RelativeLayout passwordLayout = null;
    private TextView passwordText = null;

    private LSSPresenter presenter = null;

    private void initView() {

        View appBar = findViewById(R.id.v_app_bar);
        initAppBar(appBar);

        lockScreenLayout = findViewById(R.id.btn_lock_screen);
        lockScreenLayout.setOnClickListener(this);

        lockScreenSwitch = findViewById(R.id.switch_lock_screen);

        passwordLayout = findViewById(R.id.btn_setting_pw);
        passwordLayout.setOnClickListener(this);

        passwordText = findViewById(R.id.tv_setting_pw);
    }

    /**
     * Sets all three lock-dependent widgets from one flag. When the lock is off, the password row
     * stops taking clicks and its label takes the hint colour, so password editing is only
     * reachable while a lock is set.
     */
    private void applyLockState(boolean isLockedScreen) {

        if(lockScreenSwitch != null) {
            lockScreenSwitch.setChecked(isLockedScreen);
        }

        if(passwordLayout != null) {
            passwordLayout.setClickable(isLockedScreen);
        }

        if(passwordText != null) {
            int textColor = ContextCompat.getColor(this,
                    isLockedScreen ? R.color.bg_level9 : R.color.hint_text_color);
            passwordText.setTextColor(textColor);
        }
    }

    /**
     * The "mode" extra uses the same key that ELSModel.init reads, where a missing value falls
     * back to MODE_CREATE. CLEAR_TOP with SINGLE_TOP reuses an editor instance already in the task
     * instead of stacking a second one.
     */
    @Override
    public void startEditLockScreenActivity(int mode) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LockScreenSettingsActivity.this, EditLockScreenActivity.class);
                intent.putExtra("mode", mode);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the content view is
        // inflated.
        setTheme(R.style.DefaultTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen_settings);

        // initView must run before attachView, because attachView immediately calls initUi, which
        // writes to the widgets found here.
        initView();

        presenter = new LSSPresenter(this);
        presenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(presenter != null) {
            presenter.detachView();
        }
        presenter = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(R.string.label_lock_screen), "");

        // Re-reading on every resume is what turns the switch back off if the user left the editor
        // without saving a password, because the presenter checks whether a non-empty password is
        // stored.
        if(presenter != null) {
            presenter.resuming();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void initActionBar() {

    }

    @Override
    public void initUi(boolean isLockedScreen) {
        applyLockState(isLockedScreen);
    }

    @Override
    public void onClick(View view) {

        // A tap flips the switch by hand and passes the new value on. Example: with the switch
        // off, a tap turns it on and calls checkedChanged(true), which opens the editor in create
        // mode; the stored state changes only once a password is saved there.
        switch(view.getId()) {
            case R.id.btn_lock_screen:
            case R.id.switch_lock_screen: {
                Debug.trace("##### onClick = " + lockScreenSwitch.isChecked());

                boolean value = lockScreenSwitch.isChecked();
                lockScreenSwitch.setChecked(!value);

                if(presenter != null) {
                    presenter.checkedChanged(!value);
                }
            } break;

            case R.id.btn_setting_pw: {
                Debug.trace("#### 비밀번호 설정");
                // ELSModel runs MODE_EDIT through the same enter-and-repeat flow as MODE_CREATE,
                // since only MODE_CONFIRM takes a different path.
                startEditLockScreenActivity(ELSModel.MODE_EDIT);
            } break;
        }

    }

    @Override
    public void updateUi(boolean isLockedScreen) {
        // Unlike initUi, which applies the state directly, this routes the widget changes through
        // runOnMainUiThread.
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                applyLockState(isLockedScreen);
            }
        });
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        finish();
    }
}
