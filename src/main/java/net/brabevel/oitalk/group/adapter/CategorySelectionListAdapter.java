/*
 * Shows Category entries as category-selection rows. Each row is a VHCategorySelection that
 * reports clicks to the listener given at construction.
 */
package net.brabevel.oitalk.group.adapter;

import android.content.Context;
import android.view.ViewGroup;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.group.adapter.vh.VHCategorySelection;

/**
 *  그룹 카테고리 목록을 표시하기 위해 사용하는 RecyclerView item 들이 사용되는 adapter class
 */

public class CategorySelectionListAdapter extends BaseRecyclerViewAdapter<Category, OnRecyclerItemClickListener, BaseViewHolder<Category, OnRecyclerItemClickListener>> {

    public CategorySelectionListAdapter(Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the category's own id, which keeps row identity tied to the data rather
        // than to its position. A null entry falls back to the base id for that position.
        Category item = getItem(position);
        return item != null ? item.getItemId() : super.getItemId(position);
    }

    @Override
    public BaseViewHolder<Category, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes false explicitly as the third inflate argument, as the board selection adapter
        // does.
        return new VHCategorySelection(inflate(R.layout.layout_category_selection_list_item_row, parent, false), getListener());
    }
}
