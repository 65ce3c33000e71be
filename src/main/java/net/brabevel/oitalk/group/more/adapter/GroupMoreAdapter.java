/*
 * Chooses a row layout and view holder for each GroupMoreItem from the item's own type value.
 * getItemViewType reports that type, and onCreateViewHolder maps it to one of four holder classes,
 * giving each the adapter's click listener.
 */
package net.brabevel.oitalk.group.more.adapter;

import android.content.Context;
import android.view.ViewGroup;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.group.more.adapter.vh.VHGroupMoreItemT0;
import net.brabevel.oitalk.group.more.adapter.vh.VHGroupMoreItemT1;
import net.brabevel.oitalk.group.more.adapter.vh.VHGroupMoreItemT2;
import net.brabevel.oitalk.group.more.adapter.vh.VHGroupUserProfile;
import net.brabevel.oitalk.group.more.model.GroupMoreItem;

public class GroupMoreAdapter
    extends BaseRecyclerViewAdapter<GroupMoreItem, OnRecyclerItemClickListener,
    BaseViewHolder<GroupMoreItem, OnRecyclerItemClickListener>> {

  public GroupMoreAdapter(Context context, OnRecyclerItemClickListener listener) {
    super(context, listener);
  }

  @Override
  public int getItemViewType(int position) {
    // If there is no item at the position, the base class's view type is used instead.
    GroupMoreItem item = getItem(position);
    return item != null ? item.getType() : super.getItemViewType(position);
  }

  @Override
  public BaseViewHolder<GroupMoreItem, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
    // view types: 0 = profile, 1 = T0, 2 = T2, 3 = T1
    switch (viewType) {
      case 1:
        return new VHGroupMoreItemT0(inflate(R.layout.layout_group_more_list_item_row_t0, parent), getListener());
      case 3:
        return new VHGroupMoreItemT1(inflate(R.layout.layout_group_more_list_item_row_t1, parent), getListener());
      case 2:
        return new VHGroupMoreItemT2(inflate(R.layout.layout_group_more_list_item_row_t2, parent), getListener());
      case 0:
        // The profile row also gets a Glide drawable request builder tied to the adapter's
        // context, which it can use to load images.
        return new VHGroupUserProfile(inflate(R.layout.layout_profile_list_item_row_t0, parent), getListener(), GlideApp.with(getContext()).asDrawable());
    }
    // Returns null for any view type outside 0 to 3.
    return null;
  }
}
