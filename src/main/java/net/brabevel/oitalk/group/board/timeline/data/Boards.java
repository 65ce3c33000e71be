/*
 * Keeps a process-wide static cache of one group's boards, keyed by board id, along with a
 * department-to-boards share map and its reverse. loadBoards clears all three maps and refills
 * them from DBManager on a worker thread, then calls the callback on that thread, so readers
 * should wait for it. getItems() returns every board sorted by order and then name, with a
 * blank-id entry prepended. getItems with a condition returns name matches joined with boards
 * shared to the given departments.
 */
package net.brabevel.oitalk.group.board.timeline.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.database.DBManager;

public class Boards {
	/**
	 * ConcurrentHashMap rejects null keys, so adding an item whose _id is null throws
	 * NullPointerException.
	 */
	private static Map<String, BoardItem> items = new ConcurrentHashMap<String, BoardItem>();

	/**
	 * boardShares maps a department id to its board ids; reverseBoardShares maps a board id to its
	 * department ids and is filled by addReverseShare.
	 */
	private static Map<String, List<String>> boardShares = new ConcurrentHashMap<String, List<String>>();
	private static Map<String, List<String>> reverseBoardShares = new ConcurrentHashMap<String, List<String>>();

	public static void addItem(BoardItem item) {
		if (item == null) {
			return;
		}

		if (items != null) {
			items.put(item._id, item);
		}
	}

	/**
	 * Each element is applied as an upsert, or as a removal when deleted is set, so a later entry
	 * for the same id overrides an earlier one.
	 */
	public static void addItems(List<BoardItem> boardItems) {
		if (boardItems == null || boardItems.isEmpty()) {
			return;
		}

		for (BoardItem item : boardItems) {
			if (item.deleted) {
				removeItem(item._id);
			} else {
				addItem(item);
			}
		}
	}

	/**
	 * Concatenates the share lists without removing duplicates; getItems removes them through its
	 * map.
	 */
	private static List<String> getSharedBoardIds(List<String> teamIds) {
		List<String> boardIds = new ArrayList<String>();

		if (teamIds == null || teamIds.isEmpty()
				|| boardShares == null || boardShares.isEmpty()) {
			return boardIds;
		}

		for (String teamId : teamIds) {
			List<String> shares = boardShares.get(teamId);
			if (shares != null && !shares.isEmpty()) {
				boardIds.addAll(shares);
			}
		}

		return boardIds;
	}

	public static void clear() {
		clearItems();
		clearIds();
	}

	public static void clearIds() {
		if (boardShares != null) {
			boardShares.clear();
		}
		if (reverseBoardShares != null) {
			reverseBoardShares.clear();
		}
	}

	public static void clearItems() {
		if (items != null) {
			items.clear();
		}
	}

	private static void putBoardShares(Map<String, List<String>> shares) {
		if (shares == null || shares.isEmpty()) {
			return;
		}

		Iterator<String> it = shares.keySet().iterator();
		while (it.hasNext()) {
			String departmentId = it.next();
			// put replaces a department's list, but reverse entries only accumulate, which is why
			// loadBoards clears every map before refilling.
			boardShares.put(departmentId, shares.get(departmentId));
			addReverseShare(shares.get(departmentId), departmentId);
		}
	}

	private static void addReverseShare(List<String> boardIds, String departmentId) {
		if (boardIds == null || boardIds.isEmpty()) {
			return;
		}

		for (String boardId : boardIds) {
			if (!reverseBoardShares.containsKey(boardId)) {
				reverseBoardShares.put(boardId, new ArrayList<String>());
			}
			reverseBoardShares.get(boardId).add(departmentId);
		}
	}

	private static Comparator<BoardItem> nameComparator = new Comparator<BoardItem>() {
		@Override
		public int compare(BoardItem item1, BoardItem item2) {
			// Null and empty names both compare as "", so they sort ahead of every non-empty name.
			String name1 = !TextUtils.isEmpty(item1.name) ? item1.name : "";
			String name2 = !TextUtils.isEmpty(item2.name) ? item2.name : "";
			return name1.compareTo(name2);
		}
	};

	private static Comparator<BoardItem> orderComparator = new Comparator<BoardItem>() {
		@Override
		public int compare(BoardItem item1, BoardItem item2) {
			// Negative orders count as 0. For example, -3 and 0 tie and fall back to name, and 2
			// against 5 gives -1.
			int order1 = item1.order < 0 ? 0 : item1.order;
			int order2 = item2.order < 0 ? 0 : item2.order;

			return order1 == order2 ? nameComparator.compare(item1, item2)
					: (order1 > order2 ? 1 : -1);
		}
	};

