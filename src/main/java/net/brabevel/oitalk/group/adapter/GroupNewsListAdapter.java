/*
 * Lists Board entries as group news rows. Each VHGroupNews holder gets the click listener and a
 * Glide drawable request made from the adapter's context.
 */
package net.brabevel.oitalk.group.adapter;

import android.content.Context;
import android.view.ViewGroup;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.group.adapter.vh.VHGroupNews;

/**
 *  그룹소식 목록을 표시하는 adapter class
 */

public class GroupNewsListAdapter extends BaseRecyclerViewAdapter<Board, OnRecyclerItemClickListener, BaseViewHolder<Board, OnRecyclerItemClickListener>> {

    public GroupNewsListAdapter(Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public long getItemId(int position) {
        // The row id is taken from the Board item, with the base position-based id used when the
        // slot holds null.
        Board item = getItem(position);
        return item != null ? item.getItemId() : super.getItemId(position);
    }

    @Override
    public BaseViewHolder<Board, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        // A new Glide request builder is made for every holder created here, whereas the other
        // image adapters here build one request in the constructor and share it.
        return new VHGroupNews(inflate(R.layout.layout_news_item_row, parent), getListener(), GlideApp.with(getContext()).asDrawable());
    }

}
