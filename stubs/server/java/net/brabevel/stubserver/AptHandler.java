/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * The apartment area: the SOS and local store directory of an apartment group (GET
 * /apartments/sos by group and category). The entries are the apartment office's, put in on the
 * test side; state is kept in this handler.
 */
package net.brabevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AptHandler extends Handler {
    private final List<JsonObject> sos = new ArrayList<>();

    public AptHandler(StubServer server) {
        super(server);
    }

    @Override
    public void register(Router r) {
        r.add("GET", "/apartments/sos", this::sosList);
    }

    /** Test side (the apartment office's page): a store or SOS number of a group's category. */
    public synchronized JsonObject addSos(String groupId, String category, String title, String phoneE164, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", Json.newId());
        o.addProperty("group_id", groupId);
        o.addProperty("category", category);
        o.addProperty("title", title);
        o.addProperty("phone_e164", Json.e164(phoneE164));
        o.addProperty("text", text);
        o.add("files", new JsonArray());
        sos.add(o);
        return o;
    }

    private synchronized Object sosList(Req req) {
        String groupId = req.q("group_id");
        if (store.groupUser(groupId, req.accountId) == null)
            throw new ApiError(ApiError.ACCESS_DENIED, "not a member of " + groupId);
        String category = req.q("category");
        JsonArray rows = new JsonArray();
        for (JsonObject o : sos)
            if (groupId.equals(Json.str(o, "group_id")) && (category.isEmpty() || category.equals(Json.str(o, "category"))))
                rows.add(o);
        JsonObject d = new JsonObject();
        d.add("rows", rows);
        return d;
    }
}
