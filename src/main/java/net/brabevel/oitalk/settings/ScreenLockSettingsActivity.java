/*
 * Runs the screen-lock settings screen, with a passcode switch and a change-passcode row, and
 * passes every user action to a presenter created in onCreate. The presenter calls back through
 * startScreenLockActivity and updateUi, and results from ScreenLockActivity return through
 * onActivityResult to presenter.setScreenLock. Each switch tap makes the switch unclickable, and
 * only updateUi makes it clickable again, so the presenter must answer every setChecked with an
 * updateUi call. After onDestroy the presenter is null, and callbacks that arrive late do nothing.
 */
package net.brabevel.oitalk.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.settings.model.ScreenLockSettingsModel;
import net.brabevel.oitalk.settings.presenter.ScreenLockSettingsContract;
import net.brabevel.oitalk.settings.presenter.ScreenLockSettingsPresenter;
import net.brabevel.oitalk.settings.screenlock.ScreenLockActivity;

public class ScreenLockSettingsActivity extends BasePermissionActivityV2 implements ScreenLockSettingsContract.View {
    private ScreenLockSettingsContract.Presenter presenter = null;
    private SwitchCompat passcodeSwitch = null;
    private View changePasscodeButton = null;
    private TextView changePasscodeLabel = null;

    @Override
    public void setPresenter(ScreenLockSettingsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v_switch:
                // The switch stays unclickable until updateUi runs, so repeated taps cannot send
                // overlapping requests. isChecked already holds the new state, because a compound
                // button toggles itself before its click listener runs.
                passcodeSwitch.setClickable(false);
                if (presenter != null)
                    presenter.setChecked(passcodeSwitch.isChecked());
                break;
            case R.id.v_btn_change_passcode:
                if (presenter != null)
                    presenter.clickChangePasscode();
                break;
            default:
                // Ids not handled here go to the base class handler.
                super.onClick(view);
                break;
        }
    }

    private void initView() {
        passcodeSwitch = (SwitchCompat)findViewById(R.id.v_switch);
        // Starts unchecked; the real state comes from the presenter through updateUi once onStart
        // runs.
        passcodeSwitch.setChecked(false);
        passcodeSwitch.setOnClickListener(this);

        changePasscodeButton = findViewById(R.id.v_btn_change_passcode);
        // The label is looked up inside the button view, so the change-passcode row layout must
        // contain a tv_label view.
        changePasscodeLabel = (TextView)changePasscodeButton.findViewById(R.id.tv_label);
        changePasscodeLabel.setText(getString(R.string.label_change_passcode));
        changePasscodeButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that it applies to the window and to the
        // views inflated afterwards.
        setTheme(R.style.ScreenLockSettingsTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_lock_settings);

        initView();

        // initView runs first so that an updateUi call made during presenter.onStart finds the
        // views already bound.
        setPresenter(new ScreenLockSettingsPresenter(this, new ScreenLockSettingsModel(this)));
        presenter.onStart(getIntent());
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        // Clearing the presenter turns clicks and activity results that arrive after destruction
        // into no-ops.
        presenter = null;

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setTitle(getString(R.string.label_screen_lock));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void startScreenLockActivity(boolean skip) {
        Intent intent = new Intent(this, ScreenLockActivity.class);
        // 1008: returns only on success, 1007: result decides the lock state
        final int requestCode = (skip) ? REQ_CODE_CHANGE_PASSCODE : REQ_CODE_SCREEN_LOCK;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void updateUi(boolean enabled) {
        // The null checks let updateUi run safely before initView. Setting clickable here undoes
        // the lock taken in onClick.
        if (passcodeSwitch != null) {
            passcodeSwitch.setChecked(enabled);
            passcodeSwitch.setClickable(true);
        }
        // The change-passcode row is usable only while the lock is on; for example, enabled=false
        // greys out both the row and its label.
        if (changePasscodeButton != null)
            changePasscodeButton.setEnabled(enabled);
        if (changePasscodeLabel != null)
            changePasscodeLabel.setEnabled(enabled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_CODE_SCREEN_LOCK:
                if (presenter != null)
                    presenter.setScreenLock((resultCode == RESULT_OK));
                break;

            case REQ_CODE_CHANGE_PASSCODE:
                // A cancelled passcode change leaves the lock as it was, and a successful one
                // confirms the lock as on.
                if (resultCode != RESULT_OK)
                    return;
                if (presenter != null)
                    presenter.setScreenLock(true);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void startProgress() {}

    @Override
    public void stopProgress(int msgId) {}

    @Override
    public void stopProgress(int msgId, Callbacks.Callback0 callback) {}

    @Override
    public void showErrorToast(int errorCode) {}

    @Override
    public void showErrorBox(int errorCode, String... additionalMsgs) {}
}
