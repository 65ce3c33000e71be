/*
 * Both landing positions are estimated from the first attached child alone, treating every item as
 * that child's size. getPositionForVelocity serves flings, getFixScrollPos picks the item nearest
 * to being shown at the start without any velocity, and smoothScrollToPosition moves to whichever
 * position the caller picks.
 */
package net.brabevel.oitalk.imageviewer.base.snappyscroll;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.widget.Scroller;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import net.brabevel.oitalk.imageviewer.base.ISnappyLayoutManager;

/**
 * LinearLayoutManager whose lists settle on a whole item: a fling ends on the item the fling
 * distance reaches, and a smooth scroll puts the target item at the start.
 */
public class SnappyLinearLayoutManager extends LinearLayoutManager implements ISnappyLayoutManager {

    /**
     * Only used to calculate fling distance; each use starts a fling and stops it at once.
     */
    private final Scroller scroller;

    public SnappyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        scroller = new Scroller(context);
    }

    private boolean isHorizontal() {
        return getOrientation() == RecyclerView.HORIZONTAL;
    }

    private int getChildSize(View child) {
        return isHorizontal() ? getDecoratedMeasuredWidth(child) : getDecoratedMeasuredHeight(child);
    }

    /**
     * How far the first child has scrolled out past the start edge, in pixels.
     */
    private int getScrolledIntoFirst(View first) {
        // Example: with padding 0 and a first item whose left edge is at -30, the result is 30.
        return isHorizontal()
                ? getPaddingLeft() - getDecoratedLeft(first)
                : getPaddingTop() - getDecoratedTop(first);
    }

    @Override
    public int getPositionForVelocity(int velocityX, int velocityY) {
        if (getChildCount() == 0) {
            return 0;
        }

        View first = getChildAt(0);
        int firstPos = getPosition(first);
        int size = getChildSize(first);
        // A zero-sized child would divide by zero below, so the first position is kept.
        if (size <= 0) {
            return firstPos;
        }

        int velocity = isHorizontal() ? velocityX : velocityY;
        // Bounds as wide as int allows keep the fling from being clamped; only the final offset on
        // the list's axis is read.
        scroller.fling(0, 0, velocity, velocity, Integer.MIN_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MAX_VALUE);
        int flingDistance = isHorizontal() ? scroller.getFinalX() : scroller.getFinalY();
        scroller.forceFinished(true);

        double scrolled = getScrolledIntoFirst(first) + flingDistance;
        // Example: first item at position 3, size 100, 30 px scrolled in and a fling of 260 px
        // give round(290 / 100) = 3, so the target is position 6.
        int target = firstPos + (int) Math.round(scrolled / size);

        // Clamped into 0 to getItemCount() - 1 so a long fling cannot pass either end.
        return Math.max(0, Math.min(getItemCount() - 1, target));
    }

    @Override
    public int getFixScrollPos() {
        if (getChildCount() == 0) {
            return 0;
        }

        View first = getChildAt(0);
        int firstPos = getPosition(first);
        int size = getChildSize(first);

        // When more than half of the first item is out of sight, the next one is the one to show.
        if (size > 0 && getScrolledIntoFirst(first) > size / 2) {
            // With size 100, 51 px scrolled moves to the next item while exactly 50 stays, since
            // the test is strictly greater.
            return Math.min(getItemCount() - 1, firstPos + 1);
        }
        return firstPos;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return SnappyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int getHorizontalSnapPreference() {
                // Snapping to start on both axes lines the target item's leading edge up with the
                // list's start.
                return SNAP_TO_START;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
