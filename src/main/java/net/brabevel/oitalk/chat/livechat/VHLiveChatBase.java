package net.brabevel.oitalk.chat.livechat;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.List;

import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.chat.livechat.api.model.LiveChatMessage;

/**
 * Base of live chat message rows: the time, the unread mark, the sending progress and the resend
 * button of own messages, and the sizes the rows share.
 */
public abstract class VHLiveChatBase extends BaseViewHolder<LiveChatMessage, OnLiveChatItemClickListener>
        implements View.OnClickListener, View.OnLongClickListener {

    private TextView timeText;
    private TextView unreadText;
    private View sendingView;
    private View resendView;

    private final SimpleDateFormat timeFormat = DateUtil.initSimpleDateFormat("aa h:mm");

    public VHLiveChatBase(View itemView, OnLiveChatItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(itemView, listener, glideRequest);

        timeText = findViewById(R.id.tv_time);
        unreadText = findViewById(R.id.tv_unread);
        sendingView = findViewById(R.id.pb_sending);
        resendView = findViewById(R.id.btn_resend);

        if (resendView != null) {
            resendView.setOnClickListener(v -> onResendClicked());
        }
    }

    private void onResendClicked() {
        if (getListener() == null) {
            return;
        }
        getListener().onClickResend(getAbsoluteAdapterPosition());
    }

    /**
     * The shorter side of the display, so the width is the same in both orientations.
     */
    protected int getDisplayWidth() {
        int[] size = DisplayUtil.getDisplaySize(getContext());
        return Math.min(size[0], size[1]);
    }

    /**
     * 90% of the display width left after the row's side paddings.
     */
    protected int getContentMaxWidth() {
        int padding = getDimensionPixelSize(R.dimen.chat_padding);
        int timeWidth = timeText != null ? getDimensionPixelSize(R.dimen.dimen_40dp) : 0;
        return (int) ((getDisplayWidth() - (padding * 2) - timeWidth) * 0.9f);
    }

    /**
     * The message the live chat began with: the oldest one in the list (the list is kept newest
     * first). An empty message when the list can't be reached.
     */
    protected LiveChatMessage getFirstMessage() {
        BaseRecyclerViewAdapter adapter = null;
        if (getBindingAdapter() instanceof SectionedRecyclerViewAdapter) {
            adapter = ((SectionedRecyclerViewAdapter) getBindingAdapter()).getBaseAdapter();
        } else if (getBindingAdapter() instanceof BaseRecyclerViewAdapter) {
            adapter = (BaseRecyclerViewAdapter) getBindingAdapter();
        }

        if (adapter != null && !adapter.isEmpty()) {
            Object item = adapter.getItem(adapter.getItemCount() - 1);
            if (item instanceof LiveChatMessage) {
                return (LiveChatMessage) item;
            }
        }
        return new LiveChatMessage();
    }

    private void updateTime(LiveChatMessage item) {
        if (timeText == null) return;

        // Only the last message of a run in the same minute shows the time.
        if (Utils.isEmpty(item.tail) || item.tail.equals(item.seqno)) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(timeFormat.format(DateUtil.getDate(item.getTime())));
        } else {
            timeText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBind(LiveChatMessage item, @NonNull List<Object> payloads) {
        boolean sending = item.state == LiveChatMessage.MSG_STATE_SENDING;
        boolean failed = item.isOwner() && item.state == LiveChatMessage.MSG_STATE_FAIL;

        if (sendingView != null) {
            sendingView.setVisibility(sending ? View.VISIBLE : View.GONE);
        }
        if (resendView != null) {
            resendView.setVisibility(failed ? View.VISIBLE : View.GONE);
        }
        if (unreadText != null) {
            unreadText.setVisibility(sending || failed ? View.GONE : View.VISIBLE);
            unreadText.setText(item.un_read > 0 ? Integer.toString(item.un_read) : "");
        }
        updateTime(item);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
