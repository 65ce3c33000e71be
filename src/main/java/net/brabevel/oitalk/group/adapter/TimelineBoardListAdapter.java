/*
 * Shows BoardItem entries as timeline board rows. Each VHTimelineBoard receives the click listener
 * and one centre-cropping Glide request that the adapter builds once and shares.
 */
package net.brabevel.oitalk.group.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.group.adapter.vh.VHTimelineBoard;

/**
 *  게시판 목록 item 들이 사용되는 RecyclerView adapter class
 */

public class TimelineBoardListAdapter extends BaseRecyclerViewAdapter<BoardItem, OnRecyclerItemClickListener, BaseViewHolder<BoardItem, OnRecyclerItemClickListener>> {

    /**
     * Created in the constructor and shared by all rows, so board images load centre-cropped.
     */
    private GlideRequest<Drawable> imageRequest;

    public TimelineBoardListAdapter(Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);

        imageRequest = GlideApp.with(context)
                .asDrawable()
                .centerCrop();
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the BoardItem itself; a null slot uses the base position-based id.
        BoardItem item = getItem(position);
        return item != null ? item.getItemId() : super.getItemId(position);
    }

    @Override
    public BaseViewHolder<BoardItem, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout and the same image request, since this adapter defines
        // only one view type.
        return new VHTimelineBoard(inflate(R.layout.layout_timeline_board_list_item_row, parent), getListener(), imageRequest);
    }
}
