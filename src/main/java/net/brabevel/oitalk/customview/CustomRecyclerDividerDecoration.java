/*
 * Gives every RecyclerView row a fixed top gap and paints a divider drawable under each attached
 * child, across the list's width inside its padding. The constructor loads the drawable once.
 * getItemOffsets reserves the space during layout, and onDrawOver paints after the children, so
 * the line sits on top of their content.
 */
package net.brabevel.oitalk.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import net.brabevel.oitalk.R;

public class CustomRecyclerDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private final int topOffset;

    public CustomRecyclerDividerDecoration(Context context, int topOffset)
    {
        this.topOffset = topOffset;
        divider = ContextCompat.getDrawable(context, R.drawable.list_item_divider);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The gap is applied to every row without exception, so the first row also starts
        // topOffset below the list's top.
        outRect.top = topOffset;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts at the child's bottom edge plus its bottom margin and is as tall
            // as the drawable's intrinsic height; a child ending at 200 with margin 4 and a 1px
            // drawable gets a divider from 204 to 205.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

        }
    }
}
