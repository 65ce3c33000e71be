package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks;

/** Callback0 for {@link TimelineListActivity#refreshTimelineList} — after
 * the list items are updated, hides the progress handle, notifies the
 * adapter, and stops the SwipeRefreshLayout indicator. */
class HideProgressCallback implements Callbacks.Callback0 {
    final TimelineListActivity activity;
    final int progress;
    HideProgressCallback(TimelineListActivity activity, int progress) {
        this.activity = activity;
        this.progress = progress;
    }
    @Override
    public void onDone() {
        // Called on the background thread used by updateListItems, so the UI work is posted;
        // failures to post are only logged.
        try {
            activity.runOnUiThread(new HideProgressRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
