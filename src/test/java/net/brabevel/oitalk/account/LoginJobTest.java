package net.brabevel.oitalk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import java.time.Duration;

import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.intro.SplashScreenActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.StubServer;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Jobs 3, 5 and 1: a member on a new phone has the number checked by the server-placed call, logs
 * in with the e-mail and lands on the main screen; opening the app again logs the stored account
 * in by itself.
 */
@RunWith(RobolectricTestRunner.class)
// The refusal runs before the log-in: the app's singletons (preferences, database) outlive a test
// in Robolectric's sandbox, so a logged-in account would still be found by the next test.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class LoginJobTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @Test
    public void callCheckAndEmailLogInThenAutoLoginOnNextStart() {
        Store.Account account = ChatScreens.handler(AccountHandler.class)
                .createAccount("minsu@naver.com", "010-2345-6789", "김민수");

        SignIn.logInToMainScreen("010-2345-6789", "minsu@naver.com");

        assertEquals(account._id, MyAccount.getInstance().getId());
        String token = ShadowFirebaseMessaging.token();
        assertTrue("the device's push token reached the server",
                server.store.devices.values().stream()
                        .anyMatch(d -> account._id.equals(d.accountId) && token.equals(d.fcmToken)));

        // The user taps the icon again: the splash logs the stored account in by itself.
        ActivityController<? extends Activity> again = AppHarness.launch(AppHarness.launcherIntent());
        assertEquals(SplashScreenActivity.class, again.get().getClass());
        SignIn.startedScreen(MainActivity.class);
        assertEquals(account._id, MyAccount.getInstance().getId());
    }

    @Test
    public void anotherAccountsEmailIsRefused() {
        ChatScreens.handler(AccountHandler.class).createAccount("jiwoo@naver.com", "010-3456-7890", "박지우");
        ChatScreens.handler(AccountHandler.class).createAccount("seoyeon@naver.com", "010-9999-0000", "이서연");

        ActivityController<? extends Activity> login = SignIn.toLoginScreen("010-3456-7890");
        SignIn.logIn(login.get(), "seoyeon@naver.com");

        assertNull("no main screen for an e-mail that is not this phone's account",
                AppHarness.nextStartedActivity(Duration.ofSeconds(10)));
        assertTrue(MyAccount.getInstance().isEmpty());
    }
}
