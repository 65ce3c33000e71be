/*
 * Handles a tap on a post row's like area. It reads the row position from the view tag, flips the
 * like state on screen at once, then hands the Timeline and a GoodCallback to the adapter's
 * OnGoodClickListener, which reports the outcome later.
 */
package net.brabevel.oitalk.group.board.timeline;

import android.view.View;

import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Timeline;

class GoodClickListener implements View.OnClickListener {

    final TimelineListAdapter adapter;
    final TimelineListAdapter.TimelineRowHolder holder;
    final Timeline timeline;

    GoodClickListener(TimelineListAdapter adapter, TimelineListAdapter.TimelineRowHolder holder,
                      Timeline timeline) {
        this.adapter = adapter;
        this.holder = holder;
        this.timeline = timeline;
    }

    @Override
    public void onClick(View v) {
        // The tag is the position set in bindItem; a missing tag or a negative value ends the tap.
        int pos = -1;
        if (v.getTag() != null) {
            pos = (Integer) v.getTag();
        }
        if (pos < 0) {
            return;
        }

        // getItem returns null for an out-of-range position or a loading entry.
        Board item = this.adapter.getItem(pos);
        if (item == null) {
            return;
        }

        int num_good = item.num_good;
        boolean is_my_good = item.is_my_good;

        int prevGood = num_good;
        // Shows the count after the toggle, e.g. 5 liked by me becomes 4 and 5 not liked becomes
        // 6. The model's num_good is not changed here.
        num_good = is_my_good ? num_good - 1 : num_good + 1;
        this.adapter.setGoodCount(this.holder.likeText, num_good);
        this.holder.likeText.invalidate();

        // Flips the model flag and reads back the new value in one step.
        boolean nowGood = (item.is_my_good = !item.is_my_good);
        this.holder.goodIcon.setSelected(nowGood);
        this.holder.goodIcon.invalidate();

        if (this.adapter.goodClickListener != null) {
            // Passes the flag and count from before the tap so the callback can act on that state.
            this.adapter.goodClickListener.onGoodClick(this.timeline, new GoodCallback(this, is_my_good, prevGood));
        }
    }
}
