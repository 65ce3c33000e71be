package net.brabevel.oitalk.driver;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.Store;
import net.brabevel.stubserver.StubServer;

/**
 * A signed-in user for the driver and parking screens: an account on the stub server with its
 * token, and the same account and token stored in the app the way sign-in leaves them.
 */
final class DriverTestSupport {
    private DriverTestSupport() {
    }

    /**
     * The stub server, and the VM name Android reports: Retrofit (and OkHttp) pick their Android
     * platform by it, which hands answers to the main thread as on a phone. Call it before the App
     * is created (from @BeforeClass).
     */
    static StubServer server() {
        System.setProperty("java.vm.name", "Dalvik");
        return AppHarness.server();
    }

    /** Makes the account on the server and signs the app in as it; returns the account id. */
    static String signIn(String accountId, String name, String phoneE164) {
        StubServer server = server();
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
}
