/*
 * Binds a chat row for a poll whose voting has ended. Profile and time come from the superclass
 * binding, then a fixed end-of-voting state badge, the subject and an inner list of the winning
 * items with a divider view. Like the open-poll row, it builds the inner list once in the
 * constructor and resets each view's text and visibility on every bind. A tap on the container
 * sends this row's adapter position to the listener's onClickPoll.
 */
package net.brabevel.oitalk.chat.vh;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import net.brabevel.oitalk.chat.NotiTalkWinnerItemAdapter;
import net.brabevel.oitalk.chat.OnNotiTalkItemClickListener;

public class VHNotiTalkPollWinner extends VHNotiTalkProfile {

	private final NotiTalkWinnerItemAdapter itemAdapter;

	private final LinearLayout container;
	private final TextView pollTypeView;
	private final TextView stateView;
	private final TextView subjectView;
	private final TextView labelView;
	private final RecyclerView itemList;
	private final FrameLayout pollButton;
	private final View dividerView;

	public VHNotiTalkPollWinner(View itemView, OnNotiTalkItemClickListener listener, GlideRequest<Drawable> glideRequest) {
		super(itemView, listener, glideRequest);

		container = 		findViewById(R.id.v_bg_container);
		pollTypeView = 		findViewById(R.id.tv_poll_type);
		stateView = 		findViewById(R.id.tv_state);
		subjectView = 		findViewById(R.id.tv_subject);
		labelView = 		findViewById(R.id.tv_label);
		dividerView =		findViewById(R.id.v_div);
		itemList = 			findViewById(R.id.rv_list);
		pollButton =		findViewById(R.id.btn_poll);

		// Stable ids let the inner list match winner rows by id across setItems calls, which
		// assumes the adapter supplies an id for each item.
		itemAdapter = new NotiTalkWinnerItemAdapter(getContext(), VHNotiTalkPollWinner::onItemClick);
		itemAdapter.setHasStableIds(true);

		setUpList(itemList, itemAdapter);

		container.setOnClickListener(VHNotiTalkPollWinner.this::onPollClick);

		container.getLayoutParams().width = getContentMaxWidth();

		subjectView.setTextSize(TypedValue.COMPLEX_UNIT_SP, PreferenceUtil.getInstance().getChatFontSize());
	}

	/**
	 * Sets a vertical LinearLayoutManager with prefetch on and a drawable divider between rows. It
	 * is called only from the constructor, since each addItemDecoration call adds one more
	 * decoration.
	 */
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
		if (getListener() != null) getListener().onClickPoll(getAbsoluteAdapterPosition());
	}

	@Override
	public void onBind(Chat item, @NonNull List<Object> payloads) {
		super.onBind(item, payloads);

		container.getLayoutParams().width = getContentMaxWidth();

		// item.msg.poll must be non-null for this row, because subject and winner_items are read
		// from it without a check.
		Poll from = item.msg.poll;

		pollTypeView.setVisibility(View.GONE);

		// The state badge always shows the end-of-voting text, color and background, while
		// pollTypeView stays hidden.
		stateView.setText(getString(R.string.label_end_of_voting));
		stateView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_text_type97));
		stateView.setBackgroundResource(R.drawable.poll_state_end_bg);
		stateView.setVisibility(View.VISIBLE);

		subjectView.setText(formattedString(from.subject != null ? from.subject : "", item.getKeyword()));

		// The divider and the list are shown or hidden together, so a null or empty winner list
		// leaves no stray divider behind.
		if (from.winner_items != null && !from.winner_items.isEmpty()) {
			dividerView.setVisibility(View.VISIBLE);
			itemList.setVisibility(View.VISIBLE);

			itemAdapter.setItems(from.winner_items);
		}
		else {
			dividerView.setVisibility(View.GONE);

			itemList.setVisibility(View.GONE);
		}

		// The label leads to the poll results, with a chevron in the right slot of the compound
		// drawables.
		labelView.setText(getString(R.string.label_go_to_the_polls_result));
		labelView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_chevron_right1), null);
	}
}