	private static void sortByName(List<BoardItem> list) {
		Collections.sort(list, nameComparator);
	}

	private static void sortByOrder(List<BoardItem> list) {
		Collections.sort(list, orderComparator);
	}

	public static List<String> getIds() {
		List<String> ids = new ArrayList<String>();

		if (items != null && !items.isEmpty()) {
			Iterator<String> it = items.keySet().iterator();
			while (it.hasNext()) {
				BoardItem item = getItem(it.next());
				if (item != null) {
					ids.add(item._id);
				}
			}
		}
		return ids;
	}

	public static BoardItem getItem(String boardId) {
		if (boardId == null) {
			return null;
		}

		return items != null ? items.get(boardId) : null;
	}

	public static List<BoardItem> getItems() {
		List<BoardItem> list = new ArrayList<BoardItem>();
		if (items == null) {
			return list;
		}

		Iterator<String> it = items.keySet().iterator();
		while (it.hasNext()) {
			BoardItem item = getItem(it.next());
			if (item != null) {
				list.add(item);
			}
		}

		if (list.size() > 0) {
			sortByOrder(list);
		}

		// Empty entry always shown first
		list.add(0, new BoardItem(""));
		return list;
	}

	public static List<BoardItem> getItems(String groupId, String condition,
			List<String> departmentIds) {
		List<BoardItem> list = new ArrayList<BoardItem>();

		Iterator<String> it = items.keySet().iterator();
		Map<String, BoardItem> map = new HashMap<String, BoardItem>();
		while (it.hasNext()) {
			BoardItem item = getItem(it.next());
			if (item == null) {
				continue;
			}

			String boardId = item._id;
			String name = item.name;
			// The match is a case-sensitive substring test. A board found both by name and by
			// share appears once, because the map is keyed by board id.
			if (name != null && name.contains(condition)
					&& !map.containsKey(boardId)) {
				map.put(boardId, item);
			}
		}

		List<String> boardIds = getSharedBoardIds(departmentIds);
		if (boardIds != null && !boardIds.isEmpty()) {
			for (String id : boardIds) {
				BoardItem item = getItem(id);
				if (item != null && !map.containsKey(id)) {
					map.put(id, item);
				}
			}
		}

		if (!map.isEmpty()) {
			list.addAll(map.values());
		}

		// Sorting happens only when there are two or more boards; this list gets no blank entry.
		if (list.size() > 1) {
			sortByOrder(list);
		}

		return list;
	}

	public static Map<String, BoardItem> getMap() {
		return items;
	}

	public static void init(final String groupId, final String userId,
			boolean admin, Callbacks.Callback0 done) {
		loadBoards(groupId, userId, admin, done);
	}

	/**
	 * True when the board has no department shares, or when its only share is an empty department
	 * id. For example, [""] gives true and ["d1"] gives false.
	 */
	public static boolean isAllMembersPublic(String boardId) {
		List<String> shares = reverseBoardShares != null ? reverseBoardShares.get(boardId)
				: null;
		return shares == null
				|| shares.isEmpty()
				|| (shares.size() == 1 && TextUtils.isEmpty(shares.get(0)));
	}

	public static boolean isEmpty() {
		return items != null ? items.isEmpty() : true;
	}

	public static boolean isExist(String groupId, boolean sqlDb) {
		if (sqlDb) {
			return DBManager.getInstance().isExistBoardList(groupId);
		}

		// Without sqlDb this checks only the share map, so a group that has boards but no shares
		// reports false.
		return !boardShares.isEmpty();
	}

	public static void loadBoards(final String groupId, final String userId,
			final boolean admin, final Callbacks.Callback0 callback) {
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				// Readers running during a load can see an empty or partly filled cache until the
				// callback fires.
				clear();

				Map<String, List<String>> shares = DBManager.getInstance()
						.getBoardShare(groupId);
				putBoardShares(shares);

				List<BoardItem> boardItems = DBManager.getInstance()
						.getBoardList(groupId);
				addItems(boardItems);

				if (callback != null) {
					callback.onDone();
				}
			}
		});
	}

	public static void removeItem(String boardId) {
		if (items == null) {
			return;
		}

		if (items.containsKey(boardId)) {
			items.remove(boardId);
		}
	}

	public static void uninit() {
		clear();
	}
}
