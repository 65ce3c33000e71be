/*
 * Checks the legacy unlock screen opened with mode 2. The test stores a SHA-1 hash of 1357 as the
 * lock password, types digits through the on-screen keypad buttons, and reads the message, the
 * finishing state, the result code and the checked flag. The @After step clears the password and
 * the flag, because preferences persist between tests.
 */
package net.brabevel.oitalk.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.time.Duration;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.crypto.Sha1;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.setting.lockscreen.UnLockScreenActivity;
import net.brabevel.oitalk.testing.AppHarness;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 78 on the legacy screens: the passcode check the legacy settings and the shop screen open
 * (mode 2) refuses a wrong passcode, and the right one marks the passcode as checked and closes
 * with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class UnLockScreenTest {

    @BeforeClass
    public static void startServer() {
        // The return value is not kept; the call is made for its effect of setting up the stub
        // server the app uses.
        AppHarness.server();
    }

    /** The app is left without a passcode, as the other tests expect it. */
    @After
    public void removePasscode() {
        PreferenceUtil preferences = PreferenceUtil.getInstance(AppHarness.app());
        preferences.setLockScreenPassword("");
        preferences.setLockScreenPasscodeChecked(false);
    }

    @Test
    public void wrongPasscodeIsRefusedAndTheRightOneIsChecked() {
        AppHarness.grantUserPermissions();
        PreferenceUtil preferences = PreferenceUtil.getInstance(AppHarness.app());
        // Only the hash is stored, so the screen has to hash the typed digits the same way to
        // match.
        preferences.setLockScreenPassword(Sha1.hash("1357", true));
        preferences.setLockScreenPasscodeChecked(false);

        Intent intent = new Intent(AppHarness.app(), UnLockScreenActivity.class).putExtra("mode", 2);
        // The label check confirms that mode 2 shows the unlock wording.
        ActivityController<UnLockScreenActivity> unlock = AppHarness.launch(UnLockScreenActivity.class, intent);
        Activity screen = unlock.get();
        TextView message = screen.findViewById(R.id.tv_msg);
        assertEquals(screen.getString(R.string.label_unlock_screen),
                ((TextView) screen.findViewById(R.id.tv_label)).getText().toString());

        // A wrong four-digit code keeps the screen open and leaves the checked flag false.
        type(screen, "2468");
        assertEquals(screen.getString(R.string.msg_password_do_not_match), message.getText().toString());
        assertFalse(screen.isFinishing());
        assertFalse(preferences.isLockScreenPasscodeChecked());

        // Waits so anything the screen schedules after the refusal runs before the next digits are
        // typed.
        AppHarness.idleFor(Duration.ofSeconds(1));
        type(screen, "1357");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(preferences.isLockScreenPasscodeChecked());
    }

    private static void type(Activity screen, String digits) {
        // Index i holds the button for digit i, so c - '0' maps '7' to btn_07; a non-digit would
        // index outside the array.
        int[] keys = {R.id.btn_00, R.id.btn_01, R.id.btn_02, R.id.btn_03, R.id.btn_04,
                R.id.btn_05, R.id.btn_06, R.id.btn_07, R.id.btn_08, R.id.btn_09};
        for (char c : digits.toCharArray()) {
            screen.findViewById(keys[c - '0']).performClick();
            // Idles after each press so each click is handled before the next one.
            AppHarness.idle();
        }
    }
}
