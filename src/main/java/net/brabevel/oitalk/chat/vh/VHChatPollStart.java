/*
 * Renders an open poll as a chat bubble: the subject formatted with the chat's keyword, the list
 * of poll options and a label inviting the user to vote. initViews points vBg at the message
 * container and sets up the option RecyclerView with a ChatPollItemAdapter that shares the
 * holder's Glide request and listener. onBind hides the type and state badges and gives the poll's
 * items to that adapter. A tap on the container asks the listener to open the poll at this row's
 * position.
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
import net.brabevel.oitalk.chat.ChatPollItemAdapter;
import net.brabevel.oitalk.chat.OnChatItemClickListener;

public class VHChatPollStart extends VHChatProfile {

    private TextView stateText, subjectText, labelText;
    private TextView pollType;
    private RecyclerView itemList;
    private ChatPollItemAdapter itemAdapter;

    public VHChatPollStart(View convertView, OnChatItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(convertView, listener, glideRequest);
    }

    /**
     * Sets up a vertical list with the chat poll divider between options. It adds a decoration on
     * every call, so it runs once, from initViews.
     */
    private void setupList(@NonNull RecyclerView list, @NonNull BaseRecyclerViewAdapter adapter) {
        Drawable div = ContextCompat.getDrawable(list.getContext(), R.drawable.chat_poll_item_div);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(list.getContext(), LinearLayoutManager.VERTICAL, false);
        lm.setItemPrefetchEnabled(true);

        list.setLayoutManager(lm);
        list.addItemDecoration(new DrawableDividerItemDecorator(div));
        list.setAdapter(adapter);
    }

    @Override
    void initViews(View convertView) {
        super.initViews(convertView);

        // The message container becomes vBg, so width changes, the long-press handler and the
        // onClick id check all target it.
        vBg = findViewById(R.id.v_msg_container);
        pollType = findViewById(R.id.tv_poll_type);
        stateText = findViewById(R.id.tv_state);
        subjectText = findViewById(R.id.tv_subject);
        labelText = findViewById(R.id.tv_label);
        itemList = findViewById(R.id.rv_list);

        subjectText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getFontSize());


        itemAdapter = new ChatPollItemAdapter(getContext(), glideRequest, getListener());
        // Stable ids must be set before setupList attaches the adapter, since the adapter rejects
        // the change once it is observed.
        itemAdapter.setHasStableIds(true);
        setupList(itemList, itemAdapter);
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
        boolean isElecType = poll == null ? false : poll.isElecType();

        // Open polls show neither the type nor the state badge.
        pollType.setVisibility(View.GONE);
        stateText.setVisibility(View.GONE);
        subjectText.setText(formattedString(poll.subject != null ? poll.subject : "", o.getKeyword()));

        // The option list is shown only for a non-null, non-empty items list, so a recycled holder
        // never keeps another poll's options.
        if (null != poll.items && !poll.items.isEmpty()) {
            itemList.setVisibility(View.VISIBLE);
            itemAdapter.setItems(poll.items);
        } else {
            itemList.setVisibility(View.GONE);
        }

        labelText.setText(getString(R.string.label_go_to_poll));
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
