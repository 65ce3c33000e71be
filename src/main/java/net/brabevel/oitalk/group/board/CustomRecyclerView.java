/*
 * RecyclerView that switches between itself and an optional empty view according to the adapter's
 * item count. It forwards load-more and scroll-state events from its endless scroll listener to a
 * caller's listener, but drops both while that scroll listener reports it is loading. Once a touch
 * drags past the system touch slop, it hides the soft keyboard on each further move. setAdapter
 * moves the data observer from the old adapter to the new one and refreshes visibility straight
 * away. initEndlessRecyclerOnScroll and onEndlessLoadingCompleted pass straight through to the
 * scroll listener that holds the loading state.
 */
package net.brabevel.oitalk.group.board;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.oitalk.board.base.EndlessRecyclerOnScrollListener;

public class CustomRecyclerView extends RecyclerView implements View.OnTouchListener {
    public interface OnHideKeypadListener {
        void onHideKeypad();
    }

    public interface OnEndlessLoadingListener {
        void onLoading();
        void onScrollStateChange(int newState);
    }

    private float touchSlop;
    private float lastX;
    private float lastY;
    private boolean isDragging;

    private View emptyView = null;
    private OnHideKeypadListener hideKeypadListener = null;
    private OnEndlessLoadingListener endlessLoadingListener = null;

    /**
     * Only onChanged is overridden, so visibility refreshes on notifyDataSetChanged and
     * setAdapter. The ranged insert and remove notifications have default handlers that do
     * nothing.
     */
    private AdapterDataObserver adapterDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter<?> adapter = getAdapter();

            // With zero items, or with no adapter, the list is GONE and the empty view VISIBLE;
            // any item count above zero reverses that.
            if (adapter != null) {
                showEmptyView(adapter.getItemCount() == 0);
                showView(adapter.getItemCount() != 0);
            } else {
                showEmptyView(true);
                showView(false);
            }
        }
    };

    private EndlessRecyclerOnScrollListener endlessScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadMore(int lastItemPosition) {
            // While a load is marked in progress, further load-more triggers from scrolling are
            // dropped instead of forwarded, so onLoading is not called again on top of a running
            // load.
            if (endlessScrollListener.isLoading())
                return;

            if (endlessLoadingListener != null)
                endlessLoadingListener.onLoading();
        }

        @Override
        public void onScrollStateChanged(int newState) {

            // Scroll-state changes are dropped while loading too, so the caller's listener hears
            // nothing until loading is marked complete.
            if (endlessScrollListener.isLoading())
                return;

            if (endlessLoadingListener != null)
                endlessLoadingListener.onScrollStateChange(newState);
        }
    };

    public CustomRecyclerView(Context context) {
        super(context);
        initialize(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * All three constructors end here, so each instance registers itself as its own touch listener
     * and adds the scroll listener exactly once.
     */
    private void initialize(Context context) {
        setViewConfigScaledTouchSlop(context);
        setOnTouchListener(this);

        addOnScrollListener(endlessScrollListener);
    }

    private void setViewConfigScaledTouchSlop(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    public void initEndlessRecyclerOnScroll() {
        if (endlessScrollListener != null)
            endlessScrollListener.init();
    }

    public boolean isLoading() {
        if (endlessScrollListener != null) {
            return endlessScrollListener.isLoading();
        }

        return false;
    }

    public void onEndlessLoadingCompleted() {
        if (endlessScrollListener != null)
            endlessScrollListener.onLoadingCompleted();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();

                float deltaX = x - lastX;
                float deltaY = y - lastY;

                // The drag flag latches: once the straight-line distance from the down point
                // reaches the slop, later small moves keep it true until the next DOWN or UP. For
                // example, with a slop of 24 px, a move of dx 15 and dy 20 gives a distance of 25
                // and starts the drag.
                if (!isDragging)
                    isDragging = Math.sqrt(deltaX * deltaX + deltaY * deltaY) >= touchSlop;

                // Hide the keypad once the touch has moved beyond the touch slop
                if (isDragging) {
                    // A listener set by the caller replaces the default CommonUtil.hideKeypad
                    // call; it runs on every MOVE event of a drag, not just once.
                    if (hideKeypadListener != null)
                        hideKeypadListener.onHideKeypad();
                    else
                        CommonUtil.hideKeypad(v.getContext(), v);
                }

                break;
            case MotionEvent.ACTION_UP:
                if (isDragging)
                    isDragging = false;

                // performClick runs on every ACTION_UP, dragged or not.
                v.performClick();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            default:
                break;
        }

        // Returning false leaves the event unconsumed, so RecyclerView still scrolls and its
        // children still get touches.
        return false;
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {

        // The observer is detached from the old adapter before the swap, so that adapter's later
        // changes no longer toggle this view's visibility.
        final Adapter<?> oldAdapter = getAdapter();

        if (oldAdapter != null)
            oldAdapter.unregisterAdapterDataObserver(adapterDataObserver);

        super.setAdapter(adapter);

        if (adapter != null)
            adapter.registerAdapterDataObserver(adapterDataObserver);

        // A manual refresh syncs visibility with the new adapter at once; a null adapter shows the
        // empty view and hides the list.
        adapterDataObserver.onChanged();
    }

    /**
     * Setting the empty view does not change visibility by itself; it first takes effect on the
     * next onChanged or setAdapter.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setOnEndlessLoadingListener(OnEndlessLoadingListener onLoadingListener) {
        this.endlessLoadingListener = onLoadingListener;
    }

    public void setOnHideKeypadListener(OnHideKeypadListener onHideKeypadListener) {
        this.hideKeypadListener = onHideKeypadListener;
    }

    public void showEmptyView(boolean bShow) {
        if (emptyView != null)
            emptyView.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    public void showView(boolean bShow) {
        setVisibility(bShow ? View.VISIBLE : View.GONE);
    }
}
