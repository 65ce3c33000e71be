/*
 * Turns each Chat into one of eighteen row types, then into a layout and a view holder class.
 * getItemViewType picks the type from the message type code, the file kind, poll state and whether
 * the sender is the current user. getLayoutResId and onCreateViewHolder map that type to a layout
 * and holder. Each holder receives its own clone of one shared Glide request, plus the click
 * listener. The isNotiTalk flag and the mode change how rows look, and setMode rebinds the whole
 * list.
 */
package net.brabevel.oitalk.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.chat.data.ChatMode;
import net.brabevel.oitalk.chat.vh.VHChatCollagePhotos;
import net.brabevel.oitalk.chat.vh.VHChatContact;
import net.brabevel.oitalk.chat.vh.VHChatFile;
import net.brabevel.oitalk.chat.vh.VHChatImg;
import net.brabevel.oitalk.chat.vh.VHChatMap;
import net.brabevel.oitalk.chat.vh.VHChatMsg;
import net.brabevel.oitalk.chat.vh.VHChatNoti;
import net.brabevel.oitalk.chat.vh.VHChatPollEnd;
import net.brabevel.oitalk.chat.vh.VHChatPollStart;
import net.brabevel.oitalk.chat.vh.VHChatSys;
import net.brabevel.oitalk.chat.vh.VHChatVideo;

public class ChatAdapter extends BaseRecyclerViewAdapter<Chat, OnChatItemClickListener, BaseViewHolder<Chat, OnChatItemClickListener>> {

    /**
     * Type ids run consecutively from 0 (SYS) to 17 (R_COLLAGE_PHOTOS). Each L/R pair is split on
     * Chat.isSelf(): R when true, L otherwise.
     */
    public static final int VIEW_TYPE_SYS = 0;
    public static final int VIEW_TYPE_L_MSG = VIEW_TYPE_SYS + 1;
    public static final int VIEW_TYPE_R_MSG = VIEW_TYPE_L_MSG + 1;
    public static final int VIEW_TYPE_L_IMG = VIEW_TYPE_R_MSG + 1;
    public static final int VIEW_TYPE_R_IMG = VIEW_TYPE_L_IMG + 1;
    public static final int VIEW_TYPE_L_VIDEO = VIEW_TYPE_R_IMG + 1;
    public static final int VIEW_TYPE_R_VIDEO = VIEW_TYPE_L_VIDEO + 1;
    public static final int VIEW_TYPE_L_FILE = VIEW_TYPE_R_VIDEO + 1;
    public static final int VIEW_TYPE_R_FILE = VIEW_TYPE_L_FILE + 1;
    public static final int VIEW_TYPE_L_CONTACT_INFO = VIEW_TYPE_R_FILE + 1;
    public static final int VIEW_TYPE_R_CONTACT_INFO = VIEW_TYPE_L_CONTACT_INFO + 1;
    public static final int VIEW_TYPE_POLL_START = VIEW_TYPE_R_CONTACT_INFO + 1;
    public static final int VIEW_TYPE_POLL_END = VIEW_TYPE_POLL_START + 1;
    public static final int VIEW_TYPE_L_MAP = VIEW_TYPE_POLL_END + 1;
    public static final int VIEW_TYPE_R_MAP = VIEW_TYPE_L_MAP + 1;
    public static final int VIEW_TYPE_NOTI = VIEW_TYPE_R_MAP + 1;
    public static final int VIEW_TYPE_L_COLLAGE_PHOTOS = VIEW_TYPE_NOTI + 1;
    public static final int VIEW_TYPE_R_COLLAGE_PHOTOS = VIEW_TYPE_L_COLLAGE_PHOTOS + 1;

    /**
     * Base request that is never used directly. Each holder gets clone().fitCenter(), so options
     * set on one holder's copy don't reach the others.
     */
    private final GlideRequest<Drawable> glideRequest;

    /**
     * When true, text messages (type 0) use the notice row instead of the left or right message
     * rows.
     */
    public boolean isNotiTalk = false;
    public boolean isApt = false;

    private ChatMode mode = ChatMode.DEFAULT;

    public ChatAdapter(Context context, OnChatItemClickListener listener) {
        super(context, listener);
        this.glideRequest = GlideApp.with(context).asDrawable();
    }

