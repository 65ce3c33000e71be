/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * Main screen area: the server notice file the app polls (api.filedownload.ServerNoticeDownloader,
 * GET /notice/svr_noti_<lan>.json, kept as the file {"data":{id,title,body:{txt,img},server_state}}).
 * The operator's side (posting or withdrawing a notice) is setServerNotice/clearServerNotice.
 */
package net.brabevel.stubserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class MainHandler extends Handler {
    private static final String NOTICE_PREFIX = "svr_noti_";
    private static final String NOTICE_SUFFIX = ".json";

    /** Notice per language ("ko", "en", …). */
    private final Map<String, JsonObject> notices = new LinkedHashMap<>();

    public MainHandler(StubServer server) {
        super(server);
    }

    @Override
    public void register(Router r) {
        r.open("GET", "/notice/{file}", this::serverNotice);
    }

    /** Operator side: a notice for the language; serverState "online" (a notice) or "offline" (maintenance). */
    public synchronized JsonObject setServerNotice(String lan, String title, String text, String serverState) {
        JsonObject n = new JsonObject();
        n.addProperty("id", Json.newId());
        n.addProperty("title", title);
        JsonObject body = new JsonObject();
        body.addProperty("txt", text);
        body.addProperty("img", "");
        n.add("body", body);
        n.addProperty("server_state", serverState);
        notices.put(lan, n);
        return n;
    }

    public synchronized void clearServerNotice(String lan) {
        notices.remove(lan);
    }

    /** The notice file of the language the name carries; none posted gives 404, which the app takes as a failed download. */
    private synchronized Object serverNotice(Req req) {
        String file = req.var(0);
        if (!file.startsWith(NOTICE_PREFIX) || !file.endsWith(NOTICE_SUFFIX))
            throw new ApiError(ApiError.NOT_FOUND, "no such file", 404);
        String lan = file.substring(NOTICE_PREFIX.length(), file.length() - NOTICE_SUFFIX.length());
        JsonObject n = notices.get(lan);
        if (n == null)
            throw new ApiError(ApiError.NOT_FOUND, "no server notice", 404);
        return n;
    }
}
