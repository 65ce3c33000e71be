/*
 * A LinearLayoutManager that sizes the RecyclerView to its content. onMeasure measures every item
 * through the recycler and sums the sizes along the orientation, while the other axis takes the
 * first item's size. Vertical scrolling is turned off, so a vertical list shows all its rows at
 * their full wrapped height. A dimension given as EXACTLY still wins over the measured content.
 */
package net.brabevel.oitalk.board.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrappingLinearLayoutManager extends LinearLayoutManager {

    /**
     * Scratch output of measureChild, reused for every item: [0] is the width and [1] the height,
     * each with margins included.
     */
    private int[] measureResult = new int[2];

    public WrappingLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Fetches the view for a position from the recycler and measures it against the parent specs.
     * A position the recycler cannot supply, or a GONE view, counts as 0 by 0. On the normal path
     * the view is handed back to the recycler after measuring.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] result) {
        View child;
        try {
            child = recycler.getViewForPosition(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            result[0] = 0;
            result[1] = 0;
            return;
        }
        if (child.getVisibility() == View.GONE) {
            result[0] = 0;
            result[1] = 0;
            return;
        }
        super.measureChildWithMargins(child, 0, 0);

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

        // getChildMeasureSpec turns the parent spec, minus padding and decoration insets, into a
        // child spec that respects the child's layout width (MATCH_PARENT, WRAP_CONTENT or a fixed
        // size).
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                getPaddingLeft() + getPaddingRight() + getDecoratedLeft(child) + getDecoratedRight(child),
                lp.width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                getPaddingTop() + getPaddingBottom() + getDecoratedTop(child) + getDecoratedBottom(child),
                lp.height);

        child.measure(childWidthSpec, childHeightSpec);

        // The decorated size includes the item decoration insets, and the margins are added on top
        // of it.
        result[0] = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
        result[1] = getDecoratedMeasuredHeight(child) + lp.bottomMargin + lp.topMargin;
        recycler.recycleView(child);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        // Every item is measured on each pass, so the cost grows with the item count. Example: a
        // horizontal list with item widths 40, 60 and 50 and a first item 30 tall gives 150 by 30
        // when neither spec is EXACTLY.
        for (int i = 0; i < getItemCount(); i++) {
            if (getOrientation() == RecyclerView.HORIZONTAL) {
                // The main axis is UNSPECIFIED, so each item reports its natural length instead of
                // being squeezed to fit.
                measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        heightSpec, measureResult);
                width = width + measureResult[0];
                // Only the first item sets the cross-axis size, and later, taller items do not
                // enlarge it.
                if (i == 0) height = measureResult[1];
            } else {
                measureChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        measureResult);
                height = height + measureResult[1];
                if (i == 0) width = measureResult[0];
            }
        }
        // Under AT_MOST or UNSPECIFIED the content total is used as is, even when it exceeds the
        // given size.
        setMeasuredDimension(
                widthMode == View.MeasureSpec.EXACTLY ? widthSize : width,
                heightMode == View.MeasureSpec.EXACTLY ? heightSize : height
        );
    }
}
