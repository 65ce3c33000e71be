/*
 * Resuming activities run a chain in which each step runs only when the ones before it are
 * skipped: screen unlock first, then an essential-permission guide, then a one-time guide screen.
 * Last, for MainActivity only, comes a one-time request to be exempted from battery optimization.
 * Two flags gate the unlock and permission steps. onCreate resets both to true, so subclasses must
 * change them after calling super.onCreate. Each resume starts at most one of these activities or
 * requests, except that the guide flag is cleared after its single display.
 */
package net.brabevel.oitalk.activity.base;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.permission.PermissionListener;
import net.brabevel.oitalk.permission.PermissionSettingsGuideActivity;
import net.brabevel.oitalk.permission.Permissions;
import net.brabevel.oitalk.setting.GuideActivity;
import net.brabevel.oitalk.settings.screenlock.ScreenUnlockActivity;

public class BasePermissionActivityV2 extends BaseActivityV2
        implements  PermissionListener
{

    private boolean     screenUnlockCheckEnabled = true;    // 화면 잠금 상태일 때 화면 잠금화면 실행
    private boolean     permissionCheckEnabled = true;      // 권한 체크
    /**
     * Set in onCreate from the "display_guide" intent extra, unless the preference says not to
     * show the guide.
     */
    private boolean     guideDisplayPending  = false;       // 가이드 화면 표시 대기
    private boolean     pendingRecheckFlag = false;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getAppBarCustomViewResId() {
        return 0;
    }

    @Override
    public void onCropImage(String deviceFile, String imageCacheFile) {

    }

    @Override
    protected void setCustomTitleView(@NonNull View customTitleView) {
    }

    @Override
    protected void setActionBarActionMenu(@NonNull View actionMenuView) {
    }

    @Nullable
    @Override
    protected IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    protected void onReceive(Intent intent) {

    }
 
    /**
     * Takes effect only if called after super.onCreate, because onCreate sets this flag back to
     * true.
     */
    protected void setScreenUnlockCheckEnabled( boolean enabled ) {
        screenUnlockCheckEnabled = enabled;
    }

    protected void setPermissionCheckEnabled( boolean enabled ) {
        permissionCheckEnabled = enabled;
    }

    protected boolean isScreenLock() {
        PreferenceUtil		preferenceUtil = PreferenceUtil.getInstance();

        // 잠금화면 설정되었으면 TRUE
        return ! Utils.isEmpty( preferenceUtil.getLockScreenPassword() );
    }

    /**
     * True only when a lock password is set and the app is not marked unlocked or has just come
     * back to the foreground.
     */
    protected boolean isRunScreenUnlock() {
        return isScreenLock() && (! App.isScreenUnlock() || App.isAppReturnedToForeground() );
    }

    /**
     * Every listed permission must be granted.
     */
    protected boolean isCheckSelfEssentialPermissionGranted() {
        ArrayList<String> list = new ArrayList<>( Arrays.asList(
                Manifest.permission.CALL_PHONE,
                Permissions.getReadPhone(),
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE
        ));

        // On API 29 (Q) and below the write-storage permission is required too. Example: on API 30
        // only the five permissions above are checked.
        if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ) {
            list.add( Manifest.permission.WRITE_EXTERNAL_STORAGE );
        }

        return Permissions.isGranted( this, list.toArray( new String[0] ) );
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        // Overrides any setter call made before super.onCreate. Subclasses that need a check off
        // must call the setter after this.
        setScreenUnlockCheckEnabled( true );
        setPermissionCheckEnabled( true );

        // 가이드 화면 표시
        guideDisplayPending = getIntent().getBooleanExtra( "display_guide", false) &&
                                ! PreferenceUtil.getInstance().isDoNotDisplayGuide();
    }



    @Override
    protected void onResume() {
        super.onResume();

        // 패스워드 확인 생략 상태로 복귀한 경우
        boolean checkingPasswordByPass = App.isCheckingPasswordByPass();

        if ( checkingPasswordByPass ) {
            App.setNotCheckingPassword( false );
            App.setAppBackground( false );
            App.setScreenUnlock( true );
        }

        // The local copy is used because the App flags were already reset above.
        if ( ! checkingPasswordByPass && screenUnlockCheckEnabled && isRunScreenUnlock() ) {
            startActivity( ScreenUnlockActivity.class );
        }
        else {
            if ( permissionCheckEnabled && ! isCheckSelfEssentialPermissionGranted() ) {
                startActivity( PermissionSettingsGuideActivity.class, true );
            }
            else {
                // Runs only when unlock and permissions are satisfied. It is cleared after
                // starting so that later resumes of the same instance do not show it again.
                if ( guideDisplayPending ) {
                    startActivity( GuideActivity.class );

                    // 한번만 표시해요
                    guideDisplayPending = false;
                }
                else {
                    if ( this instanceof MainActivity ) {
                        // 배터리 최적화 제외 요청은 한 번만 한다.

                        PreferenceUtil preference = PreferenceUtil.getInstance();

                        // The preference is set before the request is made, so a later resume does
                        // not ask again even if the user declines.
                        if ( !preference.isDontAskRequestIgnoreBatteryOptimizations() ) {
                            preference.setDontAskAgainRequestIgnoreBatteryOptimizations( true );

                            startRequestBatteryOptimizations();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns without asking when the device already ignores battery optimization for this app.
     * Otherwise it opens the system request for this package.
     */
    public void startRequestBatteryOptimizations() {
        if ( DeviceUtil.isIgnoringBatteryOptimizations( this ) ) {
            return;
        }

        Intent intent = new Intent( Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS );

        intent.setData( Uri.parse("package:" + getPackageName() ) );

        startActivity( intent );
    }

    @Override
    public void onPermissionGranted() {
        Debug.trace("#### BasePermissionActivityV2 onPermissionGranted()");
    }

    @Override
    public void onPermissionDenied(List<String> deniedPermissions) {
        Debug.trace("#### BasePermissionActivityV2 onPermissionDenied() = " + deniedPermissions);
    }
}
