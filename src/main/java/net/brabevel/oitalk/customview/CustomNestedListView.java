/*
 * Measures a ListView to the full height of its items so it can sit inside a scrolling parent.
 * With an exact height spec the normal result is kept; otherwise it creates and measures up to the
 * first 99 items, adds one divider height per measured item, and caps the sum at the limit of an
 * AT_MOST spec.
 */
package net.brabevel.oitalk.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class CustomNestedListView extends ListView {

    private static final int MAX_ITEM_COUNT = 99;

    public CustomNestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int totalHeight = 0, heightMeasureSpecNew = heightMeasureSpec;
        int heightMode = MeasureSpec.getMode(heightMeasureSpecNew), heightLimit = MeasureSpec.getSize(heightMeasureSpecNew);
        if (heightMode == MeasureSpec.EXACTLY) {
            totalHeight = getMeasuredHeight();
        }
        else {
            ListAdapter listAdapter = getAdapter();
            if (listAdapter != null && !listAdapter.isEmpty()) {
                int k = 0;
                for (; k < listAdapter.getCount() && k < MAX_ITEM_COUNT; k ++) {
                    // A fresh item view is created on every measure pass, since no recycled view
                    // is passed in.
                    View listItem = listAdapter.getView(k, null, this);
                    if (listItem instanceof ViewGroup) {
                        listItem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    listItem.measure(widthMeasureSpec, heightMeasureSpecNew);
                    totalHeight += listItem.getMeasuredHeight();
                }
                // Example: three items of 50px with a 1px divider give 153px; under an UNSPECIFIED
                // spec no cap applies.
                totalHeight += (getDividerHeight() * k);
            }
            if (heightMode == MeasureSpec.AT_MOST && totalHeight > heightLimit && totalHeight > heightLimit) {
                totalHeight = heightLimit;
            }
        }
        setMeasuredDimension(getMeasuredWidth(), totalHeight);
    }
}
