/*
 * Lets a chosen set of child views, looked up by id, decide whether pull-to-refresh may start,
 * instead of the layout's single default target. Spinner colours are read at construction from the
 * CustomSwipeRefreshLayout styleable, with framework holo colours as fallbacks.
 * setSwipeableChildren resolves the children, canChildScrollUp checks them on each gesture, and
 * uninit drops the references. onRefreshDone stops the spinner only when a refresh is running.
 */
package net.brabevel.oitalk.customview.swiperefreshlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.brabevel.oitalk.R;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private View[] swipeableViews;
    public CustomSwipeRefreshLayout(@NonNull Context context) {
        this(context, null);
    }
    public CustomSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    /**
     * Tells whether the view can still scroll toward its top. From API 14, canScrollVertically(-1)
     * answers directly. Before that, a list counts as scrolled when its first visible position is
     * past 0 or its first child's top sits above the top padding, and any other view when its
     * scroll offset is above 0.
     */
    private static boolean canViewScrollUp(View view) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return view.canScrollVertically(-1);
        } else {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView
                        .getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return view.getScrollY() > 0;
            }
        }
    }
    /**
     * Indices 0 to 3 are positions within the styleable, and each missing colour falls back to its
     * framework colour. The finally block recycles the array even if applying the colours throws.
     */
    private void setTypedArray(TypedArray typedArray) {
        try {
            setColorSchemeResources(
                    typedArray.getResourceId(0, android.R.color.holo_blue_dark),
                    typedArray.getResourceId(1, android.R.color.holo_blue_light),
                    typedArray.getResourceId(2, android.R.color.holo_green_light),
                    typedArray.getResourceId(3, android.R.color.holo_green_light)
            );
        } finally {
            typedArray.recycle();
        }
    }
    private void initAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomSwipeRefreshLayout, defStyle, 0);
        setTypedArray(typedArray);
    }

    // A visible swipeable child that is already at its top lets the refresh gesture through.
    @Override
    public boolean canChildScrollUp() {
        // Null or hidden children are skipped. If no children are set, none is shown, or every
        // shown one is scrolled down, this returns true and the refresh gesture is blocked.
        if (swipeableViews != null && swipeableViews.length > 0) {
            for (View swipeableView : swipeableViews) {
                if (swipeableView != null && swipeableView.isShown()) {
                    if (!canViewScrollUp(swipeableView)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return true;
    }
    public void onRefreshDone() {
        // Calling this without an active refresh changes nothing.
        if (isRefreshing()) {
            setRefreshing(false);
        }
    }
    @Override
    public void setColorSchemeResources(@NonNull int... colorResIds) {
        super.setColorSchemeResources(colorResIds);
    }
    /**
     * The ids are resolved once through findViewById, so this must run after the children exist.
     * An id that is not found leaves a null slot, which canChildScrollUp skips, and each call
     * replaces the previous set.
     */
    public void setSwipeableChildren(int... ids) {
        swipeableViews = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            swipeableViews[i] = findViewById(ids[i]);
        }
    }
    /**
     * Clears each slot and then the array, so canChildScrollUp returns true until
     * setSwipeableChildren runs again.
     */
    public void uninit() {
        if (swipeableViews!=null) {
            for (int i = 0, l = swipeableViews.length;i < l;i++) {
                swipeableViews[i] = null;
            }
        }
        swipeableViews = null;
    }
}
