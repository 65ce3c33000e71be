/*
 * Opens the notifications screen from settings, taps the sound row, then picks the second entry of
 * the popup-position list box. After each step it checks the stored preferences, and at the end
 * the row text. Both preferences are set to sound on and position 0 before the run and again after
 * it, so the test starts from and leaves a known state.
 */
package net.brabevel.oitalk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.testing.AppHarness;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 77, notification settings of the app: from the settings screen the user opens "알림", turns
 * the sound off, and moves the notification popup to the centre; the app keeps both, and the
 * screen shows the new popup position.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Upper bound for follow to find the notifications screen.
     */
    private static final Duration WAIT = Duration.ofSeconds(5);

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    /** Sound on and the popup at the top again, as on a fresh install, for the other tests. */
    @After
    public void defaultNotifications() {
        PreferenceUtil.getInstance().setSounds(true);
        PreferenceUtil.getInstance().setNotificationPopupPosition(0);
    }

    @Test
    public void soundOffAndPopupInTheCentreAreKept() {
        AppHarness.grantUserPermissions();
        // Starts from sound on, because the sound row toggles and the check below expects the
        // toggle to give false.
        PreferenceUtil.getInstance().setSounds(true);
        PreferenceUtil.getInstance().setNotificationPopupPosition(0);

        ActivityController<SettingsActivity> settings = AppHarness.launch(SettingsActivity.class,
                new Intent(AppHarness.app(), SettingsActivity.class));
        SettingsScreens.tapRow(settings.get(), settings.get().getString(R.string.label_notifications));
        // The screen the settings tap started, checked for null and for its class below.
        ActivityController<? extends Activity> notifications = AppHarness.follow(settings, WAIT);
        assertNotNull(notifications);
        assertEquals(NotificationsActivity.class, notifications.get().getClass());
        Activity screen = notifications.get();

        // One tap on the sound row turns it off, so true becomes false.
        SettingsScreens.tapRow(screen, screen.getString(R.string.label_sounds));
        assertFalse(PreferenceUtil.getInstance().isSounds());

        String positionRow = screen.getString(R.string.label_notification_popup_position);
        String centre = screen.getString(R.string.label_notification_popup_position_center);
        SettingsScreens.tapRow(screen, positionRow);
        Dialog box = ShadowDialog.getLatestDialog();
        assertNotNull(box);
        // The box holds exactly two positions: index 0 is the top and index 1 the centre, which is
        // stored as preference value 1.
        RecyclerView choices = box.findViewById(R.id.rv_list);
        assertEquals(2, choices.getAdapter().getItemCount());
        SettingsScreens.tapItem(choices, 1);

        // Picking an item closes the box at once, with no confirm button to press.
        assertFalse(box.isShowing());
        assertEquals(1, PreferenceUtil.getInstance().getNotificationPopupPosition());
        // The row shows the centre label as soon as the box closes.
        assertTrue(SettingsScreens.rowShows(screen, positionRow, centre));
    }
}
