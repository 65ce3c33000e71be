/*
 * Binds the footer under a poll's item list. It decides whether the vote button shows and is
 * enabled, writes a participation line "votes/total label (turnout%)" with a house or stamp icon,
 * and sizes the gauge to votes over total. The button forwards to the listener's clickPolls.
 * Household counts replace member counts only when the poll is one-vote-per-household and its
 * household total is positive.
 */
package net.brabevel.oitalk.chat.poll.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.util.List;

import net.brabevel.common.util.DisplayUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.chat.poll.GaugeRelativeLayout;
import net.brabevel.oitalk.chat.poll.OnPollDetailRecyclerItemClickListener;
import net.brabevel.oitalk.chat.poll.data.PollDetailItem;

public class VHPollDetailFooter extends BaseViewHolder<PollDetailItem, OnPollDetailRecyclerItemClickListener> {
    private Button votingButton;
    private TextView totalPollCountText;
    private GaugeRelativeLayout gaugeLayout;
    private int gaugeWidth;
    private DecimalFormat decimalFormat;

    public VHPollDetailFooter(View view, OnPollDetailRecyclerItemClickListener listener) {
        super(view, listener);
        votingButton = (Button) findViewById(R.id.btn_voting);
        totalPollCountText = (TextView) findViewById(R.id.tv_total_poll_count);
        gaugeLayout = (GaugeRelativeLayout) findViewById(R.id.v_gage);

        // The gauge's full width is the screen width minus the glStart margin on both sides,
        // computed once per holder.
        gaugeWidth = DisplayUtil.getDisplayWidth(getContext()) -
                2 * getDimensionPixelSize(getResourceIdFromAttr(R.attr.glStart));

        votingButton.setOnClickListener(v -> onVotingClick(v));
        // Up to five fraction digits with trailing zeros dropped: 12.0 prints "12", 33.333333
        // prints "33.33333".
        decimalFormat = new DecimalFormat("#.#####");
    }

    private String formatDecimal(double value) {
        return (decimalFormat != null ? decimalFormat.format(value) : "0");
    }

    private void onVotingClick(View v) {
        if (getListener() != null) {
            getListener().clickPolls();
        }
    }

    @Override
    public void onBind(PollDetailItem detail, @NonNull List<Object> payloads) {
        Poll obj = detail.getPoll();
        if (obj == null) {
            return;
        }

        boolean isEnd = obj.isEnd();
        if (isEnd || (!obj.retryable && obj.isSeleted())) {
            // 1. 재투표 불가능한 경우
            // 2. 투표 완료 한 경우 : 종료 상태에도 투표 완료했을 수도 있음
            votingButton.setVisibility(View.GONE);
        } else {
            // When shown, the button's enabled state comes from isPollBtnEnable.
            votingButton.setVisibility(View.VISIBLE);
            votingButton.setEnabled(obj.isPollBtnEnable());
        }

        boolean isOneVote = obj.one_vote_per_household;
        final double voterTurnout;
        final double totalPollCount;
        final double totalCount;
        int gaugeSize = 0;
        // Figures appear only once the poll has started or reports automatically; otherwise every
        // value is 0 and the gauge stays empty.
        if (obj.isStart() || obj.auto_report) {
            voterTurnout = obj.getVoterTurnout();
            totalPollCount = cutDecimal(obj.getTotalPollCount());
            totalCount = cutDecimal(isOneVote && obj.getTotalHouseHoldCount() > 0 ?
                    obj.getTotalHouseHoldCount() : obj.getTotalMemberCount());
            if (totalPollCount > 0) {
                // Gauge length is the voted share of the full width: 30 of 120 on a 1000 px gauge
                // gives 250 px.
                gaugeSize = (int) (gaugeWidth * (double) (totalPollCount / totalCount));
            }
        } else {
            voterTurnout = 0;
            totalPollCount = 0;
            totalCount = 0;
        }

        StringBuilder totalPollCountSB = new StringBuilder();
        totalPollCountSB.append(formatDecimal(totalPollCount));
        totalPollCountSB.append("/");
        totalPollCountSB.append(formatDecimal(totalCount));
        totalPollCountSB.append(" ");
        // The denominator, label and icon all test the same household condition, so one line
        // cannot mix household and person modes.
        totalPollCountSB.append(getString(isOneVote && obj.getTotalHouseHoldCount() > 0 ?
                R.string.label_household_participation : R.string.label_person_participation));
        totalPollCountSB.append(" ");
        totalPollCountSB.append("(").append(formatDecimal(cutDecimal(voterTurnout))).append("%)");

        Drawable drawable = ContextCompat.getDrawable(getContext(),
                isOneVote && obj.getTotalHouseHoldCount() > 0 ? R.drawable.icon_house_small : R.drawable.icon_stamp);
        totalPollCountText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        totalPollCountText.setText(totalPollCountSB.toString());

        // Runs even with size 0, so a recycled holder's earlier gauge is reset.
        gaugeLayout.setGaugeSizeAndColor(gaugeSize, ContextCompat.getColor(getContext(), R.color.poll_gage_color));
    }
}
