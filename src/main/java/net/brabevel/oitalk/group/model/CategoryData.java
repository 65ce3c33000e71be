/*
 * Holds one shared, in-memory map of a group's categories keyed by id, along with the selected id.
 * init replaces the map with the categories read from the article database. getCategories turns
 * the map into a sorted list with optional synthetic ALL and NORMAL entries at the front, and
 * getSelectIndex finds the selection in such a list. uninit clears the map, resets the selection
 * and drops the shared instance.
 */
package net.brabevel.oitalk.group.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.database.ArticleDB;

public class CategoryData {
  private static CategoryData instance;
  private Map<String, Category> categories = new ConcurrentHashMap<String, Category>();
  private String selectId = null;

  /**
   * ALL gets a null _id and NORMAL an empty one; any other type returns without _id being set.
   */
  private Category createCategory(Category._Type type) {
    Category category = new Category();
    category.type = type;
    String id = null;
    if (type == Category._Type.ALL) {
      id = null;
    } else if (type == Category._Type.NORMAL) {
      id = "";
    } else {
      return category;
    }

    category._id = id;
    return category;
  }

  public static CategoryData getInstance() {
    if (instance == null) {
      instance = new CategoryData();
    }
    return instance;
  }

  /**
   * Adds to the existing map without clearing it; deleted categories are skipped and a repeated id
   * replaces the earlier entry.
   */
  public void addAll(List<Category> categories) {
    if (categories == null || categories.isEmpty()) {
      return;
    }
    for (Category category : categories) {
      if (category.deleted) {
        continue;
      }
      put(category);
    }
  }

  public void clears() {
    if (categories == null) {
      return;
    }
    categories.clear();
  }

  /**
   * Each real category's type is overwritten with NONE on the stored object itself, and then the
   * list is sorted. Placement of the synthetic entries: showAll adds ALL at index 0; NORMAL goes
   * at 0 when neither flag is set, at 1 after ALL when only showAll is set, and is left out
   * whenever hideNormal is true. Example: showAll=true and hideNormal=false give [ALL, NORMAL,
   * sorted categories]. An empty map returns an empty list with no synthetic entries.
   */
  public List<Category> getCategories(boolean showAll, boolean hideNormal) {
    Iterator<String> iters = categories.keySet().iterator();
    List<Category> categories = new ArrayList<Category>();
    if (this.categories.isEmpty()) {
      return categories;
    }
    while (iters.hasNext()) {
      Category category = this.categories .get(iters.next());
      if (category.deleted) {
        continue;
      }
      category.type = Category._Type.NONE;
      categories.add(category);
    }

    if (categories.size()  > 1) {
      sort(categories);
    }
    if (showAll) {
      categories.add(0, createCategory(Category._Type.ALL));
    }

    if (!showAll && !hideNormal) {
      categories.add(0, createCategory(Category._Type.NORMAL));
    } else if (showAll && !hideNormal) {
      categories.add(1, createCategory(Category._Type.NORMAL));
    }
    return categories;
  }

  /**
   * Empty string when the id is unknown.
   */
  public String getCategoryName(String categoryId) {
    String categoryName = "";
    if (this.categories != null && categories.containsKey(categoryId)) {
      categoryName = this.categories.get(categoryId).name;
    }
    return categoryName;
  }

  public int getCount() {
    return categories != null ? categories.size() : 0;
  }

  public String getSelectId() {
    return selectId;
  }

  /**
   * Returns the first position whose category matches the current select id by Category.isEquals,
   * or -1 when none does.
   */
  public int getSelectIndex(List<Category> categories) {
    int index = -1;
    int size = categories.size();
    for (int i = 0 ; i < size; i++) {
      if (categories.get(i).isEquals(getSelectId())) {
        index = i;
        break;
      }
    }
    return index;
  }

  public void init(String groupId) {
    clears();
    putAll(ArticleDB.getInstance().getCategories(groupId, ""));
  }

  public boolean isEmpty () {
    return this.categories == null || this.categories.isEmpty();
  }

  /**
   * Two nulls count as equal; otherwise a null select id never matches, and a set one must equal
   * categoryId.
   */
  public boolean isEquals(String categoryId) {
    if (this.selectId == null && categoryId == null) {
      return true;
    }

    return this.selectId == null || !this.selectId.equals(categoryId) ? false : true;
  }

  public void put(Category category) {
    if (categories == null || category == null) {
      return;
    }
    categories.put(category._id, category);
  }

  public void putAll(Map<String, Category> categories) {
    if (this.categories == null || categories == null || categories.isEmpty()) {
      return;
    }
    this.categories.putAll(categories);
  }

  public void setSelectId(String selectId) {
    this.selectId = selectId;
  }

  public void sort(List<Category> categories) {
    Collections.sort(categories);
  }

  public void uninit() {
    clears();
    selectId = null;
    instance = null;
  }
}
