/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * Poll area (chat.poll.PollDetailActivity): a poll as one member sees it (GET /polls/{id}) and a
 * member's vote (PUT /polls/{id}/do). Polls are made on the web, not in the app, so addPoll()
 * stands for that page. Counts and rates are worked out from the votes the server holds.
 */
package net.brabevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PollHandler extends Handler {
    /** The app's ApiErrorCode values for polls. */
    static final int ERR_NOT_YET_START_POLL = -55;
    static final int ERR_ALREADY_END_POLL = -56;
    static final int ERR_NO_RETRIES_POLL = -58;
    static final int ERR_ALREADY_CANCELED_POLL = -60;

    static class Poll {
        String _id;
        String roomId;
        String groupId;
        String creatorId;
        String subject;
        String state = "start";
        boolean retryable;
        int selectableCount = 1;
        String regDt;
        String endDt;
        /** item _id → item text, in order. */
        final Map<String, String> items = new LinkedHashMap<>();
        /** account id → the item ids it voted for. */
        final Map<String, List<String>> votes = new LinkedHashMap<>();
    }

    private final Map<String, Poll> polls = new LinkedHashMap<>();

    public PollHandler(StubServer server) {
        super(server);
    }

    @Override
    public void register(Router r) {
        r.add("GET", "/polls/{id}", this::getPoll);
        r.add("PUT", "/polls/{id}/do", this::doPoll);
    }

    /** The web page's side: a started poll in a room, with its items. Returns the poll's id. */
    public String addPoll(String roomId, String creatorId, String subject, List<String> items,
                          int selectableCount, boolean retryable) {
        synchronized (store) {
            Store.Chatroom room = store.memberRoom(roomId, creatorId);
            Poll p = new Poll();
            p._id = Json.newId();
            p.roomId = room._id;
            p.groupId = room.group_id;
            p.creatorId = creatorId;
            p.subject = subject;
            p.selectableCount = selectableCount;
            p.retryable = retryable;
            p.regDt = Json.now();
            p.endDt = Json.date(Json.nowMillis() + 7L * 24 * 3600 * 1000);
            for (String item : items)
                p.items.put(Json.newId(), item);
            polls.put(p._id, p);
            room.update_dt = p.regDt;
            return p._id;
        }
    }

    /** Ends (or cancels) a poll, as its creator does on the web. */
    public void setState(String pollId, String state) {
        synchronized (store) {
            poll(pollId).state = state;
        }
    }

    private Poll poll(String id) {
        Poll p = polls.get(id);
        if (p == null)
            throw new ApiError(ApiError.NOT_FOUND, "Not found poll");
        return p;
    }

    /** The poll as one member sees it: counts per item, its own choices, turnout. */
    JsonObject pollJson(Poll p, String viewer) {
        Store.Chatroom room = store.rooms.get(p.roomId);
        int members = room != null ? room.members.size() : 0;
        List<String> mine = p.votes.getOrDefault(viewer, new ArrayList<>());

        JsonObject o = new JsonObject();
        o.addProperty("_id", p._id);
        o.addProperty("id", p._id);
        o.addProperty("creator_id", p.creatorId);
        o.addProperty("subject", p.subject);
        o.addProperty("group_id", p.groupId);
        o.addProperty("state", p.state);
        o.addProperty("retryable", p.retryable);
        o.addProperty("selectable_count", p.selectableCount);
        o.addProperty("open_member", true);
        o.addProperty("secret", false);
        o.addProperty("reg_dt", p.regDt);
        o.addProperty("start_dt", p.regDt);
        o.addProperty("end_dt", p.endDt);
        o.addProperty("total_member_count", members);
        o.addProperty("total_poll_count", p.votes.size());
        o.addProperty("rate", members > 0 ? Math.round(p.votes.size() * 100.0 / members) : 0);
        o.addProperty("i_selected", !mine.isEmpty());
        o.add("files", new JsonArray());

        JsonArray items = new JsonArray();
        for (Map.Entry<String, String> e : p.items.entrySet()) {
            int count = 0;
            for (List<String> v : p.votes.values())
                if (v.contains(e.getKey()))
                    count++;
            JsonObject item = new JsonObject();
            item.addProperty("_id", e.getKey());
            item.addProperty("value", e.getValue());
            item.addProperty("poll_count", count);
            item.addProperty("i_selected", mine.contains(e.getKey()));
            items.add(item);
        }
        o.add("items", items);
        return o;
    }

    /** A room's polls as one member sees them (the room's "polls" property). */
    JsonArray roomPolls(String roomId, String viewer) {
        JsonArray out = new JsonArray();
        for (Poll p : polls.values())
            if (p.roomId.equals(roomId))
                out.add(pollJson(p, viewer));
        return out;
    }

    /** BO28: only members of the poll's room may read it. */
    private Object getPoll(Req req) {
        synchronized (store) {
            Poll p = poll(req.var(0));
            store.memberRoom(p.roomId, req.accountId);
            JsonObject d = new JsonObject();
            d.add("row", pollJson(p, req.accountId));
            d.add("next_polls", new JsonArray());
            return d;
        }
    }

    /** BO29: a member's vote {item_ids}. A second vote replaces the first only on retryable polls. */
    private Object doPoll(Req req) {
        synchronized (store) {
            Poll p = poll(req.var(0));
            store.memberRoom(p.roomId, req.accountId);
            if ("end".equals(p.state))
                throw new ApiError(ERR_ALREADY_END_POLL, "Already ended poll");
            if ("cancel".equals(p.state))
                throw new ApiError(ERR_ALREADY_CANCELED_POLL, "Already canceled poll");
            if (!"start".equals(p.state))
                throw new ApiError(ERR_NOT_YET_START_POLL, "Not yet started poll");
            if (p.votes.containsKey(req.accountId) && !p.retryable)
                throw new ApiError(ERR_NO_RETRIES_POLL, "No retries");

            List<String> ids = Json.strings(req.body, "item_ids");
            if (ids.isEmpty() || (p.selectableCount > 0 && ids.size() > p.selectableCount))
                throw new ApiError(ApiError.INVALID_PARAM, "Invalid item_ids");
            for (String id : ids)
                if (!p.items.containsKey(id))
                    throw new ApiError(ApiError.INVALID_PARAM, "Invalid item_ids");

            p.votes.put(req.accountId, new ArrayList<>(ids));
            JsonObject d = new JsonObject();
            d.addProperty("result_code", 0);
            d.add("next_polls", new JsonArray());
            return d;
        }
    }
}
