/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * Route table and envelope: every answer is {"data":…} or {"err":{"code","msg"}} (never an empty
 * error body), GETs carry Cache-Control: no-store, and x-access-token is checked on every route
 * not registered as open (missing/empty → -6, unknown/expired → -7, as the app's re-auth expects).
 */
package net.brabevel.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Router implements HttpHandler {
    /** A route's work: returns the payload that goes into "data" (null → no data), or a Raw body. */
    public interface Action {
        Object handle(Req req) throws Exception;
    }

    /** A body sent as it is (file downloads), not wrapped in the envelope. */
    public static class Raw {
        public final String contentType;
        public final byte[] bytes;

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static class Route {
        String method;
        String[] segments;
        boolean open;
        Action action;
        int literals;
    }

    private final List<Route> routes = new ArrayList<>();
    private final Store store;
    /** "METHOD path" of every request that matched no route (for the test side to see what is missing). */
    public final List<String> unhandled = Collections.synchronizedList(new ArrayList<>());
    public volatile boolean verbose = Boolean.getBoolean("stubserver.verbose");
    /** Test side: while set, every request's connection is closed unanswered, as for a phone offline. */
    public volatile boolean unreachable;

    public Router(Store store) {
        this.store = store;
    }

    /** A route that needs a valid x-access-token; {name} segments become Req.var(n). */
    public void add(String method, String pattern, Action action) {
        add(method, pattern, false, action);
    }

    /** A route that works without a token (sign-in, sign-up, version check, file downloads). */
    public void open(String method, String pattern, Action action) {
        add(method, pattern, true, action);
    }

    private void add(String method, String pattern, boolean open, Action action) {
        Route r = new Route();
        r.method = method;
        r.segments = split(pattern);
        r.open = open;
        r.action = action;
        for (String s : r.segments)
            if (!s.startsWith("{"))
                r.literals++;
        synchronized (routes) {
            routes.add(r);
        }
    }

    private static String[] split(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        if (p.endsWith("/"))
            p = p.substring(0, p.length() - 1);
        return p.isEmpty() ? new String[0] : p.split("/", -1);
    }

    private Route match(String method, String[] segs, List<String> vars) {
        Route best = null;
        List<String> bestVars = null;
        synchronized (routes) {
            for (Route r : routes) {
                if (!r.method.equals(method) || r.segments.length != segs.length)
                    continue;
                List<String> v = new ArrayList<>();
                boolean ok = true;
                for (int i = 0; i < segs.length && ok; i++) {
                    if (r.segments[i].startsWith("{"))
                        v.add(decode(segs[i]));
                    else
                        ok = r.segments[i].equals(segs[i]);
                }
                if (ok && (best == null || r.literals > best.literals)) {
                    best = r;
                    bestVars = v;
                }
            }
        }
        if (best != null)
            vars.addAll(bestVars);
        return best;
    }

    private static String decode(String s) {
        try {
            return java.net.URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (unreachable) {
            ex.close();
            return;
        }
        try {
            byte[] raw = readAll(ex.getRequestBody());
            Req req = new Req(ex, raw);
            if (verbose)
                System.err.println("[stubserver] " + req.method + " " + ex.getRequestURI() + " " + req.body);
            Object payload;
            int status = 200;
            try {
                Route route = match(req.method, split(req.path), req.vars);
                if (route == null) {
                    unhandled.add(req.method + " " + req.path);
                    System.err.println("[stubserver] no route: " + req.method + " " + ex.getRequestURI());
                    throw new ApiError(-1, "not implemented: " + req.method + " " + req.path, 404);
                }
                if (!route.open)
                    req.accountId = store.accountForToken(req.token);
                Object data = route.action.handle(req);
                if (data instanceof Raw) {
                    Raw r = (Raw) data;
                    ex.getResponseHeaders().set("Content-Type", r.contentType);
                    ex.getResponseHeaders().set("Cache-Control", "no-store");
                    // "Range: bytes=N-" (a resumed download) is answered from N, as file servers do.
                    String range = ex.getRequestHeaders().getFirst("Range");
                    if (range != null && range.matches("bytes=\\d+-")) {
                        int from = (int) Math.min(Long.parseLong(range.substring(6, range.length() - 1)), r.bytes.length);
                        boolean past = from >= r.bytes.length;
                        ex.getResponseHeaders().set("Content-Range", past ? "bytes */" + r.bytes.length
                                : "bytes " + from + "-" + (r.bytes.length - 1) + "/" + r.bytes.length);
                        send(ex, past ? 416 : 206, Arrays.copyOfRange(r.bytes, from, r.bytes.length));
                        return;
                    }
                    send(ex, 200, r.bytes);
                    return;
                }
                JsonObject env = new JsonObject();
                env.add("data", data == null ? new JsonObject() : Json.tree(data));
                payload = env;
            } catch (ApiError e) {
                payload = error(e.code, e.getMessage());
                status = e.status;
            } catch (Exception e) {
                e.printStackTrace();
                payload = error(1, "server error: " + e);
                status = 500;
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            if (req.method.equals("GET"))
                ex.getResponseHeaders().set("Cache-Control", "no-store");
            send(ex, status, Json.GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw e;
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, Json.GSON.toJson(error(1, "server error: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    static JsonObject error(int code, String msg) {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("msg", msg == null ? "" : msg);
        JsonObject env = new JsonObject();
        env.add("err", err);
        return env;
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
