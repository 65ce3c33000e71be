/*
 * Placeholder row for loading: it binds nothing, and its Notice and listener types only let it sit
 * in an adapter typed for Notice rows.
 */
package net.brabevel.oitalk.group.adapter.vh;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.group.adapter.OnArticleRecyclerItemClickListener;

public class VHLoading extends BaseViewHolder<Notice, OnArticleRecyclerItemClickListener> {
    public VHLoading(View view, OnArticleRecyclerItemClickListener listener) {
        super(view, listener);
    }

    @Override
    public void onBind(Notice data, @NonNull List<Object> payload) {

    }
}
