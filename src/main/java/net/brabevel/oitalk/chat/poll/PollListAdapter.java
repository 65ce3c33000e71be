/*
 * Binds Poll items to VHPoll rows, inflating the same row layout for every view type and giving
 * each holder the click listener passed to the constructor.
 */
package net.brabevel.oitalk.chat.poll;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.chat.poll.vh.VHPoll;

public class PollListAdapter extends BaseRecyclerViewAdapter<Poll, OnRecyclerItemClickListener, BaseViewHolder<Poll, OnRecyclerItemClickListener>> {

	public PollListAdapter(Context context, OnRecyclerItemClickListener listener) {
		super(context, listener);
	}
	
	@Override
	public long getItemId(int position) {
		// The poll's own id keeps row identity stable across reloads. When getItem returns null
		// for a position, it falls back to the base id.
		Poll item = getItem(position);
		return item != null ? item.getItemId() : super.getItemId(position);
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflate(R.layout.layout_noti_talk_poll_head_up, parent);
		return new VHPoll(view, getListener());
	}

}
