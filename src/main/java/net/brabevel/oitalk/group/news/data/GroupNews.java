/*
 * Holds the news boards of one group in memory, keyed by board id, and hands them out sorted by
 * registration string with the latest first. Boards arrive one at a time or in lists through
 * addNews, which drops deleted ones and anything older than four days, or in bulk from the
 * database through init and loadNews. init clears the map and reloads on a background thread, then
 * fires the callback there. Every method reads and writes the same ConcurrentHashMap, so reads and
 * writes from different threads do not need outside locking.
 */
package net.brabevel.oitalk.group.news.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.database.DBManager;

public class GroupNews {
    /**
     * Keyed by Board._id, so a board with an id already present replaces the older entry.
     * ConcurrentHashMap rejects null keys and values, so a board with a null _id throws on put.
     */
    private ConcurrentHashMap<String, Board> boardsById = new ConcurrentHashMap<>();
    /**
     * Sorts in descending order by reg_dt, compared as text and ignoring case. A null or empty
     * date becomes "", which is lower than any other string, so such boards sort last.
     */
    private final Comparator<Board> dateComparator = new Comparator<Board>() {
        @Override
        public int compare(Board lhs, Board rhs) {
            String lDate = TextUtils.isEmpty(lhs.reg_dt) ? "" : lhs.reg_dt;
            String rDate = TextUtils.isEmpty(rhs.reg_dt) ? "" : rhs.reg_dt;
            return rDate.compareToIgnoreCase(lDate);
        }
    };

    public GroupNews() {

    }

    public void addNews(List<Board> boards) {
        if (boards != null && !boards.isEmpty()) {
            for (Board board : boards) {
                addNews(board);
            }
        }
    }

    public void addNews(Board board) {
        if (board == null) {
            return;
        }

        // A board flagged deleted is removed from the map, not stored, so one incoming list can
        // both add and retract entries.
        if (board.deleted) {
            removeNews(board);
        } else {
            // keep only news registered within the last four days
            long today = DateUtil.getCurrentTimeMillis();
            // Four days in milliseconds: 4 × 24 × 60 × 60 × 1000 = 345,600,000.
            long fourDays = 345600000L;
            long deleteDate = today - fourDays;
            // Only boards strictly newer than now minus four days are kept. A board registered
            // exactly four days ago fails the check and is silently ignored, and so is a stale
            // copy of a board already stored.
            if (DateUtil.convertUTCToLocalTimeMillis(board.reg_dt) > deleteDate) {
                boardsById.put(board._id, board);
            }
        }
    }

    public void clears() {
        if (boardsById != null) {
            boardsById.clear();
        }
    }

    /**
     * A null id throws NullPointerException from ConcurrentHashMap.get while the map holds
     * entries; when the map is empty the isEmpty check returns null first.
     */
    public Board findNews(String id) {
        if (isEmpty()) {
            return null;
        } else {
            return boardsById.get(id);
        }
    }

    /**
     * Returns a new list each time, so callers can reorder or change it without touching the map.
     */
    public List<Board> getNews() {
        List<Board> boards = new ArrayList<>();
        if (isEmpty()) {
            return boards;
        } else {
            boards.addAll(boardsById.values());
            sort(boards);
            return boards;
        }
    }

    /**
     * clears runs before loadNews so rows left over from another group are gone first. The
     * callback fires on the background thread, not the caller's.
     */
    public void init(String groupId, final Callbacks.Callback0 callback) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                clears();
                loadNews(groupId, callback);
            }
        });
    }

    public boolean isEmpty() {
        return boardsById.isEmpty();
    }

    /**
     * Old rows for the group are deleted in the database before the rest are read. Rows loaded
     * here go straight into the map through putAll, without addNews's four-day check.
     */
    public void loadNews(String groupId, final Callbacks.Callback0 callback) {

        DBManager.getInstance().deletePartyNewsOldDatas(groupId);
        putAll(DBManager.getInstance().getPartyNewsAll(groupId));
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * A null or empty map empties the whole collection, so a database read that returns nothing
     * wipes what was held. A non-empty map is merged in, and existing ids not in it stay.
     */
    public void putAll(Map<String, Board> boards) {
        if (boards == null || boards.isEmpty()) {
            clears();
        } else {
            boardsById.putAll(boards);
        }
    }

    public void removeNews(Board board) {
        if (board == null) {
            return;
        }

        if (boardsById.containsKey(board._id)) {
            boardsById.remove(board._id);
        }
    }

    public void sort(List<Board> boards) {
        if (boards != null && !boards.isEmpty()) {
            Collections.sort(boards, dateComparator);
        }
    }

    public void uninit() {
        clears();
    }
}
