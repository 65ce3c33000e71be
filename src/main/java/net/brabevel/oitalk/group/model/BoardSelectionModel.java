/*
 * Builds the list of boards shown for picking one, from the shared BoardData snapshot. init takes
 * the group id from the intent and restoreInstanceState takes it from the saved bundle, and both
 * then call loadItems, which fills items and tells the listener it is done. saveInstanceState
 * stores the group id under the key that restore reads.
 */
package net.brabevel.oitalk.group.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.group.presenter.BoardSelectionContract;

public class BoardSelectionModel extends BaseModel<BoardSelectionContract.OnBoardSelectionListener> {
  private String groupId;
  private List<BoardItem> items = new ArrayList<BoardItem>();
  private Group group;

  public BoardSelectionModel(Context context) {
    super(context);
  }

  private void clear() {
    if (items == null) {
      return;
    }
    items.clear();
  }

  /**
   * Each board is cloned, so setting its display name and checked flag does not change the shared
   * BoardData objects; a board whose clone fails is left out. A null select id becomes empty,
   * which checks the default item, whose _id is empty.
   */
  private void loadItems() {
    group = GroupDB.getInstance().get(groupId);
    List<BoardItem> list = BoardData.getInstance().getItems();
    String selectId = BoardData.getInstance().getSelectId();
    if (selectId == null) {
      selectId = "";
    }
    clear();
    for (BoardItem item : list) {
      try {
        BoardItem item2 = item.clone();
        if (isEmpty(item2.name)) {
          item2.name = getString(R.string.label_free_board);
        }
        item2.checked = selectId.equals(item2._id);
        items.add(item2);
      } catch (CloneNotSupportedException e) {
        e.printStackTrace();
      }
    }

    if (getListener() != null) {
      getListener().onInitDone();
    }
  }

  public List<BoardItem> getItems() {
    return items;
  }

  @Override
  public void init(Intent intent) {
    super.init(intent);
    groupId = getIntentStr(intent, "group_id");
    loadItems();
  }

  @Override
  public void restoreInstanceState(Bundle savedInstanceState) {
    super.restoreInstanceState(savedInstanceState);
    groupId = savedInstanceState.getString("group_id", "");
    loadItems();
  }

  @Override
  public void saveInstanceState(Bundle savedInstanceState) {
    super.saveInstanceState(savedInstanceState);
    savedInstanceState.putString("group_id", groupId);
  }


  @Override
  public void uninit() {
    super.uninit();
  }
}
