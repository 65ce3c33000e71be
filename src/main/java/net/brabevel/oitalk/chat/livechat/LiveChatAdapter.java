/*
 * Shows live chat messages in a RecyclerView, picking one of four row layouts from whether the
 * sender is the owner and whether the message is text or an image. getItemViewType derives the
 * type, getLayoutIdForViewType maps it to a layout, and onCreateViewHolder pairs that layout with
 * a text or image holder. contains finds a message's index in the base adapter's list and drives
 * both removeItem and setItem, which edit that list in place; setItem puts messages it doesn't
 * find at index 0.
 */
package net.brabevel.oitalk.chat.livechat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.chat.livechat.api.model.LiveChatMessage;

public class LiveChatAdapter extends BaseRecyclerViewAdapter<LiveChatMessage, OnLiveChatItemClickListener,
        BaseViewHolder<LiveChatMessage, OnLiveChatItemClickListener>>
{
    /**
     * A single Glide drawable request for this context; every holder gets its own clone, so
     * options applied per holder leave this base request unchanged.
     */
    private final GlideRequest<Drawable> imageRequest;

    /**
     * L and R pick the side from isOwner (the owner's messages use R), MSG and IMG from isMsgType.
     */
    public static final int VIEW_TYPE_L_MSG = 1;
    public static final int VIEW_TYPE_R_MSG = 2;
    public static final int VIEW_TYPE_L_IMG = 3;
    public static final int VIEW_TYPE_R_IMG = 4;

    public LiveChatAdapter(Context context, OnLiveChatItemClickListener listener)
    {
        super(context, listener);
        imageRequest = GlideApp.with(context).asDrawable();
    }

    /**
     * Any other value, including the -1 that getItemViewType gives for a null item, yields -1.
     */
    private int getLayoutIdForViewType(int viewType)
    {
        switch (viewType)
        {
            case VIEW_TYPE_L_IMG:
            case VIEW_TYPE_R_IMG:
                return viewType == VIEW_TYPE_L_IMG ? R.layout.item_live_chat_img_left_row : R.layout.item_live_chat_img_right_row;
            case VIEW_TYPE_L_MSG:
            case VIEW_TYPE_R_MSG:
                return viewType == VIEW_TYPE_L_MSG ? R.layout.item_live_chat_msg_left_row : R.layout.item_live_chat_msg_right_row;
            default:
                break;
        }
        return -1;
    }

    /**
     * 메시지 아이템에 대한 seqno 포함 여부 확인
     * @param uid
     * @return int position
     */
    public int contains(String uid)
    {
        List<LiveChatMessage> chatList = getItems();
        if (chatList.isEmpty())
            return -1;

        // nPosition starts at -1 and is raised before the null check, so skipped null entries
        // still count and the result is the real list index: for [null, m] with m matching, it
        // returns 1.
        int nPosition = -1;
        for (LiveChatMessage message : chatList)
        {
            nPosition++;
            if (message == null)
                continue;

            if (message.equals(uid))
                return nPosition;
        }
        return -1;
    }

    @Override
    public long getItemId(int position)
    {
        // The stable id comes from the message itself, so the item at this position must not be
        // null.
        return getItem(position).getItemId();
    }

    @Override
    public int getItemViewType(int position)
    {
        LiveChatMessage message = getItem(position);
        if (message == null)
            return -1;

        boolean isOwner = message.isOwner(), isMsgType = message.isMsgType();
        // An owner's text message gives VIEW_TYPE_R_MSG (2); another user's image gives
        // VIEW_TYPE_L_IMG (3).
        return isOwner ? (isMsgType ? VIEW_TYPE_R_MSG : VIEW_TYPE_R_IMG) :
                (isMsgType ? VIEW_TYPE_L_MSG : VIEW_TYPE_L_IMG);
    }

    @Override
    public BaseViewHolder<LiveChatMessage, OnLiveChatItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType)
    {
        int layoutId = getLayoutIdForViewType(viewType);
        // Text rows get VHLiveChatMsg and image rows VHLiveChatImg, each with the listener and a
        // fitCenter clone of the shared request.
        switch (viewType)
        {
            case VIEW_TYPE_L_MSG:
            case VIEW_TYPE_R_MSG:
                return new VHLiveChatMsg(inflate(layoutId, parent), getListener(), imageRequest.clone().fitCenter());

            case VIEW_TYPE_L_IMG:
            case VIEW_TYPE_R_IMG:
                return new VHLiveChatImg(inflate(layoutId, parent), getListener(), imageRequest.clone().fitCenter());

            default:
                break;
        }
        return null;
    }

    /**
     * 메시지 아이템 삭제
     * @param uid
     */
    public void removeItem(String uid)
    {
        // Empty keys and a null list are no-ops; otherwise only the first item contains reports is
        // removed.
        if (Utils.isEmpty(uid))
            return;

        List<LiveChatMessage> messageList = getItems();
        if (messageList == null)
            return;

        int idx = contains(uid);
        if (idx> -1)
            messageList.remove(idx);
    }
    /**
     * 메시지 아이템 업데이트
     * @param message
     */
    public void setItem(LiveChatMessage message)
    {
        List<LiveChatMessage> messageList = getItems();
        if (messageList == null)
            return;

        // Lookup is by seqno: a known message is replaced in place and an unknown one becomes the
        // new head.
        int idx = contains(message.seqno);
        if (idx > -1)
        {
            messageList.set(idx, message);
            // Adapter positions match the list index here. Index idx is notified as
            // idx, and a new head item as 0.
            notifyItemChanged(idx);
        }
        else
        {
            messageList.add(0, message);
            notifyItemInserted(0);
        }
    }
}
