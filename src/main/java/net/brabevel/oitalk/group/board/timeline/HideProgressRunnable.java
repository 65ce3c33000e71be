package net.brabevel.oitalk.group.board.timeline;

/** Runs on the UI thread to dismiss the progress handle, refresh the
 * adapter, and stop the SwipeRefreshLayout indicator. */
class HideProgressRunnable implements Runnable {
    final HideProgressCallback parent;
    HideProgressRunnable(HideProgressCallback parent) {
        this.parent = parent;
    }
    @Override
    public void run() {
        // Must run on the UI thread. It hides the progress, redraws the rows, then stops the swipe
        // indicator.
        parent.activity.hideProgress(parent.progress);
        parent.activity.notifyAdapter();
        parent.activity.stopRefreshing();
    }
}
