/*
 * Saves a modified timeline as a background task. The last result is taken as the Timeline and
 * inserted together with its good entries in one transaction, after which the caller receives it.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.database.DBManager;

class TimelineSaveTask implements Runnable {
    final TimelineModifyCallback owner;
    final List results;
    final boolean success;

    @Override
    public void run() {
        Timeline timeline = null;
        for (int i = 0; i < results.size(); i++) {
            timeline = (Timeline) results.get(i);
        }
        if (timeline != null) {
            try {
                DBManager.getInstance().beginTransaction();
                DBManager.getInstance().insertTimeline(timeline, false, false);
                // Goods are keyed by the timeline's own group and party ids, but by the id the
                // caller asked to modify rather than one read from the result.
                DBManager.getInstance().insertTimelineGoods(timeline.good, timeline.group_id, timeline.party_id, owner.timelineId, false);
                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                DBManager.getInstance().endTransaction();
            }
        }
        // Runs only after the transaction has ended. An empty result list sends a null timeline
        // together with the success code.
        if (owner.callback != null) {
            owner.callback.onDone(owner.apiClient.toResultCode(success), timeline, "");
        }
    }

    TimelineSaveTask(TimelineModifyCallback owner, List results, boolean success) {
        this.owner = owner;
        this.results = results;
        this.success = success;
    }
}
