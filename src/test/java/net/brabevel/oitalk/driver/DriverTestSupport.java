package net.brabevel.oitalk.driver;

import android.content.Intent;

import java.time.Duration;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.customview.CustomEditTextView;
import net.brabevel.oitalk.settings.driver.DriverSettingsActivity;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.Store;
import net.brabevel.stubserver.StubServer;

import org.robolectric.android.controller.ActivityController;

/**
 * A signed-in user for the driver and parking screens: an account on the stub server with its
 * token, and the same account and token stored in the app the way sign-in leaves them.
 */
public final class DriverTestSupport {
    private DriverTestSupport() {
    }


    /** Makes the account on the server and signs the app in as it; returns the account id. */
    public static String signIn(String accountId, String name, String phoneE164) {
        StubServer server = AppHarness.server();
        Store.Account a = new Store.Account();
        a._id = accountId;
        a.name = name;
        a.lower_name = name;
        a.mobi_e164 = phoneE164;
        a.mobi_phone = phoneE164;
        a.lan = "ko";
        a.nation = "KR";
        synchronized (server.store) {
            server.store.accounts.put(accountId, a);
        }
        String token = server.store.issueToken(accountId);

        PreferenceUtil.getInstance().putAccountId(accountId);
        PreferenceUtil.getInstance().putAccessToken(token, "secret");
        Account account = new Account();
        account._id = accountId;
        account.name = name;
        account.mobi_e164 = phoneE164;
        account.mobi_phone = phoneE164;
        MyAccount.getInstance().set(account);
        return accountId;
    }

    /**
     * Turns driver calls on the way the user does on the driver settings screen: recommender
     * typed, confirmed, applied. Returns the screen (finishing once the server took it).
     */
    static DriverSettingsActivity applyRecommender(String recommender) {
        ActivityController<DriverSettingsActivity> c = AppHarness.launch(DriverSettingsActivity.class,
                new Intent(AppHarness.app(), DriverSettingsActivity.class));
        AppHarness.idleFor(Duration.ofSeconds(2));
        DriverSettingsActivity screen = c.get();
        CustomEditTextView recommended = screen.findViewById(R.id.et_recommended);
        recommended.getEditText().setText(recommender);
        AppHarness.idle();
        screen.findViewById(R.id.btn_ok).performClick();
        AppHarness.idleFor(Duration.ofSeconds(3));
        screen.findViewById(R.id.btn_apply).performClick();
        AppHarness.idleFor(Duration.ofSeconds(3));
        return screen;
    }
}
