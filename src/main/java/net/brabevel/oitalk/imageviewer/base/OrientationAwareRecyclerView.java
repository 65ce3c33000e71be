/*
 * A RecyclerView that claims a drag only along an axis its layout manager can scroll. Gestures on
 * the other axis go to the children. A scroll listener keeps track of whether the list is moving.
 * The down point stored on each touch-down is what later moves are measured against.
 */
package net.brabevel.oitalk.imageviewer.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class OrientationAwareRecyclerView extends RecyclerView {
    private float downX = 0f, downY = 0f;
    private boolean scrolling = false;

    public OrientationAwareRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public OrientationAwareRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrientationAwareRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than idle, dragging or settling, counts as scrolling.
                scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final RecyclerView.LayoutManager manager = this.getLayoutManager();
        // With no layout manager, the default behaviour applies unchanged.
        if (manager == null) {
            return super.onInterceptTouchEvent(ev);
        }

        // Actions other than down and move keep this at true and go straight to the default
        // handling.
        boolean intercept = true;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN :
                downX = ev.getX();
                downY = ev.getY();
                // While the list is still moving, the default handling gets a copy of the event
                // rewritten as ACTION_UP, not the real down. The copy is recycled afterwards, and
                // its result is returned at once.
                if (scrolling) {
                    final MotionEvent e = MotionEvent.obtain(ev);
                    e.setAction(MotionEvent.ACTION_UP);
                    final boolean result = super.onInterceptTouchEvent(e);
                    e.recycle();
                    return result;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = ev.getX();
                final float y = ev.getY();
                final float dx = Math.abs(x - downX);
                final float dy = Math.abs(y - downY);

                // Compares the whole distance travelled since the down point. For example, dx=30
                // and dy=10 counts as horizontal, so the view intercepts only if the manager
                // scrolls horizontally. A tie also counts as horizontal.
                if (dy > dx) {
                    intercept = manager.canScrollVertically();
                } else {
                    intercept = manager.canScrollHorizontally();
                }
                break;
        }


        if (!intercept) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
