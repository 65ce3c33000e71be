/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * Accounts area: joined-state check, sign-up (multipart, with a profile photo), profiles,
 * profile lists, phone-book contacts, blocked friends.
 */
package net.brabevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountHandler extends Handler {
    public AccountHandler(StubServer server) {
        super(server);
    }

    @Override
    public void register(Router r) {
        r.open("POST", "/accounts/state", this::state);                         // start S2
        r.open("POST", "/accounts", this::join);                                // start S3a sign-up
        r.add("GET", "/accounts/{id}", this::get);                              // start S1
        r.add("PUT", "/accounts/{id}", this::update);
        r.add("DELETE", "/accounts/{id}", this::delete);
        r.add("POST", "/accounts/info/multi", this::infoMulti);                 // start S4, S5
        r.add("POST", "/accounts/{id}/contacts/multi", this::contacts);         // start S3
        r.add("GET", "/account_blocks", this::blocks);                          // start S3 login
        r.add("POST", "/account_blocks", this::block);
        r.add("DELETE", "/account_blocks/{id}", this::unblock);
        r.add("PUT", "/account_blocks/{id}", this::blockType);
        r.open("POST", "/accounts/email", this::findEmail);
        r.open("POST", "/accounts/email/codes/{code}", this::findEmailByGroupCode);
        r.open("PUT", "/accounts/mobi", this::changePhone);                    // also re-binding by e-mail code
        r.open("GET", "/web/kmc", this::kmcPage);
    }

    /** S2: is there an account with this number? */
    private Object state(Req req) {
        JsonObject d = new JsonObject();
        d.addProperty("joined", store.accountByPhone(req.s("mobi_e164")) != null);
        return d;
    }

    /** Test side (and sign-up): a new account. */
    public Store.Account createAccount(String email, String phone, String name) {
        synchronized (store) {
            if (email == null || email.isEmpty())
                throw new ApiError(ApiError.INVALID_PARAM, "email is required");
            if (store.accountByEmail(email) != null)
                throw new ApiError(ApiError.EXISTS_EMAIL, "Already exists email");
            String e164 = Json.e164(phone);
            if (e164.isEmpty())
                throw new ApiError(ApiError.INVALID_PARAM, "mobi_phone is required");
            if (store.accountByPhone(e164) != null)
                throw new ApiError(ApiError.EXISTS_PHONE, "Already exists phone number");
            Store.Account a = new Store.Account();
            a._id = Json.newId();
            a.email = email;
            a.mobi_phone = phone;
            a.mobi_e164 = e164;
            a.name = name == null ? "" : name;
            a.lower_name = a.name.toLowerCase();
            a.real_name = a.name;
            a.lan = "ko";
            a.nation = "KR";
            a.reg_dt = a.update_dt = Json.now();
            store.accounts.put(a._id, a);
            return a;
        }
    }

    /** S3a: sign-up; part "data" {email, mobi_phone, name, real_name, introduce, lan, nation, device}, photo orgfile/thumbfile. */
    private Object join(Req req) {
        JsonObject photo = server.files.photoFromRequest(req);
        JsonObject d = new JsonObject();
        synchronized (store) {
            Store.Account a = createAccount(req.s("email"), req.s("mobi_phone"), req.s("name"));
            if (!req.s("real_name").isEmpty())
                a.real_name = req.s("real_name");
            a.introduce = req.s("introduce");
            if (!req.s("lan").isEmpty())
                a.lan = req.s("lan");
            if (!req.s("nation").isEmpty())
                a.nation = req.s("nation");
            a.photo = photo;
            if (req.body.has("device"))
                store.saveDevice(a._id, Json.device(req.body.get("device")));
            d.addProperty("event_point", 0);
            d.add("account", accountJson(a));
        }
        return d;
    }

    private Object get(Req req) {
        synchronized (store) {
            return accountJson(store.account(req.var(0)));
        }
    }

    /** An account as its answers carry it: with the driver state the server keeps for it, if any. */
    public JsonObject accountJson(Store.Account a) {
        JsonObject o = Json.tree(a).getAsJsonObject();
        JsonObject oidriver = server.drivers.oidriverOf(a._id);
        if (oidriver != null)
            o.add("oidriver", oidriver);
        return o;
    }

    /** Profile edit (multipart): text fields, image_del, new photo. Only one's own account. */
    private Object update(Req req) {
        if (!req.var(0).equals(req.accountId))
            throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
        JsonObject photo = server.files.photoFromRequest(req);
        synchronized (store) {
            Store.Account a = store.account(req.accountId);
            Store.Account holder = req.s("email").isEmpty() ? null : store.accountByEmail(req.s("email"));
            if (holder != null && holder != a)
                throw new ApiError(ApiError.EXISTS_EMAIL, "Already exists email");
            if (req.body.has("name")) {
                a.name = req.s("name");
                a.lower_name = a.name.toLowerCase();
            }
            if (req.body.has("real_name"))
                a.real_name = req.s("real_name");
            if (req.body.has("introduce"))
                a.introduce = req.s("introduce");
            if (req.body.has("email") && !req.s("email").isEmpty())
                a.email = req.s("email");
            if (req.body.has("lan"))
                a.lan = req.s("lan");
            if (req.body.has("nation"))
                a.nation = req.s("nation");
            if (Json.bool(req.body, "image_del"))
                a.photo = null;
            if (photo != null)
                a.photo = photo;
            a.update_dt = Json.now();
            return accountJson(a);
        }
    }

    /** Leaving the service: the account, its tokens, devices, memberships and blocks go. */
    private Object delete(Req req) {
        if (!req.var(0).equals(req.accountId))
            throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
        synchronized (store) {
            store.expireTokens(req.accountId);
            store.devices.values().removeIf(d -> req.accountId.equals(d.accountId));
            store.groupUsers.values().removeIf(g -> req.accountId.equals(g.account_id));
            store.blocks.values().removeIf(b -> req.accountId.equals(b.owner_id));
            store.contacts.remove(req.accountId);
            store.accounts.remove(req.accountId);
        }
        return null;
    }

    /** S4/S5: profiles of the ids asked, changed since sync_dt. */
    private Object infoMulti(Req req) {
        JsonObject d = new JsonObject();
        String syncDt = req.s("sync_dt");
        JsonArray out = new JsonArray();
        synchronized (store) {
            for (String id : Json.strings(req.body, "account_ids")) {
                Store.Account a = store.accounts.get(id);
                if (a != null && Json.after(a.update_dt, syncDt))
                    out.add(accountJson(a));
            }
            d.add("accounts", out);
            d.addProperty("sync_dt", Json.now());
        }
        return d;
    }

    /** S3: the phone book {phone: name} → the friends who have accounts, changed since sync_dt. */
    private Object contacts(Req req) {
        if (!req.var(0).equals(req.accountId))
            throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
        JsonObject book = Json.obj(req.body, "contacts");
        String syncDt = req.s("sync_dt");
        JsonObject d = new JsonObject();
        synchronized (store) {
            List<Store.AccountContact> mine = store.contacts.computeIfAbsent(req.accountId, k -> new ArrayList<>());
            if (book != null) {
                for (Map.Entry<String, JsonElement> e : book.entrySet()) {
                    String name = e.getValue().isJsonNull() ? "" : e.getValue().getAsString();
                    Store.Account friend = store.accountByPhone(e.getKey());
                    if (friend == null || friend._id.equals(req.accountId))
                        continue;
                    Store.AccountContact c = null;
                    for (Store.AccountContact x : mine)
                        if (x.mobi_e164.equals(friend.mobi_e164))
                            c = x;
                    if (c != null && name.equals(c.name) && c.account == friend)
                        continue;
                    if (c == null) {
                        c = new Store.AccountContact();
                        c.owner_id = req.accountId;
                        c.mobi_e164 = friend.mobi_e164;
                        c.reg_dt = Json.now();
                        mine.add(c);
                    }
                    c.account = friend;
                    c.mobi_phone = e.getKey();
                    c.name = name;
                    c.block_type = store.blocked(req.accountId, friend._id) ? "msg" : "";
                    c.update_dt = Json.now();
                }
            }
            JsonArray out = new JsonArray();
            for (Store.AccountContact c : mine)
                if (Json.after(c.update_dt, syncDt) || Json.after(c.account.update_dt, syncDt))
                    out.add(Json.tree(c));
            d.add("account_contacts", out);
            d.addProperty("sync_dt", Json.now());
        }
        return d;
    }

    /** Test side: adds friends as if from the phone book of ownerId. */
    public void addContact(String ownerId, String friendId, String name) {
        synchronized (store) {
            Store.Account friend = store.account(friendId);
            Store.AccountContact c = new Store.AccountContact();
            c.owner_id = ownerId;
            c.account = friend;
            c.mobi_e164 = friend.mobi_e164;
            c.mobi_phone = friend.mobi_phone;
            c.name = name;
            c.reg_dt = c.update_dt = Json.now();
            store.contacts.computeIfAbsent(ownerId, k -> new ArrayList<>()).add(c);
        }
    }

    /** S3 login: blocked friends, paged (limit 0 = a page of 1000), changed since sync_dt. */
    private Object blocks(Req req) {
        int offset = (int) Json.num(toObj(req.query), "offset", 0);
        int limit = (int) Json.num(toObj(req.query), "limit", 0);
        if (limit <= 0)
            limit = 1000;
        String syncDt = req.q("sync_dt");
        List<Store.AccountBlock> all = new ArrayList<>();
        synchronized (store) {
            for (Store.AccountBlock b : store.blocks.values())
                if (b.owner_id.equals(req.accountId) && Json.after(b.update_dt, syncDt) && !(syncDt.isEmpty() && b.deleted))
                    all.add(b);
        }
        JsonObject d = new JsonObject();
        d.add("rows", Json.array(all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()))));
        d.addProperty("count", all.size());
        d.addProperty("sync_dt", Json.now());
        return d;
    }

    private static JsonObject toObj(Map<String, String> m) {
        JsonObject o = new JsonObject();
        m.forEach(o::addProperty);
        return o;
    }

    private Object block(Req req) {
        JsonObject d = new JsonObject();
        synchronized (store) {
            Store.Account target = store.account(req.s("account_id"));
            Store.AccountBlock b = null;
            for (Store.AccountBlock x : store.blocks.values())
                if (x.owner_id.equals(req.accountId) && x.account_id.equals(target._id))
                    b = x;
            if (b == null) {
                b = new Store.AccountBlock();
                b._id = Json.newId();
                b.owner_id = req.accountId;
                b.account_id = target._id;
                b.reg_dt = Json.now();
                store.blocks.put(b._id, b);
            }
            b.deleted = false;
            b.name = req.s("name").isEmpty() ? target.name : req.s("name");
            b.photo_thumb_url = target.photo == null ? null : Json.str(target.photo, "thumb_url", null);
            b.update_dt = Json.now();
            d.add("row", Json.tree(b));
        }
        return d;
    }

    private Store.AccountBlock ownBlock(Req req) {
        Store.AccountBlock b = store.blocks.get(req.var(0));
        if (b == null || b.deleted)
            throw new ApiError(ApiError.NOT_FOUND, "Not found block");
        if (!b.owner_id.equals(req.accountId))
            throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
        return b;
    }

    private Object unblock(Req req) {
        synchronized (store) {
            Store.AccountBlock b = ownBlock(req);
            b.deleted = true;
            b.update_dt = Json.now();
        }
        return null;
    }

    private Object blockType(Req req) {
        synchronized (store) {
            Store.AccountBlock b = ownBlock(req);
            b.type = req.s("type");
            b.update_dt = Json.now();
        }
        return null;
    }

    /** Finding one's e-mail by real name and phone: {accounts:[{email, reg_dt}]}. */
    private Object findEmail(Req req) {
        synchronized (store) {
            Store.Account a = store.accountByPhone(req.s("mobi_e164"));
            boolean named = a != null && (req.s("real_name").isEmpty() || req.s("real_name").equals(a.real_name));
            return accountsFound(named ? a : null);
        }
    }

    /** {accounts:[{email, reg_dt}]} with the account found, or with none. */
    private static JsonObject accountsFound(Store.Account a) {
        JsonObject d = new JsonObject();
        JsonArray out = new JsonArray();
        if (a != null) {
            JsonObject e = new JsonObject();
            e.addProperty("email", a.email);
            e.addProperty("reg_dt", a.reg_dt);
            out.add(e);
        }
        d.add("accounts", out);
        return d;
    }

    /**
     * Finding one's e-mail by a group's code (typed, or scanned as its QR code) and the checked
     * phone {auth_call_tran_id, mobi_e164}: the account of that phone, when it is a user of the
     * group, as {accounts:[{email, reg_dt}]}.
     */
    private Object findEmailByGroupCode(Req req) {
        String e164 = Json.e164(req.s("mobi_e164"));
        if (e164.isEmpty() || !server.auth.callCompleted(req.s("auth_call_tran_id"), e164))
            throw new ApiError(ApiError.MUST_AUTH_CALL, "Must auth call");
        synchronized (store) {
            Store.Group g = store.groupByCode(req.var(0));
            if (g == null)
                throw new ApiError(ApiError.NOT_FOUND, "Not found group code");
            Store.Account a = store.accountByPhone(e164);
            return accountsFound(a != null && store.groupUser(g._id, a._id) != null ? a : null);
        }
    }

    /** A new phone number for one's account: signed in, or by the code e-mailed to its address. */
    private Object changePhone(Req req) {
        synchronized (store) {
            Store.Account a;
            if (req.body.has("auth_code")) {
                a = store.accountByEmail(req.s("email"));
                if (a == null)
                    throw new ApiError(ApiError.NOT_EXISTS_ACCOUNT, "Not exists account");
                if (!req.s("auth_code").equals(store.emailCodes.get(a.email.toLowerCase())))
                    throw new ApiError(ApiError.MISS_MATCH, "Invalid auth code");
                store.emailCodes.remove(a.email.toLowerCase());
            } else {
                a = store.account(store.accountForToken(req.token));
            }
            String e164 = Json.e164(req.s("mobi_phone"));
            Store.Account other = store.accountByPhone(e164);
            if (other != null && other != a)
                throw new ApiError(ApiError.EXISTS_PHONE, "Already exists phone number");
            if (!e164.isEmpty()) {
                a.mobi_phone = req.s("mobi_phone");
                a.mobi_e164 = e164;
            }
            if (req.body.has("device"))
                store.saveDevice(a._id, Json.device(req.body.get("device")));
            a.update_dt = Json.now();
        }
        return null;
    }

    /** The real-name check page: a plain page (the check itself is the outside service's). */
    private Object kmcPage(Req req) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>본인 인증</title></head>"
                + "<body><h1>본인 인증</h1></body></html>";
        return new Router.Raw("text/html; charset=utf-8", FileHandler.utf8(html));
    }
}
