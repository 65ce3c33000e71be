/*
 * Shows BoardItem entries as board-selection rows. Each row is a VHBoardSelection that reports
 * clicks to the listener given at construction.
 */
package net.brabevel.oitalk.group.adapter;

import android.content.Context;
import android.view.ViewGroup;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.group.adapter.vh.VHBoardSelection;

/**
 *  그룹의 게시판 목록을 표시하는 item 들이 사용되는 RecyclerView adapter class
 */

public class BoardSelectionListAdapter extends BaseRecyclerViewAdapter<BoardItem, OnRecyclerItemClickListener, BaseViewHolder<BoardItem, OnRecyclerItemClickListener>> {

    public BoardSelectionListAdapter(Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the item's own id, so RecyclerView can track rows when stable ids
        // are used. A position that holds a null item falls back to the base id.
        BoardItem item = getItem(position);
        return item != null ? item.getItemId() : super.getItemId(position);
    }

    @Override
    public BaseViewHolder<BoardItem, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unlike the two-argument inflate used by several adapters here, this call passes false
        // explicitly as a third argument.
        return new VHBoardSelection(inflate(R.layout.layout_board_selection_list_item_row, parent, false), getListener());
    }
}
