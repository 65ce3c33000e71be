/*
 * A transparent activity that lets touches through and exists to show one ServerNotice through
 * MessageBox. The notice comes from the "server_notice" intent extra, or from saved state after
 * recreation, and is saved back under the same key. showServerNotice first closes any open
 * MessageBox. An offline notice gets a fixed checking-server message whose dismissal ends the
 * task's affine activities. An online notice shows its text with a do-not-display checkbox, and
 * its dismissal finishes only this activity. An online notice the user has opted out of finishes
 * the activity without showing anything.
 */
package net.brabevel.oitalk.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.ServerNotice;
import net.brabevel.oitalk.dialog.base.BaseDialog;

public class ServerNoticeActivity extends AppCompatActivity {
    private ServerNotice notice;

    private void showServerNotice(final ServerNotice serverNotice) {
        // With no notice (for example, a missing extra), the activity closes at once.
        if (serverNotice == null) {
            finish();
            return;
        }
        boolean serverNoticeDoNotDisplay = PreferenceUtil.getInstance(this).isServerNoticeDoNotDisplay(serverNotice.id);
        // The opt-out is honoured only for online notices; an offline notice is shown every time.
        if (serverNotice.isOnline() && serverNoticeDoNotDisplay) {
            finish();
        } else {
            // Any open box is closed first, because MessageBox ignores show requests while a box
            // is current.
            onCloseMessageBox(new Callbacks.Callback0() {
                @Override
                public void onDone() {
                    // For an offline notice, dismissing the box calls finishAffinity, which closes
                    // this activity and the activities below it in the task that share its
                    // affinity.
                    if (!serverNotice.isOnline()) {
                        ServerNoticeActivity serverNoticeActivity = ServerNoticeActivity.this;
                        MessageBox.showMessage(serverNoticeActivity, serverNotice.title, serverNoticeActivity.getString(R.string.msg_checking_server));
                        // The button text and dismiss listener are set after showMessage, because
                        // these static setters act only on the current box.
                        MessageBox.setButtonPositiveText(R.string.label_ok);
                        MessageBox.setDialogDismissLisener(new BaseDialog.OnDialogDismissListener() {
                            @Override
                            public void onDialogDismiss() {
                                ActivityCompat.finishAffinity(ServerNoticeActivity.this);
                            }
                        });
                        return;
                    }
                    Activity activity = ServerNoticeActivity.this;
                    ServerNotice shownNotice = serverNotice;
                    String title = shownNotice.title;
                    ServerNotice.Body body = shownNotice.body;
                    MessageBox.showMessage(activity, title, body != null ? body.txt : "", activity.getString(R.string.label_do_not_disply), new BaseDialog.OnDialogClickListener() {
                        @Override
                        public void onBackPressed() {
                        }

                        @Override
                        public void onClick(int id, int which) {
                            // On OK, the stored opt-out is overwritten: with this notice's id if
                            // the checkbox is checked, otherwise with "". The box is still current
                            // here because MessageBox.onClick calls this listener before
                            // dismiss(). For example, checking it for notice n1 stores n1, and a
                            // later online n1 then finishes without showing.
                            if (which == BaseDialog.BTN_OK) {
                                PreferenceUtil instance = PreferenceUtil.getInstance(ServerNoticeActivity.this);
                                String noticeId = "";
                                if (MessageBox.instance() != null && MessageBox.instance().isChecked()) {
                                    noticeId = serverNotice.id;
                                }
                                instance.setServerNoticeDoNotDisplay(noticeId);
                            }
                        }
                    }, new BaseDialog.OnDialogCheckedListener() {
                        @Override
                        public void onCheckedChagned(boolean isChecked) {
                        }
                    });
                    // Attached to the box just created; when that box is dismissed, this
                    // transparent activity finishes.
                    MessageBox.instance().setOnDialogDismissListener(new BaseDialog.OnDialogDismissListener() {
                        @Override
                        public void onDialogDismiss() {
                            ServerNoticeActivity.this.finish();
                        }
                    });
                    MessageBox.setButtonPositiveText(R.string.label_ok);
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Suppresses the exit animation, matching onCreate.
        overridePendingTransition(0, 0);
    }

    /**
     * Back is ignored, so the activity is left only through the notice box.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Runs on the UI thread. If a box is open, it dismisses it, hands doneCallback to that box's
     * dismiss listener and clears the slot through close(). If no box is open, doneCallback runs
     * directly.
     */
    public void onCloseMessageBox(final Callbacks.Callback0 doneCallback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MessageBox.instance() != null) {
                    MessageBox.instance().dismiss();
                    MessageBox.instance().setOnDialogDismissListener(new BaseDialog.OnDialogDismissListener() {
                        @Override
                        public void onDialogDismiss() {
                            if (doneCallback != null) {
                                doneCallback.onDone();
                            }
                        }
                    });
                    MessageBox.close();
                    return;
                }
                Callbacks.Callback0 callback0 = doneCallback;
                if (callback0 != null) {
                    callback0.onDone();
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // No opening animation. The transparent theme must be set before super.onCreate to take
        // effect.
        overridePendingTransition(0, 0);
        setTheme(R.style.FullyTransparent);
        super.onCreate(savedInstanceState);
        // The host window lets touches through, and the dialog has its own window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // After recreation, the saved copy is used instead of the intent extra, under the key that
        // onSaveInstanceState writes.
        Parcelable savedNotice = savedInstanceState == null ? getIntent().getParcelableExtra("server_notice") : savedInstanceState.getParcelable("server_notice");
        this.notice = (ServerNotice) savedNotice;
        showServerNotice((ServerNotice) savedNotice);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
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
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("server_notice", this.notice);
    }
}
