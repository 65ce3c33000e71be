/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * Chat area: rooms (list, find, create, properties, members, leave, rename, settings) and their
 * messages (sync, send — idempotent on req_no —, files, collages, withdraw, read state, read-all).
 * Each change is pushed on the chat socket ("on chat msg", "on join", "on leave", "on update") to
 * the room's members, and as an FCM data push ("cm", "cdru") to members with no socket open.
 */
package net.brabevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatHandler extends Handler {
    /** "room|sender|req_no" → chat id: a repeated send (Volley retries once) answers the first chat. */
    private final Map<String, String> sentReqNos = new LinkedHashMap<>();
    /** Collage uploads waiting for their commit: chat_id → file objects. */
    private final Map<String, List<JsonObject>> pendingCollages = new LinkedHashMap<>();

    public ChatHandler(StubServer server) {
        super(server);
    }

    @Override
    public void register(Router r) {
        r.add("GET", "/chatrooms/recent", this::recent);                          // start S4
        r.add("GET", "/chatrooms/find", this::find);                              // start S5
        r.add("POST", "/chatrooms", this::create);                                // start S6 (first message)
        r.add("GET", "/chatrooms/{id}/prop", this::prop);                         // start S5
        r.add("GET", "/chatrooms/{id}/chat", this::chats);                        // start S5
        r.add("POST", "/chatrooms/{id}/chat", this::send);                        // start S6
        r.add("PUT", "/chatrooms/{id}/readall", this::readAll);                   // start S5
        r.add("POST", "/chatrooms/{id}/chat-file", this::sendFile);
        r.add("POST", "/chatrooms/{id}/chat-file/multi/add", this::collageAdd);
        r.add("POST", "/chatrooms/{id}/chat-file/multi/commit", this::collageCommit);
        r.add("GET", "/chatrooms/chat/{id}", this::getChat);
        r.add("DELETE", "/chatrooms/chat/{id}", this::withdraw);
        r.add("GET", "/chatrooms/chat/{id}/read-state", this::readState);
        r.add("DELETE", "/chatrooms/{id}", req -> leave(req.var(0), req.accountId));
        r.add("DELETE", "/chatrooms", this::leaveMany);
        r.add("PUT", "/chatrooms/{id}", this::rename);
        r.add("GET", "/chatrooms/{id}/members", this::members);
        r.add("POST", "/chatrooms/{id}/members", this::addMembers);
        r.add("PUT", "/chatrooms/{id}/settings/push-alert", this::pushAlert);
        r.add("PUT", "/chatrooms/{id}/notitalk", this::notitalk);
    }

    // ----- rooms -----

    static String groupKey(String groupId) {
        return groupId == null || groupId.isEmpty() ? Store.MAIN_GROUP_ID : groupId;
    }

    int unread(Store.Chatroom room, String accountId) {
        int n = 0;
        for (Store.Chat c : room.chats)
            if (!c.deleted && c.un_read_members.contains(accountId))
                n++;
        return n;
    }

    /** A room as one member sees it: with last_chat, its own unread count and settings. */
    JsonObject roomJson(Store.Chatroom room, String viewer) {
        JsonObject o = Json.tree(room).getAsJsonObject();
        Store.Chat last = null;
        for (int i = room.chats.size() - 1; i >= 0 && last == null; i--)
            if (!room.chats.get(i).deleted)
                last = room.chats.get(i);
        if (last != null) {
            JsonObject lc = new JsonObject();
            lc.addProperty("id", last._id);
            lc.add("msg", last.msg);
            lc.addProperty("reg_dt", last.reg_dt);
            o.add("last_chat", lc);
        }
        o.addProperty("unread", unread(room, viewer));
        o.addProperty("push_alert", room.pushAlert.getOrDefault(viewer, "on"));
        o.addProperty("do_not_push_notitalk", room.doNotPushNotitalk.contains(viewer));
        JsonArray blockedBy = new JsonArray();
        for (String m : room.members)
            if (!m.equals(viewer) && store.blocked(m, viewer))
                blockedBy.add(m);
        o.add("who_blocked_members", blockedBy);
        o.add("polls", server.polls.roomPolls(room._id, viewer));
        return o;
    }

    /** The rooms of an account in a group (null: every group) changed since syncDt. */
    public JsonArray recentRooms(String accountId, String groupId, String syncDt) {
        JsonArray out = new JsonArray();
        synchronized (store) {
            for (Store.Chatroom room : store.rooms.values())
                if (room.members.contains(accountId) && (groupId == null || groupKey(groupId).equals(room.group_id))
                        && Json.after(room.update_dt, syncDt))
                    out.add(roomJson(room, accountId));
        }
        return out;
    }

    private Object recent(Req req) {
        JsonObject d = new JsonObject();
        String now = Json.now();
        d.add("chat_rooms", recentRooms(req.accountId, req.q("group_id"), req.q("sync_dt")));
        d.addProperty("sync_dt", now);
        return d;
    }

    private Set<String> memberSet(List<String> ids, String me) {
        Set<String> s = new LinkedHashSet<>();
        for (String id : ids)
            if (!id.isEmpty())
                s.add(id);
        s.add(me);
        return s;
    }

    private Store.Chatroom findRoom(String groupId, String type, boolean party, Set<String> members) {
        for (Store.Chatroom room : store.rooms.values())
            if (room.group_id.equals(groupKey(groupId)) && (type.isEmpty() || type.equals(room.type))
                    && room.party == party && new HashSet<>(room.members).equals(members))
                return room;
        return null;
    }

    /** S5: the room with exactly these members (and type, group), as a list; empty if none. */
    private Object find(Req req) {
        JsonArray out = new JsonArray();
        synchronized (store) {
            Set<String> members = memberSet(Arrays.asList(req.q("members").split(",")), req.accountId);
            Store.Chatroom room = findRoom(req.q("group_id"), req.q("type"), "true".equals(req.q("party")), members);
            if (room != null)
                out.add(roomJson(room, req.accountId));
        }
        return out;
    }

    /** S6: a new room {group_id?, name?, type, members}; a 1:1 room that exists already is answered as it is. */
    private Object create(Req req) {
        synchronized (store) {
            Set<String> members = memberSet(Json.strings(req.body, "members"), req.accountId);
            for (String m : members)
                store.account(m);
            String type = req.s("type").isEmpty() ? "nor" : req.s("type");
            boolean party = Json.bool(req.body, "party") || members.size() > 2;
            if (members.size() <= 2) {
                Store.Chatroom existing = findRoom(req.s("group_id"), type, party, members);
                if (existing != null)
                    return roomJson(existing, req.accountId);
                for (String m : members)
                    if (!m.equals(req.accountId) && store.blocked(m, req.accountId))
                        throw new ApiError(ApiError.BLOCKED_FRIEND, "Can't talk to blocked friend");
            }
            Store.Chatroom room = new Store.Chatroom();
            room._id = Json.newId();
            room.creator_id = req.accountId;
            room.group_id = groupKey(req.s("group_id"));
            room.name = req.s("name");
            room.type = type;
            room.party = party;
            room.members.addAll(members);
            if (members.size() == 2)
                room.one2one_members = new ArrayList<>(members);
            room.reg_dt = room.update_dt = Json.now();
            store.rooms.put(room._id, room);
            return roomJson(room, req.accountId);
        }
    }

    /** S5: the room's properties named in ?names= (all when none are named). */
    private Object prop(Req req) {
        synchronized (store) {
            Store.Chatroom room = store.memberRoom(req.var(0), req.accountId);
            JsonObject all = roomJson(room, req.accountId);
            List<String> names = new ArrayList<>();
            for (String n : req.q("names").split(","))
                if (!n.trim().isEmpty())
                    names.add(n.trim());
            if (names.isEmpty())
                return all;
            JsonObject o = new JsonObject();
            o.addProperty("_id", room._id);
            for (String n : names)
                if (all.has(n))
                    o.add(n, all.get(n));
            return o;
        }
    }

    // ----- messages -----

    JsonObject chatJson(Store.Chat c) {
        c.un_read = c.un_read_members.size();
        return Json.tree(c).getAsJsonObject();
    }

    /** S5: messages after last_id (all when empty), changes and withdrawals since sync_dt. */
    private Object chats(Req req) {
        String lastId = req.q("last_id");
        String syncDt = req.q("sync_dt");
        JsonObject d = new JsonObject();
        synchronized (store) {
            Store.Chatroom room = store.memberRoom(req.var(0), req.accountId);
            int from = 0;
            if (!lastId.isEmpty()) {
                for (int i = 0; i < room.chats.size(); i++)
                    if (room.chats.get(i)._id.equals(lastId))
                        from = i + 1;
            }
            JsonArray add = new JsonArray();
            Set<String> added = new HashSet<>();
            for (int i = from; i < room.chats.size(); i++) {
                Store.Chat c = room.chats.get(i);
                if (!c.deleted) {
                    add.add(chatJson(c));
                    added.add(c._id);
                }
            }
            JsonArray update = new JsonArray();
            if (!syncDt.isEmpty()) {
                for (Store.Chat c : room.chats) {
                    if (c.deleted || added.contains(c._id) || !Json.after(c.update_dt, syncDt))
                        continue;
                    JsonObject u = new JsonObject();
                    u.addProperty("id", c._id);
                    u.addProperty("un_read", c.un_read_members.size());
                    u.add("msg", c.msg);
                    u.addProperty("file_deleted", c.fileDeleted);
                    update.add(u);
                }
            }
            JsonArray delete = new JsonArray();
            for (Map.Entry<String, String> e : room.deleted.entrySet())
                if (Json.after(e.getValue(), syncDt))
                    delete.add(e.getKey());
            d.add("add", add);
            d.add("update", update);
            d.add("delete", delete);
            d.addProperty("sync_dt", Json.now());
        }
        return d;
    }

    /** The message body from a send: msg as an object, or text in msg / txt, plus emoticon, bomb, map. */
    private JsonObject messageOf(JsonObject body) {
        JsonObject msg = new JsonObject();
        JsonElement m = body.get("msg");
        if (m != null && m.isJsonObject()) {
            msg = m.getAsJsonObject().deepCopy();
        } else {
            String txt = m != null && m.isJsonPrimitive() ? m.getAsString() : Json.str(body, "txt");
            msg.addProperty("txt", txt);
        }
        if (!Json.str(body, "emoticon").isEmpty())
            msg.addProperty("emoticon", Json.str(body, "emoticon"));
        if (body.has("bomb"))
            msg.addProperty("bomb", Json.bool(body, "bomb"));
        JsonObject map = Json.obj(body, "map");
        if (map != null) {
            map = map.deepCopy();
            if (!map.has("_id"))
                map.addProperty("_id", Json.newId());
            map.addProperty("reg_dt", Json.now());
            msg.add("map", map);
        }
        return msg;
    }

    /** Stores a chat from sender in room and pushes it (socket, FCM). Caller holds the store lock. */
    public Store.Chat post(Store.Chatroom room, String senderId, long reqNo, JsonObject msg) {
        for (String m : room.members)
            if (!m.equals(senderId) && room.members.size() == 2 && store.blocked(m, senderId))
                throw new ApiError(ApiError.BLOCKED_FRIEND, "Can't talk to blocked friend");
        Store.Account sender = store.accounts.get(senderId);
        Store.Chat c = new Store.Chat();
        c._id = Json.newId();
        c.req_no = reqNo;
        c.room_id = room._id;
        c.group_id = room.group_id;
        c.creator_id = senderId;
        c.name = sender == null ? "" : sender.name;
        c.type = null; // a bulletin kind (parking, emergency, …) only in NotiTalk rooms, none in chats
        c.msg = msg;
        for (String m : room.members)
            if (!m.equals(senderId))
                c.un_read_members.add(m);
        c.un_read = c.un_read_members.size();
        c.reg_dt = c.update_dt = Json.now();
        room.chats.add(c);
        store.chats.put(c._id, c);
        room.update_dt = c.reg_dt;
        if (reqNo != 0)
            sentReqNos.put(room._id + "|" + senderId + "|" + reqNo, c._id);

        JsonObject push = chatJson(c);
        push.addProperty("chat_id", c._id);
        push.addProperty("first_name", c.name);
        push.addProperty("last_name", "");
        server.chat.push(room.members, "on chat msg", push);
        // A noti-talk room (a bulletin kind) of a group: "apt" tells the app to open its noti-talk screen.
        String apt = room.category != null && !room.category.isEmpty() && store.groups.containsKey(room.creator_id) ? "true" : null;
        for (String m : room.members) {
            if (m.equals(senderId) || server.chat.isOnline(m) || "off".equals(room.pushAlert.get(m)))
                continue;
            server.push.toAccount(m, PushBox.data("type", "cm", "group_id", room.group_id, "room_id", room._id,
                    "chat_id", c._id, "creator_id", senderId, "msg", Json.str(msg, "txt"), "repl", "true",
                    "emoticon", Json.str(msg, "emoticon", null), "bomb", String.valueOf(Json.bool(msg, "bomb")),
                    "chat_type", room.category, "apt", apt));
        }
        return c;
    }

    private JsonObject sentAnswer(Store.Chat c) {
        JsonObject d = new JsonObject();
        d.addProperty("id", c._id);
        d.addProperty("req_no", c.req_no);
        if (c.msg.has("file"))
            d.add("file", c.msg.get("file"));
        if (c.msg.has("files"))
            d.add("files", c.msg.get("files"));
        return d;
    }

    private Store.Chat repeated(Store.Chatroom room, String senderId, long reqNo) {
        if (reqNo == 0)
            return null;
        String id = sentReqNos.get(room._id + "|" + senderId + "|" + reqNo);
        return id == null ? null : store.chats.get(id);
    }

    /** S6: a text, emoticon or map message. */
    private Object send(Req req) {
        long reqNo = Json.num(req.body, "req_no", 0);
        synchronized (store) {
            Store.Chatroom room = store.memberRoom(req.var(0), req.accountId);
            Store.Chat c = repeated(room, req.accountId, reqNo);
            if (c == null)
                c = post(room, req.accountId, reqNo, messageOf(req.body));
            return sentAnswer(c);
        }
    }

    /** A file message (multipart "data" {req_no, bomb, width, ...} + orgfile/thumbfile/largefile). */
    private Object sendFile(Req req) {
        long reqNo = Json.num(req.body, "req_no", 0);
        synchronized (store) {
            Store.Chatroom room = store.memberRoom(req.var(0), req.accountId);
            Store.Chat c = repeated(room, req.accountId, reqNo);
            if (c != null)
                return sentAnswer(c);
        }
        JsonObject file = server.files.fileFromRequest(req);
        if (file == null)
            throw new ApiError(ApiError.INVALID_PARAM, "orgfile is required");
        synchronized (store) {
            Store.Chatroom room = store.memberRoom(req.var(0), req.accountId);
            JsonObject msg = new JsonObject();
            msg.addProperty("txt", "");
            msg.add("file", file);
            if (req.body.has("bomb"))
                msg.addProperty("bomb", Json.bool(req.body, "bomb"));
            return sentAnswer(post(room, req.accountId, reqNo, msg));
        }
    }

    /** One picture of a collage; the chat is made at commit. */
    private Object collageAdd(Req req) {
        synchronized (store) {
            store.memberRoom(req.var(0), req.accountId);
        }
        JsonObject file = server.files.fileFromRequest(req);
        if (file == null)
            throw new ApiError(ApiError.INVALID_PARAM, "orgfile is required");
        String chatId = req.q("chat_id").isEmpty() ? Json.newId() : req.q("chat_id");
        synchronized (pendingCollages) {
            pendingCollages.computeIfAbsent(chatId, k -> new ArrayList<>()).add(file);
        }
        JsonObject d = new JsonObject();
        d.addProperty("file_id", Json.str(file, "_id"));
        d.addProperty("name", Json.str(file, "name"));
        d.addProperty("chat_id", chatId);
        d.addProperty("thumb_url", Json.str(file, "thumb_url"));
        return d;
    }

    /** Commits a collage {chat_id, req_no, files:[ids]} as one chat with msg.files. */
    private Object collageCommit(Req req) {
        long reqNo = Json.num(req.body, "req_no", 0);
        List<JsonObject> uploaded;
        synchronized (pendingCollages) {
            uploaded = pendingCollages.remove(req.s("chat_id"));
        }
        synchronized (store) {
            Store.Chatroom room = store.memberRoom(req.var(0), req.accountId);
            Store.Chat c = repeated(room, req.accountId, reqNo);
            if (c == null) {
                if (uploaded == null)
                    throw new ApiError(ApiError.NOT_FOUND, "Not found collage: " + req.s("chat_id"));
                List<String> order = Json.strings(req.body, "files");
                JsonArray files = new JsonArray();
                for (String id : order)
                    for (JsonObject f : uploaded)
                        if (id.equals(Json.str(f, "_id")))
                            files.add(f);
                if (files.size() == 0)
                    for (JsonObject f : uploaded)
                        files.add(f);
                JsonObject msg = new JsonObject();
                msg.addProperty("txt", "");
                msg.add("files", files);
                c = post(room, req.accountId, reqNo, msg);
            }
            JsonObject d = sentAnswer(c);
            if (!d.has("files"))
                d.add("files", new JsonArray());
            return d;
        }
    }

    private Store.Chat memberChat(String chatId, String accountId) {
        Store.Chat c = store.chats.get(chatId);
        if (c == null || c.deleted)
            throw new ApiError(ApiError.NOT_FOUND, "Not found chat: " + chatId);
        store.memberRoom(c.room_id, accountId);
        return c;
    }

    private Object getChat(Req req) {
        synchronized (store) {
            return chatJson(memberChat(req.var(0), req.accountId));
        }
    }

    /** Withdraws one's own message: it goes to the "delete" list; "on update" and "cdru" tell the others. */
    private Object withdraw(Req req) {
        synchronized (store) {
            Store.Chat c = memberChat(req.var(0), req.accountId);
            if (!c.creator_id.equals(req.accountId))
                throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
            Store.Chatroom room = store.room(c.room_id);
            c.deleted = true;
            c.update_dt = Json.now();
            room.deleted.put(c._id, c.update_dt);
            room.update_dt = c.update_dt;
            pushUpdate(room, null);
            for (String m : room.members)
                if (!m.equals(req.accountId) && !server.chat.isOnline(m))
                    server.push.toAccount(m, PushBox.data("type", "cdru", "group_id", room.group_id,
                            "room_id", room._id, "chat_id", c._id, "creator_id", c.creator_id));
        }
        return null;
    }

    /** Who of the room has read a message. */
    private Object readState(Req req) {
        boolean info = "true".equals(req.q("with_member_info"));
        JsonArray out = new JsonArray();
        synchronized (store) {
            Store.Chat c = memberChat(req.var(0), req.accountId);
            for (String m : store.room(c.room_id).members) {
                JsonObject o = new JsonObject();
                o.addProperty("account_id", m);
                o.addProperty("read", !c.un_read_members.contains(m));
                Store.Account a = store.accounts.get(m);
                if (info && a != null) {
                    o.addProperty("name", a.name);
                    o.addProperty("introduce", a.introduce);
                    if (a.photo != null)
                        o.add("photo", a.photo);
                }
                out.add(o);
            }
        }
        return out;
    }

    /** S5: the caller has read everything in the room; all members, the reader's devices too, get "on update" (un_read changes). */
    private Object readAll(Req req) {
        synchronized (store) {
            Store.Chatroom room = store.memberRoom(req.var(0), req.accountId);
            String now = Json.now();
            boolean changed = false;
            for (Store.Chat c : room.chats) {
                if (c.un_read_members.remove(req.accountId)) {
                    c.un_read = c.un_read_members.size();
                    c.update_dt = now;
                    changed = true;
                }
            }
            if (changed) {
                room.update_dt = now;
                pushUpdate(room, null);
            }
        }
        return null;
    }

    /** "on update" {room_id} to the room's members except one (null: all). */
    void pushUpdate(Store.Chatroom room, String except) {
        List<String> to = new ArrayList<>(room.members);
        to.remove(except);
        JsonObject val = new JsonObject();
        val.addProperty("room_id", room._id);
        server.chat.push(to, "on update", val);
    }

    private Store.Chat systemLine(Store.Chatroom room, String event, String inviterId, List<String> members) {
        Store.Chat c = new Store.Chat();
        c._id = Json.newId();
        c.room_id = room._id;
        c.group_id = room.group_id;
        c.creator_id = Store.SYS_CREATOR_ID;
        c.type = null; // a bulletin kind (parking, emergency, …) only in NotiTalk rooms, none in chats
        JsonObject sys = new JsonObject();
        sys.addProperty("event", event);
        if (inviterId != null)
            sys.addProperty("inviter_id", inviterId);
        sys.add("members", Json.array(members));
        c.msg.add("sys", sys);
        c.reg_dt = c.update_dt = Json.now();
        room.chats.add(c);
        store.chats.put(c._id, c);
        room.update_dt = c.reg_dt;
        return c;
    }

    /** Leaves a room: "on leave" to the members (the leaver too), and a system line. */
    private Object leave(String roomId, String accountId) {
        synchronized (store) {
            Store.Chatroom room = store.memberRoom(roomId, accountId);
            List<String> before = new ArrayList<>(room.members);
            room.members.remove(accountId);
            for (Store.Chat c : room.chats)
                c.un_read_members.remove(accountId);
            Store.Chat line = systemLine(room, "leave", null, List.of(accountId));
            JsonObject val = new JsonObject();
            val.addProperty("room_id", room._id);
            val.addProperty("chat_id", line._id);
            val.addProperty("reg_dt", line.reg_dt);
            val.addProperty("account_id", accountId);
            server.chat.push(before, "on leave", val);
            if (room.members.isEmpty())
                store.rooms.remove(room._id);
        }
        return null;
    }

    private Object leaveMany(Req req) {
        for (String id : Json.strings(req.body, "ids"))
            leave(id, req.accountId);
        return null;
    }

    private Object rename(Req req) {
        synchronized (store) {
            Store.Chatroom room = store.memberRoom(req.var(0), req.accountId);
            room.name = req.s("name");
            room.update_dt = Json.now();
            pushUpdate(room, null);
        }
        return null;
    }

    private Object members(Req req) {
        JsonArray out = new JsonArray();
        synchronized (store) {
            for (String m : store.memberRoom(req.var(0), req.accountId).members) {
                Store.Account a = store.accounts.get(m);
                if (a != null)
                    out.add(server.accounts.accountJson(a));
            }
        }
        return out;
    }

    /** Invites members {members:[ids]}: "on join" to everyone in the room, and a system line. */
    private Object addMembers(Req req) {
        synchronized (store) {
            Store.Chatroom room = store.memberRoom(req.var(0), req.accountId);
            List<String> added = new ArrayList<>();
            for (String m : Json.strings(req.body, "members")) {
                store.account(m);
                if (!room.members.contains(m)) {
                    room.members.add(m);
                    added.add(m);
                }
            }
            if (!added.isEmpty()) {
                room.one2one_members = null;
                Store.Chat line = systemLine(room, "join", req.accountId, added);
                JsonObject val = new JsonObject();
                val.addProperty("room_id", room._id);
                val.addProperty("chat_id", line._id);
                val.addProperty("reg_dt", line.reg_dt);
                val.addProperty("inviter_id", req.accountId);
                val.add("members", Json.array(added));
                server.chat.push(room.members, "on join", val);
            }
        }
        return null;
    }

    private Object pushAlert(Req req) {
        synchronized (store) {
            Store.Chatroom room = store.memberRoom(req.var(0), req.accountId);
            String v = req.s("value");
            room.pushAlert.put(req.accountId, v.equals("false") || v.equals("off") || v.equals("0") ? "off" : v.equals("true") || v.isEmpty() ? "on" : v);
        }
        return null;
    }

    private Object notitalk(Req req) {
        synchronized (store) {
            Store.Chatroom room = store.memberRoom(req.var(0), req.accountId);
            if (Json.bool(req.body, "do_not_push_notitalk"))
                room.doNotPushNotitalk.add(req.accountId);
            else
                room.doNotPushNotitalk.remove(req.accountId);
        }
        return null;
    }
}
