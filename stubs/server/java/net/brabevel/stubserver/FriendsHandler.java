/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * Friends area: reports (accusations) of a user or of chat messages, and invitations into a
 * group sent to phone numbers (by SMS or share). Contacts and blocks are in AccountHandler.
 */
package net.brabevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FriendsHandler extends Handler {
    /** Reports the app sent (POST /accusations), with the reporter as "owner_id". */
    public final List<JsonObject> accusations = new ArrayList<>();
    /** Invitations the app sent (POST /events/apt_invite), one per target. */
    public final List<JsonObject> invites = new ArrayList<>();

    public FriendsHandler(StubServer server) {
        super(server);
    }

    @Override
    public void register(Router r) {
        r.add("POST", "/accusations", this::accuse);
        r.add("POST", "/events/apt_invite", this::invite);
    }

    /**
     * A report {account_id, name, room_id?, chat_ids?}: kept, the reported account is blocked for
     * the reporter, and a reported room is left (the app re-syncs its blocks and drops the room).
     */
    private Object accuse(Req req) {
        String target = req.s("account_id");
        if (target.isEmpty())
            throw new ApiError(ApiError.INVALID_PARAM, "account_id is required");
        if (target.equals(req.accountId))
            throw new ApiError(ApiError.INVALID_PARAM, "Can not report yourself");
        synchronized (store) {
            Store.Account a = store.account(target);
            String roomId = req.s("room_id");
            if (!roomId.isEmpty())
                store.memberRoom(roomId, req.accountId).members.remove(req.accountId);

            Store.AccountBlock b = null;
            for (Store.AccountBlock x : store.blocks.values())
                if (x.owner_id.equals(req.accountId) && x.account_id.equals(target))
                    b = x;
            if (b == null) {
                b = new Store.AccountBlock();
                b._id = Json.newId();
                b.owner_id = req.accountId;
                b.account_id = target;
                b.reg_dt = Json.now();
                store.blocks.put(b._id, b);
            }
            b.deleted = false;
            b.name = req.s("name").isEmpty() ? a.name : req.s("name");
            b.photo_thumb_url = a.photo == null ? null : Json.str(a.photo, "thumb_url", null);
            b.update_dt = Json.now();

            JsonObject row = req.body.deepCopy();
            row.addProperty("owner_id", req.accountId);
            row.addProperty("reg_dt", Json.now());
            accusations.add(row);
        }
        return null;
    }

    /**
     * Invites {group_id, method ("sms" by default), targets:[{name, mobi_e164}]} from a member of
     * the group; a target without a number is refused.
     */
    private Object invite(Req req) {
        String groupId = req.s("group_id");
        String method = req.s("method").isEmpty() ? "sms" : req.s("method");
        synchronized (store) {
            Store.Group g = store.group(groupId);
            if (store.groupUser(groupId, req.accountId) == null)
                throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
            JsonArray targets = req.body.has("targets") && req.body.get("targets").isJsonArray()
                    ? req.body.getAsJsonArray("targets") : new JsonArray();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : targets) {
                JsonObject t = e.getAsJsonObject();
                String e164 = Json.e164(Json.str(t, "mobi_e164"));
                if (e164.isEmpty())
                    throw new ApiError(ApiError.INVALID_PARAM, "mobi_e164 is required");
                JsonObject row = new JsonObject();
                row.addProperty("_id", Json.newId());
                row.addProperty("group_id", g._id);
                row.addProperty("method", method);
                row.addProperty("name", Json.str(t, "name"));
                row.addProperty("mobi_e164", e164);
                row.addProperty("caller_id", req.accountId);
                row.addProperty("reg_dt", Json.now());
                rows.add(row);
            }
            invites.addAll(rows);
        }
        return null;
    }
}
