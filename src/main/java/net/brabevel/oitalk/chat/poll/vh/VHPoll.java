/*
 * Binds one poll row: the subject goes in one text view and a period or status line in the other,
 * and a row click reports the adapter position to the listener. For a started poll, the period
 * shows the time left until end_dt in days, hours or minutes, or after the end a status taken from
 * vote_count_sec. A poll that has not started gets an empty period line.
 */
package net.brabevel.oitalk.chat.poll.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model.VoteCountSec;

/**
 * 투표
 */
public class VHPoll extends BaseViewHolder<Poll, OnRecyclerItemClickListener> {
    private TextView notiText;
    private TextView periodText;
    public VHPoll(View view, OnRecyclerItemClickListener listener) {
        super(view, listener);
        notiText = (TextView) findViewById(R.id.tv_noti);
        periodText = (TextView) findViewById(R.id.tv_period);

        view.setOnClickListener(v ->
                notifyItemClicked(v)
            );
    }

    @Override
    public void onBind(Poll obj, @NonNull List<Object> payloads) {
        // A null subject shows as empty text rather than "null".
        notiText.setText(obj.subject == null ? "" : obj.subject);

        StringBuilder period = new StringBuilder();
        if (obj.isStart()) {
            long currentTime = DateUtil.getCurrentTimeMillis();
            // Now minus the end time (UTC converted to local millis), so the value is negative
            // while the poll is still open.
            long difTime = currentTime - DateUtil.convertUTCToLocalTimeMillis(obj.end_dt);
            if (difTime < 0) {
                period.append(getString(R.string.default_end));
                period.append(" ");
                // Uses the largest whole unit that is not zero: with 90 minutes left, days is 0
                // and hours is 1, so the text reads the end label, "1" and the hour label.
                int days = (int) (-difTime / (1000 * 60 * 60 * 24));
                if (days != 0) {
                    period.append(days);
                    period.append(getString(R.string.label_days_ago));
                } else {
                    int hours = (int) (-difTime / (1000 * 60 * 60));
                    if (hours != 0) {
                        period.append(hours);
                        period.append(getString(R.string.label_hour_ago));
                    }
                    else {
                        // Under one hour the minute count is shown, even when it is 0.
                        int minutes = (int) (-difTime / (1000 * 60));
                        period.append(minutes);
                        period.append(getString(R.string.label_minutes_ago));
                    }
                }
            } else {
                // After the end time, an enabled section that is not yet approved gets the
                // "to be approved" label; an approved one waits for the counting.
                VoteCountSec voteCountSec = obj.vote_count_sec;
                if (voteCountSec != null && voteCountSec.enabled && !voteCountSec.approved) {
                    period.append(getString(R.string.label_waiting_for_the_vote_counting_to_be_approved));
                } else if (voteCountSec != null && voteCountSec.approved) {
                    period.append(getString(R.string.label_waiting_for_the_vote_counting));
                } else {
                    period.append(getString(R.string.label_closing_the_vote));
                }
            }
        }
        periodText.setText(period.toString());
    }

    private void notifyItemClicked(View v) {
        if (getListener() != null) {
            // Reports the position in the adapter, not the layout position.
            getListener().onItemClicked(getAbsoluteAdapterPosition());
        }
    }
}
