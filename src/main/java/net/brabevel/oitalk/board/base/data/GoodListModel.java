/*
 * Loads the _Good entries of one board. The group id, board id and board type come from the
 * launching Intent or from a saved Bundle. The group record is read from the local DB, the
 * listener gets onInitDone, and then the goods list is read on a background thread. onLoadDone is
 * posted back on the main thread. BaseModel's loading flag keeps loads from overlapping.
 */
package net.brabevel.oitalk.board.base.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.board.base.presenter.GoodListContract;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;

public class GoodListModel extends BaseModel<GoodListContract.OnGoodListListener> {
    // ---------- internal vars. ----------
    private String groupId;
    private String boardId;
    private String boardType;
    private Group group;
    /**
     * The same list instance is kept for the model's whole life and refilled in place. References
     * obtained from getItems stay valid, but their contents change with each load.
     */
    private List<_Good> items = new ArrayList<_Good>();

    // ---------- constructors & destructor ----------
    public GoodListModel(Context context) {
        super(context);
    }

    // ---------- assistant functions ----------
    private void initGroupAndLoad() {
        // The group is read on the calling thread before onInitDone, so isGroupProfile already has
        // an answer inside that callback, while the items arrive later through onLoadDone.
        group = GroupDB.getInstance().get(groupId);

        if (getListener() != null) {
            getListener().onInitDone();
        }

        loadItemsAsync(boardType, boardId);
    }

    private void onLoadFinished() {
        // Clears the loading flag before checking for a listener. Without this, every later
        // loadItemsAsync call would return early.
        endLoading();

        if (getListener() == null) {
            return;
        }

        getListener().onLoadDone();
    }

    private void loadItemsFromDb(String boardType, String boardId) {
        // Runs on the background thread. The list is emptied and then refilled from DBManager for
        // this board type and id.
        if (items != null) {
            items.clear();

            items.addAll(DBManager.getInstance().getGoodsList(boardType, boardId, 0));
        }

        GoodListModel self = this;

        // Posting to the main thread makes onLoadDone arrive there.
        executeMainThread(() -> { self.onLoadFinished(); });
    }

    private void loadItemsAsync(String boardType, String boardId) {
        // A request made while a load is running is dropped, not queued.
        if (isLoading()) {
            return;
        }

        beginLoading();

        GoodListModel self = this;

        executeBackgroundThread(() -> { self.loadItemsFromDb(boardType, boardId); });
    }

    // ---------- getter & setter ----------
    public String getGroupId() {
        return groupId;
    }

    public List<_Good> getItems() {
        return items;
    }

    // ---------- implement BaseModel ----------
    @Override
    public void init(Intent intent) {
        super.init(intent);

        // The same keys are written by saveInstanceState and read by restoreInstanceState.
        groupId = getIntentStr(intent, "group_id");
        boardId = getIntentStr(intent, "board_id");
        boardType = getIntentStr(intent, "board_type");

        initGroupAndLoad();
    }

    public boolean isGroupProfile() {
        // True only for a group that is not B2C and whose stored record has UI settings with
        // profiles turned on. It is false before the group has been read or when the group is not
        // in the DB.
        return !Group.isB2C(groupId) && (group != null) && (group.ui != null) && group.ui.isUseProfile();
    }

    @Override
    public void restoreInstanceState(Bundle bundle) {
        super.restoreInstanceState(bundle);

        // A missing key becomes an empty string, and initGroupAndLoad then reloads as if the
        // screen were newly opened.
        groupId = bundle.getString("group_id", "");
        boardId = bundle.getString("board_id", "");
        boardType = bundle.getString("board_type", "");

        initGroupAndLoad();
    }

    @Override
    public void saveInstanceState(Bundle bundle) {
        super.saveInstanceState(bundle);

        bundle.putString("group_id", groupId);
        bundle.putString("board_id", boardId);
        bundle.putString("board_type", boardType);
    }

    @Override
    public void uninit() {
        super.uninit();
    }
}
