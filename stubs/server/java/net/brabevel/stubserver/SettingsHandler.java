/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * Settings area: a user's push policy in a group or a party ({do_not_push:{notice,schedule,
 * timeline,notitalk}}), as the notification settings screens send it. Only the user itself may
 * change it; the server keeps the last policy per group/party user.
 */
package net.brabevel.stubserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class SettingsHandler extends Handler {
    /** group user id → its do_not_push policy. */
    private final Map<String, JsonObject> groupPush = new LinkedHashMap<>();
    /** party user id → its do_not_push policy. */
    private final Map<String, JsonObject> partyPush = new LinkedHashMap<>();

    public SettingsHandler(StubServer server) {
        super(server);
    }

    @Override
    public void register(Router r) {
        r.add("PUT", "/groups/users/{id}/push", this::putGroupPush);
        r.add("PUT", "/parties/users/{id}/push", this::putPartyPush);
    }

    /** SE1: the caller's own push policy in a group. */
    private Object putGroupPush(Req req) {
        JsonObject policy = policy(req);
        synchronized (store) {
            Store.GroupUser gu = store.groupUsers.get(req.var(0));
            if (gu == null)
                throw new ApiError(ApiError.NOT_FOUND, "Not found group user");
            if (!gu.account_id.equals(req.accountId))
                throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
            groupPush.put(gu._id, policy);
            gu.update_dt = Json.now();
        }
        return null;
    }

    /** SE2: the caller's push policy in a party (parties are not kept here, so only the policy is). */
    private Object putPartyPush(Req req) {
        JsonObject policy = policy(req);
        synchronized (store) {
            partyPush.put(req.var(0), policy);
        }
        return null;
    }

    private static JsonObject policy(Req req) {
        JsonObject p = Json.obj(req.body, "do_not_push");
        if (p == null)
            throw new ApiError(ApiError.INVALID_PARAM, "Invalid do_not_push");
        return p;
    }

    /** Test side: the push policy last sent for a group user, or null. */
    public JsonObject groupPush(String groupUserId) {
        synchronized (store) {
            return groupPush.get(groupUserId);
        }
    }

    /** Test side: the push policy last sent for a party user, or null. */
    public JsonObject partyPush(String partyUserId) {
        synchronized (store) {
            return partyPush.get(partyUserId);
        }
    }
}
