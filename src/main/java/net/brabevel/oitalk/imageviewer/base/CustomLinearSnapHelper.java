/*
 * Changes LinearSnapHelper so it does not snap while the list touches either end. With a
 * LinearLayoutManager, findSnapView returns no view when the first or last item is completely
 * visible, so no snap happens. Other layout managers get the default behaviour. Fling targets are
 * logged and then left to the default.
 */
package net.brabevel.oitalk.imageviewer.base;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import net.brabevel.common.Debug;

public class CustomLinearSnapHelper extends LinearSnapHelper {
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            if (needToDoSnap((LinearLayoutManager) layoutManager)) {
                return super.findSnapView(layoutManager);
            } else {
                return null;
            }
        } else {
            return super.findSnapView(layoutManager);
        }
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        Debug.trace("**** velocity x = " + velocityX);
        return super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
    }

    /**
     * Returns true only when neither end item is fully visible. For example, with 10 items, a
     * first fully visible index of 0 or a last of 9 gives false. With no item fully visible, both
     * indices are -1 and the result is true.
     */
    public boolean needToDoSnap(LinearLayoutManager manager) {
        final int firstVisibleCompletelyItemIndex = manager.findFirstCompletelyVisibleItemPosition();
        final int lastVisibleCompletelyItemIndex = manager.findLastCompletelyVisibleItemPosition();
        return firstVisibleCompletelyItemIndex != 0 && lastVisibleCompletelyItemIndex != (manager.getItemCount() - 1);
    }
}
