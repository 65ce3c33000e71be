/*
 * Adapter for the chat room list. It holds Chatroom items and creates VHChatroom holders that all
 * share one fit-center Glide drawable request and one button mode. Row ids come from
 * Chatroom.getItemId, with NO_ID for positions that have no item, which supports the stable ids
 * the list turns on. The inner diff callback treats rows with the same id as the same row and uses
 * equals to decide whether their contents changed.
 */
package net.brabevel.oitalk.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.GlideRequests;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseDiffCallback;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.chat.vh.VHChatroom;
import net.brabevel.oitalk.database.AccountContactDB;

public class ChatroomListAdapter extends BaseRecyclerViewAdapter<Chatroom, OnChatroomListItemClickListener, BaseViewHolder<Chatroom, OnChatroomListItemClickListener>> {
    /**
     * Diff rules for chat room lists, comparing old and new items by position in each list.
     */
    class ChatroomDiffCallback extends BaseDiffCallback<Chatroom> {
        public ChatroomDiffCallback(List<Chatroom> oItems, List<Chatroom> nItems) {
            super(oItems, nItems);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            final Chatroom oc = getOldItems().get(oldItemPosition);
            final Chatroom nc = getNewItems().get(newItemPosition);
            return oc.equals(nc);
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            final Chatroom oc = getOldItems().get(oldItemPosition);
            final Chatroom nc = getNewItems().get(newItemPosition);
            // Equal ids mean the same room even if other fields changed; areContentsTheSame then
            // decides whether the row needs rebinding.
            return oc.getItemId() == nc.getItemId();
        }
    }

    public enum BtnType {
        NONE, SWITCH, RADIO
    }
    /**
     * Built once per adapter and handed to every holder, so all rows load images with fit-center
     * scaling.
     */
    private GlideRequest<Drawable> glideRequest;
    /**
     * Stays NONE unless the four-argument constructor supplies SWITCH or RADIO.
     */
    private BtnType buttonType = BtnType.NONE;

    public ChatroomListAdapter(Context context, OnChatroomListItemClickListener l, GlideRequests glideRequests) {
        super(context, l);
        glideRequest = glideRequests
                .asDrawable()
                .fitCenter();
    }
    public ChatroomListAdapter(Context context, OnChatroomListItemClickListener l, GlideRequests glideRequests,
                               BtnType buttonType){
        this(context, l, glideRequests);
        // Assigned after the chained constructor, so glideRequest is already built when the mode
        // is set.
        this.buttonType = buttonType;
    }

    public void clearCached() {
        // Clears the cache of the AccountContactDB singleton, not anything held by this adapter,
        // so every user of that database sees the clear.
        AccountContactDB.getInstance().clearCached();
    }

    @Override
    public long getItemId(int position) {
        Chatroom item = getItem(position);
        // A null item, such as a position outside the list, maps to RecyclerView.NO_ID.
        return item != null ? item.getItemId() : RecyclerView.NO_ID;
    }

    @Override
    public BaseViewHolder<Chatroom, OnChatroomListItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHChatroom(inflate(R.layout.layout_chatroom_item_row, parent), getListener(),
                glideRequest, buttonType);
    }
}
