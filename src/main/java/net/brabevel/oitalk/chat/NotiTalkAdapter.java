/*
 * Shows notice-talk Chat entries as one of four row types. getItemViewType maps an image message
 * to the image row, and a poll message to the poll row or the poll-winner row depending on whether
 * winner_items is set. Every other message, and every other type, gets the plain row.
 * onCreateViewHolder builds the view holder and layout for the type it receives, and all holders
 * share the single Glide request made in the constructor.
 */
package net.brabevel.oitalk.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.chat.vh.VHNotiTalk;
import net.brabevel.oitalk.chat.vh.VHNotiTalkImg;
import net.brabevel.oitalk.chat.vh.VHNotiTalkPoll;
import net.brabevel.oitalk.chat.vh.VHNotiTalkPollWinner;

public class NotiTalkAdapter extends BaseRecyclerViewAdapter<Chat, OnNotiTalkItemClickListener, BaseViewHolder<Chat, OnNotiTalkItemClickListener>> {
    /**
     * View type codes that getItemViewType returns and onCreateViewHolder switches on; each must
     * stay distinct.
     */
    public static final int VT_MSG = 0;
    public static final int VT_IMG = 1;
    public static final int VT_POLL = 2;
    public static final int VT_POLL_WINNER = 3;

    /**
     * One center-crop drawable request, built once and handed to every view holder this adapter
     * creates.
     */
    private GlideRequest<Drawable> drawableRequest = null;
    public NotiTalkAdapter(Context context, OnNotiTalkItemClickListener listener) {
        super(context, listener);
        this.drawableRequest = GlideApp.with(context)
                .asDrawable()
                .centerCrop();
    }

    @Override
    public long getItemId(int position) {
        Chat model = this.getItem(position);
        if (model != null) {
            return model.getItemId();
        }
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        Chat model = this.getItem(position);
        ChatMessage msg = model.msg;
        // Entries without a message get the base adapter's view type instead of one chosen here.
        if (msg != null) {
            int viewType;
            switch (msg.getMsgType()) {
                // image message
                case 5: {
                    viewType = VT_IMG;
                    break;
                }
                // poll message
                case 7: {
                    // Any non-null winner_items, even an empty list, selects the winner row.
                    if (model.msg.poll.winner_items != null) {
                        viewType = VT_POLL_WINNER;
                    } else {
                        viewType = VT_POLL;
                    }
                    break;
                }
                default: {
                    viewType = VT_MSG;
                    break;
                }
            }
            return viewType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public BaseViewHolder<Chat, OnNotiTalkItemClickListener> onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        BaseViewHolder<Chat, OnNotiTalkItemClickListener> viewHolder = null;
        // Poll and poll-winner rows inflate the same layout but bind it with different holders.
        // VT_MSG and any unlisted type fall through to the plain row built in the return
        // statement.
        switch (viewType) {
            case VT_POLL: {
                viewHolder = new VHNotiTalkPoll(inflate(R.layout.layout_noti_talk_poll_list_item_row, viewGroup, false), this.getListener(), this.drawableRequest);
                break;
            }
            case VT_POLL_WINNER: {
                viewHolder = new VHNotiTalkPollWinner(inflate(R.layout.layout_noti_talk_poll_list_item_row, viewGroup, false), this.getListener(), this.drawableRequest);
                break;
            }
            case VT_IMG: {
                viewHolder = new VHNotiTalkImg(inflate(R.layout.layout_noti_talk_img_list_item_row, viewGroup, false), this.getListener(), this.drawableRequest);
                break;
            }
        }
        return viewHolder != null ? viewHolder: new VHNotiTalk(inflate(R.layout.layout_noti_talk_list_item_row, viewGroup, false), this.getListener(), this.drawableRequest);
    }
}
