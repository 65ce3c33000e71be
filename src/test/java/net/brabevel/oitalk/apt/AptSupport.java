package net.brabevel.oitalk.apt;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.brabevel.oitalk.testing.AppHarness;

/**
 * Reads of what the server now holds, for the apartment and parking tests (their users sign in
 * through DriverTestSupport.signIn).
 */
final class AptSupport {
    private AptSupport() {
    }

    static String get(String path, String accountId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHarness.server().url() + path).openConnection();
        c.setRequestProperty("x-access-token", AppHarness.server().store.issueToken(accountId));
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
