/*
 * Binds LBItem rows for the list dialog and passes the base adapter's choice mode, single-line
 * flag and click listener into each LBIViewHolder. Updates are diffed with LBItemDiffCallback, so
 * rows are matched by text and redrawn when their text or checked state changes.
 */
package net.brabevel.oitalk.dialog.box.list;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.dialog.box.list.data.LBItemDiffCallback;
import net.brabevel.oitalk.dialog.box.list.vh.LBIViewHolder;

public class ListBoxItemAdapter extends BaseRecyclerViewAdapter<LBItem, OnRecyclerItemClickListener, LBIViewHolder> {

    public ListBoxItemAdapter(Context context, int choiceMode, OnRecyclerItemClickListener listener) {
        super(context, choiceMode, listener);
    }

    public ListBoxItemAdapter(Context context, int choiceMode, boolean singleline, OnRecyclerItemClickListener listener) {
        super(context, choiceMode, singleline, listener);
    }

    @Override
    public LBIViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder inflates the same row layout; the adapter has one view type.
        return new LBIViewHolder(inflate(R.layout.layout_base_dialog_list_item, parent), getChoiceMode(), isSingleline(), getListener());
    }

    @Override
    public void setItems(List<LBItem> equitations, boolean animation) {
        super.setItems(equitations, animation);
    }

    @Override
    public void updateItems(List<LBItem> equitations) {
        // getItems() is evaluated here and serves as the old side of the diff against the incoming
        // list.
        super.updateItems(equitations, new LBItemDiffCallback(getItems(), equitations));
    }
}
