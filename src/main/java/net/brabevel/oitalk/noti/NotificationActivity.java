/*
 * Shows a notice popup over a transparent activity, with text read from an asset file. The popup
 * has a checkbox whose state is saved to preferences, and the activity finishes when the dialog is
 * dismissed.
 */
package net.brabevel.oitalk.noti;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;

/**
 * 전로방 만료 안내 팝업.
 */

public class NotificationActivity extends BasePermissionActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // 투명 배경
        setTheme(R.style.FullyTransparent);
        // setTheme has to come before this call so the window is created with the transparent
        // style.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification);
        // Let touches pass through this window.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }


        String message = FileUtil.readAsset(this, "parties_expire_notice.txt");
        MessageBox.showMessage(this,
                getString(R.string.label_alert),
                message,
                getString(R.string.do_not_show_check),
                null,
                new BaseDialog.OnDialogCheckedListener() {
                    @Override
                    public void onCheckedChagned(boolean isChecked) {
                        // Each checkbox change is stored right away, not when the dialog closes.
                        PreferenceUtil.getInstance(NotificationActivity.this).setPartyExpireNotiDoNotDisplay(isChecked);
                    }
                });
        MessageBox.setDialogDismissLisener(new BaseDialog.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss() {
                // Closing the dialog also closes this otherwise empty, transparent activity.
                finish();
            }
        });
    }

    /**
     * These lifecycle overrides add nothing beyond the base class; all the popup's work happens in
     * onCreate.
     */
    @Override
    protected void onResume(){ super.onResume(); }

    @Override
    protected void onPause(){ super.onPause(); }

    @Override
    protected void onDestroy(){super.onDestroy();}


}
