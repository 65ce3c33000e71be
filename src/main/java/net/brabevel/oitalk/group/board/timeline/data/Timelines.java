package net.brabevel.oitalk.group.board.timeline.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._Good;

/**
 * Process-wide cache of the timelines of the last loaded group, keyed by timeline id, beside the
 * board cache in Boards.
 */
public class Timelines {
	private static Map<String, Timeline> items = new ConcurrentHashMap<String, Timeline>();

	/**
	 * Entries flagged deleted are removed instead of stored. With a board id list, only timelines
	 * of those boards and of the free board (empty board id) are kept; a null list keeps every board.
	 */
	public static void addItems(List<Timeline> timelines, List<String> boardIds) {
		if (timelines == null || timelines.isEmpty()) {
			return;
		}

		for (Timeline item : timelines) {
			if (item == null || item._id == null) {
				continue;
			}
			if (item.deleted) {
				removeItem(item._id);
				continue;
			}
			if (boardIds != null && item.board_id != null && !item.board_id.isEmpty() && !boardIds.contains(item.board_id)) {
				continue;
			}
			items.put(item._id, item);
		}
	}

	/**
	 * Only timelines already in the cache are replaced (or removed when flagged deleted), so a
	 * filtered list is not widened by a sync.
	 */
	public static void updateItems(List<Timeline> timelines) {
		if (timelines == null || timelines.isEmpty()) {
			return;
		}

		for (Timeline item : timelines) {
			if (item == null || item._id == null || !items.containsKey(item._id)) {
				continue;
			}
			if (item.deleted) {
				removeItem(item._id);
			} else {
				items.put(item._id, item);
			}
		}
	}

	public static void updateItem(Timeline item) {
		if (item == null || item._id == null) {
			return;
		}
		items.put(item._id, item);
	}

	/**
	 * A null good removes the current account's like; any other good is added as its like.
	 */
	public static void updateGood(String timelineId, _Good good) {
		Timeline item = getItem(timelineId);
		if (item == null) {
			return;
		}

		if (good == null) {
			if (item.is_my_good && item.num_good > 0) {
				item.num_good--;
			}
			item.removeGood(App.getAccountId());
			item.is_my_good = false;
		} else {
			if (!item.is_my_good) {
				item.num_good++;
			}
			item.addGood(good);
			item.is_my_good = true;
		}
	}

	public static Timeline getItem(String timelineId) {
		if (timelineId == null) {
			return null;
		}
		return items.get(timelineId);
	}

	/**
	 * A new list, newest first, that the caller may change.
	 */
	public static List<Timeline> getItems() {
		List<Timeline> list = new ArrayList<Timeline>(items.values());
		Collections.sort(list);
		return list;
	}

	public static Map<String, Timeline> getMap() {
		return items;
	}

	public static Iterator<String> getIterator() {
		return items.keySet().iterator();
	}

	public static int getUnreadCount() {
		int count = 0;
		for (Timeline item : items.values()) {
			if (!item.read) {
				count++;
			}
		}
		return count;
	}

	public static boolean isEmpty() {
		return items.isEmpty();
	}

	public static void removeItem(String timelineId) {
		if (timelineId == null) {
			return;
		}
		items.remove(timelineId);
	}

	public static void removeItems(List<String> timelineIds) {
		if (timelineIds == null) {
			return;
		}
		for (String id : timelineIds) {
			removeItem(id);
		}
	}

	public static void clear() {
		clearItems();
	}

	public static void clearItems() {
		items.clear();
	}

	public static void uninit() {
		clear();
	}
}
