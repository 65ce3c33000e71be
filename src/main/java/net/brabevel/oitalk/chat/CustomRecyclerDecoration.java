/*
 * Gives every RecyclerView item the same top offset, in pixels, as spacing above each row.
 */
package net.brabevel.oitalk.chat;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerDecoration extends RecyclerView.ItemDecoration {
    private final int topOffset;

    public CustomRecyclerDecoration(int topOffset) {
        this.topOffset = topOffset;
    }
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The default implementation zeroes the rect, so only the top side gets an offset.
        super.getItemOffsets(outRect, view, parent, state);

        outRect.top = this.topOffset; // set top padding
    }
}
