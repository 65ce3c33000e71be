/*
 * Separates the items of a horizontally laid-out RecyclerView with a drawable. getItemOffsets
 * reserves the drawable's intrinsic width to the left of every item after the first. onDraw paints
 * the drawable just right of each visible child, across the parent's height inside its padding.
 */
package net.brabevel.oitalk.activity.base.adapter.decorator;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalDrawabledividerItemDecorator extends RecyclerView.ItemDecoration {
    protected Drawable drawable;
    private int dividerWidth;

    public HorizontalDrawabledividerItemDecorator(Drawable drawable) {
        validateDrawable(drawable);
        this.drawable = drawable;
        this.dividerWidth = drawable.getIntrinsicWidth();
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

    protected int getDivW() {
        // Falls back to the stored width only if the protected drawable field has been set to null
        // after construction.
        return drawable != null ? drawable.getIntrinsicWidth() : dividerWidth;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // No gap is reserved before adapter position 0 or before a view without an adapter
        // position (-1).
        outRect.left = (parent.getChildAdapterPosition(view) > 0) ? dividerWidth : 0;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getAdapter() == null) return;

        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        // Every visible child, including the last, gets a divider at its right edge.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            if (child == null) continue;

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts at the child's right edge plus its right margin, which is the gap reserved on
            // the left of the next item.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerWidth;

            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);
        }
    }
}
