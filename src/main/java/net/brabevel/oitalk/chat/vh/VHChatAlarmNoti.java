/*
 * Row holder for a section in the sectioned chat list. It binds nothing, and its view is made
 * invisible at construction. The row keeps its layout space but shows nothing and gets no click
 * handler here.
 */
package net.brabevel.oitalk.chat.vh;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;

public class VHChatAlarmNoti extends BaseViewHolder<SectionedRecyclerViewAdapter.Section, OnRecyclerItemClickListener>  {

    public VHChatAlarmNoti(@NonNull View itemView, OnRecyclerItemClickListener mListener) {
        super(itemView, mListener);

        // INVISIBLE rather than GONE, so the row still takes up its measured height in the list.
        itemView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBind(SectionedRecyclerViewAdapter.Section data, @NonNull List<Object> payloads) {
    }
}
