/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * Groups area: the caller's groups and invitations, a group and its users, making a group,
 * inviting (with the "icg" push), answering an invitation, leaving a group.
 */
package net.brabevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GroupHandler extends Handler {
    public GroupHandler(StubServer server) {
        super(server);
    }

    @Override
    public void register(Router r) {
        r.add("GET", "/groups", req -> groupsOf(req.accountId, req.q("group_sync_dt")));  // start S3, S4
        r.add("POST", "/groups/{id}/users/info/multi", this::usersInfoMulti);              // start S5
        r.add("GET", "/groups/{id}", this::getGroup);
        r.add("GET", "/groups/{id}/users", this::users);
        r.add("POST", "/groups", this::create);
        r.add("DELETE", "/groups/{id}/users/me", this::leave);
        r.add("GET", "/groups/users/{id}", this::getGroupUser);
        r.add("GET", "/invitations", this::invitations);
        r.add("PUT", "/invitations/{id}/answer", this::answer);
        r.add("PUT", "/invitations/answer", this::answerAll);
    }

    /** Test side: a group owned by ownerId (who becomes its admin user). */
    public Store.Group createGroup(String ownerId, String name) {
        synchronized (store) {
            Store.Group g = new Store.Group();
            g._id = Json.newId();
            g.name = name;
            g.lower_name = name.toLowerCase();
            g.type = "nor";
            g.creator_id = g.owner_id = ownerId;
            g.group_code = newGroupCode();
            g.reg_dt = g.update_dt = Json.now();
            store.groups.put(g._id, g);
            Store.GroupUser owner = addMember(g._id, ownerId);
            owner.admin = true;
            owner.agree = "yes";
            return g;
        }
    }

    /** A new group's code: 12 letters and digits (the code screen's three boxes of four), unused. */
    private String newGroupCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        Random random = new Random();
        String code;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 12; i++)
                sb.append(chars.charAt(random.nextInt(chars.length())));
            code = sb.toString();
        } while (store.groupByCode(code) != null);
        return code;
    }

    /** Test side: makes an account a user of a group. */
    public Store.GroupUser addMember(String groupId, String accountId) {
        synchronized (store) {
            Store.Group g = store.group(groupId);
            Store.GroupUser gu = store.groupUser(groupId, accountId);
            if (gu != null)
                return gu;
            Store.Account a = store.account(accountId);
            gu = new Store.GroupUser();
            gu._id = Json.newId();
            gu.account_id = accountId;
            gu.group_id = g._id;
            gu.name = a.name;
            gu.email = a.email;
            gu.mobi_phone = a.mobi_phone;
            gu.mobi_e164 = a.mobi_e164;
            gu.photo = a.photo;
            gu.reg_dt = gu.update_dt = Json.now();
            store.groupUsers.put(gu._id, gu);
            g.update_dt = Json.now();
            return gu;
        }
    }

    /** Test side (and the app's invite screens): an invitation, pushed as "icg" to the target's devices. */
    public Store.Invitation invite(String groupId, String inviterId, String targetAccountId) {
        Store.Invitation inv = new Store.Invitation();
        String text;
        synchronized (store) {
            Store.Group g = store.group(groupId);
            Store.Account inviter = store.account(inviterId);
            Store.Account target = store.account(targetAccountId);
            inv._id = Json.newId();
            inv.group_id = g._id;
            inv.group_name = g.name;
            inv.type = "icg";
            inv.caller = new JsonObject();
            inv.caller.addProperty("account_id", inviter._id);
            inv.caller.addProperty("name", inviter.name);
            inv.target = new JsonObject();
            inv.target.addProperty("account_id", target._id);
            inv.target.addProperty("mobi_e164", target.mobi_e164);
            inv.targetAccountId = target._id;
            inv.reg_dt = Json.now();
            store.invitations.put(inv._id, inv);
            text = inviter.name + "님이 " + g.name + " 그룹에 초대했습니다.";
        }
        server.push.toAccount(targetAccountId, PushBox.data("type", "icg", "group_id", groupId,
                "inviter_id", inviterId, "accid", inviterId, "ref_id", inv._id, "msg", text));
        return inv;
    }

    private JsonObject groupJson(Store.Group g, String accountId) {
        JsonObject o = Json.tree(g).getAsJsonObject();
        Store.GroupUser gu = store.groupUser(g._id, accountId);
        if (gu != null) {
            o.addProperty("group_user_id", gu._id);
            o.addProperty("admin", gu.admin);
            o.addProperty("agree", gu.agree);
            JsonObject guo = server.orgs.userJson(gu);
            guo.add("oicall", server.calls.oicallOf(gu._id));
            o.add("group_user", guo);
        }
        o.add("oicall", server.calls.groupOicallOf(g._id));
        o.add("request_join", server.orgs.requestJoinOf(g));
        return o;
    }

    /** The caller's groups (changed since syncDt) and open invitations. */
    public JsonObject groupsOf(String accountId, String syncDt) {
        JsonObject d = new JsonObject();
        JsonArray groups = new JsonArray();
        JsonArray invitations = new JsonArray();
        synchronized (store) {
            for (Store.Group g : store.groups.values())
                if (store.groupUser(g._id, accountId) != null && Json.after(g.update_dt, syncDt))
                    groups.add(groupJson(g, accountId));
            for (Store.Invitation inv : store.invitations.values())
                if (accountId.equals(inv.targetAccountId))
                    invitations.add(Json.tree(inv));
        }
        d.add("groups", groups);
        d.add("invitations", invitations);
        d.add("group_invitation_logs", new JsonArray());
        d.add("request_join_groups", new JsonArray());
        d.addProperty("sync_dt", Json.now());
        return d;
    }

    private Store.Group memberGroup(String groupId, String accountId) {
        Store.Group g = store.group(groupId);
        if (store.groupUser(groupId, accountId) == null)
            throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
        return g;
    }

    /** S5: the group users of the account ids asked. */
    private Object usersInfoMulti(Req req) {
        JsonArray out = new JsonArray();
        synchronized (store) {
            memberGroup(req.var(0), req.accountId);
            for (String id : Json.strings(req.body, "account_ids")) {
                Store.GroupUser gu = store.groupUser(req.var(0), id);
                if (gu != null)
                    out.add(server.orgs.userJson(gu));
            }
        }
        JsonObject d = new JsonObject();
        d.add("group_users", out);
        d.addProperty("count", out.size());
        d.addProperty("total_count", out.size());
        d.addProperty("reset_sync", false);
        d.addProperty("sync_dt", Json.now());
        return d;
    }

    private Object getGroup(Req req) {
        JsonObject d = new JsonObject();
        synchronized (store) {
            Store.Group g = memberGroup(req.var(0), req.accountId);
            d.add("group", groupJson(g, req.accountId));
            d.add("group_user", d.getAsJsonObject("group").get("group_user"));
            int users = 0;
            for (Store.GroupUser gu : store.groupUsers.values())
                if (gu.group_id.equals(g._id))
                    users++;
            JsonObject usage = new JsonObject();
            usage.addProperty("group_user_count", users);
            d.add("usage", usage);
            d.add("group_data", new JsonObject());
        }
        return d;
    }

    /** Users of a group changed since group_user_sync_dt, paged by offset/limit. */
    private Object users(Req req) {
        String syncDt = req.q("group_user_sync_dt");
        List<Store.GroupUser> all = new ArrayList<>();
        synchronized (store) {
            memberGroup(req.var(0), req.accountId);
            for (Store.GroupUser gu : store.groupUsers.values())
                if (gu.group_id.equals(req.var(0)) && Json.after(gu.update_dt, syncDt))
                    all.add(gu);
        }
        int offset = parse(req.q("offset"), 0);
        int limit = parse(req.q("limit"), 0);
        if (limit <= 0)
            limit = Integer.MAX_VALUE;
        JsonArray page = new JsonArray();
        for (Store.GroupUser gu : all.subList(Math.min(offset, all.size()), (int) Math.min((long) offset + limit, all.size())))
            page.add(server.orgs.userJson(gu));
        JsonObject d = new JsonObject();
        d.add("group_users", page);
        d.add("groups_users", page);
        d.add("invitations", new JsonArray());
        d.addProperty("count", page.size());
        d.addProperty("total_count", all.size());
        d.addProperty("reset_sync", false);
        d.addProperty("sync_dt", Json.now());
        return d;
    }

    private static int parse(String s, int def) {
        try {
            return s.isEmpty() ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A new group (multipart "data" {name, desc, pattern_name} + photo). */
    private Object create(Req req) {
        if (req.s("name").isEmpty())
            throw new ApiError(ApiError.INVALID_PARAM, "name is required");
        JsonObject photo = server.files.photoFromRequest(req);
        JsonObject d = new JsonObject();
        synchronized (store) {
            Store.Group g = createGroup(req.accountId, req.s("name"));
            g.desc = req.s("desc");
            g.photo = photo;
            d.add("group", groupJson(g, req.accountId));
            d.add("group_user", server.orgs.userJson(store.groupUser(g._id, req.accountId)));
            d.add("group_data", new JsonObject());
            d.add("usage", new JsonObject());
        }
        return d;
    }

    private Object leave(Req req) {
        synchronized (store) {
            Store.GroupUser gu = store.groupUser(req.var(0), req.accountId);
            if (gu == null)
                throw new ApiError(ApiError.NOT_FOUND, "Not a user of the group");
            if (req.accountId.equals(store.group(req.var(0)).owner_id))
                throw new ApiError(-2001, "The owner can't leave the group");
            store.groupUsers.remove(gu._id);
            store.group(req.var(0)).update_dt = Json.now();
        }
        return null;
    }

    private Object getGroupUser(Req req) {
        synchronized (store) {
            Store.GroupUser gu = store.groupUsers.get(req.var(0));
            if (gu == null)
                throw new ApiError(ApiError.NOT_FOUND, "Not found group user");
            memberGroup(gu.group_id, req.accountId);
            JsonObject guo = server.orgs.userJson(gu);
            guo.add("oicall", server.calls.oicallOf(gu._id));
            return guo;
        }
    }

    private Object invitations(Req req) {
        JsonObject all = groupsOf(req.accountId, "");
        JsonObject d = new JsonObject();
        d.add("invitations", all.get("invitations"));
        d.addProperty("sync_dt", Json.now());
        return d;
    }

    /** Answer to an invitation {answer}: accepting makes the caller a user of the group. */
    private Object answer(Req req) {
        return answer(req.var(0), req.accountId, req.s("answer"));
    }

    private JsonObject answer(String id, String accountId, String answer) {
        JsonObject d = new JsonObject();
        synchronized (store) {
            Store.Invitation inv = store.invitations.get(id);
            if (inv == null || !accountId.equals(inv.targetAccountId))
                throw new ApiError(ApiError.NOT_FOUND, "Not found invitation");
            store.invitations.remove(inv._id);
            String a = answer.toLowerCase();
            if (a.equals("accept") || a.equals("yes") || a.equals("y") || a.equals("true") || a.equals("1"))
                d.add("group_user", server.orgs.userJson(addMember(inv.group_id, accountId)));
        }
        return d;
    }

    /** Answers to several (party) invitations {invitations:[{_id, party_id, answer}]}, each as above. */
    private Object answerAll(Req req) {
        JsonArray done = new JsonArray();
        if (req.body.has("invitations"))
            for (JsonElement e : req.body.getAsJsonArray("invitations"))
                done.add(answer(Json.str(e.getAsJsonObject(), "_id"), req.accountId, Json.str(e.getAsJsonObject(), "answer")));
        JsonObject d = new JsonObject();
        d.add("invitations", done);
        return d;
    }
}
