/*
 * Builds the chat screen's sectioned list, adding two kinds of section row: date rows (view type
 * -1) and alarm on/off notice rows (VT_SECTION_ALARM_NOTI). When getItem(position) returns a
 * Section, getItemViewType uses that section's own type, and onCreateViewHolder turns -1 and -2
 * into their holders. Every other position and view type is handled by the base
 * SectionedRecyclerViewAdapter.
 */
package net.brabevel.oitalk.chat;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.chat.vh.VHChatAlarmNoti;
import net.brabevel.oitalk.chat.vh.VHChatDate;

public class ChatSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter {
    /**
     * View type for alarm notice section rows. A Section whose getType() is -2 is built as a
     * VHChatAlarmNoti.
     */
    public static final int VT_SECTION_ALARM_NOTI = -2;

    public ChatSectionedRecyclerViewAdapter(Context context, BaseRecyclerViewAdapter contentsAdapter, OnRecyclerItemClickListener onRvIClickListener) {
        super(context, contentsAdapter, onRvIClickListener);
    }

    @Override
    public int getItemViewType(int position) {
        Section item = getItem(position);
        // A non-null Section makes its own type decide the holder. For a null item, the base
        // adapter picks the type.
        return item != null ? item.getType() : super.getItemViewType(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case -1: {
                // date section row
                final VHChatDate viewHolder = new VHChatDate(inflate(R.layout.layout_chat_date_list_item_row, parent), getListener());
                return viewHolder;
            }
            case VT_SECTION_ALARM_NOTI: {
                final VHChatAlarmNoti viewHolder = new VHChatAlarmNoti(inflate(R.layout.layout_chat_alarm_onoff_row, parent), getListener());
                return viewHolder;
            }
            default:
                break;
        }
        // View types other than -1 and -2 are created by the base sectioned adapter.
        return super.onCreateViewHolder(parent, viewType);
    }
}
