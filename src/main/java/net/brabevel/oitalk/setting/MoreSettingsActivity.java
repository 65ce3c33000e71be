/*
 * Shows the extra settings screen, whose single action clears the cache through a
 * MoreSettingsPresenter. onClick checks the network first and, if connected, asks the presenter to
 * clear the cache. The presenter reports back through the contract methods, which run their
 * dialogs on the UI thread. A finished clear shows a done message and closes the screen on
 * dismiss. An authentication error instead resets the app icon badge in the background and then
 * moves to the login screen. Progress ids pass between this view and the presenter through
 * setProgressId, with -1 meaning none is showing.
 */
package net.brabevel.oitalk.setting;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import net.brabevel.common.badge.AppIconBadge;
import net.brabevel.common.util.NetworkUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.LoginActivity;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.setting.presenter.MoreSettingsContract;
import net.brabevel.oitalk.setting.presenter.MoreSettingsPresenter;

public class MoreSettingsActivity extends BasePermissionActivity implements View.OnClickListener, MoreSettingsContract.View {

    private MoreSettingsPresenter presenter = null;

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void initActionBar() {

    }

    @Override
    public void onActionBarHomeButtonClicked() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_cash_delete:
            // Without a connection a network warning is shown and the presenter is not asked.
            if (!NetworkUtil.isConnected(this)) {
                MessageBox.showMessage(this, getString(R.string.alert_network_warning), getString(R.string.delay_connected_network));
                break;
            }
            // presenter is null once onDestroy has run, so late clicks do nothing.
            if (presenter != null) {
                presenter.clearCache();
            }
            break;
        }
    }

    private void initView() {
        initAppBar(findViewById(R.id.v_app_bar));
        findViewById(R.id.btn_cash_delete).setOnClickListener(this);
    }

    private void startLoginActivity() {
        Intent loginIntent = new Intent(MoreSettingsActivity.this, LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing login screen forward and clears the
        // activities above it, and finish removes this screen as well.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(loginIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DefaultTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_settings_view);
        initView();

        // The presenter holds this view from attachView until detachView in onDestroy.
        presenter = new MoreSettingsPresenter(this);
        presenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(R.string.more_info), "");
    }

    @Override
    public void showClearCacheDoneDlg() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                MessageBox.showMessage(MoreSettingsActivity.this, getString(R.string.msg_cache_clear_done));
                // The dismiss listener is set right after showing, so closing the done message
                // finishes this screen.
                MessageBox.setDialogDismissLisener(new BaseDialog.OnDialogDismissListener() {

                    @Override
                    public void onDialogDismiss() {
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void showErrAuthDlg(final int errorCode, final String dev_id, final String dev_os) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Error code -31 gets the mismatch message filled with the device id and OS, in
                // that order; any other code gets the generic authentication failure message.
                String msg = errorCode == -31 ? String.format(getString(R.string.err_msg_miss_match), dev_id, dev_os) :
                                    getString(R.string.err_msg_auth_fail);
                MessageBox.showMessage(MoreSettingsActivity.this, getString(R.string.label_alert), msg);
                MessageBox.setDialogDismissLisener(new BaseDialog.OnDialogDismissListener() {

                    @Override
                    public void onDialogDismiss() {
                        // The badge reset runs on a background thread behind a progress indicator;
                        // only after it ends is the indicator hidden and the login screen started.
                        final int progressId = showProgress();
                        ThreadUtil.runOnBackgroundThread(new Runnable() {

                            @Override
                            public void run() {
                                AppIconBadge.setBadge(MoreSettingsActivity.this, 0);
                            }
                        }, new ThreadUtil.ThreadCallback() {

                            @Override
                            public void onTerminate() {
                                hideProgress(progressId);
                                startLoginActivity();
                            }
                        });
                    }
                });
            }

        });
    }

    @Override
    public void startProgress() {
        if (presenter == null) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The progress id is created on the UI thread and handed to the presenter, which
                // later passes it back to stopProgress.
                presenter.setProgressId(showProgress(false));
            }
        });
    }

    @Override
    public void stopProgress(int progressId) {
        // Setting the presenter's id back to -1 marks that no indicator is showing.
        hideProgress(progressId);
        if (presenter != null) {
            presenter.setProgressId(-1);
        }
    }

}
