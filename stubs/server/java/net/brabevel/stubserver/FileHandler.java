/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * Files: keeps uploaded parts (orgfile / thumbfile / largefile) and serves them back, without a
 * token (as the app downloads them), at absolute URLs on this server: GET /files/{id}/{name}.
 * Builds the _File and Photo objects the app reads (url, thumb_url, large_url, md5 in hex, sizes,
 * expire_dt: each file is kept RETENTION_DAYS and not served after that).
 */
package net.brabevel.stubserver;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class FileHandler extends Handler {
    /** How long an uploaded file is kept (its _File.expire_dt); -Dstubserver.file.retention.days. */
    public static final long RETENTION_DAYS = Long.getLong("stubserver.file.retention.days", 30L);

    public FileHandler(StubServer server) {
        super(server);
    }

    @Override
    public void register(Router r) {
        r.open("GET", "/files/{id}/{name}", req -> serve(req.var(0)));
        r.open("GET", "/files/{id}", req -> serve(req.var(0)));
    }

    private Router.Raw serve(String id) {
        Store.StoredFile f;
        synchronized (store) {
            f = store.files.get(id);
        }
        if (f == null || (f.expire_dt != null && Json.now().compareTo(f.expire_dt) > 0))
            throw new ApiError(ApiError.NOT_FOUND, "Not found file: " + id, 404);
        return new Router.Raw(f.contentType, f.bytes);
    }

    /** Keeps one uploaded part; null when the part is absent. */
    public Store.StoredFile save(Multipart.Part part, String ownerId) {
        if (part == null)
            return null;
        Store.StoredFile f = new Store.StoredFile();
        f._id = Json.newId();
        f.name = part.fileName == null || part.fileName.isEmpty() ? part.name : part.fileName;
        String ct = part.contentType == null ? "" : part.contentType;
        f.contentType = ct.isEmpty() || ct.startsWith("multipart/") ? guessType(f.name) : ct;
        f.bytes = part.body;
        f.md5 = md5(part.body);
        f.ownerId = ownerId;
        f.expire_dt = Json.date(System.currentTimeMillis() + RETENTION_DAYS * 24 * 3600 * 1000);
        synchronized (store) {
            store.files.put(f._id, f);
        }
        return f;
    }

    /** Keeps data under a name (for the test side, e.g. a profile photo made without an upload). */
    public Store.StoredFile save(String name, String contentType, byte[] bytes, String ownerId) {
        Multipart.Part p = new Multipart.Part();
        p.name = "orgfile";
        p.fileName = name;
        p.contentType = contentType;
        p.body = bytes;
        return save(p, ownerId);
    }

    public String url(Store.StoredFile f) {
        if (f == null)
            return null;
        try {
            return server.url() + "/files/" + f._id + "/" + URLEncoder.encode(f.name, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            return server.url() + "/files/" + f._id;
        }
    }

    /** Stores the request's orgfile/thumbfile/largefile and returns the _File the app reads; null if no orgfile. */
    public JsonObject fileFromRequest(Req req) {
        Store.StoredFile org = save(req.file("orgfile"), req.accountId);
        if (org == null)
            return null;
        Store.StoredFile thumb = save(req.file("thumbfile"), req.accountId);
        Store.StoredFile large = save(req.file("largefile"), req.accountId);
        JsonObject o = new JsonObject();
        o.addProperty("_id", org._id);
        o.addProperty("name", org.name);
        o.addProperty("url", url(org));
        o.addProperty("size", org.bytes.length);
        o.addProperty("md5", org.md5);
        o.addProperty("thumb_url", url(thumb != null ? thumb : org));
        if (large != null) {
            o.addProperty("large_url", url(large));
            o.addProperty("large_size", large.bytes.length);
        }
        copyDims(req.body, o);
        o.addProperty("expire_dt", org.expire_dt);
        o.addProperty("deleted", false);
        o.addProperty("reg_dt", Json.now());
        return o;
    }

    /** Stores an uploaded picture and returns the Photo the app reads; null if no orgfile. */
    public JsonObject photoFromRequest(Req req) {
        JsonObject f = fileFromRequest(req);
        if (f == null)
            return null;
        JsonObject p = new JsonObject();
        for (String k : new String[]{"url", "thumb_url", "large_url", "width", "height", "thumb_width",
                "thumb_height", "large_size"})
            if (f.has(k))
                p.add(k, f.get(k));
        return p;
    }

    private static void copyDims(JsonObject from, JsonObject to) {
        for (String k : new String[]{"width", "height", "thumb_width", "thumb_height"})
            if (from.has(k) && !from.get(k).isJsonNull())
                to.addProperty(k, Json.num(from, k, 0));
    }

    public static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String guessType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
            return "image/jpeg";
        if (n.endsWith(".png"))
            return "image/png";
        if (n.endsWith(".gif"))
            return "image/gif";
        if (n.endsWith(".mp4"))
            return "video/mp4";
        if (n.endsWith(".txt"))
            return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
