/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * Sign-in area: the version check, the phone-check call (ThinkCall, a plain stand-in: the call
 * counts as answered for the number asked), sign-in (/auth2), token refresh, the device record,
 * e-mail auth codes and the FIDO stand-in.
 */
package net.brabevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AuthHandler extends Handler {
    /** Pending FIDO confirmations: tran_key → AuthFIDO record (account_id, tel_e164, reg_dt, ...). */
    private final Map<String, JsonObject> fido = new LinkedHashMap<>();

    public AuthHandler(StubServer server) {
        super(server);
    }

    @Override
    public void register(Router r) {
        r.open("POST", "/verify", this::verify);                               // start S1, S3
        r.open("GET", "/store/apps/details", this::marketPage);                // the app store's page (oitalk.market.url)
        r.open("POST", "/auth/thinkcall-request", this::thinkCallRequest);     // start S2
        r.open("GET", "/auth/thinkcall-state", this::thinkCallState);          // start S2 (polled)
        r.open("POST", "/auth2", this::auth2);                                 // start S3 sign-up + login
        r.open("POST", "/auth", this::auth);                                   // older twin of /auth2
        r.open("POST", "/auth/refresh", this::refresh);                        // any step, on -6/-7
        r.add("PUT", "/device", this::putDevice);                              // start S1 (returning user)
        r.open("POST", "/accounts/authcode/email", this::authCode);
        r.open("POST", "/authcode/email", this::authCode);
        r.add("GET", "/auth/fido", this::fidoList);
        r.open("POST", "/fido", this::fidoSend);
    }

    /** S1: version check. The newest version is the one asked for unless stubserver.app.version says otherwise. */
    private Object verify(Req req) {
        JsonObject d = new JsonObject();
        String curr = System.getProperty("stubserver.app.version", req.s("app_ver"));
        int upType = Integer.getInteger("stubserver.app.up_type", 0);
        d.addProperty("up_type", upType);
        d.addProperty("curr_ver", curr);
        JsonObject config = new JsonObject();
        config.addProperty("oicall_mode", 0);
        config.addProperty("disable_oidriver", false);
        d.add("config", config);
        return d;
    }

    /**
     * Stand-in for the app store's page of the app (?id=<package>), which the app reads for the
     * newest published version: the version in a script's data array, as the store's page has it.
     * The version is -Dstubserver.market.version (else stubserver.app.version); with neither set
     * the page lists none.
     */
    private Object marketPage(Req req) {
        String version = System.getProperty("stubserver.market.version", System.getProperty("stubserver.app.version", ""));
        String id = req.q("id").replaceAll("[^A-Za-z0-9._]", "");
        String data = version.isEmpty() ? "[[\"" + id + "\"]]" : "[[\"" + id + "\"],[[\"" + version + "\"]]]";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + id + "</title>"
                + "<script>AF_initDataCallback({key: 'ds:5', data:" + data + "});</script></head>"
                + "<body><h1>" + id + "</h1></body></html>";
        return new Router.Raw("text/html; charset=utf-8", FileHandler.utf8(html));
    }

    /** S2: places the verification call; the stand-in "answers" it after Store.thinkCallDelayMillis. */
    private Object thinkCallRequest(Req req) {
        String e164 = Json.e164(req.s("mobi_e164"));
        if (e164.isEmpty())
            throw new ApiError(ApiError.INVALID_PARAM, "mobi_e164 is required");
        Store.TranId t = new Store.TranId();
        t.tranId = Json.newId();
        t.mobiE164 = e164;
        t.forJoin = Json.bool(req.body, "for_join");
        t.completeAt = System.currentTimeMillis() + store.thinkCallDelayMillis;
        synchronized (store) {
            store.tranIds.put(t.tranId, t);
        }
        JsonObject d = new JsonObject();
        d.addProperty("tranId", t.tranId);
        return d;
    }

    /** S2: "complete" once the call is answered, "calling" before, "failed" for an unknown id. */
    private Object thinkCallState(Req req) {
        Store.TranId t;
        synchronized (store) {
            t = store.tranIds.get(req.q("tranId"));
        }
        JsonObject d = new JsonObject();
        d.addProperty("state", t == null ? "failed" : System.currentTimeMillis() >= t.completeAt ? "complete" : "calling");
        return d;
    }

    /** True when tranId names an answered call to this number. */
    boolean callCompleted(String tranId, String e164) {
        synchronized (store) {
            Store.TranId t = store.tranIds.get(tranId);
            return t != null && t.mobiE164.equals(e164) && System.currentTimeMillis() >= t.completeAt;
        }
    }

    /** S3: e-mail + phone + answered call → access token, refresh secret and the account. */
    private Object auth2(Req req) {
        JsonObject d = new JsonObject();
        synchronized (store) {
            String email = req.s("email");
            Store.Account a = store.accountByEmail(email);
            if (a == null)
                throw new ApiError(ApiError.NOT_EXISTS_ACCOUNT, "Not exists account");
            String e164 = Json.e164(req.s("mobi_phone"));
            if (!e164.equals(a.mobi_e164))
                throw new ApiError(ApiError.MISS_MATCH, "Mismatch e-mail and phone number");
            if (!Store.TEST_EMAIL.equalsIgnoreCase(email) && !callCompleted(req.s("auth_call_tran_id"), e164))
                throw new ApiError(ApiError.MUST_AUTH_CALL, "Must auth call");
            if (a.clientSecret == null)
                a.clientSecret = Json.newId() + Json.newId();
            a.fbAccessToken = Json.newId();
            if (!req.s("nation").isEmpty())
                a.nation = req.s("nation");
            store.saveDevice(a._id, Json.device(req.body.get("device")));
            d.addProperty("token", store.issueToken(a._id));
            d.addProperty("client_secret", a.clientSecret);
            d.addProperty("fb_access_token", a.fbAccessToken);
            d.addProperty("sync_dt", Json.now());
            d.add("account", server.accounts.accountJson(a));
        }
        return d;
    }

    /** The older sign-in: as /auth2, plus the lists it used to carry. */
    private Object auth(Req req) {
        JsonObject d = (JsonObject) auth2(req);
        String accountId = Json.str(Json.obj(d, "account"), "_id");
        JsonObject groups = ((GroupHandler) find(GroupHandler.class)).groupsOf(accountId, "");
        for (String k : new String[]{"groups", "invitations", "request_join_groups"})
            d.add(k, groups.get(k));
        d.add("chat_rooms", server.chats.recentRooms(accountId, null, ""));
        d.add("partys", new JsonArray());
        d.add("surveys", new JsonArray());
        return d;
    }

    private Handler find(Class<?> type) {
        for (Handler h : server.handlers)
            if (type.isInstance(h))
                return h;
        throw new IllegalStateException(type.getName());
    }

    /** Any step: account_id + client_secret → a new access token (the secret stays as it is). */
    private Object refresh(Req req) {
        JsonObject d = new JsonObject();
        synchronized (store) {
            Store.Account a = store.accounts.get(req.s("account_id"));
            if (a == null)
                throw new ApiError(ApiError.NOT_EXISTS_ACCOUNT, "Not exists account");
            if (a.clientSecret == null || !a.clientSecret.equals(req.s("client_secret")))
                throw new ApiError(ApiError.MISS_MATCH, "Invalid client secret");
            if (req.body.has("device"))
                store.saveDevice(a._id, Json.device(req.body.get("device")));
            d.addProperty("token", store.issueToken(a._id));
            d.addProperty("client_secret", a.clientSecret);
        }
        return d;
    }

    /** S1: the device record (FCM token, app version, language …), as an object or as text. */
    private Object putDevice(Req req) {
        store.saveDevice(req.accountId, Json.device(req.body.get("device")));
        return null;
    }

    /** An e-mail code: the stand-in sends no mail, it only hands the code back as the server's answer does. */
    private Object authCode(Req req) {
        if (req.s("target").isEmpty())
            throw new ApiError(ApiError.INVALID_PARAM, "target is required");
        JsonObject d = new JsonObject();
        String code = String.format("%06d", (int) (Math.random() * 1000000));
        synchronized (store) {
            store.emailCodes.put(req.s("target").toLowerCase(), code);
        }
        d.addProperty("auth_code", code);
        return d;
    }

    /** Test side: a FIDO confirmation waiting for an account (as the sign-in service would post it). */
    public String requestFido(String accountId, String telE164) {
        JsonObject f = new JsonObject();
        String key = Json.newId();
        f.addProperty("tran_key", key);
        f.addProperty("account_id", accountId);
        f.addProperty("tel_e164", telE164);
        f.addProperty("reg_dt", Json.now());
        synchronized (fido) {
            fido.put(key, f);
        }
        return key;
    }

    private Object fidoList(Req req) {
        JsonArray a = new JsonArray();
        synchronized (fido) {
            for (JsonObject f : fido.values())
                if (req.accountId.equals(Json.str(f, "account_id")))
                    a.add(f);
        }
        return a;
    }

    /** FIDO stand-in: the confirmation is taken as given; answers {resultCode} at top level as the app reads it. */
    private Object fidoSend(Req req) {
        JsonObject f;
        synchronized (fido) {
            f = fido.remove(req.s("tranId"));
        }
        JsonObject out = new JsonObject();
        out.addProperty("resultCode", f == null ? "9999" : "0000");
        return new Router.Raw("application/json; charset=utf-8", FileHandler.utf8(out.toString()));
    }

    public List<String> pendingFido() {
        synchronized (fido) {
            return new ArrayList<>(fido.keySet());
        }
    }
}