    /**
     * Video rows reuse the image layouts, and both poll types share the poll-start layout. SYS and
     * any unknown type fall back to the system layout.
     */
    private int getLayoutResId(int viewType) {
        int layoutResId;
        switch (viewType) {
            case VIEW_TYPE_L_MSG:
            case VIEW_TYPE_R_MSG:
                layoutResId = viewType == VIEW_TYPE_L_MSG ? R.layout.layout_chat_msg_left_list_item_row : R.layout.layout_chat_msg_right_list_item_row;
                break;
            case VIEW_TYPE_L_IMG:
            case VIEW_TYPE_R_IMG:
                layoutResId = viewType == VIEW_TYPE_L_IMG ? R.layout.layout_chat_img_left_list_item_row : R.layout.layout_chat_img_right_list_item_row;
                break;
            case VIEW_TYPE_L_VIDEO:
            case VIEW_TYPE_R_VIDEO:
                layoutResId = viewType == VIEW_TYPE_L_VIDEO ? R.layout.layout_chat_img_left_list_item_row : R.layout.layout_chat_img_right_list_item_row;
                break;
            case VIEW_TYPE_L_FILE:
            case VIEW_TYPE_R_FILE:
                layoutResId = viewType == VIEW_TYPE_L_FILE ? R.layout.layout_chat_file_left_list_item_row : R.layout.layout_chat_file_right_list_item_row;
                break;
            case VIEW_TYPE_L_CONTACT_INFO:
            case VIEW_TYPE_R_CONTACT_INFO:
                layoutResId = viewType == VIEW_TYPE_L_CONTACT_INFO ? R.layout.layout_chat_contact_left_list_item_row : R.layout.layout_chat_contact_right_list_item_row;
                break;
            case VIEW_TYPE_POLL_START:
            case VIEW_TYPE_POLL_END:
                layoutResId = R.layout.layout_chat_poll_start_list_item_row;
                break;
            case VIEW_TYPE_L_MAP:
            case VIEW_TYPE_R_MAP:
                layoutResId = viewType == VIEW_TYPE_L_MAP ? R.layout.layout_chat_map_left_list_item_row : R.layout.layout_chat_map_right_list_item_row;
                break;
            case VIEW_TYPE_NOTI:
                layoutResId = R.layout.layout_chat_noti_list_item_row;
                break;
            case VIEW_TYPE_L_COLLAGE_PHOTOS:
            case VIEW_TYPE_R_COLLAGE_PHOTOS:
                layoutResId = viewType == VIEW_TYPE_L_COLLAGE_PHOTOS ? R.layout.layout_chat_collage_photos_left_row : R.layout.layout_chat_collage_photos_right_row;
                break;
            case VIEW_TYPE_SYS:
            default:
                layoutResId = R.layout.layout_chat_sys_list_item_row;
                break;
        }

        return layoutResId;
    }

    @Override
    public long getItemId(int position) {
        Chat chat = getItem(position);
        // Uses the Chat's own item id when there is an item, and the base adapter's id for a null
        // item.
        return (chat != null) ? chat.getItemId() : super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        Chat chat = getItem(position);

        int viewType = 0;

        // The item must be non-null here, since isSelf() is called on it before any null check.
        boolean isMe = chat.isSelf();
        // A Chat with no msg gets -1, which falls to the default branch and becomes a notice row.
        int msgType = (chat.msg != null) ? chat.msg.getMsgType() : -1;

        // message type codes: 0 text, 4 system, 5 file, 7 poll, 8 location; anything else is shown as a notice
        switch (msgType) {
            case 0:
                if (isNotiTalk) {
                    viewType = VIEW_TYPE_NOTI;
                } else {
                    viewType = isMe ? VIEW_TYPE_R_MSG : VIEW_TYPE_L_MSG;
                }
                break;
            case 5:
                // Type 5 requires msg.file to be non-null. The checks run in order: video,
                // collage, image, vCard, then plain file. So an image file whose message reports
                // isCollagePhotos() becomes a collage row, and a video always becomes a video row.
                _File file = chat.msg.file;
                boolean isCollage = chat.msg.isCollagePhotos();

                if (file.isVideo()) {
                    viewType = isMe ? VIEW_TYPE_R_VIDEO : VIEW_TYPE_L_VIDEO;
                } else if(isCollage) {
                    viewType = isMe ? VIEW_TYPE_R_COLLAGE_PHOTOS : VIEW_TYPE_L_COLLAGE_PHOTOS;
                } else if (file.isImage()) {
                    viewType = isMe ? VIEW_TYPE_R_IMG : VIEW_TYPE_L_IMG;
                } else if (file.isVCard()) {
                    viewType = isMe ? VIEW_TYPE_R_CONTACT_INFO : VIEW_TYPE_L_CONTACT_INFO;
                } else {
                    viewType = isMe ? VIEW_TYPE_R_FILE : VIEW_TYPE_L_FILE;
                }
                break;
            case 8:
                viewType = isMe ? VIEW_TYPE_R_MAP : VIEW_TYPE_L_MAP;
                break;
            case 7:
                viewType = VIEW_TYPE_POLL_START;
                // The end row is used only when the poll is neither started nor cancelled and
                // winner_items is set. A cancelled poll with winners still uses the start row.
                if (!chat.msg.isPollStart() && !chat.msg.isPollCancel() && chat.msg.poll.winner_items != null) {
                    viewType = VIEW_TYPE_POLL_END;
                }

                break;
            case 4:
                viewType = VIEW_TYPE_SYS;
                break;
            default:
                viewType = VIEW_TYPE_NOTI;
                break;
        }

        return viewType;
    }

