/*
 * Loads a group's news posts from the local news database, searches them by creator name or body
 * text on a background thread, and syncs new posts from the server. init or restore sets the group
 * id and starts beginLoad, which reads the database off the main thread and reports onInitDone
 * back on the main thread. refresh calls the server and on success reloads the database, clears
 * the badge and reruns the current keyword search before onSearchDone. setKeyword posts a search
 * through the handler, and search results reach the listener on the main thread.
 */
package net.brabevel.oitalk.group.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.Debug;
import net.brabevel.common.SoundSearcher;
import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.database.NewsDB;
import net.brabevel.oitalk.database.NewsSyncDtDB;
import net.brabevel.oitalk.group.presenter.GroupNewsContract;

public class GroupNewsModel extends BaseModel<GroupNewsContract.OnGroupNewsListener> {
  private String groupId;
  private Group group;
  /**
   * The background load replaces this reference with a new map, which main-thread readers such as
   * getItems then see.
   */
  private volatile Map<String, Board> boards = new ConcurrentHashMap<>();
  private Handler handler = new Handler();
  /**
   * Created once, so uninit can remove this same instance from the handler queue.
   */
  private Runnable searchRunnable;
  private String keyword;

  public GroupNewsModel(Context context) {
    super(context);
    searchRunnable = this::searchByKeyword;
  }

  private void beginLoadNews(String groupId, Callbacks.Callback0 callback) {
    executeBackgroundThread(() -> beginLoadNewsInBG(groupId, callback));
  }

  private void beginSearch(String keyword, Callbacks.Callback2 callback) {
    executeBackgroundThread(() -> beginSearchInBG(keyword, callback));
  }

  private void clear() {
    if (boards == null) {
      return;
    }
    boards.clear();
  }

  private String getBodyText(Board board) {
    return board != null && board.content != null && !isEmpty(board.content.body) ? board.content.body : "";
  }

  private String getKeyword() {
    return keyword;
  }

  private void postBoard(Board board) {
    if (boards == null) {
      return;
    }
    boards.put(board._id, board);
  }

  /**
   * beginInit marks loading as started; endInit in onLoadNewsDone ends it after the database read
   * finishes.
   */
  private void beginLoad() {
    beginInit();
    group = GroupDB.getInstance().get(groupId);
    beginLoadNews(groupId, this::onLoadNewsDone);
  }

  private void onLoadNewsDone() {
    endInit();
    if (getListener() != null) {
      getListener().onInitDone();
    }
  }

  /**
   * Old rows are deleted before reading so they do not come back. Swapping in a freshly filled map
   * drops boards that are no longer in the database.
   */
  private void beginLoadNewsInBG(String groupId, Callbacks.Callback0 callback) {
    Debug.beginTimeTracking("** GroupNews loadFromDB");
    NewsDB.getInstance().deleteOldDatas(groupId);
    Map<String, Board> loaded = new ConcurrentHashMap<>(NewsDB.getInstance().gets(groupId));
    boards = loaded;
    Debug.endTimeTracking("** GroupNews loadFromDB");
    executeMainThread(() -> notifyDone(callback));
  }

  private static void notifyDone(Callbacks.Callback0 callback) {
    if (callback != null) {
      callback.onDone();
    }
  }

  /**
   * With an empty keyword or no boards, all boards are delivered sorted. Otherwise boards with a
   * non-empty sec.type are skipped, and each remaining board matches on its creator name or its
   * body text. When the first character passes SoundSearcher.isEng, the lowercase and then the
   * uppercase keyword are tried on the name and then on the body; otherwise the keyword is used as
   * given. Matches are sorted, and the callback runs on the main thread.
   */
  private void beginSearchInBG(String keyword, Callbacks.Callback2 callback) {
    Runnable task;
    if (!isEmpty(keyword)  && !boards.isEmpty()) {
      List<Board> boards = new ArrayList<Board>(this.boards.values());
      List<Board> findBoards = new ArrayList<Board>();
      char c = keyword.charAt(0);
      boolean isFound;
      String adjustKeyword = "";
      String adjustKeyword2 = "";

      if (SoundSearcher.isEng(c)) {
        adjustKeyword = keyword.toLowerCase();
        adjustKeyword2 = keyword.toUpperCase();
      }
      for (Board board : boards) {
        if (board.sec != null && !isEmpty(board.sec.type)) {
          continue;
        }

        if (SoundSearcher.isEng(c)) {
          isFound = SoundSearcher.matchString(getCreatorName(findCreator(board.creator_id), board.creator_name), adjustKeyword);
          if (!isFound) {
            isFound = SoundSearcher.matchString(getCreatorName(findCreator(board.creator_id), board.creator_name), adjustKeyword2);
          }
          if (!isFound) {
            isFound = SoundSearcher.matchString(getBodyText(board), adjustKeyword);
          }
          if (!isFound) {
            isFound = SoundSearcher.matchString(getBodyText(board), adjustKeyword2);
          }
        } else {
          isFound = SoundSearcher.matchString(getCreatorName(findCreator(board.creator_id), board.creator_name), keyword);
          if (!isFound) {
            isFound = SoundSearcher.matchString(getBodyText(board), keyword);
          }
        }

        if (isFound) {
          findBoards.add(board);
        }
      }

      if (findBoards.size() > 1) {
        sortBoards(findBoards);
      }
      // The result list is built off the main thread and handed over whole, with code 0.
      task = () -> deliverResult(callback, findBoards);
    } else {
      task = () -> deliverAllItems(callback);
    }
    executeMainThread(task);
  }

