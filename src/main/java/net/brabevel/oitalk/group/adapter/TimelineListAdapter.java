/*
 * Shows timeline entries as article rows, with a null entry shown as a loading row that
 * startLoading appends. The showDetails flag, the font size read once from preferences and one
 * shared Glide request are all passed to every content holder. The adapter also passes itself to
 * those holders. onNotifyDataSetChanged gives callers a way to ask for a full refresh through
 * OnBaseAdapterListener.
 */
package net.brabevel.oitalk.group.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.OnBaseAdapterListener;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.group.adapter.vh.VHTimeline;
import net.brabevel.oitalk.group.adapter.vh.VHTimelineLoading;

/**
 *  알림 목록을 표시할 때, 데이터 관련하여 gateway 역할을 수행하는 RecyclerView adapter class
 */

public class TimelineListAdapter extends BaseRecyclerViewAdapter<Timeline, OnArticleRecyclerItemClickListener, BaseViewHolder<Timeline, OnArticleRecyclerItemClickListener>> implements OnBaseAdapterListener {

    private static final int viewTypeLoading = 0;
    private static final int viewTypeItem = 1;

    /**
     * A snapshot taken at construction; later preference changes are not seen.
     */
    private int fontSize;
    /**
     * Fixed per adapter and passed to every content row.
     */
    private boolean showDetails;
    private GlideRequest<Drawable> imageRequest;

    /**
     * Shows details by default.
     */
    public TimelineListAdapter(Context context, OnArticleRecyclerItemClickListener listener) {
        this(context, true, listener);
    }

    public TimelineListAdapter(Context context, boolean showDetails, OnArticleRecyclerItemClickListener listener) {
        super(context, listener);
        this.showDetails = showDetails;
        this.fontSize = PreferenceUtil.getInstance().getFontSize();
        this.imageRequest = GlideApp.with(context)
                .asDrawable()
                .centerCrop();
    }

    @Override
    public long getItemId(int position) {
        // The Timeline is assigned to a Board variable for its id; a null slot falls back to the
        // base id.
        Board item = (Timeline) getItem(position);
        return item != null ? item.getItemId() : super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        Timeline item = getItem(position);
        // Only two kinds of row: null becomes loading (0) and any timeline entry becomes an item
        // (1).
        return item == null ? viewTypeLoading : viewTypeItem;
    }

    @Override
    public BaseViewHolder<Timeline, OnArticleRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case viewTypeLoading: {
                // Uses layout_loading_item, not the v2 loading layout that the notice list uses.
                BaseViewHolder<Timeline, OnArticleRecyclerItemClickListener> vh = new VHTimelineLoading(inflate(R.layout.layout_loading_item, parent), getListener());
                return vh;
            }

            default: {
                // The adapter itself is passed as the last argument, along with the display
                // settings captured at construction.
                BaseViewHolder<Timeline, OnArticleRecyclerItemClickListener> vh = new VHTimeline(inflate(R.layout.layout_article_list_item_row, parent), getListener(), imageRequest, fontSize, showDetails, this);
                return vh;
            }
        }
    }

    /**
     * Appends the null placeholder that getItemViewType maps to a loading row, then asks for a
     * full refresh.
     */
    public void startLoading() {
        add(null, false);
        notifyDataSetChanged();
    }

    @Override
    public void onNotifyDataSetChanged() {
        // Forwards the OnBaseAdapterListener request to a full RecyclerView refresh.
        notifyDataSetChanged();
    }
}
