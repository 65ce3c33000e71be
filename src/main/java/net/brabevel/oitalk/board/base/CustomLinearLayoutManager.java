/*
 * Sizes a RecyclerView to wrap its content by measuring every adapter item itself instead of
 * relying on the default measuring. onMeasure walks all item positions and calls measureFirstItem
 * for each one. That helper writes the item's size, margins included, into the shared
 * childDimensions array, and the loop then reads it back. Along the scroll axis the item sizes are
 * summed, while the cross axis takes the first item's size. An EXACTLY spec on either axis
 * replaces the computed value with the spec size.
 */
package net.brabevel.oitalk.board.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    /**
     * Scratch buffer reused by every measureFirstItem call: index 0 is width, index 1 is height,
     * and each call overwrites the previous item's values.
     */
    private int[] childDimensions = new int[2];

    public CustomLinearLayoutManager(final Context context) {
        super(context);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Measures with the given specs and writes the child's width and height, margins included,
     * into childDimensions[0] and [1]. The view is recycled afterwards. On any exception the stack
     * trace is printed and the array is set to 0x0.
     */
    private void measureFirstItem(final RecyclerView.Recycler recycler,
                                  final int position,
                                  final int widthSpecification,
                                  final int heightSpecification,
                                  final int[] childDimensions) {
        try {
            // Measures the view at the position passed in.
            View child = recycler.getViewForPosition(position);
            if (child != null) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The parent's padding is passed so that MATCH_PARENT or fixed sizes in the
                // child's layout params resolve against the space inside the padding.
                int childWidthSpecification = ViewGroup.getChildMeasureSpec(widthSpecification, getPaddingLeft() + getPaddingRight(), lp.width);
                int childHeightSpecification = ViewGroup.getChildMeasureSpec(heightSpecification, getPaddingTop() + getPaddingBottom(), lp.height);
                child.measure(childWidthSpecification, childHeightSpecification);

                childDimensions[0] = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                childDimensions[1] = child.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
                // The measured view goes back to the recycler so the next position, or the real
                // layout pass, can reuse it.
                recycler.recycleView(child);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
            childDimensions[0] = 0;
            childDimensions[1] = 0;
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;

        // Every item is inflated and measured on each measure pass, so the cost grows linearly
        // with getItemCount(); with zero items the size stays 0x0.
        for (int i = 0; i < getItemCount(); i++) {
            measureFirstItem(
                    recycler,
                    i,
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    childDimensions);

            // Example, vertical with items of 100x40, 120x50 and 90x30 including margins: height
            // becomes 40+50+30 = 120 and width stays 100, taken from item 0 only.
            if (getOrientation() == RecyclerView.HORIZONTAL) {
                width = width + childDimensions[0];
                if (i == 0) {
                    height = childDimensions[1];
                }
            } else {
                height = height + childDimensions[1];
                if (i == 0) {
                    width = childDimensions[0];
                }
            }
        }

        // Only EXACTLY changes the result, to the spec size; AT_MOST and UNSPECIFIED leave the
        // summed content size as computed.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }
}
