package net.brabevel.oitalk.customview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.brabevel.common.Debug;

/**
 * GridLayoutManager for lists whose sectioned adapter can change its rows between a data change
 * and the next layout: such a layout pass is logged and skipped instead of ending the app.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Debug.error("CustomGridLayoutManager: " + e);
        }
    }
}
