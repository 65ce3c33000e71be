package net.brabevel.oitalk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.api.model.OidriverCaller;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.setting.driver.DriverSettingsActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 63 from the settings: a logged-in user opens the settings hub, taps the 대리운전 row and the
 * driver settings screen the app's own buttons start opens and shows its recommender field and
 * apply button; the user types the recommender, confirms and applies, the screen tells the driver
 * service is on and closes, and the driver caller the server now holds (as the app reads it back)
 * is this account's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class DriverSettingsFromSettingsTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Test
    public void driverServiceIsTurnedOnFromTheSettingsRow() {
        Store.Account me = ChatScreens.handler(AccountHandler.class)
                .createAccount("driver.hub@naver.com", "010-4300-1063", "김대리");

        ActivityController<? extends Activity> hub = SettingsScreens.hub("010-4300-1063", "driver.hub@naver.com");

        SettingsScreens.tapRow(hub.get(), hub.get().getString(R.string.label_driver));
        ActivityController<? extends Activity> driver = SignIn.next(hub, DriverSettingsActivity.class);
        AppHarness.idleFor(Duration.ofSeconds(2));
        Activity screen = driver.get();
        View field = screen.findViewById(R.id.et_user_phone_number).findViewById(R.id.et);
        View apply = screen.findViewById(R.id.btn_apply);
        assertTrue("the recommender field shows", field.isShown());
        assertTrue("the apply button shows", apply.isShown());
        assertTrue(Screens.texts(screen).contains(screen.getString(R.string.svc_apply)));

        SignIn.type(screen, R.id.et_user_phone_number, "01055556666");
        screen.findViewById(R.id.tv_ok).performClick();
        AppHarness.idleFor(Duration.ofSeconds(2));
        apply.performClick();
        SignIn.confirm(screen.getString(R.string.msg_driver_settings_enabled));
        assertTrue("the driver settings screen did not close", AppHarness.until(screen::isFinishing));

        OidriverCaller caller = DBManager.getInstance().getOidriverCaller();
        assertNotNull("the app read no driver caller back from the server", caller);
        assertEquals(me._id, caller.account_id);
        assertFalse(caller.deleted);
    }
}
