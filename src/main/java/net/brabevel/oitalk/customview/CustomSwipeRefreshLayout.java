/*
 * A SwipeRefreshLayout whose pull-to-refresh check uses a caller-chosen set of descendant views.
 * The constructor reads up to four progress colours from the CustomSwipeRefreshLayout styleable.
 * setSwipeableChildren looks those views up by id, canChildScrollUp checks them when the layout
 * asks whether it may start a refresh, and uninit drops the references. setSwipeableChildren must
 * run after the children are in the hierarchy, because ids that cannot be found leave null
 * entries, and those are skipped.
 */
package net.brabevel.oitalk.customview;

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
    private View[] swipeableChildren = null;

    public CustomSwipeRefreshLayout(@NonNull Context context) {
        this(context, null);
    }

    public CustomSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public void setSwipeableChildren(int... ids)
    {
        // Replaces any earlier array, so each call defines the whole set; ids not found under this
        // layout leave null slots.
        swipeableChildren = new View[ids.length];

        for (int i = 0; i < ids.length; ++i) {
            swipeableChildren[i] = findViewById(ids[i]);
        }

    }

    @Override
    public void setColorSchemeResources(int... colorResIds) {
        super.setColorSchemeResources(colorResIds);
    }

    private void setTypedArray(TypedArray typedArray)
    {
        try {
            // Indices 0 to 3 follow the attribute order in the styleable; each missing attribute
            // falls back to a platform holo colour, and the last two both default to
            // holo_green_light.
            setColorSchemeResources(typedArray.getResourceId(0, android.R.color.holo_blue_dark),
                    typedArray.getResourceId(1, android.R.color.holo_blue_light),
                    typedArray.getResourceId(2, android.R.color.holo_green_light),
                    typedArray.getResourceId(3, android.R.color.holo_green_light));
        } finally {
            // Recycled in finally so the TypedArray is released even if setting the colours
            // throws.
            typedArray.recycle();
        }
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr)
    {
        // The constructor passes defStyleAttr 0, and the default style resource is also 0, so no
        // default style is applied.
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomSwipeRefreshLayout, defStyleAttr, 0);
        setTypedArray(typedArray);
    }

    private static boolean canViewScrollUp(View view)
    {
        // On API 14 and later, canScrollVertically(-1) tells whether content can still move toward
        // the top. The older fallback treats a list as scrolled when its first visible item is
        // past position 0 or its first child's top lies above the top padding, and any other view
        // as scrolled when its scrollY is positive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return view.canScrollVertically(-1);
        } else {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0

                        || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                return view.getScrollY() > 0;
            }
        }
    }

    @Override
    public boolean canChildScrollUp()
    {
        // Returns false, which lets the refresh start, as soon as one shown child is at its top.
        // It returns true when there is no such child, including before setSwipeableChildren and
        // after uninit, so pulling never refreshes then.
        if (swipeableChildren != null && swipeableChildren.length > 0) {
            for (View child : swipeableChildren) {
                if (child != null && child.isShown()) {
                    if (!canViewScrollUp(child)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public void onRefreshDone()
    {
        // Keeps the call a no-op when no refresh is in progress.
        if (isRefreshing()) {
            setRefreshing(false);
        }
    }

    public void uninit()
    {
        // Nulls each slot before dropping the array, so no view remains referenced through it.
        if (swipeableChildren != null) {
            final int len = swipeableChildren.length;

            for (int i = 0; i < len; ++i) {
                swipeableChildren[i] = null;
            }

        }

        swipeableChildren = null;
    }
}
