/*
 * Keeps one shared, in-memory set of a group's boards keyed by board id, plus a map from
 * department id to the ids of boards shared with that department. init loads both from the article
 * database and records the group id, which the default entry and the department search use later.
 * Callers read sorted lists from getItems, optionally filtered by a search text that matches board
 * names or the departments the department database returns for that text. uninit clears both maps
 * and drops the shared instance, so the next getInstance builds a fresh one.
 */
package net.brabevel.oitalk.group.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.database.ArticleDB;
import net.brabevel.oitalk.database.DepartmentDB;

public class BoardData {
  private static BoardData instance;
  /**
   * Non-deleted boards keyed by _id; a later put with the same id replaces the earlier item.
   */
  private Map<String, BoardItem> items = new ConcurrentHashMap<String, BoardItem>();
  /**
   * Department id to the ids of boards shared with it; only init fills it, and while it is empty
   * isAllPublic is true for every board.
   */
  private Map<String, List<String>> departmentBoardIds = new HashMap<String, List<String>>();
  private String selectId = null;
  private String groupId;

  /**
   * Placeholder board with an empty id that getItems() puts first; its group id is whatever the
   * last init set, null before any init.
   */
  private BoardItem createDefaultItem() {
    BoardItem item = new BoardItem();
    item._id = "";
    item.group_id = groupId;
    return item;
  }

  public static BoardData getInstance() {
    if (instance == null) {
      instance = new BoardData();
    }
    return instance;
  }

  /**
   * Replaces the whole board set: existing entries are cleared first, even when the new list is
   * null or empty, so an empty list leaves the map empty. Items flagged deleted are skipped.
   */
  public void addAll(List<BoardItem> items) {
    if (this.items != null) {
      this.items.clear();
    }
    if (items == null || items.isEmpty()) {
      return;
    }
    for (BoardItem item : items) {
      if (item.deleted) {
        continue;
      }
      put(item);
    }
  }

  public void clears() {
    if (items != null) {
      items.clear();
    }
    if (departmentBoardIds != null) {
      departmentBoardIds.clear();
    }
  }

  /**
   * Removes each listed board id from the map, then returns every id still left, which are the
   * held ids the list does not mention. Example: held {a, b, c} and list [a, c] give [b], and only
   * b stays in the map. The list must not be null.
   */
  public List<String> findRemoveIds(List<BoardItem> items) {
    for (BoardItem item : items) {
      remove(item._id);
    }
    Iterator<String> ids = this.items.keySet().iterator();
    List<String> removeItems = new ArrayList<>();
    while (ids.hasNext()) {
      removeItems.add(ids.next());
    }
    return removeItems;
  }

  /**
   * Returns null rather than an empty list when no board is held; order follows the map's key
   * order.
   */
  public List<String> getIds() {
    if (items == null || items.isEmpty()) {
      return null;
    }
    List<String> ids = new ArrayList<String>(items.keySet());
    return ids;
  }


  /**
   * Sorted by BoardItem's natural order, then the default item is inserted at index 0; with no
   * boards the list is empty and has no default item.
   */
  public List<BoardItem> getItems() {
    List<BoardItem> items = new ArrayList<BoardItem>();
    if (this.items == null || this.items.isEmpty()) {
      return items;
    }
    Iterator<String> ids = this.items.keySet().iterator();
    while (ids.hasNext()) {
      items.add(this.items.get(ids.next()));
    }
    sortOrder(items);
    items.add(0, createDefaultItem());
    return items;
  }

  /**
   * Unlike getItems(), the result never has the default item. Matches from two sources are merged
   * by board id, so a board found both ways appears once: boards whose name contains the text as a
   * case-sensitive substring, and boards listed in departmentBoardIds under the department ids the
   * department database returns for the text.
   */
  public List<BoardItem> getItems(String searchText) {
    if (Utils.isEmpty(searchText)) {
      return getItems();
    }
    List<String> ids = DepartmentDB.getInstance().getDepartmentIds(groupId, searchText);
    Map<String, BoardItem> boards = new ConcurrentHashMap<String, BoardItem>();
    Iterator<String> iters = items.keySet().iterator();
    while (iters.hasNext()) {
      BoardItem item = items.get(iters.next());
      if (item == null) {
        continue;
      }
      if (item.getName().contains(searchText)) {
        boards.put(item._id, item);
      }
    }
    for (String id : ids) {
      List<String> boardIds = departmentBoardIds.get(id);
      if (boardIds == null || boardIds.isEmpty()) {
        continue;
      }
      for (String boardId : boardIds) {
        BoardItem item =  items.get(boardId);
        if (item == null) {
          continue;
        }
        boards.put(item._id, item);
      }
    }
    List<BoardItem> items = new ArrayList<BoardItem>();
    if(!boards.isEmpty()) {
      items.addAll(boards.values());
    }
    sortOrder(items);
    return items;
  }



  /**
   * Returns an empty string for an unknown id and when nothing is loaded.
   */
  public String getName(String boardId) {
    if (this.items == null || this.items.isEmpty()) {
      return "";
    }
    BoardItem item = this.items.get(boardId);
    if (item == null) {
      return "";
    }
    return item.getName();
  }

  public String getSelectId() {
    return selectId;
  }

  /**
   * Clears first so boards from a previous group do not linger. A failure reading the share map is
   * only printed: the boards stay loaded and departmentBoardIds stays empty. groupId is set after
   * both reads.
   */
  public void init(String groupId) {
    clears();
    putAll(ArticleDB.getInstance().getBoards(groupId));
    try {
      departmentBoardIds.putAll(ArticleDB.getInstance().getBoardShare(groupId));
    } catch (Exception e) {
      e.printStackTrace();
    }
    this.groupId = groupId;
  }

  /**
   * True when no department's share list names the board; counting every occurrence gives the same
   * answer as stopping at the first.
   */
  public boolean isAllPublic(String boardId) {
    int count = 0;
    Iterator<String> ids = departmentBoardIds.keySet().iterator();
    while (ids.hasNext()) {
      List<String> ids2 = departmentBoardIds.get(ids.next());
      if (ids2 == null || ids2.isEmpty()) {
        continue;
      }
      for (String id : ids2) {
        if (id.equals(boardId)) {
          count++;
        }
      }
    }

    return count < 1;
  }

  public boolean isEmpty() {
    return this.items == null || this.items.isEmpty();
  }


  public void put(BoardItem item) {
    if (items == null || item == null) {
      return;
    }
    items.put(item._id, item);
  }

  public void putAll(Map<String, BoardItem> items) {
    if (this.items == null || items == null || items.isEmpty()) {
      return;
    }
    this.items.putAll(items);
  }

  public void remove(String id) {
    if (items == null) {
      return;
    }
    items.remove(id);
  }

  /**
   * Lists of size 0 or 1 are left as they are; larger ones use BoardItem's natural ordering.
   */
  public void sortOrder(List<BoardItem> items) {
    if (items.size() <= 1) {
      return;
    }
    Collections.sort(items);
  }

  /**
   * selectId and groupId live on the discarded object, so the next getInstance starts with both
   * null.
   */
  public void uninit() {
    clears();
    instance = null;
  }
}
