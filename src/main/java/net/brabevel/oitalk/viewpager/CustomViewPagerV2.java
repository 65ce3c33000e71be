/*
 * ViewPager whose swiping can be switched off at runtime and which leaves horizontal drags to a
 * webview CustomWebView that can still scroll itself. While paging is off, both intercept and
 * touch handling report false, so events go to the children and the pager never moves by drag. An
 * IllegalArgumentException from the base handling is logged and also reported as false.
 */
package net.brabevel.oitalk.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import net.brabevel.oitalk.webview.CustomWebView;

public class CustomViewPagerV2 extends ViewPager
{

    private boolean pagingEnabled = true;
    private int touchSlop;
    protected float downY, downX;


    public CustomViewPagerV2(@NonNull Context context) {
        super(context);

        init();
    }

    private void init() {
        // Scaled touch slop is read once from the device configuration; both constructors call
        // init, so getTouchSlop never returns the unset zero.
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public CustomViewPagerV2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y)
    {
        // A true result makes the pager hand the drag to the web view; dx is negated as ViewPager
        // does when it checks its own children.
        if(v instanceof CustomWebView)
            return ((CustomWebView)v).canScrollHor(-dx);
        else
            return super.canScroll(v, checkV, dx, x, y);
    }

    protected int getTouchSlop()
    {
        return touchSlop;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event)
    {
        if(!pagingEnabled)
            return false;
        else{
            try{
                return super.onInterceptTouchEvent(event);
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }

            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!pagingEnabled)
            return false;
        else{
            try{
                return super.onTouchEvent(event);
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * CustomWebView calls this on touch down, lift, cancel and overscroll; only drag gestures are
     * blocked, not page changes made from code.
     */
    public void setPagingEnabled(boolean b) {

        this.pagingEnabled = b;
    }
}
