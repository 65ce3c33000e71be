/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * Boards area: notices, schedules and timelines of a group (or party), and 1:1 messages.
 * Posts are kept in Store.posts; lists sync by <kind>_sync_dt; a new post is pushed to the
 * group's users as FCM data ("ntd" notice, "sd" schedule, "tld" timeline, "msg" message).
 * Other parts add their board endpoints here.
 */
package net.brabevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BoardHandler extends Handler {
    public BoardHandler(StubServer server) {
        super(server);
    }

    @Override
    public void register(Router r) {
        for (String kind : new String[]{"notice", "schedule", "timeline"}) {
            String base = "/" + kind + "s";
            r.add("GET", base, req -> list(req, kind));
            r.add("POST", base, req -> create(req, kind));
            r.add("GET", base + "/{id}", req -> get(req, kind));
            r.add("PUT", base + "/{id}", req -> edit(req, kind));
            r.add("DELETE", base + "/{id}", req -> delete(req, kind));
        }
        r.add("GET", "/messages/{id}", req -> postJson(visible(req.var(0), req.accountId, "message"), req.accountId));
        r.add("GET", "/messages/{id}/body", req -> postJson(visible(req.var(0), req.accountId, "message"), req.accountId));
        r.add("GET", "/groups/{id}/news", this::news);
    }

    private static String pushType(String kind) {
        switch (kind) {
            case "notice": return "ntd";
            case "schedule": return "sd";
            case "timeline": return "tld";
            default: return "msg";
        }
    }

    /** Test side (and POST /<kind>s): a new post; its group's users (or the target of a message) get the push. */
    public Store.Post addPost(String kind, String groupId, String partyId, String creatorId, JsonObject fields, String targetAccountId) {
        Store.Post p = new Store.Post();
        List<String> to = new ArrayList<>();
        synchronized (store) {
            store.group(groupId);
            p._id = Json.newId();
            p.kind = kind;
            p.group_id = groupId;
            p.party_id = partyId == null || partyId.isEmpty() ? null : partyId;
            p.creator_id = creatorId;
            if (fields != null)
                p.body = fields.deepCopy();
            if (targetAccountId != null)
                p.body.addProperty("target_id", targetAccountId);
            p.reg_dt = p.update_dt = Json.now();
            store.posts.put(p._id, p);
            if (targetAccountId != null) {
                to.add(targetAccountId);
            } else {
                for (Store.GroupUser gu : store.groupUsers.values())
                    if (gu.group_id.equals(groupId) && !gu.account_id.equals(creatorId))
                        to.add(gu.account_id);
            }
        }
        for (String a : to)
            server.push.toAccount(a, PushBox.data("type", pushType(kind), "group_id", groupId, "party_id", p.party_id,
                    "notice_id", p._id, "ref_id", p._id, "accid", creatorId, "msg", Json.str(p.body, "title"),
                    "individual", targetAccountId != null ? "true" : null));
        return p;
    }

    /** A post as the viewer reads it: with is_my_good, whether the viewer likes it. */
    JsonObject postJson(Store.Post p, String viewer) {
        JsonObject o = p.body.deepCopy();
        o.addProperty("_id", p._id);
        o.addProperty("group_id", p.group_id);
        if (p.party_id != null)
            o.addProperty("party_id", p.party_id);
        o.addProperty("creator_id", p.creator_id);
        Store.Account a = store.accounts.get(p.creator_id);
        if (a != null && !o.has("creator_name"))
            o.addProperty("creator_name", a.name);
        o.addProperty("deleted", p.deleted);
        o.addProperty("reg_dt", p.reg_dt);
        o.addProperty("update_dt", p.update_dt);
        boolean mine = false;
        if (o.has("good") && o.get("good").isJsonArray())
            for (JsonElement g : o.getAsJsonArray("good"))
                mine |= g.isJsonObject() && viewer != null && viewer.equals(Json.str(g.getAsJsonObject(), "id"));
        o.addProperty("is_my_good", mine);
        return o;
    }

    private boolean canSee(Store.Post p, String accountId) {
        if (p.kind.equals("message"))
            return accountId.equals(p.creator_id) || accountId.equals(Json.str(p.body, "target_id"));
        return store.groupUser(p.group_id, accountId) != null || p.party_id != null;
    }

    /** A post the caller may read; a message its writer deleted still reads (deleted: true), other deleted posts don't. */
    private Store.Post visible(String id, String accountId, String kind) {
        synchronized (store) {
            Store.Post p = store.posts.get(id);
            if (p == null || p.deleted && !kind.equals("message") || !p.kind.equals(kind))
                throw new ApiError(ApiError.NOT_FOUND, "Not found " + kind + ": " + id);
            if (!canSee(p, accountId))
                throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
            return p;
        }
    }

    /** Posts of a kind in the group/party asked, changed since <kind>_sync_dt (notices also carry messages). */
    private Object list(Req req, String kind) {
        String groupId = req.q("group_id");
        String partyId = req.q("party_id");
        String syncDt = req.q(kind + "_sync_dt");
        JsonObject d = new JsonObject();
        String now = Json.now();
        synchronized (store) {
            d.add(kind + "s", rows(kind, groupId, partyId, syncDt, req.accountId));
            if (kind.equals("notice"))
                d.add("messages", rows("message", groupId, partyId, req.q("message_sync_dt"), req.accountId));
        }
        JsonArray rows = d.getAsJsonArray(kind + "s");
        d.addProperty("reset_sync", false);
        d.addProperty("count", rows.size());
        d.addProperty("total_count", rows.size());
        d.addProperty("sync_dt", now);
        return d;
    }

    private JsonArray rows(String kind, String groupId, String partyId, String syncDt, String accountId) {
        JsonArray out = new JsonArray();
        for (Store.Post p : store.posts.values()) {
            if (!p.kind.equals(kind) || !Json.after(p.update_dt, syncDt) || !canSee(p, accountId))
                continue;
            if (!groupId.isEmpty() && !groupId.equals(p.group_id))
                continue;
            if (!partyId.isEmpty() ? !partyId.equals(p.party_id) : p.party_id != null)
                continue;
            if (p.deleted && syncDt.isEmpty())
                continue;
            out.add(postJson(p, accountId));
        }
        return out;
    }

    private Object create(Req req, String kind) {
        String groupId = req.s("group_id");
        synchronized (store) {
            if (store.groupUser(groupId, req.accountId) == null)
                throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
        }
        JsonObject fields = req.body.deepCopy();
        fields.remove("group_id");
        fields.remove("party_id");
        Store.Post p = addPost(kind, groupId, req.s("party_id"), req.accountId, fields, null);
        synchronized (store) {
            return postJson(p, req.accountId);
        }
    }

    private Object get(Req req, String kind) {
        Store.Post p = visible(req.var(0), req.accountId, kind);
        JsonObject d = new JsonObject();
        synchronized (store) {
            d.add(kind, postJson(p, req.accountId));
            d.add(kind + "_replys", Json.array(p.replies));
        }
        return d;
    }

    private Object edit(Req req, String kind) {
        Store.Post p = visible(req.var(0), req.accountId, kind);
        synchronized (store) {
            if (!req.accountId.equals(p.creator_id))
                throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
            for (Map.Entry<String, JsonElement> e : req.body.entrySet())
                p.body.add(e.getKey(), e.getValue());
            p.update_dt = Json.now();
            return postJson(p, req.accountId);
        }
    }

    /** The author, or an admin of the post's group (the app offers admins delete on others' posts). */
    private Object delete(Req req, String kind) {
        Store.Post p = visible(req.var(0), req.accountId, kind);
        synchronized (store) {
            Store.GroupUser gu = store.groupUser(p.group_id, req.accountId);
            if (!req.accountId.equals(p.creator_id) && (gu == null || !gu.admin))
                throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
            p.deleted = true;
            p.update_dt = Json.now();
        }
        return null;
    }

    /** New notices, schedules and timelines of a group since news_sync_dt. */
    private Object news(Req req) {
        String syncDt = req.q("news_sync_dt");
        JsonObject d = new JsonObject();
        String now = Json.now();
        synchronized (store) {
            if (store.groupUser(req.var(0), req.accountId) == null)
                throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
            for (String kind : new String[]{"notice", "schedule", "timeline"})
                d.add(kind + "s", rows(kind, req.var(0), "", syncDt, req.accountId));
        }
        d.addProperty("sync_dt", now);
        return d;
    }
}
