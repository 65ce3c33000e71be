/*
 * A ListView that measures itself tall enough to show all its rows, so it can sit inside a
 * scrolling parent instead of scrolling on its own. onMeasure offers an AT_MOST height far larger
 * than any screen and then writes the resulting height into the layout params.
 */
package net.brabevel.oitalk.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView {
    public NonScrollListView(Context context)
    {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Shifting Integer.MAX_VALUE right by 2 keeps the size within the bits a MeasureSpec
        // allows for size, because the top two bits hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

        ViewGroup.LayoutParams params = getLayoutParams();
        // Storing the measured height in the layout params fixes the height the parent uses in
        // later layout passes.
        params.height = getMeasuredHeight();

    }
}