    public ChatMode getMode() {
        return mode;
    }

    @Override
    public BaseViewHolder<Chat, OnChatItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutResId = getLayoutResId(viewType);
        BaseViewHolder<Chat, OnChatItemClickListener> baseViewHolder;
        switch (viewType) {
            case VIEW_TYPE_L_MSG:
            case VIEW_TYPE_R_MSG:
                // Only text rows get notifyDataSetChanged as a callback, which lets that holder
                // ask for a full rebind.
                baseViewHolder = new VHChatMsg(inflate(layoutResId, parent), getListener(), glideRequest.clone().fitCenter(), this::notifyDataSetChanged);
                break;

            case VIEW_TYPE_L_IMG:
            case VIEW_TYPE_R_IMG:
                baseViewHolder = new VHChatImg(inflate(layoutResId, parent), getListener(), glideRequest.clone().fitCenter());
                break;

            case VIEW_TYPE_L_VIDEO:
            case VIEW_TYPE_R_VIDEO:
                baseViewHolder = new VHChatVideo(inflate(layoutResId, parent), getListener(), glideRequest.clone().fitCenter());
                break;

            case VIEW_TYPE_L_FILE:
            case VIEW_TYPE_R_FILE:
                baseViewHolder = new VHChatFile(inflate(layoutResId, parent), getListener(), glideRequest.clone().fitCenter());
                break;

            case VIEW_TYPE_L_CONTACT_INFO:
            case VIEW_TYPE_R_CONTACT_INFO:
                baseViewHolder = new VHChatContact(inflate(layoutResId, parent), getListener(), glideRequest.clone().fitCenter());
                break;

            case VIEW_TYPE_POLL_START:
                baseViewHolder = new VHChatPollStart(inflate(layoutResId, parent), getListener(), glideRequest.clone().fitCenter());
                break;

            case VIEW_TYPE_POLL_END:
                baseViewHolder = new VHChatPollEnd(inflate(layoutResId, parent), getListener(), glideRequest.clone().fitCenter());
                break;
            case VIEW_TYPE_L_MAP:
            case VIEW_TYPE_R_MAP:
                baseViewHolder = new VHChatMap(inflate(layoutResId, parent), getListener(), glideRequest.clone().fitCenter());
                break;
            case VIEW_TYPE_NOTI:
                baseViewHolder = new VHChatNoti(inflate(layoutResId, parent), getListener(), glideRequest.clone().fitCenter());
                break;
            case VIEW_TYPE_L_COLLAGE_PHOTOS:
            case VIEW_TYPE_R_COLLAGE_PHOTOS:
                baseViewHolder = new VHChatCollagePhotos(inflate(layoutResId, parent), getListener(), glideRequest.clone().fitCenter());
                break;
            case VIEW_TYPE_SYS:
            default:
                baseViewHolder = new VHChatSys(inflate(layoutResId, parent), getListener(), glideRequest.clone().fitCenter());
                break;
        }

        return baseViewHolder;
    }

    /**
     * Stores the mode and rebinds all rows, so the visible list shows the new mode at once.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setMode(ChatMode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * Only stores the flags. Rows already on screen keep their type until the adapter is notified
     * and getItemViewType runs again.
     */
    public void setNotiTalk(boolean isNotiTalk, boolean isApt) {
        this.isNotiTalk = isNotiTalk;
        this.isApt = isApt;
    }

    public interface OnUpdateListener{
        void onUpdate();
    }
}
