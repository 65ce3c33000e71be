/*
 * Shows a guide for the draw-over-other-apps permission. OK either finishes at once when the
 * permission is already granted or opens the system settings page for this app. On return, the
 * result code from settings is not used: the permission is checked again, and the screen finishes
 * with OK or CANCELED accordingly. Skip always finishes with CANCELED, and clicks on other views
 * go to the base class.
 */
package net.brabevel.oitalk.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.Nullable;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;

/**
 * 다른 앱 위에 표시(오버레이) 권한 안내 화면. 확인을 누르면 이 앱의 오버레이 설정 화면을 열고, 돌아오면
 * 권한이 있을 때 RESULT_OK로 닫는다. 건너뛰기는 RESULT_CANCELED로 닫는다.
 */
public class OverlaySettingsGuideActivity extends BasePermissionActivityV2 {
    /**
     * Matched in onActivityResult; results for other request codes are passed to the base class.
     */
    private static final int REQ_CODE_OVERLAY_PERMISSION = 1015;

    private boolean canDrawOverlays() {
        // Settings.canDrawOverlays exists from API 23; earlier versions always allow it.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
    }

    private void initView() {
        setHeadlineText(getString(R.string.label_draw_overlays), true);
        setHeadlineBody(getString(R.string.msg_overlay_settings_guide), true);

        // Both buttons use this activity as their listener, and onClick tells them apart by view
        // id.
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_skip).setOnClickListener(this);
    }

    private void startOverlayPermissionSettings() {
        // The package: URI makes the settings screen open on this app's entry.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQ_CODE_OVERLAY_PERMISSION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_OVERLAY_PERMISSION) {
            // The outcome rests on canDrawOverlays rather than resultCode, so it reflects the
            // permission's actual state after the user returns.
            setResult(canDrawOverlays() ? RESULT_OK : RESULT_CANCELED);
            finish();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            // Already allowed: nothing to open.
            if (canDrawOverlays()) {
                setResult(RESULT_OK);
                finish();
                return;
            }
            startOverlayPermissionSettings();
        } else if (v.getId() == R.id.btn_skip) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so that it applies to the content view.
        setTheme(R.style.PermissionSettingTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay_settings_guide);
        initView();
        hideActionBar();
    }
}
