/*
 * Extends the sectioned adapter so that section header rows, reported with view type -1, are built
 * from the driver section layout with a VHDriverSection holder that receives the click listener.
 * Every other view type, including the wrapped item rows, is built by the base class.
 */
package net.brabevel.oitalk.driver;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;

public class DriverSectionedRecyclerViewAadpter extends SectionedRecyclerViewAdapter {
    public DriverSectionedRecyclerViewAadpter(
            Context context,
            BaseRecyclerViewAdapter recyclerViewAdapter,
            OnRecyclerItemClickListener listener) {
        // The listener given here is the one later handed to each section header holder.
        super(context, recyclerViewAdapter, listener);
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 섹션 헤더 뷰 타입
        if (viewType == -1) {
            return new VHDriverSection(inflate(R.layout.layout_driver_section_item, parent),
                    getListener());
        }
        return super.onCreateViewHolder(parent, viewType);
    }
}
