/*
 * Shows a screen that asks for phone, contacts and storage access. Pressing the grant button
 * requests the whole set at once, and the presenter syncs contacts from the granted callback. The
 * presenter drives the progress methods and startSplashActivity, which restarts the app from the
 * splash screen in a fresh task. Back closes the whole task. Each resume shows the unlock screen
 * when a lock password is stored but the passcode has not been checked yet.
 */
package net.brabevel.oitalk.setting;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.intro.SplashScreenActivity;
import net.brabevel.oitalk.permission.PermissionListener;
import net.brabevel.oitalk.permission.Permissions;
import net.brabevel.oitalk.setting.lockscreen.UnLockScreenActivity;
import net.brabevel.oitalk.setting.presenter.PermissionSettingContract;
import net.brabevel.oitalk.setting.presenter.PermissionSetttingPresenter;

public class PermissionSettingActivity extends BasePermissionActivityV2 implements PermissionSettingContract.View {

    private PermissionSetttingPresenter presenter = null;

    @Override
    public void onBackPressed() {
        // Back finishes every activity in this task instead of only this screen.
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    protected int getAppBarCustomViewResId() {
        // The app bar hooks are left empty, and the action bar is hidden in onCreate.
        return 0;
    }

    @Override
    protected void setActionBarActionMenu(@NonNull View view) {

    }

    @Override
    protected void setCustomTitleView(@NonNull View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.PermissionSettingTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_setting);

        FrameLayout granted = findViewById(R.id.btn_granted);
        granted.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The list is rebuilt on each click, and the name of the phone read permission
                // comes from Permissions.getReadPhone().
                ArrayList<String> permissonList = new ArrayList<>(Arrays.asList(Manifest.permission.CALL_PHONE, Permissions.getReadPhone(),
                                                                        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                                                                        Manifest.permission.READ_EXTERNAL_STORAGE));
                // WRITE_EXTERNAL_STORAGE is added only up to Android 10 (Q); later versions
                // request the other five only.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    permissonList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                Permissions.with(PermissionSettingActivity.this).
                setPermissionListener(new PermissionListener() {

                    @Override
                    public void onPermissionGranted() {
                        if (presenter != null) {
                            presenter.syncContacts();
                        }
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {

                    }
                }).setPermissions(permissonList.toArray(new String[permissonList.size()])).check();
            }
        });

        presenter = new PermissionSetttingPresenter(this);
        presenter.attachView(this);
        // The base class's own permission check is turned off for this screen, and turned off
        // again on every new intent in onNewIntent.
        setPermissionCheckEnabled(false);
        hideActionBar();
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setPermissionCheckEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The unlock screen is launched in mode 2 only when a lock password is stored and the
        // passcode has not yet been checked.
        if (!TextUtils.isEmpty(PreferenceUtil.getInstance(this).getLockScreenPassword())) {
            // Run lock screen
            if (!PreferenceUtil.getInstance(this).isLockScreenPasscodeChecked()) {
                Intent lockScreenIntent = new Intent(this, UnLockScreenActivity.class);
                lockScreenIntent.putExtra("mode", 2);
                // SINGLE_TOP stops repeated resumes from stacking a second unlock screen when one
                // is already on top.
                lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(lockScreenIntent);
            }
        }
    }

    @Override
    public void startProgress() {
        if (presenter == null) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // presenter is checked again here because onDestroy can clear it between posting
                // and running this Runnable.
                if (presenter == null) {
                    return;
                }
                presenter.setProgressId(showProgress());
            }
        });
    }

    @Override
    public void stopProgress(int progressId) {
        hideProgress(progressId);
        if (presenter != null) {
            presenter.setProgressId(-1);
        }
    }

    @Override
    public void startSplashActivity() {
        // Wrapped in runOnUiThread so the presenter can call it from a background thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent splashIntent = new Intent(PermissionSettingActivity.this, SplashScreenActivity.class);
                // NEW_TASK with CLEAR_TASK starts the splash screen as the root of a fresh task,
                // with "unlock" set to true, and finish closes this screen.
                splashIntent.putExtra("unlock", true);
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(splashIntent);
                finish();
            }
        });
    }

    @Override
    protected void onReceive(Intent intent) {

    }

}
