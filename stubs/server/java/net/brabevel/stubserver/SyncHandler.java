/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * Start-up sync area: badge counts (unread chats per room, new board posts per group and kind,
 * open invitations), holiday tables, the account keep-alive and error reports.
 */
package net.brabevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SyncHandler extends Handler {
    /** "account|group|party|kind" → time the account last cleared that badge. */
    private final Map<String, String> cleared = new LinkedHashMap<>();
    /** Error reports the app sent (POST /error). */
    public final List<JsonObject> errorReports = new ArrayList<>();

    public SyncHandler(StubServer server) {
        super(server);
        seedHolidays();
    }

    @Override
    public void register(Router r) {
        r.add("GET", "/accounts/{id}/badges", this::badges);                   // start S4
        r.add("PUT", "/accounts/{id}/badges", this::clearBadge);
        r.add("PUT", "/accounts/{id}/badges/init", this::initBadges);           // start S3 login
        r.add("GET", "/holiday-tables", this::holidays);                        // start S3
        r.add("PUT", "/accounts/{id}/keep_alive", this::keepAlive);
        r.open("POST", "/error", this::error);
    }

    private void seedHolidays() {
        String[][] rows = {{"신정", "0101"}, {"삼일절", "0301"}, {"어린이날", "0505"}, {"현충일", "0606"},
                {"광복절", "0815"}, {"개천절", "1003"}, {"한글날", "1009"}, {"성탄절", "1225"}};
        synchronized (store) {
            for (String[] row : rows)
                addHoliday(row[0], row[1], row[1], true);
        }
    }

    /** A holiday: repeating ones are "MMdd", others "yyyyMMdd" (as the app's HolidayTables reads them). */
    public Store.HolidayTable addHoliday(String name, String begin, String end, boolean repeat) {
        Store.HolidayTable h = new Store.HolidayTable();
        h._id = Json.newId();
        h.name = name;
        h.lower_name = name.toLowerCase();
        h.begin_date = begin;
        h.end_date = end;
        h.repeat = repeat;
        h.reg_dt = h.update_dt = Json.now();
        synchronized (store) {
            store.holidays.put(h._id, h);
        }
        return h;
    }

    private Object holidays(Req req) {
        String syncDt = req.q("holiday_table_sync_dt");
        String region = req.q("region_code");
        JsonArray rows = new JsonArray();
        synchronized (store) {
            for (Store.HolidayTable h : store.holidays.values())
                if (Json.after(h.update_dt, syncDt) && (region.isEmpty() || region.equalsIgnoreCase(h.region_code)))
                    rows.add(Json.tree(h));
        }
        JsonObject d = new JsonObject();
        d.add("rows", rows);
        d.addProperty("sync_dt", Json.now());
        return d;
    }

    private String key(String accountId, String groupId, String partyId, String kind) {
        return accountId + "|" + (groupId == null ? "" : groupId) + "|" + (partyId == null ? "" : partyId) + "|" + kind;
    }

    /** S4: badge counts of the caller. */
    private Object badges(Req req) {
        String me = req.accountId;
        JsonObject d = new JsonObject();
        JsonArray groups = new JsonArray();
        JsonArray parties = new JsonArray();
        JsonArray chat = new JsonArray();
        int groupInv = 0;
        synchronized (store) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Store.Post p : store.posts.values()) {
                if (p.deleted || me.equals(p.creator_id))
                    continue;
                boolean isParty = p.party_id != null && !p.party_id.isEmpty();
                if (!isParty && store.groupUser(p.group_id, me) == null)
                    continue;
                // The app's badge type: g or p, then the kind's initial (gn notice, ps schedule, gt timeline …).
                String type = (isParty ? "p" : "g") + p.kind.charAt(0);
                String since = cleared.getOrDefault(key(me, p.group_id, p.party_id, type),
                        cleared.getOrDefault(key(me, "", "", "*"), ""));
                if (Json.after(p.reg_dt, since))
                    counts.merge((isParty ? "P|" + p.party_id : "G|" + p.group_id) + "|" + type, 1, Integer::sum);
            }
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                String[] k = e.getKey().split("\\|");
                JsonObject id = new JsonObject();
                id.addProperty("type", k[2]);
                id.addProperty(k[0].equals("P") ? "party_id" : "group_id", k[1]);
                JsonObject row = new JsonObject();
                row.add("_id", id);
                row.addProperty("count", e.getValue());
                (k[0].equals("P") ? parties : groups).add(row);
            }
            for (Store.Chatroom room : store.rooms.values()) {
                if (!room.members.contains(me))
                    continue;
                int n = server.chats.unread(room, me);
                if (n > 0) {
                    JsonObject row = new JsonObject();
                    row.addProperty("_id", room._id);
                    row.addProperty("count", n);
                    chat.add(row);
                }
            }
            for (Store.Invitation inv : store.invitations.values())
                if (me.equals(inv.targetAccountId))
                    groupInv++;
        }
        d.add("groups", groups);
        d.add("parties", parties);
        d.add("chat", chat);
        d.addProperty("oidriver_count", 0);
        d.addProperty("group_inv_count", groupInv);
        d.addProperty("party_inv_count", 0);
        return d;
    }

    /** Clears one badge {group_id, party_id, type}. */
    private Object clearBadge(Req req) {
        synchronized (store) {
            cleared.put(key(req.accountId, req.s("group_id"), req.s("party_id"), req.s("type")), Json.now());
        }
        return null;
    }

    /** S3 login: clears every board badge of the caller. */
    private Object initBadges(Req req) {
        synchronized (store) {
            cleared.keySet().removeIf(k -> k.startsWith(req.accountId + "|"));
            cleared.put(key(req.accountId, "", "", "*"), Json.now());
        }
        return null;
    }

    private Object keepAlive(Req req) {
        synchronized (store) {
            store.account(req.accountId).conn_dt = Json.now();
        }
        JsonObject d = new JsonObject();
        d.addProperty("keep_alive_period", Long.getLong("stubserver.keep_alive_period", 600000L));
        return d;
    }

    private Object error(Req req) {
        synchronized (errorReports) {
            errorReports.add(req.body);
        }
        return null;
    }
}
