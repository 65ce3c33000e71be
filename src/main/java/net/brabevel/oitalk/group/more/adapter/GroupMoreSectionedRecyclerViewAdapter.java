/*
 * Wraps an item adapter in the sectioned base adapter and inflates its own layout for section
 * header rows. All other view types go to the base class's holder creation.
 */
package net.brabevel.oitalk.group.more.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;

public class GroupMoreSectionedRecyclerViewAdapter
    extends SectionedRecyclerViewAdapter {

  public GroupMoreSectionedRecyclerViewAdapter(Context context, BaseRecyclerViewAdapter adapter, OnRecyclerItemClickListener listener) {
    super(context, adapter, listener);
  }

  @NonNull
  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // -1 is the section header view type
    if ( viewType == -1 ) {
      // Header rows get the adapter's click listener, so header taps go to the listener given in
      // the constructor.
      return new VHSection(inflate(R.layout.layout_section_item_row_t1, parent), getListener());
    }
    else {
      // Non-header view types are handed to SectionedRecyclerViewAdapter, which received the
      // wrapped item adapter in the constructor.
      return super.onCreateViewHolder(parent, viewType);
    }
  }
}
