/*
 * Shows a guide screen that asks the user to grant phone, contacts and storage permissions.
 * Pressing OK opens an OK/cancel message box; confirming it sends the request through the
 * Permissions builder, with this activity as the listener. On grant the app restarts at the splash
 * screen and this task's activities close; on denial the screen stays. On Android 11 and later,
 * when Permissions.isExistKey reports READ_PHONE_STATE but not READ_PHONE_NUMBERS, an alert
 * appears at creation and OK requests permissions directly, skipping the box.
 */
package net.brabevel.oitalk.permission;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.intro.SplashScreenActivity;

/**
 * 권한 세팅(접근 허용 처리를 위한 가이드 화면)
 */
public class PermissionSettingsGuideActivity extends BasePermissionActivityV2 {

    private void initView() {
        setHeadlineLogoVisible(true);
        setHeadlineText(getString(R.string.label_permission_settings_guide), true);

        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    /**
     * Only the positive button starts the request; cancel leaves the screen as it is.
     */
    private void onMessageBoxDismissed(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            requestPermissions();
        }
    }

    private void showPermissionGuide() {
        MessageBox.with(this).setTitle(getString(R.string.label_permission_setting)).setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setMessage(getString(R.string.msg_permissions_necessary_oitalk))
                .setCanceledOnTouchOutsideEnable(false)
                .setOnDismissListener(this::onMessageBoxDismissed).show();
    }

    private void requestPermissions() {
        List<String> listReqPermissions = new ArrayList<>(Arrays.asList(Manifest.permission.CALL_PHONE,
                Permissions.getReadPhone(), Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE));

        // The list always starts with five entries and gains a sixth on API 29 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            listReqPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Request permissions
        Permissions.with(this).setPermissionListener(this)
                .setPermissions(listReqPermissions.toArray(new String[0]))
                .check();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Permissions.isExistKey(this, Manifest.permission.READ_PHONE_STATE) && !Permissions.isExistKey(this, Manifest.permission.READ_PHONE_NUMBERS)) {
                    requestPermissions();
                    return;
                }
            }

            showPermissionGuide();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the theme is in place before any view is created.
        setTheme(R.style.PermissionSettingTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission_settings_guide);

        initView();

        setPermissionCheckEnabled(false);

        hideActionBar();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Permissions.isExistKey(this, Manifest.permission.READ_PHONE_STATE) && !Permissions.isExistKey(this, Manifest.permission.READ_PHONE_NUMBERS)) {
                showMessageBox(getString(R.string.label_permission_request_alert),
                        getString(R.string.msg_android_11_phonenumber_permission_request));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Repeats the onCreate setup when an existing instance is reused.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setPermissionCheckEnabled(false);
        hideActionBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Leaves the guide on screen, so pressing OK starts another attempt.
     */
    @Override
    public void onPermissionDenied(List<String> deniedPermissions) {

    }

    @Override
    public void onPermissionGranted() {
        // CLEAR_TOP with SINGLE_TOP reuses a splash instance already in the task instead of
        // stacking a new one. finishAffinity then closes this activity and those below it that
        // share its affinity.
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        ActivityCompat.finishAffinity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
