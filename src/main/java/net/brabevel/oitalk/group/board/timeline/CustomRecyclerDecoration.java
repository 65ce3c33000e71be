/*
 * Adds a gap of spacing pixels above every item except the first. It also draws the given drawable
 * as a horizontal line under each visible child, spanning the list width inside its padding.
 */
package net.brabevel.oitalk.group.board.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider = null;
    private final int spacing;
    
    public CustomRecyclerDecoration(Context context, int drawableId, int spacing) {
        divider = ContextCompat.getDrawable(context, drawableId);
        this.spacing = spacing;
    }
    
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    
        int pos = parent.getChildAdapterPosition(view);
        // getChildAdapterPosition gives -1 for a view without an adapter position, so such a view,
        // like position 0, gets no top gap.
        outRect.top = pos > 0 ? spacing : 0;
    }
    
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCnt = parent.getChildCount();
        View child = null;
        RecyclerView.LayoutParams params = null;
        int top = 0;
        int bottom = 0;
        
        for (int idx = 0; idx < childCnt; idx += 1) {
            child = parent.getChildAt(idx);
            params = (RecyclerView.LayoutParams)child.getLayoutParams();
            // The line starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height; a child bottom of 300 with margin 0 and intrinsic
            // height 2 gives bounds from 300 to 302.
            top = child.getBottom() + params.bottomMargin;
            bottom = top + divider.getIntrinsicHeight();
            
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
