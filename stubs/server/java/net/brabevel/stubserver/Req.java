/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * One HTTP request as the handlers see it: path variables, query, JSON body (or the "data" part
 * of a multipart body), file parts, and the account the access token belongs to.
 */
package net.brabevel.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {
    public final String method;
    public final String path;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final List<String> vars = new ArrayList<>();
    public final byte[] raw;
    public final String contentType;
    public final String token;
    /** The JSON body, or the first "data" part of a multipart body that parses as JSON; never null. */
    public JsonObject body = new JsonObject();
    public final List<Multipart.Part> files = new ArrayList<>();
    /** Set by the router for endpoints that need a token. */
    public String accountId;

    public Req(HttpExchange ex, byte[] raw) {
        this.method = ex.getRequestMethod().toUpperCase();
        this.path = ex.getRequestURI().getRawPath();
        this.raw = raw;
        this.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        this.token = ex.getRequestHeaders().getFirst("x-access-token");
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                if (pair.isEmpty())
                    continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(decode(k), decode(v));
            }
        }
        String boundary = Multipart.boundary(contentType);
        if (boundary != null) {
            boolean dataFound = false;
            for (Multipart.Part p : Multipart.parse(raw, boundary)) {
                if (p.fileName != null && !p.name.equals("data")) {
                    files.add(p);
                } else if (p.name.equals("data") && !dataFound) {
                    JsonObject o = Json.parseObject(p.text());
                    if (o != null) {
                        body = o;
                        dataFound = true;
                    }
                } else if (!p.name.equals("data")) {
                    body.addProperty(p.name, p.text());
                }
            }
        } else if (raw.length > 0) {
            JsonObject o = Json.parseObject(new String(raw, StandardCharsets.UTF_8));
            if (o != null)
                body = o;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The n-th {variable} of the route pattern. */
    public String var(int n) {
        return vars.get(n);
    }

    public String q(String key) {
        String v = query.get(key);
        return v == null ? "" : v;
    }

    public String s(String key) {
        return Json.str(body, key);
    }

    public Multipart.Part file(String name) {
        for (Multipart.Part p : files)
            if (p.name.equals(name))
                return p;
        return null;
    }
}
