/*
 * Wraps a base adapter in SectionedRecyclerViewAdapter and supplies the date header rows that
 * separate notice-talk entries. Only the header view type is created here; every other view type
 * is left to the superclass.
 */
package net.brabevel.oitalk.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.chat.vh.VHDateSection;

public class NotiTalkSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter {
    public NotiTalkSectionedRecyclerViewAdapter(Context context, BaseRecyclerViewAdapter adapter, OnRecyclerItemClickListener listener) {
        super(context, adapter, listener);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // -1 is the date section header view type
        if (viewType == -1) {
            View view = this.inflate(R.layout.layout_talk_date_list_item_row, parent);
            holder = new VHDateSection(view, this.getListener());
        } else {
            // All non-header view types are created by SectionedRecyclerViewAdapter itself.
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }
}
