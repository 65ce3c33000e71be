/*
 * Lists ManageFriendsItem rows with a single holder, VHManageFriend, bound to the adapter's
 * listener. getItemId reports the item's own id, or the base adapter's id when getItem finds
 * nothing at the position.
 */
package net.brabevel.oitalk.settings.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.adapter.vh.VHManageFriend;
import net.brabevel.oitalk.settings.model.data.ManageFriendsItem;

public class ManageFriendsAdapter extends BaseRecyclerViewAdapter<ManageFriendsItem, OnRecyclerItemClickListener, BaseViewHolder<ManageFriendsItem, OnRecyclerItemClickListener>> {


    public ManageFriendsAdapter(@NonNull Context context, @NonNull OnRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public @NonNull
    BaseViewHolder<ManageFriendsItem, OnRecyclerItemClickListener> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is not checked, so every position gets this one layout.
        return new VHManageFriend(inflate(R.layout.layout_manage_friends_list_item, parent), getListener());
    }

    @Override
    public long getItemId(int position) {
        ManageFriendsItem item = getItem(position);
        return item != null ? item.getItemId() : super.getItemId(position);
    }
}
