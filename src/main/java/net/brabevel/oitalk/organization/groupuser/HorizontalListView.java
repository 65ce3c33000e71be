/*
 * Lays out every item of a ListAdapter side by side and scrolls the row sideways by shifting where
 * children are placed, not by View scrolling. Touches go to a GestureDetector whose listener
 * either changes scrollX or starts a Scroller fling, and then requests layout. onLayout takes the
 * fling position, clamps scrollX to the content width and places the children in one row. Adapter
 * changes set dataChanged, and the next measure or layout rebuilds every child. The scroll state
 * moves between idle, touch scroll and fling, and each real change is reported once to the
 * listener.
 */
package net.brabevel.oitalk.organization.groupuser;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its adapter's views out in one row and scrolls sideways. Used for the strip of
 * checked users above the member lists. Item taps go to the OnItemClickListener; the scroll state
 * changes go to the OnScrollStateChangedListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_IDLE,
            SCROLL_STATE_TOUCH_SCROLL,
            SCROLL_STATE_FLING
        }

        void onScrollStateChanged(ScrollState scrollState);
    }

    private ListAdapter adapter = null;
    /**
     * Pixels by which the row is shifted left; onLayout keeps it within 0 to maxScrollX.
     */
    private int scrollX = 0;
    /**
     * Recomputed on every layout; 0 when all items fit.
     */
    private int maxScrollX = 0;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private OnScrollStateChangedListener scrollStateListener = null;
    private OnScrollStateChangedListener.ScrollState scrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;
    /**
     * Set by the observer and setAdapter, and cleared once rebuildChildren has run.
     */
    private boolean dataChanged = false;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set is handled exactly like a changed one: a full rebuild.
            dataChanged = true;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        // setWillNotDraw(false) turns on drawing, which a ViewGroup otherwise skips.
        setWillNotDraw(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // The old adapter is unregistered so its later changes no longer relayout this view.
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(dataObserver);
        }
        // A new adapter always starts at the left edge.
        scrollX = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // Selection is not supported: no view is ever selected, and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        scrollStateListener = listener;
    }

    private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
        // Only a real change is reported, so the many onScroll calls of one drag notify once.
        if (scrollState != state) {
            scrollState = state;
            if (scrollStateListener != null) {
                scrollStateListener.onScrollStateChanged(state);
            }
        }
    }

    /**
     * Every adapter view is a child, measured with the list's height; there are few enough checked
     * users that the views are not recycled.
     */
    private void rebuildChildren(int heightMeasureSpec) {
        // The InLayout variants add and remove children without requesting another layout while
        // measure or layout is already running.
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            // An unspecified width lets each child take its natural width; the height stays
            // bounded by the list.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a measured height of 100 with 8 pixels of padding top and bottom gives children
        // AT_MOST 84.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
        // An empty row also rebuilds, so with an empty adapter this runs on every measure.
        if (dataChanged || getChildCount() == 0) {
            rebuildChildren(childHeightSpec);
            dataChanged = false;
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Data may change between measure and layout, so the rebuild is repeated here with the
        // final height.
        if (dataChanged) {
            rebuildChildren(MeasureSpec.makeMeasureSpec(bottom - top - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST));
            dataChanged = false;
        }
        // computeScrollOffset advances a running fling; its current position then replaces
        // scrollX.
        if (scroller.computeScrollOffset()) {
            scrollX = scroller.getCurrX();
        }

        int totalWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            totalWidth += getChildAt(i).getMeasuredWidth();
        }
        int visibleWidth = (right - left) - getPaddingLeft() - getPaddingRight();
        // Example: three children 120 wide in a visible width of 300 give maxScrollX 60, and a
        // scrollX of -10 or 80 is clamped to 0 or 60.
        maxScrollX = Math.max(0, totalWidth - visibleWidth);
        scrollX = Math.max(0, Math.min(scrollX, maxScrollX));

        int x = getPaddingLeft() - scrollX;
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }

        // While the fling runs, another layout is posted for the next frame, so the animation is
        // driven by repeated layouts; once it stops, a fling state drops to idle.
        if (!scroller.isFinished()) {
            post(this::requestLayout);
        } else if (scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        // The touch is taken from the children only once a drag has started, so taps still reach
        // them.
        return scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A fling detected on the same up has already set the state to FLING, so only a drag that
        // ends without a fling returns to idle here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
        return handled || super.onTouchEvent(event);
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops any running fling; returning true makes the detector follow the
            // rest of the gesture.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Keeps an enclosing scrolling parent from taking the gesture over once a sideways
            // drag starts.
            getParent().requestDisallowInterceptTouchEvent(true);
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
            // distanceX is positive when the finger moves left, so scrollX grows and the content
            // moves left; the next layout clamps it.
            scrollX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The velocity is negated because a leftward swipe has negative velocity yet must
            // increase scrollX; the fling is bounded to 0 to maxScrollX.
            scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Rect rect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // getHitRect gives the child's bounds in this view's coordinates, the same space
                // as the event's x and y.
                child.getHitRect(rect);
                if (rect.contains((int) e.getX(), (int) e.getY())) {
                    // Without an adapter the position doubles as the item id.
                    performItemClick(child, i, adapter != null ? adapter.getItemId(i) : i);
                    return true;
                }
            }
            return false;
        }
    };
}
