/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * Calls area (OiCall): a group's representative number and its senders, the sending number a
 * group user picks, a call request through the group number (the server-side call itself is the
 * phone network and is not made: the log it writes is), the call's begin/end with the user's
 * call-time quota, the call logs, and the caller info a ringing phone asks for.
 */
package net.brabevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CallHandler extends Handler {
    /** Quota error codes as the app's call screens read them. */
    public static final int ERR_INVALID_DELEGATOR = -4400;
    public static final int ERR_NOT_ENOUGH_SEC = -4402;
    public static final int ERR_PREVIOUS_CALL = -4403;
    public static final int ERR_ONLY_DOMESTIC = -37;
    public static final int ERR_ACCESS_FAIL = -34;

    /** Seconds a group user may call when nothing else was set. */
    public static final int DEFAULT_REMAINING_SEC = Integer.getInteger("stubserver.oicall.sec", 600);
    /** How long a requested call waits for the caller's phone to pick up. */
    public static final int TIME_OUT_SEC = 30;

    /** A group's call settings. */
    public static class GroupCall {
        public String oicall_phone_e164 = "";
        public final List<JsonObject> senders = new ArrayList<>();
        public String sync_dt = Json.now();
    }

    /** A group user's call state. */
    public static class UserCall {
        public boolean enabled = true;
        public int remaining_sec = DEFAULT_REMAINING_SEC;
        public String dec_sec_type = "user";
        public JsonObject sender;
        public String update_dt = Json.now();
    }

    /** A call log as the server keeps it (the app's OicallLog, plus the times of its state). */
    public static class CallLog {
        public String _id;
        public String tran_id;
        public String group_id;
        public String group_user_id;
        public String account_id;
        public int call_type;
        public JsonObject caller = new JsonObject();
        public JsonObject delegator = new JsonObject();
        public JsonObject receiver = new JsonObject();
        public String virtual_e164 = "";
        public String reg_dt;
        public long beginMillis;
        public long endMillis;
        public int view_time_sec;
        public String state = "request";
    }

    private final Map<String, GroupCall> groupCalls = new LinkedHashMap<>();
    private final Map<String, UserCall> userCalls = new LinkedHashMap<>();
    private final Map<String, CallLog> logs = new LinkedHashMap<>();

    public CallHandler(StubServer server) {
        super(server);
    }

    @Override
    public void register(Router r) {
        r.add("GET", "/groups/{id}/senders", this::senders);
        r.add("PUT", "/groups/users/{id}/oicall-sender", this::putSender);
        r.add("POST", "/groups/{id}/oicall-request", this::request);
        r.add("PUT", "/groups/{id}/oicall-begin", req -> begin(req.var(0), req.accountId, req.s("tran_id")));
        r.add("PUT", "/groups/{id}/oicall-end", req -> end(req.var(0), req.accountId, req.s("tran_id")));
        r.add("GET", "/groups/{id}/users/oicall-log", this::groupLogs);
        r.add("GET", "/oicall-logs/caller", this::callerLog);
        r.add("POST", "/oicall-logs/{id}/oicall-request", this::requestAgain);
        r.add("POST", "/calls/receiver", this::receiver);
    }

    /** Test side: gives a group its representative number and one sender of that number (named as the group, for calls). */
    public GroupCall setGroupNumber(String groupId, String phone) {
        synchronized (store) {
            Store.Group g = store.group(groupId);
            GroupCall gc = groupCall(groupId);
            gc.oicall_phone_e164 = Json.e164(phone);
            JsonObject s = new JsonObject();
            s.addProperty("_id", Json.newId());
            s.addProperty("phone_e164", gc.oicall_phone_e164);
            s.addProperty("group_id", groupId);
            s.addProperty("type", "oicall");
            s.addProperty("base", true);
            s.addProperty("name", g.name);
            JsonObject capacity = new JsonObject();
            capacity.addProperty("oicall", true);
            s.add("capacity", capacity);
            gc.senders.add(s);
            gc.sync_dt = Json.now();
            g.update_dt = gc.sync_dt;
            return gc;
        }
    }

    /** Test side (and GroupHandler's group user): a group user's call state. */
    public UserCall userCall(String groupUserId) {
        synchronized (store) {
            return userCalls.computeIfAbsent(groupUserId, k -> new UserCall());
        }
    }

    /** The "oicall" object of a group user as the app reads it (GroupUser.oicall). */
    public JsonObject oicallOf(String groupUserId) {
        synchronized (store) {
            UserCall uc = userCall(groupUserId);
            JsonObject o = new JsonObject();
            o.addProperty("enabled", uc.enabled);
            o.addProperty("remaining_sec", uc.remaining_sec);
            o.addProperty("dec_sec_type", uc.dec_sec_type);
            if (uc.sender != null)
                o.add("sender", uc.sender);
            o.addProperty("update_dt", uc.update_dt);
            return o;
        }
    }

    /**
     * The "oicall" object of a group as the app reads it (Group.oicall): on once the group has a
     * number; its remaining time is what its users have left together.
     */
    public JsonObject groupOicallOf(String groupId) {
        synchronized (store) {
            GroupCall gc = groupCall(groupId);
            int remaining = 0;
            for (Store.GroupUser gu : store.groupUsers.values())
                if (gu.group_id.equals(groupId))
                    remaining += userCall(gu._id).remaining_sec;
            JsonObject o = new JsonObject();
            o.addProperty("enabled", !gc.oicall_phone_e164.isEmpty());
            o.addProperty("remaining_sec", remaining);
            o.addProperty("dec_sec_type", "user");
            o.addProperty("update_dt", gc.sync_dt);
            return o;
        }
    }

    /** Test side: the logs written so far. */
    public List<CallLog> logs() {
        synchronized (store) {
            return new ArrayList<>(logs.values());
        }
    }

    private GroupCall groupCall(String groupId) {
        return groupCalls.computeIfAbsent(groupId, k -> new GroupCall());
    }

    private Store.GroupUser member(String groupId, String accountId) {
        store.group(groupId);
        Store.GroupUser gu = store.groupUser(groupId, accountId);
        if (gu == null)
            throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
        return gu;
    }

    private Object senders(Req req) {
        synchronized (store) {
            member(req.var(0), req.accountId);
            GroupCall gc = groupCall(req.var(0));
            JsonObject d = new JsonObject();
            d.addProperty("sync_dt", Json.now());
            d.addProperty("oicall_phone_e164", gc.oicall_phone_e164);
            JsonArray list = new JsonArray();
            for (JsonObject s : gc.senders)
                list.add(s);
            d.add("senders", list);
            return d;
        }
    }

    /** The sending number of a group user: a sender type ("oicall", "officetel", "prereg") and the pre-registered number. */
    private Object putSender(Req req) {
        synchronized (store) {
            Store.GroupUser gu = store.groupUsers.get(req.var(0));
            if (gu == null)
                throw new ApiError(ApiError.NOT_FOUND, "Not found group user");
            if (!gu.account_id.equals(req.accountId))
                throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
            JsonObject in = Json.obj(req.body, "sender");
            String type = Json.str(in, "type");
            if (type.isEmpty())
                throw new ApiError(ApiError.INVALID_PARAM, "sender.type");
            JsonObject s = new JsonObject();
            s.addProperty("type", type);
            String pre = Json.e164(Json.str(in, "pre_reg_phone_e164"));
            if ("prereg".equals(type) && pre.isEmpty())
                throw new ApiError(ApiError.INVALID_PARAM, "pre_reg_phone_e164");
            if (!pre.isEmpty())
                s.addProperty("pre_reg_phone_e164", pre);
            s.addProperty("phone_e164", "oicall".equals(type) ? groupCall(gu.group_id).oicall_phone_e164 : pre);
            UserCall uc = userCall(gu._id);
            uc.sender = s;
            uc.update_dt = Json.now();
            gu.update_dt = uc.update_dt;
            return null;
        }
    }

    /**
     * A call to receiver.phone_e164 through the group number. Refused while the user has no
     * call time left, while an earlier call of the user is still going on, and for numbers
     * outside Korea.
     */
    private Object request(Req req) {
        synchronized (store) {
            Store.GroupUser gu = member(req.var(0), req.accountId);
            UserCall uc = userCall(gu._id);
            if (!uc.enabled)
                throw new ApiError(ERR_ACCESS_FAIL, "OiCall is not enabled");
            JsonObject rcv = Json.obj(req.body, "receiver");
            String phone = Json.e164(Json.str(rcv, "phone_e164"));
            if (phone.isEmpty())
                throw new ApiError(ApiError.INVALID_PARAM, "receiver.phone_e164");
            if (!phone.startsWith("+82"))
                throw new ApiError(ERR_ONLY_DOMESTIC, "Only domestic phone numbers");
            if (uc.remaining_sec <= 0)
                throw new ApiError(ERR_NOT_ENOUGH_SEC, "Not enough call time");
            for (CallLog l : logs.values())
                if (gu._id.equals(l.group_user_id) && "begin".equals(l.state))
                    throw new ApiError(ERR_PREVIOUS_CALL, "The previous call is not done");
            // The number the receiver sees: one of the group's senders or the user's own sending
            // number; none given means the user's sending number, else the group number.
            GroupCall gc = groupCall(gu.group_id);
            String delegator = Json.e164(Json.str(req.body, "delegator_phone_e164"));
            if (delegator.isEmpty())
                delegator = uc.sender != null && !Json.str(uc.sender, "phone_e164").isEmpty()
                        ? Json.str(uc.sender, "phone_e164") : gc.oicall_phone_e164;
            if (!isSender(gc, uc, delegator))
                throw new ApiError(ERR_INVALID_DELEGATOR, "Invalid delegator");

            CallLog l = new CallLog();
            l._id = Json.newId();
            l.tran_id = Json.newId();
            l.group_id = gu.group_id;
            l.group_user_id = gu._id;
            l.account_id = req.accountId;
            l.call_type = (int) Json.num(req.body, "oicall_mode", 0);
            l.caller.addProperty("id", gu._id);
            l.caller.addProperty("account_id", req.accountId);
            l.caller.addProperty("name", gu.name);
            l.delegator.addProperty("phone_e164", delegator);
            // The group number goes by its sender's name; the user's own sending number by the user's.
            String delegatorName = gu.name;
            for (JsonObject s : gc.senders)
                if (delegator.equals(Json.str(s, "phone_e164")))
                    delegatorName = Json.str(s, "name");
            l.delegator.addProperty("name", delegatorName);
            Store.Account callee = store.accountByPhone(phone);
            if (callee != null)
                l.receiver.addProperty("account_id", callee._id);
            // A member of the group is logged under the member's name, anyone else under the name the app gave.
            String name = Json.str(rcv, "name");
            for (Store.GroupUser m : store.groupUsers.values())
                if (m.group_id.equals(gu.group_id) && phone.equals(Json.e164(m.mobi_e164)))
                    name = m.name;
            l.receiver.addProperty("name", name.isEmpty() && callee != null ? callee.name : name);
            l.receiver.addProperty("phone_e164", phone);
            l.virtual_e164 = gc.oicall_phone_e164;
            l.reg_dt = Json.now();
            logs.put(l._id, l);
            return logJson(l);
        }
    }

    private static boolean isSender(GroupCall gc, UserCall uc, String phone) {
        if (phone.isEmpty())
            return false;
        for (JsonObject s : gc.senders)
            if (phone.equals(Json.str(s, "phone_e164")))
                return true;
        return uc.sender != null && phone.equals(Json.str(uc.sender, "phone_e164"));
    }

    /** The same receiver called again from an earlier log (chat and noti-talk screens). */
    private Object requestAgain(Req req) {
        synchronized (store) {
            CallLog old = logs.get(req.var(0));
            if (old == null)
                return parkingCall(req);
            JsonObject body = new JsonObject();
            body.addProperty("oicall_mode", Json.num(req.body, "oicall_mode", 0));
            body.add("receiver", old.receiver.deepCopy());
            req.body = body;
            req.vars.set(0, old.group_id);
            return request(req);
        }
    }

    /** A car number in place of a log id (a parking noti-talk): the car's owner, called through the safe number. */
    private Object parkingCall(Req req) {
        for (Store.GroupUser owner : store.groupUsers.values()) {
            JsonObject p = owner.parking_phone;
            if (p == null || !Json.bool(p, "enabled") || !req.var(0).equals(Json.str(p, "car_num")))
                continue;
            CallLog l = new CallLog();
            l._id = Json.newId();
            l.tran_id = Json.newId();
            l.group_id = owner.group_id;
            l.account_id = req.accountId;
            l.call_type = (int) Json.num(req.body, "oicall_mode", 0);
            l.caller.addProperty("account_id", req.accountId);
            l.receiver.addProperty("account_id", owner.account_id);
            l.receiver.addProperty("phone_e164", Json.str(p, "recv_phone_e164"));
            l.virtual_e164 = Json.str(p, "safe_phone_e164");
            l.reg_dt = Json.now();
            logs.put(l._id, l);
            return logJson(l);
        }
        throw new ApiError(ApiError.NOT_FOUND, "Not found oicall log");
    }

    private CallLog ownLog(String groupId, String accountId, String tranId) {
        for (CallLog l : logs.values())
            if (l.tran_id.equals(tranId) && l.group_id.equals(groupId)) {
                if (!l.account_id.equals(accountId))
                    throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
                return l;
            }
        throw new ApiError(ApiError.NOT_FOUND, "Not found tran_id");
    }

    /** The caller's phone picked up: the call time starts. */
    public Object begin(String groupId, String accountId, String tranId) {
        synchronized (store) {
            CallLog l = ownLog(groupId, accountId, tranId);
            if ("request".equals(l.state)) {
                l.state = "begin";
                l.beginMillis = Json.nowMillis();
            }
            return null;
        }
    }

    /** The call ended: its length (whole seconds, at least one) comes off the user's call time. */
    public Object end(String groupId, String accountId, String tranId) {
        synchronized (store) {
            CallLog l = ownLog(groupId, accountId, tranId);
            if ("begin".equals(l.state)) {
                l.endMillis = Json.nowMillis();
                l.view_time_sec = (int) Math.max(1, (l.endMillis - l.beginMillis + 999) / 1000);
                UserCall uc = userCall(l.group_user_id);
                uc.remaining_sec = Math.max(0, uc.remaining_sec - l.view_time_sec);
                uc.update_dt = Json.now();
                l.state = "end";
            } else if ("request".equals(l.state)) {
                l.state = "cancel";
            }
            return null;
        }
    }

    private JsonObject logJson(CallLog l) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", l._id);
        o.addProperty("call_type", l.call_type);
        o.add("caller", l.caller);
        o.add("delegator", l.delegator);
        o.addProperty("reg_dt", l.reg_dt);
        o.add("receiver", l.receiver);
        JsonObject r = new JsonObject();
        r.addProperty("time_out_sec", TIME_OUT_SEC);
        r.addProperty("time_out_type", 0);
        o.add("req", r);
        JsonObject rr = new JsonObject();
        rr.addProperty("code", "0");
        rr.addProperty("virtual_num", l.virtual_e164);
        o.add("req_result", rr);
        // The call's result belongs to the log once the call has ended (oicall-end): the app takes
        // a log with a result as a finished call.
        if ("end".equals(l.state) || "cancel".equals(l.state)) {
            JsonObject cr = new JsonObject();
            // Each side's leg of the call (the app's OiCallCaller/OiCallReceiver): its code and seconds.
            JsonObject leg = new JsonObject();
            leg.addProperty("code", "0");
            leg.addProperty("call_time_sec", l.view_time_sec);
            leg.addProperty("use_time_sec", l.view_time_sec);
            cr.add("caller", leg);
            cr.add("receiver", leg.deepCopy());
            cr.addProperty("start_dt", l.beginMillis == 0 ? "" : Json.date(l.beginMillis));
            cr.addProperty("state", l.state);
            o.add("call_result", cr);
        }
        o.addProperty("target_id", l.group_id);
        o.addProperty("tran_id", l.tran_id);
        o.addProperty("view_time_sec", l.view_time_sec);
        o.addProperty("virtual_e164", l.virtual_e164);
        return o;
    }

    /** A call of the caller by its tran_id, with the caller's remaining call time. */
    private Object callerLog(Req req) {
        synchronized (store) {
            String tranId = req.q("tran_id");
            for (CallLog l : logs.values())
                if (l.tran_id.equals(tranId)) {
                    if (!l.account_id.equals(req.accountId))
                        throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
                    JsonObject d = new JsonObject();
                    d.add("oicall_log", logJson(l));
                    d.addProperty("oicall_remaining_sec", userCall(l.group_user_id).remaining_sec);
                    return d;
                }
            throw new ApiError(ApiError.NOT_FOUND, "Not found tran_id");
        }
    }

    /** The caller's calls in a group between start_dt and end_dt (newest first), a page of them, and their total time. */
    private Object groupLogs(Req req) {
        synchronized (store) {
            Store.GroupUser gu = member(req.var(0), req.accountId);
            boolean onlySucc = "true".equals(req.q("only_succ")) || "1".equals(req.q("only_succ"));
            String start = req.q("start_dt");
            String endDt = req.q("end_dt");
            List<CallLog> found = new ArrayList<>();
            for (CallLog l : logs.values()) {
                if (!gu._id.equals(l.group_user_id))
                    continue;
                if (onlySucc && !"end".equals(l.state))
                    continue;
                if (!start.isEmpty() && l.reg_dt.compareTo(start) < 0)
                    continue;
                if (!endDt.isEmpty() && l.reg_dt.compareTo(endDt) > 0)
                    continue;
                found.add(0, l);
            }
            int offset = (int) parse(req.q("offset"), 0);
            int limit = (int) parse(req.q("limit"), found.size());
            JsonArray page = new JsonArray();
            int total = 0;
            for (int i = 0; i < found.size(); i++) {
                total += found.get(i).view_time_sec;
                if (i >= offset && page.size() < limit)
                    page.add(logJson(found.get(i)));
            }
            JsonObject d = new JsonObject();
            d.addProperty("view_time_sec", total);
            d.add("oicall_log", page);
            d.addProperty("total_count", found.size());
            return d;
        }
    }

    private static long parse(String v, long def) {
        try {
            return v.isEmpty() ? def : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * A phone rings from delegator_phone_e164: when that number is the number a group member's
     * call to this account was placed from (the latest such call), the caller's name and photo are shown on the ringing screen.
     */
    private Object receiver(Req req) {
        synchronized (store) {
            String from = Json.e164(req.s("delegator_phone_e164"));
            Store.Account me = store.account(req.accountId);
            CallLog found = null;
            for (CallLog l : logs.values())
                if ((from.equals(Json.str(l.delegator, "phone_e164")) || from.equals(l.virtual_e164))
                        && Json.e164(me.mobi_e164).equals(Json.str(l.receiver, "phone_e164")))
                    found = l;
            if (found == null)
                throw new ApiError(ApiError.NOT_FOUND, "Not found call");
            Store.Account caller = store.account(found.account_id);
            JsonObject d = new JsonObject();
            d.addProperty("call_type", "oicall");
            d.addProperty("view_name", Json.str(found.caller, "name"));
            String thumb = "";
            if (caller.photo != null && caller.photo.has("thumb_url"))
                thumb = caller.photo.get("thumb_url").getAsString();
            d.addProperty("view_photo_thumb_url", thumb);
            return d;
        }
    }
}
