/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * Organisations area: a group's departments, a member's agreement to the group (with or without
 * the profile), rejecting it, editing the profile inside a group, joining a group by its code, and
 * the open groups that take join requests (the banners of the group list) with those requests,
 * and opening a group's home (the group, its users, departments and board posts at once).
 */
package net.brabevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrganizationHandler extends Handler {

    /** A department of a group. */
    public static class Department {
        public String _id;
        public String group_id;
        public String name;
        public String lower_name;
        public String parent_id = "";
        public String root_id = "";
        public int order;
        public boolean deleted;
        public String reg_dt;
        public String update_dt;
    }

    /** Departments by id; agreement of group users (id to yes/no). */
    private final Map<String, Department> departments = new LinkedHashMap<>();
    private final Map<String, String> agrees = new LinkedHashMap<>();
    /** Join-request settings by group id, and the requests: group id to (account id to profile). */
    private final Map<String, JsonObject> requestJoins = new LinkedHashMap<>();
    private final Map<String, Map<String, JsonObject>> joinRequests = new LinkedHashMap<>();

    public OrganizationHandler(StubServer server) {
        super(server);
    }

    @Override
    public void register(Router r) {
        r.add("GET", "/groups/{id}/departments", this::departmentsOf);
        r.add("GET", "/groups/{id}/departments/names", this::departmentNames);
        r.add("GET", "/groups/users/{id}/own-departments", this::ownDepartments);
        r.add("PUT", "/groups/users/{id}/agree", this::agree);
        r.add("PUT", "/groups/users/{id}/profile-n-agree", this::profileAndAgree);
        r.add("PUT", "/groups/users/{id}/reject", this::reject);
        r.add("PUT", "/groups/users/{id}", this::updateProfile);
        r.open("GET", "/groups/code", this::groupByCode);                      // also before sign-in (finding one's e-mail)
        r.add("POST", "/groups/codes/{id}/users", this::joinByCode);
        r.add("GET", "/groups/banner", req -> requestJoinGroups(req, true));
        r.add("GET", "/groups/enabled-request-join", req -> requestJoinGroups(req, false));
        r.add("POST", "/groups/{id}/request-join", this::requestJoin);
        r.add("DELETE", "/groups/{id}/request-join", this::cancelRequestJoin);
        r.add("GET", "/groups/{id}/open", this::open);
        r.add("GET", "/groups/{id}/senders", this::senders);
    }

    /** Test side: the group takes join requests (shown as a banner or not; approved at once or not). */
    public void enableRequestJoin(String groupId, boolean showBanner, boolean autoApproval, String sentence) {
        synchronized (store) {
            store.group(groupId);
            JsonObject rj = new JsonObject();
            rj.addProperty("enable_request", true);
            rj.addProperty("show_banner", showBanner);
            rj.addProperty("auto_approval", autoApproval);
            rj.addProperty("sentence", sentence == null ? "" : sentence);
            requestJoins.put(groupId, rj);
            store.group(groupId).update_dt = Json.now();
        }
    }

    /** Test side: the profile an account sent with its join request, or null. */
    public JsonObject joinRequestOf(String groupId, String accountId) {
        synchronized (store) {
            Map<String, JsonObject> requests = joinRequests.get(groupId);
            return requests == null ? null : requests.get(accountId);
        }
    }

    /** Test side: the group's admin approves the request; the account becomes an agreed member. */
    public Store.GroupUser approveJoinRequest(String groupId, String accountId) {
        synchronized (store) {
            JsonObject profile = joinRequestOf(groupId, accountId);
            if (profile == null)
                throw new ApiError(ApiError.NOT_FOUND, "Not found request");
            joinRequests.get(groupId).remove(accountId);
            Store.GroupUser gu = new GroupHandler(server).addMember(groupId, accountId);
            applyProfile(gu, profile);
            markAgreed(gu);
            return gu;
        }
    }

    /** Test side: a department of a group (parentId "" for a top department). */
    public Department createDepartment(String groupId, String name, String parentId) {
        synchronized (store) {
            store.group(groupId);
            Department d = new Department();
            d._id = Json.newId();
            d.group_id = groupId;
            d.name = name;
            d.lower_name = name.toLowerCase();
            d.parent_id = parentId == null ? "" : parentId;
            d.root_id = d.parent_id.isEmpty() ? d._id : departments.get(d.parent_id).root_id;
            d.order = departments.size();
            d.reg_dt = d.update_dt = Json.now();
            departments.put(d._id, d);
            return d;
        }
    }

    /** Test side: the code members type (or scan) to join the group, in place of the one it was given. */
    public void setGroupCode(String groupId, String code) {
        synchronized (store) {
            store.group(groupId).group_code = code;
        }
    }

    /** Test side: whether the group user agreed ("yes"), rejected ("no") or not yet answered (null). */
    public String agreeOf(String groupUserId) {
        synchronized (store) {
            return agrees.get(groupUserId);
        }
    }

    private Store.Group memberGroup(String groupId, String accountId) {
        Store.Group g = store.group(groupId);
        if (store.groupUser(groupId, accountId) == null)
            throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
        return g;
    }

    /** The caller's own group user, by its id. */
    private Store.GroupUser ownGroupUser(Req req) {
        Store.GroupUser gu = store.groupUsers.get(req.var(0));
        if (gu == null)
            throw new ApiError(ApiError.NOT_FOUND, "Not found group user");
        if (!gu.account_id.equals(req.accountId))
            throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
        return gu;
    }

    private JsonObject departmentJson(Department d) {
        JsonObject o = Json.tree(d).getAsJsonObject();
        int users = 0;
        for (Store.GroupUser gu : store.groupUsers.values())
            if (gu.group_id.equals(d.group_id) && gu.departments.contains(d._id))
                users++;
        o.addProperty("group_user_count", String.valueOf(users));
        JsonArray children = new JsonArray();
        for (Department c : departments.values())
            if (!c.deleted && d._id.equals(c.parent_id)) {
                JsonObject child = new JsonObject();
                child.addProperty("_id", c._id);
                children.add(child);
            }
        o.add("children", children);
        o.addProperty("is_leaf", children.size() == 0);
        return o;
    }

    private List<Department> departmentsOf(String groupId, String syncDt) {
        List<Department> out = new ArrayList<>();
        for (Department d : departments.values())
            if (d.group_id.equals(groupId) && Json.after(d.update_dt, syncDt))
                out.add(d);
        return out;
    }

    /** Departments changed since department_sync_dt, with the group's member count. */
    private Object departmentsOf(Req req) {
        JsonObject data = new JsonObject();
        synchronized (store) {
            memberGroup(req.var(0), req.accountId);
            JsonArray rows = new JsonArray();
            for (Department d : departmentsOf(req.var(0), req.q("department_sync_dt")))
                rows.add(departmentJson(d));
            int users = 0;
            for (Store.GroupUser gu : store.groupUsers.values())
                if (gu.group_id.equals(req.var(0)))
                    users++;
            data.add("departments", rows);
            data.addProperty("group_user_count", users);
        }
        data.addProperty("sync_dt", Json.now());
        return data;
    }

    /** Department names, also for one who is joining the group (its code's department pickers). */
    private Object departmentNames(Req req) {
        JsonObject data = new JsonObject();
        synchronized (store) {
            store.group(req.var(0));
            JsonArray rows = new JsonArray();
            for (Department d : departmentsOf(req.var(0), req.q("department_sync_dt"))) {
                JsonObject o = new JsonObject();
                o.addProperty("_id", d._id);
                o.addProperty("group_id", d.group_id);
                o.addProperty("name", d.name);
                o.addProperty("parent_id", d.parent_id);
                o.addProperty("order", d.order);
                o.addProperty("deleted", d.deleted);
                rows.add(o);
            }
            data.add("rows", rows);
        }
        data.addProperty("sync_dt", Json.now());
        return data;
    }

    /** The departments the group user belongs to. */
    private Object ownDepartments(Req req) {
        JsonArray rows = new JsonArray();
        synchronized (store) {
            Store.GroupUser gu = store.groupUsers.get(req.var(0));
            if (gu == null)
                throw new ApiError(ApiError.NOT_FOUND, "Not found group user");
            memberGroup(gu.group_id, req.accountId);
            for (String id : gu.departments) {
                Department d = departments.get(id);
                if (d != null && !d.deleted)
                    rows.add(departmentJson(d));
            }
        }
        return rows;
    }

    private JsonObject groupUserJson(Store.GroupUser gu) {
        JsonObject o = userJson(gu);
        String agree = agrees.get(gu._id);
        if (agree != null)
            o.addProperty("agree", agree);
        return o;
    }

    /** Also for the group answers: a group user with its policy, by default the chart shown (1) when the group has departments, else none. */
    public JsonObject userJson(Store.GroupUser gu) {
        synchronized (store) {
            JsonObject o = Json.tree(gu).getAsJsonObject();
            if (gu.policy == null && !departmentsOf(gu.group_id, "").isEmpty()) {
                JsonObject policy = new JsonObject();
                policy.addProperty("shown_org", 1);
                o.add("policy", policy);
            }
            return o;
        }
    }

    /** Also test side: the group user has agreed (the caller holds the store's lock). */
    public void markAgreed(Store.GroupUser gu) {
        agrees.put(gu._id, "yes");
        gu.agree = "yes";
        gu.update_dt = Json.now();
        store.group(gu.group_id).update_dt = gu.update_dt;
    }

    private Object agree(Req req) {
        synchronized (store) {
            markAgreed(ownGroupUser(req));
        }
        return null;
    }

    /** Copies the profile fields the body carries onto the group user. */
    private void applyProfile(Store.GroupUser gu, JsonObject body) {
        if (body.has("name")) {
            String name = Json.str(body, "name").trim();
            if (name.isEmpty())
                throw new ApiError(ApiError.INVALID_PARAM, "name is required");
            gu.name = name;
        }
        if (body.has("email"))
            gu.email = Json.str(body, "email");
        if (body.has("mobi_phone") && !Json.str(body, "mobi_phone").isEmpty()) {
            gu.mobi_phone = Json.str(body, "mobi_phone");
            gu.mobi_e164 = Json.e164(gu.mobi_phone);
        }
        if (body.has("introduce"))
            gu.introduce = Json.str(body, "introduce");
        if (body.has("level"))
            gu.level = Json.str(body, "level");
        if (body.has("departments")) {
            List<String> ids = new ArrayList<>();
            for (String id : Json.strings(body, "departments")) {
                Department d = departments.get(id);
                if (d == null || !d.group_id.equals(gu.group_id))
                    throw new ApiError(ApiError.NOT_FOUND, "Not found department");
                ids.add(id);
            }
            gu.departments = ids;
        }
        gu.update_dt = Json.now();
    }

    /** The profile the member gives the group, and the agreement to it. */
    private Object profileAndAgree(Req req) {
        synchronized (store) {
            Store.GroupUser gu = ownGroupUser(req);
            applyProfile(gu, req.body);
            JsonObject photo = server.files.photoFromRequest(req);
            if (photo != null)
                gu.photo = photo;
            markAgreed(gu);
            return groupUserJson(gu);
        }
    }

    /** Rejecting the group leaves it. */
    private Object reject(Req req) {
        synchronized (store) {
            Store.GroupUser gu = ownGroupUser(req);
            agrees.put(gu._id, "no");
            store.groupUsers.remove(gu._id);
            store.group(gu.group_id).update_dt = Json.now();
        }
        return null;
    }

    /** Editing my profile inside a group. */
    private Object updateProfile(Req req) {
        synchronized (store) {
            Store.GroupUser gu = ownGroupUser(req);
            applyProfile(gu, req.body);
            if (Json.bool(req.body, "image_del"))
                gu.photo = null;
            JsonObject photo = server.files.photoFromRequest(req);
            if (photo != null)
                gu.photo = photo;
            store.group(gu.group_id).update_dt = gu.update_dt;
            return groupUserJson(gu);
        }
    }

    /** Also for the group answers: what a joining member gives, a department (required) when the group has any. */
    public JsonObject requestJoinOf(Store.Group g) {
        JsonObject memberInfo = new JsonObject();
        memberInfo.addProperty("department", !departmentsOf(g._id, "").isEmpty());
        JsonObject rj = requestJoins.containsKey(g._id) ? requestJoins.get(g._id).deepCopy() : new JsonObject();
        rj.add("member_info", memberInfo);
        rj.add("essential_info", memberInfo.deepCopy());
        return rj;
    }

    /**
     * The group a code stands for, and the caller's group user there if already a member. Asked
     * also with no one signed in (an empty token): then without a group user.
     */
    private Object groupByCode(Req req) {
        JsonObject data = new JsonObject();
        String caller = req.token == null || req.token.trim().isEmpty() ? null : store.accountForToken(req.token);
        synchronized (store) {
            Store.Group g = store.groupByCode(req.q("group_code"));
            if (g == null)
                throw new ApiError(ApiError.NOT_FOUND, "Not found group code");
            JsonObject row = new JsonObject();
            row.addProperty("_id", g._id);
            row.addProperty("type", g.type);
            row.addProperty("category", g.category);
            row.addProperty("name", g.name);
            row.add("request_join", requestJoinOf(g));
            Store.GroupUser gu = caller == null ? null : store.groupUser(g._id, caller);
            if (gu != null)
                row.add("group_user", groupUserJson(gu));
            data.add("row", row);
        }
        return data;
    }

    /** Joins the group of a code with the name, departments and extra info given; the member has agreed. */
    private Object joinByCode(Req req) {
        synchronized (store) {
            String code = Json.str(req.body, "group_code");
            Store.Group byCode = store.groupByCode(code.isEmpty() ? req.var(0) : code);
            if (byCode == null)
                byCode = store.groupByCode(req.var(0));
            if (byCode == null)
                throw new ApiError(ApiError.NOT_FOUND, "Not found group code");
            String groupId = byCode._id;
            if (store.groupUser(groupId, req.accountId) != null)
                throw new ApiError(ApiError.ALREADY_EXISTS, "Already a user of the group");
            Store.GroupUser gu = new GroupHandler(server).addMember(groupId, req.accountId);
            applyProfile(gu, req.body);
            JsonObject photo = server.files.photoFromRequest(req);
            if (photo != null)
                gu.photo = photo;
            markAgreed(gu);
            return groupUserJson(gu);
        }
    }

    /** Open groups taking join requests that the caller is not in: the banner ones, or all of them. */
    private Object requestJoinGroups(Req req, boolean bannerOnly) {
        JsonObject data = new JsonObject();
        JsonArray groups = new JsonArray();
        int enabled = 0;
        synchronized (store) {
            for (Map.Entry<String, JsonObject> e : requestJoins.entrySet()) {
                Store.Group g = store.groups.get(e.getKey());
                if (g == null || g.deleted || !g.opened || store.groupUser(g._id, req.accountId) != null)
                    continue;
                enabled++;
                if (bannerOnly && !Json.bool(e.getValue(), "show_banner"))
                    continue;
                JsonObject o = Json.tree(g).getAsJsonObject();
                o.add("request_join", e.getValue());
                groups.add(o);
            }
        }
        data.add("groups", groups);
        data.addProperty("enabled_request_join_group_count", enabled);
        return data;
    }

    /** A join request with the profile given; with auto approval the caller joins at once. */
    private Object requestJoin(Req req) {
        synchronized (store) {
            Store.Group g = store.group(req.var(0));
            JsonObject rj = requestJoins.get(g._id);
            if (rj == null || !g.opened)
                throw new ApiError(ApiError.ACCESS_DENIED, "The group takes no join requests");
            if (store.groupUser(g._id, req.accountId) != null)
                throw new ApiError(ApiError.ALREADY_EXISTS, "Already a user of the group");
            if (Json.str(req.body, "name").trim().isEmpty())
                throw new ApiError(ApiError.INVALID_PARAM, "name is required");
            joinRequests.computeIfAbsent(g._id, k -> new LinkedHashMap<>()).put(req.accountId, req.body);
            if (Json.bool(rj, "auto_approval"))
                approveJoinRequest(g._id, req.accountId);
        }
        return null;
    }

    private Object cancelRequestJoin(Req req) {
        synchronized (store) {
            Store.Group g = store.group(req.var(0));
            Map<String, JsonObject> requests = joinRequests.get(g._id);
            if (requests == null || requests.remove(req.accountId) == null)
                throw new ApiError(ApiError.NOT_FOUND, "Not found request");
        }
        return null;
    }

    /** A group's home at once: the group, the caller's user, users changed since group_user_sync_dt, departments and posts. */
    private Object open(Req req) {
        JsonObject data = new JsonObject();
        synchronized (store) {
            Store.Group g = memberGroup(req.var(0), req.accountId);
            Store.GroupUser me = store.groupUser(g._id, req.accountId);
            JsonObject group = Json.tree(g).getAsJsonObject();
            group.addProperty("group_user_id", me._id);
            group.addProperty("admin", me.admin);
            if (agrees.containsKey(me._id))
                group.addProperty("agree", agrees.get(me._id));
            group.add("group_user", groupUserJson(me));
            group.add("request_join", requestJoinOf(g));
            data.add("group", group);
            data.add("group_user", groupUserJson(me));

            JsonArray users = new JsonArray();
            int userCount = 0;
            for (Store.GroupUser gu : store.groupUsers.values())
                if (gu.group_id.equals(g._id)) {
                    userCount++;
                    if (Json.after(gu.update_dt, req.q("group_user_sync_dt")))
                        users.add(groupUserJson(gu));
                }
            data.add("group_users", users);
            data.addProperty("group_user_count", userCount);

            JsonArray depts = new JsonArray();
            for (Department d : departmentsOf(g._id, ""))
                depts.add(departmentJson(d));
            data.add("departments", depts);
            data.add("categories", new JsonArray());

            BoardHandler boards = new BoardHandler(server);
            for (String kind : new String[]{"notice", "schedule", "timeline"}) {
                JsonArray posts = new JsonArray();
                for (Store.Post p : store.posts.values())
                    if (kind.equals(p.kind) && g._id.equals(p.group_id) && !p.deleted)
                        posts.add(boards.postJson(p, req.accountId));
                data.add(kind + "s", posts);
                data.addProperty(kind + "_count", posts.size());
            }
        }
        data.addProperty("sync_dt", Json.now());
        return data;
    }

    /** The group's sending numbers: none are set up here, so the list is empty. */
    private Object senders(Req req) {
        JsonObject data = new JsonObject();
        synchronized (store) {
            memberGroup(req.var(0), req.accountId);
        }
        data.add("senders", new JsonArray());
        data.addProperty("oicall_phone_e164", "");
        data.addProperty("sync_dt", Json.now());
        return data;
    }
}
