/*
 * Base wrapper for an end-edge navigation drawer. The constructor stores the activity, layout and
 * navigation view, locks the drawer against swipe opening, syncs a drawer toggle and then passes
 * the navigation view to the subclass's initView. The open, close, toggle and isOpened methods all
 * act on Gravity.END and return early when no layout is held. The drawer opened and closed
 * callbacks are forwarded to an optional OnDrawerListener.
 */
package net.brabevel.oitalk.activity.base;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public abstract class BaseDrawerLayout implements View.OnClickListener, DrawerLayout.DrawerListener {

    public interface OnDrawerListener {
        void onOpened();
        void onClosed();
    }

    private Activity                mActivity;
    private DrawerLayout            mDrawerLayout;
    private NavigationView          mNavigationView;
    private OnDrawerListener        mDrawerListener;

    public BaseDrawerLayout(Activity activity, DrawerLayout drawerLayout, NavigationView navigationView) {
        mActivity = activity;
        mDrawerLayout = drawerLayout;
        mNavigationView = navigationView;

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle (
                activity, drawerLayout, 0, 0);
        // LOCK_MODE_LOCKED_CLOSED stops the user from swiping the drawer open, but openDrawer
        // calls from code still open it, which is how open() works.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        actionBarDrawerToggle.syncState();
        // initView runs inside the base constructor, before the subclass's own field initializers,
        // so a subclass's initView cannot rely on values those initializers set.
        initView(navigationView);
    }

    public void close() {
        if (mDrawerLayout == null) return;
        mDrawerLayout.closeDrawer(Gravity.END);
    }

    /**
     * Passing false closes the drawer at once, with no slide animation.
     */
    public void close(boolean animate) {
        if (mDrawerLayout == null) return;
        mDrawerLayout.closeDrawer(Gravity.END, animate);
    }

    protected Activity getActivity() {
        return mActivity;
    }

    public abstract void initView(View layout);

    public boolean isOpened() {
        // Returns false when no layout is held, so toggle() then calls open(), which also returns
        // early.
        return (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.END));
    }

    @Override
    public void onClick(View v) {


    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        // The listener is optional. With none set, the event is dropped.
        if (mDrawerListener == null) return;
        mDrawerListener.onClosed();
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        if (mDrawerListener == null) return;
        mDrawerListener.onOpened();
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    public void open() {
        if (mDrawerLayout == null) return;
        mDrawerLayout.openDrawer(Gravity.END);
    }

    /**
     * Passing null clears the listener; the null checks in onDrawerOpened and onDrawerClosed allow
     * for this.
     */
    public void setOnDrawerListener(OnDrawerListener drawerListener) {
        mDrawerListener = drawerListener;
    }

    public void toggle() {
        if (isOpened()) {
            close();
        } else {
            open();
        }
    }

}
