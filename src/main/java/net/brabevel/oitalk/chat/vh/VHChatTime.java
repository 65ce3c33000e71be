package net.brabevel.oitalk.chat.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.chat.OnChatItemClickListener;

/**
 * Base holder of chat rows: the unread count, the time, the sending progress and the resend
 * button beside the bubble. Rows without a time container (system rows) skip all of them.
 */
public class VHChatTime extends BaseViewHolder<Chat, OnChatItemClickListener> {
    private TextView unreadView;
    private TextView timeView;
    private View sendingView;
    private View resendView;

    private SimpleDateFormat timeFormat;

    public VHChatTime(View itemView, OnChatItemClickListener listener) {
        super(itemView, listener);

        unreadView = findViewById(R.id.tv_unread);
        timeView = findViewById(R.id.tv_time);
        sendingView = findViewById(R.id.pb_sending);
        resendView = findViewById(R.id.btn_resend);

        if (resendView != null) {
            resendView.setOnClickListener(v -> onResendClicked());
        }
        if (unreadView != null) {
            unreadView.setOnClickListener(v -> onUnreadClicked());
        }

        // 오후 3:05
        timeFormat = DateUtil.initSimpleDateFormat("aa h:mm");
    }

    private void onResendClicked() {
        if (getListener() == null) {
            return;
        }
        getListener().onClickResend(getAbsoluteAdapterPosition());
    }

    private void onUnreadClicked() {
        if (getListener() != null) getListener().onOpenReadState(getAbsoluteAdapterPosition());
    }

    private void updateTime(Chat item) {
        if (timeView == null) return;

        // Only the last message of a run (tail) shows the time.
        if (Utils.isEmpty(item.tail) || item.tail.equals(item.getId())) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(formatTime(item.getTime()));
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    private String formatTime(long time) {
        if (timeFormat == null) {
            return "";
        }
        Date date = DateUtil.getDate(time);
        return timeFormat.format(date);
    }

    protected boolean isTimeVisible() {
        return timeView != null && timeView.getVisibility() == View.VISIBLE;
    }

    /**
     * A count of zero or less keeps the view but leaves it empty.
     */
    protected void setUnread(int unreadCount, boolean visible) {
        if (unreadView == null) return;

        unreadView.setVisibility(visible ? View.VISIBLE : View.GONE);
        unreadView.setText(unreadCount > 0 ? Integer.toString(unreadCount) : "");
    }

    protected void setSendingProgressVisible(boolean visible) {
        if (sendingView == null) return;

        sendingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setResendVisible(boolean visible) {
        if (resendView == null) return;

        resendView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A fixed 40dp estimate of the time text; 0 when the row has no time view.
     */
    protected int getTimeTextWidth() {
        if (timeView == null) return 0;

        return getDimensionPixelSize(R.dimen.dimen_40dp);
    }

    @Override
    public void onBind(Chat item, @NonNull List<Object> payloads) {
        boolean sending = item.isSending();
        boolean failed = item.isSelf() && item.isFailed();

        // While sending or failed, the progress or the resend button stands in place of the
        // unread count and time.
        setSendingProgressVisible(sending);
        setResendVisible(failed);
        setUnread(item.un_read, !sending && !failed);
        updateTime(item);
        if ((sending || failed) && timeView != null) {
            timeView.setVisibility(View.GONE);
        }
    }
}
