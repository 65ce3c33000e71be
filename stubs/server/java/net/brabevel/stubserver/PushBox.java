/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * Stand-in for the push sender (FCM): per device token, the data pushes the server would have
 * sent, as the string maps the app's FCMService reads (type cm, cdru, ntd, sd, tld, msg, icg, …).
 * The test side takes them with take(token) and hands them to the app.
 */
package net.brabevel.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushBox {
    private final Map<String, List<Map<String, String>>> byToken = new LinkedHashMap<>();
    private final Store store;

    public PushBox(Store store) {
        this.store = store;
    }

    /** Queues one data push for every device (FCM token) of the account. */
    public void toAccount(String accountId, Map<String, String> data) {
        for (String token : store.fcmTokens(accountId))
            toToken(token, data);
    }

    public synchronized void toToken(String token, Map<String, String> data) {
        byToken.computeIfAbsent(token, k -> new ArrayList<>()).add(new LinkedHashMap<>(data));
        notifyAll();
    }

    /** Takes (and removes) the pushes waiting for a device token, oldest first. */
    public synchronized List<Map<String, String>> take(String token) {
        List<Map<String, String>> list = byToken.remove(token);
        return list == null ? new ArrayList<>() : list;
    }

    /** Looks at the pushes waiting for a device token without taking them. */
    public synchronized List<Map<String, String>> peek(String token) {
        List<Map<String, String>> list = byToken.get(token);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Waits up to timeoutMillis for a push to a device token, then takes them all. */
    public synchronized List<Map<String, String>> await(String token, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!byToken.containsKey(token) && System.currentTimeMillis() < end)
            wait(Math.max(1, end - System.currentTimeMillis()));
        return take(token);
    }

    /** A push payload: key/value pairs (values as text, as FCM data is). */
    public static Map<String, String> data(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2)
            if (kv[i + 1] != null)
                m.put(kv[i], kv[i + 1]);
        return m;
    }
}
