/*
 * Binds one option row of a poll detail list: the option text, its selection mark, an optional
 * 40dp thumbnail, a vote count and a gauge whose width is the option's share of all votes. onBind
 * looks the option up in the poll by the item's idx and stores the option's _id as the row view's
 * tag. The thumbnail and row click handlers read that tag back and report it to the listener, or
 * an empty string when the tag was cleared.
 */
package net.brabevel.oitalk.chat.poll.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.makeramen.roundedimageview.RoundedImageView;

import java.text.DecimalFormat;
import java.util.List;

import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model.PollItem;
import net.brabevel.oitalk.chat.poll.GaugeRelativeLayout;
import net.brabevel.oitalk.chat.poll.OnPollDetailRecyclerItemClickListener;
import net.brabevel.oitalk.chat.poll.data.PollDetailItem;

public class VHPollDetailItem extends BaseViewHolder<PollDetailItem, OnPollDetailRecyclerItemClickListener> {

    private GaugeRelativeLayout gaugeLayout;

    private View checkView;
    private TextView valueText;
    private TextView countText;
    private int gaugeMaxWidth;
    private DecimalFormat countFormat;

    private RoundedImageView thumbView;

    public VHPollDetailItem(View itemView, OnPollDetailRecyclerItemClickListener listener, GlideRequest<Drawable> request) {
        super(itemView, listener);

        this.glideRequest = request;

        this.gaugeLayout = findViewById(R.id.v_item_container);
        this.checkView = findViewById(R.id.v_check);
        this.valueText = findViewById(R.id.tv_value);
        this.countText = findViewById(R.id.tv_poll_count);
        this.thumbView = findViewById(R.id.iv_thumb);
        // A full-share gauge spans the display width less the glStart theme-attribute dimension on
        // each side.
        this.gaugeMaxWidth = DisplayUtil.getDisplayWidth(getContext())
                - getDimensionPixelSize(getResourceIdFromAttr(R.attr.glStart)) * 2;

        this.thumbView.setOnClickListener(v -> onThumbClicked(itemView, v));
        this.gaugeLayout.setOnClickListener(v -> onCheckClicked(itemView, v));
        this.countFormat = new DecimalFormat("#.#####");
    }

    private void loadThumb(String thumbUrl, ImageView imageView)
    {
        try
        {
            // An empty URL clears the image, so a reused row does not keep an earlier option's
            // thumbnail.
            if (Utils.isEmpty(thumbUrl))
                imageView.setImageDrawable(null);
            else
            {
                int width = getDimensionPixelSize(R.dimen.dimen_40dp);
                int height = getDimensionPixelSize(R.dimen.dimen_40dp);

                // The shared request is cloned so setting this URL and the 40dp square size does
                // not change it for other rows; exceptions thrown here are printed and ignored.
                this.glideRequest.clone().load(thumbUrl).override(width,height).into(imageView);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private String formatCount(double count) {
        return countFormat != null ? countFormat.format(count)  : "0";
    }

    private void onThumbClicked(@NonNull View itemView, View v) {
        // The tag holds the option _id set by onBind; after an unmatched bind it is null and an
        // empty id is sent.
        String idx = itemView.getTag() != null ? (String)itemView.getTag() : "";
        if (getListener() != null) {
            getListener().clickImage(idx);
        }
    }

    private void onCheckClicked(@NonNull View itemView, View v) {
        String idx = itemView.getTag() != null ? (String)itemView.getTag() : "";
        if (getListener() != null) {
            getListener().clickChecked(idx);
        }
    }

    @Override
    public void onBind(PollDetailItem item, @NonNull List<Object> partialBinds) {
        Poll poll = item.getPoll();
        boolean enable = poll != null && !poll.isEnd();

        this.checkView.setSelected(item.isSelected());
        this.gaugeLayout.setEnabled(enable);
        this.valueText.setEnabled(enable);

        PollItem pollItem = poll != null ? poll.getPollItem(item.getIdx()) : null;
        this.valueText.setText(pollItem != null ? pollItem.value : "");

        // With no matching option the row is blanked: thumbnail and count hidden, gauge at zero
        // width, tag cleared.
        if (pollItem == null) {
            this.thumbView.setVisibility(View.GONE);
            this.countText.setVisibility(View.GONE);
            this.gaugeLayout.setGaugeSizeAndColor(0, ContextCompat.getColor(getContext(), R.color.poll_gage_color), getDimensionPixelSize(R.dimen.dimen_8dp));
            this.itemView.setTag(null);
            return;
        }

        if (pollItem.file != null && !Utils.isEmpty(pollItem.file.getThumbUrl()))
        {
            this.thumbView.setVisibility(View.VISIBLE);
            loadThumb(pollItem.file.getThumbUrl(), this.thumbView);
        }
        else
            this.thumbView.setVisibility(View.GONE);

        if (poll.isShowAlways() || (poll.isEnd() && poll.isShowAfterClosed())) {
            this.countText.setVisibility(View.VISIBLE);
            // Shows "0" for no votes, a cancelled poll, or an ended poll without auto_report;
            // otherwise the count goes through cutDecimal and keeps up to five fraction digits.
            this.countText.setText(pollItem.getPollCount() <= 0 || poll.isCancel() || (poll.isEnd() && !poll.auto_report) ? "0" : formatCount(cutDecimal(pollItem.getPollCount())));

            Drawable leftDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_stamp);
            this.countText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,null,null);
        }
        else
            this.countText.setVisibility(View.GONE);

        int gaugeWidth = 0;
        double pollCountSum = poll.getSumPollCountItems();

        // The gauge is the option's share of the total times gaugeMaxWidth: 3 of 12 votes with a
        // 1000 px maximum gives 250 px. It stays 0 when isStart() is false and auto_report is
        // unset, and a zero total is skipped so it is never a divisor.
        if ((poll.isStart() || poll.auto_report) && pollItem.getPollCount() > 0.0 && pollCountSum > 0)
            gaugeWidth = (int) ((pollItem.getPollCount() / pollCountSum) * gaugeMaxWidth);
        this.gaugeLayout.setGaugeSizeAndColor(gaugeWidth, ContextCompat.getColor(getContext(), R.color.poll_gage_color), getDimensionPixelSize(R.dimen.dimen_8dp));
        this.itemView.setTag(pollItem._id);
    }
}
