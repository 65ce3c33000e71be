/*
 * Divider decorator for the board list. The owner can adjust the offsets of each position through
 * a callback, which runs after the base decorator has set them. It also draws one extra divider
 * under the row at adapter position 1, moved down by the timeline_board_item_spacing dimension.
 */
package net.brabevel.oitalk.group.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;

/**
 *  게시판 목록 RecyclerView 의 divider item decorator 를 구현한 class
 */

public class TimelineBoardListDrawableDividerItemDecorator extends DrawableDividerItemDecorator {

    /**
     * Receives the adapter position and the rectangle already filled by the base decorator, and
     * may overwrite any of its sides. The position can be -1 for a view being removed.
     */
    public interface OnItemOffsetListener {
        void setItemOffset(int pos, Rect outRect);
    }

    private OnItemOffsetListener offsetListener;

    public TimelineBoardListDrawableDividerItemDecorator(Drawable divDrawable, OnItemOffsetListener offsetListener) {
        super(divDrawable);
        this.offsetListener = offsetListener;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // With no listener set, only the base offsets apply.
        if (offsetListener != null) {
            int pos = parent.getChildAdapterPosition(view);
            offsetListener.setItemOffset(pos, outRect);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        RecyclerView.Adapter adapter = parent.getAdapter();
        // Without an adapter nothing beyond the base drawing is done.
        if (adapter == null) {
            return;
        }

        // Read again on every draw pass and added to both edges of the extra divider.
        int spacing = parent.getContext().getResources().getDimensionPixelSize(R.dimen.timeline_board_item_spacing);

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Only child views that are attached are checked, so the extra divider is drawn only while
        // the row at position 1 is on screen.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == 1) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Example: a child bottom of 300 with a 0 bottom margin, a divider height of 2 and
                // spacing of 16 gives bounds from 316 to 318 across the padded width.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + getDivH();

                drawable.setBounds(left, top + spacing, right, bottom + spacing);
                drawable.draw(c);
            }
        }
    }
}
