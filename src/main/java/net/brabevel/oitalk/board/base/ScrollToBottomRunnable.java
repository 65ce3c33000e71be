/*
 * Scrolls the edit screen's scroll view to the bottom. ShowLastAttachRunnable posts it with a
 * short delay.
 */
package net.brabevel.oitalk.board.base;

import android.view.View;

class ScrollToBottomRunnable implements Runnable {
    final ShowLastAttachRunnable showRunnable;

    ScrollToBottomRunnable(ShowLastAttachRunnable showLastAttachRunnable) {
        this.showRunnable = showLastAttachRunnable;
    }

    @Override
    public void run() {
        this.showRunnable.callback.activity.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
