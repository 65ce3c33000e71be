package net.brabevel.oitalk.apt;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.Store;
import net.brabevel.stubserver.StubServer;

/**
 * A signed-in user for the apartment and parking screens (as the driver tests' support does it):
 * an account on the stub server with its token, stored in the app the way sign-in leaves it; and
 * reads of what the server now holds.
 */
final class AptSupport {
    private AptSupport() {
    }

    static String signIn(String accountId, String name, String phoneE164) {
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
        PreferenceUtil.getInstance().putAccountId(accountId);
        PreferenceUtil.getInstance().putAccessToken(server.store.issueToken(accountId), "secret");
        Account account = new Account();
        account._id = accountId;
        account.name = name;
        account.mobi_e164 = phoneE164;
        account.mobi_phone = phoneE164;
        MyAccount.getInstance().set(account);
        return accountId;
    }

    static String get(String path, String accountId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHarness.server().url() + path).openConnection();
        c.setRequestProperty("x-access-token", AppHarness.server().store.issueToken(accountId));
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
