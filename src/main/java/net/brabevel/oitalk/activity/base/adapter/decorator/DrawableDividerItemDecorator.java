/*
 * Draws a drawable as a horizontal divider between the rows of a vertical RecyclerView.
 * getItemOffsets reserves a gap above every item after the first, and onDraw paints the drawable
 * just below each visible child, spanning the parent's width inside its padding. The gap height is
 * either the drawable's intrinsic height or a value passed to the constructor.
 */
package net.brabevel.oitalk.activity.base.adapter.decorator;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DrawableDividerItemDecorator extends RecyclerView.ItemDecoration {
    protected Drawable drawable;
    private int dividerHeight;
    private boolean drawLastDivider = false;

    public DrawableDividerItemDecorator(Drawable drawable) {
        validateDrawable(drawable);
        this.drawable = drawable;
        this.dividerHeight = drawable.getIntrinsicHeight();
    }

    public DrawableDividerItemDecorator(Drawable drawable, int dividerHeight) {
        validateDrawable(drawable);
        this.drawable = drawable;
        this.dividerHeight = dividerHeight;
    }

    public DrawableDividerItemDecorator(Drawable drawable, boolean drawLastDivider) {
        validateDrawable(drawable);
        this.drawable = drawable;
        this.dividerHeight = drawable.getIntrinsicHeight();
        this.drawLastDivider = drawLastDivider;
    }

    /**
     * Rejects a null drawable, or one without a positive intrinsic width and height, because both
     * the offsets and the drawing depend on its size.
     */
    private void validateDrawable(Drawable drawable) throws IllegalArgumentException {
        if (drawable == null) {
            throw new IllegalArgumentException("Divider cannot be null");
        }

        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            throw new IllegalArgumentException("Illegal divider drawable. "
                    + "Wrong size: width = " + drawable.getIntrinsicWidth()
                    + ", height = " + drawable.getIntrinsicHeight());
        }
    }

    protected int getDivH() {
        return dividerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Adapter position 0 gets no gap, and neither does a view without an adapter position
        // (-1), so space is only reserved between rows.
        outRect.top = (parent.getChildAdapterPosition(view) > 0) ? dividerHeight : 0;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter() == null) return;

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            // The last child on screen, which need not be the adapter's last item, gets no divider
            // below it unless drawLastDivider was set.
            if (child == null || (!drawLastDivider && i == (childCount - 1))) continue;

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            // The drawn strip uses the drawable's intrinsic height, while the reserved gap uses
            // dividerHeight, so a custom height changes only the spacing.
            final int bottom = top + drawable.getIntrinsicHeight();

            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);
        }
    }
}
