/*
 * Wraps an item adapter in the sectioned base adapter and builds the section header rows itself.
 * Header rows use the important-article row layout and report clicks to the same listener as the
 * wrapped items. Every other view type is created by the base class.
 */
package net.brabevel.oitalk.group.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.group.adapter.vh.VHArticleSection;

/**
 *  중요 게시글을 포함하고 있는 게시글 목록을 표시할 때, sectioned RecyclerView 항목을 구현하고 있는 Adapter class
 */

public class ArticleSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter {

    public ArticleSectionedRecyclerViewAdapter(Context context,
                                               BaseRecyclerViewAdapter adapter,
                                               OnRecyclerItemClickListener clickListener) {
        super(context, adapter, clickListener);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 : section header
        if (viewType == -1) {
            // Handing the header holder the shared listener sends header clicks to the same
            // listener that the wrapped adapter's rows use.
            return new VHArticleSection(inflate(R.layout.layout_important_article_item_row, parent), getListener());
        }

        // Any view type other than -1, including those of the wrapped adapter, is created by the
        // sectioned base class.
        return super.onCreateViewHolder(parent, viewType);
    }
}
