/*
 * Finds the adapter position of the first child a RecyclerView shows, through whatever layout
 * manager the list had when the helper was made. createHelper rejects a null list, the constructor
 * reads the layout manager once, and findFirstVisibleItemPosition walks the attached children in
 * layout order through findOneVisibleChild.
 */
package net.brabevel.oitalk.chat.livechat;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import android.view.View;

/**
 * Finds adapter positions of the children a RecyclerView shows, for any layout manager: a child
 * counts as visible when any part of it lies inside the list's padded area.
 */
public class RecyclerViewPositionHelper {

    private final RecyclerView recyclerView;
    private final RecyclerView.LayoutManager layoutManager;

    RecyclerViewPositionHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Read only once, so a layout manager set on the list later is not seen; a null one makes
        // getItemCount give 0 and findFirstVisibleItemPosition give -1.
        this.layoutManager = recyclerView.getLayoutManager();
    }

    public static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new NullPointerException("Recycler View is null");
        }
        return new RecyclerViewPositionHelper(recyclerView);
    }

    public int getItemCount() {
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    /**
     * -1 when no child is visible.
     */
    public int findFirstVisibleItemPosition() {
        if (layoutManager == null) {
            return RecyclerView.NO_POSITION;
        }
        View child = findOneVisibleChild(0, layoutManager.getChildCount());
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    private View findOneVisibleChild(int fromIndex, int toIndex) {
        // A manager that scrolls vertically gets the vertical helper; any other, one that scrolls
        // neither way included, gets the horizontal one.
        OrientationHelper helper = layoutManager.canScrollVertically()
                ? OrientationHelper.createVerticalHelper(layoutManager)
                : OrientationHelper.createHorizontalHelper(layoutManager);

        final int start = helper.getStartAfterPadding();
        final int end = helper.getEndAfterPadding();
        // The step lets a scan run backwards when toIndex is below fromIndex; equal indexes run no
        // loop and give null.
        final int next = toIndex > fromIndex ? 1 : -1;
        for (int i = fromIndex; i != toIndex; i += next) {
            final View child = layoutManager.getChildAt(i);
            final int childStart = helper.getDecoratedStart(child);
            final int childEnd = helper.getDecoratedEnd(child);
            // Both comparisons are strict, so a child that only touches the padded edge is not
            // visible: with start 10 and end 500, a child spanning 0 to 10 fails, while one
            // spanning 5 to 20 passes.
            if (childStart < end && childEnd > start) {
                return child;
            }
        }
        return null;
    }
}
