/*
 * Applies the result of a like toggle started by GoodClickListener to the row's Timeline model and
 * views, through that listener's adapter, holder and timeline. isMyGood and goodCount are the like
 * flag and the count as they were before the tap.
 */
package net.brabevel.oitalk.group.board.timeline;

import android.app.Activity;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model._Good;

/**
 * Each instance belongs to one tap and holds values captured at that moment.
 */
class GoodCallback implements Callbacks.Callback2 {

    final GoodClickListener listener;
    final boolean isMyGood;
    final int goodCount;

    GoodCallback(GoodClickListener listener, boolean isMyGood, int goodCount) {
        this.listener = listener;
        this.isMyGood = isMyGood;
        this.goodCount = goodCount;
    }

    @Override
    public void onDone(int resultCode, Object object) {
        // On RESULT_OK the model flag and the count text go back to the values captured before the
        // tap, and the icon is re-selected to match.
        if (resultCode == Activity.RESULT_OK) {
            this.listener.timeline.is_my_good = isMyGood;
            this.listener.adapter.setGoodCount(this.listener.holder.likeText, goodCount);
            this.listener.holder.goodIcon.setSelected(this.listener.timeline.is_my_good);
            this.listener.holder.goodIcon.invalidate();
        } else if (object != null) {
            if (this.isMyGood) {
                --this.listener.timeline.num_good;
                // Keeps num_good from going below zero, e.g. 0 - 1 is stored as 0.
                if (this.listener.timeline.num_good < 0) {
                    this.listener.timeline.num_good = 0;
                }
                this.listener.adapter.removeGood(this.listener.timeline.good, (String) object);
            } else {
                this.listener.timeline.num_good++;
                // The new _Good is added only if no entry with the signed-in account id is already
                // there.
                this.listener.adapter.addGood(this.listener.timeline.good, (_Good) object, App.getAccountId());
            }
        }
    }
}
