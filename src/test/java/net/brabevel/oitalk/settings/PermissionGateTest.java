/*
 * Launches settings without granting permissions and follows it to the guide. It accepts the guide
 * and its dialog, then answers the runtime permission request on the asking screen as if the user
 * allowed everything, and expects the splash screen to start next. The grant is applied both
 * through the harness and through the onRequestPermissionsResult callback.
 */
package net.brabevel.oitalk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.time.Duration;
import java.util.Arrays;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.intro.SplashScreenActivity;
import net.brabevel.oitalk.permission.PermissionActivity;
import net.brabevel.oitalk.permission.PermissionSettingsGuideActivity;
import net.brabevel.oitalk.testing.AppHarness;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 79, the permission gate: while the essential permissions are missing, a screen of the app
 * sends the user to the permission guide; the user taps OK, confirms, allows what the system asks,
 * and the app starts over from the splash screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionGateTest {
    /**
     * Upper bound for each follow and for the final started activity.
     */
    private static final Duration WAIT = Duration.ofSeconds(5);

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Test
    public void missingPermissionsLeadToTheGuideAndAllowingStartsOver() {
        // Clears the passcode so the lock is off and settings can go straight to the permission
        // guide.
        PreferenceUtil.getInstance().setScreenLockPasscode("");
        ActivityController<SettingsActivity> settings = AppHarness.launch(SettingsActivity.class,
                new Intent(AppHarness.app(), SettingsActivity.class));
        // No permissions were granted in this test, so the settings screen is expected to hand
        // over to the guide by itself.
        ActivityController<? extends Activity> guide = AppHarness.follow(settings, WAIT);
        assertNotNull(guide);
        assertEquals(PermissionSettingsGuideActivity.class, guide.get().getClass());

        guide.get().findViewById(R.id.btn_ok).performClick();
        AppHarness.idle();
        // Tapping OK on the guide opens a dialog, and its positive button is what leads to the
        // asking screen.
        Dialog box = ShadowDialog.getLatestDialog();
        assertNotNull(box);
        box.findViewById(R.id.btn_positive).performClick();
        AppHarness.idle();

        ActivityController<? extends Activity> asking = AppHarness.follow(guide, WAIT);
        assertNotNull(asking);
        assertEquals(PermissionActivity.class, asking.get().getClass());
        // The last request the asking screen made; its code and permission list are echoed back in
        // the callback.
        ShadowActivity.PermissionsRequest request = shadowOf(asking.get()).getLastRequestedPermission();
        assertNotNull("the system was asked for nothing", request);

        AppHarness.grantUserPermissions();
        // One PERMISSION_GRANTED per requested permission, so a request for three permissions gets
        // three grants.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Calls the callback directly, acting as the user's answer to the system request.
        asking.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        AppHarness.idle();

        // After allowing, the app is expected to start over from the splash screen.
        Intent next = AppHarness.nextStartedActivity(WAIT);
        assertNotNull(next);
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
    }
}
