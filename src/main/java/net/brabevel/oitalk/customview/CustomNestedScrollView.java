/*
 * Stops intercepting a touch sequence once its summed horizontal movement exceeds its summed
 * vertical movement, leaving such drags to child views. The totals reset on each ACTION_DOWN and
 * grow by the absolute distance of each move. In every other case NestedScrollView decides, and
 * any event carrying two pointers is also intercepted.
 */
package net.brabevel.oitalk.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.widget.NestedScrollView;

public class CustomNestedScrollView extends NestedScrollView {

    private int edgeSlop;
    private float lastX;
    private float lastY;
    private float initialX;
    private float initialY;
    private float totalDeltaX;
    private float totalDeltaY;

    public CustomNestedScrollView(Context context) {
        super(context);
        initEdgeSlop(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEdgeSlop(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initEdgeSlop(context);
    }

    private void initEdgeSlop(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        edgeSlop = configuration.getScaledEdgeSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDeltaX = totalDeltaY = 0;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = Math.abs(currentX - lastX);
                float deltaY = Math.abs(currentY - lastY);
                // Absolute distances add up, so back-and-forth motion counts too; moves of (5,2)
                // then (4,3) give totals of 9 and 5, and the scroll view returns false.
                totalDeltaX += deltaX;
                totalDeltaY += deltaY;
                lastX = currentX;
                lastY = currentY;
                // Mostly horizontal drags are left to the children.
                if (totalDeltaX > totalDeltaY) {
                    return false;
                }
                break;
        }
        boolean isIntercepted = super.onInterceptTouchEvent(event);
        // Even when the scroll view itself would not intercept, an event with exactly two pointers
        // is claimed.
        return isIntercepted || event.getPointerCount() == 2;
    }
}
