package net.brabevel.oitalk.api;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.account.ThinkcallActivity;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.contact.PhoneBookProvider;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 13 at the app's start: the server refuses to renew the session (the account signed in on
 * another phone since, so the secret this phone holds no longer matches); the splash says so, and
 * once the box is closed the account is signed out on this phone and the phone-number screen
 * opens.
 */
@RunWith(RobolectricTestRunner.class)
public class RefusedTokenRefreshTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Test
    public void refusedRefreshAtStartSignsTheAccountOut() {
        PhoneBookProvider.install();
        AppHarness.signOut();
        AppHarness.grantUserPermissions();
        MessageBox.uninit();
        Store.Account me = ChatScreens.handler(AccountHandler.class)
                .createAccount("api.refused@naver.com", "010-4105-0001", "거절된");
        ChatScreens.logIn("api.refused", "010-4105-0001");
        AppHarness.server().store.expireTokens(me._id);
        PreferenceUtil.getInstance().putAccessToken(PreferenceUtil.getInstance().getToken(), "secret-of-before");
        // The app was updated since the last start: the splash sends the device record first.
        PreferenceUtil.getInstance().setAppVersion("0.0.1");

        String refused = AppHarness.app().getString(R.string.err_msg_miss_match,
                MyAccount.getInstance().getEmail(), MyAccount.getInstance().getMobiPhone());
        ActivityController<? extends Activity> splash = AppHarness.launch(AppHarness.launcherIntent());
        assertTrue("no box \"" + refused + "\": " + Screens.dialogTexts(),
                AppHarness.until(() -> Screens.dialogTexts().contains(refused)));
        ChatScreens.confirm();

        ActivityController<? extends Activity> next = ChatScreens.next(splash, ThinkcallActivity.class.getName());
        assertNotNull(next);
        assertTrue("the account is still stored on the phone", MyAccount.getInstance().isEmpty());
    }
}