  private static void deliverResult(Callbacks.Callback2 task, List<Board> boards) {
    if (task != null) {
      task.onDone(0, boards);
    }
  }

  private void deliverAllItems(Callbacks.Callback2 task) {
    if (task != null) {
      task.onDone(0, getItems());
    }
  }

  private void sortBoards(List<Board> boards) {
    if (boards == null || boards.size() <= 1) {
      return;
    }
    Collections.sort(boards);
  }

  public void clearBadge() {
    // Clears the group's news badges for the current account on the server, passing an empty value
    // and "gnews" and no callback.
    ApiClient.getInstance().clearBadges(MyAccount.getInstance().getId(), groupId, "", "gnews", null);
  }

  /**
   * Prefers the group member's name and falls back to the name stored on the board when no member
   * is found or the member's name is empty.
   */
  private String getCreatorName(GroupUser creator, String name) {
    return creator != null && !isEmpty(creator.getName()) ? creator.getName() : name;
  }

  public String getGroupName() {
    return group != null ? group.getName() : "";
  }

  public int getGroupNewsCount() {
    return boards != null ? boards.size() : 0;
  }


  /**
   * Returns a new sorted list on each call, so callers can change it without touching the map.
   */
  public List<Board> getItems() {
    List<Board> boards = new ArrayList<Board>();
    if (this.boards != null) {
      boards.addAll(this.boards.values());
    }
    sortBoards(boards);
    return boards;
  }

  @Override
  public void init(Intent intent) {
    super.init(intent);
    groupId = getIntentStr(intent, "group_id");
    beginLoad();
  }

  private GroupUser findCreator(String accountId) {
    return GroupUserDB.getInstance().findByAccId(groupId, accountId);
  }

  public boolean isSearchVisible() {
    return boards != null && !boards.isEmpty();
  }

  /**
   * Ignored while a sync runs; the syncing flag set here is cleared in onSyncResult on failure, or
   * in onSyncSearchDone after the post-sync search.
   */
  public void refresh() {
    if (isSyncing()) {
      return;
    }
    beginSyncing();
    syncNews(this::onSyncResult);
  }

  /**
   * Code 0 is success. For code -1 the result is cast to an int error count; any other failure
   * reports 0. Example: code -1 with result 3 calls onError(3).
   */
  private void onSyncResult(int code, Object result) {
    if (code == 0) {
      beginLoadNews(groupId, this::searchAfterSync);
      clearBadge();
    } else {
      endSyncing();
      int errors = 0;
      if (code == -1 && result != null) {
        errors = (int)result;
      }
      if (getListener() != null) {
        getListener().onError(errors);
      }
    }
  }

  /**
   * Reruns the current keyword so the list shown after a sync keeps the filter; a null or empty
   * keyword yields all boards.
   */
  private void searchAfterSync() {
    beginSearch(getKeyword(), this::onSyncSearchDone);
  }

  private void onSyncSearchDone(int code, Object result) {
    endSyncing();
    if (getListener() != null) {
      getListener().onSearchDone((List<Board>)result);
    }
  }

  @Override
  public void restoreInstanceState(Bundle savedInstanceState) {
    super.restoreInstanceState(savedInstanceState);
    groupId = savedInstanceState.getString("group_id", "");
    beginLoad();
  }

  @Override
  public void saveInstanceState(Bundle savedInstanceState) {
    super.saveInstanceState(savedInstanceState);
    savedInstanceState.putString("group_id", groupId);
  }

  /**
   * The field is set before posting, and searchByKeyword reads the field when it runs, so a queued
   * search uses the latest keyword.
   */
  public void setKeyword(String keyword) {
    this.keyword = keyword;

    if (handler == null) {
      return;
    }

    handler.post(searchRunnable);
  }

  private void onSearchResult(int code, Object result) {
    if (getListener() != null) {
      getListener().onSearchDone((List<Board>)result);
    }
  }

  private void searchByKeyword() {
    beginSearch(getKeyword(), this::onSearchResult);
  }

  /**
   * Passes the group's stored value from NewsSyncDtDB with the request; the callback receives the
   * result code and result.
   */
  public void syncNews(Callbacks.Callback2 callback) {
    ApiClient.getInstance().getGroupNews(groupId, NewsSyncDtDB.getInstance().get(groupId), callback);
  }

  private void putAllBoards(Map<String, Board> boards) {
    if (this.boards == null) {
      return;
    }
    this.boards.putAll(boards);
  }

  /**
   * Removes a pending keyword search before clearing the boards, so a queued search is not started
   * after teardown.
   */
  @Override
  public void uninit() {
    if (handler != null) {
      handler.removeCallbacks(searchRunnable);
    }
    if (boards != null) {
      boards.clear();
    }
    group = null;
    super.uninit();
  }
}
