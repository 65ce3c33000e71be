/*
 * Covers the passcode lock in four tests: turning it on from settings through the lock switch and
 * the keypad, a second entry that differs, unlocking with a wrong then a right code, and six wrong
 * tries. Each test sets the stored passcode itself, either empty for no lock or the SHA-1 hash of
 * 2580, and @After clears it again. The keypad screens are driven through
 * SettingsScreens.typeOnKeypad. The set-up keypad's result is handed back to the lock settings
 * screen by hand with returnResult.
 */
package net.brabevel.oitalk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.time.Duration;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.crypto.Sha1;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.settings.screenlock.ScreenLockActivity;
import net.brabevel.oitalk.settings.screenlock.ScreenUnlockActivity;
import net.brabevel.oitalk.testing.AppHarness;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 78, the app passcode lock: on the settings screen the user opens "화면 잠금", turns the switch
 * on, types a passcode twice on the keypad, and the lock is on with only the passcode's hash kept.
 * Then the unlock screen refuses a wrong passcode and lets the right one through; after too many
 * wrong tries it tells the user to reinstall.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockTest {
    /**
     * Upper bound for each follow to the next screen.
     */
    private static final Duration WAIT = Duration.ofSeconds(5);

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    /** The app is left without a passcode, as the other tests expect it. */
    @After
    public void removePasscode() {
        PreferenceUtil.getInstance().setScreenLockPasscode("");
    }

    @Test
    public void passcodeTypedTwiceTurnsTheLockOn() {
        AppHarness.grantUserPermissions();
        // Starting without a passcode makes the lock switch read off.
        PreferenceUtil.getInstance().setScreenLockPasscode("");

        ActivityController<SettingsActivity> settings = AppHarness.launch(SettingsActivity.class,
                new Intent(AppHarness.app(), SettingsActivity.class));
        String lockLabel = settings.get().getString(R.string.label_screen_lock);
        SettingsScreens.tapRow(settings.get(), lockLabel);

        ActivityController<? extends Activity> lockSettings = AppHarness.follow(settings, WAIT);
        assertNotNull(lockSettings);
        assertEquals(ScreenLockSettingsActivity.class, lockSettings.get().getClass());
        SwitchCompat lockSwitch = lockSettings.get().findViewById(R.id.v_switch);
        assertFalse(lockSwitch.isChecked());

        // Tapping the switch opens the keypad instead of turning the lock on; the switch only
        // reads checked after the keypad's result is delivered.
        lockSwitch.performClick();
        ActivityController<? extends Activity> keypad = AppHarness.follow(lockSettings, WAIT);
        assertNotNull(keypad);
        assertEquals(ScreenLockActivity.class, keypad.get().getClass());
        // Kept for returnResult below, which delivers the keypad's result to the lock settings
        // screen against this intent.
        Intent keypadIntent = AppHarness.lastStartedIntent();

        // After the first four digits the keypad asks for them a second time.
        SettingsScreens.typeOnKeypad(keypad.get(), "2580");
        AppHarness.idleFor(Duration.ofSeconds(1));
        assertEquals(keypad.get().getString(R.string.msg_re_enter_4digits_of_passcode),
                ((TextView) keypad.get().findViewById(R.id.tv_msg)).getText().toString());

        SettingsScreens.typeOnKeypad(keypad.get(), "2580");
        AppHarness.idleFor(Duration.ofSeconds(1));
        // A matching second entry finishes the keypad.
        assertTrue(keypad.get().isFinishing());

        // The result is handed over by the test, and the switch is checked only after it.
        SettingsScreens.returnResult(lockSettings, keypad.get(), keypadIntent);
        assertTrue(lockSwitch.isChecked());
        // The stored value is the hash of 2580, not the digits themselves.
        assertEquals(Sha1.hash("2580", true), PreferenceUtil.getInstance().getScreenLockPasscode());
    }

    @Test
    public void secondEntryThatDiffersStartsOver() {
        AppHarness.grantUserPermissions();
        PreferenceUtil.getInstance().setScreenLockPasscode("");

        // Launched directly, without the settings screens, since only the two entries matter here.
        ActivityController<ScreenLockActivity> keypad = AppHarness.launch(ScreenLockActivity.class,
                new Intent(AppHarness.app(), ScreenLockActivity.class));
        SettingsScreens.typeOnKeypad(keypad.get(), "1111");
        AppHarness.idleFor(Duration.ofSeconds(1));
        // The second entry differs from the first, so the pair does not match.
        SettingsScreens.typeOnKeypad(keypad.get(), "2222");
        AppHarness.idleFor(Duration.ofSeconds(1));

        assertFalse(keypad.get().isFinishing());
        // startsWith allows the message to carry more text after the refusal wording.
        assertTrue(((TextView) keypad.get().findViewById(R.id.tv_msg)).getText().toString()
                .startsWith(keypad.get().getString(R.string.msg_passcode_you_have_entered_is_incorrect)));
        // Still empty, because a mismatched pair stores nothing.
        assertEquals("", PreferenceUtil.getInstance().getScreenLockPasscode());
    }

    @Test
    public void unlockRefusesAWrongPasscodeAndTakesTheRightOne() {
        AppHarness.grantUserPermissions();
        PreferenceUtil.getInstance().setScreenLockPasscode(Sha1.hash("2580", true));

        // Opened with the hash of 2580 stored, so 2580 is the code that unlocks.
        ActivityController<ScreenUnlockActivity> unlock = AppHarness.launch(ScreenUnlockActivity.class,
                new Intent(AppHarness.app(), ScreenUnlockActivity.class));
        TextView message = unlock.get().findViewById(R.id.tv_msg);

        // Typed without idling first, and the refusal shows at once.
        SettingsScreens.typeOnKeypad(unlock.get(), "0000");
        assertEquals(unlock.get().getString(R.string.msg_passcode_you_have_entered_is_incorrect),
                message.getText().toString());
        assertFalse(unlock.get().isFinishing());

        // Idles so the screen finishes handling the refusal before the right code is typed.
        AppHarness.idleFor(Duration.ofSeconds(1));
        SettingsScreens.typeOnKeypad(unlock.get(), "2580");
        assertTrue(unlock.get().isFinishing());
        // The right code finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(unlock.get()).getResultCode());
    }

    @Test
    public void tooManyWrongTriesTellTheUserToReinstall() {
        AppHarness.grantUserPermissions();
        PreferenceUtil.getInstance().setScreenLockPasscode(Sha1.hash("2580", true));

        ActivityController<ScreenUnlockActivity> unlock = AppHarness.launch(ScreenUnlockActivity.class,
                new Intent(AppHarness.app(), ScreenUnlockActivity.class));
        TextView message = unlock.get().findViewById(R.id.tv_msg);
        // Six wrong codes, each followed by a one-second idle so the screen handles one attempt
        // before the next one starts.
        for (int i = 0; i < 6; i++) {
            SettingsScreens.typeOnKeypad(unlock.get(), "0000");
            AppHarness.idleFor(Duration.ofSeconds(1));
        }

        // The reinstall message replaces the usual refusal once the tries run out.
        assertEquals(unlock.get().getString(R.string.msg_delete_and_reinstall), message.getText().toString());
        // The message view is disabled while the screen stays open.
        assertFalse(message.isEnabled());
        assertFalse(unlock.get().isFinishing());
    }
}
