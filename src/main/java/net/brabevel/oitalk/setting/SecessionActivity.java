/*
 * Screen for deleting the user's account: a button opens a confirmation dialog, and only a
 * positive answer asks the presenter to delete the account. The presenter reports back through the
 * contract's view callbacks, which post their work to the UI thread with runOnUiThread. Success
 * clears the task and opens ThinkcallActivity, and failure shows a message chosen from the result
 * code. The presenter is created and attached in onCreate and detached and cleared in onDestroy,
 * so every use of it checks for null.
 */
package net.brabevel.oitalk.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.ThinkcallActivity;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.setting.presenter.SecessionContract;
import net.brabevel.oitalk.setting.presenter.SecessionPresenter;

public class SecessionActivity extends BasePermissionActivity implements SecessionContract.View, View.OnClickListener {

    /**
     * Set in onCreate and nulled in onDestroy; callbacks arriving after teardown see null and do
     * nothing.
     */
    private SecessionPresenter          presenter   = null;

    /**
     * Shows the secession title and message and passes the dialog's button code unchanged to
     * listener, which may be null.
     */
    private void confirmSecession(Callbacks.Callback1 listener) {
        showConfirmBox(getString(R.string.oitalk_secession_title), getString(R.string.oitalk_secession_comment), new Callbacks.Callback1() {
            @Override
            public void onDone(int e) {
                if (listener != null) {
                    listener.onDone(e);
                }
            }
        });
    }

    /**
     * Reports the user's choice as a DialogInterface button code; a back press is reported as
     * BUTTON_NEGATIVE, so callers treat it the same as a refusal.
     */
    private void showConfirmBox(String title, String message, final Callbacks.Callback1 listener) {
        MessageBox.showConfirmMessage(this, title, message, new BaseDialog.OnDialogClickListener() {
            @Override
            public void onBackPressed() {
                if (listener != null) {
                    listener.onDone(DialogInterface.BUTTON_NEGATIVE);
                }
            }
            @Override
            public void onClick(int viewId, int which) {
                if (listener != null) {
                    listener.onDone(which);
                }
            }
        });
        // Sets the positive button text through MessageBox's static setter, after the dialog has
        // been requested above.
        MessageBox.setButtonPositiveText(R.string.label_cancel_sub);
    }

    private void initView() {
        initAppBar(findViewById(R.id.v_app_bar));
        findViewById(R.id.btn_secession).setOnClickListener(this);
    }

    private void showErrorBox(String error) {
        MessageBox.showMessage(this, error);
    }

    private void goToThinkcall() {
        Intent intent = new Intent(SecessionActivity.this, ThinkcallActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK together with FLAG_ACTIVITY_NEW_TASK empties the existing back
        // stack, so Back cannot return to this screen or the screens under it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    /**********************************************************************************************
     *  ActionBar
     **********************************************************************************************/
    @Override
    public void initActionBar() {
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_secession) {
            confirmSecession(new Callbacks.Callback1() {
                @Override
                public void onDone(int e) {
                    // Deletion runs only for BUTTON_POSITIVE; a negative answer, a back press, or
                    // a presenter already cleared by onDestroy leaves the account alone.
                    if (e == DialogInterface.BUTTON_POSITIVE && presenter != null) {
                        presenter.deleteAccount();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so it applies to the window and to the
        // layout inflated next.
        setTheme(R.style.DefaultTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secession_view);
        initView();
        // Created after initView, so the views exist before the presenter can call back into this
        // activity.
        presenter = new SecessionPresenter(this);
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
    public void onFinish() {
        // Navigation is posted to the UI thread because startActivity and finish must run there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                goToThinkcall();
            }
        });
    }

    @Override
    public void showErrorBox(final int resultCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fallback message for any code not listed. Each of the four codes below selects
                // its own string; for example, -2001 shows err_msg_delete_account_join_group.
                int err = R.string.err_msg_delete_account_amdin_party;
                if        (resultCode == -2007) { err = R.string.label_call_group_admin_err;
                } else if (resultCode == -2008) { err = R.string.label_shop_group_admin_err;
                } else if (resultCode == -2001) { err = R.string.err_msg_delete_account_join_group;
                } else if (resultCode == -4915) { err = R.string.msg_err_have_to_unset_oidriver;}
                showErrorBox(getString(err));
            }
        });
    }

    @Override
    public void startProgress() {
        // Skips the spinner entirely once the presenter has been cleared.
        if (presenter == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable because onDestroy may run between posting and
                // execution.
                if (presenter != null) {
                    // The id returned by showProgress is kept in the presenter so that
                    // stopProgress can be called with the matching id.
                    presenter.setProgressId(showProgress());
                }
            }
        });
    }

    @Override
    public void stopProgress(int id) {
        // Runs directly on the calling thread, unlike startProgress. The presenter's stored id is
        // then set back to -1.
        hideProgress(id);
        if (presenter != null) {
            presenter.setProgressId(-1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume rather than once in onCreate, with an empty second argument.
        setTitle(getString(R.string.oitalk_secession_title), "");
    }
}
