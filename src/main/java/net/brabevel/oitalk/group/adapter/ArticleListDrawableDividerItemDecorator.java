/*
 * Adds divider-height spacing above the first row and below the last row of an article, notice or
 * timeline list, on top of the offsets the base divider decorator has already put in the
 * rectangle.
 */
package net.brabevel.oitalk.group.adapter;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;

/**
 *  게시글, 공지사항, 알림 화면들에 적용할 divider item decorator
 */

public class ArticleListDrawableDividerItemDecorator extends DrawableDividerItemDecorator {

    public ArticleListDrawableDividerItemDecorator(Drawable divDrawable) {
        super(divDrawable);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // A view that is being removed can report no adapter position (-1), which matches neither
        // branch and keeps the base offsets. In a one-item list, position 0 takes the first branch
        // only, so only the top gap is added.
        int pos = parent.getChildAdapterPosition(view);
        if (pos == 0) {
            outRect.top = getDivH();
        } else if (pos == parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = getDivH();
        }
    }
}
