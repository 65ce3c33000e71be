/*
 * Shows AccountBlock items in a RecyclerView, building each row with VHBlockedFriend from one
 * layout, the adapter's click listener and a single Glide image request set up in the constructor.
 * Row ids come from each item's own id, or from the base adapter's id when getItem finds no item
 * at that position.
 */
package net.brabevel.oitalk.settings.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.AccountBlock;
import net.brabevel.oitalk.settings.adapter.vh.VHBlockedFriend;

public class BlockedFriendsAdapter extends BaseRecyclerViewAdapter<AccountBlock, OnRecyclerItemClickListener, BaseViewHolder<AccountBlock, OnRecyclerItemClickListener>> {

    /**
     * One center-cropped drawable request is built per adapter from its context and handed to
     * every VHBlockedFriend, so all rows share the same image settings.
     */
    private GlideRequest<Drawable> imageRequest;

    public BlockedFriendsAdapter(@NonNull Context context, @NonNull OnRecyclerItemClickListener listener) {
        super(context, listener);

        imageRequest = GlideApp.with(context)
                .asDrawable()
                .centerCrop();
    }

    @Override
    public @NonNull
    BaseViewHolder<AccountBlock, OnRecyclerItemClickListener> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VHBlockedFriend(inflate(R.layout.layout_blocked_friends_list_item, parent), getListener(), imageRequest);
    }

    @Override
    public long getItemId(int position) {
        AccountBlock item = getItem(position);
        return item != null ? item.getItemId() : super.getItemId(position);
    }
}
