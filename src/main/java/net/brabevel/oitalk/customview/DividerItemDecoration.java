/*
 * Paints a caller-chosen divider drawable beneath each visible RecyclerView child, spanning the
 * width inside the padding. It inserts topOffset above every row except adapter position 0.
 * Offsets are asked per item during layout, and drawing happens in onDrawOver after the children.
 */
package net.brabevel.oitalk.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int topOffset;
    public DividerItemDecoration(Context context, final int resId, int topOffset)
    {
        divider = ContextCompat.getDrawable(context, resId);
        this.topOffset = topOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // getChildAdapterPosition returns NO_POSITION (-1) for a view that is being removed or is
        // not yet bound, so such a view also gets no gap, just like the first row.
        outRect.top = parent.getChildAdapterPosition(view) > 0 ? this.topOffset : 0;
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

            // For a child ending at 120 with no bottom margin and a 2px drawable, the divider
            // spans 120 to 122.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

        }
    }

}
