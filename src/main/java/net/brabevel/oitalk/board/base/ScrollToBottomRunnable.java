package net.brabevel.oitalk.board.base;

/**
 * Scrolls the form to the bottom so the newest attachment is in view.
 */
class ScrollToBottomRunnable implements Runnable {
    final ShowLastAttachRunnable showRunnable;

    ScrollToBottomRunnable(ShowLastAttachRunnable showLastAttachRunnable) {
        this.showRunnable = showLastAttachRunnable;
    }

    @Override
    public void run() {
        // 130 is View.FOCUS_DOWN
        this.showRunnable.callback.activity.scrollView.fullScroll(130);
    }
}
