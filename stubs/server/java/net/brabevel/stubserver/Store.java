/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * The server's whole state, in memory: accounts, devices, tokens, phone-check transactions,
 * groups and their users, contacts, blocks, chat rooms and messages, boards, holiday tables and
 * uploaded files. Handlers lock the store (synchronized (store)) while they read or change it.
 * Field names of the nested classes are the JSON names the app's api/model classes read.
 */
package net.brabevel.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {
    /** The pseudo-group of the personal messenger (the app's Group.MAIN_GROUP_ID). */
    public static final String MAIN_GROUP_ID = "000000010000010001000000";
    /** Creator id of system lines (the app's Chatroom.SYS_CREATOR_ID). */
    public static final String SYS_CREATOR_ID = "000000010000010002000000";
    /** The app's test sign-in e-mail, which signs in without a phone-check transaction. */
    public static final String TEST_EMAIL = "test@messenger.example";

    public static class Account {
        public String _id;
        public String email;
        public String name;
        public String lower_name;
        public String real_name;
        public String introduce = "";
        public String lan;
        public String nation;
        public String mobi_phone;
        public String mobi_e164;
        public JsonObject photo;
        public JsonObject device;
        public int point;
        public boolean push_off_all;
        public String reg_dt;
        public String update_dt;
        public String conn_dt;
        transient String clientSecret;
        transient String fbAccessToken;
        /** The point events (tag + ref_id) this account has saved points for. */
        transient Set<String> pointEvents = new HashSet<>();
    }

    public static class Token {
        public String accountId;
        public long expiresAt;
    }

    /** A phone-check call (ThinkCall) transaction. */
    public static class TranId {
        public String tranId;
        public String mobiE164;
        public boolean forJoin;
        public long completeAt;
        public boolean used;
    }

    /** A device (its FCM token) of an account, as the app last sent it. */
    public static class Device {
        public String fcmToken;
        public String accountId;
        public JsonObject info;
    }

    public static class Group {
        public String _id;
        public String name;
        public String lower_name;
        public String desc = "";
        public String type = "org";
        public String creator_id;
        public String owner_id;
        public JsonObject photo;
        public boolean opened = true;
        public boolean deleted;
        public String reg_dt;
        public String update_dt;
        /** The group's shop product ({} = not enabled) and licence {expire_dt}; reg_state 7 = paused. */
        public JsonObject product = new JsonObject();
        public JsonObject license;
        public int reg_state;
        /** A shop group's kind, e.g. "apartment" (with type "shop"); "" for none. */
        public String category = "";
        /** The group's screen options the app reads (e.g. show_chat_read_member); null for none. */
        public JsonObject ui;
        /** The code members type (or scan as a QR code) to join the group or to find their e-mail. */
        public String group_code;
    }

    /** A member of a group (the app's GroupUser extends Account: _id is the group-user id). */
    public static class GroupUser {
        public String _id;
        public String account_id;
        public String group_id;
        public String name;
        public String email;
        public String mobi_phone;
        public String mobi_e164;
        public String introduce = "";
        public JsonObject photo;
        public String level = "";
        public boolean admin;
        public String state = "normal";
        public List<String> departments = new ArrayList<>();
        public String reg_dt;
        public String update_dt;
        /** "yes" once the member agreed to the group, "no" when refused; null while not asked. */
        public String agree;
        /** End of the member's use of the group (with the group's licence, the group can't be entered after it). */
        public String expire_dt;
        /** The member's parking safe number and first car (ParkingHandler), or null. */
        public JsonObject parking_phone;
        /** The member's policy {shown_org} (0: no organisation chart); null for the default (OrganizationHandler.userJson). */
        public JsonObject policy;
    }

    public static class Invitation {
        public String _id;
        public String group_id;
        public String group_name;
        public String type = "group";
        public JsonObject caller;
        public JsonObject target;
        public String reg_dt;
        transient String targetAccountId;
        public String party_id;
        public String party_name;
    }

    public static class AccountContact {
        public Account account;
        public String block_type = "";
        public String mobi_e164;
        public String mobi_phone;
        public String name;
        public String owner_id;
        public String reg_dt;
        public String update_dt;
    }

    public static class AccountBlock {
        public String _id;
        public String account_id;
        public boolean deleted;
        public String name;
        public String owner_id;
        public String photo_thumb_url;
        public String type = "msg";
        public String reg_dt;
        public String update_dt;
    }

    public static class Chatroom {
        public String _id;
        public String creator_id;
        public boolean party;
        public List<String> members = new ArrayList<>();
        public String name;
        public String type = "nor";
        /** Set only on NotiTalk bulletin rooms (parking, poll, …); FCM "cm" carries it as chat_type. */
        public String category;
        public String group_id;
        public String reg_dt;
        public String update_dt;
        public List<String> one2one_members;
        transient final List<Chat> chats = new ArrayList<>();
        /** chat _id → time it was deleted (withdrawn), for the "delete" list of a sync. */
        transient final Map<String, String> deleted = new LinkedHashMap<>();
        /** accountId → "on"/"off" push alert setting. */
        transient final Map<String, String> pushAlert = new LinkedHashMap<>();
        transient final Set<String> doNotPushNotitalk = new HashSet<>();
    }

    public static class Chat {
        public String _id;
        public long req_no;
        public String room_id;
        public String group_id;
        public String creator_id;
        public String name;
        public boolean deleted;
        public List<String> un_read_members = new ArrayList<>();
        public int un_read;
        public String type;
        public String reg_dt;
        public String update_dt;
        public JsonObject msg = new JsonObject();
        public JsonObject meta = new JsonObject();
        transient boolean fileDeleted;
    }

    /** An uploaded file; served at /files/{_id}/{name}. */
    public static class StoredFile {
        public String _id;
        public String name;
        public String contentType;
        public String md5;
        public String ownerId;
        /** End of the file's retention: it is not served after it. */
        public String expire_dt;
        transient byte[] bytes;
    }

    /** A board post (notice, schedule, timeline, 1:1 message) of a group. */
    public static class Post {
        public String _id;
        public String kind;
        public String group_id;
        public String party_id;
        public String creator_id;
        public JsonObject body = new JsonObject();
        public String reg_dt;
        public String update_dt;
        public boolean deleted;
        transient final List<JsonObject> replies = new ArrayList<>();
    }

    public static class HolidayTable {
        public String _id;
        public String name;
        public String lower_name;
        public String region_code = "KR";
        public String begin_date;
        public String end_date;
        public boolean repeat;
        public boolean deleted;
        public String reg_dt;
        public String update_dt;
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Token> tokens = new LinkedHashMap<>();
    public final Map<String, TranId> tranIds = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Map<String, GroupUser> groupUsers = new LinkedHashMap<>();
    public final Map<String, Invitation> invitations = new LinkedHashMap<>();
    /** ownerId → contacts of that owner. */
    public final Map<String, List<AccountContact>> contacts = new LinkedHashMap<>();
    public final Map<String, AccountBlock> blocks = new LinkedHashMap<>();
    public final Map<String, Chatroom> rooms = new LinkedHashMap<>();
    public final Map<String, Chat> chats = new LinkedHashMap<>();
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    public final Map<String, Post> posts = new LinkedHashMap<>();
    public final Map<String, HolidayTable> holidays = new LinkedHashMap<>();

    /** Lifetime of an access token; after it the app gets -7 and refreshes. */
    public volatile long tokenTtlMillis = Long.getLong("stubserver.token.ttl.ms", 24L * 3600 * 1000);
    /** Delay before a phone-check call counts as answered (0: at once). */
    public volatile long thinkCallDelayMillis = Long.getLong("stubserver.thinkcall.delay.ms", 0L);
    /** The last code e-mailed to each address (lower case), as the mail to the user holds it. */
    public final Map<String, String> emailCodes = new LinkedHashMap<>();

    /** The account of an access token, or -6 (no token) / -7 (unknown or expired token). */
    public synchronized String accountForToken(String token) {
        if (token == null || token.trim().isEmpty())
            throw new ApiError(ApiError.NO_TOKEN, "No token provided");
        Token t = tokens.get(token.trim());
        if (t == null || t.expiresAt < System.currentTimeMillis() || !accounts.containsKey(t.accountId))
            throw new ApiError(ApiError.INVALID_TOKEN, "Invalid token");
        return t.accountId;
    }

    public synchronized String issueToken(String accountId) {
        String token = Json.newId() + Json.newId();
        Token t = new Token();
        t.accountId = accountId;
        t.expiresAt = System.currentTimeMillis() + tokenTtlMillis;
        tokens.put(token, t);
        return token;
    }

    /** Makes every token of an account invalid (the next call gets -7), for tests of the re-auth path. */
    public synchronized void expireTokens(String accountId) {
        tokens.values().removeIf(t -> t.accountId.equals(accountId));
    }

    public synchronized Account account(String id) {
        Account a = accounts.get(id);
        if (a == null)
            throw new ApiError(ApiError.NOT_FOUND, "Not found account: " + id);
        return a;
    }

    public synchronized Account accountByEmail(String email) {
        for (Account a : accounts.values())
            if (a.email != null && a.email.equalsIgnoreCase(email))
                return a;
        return null;
    }

    public synchronized Account accountByPhone(String anyFormat) {
        String e164 = Json.e164(anyFormat);
        for (Account a : accounts.values())
            if (!e164.isEmpty() && e164.equals(a.mobi_e164))
                return a;
        return null;
    }

    /** The group a code stands for, or null. */
    public synchronized Group groupByCode(String code) {
        for (Group g : groups.values())
            if (!g.deleted && code != null && !code.isEmpty() && code.equals(g.group_code))
                return g;
        return null;
    }

    public synchronized Chatroom room(String id) {
        Chatroom r = rooms.get(id);
        if (r == null)
            throw new ApiError(ApiError.NOT_FOUND, "Not found chatroom: " + id);
        return r;
    }

    /** The room, when the account is one of its members; else -3 / -8. */
    public synchronized Chatroom memberRoom(String id, String accountId) {
        Chatroom r = room(id);
        if (!r.members.contains(accountId))
            throw new ApiError(ApiError.ACCESS_DENIED, "Access denied");
        return r;
    }

    public synchronized Group group(String id) {
        Group g = groups.get(id);
        if (g == null || g.deleted)
            throw new ApiError(ApiError.NOT_FOUND, "Not found group: " + id);
        return g;
    }

    public synchronized GroupUser groupUser(String groupId, String accountId) {
        for (GroupUser gu : groupUsers.values())
            if (gu.group_id.equals(groupId) && gu.account_id.equals(accountId))
                return gu;
        return null;
    }

    public synchronized List<String> fcmTokens(String accountId) {
        List<String> out = new ArrayList<>();
        for (Device d : devices.values())
            if (accountId.equals(d.accountId) && d.fcmToken != null && !d.fcmToken.isEmpty())
                out.add(d.fcmToken);
        return out;
    }

    /** Remembers the device record the app sent (object or text); its "id" is the FCM token. */
    public synchronized void saveDevice(String accountId, JsonObject info) {
        Account a = accounts.get(accountId);
        if (a != null) {
            a.device = info;
            a.conn_dt = Json.now();
        }
        String fcm = Json.str(info, "id");
        String key = fcm.isEmpty() ? "account:" + accountId + ":" + Json.str(info, "mobi_key") : fcm;
        Device d = new Device();
        d.fcmToken = fcm;
        d.accountId = accountId;
        d.info = info;
        devices.put(key, d);
    }

    /** Blocks between two accounts, either way round. */
    public synchronized boolean blocked(String a, String b) {
        for (AccountBlock bl : blocks.values())
            if (!bl.deleted && ((bl.owner_id.equals(a) && bl.account_id.equals(b))
                    || (bl.owner_id.equals(b) && bl.account_id.equals(a))))
                return true;
        return false;
    }
}
