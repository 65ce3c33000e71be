/*
 * Builds the list of categories shown for picking one, from the shared CategoryData snapshot. Both
 * init and restoreInstanceState set the group id and call loadItems, which looks up the group,
 * fills items and notifies the listener. saveInstanceState stores the group id under the key that
 * restore reads.
 */
package net.brabevel.oitalk.group.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.group.presenter.CategorySelectionContract;

public class CategorySelectionModel extends BaseModel<CategorySelectionContract.OnCategorySelectionListener> {
  private String groupId;
  private List<Category> items = new ArrayList<Category>();
  private Group group;

  public CategorySelectionModel(Context context) {
    super(context);
  }

  private void clear() {
    if (items == null) {
      return;
    }
    items.clear();
  }

  /**
   * When the group's isNotUseNorCategory is true, it is passed as showAll, so the list has ALL
   * first and NORMAL second; otherwise NORMAL alone leads, and a missing group counts as false.
   * Categories are cloned, so the display name and checked flag stay off the shared objects. A
   * null select id becomes empty, which checks NORMAL, whose id is empty; ALL has a null id and is
   * never checked here.
   */
  private void loadItems() {
    group = GroupDB.getInstance().get(groupId);
    boolean noUseNormal  = group != null && group.isNotUseNorCategory();
    List<Category> list = CategoryData.getInstance().getCategories(noUseNormal, false);
    String selectId = CategoryData.getInstance().getSelectId();
    if (selectId == null) {
      selectId = "";
    }
    clear();
    for (Category category : list) {
      try {
        Category category2 = category.clone();
        if (isEmpty(category2.name)) {
          category2.name = getString(R.string.label_category_general);
        }
        category2.checked = selectId.equals(category2._id);
        items.add(category2);
      } catch (CloneNotSupportedException e) {
        e.printStackTrace();
      }
    }

    if (getListener() != null) {
      getListener().onInitDone();
    }
  }

  public List<Category> getItems() {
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
