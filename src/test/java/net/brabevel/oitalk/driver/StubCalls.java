package net.brabevel.oitalk.driver;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.brabevel.oitalk.testing.AppHarness;

/** Reads what the stub server now holds for an account (its own GET routes, with a fresh token). */
final class StubCalls {
    private StubCalls() {
    }

    static String get(String path, String accountId) throws Exception {
        String token = AppHarness.server().store.issueToken(accountId);
        HttpURLConnection c = (HttpURLConnection) new URL(AppHarness.server().url() + path).openConnection();
        c.setRequestProperty("x-access-token", token);
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
