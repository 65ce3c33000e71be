/*
 * Adds one divider height above the first row and below the last row, on top of the offsets the
 * base decorator sets. Rows in between keep the base offsets only. Because the checks are
 * exclusive, a list with a single item gets the extra top gap only.
 */
package net.brabevel.oitalk.driver;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;

public class OidriverCallLogsDrawableDividerItemDecorator extends DrawableDividerItemDecorator {
    public OidriverCallLogsDrawableDividerItemDecorator(Drawable drawable) {
        super(drawable);
    }

    public OidriverCallLogsDrawableDividerItemDecorator(Drawable drawable, int divH) {
        super(drawable, divH);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.top = getDivH();
        } else if (position == (parent.getAdapter().getItemCount() - 1)) {
            outRect.bottom = getDivH();
        }
    }
}
