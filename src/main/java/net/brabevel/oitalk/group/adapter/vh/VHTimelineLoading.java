/*
 * Holds a timeline row whose layout is shown as inflated: the constructor only hands the view and
 * listener to the base holder, and binding ignores the timeline and payloads.
 */
package net.brabevel.oitalk.group.adapter.vh;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.group.adapter.OnArticleRecyclerItemClickListener;

public class VHTimelineLoading extends BaseViewHolder<Timeline, OnArticleRecyclerItemClickListener> {
    public VHTimelineLoading(View itemView, OnArticleRecyclerItemClickListener itemListener) {
        super(itemView, itemListener);
    }



    @Override
    public void onBind(Timeline timeline, @NonNull List<Object> payloads) {
    }
}
