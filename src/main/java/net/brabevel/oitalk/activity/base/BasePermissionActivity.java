/*
 * Checks the screen lock and essential permissions each time an activity built on this class
 * resumes, and runs the permission dialogs. On resume it first clears the password-bypass state
 * left by a trip to system settings. Then it either opens ScreenUnlockActivity or, when no unlock
 * is needed, falls back to an inherited permission check that may start the permission settings
 * screen. The dialog helpers show an OK/Cancel MessageBox. Only a dismissal code of -1 goes on to
 * a Permissions check or to the app's system details page.
 */
package net.brabevel.oitalk.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.permission.PermissionListener;
import net.brabevel.oitalk.permission.Permissions;
import net.brabevel.oitalk.settings.screenlock.ScreenUnlockActivity;

public class BasePermissionActivity extends BaseActivity implements PermissionListener {

	/**
	 * Reset to -2 each time showConfirmPermissionSetting builds its dialog.
	 */
	private int	dialogResultCode = -2;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Nullable
	@Override
	public IntentFilter getIntentFilter() {
		return null;
	}

	@Override
	public void onActionBarHomeButtonClicked() {

	}

	@Override
	public void initActionBar() {

	}

	protected boolean isLockScreen() {
		PreferenceUtil		preferenceUtil = PreferenceUtil.getInstance();

		// 잠금화면 설정되었으면 TRUE
		return !Utils.isEmpty( preferenceUtil.getLockScreenPassword() );
	}

	/**
	 * True only when a lock password exists and either App does not report the screen as unlocked
	 * or the app has just returned to the foreground. Example: password set, unlocked true,
	 * returned false gives false, so no unlock screen.
	 */
	protected boolean isRunScreenUnlock() {
		return isLockScreen() && (!App.isScreenUnlock() || App.isAppReturnedToForeground() );
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 패스워드 확인 생략 상태로 복귀한 경우
		boolean checkingPasswordByPass = App.isCheckingPasswordByPass();

		if ( checkingPasswordByPass ) {
			// A bypass is set by startAppDetailsSettings before leaving for system settings.
			// Clearing it here and marking the app unlocked means the trip to settings does not
			// force the unlock screen.
			App.setNotCheckingPassword( false );
			App.setAppBackground( false );
			App.setScreenUnlock( true );
		}

		if ( isLogout() ) {
			Debug.trace("@@@@@@@@@@@@ SplashScreenActivity");
		} else {
			// The unlock screen takes priority, and the permission check runs only when no unlock
			// is needed.
			if ( ! checkingPasswordByPass && isRunScreenUnlock() ) {
				Intent intent = new Intent( this, ScreenUnlockActivity.class );
				startActivity( intent );
			} else {
				PreferenceUtil preferenceUtil = PreferenceUtil.getInstance( this );

				TextUtils.isEmpty( preferenceUtil.getLockScreenPassword() );

				if ( ! isCheckSelfEssentialPermissionGranted() ) {
					startPermissionSettingActivity();
				}
			}
		}
	}

	/**
	 * The negative button gets a custom label, and the raw dismissal code is passed to the
	 * callback as is.
	 */
	public void showNotiPermissionDlg(String message, Callbacks.Callback1 callback) {
		MessageBox.with( this )
				.setTitle( getString( R.string.label_permission_setting ) )
				.setMessage( message )
				.setButtonType( BaseDialog.BTNType.OKCANCEL )
				.setNagativeButton( getString( R.string.label_next_permission_allow ) )
                .setOnDismissListener( which -> notifyCallbackDismissed(callback, which) )
				.show();
	}

    /**
     * A null callback is allowed, and the dismissal is then ignored.
     */
    private static void notifyCallbackDismissed( Callbacks.Callback1 callback, int which ) {
	    if ( callback != null ) {
	        callback.onDone( which );
        }
    }

	@Override
	public void	showConfirmPermissionSetting(String message, PermissionListener originListener, String... permissions) {
		List<String> deniedPermissions = Permissions.getDeniedPermissions( this, permissions );

		// When some permissions are denied and can no longer be requested, the dialog is skipped
		// and the check runs at once. If nothing is denied the list is empty, so the dialog is
		// still shown.
		if ( ! deniedPermissions.isEmpty() && !Permissions.canRequestPermission( this, (String[]) deniedPermissions
						.toArray( new String[deniedPermissions.size() ] ) ) ) {
			Permissions.with( this ).setPermissionListener( originListener )
						.setPermissions( permissions )
						.check();
			return;
		}

		dialogResultCode = -2;

		MessageBox.with( this )
				.setTitle( getString( R.string.label_permission_setting ) )
				.setMessage( message )
				.setButtonType( BaseDialog.BTNType.OKCANCEL )
				.setNagativeButton( getString( R.string.label_next_permission_allow ) )
                .setOnDismissListener( which -> onPermissionDialogDismissed(originListener, permissions, which) )
                .show();
	}

	@Override
	public void onPermissionGranted() {
		Debug.trace("#### BasePermissionActivity onPermissionGranted()");
	}

	@Override
	public void onPermissionDenied(List<String> deniedPermissions) {
		Debug.trace("#### BasePermissionActivity onPermissionDenied() = " + deniedPermissions);
	}

    private void onPermissionDialogDismissed(PermissionListener originListener, String[] permissions, int which) {
        // Only -1 continues. Any other code returns without calling originListener.
        if ( which != -1 ) {
            return;
        }

        Permissions.with( this ).setPermissionListener( originListener )
                .setPermissions( permissions )
                .check();
    }

	/**
	 * 어플 상세 설정 페이지로 이동한다.
	 */
	protected void startAppDetailsSettings() {
		// 이동 전 패스워드 체크 Exception 처리
		App.setNotCheckingPassword( true );

		// The bypass flag is set first so that onResume on return skips the unlock screen.
		Intent intent = new Intent();

		intent.setAction( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
		// The "package" scheme with this app's package name selects this app's details page.
		intent.setData( Uri.fromParts( "package", getPackageName(), null ) );

		startActivity( intent );
	}

	/**
	 * The positive button is relabeled to open settings, and only a -1 dismissal leads to the app
	 * details page.
	 */
	public void	showConfirmPermissionDeniedDlg(String contents, Activity currActivity) {
		MessageBox.with( this )
				.setTitle( getString( R.string.label_permission_setting ) )
				.setMessage( contents )
				.setButtonType( BaseDialog.BTNType.OKCANCEL )
				.setNagativeButton( getString( R.string.label_next_permission_allow ) )
				.setPositiveButton( getString( R.string.label_permissions_settings ) )
				.setOnDismissListener( which -> onSettingsDialogDismissed(which) )
				.show();
	}

	private void	onSettingsDialogDismissed( int which ) {
		if ( which != -1 ) {
			return;
		}

		startAppDetailsSettings();
	}

}
