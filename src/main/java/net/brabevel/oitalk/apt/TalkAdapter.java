/*
 * Binds a list of Chat items to rows of the talk list, one VHTalk holder per row, each inflated
 * from the talk row layout. The Glide request manager built once from the adapter's context is
 * shared by every holder for image loading. Item ids come from each chat, so the list can use
 * stable ids.
 */
package net.brabevel.oitalk.apt;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequests;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Chat;

public class TalkAdapter extends BaseRecyclerViewAdapter<Chat, OnRecyclerItemClickListener, BaseViewHolder<Chat, OnRecyclerItemClickListener>> {

    private GlideRequests glideRequests;

    public TalkAdapter(@NonNull Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);

        glideRequests = GlideApp.with(context);
    }

    @Override
    public long getItemId(int position) {
        Chat chat = getItem(position);
        // When no chat sits at the position, the base class id is used instead.
        return chat != null ? chat.getItemId() : super.getItemId(position);
    }

    @NonNull
    @Override
    public BaseViewHolder<Chat, OnRecyclerItemClickListener> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VHTalk(inflate(R.layout.layout_talk_list_item_row, parent), getListener(), glideRequests.asDrawable().centerInside());
    }
}
