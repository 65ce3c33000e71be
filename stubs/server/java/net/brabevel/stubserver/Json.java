/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * JSON, date and id helpers shared by the handlers.
 */
package net.brabevel.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

public final class Json {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final AtomicLong lastMillis = new AtomicLong();
    private static final AtomicLong idCounter = new AtomicLong();

    private Json() {
    }

    /** Strictly increasing clock, so that "changed after sync_dt" never misses a same-millisecond change. */
    public static long nowMillis() {
        while (true) {
            long last = lastMillis.get();
            long next = Math.max(System.currentTimeMillis(), last + 1);
            if (lastMillis.compareAndSet(last, next))
                return next;
        }
    }

    /** UTC yyyy-MM-dd'T'HH:mm:ss.SSS'Z', the app's DateUtil.UTC_TIMEZONE_FORMAT. */
    public static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    public static String now() {
        return date(nowMillis());
    }

    /** True when dt is strictly after syncDt; an empty or missing syncDt means "everything". */
    public static boolean after(String dt, String syncDt) {
        if (syncDt == null || syncDt.isEmpty())
            return true;
        return dt != null && dt.compareTo(syncDt) > 0;
    }

    /** A 24-hex-digit id like the app's (e.g. Group.MAIN_GROUP_ID): seconds, counter, random. */
    public static String newId() {
        long secs = System.currentTimeMillis() / 1000;
        long n = idCounter.incrementAndGet();
        return String.format(Locale.US, "%08x%08x%08x", secs & 0xffffffffL, n & 0xffffffffL,
                (long) (Math.random() * 0xffffffffL));
    }

    public static JsonObject parseObject(String text) {
        if (text == null || text.trim().isEmpty())
            return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException ex) {
            return null;
        }
    }

    public static String str(JsonObject o, String key) {
        return str(o, key, "");
    }

    public static String str(JsonObject o, String key, String def) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull())
            return def;
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static long num(JsonObject o, String key, long def) {
        try {
            String s = str(o, key, null);
            return s == null || s.isEmpty() ? def : (long) Double.parseDouble(s);
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    public static boolean bool(JsonObject o, String key) {
        String s = str(o, key, "false");
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    public static JsonObject obj(JsonObject o, String key) {
        if (o == null || !o.has(key) || !o.get(key).isJsonObject())
            return null;
        return o.getAsJsonObject(key);
    }

    /** A list of strings from an array, or from a comma-separated string. */
    public static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o == null || !o.has(key) || o.get(key).isJsonNull())
            return out;
        JsonElement e = o.get(key);
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray())
                if (!x.isJsonNull())
                    out.add(x.getAsString());
        } else {
            for (String s : e.getAsString().split(","))
                if (!s.trim().isEmpty())
                    out.add(s.trim());
        }
        return out;
    }

    public static JsonArray array(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object x : items)
            a.add(x instanceof JsonElement ? (JsonElement) x : GSON.toJsonTree(x));
        return a;
    }

    public static JsonElement tree(Object o) {
        return o instanceof JsonElement ? (JsonElement) o : GSON.toJsonTree(o);
    }

    /**
     * The device record arrives as an object, or as text: JSON text, or the toString() of a Java
     * map ("{model=x, id=y}") when the app put a HashMap into an org.json object.
     */
    public static JsonObject device(JsonElement e) {
        if (e == null || e.isJsonNull())
            return new JsonObject();
        if (e.isJsonObject())
            return e.getAsJsonObject();
        String s = e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        JsonObject parsed = parseObject(s);
        if (parsed != null)
            return parsed;
        JsonObject out = new JsonObject();
        if (s.startsWith("{") && s.endsWith("}"))
            s = s.substring(1, s.length() - 1);
        for (String pair : s.split(",\\s*")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                out.addProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
        return out;
    }

    /** Phone number in E.164 ("+8210..."); a national number starting with 0 is taken as Korean. */
    public static String e164(String phone) {
        if (phone == null)
            return "";
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.isEmpty())
            return "";
        if (phone.trim().startsWith("+"))
            return "+" + digits;
        if (digits.startsWith("0"))
            return "+82" + digits.substring(1);
        return "+" + digits;
    }
}
