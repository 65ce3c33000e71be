/*
 * Renders a closed poll as a chat bubble. It shows a fixed end-of-voting badge, the poll subject
 * formatted with the chat's keyword, an optional list of winning items and a label leading to the
 * results. initViews points vBg at the message container and prepares the winner RecyclerView
 * once. onBind then hands poll.winner_items to that adapter on each bind. A tap on the container
 * asks the listener to open the poll at this row's position.
 */
package net.brabevel.oitalk.chat.vh;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.chat.NotiTalkWinnerItemAdapter;
import net.brabevel.oitalk.chat.OnChatItemClickListener;

public class VHChatPollEnd extends VHChatProfile {

    private TextView stateText, subjectText, labelText;
    private TextView pollType;
    private View divider;
    private RecyclerView winnerList;
    private NotiTalkWinnerItemAdapter winnerAdapter;


    public VHChatPollEnd(View convertView, OnChatItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(convertView, listener, glideRequest);
    }

    /**
     * Gives the list a vertical LinearLayoutManager, a drawable divider between items and the
     * adapter. Each call adds one more decoration, so it is called only once per holder, from
     * initViews.
     */
    private void setupList(@NonNull RecyclerView list, @NonNull BaseRecyclerViewAdapter adapter) {
        Drawable div = ContextCompat.getDrawable(list.getContext(), R.drawable.noti_talk_poll_item_div);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(list.getContext(), LinearLayoutManager.VERTICAL, false);
        lm.setItemPrefetchEnabled(true);

        list.setLayoutManager(lm);
        list.addItemDecoration(new DrawableDividerItemDecorator(div));
        list.setAdapter(adapter);
    }


    @Override
    void initViews(View convertView) {
        super.initViews(convertView);

        // vBg is repointed at the message container, so the width set in onBind and the long-press
        // handler apply to it. onClick checks for the same id.
        vBg = findViewById(R.id.v_msg_container);
        pollType = findViewById(R.id.tv_poll_type);
        stateText = findViewById(R.id.tv_state);
        subjectText = findViewById(R.id.tv_subject);
        labelText = findViewById(R.id.tv_label);
        divider = findViewById(R.id.v_div);
        winnerList = findViewById(R.id.rv_list);

        // The subject uses the configured font size, set once when the views are created.
        subjectText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getFontSize());

        winnerAdapter = new NotiTalkWinnerItemAdapter(getContext(), getListener());
        // Stable ids are turned on before setupList attaches the adapter, because
        // RecyclerView.Adapter refuses this change once it has observers.
        winnerAdapter.setHasStableIds(true);
        setupList(winnerList, winnerAdapter);



        vBg.setOnLongClickListener(v -> consumeLongClick(v));
    }

    private static boolean consumeLongClick(View view) {
        // Leaves the long click unconsumed.
        return false;
    }

    @Override
    void onBind(Chat o, int position, int viewType, @NonNull List<Object> payloads) {
        super.onBind(o, position, viewType, payloads);
        vBg.getLayoutParams().width = getContentMaxWidth();

        Poll poll = o.msg.poll;

        pollType.setVisibility(View.GONE);
        stateText.setText(getString(R.string.label_end_of_voting));
        stateText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_text_type97));
        stateText.setBackgroundResource(R.drawable.poll_state_end_bg);
        stateText.setVisibility(View.VISIBLE);
        subjectText.setText(formattedString(poll.subject != null ? poll.subject : "", o.getKeyword()));

        // The winner list and its divider appear only when winner_items is non-null and non-empty.
        // Hiding them otherwise keeps a recycled holder from showing a previous poll's winners.
        if (null != poll.winner_items && !poll.winner_items.isEmpty()) {
            divider.setVisibility(View.VISIBLE);
            winnerList.setVisibility(View.VISIBLE);
            winnerAdapter.setItems(poll.winner_items);
        } else {
            divider.setVisibility(View.GONE);
            winnerList.setVisibility(View.GONE);
        }

        labelText.setText(getString(R.string.label_go_to_the_polls_result));
        labelText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_chevron_right1), null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.v_msg_container) {
            if (getListener() == null) {
                return;
            }
            getListener().onOpenPoll(getAbsoluteAdapterPosition());
        } else {
            super.onClick(v);
        }
    }

}
