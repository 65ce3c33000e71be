/*
 * Binds a chat row that shows a poll. The inherited profile and time parts are bound first, then
 * the subject and an inner vertical list of the poll's items. Views and the inner adapter are
 * built once in the constructor and reused by every onBind, so each bind sets visibility and text
 * again instead of relying on an earlier state. A tap anywhere on the container sends this row's
 * adapter position to the listener's onClickPoll.
 */
package net.brabevel.oitalk.chat.vh;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.chat.CustomChatPollContainer;
import net.brabevel.oitalk.chat.NotiTalkPollItemAdapter;
import net.brabevel.oitalk.chat.OnNotiTalkItemClickListener;

public class VHNotiTalkPoll extends VHNotiTalkProfile {

	private final NotiTalkPollItemAdapter itemAdapter;

	private final CustomChatPollContainer pollContainer;
	private final TextView pollTypeView;
	private final TextView stateView;
	private final TextView subjectView;
	private final TextView labelView;
	private final RecyclerView itemList;
	private final FrameLayout pollButton;

	public VHNotiTalkPoll(View itemView, OnNotiTalkItemClickListener listener, GlideRequest<Drawable> glideRequest) {
		super(itemView, listener, glideRequest);

		pollContainer = 	findViewById(R.id.v_bg_container);
		pollTypeView = 		findViewById(R.id.tv_poll_type);
		stateView = 		findViewById(R.id.tv_state);
		subjectView = 		findViewById(R.id.tv_subject);
		labelView = 		findViewById(R.id.tv_label);
		itemList =			findViewById(R.id.rv_list);
		pollButton =		findViewById(R.id.btn_poll);

		// Each holder has its own adapter for the inner list. Stable ids let RecyclerView match
		// item rows by id when setItems replaces the list, which relies on the adapter giving each
		// item a stable id.
		itemAdapter = new NotiTalkPollItemAdapter(getContext(), VHNotiTalkPoll::onItemClick);
		itemAdapter.setHasStableIds(true);

		// Called only once, because addItemDecoration adds to the list's decorations and calling
		// it on every bind would stack dividers.
		setUpList(itemList, itemAdapter);

		pollContainer.setOnClickListener(VHNotiTalkPoll.this::onPollClick);

		pollContainer.getLayoutParams().width = getContentMaxWidth();

		// The subject size, in sp, comes from the chat font size preference and is read once when
		// the holder is created, not on each bind.
		subjectView.setTextSize(TypedValue.COMPLEX_UNIT_SP, PreferenceUtil.getInstance().getChatFontSize());
	}

	private void setUpList(@NonNull RecyclerView view, @NonNull BaseRecyclerViewAdapter adapter) {
		Drawable d = ContextCompat.getDrawable(view.getContext(), R.drawable.noti_talk_poll_item_div);

		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false);
		layoutManager.setItemPrefetchEnabled(true);
		view.setLayoutManager(layoutManager);
		view.addItemDecoration(new DrawableDividerItemDecorator(d));

		view.setAdapter(adapter);
	}

	private static void onItemClick(int position) {
	}

	private void onPollClick(View view) {
		// getAbsoluteAdapterPosition is the row's position in the outer chat adapter and can be
		// RecyclerView.NO_POSITION (-1) if the row has been removed but not yet recycled.
		if (getListener() != null) getListener().onClickPoll(getAbsoluteAdapterPosition());
	}

	@Override
	public void onBind(Chat item, @NonNull List<Object> payloads) {
		super.onBind(item, payloads);

		// The width is set again on every bind so a reused holder takes the current
		// getContentMaxWidth value.
		pollContainer.getLayoutParams().width = getContentMaxWidth();

		Poll from = item.msg.poll;

		if (from != null) {
			from.isElecType();
		}

		pollTypeView.setVisibility(View.GONE);
		stateView.setVisibility(View.GONE);

		subjectView.setText(formattedString(from != null && from.subject != null ? from.subject : "", item.getKeyword()));

		// The GONE branch matters for recycled holders, since an earlier bind may have left the
		// list visible with another poll's items.
		if (from != null && from.items != null && !from.items.isEmpty()) {
			itemList.setVisibility(View.VISIBLE);
			itemAdapter.setItems(from.items);
		}
		else {
			itemList.setVisibility(View.GONE);
		}

		labelView.setText(getString(R.string.label_go_to_poll));
		labelView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_chevron_right1), null);
	}
}
