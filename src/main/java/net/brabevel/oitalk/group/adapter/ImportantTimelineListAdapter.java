/*
 * Feeds important timeline entries to the same important-article row layout that notices use.
 * setItems stores the list together with the group and the board name. Each holder receives these
 * values when it is created, so holders that already exist keep the values that were current then.
 * All holders share one centre-cropping Glide request.
 */
package net.brabevel.oitalk.group.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import java.util.List;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.group.adapter.vh.VHImportantTimeline;

/**
 *  중요 알림 목록을 표시할 때, 데이터 관련하여 gateway 역할을 수행하는 RecyclerView adapter class
 */

public class ImportantTimelineListAdapter extends BaseRecyclerViewAdapter<Timeline, OnImportantArticleRecyclerItemClickListener, BaseViewHolder<Timeline, OnImportantArticleRecyclerItemClickListener>> {

    /**
     * Built once in the constructor and shared by all holders, so every image loads
     * centre-cropped.
     */
    private GlideRequest<Drawable> imageRequest;

    private Group group;
    private String boardName;

    public ImportantTimelineListAdapter(Context context, OnImportantArticleRecyclerItemClickListener clickListener) {
        super(context, clickListener);

        imageRequest = GlideApp.with(context)
                .asDrawable()
                .centerCrop();
    }

    /**
     * Replaces the base list first and then stores the context values that holders created later
     * will receive.
     */
    public void setItems(List<Timeline> items, Group group, String boardName) {
        setItems(items);
        this.group = group;
        this.boardName = boardName;
    }

    @Override
    public long getItemId(int position) {
        // The Timeline is assigned to a Board variable, so Board's getItemId supplies the stable
        // id. A null slot falls back to the base id.
        Board item = (Timeline) getItem(position);
        return item != null ? item.getItemId() : super.getItemId(position);
    }

    @Override
    public BaseViewHolder<Timeline, OnImportantArticleRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the important-article row layout; the group and board name are captured when the
        // holder is built.
        return new VHImportantTimeline(inflate(R.layout.layout_important_article_list_item_row, parent), getListener(), imageRequest, group, boardName);
    }
}
