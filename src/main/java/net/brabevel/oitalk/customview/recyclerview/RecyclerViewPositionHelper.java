/*
 * Works along the layout manager's scroll axis. findOneVisibleChild walks the attached children
 * forward for "first" queries and backward for "last" ones, comparing each child's decorated edges
 * with the padded visible range. The public finders then turn the chosen child into an adapter
 * position through the RecyclerView. The layout manager is read once, at construction.
 */
package net.brabevel.oitalk.customview.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Visible positions of a RecyclerView whatever its layout manager, found from the children the
 * layout manager holds (like LinearLayoutManager.findFirstVisibleItemPosition()).
 */
public class RecyclerViewPositionHelper {

    final RecyclerView recyclerView;
    /**
     * Null when the RecyclerView had no layout manager at construction; getItemCount then gives 0.
     */
    final RecyclerView.LayoutManager layoutManager;

    RecyclerViewPositionHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.layoutManager = recyclerView.getLayoutManager();
    }

    public static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new NullPointerException("Recycler View is null");
        }
        return new RecyclerViewPositionHelper(recyclerView);
    }

    /**
     * Number of items in the adapter bound to the RecyclerView.
     */
    public int getItemCount() {
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    /**
     * Adapter position of the first (partly) visible item, or RecyclerView.NO_POSITION.
     */
    public int findFirstVisibleItemPosition() {
        final View child = findOneVisibleChild(0, layoutManager.getChildCount(), false, true);
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        // Only a child lying wholly inside the range counts; if every visible child is cut off,
        // the result is NO_POSITION.
        final View child = findOneVisibleChild(0, layoutManager.getChildCount(), true, false);
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    /**
     * Adapter position of the last (partly) visible item, or RecyclerView.NO_POSITION.
     */
    public int findLastVisibleItemPosition() {
        // Starts at the last child; -1 is the stop index, so index 0 is still checked.
        final View child = findOneVisibleChild(layoutManager.getChildCount() - 1, -1, false, true);
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    public int findLastCompletelyVisibleItemPosition() {
        final View child = findOneVisibleChild(layoutManager.getChildCount() - 1, -1, true, false);
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    /**
     * Steps from fromIndex toward toIndex, excluding toIndex. A child overlaps the range when it
     * starts before end and ends after start. With a range of 0..1000, a child at -50..100
     * overlaps but is not complete, while one at 100..300 is both.
     */
    View findOneVisibleChild(int fromIndex, int toIndex, boolean completelyVisible, boolean acceptPartiallyVisible) {
        if (layoutManager == null) return null;
        OrientationHelper helper = layoutManager.canScrollVertically()
                ? OrientationHelper.createVerticalHelper(layoutManager)
                : OrientationHelper.createHorizontalHelper(layoutManager);

        final int start = helper.getStartAfterPadding();
        final int end = helper.getEndAfterPadding();
        final int next = toIndex > fromIndex ? 1 : -1;
        View partiallyVisible = null;
        for (int i = fromIndex; i != toIndex; i += next) {
            final View child = layoutManager.getChildAt(i);
            final int childStart = helper.getDecoratedStart(child);
            final int childEnd = helper.getDecoratedEnd(child);
            if (childStart < end && childEnd > start) {
                if (completelyVisible) {
                    if (childStart >= start && childEnd <= end) {
                        return child;
                    } else if (acceptPartiallyVisible && partiallyVisible == null) {
                        partiallyVisible = child;
                    }
                } else {
                    // When completeness is not asked for, the first overlapping child wins.
                    return child;
                }
            }
        }
        return partiallyVisible;
    }
}
