/*
 * Wraps a base list adapter in the sectioned adapter and builds its own holder only for section
 * headers. View type -1 gets a VHSection inflated from the point info layout, wired to the
 * adapter's click listener; every other view type is built by the parent class.
 */
package net.brabevel.oitalk.apt;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;

public class TalkSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter {

    public TalkSectionedRecyclerViewAdapter(Context context, BaseRecyclerViewAdapter baseAdapter, OnRecyclerItemClickListener listener) {
        super(context, baseAdapter, listener);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 is the section header view type
        if (viewType == -1) {
            return new VHSection(inflate(R.layout.layout_talk_my_point_info, parent), getListener());
        }

        return super.onCreateViewHolder(parent, viewType);
    }
}
