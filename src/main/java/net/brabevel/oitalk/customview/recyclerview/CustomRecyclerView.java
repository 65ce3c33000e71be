/*
 * Extends RecyclerView with an optional empty-state view, a hook that hides the keyboard when the
 * list is dragged, and endless-scroll callbacks. Setting an adapter moves a data observer onto it.
 * Each full change, insert or remove then swaps visibility between this list and the empty view.
 * An inner scroll listener passes load-more and scroll-state events to an OnEndlessLoadingListener
 * while no load is pending, and the owner calls onEndlessLoadingCompleted after each load so the
 * next one can fire. The view is also its own item touch listener, watching gestures without
 * consuming them.
 */
package net.brabevel.oitalk.customview.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import net.brabevel.oitalk.keyboard.SoftKeyboard;

public class CustomRecyclerView extends RecyclerView implements RecyclerView.OnItemTouchListener {
    public interface OnHideKeypadListener {
        void onHideKeypad();
    }
    public interface OnEndlessLoadingListener {
        void onLoading();
        void onScrollStateChange(int newState);
    }

    private View emptyView = null;
    private OnHideKeypadListener hideKeypadListener = null;
    private OnEndlessLoadingListener endlessLoadingListener = null;
    /**
     * Only full changes, inserts and removes are overridden, so range changes and moves leave
     * visibility as it was. With no adapter, the empty view is shown and the list is hidden.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            RecyclerView.Adapter adapter = getAdapter();

            if (adapter != null) {
                // With 0 items the empty view becomes VISIBLE and the list GONE; with 3 items it
                // is the other way round.
                showEmptyView(adapter.getItemCount() == 0);
                showView(adapter.getItemCount() != 0);
            } else {
                showEmptyView(true);
                showView(false);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };
    private EndlessRecyclerOnScrollListener endlessScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadMore(int current_page) {
            // The loading flag is raised in onScrolled only after onLoadMore returns, so the first
            // trigger of a round still reaches the listener while later ones are dropped.
            if (endlessScrollListener.isLoading()) return;

            if (endlessLoadingListener!=null)
                endlessLoadingListener.onLoading();
        }

        @Override
        public void onScrollStateChanged(int newState) {
            // Scroll-state changes are also dropped until the pending load is marked complete.
            if (endlessScrollListener.isLoading()) return;

            if (endlessLoadingListener!=null)
                endlessLoadingListener.onScrollStateChange(newState);
        }
    };

    public CustomRecyclerView(Context context) {
        super(context);
        initListeners(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initListeners(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners(context);
    }

    /**
     * Every constructor calls this, so each instance watches its own item touches and endless
     * scrolling from creation.
     */
    private void initListeners(Context context) {
        addOnItemTouchListener(this);
        addOnScrollListener(endlessScrollListener);
    }

    /**
     * Clears the loading flag and counters so the next scroll near the end triggers a load again.
     */
    public void initEndlessRecyclerOnScroll() {
        if (endlessScrollListener!=null)
            endlessScrollListener.init();
    }
    public boolean isLoading() {
        return endlessScrollListener!=null ? endlessScrollListener.isLoading() : false;
    }
    /**
     * Until this is called after a load, no further onLoading or onScrollStateChange calls reach
     * the listener.
     */
    public void onEndlessLoadingCompleted() {
        if (endlessScrollListener!=null)
            endlessScrollListener.onLoadingCompleted();
    }
    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // A move closes the soft keyboard and notifies the hide listener, a down does nothing, and
        // any other action, such as up or cancel, calls performClick. Returning false leaves the
        // gesture to the children.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                SoftKeyboard.close(rv);
                if (hideKeypadListener != null)
                    hideKeypadListener.onHideKeypad();
                break;
            default:
                rv.performClick();
        }
        return false;
    }
    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {        }
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is taken off the old adapter before the swap, so only the current adapter
        // drives visibility and the same observer is not registered twice.
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(adapterDataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }

        // Visibility is refreshed at once, so a null or empty adapter shows the empty view
        // immediately.
        adapterDataObserver.onChanged();
    }

    /**
     * Visibility is not refreshed here; a new empty view first takes effect on the next adapter
     * change or setAdapter call.
     */
    public void setEmptyView(View v) {
        emptyView = v;
    }
    public void setOnHideKeypadListener(OnHideKeypadListener listener) {
        hideKeypadListener = listener;
    }
    public void setOnEndlessLoadingListener(OnEndlessLoadingListener listener) {
        endlessLoadingListener = listener;
    }

    public void showView(boolean isShow) {
        // GONE rather than INVISIBLE, so the hidden list takes no layout space.
        setVisibility(isShow ? VISIBLE : GONE);
    }
    public void showEmptyView(boolean isShow) {
        if (emptyView!=null) emptyView.setVisibility(isShow ? VISIBLE : GONE);
    }
}
