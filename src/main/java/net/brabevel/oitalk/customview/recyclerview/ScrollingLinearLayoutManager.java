/*
 * Makes smooth scrolling take a time that grows with the estimated pixel distance to the target,
 * up to a fixed time for long jumps. smoothScrollToPosition estimates the distance from the first
 * child's height and adapter position. It hands that distance to a LinearSmoothScroller subclass,
 * which splits the total time across scroll steps in proportion to their pixels. Layout also
 * catches IndexOutOfBoundsException from the base class and prints the stack trace instead of
 * letting it propagate.
 */
package net.brabevel.oitalk.customview.recyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollingLinearLayoutManager extends LinearLayoutManager {
    /**
     * Duration in milliseconds used once the estimated distance reaches SHORT_DISTANCE pixels.
     */
    private final int maxScrollTime;
    public ScrollingLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int maxScrollTime) {
        super(context, orientation, reverseLayout);
        this.maxScrollTime = maxScrollTime;
    }
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        // With no laid-out child, the default smooth scroll is used.
        View firstChildView = recyclerView.getChildAt(0);
        if (firstChildView == null) {
            super.smoothScrollToPosition(recyclerView, state, position);
            return;
        }

        // The estimate treats every row as the first child's height: first child at position 5,
        // target 25, height 100 gives |5 - 25| * 100 = 2000 pixels.
        int childHeight = firstChildView.getHeight();
        int jumpTo = recyclerView.getChildAdapterPosition(firstChildView);
        int distanceInPixels = Math.abs((jumpTo - position) * childHeight);

        // When the target is the first child itself, the distance becomes how far that child sits
        // from the parent's top.
        if (distanceInPixels == 0) {
            distanceInPixels = (int) Math.abs(firstChildView.getY());
        }

        DurationSmoothScroller smoothScroller = new DurationSmoothScroller(recyclerView.getContext(), distanceInPixels, maxScrollTime);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class DurationSmoothScroller extends LinearSmoothScroller {
        private final float distance;

        private final float duration;

        private static final int SHORT_DISTANCE = 10000;

        public DurationSmoothScroller(Context context, int distanceInPixels, int maxScrollTime) {
            super(context);
            distance = distanceInPixels;
            // This value is milliseconds per pixel, so multiplying it by the distance gives
            // milliseconds: 2000 pixels at 0.1 gives 200.
            float millisecondPerInch = calculateSpeedPerPixel(context.getResources().getDisplayMetrics());
            // Below 10000 pixels the time follows the scroller's own speed; from 10000 up it is
            // the fixed maxScrollTime, so long jumps take a constant time.
            if (distanceInPixels < SHORT_DISTANCE) {
                duration = (float) ((int) (Math.abs(distance) * millisecondPerInch));
            } else {
                duration = maxScrollTime;
            }

        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            // Each step gets the share of the total time that matches its share of the distance:
            // with 2000 pixels over 200 ms, a 500-pixel step gets 50 ms.
            float proportion = (float) dx / distance;
            return (int) (duration * proportion);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Direction comes from the enclosing manager, so the scroller follows its orientation
            // and reverse layout.
            PointF pointF = ScrollingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);


            return pointF;
        }
    }
}
