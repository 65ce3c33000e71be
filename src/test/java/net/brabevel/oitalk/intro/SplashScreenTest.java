/*
 * Starts the app as the launcher would and checks that the first screens follow in order. With no
 * account stored, the splash should check the version with the stub server and then open the
 * phone-number screen.
 */
package net.brabevel.oitalk.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import java.time.Duration;

import net.brabevel.oitalk.account.ThinkcallActivity;
import net.brabevel.oitalk.testing.AppHarness;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The launcher opens the splash, which checks the version with the stub server and, with no
 * account stored on a fresh install, moves on to the phone-number screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Test
    public void launcherOpensSplashThenThinkcall() {
        // Signing out first means no account is stored, whatever state the shared harness holds.
        AppHarness.signOut();
        AppHarness.grantUserPermissions();

        Intent launcher = AppHarness.launcherIntent();
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());

        ActivityController<? extends Activity> splash = AppHarness.launch(launcher);
        assertEquals(SplashScreenActivity.class, splash.get().getClass());

        // Allows up to 20 seconds for the version round trip before the splash starts its next
        // activity.
        ActivityController<? extends Activity> next = AppHarness.follow(splash, Duration.ofSeconds(20));
        // If nothing was opened, the failure message shows the last intent that was started.
        assertNotNull("the splash opened no next screen: " + AppHarness.lastStartedIntent(), next);
        assertEquals(ThinkcallActivity.class, next.get().getClass());
    }
}
