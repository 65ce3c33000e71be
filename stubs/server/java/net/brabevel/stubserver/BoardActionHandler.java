/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * Boards area, what a reader and a writer do on a post beside BoardHandler's list/create/edit:
 * likes, pinning as important, opening to all, attached files, replies and their comments, and
 * the group's notice categories and timeline boards. State lives on Store.Post (body and replies)
 * and in this handler's category/board tables.
 */
package net.brabevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BoardActionHandler extends Handler {
    /** group id → its notice categories / timeline boards, as the app reads them. */
    private final Map<String, List<JsonObject>> categories = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> boards = new LinkedHashMap<>();

    public BoardActionHandler(StubServer server) {
        super(server);
    }

    @Override
    public void register(Router r) {
        for (String kind : new String[]{"notice", "schedule", "timeline"}) {
            String base = "/" + kind + "s";
            r.add("POST", base + "/{id}/goods", req -> good(req, kind, true));
            r.add("DELETE", base + "/{id}/goods", req -> good(req, kind, false));
            r.add("PUT", base + "/{id}/important", req -> important(req, kind));
            r.add("PUT", base + "/{id}/open", req -> open(req, kind));
            r.add("POST", base + "/{id}/files", req -> addFile(req, kind));
            r.add("DELETE", base + "/{id}/files", req -> deleteFiles(req, kind));
            r.add("POST", base + "/{id}/replies", req -> addReply(req, kind));
            r.add("GET", base + "/{id}/replys", req -> replies(req, kind));
            r.add("PUT", base + "/replies/{id}", req -> editReply(req, kind));
            r.add("DELETE", base + "/replys/{id}", req -> deleteReply(req, kind));
            r.add("POST", base + "/replies/{id}/comments", req -> addComment(req, kind));
            r.add("PUT", base + "/replies/comments/{id}", req -> editComment(req, kind));
            r.add("DELETE", base + "/replies/comments/{id}", req -> deleteComment(req, kind));
        }
        r.add("GET", "/groups/{id}/categories", req -> table(req, categories, "categories"));
        r.add("GET", "/groups/{id}/boards", req -> table(req, boards, "boards"));
    }

    /** Test side: a notice category of a group. */
    public JsonObject addCategory(String groupId, String name) {
        return addRow(categories, groupId, name);
    }

    /** Test side: a timeline board of a group, open to all its users. */
    public JsonObject addBoard(String groupId, String name) {
        JsonObject b = addRow(boards, groupId, name);
        b.addProperty("opened", true);
        b.addProperty("type", "normal");
        return b;
    }

    /** Test side: the replies of a post (each with its comments), as the server keeps them. */
    public List<JsonObject> repliesOf(Store.Post p) {
        return p.replies;
    }

    private JsonObject addRow(Map<String, List<JsonObject>> table, String groupId, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", Json.newId());
        o.addProperty("group_id", groupId);
        o.addProperty("name", name);
        o.addProperty("lower_name", name.toLowerCase());
        synchronized (store) {
            o.addProperty("order", table.computeIfAbsent(groupId, k -> new ArrayList<>()).size());
            o.addProperty("deleted", false);
            o.addProperty("reg_dt", Json.now());
            o.addProperty("update_dt", Json.now());
            table.get(groupId).add(o);
        }
        return o;
    }

    /** The post, if the caller is a user of its group. */
    private Store.Post post(Req req, String kind) {
        synchronized (store) {
            Store.Post p = store.posts.get(req.var(0));
            if (p == null || p.deleted || !p.kind.equals(kind))
                throw new ApiError(ApiError.NOT_FOUND, "Not found " + kind + ": " + req.var(0));
            if (store.groupUser(p.group_id, req.accountId) == null)
                throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
            return p;
        }
    }

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray())
            o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private Object good(Req req, String kind, boolean add) {
        Store.Post p = post(req, kind);
        synchronized (store) {
            JsonArray goods = array(p.body, "good");
            int index = -1;
            for (int i = 0; i < goods.size(); i++)
                if (req.accountId.equals(Json.str(goods.get(i).getAsJsonObject(), "id")))
                    index = i;
            if (add && index < 0) {
                JsonObject g = new JsonObject();
                g.addProperty("id", req.accountId);
                g.addProperty("emoticon", "");
                goods.add(g);
                index = goods.size() - 1;
            } else if (!add && index >= 0) {
                goods.remove(index);
            }
            p.body.addProperty("num_good", goods.size());
            p.update_dt = Json.now();
            if (!add)
                return null;
            JsonObject d = new JsonObject();
            d.addProperty("addedIndex", index);
            return d;
        }
    }

    private Object important(Req req, String kind) {
        Store.Post p = post(req, kind);
        synchronized (store) {
            if (Json.bool(req.body, "important"))
                p.body.addProperty("important_dt", Json.now());
            else
                p.body.remove("important_dt");
            p.update_dt = Json.now();
        }
        return null;
    }

    private Object open(Req req, String kind) {
        Store.Post p = post(req, kind);
        synchronized (store) {
            p.body.addProperty("opened", Json.bool(req.body, "opened"));
            p.update_dt = Json.now();
        }
        return null;
    }

    private Object addFile(Req req, String kind) {
        Store.Post p = post(req, kind);
        JsonObject file = server.files.fileFromRequest(req);
        if (file == null)
            throw new ApiError(ApiError.INVALID_PARAM, "No file");
        synchronized (store) {
            if (!req.accountId.equals(p.creator_id))
                throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
            array(p.body, "files").add(file);
            p.update_dt = Json.now();
        }
        return file;
    }

    private Object deleteFiles(Req req, String kind) {
        Store.Post p = post(req, kind);
        List<String> ids = Json.strings(req.body, "file_ids");
        synchronized (store) {
            if (!req.accountId.equals(p.creator_id))
                throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
            JsonArray files = array(p.body, "files");
            for (int i = files.size() - 1; i >= 0; i--)
                if (ids.contains(Json.str(files.get(i).getAsJsonObject(), "_id")))
                    files.remove(i);
            p.update_dt = Json.now();
        }
        return null;
    }

    private JsonObject newEntry(Req req, String groupId, String partyId) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", Json.newId());
        o.addProperty("text", Json.str(req.body, "text", ""));
        o.addProperty("emoticon", Json.str(req.body, "emoticon", ""));
        o.addProperty("group_id", groupId);
        if (partyId != null)
            o.addProperty("party_id", partyId);
        o.addProperty("creator_id", req.accountId);
        Store.Account a = store.accounts.get(req.accountId);
        if (a != null)
            o.addProperty("creator_name", a.name);
        o.addProperty("deleted", false);
        o.addProperty("reg_dt", Json.now());
        o.addProperty("update_dt", Json.now());
        JsonArray files = new JsonArray();
        JsonObject file = server.files.fileFromRequest(req);
        if (file != null)
            files.add(file);
        o.add("files", files);
        if (req.body.has("maps"))
            o.add("maps", req.body.get("maps"));
        return o;
    }

    private Object addReply(Req req, String kind) {
        Store.Post p = post(req, kind);
        synchronized (store) {
            JsonObject reply = newEntry(req, p.group_id, p.party_id);
            reply.addProperty(kind + "_id", p._id);
            reply.add("comments", new JsonArray());
            p.replies.add(reply);
            p.body.addProperty("num_reply", live(p.replies));
            p.update_dt = Json.now();
            return reply;
        }
    }

    private static int live(List<JsonObject> replies) {
        int n = 0;
        for (JsonObject r : replies)
            if (!Json.bool(r, "deleted"))
                n++;
        return n;
    }

    private Object replies(Req req, String kind) {
        Store.Post p = post(req, kind);
        String syncDt = req.q(kind + "_reply_sync_dt");
        if (syncDt.isEmpty())
            syncDt = req.q("notice_reply_sync_dt");
        JsonObject d = new JsonObject();
        JsonArray rows = new JsonArray();
        String now = Json.now();
        synchronized (store) {
            for (JsonObject r : p.replies)
                if (Json.after(Json.str(r, "update_dt"), syncDt))
                    rows.add(r.deepCopy());
        }
        d.add(kind + "_replys", rows);
        d.addProperty("sync_dt", now);
        return d;
    }

    /** The reply with that id among the posts of a kind, with the post it belongs to. */
    private Object[] findReply(String kind, String replyId) {
        for (Store.Post p : store.posts.values()) {
            if (!p.kind.equals(kind))
                continue;
            for (JsonObject r : p.replies)
                if (replyId.equals(Json.str(r, "_id")) && !Json.bool(r, "deleted"))
                    return new Object[]{p, r};
        }
        throw new ApiError(ApiError.NOT_FOUND, "Not found reply: " + replyId);
    }

    /** The comment with that id, with its reply and post. */
    private Object[] findComment(String kind, String commentId) {
        for (Store.Post p : store.posts.values()) {
            if (!p.kind.equals(kind))
                continue;
            for (JsonObject r : p.replies)
                for (JsonElement c : array(r, "comments"))
                    if (commentId.equals(Json.str(c.getAsJsonObject(), "_id")) && !Json.bool(c.getAsJsonObject(), "deleted"))
                        return new Object[]{p, r, c.getAsJsonObject()};
        }
        throw new ApiError(ApiError.NOT_FOUND, "Not found comment: " + commentId);
    }

    private static void mustOwn(Req req, JsonObject entry) {
        if (!req.accountId.equals(Json.str(entry, "creator_id")))
            throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
    }

    private static void edit(Req req, JsonObject entry) {
        entry.addProperty("text", Json.str(req.body, "text", ""));
        entry.addProperty("emoticon", Json.str(req.body, "emoticon", ""));
        entry.addProperty("update_dt", Json.now());
    }

    private Object editReply(Req req, String kind) {
        synchronized (store) {
            Object[] found = findReply(kind, req.var(0));
            JsonObject reply = (JsonObject) found[1];
            mustOwn(req, reply);
            edit(req, reply);
            ((Store.Post) found[0]).update_dt = Json.now();
            return reply;
        }
    }

    private Object deleteReply(Req req, String kind) {
        synchronized (store) {
            Object[] found = findReply(kind, req.var(0));
            Store.Post p = (Store.Post) found[0];
            JsonObject reply = (JsonObject) found[1];
            if (!req.accountId.equals(Json.str(reply, "creator_id")) && !req.accountId.equals(p.creator_id))
                throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
            reply.addProperty("deleted", true);
            reply.addProperty("update_dt", Json.now());
            p.body.addProperty("num_reply", live(p.replies));
            p.update_dt = Json.now();
        }
        return null;
    }

    private Object addComment(Req req, String kind) {
        synchronized (store) {
            Object[] found = findReply(kind, req.var(0));
            Store.Post p = (Store.Post) found[0];
            JsonObject reply = (JsonObject) found[1];
            if (store.groupUser(p.group_id, req.accountId) == null)
                throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
            JsonObject comment = newEntry(req, p.group_id, p.party_id);
            comment.addProperty("reply_id", Json.str(reply, "_id"));
            array(reply, "comments").add(comment);
            reply.addProperty("update_dt", Json.now());
            p.update_dt = Json.now();
            // The app reads the reply with its comments back.
            return reply;
        }
    }

    private Object editComment(Req req, String kind) {
        synchronized (store) {
            Object[] found = findComment(kind, req.var(0));
            JsonObject reply = (JsonObject) found[1];
            JsonObject comment = (JsonObject) found[2];
            mustOwn(req, comment);
            edit(req, comment);
            reply.addProperty("update_dt", Json.now());
            ((Store.Post) found[0]).update_dt = Json.now();
            return reply;
        }
    }

    private Object deleteComment(Req req, String kind) {
        synchronized (store) {
            Object[] found = findComment(kind, req.var(0));
            JsonObject comment = (JsonObject) found[2];
            mustOwn(req, comment);
            comment.addProperty("deleted", true);
            comment.addProperty("update_dt", Json.now());
            ((JsonObject) found[1]).addProperty("update_dt", Json.now());
            ((Store.Post) found[0]).update_dt = Json.now();
        }
        return null;
    }

    private Object table(Req req, Map<String, List<JsonObject>> table, String key) {
        String groupId = req.var(0);
        String syncDt = req.q(key.equals("boards") ? "board_sync_dt" : "category_sync_dt");
        JsonObject d = new JsonObject();
        JsonArray rows = new JsonArray();
        String now = Json.now();
        synchronized (store) {
            if (store.groupUser(groupId, req.accountId) == null)
                throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
            for (JsonObject o : table.getOrDefault(groupId, new ArrayList<>()))
                if (Json.after(Json.str(o, "update_dt"), syncDt))
                    rows.add(o.deepCopy());
        }
        d.add(key, rows);
        d.addProperty("sync_dt", now);
        return d;
    }
}
