/*
 * Gives a LinearLayoutManager a smooth scroll that lands the target item at the bottom edge of the
 * list and runs at a speed fixed per inch of screen.
 */
package net.brabevel.oitalk.board.base;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLayoutManager extends LinearLayoutManager {
    /**
     * Milliseconds per inch of scroll. calculateSpeedPerPixel divides it by the screen density to
     * get milliseconds per pixel.
     */
    private static final float SCROLL_SPEED_FACTOR = 50F;
    private Context context;

    public CustomLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        // A new scroller is built on every call, and its direction comes from this layout manager.
        LinearSmoothScroller smoothScroller =
                new LinearSmoothScroller(context) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return CustomLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                    }

                    //This controls the direction in which smoothScroll looks for your view
                    @Override
                    protected int getVerticalSnapPreference() {
                        return SNAP_TO_END;
                    }

                    //This returns the milliseconds it takes to scroll one pixel.
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // For example, at 480 dpi this is about 0.104 ms per pixel, so a
                        // 1000-pixel scroll takes about 104 ms.
                        return SCROLL_SPEED_FACTOR /displayMetrics.densityDpi;
                    }
                };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
